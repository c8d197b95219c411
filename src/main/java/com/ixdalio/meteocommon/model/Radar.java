/*
 * Holds one radar animation: image frames cached as files in server order, an optional background
 * and foreground layer, the load time and an address. A Radar is built either from the server
 * stream by getMapFromJsonReader or getRadarFromJsonReader, which pass each layer to
 * RadarLayer.nextLayer and each frame to RadarFrame.nextFrame, or from the stored form that
 * getJson writes and the JSONObject constructor reads back. isOutOfDate compares loadDate with
 * VALIDITY_TIME to decide whether a reload is due. Bitmaps are decoded again from the cached files
 * on each getter call and are not kept in memory.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Radar {

   private static final boolean LOG = false;
   public static final String RADAR_RADAR = "radar";
   public static final String PRECIPITATION_RADAR = "precipitation";
   public static final String SATELLITE_RADAR = "satellite";
   public static final String MAP_RADAR = "map";
   /**
    * Durée pendant laquelle on considère que le radar n'a pas besoin d'être loadé à
    * nouveau. Ce temps est indiqué en secondes.
    */
   public static final long VALIDITY_TIME = 10 * 60;

   private String radarType;
   /**
    * Frames in the order they were read; addFrame refuses frames without a file, while the JSON
    * constructor adds its parsed frames directly without that check.
    */
   private List<RadarFrame> frames = new ArrayList<>();
   /**
    * Set from any layer whose zIndex is not 1, including a layer with no zIndex; when several such
    * layers arrive, the last one read wins.
    */
   private RadarLayer backgroundImage;
   /**
    * Set only from a layer whose zIndex equals 1; the last such layer read wins.
    */
   private RadarLayer foregroundImage;
   /**
    * Null means the radar was never loaded, which makes isOutOfDate return true.
    */
   private Calendar loadDate;
   private MeteoAddress address;

   public Radar(String radarType) {
      this.radarType = radarType;
   }

   /**
    * Rebuilds a radar from the object getJson produces; absent keys leave the matching field null,
    * or frames empty, and an unparsable loadDate turns into a JSONException.
    */
   public Radar(JSONObject json) throws JSONException {
      // optString gives an empty string for a missing key, so the isEmpty test is what actually
      // skips an absent date.
      String loadDateStr = json.optString("loadDate");
      if (loadDateStr != null && !loadDateStr.isEmpty()) {
         // Same pattern as getJson, so a round trip keeps the time to the second.
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
         loadDate = Calendar.getInstance();
         try {
            loadDate.setTime(format.parse(loadDateStr));
         } catch (ParseException e) {
            throw new JSONException("loadDate cannot be parsed [" + loadDateStr + "]");
         }
      }
      // A missing key yields an empty string here, not null.
      radarType = json.optString("radarType");

      JSONObject jsonBackground = json.optJSONObject("background");
      if (jsonBackground != null) {
         backgroundImage = new RadarLayer(jsonBackground);
      }
      JSONObject jsonForeground = json.optJSONObject("foreground");
      if (jsonForeground != null) {
         foregroundImage = new RadarLayer(jsonForeground);
      }
      JSONArray jsonFrames = json.optJSONArray("frames");
      if (jsonFrames != null) {
         for (int i = 0; i < jsonFrames.length(); i++) {
            // Array entries that are not objects are skipped without error.
            JSONObject jsonFrame = jsonFrames.optJSONObject(i);
            if (jsonFrame != null) {
               frames.add(new RadarFrame(jsonFrame));
            }
         }
      }
      JSONObject jsonAddress = json.optJSONObject("address");
      if (jsonAddress != null) {
         address = MeteoAddress.fromJSONObject(jsonAddress);
      }

   }

   /**
    * Vrai si le radar est vide, ou si la date de téléchargement est trop ancienne ou null.
    */
   public boolean isOutOfDate() {
      // radar vide
      if (frames == null || frames.size() == 0) {
         return true;
      }
      // le radar a jamais été téléchargé
      if (loadDate == null) {
         return true;
      }
      // Example: VALIDITY_TIME is 600 s, so the limit is 600000 ms; loaded at 12:00:00, the radar
      // is still valid at exactly 12:10:00 (delta equal, not greater) and out of date one
      // millisecond later.
      long loadTime = loadDate.getTimeInMillis();
      long now = new Date().getTime();
      long delta = now - loadTime; // en millisecondes
      return (delta > VALIDITY_TIME * 1000);
   }

   public void addFrame(RadarFrame frame) {
      // Requiring a file here means getMovie can call getFile().getAbsolutePath() on the first
      // frame.
      if (frame.getFile() == null) {
         throw new IllegalStateException("RadarFrame has no file");
      }
      frames.add(frame);
   }

   private Bitmap getBitmapFromFile(File file) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // ARGB_8888 keeps an alpha channel, so transparent areas of overlay images stay transparent.
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
   }

   public Bitmap getBackgroundBitmap() {
      if (backgroundImage == null) {
         return null;
      }
      return getBitmapFromFile(backgroundImage.getFile());
   }

   public Drawable getBackgroundDrawable() {
      if (backgroundImage == null) {
         return null;
      }
      // Each call decodes the background file again and wraps that new bitmap.
      return new BitmapDrawable(getBackgroundBitmap());
   }

   public Bitmap getForegroundBitmap() {
      if (foregroundImage == null) {
         return null;
      }
      return getBitmapFromFile(foregroundImage.getFile());
   }

   public Drawable getForegroundDrawable() {
      if (foregroundImage == null) {
         return null;
      }
      // Each call decodes the foreground file again and wraps that new bitmap.
      return new BitmapDrawable(getForegroundBitmap());
   }

   public MeteoAddress getAddress() {
      return address;
   }

   public RadarFrame getFrame(int i) {
      // No bounds check: an index outside 0..getFrameCount()-1 throws IndexOutOfBoundsException.
      return frames.get(i);
   }

   public RadarLayer getBackground() {
      return backgroundImage;
   }

   public JSONObject getJson() throws JSONException {
      // Null fields and an empty frame list are left out, so reading the result back gives null
      // fields and an empty list again.
      JSONObject json = new JSONObject();

      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

      if (loadDate != null) {
         String loadDateStr = format.format(loadDate.getTime());
         json.put("loadDate", loadDateStr);
      }
      json.put("radarType", radarType);
      if (address != null) {
         json.put("address", address.getJson());
      }
      if (backgroundImage != null) {
         json.put("background", backgroundImage.getJson());
      }
      if (foregroundImage != null) {
         json.put("foreground", foregroundImage.getJson());
      }
      if (getFrameCount() > 0) {
         JSONArray jsonFrames = new JSONArray();
         for (int i = 0; i < getFrameCount(); i++) {
            jsonFrames.put(frames.get(i).getJson());
         }
         json.put("frames", jsonFrames);
      }

      return json;
   }

   /**
    * The receiver is not used; the radar is built only from the argument, and invalid JSON gives
    * null instead of an exception.
    */
   public Object getObjectFromJson(final JSONObject json) {
      try {
         return new Radar(json);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return null;
   }

   public int getFrameCount() {
      return frames.size();
   }

   /**
    * Parse le JSON venant du serveur pour extraire le radar
    */
   public static RadarVideo getMapFromJsonReader(final Context context, final JsonReader reader,
            final String radarType) throws IOException, ParseException {
      // Map du JSON
      RadarVideo map = new RadarVideo();
      map.setMapid(radarType);

      // The reader must already be inside the response object: this loop reads names until that
      // object ends but never calls beginObject or endObject. nbItems counts layers plus frames,
      // so a response with neither gives null.
      int nbItems = 0;
      String format = null;
      Radar radar = new Radar(radarType);

      while (reader.hasNext()) {
         String name = reader.nextName();
         if (name.equals("map-layers")) {
            int layerNum = 0;
            reader.beginArray();
            while (reader.hasNext()) {
               RadarLayer background = RadarLayer.nextLayer(context, reader, radarType, layerNum);
               // Comparing through Integer.valueOf(1) handles a layer with no "zindex" (null
               // zIndex) by treating it as background.
               if (Integer.valueOf(1).equals(background.getZIndex())) {
                  radar.setForeground(background);
               } else {
                  radar.setBackground(background);
               }
               nbItems++;
               layerNum++;
            }
            reader.endArray();

         } else if (name.equals("map-content")) {
            // tableau de date-time / images
            reader.beginArray();
            int frameNum = 0;
            while (reader.hasNext()) {
               RadarFrame frame = RadarFrame.nextFrame(context, reader, radarType, frameNum);
               radar.addFrame(frame);
               nbItems++;
               frameNum++;
            }
            reader.endArray();

         } else if (name.equals("width")) {
            // largeur de l'image
            map.setWidth(reader.nextInt());

         } else if (name.equals("height")) {
            // hauteur de l'image
            map.setHeight(reader.nextInt());

         } else if (name.equals("type")) {
            // The server "type" replaces the radarType passed in, on both the video object and the
            // radar, but files already written earlier in the stream keep the folder of the
            // original argument.
            String type = reader.nextString();
            map.setType(type);
            radar.setRadarType(type);

         } else if (name.equals("date")) {
            // date de chargement du fichier
            SimpleDateFormat format_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            map.setDate(format_.parse(reader.nextString()));
            // The load time is the local time of parsing, not the server date, which goes only to
            // the video object; isOutOfDate therefore counts from the download.
            radar.setLoadDate(Calendar.getInstance());

         } else if (name.equals("format")) {
            format = reader.nextString();
            map.setFormat(format);

         } else {
            reader.skipValue();
         }
      }
      // si le tableau est vide on renvoie null
      if (nbItems == 0) {
         return null;
      }

      // A null or unknown format counts as images. For a video format only the first frame's
      // cached file is used, as both movie and thumbnail, and the radar itself is not attached.
      if (isMovie(format)) {
         String videoFileName = radar.getMovie();
         map.setMovie(videoFileName);
         // thumnail
         map.setThumbnailFile(videoFileName);
      } else {
         map.setRadar(radar);
      }
      return map;
   }

   private String getMovie() {
      // Gives null when the response had layers but no frames.
      if (frames == null || frames.size() == 0) {
         return null;
      }
      return frames.get(0).getFile().getAbsolutePath();
   }

   /**
    * Parse le JSON venant du serveur pour extraire le radar
    */
   public static Radar getRadarFromJsonReader(final Context context, final JsonReader reader,
            final String radarType) {

      // Unlike getMapFromJsonReader, this opens and closes the object itself. It returns null when
      // "status" is not "ok" and on any read or date parse error.
      Radar radar = new Radar(radarType);
      // The subfolder is the radar type unchanged, so cached files go under cacheDir/<radarType>/.
      String strRadarType = radar.getRadarTypeSubfolder();
      String status = null;

      try {
         reader.beginObject();
         while (reader.hasNext()) {
            String name = reader.nextName();
            // A null "status" is not read as a string; it falls through to skipValue, and status
            // stays null.
            boolean isNull = reader.peek() == JsonToken.NULL;

            if (name.equals("status") && !isNull) {
               // ok == loaded
               status = reader.nextString();

            } else if (name.equals("map-layers")) {
               int layerNum = 0;
               reader.beginArray();
               while (reader.hasNext()) {
                  RadarLayer background = RadarLayer.nextLayer(context, reader, strRadarType, layerNum);
                  if (Integer.valueOf(1).equals(background.getZIndex())) {
                     radar.setForeground(background);
                  } else {
                     radar.setBackground(background);
                  }
                  layerNum++;
               }
               reader.endArray();

            } else if (name.equals("map-content")) {
               // tableau de date-time / images
               reader.beginArray();
               int frameNum = 0;
               while (reader.hasNext()) {
                  RadarFrame frame = RadarFrame.nextFrame(context, reader, strRadarType, frameNum);
                  radar.addFrame(frame);
                  frameNum++;
               }
               reader.endArray();
            } else {
               reader.skipValue();
            }
         }
         reader.endObject();
         // Status is checked only after the whole object is read, so frame and layer files are
         // already written to the cache even when null is returned.
         if (!"ok".equals(status)) {
            return null;
         }

      } catch (IOException e) {
         return null;
      } catch (ParseException e) {
         return null;
      }

      // The type and date keys are skipped here, so the returned radar has no loadDate and
      // isOutOfDate stays true until setLoadDate is called.
      return radar;
   }

   /**
    * Vrai si le format est un format vidéo
    */
   private static boolean isMovie(final String format) {
      // Matching is exact and case sensitive: null or any unlisted value, such as "jpeg" or "PNG",
      // is logged and treated as an image format.
      if ("png".equals(format)) {
         return false;
      }
      if ("jpg".equals(format)) {
         return false;
      }
      if ("gif".equals(format)) {
         return false;
      }
      if ("mov".equals(format)) {
         return true;
      }
      if ("flv".equals(format)) {
         return true;
      }
      if ("mp4".equals(format)) {
         return true;
      }
      if ("avi".equals(format)) {
         return true;
      }
      if ("wmv".equals(format)) {
         return true;
      }
      if ("3gp".equals(format)) {
         return true;
      }
      if ("png".equals(format)) {
         return true;
      }
      Log.e("IDMOBILE", "Radar.isMovie: unknown format, format=" + format);
      return false;
   }

   @Override
   public String toString() {
      // Reports only the frame count, not each frame, and relies on the layers' and address's own
      // toString.
      StringBuilder sb = new StringBuilder();
      sb.append("type=");
      sb.append(radarType);
      if (frames == null) {
         sb.append(" frames=null");
      } else {
         sb.append(" ");
         sb.append(getFrameCount());
         sb.append(" frames");
      }
      sb.append(" address=");
      sb.append(address);
      sb.append(" backgroundImage=");
      sb.append(backgroundImage);
      sb.append(" foregroundImage=");
      sb.append(foregroundImage);
      if (loadDate == null) {
         sb.append(" loadDate=null");
      } else {
         sb.append(" loadDate=");
         sb.append(loadDate.getTime());
      }
      return sb.toString();
   }

   public String getRadarTypeName() {
      return radarType;
   }

   public Calendar getLoadDate() {
      return loadDate;
   }

   public void setAddress(final MeteoAddress address) {
      this.address = address;
   }

   public String getRadarType() {
      return radarType;
   }

   /**
    * Returns the type unchanged; nextFrame and nextLayer use it as the cache subfolder name.
    */
   public String getRadarTypeSubfolder() {
      return radarType;
   }

   public void setBackground(final RadarLayer backgroundImage) {
      this.backgroundImage = backgroundImage;
   }

   public void setForeground(final RadarLayer foregroundImage) {
      this.foregroundImage = foregroundImage;
   }

   public void setLoadDate(final Calendar loadDate) {
      this.loadDate = loadDate;
   }

   public void setRadarType(String radarType) {
      this.radarType = radarType;
   }

}
