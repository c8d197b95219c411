/*
 * Represents one radar frame: an image cached on disk as a PNG plus its timestamp. nextFrame reads
 * a frame object from the server stream, where the image comes either as an array of byte values
 * or as a URL string, and writes it under the cache directory through setBytes or setUrl. getJson
 * and the JSONObject constructor store and restore the file path and a "yyyy-MM-dd HH:mm:ss" time.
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
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarFrame {

   private static final boolean LOG = false;
   private File file;
   private Calendar calendar;

   public RadarFrame() {

   }

   /**
    * optString never returns null, so both tests pass: a missing "file" gives new File(""), and a
    * missing "time" parses an empty string and throws JSONException.
    */
   public RadarFrame(JSONObject json) throws JSONException {
      String fileStr = json.optString("file");
      if (fileStr != null) {
         file = new File(fileStr);
      }
      String loadDateStr = json.optString("time");
      if (loadDateStr != null) {
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
         calendar = Calendar.getInstance();
         try {
            calendar.setTime(format.parse(loadDateStr));
         } catch (ParseException e) {
            throw new JSONException("loadDate cannot be parsed [" + loadDateStr + "]");
         }
      }
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      if (file == null) {
         sb.append("file is null");
      } else {
         sb.append("file=");
         sb.append(file.getAbsolutePath());
         if (file.exists()) {
            sb.append(" exists");
         } else {
            sb.append(" doesn't exist");
         }
      }
      sb.append(" calendar=");
      sb.append(calendar.getTime());
      return sb.toString();
   }

   public File getFile() {
      return file;
   }

   public void setBytes(byte[] bytes, File file) {
      // The path is stored first, so getFile returns it even if writing fails. The bytes are
      // decoded and always re-encoded as PNG; if they do not decode, the file is created but stays
      // empty.
      this.file = file;
      if (!file.getParentFile().isDirectory()) {
         file.getParentFile().mkdirs();
      }
      FileOutputStream fos;
      try {
         fos = new FileOutputStream(file);
         Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
         if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
         }
      } catch (FileNotFoundException e1) {
         e1.printStackTrace();
      }
   }

   public void setDate(final Date date) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      this.calendar = cal;
   }

   public Calendar getCalendar() {
      return calendar;
   }

   public void setCalendar(Calendar calendar) {
      this.calendar = calendar;
   }

   public JSONObject getJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put("file", file.getAbsoluteFile());
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

      String date = format.format(calendar.getTime());
      json.put("time", date);
      return json;
   }

   public Object getObjectFromJson(final JSONObject json) {
      try {
         return new RadarFrame(json);
      } catch (JSONException e) {
         return null;
      }
   }

   /**
    * Same storage as setBytes, but download and file errors propagate to the caller, and nextFrame
    * passes them on.
    */
   public void setUrl(final String urlStr, File file)
         throws MalformedURLException, IOException {
      this.file = file;
      if (!file.getParentFile().isDirectory()) {
         file.getParentFile().mkdirs();
      }

      URL url = new URL(urlStr);
      InputStream is = url.openConnection().getInputStream();
      Bitmap bitmap = BitmapFactory.decodeStream(is);

      FileOutputStream fos = new FileOutputStream(file);
      if (bitmap != null) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      }
   }

   /**
    * Retourne la prochaine image. Progresse dans le reader jusqu'à la fin de l'image
    */
   public static RadarFrame nextFrame(Context context, JsonReader reader, String radarType, int frameNumber) throws IOException, ParseException {
      reader.beginObject();
      RadarFrame frame = new RadarFrame();
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      // "utc" and "timestep" both set the date; if both appear, the one read last wins.
      while (reader.hasNext()) {
         final String name = reader.nextName();
         if (name.equals("utc")) {
            // "2013-01-11 16:01:00"
            frame.setDate(format.parse(reader.nextString()));
         } else if (name.equals("timestep")) {
            // "2013-01-11 16:01:00"
            frame.setDate(format.parse(reader.nextString()));
         } else if (name.equals("image")) {
            // Path cacheDir/<radarType>/frame_<n>, so a later load with the same type and index
            // overwrites the same file.
            File file = new File(context.getCacheDir(), radarType + "/frame_" + frameNumber);
            try {
               // If the value is a string, beginArray throws IllegalStateException without
               // consuming it, and the catch reads that same value as a URL.
               reader.beginArray();
               ByteArrayOutputStream bos = new ByteArrayOutputStream();
               while (reader.hasNext()) {
                  int d = reader.nextInt();
                  // write(int) keeps only the low 8 bits, so 255 and -1 both give byte 0xFF.
                  bos.write(d);
               }
               reader.endArray();
               frame.setBytes(bos.toByteArray(), file);
               bos.close();

            } catch (IllegalStateException e) {
               // URL
               String imageUrl = reader.nextString();
               if (imageUrl != null) {
                  frame.setUrl(imageUrl, file);
               } else {
                  throw new IllegalStateException("url is null");
               }
            }
         } else {
            // Unknown keys are logged and skipped, so extra server fields do not break parsing.
            Log.w("IDMOBILE", "RadarFrame.nextFrame: unsupported json property, name=" + name);
            reader.skipValue();
         }
      }
      reader.endObject();
      return frame;
   }

}
