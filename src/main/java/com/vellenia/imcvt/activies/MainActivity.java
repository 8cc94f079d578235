/*
 * Hosts the three tabs in one container and switches them by hiding all three and showing the
 * checked one, so each fragment keeps its state while hidden. A callback registered with
 * BleManager from onCreate until onDestroy turns every successful link into a device object,
 * stores it in DeviceConnectedBus and makes this activity its listener. onResume points the stored
 * device's listener back here. Frames then reach the riding tab through onUpdateUI, and links and
 * drops reach it through connect and disconnect. The reconnecting flag is set by disconnect and
 * cleared by the next link, and it decides whether this screen turns notifications on.
 */
package com.vellenia.imcvt.activies;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.bean.ReceiveData;
import com.vellenia.imcvt.ble.BleManager;
import com.vellenia.imcvt.ble.DeviceConnectedBus;
import com.vellenia.imcvt.ble.demo.SjtyBleFunction;
import com.vellenia.imcvt.ble.server.BleCallbackHelper;
import com.vellenia.imcvt.fragment.MyFragment;
import com.vellenia.imcvt.fragment.RidingFragment;
import com.vellenia.imcvt.fragment.SettingsFragment;
import com.vellenia.imcvt.lanuage.LanguageUtil;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

/**
 * Main screen: riding, settings and my tabs, shown and hidden. Each new connection to a controller
 * becomes a SjtyBleFunction here, held in DeviceConnectedBus, whose frames go to the riding tab.
 */
public class MainActivity extends FragmentActivity implements SjtyBleFunction.UpdateUiInterface {
    /**
     * Found by tag after a recreate or created once in onCreate; the tab listener and the UI
     * callbacks use all three without a null check.
     */
    private RidingFragment ridingFragment;
    private SettingsFragment settingsFragment;
    private MyFragment myFragment;
    /**
     * Set when the controller drops: the link that follows is the app's own reconnect.
     */
    private boolean reconnecting;

    /**
     * Handles every successful link that BleManager reports while this screen exists, whichever
     * screen started the link.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        @Override
        public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {
            super.connectedSuccessCallBack(bluetoothGatt);
            // A new wrapper is made for each link, so getCurrentDevice returns whatever the bus
            // holds as its device after this add.
            SjtyBleFunction device = new SjtyBleFunction(getApplicationContext(), bluetoothGatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(device);
            // The listener is set before the riding tab hears of the link, so frames that follow
            // are routed here.
            device.setUpdateUiInterface(MainActivity.this);
            // BleListActivity turns notifications on for the links that it makes; the reconnect
            // after a drop has only this screen to do it.
            if (reconnecting) {
                reconnecting = false;
                device.setNotification(true);
            }
            // Comes last, after the device is in the bus and listening, so the tab is told only
            // once everything is in place.
            connect(bluetoothGatt);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets LanguageUtil replace the base context before any resource is loaded, so the
        // screen's strings follow its choice.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a rotation or process restart the fragment manager has already re-added the tagged
        // fragments; looking them up first keeps a second copy of each from being added.
        FragmentManager fragmentManager = getSupportFragmentManager();
        ridingFragment = (RidingFragment) fragmentManager.findFragmentByTag("riding");
        settingsFragment = (SettingsFragment) fragmentManager.findFragmentByTag("settings");
        myFragment = (MyFragment) fragmentManager.findFragmentByTag("my");
        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
        // Set before the first check below, so that check fires this listener and hides the two
        // other tabs.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // settingsTab shows settings, myTab shows my, and any other id shows the riding
                // tab.
                getSupportFragmentManager().beginTransaction()
                        .hide(ridingFragment).hide(settingsFragment).hide(myFragment)
                        .show(checkedId == R.id.settingsTab ? settingsFragment : checkedId == R.id.myTab ? myFragment : ridingFragment)
                        .commit();
            }
        });
        // Restored after a recreate, with the tab that was shown; otherwise added once.
        if (ridingFragment == null) {
            ridingFragment = new RidingFragment();
            settingsFragment = new SettingsFragment();
            myFragment = new MyFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, ridingFragment, "riding")
                    .add(R.id.fragmentContainer, settingsFragment, "settings")
                    .add(R.id.fragmentContainer, myFragment, "my")
                    .commit();
            // Skipped on a restore, where the saved hidden and shown states stay as they were.
            tabGroup.check(R.id.ridingTab);
        }
        // Paired with the unregister in onDestroy.
        BleManager.getInstance(this).registerCallback(bleCallbackHelper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-points the stored device's listener here on each resume, so updates come back to this
        // screen even if the listener was changed while it was away.
        SjtyBleFunction device = getCurrentDevice();
        if (device != null) {
            device.setUpdateUiInterface(this);
        }
        // Only a stored value of 1 keeps the screen on and any other value clears the flag, so a
        // change made in settings takes effect on return.
        if (SharedPreferencesHelper.getInstance(this).getScreenOn() == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the manager's callback list once it is gone.
        BleManager.getInstance(this).unRegisterCallback(bleCallbackHelper);
    }

    /**
     * The connected controller, or null when none.
     */
    public SjtyBleFunction getCurrentDevice() {
        // The cast holds because this screen adds only SjtyBleFunction objects to the bus.
        return (SjtyBleFunction) DeviceConnectedBus.getInstance(this).getDevice();
    }

    @Override
    public void onUpdateUI(ReceiveData data) {
        ridingFragment.updateUI(data);
    }

    @Override
    public void scanBack(BluetoothDevice device) {
    }

    @Override
    public void connect(BluetoothGatt gatt) {
        ridingFragment.connectSucceful(gatt);
    }

    @Override
    public void disconnect() {
        reconnecting = true;
        // The flag is set first, so the next successful link also turns notifications on; the
        // riding tab gets the drop with no gatt.
        ridingFragment.disConnect(null);
    }

    @Override
    public void passwordBack(String frame) {
    }
}
