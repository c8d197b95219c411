/*
 * Fetches the webcam list for an address's geonameid from the proxy and reports it to a
 * TaskListener. doInBackground streams the JSON reply, builds a WebcamVideo for each array element
 * and downloads its preview image into the cache. It then replaces the stored webcams through
 * WebcamDao. The success and webcams fields carry the outcome to onProgressUpdate, which calls
 * onSucceed with the list or onFailed(0).
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.dao.WebcamDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GetWebcamsTask extends AsyncTask {

    // DEBUG
    private static final boolean LOG = false;

    private Context context;
    private MeteoAddress address;
    private TaskListener listener;

    private WebcamDao dao;
    private boolean success = false;
    /**
     * Stays null until a non-null "webcams" array is read.
     */
    private List<WebcamVideo> webcams;

    public GetWebcamsTask(Context context, MeteoAddress address, TaskListener listener) {
        this.context = context;
        this.address = address;
        this.listener = listener;
        dao = new WebcamDao(this.context);
    }

    /**
     * The file name comes from GetFileTask.getHashedFilename, so a given preview URL always maps
     * to the same file under the cache's "webcams" folder. That folder is created when it does not
     * exist yet.
     */
    public static File getWebcamImageFile(Context context, String previewUrl) {
        String filename = GetFileTask.getHashedFilename(previewUrl);

        File dir = new File(context.getCacheDir(), "webcams");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, filename);
    }

    public static File getWebcamImageFile(Context context, WebcamVideo video) {
        return getWebcamImageFile(context, video.getPreviewUrl());
    }

    /**
     * Copies the preview image into its cache file in 1024-byte chunks. Returns the absolute path,
     * or null when an IOException occurs. Both streams are closed in the finally block, and a
     * failure while closing is only printed.
     */
    public static String loadThumbnail(Context context, WebcamVideo webcam) {
        File outputFile = getWebcamImageFile(context, webcam);
        BufferedInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new BufferedInputStream(NetworkUtil.getInputStreamForUrl(webcam.getPreviewUrl()));
            out = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int n = 0;
            // read returns -1 at end of stream, and n bytes are written on each pass.
            while (-1 != (n = in.read(buffer, 0, buffer.length))) {
                out.write(buffer, 0, n);
            }
            String thumbnailPath = outputFile.getAbsolutePath();
            return thumbnailPath;
        } catch (IOException e) {
            Log.e("IDMOBILE", "GetWebcamsTask.IOException getting " + webcam.getPreviewUrl());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (isCancelled()) {
            return null;
        }

        String url = MeteoUtil.getProxyWebcamsUrl(context, address.getGeonameid());
        try {
            InputStream is = NetworkUtil.getInputStreamForUrl(url);
            JsonReader jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // Expects one top-level object. The "success" and "status" values are read and
            // discarded, "error" is logged, "webcams" is parsed, and any other property is
            // skipped.
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // Peeks before consuming so that a JSON null can be read with nextNull, since
                // nextString or beginArray would fail on it.
                boolean isNull = (jsonReader.peek() == JsonToken.NULL);

                if (name.equals("success")) {
                    jsonReader.nextBoolean();
                } else if (name.equals("status")) {
                    jsonReader.nextString();
                } else if (name.equals("error")) {
                    if (isNull) {
                        jsonReader.nextNull();
                    } else {
                        Log.e("IDMOBILE", "GetWebcamsTask.doInBackground: error=" + jsonReader.nextString());
                    }
                } else if (name.equals("webcams")) {
                    if (isNull) {
                        jsonReader.nextNull();
                    } else {

                        jsonReader.beginArray();
                        // Stored webcams are cleared only once a non-null array is actually
                        // present. A null "webcams" value therefore leaves the earlier data in
                        // place.
                        dao.deleteWebcams();
                        webcams = new ArrayList<WebcamVideo>();
                        while (jsonReader.hasNext()) {
                            try {
                                // A ParseException drops only this webcam and the loop goes on
                                // with the next element.
                                WebcamVideo webcam = new WebcamVideo(jsonReader);
                                String thumbnailPath = loadThumbnail(context, webcam);
                                // The path is null when the thumbnail download failed, but the
                                // webcam is still kept.
                                webcam.setThumbnailFile(thumbnailPath);
                                webcams.add(webcam);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Log.e("IDMOBILE", "GetWebcamsTask.doInBackground: ParseException", e);
                            }
                        }
                        jsonReader.endArray();
                        dao.saveWebcams(address.getGeonameid(), webcams);
                        // An empty array also counts as success and yields an empty list.
                        success = true;
                    }
                } else {
                    Log.e("IDMOBILE", "GetWebcamsTask.unknown json property " + name + ", skipping value");
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            jsonReader.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IDMOBILE", "GetWebcamsTask.IOException", e);
        }

        // Called on every path that is not cancelled, including after an IOException, so the
        // listener always gets onSucceed or onFailed.
        publishProgress();

        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (isCancelled()) {
            return;
        }

        if (success) {
            listener.onSucceed(webcams);
        } else {
            listener.onFailed(0);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }
}
