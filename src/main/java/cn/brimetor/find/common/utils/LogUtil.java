package cn.brimetor.find.common.utils;

import android.util.Log;

/**
 * 日志工具. One shared logger; every line is tagged "find" and starts with the calling class,
 * method and line, for example "[MainActivity.onCreate:64] 宽度  :: 1080".
 */
public class LogUtil {

	private static final String TAG = "find";

	private static LogUtil logger;

	private LogUtil() {
	}

	public static synchronized LogUtil getLogger() {
		if (logger == null) {
			logger = new LogUtil();
		}
		return logger;
	}

	/**
	 * 调用者的位置: the first stack frame outside this class.
	 */
	private String getCaller() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		for (StackTraceElement st : sts) {
			// Skipping Thread frames drops getStackTrace itself, and skipping LogUtil frames drops
			// getCaller and d/i/w/e. The first frame left is the code that called the logger.
			if (st.isNativeMethod() || st.getClassName().equals(Thread.class.getName())
					|| st.getClassName().equals(LogUtil.class.getName())) {
				continue;
			}
			String className = st.getClassName();
			// Keeps only the simple class name. lastIndexOf gives -1 for a class without a
			// package, so the +1 keeps the whole name.
			className = className.substring(className.lastIndexOf('.') + 1);
			return "[" + className + "." + st.getMethodName() + ":" + st.getLineNumber() + "] ";
		}
		// Reached only when every frame was skipped; the message is then logged without a prefix.
		return "";
	}

	public void d(String msg) {
		Log.d(TAG, getCaller() + msg);
	}

	public void i(String msg) {
		Log.i(TAG, getCaller() + msg);
	}

	public void w(String msg) {
		Log.w(TAG, getCaller() + msg);
	}

	public void e(String msg) {
		Log.e(TAG, getCaller() + msg);
	}

}
