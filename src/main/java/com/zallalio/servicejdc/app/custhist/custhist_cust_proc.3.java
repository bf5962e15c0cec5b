package com.zallalio.servicejdc.app.custhist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.List;

public class custhist_cust_proc extends AppBaseActivity implements
        FileViewContainer.LocationCallback2 {

    private static final String logTag = custhist_cust_proc.class.getSimpleName();
    /**
     * Handles the result of the open/save choice dialog. Message 2001 carries the choice, 2004
     * means the dialog was cancelled; any other code is ignored.
     */
    private Handler fileActionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();//隐藏输入法

            final Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (dialog != null)
                        dialog.dismiss();

                    // Only one worker runs at a time: any previous open/save thread is stopped
                    // before a new one replaces it, so two file actions on currentFile cannot
                    // overlap.
                    stopThread(workerThread);
                    workerThread = new Thread() {
                        @Override
                        public void run() {
                            String sErrMsg = "";

                            // The chosen menu item arrives as a serialized string under "data";
                            // its key selects the action ("0" open, "1" save) and its show data
                            // carries the file id it was built for.
                            ItemListData itemLD = ItemListData.convStringToItem(bundle.getString("data"));
                            String sMsgInfo = itemLD.getShowData();
                            if (itemLD.getKey().equalsIgnoreCase("0")) {// Open the file information
                                // The open only proceeds when the menu's file id still matches
                                // currentFile, so a stale menu for a file that has since changed
                                // or been cleared reports an error instead of opening the wrong
                                // file.
                                if (currentFile != null && isStringEqualsIgnoreCase(currentFile.getFile_id(), sMsgInfo)) {// 符合打开文件的FileID
                                    AppUtility.emFileType fType = getFileType(currentFile.getFile_name().toLowerCase());
                                    // Generic application files have no fixed viewer type, so the
                                    // user is asked to pick a media type first; the choice comes
                                    // back through mediaTypeHandler.
                                    if (fType == AppUtility.emFileType.FT_application) {
                                        // 显示对Mine的类型进行选择
                                        showMediaTypeSelect(context, currentFile);
                                    } else
                                        sErrMsg = openAttachFile(context, currentFile, fType.getType());// Application open files
                                } else
                                    sErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                            } else if (itemLD.getKey().equalsIgnoreCase("1")) {// save the file to the default Download file under the phone
                                // The save branch does not check currentFile here; it is passed to
                                // the save call as it stands, even when null.
                                sErrMsg = callSaveFileToSDCardDownload(currentFile);
                            }

                            // An empty message means success; any text, from either branch, is
                            // shown as an error dialog.
                            if (!isEmptyString(sErrMsg)) {
                                alertDialogHelper.showMessageDialog(
                                        getResources().getString(
                                                R.string.dlg_ErrorTitle),
                                        sErrMsg, false,
                                        AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };

                    workerThread.start();
                    break;
                case 2004:// cancelled
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the media type picked for a generic application file. Unlike fileActionHandler, the
     * open runs here on the handler's thread rather than on a worker thread.
     */
    private Handler mediaTypeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();//隐藏输入法

            final Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (dialog != null)
                        dialog.dismiss();

                    ItemListData itemLD = ItemListData.convStringToItem(bundle.getString("data"));
                    String sMsgInfo = itemLD.getShowData();
                    String sErrMsg;
                    // Same file id check as in fileActionHandler, so a choice made for another
                    // file is rejected.
                    if (currentFile != null && isStringEqualsIgnoreCase(currentFile.getFile_id(), sMsgInfo)) {// 符合打开文件的FileID
                        // The item key is the media type code, which decides how the file is
                        // opened.
                        AppUtility.emMediaType mType = AppUtility.emMediaType.getMediaTypeByCode(itemLD.getKey());
                        sErrMsg = openAttachFile(context, currentFile, mType.getTypeCode());// Application open files
                    } else
                        sErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);

                    if (!isEmptyString(sErrMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:// cancelled
                    // Cancelling the media type choice clears currentFile, so a later open or
                    // media type result no longer matches any file id and reports an error.
                    currentFile = null;
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    private Dialog dialog;
    // 对话框显示的Handler
    private Handler dialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();//隐藏输入法

            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 70101:
                    // 显示File Save进度
                    int intFileRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intFileRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    if (activityResultCallback != null) {
                        // 显示处理进度窗口
                        activityResultCallback.showProgressDialog("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intFileRate);
                    }
                    break;
                case 70102:
                    // 结束File Save进度
                    if (activityResultCallback != null) {
                        activityResultCallback.closeRateDialog("File_Save_to_SDCard");
                    }
                    break;
                case 70103:
                    // 更新File Save进度
                    int intFRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intFRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intFRate);
                    // Rate updates are dropped unless the progress dialog is tracking a rate, so
                    // an update arriving before 70101 or after a close is ignored.
                    if (activityResultCallback != null && activityResultCallback.isRateTracking()) {
                        activityResultCallback.setRate("File_Save_to_SDCard", intFRate);
                    }

                    break;
                case 70104:
                    // 结束File Save进度
                    int intRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    if (activityResultCallback != null) {
                        // 关闭处理进度窗口
                        activityResultCallback.closeRateDialog("File_Save_to_SDCard");
                    }

                    // The save error is shown only as a toast, after the dialog has been closed.
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Thread workerThread;
    private Context context;
    private AppAsyncCall asyncCall;
    private AppAsyncTask asyncTask;
    private List itemList = new ArrayList();
    private AttachmentFileStore fileHelper;
    private AppBaseActivity.RateDialog activityResultCallback;
    private AppMain appMain;
    private AlertDialogHelper alertDialogHelper;
    // 记录当前打开的Cust文件
    private ItemAppFile currentFile = null;
    private String cachedValue = "";
    private ItemPersonalCustData personalCustData;

}
