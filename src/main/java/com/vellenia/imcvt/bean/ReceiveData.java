/*
 * Holds fields of a controller reply as hex strings and turns them into numbers or a fault
 * message. Each numeric getter treats null, empty and the literal text "null" as missing and
 * returns 0; otherwise it converts the string with StringHexUtils.sixteenStr2Ten. getGuzhang joins
 * statusOne and statusTow, turns the result into a bit string and reports the first set flag it
 * checks.
 */
package com.vellenia.imcvt.bean;

import android.content.Context;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.utils.LogUtils;
import com.vellenia.imcvt.utils.StringHexUtils;

public class ReceiveData {
    public String dianliubizhi;//电流比值
    public String shengyuLicheng;//剩余里程
    public String suduFankui;//速度反馈
    public String dianciRongLiang;//电池容量
    public String yunxinDianliu;//运行电流
    public String statusOne;//控制器状态1
    public String statusTow;//控制器状态2

    public int getBattery() {
        if (dianciRongLiang == null || dianciRongLiang.equals("") || dianciRongLiang.equals("null")) {
            return 0;
        } else {
            return StringHexUtils.sixteenStr2Ten(dianciRongLiang);
        }
    }

    public int getSpeed() {
        if (suduFankui == null || suduFankui.equals("") || suduFankui.equals("null")) {
            return 0;
        } else {
            return StringHexUtils.sixteenStr2Ten(suduFankui);
        }
    }

    /**
     * The context argument is not read; the result depends only on shengyuLicheng.
     */
    public int getMileage(Context context) {
        if (shengyuLicheng == null || shengyuLicheng.equals("") || shengyuLicheng.equals("null")) {
            return 0;
        } else {
            return StringHexUtils.sixteenStr2Ten(shengyuLicheng);
        }
    }

    /**
     * Returns "" when either status string is null or both are empty. Otherwise statusOne comes
     * first in the joined hex. The bit string is checked at indexes 1 to 5, then 10 and 11, in
     * that order, and only the first '1' found gives a message (the string resource plus a
     * newline). So at most one fault is reported even when several bits are set. If the earlier
     * checks find no '1', the string must reach index 11, or charAt throws.
     */
    public String getGuzhang(Context context) {
        if (statusOne == null || statusTow == null || (statusTow + statusOne).equalsIgnoreCase("")) {
            return "";
        } else {
            String binValue = StringHexUtils.hexStr2BinStr(statusOne + statusTow);
            LogUtils.debug("", "guzhang----" + binValue);
            if (binValue.charAt(1) == '1') {
                return context.getString(R.string.huoerguzhang) + "\n";
            } else if (binValue.charAt(2) == '1') {
                return context.getString(R.string.zhangbaguzhang) + "\n";
            } else if (binValue.charAt(3) == '1') {
                return context.getString(R.string.kongzhiqiguzhang) + "\n";
            } else if (binValue.charAt(4) == '1') {
                return context.getString(R.string.qianyabaohu) + "\n";
            } else if (binValue.charAt(5) == '1') {
                return context.getString(R.string.zhegnzaixunhang) + "\n";
            } else if (binValue.charAt(10) == '1') {
                return context.getString(R.string.duandianshabaqidong) + "\n";
            } else if (binValue.charAt(11) == '1') {
                return context.getString(R.string.tongxunguzhang) + "\n";

            } else {
                return "";
            }
        }
    }

    /**
     * Single-bit masks for the first status byte, from 0x01 up to 0x80.
     */
    public interface ControllerStatusOne {

        int ControllerStatusOneDefect = 0x01;
        int ControllerStatusOneReserve = 0x02;
        int ControllerStatusOneCruiseStatus = 0x04;

        int ControllerStatusOneQianYaBaoHu = 0x08;
        int ControllerStatusOneKongzhiqiGuZhang = 0x10;

        int ControllerStatusOneZhuanBaGuzhang = 0x020;

        int ControllerStatusOneHuoerGuzhang = 0x40;
        int ControllerStatusOneXunHangStatus = 0x80;
    }

    /**
     * Masks for the second status byte; ControllerStatusTowReserve is 0 and so matches no bit.
     */
    public interface ControllerStatusTow {
        int ControllerStatusTowReserve = 0x0;
        int ControllerStatusTowLikeHuifu = 0x2;
        int ControllerStatusTowLanYaLikeHuifu = 0x4;
        int ControllerStatusTowNoUser = 0x8;
        int ControllerStatusTowTongXinGuzhang = 0x10;
        int ControllerStatusTowDuanDianShaBa = 0x20;
        int ControllerStatusTowQuanGanqi = 0x40;
        int ControllerStatusTowShuiPinStatus = 0x80;


    }


}
