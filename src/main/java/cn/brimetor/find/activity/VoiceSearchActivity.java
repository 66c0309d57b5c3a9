/*
 * Opens the system speech recognizer when the screen is created and again on each microphone
 * click. onActivityResult takes the top recognized phrase; without one it clears the keyword and
 * asks the user to speak again. With one it shows the phrase and opens ClothListActivity as a
 * voice query (opType 3) with that phrase as keyWord.
 */
package cn.brimetor.find.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.ToastHelper;

import java.util.ArrayList;

/**
 * 语音查找: 打开系统语音识别, 识别结果中最匹配的一个作为关键字进入面料列表 (opType 3).
 * Without a match the screen says so and stays; the microphone image (imgVoice) asks again.
 */
public class VoiceSearchActivity extends BaseTopActivity {

	/**
	 * Only tags the recognizer request so onActivityResult can tell its result from others.
	 */
	private static final int REQUEST_CODE_VOICE = 1234;

	private LogUtil mylogger = LogUtil.getLogger();

	private TextView tvKeyWord;

	@Override
	public String getTopTitle() {
		return "语音找布";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_search);

		tvKeyWord = (TextView) findViewById(R.id.tvKeyWord);

		startVoice();
	}

	/**
	 * 点击话筒, 重新识别
	 */
	public void onVoiceClick(View v) {
		startVoice();
	}

	/**
	 * 启动系统语音识别
	 */
	private void startVoice() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出您要找的面料");
			startActivityForResult(intent, REQUEST_CODE_VOICE);
		} catch (ActivityNotFoundException e) {
			mylogger.e("语音识别出错：" + e.toString());
			ToastHelper.ToastSht("没有找到语音识别程序", self);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of other requests are passed to super and otherwise ignored.
		if (requestCode != REQUEST_CODE_VOICE) {
			return;
		}
		String keyWord = null;
		// A cancelled or empty result leaves keyWord null, which takes the retry path below.
		if (resultCode == Activity.RESULT_OK && data != null) {
			// 结果按匹配程度排列, 第一个最匹配
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && matches.size() > 0) {
				keyWord = matches.get(0);
			}
		}
		mylogger.i("语音识别结果：" + keyWord);

		// Catches both null and an empty top match.
		if (TextUtils.isEmpty(keyWord)) {
			tvKeyWord.setText("");
			ToastHelper.ToastSht("没有识别到您说的内容，请点击话筒再说一次", self);
			return;
		}

		tvKeyWord.setText(keyWord);
		Intent intent = new Intent(self, ClothListActivity.class);
		// opType 3: 语音查询
		intent.putExtra("opType", 3);
		intent.putExtra("keyWord", keyWord);
		// This screen stays underneath, so going back returns here and the microphone can search
		// again.
		startActivity(intent);
	}
}
