/*
 * Holds the row items for a list view and answers BaseAdapter's count, item and id queries from
 * them; subclasses supply getView and can build rows with the shared inflater.
 */
package com.garlavo.collegesports.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items; subclasses make the rows.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<T> mData = new ArrayList<T>();

    public CommonAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * Replaces the rows and refreshes the list.
     */
    public void setData(List<T> data) {
        // Keeps a reference to the caller's list rather than copying it.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the rows are replaced.
        return position;
    }
}
