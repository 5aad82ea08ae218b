/*
 * Exposes dialog operations to the brand page's scripts, registered by AdDialog as "demo". Phone
 * calls are posted to the dialog's handler, and the size getters report the fields that AdDialog
 * fixed at construction.
 */
package com.fendafen.adsdk.view;

import android.app.AlertDialog;

import com.fendafen.adsdk.bridge.HostBridge;

final class AdDialogBridge extends HostBridge {
	
	private AdDialog adDialog;
	
	AdDialogBridge(AdDialog dialog) {
		this.adDialog = dialog;
	}
	
	@Override
	public void callphone(String phoneNum) {
		String uriString = "tel:" + phoneNum;
		// Dialing goes through DialogCallPhoneRunnable on the dialog's handler instead of running
		// on the script's calling thread.
		adDialog.handler.post(new DialogCallPhoneRunnable(adDialog, uriString));
	}

	@Override
	public void openDialog(String title, String message) {
		System.out.println("openDialog");
		// The single confirm button closes only this alert; the ad dialog stays open.
		new AlertDialog.Builder(adDialog.activity).setTitle(title).setMessage(message).setPositiveButton("确定", new DismissListener(adDialog)).create().show();
	}

	@Override
	public void actByApplication(String name) {
		
	}

	@Override
	public int getPhoneScreenWidth() {
		System.out.println("getPhoneScreenWidth:"+adDialog.width);
		return adDialog.width;
	}

	@Override
	public int getPhoneScreenHeight() {
		System.out.println("getPhoneScreenHeight:"+adDialog.height);
		return adDialog.height;
	}

}
