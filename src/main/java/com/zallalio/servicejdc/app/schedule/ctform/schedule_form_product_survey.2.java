package com.zallalio.servicejdc.app.schedule.ctform;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSendFormData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Form screen whose work runs asynchronously; every API result comes back as a Message to the
 * handler below, which moves the flow on by message code (10101-10103 progress, 10002 re-login,
 * 10055 send, 10057 form definition, 10059 saved values).
 */
public class schedule_form_product_survey extends AppBaseActivity {
    public static  final String     TAG;
    private Context mContext;
    private AppMain appMain;
    private AlertDialogHelper alertDialogHelper;
    private String strFormID;

    private AppBaseActivity.ProgressDialogHelper rateDialog;

    private ItemJobForm itemJobForm;

    private ItemDynamicForm mItemDynamicForm = null;
    private List<ItemDynamicGroup> litItemDynamicGroup = null;

    private  List<ItemJobFormValue> listFormValue_Server = new ArrayList<ItemJobFormValue>();
    private  HashMap<String, ItemFormAttach>    mapFormAttach_Server = new HashMap<String, ItemFormAttach>();
    private  HashMap<String, ItemAppFile>       mapItemAppFile_Server = new HashMap<String, ItemAppFile>();

    /**
     * Set just before a call is repeated after re-login and passed on to reLoginBack, so a second
     * timeout on that repeat is handled differently from the first. It is cleared once the send or
     * get-forms result comes back.
     */
    private boolean isReLoginCall = false;

    public enum NowApiJobStatus
    {
        get_forms,
        send_forms,
        getFormDataByReplyID,
        get_image,
        syncDB,
        syncDBPermission,
        fillPreImage,
        none,
    }
    /**
     * Records which API call hit a session timeout, so the 10002 re-login result knows which call
     * to repeat. Each result handler resets it to none first and sets it again only on status
     * "-2".
     */
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;


    /**
     * Created on the main looper, so every case here runs on the UI thread and may touch dialogs,
     * toasts and fields directly.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundleData = msg.getData();
            int what = msg.what;
            switch (what) {
                // progress dialog start
                case 10101:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    // A missing or unknown task name falls back to tc_None, so the dialog calls
                    // below never receive null.
                    if (bundleData.containsKey("AsyncTask")) {
                        String strAsyncTask = bundleData.getString("AsyncTask");
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    if (appAsyncTaskCode == null)
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    int intRate = 0;
                    if (bundleData.containsKey("AsyncDialogRate"))
                        intRate = bundleData.getInt("AsyncDialogRate");

                    // rateDialog is never assigned in this class, so all progress-dialog work is
                    // skipped while it is null. The rate read above is not passed on; the dialog
                    // always starts at 0.
                    if (rateDialog != null) {
                        String strLoadingTitle = "";
                        String strLoadingMessage = getResources().getString(R.string.src_uti_msgLoadWaiting);
                        rateDialog.showDialog(strLoadingTitle, appAsyncTaskCode, strLoadingMessage, 0);
                    }
                }
                break;

                // progress dialog close
                case 10102:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundleData.containsKey("AsyncTask")) {
                        String strAsyncTask = bundleData.getString("AsyncTask");
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    if (appAsyncTaskCode == null)
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    if (rateDialog != null) {
                        // Attachment downloads use a rate dialog and need their own close call;
                        // every other task, including tc_GetExtendSQLite, takes the plain close.
                        if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            rateDialog.closeRateDialogForTask(appAsyncTaskCode);
                        } else if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {
                            rateDialog.closeDialogForTask(appAsyncTaskCode);
                        }else {
                            rateDialog.closeDialogForTask(appAsyncTaskCode);
                        }
                    }
                }
                break;

                // progress rate update
                case 10103:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundleData.containsKey("AsyncTask")) {
                        String strAsyncTask = bundleData.getString("AsyncTask");
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    if (appAsyncTaskCode == null)
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    int intRate = 0;
                    if (bundleData.containsKey("AsyncDialogRate"))
                        intRate = bundleData.getInt("AsyncDialogRate");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    // Only attachment downloads report a rate, and only while the dialog is
                    // tracking one; updates for other tasks are logged and dropped.
                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if ((rateDialog != null) && rateDialog.isRateTracking())
                            rateDialog.setRateForTask(appAsyncTaskCode, intRate);
                    }
                }
                break;
                // re-login result
                case 10002:
                {
                    boolean isNetworkError = false;
                    boolean isNoNetWork = false;
                    String strMsg = "";
                    String strData = "";

                    // Here "AsyncStatus" true means the request reached the server and strData
                    // holds a reply to parse, despite the variable name.
                    isNoNetWork = bundleData.getBoolean("AsyncNoNetwork");
                    isNetworkError = bundleData.getBoolean("AsyncStatus");
                    strMsg = bundleData.getString("AsyncErrMsg");
                    strData = bundleData.getString("AsyncData");

                    // Cleared first so a new re-login can start even if this one failed.
                    setIsRunReLogin(false);
                    boolean isSessionTimeOut = false;
                    if (isNetworkError)
                    {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (infoLoginApp != null) {
                            // Status "0" is success and "-2" is session timeout. Any other reply
                            // keeps the server message in strMsg, which sends the user back to the
                            // login screen below.
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                    isSessionTimeOut = true;
                                }
                                strMsg = infoLoginApp.getMsg();
                            }
                        } else {
                            // No reply and no transport message would otherwise look like success,
                            // so a default login error is used instead.
                            if (isEmptyString(strMsg))
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }

                    // An empty strMsg is the only success signal. The call that timed out is then
                    // repeated with isReLoginCall set; any other pending state just closes the
                    // loading view.
                    if (!isEmptyString(strMsg))
                    {
                        closeLoading();
                        startLogin(schedule_form_product_survey.this, strMsg,
                                isSessionTimeOut, strData);
                    }else {
                        switch(nowApiJobStatus){
                            case get_forms:{
                                isReLoginCall = true;
                                initData();
                                break;
                            }
                            case send_forms: {
                                isReLoginCall = true;
                                sendFormData();
                                break;
                            }
                            case getFormDataByReplyID:{
                                isReLoginCall = true;
                                getFormDataByReplyID();
                                break;
                            }
                            default: {
                                closeLoading();
                                break;
                            }
                        }
                    }
                }
                break;
                // send form result
                case 10055:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendFormResult;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendFormResult_BACK");

                    boolean isNetworkError = bundleData.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundleData.getBoolean("AsyncNoNetwork");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "MSG_SET_SendFormResult_BACK.isNoNetWork1=:" + isNoNetWork);

                    String strMsg = bundleData.getString("AsyncErrMsg");
                    String strData = bundleData.getString("AsyncData");
                    String jobReplyCode = bundleData.getString("AsyncReplyCode");
                    String jobSn = bundleData.getString("AsyncJobSn");
                    String jobReport = bundleData.getString("AsyncJobReport");
                    String strFormID = bundleData.getString("AsyncFormID");

                    // Reset before parsing. If status "-2" sets it to send_forms, the final block
                    // is skipped and the re-login result resends the form.
                    nowApiJobStatus = NowApiJobStatus.none;

                    // formKey is built from the reply fields but is not used later in this case.
                    ItemAppFormKey formKey = new ItemAppFormKey();
                    formKey.setForm_id(strFormID);
                    formKey.setForm_sn(jobReplyCode);
                    formKey.setReply_user_id(appMain.systemSettings.getUserId());
                    formKey.setJob_sn(jobSn);

                    if (isNetworkError) {
                        InfoSendFormData infoSendFormData = InfoSendFormData.convStringToItem(strData);
                        if (infoSendFormData != null) {
                            if (infoSendFormData.getStatus().equalsIgnoreCase("0")) {
                                // A reply id starting with "X" means the server deleted the form,
                                // which gets its own toast; either way the send counts as done and
                                // the screen refreshes.
                                if (infoSendFormData.getReply_id().startsWith("X"))
                                    showToast(getResources().getString(R.string.report_msg_form_send_server_del));
                                else
                                    showToast(getResources().getString(R.string.form_send_success));
                            } else {
                                if (infoSendFormData.getStatus().equalsIgnoreCase("-2"))
                                {
                                    nowApiJobStatus = NowApiJobStatus.send_forms;
                                    reLoginBack(mContext, handler, false, isReLoginCall);
                                }else {
                                    // An empty server message falls back to the task's default
                                    // error text, so a failed reply always leaves strMsg non-empty
                                    // and shows the error dialog.
                                    if (isEmptyString(infoSendFormData.getMsg()))
                                        strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                                    else
                                        strMsg = infoSendFormData.getMsg();
                                }

                            }
                        } else {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    } else{
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    }

                    if(nowApiJobStatus == NowApiJobStatus.none){
                        if (!isEmptyString(strMsg)) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    strMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            goRefresh(true);
                        }
                    }

                    // Cleared even on the re-login path. A timeout on a call that was itself a
                    // retry then starts from a fresh state.
                    isReLoginCall = false;
                }
                break;

                // get form definition result
                case 10057:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetOneForm;

                    boolean isNetworkError = bundleData.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundleData.getBoolean("AsyncNoNetwork");

                    String strMsg = bundleData.getString("AsyncErrMsg");
                    String strData = bundleData.getString("AsyncData");
                    boolean isDBRunOk = false;
                    // Stays empty unless a reply was parsed. The "-2" test further down therefore
                    // lets every other outcome, including exceptions, go on to load the form.
                    String jsonStatus = "";

                    nowApiJobStatus = NowApiJobStatus.none;

                    List<ItemSqlite_ver> listItemSqlite_ver = null;
                    String strShowMessage = "";

                    if (isNetworkError) {
                        try {
                            InfoGetForms jsonObj_GetForms = InfoGetForms.convStringToItem(strData);
                            if (jsonObj_GetForms != null) {
                                jsonStatus = jsonObj_GetForms.getStatus();

                                if (jsonStatus.equalsIgnoreCase("0")) {
                                    // Form definitions are saved into the local database before
                                    // the form is read back from it below, so the screen always
                                    // shows the stored copy.
                                    AppUtility.baseDBHelper.saveForms(jsonObj_GetForms.getData());
                                    listItemSqlite_ver = jsonObj_GetForms.getSqlite_ver();
                                    isDBRunOk = true;
                                } else {
                                    if (jsonStatus.equalsIgnoreCase("-2"))
                                    {
                                        nowApiJobStatus = NowApiJobStatus.get_forms;
                                        reLoginBack(schedule_form_product_survey.this, handler, false, isReLoginCall);
                                    }else {
                                        if (isEmptyString(jsonObj_GetForms.getMsg()))
                                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                                        else {
                                            strMsg = jsonObj_GetForms.getMsg();
                                            // A server message becomes a blocking dialog only when
                                            // its status is not the network-error code. Otherwise
                                            // it stays in strMsg and the form is still read from
                                            // the local database.
                                            if (!jsonStatus.equalsIgnoreCase(AppConfig.JSON_netError)) {
                                                strShowMessage = String.format(getResources().getString(appAsyncTaskCode.getErrMsg()),
                                                        jsonObj_GetForms.getMsg());
                                            }
                                        }
                                    }
                                }
                            } else {
                                strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                            }
                        } catch (OutOfMemoryError ex) {
                            // OOM goes into strShowMessage, so the error dialog is shown and the
                            // local form is not loaded. Other exceptions only set strMsg and still
                            // fall back to the database.
                            strShowMessage = getResources().getString(appAsyncTaskCode.getErrMsg()) + "(OOM)";
                        } catch (Exception e) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    } else {
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    }

                    // On session timeout nothing is shown, since the re-login result will call
                    // initData again.
                    if (!jsonStatus.equalsIgnoreCase("-2")) {
                        if (!isEmptyString(strShowMessage)) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    strShowMessage, true, AlertDialogHelper.MessageType.alert);
                        } else {
                            // The form is read from the local database even when the download
                            // failed, so an earlier cached copy still opens offline.
                            mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
                            if (mItemDynamicForm != null) {
                                litItemDynamicGroup = mItemDynamicForm.getGroups();
                                // A form with no groups has nothing to render and is reported as
                                // empty, the same as a missing form.
                                if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                                    // The permission check runs before
                                    // showDataBeforeCheckExtendDB. Both get the sqlite version
                                    // list, which is null unless the download returned status "0".
                                    chkOfflineDBPermission(strFormID, NowApiJobStatus.syncDBPermission.name(), listItemSqlite_ver);
                                    showDataBeforeCheckExtendDB(listItemSqlite_ver, isDBRunOk);
                                } else {
                                    String strErrTip = getResources().getString(R.string.err_forms_empty_title);
                                    // This appends "(OOM)" only when strMsg already holds it; the
                                    // OOM path in this case writes to strShowMessage instead.
                                    if (!isEmptyString(strMsg) && strMsg.contains("(OOM)")) {
                                        strErrTip += "(OOM)";
                                    }
                                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrTip, true,
                                            AlertDialogHelper.MessageType.alert);
                                    closeLoading();
                                }
                            } else {
                                String strErrTip = getResources().getString(R.string.err_forms_empty_title);
                                if (!isEmptyString(strMsg) && strMsg.contains("(OOM)")) {
                                    strErrTip += "(OOM)";
                                }
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrTip, true,
                                        AlertDialogHelper.MessageType.alert);
                                closeLoading();
                            }
                        }
                    }

                    // Runs on every path, including the timeout path, so the pending get_forms
                    // entry never lingers.
                    removeListAction(NowApiJobStatus.get_forms.name());
                    isReLoginCall = false;
                }
                break;

                // get saved form values result
                case 10059:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetFormDataByReplyID;

                    boolean isNetworkError = bundleData.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundleData.getBoolean("AsyncNoNetwork");

                    String strMsg = bundleData.getString("AsyncErrMsg");
                    String strData = bundleData.getString("AsyncData");
                    String strFormID = bundleData.getString("AsyncFormID");
                    // The job serial is read from "AsyncReplyCode", the same key the send result
                    // uses for the reply code.
                    String strJobSn = bundleData.getString("AsyncReplyCode");

                    nowApiJobStatus = NowApiJobStatus.none;

                    if (isNetworkError) {
                        try {
                            InfoGetFormDataByReplyID jsonObj_GetFormDataByReplyID = InfoGetFormDataByReplyID.convStringToItem(strData);

                            if (jsonObj_GetFormDataByReplyID != null) {
                                if (jsonObj_GetFormDataByReplyID.getStatus().equalsIgnoreCase("0")) {
                                    List<ItemJobFormValue> listData = jsonObj_GetFormDataByReplyID.getData();
                                    // The customer code is taken from the reply before the list is
                                    // checked, so it is updated even when the reply holds no
                                    // values.
                                    itemJobForm.setRelation_custcode(jsonObj_GetFormDataByReplyID.getRelation_custcode());
                                    // Server attachment and file maps are emptied on every
                                    // successful reply. This keeps entries from a previous load
                                    // out of showDataByServer.
                                    mapFormAttach_Server.clear();
                                    mapItemAppFile_Server.clear();

                                    // An empty or null list keeps the previous
                                    // listFormValue_Server and only shows a toast;
                                    // showDataByServer still runs because strMsg stays empty.
                                    if (listData != null && listData.size() > 0) {
                                        listFormValue_Server = listData;
                                    } else {
                                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
                                    }
                                } else {
                                    if (jsonObj_GetFormDataByReplyID.getStatus().equalsIgnoreCase("-2"))
                                    {
                                        nowApiJobStatus = NowApiJobStatus.getFormDataByReplyID;
                                        reLoginBack(schedule_form_product_survey.this, handler, false, isReLoginCall);
                                    }else {
                                        if (isEmptyString(jsonObj_GetFormDataByReplyID.getMsg()))
                                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                                        else
                                            strMsg = jsonObj_GetFormDataByReplyID.getMsg();
                                    }

                                }
                            } else {
                                strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                            }
                        } catch (OutOfMemoryError ex) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg()) + "(OOM)";
                        } catch (Exception e) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    } else {
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    }

                    // Skipped while a re-login is pending, so the loading view stays up until the
                    // repeated request returns.
                    if (nowApiJobStatus == NowApiJobStatus.none) {
                        closeLoading();
                        if (!isEmptyString(strMsg)) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    strMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            showDataByServer();
                        }
                    }
                }
                break;
            }
        }
    };
}
