/*
 * Runs on the UI thread after the checkbox list work finishes, and hides the loading indicator
 * through the DynaObj's listener.
 */
package com.zallalio.servicejdc.app.widget.dynaobj;

class DynaObjCheckHideWaitRunnable implements Runnable {
	final DynaObjCheckLoadThread loadThread;
	
	DynaObjCheckHideWaitRunnable(DynaObjCheckLoadThread loadThread) {
		this.loadThread = loadThread;
	}
	
	public void run() {
		loadThread.clickListener.dynaObj.listener.hideLoading();
	}
	
}
