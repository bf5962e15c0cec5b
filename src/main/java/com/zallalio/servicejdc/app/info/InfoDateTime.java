/*
 * Holds a date and time as six int fields and turns loose text into it, falling back to the
 * current time. getInfoDateTime is the public entry: it calls formatDate, which tries a series of
 * regex forms in turn. The format* methods render the InfoDateTime passed as the argument, not the
 * receiver's own fields, and print the current clock when that argument is null.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoDateTime implements Serializable {
	// =======================================================================
	// == Field
	// =======================================================================
	/**
	 * 序列化 UID
	 */
	private static final long	serialVersionUID	= 1L;
	private static final String	TAG					= InfoDateTime.class.getSimpleName();

	/**
	 * Plain values with no range checks. A two-digit year is kept as written, so "23-05-17" gives
	 * year 23. A time-only text leaves year, month and day at 0.
	 */
	private int					iYear;
	private int					iMonth;
	private int					iDay;
	private int					iHour;
	private int					iMinute;
	private int					iSecond;

	// =======================================================================
	// == 檢查時間
	// =======================================================================
	private static InfoDateTime formatDate(String strDateTime) {
		// 將"/" 取代為"-"
		strDateTime = strDateTime.replace("/", "-");
		// The patterns below are tried in a fixed order with matches(), so the whole string must
		// fit one form and the first fit wins. Null is returned when none fits. Because slashes
		// were turned into dashes above, "2023/05/17" is read like "2023-05-17". Text with
		// anything extra, such as "2023-05-17T08:30", fits no form and returns null.
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		String tag = TAG;
		TraceUtility.traceData(traceType, tag, "PATTERN_MCPACTION.strDateTime=" + strDateTime);
		InfoDateTime info = new InfoDateTime();
		// Full form: year of two or four digits, month 01-12, day 00-31, hour 00-23, minute and
		// second 00-59. Dashes, the space and colons are optional, so "2023-05-17 08:30:15" and
		// "20230517083015" both give 2023/5/17 8:30:15. Month and day are not checked against the
		// calendar, so 02-31 is accepted.
		Pattern PATTERN_MCPACTION = Pattern.compile("(\\d{2}|\\d{4})(?:\\-)?([0]{1}\\d{1}|[1]{1}[0-2]{1})"
				+ "(?:\\-)?([0-2]{1}\\d{1}|[3]{1}[0-1]{1})(?:\\s)?([0-1]{1}\\d{1}|[2]{1}[0-3]{1})"
				+ "(?::)?([0-5]{1}\\d{1})(?::)?([0-5]{1}\\d{1})");
		// Date only, e.g. "2023-05-17" gives 2023/5/17 00:00:00. It cannot shadow the next form,
		// which requires an hour and a minute.
		Pattern PATTERN_MON_ACTION = Pattern.compile("(d{2}|\\d{4})(?:\\-)?([0]{1}\\d{1}|[1]{1}[0-2]{1})" + "(?:\\-)?([0-2]{1}\\d{1}|[3]{1}[0-1]{1})");
		// Date with hour and minute, e.g. "2023-05-17 08:30" gives 08:30 with seconds set to 0.
		Pattern PATTERN_MCPACTION2 = Pattern.compile("(\\d{2}|\\d{4})(?:\\-)?([0]{1}\\d{1}|[1]{1}[0-2]{1})"
				+ "(?:\\-)?([0-2]{1}\\d{1}|[3]{1}[0-1]{1})(?:\\s)?([0-1]{1}\\d{1}|[2]{1}[0-3]{1})" + "(?::)?([0-5]{1}\\d{1})");
		// Time only, with the colon required, e.g. "08:30"; year, month and day are set to 0.
		Pattern PATTERN_MCP_ACTION = Pattern.compile("^(0\\d|1\\d|2[0-3]):([0-5]\\d)$");
		// Year and month, e.g. "2023-05" or "202305" gives 2023/5/1 00:00:00.
		Pattern PATTERN_MCP2_ACTION = Pattern.compile("(d{2}|\\d{4})(?:\\-)?([0]{1}\\d{1}|[1]{1}[0-2]{1})");
		// One to four bare digits are taken as a year on January 1, e.g. "2023" gives 2023/1/1 and
		// "23" gives year 23.
		Pattern PATTERN_MCP3_ACTION = Pattern.compile("^\\d{1,4}$");
		Matcher matcher = PATTERN_MCPACTION.matcher(strDateTime);
		if (matcher.matches()) {
			TraceUtility.traceData(traceType, tag, "PATTERN_MCPACTION1");
			info.setYear(Integer.valueOf(matcher.group(1)));
			info.setMonth(Integer.valueOf(matcher.group(2)));
			info.setDay(Integer.valueOf(matcher.group(3)));
			info.setHour(Integer.valueOf(matcher.group(4)));
			info.setMinute(Integer.valueOf(matcher.group(5)));
			info.setSecond(Integer.valueOf(matcher.group(6)));
			return info;
		}
		matcher = PATTERN_MON_ACTION.matcher(strDateTime);
		if (matcher.matches()) {
			TraceUtility.traceData(traceType, tag, "PATTERN_MCPACTION3");
			info.setYear(Integer.valueOf(matcher.group(1)));
			info.setMonth(Integer.valueOf(matcher.group(2)));
			info.setDay(Integer.valueOf(matcher.group(3)));
			info.setHour(0);
			info.setMinute(0);
			info.setSecond(0);
			return info;
		}

		matcher = PATTERN_MCPACTION2.matcher(strDateTime);
		if (matcher.matches()) {
			TraceUtility.traceData(traceType, tag, "PATTERN_MCPACTION4");
			info.setYear(Integer.valueOf(matcher.group(1)));
			info.setMonth(Integer.valueOf(matcher.group(2)));
			info.setDay(Integer.valueOf(matcher.group(3)));
			info.setHour(Integer.valueOf(matcher.group(4)));
			info.setMinute(Integer.valueOf(matcher.group(5)));
			info.setSecond(0);
			return info;
		}

		matcher = PATTERN_MCP_ACTION.matcher(strDateTime);
		if (matcher.matches()) {
			TraceUtility.traceData(traceType, tag, "PATTERN_MCPACTION5");
			info.setYear(0);
			info.setMonth(0);
			info.setDay(0);
			info.setHour(Integer.valueOf(matcher.group(1)));
			info.setMinute(Integer.valueOf(matcher.group(2)));
			info.setSecond(0);
			return info;
		}

		matcher = PATTERN_MCP2_ACTION.matcher(strDateTime);
		if (matcher.matches()) {
			TraceUtility.traceData(traceType, tag, "PATTERN_MCPACTION6");
			info.setYear(Integer.valueOf(matcher.group(1)));
			info.setMonth(Integer.valueOf(matcher.group(2)));
			info.setDay(1);
			info.setHour(0);
			info.setMinute(0);
			info.setSecond(0);
			return info;
		}

		matcher = PATTERN_MCP3_ACTION.matcher(strDateTime);
		if (matcher.matches()) {
			TraceUtility.traceData(traceType, tag, "PATTERN_MCPACTION7");
			TraceUtility.traceData(traceType, tag, "PATTERN_MCPACTION7.strDateTime=" + strDateTime);
			info.setYear(Integer.valueOf(strDateTime));
			info.setMonth(1);
			info.setDay(1);
			info.setHour(0);
			info.setMinute(0);
			info.setSecond(0);
			return info;
		}

		return null;
	}

	/**
	 * 取日期時間
	 * 
	 * @param strDateTime
	 * @return
	 */
	public static InfoDateTime getInfoDateTime(String strDateTime) {
		// Never returns null: null, empty, unmatched or throwing input all yield getNow(). A
		// caller therefore cannot tell a parse failure from input that equals the current minute.
		InfoDateTime info = new InfoDateTime();
		try {
			if (null != strDateTime && !strDateTime.equalsIgnoreCase("")) {
				info = formatDate(strDateTime);
				if (null == info) {
					info = getNow();
				}
			} else {
				info = getNow();
			}
		} catch (Exception e) {
			info = getNow();
		}
		return info;
	}

	/**
	 * 取當日約略時間
	 * 
	 * @return
	 */
	private static InfoDateTime getNow() {
		// Uses the default time zone. Calendar.MONTH counts from 0, so May reads 4 and is stored
		// as 5. Seconds are forced to 0, cutting the current time to the minute.
		InfoDateTime info = new InfoDateTime();
		Calendar sysCalendar = Calendar.getInstance(Locale.ENGLISH);
		sysCalendar.setTime(new Date());
		info.setYear(sysCalendar.get(Calendar.YEAR));
		info.setMonth(sysCalendar.get(Calendar.MONTH) + 1);
		info.setDay(sysCalendar.get(Calendar.DATE));
		info.setHour(sysCalendar.get(Calendar.HOUR_OF_DAY));
		info.setMinute(sysCalendar.get(Calendar.MINUTE));
		info.setSecond(0);
		return info;
	}

	/**
	 * 取出 HH:mm
	 * 
	 * @param info
	 * @return
	 */
	public String formatHM(InfoDateTime info) {
		// Starts at "00:00" and keeps that value if anything in the try block throws. A null
		// argument prints the current local hour and minute.
		String strClockTime = "00:00";
		try {
			if (null == info) {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				sdf.format(date);
				strClockTime = String.format("%02d:%02d", date.getHours(), date.getMinutes());
			} else {
				strClockTime = String.format("%02d:%02d", info.getHour(), info.getMinute());
			}
		} catch (Exception e) {
		}
		return strClockTime;
	}

	/**
	 * 取出 H:M:S
	 * 
	 * @param info
	 * @return
	 */
	public String formatHMS(InfoDateTime info) {
		// Each part is padded to two digits, e.g. 8, 5 and 3 give "08:05:03".
		String strClockTime = "";
		if (null == info) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			strClockTime = sdf.format(date);
		} else {
			strClockTime = String.format("%02d:%02d:%02d", info.getHour(), info.getMinute(), info.getSecond());
		}
		return strClockTime;
	}

	/**
	 * 取出 yyyy
	 * 
	 * @param info
	 * @return
	 */
	public String formatY(InfoDateTime info) {
		// Padded to four digits, so a year kept from two-digit input, such as 23, prints as
		// "0023".
		String strClockTime = "";
		if (null == info) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			strClockTime = sdf.format(date);
		} else {
			strClockTime = String.format("%04d", info.getYear());
		}
		return strClockTime;
	}

	/**
	 * 取出 yyyy-mm
	 * 
	 * @param info
	 * @return
	 */
	public String formatYM(InfoDateTime info) {
		// Month is padded to two digits, e.g. 2023 and 5 give "2023-05".
		String strClockTime = "";
		if (null == info) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			strClockTime = sdf.format(date);
		} else {
			strClockTime = String.format("%04d-%02d", info.getYear(), info.getMonth());
		}
		return strClockTime;
	}

	/**
	 * 取出 yyyy-MM-dd
	 * 
	 * @param info
	 * @return
	 */
	public String formatYMD(InfoDateTime info) {
		// A value parsed from a time-only text prints as "0000-00-00".
		String strClockTime = "";
		if (null == info) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			strClockTime = sdf.format(date);
		} else {
			strClockTime = String.format("%04d-%02d-%02d", info.getYear(), info.getMonth(), info.getDay());
		}
		return strClockTime;
	}

	/**
	 * 取出 yyyy-MM-dd HH:mm
	 * 
	 * @param info
	 * @return
	 */
	public String formatYMDHM(InfoDateTime info) {
		// Seconds are left out, e.g. 2023/5/17 8:30:15 prints "2023-05-17 08:30".
		String strClockTime = "";
		if (null == info) {
			Date date = new java.util.Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			strClockTime = sdf.format(date);
		} else {
			strClockTime = String.format("%04d-%02d-%02d %02d:%02d", info.getYear(), info.getMonth(), info.getDay(), info.getHour(),
					info.getMinute());
		}
		return strClockTime;
	}

	/**
	 * 取出 yyyy-MM-dd H:M:S
	 * 
	 * @param info
	 * @return
	 */
	public String formatYMDHMS(InfoDateTime info) {
		// All six fields are padded, e.g. "2023-05-17 08:30:15".
		String strClockTime = "";
		if (null == info) {
			Date date = new java.util.Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			strClockTime = sdf.format(date);
		} else {
			strClockTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", info.getYear(), info.getMonth(), info.getDay(), info.getHour(),
					info.getMinute(), info.getSecond());
		}
		return strClockTime;
	}

	/**
	 * 取出 yyyy-MM-dd HH:00，分補0
	 * 
	 * @param info
	 * @return
	 */
	public String formatYMDH_M0(InfoDateTime info) {
		// Minutes always print as "00". In the null branch the "00" in the SimpleDateFormat
		// pattern is copied literally, because digits are not pattern letters.
		String strClockTime = "";
		if (null == info) {
			Date date = new java.util.Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00");
			strClockTime = sdf.format(date);
		} else {
			strClockTime = String.format("%04d-%02d-%02d %02d:00", info.getYear(), info.getMonth(), info.getDay(), info.getHour());
		}
		return strClockTime;
	}

	// =======================================================================
	// == Setter / Getter
	// =======================================================================
	public int getDay() {
		return iDay;
	}

	public int getHour() {
		return iHour;
	}

	public int getMinute() {
		return iMinute;
	}

	public int getMonth() {
		return iMonth;
	}

	public int getSecond() {
		return iSecond;
	}

	public int getYear() {
		return iYear;
	}

	public void setDay(int day) {
		iDay = day;
	}

	public void setHour(int hour) {
		iHour = hour;
	}

	public void setMinute(int minute) {
		iMinute = minute;
	}

	public void setMonth(int month) {
		iMonth = month;
	}

	public void setSecond(int second) {
		iSecond = second;
	}

	public void setYear(int year) {
		iYear = year;
	}

	/** 兌換為字串 */
	@Override
	public String toString() {
		// Joins all six fields with slashes and no padding, e.g. "InfoDateTime
		// [2023/5/17/8/30/0]".
		return "InfoDateTime [" + iYear + "/" + iMonth + "/" + iDay + "/" + iHour + "/" + iMinute + "/" + iSecond + "]";
	}
}
