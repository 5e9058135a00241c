/*
 * Describes one session as seven tagged values: an id, start and end times as longs, an optional
 * String-to-String map, and three int counters. Only sessionId is required on read; the map at tag
 * 2 sits between the two times and is the only field writeTo can omit, when it is null.
 */
package com.dataeye.message;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;
import java.util.HashMap;
import java.util.Map;

public final class SessionInfo extends ByteStruct implements Cloneable {
	
	public SessionInfo()
	{
	}
	
	public String sessionId = "";
	
	public long startTime = 0L;
	
	public Map sessionExtras = null;
	
	public long endTime = 0L;
	
	public int pageCount = 0;
	
	public int eventCount = 0;
	
	public int errorCount = 0;


	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeString(sessionId,0);
		_os.writeLong(startTime,1);
		if(sessionExtras != null)
			_os.writeMap(sessionExtras,2);
		_os.writeLong(endTime,3);
		_os.writeInt(pageCount,4);
		_os.writeInt(eventCount,5);
		_os.writeInt(errorCount,6);

	}
	
	@Override
	public void readFrom(ByteReader _is)
	{
		sessionId = _is.readString(0,true);
		startTime = _is.readLong(startTime,1,false);
		// A one-entry String template, created once and shared across instances, gives the reader
		// the map's key and value types.
		if(defaultSessionExtras == null)
		{
			defaultSessionExtras = new HashMap();
			defaultSessionExtras.put("","");
		}
		sessionExtras = (Map) _is.readObject(defaultSessionExtras,2,false);
		endTime = _is.readLong(endTime,3,false);
		pageCount = _is.readInt(pageCount,4,false);
		eventCount = _is.readInt(eventCount,5,false);
		errorCount = _is.readInt(errorCount,6,false);

	}
	
	static Map defaultSessionExtras = null;

}
