/*
 * Backs a shift-schedule grid whose rows are users and whose columns are the days from an origin
 * start date to an end date, shown one week or one day per page. loadSchedule turns an
 * InfoAttendanceScheduleList into several things: lookup maps, row headers, one column per day of
 * the range, and a per-user map of date to Cell. It then cuts out the columns and cells of the
 * current page. The paging methods move the week-start and day-start calendars kept in the
 * SavedStateHandle, and those changes feed the mediator, which derives the title text. Edited
 * cells are flagged as modified and merged back into the users' schedule lists by
 * applyModifiedCells. The grid can be cached per screen id and read back by restoreState.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.atd.shiftmaintain.ShiftMaintainActivity;
import com.zallalio.servicejdc.app.info.InfoAttendanceScheduleList;
import com.zallalio.servicejdc.app.info.InfoUpdAttendanceScheduleList;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchClass;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchGroup;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchHoliday;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchLocation;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchUser;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.model.Cell;
import com.zallalio.servicejdc.app.info.item_atd.model.ColumnWeekHeader;
import com.zallalio.servicejdc.app.info.item_atd.model.DayModeUpd;
import com.zallalio.servicejdc.app.info.item_atd.model.RowHeader;
import com.zallalio.servicejdc.app.info.item_atd.model.TitleDate;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ColorUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State lives in two places: values under SV_ keys in the SavedStateHandle, and plain fields
 * (lists, maps and flags) that survive only through saveCache and restoreState.
 */
public class ShiftMaintainViewModel extends AndroidViewModel {


    /**
     * Has a single constant that pairs a code string with a loading flag; getIndex returns that
     * flag, not a position.
     */
    public enum LoadingTag {
        weeAdapter("weeAdapter", false),
        ;
        private String code;
        private boolean isLoading;

        private LoadingTag(String code, boolean isLoading) {
            this.code = code;
            this.isLoading = isLoading;
        }

        public String getCode() {
            return code;
        }

        public boolean getIndex() {
            return isLoading;
        }
    }

    private static final String TAG = ShiftMaintainViewModel.class.getSimpleName();
    private final AppMain appMain;

    /**
     * Lookup maps keyed by class sn, location sn, holiday-type sn and group sn. They are plain
     * MutableLiveData rather than SavedStateHandle entries, so loadSchedule rebuilds them on both
     * full and restored loads. applyShiftStyle reads them, so they must be filled before any cell
     * is styled.
     */
    private final MutableLiveData<Map<Integer, ItemAtdSchClass>>  classLiveData;
    private final MutableLiveData<Map<Integer, ItemAtdSchLocation>>  locationLiveData;
    private final MutableLiveData<Map<Integer, ItemAtdSchHoliday>>  holidayLiveData;
    private final MutableLiveData<Map<Integer, ItemAtdSchGroup>>  groupLiveData;
    /**
     * Carries the TitleDate from updateTitle whenever the week start, the day start or the current
     * mode changes; MediatorLiveData listens to its sources only while it has an active observer.
     */
    private final MediatorLiveData<TitleDate> mediatorLiveData;

    private final SavedStateHandle savedState;
    /**
     * Once true, loadSchedule skips the full rebuild and only recuts the current page's columns
     * and cells; setLoaded(false) lets the next saving load rebuild everything.
     */
    private boolean isLoaded = false;

    /**
     * Set from the restored Bundle in restoreState and reset by clearCache. While true,
     * loadSchedule keeps the grid lists read back from the cache instead of rebuilding them,
     * unless the saved origin date is missing.
     */
    private boolean isSysDestroy;

    public ShiftMaintainViewModel(@NonNull Application application, SavedStateHandle savedStateHandle) {
        super(application);
        AppUtility.setShowLanguage(application);
        appMain = (AppMain) application.getApplicationContext();
        savedState = savedStateHandle;

        //每次加載
        classLiveData = new MutableLiveData<>();
        locationLiveData = new MutableLiveData<>();
        holidayLiveData = new MutableLiveData<>();
        groupLiveData = new MutableLiveData<>();
        if (isSysDestroy) {
            setSelectedColumnPosition(-1);
            setSelectedRowPosition(-1);
            setCurrentCellWeek(null);
        }
        mediatorLiveData = new MediatorLiveData<>();

        // Each of the three sources recomputes the title, so a new value under any of these keys,
        // including one from the paging methods, reaches updateTitle.
        mediatorLiveData.addSource(getStartCalendarLiveData(), new Observer<Calendar>() {
            @Override
            public void onChanged(Calendar calendar) {
                updateTitle();
            }
        });
        mediatorLiveData.addSource(getStartCalendarDayModeLiveData(), new Observer<Calendar>() {
            @Override
            public void onChanged(Calendar calendar) {
                updateTitle();
            }
        });
        mediatorLiveData.addSource(getCurrentModeLiveData(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateTitle();
            }
        });
    }


    /**
     * The start date is parsed twice so that the week start and the day start begin as separate
     * Calendar objects, because the paging methods change the one they pick in place; the origin
     * is a clone for the same reason. End and origin are stored before the two starts because each
     * start change can run updateTitle, which reads the end and clones the origin without a null
     * check.
     */
    private void initDateRange(String startDate, String endDate) {
        Calendar weekStart = DateTimeUtility.parseCalendar(startDate, "yyyy-MM-dd");
        Calendar dayStart = DateTimeUtility.parseCalendar(startDate, "yyyy-MM-dd");
        Calendar originStart = (Calendar) weekStart.clone();
        Calendar weekEnd = DateTimeUtility.parseCalendar(endDate, "yyyy-MM-dd");

        setEndCalendar(weekEnd);
        setOriginStartCal(originStart);
        setStartCalendar(weekStart);
        setStartCalendarDayMode(dayStart);
    }


    /**
     * 根據假日和班別更新班別名稱和顏色
     */
    private void applyShiftStyle(ItemZallaVo schedule) {
        // Writes shiftName and shiftColor onto the given schedule, and for working days also
        // locName, so every caller that holds the same object sees the result. A class or holiday
        // sn missing from its map leaves the name empty and passes an empty colour string to
        // parseColorOrFallback along with the fallback string.
        String shiftName = "";
        String classColor = "";
        int shiftColor;
        String holidayName = "";
        String holidayColor = "";
        // Off days read the holiday map, which comes back as raw LiveData and so needs a cast; a
        // null map, before loadSchedule has run, leaves both the name and the colour string empty.
        if ("Y".equals(schedule.getIsOffday())) {
            Map<Integer, ItemAtdSchHoliday> holidaySchMap = (Map<Integer, ItemAtdSchHoliday>) getHolidayLiveData().getValue();
            Integer holidayTypeSn = schedule.getHolidayTypeSn();
            if (holidaySchMap != null && holidaySchMap.containsKey(holidayTypeSn) && holidaySchMap.get(holidayTypeSn) != null) {
                holidayName = holidaySchMap.get(holidayTypeSn).getHolidayTypeName();
            }
            if (holidaySchMap != null && holidaySchMap.containsKey(holidayTypeSn) && holidaySchMap.get(holidayTypeSn) != null) {
                holidayColor = holidaySchMap.get(holidayTypeSn).getColor();
            }

            shiftName = holidayName;
            shiftColor = ColorUtility.parseColorOrFallback(holidayColor, "#FFFFF8E1");
            // 假日不設定地點
            schedule.setShiftName(shiftName);
            schedule.setShiftColor(shiftColor);
            return;
        } else {
            Map<Integer, ItemAtdSchClass> classSchMap = getClassLiveData().getValue();
            Integer classSn = schedule.getClassSn();
            if (classSchMap != null && classSchMap.containsKey(classSn) && classSchMap.get(classSn) != null) {
                shiftName = classSchMap.get(classSn).getClassName();
            }
            if (classSchMap != null && classSchMap.containsKey(classSn) && classSchMap.get(classSn) != null) {
                classColor = classSchMap.get(classSn).getColor();
            }

            shiftColor = ColorUtility.parseColorOrFallback(classColor, "#FFFFF8E1");
            // Class sn -2 ignores the class map entirely: the name becomes the work-in and
            // work-off times joined by "-", so 09:00 and 18:00 give "09:00-18:00", and the colour
            // comes from the fixed string.
            if (schedule.getClassSn() == -2) {
                shiftName = schedule.getWorkinTime() + "-" + schedule.getWorkoffTime();
                shiftColor =  ColorUtility.parseColorOrFallback("#FF000000", "#FF000000");
            }
        }
        schedule.setShiftName(shiftName);
        schedule.setShiftColor(shiftColor);

        // The location name is overwritten only when the location sn is found; otherwise any
        // earlier locName on the schedule stays.
        Map<Integer, ItemAtdSchLocation> locationSchMap = (Map<Integer, ItemAtdSchLocation>) getLocationLiveData().getValue();
        if (locationSchMap != null && locationSchMap.containsKey(schedule.getLocSn()) && locationSchMap.get(schedule.getLocSn()) != null) {
            String locName = locationSchMap.get(schedule.getLocSn()).getLocName();
            schedule.setLocName(locName);
        }
    }


    /**
     * Full grid for the whole date range: user sn mapped to a map from column date to Cell, both
     * kept in insertion order. It feeds page cells, range lookups, edits, applyModifiedCells and
     * the cache.
     */
    private LinkedHashMap<Integer, Map<Date, Cell>> wholeCellData = new LinkedHashMap<>();
    /**
     * Needs rowHeaders (in the same order as info's users), wholeColumnHeaders and the lookup maps
     * to be ready, as loadSchedule arranges. For each user and each day it gathers that user's
     * schedules whose workDate parses to the column Date. Date equality needs both values to have
     * the same time of day, which holds when both come from yyyy-MM-dd text stepped in whole days.
     * A user with no schedules gets cells with a null list; a user with schedules on other days
     * gets an empty list.
     */
    private void buildCells(InfoAttendanceScheduleList info) {
        if (!isLoaded) {
            wholeCellData.clear();
            List<ItemAtdSchUser> users = info.getUsers();
            for (int row = 0; row < users.size(); row++) {
                List<Cell> rowCells = new ArrayList<>();

                Map<Date, Cell> map_colDate_Cell = new LinkedHashMap<>();

                for (int col = 0; col < wholeColumnHeaders.size(); col++) {
                    // For column 2 and row 5 the ids are "cell 2 5" and "2-5".
                    String cellId = "cell " + col + " " + row;
                    String woKey = col + "-" + row;

                    Date cellDate = wholeColumnHeaders.get(col).getDate();
                    ItemAtdSchUser user = rowHeaders.get(row).getItemUser();
                    List<ItemZallaVo> scheduleList = null;
                    boolean hasModify = false;
                    if (user != null && user.getZallaVo() != null && user.getZallaVo().size() > 0) {
                        scheduleList = new ArrayList<>();
                        for (ItemZallaVo schedule : user.getZallaVo()) {
                            if (DateTimeUtility.parseDate(schedule.getWorkDate(), "yyyy-MM-dd").equals(cellDate)) {
                                // Name, colour and location are written onto the shared schedule
                                // object itself, so user.getZallaVo() shows them too.
                                applyShiftStyle(schedule);
                                scheduleList.add(schedule);
                                // A cell counts as modified from the start when any of its
                                // schedules already carries the edit flag.
                                if (schedule.getIsEdit()) {
                                    hasModify = true;
                                }
                            }
                        }
                    }

                    Cell cell = new Cell(woKey, cellId, cellDate, user, scheduleList);
                    cell.setIsModify(hasModify);
                    boolean hasShiftInOut = false;
                    if (scheduleList != null) {
                        for (ItemZallaVo s : scheduleList) {
                            // One schedule with a non-empty shift doc id is enough to flag the
                            // cell; a null or empty list leaves the flag false.
                            if (!s.getShiftDocId().isEmpty()) {
                                hasShiftInOut = true;
                                break;
                            }
                        }
                    }
                    cell.setIsShiftInOut(hasShiftInOut);

                    rowCells.add(cell);
                    // A user sn already stored by an earlier row reuses that row's map, so
                    // duplicate users share one date map and later cells replace earlier ones for
                    // the same date. The map is stored only at the last column, so with no columns
                    // nothing is stored.
                    if (wholeCellData.containsKey(user.getUserSn())) {
                        map_colDate_Cell = wholeCellData.get(user.getUserSn());
                    }
                    map_colDate_Cell.put(cellDate, cell);
                    if (col == wholeColumnHeaders.size() - 1) {
                        wholeCellData.put(user.getUserSn(), map_colDate_Cell);
                    }
                }

            }
        }
    }


    public MutableLiveData getRowHeaderLiveData() {
        return savedState.getLiveData("SV_rowHeaderMutableLiveData");
    }

    public void setRowHeader(RowHeader rowHeader) {
        savedState.set("SV_rowHeaderMutableLiveData", rowHeader);
    }
    /**
     * Row headers in the order of info's users, each with its index as id.
     */
    private List<RowHeader> rowHeaders = new ArrayList<>();
    /**
     * Headers of the current page only: up to seven days from the active start, cut to the range.
     */
    private List<ColumnWeekHeader> columnHeaders = new ArrayList<>();
    /**
     * User sn mapped to its RowHeader; buildRowHeaders adds to it without clearing, so entries
     * from earlier builds remain.
     */
    private LinkedHashMap<Integer, RowHeader> rowHeaderMap = new LinkedHashMap<>();

    /**
     * Cells of the current page, one list per user, taken from wholeCellData by date.
     */
    private List<List<Cell>> cellItems = new ArrayList<>();
    /**
     * One header per day from the origin start to the end, both included.
     */
    private List<ColumnWeekHeader> wholeColumnHeaders = new ArrayList<>();

    public MutableLiveData<Integer> getSelectedRowPositionLiveData() {
        return savedState.getLiveData("SV_selectedRowPositionMutableLiveData");
    }

    public MutableLiveData<Calendar> getStartCalendarLiveData() {
        return savedState.getLiveData("SV_startCalendarMutableLiveData");
    }
    public void setStartCalendar(Calendar startCal) {
        savedState.set("SV_startCalendarMutableLiveData", startCal);
    }

    public MutableLiveData<Calendar> getStartCalendarDayModeLiveData() {
        return savedState.getLiveData("SV_startCalendarDayModeMutableLiveData");
    }

    public void setStartCalendarDayMode(Calendar startCal) {
        savedState.set("SV_startCalendarDayModeMutableLiveData", startCal);
    }

    /**
     * Despite its name, the row argument is looked up as a key of wholeCellData, whose keys are
     * user sns. With dayRange 1 and date D, it collects the schedules of D-1, D and D+1 in that
     * order. Each target date keeps weekDate's time of day, so it matches a stored cell only when
     * that time equals the stored date's. An unknown key or a negative range gives an empty list,
     * and dayRange 0 gives only D.
     */
    public List<ItemZallaVo> getCellsInRange(Date weekDate, int row, int dayRange) {
        //這裡的range是前後天數
        List<ItemZallaVo> cellsInRange = new ArrayList<>();
        if (wholeCellData.containsKey(row)) {
            Map<Date, Cell> dateCellMap = wholeCellData.get(row);
            Calendar calendar = Calendar.getInstance();
            for (int i = -dayRange; i <= dayRange; i++) {
                calendar.setTime(weekDate);
                calendar.add(Calendar.DATE, i);
                Date targetDate = calendar.getTime();
                if (dateCellMap.containsKey(targetDate)) {
                    Cell cell = dateCellMap.get(targetDate);
                    if (cell != null && cell.getList() != null) {
                        cellsInRange.addAll(cell.getList());
                    }
                }
            }
        }
        return cellsInRange;
    }

    public class CounterHolder {
        private int count = 0;
    }

    public MutableLiveData<Integer> getWeekModeRefreshLiveData() {
        return savedState.getLiveData("SV_weekModeRefreshDataMutableLiveData");
    }

    public void setWeekModeRefreshData(Integer pos) {
        savedState.set("SV_weekModeRefreshDataMutableLiveData", pos);
    }


    /**
     * In week mode the last day shown is start + 6; in day mode it is the start itself. Paging
     * forward is allowed only while that day is strictly before the end. For example, with a start
     * on day 1, an end on day 7 gives 1 + 6 = 7, which is not before 7, so the result is false; an
     * end on day 8 gives true. A missing start or origin also gives false.
     */
    public boolean canPageForward() {
        if (getStartCalendarLiveData().getValue() == null || getOriginStartCal().getValue() == null)
            return false;
        Calendar tmpStart;
        Integer curStatePos = getCurrentModeLiveData().getValue();
        int days = 0;
        if (curStatePos != null && curStatePos == ShiftMaintainActivity.VP2LIST.WeekModeFragment.getIndex()) {
            tmpStart = getStartCalendarLiveData().getValue();
            days = 6;
        } else {
            days = 0;
            tmpStart = getStartCalendarDayModeLiveData().getValue();
        }
        Calendar endCal = (Calendar) getEndCalendarLiveData().getValue();

        Calendar checkMaxStart = (Calendar) tmpStart.clone();
        if (days > 0) checkMaxStart.add(Calendar.DATE, days);
        if (checkMaxStart.getTime().before(endCal.getTime())) {
            return true;
        }
        return false;
    }

    /**
     * True only when the active mode's start is strictly later than the origin; compareTo compares
     * the exact instants, so equal days at different times of day would still differ.
     */
    public boolean canPageBackward() {
        if (getOriginStartCal() == null || getOriginStartCal().getValue() == null)
            return false;
        Calendar tmpStart;
        Integer curStatePos = getCurrentModeLiveData().getValue();
        Calendar originStartCal = (Calendar) getOriginStartCal().getValue();
        if (curStatePos != null && curStatePos == ShiftMaintainActivity.VP2LIST.WeekModeFragment.getIndex()) {
            tmpStart = getStartCalendarLiveData().getValue();
        } else {
            tmpStart = getStartCalendarDayModeLiveData().getValue();
        }
        Calendar originCal = (Calendar) originStartCal.clone();
        Calendar checkCal = (Calendar) tmpStart.clone();

        if (checkCal.compareTo(originCal) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Serializes the page headers, row headers, the row map, the page cells, the whole-range
     * columns and the whole grid into transactions stored under this class's TAG and the given
     * screen id. restoreState and clearCache must use the same screen id.
     */
    public void saveCache(int screenid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");

        List<ItemAppTransation> transList = new ArrayList<>();
        String colList = ColumnWeekHeader.convListToStringCol(columnHeaders);
        transList.add(appMain.createTransaction("SV_colList", colList));
        String rowList = RowHeader.convListToStringRow(rowHeaders);
        transList.add(appMain.createTransaction("SV_rowList", rowList));
        String rowMap = RowHeader.convMapToStringRow(rowHeaderMap);
        transList.add(appMain.createTransaction("SV_mapRowHeader", rowMap));
        String cellItemsList = Cell.convListListToString(cellItems);
        transList.add(appMain.createTransaction("SV_cellItems", cellItemsList));

        String wholeColList = ColumnWeekHeader.convListToStringCol(wholeColumnHeaders);
        transList.add(appMain.createTransaction("SV_wholeColList", wholeColList));
        List<List<Cell>> tmpTotal = new ArrayList<>();
        // The whole grid is flattened into one list of cells per user, dropping the user-sn keys;
        // restoreState recovers each key from the cell's user.
        for (Map<Date, Cell> dateCellMap : wholeCellData.values()) {
            tmpTotal.add(new ArrayList<>(dateCellMap.values()));
        }
        String wholeCellItemsList = Cell.convListListToString(tmpTotal);

        transList.add(appMain.createTransaction("SV_mapWholeData", wholeCellItemsList));
        appMain.saveCacheDataByType(TAG, transList, true, screenid);
    }

    /**
     * Besides dropping the cached data, this resets isSysDestroy so that the next loadSchedule
     * builds everything from scratch.
     */
    public void clearCache(int screenid) {
        isSysDestroy = false;
        appMain.clearCacheDataByType(TAG, true, screenid);
    }


    /**
     * The Bundle must not be null. The flag is read only when the key is present, so otherwise the
     * previous value stays. Each list field is replaced by a new object, so any list a caller
     * obtained earlier from a getter no longer reflects this state.
     */
    public void restoreState(final Bundle savedInstanceState, int screenid) {
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = "+isSysDestroy);
        }
        List<ItemAppTransation> transList = appMain.getCacheDataByType(TAG, true, screenid);
        for (ItemAppTransation item : transList) {
            String strData = item.getTdata();
            // Transaction ids are matched case-insensitively, and an id that matches none of the
            // known keys is ignored.
            if (item.getTid().equalsIgnoreCase("SV_colList")) {
                columnHeaders = ColumnWeekHeader.convStringToListCol(strData);
            } else if (item.getTid().equalsIgnoreCase("SV_rowList")) {
                rowHeaders = RowHeader.convStringToListRow(strData);
            } else if (item.getTid().equalsIgnoreCase("SV_mapRowHeader")) {
                rowHeaderMap = RowHeader.convStringToMapRow(strData);
            } else if (item.getTid().equalsIgnoreCase("SV_cellItems")) {
                cellItems = Cell.convStringToListList(strData);
            }else if (item.getTid().equalsIgnoreCase("SV_wholeColList")) {
                wholeColumnHeaders = ColumnWeekHeader.convStringToListCol(strData);
            } else if (item.getTid().equalsIgnoreCase("SV_mapWholeData")) {
                // wholeCellData is not cleared here: each row's map is stored when its last cell
                // is reached, found by identity, so it replaces only the entry with the same user
                // sn. An empty row stores nothing.
                List<List<Cell>> tmpTotal = Cell.convStringToListList(strData);
                for (List<Cell> rowCells : tmpTotal) {
                    Map<Date, Cell> map_colDate_Cell = new LinkedHashMap<>();
                    for (Cell cell : rowCells) {
                        Date cellDate = cell.getDate();
                        map_colDate_Cell.put(cellDate, cell);
                        if (rowCells.get(rowCells.size()-1) == cell) {
                            wholeCellData.put(cell.getItemUser().getUserSn(), map_colDate_Cell);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works on clones so the stored origin and end calendars stay unchanged. Requires both to be
     * set, and yields no columns when the end lies before the origin.
     */
    private void buildWholeColumns() {
        wholeColumnHeaders.clear();
        Calendar originCal = (Calendar) getOriginStartCal().getValue();
        originCal = (Calendar) originCal.clone();
        Calendar endCal = (Calendar) getEndCalendarLiveData().getValue();
        endCal = (Calendar) endCal.clone();
        int idx = 0;
        // Inclusive of the end: an origin on day 1 and an end on day 3 give three columns with ids
        // "0", "1" and "2", each also holding the next day's date.
        while (originCal.getTime().before(endCal.getTime()) || originCal.getTime().equals(endCal.getTime())) {

            String strWeek = DateTimeUtility.formatWeekDay(originCal.getTime());
            Calendar nextDay = (Calendar) originCal.clone();
            nextDay.add(Calendar.DATE, 1);
            ColumnWeekHeader col = new ColumnWeekHeader(String.valueOf(idx), strWeek, originCal.getTime(), nextDay.getTime(),
                    null, false);
            originCal.add(Calendar.DATE, 1);
            wholeColumnHeaders.add(col);
            idx++;
        }
    }

    /**
     * Steps 7 days in week mode or 1 day in day mode. The chosen calendar is changed in place and
     * then stored under both start keys, so both modes end up on the same day. Only the week start
     * is checked for null.
     */
    public void moveDayForward() {
        if (getStartCalendarLiveData().getValue() == null) return;
        Calendar tmpStart;
        Integer curStatePos = getCurrentModeLiveData().getValue();
        int days = 0;
        if (curStatePos != null && curStatePos == ShiftMaintainActivity.VP2LIST.WeekModeFragment.getIndex()) {
            tmpStart = getStartCalendarLiveData().getValue();
            days = 7;
        } else {
            days = 1;
            tmpStart = getStartCalendarDayModeLiveData().getValue();
        }
        Calendar endCal = (Calendar) getEndCalendarLiveData().getValue();
        Calendar checkNewStart = (Calendar) tmpStart.clone();
        checkNewStart.add(Calendar.DATE, days);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tmpStartCal: " + checkNewStart.getTime());
        // A landing on or before the end is accepted; anything past it is clamped to the end. For
        // a week start on day 1 and an end on day 10, one move gives day 8, and the next gives day
        // 10 because day 15 is past the end.
        if (checkNewStart.getTime().before(endCal.getTime())) {
            tmpStart.add(Calendar.DATE, days);
        } else if (checkNewStart.getTime().equals(endCal.getTime())) {
            tmpStart.add(Calendar.DATE, days);
        } else {
            tmpStart.setTime(endCal.getTime());
        }

        // The same Calendar object is passed to both setters, and each set fires the mediator.
        setStartCalendar(tmpStart);
        setStartCalendarDayMode(tmpStart);
    }

    /**
     * Mirrors moveDayForward, stepping -7 or -1 days and clamping to the origin. For example, with
     * an origin on day 1 and a week start on day 5, day -2 lies before the origin, so the start
     * becomes day 1.
     */
    public void moveDayBackward() {
        if (getStartCalendarLiveData().getValue() == null || getOriginStartCal().getValue() == null)
            return;
        Calendar tmpStart;
        Integer curStatePos = getCurrentModeLiveData().getValue();
        int days = 0;
        if (curStatePos != null && curStatePos == ShiftMaintainActivity.VP2LIST.WeekModeFragment.getIndex()) {
            tmpStart = getStartCalendarLiveData().getValue();
            days = -7;
        } else {
            days = -1;
            tmpStart = getStartCalendarDayModeLiveData().getValue();
        }
        Calendar endCal = (Calendar) getEndCalendarLiveData().getValue();
        Calendar originStartCal = (Calendar) getOriginStartCal().getValue();
        Calendar checkStart = (Calendar) originStartCal.clone();
        Calendar checkNewStart = (Calendar) tmpStart.clone();
        checkNewStart.add(Calendar.DATE, days);

        if (checkNewStart.getTime().before(checkStart.getTime())) {
            tmpStart.setTime(checkStart.getTime());
        } else {
            tmpStart.add(Calendar.DATE, days);
        }

        setStartCalendar(tmpStart);
        setStartCalendarDayMode(tmpStart);
    }

    /**
     * Walks seven days from a clone of the active mode's start. Each column title is the localized
     * weekday, a line break, then MM-dd, and each id is the day's offset from the start. Clears
     * and refills the shared columnHeaders list and returns that same list, so an earlier
     * reference changes too.
     */
    public List<ColumnWeekHeader> buildColumnHeaders() {
        columnHeaders.clear();
        Calendar originCal = (Calendar) getOriginStartCal().getValue();
        originCal = (Calendar) originCal.clone();
        Calendar startCal = null;
        Integer curStatePos = getCurrentModeLiveData().getValue();
        if (curStatePos != null && curStatePos == ShiftMaintainActivity.VP2LIST.WeekModeFragment.getIndex()) {
            startCal = getStartCalendarLiveData().getValue();
            startCal = (Calendar) startCal.clone();
        } else {
            startCal = getStartCalendarDayModeLiveData().getValue();
            startCal = (Calendar) startCal.clone();
        }
        Calendar endCal = (Calendar) getEndCalendarLiveData().getValue();
        endCal = (Calendar) endCal.clone();
        // The origin clone is moved one day back, so the lower bound accepted below is the day
        // before the origin, inclusive.
        originCal.add(Calendar.DATE, -1);
        for (int i = 0; i < 7; i++) {
            String weekDay = appMain.getString(DateTimeUtility.getWeekDayResId(DateTimeUtility.getDayOfWeek(DateTimeUtility.formatCalendar(startCal, "yyyy-MM-dd"))));
            if (weekDay == null) {
                weekDay = "";
            }
            String dateStr = weekDay + "\n" + DateTimeUtility.formatCalendar(startCal, "MM-dd");
            ColumnWeekHeader col = new ColumnWeekHeader(String.valueOf(i), dateStr, startCal.getTime(), null, null, false);
            // Only days within the bounds are kept. For example, a start on day 8 with an end on
            // day 10 keeps days 8, 9 and 10 with ids "0", "1" and "2".
            if (startCal.before(endCal) || startCal.equals(endCal)) {
                if (startCal.after(originCal) || startCal.equals(originCal)) {
                    columnHeaders.add(col);
                }
            }
            startCal.add(Calendar.DATE, 1);
        }
        return columnHeaders;
    }

    /**
     * Clears rowHeaders but only adds to rowHeaderMap; a user sn that appears twice keeps the
     * later header in the map.
     */
    public List<RowHeader> buildRowHeaders(InfoAttendanceScheduleList info) {
        rowHeaders.clear();
        List<ItemAtdSchUser> users = info.getUsers();
        for (int i = 0; i < users.size(); i++) {
            RowHeader row = new RowHeader(String.valueOf(i), users.get(i).getUserName(), null, users.get(i), null);
            rowHeaders.add(row);
            rowHeaderMap.put(users.get(i).getUserSn(), row);
        }
        return rowHeaders;
    }

    /**
     * Needs the page columns and the row headers built first, and uses the row index to pair
     * info's users with rowHeaders. A day with no cell in wholeCellData is skipped, so a row can
     * be shorter than the column list; a user with no stored map gives an empty row.
     */
    public List<List<Cell>> buildCellItems(InfoAttendanceScheduleList info) {
        cellItems.clear();
        if (columnHeaders.size() > 0 && rowHeaders.size() > 0) {

            List<ItemAtdSchUser> users = info.getUsers();
            for (int row = 0; row < users.size(); row++) {
                List<Cell> rowCells = new ArrayList<>();
                for (int col = 0; col < columnHeaders.size(); col++) {
                    ItemAtdSchUser user = rowHeaders.get(row).getItemUser();
                    Cell cell = null;
                    Map<Date, Cell> map_colDate_Cell = null;
                    if (wholeCellData.containsKey(user.getUserSn())) {
                        map_colDate_Cell = wholeCellData.get(user.getUserSn());
                        Date cellDate = columnHeaders.get(col).getDate();
                        if (map_colDate_Cell != null && map_colDate_Cell.containsKey(cellDate)) {
                            cell = map_colDate_Cell.get(cellDate);
                            rowCells.add(cell);
                        }
                    }
                }
                cellItems.add(rowCells);
            }
        }
        return cellItems;
    }

    /**
     * A null schedule marks add mode. The add flag is stored before the schedule so that observers
     * of the schedule already see the matching flag.
     */
    public void setEachShiftView(ItemZallaVo schedule) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setEachShiftView");
        setIsAdd2(schedule == null);
        savedState.set("SV_eachShiftViewMutableLiveData", schedule);
    }

    public MutableLiveData<ItemZallaVo> getEachShiftViewLiveData() {
        return savedState.getLiveData("SV_eachShiftViewMutableLiveData");
    }

    public MutableLiveData<Boolean> getModifyLiveData() {
        return savedState.getLiveData("SV_modifyMutableLiveData");
    }

    public void setModify(Boolean isModify) {
        savedState.set("SV_modifyMutableLiveData", isModify);
    }

    public MutableLiveData<Boolean> getAddTvButtonLiveData() {
        return savedState.getLiveData("SV_addTvBtnMutableLiveData");
    }

    public void setAddTvButton(Boolean isAdd) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"QQQQ setAddTvBtn(isAdd) = "+getAddTvButtonLiveData().getValue());
        savedState.set("SV_addTvBtnMutableLiveData", isAdd);
    }

    public MutableLiveData<Boolean> getIsAddLiveData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"QQQQ getIsAdd(isAdd) = "+savedState.getLiveData("SV_isAddMutableLiveData").getValue());
        return savedState.getLiveData("SV_isAddMutableLiveData");
    }

    public void setIsAdd2(Boolean isAdd) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"QQQQ setIsAdd(isAdd) = "+isAdd);
        savedState.set("SV_isAddMutableLiveData", isAdd);
    }



    /**
     * Returns the cell saved for day mode cast to Cell, or null when none is set.
     */
    public Cell getCurrentCellDay() {
        return savedState.getLiveData("SV_currentCellDayMode").getValue() != null ? (Cell) savedState.getLiveData("SV_currentCellDayMode").getValue() : null;
    }

    public void setCurrentCellDay(Cell cell) {
        savedState.set("SV_currentCellDayMode", cell);
    }

    public Cell getCurrentCellWeek() {
        return savedState.getLiveData("SV_currentCellWeekMode").getValue() != null ? (Cell) savedState.getLiveData("SV_currentCellWeekMode").getValue() : null;
    }

    public void setCurrentCellWeek(Cell cell) {
        savedState.set("SV_currentCellWeekMode", cell);
    }


    public void setSelectedRowPosition(int position) {
        savedState.set("SV_selectedRowPositionMutableLiveData", position);
    }
    public void setSelectedColumnPosition(int position) {
        savedState.set("SV_selectedColumnPositionMutableLiveData", position);
    }
    public MutableLiveData getEndCalendarLiveData() {
        return savedState.getLiveData("SV_endCalendarMutableLiveData");
    }

    public void setEndCalendar(Calendar calendar) {
        savedState.set("SV_endCalendarMutableLiveData", calendar);
    }
    /**
     * Both start keys get the same Calendar object, so a later in-place change to it shows in
     * both.
     */
    public void setStartCalendars(Calendar calendar) {
        setStartCalendar(calendar);
        setStartCalendarDayMode(calendar);
    }

    public MutableLiveData getDayModeRefreshDataLiveData() {
        return savedState.getLiveData("SV_dayModeRefreshDataMutableLiveData");
    }

    public void setDayModeRefreshData(DayModeUpd updData) {
        savedState.set("SV_dayModeRefreshDataMutableLiveData", updData);
    }


    /**
     * The stored index is compared with the week-mode fragment's index to choose week mode; any
     * other value, or null, means day mode throughout this class.
     */
    public MutableLiveData<Integer> getCurrentModeLiveData() {
        return savedState.getLiveData("SV_curentModeMutableLiveData");
    }

    public void setCurrentMode(Integer mode) {
        savedState.set("SV_curentModeMutableLiveData", mode);
    }

    /**
     * Changes the saved InfoAttendanceScheduleList in place and returns that same object. Every
     * user in it must have a date map in wholeCellData. For each modified cell, the user's
     * schedules whose workDate text equals the cell date in yyyy-MM-dd form are replaced by the
     * cell's list, which is appended at the end of the user's list.
     */
    public InfoAttendanceScheduleList applyModifiedCells() {
        InfoAttendanceScheduleList info = getInfoAttendanceScheduleListLiveData().getValue();
        List<ItemAtdSchUser> users = info.getUsers();
        for (ItemAtdSchUser user : users) {
            Map<Date, Cell> map_colDate_Cell = wholeCellData.get(user.getUserSn());
            Collection<Cell> cellList = map_colDate_Cell.values();
            for (Cell cell : cellList) {
                if (cell.getIsModify()) {
                    List<ItemZallaVo> originalSchedules = user.getZallaVo(); // 原始排程列表
                    List<ItemZallaVo> newSchedules = cell.getList(); // 修改後的排程列表
                    List<ItemZallaVo> toRemove = new ArrayList<>(); // 同日期的原排程
                    for (ItemZallaVo schedule : originalSchedules) {
                        if (schedule.getWorkDate().equals(DateTimeUtility.formatDate(cell.getDate(), "yyyy-MM-dd"))) {
                            toRemove.add(schedule);
                        }
                    }
                    // Removing before adding matters, because the cell's list can hold the very
                    // objects taken from the user's list in buildCells; adding first would let
                    // removeAll drop them again.
                    originalSchedules.removeAll(toRemove);
                    originalSchedules.addAll(newSchedules);

                }
            }
        }
        return info;
    }

    public MutableLiveData getInfoUpdDataResponseLiveData() {
        return savedState.getLiveData("SV_infoUpdDataResponseMutableLiveData");
    }

    public void setInfoUpdDataResponse(InfoUpdAttendanceScheduleList info) {
        savedState.set("SV_infoUpdDataResponseMutableLiveData", info);
    }


    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * A null info falls back to the saved one, and nothing happens if both are null. A saving
     * first load builds everything. A restored load reuses the cached grid but still rebuilds the
     * lookup maps, which are not cached. Any later call just recuts the current page.
     */
    public void loadSchedule(InfoAttendanceScheduleList info, String startDate, String endDate, boolean isSave) {

        if (info == null) {
            info = getInfoAttendanceScheduleListLiveData().getValue();
        }
        if (info == null) return;

        boolean isBuild = false;
        // Java reads this as (!isLoaded && isSave) || isSysDestroy, so a restored state enters the
        // block even when it is already loaded or not saving.
        if (!isLoaded && isSave || isSysDestroy) {
            if (!isSysDestroy) {
                initDateRange(startDate, endDate);

                buildWholeColumns();
            } else {
                // A restored state whose origin date was lost is rebuilt from the given dates, and
                // isBuild then lets the header and cell steps run as in a first load.
                if (getOriginStartCal().getValue() == null) {
                    initDateRange(startDate, endDate);
                    buildWholeColumns();
                    isBuild = true;
                }
            }
            // The maps are rebuilt from the lists in info; a duplicate sn keeps the later entry.
            // They are filled before buildCells because applyShiftStyle reads them.
            Map<Integer, ItemAtdSchClass> classSchMap = new HashMap<>();
            List<ItemAtdSchClass> classSchList = info.getLstAtdclass();

            for (ItemAtdSchClass item : classSchList) {
                classSchMap.put(item.getClassSn(), item);
            }
            classLiveData.setValue(classSchMap);

            Map<Integer, ItemAtdSchLocation> locationSchMap = new HashMap<>();
            List<ItemAtdSchLocation> locationSchList = info.getLstAtdLoc();

            for (ItemAtdSchLocation item : locationSchList) {
                locationSchMap.put(item.getLocSn(), item);
            }
            locationLiveData.setValue(locationSchMap);

            Map<Integer, ItemAtdSchHoliday> holidaySchMap = new HashMap<>();
            List<ItemAtdSchHoliday> holidaySchList = info.getLstAtdHoliday();

            for (ItemAtdSchHoliday item : holidaySchList) {
                holidaySchMap.put(item.getHolidayTypeSn(), item);
            }
            holidayLiveData.setValue(holidaySchMap);

            Map<Integer, ItemAtdSchGroup> atdSchGroupMap = new HashMap<>();
            List<ItemAtdSchGroup> atdSchGroupList = info.getLstAtdGroup();

            for (ItemAtdSchGroup item : atdSchGroupList) {
                atdSchGroupMap.put(item.getGroupSn(), item);
            }
            groupLiveData.setValue(atdSchGroupMap);


            // Row headers must be built before cells, since buildCells takes each user from
            // rowHeaders by index.
            if (!isSysDestroy || isBuild) {
                buildRowHeaders(info);

                buildCells(info);
            }

        }
        // The page is cut from wholeCellData, so this needs the active start calendar and the
        // whole grid to be in place.
        if (!isSysDestroy || isBuild) {
            buildColumnHeaders();

            buildCellItems(info);


            isLoaded = true;
        }
        // Saving stores info under the key that applyModifiedCells and the null fallback above
        // read.
        if (isSave) {
            saveScheduleList(info);
        }

    }

    private void saveScheduleList(InfoAttendanceScheduleList info) {
        savedState.set("SV_infoAttendanceScheduleListMutableLiveData", info);
    }

    public MutableLiveData<InfoAttendanceScheduleList> getInfoAttendanceScheduleListLiveData() {
        return savedState.getLiveData("SV_infoAttendanceScheduleListMutableLiveData");
    }

    public LiveData<Map<Integer, ItemAtdSchClass>> getClassLiveData() {
        return classLiveData;
    }

    public LiveData getLocationLiveData() {
        return locationLiveData;
    }

    public LiveData getHolidayLiveData() {
        return holidayLiveData;
    }

    public LiveData<Map<Integer, ItemAtdSchGroup>> getGroupLiveData() {
        return groupLiveData;
    }

    public List<List<Cell>> getCellItems() {
        return cellItems;
    }

    public List<ColumnWeekHeader> getColumnHeaders() {
        return columnHeaders;
    }

    public List<RowHeader> getRowHeaders() {
        return rowHeaders;
    }

    public MutableLiveData getOriginStartCal() {
        return savedState.getLiveData("SV_originStartCalMutableLiveData");
    }

    public void setOriginStartCal(Calendar calendar) {
        savedState.set("SV_originStartCalMutableLiveData", calendar);
    }

    /**
     * Needs the start, end and origin values, since the origin is cloned without a null check. In
     * week mode, or while the day start is still unset, the page runs from the start to start + 6,
     * clamped to the end. In day mode the page label is just the day start.
     */
    private void updateTitle() {
        if (getStartCalendarLiveData().getValue() == null) return;
        if (getEndCalendarLiveData().getValue() == null) return;
        Calendar tmpStart = getStartCalendarLiveData().getValue();
        Calendar tmpPageStart = getStartCalendarDayModeLiveData().getValue();
        Calendar endCal = (Calendar) getEndCalendarLiveData().getValue();
        Calendar originStartCal = (Calendar) getOriginStartCal().getValue();
        originStartCal = (Calendar) originStartCal.clone();
        Integer curStatePos = getCurrentModeLiveData().getValue();

        TitleDate titleDate = new TitleDate();


        if (tmpPageStart == null || (curStatePos != null && curStatePos == ShiftMaintainActivity.VP2LIST.WeekModeFragment.getIndex())) {

            Calendar tmpEnd = (Calendar) tmpStart.clone();
            tmpEnd.add(Calendar.DATE, 6); // 加上 6 天以获取完整的周

            // For an origin on day 1, an end on day 10 and a start on day 8, day 14 lies past the
            // end, so the page reads day 8 to day 10. The origin is applied only when the end is
            // not clamped.
            if (tmpEnd.after(endCal) || tmpEnd.equals(endCal)) {
                // 如果周末超过整个日期范围，直接使用 endCal 作为结束日期
                tmpEnd = (Calendar) endCal.clone();
            } else if (tmpStart.before(originStartCal)) {
                tmpStart = (Calendar) originStartCal.clone();
            }
            titleDate.main_period = DateTimeUtility.formatCalendar(originStartCal, "yyyy-MM-dd") + "~" + DateTimeUtility.formatCalendar(endCal, "yyyy-MM-dd");
            titleDate.pagination_period = DateTimeUtility.formatCalendar(tmpStart, "yyyy-MM-dd") + "~" + DateTimeUtility.formatCalendar(tmpEnd, "yyyy-MM-dd");
            // Integer division by 7: a daysBetween result of 20 gives 9 - 2 = 7.
            titleDate.weekRounk = 9 - DateTimeUtility.daysBetween(getStartCalendarLiveData().getValue(), (Calendar) getEndCalendarLiveData().getValue()) / 7;
            titleDate.pageStartCal = getStartCalendarLiveData().getValue();

        } else {
            titleDate.main_period = DateTimeUtility.formatCalendar(originStartCal, "yyyy-MM-dd") + "~" + DateTimeUtility.formatCalendar(endCal, "yyyy-MM-dd");
            titleDate.pagination_period = DateTimeUtility.formatCalendar(tmpPageStart, "yyyy-MM-dd");
        }
        // Nothing is posted until the day start exists, so the first start change during
        // initDateRange posts nothing. postValue delivers later on the main thread.
        if (tmpPageStart != null) mediatorLiveData.postValue(titleDate);
    }

    public MediatorLiveData<TitleDate> getMediatorLiveData() {
        return mediatorLiveData;
    }

    public Map<Integer, RowHeader> getRowHeaderMap() {
        return rowHeaderMap;
    }

    public Map<Integer, Map<Date, Cell>> getWholeCellData() {
        return wholeCellData;

    }

    /**
     * Picks the week-mode or day-mode saved cell according to the current mode; it can return
     * null.
     */
    public Cell getCurrentCell() {

        Cell cell = null;
        Integer curStatePos = getCurrentModeLiveData().getValue();
        if (curStatePos != null && curStatePos == ShiftMaintainActivity.VP2LIST.WeekModeFragment.getIndex()) {
            cell = getCurrentCellWeek();
        } else {
            cell = getCurrentCellDay();
        }
        return cell;
    }

    /**
     * Requires a current cell for the active mode, and sets the new list onto it. Items that still
     * lack a shift name are styled through applyShiftStyle. The list is then copied onto the cell
     * that wholeCellData holds for the same user and date, which applyModifiedCells and saveCache
     * read, whether or not that cell is the same object.
     */
    public void updateCellData(List<ItemZallaVo> list) {
        Cell cell = null;
        Integer curStatePos = getCurrentModeLiveData().getValue();
        if (curStatePos != null && curStatePos == ShiftMaintainActivity.VP2LIST.WeekModeFragment.getIndex()) {
            cell = getCurrentCellWeek();
        } else {
            cell = getCurrentCellDay();
        }
        cell.setData(list);
        cell.setIsModify(true);

        List<ItemZallaVo> cellList = cell.getList();
        if (cellList != null && cellList.size() > 0) {
            for (int i = 0; i < cellList.size(); i++) {
                ItemZallaVo item = cellList.get(i);
                // For items that already have a name, the copy into wholeCellData happens here
                // once per item; the copy after the loop repeats it once more, so the stored cell
                // ends up with the same list as the current cell either way.
                if (item.getShiftName() != null && !item.getShiftName().isEmpty()) {
                    Map<Date, Cell> map_colDate_Cell = wholeCellData.get(cell.getItemUser().getUserSn());

                    if (map_colDate_Cell != null && map_colDate_Cell.containsKey(cell.getDate()) && map_colDate_Cell.get(cell.getDate()) != null) {
                        map_colDate_Cell.get(cell.getDate()).setIsModify(true);
                        map_colDate_Cell.get(cell.getDate()).setData(cellList);
                    }
                } else {
                    applyShiftStyle(item);
                }
            }
        }
        // The copy after the loop also covers an empty or null list, which the loop above skips.
        Map<Date, Cell> map_colDate_Cell = wholeCellData.get(cell.getItemUser().getUserSn());
        if (map_colDate_Cell != null && map_colDate_Cell.get(cell.getDate()) != null) {
            map_colDate_Cell.get(cell.getDate()).setIsModify(true);
            map_colDate_Cell.get(cell.getDate()).setData(cellList);
        }
    }
}
