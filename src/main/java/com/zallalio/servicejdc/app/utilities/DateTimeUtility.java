/*
 * Wraps SimpleDateFormat and Calendar behind many static methods, most of which just call a few
 * core helpers. Text is read by three parsers: parseText (reads a leading part), parseWhole (reads
 * the whole text, optionally strict) and parseAny (tries LENIENT_PATTERNS in turn). All output
 * goes through format, which turns a null Date into "". Every pattern passes through
 * resolvePattern, so "Y", "YM" and an empty pattern work wherever a format is taken. Each call
 * builds its own formatter and Calendar, so no formatter state is shared, and hour offsets become
 * fixed-offset zones through getZoneByHours.
 */
package com.zallalio.servicejdc.app.utilities;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemGsonDuringDay;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * 日期時間共用工具：字串與 Date / Calendar 的轉換、日期加減、比較、期間與時區換算。
 *
 * <p>除非另外指定格式，日期字串為 "yyyy-MM-dd"，日期時間字串為 "yyyy-MM-dd HH:mm:ss"，
 * 皆以裝置時區解讀。依格式解析時與 SimpleDateFormat.parse 相同：寬鬆解析，只讀取符合格式的開頭部分
 * （例如以 "yyyy-MM-dd" 解析 "2024-05-01 08:00" 得到 2024-05-01 00:00）。
 * 解析失敗時回傳 null（Date / Calendar）或 ""（字串），不拋出例外，除非方法說明另有註明。時區參數以「與 UTC 相差的小時數」表示，例如 "8" 或 8.0f 代表 UTC+8，
 * 可帶小數（例如 5.5）。</p>
 */
public class DateTimeUtility {
    private static final String TAG = DateTimeUtility.class.getSimpleName();

    /**
     * These are the layouts used when a method takes no format; FMT_DATE is also what an empty
     * format resolves to.
     */
    private static final String FMT_DATE = "yyyy-MM-dd";
    private static final String FMT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FMT_TIME = "HH:mm";
    private static final String FMT_YEAR_MONTH = "yyyy-MM";
    private static final String FMT_DISPLAY_DATE = "yyyy/MM/dd";

    // Patterns tried in order when a string of unknown layout is read; each must consume the whole
    // text, so "2024-05-01" never matches the date-time patterns.
    private static final String[] LENIENT_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM"
    };

    /**
     * Fixed lengths, used for zone offsets, minute differences and day rounding. A 23-hour or
     * 25-hour day still rounds to one whole MILLIS_OF_DAY.
     */
    private static final long MILLIS_OF_MINUTE = 60L * 1000L;
    private static final long MILLIS_OF_HOUR = 60L * MILLIS_OF_MINUTE;
    private static final long MILLIS_OF_DAY = 24L * MILLIS_OF_HOUR;

    /**
     * Unit of a difference returned by getDateDiff / dateDiff.
     */
    public enum DateType {
        days,
        minutes
    }

    /**
     * Weekday labels keyed by Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday). A value outside
     * 1..7, such as the -1 a caller keeps when getDayOfWeek fails, gives None with empty names.
     */
    public enum DateWeekShow {
        None(-1, "", ""),
        Sunday(Calendar.SUNDAY, "日", "Sun"),
        Monday(Calendar.MONDAY, "一", "Mon"),
        Tuesday(Calendar.TUESDAY, "二", "Tue"),
        Wednesday(Calendar.WEDNESDAY, "三", "Wed"),
        Thursday(Calendar.THURSDAY, "四", "Thu"),
        Friday(Calendar.FRIDAY, "五", "Fri"),
        Saturday(Calendar.SATURDAY, "六", "Sat");

        private final int dayOfWeek;
        private final String name_zh;
        private final String name_en;

        DateWeekShow(int dayOfWeek, String name_zh, String name_en) {
            this.dayOfWeek = dayOfWeek;
            this.name_zh = name_zh;
            this.name_en = name_en;
        }

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public String getName_zh() {
            return name_zh;
        }

        public String getName_en() {
            return name_en;
        }

        /**
         * Scans all eight constants in turn; None's own key is -1, so -1 also returns None.
         */
        public static DateWeekShow getDateWeekShow(int dayOfWeek) {
            for (DateWeekShow item : values()) {
                if (item.dayOfWeek == dayOfWeek) {
                    return item;
                }
            }
            return None;
        }
    }

    /*===================================base=====================================*/

    private static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty, so every parser here treats "  " the same as null.
        return s == null || s.trim().length() == 0;
    }

    /**
     * "Y" and "YM" are short codes for the year and the year-month ("yyyy", "yyyy-MM"); an empty
     * pattern means the date pattern. Any other text is used as a SimpleDateFormat pattern.
     */
    private static String resolvePattern(String format) {
        if (isEmpty(format)) {
            return FMT_DATE;
        }
        if ("Y".equals(format)) {
            return "yyyy";
        }
        if ("YM".equals(format)) {
            return FMT_YEAR_MONTH;
        }
        return format;
    }

    private static SimpleDateFormat newFormat(String format, TimeZone timeZone) {
        // Locale.ENGLISH keeps digits and month or day text in the same form whatever the device
        // language is.
        SimpleDateFormat sdf = new SimpleDateFormat(resolvePattern(format), Locale.ENGLISH);
        // A null zone leaves the formatter in the device zone.
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
        return sdf;
    }

    /**
     * Reads sValue with the pattern in the given zone (null = device zone), the way
     * SimpleDateFormat.parse does: leniently, and from the start of the text, so text after the
     * pattern is ignored ("2024-05-01 08:00" read as "yyyy-MM-dd" gives 2024-05-01 00:00). Any
     * failure gives null.
     */
    private static Date parseText(String sValue, String format, TimeZone timeZone) {
        if (isEmpty(sValue)) {
            return null;
        }
        try {
            // Because a ParsePosition is passed, parse returns null on bad text instead of
            // throwing. The catch is still needed for a bad pattern, which the SimpleDateFormat
            // constructor rejects with IllegalArgumentException.
            return newFormat(format, timeZone).parse(sValue.trim(), new ParsePosition(0));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads the whole of sValue with the pattern; text left over after the pattern, or any
     * failure, gives null. When strict, out-of-range fields such as "25:00" or "2024-02-30" also
     * give null.
     */
    private static Date parseWhole(String sValue, String format, TimeZone timeZone, boolean strict) {
        if (isEmpty(sValue)) {
            return null;
        }
        try {
            ParsePosition pos = new ParsePosition(0);
            String text = sValue.trim();
            SimpleDateFormat sdf = newFormat(format, timeZone);
            // Strict mode turns lenient parsing off, so "2024-02-30" fails instead of rolling over
            // to 2024-03-01.
            sdf.setLenient(!strict);
            Date date = sdf.parse(text, pos);
            // The index is where parsing stopped. For "2024-05-01 08:00" read as "yyyy-MM-dd" it
            // is 10, not 16, so the text is rejected.
            if (date == null || pos.getIndex() != text.length()) {
                return null;
            }
            return date;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads a date or date-time in any of LENIENT_PATTERNS.
     */
    private static Date parseAny(String sValue, TimeZone timeZone) {
        // The first pattern that matches wins, so order matters. "2024-05-01 08:00" fails
        // "yyyy-MM-dd HH:mm:ss" because the seconds are missing, and is then accepted by
        // "yyyy-MM-dd HH:mm".
        for (String pattern : LENIENT_PATTERNS) {
            Date date = parseWhole(sValue, pattern, timeZone, false);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * A null Date gives "", so callers need no separate branch for a failed parse. Unlike the
     * parsers, this method does not catch a bad pattern.
     */
    private static String format(Date date, String format, TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        return newFormat(format, timeZone).format(date);
    }

    private static Calendar newCalendar() {
        // Each call makes its own Calendar in the device zone. Locale.ENGLISH only sets week rules
        // such as the first day of the week.
        return Calendar.getInstance(Locale.ENGLISH);
    }

    /**
     * Null in gives null out, so a failed parse flows through to format as "". Calendar.add
     * carries into larger fields and clamps the day, so 2024-01-31 plus one month gives
     * 2024-02-29.
     */
    private static Date addField(Date date, int field, int amount) {
        if (date == null) {
            return null;
        }
        Calendar cal = newCalendar();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    /**
     * Cuts the date to midnight in the device zone, so later comparisons and counts work by
     * calendar day only.
     */
    private static Date clearTime(Date date) {
        Calendar cal = newCalendar();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Whole calendar days from start to end (end minus start); the zone offsets are added so a
     * daylight-saving change inside the span does not lose a day.
     */
    private static int calendarDaysBetween(Date start, Date end) {
        TimeZone tz = TimeZone.getDefault();
        long s = clearTime(start).getTime();
        long e = clearTime(end).getTime();
        // Adding each instant's own offset turns both values into local wall-clock milliseconds. A
        // midnight-to-midnight span of only 23 real hours across a daylight-saving change then
        // measures 24 hours. With no daylight saving, 2024-01-01 to 2024-01-31 differs by 30 ×
        // 86,400,000 ms, which gives 30.
        s += tz.getOffset(s);
        e += tz.getOffset(e);
        // A negative result means end comes before start.
        return (int) Math.round((e - s) / (double) MILLIS_OF_DAY);
    }

    /**
     * A zone with a fixed offset of the given hours from UTC, e.g. 8 gives GMT+08:00 and 5.5 gives
     * GMT+05:30.
     */
    private static TimeZone getZoneByHours(double hours) {
        // Hours become whole milliseconds: 5.5 × 3,600,000 = 19,800,000 ms, which formatOffset
        // writes as "+05:30" in the zone ID.
        int offset = (int) Math.round(hours * MILLIS_OF_HOUR);
        return new SimpleTimeZone(offset, "GMT" + formatOffset(offset, true));
    }

    /**
     * Reads an hour offset such as "8", "+8", "-5.5", "UTC+8" or "GMT+8"; null when it is not a
     * number.
     */
    private static TimeZone parseZoneHours(String sZone) {
        if (isEmpty(sZone)) {
            return null;
        }
        // Removing the prefixes turns "UTC+8" into "+8", which Double.parseDouble accepts. A bare
        // "UTC" or "GMT" becomes empty and is taken as offset 0.
        String text = sZone.trim().replace("UTC", "").replace("GMT", "").trim();
        if (text.length() == 0) {
            return getZoneByHours(0);
        }
        try {
            return getZoneByHours(Double.parseDouble(text));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * "+08:00" (withColon) or "+0800" for an offset in milliseconds.
     */
    private static String formatOffset(int offsetMillis, boolean withColon) {
        char sign = offsetMillis < 0 ? '-' : '+';
        // Minutes come from the absolute value so the sign is written only once: -5.5 hours is
        // -19,800,000 ms, which is 330 minutes, giving "-05:30".
        int minutes = Math.abs(offsetMillis) / (int) MILLIS_OF_MINUTE;
        return String.format(Locale.ENGLISH, withColon ? "%c%02d:%02d" : "%c%02d%02d", sign, minutes / 60, minutes % 60);
    }

    /**
     * Moves a wall-clock text from one zone to another in the same pattern; sFailed comes back when
     * the text cannot be parsed or the zone is not a number.
     */
    private static String convertZone(String sDateTime, TimeZone fromZone, TimeZone toZone, String format, String sFailed) {
        // A null fromZone is how an sZone that parseZoneHours could not read arrives here.
        if (isEmpty(sDateTime) || fromZone == null) {
            return sFailed;
        }
        // Only the leading part that fits the pattern is read, so a value with a time part given a
        // date pattern is converted as that date at 00:00.
        Date date = parseText(sDateTime, format, fromZone);
        if (date == null) {
            return sFailed;
        }
        // The same instant is written in toZone using the same pattern. For example, "2024-05-01
        // 08:00:00" in zone "8" converted to UTC gives "2024-05-01 00:00:00".
        return format(date, format, toZone);
    }

    /*===================================now=====================================*/

    /**
     * 現在時間 (Date)。
     */
    public static Date getNow() {
        return new Date();
    }

    /**
     * 今天日期 "yyyy-MM-dd"。
     */
    public static String getNowDate() {
        return format(new Date(), FMT_DATE, null);
    }

    /**
     * This and the date-only methods that follow give the same result as getNowDate() and differ
     * only in name.
     */
    public static String getCurrentDate() {
        return format(new Date(), FMT_DATE, null);
    }

    public static String getCurrentDateString() {
        return format(new Date(), FMT_DATE, null);
    }

    /**
     * The format may be "Y", "YM" or empty, as resolvePattern allows. An invalid pattern throws
     * IllegalArgumentException, which is not caught here.
     */
    public static String getCurrentDateString(String format) {
        return format(new Date(), format, null);
    }

    public static String getTodayDate() {
        return format(new Date(), FMT_DATE, null);
    }

    public static String getTodayString() {
        return format(new Date(), FMT_DATE, null);
    }

    /**
     * 今天加 iDays 天的日期 "yyyy-MM-dd"。
     */
    public static String getNowDate(int iDays) {
        // The days are added through Calendar, so month and year boundaries roll over: on
        // 2024-12-31, adding 1 gives "2025-01-01".
        return format(addField(new Date(), Calendar.DATE, iDays), FMT_DATE, null);
    }

    /**
     * 現在時間 "yyyy-MM-dd HH:mm:ss"。
     */
    public static String getNowDateTime() {
        return format(new Date(), FMT_DATE_TIME, null);
    }

    public static String getNowString(String format) {
        return format(new Date(), format, null);
    }

    /**
     * 現在的 UTC 時間 "yyyy-MM-dd HH:mm:ss"。
     */
    public static String getUtcNowDateTime() {
        // A separate UTC formatter is used for each call; the device zone is not changed.
        return format(new Date(), FMT_DATE_TIME, TimeZone.getTimeZone("UTC"));
    }

    public static String getUtcNowString() {
        return format(new Date(), FMT_DATE_TIME, TimeZone.getTimeZone("UTC"));
    }

    /*===================================offset from today=====================================*/

    public static String getDateAddDays(int iDays) {
        // These offset-from-today methods all return the same text as getNowDate(iDays).
        return getNowDate(iDays);
    }

    public static String getDateByOffset(int iDays) {
        return getNowDate(iDays);
    }

    public static String getDateByDayOffset(int iDays) {
        return getNowDate(iDays);
    }

    public static String getDateStringByAddDays(int iDays) {
        return getNowDate(iDays);
    }

    public static String getDateStringByOffsetDays(int iDays) {
        return getNowDate(iDays);
    }

    /**
     * 現在時間加 iDays 天 "yyyy-MM-dd HH:mm:ss"。
     */
    public static String getDateTimeAddDays(int iDays) {
        // The current time of day is kept; only the date moves.
        return format(addField(new Date(), Calendar.DATE, iDays), FMT_DATE_TIME, null);
    }

    public static String getDateTimeByOffset(int iDays) {
        return getDateTimeAddDays(iDays);
    }

    public static String getLocalDateByOffset(int iDays) {
        return getDateTimeAddDays(iDays);
    }

    /**
     * date 加 iDays 天的日期 "yyyy-MM-dd"；null 回傳 ""。
     */
    public static String offsetDate(Date date, int iDays) {
        return format(addField(date, Calendar.DATE, iDays), FMT_DATE, null);
    }

    /**
     * 日期時間字串加 iDays 天，保持 "yyyy-MM-dd HH:mm:ss"；無法解析時原字串傳回。
     */
    public static String offsetDateTime(String sDateTime, int iDays) {
        // Any LENIENT_PATTERNS layout is accepted, but the result is always the full date-time
        // layout, so "2024-05-01" plus 1 gives "2024-05-02 00:00:00".
        Date date = parseAny(sDateTime, null);
        if (date == null) {
            return sDateTime;
        }
        return format(addField(date, Calendar.DATE, iDays), FMT_DATE_TIME, null);
    }

    /*===================================format=====================================*/

    /**
     * Date 轉 "yyyy-MM-dd"。
     */
    public static String formatDate(Date date) {
        return format(date, FMT_DATE, null);
    }

    /**
     * Date 依格式輸出；"Y" 為年、"YM" 為年-月、空字串為 "yyyy-MM-dd"。null 回傳 ""。
     */
    public static String formatDate(Date date, String format) {
        return format(date, format, null);
    }

    /**
     * 日期或日期時間字串只取日期 "yyyy-MM-dd"；無法解析時原字串傳回。
     */
    public static String formatDate(String sDate) {
        if (isEmpty(sDate)) {
            return "";
        }
        // For example, "2024/05/01 08:30" gives "2024-05-01", while "abc" comes back unchanged.
        Date date = parseAny(sDate, null);
        return date == null ? sDate : format(date, FMT_DATE, null);
    }

    /**
     * 日期或日期時間字串依格式重新輸出；無法解析時原字串傳回。只有日期的字串時間為 00:00:00。
     */
    public static String formatDate(String sDate, String format) {
        if (isEmpty(sDate)) {
            return "";
        }
        // The output pattern goes through resolvePattern, so "YM" turns "2024-05-01" into
        // "2024-05".
        Date date = parseAny(sDate, null);
        return date == null ? sDate : format(date, format, null);
    }

    public static String toDateString(String sDate) {
        return formatDate(sDate);
    }

    public static String toDateOnly(String sDate) {
        return formatDate(sDate);
    }

    public static String getFormatDateTime(Date date, String format) {
        return format(date, format, null);
    }

    public static String convDateToString(Date date) {
        return format(date, FMT_DATE, null);
    }

    public static String convDateToString(Date date, String format) {
        return format(date, format, null);
    }

    public static String dateToString(Date date) {
        return format(date, FMT_DATE, null);
    }

    public static String getDateString(Date date) {
        return format(date, FMT_DATE, null);
    }

    public static String dateToYearMonth(Date date) {
        return format(date, FMT_YEAR_MONTH, null);
    }

    /**
     * Date 轉 "yyyy-MM-dd HH:mm:ss"。
     */
    public static String formatDateTime(Date date) {
        return format(date, FMT_DATE_TIME, null);
    }

    public static String formatDateTime(Date date, String format) {
        return format(date, format, null);
    }

    public static String getDateTimeString(Date date) {
        return format(date, FMT_DATE_TIME, null);
    }

    /**
     * 日期時間字串統一為 "yyyy-MM-dd HH:mm:ss"（缺秒補 00，只有日期則為 00:00:00）；
     * 無法解析時原字串傳回，所以重複呼叫結果不變。
     */
    public static String formatDateTime(String sDateTime) {
        if (isEmpty(sDateTime)) {
            return "";
        }
        Date date = parseAny(sDateTime, null);
        return date == null ? sDateTime : format(date, FMT_DATE_TIME, null);
    }

    public static String normalizeDateTime(String sDateTime) {
        return formatDateTime(sDateTime);
    }

    /**
     * 日期時間字串讀成 "yyyy-MM-dd HH:mm:ss"；無法解析時回傳 ""。
     */
    public static String parseDateTime(String sDateTime) {
        // Unlike formatDateTime, a failure gives "" here, because format turns the null Date into
        // "".
        Date date = parseAny(sDateTime, null);
        return format(date, FMT_DATE_TIME, null);
    }

    /**
     * 日期時間字串依格式轉 Calendar；無法解析時回傳 null。
     */
    public static Calendar parseDateTime(String sDateTime, String format) {
        // This reads a leading part with the given pattern rather than using parseAny, so trailing
        // text after the pattern is ignored.
        return toCalendar(parseText(sDateTime, format, null));
    }

    /**
     * 日期字串統一為 "yyyy-MM-dd"；無法解析時回傳 ""。
     */
    public static String normalizeDate(String sDate) {
        // The input may be in any LENIENT_PATTERNS layout, so "2024/05/01 08:30" becomes
        // "2024-05-01".
        return format(parseAny(sDate, null), FMT_DATE, null);
    }

    /**
     * "yyyy-MM-dd" 轉顯示用的 "yyyy/MM/dd"；無法解析時原字串傳回。
     */
    public static String toDisplayDate(String sDate) {
        Date date = parseAny(sDate, null);
        // For example, "2024-05-01 08:30" gives "2024/05/01"; the time part is dropped.
        return date == null ? sDate : format(date, FMT_DISPLAY_DATE, null);
    }

    public static String formatDisplayDate(String sDate) {
        return toDisplayDate(sDate);
    }

    /**
     * Date 的時間 "HH:mm"；null 回傳 null。
     */
    public static String formatTime(Date date) {
        // Unlike the other formatters here, a null Date returns null, not "".
        return date == null ? null : format(date, FMT_TIME, null);
    }

    /**
     * 日期時間字串只取時間 "HH:mm"；無法解析時原字串傳回。
     */
    public static String toShortTime(String sDateTime) {
        if (isEmpty(sDateTime)) {
            return "";
        }
        Date date = parseAny(sDateTime, null);
        if (date == null) {
            // This second try accepts a bare time such as "08:30:15", read on 1970-01-01, which
            // gives "08:30". A bare "08:30" matches neither attempt and is returned as it is.
            date = parseWhole(sDateTime, "HH:mm:ss", null, false);
        }
        return date == null ? sDateTime : format(date, FMT_TIME, null);
    }

    /**
     * Calendar 依格式輸出；null 回傳 ""。
     */
    public static String formatCalendar(Calendar cal, String format) {
        if (cal == null) {
            return "";
        }
        // The Calendar's own zone is used, so a Calendar from parseCalendarInZone prints that
        // zone's wall-clock time, not the device's.
        return format(cal.getTime(), format, cal.getTimeZone());
    }

    public static String calendarToString(Calendar cal, String format) {
        return formatCalendar(cal, format);
    }

    public static String calendarToString(Calendar cal) {
        return formatCalendar(cal, FMT_DATE_TIME);
    }

    /**
     * 錄影經過時間，毫秒轉 "mm:ss"，滿一小時為 "HH:mm:ss"。
     */
    public static String formatElapsedTime(long elapsedMillis) {
        // Negative input is clamped to 0. For example, 3,725,000 ms is 3725 s, giving "01:02:05",
        // while 65,000 ms gives "01:05".
        long seconds = Math.max(0, elapsedMillis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    /*===================================parse=====================================*/

    /**
     * 字串依格式轉 Date；無法解析時回傳 null。
     */
    public static Date parseDate(String sDate, String format) {
        return parseText(sDate, format, null);
    }

    public static Date stringToDate(String sDate, String format) {
        return parseText(sDate, format, null);
    }

    /**
     * "yyyy-MM-dd" 轉 Date；無法解析時回傳 null。
     */
    public static Date toDate(String sDate) {
        return parseText(sDate, FMT_DATE, null);
    }

    /**
     * 字串依格式轉 Date 後加一天；無法解析時回傳 null。
     */
    public static Date parseNextDate(String sDate, String format) {
        // A null from parsing passes through addField unchanged.
        return addField(parseText(sDate, format, null), Calendar.DATE, 1);
    }

    /**
     * "yyyy-MM-dd" 轉毫秒；無法解析時回傳 0。
     */
    public static long stringToMillis(String sDate) {
        Date date = parseText(sDate, FMT_DATE, null);
        return date == null ? 0L : date.getTime();
    }

    /**
     * 字串依格式轉 Calendar；無法解析時回傳 null。
     */
    public static Calendar parseCalendar(String sDate, String format) {
        return toCalendar(parseText(sDate, format, null));
    }

    public static Calendar getCalendar(String sDate, String format) {
        return parseCalendar(sDate, format);
    }

    public static Calendar stringToCalendar(String sDate, String format) {
        return parseCalendar(sDate, format);
    }

    public static Calendar convStringToCalendar(String sDate, String format) {
        return parseCalendar(sDate, format);
    }

    public static Calendar toCalendar(String sDate, String format) {
        return parseCalendar(sDate, format);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 轉 Calendar，時區規則同 {@link #toCalendar(String, float, String)}。
     */
    public static Calendar toCalendar(String sDateTime, float timeZone) {
        return toCalendar(sDateTime, timeZone, FMT_DATE_TIME);
    }

    /**
     * 字串轉 Calendar。timeZone 為 0 時以裝置時區解讀；不為 0 時字串視為 UTC(-timeZone) 的時間，
     * 所以傳入「負的」群組時區即把群組時間換成本機時間，例如 -8 代表字串為 UTC+8。
     * 無法解析時回傳 null。
     */
    public static Calendar toCalendar(String sDateTime, float timeZone, String format) {
        // The sign is flipped: -8 builds a GMT+08:00 zone, so "2024-05-01 08:00:00" is read as
        // 00:00 UTC and the Calendar holds that instant in device time. Because 0 means the device
        // zone, UTC itself cannot be chosen through this parameter.
        TimeZone zone = timeZone == 0 ? null : getZoneByHours(-timeZone);
        return toCalendar(parseText(sDateTime, format, zone));
    }

    /**
     * Date 轉 Calendar（裝置時區）；null 回傳 null。
     */
    public static Calendar toCalendar(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = newCalendar();
        cal.setTime(date);
        return cal;
    }

    /**
     * Date 轉指定時區的 Calendar；null 回傳 null。
     */
    public static Calendar toCalendar(Date date, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        // The fields follow timeZone, while getTime() stays the same instant.
        Calendar cal = Calendar.getInstance(timeZone, Locale.ENGLISH);
        cal.setTime(date);
        return cal;
    }

    public static Calendar convDateToCalendar(Date date) {
        return toCalendar(date);
    }

    /**
     * UTC 時間字串轉成指定時區（與 UTC 相差的小時數）的 Calendar；時間點不變，
     * 欄位值為該時區的時間。無法解析時回傳 null。
     */
    public static Calendar parseCalendarInZone(String sUtcDateTime, float timeZone, String format) {
        // The text is read as UTC and the fields are shown in the target zone: "2024-05-01
        // 00:00:00" with 8 gives a Calendar reading 08:00 on the same day.
        Date date = parseText(sUtcDateTime, format, TimeZone.getTimeZone("UTC"));
        return toCalendar(date, getZoneByHours(timeZone));
    }

    public static Calendar convToZoneCalendar(String sUtcDateTime, float timeZone, String format) {
        return parseCalendarInZone(sUtcDateTime, timeZone, format);
    }

    /**
     * date 的年月日加 time 的時分秒；任一為 null 回傳 null。
     */
    public static Date mergeDateAndTime(Date date, Date time) {
        if (date == null || time == null) {
            return null;
        }
        Calendar calTime = newCalendar();
        calTime.setTime(time);
        Calendar cal = newCalendar();
        cal.setTime(date);
        // Hour, minute and second are read from time in the device zone, so only its wall-clock
        // part counts. Milliseconds are always 0 in the result.
        cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * 日期 sDate（"yyyy-MM-dd"，可帶時間）在 sHour 點整，例如 ("8", "2024-05-01") 為
     * 2024-05-01 08:00；"24" 為隔天 00:00。無法解析時回傳 null。
     */
    public static Date getDateAtHour(String sHour, String sDate) {
        Date date = parseAny(sDate, null);
        if (date == null || isEmpty(sHour)) {
            return null;
        }
        try {
            int hour = Integer.parseInt(sHour.trim());
            Calendar cal = newCalendar();
            // Hours are added to midnight instead of setting HOUR_OF_DAY, so values past 23 roll
            // into the next day. A negative hour lands on the previous day.
            cal.setTime(clearTime(date));
            cal.add(Calendar.HOUR_OF_DAY, hour);
            return cal.getTime();
        } catch (NumberFormatException ex) {
            // A non-integer hour such as "8.5" gives null.
            return null;
        }
    }

    /**
     * 今天的 sHour 點整。
     */
    public static Date hourToDate(String sHour) {
        // Today's date text goes back through parseAny, so the hour rules of getDateAtHour apply
        // here too.
        return getDateAtHour(sHour, format(new Date(), FMT_DATE, null));
    }

    /*===================================add=====================================*/

    /**
     * "yyyy-MM-dd" 加 iDays 天；無法解析時回傳 null。
     */
    public static Date addDays(String sDate, int iDays) {
        return addField(parseAny(sDate, null), Calendar.DATE, iDays);
    }

    /**
     * "yyyy-MM-dd"（或 "yyyy-MM"）加 iMonths 個月；月底依 Calendar 規則調整。無法解析時回傳 null。
     */
    public static Date addMonths(String sDate, int iMonths) {
        // For example, "2024-01-31" plus 1 gives 2024-02-29, and "2024-05" is read as 2024-05-01.
        return addField(parseAny(sDate, null), Calendar.MONTH, iMonths);
    }

    public static Date addYears(String sDate, int iYears) {
        // The day is clamped the same way, so "2024-02-29" plus one year gives 2025-02-28.
        return addField(parseAny(sDate, null), Calendar.YEAR, iYears);
    }

    /**
     * "yyyy-MM-dd" 加 iMonths 個月，回傳 "yyyy-MM-dd"；無法解析時回傳 ""。
     */
    public static String addMonth(String sDate, int iMonths) {
        return format(addMonths(sDate, iMonths), FMT_DATE, null);
    }

    /**
     * 查詢區間上限：起日加 iMonths 個月 "yyyy-MM-dd"。
     */
    public static String getLimitDate(String sStartDate, int iMonths) {
        return addMonth(sStartDate, iMonths);
    }

    /**
     * 日期（可帶時間）加 iDays 天，回傳 "yyyy-MM-dd"；無法解析時回傳 ""。
     */
    public static String formatDateAddDays(String sDate, int iDays) {
        return format(addField(parseAny(sDate, null), Calendar.DATE, iDays), FMT_DATE, null);
    }

    /**
     * 日期時間字串加 iMinutes 分鐘，回傳 "yyyy-MM-dd HH:mm:ss"；無法解析時回傳 ""。
     */
    public static String formatDateTimeAddMinutes(String sDateTime, int iMinutes) {
        // For example, "2024-05-01 23:50" plus 20 gives "2024-05-02 00:10:00".
        return format(addField(parseAny(sDateTime, null), Calendar.MINUTE, iMinutes), FMT_DATE_TIME, null);
    }

    /**
     * 打卡時間檢查：日期時間字串加 iMinutes 分鐘，回傳固定寬度的 "yyyy-MM-dd HH:mm:ss"，
     * 以便與另一個同格式字串直接比較；無法解析時回傳 ""。
     */
    public static String addMinutes(String sDateTime, int iMinutes) {
        return formatDateTimeAddMinutes(sDateTime, iMinutes);
    }

    public static String addMinutesToTime(String sDateTime, int iMinutes) {
        // The methods from here down all give the same result as addMinutes.
        return addMinutes(sDateTime, iMinutes);
    }

    public static String addTime(String sDateTime, int iMinutes) {
        return addMinutes(sDateTime, iMinutes);
    }

    public static String addTimeInterval(String sDateTime, int iMinutes) {
        return addMinutes(sDateTime, iMinutes);
    }

    public static String addTimeOffset(String sDateTime, int iMinutes) {
        return addMinutes(sDateTime, iMinutes);
    }

    public static String addTimeToDateTime(String sDateTime, int iMinutes) {
        return addMinutes(sDateTime, iMinutes);
    }

    public static String addToDateTime(String sDateTime, int iMinutes) {
        return addMinutes(sDateTime, iMinutes);
    }

    public static String addToTimeString(String sDateTime, int iMinutes) {
        return addMinutes(sDateTime, iMinutes);
    }

    /**
     * Calendar 加減後的 Date，sUnit 為 "D"（日）、"M"（月）、"Y"（年）；
     * 傳入的 Calendar 不被修改。null 回傳 null。
     */
    public static Date calendarAdd(Calendar cal, int iAmount, String sUnit) {
        if (cal == null) {
            return null;
        }
        int field;
        // The unit comparison is case-sensitive. Any value other than "M" or "Y", including "m"
        // and null, adds days.
        if ("M".equals(sUnit)) {
            field = Calendar.MONTH;
        } else if ("Y".equals(sUnit)) {
            field = Calendar.YEAR;
        } else {
            field = Calendar.DATE;
        }
        // Working on a clone leaves the caller's Calendar unchanged.
        Calendar copy = (Calendar) cal.clone();
        copy.add(field, iAmount);
        return copy.getTime();
    }

    /*===================================compare=====================================*/

    /**
     * 比較兩個日期字串（格式 format）：前者早於後者 -1、相同 0、晚於 1；任一無法解析時 -2。
     */
    public static int compareDate(String sDate1, String sDate2, String format) {
        Date d1 = parseText(sDate1, format, null);
        Date d2 = parseText(sDate2, format, null);
        if (d1 == null || d2 == null) {
            return -2;
        }
        // signum keeps a real comparison within -1, 0 or 1, so it can never be confused with the
        // -2 failure value.
        return Integer.signum(d1.compareTo(d2));
    }

    /**
     * 比較兩個 "yyyy-MM-dd" 日期：前者早於後者 -1、相同 0、晚於 1；任一無法解析時 -2。
     */
    public static int compareDate(String sDate1, String sDate2) {
        return compareDate(sDate1, sDate2, FMT_DATE);
    }

    /**
     * 比較兩個 "yyyy-MM-dd HH:mm:ss" 日期時間：前者早於後者 -1、相同 0、晚於 1；
     * 任一無法解析時 -2。
     */
    public static int compareDateTime(String sDateTime1, String sDateTime2) {
        // Unlike compareDate, the two values may use different LENIENT_PATTERNS layouts:
        // "2024-05-01" against "2024/05/01 00:00" gives 0.
        Date d1 = parseAny(sDateTime1, null);
        Date d2 = parseAny(sDateTime2, null);
        if (d1 == null || d2 == null) {
            return -2;
        }
        return Integer.signum(d1.compareTo(d2));
    }

    /**
     * sEnd 減 sStart 的差（依 type 為天數或分鐘數），兩者皆依 format 解析；無法解析時回傳 0。
     * 例如 2024-01-01 到 2024-01-31 為 30 天。
     */
    public static int getDateDiff(String sStart, String sEnd, String format, DateType type) {
        Date start = parseText(sStart, format, null);
        Date end = parseText(sEnd, format, null);
        if (start == null || end == null) {
            return 0;
        }
        if (type == DateType.minutes) {
            // Integer division truncates toward zero, so 90 seconds apart gives 1 and -90 seconds
            // gives -1.
            return (int) ((end.getTime() - start.getTime()) / MILLIS_OF_MINUTE);
        }
        // Days ignore the time of day: 2024-05-01 23:00 to 2024-05-02 01:00 counts as 1, not 0.
        return calendarDaysBetween(start, end);
    }

    public static int dateDiff(String sStart, String sEnd, String format, DateType type) {
        return getDateDiff(sStart, sEnd, format, type);
    }

    /**
     * end 減 start 的日曆天數；任一為 null 回傳 0。
     */
    public static int daysBetween(Calendar start, Calendar end) {
        if (start == null || end == null) {
            return 0;
        }
        // The Calendars' own zones are dropped; both instants are cut to midnight in the device
        // zone.
        return calendarDaysBetween(start.getTime(), end.getTime());
    }

    public static int getDaysDiff(Calendar start, Calendar end) {
        return daysBetween(start, end);
    }

    /*===================================validate=====================================*/

    /**
     * sValue 是否完全符合 format（不寬鬆解析，例如 "25:00" 不符合 "HH:mm"）。
     */
    public static boolean isValidDateFormat(String format, String sValue) {
        // Because the whole text must match, "2024-05-01 08:00" fails against "yyyy-MM-dd".
        return parseWhole(sValue, format, null, true) != null;
    }

    public static boolean isDateFormatValid(String format, String sValue) {
        return isValidDateFormat(format, sValue);
    }

    /**
     * 是否為有效的 "yyyy-MM-dd" 日期。
     */
    public static boolean isValidDate(String sDate) {
        return isValidDateFormat(FMT_DATE, sDate);
    }

    public static boolean isDateString(String sDate) {
        return isValidDate(sDate);
    }

    public static boolean isDateFormat(String sDate) {
        return isValidDate(sDate);
    }

    /*===================================week / period=====================================*/

    /**
     * 日期（"yyyy-MM-dd"，可帶時間）是星期幾，Calendar.DAY_OF_WEEK（1 = 星期日）。
     * 無法解析時拋出 IllegalArgumentException。
     */
    public static int getDayOfWeek(String sDate) {
        // This throws instead of returning a sentinel, so callers that keep -1 on failure must
        // catch the exception. DateWeekShow.getDateWeekShow turns the result into labels.
        Date date = parseAny(sDate, null);
        if (date == null) {
            throw new IllegalArgumentException("Unparseable date: " + sDate);
        }
        Calendar cal = newCalendar();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Calendar.DAY_OF_WEEK 對應的星期字串資源；1..7 以外回傳 0。
     */
    public static int getWeekDayResId(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return R.string.weekday_sun;
            case Calendar.MONDAY:
                return R.string.weekday_mon;
            case Calendar.TUESDAY:
                return R.string.weekday_tue;
            case Calendar.WEDNESDAY:
                return R.string.weekday_wed;
            case Calendar.THURSDAY:
                return R.string.weekday_thu;
            case Calendar.FRIDAY:
                return R.string.weekday_fri;
            case Calendar.SATURDAY:
                return R.string.weekday_sat;
            default:
                // Android never issues 0 as a resource id, so callers can test for 0 before
                // loading any text.
                return 0;
        }
    }

    public static int getDayOfWeekStringRes(int dayOfWeek) {
        return getWeekDayResId(dayOfWeek);
    }

    /**
     * 星期的簡稱，語系取自 API 語系參數（例如 "zh-TW"、"en-US"），空值用裝置語系。
     * 無法解析的日期拋出 IllegalArgumentException。
     */
    public static String getWeekDay(String sDate, String sApiLanguage) {
        Date date = parseAny(sDate, null);
        if (date == null) {
            throw new IllegalArgumentException("Unparseable date: " + sDate);
        }
        // The tag goes to Locale.forLanguageTag, which expects hyphen-separated tags such as
        // "zh-TW". The date is read and printed in the device zone.
        Locale locale = isEmpty(sApiLanguage) ? Locale.getDefault() : Locale.forLanguageTag(sApiLanguage);
        return new SimpleDateFormat("EEE", locale).format(date);
    }

    public static String getWeekDayName(String sDate, String sApiLanguage) {
        return getWeekDay(sDate, sApiLanguage);
    }

    public static String getWeekDayText(String sDate, String sApiLanguage) {
        return getWeekDay(sDate, sApiLanguage);
    }

    public static String getWeekName(String sDate, String sApiLanguage) {
        return getWeekDay(sDate, sApiLanguage);
    }

    /**
     * Date 的星期簡稱（裝置語系）；null 拋出 IllegalArgumentException。
     */
    public static String getWeekDay(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("date is null");
        }
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
    }

    public static String formatWeekDay(Date date) {
        return getWeekDay(date);
    }

    public static int getYear(Date date) {
        Calendar cal = newCalendar();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    /**
     * date 所在週加 iWeeks 週後，該週第一天（星期日）的 "yyyy-MM-dd"。
     */
    public static String getWeekStart(Date date, int iWeeks) {
        if (date == null) {
            return "";
        }
        Calendar cal = newCalendar();
        cal.setTime(clearTime(date));
        // Setting DAY_OF_WEEK moves within the Calendar's current week as its first-day-of-week
        // setting defines it; whole weeks are then added, so iWeeks -1 gives the Sunday of the
        // previous week.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.add(Calendar.DATE, iWeeks * 7);
        return format(cal.getTime(), FMT_DATE, null);
    }

    public static String getWeekDate(Date date, int iWeeks) {
        return getWeekStart(date, iWeeks);
    }

    public static String getWeekDateString(Date date, int iWeeks) {
        return getWeekStart(date, iWeeks);
    }

    public static String getWeekByOffset(Date date, int iWeeks) {
        return getWeekStart(date, iWeeks);
    }

    public static String getThisWeek(Date date) {
        return getWeekStart(date, 0);
    }

    private static ItemGsonDuringDay buildDuring(Date first, Date last) {
        ItemGsonDuringDay item = new ItemGsonDuringDay();
        item.first_day_of_during = format(first, FMT_DATE, null);
        item.last_day_of_during = format(last, FMT_DATE, null);
        return item;
    }

    /**
     * The base date of a period; text that cannot be read gives today.
     */
    private static Calendar duringBase(String sDate) {
        Date date = parseAny(sDate, null);
        Calendar cal = newCalendar();
        cal.setTime(clearTime(date == null ? new Date() : date));
        return cal;
    }

    /**
     * 日期所在週（星期日到星期六）的起迄日 "yyyy-MM-dd"；無法解析時以今天計。
     */
    public static ItemGsonDuringDay getWeekDuring(String sDate) {
        Calendar cal = duringBase(sDate);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        Date first = cal.getTime();
        cal.add(Calendar.DATE, 6);
        return buildDuring(first, cal.getTime());
    }

    /**
     * 日期所在月的起迄日 "yyyy-MM-dd"；無法解析時以今天計。
     */
    public static ItemGsonDuringDay getMonthDuring(String sDate) {
        Calendar cal = duringBase(sDate);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date first = cal.getTime();
        // getActualMaximum follows the month and leap year, so a base date in February 2024 ends
        // on 2024-02-29.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return buildDuring(first, cal.getTime());
    }

    /**
     * 預設查詢期間：日期所在月的起迄日。
     */
    public static ItemGsonDuringDay getDuringDay(String sDate) {
        return getMonthDuring(sDate);
    }

    /**
     * 日期所在季（1-3、4-6、7-9、10-12 月）的起迄日 "yyyy-MM-dd"；無法解析時以今天計。
     */
    public static ItemGsonDuringDay getSeasonDuring(String sDate) {
        Calendar cal = duringBase(sDate);
        // Calendar months count from 0, so integer division groups them by quarter. May is 4, and
        // 4 / 3 × 3 = 3, which is April, giving 2024-04-01 to 2024-06-30.
        int firstMonth = (cal.get(Calendar.MONTH) / 3) * 3;
        // The day is set to 1 before the month, so a base date such as May 31 cannot overflow when
        // moved to a shorter month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, firstMonth);
        Date first = cal.getTime();
        // Adding three months to the first day and stepping back one day gives the quarter's last
        // day, whatever the month lengths are.
        cal.add(Calendar.MONTH, 3);
        cal.add(Calendar.DATE, -1);
        return buildDuring(first, cal.getTime());
    }

    /**
     * 日期所在年的起迄日 "yyyy-MM-dd"；無法解析時以今天計。
     */
    public static ItemGsonDuringDay getYearDuring(String sDate) {
        Calendar cal = duringBase(sDate);
        cal.set(Calendar.DAY_OF_YEAR, 1);
        Date first = cal.getTime();
        // The maximum is 366 in a leap year, so the end date is always December 31.
        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
        return buildDuring(first, cal.getTime());
    }

    /*===================================time zone=====================================*/

    /**
     * 時區 sZone（與 UTC 相差的小時數，例如 "8"）的時間轉為 UTC，輸出同一格式；
     * 無法解析時回傳 ""。
     */
    public static String convertToUtc(String sDateTime, String sZone, String format) {
        // A zone that cannot be read makes parseZoneHours return null, which convertZone turns
        // into "".
        return convertZone(sDateTime, parseZoneHours(sZone), TimeZone.getTimeZone("UTC"), format, "");
    }

    /**
     * 指定時區的本機時間字串轉為 UTC "yyyy-MM-dd HH:mm:ss"；無法解析時回傳 ""。
     */
    public static String toUtcDateString(String sDateTime, TimeZone timeZone) {
        // Unlike convertToUtc, the input may use any LENIENT_PATTERNS layout and the output is
        // always the full date-time layout. A null zone reads the text in the device zone.
        Date date = parseAny(sDateTime, timeZone);
        return format(date, FMT_DATE_TIME, TimeZone.getTimeZone("UTC"));
    }

    /**
     * 時區 sZone（與 UTC 相差的小時數，例如 "8"）的時間轉為裝置時區顯示，輸出同一格式；
     * 無法解析時原字串傳回。
     */
    public static String convertToLocalTime(String sDateTime, String sZone, String format) {
        // Here a failure returns the input unchanged, so a display falls back to the raw text.
        return convertZone(sDateTime, parseZoneHours(sZone), TimeZone.getDefault(), format, sDateTime);
    }

    public static String formatWithTimezone(String sDateTime, String sZone, String format) {
        return convertToLocalTime(sDateTime, sZone, format);
    }

    public static String formatDateTime(String sDateTime, String sZone, String format) {
        return convertToLocalTime(sDateTime, sZone, format);
    }

    public static String formatDateTimeFromTimezone(String sDateTime, String sZone, String format) {
        return convertToLocalTime(sDateTime, sZone, format);
    }

    public static String convertDttm(String sDateTime, String sZone, String format) {
        return convertToLocalTime(sDateTime, sZone, format);
    }

    /**
     * 時區小時數轉 SimpleDateFormat "Z" 可解析的字尾，例如 8 為 "+0800"、-5.5 為 "-0530"。
     */
    public static String toZoneOffsetString(float timeZone) {
        // The float is first rounded to whole milliseconds: 8 gives 28,800,000 ms, which is
        // written as "+0800".
        return formatOffset(Math.round(timeZone * MILLIS_OF_HOUR), false);
    }

    public static String formatTimezoneOffset(float timeZone) {
        return toZoneOffsetString(timeZone);
    }

    /**
     * 時區文字。sZone 為空時用裝置時區，可為時區 ID（例如 "Asia/Taipei"）或小時數（例如 "8"）。
     * isDisplay 為 true 時回傳顯示用的 "GMT+08:00"；false 時回傳時區 ID，供存檔後再以本方法顯示。
     */
    public static String getTimeZoneString(boolean isDisplay, String sZone) {
        TimeZone zone = null;
        if (!isEmpty(sZone)) {
            // Numeric text is tried first; anything else is tried as a zone ID.
            // TimeZone.getTimeZone returns GMT for an ID it does not know, so a misspelt ID
            // becomes GMT, not the device zone.
            zone = parseZoneHours(sZone);
            if (zone == null) {
                zone = TimeZone.getTimeZone(sZone.trim());
            }
        }
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        if (isDisplay) {
            // The offset is taken at the current instant, so a zone with daylight saving shows
            // whichever offset applies now.
            return "GMT" + formatOffset(zone.getOffset(System.currentTimeMillis()), true);
        }
        // For a numeric zone the ID is the "GMT+08:00" form made by getZoneByHours. When it is
        // passed back in, parseZoneHours rejects it as a number but TimeZone.getTimeZone accepts
        // it, so the same offset comes back.
        return zone.getID();
    }

    public static String getTimeZoneText(boolean isDisplay, String sZone) {
        return getTimeZoneString(isDisplay, sZone);
    }

    public static String getTimezoneDesc(boolean isDisplay, String sZone) {
        return getTimeZoneString(isDisplay, sZone);
    }

    public static String getTimezoneDisplay(boolean isDisplay, String sZone) {
        return getTimeZoneString(isDisplay, sZone);
    }
}
