/*
 * Lists nearby Bluetooth LE devices, connects to the one the user taps and unlocks it with a
 * four-digit password before opening MainActivity. Scans start in onResume and from the refresh
 * button, and events come back through a callback helper registered with the shared BleManager.
 * After a connection the activity reuses or builds the control object for that address, enables
 * notifications, then sends the saved password or asks for one in a dialog. The device's reply
 * frame decides whether the main screen opens, a reset is handled, or the user is prompted again.
 */
package com.vellenia.imcvt.activies;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.adapter.DeviceListAdapter;
import com.vellenia.imcvt.bean.BleDevice;
import com.vellenia.imcvt.ble.BleManager;
import com.vellenia.imcvt.ble.DeviceConnectedBus;
import com.vellenia.imcvt.ble.demo.SjtyBleFunction;
import com.vellenia.imcvt.ble.interfaces.NotificationFilsh;
import com.vellenia.imcvt.ble.server.BleCallbackHelper;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;
import com.vellenia.imcvt.utils.StringHexUtils;
import com.vellenia.imcvt.view.LoadingDialog;

public class BleListActivity extends Activity {
    private ListView listView;
    private DeviceListAdapter adapter;
    private Button backBt,rightBt;
    private TextView titleName;
    private LoadingDialog mDialog;
    private BleManager bleManager;
    /**
     * Control object for the connected device, set in connectedSuccessCallBack; the dialog's
     * buttons send through it, so they rely on a connection having been made first.
     */
    private SjtyBleFunction sjtyBleControl;
    private Animation rotate;
    private Dialog passwordDialog;
    /**
     * Password held between sending a frame and the device's reply; the reply handler writes it to
     * preferences once the device accepts it or confirms a reset. Starts empty.
     */
    private String currPassword = "";

    /**
     * Receives scan and connection events from BleManager; it is registered in onCreate and
     * onResume and unregistered in onDestroy, and each override calls super before its own work.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper(){
        @Override
        public void stopScanCallBack() {
            super.stopScanCallBack();
            // Scanning has ended, so the refresh icon that spins during each scan is stopped.
            rightBt.clearAnimation();
            rotate.cancel();
        }

        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {
            super.scanDeviceCallBack(device);
            // Each scan result becomes a row holding the device address and its advertised name,
            // which Android may report as null.
            BleDevice d = new BleDevice();
            d.setMac(device.getAddress());
            d.setName(device.getName());
            adapter.addDevice(d);
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {
            super.connectedSuccessCallBack(bluetoothGatt);
            mDialog.dismiss();
            // A control object already registered for this address is reused with the new GATT
            // handle; otherwise a new one is built around it.
            sjtyBleControl = (SjtyBleFunction) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(bluetoothGatt.getDevice().getAddress());
            if(sjtyBleControl == null){
                sjtyBleControl = new SjtyBleFunction(BleListActivity.this,bluetoothGatt);
            }else{
                sjtyBleControl.setBluetoothGatt(bluetoothGatt);
            }
            // Notifications must be on before the password goes out, because the device's answer
            // arrives as a notification in nofifyValueCallBack.
            sjtyBleControl.setNotification(true);
            sjtyBleControl.setNotificationFilsh(new NotificationFilsh() {
                @Override
                public void notificationFilsh(String uuid) {
                    //接着就需要发送密码
                    String psw = SharedPreferencesHelper.getInstance(getApplicationContext()).getPassword();
                    // With no saved password the user is asked for one in the dialog instead, and
                    // nothing is sent yet.
                    if(psw == null || psw.equalsIgnoreCase("")){
                        sendPassword();
                        return;
                    }
                    // Each digit becomes a two-character hex byte, so a saved 1234 is sent as
                    // A1A2F101020304FEFF. The substrings need at least four characters, and
                    // anything after the fourth is not sent.
                    String one = "0" + psw.substring(0,1);
                    String two = "0" + psw.substring(1,2);
                    String three = "0" + psw.substring(2,3);
                    String fore = "0" + psw.substring(3,4);
                    String str = "A1A2F1" + one + two + three + fore;
                    String sendString = str + "FEFF";
                    // The right-password reply saves currPassword, so it keeps the one sent here.
                    currPassword = psw;
                    sjtyBleControl.sendData(sendString);
                }
            });

            // Remembers this device's address; onCreate uses it to fill in the already-connected
            // row the next time the list opens.
            SharedPreferencesHelper.getInstance(BleListActivity.this).setMac(bluetoothGatt.getDevice().getAddress());
        }

        @Override
        public void nofifyValueCallBack(String uuid, BluetoothGatt bluetoothGatt, byte[] value) {
            super.nofifyValueCallBack(uuid, bluetoothGatt, value);
            // The reply bytes are turned into a hex string and compared, ignoring case, with three
            // fixed frames; any other reply is ignored. Only the accepted-password frame stores
            // currPassword before opening the main screen, so a wrong entry never overwrites the
            // saved password.
            String feedBackstring = StringHexUtils.Bytes2HexString(value);
            if(feedBackstring != null && feedBackstring.equalsIgnoreCase("B1B2F101000000FEFF")){
                //密码正确，直接进入首页
                SharedPreferencesHelper.getInstance(getApplicationContext()).setPassword(currPassword);
                startActivityToMain();
                if(passwordDialog != null) passwordDialog.dismiss();
            }else if(feedBackstring != null && feedBackstring.equalsIgnoreCase("B1B2F201000000FEFF")){
                //恢复出厂
                Toast.makeText(getApplicationContext(), getString(R.string.recovery_psw), Toast.LENGTH_SHORT).show();
                // currPassword is 6666 when the reset was requested from the dialog, so the stored
                // password matches the default digits sent below.
                SharedPreferencesHelper.getInstance(getApplicationContext()).setPassword(currPassword);
                //延时发送
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // SjtyBleFunction sends the settings frame 300 ms after any B1B2 reply, and a
                        // send drops one still queued, so the default 6,6,6,6 password waits until
                        // that frame has gone out.
                        sjtyBleControl.sendData("A1A2F106060606FEFF");
                    }
                },600);
            }else if(feedBackstring != null && feedBackstring.equalsIgnoreCase("B1B2F100000000FEFF")){
                //密码错误
                Toast.makeText(getApplicationContext(), getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                // A wrong password opens a new dialog each time; sendPassword dismisses the previous
                // one first.
                sendPassword();//重新发送密码
            }
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt bluetoothGatt) {
            super.disConnectedCallBack(bluetoothGatt);
            // After a disconnect every row, including one marked connected, is removed until the
            // next scan fills the list again.
            adapter.cleanList();
        }
    };

    /**
     * Finishing removes this list from the back stack, so pressing Back in MainActivity does not
     * return here.
     */
    private void startActivityToMain() {
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_list);
        backBt = findViewById(R.id.back);
        backBt.setVisibility(View.VISIBLE);
        backBt.setBackgroundResource(R.drawable.back_icon);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightBt = findViewById(R.id.rightBt);
        rightBt.setVisibility(View.VISIBLE);
        rightBt.setBackgroundResource(R.drawable.refresh_icon);

        bleManager = BleManager.getInstance(BleListActivity.this);
        bleManager.registerCallback(bleCallbackHelper);
        rightBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新设备
                adapter.cleanList();
                // The running scan is stopped before a new one starts, using the same name filter
                // as onResume, and the icon spins again until stopScanCallBack.
                bleManager.stopScan();
                bleManager.scanDevice(new String[]{"IMCVT"});
                rightBt.startAnimation(rotate);
            }
        });



        titleName = findViewById(R.id.titleName);
        titleName.setText(getString(R.string.device_list));

        listView = findViewById(R.id.deviceListView);
        adapter = new DeviceListAdapter(getApplicationContext());
        String mac = SharedPreferencesHelper.getInstance(BleListActivity.this).getMac();
        // If the registry still holds a connected device, a connected row is shown first, using
        // the saved MAC and a fixed name, ahead of any scan results.
        if(DeviceConnectedBus.getInstance(getApplicationContext()).getSize() > 0){
            //说明有设备已连接，然后把这个设备记录下来
            BleDevice tmp = new BleDevice();
            tmp.setMac(mac);
            tmp.setConnected(true);
            tmp.setName("IMCVT");
            adapter.addDevice(tmp);
        }

        listView.setAdapter(adapter);

        mDialog = new LoadingDialog(BleListActivity.this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mDialog.show();
                if(bleManager == null) bleManager = BleManager.getInstance(getApplicationContext());

                // The loading dialog is shown before this check, so tapping an already connected
                // row dismisses it again.
                final BleDevice bleDevice = adapter.deviceList.get(i);
                if(bleDevice.isConnected()){
                    mDialog.dismiss();
                    return;
                }
                // Existing connections are closed and the registry cleared, so only the tapped
                // device is connected afterwards; the connect call runs 500 ms later on the main
                // thread through the Handler.
                bleManager.closeAll();
                DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleManager.connectDevice(bleDevice.getMac());
                    }
                },500);
            }
        });

        //动画
        rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.search_anim);
        // A linear interpolator keeps the refresh icon turning at a constant speed rather than
        // easing in and out.
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        // The icon spins from the moment the screen is created; onResume starts it again together
        // with the scan.
        rightBt.startAnimation(rotate);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens here as well as in onCreate, and a scan starts each time the
        // activity returns to the foreground.
        BleManager.getInstance(getApplicationContext()).registerCallback(bleCallbackHelper);
        BleManager.getInstance(getApplicationContext()).scanDevice(new String[]{"IMCVT"});
        rightBt.startAnimation(rotate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the shared manager from calling back into this destroyed activity.
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }

    /**
     * 发送密码，或者修改密码
     */
    private void sendPassword() {
        // Each call inflates a new dialog view; a dialog that is still showing is dismissed first,
        // so only the latest one stays on screen.
        View view = LayoutInflater.from(this).inflate(R.layout.send_password_dialog, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        final EditText passwordText =  view.findViewById(R.id.passwordText);
        Button cancelBt = view.findViewById(R.id.cancelBt);
        Button sureBt = view.findViewById(R.id.sureBt);
        if(passwordDialog != null) passwordDialog.dismiss();
        passwordDialog = new Dialog(this, R.style.loading_dialog);
        passwordDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
            }
        });

        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //发送新密码
                String psw = passwordText.getText().toString().trim();
                // Blank input only shows a hint and leaves the dialog open.
                if(psw == null || psw.equals("")){
                    Toast.makeText(getApplicationContext(), getString(R.string.input_password), Toast.LENGTH_SHORT).show();
                }else if(psw.equalsIgnoreCase("661003")){
                    //恢复出厂设置
                    currPassword = "6666";
                    // The reset code sends the F2 frame with default digits and sets currPassword
                    // to 6666, so the reset reply stores that value.
                    sjtyBleControl.sendData("A1A2F206060606FEFF");
                }else{
                    //合法的密码，发送到设备中
                    if(psw.matches("[0-9]+") && psw.length() == 4){
                        String one = "0" + psw.substring(0,1);
                        String two = "0" + psw.substring(1,2);
                        String three = "0" + psw.substring(2,3);
                        String fore = "0" + psw.substring(3,4);
                        String str = "A1A2F1" + one + two + three + fore;
                        String sendString = str + "FEFF";
                        currPassword = psw;
                        sjtyBleControl.sendData(sendString);
                    }else{
                        // Any other input, such as 12a4 or 12345, only shows a format hint and
                        // sends nothing.
                        Toast.makeText(getApplicationContext(), getString(R.string.newpsw_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The dialog stays open after a send; it closes on Cancel, when the device accepts the
        // password, or when a new prompt replaces it.
        passwordDialog.show();
    }


}
