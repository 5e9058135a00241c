/*
 * Writes one upload as 27 fields under tags 0 to 26 in declaration order: scalars first, then the
 * extras map, the nested device and time records, and the record lists. readFrom must ask for the
 * tags in the same ascending order, because the reader only moves forward. Nested records and list
 * elements are read through templates, and each field's template decides how its bytes are
 * decoded.
 */
package com.dataeye.model;

import com.dataeye.message.DeviceInfoData;
import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;

/**
 * One upload: device, account, session and the cached records. Null fields are left out on write.
 */
public final class UploadBatch extends ByteStruct implements Cloneable {

	public String appId = "";
	public String channelId = "";
	public String appVersion = "";
	public String uid = "";
	public String accountId = "";
	public int accountType = 0;
	public int gender = 0;
	public int age = 0;
	public String gameServer = "";
	public int platform = 0;
	public String osVersion = "";
	public String deviceModel = "";
	public int networkType = 0;
	public String androidId = "";
	public String roleName = "";
	public String roleId = "";
	/**
	 * Null until it is read or set; it is read back as a map of strings.
	 */
	public Map extras = null;
	public DeviceInfoData deviceInfo = null;
	public TimeInfo timeInfo = null;
	public ArrayList sessions = null;
	public ArrayList events = null;
	public ArrayList payments = null;
	public ArrayList onlineRecords = null;
	public ArrayList noLoginOnlineRecords = null;
	public ArrayList appDetails = null;
	public ArrayList noLoginEvents = null;
	public ArrayList tags = null;

	@Override
	public void writeTo(ByteWriter _os)
	{
		// The tags here and in readFrom pair up one to one; a field's tag must be the same in both
		// methods.
		_os.writeObject(appId, 0);
		_os.writeObject(channelId, 1);
		_os.writeObject(appVersion, 2);
		_os.writeObject(uid, 3);
		_os.writeObject(accountId, 4);
		_os.write(accountType, 5);
		_os.write(gender, 6);
		_os.write(age, 7);
		_os.writeObject(gameServer, 8);
		_os.write(platform, 9);
		_os.writeObject(osVersion, 10);
		_os.writeObject(deviceModel, 11);
		_os.write(networkType, 12);
		_os.writeObject(androidId, 13);
		_os.writeObject(roleName, 14);
		_os.writeObject(roleId, 15);
		_os.writeObject(extras, 16);
		_os.writeObject(deviceInfo, 17);
		_os.writeObject(timeInfo, 18);
		_os.writeObject(sessions, 19);
		_os.writeObject(events, 20);
		_os.writeObject(payments, 21);
		_os.writeObject(onlineRecords, 22);
		_os.writeObject(noLoginOnlineRecords, 23);
		_os.writeObject(appDetails, 24);
		_os.writeObject(noLoginEvents, 25);
		_os.writeObject(tags, 26);
	}

	@Override
	public void readFrom(ByteReader _is)
	{
		appId = _is.readString(appId, 0, false);
		channelId = _is.readString(channelId, 1, false);
		appVersion = _is.readString(appVersion, 2, false);
		uid = _is.readString(uid, 3, false);
		accountId = _is.readString(accountId, 4, false);
		accountType = _is.readInt(accountType, 5, false);
		gender = _is.readInt(gender, 6, false);
		age = _is.readInt(age, 7, false);
		gameServer = _is.readString(gameServer, 8, false);
		platform = _is.readInt(platform, 9, false);
		osVersion = _is.readString(osVersion, 10, false);
		deviceModel = _is.readString(deviceModel, 11, false);
		networkType = _is.readInt(networkType, 12, false);
		androidId = _is.readString(androidId, 13, false);
		roleName = _is.readString(roleName, 14, false);
		roleId = _is.readString(roleId, 15, false);
		// Containers missing from the input read as null, not as their templates, so each map,
		// record and list field stays null when its tag is absent.
		extras = (Map) _is.readObject(STRING_MAP, 16, false);
		// The fresh DeviceInfoData and TimeInfo are only templates; the reader creates another
		// instance of the same class and fills that one.
		deviceInfo = (DeviceInfoData) _is.readObject(new DeviceInfoData(), 17, false);
		timeInfo = (TimeInfo) _is.readObject(new TimeInfo(), 18, false);
		// Each list template holds one element whose type sets how every element is read: structs
		// for sessions, events, payments and online records, and strings for appDetails and tags.
		// The two online lists share OnlineRecord, and the two event lists share EventRecord.
		sessions = (ArrayList) _is.readObject(listOf(new SessionInfo()), 19, false);
		events = (ArrayList) _is.readObject(listOf(new EventRecord()), 20, false);
		payments = (ArrayList) _is.readObject(listOf(new PaymentRecord()), 21, false);
		onlineRecords = (ArrayList) _is.readObject(listOf(new OnlineRecord()), 22, false);
		noLoginOnlineRecords = (ArrayList) _is.readObject(listOf(new OnlineRecord()), 23, false);
		appDetails = (ArrayList) _is.readObject(listOf(""), 24, false);
		noLoginEvents = (ArrayList) _is.readObject(listOf(new EventRecord()), 25, false);
		tags = (ArrayList) _is.readObject(listOf(""), 26, false);
	}

	/** The reader's template for a map of strings. */
	static final Map STRING_MAP = new HashMap();
	static {
		// The one entry marks both keys and values as strings for the reader.
		STRING_MAP.put("", "");
	}

	/**
	 * Builds a one-element list that serves only as a reader template.
	 */
	private static ArrayList listOf(Object element) {
		ArrayList list = new ArrayList();
		list.add(element);
		return list;
	}
}
