/*
 * Encodes a search keyword with page number, page size and total count as tags 0 to 3, all
 * optional on read; writeTo skips only a null keyword.
 */
package com.dataeye.protocol;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteWriter;
import com.dataeye.serial.ByteStruct;

public final class SessionInfo extends ByteStruct implements Cloneable {
    public String keyword = "";

    public int pageNum = 0;

    public int pageSize = 0;

    public int total = 0;

    public SessionInfo() {}

    @Override
    public void writeTo(ByteWriter wup) {
        if(null != keyword) {
            wup.write(keyword, 0);
        }
        wup.write(pageNum, 1);
        wup.write(pageSize, 2);
        wup.write(total, 3);
    }

    @Override
    public void readFrom(ByteReader rup) {
        keyword = rup.read(0, false);

        pageNum = rup.read(pageNum, 1, false);

        pageSize = rup.read(pageSize, 2, false);

        total = rup.read(total, 3, false);

    }
}
