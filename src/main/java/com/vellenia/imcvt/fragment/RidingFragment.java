/*
 * Drives the riding dashboard: updateUI turns each ReceiveData into speed, riding time, fault
 * text, battery, distance and calories, and a sensor listener turns a compass icon. Assist levels
 * go to the device returned by the host MainActivity's getCurrentDevice, which is fetched again on
 * resume, on every level click and in setDefautLevel. A level is written into that device's
 * SendData and then sent with sendData. Unit, wheel size, level, speed limit and user id come from
 * SharedPreferencesHelper, so changes made elsewhere apply on the next read.
 */
package com.vellenia.imcvt.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.SjtyApplication;
import com.vellenia.imcvt.activies.MainActivity;
import com.vellenia.imcvt.bean.ReceiveData;
import com.vellenia.imcvt.bean.SendData;
import com.vellenia.imcvt.bean.UserInfo;
import com.vellenia.imcvt.ble.demo.SjtyBleFunction;
import com.vellenia.imcvt.db.UserInfoDB;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;
import com.vellenia.imcvt.utils.StringHexUtils;

public class RidingFragment extends Fragment implements View.OnClickListener {

    private TextView speedText;
    private TextView timeText;
    private TextView guzhangText;
    private ImageView compassIcon;
    private Button bleIcon;
    private ImageView alarmIcon;
    private TextView warmingText;
    private Button level1Bt,level2Bt,level3Bt,level4Bt,level5Bt;
    private TextView calText;
    private ImageView batteryImage;
    private TextView mileageText;
    private TextView speedUnitText,qichengUnitText;
    private Button rightBt,leftBt,mapBt;
    private ToggleButton screenToggle;
    private SjtyBleFunction bleFunction;
    /**
     * Assist level, 1 to 5 when chosen by a click; setDefautLevel overwrites it with the saved
     * value, and 0 means nothing has been set yet.
     */
    private int currLevel = 0;
    private static final String TAG = RidingFragment.class.getName();
    private TextView mileageTitleText;
    private SensorManager manager;
    /**
     * Shared across view rebuilds: the same instance is registered in onCreateView and
     * unregistered in onDestroyView.
     */
    private SensorListener listener = new SensorListener();
    private PowerManager.WakeLock wakeLock = null;
    private Dialog loadingDialog;
    private PowerManager powerManager ;
    private TextView titleName;
    private String faultStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currUnit = SharedPreferencesHelper.getInstance(getContext()).getUnit();
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.riding_fragment, container, false);
        initView(view);
        // The orientation listener is registered when the view is created and unregistered when it
        // is destroyed.
        manager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
        return view;
    }

    private void initView(View view){
        speedText = (TextView) view.findViewById(R.id.speedText);
        timeText = (TextView) view.findViewById(R.id.ridTimeText);
        guzhangText = (TextView) view.findViewById(R.id.guzhangText);
        compassIcon = (ImageView) view.findViewById(R.id.compassIcon);
        bleIcon = (Button) view.findViewById(R.id.bleIcon);
        alarmIcon = (ImageView) view.findViewById(R.id.alarmIcon);
        warmingText = (TextView) view.findViewById(R.id.warmingText);
        level1Bt = (Button) view.findViewById(R.id.level1Bt);
        level1Bt.setOnClickListener(this);
        level2Bt = (Button) view.findViewById(R.id.level2Bt);
        level2Bt.setOnClickListener(this);
        level3Bt = (Button) view.findViewById(R.id.level3Bt);
        level3Bt.setOnClickListener(this);
        level4Bt = (Button) view.findViewById(R.id.level4Bt);
        level4Bt.setOnClickListener(this);
        level5Bt = (Button) view.findViewById(R.id.level5Bt);
        level5Bt.setOnClickListener(this);
        calText = (TextView) view.findViewById(R.id.calText);
        batteryImage = (ImageView) view.findViewById(R.id.batteryIcon);
        mileageText = (TextView) view.findViewById(R.id.mileageText);
        speedUnitText = (TextView) view.findViewById(R.id.speedUnitText);
        qichengUnitText = (TextView) view.findViewById(R.id.qichengUnitText);

        // Unit "00" gives the mileage1 labels and any other value gives the mileage_ml1 labels;
        // the numbers themselves are converted only for "01" in updateUI.
        currUnit = SharedPreferencesHelper.getInstance(getContext()).getUnit();
        if(currUnit.equals("00")){
            speedUnitText.setText(getString(R.string.mileage1));
            qichengUnitText.setText(getString(R.string.mileage1));
        }else{
            speedUnitText.setText(getString(R.string.mileage_ml1));
            qichengUnitText.setText(getString(R.string.mileage_ml1));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        currUnit = SharedPreferencesHelper.getInstance(getContext()).getUnit();
        // The device can change while this fragment is paused, so the reference is fetched again
        // before the saved level is sent.
        bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
       setDefautLevel();
    }

    /**
     * Saved unit code. It is re-read in onCreate, initView, onResume and onHiddenChanged, and
     * updateUI uses the last value read.
     */
    private String currUnit = "";

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The unit is re-read even when hiding, but the labels are redrawn only when the fragment
        // becomes visible, since a unit changed on another screen must show on return.
        currUnit = SharedPreferencesHelper.getInstance(getContext()).getUnit();
        if(!hidden){
            if(currUnit.equals("00")){
                speedUnitText.setText(getString(R.string.mileage1));
                qichengUnitText.setText(getString(R.string.mileage1));
            }else{
                speedUnitText.setText(getString(R.string.mileage_ml1));
                qichengUnitText.setText(getString(R.string.mileage_ml1));
            }
        }
    }

    public void connectSucceful(BluetoothGatt gatt) {
       // Called from outside this fragment and can arrive before onCreateView has run; a null icon
       // means there are no views to update yet.
       if(bleIcon == null){
           return;
       }
        bleIcon.setBackgroundResource(R.mipmap.ble_icon_selected);
       // Resends the saved level and speed limit so a newly connected device picks up the rider's
       // settings.
       setDefautLevel();
    }

    public void disConnect(BluetoothGatt gatt) {
        if(bleIcon == null){
            return;
        }
        bleIcon.setBackgroundResource(R.mipmap.ble_icon_unselect);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.level1Bt:
                bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                // Checks both the device reference and the global bleStatus flag; when either
                // fails, a toast is shown and the level, the buttons and the saved value stay as
                // they were.
                if(bleFunction == null || !SjtyApplication.bleStatus){
                    Toast.makeText(getContext(),getString(R.string.ble_is_unconnect),Toast.LENGTH_LONG).show();
                    return;
                }
                currLevel = 1;
                // powerSet must be set before sendData so the packet sent carries the new level;
                // the level is then saved so that setDefautLevel can restore it later.
                bleFunction.getSendData().powerSet = "03";
                bleFunction.sendData(getActivity());
                updateLevelBtBg(currLevel);
                SharedPreferencesHelper.getInstance(getContext()).setCurrLevel(currLevel);
                warmingText.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
                break;
            case R.id.level2Bt:
                bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if(bleFunction == null || !SjtyApplication.bleStatus){
                    Toast.makeText(getContext(),getString(R.string.ble_is_unconnect),Toast.LENGTH_LONG).show();
                    return;
                }
                currLevel = 2;
                bleFunction.getSendData().powerSet = "06";
                bleFunction.sendData(getActivity());
                updateLevelBtBg(currLevel);
                SharedPreferencesHelper.getInstance(getContext()).setCurrLevel(currLevel);
                warmingText.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
                break;
            case R.id.level3Bt:
                bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if(bleFunction == null || !SjtyApplication.bleStatus){
                    Toast.makeText(getContext(),getString(R.string.ble_is_unconnect),Toast.LENGTH_LONG).show();
                    return;
                }
                currLevel = 3;
                bleFunction.getSendData().powerSet = "09";
                bleFunction.sendData(getActivity());
                updateLevelBtBg(currLevel);
                SharedPreferencesHelper.getInstance(getContext()).setCurrLevel(currLevel);
                warmingText.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
                break;
            case R.id.level4Bt:
                bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if(bleFunction == null || !SjtyApplication.bleStatus){
                    Toast.makeText(getContext(),getString(R.string.ble_is_unconnect),Toast.LENGTH_LONG).show();
                    return;
                }
                currLevel = 4;
                bleFunction.getSendData().powerSet = "0C";
                bleFunction.sendData(getActivity());
                updateLevelBtBg(currLevel);
                SharedPreferencesHelper.getInstance(getContext()).setCurrLevel(currLevel);
                warmingText.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
                break;
            case R.id.level5Bt:
                bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if(bleFunction == null || !SjtyApplication.bleStatus){
                    Toast.makeText(getContext(),getString(R.string.ble_is_unconnect),Toast.LENGTH_LONG).show();
                    return;
                }
                currLevel = 5;
                bleFunction.getSendData().powerSet = "0F";
                bleFunction.sendData(getActivity());
                updateLevelBtBg(currLevel);
                SharedPreferencesHelper.getInstance(getContext()).setCurrLevel(currLevel);
                // Only level 5 shows the warning text and alarm icon; levels 1 to 4 hide them.
                warmingText.setVisibility(View.VISIBLE);
                alarmIcon.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Previous unsmoothed speed. It holds the last newSpeed and not the smoothed value, so each
     * display mixes one new reading with the reading before it.
     */
    private int oldSpeedInt = 0;

    /**
     * Takes one reading and refreshes the speed, riding time, fault text, battery icon, distance
     * and calories; wheel size is read from preferences on every call.
     */
    public void updateUI(ReceiveData receiveData){
        float lunjinSize = Float.valueOf(SharedPreferencesHelper.getInstance(getContext()).getLunjin());
        int speed = receiveData.getSpeed();
        float fenziDouble = lunjinSize*287;
        // The raw speed value is a divisor, so larger readings mean lower speed. Example: wheel
        // size 26 gives 26*287 = 7462, and a raw 373 gives 7462/373 = 20.
        int newSpeed = (int) (fenziDouble/speed);
        // Readings below 100 or above 7462 (for wheel size 26) show "0", and the riding time is
        // then not refreshed, so the clock only updates while a speed is shown.
        if(speed > fenziDouble || speed < 100){
            speedText.setText("0");
        }else{
            // smooth the displayed speed against the previous raw reading
            int t = 12;
            // Weighted so the previous reading counts 11 times and the new one once. Example: old
            // 0, new 20 gives (20+0)/12 = 1; a second reading of 20 then gives (20+220)/12 = 20.
            int smoothed = (newSpeed + oldSpeedInt*(t-1))/t;
            oldSpeedInt = newSpeed;
            if(currUnit.equals("01")){
                // Unit "01" scales by 0.621, and the cast truncates: 20 becomes 12.
                speedText.setText("" + (int) (smoothed * 0.621));
            }else{
                speedText.setText("" + smoothed);
            }
            setRidingTime();
        }

        String guzhangStr = receiveData.getGuzhang(getActivity().getApplicationContext());
        if(guzhangStr.equals("")){
            guzhangText.setVisibility(View.GONE);
        }else{
            guzhangText.setVisibility(View.VISIBLE);
            guzhangText.setText(guzhangStr);
            // The text shown green must equal the zhegnzaixunhang string followed by a newline;
            // any other non-empty fault text is shown red.
            if(guzhangStr.equals(getString(R.string.zhegnzaixunhang) + "\n")){
                guzhangText.setTextColor(Color.GREEN);
            }else{
                guzhangText.setTextColor(Color.RED);
            }
        }

        int battery  = receiveData.getBattery();
        setBatteryImage(battery);

        int mileage = receiveData.getMileage(getActivity().getApplicationContext());
        double lunjinSize2 = Double.parseDouble(SharedPreferencesHelper.getInstance(getContext()).getLunjin());
        // Distance from wheel size and the mileage count. Example: size 26 and count 1000 give
        // 26*3.1415926*2.54*1000/100000 ≈ 2.0747, shown as "2.07".
        double mileageNum = lunjinSize2*3.1415926*2.54*mileage/100000;
        //如果单位英制  出来的是英里   1公里=0.6213712英里，  1千米=1公里
        String mileageStr = "";
        if(currUnit.equals("01")){//英里/小时
            mileageStr = twoDecmi(mileageNum * 0.621);
        }else{
            mileageStr = twoDecmi(mileageNum);
        }
        setMileage(mileageStr);

        // Calories are computed from the string already converted for the unit, so with unit "01"
        // they follow the converted figure.
        setCal(mileageStr);
    }

    /**
     * Truncates instead of rounding: 2.0747 gives 207/100.0 = 2.07, 2.079 also gives "2.07", and a
     * whole number prints with one decimal, such as "2.0".
     */
    private String twoDecmi(double num){
        double s = (int)(num*100)/100.0;
        return s+"";
    }

    /**
     * Restores the saved level and speed limit on the current device and sends them. It returns
     * early when the fragment is detached, and sends nothing and leaves the buttons unchanged when
     * no device is returned.
     */
    public void setDefautLevel(){
        if(getActivity() == null){
           return;
        }

        bleFunction = ((MainActivity) getActivity()).getCurrentDevice();
        currLevel =  SharedPreferencesHelper.getInstance(getContext()).getCurrLevel();
        if(bleFunction != null){
            SendData sendData =  bleFunction.getSendData();
            if(currLevel== 1){
                sendData.powerSet = "03";
                warmingText.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
            }else if(currLevel == 2){
                sendData.powerSet = "06";
                warmingText.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
            }else if(currLevel == 3){
                sendData.powerSet = "09";
                warmingText.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
            }else if(currLevel == 4){
                sendData.powerSet = "0c";
                warmingText.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
            }else{
                sendData.powerSet = "0f";
                warmingText.setVisibility(View.VISIBLE);
                alarmIcon.setVisibility(View.GONE);
            }

            String xianSupStr =  SharedPreferencesHelper.getInstance(getContext()).getXiansu();
            // The saved speed limit is parsed as a decimal int, so a stored value that is not a
            // decimal integer throws NumberFormatException, and nothing is sent for that call.
            sendData.xianSuZhi = StringHexUtils.ten2SixteenOfTwoByte(Integer.parseInt(xianSupStr));

            bleFunction.sendData(getActivity());
            updateLevelBtBg(currLevel);
        }
    }

    /**
     * Battery levels 1 to 5 map to battery2 to battery6; zero, negative or larger values show
     * battery1.
     */
    private void setBatteryImage(int bat){
        if(bat == 1){
            batteryImage.setBackgroundResource(R.drawable.battery2);
        }else if(bat== 2){
            batteryImage.setBackgroundResource(R.drawable.battery3);
        }else if(bat== 3){
            batteryImage.setBackgroundResource(R.drawable.battery4);
        }else if(bat== 4){
            batteryImage.setBackgroundResource(R.drawable.battery5);
        }else if(bat== 5){
            batteryImage.setBackgroundResource(R.drawable.battery6);
        }else{
            batteryImage.setBackgroundResource(R.drawable.battery1);
        }
    }

    private void setRidingTime() {
        // startTime is used as an elapsed time in milliseconds. Example: 3,725,000 ms gives 1 h, 2
        // min and 5 s, shown as "01:02:05"; 100 hours or more prints more than two hour digits.
        long time = SjtyApplication.startTime;
        long hour = time / 1000 / 60 / 60;
        long minute = time / 1000 / 60 - hour * 60;
        long s = time / 1000 - hour * 60 * 60 - minute * 60;
        String h = hour < 10 ? ("0" + hour) : ("" + hour);
        String m = minute < 10 ? ("0" + minute) : ("" + minute);
        String ss = s < 10 ? ("0" + s) : ("" + s);
        timeText.setText(h + ":" + m + ":" + ss);
    }

    private void setCal(String mileageStr){
        // Weight comes from the saved user's record; a missing record or a weight of 0 leaves
        // weight at 0, so the calories shown are 0.
        int userId = SharedPreferencesHelper.getInstance(getActivity()).getUserId();
        UserInfoDB userInfoDB = new UserInfoDB(getActivity());
        UserInfo userInfo =   userInfoDB.queryUserInfoById(userId);
        double weight = 0;
        if(userInfo != null){
            if(userInfo.getWeight() != 0){
                weight = 0.02*userInfo.getWeight();
            }
        }
        // Works out to 0.04 × body weight × distance: weight 70 and distance "2.07" give
        // 2.0*1.4*2.07 = 5.796 before twoDecime formats it.
        double calNum = 2.0*weight*Double.parseDouble(mileageStr);
        String twoCal = StringHexUtils.twoDecime(calNum);
        calText.setText(twoCal);
    }

    private void setMileage(String mileageStr){
        mileageText.setText(mileageStr);
    }

    /**
     * Gives the selected level the model_bt background and the other four mode_bt_bg; a level
     * outside 1 to 5 leaves all five unchanged.
     */
    private void updateLevelBtBg(int level){
        switch (level){
            case 1:
                level1Bt.setBackgroundResource(R.drawable.model_bt);
                level2Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level3Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level4Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level5Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                break;
            case 2:
                level1Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level2Bt.setBackgroundResource(R.drawable.model_bt);
                level3Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level4Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level5Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                break;
            case 3:
                level1Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level2Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level3Bt.setBackgroundResource(R.drawable.model_bt);
                level4Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level5Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                break;
            case 4:
                level1Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level2Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level3Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level4Bt.setBackgroundResource(R.drawable.model_bt);
                level5Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                break;
            case 5:
                level1Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level2Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level3Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level4Bt.setBackgroundResource(R.drawable.mode_bt_bg);
                level5Bt.setBackgroundResource(R.drawable.model_bt);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the sensor would keep calling onSensorChanged and animating the icon of a
        // view that no longer exists.
        manager.unregisterListener(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private final class SensorListener implements SensorEventListener {
        /**
         * Start angle for the next rotation; kept between events so that each animation picks up
         * where the last one stopped.
         */
        private float predegree = 0;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For an orientation sensor, values[0] is the azimuth in degrees.
            float degree = event.values[0];
            // Rotates about the icon's centre (0.5 of its width and height) from the last angle to
            // the negated new heading, over 200 ms.
            RotateAnimation ra = new RotateAnimation(predegree, -degree,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(200);
            compassIcon.startAnimation(ra);
            // The icon turns against the heading, and the next animation starts where this one ends.
            predegree = -degree;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

}
