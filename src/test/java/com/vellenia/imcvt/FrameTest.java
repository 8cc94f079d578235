package com.vellenia.imcvt;

import static org.junit.Assert.assertEquals;


import com.vellenia.imcvt.bean.ReceiveData;
import com.vellenia.imcvt.bean.SendData;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The controller's frames: the settings frame built from the stored preferences, and the status
 * values and faults read from a status frame.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTest extends AppTestSupport {
    @Test
    public void theSettingsFrameTakesStoredValuesInOrderAndEndsWithItsCheckByte() {
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(context);
        preferences.setLunjin("26.5");
        preferences.setCjishu("12");
        preferences.setDrivingMode(1);
        // Address, length and command come first, in this order.
        SendData sendData = new SendData("03", "14", "01");
        // Set on the frame itself; these three do not come from the preferences.
        sendData.powerSet = "0C";
        sendData.xianSuZhi = "0096";
        sendData.zuliLeixin = "02";
        // address, length, command, drive mode, power, controller, magnets, wheel size * 10,
        // sensitivity, start strength, speed limit, custom speed, slope, power, jump speed, resistance
        String fields = "03" + "14" + "01" + "01" + "0C" + "00" + "0C" + "0109" + "03" + "05" + "0096" + "00" + "00" + "00" + "0001" + "02";
        // XOR of every byte, the last field too; it is above 0x7F, a negative byte
        int check = 0x03 ^ 0x14 ^ 0x01 ^ 0x01 ^ 0x0C ^ 0x00 ^ 0x0C ^ 0x01 ^ 0x09 ^ 0x03 ^ 0x05 ^ 0x00 ^ 0x96 ^ 0x00 ^ 0x01 ^ 0x02;
        // %02X pads to two upper-case hex digits as the fields are written; here the check is
        // 0x8C, appended last.
        assertEquals(fields + String.format("%02X", check), sendData.objectToBytes(context));
    }

    @Test
    public void statusValuesAndTheFirstFaultInPriorityOrder() {
        ReceiveData data = new ReceiveData();
        // 0x01F4 is 500, 0x03 is 3 and 0x03E8 is 1000; the mileage is read with the stored unit.
        data.suduFankui = "01F4";
        data.dianciRongLiang = "03";
        data.shengyuLicheng = "03E8";
        assertEquals(500, data.getSpeed());
        assertEquals(3, data.getBattery());
        assertEquals(1000, data.getMileage(context));

        // From 7C down to 04 each row clears the top set bit of the row before, so each shows the
        // next fault in priority order.
        String[][] cases = {
                {"7C", "30", context.getString(R.string.huoerguzhang)},
                {"3C", "30", context.getString(R.string.zhangbaguzhang)},
                {"1C", "30", context.getString(R.string.kongzhiqiguzhang)},
                {"0C", "30", context.getString(R.string.qianyabaohu)},
                {"04", "30", context.getString(R.string.zhegnzaixunhang)},
                {"83", "30", context.getString(R.string.duandianshabaqidong)},
                {"00", "10", context.getString(R.string.tongxunguzhang)},
        };
        // The same object is reused; both status fields are overwritten on every pass.
        for (String[] c : cases) {
            data.statusOne = c[0];
            data.statusTow = c[1];
            // Each fault text ends in a newline.
            assertEquals(c[2] + "\n", data.getGuzhang(context));
        }
        data.statusOne = "83";
        data.statusTow = "CF";
        // With no fault the result is empty, not a lone newline.
        assertEquals("", data.getGuzhang(context));
    }
}
