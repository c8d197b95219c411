/*
 * Plays one video at a time on a SurfaceView with an overlaid MediaController, scaling the surface
 * to fit its parent while keeping the video's aspect ratio. The MediaPlayer is never cached in a
 * field here: every access reads or writes it through the MainActivity. A VideoPlayerControl links
 * that player to the controller. Surface callbacks attach and detach the player's display, and
 * playMovie resets or recreates the player and prepares it asynchronously. The prepared callback
 * then sizes the surface, enables the controls and starts playback, while release discards the
 * player so the next playMovie creates one.
 */
package com.ixdalio.meteocommon.views;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdalio.android.MediaController;
import com.ixdalio.android.VideoPlayerControl;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;

import java.io.IOException;

public class VideoView extends RelativeLayout {

	private MediaController mediaController;
	private VideoPlayerControl mediaPlayerControl;
	private SurfaceView surfaceView;
	private String path;
	private MainActivity activity;
	
	/**
	 * Builds the child views and their wiring. The activity field must already be set, because
	 * getPlayer reads through it.
	 */
	private void init() {

		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.videos_background));

		surfaceView = new SurfaceView(getContext());
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		surfaceView.setLayoutParams(layout);
		// The surface gets a generated ID so the controller's layout rules can align to it.
		int generatedId = ViewUtil.generateViewId();
		surfaceView.setId(generatedId);
		addView(surfaceView);

		mediaController = new MediaController(getContext());
		layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The controller spans the surface's width and sits on its bottom edge, overlaying the
		// picture.
		layout.addRule(RelativeLayout.ALIGN_BOTTOM, generatedId);
		layout.addRule(RelativeLayout.ALIGN_LEFT, generatedId);
		layout.addRule(RelativeLayout.ALIGN_RIGHT, generatedId);
		mediaController.setLayoutParams(layout);
		addView(mediaController);

		SurfaceHolder holder = surfaceView.getHolder();
		holder.setFormat(PixelFormat.RGBX_8888);
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(final SurfaceHolder holder) {

				// The player can exist before the surface does. Once the surface is ready it is
				// attached here and the size is recomputed.
				if (getPlayer() != null) {
					getPlayer().setDisplay(holder);
					setVideoDimensionsFromParent(surfaceView);
				}
			}

			@Override
			public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
				
				if (getPlayer() != null) {
					setVideoDimensionsFromParent(surfaceView);
				}
			}

			@Override
			public void surfaceDestroyed(final SurfaceHolder holder) {

				// On teardown the controller is hidden and unanchored, and the display is
				// detached. An IllegalStateException from the player is reported to analytics
				// instead of propagating.
				if (mediaController != null && (mediaController.isShowing() || mediaController.isShown())) {
					mediaController.hide();
					mediaController.setAnchorView(null);
				}
				if (getPlayer() != null) {
					try {
						getPlayer().setDisplay(null);
					} catch (IllegalStateException e) {
						Analytics.getInstance(getContext()).onError("videoview-surfacedestroyed-player-setdisplay-illegalstateexception");
					}
				}
			}
		});


		// Reuses a player the activity already holds, otherwise creates one, before it is wired to
		// the control.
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
		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View view, final MotionEvent motionEvent) {

				// A touch-down shows the controls for five seconds. Returning false leaves the
				// event unconsumed, so later handling still receives it.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					mediaController.show(5000);
				}
				return false;
			}
		});
	}
	
	private MediaPlayer getPlayer() {
		return activity.getPlayer();
	}

	private void setPlayer(MediaPlayer player) {
		activity.setPlayer(player);
	}

	/**
	 * Returns without change until the parent has a laid-out size and the player reports a video
	 * size. For this reason it is called again from the surface and prepared callbacks.
	 */
	private void setVideoDimensionsFromParent(final SurfaceView view) {

		View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		int parentWidth = parent.getWidth();
		int parentHeight = parent.getHeight();
		if (parentWidth <= 0 || parentHeight <= 0) {
			return;
		}
		float parentRatio = (float) parentWidth / (float) parentHeight;

		int videoWidth = getPlayer().getVideoWidth();
		int videoHeight = getPlayer().getVideoHeight();
		if (videoWidth <= 0 || videoHeight <= 0) {
			return;
		}
		float videoRatio = (float) videoWidth / (float) videoHeight;

		// fit the video into the parent, keeping its aspect ratio
		int width = parentWidth;
		int height = parentHeight;
		// Example: a 1000x500 parent (ratio 2.0) and a 640x480 video (ratio 1.333) take this
		// branch, giving width 666 and height 500. Equal ratios run both branches and keep the
		// parent size, up to truncation.
		if (parentRatio >= videoRatio) {
			width = (int) (parentHeight * videoRatio);
		}
		if (parentRatio <= videoRatio) {
			height = (int) (parentWidth / videoRatio);
		}
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Only an actual size change re-applies the layout, re-anchors the controller to the
		// surface and shows the controller. It is shown for two seconds, posted 50 ms later on the
		// current thread's looper.
		if (layoutParams.width != width || layoutParams.height != height) {
			layoutParams.width = width;
			layoutParams.height = height;
			view.setLayoutParams(layoutParams);
			view.setClickable(true);

			mediaController.setAnchorView(view);
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					mediaController.show(2000);
				}
			}, 50);

		}
	}

	/**
	 * The activity is stored before init because every player access in init goes through it.
	 */
	public VideoView(MainActivity activity) {

		super(activity);
		this.activity = activity;
		init();
	}

	public boolean isPlaying() {
		if (getPlayer() == null) {
			return false;
		}
		return getPlayer().isPlaying();
	}

	public void stop() {

		getPlayer().stop();
	}

	/**
	 * Stops, resets and releases the player, then clears it on the activity so the next playMovie
	 * builds a fresh one.
	 */
	public void release() {

		getPlayer().stop();
		getPlayer().reset();
		getPlayer().release();
		setPlayer(null);
	}

	public void playMovie(final String path) {

		this.path = path;
		final MediaPlayer player = getPlayer();
		// A new player is attached to the surface only if the surface is already valid; otherwise
		// surfaceCreated attaches it later.
		if (player == null) {
			setPlayer(new MediaPlayer());
			mediaPlayerControl.setPlayer(getPlayer());
			if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
				getPlayer().setDisplay(surfaceView.getHolder());
			}
		} else {
			// Reset returns an existing player to the idle state, which MediaPlayer requires
			// before setDataSource.
			player.reset();
		}
		getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(final MediaPlayer mp) {
				setVideoDimensionsFromParent(surfaceView);
				mediaController.setEnabled(true);
				mp.start();
			}

		});
		// Maps the what and extra codes to readable names for the log. Returning false means the
		// error is not treated as handled, so MediaPlayer goes on to call its completion listener.
		getPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				Log.e("IDMOBILE", "VideoView.onError: what=" + what + " extra=" + extra);
				String errorMessage = "";
				switch(what) {
					case 1: errorMessage += "MEDIA_ERROR_UNKNOWN"; break;
					case 100: errorMessage += "MEDIA_ERROR_SERVER_DIED"; break;
					default: errorMessage += "MEDIA_ERROR_NOT_DOCUMENTED(" + what +")";
				}
				errorMessage += ",";
				switch(extra) {
					case MediaPlayer.MEDIA_ERROR_IO: errorMessage += "MEDIA_ERROR_IO"; break;
					case MediaPlayer.MEDIA_ERROR_MALFORMED: errorMessage += "MEDIA_ERROR_MALFORMED"; break;
					case Integer.MIN_VALUE: errorMessage += "MEDIA_ERROR_SYSTEM"; break;
					case MediaPlayer.MEDIA_ERROR_TIMED_OUT: errorMessage += "MEDIA_ERROR_TIMED_OUT"; break;
					case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: errorMessage += "MEDIA_ERROR_UNSUPPORTED"; break;
					default: errorMessage += "MEDIA_ERROR_NOT_DOCUMENTED(" + extra + ")";
				}
				Log.e("IDMOBILE", "VideoView.onError: error=" + errorMessage);
				return false;
			}
		});
		// A failure here is only logged and prepareAsync is skipped; later failures are reported
		// through the error listener.
		try {
			getPlayer().setDataSource(path);
			getPlayer().prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "VideoView.IllegalArgumentException setting datasource", e);
			Analytics.getInstance(getContext()).onEvent("IllegalArgumentException setting datasource", path);
		} catch (SecurityException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "VideoView.SecurityException setting datasource", e);
			Analytics.getInstance(getContext()).onEvent("SecurityException setting datasource", path);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "VideoView.IllegalStateException setting datasource", e);
			Analytics.getInstance(getContext()).onEvent("IllegalStateException setting datasource", path);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "VideoView.IOException setting datasource", e);
			Analytics.getInstance(getContext()).onEvent("IOException setting datasource", path);
		}
	}

	/**
	 * resume and pause only reattach or detach the surface display; playback state is left as it
	 * is.
	 */
	public void resume() {

		final MediaPlayer player = getPlayer();
		if (player != null) {
			player.setDisplay(surfaceView.getHolder());
		}
	}

	public void pause() {

		final MediaPlayer player = getPlayer();
		if (player != null) {
			player.setDisplay(null);
		}
	}

	/**
	 * Returns the last path passed to playMovie, whether or not it could be prepared.
	 */
	public String getMovie() {

		return path;
	}

}
