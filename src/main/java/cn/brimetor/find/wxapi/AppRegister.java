/*
 * A broadcast receiver that, whenever it receives any broadcast, creates a WeChat API handle and
 * registers the app id with WeChat, ignoring the intent's contents.
 */
package cn.brimetor.find.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /*
		 * 将该 app 注册到微信
		 */
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
