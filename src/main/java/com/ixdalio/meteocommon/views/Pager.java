/*
 * ViewPager that lays out a run of content pages with up to two native-ad pages slotted in at
 * fixed adapter positions, and forwards each page's lifecycle to one of two Page objects.
 * getIdForPosition turns an adapter position into a content id, or -1 for an ad slot, and each
 * view is found again through the position tag set when it is created. The ad positions, the item
 * count and the first-item flags are static, shared by the adapter, the mapping helpers and every
 * Pager instance. EmbeddedOnPageChangeListener drives the hide, show and animation calls as swipes
 * settle.
 */
package com.ixdalio.meteocommon.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.SelectionView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.R;

public class Pager extends ViewPager {
    
    private static final boolean LOG = false;
	
	public static final boolean NATIVE_AD_IN_SELECTOR = false;
	
	/**
	 * Adapter position of the first ad page, or null for none; getAdCount does not count a
	 * negative value.
	 */
	public static Integer NATIVE_AD_POSITION = 2;
	
	public static Integer NATIVE_AD2_POSITION = null;

	/**
	 * Number of content pages, excluding ads; the adapter's getCount adds the ad slots on top.
	 */
	public static int ITEM_COUNT = 10;
	
	/**
	 * These make instantiateItem flag only the first page it creates as first; init and destroy
	 * reset them so a new Pager flags its own first page.
	 */
	private static int firstIndex = -1;
	private static boolean firstIndexDone = false;
	
	private EmbeddedOnPageChangeListener embeddedOnPageChangeListener;
	private Page contentPage;
	private Page adPage;
	private Integer nativeAdPosition = 2;
	private Integer nativeAdPosition2 = 6;
	private Page.SectionListener sectionListener = null;
	
	private SelectionView selector;

	public Pager(Activity activity, SelectionView selector) {
		super(activity.getApplicationContext());
		this.selector = selector;
		sectionListener = new Page.SectionListener() {
			
			@Override
			public void onSectionOpened(int idx) {
				openSections(idx);
			}

			@Override
			public void onSectionClosed(int idx) {
				closeSections(idx);
			}
		};
		init();
	}
	
	/**
	 * E.g. positions 2 and 6 give 2, positions 2 and null give 1.
	 */
	public static int getAdCount() {
	    int count = 0;
	    if (NATIVE_AD_POSITION != null && NATIVE_AD_POSITION >= 0) {
	        count++;
	    }
	    if (NATIVE_AD2_POSITION != null && NATIVE_AD2_POSITION >= 0) {
	        count++;
	    }
	    return count;
	}
	
	public void setCount(int count) {
		this.ITEM_COUNT = count;
		selector.setDotCount(count);
	}
	
	public void setContentPage(Page page) {
		contentPage = page;
		contentPage.setSectionListener(sectionListener);
		// Clearing the last selected position keeps the listener, on its first settled scroll with
		// the new adapter, from hiding or announcing a page of the old one; it then only records
		// the position and starts animations.
		embeddedOnPageChangeListener.lastSelectedPosition = null;
		this.setAdapter(new NoFragmentPageAdapter(getContext(), contentPage, adPage));
		postInvalidate();
	}
	
	public void setAdPage(Page adPage) {
		this.adPage = adPage;
		// Without a content page no adapter is built yet; setContentPage picks up the stored ad
		// page later.
		if (contentPage != null) {
			embeddedOnPageChangeListener.lastSelectedPosition = null;
			this.setAdapter(new NoFragmentPageAdapter(getContext(), contentPage, this.adPage));
			postInvalidate();
		}
	}
	
	public void openSections(int sectionIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A ViewPager child may be a frame layout of this class name wrapping the page; the
            // tagged page view is then its first child.
            if (child.getClass().getSimpleName().equals("NoSaveStateFrameLayout")) {
            	child = ((ViewGroup)child).getChildAt(0);
            }
			Object tag = child.getTag();
			if (tag != null) {
				// The tag is the adapter position set in instantiateItem, so only pages currently
				// attached to the pager receive the section change.
				int position = Integer.parseInt(tag.toString());
				int id = getIdForPosition(position, adPage);
				if (id == -1) {
					adPage.openSection(child, position, id, sectionIndex);
				} else {
					contentPage.openSection(child, position, id, sectionIndex);
				}
			}
		}
	}
	
	public void closeSections(int sectionIndex) {
		for (int i = 0; i < getChildCount(); i++) {
		    View child = getChildAt(i);
            if (child.getClass().getSimpleName().equals("NoSaveStateFrameLayout")) {
                child = ((ViewGroup)child).getChildAt(0);
            }
			Object tag = child.getTag();
			if (tag != null) {
				int position = Integer.parseInt(tag.toString());
                int id = getIdForPosition(position, adPage);
                if (id == -1) {
                    adPage.closeSection(child, position, id, sectionIndex);
                } else {
                    contentPage.closeSection(child, position, id, sectionIndex);
                }
			}
		}
	}
	
	private void init() {
		
		firstIndex = -1;
		firstIndexDone = false;
		
		// id
		this.setId(ViewUtil.generateViewId());
		
		// background
		this.setBackgroundColor(getContext().getResources().getColor(R.color.black));
		
		// view size
		this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// no overscroll
		setOverScrollModeNewApi();
		
		// margins between pages
		int margin = getResources().getDimensionPixelOffset(R.dimen.pager_margin) * 2;
		this.setPageMargin(margin);
		
		// embedded listener
		embeddedOnPageChangeListener = new EmbeddedOnPageChangeListener(this, selector);
		// The listener is created here, before any adapter, because setContentPage and setAdPage
		// reset its lastSelectedPosition.
		setOnPageChangeListener(embeddedOnPageChangeListener);
		
		sectionListener = new Page.SectionListener() {
			
			@Override
			public void onSectionOpened(int idx) {
				openSections(idx);
			}

			@Override
			public void onSectionClosed(int idx) {
				closeSections(idx);
			}
		};
	}
	
	private void setOverScrollModeNewApi() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	/**
	 * Rafraichit le contenu de la page pub
	 */
	public void refreshAdPage() {
	    // Uses the instance copies of the ad positions, then tells the ad page the refresh is
	    // done; with no ad page nothing happens.
	    if (adPage != null) {
	        if (nativeAdPosition != null && nativeAdPosition >= 0) {
	            refresh(nativeAdPosition);
	        }	        
	        if (nativeAdPosition2 != null && nativeAdPosition2 >0) {
                refresh(nativeAdPosition2);
            }
	        adPage.setRefreshDone();
	    }
	}
	
	/**
	 * With no ad page no position counts as an ad, matching the adapter count, which then leaves
	 * the ad slots out.
	 */
	private boolean isAdPage(int position) {
	    if (adPage == null) {
	        return false;
	    }
	    if (NATIVE_AD_POSITION != null && position == NATIVE_AD_POSITION) {
	        return true;
	    }
	    if (NATIVE_AD2_POSITION != null && position == NATIVE_AD2_POSITION) {
            return true;
        }
	    return false;
	}
	
	/**
	 * Rafraichit le contenu de toutes les pages sauf de la pub
	 */
	public void refreshContentPages() {
		// Loops over every adapter position, ads included, and skips the ad pages.
		for (int i = 0; i < getItemCount() + (adPage != null ? getAdCount() : 0); i++) {
            // findViewWithTag returns null for a position whose view is not attached, and refresh
            // passes that null view on to the page.
            if (!isAdPage(i)) {
                refresh(i);
            }
        }
	    contentPage.setRefreshDone();
	}

	/**
	 * Rafraichit le contenu des pages visibles
	 */
	public void refresh() {
	    // Only attached, tagged children are refreshed, then both pages are told the refresh is
	    // done.
	    for (int i = 0; i < getChildCount(); i++) {
	        View child = getChildAt(i);
	        if (child.getTag() != null) {
	            int position = Integer.parseInt(child.getTag().toString());
	            refresh(position);
	        }
	    }
	    contentPage.setRefreshDone();
	    if (adPage != null) {
	        adPage.setRefreshDone();
	    }
	}
	
	public void refresh(int position) {
		int id = getIdForPosition(position, adPage);
	    refresh(position, id);
	}
	
	public void refresh(int position, int id) {
		// The lookup matches because findViewWithTag compares with equals and the tag was stored
		// as an Integer; id -1 routes to the ad page, any other id to the content page.
		ViewGroup v = (ViewGroup)findViewWithTag(position);
		if (id == -1) {
			adPage.refresh(v, position, id);
		} else {
			contentPage.refresh(v, position, id);
		}
	}
	
	public void showPage(int position) {
		int id = getIdForPosition(position, adPage);
		showPage(position, id);
	}
	
	public void showPage(int position, int id) {
		ViewGroup v = (ViewGroup)findViewWithTag(position);
		if (id == -1) {
			adPage.showPage(v, position, id);
		} else {
            if (contentPage == null) {
                // A missing content page is reported to Analytics instead of throwing.
                Analytics.getInstance(getContext()).onError("Pager.showPage: contentPage is null, position=" + position + " id=" + id + " v=" + v);
            } else {
                contentPage.showPage(v, position, id);
            }
		}
	}
	
	public void startAnimations(int position) {
		int id = getIdForPosition(position, adPage);
		startAnimations(position, id);
	}
	
	public void startAnimations(int position, int id) {
		ViewGroup v = (ViewGroup)findViewWithTag(position);
		if (id == -1) {
			if (adPage != null) {
				adPage.startAnimations(v, position, id);
			}
		} else {
		    if (contentPage != null) {
		        contentPage.startAnimations(v, position, id);
		    }
		}
	}
    
    public void hidePage(int position) {
        int id = getIdForPosition(position, adPage);
        hidePage(position, id);
    }
    
    public void hidePage(int position, int id) {
        ViewGroup v = (ViewGroup)findViewWithTag(position);
        // Unlike the other dispatchers, hidePage skips the call when the view is not attached, so
        // the page never gets a null view here.
        if (v != null) {
            if (id == -1) {
                adPage.hidePage(v, position, id);
            } else {
                contentPage.hidePage(v, position, id);
            }
        }
    }
	
	public void stopAnimations(int position) {
		int id = getIdForPosition(position, adPage);
		stopAnimations(position, id);
	}
	
	public void stopAnimations(int position, int id) {
		ViewGroup v = (ViewGroup)findViewWithTag(position);
		if (id == -1) {
			if (adPage != null) {
				adPage.stopAnimations(v, position, id);
			}
		} else {
		    if (contentPage != null) {
		        contentPage.stopAnimations(v, position, id);
		    }
		}
	}
	
	public void setOnPageReallySelectedListener(Page.OnPageReallySelectedListener listener) {
	    embeddedOnPageChangeListener.setOnPageReallySelectedListener(listener);
	}
	
	/**
	 * Builds page views directly, without fragments, handing creation and destruction to the
	 * content or ad page chosen by position.
	 */
	private static class NoFragmentPageAdapter extends PagerAdapter {
		
		private Page contentPage;
		private Page adPage;
		private Context context;
		
		public NoFragmentPageAdapter(Context context, Page contentPage, Page adPage) {
			this.context = context;
			this.contentPage = contentPage;
			this.adPage = adPage;
		}

		@Override
		public int getCount() {
			// E.g. 10 content items with ads at 2 and 6 give 12 positions, 0 to 11.
			return adPage != null ? ITEM_COUNT + getAdCount() : ITEM_COUNT;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A null container gets a standalone error view asking the user to relaunch; it is not
			// added to any pager.
			if (container == null) {
				return getErrorView(context);
			}
			int id = getIdForPosition(position, adPage);
			
			boolean first = false;
			if (firstIndex == -1 && !firstIndexDone) {
				firstIndex = position;
				firstIndexDone = true;
				first = true;
			}

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Page page = getPageForPosition(position, contentPage, adPage);
			View v = page.onCreateView(inflater, (ViewGroup) container, position, id, first);
			// The position tag is how the Pager's dispatch methods and section fan-out find this
			// view again.
			v.setTag(position);
			((ViewPager)container).addView(v);
			return v;
		}
						
		@Override
		public void destroyItem(View container, int position, Object object) {
			int id = getIdForPosition(position, adPage);
			Page page = getPageForPosition(position, contentPage, adPage);
			View v = (View)object;
			// The page releases the view before it is removed from the container.
			page.onDestroyView(v, position, id);
			((ViewPager)container).removeView(v);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}

	private static Page getPageForPosition(int position, Page contentPage, Page adPage) {
		if (adPage == null) {
			return contentPage;
		}
		if ((NATIVE_AD_POSITION != null && position == NATIVE_AD_POSITION) || (NATIVE_AD2_POSITION != null && position == NATIVE_AD2_POSITION)) {
			return adPage;
		} else {
			return contentPage;
		}
	}
	
	public int getIdForPosition(int position) {
	    boolean hasAd = adPage != null;
	    return getIdForPosition(position, hasAd);
	}
	
	private static int getIdForPosition(int position, Page adPage) {
	    boolean hasAd = adPage != null;
	    return getIdForPosition(position, hasAd);
	}
	
	public static int getIdForPosition(int position, boolean hasAd) {
		return getIdForPosition(position, hasAd, NATIVE_AD_POSITION, NATIVE_AD2_POSITION);
	}
	
	/**
	 * Subtracts the ad slots before the position and returns -1 on an ad slot. With ads at 2 and
	 * 6: positions 0 and 1 give ids 0 and 1, 2 gives -1, 3 to 5 give 2 to 4, 6 gives -1, 7 gives
	 * 5. The second ad position is only tested after the first, so it is assumed to be the larger.
	 */
	private static int getIdForPosition(int position, boolean hasAd, Integer adPosition, Integer adPosition2) {
	    if (hasAd && adPosition != null) {
            if (position < adPosition) {
                return position;
            } else if (position == adPosition) {
                return -1;
            } else if (adPosition2 == null) {
                return position - 1;
            } else if (position < adPosition2) {
                return position - 1;
            } else if (position == adPosition2) {
                return -1;
            } else {
                return position - 2;
            }
        } else {
            return position;
        }
    }
	
	/**
	 * Inverse of getIdForPosition using the static ad positions, regardless of whether an ad page
	 * exists. With ads at 2 and 6: id 1 stays 1, id 4 becomes 5, id 5 becomes 7; -1 stays -1.
	 */
	public static int getPositionForId(int id) {
	    if (id == -1) {
	        return -1;
	    }
	    if (NATIVE_AD_POSITION == null) {
	        return id;
	    } else {
	        if (id < NATIVE_AD_POSITION) {
	            return id;
	        } else if (NATIVE_AD2_POSITION == null) {
	            return id + 1;
	        } else if (id < NATIVE_AD2_POSITION - 1) {
	            return id + 1;
	        } else {
	            return id + 2;
	        }
	    }
	}
	
	private static View getErrorView(Context context) {
		RelativeLayout view = new RelativeLayout(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView text = new TextView(context);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		text.setLayoutParams(textLayoutParams);
		text.setText("Please quit and launch again");
		view.addView(text);
		return view;
	}
	
	/**
	 * Destruction des vues et du contenu.
	 */
	public void destroy() {
        // Attached page views get onDestroyView before the page references they dispatch through
        // are cleared.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            if (tag != null) {
                int position = Integer.parseInt(tag.toString());
                Page page = getPageForPosition(position, contentPage, adPage);
                page.onDestroyView(child, position, getIdForPosition(position, adPage));
            }
        }

		selector = null;
		embeddedOnPageChangeListener = null;
		this.setAdapter(null);
		adPage = null;
		contentPage = null;
		firstIndex = -1;
		firstIndexDone = false;
		sectionListener = null;
	}

	public Page getContentPage() {
		return contentPage;
	}
	
	public int getItemCount() {
		return ITEM_COUNT;
	}

	/**
	 * The static copies drive the id mapping, ad counting and adapter count for every Pager; the
	 * instance copies are read only by refreshAdPage.
	 */
	public void setNativeAdPositions(Integer nativeAdPosition, Integer nativeAdPosition2) {
		this.nativeAdPosition = nativeAdPosition;
		this.nativeAdPosition2 = nativeAdPosition2;
		
		Pager.NATIVE_AD_POSITION = nativeAdPosition;
		Pager.NATIVE_AD2_POSITION = nativeAdPosition2;
	}
	
	private static class EmbeddedOnPageChangeListener implements OnPageChangeListener {

		private Pager pager;
		private SelectionView selector;
		private Page.OnPageReallySelectedListener listener;
		/**
		 * Adapter position of the last page the scroll settled on, or null until the first settle
		 * after an adapter is set.
		 */
		private Integer lastSelectedPosition;

		public EmbeddedOnPageChangeListener(Pager pager, SelectionView selector) {
			this.pager = pager;
			this.selector = selector;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        // An offset of a full page width is treated as resting on the next page.
	        if (positionOffsetPixels >= (pager.getWidth())) {
				position++;
				positionOffsetPixels = 0;
			}
			int id = getIdForPosition(position, pager.adPage);
			// Zero offset means the pager rests on position. Swiping from 3 to 4 with an ad at 2:
			// while dragging, position is 3, so only 3 stops animating; on settling at 4, page 3
			// (id 2) is hidden, the dot for id 3 is set, the listener gets (3, 4, 3), page 4 is
			// shown and its animations start.
			if (positionOffsetPixels == 0) {
				if (lastSelectedPosition != null && lastSelectedPosition != position) {
					int oldId = getIdForPosition(lastSelectedPosition, pager.adPage);
					pager.hidePage(lastSelectedPosition, oldId);
					if (selector != null) {
						selector.setActiveDot(id);
					}
					if (listener != null) {
						listener.onPageReallySelected(lastSelectedPosition, position, id);
					}
					pager.showPage(position, id);
				}
				// Animations are restarted on every settled callback, even when the page did not
				// change.
				lastSelectedPosition = position;
				pager.startAnimations(position, id);
			} else {
				pager.stopAnimations(position, id);
				// Dragging back from 4 to 3 reports position 3, so the page being left, 4, also
				// has its animations stopped here.
				if (lastSelectedPosition != null && lastSelectedPosition != position) {
					int oldId = getIdForPosition(lastSelectedPosition, pager.adPage);
					pager.stopAnimations(lastSelectedPosition, oldId);
				}
			}
		}

		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Left empty: selection is detected from scroll offsets instead.
		 */
		public void onPageSelected(int position) {
		}

		public void setOnPageReallySelectedListener(Page.OnPageReallySelectedListener listener) {
			this.listener = listener;
		}
		
	}
	
}
