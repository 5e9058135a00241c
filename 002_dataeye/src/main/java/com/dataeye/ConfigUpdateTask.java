package com.dataeye;

import com.dataeye.model.ConfigPayload;
import com.dataeye.model.ConfigRequest;
import com.dataeye.codec.ByteReader;
import com.dataeye.cache.AccountManager;
import com.dataeye.cache.DcLogger;
import com.dataeye.cache.AppConfig;
import com.dataeye.cache.DeviceUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

class ConfigUpdateTask implements Runnable {

	@Override
	public void run() {
		try {
			ConfigRequest request = new ConfigRequest();
			request.appId = AppConfig.appId;
			request.channelId = AppConfig.channelId;
			request.accountId = AccountManager.getAccountId();
			request.currentAccountId = AccountManager.getCurrentAccountId();
			request.appVersion = AppConfig.appVersion;
			request.requestType = 2;
			request.etag = DCConfigParams.getEtag();
			DcLogger.debug("DCconfigParams attrs: etag = " + request.etag);

			HttpResponse response = DeviceUtils
					.postRequest("http://cf.analytics.example:8001/config/update", request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				byte[] data = DeviceUtils.decodeBytes(EntityUtils
						.toByteArray(response.getEntity()));
				ConfigPayload payload = new ConfigPayload();
				payload.parse(new ByteReader(data));
				DCConfigParams.saveConfig(payload);
				if (DCConfigParams.updateListener != null) {
					DCConfigParams.updateListener.callback();
				}
				if (DCConfigParams.dcUpdateListener != null) {
					DCConfigParams.dcUpdateListener.onUpdate();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
