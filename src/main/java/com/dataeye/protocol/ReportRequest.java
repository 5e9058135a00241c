/*
 * Top-level report that bundles device and app identity, a session, several lists of nested
 * records and trailing metadata into one tagged structure. writeTo emits identity fields at tags 0
 * to 12, the session and lists at 13 to 15 and 20 to 24, and the rest at 25 to 29, skipping each
 * guarded field that is null. readFrom requires only tags 0 to 3. Nested values are decoded by
 * giving read a fresh instance or a one-element list of the element type, so each list's element
 * type is fixed by its prototype in readFrom.
 */
package com.dataeye.protocol;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteWriter;
import com.dataeye.serial.ByteStruct;

import java.util.ArrayList;

public final class ReportRequest extends ByteStruct implements Cloneable {
    /**
     * Starts at 18 and goes out through writeByte at tag 0, the first field readFrom requires.
     */
    public byte protocolVersion = (byte) 18;

    public String appKey = "";

    public String deviceId = "";

    public String packageName = "";

    public String osVersion = "";

    public int platform = 0;

    public int sdkVersion = 0;

    public int channel = 0;

    public String imei = "";

    public String mac = "";

    public String model = "";

    public String brand = "";

    public int networkType = 0;

    public SessionInfo session = null;

    /**
     * The list fields are raw ArrayLists. readFrom decodes records as MetricItem, performances as
     * PerformanceInfo, timeRecords as TimeRecord, events as EventRecord, binaries as BinaryData
     * and appRecords as AppRecord.
     */
    public ArrayList records = null;

    public ArrayList performances = null;

    public ArrayList timeRecords = null;

    public String requestTag = "";

    public ArrayList events = null;

    public String token = "";

    public ArrayList binaries = null;

    public String extra = "";

    public long timestamp = 0L;

    public String traceId = "";

    public ExtraInfo extraInfo = null;

    public ArrayList appRecords = null;

    public ReportRequest() {}

    @Override
    public void writeTo(ByteWriter wup) {
        // appKey, deviceId and packageName are written without null checks, matching their
        // required reads at tags 1 to 3.
        wup.writeByte(protocolVersion, 0);
        wup.write(appKey, 1);
        wup.write(deviceId, 2);
        wup.write(packageName, 3);
        if(null != osVersion) {
            wup.write(osVersion, 4);
        }
        wup.write(platform, 5);
        wup.write(sdkVersion, 6);
        wup.write(channel, 7);
        if(null != imei) {
            wup.write(imei, 8);
        }
        if(null != mac) {
            wup.write(mac, 9);
        }
        if(null != model) {
            wup.write(model, 10);
        }
        if(null != brand) {
            wup.write(brand, 11);
        }
        wup.write(networkType, 12);
        if(null != session) {
            wup.write(session, 13);
        }
        if(null != records) {
            wup.write(records, 14);
        }
        if(null != performances) {
            wup.write(performances, 15);
        }
        // Tags 16 to 19 are not used, so timeRecords jumps to 20; readFrom has the same gap.
        if(null != timeRecords) {
            wup.write(timeRecords, 20);
        }
        if(null != requestTag) {
            wup.write(requestTag, 21);
        }
        if(null != events) {
            wup.write(events, 22);
        }
        if(null != token) {
            wup.write(token, 23);
        }
        if(null != binaries) {
            wup.write(binaries, 24);
        }
        if(null != extra) {
            wup.write(extra, 25);
        }
        wup.write(timestamp, 26);
        if(null != traceId) {
            wup.write(traceId, 27);
        }
        if(null != extraInfo) {
            wup.write(extraInfo, 28);
        }
        if(null != appRecords) {
            wup.write(appRecords, 29);
        }
    }

    @Override
    public void readFrom(ByteReader rup) {
        protocolVersion = rup.read(protocolVersion, 0, true);

        appKey = rup.read(1, true);

        deviceId = rup.read(2, true);

        packageName = rup.read(3, true);

        osVersion = rup.read(4, false);

        platform = rup.read(platform, 5, false);

        sdkVersion = rup.read(sdkVersion, 6, false);

        channel = rup.read(channel, 7, false);

        imei = rup.read(8, false);

        mac = rup.read(9, false);

        model = rup.read(10, false);

        brand = rup.read(11, false);

        networkType = rup.read(networkType, 12, false);

        // A new SessionInfo is built on every read as the decode target for tag 13; extraInfo at
        // tag 28 follows the same pattern.
        session = (SessionInfo)rup.read(new SessionInfo(), 13, false);

        // a single prototype element tells the reader which element type to decode
        ArrayList<MetricItem> recordsVec = new ArrayList<MetricItem>();
        recordsVec.add(new MetricItem());
        // The read overload that takes an Object returns the list, cast back to a raw ArrayList.
        records = (ArrayList)rup.read(recordsVec, 14, false);

        ArrayList<PerformanceInfo> performancesVec = new ArrayList<PerformanceInfo>();
        performancesVec.add(new PerformanceInfo());
        performances = (ArrayList)rup.read(performancesVec, 15, false);

        ArrayList<TimeRecord> timeRecordsVec = new ArrayList<TimeRecord>();
        timeRecordsVec.add(new TimeRecord());
        timeRecords = (ArrayList)rup.read(timeRecordsVec, 20, false);

        requestTag = rup.read(21, false);

        ArrayList<EventRecord> eventsVec = new ArrayList<EventRecord>();
        eventsVec.add(new EventRecord());
        events = (ArrayList)rup.read(eventsVec, 22, false);

        token = rup.read(23, false);

        ArrayList<BinaryData> binariesVec = new ArrayList<BinaryData>();
        binariesVec.add(new BinaryData());
        binaries = (ArrayList)rup.read(binariesVec, 24, false);

        extra = rup.read(25, false);

        timestamp = rup.read(timestamp, 26, false);

        traceId = rup.read(27, false);

        extraInfo = (ExtraInfo)rup.read(new ExtraInfo(), 28, false);

        ArrayList<AppRecord> appRecordsVec = new ArrayList<AppRecord>();
        appRecordsVec.add(new AppRecord());
        appRecords = (ArrayList)rup.read(appRecordsVec, 29, false);

    }
}
