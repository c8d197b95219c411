/*
 * Holds the ordered forecasts of one day's periods and answers questions over them: extremes and
 * totals, whether lightning or snow appears, and at which hour a value first crosses an alert
 * threshold. The day is split evenly, so with n periods, period i starts at hour i*24/n. The alert
 * and hour-range methods turn a start hour into the first period index by flooring n*hour/24 and
 * return the start hour of the matching period. They look each period up through
 * getPeriodForecast, while the aggregate and has methods walk the list directly. The list is
 * written to and read from JSON under the periodForecasts key.
 */
package com.ixdalio.meteocommon.model;

import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayForecast {

	private static final boolean LOG = false;
	
	private List<PeriodForecast> periodForecasts = new ArrayList<PeriodForecast>();
	
	public DayForecast(List<PeriodForecast> periodForecasts) {
		// Keeps the caller's list itself, so changes made through either reference are seen by
		// both.
		this.periodForecasts =periodForecasts;
	}
	
	public DayForecast(PeriodForecast[] periodForecasts) {
		this.periodForecasts = new ArrayList<PeriodForecast>();
		for (int i=0; i<periodForecasts.length; i++) {
			this.periodForecasts.add(periodForecasts[i]);
		}
	}
	
	public DayForecast(JSONObject jsonObject) throws JSONException {
		periodForecasts = new ArrayList<PeriodForecast>();
		JSONArray array = jsonObject.getJSONArray("periodForecasts");
		// Hours per period, by integer division: 8 entries give 3 and 4 entries give 6. Each entry
		// is normalized with this span before it is stored.
		int nbHoursPerPeriod = 24 / array.length();
		for (int i=0; i<array.length(); i++) {
			PeriodForecast p = new PeriodForecast(array.getJSONObject(i));
			p.normalize(nbHoursPerPeriod);
			periodForecasts.add(p);
		}
	}

	public boolean addPeriodForecast(PeriodForecast periodForecast) {
		return periodForecasts.add(periodForecast);
	}
	
	public void setPeriodForecast(int pos, PeriodForecast periodForecast) {
		// Inserts at pos and shifts the entry already there, and those after it, up by one;
		// nothing is replaced. pos must be between 0 and the current size.
		periodForecasts.add(pos, periodForecast);
	}
	
	public PeriodForecast getPeriodForecast(int index) {
		// forecasts carrying a period number are looked up by that number, otherwise by position
		if (periodForecasts != null && periodForecasts.size() != 0 && periodForecasts.get(0).getPeriod() != null) {
			// Only the first entry is checked for a period number. When it has one, an index with
			// no matching number gives null rather than an exception.
			for (int i=0; i<periodForecasts.size(); i++) {
				if (periodForecasts.get(i).getPeriod() == index) {
					return periodForecasts.get(i);
				}
			}
			return null;
		}
		// Positional lookup throws IndexOutOfBoundsException for an index outside the list.
		return periodForecasts.get(index);
	}

	public int getPeriodCount() {
		return periodForecasts.size();
	}
	
	public Integer getMaxGust() {
		// Stays null when no period has a gust value.
		Integer result = null;
		for (int i=0; i<periodForecasts.size(); i++) {
			Integer gustForce = periodForecasts.get(i).getGustForce();
			if (gustForce != null) {
				if (result == null) {
					result = gustForce.intValue();
				} else {
					result = Math.max(result.intValue(), gustForce.intValue()); 					
				}
			}
		}
		return result;
	}

	/**
	 * Returns the start hour of the first period, from the one containing hour to the end of the
	 * day, where the running maximum gust reaches cvvLimit, or null if none does. With 8 periods
	 * and hour 10, the scan starts at period (int)(80/24f) = 3, and a hit there returns 9.
	 */
	public Integer getGustHourForAlertInformation(int cvvLimit, int hour) {
		if (getPeriodCount() == 0) {
			return null;
		}
		Integer result = null;
		Integer maxF = null;
		for (int i= (int) (getPeriodCount() * hour / (float) 24); i*24/getPeriodCount() < 24; i++) {
			if (getPeriodForecast(i) != null) {
				// Checks and reads through getPeriodForecast, so both refer to the same entry.
				Integer f = getPeriodForecast(i).getGustForce();
				if (f != null) {
					if (maxF == null) {
						maxF = f;
					} else {
						maxF = Math.max(maxF.intValue(), f.intValue());
					}
					if (maxF != null && maxF.intValue() >= cvvLimit) {
						return i*24/getPeriodCount();
					}
				}
			}
			
		}
		return result;
	}

	public Integer getPrecipitationHourForAlertInformation(int cvvLimit, int hour) {
		if (getPeriodCount() == 0) {
			return null;
		}
		Integer result = null;
		for (int i= (int) (getPeriodCount() * hour / (float) 24); i*24/getPeriodCount() < 24; i++) {
			if (getPeriodForecast(i) != null) {
				Integer precip = getPeriodForecast(i).getPrecipitation();
				// Precipitation is scaled to a three-hour amount before the comparison. With 4
				// periods each spans 24/4 = 6 hours, so a value of 10 becomes 10 × 3 / 6 = 5. With
				// 8 periods the value is compared as is.
				if (precip != null
						&& (((float)precip.intValue())*3.0f) / (24/getPeriodCount()) >= cvvLimit) {
					return i*24/getPeriodCount();
				}
			}
		}
		return result;
	}

	public Integer getMaxPrecipitation() {
		Integer result = null;
		for (int i=0; i<periodForecasts.size(); i++) {
			Integer precipitation = periodForecasts.get(i).getPrecipitation();
			if (precipitation != null) {
				if (result == null) {
					result = precipitation.intValue();
				} else {
					result = Math.max(result.intValue(), precipitation.intValue()); 					
				}
			}
		}
		return result;
	}
	
	public Integer getTotalPrecipitation() {
		// Starts at 0, so a day with no precipitation values gives 0, where getMaxPrecipitation
		// gives null.
		Integer result = Integer.valueOf(0);
		for (int i=0; i<periodForecasts.size(); i++) {
			Integer precipitation = periodForecasts.get(i).getPrecipitation();
			if (precipitation != null) {
				result = result.intValue() + precipitation.intValue();
			}
		}
		return result;
	}
	
	public Integer getMinTemperature() {
		Integer minTemperature = null;
		for (int i=0; i<periodForecasts.size(); i++) {
			Integer t = periodForecasts.get(i).getTempMin();
			if (t != null) {
				if (minTemperature == null) {
					minTemperature = t.intValue();
				} else {
					minTemperature = Math.min(minTemperature.intValue(), t.intValue()); 					
				}
			}
		}
		return minTemperature;
	}

	public Integer getMinTemperatureHourForAlertInformation(int cvvLimit, int hour) {
		if (getPeriodCount() == 0) {
			return null;
		}
		Integer result = null;
		for (int i= (int) (getPeriodCount() * hour / (float) 24); i*24/getPeriodCount() < 24; i++) {
			if (getPeriodForecast(i) != null) {
				Integer t = getPeriodForecast(i).getTempMin();
				// Strictly below the limit: a tempMin equal to cvvLimit does not trigger.
				if (t != null && t.intValue() < cvvLimit) {
					return i*24/getPeriodCount();
				}
			}
		}
		return result;
	}

	/**
	 * Covers the periods from the floored start index up to, but not including, endHour. With 8
	 * periods, hours 6 to 18 cover periods 2 to 5, which start at hours 6, 9, 12 and 15.
	 */
	public Integer getMinTemperature(int startHour, int endHour) {
		if (getPeriodCount() == 0) {
			return null;
		}
		Integer minTemperature = null;
		// A period with a null tempMin is skipped.
		for (int i= (int) (getPeriodCount() * startHour / (float) 24); i*24/getPeriodCount() < endHour; i++) {
			if (getPeriodForecast(i) != null && getPeriodForecast(i).getTempMin() != null) {
				if (minTemperature == null) {
					minTemperature = getPeriodForecast(i).getTempMin();
				} else {
					minTemperature = Math.min(minTemperature.intValue(), getPeriodForecast(i).getTempMin().intValue()); 					
				}
			}
		}
		return minTemperature;
	}

	/**
	 * Returns the start hour of the first period in the window whose tempMin is strictly above
	 * cvvLimit, or null.
	 */
	public Integer getHeatMinTemperatureHourForAlertInformation(int cvvLimit, int startHour, int endHour) {

		if (getPeriodCount() == 0) {
			return null;
		}
		Integer result = null;
		for (int i= (int) (getPeriodCount() * startHour / (float) 24); i*24/getPeriodCount() < endHour; i++) {
			// A null tempMin is skipped, like in the max variant.
			if (getPeriodForecast(i) != null && getPeriodForecast(i).getTempMin() != null
					&& getPeriodForecast(i).getTempMin().intValue() > cvvLimit) {
				return i*24/getPeriodCount();
			}
		}
		return result;
	}

	/**
	 * Same window as getMinTemperature(int, int), taking the largest tempMax instead.
	 */
	public Integer getMaxTemperature(int startHour, int endHour) {
		if (getPeriodCount() == 0) {
			return null;
		}
		Integer maxTemperature = null;
		// A period with a null tempMax is skipped.
		for (int i= (int) (getPeriodCount() * startHour / (float) 24); i*24/getPeriodCount() < endHour; i++) {
			if (getPeriodForecast(i) != null && getPeriodForecast(i).getTempMax() != null) {
				if (maxTemperature == null) {
					maxTemperature = getPeriodForecast(i).getTempMax();
				} else {
					maxTemperature = Math.max(maxTemperature.intValue(), getPeriodForecast(i).getTempMax().intValue()); 					
				}
			}
		}
		return maxTemperature;
	}

	/**
	 * Returns the start hour of the first period in the window whose tempMax is strictly above
	 * cvvLimit; a value equal to the limit does not trigger.
	 */
	public Integer getHeatMaxTemperatureHourForAlertInformation(int cvvLimit, int startHour, int endHour) {
		if (getPeriodCount() == 0) {
			return null;
		}
		Integer result = null;
		for (int i= (int) (getPeriodCount() * startHour / (float) 24); i*24/getPeriodCount() < endHour; i++) {
			if (getPeriodForecast(i) != null) {
				Integer t = getPeriodForecast(i).getTempMax();
				if (t != null && t.intValue() > cvvLimit) {
					return i*24/getPeriodCount();
				}
			}
		}
		return result;
	}
	
	public Integer getLightningHourForAlertInformation(int bulletinHour) {
		// Unlike the threshold methods, this loop ends at the last index directly. An empty day
		// skips the loop and returns null.
		for (int i= (int) (getPeriodCount() * bulletinHour / (float) 24); i<getPeriodCount(); i++) {
			PeriodForecast pf = getPeriodForecast(i);
			if (pf != null && MeteoUtil.hasLightnings(pf.getSymbol())) {
				return i*24/getPeriodCount();
			}
		}
		return null;
	}
	
	/**
	 * Checks every period's symbol directly, without the period-number lookup.
	 */
	public boolean hasStorm() {
		if (periodForecasts != null) {
			for (int i=0; i<periodForecasts.size(); i++) {
				if (MeteoUtil.hasLightnings(periodForecasts.get(i).getSymbol())) {
					return true;
				}
			}
		}
		return false;
	}

	public Integer getSnowHourForAlertInformation(int bulletinHour) {
		for (int i= (int) (getPeriodCount() * bulletinHour / (float) 24); i<getPeriodCount(); i++) {
			PeriodForecast pf = getPeriodForecast(i);
			if (pf != null && MeteoUtil.hasSnow(pf.getSymbol())) {
				return i*24/getPeriodCount();
			}
		}
		return null;
	}

	/**
	 * Same scan as getSnowHourForAlertInformation, with MeteoUtil.hasHardSnow as the test.
	 */
	public Integer getHardSnowHourForAlertInformation(int bulletinHour) {
		for (int i= (int) (getPeriodCount() * bulletinHour / (float) 24); i<getPeriodCount(); i++) {
			PeriodForecast pf = getPeriodForecast(i);
			if (pf != null && MeteoUtil.hasHardSnow(pf.getSymbol())) {
				return i*24/getPeriodCount();
			}
		}
		return null;
	}
	
	public boolean hasSnow() {
		if (periodForecasts != null) {
			for (int i=0; i<periodForecasts.size(); i++) {
				if (MeteoUtil.hasSnow(periodForecasts.get(i).getSymbol())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasHardSnow() {
		if (periodForecasts != null) {
			for (int i=0; i<periodForecasts.size(); i++) {
				if (MeteoUtil.hasHardSnow(periodForecasts.get(i).getSymbol())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		if (periodForecasts != null) {
			for (int i=0; i<periodForecasts.size(); i++) {
				array.put(periodForecasts.get(i).getJson());
			}			
		}
		json.put("periodForecasts", array);
		return json;
	}
	
	/**
	 * Ignores this instance and builds a new DayForecast from the given JSON. A JSONException is
	 * printed and turned into null.
	 */
	public Object getObjectFromJson(JSONObject jsonObject) {
		try {
			return new DayForecast(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DayForecast [");
		if (periodForecasts != null) {
			sb.append(periodForecasts.size());
			sb.append(" periodForecasts");
		}
		sb.append("]");
		return sb.toString();
	}
	
}
