/*
 * Turns a loaded schedule into one Cell per user and day, pages those cells by week or by user,
 * and builds the rule check, update and smart schedule requests from them. Loading runs
 * setScheduleDetail, then buildCells, then rebuildPage, applyStoredRuleChecks and the publish
 * methods. Paging and selection methods first write a savedState key, then repeat the rebuild,
 * rule-mark and title steps. Mode, week, selection and edit flags live in the SavedStateHandle.
 * releaseCache and restoreState carry the edited schedule through the app cache when the process
 * is ended. The page lists rowHeaders and cellItems are parallel and are rebuilt in place.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.atd.shiftsche.model.Cell;
import com.zallalio.servicejdc.app.atd.shiftsche.model.ColumnHeader;
import com.zallalio.servicejdc.app.atd.shiftsche.model.RowHeader;
import com.zallalio.servicejdc.app.atd.shiftsche.model.WeekHolidaySummary;
import com.zallalio.servicejdc.app.atd.util.AtdUtility;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item_atd.model.TitleDate;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdFail;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoChkZallaVoDetail;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoReqChkZallaVoRule;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoReqGenScheduleData;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoReqGenScheduleDataScheduledInfo;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoReqUpdZallaVoDetail;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.ItemRequestScheduleDetail;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ColorUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import app.atd.shiftcheck.ShiftCheckHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * View model of the pre-schedule screen (ShiftScheActivity and its week and month pages).
 * It keeps the loaded schedule, one Cell per user and day of the schedule range (cellMap), the
 * rows shown by the current page, the selection, the edit state and the rule check results.
 * Week mode shows the selected users for one week; month mode shows the selected user week by
 * week. The details in the cells are the same objects as in the schedule, so edits made through
 * a cell are what buildUpdateJson sends.
 */
public class ShiftScheViewModel extends AndroidViewModel {
    /**
     * Also used as the cache type in releaseCache, restoreState and releaseAndClearCache, so
     * changing it stops an existing release cache from being found.
     */
    private static final String TAG = "ShiftScheViewModel";

    /** Index of the week page; the month page is the other one (see ShiftScheActivity.VP2LIST). */
    private static final int MODE_WEEK = 0;
    /**
     * isMonthMode compares the stored mode with this value only, so any other stored value, and
     * null, is treated as week mode.
     */
    private static final int MODE_MONTH = 1;

    /** Where a rule check was started: the rule check button, or the send button. */
    public enum RuleCheckSource {
        CHECK,
        SEND
    }

    /** Why a cell cannot be edited. */
    public enum LockType {
        NONE,
        SETTLEMENT,
        WAIT_SHIFT
    }

    /** The edit that was refused on a locked cell. */
    public enum LockAction {
        ADD,
        MODIFY
    }

    /**
     * Result of a rule check: the server answer, the worst check type found in it and whether the
     * schedule may be sent as it is.
     */
    public static class RuleCheckResult {
        /**
         * Copied from ruleCheckSource when the answer is handled, so it tells which button started
         * the check that produced this answer.
         */
        public final RuleCheckSource source;
        public final AtdUtility.emAtdCheckType checkType;
        public final InfoChkZallaVoDetail ruleInfo;
        /**
         * True only for server status "0" with no failure of warn type "D"; warnings alone still
         * allow sending (see handleRuleCheckResult).
         */
        public final boolean canSubmit;

        public RuleCheckResult(RuleCheckSource source, AtdUtility.emAtdCheckType checkType, InfoChkZallaVoDetail ruleInfo, boolean canSubmit) {
            this.source = source;
            this.checkType = checkType;
            this.ruleInfo = ruleInfo;
            this.canSubmit = canSubmit;
        }
    }

    /**
     * An edit refused because the cell is locked. detail is the tapped entry of a modify, or null.
     */
    public static class LockResult {
        public final LockType type;
        public final LockAction action;
        /**
         * Carried so the page can name the refused entry; null on an add, as the class comment
         * says.
         */
        public final InfoGetZallaVoDetail.Detail detail;

        public LockResult(LockType type, LockAction action, InfoGetZallaVoDetail.Detail detail) {
            this.type = type;
            this.action = action;
            this.detail = detail;
        }
    }

    /**
     * Used here only for the release cache of releaseCache, restoreState and releaseAndClearCache.
     */
    protected final AppMain appMain;
    protected final SavedStateHandle savedState;

    /**
     * Null until setScheduleDetail runs. The JSON builders, publishDisplayStrings and
     * buildDetailForSave treat null as nothing loaded.
     */
    private final MutableLiveData<InfoGetZallaVoDetail> scheduleDetailLiveData = new MutableLiveData<>();
    private final MutableLiveData<TitleDate> titleDateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> weekModeRefreshLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> monthModeRefreshLiveData = new MutableLiveData<>();
    /**
     * Three strings in this order: group name, schedule period, users shown.
     */
    private final MutableLiveData<String[]> displayLiveData = new MutableLiveData<>();
    private final MutableLiveData<RowHeader> rowHeaderLiveData = new MutableLiveData<>();
    private final MutableLiveData<InfoGetZallaVoDetail.Detail> detailLiveData = new MutableLiveData<>();
    private final MutableLiveData<LockResult> lockResultLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pendingLiveData = new MutableLiveData<>();
    private final MutableLiveData<RuleCheckResult> ruleCheckResultLiveData = new MutableLiveData<>();
    /**
     * Each post carries the same ruleCheckMap object, so observers see it change in place when the
     * map is later cleared or refilled.
     */
    private final MutableLiveData<Map<String, List<ItemResponseUpdAtdFail>>> ruleCheckMapLiveData = new MutableLiveData<>();
    /**
     * Also serves as the holiday lookup of applyDetailStyle and fillRowSummary. It must be posted
     * before buildCells styles the entries, which setScheduleDetail does within loadSchedule.
     */
    private final MutableLiveData<Map<String, InfoGetZallaVoDetail.Holiday>> holidayMapLiveData = new MutableLiveData<>();

    /** userSn -> (day -> cell) for every day of the schedule range. */
    private final LinkedHashMap<String, Map<Date, Cell>> cellMap = new LinkedHashMap<>();
    /** Rows of the current page and their cells, one list of 7 (a null cell is outside the range). */
    private final List<RowHeader> rowHeaders = new ArrayList<>();
    /**
     * Parallel to rowHeaders: index i of both lists is the same row. refreshRowAt and
     * applyStoredRuleChecks rely on this.
     */
    private final List<List<Cell>> cellItems = new ArrayList<>();
    /**
     * Shared by both column builders. The list they return is this object, so it is cleared and
     * refilled by the next build.
     */
    private final List<ColumnHeader> columnHeaders = new ArrayList<>();
    /**
     * Failures from the last applyRuleCheckResults, keyed by userSn. They outlive page rebuilds,
     * so each rebuilt page can be marked again.
     */
    private final Map<String, List<ItemResponseUpdAtdFail>> ruleCheckMap = new LinkedHashMap<>();
    /**
     * Keyed by classSn and locSn; rebuilt on every setScheduleDetail and read by applyDetailStyle.
     */
    private final Map<String, InfoGetZallaVoDetail.SchClass> classMap = new HashMap<>();
    private final Map<String, InfoGetZallaVoDetail.Location> locationMap = new HashMap<>();
    /** "userSn|yyyy-MM-dd" of the cells changed by the last buildDetailForSave. */
    private final Set<String> pendingEditKeys = new HashSet<>();

    /**
     * Both are null before the first buildCells and after a range that does not parse. Paging,
     * titles and page building then return early.
     */
    private Calendar rangeStart;
    private Calendar rangeEnd;
    /**
     * Only the row index of the selection goes into savedState. The Cell itself is lost on
     * recreation and dropped on every reload.
     */
    private Cell currentCell;
    private InfoGetZallaVoDetail.Detail wishDetail;
    /**
     * Stays as last set; it is not reset after a check is handled.
     */
    private RuleCheckSource ruleCheckSource = RuleCheckSource.CHECK;
    /**
     * Set from the recreation bundle by restoreState and cleared by releaseAndClearCache.
     */
    private boolean isSysDestroyed = false;
    /** Users of the schedule, or the one template user of a batch week. */
    private List<InfoGetZallaVoDetail.User> userList = new ArrayList<>();

    public ShiftScheViewModel(@NonNull Application application, SavedStateHandle savedStateHandle) {
        super(application);
        AppUtility.setShowLanguage(application);
        appMain = (AppMain) application.getApplicationContext();
        savedState = savedStateHandle;
        // Seeded only when absent, so a handle restored after recreation keeps its stored
        // selection.
        if (!savedState.contains("SV_selectedIndexMutableLiveData")) {
            savedState.set("SV_selectedIndexMutableLiveData", -1);
        }
        // Week mode is the default. The other SV_ keys have no default and read as null until set.
        if (!savedState.contains("SV_curentModeMutableLiveData")) {
            savedState.set("SV_curentModeMutableLiveData", MODE_WEEK);
        }
    }

    //<editor-fold desc="LiveData">
    public MutableLiveData<InfoGetZallaVoDetail> getScheduleDetailLiveData() {
        return scheduleDetailLiveData;
    }

    public MutableLiveData<TitleDate> getTitleDateLiveData() {
        return titleDateLiveData;
    }

    public TitleDate getTitleDate() {
        return titleDateLiveData.getValue();
    }

    public MutableLiveData<Integer> getWeekModeRefreshLiveData() {
        return weekModeRefreshLiveData;
    }

    public MutableLiveData<Integer> getMonthModeRefreshLiveData() {
        return monthModeRefreshLiveData;
    }

    public LiveData<String[]> getDisplayLiveData() {
        return displayLiveData;
    }

    public MutableLiveData<RowHeader> getRowHeaderLiveData() {
        return rowHeaderLiveData;
    }

    public MutableLiveData<InfoGetZallaVoDetail.Detail> getDetailLiveData() {
        return detailLiveData;
    }

    public MutableLiveData<LockResult> getLockResultLiveData() {
        return lockResultLiveData;
    }

    public MutableLiveData<Boolean> getPendingLiveData() {
        return pendingLiveData;
    }

    public MutableLiveData<RuleCheckResult> getRuleCheckResultLiveData() {
        return ruleCheckResultLiveData;
    }

    public LiveData<Map<String, List<ItemResponseUpdAtdFail>>> getRuleCheckMapLiveData() {
        return ruleCheckMapLiveData;
    }

    public LiveData<Map<String, InfoGetZallaVoDetail.Holiday>> getHolidayMapLiveData() {
        return holidayMapLiveData;
    }

    public MutableLiveData<Boolean> getModifyLiveData() {
        // Null until setModify is called. releaseCache treats null as not modifying.
        return savedState.getLiveData("SV_modifyMutableLiveData");
    }

    public MutableLiveData<Boolean> getIsAddLiveData() {
        return savedState.getLiveData("SV_isAddMutableLiveData");
    }

    public MutableLiveData<Boolean> getAddTvBtnLiveData() {
        return savedState.getLiveData("SV_addTvBtnMutableLiveData");
    }

    public MutableLiveData<Integer> getCurrentModeLiveData() {
        return savedState.getLiveData("SV_curentModeMutableLiveData");
    }

    /** Sunday of the week shown in week mode. */
    public MutableLiveData<Calendar> getStartCalendarLiveData() {
        return savedState.getLiveData("SV_startCalendarMutableLiveData");
    }

    /** Row of the selected cell in the current page, -1 when no cell is selected. */
    public MutableLiveData<Integer> getSelectedIndexLiveData() {
        return savedState.getLiveData("SV_selectedIndexMutableLiveData");
    }

    /** The user shown in month mode. */
    public MutableLiveData<String> getSelectedUserSnLiveData() {
        return savedState.getLiveData("SV_selectedUserSnMutableLiveData");
    }

    /** The users shown in week mode. */
    public MutableLiveData<List<String>> getSelectedUserSnsLiveData() {
        return savedState.getLiveData("SV_selectedUserSnsMutableLiveData");
    }

    /** The user picked in the user selection of month mode. */
    public LiveData<String> getSelectedMonthUserLiveData() {
        // Holds only the pick. Showing that user is done by selectUser.
        return savedState.getLiveData("SV_selectedMonthUserMutableLiveData");
    }

    /** The users picked in the user selection of week mode; null until a pick is made. */
    public LiveData<List<String>> getWeekSelectedUsersLiveData() {
        return savedState.getLiveData("SV_weekSelectedUsersMutableLiveData");
    }
    //</editor-fold>

    //<editor-fold desc="State">
    public void setModify(Boolean isModify) {
        // SavedStateHandle.set also updates the LiveData returned by getLiveData for the key, so
        // observers of getModifyLiveData are notified.
        savedState.set("SV_modifyMutableLiveData", isModify);
    }

    public void setIsAdd3(Boolean isAdd) {
        savedState.set("SV_isAddMutableLiveData", isAdd);
    }

    public void setAddButtonVisible(boolean isVisible) {
        savedState.set("SV_addTvBtnMutableLiveData", isVisible);
    }

    public void setAddPanelShowing(Boolean isShowing) {
        savedState.set("SV_isAddPanelShowing", isShowing);
    }

    public void setCurrentMode(int mode) {
        // Stored first, because rebuildPage and publishTitle read the mode back through
        // isMonthMode.
        savedState.set("SV_curentModeMutableLiveData", mode);
        rebuildPage();
        publishTitle();
    }

    public boolean isMonthMode() {
        Integer mode = getCurrentModeLiveData().getValue();
        return mode != null && mode == MODE_MONTH;
    }

    public boolean isSysDestroyed() {
        return isSysDestroyed;
    }

    /**
     * A null entry switches the panel into add mode; an entry opens it on that entry.
     */
    public void setEachShiftView(InfoGetZallaVoDetail.Detail detail) {
        // The add flag is set before the entry is posted, so an observer of the entry already
        // finds the matching add state.
        setIsAdd3(detail == null);
        detailLiveData.setValue(detail);
    }

    public void setWishDetail(InfoGetZallaVoDetail.Detail detail) {
        this.wishDetail = detail;
    }

    public Cell getCurrentCell() {
        return currentCell;
    }

    /**
     * Selects a cell of the current page; row is its row in the page.
     */
    public void setCurrentCell(Cell cell, int row) {
        currentCell = cell;
        // Clearing always stores -1, whatever row is passed.
        savedState.set("SV_selectedIndexMutableLiveData", cell == null ? -1 : row);
    }

    /** A null row header asks for the statistics page; a row header for its user dialog. */
    public void setSelectedRowHeader(RowHeader rowHeader) {
        rowHeaderLiveData.setValue(rowHeader);
    }

    public void setRuleCheckSource(RuleCheckSource source) {
        this.ruleCheckSource = source;
    }

    /**
     * Leaves edit mode: the add state, the add button and the rule check marks are cleared.
     */
    public void cancelModify() {
        // Only flags and rule check state are reset here. The cells keep their entries.
        setModify(false);
        setIsAdd3(false);
        setAddButtonVisible(false);
        resetAllRuleCheck();
    }
    //</editor-fold>

    //<editor-fold desc="Load">
    /**
     * Keeps the schedule and splits its detail list to its users. The lookup maps of classes,
     * locations and holidays are rebuilt from it.
     */
    public void setScheduleDetail(InfoGetZallaVoDetail detail) {
        // A null schedule is ignored, so the previous schedule and its lookup maps stay in place.
        if (detail == null) {
            return;
        }
        // loadSchedule relies on this running before buildCells reads each user's entries through
        // getZallaVo.
        InfoGetZallaVoDetail.buildUserSchedule(detail);
        classMap.clear();
        if (detail.getAtdClass() != null) {
            for (InfoGetZallaVoDetail.SchClass item : detail.getAtdClass()) {
                // On a duplicate classSn the later class replaces the earlier one; the same holds
                // for locations and holiday types below.
                classMap.put(item.getClassSn(), item);
            }
        }
        locationMap.clear();
        if (detail.getAtdLocation() != null) {
            for (InfoGetZallaVoDetail.Location item : detail.getAtdLocation()) {
                locationMap.put(item.getLocSn(), item);
            }
        }
        // Insertion order keeps the holidays in the order of the schedule for observers.
        Map<String, InfoGetZallaVoDetail.Holiday> holidayMap = new LinkedHashMap<>();
        if (detail.getAtdHoliday() != null) {
            for (InfoGetZallaVoDetail.Holiday item : detail.getAtdHoliday()) {
                holidayMap.put(item.getHolidayTypeSn(), item);
            }
        }
        // Posted before the schedule itself, so the holiday lookups are ready and observers of the
        // schedule find the holiday map already set.
        holidayMapLiveData.setValue(holidayMap);
        scheduleDetailLiveData.setValue(detail);
    }

    /**
     * Builds the cells of every user for every day of the schedule's check range (or of its
     * schedule range when the check range is missing), then the current page and its title.
     * A reload keeps the week shown and the selected users that are still in the schedule.
     */
    public void loadSchedule(InfoGetZallaVoDetail detail) {
        if (detail == null) {
            return;
        }
        setScheduleDetail(detail);

        // Each end falls back on its own. With a check start but no check end, the range runs from
        // the check start to the schedule end.
        String start = !AppUtility.isEmptyString(detail.getChkScheduleDateSt()) ? detail.getChkScheduleDateSt() : detail.getScheduleDateSt();
        String end = !AppUtility.isEmptyString(detail.getChkScheduleDateEnd()) ? detail.getChkScheduleDateEnd() : detail.getScheduleDateEnd();
        // With no users there are no cells. allSns stays empty, week mode shows no rows and month
        // mode has no user.
        userList = detail.getUsers() != null ? detail.getUsers() : new ArrayList<>();
        // buildCells also places the stored week start inside the new range before the page is
        // built.
        buildCells(start, end);

        // 週模式顯示的人員：沿用仍存在的選取，否則全部
        List<String> allSns = new ArrayList<>();
        for (InfoGetZallaVoDetail.User user : userList) {
            allSns.add(user.getUserSn());
        }
        List<String> keep = new ArrayList<>();
        // Example: selected [A, X] with schedule users [A, B] keeps [A]; selected [X] keeps
        // nothing, so all of [A, B] are shown. Row order always comes from userList in
        // buildWeekRows.
        List<String> selected = getSelectedUserSnsLiveData().getValue();
        if (selected != null) {
            for (String sn : selected) {
                if (allSns.contains(sn)) {
                    keep.add(sn);
                }
            }
        }
        savedState.set("SV_selectedUserSnsMutableLiveData", keep.isEmpty() ? allSns : keep);

        // 月模式顯示的人員：沿用仍存在的選取，否則第一位
        String userSn = getSelectedUserSnLiveData().getValue();
        // findUser returns null for a null userSn, so the first load picks the first user. An
        // empty schedule stores null.
        if (findUser(userList, userSn) == null) {
            savedState.set("SV_selectedUserSnMutableLiveData", allSns.isEmpty() ? null : allSns.get(0));
        }

        // The old Cell belonged to the discarded cellMap, so the selection is dropped and not
        // carried over.
        currentCell = null;
        savedState.set("SV_selectedIndexMutableLiveData", -1);
        rebuildPage();
        // Runs after rebuildPage because it marks the rows that rebuildPage just built. Month mode
        // already does this inside buildRowHeadersForUser; week mode gets its marks only here.
        applyStoredRuleChecks();
        publishTitle();
        publishDisplayStrings();
    }

    /**
     * Batch mode: the schedule is kept for its classes and holidays, and the page is one week,
     * start to end, of a template user whose cells are filled and then copied to the chosen
     * users by the schedule screen.
     */
    public void setScheduleWeek(InfoGetZallaVoDetail detail, String start, String end) {
        if (detail == null) {
            return;
        }
        // The userSn "0" is the key of the template's cells in cellMap. The user name, taken from
        // the group name, is what the row header shows.
        InfoGetZallaVoDetail.User template = new InfoGetZallaVoDetail.User();
        template.setUserSn("0");
        template.setUserId("");
        template.setUserName(detail.getGroupName());
        userList = new ArrayList<>();
        userList.add(template);
        // Only the template is in userList, so cellMap ends up with the one template row of days
        // from start to end.
        buildCells(start, end);

        List<String> sns = new ArrayList<>();
        sns.add(template.getUserSn());
        // Both selections point at the template, so week and month mode each show its single row.
        savedState.set("SV_selectedUserSnsMutableLiveData", sns);
        savedState.set("SV_selectedUserSnMutableLiveData", template.getUserSn());
        currentCell = null;
        savedState.set("SV_selectedIndexMutableLiveData", -1);
        rebuildPage();
        publishTitle();
    }

    private void buildCells(String start, String end) {
        // Cleared before parsing, so a range that fails to parse leaves no cells and null bounds.
        // The early return below then also skips the week start update.
        cellMap.clear();
        rangeStart = DateTimeUtility.parseCalendar(start, "yyyy-MM-dd");
        rangeEnd = DateTimeUtility.parseCalendar(end, "yyyy-MM-dd");
        if (rangeStart == null || rangeEnd == null) {
            return;
        }
        for (int row = 0; row < userList.size(); row++) {
            InfoGetZallaVoDetail.User user = userList.get(row);
            Map<String, List<InfoGetZallaVoDetail.Detail>> byDate = new HashMap<>();
            if (user.getZallaVo() != null) {
                for (InfoGetZallaVoDetail.Detail detail : user.getZallaVo()) {
                    // Styles the entry objects in place. They are shared with the schedule, so the
                    // names and colours set here also appear in anything later built from those
                    // entries.
                    applyDetailStyle(detail, user);
                    // The entry key comes from the one-argument formatDate, while the cell lookup
                    // below uses "yyyy-MM-dd". An entry lands in a cell only when both produce the
                    // same text.
                    String key = DateTimeUtility.formatDate(detail.getWorkDate());
                    List<InfoGetZallaVoDetail.Detail> list = byDate.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        byDate.put(key, list);
                    }
                    // Several entries of one user on one day stay together, in the order they
                    // arrived, in the same cell.
                    list.add(detail);
                }
            }
            Map<Date, Cell> dateCells = new LinkedHashMap<>();
            // Cloned so that stepping through the days does not move rangeStart itself.
            Calendar day = (Calendar) rangeStart.clone();
            int col = 0;
            // Inclusive of rangeEnd. A Monday to the Sunday six days later gives 7 cells with col
            // 0 to 6.
            while (!day.after(rangeEnd)) {
                // The Date key carries the time of day that parseCalendar gave rangeStart.
                // buildWeekCells and getNearbyCellDetails find a cell only when the Calendar they
                // step from has that same time of day.
                Date date = day.getTime();
                List<InfoGetZallaVoDetail.Detail> list = byDate.get(DateTimeUtility.formatDate(date, "yyyy-MM-dd"));
                // col is the day's index within the range and row is the user's index in userList,
                // so an id such as "cell 3 1" is the fourth day of the second user.
                Cell cell = new Cell("cell " + col + " " + row, null, date, user, list);
                boolean isShiftInOut = false;
                // Any single entry with a shift document id makes the whole cell shift in/out, and
                // getLockType then locks it as WAIT_SHIFT.
                for (InfoGetZallaVoDetail.Detail detail : cell.getList()) {
                    if (!AppUtility.isEmptyString(detail.getShiftDocId())) {
                        isShiftInOut = true;
                        break;
                    }
                }
                cell.setIsShiftInOut(isShiftInOut);
                dateCells.put(date, cell);
                day.add(Calendar.DATE, 1);
                col++;
            }
            // A userSn that appears twice in userList keeps only the cells of its last occurrence.
            cellMap.put(user.getUserSn(), dateCells);
        }

        // 週起始日：保留仍在範圍內的週，否則為範圍第一週的星期日
        Calendar weekStart = getStartCalendarLiveData().getValue();
        Calendar firstSunday = getFirstSunday();
        // The stored week start is kept when it lies between the first Sunday and rangeEnd. One
        // from an earlier schedule that falls outside is replaced, so a reload of the same range
        // keeps the week shown.
        if (weekStart == null || weekStart.before(firstSunday) || weekStart.after(rangeEnd)) {
            weekStart = firstSunday;
        }
        savedState.set("SV_startCalendarMutableLiveData", weekStart);
    }

    /**
     * Fills in the name, colour and location name an entry is shown with, from the schedule's
     * holidays, classes and locations, and the date part of its times.
     */
    private void applyDetailStyle(InfoGetZallaVoDetail.Detail detail, InfoGetZallaVoDetail.User user) {
        if (AppUtility.isEmptyString(detail.getUserName())) {
            detail.setUserName(user.getUserName());
        }
        // Only "Y" in any letter case marks an off day. Off days take their name and colour from
        // the holiday type, and work entries from the class and location.
        if ("Y".equalsIgnoreCase(detail.getIsOffday())) {
            Map<String, InfoGetZallaVoDetail.Holiday> holidayMap = holidayMapLiveData.getValue();
            InfoGetZallaVoDetail.Holiday holiday = holidayMap != null ? holidayMap.get(detail.getHolidayTypeSn()) : null;
            if (holiday != null) {
                if (AppUtility.isEmptyString(detail.getShiftName())) {
                    detail.setShiftName(holiday.getHolidayTypeName());
                }
                // An existing shift name is kept, but the colour is always overwritten. An unknown
                // holiday type leaves the entry unstyled.
                detail.setShiftColor(ColorUtility.parseColorOrFallback(holiday.getColor(), "#FFFFF8E1"));
            }
        } else {
            InfoGetZallaVoDetail.SchClass schClass = classMap.get(detail.getClassSn());
            // The schedule's class list wins over the class name and colour the entry carries;
            // those are used only when the classSn is not in classMap.
            String className = schClass != null ? schClass.getClassName() : detail.getClassName();
            String classColor = schClass != null ? schClass.getClassColor() : detail.getClassColor();
            if (AppUtility.isEmptyString(detail.getShiftName())) {
                detail.setShiftName(className);
            }
            detail.setShiftColor(ColorUtility.parseColorOrFallback(classColor, "#FFFFF8E1"));
            // Only work entries get a location name, and only when they have none yet.
            InfoGetZallaVoDetail.Location location = locationMap.get(detail.getLocSn());
            if (location != null && AppUtility.isEmptyString(detail.getLocName())) {
                detail.setLocName(location.getLocName());
            }
        }
        ShiftCheckHelper.normalizeWorkTime(detail);
    }
    //</editor-fold>

    //<editor-fold desc="Page">
    private Calendar getFirstSunday() {
        Calendar sunday = (Calendar) rangeStart.clone();
        // Setting DAY_OF_WEEK stays within the calendar's own week. With a Monday-first week and a
        // Wednesday range start this gives the following Sunday, which is after the start, so 7
        // days are taken off to reach the Sunday before. A range starting on a Sunday returns that
        // same day.
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        if (sunday.after(rangeStart)) {
            sunday.add(Calendar.DATE, -7);
        }
        return sunday;
    }

    /** Rebuilds the rows of the current page: users of a week, or weeks of a user. */
    private void rebuildPage() {
        // Before a range is built the page lists are left as they were and not cleared.
        if (rangeStart == null || rangeEnd == null) {
            return;
        }
        if (isMonthMode()) {
            // A missing selected user gives an empty month page, because buildRowHeadersForUser
            // clears the lists before it checks for null.
            buildRowHeadersForUser(getSelectedUser());
        } else {
            buildWeekRows();
        }
    }

    private void buildWeekRows() {
        rowHeaders.clear();
        cellItems.clear();
        Calendar weekStart = getStartCalendarLiveData().getValue();
        if (weekStart == null) {
            return;
        }
        List<String> selected = getSelectedUserSnsLiveData().getValue();
        int row = 0;
        for (InfoGetZallaVoDetail.User user : userList) {
            // A null selection shows every user. An empty list, as set by
            // applySelectedUsers(null), shows none.
            if (selected != null && !selected.contains(user.getUserSn())) {
                continue;
            }
            // The cells come straight from cellMap. Editing a page cell edits the schedule that
            // collectDetails later sends.
            List<Cell> cells = buildWeekCells(user.getUserSn(), weekStart);
            // The header id is the row's index within the page, not the user's index in userList.
            RowHeader header = new RowHeader(String.valueOf(row), user.getUserName(), weekStart.getTime(), user, null);
            header.setMonthMode(false);
            fillRowSummary(header, cells);
            rowHeaders.add(header);
            cellItems.add(cells);
            row++;
        }
    }

    /**
     * Month mode: one row per week of the range for the user. Each row header shows the week's
     * working hours (getWorktimeDisplay).
     */
    public void buildRowHeadersForUser(InfoGetZallaVoDetail.User user) {
        rowHeaders.clear();
        cellItems.clear();
        if (user == null || rangeStart == null || rangeEnd == null) {
            return;
        }
        Calendar weekStart = getFirstSunday();
        int row = 0;
        // Example: a range from a Wednesday to the Tuesday 13 days later gives rows starting on
        // the Sunday before it, that Sunday plus 7 and plus 14. That is three rows, with the cells
        // outside the range left null.
        while (!weekStart.after(rangeEnd)) {
            List<Cell> cells = buildWeekCells(user.getUserSn(), weekStart);
            RowHeader header = new RowHeader(String.valueOf(row), "", weekStart.getTime(), user, null);
            header.setMonthMode(true);
            fillRowSummary(header, cells);
            rowHeaders.add(header);
            cellItems.add(cells);
            weekStart = (Calendar) weekStart.clone();
            weekStart.add(Calendar.DATE, 7);
            row++;
        }
        // Month rows are marked here, so every caller of this method gets the stored rule marks
        // without calling applyStoredRuleChecks itself.
        applyStoredRuleChecks();
    }

    private List<Cell> buildWeekCells(String userSn, Calendar weekStart) {
        List<Cell> cells = new ArrayList<>();
        // A user with no cells gives seven nulls and an empty row.
        Map<Date, Cell> dateCells = cellMap.get(userSn);
        Calendar day = (Calendar) weekStart.clone();
        for (int i = 0; i < 7; i++) {
            // Days before rangeStart or after rangeEnd are not keys of the map, so they come out
            // null.
            cells.add(dateCells != null ? dateCells.get(day.getTime()) : null);
            day.add(Calendar.DATE, 1);
        }
        return cells;
    }

    /**
     * Working hours of the row's week (off days excluded) and the count of each holiday type.
     */
    private void fillRowSummary(RowHeader header, List<Cell> cells) {
        double minutes = 0;
        List<Date> dates = new ArrayList<>();
        Map<String, WeekHolidaySummary> holidays = new LinkedHashMap<>();
        Map<String, InfoGetZallaVoDetail.Holiday> holidayMap = holidayMapLiveData.getValue();
        for (Cell cell : cells) {
            // Null cells are skipped, so the row's weekly dates hold only the in-range days of its
            // week.
            if (cell == null) {
                continue;
            }
            dates.add(cell.getDate());
            for (InfoGetZallaVoDetail.Detail detail : cell.getList()) {
                // Off entries are counted by holiday type and add no working time. Every entry
                // counts, so two of the same type on one day count 2.
                if ("Y".equalsIgnoreCase(detail.getIsOffday())) {
                    String sn = detail.getHolidayTypeSn();
                    WeekHolidaySummary old = holidays.get(sn);
                    // The name comes from the schedule's holiday type when known, otherwise from
                    // the entry's own shift name.
                    String name = holidayMap != null && holidayMap.get(sn) != null ? holidayMap.get(sn).getHolidayTypeName() : detail.getShiftName();
                    holidays.put(sn, new WeekHolidaySummary(sn, name, old == null ? 1 : old.getCount() + 1));
                } else {
                    minutes += getWorkMinutes(detail);
                }
            }
        }
        // Example: entries of 450 and 480 minutes give 930 / 60 = "15.50". Locale.US keeps the dot
        // as decimal sign whatever the device language.
        String hours = String.format(Locale.US, "%.2f", minutes / 60D);
        header.setWeeklyDates(dates);
        header.setWorktimeDisplay(hours);
        header.setWeekHolidaySummary(new ArrayList<>(holidays.values()));
        InfoGetZallaVoDetail detail = scheduleDetailLiveData.getValue();
        if (detail != null) {
            header.setGroupName(detail.getGroupName());
        }
    }

    private double getWorkMinutes(InfoGetZallaVoDetail.Detail detail) {
        try {
            // Tried in order: minutes, then hours times 60, then 0. Example: empty minutes with
            // hours "7.5" give 450. A null string also throws in parseDouble and falls through.
            return Double.parseDouble(detail.getWorktimeMinutes());
        } catch (Exception e) {
            try {
                return Double.parseDouble(detail.getWorkHours()) * 60D;
            } catch (Exception ignored) {
                return 0;
            }
        }
    }

    public List<RowHeader> getRowHeaders() {
        return rowHeaders;
    }

    /** Cells of the current page, 7 per row; a null cell lies outside the schedule range. */
    public List<List<Cell>> getCellItems() {
        return cellItems;
    }

    /** The rows of the current page; an edit needs a page with at least one row. */
    public List<List<Cell>> getWorkShiftList() {
        // The same list object as getCellItems, so an empty page here means there is no row to
        // edit.
        return cellItems;
    }

    public Map<String, Map<Date, Cell>> getCellMap() {
        // The live map, not a copy. Changes made through it are what collectDetails and the JSON
        // builders read.
        return cellMap;
    }

    /**
     * Recomputes the row headers of the page: all rows for -1, otherwise the given row.
     */
    public void refreshRowAt(int row) {
        // Only the summaries are recomputed; no refresh is posted. A row outside the page matches
        // no index and changes nothing.
        for (int i = 0; i < rowHeaders.size(); i++) {
            if (row == -1 || row == i) {
                fillRowSummary(rowHeaders.get(i), cellItems.get(i));
            }
        }
    }

    /**
     * Rebuilds the page from the cells (after their lists changed) and asks the page to redraw
     * all of it. With clearSelection the selected cell is dropped too.
     */
    public void refreshCellMap(boolean clearSelection) {
        if (clearSelection) {
            // Done before the rebuild, because the stored row index refers to the old page.
            setCurrentCell(null, -1);
        }
        rebuildPage();
        applyStoredRuleChecks();
        if (isMonthMode()) {
            // The value -1 tells the observing page to redraw every row, the same convention
            // refreshRowAt uses for all rows.
            monthModeRefreshLiveData.setValue(-1);
        } else {
            weekModeRefreshLiveData.setValue(-1);
        }
    }

    /** Header cells of the week shown: weekday and date on two lines. */
    public List<ColumnHeader> buildWeekColumns() {
        columnHeaders.clear();
        Calendar weekStart = getStartCalendarLiveData().getValue();
        if (weekStart == null) {
            return columnHeaders;
        }
        Calendar day = (Calendar) weekStart.clone();
        for (int i = 0; i < 7; i++) {
            // Two lines per header: the weekday name, then the month and day of that date in this
            // week.
            String text = DateTimeUtility.formatWeekDay(day.getTime()) + "\n" + DateTimeUtility.formatCalendar(day, "MM-dd");
            columnHeaders.add(new ColumnHeader(String.valueOf(i), text, day.getTime(), null, null, false));
            day.add(Calendar.DATE, 1);
        }
        return columnHeaders;
    }

    /** Header cells of month mode: the weekdays, Sunday first. */
    public List<ColumnHeader> buildMonthColumns() {
        columnHeaders.clear();
        if (rangeStart == null) {
            return columnHeaders;
        }
        Calendar day = getFirstSunday();
        for (int i = 0; i < 7; i++) {
            // Month mode has no single date per column, so the second line is left empty.
            String text = DateTimeUtility.formatWeekDay(day.getTime()) + "\n";
            columnHeaders.add(new ColumnHeader(String.valueOf(i), text, day.getTime(), null, null, false));
            day.add(Calendar.DATE, 1);
        }
        return columnHeaders;
    }

    /**
     * Titles: the whole range, and below it the week shown (week mode) or the user shown (month
     * mode).
     */
    private void publishTitle() {
        if (rangeStart == null || rangeEnd == null) {
            return;
        }
        TitleDate titleDate = new TitleDate();
        // The whole range of the cells, which is the check range when the schedule has one.
        titleDate.main_period = DateTimeUtility.formatCalendar(rangeStart, "yyyy-MM-dd") + "~" + DateTimeUtility.formatCalendar(rangeEnd, "yyyy-MM-dd");
        Calendar weekStart = getStartCalendarLiveData().getValue();
        // The same Calendar object that savedState holds. A caller that changes it changes the
        // stored week as well.
        titleDate.pageStartCal = weekStart;
        if (isMonthMode()) {
            InfoGetZallaVoDetail.User user = getSelectedUser();
            titleDate.pagination_period = user != null ? user.getUserName() + "(" + user.getUserId() + ")" : "";
        } else if (weekStart != null) {
            // Example: a week starting on a Sunday is titled from that Sunday to the Saturday 6
            // days later.
            Calendar weekEnd = (Calendar) weekStart.clone();
            weekEnd.add(Calendar.DATE, 6);
            titleDate.pagination_period = DateTimeUtility.formatCalendar(weekStart, "yyyy-MM-dd") + "~" + DateTimeUtility.formatCalendar(weekEnd, "yyyy-MM-dd");
        }
        titleDateLiveData.setValue(titleDate);
    }

    /**
     * Summary line of the screen: group, schedule period and the users shown ("-" for none).
     */
    public void publishDisplayStrings() {
        InfoGetZallaVoDetail detail = scheduleDetailLiveData.getValue();
        if (detail == null) {
            // Null is posted when nothing is loaded, so observers can clear the line.
            displayLiveData.setValue(null);
            return;
        }
        StringBuilder users = new StringBuilder();
        if (isMonthMode()) {
            InfoGetZallaVoDetail.User user = getSelectedUser();
            if (user != null) {
                users.append(user.getUserName());
            }
        } else {
            List<String> selected = getSelectedUserSnsLiveData().getValue();
            for (InfoGetZallaVoDetail.User user : userList) {
                // Names follow the order of userList and are joined with "、".
                if (selected != null && selected.contains(user.getUserSn())) {
                    if (users.length() > 0) {
                        users.append("、");
                    }
                    users.append(user.getUserName());
                }
            }
        }
        // Uses the schedule range, not the check range that the cells and titles cover.
        String period = detail.getScheduleDateSt() + " ~ " + detail.getScheduleDateEnd();
        displayLiveData.setValue(new String[]{detail.getGroupName(), period, users.length() > 0 ? users.toString() : "-"});
    }
    //</editor-fold>

    //<editor-fold desc="Paging and users">
    public boolean canShiftWeekBackward() {
        Calendar weekStart = getStartCalendarLiveData().getValue();
        // The first week is reached when the stored start equals the first Sunday of the range,
        // and then there is no step back.
        return rangeStart != null && weekStart != null && weekStart.after(getFirstSunday());
    }

    public boolean canShiftWeekForward() {
        Calendar weekStart = getStartCalendarLiveData().getValue();
        if (rangeEnd == null || weekStart == null) {
            return false;
        }
        Calendar next = (Calendar) weekStart.clone();
        next.add(Calendar.DATE, 7);
        // Example: with rangeEnd on the Sunday after the shown week, the next start equals
        // rangeEnd and is not after it, so one more week is allowed; it holds a single in-range
        // day.
        return !next.after(rangeEnd);
    }

    public boolean hasPreviousUser() {
        return indexOfSelectedUser() > 0;
    }

    public boolean hasNextUser() {
        int index = indexOfSelectedUser();
        // A selected user missing from userList gives -1, so there is neither a previous nor a
        // next user.
        return index >= 0 && index < userList.size() - 1;
    }

    private int indexOfSelectedUser() {
        String userSn = getSelectedUserSnLiveData().getValue();
        for (int i = 0; i < userList.size(); i++) {
            // The first user with a matching userSn is taken, and users with a null userSn are
            // skipped.
            if (userList.get(i).getUserSn() != null && userList.get(i).getUserSn().equals(userSn)) {
                return i;
            }
        }
        return -1;
    }

    /** Week mode: the previous week. Month mode: the previous user. */
    public void moveToPreviousPeriod() {
        if (isMonthMode()) {
            if (hasPreviousUser()) {
                selectUser(userList.get(indexOfSelectedUser() - 1));
            }
        } else if (canShiftWeekBackward()) {
            // Cloned so that the Calendar held in savedState is not moved in place before the new
            // week is set.
            Calendar weekStart = (Calendar) getStartCalendarLiveData().getValue().clone();
            weekStart.add(Calendar.DATE, -7);
            showWeek(weekStart);
        }
    }

    /** Week mode: the next week. Month mode: the next user. */
    public void moveToNextPeriod() {
        if (isMonthMode()) {
            if (hasNextUser()) {
                selectUser(userList.get(indexOfSelectedUser() + 1));
            }
        } else if (canShiftWeekForward()) {
            Calendar weekStart = (Calendar) getStartCalendarLiveData().getValue().clone();
            weekStart.add(Calendar.DATE, 7);
            showWeek(weekStart);
        }
    }

    /**
     * Shows the week holding the chosen day, kept inside the schedule range.
     */
    public void setSelectedCalendar(Calendar calendar) {
        if (calendar == null || rangeStart == null || rangeEnd == null) {
            return;
        }
        Calendar day = (Calendar) calendar.clone();
        // A day outside the range is moved to the nearest end, so the week shown always holds at
        // least one day of the range.
        if (day.before(rangeStart)) {
            day = (Calendar) rangeStart.clone();
        } else if (day.after(rangeEnd)) {
            day = (Calendar) rangeEnd.clone();
        }
        Calendar weekStart = (Calendar) day.clone();
        // The same Sunday rule as getFirstSunday, applied to the clamped day.
        weekStart.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        if (weekStart.after(day)) {
            weekStart.add(Calendar.DATE, -7);
        }
        showWeek(weekStart);
    }

    private void showWeek(Calendar weekStart) {
        savedState.set("SV_startCalendarMutableLiveData", weekStart);
        // The selection is cleared because its row index belongs to the old week's page.
        setCurrentCell(null, -1);
        rebuildPage();
        // The week rows are rebuilt without marks, so the stored rule checks are put back here.
        applyStoredRuleChecks();
        publishTitle();
    }

    public InfoGetZallaVoDetail.User getSelectedUser() {
        return findUser(userList, getSelectedUserSnLiveData().getValue());
    }

    /** The user of userSn in users, or null. */
    public InfoGetZallaVoDetail.User findUser(List<InfoGetZallaVoDetail.User> users, String userSn) {
        if (users == null || userSn == null) {
            return null;
        }
        for (InfoGetZallaVoDetail.User user : users) {
            // Called on userSn, which is known to be non-null, so users with a null userSn simply
            // do not match.
            if (userSn.equals(user.getUserSn())) {
                return user;
            }
        }
        return null;
    }

    /** The month-mode row of the selected user, or in week mode the row of the selected cell. */
    public RowHeader findCurrentUserRow() {
        if (rowHeaders.isEmpty()) {
            return null;
        }
        if (isMonthMode()) {
            // A month page shows one user only, so its first row carries that user.
            return rowHeaders.get(0);
        }
        Integer index = getSelectedIndexLiveData().getValue();
        if (index != null && index >= 0 && index < rowHeaders.size()) {
            return rowHeaders.get(index);
        }
        return null;
    }

    public void setMonthSelectedUser(String userSn) {
        savedState.set("SV_selectedMonthUserMutableLiveData", userSn);
    }

    /**
     * Shows the user in month mode. A null user (nothing picked) keeps the user shown.
     */
    public void selectUser(InfoGetZallaVoDetail.User user) {
        if (user == null) {
            return;
        }
        // Only users in the list can be shown: rebuildPage looks the stored userSn up in userList,
        // and an unknown one gives an empty page.
        savedState.set("SV_selectedUserSnMutableLiveData", user.getUserSn());
        setCurrentCell(null, -1);
        rebuildPage();
        applyStoredRuleChecks();
        publishTitle();
        // Posted whatever the mode is, asking the month page to redraw every row.
        monthModeRefreshLiveData.setValue(-1);
    }

    public void setWeekSelectedUsers(List<String> userSns) {
        // Copied so that later changes to the caller's list do not reach the handle. null stays
        // null, keeping the "no pick yet" state.
        savedState.set("SV_weekSelectedUsersMutableLiveData", userSns == null ? null : new ArrayList<>(userSns));
    }

    /** Shows the users in week mode, in the order of the schedule. */
    public void applySelectedUsers(List<String> userSns) {
        // null becomes an empty list, so week mode then shows no rows. A null value only ever
        // comes from an unset key, which shows all users.
        savedState.set("SV_selectedUserSnsMutableLiveData", userSns == null ? new ArrayList<String>() : new ArrayList<>(userSns));
        setCurrentCell(null, -1);
        rebuildPage();
        applyStoredRuleChecks();
        if (!isMonthMode()) {
            weekModeRefreshLiveData.setValue(-1);
        }
        publishTitle();
    }

    public ArrayList<String> getSelectedUserSnsWeek() {
        List<String> selected = getSelectedUserSnsLiveData().getValue();
        // Always a new list, so a caller may change it without touching the stored selection.
        return selected == null ? new ArrayList<String>() : new ArrayList<>(selected);
    }
    //</editor-fold>

    //<editor-fold desc="Edit">
    /**
     * A cell is locked before and on its user's settlement date, and while it has a shift in/out
     * document waiting.
     */
    public LockType getLockType(Cell cell) {
        if (cell == null) {
            return LockType.NONE;
        }
        InfoGetZallaVoDetail.User user = cell.getItemUser();
        // The settlement check comes first, so a settled cell that also waits on a shift document
        // reports SETTLEMENT.
        if (user != null && !AppUtility.isEmptyString(user.getSettlementDate())) {
            // The settlement date is reduced to a day and parsed back with "yyyy-MM-dd". A cell
            // whose date is not after that moment is locked.
            Date settlement = DateTimeUtility.parseDate(DateTimeUtility.formatDate(user.getSettlementDate()), "yyyy-MM-dd");
            if (settlement != null && cell.getDate() != null && !cell.getDate().after(settlement)) {
                return LockType.SETTLEMENT;
            }
        }
        if (cell.getIsShiftInOut()) {
            return LockType.WAIT_SHIFT;
        }
        return LockType.NONE;
    }

    public boolean isCellLocked(Cell cell) {
        return getLockType(cell) != LockType.NONE;
    }

    /**
     * Posts the refusal when the cell is locked and returns true; returns false for a free cell.
     */
    public boolean checkLock(Cell cell, InfoGetZallaVoDetail.Detail detail, LockAction action) {
        LockType type = getLockType(cell);
        if (type == LockType.NONE) {
            return false;
        }
        // The refusal is posted before true is returned, so the caller only has to stop the edit.
        lockResultLiveData.setValue(new LockResult(type, action, detail));
        return true;
    }

    /** Replaces the entries of the selected cell. */
    public void setCellList(List<InfoGetZallaVoDetail.Detail> list) {
        if (currentCell != null) {
            // The selected cell is the same object as in cellMap, so the new list is what gets
            // sent. Row summaries are not recomputed here; refreshRowAt does that.
            currentCell.setData(list);
        }
    }

    /**
     * A cell changed: an earlier rule check no longer describes the schedule.
     */
    public void onCellModified() {
        // Only the result is dropped. The failure marks in ruleCheckMap stay on the rows until
        // resetAllRuleCheck or a new check.
        ruleCheckResultLiveData.setValue(null);
    }

    /** Every entry of every cell, in user and day order. */
    private List<InfoGetZallaVoDetail.Detail> collectDetails() {
        List<InfoGetZallaVoDetail.Detail> list = new ArrayList<>();
        for (Map.Entry<String, Map<Date, Cell>> entry : cellMap.entrySet()) {
            for (Cell cell : entry.getValue().values()) {
                for (InfoGetZallaVoDetail.Detail detail : cell.getList()) {
                    // Sets the owner from the cellMap key, so every collected entry carries the
                    // user of the cell it sits in.
                    detail.setUserSn(entry.getKey());
                    if (AppUtility.isEmptyString(detail.getWorkDate())) {
                        // Only an empty work date is filled in. Entries are changed in place, so
                        // the cells keep these values.
                        detail.setWorkDate(DateTimeUtility.formatDate(cell.getDate(), "yyyy-MM-dd"));
                    }
                    // Order: users as in cellMap, which follows userList, then days ascending
                    // within each user.
                    list.add(detail);
                }
            }
        }
        return list;
    }

    private List<ItemRequestScheduleDetail> collectRequestDetails() {
        List<ItemRequestScheduleDetail> list = new ArrayList<>();
        for (InfoGetZallaVoDetail.Detail detail : collectDetails()) {
            // Only the fields copied below are sent. Display fields such as shift name, colour,
            // location name and the edit flag are left out.
            ItemRequestScheduleDetail item = new ItemRequestScheduleDetail();
            item.setUserSn(detail.getUserSn());
            item.setWorkDate(detail.getWorkDate());
            item.setIsOffday(detail.getIsOffday());
            item.setHolidayTypeSn(detail.getHolidayTypeSn());
            item.setClassSn(detail.getClassSn());
            item.setClassName(detail.getClassName());
            item.setClassColor(detail.getClassColor());
            item.setLocSn(detail.getLocSn());
            item.setWorkinTime(detail.getWorkinTime());
            item.setWorkoffTime(detail.getWorkoffTime());
            item.setWorktimeMinutes(detail.getWorktimeMinutes());
            item.setWorkHours(detail.getWorkHours());
            item.setStatus(detail.getStatus());
            item.setShiftDocId(detail.getShiftDocId());
            list.add(item);
        }
        return list;
    }

    /** The schedule with the entries of the cells, as JSON (empty when nothing is loaded). */
    public String buildScheduleInfoJson() {
        InfoGetZallaVoDetail detail = scheduleDetailLiveData.getValue();
        if (detail == null) {
            return "";
        }
        List<InfoGetZallaVoDetail.Detail> details = collectDetails();
        // The round trip through JSON copies the schedule, so swapping in the cell entries does
        // not change the schedule that is shown.
        InfoGetZallaVoDetail copy = InfoGetZallaVoDetail.convStringToItem(InfoGetZallaVoDetail.convItemToString(detail));
        copy.setDetail(InfoGetZallaVoDetail.Detail.convStringToList(InfoGetZallaVoDetail.Detail.convListToString(details)));
        // Splits the new detail list to the copy's users again, so the per-user entries match the
        // edited cells.
        InfoGetZallaVoDetail.buildUserSchedule(copy);
        return InfoGetZallaVoDetail.convItemToString(copy);
    }

    /** Request of the rule check: the check range and every entry of the schedule. */
    public String buildRuleCheckJson() {
        InfoGetZallaVoDetail detail = scheduleDetailLiveData.getValue();
        InfoReqChkZallaVoRule req = new InfoReqChkZallaVoRule();
        // Without a schedule the request carries only the entries.
        if (detail != null) {
            req.setChkScheduleDateSt(detail.getChkScheduleDateSt());
            req.setChkScheduleDateEnd(detail.getChkScheduleDateEnd());
            req.setGroupSn(detail.getGroupSn());
            req.setScheduleSn(detail.getScheduleSn());
        }
        req.setData(collectRequestDetails());
        return InfoReqChkZallaVoRule.convItemToString(req);
    }

    /** Request of the update: the schedule head and every entry of the schedule. */
    public String buildUpdateJson() {
        InfoGetZallaVoDetail detail = scheduleDetailLiveData.getValue();
        InfoReqUpdZallaVoDetail req = new InfoReqUpdZallaVoDetail();
        if (detail != null) {
            req.setChkScheduleDateSt(detail.getChkScheduleDateSt());
            req.setChkScheduleDateEnd(detail.getChkScheduleDateEnd());
            req.setGroupSn(detail.getGroupSn());
            req.setGroupName(detail.getGroupName());
            req.setIsPreschedule(detail.getIsPreschedule());
            req.setScheduleSn(detail.getScheduleSn());
            req.setScheduleDateSt(detail.getScheduleDateSt());
            req.setScheduleDateEnd(detail.getScheduleDateEnd());
            req.setPrescheduleDateSt(detail.getPrescheduleDateSt());
            req.setPrescheduleDateEnd(detail.getPrescheduleDateEnd());
            // The update status is taken from the schedule's atd status.
            req.setStatus(detail.getAtdStatus());
        }
        req.setDetail(collectRequestDetails());
        return InfoReqUpdZallaVoDetail.convItemToString(req);
    }

    /**
     * Request of the smart schedule. Cover generates the whole schedule anew; merge sends the
     * entries already scheduled so that only the empty days are filled.
     */
    public String buildGenerateJson(boolean isCover) {
        InfoGetZallaVoDetail detail = scheduleDetailLiveData.getValue();
        InfoReqGenScheduleData req = new InfoReqGenScheduleData();
        if (detail != null) {
            req.setGroupSn(detail.getGroupSn());
            req.setScheduleDateSt(detail.getScheduleDateSt());
            req.setScheduleDateEnd(detail.getScheduleDateEnd());
        }
        // Cover sends no scheduled entries, so the generator is not given the current ones.
        if (!isCover) {
            List<InfoReqGenScheduleDataScheduledInfo> scheduled = new ArrayList<>();
            for (InfoGetZallaVoDetail.Detail item : collectDetails()) {
                scheduled.add(InfoReqGenScheduleDataScheduledInfo.fromScheduleDetail(item, item.getUserSn()));
            }
            req.setScheduledInfo(InfoReqGenScheduleDataScheduledInfo.convListToString(scheduled));
        }
        return InfoReqGenScheduleData.convItemToString(req);
    }

    /**
     * The schedule with the generated entries put in: cover replaces the entries of every cell
     * that is not locked, merge fills only the days without entries. The changed days are kept
     * for markEditableDetails. Null when there is nothing to apply.
     */
    public InfoGetZallaVoDetail buildDetailForSave(List<InfoGetZallaVoDetail.Detail> generated, boolean isCover) {
        InfoGetZallaVoDetail detail = scheduleDetailLiveData.getValue();
        if (generated == null || detail == null) {
            return null;
        }
        // Only the keys of this call are kept for markEditableDetails.
        pendingEditKeys.clear();
        Map<String, List<InfoGetZallaVoDetail.Detail>> generatedByKey = new LinkedHashMap<>();
        for (InfoGetZallaVoDetail.Detail item : generated) {
            // Same "userSn|day" key as the cell keys below. It is built with the one-argument
            // formatDate, so it matches only where that gives "yyyy-MM-dd" text.
            String key = item.getUserSn() + "|" + DateTimeUtility.formatDate(item.getWorkDate());
            List<InfoGetZallaVoDetail.Detail> list = generatedByKey.get(key);
            if (list == null) {
                list = new ArrayList<>();
                generatedByKey.put(key, list);
            }
            list.add(item);
        }

        List<InfoGetZallaVoDetail.Detail> result = new ArrayList<>();
        Set<String> filled = new HashSet<>();
        for (Map.Entry<String, Map<Date, Cell>> entry : cellMap.entrySet()) {
            for (Cell cell : entry.getValue().values()) {
                String key = entry.getKey() + "|" + DateTimeUtility.formatDate(cell.getDate(), "yyyy-MM-dd");
                // Example: with cover, an unlocked day that has a generated entry is replaced.
                // With merge it is replaced only when empty. A locked day always keeps its own
                // entries.
                boolean replace = generatedByKey.containsKey(key) && !isCellLocked(cell)
                        && (isCover || cell.getList().isEmpty());
                if (replace) {
                    result.addAll(generatedByKey.get(key));
                    pendingEditKeys.add(key);
                    filled.add(key);
                } else if (isCover && !isCellLocked(cell) && !cell.getList().isEmpty()) {
                    // 覆蓋：未產生班別的可編輯日清空
                    pendingEditKeys.add(key);
                } else {
                    // Locked days, and every day that neither branch above changes, keep their
                    // current entries.
                    result.addAll(cell.getList());
                }
            }
        }
        // 沒有對應格子的人員或日期，其產生的班別不放入
        for (String key : generatedByKey.keySet()) {
            if (!filled.contains(key)) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "buildDetailForSave.skip=" + key);
            }
        }

        // The result goes into a copy. The cells do not change until the caller loads the returned
        // schedule.
        InfoGetZallaVoDetail copy = InfoGetZallaVoDetail.convStringToItem(InfoGetZallaVoDetail.convItemToString(detail));
        copy.setDetail(InfoGetZallaVoDetail.Detail.convStringToList(InfoGetZallaVoDetail.Detail.convListToString(result)));
        return copy;
    }

    /**
     * Marks the days changed by the last buildDetailForSave as modified and their entries as
     * edited, so that they are shown and sent as edits.
     */
    public void markEditableDetails() {
        for (Map.Entry<String, Map<Date, Cell>> entry : cellMap.entrySet()) {
            for (Cell cell : entry.getValue().values()) {
                String key = entry.getKey() + "|" + DateTimeUtility.formatDate(cell.getDate(), "yyyy-MM-dd");
                // The keys are "userSn|day", not cell objects, so they also match the new cells
                // after the saved schedule has been reloaded.
                if (pendingEditKeys.contains(key)) {
                    cell.setIsModify(true);
                    for (InfoGetZallaVoDetail.Detail detail : cell.getList()) {
                        detail.setIsEdit(Boolean.TRUE);
                    }
                }
            }
        }
        // Cleared so that a second call marks nothing.
        pendingEditKeys.clear();
        // The selection is kept and the whole page is redrawn with the new marks.
        refreshCellMap(false);
    }

    /** Entries of the user from days before to days after the date. */
    public List<InfoGetZallaVoDetail.Detail> getNearbyCellDetails(Date date, String userSn, int days) {
        List<InfoGetZallaVoDetail.Detail> list = new ArrayList<>();
        Map<Date, Cell> dateCells = cellMap.get(userSn);
        if (dateCells == null || date == null) {
            return list;
        }
        Calendar calendar = Calendar.getInstance();
        // days = 1 covers 3 days: the day before, the day itself and the day after. Lookups match
        // cell keys only when date has the same time of day as the range start.
        for (int i = -days; i <= days; i++) {
            calendar.setTime(date);
            calendar.add(Calendar.DATE, i);
            Cell cell = dateCells.get(calendar.getTime());
            if (cell != null) {
                list.addAll(cell.getList());
            }
        }
        return list;
    }
    //</editor-fold>

    //<editor-fold desc="Rule check">
    /**
     * Keeps the server's rule check answer with its worst check type: error when a failure has
     * warn type "D", warning when there is any other failure. Only a status "0" without errors
     * may be sent.
     */
    public void handleRuleCheckResult(InfoChkZallaVoDetail info) {
        AtdUtility.emAtdCheckType checkType = AtdUtility.emAtdCheckType.type_none;
        if (info.getData() != null) {
            for (InfoChkZallaVoDetail.DataItem item : info.getData()) {
                if (item.getFail() == null) {
                    continue;
                }
                for (ItemResponseUpdAtdFail fail : item.getFail()) {
                    // "D" in any letter case raises the result to error. Any other failure only
                    // lifts none to warn, so a warning never lowers an error. Example: [W, D, W]
                    // gives error.
                    if ("D".equalsIgnoreCase(fail.getWarnType())) {
                        checkType = AtdUtility.emAtdCheckType.type_error;
                    } else if (checkType == AtdUtility.emAtdCheckType.type_none) {
                        checkType = AtdUtility.emAtdCheckType.type_warn;
                    }
                }
            }
        }
        // Warnings alone still allow sending; any status other than "0" blocks it.
        boolean canSubmit = "0".equals(info.getStatus()) && checkType != AtdUtility.emAtdCheckType.type_error;
        ruleCheckResultLiveData.setValue(new RuleCheckResult(ruleCheckSource, checkType, info, canSubmit));
    }

    /** Shows the last rule check answer again. */
    public void reapplyRuleCheckResult() {
        // Posts the same object again so that observers run once more. If there is no result, null
        // is posted again.
        ruleCheckResultLiveData.setValue(ruleCheckResultLiveData.getValue());
    }

    /** Keeps the failures of each user of the answer and marks their rows. */
    public void applyRuleCheckResults(InfoChkZallaVoDetail info) {
        ruleCheckMap.clear();
        if (info != null && info.getData() != null) {
            for (InfoChkZallaVoDetail.DataItem item : info.getData()) {
                // A second item for the same user replaces the first, and a null fail list is
                // stored as it is.
                ruleCheckMap.put(item.getUserSn(), item.getFail());
            }
        }
        applyStoredRuleChecks();
        // Rows are marked before the map is posted, so observers find the page already marked.
        ruleCheckMapLiveData.setValue(ruleCheckMap);
    }

    /** Puts the kept failures on the rows of the page, after the rows were rebuilt. */
    public void applyStoredRuleChecks() {
        for (RowHeader header : rowHeaders) {
            List<ItemResponseUpdAtdFail> fails = ruleCheckMap.get(header.getUserSnAsString());
            AtdUtility.emAtdCheckType type = AtdUtility.emAtdCheckType.type_none;
            if (fails != null) {
                for (ItemResponseUpdAtdFail fail : fails) {
                    // Stops at the first "D". Example: [W, D] gives error, [W] gives warn, and an
                    // empty or missing list gives none.
                    if ("D".equalsIgnoreCase(fail.getWarnType())) {
                        type = AtdUtility.emAtdCheckType.type_error;
                        break;
                    }
                    type = AtdUtility.emAtdCheckType.type_warn;
                }
            }
            // A user without failures gets null here, which also clears marks left by an earlier
            // check.
            header.setFail(fails);
            header.setShiftCheckType(type.getCode());
        }
    }

    /** Drops the rule check answer and the failure marks. */
    public void resetAllRuleCheck() {
        ruleCheckMap.clear();
        applyStoredRuleChecks();
        ruleCheckResultLiveData.setValue(null);
        ruleCheckMapLiveData.setValue(ruleCheckMap);
    }
    //</editor-fold>

    //<editor-fold desc="System release">
    /**
     * Saves what is needed to rebuild the screen after the system ends the process: the schedule
     * with its edited entries, the mode, the week, the users shown and the edit state.
     */
    public void releaseCache(int level) {
        List<ItemAppTransation> list = new ArrayList<>();
        // Stores the schedule with the edited cell entries, or an empty string when nothing is
        // loaded.
        list.add(appMain.createTransaction("SV_InfoGetZallaVoDetail", buildScheduleInfoJson()));
        Integer mode = getCurrentModeLiveData().getValue();
        list.add(appMain.createTransaction("SV_curentMode", String.valueOf(mode != null ? mode : MODE_WEEK)));
        Calendar weekStart = getStartCalendarLiveData().getValue();
        list.add(appMain.createTransaction("SV_weekStart", weekStart != null ? DateTimeUtility.formatCalendar(weekStart, "yyyy-MM-dd") : ""));
        String userSn = getSelectedUserSnLiveData().getValue();
        list.add(appMain.createTransaction("SV_selectedUserSn", userSn != null ? userSn : ""));
        // Stored comma-joined; restoreState splits it on "," again.
        list.add(appMain.createTransaction("SV_selectedUserSns", TextUtils.join(",", getSelectedUserSnsWeek())));
        Boolean modify = getModifyLiveData().getValue();
        // A null edit flag is stored as "false".
        list.add(appMain.createTransaction("SV_modify", String.valueOf(modify != null && modify)));
        appMain.setCacheDataByType(TAG, list, true, level);
    }

    /**
     * After a recreation: when the schedule is gone with the process it is rebuilt from the
     * release cache, with its mode, week, users and edit state.
     */
    public void restoreState(Bundle savedInstanceState, int level) {
        // The flag is read even when the schedule is still in memory.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        }
        // A schedule still in memory means the view model survived, so the cache is not read.
        if (scheduleDetailLiveData.getValue() != null) {
            return;
        }
        InfoGetZallaVoDetail detail = null;
        for (ItemAppTransation item : appMain.getCacheDataByType(TAG, true, level)) {
            String data = item.getTdata();
            if (item.getTid().equalsIgnoreCase("SV_InfoGetZallaVoDetail")) {
                // An empty stored schedule means nothing was loaded, and nothing is reloaded.
                detail = AppUtility.isEmptyString(data) ? null : InfoGetZallaVoDetail.convStringToItem(data);
            } else if (item.getTid().equalsIgnoreCase("SV_curentMode") && AppUtility.isNumeric(data)) {
                // Only numeric text is applied, so a bad value leaves the mode as it was.
                savedState.set("SV_curentModeMutableLiveData", Integer.parseInt(data));
            } else if (item.getTid().equalsIgnoreCase("SV_weekStart") && !AppUtility.isEmptyString(data)) {
                savedState.set("SV_startCalendarMutableLiveData", DateTimeUtility.parseCalendar(data, "yyyy-MM-dd"));
            } else if (item.getTid().equalsIgnoreCase("SV_selectedUserSn") && !AppUtility.isEmptyString(data)) {
                savedState.set("SV_selectedUserSnMutableLiveData", data);
            } else if (item.getTid().equalsIgnoreCase("SV_selectedUserSns") && !AppUtility.isEmptyString(data)) {
                List<String> sns = new ArrayList<>();
                for (String sn : data.split(",")) {
                    sns.add(sn);
                }
                savedState.set("SV_selectedUserSnsMutableLiveData", sns);
            } else if (item.getTid().equalsIgnoreCase("SV_modify")) {
                setModify(Boolean.parseBoolean(data));
            }
        }
        if (detail != null) {
            // Runs after the loop has restored the savedState keys, so loadSchedule keeps the
            // restored week and users where they still fit the schedule.
            loadSchedule(detail);
        }
    }

    /** The screen shows fresh data again: the release cache is no longer needed. */
    public void releaseAndClearCache(int level) {
        isSysDestroyed = false;
        // Clears the flag and the cache together, so a later restore finds no stale schedule.
        appMain.removeCacheDataByType(TAG, true, level);
    }
    //</editor-fold>
}
