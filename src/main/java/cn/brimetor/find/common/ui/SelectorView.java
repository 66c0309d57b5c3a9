/*
 * Keeps an integer count, num, and mirrors it into an EditText between a minus image and a plus
 * image. Clicks step num by one through showNum. Typing goes through a TextWatcher that caps input
 * at maxVal and passes values at or above minVal to changeNum, and losing focus settles anything
 * else to at least minVal. Text written by the code sets isSetting so the watcher ignores it, and
 * refreshState redraws the button icons after num or a limit changes.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.brimetor.find.R;

/**
 * 数量选择器: 减号、数量输入框、加号.
 * 数量保持在 minVal 到 maxVal 之间, maxVal 为 -1 时没有上限.
 * 点减号/加号回调 doSub/doAdd, 手动输入的有效数量回调 doChange; 代码里 setTextNum 不回调.
 */
public class SelectorView extends LinearLayout {

    private ImageView imgSub;
    private ImageView imgAdd;
    private EditText tvNum;

    private int num = 1;        // 当前数量
    private int minVal = 1;     // 最小值
    private int maxVal = -1;    // 最大值, -1 不限
    /**
     * When false, clicks are ignored and both buttons show their disabled icons.
     */
    private boolean canOperate = true;
    /** 代码设置数字时为true, 此时输入监听不处理 */
    private boolean isSetting = false;

    private Callback callback;

    public SelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.layout_selecterview, this);
        init();
    }

    private void init() {
        imgSub = (ImageView) findViewById(R.id.imgSub);
        imgAdd = (ImageView) findViewById(R.id.imgAdd);
        tvNum = (EditText) findViewById(R.id.tvNum);

        imgSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the lower limit the click is ignored. Otherwise doSub runs after num is
                // already lowered, so getNum inside it returns the new value.
                if (!canOperate || num <= minVal) {
                    return;
                }
                showNum(num - 1);
                if (callback != null) {
                    callback.doSub();
                }
            }
        });

        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no upper limit, so only a real maximum blocks the click.
                if (!canOperate || (maxVal != -1 && num >= maxVal)) {
                    return;
                }
                showNum(num + 1);
                if (callback != null) {
                    callback.doAdd();
                }
            }
        });

        tvNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isSetting) {
                    return;
                }
                String str = s.toString();
                // 清空或小于最小值时先让用户继续输入, 失去焦点时再改成最小值
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                int val;
                try {
                    // Text that is not an int, such as a number too large for int, stays as typed
                    // until focus leaves.
                    val = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    return;
                }
                // 超过最大值立即改成最大值
                if (maxVal != -1 && val > maxVal) {
                    val = maxVal;
                    // With maxVal 5, typing 8 rewrites the text to 5. isSetting keeps that rewrite
                    // from re-entering this watcher, and changeNum then takes 5.
                    setNumText(val);
                }
                // Values below minVal stay in the box without changing num, so with minVal 1 a
                // typed 0 is corrected only on focus loss.
                if (val >= minVal) {
                    changeNum(val);
                }
            }
        });

        tvNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }
                String str = tvNum.getText().toString();
                // Empty or unparsable text falls back to minVal.
                int val = minVal;
                try {
                    val = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                }
                if (val < minVal) {
                    val = minVal;
                }
                // Rewrites the box, so 0 with minVal 1 becomes 1, then reports the value only if
                // it differs from num.
                setNumText(val);
                changeNum(val);
            }
        });

        refreshState();
    }

    /**
     * 输入框里确认的新数量, 与当前不同时回调 doChange
     */
    private void changeNum(int val) {
        // A repeated value, or a rewrite to the same value, fires no doChange.
        if (val == num) {
            return;
        }
        num = val;
        refreshState();
        if (callback != null) {
            callback.doChange(num);
        }
    }

    /**
     * 设为当前数量并显示(不触发回调)
     */
    private void showNum(int val) {
        num = val;
        setNumText(val);
        refreshState();
    }

    /**
     * 只改输入框里的文字(不触发回调), 光标放到末尾; 文字相同时不动, 以免打断输入
     */
    private void setNumText(int val) {
        String str = String.valueOf(val);
        // Skipping equal text keeps the cursor where the user left it while typing.
        if (!str.equals(tvNum.getText().toString())) {
            // The flag is set around setText because setText calls afterTextChanged before it
            // returns.
            isSetting = true;
            tvNum.setText(str);
            tvNum.setSelection(str.length());
            isSetting = false;
        }
    }

    /**
     * 根据当前数量和上下限切换加减按钮的可用图标
     */
    private void refreshState() {
        boolean canSub = canOperate && num > minVal;
        boolean canAdd = canOperate && (maxVal == -1 || num < maxVal);
        imgSub.setImageResource(canSub ? R.drawable.item_count_reduce_enable
                : R.drawable.item_count_reduce_disable);
        imgAdd.setImageResource(canAdd ? R.drawable.item_count_plus_enable
                : R.drawable.item_count_plus_disable);
    }

    public void setTextNum(String str) {
        // Nothing is clamped here, and text that is not an integer makes parseInt throw
        // NumberFormatException.
        showNum(Integer.parseInt(str));
    }

    public int getNum() {
        return num;
    }

    public void setMinVal(int minVal) {
        // num is not moved into the new range; only the button icons are refreshed.
        this.minVal = minVal;
        refreshState();
    }

    public void setMaxVal(int maxVal) {
        this.maxVal = maxVal;
        refreshState();
    }

    /**
     * false 时加减按钮和输入框都不可操作
     */
    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
        // Disabling the EditText also stops typing.
        tvNum.setEnabled(canOperate);
        refreshState();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void doSub();

        void doAdd();

        void doChange(int num);
    }
}
