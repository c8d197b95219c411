/*
 * Detects installed sharing apps by asking the package manager for activities that accept
 * plain-text ACTION_SEND. It then compares their class names against fixed lists, one list per
 * app. Each per-app method only passes its own list to checkActivities.
 */
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    /**
     * Filled once in the static block. The fields are final, but the lists stay mutable, so adding
     * to one changes every later check for that app.
     */
    public static final ArrayList<String> activitiesWhatsapp, activitiesFacebook, activitiesTwitter, activitiesVK;
    static {
        activitiesWhatsapp = new ArrayList<>();
        activitiesWhatsapp.add("com.whatsapp.ContactPicker");

        activitiesFacebook = new ArrayList<>();
        activitiesFacebook.add("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
        activitiesFacebook.add("com.facebook.messenger.intents.ShareIntentHandler");

        activitiesTwitter = new ArrayList<>();
        activitiesTwitter.add("com.twitter.android.composer.ComposerActivity");

        activitiesVK = new ArrayList<>();
        activitiesVK.add("com.vkontakte.android.SendActivity");
    }

    public static boolean facebookAvailable(Activity activity) {
        return checkActivities(activity, activitiesFacebook);
    }

    public static boolean twitterAvailable(Activity activity) {
        return checkActivities(activity, activitiesTwitter);
    }

    public static boolean vkAvailable(Activity activity) {
        return checkActivities(activity, activitiesVK);
    }

    public static boolean whatsappAvailable(Activity activity) {
        return checkActivities(activity, activitiesWhatsapp);
    }

    /**
     * Returns true as soon as one resolved activity's class name is in the list. Only the class
     * name is compared, not the package. A query with no results returns false.
     */
    public static boolean checkActivities(Activity activity, ArrayList<String> activities) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");

        PackageManager pm = activity.getPackageManager();
        // Flags are 0, so MATCH_DEFAULT_ONLY is not set and results are not limited to activities
        // that declare the default category.
        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);

        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                if (activities.contains(resInfo.activityInfo.name)) {
                    return true;
                }
            }
        }
        return false;
    }

}
