/*
 * Runs on the UI thread after a successful load and publishes loader.detail.currentFile. It adds
 * the file to appFileList, to the tapped attach view when one is recorded, and, as a clone, to
 * appFileAddMap under its file id. It warns when the form was already signed and marks the data
 * modified.
 */
package com.zallalio.servicejdc.app.signing;

import com.zallalio.servicejdc.app.R;

class AttachSuccessRunnable implements Runnable {
    final AttachLoadThread loader;

    AttachSuccessRunnable(AttachLoadThread thread) {
        loader = thread;
    }

    @Override
    public void run() {
        loader.detail.appFileList.add(loader.detail.currentFile);
        if (loader.detail.clickedView != null) {
            this.loader.detail.dynamicData.addAttachFile(loader.detail.clickedView, loader.detail.currentFile, loader.detail.attachList);
            // Clearing the tapped view keeps a later load from attaching to the same view again.
            loader.detail.clickedView = null;
        }
        loader.detail.appFileAddMap.put(loader.detail.currentFile.getFile_id(), loader.detail.currentFile.buildClone());
        if (this.loader.detail.dynamicData.hasSigned()) {
            loader.detail.showToast(this.loader.context.getResources().getString(R.string.dynamicpage_msg_reSign), 80);
        }
        loader.detail.dynamicData.setModified(true);
        loader.detail.isDataUpdated = true;
    }
}
