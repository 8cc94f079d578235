/*
 * Launches StartActivity and follows its steps: the agreement dialog, the Bluetooth enable
 * request, a location settings request when no provider is on, and routing to the profile or the
 * main screen. phoneReady is called after the Bluetooth request is captured and before its result
 * is delivered, so the activity finds Bluetooth and permissions ready when it goes on. The last
 * test fills UserInfoActivity through its dialogs and wheels and checks the single saved row and
 * the stored user id.
 */
package com.vellenia.imcvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.vellenia.imcvt.activies.MainActivity;
import com.vellenia.imcvt.activies.StartActivity;
import com.vellenia.imcvt.activies.UserInfoActivity;
import com.vellenia.imcvt.bean.UserInfo;
import com.vellenia.imcvt.db.UserInfoDB;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The start job (agreement, Bluetooth, location, permissions, routing) and the profile it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {
    /**
     * Bluetooth and every permission StartActivity asks for are on; location is on by default.
     */
    private void phoneReady() {
        // Turns the default adapter on and grants the six permissions in one call.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void notUsingTheAppClosesIt() {
        StartActivity start = launch();
        // notUseBt finishes the activity and leaves the agreement status at 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.notUseBt).performClick();
        assertTrue(start.isFinishing());
        assertEquals(0, SharedPreferencesHelper.getInstance(context).getUserAgarmentStatus(context));
    }

    @Test
    public void firstLaunchAgreesTurnsBluetoothOnAndOpensTheProfile() {
        StartActivity start = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // okBt saves agreement status 1 and then asks to enable Bluetooth.
        agreement.findViewById(R.id.okBt).performClick();
        assertEquals(1, SharedPreferencesHelper.getInstance(context).getUserAgarmentStatus(context));
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

        phoneReady();
        // Once RESULT_OK is delivered for the enable request, the activity goes on; after a second
        // it opens UserInfoActivity with a flag extra of 1.
        shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(1000);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("flag", 0));
    }

    @Test
    public void withLocationOffTheLocationSettingsComeFirst() {
        StartActivity start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBt).performClick();
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        phoneReady();
        ShadowLocationManager locationManager = shadowOf((LocationManager) start.getSystemService(Context.LOCATION_SERVICE));
        // Both the GPS and network providers are off, so location counts as off and its settings
        // screen is requested.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult location = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, location.intent.getAction());

        // Only the network provider is turned back on and the result is RESULT_CANCELED, yet the
        // profile screen still opens, so one provider is enough and the cancel does not stop the
        // route.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(start).receiveResult(location.intent, Activity.RESULT_CANCELED, null);
        idle(1000);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLaterLaunchWithAProfileOpensTheMainScreenAtOnce() {
        // With the agreement accepted and a user row saved, launch goes straight to MainActivity
        // with no Bluetooth request in between.
        SharedPreferencesHelper.getInstance(context).saveUserAgarmentStatus(context, 1);
        UserInfo user = new UserInfo();
        user.setNickName("Ann");
        new UserInfoDB(context).insertOrUpdate(user);
        StartActivity start = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProfileIsCheckedThenSavedAndTheMainScreenOpens() {
        SharedPreferencesHelper.getInstance(context).saveUserAgarmentStatus(context, 1);
        phoneReady();
        StartActivity start = launch();
        UserInfoActivity profile = openNext(start, UserInfoActivity.class).get();

        // An empty nickname is refused with nickname_error and no row is saved; once a nickname is
        // typed, the age check comes next.
        click(profile, R.id.rightBt);
        assertEquals(context.getString(R.string.nickname_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new UserInfoDB(context).queryUserInfo().size());

        ((EditText) profile.findViewById(R.id.nickNameText)).setText("Ann");
        click(profile, R.id.rightBt);
        assertEquals(context.getString(R.string.age_error), ShadowToast.getTextOfLatestToast());
        click(profile, R.id.sexView);
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 confirmed with the positive button shows woman and is later saved as sex 1.
        shadowOf(sex).clickOnItem(1);
        sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(context.getString(R.string.woman), ((TextView) profile.findViewById(R.id.sexText)).getText().toString());
        // Another choice, cancelled, keeps the one shown.
        click(profile, R.id.sexView);
        sex = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sex).clickOnItem(0);
        // The negative button drops the new choice, so the sex shown stays as chosen before.
        sex.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Each wheel opens on its default (age 20, 170 cm, 80 kg) and is dragged one row on.
        click(profile, R.id.ageView);
        drag(profile.findViewById(R.id.ageWheel), 1);
        click(profile, R.id.ageOkBt);
        click(profile, R.id.heightView);
        drag(profile.findViewById(R.id.heightWheel), 1);
        click(profile, R.id.heightOkBt);
        // OK without moving keeps the weight that the wheel opens on.
        click(profile, R.id.weightView);
        // OK with no drag shows 80kg.
        click(profile, R.id.weightOkBt);
        assertEquals("80kg", ((TextView) profile.findViewById(R.id.weightText)).getText().toString());
        click(profile, R.id.weightView);
        // Two rows back from 80 gives 78kg.
        drag(profile.findViewById(R.id.weightWheel), -2);
        click(profile, R.id.weightOkBt);
        assertEquals("78kg", ((TextView) profile.findViewById(R.id.weightText)).getText().toString());
        click(profile, R.id.rightBt);

        List<UserInfo> users = new UserInfoDB(context).queryUserInfo();
        assertEquals(1, users.size());
        UserInfo user = users.get(0);
        assertEquals("Ann", user.getNickName());
        assertEquals(1, user.getSex());
        // The saved values are the wheel defaults plus the drags: 20+1 = 21, 170+1 = 171, 80-2 =
        // 78.
        assertEquals(21, user.getAge());
        assertEquals(171, user.getHeight());
        assertEquals(78, user.getWeight());
        // The saved row's id becomes the current user id, and MainActivity opens next.
        assertEquals(user.getId(), SharedPreferencesHelper.getInstance(context).getUserId());
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
