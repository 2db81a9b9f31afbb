/*
 * Text helper that sets a text view's text as given.
 */
package com.garlavo.framework.ui.util;

import android.widget.TextView;

public class NLViews {
    public static void setText(TextView view, String text) {
        view.setText(text);
    }
}
