/*
 * Static facade for custom event tracking: every overload forwards its arguments unchanged to the
 * matching EventTracker method, so validation and storage rules live there.
 */
package com.dataeye.channel.tv;

import com.dataeye.cache.EventTracker;

import java.util.Map;

/**
 * Interface of Event Tracker.
 */
public class DCEvent
{

    /**
     * trace user's behavior from channel
     */
    public static void onEvent(String eventId)
    {
        EventTracker.onEvent(eventId);
    }

    /**
     * The params map is raw-typed; callers such as the JS bridge pass String-to-String maps.
     */
    public static void onEvent(String eventId, Map params)
    {
        EventTracker.onEventWithParams(eventId, params);
    }

    /**
     * Event Identifier + Parameter Value
     */
    public static void onEvent(String eventId, String label)
    {
        EventTracker.onEventWithValue(eventId, label);
    }

    /**
     * Trace event's occurring times
     */
    public static void onEventCount(String eventId, int count)
    {
        EventTracker.onEventCount(eventId, count);
    }

     
    /**
     * Trace event's duration
     */
    public static void onEventDuration(String eventId, long duration)
    {
        EventTracker.onEventDuration(eventId, duration);
    }

    /**
     * Duration plus a single label, mirroring onEvent(eventId, label).
     */
    public static void onEventDuration(String eventId, String label, long duration)
    {
        EventTracker.onEventDurationWithValue(eventId, label, duration);
    }

    public static void onEventDuration(String eventId, Map params, long duration)
    {
        EventTracker.onEventDurationWithParams(eventId, params, duration);
    }

    /**
     * Begin and end overloads come in plain and params forms; each just forwards, so any pairing
     * between them is done inside EventTracker.
     */
    public static void onEventBegin(String eventId)
    {
        EventTracker.onEventBegin(eventId);
    }

    public static void onEventEnd(String eventId)
    {
        EventTracker.onEventEnd(eventId);
    }

    /**
     * Params variant of the begin call; the map is passed through as given.
     */
    public static void onEventBegin(String eventId, Map params)
    {
        EventTracker.onEventBeginWithParams(eventId, params);
    }

    public static void onEventEnd(String eventId, Map params)
    {
        EventTracker.onEventEndWithParams(eventId, params);
    }
}
