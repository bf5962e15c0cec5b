package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import callback.AttendCallback;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

/**
 * Shows the detail of one job and reloads it when the job is changed or deleted elsewhere.
 */
public class schedule_detail extends AppBaseActivity implements AttendCallback {

    public static final String TAG;

    private Intent intent;

    private boolean
            isJobDel = false
            ,isRefresh = false
            ;

    private String
            strJOBSN = ""
            ;

    private boolean
            isSysRecovery = false
            ;

    private Dialog alertdig;
    private ItemJobsInfo itemJobsInfo;

    private Handler handler_EquipInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            String strItemListData;
            ItemListData itemListData;
            Bundle mdata = msg.getData();

            switch (msg.what) {
                // Message 2001 carries an ItemListData string under "data" and opens the detail
                // for the selected equipment of the current job.
                case 2001:
                    // The dialog may not have been shown, so it is dismissed only when present.
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    int equip_id;
                    String[] strEqu_id;
                    String strMDCust_ID;

                    strItemListData = mdata.getString("data");
                    itemListData = ItemListData.convStringToItem(strItemListData);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemListData.getKey(): " + itemListData.getKey());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemListData: " + strItemListData);

                    // the key is the index into the job's dot-separated equipment codes
                    equip_id = Integer.parseInt(itemListData.getKey());
                    // The key must be a valid index into this split, for example key "1" with code
                    // "A.B.C" selects "B"; a non-numeric key throws NumberFormatException and an
                    // index past the last code throws ArrayIndexOutOfBoundsException.
                    strEqu_id = itemJobsInfo.getEqu_code().split(AppConfig.strDOT);
                    strMDCust_ID = itemJobsInfo.getCust_code();

                    LaunchEquipDetailInfoTask(strEqu_id[equip_id], strMDCust_ID);
                    break;
                // Message 2004 only closes the dialog.
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ActivityResultLauncher<Intent> mGetResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult callback) {

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");

                    int resultCode = callback.getResultCode();
                    callback.getData();

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.isSysRecovery=" + isSysRecovery);

                    switch (resultCode) {
                        // Result code 1600 marks the job as changed, so the flag is set before the
                        // job info is reloaded for the same serial.
                        case 1600:
                            //更新Jobs相關
                            isRefresh = true;
                            resetJobsInfo(strJOBSN, true);
                            break;
                    }
                }
            });

    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("JobDataRefresh".equals(intent.getAction())) {
                //Jop 項目有修改、刪除 就 RE-LOAD 工單
                if (itemJobsInfo != null) {
                    if(intent.hasExtra("EXTRA_DEL_JOBSN")
                            && intent.getExtras().getString("EXTRA_DEL_JOBSN").contains(AppConfig.strDOT + itemJobsInfo.getJob_sn() + AppConfig.strDOT)) {
                        // Only the activity currently in front reloads at once; otherwise the
                        // deletion is recorded in isJobDel and handled later.
                        if (isSameContext(schedule_detail.this)) {
                            refresh();
                        }
                        else{
                            isJobDel = true;
                        }
                    }
                    else if(intent.hasExtra("EXTRA_JOBSN")) {
                        // Prepending a dot means the first serial also gets a leading separator,
                        // so a list of the form "sn1.sn2." matches ".sn." for any entry; a serial
                        // without a trailing dot in the extra never matches.
                        if ((AppConfig.strDOT + intent.getExtras().getString("EXTRA_JOBSN")).contains(AppConfig.strDOT + itemJobsInfo.getJob_sn() + AppConfig.strDOT)) {
                            RemindRMAssignForm();
                            refresh();
                        }
                    }
                }
            }
        }
    };

}
