/*
 * The flag starts false and changes only through setLoaded; the base task never touches it.
 */
package com.garlavo.collegesports.dp;

import com.garlavo.framework.ui.dp.DataProviderCallback;

/**
 * A callback that remembers whether its list has been loaded.
 */
public abstract class CSDataProviderCallback<T> implements DataProviderCallback<T> {
    private boolean mLoaded;

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }
}
