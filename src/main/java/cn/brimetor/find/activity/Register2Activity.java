/*
 * Drives the second step of registration or password reset for a phone number passed in by intent,
 * with the mode picked by the "opType" extra. The user can ask for an SMS code and then submit the
 * code with a new password. Each network call is a single-attempt POST through the shared request
 * queue. Only a successful submit closes the screen. After a code request, a timer and a
 * main-thread Handler share mSecondNum to count the get-code button down from 60 seconds, then
 * re-enable it.
 */
package cn.brimetor.find.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.tencent.stat.StatService;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册接口
 * 
 */
public final class Register2Activity extends BaseTopActivity {
	private LogUtil mylogger = LogUtil.getLogger();

	/**
	 * 1 selects password reset. Any other value matches no case, so titles, button text and the
	 * code URL stay empty strings.
	 */
	private int opType = 0;// 0:注册
	/**
	 * Overwritten in onCreate by the "phone" extra, which may be null. TextUtils.isEmpty in
	 * onSubmitClick treats null as empty.
	 */
	private String phone = "";

	private EditText etCode;
	private EditText etPsw;
	private EditText etInviteCode;
	private TextView tvPhone;
	private Button btnGetCode;
	private Button btnOK;
	private View layInviteCode;
	/**
	 * Seconds left before the code can be requested again. Only stopCountDown resets it to 60.
	 */
	private int mSecondNum = 60;

	@Override
	public String getTopTitle() {
		// Each call also records a custom analytics event for the current mode, besides returning
		// the title.
		String title = "";
		switch (opType) {
		case 0:
			title = "请输入验证码并设置密码";
			StatService.trackCustomKVEvent(self, "register_code", null);
			break;
		case 1:
			title = "设置密码";
			StatService.trackCustomKVEvent(self, "change_password", null);
			break;
		}
		return title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_verification);

		// opType must be read before initViews, because the button text and the invite-code row
		// depend on it.
		opType = getIntent().getIntExtra("opType", 0);
		phone = getIntent().getStringExtra("phone");
		initViews();
	}

	private void initViews() {
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvPhone.setText(phone);
		etCode = (EditText) findViewById(R.id.etCode);
		etPsw = (EditText) findViewById(R.id.etPsw);
		etInviteCode = (EditText) findViewById(R.id.etInviteCode);
		layInviteCode = findViewById(R.id.layInviteCode);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnOK = (Button) findViewById(R.id.btnOK);

		String btnText = "";
		switch (opType) {
		case 0:
			btnText = "注      册";
			// The invite-code row is shown only when registering. registerTask sends the code only
			// when it is non-empty.
			layInviteCode.setVisibility(View.VISIBLE);
			break;
		case 1:
			btnText = "提      交";
			layInviteCode.setVisibility(View.GONE);

			break;
		}
		btnOK.setText(btnText);
	}

	/**
	 * Checks phone, code and password in that order and stops at the first empty one with a toast.
	 * For the code and password it also moves focus to that field. It then sends the request for
	 * the current mode.
	 */
	public void onSubmitClick(View v) {
		String c = etCode.getText().toString();
		String p = etPsw.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			ToastHelper.ToastSht("用户名不能为空", self);
			return;
		}
		if (TextUtils.isEmpty(c)) {
			ToastHelper.ToastSht("请输入验证码", self);
			etCode.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(p)) {
			ToastHelper.ToastSht("请输入密码", self);
			etPsw.requestFocus();
			return;
		}
		// Read in both modes but passed on only for registration.
		String invitecode = etInviteCode.getText().toString();
		switch (opType) {
		case 0:
			registerTask(phone, p, c, invitecode);
			break;
		case 1:
			resetPswTask(phone, p, c);
			break;
		}

	}

	public void onGetCodeClick(View v) {
		getCodeTask(phone);
	}

	/**
	 * 获取验证码
	 */
	private void getCodeTask(final String phoneNumber) {
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
			return;
		}
		String url = "";

		switch (opType) {
		case 0:
			url = Urls.user_reg_url;
			break;
		case 1:
			url = Urls.user_resetPwd_url;
			break;
		}
		showRequestDialog("获取验证码...");

		GsonRequest<ReturnResult> request = new GsonRequest<ReturnResult>(self, Method.POST, url,
				new Listener<ReturnResult>() {

					@Override
					public void onResponse(ReturnResult result) {
						cancelRequestDialog();
						if (result.isSucceed()) {
							ToastHelper.ToastLg("验证码已发送，请注意查看短信.", self);
							startCountDown();
						} else {
							result.showPromptAndSkip(self);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						cancelRequestDialog();
						startCountDown();

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				RequestParameters requestParams = new RequestParameters();
				requestParams.put("sms", phoneNumber);

				return requestParams.getParams();

			}

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult>() {
				}.getType();
			}
		};
		// A 30000 ms timeout with 0 retries means the request is tried once. The same policy is
		// used for all three requests.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}

	/**
	 * 注册的接口请求
	 */
	private void registerTask(final String phoneNumber, final String password, final String code, final String invitecode) {
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
			return;
		}
		showRequestDialog("操作中...");

		GsonRequest<ReturnResult> request = new GsonRequest<ReturnResult>(self, Method.POST, Urls.user_reg_url,
				new Listener<ReturnResult>() {

					@Override
					public void onResponse(ReturnResult result) {

						cancelRequestDialog();
						if (result.isSucceed()) {
							ToastHelper.ToastSht("注册成功.", self);
							Register2Activity.this.finish();
						} else {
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
				RequestParameters requestParams = new RequestParameters();
				requestParams.put("u", phoneNumber);
				requestParams.put("p", password);
				requestParams.put("c", code);
				if (!TextUtils.isEmpty(invitecode)) {
					requestParams.put("invitecode", invitecode);
				}
				return requestParams.getParams();

			}

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult>() {
				}.getType();
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);

	}

	/**
	 * 重置密码
	 */
	private void resetPswTask(final String phoneNumber, final String password, final String code) {
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
			return;
		}
		showRequestDialog("操作中...");

		GsonRequest<ReturnResult> request = new GsonRequest<ReturnResult>(self, Method.POST, Urls.user_resetPwd_url,
				new Listener<ReturnResult>() {

					@Override
					public void onResponse(ReturnResult result) {

						cancelRequestDialog();
						if (result.isSucceed()) {
							ToastHelper.ToastSht("密码修改成功", self);
							Register2Activity.this.finish();
						} else {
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
				RequestParameters requestParams = new RequestParameters();
				requestParams.put("u", phoneNumber);
				requestParams.put("p", password);
				requestParams.put("c", code);

				return requestParams.getParams();

			}

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult>() {
				}.getType();
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}

	/**
	 * Non-null only while a countdown is running.
	 */
	private Timer timer;

	public void startCountDown() {
		// The null check keeps repeated calls from starting a second timer, which would make the
		// count drop twice per second.
		if (timer == null) {
			timer = new Timer();
			// Delay 0 makes the first tick fire at once, so the button shows 59 almost
			// immediately, then drops once per second.
			timer.schedule(new TimerTask() {
				public void run() {
					// The tick runs on the timer thread. It posts to the Handler so that the
					// button is changed on the main thread.
					handler.sendEmptyMessage(0);
				}
			}, 0, 1000);
		}
		btnGetCode.setEnabled(false);
		btnGetCode.setBackgroundResource(R.drawable.btn_shape_bg1);
	}

	/** The countdown ends with the screen. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Stops pending ticks so none reach the Handler after the screen is gone.
			timer.cancel();
		}
	}

	public void stopCountDown() {
		if (timer != null) {
			timer.cancel();
			// Clearing the field lets a later startCountDown create a new timer.
			timer = null;
		}
		mSecondNum = 60;
		btnGetCode.setEnabled(true);
		btnGetCode.setText("点击获取验证码");
		btnGetCode.setBackgroundResource(R.drawable.btn_shape_bg3);
	}

	/**
	 * Each tick lowers mSecondNum by one. From 60, ticks 1 to 59 show 59 down to 1, and tick 60
	 * reaches 0 and calls stopCountDown, which restores the button text and re-enables it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mSecondNum--;
			if (mSecondNum == 0) {
				stopCountDown();
			} else {
				countDown();
			}

		}
	};

	private void countDown() {
		btnGetCode.setText(mSecondNum + "");
	}

}
