/*
 * Edits and saves one user profile: nickname, sex, age, height and weight. The record is loaded by
 * the user id held in shared preferences, or a fresh one defaulting to man is made when none is
 * found. Sex is picked in a single-choice dialog. Age, height and weight each use a wheel panel,
 * and opening one panel hides the other two. Panel OK buttons change only the in-memory user. The
 * database is written only by the title-bar OK button, after validation, and the new id is stored
 * so the next load finds this record. The launch flag decides whether leaving returns to
 * MainActivity.
 */
package com.vellenia.imcvt.activies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.bean.UserInfo;
import com.vellenia.imcvt.db.UserInfoDB;
import com.vellenia.imcvt.utils.Constants;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;
import com.vellenia.imcvt.view.CycleWheelView;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends Activity implements View.OnClickListener{
    private EditText nickNameText;
    private RelativeLayout sexView,ageView,heightView,weightView;
    private TextView sexText,ageText,heightText,weightText;
    private RelativeLayout ageWheelView,heightWheelView,weightWheelView;
    private CycleWheelView ageWheel,heightWheel,weightWheel;
    private Button backBt,rightBt;
    private TextView titleName;
    /**
     * The single record all editors change. It is never null after initData, so the editors can
     * call its getters.
     */
    private UserInfo user;

    /**
     * Read from the launch intent with 1 as default. Value 2 makes back and save simply close; any
     * other value opens MainActivity first.
     */
    private int flag = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = getIntent().getIntExtra("flag",1);
        setContentView(R.layout.activity_user_info);
        backBt = (Button) findViewById(R.id.back);
        backBt.setVisibility(View.VISIBLE);
        backBt.setBackgroundResource(R.drawable.back_icon);
        backBt.setOnClickListener(this);
        rightBt=(Button) findViewById(R.id.rightBt);
        rightBt.setVisibility(View.VISIBLE);
        rightBt.setBackgroundResource(R.drawable.ok);
        rightBt.setOnClickListener(this);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(getString(R.string.userinfo));
        // The id stored by the last successful save. When no row matches, the query result is null
        // and initData builds a new user.
        int userid = SharedPreferencesHelper.getInstance(this).getUserId();
        user = new UserInfoDB(getApplicationContext()).queryUserInfoById(userid);
        initView();
        initData();
    }

    private void initView(){
        nickNameText = (EditText) findViewById(R.id.nickNameText);
        sexView = (RelativeLayout) findViewById(R.id.sexView);
        sexView.setOnClickListener(this);
        ageView = (RelativeLayout) findViewById(R.id.ageView);
        ageView.setOnClickListener(this);
        heightView = (RelativeLayout) findViewById(R.id.heightView);
        heightView.setOnClickListener(this);
        weightView = (RelativeLayout) findViewById(R.id.weightView);
        weightView.setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.sexText);
        ageText = (TextView) findViewById(R.id.ageText);
        heightText = (TextView) findViewById(R.id.heightText);
        weightText = (TextView) findViewById(R.id.weightText);
        ageWheelView = (RelativeLayout) findViewById(R.id.ageWheelView);
        heightWheelView = (RelativeLayout) findViewById(R.id.heightWheelView);
        weightWheelView = (RelativeLayout) findViewById(R.id.weightWheelView);
    }
    private void initData(){
        // A new profile shows only the sex default. Age, height and weight stay at 0 and their
        // text is left as the layout sets it.
        if (user == null){
            user = new UserInfo();
            user.setSex(Constants.MAN);
            sexText.setText(getString(R.string.man));
        }else {
            nickNameText.setText(user.getNickName());
            if (user.getSex() == Constants.MAN){
                sexText.setText(getString(R.string.man));
            }else {
                sexText.setText(getString(R.string.woman));
            }
            // Values are shown with units added, for example height 170 becomes "170cm".
            ageText.setText(""+user.getAge());
            heightText.setText(user.getHeight()+"cm");
            weightText.setText(user.getWeight()+"kg");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sexView:
                editSex();
                break;
            case R.id.ageView:
                editAge();
                break;
            case R.id.heightView:
                editHeight();
                break;
            case R.id.weightView:
                editWeight();
                break;
            case R.id.rightBt:
                saveUser();
                break;
            case R.id.back:
                // Closing with flag 2 returns to whatever screen opened this one, and unsaved
                // edits are lost in both branches.
                if (flag == 2){
                    finish();
                }else {
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                }
                break;
                default:
                    break;
        }

    }

    /**
     * Sex is an index into the two-item list: 0 man, 1 woman. The choice in the open dialog; OK
     * stores it in user.
     */
    int sex = 0;
    public void editSex(){
        sex = user.getSex();
        // The dialog is themed through a wrapper context, so only this dialog takes the sexDialog
        // style.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.sexDialog));
        // The user's current sex is used directly as the checked item index, so its values must
        // line up with the man, woman order of this array.
        builder.setSingleChoiceItems(new String[]{getResources().getString(R.string.man),getResources().getString(R.string.woman)}, user.getSex(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only OK writes the choice to user, so Cancel keeps the old value.
                sex = which;
            }
        });
        builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getResources().getText(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The label is set from the stored value, not from the index, so it matches what
                // initData would show.
                user.setSex(sex);
                if (user.getSex() == Constants.MAN){
                    sexText.setText(R.string.man);
                }else {
                    sexText.setText(R.string.woman);
                }
            }
        });
        builder.show();
    }
    /**
     * Last age picked on the wheel, which reports the label it opens on once shown and each label
     * it is then moved to.
     */
    int age = 0;
    private void editAge(){
        ageWheelView.setVisibility(View.VISIBLE);
        weightWheelView.setVisibility(View.GONE);
        heightWheelView.setVisibility(View.GONE);
        ageWheel = (CycleWheelView) findViewById(R.id.ageWheel);
        List<String> labels = new ArrayList<>();
        // Builds 99 labels "01" to "99", zero-padded below 10. Position p stands for age p+1.
        for (int i = 1;i<100;i++){
            if (i<10){
                labels.add("0"+i);
            }else {
                labels.add(""+i);
            }
        }
        ageWheel.setLabels(labels);
        ageWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
        ageWheel.setCycleEnable(true);
        // Unset age opens on position 19, label "20". A stored age of 30 opens on position 29,
        // label "30".
        if (user.getAge() == 0){
            ageWheel.setSelection(19);
        }else {
            ageWheel.setSelection(user.getAge()-1);
        }
        // If the wheel rejects the size, the error is only printed and the rest of the setup still
        // runs.
        try {
            ageWheel.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        ageWheel.setAlphaGradual(0.6f);
        ageWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        ageWheel.setSolid(Color.WHITE, Color.WHITE);
        // A new listener replaces the old one each time the panel opens, so age always follows the
        // current wheel.
        ageWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
               age = position+1;
            }
        });

        Button ageCancelBt = (Button) findViewById(R.id.ageCancelBt);
        ageCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageWheelView.setVisibility(View.GONE);
            }
        });
        Button ageOkBt = (Button) findViewById(R.id.ageOkBt);
        ageOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageWheelView.setVisibility(View.GONE);
                ageText.setText(""+age);
                // Only the in-memory user changes here. The database is written by saveUser.
                user.setAge(age);
            }
        });
    }

    /**
     * Last height picked on the wheel, in cm, as position plus one.
     */
    int height = 0;
    private void editHeight(){
        ageWheelView.setVisibility(View.GONE);
        weightWheelView.setVisibility(View.GONE);
        heightWheelView.setVisibility(View.VISIBLE);
        heightWheel = (CycleWheelView) findViewById(R.id.heightWheel);
        List<String> labels = new ArrayList<>();
        // 199 labels from "01" to "199", so heights from 1 to 199 cm can be chosen.
        for (int i = 1;i<200;i++){
            if (i<10){
                labels.add("0"+i);
            }else {
                labels.add(""+i);
            }
        }
        heightWheel.setLabels(labels);
        heightWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
        heightWheel.setCycleEnable(true);
        // Unset height opens on position 169, showing 170. A stored 180 opens on position 179.
        if (user.getHeight() == 0){
            heightWheel.setSelection(169);
        }else {
            heightWheel.setSelection(user.getHeight()-1);
        }
        try {
            heightWheel.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        heightWheel.setAlphaGradual(0.6f);
        heightWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        heightWheel.setSolid(Color.WHITE, Color.WHITE);
        heightWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                height = position+1;
            }
        });

        Button heightCancelBt = (Button) findViewById(R.id.heightCancelBt);
        heightCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heightWheelView.setVisibility(View.GONE);
            }
        });
        Button heightOkBt = (Button) findViewById(R.id.heightOkBt);
        heightOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heightWheelView.setVisibility(View.GONE);
                heightText.setText(height+"cm");
                // As with age, this only updates the user object until the title-bar OK saves it.
                user.setHeight(height);
            }
        });
    }
    /**
     * Last weight picked on the wheel, in kg, as position plus one.
     */
    int weight = 0;
    private void editWeight(){
        ageWheelView.setVisibility(View.GONE);
        heightWheelView.setVisibility(View.GONE);
        weightWheelView.setVisibility(View.VISIBLE);
        weightWheel = (CycleWheelView) findViewById(R.id.weightWheel);
        List<String> labels = new ArrayList<>();
        // Labels run 01..199 kg; unset weight opens on position 79, showing 80.
        for (int i = 1;i<200;i++){
            if (i<10){
                labels.add("0"+i);
            }else {
                labels.add(""+i);
            }
        }
        weightWheel.setLabels(labels);
        weightWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
        weightWheel.setCycleEnable(true);
        if (user.getWeight() == 0){
            weightWheel.setSelection(79);
        }else {
            weightWheel.setSelection(user.getWeight()-1);
        }
        try {
            weightWheel.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        weightWheel.setAlphaGradual(0.6f);
        weightWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        weightWheel.setSolid(Color.WHITE, Color.WHITE);
        weightWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                weight = position+1;
            }
        });

        Button weightCancelBt = (Button) findViewById(R.id.weightCancelBt);
        weightCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weightWheelView.setVisibility(View.GONE);
            }
        });
        Button weightOkBt = (Button) findViewById(R.id.weightOkBt);
        weightOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weightWheelView.setVisibility(View.GONE);
                weightText.setText(weight+"kg");
                // Panel OK changes the label and the user object only. Cancel leaves both as they
                // were.
                user.setWeight(weight);
            }
        });
    }
    private void saveUser(){
        // Trimming means a name of only spaces becomes empty and fails the check below.
        String nickName = nickNameText.getText().toString().trim();
        // The nickname is copied into user before validation, so a rejected save still changes the
        // in-memory name.
        user.setNickName(nickName);
        if (user.getNickName() == null || (user.getNickName().equals(""))){
            Toast.makeText(getApplicationContext(),getString(R.string.nickname_error),Toast.LENGTH_SHORT).show();
            return;
        }
        // Zero means the field was never picked. Checks run in the order name, age, height,
        // weight, and only the first failure's toast shows.
        if (user.getAge() == 0){
            Toast.makeText(getApplicationContext(),getString(R.string.age_error),Toast.LENGTH_SHORT).show();
            return;
        }
        if (user.getHeight() == 0){
            Toast.makeText(getApplicationContext(),getString(R.string.height_error),Toast.LENGTH_SHORT).show();
            return;
        }
        if (user.getWeight() == 0){
            Toast.makeText(getApplicationContext(),getString(R.string.weight_error),Toast.LENGTH_SHORT).show();
            return;
        }
        // insertOrUpdate returns the row id as a long. Here that id becomes the current user.
        long id = new UserInfoDB(getApplicationContext()).insertOrUpdate(user);

        // The id is narrowed to int for storage. onCreate reads it back to load this same record
        // next time.
        SharedPreferencesHelper.getInstance(this).setUserId((int)id);
        Toast.makeText(getApplicationContext(),getString(R.string.opreate_success),Toast.LENGTH_SHORT).show();
        // Same exit rule as the back button: flag 2 only closes, any other flag opens MainActivity
        // and then closes.
        if (flag == 2){
            finish();
        }else {
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }
}
