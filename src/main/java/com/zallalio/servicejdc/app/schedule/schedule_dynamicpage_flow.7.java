package com.zallalio.servicejdc.app.schedule;
import android.content.Context;
import android.widget.EditText;
import app.attach.AttachImageHost;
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
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.info.param.ParamCalcLeaveHours;
import com.zallalio.servicejdc.app.info.param.ParamCalcOTHours;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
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
import app.dialog.LocationCallback2;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;
    private ImageFileUtility imageFileUtility;
    private Context mContext;
    private AppAsyncTask appAsyncTask;
    private ArrayList<String> lstNewFile = new ArrayList<>();
    private AppMain appMain;
    private ItemJobForm itemJobForm;
    private ItemDynamicForm mItemDynamicForm = null;
    private AlertDialogHelper alertDialogHelper;
    private String strJobSN, strFormID, strFormSN, strFormtype;
    private DynamicDataObject dynamicDataObject;
    private HashMap<String, Integer> mapCalcObject = new HashMap<>();
    private String sItemLVFieldID_User = "user_id";
    private String sItemLVFieldID_S = "st_dttm";
    private String sItemLVFieldID_E = "ed_dttm";
    private String sItemLVFieldID_Hours = "leave_hours";
    private String sItemOTFieldID_User = "user_id";
    private String sItemOTFieldID_Date = "ot_date";
    private String sItemOTFieldID_S = "st_time";
    private String sItemOTFieldID_E = "ed_time";
    private AppAsyncTask.ProcAttendFormDataTask procAttendFormDataTask;
    private MDSLocationService mdsLocationService;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    private ItemPlace myItemPlace;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    private boolean isFlowIDChange = false;
    private boolean isSaveData = false;
    private String gsG_Form_id = "";

    /**
     * The task gets three parameters in order: the URL, the file id and the cache target path.
     */
    private void callDownloadAttach(ItemAppFile _file) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String[] sAttParam = {_file.getAtt_url(), _file.getFile_id(),
                ImageFileUtility.getFilePathInCache(this, _file.getFile_id(), _file.getFile_name())};
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(sAttParam);
    }

    /**
     * Unlike callDownloadAttach, this records the cache target as the file's source path before
     * the download. Later calls then find the file locally.
     */
    private void callDownloadFile(ItemAppFile _file) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadFile");
        String[] sAttParam = new String[3];
        sAttParam[0] = _file.getAtt_url();
        sAttParam[1] = _file.getFile_id();
        sAttParam[2] = ImageFileUtility.getFilePathInCache(mContext, _file.getFile_id(), _file.getFile_name());
        _file.setFile_source_path(sAttParam[2]);
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(sAttParam);
    }

    /**
     * Copies only when the source file exists, and returns false otherwise so the caller reports
     * an error.
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile _file, String sFileSourcePath) {
        if (ImageFileUtility.fileExists(sFileSourcePath)) {
            return imageFileUtility.copyFileToCache(context, _file.getFile_id(), _file.getFile_name(),
                    sFileSourcePath);
        }

        return false;
    }

    /**
     * Opens an attachment by making sure a copy is in the cache. Sources are tried in order: a
     * file already cached, the local source path, the cache path, then a download from att_url. A
     * download returns at once, and the action is shown later, once the task finishes. With no
     * usable source, a processing error toast is shown. A null file gives a not-exist toast.
     */
    private void callFileProcess(ItemAppFile _file) {
        String sMsg = "";
        if (_file != null) {
            boolean isDowning = false;
            boolean isCopySuccess = false;
            if (ImageFileUtility.checkFileInCache(this, _file.getFile_id(), _file.getFile_name())) {
                isCopySuccess = true;
            } else // 本地存在
                if (!isEmptyString(_file.getFile_source_path()) && ImageFileUtility.fileExists(_file.getFile_source_path())) {
                    isCopySuccess = callCopyAttachToCache(this, _file, _file.getFile_source_path());
                } else // 存在緩存
                    if (!isEmptyString(_file.getFile_cache_path()) && ImageFileUtility.fileExists(_file.getFile_cache_path())) {
                        isCopySuccess = callCopyAttachToCache(this, _file, _file.getFile_cache_path());
                    } else // 需要下載
                        if (!isEmptyString(_file.getAtt_url())) {
                            callDownloadAttach(_file);
                            isDowning = true;
                        }

            if (isDowning) {
                return;
            }

            if (isCopySuccess) {
                showAttachAction(this, _file);
            } else {
                sMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            sMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }

        if (!isEmptyString(sMsg)) {
            showToast(sMsg);
        }
    }

    /**
     * Reads the user, start and end fields and asks the server for leave hours. mapCalcObject must
     * hold an index into lstObject for all four leave field ids, and each object must be an
     * EditText. Otherwise the unboxing or the cast fails. It runs on the UI thread because it
     * reads views.
     */
    private void callCalcLeaveHoursTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ParamCalcLeaveHours paramCalcLeaveHours = new ParamCalcLeaveHours();
                EditText view_User = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_User)).getObject();
                EditText view_S = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();
                EditText view_E = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_E)).getObject();
                EditText view_Hours = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject();

                paramCalcLeaveHours.setEmployee_id(view_User.getText().toString());
                paramCalcLeaveHours.setSt_dttm(view_S.getText().toString());
                paramCalcLeaveHours.setEd_dttm(view_E.getText().toString());

                procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CalcLeaveHours);
                procAttendFormDataTask.execute(ParamCalcLeaveHours.convItemToString(paramCalcLeaveHours));
            }
        });
    }

    /**
     * Same contract as the leave version, using the user, date, start time and end time field ids.
     */
    private void callCalcOTHoursTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ParamCalcOTHours paramCalcOTHours = new ParamCalcOTHours();
                EditText view_User = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_User)).getObject();
                EditText view_Date = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();
                EditText view_S = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_S)).getObject();
                EditText view_E = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_E)).getObject();

                paramCalcOTHours.setEmployee_id(view_User.getText().toString());
                paramCalcOTHours.setOt_date(view_Date.getText().toString());
                paramCalcOTHours.setSt_time(view_S.getText().toString());
                paramCalcOTHours.setEd_time(view_E.getText().toString());

                procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CalcOTHours);
                procAttendFormDataTask.execute(ParamCalcOTHours.convItemToString(paramCalcOTHours));
            }
        });
    }

    /**
     * Returns the status message only when the status is "-1", so the caller can show it. A status
     * of "0" shows an info dialog and returns an empty string. A null status also returns an empty
     * string.
     */
    private String callSaveFileToSDCardDownload(ItemAppFile _file) {
        ItemAppStatus retrunStatus = saveFileToSDCardDownload(this, ImageFileUtility.getFilePathInCache(this,
                _file.getFile_id(), _file.getFile_name()), _file.getFile_name(), handler_SaveFile);
        if (retrunStatus != null) {
            if (retrunStatus.getStatus().equalsIgnoreCase("-1")) {
                return retrunStatus.getMsg();
            } else if (retrunStatus.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save),
                        retrunStatus.getMsg(),
                        false, AlertDialogHelper.MessageType.info);
            }
        }

        return "";
    }

    /**
     * Closes the form, removing photos taken on this page except those kept by excludeDelPreImage,
     * then returns a result code to the caller.
     */
    private void cancelForm() {
        if (imageFileUtility != null) {
            for (int i = 0; i < lstNewFile.size(); i++) {
                lstNewFile.removeAll(excludeDelPreImage(lstNewFile));
                imageFileUtility.deleteAllPhoto(lstNewFile.get(i));
            }
        }

        // The result code tells the caller what happened. 111 means the flow id changed, 107 means
        // data was saved, and 2 means a plain cancel. A flow change takes priority over a save.
        if (isFlowIDChange) {
            setResult(111);
        } else
            if (isSaveData) {
                setResult(107);
            } else {
                setResult(2);
            }

        // The counter is released only when one was set up.
        if (this.dynamicDataObject.countUtilities != null) {
            this.dynamicDataObject.releaseCounter();
        }

        // 清除Cache資料
        clearCacheFormData();

        finish();
    }

    /**
     * An empty location string means no location text is attached.
     */
    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }

    /**
     * Loading is shown on the UI thread. Registering the listener and queuing the high-priority
     * download happen on a background thread. gsG_Form_id keeps the form id so the listener can
     * tell which form finished.
     */
    private void callSyncDBData(String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData" + ".sFormid" + sFormid);
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_dynamicpage_flow.this, AppBaseActivity.LoadingMessage.msgProcessWaiting,
                                false, null);
                    }
                });

                gsG_Form_id = sFormid;

                setActionActivityOfflineDBObjectListener(mMyOfflineDBObjectListener);
                addHighPriorityDownloadDBFile(sFormid);
            }
        }.start();
    }

    /**
     * Packs everything the batch page needs to add or edit one row of a table section. The section
     * must be non-null because its section_sn keys every lookup below.
     */
    private void bundleDataByDb(boolean hasBatchCrashCache, ItemDynamicTableRow _itemTableValue, ItemDynamicSections _anItemSection,
                                boolean b_dynamic_hidden_del,
                                boolean isFlowAction, boolean isNewAction,
                                String _showSerial, HashMap<String, ItemDynamicTable> _itemDataAdd,
                                Map<String, List<ItemFormAttach>> _itemTableImageData,
                                Map<String, List<ItemAppFile>> _itemTableAppFile) {

        // Earlier bundle data is cleared first so nothing left over from a previous row goes to
        // the batch page.
        clearBundleData();

        List transactions = new ArrayList<>();
        if (itemJobForm != null) {
            transactions.add(appMain.createTransaction("BUNDLE_FORM_SN", itemJobForm.getJob_sn()));
            transactions.add(appMain.createTransaction("BUNDLE_FORM_ID", itemJobForm.getForm_id()));
            transactions.add(appMain.createTransaction("BUNDLE_REPLY_USER_ID", ""));
        }
        transactions.add(appMain.createTransaction("BUNDLE_FORM_TYPE", strFormtype));
        transactions.add(appMain.createTransaction("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name()));
        transactions.add(appMain.createTransaction("BUNDLE_IMG_FORDER", strJobSN));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE",
                ItemDynamicTableRow.convItemToString(_itemTableValue)));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(_anItemSection)));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_HIDDEN_DEL", String.valueOf(b_dynamic_hidden_del)));
        transactions.add(appMain.createTransaction("BUNDLE_ISFLOW", String.valueOf(isFlowAction)));
        transactions.add(appMain.createTransaction("BUNDLE_F_SHOW_SERIAL", _showSerial));
        transactions.add(appMain.createTransaction("BUNDLE_F_FormData", ItemJobForm.convItemToString(this.itemJobForm)));
        transactions.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));

        String sSection_sn = _anItemSection.getSection_sn();
        // 未由上層傳入時，使用本頁該區段的資料
        if (_itemDataAdd == null) {
            _itemDataAdd = new HashMap<>();
            _itemDataAdd.put(sSection_sn, this.mapTableValue.get(sSection_sn));
        }
        String sData_ItemDataAdd = ItemDynamicTable.convMapToString(_itemDataAdd);
        transactions.add(appMain.createTransaction("BUNDLE_F_DATA_ADD", sData_ItemDataAdd));

        // 未由上層傳入時，使用本頁該區段的資料
        if (_itemTableImageData == null) {
            _itemTableImageData = new HashMap<>();
            _itemTableImageData.put(sSection_sn, this.mapTableAttach.get(sSection_sn));
        }
        String sData_ItemTableImageData = ItemFormAttach.convMapListToString(_itemTableImageData);
        transactions.add(appMain.createTransaction("BUNDLE_F_TableImageData", sData_ItemTableImageData));

        // 未由上層傳入時，使用本頁該區段的資料
        if (_itemTableAppFile == null) {
            _itemTableAppFile = new HashMap<>();
            _itemTableAppFile.put(sSection_sn, this.mapTableItemAppFile.get(sSection_sn));
        }
        String sData_ItemTableAppFile = ItemAppFile.convMapListToString(_itemTableAppFile);
        transactions.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", sData_ItemTableAppFile));

        ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
        itemAppFormKey.setForm_id(strFormID);
        itemAppFormKey.setForm_sn(strFormSN);
        itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
        itemAppFormKey.setJob_sn(strJobSN);
        transactions.add(appMain.createTransaction("BUNDLE_ITEM_FORM_DATA", ItemAppFormKey.convItemToString(itemAppFormKey)));

        if (hasBatchCrashCache) {
            transactions.add(appMain.createTransaction("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(true)));
        }

        // Only image attachments named by this row's ImageItem columns are passed on. The first
        // attachment whose file_id matches the column value, ignoring case, is taken per column. A
        // column with no match adds nothing.
        if (_itemTableImageData.containsKey(_anItemSection.getSection_sn()) && _itemTableValue != null) {
            List<ItemFormAttach> lsAttachData = _itemTableImageData.get(_anItemSection.getSection_sn());
            List<ItemFormAttach> lsData_row = new ArrayList<>();

            if (_itemTableValue.getRow_col() != null && lsAttachData != null) {
                for (ItemDynamicTableCol col : _itemTableValue.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem && col.getCol_value() != null) {
                        for (ItemFormAttach row : lsAttachData) {
                            String sCol_value = col.getCol_value();
                            if (sCol_value.equalsIgnoreCase(row.getFile_id())) {
                                lsData_row.add(row);
                                break;
                            }
                        }
                    }
                }
            }

            transactions.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lsData_row)));
        }

        // For FileItem columns, matching uses isFirstValueEqual rather than a plain equals, so a
        // column value may hold more than one id. Only the first match per column is bundled.
        if (_itemTableAppFile.containsKey(_anItemSection.getSection_sn()) && _itemTableValue != null) {
            List<ItemAppFile> lsAttachData = _itemTableAppFile.get(_anItemSection.getSection_sn());
            List<ItemAppFile> lsData_row = new ArrayList<>();

            // 把該行資料裡的檔案資訊填入
            if (_itemTableValue.getRow_col() != null && lsAttachData != null) {
                for (ItemDynamicTableCol col : _itemTableValue.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem && col.getCol_value() != null) {
                        for (ItemAppFile row : lsAttachData) {
                            String sCol_value = col.getCol_value();

                            if (dynamicDataObject.isFirstValueEqual(sCol_value, row.getFile_id())) {
                                lsData_row.add(row);
                                break;
                            }
                        }
                    }
                }
            }

            transactions.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lsData_row)));
        }

        // Current widget values are stored before the batch page is opened.
        dynamicDataObject.storeItemValues(lstObject);

        // The row index tells the batch page which row of the section it is working on. For "ADD"
        // it is the current row count, so with 3 existing rows the new row gets index 3, just past
        // the end. For "UPD" it is the position of the row whose row_id matches, ignoring case. If
        // no row matches, the count runs to the end and equals the row count, the same as an add.
        int rowIndex = 0;
        if (isNewAction) {
            transactions.add(appMain.createTransaction("BUNDLE_ACTION", "ADD"));
            if (mapTableValue.containsKey(_anItemSection.getSection_sn())) {
                ItemDynamicTable tbValue = mapTableValue.get(_anItemSection.getSection_sn());
                if (tbValue != null && tbValue.getTb_row() != null) {
                    rowIndex = tbValue.getTb_row().size();
                }
            }
        } else {
            transactions.add(appMain.createTransaction("BUNDLE_ACTION", "UPD"));
            if (mapTableValue.containsKey(_anItemSection.getSection_sn())) {
                ItemDynamicTable tbValue = mapTableValue.get(_anItemSection.getSection_sn());
                if (tbValue != null && tbValue.getTb_row() != null) {
                    for (ItemDynamicTableRow row : tbValue.getTb_row()) {
                        // This reads _itemTableValue's row id with no null check, so an update
                        // needs a non-null row that has an id.
                        if (row.getRow_id().equalsIgnoreCase(_itemTableValue.getRow_id())) {
                            break;
                        }
                        rowIndex++;
                    }
                }
            }
        }

        transactions.add(appMain.createTransaction("BUNDLE_ROW_INDEX", String.valueOf(rowIndex)));
        transactions.add(appMain.createTransaction("BUNDLE_JOBSN", strJobSN));

        HashMap<String, ItemShowData> extendArgs = dynamicDataObject.collectSectionData(_anItemSection);
        transactions.add(appMain.createTransaction("BUNDLE_EXTEND_ARGS_VALUE", ItemShowData.convMapToString(extendArgs)));

        // Every transaction is handed over under the batch page's TAG, so the keys above must
        // match what that page reads.
        appMain.assignTransactions(report_dynamicpage_batch.TAG, transactions, false, 0);
    }

    /**
     * Does nothing unless location was started. Coordinates go to the camera only when a latitude
     * exists and no address was resolved. In every other case, including when an address is
     * present, the user-cancel watermark text is used.
     */
    private void cancleGetLocation() {
        if (mdsLocationService != null) {
            closeLoading();
            mdsLocationService.stopLocation();
            if (myItemPlace != null) {
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat()) && (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress()))) {
                    bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                } else {
                    bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
                }
            } else {
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
            }
        }

    }

}
