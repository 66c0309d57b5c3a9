package cn.brimetor.find;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.FindServer;

/**
 * Starts the backend stand-in in-process, on the port that Urls points at (-Dfind.server moves both), and idles the main looper until
 * Volley's answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

	protected static FindServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new FindServer();
		server.start(FindServer.defaultPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper, 100 ms of its clock a step, until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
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
}
