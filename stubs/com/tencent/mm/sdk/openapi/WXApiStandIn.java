/*
 * Stand-in for the WeChat SDK's IWXAPI implementation (made by WXAPIFactory). It carries a pay answer from
 * sendReq to the app's WXPayEntryActivity in intent extras and reads it back in handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

class WXApiStandIn implements IWXAPI {

    private static final String TAG = "WXApiStandIn";

    static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    static final String EXTRA_ERR_STR = "wx_stand_in_err_str";

    /** The activity WeChat answers a payment to, under the app's own package. */
    private static final String PAY_ENTRY = ".wxapi.WXPayEntryActivity";

    private final Context context;
    private String appId;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        Log.i(TAG, "registerApp " + appId);
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        // The fields are not checked here, whereas WeChat's sendReq returns false when
        // PayReq.checkArgs fails.
        PayReq pay = (PayReq) req;
        int errCode = WXAPIFactory.getPayErrCode();
        Log.i(TAG, "sendReq pay prepayId=" + pay.prepayId + " appId=" + appId + " -> errCode " + errCode);

        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + PAY_ENTRY);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        intent.putExtra(EXTRA_ERR_STR, WXAPIFactory.getPayErrStr());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** Returns false for an intent that carries no WeChat answer. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WXAPIFactory.DEFAULT_PAY_ERR_CODE);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        handler.onResp(resp);
        return true;
    }
}
