package com.zallalio.servicejdc.app.schedule.ctform;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class schedule_form_product_survey extends AppBaseActivity {

    public final static String TAG = "schedule_form_product_survey";

    private DynamicDataObject dynamicDataObject;
    /**
     * Table values, layouts and the column-to-table map are swapped out as a set by the form
     * listener. They must be replaced together so their keys stay matched.
     */
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private HashMap<String, TableLayout> mapTableObject = new HashMap<>();
    private HashMap<String, String> mapColObjTableSn = new HashMap<>();
    private Context mContext;
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private ArrayList<String> lstNewFile = new ArrayList<>();
    private ArrayList<String> lstNewAppFile = new ArrayList<>();
    private boolean isDataUpdate = false;
    private boolean isReLoginCall = false;
    boolean isOnlySyncDB = false;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    /**
     * Records which API job runs now. callSyncDBData sets it to syncDB from a background thread.
     */
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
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
    private DynamicDataObject.DynamicDataListener dynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void setImageItemOnClick(View v, ItemDynamicItems item, boolean isEditByUserLevel) {

        }

        @Override
        public void setFileItemOnClick(View v) {

        }

        @Override
        public void setSignatureOnClick(View v, ItemDynamicItems item) {

        }

        @Override
        public void setQRCodeScanOnClick(EditText editTextItem) {

        }

        @Override
        public void setLocateOnClick(EditText editTextItem) {

        }

        @Override
        public void showImageItem(View vParentImageLayout, String FileName) {

        }

        @Override
        public void setFixedImageOnClick(View v) {

        }

        @Override
        public void showFixedImage(ImageView img) {

        }

        @Override
        public void setTableImageOnClick(View v) {

        }
        // The dynamic form replaced its table state. Adopt all three maps together so they stay
        // matched by table serial, then refresh the list.
        @Override
        public void setMapTableOnChange
                (HashMap<String, ItemDynamicTable> mapTableValue
                , HashMap<String, TableLayout> mapTableObject
                , HashMap<String, String> mapColObjTableSn) {
            schedule_form_product_survey.this.mapTableValue = mapTableValue;
            schedule_form_product_survey.this.mapTableObject = mapTableObject;
            schedule_form_product_survey.this.mapColObjTableSn = mapColObjTableSn;
            refreshListData();
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow itemDynamicTableRow
                , ItemDynamicSections itemDynamicSections
                , TableLayout tableLayout
                , final TableRow tableRow
                , HashMap<String, ItemDynamicTable> mapTableValue
                , boolean isEditByUserLevel
                , final String objectKey
                , final int position) {
            // Only the table values are taken here. The table layouts and the column-to-table map
            // are left as they were.
            schedule_form_product_survey.this.mapTableValue = mapTableValue;
        }

        @Override
        public void showTableImageItem(View vParentImageLayout, String strTableSn, String FileName, boolean isEditByUserLevel) {

        }

        @Override
        public void showTableFileItem(View vParentImageLayout, String tableSn, String FileName, boolean isEditByUserLevel) {

        }

        @Override
        public void setMapTableImageChange(String strTableSn) {

        }

        @Override
        public void onImageItemClear(ImageView vImageItem) {

        }

        @Override
        public void setFileItemObject(View vItemObject, String FileName) {

        }

        @Override
        public void setFileItemDetete(View vItemObject) {

        }

        @Override
        public void setRadioDataNotFind(String strMessage) {
            // The message passed in is ignored; a fixed "no match" text is shown instead.
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void setQueryExendDBFail(String strMessage) {
            // The failure message is shown cut to at most 100 characters.
            showToastByMaxLen(strMessage, 100);
        }

        @Override
        public void onTableLoadDataFinish(String tableName) {
            procInitLoadFinish(true);
        }

        @Override
        public void calcHours(View eventView, boolean CalcByWorkRole) {

        }

        @Override
        public void onExendDBFileNotFound(String FileNameNoExitsMsg, ArrayList<ItemAppAssociatedObject> lstAppAssociatedObject) {
            // Keep a copy of the listed items, not the caller's list, so a later retry after the
            // DB sync still has them even if the caller reuses or empties its list.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) lstAppAssociatedObject.clone();
            // 本機端 ExendDB找不到檔案，顯示提示列表
            showExtendErrorFromDataChange(FileNameNoExitsMsg);
        }

        @Override
        public void onExendDBTextChangeStart() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isSuccess) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + isSuccess);
            // Re-fire the click on the pending view only when the extended-DB text change
            // succeeded; resetClickTime comes first so the repeated click is not dropped as too
            // soon after the last one. The pending view is cleared and loading closed in every
            // case, success or not.
            if (isSuccess && dynamicDataObject.getView() != null) {
                dynamicDataObject.resetClickTime();
                dynamicDataObject.getView().performClick();
            }
            dynamicDataObject.clearPendingView();
            closeLoading();
        }

        @Override
        public void runForumla_afterTextChanged(View v, Editable s, boolean editable) {
            // Formula callbacks may arrive before dynamicDataObject is built, so they are ignored
            // until then.
            if (dynamicDataObject != null)
                dynamicDataObject.runTextChanged(lstObject, mapObjectIdx, v, s.toString(), editable);
        }

        @Override
        public void runForumla_onFocusChange(View v, boolean hasFocus) {
            if (dynamicDataObject != null)
                dynamicDataObject.runFocusChanged(lstObject, mapObjectIdx, v, hasFocus);
        }

        @Override
        public void onDataChage(boolean dataHasChange) {
            // Any change marks the form as updated and shows images again. If a signature already
            // exists, the user is warned that it must be signed again.
            if (dataHasChange) {
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                isDataUpdate = true;
            }
        }
    };

    /**
     * Database files for the form are queued at high priority, ahead of other downloads.
     */
    private void addHighPriorityDownloadDBFile(String sFormId) {
        addHighPriorityDownload(sFormId);
    }

    private void callSyncDBData(final String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData.sFormid" + sFormid);

        // The work runs on a new thread, but showing the loading view goes back to the UI thread.
        // gsG_Form_id and the listener are set before the download is queued, so the callbacks
        // that read gsG_Form_id see this form.
        new Thread() {
            @Override
            public void run() {
                nowApiJobStatus = NowApiJobStatus.syncDB;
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
        }.start();
    }

    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {
        @Override
        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
        }

        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because it shows dialogs. If the extended DB file is
                    // still missing after the swap, close every rate dialog first so the error
                    // list is not hidden behind a progress dialog.
                    if (AppUtility.baseDBHelper.isExtendDBFileMissing(gsG_Form_id, true)) {
                        if (rateDialog != null && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }

                        showExtendErrorFromDownLoad("");
                    } else {
                        // After a sync with no missing file, a non-empty list from an earlier
                        // "file not found" means the extended-DB text change is retried instead of
                        // reloading the data. showData runs only when nothing is waiting for a
                        // retry.
                        if (lstErrorItemNotFound != null && lstErrorItemNotFound.size()>0) {
                            dynamicDataObject.callExtendDBTextChangeRetry(lstErrorItemNotFound);
                        }else {
                            showData(NowApiJobStatus.syncDB.name());
                            if (rateDialog != null && rateDialog.isDialogShowing()) {
                                rateDialog.closeAllRateDialog();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDownLoadAllDoneForHigh() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
            // The high-priority download finished, so swap the newly fetched DB file in for this
            // form. onChangeDBAllDoneEnd reports the result.
            swapDBFile(gsG_Form_id);
        }

        @Override
        public void onDownLoadFinish(String fileName, ItemAppStatus itemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        @Override
        public void onDownLoadFail(String fileName, ItemAppStatus itemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void setRate(int progress, AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + progress);
            // The first progress report opens the rate dialog at 0..progress and clears the plain
            // loading view, so only one indicator shows. Later reports only update the dialog for
            // this task code. Nothing shows while rateDialog is null.
            if (rateDialog != null) {
                if (rateDialog.isDialogShowing()) {
                    rateDialog.setRateForTask(mCode, progress);
                } else {
                    rateDialog.showProgressDialogForCode(
                        ""
                        , mCode
                        , getResources().getString(R.string.src_uti_msgLoadFormUseDB)
                        , 0
                        , progress
                    );
                    clearAllLoading();
                }
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            if (rateDialog != null && rateDialog.isDialogShowing()) {
                rateDialog.closeRateDialogForTask(mCode);
            }
        }

        @Override
        public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode mCode,ItemAppStatus itemAppStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a network, an existing local DB file is still swapped in. If there
                    // is none, close the dialogs and show whatever data exists. The server message
                    // appears only for a sync-only call with status "-1".
                    if (AppUtility.baseDBHelper.hasLocalDBFile(gsG_Form_id)) {
                        swapDBFile(gsG_Form_id);
                    } else {
                        if (rateDialog != null && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }
                        if (isOnlySyncDB) {
                            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                                showToast(itemAppStatus.getMsg(), Gravity.CENTER);
                            }
                        }
                        showData(NowApiJobStatus.syncDB.name());
                    }
                }
            });
        }

        @Override
        public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> lstSqlite_ver) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus itemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            // An expired token during the DB download sends the user through re-login, with
            // isReLoginCall passed along.
            reLoginBack(schedule_form_product_survey.this, handler, false, isReLoginCall);
        }
    };

    private List<String> lstProcLoading = new ArrayList<>();
    /**
     * The form id for the DB sync in progress. It is empty until callSyncDBData sets it, and every
     * offline-DB callback reads it.
     */
    private String gsG_Form_id = "";

    /**
     * Result code 115 tells the caller the form was cancelled. The counter is released only if one
     * was created, then cached form data is cleared before the activity closes.
     */
    private void cancelForm() {
        setResult(115);
        if (dynamicDataObject.countUtilities != null) {
            dynamicDataObject.releaseCounter();
        }
        clearCacheFormData();
        finish();
    }

    /**
     * Copies the text and every dynamic-item tag from one field onto another, so the form logic
     * treats the target as the same item.
     */
    private void changeEditText(EditText from, EditText to) {
        to.setText(from.getText().toString());
        to.setTag(R.id.tag_DynamicItem, from.getTag(R.id.tag_DynamicItem));
        to.setTag(R.id.tag_Field_type, from.getTag(R.id.tag_Field_type));
        to.setTag(R.id.tag_itemkey, from.getTag(R.id.tag_itemkey));
        to.setTag(R.id.tag_itemfieldkey, from.getTag(R.id.tag_itemfieldkey));
        to.setTag(R.id.tag_Signle, from.getTag(R.id.tag_Signle));
        to.setTag(R.id.tag_Multi, from.getTag(R.id.tag_Multi));
        to.setTag(R.id.tag_qrcode_data, from.getTag(R.id.tag_qrcode_data));
        to.setTag(R.id.tag_dynamic_opt_return, from.getTag(R.id.tag_dynamic_opt_return));
        to.setTag(R.id.tag_dynamic_return_value, from.getTag(R.id.tag_dynamic_return_value));
        to.setTag(R.id.tag_item_isReadonly, from.getTag(R.id.tag_item_isReadonly));

        // limit input length to 5000 characters
        to.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5000)});
        to.setHint(from.getHint());
        // The hint colour is fixed here rather than copied from the source field.
        to.setHintTextColor(getResources().getColor(R.color.CB0B0B0));
        to.setTag(R.id.tag_item_hintText, from.getTag(R.id.tag_item_hintText));

        // The copied field cannot take focus, typing or long-press, so edits can only happen
        // through the bound click handling. The cache is turned off before binding so the field
        // shows the copied values.
        to.setFocusable(false);
        to.setFocusableInTouchMode(false);
        to.setLongClickable(false);
        if (dynamicDataObject != null) {
            dynamicDataObject.setUseCache(false);
            dynamicDataObject.bindEditText(to);
        }
    }
}
