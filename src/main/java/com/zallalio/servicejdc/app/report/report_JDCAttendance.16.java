package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class report_JDCAttendance extends AppBaseActivity implements com.zallalio.servicejdc.app.report.ActivityResultListener {
    @SuppressWarnings("UnusedDeclaration")
    public static final String TAG = report_JDCAttendance.class.getSimpleName();

    private AppMain appMain;
    /**
     * Names of the pending loading steps, in the order they were shown.
     */
    private List<String> lstProcLoading = new ArrayList<>();
    private DynamicDataObject dynamicDataObject;

    /**
     * isImageShow guards the image dialog. isNewFlag follows isNew after the form is cleared.
     */
    private boolean isNew = false, isImageShow = false, isNewFlag = false;
    private String strJobSN, strFormID, strFormtype;
    private int intFlowID;
    private ItemFormData itemFormData;
    private String gsImageFilePath = "";
    private String sNowCalcDateTime = "";

    /**
     * 視窗物件
     */
    private TextView tvOriginal_g;
    private Dialog dialog, alertdig;
    private WebView webViewImage;
    private Context mContext;
    private TableRow trLeave;
    private TextView tvLeaveTitle, tvLeaveValue;
    private ImageView ivLeaveDetail;

    private AlertDialogHelper alertDialogHelper;
    private ImageFileUtility imageFileUtility;

    private MDSLocationService mdsLocationService;

    /**
     * 動態表單
     */
    private ItemDynamicForm mItemDynamicForm = null;
    private ItemFormAttach gItemFormAttach = null;

    /**
     * These maps are keyed by section_sn. The table row dialog looks up its rows, attachments and
     * files through them.
     */
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();

    /**
     * Shared cancel listener for the location loading dialog.
     */
    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }

    /**
     * 開啟表格列編輯頁
     *
     * @param itemDynamicTableRow 表格列資料
     * @param itemDynamicSections 表格所屬區段
     * @param isHiddenDel         是否隱藏刪除
     * @param isFlow              是否為流程
     * @param isAdd               true：新增列，false：修改列
     * @param strShowSerial       顯示序號
     */
    private void showEidtTableRowView(ItemDynamicTableRow itemDynamicTableRow, ItemDynamicSections itemDynamicSections,
                                      boolean isHiddenDel, boolean isFlow, boolean isAdd, String strShowSerial) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEidtTableRowView.setCacheData");
        // Clears any cache left under the dialog's tag for the next activity level before new
        // transactions are stored there. Otherwise data from an earlier row could reach the
        // dialog.
        appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
        List transactions = new ArrayList<>();
        if (itemFormData != null) {
            transactions.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
            bundle.putString("BUNDLE_FORM_SN", itemFormData.getForm_sn());
            bundle.putString("BUNDLE_FORM_ID", itemFormData.getForm_id());
            bundle.putString("BUNDLE_REPLY_USER_ID", itemFormData.getReply_user_id());
        }
        bundle.putString("BUNDLE_FORM_TYPE", strFormtype);
        bundle.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name());
        bundle.putString("BUNDLE_IMG_FORDER", strFormID);
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(itemDynamicTableRow)));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(itemDynamicSections)));
        bundle.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", isHiddenDel);
        bundle.putBoolean("BUNDLE_ISFLOW", isFlow);
        bundle.putString("BUNDLE_F_SHOW_SERIAL", strShowSerial);

        //只帶出此列所用到的圖片
        if (mapTableAttach.containsKey(itemDynamicSections.getSection_sn()) && itemDynamicTableRow != null) {
            List<ItemFormAttach> lstSectionAttach = mapTableAttach.get(itemDynamicSections.getSection_sn());
            List<ItemFormAttach> lstRowAttach = new ArrayList<>();
            if (itemDynamicTableRow.getRow_col() != null && lstSectionAttach != null) {
                for (ItemDynamicTableCol itemDynamicTableCol : itemDynamicTableRow.getRow_col()) {
                    if (itemDynamicTableCol.getCol_type() == ItemDynamicItems.ItemType.ImageItem && itemDynamicTableCol.getCol_value() != null) {
                        for (ItemFormAttach itemFormAttach : lstSectionAttach) {
                            if (itemDynamicTableCol.getCol_value().equalsIgnoreCase(itemFormAttach.getFile_id())) {
                                lstRowAttach.add(itemFormAttach);
                                break;
                            }
                        }
                    }
                }
            }
            transactions.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstRowAttach)));
        }

        //只帶出此列所用到的檔案
        if (mapTableItemAppFile.containsKey(itemDynamicSections.getSection_sn()) && itemDynamicTableRow != null) {
            List<ItemAppFile> lstSectionAppFile = mapTableItemAppFile.get(itemDynamicSections.getSection_sn());
            List<ItemAppFile> lstRowAppFile = new ArrayList<>();
            if (itemDynamicTableRow.getRow_col() != null && lstSectionAppFile != null) {
                for (ItemDynamicTableCol itemDynamicTableCol : itemDynamicTableRow.getRow_col()) {
                    if (itemDynamicTableCol.getCol_type() == ItemDynamicItems.ItemType.FileItem && itemDynamicTableCol.getCol_value() != null) {
                        for (ItemAppFile itemAppFile : lstSectionAppFile) {
                            if (dynamicDataObject.isSameFileId(itemDynamicTableCol.getCol_value(), itemAppFile.getFile_id())) {
                                lstRowAppFile.add(itemAppFile);
                                break;
                            }
                        }
                    }
                }
            }
            transactions.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstRowAppFile)));
        }
        // Gives the shared data object the current dynamic objects before its counters and extend
        // args are read into the bundle below.
        dynamicDataObject.setDynamicObjects(lstObject);

        //新增列放在最後，修改列則找出所在位置
        int iRowIndex = 0;
        // The dialog receives ADD or UPD together with the row index. The index follows the same
        // rule in both branches: it starts at 0 and only changes when the section has a table with
        // rows.
        if (isAdd) {
            bundle.putString("BUNDLE_ACTION", "ADD");
            if (mapTableValue.containsKey(itemDynamicSections.getSection_sn())) {
                ItemDynamicTable itemDynamicTable = mapTableValue.get(itemDynamicSections.getSection_sn());
                if (itemDynamicTable != null && itemDynamicTable.getTb_row() != null) {
                    // A new row is appended, so its index is the current row count. With 3
                    // existing rows the new row gets index 3. A section without a table or rows
                    // gets 0.
                    iRowIndex = itemDynamicTable.getTb_row().size();
                }
            }
        } else {
            bundle.putString("BUNDLE_ACTION", "UPD");
            if (mapTableValue.containsKey(itemDynamicSections.getSection_sn())) {
                ItemDynamicTable itemDynamicTable = mapTableValue.get(itemDynamicSections.getSection_sn());
                if (itemDynamicTable != null && itemDynamicTable.getTb_row() != null) {
                    Iterator<ItemDynamicTableRow> iterator = itemDynamicTable.getTb_row().iterator();
                    // Walks the rows in order and stops at the first row whose id matches the
                    // edited row, ignoring case. The count before the match is the row's position.
                    // For rows A, B, C, editing B gives 1. If no id matches, the loop runs to the
                    // end and the index equals the row count. next() consumes one row on each
                    // test, so the count stays in step with the position.
                    while (iterator.hasNext() && !iterator.next().getRow_id().equalsIgnoreCase(itemDynamicTableRow.getRow_id())) {
                        iRowIndex++;
                    }
                }
            }
        }
        bundle.putInt("BUNDLE_ROW_INDEX", iRowIndex);
        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
        bundle.putString("BUNDLE_JOBSN", strJobSN);
        bundle.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", dynamicDataObject.getExtendArgsValue(itemDynamicSections));
        // Large values travel as cache transactions under the dialog's tag and level rather than
        // inside the intent. Small keys and flags go in the bundle, which also carries the level
        // index so the dialog can find the cache.
        appMain.setCacheData(report_dynamicpage_table_dialog.TAG, transactions, false, iActivityLevelNext);
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(mContext, report_dynamicpage_table_dialog.class);
        // The row dialog returns its result under request code 171.
        startActivityForResult(intent, 171);
    }

    private void showEixtConfirmMessage() {
        // Positive discards the form through cancelForm. Negative leaves the form open. An outside
        // touch does not close the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                cancelForm();
                            }
                        }
                )
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                //click Cancel to do nothing
                            }
                        }
                )
                .show().setCanceledOnTouchOutside(false);
    }

    /**
     * 流程單號改變刷新資料選單
     */
    private void showFlowIDChangeMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_flowform_ver_change)
                .setPositiveButton(R.string.btnBringData,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Keeps the existing answers and only moves the form to the new
                                // flow id before redrawing.
                                intFlowID = mItemDynamicForm.getBpm_flow_id();
                                itemFormData.setBpm_flow_id(intFlowID);
                                showData(null);
                            }
                        }
                )
                .setNeutralButton(R.string.btnClearData,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Clears the stored answers and deletes the saved record for this
                                // form sn, form id and reply user. The form is then treated as new
                                // under the new flow id. Nothing happens when there is no form
                                // data.
                                intFlowID = mItemDynamicForm.getBpm_flow_id();
                                if (itemFormData != null) {
                                    itemFormData.setApp_value(null);
                                    itemFormData.setBpm_flow_id(intFlowID);
                                    ItemAppFormKey itemFormKey = new ItemAppFormKey();
                                    itemFormKey.setForm_id(itemFormData.getForm_id());
                                    itemFormKey.setForm_sn(itemFormData.getForm_sn());
                                    itemFormKey.setReply_user_id(itemFormData.getReply_user_id());
                                    AppUtility.baseDBHelper.deleteFormData(itemFormKey);
                                    isNew = true;
                                    isNewFlag = isNew;
                                    showData(null);
                                }
                            }
                        }
                )
                .setNegativeButton(R.string.btnBack,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                cancelForm();
                            }
                        }
                )
                .setCancelable(false)
                .show().setCanceledOnTouchOutside(false);
    }

    /**
     * 圖片顯示
     *
     * @param vIv           imageView
     * @param isBigPhotoReq 本機尚未下載時，是否向主機取得大張圖檔
     */
    @SuppressWarnings({"deprecation", "UnusedDeclaration"})
    private synchronized void showImageView(View vIv, final boolean isBigPhotoReq) {
        // Images are shown in a WebView, so without the WebView core only an error message is
        // shown and the flag stays unchanged.
        if (!isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
            return;
        }
        // Blocks repeated taps while an image dialog is open. The flag is cleared only when there
        // is no attachment tag or when the exit button is pressed. Any new early return after this
        // point must also reset it, or images can never be opened again.
        if (isImageShow) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageView.isImageShow = " + isImageShow);
            return;      //避免連點
        }
        isImageShow = true;
        // 加载view
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.schedule_note_imageview, (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
        dialogLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ItemFormAttach itemFormAttach = (ItemFormAttach) vIv.getTag(R.id.tag_image_data);

        if (itemFormAttach == null) {
            isImageShow = false;
            return;
        }
        webViewImage = dialogLayout.findViewById(R.id.schedule_note_imageview_wvImage);

        /**
         * 設置WebView屬性，能夠執行Javascript腳本
         */
        webViewImage.clearCache(true);
        webViewImage.getSettings().setSupportZoom(true);
        webViewImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewImage.getSettings().setJavaScriptEnabled(true);
        webViewImage.getSettings().setUseWideViewPort(true);
        webViewImage.getSettings().setBuiltInZoomControls(true);
        webViewImage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViewImage.getSettings().setLoadWithOverviewMode(true);
        webViewImage.getSettings().setAllowFileAccess(true);
        webViewImage.setTag(R.id.tag_img_load_id, vIv.getTag(R.id.tag_img_load_id));
        // Attachments marked "Y" are read from the local big-photo folder by their att path.
        // Otherwise, when a big photo is requested, the page is blanked and the image is fetched
        // into the same folder, named by file id. The attachment is kept in gItemFormAttach for
        // that fetch. In every other case the viewer stays blank.
        if (itemFormAttach.getApp_is_download().equalsIgnoreCase("Y")) {
            gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();
            webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
        } else if (isBigPhotoReq) {
            gItemFormAttach = itemFormAttach;
            // An empty path means there is nothing local yet for the download button to save.
            gsImageFilePath = "";
            webViewImage.loadUrl("about:blank");
            String sImageFullPath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getFile_id();
            // The load id copied onto the WebView is passed to the fetch so the result can be
            // matched to this viewer.
            getImage(itemFormAttach.getAtt_url(), sImageFullPath, webViewImage.getTag(R.id.tag_img_load_id).toString());
        } else {
            gsImageFilePath = "";
            webViewImage.loadUrl("about:blank");
        }

        dialogLayout.findViewById(R.id.schedule_note_imageview_llRemark).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.schedule_note_imageview_rlPre).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.schedule_note_imageview_rlNext).setVisibility(View.GONE);
        tvOriginal_g = dialogLayout.findViewById(R.id.schedule_note_imageview_tvOriginal);
        if (tvOriginal_g != null) {
            // The "original" label is shown only when the local att path counts as an original big
            // photo.
            if (imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path())) {
                tvOriginal_g.setVisibility(View.VISIBLE);
            } else {
                tvOriginal_g.setVisibility(View.GONE);
            }
        }

        ImageButton ibExit = dialogLayout.findViewById(R.id.schedule_note_imageview_ibExit);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isEnabled = " + ibExit.isEnabled());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isActivated = " + ibExit.isActivated());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isClickable = " + ibExit.isClickable());
        ibExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.onClick");
                hideSoftInputWindow(mContext, v);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.dismiss");
                isImageShow = false;
                dialog.dismiss();
            }
        });

        ImageButton ibDownLoad = dialogLayout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
        ibDownLoad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftInputWindow(mContext, v);
                saveImageToSDCard(mContext, gsImageFilePath);
            }
        });

        // The full-screen dialog cannot be cancelled by back or outside touch, so the exit button
        // is the only way out. That keeps isImageShow in step with the dialog.
        dialog = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault).create();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Display display = this.getWindowManager().getDefaultDisplay();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The window attributes are copied before show and applied after it. The content view is
        // added afterwards through the base activity so insets are handled.
        dialog.getWindow().setAttributes(layoutParams);
        ((AppBaseActivity) mContext).addDialogContentViewWithInsets(dialog, dialogLayout, layoutParams);
    }

    /**
     * 顯示假單統計
     *
     * @param lstDetails      假單明細
     * @param sDefaultMessage 有值時直接顯示此訊息
     */
    private void showLeaveStatistics(final List<ItemDetailsLV> lstDetails, final String sDefaultMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLeaveStatistics");
        // Runs on the UI thread because callers may be on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvLeaveTitle.setText(getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle, sNowCalcDateTime));
                String sLeaveData;
                boolean isShowDetail;
                // A non-empty default message always wins and disables the detail row. Statistics
                // are used only when the list is non-null and yields non-empty text. Both an empty
                // result and a null list show the "data is empty" message.
                if (isEmptyString(sDefaultMessage)) {
                    if (lstDetails != null) {
                        sLeaveData = getLeaveStatistics(lstDetails);
                        if (!isEmptyString(sLeaveData)) {
                            isShowDetail = true;
                        } else {
                            sLeaveData = getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty);
                            isShowDetail = false;
                        }
                    } else {
                        sLeaveData = getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty);
                        isShowDetail = false;
                    }
                } else {
                    sLeaveData = sDefaultMessage;
                    isShowDetail = false;
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLeaveStatistics.sLeaveData=" + sLeaveData);
                tvLeaveValue.setText(sLeaveData);
                if (isShowDetail) {
                    // The detail row keeps the serialized list in its tag so the detail view can
                    // be built from it later. Only in this case is the row enabled and the arrow
                    // shown.
                    trLeave.setTag(R.id.tag_field_lvdata, ItemDetailsLV.convListToString(lstDetails));
                    ivLeaveDetail.setVisibility(View.VISIBLE);
                    trLeave.setEnabled(true);
                    return;
                }
                // INVISIBLE rather than GONE keeps the row layout the same whether or not details
                // exist.
                ivLeaveDetail.setVisibility(View.INVISIBLE);
                trLeave.setEnabled(false);
            }
        });
    }

    private void showLocalLoading(emProcLoading procLoading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + procLoading.name());
        // Each loading request is recorded by name so it can be matched when the loading is
        // closed. Both kinds currently show the same non-cancelable message.
        lstProcLoading.add(procLoading.name());
        switch (procLoading) {
            case setUpBatchTable:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
            case showEidtBatchView:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
        }
    }

    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        // Without a location service there is nothing to wait for, so no loading dialog is shown.
        if (mdsLocationService == null) {
            return;
        }
        AppBaseActivity.LoadingMessage useLoadingMessage = AppBaseActivity.LoadingMessage.msgLocationWaiting;
        // This loading can be cancelled. Cancelling goes through canceleInitLocationListener,
        // which stops the location request. The mode text is shown above the cancel hint.
        showLoading(this, useLoadingMessage, true, canceleInitLocationListener);
        changeLoadingMsg(useLoadingMessage, McpUtility.getLocationMode(this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    private void showMediaTypeSelect(final Context aContext, final ItemAppFile appFile) {

        // The media type list is built only once. The file id stored in each entry comes from the
        // appFile passed on that first build, and later calls reuse the list unchanged.
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType mMedia : AppUtility.emMediaType.values()) {

                ItemListData itemListData = new ItemListData();
                itemListData.setKey(mMedia.getCode());
                itemListData.setSubject(getResources().getString(mMedia.getTypeName()));
                itemListData.setShowData(appFile.getFile_id());
                lstDataListItem_MediaType.add(itemListData);
            }
        }
        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips opening a second selector while one is still showing.
                if (alertdig != null) {
                    if (alertdig.isShowing()) {
                        return;
                    }
                }
                alertdig = new DialogFactory().
                        createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });

    }
}
