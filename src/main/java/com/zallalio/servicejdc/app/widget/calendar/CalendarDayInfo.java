/*
 * Holds the data for one calendar day as a serializable bean: year, month, day, a date string, a
 * lunar date, a dot flag, a circle tag and a week value, each with a plain getter and setter.
 * getDate builds the date string from the numeric parts when none is stored. convItemToString
 * turns an instance into JSON through Gson.
 */
package com.zallalio.servicejdc.app.widget.calendar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class CalendarDayInfo implements Serializable {
	private static final long	serialVersionUID	= 1L;
	private static final String TAG	= "CalendarDayInfo";
	
	private int			intYear				= 0;
	private int			intMonth			= 0;
	private int			intDay				= 0;
	private String		strDate				= "";
	private String		strLunarDate;
	private boolean		isShowDot			= false;
	private String		strCircleTag		= "";
	private int			intCurrentWeek;
	
	/**
	 * Builds a new Gson on every call, with StringAdapterFactory registered, and serializes the
	 * given instance to JSON.
	 */
	public static String convItemToString(CalendarDayInfo value) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.registerTypeAdapterFactory(
				new StringAdapterFactory()).create();
		return gson.toJson(value);
	}
	
	public String getCircleTag() {
		return strCircleTag;
	}
	
	public int getCurrentWeek() {
		return intCurrentWeek;
	}
	
	/**
	 * When the stored string is null or empty and year, month and day are all positive, formats
	 * them zero-padded and caches the result in strDate; e.g. year 12, month 3, day 7 gives
	 * 0012-03-07. Otherwise returns the stored value unchanged, which may still be null or empty.
	 */
	public String getDate() {
		if(strDate == null || strDate.equalsIgnoreCase(""))
			if(intYear>0 && intMonth >0 && intDay>0)
				strDate = String.format("%04d-%02d-%02d", intYear, intMonth, intDay);
		
		return strDate;
	}
	
	public int getDay() {
		return intDay;
	}
	
	public boolean getIsShowDot() {
		return isShowDot;
	}

	public String getLunarDate() {
		return strLunarDate;
	}
	
	public int getMonth() {
		return intMonth;
	}
	
	public int getYear() {
		return intYear;
	}
	
	public void setCircleTag(String value) {
		strCircleTag = value;
	}
	
	public void setCurrentWeek(int value) {
		intCurrentWeek = value;
	}
	
	public void setDate(String value) {
		strDate = value;
	}
	
	public void setDay(int value) {
		intDay = value;
	}
	
	public void setIsShowDot(boolean showDot) {
		isShowDot = showDot;
	}
	
	public void setLunarDate(String value) {
		strLunarDate = value;
	}
	
	public void setMonth(int value) {
		intMonth = value;
	}
	
	public void setYear(int value) {
		intYear = value;
	}
}
