package cn.brimetor.find.common.net;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数. Collects form fields for a Volley request's getParams(); every value is sent as text.
 */
public class RequestParameters {

	/**
	 * A LinkedHashMap sends the fields in the order they were added.
	 */
	private Map<String, String> mParams = new LinkedHashMap<String, String>();

	/**
	 * Adds or replaces a field. The value is sent as its text (String.valueOf), and null is sent
	 * as "", since Volley cannot encode a null value.
	 */
	public void put(String key, Object value) {
		mParams.put(key, value == null ? "" : String.valueOf(value));
	}

	/**
	 * 已添加的参数
	 */
	public Map<String, String> getParams() {
		return mParams;
	}

	/**
	 * Adds every instance field of the bean (its class and superclasses) under the field's name,
	 * then returns all parameters. Static fields and fields whose value is null are left out.
	 */
	public Map<String, String> getParams(Object bean) {
		if (bean != null) {
			Class<?> clazz = bean.getClass();
			while (clazz != null && clazz != Object.class) {
				for (Field field : clazz.getDeclaredFields()) {
					// Synthetic fields are skipped, such as the outer-instance reference of an
					// inner class.
					if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
						continue;
					}
					try {
						field.setAccessible(true);
						Object value = field.get(bean);
						// Fields put earlier win. The subclass is visited first, so its field also
						// wins over a superclass field with the same name.
						if (value != null && !mParams.containsKey(field.getName())) {
							// Non-String values are sent as their toString text. A List, for
							// example, becomes "[a, b]".
							mParams.put(field.getName(), String.valueOf(value));
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				clazz = clazz.getSuperclass();
			}
		}
		return mParams;
	}

}
