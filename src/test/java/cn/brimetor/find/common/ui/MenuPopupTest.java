/*
 * Builds a MenuPopup from the application context with a null second argument and checks that its
 * content view contains the title_list view.
 */
package cn.brimetor.find.common.ui;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.brimetor.find.R;

@RunWith(RobolectricTestRunner.class)
public class MenuPopupTest {

	/** The two-argument constructor builds the menu with its list. */
	@Test
	public void twoArgumentConstructorBuildsMenu() {
		MenuPopup popup = new MenuPopup(RuntimeEnvironment.getApplication(), null);
		assertNotNull(popup.getContentView().findViewById(R.id.title_list));
	}
}
