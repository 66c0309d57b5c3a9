package cn.brimetor.find.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Utils {

	/**
	 * Shared logger; read failures are logged through it with the file name.
	 */
	private static LogUtil mylogger = LogUtil.getLogger();

	/**
	 * 读取assets下的json文件. Returns the file's text as UTF-8, or "" when it cannot be read.
	 */
	public static String getJsonData(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads in 4 KB chunks. The last read can return fewer bytes, so only len bytes are
			// copied each time.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			// Decodes as UTF-8 whatever the platform's default charset is.
			return new String(baos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			mylogger.e("读取assets文件出错：" + fileName + " " + e.toString());
			return "";
		} finally {
			if (is != null) {
				// A failure to close is ignored; by then the text has been read or the error
				// logged.
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 网络是否可用: true when there is an active, connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 正则校验: true when the whole str matches regex.
	 */
	public static boolean checkRegex(String regex, String str) {
		// The whole str must match, not just a part of it. The regex is compiled again on every
		// call, and a null str throws NullPointerException.
		return Pattern.matches(regex, str);
	}

	/**
	 * 截取字符串: the first len characters, or the whole string when it is not longer.
	 */
	public static String getSubString(String str, int len) {
		// A null str is returned as null. len must be 0 or more, because a negative len with a
		// non-null str throws from substring.
		if (str != null && str.length() > len) {
			return str.substring(0, len);
		}
		return str;
	}

	/**
	 * 图片尺寸后缀: appended to an image url to ask the image server for a thumbnail cut to
	 * width x height, e.g. getPicSize("150", "150") gives "?imageView2/1/w/150/h/150".
	 */
	public static String getPicSize(String width, String height) {
		return "?imageView2/1/w/" + width + "/h/" + height;
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getScreenWidth(Context context) {
		// Pixels, not dp, in the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * SD卡是否挂载
	 */
	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 虚拟按键是否显示: true when the display's real height is larger than the height left to the
	 * app, which is what a navigation bar takes.
	 */
	public static boolean isVirtualKeyShow(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics real = new DisplayMetrics();
		// getRealMetrics includes system decorations, while getMetrics leaves them out; the
		// difference is the bar.
		display.getRealMetrics(real);
		DisplayMetrics usable = new DisplayMetrics();
		display.getMetrics(usable);
		// Only heights are compared, so a bar that takes width instead of height leaves this
		// false.
		return real.heightPixels > usable.heightPixels;
	}

}
