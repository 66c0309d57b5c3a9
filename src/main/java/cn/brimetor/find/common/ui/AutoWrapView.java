/*
 * Places its children left to right in rows and starts a new row when the running x passes the
 * view's width. onMeasure sets each child's padding, measures the child at its natural size and
 * walks the rows to find the total height. onLayout repeats the same wrapping walk over those
 * measured sizes to place each child. Every constructor reads the spacing values from dimension
 * resources, and colorId is only stored and returned.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.brimetor.find.R;
import cn.brimetor.find.common.utils.LogUtil;

public class AutoWrapView extends ViewGroup {

    private LogUtil mylogger = LogUtil.getLogger();

    /**
     * These defaults apply only until a constructor overwrites them with resource dimensions.
     */
    private int PADDING_HOR = 10;
    private int PADDING_VERTICAL = 5;
    private int SIDE_MARGIN = 10;
    private int TEXT_MARGIN = 10;

	private	int colorId = -1;
    public AutoWrapView(Context context) {
        super(context);
        
        PADDING_HOR = (int) getResources().getDimension(R.dimen.dimen_26_dip);
        PADDING_VERTICAL = (int) getResources().getDimension(R.dimen.dimen_10_dip);
        SIDE_MARGIN = (int) getResources().getDimension(R.dimen.dimen_10_dip);
        TEXT_MARGIN = (int) getResources().getDimension(R.dimen.dimen_26_dip);
    }

    public AutoWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        PADDING_HOR = (int) getResources().getDimension(R.dimen.dimen_26_dip);
        PADDING_VERTICAL = (int) getResources().getDimension(R.dimen.dimen_10_dip);
        SIDE_MARGIN = (int) getResources().getDimension(R.dimen.dimen_10_dip);
        TEXT_MARGIN = (int) getResources().getDimension(R.dimen.dimen_26_dip);
    }

    public AutoWrapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        PADDING_HOR = (int) getResources().getDimension(R.dimen.dimen_26_dip);
        PADDING_VERTICAL = (int) getResources().getDimension(R.dimen.dimen_10_dip);
        SIDE_MARGIN = (int) getResources().getDimension(R.dimen.dimen_10_dip);
        TEXT_MARGIN = (int) getResources().getDimension(R.dimen.dimen_26_dip);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = getChildCount();
        int row = 1;
        int actualWidth = r - l;
        // x tracks the current child's right edge plus TEXT_MARGIN and starts at the side margin.
        int x = SIDE_MARGIN;
        int y = 0;

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            x += width + TEXT_MARGIN;

            // On overflow the child starts a new row, and its right edge becomes width +
            // SIDE_MARGIN.
            if (x > actualWidth) {
                x = width + SIDE_MARGIN;
                row++;
            }

            // The row bottom uses the current child's height, so rows assume equal child heights;
            // for example, with height 60 and margin 26, row 1 ends at 86 and row 2 at 172.
            y = row * (height + TEXT_MARGIN);
            // The first child is shifted back by TEXT_MARGIN. With SIDE_MARGIN 10, width 100 and
            // margin 26, x is 136, the child spans 10 to 110 and x becomes 110, so the next child
            // starts at 136.
            if (0 == i) {
                view.layout(x - width - TEXT_MARGIN, y - height, x - TEXT_MARGIN, y);
                x -= TEXT_MARGIN;
            } else {
                view.layout(x - width, y - height, x, y);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x = 0;
        int y = 0;
        int row = 1;
        int actualWidth = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);

            // 居中对齐
            child.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);

            // Passing 0 gives both dimensions an UNSPECIFIED spec, so each child takes its natural
            // size whatever this view's width is.
            child.measure(0, 0);

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            x += width + TEXT_MARGIN;
            if (x > actualWidth) {
                x = width + SIDE_MARGIN;
                row++;
            }

            y = row * (height + TEXT_MARGIN);
        }
        // The height is the last row's bottom plus an extra dimen_20_dip; with no children y stays
        // 0 and only that extra is used.
        setMeasuredDimension(actualWidth, y + (int) getResources().getDimension(R.dimen.dimen_20_dip));
    }

	public int getColorId() {
		return colorId;
	}

	public void setColorId(int colorId) {
		this.colorId = colorId;
	}
}
