/*
 * Holds ten descriptive strings at tags 0 to 9 and two flags at tags 10 and 11. writeTo skips any
 * string that is null, and readFrom marks every tag optional. Any subset of these fields may
 * therefore be absent from the stream and still be read.
 */
package com.dataeye.protocol;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteWriter;
import com.dataeye.serial.ByteStruct;

public final class ExtraInfo extends ByteStruct implements Cloneable {
    public String title = "";

    public String url = "";

    public String content = "";

    public String label = "";

    public String iconUrl = "";

    public String description = "";

    public String tag = "";

    public String sourceApp = "";

    public String channelName = "";

    public String remark = "";

    /**
     * Both flags start true and are always written, unlike the strings.
     */
    public boolean enabled = true;

    public boolean visible = true;

    public ExtraInfo() {}

    @Override
    public void writeTo(ByteWriter wup) {
        if(null != title) {
            wup.write(title, 0);
        }
        if(null != url) {
            wup.write(url, 1);
        }
        if(null != content) {
            wup.write(content, 2);
        }
        if(null != label) {
            wup.write(label, 3);
        }
        if(null != iconUrl) {
            wup.write(iconUrl, 4);
        }
        if(null != description) {
            wup.write(description, 5);
        }
        if(null != tag) {
            wup.write(tag, 6);
        }
        if(null != sourceApp) {
            wup.write(sourceApp, 7);
        }
        if(null != channelName) {
            wup.write(channelName, 8);
        }
        if(null != remark) {
            wup.write(remark, 9);
        }
        wup.write(enabled, 10);
        wup.write(visible, 11);
    }

    @Override
    public void readFrom(ByteReader rup) {
        // String reads pass only the tag and the required flag; the two boolean reads pass the
        // current value instead, which selects the boolean overload.
        title = rup.read(0, false);

        url = rup.read(1, false);

        content = rup.read(2, false);

        label = rup.read(3, false);

        iconUrl = rup.read(4, false);

        description = rup.read(5, false);

        tag = rup.read(6, false);

        sourceApp = rup.read(7, false);

        channelName = rup.read(8, false);

        remark = rup.read(9, false);

        enabled = rup.read(enabled, 10, false);

        visible = rup.read(visible, 11, false);

    }
}
