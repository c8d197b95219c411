/*
 * A menu row for choosing the app language. It shows a flag and the language name. A tap does
 * something only when the chosen locale differs from the stored one. In that case it saves the
 * locale through OptionDao, collapses the language and options sections of the left menu, closes
 * the menu, tells the activity the locale changed and logs an analytics event. Picking the current
 * language again does nothing.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Language;

/**
 * Classe pour le choix de la langue
 *
 */
public class LanguageItem extends MenuListItem {

	private int flagResourceId;
	private String locale;
	private int textResourceId;
	
	public LanguageItem(BaseActivity activity, Language language) {
		super(activity);
		this.flagResourceId = language.getFlagResourceId();
		this.locale = language.getLocale();
		this.textResourceId = language.getNameResourceId();
	}
	
	/**
	 * This constructor accepts any DoubleSideMenuActivity, but onItemClick casts the activity to
	 * BaseActivity, so a tap needs a BaseActivity.
	 */
	public LanguageItem(DoubleSideMenuActivity activity, String locale, int textResourceId, int flagResourceId) {
		super(activity);
		this.flagResourceId = flagResourceId;
		this.locale = locale;
		this.textResourceId = textResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getLayoutInflater().inflate(R.layout.menuitem_language, parent, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.main_icon);
		imageView.setBackgroundResource(flagResourceId);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(textResourceId);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OptionDao optionDao = new OptionDao(getActivity());
		String oldLocale = optionDao.getLocale();
		// A null stored locale counts as a change, so the first choice is always saved.
		if (oldLocale == null || !oldLocale.equals(locale)) {
			// The locale is saved before the activity is notified, so the stored value already
			// matches when onLocaleChanged runs.
			optionDao.saveLocale(locale);
			// The left menu adapter must implement OptionsInterface for the two casts below to
			// succeed.
			BaseActivity activity = (BaseActivity) getActivity();
			((OptionsInterface) activity.getLeftMenuAdapter()).closeLanguages(false);
			((OptionsInterface) activity.getLeftMenuAdapter()).closeOptions(false);
			activity.close();
			activity.onLocaleChanged(locale);
			// Only the first two characters are logged, so "fr_FR" gives "fr". The locale must
			// therefore have at least two characters.
			Analytics.getInstance(activity).onEvent("language", locale.substring(0, 2));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	protected int getViewType(int position) {
		return 4;
	}
}
