/*
 * One line of an order list entry with SKU title, image, price and quantity, all as strings;
 * toString delegates to BeanUtil.getString.
 */
package cn.brimetor.find.common.entity;

import cn.brimetor.find.common.utils.BeanUtil;

import java.io.Serializable;

/**
 * 订单list子属性实体
 */
public class OrderChildItem implements Serializable {

	private static final long serialVersionUID = 3928061261665363939L;
	public String skutitle;		//sku名称
	public String skuimg;		//sku头图
	public String skuprice;		//sku价格
	public String productnums;	//产品数量

	@Override
	public String toString() {
		return BeanUtil.getString(this);

	}
}
