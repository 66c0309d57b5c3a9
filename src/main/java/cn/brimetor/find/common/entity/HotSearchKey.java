/*
 * One hot search term with its search count and a date, all kept as strings.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

public class HotSearchKey implements Serializable {

	private static final long serialVersionUID = 6177688554702099357L;
	public String keywordstr;				//搜索词
	public String keycount;			//搜索次数
	public String keydate;
	
}
