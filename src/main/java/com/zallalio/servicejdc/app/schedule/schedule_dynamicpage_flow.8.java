package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import app.dialog.LocationCallback2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {

    public static final String TAG;

    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }

    private Context mContext;

    //Dynamic Data Object
    private DynamicDataObject dynamicDataObject;
    private AppMain appMain;
    private ItemDynamicForm mItemDynamicForm = null;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>(); //store temp table value
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>(); //Store All Object Row Index
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private AppAsyncTask appAsyncTask;
    private boolean isNew = false;
    private boolean isSysRecovery = false;
    private int intSysRecoveryPage = -1;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();
    private HashMap<String, Integer> mapCalcObject = new HashMap<>();
    /*For Calc Leave Hours*/
    private String sItemLVFieldID_Hours = "leave_hours";
    /*For Calc OverTime Hours*/
    private String sItemOTFieldID_Hours = "ot_hours";
    private String sItemOTFieldID_Type = "ot_type";
    private String sCalc_info = "";

    //Form Data
    private String strJobSN;
    private ItemJobForm itemJobForm;
    private ItemJobForm itemJobForm_CrashRecover;
    private String mTableMinRowsError;
    private ItemAppStatus mNumberFieldError;
    private String[] mTextDot;

    private boolean isCrashRecoverCheck = true;
    private List<String> lstProcLoading = new ArrayList<>();

    /**
     * Collects every field and table cell into form values and reports whether the form is
     * complete. A failed number check returns emNumberFail at once, so later fields are not read
     * and the attachment and file lists stay partly filled. With isCheckMsg set, nothing is
     * written back to itemJobForm.
     */
    private AppBaseActivity.emChkDynamicReportStatus checkFormData (boolean isEmptyID, boolean isCheckMsg, boolean isCheckNumber) {
        AppBaseActivity.emChkDynamicReportStatus emStatus = AppBaseActivity.emChkDynamicReportStatus.emFalse;
        // Click counts are refreshed before any early return, so they are updated even when the
        // form itself is rejected.
        dynamicDataObject.setCountOnClick(lstObject, mapObjectIdx);
        Iterator<ItemDynamicObject> itObject;
        // Both error holders are reset on every call, so callers only ever see errors from the
        // latest check.
        mNumberFieldError = null;
        mTableMinRowsError = null; //table min rows error message
        if(this.itemJobForm==null) {
            return AppBaseActivity.emChkDynamicReportStatus.emFail;
        }
        // Unless empty IDs are allowed, a form without a form id or job sn is marked "E" and
        // rejected before any field is read.
        if(isEmptyID==false) {
            if(isEmptyTrimString(this.itemJobForm.getForm_id())==true || isEmptyTrimString(this.itemJobForm.getJob_sn())==true) {
                this.itemJobForm.setIsFinish("E");
                return AppBaseActivity.emChkDynamicReportStatus.emFail;
            }
        }

        // These lists are rebuilt from the current views on each call, so an attachment removed
        // from a view is not carried over.
        this.lstFormAttach.clear();
        this.lstItemAppFile.clear();
        List<ItemJobFormValue> lstValues = new ArrayList<>();
        boolean isFinish = true;
        itObject = lstObject.iterator();
        while (itObject.hasNext()) {
            ItemDynamicObject itemObject = itObject.next();
            ItemJobFormValue itemFormValue = new ItemJobFormValue();
            itemFormValue.setItem_id(itemObject.getObject_id());
            itemFormValue.setItem_type(itemObject.getObjectType());
            switch (itemObject.getObjectType()) {
                case NIS_DropDown:
                case DropDown:
                    EditText dropdownObject = (EditText) itemObject.getObject();
                    String strItemValue_dropdownObject = dropdownObject.getText().toString();
                    itemFormValue.setItem_value(strItemValue_dropdownObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_dropdownObject)==true) {
                        isFinish = false;
                    }
                    break;
                case DatePicker:
                    EditText datepickerObject = (EditText) itemObject.getObject();
                    String strDateFormat = (String) datepickerObject.getTag(R.id.tag_dynamic_date_format);
                    String strItemValue_DatepickerObject = datepickerObject.getText().toString();
                    // When the picker has a display format, the stored return value is used
                    // instead of the shown text, and a missing one becomes "".
                    if (strDateFormat != null) {
                        strItemValue_DatepickerObject = (String) datepickerObject.getTag(R.id.tag_dynamic_return_value);
                        strItemValue_DatepickerObject = (strItemValue_DatepickerObject !=null)?strItemValue_DatepickerObject:"";
                    }
                    itemFormValue.setItem_value(strItemValue_DatepickerObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_DatepickerObject)==true) {
                        isFinish = false;
                    }
                    break;
                case MultiSelected:
                    EditText multiListObject = (EditText) itemObject.getObject();
                    String strItemValue_MultiListObject = multiListObject.getText().toString();
                    itemFormValue.setItem_value(strItemValue_MultiListObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_MultiListObject)==true) {
                        isFinish = false;
                    }
                    break;
                case SingleSelected:
                    EditText singleListObject = (EditText) itemObject.getObject();
                    String strItemValue_SingleListObject = singleListObject.getText().toString();
                    itemFormValue.setItem_value(strItemValue_SingleListObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_SingleListObject)==true) {
                        isFinish = false;
                    }
                    break;
                case Edittext:
                    EditText editObject = (EditText) itemObject.getObject();
                    String strItemValue_EditObject = (String) editObject.getText().toString();
                    itemFormValue.setItem_value(strItemValue_EditObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_EditObject)==true) {
                        isFinish = false;
                    }
                    break;
                case Number:
                    EditText numberObject = (EditText) itemObject.getObject();
                    String strItemValue_NumberObject = "";
                    // If the text cannot be converted, it is kept as typed and is still stored as
                    // the field value.
                    try {
                        strItemValue_NumberObject = numberObject.getText().toString();
                        strItemValue_NumberObject = AppUtility.convertNumberToString(strItemValue_NumberObject);
                        numberObject.setText(strItemValue_NumberObject);
                    } catch (NumberFormatException nfex) {
                        //Keep the text as entered
                    }
                    // Main-form numbers are validated with row 0, while table cells pass their
                    // 1-based row, so an error can tell the two apart.
                    if(isCheckNumber==true) {
                        //Check Number Properties
                        ItemAppDynamicNumAttrs itemAppFieldNumCheck = (ItemAppDynamicNumAttrs) numberObject.getTag(R.id.tag_num_attr);
                        ItemAppStatus itemStatus = dynamicDataObject.validateNumber(itemObject.getObject_name(), numberObject.getText().toString(), itemAppFieldNumCheck, 0);
                        if (isStringEqualsIgnoreCase(itemStatus.getStatus(), "-1") == true) {
                            this.mNumberFieldError = itemStatus;
                            return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
                        }
                    }
                    itemFormValue.setItem_value(strItemValue_NumberObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_NumberObject)==true) {
                        isFinish = false;
                    }
                    break;
                case Longadd:
                    EditText longaddObject = (EditText) itemObject.getObject();
                    // The saved value comes from the map tag, not the text box. With no tag, the
                    // value is "" and counts as empty when required.
                    ItemMap itemMap = (ItemMap)longaddObject.getTag(R.id.tag_Locate);
                    String strItemValue_LongaddObjectt = "";
                    if (itemMap!=null){
                        strItemValue_LongaddObjectt = itemMap.getReturnString();
                    }
                    if(isEmptyTrimString(strItemValue_LongaddObjectt)==true) {
                        if(isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true) {
                            isFinish = false;
                        }
                    }
                    itemFormValue.setItem_value(strItemValue_LongaddObjectt);
                    break;
                case Camera:
                    ImageView imageId = (ImageView) ((View)itemObject.getObject()).getTag(R.id.tag_image_view_main);
                    ItemFormAttach itemFormAttach;
                    String strItemValue_ImageObject = "";
                    if (imageId!=null) {
                        itemFormAttach = (ItemFormAttach) imageId.getTag(R.id.tag_image_data);
                        if (itemFormAttach!=null) {
                            strItemValue_ImageObject = itemFormAttach.getFile_id();
                            this.lstFormAttach.add(itemFormAttach);
                            // Only attachments found on the image view are collected, so an image
                            // slot without data adds nothing to lstFormAttach.
                            itemFormValue.setItem_source(itemFormAttach.getItem_source());
                        }
                    }
                    strItemValue_ImageObject = (strItemValue_ImageObject!=null)?strItemValue_ImageObject:"";
                    itemFormValue.setItem_value(strItemValue_ImageObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_ImageObject)==true) {
                        isFinish = false;
                    }
                    break;
                case Signature:
                    ImageView imageSign = (ImageView) ((View)itemObject.getObject()).getTag(R.id.tag_image_view_main);
                    String strItemValue_SignObject = "";
                    String strItemSignFileType = "";
                    if(imageSign!=null) {
                        strItemValue_SignObject = (String) imageSign.getTag(R.id.tag_sinature_data);
                        strItemSignFileType = (String) imageSign.getTag(R.id.tag_sinature_type);
                    }
                    strItemValue_SignObject = (strItemValue_SignObject !=null)?strItemValue_SignObject:"";
                    // A missing signature type defaults to "2", which never gets the type "1"
                    // exemption below.
                    strItemSignFileType = (strItemSignFileType!=null)?strItemSignFileType:"2";
                    itemFormValue.setItem_value(strItemValue_SignObject);
                    // In a message-only check, a required signature of type "1" may be empty and
                    // still count as finished. A full check never allows that.
                    if(isCheckMsg==true) {
                        if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_SignObject)==true && isStringEqualsIgnoreCase(strItemSignFileType, "1")==false) {
                            isFinish = false;
                        }
                    } else {
                        if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_SignObject)==true) {
                            isFinish = false;
                        }
                    }
                    break;
                case File: {
                    View viewFile = (View)itemObject.getObject();
                    String strItemValue_FileObject = "";
                    if(viewFile != null) {
                        ItemAppFile itemAppFile = (ItemAppFile) viewFile.getTag(R.id.tag_file_view_filedata);
                        if (itemAppFile != null) {
                            strItemValue_FileObject = dynamicDataObject.describeFile(itemAppFile);
                            this.lstItemAppFile.add(itemAppFile);
                        }
                    }
                    // describeFile may give null, so the value is normalised to "" before the
                    // required check.
                    strItemValue_FileObject = (strItemValue_FileObject!=null)?strItemValue_FileObject:"";
                    itemFormValue.setItem_value(strItemValue_FileObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_FileObject)==true) {
                        isFinish = false;
                    }
                    break;
                }
                case QR_Code:
                default:
                    //Default EditText Value
                    EditText defaultObject = (EditText)itemObject.getObject();
                    String strItemValue_DefaultObject = defaultObject.getText().toString();
                    itemFormValue.setItem_value(strItemValue_DefaultObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_DefaultObject)==true) {
                        isFinish = false;
                    }
                    break;
            }

            /*For Calc Leave Hours*/
            if(itemObject.getObject_field_id().equalsIgnoreCase(sItemLVFieldID_Hours)==true) {
                String strItemValue = itemFormValue.getItem_value();
                if(isEmptyTrimString(strItemValue)==false) {
                    float fCheckHours = 0;
                    try {
                        fCheckHours = Float.valueOf(strItemValue);
                    } catch (Exception ex) {
                    }
                    if(fCheckHours<=0) {
                        isFinish = false;
                    }
                } else {
                    isFinish = false;
                }
            }

            /*For Calc OverTime Hours*/
            if(itemObject.getObject_field_id().equalsIgnoreCase(sItemOTFieldID_Hours)==true) {
                String strItemValue = itemFormValue.getItem_value();
                if(isEmptyTrimString(strItemValue)==false) {
                    float fCheckHours = 0;
                    try {
                        fCheckHours = Float.valueOf(strItemValue);
                    } catch (Exception ex) {
                    }
                    if(fCheckHours<=0) {
                        isFinish = false;
                    }
                } else {
                    isFinish = false;
                }
            }

            lstValues.add(itemFormValue);
        }

        /*Table Array*/
        Iterator<Map.Entry<String, ItemDynamicTable>> it = mapTableValue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ItemDynamicTable> pair = it.next();
            ItemDynamicTable itemTable = pair.getValue();
            List<ItemDynamicTableRow> lstRows = itemTable.getTb_row();
            // A table with no row list adds nothing here, but the minimum-row check below can
            // still fail it.
            if(lstRows!=null) {
                for (int i = 0; i < lstRows.size(); i++) {
                    List<ItemDynamicTableCol> lstColumns = lstRows.get(i).getRow_col();
                    for (ItemDynamicTableCol itemCol : lstColumns) {
                        //Check Other Required Column is empty
                        if(isStringEqualsIgnoreCase(itemCol.getCol_isRequired(), "Y")==true) {
                            if(isEmptyTrimString(itemCol.getCol_value())==true) {
                                isFinish = false;
                            }
                        }

                        if(isCheckNumber==true) {
                            if (itemCol.getCol_type() == ItemDynamicItems.ItemType.Number) {
                                //Check Number Properties
                                ItemAppDynamicNumAttrs tableColStatus = null;
                                // A number column without its own attributes is still validated,
                                // with null attributes.
                                if(dynamicDataObject.getNumAttrs()!=null) {
                                    if(dynamicDataObject.getNumAttrs().containsKey(itemCol.getCol_id())==true) {
                                        tableColStatus = dynamicDataObject.getNumAttrs().get(itemCol.getCol_id());
                                    }
                                }
                                ItemAppStatus itemStatus = dynamicDataObject.validateNumber(itemCol.getCol_name(), itemCol.getCol_value(), tableColStatus, i+1);
                                if(isStringEqualsIgnoreCase(itemStatus.getStatus(), "-1")==true)
                                {
                                    this.mNumberFieldError = itemStatus;
                                    return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
                                }
                            }
                        }

                        //Add To FormValue
                        ItemJobFormValue itemFormValue = new ItemJobFormValue();
                        itemFormValue.setItem_id(itemCol.getCol_id());
                        itemFormValue.setItem_type(itemCol.getCol_type());
                        itemFormValue.setItem_value(itemCol.getCol_value());
                        itemFormValue.setItem_source(itemCol.getCol_itemsource());
                        // Row numbers are 1-based, for example the third row is stored as row_sn
                        // 3.
                        itemFormValue.setRow_sn(i + 1);
                        lstValues.add(itemFormValue);
                    }
                }
            }
        }
        /*ETable Array*/
        this.mTableMinRowsError = TableRowValidator.getTableValidationMessage(this.mContext, this.mItemDynamicForm, this.mapTableValue);
        if(AppUtility.isEmptyString(this.mTableMinRowsError) == false) {
            isFinish = false;
        }

        // Message-only checks stop here, so app_value, the relation code and the finish flag are
        // left as they were.
        if(isCheckMsg==true) {
            //Check Form Value Only
            if(isFinish==true) {
                emStatus = AppBaseActivity.emChkDynamicReportStatus.emTrue;
            } else {
                emStatus = AppBaseActivity.emChkDynamicReportStatus.emFalse;
            }
            return emStatus;
        }

        // Values are stored before the finish flag, so an unfinished form still keeps its partial
        // data.
        this.itemJobForm.setApp_value(lstValues);
        updateRelationCustcode(this.itemJobForm);
        if(isFinish==true) {
            this.itemJobForm.setIsFinish("Y");
            emStatus = AppBaseActivity.emChkDynamicReportStatus.emTrue;
        } else {
            this.itemJobForm.setIsFinish("N");
            emStatus = AppBaseActivity.emChkDynamicReportStatus.emFalse;
        }
        return emStatus;
    }

    /**
     * Offers crash recovery only when the cached form matches this form id and job sn, and only
     * for report positions. Any other case clears the batch cache and shows fresh data.
     */
    private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition emCachePosition) {
        boolean isHaveCache = false;
        boolean isDataUpdate = false;
        ItemAppFormTempData itemCache = getCacheFormData();
        if(itemCache!=null) {
            isDataUpdate = isStringEqualsIgnoreCase(itemCache.getIs_DataUpdate(), "Y");
            this.itemJobForm_CrashRecover = ItemJobForm.convStringToItem(itemCache.getForm_data());
            if(this.itemJobForm_CrashRecover!=null) {
                if (itemCache.getForm_id().equalsIgnoreCase(this.mItemDynamicForm.getForm_id()) &&
                        itemCache.getJob_sn().equalsIgnoreCase(this.strJobSN)) {
                    isHaveCache = true;
                } else {
                    isHaveCache = false;
                }

                if(isHaveCache==true) {
                    switch (emCachePosition) {
                        case report:
                        case report_job:
                        case report_jobassign_normal:
                        case report_jobassign_sign:
                            // A new form only restores a cache that was also saved as new.
                            if(this.isNew==true) {
                                if (isStringEqualsIgnoreCase(itemCache.getIs_new(), "Y")==false) {
                                    isHaveCache = false;
                                }
                            } else {
                                // An existing form only restores a cache that was not saved as new
                                // and has the same reply code.
                                if (isStringEqualsIgnoreCase(itemCache.getIs_new(), "Y")==false) {
                                    //Check reply code
                                    if(this.itemJobForm.getReply_code().equalsIgnoreCase(itemJobForm_CrashRecover.getReply_code())==false) {
                                        isHaveCache = false;
                                    }
                                } else {
                                    isHaveCache = false;
                                }
                            }
                            break;
                        default:
                            isHaveCache = false;
                            break;
                    }
                }
            }
        }
        // Set before either branch, so the recovery check runs once, whichever path is taken.
        this.isCrashRecoverCheck = false;
        if(isHaveCache==true) {
            showComfirmRecoverData(itemCache.getBpm_flow_id(), isDataUpdate);
        } else {
            clearBatchTableCache();
            showData(null);
        }
    }

    /**
     * A form whose earlier send failed first checks its reply code with the server, rather than
     * being sent again straight away.
     */
    private void chkSignFormStatus() {
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "chkSignFormStatus");
        if(this.itemJobForm.getApp_isSendFail().equalsIgnoreCase("Y")) {
            appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CheckReplyCodes)
                    .execute(new String[]{this.itemJobForm.getReply_code()});
        } else {
            sentFormData();
        }
    }

    private void clearBatchTableCache() {
        //Clear batch temp data
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
        AppUtility.dataprocess.clearAttachCacheByType(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
    }

    /**
     * Removes the cached bundle kept under the batch page's tag.
     */
    private void clearBundleData() {
        appMain.removeCacheDataByType(report_dynamicpage_batch.TAG, false, 0);
    }

    private void clearCacheFormData () {
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
        AppUtility.dataprocess.clearCrashCache();
    }

    /**
     * Requires mapCalcObject to hold the leave-hours index. The hours are reset to "0" and the
     * stored calculation info is dropped with them.
     */
    private void clearCalcLeaveHours() {
        final TextView objectLVHours = (EditText)lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours).intValue()).getObject();
        if(objectLVHours!=null) {
            objectLVHours.setText("0");
        }
        this.sCalc_info = "";
        if(this.itemJobForm!=null) {
            this.itemJobForm.setCalc_info(null);
        }
    }

    /**
     * Requires both overtime entries in mapCalcObject. Hours reset to "0" and the type is emptied,
     * while calculation info is left as it is.
     */
    private void clearCalcOTHours() {
        final TextView objectOTHours = (EditText)lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours).intValue()).getObject();
        final TextView objectOTType = (EditText)lstObject.get(mapCalcObject.get(sItemOTFieldID_Type).intValue()).getObject();
        if(objectOTHours!=null) {
            objectOTHours.setText("0");
        }
        if(objectOTType!=null) {
            objectOTType.setText("");
        }
    }

    /**
     * Resets all system-recovery state along with the cache saved for this activity level, so a
     * later start does not resume a stale page.
     */
    private void clearSystemReleaseCache () {
        this.isSysRecovery = false;
        this.intSysRecoveryPage = -1;
        this.lstSysRecoveryItemKey.clear();
        appMain.removeCacheDataByType(TAG, true, this.iActivityLevel);
    }

    private void closeLoadingdialog () {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading(); //Close Loading
            }
        });
    }

    /**
     * Only closes loading for a step that registered it. Once no steps remain, all loading is
     * cleared, even if this step was never listed.
     */
    private void closeLocalLoading(emProcLoading itemProcLoading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading="+itemProcLoading.name());
        if(this.lstProcLoading.contains(itemProcLoading.name())==true) {
            this.lstProcLoading.remove(itemProcLoading.name());
            closeLoading();
        }
        if(this.lstProcLoading.size()<=0) {
            clearAllLoading();
        }
    }

    /**
     * Builds the page indicator with a filled dot at the current page. For example, three pages
     * with page 1 give "○ ● ○ ". An index out of range gives all hollow dots.
     */
    private String creatDotString (int iCurPager) {
        int iSize = this.mTextDot.length;
        String strText = "";
        for(int i=0; i<iSize; i++) {
            if(i==iCurPager) {
                this.mTextDot[i] = "● ";
            } else {
                this.mTextDot[i] = "○ ";
            }
            strText += this.mTextDot[i];
        }
        return strText;
    }
}
