/*
 * Checks the courier tracking page opened from an order. It logs a user in, places an order
 * through order/produceOrder, and has the test server mark it shipped with a courier code and
 * tracking number. It then opens WebviewActivity with the extras the order detail screen passes.
 * It checks the title bar and the URL the WebView loaded, then fetches that URL from the server
 * and checks the page names the courier, the number and the order's city.
 */
package cn.brimetor.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.brimetor.find.AppTestBase;
import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Urls;

public class WebviewActivityTest extends AppTestBase {

	/** From an order's logistics: the tracking page of the order's shipment, by courier code and number. */
	@Test
	public void loadsTrackingPageOfShippedOrder() throws Exception {
		String phone = "13900000006";
		login(phone);
		// The order body goes in the pdata field as JSON: one sku at price 0 with amount 0, and
		// the logged-in phone as the consignee's mobile.
		String order = post("order/produceOrder", "pdata", "{\"skulist\":[{\"skuid\":\"100101\",\"spuid\":\"1001\","
				+ "\"skutype\":\"1\",\"skunum\":\"1\",\"price\":\"0\"}],\"consignee\":\"张三\",\"mobile\":\"" + phone
				+ "\",\"city\":\"杭州市\",\"address\":\"文三路1号\",\"amount\":\"0\"}");
		// The regex keeps only the ordersn value; if the response has none, replaceAll returns it
		// unchanged and the ship assertion fails with the response as its message.
		String ordersn = order.replaceAll(".*\"ordersn\":\"(\\w+)\".*", "$1");
		assertTrue(order, server.ship(ordersn, "shunfeng", "SF6001"));

		// as OrderDetailActivity.onLogisticsClick opens it
		Intent intent = new Intent(app(), WebviewActivity.class)
				.putExtra("mTitle", "快递查询").putExtra("mTscode", "shunfeng").putExtra("mTsordersn", "SF6001");
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		assertEquals("快递查询", text(activity, R.id.tvTopTitle));
		String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
		// The URL is HOST plus the logistics path, with the courier code as code and the tracking
		// number as sn.
		assertEquals(Urls.HOST + "logistics?code=shunfeng&sn=SF6001", url);
		// post takes a path relative to HOST, so the prefix is cut off the loaded URL.
		String page = post(url.substring(Urls.HOST.length()));
		assertTrue(page, page.contains("顺丰速运") && page.contains("SF6001") && page.contains("杭州市"));
	}
}
