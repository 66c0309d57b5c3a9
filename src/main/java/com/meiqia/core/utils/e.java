/*
 * Logging helpers under one tag: a always logs at error level, b logs at debug only while
 * MeiQiaService.a_3 is true, and c always logs at debug with a "test  " prefix.
 */
package com.meiqia.core.utils;

import android.util.Log;

import com.meiqia.core.MeiQiaService;

public class e {
    public static void a(String errorMessage) {
        Log.e("meiqia_log", errorMessage);
    }

    public static void b(String message) {
        if (MeiQiaService.a_3) {
            Log.d("meiqia_log", message);
        }
    }

    public static void c(String message) {
        Log.d("meiqia_log", "test  " + message);
    }
}
