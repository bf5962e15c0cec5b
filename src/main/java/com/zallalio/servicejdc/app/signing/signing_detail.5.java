package com.zallalio.servicejdc.app.signing;
import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.attach.AttachImageHost;
import app.attach.RelateImageLoader;
import app.dialog.LocationCallback2;

public class signing_detail extends AppBaseActivity  implements LocationCallback2, AttachImageHost {
    public static final String TAG = "signing_detail";
    private static String cameraDirPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

    private HashMap dynamicTables = new HashMap<>();

    private List attachList2 = new ArrayList<>();
    private Map formAttachMap = new HashMap<>();

    List appFileList = new ArrayList<>();
    private Map appFileMap = new HashMap<>();

    private boolean isOriginal = false;
    private boolean reloginFlag = false;

    private ParamGetDocDetail docDetailParam;

    boolean clearPending = false;

    private boolean isEditable = true; //是否可編輯

    private ItemFormAttach currentAttach = null;
    private boolean batchTableLoaded = false;
    private boolean editMode = false;

    /**
     * Each action has a code, a menu index (0 to 2) and a button title resource.
     */
    public enum AddCcActionType {
        Add_forward("forward", 0, R.string.sign_detail_btn_more_forward),
        Add_inplace("inplace", 1, R.string.sign_detail_btn_more_inplace),
        Add_cc("cc", 2, R.string.sign_detail_btn_more_cc);

        private String code;
        private int index;
        private int titleRes;

        AddCcActionType(String code, int index, int titleRes) {
            this.code = code;
            this.index = index;
            this.titleRes = titleRes;
        }

        /**
         * Returns null when no constant has the given index, so callers must handle a missing
         * type.
         */
        public static AddCcActionType getAddCcActionTypeByIndex(int index) {
            for (AddCcActionType type : values()) {
                if (type.getIndex() == index) {
                    return type;
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    public enum NowApiJobStatus {
        get_doc_detail,
        send_forms,
        cancel_doc,
        delete_doc,
        syncDB,
        syncDBPermission,
        none,
    }

    /**
     * Records which API call is running, so shared callbacks know which result they got.
     */
    private NowApiJobStatus apiJobStatus = NowApiJobStatus.none;    //紀錄目前正在執行的 api job


    //region 連線物件&主要的介面區塊
    private Intent resultIntent;
    private Context context;
    private LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    private Button btnAction1;
    private Button attachButton;
    private Button cancelButton;
    private AppMain appMain;
    private AppBaseActivity.ProgressDialogHelper loadingCallback;
    private AppAsyncTask.ProcFlowFormDataTask formDataTask;
    private AppAsyncTask asyncTask;
    private RelateImageLoader relateImageLoader;
    ImageFileUtility imageFileUtility;
    DynamicDataObject dynamicData;
    ItemFormData formData;
    private AlertDialogHelper alertDialogHelper;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    //endregion

    private List pickedFileList = new ArrayList<>();
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;

    // 選擇拍照或從相簿取圖
    private Handler pickerHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bData = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    ItemListData item = ItemListData.convStringToItem(bData.getString("data"));
                    // Keys "2" and "3" set isOriginal and keys "0" and "1" clear it. Keys "0" and
                    // "2" take a photo and keys "1" and "3" pick from the gallery, so each source
                    // comes in a plain and an original variant.
                    if (item.getKey().equalsIgnoreCase("2") || item.getKey().equalsIgnoreCase("3")) {
                        isOriginal = true;
                    } else {
                        isOriginal = false;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal);
                    if (item.getKey().equalsIgnoreCase("0") || item.getKey().equalsIgnoreCase("2")) {
                        // Taking a photo needs mounted external storage. Without it an error is
                        // shown and nothing is captured.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
                                    getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (item.getKey().equalsIgnoreCase("1") || item.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();
                    }
                    break;
                case 2004:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
            return;
        }
    };

    // 選擇錄影或選取影片檔
    private Handler videoHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bData = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    ItemListData item = ItemListData.convStringToItem(bData.getString("data"));
                    // Only key "1" opens file selection. Any other key, including an unknown one,
                    // starts video recording.
                    if (item.getKey().equalsIgnoreCase("1")) {
                        showFileSelect();
                    } else {
                        doTakeVideo();
                    }
                    break;
                case 2004:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
            return;
        }
    };

    private WebView webViewImage;

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            //關閉取得座標與時間的GPS連線
            cancleGetLocation();
        }
    };
    private List imageItems = new ArrayList<>();
    private String currentHtmlPath = "";
    private int currentIndex = 0;
    private boolean isDownloading = false;

    private Handler asyncHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            Bundle bData = msg.getData();
            switch (msg.what) {
                case 10080:  //取得圖片
                    boolean blnLStatus = bData.getBoolean("AsyncStatus");
                    String strIndex = bData.getString("AsyncData");
                    boolean isNoNetWork = bData.getBoolean("AsyncNoNetwork");
                    String strMsg = bData.getString("AsyncErrMsg");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNoNetWork=" + isNoNetWork);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strIndex=" + strIndex);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnLStatus=" + blnLStatus);
                    // A successful message is ignored when currentAttach is null. It is neither
                    // marked downloaded nor counted as failed unless an error text came with it.
                    if (blnLStatus && currentAttach != null) {
                        currentAttach.setApp_is_download("Y");
                        setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadfinish);

                        // The page is rebuilt from the downloaded file in the app's file
                        // directory, using the attachment's relative path.
                        currentHtmlPath = imageFileUtility.getFileDirPath() + "/" + currentAttach.getAtt_path();
                        webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(currentHtmlPath), "text/html",
                                "UTF-8", "about:blank");

                        // strIndex is the position in imageItems. A non-numeric or out-of-range
                        // value throws here.
                        ItemLoadImage cItem = (ItemLoadImage) imageItems.get(Integer.valueOf(strIndex));
                        ImageView cImage = cItem.getView();
                        if (cImage != null) {
                            currentAttach.setApp_is_download("Y");
                            currentAttach.setApp_is_download_tb("Y");
                            cImage.setImageDrawable(imageFileUtility.getImageDrawable(currentAttach.getAtt_path()));
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        // A failure with an empty message gets a default text, so the check below
                        // always shows a toast and marks the item failed.
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }

                    // The toast and the fail status depend only on a non-empty message. A success
                    // that carries a message is still marked failed after being marked finished.
                    if (!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadFail);
                    }
                    break;

                case 10101:  //一開始
                    String strAsyncTaskCode = ""; //目前進行中工作
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
                    if (bData.containsKey("AsyncTask")) {
                        strAsyncTaskCode = bData.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTaskCode);
                    }
                    int intRate = 0;
                    if (bData.containsKey("AsyncDialogRate")) {
                        intRate = bData.getInt("AsyncDialogRate");
                    }
                    // An unknown or missing task code falls back to tc_None, so later code never
                    // sees null.
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }


                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTaskCode);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(intRate);
                    }
                    break;
                case 10102:  //結束
                    strAsyncTaskCode = ""; //目前進行中工作
                    mAppAsyncTaskCode = null;
                    if (bData.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bData.getString("AsyncTask"));
                    }
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + strAsyncTaskCode);
                    intRate = 0;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);
                    if (progressBar != null) {
                        // At the end the bar is set to 100 before it is hidden, so the next start
                        // begins from the rate it is given.
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 10103:  //進度
                    intRate = 0;
                    if (bData.containsKey("AsyncDialogRate")) {
                        intRate = bData.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if (progressBar != null) {
                        progressBar.setProgress(intRate);
                    }
                    break;
            }
        }
    };

    private String dbFileName = "";

    OfflineDBObject.OfflineDBListener offlineDbListener = new OfflineDBObject.OfflineDBListener() {
        public void onDownLoadFinish(String ip, ItemAppStatus appStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        public void onDownLoadFail(String ip, ItemAppStatus appStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            reLoginBack(signing_detail.this, reloginHandler, false, reloginFlag);
        }

        // Called when a newer database was downloaded; swapping closes the old SQLite file and
        // opens the new one.
        public void onDownLoadAllDoneForHigh() {  //有檔案更新就會到此關掉原本的SQlite，開啟新的SQLite
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
            swapDBFile(dbFileName);
        }

        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
        }

        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A database file that is still invalid after the change shows a download
                    // error instead of the data. Loading is dismissed first so the error is
                    // visible.
                    if (AppUtility.baseDBHelper.isDBFileInvalid(dbFileName, true)) {
                        if (loadingCallback != null) {
                            if (loadingCallback.isShowing()) {
                                loadingCallback.dismiss();
                            }
                        }

                        showExtendErrorFromDownLoad("");
                    }
                    else {
                        // Items queued while the database was changing are loaded first. Otherwise
                        // the detail is shown straight from the synced database.
                        if (pendingItems != null && pendingItems.size() > 0) {
                            dynamicData.loadItems(pendingItems);
                        }
                        else {
                            showData(NowApiJobStatus.syncDB.name());

                            if (loadingCallback != null) {
                                if (loadingCallback.isShowing()) {
                                    loadingCallback.dismiss();
                                }
                            }
                        }
                    }
                }
            });
        }

        public void onNoNetWorkEnd(final AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode, ItemAppStatus appStatus)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no network, a database file that already exists locally is swapped in
                    // and used. Only when there is none is the current data shown directly.
                    if (AppUtility.baseDBHelper.hasDBFile(dbFileName)) {
                        swapDBFile(dbFileName);
                        return;
                    }
                    if (loadingCallback != null) {
                        if (loadingCallback.isShowing()) {
                            loadingCallback.dismiss();
                        }
                    }

                    // The server status text is shown only when clearPending is set and the status
                    // is "-1".
                    if (clearPending && appStatus.getStatus().equalsIgnoreCase("-1")) {
                        showToast(appStatus.getMsg(), Gravity.CENTER);
                    }
                    showData(NowApiJobStatus.syncDB.name());
                }
            });
        }

        public void onGetSQLiteVersionSuccess(List paramList) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        public void onGetSQLiteVersionFail(ItemAppStatus appStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void setRate(int rate, AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + rate);
            if (loadingCallback != null) {
                if (loadingCallback.isShowing()) {
                    loadingCallback.setRate(mAppAsyncTaskCode, rate);
                } else {
                    // If loading is not yet showing, the first rate report opens it. Other loading
                    // indicators are then cleared so only one is shown.
                    loadingCallback.show("", mAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, rate);
                    clearAllLoading();
                }
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            if (loadingCallback != null) {
                if (loadingCallback.isShowing()) {
                    loadingCallback.setRateFinish((mAppAsyncTaskCode));
                }
            }
        }
    };

    List pendingItems;

    ActivityResultLauncher activityLauncher;

    public signing_detail() {
        // Registered in the constructor because activity result launchers must be registered
        // before the activity is started.
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    // Result 1100 carries picked files and is ignored when it has no data. Result
                    // 1300 closes the form. Result 1400 reloads the document detail with the last
                    // parameters.
                    if (resultCode == 1100) {
                        if (data != null) {
                            runGetFileItem(data);
                            resultIntent = data;
                        }
                    } else if (resultCode == 1300) {
                        exitForm();

                    } else if (resultCode == 1400) {
                        callDataDetailTask(docDetailParam);
                    }
                });
    }

    // 轉寄前須先檢查表單是否填寫完成
    private void checkAndRunAddCcAction(AddCcActionType type) {
        if (type == AddCcActionType.Add_forward) {
            // Turns off the check's own messages so only the warning below is shown; it is turned
            // back on right after the check.
            dynamicData.setShowCheckMessage(false);
            AppBaseActivity.emChkDynamicReportStatus status = checkDynamicReport(false);
            String strEmptyMark = "";
            int intCheckOk;
            switch (status) {
                case emTrue:
                    intCheckOk = 1;
                    break;
                case emEmpty:
                    strEmptyMark = "(E)";
                // With no break, the emEmpty case falls through into default: it tags the warning
                // with "(E)" and still counts as a failed check.
                default:
                    intCheckOk = 0;
                    break;
            }
            dynamicData.setShowCheckMessage(true);
            if (intCheckOk != 0) {
                // A check that passes is still not enough: forwarding also needs the form marked
                // finished ("Y"). Otherwise the same warning is shown with no mark.
                if (formData.getIsFinish().equalsIgnoreCase("Y")) {
                    // Merging attachments and app files runs off the UI thread, so the loading and
                    // closing of the spinner are each sent back through runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(signing_detail.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                }
                            });
                            // Both lists are replaced with the merged result before runAddCcAction
                            // reads them, so the forward action sees the attachments and files
                            // from the maps.
                            attachList2 = joinFormAttach(attachList2, formAttachMap);
                            appFileList = joinFormAppFile(appFileList, appFileMap);
                            runAddCcAction(type);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    return;
                }
                alertDialogHelper.showMessage(getResources().getString(R.string.dlg_WarnTitle),
                        getResources().getString(R.string.dynamicpage_msg_form_not_finish) + strEmptyMark,
                        false, AlertDialogHelper.MessageType.alert);
                return;
            }
            alertDialogHelper.showMessage(getResources().getString(R.string.dlg_WarnTitle),
                    getResources().getString(R.string.dynamicpage_msg_form_not_finish) + strEmptyMark,
                    false, AlertDialogHelper.MessageType.alert);
            return;
        }
        // Only forwarding is gated by the form check. In-place and cc actions run at once.
        runAddCcAction(type);
    }

    /**
     * The task is built and run on the UI thread, so callers on any thread can use it.
     * apiJobStatus is set first so the result can be matched to the cancel job.
     */
    private void callCancelDocTask(ParamCancelDoc param, boolean isShowLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoading) {
                    showLoading(signing_detail.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                }
                apiJobStatus = NowApiJobStatus.cancel_doc;
                formDataTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_CancelDoc);
                String[] params = {ParamCancelDoc.convItemToString(param)};
                formDataTask.execute(params);
            }
        });
    }
}
