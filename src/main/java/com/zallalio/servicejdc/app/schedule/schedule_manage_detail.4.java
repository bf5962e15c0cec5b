package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

public class schedule_manage_detail extends AppBaseActivity {
    public static final String TAG;
    private Dialog alertdig;
    private boolean isSysRecovery = false;
    private ItemJobsInfo itemJobsInfo;

    private AppBaseActivity.ProgressDialogHelper rateDialog;
    /**
     * TAG is static, so it is set before this instance field. The key built here is the one the
     * show, setRate and close calls below all pass, so they act on the same progress dialog.
     */
    private final String sKey_FileSave = "File_Save_to_SDCard" + TAG;

    /**
     * This handles the file-save progress messages. 70101 shows the dialog, 70103 updates the
     * rate, and 70102 and 70104 close it, with 70104 also able to report an error.
     */
    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg0) {
            // This rate stays 0 whenever the message carries no BUNDLE_File_Dialog_Rate.
            int intRate = 0;
            // 00.基本設定
            hideSoftInputWindow();
            Bundle data1 = msg0.getData();
            switch (msg0.what) {

                case 70101:
                    if (data1.containsKey("BUNDLE_File_Dialog_Rate") == true)
                    {
                        intRate = data1.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    // The dialog is shown only when it is not already showing, so repeated 70101
                    // messages do not stack dialogs.
                    if (rateDialog != null && rateDialog.isDialogShowing() == false) {
                        rateDialog.showProgressDialog("", sKey_FileSave,
                                getResources().getString(R.string.src_uti_msgXSLLoadWaiting)
                                , 0
                                , intRate);
                    }
                    break;
                case 70102:
                    if (data1.containsKey("BUNDLE_File_Dialog_Rate") == true)
                    {
                        intRate = data1.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null ) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    break;

                case 70103:
                    if (data1.containsKey("BUNDLE_File_Dialog_Rate") == true)
                    {
                        intRate = data1.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_C_BACK.intRate="+intRate );
                    // The rate is pushed only while the dialog is tracking progress. Otherwise the
                    // update is dropped.
                    if (rateDialog != null && rateDialog.isRateTracking() == true) {
                        rateDialog.setRate(sKey_FileSave, intRate);
                    }
                    break;
                case 70104:

                    if (data1.containsKey("BUNDLE_File_Dialog_Rate") == true)
                    {
                        intRate = data1.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (data1.containsKey("BUNDLE_File_Error_Msg") == true)
                    {
                        sErrMsg =  data1.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_C_BACK.intRate="+intRate );
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_C_BACK.sErrMsg="+sErrMsg );
                    // The progress dialog closes before any error toast, so the toast is not
                    // hidden behind it.
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    // An absent or empty error message means the save ended without an error to
                    // report, so no toast appears.
                    if (!isEmptyString(sErrMsg))
                    {
                        showToast(sErrMsg);
                    }
                    break;
            }//switch
        }

    };

    /***************
     * 查詢設備資訊
     ***************/
    private Handler handler_EquipInfo = new Handler() {

        @Override
        public void handleMessage(Message msg1) {
            hideSoftInputWindow();

            Bundle data1 = msg1.getData();
            switch (msg1.what) {
                // 2004 only dismisses the waiting dialog. 2001 also dismisses it, then looks up
                // details for the chosen equipment.
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    String strItemListData = data1.getString("data");
                    ItemListData itemListData = ItemListData.convStringToItem(strItemListData);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"itemListData.getKey(): " + itemListData.getKey());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"strItemListData: " + strItemListData);

                    // The row key must parse as an int and be a valid index into the equipment
                    // codes split on AppConfig.strDOT. For example, key "1" with codes "A.B.C"
                    // selects "B". A non-numeric key throws NumberFormatException and an index
                    // past the end throws ArrayIndexOutOfBoundsException. itemJobsInfo must also
                    // be set before this message arrives.
                    int intEquIndex = Integer.parseInt(itemListData.getKey());
                    String sEquIndex = itemJobsInfo.getEqu_code().split(AppConfig.strDOT)[intEquIndex];
                    String strCustCode = itemJobsInfo.getCust_code();
                    // 查詢詳細設備資訊
                    LaunchEquipDetailInfoTask(sEquIndex, strCustCode);
                    break;
            }
        }
    };

    /**
     * AndroidX requires registerForActivityResult to run before the activity reaches STARTED,
     * which is why the launcher is created as a field. The callback only traces the result code,
     * whether data came back, and isSysRecovery.
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    int iResultCode = result.getResultCode();//執行結果狀態
                    Intent data = result.getData();//執行結果所回傳的資料
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + iResultCode);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.isSysRecovery="+isSysRecovery);
                }
            }
    );
}
