package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import attend.AttendCallback;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoCancelJob;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetFormDataListByJob;
import com.zallalio.servicejdc.app.info.InfoGetJobAssignChangeList;
import com.zallalio.servicejdc.app.info.InfoGetJobCanDelAssignList;
import com.zallalio.servicejdc.app.info.InfoGetJobRequiredFlowFormList;
import com.zallalio.servicejdc.app.info.InfoGetJobTemplate;
import com.zallalio.servicejdc.app.info.InfoJobsInfo;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobNotFilledOut;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsListShowData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class schedule_detail extends AppBaseActivity implements
		AttendCallback {

	/**
	 * Log tag for this screen; used in every trace call below. Its initializer is not part of this
	 * declaration.
	 */
	public static final String TAG;

	/**
	 * Records which request was running when the server asked for a re-login. After a successful
	 * login the handler (case 10002) replays only resetJobsInfo, getJobDelAssignList,
	 * getFormDataByReplyID, cancelJob, getJobTemplateTask and copyTask. Every other value is set,
	 * but no request runs again after login.
	 */
	public enum NowJobAssignStatus {
		resetJobsInfo,
		getJobAddAssignList,
		getJobDelAssignList,
		getImage,
		getFormDataListByJob,
		getFormDataByReplyID,
		cancelJob,
		app_ConflictConfirm,
		upd_JobCust,
		getFlowDataDetail,
		getJobRequiredFlowFormList,
		getJobTemplateTask,
		copyTask,
		none
	}

	/**
	 * Request parameters kept so that case 11003 can pass them to showSignDetail together with the
	 * reply.
	 */
	private ParamGetDocDetail mParamGetDocDetail;

	private Context mContext;
	private Intent intent;
	private ItemJobsInfo itemJobsInfo;

	/************* property start *************/
	private AlertDialogHelper alertDialogHelper;
	/**
	 * Shared by the remove-assignee list (10048) and the reply-form list (10058). A new dialog is
	 * built only when this is null or not showing, so two of them never stack.
	 */
	private Dialog alertdig;
	/**
	 * Dismissed and cleared only after a job is cancelled successfully (case 10060).
	 */
	private Dialog alertdig_action;

	private AppMain appMain;

	/**
	 * Passed as-is when case 10040 starts the next batch of the jobs-info download.
	 */
	private AppAsyncTask.emProcessDialogType jobsInfoDialogType = AppAsyncTask.emProcessDialogType.none;
	private AppAsyncTask.GetJobTemplateTask getJobTemplateTask;

	/**
	 * Set to null at the start of cases 10048 and 10060 before they run. It stays null when a
	 * request fails, so a stale list is never reused.
	 */
	private List<ItemAssignUser> lstItemAssignUser_AllUser = null;
	/**
	 * Starts as an empty list, not null. Case 10048 replaces it only on success, so a failed call
	 * leaves the previous list in place.
	 */
	private List<ItemListData> lstItemListData_AllUser = new ArrayList<ItemListData>();

	private List<ItemReplyFormData> lstItemReplyFormData = null;
	private List<ItemListData> lstDataListItem_ReplyFormData = null;

	private List<ItemJobNotFilledOut> lstItemJobNotFilledOut = null;

	/**
	 * Put in front of the download progress text (10101) and reset to "" when the download dialog
	 * closes (10102).
	 */
	private String gstrDownLoad_FileName = "";
	/************* property end *************/

	/************* 提供 handler 暫存值使用 start *************/
	private ItemCancelJob itemCancelJob; // 取消工作 傳回來的值
	/************* 提供 handler 暫存值使用 end *************/

	// 提供 handler 暫存執行中的 reLogin 的 前一個 job code
	private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

	/**
	 * Progress dialog for attachment downloads. Cases 10101, 10102 and 10103 act only when it is
	 * non-null and the task code is tc_GetAttachFile.
	 */
	private AppBaseActivity.ProgressDialogHelper rateDialog;

	/**
	 * With gReply_id, holds the form and reply used by the last getFormDataByReplyID call, so it
	 * can be replayed after a re-login.
	 */
	private String gForm_id = "";
	private String gReply_id = "";

	// Handles the results posted back by the async tasks started from this screen
	private Handler handler = new Handler() {
		// Every reply follows the same pattern. A "0" status means success and "-2" means a
		// re-login is needed; any other status shows the server message, or a default text if that
		// message is empty. The result is shown only while nowJobAssignStatus is none, because a
		// re-login path sets a different value and leaves the loading indicator and dialogs to the
		// request that is replayed later.
		@Override
		public void handleMessage(Message msg) {
			final Bundle b = msg.getData();
			switch (msg.what) {
				// Login reply. If the login failed, startLogin is called again; isReLogin is true
				// only when the server status is "-2". On success, the request saved in
				// nowJobAssignStatus runs again with false as its last argument.
				case 10002: {
					boolean blnLoginStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strLoginErrMsg = b.getString("AsyncErrMsg");
					String strLoginResult = b.getString("AsyncData");

					if (blnLoginStatus) {
						InfoLoginApp itemInfoLoginApp = InfoLoginApp.convStringToItem(strLoginResult);
						boolean isReLogin;
						if (itemInfoLoginApp != null) {
							if (!itemInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
								isReLogin = itemInfoLoginApp.getStatus().equalsIgnoreCase("-2");
								strLoginErrMsg = itemInfoLoginApp.getMsg();
							} else {
								setLogin_SuccParam(itemInfoLoginApp);
								setCanAttachFileFlag(itemInfoLoginApp.getCan_attach_file());
								setIsLoginSucc(true);
								isReLogin = false;
							}
						} else {
							// A null parsed reply with an empty error text still has to reach
							// startLogin, so the default login error text is filled in here.
							if (strLoginErrMsg.equalsIgnoreCase("")) {
								strLoginErrMsg = getResources().getString(R.string.err_LOGIN_default);
							}
							isReLogin = false;
						}

						// strLoginErrMsg is reused for the server message. It stays empty only on
						// a "0" status, so only that path falls through to the replay below.
						if (!isEmptyString(strLoginErrMsg)) {
							startLogin(schedule_detail.this, strLoginErrMsg, isReLogin, strLoginResult);
							return;
						}

						// This has to be cleared before the replay, because the replayed request
						// may need to start its own re-login.
						setIsRunReLogin(false);
						// 重新登入後 重新執行前一個工作
						switch (nowJobAssignStatus) {
							case resetJobsInfo:
								resetJobsInfo(itemJobsInfo.getJob_sn(), false);
								break;
							case getJobDelAssignList:
								getJobDelAssignList(itemJobsInfo.getJob_sn(), false);
								break;
							case getFormDataByReplyID:
								getFormDataByReplyID(gForm_id, gReply_id, false);
								break;
							case cancelJob:
								cancelJobAction(itemCancelJob, false);
								break;
							case getJobTemplateTask:
								callGetTemplate(itemJobsInfo.getJob_sn(), "-1", false);
								break;
							case copyTask:
								callGetTemplate(itemJobsInfo.getJob_sn(), "-2", false);
								break;
							default:
								break;
						}
					}
				}
					break;

				// Attachment download result. An empty error text means success, and the file is
				// looked up by the ID that came back with the reply.
				case 14502:
					boolean blnGetFileStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetFileErrMsg = b.getString("AsyncErrMsg");
					String strFileID = b.getString("AsyncFileID");

					if (blnGetFileStatus) {
						isEmptyString(strGetFileErrMsg);
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_detail.TAG,
								"ErrMsg=" + strGetFileErrMsg);
						// A failure with no message would otherwise be treated as success by the
						// empty-text check below, so the default download error text is filled in
						// first.
						if (strGetFileErrMsg.equalsIgnoreCase("")) {
							strGetFileErrMsg = getResources().getString(
									AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
						}

					}
					if (strGetFileErrMsg.equalsIgnoreCase("")) {
						// SUCC

						showAttachAction(
								schedule_detail.this,
								getItemAppFile(strFileID));

					} else {
						alertDialogHelper
								.showMessageDialog(
										getResources().getString(
												R.string.dlg_ErrorTitle),
										strGetFileErrMsg, false,
										AlertDialogHelper.MessageType.alert);

					}
					break;

				// Jobs-info reply. It is handled on a worker thread because the database writes
				// and alarm scheduling are heavy. All UI work is sent back with runOnUiThread.
				case 10040:
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"[R-5293][Android][SD-11507] JobsInfoCallback.owner=schedule_detail");

					new Thread() {

						@Override
						public void run() {
							schedule_detail.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showLoading(schedule_detail.this,
											AppBaseActivity.LoadingMessage.msgLoadWaiting,
											false, null);
								}
							});

							boolean blnStatus = b.getBoolean("AsyncStatus");
							final boolean blnNoNetwork = b
									.getBoolean("AsyncNoNetwork");
							String strErrMsg = b.getString("AsyncErrMsg");
							b.getString("AsyncExecTime");
							String strData = b.getString("AsyncData");
							final String strJobSn = b
									.getString("AsyncJobSn");
							final String strAllExtInfo = b.getString("AsyncAllExtInfo", "");
							final String asyncUpdLastDttm = b.getString("AsyncUpdLastDttm", "");
							InfoJobsInfo itemInfoJobsInfo = null;
							// Cleared before parsing so that the final check can tell whether a
							// "-2" re-login took over this reply.
							nowJobAssignStatus = NowJobAssignStatus.none;
							if (blnStatus) {
								// 資料由暫存檔讀取
								if (strData
										.equalsIgnoreCase("jobinfo_schedule_detail")) {
									String strCacheDataFileName = "jobinfo_schedule_detail";
									File file1 = getCacheFile(schedule_detail.this,
											strCacheDataFileName);
									itemInfoJobsInfo = InfoJobsInfo.convStringToItem(file1);
									file1.delete();
								}

								if (itemInfoJobsInfo != null) {
									if (itemInfoJobsInfo.getStatus()
											.equalsIgnoreCase("0")) {

										boolean isSuccJobs = false;
										boolean isNeedSetAlarmUtility = false;

										// An empty jobs list still counts as saved. In that case
										// no alarms are scheduled, and the background process
										// below does not start.
										if (itemInfoJobsInfo.getJobs_info() != null
												&& itemInfoJobsInfo.getJobs_info()
												.size() > 0) {
											isSuccJobs = AppUtility.baseDBHelper
													.saveJobsInfo(itemInfoJobsInfo
																	.getJobs_info(),
															itemInfoJobsInfo
																	.getJobs()
																	.toString());
											isNeedSetAlarmUtility = true;
										} else {
											isSuccJobs = true;
										}

										if (isSuccJobs) {

											if (isNeedSetAlarmUtility) {
												// If an alarm fails to schedule, a toast is shown
												// and processing continues. The database writes that
												// follow still happen.
												try {
													for (int intPos = 0; intPos < itemInfoJobsInfo
															.getJobs_info().size(); intPos++) {
														AppUtility.alarmUtility
																.setJobAlarm(itemInfoJobsInfo.getJobs_info()
																		.get(intPos));

													}

													AppUtility.alarmUtility
															.registerAlarms();

												} catch (Exception e) {
													showToast(
															getResources()
																	.getString(
																			R.string.alarm_set_fail), Gravity.BOTTOM);

												}
											}

											boolean isSuccCusts = AppUtility.baseDBHelper.saveCustsInfo(itemInfoJobsInfo.getCusts_info());
											if (isSuccCusts) {
												AppUtility.setFlag_job_show_cust_mobilephoneFinish(
														mContext);

											}
											// Runs whether or not saveCustsInfo succeeded. Only
											// the mobile-phone flag depends on that result.
											AppUtility.baseDBHelper.refreshCustsInfo(itemInfoJobsInfo.getCusts_info());

											boolean isSuccEquInfos = true;
											if (itemInfoJobsInfo.getEqu_infos() != null
													&& itemInfoJobsInfo.getEqu_infos().size() > 0) {
												isSuccEquInfos = AppUtility.baseDBHelper.saveEquInfos(itemInfoJobsInfo
														.getEqu_infos());
												AppUtility.baseDBHelper.refreshEquInfos(itemInfoJobsInfo.getEqu_infos());
											}

											if (itemInfoJobsInfo.getJobsListShowData() != null) {
												appMain.setParam(AppUtility.ParamKey.jobs_list_show_data_save, ItemJobsListShowData
																.convItemToString(itemInfoJobsInfo
																		.getJobsListShowData()),
														true, false);
											}


											appMain.setParam(AppUtility.ParamKey.pi_job_can_reportback_save,
													itemInfoJobsInfo.getPi_job_can_reportback(),
													true, false);

											boolean isSuccJobFormInfo = true;
											boolean hasJobFormInfo = false;
											if (itemInfoJobsInfo.getJobs_form_info() != null &&
													itemInfoJobsInfo.getJobs_form_info().size() > 0) {
												isSuccJobFormInfo = AppUtility.baseDBHelper.saveJobsFormInfo(itemInfoJobsInfo.getJobs_form_info()
																, true);
												hasJobFormInfo = true;
											}
											// The background process starts only when this reply
											// brought both jobs and form info.
											if (isNeedSetAlarmUtility && hasJobFormInfo) {
												AppUtility.callBackgroundProcess.startBackgroundProcess(true);
											}

											AppUtility.JobsInfoBatchControl jobsInfoBatchControl =
													AppUtility.handleJobsInfoBatchControl(
															schedule_detail.this, itemInfoJobsInfo, strJobSn, strAllExtInfo, asyncUpdLastDttm);
											// Batch control decides what happens next. Clear-cache
											// applies its state and replaces the error text with
											// the token. The sync time is saved only for the
											// final, non-progress, cancelable pass where every
											// save succeeded and the reply has no job serial, so
											// later queries continue from this server time.
											if (jobsInfoBatchControl.isClearCache()) {
												AppUtility.applyJobsInfoBatchControlState(schedule_detail.this,
														jobsInfoBatchControl);
												strErrMsg = jobsInfoBatchControl.getToken();
											} else if (!jobsInfoBatchControl.isShowProgress()
													&& jobsInfoBatchControl.isCancelable()
													&& isSuccCusts
													&& isSuccJobFormInfo
													&& isSuccEquInfos
													&& isEmptyString(strJobSn)) {
												TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-sSend_job_sn=" + strJobSn);
												String strUpdateTbTaskMasterTime = itemInfoJobsInfo.getServer_dttm();
												appMain.setParam(AppUtility.ParamKey.update_tb_task_master_time_save,
														strUpdateTbTaskMasterTime, true, false);
											}

											String strDel = "";
											String strJobsSaveNew = appMain.getParam(
													AppUtility.ParamKey.schedule_list_jobs_savep, true);
											JSONArray arrUnFinishJobs = itemInfoJobsInfo.getJobs();
											String strJobs = "";
											if (arrUnFinishJobs != null) {
												strJobs = arrUnFinishJobs
														.toString();
											}

											// 刪除 已完成但未同步到server端 的工作
											if (!strJobsSaveNew.equalsIgnoreCase(strJobs)) {
												strDel = AppUtility.dataprocess.getDelJobSns(arrUnFinishJobs);
												appMain.setParam(AppUtility.ParamKey.schedule_list_jobs_savep,
														strJobs, true, true);
											}

											TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
													"MSG_SET_JobsInfo_BACK-8");
											Intent intent = new Intent("JobDataRefresh");
											// refresh 指定 行程JobSn
											if (itemInfoJobsInfo.getJobs_info().size() > 0) {
												String strJobsns = "";
												for (int intPos = 0; intPos < itemInfoJobsInfo.getJobs_info().size(); intPos++) {
													strJobsns += itemInfoJobsInfo.getJobs_info().get(intPos).getJob_sn() + AppConfig.strDOT;
												}
												if (!strJobsns.equalsIgnoreCase("")) {
													intent.putExtra("EXTRA_JOBSN", strJobsns);
												}
											}
											if (!strDel.equalsIgnoreCase("")) {
												intent.putExtra("EXTRA_DEL_JOBSN", strDel);
											}

											AppBroadcast.sendAppBroadcast(
													mContext, intent);

											// More batches remain. The next jobs-info task starts
											// with the current time, the sync start date and the
											// saved query time. This reply returns early without
											// closing the loading indicator, because the next
											// task's reply handles that.
											if (jobsInfoBatchControl.isShowProgress()) {
												AppUtility.applyJobsInfoBatchControlState(schedule_detail.this,
														jobsInfoBatchControl);
												String jobsInfoStartDttm = DateTimeUtility
														.formatDateTime(new Date());
												String jobsInfoEndDttm = getSyncStartDate();
												String jobsInfoQueryDttm =
														appMain.getParam(AppUtility.ParamKey.update_tb_task_master_time_save, false);
												String jobsInfoUpdLastDttm =
														AppUtility.getJobsInfoUpdLastDttmParam(schedule_detail.this, jobsInfoQueryDttm, "");
												startJobsInfoTask(jobsInfoDialogType, jobsInfoStartDttm, jobsInfoEndDttm, jobsInfoUpdLastDttm,
														"", "jobinfo_schedule_detail");
												return;
											}

											if (jobsInfoBatchControl.isReloadOnResume()) {
												AppUtility.applyJobsInfoBatchControlState(schedule_detail.this,
														jobsInfoBatchControl);
											}

										}
									} else if (itemInfoJobsInfo.getStatus()
											.equalsIgnoreCase("-2")) { // 重新登入
										nowJobAssignStatus = NowJobAssignStatus.resetJobsInfo;
										reLoginBack(schedule_detail.this,
												handler);

									} else {
										String strMsg = itemInfoJobsInfo
												.getMsg();
										if (strMsg.equalsIgnoreCase("")) {
											strErrMsg = getResources()
													.getString(
															R.string.err_JobsInfo_default);
										} else {
											strErrMsg = strMsg;
										}
									}
								} else {
									strErrMsg = getResources()
											.getString(
													R.string.err_JobsInfo_default);
								}

							} else {
								if (strErrMsg.equalsIgnoreCase("")) {
									strErrMsg = getResources()
											.getString(
													R.string.err_JobsInfo_default);
								}

							}
							if (AppUtility.shouldClearJobsInfoBatchStateOnError(
									schedule_detail.this, itemInfoJobsInfo, strJobSn)) {
								AppUtility.clearJobSyncBatchState(schedule_detail.this);
							}

							// Skipped when a re-login was started. If the network was down, no
							// error dialog is shown, but the screen still refreshes and the
							// loading indicator closes.
							if (nowJobAssignStatus == NowJobAssignStatus.none) {
								final String strMsg_f = strErrMsg;
								schedule_detail.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (!strMsg_f
												.equalsIgnoreCase("")
												&& !blnNoNetwork) {
											alertDialogHelper
													.showMessageDialog(
															getResources().getString(R.string.dlg_ErrorTitle),
															strMsg_f, false, AlertDialogHelper.MessageType.alert);
										}

										refresh();

										closeLoading();

									}
								});

							}

						}
					}.start();

					break;

				// Reply listing the assignees that can be removed. The users are built into a
				// JSON-like string and parsed with ItemListData.convStringToList. For example,
				// user "7" named "Amy" with ID "a1" gives
				// {'key':'7','subject':'Amy(a1)','is_select':false}, and entries after the first
				// are joined by AppConfig.strDOT.
				case 10048: {

					lstItemAssignUser_AllUser = null;

					boolean blnGetJobDelAssignListStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetJobDelAssignListErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnGetJobDelAssignListStatus) {

						InfoGetJobCanDelAssignList itemInfoGetJobCanDelAssignList = InfoGetJobCanDelAssignList
								.convStringToItem(strResult);

						if (itemInfoGetJobCanDelAssignList != null) {
							if (itemInfoGetJobCanDelAssignList.getStatus().equalsIgnoreCase("0")) {

								// The loop below assumes getData() returns a list on a "0" status.
								lstItemAssignUser_AllUser = itemInfoGetJobCanDelAssignList.getData();

								String strUsers = "[";
								for (int intPos = 0; intPos < lstItemAssignUser_AllUser.size(); intPos++) {
									ItemAssignUser itemAssignUser = lstItemAssignUser_AllUser.get(intPos);
									strUsers = strUsers + (intPos > 0 ? AppConfig.strDOT : "")
											+ "{'key':'" + itemAssignUser.getUser_sn()
											+ "','subject':'" + itemAssignUser.getUser_name()
											+ "(" + itemAssignUser.getUser_id()
											+ ")','is_select':false}";
								}
								strUsers = strUsers + "]";
								lstItemListData_AllUser = ItemListData.convStringToList(strUsers);

							} else if (itemInfoGetJobCanDelAssignList.getStatus().equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.getJobDelAssignList;
								reLoginBack(schedule_detail.this, handler);

							} else {
								String strMsg = itemInfoGetJobCanDelAssignList.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strGetJobDelAssignListErrMsg = getResources().getString(
											R.string.err_GetJobCanDelAssignList_default);
								} else {
									strGetJobDelAssignListErrMsg = strMsg;
								}
							}
						} else {
							strGetJobDelAssignListErrMsg = getResources().getString(
									R.string.err_GetJobCanDelAssignList_default);
						}

					} else {
						if (strGetJobDelAssignListErrMsg.equalsIgnoreCase("")) {
							strGetJobDelAssignListErrMsg = getResources().getString(
									R.string.err_GetJobCanDelAssignList_default);
						}
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strGetJobDelAssignListErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetJobDelAssignListErrMsg, false, AlertDialogHelper.MessageType.alert);
						} else if (lstItemListData_AllUser == null
								|| lstItemListData_AllUser.size() <= 0) {
							showToast(
									getResources().getString(
											R.string.schedule_Detail_msg_query_nodata),
									Gravity.BOTTOM);
						} else if (alertdig == null || !alertdig.isShowing()) {
							String strTitle_del_assigned = getResources().getString(
									R.string.schedule_Detail_del_assigned_title);
							alertdig = new DialogFactory().createListSelectDialog(
									schedule_detail.this, strTitle_del_assigned,
									lstItemListData_AllUser,
									handler_RemoveUser,
									false, false, 3);
							alertdig.show();
						}
					}
				}
					break;

				// Required-flow-form check. It moves on to checkPubLinFinish only when every
				// required form is filled. Any unfilled form stops it with an error dialog.
				case 10068: {

					boolean blnGetJobRequiredFlowFormListStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetJobRequiredFlowFormListErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnGetJobRequiredFlowFormListStatus) {

						InfoGetJobRequiredFlowFormList itemInfoGetJobRequiredFlowFormList = InfoGetJobRequiredFlowFormList
								.convStringToItem(strResult);

						if (itemInfoGetJobRequiredFlowFormList != null) {
							if (itemInfoGetJobRequiredFlowFormList.getStatus().equalsIgnoreCase("0")) {

								lstItemJobNotFilledOut = itemInfoGetJobRequiredFlowFormList.getLstNotFill();

							} else if (itemInfoGetJobRequiredFlowFormList.getStatus().equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.getJobRequiredFlowFormList;
								// After a re-login, getJobRequiredFlowFormList is not replayed
								// (case 10002 does not handle it).
								reLoginBack(mContext, handler);

							} else {
								String strMsg = itemInfoGetJobRequiredFlowFormList.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strGetJobRequiredFlowFormListErrMsg = getResources().getString(
											R.string.err_GetJobRequiredFlowFormList_default);
								} else {
									strGetJobRequiredFlowFormListErrMsg = strMsg;
								}
							}
						} else {
							strGetJobRequiredFlowFormListErrMsg = getResources().getString(
									R.string.err_GetJobRequiredFlowFormList_default);
						}

					} else {
						if (strGetJobRequiredFlowFormListErrMsg.equalsIgnoreCase("")) {
							strGetJobRequiredFlowFormListErrMsg = getResources().getString(
									R.string.err_GetJobRequiredFlowFormList_default);
						}
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strGetJobRequiredFlowFormListErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetJobRequiredFlowFormListErrMsg, false, AlertDialogHelper.MessageType.alert);
						} else if (lstItemJobNotFilledOut != null
								&& lstItemJobNotFilledOut.size() > 0) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									getResources().getString(R.string.schedule_detail_flow_not_finish),
									false, AlertDialogHelper.MessageType.alert);
						} else {
							checkPubLinFinish(!isTaskClosedWithSpecifiedFormSeparated());
						}
					}
				}
					break;

				// Document-detail reply. Parsing is wrapped in a try block so that a very large
				// reply (OutOfMemoryError) or a malformed one becomes an error message instead of
				// a crash. The OOM case adds "(OOM)" to the message.
				case 11003: {

					boolean blnGetDocDetailStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetDocDetailErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					InfoGetDocDetail itemInfoGetDocDetail = null;
					if (blnGetDocDetailStatus) {
						try {
							itemInfoGetDocDetail = InfoGetDocDetail.convStringToItem(strResult);

							if (itemInfoGetDocDetail != null) {
								if (itemInfoGetDocDetail.getStatus().equalsIgnoreCase("0")) {
									// SUCC
								} else if (itemInfoGetDocDetail.getStatus().equalsIgnoreCase("-2")) {
									// 重新登入
									nowJobAssignStatus = NowJobAssignStatus.getFlowDataDetail;
									reLoginBack(schedule_detail.this, handler);
								} else {
									String strMsg = itemInfoGetDocDetail.getMsg();
									if (strMsg.equalsIgnoreCase("")) {
										strGetDocDetailErrMsg = getResources().getString(
												AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
									} else {
										strGetDocDetailErrMsg = strMsg;
									}
								}
							} else {
								strGetDocDetailErrMsg = getResources().getString(
										AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
							}
						} catch (OutOfMemoryError oomError) {
							strGetDocDetailErrMsg = getResources().getString(
									AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg())
									+ "(OOM)";
						} catch (Exception e) {
							strGetDocDetailErrMsg = getResources().getString(
									AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"ErrMsg=" + strGetDocDetailErrMsg);
						if (isEmptyString(strGetDocDetailErrMsg)) {
							strGetDocDetailErrMsg = getResources().getString(
									AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
						}
					}

					// No closeLoading here, unlike the other cases. The error dialog is created
					// with its cancelable flag set to true.
					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						if (!isEmptyString(strGetDocDetailErrMsg)) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetDocDetailErrMsg, true, AlertDialogHelper.MessageType.alert);
						} else {
							showSignDetail(mParamGetDocDetail, itemInfoGetDocDetail);
						}
					}
				}
					break;

				// Template reply, used both for renewing and copying a job. Case 10002 replays it
				// with "-1" for a template and "-2" for a copy.
				case 15501: {

					boolean blnGetJobTemplateStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetJobTemplateErrMsg = b.getString("AsyncErrMsg");
					String strDefaultErrMsg = getResources().getString(
							AppApiUtility.AppAsyncTaskCode.tc_GetJobTemplate.getErrMsg());
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnGetJobTemplateStatus) {

						InfoGetJobTemplate itemInfoGetJobTemplate = InfoGetJobTemplate.convStringToItem(strResult);

						if (itemInfoGetJobTemplate != null) {
							if (itemInfoGetJobTemplate.getStatus().equalsIgnoreCase("0")) {

								showReNewJob(itemInfoGetJobTemplate.getSrc_job_sn(),
										itemInfoGetJobTemplate.getTemplate_info(),
										itemInfoGetJobTemplate.getCustom_SLA());

							} else if (itemInfoGetJobTemplate.getStatus().equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.getJobTemplateTask;
								reLoginBack(schedule_detail.this, handler);

							} else if (!itemInfoGetJobTemplate.getMsg().equalsIgnoreCase("")) {
								strGetJobTemplateErrMsg = itemInfoGetJobTemplate.getMsg();
							} else {
								strGetJobTemplateErrMsg = strDefaultErrMsg;
							}
						} else {
							strGetJobTemplateErrMsg = strDefaultErrMsg;
						}

					} else if (strGetJobTemplateErrMsg.equalsIgnoreCase("")) {
						strGetJobTemplateErrMsg = strDefaultErrMsg;
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strGetJobTemplateErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetJobTemplateErrMsg, false, AlertDialogHelper.MessageType.alert);
						}
					}
				}
					break;

				// Assign-change list. On success, the project and user-group lists are stored
				// before the assign-change page opens, and that page receives the user list.
				case 15630: {

					lstItemAssignUser_AllUser = null;

					boolean blnGetJobAssignChangeListStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetJobAssignChangeListErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnGetJobAssignChangeListStatus) {

						InfoGetJobAssignChangeList itemInfoGetJobAssignChangeList = InfoGetJobAssignChangeList
								.convStringToItem(strResult);

						if (itemInfoGetJobAssignChangeList != null) {
							if (itemInfoGetJobAssignChangeList.getStatus().equalsIgnoreCase("0")) {

								lstItemAssignUser_AllUser = itemInfoGetJobAssignChangeList.getData();
								setProjectList(itemInfoGetJobAssignChangeList.getProj());
								setUsergroupList(itemInfoGetJobAssignChangeList.getUsergroup());
								launchScheduleJobAssignChangePage(lstItemAssignUser_AllUser,
										itemInfoGetJobAssignChangeList.getJob_assignlist());

							} else if (itemInfoGetJobAssignChangeList.getStatus().equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.getJobAddAssignList;
								reLoginBack(schedule_detail.this, handler);

							} else {
								String strMsg = itemInfoGetJobAssignChangeList.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strGetJobAssignChangeListErrMsg = getResources().getString(
											R.string.err_GetJobAssignList_default);
								} else {
									strGetJobAssignChangeListErrMsg = strMsg;
								}
							}
						} else {
							strGetJobAssignChangeListErrMsg = getResources().getString(
									R.string.err_GetJobAssignList_default);
						}

					} else if (strGetJobAssignChangeListErrMsg.equalsIgnoreCase("")) {
						strGetJobAssignChangeListErrMsg = getResources().getString(
								R.string.err_GetJobAssignList_default);
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strGetJobAssignChangeListErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetJobAssignChangeListErrMsg, false, AlertDialogHelper.MessageType.alert);
						}
					}
				}
					break;

				// List of form replies for the job. The dialog opens only when the converted list
				// has entries; an empty list shows a toast instead.
				case 10058: {

					lstItemReplyFormData = null;

					boolean blnGetFormDataListByJobStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetFormDataListByJobErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnGetFormDataListByJobStatus) {

						InfoGetFormDataListByJob itemInfoGetFormDataListByJob = InfoGetFormDataListByJob
								.convStringToItem(strResult);

						if (itemInfoGetFormDataListByJob != null) {
							if (itemInfoGetFormDataListByJob.getStatus()
									.equalsIgnoreCase("0")) {

								lstItemReplyFormData = itemInfoGetFormDataListByJob.getData();

								lstDataListItem_ReplyFormData = convertDataListItem_ReplyFormData(lstItemReplyFormData);

							} else if (itemInfoGetFormDataListByJob.getStatus()
									.equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.getFormDataListByJob;
								// Case 10002 does not replay getFormDataListByJob, so this request
								// does not run again after a re-login.
								reLoginBack(schedule_detail.this, handler);

							} else {
								String strMsg = itemInfoGetFormDataListByJob.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strGetFormDataListByJobErrMsg = getResources().getString(
											R.string.err_GetFormDataListByJob_default);
								} else {
									strGetFormDataListByJobErrMsg = strMsg;
								}
							}
						} else {
							strGetFormDataListByJobErrMsg = getResources().getString(
									R.string.err_GetFormDataListByJob_default);
						}

					} else {
						if (strGetFormDataListByJobErrMsg.equalsIgnoreCase("")) {
							strGetFormDataListByJobErrMsg = getResources().getString(
									R.string.err_GetFormDataListByJob_default);
						}

					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strGetFormDataListByJobErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetFormDataListByJobErrMsg, false, AlertDialogHelper.MessageType.alert);
						} else {
							if (lstDataListItem_ReplyFormData != null
									&& lstDataListItem_ReplyFormData.size() > 0) {

								if (alertdig == null || !alertdig.isShowing()) {
									String strTitle_del_assigned = getResources().getString(
											R.string.schedule_Detail_form_queryList);
									alertdig = new DialogFactory().createPlainListDialog(
											schedule_detail.this, strTitle_del_assigned,
											lstDataListItem_ReplyFormData,
											handler_ReplyFormData,
											3);
									alertdig.show();
								}
							} else {
								showToast(
										getResources().getString(
												R.string.schedule_Detail_msg_query_form_nodata),
										Gravity.BOTTOM);

							}

						}
					}
				}
					break;

				// Single form reply. The preview is built from the locally stored form definition.
				// If that definition is missing or has no groups, an error is shown instead of a
				// preview.
				case 10059: {

					lstItemReplyFormData = null;

					boolean blnGetFormDataByReplyIDStatus = b
							.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetFormDataByReplyIDErrMsg = b
							.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");
					String strFormID = b.getString("AsyncFormID");
					String strReplyCode = b.getString("AsyncReplyCode");

					nowJobAssignStatus = NowJobAssignStatus.none;

					if (blnGetFormDataByReplyIDStatus) {
						try {
							InfoGetFormDataByReplyID itemInfoGetFormDataByReplyID = InfoGetFormDataByReplyID
									.convStringToItem(strResult);

							if (itemInfoGetFormDataByReplyID != null) {
								if (itemInfoGetFormDataByReplyID.getStatus()
										.equalsIgnoreCase("0")) {

									List<ItemJobFormValue> lstItemJobFormValue = itemInfoGetFormDataByReplyID
											.getData();

									// A null data list on a "0" status is treated as having no
									// form data and shows a toast.
									if (lstItemJobFormValue != null) {
										ItemDynamicForm mDynamicForm;
										mDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);

										List<ItemDynamicGroup> lstItemDynamicGroup = mDynamicForm != null
												? mDynamicForm.getGroups() : null;
										if (lstItemDynamicGroup != null
												&& lstItemDynamicGroup.size() > 0) {
											ItemJobForm mJobForm = new ItemJobForm();

											mJobForm.setJob_sn(itemJobsInfo
													.getJob_sn());
											mJobForm.setForm_id(strFormID);
											mJobForm.setApp_value(lstItemJobFormValue);
											mJobForm.setRelation_custcode(itemInfoGetFormDataByReplyID
													.getRelation_custcode());

											showPreView(mDynamicForm,
													mJobForm,
													strReplyCode);
										} else {
											alertDialogHelper
													.showMessageDialog(
															getResources()
																	.getString(R.string.dlg_ErrorTitle),
															getResources()
																	.getString(R.string.err_forms_empty_title),
															false,
															AlertDialogHelper.MessageType.alert);

										}

									} else {

										showToast(
												getResources()
														.getString(R.string.schedule_Detail_msg_query_form_nodata),
												Gravity.BOTTOM);
									}

								} else if (itemInfoGetFormDataByReplyID
										.getStatus()
										.equalsIgnoreCase("-2")) {
									// 重新登入
									nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;
									reLoginBack(schedule_detail.this,
											handler);

								} else {
									String strMsg = itemInfoGetFormDataByReplyID
											.getMsg();
									if (strMsg.equalsIgnoreCase("")) {
										strGetFormDataByReplyIDErrMsg = getResources()
												.getString(
														R.string.err_GetFormDataByReplyID_default);
									} else {
										strGetFormDataByReplyIDErrMsg = strMsg;
									}
								}
							} else {
								strGetFormDataByReplyIDErrMsg = getResources()
										.getString(
												R.string.err_GetFormDataByReplyID_default);
							}
						} catch (OutOfMemoryError oomError) {
							strGetFormDataByReplyIDErrMsg = getResources()
									.getString(R.string.err_GetFormDataByReplyID_default)
									+ "(OOM)";
						} catch (Exception e) {
							strGetFormDataByReplyIDErrMsg = getResources()
									.getString(R.string.err_GetFormDataByReplyID_default);
						}
					} else {
						if (isEmptyString(strGetFormDataByReplyIDErrMsg)) {
							strGetFormDataByReplyIDErrMsg = getResources()
									.getString(R.string.err_GetFormDataByReplyID_default);
						}
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!isEmptyString(strGetFormDataByReplyIDErrMsg)) {
							alertDialogHelper
									.showMessageDialog(getResources()
													.getString(
															R.string.dlg_ErrorTitle),
											strGetFormDataByReplyIDErrMsg, false,
											AlertDialogHelper.MessageType.alert);
						}
					}

				}
					break;

				// Cancel-job reply. The updated job is written to the database, its alarm is reset
				// and listeners are notified. If the database update fails, that counts as an
				// error even though the server succeeded.
				case 10060: {

					boolean blnCancelJobStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strCancelJobErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnCancelJobStatus) {

						InfoCancelJob itemInfoCancelJob = InfoCancelJob.convStringToItem(strResult);

						if (itemInfoCancelJob != null) {
							if (itemInfoCancelJob.getStatus().equalsIgnoreCase("0")) {

								ItemJobsInfo itemCancelJobInfo = itemInfoCancelJob.getJob_info();
								// A "0" status with no job info still counts as success, so the
								// toast is shown and the dialog is dismissed.
								if (itemCancelJobInfo != null) {
									String strJobsSave = appMain.getParam(
											AppUtility.ParamKey.schedule_list_jobs_savep, true);
									if (AppUtility.baseDBHelper.updateJobInfo(itemCancelJobInfo, strJobsSave)) {
										AppUtility.alarmUtility.setJobAlarm(itemCancelJobInfo);
										AppUtility.alarmUtility.registerAlarms();
										Intent intent = new Intent("JobDataRefresh");
										intent.putExtra("EXTRA_JOBSN",
												itemCancelJobInfo.getJob_sn() + AppConfig.strDOT);
										AppBroadcast.sendAppBroadcast(mContext, intent);
									} else {
										strCancelJobErrMsg = getResources().getString(
												R.string.err_CancelJob_default);
									}
								}

							} else if (itemInfoCancelJob.getStatus().equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.cancelJob;
								reLoginBack(schedule_detail.this, handler);

							} else {
								String strMsg = itemInfoCancelJob.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strCancelJobErrMsg = getResources().getString(
											R.string.err_CancelJob_default);
								} else {
									strCancelJobErrMsg = strMsg;
								}
							}
						} else {
							strCancelJobErrMsg = getResources().getString(
									R.string.err_CancelJob_default);
						}

					} else if (strCancelJobErrMsg.equalsIgnoreCase("")) {
						strCancelJobErrMsg = getResources().getString(
								R.string.err_CancelJob_default);
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strCancelJobErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strCancelJobErrMsg, false, AlertDialogHelper.MessageType.alert);
						} else {
							showToast(
									getResources().getString(
											R.string.schedule_Detail_msg_cancel_job_success),
									Gravity.BOTTOM);
							if (alertdig_action != null) {
								alertdig_action.dismiss();
								alertdig_action = null;
							}
							// Cleared only on success, so the cancel request can be replayed after
							// a re-login.
							itemCancelJob = null;
						}
					}
				}
					break;

				// Download progress start. A null or unknown task code is mapped to tc_None so
				// that the comparison below is never made against null.
				case 10101: {

					AppApiUtility.AppAsyncTaskCode rateCode = null;
					if (b.containsKey("AsyncTask")) {
						rateCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
					}

					int intRate = 0;
					if (b.containsKey("AsyncDialogRate")) {
						intRate = b.getInt("AsyncDialogRate");
					}

					if (rateCode == null) {
						rateCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}

					if (rateCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile
							&& rateDialog != null) {

						rateDialog
								.showProgressDialogForCode(
										"",
										rateCode,
										gstrDownLoad_FileName
												+ getResources()
												.getString(
														rateCode.getLoadMsg()),
										0, intRate);
						return;
					}

				}

					break;

				// Download progress end. The dialog closes and the file-name prefix is reset so
				// the next download starts clean.
				case 10102: {

					AppApiUtility.AppAsyncTaskCode rateCode = null;
					if (b.containsKey("AsyncTask")) {
						rateCode = AppApiUtility.AppAsyncTaskCode
								.getAppAsyncTaskCode(b.getString("AsyncTask"));
					}

					if (rateCode == null) {
						rateCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}

					if (rateCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile
							&& rateDialog != null) {
						rateDialog
								.closeRateDialogForTask(rateCode);
						gstrDownLoad_FileName = "";
						return;
					}
				}
					break;

				case 10103: {

					AppApiUtility.AppAsyncTaskCode rateCode = null;
					if (b.containsKey("AsyncTask")) {
						rateCode = AppApiUtility.AppAsyncTaskCode
								.getAppAsyncTaskCode(b.getString("AsyncTask"));
					}

					if (rateCode == null) {
						rateCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}

					int intRate = 0;
					if (b.containsKey("AsyncDialogRate")) {
						intRate = b.getInt("AsyncDialogRate");
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

					// Progress is updated only while the dialog is tracking a rate. This ignores
					// updates that arrive before the dialog starts or after it closes.
					if (rateCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile
							&& rateDialog != null
							&& rateDialog.isRateTracking()) {
						rateDialog.setRateForTask(rateCode, intRate);
					}
				}
					break;

				default:
					break;

			}

		}

	};

}
