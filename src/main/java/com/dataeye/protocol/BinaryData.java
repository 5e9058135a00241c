/*
 * Carries a result code, a message and a raw byte payload as tags 0 to 2, all three required by
 * readFrom.
 */
package com.dataeye.protocol;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteWriter;
import com.dataeye.serial.ByteStruct;

public final class BinaryData extends ByteStruct implements Cloneable {
    public int code = 0;

    public String message = "";

    public byte[] payload = null;

    public BinaryData() {}

    @Override
    public void writeTo(ByteWriter wup) {
        wup.write(code, 0);
        wup.write(message, 1);
        wup.write(payload, 2);
    }

    /**
     * Built on the first readFrom and then shared by all instances; the one-byte array is passed
     * to read only as the byte-array argument for tag 2.
     */
    static byte[] defaultPayload;
    @Override
    public void readFrom(ByteReader rup) {
        code = rup.read(code, 0, true);

        message = rup.read(1, true);

        if(null == defaultPayload) {
            defaultPayload = new byte[1];
                defaultPayload[0] = 0x0;
        }
        payload = rup.read(defaultPayload, 2, true);

    }
}
