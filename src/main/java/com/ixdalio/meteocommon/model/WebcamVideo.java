/*
 * Holds one webcam entry and writes it back with getJson, so it can be stored and rebuilt with the
 * JSONObject constructor. The thumbnail path is not part of the streamed data and is set
 * afterwards through setThumbnailFile.
 */
package com.ixdalio.meteocommon.model;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webcam entry, loaded from stored JSON or streamed with Gson: a movie when it has one, otherwise
 * a photo, with a preview image downloaded as its thumbnail.
 */
public class WebcamVideo extends Video {

	private String title;
	private String preview;
	private String image;
	private String movie;
	private Date date;
	private String thumbnailFile;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Title, preview and date are required; image, movie and thumbnail_file read as empty strings
	 * when absent.
	 */
	public WebcamVideo(JSONObject jsonObject) throws JSONException, ParseException {
		title = jsonObject.getString("title");
		preview = jsonObject.getString("preview");
		image = jsonObject.optString("image");
		movie = jsonObject.optString("movie");
		date = sdf.parse(jsonObject.getString("date"));
		thumbnailFile = jsonObject.optString("thumbnail_file");
	}

	/**
	 * Reads one object; unknown keys are skipped.
	 */
	public WebcamVideo(JsonReader reader) throws IOException, ParseException {
		// Fields whose keys are absent stay null; thumbnailFile always does on this path.
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("title")) {
				title = reader.nextString();
			} else if (name.equals("preview")) {
				preview = reader.nextString();
			} else if (name.equals("image")) {
				image = reader.nextString();
			} else if (name.equals("movie")) {
				movie = reader.nextString();
			} else if (name.equals("date")) {
				date = sdf.parse(reader.nextString());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("title", title);
		json.put("preview", preview);
		json.put("image", image);
		json.put("movie", movie);
		json.put("date", sdf.format(date));
		// Putting a null value drops the key, so an entry without a thumbnail is stored without
		// thumbnail_file and reloads with an empty string.
		json.put("thumbnail_file", thumbnailFile);
		return json;
	}

	@Override
	public int getVideoType() {
		// Null from the stream and empty from stored JSON both mean no movie and give type 1, the
		// photo; any other movie value gives 0.
		return movie == null || movie.length() == 0 ? 1 : 0;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getThumbnailFile() {
		return thumbnailFile;
	}

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public String getMovie() {
		return movie;
	}

	@Override
	public Radar getRadar() {
		// Webcam entries never carry a radar.
		return null;
	}

	public String getPreviewUrl() {
		return preview;
	}

	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailFile = thumbnailFile;
	}

}
