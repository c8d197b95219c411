/*
 * Fetches a flash video list for an address and type from the proxy URL, stores each item with a
 * cached thumbnail, and reports the outcome to a listener. doInBackground streams the JSON reply.
 * A non-null "content" array first clears the stored flashes of this type. Each element then
 * becomes a FlashVideo whose thumbnail is downloaded before the item is saved through FlashDao.
 * Success is set only when the whole array has been read, and onProgressUpdate then calls
 * onSucceed(null) or onFailed(0) on the UI thread.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;

public class GetFlashListTask extends AsyncTask<Object, Object, Object> {
	
	private final static boolean LOG = false;
	
	private Context context;
	private MeteoAddress address;
	private String language;
	private String type;
	private boolean success = false;
	private TaskListener listener;
	private FlashDao dao;
	
	public GetFlashListTask(Context ctx, MeteoAddress address, String language, String type, TaskListener listener) {
		this.context = ctx;
		this.address = address;
		this.listener = listener; 
		this.language = language;
		this.type = type;
		this.dao = new FlashDao(ctx);
	}
	
	private void saveFlash(FlashVideo flash) {
		// The thumbnail is downloaded synchronously before saving, so the stored item already
		// carries the local path, or null if the download failed. Items are stored under the
		// address's two-letter country code and the language.
		flash.setThumbnailFile(loadThumbnail(flash));
		dao.saveFlash(address.getCountryISO2(), flash, language);

		if (LOG) {
			Log.d("IDMOBILE", "GetFlashListTask.saveFlash : thumbnail = " + flash.getThumbnailFile());
		}
	}
	
	private void deleteFlashList() {
		dao.deleteFlashes(type);
	}

	/**
	 * Builds a file name from the thumbnail URL, downloads the image into the "flashes" folder of
	 * the app cache and returns its absolute path, or null after an IOException.
	 */
	private String loadThumbnail(FlashVideo flash) {
		String url = flash.getThumbnail();
		
		if (LOG) {
			Log.d("IDMOBILE", "GetFlashListTask.loadThumbnail: url = "+url);
		}
		
		String fileName = null;
		
		// get video file name from url
		String[] sections = url.split("/");
		String lastSection = sections[sections.length-1];
		// The last path segment is split on "&", and the first part starting with "video=" gives
		// the name: for "view?id=3&video=clip.mp4" it is "clip.mp4". The URL must contain such a
		// part; otherwise fileName stays null and the extension step below throws.
		sections = lastSection.split("&");
		for (int i=0; fileName == null && i<sections.length; i++) {
			String section = sections[i];
			if (section.startsWith("video=")) {
				fileName = section.substring(section.indexOf("=")+1); // remove "video="
			}
		}
		
		// The text after the last dot is replaced by png, so "clip.mp4" becomes "clip.png"; a name
		// without a dot becomes just "png".
		if (LOG) {
			Log.d("IDMOBILE", "GetFlashListTask.loadThumbnail: fileName = "+fileName);
		}
		
		// replace the extension by png to create the image file name
		fileName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + "png";
		
		if (LOG) {
			Log.d("IDMOBILE", "GetFlashListTask.loadThumbnail: image fileName = "+fileName);
		}
		
		// create cache file
		File cacheDirectory = new File(context.getCacheDir(), "flashes");
		if (!cacheDirectory.exists()) {
			// The result of mkdirs is only logged; if the folder cannot be made, opening the
			// output stream fails and the method returns null.
			boolean dirCreated = cacheDirectory.mkdirs();
			if (LOG) {
				Log.d("IDMOBILE", "GetFlashListTask.loadThumbnail: cache dir created = "+dirCreated);
			}
		} else {
			if (LOG) {
				Log.d("IDMOBILE", "GetFlashListTask.loadThumbnail: cache dir exists");
			}
		}
		// The same video name always maps to the same cache file, so a later download overwrites
		// it.
		File f = new File(cacheDirectory, fileName);
		
		// download the file
		BufferedInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
        	inputStream = new BufferedInputStream(NetworkUtil.getInputStreamForUrl(flash.getThumbnail()));
			outputStream = new FileOutputStream(f);
			
			// The body is copied in 1024-byte chunks until read returns -1 at the end of the
			// stream.
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = inputStream.read(buffer, 0, buffer.length)) != -1) {
				outputStream.write(buffer, 0, byteCount);
			}
			
			// success
			fileName = f.getAbsolutePath();
			
			if (LOG) {
				Log.d("IDMOBILE", "GetFlashListTask.loadThumbnail: success");
			}
        } catch (IOException e) {
			e.printStackTrace();
			fileName = null;
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        
        return fileName;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		if (isCancelled()) {
			return null;
		}
		
		String flashListUrl = MeteoUtil.getProxyFlashListUrl(context, address, type);
		if (LOG) {
			Log.d("IDMOBILE", "GetFlashListTask.doInBackground: start reading flash list url = "+flashListUrl );
		}
		InputStream inputStream = null;
		try {
			inputStream = NetworkUtil.getInputStreamForUrl(flashListUrl);

			// The reply is decoded as UTF-8.
			JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				boolean isNull = (reader.peek() == JsonToken.NULL);
				if (LOG) {
					Log.d("IDMOBILE",  "GetFlashListTask.doInBackground field="+name + " isNull=" + isNull);
				}
			
				if (name.equals("success")) {
					// This local hides the field of the same name, so the server's flag is only
					// logged and does not change the reported outcome.
					boolean success = reader.nextBoolean();
					if (LOG) {
						Log.d("IDMOBILE", "GetFlashListTask.doInBackground: success=" + success);
					}
				} else if (name.equals("status")) {
					String status = reader.nextString();
					if (LOG) {
						Log.d("IDMOBILE", "GetFlashListTask.doInBackground: status=" + status);
					}
				} else if (name.equals("error")) {
					if (isNull) {
						reader.nextNull();
					} else {
						String error = reader.nextString();
						if (LOG) {
							Log.d("IDMOBILE", "GetFlashListTask.doInBackground: error=" + error);
						}
					}
				} else if (name.equals("content")) {
					if (isNull) {
						reader.nextNull();
					} else {
						if (LOG) {
							Log.d("IDMOBILE", "GetFlashListTask.doInBackground: content");
						}
						// The stored flashes of this type are deleted before any item is read, so
						// an I/O failure midway leaves only the items saved so far.
						reader.beginArray();
						
						// delete existing flashes
						deleteFlashList();
						
						while (reader.hasNext()) {
							try {
								// FlashVideo reads one element from the reader; a ParseException
								// for that element is printed and the loop goes on to the next
								// one.
								FlashVideo flash = new FlashVideo(reader);
								
								// save flash
								saveFlash(flash);
								
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						reader.endArray();
						// Reached only if the whole array was consumed without an IOException.
						success = true;
					}
				} else {
					// not captured
					reader.skipValue();
				}
			}
			reader.endObject();
			
			
			reader.close();
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sent even after an IOException, so the listener hears about the failure instead of
		// getting no callback.
		publishProgress();
		return null;
	}
	
	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}



	@Override
	protected void onProgressUpdate(Object... values) {
		// A cancelled task reports through onCancelled instead, so no callback is sent here.
		if (!isCancelled()) {
			// set data + call back
			if (success) {
				if (LOG) {
					Log.d("IDMOBILE", "GetFlashesTask.onProgressUpdate success");
				}
				listener.onSucceed(null);
			} else {
				if (LOG) {
					Log.d("IDMOBILE", "GetFlashesTask.onProgressUpdate failed");
				}
				listener.onFailed(0);
			}
		}
	}

}
