/*
 * Builds and manages the rows of a slide-out side menu on top of MenuListAdapter, where each row
 * carries the action run when it is tapped. The constructor adds fixed rows in a set order, then
 * expands two groups in place: option rows inserted just above the More row, and localized rows
 * inserted just above the Share row. The open and close methods find rows by the current position
 * of the More or Share anchor, and they flip boolean flags so each group is inserted or removed
 * only once. The language rows sit inside the options group, so closing options first closes
 * languages. setCountry adds or removes one phone row near the end.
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
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.views.PurchaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LeftMenuAdapter extends MenuListAdapter implements OptionsInterface {

    /**
     * Owner of the slide holder and resources, and the target of every row action.
     */
    private BaseActivity activity;

    /**
     * These flags make each open or close method do nothing when its group is already in the
     * requested state, so the toggles stay in step with the rows actually in the list.
     */
    private boolean isOptionsOpened = false;
    private boolean isMoreOpened = false;
    private boolean isLanguagesOpened = false;

    /**
     * Kept as fields because later code finds or removes these rows by reference; moreItem and
     * shareItem serve as anchors for inserting the expandable groups.
     */
    private ActionItem inappBillingItem;
    private ActionItem optionItem;
    private ActionItem moreItem;
    private MenuListItem shareItem;
    /**
     * Rows of the More group, fetched from the activity on the first open and then reused, so
     * closing removes the same objects that were inserted.
     */
    private List<MenuListItem> localizedItems;

    /**
     * Store code passed to the activity when rating and when fetching the More rows.
     */
    private int store;
    /**
     * Last value given to setCountry; it starts null, so there is no phone row at first.
     */
    private String country = null;

    /**
     * Phone row, present only while the country is FR or CH.
     */
    private ActionItem weatherByPhoneItem;

    /**
     * Appends rows from top to bottom without animation: remove-ads (only when in-app billing is
     * available and the user has not paid), Options, More, Share, bug report, rating, help (when
     * Config allows it), privacy policy, the content credit row, and two extra rows on certain
     * devices.
     */
    public LeftMenuAdapter(BaseActivity activity, int store) {
        super(activity.getSlideHolder(), false);
        this.activity = activity;

        this.store = store;

        if (Billing.hasInappBilling(activity, 0)) {
            if (!activity.userPaid()) {
                inappBillingItem = new ActionItem(
                        activity,
                        R.drawable.bt_menu_remove_ads, R.string.option_remove_ads, null,
                        new Runnable() {
                            public void run() {
                                PurchaseDialog purchaseDialog = new PurchaseDialog(activity);
                                purchaseDialog.show();
                            }
                        },
                        activity.getResources().getColor(R.color.menu_item_background));
                insert(inappBillingItem, false);
            }
        }

        optionItem = new ActionItem(
                activity,
                R.drawable.bt_menu_settings, R.string.options, R.drawable.bt_menu_down,
                new Runnable() {
                    public void run() {
                        toggleOptions();
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background));
        insert(optionItem, false);

        moreItem = new ActionItem(activity,
                R.drawable.bt_menu_ourapps, R.string.option_more, R.drawable.bt_menu_down,
                new Runnable() {
                    public void run() {
                        toggleMore();
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background));
        insert(moreItem, false);

        shareItem = new ActionItem(activity, R.drawable.bt_menu_share, R.string.option_share, null,
                new Runnable() {
                    public void run() {
                        activity.share();
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background));
        insert(shareItem, false);

        insert(new ActionItem(activity, R.drawable.bt_menu_signalbug, R.string.option_send_bug, null,
                new Runnable() {
                    public void run() {
                        MenuUtil.bugReport(activity);
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background)), false);

        insert(new ActionItem(activity, R.drawable.bt_menu_rating, R.string.rating_text, null,
                new Runnable() {
                    public void run() {
                        activity.rate(store, "menu");
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background)), false);

        if (Config.SHOW_HELP_ITEM) {
            insert(new ActionItem(activity, R.drawable.ic_menu_help, R.string.help, null,
                    new Runnable() {
                        public void run() {
                            activity.showHelpDialog(0);
                            Analytics.getInstance(activity).onPageView("help");
                        }
                    },
                    activity.getResources().getColor(R.color.menu_item_background)),
                false);

        }

        int privacyTextId = com.ixdalio.android.R.string.privacy_policy;
        insert(new ActionItem(activity, R.drawable.ic_menu_privacy, privacyTextId, null,
                        new Runnable() {
                            public void run() {
                                activity.showPrivacyPolicy();
                                Analytics.getInstance(activity).onPageView("privacy");
                            }
                        },
                activity.getResources().getColor(R.color.menu_item_background)),
                false);

        // The action is null, so this credit row does nothing when tapped.
        insert(
                new ActionItem(activity, R.drawable.ic_app_meteonews, R.string.content_from_meteonews, null,
                        null,
                        activity.getResources().getColor(R.color.meteonews_item_background)),
                false);

        if (AppUtil.isIdmobileDevice(activity)) {
            insert(new UrlItem(activity, null, "Towns", "http://towns.example/info/towns.php"), false);
            insert(new ActionItem(activity, "Remove ads for screenshots",
                    new Runnable() {
                        public void run() {
                            activity.removeADS();
                        }
                    }), false);
        }

        // Runs last, once both anchors are in the list, so both groups start expanded: option rows
        // above More and localized rows above Share.
        openOptions(false);
        openMore(false);
    }

    /**
     * Writes every row with its index to the verbose log while holding the lock on the inherited
     * items list; openMore calls it when the Share anchor is missing.
     */
    public void logItems() {
        synchronized (items) {
            for(int i=0; i<items.size(); i++) {
                MenuListItem item = items.get(i);
                Log.v("METEOMENU", "LeftMenuAdapter.logItems: #" + i + " " + item);
            }
        }
    }

    /**
     * Replaces the phone row whenever a different country is given: the old row is removed first,
     * and a new one is added only for FR or CH, with that country's label. Example: going from FR
     * to DE removes the FR row and adds none. Tapping the row passes the country code to the
     * activity and logs a page view such as phone-FR.
     */
    public void setCountry(final String country) {
        if (this.country != country) {
            this.country = country;
            if (weatherByPhoneItem != null) {
                remove(weatherByPhoneItem);
                weatherByPhoneItem = null;
            }
            if (country != null && (country.equalsIgnoreCase("FR") || country.equalsIgnoreCase("CH"))) {
                int phoneLabelId = 0;
                if ( country.equalsIgnoreCase("FR")) {
                    phoneLabelId = R.string.weather_by_phone_fr;
                } else if ( country.equalsIgnoreCase("CH")) {
                    phoneLabelId = R.string.weather_by_phone_ch;
                }
                weatherByPhoneItem = new ActionItem(activity, R.drawable.ic_menu_call, phoneLabelId, null,
                        new Runnable() {
                            public void run() {
                                activity.callMeteonews(country);
                                Analytics.getInstance(activity).onPageView("phone-" + country);
                            }
                        },
                        activity.getResources().getColor(R.color.menu_item_background));

                // Places the row just above the current last row rather than at the end.
                insert(getCount()-1, weatherByPhoneItem, false);
                }
            notifyDataSetChanged();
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

    /**
     * Unlike the other toggles, this one closes without animation.
     */
    private void toggleLanguages() {
        if (isLanguagesOpened) {
            closeLanguages(false);
        } else {
            openLanguages(true);
        }
    }

    /**
     * Position of the More row; option and language rows are inserted just above it, so this value
     * shifts as they are added.
     */
    private int getPositionForMore() {
        return getPosition(moreItem);
    }

    private int getPositionForShare() {
        return getPosition(shareItem);
    }

    /**
     * Inserts each localized row at Share's position plus its index, which keeps their order and
     * puts them between More and Share. Example: with Share at 5 and rows X and Y, X lands at 5, Y
     * at 6 and Share moves to 7. Does nothing when the activity supplies no rows. If Share is not
     * found, it logs the list and leaves the flag false.
     */
    private void openMore(boolean anim) {
        if (localizedItems == null) {
            localizedItems = activity.getLocalizedMenuItems(store);
        }

        if (localizedItems != null && localizedItems.size() > 0) {

            if (!isMoreOpened) {
                int pos = getPositionForShare();
                if (pos >= 0) {
                    moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
                    for (int i = 0; i < localizedItems.size(); i++) {
                        insert(localizedItems.get(i), pos + i, anim);
                    }
                    isMoreOpened = true;
                    notifyDataSetChanged();
                } else {
                    Log.e("METEOMENU", "LeftMenuAdapter.openMore: share item not found");
                    logItems();
                }
            }
        }
    }

    /**
     * Removes the cached rows by reference, last first, and restores the down arrow on More.
     */
    private void closeMore() {
        if (isMoreOpened) {
            moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            for (int i = localizedItems.size() - 1; i >= 0; i--) {
                remove(localizedItems.get(i));
            }
            isMoreOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Number of rows inserted by the last openOptions; closeOptions removes exactly this many rows
     * above More.
     */
    private int optionItemCount = 0;

	/**
	 * Builds the option rows afresh on every open, reading the stored units and locale so each
	 * control starts at the saved choice, then inserts them in list order starting at More's
	 * position.
	 */
	private void openOptions(boolean anim) {
        if (!isOptionsOpened) {

            List<MeteoOptionItem> optionItems = new ArrayList<>();

            optionItemCount = 0;
            optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
            // The counter starts at More's position and grows by one per insert, so each row lands
            // below the previous one and More is pushed down. Example: with More at 3 and five
            // rows, the rows take positions 3 to 7 and More ends at 8.
            AtomicInteger index = new AtomicInteger(getPositionForMore());

            final OptionDao optionDao = new OptionDao(activity);

            MeteoOptionItem option;

            String[] temperatureOptions = new String[]{"°C", "°F"};
            int selectedTemperature = optionDao.getTemperatureUnit();
            OnSpinnerOptionSelectedListener onTemperatureChanged = new OnSpinnerOptionSelectedListener() {

                @Override
                public void onSpinnerOptionSelected(int position, String option) {
                    // Spinner positions 0 and 1 map to stored units 0 and 1; any other position
                    // leaves resourceCode null and nothing is saved.
                    Integer resourceCode = null;
                    String analyticsLabel = "undefined";
                    switch (position) {
                        case 0:
                            resourceCode = 0;
                            analyticsLabel = "celsius";
                            break;
                        case 1:
                            resourceCode = 1;
                            analyticsLabel = "farenheit";
                            break;
                    }

                    // Saves and reacts only when the unit actually changes: the activity
                    // refreshes, the event is logged and the menu slides shut.
                    if (resourceCode != null && resourceCode != optionDao.getTemperatureUnit()) {
                        optionDao.saveTemperatureUnit(resourceCode);
                        activity.onTemperatureChanged();
                        Analytics.getInstance(activity).onEvent("temperature", analyticsLabel);
                        getSlideHolder().close();
                    }
                }
            };

            String[] speedOptions = new String[]{"km/h", "mph", "m/s", "kts", "Bft"};
            int selectedSpeed = 0;
            // Copies the stored speed unit into the spinner selection; a stored value outside 0 to
            // 4 leaves the first choice selected.
            switch (new OptionDao(activity).getSpeedUnit()) {
                case 0:
                    selectedSpeed = 0;
                    break;
                case 1:
                    selectedSpeed = 1;
                    break;
                case 2:
                    selectedSpeed = 2;
                    break;
                case 3:
                    selectedSpeed = 3;
                    break;
                case 4:
                    selectedSpeed = 4;
                    break;
            }
            OnSpinnerOptionSelectedListener onSpeedChanged = new OnSpinnerOptionSelectedListener() {

                @Override
                public void onSpinnerOptionSelected(int position, String option) {
                    Integer index = null;
                    String analyticsLabel = "undefined";
                    switch (position) {
                        case 0:
                            index = 0;
                            analyticsLabel = "kmh";
                            break;
                        case 1:
                            index = 1;
                            analyticsLabel = "mph";
                            break;
                        case 2:
                            index = 2;
                            analyticsLabel = "ms";
                            break;
                        case 3:
                            index = 3;
                            analyticsLabel = "kts";
                            break;
                        case 4:
                            index = 4;
                            analyticsLabel = "bft";
                            break;
                    }
                    OptionDao optionDao = new OptionDao(activity);
                    // As with temperature, saving, notifying the activity, logging and closing the
                    // menu happen only when the choice differs from the stored unit.
                    if (index != optionDao.getSpeedUnit()) {
                        optionDao.saveSpeedUnit(index);
                        activity.onSpeedChanged();
                        Analytics.getInstance(activity).onEvent("speed", analyticsLabel);
                        getSlideHolder().close();
                    }
                }
            };

            // The language row does not pick a value itself; tapping it expands or collapses the
            // language list beneath it.
            View.OnClickListener onLanguageClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLanguages();
                }
            };

            // A saved locale takes precedence; otherwise the device locale string is used. If no
            // Language matches, the flag resource stays 0.
            String localeStr = new OptionDao(activity).getLocale();
            if (localeStr == null) {
                localeStr = activity.getResources().getConfiguration().locale.toString();
            }
            Language language = Language.getFromLocale(localeStr);
            int resourceId = 0;
            if (language != null) {
                resourceId = language.getFlagResourceId();
            }

            String[] pressureOptions = new String[]{"Pascal", "MMHG"};
            int selectedPressure = 0;
            // Stored pressure units 0 and 1 select the same spinner entry; any other value falls
            // back to the first.
            switch (new OptionDao(activity).getPressureUnit()) {
                case 0:
                    selectedPressure = 0;
                    break;
                case 1:
                    selectedPressure = 1;
                    break;
            }
            OnSpinnerOptionSelectedListener onPressureChanged = new OnSpinnerOptionSelectedListener() {
                @Override
                public void onSpinnerOptionSelected(int position, String option) {
                    Integer index = null;
                    String analyticsLabel = "undefined";
                    switch (position) {
                        case 0:
                            index = 0;
                            analyticsLabel = "PASCAL";
                            break;
                        case 1:
                            index = 1;
                            analyticsLabel = "mmHg";
                            break;
                    }
                    OptionDao optionDao = new OptionDao(activity);
                    if (index != optionDao.getPressureUnit()) {
                        optionDao.savePressureUnit(index);
                        activity.onPressureChanged();
                        Analytics.getInstance(activity).onEvent("pressure", analyticsLabel);
                        getSlideHolder().close();
                    }
                }
            };

            // The auto-location row is left out when the user refused location, so the number of
            // option rows can be four or five. That is why optionItemCount is recorded.
            if (!Boolean.FALSE.equals(new PrivacyDao(activity).getUseLocation())) {
                // Only an explicit false hides this row; an unset preference (null) still shows
                // it. Every tap saves the checkbox state with no change check and closes the menu.
                option = new MeteoOptionItem(
                        activity,
                        R.layout.menuitem_option_autolocation,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean checked = ((CheckBox) v).isChecked();
                                optionDao.saveAutoLocation(checked);
                                Analytics.getInstance(activity).onEvent("autolocalize", String.valueOf(checked));
                                getSlideHolder().close();
                            }
                        },
                        optionDao.getAutolocation()).setName("autoloc");
                optionItems.add(option);
            }
            // Temperature, speed, pressure and language always follow, so the language row is last
            // and sits directly above More.
            optionItems.addAll(Arrays.asList(
                    new MeteoOptionItem(activity, R.layout.menuitem_option_temperature, temperatureOptions, selectedTemperature, onTemperatureChanged).setName("temperature"),
                    new MeteoOptionItem(activity, R.layout.menuitem_option_speed, speedOptions, selectedSpeed, onSpeedChanged).setName("speed"),
                    new MeteoOptionItem(activity, R.layout.menuitem_option_pressure, pressureOptions, selectedPressure, onPressureChanged).setName("pressure"),
                    new MeteoOptionItem(activity, R.layout.menuitem_option_language, onLanguageClick, resourceId).setName("language")
            ));

            for (MeteoOptionItem item : optionItems) {
                insert(item, index.getAndIncrement(), anim);
            }
            optionItemCount = optionItems.size();
            isOptionsOpened = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Closes the language rows first, because they sit between the option rows and More; otherwise
     * counting back from More would remove language rows instead of options. It then removes
     * optionItemCount rows, going upward from just above More. Example: with More at 8 and five
     * options, it removes positions 7, 6, 5, 4 and 3.
     */
    public void closeOptions(boolean anim) {
        if (isOptionsOpened) {
            optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            closeLanguages(false);

            int pos = getPositionForMore() - 1;
            for (int i = 0; i < optionItemCount; i++) {
                remove(pos - i, anim);
            }
            isOptionsOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts every language at the same position, just above More, in reversed order. Each new
     * row pushes the earlier ones down, so the list ends in the original order. Example: A, B, C
     * reversed is C, B, A, and inserting each at p gives A, B, C. Because the language row is the
     * last option, the list appears right below it.
     */
    private void openLanguages(boolean anim) {
        List<Language> languages = Language.getLanguages();
        // Inverse order
        Collections.reverse(languages);
        if (!isLanguagesOpened) {
            int pos = getPositionForMore();
            for (Language language : languages) {
                insert(new LanguageItem(activity, language), pos, anim);
            }
            isLanguagesOpened = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Removes Language.LANGUAGE_COUNT rows, counting upward from just above More, so that count
     * must match the number of languages openLanguages inserted.
     */
    public void closeLanguages(boolean anim) {
        if (isLanguagesOpened) {
            int pos = getPositionForMore() - 1;
            for (int i = 0; i < Language.LANGUAGE_COUNT; i++) {
                remove(pos - i, anim);
            }
            isLanguagesOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the remove-ads row if it was created, which happens only when billing is available
     * and the user had not paid at construction.
     */
    public void removeADS() {
        if (inappBillingItem != null) {
            remove(inappBillingItem);
        }
    }
}
