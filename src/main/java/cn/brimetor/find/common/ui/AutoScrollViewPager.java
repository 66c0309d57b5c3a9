/*
 * A ViewPager that moves to the next page on a repeating main-thread timer. startAutoScroll stores
 * the interval and sets isAutoScroll, and scrollTask then reposts itself after each page change.
 * Touches and window attachment only remove and re-add that one task, and every post is preceded
 * by a removal or runs from the task itself, so at most one copy is ever queued.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager: startAutoScroll 之后每隔一段时间翻到下一页, 最后一页之后回到第一页.
 * 手指按住时暂停, 抬起后重新计时; 离开窗口时停止, 重新显示时继续.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * The handler is bound to the main looper, so scrollTask and setCurrentItem run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /** 翻页间隔(毫秒) */
    private long interval;
    private boolean isAutoScroll = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposting after each page keeps the cycle going until a touch or a detach removes
            // the task.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动轮播; 可以在 setAdapter 之前调用, 没有页面时只计时不翻页.
     */
    public void startAutoScroll(int delayTimeInMills) {
        interval = delayTimeInMills;
        isAutoScroll = true;
        // Removing first means a second call restarts the countdown instead of queuing a second
        // timer.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    /**
     * 翻到下一页, 最后一页之后回到第一页; 少于两页时不动.
     */
    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // With 3 pages and page 2 shown, next is 3, which wraps to 0.
        if (next >= count) {
            next = 0;
        }
        setCurrentItem(next, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isAutoScroll) {
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                // A finger down stops the timer so the page does not move under the user.
                handler.removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(scrollTask);
                // Release or cancel restarts a full interval from this moment.
                handler.postDelayed(scrollTask, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the task is removed; isAutoScroll stays true so onAttachedToWindow can resume.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
