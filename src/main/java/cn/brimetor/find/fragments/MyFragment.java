/*
 * Runs the "my center" tab: it shows the stored user name and order counts, and turns taps into
 * order lists, a password change, a phone call or a logout. onCreateView inflates the layout and
 * binds the views, then posts two requests (user info and order stats) on the inherited mQueue;
 * their success callbacks fill the views. The fragment listens on EventBus from onCreate to
 * onDestroy, and a PurchaseEvent of type 1 repeats both requests. Logout clears the saved cookie,
 * finishes the host MainActivity and starts a new one.
 */
package cn.brimetor.find.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.MainActivity;
import cn.brimetor.find.activity.OrderListActivity;
import cn.brimetor.find.activity.Register1Activity;
import cn.brimetor.find.common.constant.Constant;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.entity.OrderStat;
import cn.brimetor.find.common.entity.UserInfo;
import cn.brimetor.find.common.events.PurchaseEvent;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.ui.CircleImageView;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.ReLoginHelper;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.Map;

public class MyFragment extends BaseFragment implements OnClickListener {

	private static final long serialVersionUID = -3707630458439669401L;

	private View layoutView; // 根视图
	private LayoutInflater mInflater;
	private ViewGroup mContainer;
	/**
	 * Set in onAttach and used only by logout to finish the host screen.
	 */
	private MainActivity mMainActivity;
	private LogUtil mylogger = LogUtil.getLogger();

	private TextView tvTitle;
	private TextView tvName;

	private TextView tvObligation;
	private TextView tvReceive;
	private TextView tvAllOrder;

	private View layHead;
	private View layOrder1;
	private View layOrder2;
	private View layOrder3;
	private View layOrder4;
	private View layOrder5;
	private CircleImageView imgHead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
		// destroyed fragment and keeps delivering events to it.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		this.mContainer = container;
		// 将布局文件转化为View树对象
		layoutView = inflater.inflate(R.layout.main_mycenter, container, false);
		// The views must be bound before the two requests are queued, because their callbacks
		// write into tvName and the count views.
		initViews();
		initListener();
		getUserInfoTask();
		getOrderStatTask();
		return layoutView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MainActivity; any other host throws ClassCastException
		// here.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("unused")
	public void onEventAsync(PurchaseEvent event) {
		mylogger.i("onEventAsync收到了消息：" + event.getType());
		// Only type 1 refreshes the name and counts; other event types are logged and ignored.
		if (1 == event.getType()) {
			getUserInfoTask();
			getOrderStatTask();
		}
	}

	private void initListener() {
	}

	private void initViews() {
		tvTitle = (TextView) layoutView.findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.tab_mycenter);

		tvName = (TextView) layoutView.findViewById(R.id.tvName);
		tvObligation = (TextView) layoutView.findViewById(R.id.tvObligation);
		tvReceive = (TextView) layoutView.findViewById(R.id.tvReceive);
		tvAllOrder = (TextView) layoutView.findViewById(R.id.tvAllOrder);
		imgHead = (CircleImageView) layoutView.findViewById(R.id.imgHead);

		layHead = layoutView.findViewById(R.id.layHead);
		layOrder1 = layoutView.findViewById(R.id.layOrder1);
		layOrder2 = layoutView.findViewById(R.id.layOrder2);
		layOrder3 = layoutView.findViewById(R.id.layOrder3);
		layOrder4 = layoutView.findViewById(R.id.layOrder4);
		layOrder5 = layoutView.findViewById(R.id.layOrder5);

		layHead.setOnClickListener(this);
		layOrder1.setOnClickListener(this);
		layOrder2.setOnClickListener(this);
		layOrder3.setOnClickListener(this);
		layOrder4.setOnClickListener(this);
		layOrder5.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The order rows map to the orderType extra as layOrder1 to 1, layOrder2 to 2 and
		// layOrder3 to 0.
		switch (v.getId()) {
		case R.id.layOrder1:
			Intent intent1 = new Intent(mContext, OrderListActivity.class);
			intent1.putExtra("orderType", 1);
			startActivity(intent1);
			break;
		case R.id.layOrder2:
			Intent intent2 = new Intent(mContext, OrderListActivity.class);
			intent2.putExtra("orderType", 2);
			startActivity(intent2);
			break;
		case R.id.layHead:
			// When mustReLogin reports true, the tap is dropped and the password screen is not
			// opened.
			if (ReLoginHelper.mustReLogin(mContext)) {
				return;
			}
			// opType 1 tells Register1Activity which operation to run.
			startAct(1); // 修改密码
			break;
		case R.id.layOrder3:
			Intent intent3 = new Intent(mContext, OrderListActivity.class);
			intent3.putExtra("orderType", 0);
			startActivity(intent3);
			break;
		case R.id.layOrder4:
			// ACTION_CALL dials the number at once instead of only opening the dialer.
			call(Intent.ACTION_CALL);
			break;
		case R.id.layOrder5: // 退出登录
			logoutTask();
			break;
		default:
			break;
		}

	}

	private void call(String action) {
		String phone = Constant.server_phone;
		// The number is trimmed before the check, so null, empty or all-space values all end in
		// the toast.
		if (phone != null && phone.trim().length() > 0) {

			Intent intent = new Intent(action, Uri.parse("tel:"
					+ phone.trim()));
			startActivity(intent);
		} else {
			ToastHelper.ToastSht("电话号码不能为空", mContext);
		}
	}

	private void startAct(int opType) {
		Intent intent = new Intent(mContext, Register1Activity.class);
		intent.putExtra("opType", opType);
		startActivity(intent);
	}

	/**
	 * 初始化用户数据
	 */
	private void initUserData() {
		// The shown name is read from the "username" preference, not from the server reply, and
		// falls back to an empty string.
		String phone = (String) SharedPreferencesUtils.getParam(mContext,
				"username", "");
		tvName.setText(phone + "（修改密码）");
	}

	/**
	 * 初始化订单数据
	 */
	private void initOrderData(OrderStat data) {
		tvObligation.setText(data.wait + "");
		// The "to receive" count is the sum of two fields, for example wreceive 2 and paid 3 shows
		// "5"; appending "" makes setText take a string rather than an int that would be read as a
		// resource id.
		tvReceive.setText((data.wreceive + data.paid) + "");
		tvAllOrder.setText(data.all + "");
	}
	
	/**
	 * 获取用户基本信息
	 */
	private void getUserInfoTask() {

		// Without a network the request is not queued, so the views keep their old values.
		if (!Utils.isNetworkAvailable(mContext)) {
			
			ToastHelper.ToastSht("请检查网络.", mContext);
			return;
		}
		GsonRequest<ReturnResult<UserInfo>> myReq = new GsonRequest<ReturnResult<UserInfo>>(
				mContext, Method.POST, Urls.getUserBaseInfo_url,
				new Listener<ReturnResult<UserInfo>>() {

					@Override
					public void onResponse(
							ReturnResult<UserInfo> response) {
						// Success only triggers a refresh from preferences; the UserInfo payload
						// is not read.
						if (response.isSucceed()) {
							initUserData();
						} else {
							response.showPromptAndSkip(mContext);
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {

				// Returning null means Volley sends the POST with no form parameters.
				return null;
			}

			@Override
			public Type getDefineType() {
				// Supplies the full generic type, which erasure would otherwise lose, so the
				// response can be parsed into ReturnResult<UserInfo>.
				return new TypeToken<ReturnResult<UserInfo>>() {
				}.getType();
			}

		};

		// Waits up to 30000 ms with zero retries, so each tap or event sends the request exactly
		// once.
		myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(myReq);
	}
	
	/**
	 * 
	 * 获取订单统计数据
	 * 
	 */
	private void getOrderStatTask() {

		if (!Utils.isNetworkAvailable(mContext)) {
			
			ToastHelper.ToastSht("请检查网络.", mContext);
			return;
		}
		GsonRequest<ReturnResult<OrderStat>> myReq = new GsonRequest<ReturnResult<OrderStat>>(
				mContext, Method.POST, Urls.getOrderStatusCount_url,
				new Listener<ReturnResult<OrderStat>>() {

					@Override
					public void onResponse(
							ReturnResult<OrderStat> response) {
						if (response.isSucceed()) {
							// The counts come straight from response.data, so a successful reply
							// is expected to carry it.
							initOrderData(response.data);
						} else {
							response.showPromptAndSkip(mContext);
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {

				return null;
			}

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult<OrderStat>>() {
				}.getType();
			}

		};

		myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(myReq);
	}

	/**
	 * 
	 * 注销数据
	 * 
	 */
	private void logoutTask() {

		if (!Utils.isNetworkAvailable(mContext)) {
			
			ToastHelper.ToastSht("请检查网络.", mContext);
			return;
		}
		GsonRequest<ReturnResult> myReq = new GsonRequest<ReturnResult>(
				mContext, Method.POST, Urls.logout_url,
				new Listener<ReturnResult>() {

					@Override
					public void onResponse(ReturnResult response) {
						if (response.isSucceed()) {
							// Clearing the stored cookie drops the session before the screen is
							// rebuilt.
							SharedPreferencesUtils.setParam(mContext, "Cookie", "", false);
							// 调转界面或退出
							mMainActivity.finish();
							mContext.startActivity(new Intent(mContext, MainActivity.class));
						} else {
							response.showPromptAndSkip(mContext);
						}
						
						
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {

				return null;
			}

			@Override
			public Type getDefineType() {
				// The raw ReturnResult type is used because logout reads only the success flag.
				return new TypeToken<ReturnResult>() {
				}.getType();
			}

		};

		myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(myReq);
	}
}
