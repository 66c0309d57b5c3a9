package cn.brimetor.find.common.utils;

import android.content.Context;

/**
 * 尺寸转换工具类
 */
public class DisplayUtil {

	/**
	 * dip转px, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, 3
		// dp at density 1.5 gives 4.5 and becomes 5.
		return (int) (dipValue * scale + 0.5f);
	}

}
