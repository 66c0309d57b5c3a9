/*
 * Recipient record that joins delivery address fields with the invoice payee and content in one
 * serializable object; its text form comes from BeanUtil.getString.
 */
package cn.brimetor.find.common.entity;

import cn.brimetor.find.common.utils.BeanUtil;

import java.io.Serializable;

/**
 * 收货人信息实体
 */
public class ConsigneeInfo implements Serializable {

	private static final long serialVersionUID = -4512300232255281641L;
	public String name;		    //收货人
	public String phone;		//收货人手机
	public String address;		//详细地址
	public String province;		//省
	public String city;			//市
	public String district;		//区县
	public String zipcode;		//邮编
	public String invcontent;			//发票内容
	public String invpayee;			//开票人姓名
	
	@Override
	public String toString() {
		return BeanUtil.getString(this);
	}
}
