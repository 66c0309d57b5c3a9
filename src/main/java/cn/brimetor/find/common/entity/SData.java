/*
 * One search result product: image, spu id, title, pinyin, price and monthly sales, all as
 * strings.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

public class SData implements Serializable {
	private static final long serialVersionUID = 5569854860494293990L;
	public String img;		   // img
	public String id;		   // spu_id
	public String title;	// 商品名称
	public String py;		// 拼音
	public String price;	//价格
	public String num;//月销售量
	
}
