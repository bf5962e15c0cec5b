/*
 * Handles the settings button of the permission-message dialog. It dismisses the dialog, clears
 * dialogShowing, and opens the system app-details settings screen for this app. It uses
 * startActivityForResult with request code 1000, so the context must be an Activity, and that
 * Activity receives the result in onActivityResult under that code.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

class PermissionSettingsClickListener implements View.OnClickListener {
    final PermissionMessageRunnable owner;
    final Dialog dialog;

    PermissionSettingsClickListener(PermissionMessageRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Cleared before leaving the app, so showPermissionMessageDialog accepts a new request
        // after the user returns from settings.
        owner.dialogHelper.dialogShowing = false;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", owner.dialogHelper.context.getApplicationContext().getPackageName(), null));
        ((Activity) owner.dialogHelper.context).startActivityForResult(intent, 1000);
    }
}
