/*
 * Stacks the menus under the main view and uncovers one by moving only the main view's
 * translationX. The opened field is the one state shared by the toggles, the queries and slide. It
 * changes as soon as a slide starts, so the queries already report the target side while the
 * animation runs. Offsets come from the menus' measured widths, so a slide before the first
 * measure pass moves by 0.
 */
package com.ixdalio.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

/**
 * Holds a left menu, an optional right menu and the main view above them. Opening a menu slides
 * the main view aside by that menu's width; the listener hears the start and the end of every
 * slide, opening or closing. Menus open only through toggleLeft and toggleRight: the holder has no
 * swipe gesture, so setEnabled and setAllowInterceptTouch change nothing here.
 */
public class DoubleSlideHolder extends ViewGroup {

	private static final long SLIDE_DURATION = 250;

	public interface OnSlideListener {

		void onSlideStart(boolean opening);

		void onSlideCompleted(boolean opening);

	}

	private View leftMenu;
	private View rightMenu;
	private View mainView;
	private OnSlideListener onSlideListener;
	private boolean redrawDuringSlide = true;
	/**
	 * 1 when the left menu is opened or opening, -1 for the right one, 0 when closed or closing.
	 */
	private int opened = 0;

	public DoubleSlideHolder(Context context) {
		super(context);
	}

	public void setAllowInterceptTouch(boolean allowInterceptTouch) {
		// no swipe gesture, so there is no touch to intercept
	}

	/**
	 * When false, the main view slides as a layer and is not redrawn until the slide ends.
	 */
	public void setRedrawDuringSlide(boolean redrawDuringSlide) {
		this.redrawDuringSlide = redrawDuringSlide;
	}

	public void setLeftMenu(View view) {
		leftMenu = view;
		// Index 0 draws the menu first, under the main view, whatever order the setters run in.
		addView(view, 0);
	}

	public void setRightMenu(View view) {
		rightMenu = view;
		addView(view, 0);
	}

	public void setMainView(View view) {
		mainView = view;
		addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	public boolean isOpened() {
		return opened != 0;
	}

	public boolean isLeftOpened() {
		return opened == 1;
	}

	public boolean isRightOpened() {
		return opened == -1;
	}

	public void close() {
		// Skipping a closed holder spares the listener a start and end pair for a slide that moves
		// nothing.
		if (opened != 0)
			slide(0);
	}

	public void toggleLeft() {
		// With the right menu open, this goes straight to the left one: the main view travels from
		// minus the right width to plus the left width in one slide.
		slide(opened == 1 ? 0 : 1);
	}

	public void toggleRight() {
		slide(opened == -1 ? 0 : -1);
	}

	private void slide(int side) {
		final boolean opening = side != 0;
		// Closing leaves visibility alone, so the open menu stays shown while the main view slides
		// back over it.
		if (opening) {
			// only the menu being opened shows, as wide menus overlap
			leftMenu.setVisibility(side == 1 ? VISIBLE : INVISIBLE);
			if (rightMenu != null)
				rightMenu.setVisibility(side == -1 ? VISIBLE : INVISIBLE);
		}
		opened = side;
		// Example: a 300 px left menu gives translationX 300, a 280 px right menu gives -280, and
		// closing gives 0, all relative to the main view's laid-out position.
		float offset = side == 1 ? leftMenu.getMeasuredWidth() : side == -1 ? -rightMenu.getMeasuredWidth() : 0;

		// a slide still running is cancelled here and reports its end first
		ViewPropertyAnimator animator = mainView.animate().translationX(offset).setDuration(SLIDE_DURATION);
		if (onSlideListener != null)
			onSlideListener.onSlideStart(opening);
		if (!redrawDuringSlide)
			animator.withLayer();
		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (onSlideListener != null)
					onSlideListener.onSlideCompleted(opening);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each menu measures against the holder's full specs, and the holder takes the size its
		// parent offers.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// the right menu lies along the right edge, the others along the left one
			int left = child == rightMenu ? r - l - child.getMeasuredWidth() : 0;
			// Example: in a 1080 px wide holder, a 280 px right menu gets left 800 and spans 800
			// to 1080; every child gets the full height b - t.
			child.layout(left, 0, left + child.getMeasuredWidth(), b - t);
		}
	}

}
