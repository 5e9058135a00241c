/*
 * Writes an online-time record as three ints under tags 0 to 2. An absent tag keeps the field's
 * current value, so a fresh instance reads it as 0.
 */
package com.dataeye.model;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

/**
 * Online time of one session: its login time, length in seconds and level. Null fields are left out on write.
 */
public final class OnlineRecord extends ByteStruct implements Cloneable {

	public int loginTime = 0;
	public int onlineSeconds = 0;
	public int level = 0;

	@Override
	public void writeTo(ByteWriter _os)
	{
		// The tag order must match readFrom, which reads 0, 1 and 2 in turn.
		_os.write(loginTime, 0);
		_os.write(onlineSeconds, 1);
		_os.write(level, 2);
	}

	@Override
	public void readFrom(ByteReader _is)
	{
		loginTime = _is.readInt(loginTime, 0, false);
		onlineSeconds = _is.readInt(onlineSeconds, 1, false);
		level = _is.readInt(level, 2, false);
	}
}
