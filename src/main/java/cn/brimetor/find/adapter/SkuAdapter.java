/*
 * Shows the SKUs of one product as a strip of pictures with the selected one marked, and reports a
 * new selection through an optional callback. The selection lives in curSkuItem: setItems points
 * it at the first SKU, a tap moves it and redraws every row, and getView shows the check mark only
 * on rows whose skuid matches the selected one.
 */
package cn.brimetor.find.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.brimetor.find.R;
import cn.brimetor.find.common.entity.ClothDetailItem;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.OptionsUtils;
import cn.brimetor.find.common.utils.Utils;

import java.util.List;

public class SkuAdapter extends EBBaseAdapter<ClothDetailItem.SkuItem> {
	/**
	 * Public so callers can read the current choice; getView dereferences it, so it must be set
	 * before any row is drawn, which setItems does for a non-empty list.
	 */
	public ClothDetailItem.SkuItem curSkuItem;
	
	private CallBack callback;
	
	private LogUtil mylogger = LogUtil.getLogger();

    public SkuAdapter(Context context) {
        super(context);
        
    }

    public void setCallback(CallBack callback) {
		this.callback = callback;
	}
    
    @Override
    public void setItems(List<ClothDetailItem.SkuItem> itemList) {
    	super.setItems(itemList);
    	// A null or empty list leaves curSkuItem as it was, so the previous selection stays in
    	// place.
    	if(mItemList!= null && mItemList.size()>0) {
    		curSkuItem = mItemList.get(0);
    	}
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_sku, null);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.imgPic);
            holder.imgCheck = (ImageView)convertView.findViewById(R.id.imgCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ClothDetailItem.SkuItem item = mItemList.get(position);
        // 加载图片
        String imgUrl = item.img + Utils.getPicSize("90", "60");
        final int index = position;
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// notifyDataSetChanged redraws every row, so the old row hides its check mark and
				// the tapped one shows it; the callback then receives the new choice.
				curSkuItem = (ClothDetailItem.SkuItem) getItem(index);
				notifyDataSetChanged();
				if(callback != null) {
					callback.handle(curSkuItem);
				}
			}
		});
        if(curSkuItem.skuid.equals(item.skuid)){
        	holder.imgCheck.setVisibility(View.VISIBLE);
        }else{
        	holder.imgCheck.setVisibility(View.GONE);
        }
        ImageLoaderManager.LoadImg(mContext, imgUrl, holder.mImageView,
				OptionsUtils.getImgOptions(-1,
						-1, -1), new AnimateFirstDisplayListener(holder.mImageView), null);
        return convertView;
    }

    static class ViewHolder {
        public ImageView mImageView;
        public ImageView imgCheck;
    }

    public interface CallBack{
    	void handle(ClothDetailItem.SkuItem sku);
    }
}
