/*
 * Shows the public-link form entries of one job, lets the user filter them with a search box, and
 * opens a different screen depending on each entry's type. A background thread fetches the list
 * into lstData. It then hands control back to the UI thread, which recounts the entries by type
 * and rebuilds the list adapter. Tapping an entry either requests that reply's form data or
 * signing document through AppAsyncTask, or opens the QR-code screen or the link-setting screen.
 * Server replies come back as Handler messages, and nowActionStatus records which request is
 * pending so that a session timeout (status "-2") can log in again and then repeat that same
 * request. The isRefresh flag makes goBack return 1600 to the caller; it is set when the
 * recomputed counts differ from the caller's or when a child screen returns 1600.
 */
package com.zallalio.servicejdc.app.schedule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetJobFormPublinkList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item_form.ItemJobFormPublicLinkDetailData;
import com.zallalio.servicejdc.app.info.item_form.ItemJobFormPublinkListData;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_dynamicpage_preview;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.report.report_pdf_link;
import com.zallalio.servicejdc.app.signing.signing_detail;
import com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * onCreate runs initItem, setView, setListener and initData in that order. The listeners need the
 * views that setView finds, and the first fetch in initData needs the job_sn that initItem or
 * getCacheData supplies.
 */
public class schedule_detail_form_publink_list extends AppBaseActivity {
    /**
     * Marks which server request is in flight. The 10002 login branch reads it to decide what to
     * repeat after a re-login. The other reply paths reset it to none before they look at the
     * result, and only their "-2" branches set it again.
     */
    public enum NowActionStatus {
        //api
        get_JobFormPublinkList,//取得公開連結資料
        get_FormDataByReplyID,//API-GetFormDataByReplyID
        getDocDetail,//取得單據簽核資訊
        none
    }
    /**
     * Extra key for the job serial number. initItem reads it from the launch extras, and
     * onSaveInstanceState writes it into the saved state so getCacheData can restore it after the
     * activity is recreated.
     */
    public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";
    /**
     * Extra key for the caller's count string. It is compared with the string that
     * updJobInfoPublinkCount rebuilds after each fetch, and a difference sets isRefresh.
     */
    public static final String BUNDLE_PUBLINK_COUNT = "BUNDLE_PUBLINK_COUNT";
    /**
     * Saved-state key for the current search text. getCacheData restores it, and refresh
     * re-applies it to the rebuilt adapter.
     */
    public static final String BUNDLE_nowSearchViewText = "BUNDLE_nowSearchViewText";
    private static final String TAG = schedule_detail_form_publink_list.class.getSimpleName();
    /**
     * Holds the most recent list-fetch thread. Each callServerAPI call replaces it, and onDestroy
     * interrupts it if it is still running.
     */
    private Thread mApiThread;
    private Handler handler;
    private AppMain appMain;
    private Context mContext;
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;
    private AppAsyncCall mAppAsyncCall;
    private Intent intent;
    private Bundle bundle;
    private Dialog alertdig;

    private String job_sn;
    private LinearLayout llSearchView;
    private SearchView svSearchView;
    private ListView lvListData;
    private RefreshableView refreshableView;
    private schedule_detail_form_publink_list_Adapter listAdapter;

    //using Variable
    private boolean isSysRecovery = false;
    private String nowSearchViewText = "";
    private boolean isRefresh = false;
    /**
     * Written on the API thread in runApiCallOnline and read on the UI thread through
     * runOnUiThread in procApiReturn. It becomes null after any status other than "0", and refresh
     * treats null as an empty list.
     */
    private List<ItemJobFormPublinkListData> lstData;
    /**
     * The first value comes from the caller's extras and the second is rebuilt after each fetch as
     * total, type "1" count and type "2" count, joined with AppConfig.strDOT.
     */
    private String sJobInfoPublinkCount = "",sNowPublinkCount = "";

    /**
     * The entry tapped most recently, stored by getFormDataByReplyID. The 10059 and 11003 branches
     * use it to build their results, and the re-login retry sends it again, so every reply is
     * matched against the last tap.
     */
    private ItemJobFormPublinkListData gItemJobFormPublinkListData = null;

    private NowActionStatus nowActionStatus;

    private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;

    //region ═══════════════════[Override Function]═══════════════════
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_detail_form_publink_list);

        appMain = (AppMain) getApplicationContext();
        mContext = this;
        nowActionStatus = NowActionStatus.none;
        // Receives results from AppAsyncTask, AppAsyncCall and reLoginBack. Each message carries
        // its result in a Bundle under keys such as AsyncStatus, AsyncErrMsg and AsyncData, and
        // msg.what selects which kind of reply it is.
        handler = new Handler() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // Login result posted back after reLoginBack. When the call itself fails, the
                    // loading is closed and the error is shown.
                    case 10002://Call API Login
                        final boolean isLoginSuccess = bundle.getBoolean("AsyncStatus");
                        boolean isLoginNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                        final String loginErrMsg = bundle.getString("AsyncErrMsg");
                        final String loginData = bundle.getString("AsyncData");
                        if (isLoginSuccess) {
                            final String finalLoginErrMsg;
                            String errMsg = loginErrMsg;
                            boolean isRunReLogin = false;
                            InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(loginData);
                            if (infoLoginApp != null) {
                                // Status "0" stores the login parameters and the attach-file flag.
                                // errMsg stays as the async error text, so only an empty text
                                // leads to the retry below.
                                if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                    setLogin_SuccParam(infoLoginApp);
                                    setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                    setIsLoginSucc(true);
                                } else if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                    errMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                                    isRunReLogin = true;
                                } else {
                                    errMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                                }
                            } else {
                                // The login reply could not be parsed, so the async error text is
                                // used, or the default login error when that text is empty.
                                if(loginErrMsg.equalsIgnoreCase("")) {
                                    errMsg = getResources().getString(R.string.err_LOGIN_default);
                                } else {
                                    errMsg = loginErrMsg;
                                }
                            }
                            finalLoginErrMsg = errMsg;
                            final boolean finalIsRunReLogin = isRunReLogin;
                            // Any non-empty message hands control to startLogin. Only a successful
                            // login with no error text goes on to repeat the pending request.
                            if (!isEmptyString(finalLoginErrMsg)) {
                                startLogin(mContext,  finalLoginErrMsg, finalIsRunReLogin, loginData);
                            } else {
                                setIsRunReLogin(false);
                                // The list fetch is started again through callServerAPI. Both the
                                // form-data case and the doc-detail case re-enter
                                // getFormDataByReplyID with the stored entry, which picks its
                                // branch again from is_flowform.
                                switch (nowActionStatus) {
                                    case get_JobFormPublinkList:
                                        closeLoading();
                                        callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetJobFormPublinkList,true);
                                        break;
                                    case get_FormDataByReplyID:
                                    case getDocDetail:
                                        closeLoading();
                                        getFormDataByReplyID(gItemJobFormPublinkListData);
                                        break;
                                    default:
                                        closeLoading();
                                        break;
                                }
                            }
                        } else {
                            setIsRunReLogin(false);
                            closeLoading();
                            String loginFailMsg = isEmptyString(loginErrMsg) ? getResources().getString(R.string.err_LOGIN_default) : loginErrMsg;
                            alertDialogHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_ErrorTitle),
                                    loginFailMsg,
                                    false,
                                    AlertDialogHelper.MessageType.alert);
                        }
                        break;

                    // The braces scope this case's locals so that case 11003 can declare variables
                    // with the same names.
                    case 10059: {//取得表單詳細資料
                        boolean asyncStatus = bundle.getBoolean("AsyncStatus");
                        boolean asyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                        String asyncErrMsg = bundle.getString("AsyncErrMsg");
                        String asyncData = bundle.getString("AsyncData");

                        String asyncFormID = bundle.getString("AsyncFormID");
                        String asyncReplyCode = bundle.getString("AsyncReplyCode");
                        // Cleared first. Only the "-2" branch sets it again, and the check further
                        // down uses that to leave the loading open and show no dialog while the
                        // re-login runs.
                        nowActionStatus = NowActionStatus.none;
                        if (asyncStatus) {
                            try {
                                InfoGetFormDataByReplyID mInfoGetFormDataByReplyID =  InfoGetFormDataByReplyID.convStringToItem(asyncData);
                                if (mInfoGetFormDataByReplyID != null) {
                                    if (isStringEqualsIgnoreCase(mInfoGetFormDataByReplyID.getStatus(),"0")) {
                                        List<ItemJobFormValue> lstItemJobFormValue = mInfoGetFormDataByReplyID.getData();
                                        // Null data gives only a toast. Data with a missing
                                        // form_info, or with no groups, gives the empty-forms
                                        // error dialog.
                                        if (lstItemJobFormValue != null ) {
                                            ItemDynamicForm mItemDynamicForm = mInfoGetFormDataByReplyID.getForm_info();
                                            if (mItemDynamicForm != null) {
                                                List<ItemDynamicGroup> lstItemDynamicGroup = mItemDynamicForm.getGroups();
                                                if (lstItemDynamicGroup != null && lstItemDynamicGroup.size() > 0) {
                                                    // The form data is built from the tapped entry plus
                                                    // the server's values and relation_custcode. form_sn
                                                    // is left empty, and form_type is the job code from
                                                    // report_list.FormType.
                                                    ItemFormData mItemFormData = new ItemFormData();
                                                    mItemFormData.setForm_sn("");
                                                    mItemFormData.setForm_id(gItemJobFormPublinkListData.getForm_id());
                                                    mItemFormData.setForm_type(report_list.FormType.job.getCode());
                                                    mItemFormData.setReply_id( gItemJobFormPublinkListData.getReply_id());
                                                    mItemFormData.setReply_user_id( gItemJobFormPublinkListData.getReply_user_id());
                                                    mItemFormData.setReply_user_name( gItemJobFormPublinkListData.getReply_user_name());
                                                    mItemFormData.setReply_dttm( gItemJobFormPublinkListData.getReply_dttm());
                                                    mItemFormData.setJob_sn(job_sn);
                                                    mItemFormData.setApp_value(lstItemJobFormValue);
                                                    mItemFormData.setRelation_custcode(mInfoGetFormDataByReplyID.getRelation_custcode());

                                                    showPreView(mItemDynamicForm,mItemFormData);
                                                } else {
                                                    alertDialogHelper.showMessageDialog(
                                                            getResources().getString(R.string.dlg_ErrorTitle),
                                                            getResources().getString(R.string.err_forms_empty_title),
                                                            false,
                                                            AlertDialogHelper.MessageType.alert);
                                                }
                                            } else {
                                                alertDialogHelper.showMessageDialog(
                                                        getResources().getString(R.string.dlg_ErrorTitle),
                                                        getResources().getString(R.string.err_forms_empty_title),
                                                        false,
                                                        AlertDialogHelper.MessageType.alert);
                                            }
                                        } else {
                                            showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
                                        }
                                    }
                                    else if (isStringEqualsIgnoreCase(mInfoGetFormDataByReplyID.getStatus(), "-2")) { //session timeout
                                        nowActionStatus = NowActionStatus.get_FormDataByReplyID;
                                        reLoginBack(mContext, handler);
                                    }
                                    else if(isEmptyString(mInfoGetFormDataByReplyID.getMsg())){
                                        asyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                                    }
                                    else{
                                        asyncErrMsg = mInfoGetFormDataByReplyID.getMsg();
                                    }
                                } else {
                                    asyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                                }
                            } catch (OutOfMemoryError e) {
                                asyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default) + "(OOM)";
                            } catch (Exception e) {
                                asyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                            }
                        } else {
                            if(isEmptyString(asyncErrMsg)) {
                                asyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                            }
                        }
                        // Still none here unless a re-login was started. In that case the loading
                        // is closed on both success and error; otherwise the loading stays up
                        // until the retried call finishes.
                        if (nowActionStatus == NowActionStatus.none) {
                            closeLoading();
                            if (!isEmptyString(asyncErrMsg)) {
                                alertDialogHelper.showMessageDialog(
                                        getResources().getString(R.string.dlg_ErrorTitle),
                                        asyncErrMsg,
                                        false,
                                        AlertDialogHelper.MessageType.alert);
                            }
                        }
                        break;
                    }
                    // Handles the signing-document detail reply for flow-form entries. Status
                    // handling is the same as in the form-data branch: "0" opens the screen, "-2"
                    // re-logs in, and anything else shows an error.
                    case 11003://取得單據詳細資料
                        boolean asyncStatus = bundle.getBoolean("AsyncStatus");
                        boolean asyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                        String asyncErrMsg = bundle.getString("AsyncErrMsg");
                        String asyncData = bundle.getString("AsyncData");
                        nowActionStatus = NowActionStatus.none;
                        if (asyncStatus) {
                            try {
                                InfoGetDocDetail mInfoGetDocDetail = InfoGetDocDetail.convStringToItem(asyncData);
                                if (mInfoGetDocDetail != null) {
                                    if (isStringEqualsIgnoreCase(mInfoGetDocDetail.getStatus(), "0")) {
                                        // showSignDetail gets the tapped entry, for its doc_id,
                                        // and the parsed detail, for its form id and cached
                                        // payload.
                                        showSignDetail(gItemJobFormPublinkListData,mInfoGetDocDetail);
                                    } else if (isStringEqualsIgnoreCase(mInfoGetDocDetail.getStatus(), "-2")) { //session timeout
                                        // Marked as getDocDetail so the login branch sends the
                                        // same entry through getFormDataByReplyID, which issues
                                        // the doc-detail request again.
                                        nowActionStatus = NowActionStatus.getDocDetail;
                                        reLoginBack(mContext, handler);
                                    } else if(isEmptyString(mInfoGetDocDetail.getMsg())){
                                        asyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                                    }
                                    else{
                                        asyncErrMsg = mInfoGetDocDetail.getMsg();
                                    }
                                } else {
                                    asyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                                }
                            } catch (OutOfMemoryError e) {
                                asyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg()) + "(OOM)";
                            } catch (Exception e) {
                                asyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + asyncErrMsg);
                            if(isEmptyString(asyncErrMsg)) {
                                asyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                            }
                        }
                        // Unlike the form-data reply, this path closes the loading here only on
                        // error; on success the signing screen is launched and showSignDetail closes
                        // the loading itself.
                        if (nowActionStatus == NowActionStatus.none) {
                            if (!isEmptyString(asyncErrMsg)) {
                                closeLoading();
                                alertDialogHelper.showMessageDialog(
                                        getResources().getString(R.string.dlg_ErrorTitle),
                                        asyncErrMsg,
                                        false,
                                        AlertDialogHelper.MessageType.alert);
                            }
                        }
                        break;

                }

            }
        };
        alertDialogHelper = new AlertDialogHelper(this);
        appAsyncTask = new AppAsyncTask(this, handler) ;
        intent = getIntent();
        bundle = getIntent().getExtras();
        mAppAsyncCall = new AppAsyncCall(mContext, handler);

        initHeadBar(objectClickListener, R.string.schedule_Detail_form_publink_title, true, false);
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        this.initItem();
        this.setView();
        this.setListener();
        this.initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mApiThread != null && mApiThread.isAlive()) {
            mApiThread.interrupt();
            mApiThread = null;
        }

        appAsyncTask.setRelease();
        mAppAsyncCall.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult");
        // Result code 996 with BUNDLE_IS_USER_CHANGE set to true is passed up to this screen's
        // caller with the same extra, and the screen finishes. Result 996 without that flag closes
        // the loading, clears the recovery cache and fetches the list again.
        if (resultCode == 996) {//是否使用者資料面
            boolean isUserChange = false;
            if (data != null) {
                if (data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }
            }
            if(isUserChange){
                Intent setintent = new Intent();

                Bundle setbundle = new Bundle();
                setbundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                setintent.putExtras(setbundle);
                setResult(996, setintent);
                finish();
            }
            else{
                closeLoading();
                clearSystemReleaseCache();
                initData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean handleBackPressed() {
        // The back key follows the same path as the head-bar left button, so a pending 1600 result
        // is reported in either case.
        goBack();
        return true;
    }

    //處理返回前事前
    public void goBack() {
        hideSoftInputWindow();
        // 1600 is set only when isRefresh is true; otherwise no result is set here before
        // finishing.
        if(isRefresh) {
            setResult(1600);
        }
        finish();
    }

    @Override//暫存系統回收時需要保存的資料
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG +".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // This flag tells getCacheData that the bundle comes from the system recreating the
        // activity. getCacheData then sets isSysRecovery, which makes initItem skip the launch
        // extras.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString(BUNDLE_JOBSN,job_sn);
        outState.putString(BUNDLE_nowSearchViewText, nowSearchViewText);
        saveCacheWhenSystemRelease();
    }
    //endregion

    //region ═══════════════════[Private Function]═══════════════════
    /**
     * 設定和Server API連接
     */
    private void callServerAPI(AppApiUtility.AppAsyncTaskCode TaskCode,boolean isNeedLoading) {
        // The network call and the parsing of its result run on a new thread. procApiReturn posts
        // any UI work back through runOnUiThread. A "-2" status calls reLoginBack from this
        // thread, and its answer returns through the handler as 10002.
        mApiThread = new Thread() {
            @Override
            public void run() {
                ItemAppStatus mItemAppStatus = null;
                mItemAppStatus = runApiCallOnline(TaskCode,isNeedLoading);
                procApiReturn(TaskCode,mItemAppStatus);
            }
        };
        mApiThread.start();
    }

    /**
     * Only tc_GetJobFormPublinkList does any work. For any other code a new ItemAppStatus is
     * returned with nothing set, so procApiReturn shows no dialog and just closes the loading.
     */
    private ItemAppStatus runApiCallOnline(AppApiUtility.AppAsyncTaskCode TaskCode,boolean isNeedLoading) {
        ItemAppStatus mItemAppStatus = new ItemAppStatus();
        switch (TaskCode) {
            case tc_GetJobFormPublinkList:
                // The fetch is marked as pending while the blocking call runs; procApiReturn
                // resets the mark afterwards.
                nowActionStatus = NowActionStatus.get_JobFormPublinkList;
                // The call blocks this thread until it returns. Its status, message and code are
                // copied into the ItemAppStatus that procApiReturn checks.
                InfoGetJobFormPublinkList mInfoGetJobFormPublinkList = mAppAsyncCall.runGet_JobFormPublinkList(TaskCode,job_sn,isNeedLoading);

                mItemAppStatus.setStatus(mInfoGetJobFormPublinkList.getStatus());
                mItemAppStatus.setMsg(mInfoGetJobFormPublinkList.getMsg());
                mItemAppStatus.setCode(mInfoGetJobFormPublinkList.getCode());
                if (isStringEqualsIgnoreCase(mInfoGetJobFormPublinkList.getStatus(), "0")) {
                    // The list is replaced only on status "0"; any other status clears it, so a
                    // later refresh shows an empty list.
                    lstData =  mInfoGetJobFormPublinkList.getData();
                } else {
                    lstData = null;
                }
                break;

            default:
                break;
        }
        return mItemAppStatus;
    }


    private void procApiReturn(AppApiUtility.AppAsyncTaskCode TaskCode, ItemAppStatus mItemAppStatus) {
        // Cleared first, so only the "-2" branch leaves a pending mark for the login branch to
        // repeat.
        nowActionStatus = NowActionStatus.none;
        if (mItemAppStatus != null) {
            if (isStringEqualsIgnoreCase(mItemAppStatus.getStatus(), "0")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (TaskCode) {
                            case tc_GetJobFormPublinkList:
                                // The counts are recomputed before the adapter is rebuilt. This
                                // can set isRefresh, which goBack later reports as 1600.
                                updJobInfoPublinkCount(lstData);
                                refresh();
                                break;
                        }
                        closeLoading();
                    }
                });
            } else if (isStringEqualsIgnoreCase(mItemAppStatus.getStatus(), "-2")) {//session timeout
                switch (TaskCode) {
                    case tc_GetJobFormPublinkList:
                        nowActionStatus = NowActionStatus.get_JobFormPublinkList;
                        break;

                }
                reLoginBack(mContext, handler);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's message is shown, or the task code's default error string
                        // when that message is empty.
                        String errMsg = mItemAppStatus.getMsg();
                        if (isEmptyString(errMsg)) {
                            errMsg = mContext.getString(TaskCode.getErrMsg());
                        }
                        switch (TaskCode) {
                            case tc_GetJobFormPublinkList:
                                alertDialogHelper.showMessageDialog(
                                        getResources().getString(R.string.dlg_ErrorTitle),
                                        errMsg,
                                        false,
                                        AlertDialogHelper.MessageType.alert);
                                break;
                        }
                        closeLoading();
                    }
                });
            }
        }
    }
    private void setView() {
        llSearchView = (LinearLayout)findViewById(R.id.schedule_detail_form_publink_list_llSearchView) ;
        svSearchView = (SearchView)findViewById(R.id.schedule_detail_form_publink_list_svSearchView) ;
        lvListData = (ListView)findViewById(R.id.schedule_detail_form_publink_list_lvListData);
        refreshableView = (RefreshableView) findViewById(R.id.schedule_detail_form_publink_list_refreshableView);
        // Pulling the view past its threshold calls the onRefresh listener set in setListener.
        refreshableView.setUpLoadString(R.string.refreshview_release_to_query);
        refreshableView.setEnabled(true);
    }

    private void setListener() {
        refreshableView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull indicator is closed at once; the fetch then shows its own loading
                // because isNeedLoading is true.
                refreshableView.finishRefreshing();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetJobFormPublinkList,true);
                    }
                });
            }
        }, refreshableView.getId());

        lvListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onItemClick");
                // The entry is read from the tapped row view's tag, and a row without a tag is
                // ignored.
                ItemJobFormPublinkListData mItemJobFormPublinkListData = (ItemJobFormPublinkListData) view.getTag();
                if (mItemJobFormPublinkListData != null) {
                    // Type "2" opens the reply's data, type "1" opens the QR-code screen, and any
                    // other type opens the link-setting screen. This matches the counts in
                    // updJobInfoPublinkCount, where slot 1 counts type "1" and slot 2 counts type
                    // "2".
                    if (isStringEqualsIgnoreCase( mItemJobFormPublinkListData.getType(), "2")) {
                        getFormDataByReplyID(mItemJobFormPublinkListData);
                    } else if (isStringEqualsIgnoreCase( mItemJobFormPublinkListData.getType(), "1")) {
                        showPublinkQRcode(mItemJobFormPublinkListData);
                    } else {
                        showPublinkSetting(mItemJobFormPublinkListData);
                    }
                }
            }
        });
        setupSearchView();
    }


    private void initItem() {
        //取得初值
        if (!isSysRecovery) {
            // Launch extras are read only on a normal start. After recreation, job_sn has already
            // come from the saved state in getCacheData, and sJobInfoPublinkCount keeps its empty
            // start value.
            if(bundle.containsKey(BUNDLE_JOBSN)){
                job_sn = bundle.getString(BUNDLE_JOBSN);
            }
            if(bundle.containsKey(BUNDLE_PUBLINK_COUNT)){
                sJobInfoPublinkCount = bundle.getString(BUNDLE_PUBLINK_COUNT);
            }
        }
    }

    /**
     * The request is built on the UI thread and the entry is stored for the reply branches.
     * is_flowform "N" requests the reply's data with withform set to "Y", because the form-data
     * branch needs form_info with groups. Any other is_flowform value requests the signing
     * document with doc_type "1".
     */
    private void getFormDataByReplyID(final ItemJobFormPublinkListData aItemFormDataList) {
        if (aItemFormDataList != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    gItemJobFormPublinkListData = aItemFormDataList;
                    if (isStringEqualsIgnoreCase(aItemFormDataList.getIs_flowform(), "N")) {//一般表單
                        nowActionStatus = NowActionStatus.get_FormDataByReplyID;
                        ItemGetFormDataByReplyID mItemGetFormDataByReplyID = new ItemGetFormDataByReplyID();
                        mItemGetFormDataByReplyID.setForm_id(aItemFormDataList.getForm_id());
                        mItemGetFormDataByReplyID.setReply_id(aItemFormDataList.getReply_id());
                        mItemGetFormDataByReplyID.setWithform("Y");
                        // The task is created with the self dialog type. The loading it shows is
                        // closed in the handler's form-data branch.
                        getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.self);
                        getFormDataByReplyIDTask.execute(mItemGetFormDataByReplyID);
                    } else {//簽核表單
                        nowActionStatus = NowActionStatus.getDocDetail;
                        // The task receives one string argument: the ParamGetDocDetail turned into
                        // a string by convItemToString.
                        String[] sParam = new String[1];
                        ParamGetDocDetail mParamGetDocDetail = new ParamGetDocDetail();
                        mParamGetDocDetail.setId(aItemFormDataList.getDoc_id());
                        mParamGetDocDetail.setDoc_type("1");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDataDetailTask");
                        sParam[0] = ParamGetDocDetail.convItemToString(mParamGetDocDetail);
                        procFlowFormDataTask =  appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self,AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);
                        procFlowFormDataTask.execute(sParam);
                    }
                }
            });
        }
    }

    private void initData() {
        // The fetch thread starts before the cache is cleared. isSysRecovery only affects
        // initItem, which has already run.
        callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetJobFormPublinkList,true);
        clearSystemReleaseCache();
    }

    /**
     * 清空searchView的搜尋文字
     */
    private void clearSearchText() {
        hideSoftInputWindow();
        if (svSearchView != null) {
            // Setting an empty query without submitting changes the text, which fires
            // onQueryTextChange with an empty string and so clears the list filter.
            svSearchView.setQuery("", false);
            svSearchView.clearFocus();
        }
    }

    private void refresh() {
        // The rows are copied into a new list, so the adapter never holds lstData itself. The
        // adapter is detached, replaced, and then filtered again with nowSearchViewText, so typed
        // or restored text still applies after each reload.
        List lstChkMembersAdapterItem = new ArrayList<>();
        if (this.lstData != null) {
            lstChkMembersAdapterItem.addAll(this.lstData);
        }

        lvListData.setAdapter(null);
        listAdapter = new schedule_detail_form_publink_list_Adapter(schedule_detail_form_publink_list.this, lstChkMembersAdapterItem);
        lvListData.setAdapter(listAdapter);
        listAdapter.filter(nowSearchViewText);
    }

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click is ignored when isClickOverCheckTime rejects the current time; only the
            // head-bar left button has an action.
            long nowTime = new Date().getTime();
            if (!isClickOverCheckTime(nowTime)) {
                return;
            }
            switch (view.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                default:
                    break;
            }
        }
    };

    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");

    }

    private void getCacheData(Bundle savedInstanceState) {
        // isSysRecovery and job_sn are restored only when the saved-state flag is present; the
        // search text is restored on its own key.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            job_sn = savedInstanceState.getString(BUNDLE_JOBSN);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        if (savedInstanceState.containsKey(BUNDLE_nowSearchViewText)) {
            nowSearchViewText = savedInstanceState.getString(BUNDLE_nowSearchViewText);
        }
    }

    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        // Clears the recovery flag and removes the cached entries stored under this TAG at this
        // screen's iActivityLevel.
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    private void updJobInfoPublinkCount(List<ItemJobFormPublinkListData> aLstData) {
        // Nothing is counted or saved when job_sn is empty, and isRefresh is left as it was.
        if (!isEmptyString(job_sn)) {
            // [0] total, [1] type "1", [2] type "2"
            int[] iCount = new int[]{0,0,0};
            if (aLstData != null) {
                // For example, entries of types "1", "2", "2" and "3" give {4, 1, 2}: type "3"
                // counts only in the total. These counts are stored with updatePubLinkFormCounts
                // and joined with AppConfig.strDOT. If the result differs from the caller's
                // string, isRefresh becomes true.
                iCount[0] = aLstData.size();
                for (ItemJobFormPublinkListData mItemJobFormPublinkListData : aLstData) {
                    if(isStringEqualsIgnoreCase(mItemJobFormPublinkListData.getType(), "1")){
                        iCount[1]++;
                    } else if(isStringEqualsIgnoreCase(mItemJobFormPublinkListData.getType(), "2")){
                        iCount[2]++;
                    }
                }
            }

            AppUtility.baseDBHelper.updatePubLinkFormCounts(job_sn,iCount);
            sNowPublinkCount = String.valueOf(iCount[0]) + AppConfig.strDOT +
                               String.valueOf(iCount[1]) + AppConfig.strDOT +
                               String.valueOf(iCount[2]);
            if(!isStringEqualsIgnoreCase(sJobInfoPublinkCount,sNowPublinkCount)){
                isRefresh = true;
            }
        }

    }

    private void setupSearchView() {
        // 當 SearchView 的輸入文字被改變之後提供觸發事件
        svSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering starts only after the first fetch has built an adapter. Text typed
                // before that is not stored in nowSearchViewText either. Returning false leaves
                // default handling to the SearchView.
                if (lvListData != null && listAdapter != null) {
                    nowSearchViewText = newText;
                    listAdapter.filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "submit:" +  query);
                // Submitting only hides the keyboard, because each text change has already
                // filtered the list.
                hideSoftInputWindow();
                return false;
            }
        });
        // These views are looked up inside the SearchView by the appcompat ids for its text field,
        // search icon and close button.
        EditText aEditText = (EditText) svSearchView.findViewById(R.id.search_src_text);
        aEditText.setTextColor(Color.BLACK);
        aEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.gray747E8B));
        aEditText.clearFocus();

        //把搜尋的icon變成自己想要的logo
        ImageView aIcon = (ImageView) svSearchView.findViewById(R.id.search_mag_icon);
        aIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_search));

        //把取消的icon 保持與搜尋的圖示皆為灰色
        ImageView aCloseButtton = (ImageView) svSearchView.findViewById(R.id.search_close_btn);
        aCloseButtton.setColorFilter(ContextCompat.getColor(mContext, R.color.gray696969));
        // The close button's own listener is replaced, so tapping it always goes through
        // clearSearchText, which hides the keyboard and drops focus as well as clearing the text.
        aCloseButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchText();
            }
        });
    }

    //endregion
    public void showPublinkQRcode(ItemJobFormPublinkListData alstDataVal) {
        // The QR-code screen gets the link and form fields, with empty user and deadline strings,
        // plus link type "PUB" and the job serial number. Its result goes through mGetResult like
        // every other child screen here.
        ItemJobFormPublicLinkDetailData mBarDetail = new ItemJobFormPublicLinkDetailData();
        mBarDetail.setUser_sn("");
        mBarDetail.setUser_name("");
        mBarDetail.setDeadline_dttm("");
        mBarDetail.setPublink_code( alstDataVal.getPublink_code());
        mBarDetail.setPublink_url( alstDataVal.getPublink_url());

        mBarDetail.setForm_id( alstDataVal.getForm_id());
        mBarDetail.setForm_name( alstDataVal.getForm_name());
        mBarDetail.setIs_flowform( alstDataVal.getIs_flowform());

        Intent intentV = new Intent();
        Bundle bundleV = new Bundle();
        bundleV.putString("BUNDLE_LINK_TYPE", "PUB");
        bundleV.putString("BUNDLE_LINK_PUBDATA",  ItemJobFormPublicLinkDetailData.convItemToString(mBarDetail));
        bundleV.putString("BUNDLE_JOB_SN", job_sn);
        intentV.putExtras(bundleV);
        intentV.setClass(mContext, report_pdf_link.class);
        mGetResult.launch(intentV);
    }

    /**
     * One launcher serves all the child screens. It is registered in the field initializer, so it
     * exists before onCreate runs. A result of 1600 sets isRefresh and fetches the list again; any
     * other result code is ignored.
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.isSysRecovery=" + isSysRecovery);
                    switch (resultCode) {
                        case 1600:
                            isRefresh = true;
                            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetJobFormPublinkList,true);
                            break;
                    }
                }
            });

    /**
     * A link-setting screen is opened for a new link. The user comes from the saved login info,
     * and the deadline is the current time moved by DateTimeUtility.offsetDateTime with an offset
     * of 1. BUNDLE_IS_NEW is true.
     */
    public void showPublinkSetting(ItemJobFormPublinkListData alstDataVal) {
        Intent intentV = new Intent();
        Bundle bundleV = new Bundle();
        ItemJobFormPublicLinkDetailData mBarDetail = new ItemJobFormPublicLinkDetailData();
        // The user info is read from the saved parameter, and its serial number and name fill the
        // link detail.
        ItemUserInfo mItemUserInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));

        mBarDetail.setUser_sn(mItemUserInfo.getUser_sn());
        mBarDetail.setUser_name(mItemUserInfo.getName());
        mBarDetail.setDeadline_dttm(DateTimeUtility.offsetDateTime(DateTimeUtility.formatDateTime(new Date()), 1));
        mBarDetail.setPublink_code( alstDataVal.getPublink_code());
        mBarDetail.setPublink_url( alstDataVal.getPublink_url());
        mBarDetail.setForm_id(alstDataVal.getForm_id());
        mBarDetail.setForm_name(alstDataVal.getForm_name());
        mBarDetail.setIs_flowform( alstDataVal.getIs_flowform());
        bundleV.putString("BUNDLE_ITEMDETAIL", ItemJobFormPublicLinkDetailData.convItemToString(mBarDetail));
        bundleV.putString("BUNDLE_JOBSN", job_sn);
        bundleV.putBoolean("BUNDLE_IS_NEW",true);

        intentV.putExtras(bundleV);
        intentV.setClass(mContext, schedule_detail_form_publink_setting.class);
        mGetResult.launch(intentV);
    }

    /**
     * The document parameter is rebuilt from the entry's doc_id with doc_type "1" and passed to
     * the signing screen. The document detail travels through the app cache at iActivityLevelNext.
     * That same level is sent as BUNDLE_LEVEL_INDEX, so the next screen can find the cached data.
     */
    private void showSignDetail(final ItemJobFormPublinkListData aItemFormDataList, final InfoGetDocDetail mInfoGetDocDetail) {
        ParamGetDocDetail mParamGetDocDetail;
        mParamGetDocDetail = new ParamGetDocDetail();
        mParamGetDocDetail.setId(aItemFormDataList.getDoc_id());
        mParamGetDocDetail.setDoc_type("1");
        final ParamGetDocDetail finalParamGetDocDetail = mParamGetDocDetail;

        // The form id is read on the calling thread before the worker starts; it selects both the
        // cache key and the target class.
        final String sFormID = mInfoGetDocDetail.getForm_info().getForm_id();
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                // Form ids JDCAttendanceLV and JDCAttendanceOT are cached under
                // signing_detail_JDCAttendance.logTag. Every other form id is cached under
                // signing_detail.TAG. The old entries at that level are removed before the new
                // detail is saved.
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV") || sFormID.equalsIgnoreCase("JDCAttendanceOT")) {
                    appMain.removeCacheDataByType(signing_detail_JDCAttendance.logTag, false, iActivityLevelNext);
                    List aTransactionList = new ArrayList<>();
                    aTransactionList.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.saveCacheDataByType(signing_detail_JDCAttendance.logTag, aTransactionList, false, iActivityLevelNext);
                } else {
                    appMain.removeCacheDataByType(signing_detail.TAG, false, iActivityLevelNext);
                    List aTransactionList = new ArrayList<>();
                    aTransactionList.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.saveCacheDataByType(signing_detail.TAG, aTransactionList, false, iActivityLevelNext);
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("BUNDLE_IS_LOCK", false);
                bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);
                bundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", false);
                bundle.putString("BUNDLE_P_DETAIL_PARAM", ParamGetDocDetail.convItemToString(finalParamGetDocDetail));
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);

                // The same two form ids open signing_detail_JDCAttendance; every other form id
                // opens signing_detail.
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV")) {
                    intent.setClass(mContext, signing_detail_JDCAttendance.class);
                } else if (sFormID.equalsIgnoreCase("JDCAttendanceOT")) {
                    intent.setClass(mContext, signing_detail_JDCAttendance.class);
                } else {
                    intent.setClass(mContext, signing_detail.class);
                }
                // The launch and the closing of the loading are posted back to the UI thread after
                // the cache write has finished on the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetResult.launch(intent);
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * The preview screen's old cache at iActivityLevelNext is cleared. The form definition, the
     * form data, the reply id and the flags are then cached under report_dynamicpage_preview.TAG,
     * and the preview is launched at that level.
     */
    private void showPreView(ItemDynamicForm mItemDynamicForm,ItemFormData mItemFormData) {
        appMain.removeCacheDataByType(report_dynamicpage_preview.TAG, false, iActivityLevelNext);
        new Intent();

        List aTransactionList = new ArrayList<>();
        aTransactionList.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        aTransactionList.add(appMain.createTransaction("BUNDLE_FormData", ItemFormData.convItemToString(mItemFormData)));
        aTransactionList.add(appMain.createTransaction("BUNDLE_Reply_ID",mItemFormData.getReply_id()));
        // BUNDLE_IS_Completed is "Y" when the reply id is non-empty and "N" otherwise. Entries
        // reaching this point carry the tapped entry's reply_id.
        if(!isEmptyString(mItemFormData.getReply_id())) {
            aTransactionList.add(appMain.createTransaction("BUNDLE_IS_Completed","Y"));
        } else {
            aTransactionList.add(appMain.createTransaction("BUNDLE_IS_Completed","N"));
        }

        aTransactionList.add(appMain.createTransaction("BUNDLE_Reply_ID",mItemFormData.getReply_id()));
        // BUNDLE_IsGetFromServer is always "Y" on this path, because the data has just come from
        // GetFormDataByReplyID.
        aTransactionList.add(appMain.createTransaction("BUNDLE_IsGetFromServer","Y"));
        appMain.saveCacheDataByType(report_dynamicpage_preview.TAG, aTransactionList, false, iActivityLevelNext);
        Bundle previewBundle = new Bundle();
        previewBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        // The preview receives the page before this one as PREV2 and this screen's TAG as PREV1,
        // with an empty tab name.
        previewBundle.putString("BUNDLE_PREV2_PAGE_NAME",getPrevPageName());
        previewBundle.putString("BUNDLE_PREV1_PAGE_NAME",TAG);
        previewBundle.putString("BUNDLE_PREV_PAGE_TAB_NAME","");
        // the activity's own intent is reused to launch the preview
        intent.putExtras(previewBundle);

        intent.setClass(mContext, report_dynamicpage_preview.class);
        mGetResult.launch(intent);
    }

}
