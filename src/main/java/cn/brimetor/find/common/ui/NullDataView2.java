package cn.brimetor.find.common.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.brimetor.find.R;

/**
 * 列表的空视图(代码里创建): 加载中显示进度, 加载完没有数据时显示暂无数据.
 */
public class NullDataView2 extends LinearLayout {

    View layLoading, layNodata;

    public NullDataView2(Context context) {
        super(context);
        View.inflate(context, R.layout.layout_loaded_data, this);
        layLoading = findViewById(R.id.layLoading);
        layNodata = findViewById(R.id.layNodata);
    }

    /**
     * 切换加载中与无数据的显示
     */
    public void setLoadStat(boolean isLoading) {
        if (isLoading) {
            layLoading.setVisibility(VISIBLE);
            layNodata.setVisibility(GONE);
        } else {
            layLoading.setVisibility(GONE);
            layNodata.setVisibility(VISIBLE);
        }
    }
}
