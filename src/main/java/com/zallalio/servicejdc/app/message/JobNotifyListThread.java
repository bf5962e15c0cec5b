/*
 * Processes the result bundle of a job-notification list request on a worker thread. It first
 * posts JobNotifyShowLoading, then parses AsyncData: status "0" resets the stored notification
 * list, "-2" triggers a re-login, and anything else becomes an error text. Errors go into the
 * handler's shared owner.strErrMsg, which the job-info and message-list threads also use. A toast
 * is shown only once no entries remain in mapTask. The run ends by clearing isJobNotifyList and
 * posting JobNotifyCloseLoading, so the show and close runnables are posted in that order.
 */
package com.zallalio.servicejdc.app.message;

import android.os.Bundle;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoJobNotifyList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

class JobNotifyListThread extends Thread {
    JobNotifyListThread(MessageListHandler owner, Bundle bundle) {
        super();
        this.owner = owner;
        this.bundle = bundle;
    }

    public void run() {
        // 顯示讀取中訊息
        owner.messageList.runOnUiThread(new JobNotifyShowLoading(this));
        // AsyncStatus is the transport result; the server's own status inside AsyncData is checked
        // separately below.
        boolean blnStatus = bundle.getBoolean("AsyncStatus");
        boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
        String strErrMsg = bundle.getString("AsyncErrMsg");
        bundle.getString("AsyncExecTime");
        String strData = bundle.getString("AsyncData");
        if (blnStatus) {
            InfoJobNotifyList infoJobNotifyList = InfoJobNotifyList.convStringToItem(strData);
            if (infoJobNotifyList != null)
                if (infoJobNotifyList.getStatus().equalsIgnoreCase("0")) {
                    String sSyncNotifyDate = owner.messageList.appMain.getParam(AppUtility.ParamKey.update_tb_m_task_time_new_save, false);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, (new StringBuilder()).append("sSyncNotifyDate: ").append(sSyncNotifyDate).toString());
                    // The flag passed is true when no earlier sync time was saved. The server time
                    // becomes the next sync point only if the reset reports success, so a failed
                    // write keeps the old sync point.
                    if (AppUtility.baseDBHelper.resetJobNotifyList(infoJobNotifyList.getData(), owner.messageList.isEmptyString(sSyncNotifyDate))) {
                        String sServer_dttm = infoJobNotifyList.getServer_dttm();
                        owner.messageList.appMain.setParam(AppUtility.ParamKey.update_tb_m_task_time_new_save, sServer_dttm, true, false);
                    }
                } else if (infoJobNotifyList.getStatus().equalsIgnoreCase("-2"))
                    owner.messageList.callReLogin();
                else
                    strErrMsg = infoJobNotifyList.getMsg().equalsIgnoreCase("") ? owner.messageList.getResources().getString(R.string.err_JobNotifyList_default) : 
                                infoJobNotifyList.getMsg();
            else
                strErrMsg = owner.messageList.getResources().getString(R.string.err_JobNotifyList_default);
        } else {
            // A failed request that carries an empty message falls back to the default error text,
            // so the failure still gets a visible text.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, (new StringBuilder()).append("ErrMsg=").append(strErrMsg).toString());
            if (strErrMsg.equalsIgnoreCase(""))
                strErrMsg = owner.messageList.getResources().getString(R.string.err_JobNotifyList_default);
        }
        // The list is refreshed on every path, including failures.
        owner.messageList.refresh();
        // While the rate dialog is visible, the error is only parked in owner.strErrMsg for a
        // later toast, and this task's code stays in mapTask.
        if (owner.messageList.rateDialog.isShowing()) {
            if (!strErrMsg.equalsIgnoreCase(""))
                owner.strErrMsg = strErrMsg;
        } else {
            // No-network failures and failures while not logged in are not kept for display.
            if (!strErrMsg.equalsIgnoreCase(""))
                if (!blnNoNetwork && owner.messageList.getIsLoginSucc())
                    owner.strErrMsg = strErrMsg;
            owner.messageList.mapTask.remove(AppApiUtility.AppAsyncTaskCode.tc_JobNotifyListTask.getCode());
            // The toast appears only when this was the last pending task, so several failing
            // requests produce one toast with the last kept message. Clearing the field afterwards
            // stops it from showing again.
            if (!owner.strErrMsg.equalsIgnoreCase("") && owner.messageList.mapTask.size() == 0) {
                owner.messageList.showToast(owner.strErrMsg, 80);
                owner.strErrMsg = "";
            }
        }
        owner.messageList.isJobNotifyList = false;
        owner.messageList.runOnUiThread(new JobNotifyCloseLoading(this));
    }

    /**
     * Shared handler that gives access to the list screen and to the strErrMsg used by all three
     * result threads.
     */
    final MessageListHandler owner;
    final Bundle bundle;
}
