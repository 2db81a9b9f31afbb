/*
 * A centered vertical stack of a spinner and two messages, built in code, that switches between a
 * loading mode and a message mode and starts in loading mode.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for a list that has nothing to show: a loading spinner, or a primary and a secondary
 * message.
 */
public class EmptyView extends LinearLayout {
    private final ProgressBar mSpinner;
    private final TextView mPrimary;
    private final TextView mSecondary;

    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Children are added in this order, so the spinner sits above the two messages.
        addView(mSpinner = new ProgressBar(context));
        addView(mPrimary = new TextView(context));
        addView(mSecondary = new TextView(context));
        setMessageShown(false);
    }

    public void setPrimaryMessage(int resId) {
        mPrimary.setText(resId);
    }

    public void setSecondaryMessage(int resId) {
        mSecondary.setText(resId);
    }

    /**
     * Shows the two messages when true, the loading spinner when false.
     */
    public void setMessageShown(boolean shown) {
        // The spinner and the messages are never visible at the same time.
        mSpinner.setVisibility(shown ? GONE : VISIBLE);
        mPrimary.setVisibility(shown ? VISIBLE : GONE);
        mSecondary.setVisibility(shown ? VISIBLE : GONE);
    }
}
