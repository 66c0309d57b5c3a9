/*
 * Stand-in for the karics zxing CaptureActivity, the camera QR scanner. No camera runs here, so it scans
 * nothing: it says so and, when left, answers its caller RESULT_CANCELED (Activity's default) with no data.
 */
package com.karics.library.zxing.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");

        TextView tvInfo = new TextView(this);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvInfo.setText("扫码替身：此处无相机，无法扫描二维码。\n按返回键离开。");
        setContentView(tvInfo);
    }
}
