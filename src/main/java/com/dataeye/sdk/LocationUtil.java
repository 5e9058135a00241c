/*
 * Asks LocationManager for the last known fix from GPS and then from the network provider, without
 * requesting a new fix.
 */
package com.dataeye.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known position, from GPS or else the network, as latitude and longitude strings.
 */
public class LocationUtil {
    public static String[] getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    // Returns the first provider's fix, with latitude and longitude as the
                    // doubles' decimal strings.
                    return new String[] { location.getLatitude() + "", location.getLongitude() + "" };
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when neither provider has a fix or a call throws, such as a SecurityException
        // without location permission.
        return null;
    }
}
