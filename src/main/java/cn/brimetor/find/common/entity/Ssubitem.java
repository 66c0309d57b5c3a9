/*
 * A filter option made of a display title and its cid, both strings.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

public class Ssubitem implements Serializable {

	private static final long serialVersionUID = -7075803076775104665L;
	public String title;
	public String cid;
	
}
