/*
 * Gives a listener a local file for a url, reusing the file while it is younger than expiration
 * milliseconds and downloading it again otherwise. getHashedFilename gives callers a cache name
 * for a url. doInBackground chooses between the cached copy and the network, and onProgressUpdate
 * reports the result on the UI thread.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;

import java.io.File;

public class GetFileTask extends AsyncTask<Object, Object, Object> {
	
	private final static boolean LOG = false;

	/**
	 * Takes the last path segment of url, replaces it with its MdUtil.md5 hash and keeps only the
	 * text between its first and second dot as an extension. For a url ending in "/radar.png" the
	 * result is the hash of "radar.png" followed by ".png". A name with no dot gets no extension.
	 */
	public static String getHashedFilename(String url) {
		// hash name to avoid conflicts in cache
		String[] splitedUrl = url.split("/");
		String filename = splitedUrl[splitedUrl.length-1];
		String[] splitedFilename = filename.split("\\.");
		
		filename = MdUtil.md5(filename);
		if (splitedFilename.length > 1) {
			filename = filename + "." + splitedFilename[1];
		}
		
		return filename;

	}
	
	private boolean success = false;
	private String url;
	private File file;
	private TaskListener listener;
	private long expiration;

	/**
	 * @deprecated Use GetFileTask(String url, File file, long expiration, TaskListener listener)
	 * @param ctx
	 * @param url
	 * @param file
	 * @param expiration
	 * @param listener
	 */
	@Deprecated
	public GetFileTask(
			Context ctx,
			String url, 
			File file,
			long expiration,
			TaskListener listener) {
		// The Context argument is not stored, so this constructor does the same as the one below.
		this.url = url;
		this.file = file;
		this.expiration = expiration;
		this.listener = listener;
	}
	
	public GetFileTask(
			String url, 
			File file,
			long expiration,
			TaskListener listener) {
		this.url = url;
		this.file = file;
		this.expiration = expiration;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		if (isCancelled()) {
			return null;
		}
		
		// age is the number of milliseconds since the file was last modified; a file younger than
		// expiration counts as success with no download.
		if (file.exists()) {
			long timestamp = file.lastModified();
			long age = System.currentTimeMillis() - timestamp;
			if (LOG) {
				Log.d("IDMOBILE", "GetFileTask.doInBackground found file: age = "+age + " (expiration = " + expiration + ")");
			}
			
			if (age < expiration) {
				success  = true;
				publishProgress();
				return null;
			}
		} else {
			// create custom cache dir
			if (!file.getParentFile().exists()) {
				// Parent directories are created only when the file is missing; an expired file is
				// downloaded again into the same place.
				file.getParentFile().mkdirs();
			}
		}

		// The outcome is whatever NetworkUtil.downloadFile returns.
		success = NetworkUtil.downloadFile(url, file);
		publishProgress();
		
		return null;
	}
	
	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}



	@Override
	protected void onProgressUpdate(Object... values) {
		if (!isCancelled()) {
	
			if (success) {
				if (LOG) {
					Log.d("IDMOBILE", "GetFileTask.onProgressUpdate onSuccess");
				}
				listener.onSucceed(file);
			} else {
				if (LOG) {
					Log.d("IDMOBILE", "GetFileTask.onProgressUpdate onFail");
				}
				// On failure the listener gets null instead of the file.
				listener.onFailed(null);
			}
		}
	}
}
