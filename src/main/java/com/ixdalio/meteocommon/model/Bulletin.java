/*
 * Keeps the four bulletin fields and converts them both ways: either constructor fills them, and
 * getJson writes them back in the same date format, so a bulletin saved with getJson can be
 * rebuilt with the JSONObject constructor.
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
 * A regional weather bulletin of one type ("forecast" is the one shown), loaded from stored JSON
 * or streamed with Gson. It expires 12 hours after its date.
 */
public class Bulletin {

	/**
	 * 12 hours in milliseconds, 43,200,000; the int product fits before it is widened to long.
	 */
	private static final long BULLETIN_EXPIRATION = 12 * 3600 * 1000;

	private String type;
	private String title;
	private String text;
	private Date date;

	/**
	 * Each bulletin has its own formatter, so instances never share one; dates are read and
	 * written in the device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Every key is required here: a missing one throws JSONException, and a badly written date
	 * throws ParseException.
	 */
	public Bulletin(JSONObject jsonObject) throws JSONException, ParseException {
		type = jsonObject.getString("type");
		title = jsonObject.getString("title");
		text = jsonObject.getString("text");
		date = sdf.parse(jsonObject.getString("date"));
	}

	/**
	 * Reads one object; unknown keys are skipped. Type and date are required.
	 */
	public Bulletin(JsonReader reader) throws IOException, ParseException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("type")) {
				type = reader.nextString();
			} else if (name.equals("title")) {
				title = reader.nextString();
			} else if (name.equals("text")) {
				text = reader.nextString();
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
		json.put("type", type);
		json.put("title", title);
		json.put("text", text);
		json.put("date", sdf.format(date));
		return json;
	}

	public boolean isExpired() {
		// The age must be strictly greater than the limit: a bulletin dated 08:00:00 is still
		// fresh at exactly 20:00:00 and expired one millisecond later.
		return System.currentTimeMillis() - date.getTime() > BULLETIN_EXPIRATION;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

}
