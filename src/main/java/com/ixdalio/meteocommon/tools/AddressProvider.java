/*
 * Resolves coordinates or a search text into MeteoAddress lists and hands them to an
 * OnAddressesFoundListener. Coordinate lookups try the platform Geocoder first. When it throws or
 * finds nothing, they fall back to an asynchronous HTTP request to the Google geocoding XML
 * service, read with a pull parser that tracks the current element path as a slash-separated
 * string. Text searches go asynchronously to the configured meteo proxy and are parsed as JSON. A
 * static administrative level, changeable through setSearchPublicArea, is shared by every HTTP
 * geocoding parse, and each path reports its outcome as analytics events.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AddressProvider {

	private static final boolean LOG = false;

	public final static String ADM_AREA_LEVEL1 = "administrative_area_level_1";
	public final static String ADM_AREA_LEVEL2 = "administrative_area_level_2";
	/**
	 * Area level whose name the HTTP parse records as the administrative area. It defaults to
	 * level 1 and is global to all callers, so a change through setSearchPublicArea affects every
	 * later parse.
	 */
	private static String ADM_AREA_LEVEL = ADM_AREA_LEVEL1;

	/**
	 * Builds a plain query string with values appended unencoded: language fr, latitude 48.85 and
	 * longitude 2.35 give ...?language=fr&latlng=48.85,2.35&sensor=false.
	 */
	public static String getGoogleApiGeocoderUrl(String language, double latitude, double longitude) {
		StringBuffer sb = new StringBuffer("http://maps.googleapis.com/maps/api/geocode/xml?");
		sb.append("language=").append(language);
		sb.append("&latlng=").append(latitude).append(',').append(longitude);
		sb.append("&sensor=false");
		return sb.toString();
	}

	/**
	 * Returns null rather than throwing when the URL is malformed or the connection fails, so
	 * callers must check for null. The read timeout is 60 seconds and the connect timeout is left
	 * at its default.
	 */
	private static InputStream getConnection(String url) {
		InputStream is = null;
		try {
			URL u = new URL(url);
			URLConnection c = u.openConnection();
			c.setReadTimeout(60000);
			is = c.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Runs the platform lookup on the calling thread, asking for up to five matches. No match
	 * throws IOException so that searchAddresses can fall back to HTTP. With exactly one match
	 * nothing is thrown: the listener receives an empty list with the error flag false.
	 */
	public static void searchAddressesWithGeocoder(Context context, String language, double latitude, double longitude, OnAddressesFoundListener listener) throws IOException {
		Geocoder geocoder = new Geocoder(context);
		List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);
		if ( addresses == null || addresses.size() == 0 ) {
			Analytics.getInstance(context).onEvent("geocoder-native-failed");
			throw new IOException("Geocoder is available but returned no address, lat=" + latitude + " lon=" + longitude);
		}
		int nb = addresses.size();
		LinkedList<MeteoAddress> meteoAddresses = new LinkedList<MeteoAddress>();
		if ( nb >= 2 ) { // only the second result is used
			MeteoAddress address = MeteoAddress.fromGeocoderAddress(addresses.get(1));
			if ( address != null ) {
				meteoAddresses.add(address);
			}
		}
		if ( meteoAddresses.size() == 0 ) {
			Analytics.getInstance(context).onEvent("geocoder-native-unresolved");
		} else {
			Analytics.getInstance(context).onEvent("geocoder-native-resolved");
		}
		listener.onAddressesFound(meteoAddresses, false);
	}

	/**
	 * Reads the language from the stored options. Any exception from the native path, including
	 * the no-match IOException, starts the HTTP lookup instead, whose task then calls the listener
	 * later rather than here.
	 */
	public static void searchAddresses(Context context, double latitude, double longitude, OnAddressesFoundListener listener) {
		OptionDao optionDao = new OptionDao(context);
		String language = optionDao.getLocale();
		try {
			searchAddressesWithGeocoder(context, language, latitude, longitude, listener);
		} catch (Exception e) {
			String googleApiGeocoderUrl = getGoogleApiGeocoderUrl(language, latitude, longitude);
			getMeteoAddressesForGoogleApiUrl(context, googleApiGeocoderUrl, listener);
		}
	}

	/**
	 * Starts a background search on the proxy. The listener receives null addresses when the
	 * request, the JSON parse or the status check fails, and the error flag is true only when the
	 * body is a bare JSON string.
	 */
	public static void searchAddressOnProxy(final Context context, final SearchInterface.Search finalSearch, final OnAddressesFoundListener parent) {
		AsyncTask<Integer, Integer, Integer> t = new AsyncTask<Integer, Integer, Integer>() {
			private List<MeteoAddress> addresses;
			private LoadingError error = null;
			@Override
			protected Integer doInBackground(Integer... params) {
				try {
					String url = getProxySearchUrl(context, finalSearch.text, finalSearch.country);
					BufferedReader br = new BufferedReader(MeteoUtil.getInputStreamReader(url));
					StringWriter sw = new StringWriter();
					String line = null;
					// Lines are joined without separators, which the JSON tokenizer does not need.
					while ( (line=br.readLine()) != null ) {
						sw.write(line);
					}
					JSONTokener tokener = new JSONTokener(sw.toString());
					Object value = tokener.nextValue();
					// A body that is neither a JSON object nor an array, such as an HTML page,
					// tokenizes to a String. Whatever its content, it is reported to the listener
					// as a captive portal error.
					if ( value.getClass() == String.class ) {
						String string = (String)value;
						if ( string.toLowerCase(Locale.US).startsWith("<html")
								|| string.toLowerCase(Locale.US).startsWith("<?xml")
								|| string.toLowerCase(Locale.US).startsWith("<!doctype") ) { // captive portal case
							Analytics.getInstance(context).onEvent("captiveportal");
						} else { // unhandled edge case
							// keep at most 10 characters
							String truncated10 = string.substring(0, Math.min(10, string.length()));
							// For example, "abc-def ghi jk" is cut to "abc-def gh" and becomes
							// "abc.def.gh".
							string = truncated10.replaceAll("[^a-zA-Z0-9]", "."); // replace all non-alphanumeric chars
							Analytics.getInstance(context).onError("addressprovider-searchaddressonproxy-"+string);
						}
						error = new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal));
					} else {
						JSONObject jsonObject = (JSONObject)value;
						sw.close();
						br.close();
						String status = jsonObject.getString("status");
						// Any other status leaves both addresses and error null, so the listener
						// gets no list and no error.
						if ( "ok".equals(status) ) {
							JSONArray array = jsonObject.getJSONArray("geonameids");
							addresses = new ArrayList<MeteoAddress>();
							for ( int i = 0; i < array.length(); i++ ) {
								JSONObject addressObject = array.getJSONObject(i);
								MeteoAddress address = MeteoAddress.fromJSONObject(addressObject);
								addresses.add(address);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return 0;
			}
			@Override
			protected void onPostExecute(Integer result) {
				parent.onAddressesFound(addresses, (error != null));
				// The count logged is -1 when there is an error or no list, otherwise the number
				// found, which may be 0.
				Analytics.getInstance(context).onEvent("search", finalSearch.text, (error == null && addresses != null) ? addresses.size() : -1);
			}
		};
		t.execute();
	}

	/**
	 * Returns null if the URI cannot be built. The multi-argument URI constructor quotes
	 * characters that are illegal in a query, and toASCIIString escapes non-ASCII ones, so a city
	 * such as São Paulo is sent percent-encoded. The checksum is appended as an already formatted
	 * parameter string.
	 */
	private static String getProxySearchUrl(Context context, String city, String country) {
		String language = MeteoUtil.getLanguage(context);
		String checksum = MeteoUtil.getChecksumAppVersionLangParams(context, language);
		try {
			StringBuilder paramsStringBuilder = new StringBuilder("cmd=search");
			paramsStringBuilder.append("&city=");
			paramsStringBuilder.append(city);
			if ( country != null ) {
				paramsStringBuilder.append("&country=");
				paramsStringBuilder.append(country);
			}
			paramsStringBuilder.append("&");
			paramsStringBuilder.append(checksum);
			
			URI uri;
			// Port 80 is left out of the URI; any other port is written explicitly, with an empty
			// user-info part.
			if ( Config.PROXY_PORT == 80 ) {
				uri = new URI("http", Config.METEO_HOSTNAME, "/meteo", paramsStringBuilder.toString(), null);
			} else {
				uri = new URI("http", "", Config.METEO_HOSTNAME, Config.PROXY_PORT, "/meteo", paramsStringBuilder.toString(), null);
			}
			String url = uri.toASCIIString();
			return url;
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole response into memory as UTF-8, adding a newline back after each line. Throws
	 * IOException when no connection could be opened.
	 */
	private static StringBuffer getStringBufferForForGoogleApiUrl(String googleApiUrl) throws IOException {
		InputStream inputStream = getConnection(googleApiUrl);
		if ( inputStream == null ) {
			throw new IOException("getStringBufferForForGoogleApiUrl: Unable to get a connection (url=" + googleApiUrl + ")");
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuffer sb = new StringBuffer();
		String line = null;
		while( (line=br.readLine()) != null ) {
			sb.append(line).append('\n');
		}
		br.close();
		inputStream.close();
		return sb;
	}

	/**
	 * goDown and goUp keep the element path as a string. From "/GeocodeResponse", entering result
	 * gives "/GeocodeResponse/result", and leaving it returns to "/GeocodeResponse". The path
	 * comparisons below depend on this exact format with its leading slash.
	 */
	private static String goDown(String path, String localName) {
		return new StringBuilder(path).append('/').append(localName).toString();
	}
	private static String goUp(String path) {
		return path.substring(0, path.lastIndexOf('/'));
	}
	/**
	 * Fetches and parses the geocoder XML in the background. The listener always receives a list,
	 * empty when nothing usable was found, and the error flag is set only when an exception
	 * occurred.
	 */
	public static void getMeteoAddressesForGoogleApiUrl(final Context context, final String url, final OnAddressesFoundListener parent) {
		AsyncTask<Integer, Integer, Integer> t = new AsyncTask<Integer, Integer, Integer>() {
			private LinkedList<MeteoAddress> addresses = new LinkedList<MeteoAddress>();
			private boolean error = false;
			@Override
			protected Integer doInBackground(Integer... arg0) {
				try {
					StringBuffer sb = getStringBufferForForGoogleApiUrl(url);
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(sb.toString()));

					String path = "";
					MeteoAddress currentAddress = null;
					
					// our values
					String type = null;
					// These values are carried across elements because a type is applied only when
					// the text of the next type element arrives.
					String longName = null;
					String admAreaLevel2 = null;
					String shortName = null;
					
					for ( int e = xpp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xpp.next() ) {
						switch ( e ) {
						case XmlPullParser.START_TAG: {
							String localName = xpp.getName();
							path = goDown(path, localName);
							
							// Each result element starts a fresh address, which collects the text
							// read inside it.
							if ( path.equals("/GeocodeResponse/result") ) {
								currentAddress = new MeteoAddress();
							}
							break; }
							
						case XmlPullParser.END_TAG: {
							path = goUp(path);
							// Reached when a direct child of GeocodeResponse closes while an
							// address is open, that is, at the end of a result. With city A and
							// area name B, the address keeps city A and gets administrative
							// address B. Without a locality, the area name becomes the city, and
							// an address still without a city is dropped.
							if ( currentAddress != null && path.equals("/GeocodeResponse") ) {
								// add currentAddress and clean current
								if ( currentAddress.getCity() == null ) {
									currentAddress.setCity(admAreaLevel2);
								} else if ( admAreaLevel2 != null && !admAreaLevel2.equals(currentAddress.getCity()) ) {
									currentAddress.setAdministrativeAddress(admAreaLevel2);
								}
								
								if ( currentAddress.getCity() != null ) {
									addresses.add(currentAddress);
								}
								currentAddress = null;
								
								// clean our current
								type = null;
								longName = null;
								admAreaLevel2 = null;
								shortName = null;
							}
							break; }
							
						case XmlPullParser.TEXT: {
							if ( path.equals("/GeocodeResponse/result/address_component/type") ) {
								// Before the new type is stored, the type held from the previous
								// type element is matched against the names read so far. The
								// configured area level sets the area name, the first locality
								// sets the city, and country sets the two-letter code from the
								// short name.
								if ( ADM_AREA_LEVEL.equals(type) ) {
									admAreaLevel2 = longName;
								} else if ( currentAddress.getCity() == null && "locality".equals(type) ) {
									currentAddress.setCity(longName);
								} else if ( "country".equals(type) ) {
									currentAddress.setCountryISO2(shortName);
								}
								type = xpp.getText();
								
							} else if ( path.equals("/GeocodeResponse/result/address_component/long_name") ) {
								longName = xpp.getText();
							} else if ( path.equals("/GeocodeResponse/result/address_component/short_name") ) {
								shortName = xpp.getText();
							} else if ( path.equals("/GeocodeResponse/result/geometry/location/lat") ) {
								// A malformed coordinate throws NumberFormatException, which the
								// catch below turns into a failure for the whole response.
								currentAddress.setLatitude(Float.parseFloat(xpp.getText()));
							} else if ( path.equals("/GeocodeResponse/result/geometry/location/lng") ) {
								currentAddress.setLongitude(Float.parseFloat(xpp.getText()));
							}
							break; }
						}
					}
					// An empty list without an exception is logged as unresolved but is still
					// reported with error false.
					if ( addresses.size() == 0 ) {
						Log.e("IDMOBILE", "AddressProvider.getMeteoAddressesForGoogleApiUrl: no result, maybe over-quota");
						Analytics.getInstance(context).onEvent("geocoder-http-unresolved");
					} else {
						Analytics.getInstance(context).onEvent("geocoder-http-resolved");
					}
				} catch (Exception e) {
					Log.e("IDMOBILE", "AddressProvider.getMeteoAddressesForGoogleApiUrl: Exception during http geocoding", e);
					Analytics.getInstance(context).onEvent("geocoder-http-failed");
					error = true;
				}
				return 0;
			}
			@Override
			protected void onPostExecute(Integer result) {
				parent.onAddressesFound(addresses, error);
			}
		};
		t.execute(new Integer[0]);
	}

	/**
	 * Replaces the area level for all later HTTP parses, for example with ADM_AREA_LEVEL2. Any
	 * string is accepted and compared as it is against the type text.
	 */
	public static final void setSearchPublicArea(String publicArea) {
		ADM_AREA_LEVEL = publicArea; 
	}
}
