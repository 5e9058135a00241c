/*
 * Encodes values into a growable byte buffer as tagged fields. Each field starts with a header
 * byte whose high four bits hold the tag and low four bits a type code, followed by the value in
 * as few bytes as its range allows. writeObject dispatches on runtime type. Maps, lists, arrays
 * and nested ByteStructs recurse back into it for their elements, with keys under tag 0, values
 * under tag 1 and list items under tag 0. Every write first reserves room with ensureCapacity, and
 * toByteArray returns the bytes written so far.
 */
package com.dataeye.serial;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 通用对象序列化
 */
public class ByteWriter  {
    /**
     * Charset for string bytes; if the runtime rejects it, the platform default is used.
     */
    protected String charset = "UTF-8";
    private ByteBuffer buffer;

    public ByteWriter(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
    }

    public ByteWriter() {
        this(128);
    }

    /**
     * Copies only the written prefix, from 0 up to the current position, not the whole backing
     * array.
     */
    public byte[] toByteArray() {
        byte[] array = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, array, 0, buffer.position());
        return array;
    }

    /**
     * Grows to twice the sum of the old capacity and the request, copying what was written.
     * Example: capacity 128 at position 126, asked for 6, gets a 268-byte buffer holding the 126
     * bytes.
     */
    public void ensureCapacity(int size) {
        if (buffer.remaining() < size) {
            ByteBuffer newBuffer = ByteBuffer.allocate((buffer.capacity() + size) * 2);
            newBuffer.put(buffer.array(), 0, buffer.position());
            buffer = newBuffer;
        }
    }

    /**
     * Tags 0–14 fit in the header byte itself; 15 in the high bits flags a second byte that
     * carries tags 15–255. Example: tag 2 with type 0 gives 0x20, and tag 20 with type 0 gives
     * 0xF0 then 0x14. Tags from 256 up throw EncodeException.
     */
    public void writeTag(byte type, int tag) {
        if (tag < 15) {
            buffer.put((byte) (tag << 4 | type));
        } else if (tag < 256) {
            buffer.put((byte) (15 << 4 | type));
            buffer.put((byte) tag);
        } else {
            throw new EncodeException("tag is too large: " + tag);
        }
    }

    public void writeBoolean(boolean data, int tag) {
        byte temp = (byte) (data ? 1 : 0);
        writeByte(temp, tag);
    }

    /**
     * Zero costs only the header, with type 12 and no payload; any other byte uses type 0 plus one
     * payload byte. The three reserved bytes cover a two-byte header and the payload.
     */
    public void writeByte(byte data, int tag) {
        ensureCapacity(3);
        if (data == 0) {
            writeTag((byte) 12, tag);
        } else {
            writeTag((byte) 0, tag);
            buffer.put(data);
        }
    }

    public void writeShort(short data, int tag) {
        ensureCapacity(4);
        if (data >= Byte.MIN_VALUE && data <= Byte.MAX_VALUE) {
            writeByte((byte) data, tag);
        } else {
            writeTag((byte) 1, tag);
            buffer.putShort(data);
        }
    }

    public void writeInt(int data, int tag) {
        ensureCapacity(6);
        // Integers shrink to the narrowest width that holds them. writeInt(5, 2) falls through
        // writeShort to writeByte and emits 0x20 0x05, while writeInt(0, 3) emits the single byte
        // 0x3C.
        if (data >= Short.MIN_VALUE && data <= Short.MAX_VALUE) {
            writeShort((short) data, tag);
        } else {
            writeTag((byte) 2, tag);
            buffer.putInt(data);
        }
    }

    public void writeLong(long data, int tag) {
        // Ten bytes: a two-byte header plus eight for the long.
        ensureCapacity(10);
        if (data >= Integer.MIN_VALUE && data <= Integer.MAX_VALUE) {
            writeInt((int) data, tag);
        } else {
            writeTag((byte) 3, tag);
            buffer.putLong(data);
        }
    }

    /**
     * Floats and doubles keep their full width; they get none of the narrowing that integers get.
     */
    public void writeFloat(float data, int tag) {
        ensureCapacity(6);
        writeTag((byte) 4, tag);
        buffer.putFloat(data);
    }

    public void writeDouble(double data, int tag) {
        ensureCapacity(10);
        writeTag((byte) 5, tag);
        buffer.putDouble(data);
    }

    public void writeString(String data, int tag) {
        byte[] bytes;
        try {
            bytes = data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset.
            bytes = data.getBytes();
        }

        // strings longer than 255 bytes get a 4-byte length prefix, shorter ones a single byte
        ensureCapacity(10 + bytes.length);
        // Type 7 marks the four-byte length form and type 6 the one-byte form.
        if (bytes.length > 255) {
            writeTag((byte) 7, tag);
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        } else {
            writeTag((byte) 6, tag);
            buffer.put((byte) bytes.length);
            buffer.put(bytes);
        }
    }

    @SuppressWarnings("rawtypes")
    public void writeMap(Map data, int tag) {
        ensureCapacity(8);
        writeTag((byte) 8, tag);
        // A null map writes a count of 0 and no entries, so it reads back as empty.
        writeInt(data == null ? 0 : data.size(), 0);
        if (data != null) {
            for (Object entry : data.entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                writeObject(e.getKey(), 0);
                writeObject(e.getValue(), 1);
            }
        }
    }

    /**
     * Primitive arrays share type 9 with lists: a count under tag 0, then each element under tag
     * 0.
     */
    public void writeBooleanArray(boolean[] data, int tag) {
        ensureCapacity(8);
        writeTag((byte) 9, tag);
        writeInt(data.length, 0);
        for (boolean b : data) {
            writeBoolean(b, 0);
        }
    }

    /**
     * Byte arrays are written raw rather than element by element: a type 13 header, a 0x00 header
     * byte, the length, then the bytes. The 8 reserved bytes cover up to two for the field header,
     * one for the inner header and up to five for the length field.
     */
    public void writeByteArray(byte[] data, int tag) {
        ensureCapacity(8 + data.length);
        writeTag((byte) 13, tag);
        writeTag((byte) 0, 0);
        writeInt(data.length, 0);
        buffer.put(data);
    }

    public void writeShortArray(short[] data, int tag) {
        ensureCapacity(8);
        writeTag((byte) 9, tag);
        writeInt(data.length, 0);
        for (short b : data) {
            writeShort(b, 0);
        }
    }

    public void writeIntArray(int[] data, int tag) {
        ensureCapacity(8);
        writeTag((byte) 9, tag);
        writeInt(data.length, 0);
        for (int b : data) {
            writeInt(b, 0);
        }
    }

    public void writeLongArray(long[] data, int tag) {
        ensureCapacity(8);
        writeTag((byte) 9, tag);
        writeInt(data.length, 0);
        for (long b : data) {
            writeLong(b, 0);
        }
    }

    public void writeFloatArray(float[] data, int tag) {
        ensureCapacity(8);
        writeTag((byte) 9, tag);
        writeInt(data.length, 0);
        for (float b : data) {
            writeFloat(b, 0);
        }
    }

    public void writeDoubleArray(double[] data, int tag) {
        ensureCapacity(8);
        writeTag((byte) 9, tag);
        writeInt(data.length, 0);
        for (double b : data) {
            writeDouble(b, 0);
        }
    }

    private void writeObjectArray(Object[] data, int tag) {
        ensureCapacity(8);
        writeTag((byte) 9, tag);
        writeInt(data.length, 0);
        for (Object b : data) {
            writeObject(b, 0);
        }
    }

	public void writeCollection(Collection data, int tag) {
		ensureCapacity(8);
		writeTag((byte) 9, tag);
		// A null collection writes a count of 0, as writeMap does.
		writeInt(data == null ? 0 : data.size(), 0);
        if (data != null) {
            for (Object b : data) {
                writeObject(b, 0);
            }
        }
    }

    /**
     * A nested struct is bracketed: a type 10 header, its own fields through writeTo, then an end
     * marker of type 11 with tag 0, the byte 0x0B.
     */
    public void writeStruct(ByteStruct data, int tag) {
        ensureCapacity(2);
        writeTag((byte) 10, tag);
        data.writeTo(this);
        ensureCapacity(2);
        writeTag((byte) 11, 0);
    }

    public void write(Object data, int tag) {
        writeObject(data, tag);
    }

    public void writeObject(Object data, int tag) {
        // Null writes nothing, not even a header, so the field is simply absent from the output.
        if (data == null) {
            return;
        }

        // Map is tested before List and Collection, and the primitive arrays before the general
        // isArray check, so each value takes the most specific encoding.
        if (data instanceof Byte) {
            writeByte((Byte) data, tag);

        } else if (data instanceof Boolean) {
            writeBoolean((Boolean) data, tag);

        } else if (data instanceof Short) {
            writeShort((Short) data, tag);

        } else if (data instanceof Integer) {
            writeInt((Integer) data, tag);

        } else if (data instanceof Long) {
            writeLong((Long) data, tag);

        } else if (data instanceof Float) {
            writeFloat((Float) data, tag);

        } else if (data instanceof Double) {
            writeDouble((Double) data, tag);

        } else if (data instanceof String) {
            writeString((String) data, tag);

        } else if (data instanceof Map<?, ?>) {
            writeMap((Map<?, ?>) data, tag);

        } else if (data instanceof List<?>) {
            writeCollection((List<?>) data, tag);

        } else if (data instanceof ByteStruct) {
            writeStruct((ByteStruct) data, tag);

        } else if (data instanceof byte[]) {
            writeByteArray((byte[]) data, tag);

        } else if (data instanceof boolean[]) {
            writeBooleanArray((boolean[]) data, tag);

        } else if (data instanceof short[]) {
            writeShortArray((short[]) data, tag);

        } else if (data instanceof int[]) {
            writeIntArray((int[]) data, tag);

        } else if (data instanceof long[]) {
            writeLongArray((long[]) data, tag);

        } else if (data instanceof float[]) {
            writeFloatArray((float[]) data, tag);

        } else if (data instanceof double[]) {
            writeDoubleArray((double[]) data, tag);

        } else if (data.getClass().isArray()) {
            writeObjectArray((Object[]) data, tag);

		} else if (data instanceof Collection) {
			writeCollection((Collection<?>) data, tag);

        } else {
            throw new EncodeException("write object error: unsupport type. " + data.getClass());
        }
    }
}
