/*
 * Keeps an ordered list of items behind an Android list adapter. clear and addAll change the list
 * and then call notifyDataSetChanged so attached views redraw, while getCount and getItem read it
 * by position. Subclasses supply getView, inflating rows through mInflater.
 */
package cn.ralravan.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adapter over a list of beans; subclasses build the row views. */
public abstract class BaseBeanAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    private final List<T> mList = new ArrayList<T>();

    public BaseBeanAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever items are cleared or added.
        return position;
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /** A null array adds nothing. */
    public void addAll(T[] items) {
        if (items != null) {
            mList.addAll(Arrays.asList(items));
            notifyDataSetChanged();
        }
    }
}
