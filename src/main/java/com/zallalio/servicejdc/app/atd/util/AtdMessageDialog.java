/*
 * Builds and shows a modal message dialog that only its buttons can close, filling the title, the
 * message and an optional list of failure rows, then arranging the controls by mode. run inflates
 * and touches views, so it must run on the UI thread; AtdUtility.showAtdMessageDialog posts it
 * with runOnUiThread for that reason. Each button gets its own listener holding this object and
 * the Dialog. The listener reports the mode to listener and then dismisses.
 */
package com.zallalio.servicejdc.app.atd.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.List;

class AtdMessageDialog implements Runnable {
    final Context context;
    final String title;
    final CharSequence message;
    /**
     * Handed unchanged to AtdFailMessageAdapter; the shown caller always passes a List of
     * ItemListData rows.
     */
    final List items;
    final AtdUtility.AtdMessageDialogMode mode;
    /**
     * Read only together with mode: it changes the finish label only in api_err_msg_warn mode.
     */
    final boolean customMessage;
    final AtdUtility.AtdDialogListener listener;


    AtdMessageDialog(Context context, String title, CharSequence message,
                            List items, AtdUtility.AtdMessageDialogMode mode, boolean customMessage,AtdUtility.AtdDialogListener listener) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.items = items;
        this.mode = mode;
        this.customMessage = customMessage;
        this.listener = listener;

    }

    public void run() {
        final Dialog dialog = new Dialog(context, R.style.mydialog);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_atd_message, null);
        ImageButton ibExit = (ImageButton) dialogView.findViewById(R.id.fragment_dialog_atd_message_ibExit);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.fragment_dialog_atd_message_tvTitle);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.fragment_dialog_atd_message_tvMainMessage);
        ListView lvFailMessage = (ListView) dialogView.findViewById(R.id.fragment_dialog_atd_message_lvCustMeassage);
        ImageView ivLine = (ImageView) dialogView.findViewById(R.id.fragment_dialog_atd_message_ivLine);
        LinearLayout llButton = (LinearLayout) dialogView.findViewById(R.id.fragment_dialog_atd_message_llFinish);
        Button btnFinish = (Button) dialogView.findViewById(R.id.fragment_dialog_atd_message_btnFinish);
        Button btnCancel = (Button) dialogView.findViewById(R.id.fragment_dialog_atd_message_btnCancel);

        tvTitle.setText(title);
        tvMessage.setText(message);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, AtdUtility.logTag, "showAtdMessageDialog START");
        // A null or empty list hides the ListView entirely, so no empty box is left between the
        // message and the buttons.
        if (items != null && items.size() > 0) {
            AtdFailMessageAdapter listAdapter = new AtdFailMessageAdapter(context, items);
            lvFailMessage.setAdapter(listAdapter);
            lvFailMessage.setVisibility(View.VISIBLE);
        } else {
            lvFailMessage.setVisibility(View.GONE);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, AtdUtility.logTag, "showAtdMessageDialog END");

        // mode must not be null, since switching on a null enum throws NullPointerException. Each
        // case only changes visibility, and any view a case leaves untouched keeps its state from
        // the inflated layout. user_info swaps the whole button row for the exit icon.
        switch (mode) {
            case normal_msg:
                ibExit.setVisibility(View.INVISIBLE);
                btnCancel.setVisibility((View.GONE));
                ivLine.setVisibility(View.VISIBLE);
                llButton.setVisibility(View.VISIBLE);
                break;
            case api_err_msg_warn:
                ibExit.setVisibility(View.INVISIBLE);
                // In this mode the cancel button is left as the layout sets it, so warn dialogs
                // can offer both finish and cancel.
                btnFinish.setVisibility((View.VISIBLE));
                ivLine.setVisibility(View.VISIBLE);
                llButton.setVisibility(View.VISIBLE);
                break;
            case api_err_msg_debar:
                ibExit.setVisibility(View.INVISIBLE);
                btnCancel.setVisibility((View.GONE));
                ivLine.setVisibility(View.VISIBLE);
                llButton.setVisibility(View.VISIBLE);
                break;
            case user_info:
                ibExit.setVisibility(View.VISIBLE);
                ivLine.setVisibility(View.INVISIBLE);
                llButton.setVisibility(View.GONE);
                break;
        }

        // Example: a warn check shown with customMessage true labels the button with
        // R.string.send, while the same mode with customMessage false gets R.string.btnSure.
        if ((AtdUtility.AtdMessageDialogMode.api_err_msg_warn==mode) && customMessage) {
            btnFinish.setText(R.string.send);
        }else{
            btnFinish.setText(R.string.btnSure);
        }

        // Each listener keeps the Dialog so it can dismiss it after calling back; the callback
        // runs before dismiss.
        btnCancel.setOnClickListener(new CancelClickListener(this, dialog));
        btnFinish.setOnClickListener(new FinishClickListener(this, dialog));
        ibExit.setOnClickListener(new ExitClickListener(this, dialog));

        dialog.setContentView(dialogView);
        // Both flags are off, so back presses and outside taps are ignored and the dialog closes
        // only through a button that first notifies listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, AtdUtility.logTag, "showAtdMessageDialog.SHow END");
    }
}
