/*
 * A single shared factory that builds data providers reflectively from their class.
 */
package com.garlavo.collegesports.dp;

import android.content.Context;

public class CSDataProviderFactory {
    private static final CSDataProviderFactory sInstance = new CSDataProviderFactory();

    public static CSDataProviderFactory getInstance() {
        return sInstance;
    }

    /**
     * Creates the data provider of the given class for its owner.
     */
    public <T extends CSDataProvider> T createDataProvider(Context context, Object owner, Class<T> type) {
        try {
            // Needs a public no-argument constructor; any failure, including one thrown by that
            // constructor, becomes an IllegalArgumentException named after the class.
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }
}
