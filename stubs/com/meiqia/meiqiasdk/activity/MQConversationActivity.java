/*
 * Stand-in for the MeiQia SDK's chat screen. There is no service desk to talk to here: the screen only shows
 * whom it serves, the customised id and the client info that MQIntentBuilder put in its intent.
 */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class MQConversationActivity extends Activity {

    public static final String EXTRA_CUSTOMIZED_ID = "mq_customized_id";
    public static final String EXTRA_CLIENT_INFO = "mq_client_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("在线客服");

        StringBuilder text = new StringBuilder("在线客服（美洽替身，无人应答）\n");
        text.append("正在为 ").append(getIntent().getStringExtra(EXTRA_CUSTOMIZED_ID)).append(" 服务");

        Serializable info = getIntent().getSerializableExtra(EXTRA_CLIENT_INFO);
        if (info instanceof Map) {
            // Sorted by key, so the lines keep one order.
            Map<?, ?> sorted = new TreeMap<Object, Object>((Map<?, ?>) info);
            for (Map.Entry<?, ?> entry : sorted.entrySet()) {
                text.append('\n').append(entry.getKey()).append("：").append(entry.getValue());
            }
        }

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        TextView tvServing = new TextView(this);
        tvServing.setPadding(padding, padding, padding, padding);
        tvServing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvServing.setText(text);
        setContentView(tvServing);
    }
}
