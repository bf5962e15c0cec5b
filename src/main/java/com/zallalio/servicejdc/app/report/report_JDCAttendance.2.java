package com.zallalio.servicejdc.app.report;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.InfoAddDoc;
import com.zallalio.servicejdc.app.info.InfoCalcLeaveHours;
import com.zallalio.servicejdc.app.info.InfoCalcOTHours;
import com.zallalio.servicejdc.app.info.InfoCheckReplyCodes;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.InfoGetFlowForm;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemCheckReplyCodes;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

// Attendance report screen. The handler below reads the result bundle of each
// finished background request (forms, images, attachments, calculations,
// employee data and login) and updates the screen, the local database and
// the follow-up actions.
public class report_JDCAttendance extends AppBaseActivity implements DynamicDataCallbacks.ActivityResultListener {
    public static final String TAG;

    /**
     * The request waiting on a new login. The login reply in the handler repeats the request named
     * here.
     */
    public enum ApiJobStatus { get_forms, send_forms, calcLeaveHours, calcOTHours, checkReplyCodes, syncDB, syncDBPermission, none }
    private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;

    /**
     * The employee data request waiting on a new login. It is kept apart from ApiJobStatus so that
     * both can be repeated.
     */
    public enum EmployeeDataTask { getEmployeeOtDetailsByYM, getEmployeeLeaveDetailsByYear, none }

    private Context mContext;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private AlertDialogHelper alertDialogHelper;
    private AppMain appMain;
    private AppAsyncTask appAsyncTask;
    private ItemFormData itemFormData;

    private String strFormID;
    private String strFormSN;
    private String strJobSN;

    private TextView tvOriginal_g;
    private WebView webViewImage;

    private ItemDynamicForm mItemDynamicForm = null; //表單資訊
    private List<ItemDynamicGroup> litItemDynamicGroup = null; //Layout資訊
    private List<ItemDynamicObject> lstObject = new ArrayList<>(); //所有Group的Object

    private List<ItemFormAttach> lstFormAttach = new ArrayList<>(); //Attach 檔案
    // attachment files to upload
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();

    private ItemAppFile gItemAppFile = null;

    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();

    private Bundle bundle;
    private ImageFileUtility imageFileUtility;
    private String gsImageFilePath = "";

    // calc
    private HashMap<String, Integer> mapCalcObject = new HashMap<>();
    /**
     * Field ids that mapCalcObject uses to find the calculated fields in lstObject.
     */
    private String sItemLVFieldID_Hours = "leave_hours";
    private String sItemOTFieldID_Hours = "ot_hours";
    private String sItemOTFieldID_Type = "ot_type";
    // calc_info
    private String sCalc_info = "";

    private boolean isReLoginCall = false;

    // EmployeeDataTask
    private EmployeeDataTask nowEmployeeDataTask = EmployeeDataTask.none;
    private List<ItemDetailsLV> lstLVDetails;
    private List<ItemDetailsOT> lstOTDetails;

    /**
     * Every reply arrives on the main thread, so the views, lists and status markers are only
     * changed from here. msg.what picks the kind of reply, and each case clears isReLoginCall when
     * it is done, so only the first attempt after a login is marked as repeated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String strMsg = "";
            switch (msg.what) {
                case 10002: { // login
                    boolean blnLoginSucc = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    boolean blnCanBack = false;
                    // The login attempt is finished whatever the result, so the re-login guard is
                    // cleared before any branch can start a new request.
                    setIsRunReLogin(false);
                    if (blnLoginSucc) {
                        InfoLoginApp itemLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (itemLoginApp != null) {
                            if (itemLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(itemLoginApp);
                                setCanAttachFileFlag(itemLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                // Status "-2" is the only failed-login reply that lets the user go
                                // back from the login screen; every other non-zero status keeps
                                // that screen in place.
                                blnCanBack = itemLoginApp.getStatus().equalsIgnoreCase("-2");
                                strErrMsg = itemLoginApp.getMsg();
                            }
                        } else {
                            // The bundle message is compared directly here, so this branch expects
                            // the background task to put a string under "AsyncErrMsg" even when it
                            // reports success.
                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }

                        }
                    }
                    // A non-empty error message, whether from the bundle, the reply or the default
                    // text, always wins: both pending job markers are cleared so nothing is
                    // repeated, the login flag is reset and the login screen is shown with the
                    // reply data. Only an empty message leads to the replay branch below.
                    if (!isEmptyString(strErrMsg)) {
                        nowApiJobStatus = ApiJobStatus.none;
                        nowEmployeeDataTask = EmployeeDataTask.none;
                        setIsLoginSucc(false);
                        startLogin(mContext, strErrMsg, blnCanBack, strData);
                    } else {
                        // repeat the request that needed the new login
                        switch (nowApiJobStatus) {
                            case get_forms:
                                isReLoginCall = true;
                                initData();
                                break;
                            case calcLeaveHours:
                                isReLoginCall = true;
                                callCalcLeaveHoursTask();
                                break;
                            case calcOTHours:
                                isReLoginCall = true;
                                callCalcOTHoursTask();
                                break;
                            case send_forms:
                                isReLoginCall = true;
                                sentFormData();
                                break;
                            case checkReplyCodes:
                                isReLoginCall = true;
                                chkSignFormStatus();
                                break;
                            // With no API job pending, only the loading dialog needs closing; an
                            // employee data replay below still runs.
                            default:
                                closeLoading();
                        }
                        // This is checked separately from nowApiJobStatus, so an API job and an
                        // employee data request that were both waiting on the login are both
                        // repeated.
                        switch (nowEmployeeDataTask) {
                            case getEmployeeLeaveDetailsByYear:
                                isReLoginCall = true;
                                getEmployeeLeaveDetailsByYearTask();
                                break;
                            case getEmployeeOtDetailsByYM:
                                isReLoginCall = true;
                                getGetEmployeeOtDetailsByYMTask();
                                break;
                        }
                    }
                    break;
                }
                case 10080: { // image
                    boolean blnImgStatus = bundle.getBoolean("AsyncStatus");
                    String strIndex = bundle.getString("AsyncData");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNoNetWork=" + isNoNetWork);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strIndex=" + strIndex);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnImgStatus=" + blnImgStatus);
                    if (blnImgStatus) {
                        // AsyncData holds the index of the image in lstItemLoadImage, as a decimal
                        // string. It must be a valid index.
                        ItemFormAttach itemFormAttach = lstItemLoadImage.get(Integer.valueOf(strIndex)).getItemAtt();
                        setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadfinish);
                        // The file path is built from the large photo folder and the attachment
                        // path, and the image is shown as an HTML page that refers to this file.
                        gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();

                        // render the image through the web view
                        webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

                        // The original size mark is only made visible and is never hidden here, so
                        // it stays on once it has been shown.
                        if (tvOriginal_g != null) {
                            if (imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path())) {
                                tvOriginal_g.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }
                    // On success strMsg is still what the bundle held under "AsyncErrMsg", so a
                    // message there marks the image as failed even after it was drawn.
                    if (!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadFail);
                    }

                    isReLoginCall = false;
                    break;
                }
                // progress dialog messages
                case 10101: {
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    int value = 0;
                    if (bundle.containsKey("AsyncTask")) {
                        tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    // An unknown task name gives null, and is treated as tc_None so the checks
                    // below still run.
                    if (tc == null) {
                        tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (bundle.containsKey("AsyncDialogRate")) {
                        value = bundle.getInt("AsyncDialogRate");
                    }
                    if (rateDialog != null) {
                        if (tc == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            String sFileName = gItemAppFile != null ? gItemAppFile.getFile_name() : "";
                            rateDialog.showProgressDialogForCode("", tc, sFileName + getResources().getString(tc.getLoadMsg()), 0, value);
                        } else {
                            rateDialog.showDialog("", tc, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                        }
                    }
                    break;
                }
                // Closes the dialog that belongs to the task. The attachment download uses the
                // rate dialog, and every other task uses the plain one.
                case 10102: {
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundle.containsKey("AsyncTask")) {
                        tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (tc == null) {
                        tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (rateDialog != null) {
                        if (tc == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            rateDialog.closeRateDialogForTask(tc);
                        } else if (tc == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {
                            rateDialog.closeDialogForTask(tc);
                        } else {
                            rateDialog.closeDialogForTask(tc);
                        }
                    }
                    break;
                }
                // Only the attachment download tracks a rate, and the rate is only set while the
                // dialog is tracking, so a late update after closing is ignored.
                case 10103: {
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    int value = 0;
                    if (bundle.containsKey("AsyncTask")) {
                        tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (tc == null) {
                        tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (bundle.containsKey("AsyncDialogRate")) {
                        value = bundle.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + value);

                    if (tc == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null && rateDialog.isRateTracking()) {
                            rateDialog.setRateForTask(tc, value);
                        }
                    }
                    break;
                }
                case 11000: { // flow form
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");

                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    // The job marker is cleared first. Only status "-2" sets it again, so the
                    // login reply repeats only this request.
                    nowApiJobStatus = ApiJobStatus.none;

                    String strStatus = "";
                    String strMsgExtendDB = "";
                    List<ItemSqlite_ver> lstVer = null;
                    boolean isExtendDB = false;

                    if (blnAsyncStatus) {
                        try {
                            InfoGetFlowForm itemInfo = InfoGetFlowForm.convStringToItem(strData);
                            if (itemInfo != null) {
                                strStatus = itemInfo.getStatus();
                                if (strStatus.equalsIgnoreCase("0")) {
                                    //db insert
                                    AppUtility.baseDBHelper.insertFormsData(itemInfo.getData());
                                    lstVer = itemInfo.getSqlite_ver();
                                    isExtendDB = true;
                                } else if (strStatus.equalsIgnoreCase("-2")) {
                                    nowApiJobStatus = ApiJobStatus.get_forms;
                                    reLoginBack(mContext, handler, false, isReLoginCall);
                                } else {
                                    if (itemInfo.getMsg().equalsIgnoreCase("")) {
                                        strErrMsg = getResources().getString(R.string.err_GetFlowForm_default);
                                    } else {
                                        strErrMsg = itemInfo.getMsg();
                                        // A network error keeps only strErrMsg, so the form is
                                        // still built from the local database and the screen can
                                        // work offline.
                                        if (!strStatus.equalsIgnoreCase(AppConfig.JSON_netError)) {
                                            String strFormatMsgExtendDB = getResources().getString(R.string.err_forms_sync_title);
                                            strMsgExtendDB = String.format(strFormatMsgExtendDB, itemInfo.getMsg());
                                        }

                                    }
                                }
                            } else {
                                strErrMsg = getResources().getString(R.string.err_GetFlowForm_default);
                            }
                        } catch (OutOfMemoryError eo) {
                            strMsgExtendDB = getResources().getString(R.string.err_GetFlowForm_default) + "(OOM)";
                        } catch (Exception ex) {
                            strErrMsg = getResources().getString(R.string.err_GetFlowForm_default);
                        }
                    } else {
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(R.string.err_GetFlowForm_default);
                        }
                    }

                    // Status "-2" means the login expired. reLoginBack has already been started
                    // above, so no dialog is shown and the form is not built; the login reply
                    // later calls initData again through get_forms.
                    if (!strStatus.equalsIgnoreCase("-2")) {
                        // A sync message is only set for a server error that is not a network
                        // error, or for running out of memory. It stops the form from being built,
                        // even though an older copy of the form may still be in the local
                        // database.
                        if (!isEmptyString(strMsgExtendDB)) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsgExtendDB, true, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            boolean isFormLoaded = false;
                            // The form is always read back from the local database, so a failed or
                            // offline download can still show the copy stored earlier. Only a form
                            // with at least one group counts as loaded.
                            mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
                            if (mItemDynamicForm != null) {
                                litItemDynamicGroup = mItemDynamicForm.getGroups();
                                if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                                    ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                                    itemAppFormKey.setForm_id(strFormID);
                                    itemAppFormKey.setForm_sn(strFormSN);
                                    itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
                                    itemAppFormKey.setJob_sn(strJobSN);
                                    itemFormData = AppUtility.baseDBHelper.getFormData(itemAppFormKey);

                                    if (itemFormData != null) {
                                        // A saved reply with no reply code gets a new random UUID.
                                        // The reply-code check later uses this code to match the
                                        // server's lists against this form.
                                        if (itemFormData.getReply_code().equalsIgnoreCase("")) {
                                            itemFormData.setReply_code(UUID.randomUUID().toString());
                                        }
                                    }
                                    chkOfflineDBPermission(strFormID, ApiJobStatus.syncDBPermission.name(), lstVer);

                                    // lstVer stays null and isExtendDB stays false unless the
                                    // download returned status "0", so only a fresh download
                                    // passes database versions on.
                                    showDataBeforeCheckExtendDB(lstVer, isExtendDB);
                                    isFormLoaded = true;
                                }
                            }
                            if (!isFormLoaded) {
                                String strShowMsg = getResources().getString(R.string.err_forms_empty_title);
                                if (!isEmptyString(strErrMsg)) {
                                    if (strErrMsg.contains("(OOM)")) {
                                        strShowMsg = strShowMsg + "(OOM)";
                                    }
                                }
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strShowMsg, true, AlertDialogHelper.MessageType.alert);
                                closeLoading();
                            }
                        }
                    }

                    // The get_forms entry is removed on every path, the "-2" path included; the
                    // replay after login starts a new request.
                    removeListAction(ApiJobStatus.get_forms.name());
                    isReLoginCall = false;
                    break;
                }
                case 10064: { // form attachment sent
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Timer=MSG_SET_SentFormDataAtt_BACK");
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt;
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strJobSN = bundle.getString("AsyncJobSn");
                    String strFileID = bundle.getString("AsyncFileID");
                    String strData = bundle.getString("AsyncData");
                    String strJobReport = bundle.getString("AsyncJobReport");
                    ItemAppFormKey itemAppFormKey = ItemAppFormKey.convStringToItem(bundle.getString("AsyncFormKey "));
                    nowApiJobStatus = ApiJobStatus.none;

                    boolean isReSendApi = false;
                    if (blnAsyncStatus) {
                        InfoSentFormDataAtt itemInfoSentFormDataAtt = InfoSentFormDataAtt.convStringToItem(strData);
                        if (itemInfoSentFormDataAtt != null) {
                            if (itemInfoSentFormDataAtt.getStatus().equalsIgnoreCase("0")) {
                                // When the server keeps the local file id, only the upload flag
                                // changes. When it returns a new id, every place that stores the
                                // old id is rewritten first, and the list entry is only changed if
                                // that rewrite returns "0".
                                if (strFileID.equalsIgnoreCase(itemInfoSentFormDataAtt.getFileID())) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is same!!");
                                    //更新flag
                                    AppUtility.baseDBHelper.updateFormAttachUploaded(strFileID);
                                    // Only the first matching entry is updated. File ids are
                                    // compared without regard to case.
                                    for (int i = 0; i < lstFormAttach.size(); i++) {
                                        if (lstFormAttach.get(i).getFile_id().equalsIgnoreCase(strFileID)) {
                                            lstFormAttach.get(i).setApp_is_upload("Y");
                                            break;
                                        }
                                    }
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is different!! old=" + strFileID + " / new=" + itemInfoSentFormDataAtt.getFileID());
                                    ItemAppStatus itemAppStatus = AppUtility.dataprocess.replaceFormAttachFileID(itemAppFormKey, strJobReport, strFileID, itemInfoSentFormDataAtt.getFileID());
                                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                                        //更新FileID...
                                        for (int i = 0; i < lstFormAttach.size(); i++) {
                                            if (lstFormAttach.get(i).getFile_id().equalsIgnoreCase(strFileID)) {
                                                lstFormAttach.get(i).setFile_id(itemInfoSentFormDataAtt.getFileID());
                                                lstFormAttach.get(i).setApp_is_upload("Y");
                                                break;
                                            }
                                        }
                                    } else {
                                        if (itemAppStatus.getMsg().equalsIgnoreCase("")) {
                                            strErrMsg = getResources().getString(tc.getErrMsg());
                                        } else {
                                            strErrMsg = itemAppStatus.getMsg();
                                        }
                                    }
                                }
                            } else if (itemInfoSentFormDataAtt.getStatus().equalsIgnoreCase("-2")) {
                                //重新登入....
                                nowApiJobStatus = ApiJobStatus.send_forms;
                                isReSendApi = true;
                            } else {
                                if (itemInfoSentFormDataAtt.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(tc.getErrMsg());
                                } else {
                                    strErrMsg = itemInfoSentFormDataAtt.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    }
                    // An expired login, status "-2", goes through reLoginbyTimerTask with
                    // send_forms pending, so the whole form is sent again after the login.
                    if (isReSendApi) {
                        reLoginbyTimerTask(appAsyncTask, handler);
                    } else {
                        //顯示訊息
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            //重送單據
                            nowApiJobStatus = ApiJobStatus.send_forms;
                            sentFormData();
                        }
                    }
                    isReLoginCall = false;
                    break;
                }
                case 14501: { // attachment upload
                    // The default upload error text is read at the start, so every path without a
                    // message from the server falls back to it.
                    strMsg = getResources().getString(R.string.err_UploadAttachment_default);
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment;
                    boolean blnUpStatus = report_JDCAttendance.this.bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = report_JDCAttendance.this.bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = report_JDCAttendance.this.bundle.getString("AsyncErrMsg");
                    String strItemAppFile = report_JDCAttendance.this.bundle.getString("AsyncItemAppFile");
                    String strItemAppFile_From = report_JDCAttendance.this.bundle.getString("AsyncItemAppFile_From");
                    String strJobSN = report_JDCAttendance.this.bundle.getString("AsyncJobSn");
                    String strTraceSN = report_JDCAttendance.this.bundle.getString("AsyncTraceSn");
                    String strFileID = report_JDCAttendance.this.bundle.getString("AsyncFileID");
                    String strData = report_JDCAttendance.this.bundle.getString("AsyncData");
                    String strFormKey = report_JDCAttendance.this.bundle.getString("AsyncFormKey ");

                    ItemAppFormKey itemAppFormKey = ItemAppFormKey.convStringToItem(strFormKey);
                    ItemAppFile itemAppFile = null;
                    // Without a form key, the file is rebuilt from its own text alone, without the
                    // job, trace and form fields.
                    if (itemAppFormKey != null) {
                        itemAppFile = ItemAppFile.convStringToItem(strItemAppFile, strJobSN, strTraceSN, itemAppFormKey.getForm_id(), itemAppFormKey.getForm_sn());
                    } else {
                        itemAppFile = ItemAppFile.convStringToItem(strItemAppFile);
                    }
                    boolean isReSendApi = false;
                    if (blnUpStatus) {
                        InfoUploadAttachment itemInfoUploadAttachment = InfoUploadAttachment.convStringToItem(strData);

                        if (itemInfoUploadAttachment != null) {
                            if (isStringEqualsIgnoreCase(itemInfoUploadAttachment.getStatus(), "0")) {
                                String strNewFileID = itemInfoUploadAttachment.getFileID();
                                // When the server keeps the local file id, only the upload flag
                                // changes. When it returns a new id, the stored references are
                                // replaced first, and the list entry is only changed if that
                                // replacement returns "0".
                                if (isStringEqualsIgnoreCase(strNewFileID, strFileID)) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is same!!");
                                    //更新flag
                                    AppUtility.baseDBHelper.updateAppFileUploaded(strFileID);
                                    for (int i = 0; i < lstItemAppFile.size(); i++) {
                                        if (isStringEqualsIgnoreCase(lstItemAppFile.get(i).getFile_id(), strFileID)) {
                                            lstItemAppFile.get(i).setApp_is_upload("Y");
                                            break;
                                        }
                                    }
                                } else {

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is different!! old=" + strFileID + " / new=" + strNewFileID);
                                    //ReplaceAttachmentFileID
                                    ItemAppStatus itemAppStatus = AppUtility.dataprocess.replaceAttachmentFileID(itemAppFormKey, "N", strFileID, strNewFileID);
                                    if (isStringEqualsIgnoreCase(itemAppStatus.getStatus(), "0")) {
                                        //更新FileID...
                                        for (int i = 0; i < lstItemAppFile.size(); i++) {
                                            if (isStringEqualsIgnoreCase(lstItemAppFile.get(i).getFile_id(), strFileID)) {
                                                lstItemAppFile.get(i).setFile_id(strNewFileID);
                                                lstItemAppFile.get(i).setApp_is_upload("Y");
                                                break;
                                            }
                                        }
                                    } else {
                                        if (isStringEqualsIgnoreCase(itemAppStatus.getMsg(), "")) {
                                            strErrMsg = getResources().getString(tc.getErrMsg());
                                        } else {
                                            strErrMsg = itemAppStatus.getMsg();
                                        }

                                    }
                                }
                            } else if (isStringEqualsIgnoreCase(itemInfoUploadAttachment.getStatus(), "-2")) {
                                //重新登入....
                                isReSendApi = true;
                                nowApiJobStatus = ApiJobStatus.send_forms;
                            } else {
                                if (isStringEqualsIgnoreCase(itemInfoUploadAttachment.getMsg(), "")) {
                                    strErrMsg = strMsg;
                                } else {
                                    strErrMsg = itemInfoUploadAttachment.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = strMsg;
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = strMsg;
                        }
                    }
                    // An expired login, status "-2", goes through reLoginbyTimerTask with
                    // send_forms pending, so the whole form is sent again after the login.
                    if (isReSendApi) {
                        reLoginbyTimerTask(appAsyncTask, handler);
                    } else {
                        //顯示訊息
                        if (!isStringEqualsIgnoreCase(strErrMsg, "")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            //重送單據
                            nowApiJobStatus = ApiJobStatus.send_forms;
                            sentFormData();
                        }
                    }
                    isReLoginCall = false;
                    break;
                }
                case 14000: { // leave hours calculation
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");

                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    String strStatus = "";
                    nowApiJobStatus = ApiJobStatus.none;

                    if (blnAsyncStatus) {
                        InfoCalcLeaveHours itemInfoCalcLeaveHours = InfoCalcLeaveHours.convStringToItem(strData);
                        if (itemInfoCalcLeaveHours != null) {
                            strStatus = itemInfoCalcLeaveHours.getStatus();
                            if (strStatus.equalsIgnoreCase("0")) {
                                // mapCalcObject maps a field id to its index in lstObject. The
                                // leave hours field must be on the form, or the map lookup returns
                                // null and unboxing it throws.
                                EditText editText = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject();
                                String strTotal_hours = String.valueOf(itemInfoCalcLeaveHours.getTotal_hours());
                                editText.setText(strTotal_hours);
                                // The calculation detail is kept both as text in sCalc_info and on
                                // itemFormData, so it is sent with the form.
                                sCalc_info = ItemCalcInfo.convItemToString(itemInfoCalcLeaveHours.getCalc_info());
                                itemFormData.setCalc_info(itemInfoCalcLeaveHours.getCalc_info());
                            } else if (strStatus.equalsIgnoreCase("-2")) {
                                nowApiJobStatus = ApiJobStatus.calcLeaveHours;
                                reLoginBack(mContext, handler, false, isReLoginCall);
                            } else {
                                if (itemInfoCalcLeaveHours.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
                                } else {
                                    strErrMsg = itemInfoCalcLeaveHours.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
                        }
                    } else {
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
                        }
                    }
                    // With status "-2" the login reply repeats the calculation through
                    // calcLeaveHours, so the field is not cleared and the loading dialog stays
                    // open.
                    if (!strStatus.equalsIgnoreCase("-2")) {
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            //計算失敗清空資料
                            clearCalcLeaveHours();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            closeLoading();
                        }
                    }
                    isReLoginCall = false;
                    break;
                }
                case 11009: { // reply codes check
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_CheckReplyCodes_BACK");

                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_CheckReplyCodes;
                    boolean blnAsyncStatus = report_JDCAttendance.this.bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = report_JDCAttendance.this.bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = report_JDCAttendance.this.bundle.getString("AsyncErrMsg");
                    String strData = report_JDCAttendance.this.bundle.getString("AsyncData");
                    boolean isReSendApi = false;
                    if (blnAsyncStatus) {
                        InfoCheckReplyCodes itemInfoCheckReplyCodes = InfoCheckReplyCodes.convStringToItem(strData);
                        if (itemInfoCheckReplyCodes != null) {
                            if (itemInfoCheckReplyCodes.getStatus().equalsIgnoreCase("0")) {
                                ItemCheckReplyCodes itemCheckReplyCodes = itemInfoCheckReplyCodes.getData();
                                JSONArray existedReplyCodes = itemCheckReplyCodes.getExistedReplyCodes();
                                if (existedReplyCodes != null) {
                                    // Codes the server already has, and codes it has processed,
                                    // mark the local form as uploaded. Codes it does not know are
                                    // marked as not uploaded, and only the send-fail flag is
                                    // cleared. A code that cannot be read is skipped.
                                    for (int i = 0; i < existedReplyCodes.length(); i++) {
                                        try {
                                            String strReplyCode = existedReplyCodes.getString(i);
                                            AppUtility.baseDBHelper.updateFormStatusByReplyCode(strReplyCode, true);
                                            // itemFormData must be set by the earlier form load,
                                            // and its reply code must not be null; the reply code
                                            // is set there when it is empty.
                                            if (itemFormData.getReply_code().equalsIgnoreCase(strReplyCode)) {
                                                itemFormData.setApp_isSendFail("N");
                                                itemFormData.setApp_status(BaseDBSettings.FormsDataAppStatus.Upload.getCode());
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                                JSONArray processedReplyCodes = itemCheckReplyCodes.getProcessedReplyCodes();
                                if (processedReplyCodes != null) {
                                    for (int i = 0; i < processedReplyCodes.length(); i++) {
                                        try {
                                            String strReplyCode = processedReplyCodes.getString(i);
                                            AppUtility.baseDBHelper.updateFormStatusByReplyCode(strReplyCode, true);
                                            if (itemFormData.getReply_code().equalsIgnoreCase(strReplyCode)) {
                                                itemFormData.setApp_isSendFail("N");
                                                itemFormData.setApp_status(BaseDBSettings.FormsDataAppStatus.Upload.getCode());
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                                JSONArray notExistedReplyCodes = itemCheckReplyCodes.getNotExistedReplyCodes();
                                if (notExistedReplyCodes != null) {
                                    for (int i = 0; i < notExistedReplyCodes.length(); i++) {
                                        try {
                                            String strReplyCode = notExistedReplyCodes.getString(i);
                                            AppUtility.baseDBHelper.updateFormStatusByReplyCode(strReplyCode, false);
                                            if (itemFormData.getReply_code().equalsIgnoreCase(strReplyCode)) {
                                                itemFormData.setApp_isSendFail("N");
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            } else if (itemInfoCheckReplyCodes.getStatus().equalsIgnoreCase("-2")) {
                                //重新登入....
                                nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                                isReSendApi = true;
                            } else {
                                if (itemInfoCheckReplyCodes.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(tc.getErrMsg());
                                } else {
                                    strErrMsg = itemInfoCheckReplyCodes.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    }
                    if (isReSendApi) {
                        reLoginbyTimerTask(appAsyncTask, handler);
                    } else {
                        //顯示訊息
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            showAddDocError(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg_FormAtt=" + strErrMsg);
                        } else {
                            // already uploaded: leave the screen, else send the form again
                            if (itemFormData.getApp_status().equalsIgnoreCase(BaseDBSettings.FormsDataAppStatus.Upload.getCode())) {
                                showToast(mContext.getResources().getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM, true);
                                goSendBack();
                            } else {
                                nowApiJobStatus = ApiJobStatus.send_forms;
                                sentFormData();
                            }
                        }
                    }
                    isReLoginCall = false;
                    break;
                }
                case 14010: { // OT hours calculation
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");

                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    nowApiJobStatus = ApiJobStatus.none;

                    if (blnAsyncStatus) {
                        InfoCalcOTHours itemInfoCalcOTHours = InfoCalcOTHours.convStringToItem(strData);

                        if (itemInfoCalcOTHours != null) {
                            String strStatus = itemInfoCalcOTHours.getStatus();
                            if (strStatus.equalsIgnoreCase("0")) {
                                // Both the OT hours field and the OT type field must be on the
                                // form. A missing id makes the map lookup return null, and
                                // unboxing it throws.
                                EditText editTextHours = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours)).getObject();
                                EditText editTextType = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Type)).getObject();
                                String strTotal_hours = String.valueOf(itemInfoCalcOTHours.getTotal_hours());
                                String strOt_type = String.valueOf(itemInfoCalcOTHours.getOt_type());
                                editTextHours.setText(strTotal_hours);
                                editTextType.setText(strOt_type);
                            } else if (strStatus.equalsIgnoreCase("-2")) {
                                nowApiJobStatus = ApiJobStatus.calcOTHours;
                                reLoginBack(mContext, handler, false, isReLoginCall);
                            } else {
                                if (itemInfoCalcOTHours.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_CalcOTHours_default);
                                } else {
                                    strErrMsg = itemInfoCalcOTHours.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_CalcOTHours_default);
                        }
                    } else {
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_CalcOTHours_default);
                        }
                    }
                    // There is no "-2" guard here. When a new login is started the error message
                    // stays empty, so only the loading dialog is closed.
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        //計算失敗清空資料
                        clearCalcOTHours();
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        closeLoading();
                    } else {
                        closeLoading();
                    }
                    isReLoginCall = false;
                    break;
                }
                case 14020: { // leave details by year
                    boolean blnApiStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
                    String strApiErrMsg = bundle.getString("AsyncErrMsg");
                    String strApiData = bundle.getString("AsyncData");
                    List<ItemDetailsLV> lstDetails = null;
                    // The task marker is cleared before the reply is read. Only status "-2" sets
                    // it again, so the next login repeats this request.
                    nowEmployeeDataTask = EmployeeDataTask.none;

                    String strStatus = "";
                    if (blnApiStatus) {
                        InfoGetEmployeeLeaveDetailsByYear itemInfo = InfoGetEmployeeLeaveDetailsByYear.convStringToItem(strApiData);
                        if (itemInfo != null) {
                            strStatus = itemInfo.getStatus();
                            if (strStatus.equalsIgnoreCase("0")) {
                                lstDetails = itemInfo.getDetails();
                            } else if (strStatus.equalsIgnoreCase("-2")) {
                                nowEmployeeDataTask = EmployeeDataTask.getEmployeeLeaveDetailsByYear;
                                reLoginBack(mContext, handler, false, isReLoginCall);
                            } else {
                                if (itemInfo.getMsg().equalsIgnoreCase("")) {
                                    strApiErrMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
                                } else {
                                    strApiErrMsg = itemInfo.getMsg();
                                }
                            }
                        } else {
                            strApiErrMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
                        }
                    } else {
                        if (isEmptyString(strApiErrMsg)) {
                            strApiErrMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
                        }

                    }
                    // With status "-2" the login reply repeats this request through
                    // nowEmployeeDataTask, so nothing is shown and the loading dialog stays open.
                    if (!strStatus.equalsIgnoreCase("-2")) {
                        if (!strApiErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strApiErrMsg, false, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            // The details are kept in lstLVDetails only on success, so a failed
                            // request keeps the earlier list.
                            lstLVDetails = lstDetails;

                            //顯示假別統計資訊
                            showLeaveStatistics(lstDetails, "");
                            closeLoading();
                        }
                    }
                    isReLoginCall = false;
                    break;
                }
                case 14030: { // OT details by month
                    boolean blnApiStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
                    String strApiErrMsg = bundle.getString("AsyncErrMsg");
                    String strApiData = bundle.getString("AsyncData");
                    List<ItemDetailsOT> lstDetails = null;
                    // The task marker is cleared before the reply is read. Only status "-2" sets
                    // it again, so the next login repeats this request.
                    nowEmployeeDataTask = EmployeeDataTask.none;

                    String strStatus = "";
                    if (blnApiStatus) {
                        InfoGetEmployeeOtDetailsByYM itemInfo = InfoGetEmployeeOtDetailsByYM.convStringToItem(strApiData);

                        if (itemInfo != null) {
                            strStatus = itemInfo.getStatus();
                            if (strStatus.equalsIgnoreCase("0")) {
                                lstDetails = itemInfo.getDetails();
                            } else if (strStatus.equalsIgnoreCase("-2")) {
                                nowEmployeeDataTask = EmployeeDataTask.getEmployeeOtDetailsByYM;
                                reLoginBack(mContext, handler, false, isReLoginCall);
                            } else {
                                if (itemInfo.getMsg().equalsIgnoreCase("")) {
                                    strApiErrMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
                                } else {
                                    strApiErrMsg = itemInfo.getMsg();
                                }
                            }
                        } else {
                            strApiErrMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
                        }
                    } else {
                        if (isEmptyString(strApiErrMsg)) {
                            strApiErrMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
                        }
                    }
                    // With status "-2" the login reply repeats this request through
                    // nowEmployeeDataTask, so nothing is shown and the loading dialog stays open.
                    if (!strStatus.equalsIgnoreCase("-2")) {
                        if (!strApiErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strApiErrMsg, false, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            // The details are kept in lstOTDetails only on success, so a failed
                            // request keeps the earlier list.
                            lstOTDetails = lstDetails;
                            showOTStatistics(lstDetails, "");
                            closeLoading();
                        }
                    }

                    isReLoginCall = false;
                    break;
                }
                case 11001: { // add document
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_AddDoc_BACK");
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_AddDoc;
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");

                    String strJobSN = bundle.getString("AsyncJobSn");
                    String strReplyCode = bundle.getString("AsyncReplyCode");
                    String strFormID = bundle.getString("AsyncFormID");
                    String strJobReport = bundle.getString("AsyncJobReport");
                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    nowApiJobStatus = ApiJobStatus.none;

                    boolean IsAppErr = false;
                    boolean isReSendApi = false;
                    // form_sn is filled with the reply code from the bundle, so the key matches
                    // the row saved under that code when the form was sent.
                    ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                    itemAppFormKey.setForm_id(strFormID);
                    itemAppFormKey.setForm_sn(strReplyCode);
                    itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
                    itemAppFormKey.setJob_sn(strJobSN);

                    if (blnAsyncStatus) {
                        InfoAddDoc itemInfoAddDoc = InfoAddDoc.convStringToItem(strData);
                        if (itemInfoAddDoc != null) {
                            IsAppErr = itemInfoAddDoc.getIs_app_err();
                            if (itemInfoAddDoc.getStatus().equalsIgnoreCase("0")) {
                                // store the reply id returned by the server
                                AppUtility.baseDBHelper.updateReplyId(itemAppFormKey, itemInfoAddDoc.getData().getReply_id());
                                if (itemInfoAddDoc.getData().getReply_id().startsWith("X")) {
                                }
                            } else if (itemInfoAddDoc.getStatus().equalsIgnoreCase("-2")) {
                                //重新登入....
                                isReSendApi = true;
                                nowApiJobStatus = ApiJobStatus.send_forms;
                            } else {
                                if (itemInfoAddDoc.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(tc.getErrMsg());
                                } else {
                                    strErrMsg = itemInfoAddDoc.getMsg();
                                }

                            }
                        } else {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    }

                    // The server's app-error flag marks the form as failed to send, both in memory
                    // and in the database, whatever the status is. This happens before the login
                    // replay or the error dialog.
                    if (IsAppErr) {
                        itemFormData.setApp_isSendFail("Y");
                        AppUtility.baseDBHelper.updateFormDataSendFail(itemAppFormKey, true);
                    }
                    // An expired login, status "-2", repeats send_forms after the login. Success
                    // shows a toast and closes the screen, and any other error is shown by
                    // showAddDocError.
                    if (isReSendApi) {
                        reLoginbyTimerTask(appAsyncTask, handler);
                    } else {
                        //顯示訊息
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            showAddDocError(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg_FormAtt=" + strErrMsg);
                        } else {
                            showToast(mContext.getResources().getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM, true);
                            goSendBack();
                        }
                    }

                    isReLoginCall = false;
                    break;
                }
                case 10057: { // forms
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");

                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    // The job marker is cleared first. Only status "-2" sets it again, so the
                    // login reply repeats only this request.
                    nowApiJobStatus = ApiJobStatus.none;

                    String strStatus = "";
                    String strMsgExtendDB = "";
                    List<ItemSqlite_ver> lstVer = null;
                    boolean isExtendDB = false;

                    if (blnAsyncStatus) {
                        try {
                            InfoGetForms itemInfo = InfoGetForms.convStringToItem(strData);
                            if (itemInfo != null) {
                                strStatus = itemInfo.getStatus();
                                if (strStatus.equalsIgnoreCase("0")) {
                                    //db insert
                                    AppUtility.baseDBHelper.insertFormsData(itemInfo.getData());
                                    lstVer = itemInfo.getSqlite_ver();
                                    isExtendDB = true;
                                } else if (strStatus.equalsIgnoreCase("-2")) {
                                    nowApiJobStatus = ApiJobStatus.get_forms;
                                    reLoginBack(mContext, handler, false, isReLoginCall);
                                } else {
                                    if (itemInfo.getMsg().equalsIgnoreCase("")) {
                                        strErrMsg = getResources().getString(R.string.err_GetForms_default);
                                    } else {
                                        strErrMsg = itemInfo.getMsg();
                                        // A network error keeps only strErrMsg, so the form is
                                        // still built from the local database and the screen can
                                        // work offline.
                                        if (!strStatus.equalsIgnoreCase(AppConfig.JSON_netError)) {
                                            String strFormatMsgExtendDB = getResources().getString(R.string.err_forms_sync_title);
                                            strMsgExtendDB = String.format(strFormatMsgExtendDB, itemInfo.getMsg());
                                        }

                                    }
                                }
                            } else {
                                strErrMsg = getResources().getString(R.string.err_GetForms_default);
                            }
                        } catch (OutOfMemoryError eo) {
                            strMsgExtendDB = getResources().getString(R.string.err_GetForms_default) + "(OOM)";
                        } catch (Exception ex) {
                            strErrMsg = getResources().getString(R.string.err_GetForms_default);
                        }
                    } else {
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(R.string.err_GetForms_default);
                        }
                    }

                    // Status "-2" means the login expired. reLoginBack has already been started,
                    // so the screen is left as it is until the login reply repeats the request
                    // through get_forms.
                    if (!strStatus.equalsIgnoreCase("-2")) {
                        // A sync message is only set for a server error that is not a network
                        // error, or for running out of memory. It stops the form from being built,
                        // even though an older copy of the form may still be in the local
                        // database.
                        if (!isEmptyString(strMsgExtendDB)) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsgExtendDB, true, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            boolean isFormLoaded = false;
                            // The form is always read back from the local database, so a failed or
                            // offline download can still show the copy stored earlier. Only a form
                            // with at least one group counts as loaded.
                            mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
                            if (mItemDynamicForm != null) {
                                litItemDynamicGroup = mItemDynamicForm.getGroups();
                                if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                                    ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                                    itemAppFormKey.setForm_id(strFormID);
                                    itemAppFormKey.setForm_sn(strFormSN);
                                    itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
                                    itemAppFormKey.setJob_sn(strJobSN);
                                    itemFormData = AppUtility.baseDBHelper.getFormData(itemAppFormKey);

                                    if (itemFormData != null) {
                                        // A saved reply with no reply code gets a new random UUID.
                                        // The reply-code check later uses this code to match the
                                        // server's lists against this form.
                                        if (itemFormData.getReply_code().equalsIgnoreCase("")) {
                                            itemFormData.setReply_code(UUID.randomUUID().toString());
                                        }
                                    }
                                    chkOfflineDBPermission(strFormID, ApiJobStatus.syncDBPermission.name(), lstVer);

                                    // lstVer stays null and isExtendDB stays false unless the
                                    // download returned status "0", so only a fresh download
                                    // passes database versions on.
                                    showDataBeforeCheckExtendDB(lstVer, isExtendDB);
                                    isFormLoaded = true;
                                }
                            }
                            if (!isFormLoaded) {
                                String strShowMsg = getResources().getString(R.string.err_forms_empty_title);
                                if (!isEmptyString(strErrMsg)) {
                                    if (strErrMsg.contains("(OOM)")) {
                                        strShowMsg = strShowMsg + "(OOM)";
                                    }
                                }
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strShowMsg, true, AlertDialogHelper.MessageType.alert);
                                closeLoading();
                            }
                        }
                    }

                    // The get_forms entry is removed on every path, the "-2" path included; the
                    // replay after login starts a new request.
                    removeListAction(ApiJobStatus.get_forms.name());
                    isReLoginCall = false;
                    break;
                }

                default:
                    break;
            }
        }


    };
}
