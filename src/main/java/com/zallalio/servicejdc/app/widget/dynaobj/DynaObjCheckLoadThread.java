/*
 * Background thread started for a CheckBox item that does not use the user or item list APIs. It
 * posts the show-loading runnable to the UI thread, calls showListDialog with the clicked EditText
 * and item on this worker thread, and then posts the hide-loading runnable.
 */
package com.zallalio.servicejdc.app.widget.dynaobj;

import android.app.Activity;

import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;

class DynaObjCheckLoadThread extends Thread {
	final DynaObjClickListener		clickListener;
	final ItemDynaObjItem			item;
	
	/**
	 * 构造函数
	 */
	DynaObjCheckLoadThread(DynaObjClickListener clickListener, ItemDynaObjItem item) {
		super();
		this.clickListener = clickListener;
		this.item = item;
	}
	
	@Override
	public void run() {
		((Activity) (clickListener.dynaObj.context)).runOnUiThread(new DynaObjCheckShowWaitRunnable(this));
		clickListener.dynaObj.showListDialog(clickListener.editText, item);
		((Activity) (clickListener.dynaObj.context)).runOnUiThread(new DynaObjCheckHideWaitRunnable(this));
	}

}
