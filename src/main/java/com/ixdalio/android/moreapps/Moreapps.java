package com.ixdalio.android.moreapps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Moreapps container.
 * 
 */
public class Moreapps {

	/**
	 * Version.
	 */
	private int version;
	
	/**
	 * Data timestamp.
	 */
	private long time = 0; // none
	
	/**
	 * Store.
	 */
	private int store;

	/**
	 * Language.
	 */
	private String language;
	
	/**
	 * List of moreapps items.
	 */
	private List<MoreappsItem> items;
	
	/**
	 * Result.
	 */
	boolean success;
	
	/**
	 * Error.
	 */
	String error;
		
	/**
	 * Constructor.
	 * @param store store
	 * @param language language
	 */
	public Moreapps(int store, String language) {
		// Starts empty so size() is zero until add() or setOrder() fills it.
		this.items = new ArrayList<MoreappsItem>();
		this.store = store;
		this.language = language;
	}
	
	/**
	 * Returns number of items.
	 * @return number of items
	 */
	public int size() {
		return items.size();
	}
	
	/**
	 * Returns item at given position.
	 * @param index index of entry to return.
	 * @return moreapps item
	 */
	public MoreappsItem get(int index) {
		return items.get(index);
	}
	
	/**
	 * Adds new moreapps item.
	 * @param item new moreapps item
	 */
	public void add(MoreappsItem item) {
		items.add(item);
	}
	
	/**
	 * Sets order.
	 * @param order coma-separated list of IDs
	 * @param mapping map of ID to moreapps item.
	 */
	public void setOrder(String order, Map<String, MoreappsItem> mapping) {
		// A null order leaves the current items unchanged; otherwise the list is replaced
		// entirely, so items added earlier are dropped.
		if(order != null) {
			// Trailing empty strings are dropped by split, so "a,b," yields two IDs.
			String[] each = order.split(",");
			items = new ArrayList<MoreappsItem>();
			for(int i=0; i<each.length; i++) {
				String id = each[i];
				// An ID missing from the mapping adds a null entry, and a repeated ID adds the
				// same item twice; "a,,b" also looks up an empty ID.
				MoreappsItem item = mapping.get(id); 
				items.add(item);
			}
		}
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @return the store
	 */
	public int getStore() {
		return store;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Sets error.
	 * @param error error
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Sets result.
	 * @param success result
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Sets time.
	 * @param time
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Sets version.
	 * @param version
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
}
