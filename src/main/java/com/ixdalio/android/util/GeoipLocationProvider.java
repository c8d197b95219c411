/*
 * Works out a rough device position without GPS and hands it to a listener from a background
 * thread. getLocation tries three sources in order, and a later one runs only while location is
 * still null. First, a JSON geo-IP response gives latitude and longitude. Second, a country code,
 * taken from that JSON or from a plain-text lookup service, is mapped to a fixed centre point.
 * Third, the country of the configured locale is mapped the same way. request runs this chain on a
 * new Thread, refuses to start another while the thread field is set, and passes the result to the
 * LocationListener through AppUtil.runOnUiThread.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.analytics.Analytics;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * One instance can serve several request calls in sequence; each call overwrites the shared
 * location field, and only one lookup can be started at a time.
 */
public class GeoipLocationProvider {

	/**
	 * Used only in the locale fallback of getLocation, to read the country of the current
	 * configuration.
	 */
	private Context context;
	/**
	 * Receives each result. If it is null, request logs and returns without starting work, and a
	 * running worker logs instead of delivering. It can be swapped at any time with
	 * setLocationListener, and the worker reads it at delivery time, not when the request began.
	 */
	private LocationListener listener = null;
	/**
	 * Non-null while a lookup is running. request uses it as a busy flag, and the worker clears it
	 * as soon as getLocation returns.
	 */
	private Thread thread = null;
	/**
	 * Latest result. getLocation writes it as it goes, the worker assigns it again, and the UI
	 * callback reads it; null means no stage produced a position.
	 */
	private Location location = null;

	/**
	 * Callback for results; the argument is null when none of the three stages in getLocation
	 * produced a position.
	 */
	public interface LocationListener {

		void onLocationSet(Location location);

	}
	
	/**
	 * No listener is set here, so setLocationListener must be called before request; otherwise the
	 * request is only logged and dropped.
	 */
	public GeoipLocationProvider(Context context) {
		this.context = context;
	}

	/**
	 * Same as the one-argument constructor followed by setLocationListener, so request can be
	 * called right away.
	 */
	public GeoipLocationProvider(Context context, LocationListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Replacing the listener while a lookup runs changes who gets that lookup's result, because
	 * the worker reads this field only when it delivers. Setting null at that point makes the
	 * result be logged and discarded.
	 */
	public void setLocationListener(LocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Blocking lookup that does network reads, so request calls it on a worker thread. Each stage
	 * runs only if the earlier ones left location null, so the first success wins. Example: a JSON
	 * answer with latitude 48.1 and longitude 11.6 is returned as is. A JSON answer with only
	 * country_code DE skips the text service and gives 51, 9 from the table. If both services fail
	 * with IOException and the locale country is FR, the result is 46, 2.
	 */
	private Location getLocation() {

		// Boxed so that null can mark a key missing from the response; a Location is built only
		// when both coordinates were seen.
		Double latitude = null;
		Double longitude = null;
		String country = null;

		// Declared outside the try so the finally block can close it whether parsing finished or
		// threw.
		JsonReader reader = null;
		try {
			InputStream in = NetworkUtil.getInputStreamForUrl("http://freegeoip.net/json/");
			// Decodes the response as UTF-8 and expects a single top-level JSON object, opened on
			// the next line.
			reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			reader.beginObject();
			// Clears the result of any earlier request before this run's values are gathered, so
			// the null checks below reflect this run.
			location = null;
			// Reads every member of the object once. A repeated key overwrites the value read
			// earlier, so the last occurrence wins.
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				// Inside an object each member begins with a name token, so for well-formed input
				// this test holds at the start of each member.
				if (token == JsonToken.NAME) {
					// The key is consumed here, before it is compared, which is why an unmatched
					// key needs only its value skipped further down.
					String name = reader.nextName();
					if (name.equals("latitude")) {
						// Stored boxed, so the check after the loop can tell a real 0.0 from a
						// missing key.
						latitude = reader.nextDouble();
						// continue skips the skipValue call below, which would otherwise discard
						// the following member.
						continue;
					}
					if (name.equals("longitude")) {
						longitude = reader.nextDouble();
						continue;
					}
					if (name.equals("country_code")) {
						// Kept for the country-table fallback, which is consulted only if the
						// response lacked either coordinate.
						country = reader.nextString();
						continue;
					}
				}
				// Reached for any key other than the three above. The key is already consumed, so
				// this discards only its value, including a whole nested object or array.
				reader.skipValue();
			}
			// Consumes the closing brace once hasNext reports that no members remain.
			reader.endObject();
			
			// Both coordinates are needed. With only one, no Location is built here and the
			// country stages below decide the result.
			if (latitude != null && longitude != null) {
				if (Analytics.LOG) {
					Log.i("IDMOBILE", "geolocation from freegeoip.net");
				}
				// The provider string is geoip, the same as in getLocationForCountry, so a
				// listener cannot tell a geo-IP point from a country centre by provider alone.
				location = new Location("geoip");
				location.setLatitude(latitude);
				location.setLongitude(longitude);
			}
		} catch (IOException e) {
			// Read failures are only printed. Values read before the failure, such as a
			// country_code, stay in the locals and are still used by the fallbacks.
			e.printStackTrace();
		} finally {
			// reader is null when opening the stream failed, so there is nothing to close. A
			// failure while closing is ignored because the values have already been extracted.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Second stage, reached when the first stage produced no coordinates.
		if (location == null) {

			// A country_code from the JSON response takes precedence; the plain-text service is
			// queried only if no code was read.
			if (country == null) {
				// fallback to country from the country lookup service
				try {
					// The response body is read whole and used as the country code with no
					// parsing.
					InputStream in = NetworkUtil.getInputStreamForUrl(" http://www.country-lookup.example/info/country");
			        StringBuilder buf = new StringBuilder();
			        int b ;
			        // Reads single bytes until read returns -1 at end of stream and casts each
			        // byte to a char, so the body is treated as single-byte text, which covers a
			        // two-letter code.
			        while ((b = in.read()) != -1) {
						buf.append((char)b);
			        }
			        // No trimming or case change is done, so the body must match a table key
			        // exactly. A body of US maps to 38, -97; a body of us, or US with extra
			        // characters, matches nothing and gives null, and the locale stage then runs.
			        country =  buf.toString();
				} catch (IOException e) {
					// country is assigned only after the whole body is read, so any failure here
					// leaves it null; this stage then yields nothing and the locale stage runs.
					e.printStackTrace();
			    }
			}
			// Reached with a code from either service. An unknown code makes the table lookup
			// return null, and the locale stage then runs.
			if (country != null) {
				if (Analytics.LOG) {
					Log.i("IDMOBILE", "country from country-lookup");
				}
				location = getLocationForCountry(country);
			}
		}
		
		// Last stage, with no network needed: the country of the current configuration locale.
		if (location == null) {

			// fallback to country from locale
			String countryCode = context.getResources().getConfiguration().locale.getCountry();
			// The raw code is logged before use, which shows exactly which key will be looked up
			// in the table.
			if (Analytics.LOG) {
				Log.i("IDMOBILE", "countryCode=" + countryCode);
			}
			// A locale without a country, or with a code missing from the table, makes the lookup
			// return null, and that null becomes the final result.
			if (countryCode != null) {
				if (Analytics.LOG) {
					Log.i("IDMOBILE", "country from locale");
				}
				location = getLocationForCountry(countryCode);
			}
		}
		// The same value is also left in the location field, which the worker then assigns again.
		return location;
	}

	/**
	 * Starts one asynchronous lookup if a listener is set and no lookup is running. Otherwise it
	 * only logs, when Analytics.LOG is on, and returns, so a dropped call never produces a
	 * callback.
	 */
	public void request() {
		// Without a listener the result would have nowhere to go, so no thread is started.
		if (listener == null) {
			if (Analytics.LOG) {
				Log.e("IDMOBILE", "GeoipLocationProvider.getLocationAsync: no LocationListener set");
			}
		} else if (thread == null) {
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs the blocking three-stage chain on this worker thread and stores its
					// result in the shared field.
					location = getLocation();
					// Cleared before the result is posted, so the listener may call request again
					// from its callback and start a fresh lookup.
					thread = null;
					// The delivery is wrapped in a Runnable and handed to AppUtil.runOnUiThread,
					// so the listener is not called on the worker thread.
					AppUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The listener is read now, not when request was called. A listener
							// removed in the meantime gets nothing, and a replacement receives
							// this result.
							if (listener == null) {
								if (Analytics.LOG) {
									Log.w("IDMOBILE", "GeoipLocationProvider.getLocationAsync: no LocationListener set");
								}
							}
							else {
								// Passes the shared field, which is null if every stage failed.
								listener.onLocationSet(location);
							}
						}
					});
				}
				
			});
			// Started only after the field is assigned, so the busy check already sees this thread
			// before the worker runs.
			thread.start();
		}
		else {
			// A second call while busy is dropped, not queued. The running lookup's result still
			// goes to whichever listener is set when it finishes.
			if (Analytics.LOG) {
				Log.e("IDMOBILE", "GeoipLocationProvider.getLocationAsync: already busy");
			}
		}
	}

	/**
	 * Maps a two-letter country code to a fixed approximate centre point with provider geoip.
	 * Matching uses String.equals, so it is exact and case-sensitive: DE matches but de does not.
	 * Null, or any code not listed, returns null. Each matching branch builds a new Location, so
	 * every caller gets its own object. Example: FR leads to latitude 46, longitude 2.
	 */
	private static Location getLocationForCountry(String countryCode) {
		// A null code skips the whole chain and falls through to the final return null.
		if (countryCode != null) {
			Location location;
			 // The chain is tested top to bottom in the order of the commented names, with one
			 // equals call per entry, so a late code such as ZW takes over two hundred
			 // comparisons. Only the first match counts.
			 if (countryCode.equals("AL")) {
				 // Albania
				 location = new Location("geoip");
				 // Latitude is in degrees north, negative for south; longitude is in degrees east,
				 // negative for west. Both are positive here, so the point lies north of the
				 // equator and east of Greenwich.
				 location.setLatitude(41);
				 location.setLongitude(20);
			 } else
			 if (countryCode.equals("DZ")) {
				 // Algeria
				 location = new Location("geoip");
				 location.setLatitude(28);
				 location.setLongitude(3);
			 } else
			 if (countryCode.equals("AS")) {
				 // American Samoa
				 location = new Location("geoip");
				 // Negative latitude and longitude, -14.3333 and -170, put this point south of the
				 // equator and west of Greenwich.
				 location.setLatitude(-14.3333);
				 location.setLongitude(-170);
			 } else
			 if (countryCode.equals("AD")) {
				 // Andorra
				 location = new Location("geoip");
				 location.setLatitude(42.5);
				 location.setLongitude(1.6);
			 } else
			 if (countryCode.equals("AO")) {
				 // Angola
				 location = new Location("geoip");
				 location.setLatitude(-12.5);
				 location.setLongitude(18.5);
			 } else
			 if (countryCode.equals("AI")) {
				 // Anguilla
				 location = new Location("geoip");
				 // Fractions such as .25, .3333, .6667 and .1667 are a quarter, a third, two
				 // thirds and a sixth of a degree, written to four decimals; 18.25 is 18 degrees
				 // 15 minutes and -63.1667 is 63 degrees 10 minutes west.
				 location.setLatitude(18.25);
				 location.setLongitude(-63.1667);
			 } else
			 if (countryCode.equals("AQ")) {
				 // Antarctica
				 location = new Location("geoip");
				 // -90 is the South Pole, where all meridians meet, so the longitude of 0 does not
				 // change the point; it is the southernmost latitude in the table.
				 location.setLatitude(-90);
				 location.setLongitude(0);
			 } else
			 if (countryCode.equals("AG")) {
				 // Antigua and Barbuda
				 location = new Location("geoip");
				 location.setLatitude(17.05);
				 location.setLongitude(-61.8);
			 } else
			 if (countryCode.equals("AR")) {
				 // Argentina
				 location = new Location("geoip");
				 // Worked case: AR sets -34 and -64, a point south of the equator and west of
				 // Greenwich.
				 location.setLatitude(-34);
				 location.setLongitude(-64);
			 } else
			 if (countryCode.equals("AM")) {
				 // Armenia
				 location = new Location("geoip");
				 location.setLatitude(40);
				 location.setLongitude(45);
			 } else
			 if (countryCode.equals("AW")) {
				 // Aruba
				 location = new Location("geoip");
				 location.setLatitude(12.5);
				 location.setLongitude(-69.9667);
			 } else
			 if (countryCode.equals("AU")) {
				 // Australia
				 location = new Location("geoip");
				 location.setLatitude(-27);
				 location.setLongitude(133);
			 } else
			 if (countryCode.equals("AT")) {
				 // Austria
				 location = new Location("geoip");
				 // Both values are a third of a degree past a whole number: 47.3333 is 47 degrees
				 // 20 minutes north and 13.3333 is 13 degrees 20 minutes east.
				 location.setLatitude(47.3333);
				 location.setLongitude(13.3333);
			 } else
			 if (countryCode.equals("AZ")) {
				 // Azerbaijan
				 location = new Location("geoip");
				 location.setLatitude(40.5);
				 location.setLongitude(47.5);
			 } else
			 if (countryCode.equals("BS")) {
				 // Bahamas
				 location = new Location("geoip");
				 location.setLatitude(24.25);
				 location.setLongitude(-76);
			 } else
			 if (countryCode.equals("BH")) {
				 // Bahrain
				 location = new Location("geoip");
				 location.setLatitude(26);
				 location.setLongitude(50.55);
			 } else
			 if (countryCode.equals("BD")) {
				 // Bangladesh
				 location = new Location("geoip");
				 location.setLatitude(24);
				 location.setLongitude(90);
			 } else
			 if (countryCode.equals("BB")) {
				 // Barbados
				 location = new Location("geoip");
				 location.setLatitude(13.1667);
				 location.setLongitude(-59.5333);
			 } else
			 if (countryCode.equals("BY")) {
				 // Belarus
				 location = new Location("geoip");
				 location.setLatitude(53);
				 location.setLongitude(28);
			 } else
			 if (countryCode.equals("BE")) {
				 // Belgium
				 location = new Location("geoip");
				 location.setLatitude(50.8333);
				 location.setLongitude(4);
			 } else
			 if (countryCode.equals("BZ")) {
				 // Belize
				 location = new Location("geoip");
				 location.setLatitude(17.25);
				 location.setLongitude(-88.75);
			 } else
			 if (countryCode.equals("BJ")) {
				 // Benin
				 location = new Location("geoip");
				 location.setLatitude(9.5);
				 location.setLongitude(2.25);
			 } else
			 if (countryCode.equals("BM")) {
				 // Bermuda
				 location = new Location("geoip");
				 location.setLatitude(32.3333);
				 location.setLongitude(-64.75);
			 } else
			 if (countryCode.equals("BT")) {
				 // Bhutan
				 location = new Location("geoip");
				 location.setLatitude(27.5);
				 location.setLongitude(90.5);
			 } else
			 if (countryCode.equals("BO")) {
				 // Bolivia
				 location = new Location("geoip");
				 location.setLatitude(-17);
				 location.setLongitude(-65);
			 } else
			 if (countryCode.equals("BA")) {
				 // Bosnia and Herzegovina
				 location = new Location("geoip");
				 location.setLatitude(44);
				 location.setLongitude(18);
			 } else
			 if (countryCode.equals("BW")) {
				 // Botswana
				 location = new Location("geoip");
				 location.setLatitude(-22);
				 location.setLongitude(24);
			 } else
			 if (countryCode.equals("BV")) {
				 // Bouvet Island
				 location = new Location("geoip");
				 location.setLatitude(-54.4333);
				 location.setLongitude(3.4);
			 } else
			 if (countryCode.equals("BR")) {
				 // Brazil
				 location = new Location("geoip");
				 // Large countries get a single central point, so a result from this table can lie
				 // far from the user; BR gets -10, -55 wherever in the country the device is.
				 location.setLatitude(-10);
				 location.setLongitude(-55);
			 } else
			 if (countryCode.equals("IO")) {
				 // British Indian Ocean Territory
				 location = new Location("geoip");
				 location.setLatitude(-6);
				 location.setLongitude(71.5);
			 } else
			 if (countryCode.equals("BN")) {
				 // Brunei Darussalam
				 location = new Location("geoip");
				 location.setLatitude(4.5);
				 location.setLongitude(114.6667);
			 } else
			 if (countryCode.equals("BG")) {
				 // Bulgaria
				 location = new Location("geoip");
				 location.setLatitude(43);
				 location.setLongitude(25);
			 } else
			 if (countryCode.equals("BF")) {
				 // Burkina Faso
				 location = new Location("geoip");
				 location.setLatitude(13);
				 location.setLongitude(-2);
			 } else
			 if (countryCode.equals("BI")) {
				 // Burundi
				 location = new Location("geoip");
				 location.setLatitude(-3.5);
				 location.setLongitude(30);
			 } else
			 if (countryCode.equals("KH")) {
				 // Cambodia
				 location = new Location("geoip");
				 location.setLatitude(13);
				 location.setLongitude(105);
			 } else
			 if (countryCode.equals("CM")) {
				 // Cameroon
				 location = new Location("geoip");
				 location.setLatitude(6);
				 location.setLongitude(12);
			 } else
			 if (countryCode.equals("CA")) {
				 // Canada
				 location = new Location("geoip");
				 // CA maps to 60, -95. A listener that needs more than a country-level estimate
				 // cannot tell this apart from a geo-IP point, because the provider is the same.
				 location.setLatitude(60);
				 location.setLongitude(-95);
			 } else
			 if (countryCode.equals("CV")) {
				 // Cape Verde
				 location = new Location("geoip");
				 location.setLatitude(16);
				 location.setLongitude(-24);
			 } else
			 if (countryCode.equals("KY")) {
				 // Cayman Islands
				 location = new Location("geoip");
				 location.setLatitude(19.5);
				 location.setLongitude(-80.5);
			 } else
			 if (countryCode.equals("CF")) {
				 // Central African Republic
				 location = new Location("geoip");
				 location.setLatitude(7);
				 location.setLongitude(21);
			 } else
			 if (countryCode.equals("TD")) {
				 // Chad
				 location = new Location("geoip");
				 location.setLatitude(15);
				 location.setLongitude(19);
			 } else
			 if (countryCode.equals("CL")) {
				 // Chile
				 location = new Location("geoip");
				 location.setLatitude(-30);
				 location.setLongitude(-71);
			 } else
			 if (countryCode.equals("CN")) {
				 // China
				 location = new Location("geoip");
				 location.setLatitude(35);
				 location.setLongitude(105);
			 } else
			 if (countryCode.equals("CX")) {
				 // Christmas Island
				 location = new Location("geoip");
				 location.setLatitude(-10.5);
				 location.setLongitude(105.6667);
			 } else
			 if (countryCode.equals("CC")) {
				 // Cocos (Keeling) Islands
				 location = new Location("geoip");
				 location.setLatitude(-12.5);
				 location.setLongitude(96.8333);
			 } else
			 if (countryCode.equals("CO")) {
				 // Colombia
				 location = new Location("geoip");
				 location.setLatitude(4);
				 location.setLongitude(-72);
			 } else
			 if (countryCode.equals("KM")) {
				 // Comoros
				 location = new Location("geoip");
				 location.setLatitude(-12.1667);
				 location.setLongitude(44.25);
			 } else
			 if (countryCode.equals("CG")) {
				 // Congo
				 location = new Location("geoip");
				 location.setLatitude(-1);
				 location.setLongitude(15);
			 } else
			 if (countryCode.equals("CD")) {
				 // Congo, The Democratic Republic of the
				 location = new Location("geoip");
				 // A latitude of 0 lies on the equator. Zero is a real coordinate here, not a
				 // missing marker, because callers check for a null Location rather than zero
				 // values.
				 location.setLatitude(0);
				 location.setLongitude(25);
			 } else
			 if (countryCode.equals("CK")) {
				 // Cook Islands
				 location = new Location("geoip");
				 location.setLatitude(-21.2333);
				 location.setLongitude(-159.7667);
			 } else
			 if (countryCode.equals("CR")) {
				 // Costa Rica
				 location = new Location("geoip");
				 location.setLatitude(10);
				 location.setLongitude(-84);
			 } else
			 if (countryCode.equals("CI")) {
				 // Cote D'Ivoire
				 location = new Location("geoip");
				 location.setLatitude(8);
				 location.setLongitude(-5);
			 } else
			 if (countryCode.equals("HR")) {
				 // Croatia
				 location = new Location("geoip");
				 location.setLatitude(45.1667);
				 location.setLongitude(15.5);
			 } else
			 if (countryCode.equals("CU")) {
				 // Cuba
				 location = new Location("geoip");
				 location.setLatitude(21.5);
				 location.setLongitude(-80);
			 } else
			 if (countryCode.equals("CY")) {
				 // Cyprus
				 location = new Location("geoip");
				 location.setLatitude(35);
				 location.setLongitude(33);
			 } else
			 if (countryCode.equals("CZ")) {
				 // Czech Republic
				 location = new Location("geoip");
				 location.setLatitude(49.75);
				 location.setLongitude(15.5);
			 } else
			 if (countryCode.equals("DK")) {
				 // Denmark
				 location = new Location("geoip");
				 location.setLatitude(56);
				 location.setLongitude(10);
			 } else
			 if (countryCode.equals("DJ")) {
				 // Djibouti
				 location = new Location("geoip");
				 location.setLatitude(11.5);
				 location.setLongitude(43);
			 } else
			 if (countryCode.equals("DM")) {
				 // Dominica
				 location = new Location("geoip");
				 location.setLatitude(15.4167);
				 location.setLongitude(-61.3333);
			 } else
			 if (countryCode.equals("DO")) {
				 // Dominican Republic
				 location = new Location("geoip");
				 location.setLatitude(19);
				 location.setLongitude(-70.6667);
			 } else
			 if (countryCode.equals("EC")) {
				 // Ecuador
				 location = new Location("geoip");
				 location.setLatitude(-2);
				 location.setLongitude(-77.5);
			 } else
			 if (countryCode.equals("EG")) {
				 // Egypt
				 location = new Location("geoip");
				 location.setLatitude(27);
				 location.setLongitude(30);
			 } else
			 if (countryCode.equals("SV")) {
				 // El Salvador
				 location = new Location("geoip");
				 location.setLatitude(13.8333);
				 location.setLongitude(-88.9167);
			 } else
			 if (countryCode.equals("GQ")) {
				 // Equatorial Guinea
				 location = new Location("geoip");
				 location.setLatitude(2);
				 location.setLongitude(10);
			 } else
			 if (countryCode.equals("ER")) {
				 // Eritrea
				 location = new Location("geoip");
				 location.setLatitude(15);
				 location.setLongitude(39);
			 } else
			 if (countryCode.equals("EE")) {
				 // Estonia
				 location = new Location("geoip");
				 location.setLatitude(59);
				 location.setLongitude(26);
			 } else
			 if (countryCode.equals("ET")) {
				 // Ethiopia
				 location = new Location("geoip");
				 location.setLatitude(8);
				 location.setLongitude(38);
			 } else
			 if (countryCode.equals("FK")) {
				 // Falkland Islands (Malvinas)
				 location = new Location("geoip");
				 location.setLatitude(-51.75);
				 location.setLongitude(-59);
			 } else
			 if (countryCode.equals("FO")) {
				 // Faroe Islands
				 location = new Location("geoip");
				 location.setLatitude(62);
				 location.setLongitude(-7);
			 } else
			 if (countryCode.equals("FJ")) {
				 // Fiji
				 location = new Location("geoip");
				 // Longitudes near ±180 wrap around: FJ at 175 and TO at -175 are only 10 degrees
				 // apart across the antimeridian, although their numbers differ by 350.
				 location.setLatitude(-18);
				 location.setLongitude(175);
			 } else
			 if (countryCode.equals("FI")) {
				 // Finland
				 location = new Location("geoip");
				 location.setLatitude(64);
				 location.setLongitude(26);
			 } else
			 if (countryCode.equals("FR")) {
				 // France
				 location = new Location("geoip");
				 location.setLatitude(46);
				 location.setLongitude(2);
			 } else
			 if (countryCode.equals("GF")) {
				 // French Guiana
				 location = new Location("geoip");
				 location.setLatitude(4);
				 location.setLongitude(-53);
			 } else
			 if (countryCode.equals("PF")) {
				 // French Polynesia
				 location = new Location("geoip");
				 location.setLatitude(-15);
				 location.setLongitude(-140);
			 } else
			 if (countryCode.equals("TF")) {
				 // French Southern Territories
				 location = new Location("geoip");
				 location.setLatitude(-43);
				 location.setLongitude(67);
			 } else
			 if (countryCode.equals("GA")) {
				 // Gabon
				 location = new Location("geoip");
				 location.setLatitude(-1);
				 location.setLongitude(11.75);
			 } else
			 if (countryCode.equals("GM")) {
				 // Gambia
				 location = new Location("geoip");
				 location.setLatitude(13.4667);
				 location.setLongitude(-16.5667);
			 } else
			 if (countryCode.equals("GE")) {
				 // Georgia
				 location = new Location("geoip");
				 location.setLatitude(42);
				 location.setLongitude(43.5);
			 } else
			 if (countryCode.equals("DE")) {
				 // Germany
				 location = new Location("geoip");
				 // DE gives 51, 9; this is the value used when the JSON response carries
				 // country_code DE but no coordinates.
				 location.setLatitude(51);
				 location.setLongitude(9);
			 } else
			 if (countryCode.equals("GH")) {
				 // Ghana
				 location = new Location("geoip");
				 location.setLatitude(8);
				 location.setLongitude(-2);
			 } else
			 if (countryCode.equals("GI")) {
				 // Gibraltar
				 location = new Location("geoip");
				 location.setLatitude(36.1833);
				 location.setLongitude(-5.3667);
			 } else
			 if (countryCode.equals("GR")) {
				 // Greece
				 location = new Location("geoip");
				 location.setLatitude(39);
				 location.setLongitude(22);
			 } else
			 if (countryCode.equals("GL")) {
				 // Greenland
				 location = new Location("geoip");
				 location.setLatitude(72);
				 location.setLongitude(-40);
			 } else
			 if (countryCode.equals("GD")) {
				 // Grenada
				 location = new Location("geoip");
				 location.setLatitude(12.1167);
				 location.setLongitude(-61.6667);
			 } else
			 if (countryCode.equals("GP")) {
				 // Guadeloupe
				 location = new Location("geoip");
				 location.setLatitude(16.25);
				 location.setLongitude(-61.5833);
			 } else
			 if (countryCode.equals("GU")) {
				 // Guam
				 location = new Location("geoip");
				 location.setLatitude(13.4667);
				 location.setLongitude(144.7833);
			 } else
			 if (countryCode.equals("GT")) {
				 // Guatemala
				 location = new Location("geoip");
				 location.setLatitude(15.5);
				 location.setLongitude(-90.25);
			 } else
			 if (countryCode.equals("GG")) {
				 // Guernsey
				 location = new Location("geoip");
				 location.setLatitude(49.5);
				 location.setLongitude(-2.56);
			 } else
			 if (countryCode.equals("GN")) {
				 // Guinea
				 location = new Location("geoip");
				 location.setLatitude(11);
				 location.setLongitude(-10);
			 } else
			 if (countryCode.equals("GW")) {
				 // Guinea-Bissau
				 location = new Location("geoip");
				 location.setLatitude(12);
				 location.setLongitude(-15);
			 } else
			 if (countryCode.equals("GY")) {
				 // Guyana
				 location = new Location("geoip");
				 location.setLatitude(5);
				 location.setLongitude(-59);
			 } else
			 if (countryCode.equals("HT")) {
				 // Haiti
				 location = new Location("geoip");
				 location.setLatitude(19);
				 location.setLongitude(-72.4167);
			 } else
			 if (countryCode.equals("HM")) {
				 // Heard Island and Mcdonald Islands
				 location = new Location("geoip");
				 location.setLatitude(-53.1);
				 location.setLongitude(72.5167);
			 } else
			 if (countryCode.equals("VA")) {
				 // Holy See (Vatican City State)
				 location = new Location("geoip");
				 location.setLatitude(41.9);
				 location.setLongitude(12.45);
			 } else
			 if (countryCode.equals("HN")) {
				 // Honduras
				 location = new Location("geoip");
				 location.setLatitude(15);
				 location.setLongitude(-86.5);
			 } else
			 if (countryCode.equals("HK")) {
				 // Hong Kong
				 location = new Location("geoip");
				 location.setLatitude(22.25);
				 location.setLongitude(114.1667);
			 } else
			 if (countryCode.equals("HU")) {
				 // Hungary
				 location = new Location("geoip");
				 location.setLatitude(47);
				 location.setLongitude(20);
			 } else
			 if (countryCode.equals("IS")) {
				 // Iceland
				 location = new Location("geoip");
				 location.setLatitude(65);
				 location.setLongitude(-18);
			 } else
			 if (countryCode.equals("IN")) {
				 // India
				 location = new Location("geoip");
				 location.setLatitude(20);
				 location.setLongitude(77);
			 } else
			 if (countryCode.equals("ID")) {
				 // Indonesia
				 location = new Location("geoip");
				 location.setLatitude(-5);
				 location.setLongitude(120);
			 } else
			 if (countryCode.equals("IR")) {
				 // Iran, Islamic Republic of
				 location = new Location("geoip");
				 location.setLatitude(32);
				 location.setLongitude(53);
			 } else
			 if (countryCode.equals("IQ")) {
				 // Iraq
				 location = new Location("geoip");
				 location.setLatitude(33);
				 location.setLongitude(44);
			 } else
			 if (countryCode.equals("IE")) {
				 // Ireland
				 location = new Location("geoip");
				 location.setLatitude(53);
				 location.setLongitude(-8);
			 } else
			 if (countryCode.equals("IM")) {
				 // Isle of Man
				 location = new Location("geoip");
				 location.setLatitude(54.23);
				 location.setLongitude(-4.55);
			 } else
			 if (countryCode.equals("IL")) {
				 // Israel
				 location = new Location("geoip");
				 location.setLatitude(31.5);
				 location.setLongitude(34.75);
			 } else
			 if (countryCode.equals("IT")) {
				 // Italy
				 location = new Location("geoip");
				 location.setLatitude(42.8333);
				 location.setLongitude(12.8333);
			 } else
			 if (countryCode.equals("JM")) {
				 // Jamaica
				 location = new Location("geoip");
				 location.setLatitude(18.25);
				 location.setLongitude(-77.5);
			 } else
			 if (countryCode.equals("JP")) {
				 // Japan
				 location = new Location("geoip");
				 location.setLatitude(36);
				 location.setLongitude(138);
			 } else
			 if (countryCode.equals("JE")) {
				 // Jersey
				 location = new Location("geoip");
				 location.setLatitude(49.21);
				 location.setLongitude(-2.13);
			 } else
			 if (countryCode.equals("JO")) {
				 // Jordan
				 location = new Location("geoip");
				 location.setLatitude(31);
				 location.setLongitude(36);
			 } else
			 if (countryCode.equals("KZ")) {
				 // Kazakhstan
				 location = new Location("geoip");
				 location.setLatitude(48);
				 location.setLongitude(68);
			 } else
			 if (countryCode.equals("KE")) {
				 // Kenya
				 location = new Location("geoip");
				 location.setLatitude(1);
				 location.setLongitude(38);
			 } else
			 if (countryCode.equals("KI")) {
				 // Kiribati
				 location = new Location("geoip");
				 location.setLatitude(1.4167);
				 location.setLongitude(173);
			 } else
			 if (countryCode.equals("KP")) {
				 // Korea, Democratic People's Republic of
				 location = new Location("geoip");
				 location.setLatitude(40);
				 location.setLongitude(127);
			 } else
			 if (countryCode.equals("KR")) {
				 // Korea, Republic of
				 location = new Location("geoip");
				 location.setLatitude(37);
				 location.setLongitude(127.5);
			 } else
			 if (countryCode.equals("KW")) {
				 // Kuwait
				 location = new Location("geoip");
				 location.setLatitude(29.3375);
				 location.setLongitude(47.6581);
			 } else
			 if (countryCode.equals("KG")) {
				 // Kyrgyzstan
				 location = new Location("geoip");
				 location.setLatitude(41);
				 location.setLongitude(75);
			 } else
			 if (countryCode.equals("LA")) {
				 // Lao People's Democratic Republic
				 location = new Location("geoip");
				 location.setLatitude(18);
				 location.setLongitude(105);
			 } else
			 if (countryCode.equals("LV")) {
				 // Latvia
				 location = new Location("geoip");
				 location.setLatitude(57);
				 location.setLongitude(25);
			 } else
			 if (countryCode.equals("LB")) {
				 // Lebanon
				 location = new Location("geoip");
				 location.setLatitude(33.8333);
				 location.setLongitude(35.8333);
			 } else
			 if (countryCode.equals("LS")) {
				 // Lesotho
				 location = new Location("geoip");
				 location.setLatitude(-29.5);
				 location.setLongitude(28.5);
			 } else
			 if (countryCode.equals("LR")) {
				 // Liberia
				 location = new Location("geoip");
				 location.setLatitude(6.5);
				 location.setLongitude(-9.5);
			 } else
			 if (countryCode.equals("LY")) {
				 // Libyan Arab Jamahiriya
				 location = new Location("geoip");
				 location.setLatitude(25);
				 location.setLongitude(17);
			 } else
			 if (countryCode.equals("LI")) {
				 // Liechtenstein
				 location = new Location("geoip");
				 location.setLatitude(47.1667);
				 location.setLongitude(9.5333);
			 } else
			 if (countryCode.equals("LT")) {
				 // Lithuania
				 location = new Location("geoip");
				 location.setLatitude(56);
				 location.setLongitude(24);
			 } else
			 if (countryCode.equals("LU")) {
				 // Luxembourg
				 location = new Location("geoip");
				 location.setLatitude(49.75);
				 location.setLongitude(6.1667);
			 } else
			 if (countryCode.equals("MO")) {
				 // Macao
				 location = new Location("geoip");
				 location.setLatitude(22.1667);
				 location.setLongitude(113.55);
			 } else
			 if (countryCode.equals("MK")) {
				 // Macedonia, The Former Yugoslav Republic of
				 location = new Location("geoip");
				 location.setLatitude(41.8333);
				 location.setLongitude(22);
			 } else
			 if (countryCode.equals("MG")) {
				 // Madagascar
				 location = new Location("geoip");
				 location.setLatitude(-20);
				 location.setLongitude(47);
			 } else
			 if (countryCode.equals("MW")) {
				 // Malawi
				 location = new Location("geoip");
				 location.setLatitude(-13.5);
				 location.setLongitude(34);
			 } else
			 if (countryCode.equals("MY")) {
				 // Malaysia
				 location = new Location("geoip");
				 location.setLatitude(2.5);
				 location.setLongitude(112.5);
			 } else
			 if (countryCode.equals("MV")) {
				 // Maldives
				 location = new Location("geoip");
				 location.setLatitude(3.25);
				 location.setLongitude(73);
			 } else
			 if (countryCode.equals("ML")) {
				 // Mali
				 location = new Location("geoip");
				 location.setLatitude(17);
				 location.setLongitude(-4);
			 } else
			 if (countryCode.equals("MT")) {
				 // Malta
				 location = new Location("geoip");
				 location.setLatitude(35.8333);
				 location.setLongitude(14.5833);
			 } else
			 if (countryCode.equals("MH")) {
				 // Marshall Islands
				 location = new Location("geoip");
				 location.setLatitude(9);
				 location.setLongitude(168);
			 } else
			 if (countryCode.equals("MQ")) {
				 // Martinique
				 location = new Location("geoip");
				 location.setLatitude(14.6667);
				 location.setLongitude(-61);
			 } else
			 if (countryCode.equals("MR")) {
				 // Mauritania
				 location = new Location("geoip");
				 location.setLatitude(20);
				 location.setLongitude(-12);
			 } else
			 if (countryCode.equals("MU")) {
				 // Mauritius
				 location = new Location("geoip");
				 location.setLatitude(-20.2833);
				 location.setLongitude(57.55);
			 } else
			 if (countryCode.equals("YT")) {
				 // Mayotte
				 location = new Location("geoip");
				 location.setLatitude(-12.8333);
				 location.setLongitude(45.1667);
			 } else
			 if (countryCode.equals("MX")) {
				 // Mexico
				 location = new Location("geoip");
				 location.setLatitude(23);
				 location.setLongitude(-102);
			 } else
			 if (countryCode.equals("FM")) {
				 // Micronesia, Federated States of
				 location = new Location("geoip");
				 location.setLatitude(6.9167);
				 location.setLongitude(158.25);
			 } else
			 if (countryCode.equals("MD")) {
				 // Moldova, Republic of
				 location = new Location("geoip");
				 location.setLatitude(47);
				 location.setLongitude(29);
			 } else
			 if (countryCode.equals("MC")) {
				 // Monaco
				 location = new Location("geoip");
				 location.setLatitude(43.7333);
				 location.setLongitude(7.4);
			 } else
			 if (countryCode.equals("MN")) {
				 // Mongolia
				 location = new Location("geoip");
				 location.setLatitude(46);
				 location.setLongitude(105);
			 } else
			 if (countryCode.equals("ME")) {
				 // Montenegro
				 location = new Location("geoip");
				 location.setLatitude(42);
				 location.setLongitude(19);
			 } else
			 if (countryCode.equals("MS")) {
				 // Montserrat
				 location = new Location("geoip");
				 location.setLatitude(16.75);
				 location.setLongitude(-62.2);
			 } else
			 if (countryCode.equals("MA")) {
				 // Morocco
				 location = new Location("geoip");
				 location.setLatitude(32);
				 location.setLongitude(-5);
			 } else
			 if (countryCode.equals("MZ")) {
				 // Mozambique
				 location = new Location("geoip");
				 location.setLatitude(-18.25);
				 location.setLongitude(35);
			 } else
			 if (countryCode.equals("MM")) {
				 // Myanmar
				 location = new Location("geoip");
				 location.setLatitude(22);
				 location.setLongitude(98);
			 } else
			 if (countryCode.equals("NA")) {
				 // Namibia
				 location = new Location("geoip");
				 location.setLatitude(-22);
				 location.setLongitude(17);
			 } else
			 if (countryCode.equals("NR")) {
				 // Nauru
				 location = new Location("geoip");
				 // -0.5333 lies just south of the equator. The sign alone decides the hemisphere,
				 // however small the value.
				 location.setLatitude(-0.5333);
				 location.setLongitude(166.9167);
			 } else
			 if (countryCode.equals("NP")) {
				 // Nepal
				 location = new Location("geoip");
				 location.setLatitude(28);
				 location.setLongitude(84);
			 } else
			 if (countryCode.equals("NL")) {
				 // Netherlands
				 location = new Location("geoip");
				 location.setLatitude(52.5);
				 location.setLongitude(5.75);
			 } else
			 if (countryCode.equals("AN")) {
				 // Netherlands Antilles
				 location = new Location("geoip");
				 location.setLatitude(12.25);
				 location.setLongitude(-68.75);
			 } else
			 if (countryCode.equals("NC")) {
				 // New Caledonia
				 location = new Location("geoip");
				 location.setLatitude(-21.5);
				 location.setLongitude(165.5);
			 } else
			 if (countryCode.equals("NZ")) {
				 // New Zealand
				 location = new Location("geoip");
				 location.setLatitude(-41);
				 location.setLongitude(174);
			 } else
			 if (countryCode.equals("NI")) {
				 // Nicaragua
				 location = new Location("geoip");
				 location.setLatitude(13);
				 location.setLongitude(-85);
			 } else
			 if (countryCode.equals("NE")) {
				 // Niger
				 location = new Location("geoip");
				 location.setLatitude(16);
				 location.setLongitude(8);
			 } else
			 if (countryCode.equals("NG")) {
				 // Nigeria
				 location = new Location("geoip");
				 location.setLatitude(10);
				 location.setLongitude(8);
			 } else
			 if (countryCode.equals("NU")) {
				 // Niue
				 location = new Location("geoip");
				 location.setLatitude(-19.0333);
				 location.setLongitude(-169.8667);
			 } else
			 if (countryCode.equals("NF")) {
				 // Norfolk Island
				 location = new Location("geoip");
				 location.setLatitude(-29.0333);
				 location.setLongitude(167.95);
			 } else
			 if (countryCode.equals("MP")) {
				 // Northern Mariana Islands
				 location = new Location("geoip");
				 location.setLatitude(15.2);
				 location.setLongitude(145.75);
			 } else
			 if (countryCode.equals("NO")) {
				 // Norway
				 location = new Location("geoip");
				 location.setLatitude(62);
				 location.setLongitude(10);
			 } else
			 if (countryCode.equals("OM")) {
				 // Oman
				 location = new Location("geoip");
				 location.setLatitude(21);
				 location.setLongitude(57);
			 } else
			 if (countryCode.equals("PK")) {
				 // Pakistan
				 location = new Location("geoip");
				 location.setLatitude(30);
				 location.setLongitude(70);
			 } else
			 if (countryCode.equals("PW")) {
				 // Palau
				 location = new Location("geoip");
				 location.setLatitude(7.5);
				 location.setLongitude(134.5);
			 } else
			 if (countryCode.equals("PS")) {
				 // Palestinian Territory, Occupied
				 location = new Location("geoip");
				 location.setLatitude(32);
				 location.setLongitude(35.25);
			 } else
			 if (countryCode.equals("PA")) {
				 // Panama
				 location = new Location("geoip");
				 location.setLatitude(9);
				 location.setLongitude(-80);
			 } else
			 if (countryCode.equals("PG")) {
				 // Papua New Guinea
				 location = new Location("geoip");
				 location.setLatitude(-6);
				 location.setLongitude(147);
			 } else
			 if (countryCode.equals("PY")) {
				 // Paraguay
				 location = new Location("geoip");
				 location.setLatitude(-23);
				 location.setLongitude(-58);
			 } else
			 if (countryCode.equals("PE")) {
				 // Peru
				 location = new Location("geoip");
				 location.setLatitude(-10);
				 location.setLongitude(-76);
			 } else
			 if (countryCode.equals("PH")) {
				 // Philippines
				 location = new Location("geoip");
				 location.setLatitude(13);
				 location.setLongitude(122);
			 } else
			 if (countryCode.equals("PN")) {
				 // Pitcairn
				 location = new Location("geoip");
				 location.setLatitude(-24.7);
				 location.setLongitude(-127.4);
			 } else
			 if (countryCode.equals("PL")) {
				 // Poland
				 location = new Location("geoip");
				 location.setLatitude(52);
				 location.setLongitude(20);
			 } else
			 if (countryCode.equals("PT")) {
				 // Portugal
				 location = new Location("geoip");
				 location.setLatitude(39.5);
				 location.setLongitude(-8);
			 } else
			 if (countryCode.equals("PR")) {
				 // Puerto Rico
				 location = new Location("geoip");
				 location.setLatitude(18.25);
				 location.setLongitude(-66.5);
			 } else
			 if (countryCode.equals("QA")) {
				 // Qatar
				 location = new Location("geoip");
				 location.setLatitude(25.5);
				 location.setLongitude(51.25);
			 } else
			 if (countryCode.equals("RE")) {
				 // Reunion
				 location = new Location("geoip");
				 location.setLatitude(-21.1);
				 location.setLongitude(55.6);
			 } else
			 if (countryCode.equals("RO")) {
				 // Romania
				 location = new Location("geoip");
				 location.setLatitude(46);
				 location.setLongitude(25);
			 } else
			 if (countryCode.equals("RU")) {
				 // Russian Federation
				 location = new Location("geoip");
				 // One point stands for the whole country: RU is always 60, 100, whichever source
				 // supplied the code.
				 location.setLatitude(60);
				 location.setLongitude(100);
			 } else
			 if (countryCode.equals("RW")) {
				 // Rwanda
				 location = new Location("geoip");
				 location.setLatitude(-2);
				 location.setLongitude(30);
			 } else
			 if (countryCode.equals("SH")) {
				 // Saint Helena
				 location = new Location("geoip");
				 location.setLatitude(-15.9333);
				 location.setLongitude(-5.7);
			 } else
			 if (countryCode.equals("KN")) {
				 // Saint Kitts and Nevis
				 location = new Location("geoip");
				 location.setLatitude(17.3333);
				 location.setLongitude(-62.75);
			 } else
			 if (countryCode.equals("LC")) {
				 // Saint Lucia
				 location = new Location("geoip");
				 location.setLatitude(13.8833);
				 location.setLongitude(-61.1333);
			 } else
			 if (countryCode.equals("PM")) {
				 // Saint Pierre and Miquelon
				 location = new Location("geoip");
				 location.setLatitude(46.8333);
				 location.setLongitude(-56.3333);
			 } else
			 if (countryCode.equals("VC")) {
				 // Saint Vincent and the Grenadines
				 location = new Location("geoip");
				 location.setLatitude(13.25);
				 location.setLongitude(-61.2);
			 } else
			 if (countryCode.equals("WS")) {
				 // Samoa
				 location = new Location("geoip");
				 location.setLatitude(-13.5833);
				 location.setLongitude(-172.3333);
			 } else
			 if (countryCode.equals("SM")) {
				 // San Marino
				 location = new Location("geoip");
				 location.setLatitude(43.7667);
				 location.setLongitude(12.4167);
			 } else
			 if (countryCode.equals("ST")) {
				 // Sao Tome and Principe
				 location = new Location("geoip");
				 location.setLatitude(1);
				 location.setLongitude(7);
			 } else
			 if (countryCode.equals("SA")) {
				 // Saudi Arabia
				 location = new Location("geoip");
				 location.setLatitude(25);
				 location.setLongitude(45);
			 } else
			 if (countryCode.equals("SN")) {
				 // Senegal
				 location = new Location("geoip");
				 location.setLatitude(14);
				 location.setLongitude(-14);
			 } else
			 if (countryCode.equals("RS")) {
				 // Serbia
				 location = new Location("geoip");
				 location.setLatitude(44);
				 location.setLongitude(21);
			 } else
			 if (countryCode.equals("SC")) {
				 // Seychelles
				 location = new Location("geoip");
				 location.setLatitude(-4.5833);
				 location.setLongitude(55.6667);
			 } else
			 if (countryCode.equals("SL")) {
				 // Sierra Leone
				 location = new Location("geoip");
				 location.setLatitude(8.5);
				 location.setLongitude(-11.5);
			 } else
			 if (countryCode.equals("SG")) {
				 // Singapore
				 location = new Location("geoip");
				 // Small territories get points with several decimals, here 1.3667, 103.8. The
				 // exact value is only a country-level estimate, like every other entry.
				 location.setLatitude(1.3667);
				 location.setLongitude(103.8);
			 } else
			 if (countryCode.equals("SK")) {
				 // Slovakia
				 location = new Location("geoip");
				 location.setLatitude(48.6667);
				 location.setLongitude(19.5);
			 } else
			 if (countryCode.equals("SI")) {
				 // Slovenia
				 location = new Location("geoip");
				 location.setLatitude(46);
				 location.setLongitude(15);
			 } else
			 if (countryCode.equals("SB")) {
				 // Solomon Islands
				 location = new Location("geoip");
				 location.setLatitude(-8);
				 location.setLongitude(159);
			 } else
			 if (countryCode.equals("SO")) {
				 // Somalia
				 location = new Location("geoip");
				 location.setLatitude(10);
				 location.setLongitude(49);
			 } else
			 if (countryCode.equals("ZA")) {
				 // South Africa
				 location = new Location("geoip");
				 location.setLatitude(-29);
				 location.setLongitude(24);
			 } else
			 if (countryCode.equals("GS")) {
				 // South Georgia and the South Sandwich Islands
				 location = new Location("geoip");
				 location.setLatitude(-54.5);
				 location.setLongitude(-37);
			 } else
			 if (countryCode.equals("ES")) {
				 // Spain
				 location = new Location("geoip");
				 location.setLatitude(40);
				 location.setLongitude(-4);
			 } else
			 if (countryCode.equals("LK")) {
				 // Sri Lanka
				 location = new Location("geoip");
				 location.setLatitude(7);
				 location.setLongitude(81);
			 } else
			 if (countryCode.equals("SD")) {
				 // Sudan
				 location = new Location("geoip");
				 location.setLatitude(15);
				 location.setLongitude(30);
			 } else
			 if (countryCode.equals("SR")) {
				 // Suriname
				 location = new Location("geoip");
				 location.setLatitude(4);
				 location.setLongitude(-56);
			 } else
			 if (countryCode.equals("SJ")) {
				 // Svalbard and Jan Mayen
				 location = new Location("geoip");
				 // 78 is the largest latitude in the table and -90 for AQ the smallest; every
				 // entry stays within ±90 latitude and ±180 longitude, with 178 for TV and -176.2
				 // for WF at the longitude extremes.
				 location.setLatitude(78);
				 location.setLongitude(20);
			 } else
			 if (countryCode.equals("SZ")) {
				 // Swaziland
				 location = new Location("geoip");
				 location.setLatitude(-26.5);
				 location.setLongitude(31.5);
			 } else
			 if (countryCode.equals("SE")) {
				 // Sweden
				 location = new Location("geoip");
				 location.setLatitude(62);
				 location.setLongitude(15);
			 } else
			 if (countryCode.equals("CH")) {
				 // Switzerland
				 location = new Location("geoip");
				 location.setLatitude(47);
				 location.setLongitude(8);
			 } else
			 if (countryCode.equals("SY")) {
				 // Syrian Arab Republic
				 location = new Location("geoip");
				 location.setLatitude(35);
				 location.setLongitude(38);
			 } else
			 if (countryCode.equals("TW")) {
				 // Taiwan, Province of China
				 location = new Location("geoip");
				 location.setLatitude(23.5);
				 location.setLongitude(121);
			 } else
			 if (countryCode.equals("TJ")) {
				 // Tajikistan
				 location = new Location("geoip");
				 location.setLatitude(39);
				 location.setLongitude(71);
			 } else
			 if (countryCode.equals("TZ")) {
				 // Tanzania, United Republic of
				 location = new Location("geoip");
				 location.setLatitude(-6);
				 location.setLongitude(35);
			 } else
			 if (countryCode.equals("TH")) {
				 // Thailand
				 location = new Location("geoip");
				 location.setLatitude(15);
				 location.setLongitude(100);
			 } else
			 if (countryCode.equals("TL")) {
				 // Timor-Leste
				 location = new Location("geoip");
				 location.setLatitude(-8.55);
				 location.setLongitude(125.5167);
			 } else
			 if (countryCode.equals("TG")) {
				 // Togo
				 location = new Location("geoip");
				 location.setLatitude(8);
				 location.setLongitude(1.1667);
			 } else
			 if (countryCode.equals("TK")) {
				 // Tokelau
				 location = new Location("geoip");
				 location.setLatitude(-9);
				 location.setLongitude(-172);
			 } else
			 if (countryCode.equals("TO")) {
				 // Tonga
				 location = new Location("geoip");
				 location.setLatitude(-20);
				 location.setLongitude(-175);
			 } else
			 if (countryCode.equals("TT")) {
				 // Trinidad and Tobago
				 location = new Location("geoip");
				 location.setLatitude(11);
				 location.setLongitude(-61);
			 } else
			 if (countryCode.equals("TN")) {
				 // Tunisia
				 location = new Location("geoip");
				 location.setLatitude(34);
				 location.setLongitude(9);
			 } else
			 if (countryCode.equals("TR")) {
				 // Turkey
				 location = new Location("geoip");
				 location.setLatitude(39);
				 location.setLongitude(35);
			 } else
			 if (countryCode.equals("TM")) {
				 // Turkmenistan
				 location = new Location("geoip");
				 location.setLatitude(40);
				 location.setLongitude(60);
			 } else
			 if (countryCode.equals("TC")) {
				 // Turks and Caicos Islands
				 location = new Location("geoip");
				 location.setLatitude(21.75);
				 location.setLongitude(-71.5833);
			 } else
			 if (countryCode.equals("TV")) {
				 // Tuvalu
				 location = new Location("geoip");
				 location.setLatitude(-8);
				 location.setLongitude(178);
			 } else
			 if (countryCode.equals("UG")) {
				 // Uganda
				 location = new Location("geoip");
				 location.setLatitude(1);
				 location.setLongitude(32);
			 } else
			 if (countryCode.equals("UA")) {
				 // Ukraine
				 location = new Location("geoip");
				 location.setLatitude(49);
				 location.setLongitude(32);
			 } else
			 if (countryCode.equals("AE")) {
				 // United Arab Emirates
				 location = new Location("geoip");
				 location.setLatitude(24);
				 location.setLongitude(54);
			 } else
			 if (countryCode.equals("GB")) {
				 // United Kingdom
				 location = new Location("geoip");
				 location.setLatitude(54);
				 location.setLongitude(-2);
			 } else
			 if (countryCode.equals("US")) {
				 // United States
				 location = new Location("geoip");
				 // US resolves to 38, -97, the value used when a service body or the locale gives
				 // exactly US.
				 location.setLatitude(38);
				 location.setLongitude(-97);
			 } else
			 if (countryCode.equals("UM")) {
				 // United States Minor Outlying Islands
				 location = new Location("geoip");
				 location.setLatitude(19.2833);
				 location.setLongitude(166.6);
			 } else
			 if (countryCode.equals("UY")) {
				 // Uruguay
				 location = new Location("geoip");
				 location.setLatitude(-33);
				 location.setLongitude(-56);
			 } else
			 if (countryCode.equals("UZ")) {
				 // Uzbekistan
				 location = new Location("geoip");
				 location.setLatitude(41);
				 location.setLongitude(64);
			 } else
			 if (countryCode.equals("VU")) {
				 // Vanuatu
				 location = new Location("geoip");
				 location.setLatitude(-16);
				 location.setLongitude(167);
			 } else
			 if (countryCode.equals("VE")) {
				 // Venezuela
				 location = new Location("geoip");
				 location.setLatitude(8);
				 location.setLongitude(-66);
			 } else
			 if (countryCode.equals("VN")) {
				 // Viet Nam
				 location = new Location("geoip");
				 location.setLatitude(16);
				 location.setLongitude(106);
			 } else
			 if (countryCode.equals("VG")) {
				 // Virgin Islands, British
				 location = new Location("geoip");
				 location.setLatitude(18.5);
				 location.setLongitude(-64.5);
			 } else
			 if (countryCode.equals("VI")) {
				 // Virgin Islands, U.s.
				 location = new Location("geoip");
				 location.setLatitude(18.3333);
				 location.setLongitude(-64.8333);
			 } else
			 if (countryCode.equals("WF")) {
				 // Wallis and Futuna
				 location = new Location("geoip");
				 location.setLatitude(-13.3);
				 location.setLongitude(-176.2);
			 } else
			 if (countryCode.equals("EH")) {
				 // Western Sahara
				 location = new Location("geoip");
				 location.setLatitude(24.5);
				 location.setLongitude(-13);
			 } else
			 if (countryCode.equals("YE")) {
				 // Yemen
				 location = new Location("geoip");
				 location.setLatitude(15);
				 location.setLongitude(48);
			 } else
			 if (countryCode.equals("ZM")) {
				 // Zambia
				 location = new Location("geoip");
				 location.setLatitude(-15);
				 location.setLongitude(30);
			 } else
			 if (countryCode.equals("ZW")) {
				 // Zimbabwe
				 location = new Location("geoip");
				 // Last entry of the else-if chain; any code not matched so far reaches the else
				 // block below.
				 location.setLatitude(-20);
				 location.setLongitude(30);
			 } else {
				 // AF is tested apart from the name-ordered chain, inside the final else, and
				 // returns straight away, so it gives the same result as a chain entry would.
				 if (countryCode.equals("AF")) {
					 // Afghanistan
					 location = new Location("geoip");
					 location.setLatitude(33);
					 location.setLongitude(65);
					 // The early return keeps the null assignment below from replacing this point.
					 return location;
				 }
				 // No entry matched, so an unknown code is reported as null; getLocation treats
				 // that as the stage having produced nothing.
				 location = null;
			}
			// Reached after any chain match with the Location just built, or from the else block
			// with null.
			return location;
		}
		// Only a null code reaches this line.
		return null;
	}
}
