/*
 * Shows the list of form replies attached to one job, and opens the entry the user taps as a form
 * preview, a signing-detail page or a PDF link in an outside viewer. onCreate reads job data from
 * the saved state or the launching extras, builds the views and calls initData, which starts the
 * first list request. Each request runs on an AppAsyncTask that posts its result to the handler
 * under a message code. When the server answers with status "-2", the handler records the pending
 * request in nowJobAssignStatus and calls reLoginBack; message 10002 then replays that request.
 * The fields itemReplyFormData, mParamGetDocDetail, formType and job_sn carry the current
 * selection between the click handlers, the request methods and the handler, and a recovery path
 * restores them through the app-level cache keyed by TAG and activity level.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetFormDataListByJob;
import com.zallalio.servicejdc.app.info.InfoGetPDFLink;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAddJob;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemFormDataListInfos;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.signing.signing_detail;
import com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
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

/**
 * Depends on helpers inherited from AppBaseActivity, such as showLoading, closeLoading,
 * reLoginBack, startLogin, showToast and the iActivityLevel/iActivityLevelNext indexes that scope
 * cached objects to this screen or to the screen it opens next.
 */
public class schedule_detail_form_list extends AppBaseActivity{

    /**
     * Serves both as the log tag and as the cache key for objects saved across system recovery,
     * and is passed to the preview page as BUNDLE_PREV1_PAGE_NAME, so renaming it changes all
     * three.
     */
    private static final String TAG="schedule_detail_form_list";

    //=============================================================================
    //[Intent]
    //=============================================================================
    private Intent intent;
    /**
     * Holds the launching extras, which initItem reads only when the activity is not being rebuilt
     * after system recovery.
     */
    private Bundle bundle;//前頁傳遞參數

    /**
     * When true, showSignDetail sends both lock flags as true to the signing page; otherwise both
     * are false.
     */
    private boolean isFromFlow = false;

    /**
     * Built on a row click for signed entries and kept so that a re-login can resend
     * callDataDetailTask and so that a successful 11003 reply can hand it to showSignDetail.
     */
    private ParamGetDocDetail mParamGetDocDetail;

    //=============================================================================
    //[Constant]
    //=============================================================================
    public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";
    /**
     * Transaction IDs under which saveCacheWhenSystemRelease stores the selected reply and the
     * whole list, matched case-insensitively by getCacheData on restore.
     */
    public static final String BUNDLE_ItemReplyFormData = "BUNDLE_ItemReplyFormData";
    public static final String BUNDLE_LstItemReplyFormData = "BUNDLE_LstItemReplyFormData";

    /**
     * Extra and saved-state key for isFormTaskMsg, which sends row clicks to the PDF-link request.
     */
    public static final String BUNDLE_P_IS_FROM_TASK_MESSAGE = "BUNDLE_P_IS_FROM_TASK_MESSAGE";
    /**
     * Extra and saved-state key for isFromFlow, which is also forwarded to the signing page.
     */
    public static final String BUNDLE_P_IS_FROM_FLOW = "BUNDLE_P_IS_FROM_FLOW";

    /**
     * Extra and saved-state key for the count that decides whether the public-link layout is
     * shown.
     */
    public static final String BUNDLE_PUBLINKFORM_COUNT = "BUNDLE_PUBLINKFORM_COUNT";
    /**
     * Written into the saved state by onSaveInstanceState together with formType.
     */
    public static final String BUNDLE_FormType = "BUNDLE_FormType";

    //=============================================================================
    //[Variables]
    //=============================================================================
    private int iPublinkform_count = 0;

    /**
     * Set from the saved state in getCacheData so that initItem skips the intent extras, and reset
     * to false in clearSystemReleaseCache once the first request has started.
     */
    private boolean isSysRecovery = false;//記錄是否為系統回收。
    /**
     * Restored or read from extras and only passed on to the preview page.
     */
    private boolean isEquQuery = false;//是否為『設備資產檢修回報』
    /**
     * Passed on to the preview page; the restore path falls back to "" when the key is missing.
     */
    private String sPrevManagePage = "";//前上頁的頁面名稱

    /**
     * Sent as the second string argument of the list request, for example "2" after the
     * normal-documents button is tapped.
     */
    private int  formType = 1;//1:表單欄位列表; 2:一般商務文件; 3:公開連結表單

    /**
     * Filled from each successful 10058 reply by convertDataListItem_ReplyFormData.
     */
    private List<ItemListData> lstDataListItem_ReplyFormData = null;//ListView資料集
    /**
     * Set to null at the start of each 10058 and 10059 reply, so a failed list reply leaves
     * nothing to show.
     */
    private List<ItemReplyFormData> lstItemReplyFormData = null;//回傳的資料清單
    /**
     * Overwritten by each row click and read later by getPDFLink, by the re-login replay of
     * getFormDataByReplyID, and by the recovery cache.
     */
    private ItemReplyFormData itemReplyFormData;//選擇的表單資訊

    //是否由派班訊息進入
    private boolean isFormTaskMsg = false;

    /**
     * Job serial number sent with every list request, restored from saved state or from the
     * BUNDLE_JOBSN extra.
     */
    private String job_sn;

    /**
     * Parsed 10501 reply; its PDF link is opened only when no error message remains.
     */
    private InfoGetPDFLink mInfoGetPDFLink = null;

    /**
     * Records which request must be replayed after a re-login triggered by a "-2" status; none
     * means nothing is pending.
     */
    public enum NowJobAssignStatus{
        getFormDataListByJob,
        getFormDataByReplyID,
        getFlowDataDetail,
        get_pdf_link,//取得公開連結PDF狀態
        none
    }

    /**
     * The reply handlers reset this to none and set it again only on "-2", so the 10058, 10059 and
     * 11003 branches skip their dialogs while a re-login is running.
     */
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    /**
     * 取得公開連結功能layout
     */
    private RelativeLayout rlPublink;

    /**
     * 表單按鈕
     */
    private Button btnForm;

    /**
     * 一般商務按鈕
     */
    private Button btnNormal;

    /**
     * 公開連結按鈕
     */
    private Button btnPublink;

    /**
     * 資料列表ListView
     */
    private ListView lvData;

    /**
     * Custom Adapter for scroll view.
     */
    private schedule_detail_form_list_Adapter listAdapter;

    private ItemAddJob itemAddJob;//接收派班資料清單

    //==========================================================================
    //[non-UI Variables]
    //=============================================================================
    private Dialog alertdig;//Dialog容器
    /**
     * Shows the error dialogs for every failed reply in the handler.
     */
    private AlertDialogHelper alertDialogHelper;//Dialog小幫手
    /**
     * Application object used for login state and for the transaction cache shared between
     * screens.
     */
    private AppMain appMain;
    /**
     * Created in onCreate with this activity's handler, so every task it creates posts its result
     * to handleMessage.
     */
    private AppAsyncTask appAsyncTask;//AsyncTask

    /**
     * Runs the document-detail request whose reply arrives as message 11003.
     */
    private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;

    //==========================================================================
    //[GetFormDataListByJobTask]
    //==========================================================================
    private AppAsyncTask.GetFormDataListByJobTask getFormDataListByJobTask;

    //==========================================================================
    //[GetFormDataByReplyID]
    //==========================================================================
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;

    //==========================================================================
    //[GetPDFLink TASK]
    //==========================================================================
    private AppAsyncTask.GetPDFLinkTask getPDFLinkTask;

    //=========================================================================
    //[Object Listener]
    //=========================================================================
    private View.OnClickListener objectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent aIntent=new Intent();
            Bundle bundle=new Bundle();

            // Each category button disables itself and enables the other two, so the active
            // category cannot be tapped again. It then stores its formType (1, 2 or 3) and reloads
            // the list with a loading dialog. The head-bar left item closes the screen.
            switch(v.getId()) {
                case R.id.include_head_bar_rlLeft://回上頁
                    goBack();
                    break;
                case R.id.schedule_detail_form_list_btnForm:
                    //表單欄位列表
                    btnForm.setEnabled(false);
                    btnNormal.setEnabled(true);
                    btnPublink.setEnabled(true);
                    formType=1;
                    getFormDataListByJob(job_sn, true, formType);
                    break;
                case R.id.schedule_detail_form_list_btnNormal:
                    //一般商務文件
                    btnForm.setEnabled(true);
                    btnNormal.setEnabled(false);
                    btnPublink.setEnabled(true);
                    formType=2;
                    getFormDataListByJob(job_sn, true, formType);
                    break;

                case R.id.schedule_detail_form_list_btnPublink:
                    //公開連結表單
                    btnForm.setEnabled(true);
                    btnNormal.setEnabled(true);
                    btnPublink.setEnabled(false);
                    formType=3;
                    getFormDataListByJob(job_sn, true, formType);
                    break;
            }

        }

    };

    /**
     * The order of steps matters: getCacheData must run before initItem so that isSysRecovery is
     * known, setView needs iPublinkform_count from either source, setListener needs the buttons
     * found by setView, and initData runs last because it clears the recovery cache.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_detail_form_list);

        // The application context is cast to AppMain, which owns the cross-screen cache used
        // below.
        appMain = (AppMain) getApplicationContext();

        intent=getIntent();
        bundle=getIntent().getExtras();

        // Passing the handler ties every async result of this screen to handleMessage.
        appAsyncTask=new AppAsyncTask(this,handler);

        alertDialogHelper=new AlertDialogHelper(this);

        // customizing action bar
        initHeadBar(objectClickListener, R.string.schedule_Detail_form_query, true, false);

        // 判斷是否為系統回收時重新執行
        if (savedInstanceState!=null){
            // A non-null savedInstanceState means the activity is being rebuilt, so values come
            // from the saved state and the cache instead of the intent.
            getCacheData(savedInstanceState);
        }

        //取Item值
        initItem();

        setView();

        setListener();

        //call Web Service
        initData();

    }


    /**
     * 取得儲存在Cache記憶體內的資料。
     *
     * @param aBundle
     */
    private void getCacheData(Bundle aBundle) {

        // The flag key is written only by onSaveInstanceState, so its presence marks a rebuild.
        // The cache lookup below runs whether or not the key exists.
        if (aBundle.containsKey("BUNDLE_IsSysDestroy")) {

            isSysRecovery = aBundle.getBoolean("BUNDLE_IsSysDestroy");

            job_sn = aBundle.getString(BUNDLE_JOBSN);

            iPublinkform_count = aBundle.getInt(BUNDLE_PUBLINKFORM_COUNT);

            isFromFlow = aBundle.getBoolean(BUNDLE_P_IS_FROM_FLOW);

            isFormTaskMsg=aBundle.getBoolean(BUNDLE_P_IS_FROM_TASK_MESSAGE);

            isEquQuery = aBundle.getBoolean("BUNDLE_IS_EQU_QUERY", false);

            sPrevManagePage = aBundle.getString("BUNDLE_PREV_MANAGE_PAGE_NAME", "");

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);

        }

        //接收系統放在Cache裡的物件
        List<ItemAppTransation> lstTra = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation item : lstTra) {
            String tdata = item.getTdata();

            // Each cached transaction is dispatched by its ID, and its string data is turned back
            // into the selected reply or the full list.
            if (item.getTid().equalsIgnoreCase(BUNDLE_ItemReplyFormData)) {

                itemReplyFormData = ItemReplyFormData.convStringToItem(tdata);

            } else if (item.getTid().equalsIgnoreCase(BUNDLE_LstItemReplyFormData)) {

                lstItemReplyFormData = ItemReplyFormData.convStringToList(tdata);

            }
        }
    }

    /**
     * 初始化物件區
     */
    private void initItem(){
        // Extras are skipped during recovery so that the restored values are not replaced. Each
        // key is read only if present, so missing extras keep the field defaults, such as formType
        // 1 and a count of 0.
        if (isSysRecovery == false) {

            if (bundle.containsKey(BUNDLE_JOBSN)) {
                job_sn = bundle.getString(BUNDLE_JOBSN);
            }

            if (bundle.containsKey(BUNDLE_P_IS_FROM_FLOW)) {
                isFromFlow = bundle.getBoolean(BUNDLE_P_IS_FROM_FLOW, false);
            }

            if (bundle.containsKey(BUNDLE_P_IS_FROM_TASK_MESSAGE)) {
                isFormTaskMsg = bundle.getBoolean(BUNDLE_P_IS_FROM_TASK_MESSAGE, false);
            }

            if (bundle.containsKey("BUNDLE_IS_EQU_QUERY")) {
                this.isEquQuery = bundle.getBoolean("BUNDLE_IS_EQU_QUERY", false);
            }

            if (bundle.containsKey("BUNDLE_PREV_MANAGE_PAGE_NAME")) {
                this.sPrevManagePage =
                        this.bundle.getString("BUNDLE_PREV_MANAGE_PAGE_NAME");
            }

            if (bundle.containsKey(BUNDLE_PUBLINKFORM_COUNT)) {
                iPublinkform_count = bundle.getInt(BUNDLE_PUBLINKFORM_COUNT);
            }
        }
    }

    /**
     * 註冊監聽
     */
    private void setListener(){

        btnForm.setOnClickListener(objectClickListener);
        btnNormal.setOnClickListener(objectClickListener);
        btnPublink.setOnClickListener(objectClickListener);
    }

    /**
     * 畫面
     */
    private void setView(){

        btnForm=(Button)findViewById(R.id.schedule_detail_form_list_btnForm);

        btnNormal=(Button)findViewById(R.id.schedule_detail_form_list_btnNormal);

        lvData=(ListView)findViewById(R.id.schedule_detail_form_list_lvData);

        btnPublink = (Button) findViewById(R.id.schedule_detail_form_list_btnPublink);

        rlPublink=(RelativeLayout)findViewById(R.id.schedule_detail_form_list_rlPublink);
        // The public-link area appears only when the job reports at least one public-link form,
        // for example a count of 1 shows it and 0 hides it.
        if (iPublinkform_count > 0) {

            rlPublink.setVisibility(View.VISIBLE);

        } else {

            rlPublink.setVisibility(View.GONE);

        }

    }

    /**
     * 初始化資料
     */
    private void initData(){
        // The request starts before the cache is cleared, and clearing also resets isSysRecovery,
        // so later reloads behave like a normal start.
        getFormDataListByJob(job_sn, true, formType);
        clearSystemReleaseCache();
    }

    /**
     * 移除在System Release 時儲存在Cache的物件。
     */
    private void clearSystemReleaseCache() {

        isSysRecovery = false;

        // Removes the objects saved under this TAG and level, which getCacheData has already
        // copied into fields.
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * 取得表單欄位列表
     * @param sJob_sn
     * @param isShowLoad
     */
    private void getFormDataListByJob(final String sJob_sn,
                                      final boolean isShowLoad, final int formType) {

        // Wrapped in runOnUiThread so that the method can be called from the handler, the click
        // listener or onActivityResult while the dialog and task still start on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isShowLoad) {
                    showLoading(schedule_detail_form_list.this, LoadingMessage.msgQueryWaiting, false, null);
                }

                // The task is created with no dialog of its own because this screen shows its own
                // loading view, which the 10058 branch closes.
                getFormDataListByJobTask = appAsyncTask.createGetFormDataListByJobTask(AppAsyncTask.emProcessDialogType.none);

                // Arguments are the job serial and the category as a string, for example job_sn
                // and "3" for the public-link list.
                getFormDataListByJobTask.execute(sJob_sn, String.valueOf(formType));
            }
        });

    }

    /**
     * 點選表單欄位列表的其中一筆資料
     * @param aForm_id
     * @param aReply_id
     */
    private void getFormDataByReplyID(final String aForm_id, final String aReply_id,
                                      final boolean isShowLoad) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isShowLoad) {
                    showLoading(schedule_detail_form_list.this, LoadingMessage.msgQueryWaiting, false, null);
                }

                // Recorded before the request so that the re-login path can replay it with the
                // selected reply's IDs.
                nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;

                ItemGetFormDataByReplyID itemGetFormDataByReplyID = new ItemGetFormDataByReplyID();
                itemGetFormDataByReplyID.setForm_id(aForm_id);
                itemGetFormDataByReplyID.setReply_id(aReply_id);
                // The 10059 branch reads the form definition through getForm_info and needs it to
                // build the preview.
                itemGetFormDataByReplyID.setWithform("Y");

                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataByReplyIDTask.execute(itemGetFormDataByReplyID);
            }
        });
    }

    /**
     * 取得公開連結表單PDF
     */
    private void getPDFLink(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Relies on itemReplyFormData having been set by a row click, and lets the task
                // manage its own progress dialog through the self type instead of showLoading.
                nowJobAssignStatus = NowJobAssignStatus.get_pdf_link;

                getPDFLinkTask = appAsyncTask.createGetPDFLinkTask(AppAsyncTask.emProcessDialogType.self);
                getPDFLinkTask.execute(itemReplyFormData.getForm_id(), itemReplyFormData.getReply_id());

            }
        });
    }

    /**
     * Reset data content value and re-load.
     */
    private void refresh() {
        // Copies the references into a new list, so sorting changes only the copy's order while
        // the group flags are set on the same item objects that lstItemReplyFormData holds.
        List<ItemReplyFormData> lstTemp=new ArrayList<ItemReplyFormData>();

        //加入回傳的資料清單
        if (lstItemReplyFormData != null) {
            lstTemp.addAll(lstItemReplyFormData);
        }

        //在後面加上群組名稱以區別不同狀態的清單項目
        List<ItemReplyFormData> templstTemp = sortListData(lstTemp);

        //Force set to null for adapter to reload.
        lvData.setAdapter(null);

        listAdapter = new schedule_detail_form_list_Adapter(
                schedule_detail_form_list.this, templstTemp, null, null);

        lvData.setAdapter(listAdapter);

        // The click listener is set again on each refresh and reads the row from the current
        // adapter, so it always matches the list being shown.
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onItemClick");

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                Adapter adapter = parent.getAdapter();

                // The tapped row becomes the shared selection used by the request methods, by the
                // re-login replay and by the recovery cache.
                itemReplyFormData = (ItemReplyFormData) adapter.getItem(position);

                if (itemReplyFormData!=null) {

                    // A screen opened from a task message always goes to the PDF link. Otherwise
                    // an is_flowform of "N" opens the filled form preview, and any other value,
                    // including null, goes to the signing detail.
                    if (isFormTaskMsg) {

                        getPDFLink();

                    } else {

                        //表單欄位列表:N/表單簽核:Y
                        if ("N".equals(itemReplyFormData.getIs_flowform())){

                            //表單欄位列表單，無須更新ID
                            getFormDataByReplyID(itemReplyFormData.getForm_id(), itemReplyFormData.getReply_id(), true);

                        } else {

                            //表單簽核
                            mParamGetDocDetail = new ParamGetDocDetail();
                            // The signing detail is requested by the entry's own id, not by form
                            // and reply IDs.
                            mParamGetDocDetail.setId(itemReplyFormData.getId());

                            //要簽核的文件分為兩種1,2，此處一律帶1。
                            mParamGetDocDetail.setDoc_type("1");
                            // The reply comes back as message 11003, whose success branch opens
                            // showSignDetail with this same parameter object.
                            callDataDetailTask(mParamGetDocDetail);
                        }

                    }
                }
            }
        });

    }


    /**
     * 表單欄位列表-排序
     *
     * @param aItemLst
     */
    private List<ItemReplyFormData> sortListData(List<ItemReplyFormData> aItemLst) {

        // Sorts and annotates the given list in place and returns the same reference, so a null
        // input returns null with no work done.
        List<ItemReplyFormData> tempLst = aItemLst;

        if (aItemLst != null) {
            //取得資料總數
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".sortListData", "mlstItemReplyFormData=" + aItemLst.size());

            /****
             * 將資料分群組，依據是否簽核分群。
             ****/

            /** 1.排序-依據是否簽核(is_flowform)字母由大到小 **/
            //本次排序只是將資料做為群組處理
            Collections.sort(aItemLst, new Comparator<ItemReplyFormData>() {
                public int compare(ItemReplyFormData arg0, ItemReplyFormData arg1) {
                    String st1=arg0.getIs_flowform();
                    String st2=arg1.getIs_flowform();
                    return st2.compareTo(st1);
                }
            });

            /**
             * 2.依據是否簽核加入群組名稱。
             */
            String strToday = DateTimeUtility.convDateToString(new Date());
            String strThisWeek = DateTimeUtility.getWeekDateString(new Date(), 0);
            String strPreWeek = DateTimeUtility.getWeekDateString(new Date(), -1);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".sortMsgListData", "strToday=" + strToday);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".sortMsgListData", "strThisWeek=" + strThisWeek);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".sortMsgListData", "strPreWeek=" + strPreWeek);

            Date dThisWeek = null;
            Date dPreWeek = null;

            //轉換為(YYYY-MM-DD)
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            try {
                dThisWeek = formatter.parse(strThisWeek);
                dPreWeek = formatter.parse(strPreWeek);
            } catch (ParseException e) {
            }

            // strGroupName starts as "" so the first row always opens a group, and iGroupIndex of
            // -1 means no earlier group has a count to store yet.
            int i = 0, iCount = 0, iGroupIndex = -1;
            String strGroupName = "";
            for (i = 0; i < aItemLst.size(); i++) {

                String itemGroupName = "";

                //預設為非選取狀態
                aItemLst.get(i).setIsSelected(false);

                //預設顯示資料
                aItemLst.get(i).setIsShowData(true);

                // Groups are formed by comparing these display strings, so two rows fall into the
                // same group when their resource texts match case-insensitively.
                if ("Y".equals(aItemLst.get(i).getIs_flowform())) {
                    itemGroupName = getResources().getString(R.string.report_Title_sign);
                } else {
                    itemGroupName = getResources().getString(R.string.schedule_detail_form_list_notFlow);
                }

                //與前次群組名稱相等，故同一群組
                if (strGroupName.equalsIgnoreCase(itemGroupName)) {
                    iCount++;

                    aItemLst.get(i).setIsShowGroup(false);

                    //前次群組名稱不存在
                } else {

                    //將群組的總數指定給該群組間第一個項目
                    if (iGroupIndex != -1) {
                        aItemLst.get(iGroupIndex).setGroupCount(iCount);
                    }

                    //該項目要顯示群組名稱
                    aItemLst.get(i).setIsShowGroup(true);
                    aItemLst.get(i).setIsShowGroup(true);
                    iGroupIndex = i;

                    strGroupName = itemGroupName;
                    iCount = 1;
                }

                // Every row, including hidden-header rows, carries its group name.
                aItemLst.get(i).setGroupName(strGroupName);
            }

            // The last group never meets a following group, so its count is written after the
            // loop; for Y, Y, N this puts 1 on row 2.
            if (iGroupIndex != -1) {
                //將前次總數統計結果指定給該項目。
                aItemLst.get(iGroupIndex).setGroupCount(iCount);
            }

        }
        return tempLst;
    }

    /**
     * 以ItemReplyFormData，視為ItemGroupData
     * 將清單資料轉換成群組與清單項目的綁定結構資料DataListItem
     *
     * @param itemReplyFormDataList
     * @return
     */
    private List<ItemListData> convertDataListItem_ReplyFormData(List<ItemReplyFormData> itemReplyFormDataList) {

        // Turns each reply into one list entry keyed "form_id,reply_id", with lines for the form
        // name, reply time, reply user and then each extra info entry.
        List<ItemListData> listData = new ArrayList<ItemListData>();
        List<ItemListDataSubject> listDslDataSubject = new ArrayList<ItemListDataSubject>();

        if (itemReplyFormDataList != null) {
            for (int j = 0; j < itemReplyFormDataList.size(); j++) {

                ItemListData dataListLV1 = new ItemListData();

                dataListLV1.setKey(itemReplyFormDataList.get(j).getForm_id()
                        + ","
                        + itemReplyFormDataList.get(j).getReply_id());

                // A new subject list is made for each reply so that entries never share one list.
                listDslDataSubject = new ArrayList<ItemListDataSubject>();

                //DataListItem1-節點1
                ItemListDataSubject dataListSubject1 = new ItemListDataSubject();
                dataListSubject1.setSubject(itemReplyFormDataList.get(j).getForm_name());
                listDslDataSubject.add(dataListSubject1);

                //DataListItem1-節點2
                ItemListDataSubject dataListSubject2 = new ItemListDataSubject();
                dataListSubject2.setSubject(itemReplyFormDataList.get(j).getReply_dttm());
                listDslDataSubject.add(dataListSubject2);

                //DataListItem1-節點3
                ItemListDataSubject dataListSubject3 = new ItemListDataSubject();
                dataListSubject3.setSubject(itemReplyFormDataList.get(j).getReply_user_name());
                listDslDataSubject.add(dataListSubject3);

                //DataListItem1-節點4
                List<ItemFormDataListInfos> itemFormDataListInfos = itemReplyFormDataList.get(j).getList_infos();

                if(itemFormDataListInfos != null){
                    for (int i = 0; i < itemFormDataListInfos.size(); i++) {

                        String dataListSubject = "";

                        // Joins title and value with a full-width colon, so a title "Area" with
                        // the value "B2" becomes "Area：B2".
                        dataListSubject = itemFormDataListInfos.get(i).getTitle() + "\uff1a" +
                                itemFormDataListInfos.get(i).getVal();

                        ItemListDataSubject temp = new ItemListDataSubject();
                        // Resource IDs, not resolved colour or size values, are stored, and the
                        // view that draws the line has to resolve them.
                        temp.setTextColor(R.color.C808080);
                        temp.setTextSize(R.dimen.size_14);
                        temp.setSubject(dataListSubject);
                        listDslDataSubject.add(temp);
                    }
                }

                // Every entry is marked as not required and not selected.
                dataListLV1.setSubjectList(listDslDataSubject);
                //判斷是否為最後一層child
                dataListLV1.setIsMust(false);
                dataListLV1.setIsSelect(false);

                listData.add(dataListLV1);

            }

        }

        return listData;

    }

    /**
     * 與後台互動
     */
    private void callDataDetailTask(final ParamGetDocDetail aParamGetDocDetail) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"callDataDetailTask");

        // The parameter object travels as one serialized string, the only execute argument.
        String[] sParams = { ParamGetDocDetail.convItemToString(aParamGetDocDetail)};

        // The self dialog type lets the task show its own progress, and tc_GetDocDetail selects
        // the request whose result the handler reads as 11003.
        procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);
        procFlowFormDataTask.execute(sParams);
    }

    /**
     * 開啟簽核畫面
     */
    private void showSignDetail(final ParamGetDocDetail aParamGetDocDetail, final InfoGetDocDetail mInfoGetDocDetail){

        // The form ID decides which signing screen opens and under which tag the detail is cached.
        // The two attendance IDs are compared case-insensitively.
        final String sFormID = mInfoGetDocDetail.getForm_info().getForm_id();

        //開啟進度Dialog
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_detail_form_list.this, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });

                if (sFormID.equalsIgnoreCase("JDCAttendanceLV")||
                        sFormID.equalsIgnoreCase("JDCAttendanceOT")){

                    String tempTag=signing_detail_JDCAttendance.logTag;

                    // Any earlier entry for the next level is removed before the new detail is
                    // stored, so the opened page reads only this document.
                    appMain.removeCacheDataByType(tempTag, false, iActivityLevelNext);

                    List<ItemAppTransation> lst = new ArrayList<ItemAppTransation>();
                    // The full detail reply is cached as a string under BUNDLE_F_infoGetDocDetail
                    // instead of being put in the intent extras.
                    lst.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));

                    appMain.setCacheDataByType(tempTag, lst, false, iActivityLevelNext);

                }else {

                    appMain.removeCacheDataByType(signing_detail.TAG, false, iActivityLevelNext);

                    List<ItemAppTransation> lst = new ArrayList<ItemAppTransation>();
                    lst.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));

                    appMain.setCacheDataByType(signing_detail.TAG, lst, false, iActivityLevelNext);

                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // Both lock flags follow isFromFlow, so a screen reached from a flow opens the
                // signing page locked.
                if (isFromFlow == false) {
                    bundle.putBoolean("BUNDLE_IS_LOCK", false);
                    bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);

                } else {
                    bundle.putBoolean("BUNDLE_IS_LOCK", true);
                    bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", true);
                }

                bundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", isFromFlow);

                bundle.putString("BUNDLE_P_DETAIL_PARAM", ParamGetDocDetail.convItemToString(aParamGetDocDetail));
                // The next page gets its level index so that it reads the cache entry written
                // above at iActivityLevelNext.
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);

                // Repeats the form ID check made for caching, so the class opened matches the tag
                // the detail was cached under.
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV")){
                    intent.setClass(schedule_detail_form_list.this, signing_detail_JDCAttendance.class);
                }else if (sFormID.equalsIgnoreCase("JDCAttendanceOT")){
                    intent.setClass(schedule_detail_form_list.this, signing_detail_JDCAttendance.class);
                }else {
                    intent.setClass(schedule_detail_form_list.this, signing_detail.class);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Request code 310 identifies the signing page. onActivityResult reloads
                        // the list on resultCode 108 whatever the request code is.
                        startActivityForResult(intent, 310);

                        closeLoading();

                    }
                });

            }
        }.start();
    }

    /**
     * 開啟表單預覽頁
     */
    private void showPreView(ItemDynamicForm aMxpis4appPreviewForm, ItemJobForm aMxpis4appReturnJobForm, String aReplyID) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG 
                ,"showPreView.aReplyID = " + aReplyID);

        // Passes the form definition, the filled job form, a server-source flag and the reply ID
        // through the cache at the next level, while the intent carries the level and page names.
        Intent intent = new Intent();

        Bundle bundle = new Bundle();

        // Clearing the preview's cache slot first means it never mixes objects left from an
        // earlier preview.
        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);

        List<ItemAppTransation> lst = new ArrayList<ItemAppTransation>();
        lst.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(aMxpis4appPreviewForm)));
        lst.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(aMxpis4appReturnJobForm)));
        // Marks for the preview page that the data was loaded from the server.
        lst.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        lst.add(appMain.createTransaction("BUNDLE_Reply_ID", aReplyID));
        appMain.setCacheDataByType(schedule_note_dynamicpage_preview.TAG, lst, false, iActivityLevelNext);

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

        // Passes both this screen's previous page name and this screen's TAG, so the preview knows
        // the two pages behind it.
        bundle.putString("BUNDLE_PREV2_PAGE_NAME", this.getPrevPageName());
        bundle.putString("BUNDLE_PREV1_PAGE_NAME", TAG);
        bundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
        bundle.putString("BUNDLE_PREV_MANAGE_PAGE_NAME", this.sPrevManagePage);

        intent.putExtras(bundle);
        intent.setClass(schedule_detail_form_list.this, schedule_note_dynamicpage_preview.class);

        // Request code 170 identifies the preview page.
        startActivityForResult(intent, 170);
    }


    /**
     * 開啟網頁
     *
     * @param aUrl
     */
    private void openUrl(String aUrl) {

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        // The URL is parsed as given, and ACTION_VIEW lets the system choose which app shows it.
        Uri content_url = Uri.parse(aUrl);

        intent.setData(content_url);

        startActivity(intent);

    }


    /**
     * 回上頁
     */
    public void goBack(){
        // Hides the keyboard before finishing so that it does not stay open over the previous
        // screen.
        hideSoftInputWindow();
        finish();
    }


    /**
     * <p> PURPOSE:AsyncTask will call it after the background task completes
     */
    private Handler handler = new Handler() {

        // Every task reply carries AsyncStatus, AsyncNoNetwork, AsyncErrMsg and AsyncData in its
        // bundle. In each branch an empty msgResult at the end means success, and any other value
        // is shown as an error.
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            boolean result, isNoNetwork;
            String msgResult, data;

            switch (msg.what) {
                /*****
                 * 重新登入後的回傳值
                 *****/
                case 10002:

                    result = bundle.getBoolean("AsyncStatus");
                    isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    msgResult = bundle.getString("AsyncErrMsg");
                    data = bundle.getString("AsyncData");

                    if (result) {

                        InfoLoginApp resultItem = InfoLoginApp.convStringToItem(data);

                        if (resultItem != null) {

                            // Status "0" stores the login result and the attachment permission,
                            // then marks the login as successful.
                            if (resultItem.getStatus().equalsIgnoreCase("0")) {

                                setLogin_SuccParam(resultItem);

                                //可否上傳附件
                                setCanAttachFileFlag(resultItem.getCan_attach_file());

                                setIsLoginSucc(true);

                                isNoNetwork = false;

                            } else {

                                // A login status of "-2" is passed to the login screen as a
                                // no-network case, and an empty server message falls back to the
                                // default login error.
                                isNoNetwork = resultItem.getStatus().equalsIgnoreCase("-2");

                                msgResult = isEmptyString(resultItem.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : resultItem.getMsg();
                            }

                        } else {
                            if (msgResult.equalsIgnoreCase("")) {
                                msgResult = getResources().getString(R.string.err_LOGIN_default);
                            }

                            isNoNetwork = false;
                        }

                        // Any remaining message sends the user to the login screen. Only an empty
                        // message replays the request that was waiting.
                        if (!isEmptyString(msgResult)) {

                            startLogin(schedule_detail_form_list.this, msgResult, isNoNetwork, data);

                        } else {

                            // The re-login flag is cleared before the replay so that a new "-2"
                            // can start another re-login.
                            setIsRunReLogin(false);

                            //重新呼叫
                            switch (nowJobAssignStatus) {
                                case getFormDataListByJob:
                                    closeLoading();
                                    getFormDataListByJob(job_sn, true, formType);
                                    break;
                                case getFormDataByReplyID:

                                    closeLoading();

                                    getFormDataByReplyID(itemReplyFormData.getForm_id(), itemReplyFormData.getReply_id(), true);

                                    break;
                                case getFlowDataDetail:
                                    callDataDetailTask(mParamGetDocDetail);
                                    break;
                                case get_pdf_link:

                                    closeLoading();

                                    getPDFLink();
                                    break;
                                default:
                                    closeLoading();
                                    break;
                            }

                        }
                    } else {

                        // The re-login task itself failed, so the loading view is closed and an
                        // error dialog is shown instead of a replay.
                        setIsRunReLogin(false);

                        closeLoading();

                        if (isEmptyString(msgResult)) {
                            msgResult = getResources().getString(R.string.err_LOGIN_default);
                        }

                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                msgResult, false, AlertDialogHelper.MessageType.alert);
                    }

                    break;
                /*****
                 * tc_GetFormDataListByJob
                 * [表單欄位列表 - 顯示表單欄位列表]
                 ******/
                case 10058:
                    // The list is emptied before parsing, so any failure path ends with no rows
                    // kept from the previous request.
                    lstItemReplyFormData = null;

                    result = bundle.getBoolean("AsyncStatus");
                    isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    msgResult = bundle.getString("AsyncErrMsg");
                    data = bundle.getString("AsyncData");

                    // Reset here and set again only for "-2", which is how the display block below
                    // knows whether a re-login has taken over.
                    nowJobAssignStatus = NowJobAssignStatus.none;

                    if (result) {

                        InfoGetFormDataListByJob resultItem = InfoGetFormDataListByJob.convStringToItem(data);

                        if (resultItem != null) {

                            // Status "0" stores the rows and builds the derived list entries.
                            // msgResult keeps the bundle's value, which must be empty for the rows
                            // to be shown.
                            if (resultItem.getStatus().equalsIgnoreCase("0")) {

                                lstItemReplyFormData = resultItem.getData();

                                lstDataListItem_ReplyFormData = convertDataListItem_ReplyFormData(lstItemReplyFormData);

                            } else if (resultItem.getStatus().equalsIgnoreCase("-2")) {

                                // Recorded so that message 10002 can call getFormDataListByJob
                                // again with the current job_sn and formType.
                                nowJobAssignStatus = NowJobAssignStatus.getFormDataListByJob;

                                reLoginBack(schedule_detail_form_list.this, handler);

                            } else {

                                // Other statuses show the server message, or the default list
                                // error when the server message is empty.
                                if (resultItem.getMsg().equalsIgnoreCase("")) {

                                    msgResult = getResources().getString(
                                            R.string.err_GetFormDataListByJob_default);
                                } else {
                                    msgResult = resultItem.getMsg();

                                }
                            }

                        } else {

                            msgResult = getResources().getString(
                                    R.string.err_GetFormDataListByJob_default);
                        }
                    } else {

                        if (msgResult.equalsIgnoreCase("")) {

                            msgResult = getResources().getString(
                                    R.string.err_GetFormDataListByJob_default);
                        }
                    }

                    // Skipped while a re-login is pending, so that the loading view stays up until
                    // the replayed request answers.
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {

                        closeLoading();

                        if (!msgResult.equalsIgnoreCase("")) {

                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    msgResult, true, AlertDialogHelper.MessageType.alert);

                        } else {
                            //顯示資料
                            if (lstItemReplyFormData != null && lstItemReplyFormData.size() > 0) {

                                refresh();

                            } else {

                                showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);

                                //避免切換表單欄位及一般商務文件按鈕時，後面清單依舊維持在之前的狀態，
                                //將清單顯示空資料
                                listAdapter = new schedule_detail_form_list_Adapter(schedule_detail_form_list.this, lstItemReplyFormData, null, null);
                                listAdapter.notifyDataSetChanged();
                                lvData.setAdapter(listAdapter);

                            }
                        }

                    }

                    break;
                /*****
                 * tc_GetFormDataByReplyID
                 * [表單欄位列表 - 取得表單欄位填寫資料]
                 ******/
                case 10059:

                    // The list field is cleared here as well, so it stays null after a preview has
                    // opened.
                    lstItemReplyFormData = null;

                    result = bundle.getBoolean("AsyncStatus");
                    isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    msgResult = bundle.getString("AsyncErrMsg");
                    data = bundle.getString("AsyncData");

                    // The task sends back the form and reply IDs it was started with, so the
                    // preview uses the IDs of this request, not the current selection.
                    String form_id = bundle.getString("AsyncFormID");
                    String reply_id = bundle.getString("AsyncReplyCode");

                    nowJobAssignStatus = NowJobAssignStatus.none;

                    if (result) {

                        InfoGetFormDataByReplyID resultItem = null;


                        try{
                            resultItem = InfoGetFormDataByReplyID.convStringToItem(data);
                            if (resultItem != null) {

                                if (resultItem.getStatus().equalsIgnoreCase("0")) {

                                    //新編輯表單資料
                                    List<ItemJobFormValue> mxpis4appJobFormValueList = resultItem.getData();

                                    //form_info
                                    ItemDynamicForm mxpis4appForm_info = resultItem.getForm_info();

                                    // The preview opens only when the reply has field values, a
                                    // form definition and at least one field group. Missing groups
                                    // or definition show the empty-form dialog, and missing values
                                    // show the no-data toast.
                                    if (mxpis4appJobFormValueList != null) {

                                        if (mxpis4appForm_info != null) {

                                            List<ItemDynamicGroup> mxpis4appForm_info_groups = mxpis4appForm_info.getGroups();

                                            //若有欄位，才顯示畫面
                                            if (mxpis4appForm_info_groups != null && mxpis4appForm_info_groups.size() > 0) {

                                                ItemJobForm mxpis4appJobForm = new ItemJobForm();
                                                // The job form is built from this screen's job
                                                // serial, the echoed form ID, the returned values
                                                // and the related customer code.
                                                mxpis4appJobForm.setJob_sn(job_sn);

                                                //取得使用者選取的表單項目
                                                mxpis4appJobForm.setForm_id(form_id);

                                                mxpis4appJobForm.setApp_value(mxpis4appJobFormValueList);

                                                mxpis4appJobForm.setRelation_custcode(resultItem.getRelation_custcode());

                                                showPreView(mxpis4appForm_info, mxpis4appJobForm, reply_id);

                                            } else {
                                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                                        getResources().getString(R.string.err_forms_empty_title), false,
                                                        AlertDialogHelper.MessageType.alert);
                                            }
                                        } else {
                                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                                    getResources().getString(R.string.err_forms_empty_title), false,
                                                    AlertDialogHelper.MessageType.alert);
                                        }
                                    } else {

                                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
                                    }

                                } else if (resultItem.getStatus().equalsIgnoreCase("-2")) {

                                    // Recorded so that message 10002 can call getFormDataByReplyID
                                    // again with the selected reply's IDs.
                                    nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;

                                    reLoginBack(schedule_detail_form_list.this, handler);
                                } else {

                                    if (resultItem.getMsg().equalsIgnoreCase("")) {

                                        msgResult = getResources().getString(
                                                R.string.err_GetFormDataByReplyID_default);

                                    } else {
                                        msgResult = resultItem.getMsg();
                                    }
                                }

                            } else {

                                msgResult = getResources().getString(
                                        R.string.err_GetFormDataByReplyID_default);
                            }
                        }
                        catch(OutOfMemoryError oom)
                        {
                            msgResult = getResources().getString(R.string.err_GetFormDataByReplyID_default)+"(OOM)";
                        }
                        catch(Exception ex)
                        {
                            msgResult = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                        }
                    } else {

                        if (isEmptyString(msgResult)) {
                            msgResult = getResources().getString(
                                    R.string.err_GetFormDataByReplyID_default);
                        }
                    }

                    // While a re-login is pending the loading view stays open, so a dialog appears
                    // only after a final answer.
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {

                        closeLoading();

                        if (!isEmptyString(msgResult)) {

                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    msgResult, false, AlertDialogHelper.MessageType.alert);

                        }
                    }

                    break;
                /*****
                 * tc_GetDocDetail
                 * [取得簽核文件明細]
                 ******/
                case 11003:

                    // Reply to callDataDetailTask.
                    result = bundle.getBoolean("AsyncStatus");
                    isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    msgResult = bundle.getString("AsyncErrMsg");
                    data = bundle.getString("AsyncData");

                    InfoGetDocDetail mInfoGetDocDetail = null;

                    nowJobAssignStatus = NowJobAssignStatus.none;

                    if (result) {

                        try {
                            mInfoGetDocDetail = InfoGetDocDetail.convStringToItem(data);

                            if (mInfoGetDocDetail != null) {

                                // Status "0" changes nothing, so success depends on msgResult from
                                // the bundle being empty, which leads to showSignDetail below.
                                if (mInfoGetDocDetail.getStatus().equalsIgnoreCase("0")) {



                                } else {

                                    if (mInfoGetDocDetail.getStatus().equalsIgnoreCase("-2")) {

                                        // Recorded so that message 10002 resends
                                        // callDataDetailTask with the stored mParamGetDocDetail.
                                        nowJobAssignStatus = NowJobAssignStatus.getFlowDataDetail;

                                        reLoginBack(schedule_detail_form_list.this, handler);
                                    } else {

                                        // The default text comes from the error-message resource
                                        // stored with tc_GetDocDetail.
                                        if (mInfoGetDocDetail.getMsg().equalsIgnoreCase("")) {

                                            msgResult = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                                        } else {

                                            msgResult = mInfoGetDocDetail.getMsg();
                                        }
                                    }
                                }
                            } else {

                                msgResult = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                            }

                        }
                        catch(OutOfMemoryError oom)
                        {
                            msgResult = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg())+"(OOM)";
                        }
                        catch(Exception ex)
                        {
                            msgResult = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                        }

                    } else {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + msgResult);

                        if (isEmptyString(msgResult)) {

                            msgResult = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
                        }

                    }

                    if (nowJobAssignStatus == NowJobAssignStatus.none) {

                        //判斷訊息是否為空值，若為空值顯示成功
                        if (!isEmptyString(msgResult)) {

                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    msgResult, false, AlertDialogHelper.MessageType.alert);

                        } else {

                            //成功，則開啟簽核明細
                            showSignDetail(mParamGetDocDetail, mInfoGetDocDetail);

                        }

                    }

                    break;
                /*****
                 * get_pdf_link
                 * [取得PDF連結]
                 ******/
                case 10501:

                    // Reply to getPDFLink.
                    result = bundle.getBoolean("AsyncStatus");
                    isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    msgResult = bundle.getString("AsyncErrMsg");
                    data = bundle.getString("AsyncData");

                    nowJobAssignStatus = NowJobAssignStatus.none;

                    // Starts as "" and changes only when the reply parses, so a failed request or
                    // a null parse result still reaches the dialog below.
                    String sStatus="";

                    if (result) {

                        mInfoGetPDFLink = InfoGetPDFLink.convStringToItem(data);

                        if (mInfoGetPDFLink != null) {

                            sStatus=mInfoGetPDFLink.getStatus();

                            // Status "0" leaves msgResult as received, so the link opens only when
                            // the bundle carried no error text.
                            if (sStatus.equalsIgnoreCase("0")) {



                            } else {

                                if (sStatus.equalsIgnoreCase("-2")) {

                                    // Recorded so that message 10002 calls getPDFLink again for
                                    // the current itemReplyFormData.
                                    nowJobAssignStatus = NowJobAssignStatus.get_pdf_link;

                                    reLoginBack(schedule_detail_form_list.this, handler);

                                } else {

                                    if (mInfoGetPDFLink.getMsg().equalsIgnoreCase("")) {

                                        msgResult = getResources().getString(R.string.err_GetPDFLink_default);

                                    } else {
                                        msgResult = mInfoGetPDFLink.getMsg();
                                    }
                                }
                            }

                        } else {

                            msgResult = getResources().getString(R.string.err_GetPDFLink_default);
                        }

                    } else {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + msgResult);

                        if (msgResult.equalsIgnoreCase("")) {
                            msgResult = getResources().getString(R.string.err_GetPDFLink_default);
                        }
                    }

                    // This branch checks the raw status instead of nowJobAssignStatus, and a "-2"
                    // reply skips both the dialog and the link.
                    if (!sStatus.equalsIgnoreCase("-2")) {

                        if (!msgResult.equalsIgnoreCase("")) {

                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    msgResult, false, AlertDialogHelper.MessageType.alert);

                            // The loading view is closed only on the error path here.
                            closeLoading();

                        } else {

                            // An empty message means the parsed reply exists, so its PDF link is
                            // opened in an outside viewer.
                            openUrl(mInfoGetPDFLink.getPdf_link());
                        }
                    }

                    break;

            }

        }
    };


    @Override
    protected boolean handleBackPressed() {

        // Returning true tells the base class the back press was handled, after goBack has already
        // finished the screen.
        goBack();

        return true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ResultCode 108 from the preview or signing page reloads the current category with its
        // loading view; other results only reach the base class.
        if (resultCode == 108) {
            //更新檔案列表
            getFormDataListByJob(job_sn, true, formType);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 當記憶體不足時，系統會停止比較低優先執行的Activity，
     * 此時透過onSaveInstanceState與onCreate()的回收機制。
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState",
                "onSaveInstanceState");

        super.onSaveInstanceState(outState);
        // This flag key is what getCacheData checks to tell a rebuild after system recovery from a
        // normal start.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString(BUNDLE_JOBSN, job_sn);
        outState.putBoolean(BUNDLE_P_IS_FROM_FLOW, isFromFlow);
        outState.putInt(BUNDLE_FormType, formType);
        outState.putBoolean(BUNDLE_P_IS_FROM_TASK_MESSAGE, isFormTaskMsg);
        outState.putInt(BUNDLE_PUBLINKFORM_COUNT, iPublinkform_count);
        outState.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
        outState.putString("BUNDLE_PREV_MANAGE_PAGE_NAME", sPrevManagePage);

        // The reply objects are too large for the saved-state bundle, so they go to the app cache
        // written here and read back by getCacheData.
        saveCacheWhenSystemRelease();

    }

    /**
     * 若Activity執行時有遇到系統回收時，儲存與系統回收相關的物件，放到Cache內。
     */
    private void saveCacheWhenSystemRelease() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "saveCacheWhenSystemRelease");

        List<ItemAppTransation> lst = new ArrayList<ItemAppTransation>();

        // Both objects are serialized to strings, and the list may be null if the last list or
        // form reply failed.
        lst.add(appMain.createTransaction(
                BUNDLE_ItemReplyFormData, ItemReplyFormData.convItemToString(itemReplyFormData)));

        lst.add(appMain.createTransaction(
                BUNDLE_LstItemReplyFormData, ItemReplyFormData.convListToString(lstItemReplyFormData)));

        // Written under this TAG and the current level with the same flag that getCacheData and
        // clearSystemReleaseCache pass, so all three calls use one slot.
        appMain.setCacheDataByType(TAG, lst, true, iActivityLevel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Calls setRelease on the AppAsyncTask created in onCreate with this screen's handler,
        // after the base class teardown.
        appAsyncTask.setRelease();
    }
}
