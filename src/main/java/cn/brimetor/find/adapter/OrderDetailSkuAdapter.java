/*
 * Lists the SKU lines of one order, showing each line's image, title, quantity and price, and
 * opens ClothDetailActivity for a line when it is tapped. It builds on EBBaseAdapter's list and
 * inflater, and it keeps each row's views in a ChildHolder stored in the tag of the recycled row.
 */
package cn.brimetor.find.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.ClothDetailActivity;
import cn.brimetor.find.common.entity.Orderdetail;
import cn.brimetor.find.common.utils.AmountUtils;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.OptionsUtils;
import cn.brimetor.find.common.utils.Utils;

public class OrderDetailSkuAdapter extends EBBaseAdapter<Orderdetail.OrderSku> {

	public OrderDetailSkuAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = mInflater.inflate(R.layout.item_order_sku, null,
					false);
			holder.imgClothPic = (ImageView) convertView
					.findViewById(R.id.imgClothPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		final Orderdetail.OrderSku item = mItemList.get(position);
		// 商品价格(分转元)保留两位小数
		String curPriceStr = "0";
		// If skuprice is null or not a whole number, parseLong throws and the price stays "0", not
		// the "0.00" default the product rows use.
		try {
			// 加载商品价格
			curPriceStr = AmountUtils.changeF2Y(Long.parseLong(item.skuprice));
		} catch (NumberFormatException e) {
		} catch (Exception e) {
		}
		holder.tvName.setText(item.skutitle);
		// productnums is appended as it stands, so a quantity of 3 shows as "x3" and a null one as
		// "xnull".
		holder.tvCount.setText("x" + item.productnums);
		holder.tvPrice.setText("￥" + curPriceStr);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ClothDetailActivity.class);
				// The detail screen receives skuid under the extra key "spuId".
				intent.putExtra("spuId", item.skuid);
				mContext.startActivity(intent);
			}
		});

		ImageLoaderManager.LoadImg(mContext, item.skuimg
				+ Utils.getPicSize("100", "100"), holder.imgClothPic,
				OptionsUtils.getImgOptions(-1, -1, -1),
				new AnimateFirstDisplayListener(holder.imgClothPic), null);
		return convertView;
	}

	static class ChildHolder {
		ImageView imgClothPic;
		TextView tvName;
		TextView tvCount;
		TextView tvPrice;
	}
}
