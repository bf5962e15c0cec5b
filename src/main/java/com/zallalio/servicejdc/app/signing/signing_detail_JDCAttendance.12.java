package com.zallalio.servicejdc.app.signing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoSelectListener{

    public static final String logTag;

    private LinearLayout bottomLayout;
    private TextView dateText;
    private String[] dotLabels;
    private ArrayList pageViews;
    private ViewPager viewPager;
    private RelativeLayout rootLayout;
    //單據明細
    private ItemDynamicForm dynamicForm=null;
    private List formGroups=null;
    private ItemFormAttach formAttach=null;
    
    private LinearLayout contentLayout;//外層容器         
    private DynamicDataObject dynamicData;
    boolean enabledFlag = true;
    private HashMap tableMap = new HashMap();//table欄位相關資料Map
    private HashMap dataMap = new HashMap();
    private List objectList = new ArrayList();//動態產生之欄位
    private List defaultValues = new ArrayList();//預設值
    private List appValues = new ArrayList();//app傳入的值
    private Map formAttachMap = new HashMap();//附件的相關明細
    private boolean dataLoaded = false;
    private int currentPage = -1;
    private boolean hasPendingViews = false;
    private int maxAttachments = -1;
    private ArrayList itemKeys = new ArrayList();
    private HashMap fieldIndexMap = new HashMap();
    private String otTypeKey = "ot_type";

    private String calcInfo = "";
    boolean dataChanged2 = false;

    private ItemFormData formData;
    List itemList ;
    private Button actionButton;
    private Button agreeButton;
    private ImageView imageItemView;
    private AppMain appMain;
    private ImageFileUtility attachFileCache = null;
    private TextView titleText;
    private EditText activeInputView ;
    private Dialog confirmDialog;
    private ImageView signatureImage;
    private static String pendingFormId;
    private boolean autoReLogin = true;
    private boolean forceReload = false;

    public enum ApiJobStatus {
        get_doc_detail,
        send_forms,
        cancel_doc,
        delete_doc,
        calcLeaveHours,
        calcOTHours,
        syncDB,
        syncDBPermission,
        none
    }

    public static DynamicDataObject.DynamicDataListener dynamicDataListener = null;


    /**
     * Builds the pager pages from formData, dynamicForm and formGroups; does nothing until both
     * formData and dynamicData exist.
     */
    private void showData(String formId)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"itemFormData is null = "+(this.formData ==null));
        if(this.formData ==null||this.dynamicData==null) return;
        // formId is the job name just finished; if other jobs are still pending this call returns
        // and rendering waits for a later call.
        if(removeListAction(formId)>0) return;


        // A pending change flag consumes this call: it is reset, itemList is cleared and loading
        // ends without building any page.
        if(dataChanged2){
            dataChanged2=false;
            itemList.clear();
            clearAllLoading();
            return;
        }



        //檢查Form_ID，是否要更新本機端的外部Table
        if (AppUtility.baseDBHelper.isNeedSyncPermission(dynamicForm.getForm_id(), OfflineDBObject.syncTables )) {
            this.setExtendDBPermissionByForm_id(dynamicForm.getForm_id());
        }
        // When autoReLogin is set, cached temp data is checked instead of rebuilding; the rebuild
        // below runs only when it is false.
        if(autoReLogin){
            chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_signing);
        }else{
            // Change checking stays off while values and views are loaded, so filling the form is
            // not taken as a user edit; it is turned back on near the end.
            dynamicData.setChangeCheck(false);
            defaultValues.clear();
            //預設值,先裝載defaultValue,若有傳入APP值，則取代預設值
            List<ItemJobFormDefaultValue> def_value = this.formData.getDefault_value();
            for (ItemJobFormDefaultValue defValue : def_value) {
                this.defaultValues.add(defValue);
            }

            this.appValues.clear();
            List<ItemJobFormValue> values = this.formData.getApp_value();

            // Maps each item_id to its attributes across every group and section; a later item
            // with the same id replaces the earlier entry.
            Map<String, List<ItemDynamicItemAttrs>> attrs=new HashMap<String, List<ItemDynamicItemAttrs>>();
            for(int i = 0 ; i<this.formGroups.size();i++){
                ItemDynamicGroup group = (ItemDynamicGroup) this.formGroups.get(i);
                for(int k = 0; k<group.getSections().size(); k++){
                    ItemDynamicSections section = (ItemDynamicSections) group.getSections().get(k);
                    for(ItemDynamicItems item:section.getItems()){
                        attrs.put(item.getItem_id(),item.getItem_attrs());
                    }
                }
            }
            // The counter built here from app values and attrs is released below and replaced by
            // one built from the groups, so this one only lives until releaseCounter.
            if(  CountUtilities.checkIsCount(this.formGroups) )
                this.dynamicData.countUtilities = new CountUtilities(values,attrs);

            // Merge rule: an app value overwrites a default value with the same item_id (case
            // ignored) and the same row_sn; otherwise it is added as a new editable entry.
            for(ItemJobFormValue appValue:values){
                this.appValues.add(appValue);
                boolean addAppValue=true;
                // Every matching default is overwritten, so duplicate default entries for one id
                // and row all receive the app value.
                for(ItemJobFormDefaultValue defValue :(List<ItemJobFormDefaultValue>) this.defaultValues){
                    if(appValue.getItem_id().equalsIgnoreCase(defValue.getItem_id())){
                        if(appValue.getRow_sn()==defValue.getRow_sn()) {
                            defValue.setItem_value(appValue.getItem_value());
                            defValue.setIsAppValue(true);
                            addAppValue = false;
                        }
                    }
                }
                if(addAppValue){
                    ItemJobFormDefaultValue newdValue = new ItemJobFormDefaultValue();
                    newdValue.setItem_id(appValue.getItem_id());
                    newdValue.setItem_type(appValue.getItem_type());
                    newdValue.setItem_value(appValue.getItem_value());
                    newdValue.setRow_sn(appValue.getRow_sn());
                    newdValue.setIs_readonly("N");
                    newdValue.setIsAppValue(true);
                    this.defaultValues.add(newdValue);
                }
            }
            // Once any app value exists, defaults without an app value are dropped. For example,
            // defaults A and B plus app values B and C leave only B and C. With no app values,
            // every default is kept.
            if(values.size()>0) {
                List<ItemJobFormDefaultValue> newDefaultValues = new ArrayList<ItemJobFormDefaultValue>();
                for (ItemJobFormDefaultValue defValue : (List<ItemJobFormDefaultValue>) this.defaultValues) {
                    if(defValue.getIsAppValue())
                    {
                        newDefaultValues.add(defValue);
                    }
                }
                this.defaultValues=newDefaultValues;
            }

            // def_value is the list read at the start of this block; the merged list is kept only
            // in defaultValues.
            this.formData.setDefault_value(def_value);


            if( this.dynamicData.countUtilities!=null )
                this.dynamicData.releaseCounter();

            // Values must be set before the views are built, so setDynamicView can read them.
            this.dynamicData.setItems(this.defaultValues);

            tvHeadTitle.setText(this.dynamicForm.getForm_name());

            this.pageViews = new ArrayList();


            if(  CountUtilities.checkIsCount(this.formGroups) ){
                this.dynamicData.countUtilities = new CountUtilities(this.formGroups);

            }

            // One pager page per group, in group order; building each page also fills objectList.
            for(int i = 0 ; i<this.formGroups.size();i++){
                ItemDynamicGroup form = (ItemDynamicGroup) this.formGroups.get(i);
                this.pageViews.add(setDynamicView(form));
            }
            this.dynamicData.setObjects(this.objectList);
            this.dynamicData.setExtras(this.dataMap);

            // Passing false here records the loaded state as the baseline, rather than prompting
            // the user.
            this.dynamicData.warnIfChanged(this.objectList,this.dataMap,false);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+".showData.mTextViews.length", "增加頁簽顯示圖示");
            rootLayout = (RelativeLayout) findViewById(R.id.signing_detail_rlPage);
            // The page dot row is shown only when there is more than one page; with a single page
            // the whole paging layout is hidden.
            if(this.pageViews.size()>1) {
                bottomLayout = (LinearLayout) findViewById(R.id.signing_detail_llDot);
                dateText = (TextView) findViewById(R.id.signing_detail_tvDot);

                dotLabels = new String[this.pageViews.size()];
                // A saved page of 0 or less shows the first dot.
                if (this.currentPage > 0) {
                    setPageDot(this.currentPage);
                } else
                    setPageDot(0);
            }else{
                rootLayout.setVisibility(View.GONE);
            }

            viewPager = (ViewPager) findViewById(R.id.signing_detail_vpViewpager);
            viewPager.setAdapter(new ImagePagerAdapter());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    setPageDot(position);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {


                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

            });


            viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onViewAttachedToWindow");
                    // The layout is unlocked and redrawn only after the data has finished loading;
                    // an attach before that is ignored.
                    if (dynamicData.isLoaded()) {
                        dynamicData.setLocked(false);
                        v.setWillNotDraw(false);
                        v.requestLayout();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".Crosstabs", "LayoutChange");
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });

            // Restores a form rebuilt while a child screen held pending results, e.g. a picked
            // photo, a text field or a signature.
            if (hasPendingViews) {
                // maxAttachments stays -1 unless set elsewhere, so the page is not moved by
                // default.
                if (maxAttachments > 0)
                    viewPager.setCurrentItem(maxAttachments);

                // For each pending key only the first object with the same id is handled; break
                // loop stops the scan after it.
                for (Object item :itemKeys) {
                    String key = (String)item;

                    loop:
                    for(Object dynamicObject : objectList) {
                        ItemDynamicObject object = (ItemDynamicObject)dynamicObject;
                        if(key.contentEquals(object.getObject_id())){

                            switch(object.getObjectType()){
                                case ImageItem: {
                                    imageItemView = (ImageView)((View)object.getObject()).getTag(R.id.tag_image_view_main);
                                    // The pending attachment is applied once and then cleared, so
                                    // a later rebuild cannot attach it to another image.
                                    if (imageItemView != null && formAttach != null && attachFileCache != null) {
                                        imageItemView.setTag(R.id.tag_image_data, formAttach.buildClone());


                                        // The thumbnail comes from the cache, while the image tag
                                        // keeps a clone of the attachment record.
                                        imageItemView.setImageDrawable(attachFileCache.getSmallDrawable(formAttach.getAtt_path()));
                                        boolean isOriginal = attachFileCache.isOriginalBigPhoto(formAttach.getAtt_path());

                                        formAttach=null;

                                        ImageView deleteFormImageView = (ImageView) imageItemView.getTag(R.id.tag_image_view_delicon);
                                        TextView imageText = (TextView) imageItemView.getTag(R.id.tag_image_view_text);
                                        TextView originalImage = (TextView) imageItemView.getTag(R.id.tag_image_view_original);
                                        deleteFormImageView.setVisibility(View.VISIBLE);
                                        imageText.setVisibility(View.GONE);
                                        // The original-size marker follows the cache's check of
                                        // whether the full photo is kept.
                                        if (isOriginal)
                                            originalImage.setVisibility(View.VISIBLE);
                                        else
                                            originalImage.setVisibility(View.GONE);


                                    }
                                }
                                break loop;
                                case SingleText:
                                case MutliText:
                                case RadioBox:
                                case Locate: {
                                    activeInputView = (EditText) object.getObject();
                                }
                                break loop;
                                case Signature: {
                                    ImageView tmpImageView = (ImageView)((View)object.getObject()).getTag(R.id.tag_image_view_main);
                                    if (tmpImageView != null)
                                        signatureImage = tmpImageView;
                                }
                                break loop;

                                default:
                                    break loop;
                            }
                        }
                    }
                }


            }

            setCalcObject();
            // Employee details are fetched only on a fresh load, not when restoring pending views.
            if( !hasPendingViews )
                this.getEmployeeDetails();

            dynamicData.setChangeCheck(true);
            this.clearAllLoading();
            forceReload=false;

        }

    }

    /**
     * Runs after the form detail arrives: it may save the form's DB versions and sync the extra
     * local DB before showing the data.
     */
    private void showDataBeforeCheckExtendDB(List lstSqlite_ver, boolean isUpdateFormUseDB) {
        boolean isEmptyVersion = false;
        TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(type, logTag, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(type, logTag, "showDataBeforeCheckExtendDB.strFormID=" + this.formData.getForm_id());

        // syncDB is registered before get_doc_detail is removed, so the pending count never
        // reaches zero between the two and showData cannot run early.
        this.addListAction( ApiJobStatus.syncDB.name() );
        this.removeListAction(ApiJobStatus.get_doc_detail.name());

        if (isUpdateFormUseDB) {
            String strFormName = this.dynamicForm.getForm_name();
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(this.dynamicForm.getForm_id(), strFormName, lstSqlite_ver);
            TraceUtility.traceData(type, logTag, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(type, logTag, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver));
            // If saving the versions fails, an error is shown and the form is not displayed.
            if (!isSuccess) {
                this.showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
                return;
            }
            // A null or empty version list counts as no version, and the extra DB check is
            // skipped.
            if (lstSqlite_ver != null) {
                if (lstSqlite_ver.size() == 0) {
                    isEmptyVersion = true;
                }
            } else {
                isEmptyVersion = true;
            }
        }

        boolean isShowData = true;
        //無版本資料時略過外部DB更新檢查
        if (!isEmptyVersion) {

            boolean isNeedUpdate = AppUtility.baseDBHelper.isNeedUpdateExtendDB(this.dynamicForm.getForm_id(), true);
            TraceUtility.traceData(type, logTag, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            // When a sync is needed, the data is shown later by the sync job, so it is not shown
            // here.
            if (isNeedUpdate) {
                this.callSyncDBData(this.dynamicForm.getForm_id());
                isShowData = false;
            }
        }

        if (isShowData)
            this.showData(ApiJobStatus.syncDB.name());
    }

    /**
     * 顯示編輯TABLE 的Dialog
     */
    private void showEidtTableRowView(ItemDynamicTableRow row, ItemDynamicSections section, boolean hiddenDel, boolean isFlow, boolean isAdd, String showSerial) {
        // Opens the table row editor. Large data goes through the appMain cache at the next
        // activity level, while small values go through the bundle.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showEidtTableRowView.setCacheData");
        // Old cache for the dialog at this level is cleared first, so it never reads data left
        // from an earlier row.
        this.appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, this.iActivityLevelNext);
        List lstItemTransaction = new ArrayList();
        ItemFormData tempForm2 = this.formData;
        if (tempForm2 != null) {
            lstItemTransaction.add(this.appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(tempForm2)));
            bundle.putString("BUNDLE_FORM_SN", this.formData.getForm_sn());
            bundle.putString("BUNDLE_FORM_ID", this.formData.getForm_id());
            bundle.putString("BUNDLE_REPLY_USER_ID",this.formData.getReply_user_id());
        }
        bundle.putString("BUNDLE_FORM_TYPE",  this.formData.getForm_type());
        bundle.putString("BUNDLE_JOBSN", "");

        bundle.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_Signing.name());
        bundle.putString("BUNDLE_IMG_FORDER", this.dynamicForm.getForm_id());
        lstItemTransaction.add(this.appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(row)));
        lstItemTransaction.add(this.appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(section)));
        bundle.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", hiddenDel);//是否隱藏刪除
        bundle.putBoolean("BUNDLE_ISFLOW", isFlow);
        bundle.putString("BUNDLE_F_SHOW_SERIAL", showSerial);
        // Only attachments whose file_id matches an image column value of this row are sent; each
        // column takes the first match.
        if (this.formAttachMap.containsKey(section.getSection_sn()) && row != null) {
            List<ItemFormAttach> listAttach = (List<ItemFormAttach>) this.formAttachMap.get(section.getSection_sn());
            List<ItemFormAttach> listAttachByRow = new ArrayList<ItemFormAttach>();
            if (row.getRow_col() != null && listAttach != null) {
                for (ItemDynamicTableCol col : row.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem && col.getCol_value() != null) {
                        for (ItemFormAttach attach : listAttach) {
                            if (col.getCol_value().equalsIgnoreCase(attach.getFile_id())) {
                                listAttachByRow.add(attach);
                                break;
                            }
                        }
                    }
                }
            }
            lstItemTransaction.add(this.appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(listAttachByRow)));
        }
        // Current field values are stored before the section data is collected, so the dialog sees
        // edits not yet saved.
        this.dynamicData.storeItemValues(this.objectList);
        int rowIndex = 0;
        if (isAdd) {
            bundle.putString("BUNDLE_ACTION", "ADD");
            //找最後一筆的位置
            if (this.tableMap.containsKey(section.getSection_sn())) {
                ItemDynamicTable table = (ItemDynamicTable) this.tableMap.get(section.getSection_sn());
                if (table != null && table.getTb_row() != null)
                    rowIndex = table.getTb_row().size();
            }
        } else {
            bundle.putString("BUNDLE_ACTION", "UPD");
            //找這一筆行的位置
            if (this.tableMap.containsKey(section.getSection_sn())) {
                ItemDynamicTable table = (ItemDynamicTable) this.tableMap.get(section.getSection_sn());
                if (table != null && table.getTb_row() != null) {
                    // In update mode the index is the first row with the same row_id, case
                    // ignored. If no row matches, the index equals the row count.
                    for (ItemDynamicTableRow tmpRow : table.getTb_row()) {
                        if (tmpRow.getRow_id().equalsIgnoreCase(row.getRow_id()))
                            break;
                        rowIndex++;
                    }
                }
            }
        }
        bundle.putInt("BUNDLE_ROW_INDEX", rowIndex);
        bundle.putSerializable("BUNDLE_COUNTUTILITIES", this.dynamicData.countUtilities);
        bundle.putString("BUNDLE_JOBSN", "");

        bundle.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", this.dynamicData.collectSectionData(section));


        this.appMain.setCacheDataByLevel(report_dynamicpage_table_dialog.TAG, lstItemTransaction, false, this.iActivityLevelNext);
        bundle.putInt("BUNDLE_LEVEL_INDEX", this.iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, report_dynamicpage_table_dialog.class);
        // Request code 171 is used to tell the row editor's result apart when it returns.
        startActivityForResult(intent, 171);
    }

    /**
     * Asks before leaving without saving; only the positive button cancels the form.
     */
    private void showEixtConfirmMessage(){
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelForm();
                            }

                        }
                )
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                )
                .show()
        ;
        // The dialog cannot be dismissed by touching outside it, so the user has to choose a
        // button.
        alertDialog.setCanceledOnTouchOutside(false);

    }

}
