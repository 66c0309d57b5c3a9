/*
 * Shows the chosen purchase-note rows on the confirm-order screen by picking each row's price and
 * handing the row to OrderChildAdapter.showRow, the same renderer order lists use.
 */
package cn.brimetor.find.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.brimetor.find.common.db.entity.PurchaseNote;

/**
 * 确认订单里选中的采购单条目: 图片、名称、数量和单价, shown as OrderChildAdapter shows an order's rows.
 */
public class FirmOrderAdapter extends EBBaseAdapter<PurchaseNote> {

	public FirmOrderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PurchaseNote item = mItemList.get(position);
		// 单价按规格取: "1"样品0元, "0"用price, "2"用sprice(分)
		String priceStr = "0";
		// Any skutype other than "0" or "2", including "1" and unknown ones, keeps "0", shown as
		// zero yuan.
		if ("0".equals(item.skutype)) {
			priceStr = item.price;
		} else if ("2".equals(item.skutype)) {
			priceStr = item.sprice;
		}
		// These rows get no click listener, unlike an order list's rows.
		return OrderChildAdapter.showRow(mContext, mInflater, convertView, item.title, "" + item.num, priceStr,
				item.spuimageUrl);
	}
}
