/*
 * Stand-in for Tencent's MTA statistics SDK (com.tencent.stat.StatService). Nothing is sent anywhere:
 * each custom event is written to the log under the tag "StatService", with its key/value properties.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {

    public static final String TAG = "StatService";

    /** Records one custom event; properties may be null. */
    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i(TAG, "event=" + eventId + " properties=" + (properties == null ? "{}" : properties.toString()));
    }
}
