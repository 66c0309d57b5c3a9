/*
 * Base fragment that gives subclasses a shared top bar and the host activity's request queue.
 * onCreate casts the host to BaseActivity and copies its mQueue, so the fragment must be attached
 * to a BaseActivity. On each resume, initTopLayout asks the overridable hooks for the bar view,
 * whether to show it, its title and whether back is handled here, then shows the title and wires
 * the back view's click to dealWithBackView.
 */
package cn.brimetor.find.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.BaseActivity;
import cn.brimetor.find.common.utils.LogUtil;

import com.android.volley.RequestQueue;

import java.io.Serializable;

public class GeneralFragment extends BaseFragment implements Serializable {
	
	private static final long serialVersionUID = 8831002747925754390L;
	/**
	 * Log输出工具类
	 */
	private LogUtil mylogger = LogUtil.getLogger();
	
	public BaseActivity baseActivity;
	public RequestQueue mQueue;
	 
	protected View rlay_top;
    protected View ll_back;
	protected TextView tvTopTitle;
		

    /**
	 * 是否显示最顶上的bar
	 */
	public boolean showTopBar()
	{
		return true;
	}
	
	/**
	 * 返回键是否预定义 false 则自己进行处理
	 */
	public boolean handleBackInBase()
	{
		return true;
	}
	
	/**
	 * 获取顶部 标题
	 */
	public String getTopTitle()
	{
		return "";
	}
	
	/**
	 * 获取顶部 布局
	 */
	protected View getTopView()
	{
		// The default null makes initTopLayout skip the bar; subclasses return their bar view to
		// enable it.
		return null;
	}
	
	/**
	 * 默认为返回键的处理
	 */
	protected void dealWithBackView() {
	
	};
	
	/**
	 * 获取activity在最外层
	 */
	public BaseActivity getBaseActivity() {
		
		return (BaseActivity) getActivity();
		
	}
	
	
	/**
	 * Fragment  创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity is not a BaseActivity.
		baseActivity = (BaseActivity) getActivity();
		mQueue = baseActivity.mQueue;
		
	}
	
	/**
	 * Fragment  创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mylogger.w("onCreateView执行");
		// Returns no view; subclasses override this to inflate their own layout.
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title and the back listener are applied again each time the
		// fragment returns.
		initTopLayout();
	}
	
	/**
	 * 初始化topbarLayout
	 */
	private void initTopLayout() {
		
		rlay_top = getTopView();
		
		if (showTopBar() && rlay_top != null) {
			
			ll_back = rlay_top.findViewById(R.id.ll_back);
			tvTopTitle=(TextView) rlay_top.findViewById(R.id.tvTopTitle);
			if (tvTopTitle != null) {
				tvTopTitle.setVisibility(View.VISIBLE);
				// A null or empty title keeps the layout's existing text, although the title view
				// is still made visible.
				if (getTopTitle() != null && !"".equals(getTopTitle())) {
					
					tvTopTitle.setText(getTopTitle());
				}
			}
		
			// When handleBackInBase returns false, the back view keeps its layout visibility and
			// gets no listener here.
			if (ll_back != null && handleBackInBase()) {
				ll_back.setVisibility(View.VISIBLE);
				ll_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dealWithBackView();
					}
				});
			}
		}
		
		
	}
	
}
