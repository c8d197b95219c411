/*
 * Performs one HTTP POST on its own thread and hands the response text back to an
 * IMogoWebappHttpLoader. The caller picks a request with doLogin, loadPage or fetchUrl; each sets
 * mCurUrl and mCurPostData, then calls start(), so an instance can serve only one request because
 * a Thread can be started only once. run reads the reply as UTF-8 text, stores complete HTML pages
 * in a static page cache shared by all instances, then sends STATUS_ENDLOADING and postProcess on
 * the loader thread. The static cache and the session fields are guarded by the class lock.
 */
package com.ixdalio.common.webapp;

import android.os.Build;

import com.ixdalio.common.utils.AppUtils;
import com.ixdalio.common.utils.HttpManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class WebAppLoader extends Thread {

	public interface IMogoWebappHttpLoader {
		public void postProcess(int reqId, Exception inetError, String pageName,
				String title, String datas);
		
		static int STATUS_LOADING = 1;
		static int STATUS_ENDLOADING = 2;
		public void notifyLoadingStatus(int status);
	}

	private static final boolean LOG = false;
	/**
	 * Paths such as "login.php", "index.php" and "img/" are appended with no separator.
	 */
	public static String MAIN_URL = null;
	/**
	 * Appended verbatim to every POST body, so it needs its own leading "&" to form separate
	 * fields.
	 */
	public static String EXTRA_PARAMS = "";
	protected String mCurUrl; // l'url sur laquelle on se connecte
	protected String mCurPostData; // Les champs en POST

	/**
	 * Sent as name=id in page requests; until setSession runs, both are null and concatenate as
	 * "null=null".
	 */
	public static String mSessionID;
	public static String mSessionName;

	private int mReqId;
	private String mPageName = "";	
	private String mPageData;
	/**
	 * "noMd5" unless a stored copy of the page supplies one; sent as the md5 field.
	 */
	private String mMd5;
	private String mTitle;

	public static void setExtraParams(String extraparams) {		
		EXTRA_PARAMS = extraparams;
	}
	public static void setWebAppURL(String url) {
		MAIN_URL = url;
	}

	/**
	 * Created by the first constructor and discarded by clean(); until a new loader is built after
	 * that, lookups return false or null and additions are ignored.
	 */
	private static HashMap<String, String> mCachePages; // map of cached pages.
	private IMogoWebappHttpLoader mParent;

	public WebAppLoader(IMogoWebappHttpLoader parent) {
		super();
		mParent = parent;
		if (mCachePages == null) {
			mCachePages = new HashMap<String, String>();
		}
	}
	public static synchronized void clean() {
		mSessionName = null;
		mSessionID = null;
		if (mCachePages != null) {
			mCachePages.clear();
		}
		mCachePages = null;
	}

	public static synchronized boolean checkExists(String name) {
		if (mCachePages == null)
			return false;
		return mCachePages.containsKey(name);
	}

	public static synchronized String getCachePage(String name) {
		if (mCachePages != null && mCachePages.containsKey(name)) {
			return mCachePages.get(name);
		}
		return null;
	}

	/**
	 * Also deletes the stored file of that name, but only when the page is in the memory map.
	 */
	public static synchronized void removeCachePage(String name) {
		if (mCachePages != null && mCachePages.containsKey(name)) {
			mCachePages.remove(name);
			AppUtils.deleteFile(name);
		}
	}

	public static synchronized void addCachePage(String name, String page) {
		if (mCachePages != null) {
			mCachePages.put(name, page);
		}
	}

	/**
	 * Throws if MAIN_URL is unset, and returns without starting the thread, so the parent gets no
	 * callback, when AppUtils has no instance.
	 */
	public void doLogin(int reqId) {
		if (MAIN_URL == null) {
			throw new IllegalStateException("setWebAppURL must be called before calling doLogin");
		}
		mReqId = reqId;
		mCurUrl = MAIN_URL + "login.php";

		AppUtils appUtils = AppUtils.getInstance();
		if (appUtils == null) {
			return;
		}
		String lang = appUtils.getIsoLanguage(); // fr, en
		String locale = appUtils.getLocale();
		String deviceId = appUtils.getSimSerialNumber();
		String versionCode = appUtils.getVersionCode();
		String uid = appUtils.getUID();

		mCurPostData = "LOGANDROID=1&uid=" + deviceId + "&seed=" + uid
				+ "&lang=" + appUtils.getIsoLanguageForData() + "&locale=" + locale
				+ "&mev=" + versionCode + EXTRA_PARAMS;

		start();

	}

	public synchronized String getCurPageName() {
		return mPageName;
	}

	public synchronized void loadPage(int reqId, String page) {
		loadPage(reqId, page, null);
	}

	/**
	 * On a memory cache hit, the parent is called back on the caller's thread and no request is
	 * made. Otherwise a stored copy is cached and its md5 is taken from the first 32 characters of
	 * the fourth "§"-separated field, and the server is still asked for the page with that md5.
	 */
	public synchronized void loadPage(int reqId, String page, String title) {
		mReqId = reqId;
		mPageName = page;		
		mMd5 = "noMd5";
		mPageData = null;
		mTitle = title;
		if (checkExists(page)) {
			mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_ENDLOADING);
			mParent.postProcess(mReqId, null, mPageName, mTitle, getCachePage(mPageName));
			return;
		}
		byte[] d = AppUtils.loadFile(page);
		if (d != null) {
			mPageData = new String(d);
			String[] params = mPageData.split("\u00a7");
			if (params != null && params.length > 3) {
				mMd5 = params[3].toString().substring(0, 32);
			}			
			addCachePage(mPageName, mPageData);
		}

		mCurUrl = getBaseUrl(page);
		mCurPostData = getBasePostData(page);
		mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_LOADING);

		start();
	}
	
	/**
	 * mPageName is left as it was, empty by default, and run caches a complete HTML reply under
	 * that name.
	 */
	public void fetchUrl(int reqId, String request, String postData) {
		mReqId = reqId;
		mCurUrl = request;
		mCurPostData = postData;
		
		mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_LOADING);
		
		start();
	}
	
	public void fetchUrl(int reqId, String string) {
		// Splits at the first "?" only: "h/x.php?a=1&b=2" becomes URL "h/x.php" and POST data
		// "a=1&b=2"; with no "?", the POST data is null.
		String parts[] = string.split("\\?", 2);
		String params = null;
		if (parts.length > 1)
			params = parts[1];
		fetchUrl(reqId, parts[0], params);
	}

	public static void setSession(String sessionName, String sessionID) {
		// Both arguments must be non-null, since trim() is called on each.
		mSessionName = sessionName.trim();
		mSessionID = sessionID.trim();
	}

	/**
	 * Every page goes to index.php; the page itself travels in the "p" field.
	 */
	protected String getBaseUrl(String page) {
		return MAIN_URL + "index.php";
	}

	/**
	 * Reads mMd5 and the session fields, so loadPage sets mMd5 before calling this.
	 */
	protected String getBasePostData(String page) {
		AppUtils appUtils = AppUtils.getInstance();
		String locale = appUtils.getLocale();
		String deviceId = appUtils.getSimSerialNumber();
		String uid = appUtils.getUID();
		String versionCode = appUtils.getVersionCode();
		String params;
		params = "p=" + page + "&uid=" + deviceId + "&ifc=1&dev="
				+ android.os.Build.PRODUCT + "&seed=" + uid + "&lang="
				+ appUtils.getIsoLanguageForData() + "&locale=" + locale + "&mev=" + versionCode + "&md5=" + mMd5 + "&" + mSessionName
				+ "=" + mSessionID + "&webkitanim=false" + EXTRA_PARAMS;
		return params;
	}

	public static String getSessionString() {
		return mSessionName + "=" + mSessionID;
	}

	/**
	 * A null stream from HttpManager becomes an IOException passed to postProcess with empty data.
	 * Lines are rejoined with "\n", so the text always ends in a newline.
	 */
	@Override
	public void run() {
		StringBuffer buffer = new StringBuffer();
		BufferedReader rd = null;
		Exception e = null;
		InputStream response = HttpManager.request(mCurUrl.trim(), mCurPostData, "Android");
		if (response == null) {
			e = new IOException("network unavailable");
		} else {
			try {
				String line = "";
				rd = new BufferedReader(new InputStreamReader(response, "utf-8"));
				while ((line = rd.readLine()) != null) {
					buffer.append(line + "\n");
				}
			} catch (Exception ee) {
				e = ee;
			} finally {
				try {
					if (rd != null) {
						rd.close();
					}
				} catch (IOException e2) {
					// S'il marche pas, ben c'est pas grave;
				}

				// cache complete pages, except multi-page requests
				if (buffer.indexOf("</html>") != -1 && !mPageName.contains(",")) {
					// Takes the same lock as the static synchronized methods so this write cannot
					// race clean() or the other cache methods; being in finally, it also stores a
					// partly read reply that already contains "</html>".
					synchronized (WebAppLoader.class) {
						if (mCachePages != null) {
							mCachePages.put(mPageName, buffer.toString());
						}
					}
				}
			}
		}

		mParent.notifyLoadingStatus(IMogoWebappHttpLoader.STATUS_ENDLOADING);
		mParent.postProcess(mReqId, e, mPageName, mTitle, buffer.toString());

		// Drops the parent reference so the finished thread no longer holds it.
		mParent = null;
	}
}
