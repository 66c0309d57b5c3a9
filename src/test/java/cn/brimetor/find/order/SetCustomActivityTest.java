/*
 * Robolectric tests drive the custom-order form reached from the home screen. The form's fields,
 * its unit popup, its camera, crop, and upload of a reference picture, and its submission to the
 * test server are all covered. The first test fills every field, answers the camera by writing a
 * JPEG to the path it was given, recreates the screen before returning, hands the crop result
 * back, picks a unit, and checks what the server received. The second test checks refusal order
 * and the storage check. The controller field makes the recreation possible.
 */
package cn.brimetor.find.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.CropPicActivity;
import cn.brimetor.find.activity.MainActivity;
import cn.brimetor.find.activity.SetCustomActivity;

public class SetCustomActivityTest extends ShopTestBase {

	/**
	 * The order matches the refusals in submitRefusalsNameTheField, which rely on the fields being
	 * checked in this sequence.
	 */
	private static final int[] FIELDS = {R.id.etCompany, R.id.etContact, R.id.etTel, R.id.etStandard, R.id.etComponent,
			R.id.etWidth, R.id.etWeight, R.id.etNums};

	private ActivityController<SetCustomActivity> controller;

	/** The screen, opened from the home screen's custom-order picture. */
	private SetCustomActivity open() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen's third advertisement picture opens the form.
		main.findViewById(R.id.imgAd3).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SetCustomActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(SetCustomActivity.class, intent).setup();
		return controller.get();
	}

	/** Every field, the unit 公斤 from the popup and a photographed (the screen recreated meanwhile), cropped and uploaded picture reach the server. */
	@Test
	public void customOrderWithPicture() throws Exception {
		SetCustomActivity first = open();
		for (int id : FIELDS) {
			// The phone field gets a full number, and every other field gets 12.
			type(first, id, id == R.id.etTel ? "13800000009" : "12");
		}

		// 相机: 把照片写到给定的位置
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted, tapping the picture starts the camera for a result.
		first.findViewById(R.id.imgReference).performClick();
		IntentForResult camera = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 64 × 48 RGB JPEG to the output path the screen chose, as a camera would.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		// The screen is recreated before the camera answers, so it must find the photo path again
		// after recreation.
		SetCustomActivity a = controller.recreate().get();
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult[] crop = new IntentForResult[1];
		// Started-for-result intents are consumed until the one with request code 4024 appears,
		// which opens CropPicActivity.
		waitFor(() -> (crop[0] = shadowOf(a).getNextStartedActivityForResult()) != null && crop[0].requestCode == 4024);
		assertEquals(CropPicActivity.class.getName(), crop[0].intent.getComponent().getClassName());
		// 裁切页原样确认, 带回图片
		Intent cropped = new Intent().putExtra("bitmap", crop[0].intent.getByteArrayExtra("bitmap"));
		ImageView reference = (ImageView) a.findViewById(R.id.imgReference);
		Drawable placeholder = reference.getDrawable();
		shadowOf(a).receiveResult(crop[0].intent, 4024, cropped);
		// Decoding is asynchronous, so the test waits until the placeholder drawable is replaced
		// by a bitmap.
		waitFor(() -> reference.getDrawable() != placeholder && reference.getDrawable() instanceof BitmapDrawable);
		a.findViewById(R.id.tvUnits).performClick();
		ListView units = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.title_list);
		// Position 1 of the popup selects 公斤, which the server receives as property "1".
		units.performItemClick(null, 1, 1);
		assertEquals("公斤", text(a, R.id.tvUnits));

		// Submitting uploads everything, finishes the screen with a toast, and records one custom
		// order, whose cimage value starts with "up".
		a.findViewById(R.id.btnSubmit).performClick();
		waitFor(a::isFinishing);
		assertEquals("客服会尽快主动联系您，请注意接听电话.", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = server.customOrders().get(0);
		assertEquals("13800000009", sent.get("tel"));
		assertEquals("1", sent.get("property"));
		assertTrue(sent.get("cimage").startsWith("up"));
	}

	/** Fields are checked in screen order, each refusal naming its field; then the unit. No camera without storage. */
	@Test
	public void submitRefusalsNameTheField() throws Exception {
		SetCustomActivity a = open();
		String[] refusals = {"请输入公司", "请输入联系人", "请输入电话", "请输规格", "请输入成分", "请输入幅宽", "请输入克重", "请输入数量"};
		// Each pass submits and expects the refusal for the first empty field, with focus moved to
		// it, and then fills that field so the next pass reaches the next one.
		for (int i = 0; i < FIELDS.length; i++) {
			a.findViewById(R.id.btnSubmit).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			assertTrue(a.findViewById(FIELDS[i]).hasFocus());
			type(a, FIELDS[i], "1");
		}
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请选择单位", ShadowToast.getTextOfLatestToast());
		// Every refusal stopped before sending, so the server holds no custom order.
		assertTrue(server.customOrders().isEmpty());

		// With storage unmounted, tapping the picture only toasts and starts no camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		a.findViewById(R.id.imgReference).performClick();
		assertEquals("请检查SD卡.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
