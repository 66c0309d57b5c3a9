/*
 * Runs the order confirmation screen. It turns the purchase notes passed in the intent into a SKU
 * list, shows them, and prices them in fen, adding a 10% tax when an invoice is toggled on. It
 * loads a default consignee from the server, lets the user pick an address or an invoice in child
 * activities, and posts the order. Every step writes into the shared mProduceOrderItem payload,
 * and totalfee/totalfeeDis from getAmount are read at submit. After a successful submit, the local
 * purchase notes are deleted and the app opens payment, or, for a zero amount, checks the order
 * status and opens the order detail.
 */
package cn.brimetor.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.brimetor.find.R;
import cn.brimetor.find.adapter.FirmOrderAdapter;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.db.entity.OrderAddress;
import cn.brimetor.find.common.db.entity.OrderInvoice;
import cn.brimetor.find.common.db.entity.PurchaseNote;
import cn.brimetor.find.common.entity.ConsigneeInfo;
import cn.brimetor.find.common.entity.OrderSn;
import cn.brimetor.find.common.entity.ProduceOrderItem;
import cn.brimetor.find.common.entity.SingleOrderStat;
import cn.brimetor.find.common.entity.SkuItem;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.ui.AutoHeightListView;
import cn.brimetor.find.common.utils.AmountUtils;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.stat.StatService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 描述：确认订单
 *
 */
public final  class FirmOrderActivity extends BaseTopActivity implements View.OnClickListener {
	/**
	 * Only used to log the submit tap.
	 */
	private LogUtil mylogger = LogUtil.getLogger();

	/**
	 * Bound in initViews; tvAmount and tvAmount2 always show the same text, totalfeeDis.
	 */
	private TextView tvName, tvPhone, tvAddress, tvAmount,tvAmount2, tvFreight, tvInvInfo, tvInvPayee, tvInvType, tvInvContent, tvAddressInfo,tvTaxes,tvTaxes2;
	private ToggleButton tgbInvoice;
	private View layInvoice, layInvoice2,laySubmit, layInvoiceContent,layAddressInfo;
	private AutoHeightListView listView1;
	private FirmOrderAdapter adapter;
	/**
	 * Read from the "orderList" intent extra in onCreate. getAmount and the adapter use this list
	 * directly, not skulist.
	 */
	private ArrayList<PurchaseNote> orderList;
	
	/**
	 * Order payload that Gson sends as "pdata". Consignee fields come from initAddress or
	 * onActivityResult, invoice fields from initInvoice or onActivityResult, and amount and
	 * skulist from onSubmitClick.
	 */
	private ProduceOrderItem mProduceOrderItem;
	/**
	 * Whole fen without tax, truncated from getAmount's float total. A total of 750.0 gives "750",
	 * and the string "0" is what produceOrderTask treats as free.
	 */
	private String totalfee="";//订单总额（分）
	/**
	 * Display amount. Unlike totalfee, it includes the tax when an invoice is on, and it is the
	 * amount passed to PayActivity.
	 */
	private String totalfeeDis="";//价格转换字符串
	/**
	 * Built in onCreate with one SkuItem per purchase note, in list order.
	 */
	private List<SkuItem> skulist=new ArrayList<SkuItem>();
	private SkuItem[] skus;
	/**
	 * Comma-separated purchase note ids, e.g. "12,15,20". Used to delete the notes from the local
	 * database once the server accepts the order.
	 */
	private StringBuffer ids = new StringBuffer();//记录每个订单ID
	private Gson gson = new Gson();
	/**
	 * Only onSubmitClick reads this flag, to decide whether an invoice payee is required.
	 */
	private String isinvoice = "0";//是否需要开发票，0：不需要，1：需要
	/**
	 * Starts as an empty object. The consignee response replaces it with result.data, which may be
	 * null. onActivityResult recreates it when null, and it is passed to both child activities.
	 */
	private ConsigneeInfo  mConsigneeInfo= new ConsigneeInfo();//收货地址
	/**
	 * Only assigned in getAmount's invoice branch, so it stays "" until the toggle is first turned
	 * on and keeps its last value after the toggle is turned off.
	 */
	private String taxesVal="";//税额
	/**
	 * Title shown by the base activity's top bar.
	 */
	@Override
	public String getTopTitle() {
		return "确认订单";
	}

	/**
	 * Order matters here: skulist and ids are built first, then mProduceOrderItem is created, and
	 * only then are the views wired and the consignee request sent, because the toggle listener
	 * and the response callback both write into mProduceOrderItem.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_firm_order);

		// Reports an "order" event each time this activity is created.
		StatService.trackCustomKVEvent(self, "order", null);
		orderList = (ArrayList<PurchaseNote>) getIntent().getSerializableExtra("orderList");
		String curprice = "";//当前SKU单价
		// A null or empty list leaves skulist and ids empty.
		if (orderList != null && orderList.size() > 0) {
			int i = 0;
			for (PurchaseNote item : orderList) {
				// Puts a comma before every id except the first.
				if (i > 0) {
					ids.append(",");

				}
				ids.append(item.id);
				i++;
				// Unit price by skutype: "0" uses price, "1" is free and sent as "0", "2" uses
				// sprice. This matches the pricing in getAmount.
				if ("0".equals(item.skutype)) {
					curprice = item.price;
				} else if ("1".equals(item.skutype)) {
					curprice = "0";
				} else if ("2".equals(item.skutype)) {
					curprice = item.sprice;
				}
				skulist.add(new SkuItem(item.skuid, item.spuid, item.num + "", curprice, item.title,item.skutype));
			}
		} 
		// All the text fields start empty and are filled in later by the address, invoice and
		// submit steps.
		mProduceOrderItem= new ProduceOrderItem(skulist, "", "", "", "","", "", "","","","","");
		initViews();
		getConsigneeInfoTask();


	}

	private void initViews() {
		tvName = (TextView) findViewById(R.id.tvName); //收货人名称
		tvPhone = (TextView) findViewById(R.id.tvPhone);//收货人电话
		tvAddress = (TextView) findViewById(R.id.tvAddress);//收货地址
		tvAmount = (TextView) findViewById(R.id.tvAmount);//订单总额
		tvAmount2 = (TextView) findViewById(R.id.tvAmount2);//订单月结算总额
		tvFreight = (TextView) findViewById(R.id.tvFreight);//运费

		tvInvInfo = (TextView) findViewById(R.id.tvInvInfo);
		tvInvPayee = (TextView) findViewById(R.id.tvInvPayee);//发票抬头
		tvInvType = (TextView) findViewById(R.id.tvInvType);//发票类型
		tvInvContent = (TextView) findViewById(R.id.tvInvContent);//发票商品
		tvAddressInfo = (TextView) findViewById(R.id.tvAddressInfo);

		tvTaxes=(TextView) findViewById(R.id.tvTaxes);
		tvTaxes2=(TextView) findViewById(R.id.tvTaxes2);
		
		tgbInvoice = (ToggleButton) findViewById(R.id.tgbInvoice);
		layInvoice = findViewById(R.id.layInvoice);
		layInvoice2 = findViewById(R.id.layInvoice2);
		laySubmit = findViewById(R.id.laySubmit);
		layInvoiceContent=findViewById(R.id.layInvoiceContent);
		
		layAddressInfo=findViewById(R.id.layAddressInfo);
		
		
		listView1 = (AutoHeightListView) findViewById(R.id.listView1);

		// getAmount runs before the flag changes, and the two do not depend on each other. Turning
		// the toggle off does not clear invpayee or invcontent from the payload; the submit check
		// simply stops requiring them.
		tgbInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getAmount(isChecked);
				if(isChecked){
					isinvoice="1";
					// With a null mConsigneeInfo, this shows the tvInvInfo prompt instead of the
					// invoice details.
					initInvoice(mConsigneeInfo);
				}else{
					isinvoice="0";
				}
			}
		});

		adapter = new FirmOrderAdapter(self);
		adapter.setItems(orderList);
		listView1.setAdapter(adapter);
		// The first display is always without an invoice, matching isinvoice's initial "0".
		getAmount(false);
	}

	//初始化收货地址
	private void initAddress(ConsigneeInfo mConsigneeInfo) {
		// A null consignee leaves the views and payload untouched. An empty name shows the
		// tvAddressInfo prompt instead of the address block. The payload is still filled, so
		// onSubmitClick then rejects the empty consignee.
		if(mConsigneeInfo!=null){
			if (TextUtils.isEmpty(mConsigneeInfo.name)) {

				layAddressInfo.setVisibility(View.GONE);
				tvAddressInfo.setVisibility(View.VISIBLE);

			} else {
				layAddressInfo.setVisibility(View.VISIBLE);
				tvAddressInfo.setVisibility(View.GONE);

			}
			tvName.setText(mConsigneeInfo.name);
			tvPhone.setText(mConsigneeInfo.phone);
			tvAddress.setText(mConsigneeInfo.province + mConsigneeInfo.city + mConsigneeInfo.district + mConsigneeInfo.address);
			
			mProduceOrderItem.consignee=mConsigneeInfo.name;
			// The country is always fixed to this value; it is not taken from the consignee data.
			mProduceOrderItem.country="中国";
			mProduceOrderItem.province=mConsigneeInfo.province;
			mProduceOrderItem.city=mConsigneeInfo.city;
			mProduceOrderItem.district=mConsigneeInfo.district;
			mProduceOrderItem.mobile=mConsigneeInfo.phone;
			mProduceOrderItem.address=mConsigneeInfo.address;
		}
	}
	//初始化发票
	private void initInvoice(ConsigneeInfo mConsigneeInfo) {
		// Copies the invoice payee and content shown to the user into the payload, so submit sees
		// the same values.
		if(mConsigneeInfo!=null){
			layInvoiceContent.setVisibility(View.VISIBLE);
			tvInvInfo.setVisibility(View.GONE);
			tvInvContent.setText(mConsigneeInfo.invcontent);
			tvInvPayee.setText(mConsigneeInfo.invpayee);
			
			mProduceOrderItem.invcontent=mConsigneeInfo.invcontent;
			mProduceOrderItem.invpayee=mConsigneeInfo.invpayee;
		}else{
			layInvoiceContent.setVisibility(View.GONE);
			tvInvInfo.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Recomputes the order total from orderList and refreshes the amount and tax labels, with
	 * the tax when an invoice is requested. Item prices are parsed as amounts in fen (分).
	 * Type "1" items add nothing, type "0" use price, type "2" use sprice, and any other type
	 * counts as 0. Returns the pre-tax float total.
	 */
	private float getAmount(boolean withInvoice) {
		float total = 0;
		// The size check means an empty list yields a total of 0 and an amount of "0".
		int count = orderList.size();
		if (count <= 0) {
			total = 0;
		} else {
			for (PurchaseNote item : orderList) {
				int num = item.num;//商品数量
				
				if("1".equals(item.skutype)){//样仓
				}else{
					float price;
					if("0".equals(item.skutype)){//平仓
						price=Float.parseFloat(item.price);
					}else if("2".equals(item.skutype)){//月结算
						price=Float.parseFloat(item.sprice);
					}else{ 
						price=0.0f;
					} 
					total =total+price * num;
						 
				}
			}
		}
		// The float is truncated to whole fen, so 1234.9 becomes "1234". Any conversion failure
		// shows "0" instead of crashing.
		totalfee=String.valueOf((int)total);//订单总额
		try {
			totalfeeDis=AmountUtils.changeF2Y(Long.valueOf(totalfee));//订单总额转化后
		} catch (NumberFormatException e) {
			totalfeeDis="0";
		}catch (Exception e) {
			totalfeeDis="0";
		}

		if (withInvoice) {
			layInvoice.setVisibility(View.VISIBLE);
			layInvoice2.setVisibility(View.VISIBLE);
			tvTaxes2.setVisibility(View.VISIBLE);
			// Tax and the taxed total are each truncated separately. For a total of 750, tax = 75
			// and the displayed total is (int)(750*1.1) = 825. totalfee is not changed and stays
			// without tax.
			int tax=(int) (total*0.1);//税额
			try {
				taxesVal = AmountUtils.changeF2Y(Long.valueOf(tax));
				totalfeeDis=AmountUtils.changeF2Y(Long.valueOf((int) (total*1.1)));
			} catch (NumberFormatException e) {
				totalfeeDis="0";
				taxesVal="0";
			}catch (Exception e) {
				totalfeeDis="0";
				taxesVal="0";
			}
		} else {
			layInvoice.setVisibility(View.GONE);
			layInvoice2.setVisibility(View.GONE);
			tvTaxes2.setVisibility(View.GONE);
		}
		// Both amount labels get the same text. The tax labels are updated even without an
		// invoice, using the last taxesVal.
		tvAmount.setText("￥"+totalfeeDis);
		tvAmount2.setText("￥"+totalfeeDis);
		tvTaxes.setText(taxesVal+"元");
		tvTaxes2.setText("（税金"+taxesVal+"元）");
		
		return total;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Request code 100 is not checked on return; onActivityResult only looks at the result code.
	 */
	public void onSetAddressClick(View v) {
		Intent intent = new Intent(self, OrderAddressActivity.class);
		intent.putExtra("mConsigneeInfo", mConsigneeInfo);
		startActivityForResult(intent, 100);
	}

	/**
	 * Request code 101; as with the address screen, the result is matched by result code.
	 */
	public void onSetInvoiceClick(View v) {
		Intent intent = new Intent(self, SetInvoiceActivity.class);
		intent.putExtra("mConsigneeInfo", mConsigneeInfo);
		startActivityForResult(intent, 101);
	}
	/**
	 * Checks run in order: a consignee is always required, and an invoice payee is required only
	 * when the invoice toggle is on. The submit area is greyed out and made unclickable so the
	 * order cannot be sent twice. It is re-enabled when the order is not sent, fails or is
	 * rejected.
	 */
	public void onSubmitClick(View v) {
		mylogger.w("提交订单=====");
		
		if(TextUtils.isEmpty(mProduceOrderItem.consignee)){//是否设置收货人
			ToastHelper.ToastSht("请设置收货人", self);
		}else if("1".equals(isinvoice)&&TextUtils.isEmpty(mProduceOrderItem.invpayee)){//是否设置发票信息
			ToastHelper.ToastSht("请设置发票信息", self);
		}else{
			// The amount sent is the untaxed totalfee, even when an invoice and tax are shown.
			mProduceOrderItem.amount=totalfee;
			mProduceOrderItem.skulist = skulist;
			
			laySubmit.setBackgroundColor(getResources().getColor(R.color.huise));
			laySubmit.setClickable(false);
			
			produceOrderTask(mProduceOrderItem);
		} 
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent data) {
		super.onActivityResult(requestCode, resultcode, data);
		// Branches on the result code set by the child activity, not on the request code.
		if (resultcode == OrderAddressActivity.code) {
			layAddressInfo.setVisibility(View.VISIBLE); 
			tvAddressInfo.setVisibility(View.GONE);

			// The picked address fills three places: the visible labels, the payload, and
			// mConsigneeInfo. The third keeps child screens and the invoice toggle in step with
			// the choice.
			OrderAddress mOrderAddress = (OrderAddress) data.getSerializableExtra("result");
			tvName.setText(mOrderAddress.consignee);
			tvPhone.setText(mOrderAddress.mobile);
			tvAddress.setText(mOrderAddress.province + mOrderAddress.city + mOrderAddress.district + mOrderAddress.address);
			
			mProduceOrderItem.consignee=mOrderAddress.consignee;
			mProduceOrderItem.country="中国";
			mProduceOrderItem.province=mOrderAddress.province;
			mProduceOrderItem.city=mOrderAddress.city;
			mProduceOrderItem.district=mOrderAddress.district;
			mProduceOrderItem.mobile=mOrderAddress.mobile;
			mProduceOrderItem.address=mOrderAddress.address;
			
			// mConsigneeInfo can be null if the server returned no data, so it is recreated before
			// being filled.
			if (mConsigneeInfo == null) {
				mConsigneeInfo = new ConsigneeInfo();
			}
			mConsigneeInfo.name=mOrderAddress.consignee;
			mConsigneeInfo.province=mOrderAddress.province;
			mConsigneeInfo.city=mOrderAddress.city;
			mConsigneeInfo.district=mOrderAddress.district;
			mConsigneeInfo.phone=mOrderAddress.mobile;
			mConsigneeInfo.address=mOrderAddress.address;
			
		} else if (resultcode == SetInvoiceActivity.code) {
			OrderInvoice mOrderInvoice=(OrderInvoice)data.getSerializableExtra("result");
			layInvoiceContent.setVisibility(View.VISIBLE);
			tvInvInfo.setVisibility(View.GONE);
			tvInvContent.setText(mOrderInvoice.invcontent);
			tvInvPayee.setText(mOrderInvoice.invpayee); 
			
			mProduceOrderItem.invcontent=mOrderInvoice.invcontent;
			mProduceOrderItem.invpayee=mOrderInvoice.invpayee;
			
			if (mConsigneeInfo == null) {
				mConsigneeInfo = new ConsigneeInfo();
			}
			mConsigneeInfo.invcontent=mOrderInvoice.invcontent;
			mConsigneeInfo.invpayee=mOrderInvoice.invpayee;
			
		}

	}
	
	
	
	/**
	 * 获取收货地址信息
	 * 
	 */
	private void getConsigneeInfoTask() {
		// Without a network, only a toast is shown. mConsigneeInfo stays the empty initial object,
		// and the user must pick an address before submitting.
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
		} else {
			showRequestDialog("数据加载中...");
			
			// POSTs with only the default parameters from RequestParameters.
			GsonRequest<ReturnResult<ConsigneeInfo>> mRequest = new GsonRequest<ReturnResult<ConsigneeInfo>>(self, Request.Method.POST, Urls.getDisableAddress_url,
					new Response.Listener<ReturnResult<ConsigneeInfo>>() {

						@Override
						public void onResponse(ReturnResult<ConsigneeInfo> result) {
							
							cancelRequestDialog();
							// result.data may be null; initAddress then leaves the screen
							// unchanged.
							if (result.isSucceed()) {
								mConsigneeInfo=result.data;
								initAddress(mConsigneeInfo);
									
							} else {
								result.showPromptAndSkip(self);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							// On a network error only the dialog is closed; the address prompt
							// remains.
							cancelRequestDialog();

						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					RequestParameters params = new RequestParameters();

					return params.getParams();
				}

				@Override
				public Type getDefineType() {
					return new TypeToken<ReturnResult<ConsigneeInfo>>() {
					}.getType();
				}

			};
			// 30-second timeout with zero retries, so each request is sent only once.
			mRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mQueue.add(mRequest);

		}
	}
	
	
	/**
	 * 提交订单
	 * 
	 */
	private void produceOrderTask(final ProduceOrderItem mProduceOrderItem) {
		// onSubmitClick has already disabled the button, so this branch restores it.
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
			laySubmit.setBackgroundColor(getResources().getColor(R.color.red));
			laySubmit.setClickable(true);
		} else {
			showRequestDialog("订单提交中...");
			
			GsonRequest<ReturnResult<OrderSn>> mRequest = new GsonRequest<ReturnResult<OrderSn>>(self, Request.Method.POST, Urls.produceOrder_url,
					new Response.Listener<ReturnResult<OrderSn>>() {

						@Override
						public void onResponse(ReturnResult<OrderSn> result) {
							// The dialog is not closed here on success: the paid branch finishes
							// the activity, and the free branch leaves it to getOrderStatusTask.
							if (result.isSucceed()) {
								// Runs for both the free and the paid order, before any screen
								// change.
								DBUtil.delAllPurchaseNotesByIds(self,ids.toString());
								// A zero amount means nothing needs to be paid. In that case the
								// order status is fetched and the order detail screen opens
								// instead of the payment screen. The loading dialog stays up until
								// that status call answers or cannot be sent.
								if("0".equals(mProduceOrderItem.amount)){
									getOrderStatusTask(result.data.ordersn);
									
								}else{
									ToastHelper.ToastSht("订单提交成功.", self);
									
									Intent intent = new Intent(self, PayActivity.class);
									intent.putExtra("ordersn", result.data.ordersn);
									// PayActivity gets the display string, which includes the tax,
									// not the fen amount sent to the server.
									intent.putExtra("amount", totalfeeDis);
									startActivity(intent);
									finish();
								}
								
							} else {
								// On rejection, the dialog is closed and the button re-enabled so
								// the user can try again.
								cancelRequestDialog();
								result.showPromptAndSkip(self);
								laySubmit.setBackgroundColor(getResources().getColor(R.color.red));
								laySubmit.setClickable(true);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							cancelRequestDialog();
							laySubmit.setBackgroundColor(getResources().getColor(R.color.red));
							laySubmit.setClickable(true);

						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					RequestParameters params = new RequestParameters();
					params.put("apptype", "android");
					// The payload is serialized when Volley asks for the body, so it reflects
					// mProduceOrderItem at send time.
					String jsonData = gson.toJson(mProduceOrderItem);
					params.put("pdata", jsonData);

					return params.getParams();
				}

				@Override
				public Type getDefineType() {
					return new TypeToken<ReturnResult<OrderSn>>() {
					}.getType();
				}

			};
			// No retries, so a slow response does not resend the order.
			mRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mQueue.add(mRequest);

		}
	}
	/**
	 * 查询订单状态
	 * 
	 */
	private void getOrderStatusTask(final String ordersn) {
		// Closes the loading dialog that produceOrderTask left open for the free order.
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
			cancelRequestDialog();
		} else {
			GsonRequest<ReturnResult<SingleOrderStat>> mRequest = new GsonRequest<ReturnResult<SingleOrderStat>>(self, Request.Method.POST, Urls.getOrderStatus_url,
					new Response.Listener<ReturnResult<SingleOrderStat>>() {

						@Override
						public void onResponse(ReturnResult<SingleOrderStat> result) {
							// The dialog is closed before branching, so it closes on both success
							// and rejection.
							cancelRequestDialog();
							if (result.isSucceed()) {
								ToastHelper.ToastSht("订单提交成功.", self);
								
								Intent intent = new Intent(self, OrderDetailActivity.class);
								intent.putExtra("ordersn", ordersn);
								startActivity(intent);
								finish();
							} else {
								// On a failed status check, the prompt is shown and this screen
								// stays open.
								result.showPromptAndSkip(self);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							// Network errors only close the dialog.
							cancelRequestDialog();

						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					RequestParameters params = new RequestParameters();
					// Uses the order number returned by the submit response.
					params.put("ordersn", ordersn);
					return params.getParams();
				}

				@Override
				public Type getDefineType() {
					return new TypeToken<ReturnResult<SingleOrderStat>>() {
					}.getType();
				}

			};
			mRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mQueue.add(mRequest);

		}
	}
}
