package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.equipment.equipment_data_detail;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobStatus;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import java.util.ArrayList;
import java.util.List;

// Schedule management detail activity: among other things it builds and starts
// the job status update screens, opens the equipment detail screen, and loads
// attachment images with their progress and status handling.
public class schedule_manage_detail extends AppBaseActivity {
	public static final String TAG;

	// 圖片處理
	private ImageFileUtility imageFileUtility;

	// Thread
	private Thread mThread_Action;
	private AppAsyncTask.GetImageTask getImageTask; // 圖片Task
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();

	// Object
	private ItemJobsInfo itemJobsInfo;

	private boolean isFromFlow = false;

	// 下載圖片用
	private String gsImageFilePath = "";
	private Intent intent;
	private Bundle bundle;

	// 工單覆核狀態
	private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

	public enum emFunSet {
		NoFun("NoFun", 0), // 無功能
		Manager("Manager", 1), // 管理者
		Equipment("Equipment", 2); // 設備認證碼

		private String code;
		private int index;

		// 建構子，必須是private
		private emFunSet(String code, int idx) {
			this.code = code;
			this.index = idx;
		}

		/**
		 * Matching ignores case; an unknown code returns null.
		 */
		public static emFunSet getCallFromByCode(String pCode) {
			for (emFunSet callFrom : values()) {
				if (callFrom.getCode().equalsIgnoreCase(pCode)) {
					return callFrom;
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

		public void setCode(String code) {
			this.code = code;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	public enum NowJobAssignStatus {
		getJobAddAssignList, /* 取得可指定人員 */
		addJobAssign, /* 新增工單指定人員 */
		addJobAssignSelf, /* 設備主動領取工單 */
		getJobDelAssignList, /* 取得工單可移除人員 */
		cancelJob, /* 工單取消退件 */
		getJobDetailForManager, /* 依據工單取得工單單頭 */
		getImage, /* 圖片下載 */
		getFormDataListByJob, /* 依據工單資訊取得適用表單內容 */
		getFormDataByReplyID, /* 依據表單答案序號取得該表單內容 */
		app_ConflictConfirm, /* 執行時間與其他項目衝突時的判斷 */
		getJobTemplateTask, /* 查詢任務範本 */
		copyTask, /* 複製為任務範本 */
		none
	}

	public void showSendBackJobDialog() {

		final ParamUpdJobStatus paramUpdJobStatus = new ParamUpdJobStatus();

		if (itemJobsInfo != null) {
			paramUpdJobStatus.setJob_sn(itemJobsInfo.getJob_sn());
			// Send-back always submits status P, whatever the job's current status is.
			paramUpdJobStatus
					.setJob_status(ItemJobsInfo.JobStatusCode.P.getCode());
			paramUpdJobStatus.setJob_proc_status_sn(itemJobsInfo
					.getJob_proc_status_sn());
			paramUpdJobStatus.setJob_proc_status_desc(itemJobsInfo
					.getJob_proc_status_desc());

			List<ItemAppBaseCode> itemAppBaseCodeList = AppUtility.baseDBHelper
					.getBaseCodeListByType(ItemAppBaseCode.BaseCodeType.proc_status);
			// The stored description is replaced by the localized base-code name when the key
			// matches, ignoring case; with no list, an empty key or no match, the job's own
			// description is kept.
			if ((itemAppBaseCodeList != null)
					&& (!isEmptyString(paramUpdJobStatus
							.getJob_proc_status_sn()))) {
				for (int i = 0; i < itemAppBaseCodeList.size(); i++) {
					if (paramUpdJobStatus.getJob_proc_status_sn()
							.equalsIgnoreCase(
									itemAppBaseCodeList.get(i).getCode_key())) {
						paramUpdJobStatus
								.setJob_proc_status_desc(itemAppBaseCodeList
										.get(i).getCode_name());
						break;
					}
				}
			}

			// 設定呼叫端
			paramUpdJobStatus.setApp_call_activity(TAG);

			showLoading(schedule_manage_detail.this,
					LoadingMessage.msgProcessWaiting, false, null);

			final String sParamData = ParamUpdJobStatus
					.convItemToString(paramUpdJobStatus);

			// Create a new Thread
			mThread_Action = new Thread() {
				// The activity is started from a worker thread, but closeLoading touches the UI,
				// so it is posted back with runOnUiThread.
				public void run() {
					Bundle bundle = new Bundle();
					Intent itent = new Intent();
					bundle.putString("BUNDLE_P_PARAM_UPD_JOB_STATUS",
							sParamData);
					bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
					itent.putExtras(bundle);
					itent.setClass(schedule_manage_detail.this,
							schedule_detail_send_back_job.class);

					// Request code 400 identifies the send-back screen when its result returns;
					// 401 and 8503 do the same for the other two screens.
					startActivityForResult(itent, 400);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeLoading();
						}
					});
				}
			};
			mThread_Action.start();
		} else {
			String strMsg = getResources().getString(
					R.string.schedule_Detail_msg_change_job_time_jobempty);
			showToast(strMsg, Gravity.BOTTOM);
		}
	}

	public void showUpdateJobProcStatusPage() {

		final ParamUpdJobStatus paramUpdJobStatus = new ParamUpdJobStatus();

		if (itemJobsInfo != null) {
			paramUpdJobStatus.setJob_sn(itemJobsInfo.getJob_sn());
			paramUpdJobStatus.setJob_proc_status_sn(itemJobsInfo
					.getJob_proc_status_sn());
			paramUpdJobStatus.setJob_proc_status_desc(itemJobsInfo
					.getJob_proc_status_desc());

			List<ItemAppBaseCode> itemAppBaseCodeList = AppUtility.baseDBHelper
					.getBaseCodeListByType(ItemAppBaseCode.BaseCodeType.proc_status);
			if ((itemAppBaseCodeList != null)
					&& (!isEmptyString(paramUpdJobStatus
							.getJob_proc_status_sn()))) {
				for (int i = 0; i < itemAppBaseCodeList.size(); i++) {
					if (paramUpdJobStatus.getJob_proc_status_sn()
							.equalsIgnoreCase(
									itemAppBaseCodeList.get(i).getCode_key())) {
						paramUpdJobStatus
								.setJob_proc_status_desc(itemAppBaseCodeList
										.get(i).getCode_name());
						break;
					}
				}
			}

			// 設定呼叫端
			paramUpdJobStatus.setApp_call_activity(schedule_detail.TAG);

			showLoading(schedule_manage_detail.this,
					LoadingMessage.msgProcessWaiting, false, null);

			final String sParamData = ParamUpdJobStatus
					.convItemToString(paramUpdJobStatus);

			// Create a new Thread
			mThread_Action = new Thread() {
				public void run() {
					Bundle bundle = new Bundle();
					Intent itent = new Intent();
					bundle.putString("BUNDLE_P_PARAM_UPD_JOB_STATUS",
							sParamData);
					bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
					itent.putExtras(bundle);
					itent.setClass(schedule_manage_detail.this,
							schedule_detail_upd_job_proc_status.class);

					startActivityForResult(itent, 401);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeLoading();
						}
					});
				}
			};
			mThread_Action.start();
		} else {
			String strMsg = getResources().getString(
					R.string.schedule_Detail_msg_change_job_time_jobempty);
			showToast(strMsg, Gravity.BOTTOM);
		}
	}


	private void launchEquipDetailInfoDetail(String equ_code, String cust_id, String strTriggerNowActionStatus) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEquipmentInfo");
		Bundle itemBundle = new Bundle();
		Intent itemIntent = new Intent();
		itemBundle.putString("BUNDLE_EQU_CODE", equ_code);
		itemBundle.putString("BUNDLE_CUST_ID", cust_id); // 客戶代碼
		itemBundle.putBoolean("BUNDLE_IsOfflineEquInfo", false); // 是否為離線閱覽資料
		itemBundle.putBoolean("BUNDLE_IS_CUST_QUERY", true); // 是否為單位調閱查詢
		itemBundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", isFromFlow); // 是否由流程進入
		itemBundle.putBoolean("BUNDLE_IS_EQU_QUERY", true); // 是否為設備調閱查詢

		itemBundle.putString("BUNDLE_TRIGGER_NOW_ACTION_STATUS", strTriggerNowActionStatus);

		//新增契約編號，檢查督導執行的設備是否完成查核
		itemBundle.putString("BUNDLE_CONTRACT_CODE", itemJobsInfo.getContract_code());

		itemBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		itemIntent.putExtras(itemBundle);
		itemIntent.setClass(schedule_manage_detail.this, equipment_data_detail.class);
		startActivityForResult(itemIntent, 8503);
	}

	//查詢圖片Task
	public class ImageViewListener implements View.OnClickListener {
		private Context contextMAM;
		private ProgressBar pbImage;
		private TextView tvOriginal;
		private WebView wvImage;
		private List<ItemTraceNoteAtt> lstAttInfo;
		private ItemTraceNoteAtt itemTraceNoteAtt;
		private boolean isImageFromServer = false;
		private AppAsyncTask appAsyncTask_img;
	    
		public ImageViewListener(Context contextMAM, List<ItemTraceNoteAtt> lstAttInfo){
			this.contextMAM = contextMAM;
			this.lstAttInfo = lstAttInfo;

	        // handler_img is an instance field that is initialized before the constructor body
	        // runs, so it is already non-null when it is passed to AppAsyncTask.
	        appAsyncTask_img = new AppAsyncTask(contextMAM, handler_img);
		}

		//取得圖片資料
		private void getImage( String strUrlImage, final String strFilePathName, String strIndex) {
			// The task is created and executed on the UI thread, so the caller may be on any
			// thread; the status is switched to getImage first so that it is already set when
			// results arrive.
			schedule_manage_detail.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					nowJobAssignStatus = NowJobAssignStatus.getImage;
					getImageTask = appAsyncTask_img.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
					getImageTask.execute(strUrlImage, strFilePathName, strIndex);
				}
			});
		}

		/**
		 * Message codes: 10101 means the task started and shows the bar, 10103 updates the
		 * progress, 10102 means it ended and hides the bar, and 10080 carries the download result
		 * keyed by the index string in AsyncData.
		 */
		private Handler handler_img = new Handler() {
			public void handleMessage(final Message msg) {
				final Bundle bMQ = msg.getData();

				switch (msg.what) {
					// progress update
					case 10103:
						// Progress defaults to 0 when the message has no rate.
						int intRate = 0;
						if (bMQ.containsKey("AsyncDialogRate")){
							intRate = bMQ.getInt("AsyncDialogRate");
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
						if (pbImage != null){
							pbImage.setProgress(intRate);
						}

						break;
					// task started
					case 10101:
						AppApiUtility.AppAsyncTaskCode appAsyncTaskCode_S_BackID = null;
						String strAsyncTask_S_BackID = "";
						if (bMQ.containsKey("AsyncTask")) {
							strAsyncTask_S_BackID = bMQ.getString("AsyncTask");
							appAsyncTaskCode_S_BackID = AppApiUtility.AppAsyncTaskCode
									.getAppAsyncTaskCode(strAsyncTask_S_BackID);
						}
						int intRate_S_BackID = 0;
						if (bMQ.containsKey("AsyncDialogRate")) {
							intRate_S_BackID = bMQ.getInt("AsyncDialogRate");
						}
						// An unknown or missing task code falls back to tc_None, so the trace line
						// never deals with a null code.
						if (appAsyncTaskCode_S_BackID == null) {
							appAsyncTaskCode_S_BackID = AppApiUtility.AppAsyncTaskCode.tc_None;
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode="
										+ strAsyncTask_S_BackID);
						if (pbImage != null){
							pbImage.setVisibility(View.VISIBLE);
							pbImage.setProgress(intRate_S_BackID);
						}

						break;
					// task ended
					case 10102:
						AppApiUtility.AppAsyncTaskCode appAsyncTaskCode_E_BackID = null;
						if (bMQ.containsKey("AsyncTask")) {
							appAsyncTaskCode_E_BackID = AppApiUtility.AppAsyncTaskCode
									.getAppAsyncTaskCode(bMQ
											.getString("AsyncTask"));
						}
						if (appAsyncTaskCode_E_BackID == null) {
							appAsyncTaskCode_E_BackID = AppApiUtility.AppAsyncTaskCode.tc_None;
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"MSG_SET_DIALOG_E_BACK.intRate=" + 0);
						if (pbImage != null){
							// The bar is filled to 100 before it is hidden, so if it is shown
							// again it does not begin from a stale value.
							pbImage.setProgress(100);
							pbImage.setVisibility(View.GONE);
						}
						break;
					// image download result
					case 10080:
						boolean blnLStatus = bMQ.getBoolean("AsyncStatus");
						String strIndex = bMQ.getString("AsyncData");
						boolean isNoNetWork = bMQ.getBoolean("AsyncNoNetwork");
						String strMsg = bMQ.getString("AsyncErrMsg");

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNoNetWork=" + isNoNetWork);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strIndex=" + strIndex);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnLStatus=" + blnLStatus);
						if (blnLStatus) {
							// itemTraceNoteAtt, wvImage and imageFileUtility are dereferenced
							// without null checks, unlike pbImage and tvOriginal, so they must be
							// set before a successful result arrives.
							itemTraceNoteAtt.setApp_is_download("Y");
							setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadfinish);

							// The displayed file is the big-photo directory joined with the
							// attachment path; for example, a directory of "/big" and a path of
							// "a.jpg" give "/big/a.jpg".
							gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();

							wvImage.loadDataWithBaseURL("http://noneed.url",
									AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8",
									"about:blank");

							if (tvOriginal != null){
								if(imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
									tvOriginal.setVisibility(View.VISIBLE);
								}else{
									tvOriginal.setVisibility(View.GONE);
								}
							}
						} else {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
							// strMsg comes straight from the bundle; if the key is absent it is
							// null and this call throws, so the task must always put AsyncErrMsg.
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_GetImage_default);
							}
						}
						// This check runs after both branches, so a success that still carries a
						// non-empty error message also shows a toast and marks the slot as failed;
						// a failure with an empty message gets the default text and so always
						// reaches this block.
						if (!strMsg.equalsIgnoreCase("")) {
							showToast(strMsg, Gravity.BOTTOM);
							setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadFail);
						}

						break;
				}
			}
		};
		
		private void setItemLoadImageListStatus(String strIndex, ItemLoadImage.emLoadingStatus emLoadingStatus){
			if (lstItemLoadImage != null) {
				// strIndex is parsed as a position in lstItemLoadImage; a null or non-numeric
				// value throws NumberFormatException, and a value outside the list throws
				// IndexOutOfBoundsException.
				int intIndex = Integer.valueOf(strIndex);
				ItemLoadImage itemLoadImage = lstItemLoadImage.get(intIndex);
				ItemTraceNoteAtt itemTmpTraceNoteAtt = (ItemTraceNoteAtt)itemLoadImage.getItemAtt();

				// Once the attachment's app_is_download_tb is "Y", later results for the same
				// index change nothing, so a thumbnail is copied and set only once.
				if(!isStringEqualsIgnoreCase(itemTmpTraceNoteAtt.getApp_is_download_tb(), "Y")) {
					if(emLoadingStatus == ItemLoadImage.emLoadingStatus.isLoadfinish){
						String strImgSn = itemTmpTraceNoteAtt.getFile_id();

						imageFileUtility.copyBigPhotoToSmall(strImgSn);

						itemTmpTraceNoteAtt.setApp_is_download_tb("Y");
						// Att_path is replaced with the file id so that later small-photo lookups
						// for this attachment use the name that copyBigPhotoToSmall was given.
						itemTmpTraceNoteAtt.setAtt_path(strImgSn);

						lstItemLoadImage.get(intIndex).getView().setImageDrawable(imageFileUtility.getSmallDrawable(strImgSn));
						lstItemLoadImage.get(intIndex).setLoadingStatus(emLoadingStatus);
					}
					lstItemLoadImage.get(intIndex).setLoadingStatus(emLoadingStatus);
				}
			}
		}

	}
}
