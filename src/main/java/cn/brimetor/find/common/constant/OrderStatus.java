package cn.brimetor.find.common.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单状态码与显示文字.
 * <p/>
 * 0 待支付 (pay button), 1 待发货 (paid, may still be cancelled), 2 待收货 (shipped, confirm
 * receipt), 3 待评价 (receipt confirmed), 4 已取消 (cancelled before payment), 5 已退款 (cancelled
 * after payment), 6 已关闭 (left unpaid). The order counters in OrderStat follow the same order:
 * wait, paid, wreceive, confirm.
 */
public class OrderStatus {

	/**
	 * The keys are the status strings exactly as the server sends them, for example
	 * SingleOrderStat.orderstatus.
	 */
	private static final Map<String, String> STATUS_MSG = new HashMap<String, String>();

	static {
		STATUS_MSG.put("0", "待支付");
		STATUS_MSG.put("1", "待发货");
		STATUS_MSG.put("2", "待收货");
		STATUS_MSG.put("3", "待评价");
		STATUS_MSG.put("4", "已取消");
		STATUS_MSG.put("5", "已退款");
		STATUS_MSG.put("6", "已关闭");
	}

	/**
	 * 根据状态码取得状态文字; an unknown or null code gives "".
	 */
	public static String getMsgByKey(String key) {
		// HashMap.get(null) returns null, so a null code also gives "".
		String msg = STATUS_MSG.get(key);
		return msg == null ? "" : msg;
	}

}
