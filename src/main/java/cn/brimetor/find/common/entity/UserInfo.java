/*
 * User profile with email, timestamps, nickname, avatar and state, all strings; toString delegates
 * to BeanUtil.getString.
 */
package cn.brimetor.find.common.entity;

import cn.brimetor.find.common.utils.BeanUtil;

import java.io.Serializable;

/**
 * 用户信息实体
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 3423697041593337412L;
	public String email;		//邮箱
	/**
	 * Times are strings, so their format is whatever the source supplies.
	 */
	public String created;		//创建时间
	public String modified;		//修改时间
	public String lastlogin;	//最后登录
	public String nickname;		//昵称
	public String avatar;		//用户头像
	public String state;		//状态

	@Override
	public String toString() {
		return BeanUtil.getString(this);
	}
}
