package com.zallalio.servicejdc.app.signing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoCalcLeaveHours;
import com.zallalio.servicejdc.app.info.InfoCalcOTHours;
import com.zallalio.servicejdc.app.info.InfoCancelDoc;
import com.zallalio.servicejdc.app.info.InfoDeleteDoc;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoActionHost.PhotoSelectListener {
	public static final String logTag = signing_detail_JDCAttendance.class.getSimpleName();

	private AppBaseActivity.ProgressDialogHelper actionHelper;
	private AlertDialogHelper alertDialogHelper;
	private ParamCancelDoc cancelDocParam;
	private AppMain appMain;
	private LinearLayout contentLayout2;
    private InfoGetDocDetail docDetail;
	private Button agreeButton;
    private ItemFormData formData;
    private ParamGetDocDetail docDetailParam;
    private List leaveDetails;
    private List otDetails;
    List dataList;
    boolean autoReLogin = true;
    /**
     * Form widgets in display order; fieldIndexMap maps a field key to its position in this list.
     */
    private List<ItemDynamicObject> objectList = new ArrayList<>();
    /**
     * Looked up by leaveHoursKey, otHoursKey and otTypeKey. The entry for each key must wrap an
     * EditText, because the calc results are cast to EditText when written back.
     */
    private HashMap<String, Integer> fieldIndexMap = new HashMap<>();
    private String leaveHoursKey = "leave_hours";
    private String otHoursKey = "ot_hours";
    private String otTypeKey = "ot_type";
    private String calcInfo = "";
    private boolean firstLoad = true;
    /**
     * Employee detail lookup waiting to be replayed after re-login. It is tracked apart from
     * apiJobStatus so one document job and one lookup can both be replayed.
     */
    private EmployeeDataTask employeeDataTask = EmployeeDataTask.none;
    /**
     * Document or calc job waiting to be replayed after re-login; none means nothing is pending.
     */
    private ApiJobStatus apiJobStatus = ApiJobStatus.none;

    public enum EmployeeDataTask {getEmployeeOtDetailsByYM, getEmployeeLeaveDetailsByYear, none}

    public enum ApiJobStatus {get_doc_detail, send_forms, cancel_doc, delete_doc, calcLeaveHours, calcOTHours, syncDB, syncDBPermission, none}

    /**
     * Results of every request arrive here on the main thread, keyed by msg.what. Each request
     * handler first resets apiJobStatus to none and sets it back to its own job only when the
     * server answers with status "-2". That tells the re-login handler what to replay and keeps
     * the error dialog hidden while re-login runs.
     */
    private Handler messageHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// 宣告訊息容器
			Bundle dataBundle = msg.getData();

        	switch (msg.what) {
        		case 11003: {
        			// 宣告通用的參數
        			AppAsyncTaskCode oAppAsyncTaskCode = AppAsyncTaskCode.tc_GetDocDetail;
        			boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
        			boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
        			String strMsg = dataBundle.getString("AsyncErrMsg");
        			String strJsonData = dataBundle.getString("AsyncData");
        			String strStatus = "";

        			// Cleared before parsing so a stale job from an earlier request is never
        			// replayed.
        			apiJobStatus = ApiJobStatus.none;

        			// 開始解析資料
        			if (blnStatus) {
        				try {
        					InfoGetDocDetail oInfoGetDocDetail = InfoGetDocDetail.convStringToItem(strJsonData);
            				if (oInfoGetDocDetail != null) {
            					strStatus = oInfoGetDocDetail.getStatus();
            					if (strStatus.equalsIgnoreCase("0")) {
            						// 保存表單資料
            						docDetail = oInfoGetDocDetail;
            					}
            					else {
            						// Status "-2" starts re-login instead of showing an error. The
            						// job is recorded so the 10002 handler calls
            						// callDataDetailTask again with docDetailParam.
            						if (strStatus.equalsIgnoreCase("-2")) {
            							apiJobStatus = ApiJobStatus.get_doc_detail;
            							// 執行重新登入
            							reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
            						}
            						else {
            							if (oInfoGetDocDetail.getMsg().equalsIgnoreCase("")) {
            								strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                						}
                						else {
                							strMsg = oInfoGetDocDetail.getMsg();
                						}
            						}
            					}
            				}
            				else {
            					// 錯誤訊息
            					strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
            				}
        				}
        				catch (OutOfMemoryError e) {
        					// Out-of-memory while converting the JSON is reported with the generic
        					// message plus "(OOM)" rather than crashing the screen.
        					strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg()) + "(OOM)";
            			}
            			catch (Exception e) {
            				// 錯誤訊息
							strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
	            		}
        			}
        			else {
        				// 錯誤訊息
        				TraceUtility.traceData(TraceType.verbose, logTag, "ErrMsg=" + strMsg);
            			if (isEmptyString(strMsg) == true) {
            				strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
            			}
        			}

        			// 顯示錯誤訊息
        			if (apiJobStatus == ApiJobStatus.none) {
        				// initData runs only when no message is left. A message from the bundle or
        				// the server shows an error dialog instead.
        				if (!isEmptyString(strMsg)) {
        					alertDialogHelper.showMessageDialog(
        							getResources().getString(R.string.dlg_ErrorTitle),
        							strMsg,
        							true,
        							MessageType.alert);
        				}
        				else {
        					// 顯示畫面
                            initData();
        				}
        			}

        			// 移除已執行的排程
        			removeListAction(ApiJobStatus.get_doc_detail.name());
        			// The queued get_doc_detail action is removed on every outcome, including
        			// re-login, error and success.
        			break;
        		}


        		/*
				 * wsReLoginApp
				 */
				case 10002: {
					// 宣告通用的參數
					boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
					boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
					String strMsg = dataBundle.getString("AsyncErrMsg");
					String strJsonData = dataBundle.getString("AsyncData");
					// Set only when the server returns "-2" for the login itself. startLogin then
					// receives it together with the message.
					boolean blnIsOtherLogin = false;

					// 設定沒有重新登入中
					setIsRunReLogin(false);

					// 驗證是否有誤
					if (blnStatus) {
						InfoLoginApp oInfoLoginApp = InfoLoginApp.convStringToItem(strJsonData);
						if (oInfoLoginApp != null) {
							if (oInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
								// 登入成功取得所需要資料
								setLogin_SuccParam(oInfoLoginApp);
								// 是否可以新增附件
								setCanAttachFileFlag(oInfoLoginApp.getCan_attach_file());
								// 加入鍵重新登入判斷
								setIsLoginSucc(true);
							}
							else {
								// 是否為其他裝置上線
								blnIsOtherLogin = oInfoLoginApp.getStatus().equalsIgnoreCase("-2");
								strMsg = oInfoLoginApp.getMsg();
							}
						}
						else {
							// 錯誤訊息
							TraceUtility.traceData(TraceType.verbose, logTag, "strMsg=" + strMsg);
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_LOGIN_default);
							}
						}
					}

					TraceUtility.traceData(TraceType.verbose, logTag, "blnIsOtherLogin=" + blnIsOtherLogin);

					// 跑重新登入提示
					if (!isEmptyString(strMsg)) {
						apiJobStatus = ApiJobStatus.none;
						employeeDataTask = EmployeeDataTask.none;
						startLogin(signing_detail_JDCAttendance.this, strMsg, blnIsOtherLogin, strJsonData);
						return;
					}

					// 成功後續動作
					switch (apiJobStatus) {
					case get_doc_detail:
						// 設定為沒有再工作
						apiJobStatus = ApiJobStatus.none;
						// 下載相關檔案以及主資料
						callDataDetailTask(docDetailParam);
						break;

					case cancel_doc:
						// 設定為沒有再工作
						apiJobStatus = ApiJobStatus.none;
						// 執行撤銷
						cancelDocAsync(cancelDocParam, false);
						break;

					case delete_doc:
						// 設定為沒有再工作
						apiJobStatus = ApiJobStatus.none;
						// 執行刪除
						deleteDocAsync(docDetailParam.getId(), false);
						break;

					// apiJobStatus is left as calcLeaveHours here; the 14000 handler resets it to
					// none when the result arrives.
					case calcLeaveHours:
						// 執行重新計算
						callCalcLeaveHoursTask();
						break;
					case calcOTHours:
						// 執行重新計算
						callCalcOTHoursTask();
						break;
					// No document job was pending, so only the loading indicator from re-login
					// needs closing.
					default:
						// 關閉執行訊息
						closeLoading();
						break;
					}

					// 執行員工員工特定功能
					switch (employeeDataTask) {
						case getEmployeeLeaveDetailsByYear: {
							getEmployeeLeaveDetailsByYearTask();
							break;
						}
						case getEmployeeOtDetailsByYM: {
							getGetEmployeeOtDetailsByYMTask();
							break;
						}
						default:
							break;
					}
					break;
				}


				/*
				 * wsCancelDoc
				 */
				case 11010: {
					// 宣告通用的參數
        			AppAsyncTaskCode oAppAsyncTaskCode = AppAsyncTaskCode.tc_CancelDoc;
        			boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
        			boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
        			String strMsg = dataBundle.getString("AsyncErrMsg");
        			String strJsonData = dataBundle.getString("AsyncData");
        			String strStatus = "";
        			String strSuccMsg = "";

        			// Cleared before parsing; set to cancel_doc only for status "-2", which
        			// replays cancelDocAsync with the same cancelDocParam after re-login.
        			apiJobStatus = ApiJobStatus.none;

        			// 開始解析資料
        			if (blnStatus) {
        				InfoCancelDoc oInfoCancelDoc = InfoCancelDoc.convStringToItem(strJsonData);
        				if (oInfoCancelDoc != null) {
        					strStatus = oInfoCancelDoc.getStatus();
        					if (strStatus.equalsIgnoreCase("0")) {
        						// 提示成功訊息
        						strSuccMsg = oInfoCancelDoc.getMsg();
        					}
        					else {
        						if (oInfoCancelDoc.getStatus().equalsIgnoreCase("-2")) {
        							apiJobStatus = ApiJobStatus.cancel_doc;
        							// 執行重新登入
        							reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
        						}
        						else {
        							if (oInfoCancelDoc.getMsg().equalsIgnoreCase("")) {
        								strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
            						}
            						else {
            							strMsg = oInfoCancelDoc.getMsg();
            						}
        						}
        					}
        				}
        				else {
        					// 錯誤訊息
        					strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
        				}
        			}
        			else {
        				// 錯誤訊息
        				TraceUtility.traceData(TraceType.verbose, logTag, "ErrMsg=" + strMsg);
            			if (strMsg.equalsIgnoreCase("")) {
            				strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
            			}
        			}

        			// 顯示錯誤訊息
        			if (apiJobStatus == ApiJobStatus.none) {
        				closeLoading();

        				if (!strMsg.equalsIgnoreCase("")) {
        					alertDialogHelper.showMessageDialog(
        							getResources().getString(R.string.dlg_ErrorTitle),
        							strMsg,
        							false,
        							MessageType.alert);
        					// On failure the screen stays open and cancelDocParam is kept.
        					return;
        				}

        				// An empty server message on success falls back to the built-in success
        				// text.
        				if (strSuccMsg.equalsIgnoreCase("")) {
        					strSuccMsg = getResources().getString(R.string.sign_detail_cancel_msg_success);
        				}

						showToast(strSuccMsg, Gravity.BOTTOM);

        				// reset param
						cancelDocParam = null;
        				finishWithResult();
        			}
        			break;
				}


				/*
				 * wsDeleteDoc
				 */
				case 11013: {
					// 宣告通用的參數
					AppAsyncTaskCode oAppAsyncTaskCode = AppAsyncTaskCode.tc_DeleteDoc;
					boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
					boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
					String strMsg = dataBundle.getString("AsyncErrMsg");
					String strJsonData = dataBundle.getString("AsyncData");
					String strStatus = "";
					String strSuccMsg = "";

					apiJobStatus = ApiJobStatus.none;

					// 開始解析資料
					if (blnStatus) {
						InfoDeleteDoc oInfoDeleteDoc = InfoDeleteDoc.convStringToItem(strJsonData);
						if (oInfoDeleteDoc != null) {
							strStatus = oInfoDeleteDoc.getStatus();
							if (strStatus.equalsIgnoreCase("0")) {
								strSuccMsg = oInfoDeleteDoc.getMsg();
							} else {
								if (oInfoDeleteDoc.getStatus().equalsIgnoreCase("-2")) {
									// The replay after re-login deletes by docDetailParam.getId(),
									// so docDetailParam must still be set then.
									apiJobStatus = ApiJobStatus.delete_doc;
									// 執行重新登入
									reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
								} else {
									if (oInfoDeleteDoc.getMsg().equalsIgnoreCase("")) {
										strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
									} else {
										strMsg = oInfoDeleteDoc.getMsg();
									}
								}
							}
						} else {
							// 錯誤訊息
							strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
						}
					} else {
						// 錯誤訊息
						TraceUtility.traceData(TraceType.verbose, logTag, "ErrMsg=" + strMsg);
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
						}
					}

					// 顯示錯誤訊息
					if (apiJobStatus == ApiJobStatus.none) {
						// Loading closes before either the error dialog or the success toast. It
						// is skipped during re-login.
						closeLoading();
						if (!strMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strMsg,
									false,
									MessageType.alert);
						}
						else {
							// show success.
							if (strSuccMsg.equalsIgnoreCase("")) {
								strSuccMsg = getResources().getString(R.string.sign_detail_delete_msg_success);
							}
							showToast(strSuccMsg, Gravity.BOTTOM);
							// jump back.
							finishWithResult();
						}
					}
					break;
				}


				/*
        		 * 計算請假時數
        		 */
        		case 14000: {
        			// 宣告通用的參數
        			boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
        			boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
        			String strMsg = dataBundle.getString("AsyncErrMsg");
        			String strJsonData = dataBundle.getString("AsyncData");
        			String strStatus = "";

        			apiJobStatus = ApiJobStatus.none;

        			// 開始解析資料
        			if (blnStatus) {
        				InfoCalcLeaveHours oInfoCalcLeaveHours = InfoCalcLeaveHours.convStringToItem(strJsonData);
        				if (oInfoCalcLeaveHours != null) {
        					strStatus = oInfoCalcLeaveHours.getStatus();
        					// On success the total goes into the leave-hours field, and calc_info
        					// is kept both as a string in calcInfo and on formData.
        					if (strStatus.equalsIgnoreCase("0")) {
                                // set leave hours value
                                ((EditText)objectList.get(fieldIndexMap.get(leaveHoursKey)).getObject())
                                        .setText(String.valueOf(oInfoCalcLeaveHours.getTotal_hours()));

        						// 保存計算資訊
        						calcInfo = ItemCalcInfo.convItemToString(oInfoCalcLeaveHours.getCalc_info());
        						// 設定Calc_Info
                                formData.setCalc_info(oInfoCalcLeaveHours.getCalc_info());
        					}
        					else {
        						if (strStatus.equalsIgnoreCase("-2")) {
        							apiJobStatus = ApiJobStatus.calcLeaveHours;
        							// 執行重新登入
        							reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
        						}
        						else {
        							// 顯示錯誤訊息
        							if (oInfoCalcLeaveHours.getMsg().equalsIgnoreCase("")) {
        								strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
                					}
                					else {
                						strMsg = oInfoCalcLeaveHours.getMsg();
                					}
        						}
        					}
        				}
        				else {
        					// 錯誤訊息
        					strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
        				}
        			}
        			else {
        				// 錯誤訊息
        				if (strMsg.equalsIgnoreCase("")) {
        					strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
        				}
        			}

        			// 顯示錯誤訊息
        			if (apiJobStatus == ApiJobStatus.none) {
        				// 確認狀態
    					if (!strMsg.equalsIgnoreCase("")) {
    						// The leave-hours field is cleared on failure so the form does not
    						// keep a figure the server rejected.
    						clearCalcLeaveHours();

    						alertDialogHelper.showMessageDialog(
        							getResources().getString(R.string.dlg_ErrorTitle),
        							strMsg,
        							false,
        							MessageType.alert);

                            // Loading closes only when no re-login is pending. Otherwise the
                            // replayed calc keeps it open.
                            closeLoading();

    						return;
    					}

                        closeLoading();
        			}
        			break;
        		}


				/*
        		 * 對話索取計算加班時數
        		 */
        		case 14010: {
        			// 宣告通用的參數
        			boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
        			boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
        			String strMsg = dataBundle.getString("AsyncErrMsg");
        			String strJsonData = dataBundle.getString("AsyncData");
        			String strStatus = "";

        			apiJobStatus = ApiJobStatus.none;

        			// 開始解析資料
        			if (blnStatus) {
        				InfoCalcOTHours oInfoCalcOTHours = InfoCalcOTHours.convStringToItem(strJsonData);
        				if (oInfoCalcOTHours != null) {
        					strStatus = oInfoCalcOTHours.getStatus();
        					// Both the hours and the ot type come from the same response and are
        					// written into their own fields.
        					if (strStatus.equalsIgnoreCase("0")) {
        						// 資料帶入計算結果
                                ((EditText)objectList.get(fieldIndexMap.get(otHoursKey)).getObject())
                                        .setText(String.valueOf(oInfoCalcOTHours.getTotal_hours()));

                                // save otType
                                ((EditText)objectList.get(fieldIndexMap.get(otTypeKey)).getObject())
                                        .setText(String.valueOf(oInfoCalcOTHours.getOt_type()));
        					}
        					else {
        						if (strStatus.equalsIgnoreCase("-2")) {
        							apiJobStatus = ApiJobStatus.calcOTHours;
        							// 執行重新登入
        							reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
        						}
        						else {
        							// 顯示錯誤訊息
        							if (oInfoCalcOTHours.getMsg().equalsIgnoreCase("")) {
        								strMsg = getResources().getString(R.string.err_CalcOTHours_default);
                					}
                					else {
                						strMsg = oInfoCalcOTHours.getMsg();
                					}
        						}
        					}
        				}
        				else {
        					// 錯誤訊息
        					strMsg = getResources().getString(R.string.err_CalcOTHours_default);
        				}
        			}
        			else {
        				// 錯誤訊息
        				if (strMsg.equalsIgnoreCase("")) {
        					strMsg = getResources().getString(R.string.err_CalcOTHours_default);
        				}
        			}

        			// 顯示錯誤訊息
        			if (!strMsg.equalsIgnoreCase("")) {
                        clearCalcOTHours();

    					alertDialogHelper.showMessageDialog(
        						getResources().getString(R.string.dlg_ErrorTitle),
        						strMsg,
        						false,
        						MessageType.alert);

                        closeLoading();
                        return;
    				}

                    closeLoading();
        			break;
        		}


                /*
                 * Show dialog
                 */
                case 10101: {

                    // 宣告通用的參數
					AppAsyncTaskCode oAppAsyncTaskCode = null;
					String strTaskCode = "";
                    // The task code is optional. A missing or unknown code falls back to tc_None,
                    // so showDialog always receives a value.
                    if (dataBundle.containsKey("AsyncTask")) {
						strTaskCode = dataBundle.getString("AsyncTask");
                        oAppAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);
                    }
					if (oAppAsyncTaskCode == null) {
						oAppAsyncTaskCode = AppAsyncTaskCode.tc_None;
					}

                    // 設定進度提示框
                    TraceUtility.traceData(TraceType.verbose, logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strTaskCode);
                    // The helper may not exist yet when the message arrives. In that case the
                    // request is ignored.
                    if (actionHelper != null)
                        actionHelper.showDialog("", oAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);

					break;
                }

                /*
                 * Close dialog
                 */
				case 10102: {
					// 宣告通用的參數
					AppAsyncTaskCode oAppAsyncTaskCode = null;
					if (dataBundle.containsKey("AsyncTask")) {
						String strTaskCode = dataBundle.getString("AsyncTask");
						oAppAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);
					}
					if (oAppAsyncTaskCode == null) {
						oAppAsyncTaskCode = AppAsyncTaskCode.tc_None;
					}

					// 設定進度提示框
					TraceUtility.traceData(TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
					if (actionHelper != null) {
						// Attachment downloads show a rate dialog, so they need
						// closeRateDialogForTask. All other tasks close the plain dialog.
						if (oAppAsyncTaskCode == AppAsyncTaskCode.tc_GetAttachFile) {
							actionHelper.closeRateDialogForTask(oAppAsyncTaskCode);
						}
				 		else if (oAppAsyncTaskCode == AppAsyncTaskCode.tc_GetExtendSQLite) {
							// 關閉對話框
							actionHelper.closeDialogForTask(oAppAsyncTaskCode);
						}
						else {
							// 關閉對話框
							actionHelper.closeDialogForTask(oAppAsyncTaskCode);
						}
					}

					break;
				}


				/*
				 * wsGetEmployeeOtDetailsByYM
				 */
				case 14030: {
					// 宣告通用的參數
					boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
					boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
					String strMsg = dataBundle.getString("AsyncErrMsg");
					String strJsonData = dataBundle.getString("AsyncData");
					List oItemEmployeeOtDetailsByYMList = null;
					String strStatus = "";

					// Cleared first; set again only for status "-2", so the 10002 handler replays
					// getGetEmployeeOtDetailsByYMTask.
					employeeDataTask = EmployeeDataTask.none;

					// 開始解析資料
					if (blnStatus) {
						InfoGetEmployeeOtDetailsByYM oInfoGetEmployeeOtDetailsByYM = InfoGetEmployeeOtDetailsByYM.convStringToItem(strJsonData);
						if (oInfoGetEmployeeOtDetailsByYM != null) {
							strStatus = oInfoGetEmployeeOtDetailsByYM.getStatus();
							if (strStatus.equalsIgnoreCase("0")) {

								// 取得加班明細
								oItemEmployeeOtDetailsByYMList = oInfoGetEmployeeOtDetailsByYM.getDetails();

							} else {
								// 是否為登入時效到了
								if (strStatus.equalsIgnoreCase("-2")) {
									// 重新填入要進行的動作
									employeeDataTask = EmployeeDataTask.getEmployeeOtDetailsByYM;
									// 執行重新登入
									reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
								} else {
									// 顯示錯誤訊息
									if (oInfoGetEmployeeOtDetailsByYM.getMsg().equalsIgnoreCase("")) {
										strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
									} else {
										strMsg = oInfoGetEmployeeOtDetailsByYM.getMsg();
									}

								}
							}
						} else {
							// 錯誤訊息
							strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
						}
					} else {
						// 錯誤訊息
						if (isEmptyString(strMsg) == true) {
							strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
						}
					}

					// 檢查是否還需要再重新登入
					if (!strStatus.equalsIgnoreCase("-2")) {
						// 執行顯示錯誤訊息
						if (!strMsg.equalsIgnoreCase("")) {
							// show message.
							showToast(strMsg, Gravity.BOTTOM);
							// On error the message is a toast, and the previous otDetails and
							// statistics are left as they were.
							return;
						}

						// 設定參數
						otDetails = oItemEmployeeOtDetailsByYMList;

						// 重新設定統計格資料
						showOTStatistics(otDetails, "");
					}
					break;
				}


				/*
				 * wsGetEmployeeLeaveDetailsByYear
				 */
				case 14020: {
					// 宣告通用的參數
					boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
					boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
					String strMsg = dataBundle.getString("AsyncErrMsg");
					String strJsonData = dataBundle.getString("AsyncData");
					List oItemEmployeeLeaveDetailsByYearList = null;
					String strStatus = "";

					// Cleared first; set again only for status "-2", so the 10002 handler replays
					// getEmployeeLeaveDetailsByYearTask.
					employeeDataTask = EmployeeDataTask.none;

					// 開始解析資料
					if (blnStatus) {
						InfoGetEmployeeLeaveDetailsByYear oInfoGetEmployeeLeaveDetailsByYear = InfoGetEmployeeLeaveDetailsByYear.convStringToItem(strJsonData);
						if (oInfoGetEmployeeLeaveDetailsByYear != null) {
							strStatus = oInfoGetEmployeeLeaveDetailsByYear.getStatus();
							if (strStatus.equalsIgnoreCase("0")) {

								// get data to leave detail.
								oItemEmployeeLeaveDetailsByYearList = oInfoGetEmployeeLeaveDetailsByYear.getDetails();

							} else {
								// 是否為登入時效到了
								if (strStatus.equalsIgnoreCase("-2")) {
									// 重新填入要進行的動作
									employeeDataTask = EmployeeDataTask.getEmployeeLeaveDetailsByYear;
									// 執行重新登入
									reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
								} else {
									// 顯示錯誤訊息
									if (oInfoGetEmployeeLeaveDetailsByYear.getMsg().equalsIgnoreCase("")) {
										strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
									} else {
										strMsg = oInfoGetEmployeeLeaveDetailsByYear.getMsg();
									}
								}
							}
						} else {
							// 錯誤訊息
							strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
						}
					} else {
						// 錯誤訊息
						if (isEmptyString(strMsg) == true) {
							strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
						}
					}

					// 檢查是否還需要再重新登入
					if (!strStatus.equalsIgnoreCase("-2")) {
						// 執行顯示錯誤訊息
						if (!strMsg.equalsIgnoreCase("")) {
							// show message.
							showToast(strMsg, Gravity.BOTTOM);
							// On error only a toast is shown, and the leave statistics keep their
							// previous data.
							return;
						}

						// 設定參數
						leaveDetails = oItemEmployeeLeaveDetailsByYearList;

						// 重新設定統計格資料
						showLeaveStatistics(leaveDetails, "");
					}
					break;
				}

        	}
    	}
    };

}
