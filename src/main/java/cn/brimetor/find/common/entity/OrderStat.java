package cn.brimetor.find.common.entity;

import java.io.Serializable;

/**
 * 订单信息实体
 */
public class OrderStat implements Serializable {

	private static final long serialVersionUID = -1050071231835524980L;
	/**
	 * Each field is a count of orders in that state, and it is 0 when absent.
	 */
	public int all;			//全部订单
	public int wait;        //待支付
	public int paid;		//待发货
	public int wreceive;	//已发货
	public int confirm;		//待评价
	public int refund;		//退款订单数

	
}
