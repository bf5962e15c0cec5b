/*
 * Shows overtime records in a WebView by posting signed parameters to a server page. In single
 * mode the page covers one user's year and month; in multi mode it covers one day for the users
 * chosen in a query panel. Clicks, date dialogs and the user-picker result update the selection
 * fields and then call reloadWebPage, which rebuilds the parameters and posts them. When a login
 * has expired, reLoginBack is called and asyncHandler resumes the interrupted action once login
 * succeeds. onSaveInstanceState and the AppMain cache keep the state so that initData can restore
 * it after the system recreates the activity.
 */
package com.zallalio.servicejdc.app.atd;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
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

public class atd_overtimelist_view extends AppBaseActivity {

    //<editor-fold desc="CONSTANT">
    private final static String TAG = "atd_overtimelist_view";
//</editor-fold>

    //<editor-fold desc="Declare Variable">
    //<editor-fold desc="externals">
    //<editor-fold desc="enum">
    public enum emRightFunc {
        /**
         * The only menu entry; getlstDataListItem offers it only when its form ID
         * "SysForm_AtdOtApply" is among the usable forms, and formHandler starts atd_form_view
         * when its key is chosen.
         */
        ot_application("ot_application", com.zallalio.servicejdc.app.R.string.atd_overtime_form_title, "SysForm_AtdOtApply");

        /**
         * Key matched case-insensitively by getRightFunc and compared by formHandler against the
         * key of the chosen list item.
         */
        private String sKey;
        /**
         * String resource ID used for both the subject and the shown text of the list item.
         */
        private int iName;
        /**
         * Form ID looked up as a key in the map returned by getAtdCanUseForms.
         */
        private String sFormID;

        emRightFunc(String sKey, int iName, String sFormID) {
            this.sKey = sKey;
            this.iName = iName;
            this.sFormID = sFormID;
        }

        public String getKey() {
            return sKey;
        }
        public void setKey(String s) {
            this.sKey = s;
        }

        public int getName() {
            return iName;
        }
        public void setName(int s) {
            this.iName = s;
        }

        public String getFormID() {
            return sFormID;
        }
        public void setFormID(String s) {
            this.sFormID = s;
        }

        //call key get emRightFunc
        public static emRightFunc getRightFunc(String s) {
            // Linear scan with a case-insensitive match; a null or unknown key never matches, so
            // the loop falls through to the ot_application default instead of returning null.
            for (emRightFunc n : emRightFunc.values()) {
                if (n.getKey().equalsIgnoreCase(s)) {
                    return n;
                }
            }
            return ot_application;
        }

        /**
         * Builds the entries for the add-form dialog: one item per enum constant whose form ID is
         * a key of canUseForms, unselected, with the localized name as both subject and shown
         * text. A null map gives an empty list, and an empty list makes setView hide the add
         * button.
         */
        public static List<ItemListData> getlstDataListItem(Context context, HashMap canUseForms) {
            List<ItemListData> datas = new ArrayList<>();
            if (canUseForms != null) {
                for (emRightFunc n : emRightFunc.values()) {
                    if (canUseForms.containsKey(n.getFormID())) {
                        ItemListData data = new ItemListData();
                        data.setKey(n.sKey);
                        data.setSubject(context.getResources().getString(n.iName));
                        data.setShowData(context.getResources().getString(n.iName));
                        data.setIsSelect(false);
                        datas.add(data);
                    }
                }
            }
            return datas;
        }
    }

    /**
     * getSignle is the single-user month page and getMutli is the multi-user day page. getUser
     * only marks that a user-list fetch must be retried after a re-login.
     */
    public enum NowActionStatus {
        getSignle, getMutli, getUser
    }
//</editor-fold>


    boolean isSingle = true;
    /**
     * Action to resume after a re-login completes. asyncHandler's 10002 branch switches on it, and
     * the 11214 branch resets it to queryAction or sets it to getUser.
     */
    private NowActionStatus actionStatus = NowActionStatus.getSignle;
    /**
     * Page mode actually shown: it chooses the URL and parameters in reloadWebPage and the visible
     * controls in setView and initData, and it is saved across recreation.
     */
    private NowActionStatus queryAction = NowActionStatus.getSignle;
    boolean isQuerySelf = false;
    /**
     * Stays null until the user list has been fetched or restored from cache; the user click paths
     * test for null to decide between fetching and opening the picker.
     */
    private List userList;//人員列表
    private List groupList = new ArrayList();//群組列表
    private List projectList = new ArrayList();//專案別列表
    /**
     * Picker rows built lazily from userList by buildUserDataList; they are built only once, and
     * openAssignPage resets their selection flags on every open.
     */
    private List userListData;//人員選取清單
    //</editor-fold>

    //<editor-fold desc="internals">
    private boolean isForceReload = false; //強制重載webview
    /**
     * URL of the main page. The WebView callbacks compare against it to react only to the main
     * page, and it is set to empty when there is no network so that later callbacks no longer
     * match.
     */
    private String pageUrl = ""; //webview網址
    /**
     * Highest progress value shown so far; onProgressChanged only lets the bar move forward.
     */
    private int pageProgress = 5; //工作條進度
    private Intent intent; //傳入參數
    private Bundle bundle; //傳入參數
    private AppMain appMain;
    private Context context;
    private AlertDialogHelper alertHelper;
    private Dialog dialog;
    private AppAsyncTask asyncTask;
    private AppAsyncTask.GetUserListTask userListTask;
    /**
     * Set by the hrEdit touch listener when the clear icon is tapped, so the click that follows
     * the same touch does not open the picker; the click listener resets it after every click.
     */
    private boolean isClearingHr = false; //已點擊清除人員按鈕
    private boolean canQueryOthers;
    private String queryDate;
    /**
     * Pending multi-user selection in the query panel, as keys and names joined by
     * AppConfig.strDOT. It is copied into queryUserSn and queryUserName only by the Query button.
     */
    private String cacheUserSn = "";
    private String cacheUserName = "";
    /**
     * True only while restoring after the system recreated the activity. It selects the restore
     * path in initData, keeps panel edits in fillQueryFields and keeps the panel state in
     * reloadWebPage, until clearSystemReleaseCache clears it.
     */
    private boolean isSysDestroy = false;
    private String userSn;
    private String userName;
    private String selectedDate;
    private String selectedYearMonth;
    /**
     * Committed multi-user key string that reloadWebPage posts as user_sn for the multi-user page.
     */
    private String queryUserSn = "";
    private String queryUserName = "";
    /**
     * View that started a user pick, kept across the asynchronous user-list fetch; null means the
     * single-user picker, and a non-null value means the multi-user picker seeded from its tag.
     */
    private View pendingView = null;

    /**
     * Encoded POST body rebuilt by each reloadWebPage call from the signed parameter list.
     */
    String urlParams = "";
    //</editor-fold>

    //<editor-fold desc="view">
    private TextView dateView; //選取年月
    private LinearLayout timeLayout;
    private TextView timeView; //選取日期
    private TextView weekView; //星期
    private ImageView addView; //新增
    private TextView userView; //選取的員工名稱
    private RefreshableWebView refreshWebView;
    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout actionQueryLayout;
    private LinearLayout actionParamLayout;
    private ImageView signleView;
    private ImageView multiView;
    private String selectedMonth;
    private int selectedYear;
    private ImageView searchView;
    private ImageView closeView;
    private Button queryButton;
    private EditText hrEdit;
    private EditText dateEdit;
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="OVERRIDE METHOD">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The display language is applied before super.onCreate and setContentView, so resources
        // loaded for the layout follow the chosen language.
        AppUtility.setShowLanguage(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.atd_overtimelist_view);

        appMain = (AppMain) getApplicationContext();
        context = this;
        alertHelper = new AlertDialogHelper(context);
        asyncTask = new AppAsyncTask(context, asyncHandler);
        intent = getIntent();
        bundle = getIntent().getExtras();

        // Restores fields from the saved Bundle and the AppMain cache before any view or data
        // setup reads them.
        if (savedInstanceState != null) getCacheData(savedInstanceState);

        initHeadBar(clickListener, R.string.atd_record_overtime_title, true, false);

        if (!isExistWebViewCore()) { //判斷是否有WebView Core元件存在
            //缺少必要元件，並顯示訊息，終止程式執行。
            alertHelper.showMessageDialog(getResources().getString(com.zallalio.servicejdc.app.R.string
                            .dlg_ErrorTitle),
                    getResources().getString(com.zallalio.servicejdc.app.R.string.dlg_msgWebview_Core_not_exist),
                    true,
                    AlertDialogHelper.MessageType.alert);
            // Ends setup early, so views, listeners and data are never initialised when no WebView
            // implementation is present.
            return;
        }

        // The order matters: initItem computes canQueryOthers and formList, which setView and
        // setListener read; initData last fills the texts and starts the first page load.
        initItem();
        setView();
        setListener();
        initData();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // Branches on the result code sent back by the child activity, not on the request code, so
        // each child tells this screen which handling it wants.
        switch (resultCode) {
            case 996: {
                // Missing data or a missing extra counts as no user change.
                boolean IS_USER_CHANGE = data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE") ? data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false) : false;
                if (IS_USER_CHANGE) { //父overview回傳有user改變
                    //直接回傳到目錄
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", IS_USER_CHANGE);
                    intent.putExtras(bundle);
                    // Passes the user-change flag up the navigation chain with the same result
                    // code, so this screen closes instead of reloading.
                    goBack(context, intent, sNowNodeCode, 996);
                } else {
                    reloadWebPage();
                }
                break;
            }
            case 118: {
                // Shows whether the selection string was gzipped and Base64-encoded by the sender;
                // the flag defaults to false.
                boolean isCompress = data != null && data.hasExtra("BUNDLE_IS_COMPRESS") ? data.getBooleanExtra("BUNDLE_IS_COMPRESS", false) : false;
                String returnString;
                if (data != null && data.hasExtra("BUNDLE_SELECT_RETURN")) {
                    returnString = data.getStringExtra("BUNDLE_SELECT_RETURN");

                    //解壓縮
                    if (isCompress) {
                        try {
                            // If decoding throws IOException the string is kept as received, and
                            // convStringToList below gets the encoded text.
                            returnString = CompressionUtility.gzipBase64Decode(returnString);
                        } catch (IOException e) {

                        }
                    }

                    // convStringToList may return null, so both branches below test for it.
                    List<ItemListData> items = ItemListData.convStringToList(returnString);
                    // isSingle was set by openAssignPage when it opened the picker. In single mode
                    // the first returned item becomes the page user and the page reloads at once.
                    if (isSingle) {
                        if (items != null && !items.isEmpty()) {
                            ItemListData item = items.get(0);
                            userSn = item.getKey();
                            userName = item.getShowData();
                            userView.setText(item.getShowData());
                            reloadWebPage();
                        }
                    } else {
                        // Multi mode only updates the pending panel fields; no reload happens
                        // until Query is pressed. For selected keys 3 and 7 named Ann and Bo,
                        // cache_SN becomes "3", strDOT, "7" and cache_Name becomes "Ann", strDOT,
                        // "Bo", with no leading separator.
                        if (items != null) {
                            String cache_SN = "";
                            String cache_Name = "";
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).getIsSelect()) {
                                    //<editor-fold desc="user_sn">
                                    cache_SN = cache_SN + (cache_SN.equalsIgnoreCase("") ? "" :
                                            AppConfig.strDOT) + items.get(i).getKey();
                                    //</editor-fold>

                                    //<editor-fold desc="userName">
                                    cache_Name = cache_Name + (cache_Name.equalsIgnoreCase("") ? "" :
                                            AppConfig.strDOT) + items.get(i).getShowData();
                                    //</editor-fold>
                                }
                            }
                            cacheUserSn = cache_SN;
                            cacheUserName = cache_Name;
                        } else {
                            cacheUserSn = "";
                            cacheUserName = "";
                        }
                        // The tag holds the key string that openAssignPage reads back to preselect
                        // rows the next time the picker opens.
                        hrEdit.setTag(R.id.tag_Multi, cacheUserSn);
                        hrEdit.setText(cacheUserName);
                    }
                }
                break;
            }
            // As the last case, the missing break has no effect.
            case 108: {
                reloadWebPage();
            }
        }
        // The superclass still receives every result, whether or not a case above matched it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");

        super.onSaveInstanceState(outState);

        //<editor-fold desc="saveInstance in use Activity">
        //<editor-fold desc="set want save primitives variable">
        outState.putBoolean("BUNDLE_IsSysDestroy", true);

        // The saved BUNDLE_IsSysDestroy flag is what makes getCacheData switch initData to the
        // restore path; the keys below must match those read in getCacheData.
        outState.putSerializable("BUNDLE_nowQueryAction", queryAction);

        outState.putString("BUNDLE_sUser_sn", userSn);
        outState.putString("BUNDLE_sUserName", userName);
        outState.putString("BUNDLE_sDate", selectedDate);
        outState.putString("BUNDLE_sDateYM", selectedYearMonth);
        outState.putString("BUNDLE_user_snQry", queryUserSn);

        // Restored by getCacheData and passed back to toggle by the first reloadWebPage after
        // restore, so the query panel comes back open or closed as it was.
        outState.putBoolean("BUNDLE_toggle_mode", toggleMode);
        outState.putBoolean("BUNDLE_isSingle", isSingle);

        outState.putString("BUNDLE_user_nameQry", queryUserName);
        outState.putString("BUNDLE_CacheDate", queryDate);
        outState.putString("BUNDLE_CacheUserSN", cacheUserSn);
        outState.putString("BUNDLE_CacheUserName", cacheUserName);

        //</editor-fold>
        //</editor-fold>

        //<editor-fold desc="save file">
        saveCacheWhenSystemRelease();
        //</editor-fold>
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
        // The loading and toast helpers are stopped before the views go away.
        cancelToast();

        //取消執行緒
        if (userListTask != null) {
            // Cancels any running user-list fetch, so its result does not reach this screen after
            // it is destroyed.
            userListTask.cancel(true);
        }


        //<editor-fold desc="釋放中介連結">
        if (webView != null) {
            // The WebView is detached from its parent before destroy, then stopped and emptied.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        //</editor-fold>
        asyncTask.setRelease();
        // The async helper is released before the superclass teardown runs.
        super.onDestroy();
    }


    @Override
    protected boolean handleBackPressed() {
        // Back navigation uses result code 2, the same as the header's left button, and returning
        // true consumes the key.
        goBack(context, intent, sNowNodeCode, 2);
        return true;
    }

    /**
     * True while the query panel is open or opening. onAnimationEnd reads it when the slide
     * finishes, so the last toggle call decides whether the panel is hidden at the end.
     */
    private boolean toggleMode;
    /**
     * Used as the cancel listener of the loading dialogs shown in reloadWebPage and onPageStarted;
     * cancelling closes the dialog and warns that the data has not finished loading, but the page
     * load itself is not stopped.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            //取消讀取
            closeLoading();
            showToast(getResources().getString(com.zallalio.servicejdc.app.R.string.dataquery_main_msg_with_data_NotFinish), android.view.Gravity.CENTER);
        }
    };
    //</editor-fold>


    //<editor-fold desc="-public- void">
    public void toggle(boolean expanding) {
        // The flag is set before the animation starts, because animListener.onAnimationEnd reads
        // it to decide whether to hide the panel.
        toggleMode = expanding;

        // The page is disabled while the panel is open, so touches go to the panel instead of the
        // page; toggleClose enables it again.
        setWebEnabled(!expanding);
        TranslateAnimation anim;

        if (expanding) {
            // Slides the panel down from one panel-height above its place to its resting place
            // over 400 ms. For a 300 px panel, Y goes from -300 to 0.
            anim = new TranslateAnimation(0, 0, -actionParamLayout.getHeight(), 0);
            anim.setDuration(400);
        } else {
            // Collapse slides the other way, from 0 to minus the panel height, twice as fast at
            // 200 ms; the layout is hidden only when the animation ends.
            anim = new TranslateAnimation(0, 0, 0, -actionParamLayout.getHeight());
            anim.setDuration(200);
        }

        anim.setAnimationListener(animListener);
        anim.setInterpolator(new AccelerateInterpolator(1.0f));
        // The height is measured before the panel is made visible below; while it is still GONE,
        // getHeight can be 0, so the slide distance can be 0.
        actionParamLayout.startAnimation(anim);

        if (expanding) {
            //可以展開
            fillQueryFields();
            // Both layouts are shown when expanding, but nothing is hidden here when collapsing;
            // animListener does that after the slide-up.
            actionQueryLayout.setVisibility(View.VISIBLE);
            actionParamLayout.setVisibility(View.VISIBLE);
        } else {
            //可以收回
        }

    }

    Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After a collapse, toggleClose hides the layout; after an expand, the animation is
            // only cleared so that the panel stays where it is.
            if (!toggleMode) {
                toggleClose();
            } else {
                //可以展開
                actionParamLayout.clearAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Hides the panel without animation and enables the page again. It is called by the close
     * button and at the end of a collapse animation.
     */
    public void toggleClose() {
        toggleMode = false;
        actionParamLayout.clearAnimation();
        actionQueryLayout.setVisibility(View.GONE);
        setWebEnabled(true);
    }

    /**
     * Enables or disables the WebView together with its JavaScript.
     */
    public void setWebEnabled(boolean enabled) {
        // reloadWebPage turns JavaScript back on whatever this set, so a reload made while the
        // panel is open still runs the page's scripts.
        webView.getSettings().setJavaScriptEnabled(enabled);
        webView.setActivated(enabled);
        webView.setEnabled(enabled);
    }
    //</editor-fold>

    //<editor-fold desc="set View">
    private void setView() {
        dateView = findViewById(R.id.atd_overtimelist_view_tvDate);
        timeLayout = findViewById(R.id.atd_overtimelist_view_llTime);
        timeView = findViewById(R.id.atd_overtimelist_view_tvTime);
        weekView = findViewById(R.id.atd_overtimelist_view_tvWeek);
        userView = findViewById(R.id.atd_overtimelist_view_tvUser);

        //<editor-fold desc="view: (webWiew)">
        LinearLayout llWebView = findViewById(R.id.atd_overtimelist_view_llWebview);
        // The pull-to-refresh wrapper is built in code and added to the placeholder layout; its
        // inner WebView is fetched afterwards into webView.
        refreshWebView = new RefreshableWebView(context, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        refreshWebView.setLayoutParams(params);
        llWebView.addView(refreshWebView);
        //</editor-fold>

        signleView = (ImageView) findViewById(com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_ivSignle);
        multiView = (ImageView) findViewById(com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_ivMutli);

        //<editor-fold desc="view: (other)">
        progressBar = (ProgressBar) findViewById(com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_pbWebviewProgress);
        actionQueryLayout = (LinearLayout) findViewById(R.id.atd_overtimelist_view_llActionQuery);

        actionParamLayout = (LinearLayout) findViewById(R.id.atd_overtimelist_view_llActionQueryParam);
        searchView = (ImageView) findViewById(R.id.atd_overtimelist_view_ivSearch);
        closeView = (ImageView) findViewById(R.id.atd_overtimelist_view_ivClose);
        queryButton = (Button) findViewById(R.id.atd_overtimelist_view_btnQuery);
        hrEdit = (EditText) findViewById(R.id.atd_overtimelist_view_edtQuery_Hr);
        dateEdit = (EditText) findViewById(R.id.atd_overtimelist_view_edtQuery_Date);
        addView = (ImageView) findViewById(R.id.atd_overtimelist_view_ivAdd);

        // The add button appears only when at least one form is usable; the header's right area is
        // hidden then, presumably because both share that spot.
        if (formList.size() > 0) {
            addView.setVisibility(View.VISIBLE);
            rlRight.setVisibility(View.INVISIBLE);
        } else {
            addView.setVisibility(View.INVISIBLE);
        }
        //</editor-fold>

        //<editor-fold desc="view: (Reference view)">
        webView = refreshWebView.getWebView();
        //</editor-fold>

        setMenuBar(context, sNowNodeCode, false);
        // The search icon starts hidden and is shown below only in multi mode for users allowed to
        // query others.
        searchView.setVisibility(View.GONE);

        // Mode controls apply only with permission to query others. Single mode shows the user and
        // month pickers, and multi mode shows the day picker and the search icon.
        if (canQueryOthers) {
            if (queryAction == NowActionStatus.getSignle) {
                signleView.setEnabled(false);
                multiView.setEnabled(true);
                userView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
            } else {
                signleView.setEnabled(true);
                multiView.setEnabled(false);
                userView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
            }
        } else {
            // Without that permission the screen stays on the signed-in user: the user name cannot
            // be clicked and the mode icons are hidden.
            userView.setEnabled(false);
            signleView.setVisibility(View.GONE);
            multiView.setVisibility(View.GONE);
        }
    }
    //</editor-fold>

    //<editor-fold desc="set Listener">
    private void setListener() {

        //<editor-fold desc="setOnClickListener : ">
        if (canQueryOthers) {
            // Listeners for the single-mode icon and the user name are attached only with
            // permission, so those views do nothing without it.
            signleView.setOnClickListener(clickListener);
            userView.setOnClickListener(clickListener);
        }
        // The remaining views always get the shared listener; the multi-mode icon is hidden in
        // setView when permission is lacking.
        multiView.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        timeView.setOnClickListener(clickListener);
        weekView.setOnClickListener(clickListener);
        dateView.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        hrEdit.setOnClickListener(clickListener);
        dateEdit.setOnClickListener(clickListener);
        queryButton.setOnClickListener(clickListener);
        addView.setOnClickListener(clickListener);
        //</editor-fold>


        timeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onTextChanged");
                // The week label is refreshed only when the text parses as a date; otherwise the
                // old label is kept.
                if (DateTimeUtility.isDateString(timeView.getText().toString())) {
                    try {
                        weekView.setText("(" + DateTimeUtility.getWeekName(timeView.getText().toString(), LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)) + ")");
                    } catch (Exception ex) {
                        // A failed week-name lookup empties the label rather than leaving a stale
                        // weekday.
                        weekView.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "afterTextChanged");
            }
        });

        /**
         * 偵測點擊事件
         */
        hrEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, the clear icon set
                // by the text watcher below; without it, touches are not checked.
                Drawable drawable = hrEdit.getCompoundDrawables()[2];
                if (drawable == null) {
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A hit counts only inside the right padding strip, which holds the icon.
                        // With width 600 and total right padding 80, an x between 520 and 600
                        // clears the field.
                        if (event.getX() > hrEdit.getWidth() - hrEdit.getTotalPaddingRight() && event.getX() < hrEdit.getWidth()) {
                            // The flag makes the click fired by this same touch skip opening the
                            // user picker.
                            isClearingHr = true;
                            cacheUserSn = "";
                            cacheUserName = "";
                            hrEdit.setTag(R.id.tag_Multi, cacheUserSn);
                            hrEdit.setText(cacheUserName);
                        }
                    }
                }
                // Returning false lets EditText go on handling the touch, so the click listener
                // still runs after the clear.
                return false;
            }
        });

        hrEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //設置清除按鈕是否呈現與隱藏
                if (hrEdit.isEnabled()) {
                    // The current right drawable is reused when present; otherwise the clear icon
                    // resource is loaded.
                    Drawable clearIcon = hrEdit.getCompoundDrawables()[2];
                    if (clearIcon == null) {
                        clearIcon = getResources().getDrawable(com.zallalio.servicejdc.app.R.drawable.bi5_blue);//獲取清除按鈕作為視圖
                    }
                    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());    //必須設置，圖片大小才可以正常顯示
                    // The left, top and bottom drawables are kept, and the icon is shown only
                    // while there is text. Clearing the text removes it, which also switches off
                    // the touch check above.
                    hrEdit.setCompoundDrawables(hrEdit.getCompoundDrawables()[0], hrEdit.getCompoundDrawables()[1],
                            s.length() > 0 ? clearIcon : null, hrEdit.getCompoundDrawables()[3]);
                }
            }
        });

        refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reposts the page with the current committed parameters.
                reloadWebPage();
                return;
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="set InitData">
    private void initData() {
        //<editor-fold desc="initView">
        if (queryAction == NowActionStatus.getSignle) {
            // Same mode setup as in setView, done again without the permission test or the search
            // icon.
            signleView.setEnabled(false);
            multiView.setEnabled(true);
            userView.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
        } else {
            signleView.setEnabled(true);
            multiView.setEnabled(false);
            userView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
        }
        //</editor-fold>

        if (isSysDestroy) {//上次App位Destroy

            // Restore path: the date fields come from the saved Bundle, and the year and month are
            // parsed from the saved "yyyy-MM" value.
            timeView.setText(selectedDate);
            // For a "yyyy-MM" value, split("-") gives the year part, parsed to int, and the month
            // part, kept as a string so that "05" stays "05" when posted.
            selectedYear = Integer.parseInt(selectedYearMonth.split("-")[0]);
            selectedMonth = selectedYearMonth.split("-")[1];

        } else {
            //<editor-fold desc="set defaults">
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            // The calendar uses an English locale, so the year and date digits are Western
            // numerals whatever the device language.
            selectedYear = cal.get(Calendar.YEAR);

            // The date is formatted as "yyyy-MM-dd", which the split and substring below depend
            // on; the month is its second field.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            selectedDate = sdf.format(cal.getTime());
            selectedMonth = selectedDate.split("-")[1];

            // The signed-in user's stored info supplies the default single-mode user.
            ItemUserInfo userInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
            userSn = userInfo.getUser_sn(); //預設使用者
            userName = userInfo.getName();
            // The first seven characters of "yyyy-MM-dd" give the "yyyy-MM" value shown on the
            // month picker.
            if (selectedDate != null && selectedDate.length() >= 7) {
                selectedYearMonth = selectedDate.substring(0, 7);
            }

            // The panel starts with today's date and no pending users.
            queryDate = selectedDate;
            cacheUserSn = "";
            cacheUserName = "";
            //</editor-fold>
        }

        // 設置顯示文字
        timeView.setText(selectedDate);
        dateView.setText(selectedYearMonth);
        userView.setText(userName);

        // Seeds the query panel; on the restore path it keeps the cached edits, otherwise it
        // copies the committed values.
        fillQueryFields();

        // Runs at once, because onCreate is on the UI thread. It therefore sees isSysDestroy still
        // true and restores the panel state before the line below clears the flag.
        reloadWebPage();

        // Clears the restore flag and deletes the cached lists saved by
        // saveCacheWhenSystemRelease, now that getCacheData has read them.
        clearSystemReleaseCache();
    }
    //</editor-fold>

    //<editor-fold desc="set InitItem">
    private List<ItemListData> formList = new ArrayList<>();
    private void initItem() {
        // Permission to view other users, checked before any view reads it.
        canQueryOthers = isUserPermissionEnable(ItemPermission.PermissionKey.atd_ot_can_qry_others);
        // A caller can force the user's own records with BUNDLE_isQuery_self, which overrides the
        // permission.
        if (bundle != null && bundle.containsKey("BUNDLE_isQuery_self")) {
            isQuerySelf = bundle.getBoolean("BUNDLE_isQuery_self");
            if (isQuerySelf) {
                canQueryOthers = false;
            }
        }
        // Builds the add-form entries from the forms the current user may use; setView reads the
        // list size.
        formList = emRightFunc.getlstDataListItem(context, getAtdCanUseForms());
    }
    //</editor-fold>

    //<editor-fold desc="set clickListener, asyncHandler, changeListener, cancelListener">
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long time = new Date().getTime();
            // Clicks that fail the inherited time check are dropped, and isClearingHr is then not
            // reset.
            if (!isClickOverCheckTime(time, v.getId())) {
                return;
            }
            switch (v.getId()) {
                case com.zallalio.servicejdc.app.R.id.include_head_bar_rlLeft: {
                    goBack(context, intent, sNowNodeCode, 2);
                    break;
                }
                // Query date field: opens the day picker, except during the click that follows a
                // clear tap.
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_edtQuery_Date: {
                    // 彈出日期選擇視窗
                    if (!isClearingHr) {
                        // The view ID is passed to the dialog and comes back as BUNDLE_OBJECT, so
                        // dateDialogHandler stores the result in queryDate only.
                        showDateDialog(v);
                    }
                    break;
                }
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_tvTime:
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_tvWeek:
                // The date, weekday and their layout all open the picker for the committed day
                // bound to timeView, whichever of them was tapped.
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_llTime: {
                    // 彈出日期選擇視窗
                    showDateDialog(timeView);
                    break;
                }
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_ivSearch: {
                    toggle(true);
                    break;
                }
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_tvDate: { // 彈出年月選擇視窗
                    showDateYMDialog(v);
                    break;
                }
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_edtQuery_Hr: { // 彈出人員多選視窗
                    if (!isClearingHr) {
                        // 設定View
                        pendingView = v;

                        // 判斷是否有取得人員清單
                        if (userList == null && canQueryOthers) {
                            // With no user list yet, it is fetched first; asyncHandler's 11214
                            // branch then opens the picker with the saved pendingView.
                            loadUserList(true);
                        } else {
                            openAssignPage(pendingView);
                        }
                    }
                    break;
                }
                // Commits the panel: the pending date and users become the committed values used
                // by the multi-user page, and the page reloads, which also closes the panel.
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_btnQuery: { // Click to query
                    selectedDate = queryDate;
                    queryUserSn = cacheUserSn;
                    queryUserName = cacheUserName;
                    timeView.setText(selectedDate);
                    reloadWebPage();
                    break;
                }
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_ivClose: { // Click to close the query panel
                    toggleClose();
                    break;
                }
                // Switches to the single-user month page. actionStatus is updated too, so a
                // re-login during this load resumes the same mode.
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_ivSignle: { // Click to get single view
                    actionStatus = NowActionStatus.getSignle;
                    queryAction = actionStatus;
                    userView.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.GONE);
                    signleView.setEnabled(false);
                    multiView.setEnabled(true);
                    searchView.setVisibility(View.GONE);
                    reloadWebPage();
                    break;
                }
                // Switches to the multi-user day page, using the committed date and users left
                // from earlier queries.
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_ivMutli: {// Click to get mutli view
                    actionStatus = NowActionStatus.getMutli;
                    queryAction = actionStatus;
                    userView.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.VISIBLE);
                    signleView.setEnabled(true);
                    multiView.setEnabled(false);
                    searchView.setVisibility(View.VISIBLE);
                    reloadWebPage();
                    break;
                }
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_tvUser: {
                    // 判斷是否有取得人員清單
                    if (userList == null && canQueryOthers) {
                        // The user name click does not set pendingView; it is normally null, so
                        // the picker opens in single mode.
                        loadUserList(true);
                    } else {
                        openAssignPage(pendingView);
                    }
                    break;
                }
                case com.zallalio.servicejdc.app.R.id.atd_overtimelist_view_ivAdd:{
                    String fTitle = getResources().getString(com.zallalio.servicejdc.app.R.string.atd_record_overtime_title);
                    // The add dialog is not opened again while it is showing.
                    if (dialog != null && dialog.isShowing()) {
                        break;
                    }else {
                        // The list dialog reports its result through formHandler.
                        dialog = new DialogFactory().createListDialog(context,fTitle, formList, formHandler,false,true, Gravity.CENTER);
                        dialog.show();
                        break;
                    }
                }
                default: {
                }
            }
            // Runs after every click that passed the time check, so a clear tap suppresses at most
            // the one click that follows it.
            isClearingHr = false;
        }
    };


    /**
     * Receives the add-form dialog's result. Message 2001 carries the chosen item as a string
     * under "data", and 2004 only closes the dialog.
     */
    private Handler formHandler =
            new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // The soft keyboard is hidden before the dialog is handled.
                    hideSoftInputWindow();
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        // The dialog is dismissed, but the field keeps its reference, so the add
                        // click later sees a dialog that is no longer showing and builds a new
                        // one.
                        case 2001:{
                            //更新資料
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // A string that does not convert ends handling without opening
                            // anything.
                            ItemListData item = ItemListData.convStringToItem(bundle.getString("data"));
                            if (item == null) {
                                return;
                            }
                            // The only known key opens the overtime form in atd_form_view's
                            // OvertimeForm mode.
                            if (isStringEqualsIgnoreCase(item.getKey(), emRightFunc.ot_application.getKey())) {
                                //處理新增
                                Intent intentAtdForm = new Intent();
                                Bundle bundles = new Bundle();
                                bundles.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.OvertimeForm);
                                intentAtdForm.putExtras(bundles);

                                intentAtdForm.setClass(context, atd_form_view.class);
                                // Opened with request code 9560; onActivityResult acts on the
                                // result code that the form sends back.
                                startActivityForResult(intentAtdForm, 9560);
                            }
                            break;
                        }
                        // The other known message only closes the dialog.
                        case 2004:{
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };


    /**
     * Receives date picker results. 3001 carries the picked value and the ID of the view that
     * opened the dialog; 3002 means the picker was cancelled.
     */
    public Handler dateDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 3001: {
                    // BUNDLE_OBJECT holds the view ID that showDateDialog or showDateYMDialog
                    // passed in, so the value goes to the field of the view that opened the
                    // dialog.
                    int TYPE = bundle.getInt("BUNDLE_OBJECT");
                    String value = bundle.getString("data");

                    switch (TYPE) {
                        // The month picker gives "yyyy-MM"; the year is stored as int and the
                        // month as its two-character string, then the single-user page reloads.
                        case R.id.atd_overtimelist_view_tvDate: { //年月按鈕
                            selectedYearMonth = value;
                            selectedYear = Integer.parseInt(value.split("-")[0]);
                            selectedMonth = value.split("-")[1];
                            dateView.setText(value);
                            reloadWebPage();
                            break;
                        }
                        // A new committed day reloads the page at once, without going through the
                        // Query button.
                        case R.id.atd_overtimelist_view_tvTime: {
                            selectedDate = value;
                            timeView.setText(value);
                            reloadWebPage();
                            break;
                        }
                        // A panel date is only pending: it is shown in the field and stored in
                        // queryDate, and the page does not change until Query is pressed.
                        case R.id.atd_overtimelist_view_edtQuery_Date: {
                            queryDate = value;
                            dateEdit.setText(value);
                            break;
                        }
                        default: {

                            break;
                        }
                    }
                    // The dialog reference is cleared so that the show methods can open a new
                    // picker.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                }
                // On cancel the dialog is cleared in the same way, and every field stays
                // unchanged.
                case 3002: {
                    //取消
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                }
            }
        }
    };

    /**
     * Receives replies from AppAsyncTask. 10002 carries a login result and 11214 a user list. Both
     * carry AsyncStatus, AsyncNoNetwork, AsyncErrMsg and AsyncData in the message Bundle.
     */
    public Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            boolean blnIsOtherLogin = false;
            String strMsg = "";
            Bundle bundle = msg.getData();
            switch (msg.what) {

                // Login reply from the re-login started by reLoginBack. It decides whether to send
                // the user to the login screen or to resume the interrupted action.
                case 10002: {
                    //先判斷login是不是成功
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");
                    String strResult = bundle.getString("AsyncData");

                    // When AsyncStatus is false, only the loading indicators are cleared; no login
                    // screen is shown and nothing is resumed.
                    if (blnStatus) {
                        //<editor-fold desc="AsyncTask Execute1 完成後執行">
                        InfoLoginApp item = InfoLoginApp.convStringToItem(strResult);
                        if (item != null) {
                            // A status other than "0" is a failure whose message is the server's
                            // text or a default; status "-2" also sets blnIsOtherLogin.
                            if (!item.getStatus().equalsIgnoreCase("0")) {
                                // Status "-2" also sets the flag passed to startLogin, so the
                                // login screen can treat that case apart from others.
                                if (item.getStatus().equalsIgnoreCase("-2")) { //單一APP執行登入
                                    strMsg = isEmptyString(item.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : item.getMsg();
                                    blnIsOtherLogin = true;
                                } else {
                                    strMsg = isEmptyString(item.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : item.getMsg();
                                }
                            } else {

                                // On status "0" the new login data is stored, together with the
                                // attach-file flag and the logged-in state, before the action
                                // resumes below.
                                setLogin_SuccParam(item);

                                setCanAttachFileFlag(item.getCan_attach_file());

                                setIsLoginSucc(true);
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                            // An unparsable reply leaves strMsg as the task's error text, or the
                            // default login error when that text is empty.
                            strMsg = strMsg.equalsIgnoreCase("") ? getResources().getString(R.string.err_LOGIN_default) : strMsg;
                        }
                        //</editor-fold>


                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // Any non-empty message sends the user to the login screen; only an empty
                        // one lets the action resume.
                        if (!strMsg.equalsIgnoreCase("")) {
                            startLogin(context, strMsg, blnIsOtherLogin, strResult);
                        } else { //取值成功進行下一步動作
                            // The re-login flag is cleared before the action resumes.
                            setIsRunReLogin(false);

                            // Resumes by actionStatus: both page modes repost the page, and
                            // getUser retries the user-list fetch that hit the expired login.
                            switch (actionStatus) {
                                case getSignle:
                                case getMutli: {
                                    reloadWebPage();
                                    break;
                                }
                                case getUser: {
                                    loadUserList(true);
                                    break;
                                }

                            }
                        }

                    }
                    // Runs for every login reply, success or failure.
                    clearAllLoading();
                    break;
                }

                // User-list reply from loadUserList. On success it stores the users, projects and
                // groups, then opens the picker for pendingView.
                case 11214: {
                    String errMsg = "";
                    // 取得Bundle中的資料
                    boolean status = bundle.getBoolean("AsyncStatus");
                    boolean noNetwork = bundle.getBoolean("AsyncNoNetwork");
                    errMsg = bundle.getString("AsyncErrMsg");
                    String data = bundle.getString("AsyncData");

                    // actionStatus goes back to the page mode, so that only the "-2" case below
                    // leaves getUser for asyncHandler's login branch to act on.
                    actionStatus = queryAction;
                    if (status) {
                        InfoUserList user = InfoUserList.convStringToItem(data);

                        //資料處理
                        if (user != null) {
                            // Status "0" keeps the raw user list; the project and group lists are
                            // rebuilt as picker rows.
                            if (user.getStatus().equalsIgnoreCase("0")) {
                                userList = user.getData();

                                // 設定Project和Usergroup清單
                                setProjectList(user.getProj());
                                setUsergroupList(user.getUsergroup());

                                // 開啟人員選取頁面
                                openAssignPage(pendingView);
                            } else if (user.getStatus().equalsIgnoreCase("-2")) {
                                // Status "-2" records getUser and starts a re-login; when the
                                // login reply arrives, loadUserList runs again.
                                actionStatus = NowActionStatus.getUser;
                                reLoginBack(context, asyncHandler);
                            } else {
                                // Any other status shows the server's message, or a default
                                // user-list error when that message is empty.
                                errMsg = user.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetUserList_default) : user.getMsg();
                            }
                        } else {
                            errMsg = getResources().getString(R.string.err_GetUserList_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + errMsg);
                        errMsg = errMsg.equalsIgnoreCase("") ? getResources().getString(R.string.err_GetUserList_default) : errMsg;
                    }

                    // An error message is shown only when one was set; a success or a re-login
                    // leaves errMsg empty.
                    if (!errMsg.equalsIgnoreCase("")) {
                        showToastActivityLocate(errMsg);
                    } else {
                    }

                    break;
                }
            }
        }
    };

    /**
     * Centred toast with the inherited three-argument showToast, used for load and network errors.
     */
    private void showToastActivityLocate(String strMessage) {
        showToast(strMessage, android.view.Gravity.CENTER, true);
    }

    /**
     * Returns the result of isTokenTimeOut for the page response or error code. When it is true,
     * it shows a loading dialog that cannot be cancelled and starts a re-login, whose reply
     * reaches asyncHandler's 10002 branch.
     */
    private boolean chkTokenTimeOut(final WebView view, int status, boolean blnMsg) {
        boolean result = isTokenTimeOut(view, status, blnMsg);
        if (result) { //如果為超時處理
            // The WebView callbacks calling this may not run on the UI thread, so the dialog is
            // posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            // The re-login reports to asyncHandler, which reposts the page because actionStatus
            // holds a page mode.
            reLoginBack(context, asyncHandler);
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="set Dialog">
    public void showDateDialog(View v) {
        //<editor-fold desc="baseSetting">
        DateTimeDialogHelper.DTDShowType EumSET = DateTimeDialogHelper.DTDShowType.eDate;   //需要顯示模式
        InfoDateTime item = new InfoDateTime();

        // The picker's start value always comes from timeView, the committed day, even when the
        // query date field opened it.
        item = InfoDateTime.getInfoDateTime(timeView.getText().toString());
        //</editor-fold>

        if (dialog == null || !dialog.isShowing()) {
            // A new picker opens only when none is showing, so a second tap during a visible
            // dialog does nothing.
            try {
                DateTimeDialogHelper helper = new DateTimeDialogHelper();
                // The view ID passed here comes back in BUNDLE_OBJECT, which tells
                // dateDialogHandler which field to update.
                dialog = helper.createDialog(context, item, EumSET, dateDialogHandler, v.getId());
                dialog.show();
            } catch (IllegalArgumentException e) {
                // The error toast names the exception and the parsed start value, so a date text
                // that does not parse can be seen on screen.
                String msg = "IllegalArgumentException：" + e.getMessage() + " / " + item.toString();
                if (msg.equalsIgnoreCase("")) {

                } else {
                    showToast(msg, Gravity.BOTTOM);
                }
            } catch (Exception ex) {
                String msg = "Exception：" + ex.getMessage() + " / " + item.toString();
                if (msg.equalsIgnoreCase("")) {

                } else {
                    showToast(msg, Gravity.BOTTOM);
                }
            } finally {
            }
        }
    }

    /**
     * Year-month version of showDateDialog. It starts from the month label's text and opens a
     * year-month picker that reports to the same handler.
     */
    public void showDateYMDialog(View v) {
        //<editor-fold desc="baseSetting">
        DateTimeDialogHelper.DTDShowType EumSET = DateTimeDialogHelper.DTDShowType.eDateYM;   //需要顯示模式
        InfoDateTime item = new InfoDateTime();

        // The start value is the "yyyy-MM" text shown on the month picker.
        item = InfoDateTime.getInfoDateTime(dateView.getText().toString());
        //</editor-fold>

        if (dialog == null || !dialog.isShowing()) {
            try {
                DateTimeDialogHelper helper = new DateTimeDialogHelper();
                // The tvDate ID routes the result to the year, month and selectedYearMonth fields.
                dialog = helper.createDialog(context, item, EumSET, dateDialogHandler, v.getId());
                dialog.show();
            } catch (IllegalArgumentException e) {
                String msg = "IllegalArgumentException：" + e.getMessage() + " / " + item.toString();
                if (msg.equalsIgnoreCase("")) {

                } else {
                    showToast(msg, Gravity.BOTTOM);
                }
            } catch (Exception ex) {
                String msg = "Exception：" + ex.getMessage() + " / " + item.toString();
                if (msg.equalsIgnoreCase("")) {

                } else {
                    showToast(msg, Gravity.BOTTOM);
                }
            } finally {
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="get PageWebView, LoadData">
    private void reloadWebPage() {
        // Wrapped in runOnUiThread because asyncHandler and other callbacks call it too. On the UI
        // thread, Activity.runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // The first load after restore keeps the saved panel state; every other load
                // collapses the panel.
                if (isSysDestroy) {
                    toggle(toggleMode);
                } else {
                    toggle(false);
                }

                //<editor-fold desc="webWiew Param">

                List<Pair<String, Object>> lstNVC = new ArrayList<>(); //set param

                //group 1
                if (queryAction == NowActionStatus.getSignle) {
                    // Single-user month page: parameters are token, user_sn, year and month (month
                    // as "MM" text), plus culture.
                    pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context)) + "/APPAPI/atd/OvertimeRecord_SingleUser.aspx";
                    urlParams = "";

                    try {
                        // The login token is read from stored app settings on every load, so a
                        // token renewed by re-login is used at once.
                        lstNVC.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                        lstNVC.add(new Pair("user_sn", userSn));
                        lstNVC.add(new Pair("year", selectedYear));
                        lstNVC.add(new Pair("month", selectedMonth));

                        //語系參數
                        lstNVC.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                        // The signature is computed over the pairs gathered so far, with the key
                        // derived from the app key.
                        ParamSigner signer = new ParamSigner();
                        signer.setParams(lstNVC);
                        String sign = ParamSigner.sign(signer, AppConfig.getSignatureKey(getResources().getString(com.zallalio.servicejdc.app.R.string.appkey)));
                        // sig is added after signing, so it is not part of the signed set.
                        lstNVC.add(new Pair("sig", sign));

                    } catch (NoSuchAlgorithmException ex) {
                        showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(ex.getMessage())));
                    }
                } else {
                    // Multi-user day page: parameters are token, dttm (the committed "yyyy-MM-dd"
                    // date) and user_sn, plus culture.
                    pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context)) + "/APPAPI/atd/OvertimeRecord_MultiUser.aspx";
                    urlParams = "";

                    try {

                        lstNVC.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                        lstNVC.add(new Pair("dttm", selectedDate));
                        // user_sn here is the committed joined key string, which may be empty when
                        // no users were chosen.
                        lstNVC.add(new Pair("user_sn", queryUserSn));

                        //語系參數
                        lstNVC.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                        ParamSigner signer = new ParamSigner();
                        signer.setParams(lstNVC);
                        String sign = ParamSigner.sign(signer, AppConfig.getSignatureKey(getResources().getString(com.zallalio.servicejdc.app.R.string.appkey)));
                        lstNVC.add(new Pair("sig", sign));

                    } catch (NoSuchAlgorithmException ex) {
                        showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(ex.getMessage())));
                    }
                }

                // The ordered pairs, including sig, are turned into the POST body by the inherited
                // getUrlParamString.
                urlParams = getUrlParamString(lstNVC);
                //</editor-fold>


                //<editor-fold desc="WebSettings">
                WebSettings webSettings = webView.getSettings();

                // Zoom is off, and wide viewport with overview mode fits the server page to the
                // screen width.
                webSettings.setSupportZoom(false);  //支援縮放
                webSettings.setBuiltInZoomControls(false);
                webSettings.setJavaScriptEnabled(true);  //支援JavaScript
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setUseWideViewPort(true);
                // With no cache, and the cache cleared below, every load fetches fresh data.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLoadWithOverviewMode(true);

                String strUA = "";
                strUA = strUA + "token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true);

                // The user agent is replaced entirely by "token=" and the login token, so the
                // server gets the token in the header as well as in the body.
                webSettings.setUserAgentString(strUA);


                webView.clearCache(true);
                webView.requestFocus();
                //</editor-fold>

                //<editor-fold desc="setWebChromeClient">
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {                           //載入進度改變而觸發
                        // Progress below 100 only moves forward. After onPageStarted sets 10, a
                        // report of 8 is ignored and 60 moves the bar.
                        if (newProgress < 100) {     //載入進度小於100
                            if (pageProgress < newProgress) { //如果完成度較高才處理
                                pageProgress = newProgress;
                                progressBar.setProgress(newProgress);         //將進度條的進度設定目前的進度
                            }
                        } else if (pageUrl.equalsIgnoreCase(view.getUrl())) {
                            // Reaching 100 hides the bar and the loading dialog only if the
                            // finished URL is the main page.
                            progressBar.setVisibility(View.GONE);
                            closeLoading();
                        }
                    }
                });
                //</editor-fold>

                //<editor-fold desc="setWebViewClient">
                webView.setWebViewClient(new WebViewClient() {

                                             @Override
                                             public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                                                 // A POST form is resent without asking the user.
                                                 resend.sendToTarget();                  //轉發訊息
                                             }

                                             @Override
                                             public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                                                 // Only the main page starts the cancellable loading
                                                 // dialog and resets the bar to 10; other URLs load
                                                 // without it.
                                                 if (pageUrl.equalsIgnoreCase(url)) {
                                                     showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, true, cancelListener);

                                                     // Resetting pageProgress to 10 lets the next page's
                                                     // early progress show after a previous load reached
                                                     // a higher value.
                                                     pageProgress = 10;
                                                     progressBar.setProgress(pageProgress);
                                                     progressBar.setVisibility(View.VISIBLE);
                                                 }

                                                 super.onPageStarted(view, url, favicon);

                                             }

                                             @Override
                                             public void onPageFinished(WebView view, String url) {
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                                                 super.onPageFinished(view, url);
                                                 progressBar.setVisibility(View.GONE);

                                                 // All loading indicators close before the token
                                                 // check, which may open its own loading dialog for a
                                                 // re-login.
                                                 clearAllLoading();
                                                 // -999 is passed as the status because no HTTP code
                                                 // is known here; isTokenTimeOut decides from the
                                                 // page itself.
                                                 chkTokenTimeOut(view, -999, true);

                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getTitle());
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl=" + view.getUrl());
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl=" + view.getOriginalUrl());
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getOriginalUrl());
                                             }


                                             /**
                                              * 當網頁連結發生問題時，會回呼本method
                                              */
                                             @Override
                                             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");

                                                 closeLoading();

                                                 // Compared with pageUrl so that the failed page is
                                                 // blanked only when the main page failed.
                                                 boolean blnIsPageUrl = failingUrl.equalsIgnoreCase(pageUrl);

                                                 description = description == null ? "" : description;
                                                 String strErrMsg = String.valueOf(errorCode) + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;

                                                 // The error code goes to the token check first; on a
                                                 // timeout a re-login runs and no error toast is
                                                 // shown.
                                                 if (!chkTokenTimeOut(view, errorCode, true)) {
                                                     if (blnIsPageUrl) {
                                                         // Loading about:blank replaces the browser error
                                                         // page, so no half-loaded content stays on screen.
                                                         view.loadUrl("about:blank");
                                                     }
                                                     showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strErrMsg));
                                                 }
                                             }

                                             @Override
                                             public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                                                 closeLoading();
                                                 // Newer error callback with the same handling as the
                                                 // older one, using the code and description carried
                                                 // by WebResourceError.
                                                 boolean blnIsPageUrl = request.getUrl().toString().equalsIgnoreCase(pageUrl);

                                                 final int errorCode = error.getErrorCode();
                                                 String errorString = error.getDescription() != null ? error.getDescription().toString() : "";

                                                 String strErrMsg = String.valueOf(errorCode) + (errorString.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + errorString;

                                                 if (!chkTokenTimeOut(view, errorCode, true)) {
                                                     if (blnIsPageUrl) {
                                                         view.loadUrl("about:blank");
                                                     }
                                                     showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strErrMsg));
                                                 }

                                             }

                                             //當網頁出現無法正確讀取此網址時觸發，像是非標準的成功與失敗，但非通信出現問題
                                             @Override
                                             public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                                                 super.onReceivedHttpError(view, request, errorResponse);
                                                 progressBar.setVisibility(View.GONE);
                                                 closeLoading();

                                                 // HTTP status errors, such as a 401 that
                                                 // isTokenTimeOut may treat as an expired login, go
                                                 // through the same check, blank and toast steps.
                                                 boolean blnIsPageUrl = request.getUrl().toString().equalsIgnoreCase(pageUrl);
                                                 final int statusCode = errorResponse.getStatusCode();
                                                 String reasonPhrase = errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "";
                                                 String strErrMsg = String.valueOf(statusCode) + (reasonPhrase.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + reasonPhrase;

                                                 // The status code is passed to the token check, so
                                                 // an HTTP status can also start a re-login.
                                                 if (!chkTokenTimeOut(view, statusCode, true)) {
                                                     if (blnIsPageUrl) {
                                                         view.loadUrl("about:blank");
                                                     }
                                                     showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strErrMsg));
                                                 }
                                             }

                                             @Override
                                             public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");

                                                 // The loading dialog is closed and a toast names the
                                                 // SSL failure.
                                                 closeLoading();
                                                 error.getCertificate();

                                                 showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));

                                                 // Cancelling the handler aborts the load, so a page
                                                 // with a certificate error is never shown.
                                                 handler.cancel();
                                             }

                                             /**
                                              * 當點擊網頁連結時，會回傳本method
                                              *
                                              * @param view
                                              * @param url  點擊的連結網址
                                              * @return 是否攔截此連結
                                              */
                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");

                                                 // Links that isServicejdcAction recognises are
                                                 // blocked with a parameter error toast; any other
                                                 // link loads in this WebView.
                                                 if (isServicejdcAction(url)) {
                                                     showToast(context.getResources().getString(R.string.err_msg_param_error));
                                                     return true;
                                                 }

                                                 //沒有回覆狀況，默認為不攔截，讓連結繼續處理
                                                 return false;
                                             }

                                             @Override
                                             public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                                 TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");

                                                 // The platform default for this overload passes the
                                                 // request URL to the String overload above, so the
                                                 // same check still applies.
                                                 return super.shouldOverrideUrlLoading(view, request);
                                             }
                                         }

                );
                //</editor-fold>

                //判斷網路
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    // 參數含token與簽章，只記錄長度
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + urlParams.length());
                    // The cancellable loading dialog is shown before posting; onPageStarted shows
                    // it again for the main URL.
                    showLoading(context, LoadingMessage.msgLoadWaiting, true, cancelListener);

                    // The page is loaded with an HTTP POST of the encoded parameters rather than a
                    // GET with a query string.
                    webView.postUrl(pageUrl, urlParams.getBytes()); //取得頁面
                } else {
                    // Clearing pageUrl stops any later callback from matching the main page, and
                    // the blank page plus onRefreshComplete end a pull-to-refresh that was under
                    // way.
                    pageUrl = "";
                    webView.loadUrl("about:blank");
                    refreshWebView.onRefreshComplete();

                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }
//</editor-fold>

    //<editor-fold desc="func: void">

    private void openAssignPage(View view) {
        // 建立UserList
        buildUserDataList();

        // 取得已選取項目
        String sCache = "";
        // With no starting view the picker opens in single mode, which onActivityResult reads back
        // from isSingle.
        if (view == null) {
            isSingle = true;
        } else {
            // In multi mode the view's tag holds the keys chosen before, joined by strDOT.
            isSingle = false;
            String sTag = (String) view.getTag(R.id.tag_Multi);
            if (!isEmptyString(sTag)) {
                // The tag is wrapped in separators so that each key can be found whole. For the
                // tag "3", strDOT, "7", key 3 matches, while key 13 does not, because its wrapped
                // form does not appear.
                sCache = AppConfig.strDOT + sTag + AppConfig.strDOT;
            }
        }

        // 設定已選項目
        String sKey = "";
        // Each row's key is wrapped the same way, and its selection flag is set from the cache, so
        // rows from an earlier pick are reset.
        for (int i = 0; userListData != null && i < userListData.size(); i++) {
            sKey = AppConfig.strDOT + ((ItemListData) userListData.get(i)).getKey() + AppConfig.strDOT;
            // In single mode sCache stays empty, so no row is preselected.
            if (sCache.contains(sKey)) {
                ((ItemListData) userListData.get(i)).setIsSelect(true);
            } else {
                ((ItemListData) userListData.get(i)).setIsSelect(false);
            }
        }

        // 開啟選擇清單
        if (userListData != null && userListData.size() > 0) {
            // 更新快取資料
            List lstItemList = convertToAssignList(userList);
            String strACT_BAR_TITLE = getResources().getString(R.string.attend_schedule_query_hr);
            // Old picker data cached for the next activity level is removed before the new lists
            // are stored for schedule_jobadd_assign_user to read.
            appMain.removeCacheDataByType(schedule_jobadd_assign_user.TAG, false, iActivityLevelNext);

            Intent intent = new Intent();
            List lstITran = new ArrayList();
            // The lists go through the AppMain cache under keys that the picker reads, not in the
            // Intent extras.
            lstITran.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(lstItemList)));
            lstITran.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(userListData)));
            lstITran.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(groupList)));
            lstITran.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(projectList)));
            // Cached at iActivityLevelNext, the level passed to the picker as BUNDLE_LEVEL_INDEX.
            appMain.setCacheDataByType(schedule_jobadd_assign_user.TAG, lstITran, false, iActivityLevelNext);

            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            bundle.putString("BUNDLE_ActivityTitle", strACT_BAR_TITLE);
            // Tells the picker whether only one user may be chosen.
            bundle.putBoolean("BUNDLE_IsSingle", isSingle);
            intent.putExtras(bundle);

            intent.setClass(context, schedule_jobadd_assign_user.class);
            // Request code 520; the selection comes back under BUNDLE_SELECT_RETURN and is handled
            // by result code in onActivityResult.
            startActivityForResult(intent, 520);
        } else {
            // With no users to offer, a no-data toast appears instead of the picker.
            showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), android.view.Gravity.CENTER, true);
        }
        // Cleared in every case, so a later user-name click opens the single-user picker.
        pendingView = null;
    }


    /**
     * Starts the user-list fetch on the UI thread; the reply reaches asyncHandler's 11214 branch,
     * which opens the picker.
     */
    private void loadUserList(boolean blnErrMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task is kept in userListTask so that onDestroy can cancel it.
                userListTask = asyncTask.createGetUserListTask(blnErrMsg);
                userListTask.execute("2");
            }
        });
    }

    private void buildUserDataList() {
        // Rows are built only once, and only after userList exists; a later user-list fetch does
        // not rebuild them.
        if (userListData == null && userList != null) {
            userListData = new ArrayList();
            ItemListData itemData;
            String sShowData;
            List<ItemListDataSubject> subList;
            for (ItemUserList item : (List<ItemUserList>) userList) {
                itemData = new ItemListData();

                // 取得Key值
                itemData.setKey(String.valueOf(item.getUser_sn()));

                // 取得Subject內容
                sShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byUser),
                        item.getUser_name(),
                        item.getUser_id(),
                        item.getOrg_name(),
                        item.getProj_name(),
                        item.getUsergroup_name());
                itemData.setSubject(sShowData);

                // 多行Subject
                if (!isEmptyString(sShowData)) {
                    // Each line of the formatted subject becomes its own subject row; the -1 limit
                    // keeps trailing empty lines, so "A\nB\n" gives three rows.
                    String[] subject = sShowData.split("\n", -1);
                    subList = new ArrayList();
                    for (int i = 0; i < subject.length; i++) {
                        ItemListDataSubject subItem = new ItemListDataSubject();
                        subItem.setSubject(subject[i]);
                        subItem.setImageID(-1);
                        subItem.setIsBold(false);
                        subItem.setTextColor(-1);
                        subItem.setTextSize(-1);
                        subList.add(subItem);
                    }
                    itemData.setSubjectList(subList);
                }

                // 取得顯示內容
                sShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_showdata),
                        item.getUser_name(),
                        item.getOrg_name());
                // The picker returns this shown text, the plain user name, which onActivityResult
                // puts in userView or joins into the panel field.
                itemData.setShowData(item.getUser_name());

                // 取得排列順序
                itemData.setOrderbykey1(item.getUser_name());
                itemData.setOrderbykey2(item.getOrg_name());

                // No user is required, and every row starts unselected; openAssignPage sets the
                // selection flags.
                itemData.setIsMust(false);
                itemData.setIsSelect(false);

                userListData.add(itemData);
            }
        }
    }

    /**
     * The parameter hides the field of the same name, so the field is written through
     * this.projectList.
     */
    private void setProjectList(List projectList) {
        // The previous rows are cleared first, so a refetch replaces them rather than adding to
        // them.
        this.projectList.clear();
        ItemListData itemData;
        if (projectList != null) {
            String sShowData;
            List<ItemListDataSubject> subList;
            for (int i = 0; i < projectList.size(); i++) {
                itemData = new ItemListData();

                // 取得Key值
                itemData.setKey(((ItemProj) projectList.get(i)).getProj_sn());


                // 取得Subject內容
                sShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject),
                        ((ItemProj) projectList.get(i)).getProj_id(),
                        ((ItemProj) projectList.get(i)).getProj_name());

                // 多行Subject
                if (!isEmptyString(sShowData)) {
                    // Project subjects can span several lines and are split like user subjects.
                    String[] subject = sShowData.split("\n", -1);
                    subList = new ArrayList();
                    for (int j = 0; j < subject.length; j++) {
                        ItemListDataSubject subItem = new ItemListDataSubject();
                        subItem.setSubject(subject[j]);
                        subItem.setImageID(-1);
                        subItem.setIsBold(false);
                        subItem.setTextColor(-1);
                        subItem.setTextSize(-1);
                        subList.add(subItem);
                    }
                    itemData.setSubjectList(subList);
                }

                // The full formatted text is also kept as the subject alongside the split rows.
                itemData.setSubject(sShowData);

                // 取得顯示內容
                itemData.setShowData(((ItemProj) projectList.get(i)).getProj_name());

                itemData.setIsSelect(false);

                this.projectList.add(itemData);
            }
        }
    }

    /**
     * Rebuilds the group rows from the server list, replacing earlier contents; a null list leaves
     * it empty.
     */
    private void setUsergroupList(List usergroupList) {
        groupList.clear();
        ItemListData itemData;
        if (usergroupList != null) {
            String sShowData;
            List<ItemListDataSubject> subList;
            for (int i = 0; i < usergroupList.size(); i++) {
                itemData = new ItemListData();

                // 取得Key值
                itemData.setKey(((ItemUsergroup) usergroupList.get(i)).getUsergroup_sn());


                // 取得Subject內容
                sShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup), ((ItemUsergroup) usergroupList.get(i)).getUsergroup_name());
                // A group subject stays a single row; it is not split on line breaks.
                if (!isEmptyString(sShowData)) {
                    subList = new ArrayList();
                    ItemListDataSubject subItem = new ItemListDataSubject();
                    subItem.setSubject(sShowData);
                    subItem.setImageID(-1);
                    subItem.setIsBold(false);
                    subItem.setTextColor(-1);
                    subItem.setTextSize(-1);
                    subList.add(subItem);

                    itemData.setSubjectList(subList);
                }

                itemData.setSubject(sShowData);

                // 取得顯示內容
                itemData.setShowData(((ItemUsergroup) usergroupList.get(i)).getUsergroup_name());

                itemData.setIsSelect(false);

                groupList.add(itemData);
            }
        }
    }

    /**
     * Copies each user into an ItemAssignList record for the picker cache; a null list gives an
     * empty list.
     */
    private List convertToAssignList(List userList) {
        List lst = new ArrayList();
        if (userList != null) {
            ItemAssignList itemAssign;
            for (ItemUserList itemUser : (List<ItemUserList>) userList) {
                // 設定部分欄位
                itemAssign = new ItemAssignList();
                // user_sn is converted with Integer.valueOf, as the assign record stores it as an
                // integer.
                itemAssign.setUser_sn(Integer.valueOf(itemUser.getUser_sn()));
                itemAssign.setUser_id(itemUser.getUser_id());
                itemAssign.setUser_name(itemUser.getUser_name());
                itemAssign.setOrg_name(itemUser.getOrg_name());
                itemAssign.setProj_name(itemUser.getProj_name());
                // Every user is marked as not required.
                itemAssign.setRequired("N");
                itemAssign.setProj_sn(itemUser.getProj_sn());
                itemAssign.setUsergroup_sn(itemUser.getUsergroup_sn());
                itemAssign.setUsergroup_name(itemUser.getUsergroup_name());
                lst.add(itemAssign);
            }
        }
        return lst;
    }

    /**
     * Ends the restore phase started by getCacheData: the flag is cleared and the cached lists at
     * this screen's level are deleted.
     */
    private void clearSystemReleaseCache() {
        isSysDestroy = false;
        // Removal uses the same TAG, flag and level as saveCacheWhenSystemRelease.
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * Saves the fetched lists to the AppMain cache, as they are kept out of the state Bundle;
     * getCacheData reads them back after recreation.
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");

        // Only a fetched user list is saved; otherwise the next user click fetches it again.
        if (userList != null) {
            List lstTrans = new ArrayList();
            lstTrans.add(appMain.createTransaction("BUNDLE_lstItemAttendUser", ItemUserList.convListToString(userList)));
            lstTrans.add(appMain.createTransaction("BUNDLE_lstItemListData_Group", ItemListData.convListToString(groupList)));
            lstTrans.add(appMain.createTransaction("BUNDLE_lstItemListData_Project", ItemListData.convListToString(projectList)));
            // Stored under this screen's TAG and level so that getCacheData and
            // clearSystemReleaseCache can find the same entries.
            appMain.setCacheDataByType(TAG, lstTrans, true, iActivityLevel);
        }
    }

    /**
     * Reads back what onSaveInstanceState stored; missing String keys give null through
     * Bundle.getString.
     */
    private void getCacheData(Bundle savedInstanceState) {
        // The flag is present only when onSaveInstanceState ran, which sends initData down the
        // restore path.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) { //定義的變數
            boolean bundle = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            isSysDestroy = bundle;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysDestroy);
        }

        if (savedInstanceState.containsKey("BUNDLE_nowQueryAction")) { //定義的變數
            queryAction = (NowActionStatus) savedInstanceState.getSerializable("BUNDLE_nowQueryAction");
        }

        // A missing or unreadable saved mode falls back to the single-user page.
        if (queryAction == null) {
            queryAction = NowActionStatus.getSignle;
        }
        // actionStatus starts equal to the page mode, so a re-login resumes that mode.
        actionStatus = queryAction;

        if (savedInstanceState.containsKey("BUNDLE_sUser_sn")) { //定義的變數
            userSn = savedInstanceState.getString("BUNDLE_sUser_sn");
        }

        if (savedInstanceState.containsKey("BUNDLE_sUserName")) { //定義的變數
            userName = savedInstanceState.getString("BUNDLE_sUserName");
        }

        if (savedInstanceState.containsKey("BUNDLE_sDate")) {
            selectedDate = savedInstanceState.getString("BUNDLE_sDate");
        }

        if (savedInstanceState.containsKey("BUNDLE_sDateYM")) { //定義的變數
            selectedYearMonth = savedInstanceState.getString("BUNDLE_sDateYM");
        }

        // Read without a presence check, so a Bundle lacking these keys leaves them null rather
        // than empty.
        queryUserSn = savedInstanceState.getString("BUNDLE_user_snQry");
        queryUserName = savedInstanceState.getString("BUNDLE_user_nameQry");
        queryDate = savedInstanceState.getString("BUNDLE_CacheDate");
        cacheUserSn = savedInstanceState.getString("BUNDLE_CacheUserSN");
        cacheUserName = savedInstanceState.getString("BUNDLE_CacheUserName");

        // Restored so that the first reload puts the query panel back as it was.
        toggleMode = savedInstanceState.getBoolean("BUNDLE_toggle_mode");
        isSingle = savedInstanceState.getBoolean("BUNDLE_isSingle");


        // The cached lists are matched by transaction ID; unknown IDs are ignored.
        List<ItemAppTransation> lstCacheData = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation item : lstCacheData) {
            if (item.getTid().equalsIgnoreCase("BUNDLE_lstItemAttendUser")) {
                userList = ItemUserList.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Group")) {
                groupList = ItemListData.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Project")) {
                projectList = ItemListData.convStringToList(item.getTdata());
            } else {

            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="public fill">
    public void fillQueryFields() {
        // Outside restore, opening the panel resets its fields to the committed date and users,
        // dropping edits that Query never applied.
        if (!isSysDestroy) {
            queryDate = selectedDate;
            cacheUserSn = queryUserSn;
            cacheUserName = queryUserName;
        }
        // The tag gets the pending keys so that the multi-user picker preselects them.
        dateEdit.setText(queryDate);
        hrEdit.setTag(R.id.tag_Multi, cacheUserSn);
        hrEdit.setText(cacheUserName);
    }
    //</editor-fold>

}
