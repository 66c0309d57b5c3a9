/*
 * Drives MainActivity under Robolectric through two tests. The first launches it from the launcher
 * intent and walks its tabs. It checks which tab is selected, that the purchase tab hides the
 * keyword tile, that the account tab starts LoginActivity while the selection stays on the order
 * tab, and that back must be pressed twice to finish. The second recreates the activity, saves one
 * purchase note and posts a PurchaseEvent. It then records the thread of every change to the
 * tvCount text and expects the final count of one.
 */
package cn.brimetor.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.brimetor.find.AppTestBase;
import cn.brimetor.find.R;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.db.entity.PurchaseNote;
import cn.brimetor.find.common.entity.IndexEvents;
import cn.brimetor.find.common.events.PurchaseEvent;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;

public class MainActivityTest extends AppTestBase {

	/** The app's start: MainActivity from its launcher intent, with its three tabs. */
	@Test
	public void startsFromLauncherOnQueryTab() throws Exception {
		// The package manager's launch intent for the app is handed to the activity as its
		// starting intent.
		Intent launch = app().getPackageManager()
				.getLaunchIntentForPackage("cn.brimetor.find");
		// setup() runs the activity through create, start, resume and visible before any view is
		// read.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(activity.findViewById(R.id.tag_id_query).isSelected());
		assertFalse(activity.findViewById(R.id.tag_id_order).isSelected());
		// the home screen's index event comes from the server and is cached
		waitFor(() -> SharedPreferencesUtils.getObject(activity, "IndexEvents", IndexEvents.class) != null);

		// With no notes saved the list shows its empty layout, which the wait below uses as the
		// sign the tab finished loading.
		activity.findViewById(R.id.tag_id_order).performClick();
		// the purchase list shows, empty with no notes saved, and the home screen is hidden
		waitFor(() -> activity.findViewById(R.id.layNull).isShown());
		assertTrue(activity.findViewById(R.id.tag_id_order).isSelected());
		assertFalse(activity.findViewById(R.id.layKeyWord).isShown());

		// No login state is set, so the tap starts LoginActivity instead of switching tabs, which
		// is why the order tab stays selected.
		activity.findViewById(R.id.tag_id_mycenter).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.findViewById(R.id.tag_id_order).isSelected());
		assertFalse(activity.findViewById(R.id.tag_id_mycenter).isSelected());

		// The same key event is sent twice: the first press leaves the activity running, the
		// second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	/** Recreated with saved state it shows one tab; the purchase-list count reaches the badge on the main thread only. */
	@Test
	public void recreatedOneTabBadgeOnMainThread() throws Exception {
		// recreate() rebuilds the activity from its saved instance state, and the child count
		// below requires the restored content frame to hold exactly one view.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.recreate();
		MainActivity activity = controller.get();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.contentframe)).getChildCount());

		// One note is stored before the event, so the count refreshed by the event reads "1".
		DBUtil.addPurchaseNote(activity, new PurchaseNote("", "1001", "100101", "0", "1850", "1650", "布", "", 1, "100"));
		// A copy-on-write list lets the watcher add from whatever thread changes the text while
		// the test thread reads its size and iterates it.
		final List<Thread> threads = new CopyOnWriteArrayList<Thread>();
		((TextView) activity.findViewById(R.id.tvCount)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				threads.add(Thread.currentThread());
			}
			public void afterTextChanged(Editable s) {}
		});
		EventBus.getDefault().post(new PurchaseEvent(0)); // as a delete from the purchase list posts it
		// The event is expected to change tvCount's text three times, and each change is then
		// required to have run on the main looper's thread.
		waitFor(() -> threads.size() == 3);
		assertEquals("1", text(activity, R.id.tvCount));
		for (Thread t : threads) {
			assertEquals(Looper.getMainLooper().getThread(), t);
		}
	}
}
