package com.fendafen.adsdk.inter;

import android.webkit.WebView;

/**
 * 	接收广告事件监听,<br>
 * 	即广告加载成功以及加载不成功事件监听。 <br>
 */
public interface AdListener {

	/**
	 * 	接收广告失败（广告页面加载出错）。<br>
	 * 
	 */
	public void onFailToReceiveAds();
	
	
	/**
	 * 	广告加载成功，该事件应该发生在AdView展现或更新广告消息之后。<br>
	 * 
	 * @param webView	广告内容实现体
	 */
	public void onSuccessToReceiveAds(WebView webView);
	
}
