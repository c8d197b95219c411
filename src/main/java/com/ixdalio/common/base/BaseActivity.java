/*
 * Base Android Activity that gives subclasses toast messages, alert dialogs and a modal loading
 * dialog, plus access to the default shared preferences. Alerts are posted through mHandler, which
 * onCreate creates on the thread running the lifecycle. Once onDestroy clears it, the posting
 * methods return without doing anything. A static flag lets only one alert from showAlert or
 * showAlertAndExit be visible at a time, across every instance. Preferences are available only
 * after onStart, and alert text is URL-decoded through AppUtils.URLDecode before display.
 */
package com.ixdalio.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.ixdalio.common.utils.AppUtils;

public class BaseActivity extends Activity {


	/**
	 * Editor of mPrefs, created in onStart and returned by getEditor; it is null before the first
	 * onStart.
	 */
	private SharedPreferences.Editor mSettings;
	private SharedPreferences mPrefs;

	/**
	 * Runnables posted here run on the thread that ran onCreate; it is null before onCreate and
	 * after onDestroy, so showMessage, showAlert and showAlertAndExit then return at once.
	 */
	protected Handler mHandler;
	/**
	 * One toast reused for every message, so each showMessage call replaces the visible text
	 * instead of queuing a new toast.
	 */
	private Toast m_toast;
	private ProgressDialog mProgressDial;
	/**
	 * Time of the latest showLoading call; the watcher thread counts its 10 seconds from here, so
	 * calling showLoading again restarts the countdown.
	 */
	private long mLoadingTimeOut;

	/*
	 * Class members
	 */
	private static int mIconId = 0;
	/**
	 * Static, so it is shared by all instances: while one alert is up, further showAlert and
	 * showAlertAndExit calls in any subclass are dropped. It is cleared by OK, by cancel in
	 * showAlertAndExit, or by the 30-second auto-dismiss.
	 */
	private static boolean mShowDialog = false;

	/*
	 * Default messages
	 */
	
	protected String mLoadingMessage = "loading";
	/**
	 * Used as the title of showAlertAndExit dialogs; subclasses can replace these defaults.
	 */
	protected String mErrorMessage = "error";
	protected String mAppName = "appname";
	
	/*
	 * Implementation
	 */
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        m_toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

    }

    @Override
    public void onStart() {
    	super.onStart();
    	mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSettings = mPrefs.edit();
    }

    @Override
	public void onDestroy() {
		// With these cleared, showMessage returns early, a pending toast runnable skips, and
		// loading watchers stop looping.
		mProgressDial = null;
		m_toast = null;
		mHandler = null;
		super.onDestroy();
	}
    
    public void showMessage(final String mess) {
    	// Returns silently before onCreate or after onDestroy, when the handler or toast is
    	// missing.
    	if(mHandler == null || m_toast == null)
    		return;

    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Checked again inside the runnable because onDestroy may clear the toast between
				// posting and running.
				if(m_toast != null) {
					m_toast.setText(mess);
					m_toast.show();
				}
			}
		});
    }
    
    public synchronized void showAlert(final String title , final String mess) {
    	
    	// The flag is set before posting, so a second call made before the runnable runs is also
    	// rejected.
    	if(mShowDialog || mHandler == null) return;
    	mShowDialog = true;

    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				final AlertDialog dial;
		
				// An icon is shown only when setIconAppId gave a positive id; the default 0 means
				// no icon.
				if(mIconId > 0) {
					dial = new AlertDialog.Builder(BaseActivity.this)
					.setTitle(AppUtils.URLDecode(title))
					.setIcon(mIconId)
					.setMessage(AppUtils.URLDecode(mess))
					.setPositiveButton("OK", new DialogInterface.OnClickListener () {
					public void onClick(DialogInterface dialog , int whichButton) {
						// Clearing the flag lets the next alert show and ends the watcher thread's
						// polling loop.
						mShowDialog = false;
					}
					}) 
					.create();
				} else {
					dial = new AlertDialog.Builder(BaseActivity.this)
					.setTitle(AppUtils.URLDecode(title))
					.setMessage(AppUtils.URLDecode(mess))
					.setPositiveButton("OK", new DialogInterface.OnClickListener () {
					public void onClick(DialogInterface dialog , int whichButton) {
						mShowDialog = false;
					}
					}) 
					.create();
				}
				
				dial.show();
				
				// Dismiss the dialog automatically after 30 seconds
				new Thread(){
		            // Polls once per second until OK clears the flag or 30000 ms pass; if nobody
		            // taps OK, the loop ends after about 30 s with the flag still set, so the
		            // dialog is dismissed here.
		            public void run(){
		                long shownAt = System.currentTimeMillis();
		                while(mShowDialog && ((System.currentTimeMillis() - shownAt) < 30000)){
		                	try {Thread.sleep(1000);} catch(Exception ex){}
		                }
		                
		                if(mShowDialog) {
		                	try {
		                		mShowDialog = false;
		                		dial.dismiss();
		                	} catch (Exception e) {
		                	}
		                }	
		                
		            } 
		        }.start();
			}
    	});	
		
	}

	/**
	 * Shows only a toast through showMessage, with no dialog, and ignores the mShowDialog guard.
	 */
	public synchronized void showAlertNoBlock(final String mess) {
		showMessage(mess);
		return;
	}

	/**
	 * Not guarded by mShowDialog and not posted through mHandler, so it builds and shows the
	 * dialog on the calling thread; only the message, not the title, is URL-decoded.
	 */
	public synchronized void showMessage(String title , String mess , DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
		  .setTitle(title)
		  .setMessage(AppUtils.URLDecode(mess))
		  .setPositiveButton("OK" , listener)
		  .create()
		  .show();
	}

	public synchronized void showMessageAndFinish(String title , String mess) {
		showMessage(title, mess, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog , int whichButton) {
				// Tapping OK closes this activity.
				finish();
			}
		});
	}

	public synchronized void showAlertAndExit(final String mess) {
    	
		// Same single-alert guard as showAlert, but this dialog has no auto-dismiss and ends only
		// through OK or cancel.
		if(mShowDialog || mHandler == null) return;
        mShowDialog = true;

        mHandler.post(new Runnable() {
			 
			@Override
			public void run() {
				final AlertDialog dial;
		       
				if (mIconId > 0) {
					dial = new AlertDialog.Builder(BaseActivity.this)
					.setIcon(mIconId)
					.setTitle(AppUtils.URLDecode(mErrorMessage))
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancel, for example the back key, also exits, so every way out of this
					// dialog ends in cleanAndExit.
					public void onCancel(DialogInterface dialog) {
						mShowDialog = false;
						cleanAndExit();
					}
					})
					.setMessage(AppUtils.URLDecode(mess))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog , int whichButton) {
						mShowDialog = false;
						cleanAndExit();
					}
					}) 
					.create();
				} else {
					dial = new AlertDialog.Builder(BaseActivity.this)
					.setTitle(AppUtils.URLDecode(mErrorMessage))
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mShowDialog = false;
						cleanAndExit();
					}
					})
					.setMessage(AppUtils.URLDecode(mess))
					.setPositiveButton("OK", new DialogInterface.OnClickListener () {
					public void onClick(DialogInterface dialog , int whichButton) {
						mShowDialog = false;
						cleanAndExit();
					}
					}) 
					.create();
				}
				
				dial.show();
			}
			
		});
	}

	public void showLoading() {
		
		// Recorded before the UI work is posted, so the watcher thread measures from this call.
		mLoadingTimeOut = System.currentTimeMillis();
		
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Dismisses any existing loading dialog so repeated calls leave only one on
					// screen.
					if(mProgressDial != null) mProgressDial.dismiss();
					mProgressDial = ProgressDialog.show(BaseActivity.this , "" , mLoadingMessage , true);
	        		mProgressDial.show();
				} catch(Exception e){}
			}
		});

		// Remove the loading dialog automatically after 10 seconds
		new Thread(){
            // Each showLoading starts its own watcher; every watcher stops once removeLoading or
            // onDestroy sets mProgressDial to null.
            public void run(){
            	while(mProgressDial != null) {
            		try{										
					// Example: showLoading at t=0, then the check at about t=11 s finds more than
					// 10000 ms passed and calls removeLoading.
					if((System.currentTimeMillis() - mLoadingTimeOut) > 10 * 1000) {
						removeLoading();
						break;
					}
					Thread.sleep(1000);
					} catch(Exception ex){
					}
            	}
            } 
        }.start();
	}

	/**
	 * Work is posted with runOnUiThread, so background threads can call this; it does nothing when
	 * no dialog is shown.
	 */
	public void removeLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				if(mProgressDial != null)
				{
					try{
					mProgressDial.dismiss();
					mProgressDial = null;
					} catch(Exception e) {}
				}
			}
		});
	}

	
	/**
	 * Used by both exit paths of showAlertAndExit; here it only finishes the activity.
	 */
	public void cleanAndExit() {
		finish();
	}

	/**
	 * Does nothing here; subclasses can override it.
	 */
	public void callBackNotifier(String response_id, String response_value) {
		return;
	}
	
	public SharedPreferences.Editor getEditor() {
		return mSettings;
	}
	
	public SharedPreferences getPreferences() {
		return mPrefs;
	}
	
	/**
	 * True from the moment the loading dialog is created until removeLoading or onDestroy sets it
	 * to null.
	 */
	public boolean isLoadingVisible() {
		return (mProgressDial != null);
	}
    
	/**
	 * Writes a static field, so the icon applies to later alerts in every BaseActivity instance.
	 */
	public void setIconAppId(int id) {
		mIconId = id;
	}
}
