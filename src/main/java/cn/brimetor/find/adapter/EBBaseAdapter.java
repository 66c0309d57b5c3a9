package cn.brimetor.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base adapter holding a list of T; subclasses only supply getView and read mItemList, mInflater
 * and mContext.
 */
public abstract class EBBaseAdapter<T> extends BaseAdapter {
    protected List<T> mItemList;
    protected LayoutInflater mInflater;
    protected Context mContext; // UI界面对象
    protected Map<Integer, Boolean> checkStatMap;   // 是否选中
    protected boolean withCheck;

    public EBBaseAdapter(Context context) {
        mItemList = new ArrayList<>();
        withCheck = false;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isEmpty() {
        return mItemList.isEmpty();
    }

    /**
     * Appends to the current list; a null itemList throws from addAll.
     */
    public void addItems(List<T> itemList) {
        mItemList.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Clears the old list and then adopts the caller's list itself, so any list passed to an
     * earlier setItems is emptied unless it is itemList again; later changes the caller makes to
     * itemList show up here after notifyDataSetChanged.
     */
    public void setItems(List<T> itemList) {
        if (mItemList != itemList) {
            mItemList.clear();
        }
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public void clearItems() {
        mItemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return mItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across inserts or removals.
        return i;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
