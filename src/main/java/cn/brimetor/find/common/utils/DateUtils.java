package cn.brimetor.find.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

	/**
	 * 按格式输出日期, e.g. getFormatDate("yyyyMMdd", date) gives "20240105".
	 */
	public static String getFormatDate(String pattern, Date date) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
		// the device time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 格式化时间戳: a time in milliseconds since 1970 (as the server sends it), shown as
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String formatDate(long millis) {
		return getFormatDate("yyyy-MM-dd HH:mm", new Date(millis));
	}

}
