package com.zallalio.servicejdc.app.schedule.ctform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ListView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.ReportFormModify;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.schedule.util.ScheduleCTUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class schedule_form_product_survey extends AppBaseActivity {

    public static final String TAG = schedule_form_product_survey.class.getSimpleName();

    private Context mContext;
    private AppMain appMain;
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetOneFormTask getOneFormTask;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
    private AlertDialogHelper alertDialogHelper;
    private ListView lvData;
    private DynamicDataObject dynamicDataObject;
    private Intent intentResult;


    //產品調查欄位對照值
    private HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String> mapProductSurveyField = new HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String>();

    private List<ItemDynamicTableRow> mlistRow;
    private ItemFormData itemFormData;
    private ItemDynamicForm mItemDynamicForm = null;

    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();//table資料

    public enum emFormEditType {
        job_form,//排程施工表單，一般狀況
        job_optional_form,//排程-欄位返回編輯&新增，少見狀況 (Job form 欄位返回)
        job_optional_edit,//排程-工作項目返回編輯，少見狀況
        job_optional_copy//排程-工作項目返回複製，少見狀況
    }

    public enum NowApiJobStatus {
        get_forms, //取得工作表單
        send_forms, // 傳送工作表單
        getFormDataByReplyID, // 取得歷史表單回答值
        get_image, // 取得圖片
        syncDB,
        syncDBPermission,
        fillPreImage,
        none
    }

    private List<ItemJobFormDefaultValue> lstEditValue = new ArrayList<ItemJobFormDefaultValue>(); //工作項目編輯值

    private boolean isFormCopy;
    private List<ItemJobFormValue> lstCopySource; //複製工作項目來源內容值

    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();

    private ArrayList<String> lstDelFile = new ArrayList<String>();
    private ArrayList<String> lstNewFile = new ArrayList<String>();

    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();

    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();

    private String strFormID;
    private String strJobSN;
    private boolean isFlow = false;
    private int intFlowID; //表單流程ID

    private boolean isDataUpdate = false;
    boolean isNew = true; //新表單Y, 舊表單N

    private String nowFilterText;//目前Filter字串
    private String sTableSectionSN; //Table 在 Section 裡的 SN
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

    private int iRequestCode;
    private int iResultCode;

    private String strReplyID = ""; // 關聯回答 ID。例如：表單連動，帶過來的舊單號
    private String savedRelationCustcode = ""; // 關聯客戶代確，已儲存的客戶代碼
    private String strReplyCode = ""; // 單號 Reply_code (主鍵)
    private String strFormType = "";

    private boolean isSysRecovery = false;

    private Bundle bundle;
    private schedule_form_product_survey_Adapter mSchedule_form_product_survey_Adapter;
    private emFormEditType mEmFormEditType = emFormEditType.job_form;

    private ItemJobForm itemJobForm;
    /**
     * This fills itemJobForm according to the edit mode. The optional modes build it from a form
     * record instead of reading the job's form row.
     */
    private void getFormData(emFormEditType emFormEditType) {
        switch (emFormEditType) {
            case job_form:
                itemJobForm = AppUtility.baseDBHelper.getJobForm(strJobSN, strFormID);
                break;
            case job_optional_form:
                // New optional forms are built empty. Existing ones are loaded by form ID, reply
                // code, current user and job SN.
                if (isNew) {// 新表單，自己建立一個
                    createEmptyOptionalForm(null);
                } else {
                    ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                    itemAppFormKey.setForm_id(strFormID);
                    itemAppFormKey.setForm_sn(strReplyCode);
                    itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
                    itemAppFormKey.setJob_sn(strJobSN);
                    itemFormData = AppUtility.baseDBHelper.getFormDataByKey(itemAppFormKey);

                }
                // An optional form with no reply code gets a random UUID. The copy into
                // itemJobForm below then carries a non-empty key.
                if (itemFormData != null && isEmptyString(itemFormData.getReply_code())) {
                    itemFormData.setReply_code(UUID.randomUUID().toString());
                }
                itemJobForm = new ItemJobForm();
                itemJobForm.setForm_id(strFormID);
                itemJobForm.setJob_sn(strJobSN);
                itemJobForm.setRequired("N");
                itemJobForm.setDefault_value(itemFormData.getDefault_value());
                itemJobForm.setApp_value(itemFormData.getApp_value());
                itemJobForm.setApp_status(itemFormData.getApp_status());
                itemJobForm.setIsFinish(itemFormData.getIsFinish());
                itemJobForm.setApp_isSendFail(itemFormData.getApp_isSendFail());
                itemJobForm.setReply_code(itemFormData.getReply_code());
                itemJobForm.setRelation_custcode(itemFormData.getRelation_custcode());
                break;
            case job_optional_edit:
                // Edit data arrives through the ReportFormModify transfer cache at this activity
                // level. If several entries match, the last one wins.
                List<ItemAppTransation> listi = (List<ItemAppTransation>) appMain.getCacheData(ReportFormModify.TAG, ItemAppCacheData.TypeForCDData.transfer, iActivityLevel);
                for (ItemAppTransation transaction : listi) {
                    if (transaction.getTid().equalsIgnoreCase("BUNLE_lstDefaultValue"))
                        lstEditValue = ItemJobFormDefaultValue.convStringToList(transaction.getTdata());
                }
                createEmptyOptionalForm(lstEditValue);
                // The empty optional form is built from the edit values, and then gets the
                // customer code passed in through the bundle.
                itemFormData.setRelation_custcode(savedRelationCustcode);
                itemJobForm = new ItemJobForm();
                itemJobForm.setForm_id(strFormID);
                itemJobForm.setJob_sn(strJobSN);
                itemJobForm.setRequired("N");
                itemJobForm.setDefault_value(itemFormData.getDefault_value());
                itemJobForm.setApp_value(itemFormData.getApp_value());
                itemJobForm.setApp_status(itemFormData.getApp_status());
                itemJobForm.setIsFinish(itemFormData.getIsFinish());
                itemJobForm.setApp_isSendFail(itemFormData.getApp_isSendFail());
                itemJobForm.setReply_code(itemFormData.getReply_code());
                itemJobForm.setRelation_custcode(itemFormData.getRelation_custcode());
                break;
            case job_optional_copy:

                break;
        }

    }

    private void getFormDataByReplyID() {
        // The task is created and executed on the UI thread, as AsyncTask requires. The status is
        // set first, so the callback can tell which request returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nowApiJobStatus = NowApiJobStatus.getFormDataByReplyID;
                //套入 Request 值
                ItemGetFormDataByReplyID itemGetFormDataByReplyID = new ItemGetFormDataByReplyID();
                itemGetFormDataByReplyID.setForm_id(strFormID);
                itemGetFormDataByReplyID.setReply_id(strReplyID);
                // "N" asks for answer values only, without the form structure.
                itemGetFormDataByReplyID.setWithform("N");

                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataByReplyIDTask.execute(new ItemGetFormDataByReplyID[]{itemGetFormDataByReplyID});
            }
        });
    }

    // 取得表單
    private void getFormsStructure()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nowApiJobStatus = NowApiJobStatus.get_forms;
                // The action is logged before the request starts, which keeps the action list in
                // call order.
                addListAction(nowApiJobStatus.name());
                getOneFormTask = appAsyncTask.createGetOneFormTask(AppAsyncTask.emProcessDialogType.none);
                // The form is requested in the language stored for it locally.
                String language = AppUtility.baseDBHelper.getFormLanguage(strFormID);
                getOneFormTask.execute(new String[]{strFormID, language});
            }
        });
    }


    /**
     * This converts dp to pixels by the screen density and truncates the result. For example, 10
     * dp at density 2.0 gives 20 px, and 10 dp at density 1.5 gives 15 px.
     */
    private int getLength(int px) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float logicalDensity = displayMetrics.density;
        int length = (int) (px * logicalDensity);
        return length;
    }


    private ItemAppFormTempData.emTempDataPosition getTempDataPosition(emFormEditType emFormEditType) {
        // Unknown edit types fall back to the normal job-assign position. Edit and copy modes have
        // no fixed position.
        ItemAppFormTempData.emTempDataPosition temp_data_position = ItemAppFormTempData.emTempDataPosition.report_jobassign_normal;
        switch (emFormEditType) {
            case job_form:
                temp_data_position = ItemAppFormTempData.emTempDataPosition.report_jobassign_normal;
                break;
            case job_optional_form:
                temp_data_position = ItemAppFormTempData.emTempDataPosition.report_job;
                break;
            case job_optional_edit:
                temp_data_position = ItemAppFormTempData.emTempDataPosition.nodef;
                break;
            case job_optional_copy:
                temp_data_position = ItemAppFormTempData.emTempDataPosition.nodef;
                break;
        }
        return temp_data_position;
    }


    private void getTransferData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTransferData");
        // The transfer cache is read by this activity's TAG and its level. The list is iterated
        // directly, so this path expects it to be non-null.
        List<ItemAppTransation> listi = (List<ItemAppTransation>) appMain.getCacheDataByType(TAG, false, iActivityLevel);
        //處理複製有關
        for (ItemAppTransation transaction : listi) {
            // Any BUNDLE_CopyFormData entry switches the screen into copy mode. If several are
            // present, the last one supplies the source values.
            if (transaction.getTid().equalsIgnoreCase("BUNDLE_CopyFormData")) {
                lstCopySource = ItemJobFormValue.convStringToList(transaction.getTdata());
                isFormCopy = true;
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTransferData().lstCopySource=" + ItemJobFormValue.convListToString(lstCopySource));
    }

    /**
     * Result codes: 108 is success for normal, optional and copy forms, 1000 is success for edit,
     * and 107 is cancel or failure. The caller branches on these numbers.
     */
    private void goRefresh(boolean isResultOK) {
        // Files added in this session are forgotten before leaving, so they are not treated as
        // pending later.
        lstNewFile.clear();
        lstNewAppFile.clear();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_IS_FORM_COPY", isFormCopy);
        intent.putExtras(bundle);
        if (isResultOK) {
            switch (mEmFormEditType) {
                case job_form:
                case job_optional_form:
                case job_optional_copy:
                    setResult(108, intent);
                    break;
                case job_optional_edit:
                    setResult(1000, intent);
                    break;
            }
        } else {
            setResult(107, intent);
        }

        // The counter is released only when one was created. It is released before finish() so it
        // does not outlive the activity.
        if (dynamicDataObject.countUtilities != null)
            dynamicDataObject.releaseCounter();

        // Cached form data is cleared on every exit, both success and cancel, so a closed form is
        // not offered for recovery.
        clearCacheFormData();
        finish();
    }

    //初始化資料(主頁面)
    private void initData() {
        if (isEmptyString(strFormID)) {
            String errMsg = getResources().getString(R.string.err_forms_empty_title);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, true, AlertDialogHelper.MessageType.alert);
        } else if (isFlow) {
            String errMsg = getResources().getString(R.string.err_forms_empty_title);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, true, AlertDialogHelper.MessageType.alert);
        } else {
            // After a system recovery, the structure is not fetched again. Data is shown from what
            // was restored. A pending activity result is replayed only once table loading has
            // finished.
            if (isSysRecovery) {
                showData(null);
                if (!dynamicDataObject.isTableLoading()) setResultData(iRequestCode, iResultCode, intentResult);
            } else
                getFormsStructure();//取得表單
        }
        // The release cache is cleared in every branch, including the error branches.
        clearSystemReleaseCache();
    }


    private void initItem() {
        if (bundle != null) {
            strFormID = bundle.containsKey("BUNDLE_FORMID") ? bundle.getString("BUNDLE_FORMID") : "";
            strJobSN = bundle.containsKey("BUNDLE_JOBSN") ? bundle.getString("BUNDLE_JOBSN") : "";
            strReplyID = bundle.containsKey("BUNDLE_SERVER_REPLY_ID") ? bundle.getString("BUNDLE_SERVER_REPLY_ID") : "";
            savedRelationCustcode = bundle.containsKey("BUNDLE_RELATION_CUSTCODE") ? bundle.getString("BUNDLE_RELATION_CUSTCODE") : "";
            strReplyCode = bundle.containsKey("BUNDLE_FORMSN") ? bundle.getString("BUNDLE_FORMSN") : "";
            strFormType = bundle.containsKey("BUNDLE_FORM_TYPE") ? bundle.getString("BUNDLE_FORM_TYPE") : "";
            // When the key is absent, isNew becomes false, even though the field starts as true. A
            // caller must pass BUNDLE_IS_NEW=true for a new form.
            isNew = bundle.containsKey("BUNDLE_IS_NEW") ? bundle.getBoolean("BUNDLE_IS_NEW") : false;
            // An absent edit type falls back to job_form, which reads the form directly from the
            // job tables.
            mEmFormEditType = bundle.containsKey("BUNDLE_FORM_EDIT_TYPE") ? (emFormEditType) bundle.getSerializable("BUNDLE_FORM_EDIT_TYPE") : emFormEditType.job_form;
        } else {
            strFormID = "";
            strJobSN = "";
        }

        if (!isEmptyString(strFormID)) {
            ItemDynamicForm itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
            if (itemDynamicForm != null) {
                intFlowID = itemDynamicForm.getBpm_flow_id();
                // A bpm_flow_id of -1 marks a form with no flow. Any other value, including 0,
                // counts as a flow form. If the form is not in the local DB, isFlow keeps its
                // default of false.
                if (intFlowID == -1) isFlow = false;
                else isFlow = true;
            }
        }

        //取出傳遞參數
        getTransferData();

        dynamicDataObject = new DynamicDataObject(this, strJobSN);

        //在DynamicDataie取得值前，先設定讀取權限
        dynamicDataObject.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
        dynamicDataObject.setCurrentSection(strFormID);
        dynamicDataObject.setOfflineDB(AppUtility.offlineDBObject);
    }


    private boolean isBatchHasCrashCache() {
        String TAG = report_dynamicpage_batch.class.getSimpleName();
        // The batch screen stores its flag at level 0 under its own class name, so that TAG is
        // used here instead of this class's.
        List<ItemAppTransation> listi = (List<ItemAppTransation>) appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.batch, 0);
        // A null or empty batch cache means no batch crash is pending. Otherwise the first
        // matching entry decides, and unparsable text reads as false.
        if (listi == null || listi.size() <= 0) return false;
        boolean isBatchHasCrashCache = false;
        for (ItemAppTransation trans : listi) {
            if (trans.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")) {
                isBatchHasCrashCache = Boolean.parseBoolean(trans.getTdata());
                break;
            }
        }
        return isBatchHasCrashCache;
    }

    //更新table listview顯示數據
    private void refreshListData() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is only refreshed when the current section has a table entry. The tab
                // count is refreshed either way.
                if (mapTableValue != null
                        && mapTableValue.containsKey(sTableSectionSN)
                        && mapTableValue.get(sTableSectionSN) != null
                        ) {
                    mlistRow = mapTableValue.get(sTableSectionSN).getTb_row();
                    // A table with no rows is shown as an empty list instead of leaving the
                    // adapter with null.
                    if (mlistRow == null)
                        mlistRow = new ArrayList<>();
                    // The adapter is created once and reused afterwards. The current filter text
                    // is applied again after each data change, so the visible rows stay filtered.
                    if (mSchedule_form_product_survey_Adapter == null) {
                        mSchedule_form_product_survey_Adapter = new schedule_form_product_survey_Adapter(mContext, mlistRow,mapProductSurveyField);
                        lvData.setAdapter(mSchedule_form_product_survey_Adapter);
                    } else mSchedule_form_product_survey_Adapter.setData(mlistRow);
                    mSchedule_form_product_survey_Adapter.getFilter().filter(nowFilterText);
                }
                showTabCount();
            }
        });
    }


    private void saveCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheFormData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isDataUpdate=" + isDataUpdate);
        // Only job forms that were changed are cached, and never in job_optional_edit mode. A null
        // itemJobForm means nothing was loaded, so there is nothing to save.
        if (mEmFormEditType != emFormEditType.job_optional_edit && itemJobForm != null && isDataUpdate) {
            List<ItemFormAttach> lstFormAttachJoin = joinFormAttach(lstFormAttach, mapTableAttach);
            List<ItemAppFile> lstItemAppFileJoin = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
            ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
            itemAppFormKey.setForm_id(itemJobForm.getForm_id());
            // The key's form_sn is filled from the job SN, not from the reply code. The stored
            // record is looked up by this key only to reuse its reply_dttm.
            itemAppFormKey.setForm_sn(itemJobForm.getJob_sn());
            itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
            itemAppFormKey.setJob_sn(itemJobForm.getJob_sn());
            ItemFormData store_itemFormData = AppUtility.baseDBHelper.getFormDataByKey(itemAppFormKey);
            // A missing stored record gives an empty reply time, which getLocationData then
            // receives.
            String reply_dttm = store_itemFormData != null ? store_itemFormData.getReply_dttm() : "";

            ItemAppFormTempData itemAppFormTempData = new ItemAppFormTempData();
            itemAppFormTempData.setForm_id(mItemDynamicForm.getForm_id());
            itemAppFormTempData.setReply_code(itemJobForm.getReply_code());
            itemAppFormTempData.setJob_sn(itemJobForm.getJob_sn());
            itemAppFormTempData.setBpm_flow_id(itemJobForm.getBpm_flow_id());
            // -1 is passed for the BPM doc id and latest version. This path only handles forms
            // without a flow, because initData rejects flow forms.
            itemAppFormTempData.setBpm_doc_id(-1);
            itemAppFormTempData.setIs_new(isNew ? "Y" : "N");
            ItemJobsInfo itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(itemJobForm.getJob_sn());

            itemAppFormTempData.setTemp_data_position(ItemAppFormTempData.getLocationData(mContext, getTempDataPosition(mEmFormEditType), isNew, mItemDynamicForm.getForm_name(),
                    reply_dttm, itemJobsInfo, "", ""));
            itemAppFormTempData.setForm_name(mItemDynamicForm.getForm_name());
            itemAppFormTempData.setForm_data(ItemJobForm.convItemToString(itemJobForm));
            itemAppFormTempData.setIs_DataUpdate(isDataUpdate ? "Y" : "N");
            itemAppFormTempData.setBpm_latest_version(-1);

            //先暫存
            List<ItemAppTransation> listi = new ArrayList<ItemAppTransation>();
            listi.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA", ItemAppFormTempData.convItemToString(itemAppFormTempData)));
            // Deletion lists are only added when non-empty. Recovery code must treat a missing
            // IMG_DEL or FILE_DEL entry as "nothing deleted".
            if (lstDelFile != null && lstDelFile.size() > 0)
                listi.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL", AppUtility.convListArrayToJson(lstDelFile)));
            if (lstDelAppFile != null && lstDelAppFile.size() > 0)
                listi.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_DEL", AppUtility.convListArrayToJson(lstDelAppFile)));

            // Any earlier cache entry is cleared first, so after this the crash cache holds only
            // this snapshot under TAG.
            clearCacheFormData();
            // The form data goes into the crash cache before the attachments are written. A crash
            // during saveFormAttachData still leaves the form recoverable.
            appMain.setCacheDataWithAlarm(TAG, listi, ItemAppCacheData.TypeForCDData.crash, 0, false, true);

            AppUtility.dataprocess.saveFormAttachData(itemAppFormKey, lstFormAttachJoin, lstItemAppFileJoin);
        }
    }

}
