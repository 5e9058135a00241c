/*
 * Round-trip tests for the tagged binary serializer: each test builds a message, writes it with
 * toByteArray or ByteWriter, parses the bytes with ByteReader, and checks what comes back. The
 * request tests compare the re-serialized bytes with the original bytes, so every written field
 * must survive the round trip, not only those asserted one by one. The last two tests check how
 * the reader handles a required tag that is absent and how it skips fields it is not asked for.
 */
package com.dataeye.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dataeye.message.InitRequest;
import com.dataeye.message.IntPair;
import com.dataeye.message.SessionInfo;
import com.dataeye.message.StatInfo;
import com.dataeye.message.StatusCode;
import com.dataeye.protocol.AppRecord;
import com.dataeye.protocol.BinaryData;
import com.dataeye.protocol.EventRecord;
import com.dataeye.protocol.ExtraInfo;
import com.dataeye.protocol.ReportRequest;
import com.dataeye.protocol.TimeRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ByteReaderTest {

    /**
     * Serializes written, parses those bytes into the fresh instance and returns it, so the caller
     * gets a typed copy built only from the wire form.
     */
    private static <T extends ByteStruct> T readBack(ByteStruct written, T into) {
        into.readFrom(new ByteReader(written.toByteArray()));
        return into;
    }

    @Test
    public void reportRequestReadsBackEqual() {
        ReportRequest request = new ReportRequest();
        request.appKey = "key";
        request.deviceId = "device";
        request.packageName = "com.example";
        // 70000 needs more than 16 bits and 5000000000 more than 32, so a round trip that narrowed
        // either value would fail the assertions below.
        request.channel = 70000;
        request.timestamp = 5000000000L;
        request.extraInfo = new ExtraInfo();
        // A 300-character remark is longer than any length a single unsigned byte can hold.
        request.extraInfo.remark = String.join("", java.util.Collections.nCopies(300, "r"));
        request.extraInfo.visible = false;
        EventRecord event = new EventRecord();
        event.name = "view";
        event.params = new HashMap<String, String>();
        event.params.put("page", "home");
        event.duration = -7;
        // The second, default EventRecord has no fields set, so the byte comparison also covers a
        // list element whose members are unset.
        request.events = new ArrayList<EventRecord>(Arrays.asList(event, new EventRecord()));
        BinaryData binary = new BinaryData();
        // The payload mixes zero, a negative byte and the largest positive byte.
        binary.payload = new byte[] {1, 0, -1, 127};
        request.binaries = new ArrayList<BinaryData>(Arrays.asList(binary));
        TimeRecord time = new TimeRecord();
        time.elapsedMs = 123456;
        request.timeRecords = new ArrayList<TimeRecord>(Arrays.asList(time));
        AppRecord app = new AppRecord();
        app.appName = "game";
        app.appVer = "2.0";
        request.appRecords = new ArrayList<AppRecord>(Arrays.asList(app));

        ReportRequest read = readBack(request, new ReportRequest());

        // Comparing the re-serialized bytes catches any field that is lost or altered, including
        // nested maps and lists that are not asserted separately.
        assertArrayEquals(request.toByteArray(), read.toByteArray());
        assertEquals(5000000000L, read.timestamp);
        assertEquals(300, read.extraInfo.remark.length());
        assertEquals(false, read.extraInfo.visible);
        assertEquals("home", ((EventRecord) read.events.get(0)).params.get("page"));
        assertArrayEquals(binary.payload, ((BinaryData) read.binaries.get(0)).payload);
        assertEquals(123456, ((TimeRecord) read.timeRecords.get(0)).elapsedMs);
        assertEquals("2.0", ((AppRecord) read.appRecords.get(0)).appVer);
        // session is never set above, so an absent optional struct must read back as null rather
        // than as an empty instance.
        assertNull(read.session);
    }

    @Test
    public void initRequestReadsBackEqual() {
        InitRequest request = new InitRequest();
        request.appId = "app";
        request.appKey = "key";
        request.extras = new HashMap<String, String>();
        request.extras.put("a", "b");
        request.device = new StatusCode();
        request.device.code = 3;
        // 100000 does not fit in 16 bits, and statTime and statTotal below do not fit in 32.
        request.records = new ArrayList<IntPair>(Arrays.asList(new IntPair(1, 100000)));
        StatInfo stat = new StatInfo();
        stat.statName = "oss";
        stat.statTime = 1700000000000L;
        stat.statTotal = 5000000000L;
        // An empty map is written too, and the byte comparison requires it to read back
        // identically.
        stat.statExtras = new HashMap<String, String>();
        request.stats = new ArrayList<StatInfo>(Arrays.asList(stat));
        SessionInfo event = new SessionInfo();
        event.sessionId = "click";
        event.startTime = 42;
        request.events = new ArrayList<SessionInfo>(Arrays.asList(event));

        InitRequest read = readBack(request, new InitRequest());

        assertArrayEquals(request.toByteArray(), read.toByteArray());
        assertEquals(100000, ((IntPair) read.records.get(0)).second);
        assertEquals(42, ((SessionInfo) read.events.get(0)).startTime);
        assertEquals("app", read.appId);
        assertEquals(1700000000000L, ((StatInfo) read.stats.get(0)).statTime);
    }

    @Test
    public void missingRequiredTagFails() {
        ByteWriter writer = new ByteWriter();
        // Only tag 5 is written, so the tag 0 that IntPair requires is absent and readFrom must
        // throw IllegalArgumentException.
        writer.writeInt(5, 1);
        try {
            new IntPair().readFrom(new ByteReader(writer.toByteArray()));
            fail("tag 0 is required");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void skippedFieldsDoNotDisturbLaterOnes() {
        // Tags 0 to 3 hold a map of lists, a nested struct, a 300-byte array and a double. To
        // reach tag 20, the reader must skip each of these by its own encoding.
        ByteWriter writer = new ByteWriter();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("k", Arrays.asList("x", "y"));
        writer.writeMap(map, 0);
        writer.writeStruct(new IntPair(7, 8), 1);
        writer.writeByteArray(new byte[300], 2);
        writer.writeDouble(1.5, 3);
        writer.writeString("kept", 20);
        writer.writeLong(9, 21);

        ByteReader reader = new ByteReader(writer.toByteArray());
        assertEquals("kept", reader.readString(20, true));
        // Tag 20 has already been consumed and is not required here, so a second read of it gives
        // null.
        assertNull(reader.readString(20, false));
        // Tag 21 must still be readable after tag 20, so the reader stays aligned once a field has
        // been read.
        assertEquals(9, reader.readLong(0, 21, true));
    }
}
