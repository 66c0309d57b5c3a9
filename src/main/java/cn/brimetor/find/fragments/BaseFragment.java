package cn.brimetor.find.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import cn.brimetor.find.activity.BaseActivity;

import com.android.volley.RequestQueue;

/**
 * 所有Fragment的基类. From onAttach on, mContext is the host activity and mQueue its Volley
 * queue; the host must be a BaseActivity.
 */
public class BaseFragment extends Fragment {

	protected Context mContext;
	protected RequestQueue mQueue;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// The cast throws ClassCastException if the host is not a BaseActivity. The fragment
		// shares the activity's queue rather than making its own.
		mQueue = ((BaseActivity) activity).mQueue;
	}
}
