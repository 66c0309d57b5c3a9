/*
 * First screen of two phone-number flows, chosen by the int extra "opType": 0 for registration, 1
 * for password reset. opType sets the title, the analytics event and the button label, and in
 * reset mode the field is prefilled from the saved "username" preference. On submit the number
 * must be 1 followed by exactly ten digits. opType and the number are then passed to
 * Register2Activity.
 */
package cn.brimetor.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.brimetor.find.R;
import cn.brimetor.find.common.ui.ClearEditText;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.tencent.stat.StatService;

/**
 * 
 * 描述:注册第1步:(输入手机号码 )
 */
public final class Register1Activity extends BaseTopActivity {
	private Button btnOK;
	private ClearEditText etPhone;

	/**
	 * Values other than 0 or 1 match no case, so the title and button text stay empty.
	 */
	private int opType = 0;

	/**
	 * Each call also logs the analytics event for the current mode.
	 */
	@Override
	public String getTopTitle() {
		String title = "";
		switch (opType) {
		case 0://注册
			title = "注册";
			StatService.trackCustomKVEvent(self, "register", null);
			break;
		case 1://重置密码
			title = "请输入您的手机号码";
			StatService.trackCustomKVEvent(self, "retrieve", null);
			break;
		}
		return title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);

		opType = getIntent().getIntExtra("opType", 0);
		initViews();
	}

	private void initViews() {
		btnOK = (Button) findViewById(R.id.btnOK);
		etPhone = (ClearEditText) findViewById(R.id.etPhone);

		String btnText = "";
		switch (opType) {
		case 0://注册
			btnText = "注        册";
			break;
		case 1://重置密码
			String phone;
			phone = (String) SharedPreferencesUtils.getParam(self, "username", "");// 用户名
			etPhone.setText( phone );
			
			btnText = "重置密码";
			break;
		}
		btnOK.setText(btnText);
	}

	/** 提交手机号，进入下一步 */
	public void onSubmitClick(View v) {
		String phone = etPhone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastHelper.ToastSht("请输入手机号", self);
			return;
		}
		// "13800138000" passes, being 1 plus ten digits; "23800138000" fails on the leading digit,
		// and a twelve-digit number fails on length.
		if (!Utils.checkRegex("^(1\\d{10})$", phone)) {
			Toast.makeText(this, "手机号格式不正确,必须为11位手机号.", Toast.LENGTH_LONG)
					.show();
			etPhone.requestFocus();
			return;
		}

		Intent intent = new Intent(self, Register2Activity.class);
		intent.putExtra("opType", opType);
		intent.putExtra("phone", phone);
		startActivity(intent);
	}
}
