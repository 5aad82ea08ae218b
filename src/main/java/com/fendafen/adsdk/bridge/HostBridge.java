/*
 * Abstract contract for host operations a subclass must supply: screen width and height, a dialog,
 * dialing, and starting an activity by name. currentOrientation is shared static state that starts
 * at DEFAULT_VALUE (-1).
 */
package com.fendafen.adsdk.bridge;

public abstract class HostBridge {
	public static int DEFAULT_VALUE = -1;
	// 当前屏幕方向
	public static int currentOrientation = DEFAULT_VALUE;
	// 获取手机屏幕宽度
	public abstract int getPhoneScreenWidth();
	// 获取手机屏幕高度
	public abstract int getPhoneScreenHeight();
	// 设置弹出对话框
	public abstract void openDialog(String title,String message);
	// 电话拨号
	public abstract void callphone(String callableAdress);
	
	//通过平台启动activity
	public abstract void actByApplication(String activity);
}
