/*
 * An EditText whose right compound drawable acts as a clear button. The icon is shown while the
 * text is non-empty and removed when it is empty, and an ACTION_UP inside the icon's horizontal
 * band empties the field. The TextWatcher keeps the icon in step with every text change, including
 * the one the tap makes.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.brimetor.find.R;

/**
 * 带清除按钮的输入框: 有文字时右侧显示清除图标, 点击图标清空内容.
 */
public class ClearEditText extends EditText {

    /** 右侧的清除图标; 布局里设置了 drawableRight 时用布局的图标 */
    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.common_input_box_clear);
        }
        // Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // uses the drawable's bounds as they are.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                mClearDrawable.getIntrinsicHeight());
        // Sets the starting state for text that came from the layout.
        setClearIconVisible(getText().length() > 0);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 抬起的位置落在清除图标的横向范围内时清空输入框.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking the current right drawable means taps do nothing while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            float x = event.getX();
            // The band runs from the width minus the total right padding, which includes the icon,
            // to the width minus the plain right padding. The vertical position is not checked.
            boolean touchIcon = x >= (getWidth() - getTotalPaddingRight())
                    && x <= (getWidth() - getPaddingRight());
            if (touchIcon) {
                // Clearing fires onTextChanged, which hides the icon.
                setText("");
            }
        }
        // The event still reaches EditText, so focus and cursor handling go on as usual.
        return super.onTouchEvent(event);
    }

    /**
     * 显示或隐藏清除图标, 其它三个方向的图标保持不变.
     */
    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
