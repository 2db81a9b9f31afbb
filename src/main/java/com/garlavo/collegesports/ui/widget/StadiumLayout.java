/*
 * Switches the stadium screen between two looks: a static helper puts the in-stadium drawable on
 * any view's background, and the layout itself lazily adds a full-size centered message on top of
 * its other children.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;

/**
 * The stadium screen's layout: the in-stadium background, or the not-in-stadium message.
 */
public class StadiumLayout extends FrameLayout {
    private TextView mNotInStadiumInfo;

    public StadiumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void showInStadiumBackground(Context context, android.view.View view) {
        view.setBackground(context.getDrawable(R.drawable.in_stadium_background));
    }

    public void showNotInStadiumInfo(Context context, String message) {
        // The text view is created on the first call only; later calls reuse it and just replace
        // the text.
        if (mNotInStadiumInfo == null) {
            mNotInStadiumInfo = new TextView(context);
            mNotInStadiumInfo.setGravity(Gravity.CENTER);
            addView(mNotInStadiumInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mNotInStadiumInfo.setText(message);
    }
}
