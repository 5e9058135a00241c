/*
 * Serializes two strings: value1 at tag 0 is always written and required on read, while value2 at
 * tag 1 is skipped when null and optional on read.
 */
package com.dataeye.message;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

public class KeyValuePair extends ByteStruct implements Cloneable {
	
	public KeyValuePair()
	{
	}
	
	public String value1 = "";
	public String value2 = "";

	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeString(value1,0);
		if(value2 != null)
			_os.writeString(value2,1);

	}
	
	@Override
	public void readFrom(ByteReader _is)
	{
		value1 = _is.readString(0,true);
		value2 = _is.readString(1,false);

	}
	
}
