/*
 * Renders the items of one order and opens that order's details when any row is tapped. Row
 * drawing lives in the static showRow so FirmOrderAdapter can reuse it; it builds or recycles an
 * item_order_child view, converts the price and starts the image load.
 */
package cn.brimetor.find.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.activity.OrderDetailActivity;
import cn.brimetor.find.common.entity.OrderChildItem;
import cn.brimetor.find.common.utils.AmountUtils;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.OptionsUtils;
import cn.brimetor.find.common.utils.Utils;

import java.util.List;

/**
 * 订单列表里一个订单的商品条目: 图片、名称、数量和单价; 点击打开该订单的详情.
 */
public class OrderChildAdapter extends EBBaseAdapter<OrderChildItem> {

	private String ordersn;	// 所属订单编号

	/**
	 * list 为 null(订单没有条目)时显示为空.
	 */
	public OrderChildAdapter(String ordersn, List<OrderChildItem> list, Context context) {
		super(context);
		this.ordersn = ordersn;
		// With a null list, mItemList stays as EBBaseAdapter set it.
		if (list != null) {
			mItemList = list;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderChildItem item = mItemList.get(position);
		convertView = showRow(mContext, mInflater, convertView, item.skutitle, item.productnums, item.skuprice, item.skuimg);
		// Every row of one adapter opens the same ordersn; the listener is set again each bind.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("ordersn", ordersn);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Fills an item_order_child row (made here when convertView is null): title, "x" count, the price
	 * in fen shown in yuan ("0" when it does not parse) and the 100x100 picture. FirmOrderAdapter shows
	 * its rows the same way.
	 */
	static View showRow(Context context, LayoutInflater inflater, View convertView, String title, String count,
			String priceFen, String imageUrl) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			// Inflated without a parent, so the layout's own size is not adjusted to the list.
			convertView = inflater.inflate(R.layout.item_order_child, null,
					false);
			holder.imgClothPic = (ImageView) convertView
					.findViewById(R.id.imgClothPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			convertView.setTag(holder);
		} else {
			// A recycled view already holds its ChildHolder in its tag, so findViewById runs only
			// once per view.
			holder = (ChildHolder) convertView.getTag();
		}

		// 商品价格(分转元)保留两位小数, 解析失败显示"0"
		String curPriceStr = "0";
		try {
			// For example, "1250" fen gives "12.50"; a null or non-numeric price throws
			// NumberFormatException and "0" stays.
			curPriceStr = AmountUtils.changeF2Y(Long.parseLong(priceFen));
		} catch (NumberFormatException e) {
		} catch (Exception e) {
		}
		holder.tvName.setText(title);
		holder.tvCount.setText("x" + count);
		holder.tvPrice.setText("￥" + curPriceStr);

		// The size suffix from Utils.getPicSize is appended directly to the image address.
		ImageLoaderManager.LoadImg(context, imageUrl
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
