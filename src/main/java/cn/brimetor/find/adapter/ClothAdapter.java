/*
 * Renders each SData product in a list as a row with picture, title and price, and opens
 * ClothDetailActivity for that product when the row is tapped. It takes its item list, inflater
 * and context from EBBaseAdapter, reuses row views through a ViewHolder kept in each view's tag,
 * and records every tap as a custom statistics event before starting the detail screen.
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
import cn.brimetor.find.common.entity.SData;
import cn.brimetor.find.common.utils.AmountUtils;
import cn.brimetor.find.common.utils.ImageLoaderManager;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.OptionsUtils;
import cn.brimetor.find.common.utils.Utils;

import com.tencent.stat.StatService;

import java.util.Properties;

public class ClothAdapter extends EBBaseAdapter<SData> {
	
	private LogUtil mylogger = LogUtil.getLogger();

    public ClothAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row was offered, so the layout is inflated once and
        // its three views are cached in a ViewHolder on the tag, letting later binds skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cloth, null);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.imgClothPic);
            holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final SData item = mItemList.get(position);
        // 加载图片
        String imgUrl = item.img + Utils.getPicSize("150", "150");
        // 加载文字描述
        holder.tvName.setText(item.title);
        // 加载商品价格
        String priceStr = "0.00";
        // A price that is null or not a whole number makes parseLong throw; both catches swallow
        // the error and the row shows the "0.00" default instead.
        try {
        	// 金额格式化(分->元)保留两位小数
            priceStr = AmountUtils.changeF2Y(Long.parseLong(item.price));
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }
        holder.tvPrice.setText("￥" + priceStr);
        
        ImageLoaderManager.LoadImg(mContext, imgUrl, holder.mImageView,
				OptionsUtils.getImgOptions(-1,
						-1, -1), new AnimateFirstDisplayListener(holder.mImageView), null);
        // The listener is replaced on every bind, so a recycled row always opens the item now at
        // its position, captured through the final item.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The statistics event carries the item id under "spu", the same id the detail
				// screen receives as "spuId".
				Properties prop = new Properties();
				prop.setProperty("spu", item.id);
				StatService.trackCustomKVEvent(mContext, "stat_goods_view", prop);
				
				Intent intent = new Intent(mContext, ClothDetailActivity.class);
				intent.putExtra("spuId", item.id);
				mContext.startActivity(intent);
			}
		});
        return convertView;
    }

    static class ViewHolder {
        public ImageView mImageView;
        public TextView tvName;
        public TextView tvPrice;
    }
}
