package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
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
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;


    private AppMain appMain = null;
    private Context mContext;
    private ItemDynamicForm mItemDynamicForm = null;
    private List<ItemDynamicGroup> litItemDynamicGroup = null;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
    private HashMap<String, TableLayout> mapTableObject = new HashMap<String, TableLayout>();
    private HashMap<String, String> mapColObjTableSn = new HashMap<String, String>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
    private List<ItemJobFormDefaultValue> lstDefaultValue_old = new ArrayList<ItemJobFormDefaultValue>();
    // 批次行 有預填內容 須先另存
    private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();

    //==========================================================================================================================
    //使用ViewPager单独显示各个Group Section
    private ArrayList<View> mPageViews; //单独的页面统一管理
    private RelativeLayout rlPage;
    private LinearLayout llDot;//滑动paging指示器
    private TextView tvDot;
    private String[] mTextDot; //显示ViewPager指示器点点的ID
    private ViewPager mViewPager;
    private ItemJobForm itemJobForm;
    private String strJobSN;
    //==========================================================================================================================

    private DynamicDataObject dynamicDataObject;


    private boolean isDataUpdate = false;

    //接取server回傳之資料集合
    private List<ItemJobFormValue> listFormValue_Server = new ArrayList<ItemJobFormValue>();
    private HashMap<String, ItemFormAttach> mapFormAttach_Server = new HashMap<String, ItemFormAttach>();
    private HashMap<String, ItemAppFile> mapItemAppFile_Server = new HashMap<String, ItemAppFile>();

    private DownFileTrigerType downFileTrigerType = DownFileTrigerType.ByButton;

    public enum emProcLoading{
        setUpBatchTable,
        showEidtBatchView,
    }
    private List<String> lstProcLoading = new ArrayList<>();

    /**
     * Rebuilds the form from server data, but only once every server attachment is marked
     * downloaded and every server file has a cache path. Otherwise it hands the counters and the
     * first unfinished entry to notReadyAttachProcess, so the loading message can show progress
     * and the load can be retried.
     */
    private void showDataByServer(){

        boolean isAttachDownloadAllFinish = true;
        boolean isAllFileCacheFinish = true;
        ItemFormAttach emptyItemFormAttach = null;
        ItemAppFile emptyItemAppFile = null;
        int downFinishCount = 0;
        int downFileFinishCount = 0;
        // Stops at the first attachment whose app_is_download is not "Y", so downFinishCount
        // counts the finished entries seen before that one, not all finished entries. With an
        // empty map the flag stays true.
        for(Map.Entry<String,ItemFormAttach> me: mapFormAttach_Server.entrySet()){
            emptyItemFormAttach = me.getValue();
            if(emptyItemFormAttach.getApp_is_download().equalsIgnoreCase("Y")){
                downFinishCount++;
            }else{
                isAttachDownloadAllFinish = false;
                break;
            }
        }

        // File caches are only checked once all attachments are done. If an attachment is still
        // pending, isAllFileCacheFinish stays true and downFileFinishCount stays 0, and the
        // combined flag below is false only because of the attachment flag.
        if(isAttachDownloadAllFinish){
            for(Map.Entry<String,ItemAppFile> mefile: mapItemAppFile_Server.entrySet()){
                emptyItemAppFile = mefile.getValue();
                if(!isEmptyString(emptyItemAppFile.getFile_cache_path())){
                    downFileFinishCount++;
                }else{
                    isAllFileCacheFinish= false;
                    break;
                }
            }
        }
        // 圖檔與附件皆已下載完成
        boolean isDownloadFinish = isAttachDownloadAllFinish && isAllFileCacheFinish;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "showDataByServer.mapFormAttach_Server.size = " + mapFormAttach_Server.size());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "showDataByServer.isAttachDownloadFinish = " + isDownloadFinish);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "showDataByServer.isImageDownloadFinish = " + isAttachDownloadAllFinish);


        // 圖檔下載完成
        if(isDownloadFinish){
            // Every cache built from the previous load is cleared before the server values replace
            // app_value. Stale table, object or index entries would otherwise point at views from
            // the old pages.
            dynamicDataObject.clear2();
            isDataUpdate = true;
            itemJobForm.setApp_value(listFormValue_Server);
            dynamicDataObject.setChangeCheck(false);
            dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);
            mapTableValue.clear();
            mapTableObject.clear();
            mapColObjTableSn.clear();
            mapObjectIdx.clear();
            lstObject.clear();
            lstDefaultValue.clear();
            lstDefaultValue_old.clear();
            // 批次行 有預填內容 須另存
            lstPreValue.clear();

            List<ItemJobFormDefaultValue> lst = itemJobForm.getDefault_value();
            for(ItemJobFormDefaultValue item : lst){
                lstDefaultValue.add(item);
            }
            // 須先存一份 Default_value
            lstDefaultValue_old = ItemJobFormDefaultValue.convStringToList(ItemJobFormDefaultValue.convListToString(itemJobForm.getDefault_value()));

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    "lstDefaultValue_old_server=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));


            lstPreValue.clear();
            List<ItemJobFormValue> lstPre = itemJobForm.getApp_value();
            if(lstPre != null){
                // 各項目的屬性
                Map<String, List<ItemDynamicItemAttrs>> mapItemAttrs = new HashMap<String, List<ItemDynamicItemAttrs>>();
                // Maps item_id to its attributes across every group and section. When two items
                // share an id, the one visited last wins.
                for(int i = 0; i < litItemDynamicGroup.size(); i++){
                    ItemDynamicGroup dg = litItemDynamicGroup.get(i);
                    for(int k = 0; k < dg.getSections().size(); k++){
                        ItemDynamicSections ds = dg.getSections().get(k);
                        for(ItemDynamicItems dItem : ds.getItems()){
                            mapItemAttrs.put(dItem.getItem_id(), dItem.getItem_attrs());
                        }
                    }
                }
                // The counter built here is seeded from the pre-filled values. It is released
                // before setItems and replaced further down by one built from the groups.
                if(CountUtilities.checkIsCount(litItemDynamicGroup)){
                    dynamicDataObject.countUtilities = new CountUtilities(lstPre, mapItemAttrs);
                }
                for(ItemJobFormValue item : lstPre){
                    lstPreValue.add(item);
                    // 存在修改 否則新增
                    boolean isexist = false;
                    ItemJobFormDefaultValue djob ;
                    // A default is matched on both item_id (case-insensitive) and row_sn. Every
                    // match is overwritten, not just the first, and is flagged as an app value.
                    for(int i = 0; i < lstDefaultValue.size(); i++){
                        djob = lstDefaultValue.get(i);
                        if(item.getItem_id().equalsIgnoreCase(djob.getItem_id())){
                            if(item.getRow_sn() == djob.getRow_sn()){
                                djob.setItem_value(item.getItem_value());
                                djob.setIsAppValue(true);
                                djob.setDefault_row(djob.getRow_sn());
                                isexist = true;
                            }
                        }
                    }
                    // A value with no matching default becomes a new editable default on the same
                    // row, so batch rows that exist only in the server values still show up.
                    if(!isexist){
                        djob = new ItemJobFormDefaultValue();
                        djob.setItem_id(item.getItem_id());
                        djob.setItem_type(item.getItem_type());
                        djob.setItem_value(item.getItem_value());
                        djob.setRow_sn(item.getRow_sn());
                        // 設為非readonly
                        djob.setIs_readonly("N");
                        djob.setIsAppValue(true);
                        lstDefaultValue.add(djob);
                    }
                }
                // 只保留APP填寫的值
                if(lstPre.size() > 0){
                    List<ItemJobFormDefaultValue> lstResult = new ArrayList<ItemJobFormDefaultValue>();
                    for(ItemJobFormDefaultValue item : lstDefaultValue){
                        if(item.getIsAppValue()){
                            lstResult.add(item);
                        }
                    }
                    lstDefaultValue = lstResult;
                }
            }
            // 還原表單原始的 Default_value
            itemJobForm.setDefault_value(lstDefaultValue_old);

            if(this.dynamicDataObject.countUtilities !=  null) {
                this.dynamicDataObject.releaseCounter();
            }
            this.dynamicDataObject.setItems(lstDefaultValue);

            // 表單名稱
            tvHeadTitle.setText(mItemDynamicForm.getForm_name());
            //==========================================================================================================================
            mPageViews = new ArrayList<View>();
            //用for循环动态将Group比如1，2，3，4，5... 显示出来

            if(CountUtilities.checkIsCount(litItemDynamicGroup)){
                dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
            }

            // Builds one page per group, in group order. setDynamicView fills lstObject and
            // mapObjectIdx, which warnIfChanged reads next, so this order has to stay.
            for (int i = 0; i < litItemDynamicGroup.size(); i++) {
                //这里我是将view显示出来
                mPageViews.add(setDynamicView(litItemDynamicGroup.get(i)));
            }
            dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx, false);

            rlPage = (RelativeLayout) findViewById(R.id.schedule_note_dynamicpage_rlPage);
            // 只有一个就不需要显示这些、滑动
            if (mPageViews.size() > 1) {

                llDot = (LinearLayout)findViewById(R.id.schedule_note_dynamicpage_llDot);
                tvDot = (TextView)findViewById(R.id.schedule_note_dynamicpage_tvDot);
                mTextDot = new String[mPageViews.size()];
                setPageDot(0);
            } else
                rlPage.setVisibility(View.GONE);

            mViewPager = (ViewPager) findViewById(R.id.schedule_note_dynamicpage_vpViewpager);
            mViewPager.setAdapter(new MyPagerAdapter());
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    setPageDot(i); //Position就是滑动到了第几页
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //==========================================================================================================================
            mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The view is unlocked and redrawn only if loading has finished when the pager
                    // attaches. Attaching earlier changes nothing.
                    if (dynamicDataObject.isLoaded()) {
                        dynamicDataObject.setLocked(false);
                        v.setWillNotDraw(false);
                        v.requestLayout();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            // Called only on the success path. On the not-ready path, loading stays pending until
            // a retry calls this method again.
            procInitLoadFinish(false);
        }else{
            notReadyAttachProcess(isAttachDownloadAllFinish, isAllFileCacheFinish,
                    downFinishCount, downFileFinishCount,
                    emptyItemFormAttach, emptyItemAppFile, mapFormAttach_Server,
                    mapItemAppFile_Server,
                    AppBaseActivity.LoadingMessage.msgGetServerFormData_ImageLoading,
                    AppBaseActivity.LoadingMessage.msgGetServerFormData_FileLoading
            );
        }
    }


    /**
     * Overload that passes null for the last two arguments of the full showEidtBatchView.
     */
    private void showEidtBatchView(boolean hiddenDel, ItemDynamicTableRow row,
                               ItemDynamicSections section, boolean isFlow,
                               boolean isAdd, boolean selectColor, String showSerial, HashMap<String, ItemDynamicTable>mapTableVaule){
        showEidtBatchView(hiddenDel, row,
                section, isFlow,
                isAdd, selectColor, showSerial, mapTableVaule,null,null);
    }


    /**
     * Opens the table-row editor with request code 171. Large payloads go through appMain's cache
     * at level iActivityLevelNext rather than the Bundle, and that cache entry is cleared first so
     * data from an earlier open is not reused.
     */
    private void showEidtTableRowView(ItemDynamicTableRow row, ItemDynamicSections section,
                                      boolean hiddenDel, boolean isFlow, boolean isAdd,
                                      String showSerial){
        Intent intent = new Intent();
        Bundle b = new Bundle();
        List lstTran = new ArrayList();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEidtTableRowView.setCacheData");

        appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);

        if(itemJobForm != null) {
            lstTran.add(appMain.createTransaction("BUNDLE_F_FormData", ItemJobForm.convItemToString(this.itemJobForm)));

            b.putString("BUNDLE_FORM_SN", itemJobForm.getJob_sn());
            b.putString("BUNDLE_FORM_ID", itemJobForm.getForm_id());
            // The reply user id is always sent empty from this screen.
            b.putString("BUNDLE_REPLY_USER_ID", "");
        }
        b.putString("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode());
        b.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name());
        b.putString("BUNDLE_IMG_FORDER", strJobSN);

        lstTran.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(row)));

        lstTran.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(section)));

        b.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", hiddenDel);
        b.putBoolean("BUNDLE_ISFLOW", isFlow);
        b.putString("BUNDLE_F_SHOW_SERIAL", showSerial);

        // 有上傳圖檔的項目
        if(mapTableAttach.containsKey(section.getSection_sn())){
            if(row != null) {
                List<ItemFormAttach> lstAtt = mapTableAttach.get(section.getSection_sn());
                List<ItemFormAttach> lstRow = new ArrayList<ItemFormAttach>();
                if (row.getRow_col() != null && lstAtt != null) {
                    for (ItemDynamicTableCol col : row.getRow_col()) {
                        if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem) {
                            if (col.getCol_value() != null) {
                                for (ItemFormAttach attach : lstAtt) {
                                    if (col.getCol_value().equalsIgnoreCase(attach.getFile_id())) {
                                        lstRow.add(attach);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // 有上傳圖檔的項目
                lstTran.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstRow)));
            }
        }
        // 有上傳 ItemAppFile 的項目
        if(mapTableItemAppFile.containsKey(section.getSection_sn())){
            if(row != null) {
                List<ItemAppFile> lstAttachFile = mapTableItemAppFile.get(section.getSection_sn());
                List<ItemAppFile> lstRow = new ArrayList<ItemAppFile>();
                if (row.getRow_col() != null && lstAttachFile != null) {
                    for (ItemDynamicTableCol col : row.getRow_col()) {
                        if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem) {
                            if (col.getCol_value() != null) {
                                for (ItemAppFile attachFile : lstAttachFile) {
                                    // File columns are matched with isFirstValueEqual instead of
                                    // plain string equality, unlike the image columns above.
                                    if (dynamicDataObject.isFirstValueEqual(col.getCol_value(), attachFile.getFile_id())) {
                                        lstRow.add(attachFile);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // 有上傳 ItemAppFile 的項目
                lstTran.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstRow)));
            }
        }

        // Stores the current on-screen values before leaving, so they are not lost while the
        // editor activity is open.
        dynamicDataObject.storeItemValues(lstObject);


        int index = 0;
        if(isAdd){
            b.putString("BUNDLE_ACTION", "ADD");
            if(mapTableValue.containsKey(section.getSection_sn())){
                ItemDynamicTable dTable = mapTableValue.get(section.getSection_sn());

                // When adding, the index is the current row count. For example, a table with 3
                // rows gives index 3, which is the slot after the last row.
                index = (dTable==null || dTable.getTb_row() == null)? 0 : dTable.getTb_row().size();
            }
        }else{
            b.putString("BUNDLE_ACTION", "UPD");
            if(mapTableValue.containsKey(section.getSection_sn())){
                ItemDynamicTable dTable = mapTableValue.get(section.getSection_sn());
                if(dTable != null && dTable.getTb_row() != null){
                    for(ItemDynamicTableRow rr : dTable.getTb_row()){
                        // When updating, the index is the position of the row whose row_id
                        // matches, case-insensitive. With no match, it ends up equal to the row
                        // count. This branch reads row, so row must not be null when isAdd is
                        // false.
                        if(rr.getRow_id().equalsIgnoreCase(row.getRow_id())){
                            break;
                        }else{
                            index++;
                        }
                    }
                }
            }
        }
        b.putInt("BUNDLE_ROW_INDEX", index);

        b.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
        b.putString("BUNDLE_JOBSN", strJobSN);

        b.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", dynamicDataObject.collectSectionData(section));

        // The cache must be saved before the activity starts, under the same level that is passed
        // as BUNDLE_LEVEL_INDEX, so the editor reads this payload.
        appMain.saveCacheData(report_dynamicpage_table_dialog.TAG, lstTran, false, iActivityLevelNext);
        b.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

        intent.putExtras(b);
        intent.setClass(schedule_note_dynamicpage.this, report_dynamicpage_table_dialog.class);
        startActivityForResult(intent, 171);
    }

    private void showEixtConfirmMessage(){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                cancelForm();
                            }
                        })
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).show();
        alert.setCanceledOnTouchOutside(false);
    }

    private void showGetImageErrorMessage(String msg){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(msg)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A retry goes back to whichever flow started the
                                        // download: the button-driven server fetch or the pre-fill
                                        // fetch.
                                        if(downFileTrigerType == DownFileTrigerType.ByButton){
                                            showDataByServer();
                                        }else{
                                            getPreFillByServer();
                                        }
                                    }
                                });
                            }
                        })
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // For the button flow, cancel only drops the downloaded server
                                // data. For the pre-fill flow, it closes all loading and leaves
                                // the form.
                                if(downFileTrigerType == DownFileTrigerType.ByButton){
                                    clearDataImageFromServer();
                                }else{
                                    clearAllLoading();
                                    cancelForm();
                                }
                            }
                        }).show();
        alert.setCanceledOnTouchOutside(false);
    }

    private void showGetServerDataConfirmMessage(){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.schedule_Detail_form_GetServerFormData)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.msg_GetServerFormData_confirm)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loading dialog is shown before the request starts,
                                        // and the result path is expected to close it.
                                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgGetServerFormData_FormLoading, false, null);
                                        getFormDataByReplyID();
                                    }
                                });
                            }
                        })
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).show();
        alert.setCanceledOnTouchOutside(false);
    }

    private void showImmediateSendBlockedMessage(){
        String strMsg = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
        showImmediateSendBlockedMessage(strMsg);
    }

    private void showLocalLoading(emProcLoading procLoading){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + procLoading.name());
        // Each request name is recorded in lstProcLoading, so a matching close can tell which
        // local process still holds the loading dialog. Both cases currently show the same
        // message.
        lstProcLoading.add(procLoading.name());
        switch (procLoading){
            case setUpBatchTable:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
            case showEidtBatchView:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
        }

    }
}
