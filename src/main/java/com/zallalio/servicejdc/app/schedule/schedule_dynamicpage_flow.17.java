package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import app.dialog.LocationCallback2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;

    private ImageView ivLeaveDetail;

    private TableRow trLeave;
    private TextView tvLeaveTitle;
    private TextView tvLeaveValue;

    private DownFileTrigerType downFileTrigerType = DownFileTrigerType.Other;
    private AlertDialogHelper alertDialogHelper;
    private Dialog dialog;
    private DynamicDataObject dynamicDataObject;

    private int intFlowID;

    private ImageFileUtility imageFileUtility;
    private ImageFileUtility imageFileUtility_formfix;

    private WebView webViewImage;
    private Context mContext;

    private MDSLocationService mdsLocationService;

    private String sNowCalcDateTime = "";
    private List<String> lstProcLoading = new ArrayList<>();

    private void showEidtTableRowView(ItemDynamicTableRow itemRowValue, ItemDynamicSections section, boolean bHiddenDel, boolean bIsFlow, boolean bIsAdd, String fShowSerial) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        int CurrentRowIndex = 0;

        List transactions = new ArrayList<>();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEidtTableRowView.setCacheData");
        // Cached data for the table dialog at the next level is cleared first, so transactions
        // left by an earlier row edit are not read by this one.
        appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);

        if (itemJobForm != null) {
            bundle.putString("BUNDLE_FORM_SN", itemJobForm.getJob_sn());
            bundle.putString("BUNDLE_FORM_ID", itemJobForm.getForm_id());

            bundle.putString("BUNDLE_REPLY_USER_ID", "");
            transactions.add(appMain.createTransaction("BUNDLE_F_FormData", ItemJobForm.convItemToString(itemJobForm)));
        }
        bundle.putString("BUNDLE_FORM_TYPE", strFormtype);


        bundle.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name());
        bundle.putString("BUNDLE_IMG_FORDER", strJobSN);

        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(itemRowValue)));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(section)));

        bundle.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", bHiddenDel);

        bundle.putBoolean("BUNDLE_ISFLOW", bIsFlow);
        bundle.putString("BUNDLE_F_SHOW_SERIAL", fShowSerial);


        // Attachments for this section are narrowed to those whose file id matches an ImageItem
        // cell of this row, compared case-insensitively; only the first match per cell is kept, so
        // a duplicate file id in the section list is sent once.
        if (mapTableAttach.containsKey(section.getSection_sn())) {
            if (itemRowValue != null) {
                List<ItemFormAttach> formAttachList = mapTableAttach.get(section.getSection_sn());
                List<ItemFormAttach> FormAttachListNew = new ArrayList<>();
                if (itemRowValue.getRow_col() != null && formAttachList != null) {
                    for (ItemDynamicTableCol tableCol : itemRowValue.getRow_col()) {
                        if (tableCol.getCol_type() == ItemDynamicItems.ItemType.ImageItem) {
                            if (tableCol.getCol_value() != null) {
                                for (ItemFormAttach attach : formAttachList) {
                                    if (tableCol.getCol_value().equalsIgnoreCase(attach.getFile_id())) {
                                        FormAttachListNew.add(attach);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The filtered list is sent even when it is empty, so the row dialog receives an
                // empty image list rather than the whole section's attachments; when the row is
                // null nothing is sent.
                transactions.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(FormAttachListNew)));
            }
        }

        // File items are matched through dynamicDataObject.isFirstValueEqual instead of a plain
        // string compare, and only FileItem cells take part; as with images, the first match per
        // cell wins.
        if (mapTableItemAppFile.containsKey(section.getSection_sn())) {
            if (itemRowValue != null) {
                List<ItemAppFile> itemList = mapTableItemAppFile.get(section.getSection_sn());
                List<ItemAppFile> listNew = new ArrayList<>();
                if (itemRowValue.getRow_col() != null && itemList != null) {
                    for (ItemDynamicTableCol tableCol : itemRowValue.getRow_col()) {
                        if (tableCol.getCol_type() == ItemDynamicItems.ItemType.FileItem) {
                            if (tableCol.getCol_value() != null) {
                                for (ItemAppFile attach : itemList) {
                                    if (dynamicDataObject.isFirstValueEqual(tableCol.getCol_value(), attach.getFile_id())) {
                                        listNew.add(attach);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                transactions.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(listNew)));
            }
        }

        // Current field values are stored before the row index and section data are collected, so
        // collectSectionData below sees what the user has typed so far.
        dynamicDataObject.storeItemValues(lstObject);
        // For ADD the row index is the current row count, so a table with 3 rows gives index 3,
        // the slot after the last row; a missing or empty table gives 0.
        if (bIsAdd) {


            bundle.putString("BUNDLE_ACTION", "ADD");
            if (mapTableValue.containsKey(section.getSection_sn())) {
                ItemDynamicTable itemTable = mapTableValue.get(section.getSection_sn());
                if (itemTable != null && itemTable.getTb_row() != null) {
                    CurrentRowIndex = itemTable.getTb_row().size();
                }
            }
        } else {
            bundle.putString("BUNDLE_ACTION", "UPD");
            if (mapTableValue.containsKey(section.getSection_sn())) {
                ItemDynamicTable itemTable = mapTableValue.get(section.getSection_sn());
                if (itemTable != null && itemTable.getTb_row() != null) {

                    // For UPD the index is the position of the first row whose id matches
                    // case-insensitively. If no row matches, the loop runs to the end and the
                    // index equals the row count, the same value an ADD would get. A null
                    // itemRowValue here throws on getRow_id.
                    for (ItemDynamicTableRow itemDynamicTableRow : itemTable.getTb_row()) {
                        if (itemDynamicTableRow.getRow_id().equalsIgnoreCase(itemRowValue.getRow_id())) {
                            break;
                        }
                        CurrentRowIndex++;
                    }
                }
            }
        }

        bundle.putInt("BUNDLE_ROW_INDEX", CurrentRowIndex);

        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
        bundle.putString("BUNDLE_JOBSN", strJobSN);
        bundle.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", dynamicDataObject.collectSectionData(section));

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        // Transactions are saved under the dialog's TAG and the next level index before the
        // activity starts, so the dialog can read the row, section and attachment payloads that
        // are too large for the bundle.
        appMain.saveTransactions(report_dynamicpage_table_dialog.TAG, transactions, false, iActivityLevelNext);

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);

        intent.setClass(this, report_dynamicpage_table_dialog.class);
        // Request code 171 identifies this row edit when the result comes back.
        startActivityForResult(intent, 171);

    }

    /**
     * Names of the local loading steps; showLocalLoading records each started step by name in
     * lstProcLoading.
     */
    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView,

    }

    private boolean isImageShow = false;
    private TextView tvOriginal_g;
    private String gsImageFilePath = "";

    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    /**
     * Opens a full-screen dialog showing one attachment image in a WebView. isImageShow guards
     * against opening a second dialog while one is showing and is cleared on every early return
     * and when the exit button is pressed.
     */
    private synchronized void showImageView(View v, boolean enableDownload) {

        // Without a WebView implementation on the device the image cannot be shown, so an error
        // dialog is shown and the flag is left untouched.
        if (!isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
            return;
        }

        if  (isImageShow) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageView.isImageShow = " + isImageShow);
            return;
        }
        isImageShow = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.schedule_note_imageview,
                (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ItemFormAttach attachImage = (ItemFormAttach) v.getTag(R.id.tag_image_data);

        // The tagged view carries no attachment, so the guard flag is reset before returning;
        // otherwise no later image could open.
        if (attachImage == null) {
            isImageShow = false;
            return;
        }

        // A non-empty fixed-image file id on the view selects the form-fixed image storage;
        // otherwise the ordinary image storage is used for paths below.
        String sFileID = (String) v.getTag(R.id.tag_fixed_img_file_id);
        ImageFileUtility imgFileUtility = (sFileID != null && !sFileID.equalsIgnoreCase("")) ?
                imageFileUtility_formfix : imageFileUtility;

        webViewImage = (WebView) layout.findViewById(R.id.schedule_note_imageview_wvImage);

        webViewImage.clearCache(true);
        webViewImage.getSettings().setSupportZoom(true);
        webViewImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewImage.getSettings().setJavaScriptEnabled(true); // 支援JavaScript
        webViewImage.getSettings().setBuiltInZoomControls(true);
        webViewImage.getSettings().setAllowFileAccess(true);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--start");
        webViewImage.getSettings().setLoadWithOverviewMode(true); // 適應螢幕
        webViewImage.getSettings().setUseWideViewPort(true);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--end");
        webViewImage.setTag(R.id.tag_img_load_id, v.getTag(R.id.tag_img_load_id));
        // A downloaded image is shown from its local big-photo path through generated HTML.
        // Otherwise the view stays blank, and only when enableDownload is set is a download
        // started into a file named by the file id, with gItemFormAttach holding the attachment
        // for the result.
        if (attachImage.getApp_is_download().equalsIgnoreCase("Y")) {
            gsImageFilePath = imgFileUtility.getBigPhotoPath() + "/" + attachImage.getAtt_path();
            String htmlStr = AppUtility.getHtml(gsImageFilePath);
            webViewImage.loadDataWithBaseURL("http://noneed.url", htmlStr, "text/html", "UTF-8", "about:blank");
        }
        else {
            if (enableDownload) {
                gItemFormAttach = attachImage;
                // An empty path means the download button has no local file to save until one is
                // loaded.
                gsImageFilePath = "";
                webViewImage.loadUrl("about:blank");
                String destinyFN = imgFileUtility.getBigPhotoPath() + "/" + attachImage.getFile_id();
                getImage(attachImage.getAtt_url(), destinyFN, webViewImage.getTag(R.id.tag_img_load_id).toString());
            }
            else {
                gsImageFilePath = "";
                webViewImage.loadUrl("about:blank");
            }
        }

        LinearLayout llRemark = (LinearLayout) layout.findViewById(R.id.schedule_note_imageview_llRemark);
        llRemark.setVisibility(View.GONE);

        RelativeLayout rlPre = (RelativeLayout) layout.findViewById(R.id.schedule_note_imageview_rlPre);
        rlPre.setVisibility(View.GONE);

        RelativeLayout rlNext = (RelativeLayout) layout.findViewById(R.id.schedule_note_imageview_rlNext);
        rlNext.setVisibility(View.GONE);

        tvOriginal_g = (TextView) layout.findViewById(R.id.schedule_note_imageview_tvOriginal);
        if (tvOriginal_g != null) {
            if (imgFileUtility.isOriginalBigPhoto(attachImage.getAtt_path())) {
                tvOriginal_g.setVisibility(View.VISIBLE);
            } else {
                tvOriginal_g.setVisibility(View.GONE);
            }
        }

        ImageButton ibExit = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibExit);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isEnabled = " + ibExit.isEnabled());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isActivated = " + ibExit.isActivated());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isClickable = " + ibExit.isClickable());

        // Captured for the click handlers, where this refers to the listener.
        final Context contextMAM = this;
        ibExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.onClick");
                hideSoftInputWindow(contextMAM, v);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.dismiss");
                isImageShow = false;
                dialog.dismiss();
            }
        });

        ImageButton ibDownLoad = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
        ibDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputWindow(contextMAM, v);
                saveImageToSDCard(schedule_dynamicpage_flow.this, gsImageFilePath);
            }
        });

        // The dialog cannot be cancelled by back or outside touch, so the exit button is the only
        // path that clears isImageShow.
        dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault).create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        lp.copyFrom(dialog.getWindow().getAttributes());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Attributes are applied after show, since the window's layout is settled only once it is
        // shown.
        dialog.getWindow().setAttributes(lp);
        ((AppBaseActivity) mContext).addDialogContentViewWithInsets(dialog, layout, lp);

    }

    private List<ItemDynamicObject> lstObject = new ArrayList<>();

    private void showEixtConfirmMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                cancelForm();
                            }
                        })
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        })
                .show().setCanceledOnTouchOutside(false);
    }

    /**
     * Offers three choices when the form's flow id differs from the stored one. Keep data adopts
     * the new flow id on the job form and reloads; clear data adopts it and deletes the draft;
     * back cancels the form. Back press and outside touch are disabled so one choice must be made.
     */
    private void showFlowIDChangeMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_flowform_ver_change)
                .setPositiveButton(R.string.btnBringData, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This branch uses itemJobForm without a null check, unlike the clear-data
                        // branch.
                        intFlowID = mItemDynamicForm.getBpm_flow_id();
                        itemJobForm.setBpm_flow_id(intFlowID);
                        showData(null);// 重抓表單
                    }
                })
                .setNeutralButton(R.string.btnClearData, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        intFlowID = mItemDynamicForm.getBpm_flow_id();
                        if (itemJobForm != null) {
                            delSingleWriteForm(itemJobForm);// 刪除草稿資料
                        }
                    }
                })
                .setNegativeButton(R.string.btnBack, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelForm();
                    }
                })
                .setCancelable(false)
                .show().setCanceledOnTouchOutside(false);
    }

    /**
     * After an image download error, retry re-requests pre-fill data and cancel clears all loading
     * and closes the form, but both do nothing when the download was triggered by anything other
     * than pre-fill, that is, when the type is Other.
     */
    private void showGetImageErrorMessage(String errMsg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(errMsg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downFileTrigerType == DownFileTrigerType.Other) {
                                    return;
                                }
                                getPreFillByServer();
                            }
                        });
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downFileTrigerType == DownFileTrigerType.Other) {
                            return;
                        }
                        clearAllLoading();
                        cancelForm();
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    private ItemJobForm itemJobForm;
    private String strFormtype;
    private String strJobSN;
    private AppMain appMain;

    // 顯示員工統計資料
    private void showLeaveStatistics(List<ItemDetailsLV> lstDetails, String sDefaultMessage) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLeaveStatistics");

        // Runs on the UI thread because it updates views and may be called from a background
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tvLeaveTitle.setText(getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle, sNowCalcDateTime));

                boolean bCanClick = false;
                String sLeaveData = "";
                // A non-empty default message takes priority over the details. Otherwise a null
                // list or an empty summary shows the no-data text, and only a non-empty summary
                // makes the row clickable.
                if (isEmptyString(sDefaultMessage)) {
                    if (lstDetails != null) {
                        sLeaveData = getLeaveStatistics(lstDetails);
                        if (!isEmptyString(sLeaveData)) {
                            bCanClick = true;
                        } else {
                            sLeaveData = getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty);
                        }
                    } else {
                        sLeaveData = getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty);
                    }
                } else {
                    sLeaveData = sDefaultMessage;
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLeaveStatistics.sLeaveData=" + sLeaveData);
                tvLeaveValue.setText(sLeaveData);
                if (bCanClick) {
                    // The detail list is stored on the row as a string so the click handler can
                    // open the details without a field; it is set only when the row is enabled.
                    trLeave.setTag(R.id.tag_field_lvdata, ItemDetailsLV.convListToString(lstDetails));
                    ivLeaveDetail.setVisibility(View.VISIBLE);
                    trLeave.setEnabled(true);
                } else {
                    ivLeaveDetail.setVisibility(View.INVISIBLE);
                    trLeave.setEnabled(false);
                }
            }
        });
    }

    private ItemDynamicForm mItemDynamicForm = null;
    private ItemFormAttach gItemFormAttach = null;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();

    /**
     * Every call appends the step name, so lstProcLoading can hold the same name more than once if
     * a step starts twice.
     */
    private void showLocalLoading(emProcLoading eType) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + eType.name());
        lstProcLoading.add(eType.name());
        switch (eType) {
            case setUpBatchTable:
            case showEidtBatchView:
                showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                break;
        }

    }
    /**
     * Without a location service no waiting dialog is shown. The dialog is cancellable, and
     * cancelling stops the location request through canceleInitLocationListener.
     */
    private void showLocationLoadingDialog() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        if (mdsLocationService == null) {
            return;
        }

        showLoading(this, LoadingMessage.msgLocationWaiting, true, canceleInitLocationListener);
        // The second message line adds the current location mode and a hint that waiting can be
        // cancelled.
        changeLoadingMsg(LoadingMessage.msgLocationWaiting, String.format("%s\n%s",
                McpUtility.getLocationMode(this),
                getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel)));
    }
}
