package com.zallalio.servicejdc.app.signing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.attach.AttachImageHost;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import app.dialog.LocationCallback2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This screen shows a signing form built from dynamic sections. It also merges batch-edited tables
 * and attachments returned through the app cache back into its own per-section maps.
 */
public class signing_detail extends AppBaseActivity implements LocationCallback2,AttachImageHost {

    public static final String TAG = "signing_detail";
    private AppMain appMain;
    private RelateImageLoader dataLoader;
    DynamicDataObject dynamicData;
    private Dialog progressDialog;
    private Bundle arguments=null;
    private Intent intentData=null;
    private HashMap dynamicTables = new HashMap();//Dynamic Table
    private HashMap mapTableLabels = new HashMap();
    private HashMap formValueMap = new HashMap();
    private List dynamicObjects = new ArrayList();

    private Map formAttachMap = new HashMap();//key:section name, value:list of attach image data
    private Map appFileMap = new HashMap();// key:section name, File attachments
    private HashMap attachAddMap=new HashMap();//additional attachments
    HashMap appFileAddMap=new HashMap();//additional File attachments
    boolean isDataUpdated=false;
    private Context context;
    private Button centerButton;
    private Button signButtonQ;
    private Button signButtonU;
    private Button actionButton;
    private Button actionButton2;
    private Button actionButton3;
    private Button actionButton4;
    private Button submitButton;
    private TextView    creatorText;
    private TextView    creationTimeText;
    private TextView    jobIdText;
    private LinearLayout contentLayout2;
    private TextView    delegateText;
    private Button      buttonH;
    private LinearLayout contentLayout;
    private Button      attachButton;
    private Button      buttonP;
    private Button      cancelButton;
    private Button      btnAction3;
    private LinearLayout revokeLayout;
    private LinearLayout primaryButtonsLayout;
    private LinearLayout footerLayout;
    private Button      btnAction1;

    private boolean batchTableLoaded=false;
    private boolean editMode=false;

    public enum emProcLoading
    {
        setUpBatchTable,
        showEidtBatchView
    }
    /**
     * When showEditView is true, the parsed batch data is handed to the edit view. Otherwise it is
     * merged into this screen's tables and attachments, and the form totals are recalculated.
     */
    private void setUpBatchTable(final boolean showEditView){
        // The loading dialog is keyed by report_dynamicpage's enum, not this class's. The close
        // calls use the same constant so that the matching dialog is dismissed.
        showLocalLoading(report_dynamicpage.emProcLoading.setUpBatchTable);
        // Reading and parsing the cached batch transactions runs off the main thread. Every view
        // change made afterwards is posted back through runOnUiThread.
        new Thread(){
            @Override
            public void run() {
                List<ItemAppTransation> lstItemAppTransation= (List<ItemAppTransation>) appMain.getCacheData(report_dynamicpage_batch.TAG, ItemAppCacheData.TypeForCDData.batch,0);
                //report_dynamicpage_batch
                HashMap<String,ItemDynamicTable> mapTableAll=new HashMap<String,ItemDynamicTable>();
                Map mapTableAttach=new HashMap();
                Map mapTableItemAppFile=new HashMap();//key:section name, value:list of ItemAppFile
                List<ItemAppFile> lstItemAppFile=null;
                ItemDynamicSections itemDynamicSection=null;
                ItemDynamicTableRow itemDynamicTableRow=null;
                for(ItemAppTransation item:lstItemAppTransation){
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "item.getTid() = "+item.getTid());
                    // The first five tids are matched ignoring case, but BUNDLE_F_DATA_ADD,
                    // BUNDLE_F_IMG_ADD and BUNDLE_F_FILE_ADD must match case exactly. Changing
                    // either side's case changes which entries are picked up.
                    if(item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")){
                        itemDynamicTableRow= ItemDynamicTableRow.convStringToItem(item.getTdata());
                    }
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")){
                        itemDynamicSection=ItemDynamicSections.convStringToItem(item.getTdata());
                    }else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")){
                        mapTableAttach=ItemFormAttach.convStringToMapList(item.getTdata());

                    }
                    else if(item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
                        lstItemAppFile=ItemAppFile.convStringToList(item.getTdata());
                    }
                    else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
                        mapTableItemAppFile=ItemAppFile.convStringToMapList(item.getTdata());//key:section name, value:list of ItemAppFile
                    }
                    //傳回batch新增的表格資料
                    else if(item.getTid().equals("BUNDLE_F_DATA_ADD")){
                        mapTableAll=ItemDynamicTable.convStringToMap(item.getTdata());
                    }
                    //傳回batch新增的Attach image 資料
                    else if(item.getTid().equals("BUNDLE_F_IMG_ADD")){
                        HashMap map= ItemFormAttach.convStringToMap(item.getTdata());
                        // The additional-image merge keeps the entry already in attachAddMap when
                        // a key repeats, so the first value seen for a key wins. A null parsed map
                        // adds nothing, and a null attachAddMap is simply replaced by the parsed
                        // map.
                        if(attachAddMap==null){
                            attachAddMap=map;
                        }else{
                            if(map!=null){//檢查有無重複資料
                                for (Object c : map.entrySet()) {
                                    Map.Entry entry = (Map.Entry) c;
                                    String key=(String)entry.getKey();
                                    if(!attachAddMap.containsKey(key))
                                        attachAddMap.put(key,map.get(key));
                                }
                            }
                        }
                    }else if(item.getTid().equals("BUNDLE_F_FILE_ADD")){
                        HashMap<String,ItemAppFile> map= ItemAppFile.convStringToMap(item.getTdata());
                        // This follows the same rule as the image merge. Existing keys in
                        // appFileAddMap are never overwritten, and a null parsed map is ignored.
                        if(appFileAddMap==null){
                            appFileAddMap=map;
                        }else{
                            if(map!=null){//檢查有無重複資料
                                for (Object c : map.entrySet()) {
                                    Map.Entry entry = (Map.Entry) c;
                                    String key=(String)entry.getKey();
                                    if(!appFileAddMap.containsKey(key))
                                        appFileAddMap.put(key,map.get(key));
                                }
                            }
                        }

                    }

                }
                // section_sn comes from the last BUNDLE_DYNAMIC_SECTION entry in the cache.
                // Single-value tids such as the row, section, table image data and file lists are
                // overwritten as the loop goes, so the last entry of each kind wins.
                final String section_sn=itemDynamicSection.getSection_sn();
                if(showEditView){
                    // These final copies let the anonymous Runnable capture the locals, which are
                    // reassigned in the loop above and so cannot be captured directly.
                    final HashMap mapTableAllNew=mapTableAll;
                    final ItemDynamicTableRow itemDynamicTableRowNew=itemDynamicTableRow;
                    final Map mapTableAttachNew=mapTableAttach;
                    final Map mapTableItemAppFileNew=mapTableItemAppFile;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The edit path looks the section up again in dynamicData by serial
                            // number instead of using the parsed copy. This way the table is
                            // attached to the section instance that dynamicData itself holds.
                            ItemDynamicSections itemDynamicSectionNew= dynamicData.getSectionBySn(section_sn);
                            dynamicData.setSectionTable(itemDynamicSectionNew,(ItemDynamicTable) mapTableAllNew.get(section_sn));
                            showEidtBatchView(true,itemDynamicTableRowNew,itemDynamicSectionNew,false,false,false,"0", mapTableAllNew,mapTableAttachNew,mapTableItemAppFileNew);
                            closeLocalLoading(report_dynamicpage.emProcLoading.setUpBatchTable);//close loading dialog
                        }
                    });

                }else{
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "mapTableAttach.size()="+mapTableAttach.size());
                    //表格附檔與一般附檔合併

                    if(lstItemAppFile!=null){
                        List<ItemAppFile> lstTableAttach;
                        // When the section already has table files, that same list is extended in
                        // place and put back under section_sn. Otherwise a new list is started.
                        if(mapTableItemAppFile.containsKey(section_sn))
                            lstTableAttach=(List<ItemAppFile>)mapTableItemAppFile.get(section_sn);//新增前，原已存在的list
                        else
                            lstTableAttach=new ArrayList<ItemAppFile>();

                        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "lstItemAppFile.size="+lstItemAppFile.size());
                        for (ItemAppFile item:lstItemAppFile){
                            boolean isExit=false;

                            // Files are matched by file_id ignoring case. Files already in the
                            // table list keep their place, and only files whose id is not found
                            // are appended. For example, existing ids A and B merged with b and C
                            // give A, B, C.
                            for (int i = 0; i < lstTableAttach.size(); i++) {
                                ItemAppFile itemNow = lstTableAttach.get(i);
                                if(itemNow.getFile_id().equalsIgnoreCase(item.getFile_id())){
                                    isExit=true;
                                    break;
                                }
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "isExit="+isExit);
                            if(!isExit){
                                lstTableAttach.add(item);
                            }
                            if(lstTableAttach.contains(item)){
                                boolean existed=lstTableAttach.contains(item);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "lstTableAttach.contains(obj)="+existed);
                            }


                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "ADD_lstTableAttach.size()="+lstTableAttach.size());
                        mapTableItemAppFile.put(section_sn,lstTableAttach);

                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "mapTableItemAppFile.size()="+mapTableItemAppFile.size());
                    // If mapTableAll, mapTableAttach or mapTableItemAppFile has no entry for
                    // section_sn, null is stored for that section in these maps.
                    dynamicTables.put(section_sn,(ItemDynamicTable) mapTableAll.get(section_sn));
                    formAttachMap.put(section_sn,(List) mapTableAttach.get(section_sn));
                    appFileMap.put(section_sn,(List) mapTableItemAppFile.get(section_sn));
                    final ItemDynamicSections itemDynamicSectionNew=itemDynamicSection;
                    final HashMap mapTableAllNew=mapTableAll;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dynamicData.updateTable(itemDynamicSectionNew,mapTableAllNew);
                            // This marks the form as changed so that later code can tell that
                            // batch table data was applied.
                            isDataUpdated=true;
                            // Totals for the section are recalculated from the newly applied table
                            // and written into formValueMap and dynamicObjects.
                            dynamicData.setCountTotal(section_sn,mapTableAllNew,formValueMap,dynamicObjects,null);
                            // Only the non-edit path clears the batch cache, and it does so after
                            // the table has been applied. The edit path leaves the cached batch
                            // data in place.
                            clearBatchTableCache();
                            closeLocalLoading(report_dynamicpage.emProcLoading.setUpBatchTable);//close loading dialog
                        }
                    });

                }


            }

        }.start();

    }

    /**
     * Every action button and the footer line start hidden here. The header shows text buttons for
     * back and preview in place of the icon buttons.
     */
    private void setView() {
        creatorText = (TextView) findViewById(R.id.signing_detail_tvCreator);
        creationTimeText = (TextView) findViewById(R.id.signing_detail_tvCreation_dttm);
        jobIdText = (TextView) findViewById(R.id.signing_detail_tvJob_id);
        signButtonQ = (Button) findViewById(R.id.signing_detail_btnSignComments);
        contentLayout2 = (LinearLayout) findViewById(R.id.signing_detail_llDelegateForUser);
        delegateText = (TextView) findViewById(R.id.signing_detail_tvDelegateForUser);
        buttonH = (Button) findViewById(R.id.signing_detail_btnPrev);
        btnAction1 = (Button) findViewById(R.id.signing_detail_btnNext);

        footerLayout = (LinearLayout) findViewById(R.id.signing_detail_llActionButtonLine);
        primaryButtonsLayout = (LinearLayout) findViewById(R.id.signing_detail_llActionButtonLine1);
        submitButton = (Button) findViewById(R.id.signing_detail_btnCancel);
        btnAction3 = (Button) findViewById(R.id.signing_detail_btnReject);
        actionButton = (Button) findViewById(R.id.signing_detail_btnSumitSend);
        actionButton2 = (Button) findViewById(R.id.signing_detail_btnSumitAgree);
        attachButton = (Button) findViewById(R.id.signing_detail_btnDelete);
        actionButton3 = (Button) findViewById(R.id.signing_detail_btnResend);
        cancelButton = (Button) findViewById(R.id.signing_detail_btnAddCc);
        contentLayout = (LinearLayout) findViewById(R.id.signing_detail_llActionButtonLine2);

        centerButton = (Button) findViewById(R.id.signing_detail_btnReply_cc);
        buttonP = (Button) findViewById(R.id.signing_detail_btnRead_reply_cc);
        actionButton4 = (Button) findViewById(R.id.signing_detail_btnRevoke);
        revokeLayout = (LinearLayout) findViewById(R.id.signing_detail_llActionButtonLine3);
        signButtonU = (Button) findViewById(R.id.signing_detail_btnWithdraw);

        {
            tvLeft.setText(R.string.btnBack);
            ivHeadLeft.setVisibility(View.INVISIBLE);
            tvLeft.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.btnPreView);
            ivHeadRight.setVisibility(View.INVISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            btnAction3.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            attachButton.setVisibility(View.GONE);
            actionButton3.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            centerButton.setVisibility(View.GONE);
            buttonP.setVisibility(View.GONE);
            actionButton4.setVisibility(View.GONE);
            signButtonU.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }
    }

    ////////////////////////點選附檔顯示動作訊息,選擇開檔或儲存檔案/////////////////////////
    private void showAttachAction(Context mContext, ItemAppFile itemAppFile) {
        String title=getResources().getString(R.string.schedule_jobadd_attached);
        // The list data is built as a text array of two rows: key 0 is the open action and key 1
        // is the save action, and both carry the file id as showData. fileActionHandler receives
        // the chosen row.
        String sData="[{'key':'0','subject':'"+
                getResources().getString(R.string.msg_AttachFileAction_Open)
                + "','showData':'"+itemAppFile.getFile_id()+"'},"
                + "{'key':'1','subject':'"+
                getResources().getString(R.string.msg_AttachFileAction_Save)
                + "','showData':'"+itemAppFile.getFile_id()+"'}]";
        List<ItemListData> lstData= ItemListData.convStringToList(sData);
        // If a dialog is already showing, it returns before creating another, so repeated taps do
        // not stack dialogs. The list data built above is discarded in that case.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog=new DialogFactory().createListDialogGravity(mContext,title, lstData,fileActionHandler,false,true,Gravity.CENTER);
        progressDialog.show();
    }

}
