/*
 * Writes nothing and reads nothing, so every instance serializes as a struct with no fields.
 */
package com.dataeye.model;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

/**
 * The second form of game event; it carries no fields of its own yet. Null fields are left out on write.
 */
public final class EventRecord2 extends ByteStruct implements Cloneable {


	@Override
	public void writeTo(ByteWriter _os)
	{
	}

	@Override
	public void readFrom(ByteReader _is)
	{
	}
}
