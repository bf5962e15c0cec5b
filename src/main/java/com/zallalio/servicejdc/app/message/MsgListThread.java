/*
 * Processes the result bundle of an announcement-list request on a worker thread, in the same
 * pattern as the job-notification thread. It posts MsgListShowLoading, parses AsyncData, and on
 * status "0" replaces the stored message list. Status "-2" triggers a re-login; other failures
 * become an error text. Errors go into the shared owner.strErrMsg and are toasted only once
 * mapTask is empty. The run ends by clearing isMessageList and posting MsgListCloseLoading.
 */
package com.zallalio.servicejdc.app.message;

import android.os.Bundle;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoMsgList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

class MsgListThread extends Thread {
    MsgListThread(MessageListHandler owner, Bundle bundle) {
        super();
        this.owner = owner;
        this.bundle = bundle;
    }

    public void run() {
        // 顯示讀取中訊息
        owner.messageList.runOnUiThread(new MsgListShowLoading(this));
        boolean blnMsgStatus = bundle.getBoolean("AsyncStatus");
        boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
        String errMessage = bundle.getString("AsyncErrMsg");
        bundle.getString("AsyncExecTime");
        String strInfoMsgList = bundle.getString("AsyncData");
        // AsyncStatus is the transport result; the server status inside the parsed list is checked
        // separately.
        if (blnMsgStatus) {
            InfoMsgList infoMsgList = InfoMsgList.convStringToItem(strInfoMsgList);
            if (infoMsgList != null)
                if (infoMsgList.getStatus().equalsIgnoreCase("0")) {
                    // The sync time is saved, and messages processed, only when resetMsgList
                    // reports success, so a failed write keeps the old sync point. The sync time
                    // comes from getSyn_dttm, not a server_dttm field.
                    if (AppUtility.baseDBHelper.resetMsgList(infoMsgList.getData())) {
                        String sServer_dttm = infoMsgList.getSyn_dttm();
                        owner.messageList.appMain.setParam(AppUtility.ParamKey.update_tb_announcement_time_save, sServer_dttm, true, false);
                        AppUtility.dataprocess.processMessages(infoMsgList.getMessages());
                    }
                } else if (infoMsgList.getStatus().equalsIgnoreCase("-2"))
                    owner.messageList.callReLogin();
                else
                    errMessage = infoMsgList.getMsg().equalsIgnoreCase("") ? owner.messageList.getResources().getString(R.string.err_MsgList_default) : 
                                 infoMsgList.getMsg();
            else
                errMessage = owner.messageList.getResources().getString(R.string.err_MsgList_default);
        } else {
            // An empty transport error falls back to the default message-list text so the failure
            // still has visible text.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, message_list.TAG, (new StringBuilder()).append("strMsgMsg=").append(errMessage).toString());
            if (errMessage.equalsIgnoreCase(""))
                errMessage = owner.messageList.getResources().getString(R.string.err_MsgList_default);
        }
        // The list is refreshed on every path, including failures.
        owner.messageList.refresh();
        // While the rate dialog is visible, the error is only parked, and this task's code stays
        // in mapTask.
        if (owner.messageList.rateDialog.isShowing()) {
            if (!errMessage.equalsIgnoreCase(""))
                owner.strErrMsg = errMessage;
        } else {
            // No-network failures and failures while not logged in are not kept for display.
            if (!errMessage.equalsIgnoreCase(""))
                if (!blnNoNetwork && owner.messageList.getIsLoginSucc())
                    owner.strErrMsg = errMessage;
            owner.messageList.mapTask.remove(AppApiUtility.AppAsyncTaskCode.tc_MessageListTask.getCode());
            // The toast appears only when no other tasks are pending, and the field is cleared so
            // it is not repeated.
            if (!owner.strErrMsg.equalsIgnoreCase("") && owner.messageList.mapTask.size() == 0) {
                owner.messageList.showToast(owner.strErrMsg, 80);
                owner.strErrMsg = "";
            }
        }
        owner.messageList.isMessageList = false;
        owner.messageList.runOnUiThread(new MsgListCloseLoading(this));
    }

    /**
     * Shared handler that gives access to the list screen and to the strErrMsg used by all three
     * result threads.
     */
    final MessageListHandler owner;
    final Bundle bundle;
}
