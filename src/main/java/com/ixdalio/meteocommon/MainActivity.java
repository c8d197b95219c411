/*
 * Hosts the app's main weather screens and switches among them as the user moves around. At launch
 * it shows a splash layout and runs a LaunchTask. Forecasts are cached through ForecastDao, and
 * the UI is rebuilt for the device's orientation and for tablet or phone. setContent sends a view
 * mode to a set*Content method, or to a get*AndSetContent method that first fetches data through
 * executeTask. The media player, the running task, the web view and the native ad manager are
 * stored in the application object, so they outlive activity re-creation. The view-mode fields and
 * media paths are saved in onSaveInstanceState and read back in onCreate.
 */
package com.ixdalio.meteocommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.DoubleSlideHolder;
import com.ixdalio.android.MediaController;
import com.ixdalio.android.RatingDao;
import com.ixdalio.android.SelectionView;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.VideoPlayerControl;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.billing.BillingListener;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.android.widget.SimpleWebView;
import com.ixdalio.meteocommon.appwidget.MeteoWidgetProvider;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ChartDao;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.dao.WebcamDao;
import com.ixdalio.meteocommon.menu.LeftMenuAdapter;
import com.ixdalio.meteocommon.menu.ResultItem;
import com.ixdalio.meteocommon.menu.RightMenuAdapter;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.menu.TabletLeftMenuAdapter;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.pages.AppengineChartPage;
import com.ixdalio.meteocommon.pages.DetailsPage;
import com.ixdalio.meteocommon.pages.ForecastPage;
import com.ixdalio.meteocommon.pages.NativeChartPage;
import com.ixdalio.meteocommon.pages.RadarPage;
import com.ixdalio.meteocommon.tasks.GetChartsDataTask;
import com.ixdalio.meteocommon.tasks.GetFileTask;
import com.ixdalio.meteocommon.tasks.GetFlashListTask;
import com.ixdalio.meteocommon.tasks.GetForecastTask;
import com.ixdalio.meteocommon.tasks.GetRadarTask;
import com.ixdalio.meteocommon.tasks.GetSlopesAndWatersTask;
import com.ixdalio.meteocommon.tasks.GetWebcamsTask;
import com.ixdalio.meteocommon.tasks.LaunchTask;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.util.DefaultAddresses;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.UIBuilder;
import com.ixdalio.meteocommon.util.WebappUtil;
import com.ixdalio.meteocommon.views.FavoritesDialog;
import com.ixdalio.meteocommon.views.Page;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteocommon.views.SlopesView;
import com.ixdalio.meteocommon.views.VideosView;
import com.ixdalio.meteocommon.views.WatersView;
import com.ixdalio.meteocommon.views.WeekPager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract activity that also receives billing callbacks. Subclasses inherit all screen switching
 * and only add what this class leaves to them.
 */
public abstract class MainActivity extends BaseActivity implements BillingListener {

	private static final boolean LOG = false;
	
	/**
	 * View mode codes. Values 0 to 5 are handled by setContent and setBottomBarActiveButton, and
	 * setContent falls back to the weather screen for any other code. setBottomBarActiveButton
	 * throws for any other code, VIEW_SPLASH included.
	 */
	public static final int VIEW_WEATHER = 0;
	public static final int VIEW_DETAILS = 1;
	public static final int VIEW_RADAR = 2;
	public static final int VIEW_GRAPHICS = 3;
	public static final int VIEW_VIDEOS = 4;
	public static final int VIEW_SLOPES_WATERS = 5;
	public static final int VIEW_SPLASH = 10;
	
	/**
	 * Selects which list the videos screen fetches in getVideosAndSetContent: flash videos or
	 * webcams. The VideosView tab listener can store its own value here.
	 */
	private static final int VIDEOTYPE_FLASH = 0;
	private static final int VIDEOTYPE_WEBCAM = 1;
	
	/**
	 * Ad placement indexes passed to the shared AdViewManager when setPagerContent first creates
	 * it. That manager is then reused, so changing these values later does not affect it.
	 */
	protected static int ADPLACE_NATIVE_SWIPE1 = 3;
	protected static int ADPLACE_NATIVE_SWIPE2 = 4;
	
	/**
	 * The screen currently shown. Restored from saved state, and read by setupUI, the back key and
	 * the animation pause and resume code.
	 */
	private int currentViewMode = VIEW_WEATHER;
	/**
	 * One-shot override of the requested mode; -1 means none. setContent uses it once and resets
	 * it, and setupVideo also clears it.
	 */
	private int nextViewMode = -1;
	/**
	 * The screen to return to when fetching videos or webcams fails or is cancelled; -1 falls back
	 * to VIEW_WEATHER.
	 */
	private int previousViewMode = -1;
	/**
	 * Radar frame type to display; -1 means not chosen yet. setRadarContent swaps an unavailable
	 * type below 3 for the forecast's first available one.
	 */
	private int currentRadarType = -1;
	/**
	 * Path of the loaded radar or video movie, or null. When not null, a phone in landscape shows
	 * it fullscreen, and the back key releases the player. releasePlayer and resetDayView clear
	 * it.
	 */
	private String currentMoviePath = null;
	private int currentVideoType = VIDEOTYPE_FLASH;
	/**
	 * Local file path of the webcam still image being shown. It is decoded again whenever the
	 * image view is rebuilt.
	 */
	private String currentImagePath = null;
	
	/**
	 * The last search sent to the address proxy. Created lazily by the search button and set to
	 * null by resetSearch.
	 */
	private SearchInterface.Search currentSearch = null;
	
	/**
	 * Forecast day shown in the pager; the page listener sets -1 while a native ad page is
	 * selected. pagerPosition is the raw pager index, which counts ad pages, and weekPageIndex is
	 * the page of the landscape week pager.
	 */
	private int dayIndex = 0;
	private int pagerPosition = 0;
	private int weekPageIndex;
	
	/**
	 * Forecast being displayed. Read from ForecastDao in onCreate and replaced by
	 * displayForecasts; it stays null until one has been loaded.
	 */
	private Forecasts currentForecast = null;

	/**
	 * Native ad page inserted into the day pagers. It is created once for unpaid users and retyped
	 * for each view mode. removeADS sets it to null and rebuilds the UI without it.
	 */
	private NativeAdPage nativeAdPage;

	// view elements
	private ViewPager viewPager;
	/**
	 * Radar view for the current radar screen. Lifecycle callbacks start and pause it only when it
	 * exists.
	 */
	private RadarPage radarPage;
	private SurfaceView surfaceView;
	/**
	 * The banner currently shown. It is replaced through setBannerAdView and destroyed on locale
	 * change or when the activity finishes.
	 */
	private BannerAdView adView;
	/**
	 * Day dots under the title. Built by getTitleView and updated by setTitle, so the title view
	 * must exist before setTitle runs.
	 */
	private SelectionView selectionView;

	/**
	 * Controls for the SurfaceView video. They are bound to the shared player through
	 * mediaPlayerControl in setupVideo.
	 */
	private MediaController mediaController;
	private VideoPlayerControl mediaPlayerControl;
	
	private boolean mustReloadWebapp = true;

	/**
	 * Set by any option callback and only acted on when a side menu finishes closing, so the
	 * screen is rebuilt at most once per menu session.
	 */
	private boolean hasOptionChanged;
	
	/**
	 * justUpdated is set by checkAppVersion when the version changes. The next setDayContentView
	 * opens the left menu once and then clears it. justUpdatedShown stops showJustUpdated from
	 * being called again after launch.
	 */
	private boolean justUpdated = false;
	private boolean justUpdatedShown = false;
	
	/**
	 * True means the next setBanner call builds a new combo banner. It is set when the view mode
	 * changes, a forecast arrives, the locale changes or the user backs out of media. It is
	 * cleared once a banner is built or supplied.
	 */
	private boolean doSetBanner = true;
	
	/**
	 * Read from the isTablet resource. It picks the layouts, which side menu holds the search
	 * field, and what a tap on the title does.
	 */
	private boolean isTablet;
	
	/**
	 * Listeners created lazily, so every menu rebuild reuses one instance.
	 */
	private ResultItem.OnResultSelectedListener onResultSelected = null;
	private DoubleSlideHolder.OnSlideListener onSlideListener = null;
	
	/**
	 * The four store-specific menu lists come straight from DefaultMenuItemProvider with this
	 * activity as context.
	 */
	@Override
	public List<MenuListItem> getGoogleMenuItems() {
		return DefaultMenuItemProvider.getGoogleMenuItems(this);
	}

	@Override
	public List<MenuListItem> getAmazonMenuItems() {
		return DefaultMenuItemProvider.getAmazonMenuItems(this);
	}

	@Override
	public List<MenuListItem> getSamsungMenuItems() {
		return DefaultMenuItemProvider.getSamsungMenuItems(this);
	}

	@Override
	public List<MenuListItem> getHuaweiMenuItems() {
		return DefaultMenuItemProvider.getHuaweiMenuItems(this);
	}
	
	/**
	 * Choosing a search result always fetches that address's forecast. onAddressChanged, by
	 * contrast, skips the fetch when the cached forecast is still valid.
	 */
	private ResultItem.OnResultSelectedListener getOnResultSelected() {
		if (onResultSelected == null) {
			onResultSelected = new ResultItem.OnResultSelectedListener() {
				@Override
				public void onResultSelected(MeteoAddress newAddress) {
					loadForecast(newAddress);
				}
			};
		}
		return onResultSelected;
	}
	
	/**
	 * Animations pause when a menu starts opening and resume once it has closed. Options changed
	 * while the menu was open are applied after it closes: the search adapter (left on tablets,
	 * right on phones) refreshes its items and the current screen is rebuilt so the new units
	 * appear.
	 */
	private DoubleSlideHolder.OnSlideListener getOnSlideListener() {
		if (onSlideListener == null) {
			onSlideListener = new DoubleSlideHolder.OnSlideListener() {
				
				@Override
				public void onSlideStart(boolean opening) {
					if (opening) {
						pauseAnimations();
					}
				}
				
				@Override
				public void onSlideCompleted(boolean opening) {
					if (! opening) {
						resumeAnimations();
						if (hasOptionChanged) {
							hasOptionChanged = false;
							SearchInterface searchInterface;
							if (isTablet) {
								searchInterface = (SearchInterface) getLeftMenuAdapter();
							} else {
								searchInterface = (SearchInterface) getRightMenuAdapter();
							}
							searchInterface.refreshItems();
							setContent(currentViewMode);
						}
					}
				}
			};
		}
		return onSlideListener;
	}

	/**
	 * True only when onCreate got no saved state. That forces the splash screen and launch,
	 * reports a session start, and lets the launch count rating prompts.
	 */
	private boolean sessionStarting = false;

	/**
	 * Keeps screen state across re-creation; the keys match the ones read in onCreate. The
	 * forecast is not saved here because onCreate reads it back from ForecastDao.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("nextViewMode", nextViewMode);
		outState.putInt("currentViewMode", currentViewMode);
		outState.putInt("previousViewMode", previousViewMode);
		outState.putInt("currentVideoType", currentVideoType);
		outState.putInt("currentRadarType", currentRadarType);
		outState.putInt("weekPageIndex", weekPageIndex);
		outState.putInt("dayIndex", dayIndex);
		outState.putInt("pagerPosition", pagerPosition);
		outState.putString("currentMoviePath", currentMoviePath);
		outState.putString("currentImagePath", currentImagePath);
		outState.putBoolean("mustReloadWebapp", mustReloadWebapp);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// DEBUG
		if (AppUtil.isIdmobileDevice(this)) {
			Log.w("IDMOBILE", this + ".onCreate: enabling logging for IDMobile device");
			Analytics.LOG = true;
			Billing.LOG = true;
		}
		
		// Applies the app's chosen language before any layout is inflated, so resources resolve in
		// that language.
		AppUtil.setLocale(this, MeteoUtil.getLanguage(getApplicationContext()));
		
		sessionStarting = savedInstanceState == null;
		
		// Analytics collection is disabled only when the stored privacy choice is exactly FALSE; a
		// null, unanswered choice leaves it enabled.
		Analytics.setAnalyticsCollectionEnabled(!Boolean.FALSE.equals(new PrivacyDao(this).getUseIdentifiers()));
		Analytics.setAppStore(0);
		Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, getString(R.string.flurry_api_key));
		Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, getString(R.string.ga_tracking_id));
		Analytics.addId(Analytics.AnalyticsNetwork.FACEBOOK, getString(R.string.facebook_app_id));
		Analytics.addId(Analytics.AnalyticsNetwork.IDMOBILE, getPackageName());

		// On a fresh start nextViewMode still holds its initial -1, so the screen begins on
		// weather.
		if (savedInstanceState == null) {
			if (nextViewMode == -1) {
				currentViewMode = VIEW_WEATHER;
			}
		} else {
			nextViewMode = savedInstanceState.getInt("nextViewMode");
			currentViewMode = savedInstanceState.getInt("currentViewMode");
			previousViewMode = savedInstanceState.getInt("previousViewMode");
			currentRadarType = savedInstanceState.getInt("currentRadarType");
			currentVideoType = savedInstanceState.getInt("currentVideoType");
			weekPageIndex = savedInstanceState.getInt("weekPageIndex");
			dayIndex = savedInstanceState.getInt("dayIndex"); 
			pagerPosition = savedInstanceState.getInt("pagerPosition"); 
			currentMoviePath = savedInstanceState.getString("currentMoviePath");
			currentImagePath = savedInstanceState.getString("currentImagePath");
			mustReloadWebapp = savedInstanceState.getBoolean("mustReloadWebapp");
		}

		// May be null on first install; that case forces the launch path below.
		currentForecast = new ForecastDao(getApplicationContext()).getForecasts();

		String screenName = "home";

		// Check use of widget
		if (getIntent() != null) {
			Uri intentUri = getIntent().getData();
			String widgetUrl = getPackageName() + "://widget/id/";
			if (intentUri != null && intentUri.toString().startsWith(widgetUrl)) {
				int widgetId = Integer.parseInt(intentUri.getLastPathSegment());
				MeteoAddress address = new LiveDao(getApplicationContext()).getAppwidgetAddress(widgetId);
				if (address != null) {
					MeteoAddress defaultAddress = new AddressDao(getApplicationContext()).getCurrentCity();
					// Writes the current city only when it differs from the stored one.
					if (! address.equals(defaultAddress)) {
						new AddressDao(getApplicationContext()).saveCurrentCity(address);
					}
					screenName = "appwidget";
				} else {
					screenName = "home";
					// A widget with no stored address falls back to the home screen and is
					// reported as an error event.
					Analytics.getInstance(this).onError("widget-noaddress-" + widgetId);
				}
			}
		}
		
		if (sessionStarting) {
			Analytics.getInstance(getApplicationContext()).onStartSession(screenName);
		}

		// Billing is set up before the UI is built, since userPaid reads it when the banner and
		// pagers are created.
		setupBilling();
		checkAppVersion();
		
		// Launch runs when nothing is cached, when the cache is stale, or on every new session.
		// Otherwise the UI is rebuilt at once, showing progress if a task from the previous
		// instance is still running in the application object.
		if (currentForecast == null || currentForecast.isOutOfDate() || sessionStarting) {
			setupSplashScreenUi();
			launch(sessionStarting);
		} else {
			setupUI(getCurrentTask() != null);
		}
	}
	
	/**
	 * Fetches one address through executeTask, which shows progress. On success, displayForecasts
	 * saves the result and rebuilds the screen. On failure, the message depends on whether the
	 * failed address is the one on screen and whether the device is online.
	 */
	private void loadForecast(final MeteoAddress meteoAddress) {
		executeTask(new GetForecastTask(this, meteoAddress, new TaskListener() {

			@Override
			public void onSucceed(Object data) {
				setShowProgressDialog(false);
				final Forecasts forecasts = (Forecasts) data;	
				displayForecasts(forecasts);
			}

			@Override
			public void onCancelled() {
				setShowProgressDialog(false);
				setCurrentTask(null);
			}

			@Override
			public void onFailed(Object data) {
				setShowProgressDialog(false);
				setCurrentTask(null);
				// The address on screen stays visible, so a fresh forecast only gets a toast. A
				// stale one gets a toast when online, or a connection alert when offline.
				if (currentForecast != null && currentForecast.getAddress().equals(meteoAddress)) {
					if (currentForecast.isOutOfDate()) {
						if (NetworkUtil.isConnected(MainActivity.this)) {
							showToast(getString(R.string.failed_page));
							return;
						}
						showAlert(getString(R.string.error),
								getString(com.ixdalio.android.R.string.not_connected), false);
						return;
					}
					showToast(getString(R.string.failed_page));
					return;
				}
				// Another address failed. The alert's last argument is true only when there is no
				// forecast at all to fall back on.
				if (NetworkUtil.isConnected(MainActivity.this)) {
					showAlert(getString(R.string.error),
							getString(R.string.failed_page), currentForecast == null);
				} else {
					showAlert(getString(R.string.error),
							getString(com.ixdalio.android.R.string.not_connected), currentForecast == null);
				}
			}
			
		}));
	}

	/**
	 * Refreshes a stale forecast when no other task is running. Widgets are refreshed on every
	 * start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (getCurrentTask() == null && currentForecast != null && currentForecast.isOutOfDate()) {
			loadForecast(getCurrentMeteoAddressNotNull());
		}
		
		MeteoWidgetProvider.refreshAppwidgets(getApplicationContext());
	}
	
	/**
	 * Resumes the radar animation, the banner and the shared native ad manager, mirroring onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (radarPage != null) {
			radarPage.start();
		}
		if (adView != null) {
			adView.resume();
		}
		if (((MeteoCommonApplication) getApplication()).getAdViewManager() != null) {
			((MeteoCommonApplication) getApplication()).getAdViewManager().resume();
		}
	}
	
	/**
	 * The shared player is released only when the activity is finishing. On re-creation it stays
	 * in the application object and keeps playing.
	 */
	@Override
	protected void onPause() {
		if (radarPage != null) {
			radarPage.pause();
		}
		if (adView != null) {
			adView.pause();
		}
		if (((MeteoCommonApplication) getApplication()).getAdViewManager() != null) {
			((MeteoCommonApplication) getApplication()).getAdViewManager().pause();
		}
		if (isFinishing() && getPlayer() != null) {
			releasePlayer();
		}
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (isFinishing() && getPlayer() != null) {
			releasePlayer();
		}
		super.onStop();
	}
	
	/**
	 * Only a finishing activity tears down the application-wide state: the running task, the ad
	 * manager and the player. During re-creation these carry over to the new instance.
	 */
	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			AsyncTask currentTask = getCurrentTask();
			if (currentTask != null) {
				currentTask.cancel(true);
				setCurrentTask(null);
			}
			
			Analytics.getInstance(getApplicationContext()).onEndSession();
			currentForecast = null;
			surfaceView = null;
			if (adView != null) {
				adView.destroy();
				adView = null;
			}

			if (((MeteoCommonApplication) getApplication()).getAdViewManager() != null) {
				((MeteoCommonApplication) getApplication()).getAdViewManager().destroy();
				((MeteoCommonApplication) getApplication()).setAdViewManager(null);
			}
			
			if (getPlayer() != null) {
				releasePlayer();
			}
			
			currentViewMode = VIEW_WEATHER;
			doSetBanner = true;
		}
		
		super.onDestroy();
	}

	/**
	 * Callers check first that a player exists. Clearing the movie path stops landscape layout and
	 * the back key from treating a movie as loaded.
	 */
	private void releasePlayer() {
		getPlayer().release();
		setPlayer(null);
		currentMoviePath = null;
	}
	
	/**
	 * Hides the keyboard and closes the menus first. The network is only used when the address
	 * differs from the cached forecast or that forecast is stale.
	 */
	@Override
	public void onAddressChanged(MeteoAddress newAddress) {
		hideKeyboard();
		close();
		if (currentForecast == null 
				|| ! currentForecast.getAddress().equals(newAddress)
				|| currentForecast.isOutOfDate()) {
			loadForecast(newAddress);
		} else {
			setShowProgressDialog(false);
		}
	}
	
	/**
	 * The banner is destroyed so it is rebuilt with the new language. hasOptionChanged makes the
	 * search menu refresh when it next closes, and setupUI rebuilds everything with the new
	 * resources.
	 */
	@Override
	public void onLocaleChanged(String newLanguageCode) {
		AppUtil.setLocale(this, newLanguageCode);
		hasOptionChanged = true;
		currentMoviePath = null;
		mustReloadWebapp = true;
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		doSetBanner = true;
		setupUI(false);
	}
	
	/**
	 * Compares only the first two letters of the system locale and of the stored app locale. For
	 * example, "fr_FR" against "fr" is a match, while "en_US" against "fr" puts the app back to
	 * "fr". Both strings need at least two characters.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		String locale = new OptionDao(getApplicationContext()).getLocale();
		String newLanguageCode = newConfig.locale.toString();
		
		super.onConfigurationChanged(newConfig);

		if (locale != null) {
			if (! newLanguageCode.toLowerCase().substring(0, 2).equals(locale.toLowerCase().substring(0, 2))) {
				onLocaleChanged(locale);
			}
		}
	}
	
	/**
	 * Runs the startup task behind the splash. Cancelling it quits the app. A failure either shows
	 * an alert when nothing is cached or falls back to the cached forecast.
	 */
	private void launch(final boolean sessionStarting) {
		executeTask(new LaunchTask(this, new TaskListener() {

			@Override
			public void onSucceed(Object data) {
				Forecasts forecasts = (Forecasts) data;
				displayForecasts(forecasts);
	
				// The just-updated step runs at most once per activity.
				if (justUpdated && ! justUpdatedShown) {
					showJustUpdated();
				}
				
				// The first successful launch shows the help pages. After that, each session start
				// raises the rating count until it reaches 8, and from then on every session start
				// shows the rating dialog. For example, count 7 is saved as 8, and the next
				// session prompts.
				RatingDao ratingDao = new RatingDao(getApplicationContext());
				boolean viewed = ratingDao.getHelpViewed();
				if (viewed) {
					int ratingCount = ratingDao.getRatingCount();
					if (sessionStarting && ratingCount == 8) {
						showRateDial(0);
					} else if (sessionStarting && ratingCount < 8) {
						ratingDao.saveRatingCount(ratingCount + 1);
					}
				} else {
					showHelpDialog(0);
					ratingDao.saveHelpViewed(true);
				}
			}

			@Override
			public void onCancelled() {
				setCurrentTask(null);
				finish(); // if user click cancel button on progress dialog, app quits
			}

			@Override
			public void onFailed(Object data) {
				setCurrentTask(null);
				if (currentForecast == null) {
					showAlert(getString(R.string.error),
							getString(R.string.failed_page), true);
				} else {
					setupUI(false);
				}
			}
			
		}));
	}

	/**
	 * Makes the new forecast current and caches it, resets to day 0 of the weather screen, forces
	 * a new banner and rebuilds the UI.
	 */
	@Override
	public void displayForecasts(Forecasts forecasts) {
		setCurrentTask(null);
		currentForecast = forecasts;
		ForecastDao forecastDao = new ForecastDao(getApplicationContext());
		forecastDao.saveForecasts(forecasts);
		resetDayView();
		doSetBanner = true;
		setupUI(false);
	}
	
	/**
	 * Picks one of four layouts from orientation and tablet flag. An undefined orientation counts
	 * as landscape on tablets and portrait on phones.
	 */
	private void setupUI(boolean progress) {
		// RequestedOrientation must be reset at the beginning because the splash screen may have fixed one
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		int orientation = getResources().getConfiguration().orientation;
		setShowProgressDialog(progress);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (isTablet) {
				setTabletPortraitContent();
			} else {
				setPhonePortraitContent();
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (isTablet) {
				setTabletLandscapeContent();
			} else {
				setPhoneLandscapeContent();
			}
			break;
		default:
			if (isTablet) {
				setTabletLandscapeContent();
			} else {
				setPhonePortraitContent();
			}
			break;
		}
	}

	/**
	 * Phones in portrait get the day view with the bottom bar and side menus.
	 */
	private void setPhonePortraitContent() {
		setWrapContentView(true, true);
		setDayContentView();
	}

	/**
	 * Phones in landscape go fullscreen for a loaded radar or video movie, or for a webcam image;
	 * anything else becomes the week pager.
	 */
	private void setPhoneLandscapeContent() {
		setWrapContentView(false);
		if (currentViewMode == VIEW_RADAR && currentMoviePath != null) {
			setMovieFullscreenContentView();
		} else if (currentViewMode == VIEW_VIDEOS && currentMoviePath != null) {
			setMovieFullscreenContentView();
		} else if (currentViewMode == VIEW_VIDEOS && currentImagePath != null) {
			setImageFullscreenContentView();
		} else {
			setWeekContentView();
		}
	}

	/**
	 * Tablets always use the day view; only the drawer width changes, two thirds of the screen in
	 * portrait and a quarter in landscape.
	 */
	private void setTabletPortraitContent() {
		setWrapContentView(true, false);
		setMaxDrawerWidth(0.67f);
		setDayContentView();
	}

	private void setTabletLandscapeContent() {
		setWrapContentView(true, false);
		setMaxDrawerWidth(0.25f);
		setDayContentView();
	}
	
	/**
	 * With a task running, the task is cancelled, and if it is exactly a LaunchTask the app quits.
	 * Without a task, only a loading slopes and waters web page is stopped. Either way the stored
	 * task is cleared, and true is returned.
	 */
	@Override
	public boolean onCancelProgressDialog() {
		final AsyncTask currentTask = getCurrentTask();
		
		// Without a running task, a loading SimpleWebView is stopped instead
		if (currentTask == null) {
			SimpleWebView simpleWebView = getSimpleWebView();
			if (currentViewMode == VIEW_SLOPES_WATERS && simpleWebView != null && simpleWebView.isLoading()) {
				simpleWebView.stopLoading();
			} else {
				Log.e("IDMOBILE", "MainActivity.onCancelProgressDialog: currentTask is null (not MeteoSki) and progress dialog was dismissed");
			}
		} else {
			currentTask.cancel(true);
			if (currentTask.getClass() == LaunchTask.class) {
				finish(); // if user click cancel button on progress dialog, app quits
			}
		}
		setCurrentTask(null);
		return true;
	}
	
	/**
	 * Paid status is decided in order of precedence. A non-null Config.FORCE_PAID wins, then any
	 * paid SKU known to billing, then the flag stored in AdDao.
	 */
	@Override
	public boolean userPaid() {
		if (Config.FORCE_PAID != null) {
			Log.w("IDMOBILE", "MainActivity.userPaid: forcing has paid to " + Config.FORCE_PAID);
			
			return Config.FORCE_PAID;
		}
		
		if (billing != null && billing.getPaidSkus().size() > 0) {
			return true;
		}
		return new AdDao(getApplicationContext()).getPaid();
	}
	
	/**
	 * Does nothing until billing has been set up.
	 */
	@Override
	public void launchPurchaseFlow(String skuToBuy) {
		if (billing == null) {
			return;
		}
		
		billing.purchase(this, skuToBuy);
	}
	
	/**
	 * Empties and hides the banner container. If a native ad page was in use, it is dropped and
	 * the UI rebuilt so the pagers lose their ad pages.
	 */
	@Override
	public void removeADS() {
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		if (adLayout != null) {
			adLayout.removeAllViews();
			adLayout.setVisibility(View.GONE);
		}
	
		if (viewPager != null) {
			if (nativeAdPage != null) {
				nativeAdPage = null;
				setupUI(false);
			}
		}
		
		super.removeADS();
	}
	
	/**
	 * A first run only records the version. A different recorded version marks the app as just
	 * updated and stores the new one; for example, stored "2.1" with "2.2" running sets
	 * justUpdated and saves "2.2".
	 */
	private void checkAppVersion() {
		OptionDao optionDao = new OptionDao(this);
		String lastLaunched = optionDao.getLastLaunchedVersion();

		String currentVersion = AppUtil.getVersionName(this);

		if (lastLaunched == null) {
			optionDao.setLastLaunchedVersion(currentVersion);
		} else if (! lastLaunched.equals(currentVersion)) {
			justUpdated = true;
			optionDao.setLastLaunchedVersion(currentVersion);
		}
	}

	/**
	 * Reverses pauseAnimations for the current mode. For videos, the player's output is attached
	 * to the surface again.
	 */
	private void resumeAnimations() {
		switch (currentViewMode) {
		case VIEW_WEATHER:
			if (viewPager != null && viewPager instanceof Pager) {
				((Pager) viewPager).startAnimations(pagerPosition);
			}
			break;
		case VIEW_RADAR:
			if (radarPage != null) {
				radarPage.resume();
			}
			break;
		case VIEW_VIDEOS:
			MediaPlayer player = getPlayer();
			if (player != null) {
				if (surfaceView == null) {
					Log.e("IDMOBILE", "MainActivity.resumeAnimations: surfaceView is null, should not");
				} else {
					player.setDisplay(surfaceView.getHolder());
				}
			}
			break;
		}
	}
	
	/**
	 * The pager sits at child 0 of mainlayout, because setMainLayoutContent always inserts content
	 * there.
	 */
	private void pauseAnimations() {
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainlayout);
		View pagerView = mainLayout.getChildAt(0);

		switch (currentViewMode) {
		case VIEW_WEATHER:
			((Pager) pagerView).stopAnimations(pagerPosition);
			break;
		case VIEW_RADAR:
			if (radarPage != null) {
				radarPage.pause();
			}
			break;
		case VIEW_VIDEOS:
			MediaPlayer player = getPlayer();
			if (player != null) {
				player.setDisplay(null);
			}
			break;
		}
	}

	/**
	 * Builds a combo banner only for unpaid users, and only once per doSetBanner cycle. Any
	 * existing banner is shown in every case. The season defaults to not winter when no forecast
	 * exists.
	 */
	private void setBanner() {
		if (! userPaid() && doSetBanner) {
			doSetBanner = false;
			final ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainlayout);
			final boolean winter = currentForecast != null ? currentForecast.isWinter() : false;
			UIBuilder.setComboBanner(this, mainLayout, currentViewMode, winter);
		}
		showBanner();
	}

	/**
	 * INVISIBLE keeps the banner's space, so the layout does not jump while a native ad page hides
	 * it.
	 */
	@Override
	public void hideBanner() {
		if (adView != null) {
			adView.pause();
			adView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void showBanner() {
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
			adView.resume();
		}
	}
	
	/**
	 * The locale is applied again before inflating, so the layout uses the app language. On
	 * tablets, the left menu holds the favourite addresses and the search field. On phones, the
	 * left menu is the general one and the right menu holds search.
	 */
	private void setDayContentView() {
		setOnSlideListener(getOnSlideListener());
		
		String lang = MeteoUtil.getLanguage(this);
		AppUtil.setLocale(this, lang);

		setContentView(R.layout.day_forecast);

		weekPageIndex = 0;
		
		// side menus
		if (isTablet) {
			// The tablet's right button opens the more-apps page instead of a menu.
			final List<MeteoAddress> adresses = new AddressDao(getApplicationContext()).getAddresses();
			setLeftSideMenu(new TabletLeftMenuAdapter(this, adresses, 0, getOnResultSelected()));
			setRightMenuButtonBackgroundResource(R.drawable.btmenuplus, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMoreappsOrDeveloperPage(0); 
				}
			});
		} else {
			setLeftSideMenu(new LeftMenuAdapter(this, 0));
			final List<MeteoAddress> adresses = new AddressDao(getApplicationContext()).getAddresses();
			setRightSideMenu(new RightMenuAdapter(this, adresses, getOnResultSelected()));
			setRightMenuButtonBackgroundResource(R.drawable.btsearch);
		}
		setLeftMenuButtonBackgroundResource(R.drawable.btmenu);
		setCountry(getCurrentMeteoAddressNotNull().getCountryISO2());
		
		setTitleView(getTitleView(), R.id.title_textview);
		
		setContent(currentViewMode);

		// Opens the left menu once after an update.
		if (justUpdated) {
			justUpdated = false;
			toggleLeft();
		}
	}

	/**
	 * Landscape phone view showing the whole week. Only a running radar fetch is cancelled,
	 * because the radar screen is being left. Day and media state are reset, and the WeekPager
	 * takes the whole content view.
	 */
	private void setWeekContentView() {
		currentMoviePath = null;

		currentViewMode = VIEW_WEATHER;
		AsyncTask currentTask = getCurrentTask();
		if (currentTask != null && currentTask.getClass() == GetRadarTask.class) {
			currentTask.cancel(true);
			setCurrentTask(null);
		}

		setWrapContentView(false);
		resetDayView();
		
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
		viewPager = new WeekPager(getApplicationContext(), currentForecast); 
		viewPager.setCurrentItem(weekPageIndex);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// A scroll offset equal to the full width means the next page has already arrived.
				// For example, position 1 with an offset of one page width is treated as page 2.
				if (positionOffsetPixels >= viewPager.getWidth()) {
					position ++;
					positionOffsetPixels = 0;
				}
				// A zero offset means the pager has settled; a page view is reported only when the
				// week page actually changed.
				if (positionOffsetPixels == 0) {
					// page was changed, position is new page
					if (weekPageIndex != position) {
						weekPageIndex = position;
						Analytics.getInstance(getApplicationContext()).onPageView("week" + weekPageIndex);
					}
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		final String lang = MeteoUtil.getLanguage(this);
		AppUtil.setLocale(this, lang);
		setContentView(viewPager);
		setShowProgressDialog(false);

		Analytics.getInstance(getApplicationContext()).onPageView("week");
	}

	/**
	 * Falls back to the configured country's default address when no city is stored.
	 */
	private MeteoAddress getCurrentMeteoAddressNotNull() {
		MeteoAddress meteoAddress = new AddressDao(getApplicationContext()).getCurrentCity();
		if (meteoAddress == null) {
			meteoAddress = DefaultAddresses.getDefaultAddress(Config.COUNTRY_ISO2);  
		}
		return meteoAddress;
	}
	
	/**
	 * Shared setup for the weather, details and graphics pagers. It needs currentForecast for the
	 * day count. The banner is rebuilt only when the mode changes, and the pager is restored to
	 * the saved pagerPosition.
	 */
	private void setPagerContent(final Pager pager, final int viewMode, Page contentPage, final String analyticsName,
			final String analyticsParam) {
		MeteoAddress address = getCurrentMeteoAddressNotNull();
		setShowProgressDialog(false);

		if (currentViewMode != viewMode) {
			doSetBanner = true;
		}
		currentViewMode = viewMode;
		setBottomBarActiveButton(viewMode, getCurrentMeteoAddressNotNull());
		currentImagePath = null;
		
		ViewPager currentPager = viewPager;
		if (currentPager != null) {
			currentPager.removeAllViews();
		}
		// The native ad manager lives in the CountryApplication instance. It is created once with
		// both swipe placements and their AdMob and Facebook IDs. When the user has paid,
		// nativeAdPage stays null and the pager receives null.
		if (nativeAdPage == null) {
			if (! userPaid()) {
				AdViewManager adViewManager = CountryApplication.getInstance().getAdViewManager();

				if (adViewManager == null) {
					adViewManager = new AdViewManager(MainActivity.this, ADPLACE_NATIVE_SWIPE1, ADPLACE_NATIVE_SWIPE2);
					adViewManager.setAddress(getCurrentMeteoAddressNotNull());
					adViewManager.setNativeIds(AdNetwork.ADMOB_ADVANCED, getString(R.string.admob_native_advanced_swipe_id), getString(R.string.admob_native_advanced_swipe2_id));
					adViewManager.setNativeIds(AdNetwork.FACEBOOK, getString(R.string.facebook_native_swipe_placement_id), getString(R.string.facebook_native_swipe2_placement_id));
					CountryApplication.getInstance().setAdViewManager(adViewManager);
				}
				nativeAdPage = new NativeAdPage(this, adViewManager, currentViewMode);
			}
		} else {
			nativeAdPage.setViewType(currentViewMode);
		}
		pager.setAdPage(nativeAdPage);
		pager.setContentPage(contentPage);
		// Restoring pagerPosition after the count is set lets a rebuilt pager reopen on the same
		// page.
		pager.setCount(currentForecast.getDayCount());
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageReallySelectedListener(new OnMeteoPageSelectedListener(analyticsParam));
		viewPager = pager;
		setMainLayoutContent(viewPager);
		setBanner();

		setTitle(address.getCity(), dayIndex);

		Analytics.getInstance(getApplicationContext()).onPageView(analyticsName);
	}
	
	/**
	 * Paid users get no native ad positions in the pager.
	 */
	private void setWeatherContent() {
		Pager pager = new Pager(this, selectionView);
		pager.setNativeAdPositions(userPaid() ? null : Pager.NATIVE_AD_POSITION,null);
		setPagerContent(pager, VIEW_WEATHER, new ForecastPage(currentForecast), "home","day");
	}

	private void setDetailsContent() {
		Pager pager = new Pager(this, selectionView);
		pager.setNativeAdPositions(userPaid() ? null : Pager.NATIVE_AD_POSITION,null);
		setPagerContent(pager, VIEW_DETAILS, new DetailsPage(this, pager, currentForecast), "details", "details");
	}
	
	/**
	 * Countries with hourly forecasts get the native chart built from stored data. Others get the
	 * remote chart page, which is given the progress dialog to drive itself.
	 */
	private void setGraphicsContent() {
		Page contentPage;
		if (MeteoUtil.hasHourlyForecastForCountry(getCurrentMeteoAddressNotNull().getCountryISO2())) {
			contentPage = new NativeChartPage(getApplicationContext(), getCurrentMeteoAddressNotNull());
		} else {
			contentPage = new AppengineChartPage(getApplicationContext(), getCurrentMeteoAddressNotNull(), getProgressDialog());
		}
		Pager pager = new Pager(this, selectionView);
		pager.setNativeAdPositions(userPaid() ? null : Pager.NATIVE_AD_POSITION,null);
		setPagerContent(pager, VIEW_GRAPHICS, contentPage, "charts", "charts");
	}

	/**
	 * Falls back to the weather screen when the country has no graphics. Only native charts need
	 * data, and that data is reused for an hour per geonameid. For example, data stored 50 minutes
	 * ago is shown directly, while 61 minutes triggers a fetch.
	 */
	private void getGraphicsAndSetContent() {
		MeteoAddress address = getCurrentMeteoAddressNotNull();
		if (! MeteoUtil.hasGraphics(address.getCountryISO2())) {
			setWeatherContent();
			return;
		}

		// check country
		final boolean hasHourlyGraphics = MeteoUtil.hasHourlyForecastForCountry(address.getCountryISO2());
		if (! hasHourlyGraphics) {
			// No native chart for such a country: display appengine chart, which does not require
			// any data fetching
			setGraphicsContent();
			return;
		}
		
		// Check residual validity of current charts data maintained in DB
		ChartDao chartDao = new ChartDao(getApplicationContext());
		String geonameid = address.getGeonameid();
		Date storedChartDate = chartDao.getChartUpdatedDate(geonameid);
		// Compares the address's geonameid with a second read of the current address, and requires
		// stored data no older than 3600000 ms.
		if (geonameid != null && geonameid.equals(getCurrentMeteoAddressNotNull().getGeonameid())
			&& storedChartDate != null && System.currentTimeMillis() - storedChartDate.getTime() <= 3600000) {
			// Charts data are up to date
			setGraphicsContent();
		} else {
			// Fetch charts data
			executeTask(new GetChartsDataTask(getApplicationContext(), getCurrentMeteoAddressNotNull(),
					new TaskListener() {
				@Override
				public void onSucceed(Object data) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					setGraphicsContent();
				}
				
				@Override
				public void onFailed(Object arg0) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					// currentViewMode has not changed yet at this point, so after the alert
					// setContent redraws the screen that was shown before.
					showAlert(R.string.error, R.string.failed_page, new Runnable() {
						@Override
						public void run() {
							setContent(currentViewMode);
						}
					});
				}
				
				@Override
				public void onCancelled() {
					setCurrentTask(null);
					setShowProgressDialog(false);
					setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
				}
			}));
		}
	}
	
	/**
	 * The result arrives as a two-element array, slopes then waters. On failure the screen is
	 * still built with null lists.
	 */
	private void getSlopesAndWatersAndSetContent() {
		final String lang = MeteoUtil.getLanguage(getApplicationContext());
		executeTask(new GetSlopesAndWatersTask(this, getCurrentMeteoAddressNotNull(), lang, new TaskListener() {

			@Override
			public void onSucceed(Object data) {
				setCurrentTask(null);
				setShowProgressDialog(false);
				Object[] result = (Object[]) data;
				List<Slope> slopes = (List<Slope>) result[0];
				List<Water> waters = (List<Water>) result[1];
				setSlopesAndWatersContent(slopes, waters);
			}

			@Override
			public void onCancelled() {
				setCurrentTask(null);
				setShowProgressDialog(false);
				setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
			}

			@Override
			public void onFailed(Object arg0) {
				setCurrentTask(null);
				setShowProgressDialog(false);
				// when failed, view waters and slopes anyway
				List<Slope> slopes = null;
				List<Water> waters = null;
				setSlopesAndWatersContent(slopes, waters);
			}
			
		}));
	}
	
	/**
	 * Builds a scrolling column with padding. The seasonal list comes first, and the other list is
	 * added only when the first is null or empty and the other has items. For example, in winter
	 * with no slopes and 3 waters, both views appear.
	 */
	private void setSlopesAndWatersContent(List<Slope> slopes, List<Water> waters) {
		currentViewMode = VIEW_SLOPES_WATERS;
		setBottomBarActiveButton(VIEW_SLOPES_WATERS, getCurrentMeteoAddressNotNull());
		currentImagePath = null;
		
		FrameLayout slopesAndWatersLayout = new FrameLayout(this);
		slopesAndWatersLayout.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		slopesAndWatersLayout.setBackgroundResource(R.drawable.details_gradient_afternoon);
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = getResources().getDimensionPixelSize(com.ixdalio.android.R.dimen.dialog_margin);
		linearLayout.setPadding(padding, padding, padding, padding);

		SlopesView slopesView = new SlopesView(this, slopes);
		WatersView watersView = new WatersView(this, waters);
		// The seasonal list is added even when it is empty or null, so its view handles the empty
		// case itself.
		if (currentForecast.isWinter()) {
			linearLayout.addView(slopesView);
			if ((slopes == null || slopes.size() == 0)
					&& waters != null && waters.size() > 0) {
				linearLayout.addView(watersView);
			}
		} else {
			linearLayout.addView(watersView);
			if ((waters == null || waters.size() == 0)
					&& slopes != null && slopes.size() > 0) {
				linearLayout.addView(slopesView);
			}
		}
		scrollView.addView(linearLayout);

		slopesAndWatersLayout.addView(scrollView);

		setMainLayoutContent(slopesAndWatersLayout);
		dayIndex = 0;
		pagerPosition = 0;
		setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
		setBanner();

		Analytics.getInstance(getApplicationContext()).onPageView("webapp-" + WebappUtil.getWebappName(currentForecast.isWinter()));
	}

	/**
	 * Must run after a layout containing surface_view and controller has been inflated. It reuses
	 * the application's player, or creates one, and binds the controller to it.
	 */
	private void setupVideo() {
		nextViewMode = -1;
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		final SurfaceHolder holder = surfaceView.getHolder();
		holder.setFormat(PixelFormat.RGBX_8888);
		// The player draws only while the surface exists. It is attached on creation and resized
		// on change. On destruction it is detached unless the activity is finishing.
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				if (getPlayer() != null) {
					getPlayer().setDisplay(surfaceHolder);
					setVideoDimensionsFromParent(surfaceView);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
					int width, int height) {
				if (getPlayer() != null) {
					setVideoDimensionsFromParent(surfaceView);
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				if (mediaController != null &&
						(mediaController.isShowing() 
						|| mediaController.isShown())) {
					mediaController.hide();
					mediaController.setAnchorView(null);
				}
				if (! isFinishing() && getPlayer() != null) {
					getPlayer().setDisplay(null);
				}
			}
		});

		mediaController = (MediaController) findViewById(R.id.controller);

		if (getPlayer() == null) {
			setPlayer(new MediaPlayer());
		}
		if (mediaPlayerControl == null) {
			mediaPlayerControl = new VideoPlayerControl();
		}
		mediaPlayerControl.setPlayer(getPlayer());
		mediaController.setMediaPlayer(mediaPlayerControl);

		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		// A touch shows the controls for 5 seconds. Returning false lets the view's other touch
		// handling run too.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mediaController.show(5000);
				}
				return false;
			}
		});
	}

	/**
	 * Fits the video inside its parent while keeping its aspect ratio. For example, a 1080x1920
	 * parent (0.5625) with 640x360 video (1.778) gives width 1080 and height 1080/1.778 = 607. A
	 * 1920x1080 parent with 640x480 video gives 1440x1080.
	 */
	private void setVideoDimensionsFromParent(SurfaceView video) {
		View videoParent = (View) video.getParent();
		if (videoParent != null) {
			int videoParentWidth = videoParent.getWidth();
			int videoParentHeight = videoParent.getHeight();
			// Sizing is skipped until both the parent and the video report non-zero sizes, which
			// avoids dividing by zero.
			if (videoParentWidth > 0 && videoParentHeight > 0) {
				float videoParentRatio = (float) videoParentWidth / videoParentHeight;
				MediaPlayer player = getPlayer();
				if (player == null) {
					Log.e("IDMOBILE", "MainActivity.setVideoDimenesionsFromParent: player is null");
				} else {
					int videoWidth = player.getVideoWidth();
					int videoHeight = player.getVideoHeight();

					if (videoWidth > 0 && videoHeight > 0) {
						float videoRatio = (float) videoWidth / videoHeight;
						int w;
						if (videoParentRatio < videoRatio) {
							w = videoParentWidth;
						} else {
							// Parent is wider than the video: fit width to parent height
							w = (int) ((float) videoParentHeight * videoRatio);
						}
						int h;
						if (videoParentRatio > videoRatio) {
							h = videoParentHeight;
						} else {
							// Parent is taller than the video: fit height to parent width
							h = (int) ((float) videoParentWidth / videoRatio);
						}

						ViewGroup.LayoutParams lp = video.getLayoutParams();
						// Layout and controller work happen only when the size actually changes.
						// The controller is shown for 2 seconds, 50 ms later.
						if (lp.width != w || lp.height != h) {
							lp.width = w;
							lp.height = h;
							video.setLayoutParams(lp);
							video.setClickable(true);
							mediaController.setAnchorView(video);
							
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mediaController.show(2000);
								}
							}, 50);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds the radar screen. Types below 3 are checked against the forecast, and an unavailable
	 * one, -1 included, becomes the first available frame. The RadarPage listener records the
	 * loaded type and movie path, so a later rotation can show that movie fullscreen.
	 */
	private void setRadarContent() {
		currentMoviePath = null;
		currentImagePath = null;
		
		currentViewMode = VIEW_RADAR;
		if (currentRadarType < 3
				&& ! currentForecast.isRadarDisponible(currentRadarType)) {
			currentRadarType = currentForecast.getFirstFrameRadarDisponible();
		}
		setBottomBarActiveButton(VIEW_RADAR, getCurrentMeteoAddressNotNull());
		radarPage = new RadarPage(this, getCurrentMeteoAddressNotNull(), new RadarPage.OnRadarLoadedListener() {
			@Override
			public void onRadarLoaded(int radarType, String moviePath) {
				currentRadarType = radarType;
				currentMoviePath = moviePath;
			}
		});
		setMainLayoutContent(radarPage);
		radarPage.getRadarAndSetContent(currentRadarType);
		dayIndex = 0;
		pagerPosition = 0;
		setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
		setBanner();

		Analytics.getInstance(getApplicationContext()).onPageView("radar");
	}

	
	/**
	 * Prepares the shared player asynchronously and starts playback in onPrepared. An existing
	 * player is reset to idle first, since a data source can only be set in that state.
	 */
	private void playMovie(String moviePath) {
		MediaPlayer player = getPlayer();
		if (player == null) {
			setPlayer(new MediaPlayer());
		} else {
			player.reset();
		}
		
		getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// The player can become ready before a surface field is set; the view is then
				// looked up again, and playback starts only if it is found.
				if (surfaceView == null) {					
					Log.e("IDMOBILE", "MainActivity.onPrepared: surfaceView is null, maybe UI is not set");
					surfaceView = (SurfaceView) findViewById(R.id.surface_view);
				}
				if (surfaceView != null) {
					setVideoDimensionsFromParent(surfaceView);
					mediaController.setEnabled(true);
					mediaPlayer.start();
				}
			}});

		getPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				Log.e("IDMOBILE", "MainActivity.onError: what=" + what + " extra=" + extra);
				String whatStr;
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					whatStr = "MEDIA_ERROR_UNKNOWN";
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					whatStr = "MEDIA_ERROR_SERVER_DIED";
					break;
				default:
					whatStr = "MEDIA_ERROR_NOT DOCUMENTED(" + what + ")";
				}
				Log.e("IDMOBILE", "MainActivity.onError: error=" + whatStr + ","
						+ (extra == MediaPlayer.MEDIA_ERROR_IO ? "MEDIA_ERROR_IO" :
						   extra == MediaPlayer.MEDIA_ERROR_MALFORMED ? "MEDIA_ERROR_MALFORMED"
						 : extra == MediaPlayer.MEDIA_ERROR_SYSTEM ? "MEDIA_ERROR_SYSTEM"
						 : extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ? "MEDIA_ERROR_TIMED_OUT"
						 : extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED ? "MEDIA_ERROR_UNSUPPORTED"
						 : "MEDIA_ERROR_NOT DOCUMENTED(" + extra + ")"));
				// Returning false after logging the decoded codes leaves the error unhandled, so
				// MediaPlayer goes on to call its completion listener.
				return false;
			}
		});

		// Failures to set the data source are only logged and reported, and prepareAsync is then
		// skipped.
		try {
			getPlayer().setDataSource(moviePath);
			getPlayer().prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "MainActivity.IllegalArgumentException setting datasource", e);
			Analytics.getInstance(getApplicationContext()).onEvent("IllegalArgumentException setting datasource", currentMoviePath);
		} catch (SecurityException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "MainActivity.SecurityException setting datasource", e);
			Analytics.getInstance(getApplicationContext()).onEvent("SecurityException setting datasource", currentMoviePath);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "MainActivity.IllegalStateException setting datasource", e);
			Analytics.getInstance(getApplicationContext()).onEvent("IllegalStateException setting datasource", currentMoviePath);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "MainActivity.IOException setting datasource", e);
			Analytics.getInstance(getApplicationContext()).onEvent("IOException setting datasource", currentMoviePath);
		}
	}

	/**
	 * Decodes the saved image file again each time the fullscreen layout is built.
	 */
	private void setImageFullscreenContentView() {
		final String lang = MeteoUtil.getLanguage(this);
		AppUtil.setLocale(this, lang);
		setContentView(R.layout.image_fullscreen);
		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageBitmap(BitmapFactory.decodeFile(currentImagePath));
		setShowProgressDialog(false);
	}
	
	private void setMovieFullscreenContentView() {
		final String lang = MeteoUtil.getLanguage(this);
		AppUtil.setLocale(this, lang);
		setContentView(R.layout.video_fullscreen);
		setupVideo();
		setShowProgressDialog(false);
	}
	
	/**
	 * Phones in landscape show the image fullscreen. Otherwise it goes inline under the title,
	 * with the day reset.
	 */
	private void setImageContent(String path) {
		currentViewMode = VIEW_VIDEOS;
		this.currentImagePath = path;
		setShowProgressDialog(false);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
				&& ! isTablet) {
			setImageFullscreenContentView();
		} else {
			setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
			setMainLayoutContent(R.layout.image);
			dayIndex = 0;
			pagerPosition = 0;
			setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
			ImageView image = (ImageView) findViewById(R.id.image);
			image.setImageBitmap(BitmapFactory.decodeFile(this.currentImagePath));
			setBanner();
		}
		Analytics.getInstance(getApplicationContext()).onPageView("image");
	}
	
	/**
	 * Downloads a webcam image into the file WebcamDao assigns to that URL, passing one hour
	 * (3600000 ms) as the task's duration.
	 */
	private void getImageAndSetContent(String url) {
		WebcamDao webcamDao = new WebcamDao(getApplicationContext());
		File f = webcamDao.getFileForWebcamImage(url);
		long duration = 3600000L;
		executeTask(new GetFileTask(getApplicationContext(), url, f, duration, new TaskListener() {
			@Override
			public void onSucceed(Object data) {
				setCurrentTask(null);
				setShowProgressDialog(false);
				File file = (File) data;
				setImageContent(file.getAbsolutePath());
			}
			
			@Override
			public void onFailed(Object arg0) {
				setCurrentTask(null);
				setShowProgressDialog(false);
				showAlert(R.string.error, R.string.failed_page, null);
			}

			@Override
			public void onCancelled() {
				setCurrentTask(null);
				setShowProgressDialog(false);
			}
		}));
	}
	
	/**
	 * Chooses the fullscreen or the inline video layout, binds the player to the new surface, and
	 * then plays. Playback starts again only when the player is not already playing, so rebuilding
	 * the layout, as on rotation, continues the current movie.
	 */
	private void setMovieContent(final String videoPath) {
		currentViewMode = VIEW_VIDEOS;
		this.currentMoviePath = videoPath;
		setShowProgressDialog(false);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
				&& ! isTablet) {
			setMovieFullscreenContentView();
		} else {
			setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());
			setMainLayoutContent(R.layout.video);
			dayIndex = 0;
			pagerPosition = 0;
			setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
		}
	
		setupVideo();
		if (getPlayer() == null) {
			playMovie(videoPath);
		} else {
			boolean isPlaying = false;
			// isPlaying throws in some player states; that is reported and treated as not playing,
			// so playback restarts.
			try {
				isPlaying = getPlayer().isPlaying();
			} catch (IllegalStateException e) {
				Analytics.getInstance(this).onError("mainactivity-setmoviecontent-player-illegalstateexception");
			}
			if (! isPlaying) {
				playMovie(videoPath);
			}
		}
		setBanner();
		
		Analytics.getInstance(getApplicationContext()).onPageView("video");
	}
	
	/**
	 * Switching tabs stores the new type and goes through the same fetch or cache check again.
	 */
	private void setVideoViewTabListener(VideosView videosView) {
		videosView.setOnTabButtonClickListener(new VideosView.OnTabButtonClickListener() {
			@Override
			public boolean onTabButtonClick(int videoType) {
				currentVideoType = videoType;
				getVideosAndSetContent();
				return true;
			}});
	}
	
	/**
	 * Webcams are read from WebcamDao, where GetWebcamsTask stored them. A video type of 0 plays a
	 * movie, and any other type downloads an image.
	 */
	private void setWebcamsContent() {
		currentViewMode = VIEW_VIDEOS;
		currentVideoType = VIDEOTYPE_WEBCAM;
		previousViewMode = -1;
		dayIndex = 0;
		pagerPosition = 0;
		setBottomBarActiveButton(VIEW_VIDEOS, getCurrentMeteoAddressNotNull());
		
		VideosView videosView = new VideosView(getApplicationContext());
		WebcamDao webcamDao = new WebcamDao(getApplicationContext());
		List<WebcamVideo> webcams = webcamDao.getWebcams();
		videosView.setWebcams(webcams);
		videosView.setOnSelectVideoListener(new VideosView.OnSelectVideoListener() {
			@Override
			public void onSelectVideo(Video video) {
				// type 0 is a movie, otherwise an image
				if (video.getVideoType() == 0) {
					final String moviePath = video.getMovie();
					if (moviePath == null || moviePath.equals("")) {
						Log.e("IDMOBILE", "MainActivity.setWebcamsContent.onSelectVideo: no movie, movie=[" + moviePath + "]");
					} else {
						setMovieContent(moviePath);
					}
				} else {
					final String imageUrl = video.getImage();
					getImageAndSetContent(imageUrl);
				}
			}
		});
		setVideoViewTabListener(videosView);
		setMainLayoutContent(videosView);
		setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
		setBanner();

		Analytics.getInstance(getApplicationContext()).onPageView("videos");
	}

	/**
	 * Flash videos are read from FlashDao. Quality 2 is requested on Wi-Fi and 0 otherwise, and
	 * the movie URL is rewritten with it before playing.
	 */
	private void setVideosContent() {
		currentViewMode = VIEW_VIDEOS;
		previousViewMode = -1;
		dayIndex = 0;
		pagerPosition = 0;
		setBottomBarActiveButton(VIEW_VIDEOS, getCurrentMeteoAddressNotNull());
		
		VideosView videosView = new VideosView(getApplicationContext());
		FlashDao flashDao = new FlashDao(getApplicationContext());
		List<FlashVideo> flashes = flashDao.getFlashes("flash");
		videosView.setFlashes(flashes);
		videosView.setOnSelectVideoListener(new VideosView.OnSelectVideoListener() {
			@Override
			public void onSelectVideo(Video video) {
				final String moviePath = video.getMovie();
				if (moviePath == null || moviePath.equals("")) {
					Log.e("IDMOBILE", "MainActivity.setVideosContent.onSelectVideo: no movie, movie=[" + moviePath + "]");
				} else {
					int quality = NetworkUtil.isWifiConnected(getApplicationContext()) ? 2 : 0;
					String movieUrl = FlashVideo.forceQualityForMovie(moviePath, quality);
					setMovieContent(movieUrl);
				}
			}
		});
		setVideoViewTabListener(videosView);
		setMainLayoutContent(videosView);
		setTitle(getCurrentMeteoAddressNotNull().getCity(), -1);
		setBanner();

		Analytics.getInstance(getApplicationContext()).onPageView("videos");
	}

	/**
	 * Records the screen being left, so a failed or cancelled fetch can return to it.
	 */
	private void getVideosAndSetContent() {
		previousViewMode = currentViewMode;
		currentViewMode = VIEW_VIDEOS;
		setBottomBarActiveButton(VIEW_VIDEOS, getCurrentMeteoAddressNotNull());
		
		if (currentVideoType == VIDEOTYPE_FLASH) {
			getFlashesAndSetContent();
		} else {
			getWebcamsAndSetContent();
		}
	}
	
	/**
	 * Reuses stored webcams when they are for the same geonameid and under an hour old, returning
	 * to the movie or image that was open. Otherwise it fetches them.
	 */
	private void getWebcamsAndSetContent() {
		// TODO: Clean this code with forecasts way
		WebcamDao webcamDao = new WebcamDao(getApplicationContext());
		MeteoAddress address = new AddressDao(getApplicationContext()).getCurrentCity();
		String geonameid = address.getGeonameid();
		String storedGeonameid = webcamDao.getWebcamsGeonameid();
		Date storedWebcamsDate = webcamDao.getWebcamsUpdatedDate();
		if (geonameid.equals(storedGeonameid) 
				&& (System.currentTimeMillis() - storedWebcamsDate.getTime() < 3600000)) {
			// Display by value stored in memory
			if (currentMoviePath != null) {
				setMovieContent(currentMoviePath);
			} else if (currentImagePath != null) {
				setImageContent(currentImagePath);
			} else {
				setWebcamsContent();
			}
		} else {
			executeTask(new GetWebcamsTask(getApplicationContext(), getCurrentMeteoAddressNotNull(), new TaskListener() {
				@Override
				public void onSucceed(Object data) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					setWebcamsContent();
				}
				
				@Override
				public void onFailed(Object data) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					showAlert(R.string.error, R.string.failed_page, new Runnable() {
						@Override
						public void run() {
							currentViewMode = previousViewMode;
							if (currentViewMode == -1) {
								currentViewMode = VIEW_WEATHER;
							}
							setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());			
						}
					});
				}
				
				@Override
				public void onCancelled() {
					setCurrentTask(null);
					setShowProgressDialog(false);
					currentViewMode = previousViewMode;
					if (currentViewMode == -1) {
						currentViewMode = VIEW_WEATHER;
					}
					setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());			
				}
			}));
		}
	}
	
	/**
	 * The flash list is cached by country and language and is valid for up to an hour. A stale
	 * cache triggers a fetch, and a failure or cancel returns to the previous screen.
	 */
	private void getFlashesAndSetContent() {
		// Check if cached flashes are still up to date
		FlashDao flashDao = new FlashDao(getApplicationContext());
		String storedLang = flashDao.getFlashesLanguage();
		String storedCountry = flashDao.getFlashesCountry();
		Date storedFlashesDate = flashDao.getFlashesUpdatedDate();
		final String language = MeteoUtil.getLanguageForFlash(getCurrentMeteoAddressNotNull().getCountryISO2(), MeteoUtil.getLanguage(getApplicationContext()));
		boolean forecastsUpToDate = storedCountry != null && storedCountry.equals(getCurrentMeteoAddressNotNull().getCountryISO2()) 
				&& storedLang != null && storedLang.equals(language)
				&& storedFlashesDate != null && (System.currentTimeMillis() - storedFlashesDate.getTime() <= 3600000);

		if (! forecastsUpToDate) {
			executeTask(new GetFlashListTask(getApplicationContext(), getCurrentMeteoAddressNotNull(), language, "flash", new TaskListener() {

				@Override
				public void onSucceed(Object data) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					setVideosContent();
				}

				@Override
				public void onCancelled() {
					setCurrentTask(null);
					setShowProgressDialog(false);
					currentViewMode = previousViewMode;
					if (currentViewMode == -1) {
						currentViewMode = VIEW_WEATHER;
					}
					setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());			
				}

				@Override
				public void onFailed(Object data) {
					setCurrentTask(null);
					setShowProgressDialog(false);
					showAlert(R.string.error, R.string.failed_page, new Runnable() {
						@Override
						public void run() {
							currentViewMode = previousViewMode;
							if (currentViewMode == -1) {
								currentViewMode = VIEW_WEATHER;
							}
							setBottomBarActiveButton(currentViewMode, getCurrentMeteoAddressNotNull());			
						}
					});
				}
			}));
		} else {
			// Reopens a movie that was open before the rebuild, otherwise shows the list.
			if (currentMoviePath == null) {
				setVideosContent();
			} else {
				setMovieContent(currentMoviePath);
			}
		}
	}
	
	/**
	 * Keeps at most one task running: the previous one is cancelled with interruption. The new
	 * task is stored before it starts, so its listener can clear it. Progress is shown afterwards.
	 */
	public void executeTask(AsyncTask task) {
		AsyncTask currentTask = getCurrentTask();
		if (currentTask != null) {
			currentTask.cancel(true);
		}
		setCurrentTask(task);
		task.execute();
		setShowProgressDialog(true);
	}
	
	/**
	 * Inflates with mainlayout as parent for layout parameters only, without attaching, because
	 * the overload below does the insertion.
	 */
	private void setMainLayoutContent(int resId) {
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainlayout);
		View view = getLayoutInflater().inflate(resId, mainLayout, false);
		setMainLayoutContent(view);
	}

	/**
	 * Child 0 of mainlayout is the content slot, and whatever follows it is left alone. Weight 1
	 * makes the content fill the space left over.
	 */
	private void setMainLayoutContent(View view) {
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainlayout);
		
		view.setVisibility(View.VISIBLE);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT,
				1));
		if (mainLayout.getChildCount() > 0) {
			mainLayout.removeViewAt(0);
		}
		// A view can have only one parent, so a reused view, such as the pager or radar page, is
		// detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mainLayout.addView(view, 0);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT,
				1);
		mainLayout.setLayoutParams(mainLayoutParams);
	}

	/**
	 * Shows only the tabs the country supports. The active tab gets its "on" icon and a disabled
	 * parent, so tapping it again does nothing; the others are "off" and enabled. The icons change
	 * only when the weather, details and radar buttons are all present.
	 */
	private void setBottomBarActiveButton(int viewMode, MeteoAddress address) {
		String countryIso2 = address.getCountryISO2();
		boolean hasGraphics = MeteoUtil.hasGraphics(countryIso2);
		boolean hasVideos = MeteoUtil.hasVideosForCountry(countryIso2);
		boolean hasWatersOrSlopes = MeteoUtil.hasWatersOrSlopes(countryIso2);
		boolean winter;
		if (currentForecast == null) {
			winter = false;
			Analytics.getInstance(getApplicationContext()).onEvent("error-mainactivity-setbottombaractivebutton-null");
		} else {
			winter = currentForecast.isWinter(); 
		}

		// UI code
		View graphicsButtonLayout = findViewById(R.id.graphics_button_layout);
		if (graphicsButtonLayout != null) {
			graphicsButtonLayout.setVisibility(hasGraphics ? View.VISIBLE : View.GONE);
		}

		View webappButtonLayout = findViewById(R.id.webapp_button_layout);
		if (webappButtonLayout != null) {
			webappButtonLayout.setVisibility(hasWatersOrSlopes ? View.VISIBLE : View.GONE);
		}

		View videoButtonLayout = findViewById(R.id.video_button_layout);
		if (videoButtonLayout != null) {
			videoButtonLayout.setVisibility(hasVideos ? View.VISIBLE : View.GONE);
		}

		View weatherButton = findViewById(R.id.weather_button);
		View detailsButton = findViewById(R.id.details_button);
		View radarButton = findViewById(R.id.radar_button);
		View graphicsButton = findViewById(R.id.graphics_button);
		View videoButton = findViewById(R.id.video_button);
		View webappButton = findViewById(R.id.webapp_button);
		if (weatherButton != null && detailsButton != null && radarButton != null) {
			switch (viewMode) {
			case VIEW_WEATHER:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_on);
				((View)weatherButton.getParent()).setEnabled(false);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
				((View)detailsButton.getParent()).setEnabled(true);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
				((View)radarButton.getParent()).setEnabled(true);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
					((View)graphicsButton.getParent()).setEnabled(true);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_off);
					((View)videoButton.getParent()).setEnabled(true);
				}
				if (hasWatersOrSlopes && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(winter));
					((View)webappButton.getParent()).setEnabled(true);
				}
				break;
			case VIEW_DETAILS:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
				((View)weatherButton.getParent()).setEnabled(true);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_on);
				((View)detailsButton.getParent()).setEnabled(false);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
				((View)radarButton.getParent()).setEnabled(true);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
					((View)graphicsButton.getParent()).setEnabled(true);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_off);
					((View)videoButton.getParent()).setEnabled(true);
				}
				if (hasWatersOrSlopes && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(winter));
					((View)webappButton.getParent()).setEnabled(true);
				}
				break;
			case VIEW_RADAR:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
				((View)weatherButton.getParent()).setEnabled(true);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
				((View)detailsButton.getParent()).setEnabled(true);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_on);
				((View)radarButton.getParent()).setEnabled(false);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
					((View)graphicsButton.getParent()).setEnabled(true);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_off);
					((View)videoButton.getParent()).setEnabled(true);
				}
				if (hasWatersOrSlopes && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(winter));
					((View)webappButton.getParent()).setEnabled(true);
				}
				break;
			case VIEW_GRAPHICS:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
				((View)weatherButton.getParent()).setEnabled(true);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
				((View)detailsButton.getParent()).setEnabled(true);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
				((View)radarButton.getParent()).setEnabled(true);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_on);
					((View)graphicsButton.getParent()).setEnabled(false);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_off);
					((View)videoButton.getParent()).setEnabled(true);
				}
				if (hasWatersOrSlopes && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(winter));
					((View)webappButton.getParent()).setEnabled(true);
				}
				break;
			case VIEW_SLOPES_WATERS:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
				((View)weatherButton.getParent()).setEnabled(true);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
				((View)detailsButton.getParent()).setEnabled(true);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
				((View)radarButton.getParent()).setEnabled(true);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
					((View)graphicsButton.getParent()).setEnabled(true);
				}
				if (hasVideos && videoButton != null) {
					videoButton.setBackgroundResource(R.drawable.ico_tab_video_off);
					((View)videoButton.getParent()).setEnabled(true);
				}
				if (hasWatersOrSlopes && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOn(winter));
					((View)webappButton.getParent()).setEnabled(false);
				}
				break;

			case VIEW_VIDEOS:
				weatherButton.setBackgroundResource(R.drawable.ico_tab_weather_off);
				((View)weatherButton.getParent()).setEnabled(true);
				detailsButton.setBackgroundResource(R.drawable.ico_tab_details_off);
				((View)detailsButton.getParent()).setEnabled(true);
				radarButton.setBackgroundResource(R.drawable.ico_tab_radar_off);
				((View)radarButton.getParent()).setEnabled(true);
				if (hasGraphics && graphicsButton != null) {
					graphicsButton.setBackgroundResource(R.drawable.ico_tab_graphics_off);
					((View)graphicsButton.getParent()).setEnabled(true);
				}
				if (hasVideos) {
					if (videoButton != null) {
						videoButton.setBackgroundResource(R.drawable.ico_tab_video_on);
						((View)videoButton.getParent()).setEnabled(false);
					}
				}
				if (hasWatersOrSlopes && webappButton != null) {
					webappButton.setBackgroundResource(WebappUtil.getWebappButtonbarIconOff(winter));
					((View)webappButton.getParent()).setEnabled(true);
				}
				break;
			default:
				// Any mode other than 0 to 5 is rejected here.
				throw new IllegalArgumentException("index " + viewMode + " is too big");
			}
		}
	}
	
	/**
	 * A pending nextViewMode takes priority over the requested mode and is used only once.
	 */
	private void setContent(int viewMode) {
		if (nextViewMode != -1) {
			viewMode = nextViewMode;
			nextViewMode = -1;
		}
		
		switch (viewMode) {
		case VIEW_WEATHER:
			setWeatherContent();
			break;
		case VIEW_RADAR:
			setRadarContent();
			break;
		case VIEW_DETAILS:
			setDetailsContent();
			break;
		case VIEW_GRAPHICS:
			getGraphicsAndSetContent();
			break;
		case VIEW_VIDEOS:
			getVideosAndSetContent();
			break;
		case VIEW_SLOPES_WATERS:
			getSlopesAndWatersAndSetContent();
			break;
		default:
			setWeatherContent();
		}
	}

	/**
	 * Bottom bar click handlers. Radar and video each release the player the other one left.
	 */
	public void onClickOnWeather(@SuppressWarnings("unused") View currentView) {
		setWeatherContent();
	}
	
	public void onClickOnDetails(@SuppressWarnings("unused") View currentView) {
		setDetailsContent();
	}
	
	/**
	 * Leaving videos for radar drops the movie player and any open image.
	 */
	public void onClickOnRadar(@SuppressWarnings("unused") View currentView) {
		if (currentViewMode == VIEW_VIDEOS && getPlayer() != null) {
			releasePlayer();
			currentImagePath = null;
		}
		setRadarContent();
	}

	/**
	 * Leaving radar for videos drops the radar movie player and resets the radar type.
	 */
	public void onClickOnVideo(@SuppressWarnings("unused") View currentView) {
		if (currentViewMode == VIEW_RADAR && getPlayer() != null) {
			releasePlayer();
			currentRadarType = -1;
		}
		getVideosAndSetContent();
	}

	public void onClickOnGraphics(@SuppressWarnings("unused") View currentView) {
		getGraphicsAndSetContent();
	}
	
	public void onClickOnWebapp(@SuppressWarnings("unused") View currentView) {
		getSlopesAndWatersAndSetContent();
	}
	
	/**
	 * The search field is on the left menu for tablets and the right menu for phones. Null text is
	 * reported and ignored.
	 */
	@Override
	public void onClickOnSearchButton(@SuppressWarnings("unused") View currentView) {
		hideKeyboard();
		SearchInterface searchInterface;
		if (isTablet) {
			searchInterface = (SearchInterface) getLeftMenuAdapter();
		} else {
			searchInterface = (SearchInterface) getRightMenuAdapter();
		}

		String newSearchText = searchInterface.getSearchText();
		if (newSearchText == null) {
			Analytics.getInstance(this).onError("mainactivity-onclickonsearchbutton-nullsearchtext");
			return;
		}
		
		if (currentSearch == null) {
			currentSearch = new SearchInterface.Search();
		}

		// The stored search is replaced only by non-empty text that differs from it, and language
		// and country are refreshed with it. Empty input therefore repeats the previous search.
		if (! newSearchText.equals(currentSearch.text) && newSearchText.length() > 0) {
			currentSearch.text = newSearchText;
			currentSearch.language = MeteoUtil.getLanguage(getApplicationContext());
			currentSearch.country = Config.COUNTRY_ISO2;
		}

		// The last search is saved even when it did not change.
		new AddressDao(getApplicationContext()).setLastSearch(currentSearch.text);
		if (! "".equals(currentSearch.text)) {
			searchInterface.removeSearchResult();
			final SearchInterface finalSearchInterface = searchInterface;
			// The proxy lookup runs on its own thread, and results go to the search interface.
			new Thread(new Runnable() {
				@Override
				public void run() {
					setShowProgressDialog(true);
					AddressProvider.searchAddressOnProxy(getApplicationContext(), currentSearch, finalSearchInterface);
				}
			}).start();
		}
	}
	
	/**
	 * Reuses the privacy layout as a splash screen: the app icon from assets and a loading title,
	 * with the text and button hidden. Phones are locked to portrait until setupUI resets the
	 * orientation.
	 */
	private void setupSplashScreenUi() {
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (! isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Fullscreen with no window animations while loading.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();   
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
		getWindow().setAttributes(attrs);  
		getWindow().setWindowAnimations(0);
		
		final String lang = MeteoUtil.getLanguage(this);
		AppUtil.setLocale(this, lang);
		
		setWrapContentView(false);
		setContentView(R.layout.privacy);
		setShowProgressDialog(true);

		View privacyLayout = findViewById(R.id.privacy_root);
		// If the icon cannot be read, it is simply left empty.
		try {
			InputStream stream = getAssets().open("icon_512.png");
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			ImageView icon = (ImageView) findViewById(R.id.privacy_icon);
			icon.setImageBitmap(bitmap);
			stream.close();
		} catch (IOException e) {
		}
		TextView titleTextView = (TextView) privacyLayout.findViewById(R.id.privacy_title);
		titleTextView.setText(com.ixdalio.android.R.string.loading);
		privacyLayout.findViewById(R.id.privacy_text).setVisibility(View.GONE);
		privacyLayout.findViewById(R.id.privacy_button_ok).setVisibility(View.GONE);
	}
	
	/**
	 * The URL opens in a new task before this activity finishes.
	 */
	public void exitAndOpenUrl(String urlString) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(urlString));
        startActivity(intent);
		finish();
	}

	/**
	 * Builds the title bar: a scrolling city title over day dots. setSelected(true) is needed for
	 * the marquee to scroll.
	 */
	private View getTitleView() {
        // title layout
        LinearLayout titlelayout = new LinearLayout(getApplicationContext());
        titlelayout.setOrientation(LinearLayout.VERTICAL);
        titlelayout.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		1));
        titlelayout.setBackgroundColor(getResources().getColor(R.color.title_background));

        // top text title
        TextView titleTextView = new TextView(getApplicationContext());
        titleTextView.setId(R.id.title_textview);
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,
        		1));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(getResources().getColor(R.color.title_text));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_text));
        titleTextView.setSingleLine();
        titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleTextView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        titleTextView.setSelected(true);

        // dots below title (selection view)
        selectionView = new SelectionView(getApplicationContext());
        selectionView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.selection_view_max_width));
        // Ten dots, one per forecast day. With a height of 24 px the margins are 48 and 4.
        selectionView.setDotCount(10);
        selectionView.setActiveDot(dayIndex);
		int height = getResources().getDimensionPixelSize(R.dimen.selection_view_height);
        selectionView.setMargins(2 * height, (int) ((float)height / 6));
        android.widget.LinearLayout.LayoutParams dotviewlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				height,
				1);
        selectionView.setLayoutParams(dotviewlp);

		// assemble all
		titlelayout.addView(titleTextView);
		titlelayout.addView(selectionView);
		
		// Tapping the title closes an open menu. Otherwise it opens the favourites dialog on
		// tablets and the search menu on phones.
		titlelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
                if (isOpened()) {
                    close();
                } else if (isTablet) {
					showFavoritesDialog();
                } else {
                	toggleRight();
                }
			} });
		return titlelayout;
	}
	
	private void showFavoritesDialog() {
		AddressDao addressDao = new AddressDao(getApplicationContext());
		List<MeteoAddress> favorites = addressDao.getAddresses();
		FavoritesDialog dialog = new FavoritesDialog(this, favorites);
		dialog.show();
	}

	/**
	 * Shows help image 0 or 1; any other id throws. OK on page 0 chains to page 1. Because it runs
	 * on the UI thread, it can be called from any thread.
	 */
	@Override
	public void showHelpDialog(int id) {
		final int resId;
		switch (id) {
		case 0:
			resId = R.drawable.help;
			break;
		case 1:
			resId = R.drawable.help2;
			break;
		default:
			throw new IllegalStateException("Illegal help page index " + id);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.custom_dialog,
						(ViewGroup) findViewById(R.id.layout_root));
				ImageView image = (ImageView) layout.findViewById(R.id.imageView1);
		    
				image.setBackgroundResource(resId);

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setView(layout);
				final AlertDialog alertDialog = builder.create();
				alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {     

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (id == 0) {
							showHelpDialog(1);
						}
						alertDialog.cancel();
					}             
				});

				// Showing a dialog after the window is gone throws BadTokenException; this is
				// reported instead of crashing.
				try {
					alertDialog.show();
				} catch (WindowManager.BadTokenException e) {
					Context context = alertDialog.getContext();
					Analytics.getInstance(context).onEvent("BadTokenException: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Title without an advertisement page.
	 */
	private void setTitle(String currentCity, int activeDay) {
		setTitle(currentCity, activeDay, false, -1);
	}

	/**
	 * Three forms: a dated day (today plus activeDay, with its dot), the advertisement label (dot
	 * of the day it came from), or today's date with the dots hidden. Calendar.add carries into
	 * later months, so day 2 from the 30th of a 31-day month is the 1st.
	 */
	private void setTitle(String currentCity, int activeDay, boolean advertisement, int advertisementDay) {
		Calendar now = Calendar.getInstance();
		Calendar nowMidnight = Calendar.getInstance();
		nowMidnight.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		
		String title;
		if (activeDay >= 0) {
			Calendar displayedDay = nowMidnight;
			displayedDay.add(Calendar.DAY_OF_MONTH, activeDay);
			selectionView.setActiveDot(activeDay);
			selectionView.setVisibility(View.VISIBLE);

			title = MeteoTextUtil.getDayString(getApplicationContext(), displayedDay) + " " + displayedDay.get(Calendar.DAY_OF_MONTH) + ", " + currentCity;
		} else if (advertisement){
			Calendar displayedDay = nowMidnight;
			displayedDay.add(Calendar.DAY_OF_MONTH, advertisementDay);
			selectionView.setActiveDot(advertisementDay);
			selectionView.setVisibility(View.VISIBLE);

			title = getString(com.ixdalio.android.R.string.advertisement);
		} else {
			// Used by radar, media and slopes screens, which pass -1.
			title = MeteoTextUtil.getDayString(getApplicationContext(), now) + " " + now.get(Calendar.DAY_OF_MONTH) + ", " + currentCity;
			selectionView.setVisibility(View.GONE);
		}
 		setTitle(title);
	}
	
	/**
	 * In videos, back first closes an open movie or image and returns to the list. Tablets and
	 * portrait phones rebuild at once, while a landscape phone requests portrait. Anywhere else
	 * the default back handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& currentViewMode == VIEW_VIDEOS) {
			// Without a movie, back closes an open image; if there is no image either, the default
			// back handling applies.
			if (getPlayer() == null || currentMoviePath == null) {
				if (currentImagePath == null) {
					return super.onKeyDown(keyCode, event);
				}
				currentImagePath = null;
				doSetBanner = true;
				if (isTablet || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					setupUI(false);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				return true;
			}
			releasePlayer();
			doSetBanner = true;
			if (isTablet || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setupUI(false);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns to the recorded previous screen, or weather if none, on day 0.
	 */
	private void showPreviousScreen() {
		currentViewMode = previousViewMode;
		if (currentViewMode == -1) {
			currentViewMode = VIEW_WEATHER;
		}
		previousViewMode = -1;
		dayIndex = 0;
		pagerPosition = 0;
		setupUI(false);
	}
	
	// TODO: find an better way to keep player associated to a screen instead of int the application
	public MediaPlayer getPlayer() {
		// The player lives in the application object, so it survives activity re-creation.
		return ((MeteoCommonApplication) getApplication()).getPlayer();
	}
	
	// TODO: find an better way to keep player associated to a screen instead of int the application
	public void setPlayer(MediaPlayer player) {
		((MeteoCommonApplication) getApplication()).setPlayer(player);
	}
	
	/**
	 * The web view is also stored application-wide.
	 */
	private SimpleWebView getSimpleWebView() {
		return ((MeteoCommonApplication) getApplication()).getSimpleWebView();
	}
	
	private void setSimpleWebView(SimpleWebView simpleWebView) {
		((MeteoCommonApplication) getApplication()).setSimpleWebView(simpleWebView);
	}
	
	/**
	 * Null destroys the banner and asks for a rebuild. A new banner replaces and destroys the old
	 * one unless it is the same instance, and marks the banner as built.
	 */
	public void setBannerAdView(BannerAdView newAdView) {
		if (newAdView == null) {
			if (adView != null) {
				adView.destroy();
				adView = null;
			}
			doSetBanner = true;
		} else {
			if (newAdView != adView && adView != null) {
				adView.destroy();
			}
			adView = newAdView;
			doSetBanner = false;
		}
	}
	
	/**
	 * The running task is stored application-wide, so a new instance after rotation sees it in
	 * onCreate and shows progress.
	 */
	public void setCurrentTask(AsyncTask currentTask) {
		((MeteoCommonApplication) getApplication()).setCurrentTask(currentTask);
	}

	public AsyncTask getCurrentTask() {
		return ((MeteoCommonApplication) getApplication()).getCurrentTask();
	}
	
	/**
	 * Tracks which pager page is really selected. A day of -1 marks an ad page: the banner is
	 * hidden, and the title keeps the dot of the day before. Page views are named after the view
	 * plus the day, for example "day2" or "details-1".
	 */
	private class OnMeteoPageSelectedListener implements Page.OnPageReallySelectedListener {

		private final String viewName;
		
		public OnMeteoPageSelectedListener(String viewName) {
			this.viewName = viewName;
		}
		
		@Override
		public void onPageReallySelected(int contentPos, int pagerPos, int day) {
			int oldDayIndex = dayIndex;
			pagerPosition = pagerPos;
			dayIndex = day;
			
			boolean advertisementDisplayed = dayIndex == -1;
			if (advertisementDisplayed) { 
				hideBanner();
			} else {
				showBanner();
			}
			setTitle(getCurrentMeteoAddressNotNull().getCity(), dayIndex, advertisementDisplayed, oldDayIndex);
			Analytics.getInstance(getApplicationContext()).onPageView(viewName + dayIndex);
		}
	}
	
	/**
	 * Unlike getCurrentMeteoAddressNotNull, this may return null.
	 */
	@Override
	public MeteoAddress getCurrentCity() {
		AddressDao addressDao = new AddressDao(getApplicationContext());
		return addressDao.getCurrentCity();
	}

	/**
	 * Class name plus identity hash, used in log lines.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}
	
	/**
	 * Back to day 0 of the weather screen, with no radar type, image or movie selected.
	 */
	private void resetDayView() {
		dayIndex = 0;
		pagerPosition = 0;
		currentViewMode = VIEW_WEATHER;
		previousViewMode = -1;
		currentRadarType = -1;
		currentImagePath = null;
		currentMoviePath = null;
	}

	/**
	 * Only marks the update notice as done, so launch does not call it again.
	 */
	private void showJustUpdated() {
		justUpdatedShown = true;
	}
	
	/**
	 * No extra AdMob configurations are provided.
	 */
	@Override
	public List<AdViewConfiguration> getAdmobExtraConfigurations() {
		return null;
	}
	
	/**
	 * The movie path currently loaded, or null.
	 */
	public String getCurrentMovie() {
		return currentMoviePath;
	}

	@Override
	public SearchInterface.Search getSearch() {
		return currentSearch;
	}

	/**
	 * Unit and elevation changes are applied when the menu closes, through hasOptionChanged.
	 */
	@Override
	public void onElevationChanged(int newElevation) {
		hasOptionChanged = true;
	}

	@Override
	public void onPressureChanged() {
		hasOptionChanged = true;
	}

	@Override
	public void onSpeedChanged() {
		hasOptionChanged = true;
	}

	@Override
	public void onTemperatureChanged() {
		hasOptionChanged = true;
	}
	
	/**
	 * The next search starts from a new Search object.
	 */
	@Override
	public void resetSearch() {
		currentSearch = null;
	}
}
