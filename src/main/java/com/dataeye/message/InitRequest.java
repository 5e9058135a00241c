/*
 * Carries the fields of an init request and serializes them by tag: six scalar fields at tags 0 to
 * 5 are always written and then required on read, while the map, status object and three lists at
 * tags 6 to 10 are written only when non-null and read as optional. readFrom decodes those
 * containers against static templates that are built on the first read and shared by all later
 * reads of any instance.
 */
package com.dataeye.message;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class InitRequest extends ByteStruct implements Cloneable {
	
	public InitRequest()
	{
	}
	
	public String appId = "YOUR_APP_ID";
	
	public String appKey = "";
	
	public int platform = 4;
	
	public String imei = "";
	
	public String osVersion = "";
	
	public String sdkVersion = "";
	
	public Map extras = null;
	
	public StatusCode device = null;
	
	public ArrayList records = null;
	
	public ArrayList stats = null;
	
	public ArrayList events = null;



	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeString(appId,0);
		_os.writeString(appKey,1);
		_os.writeInt(platform,2);
		_os.writeString(imei,3);
		_os.writeString(osVersion,4);
		_os.writeString(sdkVersion,5);
		// Fields from tag 6 on start as null and are simply left out of the output until something
		// sets them.
		if(extras != null)
			_os.writeMap(extras,6);
		if(device != null)
			_os.writeObject(device,7);
		if(records != null)
			_os.writeCollection(records,8);
		if(stats != null)
			_os.writeCollection(stats,9);
		if(events != null)
			_os.writeCollection(events,10);

	}
	
	@Override
	public void readFrom(ByteReader _is)
	{
		// Tags 0 to 5 are read as required, unlike tags 6 to 10.
		appId = _is.readString(0,true);
		appKey = _is.readString(1,true);
		platform = _is.readInt(platform,2,true);
		imei = _is.readString(3,true);
		osVersion = _is.readString(4,true);
		sdkVersion = _is.readString(5,true);
		// Each template is a one-element sample that tells the reader what to build: a
		// String-to-String map, a StatusCode, and lists of IntPair, StatInfo and SessionInfo.
		if(defaultExtras == null)
		{
			defaultExtras = new HashMap();
			defaultExtras.put("","");
		}
		extras = (Map) _is.readObject(defaultExtras,6,false);
		if(defaultDevice == null)
		{
			defaultDevice = new StatusCode();
		}
		device = (StatusCode) _is.readObject(defaultDevice,7,false);
		if(defaultRecords == null)
		{
			defaultRecords = new ArrayList();
			defaultRecords.add(new IntPair());
		}
		records = (ArrayList) _is.readObject(defaultRecords,8,false);
		if(defaultStats == null)
		{
			defaultStats = new ArrayList();
			defaultStats.add(new StatInfo());
		}
		stats = (ArrayList) _is.readObject(defaultStats,9,false);
		if(defaultEvents == null)
		{
			defaultEvents = new ArrayList();
			defaultEvents.add(new SessionInfo());
		}
		events = (ArrayList) _is.readObject(defaultEvents,10,false);
	}
	
	static Map defaultExtras = null;
	static StatusCode defaultDevice = null;
	static ArrayList defaultRecords = null;
	static ArrayList defaultStats = null;
	static ArrayList defaultEvents = null;

}
