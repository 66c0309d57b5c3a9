/*
 * Robolectric tests open the order detail screen for orders made on the test server, each in a
 * different state. An unpaid order, a paid and shipped order, and the customer-service chat are
 * each checked. Unpaid means payable and cancellable; shipped means trackable. Every test logs in,
 * creates the order through ShopTestBase, opens the screen by order number, and waits for the
 * asynchronous load before reading views or clicking.
 */
package cn.brimetor.find.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.OrderDetailActivity;
import cn.brimetor.find.activity.PayActivity;
import cn.brimetor.find.activity.WebviewActivity;

public class OrderDetailActivityTest extends ShopTestBase {

	private OrderDetailActivity open(String ordersn) throws Exception {
		Intent intent = new Intent(app(), OrderDetailActivity.class).putExtra("ordersn", ordersn);
		OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The detail arrives asynchronously, so the helper waits until the status text is filled
		// and at least one SKU row is laid out.
		waitFor(() -> text(a, R.id.tvOrderStat).length() > 0 && ((ListView) a.findViewById(R.id.listView1)).getChildCount() > 0);
		return a;
	}

	/** An unpaid order: red status, consignee, amount with tax, invoice, SKUs; pay opens PayActivity, cancel asks first. */
	@Test
	public void unpaidDetailPaysAndCancels() throws Exception {
		login();
		// A two-piece order with an invoice payee: 2 × 18.50 = 37.00, plus 10% tax, gives the
		// 40.70 expected below.
		String sn = order(2, "某服饰公司");
		OrderDetailActivity a = open(sn);
		assertEquals(sn, text(a, R.id.tvOrderNO));
		assertEquals("待支付", text(a, R.id.tvOrderStat));
		assertEquals(a.getResources().getColor(R.color.red), ((TextView) a.findViewById(R.id.tvOrderStat)).getCurrentTextColor());
		assertEquals("张三", text(a, R.id.tvName));
		assertEquals("￥40.70", text(a, R.id.tvAmount));
		assertEquals("某服饰公司", text(a, R.id.tvInvPayee));
		// The logistics row only applies once an order ships, so it is hidden here.
		assertFalse(a.findViewById(R.id.layLogistics).isShown());
		ListView skus = (ListView) a.findViewById(R.id.listView1);
		assertEquals("x2", text(skus.getChildAt(0), R.id.tvCount));
		assertEquals("￥18.50", text(skus.getChildAt(0), R.id.tvPrice));

		assertTrue(a.findViewById(R.id.layBottom).isShown());
		// Pay forwards the same tax-inclusive 40.70 that the detail shows.
		a.onPayClick(null);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("40.70", pay.getStringExtra("amount"));

		// The first dialog is answered with button 1, which closes it and leaves the order alone.
		// The second is answered with button 0, which cancels the order, finishes the screen, and
		// moves the server status to "4".
		a.onCancelClick(null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定要取消该订单吗？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		((ViewGroup) ask.findViewById(R.id.buttonLayout)).getChildAt(1).performClick(); // 否
		assertFalse(ask.isShowing());
		a.onCancelClick(null);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout)).getChildAt(0).performClick(); // 是
		waitFor(a::isFinishing);
		assertTrue(post("order/orderDetail", "ordersn", sn).contains("\"status\":\"4\""));
	}

	/** A shipped order: black status, no pay bar, the logistics row opens the tracking page. */
	@Test
	public void shippedDetailOpensTracking() throws Exception {
		login();
		String sn = order(1, "");
		// The order is paid and then shipped on the server, which turns the status to 待收货 in
		// black. The pay bar is hidden, and the invoice row is hidden because no payee was given.
		pay(sn);
		server.ship(sn, "shunfeng", "SF3003");
		OrderDetailActivity a = open(sn);
		assertEquals("待收货", text(a, R.id.tvOrderStat));
		assertEquals(a.getResources().getColor(R.color.black), ((TextView) a.findViewById(R.id.tvOrderStat)).getCurrentTextColor());
		assertFalse(a.findViewById(R.id.layBottom).isShown());
		assertFalse(a.findViewById(R.id.layInvoice).isShown());
		// The carrier code given to ship is shown by its display name, and the tracking page
		// receives the carrier code and waybill number unchanged.
		assertEquals("顺丰速运：", text(a, R.id.tvTsname));
		a.findViewById(R.id.layLogistics).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("快递查询", web.getStringExtra("mTitle"));
		assertEquals("shunfeng", web.getStringExtra("mTscode"));
		assertEquals("SF3003", web.getStringExtra("mTsordersn"));
	}

	/** The service chat from an order: the stand-in receives the customised id and the client info (tel, skuid, ordersn). */
	@Test
	public void serviceChatGetsOrderInfo() throws Exception {
		String phone = login();
		String sn = order(1, "");
		OrderDetailActivity a = open(sn);
		a.findViewById(R.id.layKefu).performClick();
		// The chat screen is built from the intent the service row started. The first child of its
		// content view shows the text this test asserts on.
		MQConversationActivity served = Robolectric.buildActivity(MQConversationActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		String shown = ((TextView) ((ViewGroup) served.findViewById(android.R.id.content)).getChildAt(0))
				.getText().toString();
		// The order number and the logged-in phone are passed on, and skuid stays empty because
		// the chat was opened from an order rather than a product.
		assertTrue(shown, shown.endsWith("正在为 " + phone + " 服务\nordersn：" + sn + "\nskuid：\ntel：" + phone));
	}
}
