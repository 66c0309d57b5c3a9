/*
 * A GridView measured with an AT_MOST height of Integer.MAX_VALUE >> 2, so it reports the height
 * of all its rows rather than the height its parent offers.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容撑开的GridView, 放在ScrollView里时显示全部格子.
 */
public class MyAutoFitGridView extends GridView {

    public MyAutoFitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加上最大可用高度, 让GridView按全部行测量高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
