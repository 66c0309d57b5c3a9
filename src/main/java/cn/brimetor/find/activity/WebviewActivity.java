/*
 * Shows a web page inside the app under the common top bar. onCreate reads the title and address
 * from the intent; when no address is given it builds the logistics page address on Urls.HOST.
 * initViews must run before loadUrl so the WebView has its settings and clients. The progress bar
 * follows loading and is hidden once it reaches 100.
 */
package cn.brimetor.find.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.utils.LogUtil;

/**
 * 网页显示. The intent gives the title ("mTitle") and either the page ("mainUrl") or, for
 * 快递查询, the express company code ("mTscode") and tracking number ("mTsordersn"), which open
 * the server's logistics page.
 */
public class WebviewActivity extends BaseTopActivity {

	private LogUtil mylogger = LogUtil.getLogger();

	private WebView webview;
	private ProgressBar progressBar;

	private String mTitle;
	private String mainUrl;

	@Override
	public String getTopTitle() {
		// Read in onPostCreate after onCreate has set mTitle; a null or empty title leaves the
		// bar's title unchanged.
		return mTitle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		mTitle = getIntent().getStringExtra("mTitle");
		mainUrl = getIntent().getStringExtra("mainUrl");
		if (mainUrl == null) {
			// 物流查询
			String code = getIntent().getStringExtra("mTscode");
			String number = getIntent().getStringExtra("mTsordersn");
			// For example, code "sf" and number "123" give HOST + "logistics?code=sf&sn=123".
			mainUrl = Urls.HOST + "logistics?code=" + code + "&sn=" + number;
		}
		mylogger.i("加载网页 :: " + mainUrl);

		initViews();
		webview.loadUrl(mainUrl);
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webview = (WebView) findViewById(R.id.webview);

		webview.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Kept visible while below 100, so it disappears only when the page finishes.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
