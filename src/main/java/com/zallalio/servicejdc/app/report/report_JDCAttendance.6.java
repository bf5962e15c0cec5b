package com.zallalio.servicejdc.app.report;

import android.content.Context;
import android.widget.EditText;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.info.param.ParamCalcLeaveHours;
import com.zallalio.servicejdc.app.info.param.ParamCalcOTHours;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class report_JDCAttendance extends AppBaseActivity implements DynamicDataCallbacks.ActivityResultListener {
    public static final String TAG;
    private AlertDialogHelper alertDialogHelper;

    private AppAsyncTask appAsyncTask;
    private AppMain appMain;
    private Context mContext;

    private DynamicDataObject dynamicDataObject;
    private ItemFormData itemFormData;
    private ItemPlace myItemPlace;
    private MDSLocationService mdsLocationService;

    private String strFormID;
    private String strFormSN;
    private String strFormtype;
    private String strJobSN;

    private ItemDynamicForm mItemDynamicForm = null;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private ImageFileUtility imageFileUtility;
    private ArrayList<String> lstNewFile = new ArrayList<>();

    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    private boolean isFlowIDChange = false;
    private HashMap<String, Integer> mapCalcObject = new HashMap<>();

    public enum ApiJobStatus {
        get_forms, send_forms, calcLeaveHours, calcOTHours, checkReplyCodes, syncDB, syncDBPermission, none
    }

// 系統狀態
    private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;
// 暫存取得的FormID for 使用回調方法帶入
    private String gsG_Form_id = "";

//API
    private AppAsyncTask.ProcAttendFormDataTask procAttendFormDataTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
//請假時數計算
    private String sItemLVFieldID_User = "user_id", sItemLVFieldID_S = "st_dttm", sItemLVFieldID_E = "ed_dttm", sItemLVFieldID_Hours = "leave_hours";
//加班時數計算
    private String sItemOTFieldID_User = "user_id", sItemOTFieldID_Date = "ot_date", sItemOTFieldID_S = "st_time", sItemOTFieldID_E = "ed_time";

    /**
     * Bundles the current form, row and section data and opens the batch page.
     *
     * @param nowItemDynamicTableRow current row
     * @param nowDynamicSection      current section
     */
    private void bundleDataByDb(boolean bBatchAdd, ItemDynamicTableRow nowItemDynamicTableRow, ItemDynamicSections nowDynamicSection, boolean isHiddenDel, boolean isFlow, boolean isAdd, String sfshowserial, HashMap<String, ItemDynamicTable> mapIn, Map<String, List<ItemFormAttach>> mapInAttach, Map<String, List<ItemAppFile>> mapInApp) {
        // Clears any previous bundle first, so keys left by an earlier launch do not leak into
        // this one.
        clearBundleData();
        List btList = new ArrayList<>();

        if (itemFormData != null) {
            btList.add(appMain.createTransaction("BUNDLE_FORM_SN", itemFormData.getForm_sn()));
            btList.add(appMain.createTransaction("BUNDLE_FORM_ID", itemFormData.getForm_id()));
            btList.add(appMain.createTransaction("BUNDLE_REPLY_USER_ID", itemFormData.getReply_user_id()));
        }

        btList.add(appMain.createTransaction("BUNDLE_FORM_TYPE", strFormtype));
        btList.add(appMain.createTransaction("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name()));
        btList.add(appMain.createTransaction("BUNDLE_IMG_FORDER", strFormID));

        btList.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(nowItemDynamicTableRow)));
        btList.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(nowDynamicSection)));
        btList.add(appMain.createTransaction("BUNDLE_DYNAMIC_HIDDEN_DEL", String.valueOf(isHiddenDel)));

        btList.add(appMain.createTransaction("BUNDLE_ISFLOW", String.valueOf(isFlow)));

        btList.add(appMain.createTransaction("BUNDLE_F_SHOW_SERIAL", sfshowserial));
        btList.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
        btList.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        // The current section is dereferenced here without a null check, so the caller must always
        // pass a section.
        String sbuSection = nowDynamicSection.getSection_sn();

        // When no map is passed, only the current section's entry is bundled. The entry is built
        // from mapTableValue, and its value may be null if the section has no table yet. The same
        // fallback rule applies to the attachment and app-file maps below.
        if (mapIn == null) {
            HashMap<String, ItemDynamicTable> addMap = new HashMap<>();
            addMap.put(sbuSection, mapTableValue.get(sbuSection));
            mapIn = addMap;
        }

        String sMapTableValue = ItemDynamicTable.convMapToString(mapIn);
        btList.add(appMain.createTransaction("BUNDLE_F_DATA_ADD", sMapTableValue));

        if (mapInAttach == null) {
            Map<String, List<ItemFormAttach>> add = new HashMap<>();
            add.put(sbuSection, mapTableAttach.get(sbuSection));
            mapInAttach = add;
        }

        btList.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapInAttach)));

        if (mapInApp == null) {
            Map<String, List<ItemAppFile>> add = new HashMap<>();
            add.put(sbuSection, mapTableItemAppFile.get(sbuSection));
            mapInApp = add;
        }

        btList.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapInApp)));

        ItemAppFormKey item_form_data = new ItemAppFormKey();
        item_form_data.setForm_id(strFormID);
        item_form_data.setForm_sn(strFormSN);
        item_form_data.setReply_user_id(appMain.systemSettings.getUserId());
        item_form_data.setJob_sn(strJobSN);

        btList.add(appMain.createTransaction("BUNDLE_ITEM_FORM_DATA", ItemAppFormKey.convItemToString(item_form_data)));

        // The batch crash-cache flag is added only for batch adds; otherwise the key is absent
        // rather than false.
        if (bBatchAdd) {
            btList.add(appMain.createTransaction("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(true)));
        }

        // Only attachments referenced by the current row's ImageItem columns are bundled. A column
        // matches the first attachment whose file_id equals its value, ignoring case. The key is
        // written only when the row is not null, even if no attachment matches, so an empty list
        // may be sent.
        if (mapInAttach.containsKey(nowDynamicSection.getSection_sn())) {
            if (nowItemDynamicTableRow != null) {
                List<ItemFormAttach> nowItemFormAttach = mapInAttach.get(nowDynamicSection.getSection_sn());
                List<ItemFormAttach> bundleFormImageDatas = new ArrayList<>();
                if (nowItemDynamicTableRow.getRow_col() != null) {
                    if (nowItemFormAttach != null) {
                        for (ItemDynamicTableCol col : nowItemDynamicTableRow.getRow_col()) {
                            if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem) {
                                if (col.getCol_value() != null) {
                                    for (ItemFormAttach updateFormImageData : nowItemFormAttach) {
                                        if (col.getCol_value().equalsIgnoreCase(updateFormImageData.getFile_id())) {
                                            bundleFormImageDatas.add(updateFormImageData);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                btList.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(bundleFormImageDatas)));
            }
        }

        // FileItem columns are matched through isFirstValueEqual rather than a plain equality
        // check. Only the first matching file for each column is kept.
        if (mapInApp.containsKey(nowDynamicSection.getSection_sn())) {
            if (nowItemDynamicTableRow != null) {
                List<ItemAppFile> nowItemFormAttach = mapInApp.get(nowDynamicSection.getSection_sn());
                List<ItemAppFile> bundleFormImageDatas = new ArrayList<>();
                if (nowItemDynamicTableRow.getRow_col() != null) {
                    if (nowItemFormAttach != null) {
                        for (ItemDynamicTableCol col : nowItemDynamicTableRow.getRow_col()) {
                            if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem) {
                                if (col.getCol_value() != null) {
                                    for (ItemAppFile updateFormImageData : nowItemFormAttach) {
                                        if (dynamicDataObject.isFirstValueEqual(col.getCol_value(), updateFormImageData.getFile_id())) {
                                            bundleFormImageDatas.add(updateFormImageData);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                btList.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(bundleFormImageDatas)));
            }
        }

        // Stores the on-screen item values before the batch page opens, so that section data
        // collected below reflects what the user has entered.
        dynamicDataObject.storeItemValues(lstObject);

        // Stays 0 when the section has no table or no rows. On ADD it becomes the row count, so
        // adding to a section with 3 rows passes index 3, the slot just past the last row.
        int nowIndex = 0;
        if (isAdd) {
            btList.add(appMain.createTransaction("BUNDLE_ACTION", "ADD"));
            if (mapTableValue.containsKey(nowDynamicSection.getSection_sn())) {
                ItemDynamicTable itemCorDynamicTable = mapTableValue.get(nowDynamicSection.getSection_sn());
                if (itemCorDynamicTable != null)
                    if (itemCorDynamicTable.getTb_row() != null) {
                        nowIndex = itemCorDynamicTable.getTb_row().size();
                    }
            }
        } else {
            btList.add(appMain.createTransaction("BUNDLE_ACTION", "UPD"));
            if (mapTableValue.containsKey(nowDynamicSection.getSection_sn())) {
                ItemDynamicTable itemCorDynamicTable = mapTableValue.get(nowDynamicSection.getSection_sn());
                if (itemCorDynamicTable != null)
                    if (itemCorDynamicTable.getTb_row() != null) {
                        // index of the matching row, or the row count when none matches
                        int idx = 0;
                        // Returns the position of the first row whose row_id matches the current
                        // row, ignoring case; if none matches, idx ends at the row count. Example:
                        // rows A, B, C and current row B give 1, and current row D gives 3. The
                        // current row must not be null here, or the comparison throws.
                        for (ItemDynamicTableRow itr : itemCorDynamicTable.getTb_row()) {
                            if (itr.getRow_id().equalsIgnoreCase(nowItemDynamicTableRow.getRow_id())) {
                                break;
                            }
                            idx++;
                        }
                        nowIndex = idx;
                    }
            }
        }

        btList.add(appMain.createTransaction("BUNDLE_ROW_INDEX", String.valueOf(nowIndex)));
        btList.add(appMain.createTransaction("BUNDLE_JOBSN", strJobSN));
        HashMap datas = dynamicDataObject.collectSectionData(nowDynamicSection);
        btList.add(appMain.createTransaction("BUNDLE_EXTEND_ARGS_VALUE", ItemShowData.convMapToString(datas)));

        appMain.launchActivity(report_dynamicpage_batch.TAG, btList, false, 0);
    }

    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }

    /**
     * Call calc leave hours task.
     */
//呼用計算請假時間WS
    private void callCalcLeaveHoursTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Every calc field must have been registered in mapCalcObject. A missing key
                // unboxes null and throws. Each registered object must also be an EditText, or the
                // cast fails. This runs on the UI thread because it reads EditText content.
                EditText eUser = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_User)).getObject();
                EditText eS = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();
                EditText eE = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_E)).getObject();
                EditText eHrs = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject();
                ParamCalcLeaveHours paramCalcLeaveHours = new ParamCalcLeaveHours();

                paramCalcLeaveHours.setEmployee_id(eUser.getText().toString());
                paramCalcLeaveHours.setSt_dttm(eS.getText().toString());
                paramCalcLeaveHours.setEd_dttm(eE.getText().toString());

                // procAttendFormDataTask is reassigned on each call, so only the most recent calc
                // task stays referenced. The task code tells the shared result handler which
                // calculation replied.
                procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CalcLeaveHours);
                procAttendFormDataTask.execute(ParamCalcLeaveHours.convItemToString(paramCalcLeaveHours));

            }
        });
    }

    /**
     * Call calc ot hours task.
     */
//呼用計算加班時間WS
    private void callCalcOTHoursTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Uses the same rules as the leave calculation: all four overtime field keys must
                // be present in mapCalcObject and must map to EditText objects.
                EditText eUser = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_User)).getObject();
                EditText eDate = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();
                EditText eS = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_S)).getObject();
                EditText eE = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_E)).getObject();
                ParamCalcOTHours paramCalcOTHours = new ParamCalcOTHours();

                paramCalcOTHours.setEmployee_id(eUser.getText().toString());
                paramCalcOTHours.setOt_date(eDate.getText().toString());
                paramCalcOTHours.setSt_time(eS.getText().toString());
                paramCalcOTHours.setEd_time(eE.getText().toString());
                procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CalcOTHours);
                procAttendFormDataTask.execute(ParamCalcOTHours.convItemToString(paramCalcOTHours));

            }
        });
    }

    /***
     * Copy file in SD card to Cache folder.
     * @param mContext      context
     * @param itemAppFile   附檔資料
     * @param strFilePath   SD卡檔案路徑
     * @return              是否複製完成
     */
    private boolean callCopyAttachToCache(Context mContext, ItemAppFile itemAppFile, String strFilePath) {
        boolean isSuccess = false;

        // Returns false when the source path does not exist or the copy fails. The cache copy is
        // keyed by file id and file name.
        if (ImageFileUtility.fileExists(strFilePath)) {
            if (imageFileUtility.copyFileToCache(mContext, itemAppFile.getFile_id(), itemAppFile.getFile_name(), strFilePath)) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * 下載附件
     *
     * @param item
     */
    private void callDownloadAttach(ItemAppFile item) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String att_url = item.getAtt_url();
        String cache_file = ImageFileUtility.getFilePathInCache(mContext, item.getFile_id(), item.getFile_name());
        // Arguments are passed to the download task in the order url, file id, then target cache
        // path.
        String strMethod[] = {att_url, item.getFile_id(), cache_file};

        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(strMethod);
    }

    /**
     * 附件處理
     *
     * @param item
     */
    private void callFileProcess(ItemAppFile item) {
        String strErrorMsg = "";
        if (item != null) {
            String itemFilePath = item.getFile_source_path();
            String cacheFilePath = item.getFile_cache_path();
            String fileName = item.getFile_name();
            String file_id = item.getFile_id();

            boolean isSuccess = false;
            // Order of preference: existing cache copy, then the source path, then the stored
            // cache path, then a download. A download returns early because its result arrives
            // asynchronously, so no toast or action is shown here. If none of these apply, the
            // user gets the processing-error toast.
            boolean isFileExist = ImageFileUtility.checkFileInCache(mContext, file_id, fileName);

            // 判斷 first cache,second source path,cache path
            if (isFileExist) {
                isSuccess = true;
            } else {
                if (!isEmptyString(itemFilePath) && ImageFileUtility.fileExists(itemFilePath)) {
                    isSuccess = callCopyAttachToCache(mContext, item, itemFilePath);
                } else if (!isEmptyString(cacheFilePath) && ImageFileUtility.fileExists(cacheFilePath)) {
                    isSuccess = callCopyAttachToCache(mContext, item, cacheFilePath);
                } else if (!isEmptyString(item.getAtt_url())) {
                    callDownloadAttach(item);
                    return;
                }
            }

            if (isSuccess) {
                showAttachAction(mContext, item);
            } else {
                strErrorMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            strErrorMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }

        if (!isEmptyString(strErrorMsg)) {
            showToast(strErrorMsg);
        }

    }

    /**
     * 存檔(儲存圖片至Download folder)
     *
     * @param itemFileActionKey
     */
    private String callSaveFileToSDCardDownload(ItemAppFile itemFileActionKey) {
        // msg
        String strMsg = "";
        // file name cache path
        String strCacheFilePath = ImageFileUtility.getFilePathInCache(mContext, itemFileActionKey.getFile_id(), itemFileActionKey.getFile_name());

        // 儲存
        ItemAppStatus status = saveFileToSDCardDownload(mContext, strCacheFilePath, itemFileActionKey.getFile_name(), handler_SaveFile);

        // 顯示
        if (status != null) {
            // A status of "-1" returns its message to the caller instead of showing it. A status
            // of "0" shows a dialog and returns an empty string. A null status, or any other
            // status, also returns an empty string.
            if (status.getStatus().equalsIgnoreCase("-1")) {
                return status.getMsg();
            }

            if (status.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), status.getMsg(), false, AlertDialogHelper.MessageType.info);
            }
        }
        return strMsg;
    }

    /**
     * Call sync db data.
     */
    private void callSyncDBData(final String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData" + ".sFormid" + sFormid);
        final Thread work = new Thread() {
            @Override
            public void run() {
                // The job status is set and the listener registered before the download is queued.
                // gsG_Form_id holds the form id so the offline DB callback can read it later. The
                // loading dialog is posted to the UI thread because this body runs on a worker
                // thread.
                nowApiJobStatus = ApiJobStatus.syncDB;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                gsG_Form_id = sFormid;
                setActionActivityOfflineDBObjectListener(mMyOfflineDBObjectListener);
                addHighPriorityDownloadDBFile(sFormid);
            }
        };
        work.start();
    }

    /**
     * Cancel form.
     */
    private void cancelForm() {
        // 批次新增/修改檢測失敗刪除圖檔()
        if (imageFileUtility != null) {
            // Deletes the photos created during this session before leaving, so that cancelled
            // batch edits leave no new files behind.
            for (int i = 0; i < lstNewFile.size(); i++) {
                imageFileUtility.deleteAllPhoto(lstNewFile.get(i));
            }
        }


        // The result code 111 signals that the flow id changed; 2 is a plain cancel.
        if (isFlowIDChange) {
            setResult(111);
        } else {
            setResult(2);
        }
        // The counter is released only when countUtilities exists. This happens before the cached
        // form data is cleared and the activity finishes.
        if (dynamicDataObject.countUtilities != null)
            dynamicDataObject.releaseCounter();
        clearCacheFormData();
        finish();
    }

    /**
     * 取消GPS
     */
    private void cancleGetLocation() {
        // Does nothing unless a location service exists. The camera is always launched after
        // updates stop, with a watermark text chosen as follows: coordinates when a latitude
        // exists but no address, and the user-cancel text in every other case, including when an
        // address was found.
        if (mdsLocationService != null) {
            closeLoading();
            mdsLocationService.stopLocationUpdates();

            // 相機浮水印使用(取消定位/手動關閉)
            if (myItemPlace != null) {
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat())) {
                    // 定位 -> 完成

                    if (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress())) {
                        // 手動取消 -> 顯示經緯度
                        bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                    } else {
                        // 手動取消
                        bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
                    }
                } else {
                    // 定位 -> 服務異常 / 手動取消
                    bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
                }
            } else {
                // 定位 -> 服務異常 / 手動取消
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
            }

        }
    }
}
