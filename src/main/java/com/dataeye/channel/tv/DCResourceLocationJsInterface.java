/*
 * JavaScript bridge for resource-location reporting: ids from a WebView are wrapped into
 * DCResourcePair objects through the builder and handed to DCResourceLocation. When the builder
 * rejects an empty rlId it returns null, which onShow and onClick then log as a null pair.
 */
package com.dataeye.channel.tv;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dataeye.cache.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCResourceLocationJsInterface {
	@SuppressWarnings("unused")
	private Context context;

	public DCResourceLocationJsInterface(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void onShow(String rlId, String resId) {
		Logger.logSelf("invoke DCResourceLocation.onShow from js");
		DCResourceLocation.onShow(DCResourcePair.newBuilder().setResourceLocationId(rlId).setResourceId(resId).build());

	}

	/**
	 * @param resPairs JSON object mapping rlId to resId
	 */
	@JavascriptInterface
	public void onBatchShow(String resPairs) {
		Logger.logSelf("invoke DCResourceLocation.onBatchShow from js");
		try {
			// Invalid JSON is only logged; an object like {"rl1":"r9"} becomes one pair with rlId
			// rl1 and resId r9.
			DCResourceLocation.onBatchShow(parseResourcePairs(resPairs));
		} catch (JSONException e) {
			Logger.logDefaultTrace("invoke DCResourceLocation.onBatchShow from js");
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void onClick(String rlId, String resId) {
		Logger.logSelf("invoke DCResourceLocation.onClick from js");
		DCResourceLocation.onClick(DCResourcePair.newBuilder().setResourceLocationId(rlId).setResourceId(resId).build());
	}

	/**
	 * An empty object yields an empty list, which onBatchShow logs and drops.
	 */
	private ArrayList<DCResourcePair> parseResourcePairs(String resPairs) throws JSONException {
		ArrayList<DCResourcePair>pairs=new ArrayList<DCResourcePair>();
		JSONObject jsonObject=new JSONObject(resPairs);
		JSONArray names = jsonObject.names();
		 for (int i = 0; names != null && i < names.length(); i++) {
	            String key = names.getString(i);
	            String value = jsonObject.getString(key);
	            DCResourcePair pair = DCResourcePair.newBuilder().setResourceLocationId(key).setResourceId(value).build();
	            // A key "" makes build return null; skipping it keeps nulls out of the list, which
	            // onBatchShow would fail on.
	            if (pair != null) {
	                pairs.add(pair);
	            }
	     }
		return pairs;
	}
}
