/*
 * Serializes one statistic as tags 0 to 6: a name, time, count, type, unit, total and an extras
 * map. Every field, the map included, is written without a null check, and each one is read as
 * required.
 */
package com.dataeye.message;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;
import java.util.HashMap;
import java.util.Map;

public final class StatInfo extends ByteStruct implements Cloneable {
	
	public StatInfo()
	{
	}
	
	public String statName = "";
	
	public long statTime = 0L;
	
	public int statCount = 0;
	
	public int statType = 0;
	
	public String statUnit = "";
	
	public long statTotal = 0L;
	
	public Map statExtras = null;


	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeString(statName,0);
		_os.writeLong(statTime,1);
		_os.writeInt(statCount,2);
		_os.writeInt(statType,3);
		_os.writeString(statUnit,4);
		_os.writeLong(statTotal,5);
		_os.writeMap(statExtras,6);

	}
	
	@Override
	public void readFrom(ByteReader _is)
	{
		statName = _is.readString(0,true);
		statTime = _is.readLong(statTime,1,true);
		statCount = _is.readInt(statCount,2,true);
		statType = _is.readInt(statType,3,true);
		statUnit = _is.readString(statUnit,4,true);
		statTotal = _is.readLong(statTotal,5,true);
		// The shared one-entry template is built on the first read and reused; it tells the reader
		// to decode tag 6 as a String-to-String map.
		if(defaultStatExtras == null)
		{
			defaultStatExtras = new HashMap();
			defaultStatExtras.put("","");
		}
		statExtras = (Map) _is.readObject(defaultStatExtras,6,true);

	}
	
	static Map defaultStatExtras = null;

}
