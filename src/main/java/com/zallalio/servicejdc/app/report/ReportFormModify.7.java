package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import app.attach.AttachImageHost;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.dialog.AddressCallback;
import listener.LocationCallback;

public class ReportFormModify extends AppBaseActivity implements LocationCallback, AttachImageHost {

    public static final String TAG;

    private Context mContext;

    private AppMain appMain;
    private DynamicDataObject dynamicDataObject;
    private AttachmentFileStore imageFileUtility;

    private MDSLocationService mdsLocationService;
    private ItemPlace myItemPlace;

    private ItemDynamicForm mItemDynamicForm = null;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();

    private boolean isFlowIDChange = false, isSysRecovery = false;
    private int intSysRecoveryPage = -1;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();
    private ArrayList<String> lstNewFile = new ArrayList<>();

    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private ItemFormData itemFormData;
    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();

    private Dialog alertdig;

    private String[] mTextDot;

    public enum NowApiJobStatus {
        send_form_img, send_form_file, get_forms, send_forms, syncDB, syncDBPermission, none
    }

    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

    private void callSyncDBData(final String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData.sFormid" + sFormid);
        new Thread() {
            public void run() {
                // The status is set on the worker thread before the download is queued, so the
                // listener sees syncDB when the result comes back. The loading dialog must be
                // posted to the UI thread.
                nowApiJobStatus = NowApiJobStatus.syncDB;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                // The form id is stored before the listener and the download are registered, so
                // the callback can tell which form the download belongs to.
                gsG_Form_id = sFormid;
                AppUtility.callBackgroundProcess.setOfflineDBObjectListener(mMyOfflineDBObjectListener);
                addHighPriorityDownloadDBFile(sFormid);
            }
        }.start();
    }

    private void cancelForm() {
        // Only photos added during this session are in lstNewFile, so files that existed before
        // the form opened are kept on cancel.
        if (imageFileUtility != null) {
            for (int i = 0; i < lstNewFile.size(); i++) {
                imageFileUtility.deleteAllPhoto(lstNewFile.get(i));
            }
        }
        // 111 tells the caller that the flow id changed while this form was open, and 2 is a plain
        // cancel. It must be set before finish so the caller receives it.
        if (isFlowIDChange)
            setResult(111);
        else
            setResult(2);
        // The counter is released only if it was created, so cancelling before setup does not
        // touch a null counter.
        if (dynamicDataObject.countUtilities != null)
            dynamicDataObject.releaseCounter();

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cancelForm.finish");
        this.finish();
    }

    /**
     * Does anything only while the location service exists. With coordinates but no address, the
     * camera gets "lat,lng" as the watermark. In any other case it gets the user-cancel text.
     */
    private void cancleGetLocation() {
        if (mdsLocationService != null) {
            closeLoading();
            mdsLocationService.stopLocation();

            if (myItemPlace != null) {
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat()) &&
                        (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress()))) {
                    bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                } else
                    bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(
                            AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
            } else
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(
                        AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
        }
    }

    private ItemAppStatus mNumberFieldError;

    private String mTableMinRowsError;

    /**
     * Builds the answer list for every main-form object and every table cell, and decides whether
     * the form is complete. A required item left blank makes the result emFalse but does not stop
     * the scan. A number that fails validation ends it at once with emNumberFail, before
     * itemFormData is touched. When isOnlyCheckWithoutSign is true, nothing is written to
     * itemFormData at all.
     */
    private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean isOnlyCheckWithoutSign, boolean isFinalUpload) {
        boolean isFinish = true;
        AppBaseActivity.emChkDynamicReportStatus result = AppBaseActivity.emChkDynamicReportStatus.emTrue;
        // Both error holders are reset on every call, so callers can read them right after this
        // returns to see only the failure from this check.
        mNumberFieldError = null;
        mTableMinRowsError = null;

        // Runs before the itemFormData null check, so the counter state is refreshed even when the
        // check ends with emFail.
        dynamicDataObject.setCountOnClick(lstObject, mapObjectIdx);

        if (itemFormData == null) {
            return AppBaseActivity.emChkDynamicReportStatus.emFail;
        }

        String sAnswer = "";
        // The attachment and file lists are rebuilt from the widgets on every call, so stale
        // entries from an earlier check never remain.
        lstFormAttach.clear();
        lstItemAppFile.clear();

        ItemJobFormValue mItemJobFormValue;
        List<ItemJobFormValue> lstJobFormValue = new ArrayList<>();

        // 主表單
        for (ItemDynamicObject object : lstObject) {

            mItemJobFormValue = new ItemJobFormValue();
            mItemJobFormValue.setItem_id(object.getObject_id());

            mItemJobFormValue.setItem_type(object.getObjectType());

            switch (object.getObjectType()) {
                case Text:
                case Number:
                case Date:
                case MultiText:
                    if (object.getObjectType() == ItemDynamicItems.ItemType.Date) {
                        EditText mDate = ((EditText) object.getObject());

                        String tag_data_format = (String) mDate.getTag(R.id.tag_dynamic_date_format);
                        String edit_date = mDate.getText().toString();
                        String ret_value = (String) mDate.getTag(R.id.tag_dynamic_return_value);

                        // with a date format the stored return value is used, otherwise the typed text
                        if (tag_data_format != null)
                            sAnswer = ret_value != null ? ret_value : "";
                        else
                            sAnswer = edit_date;

                    } else {
                        if (object.getObjectType() == ItemDynamicItems.ItemType.Number) {
                            EditText mTxtNumber = (EditText) object.getObject();

                            // If conversion throws, sAnswer keeps the raw typed text and the field
                            // is left unchanged. Otherwise the field is rewritten with the
                            // converted text, which is the text validated below.
                            try {
                                sAnswer = mTxtNumber.getText().toString();
                                sAnswer = AppUtility.convertNumberToString(sAnswer);
                                mTxtNumber.setText(sAnswer);

                            } catch (NumberFormatException e) {
                            }
                            // Range and format checks on numbers run only for the final upload, so
                            // drafts can be saved with numbers that are out of range. Row 0 marks
                            // a main-form field, while table cells pass a 1-based row.
                            if (isFinalUpload) {
                                ItemAppDynamicNumAttrs mtag_num_attr = (ItemAppDynamicNumAttrs) mTxtNumber.getTag(R.id.tag_num_attr);
                                ItemAppStatus status = dynamicDataObject.validateNumber(
                                        object.getObject_name(), mTxtNumber.getText().toString(),
                                        mtag_num_attr, 0);
                                if (isStringEqualsIgnoreCase(status.getStatus(), "-1")) {
                                    mNumberFieldError = status;
                                    return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
                                }
                            }
                        } else {
                            EditText mText = ((EditText) object.getObject());
                            sAnswer = mText.getText().toString();
                        }
                    }
                    mItemJobFormValue.setItem_value(sAnswer);

                    if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(sAnswer)) {
                        isFinish = false;
                    }
                    break;
                case Address:      //地址
                case Latlng:   //經緯度座標
                    // The stored ItemMap is the source of the answer, not the visible text, so a
                    // field whose text was typed by hand but never located counts as empty.
                    final ItemMap myItemMap = ((EditText) object.getObject()).getTag(R.id.tag_Locate) == null ? null : (ItemMap) ((EditText) object.getObject()).getTag(R.id.tag_Locate);
                    String itemvalue = "";
                    if (myItemMap != null)
                        itemvalue = myItemMap.getReturnString();

                    if (isEmptyTrimString(itemvalue) && isStringEqualsIgnoreCase(object.getObject_required(), "Y"))
                        isFinish = false;

                    mItemJobFormValue.setItem_value(itemvalue);
                    break;

                case Signature: {   //簽名檔
                    View mSignature = ((View) object.getObject());
                    String sType = "", sFileID = "";

                    View tag = (ImageView) mSignature.getTag(R.id.tag_image_view_main);
                    if (tag != null) {
                        sFileID = (String) tag.getTag(R.id.tag_sinature_data);
                        sType = (String) tag.getTag(R.id.tag_sinature_type);
                    }
                    String item_value = sFileID == null ? "" : sFileID;
                    // A missing type is treated as "2", so it never gets the type "1" exemption
                    // below.
                    if (sType == null) sType = "2";

                    mItemJobFormValue.setItem_value(item_value);

                    // In the check without signing, a required signature of type "1" may still be
                    // blank. Every other required signature must have a file id.
                    if (isOnlyCheckWithoutSign) {
                        if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(item_value)
                                && !isStringEqualsIgnoreCase(sType, "1"))
                            isFinish = false;
                    } else {
                        if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(item_value))
                            isFinish = false;
                    }
                }
                break;

                case CamerePhoto: {   //影像
                    View mPhoto = ((View) object.getObject());
                    String item_value = "";

                    View tag_Image = (ImageView) mPhoto.getTag(R.id.tag_image_view_main);
                    if (tag_Image != null) {
                        ItemFormAttach m_ItemFormAttach = (ItemFormAttach) tag_Image.getTag(R.id.tag_image_data);
                        if (m_ItemFormAttach != null) {
                            item_value = m_ItemFormAttach.getFile_id();

                            // Only photos that actually carry attach data are collected for
                            // upload. An empty photo slot adds nothing to lstFormAttach.
                            lstFormAttach.add(m_ItemFormAttach);
                            mItemJobFormValue.setItem_source(m_ItemFormAttach.getItem_source());
                        }
                    }

                    if (item_value == null) item_value = "";

                    mItemJobFormValue.setItem_value(item_value);

                    if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(item_value))
                        isFinish = false;
                }
                break;

                case File: {
                    ItemAppFile m_ItemAppFile;
                    View tag_FileView;
                    String item_value = "";
                    tag_FileView = (View) object.getObject();
                    if (tag_FileView != null) {
                        m_ItemAppFile = (ItemAppFile) tag_FileView.getTag(R.id.tag_file_view_filedata);
                        if (m_ItemAppFile != null) {
                            item_value = dynamicDataObject.describeFile(m_ItemAppFile);
                            lstItemAppFile.add(m_ItemAppFile);
                        }
                    }

                    if (item_value == null) item_value = "";

                    mItemJobFormValue.setItem_value(item_value);

                    if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(item_value))
                        isFinish = false;
                }
                break;

                default:
                    EditText mDefault = ((EditText) object.getObject());
                    String item_value = mDefault.getText().toString();

                    mItemJobFormValue.setItem_value(item_value);

                    if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(item_value))
                        isFinish = false;
                    break;
            }
            lstJobFormValue.add(mItemJobFormValue);
        }

        // 處理表格型表單
        for (Map.Entry<String, ItemDynamicTable> entry : mapTableValue.entrySet()) {

            // Kept as a guard so that no table is scanned once a number error has been recorded.
            if (mNumberFieldError != null) {
                break;
            }
            ItemDynamicTable mdyItemDynamicTable = entry.getValue();
            List<ItemDynamicTableRow> lstTableRow = mdyItemDynamicTable.getTb_row();
            if (lstTableRow != null)
                for (int iRow = 0; iRow < lstTableRow.size(); iRow++) {
                    ItemDynamicTableRow mdyItemDynamicTableRow = lstTableRow.get(iRow);
                    List<ItemDynamicTableCol> lstTableCol = mdyItemDynamicTableRow.getRow_col();

                    for (ItemDynamicTableCol mdyItemDynamicTableCol : lstTableCol) {

                        // This calls equalsIgnoreCase on the column value itself, so every column
                        // must have a non-null required flag.
                        if (mdyItemDynamicTableCol.getCol_isRequired().equalsIgnoreCase("Y") && isEmptyTrimString(mdyItemDynamicTableCol.getCol_value())) {
                            isFinish = false;
                        }

                        if (isFinalUpload) {
                            if (mdyItemDynamicTableCol.getCol_type() == ItemDynamicItems.ItemType.Number) {

                                ItemAppDynamicNumAttrs mtag_num_attr = null;
                                // Number attributes for table cells are looked up by column id in
                                // a shared map. A column with no entry is validated with null
                                // attributes.
                                if (dynamicDataObject.getNumAttrs() != null && dynamicDataObject.getNumAttrs().containsKey(mdyItemDynamicTableCol.getCol_id()))
                                    mtag_num_attr = (ItemAppDynamicNumAttrs) dynamicDataObject.getNumAttrs().get(mdyItemDynamicTableCol.getCol_id());
                                ItemAppStatus status = dynamicDataObject.validateNumber(
                                        mdyItemDynamicTableCol.getCol_name(), mdyItemDynamicTableCol.getCol_value(),
                                        mtag_num_attr, iRow + 1);
                                if (isStringEqualsIgnoreCase(status.getStatus(), "-1")) {
                                    mNumberFieldError = status;
                                    return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
                                }
                            }
                        }

                        mItemJobFormValue = new ItemJobFormValue();
                        mItemJobFormValue.setItem_id(mdyItemDynamicTableCol.getCol_id());
                        mItemJobFormValue.setItem_type(mdyItemDynamicTableCol.getCol_type());
                        mItemJobFormValue.setItem_value(mdyItemDynamicTableCol.getCol_value());
                        mItemJobFormValue.setItem_source(mdyItemDynamicTableCol.getCol_itemsource());
                        // Rows are numbered from 1. For example, the third row of a table is sent
                        // with row_sn 3, and the same number is used in its validation message.
                        mItemJobFormValue.setRow_sn(iRow + 1);
                        lstJobFormValue.add(mItemJobFormValue);
                    }
                }
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isOnlyCheckWithoutSign = " + isOnlyCheckWithoutSign);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isFinish = " + isFinish);

        // 依Schema檢核表格必須至少填寫行數
        mTableMinRowsError = TableRowValidator.getTableValidationMessage(mContext, mItemDynamicForm, mapTableValue);
        if (!AppUtility.isEmptyString(mTableMinRowsError))
            isFinish = false;

        if (isOnlyCheckWithoutSign) {
            if (isFinish) result = AppBaseActivity.emChkDynamicReportStatus.emTrue;
            else
                result = AppBaseActivity.emChkDynamicReportStatus.emFalse;
        } else {
            // Answers, the reply time and the finish flag are written only on this path. The time
            // is taken when the check runs, not when the form is sent.
            itemFormData.setApp_value(lstJobFormValue);
            updateRelationCustcode(itemFormData);

            // The reply time is stamped on every full check, so saving a draft again moves it
            // forward.
            itemFormData.setReply_dttm(DateTimeUtility.formatDateTime(new Date()));

            if (isFinish) {
                itemFormData.setIsFinish("Y");
                result = AppBaseActivity.emChkDynamicReportStatus.emTrue;
            } else {
                itemFormData.setIsFinish("N");
                result = AppBaseActivity.emChkDynamicReportStatus.emFalse;
            }
        }
        return result;
    } // checkFormData

    /**
     * Clears only the batch page cache, and leaves this page's recovery data in place.
     */
    private void clearBundleData() {
        appMain.removeCacheDataByType(report_dynamicpage_batch.TAG, false, 0);
    }

    /**
     * Resets the in-memory recovery state together with this page's cached copy at the current
     * activity level. Otherwise a later restart could restore a form that is already finished.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        intSysRecoveryPage = -1;
        lstSysRecoveryItemKey.clear();

        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    private void closeLoadingdialog() {
        // Address callbacks can arrive off the UI thread, so closing the dialog is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    public enum emProcLoading {
        setUpBatchTable, showEidtBatchView
    }

    private List<String> lstProcLoading = new ArrayList<>();
    private String gsG_Form_id = "";

    /**
     * Each loading step closes one dialog only if it was registered. A name that was never added
     * still triggers the final clear once the list is empty, so no spinner is left behind.
     */
    private void closeLocalLoading(emProcLoading mProcLoading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading=" + mProcLoading.name());
        if (lstProcLoading.contains(mProcLoading.name())) {
            lstProcLoading.remove(mProcLoading.name());
            closeLoading();
        }
        if (lstProcLoading.size() <= 0)
            clearAllLoading();
    }

    /**
     * Rebuilds the page indicator and fills mTextDot as it goes. For example, with three pages and
     * selectPage 1 the result is "○ ● ○ ". A selectPage outside the range gives all hollow dots.
     */
    private String creatDotString(int selectPage) {
        String result = "";

        for (int i = 0; i < mTextDot.length; i++) {
            if (i == selectPage)
                mTextDot[i] = "● ";
            else
                mTextDot[i] = "○ ";
            result += mTextDot[i];
        }
        return result;
    }

    private void doGetAddress(final ItemPlace finalLocation) {

        // The callback is set before the query, so a fast reply is not lost. The address is
        // written into the same ItemPlace that was passed in.
        mdsLocationService.setAddressCallback(new AddressCallback() {
            @Override
            public void sentAddressCallback(String address) { //以人座標取得地址(只有文字敘述)
                closeLoadingdialog();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callback address: " + address);

                finalLocation.setAddress(address);
                myItemPlace = finalLocation;

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(2)");

                // If no address comes back, the coordinates "lat,lng" are used as the watermark
                // text instead.
                if (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress())) {
                    String gs_Gps_Str = myItemPlace.getLat() + "," + myItemPlace.getLng();
                    bundleLocationLaunchCamera(gs_Gps_Str);

                } else {
                    bundleLocationLaunchCamera(myItemPlace.getAddress());
                }
            }
        });
        mdsLocationService.queryAddress(finalLocation);
    }

    private void doPickFileAction(AppUtilityEnum.FileActionType mFileActionType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickFileAction", "Start");

        // With both actions allowed, the user picks between them in a list. Key 1 is file pick and
        // key 2 is video upload, and the handler branches on these keys.
        if (mFileActionType == AppUtilityEnum.FileActionType.both) {
            String sTitle = getResources().getString(R.string.add_file);

            String sListItem =
                    "["
                            + "{'key':'1','subject':'" + getResources().getString(R.string.pick_file) + "','is_select':false}"
                            + ",{'key':'2','subject':'" + getResources().getString(R.string.video_upload) + "','is_select':false}"
                            + "]";
            List<ItemListData> lstItemListData = ItemListData.convStringToList(sListItem);

            // A new list dialog is not created while the earlier one is still showing, so repeated
            // taps cannot stack dialogs.
            if (alertdig == null || !alertdig.isShowing()) {

                alertdig = new DialogFactory().createListDialogGravity(mContext, sTitle, lstItemListData, handler_file_picker_Dialog, false, true, Gravity.CENTER);
                alertdig.show();
            }
        } else if (mFileActionType == AppUtilityEnum.FileActionType.file) {
            showFileSelect();

        } else if (mFileActionType == AppUtilityEnum.FileActionType.video) {
            doTakeVideo();
        }
    }

}
