/*
 * One SKU with ids, count, price, title and spec as strings, all set through its only constructor.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

public class SkuItem implements Serializable {

	private static final long serialVersionUID = -4841267830074897627L;
	public String skuid;
	public String spuid;
	public String skunum;
	public String price;
	public String title;
	public String skutype;

	public SkuItem(String skuid, String spuid, String skunum, String price, String title, String skutype) {
		super();
		this.skuid = skuid;
		this.spuid = spuid;
		this.skunum = skunum;
		this.price = price;
		this.title = title;
		this.skutype = skutype;
	}

	/**
	 * Returns Object's default class-name-and-hash text, not a list of fields.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
