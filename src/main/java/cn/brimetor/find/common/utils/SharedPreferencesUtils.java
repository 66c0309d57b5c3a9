package cn.brimetor.find.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences 存取工具类. Everything lives in one preferences file.
 */
public class SharedPreferencesUtils {

	/**
	 * 保存在手机里面的文件名
	 */
	private static final String FILE_NAME = "find_data";

	/**
	 * One Gson serves both setObject and getObject; a Gson instance may be shared between threads.
	 */
	private static Gson gson = new Gson();

	private static SharedPreferences getSp(Context context) {
		// MODE_PRIVATE: only this app can read the file.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据, stored by the value's type: String, Integer, Boolean, Float or Long; any other
	 * value is stored as its text. With commitNow the write reaches the disk before this returns
	 * (commit); otherwise it is written in the background (apply). Either way getParam sees the
	 * new value at once.
	 */
	public static void setParam(Context context, String key, Object object, boolean commitNow) {
		SharedPreferences.Editor editor = getSp(context).edit();

		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other value, including null, is stored as its String.valueOf text, so null is
			// saved as "null" and reads back as a String.
			editor.putString(key, String.valueOf(object));
		}

		if (commitNow) {
			// commit blocks the calling thread until the disk write ends. Use it when the value
			// must survive an immediate process exit.
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/**
	 * 读取数据, read with the type of the default value, which is returned when the key is
	 * missing.
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSp(context);

		// Reading a key that was stored with another type throws ClassCastException, so the
		// default must have the type the key was saved with.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// With a null default the key is read as a String, giving null when it is missing.
		return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
	}

	/**
	 * 保存对象 as JSON. A null object removes the key.
	 */
	public static void setObject(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (object == null) {
			editor.remove(key);
		} else {
			editor.putString(key, gson.toJson(object));
		}
		editor.apply();
	}

	/**
	 * 读取对象 saved by setObject; null when the key is missing.
	 */
	public static <T> T getObject(Context context, String key, Class<T> clazz) {
		String json = getSp(context).getString(key, null);
		if (json == null) {
			return null;
		}
		// Text under key that is not valid JSON makes fromJson throw JsonSyntaxException.
		return gson.fromJson(json, clazz);
	}

}
