/*
 * Stand-in for the iFlytek speech SDK's obfuscated callback interface com.iflytek.common.a.b:
 * an event id and its error code (g.java implements it).
 */
package com.iflytek.common.a;

interface b {

    void a(String eventID, int errorCode);
}
