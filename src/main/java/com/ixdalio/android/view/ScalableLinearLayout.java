/*
 * Adds no behaviour to LinearLayout; the constructor taking an AttributeSet is the one layout
 * inflation calls.
 */
package com.ixdalio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a more-apps page (layout moreapps_page), faded by the pager as it scrolls.
 */
public class ScalableLinearLayout extends LinearLayout {

    public ScalableLinearLayout(Context context) {
        super(context);
    }

    public ScalableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
