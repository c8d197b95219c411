/*
 * Builds one page of the pager from a single MoreappsItem. newInstance copies the item's strings
 * and the store into the argument Bundle, so the page can be rebuilt later from its arguments
 * alone. onCreateView turns the image names into file paths, decodes the images and fills in the
 * texts. It then wires the button to open either a web link or a store listing, and logs an
 * analytics event in both cases.
 */
package com.ixdalio.android.moreapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdalio.android.R;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

/**
 * Moreapps fragment.
 */
public class MoreappsFragment extends Fragment {

	
	
	/**
	 * Creates fragment.
	 * @param context context
	 * @param moreapps
	 * @param position pager position
	 * @param first true for first page
	 * @return fragment
	 */
	public static Fragment newInstance(Context context, Moreapps moreapps, int position, boolean first) {

		// position must be a valid index into moreapps, otherwise get throws.
		Bundle args = new Bundle();
		args.putInt("pos", position);
        args.putInt("store", moreapps.getStore());
		args.putString("visual", moreapps.get(position).getVisual());
		args.putString("logo", moreapps.get(position).getLogo());
		args.putString("title", moreapps.get(position).getTitle());
		args.putString("text", moreapps.get(position).getText());
		args.putString("url", moreapps.get(position).getUrl());
		args.putString("button_title", moreapps.get(position).getButtonTitle());
		// Fragment.instantiate creates the fragment through its no-argument constructor and
		// attaches args as its arguments.
		return Fragment.instantiate(context, MoreappsFragment.class.getName(), args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final Context context = inflater.getContext();
		
		// A null path from getPathForImage makes the matching view hidden below.
		String visualPath = MoreappsManager.getPathForImage(getArguments().getString("visual"));
		String logoPath = MoreappsManager.getPathForImage(getArguments().getString("logo"));

		ViewGroup newView = (ViewGroup) inflater.inflate(R.layout.moreapps_page, container, false);

		// Without a header image, the header is hidden and only the icon's top margin is replaced
		// by the value meant for pages without a visual; its other margins are kept.
		if(visualPath == null) {
			newView.findViewById(R.id.header).setVisibility(View.GONE);
			// adjusts icon margins
			View icon = newView.findViewById(R.id.icon);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)icon.getLayoutParams();
			int marginTop = getResources().getDimensionPixelOffset(R.dimen.moreapps_icon_margintop_novisual);
			layoutParams.setMargins(layoutParams.leftMargin, marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
			icon.setLayoutParams(layoutParams);
		} else {
			Bitmap headerBitmap = BitmapFactory.decodeFile(visualPath);
			((ImageView)newView.findViewById(R.id.header)).setImageBitmap(headerBitmap);
		}
		
		// Without a logo path, the icon view is hidden entirely.
		if(logoPath == null) {
			newView.findViewById(R.id.icon).setVisibility(View.GONE);
		} else {
			Bitmap iconBitmap = BitmapFactory.decodeFile(logoPath);
			((ImageView)newView.findViewById(R.id.icon)).setImageBitmap(iconBitmap);
		}
		 
		((TextView)newView.findViewById(R.id.title)).setText(getArguments().getString("title"));
		((TextView)newView.findViewById(R.id.text)).setText(getArguments().getString("text"));
		
		TextView button = ((TextView)newView.findViewById(R.id.button));
		button.setText(getArguments().getString("button_title"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = getArguments().getString("url");
				
				// Any url beginning with "http", which includes https, is opened as a web link;
				// anything else is passed together with the stored store value to
				// AppUtil.getAppIntent. Each branch logs its own event name.
				if (url.startsWith("http")){
					Intent intent = AppUtil.getUrlIntent(url);
					startActivity(intent);

					Analytics.getInstance(context).onEvent("moreapps-show-url", url);
				} else {
					Intent intent = AppUtil.getAppIntent(getArguments().getInt("store"), url);
					startActivity(intent);
					Analytics.getInstance(context).onEvent("moreapps-show-app", url);
				}
			}
		});
		
		return newView;
	}

}
