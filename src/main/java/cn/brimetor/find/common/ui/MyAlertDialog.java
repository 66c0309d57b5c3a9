/*
 * Wraps a Dialog with no title bar, built from layout_alertdialog, and shows it at once. The
 * setters then fill in the title, message and buttons on the visible dialog. Buttons share the row
 * equally: positive ones are inserted at the front and negative ones appended, and after each
 * addition every button's background is reset by its position.
 */
package cn.brimetor.find.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brimetor.find.R;

/**
 * 提示对话框: 标题、内容和一到两个按钮. 创建时即显示.
 * 按钮点击只执行传入的监听, 需要关闭时由调用方调用 dismiss.
 * 确定按钮在左, 取消按钮在右; 只有一个按钮时占满整行.
 */
public class MyAlertDialog {

    private Context context;
    private Dialog ad;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout buttonLayout;

    public MyAlertDialog(Context context) {
        this.context = context;
        ad = new Dialog(context);
        // The window feature must be requested before setContentView, or Dialog throws.
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setContentView(R.layout.layout_alertdialog);
        titleView = (TextView) ad.findViewById(R.id.title);
        messageView = (TextView) ad.findViewById(R.id.message);
        buttonLayout = (LinearLayout) ad.findViewById(R.id.buttonLayout);
        // Because the dialog is already showing, later calls to the setters update it in place.
        ad.show();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * 确定按钮, 放在最左边
     */
    public void setPositiveButton(String text, final View.OnClickListener listener) {
        // Index 0 puts this button before any already added.
        buttonLayout.addView(createButton(text, listener), 0);
        refreshButtonBg();
    }

    /**
     * 取消按钮, 放在最右边
     */
    public void setNegativeButton(String text, final View.OnClickListener listener) {
        buttonLayout.addView(createButton(text, listener));
        refreshButtonBg();
    }

    public void setCancelable(boolean flag) {
        ad.setCancelable(flag);
    }

    public void dismiss() {
        ad.dismiss();
    }

    private Button createButton(String text, View.OnClickListener listener) {
        Button button = new Button(context);
        // Width 0 with weight 1 makes all buttons split the row evenly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        button.setLayoutParams(params);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * 一个按钮用整行背景, 两个按钮时左右各用自己的背景
     */
    private void refreshButtonBg() {
        int count = buttonLayout.getChildCount();
        // A single button gets the full-row background. With more, index 0 gets the left
        // background and every later button gets the right one. A positive button added after a
        // negative one pushes the negative one to index 1, and the backgrounds follow.
        if (count == 1) {
            buttonLayout.getChildAt(0).setBackgroundResource(R.drawable.alertdialog_button);
        } else {
            for (int i = 0; i < count; i++) {
                buttonLayout.getChildAt(i).setBackgroundResource(i == 0
                        ? R.drawable.alertdialog_left_button
                        : R.drawable.alertdialog_right_button);
            }
        }
    }
}
