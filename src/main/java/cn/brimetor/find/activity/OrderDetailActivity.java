/*
 * Shows one order's details, fetched by the order number taken from the launching intent. onCreate
 * binds the views and posts a detail request. A successful reply fills the views in initData,
 * which also sets the price string and logistics codes later read by the pay and logistics
 * handlers. The pay, logistics and cancel handlers are public methods taking a View, and onClick
 * handles the customer-service row. The cancel dialog's yes button posts a cancel request, and
 * success closes the screen.
 */
package cn.brimetor.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.adapter.OrderDetailSkuAdapter;
import cn.brimetor.find.common.constant.OrderStatus;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.entity.OrderDetailItem;
import cn.brimetor.find.common.entity.Orderdetail;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.ui.AutoHeightListView;
import cn.brimetor.find.common.ui.MyAlertDialog;
import cn.brimetor.find.common.utils.AmountUtils;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.tencent.stat.StatService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *  订单详情
 */
public final class OrderDetailActivity extends BaseTopActivity implements View.OnClickListener{

	private AutoHeightListView listView1;
	private TextView tvOrderNO,tvName,tvPhone,tvAddress,tvAmount,tvOrderStat,tvInvPayee,tvInvType,
	tvInvContent,tvFreight, tvTsname, tvTsordersn;
	private View layInvoice, layBottom, layKefu, layLogistics;
	private OrderDetailSkuAdapter mAdapter;
	/**
	 * Amount string for PayActivity. It stays empty until initData runs.
	 */
	private String curPriceStr = "";

	private String ordersn;
	/**
	 * Both codes stay empty unless the order has a tracking number.
	 */
	private String mTscode = "";
	private String mTsordersn = "";

	@Override
	public String getTopTitle(){
		return "订单详情";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		StatService.trackCustomKVEvent(self, "order_details", null);

		ordersn = getIntent().getStringExtra("ordersn");
		initViews();
		// Must follow initViews because the reply handler writes into these views.
		getOrderDetailTask(ordersn);
	}
 
	private void initViews(){
		layKefu = findViewById(R.id.layKefu);
		layKefu.setVisibility(View.VISIBLE);
		layLogistics = findViewById(R.id.layLogistics);
		listView1 = (AutoHeightListView) findViewById(R.id.listView1);	
		tvOrderNO = (TextView) findViewById(R.id.tvOrderNO);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvFreight = (TextView) findViewById(R.id.tvFreight);
		tvOrderStat = (TextView) findViewById(R.id.tvOrderStat);
		tvInvPayee = (TextView) findViewById(R.id.tvInvPayee);
		tvInvType = (TextView) findViewById(R.id.tvInvType);
		tvInvContent = (TextView) findViewById(R.id.tvInvContent);
		tvTsname = (TextView) findViewById(R.id.tvTsname);
		tvTsordersn = (TextView) findViewById(R.id.tvTsordersn);
		layInvoice = findViewById(R.id.layInvoice);
		layBottom = findViewById(R.id.layBottom);
		layKefu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.layKefu:
			// The stored username serves as both the chat visitor's customized id and the tel
			// entry. It is sent together with this order number in the client info.
			String phone = (String) SharedPreferencesUtils.getParam(self, "username", "");
			HashMap<String, String> clientInfo = new HashMap<String , String>();
			clientInfo.put("tel", phone);
			clientInfo.put("skuid", "");
			clientInfo.put("ordersn", ordersn);
			Intent intent = new MQIntentBuilder(this).setCustomizedId(phone)
					.setClientInfo(clientInfo).build();
			startActivity(intent);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * 支付
	 */
	public void onPayClick(View v) {
		// Passes PayActivity the order number and the same amount string shown in tvAmount.
		Intent intent = new Intent(self, PayActivity.class);
		intent.putExtra("ordersn", ordersn);
		intent.putExtra("amount", curPriceStr);
		startActivity(intent);
	}
	
	/**
	 * 查询物流
	 */
	public void onLogisticsClick(View v){
		Intent intent = new Intent(self, WebviewActivity.class);
		intent.putExtra("mTitle", "快递查询");
		// Sends the carrier code and tracking number saved by initData, or empty strings if none
		// were saved.
		intent.putExtra("mTscode", mTscode);
		intent.putExtra("mTsordersn", mTsordersn);
		startActivity(intent);
	}
	/**
	 * 取消
	 */
	public void onCancelClick(View v){
		final MyAlertDialog alertDialog = new MyAlertDialog(self);
		alertDialog.setTitle("提示");
		alertDialog.setMessage("您确定要取消该订单吗？");
		alertDialog.setPositiveButton("是", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operateOrderTask(ordersn);
			}
		});	

		alertDialog.setNegativeButton("否", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});			

		alertDialog.setCancelable(false);
	}

	private void initData(OrderDetailItem item){
		Orderdetail order = item.orderdetail;
		if (order != null) {
			try {
				// A non-empty yamount wins over amount. Either one is parsed as a whole number and
				// passed to AmountUtils.changeF2Y. A non-numeric or null amount makes parseLong
				// throw, and the price then becomes "0".
				if(!TextUtils.isEmpty(order.yamount))
					curPriceStr = AmountUtils.changeF2Y(Long.parseLong(order.yamount));
				else
					curPriceStr = AmountUtils.changeF2Y(Long.parseLong(order.amount));
			} catch (NumberFormatException e) {
				curPriceStr = "0";
			} catch (Exception e){
				curPriceStr = "0";
			}

			// The invoice block appears only when there is invoice content, and the payee is
			// filled together with it.
			if (TextUtils.isEmpty(order.invcontent)) {
				layInvoice.setVisibility(View.GONE);
			} else {
				layInvoice.setVisibility(View.VISIBLE);
				tvInvContent.setText(order.invcontent);
				tvInvPayee.setText(order.invpayee);
			}
			// A tracking number both shows the logistics row and saves the codes that
			// onLogisticsClick passes on.
			if (!TextUtils.isEmpty(order.tsordersn)) {
				layLogistics.setVisibility(View.VISIBLE);
				tvTsname.setText(order.tsname + "：");
				tvTsordersn.setText(order.tsordersn);
				mTscode = order.tscode;
				mTsordersn = order.tsordersn;
			} else {
				layLogistics.setVisibility(View.GONE);
			}
			// Status "0" is the unpaid case. It shows the bottom bar here and red status text
			// below, while every other status hides the bar and uses black text.
			if("0".equals(order.status)){// 未支付	
				layBottom.setVisibility(View.VISIBLE);
			}else{
				layBottom.setVisibility(View.GONE);
			}
			tvOrderNO.setText(Utils.getSubString(order.ordersn, 16));
			tvOrderStat.setText(OrderStatus.getMsgByKey(order.status));
			if ("0".equals(order.status)) {
				tvOrderStat.setTextColor(getResources().getColor(R.color.red));
			} else {
				tvOrderStat.setTextColor(getResources().getColor(R.color.black));
			}
			tvName.setText(order.consignee);
			tvPhone.setText(order.mobile);
			tvAddress.setText(order.address);
			tvAmount.setText("￥" + curPriceStr);

			// The SKU list comes from order.skulist through a new adapter.
			mAdapter = new OrderDetailSkuAdapter(self);
			listView1.setAdapter(mAdapter);
			mAdapter.setItems(order.skulist);
		}
	}
	
	/**
	 * Posts the order number as a form parameter. A non-success result lets ReturnResult show its
	 * own prompt, and a network error leaves the views unfilled.
	 */
	private void getOrderDetailTask(final String ordersn) {
		
		GsonRequest<ReturnResult<OrderDetailItem>> request = new GsonRequest<ReturnResult<OrderDetailItem>>(
				self, Method.POST, Urls.orderDetail_url,
				new Response.Listener<ReturnResult<OrderDetailItem>>() {
					@Override
					public void onResponse(ReturnResult<OrderDetailItem> result) {
						if (result.isSucceed()) {
							initData(result.data);
						} else{
							result.showPromptAndSkip(self);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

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
				// The TypeToken captures the full generic type ReturnResult<OrderDetailItem>,
				// which a plain Class object cannot express.
				return new TypeToken<ReturnResult<OrderDetailItem>>() {
				}.getType();
			}
		};

		// The 30 000 ms timeout with 0 retries means the POST is sent at most once.
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}

	/**
	 * When offline it returns with a toast before any progress dialog is shown. Once the dialog is
	 * shown, both the success and error listeners close it.
	 */
	private void operateOrderTask(final String ordersn){
		if(!Utils.isNetworkAvailable(self)){
			ToastHelper.ToastSht("请检查网络.", self);
			return;
		}
		showRequestDialog("操作中...");
		String url =  Urls.cancelOrder_url;
		GsonRequest<ReturnResult> request = new GsonRequest<ReturnResult>(self,
				Method.POST, url, new Response.Listener<ReturnResult>() {
					@Override
					public void onResponse(ReturnResult result) {
						cancelRequestDialog();
						if (result.isSucceed()) {
							// Closing the screen is the only sign of a successful cancel.
							finish();
						} else{
							result.showPromptAndSkip(self);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						cancelRequestDialog();
					}
				}){ 

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				RequestParameters params = new RequestParameters();
				params.put("ordersn", ordersn);
				return params.getParams();
			}

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult>(){}.getType();
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}
}
