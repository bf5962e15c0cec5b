/*
 * Builds the bottom-sheet lists of shifts, locations and holidays for the shift schedule screen.
 * It merges two inputs kept in the SavedStateHandle: the employee's own schedule and the
 * attendance parameter list. Each input is turned into ItemZallaVo lists stored under numbered
 * slots in slotMap, and each slot write is also saved to the app cache. mergeSlots then folds
 * slots 1 to 6 into a result map keyed 1 to 3. publish tags each item's drag type, updates the
 * class-count text and posts the result through combinedLiveData. The all-class, all-location and
 * filter flags live in the SavedStateHandle and decide which slots fill result keys 1 and 2.
 */
package app.atd.shiftschedule;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.atd.shiftmaintain.bottomsheet.ShiftAdapter;
import com.zallalio.servicejdc.app.info.InfoAtdEmpOneScheduleInfos;
import com.zallalio.servicejdc.app.info.InfoAttendanceParamList;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListClass;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListHoliday;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListLocation;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchClass;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLocation;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ColorUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Slot numbers follow the labels in logSlotState: 1 personal classes, 2 personal locations, 3
 * holidays, 4 all classes, 5 filtered classes, 6 all locations. Only keys 1 to 3 reach the
 * published result.
 */
public class ShiftScheduleViewModel extends AndroidViewModel {

    private static final String logTag= "b";
    private final SavedStateHandle savedState;

    private final AppMain appMain;
    /**
     * Passed unchanged to every appMain cache read, write and remove call, so setCacheMode must
     * run before those calls to affect them.
     */
    private int cacheMode = 0;

    //個人所有類別
    private MutableLiveData listLiveData;

    /**
     * Only stored by setListener and returned by getListener; no call on it is shown here.
     */
    private SlotListener listener;

    //合併有資料slot值
    private final MediatorLiveData combinedLiveData; // 含所有 source

    /**
     * Stays null until getSlotMap first runs, which builds it and refills slots 1 to 6 from the
     * cache; setSlot also calls getSlotMap first, so a write never starts from an empty map while
     * cached data exists.
     */
    private Map slotMap = null; // source 儲存
    /**
     * Holds the latest merged map; setResultMap caches keys 1 to 3 on every assignment, and
     * getResultMap rebuilds it from the cache when it is null.
     */
    public Map resultMap= null; // source 儲存

    /**
     * The two addSource observers below run only while combinedLiveData has an active observer, as
     * MediatorLiveData behaves. Their slot writes and setResultMap calls do not post to
     * combinedLiveData; only publish does that.
     */
    public ShiftScheduleViewModel(@NonNull Application application, SavedStateHandle savedStateHandle) {
        super(application);
        AppUtility.setShowLanguage(application);
        appMain = (AppMain) application.getApplicationContext();
        savedState = savedStateHandle;
        listLiveData = new MutableLiveData<>();
        combinedLiveData = new MediatorLiveData<>();

        //addSource1：個人排班資訊回來的結果
        combinedLiveData.addSource(getInfoAtdEmpOneScheduleInfosLiveData(), (Observer<InfoAtdEmpOneScheduleInfos>) infos -> {

            // A null schedule value leaves every slot and the result map unchanged.
            if (infos != null) {
                // One working list is reused for classes and then locations; each slot gets a new
                // ArrayList copy, so the clear() below does not empty a list that is already
                // stored.
                List<ItemZallaVo> chearList1 = new ArrayList<>();

                //組裝ATD_CLASS
                if (infos.getAtdClasses() != null && infos.getAtdClasses().size()>0) {
                    //新增上班類別
                    for (ItemAtdEmpOneSchClass item : infos.getAtdClasses()) {
                        ItemZallaVo sc = new ItemZallaVo();
                        // parseInt throws NumberFormatException for a non-numeric class serial,
                        // which stops this observer before any slot is written.
                        sc.setClassSn(Integer.parseInt(item.getClassSn()));
                        sc.setLocSn(0);
                        sc.setWorkinTime(item.getWorkinTime());
                        sc.setWorkoffTime(item.getWorkoffTime());
                        sc.setWorktimeMinutes(item.getWorktimeMinutes());
                        sc.setShiftName(item.getClassName());
                        sc.setShiftColor(ColorUtility.parseColorOrFallback(item.getClassColor(),"#FFFFF8E1"));
                        chearList1.add(sc);
                    }
                    // Written straight into the map rather than through setSlot, so slot 1 is not
                    // saved to the cache here and none of setSlot's publish checks run.
                    getSlotMap().put(1, new ArrayList<>(chearList1));
                }else{
                    // An empty or missing class list still replaces slot 1, so classes from an
                    // earlier schedule do not remain.
                    setSlot(1, new ArrayList());
                }

                // Safe to clear because slot 1 holds its own copy of the list.
                chearList1.clear();
                //組裝ATD_LOCATION
                if (infos.getLocation() !=null && infos.getLocation().size()>0) {
                    //新增地點類別
                    for(ItemAtdEmpOneSchLocation item: infos.getLocation()) {
                        ItemZallaVo sc = new ItemZallaVo();
                        sc.setIsOffday("N");
                        sc.setLocSn(Integer.parseInt(item.getLocSn()));
                        sc.setShiftName(item.getLocName());
                        sc.setShiftColor(ColorUtility.parseColorOrFallback(ItemZallaVo.ShiftEditType.def_location_color.getColor(),"#FFFFF8E1"));
                        chearList1.add(sc);
                    }
                    setSlot(2, new ArrayList<>(chearList1));
                }else {
                    setSlot(2, new ArrayList());
                }

                // Every item in slots 3, 1 and 4 gets this schedule's leave data, overtime data
                // and overtime rule, so whichever input arrives first, the items already stored
                // carry the current values.
                if(getSlotMap().containsKey(3) && getSlotMap().get(3) != null) {
                    for (ItemZallaVo sc : (List<ItemZallaVo>) getSlotMap().get(3)) {
                        sc.setLeaveData(infos.getLeaveData());
                        sc.setOtData(infos.getOtData());
                        sc.setOtRule(infos.getOtRule());
                    }
                }

                if(getSlotMap().containsKey(1) && getSlotMap().get(1) != null) {
                    for (ItemZallaVo sc : (List<ItemZallaVo>) getSlotMap().get(1)) {
                        sc.setLeaveData(infos.getLeaveData());
                        sc.setOtData(infos.getOtData());
                        sc.setOtRule(infos.getOtRule());
                    }
                }

                if(getSlotMap().containsKey(4) && getSlotMap().get(4) != null) {
                    for (ItemZallaVo sc : (List<ItemZallaVo>) getSlotMap().get(4)) {
                        sc.setLeaveData(infos.getLeaveData());
                        sc.setOtData(infos.getOtData());
                        sc.setOtRule(infos.getOtRule());
                    }
                }
                // Stores and caches the merged map but does not publish, so the class-count text
                // and drag types are not refreshed here.
                setResultMap(mergeSlots(getSlotMap()));
            }
        });

        //addSource2：打卡設定參數回來的結果
        combinedLiveData.addSource(getInfoAttendanceParamListLiveData(), (Observer<InfoAttendanceParamList>) list -> {

            // A null parameter list leaves every slot unchanged.
            if (list != null) {
                List<ItemZallaVo> chearList2 = new ArrayList<>();

                //組裝ATD_CLASS
                if (list.getAtdClass() != null && list.getAtdClass().size()>0) {
                    //新增上班類別
                    for (ItemAtdParaListClass item : list.getAtdClass()) {
                        ItemZallaVo sc = new ItemZallaVo();
                        sc.setIsOffday("N");
                        sc.setClassSn(item.getAtclassSn());
                        sc.setLocSn(0);
                        sc.setWorkinTime(item.getAtclassStartwork());
                        sc.setWorkoffTime(item.getAtclassEndwork());
                        sc.setShiftName(item.getAtclassName());
                        sc.setAtclassRestTime(item.getAtclassRestTime());
                        sc.setShiftColor(ColorUtility.parseColorOrFallback(item.getAtclassColor(),"#FFFFF8E1"));
                        chearList2.add(sc);
                    }
                    // Slot 4 is replaced only when the parameter list has classes; with none, the
                    // earlier slot 4 stays.
                    setSlot(4, new ArrayList<>(chearList2));
                    chearList2.clear();
                }

                //組裝ATD_HOLIDAY
                if (list.getAtdHoliday() != null && list.getAtdHoliday().size()>0) {
                    //新增假日類別
                    for (ItemAtdParaListHoliday item : list.getAtdHoliday()) {
                        ItemZallaVo sc = new ItemZallaVo();
                        sc.setIsOffday("Y");
                        sc.setHolidayTypeSn(item.getHolidayTypeSn());
                        sc.setLocSn(0);
                        sc.setShiftName(item.getHolidayTypeName());
                        sc.setShiftColor(ColorUtility.parseColorOrFallback(item.getColor(),"#FFFFF8E1"));
                        chearList2.add(sc);
                    }
                    // Slot 3 is only replaced by a non-empty holiday list, so an empty list keeps
                    // the holidays already stored.
                    if(chearList2.size()>0) {
                        setSlot(3, new ArrayList<>(chearList2));
                    }
                    chearList2.clear();
                }

                //組裝ATD_LOCATION
                if (list.getAtdLocation() != null  && list.getAtdLocation().size()>0) {
                    //新增地點類別
                    for(ItemAtdParaListLocation item: list.getAtdLocation()) {
                        ItemZallaVo sc = new ItemZallaVo();
                        sc.setLocSn(item.getLocSn());
                        sc.setShiftName(item.getLocName());
                        sc.setIsOffday("N");
                        // Fallback color here differs from the one used for personal locations
                        // above.
                        sc.setShiftColor(ColorUtility.parseColorOrFallback(ItemZallaVo.ShiftEditType.def_location_color.getColor(),"#FFFDE7"));
                        chearList2.add(sc);
                    }
                    if(chearList2.size()>0) {
                        setSlot(6, new ArrayList<>(chearList2));
                    }
                }

                // Slot 4 items take leave and overtime data from the first slot 1 item, which the
                // schedule observer filled; when slot 1 is empty, slot 4 keeps whatever data it
                // already had.
                if(getSlotMap().containsKey(1) && getSlotMap().get(1) != null && ((List) getSlotMap().get(1)).size()>0) {
                    //（加班管理）加班時數規則(OT_RULE)、加班資料
                    ItemZallaVo row1 = (ItemZallaVo) ((List) getSlotMap().get(1)).get(0);

                    if(getSlotMap().containsKey(4) && getSlotMap().get(4) != null) {
                        for (ItemZallaVo sc4 : (List<ItemZallaVo>) getSlotMap().get(4)) {
                            sc4.setLeaveData(row1.getLeaveData());
                            sc4.setOtData(row1.getOtData());
                            sc4.setOtRule(row1.getOtRule());
                        }
                    }
                }
                // As in the schedule observer, the merged map is stored and cached but not posted.
                setResultMap(mergeSlots(getSlotMap()));
            }
        });
    }

    /**
     * Copies each slot's list into fresh lists, so clearing or refilling them here never alters
     * the lists stored in slotMap. Result always has keys 1, 2 and 3 in that order, and each value
     * is a non-null list.
     */
    private Map mergeSlots(Map slotMap) {
        Map<Integer, List<ItemZallaVo>> result = new LinkedHashMap<>();
        List<ItemZallaVo> slot1 = new ArrayList<>();
        List<ItemZallaVo> slot2 = new ArrayList<>();
        List<ItemZallaVo> slot3 = new ArrayList<>();
        List<ItemZallaVo> slot4 = new ArrayList<>();
        List<ItemZallaVo> slot5 = new ArrayList<>();
        List<ItemZallaVo> slot6 = new ArrayList<>();

        // Keys are unboxed to int for the switch; keys outside 1 to 6 are skipped, and a null slot
        // value would make addAll throw.
        for (Object obj : slotMap.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag, "map = " + entry.getKey() + "/" + entry.getValue());
            switch ((int) entry.getKey()) {
                case 1: slot1.addAll((List<ItemZallaVo>) entry.getValue()); break;
                case 2: slot2.addAll((List<ItemZallaVo>) entry.getValue()); break;
                case 3: slot3.addAll((List<ItemZallaVo>) entry.getValue()); break;
                case 4: slot4.addAll((List<ItemZallaVo>) entry.getValue()); break;
                case 5: slot5.addAll((List<ItemZallaVo>) entry.getValue()); break;
                case 6: slot6.addAll((List<ItemZallaVo>) entry.getValue()); break;
                default: break;
            }
        }

        // Drops filtered classes that are no longer in the full class list. The match uses
        // ItemZallaVo.equals.
        if (!slot5.isEmpty() && !slot4.isEmpty()) {
            // Keeps only filtered classes still found in slot 4, using ItemZallaVo.equals; the
            // check runs only when both lists have items, so an empty slot 4 leaves slot 5 as it
            // is.
            List<ItemZallaVo> filteredSlot5 = new ArrayList<>();

            for (ItemZallaVo item : slot5) {
                if (slot4.contains(item)) {
                    filteredSlot5.add(item);
                }
            }
            // Example: slot 5 holds A and B and slot 4 holds A and C, so filteredSlot5 is [A] and
            // removedCount is 2 − 1 = 1.
            int removedCount = slot5.size() - filteredSlot5.size();
            slot5.clear();
            slot5.addAll(filteredSlot5);

            TraceUtility.traceData(
                    TraceUtility.TraceType.debug,
                    logTag,
                    "slot5 快取與 slot4 校對，移除 " + removedCount + " 筆不存在班表"
            );
        }

        // With the all-class switch on, result key 1 shows the filtered classes if any survived
        // the check, otherwise every class from slot 4; with it off, key 1 stays the personal
        // classes from slot 1.
        if (isAllClassSwitch()) {
            if (!slot5.isEmpty()) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag ,"顯示 slot5：篩選班別（" + slot5.size() + " 筆）");
                slot1.clear();
                slot1.addAll(slot5); // 顯示：通知主畫面「只顯示篩選班別」
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag ,"顯示 slot4：所有班別（" + slot4.size() + " 筆）");
                slot1.clear();
                slot1.addAll(slot4); // 顯示：通知主畫面「顯示完整班表」
            }
        }

        //當全地點切換，以 slot6 取代 slot2
        if (isAllLocationSwitch()) {
            // An empty slot 6 leaves the personal locations in place even when the all-location
            // switch is on.
            if(!slot6.isEmpty()) {
                slot2.clear();
                slot2.addAll(slot6);
            }
        }

        // Slots 4 to 6 feed only the choices above and are never returned themselves.
        result.put(1, slot1);
        result.put(2, slot2);
        result.put(3, slot3);
        return result;
    }

    /**
     * The cache key is logTag + name + slot number, for example logTag + "SV_mapBottomSheetData" +
     * 4; clearCache and loadCache build it the same way.
     */
    private void saveCache(String sSaveKeyName,int key,String value){
        TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag, "saveCacheData");
        String sSaveKey = logTag+sSaveKeyName+key;
        TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag, "saveCacheData.sSaveKey="+sSaveKey);
        // A blank name or blank serialized value writes nothing, so the previous cache entry under
        // that key is kept.
        if(!AppUtility.isEmptyString(sSaveKeyName) && !AppUtility.isEmptyString(value)) {
            List<ItemAppTransation> transactionList11 = new ArrayList<>();
            transactionList11.add(appMain.createTransaction(sSaveKey,value));
            appMain.setCacheDataByTypeWithAlarm(sSaveKey, transactionList11, false, cacheMode, false);
        }
    }

    //設定個人所有類別數量提示字串
    private void setClassAmount(String amount){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"QQQQ setClassAmountMutableLiveData(amount) = " + amount);
        // Read back as LiveData through getClassAmountLiveData, under the same key.
        savedState.set("SV_classAmountMutableLiveData", amount);
    }

    //設定個人排班資訊
    public void setInfoAtdEmpOneScheduleInfos(InfoAtdEmpOneScheduleInfos infos){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"QQQQ setInfoAtdEmpOneScheduleInfosMutableLiveData");
        // Setting this value triggers the schedule observer in the constructor while
        // combinedLiveData is active.
        savedState.set("SV_infoAtdEmpOneScheduleInfosMutableLiveData", infos);
    }


    //設定是否篩選班別
    public void setFilterClass(Boolean isFilterClass){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"QQQQ setIsFilterClassSV(isFilterClass) = " + isFilterClass);
        // Only stored here; mergeSlots decides what to show from the all-class switch and slot 5,
        // not from this flag.
        savedState.set("SV_isFilterClass", isFilterClass);
    }

    //設定列隱藏控制
    public void setShowBottomSheet(Boolean isShow){
        savedState.set("SV_isShowBottomSheetMutableLiveData", isShow);
    }

    //設定列底下是否顯示功能按鈕
    public void setShowButton(Boolean isShow){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"QQQQ setIsShowButtom(isShow) = " + isShow);
        savedState.set("SV_isShowButtom", isShow);
    }

    //切換行為，（false）清空班別、套用地點對應班表
    public void switchAllClass(boolean isAllClass){
        // Turning the switch off resets the filter flag and publishes, then merges and publishes
        // again from the same slot map; turning it on only stores the flag and waits for the next
        // publish.
        setAllClassSwitch(isAllClass);
        if (!isAllClass) {
            // 關閉時清除班別，重設 result/publisher
            resetFilter();

            // 重新發佈目前地點班表
            Map<Integer, List<ItemZallaVo>> slot = getSlotMap();
            Map<Integer, List<ItemZallaVo>> result = mergeSlots(slot);
            publish(result);
        }
    }

    //設定全班別切換
    public void setAllClassSwitch(Boolean isSwitch){
        savedState.set("SV_isSwAllClass", isSwitch);
    }

    //設定全地點地切換
    public void setAllLocationSwitch(boolean isSwitch){
        savedState.set("SV_isSwAllLocation", isSwitch);
    }

    //設定多行選班傳入資料
    public void setListValue(List bottomsheetList){
        listLiveData.setValue(bottomsheetList);
    }

    //設定歷史班表
    public void setSlot(int slot, List slotData) {
        // Loads the cached slots before the first write, so this put is not lost when getSlotMap
        // later builds its map from the cache.
        if (slotMap == null) {
            slotMap = getSlotMap(); // 確保從快取還原舊資料
        }

        // 更新 slot 資料
        slotMap.put(slot, slotData);
        // Every slot write is also saved under its own key, so the slot survives to the next
        // getSlotMap that starts from null.
        saveCache("SV_mapBottomSheetData", slot, ItemZallaVo.convListToString(slotData));


        // slot4設定時，如果 slot5 有資料，就不要合併 slot1
        if (slot == 4 && isAllClassSwitch()) {
            // With the all-class switch on, a new slot 4 is published only when slot 5 is empty or
            // missing; otherwise the filtered classes keep being shown.
            List<ItemZallaVo> check = (List<ItemZallaVo>) slotMap.get(5);
            if (check != null && !check.isEmpty()) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "🛑 slot4 寫入 → slot5 有資料 → 不合併 slot1，維持 slot5 顯示");
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "⟳ slot4 寫入 → slot5 無資料 → 合併 slot1");
                publish(mergeSlots(slotMap));
            }
        }

        // With the all-location switch on, a new slot 6 is published after a 150 ms delay on the
        // main looper; this method returns before that publish runs.
        if(slot==6 && isAllLocationSwitch()) {
            // ⬇️ 延遲重發 publish()
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "⟳ slot6 寫入 → 延遲 refresh slot2");
                publish(mergeSlots(getSlotMap()));
            }, 150); // 延遲 150ms
        }
    }

    //設定目前班表
    public void setResultMap(Map resultMap) {
        // Stores the map as passed, with no copy, then mirrors keys 1 to 3 into the cache.
        this.resultMap = resultMap;

        // slot1~3 同步快取
        if (resultMap != null) {
            // Missing keys have their cache entry removed, so a later getResultMap cannot restore
            // a stale list for them.
            for (int i = 1; i <= 3; i++) {
                if (resultMap.containsKey(i)) {
                    saveCache("SV_resultMapBottomSheetData", i, ItemZallaVo.convListToString((List<ItemZallaVo>) resultMap.get(i)));
                } else {
                    clearCache("SV_resultMapBottomSheetData", i);
                }
            }
        } else {
            // 傳空值時也清空這三個
            for (int i = 1; i <= 3; i++) {
                clearCache("SV_resultMapBottomSheetData", i);
            }
        }
    }


    /**
     * 刪除指定 index 的快取
     */
    public void clearCache(String sSaveKeyName, int key) {
        // Only the entry for this name and slot is removed; slotMap and resultMap in memory keep
        // their values.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "clearCacheData");
        String sSaveKey = logTag + sSaveKeyName + key; // 和 saveCache 一模一樣組法
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "clearCacheData.sSaveKey=" + sSaveKey);

        appMain.removeCacheDataByType(sSaveKey, false, cacheMode);
    }


    /**
     * Builds each key in the same form as saveCache and removes it from the cache; the in-memory
     * maps are not touched.
     */
    public void clearCacheAll() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "clearCacheDataAll");
        // 清 mapBottomSheetData 的 1~5
        for (int i = 1; i <= 5; i++) {
            String sSaveKey = logTag + "SV_mapBottomSheetData" + i;
            appMain.removeCacheDataByType(sSaveKey, false, cacheMode);
        }
        // 清 resultMapBottomSheetData 的 1~3
        for (int i = 1; i <= 3; i++) {
            String sSaveKey = logTag + "SV_resultMapBottomSheetData" + i;
            appMain.removeCacheDataByType(sSaveKey, false, cacheMode);
        }
    }


    //清空過濾班別資料、返回原模式類別
    public void clearFilter(){
        // Empties slot 5 first, so the merge below finds no filtered classes and result key 1
        // falls back to slot 4 or slot 1.
        setSlot(5, new ArrayList<>());  // 清除也要反映進快取
        setFilterClass(false);
        // 重新發佈（此時會清除 slot5 的班別）
        Map<Integer, List<ItemZallaVo>> result = mergeSlots(getSlotMap());
        publish(result);
    }

    //清除篩選狀態
    public void resetFilter() {
        // Unlike clearFilter, slot 5 keeps its items, so with the all-class switch on the filtered
        // classes are still shown after this publish.
        setFilterClass(false);
        // 重新發佈
        Map<Integer, List<ItemZallaVo>> result = mergeSlots(getSlotMap());
        publish(result);
    }

    public MediatorLiveData getCombinedLiveData() {
        return combinedLiveData;
    }

    /**
     * Must run only after slotMap or resultMap has been created, as getSlotMap and getResultMap do
     * before their loops. Entries whose id differs from the built key, or whose value is blank,
     * are skipped, so a missing entry leaves that slot absent.
     */
    public void loadCache(String sSaveKeyName, int key) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getCacheData");
        String sSaveKey = logTag + sSaveKeyName + key;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getCacheData.sSaveKey=" + sSaveKey);

        List<ItemAppTransation> cacheList = appMain.getCacheDataByType(sSaveKey, false, cacheMode);

        // Iterates the returned list directly, so getCacheDataByType must return a list and not
        // null.
        for (ItemAppTransation tdata : cacheList) {
            String cacheVal = tdata.getTdata();

            if (!AppUtility.isEmptyString(cacheVal)) {

                // The name picks the target map: slot entries go to slotMap, result entries to
                // resultMap.
                if (tdata.getTid().equalsIgnoreCase(sSaveKey) && sSaveKeyName.equalsIgnoreCase("SV_mapBottomSheetData") ) {
                    List<ItemZallaVo> resultList = ItemZallaVo.convStringToList(cacheVal);
                    slotMap.put(key, resultList);
                } else if (tdata.getTid().equalsIgnoreCase(sSaveKey) && sSaveKeyName.equalsIgnoreCase("SV_resultMapBottomSheetData") ) {
                    List<ItemZallaVo> resultList = ItemZallaVo.convStringToList(cacheVal);
                    resultMap.put(key, resultList);
                }
            }
        }
    }

    public ShiftScheduleViewModel.SlotListener getListener() {
        return listener;
    }

    public MutableLiveData getClassAmountLiveData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"QQQQ getClassAmountMutableLiveData");
        return savedState.getLiveData("SV_classAmountMutableLiveData");
    }

    public MutableLiveData getInfoAtdEmpOneScheduleInfosLiveData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"QQQQ getInfoAtdEmpOneScheduleInfosMutableLiveData");
        return savedState.getLiveData("SV_infoAtdEmpOneScheduleInfosMutableLiveData");
    }

    public MutableLiveData getInfoAttendanceParamListLiveData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"QQQQ getInfoAttendanceParamListMutableLiveData");
        return savedState.getLiveData("SV_infoAttendanceParamListMutableLiveData");
    }

    //取得列底下是否顯示功能按鈕
    public boolean isShowButton(){
        //初始化
        if (!savedState.contains("SV_isShowButtom")) {
            // Seeds a false value on first use, so the LiveData read below already has a value.
            savedState.set("SV_isShowButtom", false);
        }

        LiveData<Boolean> liveData = savedState.getLiveData("SV_isShowButtom");
        // Both a missing LiveData and a null value read as false.
        boolean isShow = (liveData != null && liveData.getValue() != null) ? liveData.getValue() : false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"QQQQ getIsShowButtom(isShow) = "  + isShow);
        return isShow;
    }

    //取得全班別切換
    public Boolean isAllClassSwitch(){
        //初始化
        if (!savedState.contains("SV_isSwAllClass")) {
            // Seeded to false on first read, so the value below is non-null unless null was stored
            // with setAllClassSwitch.
            savedState.set("SV_isSwAllClass", false);
        }
        LiveData<Boolean> liveData = savedState.getLiveData("SV_isSwAllClass");
        // Returns a Boolean that callers use in if conditions; a stored null would throw when
        // unboxed.
        return liveData.getValue();
    }

    //取得全地點切換
    public Boolean isAllLocationSwitch(){
        //初始化
        if (!savedState.contains("SV_isSwAllLocation")) {
            savedState.set("SV_isSwAllLocation", false);
        }
        LiveData<Boolean> liveData = savedState.getLiveData("SV_isSwAllLocation");
        return liveData.getValue();
    }

    public Map getSlotMap() {
        if (slotMap == null) {
            // Built once; later calls return the same map, and cached slots 1 to 6 are loaded into
            // it in key order.
            slotMap = new LinkedHashMap<Integer, List<ItemZallaVo>>();
            // 恢復 slot1~6
            for (int i = 1; i <= 6; i++) {
                loadCache("SV_mapBottomSheetData", i);
            }
        }
        return slotMap;
    }

    public Map getResultMap() {
        if (resultMap == null) {
            // Rebuilt from cache keys 1 to 3 only while the field is null; setResultMap(null) sets
            // it back to null.
            resultMap = new LinkedHashMap<Integer, List<ItemZallaVo>>();
            // 恢復 slot1~3
            for (int i = 1; i <= 3; i++) {
                loadCache("SV_resultMapBottomSheetData", i);
            }
        }
        return resultMap;
    }

    /** 印出目前 slotMap 的狀態 */
    public void logSlotState() {
        // Goes through getSlotMap, so logging can itself trigger the first load from the cache.
        Map<Integer, List<ItemZallaVo>> currentSlotMap = getSlotMap();

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Slot 狀態一覽（共 " + currentSlotMap.size() + " 個 slot）");

        for (int i = 1; i <= 6; i++) {
            List<ItemZallaVo> list = currentSlotMap.get(i);

            String slotName;
            switch (i) {
                case 1: slotName = "slot1：當日班表（個人）"; break;
                case 2: slotName = "slot2：當日地點（個人）"; break;
                case 3: slotName = "slot3：假日"; break;
                case 4: slotName = "slot4：所有班別"; break;
                case 5: slotName = "slot5：篩選班別"; break;
                case 6: slotName = "slot6：所有地點"; break;
                default: slotName = "未知 slot"; break;
            }

            // A missing slot is logged as 0 items.
            int size = (list == null) ? 0 : list.size();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "🔹 " + slotName + " 共 " + size + " 筆");

            if (list != null && !list.isEmpty()) {
                for (ItemZallaVo item : list) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "   ⬑ " + item.getShiftName() + " [" + item.getShiftType() + "]");
                }
            }
        }

    }


    /**
     * 設定快取模式
     */
    public void setCacheMode(int cacheMode) {
        // Applies to cache calls made after this point; calls made before it used the earlier
        // mode.
        this.cacheMode = cacheMode;
    }

    /**
     * Caches the result, builds the count text, tags drag types and posts. postValue delivers on
     * the main thread, and when several posts land before it runs, observers receive only the last
     * one.
     */
    public void publish(Map result) {
        logSlotState();
        setResultMap(result);
        // 只有有值的時候才設定數字
        if(result!=null) {
            // Stays "0" when result key 1 is missing or null.
            String strSlot1 = "0";
            if (result.get(1) != null) {
                strSlot1 = String.valueOf(((List) result.get(1)).size());
            }
            String allClassCount; // 預設先拿原本
            // The count pairs shown classes with all classes; for example 3 items in key 1 and 8
            // in slot 4 give "(3/8)". Without slot 4 the total equals the shown count; a null slot
            // 4 list would throw here.
            if(getSlotMap().containsKey(4)) {
                allClassCount = String.valueOf(((List)getSlotMap().get(4)).size());
            }else {
                allClassCount = strSlot1; // 預設先拿原本
            }
            // Stored through the SavedStateHandle, so observers of getClassAmountLiveData get the
            // new text.
            setClassAmount("(" + strSlot1 + "/" + allClassCount + ")");

            //補上可以拖拉的type
            //設定工班slot1，拖拉型態
            // A slot not loaded yet (the call is still running) has no list.
            if (result.get(1) != null) for (ItemZallaVo item : (List<ItemZallaVo>) result.get(1)) {
                // Items are changed in place; since mergeSlots copies the lists but not the items,
                // the same ItemZallaVo objects inside slotMap are tagged too.
                item.setShiftType(ShiftAdapter.BottomShiftType.work_shift.getCode());
            }
            // 設定地點slot2，拖拉型態
            if (result.get(2) != null) for (ItemZallaVo item : (List<ItemZallaVo>) result.get(2)) {
                item.setShiftType(ShiftAdapter.BottomShiftType.location_shift.getCode());
            }
            // 設定假日slot3，拖拉型態
            if (result.get(3) != null) for (ItemZallaVo item : (List<ItemZallaVo>) result.get(3)) {
                item.setShiftType(ShiftAdapter.BottomShiftType.holiday_shift.getCode());
            }

        }
        // A null result is posted as well, so observers must handle null.
        combinedLiveData.postValue(result);
    }




    // 對外提供介面
    public interface SlotListener {
        /**
         * Contract for passing one slot number and its changed item to a listener.
         */
        void onSlotChanged(int slotId, ItemZallaVo item);
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setListener(SlotListener listener) {
        this.listener = listener;
    }

    /**
     * Only a work-shift selection is acted on; other types return without any change.
     */
    public void onWorkShiftSelected(ShiftAdapter.BottomShiftType type, List<ItemZallaVo> newList) {
        // Sets the filter flag, stores the chosen list as slot 5 and then publishes, so the merge
        // sees the new slot 5; with the all-class switch on, only the chosen classes still present
        // in slot 4 are shown.
        if (type == ShiftAdapter.BottomShiftType.work_shift) {
            setFilterClass(true);
            setSlot(5, newList);                   // 先更新 VM
            publish(mergeSlots(getSlotMap()));     // 再讓 VM 統一組 result 並發佈
        }
    }

    /**
     * 打卡設定類別
     */
    public void setInfoAttendanceParamList(InfoAttendanceParamList infoAttendanceParamList){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"QQQQ setInfoAtdEmpOneScheduleInfos");
        // Setting this value triggers the parameter-list observer in the constructor while
        // combinedLiveData is active.
        savedState.set("SV_infoAttendanceParamListMutableLiveData", infoAttendanceParamList);
    }


}
