/*
 * ORMLite-mapped row of tb_order_address holding one saved delivery address, each part in its own
 * public text column.
 */
package cn.brimetor.find.common.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_order_address")
public class OrderAddress implements Serializable {

	private static final long serialVersionUID = 681115786921439676L;
	/**
	 * The mobile number is the primary key, so the table holds at most one row per number.
	 */
	@DatabaseField(id = true)
	public String mobile;		 	//收货人手机
	@DatabaseField
	public String consignee;		 	//收货人
	@DatabaseField
	public String address;			    //详细地址
	@DatabaseField
	public String province;			//省
	@DatabaseField
	public String city;				//市
	@DatabaseField
	public String district;			//区县
}
