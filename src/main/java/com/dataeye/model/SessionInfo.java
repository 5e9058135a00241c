package com.dataeye.model;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

/**
 * A session: its start, its length in seconds, the level and whether the account is new. Null fields are left out on write.
 */
public final class SessionInfo extends ByteStruct implements Cloneable {

	public int startTime = 0;
	public int length = 0;
	public int level = 0;
	public boolean newUser = false;

	public SessionInfo() {
	}

	public SessionInfo(int startTime, int length, int level, boolean newUser) {
		this.startTime = startTime;
		this.length = length;
		this.level = level;
		this.newUser = newUser;
	}

	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.write(startTime, 0);
		_os.write(length, 1);
		_os.write(level, 2);
		_os.write(newUser, 3);
	}

	@Override
	public void readFrom(ByteReader _is)
	{
		startTime = _is.readInt(startTime, 0, false);
		length = _is.readInt(length, 1, false);
		level = _is.readInt(level, 2, false);
		newUser = _is.read(newUser, 3, false);
	}
}
