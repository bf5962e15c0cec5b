/*
 * Handles the result of a jobs-info sync on a worker thread and writes it into local storage. The
 * payload is not carried in the bundle: AsyncData names the cache file "jobinfo_msg", which is
 * parsed and then deleted. On status "0" it saves jobs and sets their alarms, then saves
 * customers, equipment and forms, stores the list settings, deletes jobs the server no longer
 * lists, and broadcasts JobDataRefresh. A batch-control object from AppUtility then decides
 * whether another batch request starts. When one does, run returns early and skips the error and
 * cleanup tail. Otherwise errors follow the same shared owner.strErrMsg and mapTask toast rule as
 * the other list threads.
 */
package com.zallalio.servicejdc.app.message;

import android.content.Intent;
import android.os.Bundle;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsListShowData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;

class JobsInfoThread extends Thread {
    JobsInfoThread(MessageListHandler owner, Bundle bundle) {
        super();
        this.owner = owner;
        this.bundle = bundle;
    }

    public void run() {

        // 顯示讀取中訊息
        owner.messageList.runOnUiThread(new JobsInfoShowLoading(this));
        boolean blnJobsStatus = bundle.getBoolean("AsyncStatus");
        boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
        String errMessage = bundle.getString("AsyncErrMsg");
        bundle.getString("AsyncExecTime");
        String strInfoJobsInfo = bundle.getString("AsyncData");
        InfoJobsInfo infoJobsInfo = null;
        // blnFinal is never changed in run, so the refresh flag set at the end is always cleared.
        boolean blnFinal = false;
        TraceUtility.traceData(TraceUtility.TraceType.debug, message_list.TAG, (new StringBuilder()).append("Timer.blnJobsStatus=").append(blnJobsStatus).toString());
        // These three values feed the batch-control and error-state decisions. The last two
        // default to empty strings when the request did not set them.
        String sSend_job_sn = bundle.getString("AsyncJobSn");
        String sAllExtInfo = bundle.getString("AsyncAllExtInfo", "");
        String sUpdLastDttm = bundle.getString("AsyncUpdLastDttm", "");
        if (blnJobsStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-0-1");
            TraceUtility.traceData(TraceUtility.TraceType.debug, message_list.TAG, (new StringBuilder()).append("strInfoJobsInfo=").append(strInfoJobsInfo).toString());
            TraceUtility.traceData(TraceUtility.TraceType.debug, message_list.TAG, (new StringBuilder()).append("AppUtility.CACHE_JOBINFO_FILENAME=").append("jobinfo_msg").toString());
            // Only the cache-file marker is handled. Any other AsyncData leaves infoJobsInfo null
            // and falls through to the default error below.
            if (strInfoJobsInfo.equalsIgnoreCase("jobinfo_msg")) {
                File jobinfo_msg_file = owner.messageList.getCacheFile(owner.messageList, "jobinfo_msg");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-0-2");
                infoJobsInfo = InfoJobsInfo.convStringToItem(jobinfo_msg_file);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-0-3");
                // The cache file is deleted right after parsing, whether or not an object was
                // produced, so a later callback cannot read this payload again.
                jobinfo_msg_file.delete();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-0-4");
            }
            if (infoJobsInfo != null) {
                TraceUtility.traceData(TraceUtility.TraceType.debug, message_list.TAG, (new StringBuilder()).append("Timer.infoJobsInfo.getStatus()=").append(infoJobsInfo.getStatus()).toString());
                if (infoJobsInfo.getStatus().equalsIgnoreCase("0")) {
                    // This is called before any save, so it runs even when a save below fails.
                    owner.messageList.updateJobsInfoStickyBatchInfo(infoJobsInfo);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-1");
                    // Both flags start so that an empty jobs_info list still continues into the
                    // customer, equipment and form saves. Only a failed saveJobsInfo skips that
                    // whole block.
                    boolean blnJobsInfo = true;
                    boolean exist_jobs_info = false;
                    if (infoJobsInfo.getJobs_info() != null && infoJobsInfo.getJobs_info().size() > 0) {
                        exist_jobs_info = true;
                        // The handler lets saveJobsInfo report progress to the screen, and the
                        // jobs array is passed as JSON text.
                        blnJobsInfo = AppUtility.baseDBHelper.saveJobsInfo(infoJobsInfo.getJobs_info(), owner.messageList.handler_JobsInfoLoad, infoJobsInfo
                                .getJobs().toString());
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-2");
                    if (blnJobsInfo) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-3-0-Start");
                        // The try covers only the alarm setup. An exception shows the
                        // alarm_set_fail toast, but processing still continues with customer data.
                        try {
                            if (exist_jobs_info) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-3-0-1");
                                for (int i = 0; i < infoJobsInfo.getJobs_info().size(); i++) {
                                    // Each job sends progress message 3002 with its index and the
                                    // list size before its alarm is set; with three jobs the
                                    // handler gets indexes 0, 1 and 2 of 3.
                                    AppUtility.sendHandlerMessage(owner.messageList.handler_JobsInfoLoad, 3002, i, infoJobsInfo.getJobs_info().size(), 0.0F,
                                            50F);
                                    AppUtility.alarmUtility.setJobAlarm(infoJobsInfo.getJobs_info().get(i));
                                }
                                // 重設鬧鈴
                                AppUtility.alarmUtility.scheduleAlarms();
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-3-0-End");
                        } catch (Exception ex) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-3-1");
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, (new StringBuilder()).append("Exception=").append(ex.getMessage()).toString());
                            owner.messageList.showToast(owner.messageList.getResources().getString(R.string.alarm_set_fail), 80);
                        }
                        // This is posted to the UI thread, so the text may change while the saves
                        // below are already running.
                        owner.messageList.runOnUiThread(new JobsInfoProcessLoading(this));
                        // The mobile-phone flag is set only when the customer save succeeds.
                        // updateJobCustsData runs either way.
                        boolean blnJobsCustomerInfo = AppUtility.baseDBHelper.saveCustsInfo(infoJobsInfo.getCusts_info());
                        if (blnJobsCustomerInfo)
                            AppUtility.setFlag_job_show_cust_mobilephoneFinish(owner.messageList.mContext);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-4");
                        AppUtility.baseDBHelper.updateJobCustsData(infoJobsInfo.getCusts_info());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-5");
                        // This defaults to success when no equipment is sent, in the same way as
                        // the jobs and forms flags.
                        boolean blnEquInfo = true;
                        if (infoJobsInfo.getEqu_infos() != null && infoJobsInfo.getEqu_infos().size() > 0) {
                            blnEquInfo = AppUtility.baseDBHelper.saveEquInfos(infoJobsInfo.getEqu_infos());
                            AppUtility.baseDBHelper.updateJobEquipmentNames(infoJobsInfo.getEqu_infos());
                        }
                        // The list display data is stored only when present, while
                        // pi_job_can_reportback below is always stored.
                        if (infoJobsInfo.getJobsListShowData() != null)
                            owner.messageList.appMain.setParam(AppUtility.ParamKey.jobs_list_show_data_save, ItemJobsListShowData.convItemToString(infoJobsInfo
                                    .getJobsListShowData()), true, false);
                        owner.messageList.appMain.setParam(AppUtility.ParamKey.pi_job_can_reportback_save, infoJobsInfo.getPi_job_can_reportback(), true, false);
                        boolean blnJobsForm_Info = true;
                        if (infoJobsInfo.getJobs_form_info() != null && infoJobsInfo.getJobs_form_info().size() > 0) {
                            blnJobsForm_Info = AppUtility.baseDBHelper.saveJobsFormInfo(infoJobsInfo.getJobs_form_info(), true);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-6");
                        AppUtility.callBackgroundProcess.startBackgroundProcess(true);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-7");
                        // The decision is built from the response and the three bundle values.
                        // Clear-cache applies its state and turns its token into errMessage. In
                        // the non-progress, cancelable case, the server time is stored as the next
                        // task sync point only when all three saves succeeded and no specific job
                        // was requested.
                        AppUtility.JobsInfoBatchControl batchControl = AppUtility.handleJobsInfoBatchControl(
                                owner.messageList, infoJobsInfo, sSend_job_sn, sAllExtInfo, sUpdLastDttm);
                        if (batchControl.isClearCache()) {
                            AppUtility.applyJobsInfoBatchControlState(owner.messageList, batchControl);
                            // The token is carried as errMessage into the toast logic at the end,
                            // unless the progress branch below returns first.
                            errMessage = batchControl.getToken();
                        } else if (!batchControl.isShowProgress() && batchControl.isCancelable()) {
                            // Empty branch: a failed save, or a request for particular jobs, keeps
                            // the previously stored sync time.
                            if (!blnJobsCustomerInfo || !blnJobsForm_Info || !blnEquInfo || !owner.messageList.isEmptyString(sSend_job_sn)) {
                                // 不繼續
                            } else {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, (new StringBuilder()).append("MSG_SET_JobsInfo_BACK-sSend_job_sn=").append(sSend_job_sn).toString());
                                String sServer_dttm = infoJobsInfo.getServer_dttm();
                                owner.messageList.appMain.setParam(AppUtility.ParamKey.update_tb_task_master_time_save, sServer_dttm, true, false);
                            }
                        }
                        // Jobs are compared as JSON text. Only when the text differs are removed
                        // jobs deleted and the new text stored. When the text is equal,
                        // sDeleteJobList stays empty and no EXTRA_DEL_JOBSN is sent.
                        String strOldJobsJSON = owner.messageList.appMain.getParam(AppUtility.ParamKey.schedule_list_jobs_savep, true);
                        JSONArray jobs = infoJobsInfo.getJobs();
                        String strJobsJSON = jobs != null ? jobs.toString() : "";

                        String sDeleteJobList = "";
                        if (!strOldJobsJSON.equalsIgnoreCase(strJobsJSON)) {
                            sDeleteJobList = AppUtility.dataprocess.deleteRemovedJobs(jobs, owner.messageList.handler_JobsInfoLoad);
                            owner.messageList.appMain.setParam(AppUtility.ParamKey.schedule_list_jobs_savep, strJobsJSON, true, true);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "MSG_SET_JobsInfo_BACK-8");
                        // Receivers get the changed and deleted job numbers through this
                        // broadcast.
                        Intent intent = new Intent("JobDataRefresh");
                        String stmpJobSnCC = "";
                        if (exist_jobs_info) {
                            // Each job number is followed by AppConfig.strDOT, so jobs A and B
                            // give A, separator, B, separator, with a trailing separator.
                            for (int i = 0; i < infoJobsInfo.getJobs_info().size(); i++)
                                stmpJobSnCC += (new StringBuilder()).append(infoJobsInfo.getJobs_info().get(i).getJob_sn()).append(AppConfig.strDOT).toString();

                            if (!stmpJobSnCC.equalsIgnoreCase(""))
                                intent.putExtra("EXTRA_JOBSN", stmpJobSnCC);
                        }
                        if (!sDeleteJobList.equalsIgnoreCase(""))
                            intent.putExtra("EXTRA_DEL_JOBSN", sDeleteJobList);
                        AppBroadcast.sendAppBroadcast(owner.messageList.mContext, intent);
                        // When another batch is needed, the next jobs-info task is started with
                        // the current time as its finish time. It takes the sync start date, the
                        // stored task sync time and the derived clear-cache value, and it writes
                        // to the same cache file. The early return skips the mapTask removal, the
                        // error toast, JobsInfoCloseLoadingEnd and setIsRunJobInfoRefresh for this
                        // pass.
                        if (batchControl.isShowProgress()) {
                            AppUtility.applyJobsInfoBatchControlState(owner.messageList, batchControl);
                            String sFinishUTCDate = DateTimeUtility.formatDate(new Date(System.currentTimeMillis()));
                            String updateLastDttm = "";
                            String updateJobList = "";
                            updateLastDttm = owner.messageList.getSyncStartDate();
                            updateJobList = owner.messageList.appMain.getParam(AppUtility.ParamKey.update_tb_task_master_time_save, false);
                            String sClearCache = AppUtility.getJobsInfoUpdLastDttmParam(owner.messageList, updateJobList, "");
                            owner.messageList.startJobsInfoTask(owner.messageList.jobsInfoDialogType, sFinishUTCDate, updateLastDttm, sClearCache, "", "jobinfo_msg");
                            // With the rate dialog type the loading state is left open for the
                            // next batch; otherwise it is closed here.
                            if (owner.messageList.jobsInfoDialogType != AppAsyncTask.emProcessDialogType.rate)
                                owner.messageList.runOnUiThread(new JobsInfoCloseLoading(this));
                            return;
                        }
                        if (batchControl.isReloadOnResume())
                            AppUtility.applyJobsInfoBatchControlState(owner.messageList, batchControl);
                    }
                } else if (infoJobsInfo.getStatus().equalsIgnoreCase("-2"))
                    owner.messageList.callReLogin();
                else
                    errMessage = infoJobsInfo.getMsg().equalsIgnoreCase("") ? owner.messageList.getResources().getString(R.string.err_JobsInfo_default) : 
                                 infoJobsInfo.getMsg();
            } else {
                errMessage = owner.messageList.getResources().getString(R.string.err_JobsInfo_default);
            }
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, (new StringBuilder()).append("ErrMsg=").append(errMessage).toString());
            if (errMessage.equalsIgnoreCase(""))
                errMessage = owner.messageList.getResources().getString(R.string.err_JobsInfo_default);
        }
        // This is reached on success as well as failure. AppUtility decides from the parsed
        // response, which may be null, and the requested job number whether batch state is
        // cleared.
        if (AppUtility.shouldClearJobsInfoBatchStateOnError(
                owner.messageList, infoJobsInfo, sSend_job_sn)) {
            AppUtility.clearJobSyncBatchState(owner.messageList);
        }
        // It runs before the isShowing check below, so any change it makes to the rate dialog is
        // already in effect when the error path is chosen.
        owner.messageList.clearJobsInfoStickyRateDialog();
        // While the rate dialog is visible, the error is only parked in owner.strErrMsg, and the
        // task code stays in mapTask.
        if (owner.messageList.rateDialog.isShowing()) {
            if (!errMessage.equalsIgnoreCase(""))
                owner.strErrMsg = errMessage;
        } else {
            // No-network failures and failures while not logged in are not kept for display.
            if (!errMessage.equalsIgnoreCase(""))
                if (!blnNoNetwork && owner.messageList.getIsLoginSucc()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, (new StringBuilder()).append("strMsg=").append(errMessage).toString());
                    owner.strErrMsg = errMessage;
                }
            owner.messageList.mapTask.remove(AppApiUtility.AppAsyncTaskCode.tc_JobsInfoTask.getCode());
            // The toast appears only after the last pending task finishes, and the field is then
            // cleared so it is not repeated.
            if (!owner.strErrMsg.equalsIgnoreCase("") && owner.messageList.mapTask.size() == 0) {
                owner.messageList.showToast(owner.strErrMsg, 80);
                owner.strErrMsg = "";
            }
        }
        owner.messageList.runOnUiThread(new JobsInfoCloseLoadingEnd(this));
        // Called after the close runnable is posted, with the unchanged false value.
        owner.messageList.setIsRunJobInfoRefresh(blnFinal);
    }

    /**
     * Shared handler that gives access to the list screen and to the strErrMsg used by all three
     * result threads.
     */
    final MessageListHandler owner;
    final Bundle bundle;
}
