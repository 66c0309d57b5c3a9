/*
 * Holds the status of one order as a single string.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

public class SingleOrderStat implements Serializable {

	private static final long serialVersionUID = 4919471369100560509L;
	public String orderstatus;		//单个订单状态

}
