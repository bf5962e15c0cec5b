package com.zallalio.servicejdc.app.schedule.ctform;

import android.os.Bundle;
import android.widget.EditText;
import androidx.appcompat.widget.SearchView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class schedule_form_product_survey extends AppBaseActivity {
    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }

    public static final String TAG = schedule_form_product_survey.class.getSimpleName();             // for trace
    private AppMain appMain = null;

    /*Data*/
    private DynamicDataObject dynamicDataObject;                        //表單資料物件
    private ItemDynamicForm mItemDynamicForm = null;                //動態表單
    private List<ItemDynamicGroup> litItemDynamicGroup = null;      //動態表單群組
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();

    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();  //動態表單物件(Table內的欄位物件不另外加入一起統計而在table內自己在處理) 欄位(EditText) + Table(table內的每個AppCompatEditText)

    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();   //動態表單附件, 和lstObject一樣, 欄位(EditText) + Table(table內的每個AppCompatEditText), 但只有類型是附件(Attach)的有用
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();   //表單為附圖, Attach 類型items

    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();   //表單檔, File 類型Items

    //Just For Item BATCH_TABLE 批次明細用的欄位
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();

    /** ApplicationMode */
    private boolean isFlow = false;                       //是否為表單流程
    private boolean isDataUpdate = false;                 //是否為資料更新回傳
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
    private ArrayList<String> lstDelFile = new ArrayList<>();           //要刪除的File
    private ArrayList<String> lstNewFile = new ArrayList<>();           //使用者選取的File(用ItemField Name去更新File Count)
    private ArrayList<String> lstDelAppFile = new ArrayList<>();

    private ItemAppStatus mNumberFieldError = null;

    private ItemJobForm itemJobForm;                      //表單流程參數
    private ItemFormData itemFormData;                 //表單獨立參數
    private String strJobSN;                   //表單序號
    private String strFormID;                  //表單ID
    private int intFlowID;                   //BPM流程ID
    private boolean isFormCopy = false;

    /** For Self */
    private String strReplyID = "";                 //回覆者ID
    private String strReplyCode = "";               //回覆主ID
    private String strFormType = "";                //表單類型
    private SearchView svSearch;//customView的SearchView

    boolean isNew = true;
    private boolean isSysRecovery = false;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();

    private List<ItemJobFormValue> lstCopySource;
    private List<ItemJobFormDefaultValue> lstCopyValue = new ArrayList<>();

    private boolean isCrashRecoverCheck = true;
    private ItemJobForm itemJobForm_CrashRecover;
    private List<String> lstProcLoading = new ArrayList<>();

    private String sTableSectionSN;

    private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition position){
        // getCacheFormData also refills lstDelFile and lstDelAppFile from the crash cache as a
        // side effect, even when the cache turns out not to match this form.
        ItemAppFormTempData itemAppCrashFormData = getCacheFormData();
        boolean haveCacheData = false;
        boolean isDataDypdate = false;
        if(itemAppCrashFormData != null){
            isDataDypdate = isStringEqualsIgnoreCase(itemAppCrashFormData.getIs_DataUpdate(), "Y");
            itemJobForm_CrashRecover = ItemJobForm.convStringToItem(itemAppCrashFormData.getForm_data());
            // Crash data is reused only when it belongs to the same form id and job sn.
            // mItemDynamicForm and strJobSN must already be set before this runs.
            if((itemJobForm_CrashRecover != null) &&
                    itemAppCrashFormData.getForm_id().equalsIgnoreCase(mItemDynamicForm.getForm_id())
                    && itemAppCrashFormData.getJob_sn().equalsIgnoreCase(strJobSN)) {
                switch (position) {
                    case report:
                    case report_job:
                    case report_jobassign_sign:
                    case report_jobassign_normal:
                        // A new form matches only crash data saved as new ("Y"). An edited form
                        // matches only non-new crash data with the same reply code, so a draft
                        // never restores into a different reply.
                        if(isNew){//新建表單時判斷是否有新建表單資料的crash data
                            haveCacheData = isStringEqualsIgnoreCase(itemAppCrashFormData.getIs_new(), "Y");
                        }else{//修改表單時判斷是否有相同表單序號的crash data
                            haveCacheData = !isStringEqualsIgnoreCase(itemAppCrashFormData.getIs_new(), "Y")
                                    && itemJobForm.getReply_code().equalsIgnoreCase(itemJobForm_CrashRecover.getReply_code());
                        }
                        break;
                }

            }
        }
        // Cleared before branching, so this check runs at most once whichever path is taken.
        isCrashRecoverCheck = false;
        if(haveCacheData){
            showComfirmRecoverData(itemAppCrashFormData.getBpm_flow_id(), isDataDypdate);
        }else{
            //清除EditBatch暫存資料
            clearBatchTableCache();
            showData(null);
        }
    }

    private void getCacheData(Bundle savedInstanceState) {
        // On a system-destroyed restart, crash recovery is skipped, because the state comes from
        // the saved bundle instead.
        if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy")){
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            isCrashRecoverCheck = false;
        }
        if(savedInstanceState.containsKey("BUNDLE_IS_FLOW")){
            this.isFlow = savedInstanceState.getBoolean("BUNDLE_IS_FLOW");
        }
        if(savedInstanceState.containsKey("BUNDLE_IS_DATAUPDATE")){
            this.isDataUpdate = savedInstanceState.getBoolean("BUNDLE_IS_DATAUPDATE");
        }
        if(savedInstanceState.containsKey("BUNDLE_S_FILE_ACTION_TYPE")){
            fileActionType = AppUtilityEnum.FileActionType.valueOf(savedInstanceState.getString("BUNDLE_S_FILE_ACTION_TYPE"));
        }
        if (savedInstanceState.containsKey("BUNDLE_ITEM_KEY")) {
            lstSysRecoveryItemKey = savedInstanceState.getStringArrayList("BUNDLE_ITEM_KEY");
        }
        if (savedInstanceState.containsKey("BUNDLE_DEL_FILE")) {
            lstDelFile = savedInstanceState.getStringArrayList("BUNDLE_DEL_FILE");
        }
        if (savedInstanceState.containsKey("BUNDLE_NEW_FILE")) {
            lstNewFile = savedInstanceState.getStringArrayList("BUNDLE_NEW_FILE");
        }

        // Later items with the same tid overwrite earlier ones, so the last cached entry wins.
        List<ItemAppTransation> m_cacheData = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation item : m_cacheData) {
            if (item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")) {
                mItemDynamicForm =  ItemDynamicForm.convStringToItem(item.getTdata());
                if(mItemDynamicForm != null){
                    litItemDynamicGroup = mItemDynamicForm.getGroups();
                }
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_F_JobForm")) {
                itemJobForm = ItemJobForm.convStringToItem(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {//取得附件資料
                lstFormAttach = ItemFormAttach.convStringToList(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {                                   //取得Table內附件資料
                mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {//取得附件資料
                lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {                                   //取得Table內附件資料
                mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
            }
        }
    }

    private ItemAppFormTempData getCacheFormData(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
        ItemAppFormTempData itemAppFormTempData = null;

        List<ItemAppTransation> m_cacheData = appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.crash, 0);
        for (ItemAppTransation item : m_cacheData) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
            if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")) {
                itemAppFormTempData = ItemAppFormTempData.convStringToItem(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL")) {
                lstDelFile = AppUtility.convJsonToArrayList(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_DEL")) {
                lstDelAppFile = AppUtility.convJsonToArrayList(item.getTdata());
            }
        }
        return itemAppFormTempData;

    }

    private void clearCacheFormData(){
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
        AppUtility.dataprocess.clearCrashAttachCache();
    }

    private void getBatchBundleData(){
        List<ItemAppTransation> m_cacheData = appMain.getCacheDataByType(schedule_form_product_survey_batch.TAG, false, 0);
        for (ItemAppTransation item : m_cacheData) {
            if (item.getTid().equalsIgnoreCase("BUNDLE_BATCH_DATA")) {
                List<ItemDynamicTableRow> lstTableRow = ItemDynamicTableRow.convStringToList(item.getTdata());
                // sTableSectionSN must name a key in mapTableValue. Otherwise get returns null and
                // setTb_row throws.
                mapTableValue.get(sTableSectionSN).setTb_row(lstTableRow);

            }
        }
        refreshListData();

    }

    private void clearBatchTableCache(){
        //清除批次附件資料
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
        AppUtility.dataprocess.clearAttachCache(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
    }

    private void clearBatchBundleData(){
        appMain.removeCacheDataByType(schedule_form_product_survey_batch.TAG, false, 0);
    }

    private void clearSearchText() {
        hideSoftInputWindow();
        if (svSearch != null) {
            svSearch.setQuery("", false);
            svSearch.clearFocus();
        }
    }

    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        lstSysRecoveryItemKey.clear();
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    private void closeLocalLoading(emProcLoading loading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading=" + loading.name());
        // closeLoading runs only for a task that is still pending, so a repeated close does not
        // close another task's loading. Once no task remains, every loading indicator is cleared.
        if (lstProcLoading.contains(loading.name())) {
            lstProcLoading.remove(loading.name());
            closeLoading();
        }
        if (lstProcLoading.size() <= 0) {
            clearAllLoading();
        }
    }

    // 檢查表單資料
    private emChkDynamicReportStatus checkFormData(boolean tempSave, boolean isOnlyCheck, boolean needCheckMinMax) {
        // Clears the previous number error first, so a pass that succeeds never leaves a stale
        // error set. mNumberFieldError is only set when a range check returns emNumberFail.
        mNumberFieldError = null;
        // Recomputes subtotals from the current field objects before any value is read, so the
        // values collected below include the latest totals.
        dynamicDataObject.setCountOnClick(lstObject, mapObjectIdx);//點擊計算小計，(每個欄位點選小計/返回完成)

        // Without a job form there is nothing to fill, so every mode fails here. For a final
        // (non-temp) check, a missing form id or job sn also fails, and the form is marked "E" so
        // callers can tell this apart from an ordinary unfinished form.
        if (this.itemJobForm == null) {
            return emChkDynamicReportStatus.emFail;
        } else if(!tempSave && (isEmptyTrimString(itemJobForm.getForm_id()) || isEmptyTrimString(itemJobForm.getJob_sn()))){
            itemJobForm.setIsFinish("E");
            return emChkDynamicReportStatus.emFail;
        }
        try{
            /*附件*/
            lstFormAttach.clear();

            boolean isFinish = true;
            List<ItemJobFormValue> lstAppReturn = new ArrayList<>();
            //text
            for (ItemDynamicObject object : lstObject) {
                ItemJobFormValue itemFormValue = new ItemJobFormValue();
                itemFormValue.setItem_id(object.getObject_id());
                itemFormValue.setItem_type(object.getObjectType());
                String asValue = "";//stringValue
                EditText numObj;

                switch (object.getObjectType()){
                    case Number:
                        if (object.getObject() instanceof EditText) {
                            numObj = (EditText) object.getObject();
                            try {
                                asValue = numObj.getText().toString();
                                // Writes the normalized number back into the field and keeps it as
                                // asValue. If conversion throws NumberFormatException, asValue
                                // stays as the raw text and the field is left unchanged.
                                numObj.setText(asValue = AppUtility.convertNumberToString(asValue));
                            }catch (NumberFormatException exception){
                                // 格式錯誤時保留原輸入值
                            }
                            // The range check stops at the first out-of-range field and returns at
                            // once. In that case lstAppReturn is thrown away and nothing is
                            // written to itemJobForm.
                            if(needCheckMinMax) {
                                ItemAppDynamicNumAttrs numAttrs = (ItemAppDynamicNumAttrs) numObj.getTag(R.id.tag_num_attr);
                                ItemAppStatus status = dynamicDataObject.validateNumber(object.getObject_name(),
                                        numObj.getText().toString(), numAttrs, 0);       //先驗證數字，若數字超出範圍，中止檢查
                                if (isStringEqualsIgnoreCase(status.getStatus(), "-1")) {
                                    mNumberFieldError = status;
                                    return emChkDynamicReportStatus.emNumberFail;
                                }
                            }
                            itemFormValue.setItem_value(asValue);
                            if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(asValue)) {
                                isFinish = false;
                            }
                        } else {
                            // A Number item whose view is not an EditText can never count as
                            // finished. The value is still added, with no item value set.
                            isFinish = false;
                        }
                        break;
                    default:///text
                        if (object.getObject() instanceof EditText) {
                            String aString = ((EditText) object.getObject()).getText().toString();
                            itemFormValue.setItem_value(aString);
                            if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(aString)) {
                                isFinish = false;
                            }
                        } else {
                            // As with Number, a field whose view is not an EditText makes the
                            // whole form unfinished.
                            isFinish = false;
                        }
                        break;
                }

                lstAppReturn.add(itemFormValue);
            }

            // Table values are appended after all top-level fields, so lstAppReturn holds fields
            // first and then table cells row by row. HashMap iteration means the order of the
            // tables themselves is not fixed.
            for(Map.Entry<String, ItemDynamicTable> entry : mapTableValue.entrySet()){
                if(entry.getValue() != null) {

                    if (entry.getValue() instanceof ItemDynamicTable) {
                        List<ItemDynamicTableRow> rows = entry.getValue().getTb_row();
                        if (rows == null) {
                            continue;
                        }
                        for (int i = 0; i < rows.size(); i++) {
                            ItemDynamicTableRow row = rows.get(i);
                            for (ItemDynamicTableCol col : row.getRow_col()) {
                                // col_isRequired is dereferenced directly, so every column must
                                // carry a non-null required flag. A null throws here, is caught
                                // below, and the form is set to "N" and reported as emFail.
                                if (col.getCol_isRequired().equalsIgnoreCase("Y") && isEmptyTrimString(col.getCol_value())) {
                                    isFinish = false;
                                }

                                if (needCheckMinMax) {
                                    if (col.getCol_type() == ItemDynamicItems.ItemType.Number) {
                                        ItemAppDynamicNumAttrs numAttrs = null;
                                        // numAttrs stays null when no attributes are registered
                                        // for this column id. The null is passed on to
                                        // validateNumber as is.
                                        if (dynamicDataObject.getNumAttrs() != null && dynamicDataObject.getNumAttrs().containsKey(col.getCol_id())) {
                                            numAttrs = (ItemAppDynamicNumAttrs) dynamicDataObject.getNumAttrs().get(col.getCol_id());
                                        }
                                        // Passes i + 1 so the error can name the 1-based row. For
                                        // example, the third row reports row 3.
                                        ItemAppStatus status = dynamicDataObject.validateNumber(col.getCol_name(), col.getCol_value(), numAttrs, i + 1);          //先驗證數字，若數字超出範圍，中止檢查
                                        if (isStringEqualsIgnoreCase(status.getStatus(), "-1")) {
                                            mNumberFieldError = status;
                                            return emChkDynamicReportStatus.emNumberFail;
                                        }
                                    }
                                }

                                ItemJobFormValue value = new ItemJobFormValue();
                                value.setItem_id(col.getCol_id());
                                value.setItem_type(col.getCol_type());
                                value.setItem_value(col.getCol_value());
                                // row_sn is 1-based and matches the row number used in the
                                // validation message.
                                value.setRow_sn(i + 1);
                                lstAppReturn.add(value);
                            }
                        }

                    } else {
                        isFinish = false;
                    }
                }
            }

            // A check-only pass returns the finish status without touching itemJobForm, so the
            // form's saved values and finish flag stay as they were.
            if (isOnlyCheck) {
                return isFinish ? emChkDynamicReportStatus.emTrue : emChkDynamicReportStatus.emFalse;
            }

            // App values are replaced only after every field has validated, so a failed range
            // check never leaves half-written values behind.
            this.itemJobForm.setApp_value(lstAppReturn);
            updateRelationCustcode(itemJobForm);

            if (isFinish) {
                this.itemJobForm.setIsFinish("Y");
            } else {
                this.itemJobForm.setIsFinish("N");
            }

            return isFinish ? emChkDynamicReportStatus.emTrue : emChkDynamicReportStatus.emFalse;
        }catch (Exception e){
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "ERR=" + e.getMessage());
            // Any unexpected exception marks the form unfinished, never finished. This line
            // assumes itemJobForm is non-null, which the guard above ensures.
            this.itemJobForm.setIsFinish("N");
            return emChkDynamicReportStatus.emFail;
        }
    }

    private ItemJobForm createEmptyJobForm(){
        ItemJobForm item = new ItemJobForm();
        String guid = UUID.randomUUID().toString();
        item.setForm_id(strFormID);
        item.setJob_sn(strJobSN);
        item.setRequired("N");
        // An empty string is parsed to give the initial default and app value lists, rather than
        // building empty lists directly.
        item.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));    //initial
        item.setApp_value(ItemJobFormValue.convStringToList(""));   //initial
        item.setApp_status("F");
        item.setIsFinish("N");
        item.setApp_isSendFail("N");
        // A fresh random UUID gives every new job form its own reply code. chkHaveCacheData relies
        // on this code to match crash data when a form is edited.
        item.setReply_code(guid);   //initial
        return item;
    }

    //產生新表單資訊
    private void createEmptyOptionalForm(List<ItemJobFormDefaultValue> copyDefaultValue){
        itemFormData = new ItemFormData();

        itemFormData.setForm_sn(strReplyCode);
        itemFormData.setForm_id(strFormID);
        itemFormData.setJob_sn(strJobSN);
        itemFormData.setRequired("N");
        // Copied default values are used when present. Otherwise the defaults come from parsing an
        // empty string.
        if(copyDefaultValue != null) {
            itemFormData.setDefault_value(copyDefaultValue);
        }else {
            itemFormData.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
        }
        itemFormData.setApp_value(ItemJobFormValue.convStringToList(""));
        itemFormData.setApp_status("F");
        itemFormData.setIsFinish("N");

        itemFormData.setReply_user_id(appMain.systemSettings.getUserId());
        itemFormData.setReply_id(strReplyID);

        itemFormData.setReply_user_name("");
        itemFormData.setReply_dttm("");
        itemFormData.setForm_type(strFormType);
        itemFormData.setBpm_flow_id(intFlowID);

        itemFormData.setApp_isSendFail("N");
        // The form sn and the reply code take the same strReplyCode value.
        itemFormData.setReply_code(strReplyCode);   //initial
    }

    private void getCopyData(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCopyData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCopyData.isFormCopy=" + isFormCopy);
        // Copying runs only in copy mode, and only when both the form definition and the source
        // values are present. In any other case lstCopyValue is left unchanged.
        if(isFormCopy && mItemDynamicForm != null && mItemDynamicForm.getGroups() != null && lstCopySource != null) {
            // Stays null until at least one item is marked can_copy "Y". If none is marked, no
            // values are copied at all.
            List<String> lstCanCopyItemID = null;
            for (ItemDynamicGroup group : mItemDynamicForm.getGroups()) {
                List<ItemDynamicSections> lstSections = group.getSections();
                if (lstSections == null) {
                    continue;
                }
                for (ItemDynamicSections section : lstSections) {
                    List<ItemDynamicItems> lstItems = section.getItems();
                    if (lstItems == null) {
                        continue;
                    }
                    for (ItemDynamicItems item : lstItems) {
                        HashMap<String, String> mapItemAttr = item.getItem_attrsMap();
                        if (mapItemAttr != null
                                && mapItemAttr.containsKey(DynamicDataObject.DynamicObjectAttr.can_copy.getCode())
                                && AppUtility.isStringEqualsIgnoreCase(mapItemAttr.get(DynamicDataObject.DynamicObjectAttr.can_copy.getCode()), "Y")) {
                            if (lstCanCopyItemID == null) {
                                lstCanCopyItemID = new ArrayList<>();
                            }
                            // An item id listed in several sections is still recorded only once.
                            if (!lstCanCopyItemID.contains(item.getItem_id())) {
                                lstCanCopyItemID.add(item.getItem_id());
                            }

                        }
                    }
                }
            }

            if (lstCanCopyItemID != null) {
                if (lstCopyValue == null) {
                    lstCopyValue = new ArrayList<>();
                }
                // Every source value with a copyable id is added, including each table row through
                // row_sn. Values are appended, so running this twice would duplicate them.
                for (ItemJobFormValue item : lstCopySource) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCopyData().item.getItem_id=" + item.getItem_id());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCopyData().item.getItem_value=" + item.getItem_value());
                    if (lstCanCopyItemID.contains(item.getItem_id())) {
                        ItemJobFormDefaultValue value = new ItemJobFormDefaultValue();

                        value.setItem_id(item.getItem_id());
                        value.setItem_type(item.getItem_type());
                        value.setItem_value(item.getItem_value());
                        value.setRow_sn(item.getRow_sn());
                        value.setIs_readonly("N");
                        // Copied values are editable app defaults, not read-only, and they are not
                        // tied to a default row.
                        value.setDefault_row(-1);
                        value.setIsAppValue(false);
                        lstCopyValue.add(value);
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCopyData().lstCopyValue=" + ItemJobFormDefaultValue.convListToString(lstCopyValue));
            }
        }
    }
}
