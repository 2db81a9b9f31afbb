/*
 * Finds a listener for a fragment by type, checking its parent fragment before its activity.
 */
package com.garlavo.common.util;

import android.app.Fragment;

public class FragmentUtil {

    /**
     * @return the fragment's parent fragment, else its activity, that implements the type; null
     *         when neither does
     */
    public static <T> T getCallback(Fragment fragment, Class<T> type) {
        // isInstance is false for null, so a fragment without a parent falls through to the
        // activity check.
        if (type.isInstance(fragment.getParentFragment())) {
            return type.cast(fragment.getParentFragment());
        }
        if (type.isInstance(fragment.getActivity())) {
            return type.cast(fragment.getActivity());
        }
        return null;
    }
}
