/*
 * A radar animation widget: it inflates one of two layouts, chosen by the mode_country boolean
 * resource, centers it, and drives a FrameVideoView, a progress bar and a time label from a Radar.
 * setRadar must run before playback, because frame callbacks call getProgressText, which reads the
 * radar field. setRadar loads the background, every frame file and the foreground into the video
 * view, and then labels frame 0. Each frame change rewrites the label as bold italic time text,
 * which may be shifted by a UTC offset. destroy nulls the video view, so it must be the last call
 * on the widget.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.FrameVideoView;
import com.ixdalio.android.ImageUtil;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RadarView extends RelativeLayout {

	private static final boolean LOG = false;
	
	/**
	 * Caps how many frames setRadar loads; at Integer.MAX_VALUE the radar's own frame count is the
	 * only limit.
	 */
	private static final int DEBUG_MAX_FRAME_COUNT = Integer.MAX_VALUE;
	
	private OnActionListener listener = null;
	
	private FrameVideoView videoView = null;
	private TextView progressText = null;
	private Radar radar = null;
	/**
	 * doOffset and utcOffset are set together by setRadar and decide how getProgressText labels
	 * each frame.
	 */
	private boolean doOffset = false;
	private Float utcOffset = null;
	
	/**
	 * This flag is read at each play or pause event, so changing it affects the next icon swap,
	 * not the icon already shown.
	 */
	private boolean imageShadow = false;
	
	public RadarView (Context context) {
		super(context);
		init ();
	}
	
	public RadarView (Context context, OnActionListener listener) {
		super(context);
		this.listener = listener;
		init ();
	}
	
	public RadarView (Context context, AttributeSet attrs) {
		super(context, attrs);
		init ();
	}
	
	private void init () {
		LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final boolean isCountry = getResources().getBoolean(R.bool.mode_country);
		// The layout is inflated with attachToRoot false so its RelativeLayout params can be given
		// CENTER_IN_PARENT before addView.
		View v = inf.inflate(isCountry ? R.layout.view_radarview_bordered : R.layout.view_radarview, this, false);
		
		LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		v.setLayoutParams(layoutParams);
		
		addView (v);
		videoView = (FrameVideoView) findViewById(R.id.video);
		videoView.setProgressBar((ProgressBar) findViewById(R.id.progressbar));
		progressText = (TextView) findViewById(R.id.progresstext);
		
		videoView.setOnFrameChangedListener(new FrameVideoView.OnFrameChangedListener() {
			@Override
			public void onFrameChanged(int position) {
				setProgressText(getProgressText(position));
			}
		});
		// The id is looked up by name, so a layout without play_pause skips all button wiring and
		// the icon never changes.
		if (ViewUtil.idExists(R.id.class, "play_pause")) {
			final ImageView playPauseView = (ImageView) v.findViewById(R.id.play_pause);
			playPauseView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The listener field is read at click time, so setOnActionListener changes
					// which listener is notified, and it is notified before the toggle.
					if (listener != null) {
				        listener.onAction();
					}
					onClickOnPlayPause ();
				}
			});
			FrameVideoView.OnPlayPauseListener onPlayPauseListener = new FrameVideoView.OnPlayPauseListener() {
				public void onPlay() {
					int resId = MeteoUtil.isBlueTheme(getContext()) ? R.drawable.bt_pause_blue : R.drawable.bt_pause;
					if (imageShadow) {
						setBackgroundResourceShadowed(playPauseView, resId);
					} else {
						playPauseView.setBackgroundResource(resId);
					}
				}
				
				public void onPause() {
					int resId = MeteoUtil.isBlueTheme(getContext()) ? R.drawable.bt_play_blue : R.drawable.bt_play;
					if (imageShadow) {
						setBackgroundResourceShadowed(playPauseView, resId);
					} else {
						playPauseView.setBackgroundResource(resId);
					}
				}
			};
			videoView.setOnPlayPauseListener(onPlayPauseListener);
		}
		videoView.setOnActionListener(listener);
	}

	/**
	 * Decodes the resource again on every call, wraps it in a shadow bitmap, and sets the result
	 * as the background.
	 */
	private void setBackgroundResourceShadowed (ImageView i, int resId) {
		// create bitmap
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		final Bitmap shadowBitmap = ImageUtil.createShadowBitmap(getContext(), bitmap);
		// create drawable
		i.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), shadowBitmap));
	}
	
	private void setProgressText (String str) {
		final SpannableStringBuilder sb = new SpannableStringBuilder(str);
		final int start = 0;
		final int end = sb.length();
		final int flags = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
		// bold italic text
		sb.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flags);
		sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
		progressText.setText(sb);
	}

	@Deprecated
	public void setRadar (Radar radar) {
		setRadar(radar, false, null);
	}

	
	/**
	 * Pausing and removing the frames first keeps old frames from mixing with the new radar's
	 * frames, and radar must not be null.
	 */
	public void setRadar (Radar radar, boolean doOffset, Float utcOffset) {
		this.radar = radar;
		this.doOffset = doOffset;
		this.utcOffset = utcOffset;
		
		videoView.pause();
		videoView.removeAllFrames();
		videoView.setBackgroundLayer(radar.getBackgroundDrawable());
		// played frames
		final int frameCount = radar.getFrameCount();
		
		
		if (ViewUtil.idExists(R.id.class, "play_pause")) {
			final ImageView playPauseView = (ImageView) getChildAt(0).findViewById(R.id.play_pause);
			// With one frame or none, the button is INVISIBLE, so it keeps its space in the
			// layout.
			if (frameCount > 1) {
				playPauseView.setVisibility(View.VISIBLE);
			} else {
				playPauseView.setVisibility(View.INVISIBLE);
			}
		}
		final int frameLimit = DEBUG_MAX_FRAME_COUNT;
		for (int i = 0; i < radar.getFrameCount() && i < frameLimit; i++) {
			videoView.addFrame(radar.getFrame(i).getFile());
		}
		videoView.setForegroundLayer(radar.getForegroundDrawable());
		
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// This only replaces the drawable when blue is forced and never restores the default one.
		if (MeteoUtil.forceBlueTheme(getContext())) {
			Drawable d = getResources().getDrawable(R.drawable.progressbar_blue);
			progressBar.setProgressDrawable(d);
		}
		// no progress bar for a single frame
		if (frameCount == 1) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		// Labels the first frame right away; with zero frames getProgressText returns an empty
		// string.
		setProgressText(getProgressText(0));
	}

	private void onClickOnPlayPause () {
		videoView.toggle();
	}

	/**
	 * Returns an empty string for positions past the last frame. The calendar is cloned so that
	 * adding the offset leaves the frame's own time unchanged. For example, utcOffset 5.5 adds 330
	 * minutes and -2.5 adds -150. When doOffset is set and utcOffset is null, the time stays as is
	 * and " UTC" is appended, and when doOffset is false there is neither a shift nor a suffix.
	 */
	private String getProgressText (int position) {
		if (radar.getFrameCount() <= position) {
			return "";
		}
		String ut = "";
		Calendar cal = (Calendar) radar.getFrame(position).getCalendar().clone();
		if (doOffset) {
			if (utcOffset == null) {
				ut = " UTC";
			} else if (utcOffset != 0f) {
				int minute = (int) (utcOffset * 60);
				cal.add(Calendar.MINUTE, minute);
			}
		}
		if (cal == null) {
			return "";
		} else {
			// Locale.US keeps the format's symbols the same whatever the device locale is.
			return new SimpleDateFormat(getContext().getString(R.string.video_time_format), Locale.US).format(cal.getTime()) + ut;
		}
	}
	
	public void loop() {
		videoView.loop();
	}
	
	public void start () {
		videoView.start();
	}
	
	public void pause () {
		videoView.pause();
	} 
	
	public boolean isPlaying () {
		return videoView.isPlaying();
	}

	public void stop () {
		videoView.stop();
	}
    

	public void resume () {
		videoView.resume();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Playback pauses when the view leaves the window, and the null check covers a view that
		// has already been destroyed.
		if (videoView != null) {
			videoView.pause();
		}
		super.onDetachedFromWindow();
	}
	
	public void destroy() {
		videoView.destroy();
		videoView = null;
		progressText = null;
		listener = null;
		radar = null;
		utcOffset = null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}

	public void setImageShadow (boolean bool) {
		this.imageShadow = bool;
	}

	/**
	 * The video view gets the new listener as well, so both click paths report to it.
	 */
	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
		videoView.setOnActionListener(listener);
	}

}
