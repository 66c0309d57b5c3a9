/*
 * Plain serializable recipient record with name, phone, address parts and zip code, and no
 * database mapping.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

public class AddressInfo implements Serializable {
	private static final long serialVersionUID = 681115786921439676L;
	public String name;		 	//收货人
	public String phone;		 	//收货人手机
	public String address;			//收货人地址
	public String province;			//省
	public String city;				//市
	public String district;			//区县
	public String zipcode;			//邮编
}
