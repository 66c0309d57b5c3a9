/*
 * Reports the result of a WeChat Pay request. On creation, and on each later intent, the incoming
 * intent is passed to the WeChat API, which calls back into onResp. onResp maps the error code to
 * a result text and the paySuccess flag. It then builds a non-cancelable dialog whose button
 * raises the shared pay-change flag and opens MainActivity on tab 3.
 */
package cn.brimetor.find.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.MainActivity;
import cn.brimetor.find.common.constant.Constant;
import cn.brimetor.find.common.ui.MyAlertDialog;
import cn.brimetor.find.common.utils.LogUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	private LogUtil mylogger = LogUtil.getLogger();
	private boolean paySuccess = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_result);
      	// The api handle must exist before handleIntent runs here, and onNewIntent reuses it.
      	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	/**
	 * Only closes the activity; unlike the dialog button, it neither sets the pay flag nor opens
	 * MainActivity.
	 */
	public void onOKClick(View v){
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent, so later getIntent calls return this newer one instead of
		// the launch intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		mylogger.w("微信支付  req = " + req);
	}

	@Override
	public void onResp(BaseResp resp) {
		mylogger.w("微信支付返回码, errCode = " + resp.errCode + "，返回信息 = " + resp.errStr);
		String payResult = "";
		// Example: errCode -2 gives the user-cancelled text. Every code other than 0 or -2,
		// including -1, gives the failure text and leaves paySuccess false.
		switch (resp.errCode){//0表示成功
		case 0:
			paySuccess = true;
			payResult = "成功.";
			break;
		case  -1:
			payResult = "失败.";
			paySuccess = false;
			break;
		case  -2:
			paySuccess = false;
			payResult = "用户取消.";
			break;
		default:
			payResult = "失败.";
			paySuccess = false;
			break;
		}

			final MyAlertDialog alertDialog=new MyAlertDialog(this);
			alertDialog.setTitle("提示");
			alertDialog.setMessage("微信支付结果："+payResult);
			alertDialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// The shared static flag is set before MainActivity is started, so it already
					// reads true when that activity runs.
					Constant.isPayStatChange=true;
					Intent intent=new Intent(WXPayEntryActivity.this,MainActivity.class);
					intent.putExtra("defaultTab", 3);
					startActivity(intent);
					finish();
				}
			});
			alertDialog.setCancelable(false);



	}
	
}
