/*
 * Stand-in for the iFlytek speech SDK's obfuscated class com.iflytek.common.a.d: the target that the proxy g
 * forwards callback events to. The stand-in writes each event to the log under the tag "iflytek".
 */
package com.iflytek.common.a;

import android.util.Log;

final class d {

    /** Entry the proxy g calls to reach d's private handler. */
    static void access$4100(d target, String eventID, int errorCode) {
        target.onEvent(eventID, errorCode);
    }

    private void onEvent(String eventID, int errorCode) {
        Log.d("iflytek", "event " + eventID + " errorCode " + errorCode);
    }
}
