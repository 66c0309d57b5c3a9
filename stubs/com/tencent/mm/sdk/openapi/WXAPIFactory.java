/*
 * Stand-in for the WeChat SDK's WXAPIFactory. WeChat can't run here, so the IWXAPI it gives pays nothing:
 * sendReq(PayReq) hands the pay answer straight to the app's <package>.wxapi.WXPayEntryActivity, as WeChat
 * would after its cashier closes, and that activity's handleIntent turns it into a BaseResp for onResp.
 * The answer is "not paid" (errCode -1) unless a test set another one with setPayAnswer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static final int DEFAULT_PAY_ERR_CODE = -1;
    public static final String DEFAULT_PAY_ERR_STR = "未支付（微信支付替身不付款）";

    private static int payErrCode = DEFAULT_PAY_ERR_CODE;
    private static String payErrStr = DEFAULT_PAY_ERR_STR;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn(context, appId);
    }

    /**
     * For tests: the answer every later WeChat payment gets (0 paid, -1 failed, -2 cancelled).
     * setPayAnswer(DEFAULT_PAY_ERR_CODE, DEFAULT_PAY_ERR_STR) restores the unpaid answer.
     */
    public static synchronized void setPayAnswer(int errCode, String errStr) {
        payErrCode = errCode;
        payErrStr = errStr;
    }

    static synchronized int getPayErrCode() {
        return payErrCode;
    }

    static synchronized String getPayErrStr() {
        return payErrStr;
    }
}
