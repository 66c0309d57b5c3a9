package cn.brimetor.find.common.constant;

/**
 * 全局常量及运行时状态标记
 */
public class Constant {

	/**
	 * 登录状态改变: set when the server answers errno -1 or a login succeeds, so screens that
	 * show user data know to reload it.
	 */
	public static boolean isLoginChange = false;

	/**
	 * 订单支付状态改变: set after a successful payment; MainActivity.onResume then shows the
	 * personal center tab and clears it.
	 */
	public static boolean isPayStatChange = false;

	/**
	 * 客服电话. The system property "find.server_phone" replaces it.
	 */
	public static String server_phone = System.getProperty("find.server_phone", "4000000000");

	/**
	 * 屏幕宽度(像素), recorded by MainActivity.onCreate from the display metrics. It stays 0 until
	 * then.
	 */
	public static int widthPixels = 0;

}
