package com.zallalio.servicejdc.app.schedule;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import callback.AttendCallback;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.schedule.custfeat.WeichuanStockQry;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.List;

/**
 * 工單明細(schedule_detail)
 */

public class schedule_detail extends AppBaseActivity implements AttendCallback {
    //region Variable

    // TAG
    public static final String TAG = schedule_detail.class.getSimpleName();

    // Dialog
    private Dialog alertdig_action = null;
    private Dialog alertdig = null;
    private AlertDialogHelper alertDialogHelper;
    private ProgressDialogHelper rateDialog;

    // Thread
    private Thread mThread_AttachFile;

    // Object
    private Context mContext;
    private AppMain appMain;
    private Intent intent;
    private Bundle bundle;
    private ItemJobsInfo itemJobsInfo;
    /**
     * The key includes the class TAG so this page's save progress dialog stays apart from other
     * pages'.
     */
    private final String sKey_FileSave = "File_Save_to_SDCard" + TAG;
    //endregion
    public enum WriteFormType {//0:工單合併表單, 1:一般表單, 2:簽核流程使用
        JobForm,
        NormalForm,
        FlowForm
    }

    private String strDelUser_sn = "";
    private String strJOBSN = "";
    private String gsAttachFileID = "";
    private String gForm_id = "";//合併表單/一般表單ID
    private String gReply_id = "";//回覆表單ID
    //endregion
    //region Handler_phone
    private Handler handler_phone = new Handler() {

        public void handleMessage(Message msg) {
            // Every handler hides the soft keyboard before acting on the dialog result.
            hideSoftInputWindow();
            Bundle data = msg.getData();
            // 2001 is a single selection, 2002 a multiple selection, 2004 a dismissal; 2006
            // carries cancel data.
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    String strResult = data.getString("data");

                    ItemListData it = ItemListData.convStringToItem(strResult);
                    // The chosen item's subject is dialed as the phone number.
                    callPhone(it.getSubject());
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //endregion

    //region Handler_More
    private Handler handler_More = new Handler() {

        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:

                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }

                    String strResult = data.getString("data");

                    ItemListData it = ItemListData.convStringToItem(strResult);
                    // Menu item keys are the JobMoreList index as a string, compared
                    // case-insensitively; a key that matches no branch does nothing.
                    if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobAssignChange.getIndex()))) {
                        // Assignment change, cancel and info change are refused once isFinishJob
                        // reports the status as finished; the toast names the current status.
                        if (ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) == false) {
                            runGetJobAssignChangeListTask(itemJobsInfo.getJob_sn(), true);
                        } else
                            showToast(String.format(getResources().getString(R.string.schedule_Detail_msg_add_assigned_lock), itemJobsInfo.getJob_status_desc()), 80);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobCancel.getIndex()))) {
                        if (ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) == false) {
                            showCancelDialog(handler_CancelJob);
                        } else
                            showToast(String.format(getResources().getString(R.string.schedule_Detail_msg_cancel_job_lock), itemJobsInfo.getJob_status_desc()), 80);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobChangeInfo.getIndex()))) {
                        if (ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) == false) {
                            TraceUtility.traceShowToast(mContext, "[JobChangeInfo] 變更任務資訊");
                            // Cached data of the job change page is removed before it opens, so it
                            // starts fresh for this job; its result returns with request code 130.
                            appMain.removeCacheDataByType(ScheduleJobChange.TAG, false, 0);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("BUNDLE_SRC_JOB_SN", strJOBSN);
                            intent.putExtras(bundle);
                            intent.setClass(schedule_detail.this, ScheduleJobChange.class);
                            startActivityForResult(intent, 130);
                        } else
                            showToast(String.format(getResources().getString(R.string.schedule_Detail_msg_change_job_info_lock), itemJobsInfo.getJob_status_desc()), 80);

                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.SendBackJob.getIndex()))) {
                        // Send-back, processing-status update and renew are only allowed when the
                        // job status code equals JobStatusCode.F; any other status shows a lock
                        // toast with the current status text.
                        if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) {
                            // 確認沒有待上傳的歷史資料
                            if (AppUtility.baseDBHelper.hasPendingUploadData(itemJobsInfo.getJob_sn())) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        getResources().getString(R.string.schedule_detail_end_back_job_msg_data_uploading),
                                        false, AlertDialogHelper.MessageType.alert);
                                return;
                            }
                            showSendBackJobDialog();
                        } else
                            showToast(String.format(getResources().getString(R.string.schedule_detail_end_back_job_msg_lock), itemJobsInfo.getJob_status_desc()), 80);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.UpdateJobProcStatus.getIndex()))) {
                        if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) {
                            // 確認沒有待上傳的歷史資料
                            if (AppUtility.baseDBHelper.hasPendingUploadData(itemJobsInfo.getJob_sn())) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        getResources().getString(R.string.schedule_detail_end_back_job_data_uploading, getResources().getString(JobMoreList.UpdateJobProcStatus.getStringID())),
                                        false, AlertDialogHelper.MessageType.alert);
                                return;
                            }
                            showUpdateJobProcStatusPage();
                        } else
                            showToast(getResources().getString(R.string.schedule_detail_end_back_job_lock, itemJobsInfo.getJob_status_desc(), getResources().getString(JobMoreList.UpdateJobProcStatus.getStringID())), 80);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobRenew.getIndex()))) {
                        if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) {
                            // 確認沒有待上傳的歷史資料
                            if (AppUtility.baseDBHelper.hasPendingUploadData(itemJobsInfo.getJob_sn())) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        getResources().getString(R.string.schedule_detail_end_back_job_data_uploading, getResources().getString(JobMoreList.JobRenew.getStringID())),
                                        false, AlertDialogHelper.MessageType.alert);
                                return;
                            }
                            // "-1" and "-2" are passed as the template selector for renew and
                            // copy; copy runs whatever the job status or pending uploads.
                            callGetTemplate(itemJobsInfo.getJob_sn(), "-1", true);
                        } else
                            showToast(getResources().getString(R.string.schedule_detail_end_back_job_lock, itemJobsInfo.getJob_status_desc(), getResources().getString(JobMoreList.JobRenew.getStringID())), 80);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.CopyTask.getIndex()))) {
                        callGetTemplate(itemJobsInfo.getJob_sn(), "-2", true);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.AllowJobMsg.getIndex()))) {
                        showJobMsgDialog();
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.StockQuery.getIndex()))) {
                        String strCust_code = itemJobsInfo.getCust_code();
                        // Only the part of the customer code before the first underscore is sent
                        // to the stock query, so "C001_02" becomes "C001"; a code with no
                        // underscore is passed whole.
                        if(strCust_code.contains("_"))
                            strCust_code = strCust_code.split("_")[0];
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The next activity level is passed so the stock query page knows its
                        // depth in the navigation stack.
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        bundle.putString("BUNDLE_CUST_CODE", strCust_code); //客戶代號取底線前的字串
                        intent.putExtras(bundle);
                        intent.setClass(mContext, WeichuanStockQry.class);
                        mGetResult.launch(intent);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobHelp.getIndex()))) {
                        // 頁面說明
                        showHelp(AppUtility.emHelpType.JobDetail);
                    }

                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    //endregion

    //region Handler_RemoveUser
// 指派人員設定 彈出選單相關
    private Handler handler_RemoveUser = new Handler() {

        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2002:
                    List<ItemListData> ItemDatas = ItemListData.convStringToList(data.getString("data"));
                    // Cleared on every selection so keys from an earlier pick are not carried
                    // over.
                    strDelUser_sn = "";
                    if (ItemDatas != null) {
                        for (int i = 0; i < ItemDatas.size(); i++) {
                            // Selected user keys are joined with commas and no leading comma, so
                            // keys 3 and 7 give "3,7"; a null or empty selection leaves the string
                            // empty.
                            strDelUser_sn += (strDelUser_sn.trim().equalsIgnoreCase("") ? "" : ",") + ItemDatas.get(i).getKey();
                        }
                    }

                    // An empty selection is reported as an error rather than sent on as an empty
                    // removal list.
                    if (strDelUser_sn.equalsIgnoreCase("")) {
                        String strMsg = getResources().getString(R.string.schedule_Detail_msg_del_assigned_none);
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    //endregion

    //region Handler_ReplyFormData
    private Handler handler_ReplyFormData = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle b = msg.getData();

            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    // The work is posted to the UI thread because it closes the loading view and
                    // opens the form.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeLoading();
                            String sResult = b.getString("data");
                            ItemListData aItemListData = ItemListData.convStringToItem(sResult);//合併表單ID,回覆表單ID
                            // The key carries the merged form ID and the reply ID joined by a
                            // comma; a key with no comma makes index 1 throw
                            // ArrayIndexOutOfBoundsException inside this UI runnable.
                            String[] sFormIDReplyID = aItemListData.getKey().split(",");
                            gForm_id = sFormIDReplyID[0];
                            gReply_id = sFormIDReplyID[1];
                            getFormDataByReplyID(gForm_id, gReply_id, true);
                        }
                    });

                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                default:
                    break;
            }
        }

    };
    //endregion

    //region Handler_CancelJob
    private Handler handler_CancelJob = new Handler() {

        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2004:
                    // The cancel flow uses alertdig_action, not alertdig, so dismissing it leaves
                    // any list dialog alone.
                    if (alertdig_action != null) {
                        alertdig_action.dismiss();
                        alertdig_action = null;
                    }
                    break;
                case 2006:
                    // The cancel data comes in under its own bundle key, not "data", and the job
                    // is cancelled with the second argument true.
                    ItemCancelJob it = ItemCancelJob.convStringToItem(data.getString("BUNDLE_CANCEL_JOB_DATA"));

                    // 取消工單
                    cancelJobAction(it, true);
                    break;
                default:
                    break;
            }
        }
    };

    //endregion

    //region Handler_AssignForm
    private Handler handler_AssignForm = new Handler() {

        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle b = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeLoading();
                            String sResult = b.getString("data");
                            ItemListData aItemListData = ItemListData.convStringToItem(sResult);
                            // The selected item's key must be a decimal integer; any other text
                            // throws NumberFormatException here and the job form is not opened.
                            int irepost_type = Integer.valueOf(aItemListData.getKey());
                            writeJobForm(WriteFormType.JobForm, irepost_type);
                        }
                    });

                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                default:
                    break;
            }
        }

    };
    //endregion

    //region Handler_AttachFile
    private Handler handler_AttachFile = new Handler() {

        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle b = msg.getData();
            switch (msg.what) {
                case 2001:
                    // Unlike the other handlers, this dialog reference is dismissed but not set to
                    // null.
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // 執行開啟附件
                    stopThread(mThread_AttachFile);
                    mThread_AttachFile = new Thread() {
                        public void run() {

                            String strError = "";
                            ItemListData it = ItemListData.convStringToItem(b.getString("data"));
                            String strAppFileData = it.getShowData();


                            // 開啟附件
                            if (it.getKey().equalsIgnoreCase("0")) {
                                ItemAppFile itAppFile = getItemAppFile(strAppFileData);
                                AppUtility.emFileType fileType = getFileType(itAppFile.getFile_name().toLowerCase());
                                // Generic application files let the user pick a media type through
                                // a selector instead of being opened directly.
                                if (fileType == AppUtility.emFileType.FT_application) {
                                    // 提供多種開啟方式
                                    showMediaTypeSelect(schedule_detail.this, itAppFile);
                                } else {
                                    // 依檔案型態直接開啟
                                    strError = openAttachFile(schedule_detail.this, itAppFile, fileType.getType());
                                }


                            } else if (it.getKey().equalsIgnoreCase("1")) {
                                // 儲存附件
                                gsAttachFileID = strAppFileData;
                                strError = callSaveFileToSDCardDownload(gsAttachFileID);
                            }

                            // This runs on the worker thread, not the main thread, so the error
                            // dialog is shown from off the UI thread.
                            if (isEmptyString(strError) == false) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        strError, false, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    mThread_AttachFile.start();

                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    //endregion

    //region Handler_MediaType
    private Handler handler_MediaType = new Handler() {

        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // 開啟檔案
                    String strError = "";
                    ItemListData it = ItemListData.convStringToItem(data.getString("data"));
                    String strAppFileData = it.getShowData();
                    String strMediaType = it.getKey();
                    // The selector item's key is the media type code and its show data is the
                    // attachment, which is opened with that type.
                    AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(strMediaType);

                    strError = openAttachFile(schedule_detail.this, getItemAppFile(strAppFileData), mediaType.getTypeCode());
                    if (isEmptyString(strError) == false) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                strError, false, AlertDialogHelper.MessageType.alert);
                    }

                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    //endregion

    //region Handler_SaveFile
    private Handler handler_SaveFile = new Handler() {

        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            Bundle bundle = msg.getData();

            int intRate = 0;

            switch (msg.what) {
                // 70101 opens the progress dialog only if it is not already showing, so repeated
                // start messages do not stack dialogs; the starting rate defaults to 0 when the
                // bundle has none.
                case 70101:

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    if (rateDialog != null) {
                        if (!rateDialog.isDialogShowing()) {
                            // The same sKey_FileSave key is used to open, update and close, tying
                            // all steps to one dialog.
                            rateDialog.showProgressDialog("", sKey_FileSave
                                    , getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                        }
                    }
                    break;
                // 70102 closes the progress dialog; the rate read here is not used.
                case 70102:

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    break;
                // 70103 updates the progress only while the dialog is tracking a rate, so late
                // updates after closing are ignored.
                case 70103:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRate(sKey_FileSave, intRate);
                    }
                    break;
                // 70104 closes the dialog and then shows the error text as a toast only when it is
                // not empty.
                case 70104:
                    intRate = 0;
                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    if (bundle.containsKey("BUNDLE_File_Error_Msg"))
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);

                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }

                    // 顯示錯誤訊息
                    if (isEmptyString(sErrMsg) == false) {
                        showToast(sErrMsg);
                    }

                    break;
            }

        }
    };
    //endregion

}
