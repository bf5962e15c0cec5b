/*
 * Shows a screen of shift schedules filtered by attendance group and year, split into an
 * unreleased tab and a released tab. The tab buttons, a slide-down query panel, a swipe-to-delete
 * menu on unreleased rows and links to the detail and maintain pages drive it. Each server request
 * runs on its own worker thread: callServerAPI calls runApiCallOnline, which blocks and fills
 * shared fields, then procApiReturn posts UI work back with runOnUiThread. A status of "-2" starts
 * a re-login through asyncHandler, which replays the call recorded in nowAction. Query edits go
 * into the draft queryParamCache and reach queryParam only when Query is pressed. Large state is
 * parked in the application cache on save and read back in onCreate.
 */
package com.zallalio.servicejdc.app.atd.shiftsche;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.shiftsche.activity.ShiftScheActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoDelZallaVo;
import com.zallalio.servicejdc.app.info.InfoGetAtdGroupList;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_atd.ItemAtdGroup;
import com.zallalio.servicejdc.app.info.item_atd.ItemZallaVoList;
import com.zallalio.servicejdc.app.info.param.ParamGetZallaVoList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DensityUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RefreshableView;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;

import com.zallalio.servicejdc.swipemenulistview.SwipeMenu;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuCreator;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fields here are written by both the UI thread and the worker thread that callServerAPI starts,
 * so reads on one thread can see values another thread set moments before.
 */
public class atd_manage_shift extends AppBaseActivity
{
    /**
     * Chooses which partition, unreleasedList or releasedList, feeds the adapter and whether rows
     * get a delete swipe menu; it is stored in the instance-state bundle as a Serializable, which
     * Java enums support.
     */
    public enum ShowTab
    {
        unreleased("Unreleased",0, R.string.atd_manage_shift_Unreleased)
        , released("released",1, R.string.atd_manage_shift_Released);

        ShowTab(String code, int index, int resId)
        {
            this.code = code;
            this.index = index;
            this.titleRes = resId;
        }

        private String code = "";
        private int index = -1;
        private int titleRes;

        public String getCode()
        {
            return this.code;
        }

        public int getIndex()
        {
            return this.index;
        }

        public int getTitleRes() {
            return this.titleRes;
        }
    }

    /**
     * Records which request is in progress; none means idle, and the query and group clicks do
     * nothing unless it is none; after a successful re-login the handler re-issues the call named
     * here.
     */
    public enum NowActionStatus
    {
        none
        , getAtdGroupList
        , getZallaVoList
        , delZallaVo
        , login
    }
    //region Activity Fields
    public static final String TAG = atd_manage_shift.class.getSimpleName();

    private Context context;
    private AppMain appMain;
    private AlertDialogHelper alertDialogHelper;
    /**
     * Created around asyncHandler in onCreate and released in onDestroy.
     */
    private AppAsyncTask appAsyncTask;
    /**
     * Performs the blocking group, list and delete requests inside the worker thread; it shares
     * asyncHandler with appAsyncTask.
     */
    private AppAsyncCall appAsyncCall;
    /**
     * Holds only the most recently started worker, because each callServerAPI overwrites it;
     * onDestroy can therefore interrupt only that one.
     */
    private Thread thdCallAPI;

    private LinearLayout llActionQuery, llActionQueryParam;
    private EditText edtGroup,edtYear;
    private Button btnQuery;
    private Button btnUnreleased,btnReleased;
    private ImageView ivClose,ivAdd;
    private TextView tvPrompt;

    private RefreshableView refreshableView;
    private SwipeMenuListView smlvList;
    private ShiftScheAdapter adapter;
    private ShiftScheAdapter.ItemClickListener adapterListener;

    /**
     * The single picker dialog (group list or year) currently open; the show methods return early
     * while it is showing, so two pickers cannot stack.
     */
    private Dialog activityDialog = null;

    /**
     * isSysRecovery is true after a restore from saved state, so initData redraws cached results
     * instead of querying; isClearEditText is raised by a touch on the clear icon so that the
     * click that follows on edtGroup does not open the group list.
     */
    private boolean isSysRecovery = false, isClearEditText =false;
    private ShowTab showTab = ShowTab.unreleased;


    /**
     * Attendance groups from the last successful group-list call; it stays null until one
     * succeeds, and buildGroupList then yields an empty dialog list.
     */
    private List<ItemAtdGroup> groupList = null;

    /**
     * Rows for the selectable group dialog, rebuilt by buildGroupList on every group-list success.
     */
    private List<ItemListData> groupItems = new ArrayList<ItemListData>();


    /**
     * The parameters actually sent with tc_GetZallaVoList; only initItem, a restore, or the Query
     * button change it.
     */
    private ParamGetZallaVoList queryParam = new ParamGetZallaVoList();//查詢參數

    /**
     * Draft of the query being edited while the panel is open; null means no draft, and whichever
     * editor touches it first deep-clones it from queryParam, so edits never leak into queryParam
     * until Query is pressed.
     */
    private ParamGetZallaVoList queryParamCache = null;
    /**
     * Display text of the groups in the confirmed query, shown again when the panel opens with no
     * draft.
     */
    private String sQueryGroupName = "";

    /**
     * Display text of the groups in the draft, built from the dialog selection and cleared when
     * the panel closes.
     */
    private String sQueryGroupName_cache = "";


    /**
     * Raw list from the last list query; it is null after a failed query other than "-2", and
     * updateScheduleList splits it into the two lists below.
     */
    private List<ItemZallaVoList> scheduleList = null;
    private List<ItemZallaVoList> unreleasedList = new ArrayList<ItemZallaVoList>();
    private List<ItemZallaVoList> releasedList = new ArrayList<ItemZallaVoList>();


    /**
     * Serial of the row chosen in the swipe menu; runApiCallOnline reads it for tc_DelZallaVo
     * after the user confirms.
     */
    private String sel_Schedule_sn;
    private NowActionStatus nowAction = NowActionStatus.none;


    //endregion Activity Fields
    //region Activity Handler

    public Handler asyncHandler = new Handler()
    {
        // Handles the re-login reply (message 10002). When the call itself succeeds, a login
        // status other than "0" routes to the login screen with the server message, with the "-2"
        // case flagged as a login elsewhere. Otherwise the login data is stored and the pending
        // call is replayed. When the call fails, the pending action is dropped, loading closes and
        // the error is shown.
        public void handleMessage(Message msg)
        {
            Bundle TmpBundle = msg.getData();
            boolean blnAsyncStatus, blnAsyncNoNetwork, blnIsOtherLogin = false;
            String strAsyncErrMsg, strAsyncData, strErrorMsg = "";
            InfoLoginApp rtnLoginApp = null;

            switch (msg.what)
            {
                case 10002:
                {

                    blnAsyncStatus = TmpBundle.getBoolean("AsyncStatus");
                    blnAsyncNoNetwork = TmpBundle.getBoolean("AsyncNoNetwork");
                    strAsyncErrMsg = TmpBundle.getString("AsyncErrMsg");
                    strAsyncData = TmpBundle.getString("AsyncData");
                    // blnAsyncStatus=true處理
                    if (blnAsyncStatus)
                    {
                        // The async error text is carried into strErrorMsg, so any non-empty text
                        // here still leads to startLogin below, even when the parsed status is
                        // "0".
                        strErrorMsg = strAsyncErrMsg;
                        rtnLoginApp = InfoLoginApp.convStringToItem(strAsyncData);
                        if (rtnLoginApp != null)
                        {
                            if (!rtnLoginApp.getStatus().equalsIgnoreCase("0"))
                            {
                                if (rtnLoginApp.getStatus().equalsIgnoreCase("-2"))
                                {
                                    blnIsOtherLogin = true;
                                }
                                // Falls back to the default login error when the server sends no
                                // message, so the branch below always sees non-empty text and
                                // routes to login.
                                strErrorMsg = isEmptyString(rtnLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : rtnLoginApp.getMsg();
                            }
                            else
                            {
                                setLogin_SuccParam(rtnLoginApp);
                                setCanAttachFileFlag(rtnLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            }
                        }
                        else
                        {
                            TraceUtility.traceData(verbose, TAG, "strMsg=" + strAsyncErrMsg);
                            if (isEmptyString(strAsyncErrMsg))
                            {
                                strErrorMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                        // Non-empty error text means the re-login did not complete; empty text
                        // means it did, and the interrupted request is sent again with its loading
                        // dialog.
                        if (!isEmptyString(strErrorMsg))
                        {
                            startLogin(atd_manage_shift.this,strErrorMsg,blnIsOtherLogin,strAsyncData);
                        }
                        else
                        {
                            setIsRunReLogin(false);
                            // Only the three request kinds are replayed; none and login fall
                            // through and leave nothing running.
                            switch (nowAction)
                            {
                                case getAtdGroupList:
                                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetAtdGroupList, true);
                                    break;

                                case getZallaVoList:
                                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoList, true);
                                    break;

                                case delZallaVo:
                                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_DelZallaVo, true);
                                    break;

                            }
                        }
                    }
                    else
                    {
                        setIsRunReLogin(false);
                        nowAction = NowActionStatus.none;
                        closeLoading();
                        if (!isEmptyString(strAsyncErrMsg))
                        {
                            showErrorDialog(strAsyncErrMsg, false);
                        }
                    }
                }
                break;
            }
        }
    };

    private Handler activityDialogHandler_Group = new Handler()
    {
        // Receives the group dialog result: 2002 carries the serialized rows with their selection
        // flags, and 2004 is a cancel.
        public void handleMessage(Message msg)
        {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            List<ItemListData> items;
            switch (msg.what)
            {
                case 2002:
                    items = ItemListData.convStringToList(bundle.getString("data"));
                    // Editing a group before touching the year still needs a draft, so one is
                    // cloned from the confirmed query here.
                    if (queryParamCache == null)
                    {
                        queryParamCache = (ParamGetZallaVoList) AppUtility.deepClone(queryParam);
                    }

                    sQueryGroupName_cache = "";
                    if (items != null)
                    {
                        // Selected keys and names are joined with AppConfig.strDOT; for example,
                        // selected rows with keys "7" and "9" named A and B give group_sn "7",
                        // separator, "9" and a field text of A, separator, B; no selection gives
                        // empty strings.
                        String keys = "";
                        for (int i = 0; i < items.size(); i++)
                        {
                            if (items.get(i).getIsSelect())
                            {
                                keys += (isEmptyString(keys) ? "" : AppConfig.strDOT) + items.get(i).getKey();
                                sQueryGroupName_cache += (isEmptyString(sQueryGroupName_cache) ? "" : AppConfig.strDOT) +
                                        items.get(i).getSubject();
                            }
                        }
                        queryParamCache.setGroup_sn(keys);
                        edtGroup.setText(sQueryGroupName_cache);
                    }
                    else
                    {
                        // A result that cannot be converted clears the draft group, the same as
                        // choosing nothing.
                        queryParamCache.setGroup_sn("");
                        edtGroup.setText("");
                    }

                    if (activityDialog != null)
                    {
                        activityDialog.dismiss();
                        activityDialog = null;
                    }
                    break;

                case 2004:
                    // On cancel the reference is kept, but a dismissed dialog no longer reports
                    // isShowing, so the show methods still open new pickers.
                    if (activityDialog != null)
                    {
                        activityDialog.dismiss();
                    }
                    break;
                  }
        }
    };

    public Handler yearSelectHandler = new Handler()
    {
        // Receives the year picker result: 3001 carries the chosen value and the id of the view
        // that opened the picker, and 3002 is a cancel.
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            switch (msg.what)
            {
                case 3001:
                    String dateTime = bundle.getString("data");
                    int nowObj = bundle.getInt("BUNDLE_OBJECT");
                    // The picker echoes back the view id passed by showDateYearDialog, so only a
                    // picker opened from the year field updates the draft year.
                    if(nowObj == R.id.atd_manage_shift_edtYear){
                        if (queryParamCache == null)
                        {
                            queryParamCache = (ParamGetZallaVoList) AppUtility.deepClone(queryParam);
                        }
                        queryParamCache.setYear(dateTime);
                        edtYear.setText(dateTime);
                    }
                    if (activityDialog != null)
                    {
                        activityDialog.dismiss();
                        activityDialog = null;
                    }
                    break;

                case 3002:
                    if (activityDialog != null)
                    {
                        activityDialog.dismiss();
                        activityDialog = null;
                    }
                    break;

            }

        }
    };

    //endregion Activity Handler
    //region Activity OnClick Listener
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clicks on the same view id that come closer together than MAX_CLICK_INTERVALS_SHORT
            // are ignored before any dispatch.
            long now = new Date().getTime();
            if (!isClickOverCheckTime(now, v.getId(), MAX_CLICK_INTERVALS_SHORT))
            {
                return;
            }
            switch (v.getId())
            {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    isClearEditText = false;
                    break;

                case R.id.include_head_bar_rlRight:

                    hideSoftInputWindow();
                    // The filter icon in the head bar toggles the query panel, closing it and
                    // discarding the draft if it is already open.
                    toggleOpen();
                    isClearEditText = false;
                    break;
                case R.id.atd_manage_shift_btnQuery:
                    // A query while another request runs is dropped, because the worker would
                    // overwrite the shared result fields.
                    if (nowAction == NowActionStatus.none)
                    {

                        if (queryParamCache != null)//先把暫存區的查詢條件搬回來
                        {
                            // Only group and year are copied from the draft; the request thread is
                            // started before toggleClose discards the draft, and it reads
                            // queryParam, which already holds these values.
                            queryParam.setGroup_sn(queryParamCache.getGroup_sn());
                            queryParam.setYear(queryParamCache.getYear());
                            sQueryGroupName = sQueryGroupName_cache;
                        }

                        //執行查詢動作
                        callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoList, true);
                        toggleClose();
                    }
                    isClearEditText = false;
                    break;
                case R.id.atd_manage_shift_edtGroup:
                    // On the clear-icon touch, onTouch runs before the click and sets
                    // isClearEditText, so clearing the field does not also open the group list.
                    if(!isClearEditText){
                        if (nowAction == NowActionStatus.none)
                        {
                            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetAtdGroupList, true);
                        }
                    }
                    isClearEditText = false;
                    break;
                case R.id.atd_manage_shift_edtYear:
                    showDateYearDialog(v); //年
                    isClearEditText = false;
                    break;

                case R.id.atd_manage_shift_ivClose:
                    toggleClose();
                    isClearEditText = false;
                    break;
                // Passing null opens the maintain page without an item, with no
                // BUNDLE_ItemZallaVoList extra.
                case R.id.atd_manage_shift_ivAdd:
                    openMaintainPage(null);
                    isClearEditText = false;
                    break;
                case R.id.atd_manage_shift_btnUnreleased:
                    // Switching tabs only rebuilds the adapter from the lists already split; no
                    // request is made.
                    showTab = ShowTab.unreleased;
                    refresh();
                    isClearEditText = false;
                    break;
                case R.id.atd_manage_shift_btnReleased:
                    showTab = ShowTab.released;
                    refresh();
                    isClearEditText = false;
                default:
                    isClearEditText = false;
                    break;
            }
        }
    };

    /**
     * Registered as a field initializer so it exists before the activity starts, as AndroidX
     * requires; a result code of 1600 from the detail or maintain page reloads the list with the
     * current queryParam.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    TraceUtility.traceData(verbose, TAG, "mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    TraceUtility.traceData(verbose, TAG, "mGetResult.resultCode=" + resultCode);
                    TraceUtility.traceData(verbose, TAG, "mGetResult.isSysRecovery=" + isSysRecovery);
                    if (resultCode == 1600) {
                        callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoList, true);
                    }
                }
            });

    //endregion Activity OnClick Listener

    private void clearSystemReleaseCache()
    {
        // Called once at the end of initData, so the cached entries serve a single restore and a
        // later fresh start is not taken for a recovery.
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG,true, iActivityLevel);
    }

    /**
     * Small flags come from the saved bundle, and larger values come from the application cache
     * under TAG and iActivityLevel; the tid strings must match those written in
     * saveCacheWhenSystemRelease.
     */
    private void getCacheData(Bundle cdata)
    {
        TraceUtility.traceData(verbose, TAG, "getCacheData");

        if (cdata.containsKey("BUNDLE_IsSysDestroy"))
        {
            isSysRecovery = cdata.getBoolean("BUNDLE_IsSysDestroy");
        }

        if (cdata.containsKey("BUNDLE_nowActionTab"))
        {
            // The cast holds because onSaveInstanceState stores the ShowTab value under this key.
            showTab = (ShowTab) cdata.getSerializable("BUNDLE_nowActionTab");
        }
        if (cdata.containsKey("BUNDLE_isOpen"))
        {
            isOpen = cdata.getBoolean("BUNDLE_isOpen");
        }
        List<ItemAppTransation> list = appMain.getCacheDataByType(TAG,true, iActivityLevel);

        // Entries with an unknown tid are skipped; values whose entries were not saved keep their
        // defaults.
        for (ItemAppTransation atdata : list)
        {
            TraceUtility.traceData(verbose, TAG, "item.getTid() = " + atdata.getTid());

            if (atdata.getTid().equalsIgnoreCase("BUNDLE_sQueryGroupName"))
            {
                sQueryGroupName = atdata.getTdata();
                TraceUtility.traceData(verbose, TAG, "getCacheData.sQueryGroupName= " + sQueryGroupName);
            }
            else if (atdata.getTid().equalsIgnoreCase("BUNDLE_sQueryGroupName_cache"))
            {
                sQueryGroupName_cache = atdata.getTdata();
                TraceUtility.traceData(verbose, TAG, "getCacheData.sQueryGroupName_cache= " + sQueryGroupName_cache);
            }
            else if (atdata.getTid().equalsIgnoreCase("BUNDLE_mParamGetZallaVoList"))
            {
                queryParam = ParamGetZallaVoList.convStringToItem(atdata.getTdata());
            }
            else if (atdata.getTid().equalsIgnoreCase("BUNDLE_mParamGetZallaVoList_Cache"))
            {
                queryParamCache = ParamGetZallaVoList.convStringToItem(atdata.getTdata());
            }
            else if (atdata.getTid().equalsIgnoreCase("BUNDLE_lstZallaVoList"))
            {
                scheduleList = ItemZallaVoList.convStringToList(atdata.getTdata());
            }
        }
    }

    private void initData()
    {
            // A recovery redraws the restored scheduleList without a request; a fresh start runs
            // the first query with the year set in initItem.
            if (isSysRecovery)
            {
                updateScheduleList("");
                // isOpen is reset first because toggleOpen would otherwise take the close branch;
                // reopening rebuilds the panel from the restored draft.
                if(isOpen){
                    isOpen = false;
                    toggleOpen();
                }
            }else{
                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoList, true);//初始查詢
            }
            clearSystemReleaseCache();
    }

    /**
     * 顯示確認是否刪除的專用Dialog
     */
    private void showDeleteConfirm()
    {
        // The dialog is built on the UI thread and the listener on the shared alertDialogHelper is
        // replaced each time; only confirm sends the delete for sel_Schedule_sn, and cancel does
        // nothing.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                    @Override
                    public void DialogConfrom() {
                        callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_DelZallaVo, true);
                    }

                    @Override
                    public void DialogClose(boolean IsButton) {

                    }
                });
                alertDialogHelper.showConfirmDialog(context.getResources().getString(R.string.dlg_ConfirmTitle)
                        , context.getResources().getString(R.string.atd_manage_shift_msg_del_confirm)
                        , false, AlertDialogHelper.MessageType.alert, context.getResources().getString(R.string.btnSure)
                        , context.getResources().getString(R.string.btnCancel));
            }
        });
    }
    //初始化物件
    private void initItem()
    {
        // On a recovery the restored queryParam is kept; otherwise a new query is made, so the
        // year field starts filled.
        if (!isSysRecovery)
        {
            queryParam = new ParamGetZallaVoList();
            queryParam.setYear(String.valueOf(DateTimeUtility.getYear(new Date())));//當前年
        }
    }

    //開啟詳細頁
    private void openScheduleDetail(ItemZallaVoList item)
    {
        // Null means the clicked row was not an ItemZallaVoList, which is reported as a parameter
        // error instead of opening the page.
        if (item != null)
        {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putString("BUNDLE_P_Schedule_sn", item.getSchedule_sn());
            intent.putExtras(b);
            intent.setClass(context, ShiftScheActivity.class);
            resultLauncher.launch(intent);
        }
        else
        {
            String strErrorMsg = context.getString(R.string.err_msg_param_error);
            showToast(strErrorMsg);
        }
    }

    /**
     * A non-null item is serialized into BUNDLE_ItemZallaVoList so the maintain page edits it;
     * both paths report back through resultLauncher.
     */
    private void openMaintainPage(ItemZallaVoList item)
    {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        if(item != null){
            b.putString("BUNDLE_ItemZallaVoList",  ItemZallaVoList.convItemToString(item));
            intent.putExtras(b);
        }

        intent.setClass(context, atd_manage_shift_maintain.class);
        resultLauncher.launch(intent);
    }

    /**
     * 產生群組選單的項目
     */
    private void buildGroupList()
    {
        // Runs on the UI thread after a successful group-list call, and always ends by trying to
        // show the dialog, even when groupList is null.
        groupItems.clear();

        if (groupList != null)
        {
                if (queryParamCache == null)//若暫存區是空的,把之前查詢的covy 過來編輯
                {
                    queryParamCache = (ParamGetZallaVoList) AppUtility.deepClone(queryParam);
                }

                // Stored keys are wrapped in the separator so each group is matched by whole key;
                // for example, with keys "3" and "12" stored, a group "1" is tested as
                // separator-1-separator and is not found inside "12".
                String keys = queryParamCache.getGroup_sn();
                String sKey = "";
                if (!isEmptyString(keys))
                {
                    sKey = AppConfig.strDOT + keys + AppConfig.strDOT;
                }
                TraceUtility.traceData(verbose, TAG, "showGroupList.sKey=" + sKey);

                for (ItemAtdGroup item : groupList)
                {
                    //群組類型不是 2 或 3 就跳過
                    if (!isStringEqualsIgnoreCase(item.getGroup_type(), "2") && !isStringEqualsIgnoreCase(item.getGroup_type(), "3"))
                    {
                        continue;
                    }

                    String tmpKey = AppConfig.strDOT + item.getGroup_sn() + AppConfig.strDOT;
                    ItemListData cdata = new ItemListData();
                    cdata.setKey(item.getGroup_sn());
                    cdata.setSubject(item.getGroup_name());
                    cdata.setShowData(item.getGroup_name());
                    if (!isEmptyString(sKey) && sKey.contains(tmpKey))
                    {
                        cdata.setIsSelect(true);
                    }
                    else {
                        cdata.setIsSelect(false);
                    }
                    groupItems.add(cdata);
                }
        }
        // An empty groupItems makes showGroupDialog show a not-found toast instead of an empty
        // dialog.
        showGroupDialog();
    }



    /**
     * Safe to call from the worker thread because the dialog is built inside runOnUiThread; each
     * call uses a new helper, and only with isGoBackPage does closing it finish the page.
     */
    private void showErrorDialog(String strMsg, boolean isGoBackPage)
    {
        String strErrorMsg = strMsg;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialogHelper dialog = new AlertDialogHelper(context);
                if (isGoBackPage) {

                dialog.setDialogListener(new AlertDialogHelper.DialogCallback() {

                    @Override
                    public void DialogConfrom() {
                    }

                    @Override
                    public void DialogClose(boolean IsButton) {
                        goBack();
                    }
                });
                }
                dialog.showMessageDialog(context.getResources().getString(R.string.dlg_ErrorTitle)
                        , strErrorMsg
                        , false, AlertDialogHelper.MessageType.alert);
            }
        });
    }

    private void showGroupDialog()
    {
        // Nothing to choose gives a toast and no dialog, which also covers a group list with no
        // rows of type 2 or 3.
        if(groupItems == null || groupItems.size() <= 0)
        {
            showToast(getString(R.string.report_msg_list_extend_data_not_found));
            return;
        }
        String title = getResources().getString(R.string.atd_manage_maintsche_atd_group);
        // A picker already showing blocks a second one; the new dialog reports back through
        // activityDialogHandler_Group.
        if (activityDialog != null && activityDialog.isShowing())
        {
            return;
        }

        activityDialog = new DialogFactory().createListDialogSelectable(context, title, groupItems,
                activityDialogHandler_Group, true,false,3,true);
        activityDialog.show();
    }


    //呼叫API
    private void callServerAPI(final AppApiUtility.AppAsyncTaskCode tc, final boolean isShowDialog)
    {
        // Each call starts a new thread whose request blocks inside runApiCallOnline and then
        // hands the result to procApiReturn; this method itself does not check nowAction.
        thdCallAPI = new Thread()
        {
            public void run()
            {
                ItemAppStatus appStatus = runApiCallOnline(tc, isShowDialog);
                procApiReturn(tc, appStatus);
            }
        };
        thdCallAPI.start();
    }
    //api回傳
    private void procApiReturn(final AppApiUtility.AppAsyncTaskCode tc, final ItemAppStatus appStatus)
    {

        // Reset on the worker thread before dispatch; the "-2" branch sets it again so the
        // re-login handler knows which call to replay.
        nowAction = NowActionStatus.none;
        // runApiCallOnline always returns a new status object, so this check passes for each call
        // made through callServerAPI.
        if (appStatus != null)
        {
            if (isStringEqualsIgnoreCase(appStatus.getStatus(), "0"))//回傳成功
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        switch (tc)
                        {
                            case tc_GetAtdGroupList:
                                buildGroupList();
                                break;

                            case tc_GetZallaVoList:
                                updateScheduleList("");
                                break;

                            case tc_DelZallaVo:
                                // A successful delete starts a fresh list query, whose own result
                                // updates the tabs and closes loading again.
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoList, true);
                                break;
                        }
                        //關閉讀取中提示
                        closeLoading();
                    }
                });
            }
            else if (isStringEqualsIgnoreCase(appStatus.getStatus(), "-2")) {
                // No loading is closed here; the re-login reply arrives on asyncHandler as message
                // 10002, which either replays the call or closes loading on failure.
                switch (tc) {
                    case tc_GetAtdGroupList:
                        nowAction = NowActionStatus.getAtdGroupList;
                        break;

                    case tc_GetZallaVoList:
                        nowAction = NowActionStatus.getZallaVoList;
                        break;

                    case tc_DelZallaVo:
                        nowAction = NowActionStatus.delZallaVo;
                        break;
                }
                reLoginBack(context, asyncHandler);
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String strMsg_err = appStatus.getMsg();
                        // A missing message becomes an empty string, so updateScheduleList falls
                        // back to its no-data text.
                        if (isEmptyString(strMsg_err))
                        {
                            strMsg_err = "";
                        }

                        switch (tc)
                        {
                            case tc_GetAtdGroupList:
                                showErrorDialog(strMsg_err,false);
                                break;
                            case tc_GetZallaVoList:
                                // scheduleList is already null for this kind of failure, so both
                                // tabs are emptied before the error dialog shows.
                                updateScheduleList(strMsg_err);
                                showErrorDialog(strMsg_err,false);
                                break;
                            case tc_DelZallaVo:
                                showErrorDialog(strMsg_err,false);
                                break;
                            default:
                                showErrorDialog(strMsg_err,false);
                                break;
                        }
                        //關閉讀取中提示
                        closeLoading();
                    }
                });
            }
        }
    }

    //呼叫API
    private ItemAppStatus runApiCallOnline(AppApiUtility.AppAsyncTaskCode tc, boolean isShowDialog)
    {
        // Runs on the worker thread; each case first records itself in nowAction so that clicks
        // requiring none are ignored while the request blocks.
        ItemAppStatus appStatus = new ItemAppStatus();
        switch (tc)
        {
            case tc_GetAtdGroupList:
            {
                nowAction = NowActionStatus.getAtdGroupList;
                InfoGetAtdGroupList infoData = appAsyncCall.runGetAtdGroupList(tc, isShowDialog);
                appStatus.setStatus(infoData.getStatus());
                appStatus.setMsg(infoData.getMsg());
                appStatus.setCode(infoData.getCode());
                if (isStringEqualsIgnoreCase(infoData.getStatus(), "0"))
                {
                    // The group list changes only on success; a failed call leaves the previous
                    // groups in place.
                    groupList = infoData.getData();
                }
            }
                break;
            case tc_GetZallaVoList:
            {
                nowAction = NowActionStatus.getZallaVoList;
                InfoGetZallaVoList infoData = appAsyncCall.runGetZallaVoList(tc, queryParam, isShowDialog);
                appStatus.setStatus(infoData.getStatus());
                appStatus.setMsg(infoData.getMsg());
                appStatus.setCode(infoData.getCode());
                if (isStringEqualsIgnoreCase(infoData.getStatus(), "0"))
                {
                    // On "-2" the previous list is kept so the screen stays filled until the
                    // replayed query after re-login; any other failure clears it.
                    scheduleList = infoData.getData();//正確回傳
                }
                else if (!isStringEqualsIgnoreCase(infoData.getStatus(), "-2"))//有錯誤訊息
                {
                    scheduleList = null;
                }
            }
                break;
            case tc_DelZallaVo:
            {
                nowAction = NowActionStatus.delZallaVo;
                // Deletes the serial that the swipe menu stored before the confirm dialog.
                InfoDelZallaVo infoData = appAsyncCall.runDelZallaVo(tc, sel_Schedule_sn, isShowDialog);
                appStatus.setStatus(infoData.getStatus());
                appStatus.setMsg(infoData.getMsg());
                appStatus.setCode(infoData.getCode());
            }
            break;
        }
        return appStatus;
    }

    //region Override Activity Method

    private void saveCacheWhenSystemRelease()//把物件先丟入內存
    {
        // Values are stored as serialized strings keyed by tid; a null draft or a null list is
        // simply not written, so getCacheData leaves those fields at their defaults.
        TraceUtility.traceData(verbose, TAG, "saveCacheWhenSystemRelease");

        List<ItemAppTransation> list = new ArrayList<>();

        list.add(appMain.createTransaction("BUNDLE_sQueryGroupName",sQueryGroupName));
        list.add(appMain.createTransaction("BUNDLE_sQueryGroupName_cache",sQueryGroupName_cache));
        list.add(appMain.createTransaction("BUNDLE_mParamGetZallaVoList", ParamGetZallaVoList.convItemToString(queryParam)));

        if (queryParamCache != null)
        {
            list.add(appMain.createTransaction("BUNDLE_mParamGetZallaVoList_Cache", ParamGetZallaVoList.convItemToString(queryParamCache)));
        }
        if (scheduleList != null)
        {
            list.add(appMain.createTransaction("BUNDLE_lstZallaVoList", ItemZallaVoList.convListToString(scheduleList)));
        }

        appMain.setCacheDataList(TAG, list,true, iActivityLevel);
    }

    public void goBack()
    {
        this.finish();
    }

    /**
     * Rebuilds both partitions on the UI thread from scheduleList, then redraws the tabs; for
     * example, 5 items of which 2 have status "Y" give a prompt count of 5, 2 released and 3
     * unreleased.
     */
    public void updateScheduleList(String msg) {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The lists are cleared in place, so the current adapter's list empties too, until
                // refresh builds a new adapter.
                if (releasedList == null) {
                    releasedList = new ArrayList<ItemZallaVoList>();
                }
                else {
                    releasedList.clear();
                }

                if (unreleasedList == null) {
                    unreleasedList = new ArrayList<ItemZallaVoList>();
                }
                else {
                    unreleasedList.clear();
                }

                if (scheduleList != null) {
                    tvPrompt.setText(getResources().
                            getString(R.string.sign_list_query_msg_success, String.valueOf(scheduleList.size())));
                    for (ItemZallaVoList value : scheduleList) {
                        if (isStringEqualsIgnoreCase(value.getStatus(), "Y")) {
                            releasedList.add(value);
                        }
                        else {
                            unreleasedList.add(value);
                        }
                    }
                }
                else {
                    // With no list, the caller's message is shown when there is one, otherwise the
                    // standard no-data text.
                    if(isEmptyString(msg)){
                        tvPrompt.setText(getResources().
                                getString(R.string.schedule_Detail_msg_query_nodata));
                    }else{
                        tvPrompt.setText(msg);
                    }
                }
                refresh();
            }
        });
    }

    /**
     * Launches made through resultLauncher deliver to its callback instead of here; a 996 result
     * with BUNDLE_IS_USER_CHANGE true is passed on up through goBack with the same code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 996) {
            boolean isUserChange = false;
            if (data != null) {
                if (data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }
            }
            if (isUserChange) {
                Intent newData = new Intent();
                Bundle newBundle = new Bundle();
                newBundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                newData.putExtras(newBundle);
                goBack(context, newData, sNowNodeCode, 996);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion Override Activity Method
    //region Override Activity Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the handler-based helpers must exist before any request, the restore must
        // run before initItem reads isSysRecovery, and the views and listeners must be ready
        // before initData can draw or query.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atd_manage_shift);
        context = this;
        appMain = (AppMain) this.getApplicationContext();
        appAsyncCall = new AppAsyncCall(context, asyncHandler);
        appAsyncTask = new AppAsyncTask(this, asyncHandler);
        alertDialogHelper = new AlertDialogHelper(this);

        initHeadBar(clickListener, R.string.atd2_manage_shift_title, true, true);
        if (savedInstanceState != null)
        {
            TraceUtility.traceData(verbose, TAG, "onCreate.getCacheData");
            getCacheData(savedInstanceState);
        }
        initItem();
        setView();
        setListener(); //設定監聽器
        initData();
    }

    @Override
    public void onDestroy()
    {
        TraceUtility.traceData(verbose, TAG + ".onDestroy", "onDestroy");
        // Interrupting stops only the latest worker, and only if its blocking call reacts to
        // interrupts; the helpers are released after that.
        if (thdCallAPI != null && thdCallAPI.isAlive())
        {
            thdCallAPI.interrupt();
            thdCallAPI = null;
        }

        appAsyncTask.setRelease();
        appAsyncCall.release();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        TraceUtility.traceData(verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        // Large values go to the application cache, while the restore marker, tab and panel state
        // go into the bundle that onCreate reads back.
        saveCacheWhenSystemRelease();
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putSerializable("BUNDLE_nowActionTab", showTab);
        outState.putBoolean("BUNDLE_isOpen", isOpen);
        super.onSaveInstanceState(outState);
    }


    //endregion Override Activity Life Cycle

    //region OnItemClick
    public void setSwipeListView(final List<ItemZallaVoList> items){

        // Clearing first means the released tab ends up with no swipe menu and no menu listener.
        smlvList.setOnMenuItemClickListener(null);//清理listener
        smlvList.setMenuCreator(null);

        if(showTab == ShowTab.unreleased){
            SwipeMenuCreator creator = new SwipeMenuCreator()
            {
                @Override
                public void create(SwipeMenu menu)
                {
                    // 刪除
                    if(items.size() > 0 && menu.getPosition() < items.size())
                    {
                        SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                        deleteItem.setBackground(R.drawable.swipe_bg_red);
                        deleteItem.setWidth(DensityUtility.dpToPx(context, 95));
                        deleteItem.setIcon(R.drawable.ic_swipe_container_delete);
                        deleteItem.setTitle(getString(R.string.btnDelete));
                        deleteItem.setTitleSize(14);
                        deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
                        menu.addMenuItem(deleteItem);
                    }
                }
            };

            smlvList.setMenuCreator(creator);
            // listener item click event
            smlvList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
                {
                    //判斷哪一筆
                    final ItemZallaVoList sldata = items.get(position);

                    // Kept in a field because the delete itself runs later, from the confirm
                    // dialog through the worker thread.
                    sel_Schedule_sn = sldata.getSchedule_sn();

                    if (!isEmptyString(sel_Schedule_sn))
                    {
                        showDeleteConfirm();
                    }
                    else
                    {
                        String strErrorMsg = getString(R.string.err_msg_param_error);
                        showToast(strErrorMsg);
                    }
                    TraceUtility.traceData(verbose, TAG, "Swipe item: " + ItemZallaVoList.convItemToString(sldata));

                    return true;
                }
            });
            // The adapter is set again so the new menu creator is applied; refresh sets the same
            // adapter once more right after.
            if(adapter != null){
                smlvList.setAdapter(adapter);
            }

        }
    }

    //endregion OnItemClick

    public void refresh(){

        // Each redraw puts the count from each partition into its tab label, disables the button
        // of the active tab and builds a new adapter over that tab's list.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                btnUnreleased.setText(getResources().getString(R.string.atd_manage_shift_Unreleased)+" "+
                        getResources().getString(R.string.atd_manage_shift_count,unreleasedList.size()));
                btnReleased.setText(getResources().getString(R.string.atd_manage_shift_Released)+" "+
                        getResources().getString(R.string.atd_manage_shift_count,releasedList.size()));

                //Tab
                switch (showTab)
                {
                    case unreleased:
                        btnUnreleased.setEnabled(false);
                        btnReleased.setEnabled(true);

                        adapter = new ShiftScheAdapter(context, unreleasedList,showTab,adapterListener);
                        setSwipeListView(unreleasedList);
                        break;

                    case released:
                        btnUnreleased.setEnabled(true);
                        btnReleased.setEnabled(false);


                        adapter = new ShiftScheAdapter(context, releasedList,showTab,adapterListener);
                        setSwipeListView(releasedList);
                        break;
                }
                smlvList.setAdapter(adapter);
            }
        });
    }

    private void setView()
    {
        // Replaces the head bar's right icon with the filter icon that opens the query panel.
        ivHeadRight.setImageResource(R.drawable.filter_noback);
        llActionQuery = findViewById(R.id.atd_manage_shift_llActionQuery);
        llActionQueryParam = findViewById(R.id.atd_manage_shift_llActionQueryParam);

        edtGroup = findViewById(R.id.atd_manage_shift_edtGroup);

        edtYear = findViewById(R.id.atd_manage_shift_edtYear);


        btnQuery = findViewById(R.id.atd_manage_shift_btnQuery);
        ivClose = findViewById(R.id.atd_manage_shift_ivClose);
        tvPrompt = findViewById(R.id.atd_manage_shift_tvPrompt);
        ivAdd = findViewById(R.id.atd_manage_shift_ivAdd);

        btnUnreleased = findViewById(R.id.atd_manage_shift_btnUnreleased);
        btnReleased = findViewById(R.id.atd_manage_shift_btnReleased);
        refreshableView = findViewById(R.id.atd_manage_shift_refreshableView);
        // Pull-to-refresh starts enabled; the swipe listener turns it off only during swipes on
        // the unreleased tab.
        refreshableView.setUpLoadString(R.string.refreshview_release_to_refresh);
        refreshableView.setEnabled(true);

        smlvList = findViewById(R.id.atd_manage_shift_smlvListData);

    }

    /**
     * Whether the query panel is shown; it is saved in the bundle, and initData uses it to reopen
     * the panel after a restore.
     */
    boolean isOpen = false;
    /**
     * When an animation with this listener ends, the panel is closed if isOpen is false, otherwise
     * the animation is cleared from the panel.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationEnd(Animation animation)
        {
            TraceUtility.traceData(verbose, TAG, "onAnimationEnd");
            if (!isOpen)
            {
                toggleClose();
            }
            else
            {
                llActionQueryParam.clearAnimation();
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation){}

        @Override
        public void onAnimationStart(Animation animation){
            TraceUtility.traceData(verbose, TAG, "onAnimationStart");
        }
    };

    /**
     * Opening disables the list and adapter so rows can't be tapped behind the panel; a draft and
     * its group name are seeded from the confirmed query only when no draft exists, so a restored
     * draft is shown as it was.
     */
    public void toggleOpen()
    {
        TraceUtility.traceData(verbose, TAG, "toggle.isOpen=" + isOpen);
        if (isOpen)
        {
            toggleClose();
        }else{
            smlvList.setEnabled(false);
            if(adapter != null){//查詢區開啟時
                adapter.setEnabled(false);
            }
            //開啟
            Animation animation = new TranslateAnimation(0.0F, 0.0F, (float)(-llActionQueryParam.getHeight())
                    , 0.0F);
            animation.setDuration(400L);

            if (queryParamCache == null)
            {
                queryParamCache = (ParamGetZallaVoList) AppUtility.deepClone(queryParam);
                sQueryGroupName_cache = sQueryGroupName;
            }

            edtGroup.setText(sQueryGroupName_cache);
            edtYear.setText(queryParamCache.getYear());

            llActionQuery.setVisibility(View.VISIBLE);
            llActionQueryParam.setVisibility(View.VISIBLE);

            isOpen = true;
        }
        TraceUtility.traceData(verbose, TAG, "toggle.end");
    }

    /**
     * Closing always discards the draft, so edits not applied with Query are lost; the list is
     * enabled again only if the panel was open.
     */
    public void toggleClose()
    {
        TraceUtility.traceData(verbose, TAG, "toggleClose");
        if (isOpen)
        {
            queryParamCache = null;
            sQueryGroupName_cache = "";
            llActionQueryParam.clearAnimation();
            llActionQuery.setVisibility(View.GONE);
            if(adapter != null){//查詢區關閉時
                adapter.setEnabled(true);
            }
            smlvList.setEnabled(true);
        }
        isOpen = false;
    }

    private void setListener()
    {
        // The clear icon is attached only to the group field; the year field is changed only
        // through its picker.
        setClearButton(edtGroup);
        edtGroup.setOnClickListener(clickListener);
        edtYear.setOnClickListener(clickListener);
        btnQuery.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
        ivAdd.setOnClickListener(clickListener);

        btnUnreleased.setOnClickListener(clickListener);
        btnReleased.setOnClickListener(clickListener);

        refreshableView.setOnRefreshListener(new RefreshableView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // 結束下拉刷新狀態
                refreshableView.finishRefresh();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoList, true);

                    }
                });
            }
        }, 0);

        smlvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
            {
                TraceUtility.traceData(verbose, TAG, "setOnItemClickListener() position: " + index);
                // Shares the click debounce with onClick, keyed by the row view's id.
                if (!isClickOverCheckTime(new Date().getTime(), view.getId(), MAX_CLICK_INTERVALS_SHORT))
                {
                    return;
                }

                Object obj = adapterView.getItemAtPosition(index);
                ItemZallaVoList item =  null;
                if (obj instanceof ItemZallaVoList)
                {
                    item = (ItemZallaVoList) obj;
                }
                    openScheduleDetail(item);
            }
        });
        smlvList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
        {
            @Override
            public void onSwipeEnd(int position)
            {
                TraceUtility.traceData(verbose, TAG, "setOnSwipeListener.onSwipeEnd position: " + position);
                // Pull-to-refresh is off while a row is swiped on the unreleased tab, so a drag is
                // not taken as a refresh; the released tab has no swipe menu.
                if(showTab == ShowTab.unreleased){//只有未發布狀態
                    refreshableView.setEnabled(true);
                }
            }

            @Override
            public void onSwipeStart(int position)
            {
                TraceUtility.traceData(verbose, TAG, "setOnSwipeListener.onSwipeStart position: " + position);
                if(showTab == ShowTab.unreleased){//只有未發布狀態
                    refreshableView.setEnabled(false);
                }
            }
        });

        // Built here, before initData, so the adapters that refresh creates always receive this
        // listener; a tap on a row's inner control opens the maintain page for that item,
        // debounced under id 0.
        adapterListener = new ShiftScheAdapter.ItemClickListener()
        {

            @Override
            public void onItemClick(ItemZallaVoList item)
            {
                if (!isClickOverCheckTime(new Date().getTime(), 0, MAX_CLICK_INTERVALS_SHORT))
                {
                    return;
                }
                    openMaintainPage(item);
            }
        };
    }


    /**
     * Turns the right compound drawable into a clear button; onTouch returns false so the normal
     * click still follows, and isClearEditText tells that click to skip the group lookup.
     */
    private void setClearButton(final EditText mEditText)
    {
        mEditText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                EditText editText = (EditText) v;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (editText.getCompoundDrawables()[2] != null)
                {
                    // A touch counts as the icon only when its x falls between the start of the
                    // right padding and the right edge of the field.
                    if (event.getX() > (editText.getWidth() - editText.getTotalPaddingRight()) && event.getX() < (editText
                            .getWidth
                                    ()))
                    {
                        isClearEditText = true;
                        editText.setText("");
                        //按X時，需要清所有相關欄位
                        int componentType = v.getId();
                        switch (componentType)
                        {
                            case R.id.atd_manage_shift_edtGroup:
                                // Clearing the group changes only the draft, so the next Query
                                // sends no group filter, while the confirmed query stays as it was
                                // until then.
                                if (queryParamCache == null)
                                {
                                    queryParamCache = (ParamGetZallaVoList) AppUtility.deepClone(queryParam);
                                }
                                queryParamCache.setGroup_sn("");
                                sQueryGroupName_cache = "";
                                edtGroup.setText("");
                                break;
                        }
                    }
                    }
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Compound drawables come in left, top, right, bottom order, so index 2 is the
                // right-hand clear icon.
                final int DRAWABLE_RIGHT = 2;
                if (mEditText.isEnabled())
                {
                    Drawable drawableRight = mEditText.getCompoundDrawables()[DRAWABLE_RIGHT];
                    if (drawableRight == null)
                    {
                        // When the icon is hidden, the drawable is loaded again so it can be shown
                        // once text appears.
                        drawableRight = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
                    // The icon is shown only while the field has text, so an empty field offers
                    // nothing to clear.
                    drawableRight = editable.length() > 0 ? drawableRight : null;
                    mEditText.setCompoundDrawables(mEditText.getCompoundDrawables()[0], mEditText.getCompoundDrawables
                            ()[1], drawableRight, mEditText.getCompoundDrawables()[3]);
                }
            }
        });
    }

    /**
     * The current field text is parsed so the picker opens on the year shown, and the field's view
     * id is passed so yearSelectHandler can tell which field to update.
     */
    public void showDateYearDialog(View view){
        DateTimeDialogHelper.DTDShowType dtdShowType = DateTimeDialogHelper.DTDShowType.eDateY;
        InfoDateTime infoDateTime = new InfoDateTime();
        infoDateTime = InfoDateTime.getInfoDateTime(edtYear.getText().toString());

        if (activityDialog != null && activityDialog.isShowing()) {
            return;
        }
        // Errors from building or showing the picker appear as a bottom toast with the parsed
        // value, instead of propagating out of the click handler.
        try
        {
            activityDialog = new DateTimeDialogHelper().createDateTimeDialog(context,
                    infoDateTime, dtdShowType, yearSelectHandler,  view.getId());
            activityDialog.show();
        }
        catch (IllegalArgumentException e)
        {
            String message = "IllegalArgumentException：" + e.getMessage() + " / " + infoDateTime.toString();
            if (!isEmptyString(message))
            {
                showToast(message, Gravity.BOTTOM);
            }
        }
        catch (Exception e)
        {
            String message = "Exception：" + e.getMessage() + " / " + infoDateTime.toString();
            if (!isEmptyString(message))
            {
                showToast(message, Gravity.BOTTOM);
            }
        }
        finally
        {
            if (!isEmptyString(""))
            {
                showToast("", Gravity.BOTTOM);
            }
        }
    }
}
