/*
 * Asks the user, in a dialog that only Yes or No can close, whether to cover the job being entered
 * with a template, and on Yes calls applyTemplate on the host schedule_jobadd screen. Before that
 * call, the screen's itemAddJob may be reset. If QR scan data is present, a fresh item keeps only
 * the scanned job's identifying fields. With no scan data, a blank item replaces it only when the
 * clear flag was passed in. No only dismisses the dialog, leaving the item and the template
 * untouched.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoDbJobTemplate;
import com.zallalio.servicejdc.app.info.item.ItemAddJob;

class CoverTemplateDialog implements Runnable{
    private schedule_jobadd scheduleJobAdd;
    private InfoDbJobTemplate infoDbJobTemplate;
    private boolean isClearItemAddJob;

    /**
     * The host screen is both the dialog's context and the owner of itemAddJob, sQRScanData and
     * applyTemplate. isClear matters only when there is no QR scan data.
     */
    CoverTemplateDialog(schedule_jobadd scheduleJobAdd, boolean isClear, InfoDbJobTemplate infoDbJobTemplate) {
        this.scheduleJobAdd = scheduleJobAdd;
        this.isClearItemAddJob = isClear;
        this.infoDbJobTemplate = infoDbJobTemplate;
    }

    @Override
    public void run() {
        final AlertDialog dialog = new AlertDialog.Builder(scheduleJobAdd)
                .setTitle(R.string.dlg_WarnTitle)
                .setMessage(R.string.cover_template_comfirm)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.btnYes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int whichButton) {
                                // The item reset and applyTemplate run through the activity's
                                // runOnUiThread, on the thread that owns its views.
                                scheduleJobAdd.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();

                                        // With scan data, the new item carries over only customer,
                                        // equipment, contract, job id and location. Every other
                                        // field starts empty before the template fills it.
                                        if (!scheduleJobAdd.isEmptyString(scheduleJobAdd.sQRScanData)) {
                                            ItemAddJob tempItemAddJob = new ItemAddJob();
                                            tempItemAddJob.setCust_code(scheduleJobAdd.itemAddJob.getCust_code());
                                            tempItemAddJob.setEqu_code(scheduleJobAdd.itemAddJob.getEqu_code());
                                            tempItemAddJob.setContract_id(scheduleJobAdd.itemAddJob.getContract_id());
                                            tempItemAddJob.setJob_id(scheduleJobAdd.itemAddJob.getJob_id());
                                            tempItemAddJob.setJob_location(scheduleJobAdd.itemAddJob.getJob_location());
                                            scheduleJobAdd.itemAddJob = tempItemAddJob;
                                        } else {
                                            // With no scan data and isClear false, the current
                                            // item is kept, so the template is applied over values
                                            // already entered.
                                            if (isClearItemAddJob) {
                                                scheduleJobAdd.itemAddJob = new ItemAddJob();
                                            }
                                        }

                                        // Runs after any reset, so the template's values land on
                                        // whichever item is now current.
                                        scheduleJobAdd.applyTemplate(infoDbJobTemplate);
                                    }
                                });
                            }
                        })
                .setNegativeButton(R.string.btnNo,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).show();
        // With setCancelable(false), the back key and touches outside the dialog cannot close it.
        dialog.setCanceledOnTouchOutside(false);
    }
}
