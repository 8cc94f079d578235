/*
 * Wraps Android Bluetooth LE for the whole app as one shared instance: it scans, connects with
 * connectGatt, writes characteristics and toggles notifications, and reposts each gatt event to a
 * main-thread Handler that passes it to every registered BleCallbackInterface. Connected gatts
 * live in peripheralHashMap keyed by MAC address: connect events add them, and disconnect events
 * or close(String) remove them. Every write and notification helper that takes a MAC looks the
 * gatt up there. Outgoing commands go through setData, which queues them in cmdDataQueue, splits
 * each into 20-byte chunks on dataqueue and sends one chunk every 500 ms. With iSpiltData set,
 * incoming fragments gather in reqDataQueue and are handed on joined once 500 ms pass without a
 * new one, while hex strings of sent and received bytes are appended to logMap.
 */
package com.vellenia.imcvt.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.vellenia.imcvt.ble.exception.SjtyException;
import com.vellenia.imcvt.ble.server.BleCallbackInterface;
import com.vellenia.imcvt.utils.LogUtils;
import com.vellenia.imcvt.utils.StringHexUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLE的基础类：initialize() 初始化蓝牙服务，connectDevice(String macAddress) 连接设备，
 * scanDevice() 扫描，writeData(...) 向已连接的设备发送数据。
 * <p>
 * 处理逻辑都要在 BleCallbackInterface 中去完成
 */
public class BleManager {

    private static final String TAG = BleManager.class.getName();

    /**
     * Pool of live connections keyed by the MAC string exactly as BluetoothDevice.getAddress
     * returns it, so a lookup in another letter case misses. The connect and disconnect events
     * change it from runnables on the main-thread handler.
     */
    private HashMap<String, BluetoothGatt> peripheralHashMap = new HashMap<String, BluetoothGatt>();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Holds the application context taken in the constructor, so the shared instance keeps no
     * shorter-lived context.
     */
    private Context mContext;

    /**
     * Copy-on-write, so each dispatch loop walks a snapshot and a listener may register or
     * unregister itself from inside a callback without a ConcurrentModificationException.
     */
    private List<BleCallbackInterface> mList = new CopyOnWriteArrayList<>();

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static BleManager bleManager;
    /**
     * Built by initialize on API 21 and later; below that it stays null and only scanCallback_4_3
     * is used.
     */
    private ScanCallback_5_0 scanCallback_5_0;
    private final String USER_DESCRIPTION = "00002901-0000-1000-8000-00805F9B34FB";
    // The client characteristic configuration descriptor: the only one that notifications are
    // written to.
    public static final String CLIENT_CONFIG = "00002902-0000-1000-8000-00805F9B34FB";

    /**
     * Returns the live map, not a copy. The gatt callbacks append to it while holding a lock on
     * this same map, so a reader that iterates it can hold that lock too.
     */
    public HashMap<String, String> getLogMap() {
        return logMap;
    }

    public void cleanLogMap() {
        synchronized (logMap) {
            logMap.clear();
        }
    }

    /**
     * Keys are SENDSTRING and RECIVICESTRING; each value grows by one hex line per write
     * confirmation or received packet until cleanLogMap empties it.
     */
    private HashMap<String, String> logMap = new HashMap<>();// log show

    /**
     * Changed through addAutoConnectedGatt and remodeAutoConnectedGatt; a disconnect event removes
     * only its own gatt, while close(String) clears the whole list.
     */
    private List<BluetoothGatt> isAutoConnectedGatt = new ArrayList<>();//save the already auto connected gatt device

    /**
     * A gatt is added when its connection state changes and removed again when its connect event
     * arrives, so what remains are gatts that never reached that event, which
     * cleanNoServiceConnection closes. Both changes are made directly in the gatt callbacks, not
     * on mHandler; Vector synchronizes each single call.
     */
    public List<BluetoothGatt> allConnectedGatt = new Vector<>();//保存所有的连接的gatt

    /**
     * Starts the chunk sender at once by posting a SEND_COMMAND_WHAT message with no delay for the
     * given target.
     */
    public void postMessage(String mac, String serviceUUID, String characteristicUUID) {
        sendMessage(mac, serviceUUID, characteristicUUID, 0);
    }

    /**
     * The contains check uses equals, so registering the same listener twice keeps one entry and
     * it is notified once per event.
     */
    public void registerCallback(BleCallbackInterface callback) {
        if (!mList.contains(callback)) {
            mList.add(callback);
        }
    }

    public void unRegisterCallback(BleCallbackInterface callback) {
        mList.remove(callback);
    }

    public HashMap<String, BluetoothGatt> getPeripheralHashMap() {
        return peripheralHashMap;
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the same
     * object.
     */
    public static BleManager getInstance(Context context) {
        if (bleManager == null) {
            bleManager = new BleManager(context);
        }
        return bleManager;
    }

    private BleManager(Context context) {
        this.mContext = context.getApplicationContext();
        initialize();
    }

    /**
     * May be called again: the BluetoothManager is fetched only once, but the adapter is read anew
     * each time and, on API 21 and later, a fresh ScanCallback_5_0 replaces the old one. If the
     * manager or adapter is unavailable it logs and returns, leaving the adapter field null.
     */
    public void initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");

                return;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");

            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initScanCallback_5();
        }


    }

    /**
     * Chooses how notifications are delivered: false passes each packet straight to the listeners,
     * true gathers fragments in reqDataQueue and passes them joined after a 500 ms quiet gap.
     */
    public boolean iSpiltData = false;

    public void setiSpiltData(boolean iSpiltData) {
        this.iSpiltData = iSpiltData;
    }

    /**
     * Bound to the main looper, so every message case below and every runnable posted here runs on
     * the main thread, in posting order for equal delays.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Sends the next chunk of dataqueue through send, which reschedules this message
                // while chunks remain.
                case SEND_COMMAND_WHAT:
                    Bundle bundle = msg.getData();
                    if (null == bundle) {
                        break;
                    }
                    String mac = bundle.getString("mac");
                    String serviceUUID = bundle.getString("serviceUUID");
                    String characteristicUUID = bundle.getString("characteristicUUID");
                    send(mac, serviceUUID, characteristicUUID);
                    break;


                // Runs after 500 ms with no new fragment, because each new fragment removes the
                // pending message and posts a fresh one, or at once when another device's fragment
                // arrives. The bundle's data holds only the last fragment; the callback gets the
                // whole joined payload from remakeByte instead.
                case REQ_COMMAND_WHAT:
                    Bundle bundle2 = msg.getData();
                    if (null == bundle2) {
                        break;
                    }
                    String mac2 = bundle2.getString("mac");
                    String uuid2 = bundle2.getString("uuid");
                    byte[] data2 = bundle2.getByteArray("data");
                    // The mac and uuid come from the last fragment's bundle, so a joined payload
                    // is reported under the characteristic of its final fragment.
                    BluetoothGatt gatt = peripheralHashMap.get(mac2);
                    if (gatt == null) {
                        // The device was removed from the pool during the 500 ms wait: its
                        // fragments are dropped.
                        Log.e(TAG, "连接池中没有找到gatt"
                                + "peripheralHashMap.size==" + peripheralHashMap.size());
                        reqDataQueue.clear();
                        break;
                    }
                    // Example: fragments of 20, 20 and 7 bytes arriving less than 500 ms apart
                    // reach each listener once, as a single 47-byte array.
                    for (BleCallbackInterface callback : mList) {
                        if (callback != null) {
                            callback.nofifyValueCallBack(uuid2, gatt, remakeByte());
                        }
                    }
                    break;

                // Handles the message posted by setData. It takes the oldest queued command,
                // splits it into 20-byte chunks and starts the chunk sender unless it is already
                // running. Each setData call posts one such message, so commands are taken in the
                // order they were added.
                case WRITECMD://拆分下一条命令并开始发送

                    final Bundle data = msg.getData();
                    // If cmdDataQueue is empty, poll returns null, splitPacketFor20Byte returns an
                    // empty queue and nothing is added; an idle sender is then started on an empty
                    // queue and send returns at once.
                    byte[] valueByte = new byte[0];
                    String macStr = data.getString("mac");
                    String serviceID = data.getString("serviceUUID");
                    String characteristicID = data.getString("characteristicUUID");
                    if (cmdDataQueue != null) {
                        valueByte = cmdDataQueue.poll();
                    }
                    if (dataqueue != null) {
                        // Chunks still waiting from an earlier command go first; the sender that
                        // is already running then sends these after them.
                        boolean idle = dataqueue.isEmpty();
                        // Example: a 45-byte command adds chunks of 20, 20 and 5 bytes to the
                        // tail.
                        dataqueue.addAll(splitPacketFor20Byte(valueByte));
                        // Starting a second message chain while one is running would send two
                        // chunks per 500 ms instead of one.
                        if (idle) postMessage(macStr, serviceID, characteristicID);//start send
                    }
                    break;
            }
        }
    };
    /**
     * Message codes for mHandler: send one chunk, deliver gathered notification fragments, and
     * split the next queued command.
     */
    private static final int SEND_COMMAND_WHAT = 1;
    private static final int REQ_COMMAND_WHAT = 2;
    private static final int WRITECMD = 3;
    /**
     * save the data send logs
     */
    public static final String SENDSTRING = "sendString";
    /**
     * save the receive data logs
     */
    public static final String RECIVICESTRING = "receiveString";

    /**
     * Set true when any scan starts and false in stopScan; nothing else changes it.
     */
    private boolean isScan = false;

    public boolean isScan() {
        return isScan;
    }

    /**
     * Posted by the timed scans, each of which removes any earlier copy first, so only the latest
     * timeout stops the scan.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * Restarts a name-filtered scan that stops itself after time milliseconds. The stopScan call
     * before starting also fires stopScanCallBack on every listener, even when no scan was
     * running.
     */
    public void scanDevice(long time, String... filterName) {
        Log.d("sjty", " filterName==" + filterName);
        isScan = true;
        // Removing the old timeout first keeps an earlier, shorter timeout from cutting this new
        // scan short.
        mHandler.removeCallbacks(stopRunnable);
        stopScan();
        scanDevice(filterName);//下好命令就开启定时器
        mHandler.postDelayed(stopRunnable, time);
    }

    /**
     * Stops through the same scanner branch the start methods choose, then tells every listener.
     * Unlike scan results, this notification runs on the calling thread and is not posted to
     * mHandler.
     */
    public void stopScan() {
        isScan = false;
        LogUtils.debug(TAG, "停止搜索--->");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21  5.0
            // getBluetoothLeScanner returns null while Bluetooth is off; the legacy callback is
            // stopped then, matching the fallback used when starting.
            BluetoothLeScanner lescan = mBluetoothAdapter.getBluetoothLeScanner();
            if (lescan != null) {
                lescan.stopScan(scanCallback_5_0);
            } else {
                mBluetoothAdapter.stopLeScan(scanCallback_4_3);
            }
        } else {
            mBluetoothAdapter.stopLeScan(scanCallback_4_3);
        }
        for (BleCallbackInterface callBack : mList) {
            if (callBack != null) {
                callBack.stopScanCallBack();
            }
        }
    }

    /**
     * Each result is posted to mHandler, so listeners always receive scan results on the main
     * thread, whatever thread ScanCallback_5_0 reports from.
     */
    private void initScanCallback_5() {
        scanCallback_5_0 = new ScanCallback_5_0(new FindDeviceCallback() {
            @Override
            public void findDevices(final List<BluetoothDevice> devices) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackInterface callBack : mList) {
                            if (callBack != null) {
                                callBack.scanDeviceCallBack(devices);
                            }
                        }
                    }
                });
            }

            @Override
            public void findDevice(final BluetoothDevice device) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackInterface callBack : mList) {
                            if (callBack != null) {
                                callBack.scanDeviceCallBack(device);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the callback's found list but leaves any filter names set by an earlier
     * scanDevice(String...) as they are. It has no timeout and runs until stopScan.
     */
    public void scanDevice() {
        isScan = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21  5.0
            BluetoothLeScanner lescan = mBluetoothAdapter.getBluetoothLeScanner();
            if (lescan != null) {
                scanCallback_5_0.cleanSearch();
                lescan.startScan(scanCallback_5_0);
            } else {
                scanCallback_4_3.cleanSearch();
                mBluetoothAdapter.startLeScan(scanCallback_4_3);
            }
        } else {
            scanCallback_4_3.cleanSearch();
            mBluetoothAdapter.startLeScan(scanCallback_4_3);
        }
    }

    /**
     * Like scanDevice(long, String...) but without a stopScan first and without setting filter
     * names, so no stopScanCallBack fires before the new scan.
     */
    public void scanDeviceWithTime(long time) {
        mHandler.removeCallbacks(stopRunnable);
        scanDevice();//下好命令就开启定时器
        mHandler.postDelayed(stopRunnable, time);
    }

    /**
     * Stores the names on whichever callback will receive results and clears its found list before
     * starting; there is no timeout here.
     */
    public void scanDevice(String... filterName) {
        Log.d("sjty", " filterName==" + filterName);
        isScan = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21  5.0
            BluetoothLeScanner lescan = mBluetoothAdapter.getBluetoothLeScanner();
            if (lescan != null) {
                scanCallback_5_0.setFilterName(filterName);
                scanCallback_5_0.cleanSearch();
                lescan.startScan(scanCallback_5_0);
            } else {
                scanCallback_4_3.setFilterName(filterName);
                scanCallback_4_3.cleanSearch();
                mBluetoothAdapter.startLeScan(scanCallback_4_3);
            }
        } else {
            scanCallback_4_3.setFilterName(filterName);
            scanCallback_4_3.cleanSearch();
            mBluetoothAdapter.startLeScan(scanCallback_4_3);
        }
    }

    /**
     * Filters by advertised service UUID in the platform scanner; setFilterName with no arguments
     * passes an empty name list, replacing any names from an earlier name scan.
     */
    public void scanDevice(UUID[] uuids) {
        isScan = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21  5.0
            BluetoothLeScanner lescan = mBluetoothAdapter.getBluetoothLeScanner();
            // One ScanFilter per UUID; an empty array yields an empty filter list.
            List<ScanFilter> filters = new ArrayList<ScanFilter>();
            for (int i = 0; i < uuids.length; i++) {
                ScanFilter filter = new ScanFilter.Builder()
                        .setServiceUuid(new ParcelUuid(uuids[i])).build();
                filters.add(filter);
            }
            ScanSettings settings = new ScanSettings.Builder().build();
            if (lescan != null) {
                scanCallback_5_0.setFilterName();
                scanCallback_5_0.cleanSearch();
                lescan.startScan(filters, settings, scanCallback_5_0);
            } else {
                scanCallback_4_3.setFilterName();
                scanCallback_4_3.cleanSearch();
                mBluetoothAdapter.startLeScan(uuids, scanCallback_4_3);
            }
        } else {
            scanCallback_4_3.setFilterName();
            scanCallback_4_3.cleanSearch();
            mBluetoothAdapter.startLeScan(uuids, scanCallback_4_3);
        }
    }

    /**
     * Legacy callback, created together with the object and used below API 21 or when no
     * BluetoothLeScanner is available; its results are posted to mHandler like the 5.0 path.
     */
    private ScanCallback_4_3 scanCallback_4_3 = new ScanCallback_4_3(
            new FindDeviceCallback() {
                @Override
                public void findDevices(final List<BluetoothDevice> devices) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            for (BleCallbackInterface callBack : mList) {
                                if (callBack != null) {
                                    callBack.scanDeviceCallBack(devices);
                                }
                            }
                        }
                    });
                }

                @Override
                public void findDevice(final BluetoothDevice device) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            for (BleCallbackInterface callBack : mList) {
                                if (callBack != null) {
                                    callBack.scanDeviceCallBack(device);
                                }
                            }
                        }
                    });
                }
            });

    /**
     * Searches the devices the system already reports connected over GATT for one whose address
     * equals deviceMAC exactly, and returns null if none matches. It goes through getInstance,
     * which returns this same object.
     */
    private BluetoothDevice getAllBluetoothWithSys(String deviceMAC) {
        List<BluetoothDevice> list = BleManager.getInstance(mContext)
                .getmBluetoothManager()
                .getConnectedDevices(BluetoothGatt.GATT);
        LogUtils.debug("BluetoothDevice", "list ====" + list.size());
        for (BluetoothDevice dd : list) {
            if (deviceMAC.equals(dd.getAddress())) {
                return dd;
            }
        }
        return null;
    }

    /**
     * Returns silently when the adapter or MAC is missing. The gatt enters peripheralHashMap only
     * when the connect event arrives, so writes by MAC find nothing before then. autoConnect is
     * false, so this is a direct connection attempt.
     */
    public void connectDevice(String macAddress) {
        if (mBluetoothAdapter == null || macAddress == null) {
            return;
        }
        BluetoothDevice device = getAllBluetoothWithSys(macAddress);
        if (device == null) {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
            // exception reaches the caller.
            device = mBluetoothAdapter.getRemoteDevice(macAddress);
        }
        if (device == null) {
            return;
        }
        // The lock covers only the connectGatt call; the events below run later, outside it.
        synchronized (mLock) {
            device.connectGatt(mContext, false, new MyBluetoothGattCallback(mContext,
                    new MyBluetoothGattCallback.GattCallback() {

                        @Override
                        public void nofityValue(final BluetoothGattCharacteristic characteristic, final BluetoothGatt peripheral, final byte[] bytes) {
                            LogUtils.debug("sjty", "bytes.length==" + bytes.length + "== value==" + StringHexUtils.Bytes2HexString(bytes));
                            String byteStr = StringHexUtils.Bytes2HexString(bytes);
                            // Every packet is logged here before dispatch, so each fragment
                            // appears in logMap even when fragments are later joined.
                            synchronized (logMap) {
                                String result = logMap.get(RECIVICESTRING);
                                if (result == null) {
                                    logMap.put(RECIVICESTRING, "接收的数据：" + byteStr + "\n");
                                } else {
                                    logMap.put(RECIVICESTRING, result + byteStr + "\n");
                                }
                            }
                            //接收到蓝牙返回的数据
                            final String uuid = characteristic.getUuid().toString();
                            // Posting keeps fragment handling and the pending-message checks on
                            // the main thread, in arrival order.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (iSpiltData) {
                                        Log.d("sjty", "bytes.length==" + bytes.length + "== value==" + StringHexUtils.Bytes2HexString(bytes));
                                        if (mHandler.hasMessages(REQ_COMMAND_WHAT)) {
                                            mHandler.removeMessages(REQ_COMMAND_WHAT);
                                            // Another device's fragments are handed on at once,
                                            // under that device, before this one's are collected.
                                            if (!peripheral.getDevice().getAddress().equals(reqBundle.getString("mac"))) {
                                                Message pending = new Message();
                                                pending.what = REQ_COMMAND_WHAT;
                                                pending.setData(reqBundle);
                                                mHandler.dispatchMessage(pending);
                                            }
                                        }
                                        // Fragments are joined in the order they are offered here,
                                        // so this queue's order is the payload's byte order.
                                        if (reqDataQueue != null) {
                                            reqDataQueue.offer(bytes);
                                        }
                                        Message message = new Message();
                                        message.what = REQ_COMMAND_WHAT;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("mac", peripheral
                                                .getDevice().getAddress());
                                        bundle.putByteArray("data", bytes);
                                        bundle.putString("uuid", uuid);
                                        message.setData(bundle);
                                        // Remembered so that a fragment from another device can
                                        // flush this device's queue under the right MAC before its
                                        // own fragment is added.
                                        reqBundle = bundle;
                                        // Each new fragment cancels the pending message above, so
                                        // delivery waits until 500 ms pass with no new fragment.
                                        // Example: fragments at 0, 100 and 250 ms are delivered
                                        // together at about 750 ms.
                                        mHandler.sendMessageDelayed(message, 500);
                                    } else {
                                        // Without splitting, each packet reaches the listeners as
                                        // it came, tagged with its characteristic UUID.
                                        for (BleCallbackInterface callback : mList) {
                                            if (callback != null) {
                                                callback.nofifyValueCallBack(uuid, peripheral, bytes);
                                            }
                                        }
                                    }
                                }
                            });
                        }


                        @Override
                        public void disConnect(final BluetoothGatt peripheral) {

                            // Listeners are told first, while the gatt is still in
                            // peripheralHashMap and the auto-connected list; it is removed from
                            // both afterwards.
                            mHandler.post(new Runnable() {//断开连接的监听
                                @Override
                                public void run() {
                                    for (BleCallbackInterface callback : mList) {
                                        if (callback != null) {
                                            callback.disConnectedCallBack(peripheral);
                                        }
                                    }
                                    String address = peripheral.getDevice()
                                            .getAddress();
                                    isAutoConnectedGatt.remove(peripheral);
                                    peripheralHashMap.remove(address);
                                }
                            });
                        }

                        @Override
                        public void connect(final BluetoothGatt peripheral) {
                            if (allConnectedGatt.contains(peripheral)) {
                                allConnectedGatt.remove(peripheral);
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String address = peripheral.getDevice()
                                            .getAddress();
                                    // The pool entry is added before listeners are notified, so a
                                    // listener may write by MAC at once; a reconnect of the same
                                    // address replaces the older gatt under that key.
                                    peripheralHashMap.put(address, peripheral);
                                    for (int i = 0; i < mList.size(); i++) {
                                        BleCallbackInterface callback = mList
                                                .get(i);
                                        if (callback != null) {
                                            callback.connectedSuccessCallBack(peripheral);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

                            String byteStr = StringHexUtils.Bytes2HexString(characteristic.getValue());
                            // Logs the value the characteristic holds when the confirmation
                            // arrives, one hex line per successful write.
                            synchronized (logMap) {
                                String result = logMap.get(SENDSTRING);
                                if (result == null) {
                                    logMap.put(SENDSTRING, "发送的数据：" + byteStr + "\n");
                                } else {
                                    logMap.put(SENDSTRING, result + byteStr + "\n");
                                }
                            }
                            //发送成功的通知
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (BleCallbackInterface callback : mList) {
                                        if (callback != null) {
                                            callback.writeSuccessCallBack(gatt, characteristic);
                                        }
                                    }
                                }
                            });

                        }

                        // This overload is forwarded with its status and is not logged.
                        @Override
                        public void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (BleCallbackInterface callback : mList) {
                                        if (callback != null) {
                                            callback.writeSuccessCallBack(gatt, characteristic, status);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (BleCallbackInterface callback : mList) {
                                        if (callback != null) {
                                            callback.onDescriptorWrite(gatt, descriptor, status);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (BleCallbackInterface callback : mList) {
                                        if (callback != null) {
                                            callback.readCharacteristic(gatt, characteristic);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (BleCallbackInterface callback : mList) {
                                        if (callback != null) {
                                            callback.onCharacteristicChanged(gatt, characteristic);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(BluetoothGatt gatt) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (BleCallbackInterface callback : mList) {
                                        if (callback != null) {
                                            callback.onError(gatt);
                                        }
                                    }
                                }
                            });
                        }

                        // Not posted: the gatt is added at once, on whichever thread calls this.
                        @Override
                        public void onConnectionStateChange(BluetoothGatt gatt) {
                            allConnectedGatt.add(gatt);
                        }
                    }));
        }
    }

    /**
     * Writes at once on the calling thread, with no chunking, delay or pool lookup; the result of
     * writeCharacteristic is not returned.
     */
    public synchronized void writeData(BluetoothGatt gatt,
                                       BluetoothGattCharacteristic characteristic, byte[] data) {
        characteristic.setValue(data);
        gatt.writeCharacteristic(characteristic);

    }


    /**
     * The write runs 100 ms later on a Handler made on the calling thread's looper, so the calling
     * thread must have a Looper. All checks happen inside the delayed task, so a missing mac,
     * service or characteristic throws on that looper and not back to the caller; a gatt no longer
     * in the pool drops the write.
     */
    public synchronized void writeData(final String mac,
                                       final String serviceUUID,         //服务UUID
                                       final String characteristicString,  //特征 UUID
                                       final byte[] data) {

        // A Handler created here binds to the calling thread's looper. When called from send this
        // is the main looper, so each chunk's write runs about 100 ms after its SEND_COMMAND_WHAT
        // message.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("", "writeData---" + mac);
                if (mac == null
                        || mac.equals("")) {
                    throw new SjtyException("MAC地址为空 "
                            + "peripheralHashMap.size==" + peripheralHashMap.size());
                }
                BluetoothGatt gatt = peripheralHashMap.get(mac);
                if (gatt == null) {
                    // The device was closed or removed while this write waited: the chunk is
                    // dropped.
                    Log.e(TAG, "连接池中没有找到Gatt "
                            + "peripheralHashMap.size==" + peripheralHashMap.size());
                    return;
                }

                // UUID.fromString throws IllegalArgumentException for a malformed string, and it
                // does so inside the delayed task.
                BluetoothGattService service = gatt.getService(UUID
                        .fromString(serviceUUID));
                if (service == null) {
                    throw new SjtyException("没有发现服务");
                } else {
                    BluetoothGattCharacteristic writeCharacteristic = service
                            .getCharacteristic(UUID.fromString(characteristicString));
                    if (writeCharacteristic == null) {
                        throw new SjtyException("服务中没有发现写的特性");
                    } else {
                        writeCharacteristic.setValue(data);
                        // The boolean goes only to the debug log; a refused write is not retried
                        // and that chunk is not sent again.
                        boolean b = gatt.writeCharacteristic(writeCharacteristic);
                        LogUtils.debug(TAG, "sjty writeData---" + b + "----"
                                + StringHexUtils.Bytes2HexString(data));
                    }
                }
            }
        }, 100);

    }

    /**
     * When enabling, this writes the indication value to the client configuration descriptor
     * only, so no second write waits on the first.
     */
    public void setCharacteristicNotification(BluetoothGatt currentGatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        // Sets the local notification flag; the descriptor write below is what tells the remote
        // device.
        currentGatt.setCharacteristicNotification(characteristic, enable);

        // UUIDs compare by value, so the uppercase CLIENT_CONFIG string matches a descriptor UUID
        // in either letter case.
        for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
            if (UUID.fromString(CLIENT_CONFIG).equals(dp.getUuid())) {
                if (enable) {
                    dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    dp.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                currentGatt.writeDescriptor(dp);
            }
        }

    }

    /**
     * Turns plain notifications on or off for a characteristic of a pooled device. It throws
     * SjtyException if the MAC has no gatt in the pool or the service is absent.
     */
    public void setCharacteristicNotification(String mac,
                                              String serviceUUID, String characteristicString, boolean enable) {
        BluetoothGatt gatt = peripheralHashMap.get(mac);
        if (gatt == null) {
            throw new SjtyException("连接池中没有找到Gatt=="
                    + "peripheralHashMap.size==" + peripheralHashMap.size());
        }
        BluetoothGattService service = gatt.getService(UUID
                .fromString(serviceUUID));
        if (service == null) {
            throw new SjtyException("没有发现服务");
        }
        BluetoothGattCharacteristic receiveCharacteristic = service
                .getCharacteristic(UUID.fromString(characteristicString));

        gatt.setCharacteristicNotification(receiveCharacteristic, enable);
        int permision = receiveCharacteristic.getProperties();
        Log.d(TAG, "permisiion=" + permision);

        // Writes the notification value to the client configuration descriptor, and logs whether
        // the write was accepted.
        for (BluetoothGattDescriptor dp : receiveCharacteristic.getDescriptors()) {
            if (UUID.fromString(CLIENT_CONFIG).equals(dp.getUuid())) {
                if (enable) {
                    dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    dp.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                boolean success = gatt.writeDescriptor(dp);
                Log.d(TAG, "success==" + success);

            }
        }
    }

    /**
     * Same lookups and exceptions as the notification variant, but enabling writes the indication
     * value; disabling writes the same off value in both.
     */
    public void setCharacteristicNotificationIndicate(String mac,
                                                      String serviceUUID, String characteristicString, boolean enable) {
        BluetoothGatt gatt = peripheralHashMap.get(mac);
        if (gatt == null) {
            throw new SjtyException("连接池中没有找到Gatt=="
                    + "peripheralHashMap.size==" + peripheralHashMap.size());
        }
        BluetoothGattService service = gatt.getService(UUID
                .fromString(serviceUUID));
        if (service == null) {
            throw new SjtyException("没有发现服务");
        }
        BluetoothGattCharacteristic receiveCharacteristic = service
                .getCharacteristic(UUID.fromString(characteristicString));
        gatt.setCharacteristicNotification(receiveCharacteristic, enable);
        int permision = receiveCharacteristic.getProperties();
        Log.d(TAG, "permisiion=" + permision);

        for (BluetoothGattDescriptor dp : receiveCharacteristic.getDescriptors()) {
            if (UUID.fromString(CLIENT_CONFIG).equals(dp.getUuid())) {
                if (enable) {
                    dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    dp.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                boolean success = gatt.writeDescriptor(dp);
                Log.d(TAG, "success==" + success);

            }
        }
    }

    /**
     * Returns null both when the MAC is not in the pool and when the gatt has no such service, for
     * example before service discovery.
     */
    public BluetoothGattService getBluetoothGattServer(String mac,
                                                       String serviceUUID) {
        BluetoothGatt gatt = peripheralHashMap.get(mac);
        if (gatt != null) {
            return gatt.getService(UUID.fromString(serviceUUID));
        }
        return null;
    }

    /**
     * Takes the gatt directly and skips the pool lookup.
     */
    public BluetoothGattService getBluetoothGattServer(BluetoothGatt gatt,
                                                       String serviceUUID) {
        return gatt.getService(UUID.fromString(serviceUUID));
    }

    public BluetoothGattCharacteristic getBluetoothGattCharacteristic(
            BluetoothGattService service, String characteristicString) {
        return service.getCharacteristic(UUID.fromString(characteristicString));
    }

    /**
     * Refreshes the cache, disconnects and closes, then removes the pool entry and empties the
     * whole auto-connected list. An unknown MAC gives a null gatt; the exception from disconnect
     * is caught and printed, and nothing is removed.
     */
    public void close(String macAddress) {
        BluetoothGatt gatt = peripheralHashMap.get(macAddress);
        try {
            refreshDeviceCache(gatt);
            gatt.disconnect();
            gatt.close();
            peripheralHashMap.remove(macAddress);
            isAutoConnectedGatt.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the given gatt without touching peripheralHashMap or the auto-connected list, so any
     * pool entry for it is left in place.
     */
    public void close(BluetoothGatt gatt) {
        refreshDeviceCache(gatt);
        gatt.disconnect();
        gatt.close();
    }

    /**
     * Calls close for each key of a copy of the key set, since close removes the key.
     */
    public void closeAll() {
        for (String address : new ArrayList<>(peripheralHashMap.keySet())) {
            close(address);
        }
    }

    /**
     * Calls the gatt's hidden refresh method by reflection to drop its cached services and returns
     * that call's result. It returns false for a null gatt or when the lookup or the call throws.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {

        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                Log.i(TAG, "An exception occured while refreshing device");
            }
        }
        return false;
    }

    public BluetoothGatt getBluetoothGatt(String mac) {
        return peripheralHashMap.get(mac);
    }

    /**
     * Holds the 20-byte chunks of the commands being sent, in order. Each new command is split
     * onto its end.
     */
    private Queue<byte[]> dataqueue = new LinkedList<>();

    /**
     * Sends exactly one chunk per call, then reschedules itself 500 ms later while chunks remain.
     * Example: three chunks go out through messages at 0, 500 and 1000 ms, each written about 100
     * ms after its message.
     */
    private void send(final String mac, final String serviceUUID, final String characteristicUUID) {
        // An empty queue ends the chain; the next WRITECMD then finds the queue idle and starts it
        // again.
        if (dataqueue == null || dataqueue.isEmpty()) {
            return;
        }
        if (dataqueue.peek() != null) {//取出队列的元素
            byte[] value = dataqueue.poll();
            try {
                writeData(mac, serviceUUID, characteristicUUID, value);//发送
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dataqueue.peek() != null) {//待发送的队列不为空，则继续发送
            sendMessage(mac, serviceUUID, characteristicUUID, 500);
        }
    }

    /**
     * Whole commands waiting to be split; each WRITECMD message takes one from the head.
     */
    public Queue<byte[]> cmdDataQueue = new LinkedList<>();//添加的命令 就是写入蓝牙的

    /**
     * Queues the command and posts WRITECMD, so splitting and sending happen on the main thread in
     * call order. The array itself is queued and copied only when it is split, so changing it
     * before then changes what is sent.
     */
    public void setData(byte[] value, final String mac, final String serviceUUID, final String characteristicUUID) {
        cmdDataQueue.add(value);
        Message message = new Message();
        message.what = WRITECMD;
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("serviceUUID", serviceUUID);
        bundle.putString("characteristicUUID", characteristicUUID);
        message.setData(bundle);
        mHandler.sendMessageDelayed(message, 0);
    }

    /**
     * The bundle carries only the target; the bytes are taken from dataqueue when the message
     * runs.
     */
    private void sendMessage(String mac, String serviceUUID, String characteristicUUID, long time) {
        Message message = new Message();
        message.what = SEND_COMMAND_WHAT;
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("serviceUUID", serviceUUID);
        bundle.putString("characteristicUUID", characteristicUUID);
        message.setData(bundle);
        mHandler.sendMessageDelayed(message, time);
    }


    /**
     * Fragments gathered while iSpiltData is on, from one device at a time; remakeByte empties it.
     */
    private Queue<byte[]> reqDataQueue = new LinkedList<>();//硬件返回的值

    /**
     * The data of the pending REQ_COMMAND_WHAT message: the device whose fragments are queued.
     */
    private Bundle reqBundle;

    /**
     * Joins all queued fragments in order into one new array and empties the queue. Example: 20,
     * 20 and 7 bytes give 47 bytes, copied at offsets 0, 20 and 40. An empty queue yields null.
     */
    private byte[] remakeByte() {
        int dataLenght = 0;
        byte[] value = null;
        if (!reqDataQueue.isEmpty()) {
            for (byte[] b : reqDataQueue) {
                dataLenght += b.length;
            }
            Log.d("sjty", "dataLenght==" + dataLenght);
            int dataIndex = 0;
            value = new byte[dataLenght];
            for (byte[] b : reqDataQueue) {
                Log.d("sjty", "dataIndex==" + dataIndex);
                Log.d("sjty", "b.length==" + b.length);
                System.arraycopy(b, 0, value, dataIndex, b.length);
                dataIndex += b.length;
            }
        }
        reqDataQueue.clear();
        return value;
    }

    /**
     * Cuts a command into pieces of at most 20 bytes, in order. Null gives an empty queue, while a
     * zero-length array still runs the loop once and yields one empty chunk. Example: 20 bytes
     * give one chunk, 41 give 20, 20 and 1.
     */
    private Queue<byte[]> splitPacketFor20Byte(byte[] value) {
        byte[] rspBytes;
        Queue<byte[]> queue = new LinkedList<byte[]>();
        if (value == null) {
            return queue;
        }
        int bytesOffset = 0;
        do {
            // temp is the rest of the command; when it fits in 20 bytes it becomes the final chunk
            // and the loop ends.
            byte[] temp = new byte[value.length - bytesOffset];
            System.arraycopy(value, bytesOffset, temp, 0, temp.length);
            if (temp.length <= 20) {//蓝牙发送只有20字节的长度
                rspBytes = new byte[temp.length];
                System.arraycopy(temp, 0, rspBytes, 0, temp.length);
                bytesOffset = bytesOffset + temp.length;
            } else {
                rspBytes = new byte[20];
                System.arraycopy(value, bytesOffset, rspBytes, 0,
                        rspBytes.length);
                bytesOffset = bytesOffset + rspBytes.length;
            }
            queue.offer(rspBytes);
        } while (bytesOffset < value.length);
        return queue;
    }

    /**
     * Keeps each gatt at most once, compared by equals.
     */
    public void addAutoConnectedGatt(BluetoothGatt gatt) {
        if (!isAutoConnectedGatt.contains(gatt)) {
            isAutoConnectedGatt.add(gatt);
        }
    }

    public void remodeAutoConnectedGatt(BluetoothGatt gatt) {
        if (isAutoConnectedGatt.contains(gatt)) {
            isAutoConnectedGatt.remove(gatt);
        }
    }

    public BluetoothManager getmBluetoothManager() {
        return mBluetoothManager;
    }

    /**
     * Asks the system for the GATT connection state; only STATE_CONNECTED counts, so a device that
     * is still connecting reports false.
     */
    public boolean isDeviceConnection(BluetoothDevice device) {
        int connectionState = mBluetoothManager.getConnectionState(device,
                BluetoothGatt.GATT);
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Public, so other code can synchronize connection steps on the same object that connectDevice
     * locks.
     */
    public Object mLock = new Object();//connect lock

    /**
     * Refreshes the cache of each gatt left in allConnectedGatt and closes it, then empties the
     * list; these gatts are not removed from peripheralHashMap here.
     */
    public void cleanNoServiceConnection() {
        int size = allConnectedGatt.size();
        for (int i = 0; i < size; i++) {
            BluetoothGatt bluetoothGatt = allConnectedGatt.get(i);
            refreshDeviceCache(bluetoothGatt);
            bluetoothGatt.close();
        }
        allConnectedGatt.clear();
    }
}
