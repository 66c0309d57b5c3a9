/*
 * Home-page promotion entry made of two strings, an image address and a url.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

/**
 * 首页促销实体
 */
public class IndexEvents implements Serializable {

	private static final long serialVersionUID = 7716426666808614251L;
	public String img;		    //img-URL
	public String url;		    //图片url
	
}
