/*
 * Inflates layout_err into itself and switches between two states. The loading state shows the
 * progress bar and a blank text, and the tip state shows the tip image and the stored tip message.
 * setTipMsg has to be called before setLoadStat(false), because the message is read during that
 * call.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brimetor.find.R;

public class ErrView extends LinearLayout {

    /**
     * Inflating with this view as root returns this layout itself, so view refers to the ErrView.
     */
    View view,layErr;
    TextView tvError;
    ImageView imgTip;
    ProgressBar progressBar1;

    private String tipMsg;

    public ErrView(Context context) {
        super(context);
        view = View.inflate(context, R.layout.layout_err, this);
        init();
    }

    public ErrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = View.inflate(context, R.layout.layout_err, this);
        init();
    }

    private void init() {

        layErr = view.findViewById(R.id.layErr);

        tvError = (TextView) view.findViewById(R.id.tvError);
        imgTip = (ImageView) view.findViewById(R.id.imgTip);
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
    }

    /**
     * 切换加载中与提示信息的显示
     */
    public void setLoadStat(boolean isLoading) {

        if (isLoading) {
            progressBar1.setVisibility(VISIBLE);
            imgTip.setVisibility(GONE);
            tvError.setText(" ");
        } else {
            progressBar1.setVisibility(GONE);
            imgTip.setVisibility(VISIBLE);
            // The message is read only here, so a later setTipMsg changes nothing on screen until
            // setLoadStat runs again; a null message shows empty text.
            tvError.setText(getTipMsg());
        }
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }

}
