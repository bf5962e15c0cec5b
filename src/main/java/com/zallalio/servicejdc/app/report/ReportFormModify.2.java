package com.zallalio.servicejdc.app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetFlowForm;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSendFormData;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.report.util.FormSendCoordinator;
import com.zallalio.servicejdc.app.report.util.SentFormData;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class ReportFormModify extends AppBaseActivity implements ActivityResultListener, AttachmentListener {
	public static final String TAG;
	
	private ProgressDialogHelper rateDialog;
	private ItemDynamicForm mItemDynamicForm = null;
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	private WebView webViewImage;
	private SentFormData sentFormData;

	private Context mContext;
	private DynamicDataObject dynamicDataObject;
	private HashMap<String, ItemFormAttach> mapFormAttachAdd = new HashMap<String, ItemFormAttach>();
	private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<String, ItemAppFile>();
	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
	private ItemAppFile gItemAppFile = null;
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
	private TextView tvOriginal_g;
	private Intent intent;
	private String gsImageFilePath = "";
	private ImageFileUtility imageFileUtility;
	private AlertDialogHelper alertDialogHelper;
	private AppMain appMain;
	private String strFormID, strFormSN, strJobSN;
	private ItemFormData itemFormData;
	
	private boolean isReLoginCall = false;
	private final FormSendCoordinator formSendCoordinator = FormSendCoordinator.SHARED;
	private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
	public enum NowApiJobStatus {
		send_form_img,
		send_form_file,
		get_forms,
		send_forms,
		syncDB,
		syncDBPermission,
		none,
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle mHandle = msg.getData();

			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "main msg.what:" + msg.what);
			boolean status;
			boolean isNoNetWork;
			String index;
			String strMsg;
			String errMsg;
			String strInfoSentJobReportAtt2;
			String fileid;
			String AsyncJobReport;
			String _strInfoSentJobSendResult;
            AppApiUtility.AppAsyncTaskCode appTaskCode;
            ItemAppFormKey appFormKey;

			switch (msg.what) {
			case 10101: // MSG_SET_DIALOG_START
				// A missing or unknown task name falls back to tc_None, so the dialog calls below
				// always receive a non-null code.
				appTaskCode = mHandle.containsKey("AsyncTask") ? AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mHandle.getString("AsyncTask")) : null;
                if (appTaskCode == null) {
                    appTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }

                int addRate = mHandle.containsKey("AsyncDialogRate") ? mHandle.getInt("AsyncDialogRate") : 0;
                if (rateDialog != null) {
                    // Only attachment downloads get a progress dialog showing the file name and a
                    // starting rate. Every other task shows the generic wait message.
                    if (appTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        String atta_name = (gItemAppFile != null) ? gItemAppFile.getFile_name() : "";
                        rateDialog.showProgressDialogForCode("", appTaskCode, atta_name + getResources().getString(appTaskCode.getLoadMsg()), 0, addRate);
                    } else {
                        rateDialog.showDialog("", appTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                    }
                }
				break;

			case 10102: // MSG_SET_DIALOG_END
                appTaskCode = mHandle.containsKey("AsyncTask") ? AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mHandle.getString("AsyncTask")) : null;
                if (appTaskCode == null) {
                    appTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }

                if (rateDialog != null) {
                    if (appTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        rateDialog.closeRateDialogForTask(appTaskCode);
                    } else if (appTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {
                        rateDialog.closeDialogForTask(appTaskCode);
                    } else {
                        rateDialog.closeDialogForTask(appTaskCode);
                    }
                }
				break;

			case 10103: { // MSG_SET_DIALOG_C_BACK
                appTaskCode = mHandle.containsKey("AsyncTask") ? AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mHandle.getString("AsyncTask")) : null;
                if (appTaskCode == null) {
                    appTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }

                addRate = mHandle.containsKey("AsyncDialogRate") ? mHandle.getInt("AsyncDialogRate") : 0;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + addRate);
                // Progress updates are applied only to an attachment download whose rate dialog is
                // already tracking. Updates that arrive before the dialog starts or after it
                // closes are dropped.
                if (appTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile && rateDialog != null && rateDialog.isRateTracking()) {
                    rateDialog.setRateForTask(appTaskCode, addRate);
                }
            }break;

			case 2010: // MSG_WHAT_WAIT
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_WHAT_WAIT");
				// The wait, no-network and finish signals all end the current send: the sending
				// flag is cleared and the timeout timer is stopped, so a later send is not
				// blocked.
				sentFormData.setIsFormSend(false);
				sentFormData.stopTimerTask();

				break;

			case 2012:// 網路無回應
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_WHAT_NONET");
				sentFormData.setIsFormSend(false);
				sentFormData.stopTimerTask();

				alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getString(R.string.http_netNotConnect), false, AlertDialogHelper.MessageType.alert);

				break;
			case 2013: // MSG_WHAT_SENDJOB
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_WHAT_SENDJOB");

				// This restarts the send from the stored form data and attachment maps, so the
				// send picks up whatever items are still pending.
				sentFormData.sentNormalFormData(itemFormData, mapFormAttachAdd, mapItemAppFileAdd, true);

				break;

			case 2011: // MSG_WHAT_FINISH
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Timer=MSG_WHAT_FINISH");
				sentFormData.setIsFormSend(false);
				sentFormData.stopTimerTask();

				break;

			case 2009: // MSG_LOADING_START
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_LOADING_START");
				
				showLoading(mContext, LoadingMessage.msgUploadWaiting, false, null);
				break;

			case 2999: // MSG_LOADING_FINISH
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_LOADING_FINISH");

				// The broadcast goes out before the screen closes so that listeners can refresh.
				// Result code 1000 tells the caller the form was sent.
				Intent intent = new Intent("SendJobNoteEnd");
				AppBroadcast.sendAppBroadcast(mContext, intent);
				
				closeLoading();
				// The counter is released only when one exists. countUtilities may be null on this
				// screen.
				if (dynamicDataObject.countUtilities != null)
					dynamicDataObject.releaseCounter();

				showToast(getResources().getString(R.string.form_send_success), Gravity.BOTTOM);
				setResult(1000);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_LOADING_FINISH.finish");
				finish();

				break;
			case 2020: // MSG_FORM_TYPE_ERROR
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_FORM_TYPE_ERROR");

				closeLoading();

				String strErr = getString(R.string.schedule_note_msg_save_error);
				strErr += " - FORM_TYPE_ERROR";

				alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErr, false, AlertDialogHelper.MessageType.alert);

				break;

			case 2018: // MSG_LOADING_FILES_NAME
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_LOADING_FILES_NAME");
				
				// The progress text is shown only when the name and both counts are present. The
				// percentage is read without a presence check, so a missing value shows as 0.
				// Example: 50% with 2 of 4 files gives " 50% (2/4)".
				if (mHandle != null && mHandle.containsKey("BUNDLE_LOADING_FILENAME")&&
						mHandle.containsKey("BUNDLE_LOADING_TOTAL_FILE_COUNT") && 
						mHandle.containsKey("BUNDLE_LOADING_PROCESSED_FILE_COUNT")){
					int filecount = mHandle.getInt("BUNDLE_LOADING_TOTAL_FILE_COUNT");
					int process_filecount = mHandle.getInt("BUNDLE_LOADING_PROCESSED_FILE_COUNT");
					int int_percentage = mHandle.getInt("BUNDLE_LOADING_PROCESSED_FILE_PERCENTAGE");
					
					int sum = process_filecount;
					String str_remind_items = " " + int_percentage + "% (" + sum + "/" + filecount  + ")";
					
	                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.FileInfo:" + str_remind_items);
	                changeLoadingMsg(LoadingMessage.msgUploadWaiting, str_remind_items);
				}
				
				break;
				
			case 2019: // MSG_SENT_FORM_ERROR
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_SENT_FORM_ERROR");

				closeLoading();
				break;
				
			case 2021: // MSG_UPLOADPHOTO_ERROR

				closeLoading();

				strMsg = getResources().getString(R.string.dlg_ErrorTitle);
				String strContent = getResources().getString(R.string.schedule_note_msg_save_att_err) + " (IMG)";
				alertDialogHelper.showMessageDialog(strMsg, strContent, false, AlertDialogHelper.MessageType.alert);

				break;

			case 2022: // MSG_UPLOADFILE_ERROR

				closeLoading();

				strMsg = getResources().getString(R.string.dlg_ErrorTitle);
				strContent = getResources().getString(R.string.schedule_note_msg_save_att_err) + " (FILE)";
				alertDialogHelper.showMessageDialog(strMsg, strContent, false, AlertDialogHelper.MessageType.alert);

				break;
			// This handles the login reply that follows a "-2" status from an upload, send or form
			// fetch.
			case 10002: // MSG_SET_LOGIN_BACK
				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_LOGIN_BACK.isNoNetWork1=:" + isNoNetWork);
				errMsg = mHandle.getString("AsyncErrMsg");
				String strMStatus = mHandle.getString("AsyncData");

				setIsRunReLogin(false);
				boolean isNoVer = false;

				if (status) {
					InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strMStatus);
					if (infoLoginApp != null) {
						// A server status of "0" is the only success value. "-2" flags a version
						// problem, and it is passed to startLogin as isNoVer. Any other status
						// carries its message into errMsg.
						if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
							setLogin_SuccParam(infoLoginApp);
							setCanAttachFileFlag(infoLoginApp.getCan_attach_file());

							setIsLoginSucc(true);
						} else {
							if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
								isNoVer = true;
							}
							errMsg = infoLoginApp.getMsg();
						}

					} else {
						// A null parse result with no error text from the task still gets the
						// default login error. Without it, an empty errMsg would be read below as
						// success and the interrupted job would resume.
						if (isEmptyString(errMsg))
							errMsg = getResources().getString(R.string.err_LOGIN_default);
					}
				}

				if (isEmptyString(errMsg)) {
					// nowApiJobStatus records which call was cut short by a "-2" reply before
					// re-login began. It decides what to resume here once login succeeds with no
					// error message.
					switch (nowApiJobStatus) {
						case send_form_img:
						case send_form_file:
						case send_forms:
							sentFormData.sentNormalFormData(itemFormData, mapFormAttachAdd, mapItemAppFileAdd, true);
							// falls through: the form data is reloaded after a resend as well
						case get_forms:
							isReLoginCall = true;
							initData();
							break;

						default:
                            closeLoading();
                            break;
					}
				} else {
					sentFormData.setIsSendFormErr(true);
					startLogin(ReportFormModify.this, errMsg, isNoVer, strMStatus);
				}
				break;
			case 10080: { // MSG_SET_GetImage_BACK
                status = mHandle.getBoolean("AsyncStatus");
                index = mHandle.getString("AsyncData");
                isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetImage_BACK.isNoNetWork1=:" + isNoNetWork);

                errMsg = mHandle.getString("AsyncErrMsg");

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);

                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "isNoNetWork=" + isNoNetWork);
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "strIndex=" + index);
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "blnImgStatus=" + status);

                if (status) {
                    // The "AsyncData" string is parsed as an integer position into
                    // lstItemLoadImage, so the sender must pass the index of the image that was
                    // requested, and the list must not have been reordered or shrunk since the
                    // request.
                    ItemFormAttach _oItemFormAttach = (ItemFormAttach) lstItemLoadImage.get(Integer.valueOf(index)).getItemAtt();

                    setItemLoadImageListStatus(index, ItemLoadImage.emLoadingStatus.isLoadfinish);

                    gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + _oItemFormAttach.getAtt_path();
                    // A fixed base URL is used so the HTML wrapper can load; the image itself
                    // comes from the local big-photo path.
                    webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8","about:blank");

                    if (tvOriginal_g != null && imageFileUtility.isOriginalBigPhoto(_oItemFormAttach.getAtt_path())) {
                        tvOriginal_g.setVisibility(View.VISIBLE);
                    }

                    ImageView _ImageView = lstItemLoadImage.get(Integer.valueOf(index)).getView();
                    if (_ImageView != null) {
                        // The download flags are set only when a thumbnail view is still attached.
                        // The view's tag then holds the updated attachment, which later taps read.
                        _oItemFormAttach.setApp_is_download("Y");
                        _oItemFormAttach.setApp_is_download_tb("Y");
                        _ImageView.setImageDrawable(imageFileUtility.getSmallDrawable(_oItemFormAttach.getAtt_path()));
                        _ImageView.setTag(R.id.tag_image_data, _oItemFormAttach);
                    }
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
                    if (isEmptyString(errMsg)) {
                        errMsg = getResources().getString(R.string.err_GetImage_default);
                    }
                }

                // Any error, whether from the task or the default, marks this image as failed so
                // that it can be requested again.
                if (!isEmptyString(errMsg)) {
                    showToast(errMsg, Gravity.BOTTOM);

                    setItemLoadImageListStatus(index, ItemLoadImage.emLoadingStatus.isLoadFail);
                }
            }break;
			case 10055: { // MSG_SET_SendFormResult_BACK
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendFormResult_BACK");
                AppApiUtility.AppAsyncTaskCode returnCode = AppApiUtility.AppAsyncTaskCode.tc_SendFormResult;

                status = mHandle.getBoolean("AsyncStatus");
                isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendFormResult_BACK.isNoNetWork1=:" + isNoNetWork);
                String _strInfoSentJobSn = mHandle.getString("AsyncJobSn");
                String _strInfoSentReplyCode = mHandle.getString("AsyncReplyCode");
                String _strInfoSentFormSn = mHandle.getString("AsyncFormID");
                AsyncJobReport = mHandle.getString("AsyncJobReport");
                errMsg = mHandle.getString("AsyncErrMsg");
                _strInfoSentJobSendResult = mHandle.getString("AsyncData");
                appFormKey = new ItemAppFormKey();
                appFormKey.setForm_id(_strInfoSentFormSn);
                appFormKey.setForm_sn(_strInfoSentReplyCode);
                appFormKey.setReply_user_id(appMain.systemSettings.getUserId());
                appFormKey.setJob_sn(_strInfoSentJobSn);

                if (status) {
                    InfoSendFormData infoSentJobSendResult = InfoSendFormData.convStringToItem(_strInfoSentJobSendResult);

                    if (infoSentJobSendResult != null) {
                        if (infoSentJobSendResult.getStatus().equalsIgnoreCase("0")) {
                            // A reply id that starts with "X" is stored through
                            // updateTempFormReplyId. Other ids go through updateFormReplyId, and
                            // the job's form count is updated too. In both branches, job reports
                            // ("Y") are only marked as sent.
                            if (infoSentJobSendResult.getReply_id().startsWith("X")) {
                                if (AsyncJobReport.equalsIgnoreCase("Y")) {
                                    AppUtility.baseDBHelper.updateJobReportSent(_strInfoSentJobSn, _strInfoSentFormSn);
                                } else {
                                    AppUtility.baseDBHelper.updateTempFormReplyId(appFormKey, infoSentJobSendResult.getReply_id());
                                }
                            } else {
                                if (AsyncJobReport.equalsIgnoreCase("Y")) {
                                    AppUtility.baseDBHelper.updateJobReportSent(_strInfoSentJobSn, _strInfoSentFormSn);
                                } else {
                                    AppUtility.baseDBHelper.updateFormReplyId(appFormKey, infoSentJobSendResult.getReply_id());

                                    AppUtility.dataprocess.updateJobFormCount(_strInfoSentJobSn, infoSentJobSendResult.getMy_opt_form_count());
                                }
                            }
                        } else {
                            // Status "-2" means the session needs a re-login. The job kind is
                            // saved first so that the login callback (10002) can resend the form.
                            // errMsg stays empty, so no error dialog is shown for this case.
                            if (infoSentJobSendResult.getStatus().equalsIgnoreCase("-2")) {
                                nowApiJobStatus = NowApiJobStatus.send_forms;

                                reLoginBack(ReportFormModify.this, handler, false, isReLoginCall);
                            } else {
                                if (isEmptyString(infoSentJobSendResult.getMsg())) {
                                    errMsg = getResources().getString(returnCode.getErrMsg());
                                } else {
                                    errMsg = infoSentJobSendResult.getMsg();
                                }
                            }
                        }
                    } else {
                        errMsg = getResources().getString(returnCode.getErrMsg());
                    }
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
                    if (isEmptyString(errMsg))
                        errMsg = getResources().getString(returnCode.getErrMsg());
                }

                // The error dialog is shown only when no re-login is pending. During a re-login,
                // the loading state is left alone and the login callback decides what comes next.
                if (nowApiJobStatus == NowApiJobStatus.none) {
                    if (!isEmptyString(errMsg)) {
                        closeLoading();

                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }

                if (!isEmptyString(errMsg)) {
                    sentFormData.setIsSendFormErr(true);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendFormResult_BACK.isNoNetWork2=:" + isNoNetWork);

                if (!isEmptyString(errMsg) && !isNoNetWork)
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendFormResult_BACK.isNoNetWork3=:" + isNoNetWork);

                if (isNoNetWork) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
                    sentFormData.setIsFormSend(false);
                }

                // The send flag is cleared on every result, not only on network loss. This is done
                // before the coordinator is released, so a queued send does not find this one
                // still active.
                sentFormData.setIsFormSend(false);
                // The coordinator is released on success and on failure alike. errMsg is empty on
                // success, and the tags identify this as the main form-body callback.
                formSendCoordinator.releaseOnline(errMsg, "online_main", "N", _strInfoSentJobSn, _strInfoSentFormSn, "", _strInfoSentReplyCode, "", "", "online_form_main_cb");
                sentFormData.stopTimerTask();
                isReLoginCall = false;
            }break;
			case 10064: { // MSG_SET_SentFormDataAtt_BACK
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SentFormDataAtt_BACK");

				AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt;

				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");

				errMsg = mHandle.getString("AsyncErrMsg");
				String str_sn = mHandle.getString("AsyncJobSn");
				String file_id = mHandle.getString("AsyncFileID");
				String strInfoSentFormDataAtt = mHandle.getString("AsyncData");
				AsyncJobReport = mHandle.getString("AsyncJobReport");
				ItemAppFormKey formKey = ItemAppFormKey.convStringToItem(mHandle.getString("AsyncFormKey "));

				// The state is reset before the reply is parsed. If it is still none afterwards,
				// no re-login was started, so the chain either continues or stops with an error.
				nowApiJobStatus = NowApiJobStatus.none;

				if (status) {
					InfoSentFormDataAtt infoSentFormDataAtt = InfoSentFormDataAtt.convStringToItem(strInfoSentFormDataAtt);

					if (infoSentFormDataAtt != null) {
						if (infoSentFormDataAtt.getStatus().equalsIgnoreCase("0")) {
							// When the server keeps the local file id, the attachment is only
							// marked as uploaded. When it issues a new id, every local reference
							// must be rewritten through replaceFormAttachFileId. A failed rewrite
							// turns into an error, so the chain stops.
							if (file_id.equalsIgnoreCase(infoSentFormDataAtt.getFileID())) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is same!!");
								AppUtility.baseDBHelper.updateFormAttachUploaded(file_id);
							} else {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is different!! old=" + file_id + " / new=" + infoSentFormDataAtt.getFileID());
								ItemAppStatus appStatus = AppUtility.dataprocess.replaceFormAttachFileId(formKey, AsyncJobReport, file_id, infoSentFormDataAtt.getFileID());
								if (!appStatus.getStatus().equalsIgnoreCase("0")) {
									errMsg = isEmptyString(appStatus.getMsg()) ? getResources().getString(tc.getErrMsg()) : appStatus.getMsg();
								}
							}
						} else if (infoSentFormDataAtt.getStatus().equalsIgnoreCase("-2")) {
							nowApiJobStatus = NowApiJobStatus.send_form_img;
							reLoginBack(ReportFormModify.this, handler, false, isReLoginCall);
						} else if (isEmptyString(infoSentFormDataAtt.getMsg())) {
							errMsg = getResources().getString(tc.getErrMsg());
						} else {
							errMsg = infoSentFormDataAtt.getMsg();
						}
					} else {
						errMsg = getResources().getString(tc.getErrMsg());
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + errMsg);
					if (isEmptyString(errMsg))
						errMsg = getResources().getString(tc.getErrMsg());
				}

				// On success, sentNormalFormData is called again. Each attachment callback sends
				// the next pending item, so photos upload one per round trip until the form body
				// itself is sent.
				if (nowApiJobStatus == NowApiJobStatus.none) {
					if (!isEmptyString(errMsg)) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upload next pic. error");
						closeLoading();
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upload next pic.");
						sentFormData.sentNormalFormData(itemFormData, mapFormAttachAdd, mapItemAppFileAdd, true);
					}
				}

				if (!isEmptyString(errMsg)) {
					sentFormData.setIsSendFormErr(true);
					TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.setIsSendFormErr(true)");
				}

				if (!isEmptyString(errMsg) && !isNoNetWork) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg_FormAtt=" + errMsg);
				}

				if (isNoNetWork) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg_FormAtt=" + errMsg);
					sentFormData.setIsFormSend(false);
				}

				// A missing form key does not stop the release. Each key part falls back to an
				// empty string, and the file id identifies which image this result belongs to.
				formSendCoordinator.releaseOnline(errMsg, "online_img", "N", formKey == null ? "" : formKey.getJob_sn(), formKey == null ? "" : formKey.getForm_id(), formKey == null ? "" : formKey.getForm_sn(), "", "", file_id, "online_form_img_cb");
				sentFormData.stopTimerTask();
				isReLoginCall = false;
			}break;
			case 14501: { // MSG_SET_SentJobReportAtt2_BACK
				AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment;
				String defaultErrMsg = getResources().getString(R.string.err_UploadAttachment_default);

				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SentJobReportAtt2_BACK.isNoNetWork1=:" + isNoNetWork);

				errMsg = mHandle.getString("AsyncErrMsg");
				String strItemAppFile = mHandle.getString("AsyncItemAppFile");
				String item_atta = mHandle.getString("AsyncItemAppFile_From");
				String str_sn = mHandle.getString("AsyncJobSn");
				String str_reply_id = mHandle.getString("AsyncTraceSn");

				String file_id = mHandle.getString("AsyncFileID");
				strInfoSentJobReportAtt2 = mHandle.getString("AsyncData");
				ItemAppFormKey formKey = ItemAppFormKey.convStringToItem(mHandle.getString("AsyncFormKey "));

				nowApiJobStatus = NowApiJobStatus.none;

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "SentJobReportAtt2.blnSentJobReportAtt2Status=" + status);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "_SentJobReportAtt2.strInfoSentJobReportAtt2=" + strInfoSentJobReportAtt2);

				if (status) {
					InfoUploadAttachment infoUploadAttachment = InfoUploadAttachment.convStringToItem(strInfoSentJobReportAtt2);

					if (infoUploadAttachment != null) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "_SentJobReportAtt2.infoUploadAttachment.getStatus()=" + infoUploadAttachment.getStatus());

						if (infoUploadAttachment.getStatus().equalsIgnoreCase("0")) {
							fileid = infoUploadAttachment.getFileID();

							ItemAppStatus appStatus;
							// The same id-reconciliation rule applies as for images. The in-memory
							// lstItemAppFile entry is also updated, and the loop stops at the
							// first match, so a later check in this screen sees the file as
							// uploaded under its current id.
							if (isStringEqualsIgnoreCase(fileid, file_id)) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is same!!");
								AppUtility.baseDBHelper.updateAppFileUploaded(file_id);
								for (int i = 0; i < lstItemAppFile.size(); i++) {
									if (isStringEqualsIgnoreCase(lstItemAppFile.get(i).getFile_id(), file_id)) {
										lstItemAppFile.get(i).setApp_is_upload("Y");
										break;
									}
								}
							} else {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is different!! old=" + file_id + " / new=" + fileid);
								appStatus = AppUtility.dataprocess.replaceAppFileId(formKey, "N", file_id, fileid);
								if (isStringEqualsIgnoreCase(appStatus.getStatus(), "0")) {
									for (int i = 0; i < lstItemAppFile.size(); i++) {
										if (isStringEqualsIgnoreCase(lstItemAppFile.get(i).getFile_id(), file_id)) {
											lstItemAppFile.get(i).setFile_id(fileid);
											lstItemAppFile.get(i).setApp_is_upload("Y");
											break;
										}
									}
								} else {
									// An empty message from the rewrite falls back to the task's
									// default error. The upload chain is never continued after a
									// failed id rewrite.
									errMsg = isStringEqualsIgnoreCase(appStatus.getMsg(), "") ? getResources().getString(tc.getErrMsg()) : appStatus.getMsg();
								}
							}
						} else {
							if (isStringEqualsIgnoreCase(infoUploadAttachment.getStatus(), "-2")) {
								nowApiJobStatus = NowApiJobStatus.send_form_file;
								reLoginBack(ReportFormModify.this, handler, false, isReLoginCall);
							} else {
								if (isStringEqualsIgnoreCase(infoUploadAttachment.getMsg(), "")) {
									errMsg = defaultErrMsg;
								} else {
									errMsg = infoUploadAttachment.getMsg();
								}
							}
						}
					} else {
						errMsg = defaultErrMsg;
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + errMsg);
					if (isEmptyString(errMsg))
						errMsg = defaultErrMsg;
				}

				// File uploads use the same rule as photos: when no re-login is pending, an empty
				// errMsg moves on to the next item and any error ends the chain with a dialog.
				if (nowApiJobStatus == NowApiJobStatus.none) {
					if (!isEmptyString(errMsg)) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upload next file. error");
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
						closeLoading();
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upload next file.");
						sentFormData.sentNormalFormData(itemFormData, mapFormAttachAdd, mapItemAppFileAdd, true);
					}
				}

				if (!isEmptyString(errMsg)) {
					sentFormData.setIsSendFormErr(true);
					TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.setIsSendFormErr(true)");
				}

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SentJobReportAtt2_BACK.isNoNetWork2=:" + isNoNetWork);

				if (!isEmptyString(errMsg) || isNoNetWork) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
				}

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SentJobReportAtt2_BACK.isNoNetWork3=:" + isNoNetWork);

				if (isNoNetWork) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
					sentFormData.setIsFormSend(false);
				}

				formSendCoordinator.releaseOnline(errMsg, "online_file", "N", formKey == null ? "" : formKey.getJob_sn(), formKey == null ? "" : formKey.getForm_id(), formKey == null ? "" : formKey.getForm_sn(), "", "", file_id, "online_form_file_cb");
				sentFormData.stopTimerTask();
				isReLoginCall = false;
			}break;
			case 14502: { // MSG_SET_GetAttachFile_BACK
				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetAttachFile_BACK.isNoNetWork1=:" + isNoNetWork);

				errMsg = mHandle.getString("AsyncErrMsg");
				String localPath = mHandle.getString("AsyncFileID");

				if (!status) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + errMsg);
					if (isEmptyString(errMsg))
						errMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
				}
				// errMsg is checked even when status is true, so any error text from the task
				// blocks opening the attachment. The attachment action opens only for
				// gItemAppFile, the file the user last chose.
				if (!isEmptyString(errMsg)) {
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
				} else {
					showAttachAction(ReportFormModify.this, gItemAppFile);
				}
			}break;
			case 10057: { // MSG_SET_GetOneForm_BACK
				String AsyncData_status = "";
				String errMsg_g = "";
				List<ItemSqlite_ver> historyVerList = null;
				boolean isForceSyncData = false;

				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetOneForm_BACK.isNoNetWork1=:" + isNoNetWork);

				errMsg = mHandle.getString("AsyncErrMsg");
				strInfoSentJobReportAtt2 = mHandle.getString("AsyncData");

				// The state is reset before parsing. A "-2" reply sets it back to get_forms, so a
				// successful re-login calls initData again.
				nowApiJobStatus = NowApiJobStatus.none;

				if (status) {
					InfoGetForms _InfoGetForms = null;
					try {
						_InfoGetForms = InfoGetForms.convStringToItem(strInfoSentJobReportAtt2);

						if (_InfoGetForms != null) {
							if (_InfoGetForms.getStatus().equalsIgnoreCase("0")) {
								AppUtility.baseDBHelper.saveFormsData(_InfoGetForms.getData());
								historyVerList = _InfoGetForms.getSqlite_ver();

								// Only a fresh download with status "0" forces the extended-data
								// sync, using the returned version list.
								isForceSyncData = true;
							} else {
								AsyncData_status = _InfoGetForms.getStatus();

								if (_InfoGetForms.getStatus().equalsIgnoreCase("-2")) {
									nowApiJobStatus = NowApiJobStatus.get_forms;
									reLoginBack(ReportFormModify.this, handler, false, isReLoginCall);
								} else {
									if (isEmptyString(_InfoGetForms.getMsg())) {
										errMsg = getResources().getString(R.string.err_GetForms_default);
									} else {
										// When the server status is the network-error code,
										// errMsg_g stays empty. The flow then falls back to
										// building the form from whatever is stored locally,
										// instead of stopping on the sync-error dialog.
										if (!AsyncData_status.equalsIgnoreCase(AppConfig.JSON_netError)) {
											errMsg_g = String.format(getResources().getString(R.string.err_forms_sync_title), _InfoGetForms.getMsg());
										}

										errMsg = _InfoGetForms.getMsg();
									}
								}
							}
						} else {
							errMsg = getResources().getString(R.string.err_GetForms_default);
						}
					} catch (OutOfMemoryError ex) {
						errMsg_g = getResources().getString(R.string.err_GetForms_default) + "(OOM)";
					} catch (Exception e) {
						errMsg = getResources().getString(R.string.err_GetForms_default);
					}
				} else {
					if (isEmptyString(errMsg)) {
						errMsg = getResources().getString(R.string.err_GetForms_default);
					}
				}
				// Nothing is shown during a re-login. Otherwise the form is rebuilt from the local
				// database even after a plain fetch error, so stored forms can still be used
				// without a network connection.
				if (!AsyncData_status.equalsIgnoreCase("-2")) {
					if (!isEmptyString(errMsg_g)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg_g, true, AlertDialogHelper.MessageType.alert);
                        closeLoading();
					} else {
						boolean isFormLoaded = false;
						mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
						if (mItemDynamicForm != null) {
							litItemDynamicGroup = mItemDynamicForm.getGroups();

							// A form counts as loaded only if it has at least one group. A missing
							// or empty form shows the "forms empty" error and closes the loading
							// state.
							if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
								appFormKey = new ItemAppFormKey();
								appFormKey.setForm_id(strFormID);
								appFormKey.setForm_sn(strFormSN);
								appFormKey.setReply_user_id(appMain.systemSettings.getUserId());
								appFormKey.setJob_sn(strJobSN);

								itemFormData = AppUtility.baseDBHelper.getFormData(appFormKey);
								// A new UUID is assigned as the reply code when the stored data
								// has none, so every send of this form carries a reply code.
								if (itemFormData != null && isEmptyString(itemFormData.getReply_code())) {
									itemFormData.setReply_code(UUID.randomUUID().toString());
								}

								// The permission check runs before the data is shown, and both
								// receive the same version list. That list is null when the forms
								// came only from local storage.
								chkOfflineDBPermission(strFormID, NowApiJobStatus.syncDBPermission.name(), historyVerList);
								showDataBeforeCheckExtendDB(historyVerList, isForceSyncData);
								isFormLoaded = true;
							}
						}

						if (!isFormLoaded) {
							String forms_status = getResources().getString(R.string.err_forms_empty_title);
							if (!isEmptyString(errMsg) && errMsg.contains("(OOM)")) {
								forms_status += "(OOM)";
							}

							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), forms_status, true, AlertDialogHelper.MessageType.alert);
							closeLoading();
						}
					}
				}

				// The get_forms action is removed whatever the outcome, including the "-2" path,
				// where the re-login callback starts a new fetch.
				removeListAction(NowApiJobStatus.get_forms.name());
				isReLoginCall = false;
			}break;
			case 11000: { // MSG_SET_GetFlowForm_BACK
				String AsyncData_status = "";
				String errMsg_g = "";
				List<ItemSqlite_ver> historyVerList = null;
				boolean isForceSyncData = false;

				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetFlowForm_BACK.isNoNetWork1=:" + isNoNetWork);

				errMsg = mHandle.getString("AsyncErrMsg");
				strInfoSentJobReportAtt2 = mHandle.getString("AsyncData");

				nowApiJobStatus = NowApiJobStatus.none;

				if (status) {
					InfoGetFlowForm _InfoGetFlowForm = null;
					try {
						_InfoGetFlowForm = InfoGetFlowForm.convStringToItem(strInfoSentJobReportAtt2);

						if (_InfoGetFlowForm != null) {
							if (_InfoGetFlowForm.getStatus().equalsIgnoreCase("0")) {
								AppUtility.baseDBHelper.saveFormsData(_InfoGetFlowForm.getData());
								historyVerList = _InfoGetFlowForm.getSqlite_ver();

								isForceSyncData = true;
							} else {
								AsyncData_status = _InfoGetFlowForm.getStatus();

								if (_InfoGetFlowForm.getStatus().equalsIgnoreCase("-2")) {
									nowApiJobStatus = NowApiJobStatus.get_forms;
									reLoginBack(ReportFormModify.this, handler, false, isReLoginCall);
								} else {
									if (isEmptyString(_InfoGetFlowForm.getMsg())) {
										errMsg = getResources().getString(R.string.err_GetFlowForm_default);
									} else {
										// The same rule applies as for single forms: a
										// network-error status skips the sync-error dialog so that
										// the locally stored flow form can still open.
										if (!AsyncData_status.equalsIgnoreCase(AppConfig.JSON_netError)) {
											errMsg_g = String.format(getResources().getString(R.string.err_forms_sync_title), _InfoGetFlowForm.getMsg());
										}

										errMsg = _InfoGetFlowForm.getMsg();
									}
								}
							}
						} else {
							errMsg = getResources().getString(R.string.err_GetFlowForm_default);
						}
					} catch (OutOfMemoryError ex) {
						errMsg_g = getResources().getString(R.string.err_GetFlowForm_default) + "(OOM)";
					} catch (Exception e) {
						errMsg = getResources().getString(R.string.err_GetFlowForm_default);
					}
				} else {
					if (isEmptyString(errMsg)) {
						errMsg = getResources().getString(R.string.err_GetFlowForm_default);
					}
				}
				if (!AsyncData_status.equalsIgnoreCase("-2")) {
					if (!isEmptyString(errMsg_g)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg_g, true, AlertDialogHelper.MessageType.alert);
                        closeLoading();
					} else {
						boolean isFormLoaded = false;
						mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
						if (mItemDynamicForm != null) {
							litItemDynamicGroup = mItemDynamicForm.getGroups();

							if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
								appFormKey = new ItemAppFormKey();
								appFormKey.setForm_id(strFormID);
								appFormKey.setForm_sn(strFormSN);
								appFormKey.setReply_user_id(appMain.systemSettings.getUserId());
								appFormKey.setJob_sn(strJobSN);

								itemFormData = AppUtility.baseDBHelper.getFormData(appFormKey);
								if (itemFormData != null && isEmptyString(itemFormData.getReply_code())) {
									itemFormData.setReply_code(UUID.randomUUID().toString());
								}

								chkOfflineDBPermission(strFormID, NowApiJobStatus.syncDBPermission.name(), historyVerList);
								showDataBeforeCheckExtendDB(historyVerList, isForceSyncData);
								isFormLoaded = true;
							}
						}

						if (!isFormLoaded) {
							String forms_status = getResources().getString(R.string.err_forms_empty_title);
							if (!isEmptyString(errMsg) && errMsg.contains("(OOM)")) {
								forms_status += "(OOM)";
							}

							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), forms_status, true, AlertDialogHelper.MessageType.alert);
							closeLoading();
						}
					}
				}

				// The get_forms action is always removed when the flow-form fetch ends, including
				// when a re-login takes over.
				removeListAction(NowApiJobStatus.get_forms.name());
				isReLoginCall = false;
			}break;
			default: break;
			}
		}
	};
}
