/*
 * Posted as the last step of AttachLoadThread.run, it closes the detail screen's loading state on
 * the UI thread.
 */
package com.zallalio.servicejdc.app.signing;

class CloseLoadingRunnable implements Runnable {
    final AttachLoadThread loader;

    CloseLoadingRunnable(AttachLoadThread thread) {
        loader = thread;
    }

    @Override
    public void run() {
        loader.detail.closeLoading();
    }
}
