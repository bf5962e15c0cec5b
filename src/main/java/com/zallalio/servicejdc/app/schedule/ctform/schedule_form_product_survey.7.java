package com.zallalio.servicejdc.app.schedule.ctform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.param.ParamSendFormData;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.schedule.util.ScheduleCTUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class schedule_form_product_survey extends AppBaseActivity {

    public static final String TAG;

    private AppMain appMain;

    private EditText edtCustName;
    private EditText edtSurveyDttm;
    private EditText edtSurveyId;
    private SearchView svSearch;
    private Button btnCountAll;
    private Button btnCounted;
    private Button btnNotCounted;
    private ListView lvData;
    private ImageView ivScan;
    private LinearLayout llButtonList;
    private Button btnGetServerFormData;
    private Button btnSend;
    private TextView headerView;
    private DynamicDataObject dynamicDataObject;

    private Context mContext;

    private ItemDynamicForm mItemDynamicForm = null;
    //**Form Data Mapping**//
    private HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String> mapProductSurveyField = new HashMap<>();
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private String sTableSectionSN;
    private int intFlowID;

    private List<ItemDynamicObject> lstObject = new ArrayList<>();

    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private ArrayList<String> lstDelFile = new ArrayList<>();

    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    private ArrayList<String> lstDelAppFile = new ArrayList<>();

    private ItemJobForm itemJobForm;

    private ItemFormData itemFormData;
    private Intent intentResult;

    private boolean isDataUpdate = false;
    private String strReplyID = "";

    private AppAsyncTask appAsyncTask;
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
    private EditText mEditText;
    private emFormEditType mEmFormEditType = emFormEditType.job_form;

    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }

    public enum NowApiJobStatus {
        get_forms,
        send_forms,
        getFormDataByReplyID,
        get_image,
        syncDB,
        syncDBPermission,
        fillPreImage,
        none
    }

    /**
     * 儲存快取資訊
     */
    private void saveCacheWhenSystemRelease() {
        List<ItemAppTransation> lstItemCacheData = new ArrayList<>();
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_JobForm", ItemJobForm.convItemToString(itemJobForm)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));
        appMain.setCacheData(TAG, lstItemCacheData, true, iActivityLevel);
    }

    /**
     * Save或者Send 表單資料
     *
     * @param isSend
     */
    private void saveJobOptionalForm(boolean isSend) {

        itemFormData.setApp_value(itemJobForm.getApp_value());
        itemFormData.setRelation_custcode(itemJobForm.getRelation_custcode());
        itemFormData.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());

        itemFormData.setReply_dttm(DateTimeUtility.getDateTimeString(new Date()));
        itemFormData.setIsFinish(itemJobForm.getIsFinish());

        switch (mEmFormEditType.ordinal()) {
            case 1:
            case 3:
                //Save or Send
                if (isSend) {
                    final ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveFormData(itemFormData, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
                    // Status "0" means success; only then is the form key recorded and the sent
                    // message shown. intFlowID -1 picks the plain-form message, any other value
                    // the signed-form message.
                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                        ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                        itemAppFormKey.setForm_id(itemFormData.getForm_id());
                        itemAppFormKey.setForm_sn(itemFormData.getForm_sn());
                        itemAppFormKey.setReply_user_id(itemFormData.getReply_user_id());
                        itemAppFormKey.setJob_sn(itemFormData.getJob_sn());
                        AppUtility.baseDBHelper.updateFormKey(itemAppFormKey);
                        if (intFlowID == -1) {
                            showToast(mContext.getResources().getString(R.string.report_msg_normal_form_send), Gravity.BOTTOM);
                        } else {
                            showToast(mContext.getResources().getString(R.string.report_msg_sign_form_send), Gravity.BOTTOM, true);
                        }
                    }

                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                        goRefresh(isSend);
                    } else {
                        showSendErrorMessage(itemAppStatus);
                    }
                } else {
                    final ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveFormData(itemFormData, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
                    // The saved message is shown before the status is checked, so it also appears
                    // when saving failed; the error dialog follows.
                    showToast(mContext.getResources().getString(R.string.report_msg_form_save), Gravity.BOTTOM);
                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                        goRefresh(isSend);
                    } else {
                        showSendErrorMessage(itemAppStatus);
                    }
                }
                break;
            case 2:
                sendFormData();
                break;
        }
    }

    /**
     * Builds the request for the server send and starts the async task. nowApiJobStatus is set to
     * send_forms before execute so the result callback can tell which call returned. The
     * specified, assign-report, pi-list and trace fields are always sent as "N" or empty.
     */
    private void sendFormData() {
        itemFormData.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "[Test] sendFormsMainData=" + itemFormData.getForm_id());
        AsyncTask sendFormAT = appAsyncTask.createSendFormResultTask(AppAsyncTask.emProcessDialogType.self);
        String strReplyData = ItemJobFormValue.convListToString(itemFormData.getApp_value());
        String strJobSn = itemFormData.getJob_sn();
        String strFormSn = itemFormData.getForm_sn();
        String strFormModifyDttm = mItemDynamicForm.getModify_dttm();
        String strReplyID = itemFormData.getReply_id();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sReply_id = " + strReplyID);
        ParamSendFormData paramSendFormData = new ParamSendFormData();
        paramSendFormData.setReply_code(strFormSn);
        paramSendFormData.setJob_sn(strJobSn);
        paramSendFormData.setForm_id(itemFormData.getForm_id());
        paramSendFormData.setData(strReplyData);
        paramSendFormData.setForm_modify_dttm(strFormModifyDttm);
        paramSendFormData.setReply_id(strReplyID);
        paramSendFormData.setJob_pi_list_sn("");
        paramSendFormData.setIs_specified("N");
        // The related customer code is worked out from both the reply values and the defaults, not
        // taken only from the stored relation code.
        String strRelationCustCode = getRelationCustcodeForSend(itemFormData.getForm_id(), itemFormData.getApp_value(), itemFormData.getDefault_value(), itemFormData.getRelation_custcode(), strJobSn);
        paramSendFormData.setRelation_custcode(strRelationCustCode);
        paramSendFormData.setJob_assign_report("N");
        paramSendFormData.setTrace_sn("");
        nowApiJobStatus = NowApiJobStatus.send_forms;
        sendFormAT.execute(new ParamSendFormData[]{paramSendFormData});
    }

    /**
     * Any earlier batch cache is cleared first, then the current section's rows and the field
     * mapping are stored under the batch screen's TAG. Assumes mapTableValue already holds
     * sTableSectionSN; a missing table throws on getTb_row.
     */
    private void setBatchBundleData() {
        clearBatchBundleData();
        List<ItemAppTransation> lstItemCacheData = new ArrayList<>();
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_BATCH_DATA", ItemDynamicTableRow.convListToString(mapTableValue.get(sTableSectionSN).getTb_row())));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_CONVERT_ID", ScheduleCTUtility.convertProductSurveyFieldMapToString(mapProductSurveyField)));
        appMain.setCacheData(schedule_form_product_survey_batch.TAG, lstItemCacheData, false, 0);
    }

    private void setListener() {
        btnCountAll.setOnClickListener(objectClickListener);
        btnCounted.setOnClickListener(objectClickListener);
        btnNotCounted.setOnClickListener(objectClickListener);
        ivScan.setOnClickListener(objectClickListener);
        btnGetServerFormData.setOnClickListener(objectClickListener);
        btnSend.setOnClickListener(objectClickListener);
        dynamicDataObject.setTableImageListener(dynamicDataObjectListener);
    }

    /**
     * Entry for results from child activities: dispatches on the request code and ignores a null
     * Intent, so a cancelled child changes nothing. Code 110 fills the field held in mEditText
     * from a scanned barcode, 112 replaces one table row and 451 reloads a whole table edited in
     * batch. intentResult is cleared at the end so the same result is not applied twice.
     */
    private void setResultData(int iResultCode, int iActCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");
        if (data == null) return;
        switch (iActCode) {
            // barcode scan result
            case 110:
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String result = data.getStringExtra("BUNDLE_QRCODE");
                    if (mEditText != null) {
                        ItemDynamicItems.ItemType dynamicObjectType = (ItemDynamicItems.ItemType) mEditText.getTag(R.id.tag_Field_type);
                        if (dynamicObjectType != null) {
                            switch (dynamicObjectType) {
                                case MutliText:
                                case SingleText:
                                    dynamicDataObject.fillEditTextFromBarCode(mEditText, result);
                                    break;
                                case RadioBox:
                                    // For a RadioBox the scanned text is stored as a view tag and
                                    // a click is simulated, so the field's own click handler reads
                                    // the tag and picks the option.
                                    mEditText.setTag(R.id.tag_qrcode_data, result);
                                    mEditText.performClick();
                                    break;
                            }
                        }
                    }
                }
                // mEditText is cleared even when the result has no BUNDLE_QRCODE extra, so a later
                // scan never lands in a field picked for an earlier one.
                mEditText = null;
                break;
            // single table row edited
            case 112:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_TABLE");
                int intRowIndex = -1;
                if (data.hasExtra("BUNDLE_ROW_INDEX")) {
                    intRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX", -1);
                }
                String strRowData = "";
                if (data.hasExtra("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                    // A missing or negative BUNDLE_ROW_INDEX (default -1) skips the update, so no
                    // row is written at a bad position and isDataUpdate stays as it was.
                    if (intRowIndex >= 0) {
                        strRowData = data.getStringExtra("BUNDLE_DYNAMIC_TABLE_ROW_VALUE");
                        ItemDynamicTableRow itemDynamicTableRow = ItemDynamicTableRow.convStringToItem(strRowData);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "intRowIndex=" + intRowIndex);
                        dynamicDataObject.updateTableRow(sTableSectionSN, intRowIndex, itemDynamicTableRow);
                        isDataUpdate = true;
                        refreshListData();
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strRowData=" + strRowData);
                // Signatures already on the form no longer match the changed rows, so the user is
                // told to sign again.
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);
                }
                dynamicDataObject.setImagesShown(true);

                // An empty section key is passed here, unlike the batch path, which passes the
                // table's section serial number.
                dynamicDataObject.setCountTotal("", mapTableValue, mapObjectIdx, lstObject, null);

                break;
            // whole table edited in batch
            case 451:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                getBatchBundleData();
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);
                }
                dynamicDataObject.setImagesShown(true);

                break;
        }
        intentResult = null;
    }

    /**
     * Loads a batch-edited table from the cache on a worker thread, then applies it on the UI
     * thread. With isBatchRecovery true the table is only re-checked against the cached rows;
     * otherwise the cached table, attachments and app files replace the entries for that section
     * in this form's maps.
     */
    private void setUpBatchTable(final boolean isBatchRecovery) {
        showLocalLoading(emProcLoading.setUpBatchTable);
        Thread proc = new Thread() {
            @Override
            public void run() {
                HashMap<String, ItemDynamicTable> mapTableValue_b = new HashMap<>();
                Map<String, List<ItemFormAttach>> mapTableAttach_b = new HashMap<>();

                Map<String, List<ItemAppFile>> mapTableItemAppFile_b = new HashMap<>();
                List<ItemAppFile> lstItemAppFile_b = null;

                ItemDynamicSections mItemDynamicSections = null;
                // Reads the cache stored under the batch report page's class name; each entry's
                // Tid selects which field it fills, and an entry repeated later overwrites the
                // earlier one.
                List<ItemAppTransation> lstItemTransations = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);

                for (ItemAppTransation item : lstItemTransations) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        // The parsed row is discarded; only the other keys change state here.
                        ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
                        mapTableAttach_b = ItemFormAttach.convStringToMapList(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        lstItemAppFile_b = ItemAppFile.convStringToList(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
                        mapTableItemAppFile_b = ItemAppFile.convStringToMapList(item.getTdata());
                    } else if (item.getTid().equals("BUNDLE_F_DATA_ADD")) {
                        mapTableValue_b = ItemDynamicTable.convStringToMap(item.getTdata());
                    }
                }

                // Assumes the cache held a BUNDLE_DYNAMIC_SECTION entry; without one
                // mItemDynamicSections is still null and this throws on the worker thread, so the
                // loading view is never closed.
                final String strTableSN_b = mItemDynamicSections.getSection_sn();

                if (isBatchRecovery) {
                    final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue_b;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // View objects are touched only inside runOnUiThread because this code
                            // runs on the worker thread.
                            final ItemDynamicSections mItemDynamicSections = dynamicDataObject.getTableSection(strTableSN_b);
                            dynamicDataObject.reCheckTableData(mItemDynamicSections, finalMapTableValue_b.get(strTableSN_b));
                            closeLocalLoading(emProcLoading.setUpBatchTable);
                        }
                    });

                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach_b.size()=" + mapTableAttach_b.size());
                    if (lstItemAppFile_b != null) {
                        List<ItemAppFile> lstTableItemAppFile_b;
                        if (mapTableItemAppFile_b.containsKey(strTableSN_b)) {
                            lstTableItemAppFile_b = mapTableItemAppFile_b.get(strTableSN_b);
                        } else {
                            lstTableItemAppFile_b = new ArrayList<>();
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile_b.size());
                        // Merges the loose app files into the section's list by file id, compared
                        // case-insensitively, so a file already attached to the table is not added
                        // twice. Example: table list {A,B} plus loose {b,C} gives {A,B,C}.
                        for (ItemAppFile obj : lstItemAppFile_b) {
                            boolean isExit = false;
                            for (int i = 0; i < lstTableItemAppFile_b.size(); i++) {
                                if (lstTableItemAppFile_b.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                    isExit = true;
                                    break;
                                }
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                            if (!isExit) {
                                lstTableItemAppFile_b.add(obj);
                            }
                            if (lstTableItemAppFile_b.contains(obj)) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableItemAppFile_b.contains(obj));
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableItemAppFile_b.size());
                        mapTableItemAppFile_b.put(strTableSN_b, lstTableItemAppFile_b);
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + mapTableItemAppFile_b.size());

                    // These three maps are written from the worker thread before the UI runnable
                    // runs; a section missing from the cache puts a null value under its key.
                    mapTableValue.put(strTableSN_b, mapTableValue_b.get(strTableSN_b));
                    mapTableAttach.put(strTableSN_b, mapTableAttach_b.get(strTableSN_b));
                    mapTableItemAppFile.put(strTableSN_b, mapTableItemAppFile_b.get(strTableSN_b));


                    final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue_b;
                    final ItemDynamicSections finalMItemDynamicSections_b = mItemDynamicSections;

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dynamicDataObject.updateTable(finalMItemDynamicSections_b, finalMapTableValue_b);
                            isDataUpdate = true;
                            dynamicDataObject.setCountTotal(strTableSN_b, finalMapTableValue_b, mapObjectIdx, lstObject, null);
                            // The batch cache is cleared only after the table has been applied, so
                            // a failure before this point leaves the data available for recovery.
                            clearBatchTableCache();
                            closeLocalLoading(emProcLoading.setUpBatchTable);
                        }
                    });

                }
            }
        };
        proc.start();
    }

    private void setView() {
        edtCustName = findViewById(R.id.schedule_form_product_survey_edtCustName);
        edtSurveyDttm = findViewById(R.id.schedule_form_product_survey_edtSurveyDttm);
        edtSurveyId = findViewById(R.id.schedule_form_product_survey_edtSurveyId);
        svSearch = findViewById(R.id.schedule_form_product_survey_svSearch);
        btnCountAll = findViewById(R.id.schedule_form_product_survey_btnCountAll);
        btnCounted = findViewById(R.id.schedule_form_product_survey_btnCounted);
        btnNotCounted = findViewById(R.id.schedule_form_product_survey_btnNotCounted);
        lvData = findViewById(R.id.schedule_form_product_survey_lvData);
        ivScan = findViewById(R.id.schedule_form_product_survey_ivScan);
        llButtonList = findViewById(R.id.schedule_form_product_survey_llButtonList);
        btnGetServerFormData = findViewById(R.id.schedule_form_product_survey_btnGetServerFormData);
        btnSend = findViewById(R.id.schedule_form_product_survey_btnSend);

        btnGetServerFormData.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);

        //Header
        ivHeadLeft.setVisibility(View.INVISIBLE);
        tvLeft.setVisibility(View.VISIBLE);
        rlLeft.setVisibility(View.VISIBLE);
        tvLeft.setText(R.string.btnCancel);

        rlRight.setVisibility(View.INVISIBLE);
        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.GONE);
        // Header and buttons depend on the edit type ordinal. 0 shows Save and, when a reply id is
        // known, the fetch-from-server button. 2 shows Send only. Every other type shows the cache
        // label and Send.
        switch (mEmFormEditType.ordinal()) {
            case 0:
                tvRight.setText(R.string.btnSave);
                tvRight.setVisibility(View.VISIBLE);
                rlRight.setVisibility(View.VISIBLE);
                if (!isEmptyString(strReplyID)) {
                    btnGetServerFormData.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                btnSend.setVisibility(View.VISIBLE);
                break;
            default:
                tvRight.setText(R.string.report_form_cache);
                tvRight.setVisibility(View.VISIBLE);
                rlRight.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.VISIBLE);
                break;
        }

        // The bottom button bar is hidden when neither of its buttons is shown, so it takes no
        // empty space.
        if (btnGetServerFormData.getVisibility() == View.VISIBLE || btnSend.getVisibility() == View.VISIBLE) {
            llButtonList.setVisibility(View.VISIBLE);
        } else {
            llButtonList.setVisibility(View.GONE);
        }
        headerView = new TextView(mContext);
        headerView.setTextColor(getResources().getColor(R.color.C00689F));
        headerView.setTextSize(14);
        headerView.setPadding(getLength(5), getLength(5), getLength(5), getLength(5));
        headerView.setBackgroundColor(getResources().getColor(R.color.CCBE5F2));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);

        setupSearchView();
    }
}
