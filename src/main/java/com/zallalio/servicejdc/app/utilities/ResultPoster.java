/*
 * Main-thread half of a detail load: it closes the progress dialog and then acts on the
 * FetchTask's result. A login-required result goes to relogin when possible, an error shows a
 * message, and a success opens the detail dialog.
 */
package com.zallalio.servicejdc.app.utilities;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

class ResultPoster implements Runnable {
    final FetchTask fetchTask;
    final FormListHelper.FetchResult result;

    ResultPoster(FetchTask fetchTask, FormListHelper.FetchResult result) {
        this.fetchTask = fetchTask;
        this.result = result;
    }

    @Override
    public void run() {
        FormListHelper.dismissDialog(fetchTask.dialog);
        if (result.needsLogin) {
            // A started relogin keeps both flags set, so no second load can begin while it runs.
            if (FormListHelper.handleRelogin(fetchTask.context, fetchTask.infos, fetchTask.request)) return;

            fetchTask.request.reset();
            if (FormListHelper.isContextAlive(fetchTask.context)) {
                new AlertDialogHelper(fetchTask.context).showMessageDialog(fetchTask.context.getString(R.string.dlg_ErrorTitle), result.message, false, AlertDialogHelper.MessageType.alert);
            }
            return;
        }

        // Flags are reset before the liveness check, so a later tap can retry even when nothing is
        // shown here.
        fetchTask.request.reset();
        if (!FormListHelper.isContextAlive(fetchTask.context)) return;

        if (result.infos != null) {
            FormListHelper.showDetailDialog(fetchTask.context, result.infos);
        } else {
            new AlertDialogHelper(fetchTask.context).showMessageDialog(fetchTask.context.getString(R.string.dlg_ErrorTitle), result.message, false, AlertDialogHelper.MessageType.alert);
        }
    }
}
