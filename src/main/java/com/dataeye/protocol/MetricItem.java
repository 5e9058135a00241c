/*
 * Encodes a begin index, end index, score and final flag as tags 0 to 3; readFrom requires the two
 * indices and treats score and isFinal as optional.
 */
package com.dataeye.protocol;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteWriter;
import com.dataeye.serial.ByteStruct;

public final class MetricItem extends ByteStruct implements Cloneable {
    public int beginIndex = 0;

    public int endIndex = 0;

    public int score = 0;

    public boolean isFinal = false;

    public MetricItem() {}

    /**
     * The parameter order matches the tag order, 0 through 3.
     */
    public MetricItem(int beginIndex, int endIndex, int score, boolean isFinal) {
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
        this.isFinal = isFinal;
        this.score = score;
    }

    @Override
    public void writeTo(ByteWriter wup) {
        wup.write(beginIndex, 0);
        wup.write(endIndex, 1);
        wup.write(score, 2);
        wup.write(isFinal, 3);
    }

    @Override
    public void readFrom(ByteReader rup) {
        beginIndex = rup.read(beginIndex, 0, true);

        endIndex = rup.read(endIndex, 1, true);

        score = rup.read(score, 2, false);

        isFinal = rup.read(isFinal, 3, false);

    }
}
