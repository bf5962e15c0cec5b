/*
 * Runnable that MsgListThread posts to the UI thread last, closing the loading message it opened.
 */
package com.zallalio.servicejdc.app.message;

class MsgListCloseLoading implements Runnable {
    MsgListCloseLoading(MsgListThread owner) {
        this.owner = owner;
    }

    public void run() {
        // 關閉讀取中訊息
        owner.owner.messageList.closeLoading();

    }

    final MsgListThread owner;
}
