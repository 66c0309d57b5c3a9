/*
 * Lets the user edit invoice content and payee, prefilled from a ConsigneeInfo passed in the
 * "mConsigneeInfo" extra. onSubmitClick requires both fields and saveInvoiceTask posts them. After
 * the server accepts them, the values are copied into an OrderInvoice and returned under the
 * "result" extra with result code code (101) before finishing. A failed or rejected save leaves
 * the screen open without setting a result.
 */
package cn.brimetor.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.db.entity.OrderInvoice;
import cn.brimetor.find.common.entity.ConsigneeInfo;
import cn.brimetor.find.common.entity.InvoiceInfo;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.ui.ClearEditText;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 类描述：设置发票信息
 */
public final class SetInvoiceActivity extends BaseTopActivity {
    private static LogUtil mylogger = LogUtil.getLogger();
    /**
     * Used as the result code of setResult, not as a request code. Callers compare resultCode
     * against it.
     */
    public static final int code = 101;

    private ConsigneeInfo mConsigneeInfo;
    /**
     * Only invcontent and invpayee are filled before it is returned to the caller.
     */
    private OrderInvoice mOrderInvoice = new OrderInvoice();

    private ClearEditText etInvType;// 发票类型
    private ClearEditText etInvContent;// 发票内容
    private ClearEditText etInvPayee;// 发票抬头

    @Override
    public String getTopTitle() {
        return "设置发票信息";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_invoice);

        // If the extra is absent this is null and both fields start empty.
        mConsigneeInfo = (ConsigneeInfo) getIntent().getSerializableExtra("mConsigneeInfo");
        mylogger.w("得到的收货人信息    == " + mConsigneeInfo);

        initViews();
    }

    /* 初始化控件 */
    private void initViews() {
        etInvType = (ClearEditText) findViewById(R.id.etInvType);
        etInvContent = (ClearEditText) findViewById(R.id.etInvContent);
        etInvPayee = (ClearEditText) findViewById(R.id.etInvPayee);

        if (mConsigneeInfo != null) {
            etInvContent.setText(mConsigneeInfo.invcontent);
            etInvPayee.setText(mConsigneeInfo.invpayee);
        }
    }

    /**
     * Content is checked before payee, and the first empty one gets a toast and focus, stopping
     * the submit.
     */
    public void onSubmitClick(View v) {
        String invContent = etInvContent.getText().toString();
        if (TextUtils.isEmpty(invContent)) {
            ToastHelper.ToastSht("请输入发票内容", self);
            etInvContent.requestFocus();
            return;
        }
        String invPayee = etInvPayee.getText().toString();
        if (TextUtils.isEmpty(invPayee)) {
            ToastHelper.ToastSht("请输入发票抬头", self);
            etInvPayee.requestFocus();
            return;
        }

        final InvoiceInfo mInvoiceInfo = new InvoiceInfo();
        mInvoiceInfo.invcontent = invContent;
        mInvoiceInfo.invpayee = invPayee;

        saveInvoiceTask(mInvoiceInfo);
    }

    /* 保存发票信息 */
    private void saveInvoiceTask(final InvoiceInfo mInvoiceInfo) {

        if (!Utils.isNetworkAvailable(self)) {
            ToastHelper.ToastSht("请检查网络.", self);
            return;
        }

        showRequestDialog("数据保存中...");
        GsonRequest<ReturnResult> request = new GsonRequest<ReturnResult>(self,
                Request.Method.POST, Urls.saveInvoice_url,
                new Response.Listener<ReturnResult>() {

                    @Override
                    public void onResponse(ReturnResult result) {
                        cancelRequestDialog();
                        // The submitted values are copied into mOrderInvoice only after the server
                        // accepts them, so the caller never receives unsaved data.
                        if (result.isSucceed()) {

                            mOrderInvoice.invcontent = mInvoiceInfo.invcontent;
                            mOrderInvoice.invpayee = mInvoiceInfo.invpayee;

                            Intent intent = new Intent();
                            intent.putExtra("result", mOrderInvoice);
                            SetInvoiceActivity.this.setResult(code, intent);

                            SetInvoiceActivity.this.finish();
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
                RequestParameters params = new RequestParameters();
                // Form fields are produced from the InvoiceInfo by RequestParameters.
                return params.getParams(mInvoiceInfo);
            }

            @Override
            public Type getDefineType() {
                return new TypeToken<ReturnResult>() {
                }.getType();
            }
        };
        // 30 second timeout with zero retries, so the save is not posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }
}
