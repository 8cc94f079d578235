/*
 * Builds the hex string of one settings frame for the controller. The constructor fills each field
 * with a default hex value. objectToBytes then overwrites testSpeedCount, lunjing and driveModel
 * from SharedPreferencesHelper and joins address, length, command and the fields in a fixed order.
 * It appends an XOR checksum as the final hex byte. That append order is the frame layout, so
 * adding or moving a field shifts every later byte.
 */
package com.vellenia.imcvt.bean;

import android.content.Context;

import com.vellenia.imcvt.utils.LogUtils;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;
import com.vellenia.imcvt.utils.StringHexUtils;

public class SendData {
    private static final String TAG = "SendData";
    public String address;
    public String length;
    public String command;
    public String driveModel;//--驱动模式，1byte
    public String powerSet;//--功率设定1byte
    public String controllerSet;//--控制器设置1byte
    public String testSpeedCount;//--测速圈数1byte
    public String lunjing;//--轮径*10   2byte
    public String zuliLinMinDu;//--阻力线灵敏度1byte
    public String zuliQidongQiangDu;//--阻力启动强度1byte
    public String xianSuZhi;//--xiansuzhi   2byte
    public String customeSpeed;//--自定义速度   1byte
    public String customePodu;//--自定义坡度   1byte
    public String customeGonglv;//--自定义功率   1byte
    public String tiaosu;//--跳速   2byte
    public String zuliLeixin;//--阻力类型   1byte

    /**
     * Each default is hex text at two characters per byte; testSpeedCount, lunjing and driveModel
     * are replaced in objectToBytes before any frame is built.
     */
    public SendData(String address, String length, String command) {
        this.address = address;
        this.length = length;
        this.command = command;
        powerSet = "05";
        testSpeedCount = "05";
        lunjing = "00";
        zuliLinMinDu = "03";
        zuliQidongQiangDu = "05";
        controllerSet = "00";
        driveModel = "00";
        xianSuZhi = "0000";
        tiaosu = "0001";
        customeSpeed = "00";
        customePodu = "00";
        customeGonglv = "00";
        zuliLeixin = "00";

    }

    public interface DriveModel {
        public static int DriveModelHelp = 0;//助力模式
        public static int DriveModelPower = 1;//动力模式
        public static int DriveModelHelpPower = 2;//助力加动力模式
        public static int DriveModelLock = 3;//锁定模式
    }

    /**
     * PowerSet values are indexes 0 to 2, not the hex strings stored in powerSet.
     */
    public interface PowerSet {
        public static int PowerSetThree = 0;
        public static int PowerSetFive = 1;
        public static int PowerSetNine = 2;
    }

    /**
     * Each ControllerSet constant is one bit of the controllerSet byte, so options combine with
     * bitwise OR, e.g. 0x1 | 0x4 = 0x5.
     */
    public interface ControllerSet {

        public static int ControllerSetNeedSwitchCruise = 0x1;//  --是否需要巡航开关
        public static int ControllerSetNeedCruise = 0x2;//--是否需要巡航功能
        public static int ControllerSetSpeedLimit = 0x4;// --是否需要限速功能
        public static int ControllerSetSwitchCruiseFunnction = 0x8;//--巡航开关功能
        public static int ControllerSetTongxinGuZhang = 0x10;//--通信故障保护
        public static int ControllerSetLightingControl = 0x20;//--灯光控制
        public static int ControllerSetZenoQidong = 0x40;//--再零启动
        public static int ControllerSetSwitchStatus = 0x80;//--开关状态
    }


    // XOR checksum over every byte of the frame
    private byte check(byte[] data) {
        byte b = data[0];
        for (int i = 1; i < data.length; i++) {
            b ^= data[i];
        }
        LogUtils.debug(TAG, "b====" + StringHexUtils.byte2HexString(b));
        return b;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the stored count is not a decimal
     * integer, and Double.valueOf throws likewise for the stored wheel value. The wheel value is
     * scaled by ten and truncated by the int cast, e.g. "26.5" gives 265 before hex conversion.
     * The checksum is appended after all the bytes it covers.
     */
    public String objectToBytes(Context context) {

        int vTemp = Integer.parseInt(SharedPreferencesHelper.getInstance(context).getCjishu());
        testSpeedCount = StringHexUtils.ten2Sixteen(vTemp);
        // Pads a one-character hex result such as "5" to "05" so the field stays one byte; longer
        // results pass unchanged.
        if (testSpeedCount.length() == 1)
            testSpeedCount = "0" + testSpeedCount;

        vTemp = (int) (Double.valueOf(SharedPreferencesHelper.getInstance(context).getLunjin()) * 10);
        lunjing = StringHexUtils.ten2SixteenOfTwoByte(vTemp);
        // Lock assist on (stored "03") goes out as 03; otherwise the stored driving mode, assumed
        // single-digit, e.g. 2 gives "02"; a two-digit value would add a third character.
        String lock = SharedPreferencesHelper.getInstance(context).getDriveModel();
        driveModel = lock.equals("03") ? lock : "0" + SharedPreferencesHelper.getInstance(context).getDrivingMode();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(address)
                .append(length)
                .append(command)
                .append(driveModel)
                .append(powerSet)
                .append(controllerSet)
                .append(testSpeedCount)
                .append(lunjing)
                .append(zuliLinMinDu)
                .append(zuliQidongQiangDu)
                .append(xianSuZhi)
                .append(customeSpeed)
                .append(customePodu)
                .append(customeGonglv)
                .append(tiaosu)
                .append(zuliLeixin);
        // The array holds the fields only, so check() takes the final field into the XOR too.
        byte[] bytes = StringHexUtils.hexStr2Bytes(stringBuilder.toString());
        byte checkByte = check(bytes);
        stringBuilder.append(StringHexUtils.ten2SixteenOfOneByte(checkByte));
        return stringBuilder.toString();
    }

}
