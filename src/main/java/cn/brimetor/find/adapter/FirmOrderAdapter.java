package cn.brimetor.find.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.common.db.entity.PurchaseNote;
import cn.brimetor.find.common.utils.AmountUtils;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.OptionsUtils;
import cn.brimetor.find.common.utils.Utils;

/**
 * 确认订单里选中的采购单条目: 图片、名称、数量和单价.
 */
public class FirmOrderAdapter extends EBBaseAdapter<PurchaseNote> {

	public FirmOrderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order_child, null,
					false);
			holder.imgClothPic = (ImageView) convertView
					.findViewById(R.id.imgClothPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PurchaseNote item = mItemList.get(position);
		// 单价按规格取: "1"样品0元, "0"用price, "2"用sprice(分)
		String priceStr = "0";
		if ("0".equals(item.skutype)) {
			priceStr = item.price;
		} else if ("2".equals(item.skutype)) {
			priceStr = item.sprice;
		}
		// 金额格式化(分->元)保留两位小数, 解析失败显示"0"
		try {
			priceStr = AmountUtils.changeF2Y(Long.valueOf(Long.parseLong(priceStr)));
		} catch (NumberFormatException e) {
			priceStr = "0";
		} catch (Exception e) {
			priceStr = "0";
		}
		holder.tvName.setText(item.title);
		holder.tvCount.setText("x" + item.num);
		holder.tvPrice.setText("￥" + priceStr);

		ImageLoaderManager.LoadImg(mContext, item.spuimageUrl
				+ Utils.getPicSize("100", "100"), holder.imgClothPic,
				OptionsUtils.getImgOptions(-1, -1, -1),
				new AnimateFirstDisplayListener(holder.imgClothPic), null);
		return convertView;
	}

	static class ViewHolder {
		ImageView imgClothPic;
		TextView tvName;
		TextView tvCount;
		TextView tvPrice;
	}
}
