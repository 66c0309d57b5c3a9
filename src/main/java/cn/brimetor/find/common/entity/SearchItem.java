/*
 * Search response that groups the chosen filters, the available filter options and the result
 * products.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;
import java.util.List;

public class SearchItem implements Serializable {

	private static final long serialVersionUID = 2332735677573054231L;
	public Selitem sel_item;
	
	public SItem s_item;
	
	public List<SData> s_data;	

}
