/*
 * A popup window that lists PopActionItem titles. It can open below an anchor, drop down under a
 * title bar or dock at the bottom of the screen. addAction and cleanAction mark the list dirty,
 * and the next show call then rebuilds the ListView adapter. showBelowTitleBar and showAtBottom
 * record popupType, which dismiss reads to pick its exit animation. dismiss plays that animation
 * and closes the window through dismissTrue 20 ms after it ends. A click on an item dismisses the
 * popup and then reports the item and its index to the listener.
 */
package cn.brimetor.find.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brimetor.find.R;
import cn.brimetor.find.common.entity.PopActionItem;
import cn.brimetor.find.common.utils.DisplayUtil;
import cn.brimetor.find.common.utils.LogUtil;

import java.util.ArrayList;

public class MenuPopup extends PopupWindow {



    private LogUtil mylogger = LogUtil.getLogger();

    /**
     * This horizontal offset is subtracted from the anchor's x in show.
     */
    protected final int LIST_PADDING = 10;
    /**
     * Holds the screen bounds of the last anchor; only its bottom is read, in show.
     */
    private Rect mRect = new Rect();

    /**
     * A reusable buffer for getLocationOnScreen results.
     */
    private final int[] mLocation = new int[2];
    /**
     * Set when the items change; populateActions clears it and installs a new adapter.
     */
    private boolean mIsDirty;

    private int popupGravity = Gravity.NO_GRAVITY;
    private OnItemOnClickListener mItemOnClickListener;
    private ArrayList<PopActionItem> mPopActionItems = new ArrayList<PopActionItem>();
    private Context mContext;
    private ListView mListView;

    /**
     * 0 means the title-bar drop-down and 1 means the bottom dock; dismiss reads it to choose the
     * exit animation.
     */
    private int popupType = 0;
    /**
     * -1 selects white text in populateActions.
     */
    private int textColor;
    /**
     * Bound to the Looper of the thread that builds the popup, and used to run the delayed real
     * dismiss.
     */
    private Handler handler;

    /**
     * Notified at the start of every dismiss call, before the exit animation begins.
     */
    MyPopupCallback callback;

    public interface MyPopupCallback{
        public void handleEvent();
    }

    public MenuPopup(Context context, MyPopupCallback popupCallback) {
        // Uses wrap-content size, the -1 white-text default and the mypop_menu layout.
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                -1, R.layout.mypop_menu, popupCallback);
    }

    /**
     * 构造中初始化相应的参数
     */
    @SuppressWarnings("deprecation")
    public MenuPopup(Context context, int windowWidth, int windowHeight, int textColor, int rid, MyPopupCallback popupCallback) {

        // The layout is inflated with no parent, so its root layout params are ignored and the
        // window size comes from the arguments.
        super(LayoutInflater.from(context).inflate(rid, null), windowWidth,
                windowHeight);


        this.mContext = context;
        this.textColor = textColor;
        callback = popupCallback;
        handler = new Handler();
        // 设置可以获得焦点
        this.setFocusable(true);
        // 设置弹窗内可点击
        this.setTouchable(true);
        // 设置弹窗外可点击
        this.setOutsideTouchable(true);

        // 设置弹窗的宽度和高度
        this.setWidth(windowWidth);
        this.setHeight(windowHeight);

        // On older Android versions, PopupWindow needs a background drawable before outside
        // touches and the back key can close it.
        this.setBackgroundDrawable(new BitmapDrawable());

        initUI();

    }

    private void initUI() {

        // The content layout must contain a ListView with the id title_list.
        mListView = (ListView) getContentView().findViewById(R.id.title_list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {

                // dismiss only starts the exit animation, so the listener runs while the menu is
                // still animating out.
                dismiss();

                if (mItemOnClickListener != null)
                    mItemOnClickListener.onItemClick(mPopActionItems.get(index),
                            index);

            }
        });


        // A tap on the content area outside the list also closes the menu.
        this.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    public void show(View view) {

        view.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
                mLocation[1] + view.getHeight());

        if (mIsDirty) {
            populateActions();
        }

        // x is the anchor's window x minus LIST_PADDING. y is the anchor's screen bottom plus its
        // top inside its parent: a screen y of 200, height 50 and top 0 give 250. With NO_GRAVITY,
        // both are offsets from the window's top-left.
        int[] location = new int[2];
        view.getLocationInWindow(location);

        // popupType is not set here, so dismiss uses the animation chosen by the previous show
        // (title-bar style on first use).
        showAtLocation(view, popupGravity, location[0] - LIST_PADDING,
                mRect.bottom + view.getTop());
    }

    /**
     * 在标题栏下方显示菜单
     */
    public void showBelowTitleBar(View view) {

        // Marks this as a title-bar menu so dismiss slides it up.
        popupType = 0;

        view.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
                mLocation[1] + view.getHeight());

        if (mIsDirty) {
            populateActions();
        }

        int[] location = new int[2];
        view.getLocationInWindow(location);

        // The offset centres the anchor within a 50 dp bar; if dip2px gives 100 px and the anchor
        // is 60 px, the menu drops 20 px below the anchor.
        showAsDropDown(view, 0, (DisplayUtil.dip2px(mContext, 50) - view.getHeight()) / 2);

        // The slide-down is applied to the content once the window is showing, and its listener
        // does nothing.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.common_slide_down_in);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        getContentView().startAnimation(animation);
    }

    public void showAtBottom(View view) {

        // Marks this as a bottom menu so dismiss slides it down and hides alphaBg.
        popupType = 1;

        view.getLocationOnScreen(mLocation);

        if (mIsDirty) {
            populateActions();
        }

        int[] location = new int[2];
        view.getLocationInWindow(location);

        // Docks at the bottom centre of the anchor's window whatever the anchor's position.
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.common_slide_up_in);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The content layout must contain a view with the id alphaBg; it is shown and
                // faded in only after the slide-in ends.
                View alphaBg = getContentView().findViewById(R.id.alphaBg);
                alphaBg.setVisibility(View.VISIBLE);
                alphaBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.common_fade_in));
            }
        });
        getContentView().startAnimation(animation);
    }

    @Override
    public void dismiss() {

        // The callback runs on each dismiss call, including item clicks, content taps and outside
        // touches that PopupWindow routes here.
        if (callback != null)
            callback.handleEvent();

        Animation animationTmp;

        // Title-bar menus slide up on exit and bottom menus slide down.
        if (popupType == 0) {

            animationTmp = AnimationUtils.loadAnimation(mContext, R.anim.common_slide_up_out);
        } else {
            animationTmp = AnimationUtils.loadAnimation(mContext, R.anim.common_slide_down_out);
        }

        // Fill-after keeps the content at the animation's end position during the 20 ms before the
        // window really closes.
        animationTmp.setFillAfter(true);

        animationTmp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Bottom menus hide alphaBg as soon as the exit starts.
                if (popupType != 0) {
                    View alphaBg = getContentView().findViewById(R.id.alphaBg);
                    alphaBg.setAnimation(null);
                    alphaBg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The window stays showing until dismissTrue runs through the handler 20 ms after
                // the exit animation ends.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissTrue();
                    }
                }, 20);
            }
        });

        getContentView().startAnimation(animationTmp);
    }

    /**
     * Closes the window at once, skipping the exit animation and the callback.
     */
    public void dismissTrue() {
        super.dismiss();
    }

    /**
     * @param r
     * @param delayMillis
     * @see Handler#postDelayed(Runnable, long)
     */
    public void postDelayed(Runnable r, int delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    private void populateActions() {

        // The flag is cleared first, and a new adapter is installed each time instead of notifying
        // the old one.
        mIsDirty = false;

        mListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView tv;

                // New TextViews are built only when no recycled view is passed, so text colour,
                // height and padding are fixed when a view is created.
                if (convertView == null) {
                    tv = new TextView(mContext);
                    if (textColor == -1) {
                        tv.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    } else {
                        tv.setTextColor(textColor);
                    }

                    tv.setHeight(DisplayUtil.dip2px(mContext, 50));
                    tv.setTextSize(14);
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(0, DisplayUtil.dip2px(mContext, 15), 0, DisplayUtil.dip2px(mContext, 15));
                    tv.setSingleLine(true);

                } else {
                    tv = (TextView) convertView;
                }

                PopActionItem actionItem = mPopActionItems.get(position);

                // Titles must be Strings: any other type fails the cast with ClassCastException,
                // and a null title fails at trim.
                String str = (String) actionItem.mTitle;
                str = str.trim();

                tv.setText(str);


                return tv;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mPopActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mPopActionItems.size();
            }
        });

    }

    public void addAction(PopActionItem action) {
        // Null actions are ignored and duplicates are kept.
        if (action != null) {
            mPopActionItems.add(action);
            mIsDirty = true;
        }
    }

    public void cleanAction() {
        // Clearing an already empty list leaves the dirty flag as it was.
        if (!mPopActionItems.isEmpty()) {
            mPopActionItems.clear();
            mIsDirty = true;
        }
    }

    public PopActionItem getAction(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= mPopActionItems.size()) {
            return null;
        }
        return mPopActionItems.get(position);
    }

    public void setItemOnClickListener(
            OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * 菜单项点击监听接口
     */
    public interface OnItemOnClickListener {
        void onItemClick(PopActionItem item, int position);
    }

}
