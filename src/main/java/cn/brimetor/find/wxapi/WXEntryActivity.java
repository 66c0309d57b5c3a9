/*
 * An activity that accepts WeChat requests and responses through IWXAPIEventHandler, but both
 * handlers are empty, so nothing is done with them.
 */
package cn.brimetor.find.wxapi;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调
 */
public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

}
