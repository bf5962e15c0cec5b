package com.zallalio.servicejdc.app.signing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.param.ParamGetCcListForReply;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_JDCAttendance;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

public class signing_detail extends AppBaseActivity
        implements PhotoSelectListener, AttachmentListener {
    public static final String TAG;
    private Context context;
    private AppMain appMain;
    private MDSLocationService locationService;

    private AppAsyncTask asyncTask;
    private AppAsyncTask.ProcFlowFormDataTask formDataTask;
    private String errorMessage = null;

    private int signTab = -1;

    private boolean isButtonLocked = false;
    private boolean isEditable = true;

    private ItemDynamicForm dynamicForm = null;

    private ItemFormAttach formAttach = null;
    private HashMap dynamicTables = new HashMap<>();
    private List dynamicObjects = new ArrayList<>();
    private List attachList2 = new ArrayList<>();
    private Map formAttachMap = new HashMap<>();

    List appFileList = new ArrayList<>();
    private Map appFileMap = new HashMap<>();
    private InfoGetDocDetail docDetail;
    private String docId;

    ItemFormData formData;
    DynamicDataObject dynamicData;
    ImageFileUtility imageFileUtility;

    private boolean canCancelForm = false;
    private boolean backToRoot = false;
    private boolean isCacheSaveSkipped = false;

    private Button cancelButton;
    private Button actionButton3;

    private boolean batchTableLoaded = false;

    public enum NowApiJobStatus {
        get_doc_detail, send_forms, cancel_doc, delete_doc, syncDB, syncDBPermission, none
    }
    private NowApiJobStatus apiJobStatus = NowApiJobStatus.none;

    /**
     * Builds the reply payload from the on-screen widgets and reports whether every required field
     * is filled. When isOnlyCheckWithoutSign is true it only classifies and returns, leaving
     * formData untouched; otherwise it writes the values, reply time and finish flag into
     * formData. Returns emFail when formData is null and emEmpty when no values were collected.
     */
    private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean isOnlyCheckWithoutSign)
    {
        errorMessage = null;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "checkFormData");
        if (formData==null)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "checkFormData.itemFormData=null");
            return AppBaseActivity.emChkDynamicReportStatus.emFail;
        }

        boolean isFinish = true;
        // Both lists are rebuilt on every call, so attachments and files removed from the screen
        // since the last check are not carried forward.
        attachList2.clear();
        appFileList.clear();
        List<ItemJobFormValue> appValues = new ArrayList<>();
        for (Iterator iterator = dynamicObjects.iterator(); iterator.hasNext();)
        {
            ItemDynamicObject item = (ItemDynamicObject)iterator.next();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getObject_id()=" + item.getObject_id());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getObject_name()=" + item.getObject_name());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getObject_required()=" + item.getObject_required());
            ItemJobFormValue value = new ItemJobFormValue();
            value.setItem_id(item.getObject_id());
            value.setItem_type(item.getObjectType());
            switch (item.getObjectType())
            {
                // Any object type without its own case is read as plain EditText text; a new type
                // backed by another view will throw a ClassCastException here.
                default:
                    String pickDate = ((EditText) item.getObject()).getText().toString();
                    value.setItem_value(pickDate);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(pickDate)) {

                        isFinish = false;
                    }

                    break;
                case Numeric:
                    EditText etValue = (EditText) item.getObject();
                    String valueString = "";

                    try {
                        valueString = etValue.getText().toString();
                        valueString = AppUtility.convertNumberToString(valueString);
                        // The normalised number is written back into the field, so the user sees
                        // the same text that gets sent.
                        etValue.setText(valueString);
                    }
                    catch (NumberFormatException nex)
                    {
                        // the text is kept as entered
                    }
                    value.setItem_value(valueString);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(valueString))
                    {
                        isFinish = false;
                    }
                    break;
                case Date:
                    EditText etValue2 = (EditText) item.getObject();
                    String jobValue2 = "";
                    String dateFormat = (String) etValue2.getTag(R.id.tag_dynamic_date_format);
                    String pickText = etValue2.getText().toString();
                    String pickDate2 = (String) etValue2.getTag(R.id.tag_dynamic_return_value);
                    // Without a date format tag the visible text is sent; with one, only the
                    // stored return value counts, so a field showing text but lacking that tag is
                    // treated as empty.
                    if (dateFormat == null)
                    {
                        jobValue2 = pickText;
                    }
                    else
                    {
                        if (pickDate2 != null) {

                            jobValue2 = pickDate2;
                        }

                    }
                    value.setItem_value(jobValue2);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(jobValue2))
                    {
                        isFinish = false;
                    }
                    break;
                case Sinature:

                    String signatureStr = "";
                    String signatureType = "";
                    View outterView = (View) item.getObject();
                    ImageView iView = (ImageView) outterView.getTag(R.id.tag_image_view_main);
                    if (iView != null)
                    {
                        signatureStr =(String)iView.getTag(R.id.tag_sinature_data);
                        signatureType = (String)iView.getTag(R.id.tag_sinature_type);
                    }
                    String textSignature = signatureStr==null?"":signatureStr;
                    // A missing signature type is treated as "2", so only an explicit "1" relaxes
                    // the requirement below.
                    String tempSignatureType = signatureType==null?"2":signatureType;
                    value.setItem_value(textSignature);
                    // In a check-only pass a required signature of type "1" may stay empty, so the
                    // form can be judged complete before it is signed; a real submit always
                    // requires the signature data.
                    if (isOnlyCheckWithoutSign)
                    {
                        if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(textSignature) && (!isStringEqualsIgnoreCase(tempSignatureType, "1")))
                        {
                            isFinish = false;
                        }
                    }
                    else
                    {
                        if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(textSignature))
                        {
                            isFinish = false;
                        }
                    }

                    break;
                case ImageUpload:

                    String fileId = "";
                    View outterView2 = (View) item.getObject();
                    ImageView ivImage = (ImageView) outterView2.getTag(R.id.tag_image_view_main);
                    if (ivImage!=null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ivImage.getId()=" + ivImage.getId());
                        ItemFormAttach itemFormAttach = (ItemFormAttach) ivImage.getTag(R.id.tag_image_data);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemFormAttach is null=" + (itemFormAttach == null));
                        if (itemFormAttach != null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFile_id=" + itemFormAttach.getFile_id());
                            fileId = itemFormAttach.getFile_id();
                            // Each attachment found is collected into attachList2 for later
                            // upload, even when its file id is empty.
                            attachList2.add(itemFormAttach);
                            value.setItem_source(itemFormAttach.getItem_source());
                        }
                    }
                    String tempImageUpload = fileId==null?"":fileId;
                    value.setItem_value(tempImageUpload);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(tempImageUpload))
                    {
                        isFinish = false;
                    }
                    break;
                case Locate:
                    EditText etValue5 = (EditText) item.getObject();
                    String jobValue5 = "";
                    ItemMap itemLocMap = (ItemMap) etValue5.getTag(R.id.tag_Locate);
                    if (itemLocMap != null)
                    {
                        jobValue5 = itemLocMap.getReturnString();
                    }
                    // The location value is read from the ItemMap tag, not from the visible text,
                    // so a typed location without a map tag counts as empty.
                    if (isEmptyTrimString(jobValue5) && isStringEqualsIgnoreCase(item.getObject_required(), "Y"))
                    {
                        isFinish = false;
                    }
                    value.setItem_value(jobValue5);
                    break;
                case File:
                    String fileValue = "";
                    View fileOuterView = (View) item.getObject();
                    if (fileOuterView != null)
                    {
                        ItemAppFile itemFile = (ItemAppFile) fileOuterView.getTag(R.id.tag_file_view_filedata);
                        if (itemFile!=null)
                        {
                            // The file entry is added to appFileList whenever the view carries
                            // file data, whatever describeFile returns.
                            fileValue = dynamicData.describeFile(itemFile);
                            appFileList.add(itemFile);

                        }
                    }
                    String tempFileValue = fileValue==null?"":fileValue;
                    value.setItem_value(tempFileValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(tempFileValue))
                    {

                        isFinish = false;
                    }
                    break;
                case CrosstabsVertical:
                    EditText etCField = (EditText) item.getObject();
                    String jobValue6  = etCField.getText().toString();
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(jobValue6))
                    {
                        isFinish = false;
                    }
                    value.setItem_value(jobValue6);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "CrosstabsVertical.etCField=" + etCField.getText().toString());
                    break;
            }
            appValues.add(value);
        }

        //checkTableValue
        Set set = dynamicTables.entrySet();
        // Table cells are appended after the single fields, each stamped with a 1-based row
        // number: the first row gets row_sn 1, the third gets 3.
        for (Iterator ii = set.iterator(); ii.hasNext();)
        {
            Map.Entry me = (java.util.Map.Entry)ii.next();
            ItemDynamicTable itemDynamicTable = (ItemDynamicTable)me.getValue();


            List tb_rows = itemDynamicTable.getTb_row();
            if (tb_rows != null)
            {
                for (int row_sn=0; row_sn < tb_rows.size(); row_sn++)
                {
                    ItemDynamicTableRow itemDynamicTableRow = (ItemDynamicTableRow)tb_rows.get(row_sn);

                    // A row whose getRow_col() returns null would throw here; only a null row list
                    // is guarded.
                    for (ItemDynamicTableCol itemCol : itemDynamicTableRow.getRow_col())
                    {
                        if (isStringEqualsIgnoreCase(itemCol.getCol_isRequired(), "Y") && isEmptyTrimString(itemCol.getCol_value()))
                        {
                            isFinish = false;
                        }
                        ItemJobFormValue cellValue = new ItemJobFormValue();
                        cellValue.setItem_id(itemCol.getCol_id());
                        cellValue.setItem_type(itemCol.getCol_type());
                        cellValue.setItem_value(itemCol.getCol_value());
                        cellValue.setItem_source(itemCol.getCol_itemsource());
                        cellValue.setRow_sn(row_sn + 1);
                        appValues.add(cellValue);
                    }
                }
            }

        }
        // A non-empty table validation message alone marks the form unfinished, even when every
        // required cell is filled, and stays in errorMessage for the caller.
        errorMessage = TableRowValidator.getTableValidationMessage(context, dynamicForm, dynamicTables);
        if (! AppUtility.isEmptyString(errorMessage))
        {
            isFinish = false;
        }

        // emEmpty is returned before the check-only branch, so a form with no objects and no table
        // cells never reports emTrue or emFalse.
        if (appValues.size() <= 0)
        {
            return AppBaseActivity.emChkDynamicReportStatus.emEmpty;
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isOnlyCheckWithoutSign = " + isOnlyCheckWithoutSign);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isFinish = " + isFinish);
        if (isOnlyCheckWithoutSign)
        {
            if (isFinish)
            {
                return AppBaseActivity.emChkDynamicReportStatus.emTrue;
            }
            return AppBaseActivity.emChkDynamicReportStatus.emFalse;
        }
        // From here formData is changed even when the result is emFalse, so an unfinished form is
        // still saved with isFinish "N" and a fresh reply time.
        formData.setApp_value(appValues);
        updateRelationCustcode(formData);
        formData.setReply_dttm(DateTimeUtility.formatDateTime(new Date()));
        if (isFinish)
        {
            formData.setIsFinish("Y");
            return AppBaseActivity.emChkDynamicReportStatus.emTrue;
        }
        else
        {
            formData.setIsFinish("N");
        }
        return AppBaseActivity.emChkDynamicReportStatus.emFalse;
    }

    /**
     * True when at least one action button would be offered for the loaded document. Revive and
     * revoke apply only on the approved tab for completed documents; every other action is hidden
     * while isButtonLocked is set, and reject, cc and cc replies are hidden when canCancelForm is
     * set.
     */
    private boolean hasAvailableAction() {


        // docDetail must already be loaded; this method dereferences it without a null check.
        if (signTab == signing_list.SignTab.IApproved.ordinal() && docDetail.getIs_completed())
        {
            if (docDetail.getCan_revive() || docDetail.getCan_revoke() )
            {
                if (docDetail.getCan_revive())
                {
                    return true;
                }
                if (docDetail.getCan_revoke())
                {
                    return true;
                }
            }
        }

        if (docDetail.getCan_cancel() || docDetail.getCan_reject() || docDetail.getCan_cc() || docDetail.getCan_delete())
        {
            if (!isButtonLocked)
            {
                if (docDetail.getCan_cancel())
                {
                    return true;
                }
                if (docDetail.getCan_reject())
                {
                    if (!canCancelForm)
                    {
                        return true;
                    }
                }
                if (docDetail.getCan_delete())
                {
                    return true;
                }
                if (docDetail.getCan_cc()) {
                    if (!canCancelForm)
                    {
                        return true;
                    }
                }
            }
        }
        if (docDetail.getCan_reply_cc() || docDetail.getCan_read_reply_cc())
        {
            if (!canCancelForm && !isButtonLocked)
            {
                if (docDetail.getCan_reply_cc())
                {

                    return true;
                }
                if (docDetail.getCan_read_reply_cc())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts the delete call on the UI thread; isWriteLog only decides whether a loading dialog is
     * shown, since the task itself runs without a progress dialog.
     */
    private void deleteDoc(final String docId, final boolean isWriteLog) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isWriteLog) {
                        showLoading(signing_detail.this, LoadingMessage.msgProcessWaiting, false,null);
                    }

                    // The job status is set before the task starts so the completion callback can
                    // tell which request finished.
                    apiJobStatus = NowApiJobStatus.delete_doc;
                    formDataTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_DeleteDoc);
                    formDataTask.execute(new String[]{docId});
                }
            });
    }

    private void loadDocDetail() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getDocDetail");
        // Reads the activity-level cache under this class's TAG; if several entries carry the
        // document-detail id, the last one wins, and docDetail is left unchanged when none
        // matches.
        List<ItemAppTransation> transList = (List<ItemAppTransation>)appMain.getCacheDataByType(TAG, false, iActivityLevel);
        for (ItemAppTransation trans : transList )
        {
            // getTid() is dereferenced directly, so a cached transaction without an id throws
            // here.
            if (trans.getTid().equalsIgnoreCase("BUNDLE_F_infoGetDocDetail"))
            {
                docDetail = InfoGetDocDetail.convStringToItem(trans.getTdata());
            }
        }
    }

    private String getLoginUserSn() {
        String userInfoJson = appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true);
        ItemUserInfo itemUserInfo = ItemUserInfo.convStringToItem(userInfoJson);
        if (itemUserInfo == null) return "";
        return itemUserInfo.getUser_sn();
    }

    /**
     * Returns a new list holding list1 unchanged followed by each list2 entry converted to a sign
     * item of type "cc", with an empty node name and the completion and forward flags set false.
     * Null or empty inputs add nothing; the inputs are not modified.
     */
    public static List mergeCcList(List list1, List list2)
    {
        List newList = new ArrayList();
        if (list1!= null && list1.size() > 0)
        {
            newList.addAll(list1);
        }
        if (list2!=null && list2.size() > 0)
        {
            for (Iterator ii = list2.iterator(); ii.hasNext();)
            {
                // Every list2 element must be an ItemCc_list_for_reply, or the cast fails.
                ItemCc_list_for_reply newItem = (ItemCc_list_for_reply)ii.next();
                ItemCc_list_for_reply_sign ssign = new ItemCc_list_for_reply_sign();

                ssign.setBpm_doc_id(newItem.getBpm_doc_id());
                ssign.setBpm_cc_id(newItem.getBpm_cc_id());
                ssign.setFrom_user_id(newItem.getFrom_user_id());
                ssign.setFrom_user_name(newItem.getFrom_user_name());
                ssign.setSender_comment(newItem.getSender_comment());
                ssign.setTo_user_id(newItem.getTo_user_id());
                ssign.setTo_user_name(newItem.getTo_user_name());
                ssign.setCc_dttm(newItem.getCc_dttm());
                ssign.setFrom_node_name("");
                ssign.setType("cc");
                ssign.setRequired_to_complete_document(false);
                ssign.setForward(false);
                newList.add(ssign);
            }
        }
        return newList;
    }

    /**
     * Opens a new form of the same form id at the next activity level. When isOnlyNewJob is true,
     * the current document's values are passed through the next level's cache; otherwise the new
     * form starts empty. Nothing happens while dynamicData is null.
     */
    private void copyForm(boolean isOnlyNewJob) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procFormCopy()");

        List<ItemJobFormValue> formValue = new ArrayList<>();

        if (dynamicData!=null)
        {
            // The current attachments and files are merged with the stored maps before the next
            // screen opens.
            attachList2 = joinFormAttach(attachList2, formAttachMap);
            appFileList = joinFormAppFile(appFileList, appFileMap);
            if (isOnlyNewJob)
            {
                formValue = docDetail.getForm_data();
            }

            // newDynamicForm is used without a null check, so a form id missing from the local
            // database throws here.
            ItemDynamicForm newDynamicForm = AppUtility.baseDBHelper.getDynamicForm(formData.getForm_id(), false);
            Intent it = new Intent();

            Bundle bundle = new Bundle();
            bundle.putBoolean("BUNDLE_IS_NEW", true);
            bundle.putString("BUNDLE_FORM_TYPE", docId);
            // A fresh form serial is generated each time, so the copy never overwrites the source
            // form.
            bundle.putString("BUNDLE_FORMSN", UUID.randomUUID().toString()); // form_sn is a uuid value
            bundle.putString("BUNDLE_JOBSN", formData.getJob_sn());
            bundle.putString("BUNDLE_FORMID", newDynamicForm.getForm_id());
            bundle.putInt("BUNDLE_INT_FLOWID", newDynamicForm.getBpm_flow_id());
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            it.putExtras(bundle);

            List saveList = new ArrayList();
            // Both attendance form ids open the attendance screen and share its cache TAG; the
            // copy carries only the form values, not the relation custcode.
            if (formData.getForm_id().equalsIgnoreCase("JDCAttendanceLV")) {
                final String mTAG = report_JDCAttendance.TAG;
                // The next level's cache is cleared first, even when nothing is copied, so stale
                // copy data from an earlier launch cannot reach the new screen.
                appMain.removeCacheDataByType(mTAG, false, iActivityLevelNext);
                if (isOnlyNewJob) {

                    ItemAppTransation trans = appMain.createTransaction("BUNDLE_CopyFormData", ItemJobFormValue.convListToString(formValue));
                    saveList.add(trans);
                    appMain.saveCacheDataByType(mTAG, saveList, false, iActivityLevelNext);
                }

                it.setClass(context, report_JDCAttendance.class);
            }
            else
            if (formData.getForm_id().equalsIgnoreCase("JDCAttendanceOT"))
            {
                final String mTAG = report_JDCAttendance.TAG;
                appMain.removeCacheDataByType(mTAG, false, iActivityLevelNext);
                if (isOnlyNewJob) {
                    ItemAppTransation trans = appMain.createTransaction("BUNDLE_CopyFormData", ItemJobFormValue.convListToString(formValue));
                    saveList.add(trans);
                    appMain.saveCacheDataByType(mTAG, saveList, false, iActivityLevelNext);
                }
                it.setClass(context, report_JDCAttendance.class);
            }
            else {
                final String mTAG = report_dynamicpage.TAG;
                appMain.removeCacheDataByType(mTAG, false, iActivityLevelNext);
                if (isOnlyNewJob) {
                    ItemAppTransation trans = appMain.createTransaction("BUNDLE_CopyFormData", ItemJobFormValue.convListToString(formValue));
                    saveList.add(trans);
                    // An empty custcode is stored when docDetail is null, so the key is always
                    // present for the dynamic page.
                    trans = appMain.createTransaction("BUNDLE_CopyRelationCustcode", (docDetail==null?"":docDetail.getRelation_custcode()));
                    saveList.add(trans);

                    appMain.saveCacheDataByType(mTAG, saveList, false, iActivityLevelNext);
                }

                it.setClass(context, report_dynamicpage.class);
            }
            // Request code 120 marks the result of the copied form in onActivityResult.
            startActivityForResult(it, 120);
        }
    }

    /**
     * Leaves the document for good: marks the return to root, clears the image folder unless cache
     * saving was skipped, releases the counter, clears the form cache and finishes with result
     * code 108.
     */
    private void exitForm()
    {
        // backToRoot is set before finish() so later lifecycle handling knows this exit was
        // deliberate.
        backToRoot = true;
        if (imageFileUtility != null && (!isCacheSaveSkipped)) {
            imageFileUtility.clearFolder(imageFileUtility.getAppDir());
        }
        setResult(108);
        if( dynamicData != null ) {
            if (dynamicData.countUtilities != null)
            {
                dynamicData.releaseCounter();
            }

        }
        clearCacheFormData();
        finish();
    }

    /**
     * Opens the cc reply screen for one cc entry, passing the delegate user from docDetail; the
     * result comes back with request code 314.
     */
    private void startCcReply(ItemCc_list_for_reply_sign itemCc)
    {

        Intent it = new Intent();
        Bundle bundle = new Bundle();

        ParamGetCcListForReply cc_param = new ParamGetCcListForReply();
        cc_param.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
        bundle.putString("BUNDLE_P_ParamGetCcListForReply", ParamGetCcListForReply.convItemToString(cc_param));
        bundle.putString("BUNDLE_P_CC_DATA", ItemCc_list_for_reply_sign.convItemToString(itemCc));
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        it.putExtras(bundle);
        it.setClass(this, signing_detail_cc_reply.class);
        startActivityForResult(it, 314);
    }
}
