/*
 * Writes a payment as its timestamp at tag 0 and the history flag at tag 1, and reads them back in
 * that order.
 */
package com.dataeye.model;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

/**
 * A payment, marked when it is sent from history. Null fields are left out on write.
 */
public final class PaymentRecord extends ByteStruct implements Cloneable {

	public int timestamp = 0;
	public boolean history = false;

	public void setHistory(boolean history) {
		this.history = history;
	}

	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.write(timestamp, 0);
		_os.write(history, 1);
	}

	@Override
	public void readFrom(ByteReader _is)
	{
		timestamp = _is.readInt(timestamp, 0, false);
		// The flag goes through the reader's Boolean path, where any nonzero number reads as true.
		history = _is.read(history, 1, false);
	}
}
