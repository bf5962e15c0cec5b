/*
 * Handles the positive button of the clear-field confirmation dialog. It empties the EditText and
 * drops the value tags stored on it, then lets the DynamicDataObject's listener recalculate hours.
 * Finally it reports the text change through the same DynamicDataObject, reached via the
 * ClearFieldTouchListener that built the dialog.
 */
package com.zallalio.servicejdc.app.widget;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

class ClearConfirmClickListener implements DialogInterface.OnClickListener {
    final ClearFieldTouchListener clearFieldTouchListener;
    final EditText editText;
    final View view;


    ClearConfirmClickListener(ClearFieldTouchListener clearFieldTouchListener, EditText editText, View view) {
        this.clearFieldTouchListener = clearFieldTouchListener;
        this.editText = editText;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, DynamicDataObject.logTag, "setOnTouchListener.AlertDialog.editText.clear");
        editText.setText("");
        // The four tags are reset along with the text, so no value stored beside the text outlives
        // the clear.
        editText.setTag(R.id.tag_Multi, null);
        editText.setTag(R.id.tag_Signle, null);
        editText.setTag(R.id.tag_Locate, null);
        editText.setTag(R.id.tag_dynamic_return_value, null);
        if(clearFieldTouchListener.dynamicDataObject.listener !=null){

            clearFieldTouchListener.dynamicDataObject.listener.calcHours(view, clearFieldTouchListener.dynamicDataObject.dataChanged2);

        }

        // Runs whether or not a listener is set. It reports the change for the EditText the touch
        // listener was constructed with, which is a separate field from the one cleared above, and
        // passes false as the third argument.
        clearFieldTouchListener.dynamicDataObject.callExtendDBTextChange(clearFieldTouchListener.editText, clearFieldTouchListener.dynamicDataObject.dataChanged2, false);
    }
}
