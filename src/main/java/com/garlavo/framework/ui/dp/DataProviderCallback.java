/*
 * onPreExecute comes first, then at most one of onPostExecute or onError.
 */
package com.garlavo.framework.ui.dp;

/**
 * Hears a data provider's task on the main thread.
 */
public interface DataProviderCallback<T> {
    void onPreExecute(DataProviderStatus status);

    void onPostExecute(T result, DataProviderStatus status);

    void onError(DataProviderStatus status);
}
