/*
 * Robolectric tests drive the payment screen for an order on the test server, covering both the
 * Alipay task and the WeChat answer screen. Each test sets the answer the payment libraries give,
 * then checks the screen's toast or the answer dialog, the main screen opened at tab 3, and the
 * server status. The answers and Constant.isPayStatChange are static, and unpaidAgain resets them
 * after each test so the next one starts from an unpaid answer.
 */
package cn.brimetor.find.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.MainActivity;
import cn.brimetor.find.activity.PayActivity;
import cn.brimetor.find.common.constant.Constant;
import cn.brimetor.find.wxapi.WXPayEntryActivity;

public class PayActivityTest extends ShopTestBase {

	@After
	public void unpaidAgain() {
		PayTask.setResultStatus(PayTask.DEFAULT_RESULT_STATUS);
		WXAPIFactory.setPayAnswer(WXAPIFactory.DEFAULT_PAY_ERR_CODE, WXAPIFactory.DEFAULT_PAY_ERR_STR);
		Constant.isPayStatChange = false;
	}

	private PayActivity open(String ordersn) throws Exception {
		// The amount extra is 37.00, but the screen is expected to replace it with the
		// tax-inclusive amount, so the helper waits for 40.70.
		Intent intent = new Intent(app(), PayActivity.class).putExtra("ordersn", ordersn).putExtra("amount", "37.00");
		PayActivity a = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		// 应付金额取自订单详情(含10%税金)
		waitFor(() -> "￥40.70".equals(text(a, R.id.tvAmount)));
		return a;
	}

	/** Opens WXPayEntryActivity with what WeChat handed over; returns its dialog's message and presses its button. */
	private static String wxResult(PayActivity a) throws Exception {
		// WeChat pay finishes the payment screen. The intent it starts is then built into
		// WXPayEntryActivity, whose dialog button 0 opens the main screen at tab 3 and finishes
		// the entry screen.
		a.onWXPayClick(null);
		waitFor(a::isFinishing);
		Intent answer = shadowOf(a).getNextStartedActivity();
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		((ViewGroup) dialog.findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
		Intent main = shadowOf(entry).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("defaultTab", 0));
		assertTrue(entry.isFinishing());
		return message;
	}

	/** The stand-ins answer unpaid: Alipay says "支付失败", WeChat's answer screen says 失败 (and 用户取消 for -2). */
	@Test
	public void unpaidAnswers() throws Exception {
		login();
		String sn = order(2, "某公司");
		PayActivity a = open(sn);
		a.onAlipayClick(null);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed Alipay payment keeps the screen open and starts nothing, so the same screen can
		// still try WeChat pay.
		assertFalse(a.isFinishing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		assertEquals("微信支付结果：失败.", wxResult(a));
		WXAPIFactory.setPayAnswer(-2, "用户取消");
		// wxResult finished the previous payment screen, so a fresh one is opened. The order is
		// still at status "0" after both refusals.
		assertEquals("微信支付结果：用户取消.", wxResult(open(sn)));
		assertTrue(post("order/orderDetail", "ordersn", sn).contains("\"status\":\"0\""));
	}

	/** An answer of paid (set by the test) shows 支付成功 and opens my centre. */
	@Test
	public void paidAnswers() throws Exception {
		login();
		String sn = order(2, "某公司");
		// The paid answer is set before the screen opens. Success finishes the screen, opens the
		// main screen at tab 3, and sets Constant.isPayStatChange.
		PayTask.setResultStatus("9000");
		PayActivity a = open(sn);
		a.onAlipayClick(null);
		waitFor(a::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("defaultTab", 0));
		assertTrue(Constant.isPayStatChange);

		// Error code 0 is shown as 成功.
		WXAPIFactory.setPayAnswer(0, "");
		assertEquals("微信支付结果：成功.", wxResult(open(sn)));
	}
}
