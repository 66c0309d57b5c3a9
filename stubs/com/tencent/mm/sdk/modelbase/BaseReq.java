/*
 * Stand-in for the WeChat SDK's BaseReq: the common type of the requests an app sends to WeChat
 * (here only PayReq).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
