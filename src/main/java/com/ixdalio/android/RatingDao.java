/*
 * Stores a rating count, a help-viewed flag and a message-viewed counter in the app's private
 * SharedPreferences file, which is named after the package. Each save opens an editor and calls
 * commit, which writes synchronously, so a read right after a save returns the new value.
 */
package com.ixdalio.android;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingDao {

    public final static int RATING_NOMORE = 9;
    public final static int RATING_LATER = 1;

    public final static String RATING_COUNT_PREFERENCE = "rating_count";

    public final static String HELP_VIEWED_PREFERENCE = "help_viewed";

    public final static int MESSAGE_VIEWED_MAX_COUNT = 3;

    public final static String MESSAGE_VIEWED_COUNT_PREFERENCE = "message_viewed_count";

    private SharedPreferences preferences;

    public RatingDao(Context context) {
        super();
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void saveRatingCount(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(RATING_COUNT_PREFERENCE, value);
        editor.commit();
    }

    /**
     * An absent key yields RATING_LATER, which is 1, so a fresh install reads 1 rather than 0.
     */
    public int getRatingCount() {
        return preferences.getInt(RATING_COUNT_PREFERENCE, RATING_LATER);
    }

    public void saveHelpViewed(boolean b) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(HELP_VIEWED_PREFERENCE, b);
        editor.commit();
    }

    public boolean getHelpViewed() {
        return preferences.getBoolean(HELP_VIEWED_PREFERENCE, false);
    }

    /**
     * Reads the stored count (0 when absent) and writes back one more, so the first call stores 1.
     */
    public void incrementMessageViewedCount() {
        int count = getMessageViewedCount();
        count++;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(MESSAGE_VIEWED_COUNT_PREFERENCE, count);
        editor.commit();
    }

    public int getMessageViewedCount() {
        return preferences.getInt(MESSAGE_VIEWED_COUNT_PREFERENCE, 0);
    }
}
