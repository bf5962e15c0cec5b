/*
 * Runs the day-mode page of the shift maintenance screen: it shows per-user schedules on an
 * AtdTimeLineView and passes taps on that timeline to the activity-scoped ShiftMaintainViewModel.
 * onViewCreated builds the timeline, attaches the callback, then bind() subscribes to the view
 * model's LiveData. Schedule-list and title-date events load the timeline the first time (tracked
 * by dataLoaded) and refresh it afterwards, but only while the activity's current mode index
 * equals this fragment's index. Timeline callbacks look up the user's Cell by user serial and day
 * in cellsByUser and push it to the view model as the current day cell, which drives the add and
 * edit flows. Edit results come back as a DayModeUpd whose edit type picks a reload, a date reset
 * or an incremental add or remove.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain.dayshift;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.atd.check.ShiftConflictChecker;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.shiftmaintain.ShiftMaintainActivity;
import com.zallalio.servicejdc.app.atd.shiftmaintain.util.AtdTimeLineView;
import com.zallalio.servicejdc.app.atd.shiftmaintain.viewmodel.ShiftMaintainViewModel;
import com.zallalio.servicejdc.app.atd.util.AtdUtility;
import com.zallalio.servicejdc.app.info.InfoAttendanceScheduleList;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchClass;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchGroup;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchHoliday;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchLocation;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchUser;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.model.Cell;
import com.zallalio.servicejdc.app.info.item_atd.model.DayModeUpd;
import com.zallalio.servicejdc.app.info.item_atd.model.RowHeader;
import com.zallalio.servicejdc.app.info.item_atd.model.TitleDate;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DayModeFragment extends Fragment {

    public enum NowAttendStatus {
        none,   //沒有打卡提醒
        getClockRemind,   // 打卡提醒
        login  // 登入
    }

    private static final String TAG = "DayModeFragment";

    private Context context;

    private HashMap<String, Cell> cellCache = new HashMap<>();

    /**
     * Keyed by user serial, then by day. Replaced wholesale from getWholeCellData() on every
     * schedule-list event and read by onAddClick and onScheduleClick. Lookups build their Date
     * keys by parsing "yyyy-MM-dd" text, so a cell is found only when its key equals that parsed
     * Date to the millisecond.
     */
    private Map<Integer, Map<Date, Cell>> cellsByUser = new LinkedHashMap<>();  //userSn, dateTime

    private AtdTimeLineView timeLineView;  //時間線物件

    private ShiftMaintainViewModel viewModel;

    private List holidayList;

    /**
     * RowHeader list from the view model. It is null until the first schedule-list event, and it
     * is iterated by onUserNameClick and applyCheckTypes.
     */
    private List rowHeaders;

    private List calendarList;

    private Map locationMap;

    /**
     * Maps a group serial to an ItemAtdSchGroup. It is used only to fill in a row header's missing
     * group name.
     */
    private Map groupMap;

    /**
     * Set to true once in loadTimeLine and not reset in this class. Observers use it to choose
     * between loadTimeLine and refreshTimeLine.
     */
    private boolean dataLoaded = false;

    private AtdTimeLineView.TimeLineCallback timeLineListener = new AtdTimeLineView.TimeLineCallback() {
        @Override
        public void onUserNameClick(ItemAtdSchUser user) {
            // User serials are compared with intValue(), so equal Integer values match even when
            // they are different objects. Only the first matching header is handled, and if no
            // header matches, nothing reaches the view model.
            for (RowHeader h : (List<RowHeader>) rowHeaders) {
                if (h.getItemUser().getUserSn().intValue() == user.getUserSn().intValue()) {
                    //讓groupname顯示，防呆。
                    if (h.getGroupName() == null && groupMap != null && groupMap.containsKey(h.getItemUser().getAtdGroupSn()) && groupMap.get(h.getItemUser().getAtdGroupSn()) != null) {

                        ItemAtdSchGroup iasg = (ItemAtdSchGroup) groupMap.get(h.getItemUser().getAtdGroupSn());
                        h.setGroupName(iasg.getGroupName());

                    }
                    viewModel.setRowHeader(h);
                    break;
                }
            }
        }

        @Override
        public void onPrevPage() {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onAddClick(ItemAtdSchUser user, String procDate) {
            // Finds the Cell for this user on procDate. If either the user or the day is absent,
            // tgtDay stays null and the add is refused with a toast.
            Cell tgtDay = null;
            if (cellsByUser.containsKey(user.getUserSn())) {
                Map<Date, Cell> cellsByDay = cellsByUser.get(user.getUserSn());
                Date dateKey = DateTimeUtility.parseDate(procDate, "yyyy-MM-dd");
                if (cellsByDay.containsKey(dateKey)) {
                    tgtDay = cellsByDay.get(dateKey);
                }
            }

            if (tgtDay != null) {
                // Clears the row and column selection (-1) and the week cell, so the day cell is
                // the only current cell. setAddTvButton(true) then fires the add-button observer
                // set up in bind().
                viewModel.setSelectedRowPosition(-1);
                viewModel.setSelectedColumnPosition(-1);
                viewModel.setCurrentCellWeek(null);
                viewModel.setCurrentCellDay(tgtDay);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setEachShiftView.onAddItemClick.setAddTvBtn");
                viewModel.setAddTvButton(true);
            } else {
                TraceUtility.traceShowToast(context, TAG + " Add error");
            }
        }

        @Override
        public void onError(AtdTimeLineView.emErrList errno, ItemZallaVo alert) {
            // The base message comes from the error enum. When a conflicting item is given, its
            // shift title is appended so the toast names the shift involved.
            String msg = errno.getErrMsg();
            if (alert != null) {
                String sClass = ShiftConflictChecker.getShiftTitle(context, alert);
                msg += " / sClass=" + sClass;
            }
            ((AppBaseActivity)context).showToast(msg);
        }

        @Override
        public void onScheduleClick(ItemAtdSchUser user, ItemZallaVo item, AtdTimeLineView.emActionMode mode, String procDate) {
            // Shifts that ShiftConflictChecker does not treat as regular go on only in mode_show.
            // In any other mode, tapping them does nothing.
            if (!ShiftConflictChecker.isRegularShift(context, item) && mode != AtdTimeLineView.emActionMode.mode_show) {
                return;
            }

            // cloneItem is built by turning item into a string and parsing it back. The timeline
            // receives both item and cloneItem, and item itself is the one edited and handed to
            // the view model below.
            ItemZallaVo cloneItem = ItemZallaVo.convStringToItem(ItemZallaVo.convItemToString(item));

            //改變timeline一排的狀態
            timeLineView.replaceSchedule(user, item, cloneItem);

            Cell tgtDay = null;
            Cell tgtDay2 = null;

            // Both the tapped day and the following day are fetched, because the tapped item may
            // be stored in either cell.
            if (cellsByUser.containsKey(user.getUserSn())) {
                Map<Date, Cell> cellsByDay = cellsByUser.get(user.getUserSn());

                Date dateKey = DateTimeUtility.parseDate(procDate, "yyyy-MM-dd");
                Date dateKey2 = DateTimeUtility.parseNextDate(procDate, "yyyy-MM-dd");

                if (cellsByDay.containsKey(dateKey)) {
                    tgtDay = cellsByDay.get(dateKey);
                }

                if (cellsByDay.containsKey(dateKey2)) {
                    tgtDay2 = cellsByDay.get(dateKey2);
                }
            }

            //檢查item是否屬於tgtDay，若不是，檢查是否屬於tgtDay2
            boolean containItem = false;
            // An item belongs to a cell when some entry has an equal class serial and an equal
            // holiday type serial. The first match ends the search.
            if (tgtDay != null && tgtDay.getList() != null) {
                for (ItemZallaVo orig: tgtDay.getList()) {
                    if (orig.getClassSn().equals(item.getClassSn()) && orig.getHolidayTypeSn().equals(item.getHolidayTypeSn())) {
                        containItem = true;
                        break;
                    }
                }

                if (containItem) {
                    item.setUserName(tgtDay.getItemUser().getUserName());
                }
            }

            // When the item is not in procDate's cell, tgtDay is dropped and the next day's cell
            // is used only if it holds the item. For example, if the item is absent on procDate
            // but present on the next day, tgtDay becomes tgtDay2. If it is absent from both,
            // tgtDay stays null and "Replace error" is shown.
            boolean matchNextDay = !containItem;
            // 不屬於tgtDay時，只有在tgtDay2找到才繼續
            if (matchNextDay) {
                tgtDay = null;
            }
            if (matchNextDay && tgtDay2 != null && tgtDay2.getList() != null) {
                for (ItemZallaVo orig: tgtDay2.getList()) {
                    if (orig.getClassSn().equals(item.getClassSn()) && orig.getHolidayTypeSn().equals(item.getHolidayTypeSn())) {
                        containItem = true;
                        break;
                    }
                }

                if (containItem) {
                    tgtDay = tgtDay2;
                    item.setUserName(tgtDay.getItemUser().getUserName());
                }
            }

            if (tgtDay != null) {
                viewModel.setSelectedRowPosition(-1);
                viewModel.setSelectedColumnPosition(-1);
                viewModel.setCurrentCellWeek(null);
                viewModel.setCurrentCellDay(tgtDay);

                // The tapped item, with its user name now set, is passed on for editing. The add
                // path instead passes null to setEachShiftView.
                viewModel.setEachShiftView(item);

            } else {
                TraceUtility.traceShowToast(context, TAG + " Replace error");
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.atd_manage_maintsche_day_mode, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void prepareState() {
    }

    /**
     * Pending modified cells are applied before anything is drawn. The data is reset in full only
     * when both the schedule list and the title date exist. With only a title date, the timeline
     * just moves to the new period.
     */
    private void refreshTimeLine() {
        viewModel.applyModifiedCells();

        if (viewModel.getInfoAttendanceScheduleListLiveData().getValue() != null && viewModel.getMediatorLiveData().getValue() != null) {
            applyCheckTypes();

            timeLineView.setData(collectUsers(), viewModel.getMediatorLiveData().getValue().pagination_period);
        } else if (viewModel.getMediatorLiveData().getValue() != null) {
            timeLineView.setProcDate(viewModel.getMediatorLiveData().getValue().pagination_period);
        }
    }

    /**
     * Does nothing until the schedule list exists. dataLoaded is set even if the title date is
     * still null, so the later title-date event goes to refreshTimeLine rather than loading again.
     */
    private void loadTimeLine() {
        if (viewModel.getInfoAttendanceScheduleListLiveData().getValue() != null) {
            viewModel.applyModifiedCells();
            dataLoaded = true;
            if (viewModel.getMediatorLiveData().getValue() != null) {
                applyCheckTypes();

                String sProcDate = viewModel.getMediatorLiveData().getValue().pagination_period;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sProcDate = " + sProcDate);
                timeLineView.setData(collectUsers(), sProcDate);
            }
        }
    }

    /**
     * Each row header sets its user's check type on the timeline. The header's code is turned into
     * an emAtdCheckType, and a null code becomes type_none, so each listed user always gets a
     * value.
     */
    private void applyCheckTypes() {
        if (rowHeaders != null && rowHeaders.size() > 0) {
            for (RowHeader h : (List<RowHeader>)rowHeaders) {
                if (h.getShiftCheckType() != null) {
                    AtdUtility.emAtdCheckType type = AtdUtility.emAtdCheckType.getAtdCheckTypeByCode(h.getShiftCheckType());
                    timeLineView.setCheckType(h.getItemUser(), type);
                } else {
                    timeLineView.setCheckType(h.getItemUser(), AtdUtility.emAtdCheckType.type_none);
                }
            }
        }

    }

    private void bindTimeLineListener() {
        timeLineView.setCallback(timeLineListener);
    }

    // This method should be called only when data is ready
    private List collectUsers() {

        InfoAttendanceScheduleList userList = viewModel.getInfoAttendanceScheduleListLiveData().getValue();

        List<ItemAtdSchUser> lstAtdUser = userList.getUsers();     //所有人員
        List<ItemAtdSchLocation> lstAtdLoc = userList.getLstAtdLoc();     //考勤地點
        List<ItemAtdSchHoliday> lstAtdHoliday = userList.getLstAtdHoliday();  //休假型態
        List<ItemAtdSchClass> lstAtdclass = userList.getLstAtdclass();         //考勤班別

        Map mapLoc = new HashMap();
        Map mapHoliday = new HashMap();
        Map mapClass = new HashMap();

        if(lstAtdLoc != null){
            for (ItemAtdSchLocation iasl: lstAtdLoc){
                mapLoc.put(iasl.getLocSn(),iasl);
            }
        }

        if(lstAtdHoliday != null){
            for (ItemAtdSchHoliday iash: lstAtdHoliday){
                mapHoliday.put(iash.getHolidayTypeSn(),iash);
            }
        }

        for (ItemAtdSchClass iansc:lstAtdclass){
            mapClass.put(iansc.getClassSn(),iansc);
        }

        return lstAtdUser;
    }

    /**
     * Must run before bindTimeLineListener and bind, since both use timeLineView.
     */
    private void initTimeLineView(View root) {
        timeLineView = new AtdTimeLineView(root,null);
    }

    private void bind() {
        // Needs the fragment view to exist, so bind runs from onViewCreated; the context is later
        // cast to AppBaseActivity and ShiftMaintainActivity.
        context = this.getView().getContext();

        // Scoped to the activity, so the same view model instance is shared with
        // ShiftMaintainActivity and with anything else that requests it from that activity.
        viewModel = new ViewModelProvider(getActivity()).get(ShiftMaintainViewModel.class);

        // The observers are tied to the view lifecycle, so they stop with the fragment's view and
        // are added again if the view is rebuilt.
        viewModel.getMediatorLiveData().observe(getViewLifecycleOwner(), new Observer<TitleDate>() {
            @Override
            public void onChanged(TitleDate o) {
                Integer currentMode = viewModel.getCurrentModeLiveData().getValue();
                // The title date changes for every mode. The timeline is touched only when the
                // activity shows this fragment's page.
                if (currentMode != null && currentMode == ShiftMaintainActivity.VP2LIST.DayModeFragment.getIndex()) {
                    if (!dataLoaded) {
                        loadTimeLine();
                    } else {
                        refreshTimeLine();
                    }
                }
            }
        });

        viewModel.getInfoAttendanceScheduleListLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                // The cached fields are refreshed before the timeline is updated, because
                // applyCheckTypes and the timeline callbacks read rowHeaders, groupMap and
                // cellsByUser.
                cellsByUser = viewModel.getWholeCellData();

                calendarList = viewModel.getColumnHeaders();
                rowHeaders = viewModel.getRowHeaders();
                holidayList = viewModel.getCellItems();
                locationMap = viewModel.getClassLiveData().getValue();
                groupMap = viewModel.getGroupLiveData().getValue();

                Integer currentMode = viewModel.getCurrentModeLiveData().getValue();
                if (currentMode != null && currentMode.equals(ShiftMaintainActivity.VP2LIST.DayModeFragment.getIndex())) {
                    if (!dataLoaded) {
                        loadTimeLine();
                    } else {
                        refreshTimeLine();
                    }
                }
            }
        });

        //鎖住按鈕
        viewModel.getModifyLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                // A true value puts the timeline in mode_edit, and anything else returns it to
                // mode_show.
                Boolean bModify = (Boolean) o;
                if (bModify == true) {
                    timeLineView.setActionMode(AtdTimeLineView.emActionMode.mode_edit);

                } else {
                    timeLineView.setActionMode(AtdTimeLineView.emActionMode.mode_show);

                }
            }
        });


        viewModel.getAddTvButtonLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                // The bottom sheet is closed first for both true and false values. After that, an
                // add goes ahead only when a current cell exists and its list is non-empty.
                Boolean isAdd = (Boolean) o;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getAddTvBtn().onChanged.isAdd=" + isAdd);
                ((ShiftMaintainActivity)context).clickCloseSheet();

                Cell cell = viewModel.getCurrentCell();
                if (cell == null) {
                    TraceUtility.traceShowToast(context, "Empty cell!");
                } else {
                    if(cell.getList().size()>0) {
                        // A cell flagged as shift in/out refuses an add: a lock message is shown
                        // and the flow stops before setEachShiftView.
                        boolean bin_out = cell.getIsShiftInOut();
                        if (isAdd && bin_out){
                            String error_msg = context.getResources().getString(R.string.remine_lock_for_wait_shift);
                            ((AppBaseActivity)context).showToast(error_msg);
                            return;
                        }
                        if (isAdd){
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setEachShiftView.getAddTvBtn");
                            // Null tells the view model this is a new shift, not an edit of an
                            // existing item. The bottom sheet API is then called, and the add flag
                            // is set.
                            viewModel.setEachShiftView(null);  //add
                            ((ShiftMaintainActivity)context).callBottomSheetApi(false);
                            viewModel.setIsAdd2(true);
                        }
                    }
                }
            }
        });

        viewModel.getDayModeRefreshDataLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                DayModeUpd dayModeUpd = (DayModeUpd) o;
                // The edit type arrives as an enum constant name. A name that ShiftEditType does
                // not define makes valueOf throw IllegalArgumentException.
                ItemZallaVo.ShiftEditType currentStatus = ItemZallaVo.ShiftEditType.valueOf(dayModeUpd.shiftEditType);

                viewModel.applyModifiedCells();

                // For add_class, remove_class, feedback_warn_icon and any other type not listed
                // here, the timeline is first reloaded from the current data, and then the
                // type-specific step below runs on top. For example, add_class runs setData and
                // then addSchedule.
                if (currentStatus != ItemZallaVo.ShiftEditType.none && currentStatus != ItemZallaVo.ShiftEditType.remove_location && currentStatus != ItemZallaVo.ShiftEditType.replace_class) {
                    if (viewModel.getInfoAttendanceScheduleListLiveData().getValue() != null && viewModel.getMediatorLiveData().getValue() != null) {
                        timeLineView.setData(collectUsers(), viewModel.getMediatorLiveData().getValue().pagination_period);
                    }
                }

                if (currentStatus == ItemZallaVo.ShiftEditType.none || currentStatus == ItemZallaVo.ShiftEditType.remove_location || currentStatus == ItemZallaVo.ShiftEditType.replace_class) {
                    // These three types only reset the timeline's period and keep its current
                    // rows.
                    timeLineView.setProcDate(viewModel.getMediatorLiveData().getValue().pagination_period);
                }
                else if (currentStatus == ItemZallaVo.ShiftEditType.remove_class) {
                    // Removal needs both the user and the item. When either is missing, the
                    // timeline is left unchanged and an error toast is shown.
                    if (dayModeUpd.currentAtdSchUser != null && dayModeUpd.targetItem != null) {
                        timeLineView.removeSchedule(dayModeUpd.currentAtdSchUser, dayModeUpd.targetItem);
                    }
                    else {
                        TraceUtility.traceShowToast(context, "reomve_class error!");
                    }
                }
                else if (currentStatus == ItemZallaVo.ShiftEditType.add_class) {
                    timeLineView.addSchedule(dayModeUpd.iUser_sn, dayModeUpd.targetItem);
                }
                else if (currentStatus == ItemZallaVo.ShiftEditType.feedback_warn_icon) {
                    // A warning-icon update only re-applies each user's check type.
                    applyCheckTypes();
                } else {
                    TraceUtility.traceShowToast(context, "undefine dayModeUpd!");
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prepareState();

        initTimeLineView(view);

        bindTimeLineListener();

        // Runs last, because its observers can fire right away with values already held and would
        // then call into timeLineView and its callback.
        bind();
    }

}
