/*
 * Receives the results of message_list's background work as Android messages and turns them into
 * screen updates. Each case reads status, error text and data from the message's bundle by fixed
 * keys. Case 10002 applies a re-login result and resumes the interrupted action, and 11003 shows a
 * document detail or asks for re-login. Cases 10101 to 10103 open, close and advance the progress
 * dialogs, and 10024, 10040 and 10021 hand their bundles to worker threads. State shared between
 * messages lives in the activity's fields and in strErrMsg, so nowProcessAction must be set before
 * a re-login is requested.
 */
package com.zallalio.servicejdc.app.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

/**
 * Handler of message_list: handles the results of async tasks and the progress dialog updates.
 */
class MessageListHandler extends Handler {
	/**
	 * The handler keeps a reference to the owning activity for every callback.
	 */
	final message_list messageList;
    /**
     * This field outlives single messages: it carries error text from task start to task end.
     */
    String strErrMsg = "";

	/**
	 * Handler's no-argument constructor binds the handler to the looper of the thread that creates
	 * it, so every case below runs on that thread.
	 */
	MessageListHandler(message_list activity) {
		this.messageList = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
        // Every case reads its values from this bundle by fixed key names.
        Bundle bMsg = msg.getData();
		boolean asyncStatus = false;
		boolean asyncNoNetwork = false;
		String asyncErrMsg;
		String asyncData;

		// This starts null on every message, so cases 10101 to 10103 can detect a missing or
		// unknown task name and replace it with tc_None.
		AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
        String strDialogTypeS = "";

		InfoLoginApp info;
		InfoGetDocDetail mInfoGetDocDetail;

		// Messages with an unlisted what value fall through the switch and do nothing.
		switch (msg.what) {
			// result of the re-login
			case 10002: {
				asyncStatus = bMsg.getBoolean("AsyncStatus");
				asyncNoNetwork = bMsg.getBoolean("AsyncNoNetwork");
				asyncErrMsg = bMsg.getString("AsyncErrMsg");
				asyncData = bMsg.getString("AsyncData");
				// Parsing happens before any status check. A null result means the data could not
				// be turned into login info.
				info = InfoLoginApp.convStringToItem(asyncData);
				// Cleared first so a new re-login can be started from any of the paths below.
				messageList.setIsRunReLogin(false);
				boolean needReLogin = false;
				if (asyncStatus) {
					if (info != null) {
						// Example: status "-2" sets needReLogin and takes the server message, even
						// an empty one. Status "3" with an empty message gets the default login
						// error. Both of these end in startLogin below.
						if (!info.getStatus().equalsIgnoreCase("0")) {
							needReLogin = info.getStatus().equalsIgnoreCase("-2");
							asyncErrMsg = info.getMsg();
							if (!needReLogin && messageList.isEmptyString(asyncErrMsg)) {
								asyncErrMsg = messageList.getResources().getString(R.string.err_LOGIN_default);
							}
						} else {
							// On status "0" the login data and the attach-file permission are
							// stored before the interrupted action resumes.
							messageList.setLogin_SuccParam(info);
							messageList.setCanAttachFileFlag(info.getCan_attach_file());
							messageList.setIsLoginSucc(true);
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, "strMsg=" + asyncErrMsg);
						// A successful call with unparsable data and no message still yields text,
						// so the login screen is shown below.
						if (asyncErrMsg.equalsIgnoreCase("")) {
							asyncErrMsg = messageList.getResources().getString(R.string.err_LOGIN_default);
						}
					}
				} else if (messageList.isEmptyString(asyncErrMsg)) {
					asyncErrMsg = messageList.getResources().getString(R.string.err_LOGIN_default);
				}
				// Resume only when the server did not ask for a new login and no error text is
				// left, whether it came from the bundle or from the parsed status.
				if (!needReLogin && asyncErrMsg.equalsIgnoreCase("")) {
					// resume the action that was interrupted by the re-login
					if (messageList.nowProcessAction.ordinal() != 1) {
						// Ordinal 1 re-issues the saved detail query below; every other pending
						// action reloads the current message tab.
						messageList.setTab(messageList.nowMessageTab, false);
					} else {
						// Cleared before the query is issued again, so a second "-2" from it can
						// record the action anew.
						messageList.nowProcessAction = message_list.ProcessAction.emNone;
						messageList.callDataDetailTask(messageList.mParamGetDocDetail);
					}
				} else {
					messageList.nowProcessAction = message_list.ProcessAction.emNone;
					AppBaseActivity activity = messageList;
					// needReLogin tells startLogin that the server reported status "-2"; the raw
					// response data is passed along with it.
					activity.startLogin(activity, asyncErrMsg, needReLogin, asyncData);
				}
				// Dialogs and loading indicators are cleared whatever the re-login outcome was.
				if (messageList.rateDialog != null) {
					messageList.rateDialog.dismissAll();
				}
				messageList.clearAllLoading();
				return;
			}
			// result of the document detail query
			case 11003:
				asyncStatus = bMsg.getBoolean("AsyncStatus");
				asyncNoNetwork = bMsg.getBoolean("AsyncNoNetwork");
				asyncErrMsg = bMsg.getString("AsyncErrMsg");
				asyncData = bMsg.getString("AsyncData");
				// Reset before parsing; only the "-2" branch sets a pending action again.
				messageList.nowProcessAction = message_list.ProcessAction.emNone;
				if (asyncStatus) {
					try {
						// Parsing runs inside the try. An exception or OutOfMemoryError from
						// parsing or from showSignDetail therefore becomes the task's default
						// error text instead of escaping the handler.
						mInfoGetDocDetail = InfoGetDocDetail.convStringToItem(asyncData);
						if (mInfoGetDocDetail != null) {
							if (mInfoGetDocDetail.getStatus().equalsIgnoreCase("0")) {
								// Success leaves asyncErrMsg as the bundle gave it, so the dialog
								// below stays hidden only while that text is empty.
								messageList.showSignDetail(messageList.mParamGetDocDetail, mInfoGetDocDetail);
							} else if (mInfoGetDocDetail.getStatus().equalsIgnoreCase("-2")) {
								// Recorded before callReLogin so that the re-login result (case
								// 10002) can resume this detail query.
								messageList.nowProcessAction = message_list.ProcessAction.emGetDocDetail;
								messageList.callReLogin();
							} else {
								// A non-zero, non-"-2" status with no server message falls back to
								// the task's default error text.
								if (mInfoGetDocDetail.getMsg().equalsIgnoreCase("")) {
									asyncErrMsg = messageList.getResources().getString(((AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail).getErrMsg()));
								} else {
									asyncErrMsg = mInfoGetDocDetail.getMsg();
								}
							}
						} else {
							// A response that could not be parsed gets the default detail-query
							// error.
							asyncErrMsg = messageList.getResources().getString(((AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail).getErrMsg()));
						}
					} catch (OutOfMemoryError oom) {
						// Example: running out of memory while parsing a large document shows the
						// default text followed by "(OOM)".
						asyncErrMsg = messageList.getResources().getString(((AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail).getErrMsg())) + "(OOM)";
					} catch (Exception ex) {
						asyncErrMsg = messageList.getResources().getString(((AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail).getErrMsg()));
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, messageList.TAG, "ErrMsg=" + asyncErrMsg);
					if (messageList.isEmptyString(asyncErrMsg)) {
						asyncErrMsg = messageList.getResources().getString(((AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail).getErrMsg()));
					}
				}
				// This is the single error dialog for every branch above that left text behind.
				if (!messageList.isEmptyString(asyncErrMsg)) {
					messageList.alertDialogHelper.showMessageDialog(messageList.getResources().getString(R.string.dlg_ErrorTitle),
							asyncErrMsg, false, AlertDialogHelper.MessageType.alert);
				}
				break;
			// The job-notify bundle is handed over unread, together with this handler.
			case 10024:
				// The work runs on its own thread so the handler returns right away.
				new JobNotifyListThread(this, bMsg).start();
				break;
            // an async task starts: show its dialog
            case 10101: {
                String strAsyncTask = "";
                if (bMsg.containsKey("AsyncTask")) {
                    strAsyncTask = bMsg.getString("AsyncTask");
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                }
                if (bMsg.containsKey("AsyncDialogType")) {
                    strDialogTypeS = bMsg.getString("AsyncDialogType");
                }
                // Unknown or missing task names map to tc_None, so the dialog helper never
                // receives null.
                if (mAppAsyncTaskCode == null) {
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, messageList.TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTask);
                // Without a rate dialog nothing is shown, and strErrMsg is left as it was.
                if (messageList.rateDialog != null) {
                    if (!messageList.rateDialog.isShowing()) {
                        // strErrMsg is kept while a dialog is visible, so text gathered during
                        // overlapping tasks survives until they all end.
                        strErrMsg = "";
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, messageList.TAG, "strDialogTypeS=" + strDialogTypeS);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, messageList.TAG, "isNeedReloadJob=" + messageList.isNeedReloadJob);
                    // Only the "rate" dialog type gets a progress dialog; every other value,
                    // including an empty one, gets the plain process dialog.
                    if (strDialogTypeS.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name())) {
                        // isNeedReloadJob selects the large-data waiting text instead of the
                        // first-load text.
                        if (messageList.isNeedReloadJob) {
                            messageList.rateDialog.showRateDialog("", mAppAsyncTaskCode, messageList.getResources().getString(R.string.src_uti_msgLargeDataLoadWaiting), 0, 0);
                        } else {
                            messageList.rateDialog.showRateDialog("", mAppAsyncTaskCode, messageList.getResources().getString(R.string.src_uti_msgFirstDataLoadWaiting), 0, 0);
                        }
                    } else {
                        messageList.rateDialog.showProcessDialog("", mAppAsyncTaskCode, messageList.getResources().getString(R.string.src_uti_msgQueryWaiting), 0);
                    }

                    // Example: a tc_JobsInfoTask start with type "rate" shows the rate dialog and
                    // then sets up or resets the sticky jobs-info lines. The same task with any
                    // other type gets only the process dialog.
                    if (mAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_JobsInfoTask
                            && strDialogTypeS.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name())) {
                        // The sticky jobs-info rate dialog is built only on the first rate-type
                        // start; later starts just reset its second line.
                        if (!messageList.isJobsInfoStickyRateActive) {
                            messageList.ensureJobsInfoStickyRateDialog(strDialogTypeS);
                        } else {
                            messageList.resetJobsInfoStickyLine2();
                        }
                    }
                }
                return;
            }
            // an async task ends: close its dialog
            case 10102: {
                // This no-network flag decides below whether the error toast is suppressed.
                asyncNoNetwork = bMsg.getBoolean("AsyncNoNetwork");
                if (bMsg.containsKey("AsyncTask")) {
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bMsg.getString("AsyncTask"));
                }
                if (bMsg.containsKey("AsyncDialogType")) {
                    strDialogTypeS = bMsg.getString("AsyncDialogType");
                } else {
                    // Set explicitly empty, so a missing type dismisses the process dialog rather
                    // than the rate dialog.
                    strDialogTypeS = "";
                }
                if (mAppAsyncTaskCode == null) {
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }
                // intRate is only traced here and stays 0.
                int intRate = 0;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, messageList.TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, messageList.TAG, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);

                if (messageList.rateDialog != null) {
                    // The dismiss call must match the dialog type that the start message showed.
                    if (strDialogTypeS.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name())) {
                        messageList.rateDialog.dismissRateDialog(mAppAsyncTaskCode);
                    } else {
                        messageList.rateDialog.dismissProcessDialog(mAppAsyncTaskCode);
                    }
                }

                // The toast appears only when error text exists, the failure was not a missing
                // network, and no dialog is still open.
                if (!strErrMsg.equalsIgnoreCase("")) {
                    if (!asyncNoNetwork) {
                        if (!messageList.rateDialog.isShowing()) {
                            messageList.showToast(strErrMsg, Gravity.BOTTOM);
                        }
                    }
                }
                return;
            }
            // progress update of the rate dialog
            case 10103: {
                // Reset because the local is shared across cases; it falls back to tc_None when
                // the task name is missing or unknown.
                mAppAsyncTaskCode = null;
                int intRate = 0;
                if (bMsg.containsKey("AsyncTask")) {
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bMsg.getString("AsyncTask"));
                }
                if (mAppAsyncTaskCode == null) {
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }
                if (bMsg.containsKey("AsyncDialogRate")) {
                    intRate = bMsg.getInt("AsyncDialogRate");
                }
                if (messageList.rateDialog != null) {
                    if (messageList.rateDialog.isRateDialogShowing()) {
                        // Progress is applied only while the rate dialog is visible; without an
                        // "AsyncDialogRate" key it is set to 0.
                        messageList.rateDialog.setRate(mAppAsyncTaskCode, intRate);
                    }
                }
                return;
            }
            // Jobs-info result: it is traced, then passed together with this handler to a worker
            // thread.
            case 10040:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, messageList.TAG, "Timer=MSG_SET_JobsInfo_BACK");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, messageList.TAG, "[R-5293][Android][SD-11507] JobsInfoCallback.owner=message_list");
                // The jobs-info result is handled off the handler thread, like cases 10024 and
                // 10021.
                new JobsInfoThread(this, bMsg).start();
                return;
            // Message-list result: it is handed unread, together with this handler, to
            // MsgListThread.
            case 10021: {
                new MsgListThread(this, bMsg).start();
                return;
            }
        }
    }
}
