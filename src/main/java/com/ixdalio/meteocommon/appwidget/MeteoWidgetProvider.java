/*
 * Drives a home-screen weather widget. onUpdate reads each widget's saved address through LiveDao,
 * records its city name and starts an asynchronous load on a per-widget LiveProvider. When the
 * load finishes, OnWidgetLiveLoadedListener stores the result, caches it and calls
 * updateWidgetState, which builds RemoteViews with a tap intent and fills in the city, condition
 * text, picture, station, time and temperature. Static maps keyed by widget id, the translation
 * strings and one LiveDao are shared by every provider instance in the process, and onDeleted
 * clears them per id. The listener runs initTranslation before updateWidgetState because
 * setViewInfos reads the translated strings.
 */
package com.ixdalio.meteocommon.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteolibUtil;
import com.ixdalio.meteocommon.util.UnitUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MeteoWidgetProvider extends AppWidgetProvider {

	private static final boolean LOG = false;

	/**
	 * Maps a live symbol (1-based) to an index into mTxtMeteo; entry symbol-1 is used, so every
	 * value must stay below 24 and symbols outside 1..58 throw, which setViewInfos catches.
	 */
	public static int[] mStringMapTxt = new int[] { 1, 2, 3, 4, 5, 5, 6, 7, 8, 6, 7, 8,
		9, 10, 11, 12, 10, 11, 13, 13, 13, 14, 15, 15, 14, 16, 15,14,16, 17, 18, 
		18, 18, 18,  18, 18, 18, 18, 18,     18, 18, 18, 19, 19, 19, 19,19, 20,19, 19,21,
		19, 19, 20, 22, 23, 22,0};

	/**
	 * Condition texts, 24 entries loaded by initTranslation; null until then.
	 */
	static String[] mTxtMeteo;
	/**
	 * Used as a format pattern in setViewInfos, with the station name as its only argument.
	 */
	static String txtStation;
	private static String txtCity;
	/**
	 * Shown as the condition text when no live is available for a widget.
	 */
	private static String txtNoLive;

	/**
	 * These three maps are keyed by widget id and are static, so they outlive a single broadcast;
	 * onDeleted removes each deleted id from all three.
	 */
	static Map<Integer, String> mNames = new HashMap<Integer, String>();
	static Map<Integer, Live> mLives = new HashMap<Integer, Live>();
	static Map<Integer, LiveProvider> mLiveProviders = new HashMap<Integer, LiveProvider>();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Views are not pushed here; each widget is redrawn only when its listener's onLiveLoaded
		// runs.
		initWidgets(context, appWidgetManager, appWidgetIds);
	}
	/**
	 * The null check on mTxtMeteo means resources are read only on the first call in the process;
	 * later calls return at once.
	 */
	private static void initTranslation(Context context) {
		if(mTxtMeteo == null) {
			txtStation = context.getString(R.string.station);
			txtCity = context.getString(R.string.city);
			txtNoLive = context.getString(R.string.no_live);
			mTxtMeteo = new String[24];
			mTxtMeteo[0] = context.getString(R.string.meteoTxt0);
			mTxtMeteo[1] = context.getString(R.string.meteoTxt1);
			mTxtMeteo[2] = context.getString(R.string.meteoTxt2);
			mTxtMeteo[3] = context.getString(R.string.meteoTxt3);
			mTxtMeteo[4] = context.getString(R.string.meteoTxt4);
			mTxtMeteo[5] = context.getString(R.string.meteoTxt5);
			mTxtMeteo[6] = context.getString(R.string.meteoTxt6);
			mTxtMeteo[7] = context.getString(R.string.meteoTxt7);
			mTxtMeteo[8] = context.getString(R.string.meteoTxt8);
			mTxtMeteo[9] = context.getString(R.string.meteoTxt9);
			mTxtMeteo[10] = context.getString(R.string.meteoTxt10);
			mTxtMeteo[11] = context.getString(R.string.meteoTxt11);
			mTxtMeteo[12] = context.getString(R.string.meteoTxt12);
			mTxtMeteo[13] = context.getString(R.string.meteoTxt13);
			mTxtMeteo[14] = context.getString(R.string.meteoTxt14);
			mTxtMeteo[15] = context.getString(R.string.meteoTxt15);
			mTxtMeteo[16] = context.getString(R.string.meteoTxt16);
			mTxtMeteo[17] = context.getString(R.string.meteoTxt17);
			mTxtMeteo[18] = context.getString(R.string.meteoTxt18);
			mTxtMeteo[19] = context.getString(R.string.meteoTxt19);
			mTxtMeteo[20] = context.getString(R.string.meteoTxt20);
			mTxtMeteo[21] = context.getString(R.string.meteoTxt21);
			mTxtMeteo[22] = context.getString(R.string.meteoTxt22);
			mTxtMeteo[23] = context.getString(R.string.meteoTxt23);
		}		
	}

	/**
	 * Sends an explicit update broadcast to this provider that carries every current widget id;
	 * AppWidgetProvider.onReceive then routes it to onUpdate.
	 */
	public static void refreshAppwidgets(Context context) {
		AppWidgetManager app = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = app.getAppWidgetIds(new ComponentName(context, MeteoWidgetProvider.class));
		Intent updateIntent = new Intent(context, MeteoWidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.sendBroadcast(updateIntent);
	}

	private void initWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		initTranslation(context);
		
		// A widget with no stored address is skipped and keeps whatever it last showed.
		for (int widgetId : appWidgetIds) {

			MeteoAddress address = getDao(context).getAppwidgetAddress(widgetId);
			if (address != null) {
				mNames.put(widgetId, address.getCity());
				getLiveProvider(widgetId).loadLiveAsync(context, address, new OnWidgetLiveLoadedListener(context, widgetId));
			}
		}
	}

	/**
	 * Creates one LiveProvider per widget id on first use, so onLiveLoaded and getLive read back
	 * the same instance that did the load.
	 */
	private static LiveProvider getLiveProvider(int widgetId) {
		if(!mLiveProviders.containsKey(widgetId)) {
			mLiveProviders.put(widgetId, LiveProvider.getNewInstance());
		}
		return mLiveProviders.get(widgetId);
	}

	/**
	 * Built from the first context passed in and reused after that.
	 */
	private static LiveDao dao;
	private static LiveDao getDao(Context c) {
		if(dao == null) {
			dao = new LiveDao(c);
		}
		return dao;
	}

	/**
	 * Assigns an address to a widget. The address is saved before the load starts so that getCity,
	 * getLive and later onUpdate calls find it.
	 */
	static void updateAppWidget(final Context context, AppWidgetManager appWidgetManager,	int appWidgetId, MeteoAddress address) {

		LiveDao dao = getDao(context);

		mNames.put(appWidgetId, address.getCity());
		dao.saveAppwidgetAddress(appWidgetId, address);
		getLiveProvider(appWidgetId).loadLiveAsync(context, address, new OnWidgetLiveLoadedListener(context, appWidgetId));
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		Uri data = intent.getData();
		if(data != null) {
			try {
				int widgetId = Integer.parseInt(data.getLastPathSegment());
			} catch(Exception e) {				
			}
		}
		// The superclass dispatches the broadcast to onUpdate, onDeleted and the other callbacks.
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		LiveDao dao = getDao(context);
		for (int i = 0 ; i < appWidgetIds.length; i++) {
			// The address is read before deleteAppwidgetAddress runs because the stored live is
			// looked up by address, not by widget id.
			MeteoAddress address = dao.getAppwidgetAddress(appWidgetIds[i]);
			if(address != null) {
				dao.deleteLive(address);
			}
			dao.deleteAppwidgetAddress(appWidgetIds[i]);

			mNames.remove(appWidgetIds[i]);
			mLives.remove(appWidgetIds[i]);
			mLiveProviders.remove(appWidgetIds[i]);
		}
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Any exception from building the views, including a missing activity class, is swallowed, and
	 * the widget keeps its previous views.
	 */
	public static void updateWidgetState(final Context context, int appWidgetId) {

		try {
			RemoteViews view = buildViews(context, appWidgetId);
			if(view != null) {
				AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, view);
			}

		} catch (Exception e) {
		}
	}

	private static RemoteViews buildViews(Context context, int widgetId) throws Exception {

		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);

		Class clazz = null;

		// The target activity is found by name at runtime; if the class is absent, forName throws
		// and the whole build fails.
		clazz = Class.forName("com.ixdalio.meteo.MeteoActivity");
		// For widget 7 the data URI ends in widget/id/7. Intent equality compares data, so each
		// widget gets its own PendingIntent even though the request code is 0 and
		// FLAG_UPDATE_CURRENT is set.
		Uri uri = Uri.withAppendedPath(Uri.parse(context.getPackageName() + "://widget/id/"), String.valueOf(widgetId));
		Intent i = new Intent(context, clazz);
		i.setData(uri);

		PendingIntent pendingIntent = null;
		// FLAG_IMMUTABLE exists only from API 23, so older devices get the mutable form.
		if(Build.VERSION.SDK_INT >= 23) {
			pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		view.setOnClickPendingIntent(R.id.appwidget, pendingIntent);

		Live live = getLive(context, widgetId);
		setViewInfos(context, view, getCity(context, widgetId), live);


		return view;
	}

	/**
	 * Prefers the stored address and refreshes mNames from it. If storage has none, it falls back
	 * to the cached name, which may be null.
	 */
	private static String getCity(Context context, int widgetId) {
		String city;
		MeteoAddress address = new LiveDao(context).getAppwidgetAddress(widgetId);
		if (address == null) {
			Log.e("IDMOBILE", "MeteoWidgetProvider.getCity: address is null for widgetid=" + widgetId);
			city = mNames.get(widgetId);
		} else {
			city = address.getCity();
			mNames.put(widgetId, city);
		}
		return city;
	}

	/**
	 * Lookup order is the provider's in-memory live, then mLives, then the LiveDao record for the
	 * widget's stored address. A hit from the provider or from storage is cached in mLives, and
	 * null comes back only when all three miss.
	 */
	private static Live getLive(Context context, int widgetId) {

		Live live = getLiveProvider(widgetId).getLive();
		if (live == null) {
			if (mLives.containsKey(widgetId) && mLives.get(widgetId) != null) {
				live = mLives.get(widgetId);
			} else {
				LiveDao dao = new LiveDao(context);
				MeteoAddress address = dao.getAppwidgetAddress(widgetId);
				live = getDao(context).getLive(address);
				if (live != null) {
					mLives.put(widgetId, live);
				}
			}
		} else {
			mLives.put(widgetId, live);
		}

		return live;
	}

	/**
	 * With a null live, the city, the no-live text and an empty temperature are shown and the
	 * station and time rows are hidden; the image is not set.
	 */
	private static void setViewInfos(Context context, RemoteViews view, String city, Live live) {

		String textMeteo = txtNoLive;

		try {

			Integer temperature = null;
			Date date = null;
			String name = null;
			
			if (live != null) {
				int symbol = live.getSymbol();
				// Example: symbol 6 reads mStringMapTxt[5], which is 5, so the text is
				// mTxtMeteo[5].
				textMeteo = mTxtMeteo[mStringMapTxt[symbol - 1]];
				temperature = live.getTemperature();
				name = live.getName();
				date = live.getDate();				
				view.setImageViewResource(R.id.image, MeteolibUtil.getPictoRealisticImg(symbol));
			} 
			
			view.setTextViewText(R.id.city, city);

			SpannableString textSpannable = new SpannableString(textMeteo);
			textSpannable.setSpan(new StyleSpan(Typeface.ITALIC),
					0, textSpannable.length(), 0);
			view.setViewVisibility(R.id.text, View.VISIBLE);
			view.setTextViewText(R.id.text, textSpannable);

			// The unit option is read on every rebuild, so a change shows at the next widget
			// update.
			int unit = new OptionDao(context).getTemperatureUnit();
			String temp;

			String temperatureUnit = UnitUtil.getTemperatureUnitString(
					unit, 0);

			if(temperature != null) {
				// unit 0 is Celsius, the unit the live temperature comes in
				if (unit == 0) {					
					temp = temperature + temperatureUnit;
				} else {
					temp = UnitUtil.celciusToFahrenheit(
							String.valueOf(temperature)) + temperatureUnit;
				}
			} else {
				temp = "";
			}
			
			// The station row shows only for a non-null, non-empty name.
			if(name != null && !name.equals("")) {
				view.setViewVisibility(R.id.station, View.VISIBLE);
				SpannableString station = new SpannableString(String.format(txtStation, name));
				station.setSpan(new StyleSpan(Typeface.ITALIC), 0, station.length(), 0);
				view.setTextViewText(R.id.station, station);
			} else {
				view.setViewVisibility(R.id.station, View.GONE);
			}

			if(date == null) {
				view.setViewVisibility(R.id.time, View.GONE);
			} else {
				view.setViewVisibility(R.id.time, View.VISIBLE);
				// 24-hour clock in the default time zone, for example 14:05.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
				String timeText = sdf.format(date);
				view.setTextViewText(R.id.time, timeText);
			}
			
			view.setViewVisibility(R.id.temperature, View.VISIBLE);
			view.setTextViewText(R.id.temperature, String.valueOf(temp));
			
			

		} catch (Exception e) {
			Log.e("IDMOBILE", "MeteoWidgetProvider.setViewInfos: exception setting remote views content", e);
			e.printStackTrace();
		}

	}

	/**
	 * Bound to one widget id; holds the context only until its single onLiveLoaded call.
	 */
	static class OnWidgetLiveLoadedListener implements LiveProvider.OnLiveLoadedListener {

		private Context mContext;
		private int mAppWidgetId;

		public OnWidgetLiveLoadedListener(Context context, int appWidgetId) {
			mContext = context;
			mAppWidgetId = appWidgetId;
		}

		@Override
		public void onLiveLoaded(Live live) {
			// On success it stores the provider's own live, not the callback argument, and saves
			// that live's address as the widget's address. Whatever the outcome, the widget is
			// then redrawn from whatever getLive can find.
			if (live != null) {
				try {
					Live widgetLive = getLiveProvider(mAppWidgetId).getLive();
					getDao(mContext).saveAppwidgetAddress(mAppWidgetId, widgetLive.getAddress());
					getDao(mContext).saveLive(widgetLive);
					mNames.put(mAppWidgetId, widgetLive.getAddress().getCity());
					mLives.put(mAppWidgetId, widgetLive);
				} catch (Exception e) {
				}
			}
			initTranslation(mContext);
			updateWidgetState(mContext, mAppWidgetId);
			
			// Releases the context once the widget has been redrawn.
			mContext = null;
		}
	}

}
