/*
 * Robolectric tests drive the order tab of the main screen over purchase notes stored locally
 * through DBUtil. Covered are the totals, check states, quantity limits, swipe-to-delete, and the
 * hand-off of checked notes to the order confirmation screen. Notes are written before the tab
 * opens, and the tab is then read back from its ListView rows. Clicks inside rows can post UI
 * updates, so the main looper is idled before totals are read. The controller field is kept so the
 * second test can pause and resume the screen after logging in.
 */
package cn.brimetor.find.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.FirmOrderActivity;
import cn.brimetor.find.activity.LoginActivity;
import cn.brimetor.find.activity.MainActivity;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.db.entity.PurchaseNote;

public class OrderFragmentTest extends ShopTestBase {

	private ActivityController<MainActivity> controller;

	private MainActivity openOrderTab() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity a = controller.get();
		a.findViewById(R.id.tag_id_order).performClick();
		// Tab content loads asynchronously. The helper returns once the non-empty layout is
		// visible and rows are laid out, so getChildAt can be used at once.
		waitFor(() -> a.findViewById(R.id.layNotNull).isShown() && list(a).getChildCount() > 0);
		return a;
	}

	private static ListView list(MainActivity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	/** Rows with their limits, check-all and totals, a quantity saved at once, a swipe delete, checkout. */
	@Test
	public void listTotalsDeleteAndCheckout() throws Exception {
		login();
		note("1001", "100101", "0", 1850, 1650, "0", 101, false); // 大货, 起订101
		PurchaseNote monthly = note("1002", "100201", "2", 2600, 2300, "0", 2, false); // 月结, 1..100
		note("1003", "100301", "1", 3800, 3400, "0", 1, false); // 样品, 0元
		final MainActivity a = openOrderTab();
		assertEquals("3", text(a, R.id.tvCount));
		// Nothing is checked yet, so the total is zero even with three notes listed.
		assertEquals("合计:￥0.00", text(a, R.id.tvTotalFee));

		a.findViewById(R.id.layCheckAll).performClick();
		// Check-all updates are posted to the main looper, and idling it applies them before the
		// totals are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("去结算(3)", text(a, R.id.tvOrderNum));
		// The sample row costs 0.00, so checking it adds nothing to the total.
		assertEquals("合计:￥1914.50", text(a, R.id.tvTotalFee)); // 101*18.50 + 2*23.00 + 0
		View bulk = list(a).getChildAt(0), row2 = list(a).getChildAt(1), sample = list(a).getChildAt(2);
		assertEquals("￥18.50", text(bulk, R.id.tvPrice));
		assertEquals("￥0.00", text(sample, R.id.tvPrice));
		// Of the three taps, minus on the bulk row stays at its lower bound of 101, and plus on
		// the sample row is ignored. Only the second row goes from 2 to 3, adding 23.00: 1914.50 +
		// 23.00 = 1937.50.
		bulk.findViewById(R.id.imgSub).performClick(); // 已是下限 101
		sample.findViewById(R.id.imgAdd).performClick(); // 样品不能改数量
		row2.findViewById(R.id.imgAdd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("合计:￥1937.50", text(a, R.id.tvTotalFee));
		// Quantities are written to the database at once. The notes with ids on either side of the
		// monthly note are expected to be the bulk and sample notes, saved one after another, and
		// they are unchanged.
		assertEquals(3, numOf(monthly.id));
		assertEquals(101, numOf(monthly.id - 1));
		assertEquals(1, numOf(monthly.id + 1));

		// Unchecking the sample changes the count but not the total, since it costs nothing.
		sample.findViewById(R.id.layCheck).performClick();
		assertEquals("去结算(2)", text(a, R.id.tvOrderNum));

		// 左滑第一行, 点"删除"
		swipeLeft(list(a), bulk);
		TextView delete = findText(list(a).getChildAt(0), "删除");
		assertTrue(delete.isShown());
		delete.performClick();
		// After deletion two rows remain. The sample stays unchecked, so only the monthly note
		// counts: 3 × 23.00 = 69.00.
		waitFor(() -> list(a).getChildCount() == 2);
		assertEquals(2, DBUtil.getTotalCount(a));
		assertEquals("2", text(a, R.id.tvCount));
		assertFalse(list(a).getChildAt(1).findViewById(R.id.imgCheck).isSelected());
		assertEquals("去结算(1)", text(a, R.id.tvOrderNum));
		assertEquals("合计:￥69.00", text(a, R.id.tvTotalFee));

		a.findViewById(R.id.layBalance).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FirmOrderActivity.class.getName(), next.getComponent().getClassName());
		// Only checked notes are passed on, so the list holds just the monthly note.
		List<?> chosen = (List<?>) next.getSerializableExtra("orderList");
		assertEquals(1, chosen.size());
		assertEquals("100201", ((PurchaseNote) chosen.get(0)).skuid);
	}

	/** Checkout asks for a login first; back from it, an unchecked row stays unchecked; an empty choice is refused. */
	@Test
	public void checkoutRefusalsKeepChecks() throws Exception {
		// There is no login yet, so checkout is diverted to LoginActivity.
		note("1001", "100101", "0", 1850, 1650, "0", 101, true);
		note("1003", "100301", "1", 3800, 3400, "0", 1, true);
		final MainActivity a = openOrderTab();
		list(a).getChildAt(1).findViewById(R.id.layCheck).performClick();
		assertEquals("去结算(1)", text(a, R.id.tvOrderNum));
		a.findViewById(R.id.layBalance).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login();
		final Object before = list(a).getAdapter();
		controller.pause().resume();
		// Pause and resume reload the list. The wait also requires a new adapter, so rows from
		// before the reload are not mistaken for the result.
		waitFor(() -> list(a).getAdapter() != before && list(a).getChildCount() == 2);
		assertTrue(list(a).getChildAt(0).findViewById(R.id.imgCheck).isSelected());
		assertFalse(list(a).getChildAt(1).findViewById(R.id.imgCheck).isSelected());
		assertEquals("去结算(1)", text(a, R.id.tvOrderNum));
		// The check states survive the reload: only the bulk row counts, 101 × 18.50 = 1868.50.
		assertEquals("合计:￥1868.50", text(a, R.id.tvTotalFee));

		// Unchecking the last checked row leaves an empty choice. Checkout then only toasts, and
		// starts nothing.
		list(a).getChildAt(0).findViewById(R.id.layCheck).performClick();
		a.findViewById(R.id.layBalance).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	/**
	 * A linear scan of the stored notes. It returns -1 for an unknown id, which fails any quantity
	 * assertion.
	 */
	private static int numOf(int id) {
		for (PurchaseNote n : DBUtil.getPurchaseNotes(app())) {
			if (n.id == id) {
				return n.num;
			}
		}
		return -1;
	}

	/**
	 * The pointer moves from x 300 through 250 and 120 to 40, 260 px to the left, in 10 ms steps
	 * at the row's vertical centre. It is released at 40 after 50 ms.
	 */
	private static void swipeLeft(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		float[] xs = {300, 250, 120, 40};
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, y, 0));
	}

	/**
	 * A depth-first search returning the first TextView whose text equals the given string
	 * exactly, or null when none does.
	 */
	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
