package cn.brimetor.find.common.ui;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.brimetor.find.R;

@RunWith(RobolectricTestRunner.class)
public class AutoWrapViewTest {

	/** A second row that nearly fills the width: the view is measured tall enough for the row its layout wraps to. */
	@Test
	public void measuredHeightHoldsEveryRow() {
		Context c = RuntimeEnvironment.getApplication();
		int side = (int) c.getResources().getDimension(R.dimen.dimen_10_dip);
		int gap = (int) c.getResources().getDimension(R.dimen.dimen_26_dip);
		int width = 300;
		AutoWrapView view = new AutoWrapView(c);
		// row 1: one wide child; row 2: one child, then one that fits only without the side margin
		int[] widths = {width - side - gap, 200, width - 200 - gap - side / 2};
		for (int w : widths) {
			View child = new View(c);
			child.setMinimumWidth(w);
			child.setMinimumHeight(40);
			view.addView(child);
		}
		// A height spec of 0 is UNSPECIFIED, so the view reports the height it wants for its rows.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
		view.layout(0, 0, width, view.getMeasuredHeight());
		assertTrue(view.getChildAt(2).getBottom() <= view.getMeasuredHeight());
	}
}
