/*
 * Pair of a resource-location id and a resource id, stored in KeyValuePair's value1 and value2 and
 * built through a builder that refuses an empty location id.
 */
package com.dataeye.channel.tv;

import android.text.TextUtils;

import com.dataeye.cache.Logger;
import com.dataeye.message.KeyValuePair;

public class DCResourcePair extends KeyValuePair {

    public DCResourcePair()
    {
        super();
    }

    /**
     * Package-private, so code outside this package must go through the builder and its check.
     */
    DCResourcePair(String rlId, String resId)
    {
        this.value1 = rlId;
        this.value2 = resId;
    }

    public static DCResourcePairBuilder newBuilder()
    {
        return new DCResourcePairBuilder();
    }

    public static class DCResourcePairBuilder {
        public String rlId = "";
        public String resId = "";

        public DCResourcePairBuilder setResourceLocationId(String rlId) {
            this.rlId = rlId;
            return this;
        }

        public DCResourcePairBuilder setResourceId(String resId) {
            this.resId = resId;
            return this;
        }

        /**
         * Returns null rather than throwing when rlId is null or ""; resId may stay empty.
         */
        public DCResourcePair build() {
            if (TextUtils.isEmpty(rlId)) {
                Logger.logDefaultTrace("Invoke DCResourcePairBuilder.build fail,return null  , reason : rlId is null ");
                return null;
            }
            return new DCResourcePair(rlId, resId);
        }
    }
}
