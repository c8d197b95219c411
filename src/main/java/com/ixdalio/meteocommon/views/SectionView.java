/*
 * Collapsible section: a header row that toggles an expandable content area, with an animated
 * height change and an arrow icon. Each section's open state is saved in the app's shared
 * preferences under its sectionId, and open is the default when nothing is saved. A header click
 * first animates the change and saves the new state, then tells the OnExpandListener the outcome.
 * open and close set the state at once without animation and without saving it.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;

public class SectionView extends FrameLayout {

    private static final boolean LOG = false;

    public interface OnExpandListener {
        public void onExpanded();

        public void onCollapsed();
    }

    private String title = null;
    private boolean opened = false;
    private OnExpandListener listener = null;
    private int sectionId;

    public SectionView(Context context, int sectionId) {
        super(context);
        this.sectionId = sectionId;
        init();
    }

    /**
     * The inflated layout is added as the only child. destroy relies on this when it reads child
     * 0's header.
     */
    private void init() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.view_expandable_layout, this, false);
        addView(layout);

        layout.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibility();
                if (listener != null) {
                    if (opened) {
                        listener.onExpanded();
                    } else {
                        listener.onCollapsed();
                    }
                }
            }
        });

        // title is still null during construction, so this clears the title view until setTitle is
        // called.
        setTitle(title);

        // The initial state comes from preferences without animation, so a section that was
        // collapsed before starts collapsed.
        if (isSectionOpened(sectionId)) {
            open();
        } else {
            close();
        }
    }

    /**
     * Replaces any previous content; only one content view is held at a time.
     */
    public void setContentView(View view) {
        ViewGroup expandableLayout = (ViewGroup) findViewById(R.id.expandable_layout);
        expandableLayout.removeAllViews();
        expandableLayout.addView(view);
    }

    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.section_title)).setText(title);
    }

    protected View getEmptyView(String message) {
        TextView emptyView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        emptyView.setLayoutParams(layoutParams);
        emptyView.setTextColor(Color.WHITE);
        emptyView.setGravity(Gravity.CENTER);
        // A null message falls back to a string resource, and the size is applied in pixels from a
        // dimension resource.
        emptyView.setText(message == null ? getResources().getString(R.string.meteoTxt0) : message);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_medium));
        return emptyView;
    }

    public void setTitle(int resId) {
        this.setTitle(getContext().getString(resId));
    }

    /**
     * The animation starts from the current state, then the flag flips and the new state is saved.
     * commit writes it synchronously before the click handler notifies the listener.
     */
    private void toggleVisibility() {
        View view = findViewById(R.id.expandable_layout);
        if (opened) {
            collapse(view);
            ((ImageView) findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.bt_menu_down);
        } else {
            expand(view);
            ((ImageView) findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.bt_menu_up);
        }
        opened = !opened;
        setSectionOpened(sectionId, opened);
    }

    public void open() {
        findViewById(R.id.expandable_layout).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.toggle_button))
                .setBackgroundResource(R.drawable.bt_menu_up);
        opened = true;
        requestLayout();
    }

    public void close() {
        findViewById(R.id.expandable_layout).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.toggle_button))
                .setBackgroundResource(R.drawable.bt_menu_down);
        opened = false;
        requestLayout();
    }

    /**
     * Missing keys default to true, so sections start opened.
     */
    private boolean isSectionOpened(int sectionId) {
        return getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("pager_section_opened_" + sectionId, true);
    }

    private void setSectionOpened(int sectionId, boolean opened) {
        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean("pager_section_opened_" + sectionId, opened).commit();
    }

    /**
     * Clears the header click listener and removes the inflated layout. Later calls that look up
     * its child views will then find nothing.
     */
    public void destroy() {
        listener = null;
        title = null;
        if (getChildCount() > 0) {
            getChildAt(0).findViewById(R.id.header).setOnClickListener(null);
            removeAllViews();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "=[" + sectionId + "/" + title + "/" + opened + "]";
    }

    public static void expand(final View v) {
        // Measured at the parent's width, with the height unbounded to get the full content height
        // to grow to.
        v.measure(MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Starting at 1 px rather than the measured height lets the view grow from near zero once
        // it becomes visible.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height grows linearly with the animation progress; with a 400 px target it
                // is 100 px at 0.25. The final frame switches to WRAP_CONTENT so later content
                // changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // The view shrinks from its last measured height down to zero.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view with GONE and does not set the height. The height
                // param keeps the last shrunk value until expand sets it again.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // With a 400 px start the height is 200 px at 0.5; the int cast rounds the
                    // subtracted part down.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Only one listener is kept; passing null stops notifications, and destroy also clears it.
     */
    public void setOnExpandListener(OnExpandListener listener) {
        this.listener = listener;
    }

}
