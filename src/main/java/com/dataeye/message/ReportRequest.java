/*
 * Encodes a report request as tags 0 to 6: token is always written and required on read, the three
 * other strings and the extras map are written only when non-null, and the two ints are always
 * written but optional on read.
 */
package com.dataeye.message;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;
import java.util.HashMap;
import java.util.Map;

public final class ReportRequest extends ByteStruct implements Cloneable {
	
	public ReportRequest()
	{
	}
	
	public String token = "";
	
	public String version = "";
	
	public String channel = "";
	
	public String deviceId = "";
	
	public int type = 0;
	
	public int flags = 0;
	
	public Map extras = null;



	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeString(token,0);
		if(version != null)
			_os.writeString(version,1);
		if(channel != null)
			_os.writeString(channel,2);
		if(deviceId != null)
			_os.writeString(deviceId,3);
		// type and flags are primitives with no null case, so they are written every time.
		_os.writeInt(type,4);
		_os.writeInt(flags,5);
		if(extras != null)
			_os.writeMap(extras,6);

	}
	
	@Override
	public void readFrom(ByteReader _is)
	{
		token = _is.readString(0,true);
		version = _is.readString(1,false);
		channel = _is.readString(2,false);
		deviceId = _is.readString(3,false);
	    type = _is.readInt(type,4,false);
		flags = _is.readInt(flags,5,false);
		// a one-entry template tells the reader the map's key and value types
		if(defaultExtras == null)
		{
			defaultExtras = new HashMap();
			defaultExtras.put("","");
		}
		extras = (Map) _is.readObject(defaultExtras,6,false);
	}
	
	/**
	 * Built lazily by the first readFrom call and then shared by every ReportRequest instance.
	 */
	static Map defaultExtras = null;

}
