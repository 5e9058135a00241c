/*
 * Encodes one named event with its timestamp, parameter map, duration, count, level and type as
 * tags 0 to 6; readFrom requires only the name.
 */
package com.dataeye.protocol;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteWriter;
import com.dataeye.serial.ByteStruct;

import java.util.HashMap;
import java.util.Map;

public final class EventRecord extends ByteStruct implements Cloneable {
    public String name = "";

    public long timestamp = 0L;

    public Map params = null;

    public long duration = 0L;

    public int count = 0;

    public int level = 0;

    public int type = 0;

    public EventRecord() {}

    @Override
    public void writeTo(ByteWriter wup) {
        wup.write(name, 0);
        wup.write(timestamp, 1);
        // A null params map is left out of the stream, and tag 2 is optional in readFrom, so such
        // a record can still be read.
        if(null != params) {
            wup.write(params, 2);
        }
        wup.write(duration, 3);
        wup.write(count, 4);
        wup.write(level, 5);
        wup.write(type, 6);
    }

    /**
     * Created on the first readFrom and shared by all instances; like the one-element lists in
     * ReportRequest, its single entry is the prototype passed for tag 2.
     */
    static Map defaultParams;
    @Override
    public void readFrom(ByteReader rup) {
        name = rup.read(0, true);

        timestamp = rup.read(timestamp, 1, false);

        if(null == defaultParams) {
            defaultParams = new HashMap();
                defaultParams.put("", "");
        }
        params = (Map)rup.read(defaultParams, 2, false);

        duration = rup.read(duration, 3, false);

        count = rup.read(count, 4, false);

        level = rup.read(level, 5, false);

        type = rup.read(type, 6, false);

    }
}
