package cn.brimetor.find.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口工具类: shows a prepared view (for example the buy popup of the cloth detail screen)
 * in a PopupWindow over the activity the view was inflated for.
 */
public class PopWindowUtil {

	/**
	 * Creates and shows a focusable PopupWindow holding view, and returns it so the caller can
	 * dismiss it. The Back key always closes it.
	 * 
	 * @param view
	 *            弹出的内容, inflated with an Activity context. The same view may be passed again
	 *            after the earlier popup was dismissed.
	 * @param outsideDismiss
	 *            true: a touch outside the popup closes it; false: only the popup's own controls
	 *            (or Back) close it
	 * @param fromBottom
	 *            true: full width at the bottom of the screen, as high as its content; false:
	 *            full height at the right edge, as wide as its content
	 */
	public static PopupWindow createPopupWindow(View view, boolean outsideDismiss,
			boolean fromBottom) {
		// A view shown before is still inside the earlier popup's frame.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		PopupWindow popupWindow;
		if (fromBottom) {
			// The last argument true makes the popup focusable, which is what lets it receive the
			// Back key.
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		} else {
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		// A background lets the Back key and outside touches reach the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// With false, touches outside are not treated as dismissing touches; the interceptor below
		// also swallows the ones that still arrive.
		popupWindow.setOutsideTouchable(outsideDismiss);
		if (!outsideDismiss) {
			// 点击外部不关闭: swallow the touches that would otherwise dismiss it
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touch coordinates are relative to the popup's content view, so a point
					// outside 0..width and 0..height lies outside the popup.
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						// Returning true consumes the event, so PopupWindow's own handling, which
						// would dismiss the popup, does not run.
						return true;
					}
					// Only a down outside the content bounds is consumed. Every other touch
					// reaches the popup's views.
					return event.getAction() == MotionEvent.ACTION_DOWN
							&& (x < 0 || x >= v.getWidth() || y < 0 || y >= v.getHeight());
				}
			});
		}

		// showAtLocation needs a view attached to a window. The activity's decor view is one, so
		// the view's context must lead to an Activity.
		View parent = getActivity(view.getContext()).getWindow().getDecorView();
		if (fromBottom) {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		} else {
			// RIGHT | TOP with zero offsets pins the popup to the top-right corner; with its
			// MATCH_PARENT height it fills the right edge.
			popupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 0, 0);
		}
		return popupWindow;
	}

	/**
	 * The Activity behind a view's context.
	 */
	private static Activity getActivity(Context context) {
		// Unwraps ContextWrapper layers, such as a ContextThemeWrapper, down to the Activity. A
		// context that leads to no Activity fails at the cast below.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}

}
