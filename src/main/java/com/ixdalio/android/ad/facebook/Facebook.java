/*
 * Static helpers around the Audience Network SDK: a one-time initializer, a mapping from size
 * names to SDK banner sizes, a hash of the app signing certificate, and registration of test
 * devices. initialize is synchronized and guarded by a flag, so repeated calls from the banner and
 * interstitial classes set the SDK up only once. In test-ad mode it also turns on SDK test mode
 * and registers the test devices.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.ixdalio.android.ad.AdFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Facebook {

	/**
	 * Read and written only inside the synchronized initialize, so concurrent first calls cannot
	 * both run the setup.
	 */
	private static boolean INITIALIZED = false;

	public static final String TEST_PLACEMENT_ID = "YOUR_PLACEMENT_ID";

	public static synchronized void initialize(Context context) {
		if (!INITIALIZED) {
			if (AdFactory.LOG) {
				Log.i("IDMOBILE", "Facebook.initialize: initializing");
			}
			INITIALIZED = true;

			AdSettings.setTestMode(AdFactory.TEST_ADS);
			AudienceNetworkAds.initialize(context);

			if (AdFactory.TEST_ADS) {
				registerFacebookTestDevices();
			}
		}
	}

	/**
	 * Null or unknown names fall back to BANNER_HEIGHT_50; BANNER maps to the fixed 320x50 size,
	 * while FULL_BANNER and LEADERBOARD map to the 50 and 90 height sizes.
	 */
	public static com.facebook.ads.AdSize parseFacebook(String stringSize) {
		if (stringSize == null) {
			if (AdFactory.LOG) {
				Log.e("IDMOBILE", "Facebook.parseFacebook: size is null");
			}
			return AdSize.BANNER_HEIGHT_50;
		}
		if (stringSize.equals("BANNER")) {
			return AdSize.BANNER_320_50;
		} else if (stringSize.equals("FULL_BANNER")) {
			return AdSize.BANNER_HEIGHT_50;
		} else if (stringSize.equals("LEADERBOARD")) {
			return AdSize.BANNER_HEIGHT_90;
		}
		if (AdFactory.LOG) {
			Log.e("IDMOBILE", "Facebook.parseFacebook: unsupported AdSize "
					+ stringSize);
		}
		return AdSize.BANNER_HEIGHT_50;
	}

	/**
	 * @return the Base64 SHA hash of the app signature
	 */
	public static String getAppSignature(Context context) {
		// Stays null if the package lookup or the digest algorithm fails, and that null is
		// returned.
		String appSignature = null;
		try {
			PackageInfo info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// With several signatures each one overwrites the previous result, so the last
			// signature's digest is returned.
			for (Signature signature : info.signatures) {
				// The algorithm name SHA selects SHA-1, and Base64.DEFAULT output ends with a
				// newline.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				appSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (AdFactory.LOG) {
				Log.e("IDMOBILE", "Facebook.getAppSignature: NameNotFoundException", e);
			}
		} catch (NoSuchAlgorithmException e) {
			if (AdFactory.LOG) {
				Log.e("IDMOBILE", "Facebook.getAppSignature: NoSuchAlgorithmException", e);
			}
		}
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "Facebook.getAppSignature: appSignature=" + appSignature);
		}
		return appSignature;
	}

	/**
	 * Registers fixed device hashes with the SDK so those devices receive test ads; initialize
	 * calls it, and each ad class calls it again when test ads are on.
	 */
	public static void registerFacebookTestDevices() {
		AdSettings.addTestDevice("60d0702e68672b1c10e33f9f23d20b9c");
		AdSettings.addTestDevice("ea716630e9dec5aace277a2125ae932a");
		AdSettings.addTestDevice("4107b69dcfa3662e9c609fe97f7fbe7f");
		AdSettings.addTestDevice("97804a1fe7e9be85ee966871c7212966");
		AdSettings.addTestDevice("5868c84d1cdc537bc26a36f237ad269f");
		AdSettings.addTestDevice("56d7e08e5c588c6687682c982dd9ae24");
		AdSettings.addTestDevice("c21e7402c54556c23916246122c53d47");
		AdSettings.addTestDevice("4a70acde23002027c1f227ba3ddbb317");
		AdSettings.addTestDevice("87b263f9d84807aa82a2c2871db2a91e");
		AdSettings.addTestDevice("c469501c8843e172d47941f1ffda9958");
		AdSettings.addTestDevice("de77d43e-c859-43e6-8d0f-8a1ff05c7b5d");
		AdSettings.addTestDevice("6a7710b3-4c3a-43d4-908b-cc74c148b405");
		AdSettings.addTestDevice("24c2f0b5-f4bb-4f56-8a0e-cfd715d8885d");
		AdSettings.addTestDevice("C1854650CDA2F7ECE574531960ACAF42");
	}
}
