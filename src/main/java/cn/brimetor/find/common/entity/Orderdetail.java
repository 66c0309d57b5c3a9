package cn.brimetor.find.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情
 */
public class Orderdetail implements Serializable {

	/**
	 * This class holds the full order with receiver, payment, shipping and sku data.
	 */
	private static final long serialVersionUID = 2352216716819087817L;
	/**
	 * One order line, linked to its order by ordersn and to its product by skuid and spuid.
	 */
	public static class OrderSku implements Serializable{

		private static final long serialVersionUID = 8885172785934147933L;
		public String id;
		public String ordersn;
		public String skuid;
		public String spuid;
		public String skutitle;
		public String skuimg;
		public String skutype;
	    public String skucode;
		public String productnums;
		public String skuprice;
	}
	public String uid;				//用户id
	public String orderid;			//下单id
	public String ordersn;			//订单编号
	public String consignee;			//收货人
	public String mobile;			//收货人手机
	public String email;			//用户Email
	/**
	 * Both amounts are strings, so they must be parsed before comparing or adding.
	 */
	public String amount;			//订单总金额
	public String yamount;			//应支付金额
	public String payid;			//支付id
	public String payname;			//支付名称
	public String paynote;			//支付描述
	public String paytime;			//支付时间
	/**
	 * The status is a string code here.
	 */
	public String status;			//订单状态
	/**
	 * All the time fields in this class are strings, not numbers.
	 */
	public String createtime;		    //下单时间
	public String country;			//国
	public String province;			//省
	public String city;			    //市
	public String district;			//区县
	public String address;			//详细地址
	public String zipcode;			//邮编
	public String tel;				//用户电话
	public String besttime;			//送货时间
	public String invcontent;		//发票内容
	public String invpayee;			//开票人姓名
	public String postscript;		//用户留言
	public String tsname;			//物流名称
	public String tscode;			//物流编号
	public String tsordersn;		//订单生成方编号
	public String shippingtime;		//物流发货时间
	public String confirmtime;		//物流到货时间
	/**
	 * The sku list may be null, so callers should check it before use.
	 */
	public List<OrderSku> skulist;
}
