/*
 * Decides whether the user must sign in again by reading the stored "Cookie" preference; when it
 * is empty or absent, the login activity is started and true is returned.
 */
package cn.brimetor.find.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.brimetor.find.activity.LoginActivity;

/**
 * @Description 检查Cookie是否存在
 */
public class ReLoginHelper {
	
	private static LogUtil mylogger = LogUtil.getLogger();
	
	
	/**
	 * Holds the last cookie read, and is overwritten on every mustReLogin call.
	 */
	private static String mCookie;
	/**
	 * 从本地SharedPreferences获取Cookie 
	 * 如果Cookie为空则跳转至登录页面重新登录
	 * @return boolean类型：是否需要重新登录
	 */
	public static boolean mustReLogin(Context mContext){
		boolean flag=false;
		mCookie = (String) SharedPreferencesUtils.getParam(mContext, "Cookie","");
		// 不输出cookie的内容
		mylogger.w("获取到的mCookie ：："+(TextUtils.isEmpty(mCookie) ? "" : "***"));
		if(TextUtils.isEmpty(mCookie)){
			//如果cookie为空则重新登陆
			flag = true;
			//跳转至登录页面
			Intent intent = new Intent(mContext,LoginActivity.class);
			mContext.startActivity(intent);
			
		}
		mylogger.w("must relogin ：："+flag );
		return flag;
	}
	
	
}
