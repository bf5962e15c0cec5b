/*
 * Closes the loading message on the UI thread as the final step of JobsInfoThread's normal
 * completion.
 */
package com.zallalio.servicejdc.app.message;

class JobsInfoCloseLoadingEnd implements Runnable {
    JobsInfoCloseLoadingEnd(JobsInfoThread owner) {
        this.owner = owner;
    }

    public void run() {
        // 關閉讀取中訊息
        owner.owner.messageList.closeLoading();
    }

    final JobsInfoThread owner;
}
