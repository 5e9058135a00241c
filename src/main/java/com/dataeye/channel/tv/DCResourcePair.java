package com.dataeye.channel.tv;

import com.dataeye.message.KeyValuePair;

/**
 * Pair with value1 as the resource location id and value2 as the resource id.
 */
public class DCResourcePair extends KeyValuePair {

    public DCResourcePair()
    {
        super();
    }

    /**
     * Package-private constructor. Callers go through newBuilder().
     */
    DCResourcePair(String rlId, String resId)
    {
        this.value1 = rlId;
        this.value2 = resId;
    }

    public static DCResourcePair$DCResourcePairBuilder newBuilder()
    {
        return new DCResourcePair$DCResourcePairBuilder();
    }

}
