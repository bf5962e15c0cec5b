package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoSelectDialog.PhotoSelectListener{
    // ============ System Component  ============ //

    private Context context;
    private AppAsyncTask asyncTask;
    // ============ System Variable  ============ //

    private WebView imageWebView;
    private ProgressBar imageProgressBar;

    private Intent intent;
    private LinearLayout contentLayout2;
    // =============== Constant =============== //
    final static public String logTag = signing_detail_JDCAttendance.class.getSimpleName();

    // =============== Data Relation =============== //
    private AppAsyncTask.ProcFlowFormDataTask flowFormTask;
    private AttachmentFileStore attachFileCache;
    private ItemFormAttach formAttach = null;

    private AppBaseActivity.ProgressDialogHelper actionHelper;
    private Dialog confirmDialog;
    List itemList;

    //===== Control  =====//
    private Button submitButton, actionButton;
    private Button replyCcButton;
    private Button cancelButton;
    //=====DynamicDataObject=====//
    private DynamicDataObject dynamicData;
    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static DynamicDataObject.DynamicDataListener dynamicDataListener;
    private HashMap dataMap = new HashMap();
    boolean isFirstLoad = true;

    // =============== Variable =============== //
    private boolean isLocked = false;

    private String otTypeKey = "ot_type";

    //=====Server Data=====//
    private List otDetails; //請假明細
    private boolean isAttachLoaded = false;
    boolean dataChanged2 = false;
    //=====是否自動重新登入=====//
    private boolean autoReLogin = true;
    /**
     * 判斷當前api動作處理。
     */
    private ApiJobStatus apiJobStatus = ApiJobStatus.none;

    public enum ApiJobStatus {
        get_doc_detail, send_forms, cancel_doc, delete_doc, calcLeaveHours, calcOTHours,syncDB,syncDBPermission,none
    }

    /**
     * Despite its name, this holds the DCIM/Camera directory path on external storage, built once
     * when the class loads.
     */
    private static String pendingFormId = Environment
            .getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM +"/Camera/";
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;

    /**
     * Handles the photo-dialog messages: 2001 carries a selection, 2004 only dismisses the dialog.
     * The soft keyboard is hidden for every message, including unknown ones.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // take-or-pick selection made in the photo dialog
                case 2001:
                    if(confirmDialog != null){
                        confirmDialog.dismiss();
                    }
                    // The selection arrives as a serialized ItemListData under "data". A missing
                    // or unparsable value, or a null key, would throw on getKey() below.
                    ItemListData item = ItemListData.convStringToItem(bundle.getString("data"));

                    // Keys "2" and "3" set isLocked and keys "0" and "1" clear it, so the
                    // take/pick choice and the locked flag are decided together: "0"/"2" take a
                    // photo, "1"/"3" pick from the gallery.
                    if(item.getKey().equalsIgnoreCase("2")|| item.getKey().equalsIgnoreCase("3")) isLocked=true;
                    else isLocked=false;
                    TraceUtility.traceData(TraceType.verbose,logTag,"handler_Dialog.isOriginal_g="+isLocked );
                    if (item.getKey().equalsIgnoreCase("0")|| item.getKey().equalsIgnoreCase("2")) {
                        // The camera is only started while external storage is mounted; otherwise
                        // the user gets an error dialog and no photo is taken.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle), getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (item.getKey().equalsIgnoreCase("1") || item.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();
                    }
                    break;
                // dismiss the dialog
                case 2004:
                    if(confirmDialog != null){
                        confirmDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    // Loading
    DialogInterface.OnCancelListener loadingCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface arg0) {
            cancleGetLocation();
        }
    };

    private List imageLoadQueue =  new ArrayList();
    private String downloadPath = "";
    private int loadFailCount = 0;
    private boolean isImageLoading = false;

    /**
     * Routes async progress (10101 start, 10102 end, 10103 update) to imageProgressBar, and
     * handles 10080 for a finished attachment download.
     */
    private Handler asyncMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            String strMsg = "";
            int intRate = 0;

            switch (message.what) {
                // progress start
                case 10101:
                    // A missing or unknown task code falls back to tc_None, so the code below
                    // always has a non-null code to log.
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        strMsg = bundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strMsg);
                    }
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");

                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode="
                            + strMsg);
                    if (imageProgressBar != null) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                        imageProgressBar.setProgress(intRate);
                    }
                    break;
                // progress end
                case 10102:
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode3 = null;
                    if (bundle.containsKey("AsyncTask"))
                        mAppAsyncTaskCode3 = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));

                    if (mAppAsyncTaskCode3 == null) {
                        mAppAsyncTaskCode3 = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData(TraceType.verbose, logTag,
                        "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode="
                            + strMsg);
                    TraceUtility.traceData(TraceType.verbose, logTag,
                        "MSG_SET_DIALOG_E_BACK.intRate="
                            + intRate);

                    if (imageProgressBar != null) {
                        // Progress is forced to 100 before hiding, so the bar does not stay at a
                        // partial value.
                        imageProgressBar.setProgress(100);
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    break;
                // progress update
                case 10103:
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");
                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "MSG_SET_DIALOG_C_BACK.intRate="
                            + intRate);
                    if (imageProgressBar != null)
                        imageProgressBar.setProgress(intRate);
                    break;

                // attachment download finished
                case 10080:
                    boolean blnLStatus2 = bundle.getBoolean("AsyncStatus");
                    String strIndex = bundle.getString("AsyncData");
                    boolean isNoNetWork2 = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");

                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "strMsg=" + strMsg);
                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "isNoNetWork=" + isNoNetWork2);
                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "strIndex=" + strIndex);
                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "blnLStatus=" + blnLStatus2);


                    // Only a success with a non-null formAttach marks the attachment downloaded
                    // and renders it; a success while formAttach is null falls to the error branch
                    // and gets the default error text.
                    if (blnLStatus2 && formAttach != null) {
                        formAttach.setApp_is_download("Y");
                        setItemLoadImageListStatus(strIndex,ItemLoadImage.emLoadingStatus.isLoadfinish);
                        // The file path is the big-photo folder plus the attachment's own relative
                        // path, e.g. "<bigPhotoPath>/a/b.jpg"; it must match where the download
                        // wrote the file.
                        downloadPath = attachFileCache.getBigPhotoPath() + "/" + formAttach.getAtt_path();
                        imageWebView.loadDataWithBaseURL("http://noneed.url",
                            AppUtility.getHtml(downloadPath), "text/html", "UTF-8", "about:blank");
                    } else {

                        TraceUtility.traceData(TraceType.verbose,
                            logTag, "strMsg=" + strMsg);

                        // Failures always end with a non-empty message, so the check below always
                        // reports them.
                        if (strMsg.equalsIgnoreCase(""))
                            strMsg = getResources().getString(R.string.err_GetImage_default);

                    }
                    // strMsg drives the failure path, not blnLStatus2: any non-empty error
                    // message, even on a success, shows a toast and marks the item failed. A null
                    // AsyncErrMsg would throw here, and also in the else branch above.
                    if(!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(strIndex,ItemLoadImage.emLoadingStatus.isLoadFail);
                    }
                    break;
            }
        }

    };
    private String pendingData = "";
    OfflineDBObject.OfflineDBListener offlineDBListener = new OfflineDBObject.OfflineDBListener() {
        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus status) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void onGetSQLiteVersionSuccess(List arg0) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onDownLoadFinish(String fileName, ItemAppStatus status) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        @Override
        public void onDownLoadFail(String fileName, ItemAppStatus status) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void setRate(int rate, AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.setRate=" + rate);

            if (actionHelper != null) {
                if (actionHelper.isDialogShowing()) {
                    actionHelper.setRateForTask(code, rate);
                } else {
                    // If no dialog is showing, a new one is opened at the current rate, and the
                    // other loading indicators are cleared so only one is visible.
                    actionHelper.showProgressDialogForCode("", code, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, rate);
                    clearAllLoading();
                }
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.setRateFinish");
            if (actionHelper != null && actionHelper.isDialogShowing())
                actionHelper.closeRateDialogForTask(code);
        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onTokenTimeout");
            // A token timeout goes through re-login with messageHandler, passing isAttachLoaded so
            // the attachment state can be carried through.
            reLoginBack(signing_detail_JDCAttendance.this, messageHandler, false, isAttachLoaded);
        }

        @Override
        public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode code, ItemAppStatus status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If a downloaded DB file for pendingData already exists, it is swapped in
                    // even though the network ended. Otherwise the dialogs are closed and the data
                    // is shown from what is already there.
                    if (AppUtility.baseDBHelper.hasDownloadedDBFile(pendingData)) {
                        swapDBFile(pendingData);
                    } else {
                        if (actionHelper != null && actionHelper.isDialogShowing())
                            actionHelper.closeAllRateDialog();
                        // The error toast is shown only when dataChanged2 is set and the status is
                        // "-1". A null status would throw here.
                        if (dataChanged2 && status.getStatus().equalsIgnoreCase("-1")) {
                            showToast(status.getMsg(), Gravity.CENTER);
                        }
                        showData(ApiJobStatus.syncDB.name());
                    }
                }
            });
        }

        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Extend-DB errors take priority. Only without them does a non-empty itemList
                    // trigger a retry of the pending text changes, and only with neither is the
                    // data shown.
                    if (AppUtility.baseDBHelper.hasExtendDBError(pendingData,true)){
                        if (actionHelper != null && actionHelper.isDialogShowing())
                            actionHelper.closeAllRateDialog();
                        showExtendErrorFromDownLoad("");
                    }else if (itemList != null && itemList.size() > 0) {
                        // On this path no rate dialog is closed here; it stays open for the retry.
                        dynamicData.callExtendDBTextChangeRetry(itemList);
                    } else {
                        showData(ApiJobStatus.syncDB.name());
                        if (actionHelper != null && actionHelper.isDialogShowing())
                            actionHelper.closeAllRateDialog();
                    }
                }
            });
        }

        @Override
        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
        }

        @Override
        public void onDownLoadAllDoneForHigh() {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
            swapDBFile(pendingData);
        }
    };

    /**
     * Cancels or deletes a document through the flow-form task. The work runs on the UI thread
     * because it touches the loading dialog and creates the async task.
     */
    private void cancelDoc(final ParamCancelDoc routesHead, final boolean isDelete) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDelete) {
                    // A loading dialog is shown only for a delete. A plain cancel runs with no
                    // dialog, since the task type is emProcessDialogType.none.
                    showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                }
                // apiJobStatus is set before the task starts so later results can be matched to
                // the cancel_doc job; a delete is also tagged cancel_doc.
                apiJobStatus = ApiJobStatus.cancel_doc;
                flowFormTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_CancelDoc);
                // The parameters are serialized into a single string argument.
                flowFormTask.execute(new String[]{ParamCancelDoc.convItemToString(routesHead)});
            }
        });
    }


}
