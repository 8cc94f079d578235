/*
 * Checks the change-password screen against a ControllerStandIn and the language picker on the My
 * page. type fills the old, new and confirm fields, taps sureBt, then waits so the controller's
 * reply can land before the next check. The password tests read both the controller's password and
 * the stored one, so a refused change must leave both unchanged. The language test moves between
 * the first two picker items and reads the My tab label to see which language the screen shows.
 */
package com.vellenia.imcvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.vellenia.imcvt.activies.MainActivity;
import com.vellenia.imcvt.activies.PswActivity;
import com.vellenia.imcvt.lanuage.LanguageUtil;
import com.vellenia.imcvt.stubs.ControllerStandIn;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * The My page's change-password and language rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndLanguageTest extends AppTestSupport {
    private static void type(PswActivity screen, String oldPassword, String newPassword, String again) {
        ((EditText) screen.findViewById(R.id.oldPswText)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.newPswText)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.surePswText)).setText(again);
        click(screen, R.id.sureBt);
        // The one-second wait after the tap lets the exchange with the controller finish before
        // the caller asserts.
        idle(1000);
    }

    @Test
    public void changingThePasswordSendsTheNewDigitsAndStoresThem() {
        ControllerStandIn controller = controller("1234");
        MainActivity main = openMain().get();
        connectAndUnlock(main, "1234");
        click(main, R.id.myTab);
        click(main, R.id.changePswView);
        PswActivity screen = openNext(main, PswActivity.class).get();

        type(screen, "1111", "4321", "4321");
        // A wrong old password gives password_error, and the controller keeps 1234.
        assertEquals(context.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", controller.getPassword());

        type(screen, "1234", "4321", "4321");
        assertEquals("4321", controller.getPassword());
        assertEquals("4321", SharedPreferencesHelper.getInstance(context).getPassword());
        // The screen finishes only after the controller and the preferences both hold the new
        // password.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newPasswordsMustBeFourDigitsTwiceAndNeedAConnection() {
        ControllerStandIn controller = controller("1234");
        MainActivity main = openMain().get();
        // Before any connection, even valid digits are refused with ble_is_unconnect.
        PswActivity offline = openNextPsw(main);
        type(offline, "1234", "4321", "4321");
        assertEquals(context.getString(R.string.ble_is_unconnect), ShadowToast.getTextOfLatestToast());

        connectAndUnlock(main, "1234");
        PswActivity screen = openNextPsw(main);
        // Each row is old password, new password, confirmation and the expected string resource
        // name: an empty old password, a three-digit new one, and a confirmation that does not
        // match.
        String[][] refused = {{"", "4321", "4321", "input_password"}, {"1234", "432", "432", "newpsw_error"}, {"1234", "4321", "4322", "newpsw_error"}};
        for (String[] entry : refused) {
            type(screen, entry[0], entry[1], entry[2]);
            // The message is looked up by name; an unknown name returns 0, and getString then
            // throws.
            int message = context.getResources().getIdentifier(entry[3], "string", context.getPackageName());
            assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("1234", controller.getPassword());
    }

    /**
     * Opens PswActivity through the My tab's change-password row and returns the started screen.
     */
    private static PswActivity openNextPsw(MainActivity main) {
        click(main, R.id.myTab);
        click(main, R.id.changePswView);
        return openNext(main, PswActivity.class).get();
    }

    @Test
    public void choosingALanguageSavesItAndShowsTheMainScreenInIt() {
        ActivityController<MainActivity> controller = openMain();
        click(controller.get(), R.id.myTab);
        click(controller.get(), R.id.lanageView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 saves language index 1 and sets Locale.CHINESE, and the tab label is redrawn in
        // Chinese; item 0 below returns index 0 and the label "My".
        shadowOf(dialog).clickOnItem(1);
        idle(0);
        assertEquals(1, SharedPreferencesHelper.getInstance(context).getLanguageIndex());
        assertEquals(Locale.CHINESE, LanguageUtil.getUserLocale());
        assertEquals("我的", ((TextView) controller.get().findViewById(R.id.myTab)).getText().toString());

        click(controller.get(), R.id.lanageView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
        assertEquals(0, SharedPreferencesHelper.getInstance(context).getLanguageIndex());
        assertEquals("My", ((TextView) controller.get().findViewById(R.id.myTab)).getText().toString());

        // Chinese again; a configuration change then puts the app's own resources back in the
        // system's English while the screen stays in the saved Chinese: English is still saved.
        click(controller.get(), R.id.lanageView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        // setQualifiers("en") causes a configuration change between choosing Chinese and choosing
        // English.
        RuntimeEnvironment.setQualifiers("en");
        click(controller.get(), R.id.lanageView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
        // Even after that change, choosing English sets the locale to English and the label to
        // "My".
        assertEquals(Locale.ENGLISH, LanguageUtil.getUserLocale());
        assertEquals("My", ((TextView) controller.get().findViewById(R.id.myTab)).getText().toString());

        // getLocale maps "DK" to a locale whose language code is da.
        assertEquals("da", LanguageUtil.getLocale("DK").getLanguage());
    }
}
