/*
 * Drives the login screen: it checks the company, user and password fields, finds the server for
 * the company, logs in through background tasks, and finishes with a result that tells the caller
 * whether the user changed. All server work goes through AppAsyncTask, which reports back to
 * messageHandler by message code. That handler parses each reply, picks a fallback server or an
 * error dialog, and starts the next step. The fields rootId and serverIndex are shared between the
 * server lookup and the login, so doLogin skips the lookup while the typed company still equals
 * rootId and a server is known. The same handler also opens, closes and updates the loading
 * dialogs, and the forgot-password and trial-account links follow the same message-driven path.
 */
package com.zallalio.servicejdc.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CipherUtility;

import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoForget;
import com.zallalio.servicejdc.app.info.InfoGetServer;
import com.zallalio.servicejdc.app.info.InfoGetTrialAccount;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.InputUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class bastogne_login extends AppBaseActivity {

	/**
	 * Log tag used by every trace call in this class.
	 */
	private final String tag = bastogne_login.class.getSimpleName();

	// 離開登入畫面flag
	private String exitState = "0";

	/**
	 * Application object, cast in onCreate from getApplicationContext; it holds the settings store
	 * and the getParam/setParam calls used to persist login data.
	 */
	private AppMain appMain;
	/**
	 * Task factory built in onCreate with messageHandler, so every task reply arrives there as a
	 * message; it is released in onDestroy.
	 */
	private AppAsyncTask appAsyncTask;
	private AppAsyncTask.LoginTask loginTask;
	private AppAsyncTask.GetTrialAccountTask trialAccountTask;
	private AppAsyncTask.ForgetTask forgetTask;
	private AppAsyncTask.GetServerTask getServerTask;
	private AppAsyncTask.GetServerTask forgetServerTask;
	private AppBaseActivity.ProgressDialogHelper loadingHelper;

	private Intent intent;
	private Bundle extras;

	/**
	 * Set by the login-result thread when the stored previous user differs from the new one;
	 * goMenu passes it to the caller so it can reload.
	 */
	private boolean userChanged = false;
	private CheckBox rememberIdCheck;
	private CheckBox agreeCheck;
	/**
	 * Raw login reply and error text passed in by the launching intent; onCreate hands them to
	 * showLoginError so an earlier failure is shown when the screen opens.
	 */
	private String loginInfo;
	private String errorMsg;
	/**
	 * Set only for a status -2 reply, so the retry dialog is shown instead of the plain error
	 * dialog; it is cleared as soon as it is used.
	 */
	private boolean showErrorDialog = false;

	/**
	 * Company id and user id joined together, compared ignoring case with the stored previous
	 * login to detect a user switch.
	 */
	private String nowUser = "";
	private String preUser = "";

	private Button loginButton;
	private EditText userIdEdit;
	private EditText companyIdEdit;
	private EditText passwordEdit;

	private TextView buildText;
	private TextView registerText;
	private TextView testText;
	private TextView copyrightText;
	private TextView copyrightQQText;
	private TextView agreeWarnText;
	private TextView forgotPwdText;

	// 忘記密碼時所用主機的顯示資訊
	private String hostInfo = "";

	private ImageView visiblePwdImage;

	AlertDialogHelper alertDialog;

	/**
	 * Carries the retry flag across the asynchronous server lookup, because doLogin returns before
	 * the lookup reply arrives; it is reset after each lookup reply.
	 */
	boolean loginRetry = false;

	/**
	 * Company id for which serverIndex is valid; doLogin repeats the server lookup whenever the
	 * typed company differs from it.
	 */
	private String rootId = "";

	/**
	 * Server index as a decimal string, later turned into port and IP through Integer.valueOf; an
	 * empty value means no server is known yet.
	 */
	private String serverIndex = "";

	// 試用帳號資料
	private String trialRootId = "";
	/**
	 * Ids of the last trial account received; a login whose fields match them is flagged as a test
	 * user.
	 */
	private String trialUserId = "";

	/**
	 * Runs on the thread that created the activity and dispatches every task message by its code:
	 * login result, server lookup before login, server lookup before forgot-password,
	 * forgot-password result, trial account, and the open, close and progress steps of the loading
	 * dialog.
	 */
	private Handler messageHandler = new Handler() {

		// Error held back until the loading dialog closes; it is cleared whenever a new dialog
		// opens while none is showing.
		String pendingError = "";

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			bundle = msg.getData();
			String aTaskCode;
			aTaskCode = "";
			AppApiUtility.AppAsyncTaskCode aTaskType = null;
			switch (msg.what) {
			// 登入結果
			case 10002: {

				// Login result. The joined user id is taken from the fields as they are when the
				// reply arrives, before the worker thread starts.
				nowUser = companyIdEdit.getText().toString() + userIdEdit.getText().toString();

				// 到Menu的過場
				Thread rt = new Thread() {
					// Handles the reply on a worker thread, so the dialog work below is posted
					// with runOnUiThread or sent through messageHandler.
					public void run() {
						boolean blnStatus;
						blnStatus = bundle.getBoolean("AsyncStatus");
						String strErrMsg;
						strErrMsg = bundle.getString("AsyncErrMsg");
						String strLogIn;
						strLogIn = bundle.getString("AsyncData");
						String strTmpPwd;
						strTmpPwd = "";

						// Cleared first so a failed login leaves no previous user set; only the
						// success branch reads it again.
						preUser = "";

						// 關閉UI
						closeLoading(AppApiUtility.AppAsyncTaskCode.lg_Login);
						// Reset on every reply, so only a successful login by a different user
						// sets it again.
						userChanged = false;

						if (blnStatus) {
							InfoLoginApp infoItem;
							infoItem = InfoLoginApp.convStringToItem(strLogIn);
							if (infoItem != null) {
								// Status 0 is success. -2 offers a retry, -4 saves the server and
								// leads to the password-rules step after the dialog, and any other
								// status shows the server message or the default error.
								if (infoItem.getStatus().equalsIgnoreCase("0")) {

									preUser = appMain.getParam(AppUtility.ParamKey.setting_login_preuser_savep, true);

									runOnUiThread(new Runnable() {
										public void run() {
											showLoading(bastogne_login.this, AppBaseActivity.LoadingMessage.msgLoginWaiting, false, null);
										}
									});

									// A switch is detected only when a previous login was stored,
									// so the first login clears nothing. Example: stored AB01user1
									// and now AB01user2 gives userChanged true, and all local data
									// is cleared.
									if (!isEmptyString(preUser) && !nowUser.equalsIgnoreCase(preUser)) {
										userChanged = true;
										// 清完內部所有資料
										AppUtility.dataprocess.clearAllData();
									}

									// save 本次登入
									appMain.setParam(AppUtility.ParamKey.setting_login_preuser_savep, nowUser, true, true);

									// Marks the server as valid for this company, so the next
									// login skips the lookup.
									rootId = companyIdEdit.getText().toString();

									TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "sNowUser=" + nowUser);
									TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "sPreUser=" + preUser);

									// Saves credentials, server and login params before the
									// success flag is set.
									saveLoginSuccess(infoItem);
									setIsLoginSucc(true);
								} else if (infoItem.getStatus().equalsIgnoreCase("-2")) {
									strErrMsg = isEmptyString(infoItem.getMsg()) ? getResources().getString(R.string.err_LOGIN_default)
											: infoItem.getMsg();
									setIsLoginSucc(false);
									showErrorDialog = true;
								} else if (infoItem.getStatus().equalsIgnoreCase("-4")) {
									saveLoginServer(infoItem);
									strErrMsg = isEmptyString(infoItem.getMsg()) ? getResources().getString(R.string.err_LOGIN_default)
											: infoItem.getMsg();
									// Password handed on to the dialog, so the password-rules step
									// that follows it can use it.
									strTmpPwd = passwordEdit.getText().toString();
								} else {
									strErrMsg = isEmptyString(infoItem.getMsg()) ? getResources().getString(R.string.err_LOGIN_default)
											: infoItem.getMsg();
								}
							} else {
								// A reply that cannot be parsed counts as a failure with the
								// default message.
								strErrMsg = getResources().getString(R.string.err_LOGIN_default);
							}
						} else {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "ErrMsg=" + strErrMsg);
							// A transport failure with no message still gets the default text, so
							// the error branch below always runs for it.
							if (isEmptyString(strErrMsg)) {
								strErrMsg = getResources().getString(R.string.err_LOGIN_default);
							}
						}

						// Closes the loading dialog before either the error dialog or the move to
						// the menu.
						runOnUiThread(new Runnable() {
							public void run() {
								closeLoading();
							}
						});

						// Any message left means the login did not go through. The retry dialog is
						// shown for -2 and the login dialog otherwise, and the activity stays
						// open.
						if (!isEmptyString(strErrMsg)) {
							if (showErrorDialog) {
								showErrorDialog = false;
								showRetryLoginDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg);
							} else {
								showLoginDialog(strLogIn, strErrMsg, strTmpPwd);
							}
							return;
						}

						// Success path: goMenu finishes the activity and returns the user-change
						// flag.
						runOnUiThread(new Runnable() {
							public void run() {
								goMenu(null);
							}
						});
					}
				};

				rt.start();

				break;
			}
			// 登入前取得主機
			case 13000: {

				// Server lookup before login. On success the server is stored and doLogin is
				// called again, which now goes straight to the login task because rootId matches
				// and serverIndex is set.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "MSG_SET_GetServer_BACK");

				boolean blnStatus;
				blnStatus = bundle.getBoolean("AsyncStatus");
				String strErrMsg;
				strErrMsg = bundle.getString("AsyncErrMsg");
				String strGetServer;
				strGetServer = bundle.getString("AsyncData");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "strGetServerMsg=" + strErrMsg);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "strGetServer=" + strGetServer);

				if (blnStatus) {
					InfoGetServer infoItem;
					infoItem = InfoGetServer.convStringToItem(strGetServer);
					if (infoItem != null) {
						if (infoItem.getStatus().equalsIgnoreCase("0")) {

							// The reply message names the server; a name that getemServer does not
							// know is treated as a lookup failure.
							AppUtility.emServer retServer = AppUtility.emServer.getemServer(infoItem.getMsg());
							if (retServer != null) {
								rootId = companyIdEdit.getText().toString();
								serverIndex = retServer.getIndex();
								doLogin(loginRetry, false);
							} else {
								strErrMsg = getResources().getString(R.string.err_GetServer_default);
							}

						} else {
							strErrMsg = infoItem.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetServer_default)
									: infoItem.getMsg();
						}
					} else {
						strErrMsg = getResources().getString(R.string.err_GetServer_default);
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "ErrMsg=" + strErrMsg);
					if (isEmptyString(strErrMsg)) {
						strErrMsg = getResources().getString(R.string.err_GetServer_default);
					}
				}

				// 取得主機失敗時改用預設主機登入
				if (!isEmptyString(strErrMsg)) {
					// Clearing rootId makes the next login repeat the lookup, while isTrue=true
					// below forces this login onto the fallback server. Example: a failed lookup
					// in a Production build under PublishingHost.QQ uses CN01; every other
					// combination uses AP01.
					rootId = "";
					if (AppConfig.APP_PublishingHost == AppConfig.PublishingHost.QQ
							&& (AppConfig.APP_Environment == AppConfig.EnvironmentType.Production || AppConfig.APP_Environment == AppConfig.EnvironmentType.Enterprise)) {
						serverIndex = AppUtility.emServer.CN01.getIndex();
					} else {
						serverIndex = AppUtility.emServer.AP01.getIndex();
					}
					doLogin(loginRetry, true);
				}
				// The version text shows the host of whichever server was chosen.
				setVersionText(serverIndex);

				// The stored retry flag applies to one lookup only.
				loginRetry = false;
				break;

			}

			// 忘記密碼前取得主機
			case 15700: {

				// Server lookup before forgot-password. A server that is found starts the
				// forgot-password task on it, and its host text is kept in hostInfo for the result
				// messages.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "MSG_SET_GetServer2_BACK");

				boolean blnStatus;
				blnStatus = bundle.getBoolean("AsyncStatus");
				String strErrMsg;
				strErrMsg = bundle.getString("AsyncErrMsg");
				String strGetServer2;
				strGetServer2 = bundle.getString("AsyncData");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "strGetServer2Msg=" + strErrMsg);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "strGetServer2=" + strGetServer2);

				AppUtility.emServer retServer = null;
				if (blnStatus) {
					InfoGetServer infoItem;
					infoItem = InfoGetServer.convStringToItem(strGetServer2);
					if (infoItem != null) {
						if (infoItem.getStatus().equalsIgnoreCase("0")) {
							retServer = AppUtility.emServer.getemServer(infoItem.getMsg());
						} else {
							strErrMsg = infoItem.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetServer_default)
									: infoItem.getMsg();
						}
					} else {
						strErrMsg = getResources().getString(R.string.err_GetServer_default);
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "ErrMsg=" + strErrMsg);
					if (isEmptyString(strErrMsg)) {
						strErrMsg = getResources().getString(R.string.err_GetServer_default);
					}
				}

				// Development and Demo builds fall back to AP01 and drop the error; other builds
				// report the failure.
				if (retServer == null
						&& (AppConfig.APP_Environment == AppConfig.EnvironmentType.Development || AppConfig.APP_Environment == AppConfig.EnvironmentType.Demo)) {
					retServer = AppUtility.emServer.AP01;
					strErrMsg = "";
				}
				if (retServer != null) {
					// Kept so the forgot-password result can show which host answered.
					hostInfo = AppUtility.getHostData(getNowContext(), retServer.getIndex());
					forgetTask = appAsyncTask.createGetServerTask(AppAsyncTask.emProcessDialogType.global);
					// The task was created with messageHandler, so its reply comes back to this
					// handler.
					forgetTask.execute(companyIdEdit.getText().toString(), userIdEdit.getText().toString(), retServer.getIndex());
				} else if (isEmptyString(strErrMsg)) {
					// Covers a status 0 reply whose server name is unknown, which would otherwise
					// leave no message.
					strErrMsg = getResources().getString(R.string.err_GetServer_default);
				}

				if (!isEmptyString(strErrMsg)) {
					// The loading dialog is closed before the error is shown.
					closeLoading();
					alertDialog.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
				}
				break;

			}

			// 忘記密碼結果
			case 15800: {

				// Forgot-password result. Success shows the server message as a warning, and both
				// outcomes append the host in parentheses, for example "message (host)".
				boolean blnStatus;
				blnStatus = bundle.getBoolean("AsyncStatus");
				String strErrMsg;
				strErrMsg = bundle.getString("AsyncErrMsg");
				String strForget;
				strForget = bundle.getString("AsyncData");

				if (blnStatus) {
					InfoForget infoItem;
					infoItem = InfoForget.convStringToItem(strForget);
					if (infoItem != null) {
						if (infoItem.getStatus().equalsIgnoreCase("0")) {
							alertDialog.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
									infoItem.getMsg() + " (" + hostInfo + ")", false, AlertDialogHelper.MessageType.alert);
						} else {
							strErrMsg = isEmptyString(infoItem.getMsg()) ? getResources().getString(R.string.err_forget_default) : infoItem.getMsg();
						}
					} else {
						strErrMsg = getResources().getString(R.string.err_forget_default);
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "ErrMsg=" + strErrMsg);
					if (isEmptyString(strErrMsg)) {
						strErrMsg = getResources().getString(R.string.err_forget_default);
					}
				}

				if (!isEmptyString(strErrMsg)) {
					alertDialog.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg + " (" + hostInfo + ")", false,
							AlertDialogHelper.MessageType.alert);
				}

				// Cleared so a later result cannot show a stale host.
				hostInfo = "";
				break;

			}
			// 取得試用帳號
			case 10004: {

				// Trial account reply. On success the fields are filled, the trial ids are kept,
				// and rootId and AP01 are set.
				boolean blnStatus;
				blnStatus = bundle.getBoolean("AsyncStatus");
				String strErrMsg;
				strErrMsg = bundle.getString("AsyncErrMsg");
				String strGetTrialAccount;
				strGetTrialAccount = bundle.getString("AsyncData");

				if (blnStatus) {
					InfoGetTrialAccount infoItem;
					infoItem = InfoGetTrialAccount.convStringToItem(strGetTrialAccount);
					if (infoItem != null) {
						if (infoItem.getStatus().equalsIgnoreCase("0")) {

							// 試用帳號填入欄位
							companyIdEdit.setText(infoItem.getRoot_id());
							userIdEdit.setText(infoItem.getUser_id());
							passwordEdit.setText(infoItem.getUser_sc());

							trialRootId = infoItem.getRoot_id();
							trialUserId = infoItem.getUser_id();
							rootId = infoItem.getRoot_id();
							// With rootId equal to the filled company id and a server set, the
							// doLogin that follows skips the server lookup.
							serverIndex = AppUtility.emServer.AP01.getIndex();

							// Login follows, after an info dialog when the reply carries a
							// message.
							showTesterDialog(getResources().getString(R.string.login_Tester), infoItem.getInfo_msg());

						} else {
							strErrMsg = isEmptyString(infoItem.getMsg()) ? getResources().getString(R.string.err_GetTrialAccount_default)
									: infoItem.getMsg();
						}
					} else {
						strErrMsg = getResources().getString(R.string.err_GetTrialAccount_default);
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "ErrMsg=" + strErrMsg);
					if (isEmptyString(strErrMsg)) {
						strErrMsg = getResources().getString(R.string.err_GetTrialAccount_default);
					}
				}

				if (!isEmptyString(strErrMsg)) {
					alertDialog.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
				}

				break;

			}

			// 開啟執行幕
			case 10101:
				// Open the loading dialog. A missing or unknown task code falls back to tc_None.
				String aPType = "";

				// 取得工作代碼
				if (bundle.containsKey("AsyncTask")) {
					aTaskCode = bundle.getString("AsyncTask");
					aTaskType = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(aTaskCode);
				}

				// 取得畫面Type
				if (bundle.containsKey("AsyncDialogType")) {
					aPType = bundle.getString("AsyncDialogType");
				}

				if (aTaskType == null)
					aTaskType = AppApiUtility.AppAsyncTaskCode.tc_None;

				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "DIALOG_S_BACK.mAppAsyncTaskCode=" + aTaskCode);
				if (loadingHelper != null) {
					// 免檢核PENDING工作
					if (!loadingHelper.isDialogShowing()) {
						// No dialog is up, so no error from an earlier task can be waiting.
						pendingError = "";
					}

					// 開啟新的執行幕
					if (aPType.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name()))
						loadingHelper.showProgressDialogForCode("", aTaskType, getResources().getString(R.string.src_uti_msgLargeDataLoadWaiting), 0, 0);
					else {
						// The waiting text comes from the task code, so each task shows its own
						// message.
						String lMsg = getString(AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(aTaskCode).getLoadMsg());
						// 等待輸入（一般Wait）
						loadingHelper.showDialog("", aTaskType, lMsg, 0);
					}
				}

				break;

			// 關閉執行幕
			case 10102:
				// Close the loading dialog. AsyncNoNetwork reads as false when absent, as in
				// messages from closeLoading(task).
				boolean isNet = bundle.getBoolean("AsyncNoNetwork");

				String aPT = "";
				if (bundle.containsKey("AsyncTask")) {
					aTaskCode = bundle.getString("AsyncTask");
					aTaskType = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(aTaskCode);
				}

				if (bundle.containsKey("AsyncDialogType")) {
					aPT = bundle.getString("AsyncDialogType");
				}

				if (aTaskType == null)
					aTaskType = AppApiUtility.AppAsyncTaskCode.tc_None;

				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "DIALOG_E_BACK.mAppAsyncTaskCode=" + aTaskCode);
				if (loadingHelper != null) {
					// Rate dialogs and plain dialogs are closed through separate calls, keyed by
					// task.
					if (aPT.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name()))
						loadingHelper.closeRateDialogForTask(aTaskType);
					else
						loadingHelper.closeDialogForTask(aTaskType);
				}

				// A held error is shown only once the last dialog has closed and the failure was
				// not a missing network.
				if (!isEmptyString(pendingError) && !isNet && !loadingHelper.isDialogShowing()) {
					// 有收到錯誤訊息要顯示
					alertDialog.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), pendingError, false, AlertDialogHelper.MessageType.alert);

				}
				break;

			// 更新進度
			case 10103:

				// 取得工作代碼
				if (bundle.containsKey("AsyncTask")) {
					aTaskType = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
				}

				if (aTaskType == null)
					aTaskType = AppApiUtility.AppAsyncTaskCode.tc_None;

				// Progress value; 0 when the message carries none.
				int iRate = 0;
				if (bundle.containsKey("AsyncDialogRate")) {
					iRate = bundle.getInt("AsyncDialogRate");
				}

				// 顯示新的進度
				if (loadingHelper != null && loadingHelper.isRateTracking()) {
					// Progress is applied only while a rate dialog is tracking.
					loadingHelper.setRateForTask(aTaskType, iRate);
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Handles choices from a list dialog. Message 2001 carries an ItemListData string whose key
	 * picks the action, and 2004 only dismisses.
	 */
	private Handler dialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The keyboard is hidden before any dialog action.
			hideSoftInputWindow();
			BaseBundle data = msg.getData();
			switch (msg.what) {
			case 2001: {
				if (dialog != null) {
					dialog.dismiss();
				}
				ItemListData item = ItemListData.convStringToItem(data.getString("data"));
				// Key 0 requests a trial account, keys 1 and 2 both show the timeout message, and
				// any other key does nothing beyond the dismiss.
				if (item.getKey().equalsIgnoreCase("0")) {
					requestTrialAccount();
				} else if (item.getKey().equalsIgnoreCase("1")) {
					alertDialog.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
							getResources().getString(R.string.login_TestMsg_Timeout), false, AlertDialogHelper.MessageType.alert);
				} else if (item.getKey().equalsIgnoreCase("2")) {
					alertDialog.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
							getResources().getString(R.string.login_TestMsg_Timeout), false, AlertDialogHelper.MessageType.alert);
				}
				break;
			}
			case 2004:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	// 取得試用帳號
	private void requestTrialAccount() {
		// The task shows its own process dialog; its reply is handled in the trial account case of
		// messageHandler.
		trialAccountTask = appAsyncTask.createGetTrialAccountTask(AppAsyncTask.emProcessDialogType.self);
		trialAccountTask.execute("repair");
	}

	private Dialog dialog;

	// 登入時檢核欄位
	private String checkLoginFields(String compID, String uid, String upw) {
		// Returns the check-failed message if any field is empty and an empty string otherwise.
		// Only an empty string fails, so a field holding spaces passes.
		String strErr;
		strErr = "";

		if (compID.equals("") || uid.equals("") || upw.equals("")) {
			strErr = getResources().getString(R.string.login_CkeckFail);
			return strErr;
		}

		return strErr;
	}

	// 忘記密碼檢核欄位
	private String checkForgetFields(String compID, String uid) {
		// Same rule without the password: an empty company or user gives the message, otherwise an
		// empty string is returned.
		String strErr;
		strErr = "";

		if (compID.equals("") || uid.equals("")) {
			strErr = getResources().getString(R.string.forgot_password_check_fail);
			return strErr;
		}

		return strErr;
	}

	// 清空重新登入資料
	private void clearLoginData() {
		// Runs on the worker thread of initData. It drops the success flag, the job data and the
		// AID and Form timestamps so the next login starts clean.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "clearLoginData");
		setIsLoginSucc(false);
		// 清空舊資料
		AppUtility.dataprocess.clearJobsData(handler_JobsInfoLoad);
		clearTIMESTAMP_AID();
		clearTIMESTAMP_Form();
	}

	private void checkForgetPassword() {

		String strErrMsg;
		// Checks only company and user, then starts the server lookup tagged tc_GetServer2; the
		// rest of the flow runs in the handler.
		strErrMsg = checkForgetFields(companyIdEdit.getText().toString(), userIdEdit.getText().toString());

		if (!isEmptyString(strErrMsg)) {
			alertDialog.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
			return;
		}

		forgetServerTask = appAsyncTask.createGetServerTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_GetServer2);
		forgetServerTask.execute(companyIdEdit.getText().toString());

	}

	/**
	 * retry is sent to the server as the string "true" or "false". isTrue=true logs in at once on
	 * the current serverIndex. With false, login happens only if rootId matches the company and a
	 * server is known; otherwise the server is looked up first and the handler calls back here.
	 */
	private void doLogin(boolean retry, boolean isTrue) {

		String strErrMsg;
		strErrMsg = checkLoginFields(companyIdEdit.getText().toString(), userIdEdit.getText().toString(), passwordEdit.getText().toString());

		if (!isEmptyString(strErrMsg)) {
			alertDialog.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
			return;
		}

		// Opened before either task, so the wait is visible during the lookup too; it is skipped
		// if a dialog is already showing.
		showLoading(AppApiUtility.AppAsyncTaskCode.lg_Login);

		if (isTrue) {
			loginTask = appAsyncTask.createLoginTask(AppAsyncTask.emProcessDialogType.global);
			loginTask.execute(companyIdEdit.getText().toString(), userIdEdit.getText().toString(), passwordEdit.getText().toString(), retry ? "true" : "false",
					serverIndex);
		} else {
			// 公司代碼變更或尚無主機時，先取得主機
			if (!companyIdEdit.getText().toString().equalsIgnoreCase(rootId)
					|| (isEmptyString(serverIndex))) {

				// Kept for the lookup reply, which calls doLogin again with it.
				loginRetry = retry;

				getServerTask = appAsyncTask.createGetServerTask(AppAsyncTask.emProcessDialogType.global, AppApiUtility.AppAsyncTaskCode.tc_GetServer);
				getServerTask.execute(companyIdEdit.getText().toString());

			} else {

				loginTask = appAsyncTask.createLoginTask(AppAsyncTask.emProcessDialogType.global);
				loginTask.execute(companyIdEdit.getText().toString(), userIdEdit.getText().toString(), passwordEdit.getText().toString(), retry ? "true" : "false",
						serverIndex);
			}
		}

	}

	/**
	 * Marks the activity as the login screen, restores remembered ids, then clears old login data
	 * on a worker thread behind a loading dialog.
	 */
	private void initData() {

		setIsRunReLogin(true);
		setIsGoLogin(true);

		// Y means remember; any other value leaves the box unchecked and the fields empty.
		rememberIdCheck.setChecked(appMain.settings.getRememberId().equalsIgnoreCase("Y") ? true : false);
		if (rememberIdCheck.isChecked()) {
			companyIdEdit.setText(appMain.settings.getCompanyId());
			userIdEdit.setText(appMain.settings.getUserId());
		}
		// The host index stays empty until a server is chosen.
		setVersionText("");

		Thread rt = new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						showLoading(bastogne_login.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
					}
				});

				// Data clearing runs off the main thread, and the dialogs around it are posted to
				// the main thread.
				clearLoginData();

				runOnUiThread(new Runnable() {
					public void run() {
						closeLoading();

						// 啟動CN通訊功能
						enableCNPush(bastogne_login.this, true);
					}
				});

			}
		};

		rt.start();

	}

	/**
	 * Seeds rootId and serverIndex from the saved settings, so a user who keeps the saved company
	 * logs in without a server lookup.
	 */
	private void initItem() {

		rootId = appMain.settings.getCompanyId();
		serverIndex = String.valueOf(AppUtility.getServerHost(this));
		// The push flag is set to N and the push time is reset for this session.
		appMain.setParam(AppUtility.ParamKey.flag_push, "N", false, false);

		// 重設一次推播時間
		AppUtility.pushMessageProcess.resetPushTime(0l);

	}

	/**
	 * Builds the register URL from the app key and opens it in a browser without keeping it in
	 * history; when no browser exists, a toast is shown instead.
	 */
	private void openRegisterPage() {

		String strURL = "";
		// Index 0 is used for PublishingHost.GooglePlay and 1 otherwise. The register link calls
		// this only under PublishingHost.QQ, so index 1 is the one used there.
		if (AppConfig.APP_PublishingHost == AppConfig.PublishingHost.GooglePlay) {
			strURL = AppConfig.getURL(getResources().getString(R.string.appkey), 0) + "/register.aspx";
		} else {
			strURL = AppConfig.getURL(getResources().getString(R.string.appkey), 1) + "/register.aspx";
		}

		// Forward to Register Page.(to Browser)
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		try {
			startActivity(i);
		} catch (ActivityNotFoundException ex) {
			showToast(getResources().getString(R.string.version_no_browser), Gravity.CENTER);
			TraceUtility.traceData(TraceUtility.TraceType.debug, tag, "Web Browser is not installed.");
		}
	}

	/**
	 * Shows the error with an empty temporary password, so the -4 password-rules step receives an
	 * empty one.
	 */
	private void showLoginError(String strLLoginInfo, String strErrMsg) {

		showLoginDialog(strLLoginInfo, strErrMsg, "");
	}

	/**
	 * Posted to the main thread because the callers include the login-result worker thread.
	 */
	private void showLoginDialog(String strLLoginInfo, String strErrMsg, String strTmpPwd) {

		runOnUiThread(new LoginErrorTask(this, strErrMsg, strLLoginInfo, strTmpPwd));
	}

	/**
	 * Persists the typed credentials, the server index with its port and IP, then the login
	 * params. serverIndex must hold a decimal string here, or Integer.valueOf throws.
	 */
	private void saveLoginSuccess(InfoLoginApp infoItem) {

		// Save LoginData
		appMain.settings.setCompanyId(companyIdEdit.getText().toString(), true);
		appMain.settings.setUserId(userIdEdit.getText().toString(), true);
		appMain.settings.setPassword(passwordEdit.getText().toString(), true);

		appMain.settings.setSavedLoginFlag("Y", true);
		appMain.settings.setLoginSuccessFlag("Y", true);
		appMain.setParam(AppUtility.ParamKey.setting_login_server_save, serverIndex, true, false);
		appMain.settings.setServerPort(AppConfig.getPort(getResources().getString(R.string.appkey), Integer.valueOf(serverIndex)), true);
		appMain.settings.setServerIp(AppConfig.getIP(getResources().getString(R.string.appkey), Integer.valueOf(serverIndex)), true);

		setLogin_SuccParam(infoItem);

		// 是否允許在APP上傳附件flag
		setCanAttachFileFlag(infoItem.getCan_attach_file());

		try {
			// Defaults to 3 when unset. A negative setting re-creates the job alarms, and any
			// failure only shows a toast.
			int vWarnType = AppUtility.alarmUtility.getParamInt(AppUtility.ParamKey.setting_warn_time_save, "3");
			if (vWarnType < 0) {
				AppUtility.alarmUtility.resetJobAlarms(handler_JobsInfoLoad);
			}
		} catch (Exception ex) {
			showToast(getResources().getString(R.string.alarm_set_fail), Gravity.BOTTOM);
		}

		// The push response time is reset to 0 after login.
		AppUtility.pushMessageProcess.resetResponseTime(0l);

	}

	/**
	 * For status -4: stores the ids and the server so the next login reaches the same server, but
	 * neither the password nor the login flags.
	 */
	private void saveLoginServer(InfoLoginApp infoItem) {
		// Save LoginData
		appMain.settings.setCompanyId(companyIdEdit.getText().toString(), true);
		appMain.settings.setUserId(userIdEdit.getText().toString(), true);

		appMain.setParam(AppUtility.ParamKey.setting_login_server_save, serverIndex, true, false);
		appMain.settings.setServerPort(AppConfig.getPort(getResources().getString(R.string.appkey), Integer.valueOf(serverIndex)), true);
		appMain.settings.setServerIp(AppConfig.getIP(getResources().getString(R.string.appkey), Integer.valueOf(serverIndex)), true);
	}

	/**
	 * Replaces the spans in the source TextView with our own.
	 */
	private void setClickableSpans(TextView aTextView, Spanned aSpanned) {
		// The text was set with BufferType.SPANNABLE from the same Spanned, so the span positions
		// in aSpanned line up with it.
		CharSequence text = aTextView.getText();

		if (text instanceof Spannable) {
			int end = text.length();
			URLSpan[] sourceSpans = aSpanned.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			builder.clearSpans();
			for (URLSpan aSpan : sourceSpans) {
				CopyRightSpan myNewSpan = new CopyRightSpan(aSpan.getURL());
				// Each URL span is replaced over the same range by one that calls showHelp instead
				// of opening a browser.
				builder.setSpan(myNewSpan, aSpanned.getSpanStart(aSpan), aSpanned.getSpanEnd(aSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			aTextView.setText(builder);
		}
	}

	/**
	 * Opens the matching help page when a copyright link is clicked.
	 */
	private class CopyRightSpan extends ClickableSpan {

		private String url;

		public CopyRightSpan(String url) {
			this.url = url;
		}

		/**
		 * Only the link targets Service and Privacy open help; any other target does nothing.
		 */
		@Override
		public void onClick(View widget) {
			if (url.equals("Service"))
				showHelp(AppUtility.emHelpType.CopyRightService);
			else if (url.equals("Privacy"))
				showHelp(AppUtility.emHelpType.CopyRightPrivacy);
		}

	}

	// 試用帳號登入
	private void showTesterDialog(String aTitle, String aMsg) {
		// Flags a test user and unchecks remember-id, which through its listener also saves N.
		appMain.setParam(AppUtility.ParamKey.flag_is_test_user_save, "Y", true, false);

		rememberIdCheck.setChecked(false);

		// 如果未從Web取得登入測試帳號的訊息，就直接進入登入功能
		if (isEmptyString(aMsg)) {
			doLogin(false, false);
			return;
		}

		new AlertDialog.Builder(this).setTitle(aTitle)
				.setMessage(aMsg)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Login starts only after the user confirms, and the dialog cannot be
						// cancelled.
						doLogin(false, false);
					}
				}).setCancelable(false).show().setCanceledOnTouchOutside(false);
	}

	private void setListener() {

		InputUtility.bindPasswordToggle(visiblePwdImage, passwordEdit);

		forgotPwdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against repeated taps: the forget flow runs only if isClickOverCheckTime
				// accepts this time for this view.
				if (((AppBaseActivity) getNowContext()).isClickOverCheckTime(new Date().getTime(), v.getId())) {
					checkForgetPassword();
				}
			}
		});

		rememberIdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved on every toggle, including the uncheck done by showTesterDialog.
				appMain.settings.setRememberId(isChecked ? "Y" : "N", true);
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// QQ隱私權提示
				if (AppConfig.APP_PublishingHost == AppConfig.PublishingHost.QQ) {

					// Under PublishingHost.QQ, login waits for the agreement box, and the warning
					// stays until the box is tapped.
					if (!agreeCheck.isChecked()) {
						agreeWarnText.setVisibility(View.VISIBLE);
						return;
					}
				}

				// 輸入的是測試用帳號時，改為取得試用帳號
				String CompId = CipherUtility.encrypt(bastogne_login.this, companyIdEdit.getText().toString().trim());
				String UserId = CipherUtility.encrypt(bastogne_login.this, userIdEdit.getText().toString().trim());
				String UserPwd = CipherUtility.encrypt(bastogne_login.this, passwordEdit.getText().toString().trim());

				// The trimmed fields are encrypted and checked against fixed lists. A listed user
				// and password, with the encrypted company empty or also listed, request a trial
				// account instead of a login. Each list starts and ends with a comma, and the
				// value is wrapped in AppConfig.strDOT, so when that is the list delimiter only a
				// whole entry matches.
				if ((isEmptyString(CompId)
						|| ",F3C449D2F37B32F11AD2FB0A188E2A59,3CBF882A7AB32063B498E14E086E535C,44E54406BF8212E943BBA45EC446559F,"
								.contains(AppConfig.strDOT + CompId + AppConfig.strDOT))

						&& ",F3C449D2F37B32F11AD2FB0A188E2A59,3CBF882A7AB32063B498E14E086E535C,44E54406BF8212E943BBA45EC446559F,"
								.contains(AppConfig.strDOT + UserId + AppConfig.strDOT)

						&& ",68948671D5A5FD9FC3995CD7125912C6,12E4B90CCA69B28BBD1D7601EA03320D,11622796FF24C719180C59D6889C127E,"
								.contains(AppConfig.strDOT + UserPwd + AppConfig.strDOT)

				) {

					requestTrialAccount();
					return;
				}

				// 與試用帳號資料一致時，以Tester身分登入
				if (companyIdEdit.getText().toString().equalsIgnoreCase(trialRootId) && userIdEdit.getText().toString().equalsIgnoreCase(trialUserId))
					appMain.setParam(AppUtility.ParamKey.flag_is_test_user_save, "Y", true, false);
				else
					appMain.setParam(AppUtility.ParamKey.flag_is_test_user_save, "N", true, false);

				// The test-user flag is Y only when company and user match the last trial ids,
				// ignoring case; doLogin then runs its own field check.
				doLogin(false, false);
			}
		});

		registerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The register link works only under PublishingHost.QQ, which is also the only
				// case where setView makes it visible.
				if (AppConfig.APP_PublishingHost == AppConfig.PublishingHost.QQ) {
					openRegisterPage();
				}
			}
		});

		testText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestTrialAccount();
			}
		});

		// 點擊右側圖示清除內容
		companyIdEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap on the right compound drawable clears the field. Index 2 is the right
				// drawable, and a release whose x lies inside the right padding clears the text;
				// for example width 300 and padding 40 gives 260 < x < 300. Returning false lets
				// the field handle the touch as usual.
				EditText editText = (EditText) v;
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (editText.getCompoundDrawables()[2] != null) {
						if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight() && event.getX() < editText.getWidth()) {

							editText.setText("");
						}
					}
				}
				return false;
			}
		});
		companyIdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon only while there is text. Setting it to null removes it, so
				// it is recreated from bi5_blue when missing; the other three drawables are kept.
				if (companyIdEdit.isEnabled()) {
					Drawable right = companyIdEdit.getCompoundDrawables()[2];
					if (right == null) {
						right = getResources().getDrawable(R.drawable.bi5_blue);
					}
					right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
					right = (s.length() > 0) ? right : null;
					companyIdEdit.setCompoundDrawables(companyIdEdit.getCompoundDrawables()[0], companyIdEdit.getCompoundDrawables()[1], right,
							companyIdEdit.getCompoundDrawables()[3]);
				}

			}
		});

		userIdEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same clear-on-icon rule as the company field.
				EditText editText = (EditText) v;
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (editText.getCompoundDrawables()[2] != null) {
						if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight() && event.getX() < editText.getWidth()) {

							editText.setText("");
						}
					}
				}
				return false;
			}
		});
		userIdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same icon rule as the company field.
				if (userIdEdit.isEnabled()) {
					Drawable right = userIdEdit.getCompoundDrawables()[2];
					if (right == null) {
						right = getResources().getDrawable(R.drawable.bi5_blue);
					}
					right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());

					right = (s.length() > 0) ? right : null;
					userIdEdit.setCompoundDrawables(userIdEdit.getCompoundDrawables()[0], userIdEdit.getCompoundDrawables()[1], right,
							userIdEdit.getCompoundDrawables()[3]);
				}

			}
		});

		passwordEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same clear-on-icon rule as the company field.
				EditText editText = (EditText) v;
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (editText.getCompoundDrawables()[2] != null) {
						if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight() && event.getX() < editText.getWidth()) {

							editText.setText("");
						}
					}
				}
				return false;
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same icon rule as the company field.
				if (passwordEdit.isEnabled()) {
					Drawable right = passwordEdit.getCompoundDrawables()[2];
					if (right == null) {
						right = getResources().getDrawable(R.drawable.bi5_blue);
					}
					right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
					right = (s.length() > 0) ? right : null;
					passwordEdit.setCompoundDrawables(passwordEdit.getCompoundDrawables()[0], passwordEdit.getCompoundDrawables()[1], right,
							passwordEdit.getCompoundDrawables()[3]);
				}

			}
		});

		// 是否同意Check判斷
		agreeCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除警語
				agreeWarnText.setVisibility(View.GONE);
			}
		});

	}

	private void setView() {
		loginButton = (Button) findViewById(R.id.bastogne_login_btnLogin);
		companyIdEdit = (EditText) findViewById(R.id.bastogne_login_edtCompID);
		userIdEdit = (EditText) findViewById(R.id.bastogne_login_edtUID);
		passwordEdit = (EditText) findViewById(R.id.bastogne_login_edtUPW);
		rememberIdCheck = (CheckBox) findViewById(R.id.bastogne_login_cbRememberID);
		buildText = (TextView) findViewById(R.id.bastogne_login_tvBuild);
		registerText = (TextView) findViewById(R.id.bastogne_login_tvRegister);

		testText = (TextView) findViewById(R.id.bastogne_login_tvTest);

		copyrightText = (TextView) findViewById(R.id.bastogne_login_tvCopyRigth);
		forgotPwdText = (TextView) findViewById(R.id.bastogne_login_tvForgotPwd);
		visiblePwdImage = (ImageView) findViewById(R.id.ivVisibleUPW);

		// QQ隱私權提示
		LinearLayout qqText_Href = (LinearLayout) findViewById(R.id.bastogne_login_llCopyRigth_QQ);
		LinearLayout noQQText_Href = (LinearLayout) findViewById(R.id.bastogne_login_llCopyRigth_Default);

		copyrightQQText = (TextView) findViewById(R.id.bastogne_login_tvCopyRigth_QQ);
		agreeWarnText = (TextView) findViewById(R.id.bastogne_login_tvAgreeNoCheckMsg);
		agreeCheck = (CheckBox) findViewById(R.id.bastogne_login_cbAgreeCheck);

		if (AppConfig.APP_PublishingHost == AppConfig.PublishingHost.QQ) {
			registerText.setVisibility(TextView.VISIBLE);
		} else {
			registerText.setVisibility(TextView.GONE);
		}

		if (AppConfig.APP_PublishingHost == AppConfig.PublishingHost.QQ) {
			qqText_Href.setVisibility(LinearLayout.VISIBLE);
			copyrightQQText.setVisibility(TextView.VISIBLE);
			noQQText_Href.setVisibility(LinearLayout.GONE);
			copyrightText.setVisibility(TextView.GONE);

			// BufferType.SPANNABLE is needed because setClickableSpans acts only on Spannable
			// text, and LinkMovementMethod makes the spans respond to taps.
			Spanned sp = Html.fromHtml(getString(R.string.privacy_message_agreecheckbox_login));
			copyrightQQText.setText(sp, TextView.BufferType.SPANNABLE);
			copyrightQQText.setMovementMethod(LinkMovementMethod.getInstance());
			setClickableSpans(copyrightQQText, sp);

		} else {
			qqText_Href.setVisibility(LinearLayout.GONE);
			copyrightQQText.setVisibility(TextView.GONE);
			noQQText_Href.setVisibility(LinearLayout.VISIBLE);
			copyrightText.setVisibility(TextView.VISIBLE);

			Spanned sp = Html.fromHtml(getString(R.string.msg_login_CopyRight_check));
			copyrightText.setText(sp, TextView.BufferType.SPANNABLE);
			copyrightText.setMovementMethod(LinkMovementMethod.getInstance());
			setClickableSpans(copyrightText, sp);

		}

	}

	// 經由Handler關閉指定工作的執行幕
	protected void closeLoading(AppApiUtility.AppAsyncTaskCode aTaskType) {
		// Posts a close message instead of calling loadingHelper directly, so it can be called
		// from the worker thread; type none selects the plain close path.
		Message msg = new Message();
		Bundle bundle = new Bundle();

		bundle.putString("AsyncTask", aTaskType.getCode());
		bundle.putString("AsyncDialogType", AppAsyncTask.emProcessDialogType.none.name());
		bundle.putInt("AsyncDialogRate", 100);

		msg.setData(bundle);
		msg.what = 10102;
		messageHandler.sendMessage(msg);
	}

	public void goMenu(View v) {

		// Finishes with result code 996 and BUNDLE_IS_USER_CHANGE, so the caller can reload after
		// a user switch.
		Intent aR = new Intent();

		Bundle bData = new Bundle();
		// 若使用者切換，則要求重新載入
		bData.putBoolean("BUNDLE_IS_USER_CHANGE", userChanged);
		aR.putExtras(bData);
		this.setResult(996, aR);// 设置结果并且提交
		finish();
	}

	@Override
	protected boolean handleBackPressed() {
		// Back ends the whole app instead of returning, and true marks the key as handled.
		AppUtility.EndApp(this, true);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "onActivityResult.requestCode=" + String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "onActivityResult.resultCode=" + String.valueOf(resultCode));

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bastogne_login);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "onCreate");

		// Setup order matters: appAsyncTask and the helpers must exist before any listener starts
		// a task, and the views must be bound before setListener and initData use them. Any error
		// passed in is shown last.
		appMain = (AppMain) getApplicationContext();

		intent = getIntent();
		extras = getIntent().getExtras();

		if (extras != null) {
			if (extras.containsKey("BUNDLE_LOGIN_INFO")) {
				this.loginInfo = extras.getString("BUNDLE_LOGIN_INFO");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "strLLoginInfo_p: " + (loginInfo == null ? "null" : "received"));
			}
			if (extras.containsKey("BUNDLE_ERROR_MSG")) {
				this.errorMsg = extras.getString("BUNDLE_ERROR_MSG");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "strErrMsg: " + errorMsg);
			}
		}

		appAsyncTask = new AppAsyncTask(this, messageHandler);
		alertDialog = new AlertDialogHelper(this);

		loadingHelper = new AppBaseActivity.ProgressDialogHelper(this);

		initItem();
		setView();
		setListener();

		initData();

		// Does nothing when no error message was passed in.
		showLoginError(loginInfo, errorMsg);
	}

	@Override
	protected void onDestroy() {
		// Clears the login-screen flags set in initData and cancels the login, trial and lookup
		// tasks before the factory is released.
		hideSoftInputWindow();

		setIsRunReLogin(false);
		setIsGoLogin(false);

		if (loginTask != null) {
			loginTask.cancel(true);
		}

		if (trialAccountTask != null) {
			trialAccountTask.cancel(true);
		}

		if (getServerTask != null) {
			getServerTask.cancel(true);
		}

		appAsyncTask.setRelease();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, tag + ".onResume", "onResume");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// State 2 ends the app when the screen comes back.
		if (exitState.equalsIgnoreCase("2")) {
			AppUtility.EndApp(this, false);
		}

		super.onResume();
	}

	/**
	 * Builds "Ver:version (host)", then "Build:" with a fixed timestamp formatted in the device
	 * locale, plus "Env: name" outside Production. Any exception leaves the text as it was.
	 */
	protected void setVersionText(String hostIndex) {
		try {
			// 取得建置時間
			Date buildDate = new Date(1792475893812L);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String lPlanTime = "";
			lPlanTime = formatter.format(buildDate);

			// 版本號
			String lVer = "Ver:";
			lVer += appMain.settings.getAppVersion();

			String lHostTxt = "";
			lHostTxt = lVer + " (" + AppUtility.getHostData(this, hostIndex) + ")";
			// 設定最後建置時間在版號上
			lVer = lHostTxt + "\n" + "Build: " + lPlanTime;
			// Example: version 2.1, host H and a Demo build give three lines: Ver:2.1 (H), Build:
			// time, Env: Demo.
			lVer += ((AppConfig.APP_Environment == AppConfig.EnvironmentType.Production) ? "" : "\n" + "Env: " + AppConfig.APP_Environment.name());
			// 設定值
			buildText.setText(lVer);
		} catch (Exception ex) {

		}

	}

	/**
	 * Offers a retry after a -2 reply. It is called from the worker thread, so the dialog is built
	 * on the main thread. Confirm logs in again with retry true, and back or outside taps cannot
	 * dismiss the dialog.
	 */
	public void showRetryLoginDialog(final String Title, final String Message) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(bastogne_login.this);
				builder.setTitle(Title);
				builder.setMessage(Message);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(getResources().getString(R.string.btnSure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Also set so that, if a server lookup runs first, the retry is still
						// passed on.
						loginRetry = true;
						doLogin(true, false);
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.setCancelable(false);// 点击屏幕和按返回键不会退出Dialog
				builder.show();
			}
		});
	}

	// 經由Handler開啟指定工作的執行幕
	protected void showLoading(final AppApiUtility.AppAsyncTaskCode aTaskType) {

		// Opens only when no dialog is showing, so a second call during a login does not stack
		// dialogs; the message goes through messageHandler like the task messages.
		if (loadingHelper != null && !loadingHelper.isDialogShowing()) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "showLoading.aTaskType.getCode()=" + aTaskType.getCode());

			Message msg = new Message();
			Bundle bundle = new Bundle();

			bundle.putBoolean("AsyncNoNetwork", false);
			bundle.putString("AsyncTask", aTaskType.getCode());
			bundle.putString("AsyncDialogType", AppAsyncTask.emProcessDialogType.none.name());
			bundle.putInt("AsyncDialogRate", 0);

			msg.setData(bundle);
			msg.what = 10101;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows a login error on the main thread. For a -4 reply it becomes an info warning, and
	 * closing it starts the password-rules step with the temporary password and the reply token.
	 */
	private class LoginErrorTask implements Runnable {

		final bastogne_login owner;
		final String message;
		final String data;
		final String extra;

		LoginErrorTask(bastogne_login self, String message, String data, String extra) {
			owner = self;
			this.message = message;
			this.data = data;
			this.extra = extra;
		}

		@Override
		public void run() {
			// Nothing is shown for a null or empty message, which is the usual case when onCreate
			// receives no error.
			if (message == null || message.equals("")) return;

			InfoLoginApp infoItem = InfoLoginApp.convStringToItem(data);

			String title = owner.getResources().getString(R.string.dlg_ErrorTitle);
			AlertDialogHelper.MessageType messageType = AlertDialogHelper.MessageType.alert;

			// 需變更密碼時改為提示訊息
			if (infoItem != null && infoItem.getStatus().equalsIgnoreCase("-4")) {
				title = owner.getResources().getString(R.string.dlg_WarnTitle);
				messageType = AlertDialogHelper.MessageType.info;
			}

			// The listener is set for each dialog and removed on close, so a later dialog does not
			// trigger the -4 step again.
			owner.alertDialog.setDialogListener(new ErrorDialogListener(this, infoItem));

			// Show the alert dialog
			owner.alertDialog.showAlertDialog(title, message, false, messageType, "");
		}

		class ErrorDialogListener implements AlertDialogHelper.DialogCallback {
			final LoginErrorTask owner;
			final InfoLoginApp infoItem;

			ErrorDialogListener(LoginErrorTask owner, InfoLoginApp infoItem) {
				this.infoItem = infoItem;
				this.owner = owner;
			}

			@Override
			public void DialogConfrom() {
			}

			@Override
			public void DialogClose(boolean sResult) {
				// Clean up and handle close action
				owner.owner.alertDialog.setDialogListener(null);

				if (infoItem != null && infoItem.getStatus().equalsIgnoreCase("-4")) {

					// extra is the password typed when the -4 reply came, or empty when the error
					// came from the launching intent.
					owner.owner.excuteGetPwRules(owner.extra, infoItem.getToken());

				}
			}
		}

	}

}
