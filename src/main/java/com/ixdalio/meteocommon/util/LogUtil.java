/*
 * Debugging helpers that send device, display and media-error details either to logcat under one
 * shared tag or into an on-screen text panel. Geocoder addresses are logged field by field, and
 * MediaPlayer error codes are turned into readable names by a listener this class creates. The
 * display figures appear twice: once as a text panel with a density image added to a layout, and
 * once as log lines. The methods share only the tag, keep no state and need no call order.
 */
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;

public class LogUtil {

    /**
     * Every message from these helpers uses this tag, so filtering logcat on it shows them
     * together.
     */
    private static final String TAG = "WEATHERLOG";

    /**
     * Logs each address line and then the separate geographic fields at debug level. A missing
     * field prints as "null" through string concatenation, while a null address throws on the
     * first call.
     */
    public static void logGeocoderAddress(Address address) {
        // The bound is inclusive because getMaxAddressLineIndex returns the last valid index. It
        // returns -1 when there are no lines, so the loop then runs zero times.
        for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
            Log.d(TAG, "LogUtil.logGeocoderAddress: getAddressLine " + index + "=" + address.getAddressLine(index));
        }
        Log.d(TAG, "LogUtil.logGeocoderAddress: getPostalCode=" + address.getPostalCode());
        Log.d(TAG, "LogUtil.logGeocoderAddress: getPremises=" + address.getPremises());
        Log.d(TAG, "LogUtil.logGeocoderAddress: getAdminArea=" + address.getAdminArea());
        Log.d(TAG, "LogUtil.logGeocoderAddress: getFeatureName=" + address.getFeatureName());
        Log.d(TAG, "LogUtil.logGeocoderAddress: getSubAdminArea=" + address.getSubAdminArea());
        Log.d(TAG, "LogUtil.logGeocoderAddress: SubLocality =" + address.getSubLocality());
        Log.d(TAG, "LogUtil.logGeocoderAddress: getThoroughfare=" + address.getThoroughfare());
        Log.d(TAG, "LogUtil.logGeocoderAddress: getSubThoroughfare=" + address.getSubThoroughfare());
        Log.d(TAG, "LogUtil.logGeocoderAddress: getCountryCode=" + address.getCountryCode());
        Log.d(TAG, "LogUtil.logGeocoderAddress: getCountryName=" + address.getCountryName());
    }


    /**
     * Creates a new listener on every call. The listener only logs and never stops or resets the
     * player.
     */
    public static MediaPlayer.OnErrorListener getLoggingOnErrorListener() {
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The raw codes are logged first, so the numbers are on record even when the
                // mapping below has no name for them.
                Log.e(TAG, "OnErrorListener.onError: what=" + what + " extra=" + extra);
                String errorLine = "";
                // Builds a "what,extra" label. For example, MEDIA_ERROR_SERVER_DIED with
                // MEDIA_ERROR_IO gives "MEDIA_ERROR_SERVER_DIED,MEDIA_ERROR_IO", and an unknown
                // what of 42 puts "MEDIA_ERROR_NOT DOCUMENTED(42)" before the comma.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        errorLine += "MEDIA_ERROR_UNKNOWN";
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        errorLine += "MEDIA_ERROR_SERVER_DIED";
                        break;
                    default:
                        errorLine += "MEDIA_ERROR_NOT DOCUMENTED(" + what + ")";
                        break;
                }
                errorLine += ",";

                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        errorLine += "MEDIA_ERROR_IO";
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        errorLine += "MEDIA_ERROR_MALFORMED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        errorLine += "MEDIA_ERROR_UNSUPPORTED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        errorLine += "MEDIA_ERROR_TIMED_OUT";
                        break;
                    case MediaPlayer.MEDIA_ERROR_SYSTEM:
                        errorLine += "MEDIA_ERROR_SYSTEM";
                        break;
                    default:
                        errorLine += "MEDIA_ERROR_NOT DOCUMENTED(" + extra + ")";
                        break;
                }

                Log.e(TAG, "OnErrorListener.onError: error=" + errorLine);
                // Returning false tells MediaPlayer the error was not handled, so the player goes
                // on to call its OnCompletionListener if one is set.
                return false;
            }
        };
    }

    /**
     * Inflates a text panel, appends build, device, locale, server and display details to it one
     * line at a time, and adds it to parent together with a density test image. parent must
     * produce RelativeLayout.LayoutParams, as a RelativeLayout does, because the panel's params
     * are cast to that type and any other type throws ClassCastException.
     */
    public static void addDebugViews(Activity activity, ViewGroup parent) {
        Context context = parent.getContext();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false gives the view layout params from parent without
        // adding it yet. It is added explicitly once the alignment rule is set.
        TextView textView = (TextView) layoutInflater.inflate(R.layout.layout_folder_name, parent, false);
        // Each line is appended to the current text, so any text the layout already defines stays
        // at the top of the panel.
        textView.setText(textView.getText() + "\nversion: " + AppUtil.getVersionName(context) + " ("
                + AppUtil.getVersionCode(context) + ")");
        textView.setText(textView.getText() + "\nlocale: " + context.getResources().getConfiguration().locale.toString()
                + " (" + MeteoUtil.getLanguage(context) + ")");
        textView.setText(textView.getText() + "\nMANUFACTURER: " + Build.MANUFACTURER);
        textView.setText(textView.getText() + "\nMODEL: " + Build.MODEL);
        textView.setText(textView.getText() + "\nOS: " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")");
        textView.setText(textView.getText() + "\nBUILD: " + Build.DISPLAY);
        textView.setText(textView.getText() + "\n" + Config.METEO_HOSTNAME + ":" + Config.PROXY_PORT);
        String storeName = AppUtil.getStoreName(0);
        textView.setText(textView.getText() + "\n" + storeName);

        textView.setText(textView.getText() + "\nversion_folder=" + context.getString(R.string.version_folder));
        textView.setText(textView.getText() + "\nsize_folder=" + context.getString(R.string.size_folder));
        textView.setText(textView.getText() + "\nlanguage_folder=" + context.getString(R.string.language_folder));

        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenDensity = metrics.densityDpi;
        float screenXDpi = metrics.xdpi;
        float screenYDpi = metrics.ydpi;
        textView.setText(textView.getText() + "\nscreen density is " + screenDensity + " dpi (" + screenXDpi + "x" + screenYDpi + ")");
        float logicalDensity = metrics.density;
        float textScaleDensity = metrics.scaledDensity;
        textView.setText(textView.getText() + "\nlogicalDensity=" + logicalDensity + " textScaleDensity=" + textScaleDensity);

        int screenWidthPx = metrics.widthPixels;
        int screenHeightPx = metrics.heightPixels;
        textView.setText(textView.getText() + "\nscreen size is " + screenWidthPx + "x" + screenHeightPx + " pixels");

        // Dividing pixels by the logical density converts them to dp, so 1080 px at density 3.0
        // gives 360 dp. Math.round turns the float quotient into a whole number.
        int screenWidthDp = Math.round(screenWidthPx / metrics.density);
        int screenHeightDp = Math.round(screenHeightPx / metrics.density);
        textView.setText(textView.getText() + "\ndp screen size is " + screenWidthDp + "x" + screenHeightDp + " dp");

        boolean mIsTablet10 = activity.getResources().getBoolean(R.bool.isTablet);
        textView.setText(textView.getText() + "\nmIsTablet10=" + mIsTablet10);

        // The high-resolution flag is a plain pixel-height threshold: 1920 px gives true and 800
        // px gives false.
        boolean mIsHiRes = screenHeightPx > 900;
        textView.setText(textView.getText() + "\nheight=" + screenHeightPx + " isHiRes=" + mIsHiRes);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parent.addView(textView);


        //---------------------------------
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.drawable_density);

        // These sizes are raw pixels, not dp, so the image appears physically smaller on denser
        // screens.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(200, 50);
        // The image goes under the sibling whose id is R.id.text, so it sits below the panel only
        // if that is the inflated TextView's id.
        imageParams.addRule(RelativeLayout.BELOW, R.id.text);
        imageView.setLayoutParams(imageParams);
        parent.addView(imageView);
    }

    /**
     * Writes the same display figures as addDebugViews to logcat instead of the screen.
     * version_folder is logged at error level and the tablet flag at info level, so those two
     * still show when verbose output is filtered out.
     */
    public static void logDisplay(Activity activity) {
        Log.e(TAG, "LogUtil.logDisplay: version_folder=" + activity.getString(R.string.version_folder));
        Log.v(TAG, "LogUtil.logDisplay: size_folder=" + activity.getString(R.string.size_folder));
        Log.v(TAG, "LogUtil.logDisplay: language_folder=" + activity.getString(R.string.language_folder));

        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenDensity = metrics.densityDpi;
        float screenXDpi = metrics.xdpi;
        float screenYDpi = metrics.ydpi;
        Log.v(TAG, "LogUtil.logDisplay: screen density is " + screenDensity + " dpi (" + screenXDpi + "x" + screenYDpi + ")");
        float logicalDensity = metrics.density;
        float textScaleDensity = metrics.scaledDensity;
        Log.v(TAG, "LogUtil.logDisplay: logicalDensity=" + logicalDensity + " textScaleDensity=" + textScaleDensity);

        int screenWidthPx = metrics.widthPixels;
        int screenHeightPx = metrics.heightPixels;
        Log.v(TAG, "LogUtil.logDisplay: screen size is " + screenWidthPx + "x" + screenHeightPx + " pixels");

        int screenWidthDp = Math.round(screenWidthPx / metrics.density);
        int screenHeightDp = Math.round(screenHeightPx / metrics.density);
        Log.v(TAG, "LogUtil.logDisplay: dp screen size is " + screenWidthDp + "x" + screenHeightDp + " dp");

        boolean mIsTablet10 = activity.getResources().getBoolean(R.bool.isTablet);
        Log.i(TAG, "LogUtil.logDisplay: mIsTablet10=" + mIsTablet10);

        boolean mIsHiRes = screenHeightPx > 900;
        Log.v(TAG, "LogUtil.logDisplay: height=" + screenHeightPx + " isHiRes=" + mIsHiRes);

    }
}
