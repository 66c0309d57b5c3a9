/*
 * ORMLite-mapped row of tb_order_invoice holding saved invoice details as three text columns.
 */
package cn.brimetor.find.common.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_order_invoice")
public class OrderInvoice implements Serializable {

	private static final long serialVersionUID = -539422664823115280L;
	/**
	 * Invoice type is the primary key, so at most one row is kept per type.
	 */
	@DatabaseField(id = true)
	public String invtype;		 	//发票类型
	@DatabaseField
	public String invpayee;		 	//开票人姓名
	@DatabaseField
	public String invcontent;	    //发票内容
}
