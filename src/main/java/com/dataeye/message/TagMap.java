/*
 * Pairs a tag name with a map of values; both are written unconditionally at tags 0 and 1 and both
 * are required on read.
 */
package com.dataeye.message;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;
import java.util.HashMap;
import java.util.Map;

public final class TagMap extends ByteStruct implements Cloneable {
	
	public TagMap()
	{
	}
	
	public String tagName = "";
	
	public Map tagValues = null;


	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeString(tagName,0);
		_os.writeMap(tagValues,1);

	}
	
	@Override
	public void readFrom(ByteReader _is)
	{
		tagName = _is.readString(0,true);
		// The String-to-String template is created on first use and shared by every TagMap read.
		if(defaultTagValues == null)
		{
			defaultTagValues = new HashMap();
			defaultTagValues.put("","");
		}
		tagValues = (Map) _is.readObject(defaultTagValues,1,true);

	}
	
	static Map defaultTagValues = null;

}
