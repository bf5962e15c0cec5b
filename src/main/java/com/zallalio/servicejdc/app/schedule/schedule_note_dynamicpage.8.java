package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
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
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class schedule_note_dynamicpage extends AppBaseActivity implements  LocationCallback2, AttachImageHost {
    private DynamicDataObject dynamicDataObject;
    private ItemJobForm itemJobForm;

    // 暂存资料还原表单功能益字段及方法 STEP1.
    private ItemJobForm itemJobForm_CrashRecover;     // 欲恢复上一笔表单资料

    private HashMap<String,ItemFormAttach> mapFormAttach_Server = new HashMap<>();         // 1.SERVER端图档
    private HashMap<String,ItemFormAttach> mapFormAttach_FromServer_PreFill = null;

    private boolean isCrashRecoverCheck = true;       // true=尚未检查暂存资料复原
    private ImageFileUtility imageFileUtility;
    private String strJobSN;
    private List<String> lstProcLoading = new ArrayList<>();    // 纪录当前在等待的读取，待读取完成后再统一开放使用者介面
    private AppMain appMain;

    public static final String TAG;

    private Context mContext;
    private ItemAppStatus mNumberFieldError;
    private String mTableMinRowsError;
    private String[] mTextDot;
    private ItemDynamicForm mItemDynamicForm = null;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    boolean isNew = true;
    private boolean isSysRecovery = false;
    private int intSysRecoveryPage = -1;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();

    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }

    /**
     * Builds the form's answer list from the on-screen widgets and table rows and checks the
     * required fields. With isPreCheck true it only reports emTrue or emFalse and leaves
     * itemJobForm alone. Otherwise it stores the values on the form and sets isFinish to "Y" or
     * "N". A number that fails validation returns emNumberFail at once, and mNumberFieldError
     * holds the message.
     */
    private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean isDelete, boolean isPreCheck, boolean isChkNumber) {
        // Both error holders are reset on every call, so a message left from an earlier check
        // cannot reach the caller after this check passes.
        mNumberFieldError = null;
        mTableMinRowsError = null;
        dynamicDataObject.setCountOnClick( this.lstObject, this.mapObjectIdx );

        if (itemJobForm == null) {
            // itemJobForm is null
            return emChkDynamicReportStatus.emFail;
        }

        if (!isDelete) {
            if (isEmptyTrimString(itemJobForm.getForm_id()) ||
                    isEmptyTrimString(itemJobForm.getJob_sn())) {
                // form_id, job_sn is null
                itemJobForm.setIsFinish("E");
                // When form_id or job_sn is blank the form is marked "E". No other path uses that
                // state, and deletes skip this check.
                return emChkDynamicReportStatus.emFail;
            }
        }

        try {
            String itemValue = "";
            // Missing required fields and widgets of the wrong type do not stop the loop; they
            // only set this flag to 0. As a result every field is still collected into lstValue.
            int intChkResult = 1; // 1 = OK , 0 = Fail

            // This is rebuilt on each call because clearDataImageFromServer compares the server
            // files against this list. A stale entry would keep a deleted photo's file on disk.
            lstFormAttach.clear();  // 每次检查都做清空，把实际显示的照片放进来比较正确

            List<ItemJobFormValue> lstValue = new ArrayList<>();

            for (ItemDynamicObject item : lstObject) {
                itemValue = "";
                ItemJobFormValue itemObjValue = new ItemJobFormValue();
                itemObjValue.setItem_id(item.getObject_id());
                itemObjValue.setItem_type(item.getObjectType());

                switch (item.getObjectType()) {
                    case Edit:    // edit
                        if (item.getObject() instanceof EditText) {
                            EditText item_value = (EditText) item.getObject();
                            String item_dateformat = (String) item_value.getTag(R.id.tag_dynamic_date_format);
                            String item_dateformatoriginal = item_value.getText().toString();
                            String datereturnvalue = (String) item_value.getTag(R.id.tag_dynamic_return_value);
                            // A date field shows formatted text, so its stored value comes from
                            // the return-value tag. If that tag is absent the value is empty, even
                            // when text is shown.
                            if( item_dateformat != null ) {
                                itemValue = ( datereturnvalue != null ) ? datereturnvalue : "";
                            }else{
                                itemValue = item_dateformatoriginal;
                            }
                            itemObjValue.setItem_value(itemValue);
                            if ( isStringEqualsIgnoreCase( item.getObject_required(), "Y" ) && isEmptyTrimString( itemValue ) ) {
                                intChkResult = 0;
                            }
                        } else {
                            intChkResult = 0;
                        }
                        break;

                    case Number:    // Number
                        if (item.getObject() instanceof EditText) {
                            EditText item_value = (EditText) item.getObject();
                            try {
                                itemValue = item_value.getText().toString();
                                itemValue = AppUtility.convertNumberToString(itemValue);
                                // The normalized number is written back into the field, so the
                                // screen shows the same string that gets saved. If the conversion
                                // throws, the raw text is kept.
                                item_value.setText(itemValue);
                            }catch (NumberFormatException e){}

                            if( isChkNumber ) {
                                ItemAppDynamicNumAttrs itemNumAttr = (ItemAppDynamicNumAttrs) item_value.getTag(R.id.tag_num_attr);
                                // The last argument is the row number used in the message. 0 means
                                // a top-level field, and table cells pass their 1-based row.
                                ItemAppStatus iReturn =  dynamicDataObject.validateNumber( item.getObject_name(), item_value.getText().toString(), itemNumAttr,0 );
                                if( isStringEqualsIgnoreCase(iReturn.getStatus(),"-1")){
                                    mNumberFieldError = iReturn;
                                    return emChkDynamicReportStatus.emNumberFail;
                                }
                            }

                            itemObjValue.setItem_value(itemValue);
                            if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(itemValue)) {
                                intChkResult = 0;
                            }
                        } else {
                            intChkResult = 0;
                        }
                        break;

                    case File: // File
                        if (item.getObject() instanceof View) {
                            View fileView = (View) item.getObject();
                            ItemAppFile itemAppFile = (fileView != null) ? (ItemAppFile) fileView.getTag(R.id.tag_file_view_filedata) : null;
                            String item_value = "";
                            if( itemAppFile != null ) {
                                item_value = dynamicDataObject.describeFile(itemAppFile);
                                lstItemAppFile.add(itemAppFile);
                            }
                            itemValue = (item_value != null) ? item_value : "";

                            itemObjValue.setItem_value(itemValue);
                            if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(itemValue)) {
                                intChkResult = 0;
                            }
                        } else {
                            intChkResult = 0;
                        }
                        break;

                    case Signature:
                        // A signature type of "1" lets a required signature stay empty during the
                        // pre-check only. The final check still requires a value. A missing type
                        // tag falls back to "2".
                        String itemSinatureType = "2";

                        if (item.getObject() instanceof View) {
                            View sigattachImg = (View) item.getObject();
                            ImageView imgSigView = (sigattachImg != null) ? (ImageView) sigattachImg.getTag(R.id.tag_image_view_main) : null;

                            if( imgSigView != null ) {
                                itemValue = (String) imgSigView.getTag(R.id.tag_sinature_data);
                                itemSinatureType = (String) imgSigView.getTag(R.id.tag_sinature_type);
                            }
                            itemValue = (itemValue != null) ? itemValue : "";
                            itemSinatureType = (itemSinatureType != null) ? itemSinatureType : "2";
                            itemObjValue.setItem_value(itemValue);
                            if (isPreCheck) {
                                if (isStringEqualsIgnoreCase(item.getObject_required(), "Y")
                                        && isEmptyTrimString(itemValue) && !isStringEqualsIgnoreCase(itemSinatureType, "1")) {
                                    intChkResult = 0;
                                }
                            }else{
                                if (isStringEqualsIgnoreCase(item.getObject_required(), "Y")
                                        && isEmptyTrimString(itemValue)){
                                    intChkResult = 0;
                                }
                            }
                        } else {
                            intChkResult = 0;
                        }
                        break;
                    case Photo:
                        if (item.getObject() instanceof View) {
                            View photoattachImg = (View) item.getObject();
                            ImageView imgPhotoSig = (photoattachImg != null) ? (ImageView) photoattachImg.getTag(R.id.tag_image_view_main) : null;
                            ItemFormAttach item_value = (imgPhotoSig != null) ? (ItemFormAttach) imgPhotoSig.getTag(R.id.tag_image_data) : null;
                            String attach_id = (item_value != null) ? item_value.getFile_id() : "";
                            if (item_value != null) {
                                // Displayed photos are collected here so the files linked to them
                                // are saved along with the form.
                                lstFormAttach.add(item_value);    // 照片部分要把关联档加入外层在存下档案
                                itemObjValue.setItem_source(item_value.getItem_source());
                            }
                            itemValue = (attach_id != null) ? attach_id : "";
                            itemObjValue.setItem_value(itemValue);
                            if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(itemValue)) {
                                intChkResult = 0;
                            }
                        } else {
                            intChkResult = 0;
                        }

                        break;
                    case LocateAddr: // Location
                        if (item.getObject() instanceof EditText) {
                            EditText item_value = (EditText) item.getObject();
                            if (item_value.getTag(R.id.tag_Locate) instanceof ItemMap) {
                                ItemMap item_map = (ItemMap) item_value.getTag(R.id.tag_Locate);
                                // A location is valid only when an ItemMap is attached to the tag.
                                // Typed text alone gives an empty value, which counts as unfilled
                                // when the field is required.
                                itemValue = (item_map != null) ? item_map.getReturnString() : "";
                            }

                            // 判断必填回传空字串要视为未填
                            if (isEmptyTrimString(itemValue) &&
                                    isStringEqualsIgnoreCase(item.getObject_required(), "Y")) {
                                intChkResult = 0;
                            }

                            itemObjValue.setItem_value(itemValue);
                        } else {
                            intChkResult = 0;
                        }
                        break;
                    // Multi-select spinners and every unlisted type are read as the plain text of
                    // an EditText.
                    case MultipleSelectSpinner: // spinner
                    default:
                        if (item.getObject() instanceof EditText) {
                            EditText item_value = (EditText) item.getObject();
                            itemValue = item_value.getText().toString();
                            itemObjValue.setItem_value(itemValue);
                            if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(itemValue)) {
                                intChkResult = 0;
                            }
                        } else {
                            intChkResult = 0;
                        }
                        break;
                }

                lstValue.add(itemObjValue);
            }

            // ==== 新设计-泳道区处理栏位回传值
            for (Map.Entry<String, ItemDynamicTable> ite : mapTableValue.entrySet()) {
                if( ite.getValue() == null ) continue;
                if (ite.getValue() instanceof ItemDynamicTable) {
                    List<ItemDynamicTableRow> dyrow = ite.getValue().getTb_row();           // 取得表格
                    if (dyrow != null) {
                        for (int i = 0; i < dyrow.size(); i++) {
                            List<ItemDynamicTableCol> lsColObj = dyrow.get(i).getRow_col();      // 栏位集合

                            for (ItemDynamicTableCol ColObj : lsColObj) {

                                // ========= 必输栏位检查 =============
                                if (ColObj.getCol_isRequired().equalsIgnoreCase("Y") && isEmptyTrimString(ColObj.getCol_value())) {
                                    intChkResult = 0;
                                }
                                // ========= 输入数字型态处理 ===========
                                if( isChkNumber ) { // 判断是否需要验证数字栏位
                                    if (ColObj.getCol_type() == ItemDynamicItems.ItemType.Number) {       // 数字型态
                                        // The number attributes for table cells are looked up by
                                        // column id in the shared map. A missing entry passes null
                                        // to the validator.
                                        ItemAppDynamicNumAttrs itemNumAttr = (dynamicDataObject.getNumAttrs() != null && dynamicDataObject.getNumAttrs().containsKey(ColObj.getCol_id())) ? (ItemAppDynamicNumAttrs) dynamicDataObject.getNumAttrs().get(ColObj.getCol_id()) : null;
                                        ItemAppStatus iReturn = dynamicDataObject.validateNumber(ColObj.getCol_name(), ColObj.getCol_value(), itemNumAttr, (i + 1));
                                        if (isStringEqualsIgnoreCase(iReturn.getStatus(), "-1")) {
                                            mNumberFieldError = iReturn;
                                            return emChkDynamicReportStatus.emNumberFail;
                                        }
                                    }
                                }
                                ItemJobFormValue srlvalue = new ItemJobFormValue();
                                srlvalue.setItem_id(ColObj.getCol_id());
                                srlvalue.setItem_type(ColObj.getCol_type());
                                srlvalue.setItem_value( ColObj.getCol_value() );
                                srlvalue.setItem_source(ColObj.getCol_itemsource());
                                // Row numbers start at 1 and sit alongside the column id, so the
                                // same column in different rows stays distinct in lstValue.
                                srlvalue.setRow_sn(i + 1);
                                lstValue.add(srlvalue);
                            }
                        }
                    }
                } else {
                    intChkResult = 0;
                }
            }       // mapTableValue-for

            // 表格内项目最少／最多笔数检查
            mTableMinRowsError = TableRowValidator.getTableValidationMessage(mContext, mItemDynamicForm, mapTableValue);
            if (!AppUtility.isEmptyString(mTableMinRowsError)) {
                intChkResult = 0;
            }

            if (isPreCheck) {
                if (intChkResult == 0) return emChkDynamicReportStatus.emFalse;
                return emChkDynamicReportStatus.emTrue;
            } else {
                itemJobForm.setApp_value(lstValue);
                // This runs before the finish flag is set, so both complete and incomplete forms
                // get it.
                updateRelationCustcode(itemJobForm);
                if (intChkResult == 0) {
                    itemJobForm.setIsFinish("N");
                    return emChkDynamicReportStatus.emFalse;
                }
                itemJobForm.setIsFinish("Y");
                return emChkDynamicReportStatus.emTrue;
            }
        }catch (Exception e){
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "ERR=" + e.getMessage());
        }
        // Reached only when an exception is thrown. The form is left as "N" and the caller gets
        // emFail.
        itemJobForm.setIsFinish("N");
        return emChkDynamicReportStatus.emFail;
    }

    // ---- 暂存资料还原表单   STEP2. -----
    private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition emSource) {
        // 检查是否有上次未完成表单
        boolean isHave = false;     // 是否有暂存
        boolean isReg = false;      // 资料是否更新过
        ItemAppFormTempData itemTempData = getCacheFormData();
        if (itemTempData != null) {
            isReg = isStringEqualsIgnoreCase(itemTempData.getIs_DataUpdate(),"Y");  // 是否登记过
            itemJobForm_CrashRecover = ItemJobForm.convStringToItem(itemTempData.getForm_data());       // 系统异常纪录点表单资料
            if (itemJobForm_CrashRecover != null &&
                    itemTempData.getForm_id().equalsIgnoreCase(mItemDynamicForm.getForm_id()) &&
                    itemTempData.getJob_sn().equalsIgnoreCase(strJobSN)) {
                // form_id, job_sn都对上，符合表单性质
                isHave = true;
                switch (emSource) {
                    case report:
                    case report_job:     // 工作合单
                    case report_jobassign_normal:
                    case report_jobassign_sign:
                        if (isNew) {
                            // 本次是新建 , 但是暂存表单资料为编辑
                            if (!isStringEqualsIgnoreCase(itemTempData.getIs_new(), "Y")) {
                                isHave = false;
                            }
                        } else if (isStringEqualsIgnoreCase(itemTempData.getIs_new(), "Y")
                                || !itemJobForm.getReply_code().equalsIgnoreCase(itemJobForm_CrashRecover.getReply_code())) {
                            // 本次是编辑 , 但是暂存表单资料为新建 , 或资料号不同
                            isHave = false;
                        }
                        break;
                    default:
                        isHave = false;
                        break;
                }
            }
        }

        // This is cleared before either branch, so the restore prompt is offered at most once per
        // entry.
        isCrashRecoverCheck = false;    // 每次进入后第一次才判断

        if (isHave) {
            showComfirmRecoverData(itemTempData.getBpm_flow_id(), isReg);
        } else {
            // With no usable cache, the batch cache is dropped and the form is shown empty.
            // showData must run on both paths, otherwise no dialog appears.
            clearBatchTableCache();
            showData(null);   // 有暂存表单或是无暂存表单返回时都要启动, 否则会没弹框
        }
    }

    private void clearBatchTableCache() {
        // 连续签收功能
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
        AppUtility.dataprocess.clearAttachCacheByType(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
    }

    private void clearBundleData(){
        // 连续签收关闭 batch (tag) / bundle (key)
        appMain.removeCacheDataByType(report_dynamicpage_batch.TAG,false,0);
    }

    private void clearCacheFormData() {
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
        AppUtility.dataprocess.clearTempFormData();
    }

    /**
     * Deletes local copies of server-downloaded images that no longer appear in the current form
     * or table attachments. Files linked to pre-filled fields are never deleted. lstFormAttach
     * must already be filled by checkFormData.
     */
    private void clearDataImageFromServer() {
        closeLoading();

        HashMap<String,ItemFormAttach> mapItemFormAttach_server = mapFormAttach_Server;
        HashMap<String,ItemFormAttach> mapFormAttach_Fromserver = joinFormAttachToMap(lstFormAttach, mapTableAttach);

        // 比对内容
        for (Map.Entry<String,ItemFormAttach> ite : mapItemFormAttach_server.entrySet()) {
            ItemFormAttach iffileattach_server = ite.getValue();

            // ---- 过滤关联档不可删除图档
            if ( mapFormAttach_FromServer_PreFill.containsKey( iffileattach_server.getFile_id() ) ) {       // 判断是否存在栏位关联档
                continue;
            }

            if( iffileattach_server.getApp_is_download().equalsIgnoreCase("Y")) {    // 有从外部下载来的图片
                if( mapFormAttach_Fromserver.containsKey( iffileattach_server.getFile_id() ) ){
                }else{
                    // 删除档案（已从server端下载到本机，且在本次的记录表中找不到此图片，表示使用者已删除）
                    imageFileUtility.deleteAllPhoto(iffileattach_server.getAtt_path());
                }
            }
        }
    }   // clearDataImageFromServer-end

    /**
     * Resets the recovery state and removes this activity's cache entry for its own level.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        intSysRecoveryPage = -1;
        lstSysRecoveryItemKey.clear();
        appMain.removeCacheDataByType(TAG, true,iActivityLevel);
    }

    /**
     * Wraps closeLoading in runOnUiThread, so it can be called from a background thread.
     */
    private void closeLoadingdialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    /**
     * Closes one named loading step at most once. The overlay is fully cleared only after every
     * pending step in lstProcLoading has finished. An unknown name does not decrement anything.
     */
    private void closeLocalLoading( emProcLoading emName ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"closeLocalLoading=" + emName.name() );
        if( lstProcLoading.contains(emName.name())){
            lstProcLoading.remove(emName.name());
            closeLoading();
        }

        if( lstProcLoading.size() <= 0 ) clearAllLoading();
    }

    /**
     * Builds the page indicator with a filled dot at idx and hollow dots elsewhere. For example,
     * idx 1 of 3 gives "○ ● ○ ". An idx outside the range gives all hollow dots. It also
     * overwrites mTextDot.
     */
    private String creatDotString(int idx) {
        String szTmp = "";
        for (int i = 0; i < mTextDot.length; i++) {
            if( i == idx ){
                mTextDot[i] = "●" + " ";
            } else {
                mTextDot[i] = "○" + " ";
            }
            szTmp += mTextDot[i];
        }
        return szTmp;
    }

}
