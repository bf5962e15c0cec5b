/*
 * Shows attendance schedules in an embedded WebView, in one of two query modes: one user's month,
 * or several chosen users on one day. Every query ends in loadWebPage, which builds a signed POST
 * body from the live query fields and posts it to one of two server pages. The slide-down query
 * panel edits a separate set of cache fields (cacheDate, cacheUserSn, cacheUserName), and these
 * become the live query only when the query button copies them over. User lists arrive from an
 * async task through asyncHandler and go to a separate picker activity through the app-wide cache;
 * the picker's answer comes back in onActivityResult. When the activity is recreated,
 * onSaveInstanceState and saveCacheWhenSystemRelease store the state, onCreate reads it back, and
 * initData uses isSysDestroy to choose between restoring and starting fresh.
 */
package com.zallalio.servicejdc.app.atd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUserList;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.dialog.ParamSigner;

/**
 * Extends AppBaseActivity. Members used here without a declaration, such as rlRight, sNowNodeCode,
 * iActivityLevel, iActivityLevelNext, showLoading, goBack, reLoginBack and getUrlParamString, are
 * inherited from that class or its parents.
 */
@SuppressLint("InflateParams")
@SuppressWarnings("ResultOfMethodCallIgnored")
public class atd_schedule_view extends AppBaseActivity {
    /**
     * Serves as the trace tag and also as the key under which this screen stores its lists in the
     * app cache, so the save and restore paths depend on it not changing.
     */
    private static final String TAG = "atd_schedule_view";

    /**
     * Holds the Intent that launched this screen. Both the head-bar back button and
     * handleBackPressed pass it to goBack.
     */
    private Intent i = null;
    private Bundle bundle;
    private AppMain appMain;

    private ImageView ivSignle;
    private ImageView ivMutli;

    private TextView tvTime;
    private TextView tvUser;
    private TextView tvDate;
    private TextView tvWeek;
    private LinearLayout llTime;

    /**
     * Holds the year for the single-user month page. It is kept as an int, while month is a string
     * so that it keeps its leading zero, for example "07".
     */
    private int year;
    private String month;
    /**
     * date is the day for the multi-user page, in yyyy-MM-dd form. dateYM is the yyyy-MM month
     * picked for the single-user page. year and month are always derived from one of these two.
     */
    private String date, dateYM;
    /**
     * Identifies the user shown in single mode. It starts as the logged-in user and is replaced by
     * a single-select pick in onActivityResult.
     */
    private String userSn, userName;
    //----------查詢資料---------------------------
    private String cacheDate, cacheUserSn = "", cacheUserName = "";
    /**
     * Holds the live multi-user query: serials and names joined by AppConfig.strDOT. They are
     * empty strings until the query button copies the cache fields into them.
     */
    private String queryUserSn = "", queryUserName = "";

    private LinearLayout llQuery, llQueryParam;
    private ImageView ivSearch, ivClose, ivAdd;
    private Button btnQuery;
    /**
     * edtQuery_Hr shows the chosen names as its text and keeps the matching serials in its
     * R.id.tag_Multi tag. openUserSelect reads that tag to preselect users.
     */
    private EditText edtQuery_Date, edtQuery_Hr;

    private RefreshableWebView refreshableWebView;
    private WebView webView;
    private ProgressBar pbProgress;

    /**
     * Read from the launching intent's extras. When true, it forces canQueryOthers off, so the
     * screen stays on the viewer's own schedule.
     */
    boolean isQuerySelf = false;

    /**
     * True only after the activity is recreated from a saved Bundle. clearSystemReleaseCache
     * resets it at the end of initData, so it affects only the first load.
     */
    private boolean isSysDestroy = false;
    /**
     * Set by the clear-icon touch on edtQuery_Hr so that the click which follows does not open the
     * picker. It is reset at the end of onClick once the click passes the timing check.
     */
    private boolean blnSuppressClick = false;
    private boolean pendingReload = false;
    /**
     * Combines the atd_schedule_can_qry_others permission with the intent's self-query flag. When
     * false, the mode buttons are hidden and the tvUser click is never wired.
     */
    private boolean canQueryOthers;

    /**
     * True while the query panel is open. It is saved in the Bundle, so after recreation
     * loadWebPage can reopen the panel.
     */
    private boolean toggleMode;

    private Context context;
    private AlertDialogHelper alertDialogHelper;
    /**
     * Async work created from this object reports back as messages to asyncHandler. onDestroy
     * releases it.
     */
    private AppAsyncTask asyncTask;
    /**
     * One reference is shared by the date pickers and the form list dialog. A non-null dialog that
     * is still showing stops a second one from opening.
     */
    private Dialog dialog;

    /**
     * Tracks the highest progress reported so far for the current main-page load. onPageStarted
     * resets it to 10, and below 100 it only moves forward, so the bar never jumps back.
     */
    private int progress = 5; // 目前進度 讓它一開始就先跑個5%
    /**
     * The view whose tag seeds the picker's preselection. Null means single-select. openUserSelect
     * clears it after every use.
     */
    private View viewPending = null;
    /**
     * The main URL of the current load. The WebView callbacks compare against it, ignoring case,
     * to tell main-frame events from subresource events. It is set to empty when there is no
     * network.
     */
    private String url = "";
    /**
     * The form-encoded body of the last POST, rebuilt from the signed parameter list on every
     * load.
     */
    String urlParams = "";

    /**
     * getSignle and getMutli name the two page modes. getUser marks that a relogin should resume
     * by fetching the user list rather than reloading the page.
     */
    public enum NowActionStatus // 目前執行動作
    {
        getSignle, getMutli, getUser
    }

    /**
     * Set by openUserSelect: true when no pending view is given. onActivityResult reads it to
     * decide whether a pick replaces the viewed user or fills the multi-user query field.
     */
    boolean isSingle = true;//是否單選
    /**
     * Raw list from the user-list response. It stays null until the first successful load. Once it
     * is non-null, the user label and the query field open the picker without fetching again.
     */
    private List<ItemUserList> userList;
    /**
     * userSelectItems is built once from userList and then reused. groupItems and projectItems are
     * cleared and refilled in place on each list load. formItems comes from the usable-form map.
     */
    private List<ItemListData> userSelectItems, groupItems = new ArrayList<>(), projectItems = new ArrayList<>(), formItems = new ArrayList<>();
    /**
     * queryAction is the mode currently shown. currentAction is what a relogin resumes: it is set
     * to getUser while a user-list relogin is pending, and it goes back to queryAction when the
     * list result arrives.
     */
    private NowActionStatus currentAction = NowActionStatus.getSignle, queryAction = NowActionStatus.getSignle;

    /**
     * 額外新增單據的表單
     */
    public enum emFloatBtnFunc {
        /**
         * Each constant ties a key to a display string resource and a form ID. getlstDataListItem
         * offers a constant only when its form ID is among the usable forms.
         */
        ot_application("ot_application", R.string.atd_shift_apply, "SysForm_AtdShiftApply");

        private int iName;
        private String sKey, sFormID;

        /**
         * The constructor takes the key first and the form ID last, with the name resource in
         * between. Note that this order differs from the field declaration.
         */
        emFloatBtnFunc(String sKey, int iName, String sFormID) {
            this.sKey = sKey;
            this.iName = iName;
            this.sFormID = sFormID;
        }

        public int getName() {
            return iName;
        }

        /**
         * The setters change the single enum constant shared across the process, so any change is
         * seen by every later caller of the getters.
         */
        public void setName(int iName) {
            this.iName = iName;
        }

        public String getKey() {
            return sKey;
        }

        public void setKey(String sKey) {
            this.sKey = sKey;
        }

        public String getFormID() {
            return sFormID;
        }

        public void setFormID(String sFormID) {
            this.sFormID = sFormID;
        }

        /**
         * Matches the key case-insensitively. Any key with no match, including null, falls back to
         * ot_application instead of returning null.
         */
        public static emFloatBtnFunc getFloatBtnFunc(String sKey) {
            for (emFloatBtnFunc row : emFloatBtnFunc.values()) {
                if (row.getKey().equalsIgnoreCase(sKey)) {
                    return row;
                }
            }
            return emFloatBtnFunc.ot_application;
        }

        /**
         * Builds one unselected list row per constant whose form ID is a key of the map, in enum
         * declaration order. The subject and the show data both hold the localized name. A null or
         * empty map gives an empty list, and setView then hides ivAdd.
         */
        public static List<ItemListData> getlstDataListItem(Context context, HashMap<String, String> _mapCanUseForms) {
            List<ItemListData> lstDataListItem = new ArrayList<>();

            if (_mapCanUseForms != null) {
                for (emFloatBtnFunc row : emFloatBtnFunc.values()) {
                    if (_mapCanUseForms.containsKey(row.getFormID())) {
                        ItemListData node_part_def = new ItemListData();
                        node_part_def.setKey(row.sKey);
                        node_part_def.setSubject(context.getResources().getString(row.iName));
                        node_part_def.setShowData(context.getResources().getString(row.iName));
                        node_part_def.setIsSelect(false);
                        lstDataListItem.add(node_part_def);
                    }
                }
            }

            return lstDataListItem;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 設定 Language
        AppUtility.setShowLanguage(this);

        // Because setShowLanguage runs before super.onCreate and setContentView, whatever it
        // applies is already in place when the layout inflates.
        super.onCreate(savedInstanceState);
        // 設定畫面
        setContentView(R.layout.atd_schedule_view);

        // 全域變數設定
        appMain = (AppMain) getApplicationContext();
        // Kept as a field so that the inner handlers, listeners and dialog builders can reach the
        // activity.
        context = this;
        alertDialogHelper = new AlertDialogHelper(this);
        asyncTask = new AppAsyncTask(context, asyncHandler);
        i = getIntent();
        bundle = getIntent().getExtras();
        // Saved state is read before any view setup, so that setView and initData already see the
        // restored queryAction, the dates, the cache fields and toggleMode.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // Headr title
        initHeadBar(clickListener, R.string.atd_record_schedule_title, true, false);

        // When the WebView core is missing, an error dialog is shown and the method returns before
        // initItem, so no views are looked up and no listeners are attached.
        if (!isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
            return;
        }

        // The order matters. initItem fills formItems and canQueryOthers, which setView reads.
        // setView finds the views that setListener wires. initData comes last because it starts
        // the first page load.
        initItem();
        setView();
        setListener();
        initData();
    }

    // region 初始化 多選人員
    private AppAsyncTask.GetUserListTask getUserListTask;

    /**
     * Always called from code on the UI thread, and it posts the work there. A new task is created
     * on every call and kept in getUserListTask so onDestroy can cancel it. Its result reaches
     * asyncHandler as message 11214.
     */
    private void loadUserList(final boolean blnUserNotSetting) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUserListTask = asyncTask.createGetUserListTask(blnUserNotSetting);
                getUserListTask.execute(new String[]{"2", NodeUtility.emFunctionNode.atd2_sche.getFunctionCode()});
            }
        });
    }

    /**
     * Runs only while userSelectItems is still null and userList exists. A later reload of
     * userList does not rebuild these rows. Each row is keyed by user serial, lists the formatted
     * text as subject lines, shows only the user name, and sorts by name and then organization.
     */
    private void buildUserListItems() {
        if (userSelectItems == null && userList != null) {
            userSelectItems = new ArrayList<>();
            for (ItemUserList item : userList) {
                ItemListData node = new ItemListData();
                node.setKey(String.valueOf(item.getUser_sn()));

                String sShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byUser), item.getUser_name(), item.getUser_id(), item.getOrg_name(), item.getProj_name(), item.getUsergroup_name());
                node.setSubject(sShowData);
                if (!isEmptyString(sShowData)) {
                    // The -1 limit keeps trailing empty strings. For example, a formatted text
                    // ending in a newline still yields an empty last subject line instead of
                    // dropping it.
                    String ary[] = sShowData.split("\n", -1);
                    List<ItemListDataSubject> list = new ArrayList<>();
                    for (int i = 0; i < ary.length; i++) {
                        ItemListDataSubject subject = new ItemListDataSubject();
                        subject.setSubject(ary[i]);
                        subject.setImageID(-1);
                        subject.setIsBold(false);
                        subject.setTextColor(-1);
                        subject.setTextSize(-1);
                        list.add(subject);
                    }
                    node.setSubjectList(list);
                }
                sShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_showdata), item.getUser_name(), item.getOrg_name());
                node.setShowData(item.getUser_name());
                node.setOrderbykey1(item.getUser_name());
                node.setOrderbykey2(item.getOrg_name());

                // Rows start unselected. openUserSelect sets each row's selection from the query
                // field's tag every time the picker opens.
                node.setIsMust(false);
                node.setIsSelect(false);
                userSelectItems.add(node);
            }
        }
    }
    // endregion 初始化 多選人員

    private void initItem() {
        // The permission is read first, then overridden by the self-query extra when it is present
        // and true.
        canQueryOthers = isUserPermissionEnable(ItemPermission.PermissionKey.atd_schedule_can_qry_others);
        if (bundle != null && bundle.containsKey("BUNDLE_isQuery_self")) { // 是否為自己查詢 (無多選)
            isQuerySelf = bundle.getBoolean("BUNDLE_isQuery_self");
            if (isQuerySelf) {
                canQueryOthers = false;
            }
        }
        // 額外新增單據的選項
        formItems = emFloatBtnFunc.getlstDataListItem(context, getAtdCanUseForms());
    }

    private void setView() {
        pbProgress = (ProgressBar) findViewById(R.id.atd_schedule_view_pbWebviewProgress);
        tvDate = (TextView) findViewById(R.id.atd_schedule_view_tvDate);
        llTime = (LinearLayout) findViewById(R.id.atd_schedule_view_llTime);
        tvTime = (TextView) findViewById(R.id.atd_schedule_view_tvTime);
        tvWeek = (TextView) findViewById(R.id.atd_schedule_view_tvWeek);
        tvUser = (TextView) findViewById(R.id.atd_schedule_view_tvUser);
        LinearLayout llWebview = (LinearLayout) findViewById(R.id.atd_schedule_view_llWebview);

        // The RefreshableWebView is created in code and given weight 1 so it fills its container.
        // The WebView inside it is fetched later and used for every load.
        refreshableWebView = new RefreshableWebView(context, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f);
        refreshableWebView.setLayoutParams(params);
        llWebview.addView(refreshableWebView);
        ivSignle = (ImageView) findViewById(R.id.atd_schedule_view_ivSignle);
        ivMutli = (ImageView) findViewById(R.id.atd_schedule_view_ivMutli);
        ivAdd = (ImageView) findViewById(R.id.atd_schedule_view_ivAdd);

        // When at least one extra form is usable, ivAdd is shown and the header's right area is
        // made invisible, so the two do not both appear.
        if (formItems.size() > 0) {
            ivAdd.setVisibility(View.VISIBLE);
            rlRight.setVisibility(View.INVISIBLE);
        } else {
            ivAdd.setVisibility(View.INVISIBLE);
        }
        llQuery = (LinearLayout) findViewById(R.id.atd_schedule_view_llActionQuery);
        llQueryParam = (LinearLayout) findViewById(R.id.atd_schedule_view_llActionQueryParam);
        ivSearch = (ImageView) findViewById(R.id.atd_schedule_view_ivSearch);
        ivClose = (ImageView) findViewById(R.id.atd_schedule_view_ivClose);
        btnQuery = (Button) findViewById(R.id.atd_schedule_view_btnQuery);
        edtQuery_Hr = (EditText) findViewById(R.id.atd_schedule_view_edtQuery_Hr);
        edtQuery_Date = (EditText) findViewById(R.id.atd_schedule_view_edtQuery_Date);
        webView = refreshableWebView.getWebView();

        // [設定下拉式選單]
        setMenuBar(context, sNowNodeCode, false);
        ivSearch.setVisibility(View.GONE);//只是要隱藏

        // With permission, the visible controls follow queryAction, which after recreation is the
        // restored mode. Without it, the user label is disabled and both mode buttons are hidden,
        // which fixes the screen to single mode.
        if (canQueryOthers) {
            if (queryAction == NowActionStatus.getSignle) {
                ivSignle.setEnabled(false);
                ivMutli.setEnabled(true);
                tvUser.setVisibility(View.VISIBLE);
                tvDate.setVisibility(View.VISIBLE);
                llTime.setVisibility(View.GONE);
                ivSearch.setVisibility(View.GONE);
            } else {
                ivSignle.setEnabled(true);
                ivMutli.setEnabled(false);
                tvUser.setVisibility(View.GONE);
                tvDate.setVisibility(View.GONE);
                llTime.setVisibility(View.VISIBLE);
                ivSearch.setVisibility(View.VISIBLE);
            }
        } else {
            tvUser.setEnabled(false);
            ivSignle.setVisibility(View.GONE);
            ivMutli.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        // ivSignle and tvUser get listeners only when other users may be queried. Every other
        // control is always wired to the same shared clickListener.
        if (canQueryOthers) {
            ivSignle.setOnClickListener(clickListener);
            tvUser.setOnClickListener(clickListener);
        }
        ivMutli.setOnClickListener(clickListener);
        llTime.setOnClickListener(clickListener);
        tvTime.setOnClickListener(clickListener);
        tvWeek.setOnClickListener(clickListener);
        tvDate.setOnClickListener(clickListener);
        ivSearch.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
        edtQuery_Hr.setOnClickListener(clickListener);
        edtQuery_Date.setOnClickListener(clickListener);
        btnQuery.setOnClickListener(clickListener);
        ivAdd.setOnClickListener(clickListener);

        // 日期變更時更新星期顯示
        tvTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "afterTextChanged");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onTextChanged");
                if (DateTimeUtility.isValidDate(tvTime.getText().toString())) {
                    try {
                        tvWeek.setText("(" + DateTimeUtility.getWeekDayText(tvTime.getText().toString(), LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)) + ")");
                    } catch (Exception e) {
                        tvWeek.setText("");
                    }
                }
            }
        });

        // 點擊右側清除圖示時清空查詢人員
        edtQuery_Hr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edt = (EditText) v;
                if (event.getAction() == MotionEvent.ACTION_UP && edt.getCompoundDrawables()[2] != null
                        && event.getX() > edt.getWidth() - edt.getTotalPaddingRight()
                        && event.getX() < edt.getWidth()) {
                    blnSuppressClick = true;
                    cacheUserSn = "";
                    cacheUserName = "";
                    // The tag and the text are cleared together, because serials are read from the
                    // tag and names from the text. Leaving either one would preselect or show
                    // stale users.
                    edt.setTag(R.id.tag_Multi, cacheUserSn);
                    edt.setText(cacheUserName);
                }
                return false;
            }
        });

        // 有內容時才顯示清除圖示
        edtQuery_Hr.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs only while the field is enabled. It reuses the current right icon or loads
                // it, and gives it explicit bounds as setCompoundDrawables needs. The icon is
                // shown only for non-empty text, while the left, top and bottom drawables are
                // kept.
                if (edtQuery_Hr.isEnabled()) {
                    Drawable drawable = edtQuery_Hr.getCompoundDrawables()[2];
                    if (drawable == null) {
                        drawable = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    Drawable rightDrawable = s.length() <= 0 ? null : drawable;
                    edtQuery_Hr.setCompoundDrawables(edtQuery_Hr.getCompoundDrawables()[0],
                            edtQuery_Hr.getCompoundDrawables()[1], rightDrawable,
                            edtQuery_Hr.getCompoundDrawables()[3]);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A pull-to-refresh reruns the current live query unchanged.
        refreshableWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "refreshableWebView.onRefresh");
                loadWebPage();
            }
        });
    }

    /**
     * 載入班表網頁
     */
    private void loadWebPage() {
        // Wrapped in runOnUiThread because handlers and the refresh callback call it too. When
        // called from the UI thread the runnable runs at once, which initData relies on.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Pair<String, Object>> params = new ArrayList<>();
                pbProgress.setVisibility(View.GONE);
                // Only the first load after recreation restores the saved panel state. Every other
                // load closes the panel, which is how the query button hides it.
                if(isSysDestroy) {
                    toggle(toggleMode);
                }else {
                    toggle(false);
                }
                // Single mode posts user_sn, year and month to the single-user month page. Multi
                // mode posts dttm (the day) and the joined user serials to the multi-user page.
                if (queryAction == NowActionStatus.getSignle) {

                    // [sParams設定]
                    url = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context)) + "/APPAPI/atd/PunchSchedule_SingleUser2.aspx";
                    urlParams = "";
                    try {
                        // The pairs are given to ParamSigner in insertion order, and sig is
                        // appended last so it covers every other pair. If signing throws
                        // NoSuchAlgorithmException, a toast is shown and the post still goes ahead
                        // with the pairs added before the failure.
                        params.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                        params.add(new Pair<>("user_sn", userSn));
                        params.add(new Pair<>("year", year));
                        params.add(new Pair<>("month", month));
                        // 新增多語系參數
                        params.add(new Pair<>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                        ParamSigner signer = new ParamSigner();
                        signer.putParams(params);
                        params.add(new Pair<>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)))));
                    } catch (NoSuchAlgorithmException ex) {
                        showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(ex.getMessage())));
                    }
                } else {
                    // [sParams設定]
                    url = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context)) + "/APPAPI/atd/PunchSchedule_MultiUser2.aspx";
                    urlParams = "";
                    try {
                        params.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                        params.add(new Pair<>("dttm", date));
                        params.add(new Pair<>("user_sn", queryUserSn));
                        // 新增多語系參數
                        params.add(new Pair<>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                        ParamSigner signer = new ParamSigner();
                        signer.putParams(params);
                        params.add(new Pair<>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)))));
                    } catch (NoSuchAlgorithmException ex) {
                        showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(ex.getMessage())));
                    }
                }
                // [webview設定]
                urlParams = getUrlParamString(params);
                // Settings and clients are applied again on every load, not once. Any change here
                // takes effect on the next query.
                WebSettings ws = webView.getSettings();
                ws.setSupportZoom(false);               // 關閉縮放功能
                ws.setBuiltInZoomControls(false);       // 關閉縮放手勢
                ws.setJavaScriptEnabled(true);          // 啟用 JavaScript
                ws.setDefaultTextEncodingName("utf-8"); // 設置預設編碼
                ws.setUseWideViewPort(true);
                ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
                ws.setLoadWithOverviewMode(true);       // 要和setUseWideViewPort(true)一起用 不然會縮掉一部份畫面
                // The default user agent string is replaced with the text "token=" followed by the
                // stored login token.
                ws.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                // Used together with LOAD_NO_CACHE, this makes each query fetch the page from the
                // server instead of showing a stored copy.
                webView.clearCache(true);
                webView.requestFocus();
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onProgressChanged");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onProgressChanged.url=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onProgressChanged.progress=" + newProgress);

                        // Below 100, the bar only moves forward. At 100, the bar and the loading
                        // dialog close only when the view's URL equals the main URL, ignoring
                        // case; onPageFinished clears them in any case.
                        if (newProgress < 100) {
                            if (progress < newProgress) {
                                progress = newProgress;
                                pbProgress.setProgress(progress);
                            }
                        } else {
                            if (url.equalsIgnoreCase(view.getUrl())) {
                                pbProgress.setVisibility(View.GONE);
                                closeLoading();
                            }
                        }
                    }
                });

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");

                        // Every finished page hides the bar, clears all loading dialogs and runs
                        // the token check with code -999. If the check reports a time-out,
                        // chkTokenTimeOut shows a loading dialog and starts a relogin.
                        super.onPageFinished(view, url);
                        pbProgress.setVisibility(View.GONE);
                        clearAllLoading();

                        chkTokenTimeOut(view, -999, true);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl=" + view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getOriginalUrl());
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageStarted");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);

                        // Only the main URL shows the loading dialog and resets progress to 10.
                        // Frames and redirects to other URLs leave the bar as it is.
                        if (atd_schedule_view.this.url.equalsIgnoreCase(url)) {
                            showLoading(context, LoadingMessage.msgLoadWaiting, true, cancelListener);
                            progress = 10;
                            pbProgress.setProgress(progress);
                            pbProgress.setVisibility(View.VISIBLE);
                        }
                        super.onPageStarted(view, url, favicon);
                    }

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        closeLoading();
                        boolean isMainFrameError = request.getUrl().toString().equalsIgnoreCase(url);
                        int nError = error.getErrorCode();
                        String sError = (error.getDescription() != null) ? error.getDescription().toString() : "";
                        sError = String.valueOf(nError) + ((!sError.equalsIgnoreCase("")) ? AppConfig.strDOT : "") + sError;
                        // On a token time-out the relogin takes over and no toast appears.
                        // Otherwise a main-frame error replaces the page with about:blank, and
                        // every error is toasted.
                        if (!chkTokenTimeOut(view, nError, true)) {
                            if (isMainFrameError) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sError));
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        closeLoading();
                        boolean isMainFrameError = failingUrl.equalsIgnoreCase(url);
                        description = (description == null) ? "" : description;
                        description = String.valueOf(errorCode) + ((!description.equalsIgnoreCase("")) ? AppConfig.strDOT : "") + description;
                        if (!chkTokenTimeOut(view, errorCode, true)) {

                            if (isMainFrameError) {
                                view.loadUrl("about:blank");
                            }

                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, description));
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        pbProgress.setVisibility(View.GONE);
                        closeLoading();
                        boolean isMainFrameError = request.getUrl().toString().equalsIgnoreCase(url);
                        int nStatus = errorResponse.getStatusCode();
                        String sError = (errorResponse.getReasonPhrase() != null) ? errorResponse.getReasonPhrase() : "";
                        sError = String.valueOf(nStatus) + ((!sError.equalsIgnoreCase("")) ? AppConfig.strDOT : "") + sError;
                        if (!chkTokenTimeOut(view, nStatus, true)) {
                            if (isMainFrameError) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sError));
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
                        if (isServicejdcAction(url)) {
                            showToast(context.getResources().getString(R.string.err_msg_param_error));
                            return true;
                        }
                        return openOtherHostOutside(url);
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
                        // The default request-based callback passes the request URL on to the
                        // String overload above, so both paths apply the same rule.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        // A form resubmission is always resent, without asking the user.
                        resend.sendToTarget();
                    }

                    /***
                     * SSL 驗證失敗時取消載入
                     */
                    @SuppressLint("NewApi")
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        closeLoading();
                        error.getCertificate();

                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        // On any SSL error the loading dialog closes, a toast is shown, and cancel
                        // stops the load instead of proceeding.
                        handler.cancel();
                    }
                });
                // Posts only when a mobile or Wi-Fi connection is reported. getBytes with no
                // argument encodes the body in the platform default charset. When offline, url is
                // emptied so late callbacks match nothing, the refresh indicator is stopped and a
                // toast is shown.
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + urlParams.length());
                    showLoading(context, LoadingMessage.msgLoadWaiting, true, cancelListener);
                    webView.postUrl(url, urlParams.getBytes());
                } else {
                    url = "";
                    webView.loadUrl("about:blank");
                    refreshableWebView.onRefreshComplete();
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    /**
     * 將暫存的查詢條件帶入查詢欄位
     */
    public void restoreQueryFields() {
        // Normally copies the live query into the cache fields, so reopening the panel drops any
        // edits that were never sent. Right after recreation it keeps the restored cache values,
        // edits that were never sent included.
        if(!isSysDestroy){
            cacheDate = date;
            cacheUserSn = queryUserSn;
            cacheUserName = queryUserName;
        }

        edtQuery_Date.setText(cacheDate);
        edtQuery_Hr.setTag(R.id.tag_Multi, cacheUserSn);
        edtQuery_Hr.setText(cacheUserName);
    }

    /**
     * 啟用webview enabled
     */
    public void setWebViewEnabled(boolean blnIsEnabled) {
        // toggle passes false while the panel is open, so page scripts are switched off and the
        // WebView is disabled until the panel closes.
        webView.getSettings().setJavaScriptEnabled(blnIsEnabled);//可用js
        webView.setActivated(blnIsEnabled);
        webView.setEnabled(blnIsEnabled);
    }

    // region Initial
    private void initData() {
        // Sets the mode controls from queryAction once more. When canQueryOthers is false, the
        // mode buttons are already hidden, so only the label and date-row visibility change here.
        if (queryAction == NowActionStatus.getSignle) {
            ivSignle.setEnabled(false);
            ivMutli.setEnabled(true);

            tvUser.setVisibility(View.VISIBLE);
            tvDate.setVisibility(View.VISIBLE);
            llTime.setVisibility(View.GONE);
        } else {
            ivSignle.setEnabled(true);
            ivMutli.setEnabled(false);
            tvUser.setVisibility(View.GONE);
            tvDate.setVisibility(View.GONE);
            llTime.setVisibility(View.VISIBLE);
        }

        // After recreation, date and dateYM come from the Bundle, and year and month are
        // re-derived from dateYM. For example, the text after the dash in "yyyy-MM" gives month
        // "07", with its leading zero kept.
        if(isSysDestroy){
            tvTime.setText(date);
            year = Integer.parseInt(dateYM.split("-")[0]);
            month = dateYM.split("-")[1];
        }else {
            //region [全域變數設定]
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            year = calendar.get(Calendar.YEAR);
            date = sdf.format(calendar.getTime());
            month = String.valueOf(date.split("-")[1]);

            // On a fresh start, the viewed user is the logged-in user taken from the stored login
            // info.
            ItemUserInfo user = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
            userSn = user.getUser_sn();
            userName = user.getName();
            // The first seven characters give yyyy-MM for the month label and the single-user
            // picker.
            if (date != null && date.length() >= 7) {
                dateYM = date.substring(0, 7);
            }

            // A fresh start queries today with no users selected. restoreQueryFields below then
            // copies these values into the panel fields.
            cacheDate = date;
            cacheUserSn = "";
            cacheUserName = "";
            //endregion[全域變數設定]
        }
        tvTime.setText(date);
        tvDate.setText(dateYM);
        tvUser.setText(userName);
        restoreQueryFields();

        // Since onCreate runs on the UI thread, loadWebPage's runnable runs at once and still sees
        // isSysDestroy. Only afterwards does clearSystemReleaseCache reset it and drop this
        // screen's app-cache entry.
        loadWebPage();
        clearSystemReleaseCache();
    }
    // endregion Initial

    // region Data Cache
    /**
     * 當系統被釋放的儲存資料
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
        // Saves only once a user list has been loaded. userSelectItems is not saved, because
        // buildUserListItems rebuilds it from userList when it is needed.
        if (userList != null) {
            List<ItemAppTransation> itemAppTransations = new ArrayList<>();
            itemAppTransations.add(appMain.createTransaction("BUNDLE_lstItemAttendUser", ItemUserList.convListToString(userList)));
            itemAppTransations.add(appMain.createTransaction("BUNDLE_lstItemListData_Group", ItemListData.convListToString(groupItems)));
            itemAppTransations.add(appMain.createTransaction("BUNDLE_lstItemListData_Project", ItemListData.convListToString(projectItems)));
            appMain.setCacheDataByType(TAG, itemAppTransations, true, iActivityLevel);
        }
    }

    /**
     * 從暫存裡面取資料
     */
    private void getCacheData(Bundle bundle) {
        // Keys that are present override the field defaults. String keys that are missing give
        // null through Bundle.getString, and a missing boolean gives false.
        if (bundle.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = bundle.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysDestroy);
        }

        if (bundle.containsKey("BUNDLE_nowQueryAction")) {
            queryAction = (NowActionStatus) bundle.getSerializable("BUNDLE_nowQueryAction");
        }
        if (queryAction == null) {
            queryAction = NowActionStatus.getSignle;
        }
        // currentAction is reset to the shown mode, so a pending getUser resume from before
        // recreation is not carried over.
        currentAction = queryAction;

        if (bundle.containsKey("BUNDLE_sUser_sn")) {
            userSn = bundle.getString("BUNDLE_sUser_sn");
        }
        if (bundle.containsKey("BUNDLE_sUserName")) {
            userName = bundle.getString("BUNDLE_sUserName");
        }
        if (bundle.containsKey("BUNDLE_sDate")) {
            date = bundle.getString("BUNDLE_sDate");
        }
        if (bundle.containsKey("BUNDLE_sDateYM")) {
            dateYM = bundle.getString("BUNDLE_sDateYM");
        }

        queryUserSn = bundle.getString("BUNDLE_user_snQry");
        queryUserName = bundle.getString("BUNDLE_user_nameQry");
        cacheDate = bundle.getString("BUNDLE_CacheDate");
        cacheUserSn = bundle.getString("BUNDLE_CacheUserSN");
        cacheUserName = bundle.getString("BUNDLE_CacheUserName");
        toggleMode = bundle.getBoolean("BUNDLE_toggle_mode");
        //搜尋狀態
        isSingle = bundle.getBoolean("BUNDLE_isSingle");

        // [取出全域變數資料]
        List<ItemAppTransation> itemAppTransations = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation item : itemAppTransations) {
            if (item.getTid().equalsIgnoreCase("BUNDLE_lstItemAttendUser")) {
                userList = ItemUserList.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Group")) {
                groupItems = ItemListData.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Project")) {
                projectItems = ItemListData.convStringToList(item.getTdata());
            }
        }
    }

    /**
     * 清除系統被釋放時儲存的資料
     */
    private void clearSystemReleaseCache() {
        // Clearing the flag makes later loads close the query panel. Removing the cache entry
        // stops a later recreation from reading lists saved earlier.
        isSysDestroy = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }
    // endregion Data Cache

    // region Link AsyncHandler
    /***
     * Async Handler
     */
    public Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Handles a login result, parsed as InfoLoginApp. Status "0" stores the login. Any
                // other status uses its message or a default, and "-2" marks a login elsewhere. A
                // non-empty message sends the user to startLogin; an empty one resumes
                // currentAction.
                case 10002:
                    boolean status = bundle.getBoolean("AsyncStatus");
                    bundle.getBoolean("AsyncNoNetwork");
                    String strMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    boolean blnIsOtherLogin = false;
                    if (status) {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (infoLoginApp != null) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                blnIsOtherLogin = false;
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                blnIsOtherLogin = infoLoginApp.getStatus().equalsIgnoreCase("-2");
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                            strMsg = (strMsg.equalsIgnoreCase("")) ? getResources().getString(R.string.err_LOGIN_default) : strMsg;
                            blnIsOtherLogin = false;
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        if (!strMsg.equalsIgnoreCase("")) {
                            startLogin(context, strMsg, blnIsOtherLogin, strData);
                        } else {
                            setIsRunReLogin(false);
                            // An empty message means the relogin succeeded, so the interrupted
                            // work is redone: the page reload for either mode, or the user-list
                            // fetch when a list request hit an expired token.
                            switch (currentAction) {
                                case getSignle:
                                case getMutli:
                                    loadWebPage();
                                    break;
                                case getUser:
                                    loadUserList(true);
                                    break;
                            }
                        }
                    }
                    // Every result of this message clears all loading dialogs, including the one
                    // chkTokenTimeOut showed.
                    clearAllLoading();
                    break;
                case 11214:
                    boolean status1 = bundle.getBoolean("AsyncStatus");
                    bundle.getBoolean("AsyncNoNetwork");
                    String strMsg1 = bundle.getString("AsyncErrMsg");
                    String strData1 = bundle.getString("AsyncData");
                    // Resets currentAction first, so a later relogin resumes the page. Only the
                    // "-2" branch below sets getUser again so that the list is refetched.
                    currentAction = queryAction;
                    if (status1) {
                        InfoUserList infoUserList = InfoUserList.convStringToItem(strData1);
                        if (infoUserList != null) {
                            if (infoUserList.getStatus().equalsIgnoreCase("0")) {
                                // On success the list is stored, the project and group rows are
                                // refilled, and the picker opens in the mode set by viewPending
                                // from the click that asked for the list.
                                userList = infoUserList.getData();
                                setProjectList(infoUserList.getProj());
                                setUsergroupList(infoUserList.getUsergroup());
                                openUserSelect(viewPending);
                            } else {
                                if (infoUserList.getStatus().equalsIgnoreCase("-2")) { // Token遺失或過期，重新取得Token
                                    currentAction = NowActionStatus.getUser;
                                    reLoginBack(context, asyncHandler);
                                } else {
                                    strMsg1 = (infoUserList.getMsg().equalsIgnoreCase("")) ? getResources().getString(R.string.err_GetUserList_default) : infoUserList.getMsg();
                                }
                            }
                        } else {
                            strMsg1 = getResources().getString(R.string.err_GetUserList_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg1);
                        strMsg1 = (strMsg1.equalsIgnoreCase("")) ? getResources().getString(R.string.err_GetUserList_default) : strMsg1;
                    }

                    // Any non-empty message is toasted. This includes an error message from the
                    // Bundle when the status is true but the response reports a failure.
                    if (!strMsg1.equalsIgnoreCase("")) {
                        showToastActivityLocate(strMsg1);
                    }
                    break;
            }
        }
    };
    // endregion Link AsyncHandler

    // region WebView Listener
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            closeLoading();
            showToast(getResources().getString(R.string.dataquery_main_msg_with_data_NotFinish), Gravity.CENTER);
        }
    };
    // endregion WebView Listener

    // region Link DateTimeHandler
    public Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            String strDateTime;

            switch (msg.what) {
                case 3001: //date
                    // BUNDLE_OBJECT carries the id of the view that opened the dialog. The month
                    // label and the day label each change the live query and reload, while the
                    // query panel date changes only cacheDate until the query button is pressed.
                    int idForm = bundle.getInt("BUNDLE_OBJECT");
                    strDateTime = bundle.getString("data");

                    switch (idForm) {
                        case R.id.atd_schedule_view_tvDate:
                            atd_schedule_view.this.dateYM = strDateTime;
                            // Derives year and month from the picked "yyyy-MM" text in the same
                            // way initData does after recreation.
                            atd_schedule_view.this.year = Integer.parseInt(strDateTime.split("-")[0]);
                            atd_schedule_view.this.month = strDateTime.split("-")[1];
                            atd_schedule_view.this.tvDate.setText(strDateTime);
                            loadWebPage();
                            break;
                        case R.id.atd_schedule_view_tvTime:
                            atd_schedule_view.this.date = strDateTime;
                            atd_schedule_view.this.tvTime.setText(strDateTime);
                            loadWebPage();
                            break;
                        case R.id.atd_schedule_view_edtQuery_Date:
                            atd_schedule_view.this.cacheDate = strDateTime;
                            atd_schedule_view.this.edtQuery_Date.setText(strDateTime);
                            break;
                    }
                    // Both the picked case and the dismissed case close the dialog and clear the
                    // reference, so the next click can open a new one.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                case 3002:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
            }
        }
    };
    // endregion Link DateTimeHandler

    // region Load Data(PendingView, FormSelect, Search, Assign_User, Main)
    /**
     * 開啟模式，single or multi use
     *
     * @param v viewPending
     */
    private void openUserSelect(View v) {
        // A non-null view means multi-select. Its tag of joined serials is wrapped in
        // AppConfig.strDOT at both ends. For example, serials 12 and 3 give sep12sep3sep, which
        // contains sep3sep and sep12sep but not sep1sep, so only whole keys match.
        buildUserListItems();
        String sOpenUser = "";
        if (v == null) {
            isSingle = true;
        } else {
            isSingle = false;

            // region reselect Data
            sOpenUser = (String) v.getTag(R.id.tag_Multi);
            if (!isEmptyString(sOpenUser)) {
                sOpenUser = AppConfig.strDOT + sOpenUser + AppConfig.strDOT;
            } else {
                sOpenUser = "";
            }
            // endregion reselect Data
        }

        // userSelectItems is built once and kept, so the selection flags are reset on every open.
        // This loop runs before the null check below and is skipped if userList was never loaded.
        for (int i = 0; userSelectItems != null && i < userSelectItems.size(); i++) {
            if (sOpenUser.contains(AppConfig.strDOT + userSelectItems.get(i).getKey() + AppConfig.strDOT)) {
                userSelectItems.get(i).setIsSelect(true);
            } else {
                userSelectItems.get(i).setIsSelect(false);
            }
        }

        // The picker opens only when there are rows. Old picker entries at the next level are
        // removed and four new ones written under the picker's TAG before the activity starts with
        // request code 520.
        if (userSelectItems != null && userSelectItems.size() > 0) {
            List<ItemAssignList> itemAssignLists = convertToAssignList(userList);
            String sTitle = getResources().getString(R.string.attend_schedule_query_hr);
            //region Save Current Data to Arraylist
            appMain.removeCacheDataByType(schedule_jobadd_assign_user.TAG, false, iActivityLevelNext);

            Intent i = new Intent();

            List<ItemAppTransation> itemAppTransations = new ArrayList<>();
            itemAppTransations.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(itemAssignLists)));
            itemAppTransations.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(userSelectItems)));
            itemAppTransations.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(groupItems)));
            itemAppTransations.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(projectItems)));
            appMain.setCacheDataByType(schedule_jobadd_assign_user.TAG, itemAppTransations, false, iActivityLevelNext);
            //endregion

            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            bundle.putString("BUNDLE_ActivityTitle", sTitle);
            bundle.putBoolean("BUNDLE_IsSingle", isSingle);
            i.putExtras(bundle);
            i.setClass(context, schedule_jobadd_assign_user.class);
            startActivityForResult(i, 520);
        } else {
            showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), Gravity.CENTER, true);
        }
        // Cleared on every call, so the next tvUser click, which passes viewPending, opens the
        // picker in single mode.
        viewPending = null;
    }
    // endregion Load Data(PendingView, FormSelect, Search, Assign_User, Main)

    // region Functions
    //////////////////////////////////////////////////////////////

    /**
     * 功能：ChkTokenTimeOut
     * 1.判斷Token是否遺失或逾期，逾期時重新登入。
     *
     * @param v         WebView
     * @param errorCode errorCode
     * @param blnShow   顯示訊息
     * @return boolean
     */
    private boolean chkTokenTimeOut(WebView v, int errorCode, boolean blnShow) {
        // isTokenTimeOut decides from the view and the code. On a time-out, a loading dialog that
        // cannot be cancelled is shown on the UI thread and reLoginBack reports to asyncHandler.
        // Callers get true and skip their own error toast.
        boolean blnChkTokenTimeOut = isTokenTimeOut(v, errorCode, blnShow);
        if (blnChkTokenTimeOut) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });

            reLoginBack(context, asyncHandler);
        }
        return blnChkTokenTimeOut;
    }

    /***
     * 切換Toggle
     */
    public void toggle(final boolean blnIsShow) {
        // Opening slides the panel in from its own height above, over 400 ms. Closing slides it up
        // over 200 ms. For example, a height of 300 px animates from -300 to 0. When the height is
        // still 0, there is no visible movement.
        toggleMode = blnIsShow;
        setWebViewEnabled(!blnIsShow);
        TranslateAnimation animation = null;
        if (blnIsShow) {
            animation = new TranslateAnimation(0, 0, -llQueryParam.getHeight(), 0);
            animation.setDuration(400);
        } else {
            animation = new TranslateAnimation(0, 0, 0, -llQueryParam.getHeight());
            animation.setDuration(200);
        }
        animation.setAnimationListener(animationListener);//加上動畫監聽事件
        animation.setInterpolator(new AccelerateInterpolator(1));//設定加速
        llQueryParam.startAnimation(animation);
        // Opening refreshes the fields and shows the panel at once. Closing leaves it visible
        // until the animation ends and the listener calls toggleClose.
        if (blnIsShow) {
            restoreQueryFields();
            llQuery.setVisibility(View.VISIBLE);
            llQueryParam.setVisibility(View.VISIBLE);
        }
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The end of the closing slide hides the panel. The end of the opening slide only
            // clears the animation, so the panel stays in place.
            if (!toggleMode) {    // 關閉查詢匣時
                toggleClose();
            } else {    // 開啟查詢匣時
                llQueryParam.clearAnimation();
            }
        }
    };

    public void toggleClose() {
        // The close button calls this directly with no slide. It always turns the WebView and its
        // JavaScript back on.
        toggleMode = false;
        llQueryParam.clearAnimation();
        llQuery.setVisibility(View.GONE);
        setWebViewEnabled(true);
    }

    /**
     * The initial value always comes from tvTime, even when opened from the query panel's date
     * field. Nothing opens while another dialog is showing. Errors are toasted with the message
     * and the date info.
     */
    public void showDateDialog(View v) {
        DateTimeDialogHelper.DTDShowType eDTDShowType = DateTimeDialogHelper.DTDShowType.eDate;
        InfoDateTime infoDateTime = new InfoDateTime();
        infoDateTime = InfoDateTime.getInfoDateTime(tvTime.getText().toString());
        if (dialog == null || !dialog.isShowing()) {
            String sErrData = "";
            try {
                DateTimeDialogHelper gre = new DateTimeDialogHelper();
                dialog = gre.createDialog(context, infoDateTime, eDTDShowType, dateHandler, v.getId());
                dialog.show();
            } catch (IllegalArgumentException ex) {
                sErrData = "IllegalArgumentException：" + ex.getMessage() + " / " + infoDateTime.toString();
            } catch (Exception ex) {
                sErrData = "Exception：" + ex.getMessage() + " / " + infoDateTime.toString();
            } finally {
                if (!sErrData.equalsIgnoreCase("")) {
                    showToast(sErrData, Gravity.BOTTOM);
                }
            }
        }
    }

    /**
     * Same as showDateDialog, except that it picks year and month and starts from the tvDate text.
     */
    public void showDateYMDialog(View v) {
        DateTimeDialogHelper.DTDShowType eDTDShowType = DateTimeDialogHelper.DTDShowType.eDateYM;
        InfoDateTime infoDateTime = new InfoDateTime();
        infoDateTime = InfoDateTime.getInfoDateTime(tvDate.getText().toString());
        if (dialog == null || !dialog.isShowing()) {
            String sErrData = "";
            try {
                DateTimeDialogHelper gre = new DateTimeDialogHelper();
                dialog = gre.createDialog(context, infoDateTime, eDTDShowType, dateHandler, v.getId());
                dialog.show();
            } catch (IllegalArgumentException ex) {
                sErrData = "IllegalArgumentException：" + ex.getMessage() + " / " + infoDateTime.toString();
            } catch (Exception ex) {
                sErrData = "Exception：" + ex.getMessage() + " / " + infoDateTime.toString();
            } finally {
                if (!sErrData.equalsIgnoreCase("")) {
                    showToast(sErrData, Gravity.BOTTOM);
                }
            }
        }
    }

    private List<ItemAssignList> convertToAssignList(List<ItemUserList> userList) {
        List<ItemAssignList> itemAssignLists = new ArrayList<>();
        ItemAssignList temp = null;
        if (userList != null) {
            for (ItemUserList d : userList) {
                temp = new ItemAssignList();
                // Integer.valueOf throws NumberFormatException for a serial that is not numeric,
                // which would stop the picker from opening.
                temp.setUser_sn(Integer.valueOf(d.getUser_sn()));
                temp.setUser_id(d.getUser_id());
                temp.setUser_name(d.getUser_name());
                temp.setOrg_name(d.getOrg_name());
                temp.setProj_name(d.getProj_name());
                temp.setRequired("N");
                temp.setProj_sn(d.getProj_sn());
                temp.setUsergroup_sn(d.getUsergroup_sn());
                temp.setUsergroup_name(d.getUsergroup_name());
                itemAssignLists.add(temp);
            }
        }
        return itemAssignLists;
    }

    private void setProjectList(List<ItemProj> lst) {
        // Clears and refills the same list object. Each project row's text is split into subject
        // lines in the same way as the user rows.
        projectItems.clear();
        if (lst != null) {
            for (int i = 0; i < lst.size(); i++) {
                ItemListData node = new ItemListData();
                node.setKey(lst.get(i).getProj_sn());
                String sShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject), lst.get(i).getProj_id(), lst.get(i).getProj_name());
                if (!isEmptyString(sShowData)) {
                    String ary[] = sShowData.split("\n", -1);
                    List<ItemListDataSubject> list = new ArrayList<>();
                    for (int j = 0; j < ary.length; j++) {
                        ItemListDataSubject subject = new ItemListDataSubject();
                        subject.setSubject(ary[j]);
                        subject.setImageID(-1);
                        subject.setIsBold(false);
                        subject.setTextColor(-1);
                        subject.setTextSize(-1);
                        list.add(subject);
                    }
                    node.setSubjectList(list);
                }
                node.setSubject(sShowData);
                node.setShowData(lst.get(i).getProj_name());
                node.setIsSelect(false);
                projectItems.add(node);
            }
        }
    }

    private void setUsergroupList(List<ItemUsergroup> lst) {
        // Group rows get one subject line holding the whole formatted text, without splitting on
        // newlines.
        groupItems.clear();
        if (lst != null) {
            for (int i = 0; i < lst.size(); i++) {
                ItemListData node = new ItemListData();
                node.setKey(lst.get(i).getUsergroup_sn());
                String sShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup), lst.get(i).getUsergroup_name());

                if (!isEmptyString(sShowData)) {
                    List<ItemListDataSubject> list = new ArrayList<>();
                    ItemListDataSubject subject = new ItemListDataSubject();
                    subject.setSubject(sShowData);
                    subject.setImageID(-1);
                    subject.setIsBold(false);
                    subject.setTextColor(-1);
                    subject.setTextSize(-1);
                    list.add(subject);
                    node.setSubjectList(list);
                }
                node.setSubject(sShowData);
                node.setShowData(lst.get(i).getUsergroup_name());
                node.setIsSelect(false);
                groupItems.add(node);
            }
        }
    }

    // region Listener
    private android.view.View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that fail isClickOverCheckTime for this view id return here, before any
            // branch runs and before blnSuppressClick is reset.
            boolean blnIsClickOverCheckTime = isClickOverCheckTime(new Date().getTime(), v.getId());
            if (!blnIsClickOverCheckTime) {
                return;
            }
            switch (v.getId()) {
                case R.id.atd_schedule_view_ivSignle:
                    // Each mode switch updates both queryAction and currentAction, sets the mode
                    // controls and reloads. The query panel's own cache fields are left as they
                    // were.
                    currentAction = NowActionStatus.getSignle;
                    queryAction = currentAction;
                    tvUser.setVisibility(View.VISIBLE);
                    tvDate.setVisibility(View.VISIBLE);
                    llTime.setVisibility(View.GONE);
                    ivSignle.setEnabled(false);
                    ivMutli.setEnabled(true);
                    ivSearch.setVisibility(View.GONE);
                    loadWebPage();
                    break;
                case R.id.atd_schedule_view_ivMutli:
                    currentAction = NowActionStatus.getMutli;
                    queryAction = currentAction;

                    tvUser.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                    llTime.setVisibility(View.VISIBLE);
                    ivSignle.setEnabled(true);
                    ivMutli.setEnabled(false);
                    ivSearch.setVisibility(View.VISIBLE);
                    loadWebPage();
                    break;
                case R.id.atd_schedule_view_tvDate:
                    showDateYMDialog(v);
                    break;
                case R.id.atd_schedule_view_tvTime:
                case R.id.atd_schedule_view_tvWeek:
                case R.id.atd_schedule_view_llTime:
                    // All three day-row controls pass tvTime, so dateHandler treats every pick as
                    // the live day and reloads.
                    showDateDialog(tvTime);
                    break;
                case R.id.atd_schedule_view_tvUser:
                    // When the list is loaded, or others cannot be queried, the picker opens now;
                    // with no rows it shows a no-data toast. Otherwise the list is fetched first,
                    // and message 11214 opens the picker.
                    if (userList != null || !canQueryOthers) {
                        openUserSelect(viewPending);
                    } else {
                        loadUserList(true);
                    }
                    break;
                case R.id.include_head_bar_rlLeft:
                    // The head-bar left button takes the same back path as handleBackPressed, with
                    // code 2.
                    goBack(context, i, sNowNodeCode, 2);
                    break;
                case R.id.atd_schedule_view_ivSearch:
                    toggle(true);
                    break;
                case R.id.atd_schedule_view_ivClose:
                    toggleClose();
                    break;
                case R.id.atd_schedule_view_btnQuery:
                    // Copies the panel's cache fields into the live query. loadWebPage then closes
                    // the panel, because isSysDestroy is false by this point.
                    date = cacheDate;
                    queryUserSn = cacheUserSn;
                    queryUserName = cacheUserName;
                    tvTime.setText(date);
                    loadWebPage();
                    break;
                case R.id.atd_schedule_view_edtQuery_Date:
                    if (!blnSuppressClick) {
                        showDateDialog(v);
                    }
                    break;
                case R.id.atd_schedule_view_edtQuery_Hr:
                    if (!blnSuppressClick) {
                        // Setting viewPending makes the picker open in multi-select mode,
                        // preselected from this field's tag.
                        viewPending = v;
                        if (userList != null || !canQueryOthers) {
                            openUserSelect(viewPending);
                        } else {
                            loadUserList(true);
                        }
                    }
                    break;
                case R.id.atd_schedule_view_ivAdd:// 額外新增單據
                    final String dialogTitle = getResources().getString(R.string.report_pdf_link_formtype_normal);
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new DialogFactory().createListDialogGravity(context, dialogTitle, formItems, formSelectHandler, false, true, Gravity.CENTER);
                        dialog.show();
                    }
                    break;
            }
            // Reset after every click that reaches the switch, so a clear-icon tap suppresses only
            // the one click that follows it.
            blnSuppressClick = false;
        }
    };

    /// <summary>
    /// setFormSelectHandler
    /// 功能說明 : 單選FormSelect
    /// </summary> 
    private Handler formSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reference is not cleared on dismiss. The showing check in the add-button branch
            // still lets the next dialog open.
            hideSoftInputWindow();
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case 2001:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ItemListData selectItem = ItemListData.convStringToItem(bundle.getString("data"));
                    if (selectItem != null) {
                        // Only the ot_application key is handled. It opens the form screen in
                        // shift-apply mode with request code 9610.
                        if (isStringEqualsIgnoreCase(selectItem.getKey(), emFloatBtnFunc.ot_application.getKey())) {
                            Intent i = new Intent();
                            Bundle bd = new Bundle();
                            bd.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.AtdShiftApply);
                            i.putExtras(bd);
                            i.setClass(context, atd_form_view.class);
                            startActivityForResult(i, 9610);
                        }
                    }
                    break;
                case 2004:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
    // endregion Listener

    // region Override Events(ActivityResult, BackPressed, Destroy, Pause, Resume, SaveInstanceState)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        String strTime;
        boolean boolIs_user_change = false;
        List<ItemListData> userSelectedLists = new ArrayList<>();
        Bundle bundle;
        // Branches on resultCode alone, without checking requestCode. 996 either passes a user
        // change back to the caller or reloads, 108 reloads, and 118 applies a picker selection.
        switch (resultCode) {
            case 996:
                if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    boolIs_user_change = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }

                if (boolIs_user_change) {
                    bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", boolIs_user_change);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtras(bundle);
                    goBack(context, resultIntent, sNowNodeCode, 996);
                } else {
                    loadWebPage();
                }
                break;
            case 108:
                loadWebPage();
                break;
            case 118:
                boolean IsCompress = false;
                if (data != null && data.hasExtra("BUNDLE_IS_COMPRESS")) {
                    IsCompress = data.getBooleanExtra("BUNDLE_IS_COMPRESS", false);
                }

                if (data != null && data.hasExtra("BUNDLE_SELECT_RETURN")) {
                    strTime = data.getStringExtra("BUNDLE_SELECT_RETURN");
                    // Compressed results are gzip-plus-Base64 decoded. If decoding throws
                    // IOException, the raw string is parsed as is.
                    if (IsCompress) {
                        try {
                            strTime = CompressionUtility.gzipBase64Decode(strTime);
                        } catch (IOException e) {
                        }
                    }
                    userSelectedLists = ItemListData.convStringToList(strTime);
                    // In single mode the first returned item becomes the viewed user and the page
                    // reloads at once.
                    if (isSingle) {
                        if (userSelectedLists != null && !userSelectedLists.isEmpty()) {
                            ItemListData item = userSelectedLists.get(0);
                            userSn = item.getKey();
                            userName = item.getShowData();
                            tvUser.setText(item.getShowData());
                            loadWebPage();
                        }
                    } else {
                        if (userSelectedLists != null) {
                            String query = "";
                            String queryName = "";
                            //重取 user_sn 與 user_name
                            for (int i = 0; i < userSelectedLists.size(); i++) {
                                if (userSelectedLists.get(i).getIsSelect()) {
                                    query = query + (query.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + userSelectedLists.get(i).getKey();
                                    queryName = queryName + (queryName.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + userSelectedLists.get(i).getShowData();
                                }
                            }
                            cacheUserSn = query;
                            cacheUserName = queryName;
                        } else {
                            cacheUserSn = "";
                            cacheUserName = "";
                        }
                        edtQuery_Hr.setTag(R.id.tag_Multi, cacheUserSn);
                        edtQuery_Hr.setText(cacheUserName);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean handleBackPressed() {
        // Uses the same back path as the head-bar left button. Returning true reports the back
        // press as handled.
        goBack(context, i, sNowNodeCode, 2);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // This flag is what sets isSysDestroy after recreation. The lists do not go into the
        // Bundle; saveCacheWhenSystemRelease puts them in the app cache.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putSerializable("BUNDLE_nowQueryAction", queryAction);
        outState.putString("BUNDLE_sUser_sn", userSn);
        outState.putString("BUNDLE_sUserName", userName);
        outState.putString("BUNDLE_sDate", date);
        outState.putString("BUNDLE_sDateYM", dateYM);
        outState.putString("BUNDLE_user_snQry", queryUserSn);
        outState.putBoolean("BUNDLE_toggle_mode", toggleMode);
        outState.putBoolean("BUNDLE_isSingle", isSingle);
        outState.putString("BUNDLE_user_nameQry", queryUserName);
        outState.putString("BUNDLE_CacheDate", cacheDate);
        outState.putString("BUNDLE_CacheUserSN", cacheUserSn);
        outState.putString("BUNDLE_CacheUserName", cacheUserName);
        saveCacheWhenSystemRelease();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        super.onDestroy();
        // Cancels the toast and interrupts any running user-list task. The WebView is detached
        // from its parent before it is stopped and destroyed, and the field is set to null.
        cancelToast();
        if (getUserListTask != null) {
            getUserListTask.cancel(true);
        }
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        asyncTask.setRelease();
    }
    // endregion Override Events(ActivityResult, BackPressed, Destroy, Pause, Resume, SaveInstanceState)

    private void showToastActivityLocate(String strMessage) {
        // Shorthand for showing a centered toast with the extra flag set to true, used for page,
        // network and user-list errors.
        showToast(strMessage, Gravity.CENTER, true);
    }
    // endregion Functions
}
