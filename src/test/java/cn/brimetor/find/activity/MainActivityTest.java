package cn.brimetor.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.brimetor.find.AppTestBase;
import cn.brimetor.find.R;
import cn.brimetor.find.common.entity.IndexEvents;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;

public class MainActivityTest extends AppTestBase {

	/** The app's start: MainActivity from its launcher intent, with its three tabs. */
	@Test
	public void startsFromLauncherOnQueryTab() throws Exception {
		Intent launch = app().getPackageManager()
				.getLaunchIntentForPackage("cn.brimetor.find");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(activity.findViewById(R.id.tag_id_query).isSelected());
		assertFalse(activity.findViewById(R.id.tag_id_order).isSelected());
		// the home screen's index event comes from the server and is cached
		waitFor(() -> SharedPreferencesUtils.getObject(activity, "IndexEvents", IndexEvents.class) != null);

		activity.findViewById(R.id.tag_id_order).performClick();
		// the purchase list shows, empty with no notes saved, and the home screen is hidden
		waitFor(() -> activity.findViewById(R.id.layNull).isShown());
		assertTrue(activity.findViewById(R.id.tag_id_order).isSelected());
		assertFalse(activity.findViewById(R.id.layKeyWord).isShown());

		activity.findViewById(R.id.tag_id_mycenter).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.findViewById(R.id.tag_id_order).isSelected());
		assertFalse(activity.findViewById(R.id.tag_id_mycenter).isSelected());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
