/*
 * Background thread started for a RadioBox item that does not use the user or item list APIs. It
 * posts the show-loading runnable to the UI thread, calls onEditTextChanged with the clicked
 * EditText and item on this worker thread, and then posts the hide-loading runnable.
 */
package com.zallalio.servicejdc.app.widget.dynaobj;

import android.app.Activity;

import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;

class DynaObjRadioLoadThread extends Thread {
	final DynaObjClickListener		clickListener;
	final ItemDynaObjItem			item;

	/**
	 * 构造函数
	 */
	DynaObjRadioLoadThread(DynaObjClickListener clickListener, ItemDynaObjItem item) {
		super();
		this.clickListener = clickListener;
		this.item = item;
	}
	
	@Override
	public void run() {
		((Activity) (clickListener.dynaObj.context)).runOnUiThread(new DynaObjRadioShowWaitRunnable(this));
		clickListener.dynaObj.onEditTextChanged(clickListener.editText, item);
		((Activity) (clickListener.dynaObj.context)).runOnUiThread(new DynaObjRadioHideWaitRunnable(this));
	}
}
