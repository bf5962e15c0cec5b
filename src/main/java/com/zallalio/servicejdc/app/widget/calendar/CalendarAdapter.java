/*
 * Backs a calendar grid. It builds day cells for a whole month or a single week, draws each as a
 * number with optional lunar text, and tracks today, the viewed date and the selected date. Each
 * paging path (nextPage, previousPage, moveMonths, jumpToWeek, resetToToday and the switch
 * methods) ends in refreshDays. That method recomputes the month layout through CalendarHelper,
 * rebuilds dayList with buildMonthDays or buildWeekDays, invalidates the adapter and sends the
 * list to the CalendarListener. getView paints cells from the shared view and selection fields and
 * remembers selected cell views so selectDay and clearSelectedViews can later undo their circle
 * and colour.
 */
package com.zallalio.servicejdc.app.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;


/**
 * Dates are held as unpadded strings and parsed back to int when compared or passed to
 * refreshDays; selectedWeek and weekRows describe the rows of the grid built last.
 */
public class CalendarAdapter extends BaseAdapter {
    private String logTag = CalendarAdapter.class.getSimpleName();
    private Context context;
    private ShowType showType = ShowType.month;
    /**
     * When true, getView adds the cell's lunar text on a second line below the day number.
     */
    private boolean showLunar = false;// 是否顯示農曆
    private boolean isLeapYear = false; //是否為閏年
    /**
     * Filled by refreshDays from CalendarHelper before each build; both build methods read them to
     * place day 1 and the leading days, and jumpToWeek reads daysInPrevMonth to find the last day
     * of the month it moves back to.
     */
    private int daysInMonth = 0;              //当月天数
    private int firstDayOffset = 0;           //當月第一天是星期幾
    private int daysInPrevMonth = 0;     //前一个月的天数
    /**
     * Replaced by selectDay and resetToToday, and also by getView whenever it binds the cell
     * matching selYear, selMonth and selDay.
     */
    private CalendarDayInfo selectedDay;

    /**
     * Backing list for getCount and getItem; refreshDays clears and refills this same instance,
     * and notifyCountChanged hands it to the listener.
     */
    private List dayList;  //格子顯示資料清單
    /**
     * Holds the list returned by the last build before its items are copied into dayList.
     */
    private List visibleDays;

    private CalendarHelper calendarHelper = null; //日曆計算
    private CalendarIconTable lunarHelper = null; //農曆轉換

    /**
     * Drawable ids for the selection circle: red on today, black on other selected days, and the
     * empty one used to clear a cell.
     */
    private int circleRedRes;
    private int circleBlackRes;
    private int circleNoneRes;

    private CalendarListener calendarListener;

    /**
     * Gives unpadded numbers (month 3, not 03), so the today and view strings match String.valueOf
     * of the int date fields in the string comparisons of selectDay and clearSelectedViews.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");//設定顯示的日期格式

    /**
     * Counted from today's month, not from the viewed month: moveMonths adds it to today's month,
     * and jumpToWeek shifts it by one each time week paging crosses a month edge, so later month
     * paging stays in step.
     */
    private int monthOffset = 0;     //0本月，－1前一個月，1下一個月
    private int offsetCounter = 0;
    /**
     * Set from each in-month cell during a build; selectDay and getView compare cells against them
     * to tell the shown month from neighbouring days.
     */
    private String displayYear = "";    //當前顯示的年份,給控件使用
    private String displayMonth = "";   //當前顯示的月份,給控件使用
    private String yearLunarText = "";  //日曆,農曆
    private String holidayText = "";    //日曆,假日
    private String solarTerm = "";      //日曆,節慶

    /**
     * Date the grid is built around; isCurrentView checks it to pick selectedWeek in month mode.
     */
    private String viewYear = "";   //Move按鈕移動時，當前的年
    private String viewMonth = "";  //Move按鈕移動時，當前的月
    private String viewDay = "";    //Move按鈕移動時，當前的日

    private String todayDate = "";  //當天的日期
    private String todayYear = "";
    private String todayMonth = "";
    private String todayDay = "";

    /**
     * isSelectedDate parses these, so they must hold integers whenever a grid is drawn.
     */
    private String selYear = "";    //選中的年
    private String selMonth = "";   //選中的月
    private String selDay = "";     //選中的日

    /**
     * Row index, from 0, of the week shown in week mode; nextWeek and previousWeek move it by one
     * before calling jumpToWeek, and a value below 0 or at weekRows makes it change month.
     */
    private int selectedWeek = -1; //選中的週
    /**
     * Rows in the last built grid, its list size divided by 7, at most 6.
     */
    private int weekRows = -1;                //总的星期数

    /**
     * One label per cell of a 6 by 7 grid, written as day.lunar; its length bounds the build loops
     * and the labels feed a debug trace.
     */
    private String[] dayLabels = new String[42]; //日曆上顯示的number
    /**
     * Cell views currently drawn with a selection circle, gathered by getView and selectDay so
     * their circle and white text can be removed before another selection or rebuild.
     */
    private List selectedViews = new ArrayList();   //選中的日期View

    public CalendarAdapter(Context context) {
        // this() must run first so the today strings exist before the view fields copy them, and
        // both helpers must exist before refreshDays builds the first grid.
        this();
        this.context = context;

        calendarHelper = new CalendarHelper();
        lunarHelper = new CalendarIconTable();

        viewYear = String.valueOf(todayYear);
        viewMonth = String.valueOf(todayMonth);
        viewDay = String.valueOf(todayDay);
        clearSelectedViews();
        // clearSelectedViews above has nothing to undo yet, since no cell view has been bound;
        // this builds the first grid around today.
        refreshDays(Integer.parseInt(viewYear), Integer.parseInt(viewMonth), Integer.parseInt(viewDay));
    }

    /**
     * Leaves context, calendarHelper and lunarHelper null, so on its own it cannot build a grid or
     * inflate cells; the Context constructor calls it first.
     */
    public CalendarAdapter() {
        // Splitting the yyyy-M-d text on '-' gives the year, month and day strings.
        todayDate = dateFormat.format(new Date()); //當天的日期
        todayYear = todayDate.split("-")[0];
        todayMonth = todayDate.split("-")[1];
        todayDay = todayDate.split("-")[2];

        // selYear still holds its empty initial value here, so the selection always starts on
        // today.
        if (selYear.equalsIgnoreCase("")) {
            selYear = todayYear;
            selMonth = todayMonth;
            selDay = todayDay;

            selectedDay = new CalendarDayInfo();
            selectedDay.setYear(Integer.valueOf(selYear));
            selectedDay.setMonth(Integer.valueOf(selMonth));
            selectedDay.setDay(Integer.valueOf(selDay));
        }

        this.circleRedRes = R.drawable.circle_red1;
        this.circleBlackRes = R.drawable.circle_black;
        this.circleNoneRes = R.drawable.circle_none;

        dayList = new ArrayList();
        visibleDays = new ArrayList();
        clearSelectedViews();
    }

    /**
     * Fills up to 42 cells row by row: leading days of the previous month, then this month, then
     * trailing days until a new row would start, so the list length is always a multiple of 7.
     * Example: with firstDayOffset 3 and a 30-day month, cells 0-2 are leading days, 3-32 are days
     * 1-30, 33 and 34 are next-month days 1 and 2, and cell 35 stops the loop, giving 35 cells and
     * weekRows 5.
     */
    private List buildMonthDays(int year, int month) {
        TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "getmonth");
        List monthList = new ArrayList();
        CalendarDayInfo dayInfo;

        for (int k = 0; k < this.dayLabels.length; k++) {
            dayInfo = new CalendarDayInfo();

            if (k < firstDayOffset) {  //當月第一天之前（上個月的日子要顯示）
                // Counts back from the previous month's last day: with 31 days there and
                // firstDayOffset 2, cells 0 and 1 get 30 and 31.
                int prevMonthDay = daysInPrevMonth - firstDayOffset + 1 + k;
                String prevMonthLunarText = lunarHelper.getLunarDate(year, month - 1, prevMonthDay, false);
                dayLabels[k] = prevMonthDay + "." + prevMonthLunarText;

                // January's leading days belong to December of the year before.
                if (month - 1 == 0) { //单月去当前月的-1=0表示是上一年的12月份
                    dayInfo.setYear(year - 1);
                    dayInfo.setMonth(12);
                } else {
                    dayInfo.setYear(year);
                    dayInfo.setMonth(month - 1);
                }

                dayInfo.setDay(prevMonthDay);
                dayInfo.setLunarDate(prevMonthLunarText);
                dayInfo.setCurrentWeek(k / 7);
            }

            // In-month cells also set the display year and month and the lunar, holiday and
            // solar-term texts; every such cell writes the same values.
            if (k < firstDayOffset + daysInMonth && k >= firstDayOffset) {
                String day = String.valueOf(k - firstDayOffset + 1);
                String lday = lunarHelper.getLunarDate(year, month, k - firstDayOffset + 1, false);
                dayLabels[k] = k - firstDayOffset + 1 + "." + lday;

                setDisplayYear(String.valueOf(year));
                setDisplayMonth(String.valueOf(month));
                setYearLunarText(lunarHelper.getYearLunarText(year)); //農曆
                setHolidayText((lunarHelper.holiday == 0) ? "" : String.valueOf(lunarHelper.holiday)); //假日
                setSolarTerm(lunarHelper.getSolarTerm(year)); //節慶

                // The row holding viewDay becomes selectedWeek; cells from neighbouring months
                // never set it.
                if (isCurrentView(year, month, Integer.valueOf(day))) {
                    selectedWeek = k / 7;
                }

                dayInfo.setYear(year);
                dayInfo.setMonth(month);
                dayInfo.setDay(Integer.valueOf(day));
                dayInfo.setLunarDate(lday);
                dayInfo.setCurrentWeek(k / 7);
            } else if (k >= firstDayOffset + daysInMonth) {
                // Trailing days are numbered from 1 after the month's last cell; the label is
                // written before the row-break test below.
                String lunarText = lunarHelper.getLunarDate(year, month + 1, k - (firstDayOffset + daysInMonth) + 1, false);
                dayLabels[k] = k - (firstDayOffset + daysInMonth) + 1 + "." + lunarText;
                int nextMonthDay = k - (firstDayOffset + daysInMonth) + 1;

                // Stops at the first cell that would open a new row, before it is added, so a
                // month ending on a row's last cell gets no extra row of next-month days.
                if (k % 7 == 0) {
                    break;
                }

                // December's trailing days belong to January of the next year.
                if (month + 1 == 13) { //月份大於12，表示跨年了
                    dayInfo.setYear(year + 1);
                    dayInfo.setMonth(1);
                } else {
                    dayInfo.setYear(year);
                    dayInfo.setMonth(month + 1);
                }

                dayInfo.setDay(nextMonthDay);
                dayInfo.setLunarDate(lunarText);
                dayInfo.setCurrentWeek(k / 7);
            }

            monthList.add(dayInfo);
        }

        // jumpToWeek compares the week index with this count to detect paging past the month.
        weekRows = monthList.size() / 7;  //月份的總週數,換行用

        String dayStr = "";
        // Joins all 42 labels into one debug trace line.
        for (int i = 0; i < dayLabels.length; i++) {
            dayStr += dayLabels[i] + ":";
        }

        TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "DAYNUMBER=" + dayStr);
        return monthList;
    }

    //月跳周部分
    private List buildWeekDays(int year, int month, int day) {
        // Builds the same grid as buildMonthDays, then keeps only the cells whose row equals
        // selectedWeek. selectedWeek changes only when an in-month cell equals day; jumpToWeek
        // passes -1 for paging within the month, so nothing matches and the row already moved by
        // nextWeek or previousWeek is kept. Example: with firstDayOffset 3, day 10 sits in cell
        // 12, so row 1 (cells 7-13) is returned.
        TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "getweek");
        List allMonthList = new ArrayList();
        List allWeekList = new ArrayList();
        CalendarDayInfo dayInfo;

        for (int k = 0; k < this.dayLabels.length; k++) {
            dayInfo = new CalendarDayInfo();

            if (k < firstDayOffset) {  //當月第一天之前（上個月的日子要顯示）
                int prevMonthDay = daysInPrevMonth - firstDayOffset + 1 + k;
                String prevMonthLunarText = lunarHelper.getLunarDate(year, month - 1, prevMonthDay, false);
                dayLabels[k] = prevMonthDay + "." + prevMonthLunarText;

                if (month - 1 == 0) { //单月去当前月的-1=0表示是上一年的12月份
                    dayInfo.setYear(year - 1);
                    dayInfo.setMonth(12);
                } else {
                    dayInfo.setYear(year);
                    dayInfo.setMonth(month - 1);
                }

                dayInfo.setDay(prevMonthDay);
                dayInfo.setLunarDate(prevMonthLunarText);
                dayInfo.setCurrentWeek(k / 7);
            }

            if (k < firstDayOffset + daysInMonth && k >= firstDayOffset) {
                String day1 = String.valueOf(k - firstDayOffset + 1);
                String lday = lunarHelper.getLunarDate(year, month, k - firstDayOffset + 1, false);
                dayLabels[k] = k - firstDayOffset + 1 + "." + lday;

                setDisplayYear(String.valueOf(year));
                setDisplayMonth(String.valueOf(month));
                setYearLunarText(lunarHelper.getYearLunarText(year)); //農曆
                setHolidayText((lunarHelper.holiday == 0) ? "" : String.valueOf(lunarHelper.holiday)); //假日
                setSolarTerm(lunarHelper.getSolarTerm(year)); //節慶

                if (day == Integer.valueOf(day1)) {
                    selectedWeek = k / 7;  //選擇指定日期所在的週
                }

                dayInfo.setYear(year);
                dayInfo.setMonth(month);
                dayInfo.setDay(Integer.valueOf(day1));
                dayInfo.setLunarDate(lday);
                dayInfo.setCurrentWeek(k / 7);
            } else if (k >= firstDayOffset + daysInMonth) {
                String lunarText = lunarHelper.getLunarDate(year, month + 1, k - (firstDayOffset + daysInMonth) + 1, false);
                dayLabels[k] = k - (firstDayOffset + daysInMonth) + 1 + "." + lunarText;
                // Trailing next-month day number, the same value as nextMonthDay in
                // buildMonthDays.
                int openMinute = k - (firstDayOffset + daysInMonth) + 1;

                if (k % 7 == 0) {
                    break;
                }

                if (month + 1 == 13) { //月份大於12，表示跨年了
                    dayInfo.setYear(year + 1);
                    dayInfo.setMonth(1);
                } else {
                    dayInfo.setYear(year);
                    dayInfo.setMonth(month + 1);
                }

                dayInfo.setDay(openMinute);
                dayInfo.setLunarDate(lunarText);
                dayInfo.setCurrentWeek(k / 7);
            }

            allMonthList.add(dayInfo);
        }

        // Counts rows of the full grid, not of the returned week, so jumpToWeek can tell when the
        // index leaves the month.
        weekRows = allMonthList.size() / 7;  //月份的總週數，換行用

        //只將該周的資料加入allWeekList
        for (int i = 0; i < allMonthList.size(); i++) {
            // Cells were tagged with row k / 7 while building, so this keeps the seven cells of
            // that row.
            if (((CalendarDayInfo) allMonthList.get(i)).getCurrentWeek() == selectedWeek) {
                allWeekList.add((CalendarDayInfo) allMonthList.get(i));
            }
        }

        String openDay = "";
        for (int i = 0; i < dayLabels.length; i++) {
            openDay += dayLabels[i] + ":";
        }

        TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "DAYNUMBER=" + openDay);
        return allWeekList;
    }

    //按周-上一周
    public void previousWeek(boolean flag) {
        // Decrements first, so from row 0 the index becomes -1 and jumpToWeek moves to the
        // previous month.
        jumpToWeek(--selectedWeek, flag);
    }

    //跳到指定的周，超出本月時切換到上個月或下個月
    public void jumpToWeek(int mYear, boolean flag) {
        // The week index arrives as mYear. Below 0 the view moves one month back and aims at its
        // last day, or seven days earlier when flag is set; at or past weekRows it moves one month
        // forward and aims at day 1, or day 7; otherwise it stays in the month and passes day -1.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "jumpWeek=" + mYear);
        // Starts from the viewed month, unlike moveMonths, which starts from today.
        int year = Integer.parseInt(viewYear);
        int month = Integer.parseInt(viewMonth);
        int day = Integer.parseInt(viewDay);

        if (mYear < 0) {//跳到上個月
            monthOffset--;
            TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "getweek.pre.jumpMonth=" + monthOffset);
            // mj lies in 0..11 here; for 1..11 mk equals mj and mj / 12 is 0, so the year stays,
            // while 0 takes the else branch and turns January into December of the year before.
            int mj = month - 1;

            if (mj > 0) {
                int mk = mj % 12;

                if (mk == 0) {
                    mk = 12;
                    year += mj / 12;
                    year--;
                } else {
                    year += mj / 12; // 当前年 = 第一周对应的年 + 跨度(几年)
                }

                month = mk;
            } else {
                year--;
                year = year + mj / 12; // 当前年 = 第一周对应的年 + 跨度(几年)
                month = mj % 12; // 当前月 = 第一周对应的月 + 跨度(几月)
                month += 12;
            }

            // daysInPrevMonth still describes the month before the one just shown, which is now
            // the target, so this is its last day and lands in that month's last row.
            day = flag ? daysInPrevMonth - 7 : daysInPrevMonth;
            this.viewDay = String.valueOf(day);
        } else if (mYear >= weekRows) {
            monthOffset++;
            TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "getweek.next.jumpMonth=" + monthOffset);
            // Example: month 12 gives mj 13, mk 1 and year + 1; month 11 gives mj 12, which takes
            // the mk == 0 branch, adds and removes a year and ends at December of the same year.
            int mj = month + 1;
            int mk = mj % 12;

            if (mk == 0) {
                mk = 12;
                year += mj / 12;
                year--;
            } else {
                year += mj / 12; // 当前年 = 第一周对应的年 + 跨度(几年)
            }

            month = mk;
            // Day 1 is always in row 0 of the new grid; day 7 falls in row 0 only when
            // firstDayOffset is 0, otherwise in row 1.
            day = flag ? 7 : 1;
            this.viewDay = String.valueOf(day);
        } else {
            // buildWeekDays then keeps selectedWeek as the paging method set it; viewDay is left
            // unchanged.
            day = -1; // 标示仅在本月内跳动周
        }

        viewYear = String.valueOf(year);
        viewMonth = String.valueOf(month);
        refreshDays(Integer.parseInt(viewYear), Integer.parseInt(viewMonth), day);
    }

    /**
     * Steps back one page in the current mode; flag matters only in week mode.
     */
    public void previousPage(boolean flag) {
        if (showType == ShowType.week) {
            previousWeek(flag);
        } else {
            previousMonth();
        }
    }

    /**
     * Selects the dayList cell at position. Earlier selected views first get their colour restored
     * and circle removed, judged against the new selection's year and month; clearSelectedViews
     * then resets them again against the viewed month and empties the list. A day from another
     * month turns the page instead of drawing a circle, and getView circles it in the rebuilt grid
     * because selYear, selMonth and selDay already point at it.
     */
    public void selectDay(View view, int position) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.position=" + position);
        CalendarDayInfo dayInfo = (CalendarDayInfo) dayList.get(position);

        selYear = String.valueOf(dayInfo.getYear());
        selMonth = String.valueOf(dayInfo.getMonth());
        selDay = String.valueOf(dayInfo.getDay());
        selectedDay = dayInfo;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.selDate=" + selYear + "-" + selMonth + "-" + selDay);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.view.hashCode=" + view.hashCode());

        //將上次選中的未圓圈與字體,清除
        if (selectedViews.size() > 0) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.preView.hashCode=" + selectedViews.hashCode());

            for (Iterator iterator = selectedViews.iterator(); iterator.hasNext(); ) {
                View selectedView = (View) iterator.next();
                ViewHolder holder = (ViewHolder) selectedView.getTag();
                if (holder != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.holder.date=" + holder.dayInfo.getDate());

                    // The text equals the bare day number only when no lunar line is shown, so
                    // with lunar text on, today's cell goes to the black or grey branch.
                    if (isToday(holder.dayInfo) && selYear.equalsIgnoreCase(String.valueOf(holder.dayInfo.getYear())) && selMonth.equalsIgnoreCase(String.valueOf(holder.dayInfo.getMonth())) && holder.dateText.getText().toString().equalsIgnoreCase(String.valueOf(holder.dayInfo.getDay()))) {
                        holder.dateText.setTextColor(context.getResources().getColor(R.color.CC91818));
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.1");
                    } else if (selYear.equalsIgnoreCase(String.valueOf(holder.dayInfo.getYear())) && selMonth.equalsIgnoreCase(String.valueOf(holder.dayInfo.getMonth()))) {
                        holder.dateText.setTextColor(Color.BLACK);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.2");
                    } else {
                        holder.dateText.setTextColor(context.getResources().getColor(R.color.CABABAB));
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.3");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.\u6e05\u9664\u4e4b\u524d\u5708\u5708");
                    holder.circleView.setImageResource(circleNoneRes);
                }
            }
        }

        clearSelectedViews();

        // Compares by year first, then by month, against the display year and month set during the
        // last build.
        if (dayInfo.getYear() < Integer.valueOf(getDisplayYear()) || (dayInfo.getYear() == Integer.valueOf(getDisplayYear()) && dayInfo.getMonth() < Integer.valueOf(getDisplayMonth()))) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.5");
            // In week mode a leading day sits in row 0 and a trailing day in the last row, so this
            // one step crosses into the neighbouring month; with flag false it lands on that
            // month's last day, or on day 1 going forward.
            previousPage(false);
        } else if (dayInfo.getYear() > Integer.valueOf(getDisplayYear()) || (dayInfo.getYear() == Integer.valueOf(getDisplayYear()) && dayInfo.getMonth() > Integer.valueOf(getDisplayMonth()))) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.6");
            nextPage(false);
        } else {
            // Same month: the selection is drawn in place with white text and a red circle for
            // today, black otherwise.
            selectedViews.add(view);

            ViewHolder holder_now = (ViewHolder) view.getTag();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.holder_now.date=" + holder_now.dayInfo.getDate());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.set pre view");

            holder_now.dateText.setTextColor(Color.WHITE);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.\u8a2d\u5b9a\u76ee\u524d\u5708\u5708");

            if (isToday(dayInfo)) {
                holder_now.circleView.setImageResource(circleRedRes);
            } else {
                holder_now.circleView.setImageResource(circleBlackRes);
            }
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setSelected.7");
    }

    public void setDisplayMonth(String displayMonth) {
        this.displayMonth = displayMonth;
    }

    public void setDisplayYear(String displayYear) {
        this.displayYear = displayYear;
    }

    public String getTodayDay() {
        return todayDay;
    }

    public void setYearLunarText(String lunarText) {
        this.yearLunarText = lunarText;
    }

    /**
     * Hands over the live dayList, which the next refresh clears and refills.
     */
    public void notifyCountChanged() {
        if (calendarListener != null) {
            calendarListener.onSetCount(dayList);
        }
    }

    /**
     * Callbacks for the calendar's host; within this adapter only onSetCount is called, from
     * notifyCountChanged.
     */
    public interface CalendarListener {
        public void onCalendarExpand(boolean calendarIsExpend);

        public void onSetCount(List<CalendarDayInfo> dayList);

        public void onClickSchSearch(CalendarDayInfo selectedDay);

        public void onClickManageButton(CalendarDayInfo selectedDay);

        public void onClickSortButton(CalendarDayInfo selectedDay);

        public void onSelectItemClick();
    }

    public void setSolarTerm(String solarTerm) {
        this.solarTerm = solarTerm;
    }

    public void setHolidayText(String holidayText) {
        this.holidayText = holidayText;
    }

    //获取选中的那天的数据
    public CalendarDayInfo getSelectedDay() {
        return selectedDay;
    }

    public String getDisplayMonth() {
        return displayMonth;
    }

    public String getDisplayYear() {
        return displayYear;
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /**
     * Stored as the cell view's tag; getView rebinds dayInfo on each call, so selectDay and
     * clearSelectedViews can read which date a reused view shows.
     */
    public class ViewHolder {
        ImageView circleView;
        TextView dateText;
        ImageView dotView;
        TextView countText;
        LinearLayout countLayout;
        CalendarDayInfo dayInfo = null;
    }

    @Override
    public int getCount() {
        return dayList.size();
    }

    @Override
    public CalendarDayInfo getItem(int position) {
        return (CalendarDayInfo) dayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids refer to different days after each rebuild.
        return position;
    }

    /**
     * Inflates or reuses a cell, then resets every visual to its default before applying this
     * day's state, because a reused view keeps the previous day's look. Text colour is set in
     * rising priority: grey, black for the displayed month, red for today, white when selected.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "getView.convertView is null=" + (convertView == null));

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendarm_item, null);
            holder = new ViewHolder();
            holder.circleView = (ImageView) convertView.findViewById(R.id.ivCircle);
            holder.dateText = (TextView) convertView.findViewById(R.id.tvtext);
            holder.dotView = (ImageView) convertView.findViewById(R.id.ivDot);
            holder.countLayout = (LinearLayout) convertView.findViewById(R.id.llCount);
            holder.countText = (TextView) convertView.findViewById(R.id.tvCount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CalendarDayInfo dayInfo = getItem(position);
        holder.dayInfo = dayInfo;

        String dayString = String.valueOf(dayInfo.getDay());
        SpannableString dateAndLunar = null;
        String dateAndLunarStr = "";
        String lunarText = "";

        if (showLunar) {  //顯示陰曆
            lunarText = dayInfo.getLunarDate();
            dateAndLunarStr = dayString + "." + lunarText;
            // The Spannable puts a newline between number and lunar text while dateAndLunarStr
            // uses a dot; both strings have the same length, so dateAndLunarStr.length() is a
            // valid span end.
            dateAndLunar = new SpannableString(dayString + "\n" + lunarText);
        } else {
            dateAndLunar = new SpannableString(dayString);
            dateAndLunarStr = dayString;
        }

        // The number span covers indexes 0 up to its length, e.g. 0..2 for day 15.
        dateAndLunar.setSpan(new StyleSpan(Typeface.NORMAL), 0, dayString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateAndLunar.setSpan(new RelativeSizeSpan(1.2f), 0, dayString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //日期

        if (lunarText != null && lunarText != "") {
            // The lunar span starts one past the number to skip the newline.
            dateAndLunar.setSpan(new RelativeSizeSpan(0.75f), dayString.length() + 1, dateAndLunarStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //農曆
        }

        holder.dateText.setText(dateAndLunar);
        holder.dateText.setTextColor(context.getResources().getColor(R.color.CABABAB));
        holder.dateText.setBackgroundResource(0);
        holder.circleView.setImageResource(circleNoneRes);
        holder.countLayout.setVisibility(View.GONE);
        holder.dotView.setVisibility(View.GONE);

        if (dayInfo.getIsShowDot()) { //是否顯示小點
            holder.dotView.setVisibility(View.VISIBLE);
        }

        // getCircleTag is called on directly, so it must not return null; an empty tag leaves the
        // count box hidden.
        if (!dayInfo.getCircleTag().equalsIgnoreCase("")) { //顯示數據框
            holder.countLayout.setVisibility(View.VISIBLE);
            holder.countText.setText(dayInfo.getCircleTag());
        }

        if (String.valueOf(dayInfo.getYear()).equalsIgnoreCase(getDisplayYear()) && String.valueOf(dayInfo.getMonth()).equalsIgnoreCase(getDisplayMonth())) {
            holder.dateText.setTextColor(Color.BLACK);
        }

        if (isToday(dayInfo)) {
            holder.dateText.setTextColor(context.getResources().getColor(R.color.CC91818));
        }

        if (isSelectedDay(dayInfo)) { //選中狀態：字體變白色，背景帶圓圈
            // Binding the selected cell also points selectedDay at the list's own object.
            selectedDay = dayInfo;

            if (isToday(dayInfo)) {
                holder.circleView.setImageResource(circleRedRes);
            } else {
                holder.circleView.setImageResource(circleBlackRes);
            }

            holder.dateText.setTextColor(Color.WHITE);

            if (selectedViews.size() == 0) {
                selectedViews.add(convertView);
            } else {
                boolean isPreView = false;

                for (Iterator iterator = selectedViews.iterator(); iterator.hasNext(); ) {
                    View pre_selectedView = (View) iterator.next();

                    // Views are matched by hashCode so a reused cell is not added twice.
                    if (pre_selectedView.hashCode() == convertView.hashCode()) {
                        isPreView = true;
                        break;
                    }
                }

                if (!isPreView) {
                    selectedViews.add(convertView);
                }
            }
        }

        return convertView;
    }


    /**
     * Parses the view strings on each call; Integer == int compares by value through unboxing.
     */
    public boolean isCurrentView(int year, int month, int day) {
        return Integer.valueOf(viewYear) == year && Integer.valueOf(viewMonth) == month && Integer.valueOf(viewDay) == day;
    }

    public boolean isSelectedDate(int year, int month, int day) {
        //selYear、selMonth、selDay -》选择动作后，选中的日期年、月、日
        return Integer.valueOf(selYear) == year && Integer.valueOf(selMonth) == month && Integer.valueOf(selDay) == day;
    }

    public boolean isSelectedDay(CalendarDayInfo dayInfo) {
        return isSelectedDate(dayInfo.getYear(), dayInfo.getMonth(), dayInfo.getDay());
    }

    public boolean isTodayDate(int year, int month, int day) {
        // todayDate是今天的日期
        return Integer.valueOf(todayYear) == year && Integer.valueOf(todayMonth) == month && Integer.valueOf(todayDay) == day;
    }

    public boolean isToday(CalendarDayInfo dayInfo) {
        return isTodayDate(dayInfo.getYear(), dayInfo.getMonth(), dayInfo.getDay());
    }

    public void nextPage(boolean isLastDayofWeek) {
        if (showType == ShowType.week) {
            nextWeek(isLastDayofWeek);
        } else {
            nextMonth();
        }
    }

    public void nextWeek(boolean flag) {
        // Increments first; from the last row the index equals weekRows and jumpToWeek moves to
        // the next month.
        jumpToWeek(++selectedWeek, flag);
    }

    public void nextMonth() {
        // monthOffset counts from today, so each step moves one month further from today's month.
        moveMonths(++monthOffset);
    }

    public void previousMonth() {
        moveMonths(--monthOffset);
    }

    /**
     * The four month figures must be computed first, since both build methods read them. The
     * result is copied into dayList in place, old selection circles are undone, and the adapter is
     * invalidated before the listener gets the new list. day reaches only the week build.
     */
    public void refreshDays(int year, int month, int day) {
        isLeapYear = calendarHelper.isLeapYear(year);  //是否為閏年
        daysInMonth = calendarHelper.getDaysOfMonth(isLeapYear, month);  //當月天數
        firstDayOffset = calendarHelper.getWeekdayOfMonth(year, month);  //當月一日對應的星期
        daysInPrevMonth = calendarHelper.getDaysOfMonth(isLeapYear, month - 1);  //前一個月的天數

        dayList.clear();
        visibleDays.clear();

        if (showType == ShowType.month) {
            visibleDays = buildMonthDays(year, month);
        } else {
            visibleDays = buildWeekDays(year, month, day);
        }

        dayList.addAll(visibleDays);

        clearSelectedViews();
        notifyDataSetInvalidated();
        notifyCountChanged();
    }

    /**
     * Restores each remembered cell to its unselected look, red for today, black inside the viewed
     * month and grey otherwise, removes the circle and empties the list. The today branch needs
     * the text to be the bare day number, which holds only without a lunar line.
     */
    public void clearSelectedViews() { //這次選中的放進來selectViews，需要將圈圈、文字取消,清除
        if (selectedViews.size() > 0) {
            for (Iterator iterator = selectedViews.iterator(); iterator.hasNext(); ) {
                View view = (View) iterator.next();
                ViewHolder holder = (ViewHolder) view.getTag();

                if (holder != null) {
                    if (isToday(holder.dayInfo) && viewYear.equalsIgnoreCase(String.valueOf(holder.dayInfo.getYear())) && viewMonth.equalsIgnoreCase(String.valueOf(holder.dayInfo.getMonth())) && (holder.dateText.getText().toString().equalsIgnoreCase(String.valueOf(holder.dayInfo.getDay())))) {
                        holder.dateText.setTextColor(context.getResources().getColor(R.color.CC91818));
                    } else if (viewYear.equalsIgnoreCase(String.valueOf(holder.dayInfo.getYear())) && viewMonth.equalsIgnoreCase(String.valueOf(holder.dayInfo.getMonth()))) {
                        holder.dateText.setTextColor(Color.BLACK);
                    } else {
                        holder.dateText.setTextColor(context.getResources().getColor(R.color.CABABAB));
                    }

                    holder.circleView.setImageResource(circleNoneRes);
                }
            }
        }

        selectedViews.clear();
    }

    /**
     * Returns the view, the selection and monthOffset to today and rebuilds in the current mode.
     */
    public void resetToToday() {
        monthOffset = 0;
        offsetCounter = 0;
        viewYear = String.valueOf(todayYear);
        viewMonth = String.valueOf(todayMonth);
        viewDay = String.valueOf(todayDay);

        selYear = String.valueOf(todayYear);
        selMonth = String.valueOf(todayMonth);
        selDay = String.valueOf(todayDay);

        selectedDay = new CalendarDayInfo();
        selectedDay.setYear(Integer.valueOf(selYear));
        selectedDay.setMonth(Integer.valueOf(selMonth));
        selectedDay.setDay(Integer.valueOf(selDay));

        refreshDays(Integer.parseInt(viewYear), Integer.parseInt(viewMonth), Integer.parseInt(viewDay));
    }

    /**
     * Shows the month i months from today's month, starting at day 1. A positive target that is a
     * multiple of 12 maps to December with one year fewer; any target of 0 or below drops a year
     * and adds 12 to a remainder in -11..0. From March: i = 10 gives 13, January next year; i = -3
     * gives 0, December last year; i = -14 gives -11, January last year.
     */
    public void moveMonths(int i) {
        int year = Integer.parseInt(todayYear);
        int month = Integer.parseInt(todayMonth);
        int day = Integer.parseInt(todayDay);
        int jumpMonth = month + i; // 移动多少个月后的月份/或者看作是当前的月份

        if (jumpMonth > 0) {
            int monthRemainder = jumpMonth % 12;

            // Example: from November, i = 1 gives 12; the year gains one then loses one, so
            // December of this year.
            if (monthRemainder == 0) { //i=12的倍数，則年增加跨度次數
                year += jumpMonth / 12;
                year--;
                jumpMonth = 12;
            } else { //年需要增加几年
                year += jumpMonth / 12; //移動幾個月,看兩個12的倍數相差幾年
                jumpMonth = monthRemainder;
            }
        } else {
            year--;
            // Java division truncates toward zero, so -11 / 12 is 0 and -12 / 12 is -1; with the
            // decrement above, -12 lands on December two years back.
            year += jumpMonth / 12; // 当前年 = 第一周对应的年 + 跨度(几年)
            jumpMonth = jumpMonth % 12; // 当前月 = 第一周对应的月 + 跨度(几月)
            jumpMonth += 12;
        }

        viewYear = String.valueOf(year);
        viewMonth = String.valueOf(jumpMonth);
        // Month paging always aims at the 1st, so in week mode the first row is shown.
        viewDay = "1";

        refreshDays(Integer.parseInt(viewYear), Integer.parseInt(viewMonth), Integer.parseInt(viewDay));
    }

    // 切換成週顯示
    public void switchToWeek() {
        showType = ShowType.week;

        // If the viewed month holds the selection, the week of selDay is shown; otherwise the week
        // of viewDay.
        if (Integer.parseInt(viewYear) == Integer.parseInt(selYear) && Integer.parseInt(viewMonth) == Integer.parseInt(selMonth)) {
            refreshDays(Integer.parseInt(viewYear), Integer.parseInt(viewMonth), Integer.parseInt(selDay));
        } else {
            refreshDays(Integer.parseInt(viewYear), Integer.parseInt(viewMonth), Integer.parseInt(viewDay));
        }
    }

    // 切換成月顯示
    public void switchToMonth() {
        showType = ShowType.month;

        // Rebuilds the viewed month's full grid; selectedWeek is then taken from viewDay.
        refreshDays(Integer.parseInt(viewYear), Integer.parseInt(viewMonth), Integer.parseInt(viewDay));
    }

    /**
     * Chooses which build method refreshDays uses and which paging method nextPage and
     * previousPage call.
     */
    public enum ShowType {
        week, month
    }
}
