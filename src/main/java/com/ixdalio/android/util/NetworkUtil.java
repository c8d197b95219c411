package com.ixdalio.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.ixdalio.android.analytics.Analytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * An util class to make various HTTP requests and get systems capabilities.
 */
public class NetworkUtil {
	
	public final static int CONNEC_TIMEOUT_MILLS = 60000;
	
	/**
	 * Download the external IP address of this device
	 * @return the external IP address of this device, or <code>null</code> if the IP can't be retrieved
	 */
	public static String getExternalIp() {
		// The stream from getInputStreamForUrl is never closed here; the whole body is fetched
		// into memory first, so only the first line is read.
		try {
			InputStream inputStream = getInputStreamForUrl("http://www.myip.example/info/ip");
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = r.readLine();
			// Concatenating with "" turns a null line (empty response body) into the
			// four-character string "null" rather than returning null.
			return "" + line;
		} catch (IOException e) {
			// Any network, encoding or non-200 failure collapses into null, so callers cannot tell
			// which one happened.
			return null;
		}
	}

	/**
	 * Does this device is connected using WiFi ?
	 * @param context A suitable Android Context
	 * @return <code>true</code> if it is, <code>false</code> otherwise
	 */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks up the WiFi network by type, which is different from isConnected, where only the
        // active network counts.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	    // A null networkInfo (no WiFi hardware) maps to false, as in isConnected.
	    return (networkInfo != null && networkInfo.isConnected());
    }
	
	/**
	 * Does this device is connected to a WiFi or 3G/4G network ?
	 * @param context A suitable Android Context
	 * @return <code>true</code> if it is, <code>false</code> otherwise
	 */
    public static boolean isConnected(Context context) {
    	ConnectivityManager connMgr = (ConnectivityManager)
    			context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check is what
        // maps "no network" to false.
        return (networkInfo != null && networkInfo.isConnected());
    }

	/**
	 * Returns the name of the current connexion type
	 * @param context A suitable Android Context
	 * @return the name of the current connexion type, or <code>null</code> if no connexion available
	 */
	public static String getConnexionTypeName(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return null;
		} else {
			// Locale.US keeps the lowercasing stable whatever the device locale is; for example
			// "WIFI" always becomes "wifi".
			return networkInfo.getTypeName().toLowerCase(Locale.US);
		}
	}

	/**
	 * Download an url to a file
	 * @param url The remote resource's url 
	 * @param file The destination file to be copied to
	 * @return <code>true</code> if the download succeed, <code>false</code> otherwise.
	 */
	public static boolean downloadFile(String url, File file) {
		if (Analytics.LOG) Log.i("IDMOBILE", "NetworkUtil.downloadFile: url=" + url + " file=" + file);
		// getParentFile() is null for a bare file name, so file must carry a parent path.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		BufferedInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new BufferedInputStream(getInputStreamForUrl(url));
			// The destination is opened only after the request has succeeded, so a failed request
			// never creates or truncates the file.
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
            int sizeRead;
            while ((sizeRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            	outputStream.write(buffer, 0, sizeRead);
            }
            // If a read or write fails partway through, a partially written file stays on disk
            // while false is returned.
            return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Returns a {@link SSLSocketFactory} that will trust the given certificates
	 * @param context A suitable {@link Context}
	 * @param resourceIDs The raw resource ids of the certificates. These certificates should be "X509" certificates.
	 * @return A SSLSocket factory which will only trust the provided certificates
	 * @throws KeyStoreException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws KeyManagementException
	 */
	public static SSLSocketFactory getSocketFactoryTrustingCerts(
			Context context, int[] resourceIDs) throws KeyStoreException, CertificateException,
			NoSuchAlgorithmException, IOException, KeyManagementException {
		if (Analytics.LOG) Log.i("IDMOBILE", "NetworkUtil.getSocketFactoryTrustingCerts: " + resourceIDs.length + " additional certificates");
		// Load CAs from an InputStream
		// (could be from a resource or ByteArrayInputStream or ...)
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty keystore, so only the listed resources are trusted
		// and the system CAs are not.
		keyStore.load(null, null);
		for (int i = 0; i < resourceIDs.length; i++) {
			InputStream caInput = new BufferedInputStream(context.getResources().openRawResource(resourceIDs[i]));
			// A resource that is not a parsable X.509 certificate throws CertificateException,
			// which aborts the whole factory build.
			Certificate ca = cf.generateCertificate(caInput);
			if (Analytics.LOG) Log.d("IDMOBILE", "NetworkUtil.getSocketFactoryTrustingCerts: ca="
					+ ((X509Certificate) ca).getSubjectDN());
			caInput.close();
			// Aliases "ca0", "ca1", ... follow array order, so every entry is unique; an empty
			// array gives a store that trusts nothing.
			keyStore.setCertificateEntry("ca" + i, ca);
		}
		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keyStore);
		// Create an SSLContext that uses our TrustManager
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, tmf.getTrustManagers(), null);
		return sslContext.getSocketFactory();
	}

	/**
	 * Get InputStream for a web URL
	 * @param url The url to request
	 * @return The response body as an {@link InputStream}
	 * @throws IOException in case of network issue
	 */
	public static InputStream getInputStreamForUrl(String url) throws IOException {
		if (Analytics.LOG) Log.i("IDMOBILE", "NetworkUtil.getInputStreamForUrl: url=" + url);
		return NetworkUtil.getInputStreamUsingURLConnection(url);
	}


	/**
	 * Make an HTTP request to url and return it an {@link InputStream}, using the default timeout
	 * @param url The url to request
	 * @return The request's response body as an {@link InputStream}
	 * @throws IOException in case of network issue
	 */
	public static InputStream getInputStreamUsingURLConnection(String url, String httpPostString,
															   boolean secure,
															   HostnameVerifier hostnameVerifier,
															   SSLSocketFactory socketFactory) throws IOException {
		if (Analytics.LOG) Log.i("IDMOBILE", "NetworkUtil.getInputStreamUsingURLConnection: url=" + url
				+ " data=" + httpPostString + " secure=" + secure
				+ " hostnameVerifier=" + hostnameVerifier + " socketFactory=" + socketFactory);
		return getInputStreamUsingURLConnection(url, httpPostString,	secure, hostnameVerifier, socketFactory,
				CONNEC_TIMEOUT_MILLS);
	}

	/**
	 * Make an HTTP request to url and return it an {@link InputStream}
	 * @param url The url to request
	 * @param httpPostString The string to be posted. Passing <code>null</code> or an empty String will result in a simple
	 *                       HTTP GET being performed.
	 * @param secure Is this an HTTPS request, to which hostnameVerifier and socketFactory apply ?
	 * @param hostnameVerifier When making a request to an HTTPS url, if an host verifier different from the default one should
	 *                         apply, it should be passed here.
	 * @param socketFactory When making a request to an HTTPS url, if a factory different from the default one should apply
	 *                      a custom instance should be passed here.
	 * @return The request's response body as an {@link InputStream}
	 * @throws IOException in case of network issue or if the returned status code is not 200 - OK (basically an error 500 response
	 *         like a 404, 401, app exception...
	 */
	public static InputStream getInputStreamUsingURLConnection(String url, String httpPostString,
			boolean secure,
			HostnameVerifier hostnameVerifier,
			SSLSocketFactory socketFactory,
			int timeout) throws IOException {
		if (Analytics.LOG) Log.i("IDMOBILE", "NetworkUtil.getInputStreamUsingURLConnection: url=" + url
				+ " data=" + httpPostString + " secure=" + secure
				+ " hostnameVerifier=" + hostnameVerifier + " socketFactory=" + socketFactory + " timeout=" + timeout);
		// Build.VERSION.SDK is the legacy string form of the API level; keep-alive is turned off
		// process-wide on releases below API 8.
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			System.setProperty("http.keepAlive", "false");
		}
		URL requestUrl = new URL(url);
		URLConnection connection = null;
		//Create connection
		if (secure) {
			// Custom hostname verifier and socket factory, for SSL only.
			connection = requestUrl.openConnection();
			if (hostnameVerifier != null) {
				((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
			}
			// The cast assumes an https URL whenever secure is true; an http URL with a factory
			// would throw ClassCastException.
			if (socketFactory != null) {
				((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
			}

		} else {
			connection = requestUrl.openConnection();
		}
		if (connection != null) {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
		} else {
			// Returns null rather than throwing, so callers of this overload must handle both
			// outcomes.
			return null;
		}
        try{
            //Setup send
            if(httpPostString != null && httpPostString.length() > 0) {
                // Enabling output makes HttpURLConnection send a POST; otherwise the request stays
                // a GET.
                connection.setDoOutput(true);
                // PrintWriter uses the platform default charset, and it swallows write errors
                // instead of throwing them.
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                out.print(httpPostString);
                out.close();
            }
            //Do get response text
            InputStream inputStream = connection.getInputStream();
			// The whole body is buffered in memory so the connection can be disconnected in
			// finally while the caller still reads the data.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = inputStream.read(buffer)) > -1) {
				byteArrayOutputStream.write(buffer, 0, n);
			}
			byteArrayOutputStream.flush();
			return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        } catch(IOException ioe) {
        	throw ioe;
        }
        finally{
            ((HttpURLConnection) connection).disconnect();
        }
	}

	/**
	 * Make an HTTP GET request to url and return it an {@link InputStream}
	 * @param url The url to request
	 * @return The request's response body as an {@link InputStream}
	 * @throws IOException in case of network issue
	 */
	public static InputStream getInputStreamUsingURLConnection(String url) throws IOException {
		if (Analytics.LOG) Log.i("IDMOBILE", "NetworkUtil.getInputStreamUsingURLConnection: url=" + url);
		// A plain GET that uses the default timeout and no TLS customization.
		return getInputStreamUsingURLConnection(url, null, false, null, null);
	}

	/**
	 * Retrieve the device local IP4 address
	 * @return The device local IP4 address, or <code>null</code> if it can't be retrieved
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback IPv4 address found; interface order decides
					// which one that is when several exist.
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							if (Analytics.LOG) Log.d("IDMOBILE", "NetworkUtil.getLocalIpAddress: return " + inetAddress.getHostAddress());
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("IDMOBILE", "NetworkUtil.getLocalIpAddress: SocketException getting network interfaces", ex);
		}
		if (Analytics.LOG) Log.e("IDMOBILE", "NetworkUtil.getLocalIpAddress: return null");
		return null;
	}

	/**
	 * Make an HTTP GET request and return the response body as a {@link String}
	 * @param urlString The url to request
	 * @return The response body, or <code>null</code> in case of error
	 */
	public static String makeHttpRequest(String urlString) {
		if (Analytics.LOG) Log.i("IDMOBILE", "NetworkUtil.makeHttpRequest: urlString=" + urlString);
		if (urlString == null) {
			return null;
		}
		String content = null;
		InputStream inputStream = null;
		try {
			// The response body is read as plain text, not gzip, and no read timeout is set on
			// this path.
			inputStream = NetworkUtil.getInputStreamForUrl(urlString, false);
			content = readStream(inputStream);
		} catch (Exception e) {
			// Every failure, including a redirect to another host or a non-200 status, produces
			// null.
			Log.e("IDMOBILE", "NetworkUtil.makeHttpRequest: Exception" +  ", " + e, e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * Get the Streamed content from a URL
	 * @param url The url to request
	 * @param isZipped Is the response body gzipped ?
	 * @return The response body as an {@link InputStream}
	 * @throws IOException in case of network issue, redirection to another host or a status code other than 200
	 */
	public static InputStream getInputStreamForUrl(String url, boolean isZipped) throws IOException {
		if (Analytics.LOG) Log.i("IDMOBILE", "NetworkUtil.getUrlInputStreamReader: url=" + url
				+ " zipped=" + isZipped);

		URL aURL = new URL(url);

		HttpURLConnection httpConn = (HttpURLConnection) aURL.openConnection();
		// Only the connect timeout is set, so a stalled read can block for as long as the platform
		// default allows.
		httpConn.setConnectTimeout(CONNEC_TIMEOUT_MILLS);
		int responseCode = httpConn.getResponseCode();
		// getResponseCode follows redirects first, so comparing hosts afterwards detects a
		// redirect to another host; a same-host redirect is still accepted.
		if (!aURL.getHost().equals(httpConn.getURL().getHost())) {
			throw new IOException("Redirection occurred ! " );
		}
		if (responseCode != HttpURLConnection.HTTP_OK) {
			Log.v("CatalogClient", "Response code:" + responseCode);
			throw new IOException("statusCode=" + responseCode);
		}

		if (isZipped) {
			return new GZIPInputStream(httpConn.getInputStream());
		} else {
			return httpConn.getInputStream();
		}
	}

	/**
	 * Get the content from an {@link InputStream} as a {@link String}.
	 * Convenient for dealing with streamed HTTP response, html-like content or simple text/xml files...
	 * @param stream stream to read
	 * @return A String containing the whole stream's content, or <code>null</code> if reading fails
	 */
	public static String readStream(InputStream stream) {
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		try {
			// Uses the platform default charset.
			reader = new BufferedReader(new InputStreamReader(stream));
			String line = "";
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so the lines are joined with no separators:
				// "a\nb" becomes "ab".
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer.toString();
	}
}
