/*
 * Exercises the home tab shown inside MainActivity. It covers the index event, which is cached
 * under the IndexEvents preference and replaced from the server, and the ad tiles with their
 * StatService log entries. It also covers the tile that needs a Cookie preference before it opens,
 * and the service chat, whose id comes from the username preference. The photo tiles are checked
 * without external storage, and with a picture that cannot be decoded. Login and cache state are
 * set through SharedPreferencesUtils before the taps that read them.
 */
package cn.brimetor.find.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.brimetor.find.AppTestBase;
import cn.brimetor.find.R;
import cn.brimetor.find.activity.LoginActivity;
import cn.brimetor.find.activity.MainActivity;
import cn.brimetor.find.activity.SetCustomActivity;
import cn.brimetor.find.activity.WebviewActivity;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.entity.IndexEvents;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public class MainFragmentTest extends AppTestBase {

	/** The index event: shown from the cache at once (here offline), refreshed from the server, opening the web page. */
	@Test
	public void indexEventFromCacheAndServerOpensWebPage() throws Exception {
		Context app = app();
		IndexEvents cached = new IndexEvents();
		// The cached URL carries a query the server's URL lacks, so the two sources can be told
		// apart.
		cached.img = Urls.HOST + "img/event.png";
		cached.url = Urls.HOST + "event?cached";
		SharedPreferencesUtils.setObject(app, "IndexEvents", cached);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored before the online half.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the activity treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("找布", text(offline, R.id.tvTitle));
		assertEquals("请检查网络.", ShadowToast.getTextOfLatestToast());
		offline.findViewById(R.id.imgExpand).performClick();
		// While offline, the event's link comes from the cached object.
		assertEquals(cached.url, shadowOf(offline).getNextStartedActivity().getStringExtra("mainUrl"));

		shadowOf(cm).setActiveNetworkInfo(network);
		final MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Online, the server's event overwrites the cache, and the wait ends when the stored URL
		// is HOST plus "event".
		waitFor(() -> (Urls.HOST + "event").equals(
				SharedPreferencesUtils.getObject(online, "IndexEvents", IndexEvents.class).url));
		online.findViewById(R.id.imgExpand).performClick();
		Intent page = shadowOf(online).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
		// The web page opens with the event title and loads the server event's URL, not the cached
		// one.
		assertEquals("活动信息", text(web, R.id.tvTopTitle));
		assertEquals(Urls.HOST + "event", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The ads are counted (imgAd2 with its notice), imgAd3 asks for a login first, the service chat serves a guest or the user. */
	@Test
	public void adsAndServiceChat() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.layAd1).performClick();
		activity.findViewById(R.id.imgAd2).performClick();
		assertEquals("韩国东大门、欧洲面料即将上架", ShadowToast.getTextOfLatestToast());
		// The stat events are read from Robolectric's log for the StatService tag, and the two
		// taps above must have produced the ad1 and ad3 entries.
		String events = ShadowLog.getLogsForTag("StatService").toString();
		assertTrue(events, events.contains("event=stat_home_ad properties={ad1=}")
				&& events.contains("event=stat_home_ad properties={ad3=}"));

		// No Cookie preference is set yet, so this tile asks for a login first.
		activity.findViewById(R.id.imgAd3).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Any stored Cookie counts as logged in, so the same tap then opens SetCustomActivity.
		SharedPreferencesUtils.setParam(activity, "Cookie", "sid=1", true);
		activity.findViewById(R.id.imgAd3).performClick();
		assertEquals(SetCustomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.layKefu).performClick();
		// Without a stored username the chat gets the guest id; after one is set, the username
		// itself is the id.
		assertEquals("游客", shadowOf(activity).getNextStartedActivity().getStringExtra(MQConversationActivity.EXTRA_CUSTOMIZED_ID));
		SharedPreferencesUtils.setParam(activity, "username", "13800000002", true);
		activity.findViewById(R.id.layKefu).performClick();
		assertEquals("13800000002", shadowOf(activity).getNextStartedActivity().getStringExtra(MQConversationActivity.EXTRA_CUSTOMIZED_ID));
	}

	/** Without external storage, take photo and choose photo say so and start nothing. */
	@Test
	public void photoTilesWithoutStorage() {
		// Storage is not mounted in this test, so both tiles stop at the storage notice.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.imgTakephoto).performClick();
		activity.findViewById(R.id.layChoosephoto).performClick();
		assertEquals("请检查SD卡.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A photo that cannot be decoded closes the waiting dialog with a notice. */
	@Test
	public void undecodablePhotoClosesDialog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With invalid image data refused, BitmapFactory returns null for the camera file, which
		// nothing was written to.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.imgTakephoto).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		// The waiting dialog is up right after the result, then closes while the failure toast is
		// shown.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("图片处理失败", ShadowToast.getTextOfLatestToast());
	}
}
