/*
 * Runnable posted by JobsInfoThread after jobs and alarms are handled; it switches the loading
 * text to the processing message before the customer, equipment and form saves.
 */
package com.zallalio.servicejdc.app.message;

import com.zallalio.servicejdc.app.app.AppBaseActivity;

class JobsInfoProcessLoading implements Runnable {
    JobsInfoProcessLoading(JobsInfoThread owner) {
        this.owner = owner;
    }

    public void run() {
        // 顯示讀取中訊息
        owner.owner.messageList.dispatchJobsInfoLoadMessage(AppBaseActivity.LoadingMessage.msgProcessWaiting, "");
    }

    final JobsInfoThread owner;
}
