/*
 * Holds the three pick lists of a shift schedule screen (work classes, locations and holiday
 * types) as LiveData, and merges them into one ordered map that observers read through
 * getCombinedShifts. On creation it wires the merge and loads each list from the app cache for the
 * current tab. updateFromDetail later rebuilds all three from a server detail object, keeping only
 * the classes and locations marked as in this group, then sets them and writes them back to the
 * cache. A SavedStateHandle keeps the show-button flag across process recreation.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.atd.shiftsche.adapter.ShiftScheBottomSheetAdapter;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item_atd.base.ItemZallaVoEdit;
import com.zallalio.servicejdc.app.utilities.ColorUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShiftScheWorkShiftViewModel extends AndroidViewModel {
    /**
     * Tab index passed to every cache read, write and remove, so each tab keeps its own entries;
     * the constructor loads with 0 because setTabIndex can only run afterwards.
     */
    private int tabIndex = 0;

    // 各自獨立的 LiveData
    private final MutableLiveData<List<InfoGetZallaVoDetail.Detail>> classList;
    private final MutableLiveData<List<InfoGetZallaVoDetail.Detail>> locationList;
    private final MutableLiveData<List<InfoGetZallaVoDetail.Detail>> holidayList;
    /**
     * Filter switches. Both start false and nothing in this class changes them, so only items
     * whose inThisGroup is "Y" are kept.
     */
    private final MutableLiveData<Boolean> showAllClasses;
    private final MutableLiveData<Boolean> showAllLocations;

    // 合併結果
    private final MediatorLiveData<Map<ShiftListType, List<InfoGetZallaVoDetail.Detail>>> combinedShifts;

    private final SavedStateHandle savedState;
    private final AppMain appMain;

    public enum ShiftListType {
        CLASS,      // 班別
        LOCATION,   // 地點
        HOLIDAY     // 休假類型
    }

    /**
     * Sources are added first, then the cached lists are set; LiveData.setValue there means the
     * view model must be created on the main thread.
     */
    public ShiftScheWorkShiftViewModel(@NonNull Application application, SavedStateHandle savedState) {
        super(application);

        // 初始化 LiveData
        this.classList = new MutableLiveData<>();
        this.locationList = new MutableLiveData<>();
        this.holidayList = new MutableLiveData<>();
        this.showAllClasses = new MutableLiveData<>(false);
        this.showAllLocations = new MutableLiveData<>(false);
        this.combinedShifts = new MediatorLiveData<>();
        this.savedState = savedState;


        // The application context is cast to AppMain, which owns the cache calls used below.
        this.appMain = (AppMain) application.getApplicationContext();

        // 設定 MediatorLiveData 來源
        setupSources();

        // 從本地快取載入清單
        loadAllLists();
    }

    /**
     * 建立包含所有清單的 Map
     */
    private Map<ShiftListType, List<InfoGetZallaVoDetail.Detail>> buildShiftMap() {
        // Missing values become empty lists, so the map always holds all three keys in CLASS,
        // LOCATION, HOLIDAY order.
        Map<ShiftListType, List<InfoGetZallaVoDetail.Detail>> map = new LinkedHashMap<>();
        map.put(ShiftListType.CLASS, classList.getValue() != null ? classList.getValue() : new ArrayList<>());
        map.put(ShiftListType.LOCATION, locationList.getValue() != null ? locationList.getValue() : new ArrayList<>());
        map.put(ShiftListType.HOLIDAY, holidayList.getValue() != null ? holidayList.getValue() : new ArrayList<>());
        return map;
    }

    /**
     * 設定資料來源
     */
    private void setupSources() {
        // Each source rebuilds the whole map from all three lists, not just the changed one, and
        // only while combinedShifts has an active observer. An initial map is also posted at once;
        // at that point all three lists are still unset, so each entry is empty.
        combinedShifts.addSource(classList, list -> combinedShifts.postValue(buildShiftMap()));
        combinedShifts.addSource(locationList, list -> combinedShifts.postValue(buildShiftMap()));
        combinedShifts.addSource(holidayList, list -> combinedShifts.postValue(buildShiftMap()));

        // 初始化
        combinedShifts.postValue(buildShiftMap());
    }

    /**
     * 觀察合併後的所有清單
     */
    public MediatorLiveData<Map<ShiftListType, List<InfoGetZallaVoDetail.Detail>>> getCombinedShifts() {
        return combinedShifts;
    }

    /**
     * 取得是否顯示按鈕
     */
    public boolean isShowButton() {
        // The first call seeds the key with false, so a missing value reads as false.
        if (!savedState.contains("SV_isShowButtom")) {
            savedState.set("SV_isShowButtom", false);
        }
        Boolean result = (Boolean) savedState.getLiveData("SV_isShowButtom").getValue();
        return result != null && result;
    }

    public void setTabIndex(int index) {
        tabIndex = index;
    }

    public void setShowButton(Boolean stateData) {
        savedState.set("SV_isShowButtom", stateData);
    }

    /**
     * 從 InfoGetZallaVoDetail 同時更新好幾個 shift list（或清單），
     * 並在更新後儲存到本地。
     *
     * @param detail 來源資料
     */
    public void updateFromDetail(InfoGetZallaVoDetail detail) {
        // A null detail leaves the lists and the cache unchanged. All three lists are built before
        // any is set, and setValue requires the main thread. With an active observer, each set
        // posts a map, and postValue may merge these into one delivery of the final map.
        if (detail == null) {
            return;
        }

        // 1. 準備三個欲更新的清單
        List<InfoGetZallaVoDetail.Detail> classes = buildClassDetails(detail);
        List<InfoGetZallaVoDetail.Detail> locations = buildLocationDetails(detail);
        List<InfoGetZallaVoDetail.Detail> holidays = buildHolidayDetails(detail);

        // 2. 更新各自的 LiveData
        classList.setValue(classes);
        locationList.setValue(locations);
        holidayList.setValue(holidays);

        // 3. 儲存個別資料到本地
        saveAllLists();
    }

    /**
     * 建構班別清單中的 Detail
     */
    private List<InfoGetZallaVoDetail.Detail> buildClassDetails(InfoGetZallaVoDetail detail) {
        boolean showAll = showAllClasses.getValue() != null && showAllClasses.getValue();

        // --- 班別清單
        List<InfoGetZallaVoDetail.Detail> classes = new ArrayList<>();
        if (detail.getAtdClass() != null) {
            for (InfoGetZallaVoDetail.SchClass item : detail.getAtdClass()) {

                // Example: with showAll false, a class whose inThisGroup is "y" is kept, while one
                // with null or "N" is skipped.
                if (showAll || "Y".equalsIgnoreCase(item.getInThisGroup())) {
                    classes.add(classToDetail(item));
                }
            }
        }

        return classes;
    }

    private InfoGetZallaVoDetail.Detail classToDetail(InfoGetZallaVoDetail.SchClass item) {
        InfoGetZallaVoDetail.Detail itemAtdSchDetail = new InfoGetZallaVoDetail.Detail();
        itemAtdSchDetail.setClassSn(item.getClassSn());
        itemAtdSchDetail.setShiftName(item.getClassName());
        itemAtdSchDetail.setShiftColor(ColorUtility.parseColorOrFallback(item.getClassColor(), "#FFFDE7"));
        itemAtdSchDetail.setWorkinTime(item.getWorkinTime());
        itemAtdSchDetail.setWorkoffTime(item.getWorkoffTime());
        itemAtdSchDetail.setWorktimeMinutes(item.getWorktimeMinutes());

        // Class entries carry location "0" and are marked as not an off day.
        itemAtdSchDetail.setLocSn("0");
        itemAtdSchDetail.setIsOffday("N");

        itemAtdSchDetail.setShiftType(ShiftScheBottomSheetAdapter.BottomShiftType.work_shift.getCode());
        itemAtdSchDetail.setShiftEditType(ItemZallaVoEdit.ShiftEditType.none.getCode());
        return itemAtdSchDetail;
    }

    /**
     * 建構休假清單中的 Detail
     */
    private List<InfoGetZallaVoDetail.Detail> buildHolidayDetails(InfoGetZallaVoDetail detail) {
        // --- 休假清單
        List<InfoGetZallaVoDetail.Detail> holidays = new ArrayList<>();
        if (detail.getAtdHoliday() != null) {
            // Holiday types are not filtered; every one is added.
            for (InfoGetZallaVoDetail.Holiday item : detail.getAtdHoliday()) {
                holidays.add(holidayToDetail(item));
            }
        }

        return holidays;
    }

    private InfoGetZallaVoDetail.Detail holidayToDetail(InfoGetZallaVoDetail.Holiday item) {
        InfoGetZallaVoDetail.Detail itemAtdSchDetail = new InfoGetZallaVoDetail.Detail();
        itemAtdSchDetail.setHolidayTypeSn(item.getHolidayTypeSn());
        itemAtdSchDetail.setShiftName(item.getHolidayTypeName());
        itemAtdSchDetail.setShiftColor(ColorUtility.parseColorOrFallback(item.getColor(), "#FFFDE7"));
        itemAtdSchDetail.setClassSn("");
        itemAtdSchDetail.setLocSn("0");

        // Holiday entries are the only ones marked as an off day, with an empty class and location
        // "0".
        itemAtdSchDetail.setIsOffday("Y");
        itemAtdSchDetail.setShiftType(ShiftScheBottomSheetAdapter.BottomShiftType.holiday_shift.getCode());
        itemAtdSchDetail.setShiftEditType(ItemZallaVoEdit.ShiftEditType.none.getCode());
        return itemAtdSchDetail;
    }

    /**
     * 建構地點清單中的 Detail
     */
    private List<InfoGetZallaVoDetail.Detail> buildLocationDetails(InfoGetZallaVoDetail detail) {
        boolean showAll = showAllLocations.getValue() != null && showAllLocations.getValue();

        // --- 地點清單
        List<InfoGetZallaVoDetail.Detail> locations = new ArrayList<>();
        if (detail.getAtdLocation() != null) {
            for (InfoGetZallaVoDetail.Location item : detail.getAtdLocation()) {

                if (showAll || "Y".equalsIgnoreCase(item.getInThisGroup())) {
                    locations.add(locationToDetail(item));
                }
            }
        }

        return locations;
    }

    private InfoGetZallaVoDetail.Detail locationToDetail(InfoGetZallaVoDetail.Location item) {
        InfoGetZallaVoDetail.Detail itemAtdSchDetail = new InfoGetZallaVoDetail.Detail();
        itemAtdSchDetail.setLocSn(item.getLocSn());
        itemAtdSchDetail.setShiftName(item.getLocName());
        // Both colour arguments are constants, so every location entry gets the same colour
        // whatever the item holds.
        itemAtdSchDetail.setShiftColor(ColorUtility.parseColorOrFallback("#FFC15811", "#FFFFF8E1"));
        itemAtdSchDetail.setClassSn("");
        itemAtdSchDetail.setIsOffday("N");

        itemAtdSchDetail.setShiftType(ShiftScheBottomSheetAdapter.BottomShiftType.location_shift.getCode());
        itemAtdSchDetail.setShiftEditType(ItemZallaVoEdit.ShiftEditType.none.getCode());
        return itemAtdSchDetail;
    }

    /**
     * Removes the three cache entries for the current tab only; the LiveData lists and the merged
     * map keep their values.
     */
    public void clearAll() {
        clearCache("SHIFT_LIST_CLASS");
        clearCache("SHIFT_LIST_LOCATION");
        clearCache("SHIFT_LIST_HOLIDAY");
    }

    /**
     * Reposts the map from the current list values without reading the cache.
     */
    public void refreshShifts() {
        // 手動刷新合併資料
        combinedShifts.postValue(buildShiftMap());
    }

    private List<InfoGetZallaVoDetail.Detail> loadList(String cacheType) {
        // Only the first cached entry is read; an empty or missing cache gives an empty list.
        List<ItemAppTransation> cache = appMain.getCacheDataByType(cacheType, false, tabIndex);
        if (cache != null && !cache.isEmpty()) {
            return InfoGetZallaVoDetail.Detail.convStringToList(cache.get(0).getTdata());
        }
        return new ArrayList<>();
    }

    private void loadAllLists() {
        classList.setValue(loadList("SHIFT_LIST_CLASS"));
        locationList.setValue(loadList("SHIFT_LIST_LOCATION"));
        holidayList.setValue(loadList("SHIFT_LIST_HOLIDAY"));
    }

    private void saveList(String cacheType, List<InfoGetZallaVoDetail.Detail> data) {
        // An empty or null list removes the cache entry instead of storing an empty JSON array. A
        // non-empty list is stored as a single transaction, which loadList reads back at index 0.
        if (data != null && !data.isEmpty()) {
            String json = InfoGetZallaVoDetail.Detail.convListToString(data);
            List<ItemAppTransation> list = new ArrayList<>();
            list.add(appMain.createAtdTransation(cacheType, json));
            appMain.setCacheDataByTypeWithAlarm(cacheType, list, false, tabIndex, false);
        } else {
            clearCache(cacheType);
        }
    }

    /**
     * Reads back the values updateFromDetail has just set; setValue is synchronous, so they are
     * already current here.
     */
    private void saveAllLists() {
        saveList("SHIFT_LIST_CLASS", classList.getValue());
        saveList("SHIFT_LIST_LOCATION", locationList.getValue());
        saveList("SHIFT_LIST_HOLIDAY", holidayList.getValue());
    }

    private void clearCache(String cacheType) {
        appMain.removeCacheDataByType(cacheType, false, tabIndex);
    }
}
