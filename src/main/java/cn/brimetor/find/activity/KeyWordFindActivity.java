/*
 * Keyword search screen that opens the clothing list for either a typed keyword or a
 * server-provided hot keyword. Both paths go through startAct, which launches ClothListActivity
 * with opType 1 and the keyword. On creation it fetches the hot keywords for today's date with a
 * Volley POST. It parses them into ReturnResult and HotSearchKey objects and turns each into a
 * button in the wrapping layout. A non-success result is passed to showPromptAndSkip, and network
 * errors are ignored.
 */
package cn.brimetor.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.entity.HotSearchKey;
import cn.brimetor.find.common.jsonresult.ReturnResult;
import cn.brimetor.find.common.net.GsonRequest;
import cn.brimetor.find.common.net.RequestParameters;
import cn.brimetor.find.common.ui.AutoWrapView;
import cn.brimetor.find.common.ui.ClearEditText;
import cn.brimetor.find.common.utils.DateUtils;
import cn.brimetor.find.common.utils.ToastHelper;
import cn.brimetor.find.common.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.tencent.stat.StatService;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class KeyWordFindActivity extends BaseTopActivity implements View.OnClickListener{

	private TextView tvTopTitle;
	private Button btnSubmit;
	private ClearEditText etKeyword;
	private AutoWrapView layKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyword);

		StatService.trackCustomKVEvent(self, "keyword", null);

		initView();

		// Today's date as an eight-digit year-month-day string, sent as the keyday parameter.
		String dateStr = DateUtils.getFormatDate("yyyyMMdd",new Date());
		getHotSearchKeyTask(dateStr);
	}

	/**
	 * Reuses the shared top bar: hides its title and shows the search field and a "搜索" button.
	 */
	private void initView() {
		tvTopTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTopTitle.setVisibility(View.GONE);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText("搜索");

		etKeyword = (ClearEditText) findViewById(R.id.etKeyword);
		etKeyword.setVisibility(View.VISIBLE);

		layKeyword = (AutoWrapView) findViewById(R.id.layKeyword);

		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			String keyword = etKeyword.getText().toString();

			// An empty field shows a toast and stops; whitespace-only text still passes, since
			// isEmpty checks only length.
			if(TextUtils.isEmpty(keyword)){
				ToastHelper.ToastSht("请输入关键字",self);
				break;
			}

			startAct(keyword);
			break;
		default:
			break;
		}
	}

	private void startAct(String keyWord) {
		Intent intent = new Intent(self, ClothListActivity.class);
		intent.putExtra("opType", 1);
		intent.putExtra("keyWord", keyWord);
		startActivity(intent);
	}

	/**
	 * A null or empty list leaves the layout untouched. Each item gets a wrap-content button whose
	 * listener captures that item's keyword.
	 */
	private void initData(List<HotSearchKey> list){
		if(list == null || list.size() <= 0){
			return;
		}

		for(final HotSearchKey item : list){
			Button button = new Button(self);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			button.setBackgroundResource(R.drawable.shape_bg8);
			button.setText(item.keywordstr);
			button.setLayoutParams(params);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAct(item.keywordstr);
				}
			});
			layKeyword.addView(button);
		}
	}

	/**
	 * 获取热搜关键字
	 */
	private void getHotSearchKeyTask(final String keyday) {
		// Without a network it only shows a toast, so the hot keyword area stays empty.
		if (!Utils.isNetworkAvailable(self)) {
			ToastHelper.ToastSht("请检查网络.", self);
			return;
		}

		GsonRequest<ReturnResult<List<HotSearchKey>>> postReq = new GsonRequest<ReturnResult<List<HotSearchKey>>>(self,
				Method.POST, Urls.hot_search_url, new Response.Listener<ReturnResult<List<HotSearchKey>>>() {
			@Override
			public void onResponse(ReturnResult<List<HotSearchKey>> result) {
				if(result.isSucceed()){

					initData(result.data);

				}else{ // 请求不成功
					result.showPromptAndSkip(self);
				}
			}
		}, new Response.ErrorListener() {
			// Errors are ignored, leaving the keyword area empty.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				RequestParameters param = new RequestParameters();
				param.put("keyday",keyday);
				return param.getParams();
			}

			@Override
			public Type getDefineType() {
				return new TypeToken<ReturnResult<List<HotSearchKey>>>() {
				}.getType();
			}
		};

		// 设置超时
		postReq.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Queued after the 30-second timeout with zero retries is set, so a slow request fails
		// once instead of repeating.
		mQueue.add(postReq);
	}
}
