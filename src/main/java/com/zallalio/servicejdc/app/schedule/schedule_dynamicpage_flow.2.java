package com.zallalio.servicejdc.app.schedule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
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
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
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
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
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

import org.json.JSONArray;
import org.json.JSONException;

public class schedule_dynamicpage_flow extends AppBaseActivity  implements LocationCallback2, AttachImageHost {

	public static final String 					TAG;

	//region Variables
	private ImageFileUtility 						imageFileUtility_formfix = null;
	private String strFormSN;
	private String strFormID;
	private String strJobSN;
	private int intFlowID;
	private String strReplyCode;
	private ItemJobForm itemJobForm;
	private AlertDialogHelper 						alertDialogHelper;
	private WebView									webViewImage;
	
	private Bundle bundle;
	/**
	 * This records which employee lookup was cut off by a kick so that it can be replayed after
	 * re-login.
	 */
	public  enum EmployeeDataTask {
		getEmployeeOtDetailsByYM, getEmployeeLeaveDetailsByYear, none
	}

	/**
	 * The API job that is running or waiting to be replayed; none means a new action may be sent.
	 */
	public enum ApiJobStatus {
		get_forms,
		send_forms,
		calcLeaveHours,
		calcOTHours,
		checkReplyCodes,
		syncDB,
		syncDBPermission,
		fillPreImage, none
	}
	//endregion
	
	//region Variables
	private AppMain 									appMain;
	private ImageFileUtility 						imageFileUtility;
	private AppBaseActivity.ProgressDialogHelper 	rateDialog;
	private AppAsyncTask 							appAsyncTask;

	//  - 動態介面 -
	private ItemDynamicForm							mItemDynamicForm = null;
	private List<ItemDynamicGroup>					litItemDynamicGroup = null;

	private List<ItemDetailsLV> lstLVDetails;
	private List<ItemDetailsOT> lstOTDetails;

	private TextView								tvOriginal_g;

	//  - Object 欄位物件 -
	private List<ItemDynamicObject>					lstObject = new ArrayList<ItemDynamicObject>();
	//  - 附件 -
	private List<ItemFormAttach>					lstFormAttach = new ArrayList<ItemFormAttach>();
	private List<ItemAppFile>			lstItemAppFile = new ArrayList<ItemAppFile>();
	private ItemAppFile					gItemAppFile = null;
	private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill=null;

	private ApiJobStatus							nowApiJobStatus = ApiJobStatus.none;	// 目前正在執行的工作
	private EmployeeDataTask 						nowEmployeeDataTask = EmployeeDataTask.none;
	private boolean 								isNew = false;

	private List<ItemLoadImage>						lstItemLoadImage = new ArrayList<ItemLoadImage>();

	private String gsImageFilePath = "";

	/**
	 * This maps field ids such as leave_hours to their index in lstObject, so that calculation
	 * results reach the right input.
	 */
	private HashMap<String, Integer> mapCalcObject = new HashMap<>();
	private String sItemLVFieldID_Hours = "leave_hours";
	private String sItemOTFieldID_Hours = "ot_hours";
	private String sItemOTFieldID_Type = "ot_type";
	private String sCalc_info = "";
	//endregion

	//region 執行 API 時被踢出或網路不穩定的處理作業
	private boolean  isReLoginCall = false; 			// 代表是否有重登動作
	private boolean  isNewFlag = false;

	//endregion

	private DownFileTrigerType downFileTrigerType = DownFileTrigerType.Other;

	/**
	 * One handler collects every async result of this screen by message code. Each branch clears
	 * its running-job marker, sets it again only on a kick (status -2), and resets isReLoginCall
	 * at the end.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;

			//  - 圖片載入結果 -
			if (msg.what == 10080) {
				boolean blnImgStatus = data.getBoolean("AsyncStatus");
				String strIndex = data.getString("AsyncData");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");

				TraceUtility.traceData(verbose, TAG, "strMsg=" + strMsg);
				TraceUtility.traceData(verbose, TAG, "isNoNetWork=" + isNoNetWork);
				TraceUtility.traceData(verbose, TAG, "strIndex=" + strIndex);
				TraceUtility.traceData(verbose, TAG, "blnImgStatus=" + blnImgStatus);

				// The index arrives as a string and is parsed back to its position in
				// lstItemLoadImage. The fixed-image loader is chosen when the item is a form-fixed
				// image.
				if (blnImgStatus) {
					ItemFormAttach itemAtt = (ItemFormAttach) lstItemLoadImage.get(Integer.valueOf(strIndex)).getItemAtt();
					setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadfinish);
					ImageFileUtility imgFileUtil = lstItemLoadImage.get(Integer.valueOf(strIndex)).getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage
							? imageFileUtility_formfix
							: imageFileUtility;
					gsImageFilePath = imgFileUtil.getDirPath() + "/" + itemAtt.getAtt_path();
					// The image is shown through generated HTML loaded with a placeholder base
					// URL; the file path is what the page points to.
					webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
					// The original-size link is checked against imageFileUtility even for fixed
					// form images.
					if (tvOriginal_g != null && imageFileUtility.isOriginalExist(itemAtt.getAtt_path())) {
						tvOriginal_g.setVisibility(View.VISIBLE);
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "strMsg=" + strMsg);
					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(R.string.err_GetImage_default);
					}
				}

				// A non-empty message from the task is shown even when the load succeeded, and the
				// item is then marked as failed.
				if (!strMsg.equalsIgnoreCase("")) {
					showToast(strMsg, Gravity.BOTTOM);
					setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadFail);
				}
			}
				//  - 送單 -
			else if (msg.what == 11001) {

				TraceUtility.traceData(verbose, TAG, "MSG_SET_AddDoc_BACK");
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_AddDoc;
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strJobSn = data.getString("AsyncJobSn");
				String strAsyncReplyCode = data.getString("AsyncReplyCode");
				String strAsyncFormID = data.getString("AsyncFormID");
				String strJobReport = data.getString("AsyncJobReport");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowApiJobStatus = ApiJobStatus.none;

				ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
				itemAppFormKey.setForm_id(strAsyncFormID);
				// form_sn in this key is filled from the async reply code, not from strFormSN.
				itemAppFormKey.setForm_sn(strAsyncReplyCode);
				itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
				itemAppFormKey.setJob_sn(strJobSn);

				boolean isConfirm = false;
				boolean isKick = false;
				//  - 處理系統提示的錯訊 -
				if (isSuccess) {
					//  - 解析從伺服器回傳的 json 字串 -
					InfoAddDoc infoAddDoc = InfoAddDoc.convStringToItem(strData);
					if (infoAddDoc != null) {
						isConfirm = infoAddDoc.getIs_app_err();
						//  - 解析回傳的訊息 -
						if (infoAddDoc.getStatus().equalsIgnoreCase("0")) {
							AppUtility.baseDBHelper.saveFlowForms(infoAddDoc.getData().getLstItemFlowform(), strJobSn);
							AppUtility.baseDBHelper.updateMyOptFormCount(strJobSn, infoAddDoc.getData().getMy_opt_form_count());
							infoAddDoc.getData().getReply_id().startsWith("X");
							AppUtility.dataprocess.updateSentForm(strJobSn, strAsyncFormID, "");
						} else if (infoAddDoc.getStatus().equalsIgnoreCase("-2")) {
							nowApiJobStatus = ApiJobStatus.send_forms;
							isKick = true;
						} else {
							//  - 不是成功 -
							strMsg = infoAddDoc.getMsg();
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
							}
						}
					} else {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "strMsg=" + strMsg);
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				}

				if (isConfirm) {
					itemJobForm.setApp_isSendFail("Y");
					AppUtility.baseDBHelper.setFormSendFail(itemAppFormKey, true);
				}

				// On a kick, the send is retried through the timer-based re-login, and nothing is
				// shown until that reply arrives.
				if (isKick) {
					reLoginbyTimerTask(appAsyncTask, handler);
				} else if (!strMsg.equalsIgnoreCase("")) {
					showAddDocError(getResources().getString(R.string.dlg_ErrorTitle), strMsg);
					TraceUtility.traceData(verbose, TAG, "strMsg_FormAtt=" + strMsg);
				} else {
					showToast(getResources().getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM, true);
					goSendBack();
				}
				isReLoginCall = false;
			}
			//  - 取得年月加班明細 -
			else if (msg.what == 14030) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowEmployeeDataTask = EmployeeDataTask.none;

				//  - 處理系統提示的錯訊 -
				List<ItemDetailsOT> lstDetails = null;
				String strStatus = "";

				if (isSuccess) {
					//  - 解析從伺服器回傳的 json 字串 -
					InfoGetEmployeeOtDetailsByYM infoGetEmployeeOtDetailsByYM = InfoGetEmployeeOtDetailsByYM.convStringToItem(strData);
					if (infoGetEmployeeOtDetailsByYM != null) {
						strStatus = infoGetEmployeeOtDetailsByYM.getStatus();
						//  - 解析回傳的訊息 -
						if (strStatus.equalsIgnoreCase("0")) {
							lstDetails = infoGetEmployeeOtDetailsByYM.getDetails();
						} else if (strStatus.equalsIgnoreCase("-2")) {
							nowEmployeeDataTask = EmployeeDataTask.getEmployeeOtDetailsByYM;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
						} else {
							strMsg = infoGetEmployeeOtDetailsByYM.getMsg();
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
							}
						}
					} else {
						strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
					}
				} else {
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
					}
				}

				// While status is -2, the dialog and closeLoading are skipped because a re-login
				// is running and the loading state has to stay until the replayed call answers.
				if (!strStatus.equalsIgnoreCase("-2")) {
					//  - 錯誤訊息要提示 -
					if (!strMsg.equalsIgnoreCase("")) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
						closeLoading();
					} else {
						lstOTDetails = lstDetails;
						showOTStatistics(lstDetails, "");
						closeLoading();
					}
				}
				isReLoginCall = false;
			}
			//  - 取得年度請假明細 -
			else if (msg.what == 14020) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowEmployeeDataTask = EmployeeDataTask.none;

				//  - 處理系統提示的錯訊 -
				List<ItemDetailsLV> lstDetails = null;
				String strStatus = "";

				if (isSuccess) {
					//  - 解析從伺服器回傳的 json 字串 -
					InfoGetEmployeeLeaveDetailsByYear infoGetEmployeeLeaveDetailsByYear = InfoGetEmployeeLeaveDetailsByYear.convStringToItem(strData);
					if (infoGetEmployeeLeaveDetailsByYear != null) {
						strStatus = infoGetEmployeeLeaveDetailsByYear.getStatus();
						//  - 解析回傳的訊息 -
						if (strStatus.equalsIgnoreCase("0")) {
							lstDetails = infoGetEmployeeLeaveDetailsByYear.getDetails();
						} else if (strStatus.equalsIgnoreCase("-2")) {
							nowEmployeeDataTask = EmployeeDataTask.getEmployeeLeaveDetailsByYear;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
						} else {
							strMsg = infoGetEmployeeLeaveDetailsByYear.getMsg();
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
							}
						}
					} else {
						strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
					}
				} else {
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
					}
				}

				// This is the same -2 rule as the overtime details: the loading state is kept
				// through the re-login.
				if (!strStatus.equalsIgnoreCase("-2")) {
					//  - 錯誤訊息要提示 -
					if (!strMsg.equalsIgnoreCase("")) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
						closeLoading();
					} else {
						lstLVDetails = lstDetails;
						showLeaveStatistics(lstDetails, "");
						closeLoading();
					}
				}

				isReLoginCall = false;
			}
			//  - 取得表單資料 -
			else if (msg.what == 10057) {

				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				boolean	boolExtendSqLite = false;
				nowApiJobStatus = ApiJobStatus.none;


				//  - 處理系統提示的錯訊 -
				List<ItemSqlite_ver> lstSqlite_ver = null;
				String strStatus = "";
				// 只有同步失敗或記憶體不足的訊息會提示
				String strOutTitle = "";

				if (isSuccess) {
					try
					{
						//  - 解析從伺服器回傳的 json 字串 -
						InfoGetForms infoGetForms = InfoGetForms.convStringToItem(strData);
						if (infoGetForms != null) {
							strStatus = infoGetForms.getStatus();
							//  - 解析回傳的訊息 -
							if (strStatus.equalsIgnoreCase("0")) {
								//  - 將伺服器取回的資料存到本機資料庫處理
								AppUtility.baseDBHelper.saveForms(infoGetForms.getData());
								lstSqlite_ver = infoGetForms.getSqlite_ver();
								boolExtendSqLite = true;
							} else if (strStatus.equalsIgnoreCase("-2")) {
								nowApiJobStatus = ApiJobStatus.get_forms;
								reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
							} else {
								if (infoGetForms.getMsg().equalsIgnoreCase("")) {
									strMsg = getResources().getString(R.string.err_GetForms_default);
								} else {
									// A network error returns no title, so an offline device still
									// falls through to showing the cached form.
									if (!strStatus.equalsIgnoreCase(AppConfig.JSON_netError))
										strOutTitle = String.format(getResources().getString(R.string.err_forms_sync_title), infoGetForms.getMsg());
									else
										strOutTitle = "";
									strMsg = infoGetForms.getMsg();
								}
							}
						} else {
							strMsg = getResources().getString(R.string.err_GetForms_default);
						}
					}
					catch(OutOfMemoryError OOM)
					{
						strOutTitle = getResources().getString(R.string.err_GetForms_default) + "(OOM)";
						lstSqlite_ver = null;
						boolExtendSqLite = false;
					}
					catch (Exception e) {
						strMsg = getResources().getString(R.string.err_GetForms_default);
						lstSqlite_ver = null;
						boolExtendSqLite = false;
					}

				} else {
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_GetForms_default);
					}
				}

				// On -2, neither the error dialog nor the form display runs; the re-login reply
				// calls initData again.
				if (!strStatus.equalsIgnoreCase("-2")) {
					//  - 錯誤訊息要提示 -
					if (!isEmptyString(strOutTitle)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strOutTitle, true, AlertDialogHelper.MessageType.alert);
						closeLoading();
					} else {

						// The offline database permission check is made before the form is shown,
						// and it uses the sqlite version list from this reply, which is null when
						// the reply failed.
						chkOfflineDBPermission(strFormID, ApiJobStatus.syncDBPermission.name(), lstSqlite_ver);

						showDataBeforeCheckExtendDB(lstSqlite_ver, boolExtendSqLite);
					}
				}

				removeListAction(ApiJobStatus.get_forms.name());
				isReLoginCall = false;
			}
			//  - 檢查敬會回函表單是否處理完成 -
			else if (msg.what == 11009) {
				TraceUtility.traceData(verbose, TAG, "MSG_SET_CheckReplyCodes_BACK");
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_CheckReplyCodes;
				// This branch reads its results from the activity's bundle field rather than from
				// the message data, so these values come from whatever that field holds when the
				// message arrives.
				boolean isSuccess = bundle.getBoolean("AsyncStatus");
				boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
				String strMsg = bundle.getString("AsyncErrMsg");
				String strData = bundle.getString("AsyncData");
				boolean isKick = false;

				if (isSuccess) {
					//  - 解析從伺服器回傳的 json 字串 -
					InfoCheckReplyCodes infoCheckReplyCodes = InfoCheckReplyCodes.convStringToItem(strData);
					if (infoCheckReplyCodes != null) {
						//  - 解析回傳的訊息 -
						if (infoCheckReplyCodes.getStatus().equalsIgnoreCase("0")) {
							//  - 將確認已處理完成的回函單號,標註為已發送 -
							ItemCheckReplyCodes itemCheckReplyCodes = infoCheckReplyCodes.getData();
							//  - 已存在  -
							JSONArray strReplyCodes = itemCheckReplyCodes.getExistedReplyCodes();
							if (strReplyCodes != null) {
								// Each reply code the server reports as existing or processed is
								// marked as sent locally. If it is this page's own code, the form
								// is switched to Upload so that it is not sent twice.
								for (int i = 0; i < strReplyCodes.length(); i++) {
									try {
										String strReplyCode = strReplyCodes.getString(i);
										AppUtility.baseDBHelper.updateReplyCodeStatus(strReplyCode, true);
										if (itemJobForm.getReply_code().equalsIgnoreCase(strReplyCode)) {
											itemJobForm.setApp_isSendFail("N");
											itemJobForm.setApp_status(BaseDBSettings.FormsDataAppStatus.Upload.getCode());
										}
									} catch (JSONException e) {
									}
								}

							}
							//  - 已處理  -
							JSONArray strProcessedCodes = itemCheckReplyCodes.getProcessedReplyCodes();
							if (strProcessedCodes != null) {
								for (int i = 0; i < strProcessedCodes.length(); i++) {
									try {
										String strProcessedCode = strProcessedCodes.getString(i);
										AppUtility.baseDBHelper.updateReplyCodeStatus(strProcessedCode, true);
										if (itemJobForm.getReply_code().equalsIgnoreCase(strProcessedCode)) {
											itemJobForm.setApp_isSendFail("N");
											itemJobForm.setApp_status(BaseDBSettings.FormsDataAppStatus.Upload.getCode());
										}
									} catch (JSONException e) {
									}
								}
							}
							//  - 未存在  -
							JSONArray strNotExistedCodes = itemCheckReplyCodes.getNotExistedReplyCodes();
							if (strNotExistedCodes != null) {
								// Codes that do not exist on the server are marked as not sent,
								// and this form's fail flag is cleared so that the send can be
								// tried again.
								for (int i = 0; i < strNotExistedCodes.length(); i++) {
									try {
										String strNotExistedCode = strNotExistedCodes.getString(i);
										AppUtility.baseDBHelper.updateReplyCodeStatus(strNotExistedCode, false);
										if (itemJobForm.getReply_code().equalsIgnoreCase(strNotExistedCode)) {
											itemJobForm.setApp_isSendFail("N");
										}
									} catch (JSONException e) {
									}
								}
							}
						} else if (infoCheckReplyCodes.getStatus().equalsIgnoreCase("-2")) {
							nowApiJobStatus = ApiJobStatus.checkReplyCodes;
							isKick = true;
						} else {
							//  - 不是成功 -
							if (infoCheckReplyCodes.getMsg().equalsIgnoreCase("")) {
								strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
							} else {
								strMsg = infoCheckReplyCodes.getMsg();
							}
						}
					} else {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "strMsg=" + strMsg);
					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				}

				if (isKick) {
					reLoginbyTimerTask(appAsyncTask, handler);
				} else if (strMsg.equalsIgnoreCase("")) {
					if (itemJobForm.getApp_status().equalsIgnoreCase(BaseDBSettings.FormsDataAppStatus.Upload.getCode())) {
						showToast(getResources().getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM, true);
						goSendBack();
					} else {
						sentFormData();
					}
				} else {
					showAddDocError(getResources().getString(R.string.dlg_ErrorTitle), strMsg);
					TraceUtility.traceData(verbose, TAG, "strMsg_FormAtt=" + strMsg);

				}
				isReLoginCall = false;
			}
			//  - json kick 的動作 -
			else if (msg.what == 10002) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				// The flag is cleared before the reply is parsed so that a later kick can start a
				// new re-login, whatever the result of this one.
				setIsRunReLogin(false);	// 重設可執行重登

				boolean isKick = false;

				if (isSuccess) {
					//  - 解析從伺服器回傳的 json 字串 -
					InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
					if (infoLoginApp != null) {
						//  - 解析回傳的訊息 -
						if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
							setLogin_SuccParam(infoLoginApp);				// 儲存登入成功的一些重要個資
							setCanAttachFileFlag(infoLoginApp.getCan_attach_file());

							// 登入成功
							setIsLoginSucc(true);
						} else {
							isKick = infoLoginApp.getStatus().equalsIgnoreCase("-2");
							strMsg = infoLoginApp.getMsg();
						}
					} else {
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}
					}
				}

				// Any message at this point, whether a server error, a kick or a parse failure,
				// ends re-login and goes back to the login screen. Both job markers are cleared
				// first so that no interrupted call is replayed later.
				if (!isEmptyString(strMsg)) {
					nowApiJobStatus = ApiJobStatus.none;		// 可以送下一個 Action 了
					nowEmployeeDataTask = EmployeeDataTask.none;
					startLogin(schedule_dynamicpage_flow.this, strMsg, isKick, strData);
				} else {

					//此區判斷是否要重新執行呼叫Api
					//狀態判斷
					//  - 重新執行剛剛被中斷的工作 -
					switch (nowApiJobStatus) {
						case get_forms:
							isReLoginCall = true;
							initData();
							break;
						case send_forms:
							isReLoginCall = true;
							sentFormData();
							break;
						case calcLeaveHours:
							isReLoginCall = true;

							callCalcLeaveHoursTask();
							break;
						case calcOTHours:
							isReLoginCall = true;

							callCalcOTHoursTask();
							break;
						case checkReplyCodes:
							isReLoginCall = true;
							chkSignFormStatus();
							break;
						case none:
						default:
							closeLoading();
							break;
					}
					//  - 重新取得員工資料 -
					switch (nowEmployeeDataTask) {
						case getEmployeeOtDetailsByYM:
							isReLoginCall = true;
							getGetEmployeeOtDetailsByYMTask();
							break;
						case getEmployeeLeaveDetailsByYear:
							isReLoginCall = true;
							getEmployeeLeaveDetailsByYearTask();
							break;
						case none:
						default:
							break;
					}
				}
			}
			//  - 上傳表單附件 -
			else if (msg.what == 10064) {
				TraceUtility.traceData(verbose, TAG, "Timer=MSG_SET_SentFormDataAtt_BACK");
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt;
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strJobSn = data.getString("AsyncJobSn");
				String strFileID = data.getString("AsyncFileID");
				String strData = data.getString("AsyncData");
				String strJobReport = data.getString("AsyncJobReport");
				ItemAppFormKey itemAppFormKey = ItemAppFormKey.convStringToItem(data.getString("AsyncFormKey "));
				nowApiJobStatus = ApiJobStatus.none;

				if (isSuccess) {
					InfoSentFormDataAtt infoSentFormDataAtt = InfoSentFormDataAtt.convStringToItem(strData);
					if (infoSentFormDataAtt != null) {
						if (infoSentFormDataAtt.getStatus().equalsIgnoreCase("0")) {
							// When the server keeps the local file id, the row is only flagged as
							// uploaded. When it issues a new id, the stored id is replaced first,
							// and the in-memory list is updated only if that replacement returned
							// status 0.
							if (strFileID.equalsIgnoreCase(infoSentFormDataAtt.getFileID())) {
								TraceUtility.traceData(verbose, TAG, "FileID is same!!");
								AppUtility.baseDBHelper.updateFormAttachUploaded(strFileID);
								// Only the first matching entry is updated, which assumes file ids
								// are unique within lstFormAttach.
								for (int i = 0; i < lstFormAttach.size(); i++) {
									if (lstFormAttach.get(i).getFile_id().equalsIgnoreCase(strFileID)) {
										lstFormAttach.get(i).setApp_is_upload("Y");
										break;
									}
								}
							} else {
								TraceUtility.traceData(verbose, TAG, "FileID is different!! old=" + strFileID + " / new=" + infoSentFormDataAtt.getFileID());
								ItemAppStatus itemAppStatus = AppUtility.dataprocess.replaceFormAttachFileId(itemAppFormKey, strJobReport, strFileID, infoSentFormDataAtt.getFileID());
								if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
									for (int i = 0; i < lstFormAttach.size(); i++) {
										if (lstFormAttach.get(i).getFile_id().equalsIgnoreCase(strFileID)) {
											lstFormAttach.get(i).setFile_id(infoSentFormDataAtt.getFileID());
											lstFormAttach.get(i).setApp_is_upload("Y");
											break;
										}
									}
								} else {
									strMsg = itemAppStatus.getMsg().equalsIgnoreCase("") ? getResources().getString(appAsyncTaskCode.getErrMsg()) : itemAppStatus.getMsg();
								}
							}
						} else if (infoSentFormDataAtt.getStatus().equalsIgnoreCase("-2")) {
							nowApiJobStatus = ApiJobStatus.send_forms;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
						} else if (infoSentFormDataAtt.getMsg().equalsIgnoreCase("")) {
							strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
						} else {
							strMsg = infoSentFormDataAtt.getMsg();
						}
					} else {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "ErrMsg=" + strMsg);
					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				}

				// The same guard applies here: if the status was -2, nowApiJobStatus stays
				// send_forms and the dialog and the next sentFormData call are left to the
				// re-login path.
				if (nowApiJobStatus == ApiJobStatus.none) {
					if (!strMsg.equalsIgnoreCase("")) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
					} else {
						// With no error, sentFormData is called again so the send continues after
						// each uploaded attachment, one upload reply at a time.
						sentFormData();
					}
				}
				isReLoginCall = false;
			}
			//  - 試算請假時數 -
			else if (msg.what == 14000) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowApiJobStatus = ApiJobStatus.none;
				String strStatus = "";

				if (isSuccess) {
					InfoCalcLeaveHours infoCalcLeaveHours = InfoCalcLeaveHours.convStringToItem(strData);
					if (infoCalcLeaveHours != null) {
						strStatus = infoCalcLeaveHours.getStatus();
						if (strStatus.equalsIgnoreCase("0")) {
							((EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject()).setText(String.valueOf(infoCalcLeaveHours.getTotal_hours()));
							// The calc info is kept both as a string in sCalc_info and on the job
							// form, so that later steps see the same trial calculation.
							sCalc_info = ItemCalcInfo.convItemToString(infoCalcLeaveHours.getCalc_info());
							itemJobForm.setCalc_info(infoCalcLeaveHours.getCalc_info());
						} else if (strStatus.equalsIgnoreCase("-2")) {
							nowApiJobStatus = ApiJobStatus.calcLeaveHours;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
						} else if (infoCalcLeaveHours.getMsg().equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
						} else {
							strMsg = infoCalcLeaveHours.getMsg();
						}
					} else {
						strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
					}
				} else {
					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
					}
				}

				if (!strStatus.equalsIgnoreCase("-2")) {
					if (!strMsg.equalsIgnoreCase("")) {
						// A failed calculation clears the calculated fields so that no stale hours
						// stay on the form.
						clearCalcLeaveHours();
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
						closeLoading();
					} else {
						closeLoading();
					}
				}
				isReLoginCall = false;
			}
			//  - 試算加班時數 -
			else if (msg.what == 14010) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowApiJobStatus = ApiJobStatus.none;

				if (isSuccess) {
					InfoCalcOTHours infoCalcOTHours = InfoCalcOTHours.convStringToItem(strData);
					if (infoCalcOTHours != null) {
						String strStatus = infoCalcOTHours.getStatus();
						if (strStatus.equalsIgnoreCase("0")) {
							((EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours)).getObject()).setText(String.valueOf(infoCalcOTHours.getTotal_hours()));
							((EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Type)).getObject()).setText(String.valueOf(infoCalcOTHours.getOt_type()));
						} else if (strStatus.equalsIgnoreCase("-2")) {
							nowApiJobStatus = ApiJobStatus.calcOTHours;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
						} else if (infoCalcOTHours.getMsg().equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_CalcOTHours_default);
						} else {
							strMsg = infoCalcOTHours.getMsg();
						}
					} else {
						strMsg = getResources().getString(R.string.err_CalcOTHours_default);
					}
				} else if (strMsg.equalsIgnoreCase("")) {
					strMsg = getResources().getString(R.string.err_CalcOTHours_default);
				}

				// Unlike the leave branch, there is no -2 guard here. strMsg stays empty on a
				// kick, so only closeLoading runs while the re-login is pending.
				if (!strMsg.equalsIgnoreCase("")) {
					clearCalcOTHours();
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
					closeLoading();
				} else {
					closeLoading();
				}
				isReLoginCall = false;
			}
			//  - 取得流程表單資料 -
			else if (msg.what == 11000) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowApiJobStatus = ApiJobStatus.none;
				boolean boolExtendSqLite = false;
				List<ItemSqlite_ver> lstSqlite_ver = null;
				String strStatus = "";
				// 只有同步失敗或記憶體不足的訊息會提示
				String strOutTitle = "";

				if (isSuccess) {
					try {
						InfoGetFlowForm infoGetFlowForm = InfoGetFlowForm.convStringToItem(strData);
						if (infoGetFlowForm != null) {
							strStatus = infoGetFlowForm.getStatus();
							if (strStatus.equalsIgnoreCase("0")) {
								AppUtility.baseDBHelper.saveForms(infoGetFlowForm.getData());
								lstSqlite_ver = infoGetFlowForm.getSqlite_ver();
								boolExtendSqLite = true;
							} else if (strStatus.equalsIgnoreCase("-2")) {
								nowApiJobStatus = ApiJobStatus.get_forms;
								reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
							} else if (infoGetFlowForm.getMsg().equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_GetFlowForm_default);
							} else {
								// For a network-error status, strOutTitle stays empty and the
								// cached form in the local database is used.
								if (!strStatus.equalsIgnoreCase(AppConfig.JSON_netError)) {
									strOutTitle = String.format(getResources().getString(R.string.err_forms_sync_title), infoGetFlowForm.getMsg());
								}
								strMsg = infoGetFlowForm.getMsg();
							}
						} else {
							strMsg = getResources().getString(R.string.err_GetFlowForm_default);
						}
					} catch (OutOfMemoryError OOM) {
						strOutTitle = getResources().getString(R.string.err_GetFlowForm_default) + "(OOM)";
						lstSqlite_ver = null;
						boolExtendSqLite = false;
					} catch (Exception e) {
						strMsg = getResources().getString(R.string.err_GetFlowForm_default);
						lstSqlite_ver = null;
						boolExtendSqLite = false;
					}
				} else {
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_GetFlowForm_default);
					}
				}

				// On -2, the re-login replays get_forms, so building the form here would use data
				// that has not been synced.
				if (!strStatus.equalsIgnoreCase("-2")) {
					if (!isEmptyString(strOutTitle)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strOutTitle, true, AlertDialogHelper.MessageType.alert);
						closeLoading();
					} else {
						boolean isFormReady = false;
						mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
						if (mItemDynamicForm != null) {
							litItemDynamicGroup = mItemDynamicForm.getGroups();
							if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
								ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
								itemAppFormKey.setForm_id(strFormID);
								itemAppFormKey.setForm_sn(strFormSN);
								itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
								itemAppFormKey.setJob_sn(strJobSN);

								itemJobForm = AppUtility.baseDBHelper.getJobForm(strJobSN, strFormID);

								//for 敬會
								if (itemJobForm.getBpm_flow_id() == -1) {
									itemJobForm.setBpm_flow_id(intFlowID);
									itemJobForm.setReply_code(strReplyCode);
								} else if (isEmptyString(itemJobForm.getReply_code())) {
									itemJobForm.setBpm_flow_id(intFlowID);
									itemJobForm.setReply_code(strReplyCode);
								} else {
									intFlowID = itemJobForm.getBpm_flow_id();
									strReplyCode = itemJobForm.getReply_code();
								}

								// Saved app values mean the form was filled before: isNew is false
								// and the job form is written back with its flow data. With no
								// values, the form is treated as new.
								if (itemJobForm.getApp_value() != null && itemJobForm.getApp_value().size() > 0) {
									//   - 更新儲存表單動態參數 -
									isNew = false;
									AppUtility.baseDBHelper.updateJobForm(itemJobForm.getJob_sn(), itemJobForm);
								} else {
									isNew = true;
								}

								// isNewFlag keeps this result separately from isNew.
								isNewFlag = isNew;
								chkOfflineDBPermission(strFormID, ApiJobStatus.syncDBPermission.name(), lstSqlite_ver);
								showDataBeforeCheckExtendDB(lstSqlite_ver, boolExtendSqLite);
								isFormReady = true;
							}
						}

						if (!isFormReady) {
							String strEmptyTitle = getResources().getString(R.string.err_forms_empty_title);
							// The "(OOM)" tag is carried over only if it is found in strMsg. A
							// form that cannot be loaded is reported as empty in every other case.
							String strOutMsg = !isEmptyString(strMsg) && strMsg.contains("(OOM)") ? strEmptyTitle + "(OOM)" : strEmptyTitle;
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strOutMsg, true, AlertDialogHelper.MessageType.alert);
							closeLoading();
						}
					}
				}

				removeListAction(ApiJobStatus.get_forms.name());
				isReLoginCall = false;
			}
			//  - 上傳附件 -
			else if (msg.what == 14501) {
				TraceUtility.traceData(verbose, TAG, "MSG_SET_SentJobReportAtt2_BACK");
				// strMsg starts as the default upload error, so a reply that cannot be parsed
				// falls through with that message and stops the send with a dialog.
				String strMsg = getResources().getString(R.string.err_UploadAttachment_default);
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment;
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strErrMsg = data.getString("AsyncErrMsg");
				String strItemAppFile = data.getString("AsyncItemAppFile");
				String strItemAppFileFrom = data.getString("AsyncItemAppFile_From");
				String strJobSn = data.getString("AsyncJobSn");
				String strTraceSn = data.getString("AsyncTraceSn");
				String strFileID = data.getString("AsyncFileID");
				String strData = data.getString("AsyncData");
				ItemAppFormKey itemAppFormKey = ItemAppFormKey.convStringToItem(data.getString("AsyncFormKey "));
				nowApiJobStatus = ApiJobStatus.none;

				if (itemAppFormKey != null) {
					ItemAppFile.convStringToItem(strItemAppFile, strJobSn, strTraceSn, itemAppFormKey.getForm_id(), itemAppFormKey.getForm_sn());
				} else {
					ItemAppFile.convStringToItem(strItemAppFile);
				}

				if (isSuccess) {
					InfoUploadAttachment infoUploadAttachment = InfoUploadAttachment.convStringToItem(strData);
					if (infoUploadAttachment != null) {
						if (infoUploadAttachment.getStatus().equalsIgnoreCase("0")) {
							String strNewFileID = infoUploadAttachment.getFileID();
							// This follows the same rule as the form-attachment upload: the same
							// id means the row is only marked as uploaded, and a new id means the
							// local record is re-keyed before the list entry is changed.
							if (strNewFileID.equalsIgnoreCase(strFileID)) {
								TraceUtility.traceData(verbose, TAG, "FileID is same!!");
								AppUtility.baseDBHelper.updateAppFileUploaded(strNewFileID);
								for (int i = 0; i < lstItemAppFile.size(); i++) {
									if (lstItemAppFile.get(i).getFile_id().equalsIgnoreCase(strNewFileID)) {
										lstItemAppFile.get(i).setApp_is_upload("Y");
										break;
									}
								}
							} else {
								TraceUtility.traceData(verbose, TAG, "FileID is different!! old=" + strFileID + " / new=" + strNewFileID);
								ItemAppStatus itemAppStatus = AppUtility.dataprocess.replaceAppFileId(itemAppFormKey, "Y", strFileID, strNewFileID);
								if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
									for (int i = 0; i < lstItemAppFile.size(); i++) {
										if (lstItemAppFile.get(i).getFile_id().equalsIgnoreCase(strFileID)) {
											lstItemAppFile.get(i).setFile_id(strNewFileID);
											lstItemAppFile.get(i).setApp_is_upload("Y");
											break;
										}
									}
								} else if (itemAppStatus.getMsg().equalsIgnoreCase("")) {
									getResources().getString(appAsyncTaskCode.getErrMsg());
								} else {
									itemAppStatus.getMsg();
								}
							}
							// On status 0, strMsg takes the transport error text, which is
							// normally empty, so the default upload error set at the top is not
							// shown.
							strMsg = strErrMsg;
						} else if (!infoUploadAttachment.getStatus().equalsIgnoreCase("-2")) {
							if (!infoUploadAttachment.getMsg().equalsIgnoreCase("")) {
								strMsg = infoUploadAttachment.getMsg();
							}
						} else {
							nowApiJobStatus = ApiJobStatus.send_forms;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
							// On a kick, strMsg also takes the transport text so that nothing
							// stale is kept while the re-login runs.
							strMsg = strErrMsg;
						}
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "ErrMsg=" + strErrMsg);
					if (!isEmptyString(strErrMsg)) {
						strMsg = strErrMsg;
					}
				}

				// The outcome is shown or the next step is taken only when no re-login was
				// scheduled above; after a kick, the re-login reply resumes the send through the
				// saved send_forms job instead.
				if (nowApiJobStatus == ApiJobStatus.none) {
					if (!isEmptyString(strMsg)) {
						closeLoading();
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
					} else {
						// On success the send chain goes on; the next attachment or the form
						// itself is sent by sentFormData.
						sentFormData();
					}
				}
				isReLoginCall = false;
			}
			//  - 下載附件 -
			else if (msg.what == 14502) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strFileID = data.getString("AsyncFileID");

				// When a user-picked attachment is being downloaded, the result opens that file
				// and returns early, so the prefill path below is not run.
				if (gItemAppFile != null) {
					if (isSuccess) {
						isEmptyString(strMsg);
					} else {
						TraceUtility.traceData(verbose, TAG, "ErrMsg=" + strMsg);
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
						}
					}
					if (!strMsg.equalsIgnoreCase("")) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
						return;
					}
					showAttachAction(schedule_dynamicpage_flow.this, gItemAppFile);
					return;
				}

				TraceUtility.traceData(verbose, TAG, "downFileTrigerType = " + downFileTrigerType.name());
				if (isSuccess) {
					TraceUtility.traceData(verbose, TAG, "GetAttachFile.ErrMsg=" + strMsg);
					// A download counts as complete only when there is no error text. The file is
					// copied into the server prefill attachments unless the download was triggered
					// as Other.
					if (isEmptyString(strMsg) && downFileTrigerType != DownFileTrigerType.Other) {
						CopyFile(strFileID, mapFormAttach_FromServer_PreFill, new HashMap<>());
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "GetAttachFile.ErrMsg=" + strMsg);
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
					}
				}

				// In prefill mode, an error asks the user to confirm; otherwise getPreFillByServer
				// goes on to the next file.
				if (downFileTrigerType != DownFileTrigerType.Other) {
					if (!isEmptyString(strMsg)) {
						showGetImageErrorMessage(getString(R.string.msg_GetServerImgPreFill_error_confirm, strMsg));
						return;
					}
					getPreFillByServer();
				}
			}
			//  - 顯示進度對話框 -
			else if (msg.what == 10101) {
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
				if (data.containsKey("AsyncTask")) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
				}
				if (appAsyncTaskCode == null) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
				}
				// The rate defaults to 0 when it is missing. Attachment downloads show a rate
				// dialog titled with the file name, and every other task shows the generic waiting
				// dialog.
				int intRate = data.containsKey("AsyncDialogRate") ? data.getInt("AsyncDialogRate") : 0;
				if (rateDialog != null) {
					if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
						String strFileName = gItemAppFile != null ? gItemAppFile.getFile_name() : "";
						rateDialog.showRateDialog("", appAsyncTaskCode, strFileName + getResources().getString(appAsyncTaskCode.getLoadMsg()), 0, intRate);
					} else {
						rateDialog.showProgressDialog("", appAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
					}
				}
			}
			//  - 關閉進度對話框 -
			else if (msg.what == 10102) {
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
				if (data.containsKey("AsyncTask")) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
				}
				if (appAsyncTaskCode == null) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
				}
				if (rateDialog != null) {
					// The rate dialog is used only for attachment downloads; every other task,
					// including the extended SQLite fetch, closes the progress dialog.
					if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
						rateDialog.dismissRateDialog(appAsyncTaskCode);
					} else if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {
						rateDialog.dismissProgressDialog(appAsyncTaskCode);
					} else {
						rateDialog.dismissProgressDialog(appAsyncTaskCode);
					}
				}
			}
			//  - 更新下載進度 -
			else if (msg.what == 10103) {
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
				if (data.containsKey("AsyncTask")) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
				}
				if (appAsyncTaskCode == null) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
				}
				int intRate;
				if (data.containsKey("AsyncDialogRate")) {
					intRate = data.getInt("AsyncDialogRate");
				} else {
					intRate = 0;
				}
				TraceUtility.traceData(verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
				// The bar is moved only for attachment downloads and only while the rate dialog is
				// showing, so progress messages for other tasks, or ones that arrive after
				// dismissal, change nothing.
				if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile && rateDialog != null && rateDialog.isShowing()) {
					rateDialog.setRate(appAsyncTaskCode, intRate);
				}
			}
		}
	};

}
