/*
 * Holds one process-wide instance over the private preferences file "spfname" and exposes a typed
 * get/set pair for each stored setting. Each setter writes through its own editor and commits
 * synchronously. Each getter returns a fixed default when its key was never written. Some keys
 * differ from their method names (drive model uses "Lock", the immediate-cruise flag uses
 * "setControllerXunHang"), so a setter and its getter must keep the exact same key string.
 */
package com.vellenia.imcvt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文件操作类
 *
 */
public class SharedPreferencesHelper {
	private final static String TAG = "SharedPreferencesHelper";
	/**
	 * Created on the first getInstance call and reused afterwards; contexts passed to later calls
	 * are ignored.
	 */
	private static SharedPreferencesHelper spm = null;
	private Context mContext;
	private SharedPreferences sp;

	private static final String SPFNAME = "spfname";

	private static final String BRIDGECONFIG = "bridgeConfig";

	/**
	 * 获取实例
	 */
	public static SharedPreferencesHelper getInstance(Context context) {
		if (spm == null) {
			// The application context lives as long as the process, so the static instance keeps
			// no Activity or other short-lived component reachable.
			context = context.getApplicationContext();
			spm = new SharedPreferencesHelper(context);

		}
		return spm;
	}

	private SharedPreferencesHelper(Context context) {
		mContext = context;
		// Every getter and setter below reads or writes this one file through sp.
		sp = context.getSharedPreferences(SPFNAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存userId
	 */
	public void setUserId(int UserId) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("userId", UserId);
		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded; that result is dropped here and in every other setter.
		edit.commit();
	}

	/**
	 * 取出userId
	 */
	public int getUserId() {
		// Returns 0 until setUserId has stored a value.
		return sp.getInt("userId", 0);
	}

	/**
	 * 保存轮径
	 */
	public void setLunjin(String Lunjin) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("Lunjin", Lunjin);
		edit.commit();

	}

	/**
	 * 取出轮径 默认是26寸轴承
	 */
	public String getLunjin() {
		// The wheel size is stored and returned as text, so "26.0" is a string default, not a
		// number.
		return sp.getString("Lunjin", "26.0");
	}

	/**
	 * 保存Cjishu
	 */
	public void setCjishu(String cjishu) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("Cjishu", cjishu);
		edit.commit();

	}

	/**
	 * 取出Cjishu，默认是60
	 */
	public String getCjishu() {
		return sp.getString("Cjishu", "60");
	}

	/**
	 * 保存限速值
	 */
	public void setXiansu(String xiansu) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("Xiansu", xiansu);
		edit.commit();

	}

	/**
	 * 取出限速值，默认是100
	 */
	public String getXiansu() {
		// Stored under "Xiansu"; this is a different key from "limtSpeed" below, and the two
		// defaults differ ("100" against "00").
		return sp.getString("Xiansu", "100");
	}

	/**
	 * 保存计量
	 */
	public void setUnit(String Unit) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("unit", Unit);
		edit.commit();

	}

	/**
	 * 取出计量。默认是公里 : 00 公里 : 01 英里
	 */
	public String getUnit() {
		return sp.getString("unit", "00");
	}

	/**
	 * 保存限速
	 */
	public void setLimtSpeed(String LimtSpeed) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("limtSpeed", LimtSpeed);
		edit.commit();

	}

	/**
	 * 取出限速
	 */
	public String getLimtSpeed() {
		return sp.getString("limtSpeed", "00");
	}

	/**
	 * 保存巡航模式/助力
	 */
	public void setXunhang(String xunhang) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("Xunhang", xunhang);
		edit.commit();

	}

	/**
	 * 取出巡航模式/助力 模式...默认0 巡航模式1
	 */
	public String getXunhang() {
		return sp.getString("Xunhang", "00");
	}

	/**
	 * 保存小助力/中助力/大助力
	 */
	public void setDriveModel(String modelType) {
		SharedPreferences.Editor edit = sp.edit();
		// Saved under the key "Lock"; getDriveModel reads the same key, and renaming either one
		// would hide values already saved.
		edit.putString("Lock", modelType);
		edit.commit();

	}

	/**
	 * 取出驱动力模块/
	 */
	public String getDriveModel() {
		return sp.getString("Lock", "00");
	}

	/**
	 * 保存档位模式 10 普通模式 20 电动模式
	 */
	public void setStall(String stall) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("stall", stall);
		edit.commit();

	}

	/**
	 * 取出档位模式。 10 普通模式 20 电动模式
	 */
	public String getStatll() {
		// Returns "00" until setStall has been called.
		return sp.getString("stall", "00");
	}

	public void setControllerSwitch(boolean controllerSwitch) {
		SharedPreferences.Editor edit = sp.edit();
		// Each boolean key is named after its setter, and the getter below gives true when the key
		// is absent.
		edit.putBoolean("setControllerSwitch", controllerSwitch);
		edit.commit();

	}

	/**
	 * 得到控制开关的状态。闭锁控制开关 true 松开。 false 锁主
	 */
	public boolean getControllerSwitch() {
		return sp.getBoolean("setControllerSwitch", true);

	}

	/**
	 * 设置控制位零
	 */
	public void setControllerZero(boolean controllerZero) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("setControllerZero", controllerZero);
		edit.commit();

	}

	/**
	 * 得到控制位零的状态。闭锁控制位零 true 闭锁位零 false 关闭闭锁位零
	 */
	public boolean getControllerZero() {
		return sp.getBoolean("setControllerZero", true);

	}

	/**
	 * 设置控制灯光 boolean ligth
	 */
	public void setControllerLigth(boolean ligth) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("setControllerLigth", ligth);
		edit.commit();

	}

	/**
	 * 得到灯光的状态。灯光控制 true 打开灯光 false 关闭灯光
	 */
	public boolean getControllerLigth() {
		return sp.getBoolean("setControllerLigth", false);

	}

	/**
	 * 设置是否定位 boolean error
	 */
	public void setControllerError(boolean error) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("setControllerError", error);
		edit.commit();

	}

	/**
	 * 得到是否需要显示定位的状态。定位 true 关闭 false 打开
	 */
	public boolean getControllerError() {
		return sp.getBoolean("setControllerError", false);

	}

	/**
	 * 设置控制 是否立即开启巡航模式 boolean xunhang
	 */
	public void setControllerQieHuanXunHang(boolean xunhang) {
		SharedPreferences.Editor edit = sp.edit();
		// The key "setControllerXunHang" does not follow the method name;
		// getControllerQieHuanXunHang reads the same string.
		edit.putBoolean("setControllerXunHang", xunhang);
		edit.commit();

	}

	/**
	 * 得到是否立即开启巡航模式的状态。true 打开 false 关闭
	 */
	public boolean getControllerQieHuanXunHang() {
		return sp.getBoolean("setControllerXunHang", false);

	}

	/**
	 * 设置控制 是否立即开启限速 boolean xiansu
	 */
	public void setControllerXiansu(boolean xiansu) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("setControllerXiansu", xiansu);
		edit.commit();

	}

	/**
	 * 得到是否立即开启限速的状态。true 打开 false 关闭
	 */
	public boolean getControllerXiansu() {
		return sp.getBoolean("setControllerXiansu", false);

	}

	/**
	 * 设置控制 是否允许切换巡航模式 boolean xunHang
	 */
	public void setControllerQieHuanXunHangZhuangtai(boolean xunHang) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("setControllerQieHuanXunHangZhuangtai", xunHang);
		edit.commit();

	}

	/**
	 * 得到是否允许切换巡航模式状态的状态。
	 */
	public boolean getControllerQieHuanXunHangZhuangtai() {
		// Defaults to true, while the separate "…Zhuangtai2" key below defaults to false; the two
		// flags are stored independently.
		return sp.getBoolean("setControllerQieHuanXunHangZhuangtai", true);

	}

	/**
	 * 设置控制 是否允许切换巡航模式 boolean xunHang
	 */
	public void setControllerQieHuanXunHangZhuangtai2(boolean xunHang) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("setControllerQieHuanXunHangZhuangtai2", xunHang);
		edit.commit();

	}

	/**
	 * 得到是否允许切换巡航模式状态的状态。
	 */
	public boolean getControllerQieHuanXunHangZhuangtai2() {
		return sp.getBoolean("setControllerQieHuanXunHangZhuangtai2", false);

	}

	/**
	 * 保存密码
	 */
	public void setPassword(String password) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("Password", password);
		edit.commit();

	}

	/**
	 * 得到密码字符串
	 */
	public String getPassword() {
		return sp.getString("Password", "");
	}

	/**
	 * 保存驾驶模式
	 */
	public void setDrivingMode(int mode) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("drivingMode", mode);
		edit.commit();

	}

	/**
	 * 得到驾驶模式
	 */
	public int getDrivingMode() {
		// Returns 2 when no driving mode was saved.
		return sp.getInt("drivingMode", 2);
	}

	/**
	 * 保存屏幕亮度
	 */
	public void setScreenOn(int mode) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("ScreenOn", mode);
		edit.commit();

	}

	/**
	 * 得到屏幕亮度
	 */
	public int getScreenOn() {
		return sp.getInt("ScreenOn", 0);
	}

	/**
	 * 保存档位
	 */
	public void setCurrLevel(int currLevel) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("CurrLevel", currLevel);
		edit.commit();

	}

	/**
	 * 得到档位
	 */
	public int getCurrLevel() {
		// Returns level 1 when nothing was saved.
		return sp.getInt("CurrLevel", 1);
	}

	/**
	 * 保存mac地址
	 */
	public void setMac(String mac) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("mac", mac);
		edit.commit();

	}

	/**
	 * 得到 mac地址
	 */
	public String getMac() {
		// Returns an empty string until setMac has stored an address.
		return sp.getString("mac", "");
	}

	public void setLanguageIndex(int index) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("LanguageIndex", index);
		edit.commit();

	}

	/**
	 * 得到语言
	 */
	public int getLanguageIndex() {
		// Returns index 0 when no language index was saved; this value is kept apart from the
		// locale files used by LanguageUtil and LocaleUtils.
		return sp.getInt("LanguageIndex", 0);
	}

	/*
	 * 得到用户协议状态
	 */
	public int getUserAgarmentStatus(Context mContext) {
		// The value always comes from the singleton's file; the Context parameter shadows the
		// field and takes no part in the lookup. Returns 0 when never saved.
		return sp.getInt("UserAgarmentStatus", 0);
	}

	/*
	 * 保存用户协议状态
	 */
	public void saveUserAgarmentStatus(Context mContext, int status) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("UserAgarmentStatus", status);
		edit.commit();

	}

}
