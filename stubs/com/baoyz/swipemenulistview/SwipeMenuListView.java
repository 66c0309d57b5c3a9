/*
 * Stand-in for the SwipeMenuListView library's SwipeMenuListView: a small working replacement. A ListView
 * whose rows each get a menu from the SwipeMenuCreator; swiping a row left slides its content aside and shows
 * the menu buttons at its right end, tapping a button calls the OnMenuItemClickListener with the row's position,
 * its menu and the button's index. A touch elsewhere while a menu is open closes it.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private static final int TOUCH_NONE = 0;
    /** A row follows the finger sideways. */
    private static final int TOUCH_SWIPE = 1;
    /** The touch closed an open menu; the rest of it is used up. */
    private static final int TOUCH_CLOSING = 2;

    private final int mTouchSlop;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    private int mTouchState = TOUCH_NONE;
    private float mDownX;
    private float mDownY;
    private SwipeRow mTouchRow;
    private int mSwipeStartOffset;
    private SwipeRow mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    /** The adapter's rows are shown inside rows that carry the swipe menu. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_NONE;
                mTouchRow = rowAt(ev.getX(), ev.getY());
                if (mOpenRow != null && (mOpenRow != mTouchRow || !mOpenRow.isOnMenu(ev.getX()))) {
                    closeOpenRow();
                    mTouchState = TOUCH_CLOSING;
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_NONE && isSwipe(ev)) {
                    startSwipe(ev);
                }
                if (mTouchState != TOUCH_NONE) {
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            default:
                return mTouchState != TOUCH_NONE || super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mTouchState == TOUCH_CLOSING) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_NONE && isSwipe(ev)) {
                    startSwipe(ev);
                }
                if (mTouchState == TOUCH_SWIPE) {
                    mTouchRow.setOffset(mSwipeStartOffset + (int) (mDownX - ev.getX()));
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_SWIPE) {
                    finishSwipe();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** A sideways move past the touch slop, on a row that has a menu to show. */
    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        return mTouchRow != null && mTouchRow.getMenuWidth() > 0 && dx > mTouchSlop && dx > dy;
    }

    private void startSwipe(MotionEvent ev) {
        mTouchState = TOUCH_SWIPE;
        mSwipeStartOffset = mTouchRow.getOffset();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // The list forgets the press or scroll it had started with this touch.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeStart(mTouchRow.mPosition);
        }
    }

    /** Past half the menu's width the menu opens fully, else it closes. */
    private void finishSwipe() {
        mTouchState = TOUCH_NONE;
        SwipeRow row = mTouchRow;
        if (row.getOffset() * 2 > row.getMenuWidth()) {
            row.setOffset(row.getMenuWidth());
            mOpenRow = row;
        } else {
            row.setOffset(0);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeEnd(row.mPosition);
        }
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            mOpenRow.setOffset(0);
            mOpenRow = null;
        }
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private void onMenuItemClick(SwipeRow row, int index) {
        closeOpenRow();
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        }
    }

    /** One row: the adapter's view over the menu, which waits past the row's right edge. */
    private final class SwipeRow extends FrameLayout {

        private final SwipeMenu mMenu;
        private final LinearLayout mMenuView;
        private final int mMenuWidth;
        private View mContentView;
        private int mPosition;
        private int mOffset;

        SwipeRow(Context context, View contentView, SwipeMenu menu) {
            super(context);
            mMenu = menu;

            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            int menuWidth = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                mMenuView.addView(createItemView(item, i),
                        new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            mMenuWidth = menuWidth;
            addView(mMenuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));

            setContentView(contentView);
            setOffset(0);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            TextView button = new TextView(item.getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            if (item.getTitleColor() != 0) {
                button.setTextColor(item.getTitleColor());
            }
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(SwipeRow.this, index);
                }
            });
            return button;
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewParent parent = contentView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(contentView);
            }
            addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            contentView.setTranslationX(-mOffset);
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        int getOffset() {
            return mOffset;
        }

        /** Slides the content left by offset px (0 closed, the menu's width open). */
        void setOffset(int offset) {
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            if (mContentView != null) {
                mContentView.setTranslationX(-mOffset);
            }
            mMenuView.setTranslationX(mMenuWidth - mOffset);
            mMenuView.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        /** Whether x (in the list's coordinates) falls on the shown part of the menu. */
        boolean isOnMenu(float x) {
            return x >= getRight() - mOffset;
        }
    }

    /** Hands everything to the app's adapter and puts each of its views in a SwipeRow. */
    private final class MenuAdapter implements ListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View oldContent = row == null ? null : row.getContentView();
            View content = mAdapter.getView(position, oldContent, parent);
            if (row == null) {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), content, menu);
            } else if (content != oldContent) {
                row.setContentView(content);
            }
            // A row shown for another item starts closed.
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            row.setOffset(0);
            row.mPosition = position;
            return row;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
