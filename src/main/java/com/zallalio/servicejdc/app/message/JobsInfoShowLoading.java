/*
 * Runnable posted first by JobsInfoThread; it shows the waiting message on the UI thread only when
 * the rate dialog is not showing, so it does not open over that dialog.
 */
package com.zallalio.servicejdc.app.message;

import com.zallalio.servicejdc.app.app.AppBaseActivity;

class JobsInfoShowLoading implements Runnable {
    JobsInfoShowLoading(JobsInfoThread owner) {
        this.owner = owner;
    }

    public void run() {
        if (!owner.owner.messageList.rateDialog.isShowing()) {
            // 顯示讀取中訊息
            owner.owner.messageList.showLoading(owner.owner.messageList, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
        }

    }

    final JobsInfoThread owner;
}
