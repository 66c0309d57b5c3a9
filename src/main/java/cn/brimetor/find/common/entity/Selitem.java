/*
 * Current search filter selection: keyword, attribute ids, price range bounds and page number,
 * each kept as a string, so callers must parse numbers themselves.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

public class Selitem implements Serializable {
	private static final long serialVersionUID = -2207338922453855373L;
	public String keyword;		   // 关键词
	public String color;		   // 精品颜色属性id
	public String place;		   // 精品产地
	public String pattern;	       // 家纺花型
	public String technology;	   // 精品工艺
	public String purpose;		   // 精品用途
	public String category;		   // b端分类id
	public String prices;		   // 精品最低价格
	public String pricee;		   // 精品最高价格
	public String page;		       // 页码
}
