/*
 * Runs the User Messaging Platform consent flow and then hands control back through a callback.
 * checkConsent requests a consent info update, and if a form is available loadConsentForm loads
 * it. When the status is REQUIRED it runs the optional layout callback and shows the form,
 * reloading after each dismissal. Every other status and every failure ends in cleanupAndNext,
 * which drops the held references and runs next. checkConsent must come first, since it sets the
 * consent information that loadConsentForm reads.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;

public class ConsentHelper {

    private Activity activity;
    /**
     * layout runs just before the form is shown and may be null. next is run without a null check
     * at the end, so it must be supplied.
     */
    private Runnable layout, next;
    private ConsentInformation consentInformation;

    public ConsentHelper(Activity activity, Runnable layout, Runnable next) {
        this.activity = activity;
        this.layout = layout;
        this.next = next;
    }

    public void checkConsent() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "ConsentHelper.checkConsent");
        }
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(AppUtil.getAndroidDeviceIdFromAndroidId(activity))
                .build();
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();
        // Keeps the SDK's consent information object in a field so the async callbacks and
        // loadConsentForm can read its status later.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // The update completes asynchronously. Success branches on whether a form is available,
        // while failure logs, reports tcf-info-failed and continues without a form.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (AdFactory.LOG) {
                            Log.i("IDMOBILE", "ConsentHelper.onConsentInfoUpdateSuccess: consentInformation=" + consentInformation);
                        }
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            Analytics.getInstance(activity).onEvent("tcf-info-available");
                            loadConsentForm();
                        } else {
                            Analytics.getInstance(activity).onEvent("tcf-info-nothingnew");
                            cleanupAndNext();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e("IDMOBILE", "ConsentHelper.onConsentInfoUpdateFailure: code=" + formError.getErrorCode() + " message=" + formError.getMessage());
                        Analytics.getInstance(activity).onError("tcf-info-failed");
                        cleanupAndNext();
                    }
                });
    }

    private void loadConsentForm() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "ConsentHelper.loadConsentForm");
        }
        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        if (AdFactory.LOG) {
                            Log.i("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess");
                        }
                        // The status is read after the form loads and only REQUIRED shows it. Each
                        // other branch, including a status value not listed here, reports an
                        // analytics event and continues.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            if (AdFactory.LOG) {
                                Log.d("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess: REQUIRED");
                            }
                            Analytics.getInstance(activity).onEvent("tcf-loaded-required");
                            if (layout != null) {
                                layout.run();
                            }
                            consentForm.show(
                                    activity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // A dismissal error is only logged. Either way the
                                            // form is loaded again and the status re-read, so the
                                            // loop ends once the status leaves REQUIRED or a load
                                            // fails.
                                            if (formError != null) {
                                                if (AdFactory.LOG) {
                                                    Log.i("IDMOBILE", "ConsentHelper.onConsentFormDismissed: code=" + formError.getErrorCode() + " message=" + formError.getMessage());
                                                }
                                            }
                                            // The consent form was dismissed, but the consent status may not have
                                            // changed. Here we recursively call loadConsentForm() so that a new
                                            // consent form is loaded after the previous one was dismissed.
                                            loadConsentForm();
                                        }
                                    });
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                            if (AdFactory.LOG) {
                                Log.d("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess: UNKNOWN");
                            }
                            Analytics.getInstance(activity).onEvent("tcf-loaded-unknown");
                            cleanupAndNext();
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            if (AdFactory.LOG) {
                                Log.d("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess: NOT_REQUIRED");
                            }
                            Analytics.getInstance(activity).onEvent("tcf-loaded-notrequired");
                            cleanupAndNext();
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            if (AdFactory.LOG) {
                                Log.d("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess: OBTAINED");
                            }
                            Analytics.getInstance(activity).onEvent("tcf-loaded-obtained");
                            cleanupAndNext();
                        } else {
                            if (AdFactory.LOG) {
                                Log.d("IDMOBILE", "ConsentHelper.onConsentFormLoadSuccess: undocumented, status="+consentInformation.getConsentStatus());
                            }
                            // The raw status value is appended to the event name, so each
                            // unexpected status reports as a separate event.
                            Analytics.getInstance(activity).onEvent("tcf-loaded-undocumented-"+consentInformation.getConsentStatus());
                            cleanupAndNext();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e("IDMOBILE", "ConsentHelper.onConsentFormLoadFailure: code=" + formError.getErrorCode() + " message=" + formError.getMessage());
                        // Turns the message into an event suffix by lower-casing it and replacing
                        // spaces and parentheses with underscores. For example, Load (timeout)
                        // becomes load__timeout_ and the event tcf-load-failed-load__timeout_.
                        String error = formError.getMessage().toLowerCase().replace(" ", "_").replace("(", "_").replace(")", "_");
                        Analytics.getInstance(activity).onError("tcf-load-failed-"+error);
                        cleanupAndNext();
                    }
                });
    }

    /**
     * Nulls the activity, consent information and layout so the helper keeps no reference to the
     * activity, then runs next and clears it as well.
     */
    private void cleanupAndNext() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "ConsentHelper.cleanupAndNext");
        }
        activity = null;
        consentInformation = null;
        layout = null;
        next.run();
        next = null;
    }

}
