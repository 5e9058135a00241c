/*
 * Exposes resource events to page script: each annotated method logs the call, then forwards its
 * arguments unchanged to the matching DCResource method.
 */
package com.dataeye.channel.tv;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dataeye.cache.Logger;

public class DCResourceJsInterface {
	/**
	 * The context is stored but never read, which this suppression silences.
	 */
	@SuppressWarnings("unused")
	private Context context;

	public DCResourceJsInterface(Context context) {
		this.context = context;
	}

	/**
	 * Only methods with this annotation can be called from script on Android 4.2 and later.
	 */
	@JavascriptInterface
	public void onSearch(String keyword) {
		Logger.logSelf("invoke DCResource.onSearch from js");
		DCResource.onSearch(keyword);
	}

	@JavascriptInterface
	public void onDownloadFromResourceLocation(String resId, String rlId) {
		Logger.logSelf("invoke DCResource.onDownloadFromResourceLocation from js");
		DCResource.onDownloadFromResourceLocation(resId, rlId);
	}

	@JavascriptInterface
	public void onDownloadFromSearch(String resId, String keyword) {
		Logger.logSelf("invoke DCResource.onDownloadFromSearch from js");
		DCResource.onDownloadFromSearch(resId, keyword);
	}

	@JavascriptInterface
	public void onDownloadSuccess(String resId) {
		Logger.logSelf("invoke DCResource.onDownloadSuccess from js");
		DCResource.onDownloadSuccess(resId);
	}

}
