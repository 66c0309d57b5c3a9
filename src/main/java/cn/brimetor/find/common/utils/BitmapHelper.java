package cn.brimetor.find.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类. Photos are scaled down to fit 480 x 800 px and re-encoded as JPEG until they
 * take at most 100 KB.
 */
public class BitmapHelper {

	private static LogUtil mylogger = LogUtil.getLogger();

	/** 目标宽度 */
	private static final float TARGET_WIDTH = 480f;
	/** 目标高度 */
	private static final float TARGET_HEIGHT = 800f;
	/** 压缩后最大字节数 */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * 质量压缩: lowers the JPEG quality in steps of 10 (not below 10) until the picture takes at
	 * most 100 KB, and returns the decoded result.
	 */
	private static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality stops at 10, so the result can still be over 100 KB.
		while (baos.size() > MAX_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// A new bitmap is returned; the input bitmap is left as it is.
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 采样率: the whole factor that brings width x height within 480 x 800, at least 1.
	 */
	private static int getSampleSize(int w, int h) {
		int be = 1;
		// Only the longer side is compared: width against 480 for landscape, height against 800
		// for portrait. For example, 1920x1080 gives 4, and 1080x1920 gives 2.4, cut to 2.
		if (w > h && w > TARGET_WIDTH) {
			be = (int) (w / TARGET_WIDTH);
		} else if (w <= h && h > TARGET_HEIGHT) {
			be = (int) (h / TARGET_HEIGHT);
		}
		// BitmapFactory rounds inSampleSize down to a power of two, so 3 samples like 2.
		return be <= 0 ? 1 : be;
	}

	/**
	 * 按路径压缩图片: decodes the file at srcPath sampled down to about 480 x 800 and compresses
	 * it to at most 100 KB. Returns null when the file cannot be decoded.
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读取边界
		newOpts.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight. For an unreadable file they are -1, and the
		// sample size becomes 1.
		BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = getSampleSize(newOpts.outWidth, newOpts.outHeight);
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if (bitmap == null) {
			mylogger.e("图片解码失败：" + srcPath);
			return null;
		}
		return compressImage(bitmap);
	}

	/**
	 * 按比例压缩图片: scales image down to about 480 x 800 and compresses it to at most 100 KB.
	 * A picture over 1 MB at full quality is first encoded at quality 50 so that decoding it
	 * again does not run out of memory.
	 */
	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Above 1 MB at full quality, quality 50 is used before decoding again.
		if (baos.size() > 1024 * 1024) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		byte[] data = baos.toByteArray();

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);

		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = getSampleSize(newOpts.outWidth, newOpts.outHeight);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
		return compressImage(bitmap);
	}

	/**
	 * 保存图片: writes bm as JPEG (quality 90) to file, replacing its content. A null bitmap
	 * writes nothing.
	 */
	public static void saveBitmap(Bitmap bm, File file) {
		if (bm == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// FileOutputStream truncates an existing file, so the JPEG replaces its content.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			mylogger.e("保存图片出错：" + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
