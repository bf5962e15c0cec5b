package com.zallalio.servicejdc.app.schedule.ctform;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class schedule_form_product_survey extends AppBaseActivity {
    public static final String TAG;
    public enum NowApiJobStatus {
        get_forms, send_forms, getFormDataByReplyID, get_image, syncDB, syncDBPermission, fillPreImage, none
    }
    public enum emProcLoading{
        setUpBatchTable, showEidtBatchView
    }

    private Context mContext;
    private AlertDialogHelper alertDialogHelper;

    private ItemDynamicForm mItemDynamicForm = null;
    private List<ItemDynamicGroup> litItemDynamicGroup = null;
    private schedule_form_product_survey_Adapter mSchedule_form_product_survey_Adapter;

    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>(); // Tag為TableId,記錄Table的值
    private HashMap<String, TableLayout> mapTableObject = new HashMap<>();  // Tag為TableId,記錄Table的Layout
    private HashMap<String, String> mapColObjTableSn = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<>();

    private List<ItemJobFormDefaultValue> lstDefaultValue_old = new ArrayList<>();

    private List<ItemJobFormValue> lstPreValue = new ArrayList<>();
    private List<ItemJobFormValue> listFormValue_Server = new ArrayList<>();
    private boolean isDataUpdate = false;

    boolean isNew = true;
    private boolean isSysRecovery = false;

    private DynamicDataObject dynamicDataObject;

    private String nowFilterText;

    private SearchView svSearch;

    private String strFormID;
    private ItemJobForm itemJobForm;

    boolean isOnlySyncDB = false;//依DB調整版本時,reload只進行syncDB

    //for Report crash,刷新頁後的方法
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    private boolean isCrashRecoverCheck = true;
    private boolean isNewFlag = false;

    private List<String> lstProcLoading = new ArrayList<>();

    private emFormEditType mEmFormEditType = emFormEditType.job_form;

    private void setupSearchView() {
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Text typed before the adapter exists is not stored in nowFilterText, so that
                // filter is not applied later.
                if (mSchedule_form_product_survey_Adapter != null) {
                    nowFilterText = newText;
                    mSchedule_form_product_survey_Adapter.getFilter().filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "submit:"+query);
                hideSoftInputWindow();
                return false;
            }
        });
        // The SearchView inner views are looked up by their AppCompat ids to set text, hint and
        // icon colors; these lookups depend on the AppCompat SearchView layout.
        EditText editText = svSearch.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(ContextCompat.getColor(mContext, R.color.gray747E8B));
        editText.clearFocus();
        ImageView searchIcon = svSearch.findViewById(androidx.appcompat.R.id.search_mag_icon);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_search));
        ImageView closeBtnImage = svSearch.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeBtnImage.setColorFilter(ContextCompat.getColor(mContext, R.color.gray696969));
        closeBtnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchText();
            }
        });
    }

    private void showData(String task) {
        //有其它任務尚未執行完成, 不執行其它任務
        if(removeListAction(task)>0) return;
        // After a sync done only to adjust the DB version the screen is not rebuilt; the flag is
        // reset here so the next showData builds the screen again.
        if (isOnlySyncDB) { //SyncDB後結束,不需要更新畫面
            isOnlySyncDB = false;
            lstErrorItemNotFound.clear();
            clearAllLoading();
            return;
        }

        //動態版本調整
        if(AppUtility.baseDBHelper.hasFormTables(strFormID, OfflineDBObject.syncTables)) {
            //do sync permission
            setExtendDBPermissionByForm_id(strFormID);
        }

        // During system recovery mItemDynamicForm is kept as it is and not reloaded from the DB.
        if (!isSysRecovery) {
            mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID,true);
        }

        if (mItemDynamicForm != null) {
            litItemDynamicGroup = mItemDynamicForm.getGroups();
            if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery = " + isSysRecovery);
                if (!isSysRecovery) {
                    //事先決定 isNew狀態
                    if (itemJobForm == null) getFormData(mEmFormEditType);
                    if (itemJobForm != null && itemJobForm.getApp_value() != null
                            && itemJobForm.getApp_value().size() > 0) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNew = " + isNew);
                        isNew = false;
                    } else { isNew = true; }
                    isNewFlag=isNew;//for Report crash,刷新頁後的方法

                    // The first pass stops here to check for cached report data; the screen is
                    // built only when showData is called again with isCrashRecoverCheck off.
                    if(isCrashRecoverCheck) {
                        chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_jobassign_normal);
                        return;
                    }
                }

                dynamicDataObject.setChangeCheck(false);
                dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);
                if (itemJobForm != null) {
                    lstDefaultValue.clear();

                    lstDefaultValue_old.clear();

                    List<ItemJobFormDefaultValue> lstDefault = itemJobForm.getDefault_value();
                    // lstDefaultValue gets the same element references as the job form's default
                    // list, so the merge below writes app values into the form's own default
                    // objects; lstDefaultValue_old is rebuilt through a string round trip so it
                    // keeps the values as they were before the merge.
                    for (ItemJobFormDefaultValue itemDef : lstDefault) {
                        lstDefaultValue.add(itemDef);
                    }
                    ItemJobFormDefaultValue.convStringToList(ItemJobFormDefaultValue.convListToString(lstDefault));
                    // The snapshot is taken before the app values are merged in, and is what goes
                    // back into itemJobForm as its default list afterwards, so later steps that
                    // read getDefault_value() see the untouched defaults.
                    lstDefaultValue_old=ItemJobFormDefaultValue.convStringToList(ItemJobFormDefaultValue.convListToString(lstDefault));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old_New=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));

                    lstPreValue.clear();
                    List<ItemJobFormValue> lstApp = itemJobForm.getApp_value();
                    if (lstApp != null) {
                        Map<String, List<ItemDynamicItemAttrs>> mapValFromItem  = new HashMap<>();
                        // Maps each item id to its attributes for the calculation counter; when
                        // the same item id appears in more than one section, the last one wins.
                        for (int i=0; i<litItemDynamicGroup.size(); i++) {
                            ItemDynamicGroup itemDynamicGroup = litItemDynamicGroup.get(i);
                            for (int j=0; j<itemDynamicGroup.getSections().size(); j++) {
                                for (ItemDynamicItems itemDynamicItems : itemDynamicGroup.getSections().get(j).getItems()) {
                                    mapValFromItem.put(itemDynamicItems.getItem_id(), itemDynamicItems.getItem_attrs());
                                }
                            }
                        }
                        if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                            dynamicDataObject.countUtilities = new CountUtilities(lstApp, mapValFromItem);
                        }

                        for (ItemJobFormValue itemApp : lstApp) {
                            lstPreValue.add(itemApp);
                            boolean isOldData = false;
                            // A saved value matches a default only when the item id is equal
                            // ignoring case and the row_sn is equal; every match is overwritten,
                            // so duplicate defaults for one item and row all take the saved value.
                            for (ItemJobFormDefaultValue itemDef : lstDefaultValue) {
                                if (itemApp.getItem_id().equalsIgnoreCase(itemDef.getItem_id())
                                        && itemApp.getRow_sn() == itemDef.getRow_sn()) {
                                    itemDef.setItem_value(itemApp.getItem_value());
                                    itemDef.setIsAppValue(true);
                                    itemDef.setDefault_row(itemDef.getRow_sn());
                                    isOldData = true;
                                }
                            } // for itemDef

                            // A saved value with no default becomes a new editable entry ("N" read
                            // only) so values for items or rows that have no default are still
                            // shown.
                            if (!isOldData) {
                                ItemJobFormDefaultValue itemNew = new ItemJobFormDefaultValue();
                                itemNew.setItem_id(itemApp.getItem_id());
                                itemNew.setItem_type(itemApp.getItem_type());
                                itemNew.setItem_value(itemApp.getItem_value());
                                itemNew.setRow_sn(itemApp.getRow_sn());
                                itemNew.setIs_readonly("N");
                                itemNew.setIsAppValue(true);
                                lstDefaultValue.add(itemNew);
                            }
                        } // for itemApp

                        // Once the form has any saved value, defaults that were never matched are
                        // dropped, so a form that was saved before shows only what was saved; with
                        // an empty list every default is kept.
                        if (lstApp.size() > 0) {
                            List<ItemJobFormDefaultValue> lstAppData = new ArrayList<>();
                            for (ItemJobFormDefaultValue itemDef : lstDefaultValue) {
                                if (itemDef.getIsAppValue()) {
                                    lstAppData.add(itemDef);
                                }
                            }
                            lstDefaultValue = lstAppData;
                        } // if lstApp.size()
                    }
                    itemJobForm.setDefault_value(lstDefaultValue_old);

                    //清除計算公式操作資料
                    if(dynamicDataObject.countUtilities != null) dynamicDataObject.releaseCounter();
                } else {
                    // With no job form an empty one is created, so the calls to getDefault_value()
                    // below always have a form to read.
                    itemJobForm = createEmptyJobForm();
                }

                dynamicDataObject.setItems(lstDefaultValue);
                // 表單名稱
                tvHeadTitle.setText(mItemDynamicForm.getForm_name());

                // 在取得主要資料後要做的事
                if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                    dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
                }

                setDynamicView(litItemDynamicGroup);

                dynamicDataObject.setObjects(lstObject);
                dynamicDataObject.setExtras(mapObjectIdx);

                //for Report crash,刷新頁後的方法
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNewFlag = " + isNewFlag);
                // Only a new form clears defaults whose fields are hidden by other choices and the
                // extra values of rows that are not pending; a saved form keeps its stored values.
                if(isNewFlag) {
                    dynamicDataObject.clearUnusedDefaults(itemJobForm.getDefault_value()); //清除關聯卯打入,但因使用者挑選其他值,而關閉顯示的欄位
                    List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows(); //取出可用target id=row sn
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = "+ItemAppAssociatedObject.convListToString(lstEffectObj));
                    dynamicDataObject.initUserDefinedDb(itemJobForm.getDefault_value(), lstEffectObj); //清除不是lstEffectObj欄位附加值
                }

                //處理Job_Form,CallBack(JS),value change 動作
                dynamicDataObject.warnIfChanged(lstObject,mapObjectIdx,isNewFlag);

                // Returns before the empty form error, which is shown only when the form or its
                // groups are missing or empty.
                procInitLoadFinish(false);
                return;
            }
        }
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                getResources().getString(R.string.err_forms_empty_title), true, AlertDialogHelper.MessageType.alert);
    }

    //為 initLoad 作業,需要先呼叫 extendDB,執行完初始化才能showData
    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB="+isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID="+strFormID);
        NowApiJobStatus nowApiJobStatus = NowApiJobStatus.syncDB;
        // syncDB is registered before get_forms is removed, so the pending count in showData never
        // reaches zero between the two tasks.
        addListAction(nowApiJobStatus.name());
        removeListAction(NowApiJobStatus.get_forms.name());

        boolean isNeedUpdate = false;

        //動態新增欄位,需要更新DB
        boolean skipUpdateCheck = false;
        if(isUpdateFormUseDB) {
            String oldFormVerStr = AppUtility.baseDBHelper.getFormDBVersion(strFormID);
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strFormID,oldFormVerStr,lstSqlite_ver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess="+isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver="+ItemSqlite_ver.convListToString(lstSqlite_ver));
            // When the DB update fails, the error view is shown and showData is not run, so the
            // syncDB task stays pending.
            if(!isSuccess) {
                showExtendErrorFromUpdateDB(lstSqlite_ver,isUpdateFormUseDB);
                return;
            }
            // The update check is skipped only after a successful update that returned no version
            // entries; a null or empty list counts as nothing to sync.
            skipUpdateCheck=lstSqlite_ver==null||lstSqlite_ver.size()==0;

        }

        //異動後需要重新檢查，前面處理會有新增 permission_tables，所以需要執行
        boolean isShowData = true;
        // The check runs after the update because the update can add permission tables; when a
        // sync is needed, showData is reached through the sync callback instead of here.
        if(!skipUpdateCheck) {
            isNeedUpdate = AppUtility.baseDBHelper.isFormDBNeedUpdate(strFormID,true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate="+isNeedUpdate);
            if(isNeedUpdate) {
                callSyncDBData(strFormID);
                isShowData=false;
            }
        }

        //不需要取DB,刷新data
        if(isShowData) showData(nowApiJobStatus.name());
    }

    /**
     * Rebuilds the form with the values fetched from the server. It clears every table and object
     * map first, because setDynamicView fills them again and stale entries would point to old
     * views. It relies on itemJobForm, mItemDynamicForm and litItemDynamicGroup already being
     * loaded by showData.
     */
    private void showDataByServer() {
        dynamicDataObject.clear2();//清除暫存資料

        isDataUpdate = true;
        // The server values replace the app values before the merge, so the form shows only what
        // the server returned on top of the defaults.
        itemJobForm.setApp_value(listFormValue_Server);

        dynamicDataObject.setChangeCheck(false);
        dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);

        mapTableValue.clear();  // Tag為TableId,記錄Table的值
        mapTableObject.clear();  // Tag為TableId,記錄Table的Layout
        mapColObjTableSn.clear();
        mapObjectIdx.clear();
        lstObject.clear();

        lstDefaultValue.clear();
        //新增欄位與關聯欄位重新同步外連,mapping 舊卯值
        lstDefaultValue_old.clear();

        lstPreValue.clear();

        List<ItemJobFormDefaultValue> lstDefault = itemJobForm.getDefault_value();
        for (ItemJobFormDefaultValue itemDef : lstDefault) {
            lstDefaultValue.add(itemDef);
        }

        lstDefaultValue_old = ItemJobFormDefaultValue.convStringToList(ItemJobFormDefaultValue.convListToString(lstDefault));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old_server=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));

        lstPreValue.clear();
        List<ItemJobFormValue> lstApp = itemJobForm.getApp_value();
        if (lstApp != null) {
            Map<String, List<ItemDynamicItemAttrs>> mapValFromItem  = new HashMap<>();
            for (int i=0; i<litItemDynamicGroup.size(); i++) {
                ItemDynamicGroup itemDynamicGroup = litItemDynamicGroup.get(i);
                for (int j=0; j<itemDynamicGroup.getSections().size(); j++) {
                    for (ItemDynamicItems itemDynamicItems : itemDynamicGroup.getSections().get(j).getItems()) {
                        mapValFromItem.put(itemDynamicItems.getItem_id(), itemDynamicItems.getItem_attrs());
                    }
                }
            }
            if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                dynamicDataObject.countUtilities = new CountUtilities(lstApp, mapValFromItem);
            }

            for (ItemJobFormValue itemApp : lstApp) {
                lstPreValue.add(itemApp);
                boolean isOldData = false;
                for (ItemJobFormDefaultValue itemDef : lstDefaultValue) {
                    if (itemApp.getItem_id().equalsIgnoreCase(itemDef.getItem_id())
                            && itemApp.getRow_sn() == itemDef.getRow_sn()) {
                        itemDef.setItem_value(itemApp.getItem_value());
                        itemDef.setIsAppValue(true);
                        itemDef.setDefault_row(itemDef.getRow_sn());
                        isOldData = true;
                    }
                } // for itemDef

                if (!isOldData) {
                    ItemJobFormDefaultValue itemNew = new ItemJobFormDefaultValue();
                    itemNew.setItem_id(itemApp.getItem_id());
                    itemNew.setItem_type(itemApp.getItem_type());
                    itemNew.setItem_value(itemApp.getItem_value());
                    itemNew.setRow_sn(itemApp.getRow_sn());
                    itemNew.setIs_readonly("N");
                    itemNew.setIsAppValue(true);
                    lstDefaultValue.add(itemNew);
                }
            } // for itemApp

            if (lstApp.size() > 0) {
                List<ItemJobFormDefaultValue> lstAppData = new ArrayList<>();
                for (ItemJobFormDefaultValue itemDef : lstDefaultValue) {
                    if (itemDef.getIsAppValue()) {
                        lstAppData.add(itemDef);
                    }
                }
                lstDefaultValue = lstAppData;
            } // if lstApp.size()
        }

        itemJobForm.setDefault_value(lstDefaultValue_old);

        //清除計算公式操作資料
        if(dynamicDataObject.countUtilities != null) dynamicDataObject.releaseCounter();

        dynamicDataObject.setItems(lstDefaultValue);
        // 表單名稱
        tvHeadTitle.setText(mItemDynamicForm.getForm_name());

        // Unlike showData, the view is built before the counter is created, and the objects and
        // extras are not passed to dynamicDataObject again.
        setDynamicView(litItemDynamicGroup);
        // 在取得主要資料後要做的事
        if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
            dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
        }

        //處理Job_Form,CallBack(JS),value change 動作
        dynamicDataObject.warnIfChanged(lstObject,mapObjectIdx,false);
        procInitLoadFinish(false);
    }

    private void showEixtConfirmMessage() {
        new AlertDialog.Builder(mContext).setTitle(R.string.report_form_cancal_check_title).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelForm();
            }
        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    private void showGetServerDataConfirmMessage() {
        new AlertDialog.Builder(this).setTitle(R.string.schedule_Detail_form_GetServerFormData)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.msg_GetServerFormData_confirm)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The loading view is shown on the UI thread before the request starts, so
                        // it is visible while the reply data loads.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(mContext, LoadingMessage.msgGetServerFormData_FormLoading, false, null);
                                getFormDataByReplyID();
                            }
                        });
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    private void showSendErrorMessage(ItemAppStatus itemAppStatus) {
        new AlertDialog.Builder(mContext).setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(itemAppStatus.getMsg()).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }


    /**
     * Each call adds the name to lstProcLoading even when the same step is already listed, so each
     * add must be matched by its own removal.
     */
    private void showLocalLoading(emProcLoading item){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading="+item.name());
        lstProcLoading.add(item.name());

        switch (item){
            case setUpBatchTable:
            case showEidtBatchView:
                showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                break;
        }
    }

}
