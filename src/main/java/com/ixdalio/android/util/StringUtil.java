/*
 * Joins every line of the stream into one string using the default charset, dropping line breaks,
 * so "a\nb" becomes "ab". Returns null on IOException.
 */
package com.ixdalio.android.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {

	public static String getString(InputStream inputStream) {
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String inputStr;
			while ((inputStr = bufferedReader.readLine()) != null) {
				sb.append(inputStr);
			}
			// Only closed on success; an exception leaves the stream open.
			inputStream.close();
			return sb.toString();
		} catch (IOException e) {
			Log.e("IDMOBILE", "StringUtil.getString: IOException", e);
		}
		return null;
	}

}
