/*
 * Shows a two-tab screen, index 0 for flash videos and 1 for webcams, with a grid of thumbnails
 * below the tab buttons. Callers load a list with setFlashes or setWebcams, which drop null
 * entries, install a new ThumbnailsAdapter and highlight the matching tab. A tap on a tab button
 * asks OnTabButtonClickListener whether to switch. A tap on a thumbnail hands the video at that
 * grid position to OnSelectVideoListener.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.WebcamVideo;

import java.util.ArrayList;
import java.util.List;

public class VideosView extends RelativeLayout {

	/**
	 * The list shown by the grid. Item clicks index into it, so it must stay the list the current
	 * adapter was built from.
	 */
	private List<Video> videos;
	private GridView gridView;
	private OnSelectVideoListener listener;
	private OnTabButtonClickListener tabListener;
	
	public VideosView(final Context context) {

		super(context);
		init();
	}

	public VideosView(final Context context, final AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	public VideosView(final Context context, final AttributeSet attrs, final int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		// The view fills its parent, with the same margin resource applied as padding on all four
		// sides.
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		int margin = getResources().getDimensionPixelOffset(R.dimen.videos_margin);
		setPadding(margin, margin, margin, margin);
		setBackgroundResource(R.color.videos_background);
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view itself, so the button lookups search
		// the whole layout.
		View buttons = inflater.inflate(R.layout.videos_buttons, this, true);
		buttons.findViewById(R.id.flash_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				// The tab highlight changes only when a listener exists and returns true;
				// otherwise the click has no visible effect.
				if (tabListener != null && tabListener.onTabButtonClick(0)) {
					setSelectedTab(0);
				}
			}
		});
		buttons.findViewById(R.id.webcam_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				if (tabListener != null && tabListener.onTabButtonClick(1)) {
					setSelectedTab(1);
				}
			}
		});
		
		gridView = new GridView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The grid sits below the button row from the inflated layout and stretches down to the
		// bottom edge.
		params.addRule(RelativeLayout.BELOW, R.id.buttonlayout);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		gridView.setLayoutParams(params);
		gridView.setGravity(Gravity.CENTER);
		gridView.setColumnWidth(getResources().getDimensionPixelOffset(R.dimen.videos_column_width));
		// Column count and width come from resources, and STRETCH_COLUMN_WIDTH widens columns to
		// share any spare width.
		gridView.setNumColumns(getResources().getInteger(R.integer.videos_column_count));
		gridView.setHorizontalSpacing(getResources().getDimensionPixelOffset(R.dimen.videos_horizontal_spacing));
		gridView.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.videos_vertical_spacing));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setScrollBarStyle(GridView.SCROLLBARS_OUTSIDE_OVERLAY);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				// The position comes from the grid and indexes the same list the adapter was
				// given.
				if (listener != null) {
					listener.onSelectVideo(videos.get(position));
				}
			}
		});
		addView(gridView);
	}

	/**
	 * Accepts a raw list and installs a new adapter on every call, so the grid is rebuilt from the
	 * new data.
	 */
	public void setVideos(final List videos) {
		
		this.videos = videos;
		ThumbnailsAdapter videoAdapter = new ThumbnailsAdapter(getContext(), videos);
		gridView.setAdapter(videoAdapter);
	}

	public void setFlashes(final List<FlashVideo> flashes) {

		// Null entries are dropped before display, and an empty input leaves an empty grid. The
		// tab is highlighted even when nothing is shown.
		List videos = new ArrayList();
		for (int i = 0; i < flashes.size(); i++) {
			if (flashes.get(i) != null) {
				videos.add(flashes.get(i));
			}
		}
		setVideos(videos);
		setSelectedTab(0);
	}

	public void setWebcams(final List<WebcamVideo> webcams) {

		List videos = new ArrayList();
		for (int i = 0; i < webcams.size(); i++) {
			if (webcams.get(i) != null) {
				videos.add(webcams.get(i));
			}
		}
		setVideos(videos);
		setSelectedTab(1);
	}

	/**
	 * Highlights the chosen tab's icon and title and dims the other. Indices other than 0 and 1
	 * change nothing.
	 */
	public void setSelectedTab(int index) {
		switch (index) {
		case 0:
			((ImageView)findViewById(R.id.image_flashtv)).setBackgroundResource(R.drawable.ico_flashtv_on);
			((TextView)findViewById(R.id.title_flashtv)).setTextColor(getResources().getColor(R.color.videos_text_on));
			((ImageView)findViewById(R.id.image_webcams)).setBackgroundResource(R.drawable.ico_webcam_off);
			((TextView)findViewById(R.id.title_webcams)).setTextColor(getResources().getColor(R.color.videos_text_off));
			break;
		case 1:
			((ImageView)findViewById(R.id.image_flashtv)).setBackgroundResource(R.drawable.ico_flashtv_off);
			((TextView)findViewById(R.id.title_flashtv)).setTextColor(getResources().getColor(R.color.videos_text_off));
			((ImageView)findViewById(R.id.image_webcams)).setBackgroundResource(R.drawable.ico_webcam_on);
			((TextView)findViewById(R.id.title_webcams)).setTextColor(getResources().getColor(R.color.videos_text_on));
			break;
		}
	}

	
	public void setOnSelectVideoListener(final OnSelectVideoListener listener) {

		this.listener = listener;
	}

	public void setOnTabButtonClickListener(OnTabButtonClickListener tabListener) {
		this.tabListener = tabListener;
	}

	public static interface OnSelectVideoListener {

		public void onSelectVideo(Video video);
	}

	/**
	 * Binds each video to a recycled or newly inflated thumbnail cell.
	 */
	private static class ThumbnailsAdapter extends BaseAdapter {

		private List<Video> videos;

		public ThumbnailsAdapter(final Context context, final List<Video> videos) {

			this.videos = videos;
		}

		@Override
		public int getCount() {

			return videos.size();
		}

		@Override
		public Object getItem(final int position) {

			return videos.get(position);
		}

		@Override
		public long getItemId(final int position) {

			return position;
		}
		
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {

			// A recycled cell is reused, and all its fields are rebound below.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_thumbnail, parent, false);
				
			}
			final Video video = videos.get(position);
			ImageView images = (ImageView) view.findViewById(R.id.thumbnail);
			// The thumbnail is decoded from the file path on every bind, on the calling thread.
			// With no file, the image view is left as it was.
			String file = video.getThumbnailFile();
			if (file != null && !file.equals("")) {
				Bitmap bitmap = BitmapFactory.decodeFile(file);
				images.setImageBitmap(bitmap);
			}
			
			ImageView videoType = (ImageView) view.findViewById(R.id.type);
			// Type 1 shows the photo icon and type 0 the video icon. Any other value is logged and
			// the badge background is cleared.
			if (video.getVideoType() == 1) {
				videoType.setBackgroundResource(R.drawable.ico_webcam_photo);
			} else if (video.getVideoType() == 0) {
				videoType.setBackgroundResource(R.drawable.ico_webcam_video);
			} else {
				Log.e("VideosView", "unsupported video type " + video.getVideoType());
				videoType.setBackgroundResource(0);
			}
			((TextView) view.findViewById(R.id.text)).setText(video.getTitle());
			return view;
		}

	}

	/**
	 * The return value decides whether the clicked tab becomes the highlighted one.
	 */
	public static interface OnTabButtonClickListener {
		public boolean onTabButtonClick(int index);	
	}
}
