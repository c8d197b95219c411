/*
 * Describes one video entry and converts it to and from JSON; the entry holds a title, thumbnail,
 * description, width, bitrate, movie path, type and date. It can be filled from an org.json
 * object, where every field but thumbnail_file is required. It can also be streamed from a Gson
 * JsonReader, which takes known keys in any order and skips the rest. getJson writes the same keys
 * the JSONObject constructor reads, with the date in the pattern both constructors parse. As a
 * Video it reports type 0 and has no image or radar.
 */
package com.ixdalio.meteocommon.model;

import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashVideo extends Video {

	private static final boolean LOG = false;
	
	// MOVIE
	public static final int QUALITY_LOW = 0;
	public static final int QUALITY_MEDIUM = 1;
	public static final int QUALITY_HIGH = 2;
	
	public static final long EXPIRATION_FLASH = 60l * 60l * 1000l; // 1 hour
	
	private String title;
	private String thumbnail;
	private String description;
	private int width;
	private String name;
	private int bitrate;
	private String movie;
	private String type;
	private Date date;
	private String thumbnailFile;
	
	/**
	 * Parses and formats the date for both constructors and getJson, in the JVM's default time
	 * zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public FlashVideo(JSONObject jsonObject) throws JSONException, ParseException {
		title = jsonObject.getString("title");
		thumbnail = jsonObject.getString("thumbnail");
		description = jsonObject.getString("description");
		width = jsonObject.getInt("width");
		name = jsonObject.getString("name");
		bitrate = jsonObject.getInt("bitrate");
		movie = jsonObject.getString("movie");
		type = jsonObject.getString("type");
		date = sdf.parse(jsonObject.getString("date"));
		// The only optional key: a missing thumbnail_file does not throw, unlike the getString and
		// getInt reads above, which throw JSONException when a key is missing.
		thumbnailFile = jsonObject.optString("thumbnail_file");
	}

	public FlashVideo(JsonReader reader) throws ParseException, IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			// Keys may come in any order. Unknown keys, including thumbnail_file, are skipped with
			// skipValue so the reader stays aligned for endObject. Absent fields keep their
			// defaults of null or 0.
			String name = reader.nextName();
			if (name.equals("title")) {
				title = reader.nextString();
			} else if (name.equals("name")) {
				this.name = reader.nextString();
			} else if (name.equals("thumbnail")) {
				thumbnail = reader.nextString();
			} else if (name.equals("description")) {
				description = reader.nextString();
			} else if (name.equals("width")) {
				width = reader.nextInt();
			} else if (name.equals("bitrate")) {
				bitrate = reader.nextInt();
			} else if (name.equals("movie")) {
				movie = reader.nextString();
			} else if (name.equals("type")) {
				type = reader.nextString();
			} else if (name.equals("date")) {
				// A date that does not match the pattern throws ParseException and aborts
				// construction.
				date = sdf.parse(reader.nextString());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
	
	@Override
	public int getVideoType() {
		return 0;
	}
	
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("title", title);
		json.put("thumbnail", thumbnail);
		json.put("description", description);
		json.put("width", width);
		json.put("name", name);
		json.put("bitrate", bitrate);
		json.put("movie", movie);
		json.put("type", type);
		json.put("date", sdf.format(date));
		json.put("thumbnail_file", thumbnailFile);
		return json;
	}
	
	/**
	 * Joins a quality parameter with '&' whatever source holds, so "v?id=5" with QUALITY_HIGH
	 * gives "v?id=5&quality=high". QUALITY_MEDIUM and any other value return source unchanged.
	 */
	public static String forceQualityForMovie(String source, int quality) {
		Log.i("IDMOBILE", "FlashVideo.forceQualityForMovie: path=" + source + " quality=" + quality);
		switch (quality) {
		case QUALITY_LOW:
			source += "&quality=low";
			return source;
		case QUALITY_HIGH:
			source += "&quality=high";
			return source;
		default:
			return source;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FlashVideo [");
		if (thumbnail != null) {
			sb.append("thumbnail=");
			sb.append(thumbnail);
			sb.append(", ");
		}
		sb.append("width=");
		sb.append(width);
		sb.append(", ");
		if (name != null) {
			sb.append("name=");
			sb.append(name);
			sb.append(", ");
		}
		if (movie != null) {
			sb.append("movie=");
			sb.append(movie);
			sb.append(", ");
		}
		if (type != null) {
			sb.append("type=");
			sb.append(type);
			sb.append(", ");
		}
		if (thumbnailFile != null) {
			sb.append("thumbnailFile=");
			sb.append(thumbnailFile);
		}
		sb.append("]");
		return sb.toString();
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getThumbnailFile() {
		return thumbnailFile;
	}
	
	public int getBitrate() {
		return bitrate;
	}

	public Date getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getImage() {
		return null;
	}

	@Override
	public String getMovie() {
		return movie;
	}

	public String getName() {
		return name;
	}

	@Override
	public Radar getRadar() {
		return null;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * The JsonReader constructor never sets thumbnailFile, so it stays null until this is called.
	 */
	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailFile = thumbnailFile;
	}
	
}
