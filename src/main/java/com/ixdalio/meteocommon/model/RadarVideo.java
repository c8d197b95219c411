/*
 * Holds the metadata of one radar video as a Video subtype and converts it to and from JSON.
 * getJson writes the descriptive fields with org.json. fromJson or fromJsonReader read them back
 * with the Gson streaming reader, so both sides must agree on key names and on the yyyy-MM-dd
 * HH:mm:ss date pattern. The radar, the movie URL and videoType are not part of the JSON. The
 * radar and movie URL come only from the constructor or the setters.
 */
package com.ixdalio.meteocommon.model;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarVideo extends Video {

	/**
	 * Value stored under the JSON key mapid; in fromJsonReader a local variable of the same name
	 * holds each key name, not this value.
	 */
	private String mapid;
	private String type;
	private String typeName;
	private String region;
	private String title;
	private int width;
	private int height;
	private String format;
	private Date date;
	private String thumbnail;
	private String thumbnailFile;
	private int videoType;
	/**
	 * Null unless given to the constructor or setRadar; getRadar returns it as stored.
	 */
	private Radar radar = null;
	/**
	 * Set only through setMovie and returned by getMovie; never serialized.
	 */
	private String movieUrl = null;

	public RadarVideo() {

	}
	
	public RadarVideo(Radar radar) {
		this.radar = radar;
	}

	public JSONObject getJson() throws JSONException {
		// The pattern carries no zone, so formatting uses the default time zone, and
		// fromJsonReader must parse with the same pattern for the value to round-trip.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		JSONObject json = new JSONObject();
		// A null string field leaves its key out, because org.json drops a key put with null; the
		// int fields are always written, as 0 when unset.
		json.put("mapid", mapid);
		json.put("type", type);
		json.put("typeName", typeName);
		json.put("region", region);
		json.put("title", title);
		json.put("width", width);
		json.put("height", height);
		json.put("format", format);
		// Without a date the key is absent, and fromJsonReader then leaves date null.
		if (date != null) {
			json.put("date", dateFormat.format(date));
		}
		json.put("thumbnail", thumbnail);
		json.put("thumbnailFile", thumbnailFile);
		return json;
	}

	public static RadarVideo fromJson(String json) throws IOException, ParseException {
		// The string must start with one JSON object; anything after that object is not read.
		JsonReader reader = new JsonReader(new StringReader(json));
		return fromJsonReader(reader);
	}

	/**
	 * The reader must be positioned at the start of an object; on return it has consumed that
	 * object's closing brace, so this can also be called for each element of an enclosing array.
	 */
	public static RadarVideo fromJsonReader(JsonReader reader) throws IOException, ParseException {
		reader.beginObject();
		RadarVideo radarVideo = new RadarVideo();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		while (reader.hasNext()) {
			// Keys are matched exactly; unknown keys are skipped with skipValue, and a key given
			// twice keeps its last value.
			String mapid = reader.nextName();
			if (mapid.equals("mapid")) {
				radarVideo.setMapid(reader.nextString());
			} else if (mapid.equals("type")) {
				radarVideo.setType(reader.nextString());
			} else if (mapid.equals("typeName")) {
				radarVideo.setTypeName(reader.nextString());
			} else if (mapid.equals("region")) {
				radarVideo.setRegion(reader.nextString());
			} else if (mapid.equals("title")) {
				radarVideo.setTitle(reader.nextString());
			} else if (mapid.equals("width")) {
				// nextInt throws if the value is not a number that fits an int, for example 12.5
				// or a JSON null.
				radarVideo.setWidth(reader.nextInt());
			} else if (mapid.equals("height")) {
				radarVideo.setHeight(reader.nextInt());
			} else if (mapid.equals("thumbnail")) {
				radarVideo.setTumbnail(reader.nextString());
			} else if (mapid.equals("thumbnailFile")) {
				radarVideo.setThumbnailFile(reader.nextString());
			} else if (mapid.equals("format")) {
				radarVideo.setFormat(reader.nextString());
			} else if (mapid.equals("date")) {
				// A date that does not match the pattern throws ParseException out of this method,
				// and a JSON null here makes nextString throw.
				radarVideo.setDate(dateFormat.parse(reader.nextString()));
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return radarVideo;
	}

	@Override
	public String toString() {
		return "RadarVideo [mapid=" + mapid + ", title=" + title + ", type="
				+ type + ", videoType=" + videoType + ", format=" + format
				+ ", movieUrl=" + movieUrl + ", date=" + date + ", thumbnail="
				+ thumbnail + ", thumbnailFile=" + thumbnailFile + "]";
	}
	
	public Date getDate() {
		return date;
	}

	public String getFormat() {
		return format;
	}
	
	public int getHeight() {
		return height;
	}

	@Override
	public String getImage() {
		return null;
	}

	public String getMapid() {
		return mapid;
	}

	@Override
	public String getMovie() {
		return movieUrl;
	}
	
	@Override
	public Radar getRadar() {
		return radar;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public String getThumbnailFile() {
		return thumbnailFile;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getVideoType() {
		return videoType;
	}

	public int getWidth() {
		return width;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMapid(String mapid) {
		this.mapid = mapid;
	}

	public void setMovie(String movieUrl) {
		this.movieUrl = movieUrl;
	}
	
	public void setRadar(Radar radar) {
		this.radar = radar;
	}

	public void setRegion(String region) {
		this.region = region;
	}
	
	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailFile = thumbnailFile;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sets thumbnail; fromJsonReader calls it for the thumbnail key.
	 */
	public void setTumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
