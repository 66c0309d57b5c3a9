package cn.brimetor.find.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Numeric values such as price, weight and skunum are strings, so they must be parsed before any
 * arithmetic.
 */
public class ClothItem implements Serializable{

	private static final long serialVersionUID = -8316478773752540596L;
	public String spuid;					//商品ID
	public String cid;						//品类ID
	public String title;					//商品名称
	public String creator;
	public String description;				//商品描述
	public String price;					//成本价格
	public String tag;						//售卖标签
	public String keyword;					//商品关键词
	public String component;				//成分
	public String slogan;					//商品slogan
	public String quality;					//商品质量等级
	public String weight;					//重量s
	public String width;					//幅宽
	public String orstructure;				//五级结构
	public String structure;				//四级结构
	public String technology;				//工艺
	public String purpose;					//功效
	public String property;				//属性
	public String model;
	public String cycle;					//生产周期
	public String state;
	public String skunum;
	public String ctime;
	public String code;
	/**
	 * The list of image URLs may be null or empty.
	 */
	public List<String> img;				//图片集合
	public String sellerid;					//默认关联sellerid

}
