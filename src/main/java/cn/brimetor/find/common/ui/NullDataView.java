/*
 * A LinearLayout that inflates a layout holding a loading view and a no-data view, and shows
 * exactly one of the two through setLoadStat. The package-private constructor lets a subclass
 * supply another layout with the same ids.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.brimetor.find.R;

/**
 * 数据为空时的占位视图: 加载中显示进度, 加载完没有数据时显示提示和重试按钮.
 * 重试按钮的动作由使用方设置(btnRrtry).
 */
public class NullDataView extends LinearLayout {

    View layLoading, layNodata;
    public Button btnRrtry;

    public NullDataView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.layout_loaded_no_data);
    }

    /** The same two states over another layout (NullDataView2's has no retry button). */
    NullDataView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        // Inflating with this as the root adds the layout's views as children of this view, so the
        // ids below are found among them.
        View.inflate(context, layout, this);
        layLoading = findViewById(R.id.layLoading);
        layNodata = findViewById(R.id.layNodata);
        // findViewById returns null when the inflated layout has no btnRrtry view.
        btnRrtry = (Button) findViewById(R.id.btnRrtry);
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
