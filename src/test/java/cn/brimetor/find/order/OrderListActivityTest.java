/*
 * Robolectric tests drive the order list screen, which pages orders from the test server ten at a
 * time through a pull-to-refresh list. Pulling from the end fetches the next page, pulling from
 * the start or returning to the screen reloads the first page, and the row buttons pay, cancel, or
 * confirm receipt. Orders are created and moved along on the server through ShopTestBase. Every
 * test then waits on awaitRows, because loads and refreshes finish asynchronously.
 */
package cn.brimetor.find.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.OrderDetailActivity;
import cn.brimetor.find.activity.OrderListActivity;
import cn.brimetor.find.activity.PayActivity;

public class OrderListActivityTest extends ShopTestBase {

	/**
	 * Kept so pagedAndReloaded can stop and restart the screen to force a reload.
	 */
	private ActivityController<OrderListActivity> controller;

	private OrderListActivity open(int orderType) {
		Intent intent = new Intent(app(), OrderListActivity.class).putExtra("orderType", orderType);
		controller = Robolectric.buildActivity(OrderListActivity.class, intent).setup();
		return controller.get();
	}

	private static PullToRefreshListView pull(OrderListActivity a) {
		return (PullToRefreshListView) a.findViewById(R.id.orderListview);
	}

	private static ListView list(OrderListActivity a) {
		return pull(a).getRefreshableView();
	}

	private static int count(OrderListActivity a) {
		// Before the first load finishes there is no adapter, and the helper counts that as zero
		// rows.
		return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
	}

	private static void awaitRows(OrderListActivity a, int n) throws Exception {
		// For a non-empty list, the wait also requires the rows to be laid out, so row() can read
		// them at once.
		waitFor(() -> count(a) == n && !pull(a).isRefreshing() && (n == 0 || list(a).getChildCount() > 0));
	}

	private static TextView row(OrderListActivity a, int i, int id) {
		return (TextView) list(a).getChildAt(i).findViewById(id);
	}

	/** All orders, ten a page: pulled up, down, reloaded on return; a row pays, an item opens the detail. */
	@Test
	public void pagedAndReloaded() throws Exception {
		login();
		order(2, "");
		// Eleven orders are created: one two-piece order first, then ten one-piece orders, the
		// last kept. The first page therefore holds the ten newest, with the two-piece order left
		// for page two.
		String last = null;
		for (int i = 0; i < 10; i++) {
			last = order(1, "");
		}
		OrderListActivity a = open(0);
		assertEquals("全部订单", text(a, R.id.tvTopTitle));
		awaitRows(a, 10);
		online(false); // the pull ends at once, and page 1 is asked again when back online
		pull(a).refreshFromEnd();
		assertFalse(pull(a).isRefreshing());
		online(true);
		// Back online, the pull-up fetches page two, which holds only the oldest order, giving 11
		// rows.
		pull(a).refreshFromEnd();
		awaitRows(a, 11);
		pull(a).refreshFromEnd();
		// A third pull finds nothing beyond page two and only shows a toast.
		waitFor(() -> "没有更多数据了.".equals(ShadowToast.getTextOfLatestToast()));
		// A full stop and restart reloads from page one, dropping back to ten rows. A later pull
		// from the start does the same.
		controller.pause().stop().restart().start().resume();
		awaitRows(a, 10);
		pull(a).refreshFromEnd();
		awaitRows(a, 11);
		pull(a).refreshFromStart();
		awaitRows(a, 10);

		// Row 0 is the newest one-piece order, so pay forwards 18.50.
		assertEquals("待支付", row(a, 0, R.id.tvOrderStat).getText().toString());
		row(a, 0, R.id.btnOperate).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("18.50", pay.getStringExtra("amount"));

		((ListView) list(a).getChildAt(0).findViewById(R.id.lvChild)).getChildAt(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(last, detail.getStringExtra("ordersn"));
	}

	/** A list empty at first takes the orders made since from the next page that a pull-up brings. */
	@Test
	public void emptyListFilledByPullUp() throws Exception {
		login();
		OrderListActivity a = open(0);
		// The first load finds no orders. The eleven orders made afterwards mean page two holds
		// exactly one, so the pull-up adds a single row.
		waitFor(() -> a.findViewById(R.id.layNodata).isShown());
		for (int i = 0; i < 11; i++) {
			order(1, "");
		}
		pull(a).refreshFromEnd();
		awaitRows(a, 1);
	}

	/** Awaiting receipt: a paid row cancels (refund), a shipped row confirms receipt; each reloads, until none is left. */
	@Test
	public void rowCancelAndConfirm() throws Exception {
		login();
		String paid = order(1, ""), shipped = order(1, "");
		// This order stays unpaid and is absent from the list opened with type 2.
		order(1, ""); // 待支付, 不在此列
		pay(paid);
		pay(shipped);
		server.ship(shipped, "shunfeng", "SF1001");
		OrderListActivity a = open(2);
		awaitRows(a, 2);
		// Newest first: the shipped order offers confirm receipt and the paid one offers cancel.
		assertEquals("确认收货", row(a, 0, R.id.btnOperate).getText().toString());
		assertEquals("取消订单", row(a, 1, R.id.btnOperate).getText().toString());
		row(a, 1, R.id.btnOperate).performClick();
		awaitRows(a, 1);
		// Cancelling the paid order moves it to status "5" and reloads the list down to one row.
		// Confirming the shipped order moves it to "3" and empties the list.
		assertTrue(post("order/orderDetail", "ordersn", paid).contains("\"status\":\"5\""));
		row(a, 0, R.id.btnOperate).performClick();
		awaitRows(a, 0);
		assertTrue(post("order/orderDetail", "ordersn", shipped).contains("\"status\":\"3\""));
		View empty = a.findViewById(R.id.layNodata);
		assertTrue(empty.isShown());
	}

	/** Rows shown before the order moved on: the server refuses to cancel a shipped order or confirm one not shipped. */
	@Test
	public void statusRulesRefused() throws Exception {
		login();
		String toShip = order(1, ""), toConfirm = order(1, "");
		pay(toShip);
		pay(toConfirm);
		server.ship(toConfirm, "zhongtong", "ZT2002");
		OrderListActivity a = open(0);
		awaitRows(a, 2);
		// Both orders change on the server after their rows are shown, so the buttons still
		// reflect the old states.
		server.ship(toShip, "shunfeng", "SF1002");
		post("order/confirmOrder", "ordersn", toConfirm);

		row(a, 1, R.id.btnOperate).performClick(); // 取消订单, 已发货
		waitFor(() -> "当前订单状态不能取消".equals(ShadowToast.getTextOfLatestToast()));
		row(a, 0, R.id.btnOperate).performClick(); // 确认收货, 已确认
		waitFor(() -> "订单尚未发货，不能确认收货".equals(ShadowToast.getTextOfLatestToast()));
		// The refused cancel left the order at status "2".
		assertTrue(post("order/orderDetail", "ordersn", toShip).contains("\"status\":\"2\""));
	}
}
