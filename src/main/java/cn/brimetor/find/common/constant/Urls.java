/*
 * Holds every server endpoint as HOST plus a path. All fields are static final, so HOST is read
 * once when the class is first loaded, and setting the "find.server" property afterwards changes
 * nothing. HOST must end with "/" because every path is appended without a leading slash.
 */
package cn.brimetor.find.common.constant;

/**
 * 服务器接口地址. The root points at this machine by default; the system property
 * "find.server" (for example http://127.0.0.1:18080/) moves it, and the server stand-in in
 * stubs/ listens on the port that the root names.
 */
public class Urls {

	public static final String HOST = System.getProperty("find.server", "http://127.0.0.1:18080/");

	// 用户
	public static final String login_url = HOST + "user/login";
	/**
	 * User endpoints live under "user/".
	 */
	public static final String logout_url = HOST + "user/logout";
	public static final String user_reg_url = HOST + "user/reg";
	public static final String user_resetPwd_url = HOST + "user/resetPwd";
	public static final String getUserBaseInfo_url = HOST + "user/getUserBaseInfo";

	// 商品
	public static final String search_url = HOST + "goods/search";
	/**
	 * Goods, search, home events and image upload share the same root.
	 */
	public static final String sku_url = HOST + "goods/sku";
	public static final String hot_search_url = HOST + "goods/hotSearch";
	public static final String indexEvents_url = HOST + "index/events";
	public static final String uploadImg_url = HOST + "upload/img";

	// 订单
	public static final String produceOrder_url = HOST + "order/produceOrder";
	public static final String orderDetailList_url = HOST + "order/orderDetailList";
	public static final String orderDetail_url = HOST + "order/orderDetail";
	public static final String getOrderStatus_url = HOST + "order/getOrderStatus";
	public static final String getOrderStatusCount_url = HOST + "order/getOrderStatusCount";
	public static final String cancelOrder_url = HOST + "order/cancelOrder";
	public static final String confirmOrder_url = HOST + "order/confirmOrder";
	public static final String getDisableAddress_url = HOST + "order/getDisableAddress";
	public static final String saveInvoice_url = HOST + "order/saveInvoice";
	/**
	 * Payment calls use "pay/" although they act on orders.
	 */
	public static final String payOrder_url = HOST + "pay/payOrder";
	public static final String alipayOrder_url = HOST + "pay/alipayOrder";

	// 定制
	public static final String add_customOrder_url = HOST + "custom/addCustomOrder";
	/**
	 * Custom-order uploads go under "custom/", apart from the general "upload/img".
	 */
	public static final String customOrder_upload_url = HOST + "custom/upload";
}
