/*
 * Product detail record with descriptive text fields for one product and a list of its SKU
 * variants, each with image, stock, spec text and a selection flag.
 */
package cn.brimetor.find.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 衣服详情实体
 */
public class ClothDetailItem implements Serializable {

	private static final long serialVersionUID = 4132734857374193376L;

	public String price;					// 精品价格.
	public String purpose;					// 精品用途.
	public String component;				// 成分.
	public String orstructure;				// 五级结构.
	public String structure;				// 四级结构.
	public String technology;				// 工艺.
	public String spudesc;					// 商品描述.
	public String sprice;
	public String property;					// 属性.
	public String spuid;					// spuid.
	public String cname;					// 款类命名.
	public String title;					// 商品命名.
	public String cid;					    // 分类id.
	public String cpname;					//父类分类名
	public String quality;					// 质量等级.
	public String weight;
	public String width;					// 幅宽(cm).
	public String sskuid;					// 默认skuid.

	/**
	 * SkuItem here means the nested class below, not the top-level SkuItem in the same package,
	 * because a member class shadows it.
	 */
	public List<SkuItem> sku;	    // sku.

	public static class SkuItem implements Serializable {
		private static final long serialVersionUID = 6717596357973808391L;
		public String skuid;
		public String img;		// spu图片.
		public String stock;		// 库存.
		public String color;		// sku规格.
		/**
		 * Starts false; as a plain non-transient field, it is carried along when the item is
		 * serialized.
		 */
		public boolean isCheck = false;

		public boolean isCheck() {
			return isCheck;
		}

		public void setCheck(boolean isCheck) {
			this.isCheck = isCheck;
		}


	}

}
