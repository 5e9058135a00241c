/*
 * Decodes a tagged binary format from a ByteBuffer. Each field starts with a header byte whose low
 * four bits give the type and whose high four bits give the tag; tag 15 means the real tag is in
 * the next byte. Typed reads call find, which skips forward to the tag, and then decode the
 * payload according to the header's type. Position, peekType and peekTag carry over between calls,
 * so the reads must follow ascending tag order.
 */
package com.dataeye.serial;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads what ByteWriter writes. Fields are looked up by tag in ascending order: fields before the
 * wanted tag are skipped, and a higher tag or the end of a struct means the field is absent. An
 * absent field gives the default, or an IllegalArgumentException when it is required.
 */
public class ByteReader {
    /**
     * Used to decode strings; a charset that is not supported falls back to the platform default.
     */
    protected String charset = "UTF-8";
    private final ByteBuffer buffer;

    public ByteReader(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    /**
     * Type and tag of the last header peeked; readNumber and readString take the payload's width
     * from peekType.
     */
    private int peekType;
    private int peekTag;

    /** Reads a field header without consuming it; returns its length in bytes. */
    private int peekHeader() {
        // Example: byte 0x26 gives type 6 and tag 2 with length 1, and bytes 0xF7 0x14 give type 7
        // and tag 20 with length 2.
        byte b = buffer.get(buffer.position());
        peekType = b & 0x0F;
        peekTag = (b & 0xF0) >> 4;
        if (peekTag == 15) {
            peekTag = buffer.get(buffer.position() + 1) & 0xFF;
            return 2;
        }
        return 1;
    }

    /** Moves to the field with this tag and consumes its header; false when it is absent. */
    private boolean skipToTag(int tag) {
        while (buffer.hasRemaining()) {
            int len = peekHeader();
            // Type 11 closes a struct, so fields past it belong to an outer struct. A higher tag
            // is left unconsumed, so a later read for that tag still finds it. Example: with
            // fields 0, 1 and 3 present and tag 2 wanted, 0 and 1 are skipped, 3 is peeked, and
            // false is returned with the position on tag 3.
            if (peekType == 11 || peekTag > tag) {
                return false;
            }
            buffer.position(buffer.position() + len);
            if (peekTag == tag) {
                return true;
            }
            // Lower tags are skipped whole, payload included, so fields the caller never asks for
            // do not stop the search.
            skipField(peekType);
        }
        return false;
    }

    private boolean find(int tag, boolean required) {
        if (skipToTag(tag)) {
            return true;
        }
        if (required) {
            throw new IllegalArgumentException("required field is missing, tag: " + tag);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            // Payload widths by type: 0 is one byte, 1 is two, 2 and 4 are four, and 3 and 5 are
            // eight. Types 6 and 7 are strings with a one-byte or four-byte length. 8 is a map
            // whose count covers each key and value field, 9 is a list, and 10 opens a struct. 11
            // and 12 carry no payload, and 13 is a byte array with an inner header and length.
            case 0: buffer.get(); break;
            case 1: buffer.getShort(); break;
            case 2: case 4: buffer.getInt(); break;
            case 3: case 5: buffer.getLong(); break;
            case 6: skip(buffer.get() & 0xFF); break;
            case 7: skip(buffer.getInt()); break;
            case 8: skipFields(2 * readInt(0, 0, true)); break;
            case 9: skipFields(readInt(0, 0, true)); break;
            case 10: skipToStructEnd(); break;
            case 11: case 12: break;
            case 13: buffer.position(buffer.position() + peekHeader()); skip(readInt(0, 0, true)); break;
            default: throw new IllegalArgumentException("unknown type: " + type);
        }
    }

    private void skip(int count) {
        buffer.position(buffer.position() + count);
    }

    private void skipFields(int count) {
        for (int i = 0; i < count; i++) {
            buffer.position(buffer.position() + peekHeader());
            skipField(peekType);
        }
    }

    private void skipToStructEnd() {
        int type;
        // Consumes headers and payloads up to and including the type 11 marker; nested structs met
        // on the way are skipped whole by skipField.
        do {
            buffer.position(buffer.position() + peekHeader());
            type = peekType;
            skipField(type);
        } while (type != 11);
    }

    private long readNumber() {
        switch (peekType) {
            // Type 12 has no payload and stands for zero. Narrower types are sign-extended, so a
            // byte 0xFF reads as -1.
            case 12: return 0;
            case 0: return buffer.get();
            case 1: return buffer.getShort();
            case 2: return buffer.getInt();
            case 3: return buffer.getLong();
            default: throw new IllegalArgumentException("type mismatch, number expected: " + peekType);
        }
    }

    private double readReal() {
        switch (peekType) {
            case 4: return buffer.getFloat();
            case 5: return buffer.getDouble();
            // Integer types are accepted where a real number is wanted and are widened to double.
            default: return readNumber();
        }
    }

    public byte readByte(byte value, int tag, boolean required) {
        return find(tag, required) ? (byte) readNumber() : value;
    }

    public int readInt(int value, int tag, boolean required) {
        return find(tag, required) ? (int) readNumber() : value;
    }

    public long readLong(long value, int tag, boolean required) {
        return find(tag, required) ? readNumber() : value;
    }

    public String readString(String value, int tag, boolean required) {
        if (!find(tag, required)) {
            return value;
        }
        int len;
        if (peekType == 6) {
            // The one-byte length is masked to the range 0 to 255; a four-byte length is taken as
            // written.
            len = buffer.get() & 0xFF;
        } else if (peekType == 7) {
            len = buffer.getInt();
        } else {
            throw new IllegalArgumentException("type mismatch, string expected: " + peekType);
        }
        byte[] bytes = new byte[len];
        buffer.get(bytes);
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    public String readString(int tag, boolean required) {
        return readString(null, tag, required);
    }

    /**
     * The value passed in gives the type to read: a map or list template holds one entry or
     * element of the wanted type, and a struct is read into a new instance of its class.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Object readObject(Object value, int tag, boolean required) {
        // A string template goes through readString, which returns the template as the default
        // when the tag is absent.
        if (value instanceof String) {
            return readString((String) value, tag, required);
        } else if (value instanceof byte[] || value instanceof Map || value instanceof List
                || value instanceof ByteStruct) {
            // An absent container reads as null, never as the shared template.
            return find(tag, required) ? readContainer(value) : null;
        } else if (!find(tag, required)) {
            // For scalar templates, an absent tag returns the template itself as the default.
            return value;
        } else if (value instanceof Boolean) {
            return readNumber() != 0;
        } else if (value instanceof Float) {
            return (float) readReal();
        } else if (value instanceof Double) {
            return readReal();
        } else if (value instanceof Byte) {
            return (byte) readNumber();
        } else if (value instanceof Short) {
            return (short) readNumber();
        } else if (value instanceof Integer) {
            return (int) readNumber();
        }
        // Any other template, such as a Long, is read as a long.
        return readNumber();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object readContainer(Object value) {
        if (value instanceof byte[]) {
            // The byte array's own header is consumed before its length, which is read as an int
            // at tag 0.
            buffer.position(buffer.position() + peekHeader());
            byte[] bytes = new byte[readInt(0, 0, true)];
            buffer.get(bytes);
            return bytes;
        } else if (value instanceof ByteStruct) {
            ByteStruct struct;
            try {
                // The template's class needs an accessible no-argument constructor; the template
                // itself is never filled.
                struct = (ByteStruct) value.getClass().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot create " + value.getClass(), e);
            }
            struct.readFrom(this);
            // Consumes the fields readFrom did not ask for and the end marker, so the reader
            // stands right after the struct.
            skipToStructEnd();
            return struct;
        }
        // Maps and lists start with their entry count, read as an int at tag 0.
        int count = readInt(0, 0, true);
        if (value instanceof Map) {
            Iterator<Map.Entry> it = ((Map) value).entrySet().iterator();
            Map.Entry template = it.hasNext() ? it.next() : null;
            Map result = new HashMap();
            for (int i = 0; i < count; i++) {
                // Each entry has its key at tag 0 and its value at tag 1, and an empty template
                // reads both as strings. Example: a count of 2 reads key, value, key, value.
                Object key = readObject(template == null ? "" : template.getKey(), 0, true);
                result.put(key, readObject(template == null ? "" : template.getValue(), 1, true));
            }
            return result;
        }
        List list = (List) value;
        // Every element is read at tag 0, using the first template element as its type; an empty
        // template reads strings.
        Object template = list.isEmpty() ? "" : list.get(0);
        ArrayList result = new ArrayList();
        for (int i = 0; i < count; i++) {
            result.add(readObject(template, 0, true));
        }
        return result;
    }

    public boolean read(boolean value, int tag, boolean required) {
        // The boxed Boolean is unboxed, and any nonzero number reads as true.
        return (Boolean) readObject(value, tag, required);
    }

    public byte read(byte value, int tag, boolean required) {
        return readByte(value, tag, required);
    }

    public int read(int value, int tag, boolean required) {
        return readInt(value, tag, required);
    }

    public long read(long value, int tag, boolean required) {
        return readLong(value, tag, required);
    }

    public double read(double value, int tag, boolean required) {
        return (Double) readObject(value, tag, required);
    }

    public String read(int tag, boolean required) {
        return readString(tag, required);
    }

    public byte[] read(byte[] value, int tag, boolean required) {
        return (byte[]) readObject(value, tag, required);
    }

    public Object read(Object value, int tag, boolean required) {
        return readObject(value, tag, required);
    }
}
