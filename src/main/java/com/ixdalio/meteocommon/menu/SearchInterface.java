/*
 * The contract the right menu adapter offers to its rows and to the activity: replace favorites,
 * drop search results, delete one favorite, read the search text and rebuild the list. Through
 * OnAddressesFoundListener it also receives address lookups. Search holds the current query's
 * language, text and an optional country filter.
 */
package com.ixdalio.meteocommon.menu;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.util.List;

public interface SearchInterface extends OnAddressesFoundListener {

    void setFavorites(List<MeteoAddress> favorites);

    void removeSearchResult();

    void deleteFavorite(FavoriteItem favoriteItem);

    String getSearchText();

    void refreshItems();

    /**
     * A mutable holder; MoreResultsItem clears its country, and the adapter reads country to
     * choose which extra row to show.
     */
    public static class Search {
        public String language;
        public String text;
        public String country;

        /**
         * For example, "Search@1b2c{language=fr, text=Paris, country=null}".
         */
        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append(this.getClass().getSimpleName());
            s.append('@');
            s.append(Integer.toHexString(hashCode()));
            s.append("{language=");
            s.append(language);
            s.append(", text=");
            s.append(text);
            s.append(", country=");
            s.append(country);
            s.append('}');
            return s.toString();
        }
    }
}
