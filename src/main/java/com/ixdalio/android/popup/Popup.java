/*
 * Holds the settings of one popup: its type, its unit, a count, a temporisation value and a
 * minimum delay. Type and unit are stored as the int constants below. The String setters map
 * keywords onto those constants, and the String getters map them back for display, which toString
 * uses. A new instance has every field at 0, so it starts as type MOREAPPS and unit FORALL.
 */
package com.ixdalio.android.popup;

import android.util.Log;

public class Popup {
	/*
	 * constants to define the type and the unit of popup
	 */
	public static final int POPUP_TYPE_MOREAPPS = 0;
	public static final int POPUP_TYPE_INTERSTITIAL = 1;
	public static final int POPUP_UNIT_FORALL = 0;
	public static final int POPUP_UNIT_START = 1;
	public static final int POPUP_UNIT_LOAD = 2;
	public static final int POPUP_UNIT_DAY = 3;
	public static final int POPUP_UNIT_WEEK = 4;
	public static final int POPUP_UNIT_MONTH = 5;
	
	private int type;
	private int unit;
	private float count;
	private int temporisation;
	private long minDelay;
	
	public Popup() {
		
	}

	/**
	 * Only "interstitial" and "moreapps" are matched, so any other text leaves the type unchanged.
	 * A null argument throws NullPointerException because equals is called on it.
	 */
	public void setType(String typeString) {
		if (typeString.equals("interstitial")) {
			setType(Popup.POPUP_TYPE_INTERSTITIAL);
		} else if (typeString.equals("moreapps")) {
			setType(Popup.POPUP_TYPE_MOREAPPS);
		}
	}
	
	/**
	 * A type set through setType(int) to a value outside the two constants logs an error and
	 * returns null. For example, after setType(7) this returns null and toString prints
	 * "type=null".
	 */
	public String getTypeString() {
		switch (type) {
		case Popup.POPUP_TYPE_MOREAPPS :
			return "moreapps";
		case Popup.POPUP_TYPE_INTERSTITIAL :
			return "interstitial";
		default :
			Log.e("IDMOBILE", "Popup.getTypeString: unknown type "+type);
			return null;
		}
	}
	
	/**
	 * Matching is exact and case-sensitive, so "Day" or "year" keeps the previous unit; on a new
	 * object that unit is FORALL (0). A null argument throws NullPointerException.
	 */
	public void setUnit(String unitStrin) {
		if (unitStrin.equals("forall")) {
			unit = Popup.POPUP_UNIT_FORALL;
		} else if (unitStrin.equals("start")) {
			unit = Popup.POPUP_UNIT_START;
		} else if (unitStrin.equals("load")) {
			unit = Popup.POPUP_UNIT_LOAD;
		} else if (unitStrin.equals("day")) {
			unit = Popup.POPUP_UNIT_DAY;
		} else if (unitStrin.equals("week")) {
			unit = Popup.POPUP_UNIT_WEEK;
		} else if (unitStrin.equals("month")) {
			unit = Popup.POPUP_UNIT_MONTH;
		}
	}
	
	/**
	 * This is the inverse of setUnit(String). An int unit with no constant, such as 9, logs an
	 * error and yields null.
	 */
	public String getUnitString() {
		switch (unit) {
		case Popup.POPUP_UNIT_FORALL :
			return "forall";
		case Popup.POPUP_UNIT_START :
			return "start";
		case Popup.POPUP_UNIT_LOAD :
			return "load";
		case Popup.POPUP_UNIT_DAY :
			return "day";
		case Popup.POPUP_UNIT_WEEK :
			return "week";
		case Popup.POPUP_UNIT_MONTH :
			return "month";
		default :
			Log.e("IDMOBILE", "Popup.getUnitString: unknown unit "+unit);
			return null;
		}
	}

	@Override
	public String toString() {
		return "Popup [type=" + getTypeString() + ", unit=" + getUnitString() + ", count=" + count
				+ ", temporisation=" + temporisation + ", minDelay=" + minDelay
				+ "]";
	}

	public float getCount() {
		return count;
	}

	public long getMinDelay() {
		return minDelay;
	}

	public int getTemporisation() {
		return temporisation;
	}

	public int getType() {
		return type;
	}

	public int getUnit() {
		return unit;
	}

	public void setCount(float count) {
		this.count = count;
	}

	public void setMinDelay(long minDelay) {
		this.minDelay = minDelay;
	}

	public void setTemporisation(int temporisation) {
		this.temporisation = temporisation;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}
}
