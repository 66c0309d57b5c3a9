/*
 * Carries a single order serial number string and no other order data.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

/**
 * 订单编号实体
 */
public class OrderSn implements Serializable {

	private static final long serialVersionUID = -6631085086953985281L;
	public String ordersn;

}
