/*
 * Login screen that validates a phone number and password and posts them to the login URL. On
 * success it sets Constant.isLoginChange, posts PurchaseEvent(1) on EventBus, stores the username
 * in shared preferences and closes. The top-bar button, relabelled "注册", opens Register1Activity
 * with opType 0. onForgetClick opens the same activity with opType 1. A progress dialog is shown
 * while the request runs and is closed by both the success and error listeners.
 */
package cn.brimetor.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Constant;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.events.PurchaseEvent;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.ui.ClearEditText;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.tencent.stat.StatService;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.Map;

public final class LoginActivity extends BaseTopActivity implements View.OnClickListener {

    /**
     * Shared top-bar button, used here as the register entry.
     */
    private Button btnSubmit;

    private ClearEditText etUsername;
    private ClearEditText etPassword;

	/**
	 * 重写父类方法，获得标题
	 */
	@Override
	public String getTopTitle(){
		return "登录";
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

		StatService.trackCustomKVEvent(self, "login", null);

        initViews();
    }

    private void initViews() {

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setText("注册");

        etUsername = (ClearEditText) findViewById(R.id.etUsername);
        etPassword = (ClearEditText) findViewById(R.id.etPassword);

        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                startAct(0);
                break;
        }
    }

    /**
     * Callers pass 0 from the register button and 1 from onForgetClick.
     */
    private void startAct(final int opType) {
        final Intent intent = new Intent(self, Register1Activity.class);
        intent.putExtra("opType", opType);
        startActivity(intent);
    }

    /**
     * Not registered as a listener in this class; it takes the clicked View as its only argument.
     */
    public void onLoginClick(final View v) {
        final String u = etUsername.getText().toString();
        final String p = etPassword.getText().toString();

        // Checks run in order: empty phone, phone format, empty password. Each failure focuses the
        // offending field and returns before any request.
        if(TextUtils.isEmpty(u)){
            ToastHelper.ToastSht("请输入手机号", self);
            etUsername.requestFocus();
            return;
		}

		// Accepts exactly eleven digits starting with 1; a ten-digit number or one starting with 2
		// is rejected.
		boolean flag = Utils.checkRegex("^(1\\d{10})$", u);
		if(!flag){
			Toast.makeText(this, "手机号格式不正确,必须为11位手机号.", Toast.LENGTH_LONG).show();
			etUsername.requestFocus();
			return;
		}

		if(TextUtils.isEmpty(p)){
			ToastHelper.ToastSht("请输入密码", self);
			etPassword.requestFocus();
			return;
		}

        loginTask(u, p);
    }

    public void onForgetClick(final View v) {
        startAct(1);
    }

    /**
     * 登录请求
     */
    private void loginTask(final String phoneNumber, final String password) {
        // The network check comes before showRequestDialog, so no dialog is opened when nothing
        // will be sent.
        if (!Utils.isNetworkAvailable(self)) {
            ToastHelper.ToastSht("请检查网络.", self);
            return;
        }

        showRequestDialog("正在登录...");

        // Uses the raw ReturnResult type because only the success flag and prompt are read, not a
        // data payload.
        final GsonRequest<ReturnResult> postReq = new GsonRequest<ReturnResult>(self, Method.POST,
                Urls.login_url, new Response.Listener<ReturnResult>() {
            @Override
            public void onResponse(final ReturnResult result) {
                // 取消请求框
                cancelRequestDialog();

                if (result.isSucceed()) {
					// Sets the login-change flag and notifies subscribers before closing the
					// screen.
					Constant.isLoginChange = true;
					EventBus.getDefault().post(new PurchaseEvent(1));

					SharedPreferencesUtils.setParam(self, "username", phoneNumber, false);

					finish();
				}else{
					// 请求不成功
					result.showPromptAndSkip(self);
				}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // 取消请求框
                cancelRequestDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the phone number as "u" and the password as "p" in the POST form body.
                final RequestParameters param = new RequestParameters();
                param.put("u", phoneNumber);
                param.put("p", password);
                return param.getParams();
            }

            @Override
            public Type getDefineType() {
                return new TypeToken<ReturnResult>() {
                }.getType();
            }
        };

        // 设置超时
        postReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued with a 30-second timeout and zero retries; on a network error the dialog closes
        // with no message.
        mQueue.add(postReq);
    }
}
