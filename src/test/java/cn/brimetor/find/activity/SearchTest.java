/*
 * Runs the home tab's search entries end to end against the test server. Each test starts from the
 * MainActivity built in openHome with external storage mounted, taps a tile, and takes the intent
 * it started. It then builds the next screen from that intent itself, because Robolectric records
 * started activities instead of launching them. Results go back with receiveResult. Result lists
 * open through openList, which checks the class and opType and waits for data or the empty view.
 * Photo searches pass through CropPicActivity in cropAndConfirm, whose result is handed back to
 * the main activity.
 */
package cn.brimetor.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import backend.FindServer;
import cn.brimetor.find.AppTestBase;
import cn.brimetor.find.R;
import cn.brimetor.find.common.entity.SData;
import cn.brimetor.find.common.ui.AutoWrapView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** The search jobs of the home tab: keyword, category, voice, photo, scan, and the result list. */
public class SearchTest extends AppTestBase {

	/**
	 * Built fresh before each test by openHome.
	 */
	private MainActivity main;

	@Before
	public void openHome() {
		// Without a mounted state the photo tiles only show a storage notice and start nothing, so
		// this precedes building the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps a home tile and gives the intent it started. */
	private Intent tap(int id) {
		main.findViewById(id).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each call gives
		// the next one, or null when none was started.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens the result list a search screen started, and waits for its first page. */
	private static ClothListActivity openList(Intent started, int opType) throws Exception {
		assertEquals(ClothListActivity.class.getName(), started.getComponent().getClassName());
		// The opType extra tells the list which kind of search to run: 0 category, 1 keyword, 2
		// photo, 3 voice, as the callers below pass them.
		assertEquals(opType, started.getIntExtra("opType", -1));
		final ClothListActivity list = Robolectric.buildActivity(ClothListActivity.class, started).setup().get();
		// Both layouts count as finished loading, so a search with no results also returns.
		waitFor(() -> list.findViewById(R.id.layData).isShown() || list.findViewById(R.id.layNodata).isShown());
		return list;
	}

	private static GridView grid(Activity list) {
		// The pull-to-refresh widget wraps the real GridView, and the rows live in the inner
		// grid's adapter.
		return ((PullToRefreshGridView) list.findViewById(R.id.cloth_grid)).getRefreshableView();
	}

	private static String firstTitle(Activity list) {
		// Reads row 0 as SData, so this throws on an empty list.
		return ((SData) grid(list).getAdapter().getItem(0)).title;
	}

	/** A square picture: Robolectric's legacy bitmaps (no native graphics on Arm Linux) keep no pixels and miscrop a rotated oblong. */
	private static byte[] jpeg() {
		// JPEG at quality 90, so the same bytes can be written as a camera file, served as a
		// gallery stream, or passed as the crop screen's bitmap extra.
		Bitmap bm = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The crop screen's button: 0 cancel, 1 rotate, 2 confirm. */
	private static View cropButton(Activity crop, int index) {
		ViewGroup screen = (ViewGroup) crop.findViewById(R.id.cropImageView).getParent();
		// The crop view's parent holds the button row as its second child, so moving the buttons
		// in the layout breaks these index lookups.
		return ((ViewGroup) screen.getChildAt(1)).getChildAt(index);
	}

	/** Waits for the home tab to start the crop screen, then crops (rotated once) and confirms. */
	private void cropAndConfirm() throws Exception {
		// peek does not consume the intent; the crop screen is started after the picture is
		// processed, so the test waits before taking it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent toCrop = shadowOf(main).getNextStartedActivity();
		assertEquals(CropPicActivity.class.getName(), toCrop.getComponent().getClassName());
		CropPicActivity crop = Robolectric.buildActivity(CropPicActivity.class, toCrop).setup().get();
		// Rotating once before confirming runs the rotate path on the square picture.
		cropButton(crop, 1).performClick();
		cropButton(crop, 2).performClick();
		assertTrue(crop.isFinishing());
		// Confirming finishes the crop screen with code 4024, and the same code and result intent
		// are passed back with the original request so the main activity can match them.
		assertEquals(4024, shadowOf(crop).getResultCode());
		shadowOf(main).receiveResult(toCrop, 4024, shadowOf(crop).getResultIntent());
	}

	@Test
	public void keywordSearchByTypedAndHotKeyword() throws Exception {
		// An empty keyword only shows a toast and starts no list.
		Intent toFind = tap(R.id.layKeyWord);
		KeyWordFindActivity find = Robolectric.buildActivity(KeyWordFindActivity.class, toFind).setup().get();
		find.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(find).getNextStartedActivity());

		((EditText) find.findViewById(R.id.etKeyword)).setText("卡其");
		find.findViewById(R.id.btnSubmit).performClick();
		Intent typed = shadowOf(find).getNextStartedActivity();
		assertEquals("卡其", typed.getStringExtra("keyWord"));
		// Keyword searches open the list with opType 1, and the first row shown is the server's
		// match for the typed word.
		assertEquals("全棉斜纹卡其", firstTitle(openList(typed, 1)));

		// the search made "卡其" one of today's hot keywords, shown as a button on the next visit
		KeyWordFindActivity again = Robolectric.buildActivity(KeyWordFindActivity.class, toFind).setup().get();
		final AutoWrapView hot = (AutoWrapView) again.findViewById(R.id.layKeyword);
		// The hot keywords arrive asynchronously, so the buttons are awaited before the scan.
		waitFor(() -> hot.getChildCount() > 0);
		for (int i = 0; i < hot.getChildCount(); i++) {
			// Every button with the matching text is clicked; if none matches, the intent read
			// below is null and the test fails there.
			if ("卡其".contentEquals(((Button) hot.getChildAt(i)).getText())) {
				hot.getChildAt(i).performClick();
			}
		}
		Intent tapped = shadowOf(again).getNextStartedActivity();
		assertEquals(1, tapped.getIntExtra("opType", -1));
		assertEquals("卡其", tapped.getStringExtra("keyWord"));
	}

	@Test
	public void categoryChildOpensItsCloths() throws Exception {
		// The sort tile's intent opens the category screen.
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, tap(R.id.laySort)).setup().get();
		AbsListView parents = (AbsListView) category.findViewById(R.id.listView1);
		GridView children = (GridView) category.findViewById(R.id.gridviewCategory);
		// Three parent categories come from the server.
		assertEquals(3, parents.getCount());
		// the first parent is chosen at once; tapping 针织面料 shows its children
		assertEquals("棉布", text(children.getChildAt(0), R.id.tvName));
		parents.getChildAt(1).performClick();
		// Idling the main looper lets the child grid redraw with the second parent's children
		// before they are read.
		shadowOf(category.getMainLooper()).idle();
		TextView first = (TextView) children.getChildAt(0).findViewById(R.id.tvName);
		assertEquals("汗布", first.getText().toString());

		children.getChildAt(0).performClick();
		Intent started = shadowOf(category).getNextStartedActivity();
		// The child's id goes to the list as cid, with opType 0.
		assertEquals("201", started.getStringExtra("cid"));
		ClothListActivity list = openList(started, 0);
		// That category holds two cloths.
		assertEquals(2, grid(list).getAdapter().getCount());
		assertEquals("精梳棉汗布", firstTitle(list));
	}

	@Test
	public void voiceSearchTakesBestMatch() throws Exception {
		// The voice screen starts speech recognition on its own as soon as it is created.
		VoiceSearchActivity voice = Robolectric.buildActivity(VoiceSearchActivity.class, tap(R.id.layVoice)).setup().get();
		Intent ask = shadowOf(voice).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
		// nothing recognised: it says so and stays
		shadowOf(voice).receiveResult(ask, Activity.RESULT_OK, new Intent());
		assertEquals("没有识别到您说的内容，请点击话筒再说一次", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(voice).getNextStartedActivity());
		assertFalse(voice.isFinishing());

		// Tapping the microphone asks the recognizer again.
		voice.findViewById(R.id.imgVoice).performClick();
		ask = shadowOf(voice).getNextStartedActivity();
		// With two candidates, only the first becomes the keyword, and the list opens with opType
		// 3.
		shadowOf(voice).receiveResult(ask, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("罗纹", "螺纹"))));
		Intent started = shadowOf(voice).getNextStartedActivity();
		assertEquals("罗纹", started.getStringExtra("keyWord"));
		assertEquals("氨纶罗纹布", firstTitle(openList(started, 3)));
	}

	@Test
	public void photoSearchFromCamera() throws Exception {
		// The camera intent names an output file, and the test writes the picture there before
		// returning RESULT_OK with no data, so the activity reads the photo from that file.
		Intent camera = tap(R.id.imgTakephoto);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			out.write(jpeg());
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		cropAndConfirm();

		// After the crop the picture is uploaded and the list started asynchronously, hence the
		// wait.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent started = shadowOf(main).getNextStartedActivity();
		// the list asks by the upload's imgname (as a keyword it would find none)
		assertEquals(10, grid(openList(started, 2)).getAdapter().getCount());
	}

	@Test
	public void photoFromGalleryRefusedOrUploadFailed() throws Exception {
		// A gallery result with no data Uri yields the failure toast and nothing else.
		shadowOf(main).receiveResult(tap(R.id.layChoosephoto), Activity.RESULT_OK, null);
		assertEquals("图片处理失败", ShadowToast.getTextOfLatestToast());

		Intent gallery = tap(R.id.layChoosephoto);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves the JPEG for the picked Uri, so the activity can open it
		// like a gallery item.
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// With the server stopped the upload fails; the finally block starts it again on its
		// default port for the tests that follow.
		server.stop();
		try {
			cropAndConfirm();
			// The count of two covers the toast from the empty gallery result and the one from the
			// failed upload.
			waitFor(() -> "图片处理失败".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			server.start(FindServer.defaultPort());
		}
	}

	@Test
	public void cropScreenCancelAndNoPicture() {
		// No bitmap extra: the screen reports that there is no picture as soon as it is created.
		CropPicActivity empty = Robolectric.buildActivity(CropPicActivity.class).setup().get();
		assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
		// Rotating without a picture shows a second toast and keeps the screen open, while
		// confirming closes it.
		cropButton(empty, 1).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(empty.isFinishing());
		cropButton(empty, 2).performClick();
		assertTrue(empty.isFinishing());

		// The bitmap extra carries the JPEG bytes the crop screen decodes.
		Intent withPic = new Intent().putExtra("bitmap", jpeg());
		CropPicActivity crop = Robolectric.buildActivity(CropPicActivity.class, withPic).setup().get();
		cropButton(crop, 0).performClick();
		assertTrue(crop.isFinishing());
		// Cancel finishes with RESULT_CANCELED rather than the confirm code.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}

	@Test
	public void scanOpensScannedCloth() {
		Intent scan = tap(R.id.layScan);
		// The scanner's skuid is passed on to the detail screen under the spuId key.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("skuid", "1004"));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ClothDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1004", detail.getStringExtra("spuId"));
	}

	@Test
	public void resultListPagesReloadsAndQueries() throws Exception {
		// The list is opened directly with a keyword intent, with no tile tap.
		Intent search = new Intent().putExtra("opType", 1).putExtra("keyWord", "面料")
				.setClassName(main, ClothListActivity.class.getName());
		final ClothListActivity list = openList(search, 1);
		final PullToRefreshGridView pull = (PullToRefreshGridView) list.findViewById(R.id.cloth_grid);
		assertEquals(10, grid(list).getAdapter().getCount());
		online(false); // the pull ends at once, and page 2 is asked again when back online
		// Pulling from the end asks for the next page.
		pull.refreshFromEnd();
		assertFalse(pull.isRefreshing());
		assertEquals("请检查网络.", ShadowToast.getTextOfLatestToast());
		online(true);
		pull.refreshFromEnd();
		waitFor(() -> !pull.isRefreshing());
		// The first page holds ten rows and page 2 adds two, for twelve.
		assertEquals(12, grid(list).getAdapter().getCount());
		pull.refreshFromEnd();
		waitFor(() -> !pull.isRefreshing());
		// A third pull finds no further page: it shows a toast and keeps the twelve rows.
		assertEquals("没有更多数据了.", ShadowToast.getTextOfLatestToast());
		assertEquals(12, grid(list).getAdapter().getCount());
		// Pulling from the start reloads page 1, replacing the appended rows, so the count drops
		// back to ten.
		pull.refreshFromStart();
		waitFor(() -> !pull.isRefreshing());
		assertEquals(10, grid(list).getAdapter().getCount());

		((ViewGroup) list.findViewById(R.id.layNull).getParent().getParent()).getChildAt(0).performClick();
		assertEquals(KeyWordFindActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void resultListEmptyRetryCloses() throws Exception {
		// A keyword the server matches with nothing, so the list shows its empty layout.
		Intent search = new Intent().putExtra("opType", 1).putExtra("keyWord", "没有这种布")
				.setClassName(main, ClothListActivity.class.getName());
		ClothListActivity list = openList(search, 1);
		assertFalse(list.findViewById(R.id.layData).isShown());
		View retry = list.findViewById(R.id.btnRrtry);
		assertTrue(retry.isShown());
		// Retry on the empty list only finishes the activity.
		retry.performClick();
		assertTrue(list.isFinishing());
	}
}
