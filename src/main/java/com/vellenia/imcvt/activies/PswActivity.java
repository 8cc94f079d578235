/*
 * Waits for one exact reply from the controller, listening for notifications from onCreate until
 * onDestroy. changePassword checks in a fixed order: the link, then empty fields, then the old
 * password against the one stored on the phone, then four digits that match the confirmation. Only
 * when every check passes does it build and send the command. The digits are kept in newPassword
 * between the send and the reply, so the reply handler saves what was last sent.
 */
package com.vellenia.imcvt.activies;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.SjtyApplication;
import com.vellenia.imcvt.ble.BleManager;
import com.vellenia.imcvt.ble.DeviceConnectedBus;
import com.vellenia.imcvt.ble.demo.SjtyBleFunction;
import com.vellenia.imcvt.ble.server.BleCallbackHelper;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;
import com.vellenia.imcvt.utils.StringHexUtils;

/**
 * Changes the controller's password: sends A1A2F2 with the four new digits and stores them when
 * the controller answers B1B2F201000000FEFF.
 */
public class PswActivity extends Activity {
    /**
     * Read as trimmed text on each press of the confirm button.
     */
    private EditText oldPswText, newPswText, surePswText;
    /**
     * Set just before the command is sent and read when the reply comes; it stays empty until the
     * first send.
     */
    private String newPassword = "";

    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        @Override
        public void nofifyValueCallBack(String uuid, BluetoothGatt bluetoothGatt, byte[] value) {
            super.nofifyValueCallBack(uuid, bluetoothGatt, value);
            // The whole frame must equal the success reply, case ignored; the gatt is not checked,
            // and any other notification does nothing.
            if (StringHexUtils.Bytes2HexString(value).equalsIgnoreCase("B1B2F201000000FEFF")) {
                SharedPreferencesHelper.getInstance(getApplicationContext()).setPassword(newPassword);
                Toast.makeText(getApplicationContext(), getString(R.string.opreate_success), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw);
        Button backBt = (Button) findViewById(R.id.back);
        backBt.setVisibility(View.VISIBLE);
        backBt.setBackgroundResource(R.drawable.back_icon);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText(getString(R.string.change_password));
        oldPswText = (EditText) findViewById(R.id.oldPswText);
        newPswText = (EditText) findViewById(R.id.newPswText);
        surePswText = (EditText) findViewById(R.id.surePswText);
        Button sureBt = (Button) findViewById(R.id.sureBt);
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
        BleManager.getInstance(this).registerCallback(bleCallbackHelper);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleManager.getInstance(this).unRegisterCallback(bleCallbackHelper);
    }

    private void changePassword() {
        // May be null when the bus holds no device; it is checked first, together with the link
        // flag.
        SjtyBleFunction sjtyBleFunction = (SjtyBleFunction) DeviceConnectedBus.getInstance(this).getDevice();
        String oldPsw = oldPswText.getText().toString().trim();
        String newPsw = newPswText.getText().toString().trim();
        String surePsw = surePswText.getText().toString().trim();
        // The link is checked before the fields, so a user with no controller connected is told
        // that first, whatever they typed.
        if (sjtyBleFunction == null || !SjtyApplication.bleStatus) {
            Toast.makeText(getApplicationContext(), getString(R.string.ble_is_unconnect), Toast.LENGTH_SHORT).show();
        } else if (oldPsw.equals("") || newPsw.equals("") || surePsw.equals("")) {
            Toast.makeText(getApplicationContext(), getString(R.string.input_password), Toast.LENGTH_SHORT).show();
        } else if (!oldPsw.equals(SharedPreferencesHelper.getInstance(this).getPassword())) {
            Toast.makeText(getApplicationContext(), getString(R.string.password_error), Toast.LENGTH_SHORT).show();
        } else if (!newPsw.matches("[0-9]{4}") || !newPsw.equals(surePsw)) {
            Toast.makeText(getApplicationContext(), getString(R.string.newpsw_error), Toast.LENGTH_SHORT).show();
        } else {
            // Each digit is one byte: "1234" becomes A1A2F2 01020304 FEFF.
            String cmd = "A1A2F2";
            for (int i = 0; i < 4; i++) {
                // "0" put before a digit character gives that digit's byte in hex, which holds
                // only because the regex above allows digits alone.
                cmd += "0" + newPsw.charAt(i);
            }
            // Stored before sending, so the reply handler, which can run as soon as the controller
            // answers, saves these digits.
            newPassword = newPsw;
            sjtyBleFunction.sendData(cmd + "FEFF");
        }
    }
}
