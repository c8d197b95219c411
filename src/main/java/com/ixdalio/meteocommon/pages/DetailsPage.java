/*
 * Builds the detail page for one forecast day in a pager, choosing a tablet or phone layout from a
 * boolean resource. The tablet layout fills its period views side by side. The phone layout shows
 * one period at a time behind a four-tab bar. The selected period lives in the CountryApplication
 * singleton, so a tab tap redraws this page and then realigns the other pages the pager holds. For
 * day 0 in countries that have bulletins, a text bulletin is read from BulletinDao, or fetched
 * with BulletinProvider when stale, and shown under the details.
 */
package com.ixdalio.meteocommon.pages;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixdalio.android.widget.TabBar;
import com.ixdalio.meteocommon.CountryApplication;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.tools.BulletinProvider;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.UIBuilder;
import com.ixdalio.meteocommon.views.DetailsView;
import com.ixdalio.meteocommon.views.Page;
import com.ixdalio.meteocommon.views.Pager;

import java.util.Date;

public class DetailsPage extends Page {
    private static final boolean LOG = false;
    private MainActivity activity;
    private Pager pager;
    private Forecasts forecast;
    /**
     * Read from resources together with TEXTS on the first onCreateView; false until then.
     */
    private static boolean isTablet = false;
    /**
     * Period labels in night, morning, afternoon, evening order, built once and shared by every
     * instance.
     */
    private static String[] TEXTS;

    /**
     * Cached per page instance; once it is non-null, the local store is not read again.
     */
    private Bulletin bulletin;
    /**
     * Set after an async load finishes even if it returned null, so an empty result does not start
     * another fetch on the next redraw.
     */
    private boolean bulletinLoaded = false;
    /**
     * True while a fetch is in flight, so redraws do not start a second one.
     */
    private boolean bulletinLoading = false;

    /**
     * Indexed by period 0..3, in the same order as the tab bar and TEXTS.
     */
    private static final int[] gradients = {
            R.drawable.details_gradient_night,
            R.drawable.details_gradient_morning,
            R.drawable.details_gradient_afternoon,
            R.drawable.details_gradient_evening
    };

    public DetailsPage(MainActivity activity, Pager pager, Forecasts forecast) {
        this.activity = activity;
        this.pager = pager;
        this.forecast = forecast;
    }

    @Override
    public void startAnimations(View container, int tag, int position) {
    }

    @Override
    public void stopAnimations(View container, int tag, int position) {
    }

    @Override
    public void hidePage(View container, int tag, int position) {
    }

    @Override
    public void showPage(View container, int tag, int position) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final int tag,
                             final int position, boolean first) {
        final Context context = activity;
        // The strings and the tablet flag are loaded only on the first view creation of any
        // instance, using the activity as context.
        if (TEXTS == null) {
            Resources r = context.getResources();
            TEXTS = new String[]{
                    context.getString(R.string.period_night),
                    context.getString(R.string.period_morning),
                    context.getString(R.string.period_afternoon),
                    context.getString(R.string.period_evening)
            };
            isTablet = r.getBoolean(R.bool.isTablet);
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.details_fragment, container, false);
        if (isTablet) {
            return onCreateTabletView(rootView, tag, position);
        } else {
            return onCreatePhoneView(rootView, tag, position, first);
        }
    }

    /**
     * The position selects the day, and each DetailsView takes one PeriodForecast.
     */
    private View onCreateTabletView(ViewGroup rootView, int tag, int position) {
        DetailsView nightView = (DetailsView) rootView.findViewById(R.id.night);
        DetailsView morningView = (DetailsView) rootView.findViewById(R.id.morning);
        DetailsView afternoonView = (DetailsView) rootView.findViewById(R.id.afternoon);
        DetailsView eveningView = (DetailsView) rootView.findViewById(R.id.evening);

        DayForecast dayForecast = forecast.getDayForecast(position);

        PeriodForecast night = null;
        PeriodForecast morning = null;
        PeriodForecast afternoon = null;
        PeriodForecast evening = null;

        // With four periods, index 0 is night. With any other count, the first three are taken as
        // morning, afternoon and evening and night stays null. For example, a three-period day
        // maps 0, 1 and 2 to morning, afternoon and evening.
        if (dayForecast.getPeriodCount() == 4) {
            night = dayForecast.getPeriodForecast(0);
            morning = dayForecast.getPeriodForecast(1);
            afternoon = dayForecast.getPeriodForecast(2);
            evening = dayForecast.getPeriodForecast(3);
        } else {
            morning = dayForecast.getPeriodForecast(0);
            afternoon = dayForecast.getPeriodForecast(1);
            evening = dayForecast.getPeriodForecast(2);
        }

        // The night view may be absent from the layout, so it is the only view checked for null.
        if (nightView != null && night != null) {
            nightView.setData(night);
        }
        morningView.setData(morning);
        afternoonView.setData(afternoon);
        eveningView.setData(evening);

        return rootView;
    }

    /**
     * The period must be 0..3 because it indexes gradients. The content is filled by UIBuilder,
     * the tab is marked active, and the extra-info block fades in only when animate is true. The
     * bulletin step follows.
     */
    public void showPhoneDetailsForPeriod(final ViewGroup rootView, Forecasts forecast, int day, int period, boolean animate) {
        rootView.findViewById(R.id.color_layout).setBackgroundResource(gradients[period]);

        final ViewGroup content = (ViewGroup) rootView.findViewById(R.id.content_layout);
        final TabBar tabBar = (TabBar) rootView.findViewById(R.id.tabbar);
        UIBuilder.setPeriodDetails(forecast, day, period, content);
        tabBar.setActiveIndex(period);
        if (animate) {
            rootView.findViewById(R.id.LinearLayoutInfoMore).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.LinearLayoutInfoMore).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadeinmeteo));
        }

        // Bulletins are handled only for day 0 and for countries MeteoUtil reports as having one.
        if (MeteoUtil.hasBulletinForCountry(forecast.getAddress().getCountryISO2()) && day == 0) {
            final BulletinDao bulletinDao = new BulletinDao(activity);

            Date lastRequestDate = null;

            final String language = MeteoUtil.getLanguage(activity);

            // The store is read only while nothing is cached, so lastRequestDate stays null once a
            // bulletin is held in memory.
            if (bulletin == null) {
                bulletin = bulletinDao.getBulletin(forecast.getAddress(), language);
                lastRequestDate = bulletinDao.getRequestDate(forecast.getAddress(), language);
            }

            // 1000 * 3600 * 3 is 10,800,000 ms, or three hours. A request stored two hours ago
            // makes recentRequest true, so no fetch starts.
            boolean recentRequest = lastRequestDate != null
                    && (lastRequestDate.getTime() + 1000 * 3600 * 3 > System.currentTimeMillis());

            // A fetch starts when none is running, there was no request in the last three hours,
            // and either nothing has been loaded yet or the cached bulletin is expired. Otherwise
            // the cached value is shown, and a null value hides the layout.
            if (!bulletinLoading && !recentRequest && (bulletin == null && !bulletinLoaded || bulletin != null && bulletin.isExpired())) {

                bulletinLoading = true;

                final MeteoAddress finalAddress = forecast.getAddress();

                new BulletinProvider().loadAsync(activity, finalAddress, language,
                        new BulletinProvider.OnBulletinLoadedListener() {
                            @Override
                            public void onBulletinLoaded(Bulletin bulletin) {
                                // The callback fills the instance fields, then saves the bulletin
                                // and the current time to the store so later reads see a recent
                                // request. It then shows the bulletin in the content view captured
                                // when the request began.
                                DetailsPage.this.bulletin = bulletin;
                                DetailsPage.this.bulletinLoading = false;
                                DetailsPage.this.bulletinLoaded = true;
                                bulletinDao.saveBulletin(finalAddress, bulletin, language);
                                bulletinDao.setRequestDate(finalAddress, language, new Date());
                                showBulletin(content, bulletin);
                            }
                        });
            } else {
                showBulletin(content, bulletin);
            }
        }
    }

    /**
     * A null bulletin hides the layout. Otherwise the text is the title, a blank line, then the
     * body.
     */
    private void showBulletin(ViewGroup rootView, Bulletin bulletin) {
        View bulletinLayout = rootView.findViewById(R.id.bulletin_layout);
        if (bulletin == null) {
            bulletinLayout.setVisibility(View.GONE);
        } else {
            bulletinLayout.setVisibility(View.VISIBLE);
            String text = bulletin.getTitle() + "\n\n" + bulletin.getText();
            TextView bulletinText = (TextView) bulletinLayout.findViewById(R.id.bulletin_text);
            bulletinText.setText(text);
        }
    }

    /**
     * Walks the pager's current children and maps each child's tag to a day through
     * getIdForPosition. Children with a negative day, no tab bar, or the centre tag are skipped,
     * because the caller has already redrawn that page. Each remaining page gets the app-wide
     * period's tab, details and gradient, with no animation.
     */
    private void setOffscreenTabBarsActiveIndex(final ViewGroup container,
                                                final int day,
                                                final int centerPosition) {
        int activeIndex = CountryApplication.getInstance().getCurrentPeriod();

        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup view = (ViewGroup) pager.getChildAt(i);
            TabBar tabBar = (TabBar) view.findViewById(R.id.tabbar);
            // Unboxes the Integer tag the pager set on each child view.
            int tag = (Integer) view.getTag();
            int position = pager.getIdForPosition(tag);

            if (tabBar != null && position >= 0 && tag != centerPosition) {
                tabBar.setActiveIndex(activeIndex);
                ViewGroup contentLayout = (ViewGroup) view.findViewById(R.id.content_layout);
                UIBuilder.setPeriodDetails(forecast, position, activeIndex, contentLayout);
                view.findViewById(R.id.color_layout).setBackgroundResource(gradients[activeIndex]);
            }
        }
    }

    private View onCreatePhoneView(final ViewGroup rootView, final int tag, final int position, boolean first) {
        final Context context = rootView.getContext();

        TabBar tabBar = (TabBar) rootView.findViewById(R.id.tabbar);
        tabBar.setTextSizePx(context.getResources().getDimensionPixelOffset(R.dimen.details_tabbar_text));

        int currentPeriod;
        CountryApplication app = CountryApplication.getInstance();

        // Checks that the stored period is 0..3; any other value throws instead of indexing the
        // tab and gradient arrays out of range.
        switch (app.getCurrentPeriod()) {
            case 0:
                currentPeriod = 0;
                break;
            case 1:
                currentPeriod = 1;
                break;
            case 2:
                currentPeriod = 2;
                break;
            case 3:
                currentPeriod = 3;
                break;
            default:
                throw new IllegalStateException("Illegal period : " + CountryApplication.getInstance().getCurrentPeriod());
        }

        // These three arrays run in parallel and share the period order of gradients.
        final int[] tabTexts = {R.string.period_night, R.string.period_morning,
                R.string.period_afternoon, R.string.period_evening};

        final int[] topTabColors = {R.color.tab_night_top, R.color.tab_morning_top,
                R.color.tab_afternoon_top, R.color.tab_evening_top};

        final int[] tabIcons = {R.drawable.ico_detailstab_nuit, R.drawable.ico_detailstab_matin,
                R.drawable.ico_detailstab_aprem, R.drawable.ico_detailstab_soir};

        for (int i = 0; i < 4; ++i) {
            tabBar.addTab(tabTexts[i], tabIcons[i], topTabColors[i]);
        }
        // Acts only when the tapped tab differs from the stored period: it saves the new period
        // app-wide, redraws this page with animation, then updates the other pages. Every tap
        // returns true.
        tabBar.setOnTabClickListener(new TabBar.OnTabClickListener() {
            @Override
            public boolean onTabClicked(View tabView, int tab) {
                if (CountryApplication.getInstance().getCurrentPeriod() != tab) {
                    CountryApplication.getInstance().setCurrentPeriod(tab);
                    showPhoneDetailsForPeriod(rootView, forecast, position,
                            CountryApplication.getInstance().getCurrentPeriod(), true);
                    setOffscreenTabBarsActiveIndex(rootView, position, tag);
                }
                return true;
            }
        });

        // The same padding is used above and below the tab text.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.tabbar_padding);
        tabBar.setTopPadding(padding);
        tabBar.setBottomPadding(padding);
        tabBar.setTextColor(context.getResources().getColor(R.color.tab_text));
        tabBar.setActiveIndex(currentPeriod);

        // The first flag is passed as the animate argument, so only the first page the pager
        // creates fades in.
        showPhoneDetailsForPeriod(rootView, forecast, position, CountryApplication.getInstance().getCurrentPeriod(), first);
        return rootView;
    }

    @Override
    public void refresh(View container, int tag, int position) {
        // Nothing to refresh
    }

    @Override
    public void onDestroyView(View container, int tag, int position) {
    }

    @Override
    public void setRefreshDone() {
    }
}
