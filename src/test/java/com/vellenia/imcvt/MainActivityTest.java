/*
 * Checks the main screen through its views and the controller link. It covers the screen-on flag
 * and tab switching by fragment tag, and status frames from a ControllerStandIn turned into
 * dashboard text and icons. It also covers power levels sent in the settings frame, the reconnect
 * after a drop, and the compass animation driven by orientation events. Tests that need a link
 * call connectAndUnlock with the controller's password, then pick the riding tab before reading
 * its views. Indexes into getLastSettings follow the settings frame layout, where index 4 is the
 * power field.
 */
package com.vellenia.imcvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellenia.imcvt.activies.MainActivity;
import com.vellenia.imcvt.bean.UserInfo;
import com.vellenia.imcvt.db.UserInfoDB;
import com.vellenia.imcvt.fragment.MyFragment;
import com.vellenia.imcvt.fragment.RidingFragment;
import com.vellenia.imcvt.fragment.SettingsFragment;
import com.vellenia.imcvt.stubs.ControllerStandIn;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen: its tabs, and the riding dashboard joined to the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {
    @Test
    public void opensOnTheRidingTabKeepsTheScreenOnAsSetAndEachTabShowsItsFragment() {
        SharedPreferencesHelper.getInstance(context).setScreenOn(1);
        MainActivity main = openMain().get();
        // A screen-on value of 1, saved before the activity opens, must appear as
        // FLAG_KEEP_SCREEN_ON in the window flags.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        android.support.v4.app.FragmentManager fragments = main.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("riding") instanceof RidingFragment);
        // On open the riding fragment is visible, while settings already exists but is hidden;
        // each tab click then swaps which tagged fragment is visible.
        assertTrue(fragments.findFragmentByTag("riding").isVisible());
        assertFalse(fragments.findFragmentByTag("settings").isVisible());
        click(main, R.id.settingsTab);
        assertTrue(fragments.findFragmentByTag("settings") instanceof SettingsFragment);
        assertTrue(fragments.findFragmentByTag("settings").isVisible());
        assertFalse(fragments.findFragmentByTag("riding").isVisible());
        click(main, R.id.myTab);
        assertTrue(fragments.findFragmentByTag("my") instanceof MyFragment);
        assertTrue(fragments.findFragmentByTag("my").isVisible());
        assertFalse(fragments.findFragmentByTag("settings").isVisible());
    }

    @Test
    public void statusFramesReachTheDashboardAndLevelsAreSent() {
        UserInfo user = new UserInfo();
        user.setNickName("Ann");
        user.setWeight(60);
        // The inserted user's row id is saved as the current user before the main screen opens, so
        // the dashboard starts with a profile that has a weight of 60.
        SharedPreferencesHelper.getInstance(context).setUserId((int) new UserInfoDB(context).insertOrUpdate(user));
        ControllerStandIn controller = controller("1234");
        MainActivity main = openMain().get();
        connectAndUnlock(main, "1234");
        click(main, R.id.ridingTab);

        // Hall fault and cruising both set: the hall fault comes first.
        controller.sendStatus(0x44, 0, 0, 0, 500, 3, 1000);
        controller.sendStatus(0x44, 0, 0, 0, 500, 3, 1000);
        idle(0);
        assertEquals("14", text(main, R.id.speedText));
        // Battery value 3 shows battery4, and in the reconnect test 5 shows battery6, so in both
        // cases the icon number is one above the value.
        assertEquals(R.drawable.battery4, shadowOf(main.findViewById(R.id.batteryIcon).getBackground()).getCreatedFromResId());
        assertEquals("2.07", text(main, R.id.mileageText));
        assertEquals("4.97", text(main, R.id.calText));
        assertEquals(context.getString(R.string.huoerguzhang) + "\n", text(main, R.id.guzhangText));

        // Level 3 puts 0x09 in the power byte of the frame and is saved as the current level; the
        // test without a link shows that nothing is saved unless the level is sent.
        click(main, R.id.level3Bt);
        idle(500);
        assertEquals(0x09, controller.getLastSettings()[4]);
        assertEquals(3, SharedPreferencesHelper.getInstance(context).getCurrLevel());
    }

    @Test
    public void withoutAConnectionALevelIsNeitherSentNorSaved() {
        ControllerStandIn controller = controller("1234");
        MainActivity main = openMain().get();
        // With no link, the level press shows only the not-connected toast.
        click(main, R.id.level4Bt);
        assertEquals(context.getString(R.string.ble_is_unconnect), ShadowToast.getTextOfLatestToast());
        idle(500);
        assertNull(controller.getLastSettings());
        // The level stays at 1, its value before the press, and no settings frame reaches the
        // controller.
        assertEquals(1, SharedPreferencesHelper.getInstance(context).getCurrLevel());
    }

    @Test
    public void afterTheControllerDropsTheAppReconnectsByItself() {
        ControllerStandIn controller = controller("1234");
        MainActivity main = openMain().get();
        connectAndUnlock(main, "1234");
        click(main, R.id.ridingTab);
        View bleIcon = main.findViewById(R.id.bleIcon);
        assertEquals(R.mipmap.ble_icon_selected, shadowOf(bleIcon.getBackground()).getCreatedFromResId());

        controller.drop();
        idle(0);
        assertEquals(R.mipmap.ble_icon_unselect, shadowOf(bleIcon.getBackground()).getCreatedFromResId());
        assertFalse(SjtyApplication.bleStatus);

        // Three seconds after the drop the app is linked again with no step from the user, and the
        // icon is back to selected.
        idle(3000);
        assertTrue(SjtyApplication.bleStatus);
        assertEquals(R.mipmap.ble_icon_selected, shadowOf(bleIcon.getBackground()).getCreatedFromResId());
        // A status frame over the new link still reaches the dashboard: battery 5 shows battery6.
        controller.sendStatus(0, 0, 0, 0, 500, 5, 0);
        idle(0);
        assertEquals(R.drawable.battery6, shadowOf(main.findViewById(R.id.batteryIcon).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theCompassTurnsAgainstTheHeadingAndStopsListeningWithTheScreen() {
        ActivityController<MainActivity> controller = openMain();
        ShadowSensorManager sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        SensorEvent heading = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{90, 0, 0}).build();
        // The second event with the same heading makes an animation that starts where the first
        // one ended, so both its start and end angles are -90, the negative of the 90 degree
        // heading.
        sensors.sendSensorEventToListeners(heading);
        sensors.sendSensorEventToListeners(heading);
        // Heading east twice: north stays a quarter turn to the left.
        Animation turn = controller.get().findViewById(R.id.compassIcon).getAnimation();
        assertEquals(-90f, (float) ReflectionHelpers.getField(turn, "mFromDegrees"), 0);
        assertEquals(-90f, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0);

        // After pause, stop and destroy, no sensor listener may remain registered.
        controller.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    /**
     * Reads a view's text as a String; the id must belong to a TextView, or the cast throws.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
