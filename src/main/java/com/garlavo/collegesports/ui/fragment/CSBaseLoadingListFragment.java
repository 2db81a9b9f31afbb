/*
 * Base for list fragments that load their rows: subclasses supply the layout, then use
 * setListAdapter, setContentShown and the refresh calls to move between loading, failed and loaded
 * states. onViewCreated looks up the three views and routes row clicks to onListItemClick, so
 * every other method needs it to have run first.
 */
package com.garlavo.collegesports.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.ui.widget.EmptyView;

/**
 * A fragment that shows a list (android.R.id.list), an empty view (R.id.empty) in its place while
 * loading or when the load failed, and a refresh indicator (R.id.refresh_indicator).
 */
public abstract class CSBaseLoadingListFragment<T extends AbsListView> extends Fragment {
    private T mList;
    private EmptyView mEmpty;
    private View mRefreshIndicator;

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must hold views with these three ids; findViewById returns null for a missing
        // one.
        mList = (T) view.findViewById(android.R.id.list);
        mEmpty = (EmptyView) view.findViewById(R.id.empty);
        mRefreshIndicator = view.findViewById(R.id.refresh_indicator);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Passes mList as the list, so subclasses get the typed T rather than the raw
                // AdapterView.
                onListItemClick(mList, row, position, id);
            }
        });
    }

    public void setListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    protected void onListItemClick(T list, View view, int position, long id) {
    }

    public T getContent() {
        return mList;
    }

    public EmptyView getEmpty() {
        return mEmpty;
    }

    /**
     * Shows the list when true, the empty view in its place when false.
     */
    public void setContentShown(boolean shown) {
        // The two views swap and are never shown together; whether the empty view shows its
        // spinner or its messages is set on it separately through getEmpty().
        mList.setVisibility(shown ? View.VISIBLE : View.GONE);
        mEmpty.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    public void startRefreshing(boolean showIndicator) {
        mRefreshIndicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
    }

    public void stopRefreshing() {
        mRefreshIndicator.setVisibility(View.GONE);
    }

    public Context getImageTaskContext() {
        return getActivity();
    }
}
