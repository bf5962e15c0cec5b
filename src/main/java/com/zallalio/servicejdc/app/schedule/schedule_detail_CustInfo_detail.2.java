package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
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
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.schedule.custfeat.WeichuanStockQry;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity showing the detail of a job's customer info; the handlers below receive list-dialog
 * picks (what 2001 for a pick, 2004 for a dismissal) and file-save progress (what 70101 to 70104).
 */
public class schedule_detail_CustInfo_detail extends AppBaseActivity {

    public static final String TAG = schedule_detail_CustInfo_detail.class.getSimpleName();

    /**
     * Dialog key for the save-to-SD-card progress; every show, rate update and close must use this
     * same key.
     */
    private final String sKey_FileSave = "File_Save_to_SDCard" + TAG;

    private Thread mThread_AttachFile;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private Context mContext;
    private AlertDialogHelper alertDialogHelper;
    private Dialog alertdig;
    private Intent intent;
    private Bundle bundle;
    private String gsAttachFileID = "";

    private ItemJobsInfo itemJobsInfo;

    /**
     * Bound to the thread that creates the activity, so each handleMessage below runs on that
     * thread.
     */
    private Handler handler_More = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();


            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        // Cleared after dismiss so that a later pick or cancel skips the dismiss
                        // call.
                        alertdig = null;
                    }


                    ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));

                    // Only the stock-query entry of the More list is handled; any other key just
                    // closes the dialog.
                    if (itemListData.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.StockQuery.getIndex()))){

                        String strJobCustCode = itemJobsInfo.getCust_code();

                        // The cust code may carry a suffix after "_"; only the part before the
                        // first "_" goes to the stock query, e.g. "A100_2" becomes "A100".
                        if (strJobCustCode.contains("_")) {
                            String strTempArry[] = strJobCustCode.split("_");
                            strJobCustCode = strTempArry[0];
                        }

                        Intent intent = new Intent();
                        android.os.Bundle bundle1 = new Bundle();
                        bundle1.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        bundle1.putString("BUNDLE_CUST_CODE", strJobCustCode );
                        intent.putExtras(bundle1);
                        intent.setClass(mContext, WeichuanStockQry.class);
                        // The result comes back to mGetResult, which only traces the result code.
                        mGetResult.launch(intent);

                    }
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
            }

        }
    };

    private Handler handler_AttachFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    // Unlike handler_More, alertdig is not set to null here, so a later message
                    // calls dismiss on the same dialog again.
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    // Any earlier attach-file thread is stopped before a new one replaces it, so
                    // at most one is tracked in mThread_AttachFile.
                    stopThread(mThread_AttachFile);
                    mThread_AttachFile = new Thread() {
                        public void run() {
                            String strErrMsg = "";
                            // Reads the bundle captured from the message when the thread runs, not
                            // when it is created.
                            ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
                            String strFile = itemListData.getShowData();

                            // Key "0" opens the attachment and key "1" saves it to the SD card;
                            // other keys set no error and show nothing.
                            if (itemListData.getKey().equalsIgnoreCase("0")) {

                                ItemAppFile itemAppFile = getItemAppFile(strFile);
                                String strFileName = itemAppFile.getFile_name().toLowerCase();
                                AppUtility.emFileType emType = getFileType(strFileName);
                                // Files of the generic application type first ask the user which
                                // media type to open them as; the answer arrives in
                                // handler_MediaType.
                                if (emType == AppUtility.emFileType.FT_application) {

                                    showMediaTypeSelect(schedule_detail_CustInfo_detail.this, itemAppFile);

                                } else {
                                    strErrMsg = openAttachFile(schedule_detail_CustInfo_detail.this,
                                            itemAppFile, emType.getType());
                                }
                            } else if (itemListData.getKey().equalsIgnoreCase("1")) {

                                // The picked id is kept in gsAttachFileID, so a later save
                                // replaces it.
                                gsAttachFileID = strFile;
                                strErrMsg = callSaveFileToSDCardDownload(gsAttachFileID);

                            }

                            // An empty message means success, so no dialog is shown.
                            if (!isEmptyString(strErrMsg)) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        strErrMsg, false,
                                        AlertDialogHelper.MessageType.alert);
                            }

                        }
                    };
                    mThread_AttachFile.start();
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }


        }
    };

    private Handler handler_MediaType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            String strErrMsg = "";
            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
                    String strFile = itemListData.getShowData();
                    // The key of the picked item is a media type code, and its type code is passed
                    // to openAttachFile.
                    AppUtility.emMediaType emType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());

                    strErrMsg = openAttachFile(schedule_detail_CustInfo_detail.this,
                            getItemAppFile(strFile), emType.getTypeCode());

                    if (!isEmptyString(strErrMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                strErrMsg, false,
                                AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }

        }
    };

    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                // Shows the progress dialog at the given rate, default 0, unless one is already
                // showing.
                case 70101:
                    int inRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        inRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    if (rateDialog != null && !rateDialog.isDialogShowing())
                        rateDialog.showProgressDialog("", sKey_FileSave,
                                getResources().getString(R.string.src_uti_msgXSLLoadWaiting),
                                0,
                                inRate);
                    break;
                case 70102:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    break;
                case 70103:
                    int I = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        I = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + I);
                    // Rate updates are dropped unless the dialog is tracking a rate, e.g. before
                    // 70101 has shown it.
                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRate(sKey_FileSave, I);
                    }
                    break;
                // End of a save: closes the dialog and shows any error message as a toast.
                case 70104:
                    I = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        I = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + I);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }

                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                    break;
            }
        }
    };

    private Handler handler_EquipInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();


            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    String strItemListData = bundle.getString("data");
                    ItemListData itemListData = ItemListData.convStringToItem(strItemListData);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemListData.getKey(): " + itemListData.getKey());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemListData: " + strItemListData);

                    // The key is the position of the picked equipment in the job's equipment code
                    // list, so it must parse as an int and be within range of that list.
                    int iListIndex = Integer.parseInt(itemListData.getKey());
                    // Equipment codes are split on AppConfig.strDOT, so the item order must match
                    // the order of the list shown in the dialog.
                    String[] strEquCodeList = itemJobsInfo.getEqu_code().split(AppConfig.strDOT);
                    String strJobCustCode = itemJobsInfo.getCust_code();

                    LaunchEquipDetailInfoTask(strEquCodeList[iListIndex], strJobCustCode);
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    private List<ItemListData> lstDataListItem_More = new ArrayList<>();

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the activity-result API requires.
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
                }
            });

}
