package com.vellenia.imcvt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.vellenia.imcvt.activies.BleListActivity;
import com.vellenia.imcvt.activies.MainActivity;
import com.vellenia.imcvt.activies.StartActivity;
import com.vellenia.imcvt.ble.BleManager;
import com.vellenia.imcvt.ble.DeviceConnectedBus;
import com.vellenia.imcvt.stubs.ControllerStandIn;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Shared steps of the tests: a fresh app state, the main looper's clock, and the way a user opens
 * the main screen and connects the controller from the device list.
 */
public abstract class AppTestSupport {
    public static final String MAC = "00:11:22:33:44:55";
    protected Context context;

    /**
     * The app keeps singletons across screens; each test starts as a freshly installed app.
     */
    @Before
    public void freshApp() {
        context = RuntimeEnvironment.getApplication();
        // Clears the cached singletons so that preferences and links from one test do not carry
        // into the next.
        ReflectionHelpers.setStaticField(SharedPreferencesHelper.class, "spm", null);
        ReflectionHelpers.setStaticField(BleManager.class, "bleManager", null);
        ReflectionHelpers.setStaticField(DeviceConnectedBus.class, "deviceConnectedBus", null);
        // Plain static fields survive from one test to the next, so they are reset by hand.
        SjtyApplication.bleStatus = false;
        SjtyApplication.startTime = 0;
    }

    public static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER entry.
     */
    public static StartActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher entry is not StartActivity.
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    public static ActivityController<MainActivity> openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs the screen the activity started last, as the system would.
     */
    public static <T extends Activity> ActivityController<T> openNext(Activity from, Class<T> type) {
        // Takes the intent off the shadow's queue, so each call reads the next activity started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets work posted by the click run before the test goes on.
        idle(0);
    }

    /**
     * From the My page: opens the device list, taps the controller and waits until the app has
     * turned notifications on and asked for the password (with none stored) or sent it.
     */
    public static ActivityController<BleListActivity> connectFromDeviceList(MainActivity main) {
        click(main, R.id.myTab);
        click(main, R.id.deviceListView);
        ActivityController<BleListActivity> list = openNext(main, BleListActivity.class);
        idle(0);
        ((ListView) list.get().findViewById(R.id.deviceListView)).performItemClick(null, 0, 0);
        // 3 s covers the app's waits before notifications are on and the password is asked for or
        // sent.
        idle(3000);
        return list;
    }

    /**
     * Connects and unlocks the controller with the given password, typed in the password dialog;
     * the device list, finished, is then destroyed as the system does.
     */
    public static void connectAndUnlock(MainActivity main, String password) {
        ActivityController<BleListActivity> list = connectFromDeviceList(main);
        enterPassword(password);
        // A correct password makes the list start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        // Finishing does not drive the lifecycle under Robolectric, so the controller takes the
        // list to destroyed.
        list.pause().stop().destroy();
    }

    public static void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passwordText)).setText(password);
        dialog.findViewById(R.id.sureBt).performClick();
        // 1 s for the password to reach the controller and its reply to come back.
        idle(1000);
    }

    public static ControllerStandIn controller(String password) {
        return new ControllerStandIn(MAC, password);
    }

    /**
     * Drags a picker wheel by whole rows (upwards for positive rows), holding still before letting
     * go so that it does not fling, and lets it settle.
     */
    public static void drag(View wheel, int rows) {
        // 300 minus whole rows of 40 dp in pixels: 2 rows at density 1 end at y 220, an upward
        // drag.
        float y = 300 - rows * 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        // A second move at the same spot 980 ms later leaves the tracker a speed of about zero, so
        // the release does not fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 990, MotionEvent.ACTION_MOVE, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y, 0));
        // Longer than the 200 ms settle animation, so the listener has been told.
        idle(500);
    }
}
