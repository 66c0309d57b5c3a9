/*
 * Wraps a single Orderdetail object, which holds the full order together with its SKU list.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

/**
 * 订单详情实体orderdetail
 */
public class OrderDetailItem implements Serializable {

	private static final long serialVersionUID = -2022496918020661523L;
	public Orderdetail orderdetail;

}
