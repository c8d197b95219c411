/*
 * Supplies one MoreappsFragment per item and, as the pager's scroll listener, fades the pages
 * around the current one. Pages are created lazily through getItem. They are later found again by
 * the tag FragmentPagerAdapter gives them, which getFragmentTag rebuilds from the pager's view ID
 * and position. getRootView uses that tag to reach each page's root layout. onPageScrolled sets
 * the alpha of up to five pages around the scroll position, using zero-length AlphaAnimations that
 * keep their end state.
 */
package com.ixdalio.android.moreapps;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.R;
import com.ixdalio.android.view.ScalableLinearLayout;

/**
 * Pager adapter.
 *
 */
public class MoreappsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener  {

	/**
	 * Moreapps.
	 */
	private Moreapps moreapps;

	/**
	 * Fragment manager.
	 */
	private FragmentManager fm;

	/**
	 * Pager.
	 */
	private ViewPager pager;
	
	/**
	 * Constructor.
	 * @param pager pager
	 * @param fm fragment manager
	 * @param moreapps moreapps
	 */
	public MoreappsPagerAdapter(ViewPager pager, FragmentManager fm, Moreapps moreapps) {
		super(fm);
		// The manager is also kept here so getRootView can look up fragments by tag.
		this.fm = fm;
		this.moreapps = moreapps;
		this.pager = pager;
	}

	@Override
	public Fragment getItem(int pos) {
		boolean first = pos == 0;
		// FragmentPagerAdapter calls getItem only when no fragment exists under the page's tag, so
		// each call builds a fresh page from the current moreapps.
		Fragment fragment = MoreappsFragment.newInstance(pager.getContext(), moreapps, pos,  first);
		return fragment;
	}

	@Override
	public int getCount() {
		// The count follows the item list, so an empty Moreapps gives a pager with no pages.
		return moreapps.size();
	}

	/**
	 * Left empty because only scroll offsets drive the fade.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
		// position is the page at the left edge, and positionOffset runs from 0 towards 1 as the
		// next page slides in; pages out of range or not yet created come back null and are
		// skipped.
		final ScalableLinearLayout view0 = getRootView(position);
		final ScalableLinearLayout view1 = getRootView(position+1);
		final ScalableLinearLayout view2 = getRootView(position+2);
		final ScalableLinearLayout viewm1 = getRootView(position-1);
		final ScalableLinearLayout viewm2 = getRootView(position-2);
		
		
		// fast animation
		float one = 1.0f;
		float zero = 0.0f;

		// speed of animation
		long speed = 0L;
		
		// A duration of 0 with fillAfter makes each animation apply its alpha at once and keep it.
		if(view0 != null) {
			view0.setVisibility(View.VISIBLE);
			// The current page dims as it leaves: offset 0 gives 1.0, 0.5 gives 0.65, and near 1
			// it gives almost 0.3.
			float alpha = one - positionOffset*0.7f;
			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(speed);
			animation.setFillAfter(true);
			view0.startAnimation(animation);
		}
		if(view1 != null) {
			view1.setVisibility(View.VISIBLE);
			// The incoming page brightens the opposite way, from 0.3 to almost 1.0, so the two
			// pages cross at offset 0.5.
			float alpha = 0.3f + positionOffset*0.7f;
			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(speed);
			animation.setFillAfter(true);
			view1.startAnimation(animation);
		}
		if(view2 != null) {
			view2.setVisibility(View.VISIBLE);
			// Stays below 0.1 until the offset passes about 0.913 (2.1/2.3), so the page two ahead
			// is transparent and then invisible for most of the swipe, reaching nearly 0.3 as it
			// becomes the next neighbour.
			float alpha = -2.0f + positionOffset*2.3f;

			if(alpha < 0.1f) {
				AlphaAnimation animation = new AlphaAnimation(zero, zero);
				animation.setDuration(speed);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation anim) {
						// Marks the view INVISIBLE once the zero-alpha animation ends; the
						// setVisibility(VISIBLE) above undoes this on a later scroll.
						view2.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(
							Animation anim) {
						// nop
					}

					@Override
					public void onAnimationStart(Animation anim) {
						// nop
					}
				});
				view2.startAnimation(animation);
			} else {
				AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
				animation.setDuration(speed);
				animation.setFillAfter(true);
				view2.startAnimation(animation);
			}
		}
		
		if(viewm1 != null) {
			viewm1.setVisibility(View.VISIBLE);
			// The previous page starts at 0.3 and drops below 0.1 once the offset passes about
			// 0.087 (0.2/2.3), after which it is hidden like the page two ahead.
			float alpha = 0.3f + -2.3f*positionOffset;
			if(alpha < 0.1f) {
				AlphaAnimation animation = new AlphaAnimation(zero, zero);
				animation.setDuration(speed);
				animation.setFillAfter(true);				
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation anim) {
						viewm1.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(
							Animation anim) {
						// nop
					}

					@Override
					public void onAnimationStart(Animation anim) {
						// nop
					}
				});
				viewm1.startAnimation(animation);
			} else {
				AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
				animation.setDuration(speed);
				animation.setFillAfter(true);
				viewm1.startAnimation(animation);
			}
		}
		// The page two positions back is kept invisible throughout a scroll.
		if(viewm2 != null) {
			viewm2.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns root view for pager index.
	 * @param index pager index
	 * @return root view
	 */
	private ScalableLinearLayout getRootView(int index) {
		String tag = getFragmentTag(index);
		Fragment fragment = fm.findFragmentByTag(tag);
		// These checks return null for positions with no fragment or no created view, including
		// negative indexes and indexes past the last page.
		if(fragment == null) {
			return null;
		}
		View view = fragment.getView();
		if(view == null) {
			return null;
		}
		return (ScalableLinearLayout)view.findViewById(R.id.root);
	}
	
	/**
	 * Returns fragment's tag
	 * @param index
	 * @return tag
	 */
	private String getFragmentTag(int index) {
		// Matches the tag format FragmentPagerAdapter uses when adding its fragments, e.g. pager
		// ID 7 and index 2 give android:switcher:7:2.
		return "android:switcher:" + pager.getId() + ":" + index;
	}
}
