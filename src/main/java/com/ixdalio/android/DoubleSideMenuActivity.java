/*
 * Base activity that, when wrapping is on, builds a sliding frame around the subclass layout: a
 * left list menu, an optional right list menu, and a main column whose title bar holds two menu
 * buttons above the supplied view. Setup order matters. setWrapContentView, setMaxDrawerWidth and
 * setOnSlideListener are read once by setContentView when it builds the frame, so they must come
 * before it. The side menu adapters can only be set afterwards, because the ListViews are created
 * there. Button taps, the menu key and the back key all go through toggleLeft, toggleRight and
 * close on the DoubleSlideHolder. A Handler created in onCreate runs progress dialog, toast and
 * alert work on the main thread, and further helpers open store pages, URLs and rating prompts.
 */
package com.ixdalio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.R;

import java.util.List;

/**
 * Abstract Activity with left and right menu.
 * 
 * 
 */
public abstract class DoubleSideMenuActivity extends FragmentActivity {

	/**
	 * Compile-time switch; while false, every APPLOG info trace in this class is skipped.
	 */
	private static final boolean LOG = false;

	/**
	 * Layout for the menu
	 */
	private DoubleSlideHolder doubleSlideHolder;
	/**
	 * Layout for the title bar
	 */
	private LinearLayout titleLayout;
	/**
	 * List of menu for the left menu
	 */
	private ListView leftMenuList;
	/**
	 * List of menu for the right menu
	 */
	private ListView rightMenuList;
	/**
	 * Image view for the left menu button
	 */
	private ImageView leftMenuButton;
	/**
	 * Title view
	 */
	private View titleView;
	/**
	 * Image view for the right menu button
	 */
	private ImageView rightMenuButton;

	/**
	 * listener of a slide event
	 */
	private DoubleSlideHolder.OnSlideListener onSlideListener;
	/**
	 * Do we instantiate the double side menu with the method {@link #setContentView(View)} ?
	 */
	private boolean wrapContentView = false;
	/**
	 * Flag for activity with a right side menu
	 */
	private boolean hasRightMenu = true;
	
	/**
	 * A value of -1 means no cap. It is set either in pixels or as a fraction of the screen width,
	 * and is only read by a wrapped setContentView, so it must be set before that call.
	 */
	private int maxDrawerWidth = -1;
	protected Handler mHandler;
	/**
	 * Progress dialog
	 */
	private Dialog mProgressDial;
	/**
	 * Holds the last value requested through setShowProgressDialog. It is written before the
	 * posted show or dismiss has actually run.
	 */
	private volatile boolean mShowProgressDial;
	/**
	 * Toast
	 */
	protected Toast mToast;

	/**
	 * Stays null until setTitleViewResourceId is called; setTitle in wrapped mode throws while it
	 * is null.
	 */
	private Integer textViewResourceId;

	/**
	 * Kept so that adapters attached later by setLeftSideMenu or setRightSideMenu receive the
	 * value passed to setCountry earlier.
	 */
	private String country = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.onCreate");

		super.onCreate(savedInstanceState);

		// Each field is only created when still null, so a subclass may assign its own handler,
		// dialog or toast before calling super.onCreate.
		if (mHandler == null)
			mHandler = new Handler();
		if (mProgressDial == null)
			mProgressDial = new ProgressBarDialog(this);
		if (mToast == null)
			mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
	}

	@Override
	protected void onDestroy() {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.onDestroy");
		// Posts a dismiss so the dialog is not left showing. Clearing the reference only when
		// finishing also makes any show posted afterwards skip through its null check.
		setShowProgressDialog(false);
		if (isFinishing())
			mProgressDial = null;
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.setContentView layoutResId");

		// Inflated with no parent so the view can be placed inside the wrapping frame. Layout
		// params declared on the XML root are therefore not applied.
		setContentView(this.getLayoutInflater().inflate(layoutResID, null, false));
	}

	@Override
	public void setContentView(View view) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.setContentView view");

		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		// Falls back to the wrapContentView flag, so setWrapContentView must be called before any
		// of the standard setContentView overloads.
		setContentView(view, params, wrapContentView);
	}

	/**
	 * When wrap is true, every call builds a new holder and new menu views, replacing the earlier
	 * ones. When false, it clears doubleSlideHolder, so setTitle, isOpened, close and the key
	 * handling behave as in a plain activity.
	 */
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params, boolean wrap) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.setContentView view wrap=" + wrap);
		
		if (wrap) {
			doubleSlideHolder = new DoubleSlideHolder(this);
			ViewGroup.LayoutParams holderLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			doubleSlideHolder.setLayoutParams(holderLayoutParams);
			doubleSlideHolder.setEnabled(false);
			doubleSlideHolder.setAllowInterceptTouch(false);
			doubleSlideHolder.setRedrawDuringSlide(false);

			// layout for menu list and main view
			LinearLayout.LayoutParams buttonLayoutParams;

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Drawer width is the full screen width minus one menu button, then capped by
			// maxDrawerWidth when positive. For example, 1080 px minus a 144 px button gives 936,
			// and a cap from a 0.8 fraction (864) lowers it to 864.
			int halfWidth = metrics.widthPixels;
			int buttonWidth = getResources().getDimensionPixelSize(R.dimen.menu_button);
			halfWidth -= buttonWidth;
			if (maxDrawerWidth > 0) {
				if (halfWidth > maxDrawerWidth)
					halfWidth = maxDrawerWidth;
			}
			
			leftMenuList = new ListView(this);
			leftMenuList.setLayoutParams(new ViewGroup.LayoutParams(halfWidth, ViewGroup.LayoutParams.MATCH_PARENT));

			LinearLayout mainViewLayout = new LinearLayout(this);
			mainViewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mainViewLayout.setBackgroundColor(getResources().getColor(R.color.title_background));
			mainViewLayout.setOrientation(LinearLayout.VERTICAL);

			titleLayout = new LinearLayout(this);
			// The title bar height equals the button dimension, so the square buttons and the
			// title share one row.
			titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonWidth));
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);

			leftMenuButton = new ImageView(this);
			ViewGroup.LayoutParams leftButtonLayoutParams = new ViewGroup.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			leftMenuButton.setLayoutParams(leftButtonLayoutParams);
			leftMenuButton.setBackgroundResource(R.drawable.btmenu);
			leftMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickOnLeftMenuButton(v);
				}
			});

			titleView = new View(this);
			// Weight 1 lets the title fill whatever space the two fixed-width buttons leave.
			buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			titleView.setLayoutParams(buttonLayoutParams);

			// Children are added in the order left button, title, right button. setTitleView
			// relies on the title's index to swap it in place.
			titleLayout.addView(leftMenuButton);
			titleLayout.addView(titleView);

			rightMenuButton = new ImageView(this);
			leftButtonLayoutParams = new ViewGroup.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			rightMenuButton.setLayoutParams(leftButtonLayoutParams);
			rightMenuButton.setBackgroundResource(R.drawable.btmenu);
			rightMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickOnRightMenuButton(v);
				}
			});
			titleLayout.addView(rightMenuButton);
			// The right button is still created and added, only hidden.
			// setRightMenuButtonBackgroundResource with a listener can later show it even when
			// there is no right menu.
			if (!hasRightMenu) {
				rightMenuButton.setVisibility(View.GONE);
			}

			mainViewLayout.addView(titleLayout);
			// With null params, the view gets addView's default LinearLayout params.
			if (params == null)
				mainViewLayout.addView(view);
			else
				mainViewLayout.addView(view, params);

			doubleSlideHolder.setLeftMenu(leftMenuList);
			// rightMenuList is only created here. Without a right menu it stays null, yet
			// setRightSideMenu and toggleRight use it directly.
			if (hasRightMenu) {
				rightMenuList = new ListView(this);
				rightMenuList.setLayoutParams(new ViewGroup.LayoutParams(halfWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				doubleSlideHolder.setRightMenu(rightMenuList);
			}
			doubleSlideHolder.setMainView(mainViewLayout);
			// Only a listener registered before this call is passed on; calling setOnSlideListener
			// later does not reach the current holder.
			if (onSlideListener != null)
				doubleSlideHolder.setOnSlideListener(onSlideListener);
			super.setContentView(doubleSlideHolder);
		} else {
			doubleSlideHolder = null;
			if (params == null)
				super.setContentView(view);
			else
				super.setContentView(view, params);
		}
	}

	/**
	 * Close an opened menu on back key, toggle the left menu on menu key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.onKeyDown keyCode=" + keyCode);

		// Back key closes an opened menu
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only consumes the event while a menu is open; otherwise the default back
			// handling runs.
			if (doubleSlideHolder != null && doubleSlideHolder.isOpened()) {
				if (LOG)
					Log.i("APPLOG", "DoubleSideMenuActivity.onKeyDown KEYCODE_BACK close menu");
				close();
				return true;
			}
		}

		// Menu key show menu
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// In wrapped mode the menu key is always consumed and goes to toggleLeft. If the right
			// menu is open, toggleLeft closes it.
			if (doubleSlideHolder != null) {
				if (LOG)
					Log.i("APPLOG", "DoubleSideMenuActivity.onKeyDown KEYCODE_MENU opens left menu");
				toggleLeft();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Size of the drawer based, up to a max size
	 * 
	 * @param pourcent
	 *            max size as a fraction of the screen width
	 */
	public void setMaxDrawerWidth(float pourcent) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.setMaxDrawerWidth = " + pourcent);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, 0.75 on a 1080 px wide screen stores 810. The call must come before
		// setContentView to take effect.
		maxDrawerWidth = Math.round(metrics.widthPixels * pourcent);
	}

	/**
	 * Set the adapter to be used for the left side menu view
	 * 
	 * @param adapter
	 */
	public void setLeftSideMenu(final ListAdapter adapter) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.setLeftSideMenu");

		// leftMenuList exists only after a wrapped setContentView. The adapter must be a
		// MenuListAdapter whose items are MenuListItem, because clicks and the country are
		// forwarded through those casts.
		leftMenuList.setAdapter(adapter);
		// Each click is dispatched to the item at its position, so the items carry their own
		// actions.
		leftMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MenuListItem) adapter.getItem(position)).onItemClick(parent, view, position, id);
			}
		});
		leftMenuList.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The item's return value decides whether the long click is consumed.
				return ((MenuListItem) adapter.getItem(position)).onItemLongClick(parent, view, position, id);
			}
		});
		
		((MenuListAdapter)adapter).setCountry(country);
	}

	/**
	 * Set the adapter to be used for the right side menu view
	 * 
	 * @param adapter
	 */
	public void setRightSideMenu(final ListAdapter adapter) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.setRightSideMenu");

		// Same wiring as the left menu; rightMenuList is null unless a right menu was built.
		rightMenuList.setAdapter(adapter);
		rightMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MenuListItem) adapter.getItem(position)).onItemClick(parent, view, position, id);
			}
		});
		rightMenuList.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return ((MenuListItem) adapter.getItem(position)).onItemLongClick(parent, view, position, id);
			}
		});
		
		((MenuListAdapter)adapter).setCountry(country);
	}

	/**
	 * Stores the value for adapters attached later and pushes it to any adapter already attached.
	 * Both lists are null-checked, so this may be called before setContentView.
	 */
	public void setCountry(String country) {
		this.country = country;
		if (rightMenuList != null) {
			if (rightMenuList.getAdapter() != null)
				((MenuListAdapter)rightMenuList.getAdapter()).setCountry(country);
		}
		if (leftMenuList != null) {
			if (leftMenuList.getAdapter() != null)
				((MenuListAdapter)leftMenuList.getAdapter()).setCountry(country);
		}
	}

	/**
	 * Left menu button listener.
	 * 
	 * @param v
	 */
	public void onClickOnLeftMenuButton(View v) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.onClickLeftMenuButton");

		toggleLeft();
	}

	/**
	 * Open or close the left menu
	 */
	public void toggleLeft() {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.toggleLeft");

		// If either side is open, this closes it rather than switching to the left side.
		if (doubleSlideHolder.isOpened()) {
			doubleSlideHolder.close();
		} else {
			// scrolling to top
			if (!doubleSlideHolder.isLeftOpened())
				leftMenuList.scrollTo(0, 0);
			doubleSlideHolder.toggleLeft();
		}
	}

	/**
	 * Right menu button listener.
	 * 
	 * @param v
	 */
	public void onClickOnRightMenuButton(View v) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.onClickOnRightMenuButton");
		toggleRight();
	}

	/**
	 * Open or close the right menu
	 */
	public void toggleRight() {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.toggleRight");
		// Mirrors toggleLeft for the right list, including the scroll reset when opening from
		// closed.
		if (doubleSlideHolder.isOpened()) {
			doubleSlideHolder.close();
		} else {
			// scrolling to top
			if (!doubleSlideHolder.isRightOpened())
				rightMenuList.scrollTo(0, 0);
			doubleSlideHolder.toggleRight();
		}
	}

	/**
	 * @return the left menu adapter
	 */
	public ListAdapter getLeftMenuAdapter() {
		// Returns null until a wrapped setContentView has created the list.
		if (leftMenuList == null)
			return null;
		return leftMenuList.getAdapter();
	}

	public ListView getLeftMenuListView() {
		return leftMenuList;
	}

	/**
	 * @return the right menu adapter
	 */
	public ListAdapter getRightMenuAdapter() {
		if (rightMenuList == null)
			return null;
		return rightMenuList.getAdapter();
	}

	public ListView getRightMenuListView() {
		return rightMenuList;
	}

	/**
	 * @return if left or right slide menu is opened
	 */
	public boolean isOpened() {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.isOpened");
		// Without a holder there is no menu, so nothing can be open.
		if (doubleSlideHolder == null)
			return false;
		return doubleSlideHolder.isOpened();
	}

	/**
	 * @return if left or right slide menu is closed
	 */
	public boolean isClosed() {
		
		return !isOpened();
	}

	/**
	 * @return true if the menu was opened
	 */
	public boolean close() {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.close");
		// Hides the keyboard before closing. The return value tells the caller whether anything
		// was closed; removeADS ignores it.
		if (doubleSlideHolder != null && doubleSlideHolder.isOpened()) {
			hideKeyboard();
			doubleSlideHolder.close();
			return true;
		}
		return false;
	}

	public void setTitleViewResourceId(int titleTextViewResourceId) {
		this.textViewResourceId = titleTextViewResourceId;
	}

	/**
	 * Replace the title view
	 */
	public void setTitleView(View titleView) {
		// indexOfChild gives -1 if the current title is not in the bar. addView at -1 then appends
		// the new title at the end, after the right button.
		int titleIndex = titleLayout.indexOfChild(this.titleView);
		if (titleIndex >= 0) {
			titleLayout.removeViewAt(titleIndex);
		}
		// A new view already attached to a layout is then detached from it.
		ViewGroup parent = (ViewGroup) titleView.getParent();
		// The detach is needed because addView throws IllegalStateException for a child that still
		// has a parent.
		if (parent != null) {
			parent.removeView(titleView);
		}

		this.titleView = titleView;
		titleLayout.addView(titleView, titleIndex);
	}

	/**
	 * Sets the id first, so a later setTitle can find the TextView inside the new view.
	 */
	public void setTitleView(View titleView, int titleTextViewResourceId) {
		setTitleViewResourceId(titleTextViewResourceId);
		setTitleView(titleView);
	}

	/**
	 * Set the title if wrap content mode is used for the view, else pass
	 * wrapped the call to the super class
	 * 
	 * @param title
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.setTitle");

		if (doubleSlideHolder == null) {
			super.setTitle(title);
		} else {
			if (textViewResourceId == null)
				throw new IllegalStateException(
						"You must call setTitleViewResourceId(int textViewResourceId) or setTitleView(View view, int textViewResourceId) before calling setTitle");
			// The id is looked up inside the current titleView, so it must name a TextView within
			// it. The text is then posted to that view's queue rather than set immediately.
			final TextView textView = (TextView) titleView.findViewById(textViewResourceId);
			textView.post(new Runnable() {
				@Override
				public void run() {
					textView.setText(title);
				}
			});
		}
	}

	/**
	 * Set background for the left menu button
	 */
	public void setLeftMenuButtonBackgroundResource(int backgroudResource) {
		// Both button setters need a wrapped layout, since the buttons only exist after it is
		// built.
		leftMenuButton.setBackgroundResource(backgroudResource);
	}

	/**
	 * Set background for the right menu button
	 */
	public void setRightMenuButtonBackgroundResource(int backgroudResource) {
		rightMenuButton.setBackgroundResource(backgroudResource);
	}

	/**
	 * Set background for the right menu button
	 */
	public void setRightMenuButtonBackgroundResource(int backgroudResource, View.OnClickListener clickListener) {
		// This overload replaces the toggleRight listener and forces the button visible, even when
		// the frame was built without a right menu.
		rightMenuButton.setBackgroundResource(backgroudResource);
		rightMenuButton.setOnClickListener(clickListener);
		rightMenuButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide virtual keyboard
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the root content view, so the soft keyboard is hidden for the
		// whole window.
		imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
	}

	/**
	 * Hide or display the progress dialog
	 * 
	 * @param value
	 *            <code>true</code> to show it, <code>false</code> to hide it
	 */
	public synchronized void setShowProgressDialog(boolean value) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.setShowProgressDialog: value=" + value);
		// The show or dismiss is wrapped in a Runnable and posted to mHandler, so the dialog call
		// runs on the handler's thread when this is called from another thread. synchronized pairs
		// it with isProgressDialVisible.
		Runnable r;
		if (value) {
			r = new Runnable() {
				@Override
				public void run() {
					// Showing is skipped once the activity is finishing.
					if (mProgressDial != null && !isFinishing()) {
						mProgressDial.show();
					}
				}
			};
		} else {
			r = new Runnable() {
				@Override
				public void run() {
					if (mProgressDial != null) {
						// An IllegalArgumentException from dismiss is logged and swallowed, so the
						// caller's flow continues.
						try {
							mProgressDial.dismiss();
						} catch (IllegalArgumentException e) {
							Log.e("APPLOG",
									"DoubleSideMenuActivity.setShowProgressDialog: IllegalArgumentException dismissing progress dialog");
						}
					}
				}
			};
		}
		// With no handler, only a warning is logged; the flag below is updated either way.
		if (mHandler == null)
			Log.w("APPLOG", "DoubleSideMenuActivity.setShowProgressDialog: handler is null");
		else
			mHandler.post(r);
		mShowProgressDial = value;
	}

	/**
	 * @return the mProgressDial
	 */
	public Dialog getProgressDialog() {
		return mProgressDial;
	}

	/**
	 * @return <code>true</code> if the progress dial is visible
	 */
	public synchronized boolean isProgressDialVisible() {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.isProgressDialVisible");
		// Reports the last requested state. It can be ahead of the dialog itself, because show and
		// dismiss are posted.
		return mShowProgressDial;
	}

	/**
	 * Called when the progress dialog is cancelled
	 */
	public abstract boolean onCancelProgressDialog();

	public abstract List<MenuListItem> getAmazonMenuItems();

	public abstract List<MenuListItem> getSamsungMenuItems();

	public abstract List<MenuListItem> getHuaweiMenuItems();

	public abstract List<MenuListItem> getGoogleMenuItems();

	public abstract void showHelpDialog(int region);

	/**
	 * Store codes 1, 2 and 4 select the first three abstract getters above, in declaration order.
	 * Every other code, including -1, uses the fourth. The result is whatever the subclass
	 * returns, possibly null.
	 */
	public final List<MenuListItem> getLocalizedMenuItems(int store) {
		List<MenuListItem> items = null;
		switch (store) {
			case 1:
				items = getAmazonMenuItems();
				break;
			case 2:
				items = getSamsungMenuItems();
				break;
			case 4:
				items = getHuaweiMenuItems();
				break;
			default:
				items = getGoogleMenuItems();
				break;
		}
		return items;
	}

	// APPS
	// ---------------------------------------------------------------------------------------------

	protected Intent getAppIntent(int store, String packageName) {
		// Protected, so a subclass may change how store intents are built for showApp and rate.
		return AppUtil.getAppIntent(store, packageName);
	}

	/**
	 * Show app on the stores
	 *
	 * @param store
	 * @param packageName
	 */
	public void showApp(int store, final String packageName) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.showApp: store=" + store + " packageName=" + packageName);
		Intent intent = getAppIntent(store, packageName);
		getSlideHolder().close();
		// If no activity handles the store-specific intent, the launch is retried with store -1. A
		// failure on that retry is not caught and propagates.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent = getAppIntent(-1, packageName);
			startActivity(intent);
		}
		// The event is only logged if neither launch attempt threw; its name carries the package
		// name.
		Analytics.getInstance(this).onEvent("show-app-" + packageName);
	}

	public void showToast(final String mess) {
		// Posted to the handler so the shared toast is updated on its thread. Reusing the one
		// toast replaces the previous message instead of queuing another.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mToast.setText(mess);
				mToast.show();
			}
		});
	}

	/**
	 * Show alert after dismissing the progress dialog, and execute "onDismiss"
	 * when the user clicks on ok button or closes the alert with back.
	 *
	 * @param titleId
	 * @param messageId
	 * @param onDismiss
	 */
	public void showAlert(int titleId, int messageId, Runnable onDismiss) {
		showAlert(getString(titleId), getString(messageId), onDismiss);
	}

	/**
	 * Show alert after dismissing the progress dialog, and execute "onDismiss"
	 * when the user clicks on ok button or closes the alert with back.
	 *
	 * @param title
	 * @param mess
	 * @param onDismiss
	 */
	public void showAlert(final String title, final String mess, final Runnable onDismiss) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.showAlert: title=" + title + " mess=" + mess);

		// Returns early once finishing. The posted task checks again, since the activity may start
		// finishing in between.
		if (isFinishing())
			return;

		// The dismiss is posted first, so on the same handler queue it runs before the alert is
		// built.
		setShowProgressDialog(false);

		if (mHandler == null) {
			Log.w("APPLOG", "DoubleSideMenuActivity.showAlert: handler is null");
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isFinishing())
						return;
					// onDismiss runs from either the OK button or a cancel such as back, so each
					// path triggers it.
					AlertDialog dial = new AlertDialog.Builder(DoubleSideMenuActivity.this).setTitle(title)
							.setMessage(mess).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (onDismiss != null)
										onDismiss.run();
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if (onDismiss != null)
										onDismiss.run();
								}
							}).create();
					dial.show();
				}
			});
		}
	}

	/**
	 * Show alert after closing the progress dialog.
	 *
	 * @param title
	 * @param mess
	 * @param finish
	 */
	public void showAlert(final String title, final String mess, final boolean finish) {
		// finish is captured as a flag; the activity only closes after the user acknowledges the
		// alert.
		showAlert(title, mess, new Runnable() {
			@Override
			public void run() {
				if (finish)
					finish();
			}
		});
	}

	/**
	 * Show the rating page of the market and do not ask again to rate.
	 *
	 * @param store
	 * @param source
	 */
	public void rate(int store, String source) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.rate store=" + store);
		RatingDao ratingDao = new RatingDao(this);
		// Stores 9 before launching, the same value the rating dialog's accept and refuse buttons
		// write.
		ratingDao.saveRatingCount(9);
		Intent intent = getAppIntent(store, this.getPackageName());
		// Falls back to store -1, as showApp does.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent = getAppIntent(-1, this.getPackageName());
			startActivity(intent);
		}
		// Analytics
		Analytics.getInstance(this).onEvent("rate", source);
		// Unlike showApp, the menu is closed after the launch and the analytics event.
		getSlideHolder().close();
	}

	/**
	 * Show an URL
	 *
	 * @param url
	 */
	public void showUrl(String url) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.showUrl: url=" + url);
		Intent intent = AppUtil.getUrlIntent(url);
		getSlideHolder().close();
		// There is no fallback here: an unresolvable URL intent throws from startActivity, and the
		// analytics event is then skipped.
		startActivity(intent);
		// Analytics
		Analytics.getInstance(this).onEvent("show-url", url);
	}

	/**
	 * Show rate alert dialog to rate the app
	 *
	 * @param store
	 */
	public void showRateDial(final int store) {
		if (LOG)
			Log.i("APPLOG", "DoubleSideMenuActivity.showRateDial: store=" + store);

		// Created before posting and shared by all the button callbacks.
		final RatingDao ratingDao = new RatingDao(this);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dial = new AlertDialog.Builder(DoubleSideMenuActivity.this)
						.setTitle(R.string.rating_title)
						.setMessage(R.string.rating_text)
						.setPositiveButton(R.string.rating_accept, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Accept stores 9 and opens the rating page. rate stores 9 again,
								// and any exception from it, such as no activity for either
								// intent, is swallowed.
								ratingDao.saveRatingCount(9);
								try {
									rate(store, "dialog");
								} catch (Exception e) {
								}
							}
						})
						.setNeutralButton(R.string.rating_later, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Later and a cancel such as back store 1, while refusing stores
								// 9, the same value as accepting.
								ratingDao.saveRatingCount(1);
							}
						})
						.setNegativeButton(R.string.rating_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ratingDao.saveRatingCount(9);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								ratingDao.saveRatingCount(1);
							}
						})
						.create();
				dial.show();
			}
		});
	}

	/**
	 * Calls removeADS on each adapter that is present, then closes any open menu.
	 */
	public void removeADS() {
		if (AdFactory.LOG) Log.i("APPLOG", "DoubleSideMenuActivity.removeADS: getLeftMenuAdapter=" + getLeftMenuAdapter() + " getRightMenuAdapter=" + getRightMenuAdapter());
		if (getLeftMenuAdapter() != null)
			((MenuListAdapter) getLeftMenuAdapter()).removeADS();
		if (getRightMenuAdapter() != null)
			((MenuListAdapter) getRightMenuAdapter()).removeADS();
		close();
	}

	/**
	 * Pixel overload: stores the cap as given, while the float overload converts a screen
	 * fraction.
	 */
	public void setMaxDrawerWidth(int maxDrawerWidth) {
		this.maxDrawerWidth = maxDrawerWidth;
	}

	public void setOnSlideListener(DoubleSlideHolder.OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/**
	 * The single-flag form ties the right menu to wrapping: true builds both menus, false neither.
	 */
	public void setWrapContentView(boolean wrapContentView) {
		this.wrapContentView = wrapContentView;
		this.hasRightMenu = wrapContentView;
	}

	public void setWrapContentView(boolean wrapContentView, boolean hasRightMenu) {
		this.wrapContentView = wrapContentView;
		this.hasRightMenu = hasRightMenu;
	}

	/**
	 * Null unless the last setContentView wrapped the view.
	 */
	public DoubleSlideHolder getSlideHolder() {
		return doubleSlideHolder;
	}
	
}
