/*
 * Wraps a single int code at tag 0; the constructor sets it to 0, writeTo always writes it, and
 * readFrom treats it as optional.
 */
package com.dataeye.message;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

public final class StatusCode extends ByteStruct implements Cloneable {
	
	public StatusCode()
	{
		code = 0;
	}
	
	public int code;



	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeInt(code,0);

	}
	
	@Override
	public void readFrom(ByteReader _is)
	{
		code = _is.readInt(code,0,false);

	}

}
