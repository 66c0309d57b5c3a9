/*
 * Second-level category entry holding its id, parent id, name, price range, image, level, property
 * and state, all as strings.
 */
package cn.brimetor.find.common.entity;

import cn.brimetor.find.common.utils.BeanUtil;

import java.io.Serializable;

/**
 * 左侧分类二级栏目实体
 */
public class CategoryItem implements Serializable {

	private static final long serialVersionUID = -6079109865237903168L;

	public String cid;                // 精品分类id.
	public String pid;                // 精品父分类id.
	public String name;            // 精品分类名称.
	public String sprice;            // 价位区间.
	public String image;            // 精品分类图.
	public String sort;            // 分类等级.
	public String property;        // 分类属性.
	public String state;            // 分类状态.


	/**
	 * The text form comes from BeanUtil.getString on this object instead of Object's default.
	 */
	@Override
	public String toString() {
		return BeanUtil.getString(this);
	}
}
