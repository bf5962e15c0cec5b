/*
 * Shows the jobs related by renewal to one job, whose serial number arrives in the BUNDLE_JOB_SN
 * extra. onCreate reads that extra, builds the AppAsyncTask around this screen's handler and
 * starts the request. The response comes back to the handler as message 15500 and is parsed on a
 * worker thread. Status "0" stores the jobs and showJobRenewRelation puts them in a new adapter.
 * Status "-2" records the pending request in nowActionStatus and starts a re-login. Its result
 * returns as message 10002, and a successful login repeats the request. Other failures end in an
 * error dialog.
 */
package com.zallalio.servicejdc.app.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetJobRenewRelation;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemJobsListByCust;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class schedule_detail_JobRenewRelation extends AppBaseActivity {
    private static final String TAG = schedule_detail_JobRenewRelation.class.getSimpleName();

    /**
     * Key of the intent extra that carries the job serial number; without it the request is sent
     * with an empty serial number.
     */
    public static final String BUNDLE_JOB_SN = "BUNDLE_JOB_SN";

    InfoGetJobRenewRelation infoGetJobRenewRelation;
    /**
     * Filled only by a status "0" response and read by showJobRenewRelation.
     */
    private List<ItemJobsListByCust> lstJobs_info;

    private schedule_detail_JobRenewRelation_Adapter aList_data;
    private ListView lvData;

    /**
     * Backing list handed to the adapter; showJobRenewRelation refills it under its own lock
     * instead of replacing it.
     */
    private List<ItemJobsListByCust> alTrack_data = new ArrayList<ItemJobsListByCust>();

    private AppMain appMain;
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;

    private Intent intent;
    private Bundle bundle;

    private String gstrJob_sn = "";

    private boolean isReLogin = false;

    /**
     * Remembers which request a re-login must repeat; none means nothing is repeated after the
     * login succeeds.
     */
    public enum NowActionStatus {getJobRenewRelationTask, none}
    private NowActionStatus nowActionStatus = NowActionStatus.none;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            switch (msg.what)
            {
                // re-login result
                case 10002:
                {
                    // Reads the async result flag, error text and raw JSON that AppAsyncTask puts
                    // in the message bundle.
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    bundle.getBoolean("AsyncNoNetwork");
                    String strMsg = bundle.getString("AsyncErrMsg");
                    String strJson = bundle.getString("AsyncData");

                    // When the async call itself failed, the loading is closed and the error shown.
                    if(blnStatus == true) {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strJson);

                        boolean blnIsOtherLogin = false;
                        if(infoLoginApp != null)
                        {
                            // Any login status other than "0" is a failure, and "-2" additionally
                            // flags that the account is logged in elsewhere. Either way the
                            // failure message is kept, falling back to a default text when the
                            // server gives none.
                            if(infoLoginApp.getStatus().equalsIgnoreCase("0") == false)
                            {
                                if(infoLoginApp.getStatus().equalsIgnoreCase("-2") == true)
                                    blnIsOtherLogin = true;

                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                            else
                            {
                                // A successful login stores the login data and the attach-file
                                // permission before the session is marked logged in.
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());

                                setIsLoginSucc(true);
                            }
                        }
                        else
                        {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                            if(strMsg.equalsIgnoreCase("") == true)
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // A non-empty message here always means the login failed, so the login
                        // screen is opened with it. An empty message means success, and the
                        // interrupted request is repeated.
                        if(isEmptyString(strMsg) == false) {
                            startLogin(schedule_detail_JobRenewRelation.this, strMsg, blnIsOtherLogin, strJson);
                        } else {
                            setIsRunReLogin(false);
                            // Only getJobRenewRelationTask has a request to repeat; none does
                            // nothing.
                            switch (nowActionStatus) {
                                case getJobRenewRelationTask:
                                    getJobRenewRelation();
                                    break;
                            }
                        }
                    } else {
                        setIsRunReLogin(false);
                        closeLoading();
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                break;

                // job renew relation result
                case 15500:
                {
                    // Parsing runs on a new thread, and every UI change is posted back with
                    // runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(schedule_detail_JobRenewRelation.this, LoadingMessage.msgLoadWaiting, false, null);
                                }
                            });

                            // Cleared before parsing so each response starts with no pending
                            // re-login; only a "-2" status sets them again.
                            nowActionStatus = schedule_detail_JobRenewRelation.NowActionStatus.none;
                            isReLogin = false;

                            boolean blnStatus = bundle.getBoolean("AsyncStatus");
                            bundle.getBoolean("AsyncNoNetwork");
                            String strMsg = bundle.getString("AsyncErrMsg");
                            String strJson = bundle.getString("AsyncData");

                            if(blnStatus == true) {
                                infoGetJobRenewRelation = infoGetJobRenewRelation.convStringToItem(strJson);

                                if (infoGetJobRenewRelation != null) {
                                    // On status "0" strMsg keeps the async error text. When that
                                    // text is empty, the list is shown below.
                                    if (infoGetJobRenewRelation.getStatus().equalsIgnoreCase("0") == true) {

                                        lstJobs_info = infoGetJobRenewRelation.getJobs_info();
                                    }
                                    else if (infoGetJobRenewRelation.getStatus().equalsIgnoreCase("-2") == true) {
                                        // Marks the request for replay after re-login; the UI step
                                        // below checks isReLogin before any message, so no dialog
                                        // appears for this case.
                                        nowActionStatus = schedule_detail_JobRenewRelation.NowActionStatus.getJobRenewRelationTask;
                                        isReLogin = true;
                                    } else {
                                        strMsg = infoGetJobRenewRelation.getMsg();
                                        if(strMsg.equalsIgnoreCase("") == true)
                                            strMsg = getResources().getString(R.string.err_GetJobRenewRelation_default);
                                    }
                                }
                                else
                                    strMsg = getResources().getString(R.string.err_GetJobRenewRelation_default);
                            }
                            else
                            {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
                                if(strMsg.equalsIgnoreCase("") == true)
                                    strMsg = getResources().getString(R.string.err_GetJobRenewRelation_default);
                            }
                            // Final copy so the Runnable below can capture the message.
                            final String sMsg = strMsg;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeLoading();

                                    // Order of outcomes: re-login first, then an error dialog for
                                    // any non-empty message, and only otherwise the job list.
                                    if (isReLogin) {
                                        reLoginBack(schedule_detail_JobRenewRelation.this, handler);
                                        isReLogin = false;//退折hadler後需重置
                                    }
                                    else if (sMsg.equalsIgnoreCase("") == false) {
                                        alertDialogHelper.showMessageDialog(
                                                getResources().getString(R.string.dlg_ErrorTitle)
                                                , sMsg
                                                , true
                                                , AlertDialogHelper.MessageType.alert);
                                    } else {
                                        showJobRenewRelation();
                                    }
                                }
                            });
                        }
                    }.start();
                }
                break;
            }
        }
    };

    /**
     * Creation and execution are posted to the UI thread, so this may be called from the worker
     * thread in onCreate or from the handler.
     */
    private void getJobRenewRelation() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call replaces the stored task, so onDestroy cancels only the most recent
                // request.
                getJobRenewRelationTask = appAsyncTask.createGetJobRenewRelationTask(AppAsyncTask.emProcessDialogType.self);
                getJobRenewRelationTask.execute(gstrJob_sn);
            }
        });

    }

    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private AppAsyncTask.GetJobRenewRelationTask getJobRenewRelationTask;

    private void initData() {
        getJobRenewRelation();
    }

    private void initItem() {

        // gstrJob_sn stays empty when there are no extras or the key is absent.
        if (bundle != null) {
            if (bundle.containsKey(schedule_detail_JobRenewRelation.BUNDLE_JOB_SN)) {
                gstrJob_sn = bundle.getString(schedule_detail_JobRenewRelation.BUNDLE_JOB_SN);
            }
        }

    }

    private void setListener() {

    }
    private void setView() {
        lvData = (ListView) findViewById(R.id.schedule_detail_jobrenewrelation_lvData);
    }

// Activity --- start ---
    public void goBack(){
        hideSoftInputWindow();
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // The result code 102 restarts the timer; other results only reach the base class.
        if(resultCode == 102){
            startTimer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_detail_jobrenewrelation);

        appMain = (AppMain)getApplicationContext();

        intent = getIntent();
        bundle = getIntent().getExtras();

        // The handler is passed here so that task results arrive as the messages handled above.
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);

        initHeadBar(objectClickListener, R.string.schedule_detail_job_relation, true, false);
        // The extras must be read before initData runs, because the request sends gstrJob_sn.
        initItem();

        setView();
        setListener();

        // A worker thread shows loading, starts the request and then closes loading, with each UI
        // step posted to the UI thread.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_detail_JobRenewRelation.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                initData();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        }.start();

    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        // Cancels a pending request and releases the AppAsyncTask before the activity goes away.
        if (getJobRenewRelationTask != null)
            getJobRenewRelationTask.cancel(true);

        appAsyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }
// Activity --- end ---

    public void showJobRenewRelation() {
        // The old adapter is detached before alTrack_data is changed, and a new adapter is then
        // built over the refilled list.
        lvData.setAdapter(null);

        // When no jobs were stored, alTrack_data keeps its earlier contents and the new adapter
        // shows them.
        if(lstJobs_info != null) {
            synchronized (alTrack_data) {
                alTrack_data.clear();

                if(lstJobs_info != null)
                    alTrack_data.addAll(lstJobs_info);
            }
        }
        aList_data = new schedule_detail_JobRenewRelation_Adapter(this, alTrack_data);
        lvData.setAdapter(aList_data);

    }
    /** Object **/
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click is ignored when isClickOverCheckTime rejects the current time.
            if (isClickOverCheckTime(new Date().getTime()) == false)
                return;

            // Only the head bar's left button is handled, and it closes the screen the same way
            // Back does.
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;

                default:
                    break;
            }
        }
    };

}
