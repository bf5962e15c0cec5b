/*
 * Turns a Gregorian date into the labels of a Chinese calendar cell. getLunarDate converts the
 * date with the platform's ChineseCalendar, names the lunar month or day and sets holiday.
 * getYearLunarText and getSolarTerm work from fixed tables without a calendar object. getLunarDate
 * must run first for a date, because it resets holiday and records the year, month and day that
 * getSolarTerm compares against. An instance therefore holds the state of one date at a time.
 */
package com.zallalio.servicejdc.app.widget.calendar;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

import com.zallalio.servicejdc.app.R;

/**
 * Icons for today's date, and the Chinese lunar calendar for the calendar grid: the lunar day of a
 * Gregorian date, the stem-branch name of a year and the solar term that falls on a date.
 * getLunarDate remembers the date it converted; holiday and getSolarTerm describe that date.
 */
public class CalendarIconTable {

    /**
     * The icon for each day of the month, index 0 for day 1 to index 30 for day 31.
     */
    public static final int[] dayIcons = {
            R.drawable.calendar_today_01, R.drawable.calendar_today_02, R.drawable.calendar_today_03, R.drawable.calendar_today_04, R.drawable.calendar_today_05,
            R.drawable.calendar_today_06, R.drawable.calendar_today_07, R.drawable.calendar_today_08, R.drawable.calendar_today_09, R.drawable.calendar_today_10,
            R.drawable.calendar_today_11, R.drawable.calendar_today_12, R.drawable.calendar_today_13, R.drawable.calendar_today_14, R.drawable.calendar_today_15,
            R.drawable.calendar_today_16, R.drawable.calendar_today_17, R.drawable.calendar_today_18, R.drawable.calendar_today_19, R.drawable.calendar_today_20,
            R.drawable.calendar_today_21, R.drawable.calendar_today_22, R.drawable.calendar_today_23, R.drawable.calendar_today_24, R.drawable.calendar_today_25,
            R.drawable.calendar_today_26, R.drawable.calendar_today_27, R.drawable.calendar_today_28, R.drawable.calendar_today_29, R.drawable.calendar_today_30,
            R.drawable.calendar_today_31
    };

    /**
     * 1 when the date last given to getLunarDate is a traditional lunar festival, otherwise 0.
     */
    public int holiday = 0;

    /**
     * The date last given to getLunarDate, after month 0 or 13 is moved into the neighbouring
     * year. All 0 before the first call, so getSolarTerm then returns an empty string.
     */
    private int lastYear = 0;
    private int lastMonth = 0;
    private int lastDay = 0;

    /**
     * Indexed by lunar month minus 1.
     */
    private static final String[] lunarMonthNames = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "臘月"};
    /**
     * Indexed by lunar day minus 1; a lunar month has at most 30 days, so index 29 is the last.
     */
    private static final String[] lunarDayNames = {"初一", "初二", "初三", "初四", "初五", "初六",
            "初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七",
            "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八",
            "廿九", "三十"};
    /**
     * A year's stem repeats every 10 years and its branch every 12; the branch index also picks
     * the zodiac animal.
     */
    private static final String[] heavenlyStems = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] earthlyBranches = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] zodiacNames = {"鼠", "牛", "虎", "兔", "龍", "蛇", "馬", "羊", "猴", "雞", "狗", "豬"};

    /**
     * Lunar festivals as month * 100 + day: Spring Festival, Lantern Festival, Dragon Boat,
     * Qixi, Mid-Autumn, Double Ninth and Laba.
     */
    private static final int[] lunarFestivals = {101, 115, 505, 707, 815, 909, 1208};

    /**
     * The 24 solar terms in Gregorian order, two a month from Minor Cold in January.
     */
    private static final String[] solarTermNames = {"小寒", "大寒", "立春", "雨水", "驚蟄", "春分",
            "清明", "穀雨", "立夏", "小滿", "芒種", "夏至", "小暑", "大暑", "立秋", "處暑", "白露",
            "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};

    /**
     * The C constants of the solar term day formula, day = floor(Y * 0.2422 + C) - floor(Y / 4)
     * with Y the last two digits of the year, for the 21st and the 20th century.
     */
    private static final double[] solarTermC21 = {5.4055, 20.12, 3.87, 18.73, 5.63, 20.646,
            4.81, 20.1, 5.52, 21.04, 5.678, 21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042,
            8.318, 23.438, 7.438, 22.36, 7.18, 21.94};
    /**
     * Used for years up to 2000; getSolarTermDay picks the table by year.
     */
    private static final double[] solarTermC20 = {6.11, 20.84, 4.6295, 19.4599, 6.3826, 21.4155,
            5.59, 20.888, 6.318, 21.86, 6.5, 22.2, 7.928, 23.65, 8.35, 23.95, 8.44, 23.822,
            9.098, 24.218, 8.218, 23.08, 7.9, 22.6};

    public CalendarIconTable() {
    }

    /**
     * The lunar day of a Gregorian date, such as "十五". The first day of a lunar month gives the
     * month name instead, such as "正月" or "閏四月". With isFullText the month name is always put
     * before the day, such as "正月十五". Month 0 stands for the December before and month 13 for
     * the January after.
     */
    public String getLunarDate(int year, int month, int day, boolean isFullText) {
        // Only one shift of 12 is made either way: month 0 of 2024 becomes December 2023, and
        // month 13 of 2024 becomes January 2025.
        if (month < 1) {
            year -= 1;
            month += 12;
        } else if (month > 12) {
            year += 1;
            month -= 12;
        }
        lastYear = year;
        lastMonth = month;
        lastDay = day;
        // Reset on every call so a festival flag from the previous date never carries over.
        holiday = 0;

        GregorianCalendar solar = new GregorianCalendar(TimeZone.GMT_ZONE);
        solar.clear();
        // Noon in GMT, the zone of both calendars, puts the instant in the middle of the requested
        // day, away from either midnight.
        solar.set(year, month - 1, day, 12, 0, 0);

        ChineseCalendar lunar = new ChineseCalendar(TimeZone.GMT_ZONE);
        lunar.setTimeInMillis(solar.getTimeInMillis());
        // ChineseCalendar counts months from 0, so 1 is the first lunar month. IS_LEAP_MONTH is 1
        // for an inserted leap month that carries the same number as the month before it.
        int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        boolean isLeapMonth = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;

        if (!isLeapMonth) {
            // Example: day 15 of the first month gives key 115, which matches the Lantern Festival
            // entry.
            int key = lunarMonth * 100 + lunarDay;
            for (int festival : lunarFestivals) {
                if (festival == key) {
                    holiday = 1;
                    break;
                }
            }
            // New Year's Eve is the last day of the twelfth month, the 29th or the 30th.
            if (lunarMonth == 12 && lunarDay >= 29) {
                // Adding a day to a clone leaves lunar untouched. If the next day is the 1st,
                // today is the year's last day, whether the month has 29 or 30 days.
                ChineseCalendar next = (ChineseCalendar) lunar.clone();
                next.add(ChineseCalendar.DAY_OF_MONTH, 1);
                if (next.get(ChineseCalendar.DAY_OF_MONTH) == 1) {
                    holiday = 1;
                }
            }
        }

        // A leap month gets the leap prefix, so its text differs from the regular month of the
        // same number.
        String monthText = (isLeapMonth ? "閏" : "") + lunarMonthNames[lunarMonth - 1];
        String dayText = lunarDayNames[lunarDay - 1];
        if (isFullText) {
            return monthText + dayText;
        }
        // Example: day 1 of the first lunar month gives the month name, and day 15 of that month
        // gives the day name alone.
        return (lunarDay == 1) ? monthText : dayText;
    }

    /**
     * The stem-branch name and zodiac animal of a year, such as "甲辰(龍)年" for 2024.
     */
    public String getYearLunarText(int year) {
        // Year 4 counts as stem 0 and branch 0. Example: 2024 gives offset 2020, stem 0 and branch
        // 4. Adding 10 and 12 keeps the index in range where % is negative, so year 3 gives offset
        // -1, stem 9 and branch 11.
        int offset = year - 4;
        int stem = ((offset % 10) + 10) % 10;
        int branch = ((offset % 12) + 12) % 12;
        return heavenlyStems[stem] + earthlyBranches[branch] + "(" + zodiacNames[branch] + ")年";
    }

    /**
     * The solar term that falls on the date last given to getLunarDate, or an empty string when
     * none does or that date is not in the given year. Terms are worked out for 1901 to 2099.
     */
    public String getSolarTerm(int year) {
        // A date from another year, or a year outside the range the constant tables cover, gives
        // an empty string.
        if (lastYear != year || year < 1901 || year > 2099) {
            return "";
        }
        // Each Gregorian month holds exactly two terms, at (month - 1) * 2 and the index after it;
        // March checks 4 and 5.
        for (int i = (lastMonth - 1) * 2; i <= (lastMonth - 1) * 2 + 1; i++) {
            if (getSolarTermDay(year, i) == lastDay) {
                return solarTermNames[i];
            }
        }
        return "";
    }

    /**
     * Day of the month of solar term index (0 for Minor Cold) in the year. The first four terms
     * fall early in the year, so the leap correction uses the year before.
     */
    private int getSolarTermDay(int year, int index) {
        // The tables switch at 2001. 2000 uses the 20th-century table with Y = 100 rather than 0.
        double[] c = (year >= 2001) ? solarTermC21 : solarTermC20;
        int y = year % 100;
        if (year == 2000) {
            c = solarTermC20;
            y = 100;
        }
        // Terms before index 4 fall in January and February, before that year's leap day, so the
        // year itself is not counted. Example: Minor Cold 2024 has y 24, leapYears 23 / 4 = 5 and
        // floor(5.8128 + 5.4055) = 11, so the day is 6.
        int leapYears = (index < 4) ? (y - 1) / 4 : y / 4;
        return (int) Math.floor(y * 0.2422 + c[index]) - leapYears;
    }
}
