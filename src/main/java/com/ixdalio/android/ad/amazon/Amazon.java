/*
 * Maps banner size names to Amazon ad sizes and writes GDPR consent values into the app's default
 * shared preferences under the IAB consent keys.
 */
package com.ixdalio.android.ad.amazon;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.amazon.device.ads.AdSize;

public class Amazon {

    /**
     * Matching is exact and case-sensitive; a null size throws NullPointerException at equals, and
     * any name other than these three throws IllegalArgumentException.
     */
    public static AdSize parseAmazon(String size) {

        if (size.equals("BANNER")) {
            return AdSize.SIZE_320x50;

        } else if (size.equals("FULL_BANNER")) {
            return AdSize.SIZE_600x90;

        } else if (size.equals("LEADERBOARD")) {
            return AdSize.SIZE_728x90;

        } else {
            throw new IllegalArgumentException("unsupported AdSize " + size);
        }
    }

    /**
     * The subject-to-GDPR flag is always set; the consent values are written only when
     * personalized ads are allowed and removed otherwise, so a later call with false undoes an
     * earlier true.
     */
    public static void setConsent(Context context, boolean allowPersonalizedAds) {
        SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(context).edit();

        prefs.putString("IABConsent_SubjectToGDPR", "1"); // subject to GDPR
        if (allowPersonalizedAds) {
            prefs.putString("IABConsent_ConsentString",
                    "BOO_ch7OO_ch7AKABBENA2-AAAAZ97_______9______9uz_Gv_r_f__33e8_39v_h_7_u___m_-zzV4-_lvQV1yPA1OrfArgFA");
            prefs.putString("aps_gdpr_pub_pref_li", "1"); // for Amazon Pub Prefs
        } else {
            prefs.remove("IABConsent_ConsentString");
            prefs.remove("aps_gdpr_pub_pref_li");
        }

        prefs.apply();
    }

}
