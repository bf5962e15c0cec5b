/*
 * Shows a confirmation dialog when a finger lifts over the right-hand compound drawable of an
 * EditText, and leaves the clearing itself to ClearConfirmClickListener. The tap counts only while
 * the DynamicDataObject has no error message or the touched view is its currentView2, and only
 * while the object is enabled.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

class ClearFieldTouchListener implements View.OnTouchListener {
    final DynamicDataObject dynamicDataObject;
    final EditText editText;
    ClearFieldTouchListener(DynamicDataObject dynamicDataObject, EditText editText){
        this.dynamicDataObject = dynamicDataObject;
        this.editText = editText;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, DynamicDataObject.logTag, "setOnTouchListener.onTouch");
        // A non-empty errorMessage blocks clearing, except on the view held as currentView2.
        boolean isFail = !dynamicDataObject.errorMessage.equalsIgnoreCase("");
        if(dynamicDataObject.currentView2 == v){
            isFail = false;
        }
        final EditText editText = (EditText) v;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, DynamicDataObject.logTag, "onTouch.isFail=" + isFail);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right-hand drawable; without one there is
            // nothing to tap.
            if (editText.getCompoundDrawables()[2] != null) {

                // The hit band lies strictly between the width minus the total right padding and
                // the full width. For example, a width of 400 and a total right padding of 60
                // accept x from just above 340 to just below 400.
                if (event.getX() > editText.getWidth()
                        - editText.getTotalPaddingRight()
                        && event.getX() < (editText.getWidth())
                        && isFail == false) {
                    if(dynamicDataObject.isEnabled) {
                        // isChanged is set before the dialog shows, so it stays true even if the
                        // user then cancels.
                        dynamicDataObject.isChanged = true;
                        Dialog dlg=new AlertDialog.Builder(dynamicDataObject.context)
                                .setTitle(R.string.dlg_ConfirmTitle)
                                .setMessage(R.string.msg_isClearData)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.btnSure, new ClearConfirmClickListener(this, editText, v))
                                .setNeutralButton(R.string.btnCancel, null)
                                .show();
                        // With both calls, the dialog closes only through one of its buttons.
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.setCancelable(false);
                    }
                }

            }
        }
        // Returning false lets the EditText go on with its own handling of the touch, so the touch
        // is never consumed here.
        return false;
    }
}
