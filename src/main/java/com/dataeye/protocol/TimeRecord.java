/*
 * Converts a record of two strings, a long and two ints to and from tagged form: writeTo emits
 * tags 0 to 4 in order, and readFrom reads the same tags back, each marked required.
 */
package com.dataeye.protocol;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteWriter;
import com.dataeye.serial.ByteStruct;

/**
 * All five tags are written unconditionally and are required on read.
 */
public final class TimeRecord extends ByteStruct implements Cloneable {
    public String eventId = "";

    public String label = "";

    public long elapsedMs = 0L;

    public int hits = 0;

    public int maxHits = 0;

    public TimeRecord() {}

    @Override
    public void writeTo(ByteWriter wup) {
        // eventId and label are written without null checks, so both must be non-null when
        // serializing.
        wup.write(eventId, 0);
        wup.write(label, 1);
        wup.write(elapsedMs, 2);
        wup.write(hits, 3);
        wup.write(maxHits, 4);
    }

    @Override
    public void readFrom(ByteReader rup) {
        eventId = rup.read(0, true);

        label = rup.read(1, true);

        elapsedMs = rup.read(elapsedMs, 2, true);

        hits = rup.read(hits, 3, true);

        maxHits = rup.read(maxHits, 4, true);

    }
}
