/*
 * Builds a config-update request from the device and account state plus the stored etag, posts it,
 * and on an HTTP 200 reply decodes the body into a ConfigPayload. DCConfigParams.saveConfig then
 * persists and reloads that payload, and the two registered listeners are notified in turn.
 * DCConfigParams.update posts this task onto the worker thread. Any other status, or any failure,
 * leaves the cached parameters as they were.
 */
package com.dataeye;

import com.dataeye.model.ConfigPayload;
import com.dataeye.model.ConfigRequest;
import com.dataeye.serial.ByteReader;
import com.dataeye.cache.AccountManager;
import com.dataeye.cache.Logger;
import com.dataeye.cache.DeviceInfo;
import com.dataeye.core.Util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

class ConfigUpdateTask implements Runnable {

	@Override
	public void run() {
		try {
			ConfigRequest request = new ConfigRequest();
			request.appId = DeviceInfo.appId;
			request.channelId = DeviceInfo.channelId;
			request.accountId = AccountManager.getAccountId();
			request.currentAccountId = AccountManager.getCurrentAccountId();
			request.appVersion = DeviceInfo.appVersion;
			request.requestType = 2;
			// The etag comes from the last payload saved by saveConfig, and is the empty string
			// until one has been saved.
			request.etag = DCConfigParams.getEtag();
			Logger.logDefault("DCconfigParams attrs: etag = " + request.etag);

			HttpResponse response = Util
					.postRequest(Util.serverUrl("https://cf.analytics.example:8001/config/update"), request);

			// Any other status code is dropped without a log entry.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				byte[] data = Util.decodeBytes(EntityUtils
						.toByteArray(response.getEntity()));
				ConfigPayload payload = new ConfigPayload();
				payload.readFrom(new ByteReader(data));
				// The payload is saved before the listeners run, so getParameterXxx calls made
				// from a callback already see the new values.
				DCConfigParams.saveConfig(payload);
				if (DCConfigParams.updateListener != null) {
					DCConfigParams.updateListener.callback();
				}
				if (DCConfigParams.dcUpdateListener != null) {
					DCConfigParams.dcUpdateListener.onUpdate();
				}
			}
		} catch (Throwable t) {
			// Catching Throwable keeps a network or decoding failure from propagating out of run
			// on the worker thread.
			t.printStackTrace();
		}
	}
}
