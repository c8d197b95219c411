/*
 * Turns image references in an HTML string into local URLs and fills a local file cache for them.
 * checkImages rewrites each src='img/<key> reference to point either at a bundled asset under
 * "img" or at a file in the app's files directory, and it starts one BitmapDownloaderTask for each
 * file that is not there yet. Each task fetches its image from WebAppLoader.MAIN_URL, saves it
 * under the same flattened name, and marks its slot in the batch's shared flag array. The last
 * task to finish calls notifyFinished. initInstance must be called before getInstance returns
 * anything, and creating the instance also starts a background purge of old files.
 */
package com.ixdalio.common.webapp;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;


import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;

public class ImagesCache {
	public interface IImagesCacheNotify {		
		public void notifyFinished();
		public void notifyDownloadInProgress();
	}
	private static final boolean LOG = false;
	/**
	 * Maximum file age in milliseconds; clearOldCache reads it when its thread runs, so
	 * setMaxCacheDays only affects purges started after it is called.
	 */
	private static long TIME_CACHE = 5 * 24 * 60 * 60 * 1000L;  // 5 days
	private static ArrayList<String> mListAssets;
	public static ImagesCache mInstance;	
	private Context mContext;	
	/**
	 * One flag per missing image in the latest checkImages batch; each task captures the array
	 * current when it is built, so a newer batch never changes the flags an older one counts.
	 */
	private static boolean[] mLoadedImgs;
	public static void initInstance(Context context) {
		mInstance = new ImagesCache(context);	
	}
	private ImagesCache(Context context) {
		mContext = context;
		clearOldCache();
	}
	/**
	 * Deletes, on a separate thread, every file directly in the files directory whose
	 * last-modified time is older than now minus TIME_CACHE, not just images; with the default 5
	 * days, a file modified 6 days ago goes. Any exception ends the scan silently.
	 */
	public void clearOldCache() {
		// clear old cache
		new Thread("clearOldCache") {
			public void run() {
				try {
					// remove file older than TIME_CACHE
					long timeOld = TIME_CACHE;
					// clear() may have dropped the context before this thread runs; the scan is
					// then skipped.
					if (mContext == null) {
						return;
					}
					String cachePath = mContext.getFilesDir().getAbsolutePath();
					File dir = new File(cachePath);
					if (dir != null) {
						String[] files = dir.list();
						if (files != null) {
							for (int i=0;i<files.length;i++)  {
								File crrt = new File(cachePath+"/"+files[i]);
								if (crrt.lastModified() < System.currentTimeMillis()- timeOld) {
									new Date(crrt.lastModified());
									new Date(System.currentTimeMillis() - timeOld);
									new Date(System.currentTimeMillis());
									crrt.delete();	
								}
							}
						}
					}
				} catch (Exception e) {}
				
			}
		}.start();
	}
	// flattens a path into a file name: hash of the directory part, "-", then the base name
	private String skipPrefix(String filename) {
		// Only the last "/" splits the name, so "a/b/c.png" hashes "a/b" and keeps "c.png";
		// Math.abs keeps the prefix free of a minus sign in most cases.
		if (filename.indexOf("/") != -1) {
			return Math.abs(filename.substring(0, filename.lastIndexOf("/")).hashCode()) + "-" + filename.substring(filename.lastIndexOf("/")+1);
		}
		return filename;
	}
	/**
	 * keysImages is a colon-separated list of image paths. The rewritten HTML is returned at once,
	 * before any download ends, and notifyDownloadInProgress fires once per missing image.
	 */
	public String checkImages(String keysImages, String data, IImagesCacheNotify inotify) 
	{		
		// The "img" asset listing is read once and shared by all later calls; an IOException
		// leaves it empty, so every key is then treated as a file to download.
		if (mListAssets == null) {
			mListAssets = new ArrayList<String>();
			try {
				final AssetManager am = mContext.getAssets();	
				final String[] listAssets = am.list("img");
				if (listAssets != null) {
					for (int i=0; i<listAssets.length; i++) {
						mListAssets.add(listAssets[i]);
					}			
				}
			} catch (IOException e) {}		
		}
		final String path = mContext.getFilesDir().getAbsolutePath();
		final ArrayList<String> miss = new ArrayList<String>();
		final String keys[] = keysImages.split(":");
		String r = data;
		for (int i=0; i<keys.length; i++) {			
			// Assets are matched by the flattened name, so a key with a directory matches only an
			// asset named with its hash prefix.
			if (mListAssets.contains(skipPrefix(keys[i]))) {
				r = r.replaceAll("src='img/"+keys[i], "src='file:///android_asset/img/"+skipPrefix(keys[i]));
			} else {
				final File imgFile = new  File( path+ "/"+skipPrefix(keys[i]) );
				if (!imgFile.exists()) {
					inotify.notifyDownloadInProgress();
					miss.add(keys[i]);
				}
				// The page points at the local path even while the file is still missing, which is
				// where the download task will write it.
				r = r.replaceAll("src='img/"+keys[i], "src='file://"+path+ "/"+skipPrefix(keys[i]));
			}			
		}		
		if (miss.size() > 0) {
			// A fresh all-false array per batch; a task started by an earlier call keeps its own
			// array.
			mLoadedImgs = new boolean[miss.size()];
			for (int i = 0; i < miss.size(); i++) {
				mLoadedImgs[i] = false;
			}
			for (int i=0; i<miss.size(); i++) {			
				new BitmapDownloaderTask(i, inotify).execute(miss.get(i));
			}
		}
		return r;
	}
	public static ImagesCache getInstance() {
		return mInstance;
	}	
	/**
	 * The 24L makes the product a long, so large day counts do not overflow int; 2 days gives
	 * 172,800,000 ms.
	 */
	public static void setMaxCacheDays(int days) {
		TIME_CACHE = days * 24L * 60 * 60 * 1000;  
	}
	/**
	 * Downloads one image from MAIN_URL + "img/" + key, stores it under skipPrefix(key) in the
	 * files directory, and reports to the notifier.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, byte[]> {
		private String mImageName;		
		private int mId;
		private IImagesCacheNotify mInotify;
		private boolean[] mLoaded;
		public BitmapDownloaderTask(int id, IImagesCacheNotify inotify) {
			mId = id;
			mInotify = inotify;
			mLoaded = mLoadedImgs;
		}
		@Override
		protected byte[] doInBackground(String... params) {
			mImageName = params[0];
			// The URL uses the unflattened key, and WebAppLoader.MAIN_URL must already be set.
			return loadImageFromUrl(WebAppLoader.MAIN_URL+"img/" + mImageName);
		}
	
		private byte[] loadImageFromUrl(String url) {
			HttpEntity entity = null;
			AndroidHttpClient client = null;
			HttpGet getRequest = null;
			HttpResponse response = null;
			StatusLine status = null;
			byte byteArr[] = null;
			DataInputStream in = null;
			ByteArrayOutputStream bytesOut = null;
	
			try {
				try {
					System.setProperty("http.proxyHost", "");
					System.setProperty("http.proxyPort", "");
				} catch (Exception e) { }
				
				getRequest = new HttpGet(url);
				client = AndroidHttpClient.newInstance("Android");
				// Connecting and each read are limited to 10 seconds.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 10000);

				response = client.execute(getRequest);
				
				int statusCode = response.getStatusLine().getStatusCode();
				status = response.getStatusLine();
				// Any non-200 status goes to the catch branch, which notifies and aborts the
				// request.
				if (statusCode != HttpStatus.SC_OK) {
					throw new Exception("Error:" + status.toString());
				}
	
				Header[] contentLength = response.getHeaders("Content-Length");
				bytesOut = null;
	
				entity = response.getEntity();
				in = new DataInputStream(entity.getContent());
	
				// With a Content-Length header, exactly that many bytes are read. Without one, the
				// body is read byte by byte until the end of the stream.
				if (contentLength != null && contentLength.length > 0) {
					int len = Integer.parseInt(contentLength[0].getValue());
					byteArr = new byte[len];
					in.readFully(byteArr);
				} else {
					bytesOut = new ByteArrayOutputStream();
					for (int b = 0; (b = in.read()) != -1;) {
						bytesOut.write(b);
					}
					byteArr = bytesOut.toByteArray();
				}
	
				entity.consumeContent();	
				
				if (byteArr != null) {
					FileOutputStream fos = null;
					// save image
					try {	
						// Same path that checkImages checks and writes into the HTML; a failed
						// write is swallowed and the task still counts as loaded.
						fos = new FileOutputStream(mContext.getFilesDir().getAbsolutePath() + "/" + skipPrefix(mImageName)); 
						fos.write(byteArr);
						fos.flush();
					} catch (Exception e) {						
					} finally {
						if (fos != null) {
							try {fos.close();} catch (Exception e) {}				
						}
					} 
				}
				mLoaded[mId] = true;

				// Finds the first unset flag. In a batch of 3 where tasks 0 and 2 are done, task 1
				// sets its flag, i reaches 3 == length, and this task sends notifyFinished.
				int i = 0;
				for (i=0; i<mLoaded.length; i++) {
					if (!mLoaded[i]) {
						break;
					}
				}
				if (i == mLoaded.length) {
					mInotify.notifyFinished();
				}
	
			} catch (Exception e) {					
				// Any failure also sends notifyFinished, whatever the state of the other tasks.
				mInotify.notifyFinished();				  
				
				if (getRequest != null) {
					getRequest.abort();
				}				
	
			} finally {
				if (client != null) {
					client.close();
				}
				
				if (bytesOut != null) {
					try {
						bytesOut.close();
					} catch (Exception e) {}
				}

				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {}
				}
				
				// Marking the slot here too means a failed task still counts as done, so the rest
				// of the batch can reach the all-done check.
				mLoaded[mId] = true;				
			}
			return byteArr;
		}
	}
	/**
	 * Afterwards getInstance returns null until initInstance runs again, and a purge thread that
	 * has not yet read the context skips its scan.
	 */
	public void clear() {
		mContext = null;
		mInstance = null;
	}
}
