/*
 * Sends a URL or text to another app. When no network is given, share builds a dialog listing
 * every activity that accepts a plain-text ACTION_SEND, rendered by AppAdapter, and the tapped row
 * decides the target. When a network is given, share picks the Facebook path, the SMS path, the
 * installed app's component or the network's web share URL, and it falls back to the chooser
 * dialog when no web URL exists. Across these paths the text is sent when it is non-empty,
 * otherwise the URL.
 */
package com.ixdalio.android.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixdalio.android.R;
import com.ixdalio.android.util.ViewUtil;

import java.util.List;

public class Sharer {
	
	private static final boolean LOG = false;

	/**
	 * Backs the chooser list with the ResolveInfo list it receives, keeping that list's reference.
	 * Each item id is simply its position, and the context argument is not stored.
	 */
	private static class AppAdapter extends BaseAdapter {

		private List<ResolveInfo> apps;

		public AppAdapter(Context context, List<ResolveInfo> l) {
			super();
			apps = l;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The first time a row is built, it is a RelativeLayout holding the icon as child 0 and
		 * the label as child 1. Recycled rows are recovered through those indexes, so the order of
		 * addView calls must stay the same or the casts in the else branch fail.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout view;
			ImageView icon;
			TextView title;
			if (convertView == null) {
				int iconSize = (int) parent.getResources().getDimensionPixelSize(R.dimen.share_list_icon_width);
				int padding = (int) parent.getResources().getDimensionPixelSize(R.dimen.share_list_padding);
				// Create layout
				view = new RelativeLayout(parent.getContext());
				view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				view.setPadding(padding, padding, padding, padding);
				// The generated id lets the title's RIGHT_OF, ALIGN_TOP and ALIGN_BOTTOM rules
				// point at the icon, so the label takes the icon's height and CENTER_VERTICAL
				// centres it beside the icon.
				int iconId = ViewUtil.generateViewId();
				// Create icon
				icon = new ImageView(parent.getContext());
				icon.setId(iconId);
				LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
				icon.setLayoutParams(iconParams);
				view.addView(icon);
				// Create title placed next to the icon
				title = new TextView(parent.getContext());
				LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				titleParams.addRule(RelativeLayout.RIGHT_OF, iconId);
				titleParams.addRule(RelativeLayout.ALIGN_TOP, iconId);
				titleParams.addRule(RelativeLayout.ALIGN_BOTTOM, iconId);
				titleParams.leftMargin = padding;
				title.setLayoutParams(titleParams);
				// The size is given in pixels because getDimension already returns a pixel value
				// for the dimension resource.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimension(R.dimen.share_list_text));
				title.setGravity(Gravity.CENTER_VERTICAL);
				view.addView(title);
				
			} else {
				view = (RelativeLayout)convertView;
				// Retrieve references
				icon = (ImageView) view.getChildAt(0);
				title = (TextView) view.getChildAt(1);
			}
			// Set values
			PackageManager pm = parent.getContext().getPackageManager();
			ResolveInfo info = (ResolveInfo) getItem(position);
			@SuppressWarnings("unused")
			String packageName = info.activityInfo.applicationInfo.packageName;
			@SuppressWarnings("unused")
			String activityName = info.activityInfo.name;
			
			title.setText(info.loadLabel(pm));
			icon.setImageDrawable(info.loadIcon(pm));
			return view;
		}

	}

	/**
	 * Assigned when share builds the chooser and read by that list's click listener when a row is
	 * tapped.
	 */
	private AppAdapter adapter = null;

	/**
	 * Returns true for exactly five networks and false for null. The operator | evaluates every
	 * comparison, but the result is the same as with ||.
	 */
	public boolean forceShareApp(SocialNetwork socialNetwork) {
		return socialNetwork == SocialNetwork.PINTEREST
				| socialNetwork == SocialNetwork.FACEBOOK
				| socialNetwork == SocialNetwork.LINKEDIN
				| socialNetwork == SocialNetwork.XING
				| socialNetwork == SocialNetwork.QZONE;
	}

	/**
	 * The dialog is created on every call but shown only in the chooser branch. A null or empty
	 * title gives the dialog the default resource title.
	 */
	public void share(final Activity activity, SocialNetwork socialNetwork, String url, String text, String title, final String facebookAppId) {
		final Dialog dialog = new Dialog(activity);
		if (title != null && !title.equals("")) {
			dialog.setTitle(title);
		} else {
			dialog.setTitle(R.string.share_list_dialog_title);
		}

		// Final copies let the anonymous click listener below capture the non-final parameters.
		final String finalUrl = url;
		final String finalText = text;
		final String finalTitle = title;
		final Activity finalActivity = activity;
		if (socialNetwork == null) {
			final ListView list = new ListView(activity);
			Intent intent = new Intent(Intent.ACTION_SEND, null);
			intent.setType("text/plain");
			PackageManager pm = activity.getPackageManager();
			// With flags 0, every activity that can handle a text/plain ACTION_SEND is returned,
			// and each becomes one row.
			final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					ResolveInfo info = (ResolveInfo) adapter.getItem(pos);
					ActivityInfo activity = info.activityInfo;
					// The target is recognised by a substring of the activity class name. A
					// Facebook activity goes through shareUrlViaFacebook, which sends only the URL
					// and ignores the text.
					if (info.activityInfo.name.indexOf("com.facebook.") != -1) {
						// Facebook
						shareUrlViaFacebook(finalActivity, finalUrl, facebookAppId);
					} else if (info.activityInfo.name.indexOf("com.android.mms.") != -1) {
						// MMS
						ComponentName comp = new ComponentName(activity.applicationInfo.packageName, activity.name);
						Intent intent = new Intent(Intent.ACTION_SEND, null);
						intent.setType("text/plain");
						// use text if present, URL otherwise
						intent.putExtra(Intent.EXTRA_TEXT, finalText != null && finalText.length() > 0 ? finalText : finalUrl);
						intent.setComponent(comp);
						parent.getContext().startActivity(intent);
					} else {
						ComponentName comp = new ComponentName(activity.applicationInfo.packageName, activity.name);
						Intent intent = new Intent(Intent.ACTION_SEND, null);
						intent.setType("text/plain");
						// The subject is added only for a non-null title, so an empty title is
						// still sent as an empty subject.
						if (finalTitle != null) {
							intent.putExtra(android.content.Intent.EXTRA_SUBJECT,finalTitle);
						}
						// use text if present, URL otherwise
						intent.putExtra(Intent.EXTRA_TEXT, finalText != null && finalText.length() > 0 ? finalText : finalUrl);
						intent.setComponent(comp);
						parent.getContext().startActivity(intent);
					}
					// The dialog closes after any choice, whichever branch started an activity.
					dialog.dismiss();
				}
			});
			// The field is set here, before the dialog is shown, so it is non-null by the time a
			// row can be tapped.
			list.setAdapter(adapter = new AppAdapter(activity, apps));
			dialog.setContentView(list);

			dialog.show();
		} else {
			if (SocialNetwork.FACEBOOK == socialNetwork) {
				// FACEBOOK
				shareUrlViaFacebook(activity, url, facebookAppId);
			} else if (SocialNetwork.SMS == socialNetwork) {
				// SMS
				shareTextViaSMS(activity, text != null && text.length() > 0 ? text : url);
			} else if (socialNetwork.isInstalled(activity)) {
				// Try to open App
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// set subject as title if not null
				if (title != null) {
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
				}
				// use text if present, URL otherwise
				intent.putExtra(android.content.Intent.EXTRA_TEXT,text != null && text.length() > 0 ? text : url);
				intent.setComponent(socialNetwork.getComponentName());
				activity.startActivity(intent);
			} else {
				// Web version
				String shareUrl = socialNetwork.getShareUrl(url, title, text, null, facebookAppId);
				if (shareUrl == null) {
					share(activity, null, url, text, title, facebookAppId);
				} else {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)));
				}
			}
		}

	}

	/**
	 * Sends to the MMS compose activity when its package accepts plain-text sends. Otherwise it
	 * opens an empty sms: URI with the body passed in the sms_body extra.
	 */
	public void shareTextViaSMS(Context context, String text) {
		if (SocialNetwork.SMS.isInstalled(context)) {
			// shared via app
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			intent.setComponent(SocialNetwork.SMS.getComponentName());
			context.startActivity(intent);
		} else {
			// Default solution
			Intent smsIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:"));
			smsIntent.putExtra("sms_body", text);
			context.startActivity(smsIntent);
		}
	}

	/**
	 * Uses the Facebook app's share handler when its package is present, otherwise the web share
	 * URL. That URL uses the dialog endpoint when an app id is given.
	 */
	public void shareUrlViaFacebook(Context context, String link, String facebookAppId) {
		Intent intent = null;
		if (SocialNetwork.FACEBOOK.isInstalled(context)) {
			// Use the app
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, link);
			intent.setComponent(SocialNetwork.FACEBOOK.getComponentName());
		} else {
			// use the web version
			String shareUrl = SocialNetwork.FACEBOOK.getShareUrl(link, null,null, null, facebookAppId);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
		}
		context.startActivity(intent);
	}

}
