/*
 * Builds and keeps the right-side menu list in order: the search row at index 0, a localize row
 * unless location use was refused, the favorites header, then one FavoriteItem per favorite.
 * Search results go in at index 1, just under the search row. They are counted in shownRows so
 * removeSearchResult can take them out as a block. Favorites are always the last rows, and
 * toggleFavoriteMode and setFavorites rely on that when they count back from the end. Address
 * lookups arrive through onAddressesFound and are applied on the UI thread.
 */
package com.ixdalio.meteocommon.menu;

import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

public class RightMenuAdapter extends MenuListAdapter implements SearchInterface {

    private static final boolean LOG = false;

    private BaseActivity activity;
    private List<MeteoAddress> favorites;
    private List<MeteoAddress> searchResults;
    private SearchItem searchItem;
    /**
     * Flipped by the favorites header's action; it is pushed to every favorite row in
     * toggleFavoriteMode.
     */
    private boolean editingFavorites = false;
    private MenuListItem localizeItem, favoriteItem;

    private ResultItem.OnResultSelectedListener onResultSelected;

    public RightMenuAdapter(BaseActivity activity, List<MeteoAddress> favorites,
                            ResultItem.OnResultSelectedListener listener) {
        super(activity.getSlideHolder(), false);
        this.favorites = favorites;
        this.activity = activity;
        onResultSelected = listener;
        searchResults = new ArrayList<MeteoAddress>();
        addItems();
    }

    /**
     * True between a setSearchResult that inserted rows and the next removeSearchResult or
     * refreshItems.
     */
    private boolean searchResultShown = false;
    /**
     * The number of rows the last setSearchResult inserted, counting any no-result or more-results
     * row.
     */
    private int shownRows;

    private void addItems() {
        //Search
        searchItem = new SearchItem(activity);
        insert(searchItem, false);

        //Localize (unless location was refused)
        if(!Boolean.FALSE.equals(new PrivacyDao(activity).getUseLocation())) {
            localizeItem = new LocalizeItem(activity);
            insert(localizeItem, false);
        }
        //Favorites
        favoriteItem = new ActionItem(activity, Integer.valueOf(R.drawable.bt_menu_favorites),
                Integer.valueOf(R.string.favoris),
                Integer.valueOf(R.drawable.bt_menu_edit_fav),
                new Runnable() {

                    @Override
                    public void run() {
                        toggleFavoriteMode();
                    }
                }, activity.getResources().getColor(R.color.menu_item_background));
        insert(favoriteItem, false);
        for (MeteoAddress address : favorites) {
            insert(new FavoriteItem(activity, address, this), false);
        }
    }

    private void toggleFavoriteMode() {
        editingFavorites = !editingFavorites;
        int numberOfFav = favorites.size();
        // Favorites fill the last positions. For example, with 7 rows and 3 favorites, i = 1..3
        // reads positions 6, 5 and 4.
        for (int i = 1; i <= numberOfFav; i++) {
            FavoriteItem item = (FavoriteItem) getItem(getCount() - i);
            item.setEditionMode(editingFavorites);
        }
        // Forces the visible rows to redraw so they show the new edit mode.
        activity.getRightMenuListView().invalidateViews();
    }

    @Override
    public void deleteFavorite(FavoriteItem favoriteItem) {
        // Removes the row, the entry in the in-memory list and the stored address, in that order.
        remove(favoriteItem);
        favorites.remove(favoriteItem.getAddress());
        new AddressDao(activity).deleteAddress(favoriteItem.getAddress());
        notifyDataSetChanged();
    }

    public String getSearchText() {
        return searchItem.getSearchString();
    }

    @Override
    public void removeADS() {
        //No Ads
    }

    public void setFavorites(List<MeteoAddress> favorites) {
        // The old list's size says how many trailing rows to drop, since favorites sit at the end.
        int numberOfFav = this.favorites.size();
        for (int i = 0; i < numberOfFav; i++) {
            remove(getCount() - 1);
        }
        this.favorites = favorites;
        int count = favorites.size();
        for (int i = 0; i < count; i++) {
            insert(new FavoriteItem(activity, favorites.get(i), this), false);
        }
        notifyDataSetChanged();
    }

    public void removeSearchResult() {
        if (searchResultShown) {
            searchResultShown = false;
            // Removes the rows setSearchResult inserted, the more-results row included.
            for (int i = 0; i < shownRows; i++) {
                remove(1);
            }
        }
        // The list is reset even when no rows were shown.
        searchResults = new ArrayList<MeteoAddress>();
    }

    public void setSearchResult(List<MeteoAddress> searchResults) {
        this.searchResults = searchResults;
        int count = searchResults.size();
        // Compared with the count after insertion to get shownRows.
        int before = getCount();
        Search search = activity.getSearch();
        // If the activity has no current Search, nothing is inserted and searchResultShown keeps
        // its old value.
        if(search!=null) {
            // With no results, a search without a country gets a no-result message row, and a
            // search with a country gets a row offering to extend it.
            if (count == 0) {
                if (search.country == null) {
                    insert(new DisplayItem(activity, R.string.searchTextNoResult), 1, true);
                } else {
                    insert(new MoreResultsItem(activity, search), 1, true);
                }
            } else {
                if (search.country != null) {
                    insert(new MoreResultsItem(activity, search), 1, true);
                }
                // Inserting in reverse at index 1 keeps the original order above any more-results
                // row. For results A and B: More, then B at 1, then A at 1 gives A, B, More.
                for (int i = count - 1; i >= 0; i--) {
                    insert(new ResultItem(activity, searchResults.get(i), onResultSelected), 1, true);
                }
            }
            searchResultShown = true;
            // For two results plus a more-results row, this is 3.
            shownRows = getCount() - before;
        }
    }

    @Override
    public void onAddressesFound(final List<MeteoAddress> finalAddresses, boolean canTryAgain) {
        activity.hideKeyboard();
        // The list changes are posted to the UI thread; a null list is treated as empty, so the
        // no-result or more-results row still appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalAddresses == null) {
                    setSearchResult(new ArrayList<MeteoAddress>());
                } else {
                    setSearchResult(finalAddresses);
                }
                activity.setShowProgressDialog(false);
            }
        });
    }

    @Override
    public void refreshItems() {
        removeAll();
        // removeAll also drops any result rows, so the flags that track them are reset to match.
        searchResultShown = false;
        shownRows = 0;
        addItems();
        notifyDataSetChanged();
    }
}
