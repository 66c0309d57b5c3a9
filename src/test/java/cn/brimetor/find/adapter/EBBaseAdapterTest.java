/*
 * Checks under Robolectric that passing ClothAdapter.setItems the same list object again, after a
 * row was added to it, leaves the caller's list and the adapter both at two rows.
 */
package cn.brimetor.find.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.brimetor.find.common.entity.SData;

@RunWith(RobolectricTestRunner.class)
public class EBBaseAdapterTest {

	/** The caller's list, changed and set again to refresh, keeps its rows. */
	@Test
	public void setItemsAgainWithTheSameList() {
		ClothAdapter adapter = new ClothAdapter(RuntimeEnvironment.getApplication());
		List<SData> rows = new ArrayList<SData>();
		rows.add(new SData());
		adapter.setItems(rows);
		rows.add(new SData());
		adapter.setItems(rows);
		assertEquals(2, rows.size());
		assertEquals(2, adapter.getCount());
	}
}
