package cn.brimetor.find.common.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码对应的本地提示文字. A code without local text gives "", and the caller then shows the
 * server's errmsg (see ReturnResult).
 */
public class NoticeMsg {

	/**
	 * Filled once when the class loads and only read after that.
	 */
	private static final Map<Integer, String> NOTICE_MSG = new HashMap<Integer, String>();

	static {
		// 登录状态改变: GsonRequest replaces the body with an empty errmsg for this code
		NOTICE_MSG.put(-1, "登录已失效，请重新登录.");
		// 手机号未注册: the server's errmsg only says so; the local text tells what to do
		NOTICE_MSG.put(1005, "该手机号尚未注册，请先注册.");
	}

	public static String getMsgByKey(int key) {
		String msg = NOTICE_MSG.get(key);
		// Codes without local text give "", so the caller falls back to the server's errmsg.
		return msg == null ? "" : msg;
	}

}
