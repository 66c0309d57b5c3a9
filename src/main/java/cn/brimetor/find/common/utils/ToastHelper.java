/*
 * Shows long or short toasts from plain text or a string resource id; the id overloads resolve the
 * text through the context's resources and then delegate to the string overloads.
 */
package cn.brimetor.find.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast显示信息类
 * @ClassName: ToastHelper 
 */
public class ToastHelper {

	public static void ToastLg(String string, Context context) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}
	
	public static void ToastLg(int resId, Context context) {
		String string = context.getResources().getString(resId);
		ToastLg(string, context);
	}

	public static void ToastSht(String string, Context context) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
	
	public static void ToastSht(int resId, Context context) {
		String string = context.getResources().getString(resId);
		ToastSht(string, context);
	}
	
}
