package com.zallalio.servicejdc.app.report;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import java.util.ArrayList;
import java.util.List;

public class ReportFormModify extends AppBaseActivity implements
        ActivityResultListener,
        AttachmentListener {

    public final static String TAG = "ReportFormModify";
    private DynamicDataObject dynamicDataObject;
    private Dialog alertdig;
    /**
     * This is the form id used for every DB readiness check and swap in the listener below. It
     * starts empty.
     */
    private String gsG_Form_id = "";
    private boolean isOriginal_g = false;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;

    /**
     * The camera path is built once when the class loads, from the external storage root plus
     * DCIM/Camera.
     */
    private static String PHOTO_DIR = Environment
            .getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM
            + "/Camera/";

    private AppBaseActivity.ProgressDialogHelper rateDialog;

    /**
     * While true, activity results are stored instead of being applied immediately.
     */
    private boolean isSysRecovery = false;
    private int iRequestCode, iResultCode;
    private Intent intentResult;

    public static enum NowApiJobStatus {
        send_form_img, send_form_file, get_forms, send_forms, syncDB, syncDBPermission, none
    }

    private List<String> lstProcLoading = new ArrayList<String>();

    private boolean isReLoginCall = false;
    /**
     * When set, a failed syncDB shows its server message as a toast.
     */
    boolean isOnlySyncDB = false;
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

    private Handler handler_Dialog = new Handler() {
        public void handleMessage(android.os.Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Message 2001 carries the chosen ItemListData as a string under "data". Message
                // 2004 only closes the open dialog.
                case 2001: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    ItemListData mItem = ItemListData.convStringToItem(bundle.getString("data"));

                    // Keys "2" and "3" mark the original-image choice. "0" and "2" take a new
                    // photo, while "1" and "3" pick from the gallery, so each key sets both the
                    // original flag and the source. Any other key only clears isOriginal_g.
                    if (mItem.getKey().equalsIgnoreCase("2") || mItem.getKey().equalsIgnoreCase("3")) {
                        isOriginal_g = true;
                    } else {
                        isOriginal_g = false;
                    }
                    TraceUtility.traceData(verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal_g);

                    if (mItem.getKey().equalsIgnoreCase("0") || mItem.getKey().equalsIgnoreCase("2")) {

                        // The camera path is taken only when external storage reports the
                        // "mounted" state; otherwise a no-SD-card message is shown instead.
                        if (Environment.getExternalStorageState().equals("mounted")) {

                            doTakePhoto();
                        } else {
                            // 沒有 SD 卡
                            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
                                    getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }

                    } else if (mItem.getKey().equalsIgnoreCase("1") || mItem.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();
                    }

                }
                break;

                case 2004: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                }
                break;

                default:
                    break;

            }
        }

        ;
    };

    private Handler handler_file_picker_Dialog = new Handler() {
        public void handleMessage(android.os.Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    ItemListData mItem = ItemListData.convStringToItem(bundle.getString("data"));

                    // Key "1" opens file selection. Every other key, including unexpected ones,
                    // starts video capture.
                    if (mItem.getKey().equalsIgnoreCase("1")) {
                        showFileSelect();

                    } else {
                        // 拍影片
                        doTakeVideo();
                    }

                    break;
                }
                case 2004: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                }

                default:
                    break;

            }
        }

        ;
    };
    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface arg0) {
            cancleGetLocation();
        }
    };

    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {

        @Override
        public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> lstItemSqlite_ver) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");

        }

        @Override
        public void onDownLoadFinish(String sqliteName, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");

        }

        @Override
        public void onDownLoadFail(String sqliteName, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void onDownLoadAllDoneForHigh() {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
            // When the high-priority downloads finish, the current form's DB file is swapped in,
            // which later leads to onChangeDBAllDoneEnd.
            swapDBFile(gsG_Form_id);
        }

        @Override
        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");

        }

        @Override
        public void onChangeDBAllDoneEnd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runs on the UI thread because it may close the rate dialog and show an
                    // error. If the form DB still needs an update after the swap, the download is
                    // treated as failed.
                    boolean isNeedUpdate = AppUtility.baseDBHelper.isFormDBNeedUpdate(gsG_Form_id, true);

                    TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd.isNeedUpdate=" + isNeedUpdate);
                    if (isNeedUpdate) {

                        if (rateDialog != null && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }

                        showExtendErrorFromDownLoad("");

                    } else {
                        // Items that were not found earlier are retried through the extended-DB
                        // text change instead of refreshing the screen. The screen is refreshed
                        // only when no such items remain.
                        if (lstErrorItemNotFound != null && lstErrorItemNotFound.size() > 0) {

                            dynamicDataObject.callExtendDBTextChangeRetry(lstErrorItemNotFound);

                        } else {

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
        public void onNoNetWorkEnd(final AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, final ItemAppStatus mItemAppStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Despite the variable name, this checks whether the form DB was already
                    // downloaded. If it was, the existing file is swapped in even without network.
                    // If it was not, the current data is shown as is.
                    boolean isNeedUpdate = AppUtility.baseDBHelper
                            .isFormDBDownloaded(gsG_Form_id);
                    if (isNeedUpdate) {
                        swapDBFile(gsG_Form_id);
                    } else {
                        if (rateDialog != null && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }

                        // The status message is shown only when syncDB ran alone and the status is
                        // "-1". The screen is refreshed in either case.
                        if (isOnlySyncDB && mItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                            // 單獨執行syncDB時，回傳的錯誤訊息提示
                            showToast(
                                    mItemAppStatus.getMsg(), Gravity.CENTER);

                        }
                        showData(NowApiJobStatus.syncDB.name());

                    }

                }
            });

        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            // The re-login is passed the current isReLoginCall value and the activity's handler,
            // so the result comes back through that handler.
            reLoginBack(ReportFormModify.this, handler, false,
                    isReLoginCall);
        }

        @Override
        public void setRate(int rate,
                            AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + rate);
            // Progress updates are dropped when rateDialog was never created. The first update
            // opens the dialog starting at 0 with this rate and clears the other loading
            // indicators. Later updates only move the bar for this task code.
            if (rateDialog != null) {

                if (rateDialog.isDialogShowing()) {
                    rateDialog.setRateForTask(
                            appAsyncTaskCode, rate);
                } else {
                    rateDialog.showProgressDialogForCode ("",
                            appAsyncTaskCode, getResources().getString(
                                    R.string.src_uti_msgLoadFormUseDB), 0,
                            rate);
                    clearAllLoading();
                }
            }
        }

        @Override
        public void setRateFinish(
                AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            // Only this task's progress entry is closed. The other tasks keep their dialogs until
            // closeAllRateDialog is called.
            if (rateDialog != null && rateDialog.isDialogShowing()) {
                rateDialog.closeRateDialogForTask(
                        appAsyncTaskCode);
            }
        }
    };

    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    TraceUtility.traceData(verbose, TAG, "mGetResult.onActivityResult");
                    int intR = o.getResultCode();
                    Intent mIntent = o.getData();

                    // Result codes 112 and 451 are both forwarded under request code 125. While
                    // isSysRecovery is set they are only stored in iRequestCode, iResultCode and
                    // intentResult, so they can be delivered later instead of being handled right
                    // away.
                    if (intR == 112 || intR == 451) {

                        if (isSysRecovery) {
                            iRequestCode = 125;
                            iResultCode = intR;
                            intentResult = mIntent;
                        } else {
                            setResultData(125, intR, mIntent);
                        }

                    } else if (intR == 1100) {
                        if (mIntent == null) {
                            //no data present
                            return;
                        }

                        runGetFileItem(mIntent);
                        // intentResult is also overwritten on the 1100 path, so whatever was held
                        // back for 112 or 451 during recovery is replaced by the file result.
                        intentResult = mIntent;
                    }
                }
            });

    /**
     * The named DB file is queued with high priority on the shared background process.
     * onDownLoadAllDoneForHigh reports its completion.
     */
    private void addHighPriorityDownloadDBFile(String s) {
        AppUtility.callBackgroundProcess.addHighPriorityDownload(s);
    }

}
