/*
 * Drives the login, registration, password reset and my-centre screens through Robolectric against
 * the FindServer that AppTestBase runs, checking toasts, started intents and the Cookie and
 * username preferences. Each test works with its own phone number (13900000001 to 13900000007),
 * since one server serves the whole class and keeps its accounts between tests. Anything that
 * needs a server answer is awaited with waitFor; checks made by the screens themselves show their
 * toast at once. Tests that open Register2Activity end with stopCountDown so the code button's
 * timer does not keep ticking afterwards.
 */
package cn.brimetor.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.brimetor.find.AppTestBase;
import cn.brimetor.find.R;
import cn.brimetor.find.common.events.PurchaseEvent;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;

import com.google.gson.JsonParser;
import com.ypy.eventbus.EventBus;

public class AccountTest extends AppTestBase {

	private static String pref(String key) {
		// The default is a String, so a missing key reads as "", which is how the tests see a
		// cookie that was never stored or was cleared.
		return (String) SharedPreferencesUtils.getParam(app(), key, "");
	}

	/**
	 * Builds a fresh login screen, fills both fields and taps login, then returns at once; local
	 * refusals are already toasted, but a server answer still has to be awaited by the caller.
	 */
	private static LoginActivity login(String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.etUsername, phone);
		type(a, R.id.etPassword, password);
		a.findViewById(R.id.btnLogin).performClick();
		return a;
	}

	/**
	 * The bus delivers each posted PurchaseEvent to this public onEvent method; last keeps the
	 * latest type, and -1 means none arrived.
	 */
	public static class Events {
		int last = -1;

		public void onEvent(PurchaseEvent e) {
			last = e.getType();
		}
	}

	/** Log in: the cookie and username are kept, PurchaseEvent(1) goes out and the screen closes; 注册 opens registration. */
	@Test
	public void logsIn() throws Exception {
		// The account is made at the server directly, so only the login itself goes through the
		// UI.
		account("13900000001", "secret1");
		Events events = new Events();
		// Registered only around the login and unregistered before the asserts, so later posts
		// cannot change last.
		EventBus.getDefault().register(events);
		final LoginActivity a = login("13900000001", "secret1");
		// The screen finishing is the sign that the server accepted the login.
		waitFor(() -> a.isFinishing());
		EventBus.getDefault().unregister(events);
		assertEquals(1, events.last);
		assertTrue(pref("Cookie").startsWith("sid="));
		assertEquals("13900000001", pref("username"));
		// The finished activity is not destroyed, so its views can still be read.
		assertEquals("登录", text(a, R.id.tvTopTitle));

		a.findViewById(R.id.btnSubmit).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Register1Activity.class.getName(), next.getComponent().getClassName());
		// Registration mode is opType 0; myCentre expects 1 from the head area.
		assertEquals(0, next.getIntExtra("opType", -1));
	}

	/** Log in refuses, in order: no phone, a phone not of 11 digits from 1, no password, a wrong password. */
	@Test
	public void loginRefusals() throws Exception {
		account("13900000002", "secret2");
		// Each row is phone, password and expected toast; "1390000000" has 10 digits and
		// "23900000002" starts with 2. The phone is checked before the password, so "x" is never
		// used.
		String[][] cases = {{"", "x", "请输入手机号"}, {"1390000000", "x", "手机号格式不正确,必须为11位手机号."},
				{"23900000002", "x", "手机号格式不正确,必须为11位手机号."}, {"13900000002", "", "请输入密码"}};
		for (String[] c : cases) {
			LoginActivity a = login(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
		// A well-formed phone and password pass the local checks, so the refusal comes from the
		// server and has to be awaited; no cookie is stored.
		final LoginActivity a = login("13900000002", "secret3");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("", pref("Cookie"));
		a.findViewById(R.id.ll_back).performClick();
		assertTrue(a.isFinishing());
	}

	/** The screen that the activity started last, opened from its intent. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns; the new screen is built from that
		// same intent so it receives its extras, such as the phone.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Asks for a code, then sends the code that the stand-in SMS sent (or a wrong one) with the password. */
	private static void codeAndPassword(final Register2Activity r2, String phone, String password, boolean right) throws Exception {
		// The code must be requested first, otherwise server.smsCode(phone) has nothing for this
		// phone.
		r2.findViewById(R.id.btnGetCode).performClick();
		waitFor(() -> "验证码已发送，请注意查看短信.".equals(ShadowToast.getTextOfLatestToast()));
		String code = server.smsCode(phone);
		// A wrong code keeps the length and changes only the first digit, for example "482913"
		// becomes "082913" and "082913" becomes "182913".
		type(r2, R.id.etCode, right ? code : (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
		type(r2, R.id.etPsw, password);
		r2.findViewById(R.id.btnOK).performClick();
	}

	/** Register: phone, then a code that the button counts down for, password and invite code; then the account logs in. */
	@Test
	public void registers() throws Exception {
		Register1Activity r1 = Robolectric.buildActivity(Register1Activity.class,
				new Intent(app(), Register1Activity.class).putExtra("opType", 0)).setup().get();
		assertEquals("注册", text(r1, R.id.tvTopTitle));
		type(r1, R.id.etPhone, "13900000003");
		r1.findViewById(R.id.btnOK).performClick();
		final Register2Activity r2 = next(r1, Register2Activity.class);
		assertEquals("请输入验证码并设置密码", text(r2, R.id.tvTopTitle));
		assertEquals("13900000003", text(r2, R.id.tvPhone));
		// The invite code row shows only while registering; resetsPassword checks that it is
		// hidden there.
		assertTrue(r2.findViewById(R.id.layInviteCode).isShown());
		type(r2, R.id.etInviteCode, "A100");
		codeAndPassword(r2, "13900000003", "secret3", true);
		// The regex accepts 0 to 59, so the button is known to show its countdown rather than its
		// label while the screen closes.
		waitFor(() -> r2.isFinishing() && text(r2, R.id.btnGetCode).matches("[1-5]?[0-9]"));
		assertEquals("注册成功.", ShadowToast.getTextOfLatestToast());
		assertFalse(r2.findViewById(R.id.btnGetCode).isEnabled());
		r2.stopCountDown();

		// The account just registered logs in with the password set in Register2.
		final LoginActivity a = login("13900000003", "secret3");
		waitFor(() -> a.isFinishing());
		assertTrue(pref("Cookie").startsWith("sid="));
	}

	/** Registration refuses no phone, a bad phone, no code, no password, and a wrong code (the server's message). */
	@Test
	public void registerRefusals() throws Exception {
		// Built without extras; only the phone checks are exercised on this screen.
		Register1Activity r1 = Robolectric.buildActivity(Register1Activity.class).setup().get();
		r1.findViewById(R.id.btnOK).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// Twelve digits are refused like any other bad phone.
		type(r1, R.id.etPhone, "139000000041");
		r1.findViewById(R.id.btnOK).performClick();
		assertEquals("手机号格式不正确,必须为11位手机号.", ShadowToast.getTextOfLatestToast());
		type(r1, R.id.etPhone, "13900000004");
		r1.findViewById(R.id.btnOK).performClick();
		final Register2Activity r2 = next(r1, Register2Activity.class);
		r2.findViewById(R.id.btnOK).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// With a code but no password the password toast shows, so the code is checked first.
		type(r2, R.id.etCode, "123456");
		r2.findViewById(R.id.btnOK).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A wrong code passes the local checks and is refused by the server, whose message is
		// toasted.
		codeAndPassword(r2, "13900000004", "secret4", false);
		waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r2.isFinishing());
		r2.stopCountDown();
	}

	/** Reset the password from the login's forget link: the saved username is filled in; the new password works, the old not. */
	@Test
	public void resetsPassword() throws Exception {
		account("13900000005", "old5");
		// The saved username is what Register1 fills into its phone field.
		SharedPreferencesUtils.setParam(app(), "username", "13900000005", false);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forget link is reached as the fourth child of the login button's parent; its text is
		// asserted so a layout change fails here rather than clicking another view.
		View forget = ((ViewGroup) a.findViewById(R.id.btnLogin).getParent()).getChildAt(3);
		assertEquals("忘记密码？", ((TextView) forget).getText().toString());
		forget.performClick();
		Register1Activity r1 = next(a, Register1Activity.class);
		assertEquals("请输入您的手机号码", text(r1, R.id.tvTopTitle));
		assertEquals("13900000005", text(r1, R.id.etPhone));
		r1.findViewById(R.id.btnOK).performClick();
		final Register2Activity r2 = next(r1, Register2Activity.class);
		assertEquals("设置密码", text(r2, R.id.tvTopTitle));
		assertFalse(r2.findViewById(R.id.layInviteCode).isShown());
		codeAndPassword(r2, "13900000005", "new5", true);
		waitFor(() -> r2.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		r2.stopCountDown();

		// The old password must now fail and the new one succeed, proving the server changed it.
		final LoginActivity old = login("13900000005", "old5");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(old.isFinishing());
		final LoginActivity now = login("13900000005", "new5");
		waitFor(() -> now.isFinishing());
	}

	/** An order of one SKU at the server: skutype 0 at its price is unpaid, a sample (skutype 1) is free and so paid. */
	private String order(String skutype, String price) throws Exception {
		// One SKU 100101 of spu 1001, quantity 1, with amount equal to price; for example
		// order("0", "1850") makes an unpaid order of 1850, order("1", "0") a free sample.
		String pdata = "{\"skulist\":[{\"skuid\":\"100101\",\"spuid\":\"1001\",\"skutype\":\"" + skutype + "\",\"skunum\":\"1\",\"price\":\""
				+ price + "\"}],\"consignee\":\"张三\",\"mobile\":\"13900000006\",\"address\":\"北京路1号\",\"amount\":\"" + price + "\"}";
		// The ordersn comes back under data and is needed for server.ship.
		return JsonParser.parseString(post("order/produceOrder", "pdata", pdata)).getAsJsonObject()
				.getAsJsonObject("data").get("ordersn").getAsString();
	}

	/** My centre: name, order counts refreshed on PurchaseEvent(1), the order lists, the service call, the reset, and log out. */
	@Test
	public void myCentre() throws Exception {
		// AppTestBase.login stores the cookie and username, so MainActivity treats the user as
		// logged in.
		login("13900000006");
		order("0", "1850");
		String shipped = order("1", "0");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity m = c.get();
		m.findViewById(R.id.tag_id_mycenter).performClick();
		// Two orders give total 2; the unpaid one counts under tvObligation and the free sample
		// under tvReceive.
		waitFor(() -> "13900000006（修改密码）".equals(text(m, R.id.tvName)) && "2".equals(text(m, R.id.tvAllOrder)));
		assertEquals("1", text(m, R.id.tvObligation));
		assertEquals("1", text(m, R.id.tvReceive));

		// A third sample plus shipping the second; the counts change on screen only after
		// PurchaseEvent(1) makes the centre reload them, giving total 3 and tvReceive 2.
		order("1", "0");
		server.ship(shipped, "shunfeng", "SF0001");
		EventBus.getDefault().post(new PurchaseEvent(1));
		waitFor(() -> "3".equals(text(m, R.id.tvAllOrder)) && "2".equals(text(m, R.id.tvReceive)));
		assertEquals("1", text(m, R.id.tvObligation));

		// Pairs of layout id and the orderType its list gets: layOrder1 gives 1, layOrder2 gives
		// 2, layOrder3 gives 0.
		int[] lists = {R.id.layOrder1, 1, R.id.layOrder2, 2, R.id.layOrder3, 0};
		// Drops the intents started so far so each click below is matched with its own intent.
		shadowOf(m).clearNextStartedActivities();
		for (int i = 0; i < lists.length; i += 2) {
			m.findViewById(lists[i]).performClick();
			Intent next = shadowOf(m).getNextStartedActivity();
			assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(lists[i + 1], next.getIntExtra("orderType", -1));
		}
		m.findViewById(R.id.layOrder4).performClick();
		Intent call = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		m.findViewById(R.id.layHead).performClick();
		assertEquals(1, shadowOf(m).getNextStartedActivity().getIntExtra("opType", -1));

		// Log out clears the cookie, finishes the screen and starts MainActivity again.
		m.findViewById(R.id.layOrder5).performClick();
		waitFor(() -> m.isFinishing());
		assertEquals("", pref("Cookie"));
		Intent again = shadowOf(m).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		// The old screen is destroyed before the new one is built from the restart intent.
		c.destroy();
		ActivityController<MainActivity> c2 = Robolectric.buildActivity(MainActivity.class, again).setup();
		c2.get().findViewById(R.id.tag_id_mycenter).performClick();
		// Without a cookie, tapping my centre opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(c2.get()).getNextStartedActivity().getComponent().getClassName());
		c2.destroy();
	}

	/** An expired session: errno -1 clears the cookie and opens the login; NoticeMsg's text wins over the server's errmsg. */
	@Test
	public void expiredSession() throws Exception {
		// A cookie the server does not know makes the my-centre request fail as an expired
		// session.
		SharedPreferencesUtils.setParam(app(), "Cookie", "sid=expired", false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity m = c.get();
		m.findViewById(R.id.tag_id_mycenter).performClick();
		waitFor(() -> "".equals(pref("Cookie")) && shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// No toast was shown in this test, so the latest toast is still null.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		c.destroy();

		// This is the class's own login helper, so no account exists for 13900000007 and the
		// server refuses it.
		login("13900000007", "secret7");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该手机号尚未注册，请先注册.", ShadowToast.getTextOfLatestToast());
	}
}
