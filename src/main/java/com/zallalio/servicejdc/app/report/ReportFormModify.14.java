package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ExportPatternDialog;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportFormModify extends AppBaseActivity implements ActivityResultListener, AttachmentListener {
    public final static String TAG;
    private AlertDialogHelper alertDialogHelper;
    private DynamicDataObject dynamicDataObject;
    private MDSLocationService mdsLocationService;
    private Context mContext;
    private Bundle bundle;
    private Intent intent;
    private AppMain appMain;
    private int intFlowID;
    private String strFormID;
    private String strJobSN;
    private String strFormtype;
    private ItemFormData itemFormData;
    private ItemDynamicForm mItemDynamicForm = null;
    private ItemPlace myItemPlace;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
    private boolean isNew = false;
    private Dialog alertdig;
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();
    private boolean isLaunchCamera = false;
    private List<String> lstProcLoading = new ArrayList<String>();

    /**
     * Opens the table-row editor for one section row, passing the form, the row, the section and
     * the files that row references, then waits for the result through mGetResult.
     */
    private void showEidtTableRowView(ItemDynamicTableRow itemRow, ItemDynamicSections section, boolean isHiddenDelBtn, boolean IsFlow, boolean isAddBtn, String showSerialNickName) {
        int iIndex = 0;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEidtTableRowView.setCacheData");
        // Clears any cache left for the next activity level first, so the editor never reads a row
        // or image list from an earlier launch.
        appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
        List lstCache = new ArrayList<>();
        // With no form data loaded, the form keys and the serialized form are left out of the
        // bundle and the cache.
        if (itemFormData != null) {
            lstCache.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
            bundle.putString("BUNDLE_FORM_SN", itemFormData.getForm_sn());
            bundle.putString("BUNDLE_FORM_ID", itemFormData.getForm_id());
            bundle.putString("BUNDLE_REPLY_USER_ID", itemFormData.getReply_user_id());
        }
        bundle.putString("BUNDLE_FORM_TYPE", strFormtype);
        bundle.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name());
        bundle.putString("BUNDLE_IMG_FORDER", strFormID);
        // The row and the section go through the app cache instead of the Intent extras, and the
        // editor reads them back by the same key and level.
        lstCache.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(itemRow)));
        lstCache.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(section)));
        bundle.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", isHiddenDelBtn);
        bundle.putBoolean("BUNDLE_ISFLOW", IsFlow);
        bundle.putString("BUNDLE_F_SHOW_SERIAL", showSerialNickName);
        // Only the attachments that this row's image columns point to are passed, matched by file
        // id while ignoring case. An empty list is still cached when the section has attachments
        // and the row matches none.
        if (this.mapTableAttach.containsKey(section.getSection_sn()) && itemRow != null) {
            List<ItemFormAttach> lstItemTmp = this.mapTableAttach.get(section.getSection_sn());
            List<ItemFormAttach> lstFormImageData = new ArrayList<ItemFormAttach>();
            if (itemRow.getRow_col() != null && lstItemTmp != null) {
                for (ItemDynamicTableCol col : itemRow.getRow_col()) {

                    if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem && col.getCol_value() != null) {
                        // Stops at the first match, so each image column adds at most one
                        // attachment even when file ids repeat.
                        for (ItemFormAttach item : lstItemTmp) {
                            if (col.getCol_value().equalsIgnoreCase(item.getFile_id())) {
                                lstFormImageData.add(item);
                                break;
                            }
                        }
                    }
                }
            }
            lstCache.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormImageData)));
        }
        // Same filtering for file columns, except that dynamicDataObject decides the match between
        // the column value and the file id.
        if (this.mapTableItemAppFile.containsKey(section.getSection_sn()) && itemRow != null) {
            List<ItemAppFile> lstItemTmp = this.mapTableItemAppFile.get(section.getSection_sn());
            List<ItemAppFile> lstFormImageData = new ArrayList<ItemAppFile>();
            if (itemRow.getRow_col() != null && lstItemTmp != null) {
                for (ItemDynamicTableCol col : itemRow.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem && col.getCol_value() != null) {
                        for (ItemAppFile item : lstItemTmp) {
                            if (dynamicDataObject.isFirstValueEqual(col.getCol_value(), item.getFile_id())) {
                                lstFormImageData.add(item);
                                break;
                            }
                        }
                    }
                }
            }
            lstCache.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstFormImageData)));
        }
        // Stores the current widget values before collectSectionData reads the section below.
        dynamicDataObject.storeItemValues(lstObject);
        // Row index: the row count for a new row, otherwise the position of the edited row
        if (isAddBtn) {
            bundle.putString("BUNDLE_ACTION", "ADD");
            if (this.mapTableValue.containsKey(section.getSection_sn())) {
                ItemDynamicTable itemTable = this.mapTableValue.get(section.getSection_sn());
                if (itemTable != null && itemTable.getTb_row() != null) {
                    // A new row is given the next free index. For example, a table with 3 rows
                    // gives index 3, and a section with no table yet gives 0.
                    iIndex = itemTable.getTb_row().size();
                }
            }
        } else {
            bundle.putString("BUNDLE_ACTION", "UPD");
            if (this.mapTableValue.containsKey(section.getSection_sn())) {
                ItemDynamicTable itemTable = this.mapTableValue.get(section.getSection_sn());
                if (itemTable != null && itemTable.getTb_row() != null) {
                    // Finds the edited row by a case-insensitive row id. If no row matches, the
                    // index ends up equal to the row count, the same as for an added row.
                    for (ItemDynamicTableRow row : itemTable.getTb_row()) {
                        // itemRow is not null-checked on this path, so an update needs a row with
                        // a row id.
                        if (row.getRow_id().equalsIgnoreCase(itemRow.getRow_id())) {
                            break;
                        }
                        iIndex++;
                    }
                }
            }
        }
        bundle.putInt("BUNDLE_ROW_INDEX", iIndex);
        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
        bundle.putString("BUNDLE_JOBSN", strJobSN);
        bundle.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", dynamicDataObject.collectSectionData(section));
        // The cache is written after the row index and section data are worked out, and under the
        // same level that goes into BUNDLE_LEVEL_INDEX.
        appMain.setCacheData(report_dynamicpage_table_dialog.TAG, lstCache, false, iActivityLevelNext);
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(ReportFormModify.this, report_dynamicpage_table_dialog.class);
        mGetResult.launch(intent);
    }

    /**
     * Asks before leaving without saving. Only the positive button discards the form through
     * cancelForm.
     */
    private void showEixtConfirmMessage() {
        AlertDialog dialog = new AlertDialog.Builder(ReportFormModify.this).setTitle(R.string.report_form_cancal_check_title).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.report_msg_confirm_cancel_nosave).setPositiveButton(R.string
                .btnSure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                cancelForm();
            }
        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shown when the form's flow version differs from the saved one. Keeping the data adopts the
     * new flow id on the existing values. Clearing the data empties the values, deletes the stored
     * copy and reloads as a new form. Going back closes the form.
     */
    private void showFlowIDChangeMessage() {
        new AlertDialog.Builder(ReportFormModify.this).setTitle(R.string.dlg_ConfirmTitle).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.report_msg_flowform_ver_change).setPositiveButton(R.string.btnBringData, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // itemFormData is not null-checked in this branch, unlike in the clear
                        // branch.
                        ReportFormModify.this.intFlowID = ReportFormModify.this.mItemDynamicForm.getBpm_flow_id();
                        ReportFormModify.this.itemFormData.setBpm_flow_id(ReportFormModify.this.intFlowID);
                        ReportFormModify.this.showData(null);
                    }
                }).setNeutralButton(R.string.btnClearData, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportFormModify.this.intFlowID = ReportFormModify.this.mItemDynamicForm.getBpm_flow_id();
                if (ReportFormModify.this.itemFormData != null) {
                    ReportFormModify.this.itemFormData.setApp_value(null);
                    ReportFormModify.this.itemFormData.setBpm_flow_id(ReportFormModify.this.intFlowID);
                    // The stored copy is removed by form id, form serial number and reply user id
                    // together.
                    ItemAppFormKey fKey = new ItemAppFormKey();
                    fKey.setForm_id(ReportFormModify.this.itemFormData.getForm_id());
                    fKey.setForm_sn(ReportFormModify.this.itemFormData.getForm_sn());
                    fKey.setReply_user_id(ReportFormModify.this.itemFormData.getReply_user_id());
                    AppUtility.baseDBHelper.deleteFormValue(fKey);
                    ReportFormModify.this.isNew = true;
                    ReportFormModify.this.showData(null);
                }
            }
        }).setNegativeButton(R.string.btnBack, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportFormModify.this.cancelForm();
            }
        }).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Records each loading request by name in lstProcLoading so it can be closed later. Both cases
     * show the same wait message and cannot be cancelled.
     */
    private void showLocalLoading(emProcLoading aProcLoad) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + aProcLoad.name());
        lstProcLoading.add(aProcLoad.name());
        switch (aProcLoad) {
            case showEidtBatchView:
                showLoading(mContext, LoadingMessage.msgProcessWaiting, (boolean) false, (DialogInterface.OnCancelListener) null);
                break;
            case setUpBatchTable:
                showLoading(mContext, LoadingMessage.msgProcessWaiting, (boolean) false, (DialogInterface.OnCancelListener) null);
                break;
        }
    }

    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }


    /**
     * Does nothing when the location service was never created. Otherwise it shows a loading
     * dialog that can be cancelled, and cancelling stops the location lookup.
     */
    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        if (mdsLocationService == null) {
            return;
        }
        showLoading(ReportFormModify.this, LoadingMessage.msgLocationWaiting, (boolean) true, canceleInitLocationListener);
        String msg_location = McpUtility.getLocationMode(ReportFormModify.this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel);
        changeLoadingMsg(LoadingMessage.msgLocationWaiting, msg_location);
    }

    /**
     * Builds the media type list only once. The show-data field holds the file id of the first
     * call, and later calls reuse that list unchanged.
     */
    private void showMediaTypeSelect(final Context aContext, final ItemAppFile aFile) {
        final String strDialogTitle = "";
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType emType : AppUtility.emMediaType.values()) {
                ItemListData itemData = new ItemListData();
                itemData.setKey(emType.getCode());
                itemData.setSubject(getResources().getString(emType.getTypeName()));
                itemData.setShowData(aFile.getFile_id());
                lstDataListItem_MediaType.add(itemData);
            }
        }
        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips this if another list dialog is already showing, so two dialogs never
                // stack.
                if (alertdig != null && alertdig.isShowing()) return;
                DialogFactory df = new DialogFactory();
                alertdig = df.createListDialogGravity(aContext, strDialogTitle, lstDataListItem_MediaType, handler_MediaType, false, true, android.view.Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    /**
     * The PDF preview needs a network connection and loaded form data. Otherwise an error message
     * is shown and nothing is launched.
     */
    private void showPDFPreView(String patternID) {
        if (chkNetStatus()) {
            if (itemFormData != null) {
                appMain.removeCacheDataByType(report_dynamicpage_pdf_preview.TAG, false, iActivityLevelNext);
                Intent intent = new Intent();
                List lstCache = new ArrayList<>();
                String strFormData;
                // The form values and attachments go through the cache because they can be too
                // large for Intent extras.
                strFormData = ItemJobFormValue.convListToString(itemFormData.getApp_value());
                lstCache.add(appMain.createTransaction("BUNDLE_FormDataForSend", strFormData));
                lstCache.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
                appMain.setCacheData(report_dynamicpage_pdf_preview.TAG, lstCache, false, iActivityLevelNext);
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_PatternID", patternID);
                bundle.putString("BUNDLE_FormID", itemFormData.getForm_id());
                bundle.putString("BUNDLE_Image_Action", AppConfig.ImgActionType.img_dynamic_report.name());
                bundle.putString("BUNDLE_Image_Folder", strFormID);
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(mContext, report_dynamicpage_pdf_preview.class);
                // Request code 126 marks the PDF preview result.
                startActivityForResult(intent, 126);
            } else {
                String strError = mContext.getResources().getString(R.string.dlg_ErrorTitle);
                String strMsg = mContext.getResources().getString(R.string.form_data_exption);
                alertDialogHelper.showMessageDialog(strError, strMsg, false, AlertDialogHelper.MessageType.alert);
            }
        } else {
            String strError = mContext.getResources().getString(R.string.dlg_ErrorTitle);
            String strMsg = mContext.getResources().getString(R.string.http_netNotConnect_sign);
            alertDialogHelper.showMessageDialog(strError, strMsg, false, AlertDialogHelper.MessageType.alert);
        }
    }

    /**
     * Lets the user pick an export pattern from the form attributes, which may be null when no
     * form is loaded, then opens the PDF preview for the chosen pattern.
     */
    private void showPDFPreViewByPattern() {
        ArrayList<ItemFormAttrs> attrs = null;
        if (mItemDynamicForm != null) {
            attrs = mItemDynamicForm.getItemFormAttrs();
        }

        ExportPatternDialog.showExportPatternDialog(mContext, attrs, new ExportPatternDialog.SelectionListener() {
            @Override
            public void onSelected(String patternID) {
                showPDFPreView(patternID);
            }
        });

    }

    /**
     * Preview reads the form definition, the values and the files from the cache at the next
     * level. Request code 122 marks its result.
     */
    private void showPreView() {
        appMain.removeCacheDataByType(report_dynamicpage_preview.TAG, false, iActivityLevelNext);
        Intent intent = new Intent();
        List lstCache = new ArrayList<>();
        lstCache.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        lstCache.add(appMain.createTransaction("BUNDLE_FormData", ItemFormData.convItemToString(itemFormData)));
        lstCache.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        lstCache.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        lstCache.add(appMain.createTransaction("BUNDLE_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        lstCache.add(appMain.createTransaction("BUNDLE_Image_Folder", AppConfig.ImgActionType.img_dynamic_report.name()));
        appMain.setCacheData(report_dynamicpage_preview.TAG, lstCache, false, iActivityLevelNext);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(ReportFormModify.this, report_dynamicpage_preview.class);
        startActivityForResult(intent, 122);
    }

    /**
     * The app-or-PDF choice is offered only when the user has PDF preview permission and the
     * form's pdf_pattern attribute is "Y". Otherwise the in-app preview opens at once.
     */
    private void showPreViewDialog() {
        String strPdfPattern = "N";
        // mItemDynamicForm is read here without a null check, so a form has to be loaded before
        // preview.
        if (isUserPermissionEnable(ItemPermission.PermissionKey.form_allow_pdf_preview) && mItemDynamicForm.getItemFormAttrs() != null) {
            for (ItemFormAttrs attrsItem : mItemDynamicForm.getItemFormAttrs()) {
                if (isStringEqualsIgnoreCase(attrsItem.getAttr_id(), DynamicDataObject.FormAttrs.pdf_pattern.getCode())) {
                    if (isStringEqualsIgnoreCase(attrsItem.getAttr_value(), "Y")) {
                        strPdfPattern = attrsItem.getAttr_value();
                    }
                    // Only the first pdf_pattern attribute counts, whatever its value.
                    break;
                }
            }
        }
        if (strPdfPattern.equalsIgnoreCase("Y")) {
            String strTitle = getResources().getString(R.string.report_form_preview);
            // Keys 0 and 1 map to the app preview and the PDF preview in handler_preview_Dialog.
            List<ItemListData> lstList = ItemListData.convStringToList(
                    "[{'key':'0','subject':'" + getResources().getString(R.string.report_form_preview_param_app) + "','is_select':false}," +
                            "{'key':'1','subject':'" + getResources().getString(R.string.report_form_preview_param_pdf) + "','is_select':false}]");
            if (alertdig != null && alertdig.isShowing()) return;
            DialogFactory df = new DialogFactory();
            alertdig = df.createListDialogGravity(mContext, strTitle, lstList, handler_preview_Dialog, false, true, android.view.Gravity.CENTER);
            alertdig.show();
        } else {
            showPreView();
        }
    }

    private void showSendErrorMessage(ItemAppStatus itemStatus) {
        AlertDialog dialog = new AlertDialog.Builder(ReportFormModify.this).setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert).setMessage(itemStatus.getMsg()).setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Request code 123 marks the signature result.
     */
    private void showSignature(String title, String signature_type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("signature_type", signature_type);
        bundle.putString("signature_title", title);
        intent.putExtras(bundle);
        intent.setClass(ReportFormModify.this, report_dynamicpage_signature.class);
        startActivityForResult(intent, 123);
    }

    private void swapDBFile(String strDBFile) {
        AppUtility.callBackgroundProcess.swapDBFile(strDBFile);
    }

    /**
     * Keeps the current relation customer code when none is found.
     */
    private void updateRelationCustcode(ItemFormData itemData) {
        String strRelationCustcode = dynamicDataObject.getRelationCustCode(false);
        if (strRelationCustcode != null) {
            itemData.setRelation_custcode(strRelationCustcode);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void callbackgetAddress(String address) {
        TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(type, TAG + " Test", "callbackgetAddress()");
        TraceUtility.traceData(type, TAG + " Test", "address:" + address);
    }

    /**
     * Saves the place from the location callback. The first fix after isLaunchCamera is reset
     * opens the camera, and later fixes only update myItemPlace.
     */
    @Override
    public void callbackgetCoordinate(ItemPlace itemPlace) {
        TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(type, TAG + " Test", "callbackgetCoordinate()");
        myItemPlace = itemPlace;
        TraceUtility.traceData(type, TAG + " Test", "myItemPlace=(4)");
        if (isLaunchCamera == false) {
            isLaunchCamera = true;
            // The 20000 ms timeout is set before the camera opens, so later location requests wait
            // at most 20 seconds.
            mdsLocationService.setLocationTimeout(20000L);
            bundleLocationLaunchCamera();
        }
    }
}
