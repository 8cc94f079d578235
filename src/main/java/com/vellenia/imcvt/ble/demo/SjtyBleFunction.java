/*
 * Drives one BLE controller. A registered callback receives connect, notify and disconnect events,
 * parses status frames into a ReceiveData passed to UpdateUiInterface, and answers password
 * replies by sending the stored drive settings. Outgoing frames, whether raw hex strings or built
 * from SendData plus preference flags, go through a Handler that keeps only the latest command and
 * sends it 200 ms later. A one-second Timer adds to SjtyApplication.startTime while the last
 * parsed speed is below 5000. SjtyApplication.bleStatus is set on connect and cleared on
 * disconnect, and a disconnect cancels the timer and schedules a reconnect to the same address.
 */
package com.vellenia.imcvt.ble.demo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vellenia.imcvt.SjtyApplication;
import com.vellenia.imcvt.bean.ReceiveData;
import com.vellenia.imcvt.bean.SendData;
import com.vellenia.imcvt.ble.BleManager;
import com.vellenia.imcvt.ble.DeviceConnectedBus;
import com.vellenia.imcvt.ble.exception.SjtyException;
import com.vellenia.imcvt.ble.impl.BaseDevice;
import com.vellenia.imcvt.ble.server.BleCallbackHelper;
import com.vellenia.imcvt.utils.LogUtils;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;
import com.vellenia.imcvt.utils.StringHexUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SjtyBleFunction extends BaseDevice {

    private static final String TAG = "SjtyBleFunction";

    private static SjtyBleFunction sjtyBleFunction;


    /**
     * Returns the same mutable instance the class serializes, so the delayed runnable's edits to
     * powerSet and xianSuZhi are what the next sendData(Context) sends.
     */
    public SendData getSendData() {
        return sendData;
    }

    private MyDeviceManager myDeviceManager;
    private Context context;
    private ReceiveData receiveData;
    private SendData sendData;// 发给控制器的东西
    private Timer myTimer;
    /**
     * Written by the notify callback and read by MyTask on the Timer thread; true while the last
     * parsed speed is below 5000.
     */
    private boolean isTimer = false;

    public SjtyBleFunction(Context context, BluetoothGatt gatt) {
        super(context, gatt);
        this.context = context;
        receiveData = new ReceiveData();
        // The constructor registers the BLE callback and starts a once-per-second timer, so each
        // instance adds one listener and one timer until cleanObject runs.
        sendData = new SendData("03", "14", "01");
        BleManager.getInstance(context).registerCallback(bleCallbackHelper);
        if (myTimer == null) {
            myTimer = new Timer();
            // First tick one second after construction, then one every second.
            myTimer.schedule(new MyTask(), 1000, 1000);
        }
    }

    /**
     * This class invokes onUpdateUI, disconnect and passwordBack from its callback and handler.
     */
    public interface UpdateUiInterface {
        void onUpdateUI(ReceiveData data);

        void scanBack(BluetoothDevice device);

        void connect(BluetoothGatt device);

        void disconnect();

        void passwordBack(String frame);
    }

    //传值UI界面
    public void setUpdateUiInterface(UpdateUiInterface updateUiInterface) {
        // Only one listener is kept; a later call replaces it, and null stops UI updates while
        // frames are still parsed.
        this.updateUiInterface = updateUiInterface;
    }

    private UpdateUiInterface updateUiInterface;

    //添加回调
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {

        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
            super.connectedSuccessCallBack(gatt);

            SjtyApplication.bleStatus = true;
            // 存下mac地址
            SharedPreferencesHelper.getInstance(context).setMac(gatt.getDevice().getAddress());
            // 判断是否有密码，有密码就发密码
            String password = SharedPreferencesHelper.getInstance(context).getPassword();
            // A null or empty stored password sends nothing on connect.
            if (password != null && !password.equalsIgnoreCase("")) {
                // Only the first four characters are used, each prefixed with "0" to fill one
                // byte: a stored "1234" becomes "01020304" and the frame "A1A2F101020304FEFF".
                String one = password.substring(0, 1);
                String two = password.substring(1, 2);
                String three = password.substring(2, 3);
                String four = password.substring(3, 4);
                String psw = "0" + one + "0" + two + "0" + three + "0" + four;
                String pwd = "A1A2F1" + psw + "FEFF";
                sendData(pwd);
            }
        }

        @Override
        public void nofifyValueCallBack(String uuid, BluetoothGatt gatt, byte[] data) {
            super.nofifyValueCallBack(uuid, gatt, data);
            // Notifications from other characteristics are ignored; the inherited analysisData
            // runs first, then the frame is logged and inspected.
            if (uuid.equalsIgnoreCase(getNotifyUUID())) {
                analysisData(uuid, gatt, data);
                LogUtils.debug("", "nofifyValueCallBack ----" + StringHexUtils.Bytes2HexString(data));

                String frame = StringHexUtils.Bytes2HexString(data);
                // A frame whose hex text starts with B1B2 is treated as a password reply, handed
                // raw to passwordBack and never parsed as status.
                if (frame.startsWith("B1B2")) {
                    if (updateUiInterface != null) {
                        updateUiInterface.passwordBack(frame);
                    }
                    // 要在这里发一个
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int drive = SharedPreferencesHelper.getInstance(context).getCurrLevel();
                            SendData sendData = getSendData();
                            if (drive == 1) {
                                sendData.powerSet = "05";
                            } else if (drive == 2) {// 中驱条件
                                sendData.powerSet = "0A";
                            } else {// 高驱
                                sendData.powerSet = "0F";
                            }
                            // getXiansu must return a decimal integer string; Integer.parseInt
                            // throws NumberFormatException otherwise.
                            int xiansu = Integer.parseInt(SharedPreferencesHelper.getInstance(context).getXiansu());
                            String xiansuStr = StringHexUtils.ten2SixteenOfTwoByte(xiansu);
                            sendData.xianSuZhi = xiansuStr;

                            sendData(context);
                        }
                    }, 300);
                    // Returning keeps the reply out of analysisToReceiveData and the speed check.
                    return;
                } else {
                    // receiveData is reused across frames, so a frame the parser skips leaves the
                    // previous values for onUpdateUI.
                    analysisToReceiveData(data);
                    if (updateUiInterface != null) {
                        updateUiInterface.onUpdateUI(receiveData);
                        // The speed check sits inside the listener test, so isTimer changes only
                        // while a UI listener is set.
                        int speed = receiveData.getSpeed();
                        if (speed < 5000) {
                            isTimer = true;
                        } else {
                            isTimer = false;
                        }
                    }
                }
            }
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            super.disConnectedCallBack(gatt);

            SjtyApplication.bleStatus = false;
            isTimer = false;
            if (myTimer != null) {
                // Cancelling ends elapsed-time counting for this instance, as only the constructor
                // schedules MyTask.
                myTimer.cancel();
                myTimer = null;
            }
            // Without a UI listener the device list is still cleared and the reconnect scheduled.
            if (updateUiInterface != null) {
                updateUiInterface.disconnect();
            }
            DeviceConnectedBus.getInstance(context).removeAllDevice();
            // Reconnects to the same address after 500 ms, whatever the UI listener did.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 断开之后，重新连
                    BleManager.getInstance(context).connectDevice(gatt.getDevice().getAddress());
                }
            }, 500);

        }


        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {
            super.scanDeviceCallBack(device);
        }

    };
    private long firstIndex = 0;
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // What 1 carries a hex command string in obj; what 2 marks the link down, tears down
            // every GATT through BleManager and refreshes the UI.
            switch (msg.what) {
                case 1:
                    // 发送数据包
                    String cmd = (String) msg.obj;
                    try {

                        // A send failure is only logged.
                        sendCommand(cmd, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // 后台断开， 需要关闭所有BleGATT
                    SjtyApplication.bleStatus = false;
                    BleManager.getInstance(context).closeAll();
                    // 需要刷新界面
                    if (updateUiInterface != null) {
                        updateUiInterface.disconnect();
                    }
                    break;
            }
        }
    };

    /**
     * 解析接收数据
     *
     * @param data
     */
    private void analysisToReceiveData(byte[] data) {
        // Status frames are exactly 14 bytes with first byte 02; anything else leaves receiveData
        // untouched.
        if (data.length != 14) {
            return;
        }
        String str = StringHexUtils.Bytes2HexString(data);
        String xieyi = str.substring(0, 2);
        if ("02".equals(xieyi)) {
            // Offsets count hex characters, two per byte: statusOne is byte 3, yunxinDianliu bytes
            // 5 to 6, suduFankui bytes 8 to 9 and shengyuLicheng bytes 11 to 12, counting from 0;
            // bytes 1, 2 and 13 are not read.
            receiveData.statusOne = str.substring(6, 8);
            receiveData.statusTow = str.substring(8, 10);
            receiveData.yunxinDianliu = str.substring(10, 14);
            receiveData.dianliubizhi = str.substring(14, 16);
            receiveData.suduFankui = str.substring(16, 20);
            receiveData.dianciRongLiang = str.substring(20, 22);
            receiveData.shengyuLicheng = str.substring(22, 26);
        }
    }

    /**
     * 发送数据包
     *
     * @param context
     */
    public void sendData(Context context) {
        // 发送数据
        // 状态二的切换巡航行状态也要改变
        getDriverModel();
        String cmd = sendData.objectToBytes(context);
        LogUtils.debug(TAG, "sendData cmd===" + cmd);


        if (handler != null) {
            // Removing any pending what 1 message means commands queued within 200 ms of each
            // other replace one another and only the last reaches sendCommand.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            // 发送数据
            Message message = new Message();
            message.what = 1;
            message.obj = cmd;
            if (handler != null) {
                handler.sendMessageDelayed(message, 200);
            }
        }
    }

    /**
     * 直接发送指令，如密码
     *
     * @param cmd
     */
    public void sendData(String cmd) {
        // 发送数据
        try {
            // This shares the message queue with sendData(Context), so a password frame followed
            // within 200 ms by a settings frame is replaced by it.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            // 发送数据
            Message message = new Message();
            message.what = 1;
            message.obj = cmd;
            if (handler != null) {
                handler.sendMessageDelayed(message, 200);
            }
        } catch (SjtyException e) {
            LogUtils.debug(TAG, "sijutongyong command===" + cmd);
        }
    }

    /**
     * 车型选择使用
     */
    private void getDriverModel() {
        // Each of the eight preference flags sets or clears one bit, bit 0 for
        // getControllerQieHuanXunHangZhuangtai2 up to bit 7 for getControllerSwitch, so every bit
        // is rewritten on each call. For example, with 0x03 and only getControllerXiansu true,
        // bits 0 and 1 are cleared and bit 2 set, giving 0x04.
        int controller = StringHexUtils.sixteenStr2Ten(sendData.controllerSet);
        if (SharedPreferencesHelper.getInstance(mContext).getControllerQieHuanXunHangZhuangtai2()) {
            // 打开车辆巡航状态
            controller = controller | 0x01;
        } else {
            controller = controller & 0xFE;
        }
        if (SharedPreferencesHelper.getInstance(mContext).getControllerQieHuanXunHangZhuangtai()) {
            // 打开车辆巡航状态
            controller = controller | 0x02;
        } else {
            controller = controller & 0xFD;
        }
        if (SharedPreferencesHelper.getInstance(mContext).getControllerXiansu()) {
            controller = controller | 0x04;
        } else {
            controller = controller & 0xFB;
        }
        if (SharedPreferencesHelper.getInstance(mContext).getControllerQieHuanXunHang()) {
            controller = controller | 0x08;
        } else {
            controller = controller & 0xF7;
        }
        if (SharedPreferencesHelper.getInstance(mContext).getControllerError()) {
            controller = controller | 0x10;
        } else {
            controller = controller & 0xEF;
        }
        if (SharedPreferencesHelper.getInstance(mContext).getControllerLigth()) {
            controller = controller | 0x20;
        } else {
            controller = controller & 0xDF;
        }
        if (SharedPreferencesHelper.getInstance(mContext).getControllerZero()) {
            controller = controller | 0x40;
        } else {
            controller = controller & 0xBF;
        }
        if (SharedPreferencesHelper.getInstance(mContext).getControllerSwitch()) {
            controller = controller | 0x80;
        } else {
            controller = controller & 0x7F;
        }
        // Masking to 0xFF drops any higher bits of the parsed value before it is turned back into
        // hex text.
        sendData.controllerSet = StringHexUtils.byte2HexString((byte) (controller & 0xFF));
    }

    @Override
    public void cleanObject() {
        // Unregisters the callback and stops the timer; messages already queued on handler still
        // run.
        bleManager.unRegisterCallback(bleCallbackHelper);
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
    }

    /**
     * Both scan overloads pass a single-element filter array to the shared BleManager.
     */
    public void scanDevice(String namePrefix, long timeoutMillis) {
        BleManager ble = BleManager.getInstance(context);
        ble.scanDevice(new String[]{namePrefix});
    }

    public void scanDevice(String mac) {
        BleManager ble = BleManager.getInstance(context);
        ble.scanDevice(new String[]{mac});
    }

    public void stopScan() {
        BleManager ble = BleManager.getInstance(context);
        ble.stopScan();
    }

    /**
     * 定时器任务
     */
    public class MyTask extends TimerTask {

        @Override
        public void run() {
            // Adds one second per tick, so startTime grows by the time spent below speed 5000.
            if (isTimer) {
                SjtyApplication.startTime += 1000;
            }
        }
    }

    /**
     * Notify, service and write characteristics are the 16-bit values FE03, FE01 and FE02 expanded
     * on the Bluetooth base UUID.
     */
    @Override
    public String getNotifyUUID() {
        return "0000fe03-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getServiceUUID() {
        return "0000fe01-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getWriteUUID() {
        return "0000fe02-0000-1000-8000-00805f9b34fb";
    }
}
