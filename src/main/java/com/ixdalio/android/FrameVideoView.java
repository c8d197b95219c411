/*
 * Plays a list of still images as a timed animation inside a FrameLayout made of three stacked
 * image layers: background, frames and foreground. Every addFrame variant measures its image to
 * widen the largest-size record that onMeasure uses to keep the aspect ratio. It then stores a
 * resource id or a file path, writing byte arrays and bitmaps to the app cache as PNG first.
 * resume starts a Timer whose ticks are posted to the UI Handler, and each tick shows the current
 * frame, updates the optional progress bar and listener, then advances the index. A non-null timer
 * means playing, and pause clears it.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.android.util.ExpandableImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameVideoView 
	extends FrameLayout {

	private static final boolean LOG = false;

	public interface OnFrameChangedListener {
		public void onFrameChanged(int frameIndex);
	}

	public interface OnPlayPauseListener {
		public void onPlay();
		public void onPause();
	}

	private OnActionListener onActionListener;
	private OnFrameChangedListener onFrameChangedListener;
	private OnPlayPauseListener onPlayPauseListener;
	private ExpandableImageView backgroundView;
	private ExpandableImageView foregroundView;
	private ExpandableImageView framesView;
	/**
	 * Holds Integer resource ids and String file paths in play order; setFrame picks how to show
	 * each entry by its runtime class.
	 */
	private List<Object> frames = new ArrayList<Object>();
	/**
	 * Decoded image of the current path frame, owned by this view and recycled before the next
	 * path frame is decoded, so at most one such bitmap is held.
	 */
	private Bitmap displayedBitmap;
	private int frameIndex = 0;
	/**
	 * Milliseconds between ticks, and also the delay before the first tick.
	 */
	private int interval = 500;
	private boolean isLooping = false;
	private ProgressBar progressBar;
	private int maxProgress = 10000;
	/**
	 * Progress per frame: maxProgress divided by frame count minus one using integer division, so
	 * 3 frames give 5000 while 4 frames give 3333 and end at 9999 rather than 10000.
	 */
	private float step = 10000;
	private Handler handler;
	/**
	 * Largest width and height seen across frames and layers, tracked separately; while still
	 * null, onMeasure measures the default way.
	 */
	private Integer biggestImageWidth;
	private Integer biggestImageHeight;
	private Integer layoutWidth;
	private Integer layoutHeight;
	/**
	 * Non-null exactly while playing; isPlaying and every queued tick read it.
	 */
	private Timer timer;

	public FrameVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
 
	public FrameVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FrameVideoView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Applies the fixed maxProgress scale and shows the current position at once instead of
	 * waiting for a tick.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
		progressBar.setMax(maxProgress);
		progressBar.setProgress(getProgress());
	}

	private void init(Context context) {
		handler = new Handler();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroundView = new ExpandableImageView(context);
		backgroundView.setLayoutParams(params);
		framesView = new ExpandableImageView(context);
		framesView.setLayoutParams(params);
		// A click on the frames layer notifies the action listener first, then toggles playback.
		framesView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onActionListener != null) {
					onActionListener.onAction();
				}
				toggle();
			}
		});
		foregroundView = new ExpandableImageView(context);
		foregroundView.setLayoutParams(params);
		// Later layers draw on top, so the foreground covers the frames, which cover the
		// background; all three fill the view.
		addView(backgroundView);
		addView(framesView);
		addView(foregroundView);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Fit the view into the parent size while keeping
    	// the aspect ratio of the biggest image
    	if (biggestImageWidth != null && biggestImageHeight != null) {
	    	// Example: a 400x200 image has ratio 2.0; in a 1000x800 parent (1.25) the image is
	    	// relatively wider, so it takes the full width and gets 1000x500.
	    	float imageRatio = (float) biggestImageWidth / (float) biggestImageHeight;
	    	int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	    	int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
	    	float parentRatio = (float) parentWidth / (float) parentHeight;
	    	if (imageRatio == parentRatio) {
	    		layoutWidth = parentWidth;
	    		layoutHeight = parentHeight;
	    	}
	    	else if (imageRatio > parentRatio) {
	    		layoutWidth = parentWidth;
	    		layoutHeight = Math.round((float) parentWidth / imageRatio);
	    	}
	    	else {
	    		layoutHeight = parentHeight;
	    		layoutWidth = Math.round((float) parentHeight * imageRatio);
	    	}
	    	// A zero size, for instance from a parent reporting 0, falls back to the incoming
	    	// specs.
	    	if (layoutWidth > 0 && layoutHeight > 0) {
	    		widthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
	    		heightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY);
		    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    	}
	    	else {
	    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    	}
    	}
    	else {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }

	@Override
	protected void onDetachedFromWindow() {
		// destroy sets frames to null, and stop would read it through reset and setFrame, so a
		// destroyed view skips stopping.
		if (frames != null) {
			stop();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * The maxima are kept independently: 100x300 then 200x100 yield 200x300, a size no single
	 * image has.
	 */
	private void computeBiggestImageSize(int width, int height) {
		if (biggestImageWidth == null) {
			biggestImageWidth = width;
		}
		else {
			biggestImageWidth = Math.max(width, biggestImageWidth);
		}
		if (biggestImageHeight == null) {
			biggestImageHeight = height;
		}
		else {
			biggestImageHeight = Math.max(height, biggestImageHeight);
		}
	}

	private File saveBitmap(Bitmap bitmap) {
		// The name joins this view's identity hash with the index the frame is about to take,
		// since frames.size() is read before the add; the File is returned even when opening it
		// fails.
		File file = new File(getContext().getCacheDir(), "frame_" + Integer.toHexString(System.identityHashCode(this)) + "_" + frames.size());
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Only the first frame is shown at once; with a single frame step keeps its prior value, which
	 * still gives progress 0 at index 0.
	 */
	private void addResource(int resourceId) {
		frames.add(resourceId);
		if (frames.size() > 1) {
			step = maxProgress / (frames.size() - 1);
		}
		else {
			setFrame(0);
		}
	}

	/**
	 * Same rule as addResource, but the stored path is decoded again each time setFrame shows it.
	 */
	private void addPath(String imagePath) {
		frames.add(imagePath);
		if (frames.size() > 1) {
			step = maxProgress / (frames.size() - 1);
		}
		else {
			setFrame(0);
		}
	}
	
	/**
	 * Decodes only to measure and then recycles; a resource that fails to decode is not added.
	 */
	public void addFrame(int resourceId) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			addResource(resourceId);
		}
	}

	/**
	 * An undecodable path is skipped here, so setFrame only meets paths that decoded once.
	 */
	public void addFrame(String imagePath) {
		File file = new File(imagePath);
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			addPath(imagePath);
		}
	}

	public void addFrame(File file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			addPath(file.getAbsolutePath());
		}
	}

	/**
	 * The file must be written before recycle, because saveBitmap compresses the bitmap's pixels.
	 */
	public void addFrame(byte[] image) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		if (bitmap != null) {
			computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
			File file = saveBitmap(bitmap);
			bitmap.recycle();
			addPath(file.getAbsolutePath());
		}
	}

	/**
	 * The caller's bitmap is saved to cache but not recycled, so it stays the caller's to manage.
	 */
	public void addFrame(Bitmap bitmap) {
		computeBiggestImageSize(bitmap.getWidth(), bitmap.getHeight());
		File file = saveBitmap(bitmap);
		addPath(file.getAbsolutePath());
	}

	/**
	 * Indices at or beyond the frame count are ignored, and the index must be non-negative.
	 * Resource ids are set as the layer's background rather than its image.
	 */
	public void setFrame(int frameIndex) {
		if (frames.size() > frameIndex) {
			this.frameIndex = frameIndex;
			Object object = frames.get(frameIndex);
			if (object.getClass() == Bitmap.class) {
				framesView.setImageBitmap((Bitmap) object);
			}
			else if (object.getClass() == String.class) {
				File file = new File((String) object);
				if (displayedBitmap != null) {
					displayedBitmap.recycle();
				}
				displayedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				framesView.setImageBitmap(displayedBitmap);
			}
			else if (object.getClass() == int.class) {
				framesView.setBackgroundResource((Integer) object);
			}
			else if (object.getClass() == Integer.class) {
				framesView.setBackgroundResource((Integer) object);
			}
			framesView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Pauses but keeps the displayed image and the largest-size record, so measuring still
	 * accounts for removed frames.
	 */
	public void removeAllFrames() {
		pause();
		frames = new ArrayList<Object>();
		frameIndex = 0;
		step = maxProgress;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * Example: with 3 frames step is 5000, so frame 2 reports 10000.
	 */
	public int getProgress() {
		return Math.round(step * frameIndex);
	}

	public void setBackgroundLayer(File file) {
		setBackgroundLayer(new BitmapDrawable(file.getAbsolutePath()));
	}

	public void setForegroundLayer(File file) {
		setForegroundLayer(new BitmapDrawable(file.getAbsolutePath()));
	}

	/**
	 * Layers count toward the largest size too, so a large background can change the aspect ratio
	 * onMeasure keeps.
	 */
	public void setBackgroundLayer(Drawable drawable) {
		if (drawable != null) {
			computeBiggestImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		backgroundView.setImageDrawable(drawable);
	}

	public void setForegroundLayer(Drawable drawable) {
		if (drawable != null) {
			computeBiggestImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		foregroundView.setImageDrawable(drawable);
	}

	public void toggle() {
		if (isPlaying()) {
			pause();
		}
		else {
			resume();
		}
	}

	/**
	 * Leaves the timer alone, so a playing animation carries on from frame 0.
	 */
	public void reset() {
		frameIndex = 0;
		setFrame(frameIndex);
	}

	public void start() {
		reset();
		resume();
	}

	/**
	 * Looping stays on until setIsLooping(false).
	 */
	public void loop() {
		isLooping = true;
		start();
	}

	public void stop() {
		pause();
		reset();
	}
	
	/**
	 * When already paused nothing happens and onPause is not fired; nulling the field also makes
	 * any tick already posted return early.
	 */
	public void pause() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			if (onPlayPauseListener != null) {
				onPlayPauseListener.onPause();
			}
		}
	}

	public void resume() {
		// Does nothing when already playing or when there are no frames.
		if (timer == null && frames.size() > 0) {
			timer = new Timer();
			// One frame is shown once with nothing scheduled, yet the timer still exists, so
			// isPlaying stays true until pause.
			if (frames.size() == 1) {
		    	setFrame(frameIndex);
				if (progressBar != null) {
					progressBar.setProgress(getProgress());
				}
				if (onFrameChangedListener != null) {
					onFrameChangedListener.onFrameChanged(frameIndex);
				}
			}
			else {
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						// Timer ticks run on the timer's own thread, so each is posted to the
						// front of the Handler created in init to touch views on that thread.
						handler.postAtFrontOfQueue(new Runnable() {
							@Override
							public void run() {
								// A tick posted before pause is dropped.
								if (timer == null) {
									return;
								}
						    	setFrame(frameIndex);
								if (progressBar != null) {
									progressBar.setProgress(getProgress());
								}
								if (onFrameChangedListener != null) {
									onFrameChangedListener.onFrameChanged(frameIndex);
								}
						    	// The index advances after display, so listeners and the progress
						    	// bar see the frame just shown. With 3 frames and no looping,
						    	// ticks show 0, 1, 2, then the index wraps to 0 and pause leaves
						    	// the last image on screen.
						    	frameIndex = ++frameIndex % frames.size();
						    	if (!isLooping && frameIndex == 0) {
					    			pause();
					    		}
							}
						});
					}
				}, interval, interval);
			}
			if (onPlayPauseListener != null) {
				onPlayPauseListener.onPlay();
			}
		}
	}

	/**
	 * Cancels the timer without firing onPause and drops every reference; frames becomes null, so
	 * the view must not be given frames or played afterward.
	 */
	public void destroy() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		onPlayPauseListener = null;
		onFrameChangedListener = null;
		onActionListener = null;
		backgroundView = null;
		foregroundView = null;
		framesView = null;
		frames = null;
		displayedBitmap = null;
		progressBar = null;
		handler = null;
		biggestImageWidth = null;
		biggestImageHeight = null;
		layoutWidth = null;
		layoutHeight = null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public boolean isPlaying() {
		return timer != null;
	}

	public void setIsLooping(boolean isLooping) {
		this.isLooping = isLooping;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	public void setOnFrameChangedListener(OnFrameChangedListener onFrameChangedListener) {
		this.onFrameChangedListener = onFrameChangedListener;
	}

	public void setOnPlayPauseListener(OnPlayPauseListener onPlayPauseListener) {
		this.onPlayPauseListener = onPlayPauseListener;
	}

}
