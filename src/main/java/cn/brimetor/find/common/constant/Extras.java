package cn.brimetor.find.common.constant;

/**
 * Intent extra 的键名
 */
public class Extras {

	/**
	 * 裁切图片的类型: 1 裁为4:3, 0 裁为1:1 (see CropPicActivity).
	 */
	public static final String CROPPIC_TYPE = "croppic_type";

}
