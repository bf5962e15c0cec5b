/*
 * Runs on the UI thread after ReloadThread. It reloads the extended-database data for the given
 * items. If that fails and a listener is set, it passes the retry error text and
 * associatedObjectList to the listener. It clears the changed flag last in every case.
 */
package com.zallalio.servicejdc.app.widget;

import com.zallalio.servicejdc.app.R;

class ReloadRunnable implements Runnable {
    final ReloadThread reloadThread;

    ReloadRunnable(ReloadThread reloadThread){ this.reloadThread=reloadThread;}

    @Override
    public void run() {
        // Null items skip the reload, but changed is still reset below.
        if (reloadThread.items != null) {

            if (!reloadThread.dynamicDataObject.runExtendDBDataChange("", reloadThread.dynamicDataObject.dataChanged2, 0, null, reloadThread.items)) {
                if (reloadThread.dynamicDataObject.listener != null) {

                    final String extDbName = reloadThread.dynamicDataObject.context.getResources().getString(R.string.report_msg_extend_sqlite_error_retry);
                    reloadThread.dynamicDataObject.listener.onExendDBFileNotFound(extDbName, reloadThread.dynamicDataObject.associatedObjectList);
                }
            }
        }
        reloadThread.dynamicDataObject.changed = false;
    }
}
