/*
 * Encodes a location reading (coordinates, address, city, zoom, tag, speed and a moving flag) as
 * tags 0 to 7. readFrom requires tags 0 to 4 and treats tag, speed and isMoving as optional.
 */
package com.dataeye.protocol;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteWriter;
import com.dataeye.serial.ByteStruct;

public final class PerformanceInfo extends ByteStruct implements Cloneable {
    public double latitude = 0;

    public double longitude = 0;

    public String address = "";

    public String city = "";

    public int zoom = 0;

    public String tag = "";

    public int speed = 0;

    public boolean isMoving = false;

    public int schemaVersion = 1;

    public PerformanceInfo() {}

    @Override
    public void writeTo(ByteWriter wup) {
        wup.write(latitude, 0);
        wup.write(longitude, 1);
        wup.write(address, 2);
        wup.write(city, 3);
        wup.write(zoom, 4);
        // tag is the only field writeTo skips when null; address and city are written without a
        // check, and both are required on read.
        if(null != tag) {
            wup.write(tag, 5);
        }
        wup.write(speed, 6);
        wup.write(isMoving, 7);
    }

    @Override
    public void readFrom(ByteReader rup) {
        latitude = rup.read(latitude, 0, true);

        longitude = rup.read(longitude, 1, true);

        address = rup.read(2, true);

        city = rup.read(3, true);

        zoom = rup.read(zoom, 4, true);

        tag = rup.read(5, false);

        speed = rup.read(speed, 6, false);

        isMoving = rup.read(isMoving, 7, false);

    }
}
