/*
 * Makes one blocking HTTP or HTTPS request and returns the whole response body buffered in memory.
 * request picks HTTPS by URL prefix and installs a hostname verifier that defers to the platform
 * default. It then calls getInputStreamUsingURLConnection, which sends a non-empty body, reads
 * every byte and disconnects. request turns every failure into a null result instead of an
 * exception.
 */
package com.ixdalio.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertPathValidatorException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HttpManager {

    /**
     * Used for both the connect timeout and the read timeout, 10 seconds each.
     */
    private static final int CONNEC_TIMEOUT_MILLS = 10000;

    private static final boolean LOG = false;

    /**
     * Private, because the class holds only static methods.
     */
    private HttpManager() {
    }

    public static InputStream request(String url, final String body, String ua) {
        InputStream response = null;
        boolean isSecure = url.startsWith("https://");
        HostnameVerifier hostnameVerifier = null;

        if (isSecure) {
            hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Gives the platform default verifier the final decision on every host.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
        }
        try {
            // These are process-wide system properties, so they apply to every later connection,
            // not just this one.
            System.setProperty("http.proxyHost", "");
            System.setProperty("http.proxyPort", "");
        } catch (Exception ex) {
        }
        try {
            response = getInputStreamUsingURLConnection(url, body, isSecure, hostnameVerifier, null, ua);
        } catch (Exception e) {
            // On certificate problems, return no response
            if (e instanceof CertPathValidatorException || e instanceof SSLProtocolException) {
                // Every other failure also ends in null, because response stays unset; these
                // branches only return early.
                return null;

            } else if (e instanceof SSLHandshakeException) {
                // String.valueOf turns a null message into "null", so toLowerCase cannot fail
                // here.
                String exception = String.valueOf(e.getMessage()).toLowerCase();
                if (exception.contains("trust anchor") || exception.contains("certification path")) {
                    return null;
                }
            }

        }
        return response;
    }

    public static InputStream getInputStreamUsingURLConnection(final String urlString, final String body,
            final boolean isSecure, final HostnameVerifier hostnameVerifier, final SSLSocketFactory secureSocketFactory,
            String userAgent) throws IOException {
        // A malformed URL throws here and reaches the caller, where request converts it to null.
        URL url = new URL(urlString);
        URLConnection urlConnection = null;
        InputStream response = null;
        PrintWriter out = null;
        if (isSecure) {
            // Both branches open the connection the same way; the HTTPS casts below rely on the
            // https scheme giving an HttpsURLConnection.
            urlConnection = url.openConnection();
            if (hostnameVerifier != null) {
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
            }
            if (secureSocketFactory != null) {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(secureSocketFactory);
            }
        } else {
            urlConnection = url.openConnection();
        }
        if (urlConnection != null) {
            urlConnection.setRequestProperty("User-Agent", userAgent);
            urlConnection.setConnectTimeout(CONNEC_TIMEOUT_MILLS);
            urlConnection.setReadTimeout(CONNEC_TIMEOUT_MILLS);
            try {
                // setDoOutput makes HttpURLConnection send a POST; a null or empty body leaves the
                // request as a GET.
                if (body != null && body.length() > 0) {
                    urlConnection.setDoOutput(true);
                    out = new PrintWriter(urlConnection.getOutputStream());
                    out.print(body);
                    // The writer is closed before getInputStream so the full body is sent first.
                    out.close();
                }
                // For an error status such as 404, getInputStream throws IOException, which
                // propagates after the finally block disconnects.
                InputStream in = urlConnection.getInputStream();
                ByteArrayOutputStream myOut = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int bytesRead;
                // Reads until -1; for example, a 2500-byte body arrives as chunks of 1024, 1024
                // and 452.
                while ((bytesRead = in.read(b)) > -1) {
                    myOut.write(b, 0, bytesRead);
                }
                myOut.flush();
                // The returned stream wraps an in-memory copy, so it stays readable after the
                // connection is disconnected.
                response = new ByteArrayInputStream(myOut.toByteArray());
            } finally {
                ((HttpURLConnection) urlConnection).disconnect();
            }
        }
        // Null only when openConnection returned null.
        return response;
    }

}
