/*
 * Turns schedule and attendance-parameter data into grouped shift lists for a bottom sheet,
 * keeping all of its maps and inputs in a SavedStateHandle. Callers store inputs with
 * setScheduleInfos, setParamList and setCheckInThisGroup; two observers registered on
 * resultLiveData rebuild keyed lists in the bottom-sheet map, then groupByType condenses them into
 * the result map that getResultData and getCombinedShifts read. The in-group flag is read when an
 * observer runs, not observed, so it must be set before the schedule data it should filter.
 * resultLiveData itself carries only values passed to publishResult.
 */
package app.zallavo;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.zallalio.servicejdc.app.atd.shiftcreate.bottomsheet.ShiftCreateShiftAdapter;
import com.zallalio.servicejdc.app.info.InfoAtdEmpOneScheduleInfos;
import com.zallalio.servicejdc.app.info.InfoAttendanceParamList;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdPreSchDetail;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListClass;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListHoliday;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchClass;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLocation;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ColorUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BottomSheetViewModel extends ViewModel {
    /**
     * Log tag that groupByType passes to TraceUtility for each map entry.
     */
    private static final String TAG = "BottomSheetViewModel";
    /**
     * Single store for the bottom-sheet map, the result map and the three inputs; values set here
     * reach the LiveData that getLiveData returns for the same key.
     */
    private final SavedStateHandle savedState;
    /**
     * Emits only what publishResult posts; its two sources just trigger rebuilding of the saved
     * maps.
     */
    private final MediatorLiveData<Map<Integer, List<ItemGetAtdPreSchDetail>>> resultLiveData;
    private MutableLiveData<List<?>> listData;
    private ShiftItemCallback listener;

    public BottomSheetViewModel(SavedStateHandle savedStateHandle) {
        this.savedState = savedStateHandle;
        this.listData = new MutableLiveData<>();
        this.resultLiveData = new MediatorLiveData<>();
        // MediatorLiveData observes its sources only while resultLiveData has an active observer,
        // so this rebuild runs only then.
        resultLiveData.addSource(getScheduleInfosLiveData(), new Observer<InfoAtdEmpOneScheduleInfos>() {
            @Override
            public void onChanged(InfoAtdEmpOneScheduleInfos infoAtdEmpOneScheduleInfos) {
                if (infoAtdEmpOneScheduleInfos != null) {
                    List<ItemGetAtdPreSchDetail> dataList = new ArrayList<>();
                    if (infoAtdEmpOneScheduleInfos.getAtdClasses() != null && infoAtdEmpOneScheduleInfos.getAtdClasses().size() > 0) {
                        for (ItemAtdEmpOneSchClass classClass : infoAtdEmpOneScheduleInfos.getAtdClasses()) {
                            ItemGetAtdPreSchDetail detail = null;
                            // Keeps classes whose in-group mark matches the flag: a true or unset
                            // (null) flag keeps "Y" entries, and only an explicit false keeps "N"
                            // entries; e.g. flag null with mark "N" drops the class.
                            if ((!Boolean.FALSE.equals(getCheckInThisGroupLiveData().getValue()) && "Y".equals(classClass.getInThisGroup())) || (Boolean.FALSE.equals(getCheckInThisGroupLiveData().getValue()) && "N".equals(classClass.getInThisGroup()))) {
                                detail = new ItemGetAtdPreSchDetail();
                                // The class serial arrives as a string; a non-numeric or null
                                // value makes parseInt throw NumberFormatException and aborts the
                                // rebuild.
                                detail.setClassSn(Integer.parseInt(classClass.getClassSn()));
                                detail.setLocSn(0);
                                detail.setWorkinTime(classClass.getWorkinTime());
                                detail.setWorkoffTime(classClass.getWorkoffTime());
                                detail.setWorktimeMinutes(classClass.getWorktimeMinutes());
                                detail.setShiftName(classClass.getClassName());
                                detail.setShiftColor(ColorUtility.parseColorOrFallback(classClass.getClassColor(), "#FFFFF8E1"));
                            }
                            if (detail != null) {
                                dataList.add(detail);
                            }
                        }
                        // Stores a copy under key 1 by mutating the shared map directly, without
                        // re-setting the saved entry; the put for key 2 below, made on either
                        // branch, re-sets it.
                        getBottomSheetData().put(1, new ArrayList<>(dataList));
                    } else {
                        // With no classes, key 1 becomes empty and replaces any earlier shifts.
                        putBottomSheetItems(1, new ArrayList<>());
                    }
                    // The list can be reused because key 1 received a copy.
                    dataList.clear();
                    if (infoAtdEmpOneScheduleInfos.getLocation() != null && infoAtdEmpOneScheduleInfos.getLocation().size() > 0) {
                        for (ItemAtdEmpOneSchLocation location : infoAtdEmpOneScheduleInfos.getLocation()) {
                            ItemGetAtdPreSchDetail detail = null;
                            // Same in-group rule as for classes.
                            if ((!Boolean.FALSE.equals(getCheckInThisGroupLiveData().getValue()) && "Y".equals(location.getInThisGroup())) || (Boolean.FALSE.equals(getCheckInThisGroupLiveData().getValue()) && "N".equals(location.getInThisGroup()))) {
                                detail = new ItemGetAtdPreSchDetail();
                                detail.setIsOffday("N");
                                // The location serial must also parse as an integer.
                                detail.setLocSn(Integer.parseInt(location.getLocSn()));
                                detail.setShiftName(location.getLocName());
                                // Every location gets the same default location color rather than
                                // one of its own.
                                detail.setShiftColor(ColorUtility.parseColorOrFallback(ItemZallaVo.ShiftEditType.def_location_color.getColor(), "#FFFFF8E1"));
                            }
                            if (detail != null) {
                                dataList.add(detail);
                            }
                        }
                        putBottomSheetItems(2, new ArrayList<>(dataList));
                    } else {
                        putBottomSheetItems(2, new ArrayList<>());
                    }
                    // Grouping reads the whole bottom-sheet map, so holidays stored earlier by the
                    // parameter observer carry into the saved result.
                    saveResult(groupByType(getBottomSheetData()));
                }
            }
        });

        resultLiveData.addSource(getParamListLiveData(), new Observer<InfoAttendanceParamList>() {
            @Override
            public void onChanged(InfoAttendanceParamList infoAttendanceParamList) {
                if (infoAttendanceParamList != null) {
                    List<ItemGetAtdPreSchDetail> dataList = new ArrayList<>();
                    if (infoAttendanceParamList.getAtdClass() != null && infoAttendanceParamList.getAtdClass().size() > 0) {
                        for (ItemAtdParaListClass aClass : infoAttendanceParamList.getAtdClass()) {
                            // Unlike the schedule path, every class is taken with no in-group
                            // filter, and its serial is passed on without parsing.
                            ItemGetAtdPreSchDetail detail = new ItemGetAtdPreSchDetail();
                            detail.setIsOffday("N");
                            detail.setClassSn(aClass.getAtclassSn());
                            detail.setLocSn(0);
                            detail.setWorkinTime(aClass.getAtclassStartwork());
                            detail.setWorkoffTime(aClass.getAtclassEndwork());
                            detail.setShiftName(aClass.getAtclassName());
                            detail.setShiftColor(ColorUtility.parseColorOrFallback(aClass.getAtclassColor(), "#FFFFF8E1"));
                            dataList.add(detail);
                        }
                        // Classes go under key 4, which never reaches the grouped result.
                        putBottomSheetItems(4, new ArrayList<>(dataList));
                        // Cleared so the holiday loop starts empty; with no classes the list is
                        // already empty.
                        dataList.clear();
                    }
                    // With no holidays, key 3 is not written and keeps whatever an earlier update
                    // stored.
                    if (infoAttendanceParamList.getAtdHoliday() != null && infoAttendanceParamList.getAtdHoliday().size() > 0) {
                        for (ItemAtdParaListHoliday holiday : infoAttendanceParamList.getAtdHoliday()) {
                            ItemGetAtdPreSchDetail detail = new ItemGetAtdPreSchDetail();
                            detail.setIsOffday("Y");
                            detail.setHolidayTypeSn(holiday.getHolidayTypeSn());
                            detail.setLocSn(0);
                            detail.setShiftName(holiday.getHolidayTypeName());
                            detail.setShiftColor(ColorUtility.parseColorOrFallback(holiday.getColor(), "#FFFFF8E1"));
                            dataList.add(detail);
                        }
                        if (dataList.size() > 0) {
                            putBottomSheetItems(3, new ArrayList<>(dataList));
                        }
                    }
                    saveResult(groupByType(getBottomSheetData()));
                }
            }
        });
    }

    // Keys: 1 = work shifts, 2 = locations, 3 = holidays; other keys are left out.
    private Map<Integer, List<ItemGetAtdPreSchDetail>> groupByType(Map<Integer, List<ItemGetAtdPreSchDetail>> map) {
        // LinkedHashMap keeps keys in the order 1, 2, 3 for callers that iterate it.
        final Map<Integer, List<ItemGetAtdPreSchDetail>> resultMapData = new LinkedHashMap<>();
        final List<ItemGetAtdPreSchDetail> workShiftList = new ArrayList<>();
        final List<ItemGetAtdPreSchDetail> locationShiftList = new ArrayList<>();
        final List<ItemGetAtdPreSchDetail> holidayShiftList = new ArrayList<>();

        // Each key's entries are copied into fresh lists, but the detail objects are shared with
        // the input map, so later setShiftType calls change both.
        for (Map.Entry<Integer, List<ItemGetAtdPreSchDetail>> map_ : map.entrySet()) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "map = " + map_.getKey() + "/" + map_.getValue());
            // The comparison unboxes the Integer key; skipping empty lists changes nothing, since
            // adding an empty list would add nothing.
            if (map_.getKey() == 1 && !map_.getValue().isEmpty()) {
                workShiftList.addAll(map_.getValue());
            } else if (map_.getKey() == 2 && !map_.getValue().isEmpty()) {
                locationShiftList.addAll(map_.getValue());
            } else if (map_.getKey() == 3 && !map_.getValue().isEmpty()) {
                holidayShiftList.addAll(map_.getValue());
            }
        }
        // All three keys are always present, with empty lists where nothing matched; e.g. input
        // {2=[a], 4=[b]} yields {1=[], 2=[a], 3=[]}.
        resultMapData.put(1, workShiftList);
        resultMapData.put(2, locationShiftList);
        resultMapData.put(3, holidayShiftList);

        return resultMapData;
    }

    /**
     * Empties the shared map in place, then re-sets it so observers of that key see the change;
     * the result map is left as it was.
     */
    public void clearBottomSheet() {
        getBottomSheetData().clear();
        savedState.set(KEYS.SV_mapBottomSheetData, getBottomSheetData());
    }

    public MediatorLiveData<Map<Integer, List<ItemGetAtdPreSchDetail>>> getResultLiveData() {
        return resultLiveData;
    }

    public ShiftItemCallback getListener() {
        return listener;
    }

    /**
     * Tags each detail with its bottom-sheet type, then returns work shifts followed by holidays;
     * locations are tagged but left out of the list.
     */
    public List<ItemGetAtdPreSchDetail> getCombinedShifts() {
        final Map<Integer, List<ItemGetAtdPreSchDetail>> map = getResultData();
        // An empty map, as created on first access by getResultData, yields an empty list.
        if (map != null && !map.isEmpty()) {
            // Expects keys 1 to 3, which groupByType always stores; a result map missing one
            // throws NullPointerException here.
            for (ItemGetAtdPreSchDetail workDetail : map.get(1)) {
                // Tagging changes the stored detail objects themselves, not copies.
                workDetail.setShiftType(ShiftCreateShiftAdapter.BottomShiftType.work_shift.getCode());
            }
            for (ItemGetAtdPreSchDetail locationDetail : map.get(2)) {
                locationDetail.setShiftType(ShiftCreateShiftAdapter.BottomShiftType.location_shift.getCode());
            }
            for (ItemGetAtdPreSchDetail holidayDetail : map.get(3)) {
                holidayDetail.setShiftType(ShiftCreateShiftAdapter.BottomShiftType.holiday_shift.getCode());
            }
            List<ItemGetAtdPreSchDetail> combinedShiftsList = new ArrayList<>();
            List<ItemGetAtdPreSchDetail> workShiftList = map.get(1);
            List<ItemGetAtdPreSchDetail> holidayShiftList = map.get(3);
            if (workShiftList != null) {
                combinedShiftsList.addAll(workShiftList);
            }
            if (holidayShiftList != null) {
                combinedShiftsList.addAll(holidayShiftList);
            }
            return combinedShiftsList;
        } else {
            return new ArrayList<>();
        }
    }

    // LiveData Getters
    public MutableLiveData<InfoAtdEmpOneScheduleInfos> getScheduleInfosLiveData() {
        // The handle-backed LiveData for this key; set calls on the key reach the schedule
        // observer.
        return savedState.getLiveData(KEYS.SV_infoAtdEmpOneScheduleInfosMutableLiveData);
    }

    public MutableLiveData<InfoAttendanceParamList> getParamListLiveData() {
        return savedState.getLiveData(KEYS.SV_infoAttendanceParamListMutableLiveData);
    }

    /**
     * Not a source of resultLiveData: changing the flag does not rebuild the lists until a source
     * emits again.
     */
    public MutableLiveData<Boolean> getCheckInThisGroupLiveData() {
        return savedState.getLiveData(KEYS.SV_isCheckInThisGroup);
    }

    /**
     * Creates and stores an empty LinkedHashMap on first use, then returns the stored instance
     * itself, so callers mutate saved state directly.
     */
    public Map<Integer, List<ItemGetAtdPreSchDetail>> getBottomSheetData() {
        if (!savedState.contains(KEYS.SV_mapBottomSheetData)) {
            savedState.set(KEYS.SV_mapBottomSheetData, new LinkedHashMap<>());
        }
        return savedState.<Map<Integer, List<ItemGetAtdPreSchDetail>>>getLiveData(KEYS.SV_mapBottomSheetData).getValue();
    }

    /**
     * Same lazy creation as getBottomSheetData; before any rebuild this returns an empty map.
     */
    public Map<Integer, List<ItemGetAtdPreSchDetail>> getResultData() {
        if (!savedState.contains(KEYS.SV_resultMapBottomSheetData)) {
            savedState.set(KEYS.SV_resultMapBottomSheetData, new LinkedHashMap<Integer, List<ItemGetAtdPreSchDetail>>());
        }
        return savedState.<Map<Integer, List<ItemGetAtdPreSchDetail>>>getLiveData(KEYS.SV_resultMapBottomSheetData).getValue();
    }

    /**
     * Tags details by key, then posts the map, which reaches resultLiveData observers later on the
     * main thread; a non-null map needs keys 1 to 3, while a null map skips tagging and posts
     * null.
     */
    public void publishResult(Map<Integer, List<ItemGetAtdPreSchDetail>> map) {
        if (map != null) {
            for (ItemGetAtdPreSchDetail workDetail : map.get(1)) {
                workDetail.setShiftType(ShiftCreateShiftAdapter.BottomShiftType.work_shift.getCode());
            }
            for (ItemGetAtdPreSchDetail locationDetail : map.get(2)) {
                locationDetail.setShiftType(ShiftCreateShiftAdapter.BottomShiftType.location_shift.getCode());
            }
            for (ItemGetAtdPreSchDetail holidayDetail : map.get(3)) {
                holidayDetail.setShiftType(ShiftCreateShiftAdapter.BottomShiftType.holiday_shift.getCode());
            }
        }
        resultLiveData.postValue(map);
    }

    public void setListener(ShiftItemCallback listener) {
        this.listener = listener;
    }

    /**
     * Keeps only holidays whose enable flag equals "Y" ignoring case, e.g. "y" stays while "N" or
     * null is dropped; a null holiday list becomes empty, and a null argument throws.
     */
    public void setParamList(InfoAttendanceParamList infoAttendanceParamList) {
        List<ItemAtdParaListHoliday> atdHoliday = new ArrayList<>();
        if (infoAttendanceParamList.getAtdHoliday() != null) {
            for (ItemAtdParaListHoliday item : infoAttendanceParamList.getAtdHoliday()) {
                if ("Y".equalsIgnoreCase(item.getIsEnable())) {
                    atdHoliday.add(item);
                }
            }
        }
        // Replaces the list on the caller's own object, then storing it notifies the parameter
        // observer.
        infoAttendanceParamList.setAtdHoliday(atdHoliday);
        savedState.set(KEYS.SV_infoAttendanceParamListMutableLiveData, infoAttendanceParamList);
    }

    /**
     * Set the in-group flag first, because the schedule observer reads it at the moment this value
     * arrives.
     */
    public void setScheduleInfos(InfoAtdEmpOneScheduleInfos infos) {
        savedState.set(KEYS.SV_infoAtdEmpOneScheduleInfosMutableLiveData, infos);
    }

    /**
     * Until first set, this key's LiveData holds null, which the observers treat like true.
     */
    public void setCheckInThisGroup(boolean b) {
        savedState.set(KEYS.SV_isCheckInThisGroup, b);
    }

    /**
     * setValue must be called on the main thread.
     */
    public void setListData(List<?> list) {
        listData.setValue(list);
    }


    /**
     * Re-setting the same map after the put notifies this key's LiveData, which an in-place change
     * alone would not.
     */
    public void putBottomSheetItems(int shiftType, List<ItemGetAtdPreSchDetail> detailList) {
        this.getBottomSheetData().put(shiftType, detailList);
        savedState.set(KEYS.SV_mapBottomSheetData, getBottomSheetData());
    }

    /**
     * Stores the map as given, without copying it.
     */
    public void saveResult(Map<Integer, List<ItemGetAtdPreSchDetail>> resultData) {
        savedState.set(KEYS.SV_resultMapBottomSheetData, resultData);
    }


    /**
     * Keys under which savedState holds each value; the two map keys hold the raw bottom-sheet map
     * and its grouped form.
     */
    private static class KEYS {

        private static final String SV_mapBottomSheetData = "SV_mapBottomSheetData";
        private static final String SV_resultMapBottomSheetData = "SV_resultMapBottomSheetData";

        private static final String SV_infoAtdEmpOneScheduleInfosMutableLiveData = "SV_infoAtdEmpOneScheduleInfosMutableLiveData";
        private static final String SV_infoAttendanceParamListMutableLiveData = "SV_infoAttendanceParamListMutableLiveData";
        private static final String SV_isCheckInThisGroup = "SV_isCheckInThisGroup";
    }

    /**
     * Callback stored through setListener and returned by getListener.
     */
    public interface ShiftItemCallback {
        void onDetailChanged(int workShiftType, ItemGetAtdPreSchDetail shiftList);
    }
}
