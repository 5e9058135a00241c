/*
 * Pairs two ints at tags 0 and 1; both are always written and both are required on read, with each
 * field's current value passed to the reader alongside its tag.
 */
package com.dataeye.message;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

public final class IntPair extends ByteStruct implements Cloneable {
	
	public IntPair()
	{
		this.first = 0;
		this.second = 0;
	}
	
	public IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}
	
	public int first;
	
	public int second;



	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeInt(first,0);
		_os.writeInt(second,1);

	}
	
	@Override
	public void readFrom(ByteReader _is)
	{
		first = _is.readInt(first,0,true);
		second = _is.readInt(second,1,true);

	}

}
