/*
 * A ListView measured with an AT_MOST height of Integer.MAX_VALUE >> 2, so it reports the height
 * of all its rows instead of the space its parent offers; the shift keeps the size within the bits
 * MeasureSpec leaves for it.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容撑开的ListView, 放在ScrollView或另一个列表里时显示全部条目.
 */
public class AutoHeightListView extends ListView {

    public AutoHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加上最大可用高度, 让ListView按全部条目测量高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
