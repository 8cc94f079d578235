/*
 * Drives the device list from the My page against a ControllerStandIn built with a known password,
 * then follows the password step through to the main screen. Each test builds its controller first
 * and opens screens with the AppTestSupport helpers. It waits with idle before asserting on work
 * that is queued or delayed. The tests cover the scan filter and the password checks, the
 * wrong-password and reset-code path, and a stored password that needs no dialog, followed by a
 * dropped link that comes back.
 */
package com.vellenia.imcvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.widget.ListView;


import com.vellenia.imcvt.activies.BleListActivity;
import com.vellenia.imcvt.activies.MainActivity;
import com.vellenia.imcvt.bean.BleDevice;
import com.vellenia.imcvt.stubs.ControllerStandIn;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device-list job: scan, connect, and the password dialog against the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends AppTestSupport {
    @Test
    public void scanListsTheControllerOnceAndTheRightPasswordUnlocksIt() {
        ControllerStandIn controller = controller("1234");
        // A second device named "Other" goes into the scan results, so the list count of 1 shows
        // that it is left out and that the controller appears once.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
        shadowOf(other).setName("Other");
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(other, null, -60, 0));
        MainActivity main = openMain().get();
        click(main, R.id.myTab);
        click(main, R.id.deviceListView);
        BleListActivity list = openNext(main, BleListActivity.class).get();
        idle(0);
        ListView listView = (ListView) list.findViewById(R.id.deviceListView);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("IMCVT", ((BleDevice) listView.getAdapter().getItem(0)).getName());

        listView.performItemClick(null, 0, 0);
        idle(3000);
        // Only dialogs still showing are counted, not every dialog ever shown, so exactly one open
        // password dialog is needed after the row is tapped.
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, showing);
        // The entries run through the checks in order: empty gives input_password, three digits
        // give newpsw_error, and only the matching four digits are stored and open MainActivity.
        enterPassword("");
        assertEquals(context.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
        enterPassword("123");
        assertEquals(context.getString(R.string.newpsw_error), ShadowToast.getTextOfLatestToast());
        enterPassword("1234");
        assertEquals("1234", SharedPreferencesHelper.getInstance(context).getPassword());
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The list screen finishes once it has started MainActivity.
        assertTrue(list.isFinishing());
    }

    @Test
    public void aWrongPasswordAsksAgainAndTheResetCodeSetsTheDefault() {
        ControllerStandIn controller = controller("1234");
        MainActivity main = openMain().get();
        BleListActivity list = connectFromDeviceList(main).get();
        enterPassword("9999");
        assertEquals(context.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        // After a refused password the stored value is still empty, so nothing is saved until the
        // controller accepts a password.
        assertEquals("", SharedPreferencesHelper.getInstance(context).getPassword());

        // The reset code changes the controller's own password to 6666 before the app has stored
        // anything.
        enterPassword("661003");
        assertEquals("6666", controller.getPassword());
        assertEquals(context.getString(R.string.recovery_psw), ShadowToast.getTextOfLatestToast());
        idle(1000);
        // The controller takes the default password that the app then sends, so the app goes on.
        assertEquals("6666", SharedPreferencesHelper.getInstance(context).getPassword());
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredPasswordIsSentAndKeptAndADropWithNoMainScreenStillReconnects() {
        SharedPreferencesHelper.getInstance(context).setPassword("1234");
        ControllerStandIn controller = controller("1234");
        // The list is built on its own, with no MainActivity, so the reconnect at the end has no
        // main screen alive to drive it.
        ActivityController<BleListActivity> list = Robolectric.buildActivity(BleListActivity.class).setup();
        idle(0);
        ((ListView) list.get().findViewById(R.id.deviceListView)).performItemClick(null, 0, 0);
        // No dialog is answered here, so MainActivity is reached only because the stored 1234 was
        // sent and accepted during this wait.
        idle(3000);
        assertEquals("1234", SharedPreferencesHelper.getInstance(context).getPassword());
        assertEquals(MainActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        // Notifications are turned on at the client configuration descriptor alone.
        assertNull(controller.getNotifyCharacteristic().getDescriptor(ControllerStandIn.USER_DESCRIPTION).getValue());
        // The list screen is destroyed before the drop, which leaves no activity open.
        list.pause().stop().destroy();

        controller.drop();
        idle(0);
        // bleStatus is false straight after the drop and is true again a second later.
        assertFalse(SjtyApplication.bleStatus);
        idle(1000);
        assertTrue(SjtyApplication.bleStatus);
    }
}
