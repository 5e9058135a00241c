/*
 * Holds one event as seven tagged fields and moves it to and from the ByteWriter/ByteReader
 * stream, writing and reading tags 0 to 6 in ascending order; only eventId is required on read.
 */
package com.dataeye.message;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

public final class EventInfo extends ByteStruct implements Cloneable {
	
	public EventInfo()
	{
	}
	
	public String eventId = "";
	
	public String eventName = "";
	
	public String eventLabel = "";
	
	public byte eventLevel = 0;
	
	public String eventParam1 = "";
	
	public String eventParam2 = "";
	
	public String eventParam3 = "";


	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeString(eventId,0);
		// Null strings from tag 1 on are skipped rather than written, matching the optional reads
		// below; eventId at tag 0 has no such check.
		if(eventName != null)
			_os.writeString(eventName,1);
		if(eventLabel != null)
			_os.writeString(eventLabel,2);
		_os.writeByte(eventLevel,3);
		if(eventParam1 != null)
			_os.writeString(eventParam1,4);
		if(eventParam2 != null)
			_os.writeString(eventParam2,5);
		if(eventParam3 != null)
			_os.writeString(eventParam3,6);

	}
	
	@Override
	public void readFrom(ByteReader _is)
	{
		eventId = _is.readString(0,true);
		eventName = _is.readString(1,false);
		eventLabel = _is.readString(2,false);
		eventLevel = _is.readByte(eventLevel,3,false);
		eventParam1 = _is.readString(4,false);
		eventParam2 = _is.readString(5,false);
		eventParam3 = _is.readString(6,false);

	}
}
