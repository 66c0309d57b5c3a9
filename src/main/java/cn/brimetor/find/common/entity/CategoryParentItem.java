/*
 * First-level category with the same string fields as a second-level entry, plus its children in
 * item; unlike CategoryItem, it keeps Object's default toString.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 左侧分类一级栏目实体
 */
public class CategoryParentItem implements Serializable {

	private static final long serialVersionUID = -753886952289566281L;

	public String cid;                    // 精品分类id.
	public String pid;                    // 精品父分类id.
	public String name;        //精品分类名称.
	public String sprice;            // 价位区间.
	public String image;            // 精品分类图.
	public String sort;            // 分类等级.
	public String property;        // 分类属性.
	public String state;            // 分类状态.
	public List<CategoryItem> item;    //二级分类

}
