/*
 * Hosts three tab fragments in one content frame and switches between them by hiding the current
 * fragment and adding or showing the chosen one, keeping the tab views' selected flags in step.
 * The tab view ids key navigateMap, and curTabId records the shown tab so each switch knows what
 * to hide. A count read through DBUtil drives the bottom badge, refreshed on resume and on
 * PurchaseEvent type 0. Event type 2 and a pay-state flag set elsewhere also switch tabs. Back
 * must be pressed twice within two seconds to finish, and finishing this way clears the stored
 * cookie.
 */
package cn.brimetor.find.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Constant;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.events.PurchaseEvent;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.ReLoginHelper;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;
import cn.brimetor.find.fragments.BaseFragment;
import cn.brimetor.find.fragments.MainFragment;
import cn.brimetor.find.fragments.MyFragment;
import cn.brimetor.find.fragments.OrderFragment;

import com.ypy.eventbus.EventBus;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "MainActivity";
	private LogUtil mylogger = LogUtil.getLogger();

	private FragmentManager fm;
	private View layBottomTip;
	private TextView  tvCount;
	private long mExitTime;

	/**
	 * Maps each tab view id to its fragment. SparseArray keeps keys sorted, so the loop in
	 * hideorshow does not follow insertion order.
	 */
	private SparseArray<BaseFragment> navigateMap = new SparseArray<BaseFragment>();

	private MainActivity self = this;
	private boolean isForcedUpdate = false;

	public boolean isForcedUpdate() {
		return isForcedUpdate;
	}

	public void setForcedUpdate(boolean isForcedUpdate) {
		this.isForcedUpdate = isForcedUpdate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: initFragment adds the tabs anew, and restored ones would
		// lie under them with no way to hide them.
		super.onCreate(null);
		// 默认是2, 表示第二个tab
		defaultTab = getIntent().getIntExtra("defaultTab", 2);
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_main);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏显示
		fm = getSupportFragmentManager();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constant.widthPixels = dm.widthPixels;
		mylogger.i("宽度  :: " + dm.widthPixels);
		mylogger.i("高度  :: " + dm.heightPixels);
		// initFragment reads defaultTab, set above, and looks up the tab views, so it must follow
		// setContentView. changeCount needs the views from initViews, so it runs only later, in
		// onResume.
		initFragment(fm);
		initViews();
	}

	/**
	 * Looks up the platform status bar height dimension by name. getIdentifier returns 0 when the
	 * name is not found, and then the result stays 0.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mylogger.w("执行 ----");
		changeCount();
		// 订单支付状态改变
		if (Constant.isPayStatChange) {
			// Switches tabs only once per change, because the shared flag is cleared right after.
			showTab(R.id.tag_id_mycenter);
			Constant.isPayStatChange = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * A total above zero shows the badge with that number, e.g. 3 shows "3". Zero or less hides
	 * the whole badge layout.
	 */
	public void changeCount(){
		long count = DBUtil.getTotalCount(self);
		if(count > 0){
			layBottomTip.setVisibility(View.VISIBLE);
			tvCount.setText(""+count);
		} else {
			layBottomTip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Type 0 refreshes the badge and type 2 opens the query tab. Any other type, including the
	 * type 1 that this class posts itself, is only logged.
	 */
	public void onEventMainThread(PurchaseEvent event){
		mylogger.i("onEventMainThread收到了消息：" + event.getType());
		if(event.getType()==0){
			changeCount();
		} else if(2 == event.getType()){		
			showTab(R.id.tag_id_query);
		}
	}
	
	/**
	 * Hands the event to onEventMainThread on the main thread, since it changes views and tabs.
	 */
	public void onEventBackgroundThread(final PurchaseEvent event){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onEventMainThread(event);
			}
		});
	}
	
	/**
	 * Hands the event to onEventMainThread on the main thread, since it changes views and tabs.
	 */
	public void onEventAsync(final PurchaseEvent event){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onEventMainThread(event);
			}
		});
	}

	private void initViews(){
		layBottomTip = findViewById(R.id.layBottomTip);
		tvCount = (TextView) findViewById(R.id.tvCount);
	}
	
	/**
	 * Builds all three tab entries but adds only the default tab's fragment, and the others are
	 * added the first time they are chosen. A defaultTab outside 1 to 3 adds nothing, so curTabId
	 * stays -1.
	 */
	private void initFragment(FragmentManager fm) {
		navigateMap.clear();
		mapNaviToFragment(R.id.tag_id_order, new OrderFragment());
		mapNaviToFragment(R.id.tag_id_query, new MainFragment());
		mapNaviToFragment(R.id.tag_id_mycenter, new MyFragment());
		switch (defaultTab) {
		case 1:
			hideorshow(fm, -1, R.id.tag_id_order);
			break;
		case 2:
			hideorshow(fm, -1, R.id.tag_id_query);
			break;
		case 3:
			hideorshow(fm, -1, R.id.tag_id_mycenter);
			break;


		default:
			break;
		}
	}

	private void mapNaviToFragment(int id, BaseFragment fragment) {
		View view = findViewById(id);
		view.setOnClickListener(this);
		view.setSelected(false);
		navigateMap.put(id, fragment);

	}

	/**
	 * -1 means no fragment has been placed yet, so hideorshow adds the target without hiding
	 * anything.
	 */
	private int curTabId = -1;
	private int defaultTab  = 2;

	/**
	 * Posts PurchaseEvent(1) for the my-center tab, as onClick does after a successful switch.
	 */
	private void showTab(int tabId) {
		hideorshow(fm, curTabId, tabId);
		if(tabId == R.id.tag_id_mycenter){
			EventBus.getDefault().post(new PurchaseEvent(1));
		}
	}

	/**
	 * Uses a single transaction. With fromId -1 it only adds toId; otherwise it hides fromId and
	 * either adds or re-shows toId. Afterwards only toId's view is marked selected, and toId
	 * becomes curTabId.
	 */
	private void hideorshow(FragmentManager fm, int fromId, int toId) {
		FragmentTransaction trans = fm.beginTransaction();
		mylogger.i("fromId: " + fromId + " , toId: " + toId);
		if (-1 == fromId) { // 初始的时候直接add
			trans.add(R.id.contentframe, navigateMap.get(toId)).commit();
		} else {
			// isAdded separates a fragment never placed in the frame from one that is only hidden.
			// FragmentManager rejects adding the same fragment twice.
			if (!navigateMap.get(toId).isAdded()) { // 从没出现过
				trans.hide(navigateMap.get(fromId))
						.add(R.id.contentframe, navigateMap.get(toId)).commit();
			} else {
				trans.hide(navigateMap.get(fromId)).show(navigateMap.get(toId))
						.commit();
			}
		}
		// 标注
		int size = navigateMap.size();
		for (int i = 0; i < size; i++) {
			int curId = navigateMap.keyAt(i);
			if (curId == toId) {// 选中
				findViewById(toId).setSelected(true);
			} else { // 其他
				findViewById(curId).setSelected(false);
			}
		}
		curTabId = toId;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only tab views are handled. Clicking the already selected tab does nothing, so
		// hideorshow never hides and shows the same fragment.
		if (navigateMap.indexOfKey(id) >= 0) { // 当前选择的tab
			if (!view.isSelected()) {
				if(id == R.id.tag_id_mycenter){
					// The my-center tab opens only when mustReLogin returns false; otherwise the
					// current tab stays.
					if(!ReLoginHelper.mustReLogin(self)){
						hideorshow(getSupportFragmentManager(), curTabId, id);
						EventBus.getDefault().post(new PurchaseEvent(1));
					}
				}else{
					hideorshow(getSupportFragmentManager(), curTabId, id);
				}
			} else {
				Log.i(TAG, " ignore --- selected !!! ");
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the toast. A second press
			// 1500 ms later finishes the activity. A press 2500 ms later shows the toast again and
			// restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000)
			{
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else
			{
				SharedPreferencesUtils.setParam(self, "Cookie", "", false);
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
