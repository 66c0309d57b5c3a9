package cn.brimetor.find.order;

import android.app.Application;

import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.brimetor.find.AppTestBase;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.db.entity.PurchaseNote;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;

/** Shop set-ups made at the server by hand: a logged-in user, purchase notes, orders. */
public abstract class ShopTestBase extends AppTestBase {

	private static int phoneSeq = (int) (System.nanoTime() % 1000000);
	/** The logged-in user's cookie, as the app keeps it. */
	protected String cookie;

	/** Each test starts the app anew: a new bus, without the screens that earlier tests left registered on it. */
	@Before
	@After
	public void freshEventBus() throws Exception {
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers a new user with the stand-in SMS code, logs in and keeps the cookie where the app keeps it. */
	protected void login() throws Exception {
		String phone = "139" + String.format("%08d", phoneSeq++);
		post("user/reg", "sms", phone);
		post("user/reg", "u", phone, "p", "secret1", "c", server.smsCode(phone));
		HttpURLConnection c = open("user/login", "u", phone, "p", "secret1");
		cookie = c.getHeaderField("Set-Cookie").replaceFirst(";.*", "");
		SharedPreferencesUtils.setParam(app(), "Cookie", cookie, false);
	}

	/** A purchase note for a catalogue SKU, saved as the buy popup saves it. */
	protected static PurchaseNote note(String spuid, String skuid, String skutype, int price, int sprice, String property,
			int num, boolean check) {
		PurchaseNote n = new PurchaseNote("", spuid, skuid, skutype, "" + price, "" + sprice, "布" + skuid, "", num, "100");
		n.property = property;
		n.isCheck = check;
		DBUtil.addPurchaseNote(app(), n);
		return n;
	}

	/** Orders num of SKU 100101 (纯棉府绸, 1850 fen) at the server; returns its ordersn. */
	protected String order(int num, String invpayee) throws Exception {
		String pdata = "{\"skulist\":[{\"skuid\":\"100101\",\"spuid\":\"1001\",\"skunum\":\"" + num
				+ "\",\"price\":\"1850\",\"skutype\":\"0\"}],\"consignee\":\"张三\",\"mobile\":\"13800000000\","
				+ "\"province\":\"广东省\",\"address\":\"一路1号\",\"amount\":\"" + 1850 * num + "\",\"invpayee\":\"" + invpayee
				+ "\",\"invcontent\":\"" + (invpayee.isEmpty() ? "" : "面料") + "\"}";
		return post("order/produceOrder", "pdata", pdata).replaceFirst("(?s).*\"ordersn\":\"(\\w+)\".*", "$1");
	}

	/** Prepares an Alipay payment and lets the provider report it made: the order is paid (status 1). */
	protected void pay(String ordersn) throws Exception {
		post("pay/alipayOrder", "sn", ordersn);
		server.notifyPaid(ordersn);
	}

	protected String post(String path, String... kv) throws Exception {
		InputStream in = open(path, kv).getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	private HttpURLConnection open(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Urls.HOST + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		c.getResponseCode();
		return c;
	}
}
