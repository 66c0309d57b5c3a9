/*
 * Stand-in for the WeChat SDK's BaseResp: the answer WeChat hands back to the app's IWXAPIEventHandler.
 * errCode 0 is success, -1 failure, -2 cancelled by the user.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;

    public String errStr;
}
