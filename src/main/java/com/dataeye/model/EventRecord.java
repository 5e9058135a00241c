package com.dataeye.model;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * A game event. Only name is required on read. Null fields are left out on write.
 */
public final class EventRecord extends ByteStruct implements Cloneable {

	public String name = "";
	public int eventTime = 0;
	public int sendTime = 0;
	public Map params = null;
	public long duration = 0L;
	public int startTime = 0;
	public int endTime = 0;

	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeObject(name, 0);
		_os.write(eventTime, 1);
		_os.write(sendTime, 2);
		_os.writeObject(params, 3);
		_os.write(duration, 4);
		_os.write(startTime, 5);
		_os.write(endTime, 6);
	}

	@Override
	public void readFrom(ByteReader _is)
	{
		name = _is.readString(name, 0, true);
		eventTime = _is.readInt(eventTime, 1, false);
		sendTime = _is.readInt(sendTime, 2, false);
		params = (Map) _is.readObject(STRING_MAP, 3, false);
		duration = _is.readLong(duration, 4, false);
		startTime = _is.readInt(startTime, 5, false);
		endTime = _is.readInt(endTime, 6, false);
	}

	/** The reader's template for a map of strings. */
	static final Map STRING_MAP = new HashMap();
	static {
		STRING_MAP.put("", "");
	}
}
