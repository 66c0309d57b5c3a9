/*
 * Shows the amount due for one order and lets the user pay it through WeChat or Alipay. The order
 * serial and an initial amount come in as intent extras; onCreate shows that amount, then asks the
 * server for the order detail, whose price replaces it, and pull-to-refresh repeats that request.
 * Each pay button posts the serial to a server endpoint that returns signed payment data. WeChat
 * data is packed into a PayReq and sent through the IWXAPI created in onCreate. The Alipay string
 * goes to PayTask on a worker thread, and its result returns to the main thread through mHandler.
 */
package cn.brimetor.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Constant;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.entity.OrderDetailItem;
import cn.brimetor.find.common.entity.Orderdetail;
import cn.brimetor.find.common.entity.WXPayItem;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.utils.AmountUtils;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.alipay.android.msp.demo.PayResult;
import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;

import java.lang.reflect.Type;
import java.util.Map;

public final class PayActivity extends BaseTopActivity {
	private LogUtil mylogger = LogUtil.getLogger();

	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Order serial from the intent; sent as "sn" to both payment endpoints and as "ordersn" to the
	 * order detail endpoint.
	 */
	private String ordersn;
	/**
	 * Amount shown before the order detail arrives; initData overwrites the label and leaves this
	 * field unchanged.
	 */
	private String amount;
	
	private TextView tvAmount;
	
	@Override
	public String getTopTitle() {
		return "选择支付方式";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		StatService.trackCustomKVEvent(self, "to_pay", null);
		
		// The api field must be set here, before any pay click, because sendPayReq calls
		// api.sendReq without checking it.
		api  = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		
		
		ordersn = getIntent().getStringExtra("ordersn");
		amount = getIntent().getStringExtra("amount");
		
		initViews();
		
		// The first load shows no request dialog; the pull-to-refresh view is completed on both
		// the success and the error path.
		getOrderDetailTask(ordersn);
	}
	
	private void initViews() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getOrderDetailTask(ordersn);
			}
        });

		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvAmount.setText( "￥"+amount );

	}

	
	/**
	 * Picks the price to show from the order detail and writes it into tvAmount, replacing the
	 * amount that came from the intent.
	 */
	private void initData(OrderDetailItem item) {
		Orderdetail order = item.orderdetail;

		String curPriceStr = "0";
		try {

			// yamount is used when non-empty, otherwise amount; either is parsed as a long and
			// formatted by AmountUtils.changeF2Y. If parsing throws, or order is null, the
			// exception is caught and curPriceStr stays "0", so the label reads "￥0".
			if(!TextUtils.isEmpty(order.yamount))
				curPriceStr = AmountUtils.changeF2Y( Long.parseLong(order.yamount) );
			else
				curPriceStr = AmountUtils.changeF2Y( Long.parseLong(order.amount) );
		} catch (NumberFormatException e) {
		} catch (Exception e) {
		}

		tvAmount.setText( "￥"+curPriceStr );
	}
	
	
	
	/** 微信支付 */
	public void onWXPayClick(View v) {
		wxPayTask(ordersn);
	}
	
	/** 支付宝支付 */
	public void onAlipayClick(View v) {
		aliPayTask(ordersn);
	}

	/**
	 * what codes for messages sent to mHandler; payByAlipay sends SDK_PAY_FLAG with the raw Alipay
	 * result string as obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * on the UI thread and may show toasts and start activities for results posted from the pay
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(self, "支付成功", Toast.LENGTH_SHORT).show();
					
					// On success the shared flag is set, MainActivity is opened with defaultTab 3,
					// and this screen is closed; the other statuses only show a toast and keep the
					// screen open.
					Constant.isPayStatChange = true;
					Intent intent = new Intent(self, MainActivity.class);  
					intent.putExtra("defaultTab", 3);
					startActivity(intent);
					finish();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(self, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(self, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case SDK_CHECK_FLAG: {
				Toast.makeText(self, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and its result
	 * reaches the UI only through mHandler. The "pay_done" event is logged right after the thread
	 * starts, before any result is known.
	 */
	public void payByAlipay(final String payInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(self);
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
		StatService.trackCustomKVEvent(self, "pay_done", null);
	};
	

	private IWXAPI api;
	// 微信支付
	private void sendPayReq(WXPayItem wxOrderResult) {
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = wxOrderResult.partnerid;
		req.prepayId = wxOrderResult.prepayid;
		req.nonceStr = wxOrderResult.noncestr;
		req.timeStamp = wxOrderResult.timestamp;
		req.packageValue = wxOrderResult.packagev;
		req.sign = wxOrderResult.sign;
		
		mylogger.w("WXPayResult == "+wxOrderResult);
		
		boolean flag = api.sendReq(req);
		mylogger.w("调用微信支付 :: flag == " +flag );

		StatService.trackCustomKVEvent(self, "pay_done", null);
		finish();
	}
	
	
	
	//////////////////------------------  TASK
	
	/** 获取微信支付信息 */
	private void wxPayTask(final String sn) {
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
			return;
		}
		showRequestDialog("数据加载中...");

		GsonRequest<ReturnResult<WXPayItem>> request = new GsonRequest<ReturnResult<WXPayItem>>(self,
				Request.Method.POST,
				Urls.payOrder_url,
				new Response.Listener<ReturnResult<WXPayItem>>() {
			@Override
			public void onResponse(ReturnResult<WXPayItem> result) {
				cancelRequestDialog();
				if( result.isSucceed() ){
					sendPayReq(result.data);
				}else{
					result.showPromptAndSkip(self);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelRequestDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				RequestParameters params = new RequestParameters();
				
				params.put("sn", sn);
				
				return params.getParams();
			}
			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult<WXPayItem>>() {
				}.getType();
			}

		};

		// 30-second timeout and zero retries, so a POST that times out is not sent again.
		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}
	
	/** 获取支付宝支付信息 */
	private void aliPayTask(final String sn) {
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
			return;
		}
		showRequestDialog("数据加载中...");

		GsonRequest<ReturnResult<String>> request = new GsonRequest<ReturnResult<String>>(self,
				Request.Method.POST,
				Urls.alipayOrder_url,
				new Response.Listener<ReturnResult<String>>() {
			@Override
			public void onResponse(ReturnResult<String> result) {
				cancelRequestDialog();
				if( result.isSucceed() ){
					payByAlipay(result.data);
				}else{
					result.showPromptAndSkip(self);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelRequestDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				RequestParameters params = new RequestParameters();
				
				params.put("sn", sn);
				
				return params.getParams();
			}

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult<String>>() {
				}.getType();
			}

		};

		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}
	
	
	/** 获取订单详情 */
	private void getOrderDetailTask(final String ordersn) {

		GsonRequest<ReturnResult<OrderDetailItem>> request = new GsonRequest<ReturnResult<OrderDetailItem>>(self,
				Request.Method.POST,
				Urls.orderDetail_url,
				new Response.Listener<ReturnResult<OrderDetailItem>>() {
			@Override
			public void onResponse(ReturnResult<OrderDetailItem> result) {
				// Stops the refresh spinner before looking at the result; the error listener does
				// the same, so the spinner ends on every outcome.
				mPullRefreshScrollView.onRefreshComplete();
				if( result.isSucceed() ){

					initData(result.data);

				}else{
					result.showPromptAndSkip(self);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mPullRefreshScrollView.onRefreshComplete();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				RequestParameters params = new RequestParameters();
				
				params.put("ordersn", ordersn);
				
				return params.getParams();
			}
			

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult<OrderDetailItem>>() {
				}.getType();
			}

		};

		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}


}
