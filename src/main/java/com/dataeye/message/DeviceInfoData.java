/*
 * Writes the device record with fixed tags: platform at 0, networkType at 1, and the strings from
 * tag 2 on in the order strings() lists them. writeTo and readFrom share that list, so both sides
 * agree on the tags by position.
 */
package com.dataeye.message;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

/**
 * The device record that every part collects. Null strings are left out on write, and every field
 * is optional on read.
 */
public final class DeviceInfoData extends ByteStruct implements Cloneable {

	public int platform = 1;
	public String imei = "";
	public String imei2 = "";
	public String macAddress = "";
	public String androidId = "";
	public String fallbackId = "";
	public String osVersion = "";
	public String model = "";
	public String brand = "";
	public String language = "";
	public String country = "";
	public String timeZone = "";
	public String resolution = "";
	public String adId = "";
	public String cpuAbi = "";
	public int networkType = 0;
	public String carrier = "";
	public String ipAddress = "";
	public String sdkVersion = "";
	public String latitude = "";
	public String longitude = "";

	/**
	 * Each string's position in this array plus 2 is its tag: imei is 2 and longitude is 20.
	 * Inserting or moving an entry changes the tags of all later ones and breaks data already
	 * written.
	 */
	private String[] strings() {
		return new String[] { imei, imei2, macAddress, androidId, fallbackId, osVersion, model, brand,
				language, country, timeZone, resolution, adId, cpuAbi, carrier, ipAddress, sdkVersion,
				latitude, longitude };
	}

	@Override
	public void writeTo(ByteWriter _os)
	{
		_os.writeInt(platform, 0);
		_os.writeInt(networkType, 1);
		String[] values = strings();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null)
				_os.writeString(values[i], i + 2);
		}
	}

	@Override
	public void readFrom(ByteReader _is)
	{
		// The ints are read before the strings because the reader only moves forward through
		// ascending tags.
		platform = _is.readInt(platform, 0, false);
		networkType = _is.readInt(networkType, 1, false);
		// The array holds the current values as defaults; it holds references, not the fields, so
		// each result is copied back to its field below.
		String[] v = strings();
		for (int i = 0; i < v.length; i++) {
			v[i] = _is.readString(v[i], i + 2, false);
		}
		imei = v[0]; imei2 = v[1]; macAddress = v[2]; androidId = v[3]; fallbackId = v[4];
		osVersion = v[5]; model = v[6]; brand = v[7]; language = v[8]; country = v[9];
		timeZone = v[10]; resolution = v[11]; adId = v[12]; cpuAbi = v[13]; carrier = v[14];
		ipAddress = v[15]; sdkVersion = v[16]; latitude = v[17]; longitude = v[18];
	}
}
