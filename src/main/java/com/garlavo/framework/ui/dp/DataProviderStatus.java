/*
 * Shared by a task across all its callbacks; holds no state.
 */
package com.garlavo.framework.ui.dp;

/**
 * The state a task is run in. The tasks here are plain loads: none is a refresh.
 */
public class DataProviderStatus {
    public boolean isRefreshing() {
        return false;
    }
}
