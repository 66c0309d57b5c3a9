package cn.brimetor.find.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.brimetor.find.common.ui.DialogFactory;
import cn.brimetor.find.common.utils.LogUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 所有Activity的基类: 持有自身引用 self、Volley请求队列 mQueue, 以及请求时的等待框.
 * A FragmentActivity, so subclasses can use getSupportFragmentManager.
 */
public class BaseActivity extends FragmentActivity {

	private LogUtil mylogger = LogUtil.getLogger();

	/**
	 * 当前Activity, 供内部类等作为Context使用
	 */
	protected BaseActivity self = this;

	/**
	 * Volley请求队列, onCreate中创建, onDestroy中停止. GeneralFragment shares it.
	 */
	public RequestQueue mQueue;

	/**
	 * 当前显示的请求等待框, 没有时为null
	 */
	private Dialog mRequestDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, which re-attaches restored fragments that read mQueue.
		mQueue = Volley.newRequestQueue(this);
		// Kept after the queue is made; super.onCreate must run before the activity is used as a
		// FragmentActivity.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy so no dialog is left attached to the finishing window.
		cancelRequestDialog();
		// Stops the queue's dispatcher threads. The queue is made per activity, so each one has to
		// be stopped.
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * 显示请求等待框. Only one is kept: an earlier one still showing is closed first, so
	 * cancelRequestDialog always closes what is on screen.
	 *
	 * @param tip 提示文字, 为空时显示应用名
	 */
	public void showRequestDialog(String tip) {
		cancelRequestDialog();
		mylogger.d("显示请求框 :: " + tip);
		mRequestDialog = DialogFactory.createRequestDialog(self, tip);
		mRequestDialog.show();
	}

	/**
	 * 取消请求等待框. Safe to call when none is showing, and from a worker thread (Dialog.dismiss
	 * hands itself to the dialog's thread).
	 */
	public void cancelRequestDialog() {
		// The field is cleared before dismiss runs, so a second call finds nothing and will not
		// dismiss the same dialog twice.
		Dialog dialog = mRequestDialog;
		mRequestDialog = null;
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
