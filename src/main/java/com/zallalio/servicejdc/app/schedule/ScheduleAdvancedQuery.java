/*
 * Drives an Android screen that queries stored jobs by a date range, chosen job statuses and a
 * grouping rule. It then lists the matching jobs under result tabs grouped by status, by date or
 * by priority. The query panel edits one shared ItemQryJobsListByDate. Pressing the query button
 * saves it through AppMain and rebuilds the tabs: setupTabLayout loads one list per tab from
 * AppUtility.baseDBHelper into a map keyed by the Tab object. Selecting a tab makes refresh copy
 * that tab's list into mLstItemJobsInfo, which the adapter shows with the search text reapplied as
 * a filter. Dialog choices return through Handler messages, broadcasts trigger reloads, and saved
 * instance state restores the tab, the panel and the filter.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemGsonDuringDay;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsListShowData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemQryJobsListByDate;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.viewmodel.ScheduleAdvancedQueryViewModel;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Schedule Query
 * 
 */
public class ScheduleAdvancedQuery extends AppBaseActivity {
    /** Debug 使用的 TAG */
    private static final String TAG = "ScheduleAdvancedQuery";
    /**
     * Set by onActivityResult for result codes 102 and 601; while it is true, goBack finishes with
     * result 102 and the launching intent.
     */
    private boolean isEditNote = false;
    /**
     * Set by a touch on a field's right-hand clear icon just before the same tap reaches
     * objectClickListener. The click handler then skips opening the picker and resets the flag at
     * its end, so a clear tap never opens a dialog.
     */
    private boolean isClear = false;
    private TextView headerView;
    /**
     * The one dialog shown from this screen. Each show method opens a new dialog only when this is
     * null or not showing; the handlers dismiss it when a choice or a cancel comes back.
     */
    private Dialog alertdig;
    private Intent intent;
    private Bundle bundle;
    private ListView lvListData;
    /**
     * Created on the first refresh with mLstItemJobsInfo as its data, and later refreshes call
     * setData instead. Its null check also decides whether search filtering and the list header
     * can run.
     */
    private ScheduleAdvancedQueryAdapter scheduleAdvancedQueryAdapter;

    private Context mContext;
    private AppMain appMain;
    private AppAsyncTask appAsyncTask;
    private SearchView searchView;
    /**
     * tabs holds the result groups built by setupTabLayout. window_tabs holds the preset date
     * ranges of ScheduleAdvancedQueryViewModel.QueryWindowTab inside the query panel.
     */
    private TabLayout tabs, window_tabs;

    //Query window
    private LinearLayout llActionQuery, llActionQueryParam;
    /**
     * Fields of the query panel. The two date fields hold date strings. The status and category
     * fields show subjects as text and keep the matching codes in the R.id.tag_Multi tag, which
     * the query button reads.
     */
    private EditText edtDateStart, edtDateEnd, edtQuery_status, edtQuery_category;
    private ImageView ivClose;
    private Button btnQuery;
    /**
     * Holds the preset range tab position and the during-date values. It is obtained through
     * ViewModelProvider, so both survive a configuration change of this activity.
     */
    private ScheduleAdvancedQueryViewModel mViewModel;

    // job status 清單
    private List<ItemListData> lstDataListItem_JobStatus = new ArrayList<>();
    // job group 清單
    private List<ItemListData> lstDataListItem_JobGroup = new ArrayList<>();
    // 所有的工作清單
    private List<ItemJobsInfo> mLstItemJobsInfo = new ArrayList<>();
    // 依據狀態分類的工作清單
    private Map<TabLayout.Tab, List<ItemJobsInfo>> mapLstItemJobsInfoByStatus = new HashMap<>();
    // 依據日期分類的工作清單
    private Map<TabLayout.Tab, List<ItemJobsInfo>> mapLstItemJobsInfoByDate = new HashMap<>();

    /**
     * Lists per priority tab, filled only when the grouping rule is priority. Like the status and
     * date maps it is keyed by the Tab instance created in setupTabLayout, and refresh reads from
     * whichever of the three maps mGroupType selects.
     */
    private Map<TabLayout.Tab, List<ItemJobsInfo>> mapLstItemJobsInfoByPriority = new HashMap<>();

    /**
     * Current query conditions, shared by the panel, the tab builders and the save step. initData
     * loads them from the saved parameter or builds a status-grouped default, and the query button
     * overwrites their fields before saving.
     */
    private ItemQryJobsListByDate itemQryJobsListByDate;
    /**
     * Date passed in as BUNDLE_P_QUERY_DATE on a fresh launch; DateTimeUtility.getDuringDay turns
     * it into the start and end dates placed in the query.
     */
    private String strQueryDate = "";
    /**
     * Code of the selected result tab, restored from saved state. initData matches it against the
     * three tab enums to rebuild and reselect that tab.
     */
    private String sCurrentTab = "";
    /**
     * Latest search text. It is updated only while an adapter exists, reapplied after each refresh
     * and kept across state saves.
     */
    private String nowFilterText = "";
    /**
     * Whether the query panel is meant to be open. toggle sets it before its animation runs,
     * toggleClose clears it, and it is saved so that a recreated screen reopens the panel.
     */
    boolean isQueryWindowOpen = false;
    /**
     * Grouping rule of the tabs now shown. It is set first in setupTabLayout and read by refresh
     * to pick the map.
     */
    private AppUtility.JobGroupType mGroupType;
    /**
     * True when onCreate received the saved state written by onSaveInstanceState. While it is
     * true, the launch date is not applied and setupTabLayout does not select its first tab.
     * clearSystemReleaseCache resets it at the end of initData.
     */
    private boolean isSysRecovery = false;
    /**
     * Read once in initItem. It gates the priority grouping in the group list, on restore, in
     * initData and in refreshAll, and it is passed to the adapter.
     */
    boolean hasShowPriorityPermission = false;
    /**
     * Keys under which onSaveInstanceState stores the panel state, the selected tab code and the
     * filter text, read back by getCacheData.
     */
    public static final String BUNDLE_IS_QUERY_WINDOW_OPEN = "BUNDLE_IS_QUERY_WINDOW_OPEN";
    public static final String BUNDLE_TAB_CURRENT_STATUS = "BUNDLE_TAB_CURRENT_STATUS";
    public static final String BUNDLE_FILTER_TEXT = "BUNDLE_FILTER_TEXT";

    /** 目前正在執行的動作 */
    private NowActionStatus nowActionStatus = NowActionStatus.none;
    public enum NowActionStatus
    {
        /** 查詢工作 */
        querySchedule,
        /** 無動作 */
        none,
    }
    /** 執行緒訊息接收者 */
    private Handler handler = new Handler()
    {
        // Acts only on message 10002, the result of a re-login run through appAsyncTask. Status 0
        // stores the login, the attach-file flag and the success flag. Any other status takes the
        // server message, and status -2 sets blnIsOtherLogin for startLogin. If a message remains,
        // startLogin is called with it; otherwise the re-login-running flag is cleared.
        public void handleMessage(Message msg)
        {
            String strAsyncData = "";
            String strMsg = "";
            boolean blnIsOtherLogin = false;
            boolean blnNoNetwork = false;

            Bundle bundle = msg.getData();

            // 重新登入
            if (msg.what == 10002)
            {
                // 執行緒回傳-成功與否
                boolean blnAsncStatus = bundle.getBoolean("AsyncStatus");

                //更新資料-成功與否
                blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");

                // 執行緒訊息
                strMsg = bundle.getString("AsyncErrMsg");
                // 執行緒回傳-資料
                strAsyncData = bundle.getString("AsyncData");

                if (blnAsncStatus == true)
                {
                    InfoLoginApp objInfoLoginApp =
                            InfoLoginApp.convStringToItem(strAsyncData);

                    if (objInfoLoginApp != null)
                    {
                        if (objInfoLoginApp.getStatus().equalsIgnoreCase("0") == true)
                        {
                            setLogin_SuccParam(objInfoLoginApp);
                            // 判斷帳號能否上傳或刪除檔案
                            setCanAttachFileFlag(objInfoLoginApp.getCan_attach_file());
                            //記錄反註冊資訊錯誤狀態
                            setIsLoginSucc(true);
                        }
                        else
                        {
                            blnIsOtherLogin = objInfoLoginApp.getStatus().equalsIgnoreCase("-2");

                            // 註冊失敗-資訊
                            strMsg = objInfoLoginApp.getMsg();
                        }
                    }
                    else
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);

                        // When the reply cannot be parsed and no error text came with it, the
                        // default login error string is used so that startLogin still gets a
                        // message.
                        if (strMsg.equalsIgnoreCase(""))
                        {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "blnIsOtherLogin=" + blnIsOtherLogin
                    );

                    if (isEmptyString(strMsg) == false)
                    {
                        startLogin(ScheduleAdvancedQuery.this,
                                strMsg, blnIsOtherLogin, strAsyncData);
                    }
                    else
                    {
                        setIsRunReLogin(false);
                        nowActionStatus.ordinal();
                    }
                }
            }
        }
    };
    /** 執行緒訊息接收者 For DateTime */
    private Handler handler_DateTime = new Handler()
    {
        // Message 3001 carries the chosen date in data and, in BUNDLE_OBJECT, the view id that
        // showDatePickerDialog handed to the dialog; the text goes to the field with that id.
        // Message 3002 is a cancel and only closes the dialog.
        public void handleMessage(Message msg)
        {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch(msg.what)
            {
                // 選擇日期
                case 3001:
                    int iTag = bundle.getInt("BUNDLE_OBJECT");
                    String datetime = bundle.getString("data");
                    switch (iTag){
                        case R.id.schedule_advanced_query_window_edtDateStart:
                            edtDateStart.setText(datetime);
                            // A hand-picked date no longer matches a preset range, so the stored
                            // window tab position becomes -1 and the range tabs are rebuilt with
                            // none selected.
                            resetWindowTabs(true);
                            break;
                        case R.id.schedule_advanced_query_window_edtDateEnd:
                            edtDateEnd.setText(datetime);
                            resetWindowTabs(true);
                            break;

                    }

                    if (alertdig != null)
                    {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;

                //取消
                case 3002:
                    if (alertdig != null)
                    {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
            }
        }
    };
    /** 執行緒訊息接收者 For Job Status清單 */
    private Handler handler_JobStatus = new Handler()
    {
        // Message 2002 returns the whole status list as a string, and the selected items are
        // joined with AppConfig.strDOT: keys go into the tag and subjects into the text. For
        // example, if items with keys A and F are selected, the tag becomes A, the separator, then
        // F, which the query button copies into qry_job_status. A null parse clears both. Message
        // 2004 only closes the dialog.
        public void handleMessage(Message msg)
        {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();

            switch(msg.what)
            {
                // 關閉對話框
                case 2002:
                    List<ItemListData> lstItemListData = ItemListData.convStringToList(bundle.getString("data"));

                    if(lstItemListData != null)
                    {
                        String strKeys = "", strSubjects = "";
                        for(int i = 0; i < lstItemListData.size(); i++)
                        {
                            if(lstItemListData.get(i).getIsSelect())
                            {
                                strKeys += (strKeys.equalsIgnoreCase("")?"":AppConfig.strDOT) + lstItemListData.get(i).getKey();
                                strSubjects += (strSubjects.equalsIgnoreCase("")?"":AppConfig.strDOT) + lstItemListData.get(i).getSubject();
                            }
                        }
                        edtQuery_status.setTag(R.id.tag_Multi, strKeys);
                        edtQuery_status.setText(strSubjects);
                    }
                    else
                    {
                        edtQuery_status.setTag(R.id.tag_Multi,"");
                        edtQuery_status.setText("");
                    }

                    if (alertdig != null)
                    {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;

                //取消
                case 2004:
                    if (alertdig != null)
                    {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
            }
        }
    };
    /** 執行緒訊息接收者 For Job Group ByRule */
    private Handler handler_JobGroupsRule = new Handler()
    {
        // Message 2001 returns a single chosen item. Its key, a JobGroupType code, goes into the
        // category tag and its subject into the text. The dialog is dismissed, and later show
        // calls still open a new one because they also check isShowing.
        public void handleMessage(Message msg)
        {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();

            switch(msg.what)
            {
                // 關閉對話框
                case 2001:
                    if (alertdig != null)
                    {
                        alertdig.dismiss();
                    }

                    // 取得選擇的 Job Group
                    ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));

                    // 設定畫面
                    edtQuery_category.setTag(R.id.tag_Multi, itemListData.getKey());
                    edtQuery_category.setText(itemListData.getSubject());

                    break;

                //取消
                case 2004:
                    if (alertdig != null)
                    {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
            }
        }
    };
    /** 物件點選監聽事件 */
    private View.OnClickListener objectClickListener = new View.OnClickListener()
    {
        // Dispatches every click registered in setListener by view id. isClear is reset after each
        // click, so a clear tap suppresses only the dialog of its own click.
        public void onClick(View v)
        {
            String edit_JobStatus;
            String edit_JobCategory;
            switch (v.getId())
            {
                case R.id.include_head_bar_rlLeft:
                    // 回上層頁面
                    goBack();
                    break;
                case R.id.include_head_bar_ivRight:
                    // Show Query Window
                    hideSoftInputWindow();
                    // The filter icon toggles the panel: it opens the panel while it is GONE and
                    // closes it otherwise.
                    toggle(llActionQuery.getVisibility() == View.GONE);
                    break;
                case R.id.schedule_advanced_query_window_ivClose:
                    // 關閉Query Window
                    toggle(false);
                    break;
                case R.id.schedule_advanced_query_window_edtDateStart:
                case R.id.schedule_advanced_query_window_edtDateEnd:
                    if(!isClear)
                        showDatePickerDialog(v);
                    break;
                case R.id.schedule_advanced_query_window_edtQuery_status:
                    // 顯示 Job Status
                    if(!isClear)
                        showJobStatusDialog(v);
                    break;
                case R.id.schedule_advanced_query_window_edtQuery_category:
                    // 顯示 Job Group
                    if(!isClear)
                        showJobGroupDialog(v);
                    break;
                // When both dates are set and DateTimeUtility.compareDate returns a positive value
                // for start against end, only the date-error toast is shown and nothing changes.
                // Otherwise the panel values are written into itemQryJobsListByDate, saved, the
                // panel closes and refreshAll rebuilds the tabs.
                case R.id.schedule_advanced_query_window_btnQuery:
                    String strdateStart = "", strdateEnd = "";
                    strdateStart = edtDateStart.getText().toString();
                    strdateEnd = edtDateEnd.getText().toString();
                    edit_JobStatus = (String)edtQuery_status.getTag(R.id.tag_Multi);
                    edit_JobCategory =(String)edtQuery_category.getTag(R.id.tag_Multi);
                    String strAppJobStatus = edtQuery_status.getText().toString();
                    String strAppJobCategory = edtQuery_category.getText().toString();
                    String msg = "";
                    if (!strdateStart.equalsIgnoreCase("") && !strdateEnd.equalsIgnoreCase("")){
                        int iCompar = DateTimeUtility.compareDate(strdateStart, strdateEnd);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iCompar=" + iCompar);
                        if (iCompar > 0)
                            msg = getResources().getString(R.string.schedule_Detail_cust_Query_date_error);
                    }

                    if(msg.equalsIgnoreCase("")){

                        itemQryJobsListByDate.setQry_dttm_start(strdateStart);
                        itemQryJobsListByDate.setQry_dttm_end(strdateEnd);
                        itemQryJobsListByDate.setQry_job_status(edit_JobStatus);
                        itemQryJobsListByDate.setApp_job_status(strAppJobStatus);
                        // An empty category code, for example after the clear icon, means grouping
                        // by date. The label is set as well, because refreshAll picks the grouping
                        // by comparing this label text.
                        if(isEmptyString(edit_JobCategory)){
                            itemQryJobsListByDate.setQry_job_category(AppUtility.JobGroupType.GROUP_TYPE_BY_DATE.sCode);
                            itemQryJobsListByDate.setApp_job_category(getString(AppUtility.JobGroupType.GROUP_TYPE_BY_DATE.iStringId));
                        }
                        else {
                            itemQryJobsListByDate.setQry_job_category(edit_JobCategory);
                            itemQryJobsListByDate.setApp_job_category(strAppJobCategory);
                        }

                        // 顯示等待訊息
                        showLoading(mContext, LoadingMessage.msgQueryWaiting, false, null);

                        String strQuery = ItemQryJobsListByDate.convItemToString(itemQryJobsListByDate);
                        // Persisting the query under schedule_query_all_save is what lets initData
                        // rebuild these conditions on a later launch.
                        appMain.setParam(AppUtility.ParamKey.schedule_query_all_save, strQuery, true, false);
                        toggle(false);
                        refreshAll();

                        //關閉等待訊息
                        closeLoading();
                    }
                    else
                        showToast(msg, Gravity.BOTTOM);

                    break;
            }

            isClear = false;
        }
    };
    /** 廣播注冊 */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent arg1)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver");

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    "mReflushReceiver.intent.getAction=" + arg1.getAction());

            // JobDataRefresh reloads unless its BC_EXTRA_TAG extra equals this screen's TAG,
            // ignoring case, so broadcasts carrying this screen's own tag do not reload it.
            // JobRefresh reloads only when setJobInfoRefreshIsRunning returns true.
            if ("JobDataRefresh".equals(arg1.getAction()))
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.refresh");

                // 由本頁發送的廣播不需再更新
                boolean blnIsRun = false;

                if (arg1.hasExtra("BC_EXTRA_TAG") == true)
                {
                    if (arg1.getStringExtra("BC_EXTRA_TAG").equalsIgnoreCase(TAG))
                    {
                        blnIsRun = false;
                    }
                    else
                    {
                        blnIsRun = true;
                    }
                }
                else
                {
                    blnIsRun = true;
                }

                if (blnIsRun == true)
                {
                    refreshAll();
                }
            }
            else if ("JobRefresh".equals(arg1.getAction()))
            {
                if (setJobInfoRefreshIsRunning() == true)
                {
                    refreshAll();
                }
            }
        }

    };

    Animation.AnimationListener collapseListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAnimationStart");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // Runs after either slide. After a close, toggleClose hides the whole panel only once the
        // slide-out has finished, so the panel stays visible during the 200 ms animation. After an
        // open, the finished animation is just cleared.
        @Override
        public void onAnimationEnd(Animation animation) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAnimationEnd");
            if (!isQueryWindowOpen) {
                toggleClose();
            } else {
                llActionQueryParam.clearAnimation();
            }
        }
    };

    @Override
    protected boolean handleBackPressed() {
        // Back is routed through goBack, so the soft keyboard is hidden and result 102 is set when
        // notes were edited.
        goBack();
        return true;
    }

    /** 回上層 */
    public void goBack()
    {
        this.hideSoftInputWindow();
        if (this.isEditNote == true)
        {
            this.setResult(102, this.intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,
                TAG + ".onActivityResult.requestCode",
                String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose,
                TAG + ".onActivityResult.resultCode",
                String.valueOf(resultCode));

        // Result 102 has no break and falls into 601, so both mark isEditNote and reload all tabs.
        // Result 2 reloads without marking, and other codes do nothing here.
        switch (resultCode)
        {
            case 102:
                isEditNote = true;
            case 601:
                // 更新 Job Info
                isEditNote = true;
                refreshAll();
                break;
            case 2:
                // 更新 Job Info
                refreshAll();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 首次執行 OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The steps run in order. Saved state is read before initItem so that isSysRecovery can
        // skip the launch date. setView finds the views that setListener and initData use.
        // initData comes last because its toggle call fills the date fields, which fires the
        // TextWatchers added in setListener to show the clear icons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_advanced_query);
        //取得Context.
        mContext = this;
        //取得App Data，Network為底層連線設定。
        this.appMain = (AppMain)this.getApplicationContext();

        // 取得傳遞資料
        this.intent = this.getIntent();
        this.bundle = this.intent.getExtras();

        //取回onSaveInstanceState存入之值、利用接收的bundle解開資料

        if(savedInstanceState != null){
            // Reading this first gives initItem and initData the recovery flag, the panel state,
            // the tab code and the filter text.
            getCacheData(savedInstanceState);

        }

        // 返回Home鍵
        this.initHeadBar(this.objectClickListener, R.string.schedule_advanced_search, true, true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("JobDataRefresh");
        intentFilter.addAction("JobRefresh");

        // On Android 13 (TIRAMISU) and later, a runtime receiver takes an export flag;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these two actions.
        int iSdkInt = android.os.Build.VERSION.SDK_INT;
        if(iSdkInt >= android.os.Build.VERSION_CODES.TIRAMISU)
            this.registerReceiver(this.mReflushReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        else
            this.registerReceiver(this.mReflushReceiver, intentFilter);

        //初始化執行緒帶入Main、Handler物件。
        this.appAsyncTask = new AppAsyncTask(this, this.handler);

        //初始化項目模組、面板顯示、等其他物件
        this.initItem();
        //初始化面板
        this.setView();
        //設置所有物件監聽
        this.setListener();
        //初始化資料、需在Listener後呼叫
        this.initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,
                TAG + ".onSaveInstanceState", "onSaveInstanceState"
        );

        super.onSaveInstanceState(outState);
        //KEY值 BUNDLE_IsSysDestroy true:表示發生系統回收、避免遺失資料、Bundle之儲存。
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        // Saves the selected result tab by the code of its tag enum, together with the panel state
        // and the filter text. BUNDLE_IsSysDestroy tells getCacheData that the bundle came from
        // here. A tag that is neither a status tab nor a date tab is cast to QuerybyPriorityTab.
        int index = tabs.getSelectedTabPosition();
        TabLayout.Tab tab = tabs.getTabAt(index);
        //serache status key
        if(tab != null){
            if(tab.getTag() instanceof QuerybyStatusTab){
                QuerybyStatusTab querybyStatusTab = (QuerybyStatusTab) tab.getTag();
                if(querybyStatusTab != null){
                    outState.putString(BUNDLE_TAB_CURRENT_STATUS, querybyStatusTab.getCode());
                }
            }else if (tab.getTag() instanceof QuerybyDateTab){
                QuerybyDateTab querybyDateTab = (QuerybyDateTab) tab.getTag();
                if(querybyDateTab != null){
                    outState.putString(BUNDLE_TAB_CURRENT_STATUS, querybyDateTab.getCode());
                }
            }else {
                QuerybyPriorityTab querybyPriorityTab = (QuerybyPriorityTab) tab.getTag();
                if(querybyPriorityTab != null){
                    outState.putString(BUNDLE_TAB_CURRENT_STATUS, querybyPriorityTab.getCode());
                }
            }

        }

        //Query window open status
        outState.putBoolean(BUNDLE_IS_QUERY_WINDOW_OPEN, isQueryWindowOpen);
        //filter text
        if (nowFilterText != null) {
            outState.putString(BUNDLE_FILTER_TEXT, nowFilterText);
        }
    }

    /**
     * 取得Bundle
     * <p>取得onSaveInstanceState解析後的值。</p>
     * @param savedInstanceState bundle
     */
    private void getCacheData(Bundle savedInstanceState)
    {
        if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
        {//若值為系統強制回收、true

            this.isSysRecovery = savedInstanceState
                    .getBoolean("BUNDLE_IsSysDestroy");

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    "BUNDLE_IsSysDestroy = " + isSysRecovery
            );
        }

        //取回Query Window 開關.
        if(savedInstanceState.containsKey(BUNDLE_IS_QUERY_WINDOW_OPEN)){
            isQueryWindowOpen = savedInstanceState.getBoolean(BUNDLE_IS_QUERY_WINDOW_OPEN);
        }

        //取回Tab 目前狀態
        if(savedInstanceState.containsKey(BUNDLE_TAB_CURRENT_STATUS)){
            sCurrentTab = savedInstanceState.getString(BUNDLE_TAB_CURRENT_STATUS);
        }
        //取回filter text
        if(savedInstanceState.containsKey(BUNDLE_FILTER_TEXT)){
            nowFilterText = savedInstanceState.getString(BUNDLE_FILTER_TEXT);
        }
    }

    /**
     * 清除savedInstanceState Key BUNDLE_IsSysDestroy
     * <p>為避免重複呼叫、手動登入後此值就無用、清除之。</p>
     */
    private void clearSystemReleaseCache()
    {
        // Called once initData has applied the restored state, so later setupTabLayout calls
        // select their first tab again. It also drops AppMain's cached data for this TAG at this
        // activity level.
        this.isSysRecovery = false;
        this.appMain.removeCacheDataByType(TAG, true, this.iActivityLevel);
    }

    // OnResume
    @Override
    public void onResume()
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");

        super.onResume();
    }

    // OnPause
    @Override
    public void onPause()
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");

        super.onPause();
    }

    // OnDestroy
    @Override
    public void onDestroy()
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        // Unregisters the receiver registered in onCreate and releases appAsyncTask before the
        // base teardown.
        this.unregisterReceiver(this.mReflushReceiver);
        this.appAsyncTask.setRelease();
        super.onDestroy();

    }

    /** 初始化子項目 */
    private void initItem()
    {
        //判斷是否具有"顯示工作優先順序"權限
        hasShowPriorityPermission = isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority);

        //填入 Tab 顯示內容資料
        for (AppUtility.JobStatusType selType : AppUtility.JobStatusType.values())
        {
            // Status code U is left out of the choices in the status dialog.
            if(selType.sCode.equals("U")){
                continue;
            }
            ItemListData itemListData = new ItemListData();
            itemListData.setKey(String.valueOf(selType.sCode));
            itemListData.setSubject(getResources().getString(selType.iStringId));
            itemListData.setIsSelect(false);
            lstDataListItem_JobStatus.add(itemListData);
        }

        // 填入 Job Group 顯示內容資料
        for (AppUtility.JobGroupType selType : AppUtility.JobGroupType.values())
        {
            // Priority grouping appears in the group dialog only with the job_show_priority
            // permission.
            if(selType == AppUtility.JobGroupType.GROUP_TYPE_BY_PRIORITY && !hasShowPriorityPermission)
            {
                    continue;
            }

            ItemListData itemListData = new ItemListData();
            itemListData.setKey(String.valueOf(selType.sCode));
            itemListData.setSubject(getResources().getString(selType.iStringId));
            itemListData.setIsSelect(false);
            lstDataListItem_JobGroup.add(itemListData);
        }

        //處理查詢頁面預設的日期
        if(!isSysRecovery) {
            if (bundle != null) //若不是系統回收、系統回收也會帶入但參數沒有BUNDLE_P_QUERY_DATE。
            {
                // The launch date is read only on a fresh start; after recovery the restored query
                // keeps its own dates.
                if (bundle.containsKey("BUNDLE_P_QUERY_DATE")) {
                    strQueryDate = bundle.getString("BUNDLE_P_QUERY_DATE");
                }
            }
        }

    }

    /**
     * Init Data
     */
    private void initData(){
        // 1. init query date data
        mViewModel = new ViewModelProvider(this).get(ScheduleAdvancedQueryViewModel.class);

        // Each new during-date value, produced when a preset range tab is selected, overwrites
        // both date fields.
        mViewModel.getDuringDate().observe(this, duringDay -> {
            edtDateStart.setText(duringDay.getQry_dttm_start());
            edtDateEnd.setText(duringDay.getQry_dttm_end());
        });

        // Query saved by the query button on an earlier run. When it is empty, a status-grouped
        // query with no statuses is built, and the tabs below are built without database reads
        // because isInit is isEmptyString(strRQ).
        String strRQ = appMain.getParam(AppUtility.ParamKey.schedule_query_all_save, false);
        //判斷是否有查詢條件，建立itemQryJobsListByDate物件
        if (!isEmptyString(strRQ)){
            itemQryJobsListByDate = ItemQryJobsListByDate.convStringToItem(strRQ);
        }else {
            itemQryJobsListByDate = new ItemQryJobsListByDate();
            itemQryJobsListByDate.setApp_job_status("");
            itemQryJobsListByDate.setQry_job_status("");
            itemQryJobsListByDate.setApp_job_category(getString(AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS.iStringId));
            itemQryJobsListByDate.setQry_job_category(AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS.sCode);
        }
        if (!isSysRecovery) {//無論是否有查詢條件皆放入查詢期間的起訖日
            ItemGsonDuringDay itemGsonDuringDay = DateTimeUtility.getDuringDay(strQueryDate);
            itemQryJobsListByDate.setQry_dttm_start(itemGsonDuringDay.first_day_of_during);
            itemQryJobsListByDate.setQry_dttm_end(itemGsonDuringDay.last_day_of_during);
        }

        // 2. init tab data
        tabs.removeAllTabs();
        // Restoring finds the group by searching the text of each enum's values() for sCurrentTab.
        // For example, deadlineTask is absent from the status and priority lists, so the date
        // branch rebuilds the date tabs and selects index 3. valueOf works because every code
        // equals its constant's name, and getIndex must equal the tab's position because tabs are
        // added in values() order.
        if (isSysRecovery){ //如有回收物件，將畫面設定為儲存的畫面
            toggle(isQueryWindowOpen);

            TabLayout.Tab target;
            if (Arrays.toString(QuerybyStatusTab.values()).contains(sCurrentTab)){ //如在狀態項目內
                setupTabLayout(AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS, isEmptyString(strRQ));
                QuerybyStatusTab querybyStatusTab = QuerybyStatusTab.valueOf(sCurrentTab);
                int tabIndex = querybyStatusTab.getIndex();
                target = tabs.getTabAt(tabIndex);
            }else if (Arrays.toString(QuerybyPriorityTab.values()).contains(sCurrentTab)){ //如在優先順序項目內
                // A saved priority tab can be rebuilt only with the permission. Without it the
                // status tabs are shown with the first one chosen, and target must be set before
                // selectTab and refresh use it.
                if (hasShowPriorityPermission) {
                    setupTabLayout(AppUtility.JobGroupType.GROUP_TYPE_BY_PRIORITY, isEmptyString(strRQ));
                    QuerybyPriorityTab querybyPriorityTab = QuerybyPriorityTab.valueOf(sCurrentTab);
                    int tabIndex = querybyPriorityTab.getIndex();
                    target = tabs.getTabAt(tabIndex);
                }else {
                    setupTabLayout(AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS, isEmptyString(strRQ));
                    target = tabs.getTabAt(0); //預設進值很重要
                }
            }else { //日期項目
                setupTabLayout(AppUtility.JobGroupType.GROUP_TYPE_BY_DATE, isEmptyString(strRQ));
                QuerybyDateTab querybyDateTab = QuerybyDateTab.valueOf(sCurrentTab);
                int tabIndex = querybyDateTab.getIndex();
                target = tabs.getTabAt(tabIndex);
            }
            // setupTabLayout skips its default selection while isSysRecovery is true, so the
            // restored tab is selected and loaded here.
            tabs.selectTab(target);
            refresh(target);
        }else{ //如無，開啟query window，並依查詢條件的分類設定標籤頁
            // Fresh start: the grouping comes from the saved category label compared with the
            // localized status and date strings. Any other label means priority when permitted;
            // otherwise the query is reset to status grouping. The panel then opens so the user
            // can run a query.
            AppUtility.JobGroupType selGroupType;

            if (itemQryJobsListByDate.getApp_job_category().equals(getString(R.string.schedule_groups_by_status))) //如在狀態項目內
            {
                selGroupType = AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS;
            }
            else if (itemQryJobsListByDate.getApp_job_category().equals(getString(R.string.schedule_groups_by_date))) //如在日期項目內
            {
                selGroupType = AppUtility.JobGroupType.GROUP_TYPE_BY_DATE;
            }
            else if (hasShowPriorityPermission)
            {
                selGroupType = AppUtility.JobGroupType.GROUP_TYPE_BY_PRIORITY;
            }
            else {
                itemQryJobsListByDate.setApp_job_category(getString(AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS.iStringId));
                itemQryJobsListByDate.setQry_job_category(AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS.sCode);
                selGroupType = AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS;
            }

            toggle(true);//render window

            setupTabLayout(selGroupType, isEmptyString(strRQ));

        }
        // From here on, every selection of a result tab loads that tab's list through refresh.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                refresh(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The window tabs are built without clearing the stored position, so a position kept in
        // the view model survives and the observer below can select it again.
        this.resetWindowTabs(false);
        mViewModel.getWindowTabPos().observe(this, (pos) -> {
            // -1 means no preset range, and comparing against the selected position avoids
            // selecting a tab that is already shown. Selecting the tab runs the window tab
            // listener, which asks the view model for that range's dates.
            if (pos != -1 && window_tabs.getSelectedTabPosition() != pos) { //僅處理window tab pos != -1(未選擇)
                TraceUtility.traceShowToast(mContext,
                        "Index: " + pos +
                                ", window_tabs.getSelectedTabPosition(): " + window_tabs.getSelectedTabPosition());
                TabLayout.Tab tab = window_tabs.getTabAt(pos);
                if (tab != null) {
                    tab.select();
                }
            }
        });
        window_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) { //選到tab更新DateTime
                // setDuringDate receives the current query and the chosen range tab; the resulting
                // dates come back through the getDuringDate observer above.
                mViewModel.setDuringDate(itemQryJobsListByDate, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //清除狀態已被放進itemQryJobsList中、需立即清除。
        this.clearSystemReleaseCache();

    }

    /**
     * Loads the given tab's list into the adapter on a worker thread. The map lookup follows
     * mGroupType, and a missing entry leaves the list empty. The saved filter text is applied
     * again after each load, so a search survives switching tabs.
     */
    private void refresh(TabLayout.Tab tab) {
        // 另起新執行緒執行
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                // 顯示等待訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(ScheduleAdvancedQuery.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                // mLstItemJobsInfo is both this lock and the adapter's list, so two refresh
                // threads never clear and refill it at the same time. The UI runnable is only
                // posted while the lock is held and runs later on the UI thread.
                synchronized (mLstItemJobsInfo)
                {
                    List<ItemJobsInfo> lstItemJobsInfo;

                    if (mGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE)
                    {
                        lstItemJobsInfo = mapLstItemJobsInfoByDate.get(tab);
                    }
                    else  if (mGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS)
                    {
                        lstItemJobsInfo = mapLstItemJobsInfoByStatus.get(tab);
                    }
                    else
                    {
                        lstItemJobsInfo = mapLstItemJobsInfoByPriority.get(tab);
                    }

                    mLstItemJobsInfo.clear();
                    if(lstItemJobsInfo != null) {
                        mLstItemJobsInfo.addAll(lstItemJobsInfo);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first load creates the adapter with the display settings saved
                            // under jobs_list_show_data_save and with the priority permission;
                            // later loads only hand the list over again.
                            if (scheduleAdvancedQueryAdapter == null) {
                                //Display item config Show/hide data
                                String jobsListShowData = appMain.getParam(AppUtility.ParamKey.jobs_list_show_data_save, false);
                                ItemJobsListShowData itemJobsListShowData = ItemJobsListShowData.convStringToItem(jobsListShowData);
                                scheduleAdvancedQueryAdapter = new ScheduleAdvancedQueryAdapter(
                                        mContext,
                                        mLstItemJobsInfo,
                                        itemJobsListShowData,
                                        hasShowPriorityPermission);
                                lvListData.setAdapter(scheduleAdvancedQueryAdapter);
                            } else {
                                scheduleAdvancedQueryAdapter.setData(mLstItemJobsInfo);
                            }

                            scheduleAdvancedQueryAdapter.getFilter().filter(nowFilterText);
                        }
                    });
                }
                // Posted after the update runnable, so on the UI thread queue the loading message
                // closes after the adapter has its data.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Rebuilds the tabs with fresh database reads for the grouping whose localized label matches
     * app_job_category. A priority label without the permission is first rewritten to status
     * grouping, and any other label means status grouping.
     */
    private void refreshAll(){
        if (itemQryJobsListByDate.getApp_job_category().equals(getString(AppUtility.JobGroupType.GROUP_TYPE_BY_DATE.iStringId))){
            setupTabLayout(AppUtility.JobGroupType.GROUP_TYPE_BY_DATE, false);
        }else if(itemQryJobsListByDate.getApp_job_category().equals(getString(AppUtility.JobGroupType.GROUP_TYPE_BY_PRIORITY.iStringId))){
            if(hasShowPriorityPermission) {
                setupTabLayout(AppUtility.JobGroupType.GROUP_TYPE_BY_PRIORITY, false);
            }else {
                itemQryJobsListByDate.setApp_job_category(getString(AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS.iStringId));
                itemQryJobsListByDate.setQry_job_category(AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS.sCode);
                setupTabLayout(AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS, false);
            }
        }else {
            setupTabLayout(AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS, false);
        }
    }

    /** 初始化面板 */
    private void setView()
    {
        lvListData = (ListView) this.findViewById(R.id.schedule_advanced_query_sub_category_lvData);
        this.searchView = this.findViewById(R.id.schedule_advanced_query_SearchView);
        this.tabs = this.findViewById(R.id.schedule_advanced_query_tabs);
        this.window_tabs = this.findViewById(R.id.schedule_advanced_query_window_tabs);

        //Query Window
        llActionQuery = findViewById(R.id.schedule_advanced_query_window_llActionQuery);
        llActionQueryParam = findViewById(R.id.schedule_advanced_query_window_llActionQueryParam);
        edtDateStart = (EditText) this.findViewById(R.id.schedule_advanced_query_window_edtDateStart);
        edtDateEnd = (EditText) this.findViewById(R.id.schedule_advanced_query_window_edtDateEnd);
        edtQuery_status = (EditText) this.findViewById(R.id.schedule_advanced_query_window_edtQuery_status);
        edtQuery_category = (EditText) this.findViewById(R.id.schedule_advanced_query_window_edtQuery_category);
        btnQuery = findViewById(R.id.schedule_advanced_query_window_btnQuery);
        ivClose = findViewById(R.id.schedule_advanced_query_window_ivClose);

        this.ivHeadRight.setImageResource(R.drawable.filter_noback);

        // Header shown above the list while a search filters it; setListHeadView sets its text and
        // adds or removes it.
        headerView = new TextView(this);
        headerView.setTextColor(this.getResources().getColor(R.color.C00689F));
        headerView.setTextSize(14);
        headerView.setPadding(getLength(5), getLength(5), getLength(5), getLength(5));
        headerView.setBackgroundColor(getResources().getColor(R.color.CCBE5F2));
        //setLayoutParams 設置ListView headerView長寬，不設置的話headerView會無法顯示出來
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        setupSearchView();
    }

    /**
     * Converts dp to pixels using the display density, truncating the result; for example, 5 at
     * density 2.75 gives 13.75, which is cast to 13.
     */
    private int getLength(int i){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (i * displayMetrics.density);
    }

    /**
     * 設置標籤頁
     * @param groupType 標籤分類類型 AppUtility.JobGroupType
     */
    private void setupTabLayout(AppUtility.JobGroupType groupType, boolean isInit)
    {
        // One tab is created per constant of the enum for groupType and tagged with that constant.
        // Unless isInit is true, each tab's jobs come from getJobsListByDate with the query's
        // start and end dates, a status argument, the tab's type and the group. The title resource
        // is used as a format filled with the list size, so with isInit every tab shows 0. Each
        // list is stored in the matching map under its Tab.
        TabLayout.Tab tab;

        // Set before any refresh, so the worker reads from the map filled below.
        mGroupType = groupType;
        // 清除既有標籤
        tabs.removeAllTabs();
        //Query各個狀態
        // 設定指定的 TabLayout

        if(groupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE)
        {
            for (QuerybyDateTab selTab : QuerybyDateTab.values())
            {
                tab = this.tabs.newTab().setText(selTab.getTitleRes()).setTag(selTab);
                tab.setCustomView(R.layout.tab_unread);
                if (tab.getCustomView() != null)
                    tab.getCustomView().findViewById(R.id.tab_unread_tvTabRed).setVisibility(View.GONE);
                tabs.addTab(tab);

                List<ItemJobsInfo> lstItemJobsInfo = new ArrayList<>();
                if(!isInit) {
                    // With no statuses chosen, the literal EMPTY is passed as the status;
                    // otherwise every date tab receives the whole saved status string.
                    if (isEmptyString(itemQryJobsListByDate.getQry_job_status()))
                        lstItemJobsInfo = AppUtility.baseDBHelper.getJobsListByDate(itemQryJobsListByDate.getQry_dttm_start(), itemQryJobsListByDate.getQry_dttm_end(),
                                "EMPTY", selTab.getType(), groupType);
                    else
                        lstItemJobsInfo = AppUtility.baseDBHelper.getJobsListByDate(itemQryJobsListByDate.getQry_dttm_start(), itemQryJobsListByDate.getQry_dttm_end(),
                                itemQryJobsListByDate.getQry_job_status(), selTab.getType(), groupType);
                }

                tab.setText(String.format(getResources().getString(selTab.getTitleRes()), lstItemJobsInfo.size()));

                mapLstItemJobsInfoByDate.put(tab, lstItemJobsInfo);
            }
        }
        else if(groupType == AppUtility.JobGroupType.GROUP_TYPE_BY_PRIORITY)
        {
            for (QuerybyPriorityTab selTab : QuerybyPriorityTab.values())
            {
                tab = this.tabs.newTab().setText(selTab.getTitleRes()).setTag(selTab);
                tab.setCustomView(R.layout.tab_unread);
                if (tab.getCustomView() != null)
                    tab.getCustomView().findViewById(R.id.tab_unread_tvTabRed).setVisibility(View.GONE);
                tabs.addTab(tab);

                List<ItemJobsInfo> lstItemJobsInfo = new ArrayList<>();
                if(!isInit) {
                    // Same status rule as the date tabs; the priority tab's type selects its
                    // priority.
                    if (isEmptyString(itemQryJobsListByDate.getQry_job_status()))
                        lstItemJobsInfo = AppUtility.baseDBHelper.getJobsListByDate(itemQryJobsListByDate.getQry_dttm_start(), itemQryJobsListByDate.getQry_dttm_end(),
                                "EMPTY", selTab.getType(), groupType);
                    else
                        lstItemJobsInfo = AppUtility.baseDBHelper.getJobsListByDate(itemQryJobsListByDate.getQry_dttm_start(), itemQryJobsListByDate.getQry_dttm_end(),
                                itemQryJobsListByDate.getQry_job_status(), selTab.getType(), groupType);
                }

                tab.setText(String.format(getResources().getString(selTab.getTitleRes()), lstItemJobsInfo.size()));

                mapLstItemJobsInfoByPriority.put(tab, lstItemJobsInfo);
            }
        }
        else
        {
            for (QuerybyStatusTab selTab : QuerybyStatusTab.values())
            {
                tab = this.tabs.newTab().setText(selTab.getTitleRes()).setTag(selTab);
                tab.setCustomView(R.layout.tab_unread);
                if (tab.getCustomView() != null)
                    tab.getCustomView().findViewById(R.id.tab_unread_tvTabRed).setVisibility(View.GONE);
                tabs.addTab(tab);
                List<ItemJobsInfo> lstItemJobsInfo = new ArrayList<>();
                // Status argument per tab. Example with statuses A and P chosen and joined by
                // AppConfig.strDOT: the all tab gets the whole string. Pending (A) and process (P)
                // do not equal the string but are contained in it, so each gets its own type.
                // Finish (F) and cancel (C) are not contained, so they get an empty string. With
                // only A chosen, pending equals the string and receives A.
                String status;
                if(!isInit) {
                    if (isEmptyString(itemQryJobsListByDate.getQry_job_status())) { //如空值，帶入EMPTY，查詢會回沒有找到資料
                        status = "EMPTY";
                    }else if(!(selTab.getType().equals(QuerybyStatusTab.all.getType()) || //如Tab type不等於ALL或
                            selTab.getType().equals(itemQryJobsListByDate.getQry_job_status()))){ //等於QRY STATUS
                        if (itemQryJobsListByDate.getQry_job_status().contains(selTab.getType())) { //查詢狀態包含此Tab Type
                            status = selTab.getType();
                        }else {
                            status = "";
                        }
                    }else { //相等
                        status = itemQryJobsListByDate.getQry_job_status();
                    }
                    lstItemJobsInfo = AppUtility.baseDBHelper.getJobsListByDate(itemQryJobsListByDate.getQry_dttm_start(), itemQryJobsListByDate.getQry_dttm_end(),
                            status, selTab.getType(), groupType);
                }
                tab.setText(String.format(getResources().getString(selTab.getTitleRes()), lstItemJobsInfo.size()));
                //地圖內容
                mapLstItemJobsInfoByStatus.put(tab, lstItemJobsInfo);
            }
        }

        // 預設 Tab：目前狀態、所有
        if(!isSysRecovery) {
            // The first tab is selected and loaded only outside recovery; during recovery initData
            // selects the restored tab itself.
            tab = tabs.getTabAt(0);
            tabs.selectTab(tab);
            refresh(tabs.getTabAt(0));
        }
    }

    private void setListener()
    {
        this.ivHeadRight.setOnClickListener(this.objectClickListener);
        this.ivClose.setOnClickListener(objectClickListener);
        this.edtDateStart.setOnClickListener(this.objectClickListener);
        this.edtDateEnd.setOnClickListener(this.objectClickListener);
        this.edtQuery_status.setOnClickListener(this.objectClickListener);
        this.edtQuery_category.setOnClickListener(this.objectClickListener);
        this.btnQuery.setOnClickListener(this.objectClickListener);
        this.llActionQuery.setOnClickListener(this.objectClickListener);

        // The right compound drawable serves as the clear icon. An up event whose x lies between
        // the width minus the total right padding and the width counts as a tap on it, for example
        // between 252 and 300 for a 300-pixel field with 48 pixels of right padding. That tap sets
        // isClear, clears the text and deselects the preset range. Returning false lets the same
        // tap continue to the click listener, which then skips the picker.
        edtDateStart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText)v;
                //如果右邊没有图片，不再处理
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if(editText.getCompoundDrawables()[2] != null){
                        //getWidth() EditText寬度，getTotalPaddingRight() 右邊圖片padding長度
                        if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight()
                                && event.getX() < (editText.getWidth())) {
                            isClear = true;
                            editText.setText("");
                            TraceUtility.traceShowToast(mContext, "(st)cancle tab!");
                            resetWindowTabs(true);
                        }
                    }
                }

                return false;
            }
        });
        edtDateStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the clear icon in step with the text. Non-empty text shows the existing right
            // drawable, or bi5_blue when none is set. Empty text removes it, which also turns off
            // the tap area above because that checks for a right drawable.
            @Override
            public void afterTextChanged(Editable s) {
                if(edtDateStart.isEnabled()){
                    Drawable drawable = edtDateStart.getCompoundDrawables()[2];
                    //如果右邊沒有圖片，使用預設清除圖示
                    if(drawable == null){
                        drawable = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    if(s.length() <= 0){
                        drawable = null;
                    }
                    edtDateStart.setCompoundDrawables(edtDateStart.getCompoundDrawables() [0],
                            edtDateStart.getCompoundDrawables() [1],
                            drawable,
                            edtDateStart.getCompoundDrawables() [3]);
                }
            }
        });
        // Same clear-icon handling as the start field, applied to the end date.
        edtDateEnd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText)v;
                //如果右邊沒有图片，不再处理
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if(editText.getCompoundDrawables()[2] != null){
                        if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight()
                                && event.getX() < (editText.getWidth())) {
                            isClear = true;
                            editText.setText("");
                            TraceUtility.traceShowToast(mContext, "(ed)cancle tab!");
                            resetWindowTabs(true);
                        }
                    }
                }

                return false;
            }
        });
        edtDateEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(edtDateEnd.isEnabled()){
                    Drawable drawable = edtDateEnd.getCompoundDrawables()[2];
                    //如果右邊沒有圖片，使用預設清除圖示
                    if(drawable == null){
                        drawable = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    if(s.length() <= 0){
                        drawable = null;
                    }
                    edtDateEnd.setCompoundDrawables(edtDateEnd.getCompoundDrawables() [0],
                            edtDateEnd.getCompoundDrawables() [1],
                            drawable,
                            edtDateEnd.getCompoundDrawables() [3]);
                }
            }
        });
        // Clearing the status also empties its tag, so the next query sends no status and the tab
        // builders pass EMPTY.
        edtQuery_status.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText)v;

                //如果右邊没有图片，不再处理
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if(editText.getCompoundDrawables()[2] != null){
                        if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight()
                                && event.getX() < (editText.getWidth())) {
                            isClear = true;
                            v.setTag(R.id.tag_Multi, "");
                            editText.setText("");
                        }
                    }
                }
                return false;
            }
        });
        edtQuery_status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(edtQuery_status.isEnabled()){
                    Drawable drawable = edtQuery_status.getCompoundDrawables()[2];
                    //如果右邊沒有圖片，使用預設清除圖示
                    if(drawable == null){
                        drawable = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    if(s.length() <= 0){
                        drawable = null;
                    }
                    edtQuery_status.setCompoundDrawables(edtQuery_status.getCompoundDrawables() [0],
                            edtQuery_status.getCompoundDrawables() [1],
                            drawable,
                            edtQuery_status.getCompoundDrawables() [3]);
            }
            }
        });

        // Clearing the category empties its tag, which the query button turns into grouping by
        // date.
        edtQuery_category.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText)v;
                //如果右邊没有图片，不再处理
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if(editText.getCompoundDrawables()[2] != null){
                        if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight()
                                && event.getX() < (editText.getWidth())) {
                            isClear = true;

                            v.setTag(R.id.tag_Multi, "");
                            editText.setText("");
                        }
                    }
                }

                return false;
            }
        });
    }

    /**
     * Typing filters the adapter at once and records the text in nowFilterText; changes made
     * before the adapter exists are not recorded. Submitting only hides the keyboard. The field
     * colors, the search icon and the clear-button tint are set through the support SearchView's
     * own view ids, and its clear button is rebound to clearSearchText.
     */
    private void setupSearchView(){
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "submit:"+query);
                hideSoftInputWindow();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                if(scheduleAdvancedQueryAdapter != null)
                {
                    nowFilterText = newText;
                    scheduleAdvancedQueryAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.gray747E8B));
        searchEditText.clearFocus();

        ImageView iconView = searchView.findViewById(R.id.search_mag_icon);
        iconView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_search));

        ImageView clearButton = searchView.findViewById(R.id.search_close_btn);
        clearButton.setColorFilter(ContextCompat.getColor(mContext, R.color.gray696969));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchText();
            }
        });

    }
    /**
      * 清除SearchView輸入文字
     */
    private void clearSearchText(){
        hideSoftInputWindow();
        if(searchView != null) {
            // Setting an empty query changes the search field's text, which reaches
            // onQueryTextChange and clears the filter through the listener above.
            searchView.setQuery("", false);
            searchView.clearFocus();
        }

    }



    /**
     * 設置listView headView 顯示資訊
     */
    public void setListHeadView() {
        // The header appears only while search text is present and the unfiltered list has items.
        // Its text is the filter message formatted with the original and filtered counts as
        // strings, for example 12 and 3. It is added only when no header is present and cannot be
        // selected.
        if(lvListData != null) {
            if (searchView.getQuery().toString().equalsIgnoreCase("") ||
                    scheduleAdvancedQueryAdapter.getOriginCount() == 0)
                lvListData.removeHeaderView(headerView);
            else {
                headerView.setText(String.format(this.getResources().getString(R.string.schedule_manage_list_filter_message),
                        String.valueOf(scheduleAdvancedQueryAdapter.getOriginCount()),
                        String.valueOf(scheduleAdvancedQueryAdapter.getCount())));
                if (lvListData.getHeaderViewsCount() == 0) {
                    //headerView 設為不可點選
                    lvListData.addHeaderView(headerView, null, false);
                }
            }
        }
    }

    /**
     * 顯示日期選單.
     * @param dateSelecter DateSelecter
     */
    public void showDatePickerDialog(View dateSelecter)
    {
        //指定預設日期時間
        DateTimeDialogHelper.DTDShowType iDateType = DateTimeDialogHelper.DTDShowType.eDateTime;
        InfoDateTime infoDateTime = new InfoDateTime();

        EditText edtymd = (EditText) dateSelecter;
        infoDateTime = InfoDateTime.getInfoDateTime(edtymd.getText().toString());

        // Only one dialog at a time: a picker opens only when alertdig is null or hidden.
        if (this.alertdig == null || this.alertdig.isShowing() == false)
        {
            String strMsg = "";
            try
            {
                // Selectable dates run from 90 days before today to 2099-12-31. The dialog starts
                // from the field's current text as parsed by InfoDateTime, and the field's view id
                // goes along so handler_DateTime knows which field to fill.
                Date maxDate = DateTimeUtility.stringToDate("2099-12-31", "yyyy-MM-dd");
                Date minDate = DateTimeUtility.stringToDate(DateTimeUtility.getDateStringByOffsetDays(-90), "yyyy-MM-dd");

                DateTimeDialogHelper dateTimeDialogHelper = new DateTimeDialogHelper();

                this.alertdig =
                        dateTimeDialogHelper.createDateTimeDialog(
                                mContext, infoDateTime, handler_DateTime,
                                dateSelecter.getId(),
                                minDate, maxDate
                        );

                this.alertdig.show();
            }
            catch (IllegalArgumentException e)
            {
                // Failures while building the dialog are shown as a toast with the message and the
                // starting date instead of being thrown.
                strMsg = "IllegalArgumentException：" + e.getMessage() + " / " + infoDateTime.toString();

                if (strMsg.equalsIgnoreCase("") == false)
                {
                    showToast(strMsg, Gravity.BOTTOM);
                }
            }
            catch (Exception e)
            {
                strMsg = "Exception：" + e.getMessage() + " / " + infoDateTime.toString();

                if (strMsg.equalsIgnoreCase("") == false)
                {
                    showToast(strMsg, Gravity.BOTTOM);
                }
            }
        }
    }

    /** 顯示Query條件:選擇 Job Group*/
    public void showJobGroupDialog(View view)
    {
        // Lists the groups built in initItem; the choice returns through handler_JobGroupsRule.
        String strTitle = getResources().getString(R.string.schedule_job_groups_rule);

        if(this.alertdig == null || this.alertdig.isShowing() == false)
        {
            this.alertdig = (new DialogFactory())
                    .createListDialogGravity(mContext, strTitle, lstDataListItem_JobGroup,
                            handler_JobGroupsRule, false, true, 3);
            this.alertdig.show();
        }
    }

    /** 顯示Query條件:選擇 Job Status */
    public void showJobStatusDialog(View view)
    {
        if(this.alertdig == null || this.alertdig.isShowing() == false)
        {
            // 顯示已選項目
            String itemKeys = (String)view.getTag(R.id.tag_Multi);
            itemKeys = itemKeys != null ? itemKeys : "";
            for(int i = 0; i < lstDataListItem_JobStatus.size(); i++)
            {
                if(itemKeys.contains(lstDataListItem_JobStatus.get(i).getKey()))
                {
                    // 原本已選的項目
                    lstDataListItem_JobStatus.get(i).setIsSelect(true);
                }
                else
                {
                    // 原本未選的項目
                    lstDataListItem_JobStatus.get(i).setIsSelect(false);
                }
            }

            String strTitle = getResources().getString(R.string.schedule_Detail_cust_Query_status_title);
            this.alertdig = (new DialogFactory())
                    .createListDialogGravity(mContext, strTitle, lstDataListItem_JobStatus,
                            handler_JobStatus, false, false, 3);
            this.alertdig.show();
        }
    }

    /** 顯示單據條件選取頁面 */
    public void toggle(boolean blnOpen) {
        // Opening disables the list items and slides the panel parameters down over 400 ms from
        // one panel height above; closing slides them up over 200 ms and leaves the hiding to
        // collapseListener. On opening, the fields are reloaded from itemQryJobsListByDate, so
        // panel edits that the query button did not apply are replaced every time the panel opens.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.blnOpen=" + blnOpen);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.isOpen=" + isQueryWindowOpen);

        isQueryWindowOpen = blnOpen;


        if (blnOpen == true) {
            lvListData.setActivated(false);

            //設定為無法點選狀態
            if(scheduleAdvancedQueryAdapter != null) {
                scheduleAdvancedQueryAdapter.setItemEnable(false);
            }
        }
        Animation animation;
        if (blnOpen) {
            animation = new TranslateAnimation(
                    0,                          //fromXDelta
                    0,                          //toXDelta
                    -llActionQueryParam.getHeight(),  //fromYDelta 入場起始位置
                    0); //toYDelta 入場結束位置

            animation.setDuration(400); //入場速度
        } else{


            animation = new TranslateAnimation(
                    0,
                    0,
                    0,
                    -llActionQueryParam.getHeight()); //出場結束位置
            animation.setDuration(200); //出場速度
        }



        animation.setAnimationListener(collapseListener);

        animation.setInterpolator(new AccelerateInterpolator(1));
        //加速插值器： 越來越快，→開始速度為0，然後開始加速
        llActionQueryParam.startAnimation(animation);
        //開始執行動態畫面
        //動畫結束後由collapseListener處理後續動作

        if (isQueryWindowOpen) {
            edtDateStart.setText(itemQryJobsListByDate.getQry_dttm_start());
            edtDateEnd.setText(itemQryJobsListByDate.getQry_dttm_end());
            edtQuery_status.setText(itemQryJobsListByDate.getApp_job_status());
            edtQuery_status.setTag(R.id.tag_Multi, itemQryJobsListByDate.getQry_job_status());
            edtQuery_category.setText(itemQryJobsListByDate.getApp_job_category());
            edtQuery_category.setTag(R.id.tag_Multi, itemQryJobsListByDate.getQry_job_category());
            llActionQuery.setVisibility(View.VISIBLE);
            llActionQueryParam.setVisibility(View.VISIBLE);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.end");
    }

    /**
     * Final step of closing, run from collapseListener: it hides the whole panel and makes the
     * list items clickable again.
     */
    public void toggleClose() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggleClose");
        isQueryWindowOpen = false;
        llActionQueryParam.clearAnimation();
        llActionQuery.setVisibility(View.GONE);

        if(scheduleAdvancedQueryAdapter != null) {
            scheduleAdvancedQueryAdapter.setItemEnable(true);
        }

    }

    /** 完整查詢頁面左側選單種類 */
    public enum QuerybyStatusTab
    {
        /**
         * Each code is both the saved-state value and the constant's name, and index is the tab's
         * position in values(). type is sent to the database query and matched against the chosen
         * status keys, and titleRes is a format for the job count.
         */
        all("all",          0, "ALL", R.string.schedule_manage_list_status_all),
        pending("pending",  1, "A", R.string.schedule_manage_list_status_A),
        process("process",  2, "P", R.string.schedule_manage_list_status_P),
        finish("finish",    3, "F", R.string.schedule_manage_list_status_F),
        cancel("cancel",    4, "C", R.string.schedule_manage_list_status_C);





        private final String code;
        private final int index;
        private final String type;
        private final int titleRes;

        QuerybyStatusTab(String code, int index, String type, int titleRes)
        {
            this.code = code;
            this.index = index;
            this.type = type;
            this.titleRes = titleRes;
        }

        public String getCode(){
            return code;
        }

        public String getType()
        {
            return type;
        }

        public int getIndex(){
            return index;
        }

        public int getTitleRes(){
            return titleRes;
        }


    }

    /** 完整查詢頁面左側選單種類 - 日期*/
    public enum QuerybyDateTab
    {
        /**
         * Date tabs with types ALL, WD, TD and DL, each sent to the query together with the full
         * status string. For restoring, codes must stay equal to constant names and indexes equal
         * to positions.
         */
        allTask("allTask",          0, "ALL", R.string.schedule_manage_list_status_all),
        wholeDayTask("wholeDayTask",   1, "WD",  R.string.schedule_advanced_search_whole_day_task),
        todayTask("todayTask",      2, "TD", R.string.schedule_advanced_search_today_task),
        deadlineTask("deadlineTask",   3, "DL", R.string.schedule_advanced_search_deadline_task);




        private final String code;
        private final int index;
        private final int titleRes;
        private final String type;

        QuerybyDateTab(String code, int index, String type, int titleRes)
        {
            this.code = code;
            this.index = index;
            this.type = type;
            this.titleRes = titleRes;
        }

        public String getCode(){
            return code;
        }
        public String getType(){
            return type;
        }

        public int getIndex(){
            return index;
        }

        public int getTitleRes(){
            return titleRes;
        }
    }

    public enum QuerybyPriorityTab
    {
        /**
         * Priority tabs, offered only with the job_show_priority permission; the same restore
         * rules as for the status and date tabs apply.
         */
        allPriorityTask("allPriorityTask", 0, "ALL", R.string.schedule_manage_list_status_all),
        topPriorityTask("topPriorityTask", 1, "TOP", R.string.tab_lable_top_priority),
        highPriorityTask("highPriorityTask", 2, "HIGH", R.string.tab_lable_high_priority),
        normalPriorityTask("normalPriorityTask", 3, "NORM", R.string.tab_lable_normal_priority),
        lowPriorityTask("lowPriorityTask", 4, "LOW", R.string.tab_lable_low_priority);



        private final String code;
        private final int index;
        private final int titleRes;
        private final String type;

        QuerybyPriorityTab(String code, int index, String type, int titleRes)
        {
            this.code = code;
            this.index = index;
            this.type = type;
            this.titleRes = titleRes;
        }

        public String getCode(){
            return code;
        }
        public String getType(){
            return type;
        }

        public int getIndex(){
            return index;
        }

        public int getTitleRes(){
            return titleRes;
        }
    }


    /**
     * Rebuilds the preset range tabs from QueryWindowTab without selecting any; addTab with false
     * leaves the selection alone, so the range listener does not fire. With isResetPos, the stored
     * position becomes -1, which the observer in initData ignores.
     */
    private void resetWindowTabs(boolean isResetPos) {
        if (isResetPos) {
            mViewModel.getWindowTabPos().setValue(-1);
        }

        window_tabs.removeAllTabs();

        TabLayout.Tab tab;

        for (ScheduleAdvancedQueryViewModel.QueryWindowTab selTab :
                ScheduleAdvancedQueryViewModel.QueryWindowTab.values()) {
                tab = window_tabs.newTab()
                        .setText(selTab.getTitleRes())
                        .setTag(selTab);
                window_tabs.addTab(tab, false);
        }
    }

}
