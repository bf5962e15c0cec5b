/*
 * An Android screen that shows one message-centre list built from two local database tables:
 * announcements, which are split into official and ordinary messages, and job notifications, which
 * are split by type into task, sign, atd, schedule and commuting. The top tab row sets
 * nowMessageTab. setTab either starts background sync tasks through callDataListTask or calls
 * refresh, which reads the database in showAllList, merges the rows into alTrack_all and gives
 * them to the adapter. showData then reapplies any drawer filter and the search text. Sort orders,
 * the tab and the type name survive recreation through the saved-state bundle, and queued startup
 * dialogs are shown one at a time after each refresh.
 */
package com.zallalio.servicejdc.app.message;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.atd_signing_form_view;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemJobNotifyJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobNotifyList;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMsgCenterAll;
import com.zallalio.servicejdc.app.info.item.ItemMsgList;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.info.param.ParamGetDocList;
import com.zallalio.servicejdc.app.mil.MilForm;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.ScheduleJobAskInfo;
import com.zallalio.servicejdc.app.schedule.schedule_detail;
import com.zallalio.servicejdc.app.schedule.schedule_detail_form_list;
import com.zallalio.servicejdc.app.signing.signing_detail;
import com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance;
import com.zallalio.servicejdc.app.signing.signing_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DensityUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableView;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;

import app.dialog.ListDialogFactory;

import com.zallalio.servicejdc.swipemenulistview.SwipeMenu;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuCreator;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;

/**
 * The activity relies on its base class for login state, node flags such as isDefNode_Sche, head
 * bar views (tvHeadTitle, rlLeft), the activity level iActivityLevelNext and helpers like
 * showLoading, isEmptyString and setTimerJob.
 */
public class message_list extends AppBaseActivity {
    static final String TAG = "message_list";

    /**
     * These are keys in the saved-instance bundle. onSaveInstanceState writes the push flag, both
     * sort orders and the message type name under these names, and getCacheData reads the same
     * keys back when the system recreates the activity.
     */
    public static final String BUNDLE_IsProcPushAction = "BUNDLE_IsProcPushAction";
    public static final String BUNDLE_MESSAGE_ORDER_PREFERENCE = "BUNDLE_MESSAGE_ORDER_PREFERENCE";
    public static final String BUNDLE_OFFICIAL_ORDER_PREFERENCE = "BUNDLE_OFFICIAL_ORDER_PREFERENCE";
    public static final String BUNDLE_M_LOGINFLAG = "BUNDLE_M_LOGINFLAG";
    public static final String BUNDLE_MSG_TYPE_NAME = "BUNDLE_MSG_TYPE_NAME";
    /**
     * The same key is passed when the progress dialog is shown and when it is closed, so both
     * calls address one dialog that stays on screen across several loading messages.
     */
    private static final String JOBS_INFO_STICKY_RATE_KEY = "JobsInfoSticky_message_list";

    /**
     * This tells callDataListTask which sync tasks to start. message starts only the announcement
     * task, task starts the job-notify and jobs-info tasks, and all starts all three.
     */
    public enum DataTask {  message, task, all;  }
    /**
     * These are dialogs waiting in lstShowDialog. callDialogProcess removes and shows the first
     * one each time it runs, so they never stack.
     */
    public enum emShowDialog {   noCNPushPower, haveFormCrashSave;   }
    /**
     * Each tab carries a code, a position index, a job-notify type string and a title resource.
     * The type is used by refresh, setCount, delAllTakMessage and the item click handler to select
     * job notifications. The official and message tabs are queried by message kind instead, so
     * their type strings are not used for database lookups in this class.
     */
    public enum MessageTab {
        all("all", 0, "", R.string.message_center_all),
        official("official", 1, "1", R.string.message_center_official),
        message("message", 2, "2", R.string.menu_Message),
        task("task", 3, "1", R.string.message_center_task),
        sign("sign", 4, "2", R.string.atd_signing_menu),
        atd("atd", 5, "3", R.string.menu_atd),
        schedule("schedule", 6, "4", R.string.message_center_schedule),
        commuting("commuting", 7, "5", R.string.message_center_commuting);

        private String code;
        private String type;
        private int index;
        private int titleRes;

        MessageTab(String code, int index, String type, int titleRes) {
            this.code = code;   this.index = index;  this.type = type;   this.titleRes = titleRes;
        }
        public String getCode() {  return code;  }
        public int getIndex() {  return index;  }
        public int getTitleRes() {  return titleRes;  }
        public String getType() {  return type;  }
    }
    /**
     * This is the merged list the adapter displays. showAllList clears and refills it inside a
     * synchronized block, and the drawer filters and showData read it afterwards.
     */
    private List<ItemMsgCenterAll> alTrack_all = new ArrayList<>();
    /**
     * This holds the latest announcement query result. showAllList converts it into alTrack_all
     * only when a message kind was requested.
     */
    private List<ItemMsgList> mlstItemMsgList;
    /**
     * This holds the latest job-notify query result. It is merged into alTrack_all only when a
     * type filter was requested.
     */
    private List<ItemJobNotifyList> mlstItemJobNotifyList;
    private message_center_list_Adapter allAdapter;
    private TextView tvLastUpdateTime;
    private LinearLayout llsearch_view;
    /**
     * This is the active top tab. It decides which rows refresh loads, which drawer menu
     * addNavView builds, how triggerDrawerItem reacts, and which timestamp onActivityResult
     * checks. It is saved in the instance state by name.
     */
    MessageTab nowMessageTab = MessageTab.all;
    private Thread Thread_JobsInfo;
    private TabLayout tabs;
    private TabLayout tabs_message;
    private SwipeMenuListView lvListData;
    private DrawerLayout drawer_layout;
    private NavigationView nav_view;
    private TextView nav_header_title;
    private TextView nav_header_subtitle;
    private RefreshableView refreshableView;
    /**
     * These are the sort orders for the official and message tabs. initData loads them from stored
     * params, falling back to byDate. triggerDrawerItem changes them, and the database queries in
     * showAllList receive them.
     */
    private MsgDrawerItem msgDrawerItem_Official = MsgDrawerItem.undefined;
    private MsgDrawerItem msgDrawerItem_Message = MsgDrawerItem.undefined;
    /**
     * These guard flags are set when callDataListTask starts the job-notify or announcement sync.
     * While a flag is true, that branch is skipped, so a second broadcast or pull-to-refresh does
     * not start a duplicate task. initItem clears both flags.
     */
    boolean isJobNotifyList = false;
    boolean isMessageList = false;
    private String strTitle = "";
    /**
     * This is the unread or favourite filter currently applied from the drawer. showData reapplies
     * it after every reload. filterCancel(false) sets it back to null.
     */
    private MsgDrawerItem nowFilterDrawerItem = null;
    /**
     * When this is true, getJobsInfoDialogType returns none so the sync runs without a dialog.
     * callDataListTask resets it to false at the end of every call.
     */
    private  boolean isBackgroundProc = false;
    /**
     * This records the codes of the tasks started by this screen. The values are always empty
     * strings.
     */
    Map<String, String> mapTask = new HashMap<>();
    /**
     * This is taken from AppUtility.isNeedReLoadJob in initItem. When true, callDataListTask sends
     * an empty last-update time, the rate dialog type is chosen, and the sticky dialog shows the
     * large-data wording.
     */
    boolean isNeedReloadJob = false;
    /**
     * This is true only when the activity was rebuilt from saved state. initData uses it to
     * restore the saved tab instead of running first-launch handling, then sets it back to false.
     */
    private boolean isSysRecovery = false;
    /**
     * This re-entry guard makes refresh skip the reload when it is already running.
     * callDialogProcess still runs in that case.
     */
    private boolean isRefresh = false;
    /**
     * These values come from the launching intent's extras in onCreate. initData reads push_type
     * and push_Job_sn, and showAllList marks push_notify_guid as read.
     */
    private String push_type = "";
    private String push_form_id = "";
    private String push_doc_id = "";
    private String push_Job_sn = "";
    private String push_notify_guid = "";
    private String nowFilterText = "";
    private Bundle bundle;
    private Thread mThread_Action;
    private AlertDialog alertDialog;
    private List<emShowDialog> lstShowDialog = new ArrayList<>();
    private int iPreListHead = 0;
    /**
     * It is saved in the instance state and set to false after initData handles the push once, so
     * a recreated activity does not repeat the push navigation.
     */
    private boolean isProcPushAction = true; //判断是否是push action
    ProcessAction nowProcessAction = ProcessAction.emNone;
    private String sMsg_type_name = "";
    /**
     * This is the base for the view ids of the type chips in clContainer. Chip i gets id 999 + i,
     * and its click handler subtracts the base to find the tab. For example, id 1001 selects
     * tabs_message tab 2.
     */
    private int iMsg_type_add_idx = 999;
    /**
     * This is the dialog type of the last jobs-info sync started by startJobsInfoTask.
     * updateJobsInfoStickyBatchInfo acts only when it is rate.
     */
    AppAsyncTask.emProcessDialogType jobsInfoDialogType = AppAsyncTask.emProcessDialogType.none;
    private String jobsInfoStickyLine1 = "";
    private String jobsInfoStickyLine2 = "";
    private int jobsInfoStickyCurrentBatch = 0;
    /**
     * This becomes true once the sticky rate dialog is on screen and false again after
     * clearJobsInfoStickyRateDialog. It stops a second dialog from being opened and gates
     * onHandleJobsInfoLoadMessage.
     */
    boolean isJobsInfoStickyRateActive = false;
    /**
     * This guard stops checkFormCrashSave from opening a second warning while the first is still
     * pending.
     */
    private boolean isCheckFormCrashSave = false;
    Context mContext;
    AppMain appMain;
    AlertDialogHelper alertDialogHelper;
    /**
     * This progress dialog helper is shared by the sticky jobs-info dialog functions. It is
     * created in onCreate and closed in onDestroy.
     */
    AppBaseActivity.ProgressDialogHelper rateDialog;
    /**
     * This is the single dialog used for notification details and job lists. Each opener checks
     * isShowing first, so only one such dialog is visible at a time. handler_JobsInfo dismisses
     * it.
     */
    private Dialog alertdig;
    private String strLLoginInfo_p;

    /**
     * These are the document-detail parameters built when a sign notification with a document id
     * is tapped. They are sent to callDataDetailTask.
     */
    ParamGetDocDetail mParamGetDocDetail;

    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.JobNotifyListNewTask jobNotifyListNewTask;
    private AppAsyncTask.JobsInfoTask jobsInfoTask;
    private AppAsyncTask.MessageListTask messageListTask;
    private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;

    //主要功能
    private Intent intent;
    private LinearLayout ll_tabs_message_bg;
    private ImageView iv_tabs_message_expand;  //圖片
    private ImageView ivClose;
    private FrameLayout flNotifications;
    private ConstraintLayout clContainer;
    private Flow flwMain;
    private SearchView searchView;

    /**
     * This launcher opens ScheduleJobAskInfo for a job_ask push and is handed to the dialog
     * factories for job dialogs. Its callback only logs the result code and the recovery flag.
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
            int resultCode = result.getResultCode();
            result.getData();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.isSysRecovery=" + isSysRecovery);
        }
    });
    /**
     * This handler is given to AppAsyncTask and reLoginBack, so their results are delivered here.
     * Every message hides the soft keyboard before the parent handler processes it.
     */
    private Handler handler = new MessageListHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();//一律隱藏軟鍵盤
            super.handleMessage(msg);
        }
    };
    /**
     * One listener serves the notification banner, the type-row expand and close icons, the
     * container and both head-bar buttons, and it dispatches on the view id.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // checkPermission either requests the permission and returns an empty string, or
                // returns the names that are still denied. Only in the second case does this show
                // the explanation dialog.
                case R.id.message_list_flNotifications:{
                    String message = checkPermission();
                    if (!isEmptyString(message)) {
                        alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Notifications), message, false, true);
                    }
                    break;
                }
                // The chips are rebuilt from the current tabs_message tabs just before the
                // container is shown, so they match the latest type names and selection.
                case R.id.message_list_iv_tabs_message_expand:{
                    setMessageTypeNameContainer();//重繪
                    clContainer.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.fragment_message_type_container_ivClose:{
                    clContainer.setVisibility(View.GONE);
                    break;
                }
                // The left button is visible only while a drawer filter is active. Clearing the
                // filter and calling showData puts the full alTrack_all back into the adapter.
                case R.id.include_head_bar_rlLeft: {
                    if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                        drawer_layout.closeDrawer(GravityCompat.END);
                    }
                    filterCancel(false);
                    showData();
                    break;
                }
                // The right button toggles the drawer that opens from the end edge.
                case R.id.include_head_bar_rlRight: {
                    if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                        drawer_layout.closeDrawer(GravityCompat.END);
                    } else {
                        drawer_layout.openDrawer(GravityCompat.END);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /* Drawer Setting*/
    public enum MsgDrawerItem {
        /**
         * Each drawer entry's index is also its menu item id and order, and triggerDrawerItem
         * matches selected ids against these indexes. The sort entries are persisted by enum name
         * and restored with valueOf, so renaming a constant invalidates stored preferences.
         */
        filter_unread("filter_unread", 0, R.string.drawer_unread),
        filter_my_favorite("filter_my_favorite", 1, R.string.drawer_my_favorite),
        byDate("byDate", 2, R.string.msg_List_more_byPublish_dttm),
        byPriority("byPriority", 3, R.string.msg_List_more_byPriority),
        byTitle("byTitle", 4, R.string.msg_List_more_byMsg_type),
        byFeedback("byFeedback", 5, R.string.msg_List_more_byIs_return),
        byRead("byRead", 6, R.string.msg_List_more_byMsg_read),
        del_all("del_all", 7, R.string.msg_List_more_delAll),
        help("help", 8, R.string.setting_help),
        undefined("undefined", 9, R.string.type_media_other);

        private String code;
        private int index;
        private int titleRes;

        MsgDrawerItem(String code, int index, int titleRes) {
            this.code = code;
            this.index = index;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Rebuilds the drawer menu. Every item goes into group 1, and its key is parsed as an integer
     * that serves as both id and order. For example, key "2" (byDate) gives id 2 at position 2. A
     * non-numeric key throws NumberFormatException.
     */
    private void addMenuItemInNavMenuDrawer(List<ItemListData> lstItem) {
        nav_view.getMenu().clear();
        Menu menu = nav_view.getMenu();
        for (ItemListData item : lstItem){
            menu.add(1, Integer.parseInt(item.getKey()), Integer.parseInt(item.getKey()), item.getSubject()).setIcon(item.getImageID());
        }
        nav_view.invalidate();
    }

    /**
     * Builds a per-tab JSON-like text listing key, subject, selection state and icon for each
     * drawer entry, converts it with ItemListData.convStringToList and installs the result as the
     * drawer menu. The strings use single quotes, and parsing is left to that converter.
     */
    private void addNavView() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[menu btn clicked] nowMessageTab: " + nowMessageTab.name());
        String sTitle = "";
        String sJSON;
        // The all tab offers favourite and help. Official adds unread and three sort orders.
        // Message further adds feedback. The five job tabs fall through into the commuting case
        // and share favourite, delete-all and help.
        switch (nowMessageTab) {
            case all: {
                getResources().getString(R.string.message_center_all);
                sJSON = "[" +
                        "{'key':'" + MsgDrawerItem.filter_my_favorite.getIndex() + "','subject':'" + getResources().getString(R.string.drawer_my_favorite) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_favorite + "}" +
                        ",{'key':'" + MsgDrawerItem.help.getIndex() + "','subject':'" + getResources().getString(R.string.setting_help) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_help + "}" +
                        "]";
                break;
            }
            case official: {
                getResources().getString(R.string.message_center_official);
                sJSON = "[" +
                        "{'key':'" + MsgDrawerItem.filter_unread.getIndex() + "','subject':'" + getResources().getString(R.string.drawer_unread) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_unread + "}" +
                        ",{'key':'" + MsgDrawerItem.filter_my_favorite.getIndex() + "','subject':'" + getResources().getString(R.string.drawer_my_favorite) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_favorite + "}" +
                        ",{'key':'" + MsgDrawerItem.byDate.getIndex() + "','subject':'" + getResources().getString(R.string.msg_List_more_byPublish_dttm) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_sort_date + "}" +
                        ",{'key':'" + MsgDrawerItem.byPriority.getIndex() + "','subject':'" + getResources().getString(R.string.msg_List_more_byPriority) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_sort_priority + "}" +
                        ",{'key':'" + MsgDrawerItem.byTitle.getIndex() + "','subject':'" + getResources().getString(R.string.message_center_more_byMsg_type) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_sort_type + "}" +
                        ",{'key':'" + MsgDrawerItem.help.getIndex() + "','subject':'" + getResources().getString(R.string.setting_help) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_help + "}" +
                        "]";
                break;
            }
            case message: {
                getResources().getString(R.string.menu_Message);
                sJSON = "[" +
                        "{'key':'" + MsgDrawerItem.filter_unread.getIndex() + "','subject':'" + getResources().getString(R.string.drawer_unread) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_unread + "}" +
                        ",{'key':'" + MsgDrawerItem.filter_my_favorite.getIndex() + "','subject':'" + getResources().getString(R.string.drawer_my_favorite) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_favorite + "}" +
                        ",{'key':'" + MsgDrawerItem.byDate.getIndex() + "','subject':'" + getResources().getString(R.string.msg_List_more_byPublish_dttm) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_sort_date + "}" +
                        ",{'key':'" + MsgDrawerItem.byPriority.getIndex() + "','subject':'" + getResources().getString(R.string.msg_List_more_byPriority) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_sort_priority + "}" +
                        ",{'key':'" + MsgDrawerItem.byTitle.getIndex() + "','subject':'" + getResources().getString(R.string.message_center_more_byMsg_type) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_sort_type + "}" +
                        ",{'key':'" + MsgDrawerItem.byFeedback.getIndex() + "','subject':'" + getResources().getString(R.string.drawer_feedback) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_feedback + "}" +
                        ",{'key':'" + MsgDrawerItem.help.getIndex() + "','subject':'" + getResources().getString(R.string.setting_help) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_help + "}" +
                        "]";
                break;
            }
            // task & sign & atd & schedule & commuting
            case task:
                if (isEmptyString(sTitle)) {
                    sTitle = getResources().getString(R.string.message_center_task);
                }
            case sign:
                if (isEmptyString(sTitle)) {
                    sTitle = getResources().getString(R.string.atd_signing_menu);
                }
            case atd:
                if (isEmptyString(sTitle)) {
                    sTitle = getResources().getString(R.string.menu_atd);
                }
            case schedule:
            case commuting: {
                if (isEmptyString(sTitle)) {
                    getResources().getString(R.string.message_center_schedule);
                }
                sJSON = "[" +
                        "{'key':'" + MsgDrawerItem.filter_my_favorite.getIndex() + "','subject':'" + getResources().getString(R.string.drawer_my_favorite) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_favorite + "}" +
                        ",{'key':'" + MsgDrawerItem.del_all.getIndex() + "','subject':'" + getResources().getString(R.string.msg_List_more_delAll) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_delete_all + "}" +
                        ",{'key':'" + MsgDrawerItem.help.getIndex() + "','subject':'" + getResources().getString(R.string.setting_help) + "','is_select':false,'imageID':" + R.drawable.drawer_ic_help + "}" +
                        "]";
                break;
            }
            default: {
                sJSON = null;
                break;
            }
        }

        List<ItemListData> lstItem = ItemListData.convStringToList(sJSON);
        addMenuItemInNavMenuDrawer(lstItem);

    }
    /**
     * This handler receives clicks from dialogs built by ListDialogFactory. For message 2001, the
     * bundle entry "data" holds a serialized list row whose key is a job sn, and the row opens
     * that job. Message 2004 only dismisses the dialog.
     */
    private Handler handler_JobsInfo = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();//一律隱藏軟鍵盤

            Bundle data = msg.getData();

            switch (msg.what) {
                case 2001: {
                    //點選
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // The worker thread only posts two runnables to the UI thread. They run in
                    // posting order, so the loading indicator appears before the database lookup
                    // and navigation, and closeLoading runs after them.
                    Thread_JobsInfo = new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(message_list.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                                }
                            });
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The row key is looked up as a job sn. A match opens
                                    // schedule_detail with request code 130, and no match shows a
                                    // toast.
                                    ItemListData item = ItemListData.convStringToItem(data.getString("data"));

                                    ItemJobsInfo jobsinfo = AppUtility.baseDBHelper.getJobsInfoByJobSn(item.getKey());

                                    if (jobsinfo != null) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("BUNDLE_JOBSN", jobsinfo.getJob_sn());
                                        intent.putExtras(bundle);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setClass(message_list.this, schedule_detail.class);
                                        startActivityForResult(intent, 130);
                                    } else {
                                        showToast(getResources().getString(R.string.msg_task_not_find), Gravity.BOTTOM);
                                    }

                                    closeLoading();

                                }
                            });
                        }
                    };
                    Thread_JobsInfo.start();
                    break;
                }
                case 2004: {

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                }
                default: {
                    break;
                }
            }// end of switch
        }// end of handleMessage
    };

    /**
     * The stored flag is set to "N" before the dialog is posted, so the warning appears once and
     * not again on later logins. The dialog itself is created on the UI thread.
     */
    private void showCNPushDisableDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showCNPushDisableDialog");
        appMain.setParam(AppUtility.ParamKey.setting_is_cn_push_permission_change_save, "N", true, false);  //註記已經顯示過, 後續登入不要再顯示

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialogHelper.showPermissionDialog(getResources().getString(R.string.dlg_ConfirmTitle), getResources().getString(R.string.permission_msg_err_noCNPushPower), false, true);
            }
        });
    }

    /**
     * Restores state written by onSaveInstanceState. Each key is checked before it is read, so an
     * absent entry keeps the field default. The enum values are restored with valueOf, which
     * throws IllegalArgumentException for a name that is not a constant.
     */
    private void getCacheData(Bundle saveInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");

        if (saveInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = saveInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }

        if (saveInstanceState.containsKey(BUNDLE_IsProcPushAction)) {
            isProcPushAction = saveInstanceState.getBoolean(BUNDLE_IsProcPushAction);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isProcPushAction);
        }

        if (saveInstanceState.containsKey("BUNDLE_CURRENT_PAGE")) {
            nowMessageTab = MessageTab.valueOf(saveInstanceState.getString("BUNDLE_CURRENT_PAGE"));
        }
        if (saveInstanceState.containsKey(BUNDLE_OFFICIAL_ORDER_PREFERENCE)) {
            msgDrawerItem_Official = MsgDrawerItem.valueOf(saveInstanceState.getString(BUNDLE_OFFICIAL_ORDER_PREFERENCE));
        }
        if (saveInstanceState.containsKey(BUNDLE_MESSAGE_ORDER_PREFERENCE)) {
            msgDrawerItem_Message = MsgDrawerItem.valueOf(saveInstanceState.getString(BUNDLE_MESSAGE_ORDER_PREFERENCE));
        }
        if (saveInstanceState.containsKey(BUNDLE_MSG_TYPE_NAME)) {
            sMsg_type_name = saveInstanceState.getString(BUNDLE_MSG_TYPE_NAME);
        }
    }

    /**
     * Chooses the progress style for a sync. A background sync shows none. A non-empty last-update
     * time without a forced reload shows global. An empty time, meaning a first or forced full
     * sync, shows the rate dialog.
     */
    private AppAsyncTask.emProcessDialogType getJobsInfoDialogType(String sUpd_last_dttm) {
        if (isBackgroundProc) {
            return AppAsyncTask.emProcessDialogType.none;
        }
        // 切換系統須同步
        if (!sUpd_last_dttm.equalsIgnoreCase("") && !isNeedReloadJob) {
            return AppAsyncTask.emProcessDialogType.global;
        }
        return AppAsyncTask.emProcessDialogType.rate;
    }

    /**
     * A forced reload shows the large-data wording, and any other sync shows the first-load
     * wording.
     */
    private String getJobsInfoStickyLine1() {
        return isNeedReloadJob
                ? getResources().getString(R.string.src_uti_msgLargeDataLoadWaiting)
                : getResources().getString(R.string.src_uti_msgFirstDataLoadWaiting);
    }
    /**
     * Batch 3 gives " 3", and batch 0 gives an empty string, so no number is shown.
     */
    private String buildJobsInfoStickyBatchPrefix() {
        return jobsInfoStickyCurrentBatch > 0 ? " " + jobsInfoStickyCurrentBatch : "";
    }
    private String buildJobsInfoStickyDialogMessage() {
        String line1 = jobsInfoStickyLine1 + buildJobsInfoStickyBatchPrefix();
        if (isEmptyString(jobsInfoStickyLine2)) {
            return line1 + "\n ";
        }
        return line1 + "\n" + jobsInfoStickyLine2;
    }

    /**
     * Updates the batch number from a jobs-info response, and only for rate syncs. It opens the
     * sticky dialog if it is not already active. A positive response batch wins. A zero batch with
     * saved resume state uses the state's batch, for example 4. With neither, the number resets to
     * 0. A negative batch with saved state leaves the current number unchanged.
     */
    final void updateJobsInfoStickyBatchInfo(InfoJobsInfo infoJobsInfo) {
        if (infoJobsInfo == null || jobsInfoDialogType != AppAsyncTask.emProcessDialogType.rate) {
            return;
        }

        int responseBatchNum = infoJobsInfo.getBatch_num_int();
        AppUtility.JobSyncBatchState resumeBatchState = AppUtility.getJobSyncBatchState(this);
        boolean isBatchNotify = responseBatchNum > 0 || resumeBatchState != null;
        if (!isJobsInfoStickyRateActive) {
            ensureJobsInfoStickyRateDialog(AppAsyncTask.emProcessDialogType.rate.name());
        }

        if (!isBatchNotify) {
            jobsInfoStickyCurrentBatch = 0;
        } else if (responseBatchNum > 0) {
            jobsInfoStickyCurrentBatch = responseBatchNum;
        } else if (responseBatchNum == 0 && resumeBatchState != null) {
            jobsInfoStickyCurrentBatch = resumeBatchState.getBatchNum();
        }

        refreshJobsInfoStickyRateDialog();
    }

    private boolean isJobsInfoResumeBatchRequest() {
        return AppUtility.getJobSyncBatchState(this) != null;
    }

    @Override
    protected boolean onHandleJobsInfoLoadMessage(AppBaseActivity.LoadingMessage loadingMessage, String suffix) {
        if (!isJobsInfoStickyRateActive || rateDialog == null || !rateDialog.isDialogShowing() || !rateDialog.isRateTracking()) {
            return false;
        }

        String message;
        switch (loadingMessage) {
            case msgLoadWaiting:
                message = getResources().getString(R.string.src_uti_msgLoadWaiting);
                break;
            case msgProcessWaiting:
                message = getResources().getString(R.string.src_uti_msgProcessWaiting);
                break;
            case msgSetAlarmWaiting:
                message = getResources().getString(R.string.src_uti_msgSetAlarmWaiting);
                break;
            default:
                return false;
        }
        // The suffix is appended as given and must not be null, because equalsIgnoreCase is called
        // on it.
        if (!suffix.equalsIgnoreCase("")) {
            message += suffix;
        }
        jobsInfoStickyLine2 = message;
        rateDialog.changeDialogMessage(buildJobsInfoStickyDialogMessage());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JobsInfoStickyRate.line2=" + jobsInfoStickyLine2);
        return true;
    }

    /**
     * Opens the sticky dialog only for the dialog type named "rate" (compared ignoring case) and
     * only once. Both lines and the batch number are reset first. The active flag is set inside
     * the UI runnable, after the dialog is actually shown.
     */
    final void ensureJobsInfoStickyRateDialog(final String dialogType) {
        if (rateDialog == null || !AppAsyncTask.emProcessDialogType.rate.name().equalsIgnoreCase(dialogType) || isJobsInfoStickyRateActive) {
            return;
        }

        jobsInfoStickyLine1 = getJobsInfoStickyLine1();
        jobsInfoStickyLine2 = "";
        jobsInfoStickyCurrentBatch = 0;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rateDialog == null) {
                    return;
                }
                rateDialog.showProgressDialog("", JOBS_INFO_STICKY_RATE_KEY, buildJobsInfoStickyDialogMessage(), 0, 0);
                isJobsInfoStickyRateActive = true;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JobsInfoStickyRate.show.key=" + JOBS_INFO_STICKY_RATE_KEY);
            }
        });
    }
    /**
     * Rewrites the dialog text on the UI thread, but only while the dialog is showing and
     * rate-tracking. Otherwise it does nothing.
     */
    private void refreshJobsInfoStickyRateDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rateDialog == null || !rateDialog.isDialogShowing() || !rateDialog.isRateTracking()) {
                    return;
                }
                rateDialog.changeDialogMessage(buildJobsInfoStickyDialogMessage());
            }
        });
    }
    final void resetJobsInfoStickyLine2() {
        jobsInfoStickyLine2 = "";
        refreshJobsInfoStickyRateDialog();
    }
    /**
     * Closes the dialog by its key and resets both lines, the batch number and the active flag, so
     * the next ensure call opens a fresh dialog. The reset runs directly on the main thread and is
     * posted from any other thread.
     */
    final void clearJobsInfoStickyRateDialog() {
        Runnable clearTask = new Runnable() {
            @Override
            public void run() {
                if (rateDialog != null) {
                    rateDialog.closeRateDialog(JOBS_INFO_STICKY_RATE_KEY);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JobsInfoStickyRate.clear.key=" + JOBS_INFO_STICKY_RATE_KEY);
                jobsInfoStickyLine1 = "";
                jobsInfoStickyLine2 = "";
                jobsInfoStickyCurrentBatch = 0;
                isJobsInfoStickyRateActive = false;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clearTask.run();
        } else {
            runOnUiThread(clearTask);
        }
    }

    /**
     * Does nothing once the activity is finishing. It records the dialog type, and any type other
     * than rate closes a leftover sticky dialog. The task receives eight strings: the five given
     * values plus three that AppUtility derives from this context and the given values.
     */
    final void startJobsInfoTask(AppAsyncTask.emProcessDialogType jobsInfoDialogType, String nowDateTime, String syncStartDate,
            String updLastDttm, String extParam, String messageKey) {
        if (appAsyncTask != null && !isFinishing()) {
            this.jobsInfoDialogType = jobsInfoDialogType;
            if (jobsInfoDialogType != AppAsyncTask.emProcessDialogType.rate) {
                clearJobsInfoStickyRateDialog();
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "startJobsInfoTask.dialogType=" + this.jobsInfoDialogType.name());
            jobsInfoTask = appAsyncTask.createJobsInfoTask(jobsInfoDialogType);
            jobsInfoTask.execute(nowDateTime, syncStartDate, updLastDttm, extParam, messageKey,
                    AppUtility.getJobsInfoServerDttmEndParam(this, updLastDttm, nowDateTime, extParam),
                    AppUtility.getJobsInfoPreBatchNumParam(this, extParam),
                    AppUtility.getJobsInfoAllExtInfoParam(this, extParam));
            mapTask.put(AppApiUtility.AppAsyncTaskCode.tc_JobsInfoTask.getCode(), "");
        }
    }

    /**
     * 處理資料Task串連
     */
    private void callDataListTask(DataTask dataTask) {

        // Runs up to two independent sync branches that share one timestamp and one dialog type,
        // then updates the last-update label. The job branch starts two tasks, so three tasks can
        // run at once for DataTask.all.
        String nowDateTime = DateTimeUtility.getDateTimeString(new Date());
        String update_tb_m_task_time_new_save = "";
        String update_tb_announcement_time_save = "";
        // An empty stored task time, or a forced reload, makes the jobs-info sync send an empty
        // last-update time. That requests a full sync and selects the rate dialog.
        String update_tb_m_task_time_save = appMain.getParam(AppUtility.ParamKey.update_tb_task_master_time_save, false);
        if (update_tb_m_task_time_save.equalsIgnoreCase("") || isNeedReloadJob) {
            update_tb_m_task_time_save = "";
        }
        AppAsyncTask.emProcessDialogType dialogType = getJobsInfoDialogType(update_tb_m_task_time_save);

        // 公告
        if (dataTask != DataTask.task && !isMessageList) {
            // The announcement task runs unless only tasks were requested or it is already
            // running. Its stored time is read only here, so for DataTask.task it stays empty.
            isMessageList = true;
            messageListTask = appAsyncTask.createMessageListTask(dialogType);
            update_tb_announcement_time_save = appMain.getParam(AppUtility.ParamKey.update_tb_announcement_time_save, false);
            messageListTask.execute(nowDateTime, update_tb_announcement_time_save);
            mapTask.put(AppApiUtility.AppAsyncTaskCode.tc_MessageListTask.getCode(), "");
        }

        // 工作通知
        if (dataTask != DataTask.message && !isJobNotifyList) {
            // The job-notify task and the jobs-info task start together under one guard flag. Each
            // sends its own stored timestamp.
            isJobNotifyList = true;
            jobNotifyListNewTask = appAsyncTask.createJobNotifyListNewTask(dialogType);
            update_tb_m_task_time_new_save = appMain.getParam(AppUtility.ParamKey.update_tb_m_task_time_new_save, false);
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "callDataListTask.sSyncNotifyDate=" + update_tb_m_task_time_new_save);
            jobNotifyListNewTask.execute(nowDateTime, update_tb_m_task_time_new_save, "");
            mapTask.put(AppApiUtility.AppAsyncTaskCode.tc_JobNotifyListTask.getCode(), "");

            String syncStartDate = getSyncStartDate();

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "callDataListTask.sUpd_last_dttm=" + update_tb_m_task_time_save);
            startJobsInfoTask(dialogType, nowDateTime, syncStartDate, update_tb_m_task_time_save, "", "jobinfo_msg");
        }

        // 以較新的同步時間顯示
        if (DateTimeUtility.compareDateTime(update_tb_announcement_time_save, update_tb_m_task_time_new_save) <= 0) {
            update_tb_announcement_time_save = update_tb_m_task_time_new_save;
        }

        // Shows the later of the two times as ordered by DateTimeUtility.compareDateTime. A time
        // whose branch did not run stays empty.
        tvLastUpdateTime.setText(getString(R.string.setting_ExtendSQLite_LastUpdate) + " " + update_tb_announcement_time_save);

        upDateTimeStampMsg();
        // The background flag applies to one call only and is cleared here whether or not any task
        // started.
        isBackgroundProc = false;
    }

    /**
     * Cancels all three sync tasks before re-login, so their results do not arrive after the
     * session changes. reLoginBack then reports through the shared handler.
     */
    final void callReLogin() {
        if (jobNotifyListNewTask != null) {
            jobNotifyListNewTask.cancel(true);
        }
        if (jobsInfoTask != null) {
            jobsInfoTask.cancel(true);
        }
        if (messageListTask != null) {
            messageListTask.cancel(true);
        }
        reLoginBack(this, handler);
    }

    /**
     * Clears the query without submitting it and removes focus, so the keyboard and search field
     * are reset together.
     */
    private void clearSearchText() {
        hideSoftInputWindow();
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
    }

    /**
     * Loads the saved sort orders and rebuilds the top tabs, then either restores a recovered tab
     * or runs first-launch setup, including push navigation and queuing the crash-save check.
     * Finally it fills the drawer header and drawer listener and checks the notification
     * permission. It is called from onCreate and again after a user change in onActivityResult.
     */
    private void initData() {
        try {
            // An empty stored order, or a name that valueOf rejects, falls back to byDate. The
            // catch handles the rejected-name case.
            String order_message = appMain.getParam(AppUtility.ParamKey.order_message_message_save, false);
            if (isEmptyString(order_message)) {
                msgDrawerItem_Message = MsgDrawerItem.byDate;
            } else {
                msgDrawerItem_Message = MsgDrawerItem.valueOf(order_message);
            }
        } catch (Exception ignored) {
            msgDrawerItem_Message = MsgDrawerItem.byDate;  //預設
        }
        try {
            String order_official = appMain.getParam(AppUtility.ParamKey.order_message_official_save, false);
            if (isEmptyString(order_official)) {
                msgDrawerItem_Official = MsgDrawerItem.byDate;
            } else {
                msgDrawerItem_Official = MsgDrawerItem.valueOf(order_official);
            }
        } catch (Exception ignored) {
            msgDrawerItem_Official = MsgDrawerItem.byDate;  //預設
        }
        // Tabs are removed first because initData runs again after a user change, and the tab set
        // depends on that user's nodes.
        tabs.removeAllTabs(); // 修正切換不同帳號待辦事項沒有刷新到

        //根據節點隱藏待辦節點
        for (MessageTab tab : MessageTab.values()) {
            // A job tab is left out when its node flag is off. Each added tab keeps its MessageTab
            // as the tag, which setCount and the tab listener read back.
            if ((!isDefNode_Sche && tab == MessageTab.task) ||
                    (!isDefNode_Sign && tab == MessageTab.sign) ||
                    (!isDefNode_Atd && tab == MessageTab.atd) ||
                    (!isDefNode_Commuting && tab == MessageTab.commuting)
            ) {
                //dont add
            } else {
                TabLayout.Tab tabObj = tabs.newTab().setText(tab.getTitleRes()).setTag(tab);

                // The custom view carries an unread dot that starts hidden. setBadge later shows
                // it or makes it invisible.
                tabObj.setCustomView(R.layout.tab_unread);
                if (tabObj.getCustomView() != null) {
                    tabObj.getCustomView().findViewById(R.id.tab_unread_tvTabRed).setVisibility(View.GONE);
                }
                tabs.addTab(tabObj);
            }
        }
        // 將各Tab依比例拉寬至螢幕寬度
        tabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tabs.getViewTreeObserver().removeOnGlobalLayoutListener(this); //避免多次被呼叫
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // This stretches the tabs proportionally when together they are narrower than the
                // screen minus 12dp. For example, at 1080px width and density 3, the target is
                // 1044. Tabs measuring 400 and 470 (total 870) give a rate of 1.2, so the first
                // tab gets a minimum width of 480 and the last takes the remaining 564.
                int tmpPadding = (int) (12 * displayMetrics.density);
                int widthPixles = displayMetrics.widthPixels;
                int objWidth = widthPixles - tmpPadding;
                int allTabsWidth = tabs.getWidth();
                if (allTabsWidth < objWidth) {
                    allTabsWidth = widthPixles - tmpPadding;
                    int addWidth = 0;
                    float changeRate = (float) allTabsWidth / (float) tabs.getWidth();
                    int tabInAllTabsCount = 0;
                    // allTabsWidth is reduced by each earlier tab's new width, and the last tab
                    // receives whatever remains, so rounding losses never leave a gap at the end.
                    while (tabInAllTabsCount < tabs.getTabCount()) {
                        allTabsWidth -= addWidth;
                        TabLayout.Tab tab = tabs.getTabAt(tabInAllTabsCount);
                        tabInAllTabsCount++;
                        if (tabInAllTabsCount == tabs.getTabCount())
                            addWidth = allTabsWidth;
                        else
                            addWidth = (int) (((float) tab.view.getWidth()) * changeRate);
                        tab.view.setMinimumWidth(addWidth);
                    }
                }
            }
        });

        // On recovery, the saved tab is selected by its enum index and applied without a sync. The
        // message tab rebuilds its type row first so the saved type name can be reselected.
        if (isSysRecovery) {
            tabs.selectTab(tabs.getTabAt(nowMessageTab.getIndex()));
            if (nowMessageTab == MessageTab.message) {
                setMessageTypeName();
            }
            setTab(nowMessageTab, false);
        } else {
            // A fresh start selects the first tab and syncs all data. It also queues the
            // crash-save check, which callDialogProcess shows after the first refresh.
            tabs.selectTab(tabs.getTabAt(0));
            setTab(MessageTab.all, true);

            //檢查是否該顯示提示框
            lstShowDialog.add(emShowDialog.haveFormCrashSave);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "push_type=" + push_type);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "push_Job_sn=" + push_Job_sn);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "push_notify_guid=" + push_notify_guid);

            // A push is acted on only once. job_001 opens the job's form list, schedule switches
            // to the schedule tab by its title, and job_ask opens ScheduleJobAskInfo through
            // mGetResult.
            if (!isEmptyString(push_type) && isProcPushAction) {
                AppUtility.PushMessageType serverPushType = AppUtility.PushMessageType.getPushMessageType(push_type);
                switch (serverPushType) {
                    case job_001:
                        if (!isEmptyString(push_Job_sn)) {
                            showJobForm(push_Job_sn);
                            refresh();
                        }
                        break;
                    case schedule:
                        if (!isEmptyString(push_type)) {
                            TabLayout.Tab fragment = getTabByTitle(getString(MessageTab.schedule.getTitleRes()));
                            tabs.selectTab(fragment);
                            refresh();
                        }
                        break;
                    case job_ask:{
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mContext, ScheduleJobAskInfo.class);
                        mGetResult.launch(intent);
                        break;
                    }
                    default:
                        break;
                }//end of switch
                isProcPushAction = false;
            }

        }

        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);//設定左至右功能表
        String sLoginName = appMain.getParam(AppUtility.ParamKey.setting_login_username_savep, true);
        String sLoginDeptName = appMain.getParam(AppUtility.ParamKey.setting_login_user_deptname_savep, true);
        nav_header_title.setText(sLoginDeptName);
        nav_header_subtitle.setText(sLoginName);

        // A drawer choice closes the drawer, applies the choice and hides the type row and chip
        // container before refreshing. Returning false leaves the menu item unchecked.
        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer_layout.closeDrawer(GravityCompat.END);

                int key = item.getItemId();
                triggerDrawerItem(key);

                //關閉tab欄位
                ll_tabs_message_bg.setVisibility(View.GONE);
                clContainer.setVisibility(View.GONE);
                refresh();
                return false;
            }
        });

        // Clearing the recovery flag makes any later initData call, such as after a user change,
        // take the fresh-start path.
        isSysRecovery = false;
        checkPermission();
    }

    /**
     * Resets both sync guards so the next callDataListTask starts every requested task, and reads
     * whether a full job reload is needed.
     */
    private void initItem() {
        isJobNotifyList = false;
        isMessageList = false;

        isNeedReloadJob = AppUtility.isNeedReLoadJob(message_list.this);
    }

    /**
     * Reloads the list on the UI thread from the database only, with no network. Official rows use
     * message kind "S" and then fall into the message case, where "N,I" is set only if the kind is
     * still null. Job tabs pass their type, and the all tab passes two empty strings so that both
     * sources are loaded.
     */
    public void refresh() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isRefresh == false) {
                    isRefresh = true;
                    String msg_kind_id = null;
                    String type_id_in = null;
                    switch (nowMessageTab) {
                        case official:
                            msg_kind_id = "S";
                        case message:
                            if (msg_kind_id == null) {
                                msg_kind_id = "N,I";
                            }
                            showAllList(msg_kind_id, null);//公告
                            break;
                        case commuting:
                        case task:
                        case sign:
                        case atd:
                        case schedule:
                            type_id_in = nowMessageTab.getType();
                            showAllList(null, type_id_in);//工作通知
                            break;
                        default:
                            showAllList("", "");
                            break;
                    }
                    // Badges are recounted after each reload, and the dialog queue is processed
                    // even when the reload was skipped by the guard.
                    setCount();

                    isRefresh = false;
                }
                callDialogProcess();
            }
        });
    }

    /**
     * Builds one chip for the type container, with sizes converted from dp. When no type name is
     * chosen, the chip whose tag equals the base id, which is the "all" chip, is shown selected.
     * Otherwise the chip whose text matches the current name, ignoring case, is selected. The
     * maximum width is the screen width minus 20dp.
     */
    private TextView createTextView(String name, int tag) {
        TextView txtView = new TextView(mContext);
        txtView.setMaxLines(2);
        txtView.setEllipsize(TextUtils.TruncateAt.END);
        txtView.setPadding(getLength(15), getLength(5), getLength(15), getLength(5));
        txtView.setMinWidth(getLength(50));
        txtView.setBackgroundResource(R.drawable.tab_message_selector);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int tmpPadding = (int) (20 * dm.density); //  20.0dp
        txtView.setMaxWidth(dm.widthPixels - tmpPadding);

        if (isEmptyString(sMsg_type_name) && tag == iMsg_type_add_idx) {
            //第一個是全部消息
            txtView.setSelected(true);
            txtView.setTextColor(getColor(R.color.White));
        } else if (isStringEqualsIgnoreCase(sMsg_type_name, name)) {
            txtView.setSelected(true);
            txtView.setTextColor(getColor(R.color.White));
        } else {
            txtView.setSelected(false);
            txtView.setTextColor(getColor(R.color.C438EB9));
        }
        txtView.setId(tag);
        txtView.setText(name);
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Maps the chip id back to a tabs_message index and selects that tab, which
                // triggers the type listener and a refresh. The close icon is then clicked to hide
                // the container.
                int iIdx = v.getId() - iMsg_type_add_idx;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "createTextView.textView.setOnClickListener.iIdx=" + iIdx);

                if (iIdx >= 0) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "createTextView.textView.setOnClickListener.tabs_message.getTabAt(iIdx)=" + tabs_message.getTabAt(iIdx).getText().toString());
                    tabs_message.selectTab(tabs_message.getTabAt(iIdx));
                }

                ivClose.performClick();
            }
        });

        return txtView;
    }

    /**
     * Asks for confirmation and then deletes every job notification of the current tab's type. For
     * the task tab the condition is "TA_type in (?, ?)" with the type and an empty string, so
     * untyped rows go too. Other tabs use "TA_type=?", for example "2" for sign. refresh then
     * reloads the list.
     */
    private void delAllTakMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.message_center_delAll_confirm, getString(nowMessageTab.getTitleRes()));
                AlertDialog.Builder builder = new AlertDialog.Builder(message_list.this);
                builder.setTitle(R.string.dlg_ConfirmTitle);
                builder.setMessage(msg);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strWhere;
                        String[] strArgs;
                        if (nowMessageTab == MessageTab.task) {
                            strWhere = BaseDBSettings.TbMTaskColumn.TA_type.name() + " in (?, ?)";
                            strArgs = new String[]{nowMessageTab.getType(), ""};
                        } else {
                            strWhere = BaseDBSettings.TbMTaskColumn.TA_type.name() + "=?";
                            strArgs = new String[]{nowMessageTab.getType()};
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "delAllTakMessage() strWhere:" + strWhere);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "delAllTakMessage() strArgs:" + Arrays.toString(strArgs));
                        AppUtility.baseDBHelper.deleteMTaskWhere(strWhere, strArgs);
                        refresh();
                    }
                });
                builder.setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    private void delTakMessage() {
        List<ItemMsgCenterAll> lstItemMsgCenterAll = allAdapter.getSelected();
        if (lstItemMsgCenterAll != null && lstItemMsgCenterAll.size() > 0) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemMsgCenterAll.size=" + lstItemMsgCenterAll.size());
            for (int i = 0; i < lstItemMsgCenterAll.size(); i++) {
                AppUtility.baseDBHelper.deleteJobNotifyByGuid(lstItemMsgCenterAll.get(i).getGuid());
            }
            refresh();
        }
    }

    private void delTakMessageSingle(String guid) {
        if (guid != null) {
            AppUtility.baseDBHelper.deleteJobNotifyByGuid(guid);
            refresh();
        }
    }

    private void showDeleteDialog() {
        List<ItemMsgCenterAll> lstItemDynamicForm = allAdapter.getSelected();
        if (lstItemDynamicForm != null && lstItemDynamicForm.size() > 0) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemDynamicForm.size=" + lstItemDynamicForm.size());
            new AlertDialog.Builder(this).setTitle(R.string.msg_List_msg_confirm_del_title)
                    .setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.msg_List_msg_confirm_del)
                    .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delTakMessage();
                        }
                    }).setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show().setCanceledOnTouchOutside(false);
            return;
        }
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                getResources().getString(R.string.msg_List_msg_none_del), false, AlertDialogHelper.MessageType.alert);
    }

    /**
     * Converts dp to pixels with the display density, truncating the result. For example, 15dp at
     * density 2.75 gives 41.
     */
    private int getLength(int dp) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dp * dm.density);
    }

    /**
     * Returns the first top tab whose text equals the title exactly, or null when none matches, as
     * happens when that tab was not added. A tab without text makes requireNonNull throw.
     */
    private TabLayout.Tab getTabByTitle(String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null && Objects.requireNonNull(tab.getText()).equals(title)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Loads the requested sources from the database and rebuilds alTrack_all. msg_kind_id selects
     * announcements, with the message tab filtered by type name and each tab using its own sort
     * order. type_id_in selects job notifications dated from six days before onward. A null
     * argument skips that source entirely.
     */
    private void showAllList(String msg_kind_id, String type_id_in) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FUN.showAllList");
        if (nowMessageTab == MessageTab.message) {
            //設定動態改變分類Tab
            setMessageTypeName();
        }

        if (msg_kind_id != null) {
            if (nowMessageTab == MessageTab.message) {
                mlstItemMsgList = AppUtility.baseDBHelper.queryMsgList(msg_kind_id, msgDrawerItem_Message, sMsg_type_name);
            } else if (nowMessageTab == MessageTab.official) {
                mlstItemMsgList = AppUtility.baseDBHelper.getMessageList(msg_kind_id, msgDrawerItem_Official);
            } else {
                mlstItemMsgList = AppUtility.baseDBHelper.getMessageList(msg_kind_id, MsgDrawerItem.undefined);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refresh", "mlstItemMsgList=" + mlstItemMsgList.size());
        }

        if (type_id_in != null) {

            // The notification that opened this screen from a push is marked read before the list
            // is read, so it does not appear as unread.
            if (!isEmptyString(push_notify_guid)) {
                AppUtility.baseDBHelper.setJobNotifyRead(push_notify_guid, true);
            }
            String before = DateTimeUtility.getDateStringByAddDays(-6);
            mlstItemJobNotifyList = AppUtility.baseDBHelper.getJobNotifyList(before, type_id_in);
        }

        synchronized (alTrack_all) {
            alTrack_all.clear();

            if (msg_kind_id != null && mlstItemMsgList != null) {

                // Both lists are converted to the common row type by serializing them to a string
                // and parsing that string again. Job rows are tagged with category "N", which the
                // click, swipe and sort code use to tell them apart from announcements.
                String sMsgList = ItemMsgList.convListToString(mlstItemMsgList);
                alTrack_all.addAll(ItemMsgCenterAll.convStringToList(sMsgList));
            }
            if (type_id_in != null && mlstItemJobNotifyList != null) {

                String sJobNotifyList = ItemJobNotifyList.convListToString(mlstItemJobNotifyList);
                List<ItemMsgCenterAll> lstItem_new = ItemMsgCenterAll.convStringToList(sJobNotifyList);
                for (ItemMsgCenterAll item : lstItem_new) {
                    item.setApp_flag_category("N");
                    item.setIsShowData(true);
                }

                alTrack_all.addAll(lstItem_new);
            }
            // Only the all tab sorts the merged rows. Each row's date is taken from its notify
            // time for job rows or its publish time for announcements, then ItemMsgCenterAll's
            // natural order is applied.
            if (nowMessageTab == null || nowMessageTab == MessageTab.all) {
                if (alTrack_all.size() > 0) {
                    for (ItemMsgCenterAll item : alTrack_all) {
                        if (item.getApp_flag_category().equals("N")) {
                            //工作通知用通知時間排序
                            item.setDate(item.getNotify_dttm());
                        } else {
                            item.setDate(item.getPublish_dttm());
                        }
                    }
                    Collections.sort(alTrack_all);
                }
            }

            // The adapter is created once and bound to the same list object. Later reloads refresh
            // it through setData in showData.
            if (allAdapter == null) {
                allAdapter = new message_center_list_Adapter(this, alTrack_all);
                lvListData.setAdapter(allAdapter);
            }
            setSwipeListView(alTrack_all);
            showData();
        }
    }

    /**
     * Closes the chip container, hands the adapter the full list, reapplies the unread or
     * favourite filter and the feedback filter, then reapplies the search text. triggerDrawerItem
     * returns early for those two filters, so it does not call refresh again and no loop forms.
     */
    private void showData() {
        if (clContainer.getVisibility() == View.VISIBLE) {
            ivClose.performClick();
        }

        allAdapter.setData(alTrack_all);
        if (nowFilterDrawerItem != null) {
            triggerDrawerItem(nowFilterDrawerItem.getIndex());
        }
        if (nowMessageTab == MessageTab.message) {
            if (msgDrawerItem_Message != null) {
                // With byFeedback on the message tab, only rows whose reply state is one of N, P,
                // W or Y stay visible.
                if (msgDrawerItem_Message == MsgDrawerItem.byFeedback) {
                    List<ItemMsgCenterAll> lstItem_All = allAdapter.getData();
                    allAdapter.getDrawerFilter(msgDrawerItem_Message, lstItem_All, "N,P,W,Y");
                }
            }
        }
        runSearchText();
    }

    /**
     * The dot is toggled between visible and invisible. It starts as gone until the first count.
     */
    private void setBadge(TabLayout.Tab tab, boolean isShow) {
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                View tvTabRed = customView.findViewById(R.id.tab_unread_tvTabRed);
                if (isShow) {
                    tvTabRed.setVisibility(View.VISIBLE);
                } else {
                    tvTabRed.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Sets each top tab's unread dot. The all tab adds unread announcements to unread job
     * notifications. The message tab also refreshes the type badges. A tab without a tag falls
     * back to type "1".
     */
    private void setCount() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setCount()");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            MessageTab tabTag;
            if (tab != null) {
                tabTag = (MessageTab) tab.getTag();
            } else {
                tabTag = MessageTab.all;
            }
            int count;
            if (tabTag == MessageTab.all) {
                count = AppUtility.baseDBHelper.getUnreadMessageCount("") + AppUtility.baseDBHelper.getUnreadJobNotifyCount("");
            } else if (tabTag == MessageTab.message) {
                count = AppUtility.baseDBHelper.getUnreadMessageCount("N,I");
                setMessageTypeCount();
            } else if (tabTag == MessageTab.official) {
                count = AppUtility.baseDBHelper.getUnreadMessageCount("S");
            } else {
                String type = tabTag != null ? tabTag.getType() : "1";
                count = AppUtility.baseDBHelper.getUnreadJobNotifyCount(type);
            }
            setBadge(tab, count > 0);
        }
    }

    private void setMessageTypeBadge(TabLayout.Tab tab, boolean isShow) {
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                View tvTabRed = customView.findViewById(R.id.tab_unread_tvTabRed);
                if (isShow) {
                    tvTabRed.setVisibility(View.VISIBLE);
                } else {
                    tvTabRed.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Tab 0 is the "all" type and is counted with an empty name. Every other tab is counted by its
     * own text.
     */
    private void setMessageTypeCount() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMessageTypeCount()");
        for (int i = 0; i < tabs_message.getTabCount(); i++) {
            TabLayout.Tab tab = tabs_message.getTabAt(i);
            String sMsgTypeName = i == 0 ? "" : tab.getText().toString();
            setMessageTypeBadge(tab, AppUtility.baseDBHelper.countMsgKindNameUnRead(sMsgTypeName) > 0);
        }
    }

    /**
     * Rebuilds the type row from the database while tabs_message is disabled, so the selection
     * listener ignores the selections fired by removeAllTabs, addTab and selectTab. The first tab
     * added becomes selected, and a stored name that is still present moves the selection to its
     * tab. Otherwise the position stays 0 and the name is cleared.
     */
    private void setMessageTypeName() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FUN.setMessageTypeName");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMessageTypeName.sMsg_type_name1=" + sMsg_type_name);
        tabs_message.setEnabled(false);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMessageTypeName.tabs_message.setEnabled(false)");
        String sNowSelect = sMsg_type_name;
        List<String> lstMsgTypeName = AppUtility.baseDBHelper.getMessageTypeNameList(msgDrawerItem_Message);
        if (lstMsgTypeName != null && lstMsgTypeName.size() > 0) {
            ll_tabs_message_bg.setVisibility(View.VISIBLE);
            tabs_message.removeAllTabs();
            TabLayout.Tab tabAll = tabs_message.newTab().setText(getResources().getString(MessageTab.all.titleRes));
            tabAll.setCustomView(R.layout.tab_unread);
            if (tabAll.getCustomView() != null) {
                tabAll.getCustomView().findViewById(R.id.tab_unread_tvTabRed).setVisibility(View.GONE);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMessageTypeName.sMsgTypeName=" + tabAll.getText().toString());
            tabs_message.addTab(tabAll);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMessageTypeName.sMsg_type_name2=" + sMsg_type_name);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMessageTypeName.sNowSelect=" + sNowSelect);
            for (String sMsgTypeName : lstMsgTypeName) {
                TabLayout.Tab tab = tabs_message.newTab().setText(sMsgTypeName);
                tab.setCustomView(R.layout.tab_unread);
                if (tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tab_unread_tvTabRed).setVisibility(View.GONE);
                }
                tabs_message.addTab(tab);
                if (!isEmptyString(sNowSelect) && isStringEqualsIgnoreCase(sMsgTypeName, sNowSelect)) {
                    tabs_message.selectTab(tab);
                }
            }
            if (tabs_message.getSelectedTabPosition() == 0) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sMsg_type_name.clear.Position=0");
                sMsg_type_name = "";
            }
        } else {
            ll_tabs_message_bg.setVisibility(View.GONE);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMessageTypeName.tabs_message.setEnabled(true)");
        tabs_message.setEnabled(true);
    }

    /**
     * Removes only the TextView chips from the container, keeping its other children, then adds
     * one chip per type tab with ids from the base upwards and points the Flow helper at those ids
     * so it lays them out. With no type names, the row is hidden instead.
     */
    private void setMessageTypeNameContainer() {
        List<String> lstMsgTypeName = AppUtility.baseDBHelper.getMessageTypeNameList(msgDrawerItem_Message);
        if (lstMsgTypeName != null && lstMsgTypeName.size() > 0) {
            List<View> lstRemove = new ArrayList<>();
            for (int i = 0; i < clContainer.getChildCount(); i++) {
                if (clContainer.getChildAt(i) instanceof TextView) {
                    lstRemove.add(clContainer.getChildAt(i));
                }
            }
            for (View view : lstRemove) {
                clContainer.removeView(view);
            }
            int[] ids = new int[tabs_message.getTabCount()];
            for (int i = 0; i < tabs_message.getTabCount(); i++) {
                ids[i] = iMsg_type_add_idx + i;
                clContainer.addView(createTextView(tabs_message.getTabAt(i).getText().toString(), iMsg_type_add_idx + i));
            }
            flwMain.setReferencedIds(ids);
            return;
        }
        ll_tabs_message_bg.setVisibility(View.GONE);
    }

    /**
     * Wires the list, tabs, swipe and pull-to-refresh behaviour. setView must run first because
     * every listener is attached to a view it binds.
     */
    private void setListener() {
        flNotifications.setOnClickListener(objectClickListener);
        iv_tabs_message_expand.setOnClickListener(objectClickListener);
        ivClose.setOnClickListener(objectClickListener);
        clContainer.setOnClickListener(objectClickListener);

        refreshableView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The pull animation ends at once. Clearing the stored announcement time makes the
                // next message sync a full one, and setTab with true syncs the current tab when
                // the network is available.
                refreshableView.finishRefreshing();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //強制手動重刷
                        appMain.setParam(AppUtility.ParamKey.update_tb_announcement_time_save, "", true, false);
                        setTab(nowMessageTab, true);

                    }
                });
            }
        }, 0);

        // Announcements open message_detail, job notifications are marked read, and the detail is
        // then chosen by notification type: sign, atd, commuting, a schedule-style job, or a task
        // job list.
        lvListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnItemClickListener() position: " + i);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnItemClickListener");

                final ItemMsgCenterAll itemMsgCenterAll = (ItemMsgCenterAll) adapterView.getItemAtPosition(i);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemMsgCenterAll.getJobs_info = " + ItemJobNotifyJobsInfo.convListToString(itemMsgCenterAll.getJobs_info()));

                if (itemMsgCenterAll != null) {
                    String strTitle;

                    // Announcement rows are passed to message_detail through the app cache under
                    // its tag at the next activity level, and only that level is passed in the
                    // intent. Official rows also carry the official tab name, and request code 110
                    // is used.
                    if (!itemMsgCenterAll.getApp_flag_category().equals("N")) {
                        appMain.removeCacheDataByType(message_detail.TAG, false, iActivityLevelNext);

                        List<ItemAppTransation> arLstItem = new ArrayList<>();
                        arLstItem.add(appMain.createTransaction("BUNDLE_Data", ItemMsgCenterAll.convItemToString(itemMsgCenterAll)));
                        appMain.setCacheDataByType(message_detail.TAG, arLstItem, false, iActivityLevelNext);

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        if (itemMsgCenterAll.getMsg_kind_id().equals("S")) {
                            bundle.putString("BUNDLE_MSG_TYPE", MessageTab.official.name());
                        }
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mContext, message_detail.class);
                        startActivityForResult(intent, 110);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemMsgCenterAll != null");

                        if (itemMsgCenterAll.getApp_flag_category().equals("N")) {
                            strTitle = getResources().getString(nowMessageTab.getTitleRes());

                            // The row is marked read in the adapter and in the database, and the
                            // badges are recounted immediately, without a reload.
                            if (!itemMsgCenterAll.getApp_is_read().equalsIgnoreCase("Y")) {
                                allAdapter.setItemRead(i);
                                AppUtility.baseDBHelper.setJobNotifyRead(itemMsgCenterAll.getGuid(), true);
                                setCount();
                            }

                            // Rows with the task type or an empty type open the task job list.
                            // Every other type opens its own detail.
                            if (!itemMsgCenterAll.getType().equals(MessageTab.task.getType()) && !itemMsgCenterAll.getType().equals("")) {
                                if (itemMsgCenterAll.getType().equals(MessageTab.sign.getType())) {
                                    // 待簽核 取得FORM ID 開啟表單

                                    if (itemMsgCenterAll.getDoc_id() > 0) {
                                        String sTabName = getString(MessageTab.sign.getTitleRes());
                                        // nowProcessAction records that a document-detail request
                                        // is pending, and the task reports its result through the
                                        // shared handler.
                                        nowProcessAction = ProcessAction.emGetDocDetail;

                                        mParamGetDocDetail = new ParamGetDocDetail();
                                        mParamGetDocDetail.setId(String.valueOf(itemMsgCenterAll.getDoc_id()));
                                        mParamGetDocDetail.setDoc_type(ParamGetDocList.emDocType.wait.getType_code());
                                        mParamGetDocDetail.setDelegate_for_user_sn(String.valueOf(itemMsgCenterAll.getDelegate_for_user_sn()));

                                        callDataDetailTask(mParamGetDocDetail);
                                    } else {
                                        // 彈窗顯示內容
                                        strTitle = getString(MessageTab.sign.getTitleRes());

                                        // Sign rows without a document id, and atd and commuting
                                        // rows, only show their text content. Empty content shows
                                        // nothing.
                                        if (!isEmptyString(itemMsgCenterAll.getContent())) {
                                            if (alertdig == null || !alertdig.isShowing()) {
                                                alertdig = new ListDialogFactory().createTextDialog(mContext, strTitle, itemMsgCenterAll.getContent(), "", handler_JobsInfo, false);
                                                alertdig.show();
                                            }
                                        }
                                        return;
                                    }
                                } else if (itemMsgCenterAll.getType().equals(MessageTab.atd.getType())) {
                                    // 彈窗顯示內容
                                    strTitle = getString(MessageTab.atd.getTitleRes());

                                    if (!isEmptyString(itemMsgCenterAll.getContent())) {
                                        if (alertdig == null || !alertdig.isShowing()) {
                                            alertdig = new ListDialogFactory().createTextDialog(mContext, strTitle, itemMsgCenterAll.getContent(), "", handler_JobsInfo, false);
                                            alertdig.show();
                                        }
                                    }
                                    return;
                                } else if (itemMsgCenterAll.getType().equals(MessageTab.commuting.getType())) {
                                    // 彈窗顯示內容
                                    strTitle = getString(MessageTab.commuting.getTitleRes());

                                    if (!isEmptyString(itemMsgCenterAll.getContent())) {
                                        if (alertdig == null || !alertdig.isShowing()) {
                                            alertdig = new ListDialogFactory().createTextDialog(mContext, strTitle, itemMsgCenterAll.getContent(), "", handler_JobsInfo, false);
                                            alertdig.show();
                                        }
                                    }
                                    return;
                                } else {
                                    //當event_trigger與target_id有資料時,則直接轉入該job的詳細資料
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "WWWW itemMsgCenterAll.getEvent_trigger():" + itemMsgCenterAll.getEvent_trigger());
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "WWWW itemMsgCenterAll.getTarget_id():" + itemMsgCenterAll.getTarget_id());
                                    strTitle = getString(MessageTab.schedule.getTitleRes());

                                    if (!isEmptyString(itemMsgCenterAll.getContent())) {
                                        if (alertdig == null || !alertdig.isShowing()) {

                                            // A schedule-style row with both an event trigger and
                                            // a target id opens the matching job. If the job is
                                            // not in the local database, a text dialog with the
                                            // launcher is shown instead. A missing trigger or id
                                            // shows plain text.
                                            if (itemMsgCenterAll.getEvent_trigger().isEmpty() || itemMsgCenterAll.getTarget_id().isEmpty()) {
                                                alertdig = new ListDialogFactory().createTextDialog(mContext, strTitle, itemMsgCenterAll.getContent(), "", handler_JobsInfo, false);
                                                alertdig.show();

                                            } else {
                                                ItemJobsInfo jobsinfo = AppUtility.baseDBHelper.getJobInfo(itemMsgCenterAll.getTarget_id());

                                                if (jobsinfo == null) {
                                                    //找不到job時,出現彈窗
                                                    alertdig = new ListDialogFactory().createTextDialogWithLauncher(mContext, strTitle, itemMsgCenterAll.getContent(), "", handler_JobsInfo, false, itemMsgCenterAll.getEvent_trigger(), itemMsgCenterAll.getTarget_id(), mGetResult);
                                                    alertdig.show();
                                                } else {
                                                    // The single row carries the job sn as its key, so
                                                    // handler_JobsInfo can open the job when the row is
                                                    // clicked. Its subject is a JSON array of job id,
                                                    // customer, location and content.
                                                    List<ItemListData> lstItemListData = new ArrayList<>();
                                                    ItemListData item = new ItemListData();
                                                    JSONArray jsonArray = new JSONArray();
                                                    item.setKey(jobsinfo.getJob_sn());
                                                    jsonArray.put(jobsinfo.getJob_id());
                                                    jsonArray.put(jobsinfo.getCust_name());
                                                    jsonArray.put(jobsinfo.getJob_location());
                                                    jsonArray.put(jobsinfo.getJob_content());
                                                    item.setSubject(jsonArray);
                                                    item.setIsSelect(false);
                                                    lstItemListData.add(item);
                                                    if (alertdig == null || !alertdig.isShowing()) {
                                                        alertdig = new ListDialogFactory().buildJobListDialog(message_list.this, strTitle, lstItemListData, handler_JobsInfo, false, 3, false, null, itemMsgCenterAll.getEvent_trigger(), itemMsgCenterAll.getTarget_id(), mGetResult);
                                                        alertdig.show();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    return;
                                }
                            } else {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "jobNotifyListItem != null");

                                strTitle = getString(MessageTab.task.getTitleRes());

                                List<ItemJobNotifyJobsInfo> lstJobsInfo = itemMsgCenterAll.getJobs_info();

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstJobsInfo.size()=" + lstJobsInfo.size());

                                if (lstJobsInfo.size() > 0) {

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJob_sn=" + lstJobsInfo.get(0).getJob_sn());
                                    // When PDF retrieval is on, the first job's form list opens
                                    // directly and no list dialog is shown.
                                    if (isStringEqualsIgnoreCase(itemMsgCenterAll.getIs_retrive_form_pdf(), "Y")) {   //若啟用PDF則不需要用listview顯示
                                        showJobForm(lstJobsInfo.get(0).getJob_sn());
                                    } else {
                                        List<ItemListData> lstItemListData = new ArrayList<>();
                                        boolean hasItem = true;
                                        // The first job decides the row format for all jobs. If it
                                        // has display infos, each job's own display infos are
                                        // used. Otherwise five fields are listed for every job:
                                        // id, time, customer, location and content.
                                        if (lstJobsInfo.get(0).getShowInfos() == null || lstJobsInfo.get(0).getShowInfos().length() == 0) {
                                            hasItem = false;
                                        }

                                        for (int i1 = 0; i1 < lstJobsInfo.size(); i1++) {
                                            ItemListData item = new ItemListData();

                                            JSONArray jsonArray;
                                            if (hasItem) {
                                                jsonArray = lstJobsInfo.get(i1).getShowInfos();
                                            } else {
                                                jsonArray = new JSONArray();
                                                jsonArray.put(lstJobsInfo.get(i1).getJob_id());
                                                jsonArray.put(lstJobsInfo.get(i1).getJobTime());
                                                jsonArray.put(lstJobsInfo.get(i1).getCust_name());
                                                jsonArray.put(lstJobsInfo.get(i1).getJob_location());
                                                jsonArray.put(lstJobsInfo.get(i1).getJob_content());
                                            }
                                            item.setKey(lstJobsInfo.get(i1).getJob_sn());
                                            item.setSubject(jsonArray);
                                            item.setIsSelect(false);
                                            lstItemListData.add(item);

                                        }

                                        if (alertdig == null || !alertdig.isShowing()) {
                                            alertdig = new ListDialogFactory().createSimpleListDialog(message_list.this, strTitle, lstItemListData, handler_JobsInfo, 3);
                                            alertdig.show();
                                        }
                                    }
                                } else {
                                    // A task notification that lists no jobs shows a "not found"
                                    // toast.
                                    showToast(getResources().getString(R.string.msg_task_not_find), Gravity.BOTTOM);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Pull-to-refresh is disabled while a row is being swiped, so the swipe gesture is not
        // taken as a pull.
        lvListData.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                refreshableView.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                refreshableView.setEnabled(true);
            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MessageTab selectedTab = (MessageTab) tab.getTag();

                // Switching tabs drops the drawer filter, the search text and the chosen type name
                // and hides the type row. setTab with false then reloads from the database without
                // syncing.
                filterCancel(false);
                clearSearchText();

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sMsg_type_name.clear.tabs");

                sMsg_type_name = "";

                ll_tabs_message_bg.setVisibility(View.GONE);
                clContainer.setVisibility(View.GONE);
                setTab(selectedTab, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        lvListData.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // After 100 ms, the search bar hides when the first visible row is not row 0 and
                // shows again only when row 0 sits exactly at the top. The row index used is the
                // one captured when the scroll event fired.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 只有列表在最頂端時才顯示搜尋欄
                        int top = -1;
                        View v = lvListData.getChildAt(0);
                        if (v != null) {
                            top = v.getTop();
                        }
                        if (firstVisibleItem > 0) {
                            llsearch_view.setVisibility(View.GONE);
                        } else if (firstVisibleItem == 0 && top == 0) {
                            llsearch_view.setVisibility(View.VISIBLE);
                        }
                    }
                }, 100);
            }
        });

        tabs_message.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tabs_message.onTabSelected");
                // Selections made while the row is disabled during setMessageTypeName are ignored.
                // Tab 0 means all types and clears the name, and any other tab stores its text
                // before refreshing.
                if (tabs_message.isEnabled()) {
                    sMsg_type_name = tab.getText().toString();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tabs_message.onTabSelected.tab=" + sMsg_type_name);

                    if (tab.getPosition() == 0) {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sMsg_type_name.clear.tabs_message");

                        sMsg_type_name = "";
                    }
                    refresh();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
    /**
     * Reapplies the current query after a reload so the list stays filtered. An empty query leaves
     * the full list.
     */
    private void runSearchText() {
        String search = searchView.getQuery().toString();
        if (!isEmptyString(search)) {
            allAdapter.getMessageCenterFilter().filter(search);
        }
    }
    private void setupSearchView() {
        // Typing filters the adapter and closes the chip container. Clearing the text calls
        // showData to restore the full list with the drawer filters. Submitting only hides the
        // keyboard.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "submit:" + text);
                hideSoftInputWindow();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {

                if (allAdapter != null) {
                    if (!isEmptyString(text)) {
                        if (clContainer.getVisibility() == View.VISIBLE) {
                            ivClose.performClick();
                        }
                        allAdapter.getMessageCenterFilter().filter(text);
                    } else {
                        showData();
                    }
                }
                return false;
            }
        });

        // Styles the inner SearchView parts found by their ids and replaces the close button's
        // action with clearSearchText, which also hides the keyboard.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.gray747E8B));
        searchEditText.clearFocus();

        ImageView icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_search));

        ImageView clsButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

        clsButton.setColorFilter(ContextCompat.getColor(mContext, R.color.gray696969)); //设置图标颜色

        clsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchText();
            }
        });
    }
    private void setView() {
        llsearch_view = (LinearLayout) findViewById(R.id.message_list_llsearch_view);
        flNotifications = (FrameLayout) findViewById(R.id.message_list_flNotifications);
        // The notification banner starts hidden. checkPermission and onRequestPermissionsResult
        // show it while the permission is missing.
        flNotifications.setVisibility(View.GONE);
        searchView = (SearchView) findViewById(R.id.message_list_search_view);
        tabs = (TabLayout) findViewById(R.id.message_list_tabs);
        ll_tabs_message_bg = (LinearLayout) findViewById(R.id.message_list_ll_tabs_message_bg);
        tabs_message = (TabLayout) findViewById(R.id.message_list_tabs_message);
        drawer_layout = (DrawerLayout)findViewById(R.id.message_list_main_drawer_layout);
        nav_view = (NavigationView) findViewById(R.id.message_list_main_nav_view);
        View nav_header = nav_view.getHeaderView(0);
        nav_header_title = (TextView) nav_header.findViewById(R.id.message_list_nav_header_title);
        nav_header_subtitle = (TextView) nav_header.findViewById(R.id.message_list_nav_header_subtitle);
        tvLastUpdateTime = (TextView) findViewById(R.id.message_list_tvLastUpdateTime);
        refreshableView = (RefreshableView) findViewById(R.id.message_list_refreshableView);
        refreshableView.setUpLoadString(R.string.refreshview_release_to_refresh);
        refreshableView.setEnabled(true);
        lvListData = (SwipeMenuListView) findViewById(R.id.message_list_lvListData);
        iv_tabs_message_expand = (ImageView)findViewById(R.id.message_list_iv_tabs_message_expand);
        clContainer = (ConstraintLayout)findViewById(R.id.fragment_message_type_container_clContainer);
        ivClose = (ImageView)findViewById(R.id.fragment_message_type_container_ivClose);
        flwMain = (Flow)findViewById(R.id.fragment_message_type_container_flwMain);

        // The bottom menu bar is built for the current node code. onActivityResult rebuilds it
        // after a user change.
        setMenuBar(mContext, sNowNodeCode, false);//功能清單

        setupSearchView();//初始化searchfield 功能
    }

    /**
     * Installs a swipe menu creator for the given rows and a click handler for the swipe actions.
     */
    public void setSwipeListView(final List<ItemMsgCenterAll> lstItem) {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // menu.getViewType() is treated as an index into lstItem, and no menu is built
                // when it is out of range. Job rows get a delete action. Official announcements
                // with kind "S" get a sticky toggle. Other announcements get no menu.
                if (lstItem.size() > 0 && menu.getViewType() < lstItem.size()) {
                    ItemMsgCenterAll item = lstItem.get(menu.getViewType());
                    if ("N".equals(item.getApp_flag_category())) {
                        createMenuDelete(menu);
                    } else {
                        String sMsg_id = item.getMsg_id();
                        if (item.getMsg_kind_id().equals("S")) {
                            // The toggle offers "sticky on" when the message is not yet sticky and
                            // "sticky off" when it is.
                            boolean isSticky = !AppUtility.baseDBHelper.isStickyAnnouncement(sMsg_id);
                            createMenuStickyMsg(menu, isSticky);
                        }
                    }
                }
            }

            private void createMenuDelete(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.swipe_bg_red);
                deleteItem.setWidth(DensityUtility.dp2px(mContext, 95));
                deleteItem.setIcon(R.drawable.ic_swipe_container_delete);
                deleteItem.setTitle(getString(R.string.btnDelete));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
                menu.addMenuItem(deleteItem);
            }

            private void createMenuStickyMsg(SwipeMenu menu, boolean isSticky) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.swipe_bg_blue);
                deleteItem.setWidth(DensityUtility.dp2px(mContext, 95));
                deleteItem.setIcon(isSticky ? R.drawable.ic_swipe_container_sticky : R.drawable.ic_swipe_container_sticky_canceled);
                int resId = isSticky ? R.string.message_center_sticky_toggle_on : R.string.message_center_sticky_toggle_off;
                deleteItem.setTitle(message_list.this.getString(resId));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lvListData.setMenuCreator(creator);

        // step 2. listener item click event
        lvListData.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The action is identified by comparing its title with the two sticky strings. Any
                // other title is treated as delete, which needs a non-empty guid and otherwise
                // shows a parameter error.
                String title = menu.getMenuItem(index).getTitle();
                ItemMsgCenterAll item = (ItemMsgCenterAll) allAdapter.getItem(position);
                if (title.equals(getString(R.string.message_center_sticky_toggle_on))) {
                    AppUtility.baseDBHelper.setMessageSticky(item.getMsg_id(), true);
                    refresh();
                } else if (title.equals(getString(R.string.message_center_sticky_toggle_off))) {
                    AppUtility.baseDBHelper.setMessageSticky(item.getMsg_id(), false);
                    refresh();
                } else {
                    String itemGUID = item.getGuid();
                    if (!isEmptyString(itemGUID)) {
                        AppUtility.baseDBHelper.deleteJobNotifyByGuid(item.getGuid());
                        refresh();
                    } else {
                        showToast(getString(R.string.err_msg_param_error));
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Swipe item: " + ItemMsgCenterAll.convItemToString(item));
                return false;
            }
        });

        if (allAdapter != null) {
            lvListData.setAdapter(allAdapter);
        }
    }
    /**
     * Does nothing while logged out apart from hiding the keyboard. A null tab falls back to task
     * when the schedule node is defined, otherwise to all. The drawer menu is rebuilt for the tab.
     * A sync runs only with a network connection and isAutoUpdate true, and otherwise refresh
     * reads the database.
     */
    final void setTab(MessageTab selectedTab, boolean isAutoUpdate) {

        if (isLogined()) {
            MessageTab tab;
            if (!isDefNode_Sche) {
                tab = MessageTab.all;
            } else {
                tab = MessageTab.task;
            }

            if (selectedTab == null) {
                nowMessageTab = tab;
                selectedTab = tab;
            } else {
                nowMessageTab = selectedTab;
            }
            addNavView();
            if (chkNetStatus() && isAutoUpdate) {
                /* 各自需要的資料更新 */
                switch(selectedTab) {
                    case message:
                    case official:
                        callDataListTask(DataTask.message);
                        break;
                    case task:
                    case sign:
                    case atd:
                    case commuting:
                    case schedule:
                        callDataListTask(DataTask.task);
                        break;
                    case all:
                    default:
                        /* 全部資料更新 */
                        callDataListTask(DataTask.all);
                        break;
                }//end switch
            } else {
                refresh();
            }
        }
        hideSoftInputWindow();
    }

    /**
     * This marks which asynchronous detail request is pending. It is set to emGetDocDetail before
     * a document-detail fetch for a sign notification.
     */
    public enum ProcessAction {
        emNone,
        emGetDocDetail;
    }

    /**
     * Applies a drawer entry by its id. The official and all tabs fall through into the message
     * case, keeping the official preference key, while message uses its own key. Help, unread and
     * favourite return without a reload. Sort entries are stored and then refresh runs. The job
     * tabs handle favourite, delete-all and help, and ignore everything else.
     */
    private void triggerDrawerItem(int which) {

        MsgDrawerItem newItem = null;

        AppUtility.ParamKey leadingKey = null;
        switch (nowMessageTab) {
            case official:
            case all:
                leadingKey = AppUtility.ParamKey.order_message_official_save;
            case message: {
                if (leadingKey == null) {
                    leadingKey = AppUtility.ParamKey.order_message_message_save;
                }

                if (which == MsgDrawerItem.help.getIndex()) {
                    showHelp(AppUtility.emHelpType.Message);//show App help
                    return;
                }
                if (which == MsgDrawerItem.filter_unread.getIndex()) {  //未讀
                    newItem = MsgDrawerItem.filter_unread;
                    nowFilterDrawerItem = MsgDrawerItem.filter_unread;
                    allAdapter.getDrawerFilter(nowFilterDrawerItem, alTrack_all, "Y");
                    filterCancel(true, getString(newItem.getTitleRes()));
                    return;
                } else if (which == MsgDrawerItem.filter_my_favorite.getIndex()) {  //最愛
                    newItem = MsgDrawerItem.filter_my_favorite;
                    nowFilterDrawerItem = MsgDrawerItem.filter_my_favorite;
                    allAdapter.getDrawerFilter(nowFilterDrawerItem, alTrack_all, "Y");
                    filterCancel(true, getString(newItem.getTitleRes()));
                    return;
                } else if (which == MsgDrawerItem.byDate.getIndex()) {
                    newItem = MsgDrawerItem.byDate;
                } else if (which == MsgDrawerItem.byPriority.getIndex()) {//優先度
                    newItem = MsgDrawerItem.byPriority;
                } else if (which == MsgDrawerItem.byTitle.getIndex()) {//訊息類別
                    newItem = MsgDrawerItem.byTitle;
                } else if (which == MsgDrawerItem.byFeedback.getIndex()) {//訊息回覆
                    newItem = MsgDrawerItem.byFeedback;
                }
                break;
            }
            case task:
            case schedule:
            case atd:
            case commuting:
            case sign: {
                if (which == MsgDrawerItem.filter_my_favorite.getIndex()) {//最愛
                    newItem = MsgDrawerItem.filter_my_favorite;
                    nowFilterDrawerItem = MsgDrawerItem.filter_my_favorite;
                    allAdapter.getDrawerFilter(nowFilterDrawerItem, alTrack_all, "Y");
                    filterCancel(true, getString(newItem.getTitleRes()));
                    return;
                } else if (which == MsgDrawerItem.del_all.getIndex()) {//	全部刪除
                    delAllTakMessage();
                    return;
                } else if (which == MsgDrawerItem.help.getIndex()) {
                    showHelp(AppUtility.emHelpType.Message);//show App help
                    return;
                }
                return;
            }
            default: {
                return;
            }
        }

        // Only the official and message tabs keep the sort order in a field. The all tab still
        // persists it under the official key. For example, choosing id 3 on the official tab
        // stores "byPriority" and reloads the list in that order.
        if (newItem != null) {
            switch (nowMessageTab) {
                case official:
                    msgDrawerItem_Official = newItem;
                    break;
                case message:
                    msgDrawerItem_Message = newItem;
                    break;
                default:
                    break;
            }
            appMain.setParam(leadingKey, String.valueOf(newItem), true, false);
        }
        refresh();
    }

    /**
     * Shows the next queued dialog when logged in and no alertDialog is visible, removing it from
     * the queue first. The crash-save dialog calls this again when dismissed, which walks the
     * queue. Once the queue is empty, the password reminder is shown with the user's expiry-days
     * permission value.
     */
    private void callDialogProcess() {
        TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(verbose,TAG,"callDialogProcess");
        if (lstShowDialog!= null && lstShowDialog.size() > 0){
            TraceUtility.traceData(verbose,TAG,"lstShowDialog.size()=" + lstShowDialog.size());
            if (alertDialog != null){
                TraceUtility.traceData(verbose,TAG,"alertDialog.isShowing()=" + alertDialog.isShowing());
            }
            if (!appMain.systemSettings.getLoginFlag().equalsIgnoreCase("Y")){
                TraceUtility.traceData(verbose,TAG,"未登入不處理");
            } else{
                if (alertDialog == null || alertDialog.isShowing() == false){
                    emShowDialog showDialog = lstShowDialog.get(0);
                    lstShowDialog.remove(showDialog);
                    switch (showDialog){
                        case noCNPushPower:
                            showCNPushDisableDialog();
                            break;
                        case haveFormCrashSave:
                            checkFormCrashSave();
                            break;
                        default:
                            break;
                    }
                }
            }
        } else{
            showPwRemideDialog(getUserPermissionValue(ItemPermission.PermissionKey.upw_expiry_days));
        }
    }

    /**
     * Back leaves the application through AppUtility.EndApp instead of only closing this screen.
     * Returning true marks the event as handled.
     */
    @Override
    protected boolean handleBackPressed() {
        AppUtility.EndApp(this, true);
        return true;
    }
    /**
     * Reacts to the result code of the child screen. 450 reloads. 998 without a login resets to
     * the all tab, cancels the syncs and stops the timer. 996 rebuilds everything for a possibly
     * new user. 995 and 999 go straight to the parent. Otherwise the screen syncs when its data is
     * more than ten minutes old.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.requestCode=" + String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.resultCode=" + String.valueOf(resultCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.TAG=" + TAG);

        switch (resultCode) {
            case 450:
                refresh();
                break;
            case 998:
                if (!appMain.systemSettings.getLoginFlag().equalsIgnoreCase("Y")) {
                    nowMessageTab = MessageTab.all;
                    if (jobNotifyListNewTask != null) {
                        jobNotifyListNewTask.cancel(true);
                    }
                    if (jobsInfoTask != null) {
                        jobsInfoTask.cancel(true);
                    }
                    if (messageListTask != null) {
                        messageListTask.cancel(true);
                    }
                    stopTimer();
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                break;
            case 996: {
                if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    boolean isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    if (isUserChange) {
                        nowMessageTab = MessageTab.all;
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", "isUserChange=" + isUserChange);
                    }
                }

                // After a login, the timer, node definitions, menu bar and tabs are rebuilt in
                // that order, because initData hides tabs by the node flags that setNodeDefine
                // sets.
                setTimerJob(false);

                setNodeDefine();
                // The login's node tree decides the bottom bar's nodes.
                setMenuBar(mContext, sNowNodeCode, false);

                initData();
                break;
            }
            case 995:
            case 999:
                super.onActivityResult(requestCode, resultCode, data);
                return;

            default:
                break;
        }

        // Empty stored times fall back to a fixed old default, so the age check below treats them
        // as stale.
        String sDate_username_account_type = appMain.getParam(AppUtility.ParamKey.update_tb_announcement_time_save, false);
        if (isEmptyString(sDate_username_account_type)) {
            sDate_username_account_type = "1999-12-31 00:00:00";//預設資料
        }
        String report_code_time_save = appMain.getParam(AppUtility.ParamKey.update_tb_m_task_time_new_save, false);
        if (isEmptyString(report_code_time_save)) {
            report_code_time_save = "1999-12-31 00:00:00";//預設資料
        }
        // The all tab uses the later of the two times, job tabs use the task time, and the message
        // and official tabs keep the announcement time.
        if (nowMessageTab == MessageTab.all) {
            //以較新的為判斷
            if (DateTimeUtility.compareDateTime(sDate_username_account_type, report_code_time_save) <= 0) {
                sDate_username_account_type = report_code_time_save;
            }
        } else if (nowMessageTab != MessageTab.official && nowMessageTab != MessageTab.message) {
            sDate_username_account_type = report_code_time_save;
        }
        // A difference over 600000 ms counts as stale. For example, a sync at 10:00:00 checked at
        // 10:12:00 gives 720000 ms, so setTab syncs the current tab.
        long report_code_time_saveLong = DateTimeUtility.parseDate(sDate_username_account_type, "yyyy-MM-dd HH:mm:ss").getTime();

        // 超過10分鐘則更新
        if (600000L < (new Date().getTime() - report_code_time_saveLong)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sDate: " + sDate_username_account_type);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Over 10 minutes, update " + nowMessageTab.name());
            setTab(nowMessageTab, true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list_main);
        TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(verbose, TAG, "onCreate");

        appMain = (AppMain) getApplicationContext();
        mContext = this;
        intent = this.getIntent();
        bundle = this.getIntent().getExtras();
        // The async task helper reports through handler. All sync and detail tasks are created
        // from it.
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);

        // Saved state is restored before initData, which reads isSysRecovery, the tab and the sort
        // orders.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        AppUtility.setMainActivity(message_list.this.getLocalClassName());

        strTitle = getResources().getString(R.string.attend_notice_title);
        initHeadBar(objectClickListener, R.string.attend_notice_title, true, true);
        // Starts with no filter, so the head bar shows the default title and the left button is
        // hidden.
        filterCancel(false);//取消篩選

        // These broadcasts trigger a sync while logged in. The receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("JobRefresh");
        filter.addAction("MessageRefresh");
        filter.addAction("flowform");
        filter.addAction("AtdRefresh");
        filter.addAction("BC_CommutingRefresh");

        // From API 33 the receiver is registered as not exported, so only broadcasts sent within
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, filter);
        }

        // The sync guards are reset and the reload need is read before any tab is set, and the
        // views and listeners exist before initData uses them.
        initItem();

        setView();
        setListener();

        /*
        接收push變數值
        */
        if (bundle != null) {
            // Push extras are read before initData, which acts on push_type and push_Job_sn.
            if (bundle.containsKey("BUNDLE_PUSH_TYPE")) {
                push_type = bundle.getString("BUNDLE_PUSH_TYPE");
            }
            if (bundle.containsKey("BUNDLE_FORM_ID")) {
                push_form_id = bundle.getString("BUNDLE_FORM_ID");
            }
            if (bundle.containsKey("BUNDLE_DOC_ID")) {
                push_doc_id = bundle.getString("BUNDLE_DOC_ID");
            }
            if (bundle.containsKey("BUNDLE_JOB_SN")) {
                push_Job_sn = bundle.getString("BUNDLE_JOB_SN");
            }
            if (bundle.containsKey("BUNDLE_JOB_NOTIFY_GUID")) {
                push_notify_guid = bundle.getString("BUNDLE_JOB_NOTIFY_GUID");
            }
            if (bundle.containsKey("BUNDLE_LOGIN_INFO")) {
                strLLoginInfo_p = bundle.getString("BUNDLE_LOGIN_INFO");
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getIsLoginSucc()=" + getIsLoginSucc());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery=" + isSysRecovery);
        // With a login flag of "Y", a recovered or normal start runs the timer and initData.
        // Otherwise the login screen is started, and the result comes back through
        // onActivityResult.
        if (isSysRecovery) {
            if (appMain.systemSettings.getLoginFlag().equalsIgnoreCase("Y")) {
                setTimerJob(false);
                initData();
            } else {
                startLogin(mContext, "", false, strLLoginInfo_p);
            }
        } else {
            if (appMain.systemSettings.getLoginFlag().equalsIgnoreCase("N")) {
                startLogin(mContext, "", false, strLLoginInfo_p);
            } else {
                setTimerJob(false);
                initData();
            }
        }
    }


    /**
     * Cancels the three syncs, closes the sticky dialog, interrupts the worker threads, stops the
     * timer and unregisters the receiver registered in onCreate before the async helper is
     * released.
     */
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        if (jobNotifyListNewTask != null) {
            jobNotifyListNewTask.cancel(true);
        }

        if (jobsInfoTask != null) {
            jobsInfoTask.cancel(true);
        }

        if (messageListTask != null) {
            messageListTask.cancel(true);
        }

        if (rateDialog != null && rateDialog.isDialogShowing()) {
            clearJobsInfoStickyRateDialog();
            rateDialog.closeDialog();
        }

        //內部函式
        if (Thread_JobsInfo != null) {
            Thread_JobsInfo.interrupt();
        }

        if (mThread_Action != null) {
           mThread_Action.interrupt();
        }

        stopTimer();
        unregisterReceiver(mReflushReceiver);
        appAsyncTask.setRelease();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    /**
     * While logged in, a visible notification banner triggers a new permission check. A stored
     * change flag of "Y" is cleared and queues the push-power dialog, which appears at the next
     * callDialogProcess.
     */
    @Override
    public void onResume() {
        TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(verbose, TAG + ".onResume", "onResume");
        TraceUtility.traceData(verbose, TAG + ".onResume", "isLogined=" + isLogined());

        if (isLogined()) {
            if (flNotifications != null && flNotifications.getVisibility() == View.VISIBLE) {
                checkPermission();
            }

            TraceUtility.traceData(verbose, TAG, "isNoPermission =" + checkNoPermission_WithCNPush(this));
            {
                boolean isChange = appMain.getParam(AppUtility.ParamKey.setting_is_cn_push_permission_change_save, false).equalsIgnoreCase("Y");
                TraceUtility.traceData(verbose, TAG, "isChange =" + isChange);

                if (isChange) { // 更改過要提醒
                    appMain.setParam(AppUtility.ParamKey.setting_is_cn_push_permission_change_save, "N", true, false);//註記已經顯示過, 後續登入不要再顯示
                    lstShowDialog.add(emShowDialog.noCNPushPower);
                }
            }
        }

        super.onResume();
    }


	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);

        // The flag is always written as true here, so getCacheData marks any rebuilt activity as a
        // recovery.
        savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);
        savedInstanceState.putBoolean(BUNDLE_IsProcPushAction, isProcPushAction);

        if (nowMessageTab != null) {
            savedInstanceState.putString("BUNDLE_CURRENT_PAGE", nowMessageTab.toString());
        }
        if (msgDrawerItem_Official != null) {
            savedInstanceState.putString(BUNDLE_OFFICIAL_ORDER_PREFERENCE, msgDrawerItem_Official.toString());
        }
        if (msgDrawerItem_Message != null) {
            savedInstanceState.putString(BUNDLE_MESSAGE_ORDER_PREFERENCE, msgDrawerItem_Message.toString());
        }
        // Enum values are saved with toString, which for these enums is the constant name that
        // getCacheData passes to valueOf. An empty type name is not saved at all.
        if (!isEmptyString(sMsg_type_name)) {
            savedInstanceState.putString(BUNDLE_MSG_TYPE_NAME, sMsg_type_name);
        }
    }

	
    /**
     * For the notification request code, denied POST_NOTIFICATIONS entries are joined with
     * AppConfig.strDOT to build the list of missing permissions. Any permission for which the
     * system would not show a rationale sets the re-check flag. An empty result array counts as a
     * denial. The banner and the dialog follow from that list.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onRequestPermissionsResult.permissions = " + Arrays.toString(permissions));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onRequestPermissionsResult.grantResults = " + Arrays.toString(grantResults));

        switch (requestCode) {
            // The code used by checkPermission.
            case AppConfig.ID_NOTIFICATIONS: {
                String noPermissionsNotificationList = "";
                boolean reCheckNotificationPermission = false;
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.POST_NOTIFICATIONS) && grantResult != PackageManager.PERMISSION_GRANTED) {
                            noPermissionsNotificationList += (isEmptyString(noPermissionsNotificationList) ? "" : AppConfig.strDOT) + permissions[i];
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            reCheckNotificationPermission = true;
                        }
                    }
                }

                if (permissions != null && permissions.length == 0) {
                    noPermissionsNotificationList = Manifest.permission.POST_NOTIFICATIONS;
                    reCheckNotificationPermission = true;
                }
                if (isEmptyString(noPermissionsNotificationList)) {
                    flNotifications.setVisibility(View.GONE);
                } else {
                    flNotifications.setVisibility(View.VISIBLE);
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Notifications), noPermissionsNotificationList, false, reCheckNotificationPermission);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

    }
    /**
     * Checks POST_NOTIFICATIONS only on API 33 and above. On first use it stores "N", requests the
     * permission and returns an empty string, and the answer arrives in
     * onRequestPermissionsResult. Later calls return the missing name for the caller to explain. A
     * granted permission, or an older API, hides the banner and returns an empty string.
     */
    private String checkPermission() {
        String noPermissionsNotificationList = "";
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                noPermissionsNotificationList += (isEmptyString(noPermissionsNotificationList) ? "" : AppConfig.strDOT) + Manifest.permission.POST_NOTIFICATIONS;
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        if (!permissions.isEmpty()) {
            flNotifications.setVisibility(View.VISIBLE);
            boolean isSettingShow = !isStringEqualsIgnoreCase(appMain.getParam(AppUtility.ParamKey.setting_post_permission_save, false), "N");
            if (isSettingShow) {
                appMain.setParam(AppUtility.ParamKey.setting_post_permission_save, "N", true, false);
                if (!permissions.isEmpty()) {
                    ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), AppConfig.ID_NOTIFICATIONS);
                    return "";
                }
            }
        } else {
            appMain.setParam(AppUtility.ParamKey.setting_post_permission_save, "N", true, false);
            flNotifications.setVisibility(View.GONE);
        }
        return noPermissionsNotificationList;
    }

    /**
     * Ignored while logged out. The job, flow-form, attendance and commuting broadcasts sync task
     * data only when setJobInfoRefreshIsRunning returns true. A message broadcast always syncs
     * announcements.
     */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"mReflushReceiver.onReceive");
            if (isLogined()){
                if ("JobRefresh".equals(intent.getAction())) {
                    if (setJobInfoRefreshIsRunning()) {
                        callDataListTask(DataTask.task);
                    }
                }else if ("flowform".equals(intent.getAction())) {
                    if (setJobInfoRefreshIsRunning()) {
                        callDataListTask(DataTask.task);
                    }
                } else if ("AtdRefresh".equals(intent.getAction())) {
                    if (setJobInfoRefreshIsRunning()) {
                        callDataListTask(DataTask.task);
                    }
                }  else if ("MessageRefresh".equals(intent.getAction())) {
                    callDataListTask(DataTask.message);
                }  else if ("BC_CommutingRefresh".equals(intent.getAction())) {
                    if (setJobInfoRefreshIsRunning()) {
                        callDataListTask(DataTask.task);
                    }
                }

            }
			
        }
    };

    /**
     * Shows a warning when the crash cache holds an entry with tid BUNDLE_FORM_CRASH_CACHE_DATA,
     * using the form position it contains. Confirming the warning, or finding no entry, releases
     * the guard and moves on to the next queued dialog.
     */
    private void checkFormCrashSave() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "checkFormCrashSave");
        if (isCheckFormCrashSave == false) {
            isCheckFormCrashSave = true;
        } else {
            return;
        }

        List<ItemAppTransation> lstTemp = appMain.getCacheDataByCode(ItemAppCacheData.TypeForCDData.crash);
        ItemAppFormTempData itemAppFormTempData = null;

        if (lstTemp != null && lstTemp.size() > 0) {
            for (ItemAppTransation item : lstTemp) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")) {
                    itemAppFormTempData = ItemAppFormTempData.convStringToItem(item.getTdata());
                    break;
                }
            }
        }

        if (itemAppFormTempData != null) {
            appMain.getCacheCount(ItemAppCacheData.TypeForCDData.crash.getCode(), "N");
            String msg = getResources().getString(R.string.msg_form_abnormal_close_alarm, itemAppFormTempData.getTemp_data_position());
            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
            myAlertDialog.setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert).setMessage(msg).setPositiveButton(R.string.btnSure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isCheckFormCrashSave = false;
                            alertDialog.dismiss();
                            callDialogProcess();
                        }
                    });
            myAlertDialog.setCancelable(false);
            alertDialog = myAlertDialog.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        } else {
            isCheckFormCrashSave = false;
            callDialogProcess();
        }
    }

    /**
     * Opens the form list of one job, marked as coming from a task message, with request code 110.
     */
    private void showJobForm(final String sJobSn) {
        mThread_Action = new Thread() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_JOBSN", sJobSn);
                bundle.putBoolean("BUNDLE_P_IS_FROM_TASK_MESSAGE", true);
                intent.putExtras(bundle);
                intent.setClass(message_list.this, schedule_detail_form_list.class);
                startActivityForResult(intent, 110);
            }
        };
        mThread_Action.start();
    }

    /**
     * Picks the detail screen from the form id, stores the document detail in the app cache under
     * that screen's tag at the next activity level and then launches it. The form-id lists appear
     * twice, once for the cache tag and once for the screen class, and must stay identical so the
     * screen finds its data.
     */
    final void showSignDetail(final ParamGetDocDetail mParamGetDocDetail, final InfoGetDocDetail mInfoGetDocDetail) {
        final String sFormID = mInfoGetDocDetail.getForm_info().getForm_id();
        Thread Thread_UploadForm = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV") || sFormID.equalsIgnoreCase("JDCAttendanceOT")) {
                    appMain.removeCacheDataByType(signing_detail_JDCAttendance.logTag, false, iActivityLevelNext);
                    List<ItemAppTransation> arLstItem = new ArrayList<>();
                    arLstItem.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.setCacheDataByType(signing_detail_JDCAttendance.logTag, arLstItem, false, iActivityLevelNext);
                } else if (sFormID.equalsIgnoreCase("SysForm_AtdLvApply")
                        || sFormID.equalsIgnoreCase("SysForm_AtdLvAdjust")
                        || sFormID.equalsIgnoreCase("SysForm_AtdEwAdjust")
                        || sFormID.equalsIgnoreCase("SysForm_AtdEwAdjustMulti")
                        || sFormID.equalsIgnoreCase("SysForm_AtdOtApply")
                        || sFormID.equalsIgnoreCase("SysForm_atdAnnualLvApply_TGL")
                        || sFormID.equalsIgnoreCase("SysForm_AtdLvAttUpload")
                        || sFormID.equalsIgnoreCase("SysForm_AtdShiftApply")
                ) {
                    appMain.removeCacheDataByType(atd_signing_form_view.logTag, false, iActivityLevelNext);
                    List<ItemAppTransation> arLstItem = new ArrayList<>();
                    arLstItem.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.setCacheDataByType(atd_signing_form_view.logTag, arLstItem, false, iActivityLevelNext);
                } else if (sFormID.equalsIgnoreCase("SysForm_AdjMiles")
                        || sFormID.equalsIgnoreCase("SysForm_MilesPayment")
                        || sFormID.equalsIgnoreCase("SysForm_MilesPayment2")
                        || sFormID.equalsIgnoreCase("SysForm_MilesLocAdj")
                        || sFormID.equalsIgnoreCase("SysForm_MilesAddLoc")
                ) {
                    appMain.removeCacheDataByType(MilForm.TAG, false, iActivityLevelNext);
                    List<ItemAppTransation> arLstItem = new ArrayList<>();
                    arLstItem.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.setCacheDataByType(MilForm.TAG, arLstItem, false, iActivityLevelNext);
                } else {
                    appMain.removeCacheDataByType(signing_detail.TAG, false, iActivityLevelNext);
                    List<ItemAppTransation> arLstItem = new ArrayList<>();
                    arLstItem.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.setCacheDataByType(signing_detail.TAG, arLstItem, false, iActivityLevelNext);
                }

                final Intent mIntentApproval = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("BUNDLE_IS_LOCK", false);
                bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", false); // 從外部進來開放所有按鈕使用
                // Every target opens unlocked on the wait-sign tab, with the serialized request
                // parameters, so it can reload the document itself.
                bundle.putInt("BUNDLE_P_TAB_ID", signing_list.SignTab.WaitSign.ordinal());
                bundle.putString("BUNDLE_P_DETAIL_PARAM", ParamGetDocDetail.convItemToString(mParamGetDocDetail));

                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);/** 指定放到哪個暫存裡 */
                // Attendance-form and miles-form screens also receive the form id as their report
                // code. The miles screen additionally hides its top bar.
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV") || sFormID.equalsIgnoreCase("JDCAttendanceOT")) {/** 門禁 */
                    mIntentApproval.setClass(message_list.this, signing_detail_JDCAttendance.class);
                } else if (sFormID.equalsIgnoreCase("SysForm_AtdLvApply")
                        || sFormID.equalsIgnoreCase("SysForm_AtdLvAdjust")
                        || sFormID.equalsIgnoreCase("SysForm_AtdEwAdjust")
                        || sFormID.equalsIgnoreCase("SysForm_AtdEwAdjustMulti")
                        || sFormID.equalsIgnoreCase("SysForm_AtdOtApply")
                        || sFormID.equalsIgnoreCase("SysForm_atdAnnualLvApply_TGL")
                        || sFormID.equalsIgnoreCase("SysForm_AtdLvAttUpload")
                        || sFormID.equalsIgnoreCase("SysForm_AtdShiftApply")) {
                    bundle.putString("BUNDLE_REPORT_CODE", sFormID);
                    mIntentApproval.setClass(message_list.this, atd_signing_form_view.class);
                } else if (sFormID.equalsIgnoreCase("SysForm_AdjMiles")
                        || sFormID.equalsIgnoreCase("SysForm_MilesPayment")
                        || sFormID.equalsIgnoreCase("SysForm_MilesPayment2")
                        || sFormID.equalsIgnoreCase("SysForm_MilesLocAdj")
                        || sFormID.equalsIgnoreCase("SysForm_MilesAddLoc")
                ) {/** 行動記錄調整 */
                    bundle.putString("BUNDLE_REPORT_CODE", sFormID);
                    bundle.putBoolean("BUNDLE_IS_TOP_BAR_HIDDEN", true);
                    mIntentApproval.setClass(message_list.this, MilForm.class);
                } else {
                    mIntentApproval.setClass(message_list.this, signing_detail.class);
                }
                mIntentApproval.putExtras(bundle);
                // The screen starts and the loader closes on the UI thread, after the cache has
                // been written by the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(mIntentApproval, AppConfig.ID_SIGNING_DETAIL);
                        closeLoading();
                    }
                });
            }
        };
        Thread_UploadForm.start();
    }

    /**
     * Serializes the parameters into a single string and runs the document-detail task with its
     * own dialog type. The result returns through the handler that appAsyncTask was built with.
     */
    final void callDataDetailTask(ParamGetDocDetail entity) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDataDetailTask");
        String[] params = new String[]{ParamGetDocDetail.convItemToString(entity)};

        procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);
        procFlowFormDataTask.execute(params);
    }

    private void filterCancel(boolean isFilter) {
        filterCancel(isFilter, "");
    }

    /**
     * true shows the filter name as the title and makes the left button visible, keeping the
     * current filter. false restores the default title, hides the button and forgets the filter,
     * so showData no longer reapplies it.
     */
    private void filterCancel(boolean isFilter, String sTitle) {
        if (isFilter) {
            tvHeadTitle.setText(sTitle);
            rlLeft.setVisibility(View.VISIBLE);
            return;
        }
        tvHeadTitle.setText(getResources().getString(R.string.attend_notice_title));
        rlLeft.setVisibility(View.INVISIBLE);
        nowFilterDrawerItem = null;
    }

}
