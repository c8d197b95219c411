/*
 * Singleton event reporter that forwards app events to Firebase Analytics, tagged with a store
 * name. Every public event method funnels into onEvent(action, label, value). While collection is
 * enabled, that method logs one Firebase event named "event" carrying the store name as category
 * plus the action, and drops the label and value. The enable flag and store code are static, so
 * setAnalyticsCollectionEnabled and setAppStore may run before getInstance. The first getInstance
 * call keeps its context and applies the current flag to Firebase.
 */
package com.ixdalio.android.analytics;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdalio.android.util.AppUtil;

public class Analytics{
  
  public static boolean LOG = false;
  
  public enum AnalyticsNetwork{
    FLURRY,
    GOOGLE,
    FACEBOOK,
    IDMOBILE,
    FIREBASE
  };
  
  private Context context = null;
  
  /**
   * Not synchronized; only the first caller's context and Firebase instance are kept, and later
   * contexts are ignored.
   */
  public static Analytics getInstance(Context context){
    if( instance == null ){
      instance = new Analytics();
      instance.context = context;
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
      mFirebaseAnalytics.setAnalyticsCollectionEnabled(ANALYTICS_COLLECTION_ENABLED);
    }
    return instance;
  }

  private static Analytics instance = null;
  
  private static boolean ANALYTICS_COLLECTION_ENABLED = false;

  private static FirebaseAnalytics mFirebaseAnalytics;
  
  // These do nothing; only Firebase receives events
  public static void setLogLevel(int level){}
  public static String getId(){return null;}
  public static void addId(AnalyticsNetwork network, String id){}
  private void sendFlurryAnalyticsEvent(String category, String action, String label, Integer value){}
  
  public static void setAnalyticsCollectionEnabled(boolean enabled){
    if( LOG ) Log.d("IDMOBILE", "Analytics.setAnalyticsCollectionEnabled: enabled="+enabled);
    ANALYTICS_COLLECTION_ENABLED = enabled;
    // Before getInstance has run this is null, and the stored flag is applied when getInstance
    // creates the Firebase instance.
    if( mFirebaseAnalytics != null ) mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
  }
  
  private static int store = 0;
  
  public static void setAppStore(int s) {
    store = s;
  }
  
  /**
   * Writes the same static field as setAppStore, so the change is seen by every caller, not just
   * this instance.
   */
  public void setStore(int s) {
    store = s;
  }
  
  private Analytics(){
  }
  
  public void onPageView(String pageName) {
    if( ANALYTICS_COLLECTION_ENABLED ) {
      if( LOG ) Log.i("IDMOBILE", "Analytics.onPageView: "+pageName);
      // For example, onPageView("home") sends action "pageview_home".
      onEvent("pageview_"+pageName);
    }
  }

  public void onStartSession() {
    if( ANALYTICS_COLLECTION_ENABLED ) {
      String storeName = AppUtil.getStoreName(store);
      sendFlurryAnalyticsEvent(storeName, "start", null, null);
      sendFirebaseAnalyticsEvent(storeName, "start", null, null);
    }
  }
  
  public void onStartSession(Uri url) {
    onStartSession("start", url);
  }

  public void onStartSession(String referrer) {
    onStartSession(referrer, null);
  }

  /**
   * The url is not used; for example, onStartSession(uri) reports action "startsession-start".
   */
  public void onStartSession(String referrer, Uri url) {
    onEvent("startsession-"+referrer);
  }
  

  public void onEndSession() {
    onEvent("endsession");
  }
  
  /**
   * for crashes or other errors
   **/
  public void onError(String error){
    // This log line is written regardless of LOG and of the collection flag; the event itself is
    // sent only when collection is enabled.
    Log.i("IDMOBILE", "Analytics.onError: error="+ error +" ANALYTICS_COLLECTION_ENABLED="+ ANALYTICS_COLLECTION_ENABLED);
    onEvent("error-"+error);
  }

  /**
   * for clicks on buttons or form submits
   */
  public void onEvent(String action) {
    onEvent(action, (String) null);
  }
  
  public void onEvent(String action, String label) {
    onEvent(action, label, null);
  }
  
  /**
   * Category is the store name, action is the event text; label and value are optional.
   **/
  public void onEvent(String action, String label, Integer value) {
    if( ANALYTICS_COLLECTION_ENABLED ) {
      String storeName = AppUtil.getStoreName(store);
      if( LOG ) Log.i("IDMOBILE", "Analytics.onEvent: category="+storeName);
      sendFlurryAnalyticsEvent(storeName, action, label, value);
      sendFirebaseAnalyticsEvent(storeName, action, label, value);
    }
  }
  
  /**
   * params must be non-null because ITEM_ID is read from it; one call produces two Firebase
   * events, one named after the action with params and one generic "event".
   */
  public void onEvent(String action, Bundle params) {
    if( ANALYTICS_COLLECTION_ENABLED ) {
      mFirebaseAnalytics.logEvent(action, params);
      String storeName = AppUtil.getStoreName(store);
      sendFirebaseAnalyticsEvent(storeName, action, params.getString(FirebaseAnalytics.Param.ITEM_ID), null);
    }
  }
   
  
  /**
   * Logs a generic "event" to Firebase with the category and action.
   */
  private void sendFirebaseAnalyticsEvent(String category, String action, String label, Integer value) {
    // ignore label and value...
    if( LOG ) Log.i("IDMOBILE", "Analytics.sendFirebaseAnalyticsEvent: "+category+"/"+action+"/"+label+"/"+value);
    // Checked again so this sender stays gated even when a caller skipped the check.
    if( ANALYTICS_COLLECTION_ENABLED ) {
      Bundle bundle = new Bundle();
      bundle.putString("category", category);
      bundle.putString("action", action);
      mFirebaseAnalytics.logEvent("event", bundle);
    }
  }
  
}
