/*
 * Shows the flow forms tied to one job number and routes each tap either to an existing signing
 * document or to a form still to be filled. At start it builds the list in one of two ways. When
 * offline filling is permitted and no network is up, it reads the locally stored job record.
 * Otherwise it requests the list from the server through AppAsyncTask, whose results come back to
 * the handler keyed by message code. The handler turns each response into lstItemGetFlowList, and
 * refresh() sorts, groups and binds it; a "-2" status records the pending request in
 * nowJobAssignStatus so the re-login response can run it again. A broadcast receiver and onResume
 * watch for the job or its assigned forms being deleted, and onActivityResult reloads or closes
 * the page depending on the result code each opened page returns.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetJobRequiredFlowFormList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemGetDocList;
import com.zallalio.servicejdc.app.info.item.ItemGetFlowList;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobNotFilledOut;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.report.report_JDCAttendance;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.signing.signing_detail;
import com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds the state for one job's flow-form list; every callback here runs on the main thread except
 * the worker thread in showSignDetail, which only writes cache data and posts back to the main
 * thread.
 */
public class schedule_detail_flow_list  extends AppBaseActivity {
    /**
     * The launching intent, reused as the outgoing intent for form pages and as the result intent
     * in goBack, so extras a tap puts on it stay on it for later launches and for the returned
     * result.
     */
    private Intent intent;
    /**
     * Extras of the launching intent; initItem reads them without a null check, so this page must
     * be started with extras.
     */
    private Bundle bundle;
    private Context mContext;
    private AppMain appMain;
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;
    /**
     * Kept so getFormDataListByJob can refuse to start a second list request while this one is
     * still RUNNING.
     */
    private AppAsyncTask.GetJobRequiredFlowFormListTask getJobRequiredFlowFormListTask;
    private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;

    // Bundle 參數用
    public static final String BUNDLE_FLOW_SEND = "BUNDLE_FLOW_SEND";

    // 控制項
    private ListView lvData;
    /**
     * Recreated on every refresh() over a sorted copy of lstItemGetFlowList.
     */
    private schedule_detail_flow_list_Adapter listAdapter;

    //傳遞參數宣告
    private String job_sn;
    /**
     * Passed through unchanged to the signing detail page as BUNDLE_P_IS_FROM_FLOW.
     */
    private boolean isFromFlow;
    private ItemGetDocList.DocListOrderBy docListOrderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
    /**
     * Last document request built by a tap; reused when a re-login replays it and handed to
     * showSignDetail so the signing page receives the same request.
     */
    private ParamGetDocDetail mParamGetDocDetail;
    /**
     * Flow id of the last tapped fill item; 0 stops the tap with the disabled-flow dialog.
     */
    private int intFlowId = 0;
    private boolean isSysRecovery = false;
    /**
     * Set once a child page returns result 108 or 114, and reported back by goBack under
     * BUNDLE_FLOW_SEND.
     */
    private boolean isFloeSend = false;
    private Map<String,String> mForm_id;
    private Map<String,String> mBpm_row_id;
    /**
     * Server results kept from the last list response; both are replaced on each successful 10068
     * response.
     */
    private List<ItemGetDocList> lstItemGetDocList = null;
    private List<ItemJobNotFilledOut> lstItemJobNotFilledOut = null;
    /**
     * The merged list that is shown and that RemindRMAssignForm scans; it is null before the first
     * load and after a failed one.
     */
    private List<ItemGetFlowList> lstItemGetFlowList = null;
    /**
     * Keeps the deleted-form warning from being shown twice; reset only when its dialog is closed
     * or confirmed.
     */
    private boolean isAlreadyRemineAssignDel = false;
    /**
     * True when the current list came from the local database; taps on existing documents are then
     * refused with a toast.
     */
    private boolean isOfflineFill = false;

    /**
     * Request waiting for a re-login; the handler sets it when a response has status "-2", and the
     * 10002 case reads it to run that request again.
     */
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;
    /**
     * Names the requests the handler can replay after re-login; none means nothing is pending, so
     * results and errors are shown directly.
     */
    public  enum  NowJobAssignStatus{
        getFormDataListByJob,getFormDataByReplyID,getFlowDataDetail,none
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_detail_flow_list);

        appMain = (AppMain) getApplicationContext();
        intent = getIntent();
        bundle = getIntent().getExtras();
        // AppAsyncTask is given the handler below, so every task created from it reports back
        // through handleMessage.
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        mContext = this;

        // 註冊 receiver
        IntentFilter filter = new IntentFilter();
        // The receiver is registered before initData, so a job deletion or connectivity change
        // during the first load is already seen; onDestroy unregisters it.
        filter.addAction("JobDataRefresh");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the not-exported flag restricts the receiver to this app's own broadcasts
        // plus system broadcasts such as the connectivity change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, filter);
        }

        // Order matters: initItem must fill job_sn before initData uses it, and setView must find
        // lvData before the offline path in initData calls refresh synchronously.
        initHeadBar(objectClickListener, R.string.schedule_jobadd_job_flow_title, true, false);
        initItem();
        setView();
        setListener();
        initData();
    }

    //region 功能
    private void setView() {
        lvData = (ListView) findViewById(R.id.schedule_detail_flow_lvData);
    }

    private void setListener() {
    }
    //endregion

    //region 初始化
    private void initItem() {

        if (bundle.containsKey("BUNDLE_JOBSN")) {
            job_sn = bundle.getString("BUNDLE_JOBSN");
        }

        if(bundle.containsKey("BUNDLE_P_IS_FROM_FLOW")){
            isFromFlow = bundle.getBoolean("BUNDLE_P_IS_FROM_FLOW",false);
        }

    }

    /**
     * Picks the data source on every call, including reloads after results 108 and 114 and each
     * connectivity broadcast; offline mode needs both the offline-fill permission and no 3G or
     * Wi-Fi link, otherwise the server list is requested.
     */
    private void initData() {

        //加入權限控制：無網路可填寫
        isOfflineFill = isUserPermissionEnable(ItemPermission.PermissionKey.job_flowform_enable_offline_fill) && !McpUtility.chk3G_WifiIsConnect(mContext);
        // The offline path builds and binds the list at once; the online path binds only when the
        // 10068 response arrives.
        if(isOfflineFill ){
            lstItemGetFlowList = createFlowList_offline();
            refresh();
        }else{
            getFormDataListByJob(job_sn,true,1);
        }

    }

    /**
     * Starts the required-flow-form list request for sJob_sn; the response reaches the handler as
     * message 10068.
     */
    private void getFormDataListByJob(final String sJob_sn, final boolean isShowLoad, final int pageNo) {

        // Returns silently while an earlier request is RUNNING, so overlapping triggers, such as a
        // connectivity broadcast during the first load, don't issue a second request; a finished
        // task doesn't block.
        if(getJobRequiredFlowFormListTask !=null && getJobRequiredFlowFormListTask.getStatus() == AsyncTask.Status.RUNNING){return;}

        // 顯示執行中訊息
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    showLoading(schedule_detail_flow_list.this, LoadingMessage.msgQueryWaiting, false, null);
                }
                getJobRequiredFlowFormListTask = appAsyncTask.createGetJobRequiredFlowFormListTask(AppAsyncTask.emProcessDialogType.none);
                getJobRequiredFlowFormListTask.execute(new String[]{sJob_sn});

            }
        });
    }

    /**
     * Sends the document detail request as JSON in a one-element argument array; the response
     * reaches the handler as message 11003, whose success path opens the signing page.
     */
    private void callDataDetailTask(ParamGetDocDetail mParamGetDocDetail){

        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"callDataDetailTask");

        String json = ParamGetDocDetail.convItemToString(mParamGetDocDetail);
        String[] sTaskPara = { json,};

        // 取得工作單 TASK
        procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self,AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);
        procFlowFormDataTask.execute(sTaskPara);

    }
    //endregion

    //region 資料顯示處理
    private void refresh() {

        List<ItemGetFlowList> mlstItemGetFlowList = new ArrayList<ItemGetFlowList>();

        // A null list binds an empty adapter instead of failing.
        if (lstItemGetFlowList != null) {
            mlstItemGetFlowList.addAll(lstItemGetFlowList);
        }

        mlstItemGetFlowList = sortListData(mlstItemGetFlowList);

        lvData.setAdapter(null);
        listAdapter = new schedule_detail_flow_list_Adapter(this, mlstItemGetFlowList,job_sn,null,isOfflineFill,null);
        lvData.setAdapter(listAdapter);
        // The click listener is replaced on each refresh and reads items from the adapter, so
        // positions follow the sorted order.
        lvData.setOnItemClickListener( new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"onItemClick");

                new Intent();
                Bundle bundle = new Bundle();

                ItemGetFlowList item;
                String strFormId="";
                item = (ItemGetFlowList)adapterView.getAdapter().getItem(i);

                if ( item != null){

                    // An item with a document id is an existing signing document and is fetched
                    // from the server; an item without one is a form still to fill and is opened
                    // locally.
                    if (item.getId()!=null && !"".equals(item.getId())){
                        // Existing documents need the server, so in offline mode the tap only
                        // shows the no-network toast.
                        if (isOfflineFill ){
                            showToast(mContext.getString(R.string.http_netNotConnect_sign));
                            return;
                        }


                        mParamGetDocDetail = new ParamGetDocDetail();
                        mParamGetDocDetail.setId(item.getId());
                        mParamGetDocDetail.setDoc_type("1");
                        callDataDetailTask(mParamGetDocDetail);
                    }else{

                        strFormId = item.getForm_id();
                        intFlowId = item.getBpm_flow_id();

                        // A zero flow id stops here with an error dialog, before the dynamic form
                        // lookup.
                        if (intFlowId == 0){
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    getResources().getString(R.string.schedule_detail_flow_disable),false,
                                    AlertDialogHelper.MessageType.alert);
                            return;
                        }

                        // The flow id passed on comes from the locally stored form, not from the
                        // list item; the lookup result is dereferenced without a null check, so
                        // the form definition must be stored locally.
                        ItemDynamicForm mItemForm = AppUtility.baseDBHelper.getDynamicFormById(strFormId,true);

                        bundle.putString("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode());
                        bundle.putString("BUNDLE_FORMSN", job_sn);
                        bundle.putString("BUNDLE_JOBSN",job_sn);
                        bundle.putString("BUNDLE_FORMID",strFormId);
                        bundle.putInt("BUNDLE_INT_FLOWID",mItemForm.getBpm_flow_id());
                        bundle.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);
                        // 使用本頁的 intent 傳遞參數
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Both attendance form ids, compared ignoring case, go to the attendance
                        // report page; every other form id opens the generic dynamic flow page.
                        if (strFormId.equalsIgnoreCase("JDCAttendanceLV")){
                            intent.setClass(schedule_detail_flow_list.this, report_JDCAttendance.class);
                        }else if (strFormId.equalsIgnoreCase("JDCAttendanceOT")){
                            intent.setClass(schedule_detail_flow_list.this, report_JDCAttendance.class);
                        }else {
                            intent.setClass(schedule_detail_flow_list.this, schedule_dynamicpage_flow.class);
                        }
                        // onActivityResult switches on the result code only, so request code 131
                        // itself is never checked.
                        startActivityForResult(intent,131);
                    }


                }
            }
        });

    }

    /**
     * Orders the items by bpm_flow_id, then sets group labels and header flags; a null list is
     * returned unchanged.
     */
    private List<ItemGetFlowList> sortListData(final List<ItemGetFlowList> mlstItemGetFlowList) {

        if (mlstItemGetFlowList != null) {

            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".sortListData","mlstItemGetFlowList="+mlstItemGetFlowList.size());

            // Collections.sort 依 bpm_flow_id 字串反向排列.
            Collections.sort(mlstItemGetFlowList, new Comparator<ItemGetFlowList>() {
                @Override
                public int compare(ItemGetFlowList item1, ItemGetFlowList item2) {

                    // Only the bpm_flow_id values decide the order, compared as decimal strings in
                    // reverse lexicographic order. For ids 9 and 10 the strings are "9" and "10";
                    // '9' is greater than '1', so 9 sorts before 10. Collections.sort is stable,
                    // so items with equal ids keep their relative order.
                    String sObj1_ID = String.valueOf(item1.getBpm_flow_id());
                    String sObj1_Date =  item1.getLast_time();
                    String sObj1_Title =  item1.getDoc_title();
                    String sObj1_Sender =  item1.getCreator();
                    String sObj1_Status =  item1.getDoc_status();
                    String sObj1_CraeteTime = item1.getCreation_time();

                    String sObj2_ID = String.valueOf(item2.getBpm_flow_id());
                    String sObj2_Date = item2.getLast_time();
                    String sObj2_Title =  item2.getDoc_title();
                    String sObj2_Sender =  item2.getCreator();
                    String sObj2_Status =  item2.getDoc_status();
                    String sObj2_CraeteTime = item2.getCreation_time();

                    // length() is called on the title, creator and status of every compared item,
                    // so each item must carry non-null strings in these fields or the sort throws.
                    sObj1_Title = (sObj1_Title.length()>30) ? sObj1_Title.substring(0,29) : sObj1_Title;
                    sObj2_Title = (sObj2_Title.length()>30) ? sObj2_Title.substring(0,29) : sObj2_Title;
                    sObj1_Sender = (sObj1_Sender.length()>30) ? sObj1_Sender.substring(0,29) : sObj1_Sender;
                    sObj2_Sender = (sObj2_Sender.length()>30) ? sObj2_Sender.substring(0,29) : sObj2_Sender;
                    sObj1_Status = (sObj1_Status.length()>30) ? sObj1_Status.substring(0,29) : sObj1_Status;
                    sObj2_Status = (sObj2_Status.length()>30) ? sObj2_Status.substring(0,29) : sObj2_Status;

                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".sortListData","sObj1_ID="+sObj1_ID);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".sortListData","sObj2_ID="+sObj2_ID);

                    // 反向排序
                    return sObj2_ID.compareTo(sObj1_ID);
                }
            });

            String sObjDate="";
            String sNow = null;
            String sThisWeek = null;
            String sPreWeek = null;
            DateFormat df = null;
            Date dThisWeek = null;
            Date dPreWeek = null;

            sNow = DateTimeUtility.getDateString(new Date());
            sThisWeek = DateTimeUtility.getWeekDateString(new Date(),0);
            sPreWeek = DateTimeUtility.getWeekDateString(new Date(),-1);

            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".sortMsgListData","strToday="+sNow);
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".sortMsgListData","strThisWeek="+sThisWeek);
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".sortMsgListData","strPreWeek="+sPreWeek);

            df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dThisWeek = df.parse(sThisWeek);
                dPreWeek = df.parse(sPreWeek);
            } catch (ParseException e) {
            }

            // The walk gives each item a group label and marks the first item of each run of equal
            // labels as a header carrying the run length. For example, statuses "", "", a
            // non-empty status, "" give notSend, notSend, send, notSend, so items 0, 2 and 3
            // become headers with counts 2, 1 and 1. Only neighbours are compared, so equal labels
            // separated by another label are not merged.
            String sGroup = "";
            int iGroupIndex = 0;
            int iGroupPos = -1;
            int iItemSize = mlstItemGetFlowList.size();
            for(int i=0;i< iItemSize;i++){

                // Every item is reset to unselected and visible on each refresh.
                mlstItemGetFlowList.get(i).setIsSelected(false);
                mlstItemGetFlowList.get(i).setIsShowData(true); // 所有 預設為要顯示的話題

                //--------------------------------------------------
                // 設定群組
                //--------------------------------------------------
                if("".equals(mlstItemGetFlowList.get(i).getDoc_status())){
                    sObjDate = getResources().getString(R.string.schedule_detail_flow_list_notSend);
                }else{
                    sObjDate = getResources().getString(R.string.schedule_detail_flow_list_send);
                }

                if (sGroup.equalsIgnoreCase(sObjDate)){
                    iGroupIndex++;
                    mlstItemGetFlowList.get(i).setIsShowGroup(false);
                }else{
                    sGroup = sObjDate;

                    // Closes the previous run: its header gets the count reached before the label
                    // changed.
                    if (iGroupPos != -1){
                        mlstItemGetFlowList.get(iGroupPos).setGroupCount(iGroupIndex);
                    }

                    mlstItemGetFlowList.get(i).setIsShowGroup(true);
                    mlstItemGetFlowList.get(i).setIsShowGroup(true);
                    iGroupPos = i;
                    iGroupIndex = 1;

                }

                mlstItemGetFlowList.get(i).setGroupName(sGroup);
            }
            // The last run has no following change of label, so its count is written after the
            // loop.
            if (iGroupPos != -1){
                mlstItemGetFlowList.get(iGroupPos).setGroupCount(iGroupIndex);
            }


        }

        return mlstItemGetFlowList;
    }

    /**
     * Merges server results into display items. Existing documents come first and keep their
     * document id. Each not-filled entry with a flow id other than -1 becomes an item with only
     * form id, name and flow id, which the click handler treats as a form to fill.
     */
    private List<ItemGetFlowList> createFlowList(List<ItemJobNotFilledOut> lstItemJobNotFilledOut,List<ItemGetDocList> lstItemGetDocList){

        List<ItemGetFlowList> lstItemResult = new ArrayList<ItemGetFlowList>();
        ItemGetFlowList item;

        // The group fields copied here are overwritten by sortListData before display.
        if (lstItemGetDocList != null){
            for(ItemGetDocList itemTmp:lstItemGetDocList){

                item = new ItemGetFlowList();

                item.setCreation_time(itemTmp.getCreation_time());
                item.setCreator(itemTmp.getCreator());
                item.setDoc_node_descs(itemTmp.getDoc_node_descs());
                item.setDoc_status(itemTmp.getDoc_status());
                item.setDoc_title(itemTmp.getDoc_title());
                item.setGroupCount(itemTmp.getGroupCount());
                item.setGroupName(itemTmp.getGroupName());
                item.setId(itemTmp.getId());
                item.setIsSelected(itemTmp.getIsSelected());
                item.setIsShowData(itemTmp.getIsShowData());
                item.setIsShowGroup(itemTmp.getIsShowGroup());
                item.setLast_time(itemTmp.getLast_time());
                item.setList_infos(itemTmp.getList_infos());
                lstItemResult.add(item);
            }
        }

        if (lstItemJobNotFilledOut != null){
            for(ItemJobNotFilledOut itemTmp:lstItemJobNotFilledOut){
                //--------------------------------------------------
                //將缺漏表單資料組成 item
                //--------------------------------------------------
                if (itemTmp.getBpm_flow_id() != -1) {

                    item = new ItemGetFlowList();

                    item.setForm_id(itemTmp.getForm_id());
                    item.setForm_name(itemTmp.getForm_name());
                    item.setBpm_flow_id(itemTmp.getBpm_flow_id());
                    lstItemResult.add(item);

                }
            }
        }

        return lstItemResult;
    }

    /**
     * Builds the list from the locally stored job record when offline. Forms with a pending
     * document become document items and the rest become fill items, with one item per form id. An
     * unknown job, or one without flow forms, yields an empty list, which refresh binds as an
     * empty view.
     */
    private List<ItemGetFlowList> createFlowList_offline(){
        List<ItemGetFlowList> lstItemResult = new ArrayList<ItemGetFlowList>();
        ItemGetFlowList item;
        List<String> lstIdPending = new ArrayList<>();
        List<String> lstIdAll = new ArrayList<>();


        ItemJobsInfo itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(job_sn);
        if (itemJobsInfo != null && itemJobsInfo.getLstItemFlowforms() != null){

            //取得 status 為 生效中 的 id
            for(ItemFlowforms itemTmp:itemJobsInfo.getLstItemFlowforms()){

                // A form counts as pending when it has a document id and its status is neither "4"
                // nor "5"; only its form id is recorded.
                if ( !isEmptyString(itemTmp.getStrForm_bpm_doc_id()) &&
                     !isStringEqualsIgnoreCase(itemTmp.getStrForm_bpm_status(),"4") &&
                     !isStringEqualsIgnoreCase(itemTmp.getStrForm_bpm_status(),"5")){
                    lstIdPending.add(itemTmp.getForm_id());
                }

            }


            // The second pass keeps the first entry for each form id via lstIdAll. That first
            // entry supplies the fields, so if form A appears twice and only its second entry is
            // pending, the item is still built as a document item but takes the first entry's
            // document id and status.
            for(ItemFlowforms itemTmp:itemJobsInfo.getLstItemFlowforms()){

                // A new item is made for every entry, but it is added only when its form id hasn't
                // been seen.
                item = new ItemGetFlowList();

                if (!lstIdAll.contains(itemTmp.getForm_id())){

                    if (lstIdPending.contains(itemTmp.getForm_id())) {

                        //代表有id
                        item.setForm_id(itemTmp.getForm_id());
                        // Title, creator, times and lists get non-null values here, and
                        // sortListData dereferences the title and creator; the status keeps the
                        // local record's value.
                        item.setForm_name(itemTmp.getForm_name());
                        item.setCreation_time("");
                        item.setCreator("");
                        item.setDoc_node_descs(new ArrayList<>());
                        item.setDoc_status(itemTmp.getStrForm_bpm_status());//記錄 status;
                        item.setDoc_title(itemTmp.getForm_name());
                        item.setGroupCount(0);
                        item.setGroupName("");
                        // The local document id goes into id, so a tap treats this item as an
                        // existing document and, being offline, shows the no-network toast.
                        item.setId(itemTmp.getStrForm_bpm_doc_id());//記錄 doc_id
                        item.setIsSelected(false);
                        item.setIsShowData(false);
                        item.setIsShowGroup(false);
                        item.setLast_time("");
                        item.setList_infos(new ArrayList<>());
                    } else {
                        //代表需要填寫的表單
                        //--------------------------------------------------
                        //將缺漏表單資料組成 item
                        //--------------------------------------------------
                        ItemDynamicForm itemForm = AppUtility.baseDBHelper.getDynamicFormById(itemTmp.getForm_id(),true);

                        item.setForm_id(itemTmp.getForm_id());
                        item.setForm_name(itemTmp.getForm_name());
                        // The fill item's flow id comes from the stored dynamic form, whose lookup
                        // result is used without a null check, so the form definition must be
                        // stored locally.
                        item.setBpm_flow_id(itemForm.getBpm_flow_id());


                    }

                    lstItemResult.add(item);
                    lstIdAll.add(itemTmp.getForm_id());
                }
            }
        }


        return lstItemResult;
    }
    //endregion

    //region 返回

    @Override
    protected boolean handleBackPressed() {

        // System back goes through the same result path as the head-bar button.
        goBack();
        return true;
    }
    /**
     * Returns result code 113, with BUNDLE_FLOW_SEND telling the caller whether a child page
     * reported a send. The result intent is this page's own intent, so it also carries the
     * launching extras and any form extras a tap added.
     */
    public void goBack() {

        hideSoftInputWindow();
        intent.putExtra("BUNDLE_FLOW_SEND",isFloeSend);
        setResult(113,intent);
        finish();
    }
    //endregion

    //region 其他系統事件
    @Override
    public void onResume(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "onResume");

        // The deletion check runs only when ScheduleFlowGuard allows it for this context and job;
        // a missing job then sets result 6 and shows the deleted-assignment dialog. An empty job
        // number skips the database check.
        if (ScheduleFlowGuard.shouldCheckContext(mContext, job_sn)){

            if (!isEmptyString(job_sn) && !AppUtility.baseDBHelper.isJobExist(job_sn)) {
                setResult(6);
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                        getResources().getString(R.string.schedule_Detail_msg_assigned_del),true,
                        AlertDialogHelper.MessageType.alert);
            }
        }
        // Runs on every resume, so a form deleted while a child page was open is reported when
        // this page returns to the front.
        RemindRMAssignForm();
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // 解除註冊 receiver
        unregisterReceiver(mReflushReceiver);
        // Runs after the receiver registered in onCreate has been unregistered, releasing the task
        // helper as the page goes away.
        appAsyncTask.setRelease();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+"-onActivityResult","onActivityResult");

        // Branches on the result code, not the request code, so any child page returning one of
        // these codes gets the same handling.
        switch (resultCode){

            // Codes 111 and 107 rebind the list already held, without a server request.
            case 111:
                refresh();
                break;

            case 107:
                refresh();
                break;

            // Codes 6 and 131 are passed up to this page's caller, and this page finishes.
            case 6:
                ((Activity)mContext).setResult(6);
                finish();
                break;

            case 131:
                ((Activity)mContext).setResult(131);
                finish();
                break;

            // Code 108 records a send and reloads, from the server or from local data as initData
            // decides.
            case 108:
                isFloeSend = true;
                initData();
                break;

            case 114:
                // Code 114 also records a send; when both extras are present it clears the locally
                // stored flow-form status for the returned job and form before reloading.
                isFloeSend = true;

                // data is read without a null check here, so a page returning 114 must supply a
                // result intent.
                if (data.hasExtra("BUNDLE_JOBSN") && data.hasExtra("BUNDLE_FORMID")){
                    String sJobSn = data.getStringExtra("BUNDLE_JOBSN");
                    String sFormID = data.getStringExtra("BUNDLE_FORMID");

                    AppUtility.dataprocess.updateFlowFormStatus(sJobSn,sFormID,"");
                }

                initData();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    //region 廣播
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            TraceUtility.traceData(TraceUtility.TraceType.debug,AppBaseActivity.TAG,"mReflushReceiver.getAction = "+intent.getAction());

            if ("JobDataRefresh".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,AppBaseActivity.TAG,"BC_JobDataRefresh");

                String sJobSn;

                // A deletion broadcast that lists this job sets result 6 and shows the deleted
                // dialog when the guard and same-context checks pass; once the job is matched, the
                // method returns whether or not the dialog was shown.
                if (intent.hasExtra("EXTRA_DEL_JOBSN")) {

                    Bundle extras = intent.getExtras();

                    sJobSn = extras.getString("EXTRA_DEL_JOBSN");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose,AppBaseActivity.TAG,"mReflushReceiver.sJobSn="+sJobSn);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,AppBaseActivity.TAG,"itemJobsInfo.getJob_sn()="+job_sn);
                    // No delimiter is prepended to the deleted list, so it must already carry the
                    // delimiter before and after each entry.
                    if (sJobSn.contains(AppConfig.strDOT+job_sn+AppConfig.strDOT)) {

                        if (ScheduleFlowGuard.shouldCheckContext(mContext, job_sn)
                                && isSameContext(mContext)) {
                            ((Activity)mContext).setResult(6);
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    getResources().getString(R.string.schedule_Detail_msg_assigned_del), true,
                                    AlertDialogHelper.MessageType.alert);
                        }
                        return;
                    }

                    // A deletion broadcast naming other jobs can also carry updated jobs; an
                    // update to this job runs the deleted-form check.
                    if(intent.hasExtra("EXTRA_JOBSN")){
                        Bundle extrasUpdate = intent.getExtras();
                        String sJobSnUpdate = extrasUpdate.getString("EXTRA_JOBSN");
                        // Prepending strDOT lets the first entry match, so the update list needs
                        // only a delimiter after each job number: job 5 matches a list that is 5
                        // followed by the delimiter.
                        if ((AppConfig.strDOT+sJobSnUpdate).contains(AppConfig.strDOT+job_sn+AppConfig.strDOT)){
                            RemindRMAssignForm();
                        }
                    }

                    return;
                }

                // An update-only broadcast uses the same leading-delimiter match and runs the same
                // deleted-form check.
                if (intent.hasExtra("EXTRA_JOBSN")){
                    Bundle extras = intent.getExtras();

                    sJobSn = AppConfig.strDOT+extras.getString("EXTRA_JOBSN");

                    if (sJobSn.contains(AppConfig.strDOT+job_sn+AppConfig.strDOT)){

                        RemindRMAssignForm();

                        return;
                    }
                }

            }else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                // A connectivity change reruns initData, switching between local and server data
                // as the link drops or returns; while a server request is running, the new request
                // is skipped.
                initData();
                return;
            }

        }
    };

    /**
     * Scans the shown list and stops at the first form the database reports as a deleted
     * assignment. If this page is the current context, it sets result 131 and makes both dialog
     * buttons finish the page. It shows the warning only when no dialog is up and the warning
     * hasn't been shown already. Nothing happens while the list is null or empty, for example
     * before the first load finishes.
     */
    private void RemindRMAssignForm(){

        if(lstItemGetFlowList ==null|| lstItemGetFlowList.isEmpty()){
            return;
        }
        for(ItemGetFlowList lstItemGetFlowListData: lstItemGetFlowList){
            if(AppUtility.baseDBHelper.isAssignFormDeleted(job_sn,lstItemGetFlowListData.getForm_id())){
                if(isSameContext(mContext)){
                    ((Activity)mContext).setResult(131);
                    alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                        @Override
                        public void DialogClose(boolean result) {
                            isAlreadyRemineAssignDel=false;
                            finish();
                        }
                        @Override
                        public void DialogConfrom() {
                            isAlreadyRemineAssignDel=false;
                            finish();
                        }
                    });
                    if (!alertDialogHelper.dialogShowing && !isAlreadyRemineAssignDel){
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                getResources().getString(R.string.a_part_of_assign_form_already_delete),true,
                                AlertDialogHelper.MessageType.alert);
                        isAlreadyRemineAssignDel = true;
                    }
                }
                // The loop ends at the first deleted form whether or not the dialog was shown.
                break;
            }
        }
    }
    /**
     * Receives results from the tasks created on appAsyncTask; each case reads AsyncStatus,
     * AsyncNoNetwork, AsyncErrMsg and AsyncData from the message bundle. A response status "0" is
     * success; "-2" starts re-login and records the request in nowJobAssignStatus. Any other
     * status becomes an error message, taken from the server text when it isn't empty and from a
     * default string otherwise. Results and errors are shown only while nowJobAssignStatus is
     * none.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();

            boolean isAsyncStatus = true;
            boolean isNoNetwork = false;
            String sAsyncErrMsg = "";
            String sAsyncData = "";
            String sFormID = "";
            String sReplyID = "";

            //--------------------------------------
            // 判斷執行的工作
            //--------------------------------------
            switch (msg.what) {

                case 11003: { // 取得簽核單明細

                        InfoGetDocDetail mInfoGetDocDetail = null;
                        isAsyncStatus = bundle.getBoolean("AsyncStatus");
                        isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                        sAsyncErrMsg = bundle.getString("AsyncErrMsg");
                        sAsyncData = bundle.getString("AsyncData");

                        // Reset before parsing, so a request left pending by an earlier response
                        // can't hold back the dialogs below.
                        nowJobAssignStatus = NowJobAssignStatus.none;

                        if (isAsyncStatus) {

                            try {
                                mInfoGetDocDetail = InfoGetDocDetail.convStringToItem(sAsyncData);

                                if (mInfoGetDocDetail != null) {
                                    // For status "0" the error text stays whatever the task put in
                                    // AsyncErrMsg, so the detail page opens only when that text is
                                    // empty.
                                    if (mInfoGetDocDetail.getStatus().equalsIgnoreCase("0")) {//用回傳的Status判斷錯誤
                                    } else if (mInfoGetDocDetail.getStatus().equalsIgnoreCase("-2")) {
                                        //重新登入
                                        nowJobAssignStatus = NowJobAssignStatus.getFlowDataDetail;
                                        reLoginBack(schedule_detail_flow_list.this, handler);
                                    } else {
                                        sAsyncErrMsg = mInfoGetDocDetail.getMsg().equalsIgnoreCase("") ?
                                                getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg()) :
                                                mInfoGetDocDetail.getMsg();
                                    }
                                } else {
                                    sAsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                                }
                            } catch (OutOfMemoryError e) {
                                // Parse failures become the default detail error, with "(OOM)"
                                // appended when memory ran out.
                                sAsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg()) + "(OOM)";
                            } catch (Exception e) {
                                sAsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                            }

                        } else {

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, AppBaseActivity.TAG, "ErrMsg=" + sAsyncErrMsg);

                            if (isEmptyString(sAsyncErrMsg)) {
                                sAsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                            }
                        }

                        // 發生執行錯誤
                        if(nowJobAssignStatus == NowJobAssignStatus.none) {
                            if(!isEmptyString(sAsyncErrMsg)){
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sAsyncErrMsg, false, AlertDialogHelper.MessageType.alert);
                            }else{
                                // mInfoGetDocDetail is non-null on this path, since every path
                                // that leaves it null also sets an error message.
                                showSignDetail(mParamGetDocDetail,mInfoGetDocDetail);
                            }
                        }
                        break;
                    }


                case 10068: { // 取得工單流程表單清單

                        // Cleared first, so any failure leaves no list and RemindRMAssignForm does
                        // nothing until a later load succeeds.
                        lstItemGetFlowList = null;

                        isAsyncStatus = bundle.getBoolean("AsyncStatus");
                        isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                        sAsyncErrMsg = bundle.getString("AsyncErrMsg");
                        sAsyncData = bundle.getString("AsyncData");

                        nowJobAssignStatus = NowJobAssignStatus.none;

                        if (isAsyncStatus) {

                            InfoGetJobRequiredFlowFormList infoItem = InfoGetJobRequiredFlowFormList.convStringToItem(sAsyncData);
                            if (infoItem != null) {

                                if (infoItem.getStatus().equalsIgnoreCase("0")) {
                                    lstItemGetDocList = infoItem.getData();
                                    lstItemJobNotFilledOut = infoItem.getLstNotFill();
                                    // Success merges the existing documents and the not-filled
                                    // forms into the list that is shown.
                                    lstItemGetFlowList = createFlowList(lstItemJobNotFilledOut,lstItemGetDocList);
                                } else if (infoItem.getStatus().equalsIgnoreCase("-2")) {

                                    //重新登入
                                    nowJobAssignStatus = NowJobAssignStatus.getFormDataListByJob;
                                    reLoginBack(schedule_detail_flow_list.this, handler);

                                } else {
                                    sAsyncErrMsg = infoItem.getMsg().equalsIgnoreCase("") ?
                                            getResources().getString(R.string.err_GetJobRequiredFlowFormList_default) :
                                            infoItem.getMsg();
                                }
                            } else {
                                sAsyncErrMsg = getResources().getString(R.string.err_GetJobRequiredFlowFormList_default);
                            }

                        } else {
                            if (sAsyncErrMsg.equalsIgnoreCase("")) {
                                sAsyncErrMsg = getResources().getString(R.string.err_GetJobRequiredFlowFormList_default);
                            }
                        }
                        // While a re-login is pending, nothing is closed or shown here.
                        if (nowJobAssignStatus == NowJobAssignStatus.none) {
                            closeLoading();

                            if (!sAsyncErrMsg.equalsIgnoreCase("")) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sAsyncErrMsg, true,
                                        AlertDialogHelper.MessageType.alert);
                            } else {
                                // A successful but empty merge is reported as no data instead of
                                // binding an empty list.
                                if (lstItemGetFlowList != null && lstItemGetFlowList.size() > 0) {
                                    refresh();
                                } else {
                                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), true,
                                            AlertDialogHelper.MessageType.alert);
                                }

                            }
                        }

                        break;
                    }

            case 10059: { // 依回覆代碼取得表單資料

                    lstItemGetDocList = null;
                    isAsyncStatus = bundle.getBoolean("AsyncStatus");
                    isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    sAsyncErrMsg = bundle.getString("AsyncErrMsg");
                    sAsyncData = bundle.getString("AsyncData");
                    sFormID = bundle.getString("AsyncFormID");
                    sReplyID = bundle.getString("AsyncReplyCode");

                    nowJobAssignStatus = NowJobAssignStatus.none;

                    if (isAsyncStatus) {

                        try {
                            InfoGetFormDataByReplyID infoItem = InfoGetFormDataByReplyID.convStringToItem(sAsyncData);

                            if (infoItem != null) {
                                if (infoItem.getStatus().equalsIgnoreCase("0")) {

                                    List<ItemJobFormValue> lstItemJobFormValues = infoItem.getData();

                                    // A null value list only shows a toast. The preview opens only
                                    // when the dynamic form is stored locally and has at least one
                                    // group.
                                    if (lstItemJobFormValues != null) {

                                        ItemDynamicForm dynamicForm = AppUtility.baseDBHelper.getDynamicFormById(sFormID, true);

                                        if (dynamicForm != null && dynamicForm.getGroups() != null
                                                && dynamicForm.getGroups().size() > 0) {

                                            // 把查詢的結果組成 ItemJobForm，傳給 下一頁
                                            ItemJobForm itemJobForm = new ItemJobForm();
                                            itemJobForm.setJob_sn(job_sn);
                                            itemJobForm.setForm_id(sFormID);
                                            itemJobForm.setApp_value(lstItemJobFormValues);
                                            itemJobForm.setRelation_custcode(infoItem.getRelation_custcode());

                                            showPreView(dynamicForm,itemJobForm,sReplyID);

                                        }else{
                                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                                    getResources().getString(R.string.err_forms_empty_title),false,
                                                    AlertDialogHelper.MessageType.alert);
                                        }
                                    }else{
                                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata),Gravity.BOTTOM);
                                    }

                                } else if (infoItem.getStatus().equalsIgnoreCase("-2")) {

                                    //重新登入
                                    nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;
                                    reLoginBack(schedule_detail_flow_list.this, handler);

                                } else {
                                    sAsyncErrMsg = infoItem.getMsg().equalsIgnoreCase("") ?
                                            getResources().getString(R.string.err_GetFormDataByReplyID_default) :
                                            infoItem.getMsg();
                                }
                            } else {
                                sAsyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                            }

                        }catch (OutOfMemoryError e){
                            sAsyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default)+"(OOM)";
                        }catch (Exception e){
                            sAsyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                        }

                    } else {

                        if (isEmptyString(sAsyncErrMsg)) {
                            sAsyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                        }
                    }
                    // A null value list sets no error text, so after closing the loading dialog
                    // nothing more than the earlier toast is shown.
                    if(nowJobAssignStatus == NowJobAssignStatus.none) {
                        closeLoading();

                        if (!isEmptyString(sAsyncErrMsg)) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sAsyncErrMsg, false, AlertDialogHelper.MessageType.alert);
                        }
                    }
                    break;
                }

                // Handles the re-login response. On success with no error text, it clears the
                // re-login flag and replays the request named by nowJobAssignStatus. Any error
                // text sends the user to the login page through startLogin instead, with
                // isLoginFail set only for status "-2".
                case 10002: { // 重新登入

                    isAsyncStatus = bundle.getBoolean("AsyncStatus");
                    isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    sAsyncErrMsg = bundle.getString("AsyncErrMsg");
                    sAsyncData = bundle.getString("AsyncData");

                    boolean isLoginFail = false;

                    if (isAsyncStatus) {

                        InfoLoginApp info = InfoLoginApp.convStringToItem(sAsyncData);

                        if (info != null) {

                            if (info.getStatus().equalsIgnoreCase("0")) {

                                setLogin_SuccParam(info);
                                setCanAttachFileFlag(info.getCan_attach_file());
                                setIsLoginSucc(true);

                            } else {

                                isLoginFail = info.getStatus().equalsIgnoreCase("-2") ? true : false;
                                sAsyncErrMsg = isEmptyString(info.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : info.getMsg();
                            }
                        } else {
                            sAsyncErrMsg = sAsyncErrMsg.equalsIgnoreCase("") ?
                                    getResources().getString(R.string.err_LOGIN_default) :
                                    sAsyncErrMsg;
                        }

                        if (!isEmptyString(sAsyncErrMsg)) {
                            startLogin(schedule_detail_flow_list.this, sAsyncErrMsg, isLoginFail, sAsyncData);
                        } else {
                            // 設定目前非執行 reLogin 狀態
                            setIsRunReLogin(false);

                            //--------------------------------------
                            // 重新登入後 把未執行完成工作 傳入重新執行
                            //--------------------------------------
                            switch (nowJobAssignStatus) {
                                // Only the list request and the document request are replayed;
                                // getFormDataByReplyID and none fall to the default, which only
                                // closes the loading dialog. nowJobAssignStatus is left as is, and
                                // the replayed request's response case resets it to none.
                                default:
                                    closeLoading();
                                    break;
                                case getFormDataListByJob:
                                    closeLoading();
                                    getFormDataListByJob(job_sn, true, 1);
                                    break;
                                // The document replay doesn't close the loading dialog here.
                                case getFlowDataDetail:
                                    callDataDetailTask(mParamGetDocDetail);
                                    break;
                            }
                        }
                    } else {
                        // A failed login task clears the re-login flag and the pending request,
                        // then shows the error in a dialog instead of opening the login page.
                        setIsRunReLogin(false);
                        nowJobAssignStatus = NowJobAssignStatus.none;
                        closeLoading();
                        if (isEmptyString(sAsyncErrMsg)) {
                            sAsyncErrMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sAsyncErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                break;
            }
        }

    };
    //endregion

    //region onItemClick
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            switch (v.getId()){

                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    //endregion

    private void showSignDetail(final ParamGetDocDetail mParamGetDocDetail,final InfoGetDocDetail mInfoGetDocDetail){

        // Read on the calling thread before the worker starts, so a document without form info
        // throws here on the main thread.
        final String sFormID = mInfoGetDocDetail.getForm_info().getForm_id();

        // Writes the fetched document into the app cache on a worker thread between two posts to
        // the main thread: the loading dialog is shown first and closed right after the signing
        // page is started with request code 310.
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_detail_flow_list.this, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                // 將資料 存入
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV") ||
                        sFormID.equalsIgnoreCase("JDCAttendanceOT") ){
                    // 將資料 存入
                    appMain.removeCacheDataByType(signing_detail_JDCAttendance.logTag, false, iActivityLevelNext);
                    // The cache key follows the same form-id split as the page chosen below:
                    // attendance forms use the attendance page's log tag, all others the generic
                    // signing page's tag, each at the next level index. Older entries for that key
                    // and level are removed before the new one is added.
                    List lst = new ArrayList<>();
                    lst.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.setCacheDataByType(signing_detail_JDCAttendance.logTag, lst, false, iActivityLevelNext);
                }else{
                    // 將資料 存入
                    appMain.removeCacheDataByType(signing_detail.TAG, false, iActivityLevelNext);
                    List lst = new ArrayList<>();
                    lst.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.setCacheDataByType(signing_detail.TAG, lst, false, iActivityLevelNext);
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("BUNDLE_IS_LOCK",false);//鎖定設為false
                bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK",false);//鎖定設為false
                // The flow flag from this page's own extras is passed on unchanged.
                bundle.putBoolean("BUNDLE_P_IS_FROM_FLOW",isFromFlow);

                bundle.putString("BUNDLE_P_DETAIL_PARAM", ParamGetDocDetail.convItemToString(mParamGetDocDetail));
                bundle.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);
                intent.putExtras(bundle);
                // Must match the cache key chosen above, or the opened page finds no cached
                // document.
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV")){
                    intent.setClass(mContext, signing_detail_JDCAttendance.class);
                }else if (sFormID.equalsIgnoreCase("JDCAttendanceOT")){
                    intent.setClass(mContext, signing_detail_JDCAttendance.class);
                }else{
                    intent.setClass(mContext, signing_detail.class);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(intent, 310);
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * Caches the form definition, the assembled job form, the flag "Y" and the reply id under the
     * preview page's key for the next level, clearing older entries first, then starts that page
     * with request code 170. It runs on the main thread, called from the 10059 case.
     */
    private void showPreView(ItemDynamicForm sitemForm, ItemJobForm itemJobForm,String replyId){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // 將資料 存入
        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);

        List lst = new ArrayList<>();
        lst.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(sitemForm)));
        lst.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(itemJobForm)));
        lst.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        lst.add(appMain.createTransaction("BUNDLE_Reply_ID", replyId));
        appMain.setCacheDataByType(schedule_note_dynamicpage_preview.TAG, lst, false, iActivityLevelNext);

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(mContext, schedule_note_dynamicpage_preview.class);
        startActivityForResult(intent, 170);

    }
}
