/*
 * Builds a custom permission-denied dialog from a delimited list of permission names. run() maps
 * each permission to a localized explanation line and drops repeated lines. It prefixes a sentence
 * that names the app and the title. When showCancel is set, it appends a settings hint and shows
 * the settings button. The close button goes to PermissionCloseClickListener and the settings
 * button to PermissionSettingsClickListener; both dismiss the dialog and clear dialogShowing.
 */
package com.zallalio.servicejdc.app.widget;

import android.Manifest;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.AppUtility;

class PermissionMessageRunnable implements Runnable {
    final AlertDialogHelper dialogHelper;
    final String permissions;
    final String title;
    /**
     * Filled from the helper's isPermaDenied argument. It controls both the settings hint text and
     * whether the settings button row is visible.
     */
    final boolean showCancel;
    final boolean finishOnClose;

    PermissionMessageRunnable(AlertDialogHelper dialogHelper, String permissions, String title, boolean showCancel, boolean finishOnClose) {
        this.dialogHelper = dialogHelper;
        this.permissions = permissions;
        this.title = title;
        this.showCancel = showCancel;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void run() {
        Dialog dialog = new Dialog(dialogHelper.context, R.style.mydialog);
        // Stays empty when permissions is empty, so the dialog then shows no message text.
        String message = "";
        if (!AppUtility.isEmptyString(permissions)) {
            // A limit of -1 keeps trailing empty pieces, so a list that ends with the separator
            // yields one extra, empty entry.
            String[] stringArray = permissions.split(AppConfig.strDOT, -1);
            String permMessage = "";
            String mes = "";
            // mes is declared outside the loop, so an entry that matches no branch keeps the
            // previous entry's text, and the check below then treats it as a repeat.
            for (String permission : stringArray) {
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    mes = dialogHelper.context.getResources().getString(R.string.permission_msg_err_GPS);
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    mes = dialogHelper.context.getResources().getString(R.string.permission_msg_err_Storage);
                } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    mes = dialogHelper.context.getResources().getString(R.string.permission_msg_err_Storage);
                } else if (permission.equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                    mes = dialogHelper.context.getResources().getString(R.string.permission_msg_err_Storage_image);
                } else if (permission.equals(Manifest.permission.CAMERA)) {
                    mes = dialogHelper.context.getResources().getString(R.string.permission_msg_err_Camera);
                } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    mes = dialogHelper.context.getResources().getString(R.string.permission_msg_err_Audio);
                } else if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                    mes = dialogHelper.context.getResources().getString(R.string.permission_msg_err_noNotificationsPermission);
                }
                // Appends a line only when its text is not already a substring of the message.
                // Fine and coarse location therefore give one line, as do read and write storage.
                // Example: CAMERA then RECORD_AUDIO gives "●" + camera text + "\n●" + audio text.
                if (AppUtility.isEmptyString(permMessage) || !permMessage.contains(mes)) {
                    permMessage = permMessage + (AppUtility.isEmptyString(permMessage) ? "●" : "\n●") + mes;
                }
            }
            String appName = dialogHelper.context.getResources().getString(R.string.app_name);
            // Formats the app name and the title into the noPower string, which is the only place
            // the title appears, since the title view is never set.
            String dependMessage = dialogHelper.context.getResources().getString(R.string.permission_msg_err_noPower, appName, title);
            // Adds a newline only when that leading sentence is non-empty.
            message = dependMessage + (AppUtility.isEmptyString(dependMessage) ? "" : "\n") + permMessage;

            // Separates the settings hint, which also embeds the app name, with a blank line
            // unless the message is still empty.
            if (showCancel) {
                message += (AppUtility.isEmptyString(message) ? "" : "\n\n")
                        + dialogHelper.context.getResources().getString(R.string.permission_msg_Stting, appName);
            }
        }

        // Inflates against a throwaway FrameLayout with attach set to false, so layout params
        // resolve without adding the view to any parent.
        View viewDialog = LayoutInflater.from(dialogHelper.context).inflate(R.layout.fragment_dialog_permission, new FrameLayout(dialogHelper.context), false);
        TextView permission_title = (TextView) viewDialog.findViewById(R.id.fragment_dialog_permission_tv_title);
        TextView permission_message = (TextView) viewDialog.findViewById(R.id.fragment_dialog_permission_tvPermission);
        Button btnFinish = (Button) viewDialog.findViewById(R.id.fragment_dialog_permission_btn_finish);
        Button btnCancel = (Button) viewDialog.findViewById(R.id.fragment_dialog_permission_btn_cancel);
        RelativeLayout rlCancel = (RelativeLayout) viewDialog.findViewById(R.id.fragment_dialog_permission_rlCancel);
        // When the settings row is hidden, the root view's padding is removed as well.
        if (showCancel) {
            rlCancel.setVisibility(View.VISIBLE);
        } else {
            rlCancel.setVisibility(View.GONE);
            viewDialog.setPadding(0, 0, 0, 0);
        }

        permission_message.setText(message);
        // The button with the cancel id opens settings, and the button with the finish id closes
        // the dialog.
        btnCancel.setOnClickListener(new PermissionSettingsClickListener(this, dialog));
        btnFinish.setOnClickListener(new PermissionCloseClickListener(this, dialog));

        dialog.setContentView(viewDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Set after show(); showPermissionMessageDialog reads it to ignore new requests while this
        // dialog is open.
        dialogHelper.dialogShowing = true;
    }
}
