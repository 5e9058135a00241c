package com.dataeye.channel.tv;

import android.text.TextUtils;

import com.dataeye.cache.Logger;

/**
 * Both ids default to "", so an unset resId is sent as empty, not null.
 */
public class DCResourcePair$DCResourcePairBuilder {
	public String rlId = "";
	public String resId = "";

	public DCResourcePair$DCResourcePairBuilder setResourceLocationId(String rlId) {
		this.rlId = rlId;
		return this;
	}

	public DCResourcePair$DCResourcePairBuilder setResourceId(String resId) {
		this.resId = resId;
		return this;
	}

	public DCResourcePair build() {
		// An empty or null rlId returns null instead of a pair.
		if (TextUtils.isEmpty(rlId)) {
			Logger.logDefaultTrace("Invoke DCResourcePairBuilder.build fail,return null  , reason : rlId is null ");
			return null;
		}
		return new DCResourcePair(rlId, resId);
	}
}
