/*
 * Handles the settings button of the plain permission dialog. It dismisses the dialog and starts
 * the system app-details settings screen for this app, identified by a package URI built from the
 * application's package name. It neither notifies the helper's listener nor changes dialogShowing.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

class PermissionOpenSettingsClickListener implements View.OnClickListener {
    final PermissionRunnable owner;
    final Dialog dialog;

    PermissionOpenSettingsClickListener(PermissionRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", owner.dialogHelper.context.getApplicationContext().getPackageName(), null));
        owner.dialogHelper.context.startActivity(intent);
    }
}
