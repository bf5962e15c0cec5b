package com.zallalio.servicejdc.app.schedule.ctform;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.schedule.util.ScheduleCTUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class schedule_form_product_survey extends AppBaseActivity {
    public enum NowApiJobStatus {get_forms, send_forms, getFormDataByReplyID, get_image, syncDB,syncDBPermission, fillPreImage ,none}
    public enum emProcLoading{setUpBatchTable,showEidtBatchView}
    public enum emFormEditType{job_form, job_optional_form,job_optional_edit,job_optional_copy}
    //UI Object
    private ListView lvData;
    private SearchView svSearch;
    private TextView headerView;

    //object
    private schedule_form_product_survey_Adapter mSchedule_form_product_survey_Adapter;
    private DynamicDataObject dynamicDataObject;
    private ItemJobForm itemJobForm,itemJobForm_CrashRecover;
    private String strFormID;
    private EditText edtSurveyId, edtSurveyDttm, edtCustName;
    private Context mContext;
    private HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String> mapProductSurveyField = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();//觀察EditText的異動
    private int intFlowID;
    private boolean isFlow=false;
    private boolean isDataUpdate=false;
    boolean isOnlySyncDB=false;
    private AlertDialogHelper alertDialogHelper;
    private boolean isNewFlag=false;
    private boolean isCrashRecover=false;
    private boolean isCreshTableRecover=false;
    private String sTableSectionSN;


    /**
     * Builds the form view group by group and section by section, and records which item id
     * carries each known product-survey field in mapProductSurveyField. A later duplicate field id
     * overwrites the earlier item id.
     */
    public void setDynamicView(List<ItemDynamicGroup> mLstData) {
        ItemDynamicItems items;
        ItemDynamicGroup group;
        ItemDynamicSections.SectionType Stype;
        // Busy is set from isNewFlag while views are built and is always reset to false at the
        // end, so it must not be left set if a new early return is added inside the loop.
        dynamicDataObject.setBusy(isNewFlag);
        for(int igp=0;igp<mLstData.size();igp++){
            group=mLstData.get(igp);
            for(int isec=0;isec<group.getSections().size();isec++){
                Stype= group.getSections().get(isec).getSection_type();
                switch (Stype){
                    case list:
                        List<ItemDynamicItems> mLstB = group.getSections().get(isec).getItems();
                        for (int idx = 0; idx < mLstB.size(); idx++){
                            items=mLstB.get(idx);
                            // An item counts as last only when it is the final item of the final
                            // section in its group, not of the whole form. A group whose last
                            // section is empty never marks any item as last.
                            boolean IsLastItem=(idx == mLstB.size() - 1&&isec==group.getSections().size()-1);
                            // Fields are only mapped for list items whose view was actually
                            // created, while table, relevance and crosstab sections map every
                            // matching item whatever was built.
                            if (dynamicDataObject.createItemView(items, IsLastItem, mapObjectIdx, lstObject,false,isFlow) != null) {
                                ScheduleCTUtility.emCTForm_z_ProductSurveyField emField = ScheduleCTUtility.emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(items.getItem_field_id());
                                if (emField != null) {
                                    mapProductSurveyField.put(emField, items.getItem_id());
                                    switch (emField) {
                                        case survey_id:
                                            // Only the three header fields (survey_id,
                                            // survey_dttm, cust_name) have their generated
                                            // EditText swapped for the activity's own field, so
                                            // later reads and writes go through edtSurveyId,
                                            // edtSurveyDttm and edtCustName. The containsKey check
                                            // guards the unboxing of mapObjectIdx.get, which would
                                            // throw on a missing key.
                                            if (mapObjectIdx.containsKey(items.getItem_id()) && lstObject.get(mapObjectIdx.get(items.getItem_id())) != null) {
                                                changeEditText((EditText) lstObject.get(mapObjectIdx.get(items.getItem_id())).getObject(), edtSurveyId);
                                                // The lstObject entry must point at the replacement
                                                // EditText after changeEditText, or the change
                                                // tracking in lstObject would keep watching the
                                                // discarded view.
                                                lstObject.get(mapObjectIdx.get(items.getItem_id())).setObject(edtSurveyId);
                                            }
                                            break;
                                        case survey_dttm:
                                            if (mapObjectIdx.containsKey(items.getItem_id()) && lstObject.get(mapObjectIdx.get(items.getItem_id())) != null) {
                                                changeEditText((EditText) lstObject.get(mapObjectIdx.get(items.getItem_id())).getObject(), edtSurveyDttm);
                                                lstObject.get(mapObjectIdx.get(items.getItem_id())).setObject(edtSurveyDttm);
                                            }
                                           break;
                                        case cust_name:
                                            if (mapObjectIdx.containsKey(items.getItem_id()) && lstObject.get(mapObjectIdx.get(items.getItem_id())) != null) {
                                                changeEditText((EditText) lstObject.get(mapObjectIdx.get(items.getItem_id())).getObject(), edtCustName);
                                                lstObject.get(mapObjectIdx.get(items.getItem_id())).setObject(edtCustName);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    // Table sections are built without mapObjectIdx and lstObject, so their items
                    // are not in the change-tracking list.
                    case table:
                        boolean IsLastSection=(isec==group.getSections().size()-1);
                        dynamicDataObject.createSectionViewSimple(group.getSections().get(isec), IsLastSection,false,isFlow,isCrashRecover);
                        mLstB = group.getSections().get(isec).getItems();
                        for (int idx = 0; idx < mLstB.size(); idx++){
                            items=mLstB.get(idx);
                            boolean IsLastIdx=(idx == mLstB.size() - 1)&&(isec==group.getSections().size()-1);
                            ScheduleCTUtility.emCTForm_z_ProductSurveyField emField = ScheduleCTUtility.emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(items.getItem_field_id());
                            if (emField != null) {
                                mapProductSurveyField.put(emField, items.getItem_id());
                            }
                        }
                        break;
                    case RelevanceObject:
                        boolean IsLastRel=(isec==group.getSections().size()-1);
                        dynamicDataObject.createSectionView(group.getSections().get(isec), IsLastRel, mapObjectIdx, lstObject,false,isFlow);
                        mLstB = group.getSections().get(isec).getItems();
                        for (int idx = 0; idx < mLstB.size(); idx++){
                            items=mLstB.get(idx);
                            boolean IsLastIdx=(idx == mLstB.size() - 1)&&(isec==group.getSections().size()-1);
                            ScheduleCTUtility.emCTForm_z_ProductSurveyField emField = ScheduleCTUtility.emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(items.getItem_field_id());
                            if (emField != null) {
                                mapProductSurveyField.put(emField, items.getItem_id());
                            }
                        }
                        break;
                    case Crosstabs:
                        boolean IsLastCrosstabs=(isec==group.getSections().size()-1);
                        dynamicDataObject.buildCrosstabView(group.getSections().get(isec), IsLastCrosstabs, mapObjectIdx, lstObject,false,isFlow);
                        mLstB = group.getSections().get(isec).getItems();
                        for (int idx = 0; idx < mLstB.size(); idx++){
                            items=mLstB.get(idx);
                            boolean IsLastIdx=(idx == mLstB.size() - 1)&&(isec==group.getSections().size()-1);
                            ScheduleCTUtility.emCTForm_z_ProductSurveyField emField = ScheduleCTUtility.emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(items.getItem_field_id());
                            if (emField != null) {
                                mapProductSurveyField.put(emField, items.getItem_id());
                            }
                        }
                        break;
                    case RelevanceTable:
                        boolean IsLastRelTable=(isec==group.getSections().size()-1);
                        dynamicDataObject.createReadOnlySectionView(group.getSections().get(isec), IsLastRelTable,false,isFlow,isCrashRecover);
                        mLstB = group.getSections().get(isec).getItems();
                        for (int idx = 0; idx < mLstB.size(); idx++){
                            items=mLstB.get(idx);
                            boolean IsLastIdx=(idx == mLstB.size() - 1)&&(isec==group.getSections().size()-1);
                            ScheduleCTUtility.emCTForm_z_ProductSurveyField emField = ScheduleCTUtility.emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(items.getItem_field_id());
                            if (emField != null) {
                                // The section serial is kept from the last read-only table section
                                // that holds a known survey field, so a later such section
                                // replaces an earlier one.
                                sTableSectionSN=group.getSections().get(isec).getSection_sn();
                                mapProductSurveyField.put(emField, items.getItem_id());
                            }
                        }
                        break;
                }
            }
        }
        dynamicDataObject.setBusy(false);
    }
    /**
     * The filter header is shown only while a search query is active and the unfiltered list is
     * not empty. It reports the total count against the filtered count.
     */
    public void setListHeadView(){
        if (lvData != null) {
            if (svSearch.getQuery().toString().equalsIgnoreCase("") ||
                    mSchedule_form_product_survey_Adapter.getOriginCount() == 0) {
                lvData.removeHeaderView(headerView);
            } else {
                headerView.setText(String.format(getResources().getString(R.string.schedule_manage_list_filter_message),
                        String.valueOf(mSchedule_form_product_survey_Adapter.getOriginCount()), String.valueOf(mSchedule_form_product_survey_Adapter.getCount())));
                // The header is added only once. Adding it again would place a second copy of the
                // same view in the list.
                if (lvData.getHeaderViewsCount() == 0) {
                    lvData.addHeaderView(headerView, null, false);
                }
            }
        }
    }
    public void showComfirmRecoverBatchTable(){
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.edit_batch_table_confirm)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag must be set before showData so the batch table is
                                // restored from its cache.
                                isCreshTableRecover=true;
                                showData(null);
                            }
                        });
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                clearBatchTableCache();
                showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }
    public void showComfirmRecoverData(final int aIntFlowID,final boolean aIsDataUpdate){
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_comfirm_formdata_recover)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itemJobForm=itemJobForm_CrashRecover;
                        intFlowID=aIntFlowID;
                        isNewFlag=false;
                        isDataUpdate=aIsDataUpdate;
                        // After a crash recovery the existing form data is kept and the form is
                        // not deleted first. itemJobForm is replaced by the recovered copy before
                        // showData runs.
                        isCrashRecover=true;//故障還原 不須先刪除單據
                        // When a batch-table cache also exists, a second question decides whether
                        // to restore it. Otherwise the form opens straight away.
                        if(isBatchHasCrashCache()) {
                            showComfirmRecoverBatchTable();
                        }else
                            showData(null);
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Declining recovery discards the batch-table cache but still opens the form with
                // the current itemJobForm.
                clearBatchTableCache();
                showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * With isRunDownLoad set, confirming starts the sync again. Otherwise it continues with the
     * given version list. Cancel always opens the form as it is, marked with the syncDB status
     * name.
     */
    public void showExtendError(List<ItemSqlite_ver> lstSqlite_ver, final boolean isRunDownLoad, final boolean isUpdateFormUseDB, String strChMessage){
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(strChMessage)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(isRunDownLoad){
                            callSyncDBData(strFormID);//重新下載
                        }else{
                            showDataBeforeCheckExtendDB(lstSqlite_ver, isUpdateFormUseDB);
                        }
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showData(NowApiJobStatus.syncDB.name());//仍進入表單

                    }
                })
                .show().setCanceledOnTouchOutside(false);
    }
    public void showExtendErrorFromDataChange(String strChMessage){
        // The flag is set before the dialog so that a later retry of the sync marks it as a
        // sync-only run.
        isOnlySyncDB=true;
        showExtendError(null, true,false, strChMessage) ;
    }
    public void showExtendErrorFromDownLoad(String strChMessage){
        String strMsg=mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // The detail text is appended in brackets on a new line only when it is not empty.
        if(!isEmptyString(strChMessage)){
            strMsg+="\n("+strChMessage+")";
        }
        showExtendError(null, true,false, strMsg) ;
    }
    public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> lstSqlite_ver,boolean isUpdateFormUseDB){
        String strMsg=mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        showExtendError(lstSqlite_ver, false,isUpdateFormUseDB, strMsg) ;
    }
    /**
     * Both the helper message dialog and an AlertDialog with the same text are shown. Only the
     * AlertDialog's button cancels the form.
     */
    public void showLostPrimaryData(){
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.form_data_exption), getResources().getString(R.string.form_data_exption_form_renew),true, AlertDialogHelper.MessageType.alert);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.form_data_exption)
                .setMessage(R.string.form_data_exption_form_renew)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelForm();
                        }
                    });
                    }
                })
                .show().setCanceledOnTouchOutside(false);
    }
    @Override
    protected void showQRcodeScan(){
        try {
            List<String> listPermissionsNeeded = new ArrayList<String>();
            // Only the camera permission is checked. When it is missing, only the permission is
            // requested and no scan starts in this call.
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) !=  PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                // 7003: camera permission request code
                ActivityCompat.requestPermissions(
                        this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 7003);
            } else {
                // Batch data is prepared before the scanner opens, because the scan runs in
                // schedule_form_product_survey_batch as its capture activity.
                setBatchBundleData();
                IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.setCaptureActivity(schedule_form_product_survey_batch.class);
                // The result comes back with request code 170, and the result handler has to match
                // this value.
                scanIntegrator.setRequestCode(170);
                scanIntegrator.initiateScan();
            }
        }catch (ActivityNotFoundException anfe) {
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan),Gravity.BOTTOM);
        }
    }
}
