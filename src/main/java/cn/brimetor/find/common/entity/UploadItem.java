/*
 * Image name and url pair, both strings.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;

public class UploadItem implements Serializable{
	private static final long serialVersionUID = -797045053567060040L;

	public String imgname;
	public String imgurl;
}
