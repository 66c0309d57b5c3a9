package cn.brimetor.find;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.FindServer;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;

/**
 * Starts the backend stand-in in-process, on the port that Urls points at (-Dfind.server moves both), and idles the main looper until
 * Volley's answers arrive. Each test starts with a fresh event bus; helpers post to the stand-in as another client would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

	protected static FindServer server;
	/**
	 * Seeds login()'s phone numbers from the clock. The value is below 1,000,000, so "%08d" pads
	 * it to 8 digits and every phone has 11 digits; 4217 gives "13900004217".
	 */
	private static int phoneSeq = (int) (System.nanoTime() % 1000000);
	/** The session cookie of the last login made by post, sent with the posts after it. */
	protected String cookie;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new FindServer();
		// Started once per test class and shared by all of its tests; stopServer stops it after
		// the last one.
		server.start(FindServer.defaultPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Each test starts the app anew: a new bus, without the screens that earlier tests left registered on it. */
	@Before
	@After
	public void freshEventBus() throws Exception {
		// Clears EventBus's static default instance by reflection, so the next getDefault builds a
		// new bus. This runs both before and after each test.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Takes the device off the network, or puts it back on wifi. */
	protected static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes Utils.isNetworkAvailable report false.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Idles the main looper, 100 ms of its clock a step, until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The ten-second limit is wall-clock time, while each step advances the looper's own clock
		// by 100 ms. The 20 ms sleep lets the server and Volley's network threads run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// In PAUSED looper mode, posted main-thread work (Volley responses, timers) runs only
			// when the test idles the looper.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Posts a form to the server stand-in at Urls.HOST + path, with the cookie if any; returns the body and keeps a new cookie. */
	protected String post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			// form holds key and value pairs, and an odd count throws
			// ArrayIndexOutOfBoundsException. Only values are URL-encoded, so ("u", "139", "p", "a
			// b") gives "u=139&p=a+b".
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Urls.HOST + path).openConnection();
		// setDoOutput turns the request into a POST.
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading a header sends the request and waits for the response.
		if (c.getHeaderField("Set-Cookie") != null) {
			// Keeps only the "name=value" part before the first ';', dropping attributes such as
			// Path.
			cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		}
		// getInputStream throws IOException on an HTTP error status, which fails the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** An account made at the server with the stand-in SMS code, as a user made it before. */
	protected void account(String phone, String password) throws Exception {
		post("user/reg", "sms", phone);
		// The first post asks for a code; server.smsCode then reads the code the server made for
		// phone.
		post("user/reg", "u", phone, "p", password, "c", server.smsCode(phone));
	}

	/** Registers phone (password secret1), logs in and keeps the cookie and username where the app keeps them. */
	protected void login(String phone) throws Exception {
		account(phone, "secret1");
		post("user/login", "u", phone, "p", "secret1");
		// These are the keys the app reads its session from; "Cookie" then holds "sid=...".
		SharedPreferencesUtils.setParam(app(), "Cookie", cookie, false);
		SharedPreferencesUtils.setParam(app(), "username", phone, false);
	}

	/** Logs in a new user; returns the phone. */
	protected String login() throws Exception {
		String phone = "139" + String.format("%08d", phoneSeq++);
		login(phone);
		return phone;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
