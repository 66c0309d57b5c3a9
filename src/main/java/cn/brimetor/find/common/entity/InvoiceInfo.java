/*
 * Invoice payee and content only, with no type field and no database mapping.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

/**
 * 发票信息实体
 */
public class InvoiceInfo implements Serializable {

	private static final long serialVersionUID = 287495243377358479L;
	public String invpayee;			//开票人姓名
	public String invcontent;		//发票内容
	
}
