/*
 * Serializes one app entry's name, version, file, keyword, type, category, status, priority and
 * reason as tagged fields, with writeTo and readFrom using the same tag for each field, from 0 for
 * appName through 8 for appVer.
 */
package com.dataeye.protocol;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteWriter;
import com.dataeye.serial.ByteStruct;

public final class AppRecord extends ByteStruct implements Cloneable {
    public String appName = "";

    public String appVer = "";

    public String fileName = "";

    public String keyword = "";

    public int fileType = 0;

    public int category = 0;

    public int status = 0;

    public int priority = 0;

    public String reason = "";

    public AppRecord() {}

    @Override
    public void writeTo(ByteWriter wup) {
        // appName is written without a null check and is the only field readFrom requires; the
        // other strings are skipped when null.
        wup.write(appName, 0);
        if(null != fileName) {
            wup.write(fileName, 1);
        }
        if(null != keyword) {
            wup.write(keyword, 2);
        }
        wup.write(fileType, 3);
        wup.write(category, 4);
        wup.write(status, 5);
        wup.write(priority, 6);
        if(null != reason) {
            wup.write(reason, 7);
        }
        if(null != appVer) {
            wup.write(appVer, 8);
        }
    }

    @Override
    public void readFrom(ByteReader rup) {
        appName = rup.read(0, true);

        fileName = rup.read(1, false);

        keyword = rup.read(2, false);

        // Int fields pass their current value as the first argument, whose type selects the int
        // overload of read.
        fileType = rup.read(fileType, 3, false);

        category = rup.read(category, 4, false);

        status = rup.read(status, 5, false);

        priority = rup.read(priority, 6, false);

        reason = rup.read(7, false);

        appVer = rup.read(8, false);

    }
}
