/*
 * Payment parameters held as strings and printed through BeanUtil.getString.
 */
package cn.brimetor.find.common.entity;

import cn.brimetor.find.common.utils.BeanUtil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WXPayItem implements Serializable {
	private static final long serialVersionUID = 3581371984016564875L;
	public String appid;
	public String noncestr;
	public String partnerid;
	public String prepayid;
	/**
	 * Gson maps the JSON key package onto packagev, because package is a Java keyword and cannot
	 * be a field name.
	 */
	@SerializedName("package")
	public String packagev;
	public String timestamp;
	public String sign;

	@Override
	public String toString() {
		return BeanUtil.getString(this);
	}
}
