/*
 * Shows map animations in a full-screen layout: a button bar of seven types, a title under it, and
 * one content view below the title. Types 0 to 2 show a frame-based RadarView, reused from
 * RadarDao or downloaded through GetRadarTask. Types 3 to 6 play a VideoView, whose movie comes
 * from the flash list cached in FlashDao. Only one content view exists at a time, because
 * switching families removes the other view. The first three buttons follow forecast availability,
 * and the last four stay hidden until the flash list holds a matching name. The owning activity
 * runs the download task and shows progress and alerts, and start, pause and resume are passed on
 * to whichever view exists.
 */
package com.ixdalio.meteocommon.pages;

import android.media.MediaPlayer;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.android.widget.ButtonBar;
import com.ixdalio.meteocommon.CountryApplication;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.tasks.GetFlashListTask;
import com.ixdalio.meteocommon.tasks.GetRadarTask;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.RadarView;
import com.ixdalio.meteocommon.views.VideoView;

import java.util.Date;
import java.util.List;

public class RadarPage extends RelativeLayout {

	private static final boolean LOG = false;

	/**
	 * These values are also button-bar positions, so they must match the order of the add calls in
	 * init; values below 3 use frames, the rest use videos.
	 */
	public static final int TYPE_RADAR = 0;
	public static final int TYPE_SATELLITE = 1;
	public static final int TYPE_PRECIPITATION = 2;
	public static final int TYPE_WIND = 3;
	public static final int TYPE_CURRENTS = 4;
	public static final int TYPE_ALERTS = 5;
	public static final int TYPE_POLLENS = 6;

	/**
	 * Used for the content views, the media player check, task execution, the progress dialog and
	 * alerts, while the layout itself is built on the application context.
	 */
	private final MainActivity activity;
	private MeteoAddress address;
	private OnRadarLoadedListener listener;

	private ButtonBar buttonBar;
	/**
	 * Assigned in getFlashesAndSetVisibilities during init; getFlash and setVisibilities read it
	 * and depend on init having run first.
	 */
	private FlashDao dao;
	private RadarView radarView;
	private VideoView videoView;
	private TextView titleView;

	public interface OnRadarLoadedListener {
		/**
		 * url is the movie address for video types and null for frame types.
		 */
		public void onRadarLoaded(int type, String url);
	}


	public RadarPage(MainActivity activity, MeteoAddress address, OnRadarLoadedListener listener) {
		super(activity.getApplicationContext());
		this.activity = activity;
		this.address = address;
		this.listener = listener;
		init();
	}

	private void init() {

		// Fills its parent; the content views are later placed between the title and the bottom
		// edge.
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setBackgroundColor(getResources().getColor(R.color.radar_background));

		buttonBar = new ButtonBar(getContext());
		int buttonBarId = ViewUtil.generateViewId();
		buttonBar.setId(buttonBarId);
		buttonBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// add buttons in the order they appear
		buttonBar.add(R.drawable.bt_radar_on, R.drawable.bt_radar_off, R.string.radarpage_button_radar);
		buttonBar.add(R.drawable.bt_sat_on, R.drawable.bt_sat_off, R.string.radarpage_button_satellite);
		buttonBar.add(R.drawable.bt_pluie_on, R.drawable.bt_pluie_off, R.string.radarpage_button_rain);
		buttonBar.add(R.drawable.bt_nuages_on, R.drawable.bt_nuages_off, R.string.radarpage_button_clouds);
		buttonBar.add(R.drawable.bt_courants_on, R.drawable.bt_courants_off, R.string.radarpage_button_currents);
		buttonBar.add(R.drawable.bt_alerts_on, R.drawable.bt_alerts_off, R.string.radarpage_button_alerts);
		buttonBar.add(R.drawable.bt_pollens_on, R.drawable.bt_pollens_off, R.string.radarpage_button_pollens);

		int marginTopBottom = getResources().getDimensionPixelOffset(R.dimen.radar_button_margin_top);
		int marginLeftRight = getResources().getDimensionPixelOffset(R.dimen.radar_button_margin_left);

		buttonBar.setPaddingTop(marginTopBottom);
		buttonBar.setPaddingBottom(marginTopBottom);
		buttonBar.setInnerMargin(marginLeftRight);

		addView(buttonBar);

		titleView = new TextView(getContext());
		int titleId = ViewUtil.generateViewId();
		titleView.setId(titleId);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.BELOW, buttonBarId);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.radar_title_margin_bottom);
		titleView.setLayoutParams(titleParams);
		titleView.setTextColor(getResources().getColor(R.color.buttonbar_border));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.radar_title_textsize));
		// The title TextView is handed to the bar before it is added to the layout.
		buttonBar.setTextView(titleView);
		addView(titleView);

		// The first three buttons follow forecast availability; the four video buttons start
		// hidden and are shown only by setVisibilities.
		Forecasts forecasts = new ForecastDao(getContext()).getForecasts();
		buttonBar.setVisibility(TYPE_RADAR, forecasts.isRadarDisponible(TYPE_RADAR));
		buttonBar.setVisibility(TYPE_SATELLITE, forecasts.isRadarDisponible(TYPE_SATELLITE));
		buttonBar.setVisibility(TYPE_PRECIPITATION, forecasts.isRadarDisponible(TYPE_PRECIPITATION));
		buttonBar.setVisibility(TYPE_WIND, false);
		buttonBar.setVisibility(TYPE_CURRENTS, false);
		buttonBar.setVisibility(TYPE_ALERTS, false);
		buttonBar.setVisibility(TYPE_POLLENS, false);

		buttonBar.setOnClickListener(new ButtonBar.OnClickListener() {

			@Override
			public boolean onClick(int position) {
				// A tap loads the content for the tapped position, which is also its type
				// constant; returning true reports the click as handled.
				getRadarAndSetContent(position);
				return true;
			}
		});

		// Called last, so the buttons that setVisibilities may reveal already exist.
		getFlashesAndSetVisibilities();

	}

	/**
	 * Marks the button active, then picks the family: for example, type 2 loads "precipitation"
	 * frames, while type 4 plays the video named "Flow".
	 */
	public void getRadarAndSetContent(int type) {

		buttonBar.setActiveButton(type);

		if (type < 3) {
			getFrameRadarAndSetContent(type);
		} else {
			setVideoRadarContent(type);
		}
	}

	private void getFlashesAndSetVisibilities() {

		dao = new FlashDao(getContext());
		String savedCountry = dao.getAnimationCountry();
		Date updateDate = dao.getAnimationsUpdatedDate();
		// the animation list is reused for one hour for the same country
		if (savedCountry != null && savedCountry.equals(address.getCountryISO2()) && updateDate != null && System.currentTimeMillis() - updateDate.getTime() <= 3600000L) {
			setVisibilities();
		} else {
			// The buttons are revealed only from onSucceed, so they stay hidden until the
			// "animation" list task succeeds.
			new GetFlashListTask(getContext(), address, MeteoUtil.getLanguage(getContext()), "animation", new TaskListener() {

				@Override
				public void onSucceed(Object result) {
					setVisibilities();
				}
			}).execute();
		}
	}

	private void setVideoRadarContent(int type) {

		// The frame view is stopped if needed and removed, not just hidden, so only one content
		// view sits under the title.
		if (radarView != null) {
			if (radarView.isPlaying()) {
				radarView.stop();
			}
			removeView(radarView);
			radarView = null;
		}

		// The video view is created and placed once, and stopped before being reused for a new
		// movie.
		if (videoView == null) {
			videoView = new VideoView(activity);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.addRule(RelativeLayout.BELOW, titleView.getId());
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			videoView.setLayoutParams(params);
			addView(videoView);
		} else {
			if (videoView.isPlaying()) {
				videoView.stop();
			}
		}

		videoView.setVisibility(VISIBLE);

		FlashVideo video = getFlash(type);

		boolean isWifiConnected = NetworkUtil.isWifiConnected(getContext());
		// Wi-Fi selects quality 2 and any other connection quality 0; the value rewrites the movie
		// address through forceQualityForMovie.
		int quality = isWifiConnected ? 2 : 0;
		String movie = FlashVideo.forceQualityForMovie(video.getMovie(), quality);

		if (listener != null) {
			listener.onRadarLoaded(type, movie);
		}

		MediaPlayer player = activity.getPlayer();
		activity.getCurrentMovie();
		boolean playMovie = true;
		// If the activity's player is already playing, the new movie is not started; an
		// IllegalStateException from isPlaying is logged and playMovie stays true, so the movie
		// still starts.
		if (player != null) {
			try {
				// don't start the movie while the player is already playing a video
				if (player.isPlaying()) {
					playMovie = false;
				}
			} catch (IllegalStateException e) {
				Analytics.getInstance(activity).onError("radarpage-player-illegalstateexception");
			}
		}

		if (playMovie) {
			videoView.playMovie(movie);
		}

		Analytics.getInstance(getContext()).onEvent("radar-video");

	}

	/**
	 * Returns the first flash whose name matches the requested video type, or null when none does;
	 * types 0 to 2 never match.
	 */
	private FlashVideo getFlash(int type) {
		List<FlashVideo> flashes = dao.getFlashes("animation");
		for (int i = 0; i < flashes.size(); ++i) {
			FlashVideo flash = flashes.get(i);
			if (flash != null) {
				String name = flash.getName();
				if ("Satellitenfilm".equals(name) && type == TYPE_WIND) {
					return flash;
				} else if ("Flow".equals(name) && type == TYPE_CURRENTS) {
					return flash;
				} else if ("Warnung".equals(name) && type == TYPE_ALERTS) {
					return flash;
				} else if ("Biowetter".equals(name) && type == TYPE_POLLENS) {
					return flash;
				}
			}
		}

		return null;
	}

	/**
	 * Reverse of the mapping in getFrameRadarAndSetContent; any other radar type string throws
	 * IllegalArgumentException.
	 */
	public static int getTypeForRadar(Radar radar) {
		if (radar.getRadarType().equals("radar")) {
			return TYPE_RADAR;
		} else if (radar.getRadarType().equals("precipitation")) {
			return TYPE_PRECIPITATION;
		} else if (radar.getRadarType().equals("satellite")) {
			return TYPE_SATELLITE;
		} else {
			throw new IllegalArgumentException("unknown radar type " + radar.getRadarType());
		}
	}

	/**
	 * Removes the video view, creates and places the frame view only once, notifies the listener
	 * with a null url, then loads the radar and loops it.
	 */
	private void setFrameRadarContent(Radar radar) {
		if (videoView != null) {
			removeView(videoView);
			videoView = null;
		}

		if (radarView == null) {
			radarView = new RadarView(activity);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.addRule(RelativeLayout.BELOW, titleView.getId());
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			radarView.setLayoutParams(params);
			addView(radarView);
		}

		if (listener != null) {
			listener.onRadarLoaded(getTypeForRadar(radar), null);
		}


		radarView.setVisibility(VISIBLE);
		radarView.setRadar(radar);
		radarView.loop();

		Analytics.getInstance(getContext()).onEvent("radar-frames");
	}

	private void getFrameRadarAndSetContent(int type) {

		String radarType = null;
		switch (type) {
			case TYPE_RADAR :
				radarType = "radar";
				break;
			case TYPE_SATELLITE :
				radarType = "satellite";
				break;
			case TYPE_PRECIPITATION :
				radarType = "precipitation";
				break;
			default :
				break;
		}

		stopIfPlaying();

		final RadarDao dao = new RadarDao(getContext());
		// A saved radar is reused only if its address equals this page's address, its type
		// matches, and the forecasts are not out of date; otherwise a new one is downloaded.
		Radar existingRadar = dao.getRadar(radarType);
		
		Forecasts forecasts = new ForecastDao(getContext()).getForecasts();
		boolean outOfDate = forecasts.isOutOfDate();

		if (existingRadar == null || !existingRadar.getAddress().equals(address) || !radarType.equals(existingRadar.getRadarType()) || outOfDate) {
			final GetRadarTask task = new GetRadarTask(getContext(), address, radarType, new TaskListener() {

				@Override
				public void onSucceed(Object result) {
					// Each callback clears the application's current task and hides the progress
					// dialog, so the page never stays waiting after success, cancellation or
					// failure.
					CountryApplication.getInstance().setCurrentTask(null);
					Radar radar = (Radar) result;
					// Saved before display, so the next selection of the same type can use the
					// stored copy without downloading.
					dao.saveRadar(radar);
					RadarPage.this.activity.setShowProgressDialog(false);
					setFrameRadarContent(radar);
				}

				@Override
				public void onCancelled() {
					CountryApplication.getInstance().setCurrentTask(null);
					RadarPage.this.activity.setShowProgressDialog(false);
				}

				@Override
				public void onFailed(Object result) {
					CountryApplication.getInstance().setCurrentTask(null);
					RadarPage.this.activity.setShowProgressDialog(false);
					RadarPage.this.activity.showAlert(getContext().getString(R.string.error), getContext().getString(R.string.radar_unavailable), null);
				}
			});
			// Run through the activity rather than executed directly.
			activity.executeTask(task);
		} else {
			setFrameRadarContent(existingRadar);
		}
	}

	/**
	 * Only turns video buttons on, never off, and ignores names outside the four it knows.
	 */
	private void setVisibilities() {
		List<FlashVideo> flashes = dao.getFlashes("animation");
		for (int i = 0; i < flashes.size(); ++i) {
			FlashVideo flash = flashes.get(i);
			if (flash != null) {
				String name = flash.getName();
				if ("Satellitenfilm".equals(name)) {
					buttonBar.setVisibility(TYPE_WIND, true);
				} else if ("Flow".equals(name)) {
					buttonBar.setVisibility(TYPE_CURRENTS, true);
				} else if ("Warnung".equals(name)) {
					buttonBar.setVisibility(TYPE_ALERTS, true);
				} else if ("Biowetter".equals(name)) {
					buttonBar.setVisibility(TYPE_POLLENS, true);
				}
			}
		}
	}

	private void stopIfPlaying() {
		if (radarView != null && radarView.isPlaying()) {
			radarView.stop();
		}
		if (videoView != null && videoView.isPlaying()) {
			videoView.stop();
		}
	}

	/**
	 * Only the frame view is restarted, while pause and resume below also act on the video view.
	 */
	public void start() {
		if (radarView != null) {
			radarView.start();
		}
	}

	public void pause() {
		if (radarView != null) {
			radarView.pause();
		}
		if (videoView != null) {
			videoView.pause();
		}
	}

	public void resume() {
		if (radarView != null) {
			radarView.resume();
		}

		if (videoView != null) {
			videoView.resume();
		}
	}
}
