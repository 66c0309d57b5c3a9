/*
 * Opens cloth detail screens for spus served by FindServer and checks their fields, the SKU
 * picture pager and picture viewer, the top bar that fades in with scrolling, the buy popup that
 * writes PurchaseNotes to the local database, the quantity limits of each purchase type, and the
 * service chat's client info. open waits until the price is shown, which marks the server's detail
 * answer as arrived. popup reads the most recently shown PopupWindow, so it must come after
 * onAddClick and returns the newest popup when several were shown.
 */
package cn.brimetor.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.List;

import cn.brimetor.find.AppTestBase;
import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Urls;
import cn.brimetor.find.common.db.DBUtil;
import cn.brimetor.find.common.db.entity.PurchaseNote;
import cn.brimetor.find.common.ui.SelectorView;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;
import cn.brimetor.find.common.ui.AutoScrollViewPager;

public class ClothDetailActivityTest extends AppTestBase {

	static ClothDetailActivity open(String id) throws Exception {
		// The detail screen is keyed by the spuId extra; 1001, 1005, 1011, 1012 and 100102 are the
		// ids these tests open.
		Intent intent = new Intent(app(), ClothDetailActivity.class).putExtra("spuId", id);
		final ClothDetailActivity activity = Robolectric.buildActivity(ClothDetailActivity.class, intent).setup().get();
		// The fields are filled by an answer that arrives later, and the price is among them.
		waitFor(() -> text(activity, R.id.tvPrice).length() > 0);
		return activity;
	}

	/** The buy popup that onAddClick showed. */
	static View popup() {
		// Reads the latest PopupWindow the application saw, so after a second onAddClick it
		// returns the new one.
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** A cloth from the result list: its fields, one dot per SKU picture, the picture viewer, the fading bar and back. */
	@Test
	public void showsClothPicturesAndFadingBar() throws Exception {
		final ClothDetailActivity activity = open("1001");
		assertEquals("纯棉府绸", text(activity, R.id.tvClothTitle));
		assertEquals("18.50", text(activity, R.id.tvPrice));
		assertEquals("/米", text(activity, R.id.tvUnits));
		assertEquals("梭织面料、棉布", text(activity, R.id.tvCategory));
		assertEquals("150 cm", text(activity, R.id.tvBuffon));
		assertEquals("110g/㎡", text(activity, R.id.tvWeight));
		assertEquals("100%棉", text(activity, R.id.tvElement));

		final AutoScrollViewPager pager = (AutoScrollViewPager) activity.findViewById(R.id.clothViewPager);
		// Spu 1001 has two SKU pictures, so two pages and two dots.
		assertEquals(2, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.layDot);
		assertEquals(2, dots.getChildCount());
		// it turns to the next picture by itself, and that picture's dot is marked
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals(R.drawable.shape_dot_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// Both page views must exist before each can be tapped.
		waitFor(() -> pager.getChildCount() == 2);
		List<Integer> positions = new ArrayList<Integer>();
		Intent viewer = null;
		// Each tap starts the viewer with the tapped position; positions are collected in a
		// set-like way because the pager's child order need not match page order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.image).performClick();
			viewer = shadowOf(activity).getNextStartedActivity();
			positions.add(viewer.getIntExtra("IMG_POSITION", -1));
		}
		assertTrue(positions.contains(0) && positions.contains(1));
		// IMG_LIST holds full urls built on Urls.HOST, the first being SKU 100101's picture.
		assertEquals(Urls.HOST + "img/sku100101.png", ((List<?>) viewer.getSerializableExtra("IMG_LIST")).get(0));

		// the picture viewer: zoomable pages, "n" of "total", close
		ImagePagerActivity pictures = Robolectric.buildActivity(ImagePagerActivity.class,
				viewer.putExtra("IMG_POSITION", 1)).setup().get();
		// Position 1 is shown as "2": the counter is one-based.
		assertEquals("2", text(pictures, R.id.tvCurPic));
		assertEquals("2", text(pictures, R.id.tvTotalPic));
		ViewPager pagerImg = (ViewPager) pictures.findViewById(R.id.pagerImg);
		assertTrue(pagerImg.findViewById(R.id.image) instanceof GestureImageView);
		pagerImg.setCurrentItem(0);
		assertEquals("1", text(pictures, R.id.tvCurPic));
		pictures.findViewById(R.id.btn_right).performClick();
		assertTrue(pictures.isFinishing());

		// the top bar fades in with scrolling
		View layBack = activity.findViewById(R.id.layBack);
		ScrollView scrollview = (ScrollView) activity.findViewById(R.id.scrollview);
		// The bar starts fully transparent at the top.
		assertEquals(0, layBack.getBackground().getAlpha());
		float barHeight = activity.getResources().getDimension(R.dimen.dimen_100_dip);
		scrollview.scrollTo(0, 30);
		scrollview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		// The expected alpha is the scroll over the bar height, scaled to 255 and truncated; with
		// a 100 px bar, 30 px gives 76.
		assertEquals((int) (30 / barHeight * 255), layBack.getBackground().getAlpha());
		// Scrolling 40 px past the bar height must end at full opacity; it is awaited because it
		// settles after the touch ends.
		scrollview.scrollTo(0, (int) barHeight + 40);
		scrollview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> layBack.getBackground().getAlpha() == 255);

		activity.onBackClick(null);
		assertTrue(activity.isFinishing());
	}

	/** A cloth with no title is named by category, technology and "布"; one with no SKU can't be added. */
	@Test
	public void missingTitleAndNoSku() throws Exception {
		// Spu 1012 has no title, so 汗布 and 针织 are joined and followed by 布; it is sold by the
		// kilogram.
		ClothDetailActivity untitled = open("1012");
		assertEquals("汗布针织布", text(untitled, R.id.tvClothTitle));
		assertEquals("/公斤", text(untitled, R.id.tvUnits));

		ClothDetailActivity noSku = open("1011");
		assertEquals(0, ((ViewGroup) noSku.findViewById(R.id.layDot)).getChildCount());
		// The popup still opens without SKUs, but submitting toasts a refusal and stores no note.
		noSku.onAddClick(null);
		popup().findViewById(R.id.laySubmit).performClick();
		assertEquals("请选择商品.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DBUtil.getTotalCount(noSku));
	}

	/** The buy popup picks a SKU and a type, adds a note, and the badges count it; the purchase list shows it. */
	@Test
	public void buyPopupAddsNoteAndCountsIt() throws Exception {
		ClothDetailActivity activity = open("1001");
		// The bottom tip stays hidden while no note exists.
		assertEquals(View.GONE, activity.findViewById(R.id.layBottomTip).getVisibility());
		activity.onAddClick(null);
		final View popup = popup();
		assertEquals("100101", text(popup, R.id.tvSkuId));
		assertEquals("18.50", text(popup, R.id.tvPrice2));
		// The popup starts on the first SKU, bulk type, at the bulk minimum of 101.
		assertEquals(101, selector(popup).getNum());
		// the SKU grid picks the second SKU
		final GridView grid = (GridView) popup.findViewById(R.id.gridviewPic);
		// The grid cells exist only after layout, so they are awaited before clicking.
		waitFor(() -> grid.getChildCount() == 2);
		grid.getChildAt(1).performClick();
		assertEquals("100102", text(popup, R.id.tvSkuId));
		waitFor(() -> grid.getChildAt(1).findViewById(R.id.imgCheck).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.imgCheck).getVisibility());
		// rb2 switches to the monthly type, whose price for SKU 100102 is 16.50; one tap of plus
		// then raises the quantity from 1 to 2.
		popup.findViewById(R.id.rb2).performClick();
		assertEquals("16.50", text(popup, R.id.tvPrice2));
		popup.findViewById(R.id.imgAdd).performClick();
		popup.findViewById(R.id.laySubmit).performClick();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.layBottomTip).getVisibility());
		assertEquals("1", text(activity, R.id.tvPurchaseCount));
		// The note records the picked SKU, type "2" for monthly, and quantity 2.
		PurchaseNote note = DBUtil.getPurchaseNotes(activity).get(0);
		assertEquals("100102", note.skuid);
		assertEquals("2", note.skutype);
		assertEquals(2, note.num);
		// MainActivity reads the same database and shows the note count in its badge.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("1", text(main, R.id.tvCount));

		// onPOClick opens the purchase list without its own title bar; a note's picture opens its cloth again
		activity.onPOClick(null);
		final POActivity po = Robolectric.buildActivity(POActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		assertEquals("采购单", text(po, R.id.tvTopTitle));
		// Opened from a cloth, the purchase list shows its title but hides its own top bar.
		assertEquals(View.GONE, po.findViewById(R.id.toptitle).getVisibility());
		// List rows are created after layout, so the picture is awaited.
		waitFor(() -> po.findViewById(R.id.imgPic) != null);
		assertEquals("纯棉府绸", text(po.findViewById(R.id.listView), R.id.tvTitle));
		po.findViewById(R.id.imgPic).performClick();
		Intent again = shadowOf(po).getNextStartedActivity();
		// The note's picture opens the detail with the SKU id as spuId, which the server answers
		// with the same cloth.
		assertEquals("100102", again.getStringExtra("spuId"));
		assertEquals("纯棉府绸", text(open("100102"), R.id.tvClothTitle));
	}

	/** SelectorView keeps plus, minus and a typed number within each type's limits. */
	@Test
	public void selectorKeepsTypeLimits() throws Exception {
		open("1001").onAddClick(null);
		View popup = popup();
		SelectorView selector = selector(popup);
		EditText typed = (EditText) popup.findViewById(R.id.tvNum);
		View minus = popup.findViewById(R.id.imgSub), plus = popup.findViewById(R.id.imgAdd);
		// bulk: at least 101 metres
		minus.performClick();
		assertEquals(101, selector.getNum());
		// A typed number below the minimum is corrected only when the field loses focus, back to
		// 101.
		typed.requestFocus();
		typed.setText("50");
		typed.clearFocus();
		assertEquals(101, selector.getNum());
		assertEquals("101", typed.getText().toString());
		plus.performClick();
		assertEquals(102, selector.getNum());
		// monthly: 1 to 100
		popup.findViewById(R.id.rb2).performClick();
		assertEquals(1, selector.getNum());
		minus.performClick();
		assertEquals(1, selector.getNum());
		// Here 150 is clamped to 100 at once, without a focus change.
		typed.setText("150");
		assertEquals(100, selector.getNum());
		assertEquals("100", typed.getText().toString());
		plus.performClick();
		assertEquals(100, selector.getNum());
		// sample: one, fixed
		popup.findViewById(R.id.rb1).performClick();
		assertEquals("0", text(popup, R.id.tvPrice2));
		plus.performClick();
		assertEquals(1, selector.getNum());
		assertFalse(typed.isEnabled());
		// bulk of a cloth sold by the kilogram: at least 21
		open("1005").onAddClick(null);
		assertEquals(21, selector(popup()).getNum());
		assertEquals("公斤", text(popup(), R.id.tvPrickle));
	}

	/** The service chat from a cloth gets the customised id and the client info. */
	@Test
	public void serviceChatGetsClientInfo() throws Exception {
		ClothDetailActivity activity = open("1001");
		// With no saved username the chat gets 游客 as its customised id.
		activity.findViewById(R.id.layKefu).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals("游客", chat.getStringExtra(MQConversationActivity.EXTRA_CUSTOMIZED_ID));

		// Saved with commit, so the next click reads the username.
		SharedPreferencesUtils.setParam(activity, "username", "13800000001", true);
		activity.findViewById(R.id.layKefu).performClick();
		MQConversationActivity served = Robolectric.buildActivity(MQConversationActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// The chat screen's first content child is the text holding the client info: the served
		// user, phone, skuid and an empty ordersn.
		String shown = ((TextView) ((ViewGroup) served.findViewById(android.R.id.content)).getChildAt(0))
				.getText().toString();
		assertTrue(shown, shown.contains("正在为 13800000001 服务") && shown.contains("tel：13800000001")
				&& shown.contains("skuid：100101") && shown.contains("ordersn："));
	}

	static SelectorView selector(View popup) {
		// The quantity picker inside the buy popup.
		return (SelectorView) popup.findViewById(R.id.selectorView);
	}
}
