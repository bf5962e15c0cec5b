/*
 * Holds the state of a weekly schedule grid where each row is one week, each column is one day,
 * and each cell collects that day's shift entries; every row carries the first user of the detail.
 * setScheduleDetail is the entry point: it stores the date range in the SavedStateHandle, fills
 * the class, location and holiday lookup maps, then builds the seven-day header list, the row
 * headers, the per-user date-to-cell map, the visible columns and the cell rows, in that order
 * because each step reads what the previous one built. fillShiftInfo uses the lookup maps to give
 * each entry a name and colour, and work minutes are summed into hours per row and per class.
 * saveCache and restoreCache write the grid to the app cache and read it back, and isSysRestored
 * makes setScheduleDetail keep the restored grid instead of rebuilding it.
 */
package app.zallavo;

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
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.util.CheckClockUtil;
import com.zallalio.servicejdc.app.info.InfoUpdAtdPreScheduleDetailResponse;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item_atd.create.InfoGetAtdPreScheduleDetail;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdPreSchDetail;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdSchDetailUser;
import com.zallalio.servicejdc.app.info.item_atd.create.model.CreateCell;
import com.zallalio.servicejdc.app.info.item_atd.create.model.CreateColumnWeekHeader;
import com.zallalio.servicejdc.app.info.item_atd.create.model.CreateRowHeader;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListHoliday;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchClass;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLocation;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ColorUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * View model for the weekly grid: the grid lists live in plain fields that are rebuilt or restored
 * from the app cache, while selection, calendars and the detail live under SV_ keys of the
 * SavedStateHandle, whose getters return that key's holder so setters and observers share it.
 */
@SuppressWarnings({"unchecked"})
public class ScheduleWeekViewModel extends AndroidViewModel {

    // Besides tagging traces, this value names the cache bucket used by saveCache, restoreCache
    // and clearCache, so changing it leaves grids saved under the old value unreachable.
    private static final String TAG = "a";

    // Number of week rows, set in setScheduleDetail; the row loops in fillCellsFromDetail,
    // buildCellItems and refreshWorkHours use it instead of rowList.size(), so the two must agree.
    private int rowSize = 0;
    // Set once the grid has been built; while true, fillCellsFromDetail does nothing and
    // setScheduleDetail rebuilds only on recovery.
    private boolean isInit = false;
    // Visible day columns of the current week, at most seven, filtered to the date range by
    // buildColumnHeaders.
    private List colList = new ArrayList();
    // One header per week; each holds the row's user and, as its data, the row's total hours as
    // text.
    private List rowList = new ArrayList();
    // Keyed by userSn; buildRowHeaders writes every row under the first user's key, so the map
    // ends up holding the last row header.
    private LinkedHashMap rowHeaderMap = new LinkedHashMap();
    // Rows of cells as built by buildCellItems, a list of lists of CreateCell; updateRowWorkHours
    // sums from here.
    private List cellItems = new ArrayList();
    // The seven headers of the full week from the original start date; fillCellsFromDetail takes
    // its size as the column count.
    private List wholeColList = new ArrayList();
    // userSn to a date-ordered map of date to cell; all rows of a user share this one map, and
    // buildCellItems picks each row's cells from it.
    private final LinkedHashMap userCellMap = new LinkedHashMap();
    // True when the screen returns after the system destroyed it; set in restoreCache from the
    // Bundle or the cache, and cleared by clearCache.
    private boolean isSysRestored;
    // When non-empty, setModify always records a modification.
    private String searchText = "";
    private final AppMain appMain;
    private final SavedStateHandle savedState;
    // While true, setScheduleDetail skips rebuilding row headers and cells; each setScheduleDetail
    // call that has a detail clears it at the end.
    private boolean isBatchUpdate = false;
    // Lookup maps built by setScheduleDetail from the detail, holding classes, locations and
    // holidays keyed by their serial numbers.
    private final MutableLiveData classLiveData;
    private final MutableLiveData locationLiveData;
    private final MutableLiveData holidayLiveData;
    private final MutableLiveData headerLiveData;
    private final MutableLiveData statusLiveData;
    private final MutableLiveData responseLiveData;
    private final MutableLiveData refreshLiveData;
    private final MutableLiveData modeLiveData;
    // Summary text built from the saved schedule detail.
    private final MediatorLiveData summaryLiveData;

    // Creates the plain LiveData holders and ties summaryLiveData to the saved schedule detail, so
    // each new saved value produces a fresh summary string.
    public ScheduleWeekViewModel(@NonNull Application application, SavedStateHandle savedStateHandle) {
        super(application);
        AppUtility.setShowLanguage(application);
        appMain = (AppMain) application.getApplicationContext();
        savedState = savedStateHandle;
        classLiveData = new MutableLiveData();
        locationLiveData = new MutableLiveData();
        holidayLiveData = new MutableLiveData();
        headerLiveData = new MutableLiveData();
        statusLiveData = new MutableLiveData();
        responseLiveData = new MutableLiveData();
        refreshLiveData = new MutableLiveData();
        modeLiveData = new MutableLiveData();
        if (isSysRestored) {
            setSelectedColumn(-1);
            setSelectedRow(-1);
            setCurrentCell(null);
        }

        // As a MediatorLiveData source, the detail is observed only while summaryLiveData itself
        // has an active observer.
        summaryLiveData = new MediatorLiveData();
        summaryLiveData.addSource(getScheduleDetailLiveData(), new Observer() {
            @Override
            public void onChanged(Object item) {
                bindShiftInfo((InfoGetAtdPreScheduleDetail) item);
            }

            private void bindShiftInfo(InfoGetAtdPreScheduleDetail item) {
                String shiftGroupName = item.getGroupName();
                String shiftDate = item.getScheduleDateSt() + " ~ " + item.getScheduleDateEnd();
                String preShiftDate = item.getPrescheduleDateSt() + " ~ " + item.getPrescheduleDateEnd();
                // Fills the localized template with the group name, the schedule range and the
                // pre-schedule range, each written as start ~ end.
                String summaryTvText = appMain.getApplicationContext().getString(R.string.create_shift_shift_info, shiftGroupName, shiftDate, preShiftDate);
                summaryLiveData.postValue(summaryTvText);
            }
        });
    }

    // Parses both bounds as yyyy-MM-dd and stores end, original start and start under their
    // saved-state keys; the clone keeps origin and start as separate Calendar objects, so moving
    // one does not move the other.
    private void applyDateRange(String startDate, String endDate) {
        Calendar startCal = DateTimeUtility.stringToCalendar(startDate, "yyyy-MM-dd");
        Calendar originStartCal = (Calendar) startCal.clone(); //將原始Start date clone給另一個變數

        setEndCalendar(DateTimeUtility.stringToCalendar(endDate, "yyyy-MM-dd"));
        setOriginStartCal(originStartCal);
        setStartCalendar(startCal);

    }

    // Resolves the display name and colour of one shift entry. Off days (isOffday Y) use the
    // holiday map keyed by the Integer holidayTypeSn; working days use the class and location
    // maps, looked up with String.valueOf of the serial. A missing map, key or value leaves the
    // name empty and the colour at the fallback #FFFFF8E1.
    private void fillShiftInfo(ItemGetAtdPreSchDetail itemGetAtdPreSchDetail) {
        String shiftName = "";
        String shiftColor;
        if ("Y".equals(itemGetAtdPreSchDetail.getIsOffday())) {
            Map mapAtdHoliday = (Map) getHolidayLiveData().getValue();
            Integer holidayTypeSn = itemGetAtdPreSchDetail.getHolidayTypeSn();
            if (null != mapAtdHoliday && mapAtdHoliday.containsKey(holidayTypeSn) && mapAtdHoliday.get(holidayTypeSn) != null) {
                shiftName = ((ItemAtdParaListHoliday) mapAtdHoliday.get(holidayTypeSn)).getHolidayTypeName();
            }
            shiftColor = ((null != mapAtdHoliday && mapAtdHoliday.containsKey(holidayTypeSn) && mapAtdHoliday.get(holidayTypeSn) != null) ?
                    ((ItemAtdParaListHoliday) mapAtdHoliday.get(holidayTypeSn)).getColor() : "");
            int color = ColorUtility.parseColorOrFallback(shiftColor, "#FFFFF8E1");
            itemGetAtdPreSchDetail.setShiftName(shiftName);
            itemGetAtdPreSchDetail.setShiftColor(color);
        } else {
            Map mapAtdClass = (Map) getClassLiveData().getValue();
            String classSn = String.valueOf(itemGetAtdPreSchDetail.getClassSn());
            if (null != mapAtdClass && mapAtdClass.containsKey(classSn) && mapAtdClass.get(classSn) != null) {
                shiftName = ((ItemAtdEmpOneSchClass) mapAtdClass.get(classSn)).getClassName();
            }
            shiftColor = ((null != mapAtdClass && mapAtdClass.containsKey(classSn) && mapAtdClass.get(classSn) != null) ?
                    ((ItemAtdEmpOneSchClass) mapAtdClass.get(classSn)).getClassColor() : "");
            int color = ColorUtility.parseColorOrFallback(shiftColor, "#FFFFF8E1");
            // Class serial -2 stands for hours given directly: the name becomes workin time, a
            // dash and workoff time, drawn in black.
            if (itemGetAtdPreSchDetail.getClassSn() == -2) {
                shiftName = itemGetAtdPreSchDetail.getWorkinTime() + "-" + itemGetAtdPreSchDetail.getWorkoffTime();
                color = ColorUtility.parseColorOrFallback("#FF000000", "#FF000000");
            }


            itemGetAtdPreSchDetail.setShiftName(shiftName);
            itemGetAtdPreSchDetail.setShiftColor(color);
            // A location is only set when found, so an unmatched entry keeps whatever locName it
            // already had.
            Map mapAtdLocation = (Map) getLocationLiveData().getValue();
            String locSn = String.valueOf(itemGetAtdPreSchDetail.getLocSn());
            if (null != mapAtdLocation && mapAtdLocation.containsKey(locSn) && mapAtdLocation.get(locSn) != null) {
                itemGetAtdPreSchDetail.setLocName(((ItemAtdEmpOneSchLocation) mapAtdLocation.get(locSn)).getLocName());
            }
        }
    }

    // Builds userCellMap from the detail's entries, moving one calendar day per column across all
    // rows, so with seven columns row r, column c holds the day start + 7r + c. It needs
    // buildRowHeaders and buildWeekHeaders to have run and the start and end calendars to be set.
    // It also writes each row's total hours into its row header.
    private void fillCellsFromDetail(InfoGetAtdPreScheduleDetail detail) {
        if (!isInit) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ttttttttttttttttttXXXXXXXXXXXXXXXXXttttttttttttttttttttttt");
            // Starts from an empty map, so a rebuild does not merge with cells of an earlier
            // range.
            userCellMap.clear();
            List<ItemGetAtdPreSchDetail> itemDetailList = detail.getDetail();
            // Cloned so that moving forward day by day leaves the saved start calendar unchanged.
            Calendar calStart = (Calendar) ((Calendar) getStartCalendarLiveData().getValue()).clone();
            Calendar calEnd = (Calendar) ((Calendar) getEndCalendarLiveData().getValue()).clone();

            // Cells already summed for earlier rows; all rows share one map for the user, so these
            // are removed to leave only the current row's cells.
            List preItemList = new ArrayList();

            for (int row = 0; row < rowSize; row++) {

                List<CreateCell> rowCells = new ArrayList<>();
                Map<Date, CreateCell> userCellSortMap = new LinkedHashMap<>();

                for (int col = 0; col < wholeColList.size(); col++) {
                    String cellData = "cell " + col + " " + row;
                    String cellId = String.valueOf(col) + "-" + row;
                    Date date = calStart.getTime();
                    calStart.add(Calendar.DATE, 1);
                    // Every row header carries the first user, so every cell belongs to that user.
                    ItemGetAtdSchDetailUser itemUser = getFirstUser();
                    List<ItemGetAtdPreSchDetail> listItemDetail = null;
                    boolean isEdit = false;

                    if (null != itemUser) {
                        listItemDetail = new ArrayList<>();
                        for (ItemGetAtdPreSchDetail itemGetAtdPreSchDetail : itemDetailList) {
                            // Each entry is checked against every cell's date, so the work grows
                            // with days times entries; matching entries get their name and colour,
                            // and any edited entry marks the cell as modified.
                            if (DateTimeUtility.stringToDate(itemGetAtdPreSchDetail.getWorkDate(), "yyyy-MM-dd").equals(date)) {
                                fillShiftInfo(itemGetAtdPreSchDetail);
                                listItemDetail.add(itemGetAtdPreSchDetail);
                                if (itemGetAtdPreSchDetail.getIsEdit()) {
                                    isEdit = true;
                                }
                            }
                        }
                    }

                    // Past the end date the row stops; calStart has already moved on, so every
                    // later row also stops at its first column and gets a total of 0.
                    if (date.after(calEnd.getTime())) {
                        break;
                    }
                    CreateCell cell = new CreateCell(cellId, cellData, date, itemUser, listItemDetail);
                    cell.setIsModify(isEdit);

                    rowCells.add(cell);

                    // From the second row on, the user's existing map is reused, so all rows
                    // collect into one date-ordered map; the fresh map made for the row is used
                    // only by the first row.
                    if (this.userCellMap.containsKey(itemUser.getUserSn())) {
                        userCellSortMap = (Map) this.userCellMap.get(itemUser.getUserSn());
                    }
                    userCellSortMap.put(date, cell);

                    // The map is stored under the user with each cell, so a row cut short by the
                    // end date, even the first one, is kept as well.
                    this.userCellMap.put(itemUser.getUserSn(), userCellSortMap);
                }
                // The row total comes from all of the user's cells minus those of earlier rows;
                // removeAll compares cells with equals.
                List itemList = new ArrayList(userCellSortMap.values());
                itemList.removeAll(preItemList);
                int workHours = 0;
                for (Object item : itemList) {
                    CreateCell cell = (CreateCell) item;
                    for (ItemGetAtdPreSchDetail itemGetAtdPreSchDetail : cell.getList()) {
                        // Minute values that are not integers are skipped.
                        if (CheckClockUtil.isInteger(itemGetAtdPreSchDetail.getWorktimeMinutes())) {
                            workHours += Integer.parseInt(itemGetAtdPreSchDetail.getWorktimeMinutes());
                        }
                    }
                }
                // remember the cells counted so far, so the next row only sums its own cells
                preItemList = new ArrayList(userCellSortMap.values());

                // workHours * 1000 is an int that Math.round returns unchanged at ordinary sizes,
                // so the result is minutes / 60: 90 minutes give 90000 / 60 / 1000 = 1.5, written
                // as 1.500.
                double totalHours = (Math.round(workHours * 1000) / 60d) / 1000d;
                ((CreateRowHeader) rowList.get(row)).setData(String.format(Locale.ENGLISH, "%.3f", totalHours));

            }

        }
    }

    // Storing the detail under this key also updates getScheduleDetailLiveData, which rebuilds the
    // summary text.
    private void saveScheduleDetail(InfoGetAtdPreScheduleDetail detail) {
        savedState.set("SV_infoGetAtdPreScheduleDetailMutableLiveData", detail);
    }

    // Recomputes one row's total from cellItems rather than userCellMap, so buildCellItems must
    // have run; it uses the same minute-to-hour conversion as fillCellsFromDetail.
    private void updateRowWorkHours(int rowPosition) {

        List itemList = new ArrayList((List<CreateCell>) this.cellItems.get(rowPosition));
        int workHours = 0;
        for (Object item : itemList) {
            CreateCell cell = (CreateCell) item;
            for (ItemGetAtdPreSchDetail itemGetAtdPreSchDetail : cell.getList()) {
                if (CheckClockUtil.isInteger(itemGetAtdPreSchDetail.getWorktimeMinutes())) {
                    workHours += Integer.parseInt(itemGetAtdPreSchDetail.getWorktimeMinutes());
                }
            }
        }
        double totalHours = (Math.round(workHours * 1000) / 60d) / 1000d;
        ((CreateRowHeader) rowList.get(rowPosition)).setData(String.format(Locale.ENGLISH, "%.3f", totalHours));
    }

    // Header ids are the day offsets 0 to 6 as text, and each label is the display form of the
    // day's yyyy-MM-dd date; the origin Calendar is cloned so the saved one is not moved.
    private void buildWeekHeaders() {
        wholeColList.clear();
        Calendar calOriginStart = (Calendar) ((Calendar) getOriginStartLiveData().getValue()).clone();
        // One column per day for the seven days starting at the original start date
        for (int i = 0; i < 7; i++) {
            String originDate = DateTimeUtility.calendarToString(calOriginStart, "yyyy-MM-dd");
            String originDateTxt = DateTimeUtility.formatDisplayDate(originDate);
            CreateColumnWeekHeader column = new CreateColumnWeekHeader(
                    String.valueOf(i),
                    originDateTxt,
                    calOriginStart.getTime(),
                    null,
                    null,
                    false
            );
            calOriginStart.add(Calendar.DATE, 1);
            wholeColList.add(column);
        }
    }

    public LiveData getHeaderLiveData() {
        return this.headerLiveData;
    }

    public LiveData getHolidayLiveData() {
        return this.holidayLiveData;
    }

    public LiveData getLocationLiveData() {
        return this.locationLiveData;
    }

    // Returns the live map itself, which computeSummaries reads directly.
    public Map<Integer, Map<Date, CreateCell>> getUserCellMap() {
        return this.userCellMap;
    }

    public CreateCell getCurrentCell() {
        return this.getCurrentCellValue();
    }

    public MutableLiveData<Boolean> getModifyLiveData() {
        return this.savedState.getLiveData("SV_modifyMutableLiveData");
    }

    public MutableLiveData getOriginStartLiveData() {
        return this.savedState.getLiveData("SV_originStartCalMutableLiveData");
    }

    public MutableLiveData<Integer> getSelectedRowLiveData() {
        return this.savedState.getLiveData("SV_selectedRowPositionMutableLiveData");
    }

    public MutableLiveData getStartCalendarLiveData() {
        return this.savedState.getLiveData("SV_startCalendarMutableLiveData");
    }

    // Reads the user of the first row header, so rowList must hold at least one header or get(0)
    // throws.
    public ItemGetAtdSchDetailUser getFirstUser() {
        CreateRowHeader header = (CreateRowHeader) rowList.get(0);
        return header.getItemUser();
    }

    public MutableLiveData getWeekModeRefreshLiveData() {
        return this.savedState.getLiveData("SV_weekModeRefreshDataMutableLiveData");
    }

    // Writes each grid structure as a string transaction under a fixed SV_ id and stores the batch
    // under TAG for requestType; restoreCache reads back the same ids. userCellMap is saved as one
    // cell list per user in date order, and its keys are rebuilt from the cells' users.
    public void saveCache(int requestType) {
        ItemAppTransation objAppTransation;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
        List list = new ArrayList();
        objAppTransation = this.appMain.createTransaction("SV_colList", CreateColumnWeekHeader.convListToStringCol(this.colList));
        list.add(objAppTransation);
        objAppTransation = this.appMain.createTransaction("SV_rowList", CreateRowHeader.convListToStringRow(this.rowList));
        list.add(objAppTransation);
        objAppTransation = this.appMain.createTransaction("SV_mapCreateRowHeader", CreateRowHeader.convMapToStringRow(this.rowHeaderMap));
        list.add(objAppTransation);
        objAppTransation = this.appMain.createTransaction("SV_cellItems", CreateCell.convListListToString(this.cellItems));
        list.add(objAppTransation);
        objAppTransation = this.appMain.createTransaction("SV_wholeColList", CreateColumnWeekHeader.convListToStringCol(this.wholeColList));
        list.add(objAppTransation);
        objAppTransation = this.appMain.createTransaction("SV_rowSize", String.valueOf(this.rowSize));
        list.add(objAppTransation);
        objAppTransation = this.appMain.createTransaction("SV_isInit", String.valueOf(this.isInit));
        list.add(objAppTransation);
        objAppTransation = this.appMain.createTransaction("SV_isSysRecovery", String.valueOf(this.isSysRestored));
        list.add(objAppTransation);
        objAppTransation = this.appMain.createTransaction("SV_isBatchUpdate", String.valueOf(this.isBatchUpdate));
        list.add(objAppTransation);

        List cellLists = new ArrayList();
        for (Map<Date, CreateCell> datetimeCellMap : (Collection<Map<Date, CreateCell>>) this.userCellMap.values()) {
            cellLists.add(new ArrayList(datetimeCellMap.values()));
        }
        objAppTransation = this.appMain.createTransaction("SV_mapWholeData", CreateCell.convListListToString(cellLists));
        list.add(objAppTransation);

        this.appMain.saveCacheDataByType(TAG, list, true, requestType);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setAddTvBtn(Boolean isAdd) {
        this.savedState.set("SV_addTvBtnMutableLiveData", isAdd);
    }

    // Replaces the current cell's entries with datas and marks it modified, so setCurrentCell must
    // have run first. For each entry with a shift name, the user's cell for the same date in
    // userCellMap gets the same list and flag, and that row's hours are refreshed. Entries without
    // a name get their name and colour from the lookup maps instead.
    public void updateCellData(List datas) {
        CreateCell currentCell = this.getCurrentCellValue();
        currentCell.setData(datas);
        currentCell.setIsModify(true);
        List<ItemGetAtdPreSchDetail> dataList = currentCell.getList();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); ++i) {
                ItemGetAtdPreSchDetail shiftData = dataList.get(i);
                if (shiftData.getShiftName() != null && !shiftData.getShiftName().isEmpty()) {
                    // user的一天cell更新資料
                    Map<Date, CreateCell> datetimeCellMap = (Map) this.userCellMap.get(currentCell.getItemUser().getUserSn());
                    if (datetimeCellMap != null && datetimeCellMap.containsKey(currentCell.getDate()) && datetimeCellMap.get(currentCell.getDate()) != null) {
                        datetimeCellMap.get(currentCell.getDate()).setIsModify(true);
                        datetimeCellMap.get(currentCell.getDate()).setData(dataList);
                    }
                    // The cell id is col-row, so 3-1 gives row 1; a row part that is not a number
                    // skips the refresh.
                    String rowStr = currentCell.getCellId().split("-", -1)[1];
                    if (CheckClockUtil.isInteger(rowStr)) {
                        refreshWorkHours(Integer.parseInt(rowStr));
                    }
                } else {
                    this.fillShiftInfo(shiftData);
                }
            }
        }
    }

    public void setCurrentCell(CreateCell value) {
        this.savedState.set("SV_currentCellWeekMode", value);
    }

    // A null shift means a new entry is being added, so the add flag is set to true.
    public void setEachShift(ItemGetAtdPreSchDetail value) {
        this.savedState.set("SV_eachShiftViewMutableLiveData", value);
        this.setAdd(value == null);
    }

    public void setEndCalendar(Calendar calendar) {
        this.savedState.set("SV_endCalendarMutableLiveData", calendar);
    }

    // Main entry point for a detail, where a null value means the saved one. On a first build with
    // canBuildRows, or on recovery, it sets rowSize and the lookup maps and builds rows and cells.
    // On recovery with the origin date still saved, only rowSize and the lookup maps are refreshed
    // and the cached grid is kept. It calls LiveData.setValue, so it must run on the main thread.
    public void setScheduleDetail(InfoGetAtdPreScheduleDetail value, String start, String end, boolean canBuildRows) {
        TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
        String TAG = ScheduleWeekViewModel.TAG;
        TraceUtility.traceData(traceType, TAG, "tttt setInfoGetZallaVoDetail");
        if (value == null) {
            value = this.getScheduleDetailLiveData().getValue();
        }
        TraceUtility.traceData(traceType, TAG, "tttt isBatchUpdate -0 : " + this.isBatchUpdate);
        if (value != null) {
            // set when the date range had to be rebuilt while recovering
            boolean resetSysRecovery = false;
            if ((!this.isInit && canBuildRows) || this.isSysRestored) {
                if (!this.isSysRestored) {
                    applyDateRange(start, end);
                    this.buildWeekHeaders();
                } else if (getOriginStartLiveData().getValue() == null) {
                    applyDateRange(start, end);
                    this.buildWeekHeaders();
                    resetSysRecovery = true;
                }

                if (start != null && end != null) {
                    // Counts the days inclusively and divides by seven, rounding up: a dateDiff of
                    // 9 means 10 days, 10 / 7 = 1.43, giving 2 rows.
                    double size = (1 + DateTimeUtility.dateDiff(start, end, "yyyy-MM-dd", DateTimeUtility.DateType.days)) / 7D;
                    this.rowSize = (int) Math.ceil(size);
                }

                // fillShiftInfo looks up classes and locations by String and holidays by Integer,
                // so the keys stored here must be of those types for a lookup to succeed.
                Map classMap = new HashMap<>();
                for (ItemAtdEmpOneSchClass classItem : value.getAtdClass()) {
                    classMap.put(classItem.getClassSn(), classItem);
                }
                classLiveData.setValue(classMap);

                Map locationMap = new HashMap<>();
                for (ItemAtdEmpOneSchLocation locationItem : value.getAtdLocation()) {
                    locationMap.put(locationItem.getLocSn(), locationItem);
                }
                locationLiveData.setValue(locationMap);

                Map holidayMap = new HashMap<>();
                for (ItemAtdParaListHoliday holidayItem : value.getAtdHoliday()) {
                    holidayMap.put(holidayItem.getHolidayTypeSn(), holidayItem);
                }
                holidayLiveData.setValue(holidayMap);

                TraceUtility.traceData(traceType, TAG, "tttt isBatchUpdate -1 : " + this.isBatchUpdate);
                // buildRowHeaders must come before fillCellsFromDetail, which reads the first
                // row's user and writes each row's total; a batch update skips both for this call.
                if ((!this.isSysRestored || resetSysRecovery) && !this.isBatchUpdate) {
                    this.buildRowHeaders(value);
                    TraceUtility.traceData(traceType, TAG, "ttttttttttttttttttXXXXXXXX CALL XXXXXXXXXttttttttttttttttttttttt");
                    this.fillCellsFromDetail(value);
                }
            }
            // Column headers depend on the calendars set above and cell rows depend on
            // userCellMap, so these steps come after the row build.
            if (!this.isSysRestored || resetSysRecovery) {
                this.buildColumnHeaders();
                this.buildCellItems();
                this.isInit = true;
            }

            // The detail is saved, and the summary refreshed, only when canBuildRows is set.
            if (canBuildRows) {
                this.saveScheduleDetail(value);
            }
            // The batch flag lasts for a single call.
            this.isBatchUpdate = false;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, ScheduleWeekViewModel.TAG, "tttt isBatchUpdate -2 : " + this.isBatchUpdate);
        }
    }

    public void setUpdateResponse(InfoUpdAtdPreScheduleDetailResponse value) {
        this.savedState.set("SV_InfoUpdAtdPreScheduleDetailResponseMutableLiveData", value);
    }

    public void setInit(boolean value) {
        this.isInit = value;
    }

    public void setAdd(Boolean isAdd) {
        this.savedState.set("SV_isAddMutableLiveData", isAdd);
    }

    // While search text is present, the modify flag is forced to true whatever isEdit says.
    public void setModify(Boolean isEdit) {
        if (!AppUtility.isEmptyString(this.searchText)) {
            this.savedState.set("SV_modifyMutableLiveData", true);
        } else {
            this.savedState.set("SV_modifyMutableLiveData", isEdit);
        }

    }

    public void setOriginStartCal(Calendar originStartCal) {
        this.savedState.set("SV_originStartCalMutableLiveData", originStartCal);
    }

    // Drops the cached grid for requestType and leaves recovery mode, so setScheduleDetail no
    // longer treats the grid as restored.
    public void clearCache(int requestType) {
        this.isSysRestored = false;
        this.appMain.removeCacheDataByType(TAG, true, requestType);
    }

    public void setSelectedColumn(int value) {
        this.savedState.set("SV_selectedColumnPositionMutableLiveData", value);
    }

    public String getSearchText() {
        return this.searchText;
    }

    public void setSelectedRow(int value) {
        this.savedState.set("SV_selectedRowPositionMutableLiveData", value);
    }

    public MutableLiveData getAddTvBtn() {
        return this.savedState.getLiveData("SV_addTvBtnMutableLiveData");
    }

    public void setStartCalendar(Calendar value) {
        this.savedState.set("SV_startCalendarMutableLiveData", value);
    }

    public MutableLiveData getRefreshLiveData() {
        return this.refreshLiveData;
    }

    // Totals minutes per class and days per holiday type over every cell of every user in
    // userCellMap, changing the passed items in place. Each item is first reset to 0 and keyed by
    // the String of its serial. Each matching entry adds its integer worktimeMinutes to the class
    // item, or 1 to the holiday item.
    public void computeSummaries(List atdClassSumWorkHours, List atdHolidaySumDays) {
        Map shiftMap = new LinkedHashMap();
        for (Object obj : atdClassSumWorkHours) {
            ItemGetAtdPreSchDetail item = (ItemGetAtdPreSchDetail) obj;
            item.setAtdClassSumWorkHours("0");
            shiftMap.put(String.valueOf(item.getClassSn()), item);

        }

        Map holidaytMap = new LinkedHashMap();
        for (Object obj : atdHolidaySumDays) {
            ItemGetAtdPreSchDetail item = (ItemGetAtdPreSchDetail) obj;
            item.setAtdHolidaySumDays("0");
            holidaytMap.put(String.valueOf(item.getHolidayTypeSn()), item);

        }

        Map<Integer, Map<Date, CreateCell>> userCellsMap = getUserCellMap();
        for (Map.Entry<Integer, Map<Date, CreateCell>> entry : userCellsMap.entrySet()) {
            Map<Date, CreateCell> cellMap = entry.getValue();
            for (CreateCell cell : cellMap.values()) {
                for (ItemGetAtdPreSchDetail itemGetAtdPreSchDetail : cell.getList()) {
                    String classStr = String.valueOf(itemGetAtdPreSchDetail.getClassSn());
                    String holidayStr = String.valueOf(itemGetAtdPreSchDetail.getHolidayTypeSn());
                    if (shiftMap.containsKey(classStr)) {
                        ItemGetAtdPreSchDetail item = (ItemGetAtdPreSchDetail) shiftMap.get(classStr);
                        if (CheckClockUtil.isInteger(item.getAtdClassSumWorkHours())
                                && CheckClockUtil.isInteger(itemGetAtdPreSchDetail.getWorktimeMinutes())) {
                            item.setAtdClassSumWorkHours(String.valueOf(Integer.parseInt(item.getAtdClassSumWorkHours()) + Integer.parseInt(itemGetAtdPreSchDetail.getWorktimeMinutes())));
                        }
                    }
                    if (holidaytMap.containsKey(holidayStr)) {
                        ItemGetAtdPreSchDetail item = (ItemGetAtdPreSchDetail) holidaytMap.get(holidayStr);
                        // Each matching entry counts as one day, whatever its hours.
                        if (CheckClockUtil.isInteger(item.getAtdHolidaySumDays())) {
                            item.setAtdHolidaySumDays(String.valueOf(Integer.parseInt(item.getAtdHolidaySumDays()) + 1));
                        }
                    }
                }
            }

            Collection<ItemGetAtdPreSchDetail> itemGetAtdPreSchDetailCollection = shiftMap.values();
            for (ItemGetAtdPreSchDetail item : itemGetAtdPreSchDetailCollection) {
                if (CheckClockUtil.isInteger(item.getAtdClassSumWorkHours())) {
                    // Minutes become hours, shown with up to three decimals and English symbols:
                    // 480 gives 8 and 150 gives 2.5.
                    double result = (Math.round(Integer.parseInt(item.getAtdClassSumWorkHours()) * 1000) / 60d) / 1000d;
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
                    item.setAtdClassSumWorkHours(new DecimalFormat("0.###", symbols).format(result));
                }
            }

        }
    }

    public MutableLiveData getModeLiveData() {
        return this.modeLiveData;
    }

    // The Bundle must not be null. The recovery flag is read from it first, then each structure is
    // replaced from the transactions written by saveCache, matching ids case-insensitively. A
    // cached SV_isSysRecovery is applied later and so overrides the Bundle flag. Unknown ids are
    // ignored.
    public void restoreCache(Bundle savedInstanceState, int requestType) {
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            this.isSysRestored = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + this.isSysRestored);
        }
        List<ItemAppTransation> appTransactions = this.appMain.getCacheDataByType(TAG, true, requestType);
        for (ItemAppTransation transation : appTransactions) {
            String tdata = transation.getTdata();
            if (transation.getTid().equalsIgnoreCase("SV_colList")) {
                this.colList = CreateColumnWeekHeader.convStringToListCol(tdata);
            } else if (transation.getTid().equalsIgnoreCase("SV_rowList")) {
                this.rowList = CreateRowHeader.convStringToListRow(tdata);
            } else if (transation.getTid().equalsIgnoreCase("SV_mapCreateRowHeader")) {
                this.rowHeaderMap = CreateRowHeader.convStringToMapRow(tdata);
            } else if (transation.getTid().equalsIgnoreCase("SV_cellItems")) {
                this.cellItems = CreateCell.convStringToListList(tdata);
            } else if (transation.getTid().equalsIgnoreCase("SV_wholeColList")) {
                this.wholeColList = CreateColumnWeekHeader.convStringToListCol(tdata);
            } else if (transation.getTid().equalsIgnoreCase("SV_mapWholeData")) {
                // Each saved list is one user's cells, keyed again by date. The map is added to
                // userCellMap under the user of its last cell once that cell is reached, so an
                // empty list adds nothing and existing entries are kept.
                for (List<CreateCell> datetimeCellList : CreateCell.convStringToListList(tdata)) {
                    Map<Date, CreateCell> datetimeCellMap = new LinkedHashMap();
                    for (CreateCell cell : datetimeCellList) {
                        datetimeCellMap.put(cell.getDate(), cell);
                        if (datetimeCellList.get(datetimeCellList.size() - 1) == cell) {
                            this.userCellMap.put(cell.getItemUser().getUserSn(), datetimeCellMap);
                        }
                    }
                }
            } else if (transation.getTid().equalsIgnoreCase("SV_rowSize")) {
                // parseInt throws if the cached text is not a number.
                this.rowSize = Integer.parseInt(tdata);
            } else if (transation.getTid().equalsIgnoreCase("SV_isInit")) {
                this.isInit = "true".equalsIgnoreCase(tdata);
            } else if (transation.getTid().equalsIgnoreCase("SV_isSysRecovery")) {
                this.isSysRestored = "true".equalsIgnoreCase(tdata);
            } else if (transation.getTid().equalsIgnoreCase("SV_isBatchUpdate")) {
                this.isBatchUpdate = "true".equalsIgnoreCase(tdata);
            }
        }
    }

    public void setWeekModeRefresh(Integer position) {
        this.savedState.set("SV_weekModeRefreshDataMutableLiveData", position);
    }

    // Builds cellItems from userCellMap, moving one day per visible column for rows whose user is
    // in the map, so each row continues from the day where the previous row ended. A day with no
    // cell is skipped, which leaves that row shorter. With no columns or no rows the list stays
    // empty. Returns the field itself.
    public List buildCellItems() {
        this.cellItems.clear();
        if (this.colList.size() > 0 && this.rowList.size() > 0) {
            Calendar calStart = (Calendar) ((Calendar) this.getStartCalendarLiveData().getValue()).clone();
            for (int row = 0; row < rowSize; row++) {
                List<CreateCell> rowCells = new ArrayList<>();
                for (int col = 0; col < colList.size(); col++) {
                    ItemGetAtdSchDetailUser itemUser = ((CreateRowHeader) this.rowList.get(row)).getItemUser();
                    if (userCellMap.containsKey(itemUser.getUserSn())) {
                        Map<Date, CreateCell> datetimeCellMap = (Map<Date, CreateCell>) userCellMap.get(itemUser.getUserSn());
                        Date date = calStart.getTime();
                        calStart.add(Calendar.DATE, 1);
                        if (datetimeCellMap != null && datetimeCellMap.containsKey(date)) {
                            rowCells.add(datetimeCellMap.get(date));
                        }
                    }
                }

                this.cellItems.add(rowCells);
            }
        }
        return this.cellItems;
    }

    // -1 recomputes every row; any other value must be a valid index into cellItems and rowList.
    public void refreshWorkHours(int rowPosition) {
        if (rowPosition == -1) {
            for (int rowIndex = 0; rowIndex < this.rowSize; ++rowIndex) {
                this.updateRowWorkHours(rowIndex);
            }
        } else {
            this.updateRowWorkHours(rowPosition);
        }

    }

    // Builds up to seven headers from the start calendar, each labelled with the localized weekday
    // and MM-dd on two lines. A day is kept only if it is on or before the end date and no earlier
    // than the day before the original start. For a three-day range, days 0 to 2 are kept; ids
    // stay the day offsets.
    public List buildColumnHeaders() {
        colList.clear();
        Calendar calOriginStart = (Calendar) ((Calendar) getOriginStartLiveData().getValue()).clone();
        Calendar calStart = (Calendar) ((Calendar )getStartCalendarLiveData().getValue()).clone();
        Calendar calEnd = (Calendar)( (Calendar)this.getEndCalendarLiveData().getValue()).clone();
        calOriginStart.add(Calendar.DATE, -1);
        int oneWeekDays = 7; //一星期
        for (int i = 0; i < oneWeekDays; i++) {
            String dateTimeTxt = DateTimeUtility.calendarToString(calStart, "yyyy-MM-dd");
            // The weekday comes from the day's yyyy-MM-dd text and is looked up as a string
            // resource; a null name leaves the label's first line empty.
            String dayStr = this.appMain.getString(DateTimeUtility.getDayOfWeekStringRes(DateTimeUtility.getDayOfWeek(dateTimeTxt)));
            CreateColumnWeekHeader colHeader = new CreateColumnWeekHeader((String.valueOf(i)), ((null == dayStr) ? "" : dayStr) + "\n" + DateTimeUtility.calendarToString(calStart, "MM-dd"), calStart.getTime(), null, null, false);
            if (calStart.before(calEnd) || calStart.equals(calEnd)) {
                if (calStart.after(calOriginStart) || calStart.equals(calOriginStart)) {
                    colList.add(colHeader);
                }
            }
            calStart.add(Calendar.DATE, 1);
        }
        return colList;
    }

    // Creates rowSize headers, one per week, each with the detail's first user and 0 as the
    // starting total; the user list must not be empty.
    public List buildRowHeaders(InfoGetAtdPreScheduleDetail disposableUserList) {
        rowList.clear();
        List<ItemGetAtdSchDetailUser> users = disposableUserList.getUsers();
        for (int i = 0; i < rowSize; i++) {
            CreateRowHeader rowHeader = new CreateRowHeader(String.valueOf(i), "0", null, users.get(0), null);
            rowList.add(rowHeader);
            rowHeaderMap.put(users.get(0).getUserSn(), rowHeader);
        }
        return rowList;
    }

    // Reads the value straight from the saved-state holder, so it is null until setCurrentCell has
    // stored a cell.
    public CreateCell getCurrentCellValue() {
        return (CreateCell) this.savedState.getLiveData("SV_currentCellWeekMode").getValue();
    }

    public MutableLiveData<ItemGetAtdPreSchDetail> getEachShiftLiveData() {
        return this.savedState.getLiveData("SV_eachShiftViewMutableLiveData");
    }

    public MutableLiveData getEndCalendarLiveData() {
        return this.savedState.getLiveData("SV_endCalendarMutableLiveData");
    }

    public MutableLiveData<InfoGetAtdPreScheduleDetail> getScheduleDetailLiveData() {
        return this.savedState.getLiveData("SV_infoGetAtdPreScheduleDetailMutableLiveData");
    }

    public MutableLiveData getUpdateResponseLiveData() {
        return this.savedState.getLiveData("SV_InfoUpdAtdPreScheduleDetailResponseMutableLiveData");
    }

    public MutableLiveData<Boolean> getIsAddLiveData() {
        return this.savedState.getLiveData("SV_isAddMutableLiveData");
    }

    public MutableLiveData getResponseLiveData() {
        return this.responseLiveData;
    }

    public MutableLiveData getStatusLiveData() {
        return this.statusLiveData;
    }

    // True only when a saved detail exists and its switch flag is Y, in either case.
    public boolean isSwitchEnabled() {
        if (this.getScheduleDetailLiveData().getValue() != null) {
            return "Y".equalsIgnoreCase(this.getScheduleDetailLiveData().getValue().getSwitchEnable());
        }
        return false;
    }

    public boolean isSysRestored() {
        return this.isSysRestored;
    }

    public MediatorLiveData getSummaryLiveData() {
        return this.summaryLiveData;
    }

    public List getCellItems() {
        return this.cellItems;
    }

    public List getColumnList() {
        return this.colList;
    }

    public List getRowList() {
        return this.rowList;
    }

    public LiveData getClassLiveData() {
        return this.classLiveData;
    }
}
