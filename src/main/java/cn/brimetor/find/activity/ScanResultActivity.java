/*
 * Shows the text passed in the "content" intent extra on a screen titled as scan results.
 */
package cn.brimetor.find.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.brimetor.find.R;

public final class ScanResultActivity extends BaseTopActivity {

	private TextView tvScanResult;

	/**
	 * Replaced in onCreate by the "content" extra, which is null if the extra is missing.
	 */
	private String content = "";

	@Override
	public String getTopTitle() {
		return "扫描结果";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_result);

		content = getIntent().getStringExtra("content");
		initViews();
	}

	private void initViews() {
		tvScanResult = (TextView) findViewById(R.id.tvScanResult);
		tvScanResult.setText(content);
	}

}
