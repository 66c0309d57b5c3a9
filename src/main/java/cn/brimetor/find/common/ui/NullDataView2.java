/*
 * Builds the loading/no-data view from code, using layout_loaded_data and no XML attributes.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;

import cn.brimetor.find.R;

/**
 * 列表的空视图(代码里创建): 加载中显示进度, 加载完没有数据时显示暂无数据.
 */
public class NullDataView2 extends NullDataView {

    public NullDataView2(Context context) {
        super(context, null, R.layout.layout_loaded_data);
    }
}
