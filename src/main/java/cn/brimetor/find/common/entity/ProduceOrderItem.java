package cn.brimetor.find.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 提交订单实体: sent as JSON in the "pdata" field of the produce-order request. Amounts are in
 * fen (分); amount is the pre-tax total.
 */
public class ProduceOrderItem implements Serializable {

	/**
	 * Keep this value fixed so that instances serialized earlier can still be read.
	 */
	private static final long serialVersionUID = 5312617453384925172L;
	public List<SkuItem> skulist;	//商品列表
	public String consignee;		//收货人
	public String mobile;			//收货人手机
	/**
	 * This is a whole number of fen as text. For example, 12.50 yuan is "1250".
	 */
	public String amount;			//订单总金额(分)
	public String country;			//国
	public String province;			//省
	public String city;				//市
	public String district;			//区县
	public String address;			//详细地址
	public String zipcode;			//邮编
	public String invcontent;		//发票内容
	public String invpayee;			//开票人姓名

	/**
	 * Most parameters are Strings, so swapped arguments still compile. Keep the argument order
	 * matched to the field list.
	 */
	public ProduceOrderItem(List<SkuItem> skulist, String consignee, String mobile,
			String amount, String country, String province, String city,
			String district, String address, String zipcode, String invcontent,
			String invpayee) {
		super();
		this.skulist = skulist;
		this.consignee = consignee;
		this.mobile = mobile;
		this.amount = amount;
		this.country = country;
		this.province = province;
		this.city = city;
		this.district = district;
		this.address = address;
		this.zipcode = zipcode;
		this.invcontent = invcontent;
		this.invpayee = invpayee;
	}

}
