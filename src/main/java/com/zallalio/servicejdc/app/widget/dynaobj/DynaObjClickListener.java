/*
 * Handles a click on a dynamic-form EditText by choosing an input path from the type of the
 * clicked item. Radio and check items whose option uses get_UserList or get_ItemList go to the
 * listener; other radio and check items start a background load thread, which is stored in
 * dynaObj.loadThread. Date, time and date-time items open a DateTimeDialogHelper dialog, and
 * Locate items are handed to the listener. The click is gated by the DynaObj's changed and
 * creatingView flags and by a click interval, and changed is cleared once handling ends.
 */
package com.zallalio.servicejdc.app.widget.dynaobj;

import android.view.View;
import android.widget.EditText;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;

import java.util.Date;

class DynaObjClickListener implements View.OnClickListener {
	final DynaObj				dynaObj;
	final boolean				allowClick;
	final EditText				editText;
	
	/**
	 * 构造函数
	 * @param editText
	 */
	DynaObjClickListener(DynaObj dynaObj, boolean allowClick, EditText editText) {
		this.dynaObj		= dynaObj;
		this.allowClick		= allowClick;
		this.editText		= editText;
	}
	
	/**
	 * 委托dynaObj处理
	 */
	@Override
	public void onClick(final View v) {
		TraceUtility.TraceType	TINFO	= TraceUtility.TraceType.verbose;
		String		msg		= "";
		TraceUtility.traceData(TINFO, DynaObj.TAG, "setOnClickListener.onClick");
		msg	= "setOnClickListener.isClear=" + dynaObj.changed;
		TraceUtility.traceData(TINFO, DynaObj.TAG, msg);
		msg	= "setOnClickListener.isChangeCheck=" + dynaObj.creatingView;
		TraceUtility.traceData(TINFO, DynaObj.TAG, msg);
		
		// Handling proceeds only when changed is false and clicks are allowed, so the early return
		// below leaves changed false as it was.
		if (!dynaObj.changed && allowClick) {
			// check interval
			if (!dynaObj.creatingView ||
				!DynaObjUtility.isIntervalElapsed(new Date().getTime()) ||
				dynaObj.checkInputFail(v))
				return;		
			// Both indices come from tags on the EditText; both must be non-negative before the
			// item is looked up by its object index.
			int		objIndex	= dynaObj.getIntTag(editText, R.id.tag_obj_idx);
			int		showIndex	= dynaObj.getIntTag(editText, R.id.tag_value_show_idx);
			if (showIndex >= 0 && objIndex >= 0) {
				ItemDynaObjItem item = (ItemDynaObjItem) dynaObj.items.get(objIndex);
				if (item != null) {
					if (dynaObj.listener != null) {
						switch (item.getItem_type()) {
							case RadioBox: {
								// These two option APIs are delegated to the listener together
								// with the display index; any other option loads on
								// DynaObjRadioLoadThread so the work runs off the UI thread.
								DynaObjUtility.emOptionId optionId = DynaObjUtility.emOptionId.getOptionID(item.getOption_id());
								if (	dynaObj.isEqualIgnoreCase(optionId.getUse_api(), "get_UserList") ||
										dynaObj.isEqualIgnoreCase(optionId.getUse_api(), "get_ItemList")) {
									if (dynaObj.listener != null)
										dynaObj.listener.onOptionListClick(showIndex, item);
								} else {
									dynaObj.loadThread = new DynaObjRadioLoadThread(this, item);
									dynaObj.loadThread.start();
								}
							} break;
							case CheckBox: {
								DynaObjUtility.emOptionId optionId = DynaObjUtility.emOptionId.getOptionID(item.getOption_id());
								if (	dynaObj.isEqualIgnoreCase(optionId.getUse_api(), "get_UserList") ||
										dynaObj.isEqualIgnoreCase(optionId.getUse_api(), "get_ItemList")) {
									if (dynaObj.listener != null)
										dynaObj.listener.onOptionListClick(showIndex, item);
								} else {
									// The thread is kept in dynaObj.loadThread and then started;
									// it shows the loading indicator, runs showListDialog and
									// hides the indicator again.
									dynaObj.loadThread = new DynaObjCheckLoadThread(this, item);
									dynaObj.loadThread.start();
								}
								
							}	break;
							case date: {
								// Reads the previously returned value from the view tag; when one
								// is present it is parsed so the dialog opens at that date,
								// otherwise the dialog gets null.
								String dateTime = (String) editText.getTag(R.id.tag_dynamic_return_value);
								InfoDateTime infoDateTime = null;
								if (dateTime != null)
									infoDateTime = InfoDateTime.getInfoDateTime(dateTime);
								String	errMsg	= "";
								try {
									DateTimeDialogHelper dtDlg = new DateTimeDialogHelper();
									dtDlg.createEditDialog(dynaObj.context, infoDateTime, DateTimeDialogHelper.DTDShowType.eDate, editText).show();
								} catch (IllegalArgumentException e) {
									errMsg = "IllegalArgumentException：" + e.getMessage() + " / " + infoDateTime.toString();
								} catch (Exception e) {
									errMsg = "Exception：" + e.getMessage() + " / " + infoDateTime.toString();
								} finally {
									// A toast appears only when building or showing the dialog
									// threw, because errMsg stays empty otherwise.
									if (dynaObj.isBlank(errMsg) == false)
										dynaObj.toast = DynaObjUtility.showToast(dynaObj.context, dynaObj.toast, errMsg);
								}
							}	break;
							case time: {
								String errMsg = "";
								// The time and date-time dialogs always open with a null initial
								// value.
								InfoDateTime infoDateTime = null; 
								try {
									DateTimeDialogHelper dtDlg = new DateTimeDialogHelper();
									dtDlg.createEditDialog(dynaObj.context, infoDateTime, DateTimeDialogHelper.DTDShowType.eTime, editText).show();
								} catch (IllegalArgumentException e) {
									errMsg = "IllegalArgumentException：" + e.getMessage() + " /  default null";
								} catch (Exception e) {
									errMsg = "Exception：" + e.getMessage() + "/  default null ";
								} finally {
									if (dynaObj.isBlank(errMsg) == false)
										dynaObj.toast = DynaObjUtility.showToast(dynaObj.context, dynaObj.toast, errMsg);
								}
							} break;
							case DateTime: {
								String errMsg = "";
								InfoDateTime infoDateTime = null;
								try {
									DateTimeDialogHelper dtDlg = new DateTimeDialogHelper();
									dtDlg.createEditDialog(dynaObj.context, infoDateTime, DateTimeDialogHelper.DTDShowType.eDateTime, editText).show();
								} catch (IllegalArgumentException e) {
									errMsg = "IllegalArgumentException：" + e.getMessage() + " /  default null";
								} catch (Exception e) {
									errMsg = "Exception：" + e.getMessage() + "/  default null ";
								} finally {
									if (dynaObj.isBlank(errMsg) == false)
										dynaObj.toast = DynaObjUtility.showToast(dynaObj.context, dynaObj.toast, errMsg);
								}
							} break;
							case Locate:
								dynaObj.listener.setLocateOnClick(editText);
								break;
						} // end switch
					} else {
						// With no listener none of the item paths can run, so a parameter-error
						// toast is shown instead.
						dynaObj.toast = DynaObjUtility.showToast(dynaObj.context, dynaObj.toast, dynaObj.context.getString(R.string.err_msg_param_error));
					}
				}
			}
		}
		// Clears changed on every path that reaches this line, so the next click is evaluated
		// afresh.
		dynaObj.changed = false;
	} // end onClick
}
