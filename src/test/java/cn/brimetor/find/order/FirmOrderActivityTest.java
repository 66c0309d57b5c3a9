/*
 * Robolectric tests drive the order confirmation screen from a list of purchase notes through to
 * payment or the order detail. Each test logs in through ShopTestBase, opens the screen with
 * chosen notes, and clicks its views. The address and invoice child screens are built from the
 * intents the parent started, and their results are fed back by hand through answer. Outcomes are
 * checked three ways: on screen, in the local database through DBUtil, and on the test server
 * through post. The third test stops and restarts that server, so it restarts it in a finally
 * block to leave it running for later tests.
 */
package cn.brimetor.find.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.FindServer;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.FirmOrderActivity;
import cn.brimetor.find.activity.OrderAddressActivity;
import cn.brimetor.find.activity.OrderDetailActivity;
import cn.brimetor.find.activity.PayActivity;
import cn.brimetor.find.activity.SetInvoiceActivity;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.db.entity.OrderAddress;
import cn.brimetor.find.common.db.entity.PurchaseNote;

public class FirmOrderActivityTest extends ShopTestBase {

	/**
	 * The varargs are copied into an ArrayList so the extra goes through the Serializable overload
	 * of putExtra, which the screen reads back as "orderList".
	 */
	private FirmOrderActivity open(PurchaseNote... notes) throws Exception {
		ArrayList<PurchaseNote> list = new ArrayList<PurchaseNote>();
		for (PurchaseNote n : notes) {
			list.add(n);
		}
		Intent intent = new Intent(app(), FirmOrderActivity.class).putExtra("orderList", list);
		FirmOrderActivity a = Robolectric.buildActivity(FirmOrderActivity.class, intent).setup().get();
		// Returns only once the latest dialog is hidden. getLatestDialog must return a dialog
		// here, so this assumes the screen shows one while it sets up.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Address from the saved one, totals with and without tax, invoice, the refusals, then the order and PayActivity. */
	@Test
	public void addressInvoiceSubmitOpensPay() throws Exception {
		login();
		PurchaseNote bulk = note("1001", "100101", "0", 1850, 1650, "0", 101, true);
		PurchaseNote monthly = note("1002", "100201", "2", 2600, 2300, "0", 2, true);
		PurchaseNote other = note("1003", "100301", "0", 3800, 3400, "0", 101, false);
		FirmOrderActivity a = open(bulk, monthly);
		assertTrue(a.findViewById(R.id.tvAddressInfo).isShown()); // 新用户没有默认收货人
		// Matches 101 × 18.50 + 2 × 23.00 = 1868.50 + 46.00 = 1914.50, the same total
		// OrderFragmentTest reaches for these two notes.
		assertEquals("￥1914.50", text(a, R.id.tvAmount2));
		a.findViewById(R.id.tgbInvoice).performClick();
		// With the invoice switched on, 10% tax is added: 1914.50 × 0.1 = 191.45, giving 2105.95.
		// A second click switches it off and restores 1914.50.
		assertEquals("￥2105.95", text(a, R.id.tvAmount2));
		assertEquals("191.45元", text(a, R.id.tvTaxes));
		a.findViewById(R.id.tgbInvoice).performClick();
		assertEquals("￥1914.50", text(a, R.id.tvAmount));

		// There is no consignee yet, so the submit is refused with a toast and nothing is started.
		a.findViewById(R.id.laySubmit).performClick();
		assertEquals("请设置收货人", ShadowToast.getTextOfLatestToast());

		// 收货地址: 预填已保存的地址, 保存后带回
		OrderAddress saved = new OrderAddress();
		saved.consignee = "李四";
		saved.mobile = "13900000001";
		saved.province = "浙江省";
		saved.city = "杭州市";
		saved.district = "西湖区";
		saved.address = "文三路2号";
		DBUtil.setOrderAddress(a, saved);
		a.onSetAddressClick(null);
		Intent addrIntent = shadowOf(a).getNextStartedActivity();
		OrderAddressActivity addr = Robolectric.buildActivity(OrderAddressActivity.class, addrIntent).setup().get();
		assertEquals("浙江省 杭州市 西湖区", text(addr, R.id.tvArea));
		((EditText) addr.findViewById(R.id.etUsername)).setText("王五");
		addr.onSubmitClick(null);
		// Once the result is handed back, the parent shows the new name and the address parts
		// joined without spaces, and the changed consignee has been saved locally.
		answer(a, addrIntent, addr);
		assertEquals("王五", text(a, R.id.tvName));
		assertEquals("浙江省杭州市西湖区文三路2号", text(a, R.id.tvAddress));
		assertEquals("王五", DBUtil.getOrderAddress(a).consignee);

		a.findViewById(R.id.tgbInvoice).performClick();
		a.findViewById(R.id.laySubmit).performClick();
		assertEquals("请设置发票信息", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.layInvoice).performClick();
		Intent invIntent = shadowOf(a).getNextStartedActivity();
		SetInvoiceActivity inv = Robolectric.buildActivity(SetInvoiceActivity.class, invIntent).setup().get();
		((EditText) inv.findViewById(R.id.etInvPayee)).setText("某某服饰公司");
		((EditText) inv.findViewById(R.id.etInvContent)).setText("面料");
		inv.onSubmitClick(null);
		// The invoice screen finishes asynchronously after submitting, and answer asserts that it
		// is finishing, so the test waits first.
		waitFor(inv::isFinishing);
		answer(a, invIntent, inv);
		assertEquals("某某服饰公司", text(a, R.id.tvInvPayee));

		// With an address and an invoice set, the submit finishes the screen and starts payment
		// with the taxed amount. The server keeps the amount in cents, so 2105.95 appears as
		// "210595".
		a.findViewById(R.id.laySubmit).performClick();
		waitFor(a::isFinishing);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("2105.95", pay.getStringExtra("amount"));
		assertTrue(post("order/orderDetail", "ordersn", pay.getStringExtra("ordersn")).contains("\"yamount\":\"210595\""));
		// The two notes that were ordered are removed from the local list, and only the note left
		// out of the order remains.
		assertEquals(1, DBUtil.getTotalCount(a)); // 下单的两条已删除
		assertEquals(other.id, DBUtil.getPurchaseNotes(a).get(0).id);
	}

	/** The default consignee comes from the server; an order of samples only (0 yuan) opens its detail. */
	@Test
	public void samplesOnlyOpensOrderDetail() throws Exception {
		login();
		order(1, "");
		FirmOrderActivity a = open(note("1003", "100301", "1", 3800, 3400, "0", 2, true));
		assertEquals("张三", text(a, R.id.tvName));
		assertEquals("￥0.00", text(a, R.id.tvAmount2));
		a.findViewById(R.id.laySubmit).performClick();
		waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(post("order/orderDetail", "ordersn", next.getStringExtra("ordersn")).contains("\"status\":\"1\""));
		assertEquals(0, DBUtil.getTotalCount(a));
	}

	/** An order not sent (offline) or failed (server down) leaves 提交订单 to be tapped again. */
	@Test
	public void unsentOrFailedSubmitCanRetry() throws Exception {
		login();
		order(1, "");
		FirmOrderActivity a = open(note("1001", "100101", "0", 1850, 1650, "0", 1, true));
		View submit = a.findViewById(R.id.laySubmit);
		online(false);
		submit.performClick();
		assertEquals("请检查网络.", ShadowToast.getTextOfLatestToast());
		assertTrue(submit.isClickable());
		online(true);
		server.stop();
		try {
			submit.performClick();
			assertFalse(submit.isClickable());
			waitFor(submit::isClickable);
		} finally {
			server.start(FindServer.defaultPort());
		}
		submit.performClick();
		waitFor(a::isFinishing);
	}

	/** Hands the finished child's result back to the activity that started it. */
	private static void answer(Activity parent, Intent started, Activity child) {
		// Fails unless the child has finished, so a result is never delivered from a screen that
		// is still open.
		ShadowActivity c = shadowOf(child);
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, c.getResultCode(), c.getResultIntent());
	}
}
