/*
 * Writes the account times as ints at tags 0, 1 and 3, with registerSource as a string at tag 2.
 * readFrom walks the same tags in ascending order and keeps the current value for any tag that is
 * absent.
 */
package com.dataeye.model;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

/**
 * Activation, register and login times of the account, in seconds. Null fields are left out on write.
 */
public final class TimeInfo extends ByteStruct implements Cloneable {

	public int activateTime = 0;
	public int registerTime = 0;
	public String registerSource = "";
	public int loginTime = 0;

	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.write(activateTime, 0);
		_os.write(registerTime, 1);
		_os.writeObject(registerSource, 2);
		_os.write(loginTime, 3);
	}

	@Override
	public void readFrom(ByteReader _is)
	{
		activateTime = _is.readInt(activateTime, 0, false);
		registerTime = _is.readInt(registerTime, 1, false);
		registerSource = _is.readString(registerSource, 2, false);
		loginTime = _is.readInt(loginTime, 3, false);
	}
}
