/*
 * Runs on the UI thread before the checkbox list work and shows the query-waiting loading message
 * through the DynaObj's listener.
 */
package com.zallalio.servicejdc.app.widget.dynaobj;

import com.zallalio.servicejdc.app.app.AppBaseActivity;

class DynaObjCheckShowWaitRunnable implements Runnable {
	final DynaObjCheckLoadThread loadThread;
	
	DynaObjCheckShowWaitRunnable(DynaObjCheckLoadThread loadThread) {
		this.loadThread = loadThread;
	}
	
	public void run() {
		loadThread.clickListener.dynaObj.listener.showLoading(AppBaseActivity.LoadingMessage.msgQueryWaiting, false, null);
	}
	
}
