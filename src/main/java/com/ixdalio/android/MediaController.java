/*
 * Playback bar inflated from a layout with a play/pause button, current and total time labels and
 * a seek bar, driving an Android MediaPlayerControl. A background thread refreshes the controls
 * every second and keeps looping only while the thread field is non-null. hide, detach and
 * clearing the player stop it by nulling that field, and the next start call creates a fresh
 * thread. Seek bar values are set on the polling thread, while labels and the button icon are
 * posted to the UI thread.
 */
package com.ixdalio.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.meteocommon.R;

public class MediaController extends RelativeLayout {

	private final static boolean LOG = false;

	private static final int UPDATE_INTERVAL = 1000; // ms.

	private android.widget.MediaController.MediaPlayerControl mediaPlayerControl;
	private ImageButton playPause;
	private TextView timeCurrent;
	private TextView timeTotal;
	private SeekBar seekBar;
	private Thread thread = null;
	private boolean isShowing = false;
	private OnActionListener listener;

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MediaController(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mediacontroller, this, true);

		playPause = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		timeCurrent = (TextView) findViewById(R.id.mediacontroller_time_current);
		timeTotal = (TextView) findViewById(R.id.mediacontroller_time_total);
		seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);

		playPause.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (listener != null) {
					listener.onAction();
				}
				// Taps are ignored until mediaPlayerControl is set.
				if (mediaPlayerControl == null) {
					return;
				}
				if (mediaPlayerControl.isPlaying()) {
					mediaPlayerControl.pause();
					// Refreshes at once so the icon flips without waiting for the next poll.
					updateSeekBarAndTime();
				}
				else {
					mediaPlayerControl.start();
					// Restarts polling in case hide or detach had stopped it.
					startUpdateThread();
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek, so the poller's own setProgress calls never loop
				// back into seekTo; progress is in milliseconds because the max is the duration.
				if (fromUser && mediaPlayerControl != null){
					mediaPlayerControl.seekTo(progress);
				}
			}
		});

		// Polling begins immediately, but each pass does nothing until a player is set.
		startUpdateThread();
	}

	private void startUpdateThread() {
		if (thread == null) {
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Re-checked after each sleep, so nulling the field ends the loop within one
					// interval; an interrupt ends it at once with no final refresh.
					while ((thread != null)) {
						updateSeekBarAndTime();
						try {
							Thread.sleep(UPDATE_INTERVAL);
						} 
						catch (InterruptedException e) {
							return;
						}
					}
					thread = null;
					updateSeekBarAndTime();
				}
			});
			thread.start();
		}
	}

	private void updateSeekBarAndTime() {
		if (mediaPlayerControl != null) {
			int position = mediaPlayerControl.getCurrentPosition();
			int duration = mediaPlayerControl.getDuration();
			final String totalTime;
			final String curTime;
			totalTime = getAsTime(duration);
			curTime = getAsTime(position);
			seekBar.setMax(duration);
			seekBar.setProgress(position);
			// Example: a 200000 ms duration at 50% buffered marks 100000.
			seekBar.setSecondaryProgress(duration * mediaPlayerControl.getBufferPercentage() / 100);
			post(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayerControl != null && mediaPlayerControl.isPlaying()) {
						playPause.setBackgroundResource(R.drawable.mediacontroller_pause);
					}
					else {
						playPause.setBackgroundResource(R.drawable.mediacontroller_play);
					}
					timeTotal.setText(totalTime);
					timeCurrent.setText(curTime);
				}
			});
		}
	}

	/**
	 * Whole seconds are truncated: 125000 ms gives 02:05, and minutes do not wrap, so 3720000
	 * gives 62:00.
	 */
	private String getAsTime(int value) {
		int seconds = value / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
	}

	public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
		this.mediaPlayerControl = player;
		if (this.mediaPlayerControl == null) {
			thread = null;
		}
		else {
			startUpdateThread();
		}
	}

	public void show(int timeout) {
		if (!isShowing) {
			isShowing = true;
			setVisibility(View.VISIBLE);
			startUpdateThread();
			// A timeout of 0 or less keeps it shown until hide; a show while already visible is
			// ignored, timeout included.
			if (timeout > 0) {
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						hide();
					}
				}, timeout);
			}
		}
	}

	public void setAnchorView(SurfaceView surfaceView) {
		startUpdateThread();
	}

	public void hide() {
		if (isShowing) {
			isShowing = false;
			setVisibility(View.INVISIBLE);
			thread = null;
		}
	}

	public boolean isShowing() {
		return isShowing;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startUpdateThread();
	}

	@Override
	protected void onDetachedFromWindow() {
		thread = null;
		super.onDetachedFromWindow();
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}
}
