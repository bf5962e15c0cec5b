/*
 * Closes the loading message on the UI thread when JobsInfoThread starts a follow-up batch
 * request.
 */
package com.zallalio.servicejdc.app.message;

class JobsInfoCloseLoading implements Runnable {
    JobsInfoCloseLoading(JobsInfoThread owner) {
        this.owner = owner;
    }

    public void run() {
        // 關閉讀取中訊息
        owner.owner.messageList.closeLoading();
    }

    final JobsInfoThread owner;
}
