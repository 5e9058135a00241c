/*
 * Writes the config request as six strings and requestType under tags 0 to 6 in field order.
 * readFrom asks for the same tags in ascending order and keeps a field's current value when its
 * tag is absent.
 */
package com.dataeye.model;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

/**
 * Request for the online config. Null fields are left out on write.
 */
public final class ConfigRequest extends ByteStruct implements Cloneable {

	public String appId = "";
	public String channelId = "";
	public String accountId = "";
	public String currentAccountId = "";
	public String appVersion = "";
	public int requestType = 0;
	public String etag = "";

	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeObject(appId, 0);
		_os.writeObject(channelId, 1);
		_os.writeObject(accountId, 2);
		_os.writeObject(currentAccountId, 3);
		_os.writeObject(appVersion, 4);
		// requestType is the only number here; readFrom reads tag 5 back as an int.
		_os.write(requestType, 5);
		_os.writeObject(etag, 6);
	}

	@Override
	public void readFrom(ByteReader _is)
	{
		appId = _is.readString(appId, 0, false);
		channelId = _is.readString(channelId, 1, false);
		accountId = _is.readString(accountId, 2, false);
		currentAccountId = _is.readString(currentAccountId, 3, false);
		appVersion = _is.readString(appVersion, 4, false);
		requestType = _is.readInt(requestType, 5, false);
		etag = _is.readString(etag, 6, false);
	}
}
