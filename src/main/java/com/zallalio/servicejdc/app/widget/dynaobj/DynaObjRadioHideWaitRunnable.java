/*
 * Runs on the UI thread after the radio update finishes and hides the loading indicator through
 * the DynaObj's listener.
 */
package com.zallalio.servicejdc.app.widget.dynaobj;

class DynaObjRadioHideWaitRunnable implements Runnable {
	final DynaObjRadioLoadThread loadThread;
	
	DynaObjRadioHideWaitRunnable(DynaObjRadioLoadThread loadThread) {
		this.loadThread = loadThread;
	}
	
	public void run() {
		loadThread.clickListener.dynaObj.listener.hideLoading();
	}
}
