/*
 * Draws a row of equal-width tabs as two overlaid horizontal rows in a FrameLayout. The back row
 * holds one clickable view per tab, each with its own background, and borderWidth margins around
 * those views leave gaps that form the divider lines. The front row holds one column per tab, with
 * an image above a text label. The back row's height is the tallest of some throwaway column
 * copies plus borderWidth, so changes to text size, padding or tabs re-measure it. The id lists,
 * back-row children and front-row children stay index-aligned, one entry per addTab.
 */
package com.ixdalio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends FrameLayout {

	private LinearLayout backgroundLayout = null;
	private LinearLayout foregroundLayout = null;
	private int borderWidth = 1;
	/**
	 * Null until a tab is activated, so at first every tab has its bottom border.
	 */
	private Integer activeIndex = null;
	private Integer textSize = null;
	private Integer textColor = null;
	private int tabbarHeight = 0; // cache of current value for use in update, includes borderWidth
	private OnTabClickListener listener = null;
	private List<Integer> textResourceIds = new ArrayList<Integer>();
	private List<Integer> imageBackgroundResourceIds = new ArrayList<Integer>();
	private int bottomPadding = 0;
	private int topPadding = 0;

	public static interface OnTabClickListener {
		/**
		 * @return true to activate the tab
		 */
		public boolean onTabClicked(final View tab, final int index);
	}

	public TabBar(Context context) {
		super(context);
		init();
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setTextSizePx(int size) {
		textSize = size;
		updateTextSize();
		updateBackgroundHeight();
	}

	/**
	 * Builds a preview of each tab with the current text size, colour and padding and measures it
	 * unconstrained, since measure(0, 0) passes UNSPECIFIED specs. With no tabs, a sample one-line
	 * label stands in so that the empty bar still gets a height.
	 */
	private int getMaxInnerViewHeight() {
		final int tabCount = textResourceIds.size(); 
		if (tabCount == 0) {
			View preview = getNewTextView("Foo");
			preview.measure(0, 0);
			return preview.getMeasuredHeight();
		}
		int height = 0;
		for (int i = 0; i < tabCount; i++) {
			View preview = getNewView(textResourceIds.get(i), imageBackgroundResourceIds.get(i));
			preview.measure(0, 0);
			height = Math.max(height, preview.getMeasuredHeight());
		}
		return height;
	}

	private void init() {
		// One pixel per whole density step, rounded down: density 1.5 gives 1 and 3.0 gives 3.
		borderWidth = (int) Math.floor(getResources().getDisplayMetrics().density);

		backgroundLayout = new LinearLayout(getContext()); // contains divider lines
		backgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Runs before any tab or padding exists, so the height is one text line plus the border.
		tabbarHeight = getMaxInnerViewHeight() + borderWidth;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabbarHeight);
		backgroundLayout.setLayoutParams(layoutParams);

		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		foregroundLayout = new LinearLayout(getContext());
		foregroundLayout.setLayoutParams(layoutParams);
		foregroundLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Added first, so the back row lies under the front row.
		addView(backgroundLayout);
		addView(foregroundLayout);
	}
	
	/**
	 * Margin, colour and size are read from the current fields, so labels made later and height
	 * previews both reflect them.
	 */
	private TextView getNewTextView(String text) {
		TextView tv = new TextView(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = bottomPadding;
		tv.setLayoutParams(layoutParams);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		if (textColor != null) tv.setTextColor(textColor);
		if (textSize != null) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return tv;
	}
	
	/**
	 * In each column, child 1 is the label and child 0 the image, as built by getNewView.
	 */
	private void updateTextSize() {
		if (textSize == null) return;
		for (int i = 0; i < foregroundLayout.getChildCount(); i++) {
			ViewGroup column = (ViewGroup) foregroundLayout.getChildAt(i);
			((TextView) column.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	private void updateBackgroundHeight() {
		tabbarHeight = getMaxInnerViewHeight() + borderWidth;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabbarHeight);
		backgroundLayout.setLayoutParams(layoutParams);
	}
	
	/**
	 * Top and bottom padding become margins inside each column rather than padding on this view.
	 * Left and right values are dropped once the rows exist.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		if (foregroundLayout == null) {
			// happens when called in super constructor
			super.setPadding(left, top, right, bottom);
			return;
		}
		setTopPadding(top);
		setBottomPadding(bottom);
	}
	
	@Override
	public void setPaddingRelative(int start, int top, int end, int bottom) {
		if (foregroundLayout == null) {
			// happens when called in super constructor
			super.setPadding(start, top, end, bottom);
			return;
		}
		setTopPadding(top);
		setBottomPadding(bottom);
	}
	
	public void setBottomPadding(int paddingPx) {
		if (foregroundLayout == null) {
			// happens when called in super constructor
			return;
		}
		// The field is updated before updateBackgroundHeight, whose previews read it, so the new
		// height includes the new margin. The existing labels' params are changed in place.
		int pxDelta = paddingPx - bottomPadding;
		bottomPadding = paddingPx;
		for (int i = 0; i < foregroundLayout.getChildCount(); i++) {
			ViewGroup column = (ViewGroup) foregroundLayout.getChildAt(i);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) column.getChildAt(1).getLayoutParams();
			layoutParams.bottomMargin = bottomPadding;
		}
		tabbarHeight += pxDelta;
		updateBackgroundHeight();
	}
	
	public void setTopPadding(int paddingPx) {
		if (foregroundLayout == null) {
			// happens when called in super constructor
			return;
		}
		int pxDelta = paddingPx - topPadding;
		topPadding = paddingPx;
		for (int i = 0; i < foregroundLayout.getChildCount(); i++) {
			ViewGroup column = (ViewGroup) foregroundLayout.getChildAt(i);
			// Child 0 is the image, so its top margin pads the column from above.
			View topView = column.getChildAt(0);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
			layoutParams.topMargin = topPadding;
		}
		tabbarHeight += pxDelta;
		updateBackgroundHeight();
	}
	
	private LinearLayout getNewView(String text, int backgroundDrawableResId) {
		// image above text
		LinearLayout textAndImageLayout = new LinearLayout(getContext());
		// Weight 1 matches the back-row views, so each column lines up over its tab.
		LinearLayout.LayoutParams layoutParams = 
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		textAndImageLayout.setLayoutParams(layoutParams);
		textAndImageLayout.setOrientation(LinearLayout.VERTICAL);
		textAndImageLayout.setGravity(Gravity.CENTER);

		ImageView img = new ImageView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		lp.topMargin = topPadding;
		img.setLayoutParams(lp);
		img.setBackgroundResource(backgroundDrawableResId);
		textAndImageLayout.addView(img);

		textAndImageLayout.addView(getNewTextView(text));
		return textAndImageLayout;
	}

	private LinearLayout getNewView(int textResId, int backgroundDrawableResId) {
		// Resolves the string from resources, so previews and real tabs get the same text.
		return getNewView(getContext().getString(textResId), backgroundDrawableResId);
	}

	public void addTab(int textResId, int backgroundDrawableResId, int tabBackgroundResId) {
		// The lists are appended first so that getMaxInnerViewHeight below includes the new tab.
		textResourceIds.add(textResId);
		imageBackgroundResourceIds.add(backgroundDrawableResId);
		LinearLayout.LayoutParams innerLayoutParams = 
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);

		View tabDived = new View(getContext());
		tabDived.setLayoutParams(innerLayoutParams);
		tabDived.setBackgroundResource(tabBackgroundResId);
		tabDived.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is looked up at click time from the view's place in the back row.
				// Without a listener every tap activates the tab; a listener that returns false
				// leaves the active tab unchanged.
				int indexOf = backgroundLayout.indexOfChild(v);
				if (listener == null || listener.onTabClicked(v, indexOf)) {
					activeIndex = indexOf;
					refreshBorders();
				}
			}
		});
		backgroundLayout.addView(tabDived);

		LinearLayout textAndImageLayout = getNewView(textResId, backgroundDrawableResId);
		foregroundLayout.addView(textAndImageLayout);

		tabbarHeight = getMaxInnerViewHeight() + borderWidth;
		FrameLayout.LayoutParams backgroundLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabbarHeight);
		backgroundLayout.setLayoutParams(backgroundLayoutParams);
		
		// Re-run for all tabs, because the former last tab now needs a right border and the new
		// last tab none.
		refreshBorders();
	}

	/**
	 * Margins are borderWidth on every side except the left of the first tab, the right of the
	 * last tab and the bottom of the active tab. With three tabs and tab 1 active, tab 0 gets
	 * right and bottom, tab 1 left and right, and tab 2 left and bottom.
	 */
	private void refreshBorders() {
		final int tabCount = backgroundLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			View child = backgroundLayout.getChildAt(i);
			boolean first = i == 0;
			boolean last = i == tabCount - 1;
			boolean active = activeIndex != null && i == activeIndex;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
			params.setMargins(first ? 0 : borderWidth, 0, last ? 0 : borderWidth, active ? 0 : borderWidth);
			child.setLayoutParams(params);
		}
	}

	/**
	 * Skips the listener. An index with no tab leaves every tab with its bottom border.
	 */
	public void setActiveIndex(int index) {
		activeIndex = index;
		refreshBorders();
	}

	/**
	 * Applies to the existing labels now and, through the field, to tabs added later.
	 */
	public void setTextColor(int color) {
		textColor = color;
		for (int i = 0; i < foregroundLayout.getChildCount(); i++) {
			LinearLayout column = (LinearLayout) foregroundLayout.getChildAt(i);
			((TextView) column.getChildAt(1)).setTextColor(textColor);
		}
	}
	
	/**
	 * Must be set before tabs are added.
	 * @param borderWidth
	 */
	public void setBorderWidth(int borderWidth) {
		// Only stored: existing margins change at the next refreshBorders call, and the height
		// changes at the next re-measure.
		this.borderWidth = borderWidth;
	}
	
	public void setOnTabClickListener(OnTabClickListener listener) {
		this.listener = listener;
	}

}
