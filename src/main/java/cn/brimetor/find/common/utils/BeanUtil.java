package cn.brimetor.find.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 实体工具类
 */
public class BeanUtil {

	/**
	 * 实体转字符串: the simple class name and every instance field with its value, for example
	 * "IndexEvents{img=a.png, url=http://x}". Superclass fields follow the class's own.
	 */
	public static String getString(Object obj) {
		StringBuilder sb = new StringBuilder();
		sb.append(obj.getClass().getSimpleName()).append("{");
		boolean first = true;
		Class<?> clazz = obj.getClass();
		// The loop walks up the superclass chain and stops before Object.
		while (clazz != null && clazz != Object.class) {
			for (Field field : clazz.getDeclaredFields()) {
				// Static fields and compiler-made fields such as an inner class's outer reference
				// are left out.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				if (!first) {
					sb.append(", ");
				}
				first = false;
				sb.append(field.getName()).append("=");
				try {
					// setAccessible lets private fields be read.
					field.setAccessible(true);
					// A null field prints as "null". Other objects print through their own
					// toString, not through getString.
					sb.append(field.get(obj));
				} catch (IllegalAccessException e) {
					sb.append("?");
				}
			}
			clazz = clazz.getSuperclass();
		}
		sb.append("}");
		return sb.toString();
	}

}
