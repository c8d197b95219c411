/*
 * Represents a static map layer, a background or a foreground overlay, cached on disk as a PNG
 * file, with its z-index. nextLayer reads it from the server stream like a frame, as a byte array
 * or a URL, and Radar sends it to foreground or background by z-index. getJson and the JSONObject
 * constructor store and restore the path and z-index.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarLayer {

   private static final boolean LOG = false;
   private File file;
   private Integer zIndex;

   public RadarLayer() {
   }

   public RadarLayer(JSONObject json) throws JSONException {
      String fileStr = json.optString("file");
      if (fileStr != null) {
         file = new File(fileStr);
      }
      // optInt gives 0 when the key is missing, so a restored layer never has a null zIndex; the
      // stored key is "zIndex" while the server uses "zindex".
      zIndex = json.optInt("zIndex");
   }

   public File getFile() {
      return file;
   }

   public void setBytes(byte[] bytes, File file) {
      // The path is set before writing; an undecodable payload is logged and leaves an empty file
      // behind.
      this.file = file;
      if (!file.getParentFile().isDirectory()) {
         file.getParentFile().mkdirs();
      }
      FileOutputStream fos;
      try {
         fos = new FileOutputStream(file);
         Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
         if (bitmap == null) {
            Log.e("IDMOBILE", "RadarLayer.setBytes: bitmap is null");
         } else {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
         }
      } catch (FileNotFoundException e1) {
         e1.printStackTrace();
      }
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("RadarLayer: zIndex=");
      sb.append(zIndex);
      if (file != null) {
         sb.append(" file=");
         sb.append(file.getAbsolutePath());
      }
      return sb.toString();
   }

   public JSONObject getJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put("file", file.getAbsoluteFile());
      json.put("zIndex", zIndex);
      return json;
   }

   public Object getObjectFromJson(final JSONObject json) {
      try {
         return new RadarLayer(json);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return null;
   }

   public void setUrl(final String urlStr, File file) {
      // Unlike RadarFrame.setUrl, download and file errors are swallowed here, so the layer keeps
      // a path whose file may be missing.
      this.file = file;
      if (!file.getParentFile().isDirectory()) {
         file.getParentFile().mkdirs();
      }

      URL url;
      try {
         url = new URL(urlStr);
         InputStream is = url.openConnection().getInputStream();
         Bitmap bitmap = BitmapFactory.decodeStream(is);

         if (bitmap == null) {
            Log.e("IDMOBILE", "RadarLayer.setUrl: bitmap is null, url=" + urlStr);
         } else {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
         }
      } catch (IOException e) {
      }
   }

   /**
    * Parse le JSON d'une MapLayer
    */
   public static RadarLayer nextLayer(Context context, JsonReader reader, String radarType, int frameNumber) throws IOException {
      reader.beginObject();
      RadarLayer layer = new RadarLayer();
      while (reader.hasNext()) {
         String name = reader.nextName();
         if (name.equals("map-layer")) {
            // Path cacheDir/<radarType>/layer_<n>; the same type and index overwrite the previous
            // file.
            File file = new File(context.getCacheDir(), radarType + "/layer_" + frameNumber);
            try {
               reader.beginArray();
               ByteArrayOutputStream bos = new ByteArrayOutputStream();
               while (reader.hasNext()) {
                  int d = reader.nextInt();
                  bos.write(d);
               }
               // The array has been fully read at this point, so writing the file before endArray
               // does not affect the reader position.
               layer.setBytes(bos.toByteArray(), file);
               bos.close();
               reader.endArray();
            } catch (IllegalStateException e) {
               // URL
               String imageUrl = reader.nextString();
               layer.setUrl(imageUrl, file);
            }

         } else if (name.equals("zindex")) {
            // Radar treats only the value 1 as foreground; any other value, or no "zindex" key,
            // means background.
            int zIndex = reader.nextInt();
            layer.setZIndex(zIndex);
         } else {
            reader.skipValue();
         }
      }
      reader.endObject();
      return layer;
   }

   public Integer getZIndex() {
      return zIndex;
   }

   public void setZIndex(Integer zIndex) {
      this.zIndex = zIndex;
   }

}
