/*
 * Writes the config payload with parameters at tag 0 and etag at tag 1, and reads them back in
 * that order.
 */
package com.dataeye.model;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The online config: its parameters and the etag that the next request sends back. Null fields are left out on write.
 */
public final class ConfigPayload extends ByteStruct implements Cloneable {

	public Map parameters = null;
	public String etag = "";

	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeObject(parameters, 0);
		_os.writeObject(etag, 1);
	}

	@Override
	public void readFrom(ByteReader _is)
	{
		// Absent parameters read as null rather than the template; entries are read as strings
		// because of STRING_MAP.
		parameters = (Map) _is.readObject(STRING_MAP, 0, false);
		etag = _is.readString(etag, 1, false);
	}

	/** The reader's template for a map of strings. */
	static final Map STRING_MAP = new HashMap();
	static {
		// The single entry only tells the reader that keys and values are strings; the map itself
		// is never returned.
		STRING_MAP.put("", "");
	}
}
