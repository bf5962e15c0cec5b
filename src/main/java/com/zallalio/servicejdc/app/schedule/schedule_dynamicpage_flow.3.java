package com.zallalio.servicejdc.app.schedule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {
	public static final String	TAG;

	private String				strJobSN;
	private String				strFormID;

	private Context				mContext;
	private Intent				intent;
	private AlertDialogHelper	alertDialogHelper;
	private Dialog				alertdig;


	
	private Thread mThread_AttachFile;

	private ItemAppFile gItemAppFile = null;

	private ProgressDialogHelper rateDialog;

	public enum ApiJobStatus{
		get_forms,
		send_forms,
		calcLeaveHours,
		calcOTHours,
		checkReplyCodes,
		syncDB,
		syncDBPermission,
		fillPreImage,
		none
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler_AttachFile = new Handler() {
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			final Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001: {
					if (alertdig != null) {
						alertdig.dismiss();
					}
					stopThread(mThread_AttachFile);
					// Opening or saving the attachment runs off the UI thread; any earlier
					// attachment thread is stopped first so two requests never overlap on the
					// shared gItemAppFile.
					mThread_AttachFile = new Thread() {
						public void run() {
							String strErrMsg = "";

							ItemListData itemListData = ItemListData
									.convStringToItem(bundle.getString("data"));
							String sItemData = itemListData.getShowData();

							// Key "0" opens the file and key "1" saves it to SD card download; any
							// other key does nothing and shows no error.
							if (itemListData.getKey().equalsIgnoreCase("0")) {
								// The id picked in the dialog must still match gItemAppFile; if
								// the file changed or was cleared, an open error is reported
								// instead.
								if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), sItemData)) {
									AppUtility.emFileType emFType = getFileType(gItemAppFile.getFile_name().toLowerCase());
									// Generic application files need the user to pick a media type
									// first, so they go to the media-type dialog rather than
									// opening directly.
									if (emFType == AppUtility.emFileType.FT_application){
										showMediaTypeSelect(schedule_dynamicpage_flow.this, gItemAppFile);
									}else{
										strErrMsg = openAttachFile(schedule_dynamicpage_flow.this, gItemAppFile, emFType.getType());
									}
								}else{
									// file path ID不相同
									strErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
								}
							} else if (itemListData.getKey().equalsIgnoreCase("1")) {
								strErrMsg = callSaveFileToSDCardDownload(gItemAppFile);
							}

							if (!isEmptyString(strErrMsg)){
								alertDialogHelper.showMessageDialog(getResources()
									.getString(R.string.dlg_ErrorTitle), strErrMsg, false,
									AlertDialogHelper.MessageType.alert);
							}

						}
					};
					mThread_AttachFile.start();
					break;
				}
				case 2004:{
					if (alertdig != null) {
						alertdig.dismiss();
					}
					break;
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_MediaType = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001: {
					// Get ItemListData Data
					if (alertdig != null) {
						alertdig.dismiss();
					}
					String strErrMsg = "";

					ItemListData itemListData = ItemListData
							.convStringToItem(bundle.getString("data"));
					String sItemData = itemListData.getShowData();

					// The media-type choice is applied only to the file still held in gItemAppFile
					// with the same id.
					if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), sItemData)) {
						AppUtility.emMediaType emMType = AppUtility.emMediaType
								.getMediaTypeByCode(itemListData.getKey());
						strErrMsg = openAttachFile(schedule_dynamicpage_flow.this, gItemAppFile, emMType.getTypeCode());
					}else{
						// file path ID不相同
						strErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
					}

					if (!isEmptyString(strErrMsg)){
						alertDialogHelper.showMessageDialog(getResources()
								.getString(R.string.dlg_ErrorTitle), strErrMsg, false,
								AlertDialogHelper.MessageType.alert);
					}
					break;
				}
				case 2004: {
					// Cancelling the media-type dialog drops the held file, so a late selection
					// message falls into the mismatch error branch.
					gItemAppFile = null;
					if (alertdig != null) {
						alertdig.dismiss();
					}
					break;
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_SaveFile = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 70101: {
					// Progress messages may omit the rate; it then defaults to 0.
					int intRate = 0;
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
						intRate = bundle
								.getInt("BUNDLE_File_Dialog_Rate");

					// Set ProgressDialog'Message.
					String sMsg = getResources()
							.getString(R.string.src_uti_msgXSLLoadWaiting);
					if (rateDialog != null)
						rateDialog.showProgressDialog("",
								"File_Save_to_SDCard", sMsg, 0,
								intRate);
					break;
				}
				case 70102: {
					int intRate = 0;
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
						intRate = bundle
								.getInt("BUNDLE_File_Dialog_Rate");

					if (rateDialog != null) {
						rateDialog.closeRateDialog("File_Save_to_SDCard");
					}
					break;
				}
				case 70103: {
					int intRate = 0;
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
						intRate = bundle
								.getInt("BUNDLE_File_Dialog_Rate");
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
					// Rate updates are applied only while the dialog is tracking progress;
					// otherwise they are only traced.
					if (rateDialog != null && rateDialog.isRateTracking()) {
						rateDialog.setRate("File_Save_to_SDCard",
								intRate);
					}
					break;
				}
				case 70104: {
					int intRate = 0;
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
						intRate = bundle
								.getInt("BUNDLE_File_Dialog_Rate");
					String sErrMsg = "";
					if (bundle.containsKey("BUNDLE_File_Error_Msg"))
						sErrMsg = bundle
								.getString("BUNDLE_File_Error_Msg");
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
					// Completion with an error still closes the progress dialog before the toast;
					// an empty message means success and shows nothing.
					if (rateDialog != null) {
						rateDialog.closeRateDialog("File_Save_to_SDCard");
					}
					if (!isEmptyString(sErrMsg)) {
						showToast(sErrMsg);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_preview_Dialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001: {
					// Get ItemListData Data
					if (alertdig != null) {
						alertdig.dismiss();
					}
					ItemListData itemListData = ItemListData
							.convStringToItem(bundle.getString("data"));
					// A null parsed item is ignored and no preview opens.
					if (itemListData != null) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"handler_preview_Dialog.itemListData.getKey()=" + itemListData.getKey());
						// Key "1" selects the PDF-style preview; any other key uses the default
						// preview.
						if (isStringEqualsIgnoreCase(itemListData.getKey(), "1")) {
							// 使用相同方式呼出PDF檢視框
							showPDFPreViewByPattern();
						}else{
							showPreView();
						}
					}
					break;
				}
				case 2004: {
					if (alertdig != null) {
						alertdig.dismiss();
					}
					break;
				}
			}
		}
	};

	private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
					"mReflushReceiver.getAction = " + intent.getAction());

			if ("ExtendDataPermission"
					.equals(intent.getAction())) {
				showData(ApiJobStatus.syncDBPermission.name());
			} else if ("JobDataRefresh"
					.equals(intent.getAction())) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"BC_JobDataRefresh");

				if(intent.hasExtra("EXTRA_DEL_JOBSN")) {
					String sJobSn = intent.getExtras().getString("EXTRA_DEL_JOBSN");
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"mReflushReceiver.sJobSn=" + sJobSn);

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"itemJobsInfo.getJob_sn()=" + strJobSN);

					// The extra is a dot-delimited list of job serials, so the current serial is
					// wrapped in dots before matching; this stops one serial matching inside a
					// longer one. Once matched, the JobDataRefresh handling ends here even when no
					// dialog is shown.
					if (sJobSn.contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT)){
						// The deleted-job dialog is shown only when the guard accepts this job and
						// the receiving context is this screen; result 6 is set before the dialog
						// so the caller sees it even if the dialog closes the screen.
						if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSN) && isSameContext(mContext) ){
							(((Activity) mContext)).setResult(6);
							alertDialogHelper.showMessageDialog(getResources()
										.getString(R.string.dlg_ErrorTitle),
									getResources().getString(
											R.string.schedule_Detail_msg_assigned_del), true,
									AlertDialogHelper.MessageType.alert);
						}
						return;
					}
				}

				if(intent.hasExtra("EXTRA_JOBSN")) {
					// Only a dot is prepended, so this check can match only if the extra value
					// already ends with a dot; without the leading dot the first serial in the
					// list could never match.
					String sJobSn1 = AppConfig.strDOT + intent.getExtras().getString("EXTRA_JOBSN");
					if (sJobSn1.contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT)){
						// The form is treated as gone only when the database reports this job/form
						// pair deleted and the broadcast reaches the same context; cached form
						// data is cleared before result 131 is set and the warning is shown.
						if (AppUtility.baseDBHelper.isAssignFormDeleted(strJobSN, strFormID)
								&& isSameContext(mContext)) {
							clearCacheFormData();
							(((Activity) mContext)).setResult(131);
							alertDialogHelper.showMessageDialog(getResources()
										.getString(R.string.dlg_WarnTitle),
									getResources().getString(
											R.string.assign_form_already_delete), true,
									AlertDialogHelper.MessageType.alert);
						}
					}
				}
			}
		}
	};
}
