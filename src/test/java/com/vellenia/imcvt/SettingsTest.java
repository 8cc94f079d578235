/*
 * Changes settings on the settings tab and reads them back from the preferences and from the last
 * settings frame the ControllerStandIn received. Frame indexes follow the layout: 3 is drive mode,
 * 5 the controller byte, 7 and 8 the wheel size in tenths, and 12 the low byte of the speed limit.
 * Each change is confirmed and followed by a 500 ms idle before the frame is read. Without a link,
 * only the unit is saved.
 */
package com.vellenia.imcvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.vellenia.imcvt.activies.MainActivity;
import com.vellenia.imcvt.stubs.ControllerStandIn;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The settings job: choices are saved and sent in the settings frame the controller receives.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {
    /**
     * Set in setUp before each test, so every test reads the same preferences the screens write.
     */
    private SharedPreferencesHelper preferences;

    @Before
    public void setUp() {
        preferences = SharedPreferencesHelper.getInstance(context);
    }

    /**
     * Taps the dialog's sureBt and waits 500 ms so the resulting frame has reached the controller
     * before any assertion.
     */
    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.sureBt).performClick();
        idle(500);
    }

    @Test
    public void changesAreSavedAndSentToTheController() {
        ControllerStandIn controller = controller("1234");
        MainActivity main = openMain().get();
        connectAndUnlock(main, "1234");
        click(main, R.id.settingsTab);

        // Wheel size: OK without moving the wheel keeps the 26.0 that it showed, sent as 0104.
        click(main, R.id.lunjingView);
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("26.0", preferences.getLunjin());
        // 26.0 in tenths is 260, which is 0x0104, so the low byte at index 8 is 0x04.
        assertEquals(0x04, controller.getLastSettings()[8]);

        // 26.0 one row on is 26.5, sent in tenths as 0109.
        click(main, R.id.lunjingView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Opened again, the wheel has its 31 sizes once.
        assertEquals(31, ((List<?>) ReflectionHelpers.getField(dialog.findViewById(R.id.lunjingWheel), "labels")).size());
        // One row on gives 26.5, which is 265 in tenths, or 0x0109, split as 0x01 at index 7 and
        // 0x09 at index 8.
        drag(dialog.findViewById(R.id.lunjingWheel), 1);
        confirm(dialog);
        assertEquals("26.5", preferences.getLunjin());
        assertEquals(0x01, controller.getLastSettings()[7]);
        assertEquals(0x09, controller.getLastSettings()[8]);

        // Speed limit: 100 two rows back is 80.
        click(main, R.id.xiansuView);
        dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.cijishuWheel), -2);
        confirm(dialog);
        assertEquals("80", preferences.getXiansu());
        // 80 is 0x0050, so its low byte at index 12 is 80.
        assertEquals(80, controller.getLastSettings()[12]);

        click(main, R.id.drivingModeView);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dianView).performClick();
        confirm(dialog);
        assertEquals(1, preferences.getDrivingMode());
        assertEquals(1, controller.getLastSettings()[3]);

        // Lock assist on sends 03 in the drive-mode byte; off sends the driving mode again.
        click(main, R.id.onlockBt);
        idle(500);
        assertEquals(3, controller.getLastSettings()[3]);
        click(main, R.id.nolockBt);
        idle(500);
        assertEquals(1, controller.getLastSettings()[3]);

        // Bit 0x20 of the controller byte is clear before the light is turned on and set
        // afterwards, while the light preference becomes true.
        assertEquals(0, controller.getLastSettings()[5] & 0x20);
        click(main, R.id.rb_light_on);
        idle(500);
        assertTrue(preferences.getControllerLigth());
        assertEquals(0x20, controller.getLastSettings()[5] & 0x20);
    }

    @Test
    public void withoutAConnectionOnlyTheUnitIsSaved() {
        ControllerStandIn controller = controller("1234");
        MainActivity main = openMain().get();
        click(main, R.id.settingsTab);
        // The unit is saved as "01" even though no link exists.
        click(main, R.id.mileBt);
        assertEquals("01", preferences.getUnit());

        click(main, R.id.rb_light_on);
        assertEquals(context.getString(R.string.ble_is_unconnect), ShadowToast.getTextOfLatestToast());
        idle(500);
        // The light preference stays off, and no frame is sent.
        assertFalse(preferences.getControllerLigth());
        assertNull(controller.getLastSettings());
    }
}
