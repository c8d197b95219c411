/*
 * Builds and edits the tablet's left menu as one flat list of rows held by MenuListAdapter,
 * inserting and removing rows by position as sections open and close. addItems lays down the fixed
 * rows at construction and again in refreshItems. The open and close methods for "more", options
 * and languages splice rows next to the share and more rows, and they track what is open with
 * boolean flags and row counts. Search results go in at position 1, and favorites go directly
 * below their header. Every position-based removal assumes the list still holds exactly what the
 * matching open or insert call added.
 */
package com.ixdalio.meteocommon.menu;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.views.PurchaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TabletLeftMenuAdapter extends MenuListAdapter implements SearchInterface, OptionsInterface {

	private BaseActivity activity;

	private SearchItem searchItem;
	private MenuListItem localizeItem;
	private MenuListItem favoriteItem;
	private ActionItem weatherByPhoneItem;
	private ActionItem inappBillingItem;
	private ActionItem optionItem;
	private ActionItem moreItem;
	private MenuListItem shareItem;

	private boolean editingFavorites = false ;
	private ResultItem.OnResultSelectedListener onResultSelected ;

	private List<MeteoAddress> favorites;
	private List<MeteoAddress> searchResults;
	private boolean searchResultShown = false;
	/**
	 * Number of rows the last setSearchResult added at position 1. removeSearchResult removes that
	 * many rows.
	 */
	private int shownRows;
	private boolean isOptionsOpened = false;
	private boolean isMoreOpened = false;
	private boolean isLanguagesOpened = false;
	/**
	 * The last value passed to setCountry. It is compared by reference, so an equal string from a
	 * different object still rebuilds the weather by phone row.
	 */
	private String country = null ;
	private int store;
	/**
	 * Fetched from the activity on first use and then kept, so closeMore can remove these same
	 * objects and openMore can reinsert them.
	 */
	private List<MenuListItem> localizedItems;
	/**
	 * Number of option rows that openOptions placed above the more row, either 4 or 5.
	 * closeOptions removes exactly this many.
	 */
	private int optionItemCount = 0 ;

	public TabletLeftMenuAdapter(BaseActivity activity, List<MeteoAddress> favorites, int store,
			ResultItem.OnResultSelectedListener onResultSelected) {
		super(activity.getSlideHolder(), false) ;
		this.activity = activity;
		this.favorites = favorites ;
		this.store = store;
		this.onResultSelected = onResultSelected ;
		searchResults = new ArrayList<>();
		addItems();
	}

	/**
	 * Order matters: search first (search results are inserted at position 1), then favorites,
	 * which must directly follow their header because toggleFavoriteMode counts from it.
	 */
	private void addItems() {
		// The search row is row 0, which is why setSearchResult and removeSearchResult work at
		// position 1.
		insert(searchItem = new SearchItem(activity), false);
		
		// The row is skipped only when the user explicitly refused location. A null answer (not
		// chosen yet) still adds it, because Boolean.FALSE.equals(null) is false.
		if ( !Boolean.FALSE.equals(new PrivacyDao(activity).getUseLocation()) ) {		
			insert(localizeItem = new LocalizeItem(activity), false);
		}
		insert(favoriteItem = new ActionItem(activity, R.drawable.bt_menu_favorites, R.string.favoris,
				R.drawable.bt_menu_edit_fav, new Runnable() {
			@Override
			public void run() {
				toggleFavoriteMode();
			}
		}, activity.getResources().getColor(R.color.menu_item_background)), false);
		// One row per address, in list order, placed right after the header.
		for (MeteoAddress favorite : favorites) {
			insert(new FavoriteItem(activity, favorite, this), false);
		}

		// Shown only when billing is available and the user has not paid. removeADS takes it out
		// later.
		if (Billing.hasInappBilling(activity, 0) && !activity.userPaid()) {
			insert(inappBillingItem = new ActionItem(activity, R.drawable.bt_menu_remove_ads, R.string.option_remove_ads,
					null, new Runnable() {
				@Override
				public void run() {
					new PurchaseDialog(activity).show();
				}
			}, activity.getResources().getColor(R.color.menu_item_background)), false) ;
		}

		insert(optionItem = new ActionItem(activity, R.drawable.bt_menu_settings, R.string.options,
				R.drawable.bt_menu_down, new Runnable() {
			@Override
			public void run() {
				toggleOptions();
			}
		}, activity.getResources().getColor(R.color.menu_item_background)), false);
		
		insert(moreItem = new ActionItem(activity, R.drawable.bt_menu_ourapps, R.string.option_more,
				R.drawable.bt_menu_down, new Runnable() {
			@Override
			public void run() {
				toggleMore();
			}
		}, activity.getResources().getColor(R.color.menu_item_background)), false);
		insert(shareItem = new ActionItem(activity, R.drawable.bt_menu_share, R.string.option_share,
				null, new Runnable() {
			@Override
			public void run() {
				activity.share();
			}
		}, activity.getResources().getColor(R.color.menu_item_background)), false);
		insert(new ActionItem(activity, R.drawable.bt_menu_signalbug, R.string.option_send_bug,
				null, new Runnable() {
			@Override
			public void run() {
				MenuUtil.bugReport(activity);
			}
		}, activity.getResources().getColor(R.color.menu_item_background)), false);
		insert(new ActionItem(activity, R.drawable.bt_menu_rating, R.string.rating_text,
				null, new Runnable() {
			@Override
			public void run() {
				activity.rate(store, "menu");
			}
		}, activity.getResources().getColor(R.color.menu_item_background)), false);

		if (Config.SHOW_HELP_ITEM) {
			insert(new ActionItem(activity, R.drawable.bt_menu_help, R.string.help,
					null, new Runnable() {
				@Override
				public void run() {
					activity.showHelpDialog(0);
					Analytics.getInstance(activity).onPageView("help");
				}}, activity.getResources().getColor(R.color.menu_item_background)),
					false);
		}

		// This row stays last, and setCountry inserts the weather by phone row just above it using
		// getCount() - 1.
		insert(new ActionItem(activity, R.drawable.ic_app_meteonews, R.string.content_from_meteonews,
				null, null, activity.getResources().getColor(R.color.meteonews_item_background)), false);
		
		// The "more" section starts open, without animation, whenever the activity supplies
		// localized items.
		openMore(false);
	}
	
	@Override
	public void setCountry(final String country) {
		if ( this.country != country ) {
			this.country = country ;
			// The old row is dropped before any new one is added, so at most one weather by phone
			// row exists.
			if (weatherByPhoneItem != null) {
				remove(weatherByPhoneItem);
				weatherByPhoneItem = null;
			}
			// Only FR and CH get a row, matched case-insensitively. A null or any other country
			// leaves none.
			if ( country != null && (country.equalsIgnoreCase("FR") || country.equalsIgnoreCase("CH"))) {
				int weatherString = 0 ;
				if ( country.equalsIgnoreCase("FR") ) {
					weatherString = R.string.weather_by_phone_fr ;
				} else if ( country.equalsIgnoreCase("CH") ) {
					weatherString = R.string.weather_by_phone_ch ;
				}
				weatherByPhoneItem = new ActionItem(activity, R.drawable.ic_app_meteonews, weatherString,
						null, new Runnable() {
					@Override
					public void run() {
						activity.callMeteonews(country);
					}
				}, activity.getResources().getColor(R.color.menu_item_background));
				insert(getCount() - 1, weatherByPhoneItem, false);
			}
		}
	}

	private void toggleMore() {
		if (isMoreOpened) {
			closeMore();
		} else {
			openMore(true);
		}
	}
	
	private void toggleOptions() {
		if (isOptionsOpened) {
			closeOptions(true);
		} else {
			openOptions(true);
		}
	}

	private void toggleLanguages() {
		if (isLanguagesOpened) {
			// Languages close without animation but open with it.
			closeLanguages(false);
		} else {
			openLanguages(true);
		}
	}

	private int getPositionForOptions() {
		return getPosition(optionItem);
	}
	
	private int getPositionForMore() {
		return getPosition(moreItem);
	}

	private int getPositionForShare() {
		return getPosition(shareItem);
	}
	
	private void openMore(boolean animated) {
		// A null or empty list from the activity means the section never opens, and isMoreOpened
		// stays false.
		if ( localizedItems == null ) {
			localizedItems = activity.getLocalizedMenuItems(store) ;
		}
		if ( localizedItems != null && localizedItems.size() > 0 ) {
			if ( ! isMoreOpened ) {
				int position = getPositionForShare() ;
				// A negative position is treated as share not being found, and the list is logged.
				if ( position >= 0 ) {
					moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
					for ( int i=0 ; i<localizedItems.size() ; i++ ) {
						// Item i goes to share's position + i. So if share sits at 9, three items
						// fill rows 9, 10 and 11 and share moves to 12, which leaves them between
						// the more row and share.
						insert(localizedItems.get(i), position + i, animated);
					}
					isMoreOpened = true ;
					notifyDataSetChanged();
				} else {
					Log.e("LeftMenuAdapter", "openMore: share item not found");
					logItems();
				}
			}
		}
	}

	private void closeMore() {
		if ( isMoreOpened ) {
			moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
			// Removes the cached items by reference, which undoes openMore whatever their
			// positions are now.
			for ( int i=localizedItems.size()-1 ; i >= 0 ; i-- ) {
				remove(localizedItems.get(i));
			}
			isMoreOpened = false ;
			notifyDataSetChanged();
		}
	}

	private void openOptions(boolean animated) {
		if ( ! isOptionsOpened ) {
			List<MeteoOptionItem> options = new ArrayList<>() ;
			optionItemCount = 0 ;
			optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
			// An AtomicInteger lets the lambda below advance a counter. It starts at the more row,
			// so options land between the options header and more.
			AtomicInteger position = new AtomicInteger(getPositionForMore()) ;

			OptionDao optionDao = new OptionDao(activity) ;

			// Temperature
			String[] temperatureValues = {"°C", "°F"} ;
			int temperatureSelection = 0 ;
			
			// Any stored unit other than 1 selects index 0, °C.
			switch ( optionDao.getTemperatureUnit() ) {
			case 1:
				temperatureSelection = 1 ;
				break ;
			}

			OnSpinnerOptionSelectedListener temperatureListener = new OnSpinnerOptionSelectedListener() {

				@Override
				public void onSpinnerOptionSelected(int which, String value) {
					Integer temperatureUnit = null ;
					String event = "undefined" ;
					// The spinner index is stored as the unit number. Any other index leaves the
					// unit null and nothing is saved.
					switch (which) {
					case 0:
						temperatureUnit = 0 ;
						event = "celsius" ;
						break;
					case 1:
						temperatureUnit = 1 ;
						event = "farenheit" ;
						break;
					}
					if ( temperatureUnit != null ) {
						// Saving, notifying the activity and closing the menu happen only when the
						// unit actually changes.
						if ( temperatureUnit.intValue() != optionDao.getTemperatureUnit() ) {
							optionDao.saveTemperatureUnit(temperatureUnit);
							activity.onTemperatureChanged();
							Analytics.getInstance(activity).onEvent("temperature", event);
							getSlideHolder().close();
						}
					}
				}
			};

			// Speed
			String[] speedValues = {"km/h", "mph", "m/s", "kts", "Bft"} ;
			int speedSelection = 0 ;
			
			// Stored units 1 to 4 select the same index. Anything else selects index 0, km/h.
			switch ( new OptionDao(activity).getSpeedUnit() ) {
			case 1:
				speedSelection = 1 ;
				break ;
			case 2 :
				speedSelection = 2 ;
				break ;
			case 3 :
				speedSelection = 3 ;
				break ;
			case 4 :
				speedSelection = 4 ;
				break ;
			}

			OnSpinnerOptionSelectedListener speedListener = new OnSpinnerOptionSelectedListener() {

				@Override
				public void onSpinnerOptionSelected(int which, String value) {
					Integer speedUnit = null ;
					String event = "undefined" ;
					// Indexes 0 to 4 are stored as units 0 to 4, matching the order of
					// speedValues.
					switch (which) {
					case 0:
						speedUnit = 0 ;
						event = "kmh" ;
						break;
					case 1:
						speedUnit = 1 ;
						event = "mph" ;
						break;
					case 2:
						speedUnit = 2 ;
						event = "ms" ;
						break;
					case 3:
						speedUnit = 3 ;
						event = "kts" ;
						break;
					case 4:
						speedUnit = 4 ;
						event = "bft" ;
						break;
					}
					OptionDao optionDao = new OptionDao(activity) ;
					// A repeated pick of the current unit does nothing. A new one is saved, the
					// activity is told, and the menu closes.
					if ( speedUnit.intValue() != optionDao.getSpeedUnit() ) {
						optionDao.saveSpeedUnit(speedUnit);
						activity.onSpeedChanged();
						Analytics.getInstance(activity).onEvent("speed", event);
						getSlideHolder().close();
					}
				}
			};
			
			// language
			View.OnClickListener languageOnClick = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					toggleLanguages();
				}
			};
			String locale = new OptionDao(activity).getLocale() ;
			// With no saved locale, the device configuration's locale string is used instead.
			if ( locale == null ) {
				locale = activity.getResources().getConfiguration().locale.toString() ;
			}
			Language language = Language.getFromLocale(locale) ;
			int languageIcon = 0 ;
			// When no Language matches the locale, the icon stays 0.
			if ( language != null ) {
				languageIcon = language.getFlagResourceId() ;
			}

			// pressure 
			String[] pressureValues = {"Pascal", "MMHG"} ;
			int pressureSelection = 0 ;
			
			// Any stored unit other than 1 selects index 0, Pascal.
			switch ( new OptionDao(activity).getPressureUnit() ) {
			case 1:
				pressureSelection = 1 ;
				break ;
			}

			OnSpinnerOptionSelectedListener pressureListener = new OnSpinnerOptionSelectedListener() {

				@Override
				public void onSpinnerOptionSelected(int which, String value) {
					Integer pressureUnit = null ;
					String event = "undefined" ;
					switch (which) {
					case 0:
						pressureUnit = 0 ;
						event = "PASCAL" ;
						break;
					case 1:
						pressureUnit = 1 ;
						event = "mmHg" ;
						break;
					}
					OptionDao optionDao = new OptionDao(activity) ;
					// As with speed, only a changed unit is saved and reported, after which the
					// menu closes.
					if ( pressureUnit.intValue() != optionDao.getPressureUnit() ) {
						optionDao.savePressureUnit(pressureUnit);
						activity.onPressureChanged();
						Analytics.getInstance(activity).onEvent("pressure", event);
						getSlideHolder().close();
					}
				}
			};

			// Autolocation is offered only when the user has not refused location, which matches
			// LocalizeItem being added only in that case.
			if 	(!Boolean.FALSE.equals(new PrivacyDao(activity).getUseLocation())) {		
				options.add(new MeteoOptionItem(activity, R.layout.menuitem_option_autolocation, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The clicked view is the option's CheckBox, and its new checked state is
						// saved as the autolocation setting.
						boolean value = ((CheckBox)view).isChecked() ;
						optionDao.saveAutoLocation(value);
						Analytics.getInstance(activity).onEvent("autolocalize", String.valueOf(value));
						getSlideHolder().close();
					}
				}, optionDao.getAutolocation()).setName("autoloc"));
			}

			// With autolocation these four follow it, giving 5 options; without it there are 4.
			options.addAll(Arrays.asList(
					new MeteoOptionItem(activity, R.layout.menuitem_option_temperature, temperatureValues, temperatureSelection, temperatureListener)
							.setName("temperature"),
					new MeteoOptionItem(activity, R.layout.menuitem_option_speed, speedValues, speedSelection, speedListener)
							.setName("speed"),
					new MeteoOptionItem(activity, R.layout.menuitem_option_pressure, pressureValues, pressureSelection, pressureListener)
							.setName("pressure"),
					new MeteoOptionItem(activity, R.layout.menuitem_option_language, languageOnClick, languageIcon)
							.setName("language"))
			);

			// Each option takes the next position, so the rows keep list order above the more row.
			options.forEach(option -> insert(option, position.getAndIncrement(), animated));
			optionItemCount = options.size() ;
					
			isOptionsOpened = true ;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void closeOptions(boolean animated) {
		if ( isOptionsOpened ) {
			optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
			// Language rows sit between the option rows and more, so they must go first. Otherwise
			// the removals below would take language rows instead of options.
			closeLanguages(false);
			// Rows are removed upward from just above more. With more at 12 and 5 options, rows
			// 11, 10, 9, 8 and 7 go.
			int position = getPositionForMore() - 1 ;
			for ( int i=0 ; i<optionItemCount ; i++ ) {
				remove(position - i, animated);
			}
			
			isOptionsOpened = false ;
			notifyDataSetChanged();
		}
	}
	
	private void openLanguages(boolean animated) {
		List<Language> languages = Language.getLanguages() ;
		// add languages in right sort order
		Collections.reverse(languages) ;

		if ( ! isLanguagesOpened ) {
			int position = getPositionForMore() ;
			for ( Language language : languages ) {
				insert(new LanguageItem(activity, language), position, animated);
			}
			
			isLanguagesOpened = true ;
			notifyDataSetChanged();
		}
	}

	@Override
	public void closeLanguages(boolean animated) {
		if ( isLanguagesOpened ) {
			int position = getPositionForMore() - 1 ;
			// Relies on LANGUAGE_COUNT equal to the number of rows openLanguages inserted just
			// above more.
			for ( int i=0 ; i<Language.LANGUAGE_COUNT ; i++ ) {
				remove(position - i, animated);
			}
			isLanguagesOpened = false ;
			notifyDataSetChanged();
		}
	}

	public void logItems() {
		// Holds the lock on the adapter's items list while dumping each row with its index.
		synchronized ( items ) {
			for ( int i=0 ; i<items.size() ; i++ ) {
				Log.v("IDMOBILE", "TabletLeftMenuAdapter.logItems: #" + i + " " + items.get(i));
			}
		}
	}

	@Override
	public void removeADS() {
		if (inappBillingItem != null) {
			remove(inappBillingItem);
		}
	}

	/**
	 * Walks up from the last favorite (favorites directly follow their header) for
	 * favorites.size() rows.
	 */
	private void toggleFavoriteMode() {
		// Flips the edit flag; every favorite row then gets the new mode.
		editingFavorites ^= true ;
		int count = favorites.size() ;
		// Position of the last favorite. With the header at 2 and 3 favorites, rows 5, 4 and 3 are
		// visited.
		int startPosition = getPosition(favoriteItem) + count ;
		for ( int i=0 ; i<count ; i++ ) {
			MenuListItem item = (MenuListItem) getItem(startPosition - i);
			// Any row that is not a FavoriteItem is left untouched.
			if ( item instanceof FavoriteItem ) {
				((FavoriteItem)item).setEditionMode(editingFavorites) ;
			}
		}
		// The rows are not added or removed, so the existing views are redrawn instead of
		// notifying a data change.
		activity.getLeftMenuListView().invalidateViews();
	}

	@Override
	public void deleteFavorite(FavoriteItem favoriteItem) {
		remove(favoriteItem);
		// Dropping the address keeps favorites.size() equal to the favorite row count, which
		// toggleFavoriteMode and setFavorites count on.
		favorites.remove(favoriteItem.getAddress()) ;
		AddressDao addressDao = new AddressDao(activity) ;
		// Also deletes the address from storage, not just from the menu.
		addressDao.deleteAddress(favoriteItem.getAddress());
		notifyDataSetChanged() ;
	}

	@Override
	public String getSearchText() {
		return searchItem.getSearchString();
	}

	@Override
	public void setFavorites(List<MeteoAddress> addresses) {
		// The old list's size gives how many favorite rows to take out below the header.
		int count = favorites.size() ;
		int position = getPosition(favoriteItem) + 1 ;
		for ( int i=0 ; i<count ; i++ ) {
			// Removes the old favorite rows directly below their header.
			remove(position);
		}
		// The given list is kept as the new favorites and is used for later counts.
		favorites = addresses ;
		count = addresses.size() ;
		for ( int i=0 ; i<count ; i++ ) {
			insert(new FavoriteItem(activity, addresses.get(i), this), position + i, false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes from position 1 the rows setSearchResult inserted, the "more results" row included.
	 */
	@Override
	public void removeSearchResult() {
		if ( searchResultShown ) {
			// Each pass removes row 1 and counts shownRows down to 0.
			for ( ; shownRows > 0 ; shownRows-- ) {
				remove(1);
			}
		}
		searchResults = new ArrayList<MeteoAddress>() ;
	}

	public void setSearchResult(List<MeteoAddress> addresses) {
		searchResults = addresses;
		final int size = addresses.size() ;
		final Search search = activity.getSearch() ;
		// The row count before inserting, used afterwards to work out shownRows.
		final int before = getCount() ;
		if ( size == 0 ) {
			// With no results and no country, a "no result" text row is shown. With a country, a
			// more-results row is shown instead.
			if ( search.country == null ) {
				insert(new DisplayItem(activity, R.string.searchTextNoResult), 1, true);
			} else {
				insert(new MoreResultsItem(activity, search), 1, true);
			}
		} else {
			if ( search.country != null ) {
				insert(new MoreResultsItem(activity, search), 1, true);
			}
			// Each result is inserted at 1 in reverse. For results A and B with a country, More
			// goes in first, then B, then A, giving A, B, More, and shownRows is 3.
			for ( int i=size-1 ; i>=0 ; i-- ) {
				insert(new ResultItem(activity, addresses.get(i), onResultSelected), 1, true);
			}
		}
		searchResultShown = true;
		shownRows = getCount() - before ;
	}

	@Override
	public void onAddressesFound(final List<MeteoAddress> addresses, boolean deviceOrientationLandcape) {
		activity.hideKeyboard();
		// The list is changed on the UI thread, and a null list shows the same rows as an empty
		// one.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if ( addresses == null ) {
					setSearchResult(new ArrayList<MeteoAddress>()) ;
				} else {
					setSearchResult(addresses);
				}
				activity.setShowProgressDialog(false);
			}
		});
	}

	/**
	 * Rebuilds from scratch. The open flags (options, languages, more, search) are reset here,
	 * and the weather by phone item is added again for the current country.
	 */
	@Override
	public void refreshItems() {
		// Every row is gone, so all open flags and shownRows are reset to match before addItems
		// rebuilds.
		removeAll();
		isOptionsOpened = false ;
		isLanguagesOpened = false ;
		isMoreOpened = false ;
		searchResultShown = false ;
		shownRows = 0 ;
		addItems();
		String currentCountry = country ;
		// Clearing country lets setCountry's change check pass. Clearing the item keeps setCountry
		// from removing a row that removeAll already took out.
		country = null ;
		weatherByPhoneItem = null ;
		setCountry(currentCountry);
		notifyDataSetChanged();
	}


}
