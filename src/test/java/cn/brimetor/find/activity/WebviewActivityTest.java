package cn.brimetor.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.brimetor.find.AppTestBase;
import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Urls;

public class WebviewActivityTest extends AppTestBase {

	private String cookie;

	/** Posts a form to the server stand-in as a signed-in client would; returns the body and keeps the session cookie. */
	private String post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Urls.HOST + path).openConnection();
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (c.getHeaderField("Set-Cookie") != null) {
			cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** From an order's logistics: the tracking page of the order's shipment, by courier code and number. */
	@Test
	public void loadsTrackingPageOfShippedOrder() throws Exception {
		String phone = "13900000006";
		post("user/reg", "sms", phone);
		post("user/reg", "u", phone, "p", "secret6", "c", server.smsCode(phone));
		post("user/login", "u", phone, "p", "secret6");
		String order = post("order/produceOrder", "pdata", "{\"skulist\":[{\"skuid\":\"100101\",\"spuid\":\"1001\","
				+ "\"skutype\":\"1\",\"skunum\":\"1\",\"price\":\"0\"}],\"consignee\":\"张三\",\"mobile\":\"" + phone
				+ "\",\"city\":\"杭州市\",\"address\":\"文三路1号\",\"amount\":\"0\"}");
		String ordersn = order.replaceAll(".*\"ordersn\":\"(\\w+)\".*", "$1");
		assertTrue(order, server.ship(ordersn, "shunfeng", "SF6001"));

		// as OrderDetailActivity.onLogisticsClick opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
				.putExtra("mTitle", "快递查询").putExtra("mTscode", "shunfeng").putExtra("mTsordersn", "SF6001");
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		assertEquals("快递查询", ((TextView) activity.findViewById(R.id.tvTopTitle)).getText().toString());
		String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(Urls.HOST + "logistics?code=shunfeng&sn=SF6001", url);
		String page = post(url.substring(Urls.HOST.length()));
		assertTrue(page, page.contains("顺丰速运") && page.contains("SF6001") && page.contains("杭州市"));
	}
}
