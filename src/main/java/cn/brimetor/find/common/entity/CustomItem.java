/*
 * Custom-order request holding company contact details, fabric specs and the required quantity,
 * all as strings.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

public class CustomItem implements Serializable{
	private static final long serialVersionUID = -2418458645949060792L;

	public String company;			//公司
	public String contact;			//联系人
	public String tel;				//电话
	public String standard;			//技术标准
	public String component;		//成分
	public String width;			//幅宽
	public String weight;			//重量
	public String nums;				//需求数量
	public String orderdesc;		//备注描述
	public String property;			//属性值，1今年新版，2上年老版
	public String cimage;			//图片

	/**
	 * Sets every field except cimage, which stays null until assigned directly; no value is
	 * checked or trimmed, so nulls and empty strings pass through.
	 */
	public CustomItem(String company, String contact, String tel,
			String standard, String component, String width, String weight,
			String nums, String orderdesc, String property) {
		super();
		this.company = company;
		this.contact = contact;
		this.tel = tel;
		this.standard = standard;
		this.component = component;
		this.width = width;
		this.weight = weight;
		this.nums = nums;
		this.orderdesc = orderdesc;
		this.property = property;
	}

}
