/*
 * Gates app start behind a one-time user agreement, then moves the user on to the main screen or
 * to profile entry. After the agreement is accepted, the code asks for Bluetooth to be turned on,
 * then for location, then for runtime permissions. Each step hands off to the next through
 * activity results or permission callbacks. All paths end by posting message 0 to the handler,
 * which checks the user database to pick the next screen and finishes this activity. Once
 * acceptance is stored, later launches send message 0 at once and skip every setup step.
 */
package com.vellenia.imcvt.activies;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.db.UserInfoDB;
import com.vellenia.imcvt.lanuage.LanguageUtil;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

public class StartActivity extends Activity{
    /**
     * Request codes for the Bluetooth-enable and location-settings screens. onActivityResult tells
     * the two results apart by these values.
     */
    private final static int REQUEST_ENABLE_BT = 1;
    private final static int REQUEST_CODE_LOCATION_SETTINGS = 2;
    /**
     * Must match the case in onRequestPermissionsResult, or the permission outcome is ignored and
     * routing never happens.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    private boolean isFirst = true;
    /**
     * Kept in a field so the click listeners can dismiss it. It is created once and reused if
     * userAgreementDialog runs again.
     */
    Dialog agreementDialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        //判断是否已同意用户协议
        if (SharedPreferencesHelper.getInstance(this).getUserAgarmentStatus(this) != 1){
            userAgreementDialog();
        }else {
            handler.sendEmptyMessage(0);
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before super means every resource lookup in this activity,
        // such as getString and layout inflation, goes through the context LanguageUtil returns.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. This
     * field is set during construction, so it already exists when onCreate uses it, although it is
     * declared lower down.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Any stored user row means setup is done and the main screen opens. With no
                    // rows, the profile form opens instead, and finish removes this screen from
                    // the back stack in both cases.
                    if (new UserInfoDB(StartActivity.this).queryUserInfo().size()>0){
                        Intent intent = new Intent();
                        intent.setClass(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(StartActivity.this, UserInfoActivity.class);
                        // Flag 1 makes the profile screen's back and save actions open
                        // MainActivity instead of just closing.
                        intent.putExtra("flag",1);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Final setup step, reached only once Bluetooth is on or absent and location is enabled.
     */
    private void openPermission(){
        boolean granted=true;
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,};
        granted=checkPermissionAllGranted(permissions);
        if (!granted) {
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
        } else {
            // Everything is already granted, so routing follows after a one-second delay.
            handler.sendEmptyMessageDelayed(0,1000);
        }
    }

    /**
     * Returns false at the first permission not granted. An empty array would return true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                boolean isAllGranted = true;
                // An empty grantResults array leaves isAllGranted true and takes the granted path.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    handler.sendEmptyMessageDelayed(0,1000);
                } else {
                    System.out.println("sjtyonRequestPermissionsResult----"+isFirst);
                    // Routing goes ahead even when a permission is refused; the hasMessages check
                    // keeps a second callback from queuing message 0 or its toast twice.
                    if (!handler.hasMessages(0)){
                        Toast.makeText(getApplicationContext(),getString(R.string.permisson_refused),Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessageDelayed(0,1000);
                    }
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled Bluetooth request routes onward at once; once Bluetooth and location are
        // both on, the permission step follows, as in openBluetooth.
        if (requestCode == StartActivity.REQUEST_ENABLE_BT){
            if (resultCode == RESULT_OK) {
                // 蓝牙已经打开
                if (!isLocationEnable(this)) {
                    // Bluetooth is now on but location is off, so the location settings screen
                    // opens before permissions are asked.
                    setLocationService();
                } else {
                    openPermission();
                }

            } else if (resultCode == RESULT_CANCELED) {
                // 蓝牙未开启
                System.out.println("sjtyononActivityResult");
                // Same guard as in the permission callback: the refusal toast shows once and
                // routing still goes ahead after one second.
                if (!handler.hasMessages(0)){
                    Toast.makeText(getApplicationContext(),getString(R.string.permisson_refused),Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(0,1000);
                    isFirst = false;
                }
            }
        }else if (requestCode == REQUEST_CODE_LOCATION_SETTINGS){
            // Whatever the settings screen returns, location is checked again. While it stays off
            // the screen is reopened, so the flow cannot go on until a provider is enabled.
            if (!isLocationEnable(this)) {
                setLocationService();//定位没有打开，去打开定位
            } else {
                openPermission();
            }
        }
    }
    private void openBluetooth() {
        // getDefaultAdapter returns null on a device without Bluetooth, which goes straight on to
        // the location step.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth adapter isn't enabled
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // The system asks the user to turn Bluetooth on. The answer comes back to
            // onActivityResult under REQUEST_ENABLE_BT.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }else {
            if (isLocationEnable(this)){//定位已开启
                //检查权限是否允许
                openPermission();
            }else {//定位没有打开，去打开定位
                setLocationService();
            }
        }
    }

    /**
     * Static, so it can be called with any Context, not only this activity.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(LOCATION_SERVICE);
        // 网络定位或GPS任一开启即可
        boolean networkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        return networkProvider || gpsProvider;

    }

    /***
     * 打开系统定位设置界面
     */
    private void setLocationService()
    {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    public void userAgreementDialog(){
        // Inflated with no parent. Only the dialog_view layout from this tree becomes the dialog's
        // content, and the buttons are looked up in the same tree.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.user_agament_dialog, null);
        RelativeLayout layout=(RelativeLayout) dialogView.findViewById(R.id.dialog_view);
        if (agreementDialog == null){
            agreementDialog = new Dialog(this, R.style.loading_dialog);
        }

        // With the dialog not cancelable, Back and outside touches cannot close it, so only the
        // two buttons end it.
        agreementDialog.setCancelable(false);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,//需要显示的view的宽度
                LinearLayout.LayoutParams.MATCH_PARENT);//显示的view的高度
        agreementDialog.setContentView(layout, params);
        TextView agament = (TextView) dialogView.findViewById(R.id.view7);
        agament.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement text on top. The dialog stays up beneath it.
                startActivity(new Intent(StartActivity.this,AgreementActivity.class).putExtra("position","1"));
            }
        });
        Button notUseBt = (Button) dialogView.findViewById(R.id.notUseBt);
        notUseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreementDialog.dismiss();
                // No status is saved on refusal, so the next launch shows the dialog again.
                finish();
            }
        });
        Button okBt = (Button) dialogView.findViewById(R.id.okBt);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreementDialog.dismiss();
                // Saving status 1 before starting the setup chain means later launches go straight
                // to routing.
                SharedPreferencesHelper.getInstance(StartActivity.this).saveUserAgarmentStatus(getApplicationContext(),1);
                openBluetooth();
            }
        });
        // Skips show when the reused dialog is already on screen.
        if(!agreementDialog.isShowing()){
            agreementDialog.show();
        }
    }
}
