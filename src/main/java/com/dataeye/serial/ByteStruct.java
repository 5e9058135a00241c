/*
 * Base for objects that write their fields into a ByteWriter and read them back from a ByteReader;
 * toByteArray encodes one.
 */
package com.dataeye.serial;

import java.io.Serializable;

/**
 * 序列化对象
 */
public abstract class ByteStruct implements Serializable {
    protected abstract void writeTo(ByteWriter writer);

    public abstract void readFrom(ByteReader reader);

    public byte[] toByteArray() {
        ByteWriter writer = new ByteWriter();
        writeTo(writer);
        return writer.toByteArray();
    }
}
