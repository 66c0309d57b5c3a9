/*
 * One order in an order list: ids, amounts and status as strings, creation time as a long, and its
 * lines in orderitem.
 */
package cn.brimetor.find.common.entity;

import cn.brimetor.find.common.utils.BeanUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 订单list父属性实体
 */
public class OrderParentItem implements Serializable {

	private static final long serialVersionUID = 1065264130948625814L;
	public String orderid;     //订单ID
	public String ordersn;     //订单编号
	public String amount;      //订单金额
	public String yamount;     //支付金额
	public String status;      //1待支付2待发货3待收货4待评论
	/**
	 * This is a long here, whereas Orderdetail keeps createtime as a string.
	 */
	public long createtime;    //下单时间
	public List<OrderChildItem> orderitem;	//data&orderitem

	@Override
	public String toString() {
		return BeanUtil.getString(this);

	}
}
