package cn.brimetor.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.brimetor.find.R;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.db.entity.OrderAddress;
import cn.brimetor.find.common.entity.ConsigneeInfo;
import cn.brimetor.find.common.ui.ClearEditText;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.ToastHelper;

/**
 * 类描述：设置收货地址
 */
public final class OrderAddressActivity extends BaseTopActivity {
    /**
     * Edits the receiver, mobile, area and street address, keeps them as the saved address and
     * returns them to the caller through setResult with the code below.
     */
    private static LogUtil mylogger = LogUtil.getLogger();
    /**
     * Used as the result code of setResult; FirmOrderActivity compares resultCode against it.
     */
    public static final int code = 100;

    private ConsigneeInfo mConsigneeInfo;

    private ClearEditText etUsername;// 收货人
    private ClearEditText etPhone;// 收货人手机
    /**
     * 所在地区: province, city and district, separated by blanks (e.g. "广东省 深圳市 南山区").
     */
    private EditText tvArea;
    private ClearEditText etAddress;// 详细地址

    @Override
    public String getTopTitle() {
        return "设置收货地址";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);

        // May be null or without a receiver name; the saved address is shown then.
        mConsigneeInfo = (ConsigneeInfo) getIntent().getSerializableExtra("mConsigneeInfo");
        mylogger.w("得到的收货人信息    == " + mConsigneeInfo);

        initViews();
    }

    /* 初始化控件 */
    private void initViews() {
        etUsername = (ClearEditText) findViewById(R.id.etUsername);
        etPhone = (ClearEditText) findViewById(R.id.etPhone);
        tvArea = (EditText) findViewById(R.id.tvArea);
        etAddress = (ClearEditText) findViewById(R.id.etAddress);

        // An info without a receiver name counts as no info, and the saved address is used
        // instead.
        if (mConsigneeInfo != null && !TextUtils.isEmpty(mConsigneeInfo.name)) {
            etUsername.setText(mConsigneeInfo.name);
            etPhone.setText(mConsigneeInfo.phone);
            // Joined with blanks, so onSubmitClick can split the text back into its parts.
            tvArea.setText(getArea(mConsigneeInfo.province, mConsigneeInfo.city, mConsigneeInfo.district));
            etAddress.setText(mConsigneeInfo.address);
        } else {
            OrderAddress mOrderAddress = DBUtil.getOrderAddress(self);
            if (mOrderAddress != null) {
                etUsername.setText(mOrderAddress.consignee);
                etPhone.setText(mOrderAddress.mobile);
                tvArea.setText(getArea(mOrderAddress.province, mOrderAddress.city, mOrderAddress.district));
                etAddress.setText(mOrderAddress.address);
            }
        }
    }

    /**
     * 省市区以空格连接, 空的部分略去
     */
    private String getArea(String province, String city, String district) {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{province, city, district}) {
            if (!TextUtils.isEmpty(s)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Bound from the layout as the save handler. Every field must be non-empty, and the first
     * empty one gets focus.
     */
    public void onSubmitClick(View v) {
        // Trimmed, so a field holding only blanks counts as empty.
        String consignee = etUsername.getText().toString().trim();
        if (TextUtils.isEmpty(consignee)) {
            ToastHelper.ToastSht("请输入收货人", self);
            etUsername.requestFocus();
            return;
        }
        String mobile = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastHelper.ToastSht("请输入手机号", self);
            etPhone.requestFocus();
            return;
        }
        String area = tvArea.getText().toString().trim();
        if (TextUtils.isEmpty(area)) {
            ToastHelper.ToastSht("请输入所在地区", self);
            tvArea.requestFocus();
            return;
        }
        String address = etAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastHelper.ToastSht("请输入详细地址", self);
            etAddress.requestFocus();
            return;
        }

        OrderAddress mOrderAddress = new OrderAddress();
        mOrderAddress.consignee = consignee;
        mOrderAddress.mobile = mobile;
        mOrderAddress.address = address;
        // 地区依次为省、市、区县; missing parts stay "" so the caller's joined text shows no "null".
        String[] parts = area.split("\\s+", 3);
        mOrderAddress.province = parts[0];
        mOrderAddress.city = parts.length > 1 ? parts[1] : "";
        mOrderAddress.district = parts.length > 2 ? parts[2] : "";

        // Saved before returning, so the next open without consignee info shows this address.
        DBUtil.setOrderAddress(self, mOrderAddress);

        Intent intent = new Intent();
        intent.putExtra("result", mOrderAddress);
        setResult(code, intent);
        finish();
    }
}
