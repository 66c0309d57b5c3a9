package cn.brimetor.find.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brimetor.find.R;

/**
 * 带顶部bar的Activity基类. setContentView puts the screen's layout under the common top bar
 * (top_common_layout): the back view (ll_back) closes the screen, tvTopTitle shows getTopTitle(),
 * and the bar's search field (etKeyword) and right button (btnSubmit) start hidden for subclasses
 * to show and bind through findViewById.
 */
public class BaseTopActivity extends BaseActivity {

	protected View ll_back;
	protected TextView tvTopTitle;

	/**
	 * 是否显示最顶上的bar; 返回false时布局不带顶部bar
	 */
	public boolean showTopBar() {
		// When this returns false, ll_back and tvTopTitle stay null and the layout is used as
		// given.
		return true;
	}

	/**
	 * 获取顶部 标题. Asked for after the subclass's onCreate, so it may depend on what onCreate
	 * read from the intent. An empty title leaves the title view as it is.
	 */
	public String getTopTitle() {
		return "";
	}

	@Override
	public void setContentView(int layoutResID) {
		if (showTopBar()) {
			// The screen's layout is placed inside FrameLayout1 of the bar layout, so its ids are
			// found through findViewById as usual.
			View topView = getLayoutInflater().inflate(R.layout.top_common_layout, null);
			ViewGroup content = (ViewGroup) topView.findViewById(R.id.FrameLayout1);
			getLayoutInflater().inflate(layoutResID, content, true);
			// This calls super, because this.setContentView would wrap the bar a second time.
			super.setContentView(topView);
			// Runs after the content is attached; before that, findViewById cannot see the bar
			// views.
			initTopLayout();
		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Null when there is no top bar.
		if (tvTopTitle != null) {
			String title = getTopTitle();
			if (title != null && !"".equals(title)) {
				tvTopTitle.setText(title);
			}
		}
	}

	/**
	 * 初始化顶部bar: 返回键关闭当前页面
	 */
	private void initTopLayout() {
		ll_back = findViewById(R.id.ll_back);
		tvTopTitle = (TextView) findViewById(R.id.tvTopTitle);

		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
