/*
 * Builds an ItemAddJob from the launch bundle, a template or a stored default, lets the user edit
 * it, and sends it with an add-job task. onCreate binds the views (setView), reads the bundle
 * (initItem), shows the job (showJob) and then applies a template or default (initTemplate), in
 * that order because each step needs the one before. itemAddJob is the shared state: showJob
 * writes it to the fields and readJob reads them back, so the fields must be read before the job
 * is sent, kept as a default or covered by a template. The handler receives the async replies by
 * message code, and it renews a lapsed session there before sending the job again.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAddJob;
import com.zallalio.servicejdc.app.info.InfoDbJobTemplate;
import com.zallalio.servicejdc.app.info.InfoGetJobAssignChangeList;
import com.zallalio.servicejdc.app.info.InfoGetPiRouteList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAddJob;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefault;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefaultData;
import com.zallalio.servicejdc.app.info.item.ItemAssignTo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemTagsList;
import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import com.zallalio.servicejdc.app.info.item_schedule.ItemGetPiRouteData;
import com.zallalio.servicejdc.app.jobtemplate.WebOfTemplateList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.async.LaunchJobAssignChangeThread;
import com.zallalio.servicejdc.app.schedule.util.ScheduleAssignUtil;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adds a job (任務新增). Opened from the schedule list, a job's detail (renew), a customer's history
 * and a scanned job QR code; BUNDLE_LAUNCH_JOB_TYPE tells which kind of job. A job template, from a
 * renewed job, named by the QR code or chosen from the template list, fills the fields before the
 * user edits them. The assignees come from the assignee picker and a patrol job's route from the
 * company's routes. A new job starts from the default marked on setting_job_add_default, and the
 * entry can be kept as such a default. Result 102 tells the caller that a job was added.
 */
public class schedule_jobadd extends AppBaseActivity {
    public static final String TAG = "schedule_jobadd";

    /**
     * The kind of job to add, passed as BUNDLE_LAUNCH_JOB_TYPE.
     */
    public enum JobType {
        JOB("Job"),
        EQU("EquJob"),
        PI("PiJob"),
        JOB_QRCODE("JobQRCode"),
        EQU_QRCODE("EquJobQRCode");

        private final String code;

        JobType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * JOB when the code matches no type.
         */
        public static JobType getJobType(String code) {
            for (JobType type : JobType.values()) {
                // Matching ignores case, so "pijob" gives PI. A null code matches nothing and
                // gives JOB.
                if (type.getCode().equalsIgnoreCase(code)) {
                    return type;
                }
            }
            return JOB;
        }
    }

    private AppMain appMain;
    private Context mContext;
    private Bundle bundle;
    private AlertDialogHelper alertDialogHelper;
    /**
     * Built with the handler, so the replies of the tasks it creates arrive there.
     */
    private AppAsyncTask appAsyncTask;
    /**
     * Held so onDestroy can cancel an add that is still running.
     */
    private AppAsyncTask.AddJobTask addJobTask;

    // The job being built; CoverTemplateDialog replaces it when a template is applied.
    ItemAddJob itemAddJob = new ItemAddJob();
    // The decoded QR payload when the job comes from a scanned code, else "".
    String sQRScanData = "";

    private JobType jobType = JobType.JOB;
    /**
     * The day passed by the caller; both job dates start from it.
     */
    private String strDefDate = "";
    /**
     * The job this one is made from, if any. It is sent with the add and used to fetch the
     * assignable users, and when it is set no default is applied.
     */
    private String strSrcJobSn = "";
    /**
     * The template id sent with the add. It comes from the QR code bundle and is replaced by the
     * id of any template applied that has one.
     */
    private String strTemplateId = "";
    // The name of the patrol route picked from the list ("" shows the route's serial).
    private String strPiRouteName = "";
    /**
     * True while an add waits for a new login. Case 10002 sends the job again only while it is
     * set, and the loading dialog stays open during the wait.
     */
    private boolean isWaitReLogin = false;

    private EditText edtCustCode, edtEquCode, edtContent, edtTags, edtLocation;
    private EditText edtDateStart, edtTimeStart, edtDateEnd, edtTimeEnd;
    private LinearLayout llEqu, llPiRoute;
    private TextView tvAssign, tvPiRoute;
    private Button btnFinish, btnCancel, btnTemplate, btnSaveDefault;

    /**
     * Receives every async reply on the main thread; each case reads AsyncStatus, AsyncErrMsg and
     * AsyncData from the message bundle.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            BaseBundle baseBundle = msg.getData();
            switch (msg.what) {
                /* 新增任務 結果回傳 */
                case 10052: {
                    boolean blnAsyncStatus = baseBundle.getBoolean("AsyncStatus");
                    String strMsg = baseBundle.getString("AsyncErrMsg");
                    String strData = baseBundle.getString("AsyncData");
                    // Normalised so that the later emptiness checks and the dialog never get null.
                    if (strMsg == null) {
                        strMsg = "";
                    }
                    isWaitReLogin = false;

                    // A successful call still needs status 0. A parse failure or any other status
                    // becomes an error text, so an empty strMsg afterwards means the job was
                    // added.
                    if (blnAsyncStatus) {
                        InfoAddJob infoAddJob = InfoAddJob.convStringToItem(strData);
                        if (infoAddJob == null) {
                            strMsg = getResources().getString(R.string.err_AddJob_default);
                        } else if (isStringEqualsIgnoreCase(infoAddJob.getStatus(), "0")) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "AddJob.job_sn=" + infoAddJob.getJob_sn());
                            strMsg = "";
                        } else if (isStringEqualsIgnoreCase(infoAddJob.getStatus(), "-2")) {
                            // The session ended: log in again, then case 10002 sends the job again.
                            isWaitReLogin = true;
                            reLoginBack(schedule_jobadd.this, handler);
                        } else {
                            strMsg = isEmptyString(infoAddJob.getMsg())
                                    ? getResources().getString(R.string.err_AddJob_default)
                                    : infoAddJob.getMsg();
                        }
                    } else if (isEmptyString(strMsg)) {
                        strMsg = getResources().getString(R.string.err_AddJob_default);
                    }

                    // While the login is awaited, the loading dialog stays and nothing is shown.
                    // Otherwise an error text opens the error dialog, and an empty one returns 102
                    // to the caller.
                    if (!isWaitReLogin) {
                        closeLoading();
                        if (!isEmptyString(strMsg)) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            goBack(true);
                        }
                    }
                }
                break;

                /* 可指派人員 結果回傳: the picker opens with them */
                case 15630: {
                    closeLoading();
                    InfoGetJobAssignChangeList info = InfoGetJobAssignChangeList.convStringToItem(baseBundle.getString("AsyncData"));
                    if (baseBundle.getBoolean("AsyncStatus") && info != null && isStringEqualsIgnoreCase(info.getStatus(), "0")) {
                        // The picker is given the job's current assignees, or an empty list, with
                        // the fetched users; its choice comes back as result 118.
                        new LaunchJobAssignChangeThread(LaunchJobAssignChangeThread.PageType.PersonWithPermisson, mContext, appMain,
                                iActivityLevelNext, getString(R.string.schedule_jobadd_user_assign), new ArrayList<ItemListData>(),
                                itemAddJob.getAssign_to() == null ? new ArrayList<ItemAssignTo>() : itemAddJob.getAssign_to(),
                                new ArrayList<ItemListData>(), new ArrayList<ItemListData>(), info.getData(), new ArrayList<ItemListData>(),
                                ScheduleAssignUtil.convertToAssignList(info.getData())).start();
                    } else {
                        // The reply message wins over the task error, which wins over the default
                        // text.
                        showLookupError(baseBundle.getString("AsyncErrMsg"), info == null ? "" : info.getMsg(), R.string.err_GetJobAssignList_default);
                    }
                }
                break;

                /* 巡檢路線 結果回傳: the user picks the route */
                case 16200: {
                    closeLoading();
                    InfoGetPiRouteList info = InfoGetPiRouteList.convStringToItem(baseBundle.getString("AsyncData"));
                    // A null data list counts as a failure, so showPiRoutes always gets a list.
                    if (baseBundle.getBoolean("AsyncStatus") && info != null && isStringEqualsIgnoreCase(info.getStatus(), "0") && info.getData() != null) {
                        showPiRoutes(info.getData());
                    } else {
                        showLookupError(baseBundle.getString("AsyncErrMsg"), info == null ? "" : info.getMsg(), R.string.err_GetPiRouteList_default);
                    }
                }
                break;

                /* MSG_LOAD_ASYNC_RELOGIN_BACK */
                case 10002: {
                    boolean blnAsyncStatus = baseBundle.getBoolean("AsyncStatus");
                    boolean blnIsOtherLogin = false;
                    String strMsg = baseBundle.getString("AsyncErrMsg");
                    String strData = baseBundle.getString("AsyncData");
                    if (strMsg == null) {
                        strMsg = "";
                    }
                    // The re-login flag is cleared whatever the result.
                    setIsRunReLogin(false);

                    if (blnAsyncStatus) {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (infoLoginApp != null) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                setIsLoginSucc(true);
                            } else {
                                if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                    // Status -2 sets the flag that is passed to startLogin with
                                    // the message.
                                    blnIsOtherLogin = true;
                                }
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }

                    // Any message ends the wait and sends the user to log in. With no message, a
                    // waiting job is sent again with the same data while its loading dialog is
                    // still open. A re-login that no add waited for only closes the loading.
                    if (!isEmptyString(strMsg)) {
                        isWaitReLogin = false;
                        closeLoading();
                        startLogin(schedule_jobadd.this, strMsg, blnIsOtherLogin, strData);
                    } else if (isWaitReLogin) {
                        runAddJobTask();
                    } else {
                        closeLoading();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    private final View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that isClickOverCheckTime rejects are dropped.
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            int viewId = v.getId();
            if (viewId == R.id.include_head_bar_rlLeft || viewId == R.id.schedule_jobadd_btnCancel) {
                goBack(false);
            } else if (viewId == R.id.schedule_jobadd_btnFinish) {
                sendJob();
            } else if (viewId == R.id.schedule_jobadd_tvAssign) {
                showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                // The source job's serial goes with the request and is empty for a new job; the
                // reply comes back as case 15630.
                appAsyncTask.createGetJobAssignChangeListTask(false).execute(strSrcJobSn);
            } else if (viewId == R.id.schedule_jobadd_tvPiRoute) {
                showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                // The route list arrives as case 16200.
                appAsyncTask.createProcPiTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetPiRouteList).execute("Y");
            } else if (viewId == R.id.schedule_jobadd_btnTemplate) {
                Intent intent = new Intent(mContext, WebOfTemplateList.class);
                intent.putExtra("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                // onActivityResult matches the list's answer by its result code 500, not by this
                // request code.
                startActivityForResult(intent, 500);
            } else if (viewId == R.id.schedule_jobadd_btnSaveDefault) {
                askJobAddDefaultName();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_jobadd);

        appMain = (AppMain) getApplicationContext();
        mContext = this;
        bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        alertDialogHelper = new AlertDialogHelper(this);
        appAsyncTask = new AppAsyncTask(this, handler);

        initHeadBar(objectClickListener, R.string.schedule_jobadd_title, true, false);
        // setView binds the views first, because initItem changes their visibility and showJob and
        // initTemplate write to them.
        setView();
        initItem();
        showJob();
        // Runs last, so a template or default overwrites the values just shown.
        initTemplate();
    }

    @Override
    public void onDestroy() {
        if (addJobTask != null) {
            // Cancelled so that its reply does not reach this page after it is gone.
            addJobTask.cancel(true);
        }
        clearAllLoading();
        super.onDestroy();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack(false);
        return true;
    }

    /**
     * 118: the assignee picker's choice becomes the job's assignees. 500: the template chosen from
     * the template list, applied once the user agrees.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by result code and by the presence of their extra; a result
        // without its extra is ignored.
        if (resultCode == 118 && data != null && data.hasExtra(schedule_jobadd_assign_user.BUNDLE_SELECT_RETURN)) {
            String strSelect = data.getStringExtra(schedule_jobadd_assign_user.BUNDLE_SELECT_RETURN);
            // A compressed list is gzip-and-Base64 decoded. If decoding fails, the string is
            // parsed as it came.
            if (data.getBooleanExtra(schedule_jobadd_assign_user.BUNDLE_IS_COMPRESS, false)) {
                try {
                    strSelect = CompressionUtility.gzipBase64Decode(strSelect);
                } catch (IOException e) {
                    TraceUtility.traceStackTrace(e);
                }
            }
            // The picked list replaces all assignees. Each entry's key becomes the user serial and
            // its shown text the name, and its report-back and close rights are carried over.
            List<ItemAssignTo> lstAssignTo = new ArrayList<>();
            for (ItemListData item : ItemListData.convStringToList(strSelect)) {
                ItemAssignTo assignTo = new ItemAssignTo();
                assignTo.setUser_sn(item.getKey());
                assignTo.setUser_name(item.getShowData());
                assignTo.setCan_reportback(item.getCan_reportback());
                assignTo.setCan_close(item.getCan_close());
                lstAssignTo.add(assignTo);
            }
            itemAddJob.setAssign_to(lstAssignTo);
            showAssignees();
        } else if (resultCode == 500 && data != null && data.hasExtra("BUNDLE_TEMPLATE_INFO")) {
            InfoDbJobTemplate template = InfoDbJobTemplate.convStringToItem(data.getStringExtra("BUNDLE_TEMPLATE_INFO"));
            if (template != null) {
                // The fields are read into itemAddJob first, so the user's edits are kept in the
                // job the dialog works on.
                readJob();
                runOnUiThread(new CoverTemplateDialog(this, false, template));
            }
        }
    }

    private void showLookupError(String strAsyncMsg, String strReplyMsg, int iDefaultMsg) {
        // For example, a reply message "no rights" with a task error "timeout" shows "no rights";
        // with both empty, the default resource text is shown.
        String strMsg = !isEmptyString(strReplyMsg) ? strReplyMsg
                : !isEmptyString(strAsyncMsg) ? strAsyncMsg : getResources().getString(iDefaultMsg);
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
    }

    /** The company's patrol routes to choose the job's route from. */
    private void showPiRoutes(final List<ItemGetPiRouteData> lstRoute) {
        // names follows the order of lstRoute, so the tapped index picks the same route's serial
        // and name.
        String[] names = new String[lstRoute.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = lstRoute.get(i).getPiRouteName();
        }
        new AlertDialog.Builder(mContext).setTitle(R.string.schedule_job_pi_route_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itemAddJob.setJob_pi_route_sn(lstRoute.get(which).getPiRouteSn());
                        strPiRouteName = lstRoute.get(which).getPiRouteName();
                        tvPiRoute.setText(strPiRouteName);
                    }
                }).show();
    }

    private void showAssignees() {
        StringBuilder names = new StringBuilder();
        if (itemAddJob.getAssign_to() != null) {
            for (ItemAssignTo assignTo : itemAddJob.getAssign_to()) {
                // AppConfig.strDOT goes between names, with none before the first; a job with no
                // assignees shows empty text.
                names.append(names.length() > 0 ? AppConfig.strDOT : "").append(assignTo.getUser_name());
            }
        }
        tvAssign.setText(names.toString());
    }

    private void setView() {
        edtCustCode = findViewById(R.id.schedule_jobadd_edtCustCode);
        llEqu = findViewById(R.id.schedule_jobadd_llEqu);
        edtEquCode = findViewById(R.id.schedule_jobadd_edtEquCode);
        edtContent = findViewById(R.id.schedule_jobadd_edtContent);
        edtTags = findViewById(R.id.schedule_jobadd_edtTags);
        edtLocation = findViewById(R.id.schedule_jobadd_edtLocation);
        edtDateStart = findViewById(R.id.schedule_jobadd_edtDateStart);
        edtTimeStart = findViewById(R.id.schedule_jobadd_edtTimeStart);
        edtDateEnd = findViewById(R.id.schedule_jobadd_edtDateEnd);
        edtTimeEnd = findViewById(R.id.schedule_jobadd_edtTimeEnd);
        btnFinish = findViewById(R.id.schedule_jobadd_btnFinish);
        btnCancel = findViewById(R.id.schedule_jobadd_btnCancel);
        tvAssign = findViewById(R.id.schedule_jobadd_tvAssign);
        llPiRoute = findViewById(R.id.schedule_jobadd_llPiRoute);
        tvPiRoute = findViewById(R.id.schedule_jobadd_tvPiRoute);
        btnTemplate = findViewById(R.id.schedule_jobadd_btnTemplate);
        btnSaveDefault = findViewById(R.id.schedule_jobadd_btnSaveDefault);
        btnFinish.setOnClickListener(objectClickListener);
        btnCancel.setOnClickListener(objectClickListener);
        tvAssign.setOnClickListener(objectClickListener);
        tvPiRoute.setOnClickListener(objectClickListener);
        btnTemplate.setOnClickListener(objectClickListener);
        btnSaveDefault.setOnClickListener(objectClickListener);
    }

    private void initItem() {
        // A missing code falls back to JOB's code, and an unknown code also gives JOB.
        jobType = JobType.getJobType(bundle.getString("BUNDLE_LAUNCH_JOB_TYPE", JobType.JOB.getCode()));
        strDefDate = bundle.getString("BUNDLE_DEF_DATE", "");
        strSrcJobSn = bundle.getString("BUNDLE_SRC_JOB_SN", "");
        strTemplateId = bundle.getString("BUNDLE_BYQRCODE_TEMPLATE_ID", "");
        sQRScanData = bundle.getString("BUNDLE_BYQRCODE_QRCODE_DATA", "");

        String strCustCode = bundle.getString("BUNDLE_CUST_CODE", "");
        // The QR code's customer is used only when no customer code was passed.
        if (isEmptyString(strCustCode)) {
            strCustCode = bundle.getString("BUNDLE_QRCODE_CUSTCODE", "");
        }
        itemAddJob.setCust_code(strCustCode);
        // Both dates start on the given day, so a job added from a day in the list is scheduled on
        // that day.
        itemAddJob.setJob_date_start(strDefDate);
        itemAddJob.setJob_date_end(strDefDate);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.jobType=" + jobType + ", strSrcJobSn=" + strSrcJobSn);

        // The equipment row shows only for equipment jobs and the route row only for patrol jobs.
        // sendJob decides whether equipment is required from this visibility.
        boolean isEquJob = (jobType == JobType.EQU || jobType == JobType.EQU_QRCODE);
        llEqu.setVisibility(isEquJob ? View.VISIBLE : View.GONE);
        llPiRoute.setVisibility(jobType == JobType.PI ? View.VISIBLE : View.GONE);
    }

    /**
     * A renewed job brings its template items in the bundle and they are applied at once. A QR
     * code names a stored template, and the user is asked before it overwrites the job. Any other
     * new job (not a copy or a QR code job) starts from the default of a new job.
     */
    private void initTemplate() {
        String strTemplateData = bundle.getString("BUNDLE_TEMPLATE_DATA", "");
        // Exactly one source applies, in this order: passed template items, then a stored template
        // named by the QR code, then the default.
        if (!isEmptyString(strTemplateData)) {
            InfoDbJobTemplate template = new InfoDbJobTemplate();
            template.setTemplate_info(ItemTemplateObject.convStringToList(strTemplateData));
            template.setTemplate_custom_SLA(bundle.getString("BUNDLE_Custom_SLA", ""));
            applyTemplate(template);
        } else if (!isEmptyString(strTemplateId)) {
            InfoDbJobTemplate template = AppUtility.baseDBHelper.queryJobTemplate(strTemplateId);
            // An id with no stored template leaves the job as initItem set it.
            if (template != null) {
                runOnUiThread(new CoverTemplateDialog(this, false, template));
            }
        } else if (isEmptyString(strSrcJobSn) && jobType != JobType.JOB_QRCODE && jobType != JobType.EQU_QRCODE) {
            applyJobAddDefault();
        }
    }

    /**
     * Fills the job from the default marked on setting_job_add_default, if one is; a default without
     * a schedule drops the list's day from the dates.
     */
    private void applyJobAddDefault() {
        for (ItemAppJobAddDefault item : AppUtility.baseDBHelper.getJobAddDefaults()) {
            // Every entry marked as default that has data is applied in turn, so with two marked
            // the later one wins; showJob runs after each.
            if (item.getIs_default() == 1 && item.getData() != null) {
                ItemAppJobAddDefaultData data = item.getData();
                itemAddJob.setJob_content(data.getJob_content());
                // The tags are stored as the key string joined with commas, the same form that
                // saveJobAddDefault splits.
                itemAddJob.setJob_tags(data.getJobTagsKeyString(","));
                itemAddJob.setHas_schedule(data.getHas_schedule());
                if (isStringEqualsIgnoreCase(data.getHas_schedule(), "N")) {
                    itemAddJob.setJob_date_start("");
                    itemAddJob.setJob_date_end("");
                }
                itemAddJob.setIs_all_day_job(data.getIs_all_day_job());
                itemAddJob.setJob_forms(data.getJob_forms());
                itemAddJob.setJob_flows(data.getJob_flows());
                showJob();
            }
        }
    }

    /** Asks the name under which the entry is kept as a default of a new job. */
    private void askJobAddDefaultName() {
        final EditText edtName = new EditText(mContext);
        edtName.setHint(R.string.schedule_jobadd_default_name);
        edtName.setSingleLine(true);
        new AlertDialog.Builder(mContext).setTitle(R.string.schedule_jobadd_save_default)
                .setView(edtName)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so a name of spaces only counts as empty.
                        saveJobAddDefault(edtName.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.btnCancel, null)
                .show();
    }

    /**
     * Keeps the entry's content, tags (split at commas), has-schedule and all-day choice, forms and
     * flows under the name; setting_job_add_default lists it.
     */
    private void saveJobAddDefault(String strName) {
        hideSoftInputWindow();
        // An empty name stops here with the missing-field toast, and nothing is stored.
        if (isEmptyString(strName)) {
            showToast(getResources().getString(R.string.schedule_note_msg_field_nodata, getResources().getString(R.string.schedule_jobadd_default_name)), Gravity.CENTER);
            return;
        }
        // The fields are read first, so the default holds what is on screen, not the values last
        // shown.
        readJob();
        ItemAppJobAddDefaultData data = new ItemAppJobAddDefaultData();
        data.setJob_content(itemAddJob.getJob_content());
        List<ItemTagsList> lstTags = new ArrayList<>();
        // Empty pieces are dropped: "a,,b" gives the tags a and b, each with the same value and
        // text.
        for (String tag : itemAddJob.getJob_tags().split(",")) {
            if (!isEmptyString(tag)) {
                ItemTagsList itemTag = new ItemTagsList();
                itemTag.setValue(tag);
                itemTag.setText(tag);
                lstTags.add(itemTag);
            }
        }
        data.setJobTags(lstTags);
        // has_schedule comes from readJob, so it is N exactly when the start date is empty.
        data.setHas_schedule(itemAddJob.getHas_schedule());
        data.setIs_all_day_job(itemAddJob.getIs_all_day_job());
        data.setJob_forms(itemAddJob.getJob_forms());
        data.setJob_flows(itemAddJob.getJob_flows());

        ItemAppJobAddDefault item = new ItemAppJobAddDefault();
        item.setVer_name(strName);
        // A new entry has equal create and modify times.
        item.setCreate_dttm(DateTimeUtility.getNowDateTime());
        item.setModify_dttm(item.getCreate_dttm());
        item.setData(data);
        AppUtility.baseDBHelper.saveJobAddDefault(item);
        showToast(getResources().getString(R.string.schedule_jobadd_default_saved), Gravity.CENTER);
    }

    /**
     * Copies the template's items into itemAddJob, by item id (the job's JSON keys), and shows the
     * result. Read-only items disable their field. The fields are not read back first, so a job that
     * CoverTemplateDialog has just reset stays reset.
     */
    void applyTemplate(InfoDbJobTemplate infoDbJobTemplate) {
        if (infoDbJobTemplate != null && infoDbJobTemplate.getTemplate_info() != null) {
            for (ItemTemplateObject item : infoDbJobTemplate.getTemplate_info()) {
                // A null value becomes empty, so its field is cleared rather than left as it was.
                String value = item.getItem_value() == null ? "" : item.getItem_value();
                TextView edt = setJobValue(item.getItem_id(), value);
                // Only items with a field on screen change its enabled state. A read-only flag of
                // Y (case ignored) disables the field, and any other value enables it.
                if (edt != null) {
                    edt.setEnabled(!isStringEqualsIgnoreCase(item.getIs_readonly(), "Y"));
                }
            }
            // A template without an id keeps the id from the QR code or from an earlier template.
            if (!isEmptyString(infoDbJobTemplate.getTemplate_id())) {
                strTemplateId = infoDbJobTemplate.getTemplate_id();
            }
        }
        // showJob runs even when the template is null or has no items.
        showJob();
    }

    /**
     * Sets one job field by its JSON key and returns the field's view, or null when the key has
     * no field on this screen.
     */
    private TextView setJobValue(String key, String value) {
        // Keys are compared to the JsonKey names ignoring case; an empty or unknown key changes
        // nothing.
        if (isEmptyString(key)) {
            return null;
        }
        if (key.equalsIgnoreCase(ItemAddJob.JsonKey.cust_code.name())) {
            itemAddJob.setCust_code(value);
            return edtCustCode;
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.equ_code.name())) {
            itemAddJob.setEqu_code(value);
            return edtEquCode;
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_content.name())) {
            itemAddJob.setJob_content(value);
            return edtContent;
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_tags.name())) {
            itemAddJob.setJob_tags(value);
            return edtTags;
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_location.name())) {
            itemAddJob.setJob_location(value);
            return edtLocation;
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_date_start.name())) {
            itemAddJob.setJob_date_start(value);
            return edtDateStart;
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_time_start.name())) {
            itemAddJob.setJob_time_start(value);
            return edtTimeStart;
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_date_end.name())) {
            itemAddJob.setJob_date_end(value);
            return edtDateEnd;
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_time_end.name())) {
            itemAddJob.setJob_time_end(value);
            return edtTimeEnd;
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_location_lat.name())) {
            // The remaining keys have no field here. They set the job and return null, so
            // read-only flags never apply to them.
            itemAddJob.setJob_location_lat(value);
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_location_long.name())) {
            itemAddJob.setJob_location_long(value);
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_deadline.name())) {
            itemAddJob.setJob_deadline(value);
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.contract_code.name())) {
            itemAddJob.setContract_code(value);
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.has_schedule.name())) {
            itemAddJob.setHas_schedule(value);
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.is_all_day_job.name())) {
            itemAddJob.setIs_all_day_job(value);
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.job_pi_route_sn.name())) {
            itemAddJob.setJob_pi_route_sn(value);
            // A template gives only the serial, so the name is cleared and showJob shows the
            // serial.
            strPiRouteName = "";
            return tvPiRoute;
        } else if (key.equalsIgnoreCase(ItemAddJob.JsonKey.is_patrol_order.name())) {
            itemAddJob.setIs_patrol_order(value);
        }
        return null;
    }

    /** Shows itemAddJob in the fields. */
    private void showJob() {
        edtCustCode.setText(itemAddJob.getCust_code());
        edtEquCode.setText(itemAddJob.getEqu_code());
        edtContent.setText(itemAddJob.getJob_content());
        edtTags.setText(itemAddJob.getJob_tags());
        edtLocation.setText(itemAddJob.getJob_location());
        edtDateStart.setText(itemAddJob.getJob_date_start());
        edtTimeStart.setText(itemAddJob.getJob_time_start());
        edtDateEnd.setText(itemAddJob.getJob_date_end());
        edtTimeEnd.setText(itemAddJob.getJob_time_end());
        // Shows the route name picked from the list, or else the route serial.
        tvPiRoute.setText(isEmptyString(strPiRouteName) ? itemAddJob.getJob_pi_route_sn() : strPiRouteName);
        showAssignees();
    }

    /** Reads the fields back into itemAddJob; a job with a start date has a schedule. */
    private void readJob() {
        // Codes, dates and times are trimmed; content, tags and location keep their spaces.
        itemAddJob.setCust_code(edtCustCode.getText().toString().trim());
        itemAddJob.setEqu_code(edtEquCode.getText().toString().trim());
        itemAddJob.setJob_content(edtContent.getText().toString());
        itemAddJob.setJob_tags(edtTags.getText().toString());
        itemAddJob.setJob_location(edtLocation.getText().toString());
        itemAddJob.setJob_date_start(edtDateStart.getText().toString().trim());
        itemAddJob.setJob_time_start(edtTimeStart.getText().toString().trim());
        itemAddJob.setJob_date_end(edtDateEnd.getText().toString().trim());
        itemAddJob.setJob_time_end(edtTimeEnd.getText().toString().trim());
        // has_schedule follows the start date whatever a template or default set: an empty start
        // date gives N, and any text gives Y.
        itemAddJob.setHas_schedule(isEmptyString(itemAddJob.getJob_date_start()) ? "N" : "Y");
    }

    private void sendJob() {
        hideSoftInputWindow();
        readJob();

        // The customer, the content and the start date are required; an equipment job also needs its equipment.
        String strSubject = "";
        // All missing fields are collected into one toast, and nothing is sent. For example, no
        // customer and no content show both names joined by AppConfig.strDOT.
        if (isEmptyString(itemAddJob.getCust_code())) {
            strSubject = getResources().getString(R.string.by_cust_code);
        }
        if (llEqu.getVisibility() == View.VISIBLE && isEmptyString(itemAddJob.getEqu_code())) {
            strSubject += (isEmptyString(strSubject) ? "" : AppConfig.strDOT) + getResources().getString(R.string.title_equ_code);
        }
        if (isEmptyString(itemAddJob.getJob_content())) {
            strSubject += (isEmptyString(strSubject) ? "" : AppConfig.strDOT) + getResources().getString(R.string.schedule_jobadd_content_title);
        }
        if (jobType == JobType.PI && isEmptyString(itemAddJob.getJob_pi_route_sn())) {
            strSubject += (isEmptyString(strSubject) ? "" : AppConfig.strDOT) + getResources().getString(R.string.schedule_job_pi_route_title);
        }
        // The start date is required for every kind of job, so a sent job always has has_schedule
        // Y.
        if (isEmptyString(itemAddJob.getJob_date_start())) {
            strSubject += (isEmptyString(strSubject) ? "" : AppConfig.strDOT) + getResources().getString(R.string.sche_job_date_start_title);
        }
        if (!isEmptyString(strSubject)) {
            showToast(getResources().getString(R.string.schedule_note_msg_field_nodata, strSubject), Gravity.CENTER);
            return;
        }

        // The handler closes the loading dialog opened here, or keeps it open through a re-login.
        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
        runAddJobTask();
    }

    private void runAddJobTask() {
        // The job is serialised as it stands, without reading the fields again, so a resend after
        // re-login sends the same data.
        String strData = ItemAddJob.convItemToSendString(itemAddJob);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runAddJobTask.data=" + strData);
        addJobTask = appAsyncTask.createAddJobTask(AppAsyncTask.emProcessDialogType.none);
        // The source job, template id and QR data go with the job; the reply comes back as case
        // 10052.
        addJobTask.execute(strData, "N", strSrcJobSn, strTemplateId, sQRScanData);
    }

    private void goBack(boolean isAdded) {
        hideSoftInputWindow();
        if (isAdded) {
            // A cancelled page sets no result.
            setResult(102);
        }
        finish();
    }
}
