/*
 * Shows a custom dialog with a title and message supplied by the caller, using the permission
 * layout, and builds no text itself. The finish button goes to PermissionDismissClickListener,
 * which closes the dialog and either reports the close or finishes the activity. The settings
 * button, visible only when showCancel is set, goes to PermissionOpenSettingsClickListener.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;

class PermissionRunnable implements Runnable {
    final AlertDialogHelper dialogHelper;
    /**
     * Carries the helper's isPermaDenied argument and decides whether the settings row is shown.
     */
    final boolean showCancel;
    final String title;
    final String message;
    final boolean finishOnClose;

    PermissionRunnable(AlertDialogHelper dialogHelper, boolean showCancel, String title, String message, boolean finishOnClose) {
        this.dialogHelper = dialogHelper;
        this.showCancel = showCancel;
        this.title = title;
        this.message = message;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void run() {
        // Uses the mydialog style. Title and message come straight from the constructor, with no
        // formatting.
        Dialog dialog = new Dialog(dialogHelper.context, R.style.mydialog);
        View viewDialog = LayoutInflater.from(dialogHelper.context).inflate(R.layout.fragment_dialog_permission, new FrameLayout(dialogHelper.context), false);

        TextView permission_title = (TextView) viewDialog.findViewById(R.id.fragment_dialog_permission_tv_title);
        TextView permission_message = (TextView) viewDialog.findViewById(R.id.fragment_dialog_permission_tvPermission);
        Button btnFinish = (Button) viewDialog.findViewById(R.id.fragment_dialog_permission_btn_finish);
        Button btnCancel = (Button) viewDialog.findViewById(R.id.fragment_dialog_permission_btn_cancel);
        RelativeLayout rlCancel = (RelativeLayout) viewDialog.findViewById(R.id.fragment_dialog_permission_rlCancel);

        // When the settings row is hidden, the root padding is dropped too, as in the message
        // variant.
        if (showCancel) {
            rlCancel.setVisibility(View.VISIBLE);
        } else {
            rlCancel.setVisibility(View.GONE);
            viewDialog.setPadding(0, 0, 0, 0);
        }

        permission_title.setText(title);
        permission_message.setText(message);
        // The button with the cancel id opens app settings, and the button with the finish id
        // closes the dialog.
        btnCancel.setOnClickListener(new PermissionOpenSettingsClickListener(this, dialog));
        btnFinish.setOnClickListener(new PermissionDismissClickListener(this, dialog));

        dialog.setContentView(viewDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Set after showing; PermissionDismissClickListener clears it.
        dialogHelper.dialogShowing = true;
    }
}
