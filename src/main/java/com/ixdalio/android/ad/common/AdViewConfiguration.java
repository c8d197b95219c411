package com.ixdalio.android.ad.common;

import android.util.Log;

import com.ixdalio.android.ad.AdFactory;

import java.util.List;

/**
 * One unit of configuration for an AdView (a place) for a each supporting provider
 */
public class AdViewConfiguration {

	/** ad unit id of placement */
	public String adId = null;
	
	/** minimum width (in pixels) for this place */
	public int minWidth;
	/** minimum height (in pixels) for this place */
	public int minHeight;
	
	public AdViewConfiguration(String adId, int minWidth, int minHeight) {
		this.adId = adId;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}
	
	/**
	 * Return the biggest width in pixels of AdView configuration for a given AdView size
	 * @param adViewConfigurationList list of configurations
	 * @param px width in pixels
	 * @param py height in pixels
	 * @return width of AdView of configuration for the biggest width
	 * @see #getBiggestConfiguration(List, int, int)
	 */
	public static int getBiggestConfigurationWidth(List<AdViewConfiguration> adViewConfigurationList, int px, int py) {
		int index = -1;
		int currentWidth = 0;
		// A null list throws; an empty list returns 0.
		for (int i=0 ; i<adViewConfigurationList.size() ; i++) {
			int adWidth = adViewConfigurationList.get(i).minWidth;
			int adHeight = adViewConfigurationList.get(i).minHeight;
			// Only configurations that fit inside px by py are considered.
			if (px >= adWidth && py >= adHeight) {
				// Strict comparison keeps the first entry on ties; a minWidth of 0 is never
				// chosen, so 0 also means nothing fits.
				if (adWidth > currentWidth) {
					index = i;
					currentWidth = adWidth;
				}
			}
		}
		if (index >= 0) {
			return adViewConfigurationList.get(index).minWidth;
		}
		return 0;
	}
	
	/**
	 * Return the biggest allowed configuration for a given AdView size
	 * @param adViewConfigurationList list of configurations
	 * @param px width in pixels
	 * @param py height in pixels
	 * @return allowed configuration for the biggest size = (width*height)
	 * @see #getBiggestConfigurationWidth(List, int, int)
	 */
	public static AdViewConfiguration getBiggestConfiguration(List<AdViewConfiguration> adViewConfigurationList, int px, int py) {
		if (adViewConfigurationList != null && adViewConfigurationList.size() > 0) {
			int index = -1;
			int currentSize = 0;
			for (int i=0 ; i<adViewConfigurationList.size() ; i++) {
				int adWidth = adViewConfigurationList.get(i).minWidth;
				int adHeight = adViewConfigurationList.get(i).minHeight;
				if (px >= adWidth && py >= adHeight) {
					// Ranks by area, e.g. 320x50 = 16000 wins over 300x50 = 15000 when both fit;
					// this product can overflow int for very large sizes.
					int adSize = adWidth*adHeight;
					// Strict comparison keeps the earliest entry among equal areas.
					if (adSize > currentSize) {
						index = i;
						currentSize = adSize;
					}
				}
			}
			if (index >= 0) {
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdViewConfiguration.getBiggestConfiguration: returns #"+index+" "+adViewConfigurationList.get(index)+" for width="+px+" height="+py);
				return adViewConfigurationList.get(index);
			}
		}
		if (AdFactory.LOG) Log.e("IDMOBILE", "AdViewConfiguration.getBiggestConfiguration: no configuration found for width="+px+" height="+py+", returns null");
		return null;
	}
	
	@Override
	public String toString() {
		return "AdViewConfiguration [" + adId + "/" + minWidth + "x" + minHeight + "]";
	}

	
	
	/**
	 * Combination of a given place (ad type) with one of its configured networks
	 */
	public static class Key {
		
		public int place;
		
		public AdNetwork network = null;

		public Key(int place, AdNetwork network) {
			this.place = place;
			this.network = network;
		}
		
		/**
		 * Consistent with equals: both use network identity and place.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((network == null) ? 0 : network.hashCode());
			result = prime * result + place;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			Key other = (Key) obj;
			// Enum identity comparison is enough because each enum constant is a singleton.
			if (network != other.network) return false;
			if (place != other.place) return false;
			return true;
		}

	}
	
	
	
}
