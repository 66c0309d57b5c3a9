/*
 * Lets the user crop a picture passed in as encoded bytes and returns the crop to the caller.
 * initViews decodes the bytes from the bitmap extra, widens narrow images to the screen width and
 * fixes the crop frame's aspect ratio from the crop-type extra. The hasPic flag, set there, gates
 * rotate and confirm. Confirm compresses the crop to JPEG and sends it back with result code 4024
 * under the same bitmap extra.
 */
package cn.brimetor.find.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import cn.brimetor.find.R;
import cn.brimetor.find.common.constant.Constant;
import cn.brimetor.find.common.constant.Extras;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.ToastHelper;

import com.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;

/**
 * 图片裁切页面
 */
public class CropPicActivity extends BaseTopActivity {

	@Override
	public String getTopTitle() {

		return "图片裁切";
	}

	private LogUtil mylogger = LogUtil.getLogger();

	private CropImageView cropImageView;

	/**
	 * True only if the bitmap extra decoded to an image; nothing later sets it to true.
	 */
	private boolean hasPic = false;
	private int cropPicType = -1; // 裁切图片的类型 用户传过来的图片是要发布投票还是大家晒，供后面裁切以此来设置裁为1:1或者4:3

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_pic);

		initViews();
	}

	/**
	 * 初始化界面
	 */
	public void initViews() {
		Intent intent = getIntent();
		Bitmap bitmap = null;

		if (intent != null) {
			byte[] bis = intent.getByteArrayExtra("bitmap");
			if (bis != null) {
				mylogger.d("-------得到的图片大小   bis length=" + bis.length);
				bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			}
			// -1 when the extra is absent; only 1 (4:3) and 0 (1:1) change the ratio below.
			cropPicType = intent.getIntExtra(Extras.CROPPIC_TYPE, -1);
		}

		cropImageView = (CropImageView) findViewById(R.id.cropImageView);

		if (bitmap != null) {
			// 拉伸得到的bitmap
			hasPic = true;
			cropImageView.setImageBitmap(stretchBitmap(bitmap));
		} else {
			hasPic = false;
			ToastHelper.ToastSht("没有图片", this);
		}

		// The frame keeps a fixed ratio even when neither ratio below is applied.
		cropImageView.setFixedAspectRatio(true);

		if (cropPicType == 1) {
			// 发布投票时候 4:3裁切
			cropImageView.setAspectRatio(4, 3);
		} else if (cropPicType == 0) {
			// 大家晒 正方形裁切
			cropImageView.setAspectRatio(1, 1);
		}
	}

	public void cancel_Event(View view) {
		finish();
	}

	/**
	 * 旋转事件
	 */
	public void rotate_Event(View view) {
		if (hasPic) {
			cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
		} else {
			hasPic = false;
			ToastHelper.ToastSht("没有图片", this);
		}

	}

	/**
	 * 确认 裁切事件
	 */
	public void confirm_Event(View view) {
		if (hasPic) {
			handleBitmap(cropImageView.getCroppedImage());

		} else {
			ToastHelper.ToastSht("没有图片", this);
			// With no picture, confirm closes the page without setting a result.
			finish();
		}
	}

	/**
	 * 旋转90度
	 */
	private static final int ROTATE_NINETY_DEGREES = 90;

	private void handleBitmap(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 90 of 100; the caller receives these JPEG bytes, not the original encoding.
		bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] bitmapByte = baos.toByteArray();

		Intent intent = new Intent();
		intent.putExtra("bitmap", bitmapByte);
		// The caller must match result code 4024 to read the bitmap extra.
		setResult(4024, intent);

		mylogger.d("返回bitmap数据到上一界面");
		finish();

		// The bytes are already copied into the result intent, so the bitmap can be released.
		bm.recycle();

	}

	/**
	 * 宽度小于 屏幕宽度的时候 拉伸图片
	 * 
	 * @param bitmap
	 *            需要拉伸的bitmap
	 */
	public Bitmap stretchBitmap(Bitmap bitmap) {

		int disWidth = Constant.widthPixels;
		mylogger.d("disWidth == " + disWidth + ",bitmap.getWidth() == "
				+ bitmap.getWidth());

		// 比较控制器的控件和图片哪个宽度小
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// Scales both axes by the same factor, keeping the aspect ratio. With a 1080-pixel screen
		// width, a 540x720 image gets scale 2.0 and becomes 1080x1440. Images as wide as the
		// screen or wider are returned unchanged.
		if (bitmapWidth < disWidth) {
			// 如果图片的宽度小于 控件的总宽度的话 ，就拉伸相应的比例
			float scaleWidth = (float) disWidth / bitmapWidth;
			float scaleHeight = scaleWidth;
			mylogger.d("scaleWidth == " + scaleWidth);

			// 创建操作图片用的矩阵对象
			Matrix matrix = new Matrix();
			// 执行图片的缩放
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
					bitmapHeight, matrix, true);

		}

		return bitmap;
	}

}
