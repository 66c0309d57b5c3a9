/*
 * Screen titled as purchase orders that hosts an OrderFragment, given poType "1", in its content
 * frame.
 */
package cn.brimetor.find.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.brimetor.find.R;
import cn.brimetor.find.fragments.OrderFragment;

public final class POActivity extends BaseTopActivity implements
		View.OnClickListener {

	@Override
	public String getTopTitle() {
		return "采购单";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_po);

		FragmentManager fm = getSupportFragmentManager();

		showFragment(fm);

		initViews();
	}

	private void initViews() {
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Adds a new fragment under the "orderList" tag only when the manager has none under that tag;
	 * otherwise it shows the existing one, so a second copy is never stacked.
	 */
	private void showFragment(FragmentManager fm) {
		String tag = "orderList";

		FragmentTransaction trans = fm.beginTransaction();
		OrderFragment fragment = null;
		if (fm.findFragmentByTag(tag) == null) {// 判断某个fragment是否存在
			fragment = new OrderFragment();
			Bundle bundle = new Bundle();
			bundle.putString("poType", "1");

			fragment.setArguments(bundle);

			trans.add(R.id.contentframe, fragment, tag);
		} else {
			trans.show(fm.findFragmentByTag(tag));
		}
		trans.commit();
	}
}
