/*
 * Builds a dialog from dialog_layout that does not close on outside touch. It shows the given tip,
 * or the app name when the tip is null or empty.
 */
package cn.brimetor.find.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.common.utils.Utils;

public class DialogFactory {

	public static Dialog createRequestDialog(Context context, String tip) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_layout);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is 65% of the screen width, so 1080 px gives 702 px.
		lp.width = (int) (0.65 * Utils.getScreenWidth(context));

		TextView titleTxtv = (TextView) dialog.findViewById(R.id.tvLoad);
		if (tip != null && tip.length() != 0) {
			titleTxtv.setText(tip);
		} else {
			titleTxtv.setText(R.string.app_name);
		}
		return dialog;
	}

}
