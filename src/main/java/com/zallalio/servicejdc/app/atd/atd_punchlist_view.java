/*
 * Shows attendance punch-clock records in a WebView in two modes: a single-user view for one year
 * and month, and a multi-user view for one date and a set of users chosen on a separate picker
 * screen. Clicks, date dialogs and picker results update the query fields, and loadPunchList turns
 * them into a signed form, installs the WebView callbacks and posts the form to a server page.
 * Special links emitted by that page are intercepted and open detail, overtime or signing-form
 * screens. The parameter panel edits the cache* fields, and the query button copies them into the
 * query* fields. The mode, query fields and fetched user, group and project lists are saved on
 * system release and restored in onCreate before any view is built, while loginHandler receives
 * user-list and re-login results and resumes whichever action was interrupted.
 */
package com.zallalio.servicejdc.app.atd;

import android.annotation.SuppressLint;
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
import com.zallalio.servicejdc.app.info.item.ItemShowAtdSignForm;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.info.param.ParamGetDocList;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user;
import com.zallalio.servicejdc.app.signing.signing_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.dialog.ParamSigner;

/**
 * Relies on members inherited from AppBaseActivity (loading dialogs, toasts, goBack, re-login,
 * sNowNodeCode and the iActivityLevel pair) that are used here without being defined.
 */
public class atd_punchlist_view extends AppBaseActivity {

    /**
     * Used both as the trace prefix and as the key under which this screen stores its restorable
     * lists in the application cache, so changing it orphans data saved by a running install.
     */
    private static final String TAG = "atd_punchlist_view";

    /**
     * getSignle and getMutli select which server page loadPunchList posts to; getUser is only ever
     * put in currentStatus, to tell loginHandler that a re-login was triggered by the user-list
     * fetch and that the list, not the punch page, must be reloaded afterwards.
     */
    public enum NowActionStatus {
        getSignle,		// 單人查詢(年月)
        getMutli,		// 多人查詢(日期)
        getUser			// 取得人員清單
    }

    // App變數
    private AppMain appMain;
    private Context context;
    private Intent intent;
    private Bundle intentExtras;
    private AlertDialogHelper alertHelper;

    // 按鈕設置
    private boolean suppressClick = false;

    // 以下變數作為Activity離開的暫存使用:

    // 1.定義使否為系統釋放狀態的變數
    private boolean sysDestroyed=false;

    // 2.定義查詢條件傳遞
    private String userSn;
    private String userName;
    /**
     * queryDate holds yyyy-MM-dd text for multi mode and queryYearMonth holds yyyy-MM text for
     * single mode; both are split on '-' elsewhere, so other formats break parsing.
     */
    private String queryDate;
    private String queryYearMonth;

    // 3.快取多人查詢資訊
    private String cacheDate;
    private String cacheUserSn = "";
    private String cacheUserName = "";
    private String queryUserSn = "";
    private String queryUserName = "";

    // 4.本機重要變數
    private View pendingView = null;
    private boolean queryFlag=false;
    /**
     * Form-encoded body built from the signed parameter list and posted by webView.postUrl.
     */
    String urlParams = "";

    /**
     * Highest progress value drawn so far; while the page is below 100 the bar only moves forward,
     * and onPageStarted resets it to 10 for each new main request.
     */
    private int progressValue = 5;
    /**
     * URL of the current main request. WebView callbacks compare their URL with it to tell
     * main-page events from sub-resource events; it is emptied when there is no network so late
     * callbacks for an earlier page no longer match.
     */
    private String pageUrl = "";
    /**
     * Mode of the last picker opened; onActivityResult reads it to decide whether the returned
     * list sets the single-mode user or the multi-mode cache.
     */
    boolean isSingle = true;

    // 本機變數定義
    private NowActionStatus currentStatus = NowActionStatus.getSignle, queryStatus = NowActionStatus.getSignle;
    boolean isQuerySelf = false;
    /**
     * From the permission atd_work_can_qry_others, forced to false when the intent asks for a
     * self-only query; it gates the mode icons, the userText click and fetching the user list.
     */
    private boolean canQueryOthers;

    /** screen define */

    // view on main screen.
    private LinearLayout timeLayout;            // 時間選取框
    private TextView timeText;                  // 年月日文字
    private TextView weekText;                  // 星期幾文字
    private TextView dateText;                  // 年月文字
    private TextView userText;                  // 人員名稱
    private LinearLayout actionQueryLayout;     // 查詢彈出框(上)
    private LinearLayout actionParamLayout;     // 查詢彈出框(下)
    /**
     * At most one date dialog at a time: the show methods skip when it is showing, and dateHandler
     * dismisses it and sets it to null.
     */
    private Dialog dateDialog;
    private EditText dateEdit;
    private EditText hrEdit;
    private Button queryButton;
    private ImageView searchIcon;               // 查詢彈出框按鈕
    private ImageView closeIcon;                // 查詢彈出框縮回按鈕(─)
    private ImageView singleModeIcon;           // 個人模式
    private ImageView multiModeIcon;            // 多人模式
    private WebView webView;                   // 卡鐘明細
    private RefreshableWebView refreshWebView;
    /**
     * Whether the parameter panel is meant to be open; toggle and toggleClose keep it current, the
     * animation listener reads it at the end of each slide, and it is saved so a restored screen
     * can reopen the panel.
     */
    private boolean toggleMode;
    private ProgressBar progressBar;            // WebView-進度條

    // 查詢機制
    private List userList;
    /**
     * Picker filter lists rebuilt by setUsergroupList and setProjectList from each user-list
     * response and passed to the picker screen with the users.
     */
    private List groupList = new ArrayList();
    private List projectList = new ArrayList();
    /**
     * ItemListData view of userList built once by buildUserListData; later fetches replace
     * userList but not this list, because it is only built while null.
     */
    private List userListData;
    private AppAsyncTask asyncTask;
    /**
     * Kept so onDestroy can cancel a user-list fetch still running.
     */
    private AppAsyncTask.GetUserListTask userListTask;
    /**
     * Year as a number and month as the text after the first '-', both posted by single mode.
     */
    private int queryYear;
    private String queryMonth;

    // >>>>>>>>> 覆寫相關物件
    /** On create */

    // 程式進入點
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtility.setShowLanguage(this);
        super.onCreate(savedInstanceState);

        // 設置顯示配置檔
        setContentView(R.layout.atd_punchlist_view);

        // APP物件
        appMain = (AppMain) getApplicationContext();
        context = this;

        // 訊息提示物件
        alertHelper = new AlertDialogHelper(this);

        // 非同步回傳機制
        asyncTask = new AppAsyncTask(context, loginHandler);

        // Activity呼叫與參數傳遞設置
        intent = this.getIntent();
        intentExtras = this.getIntent().getExtras();

        // 回復Activity曾經產生的值
        if (savedInstanceState != null)
            getCacheData(savedInstanceState);

        initHeadBar(clickListener, R.string.atd_record_check_in_title, true,
                false);

        // 檢核裝置是否安裝webview core(android app提供)
        if (!this.isExistWebViewCore()) {
            // 失敗找不到webview core
            String strTitelMsg = this
                    .getResources()
                    .getString(R.string.dlg_ErrorTitle);
            String strShowMsg = this
                    .getResources()
                    .getString(R.string.dlg_msgWebview_Core_not_exist);
            alertHelper.showMessageDialog(strTitelMsg, strShowMsg, true,
                    AlertDialogHelper.MessageType.alert);
            return;
        }

        // 初始化元件變數(先執行初始化功能，於restore時指定值)
        initItem();

        // 主畫面元件設置
        setView();

        // 綁定事件
        setListener();

        // 初始化資料
        initData();

    }

    /** 需重覆覆寫的 */
    // 執行Activity中斷程序
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy",
                "onDestroy");

        // 關閉toast
        cancelToast();

        if (this.userListTask != null)
            userListTask.cancel(true);

        // 釋放WebView
        if (this.webView != null) {
            if(this.webView.getParent()!=null)
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);

            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
        }

        // 清除非同步物件
        asyncTask.setRelease();

        super.onDestroy();
    }

    // 程式被中止(例如接起電話或進入待機)
    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause",
                "onPause");

        super.onPause();
    }

    // 程式重新開始的緊接在onStart後面呼叫
    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume",
                "onResume");

        super.onResume();
    }

    // 程式是由系統中止所離開的呼叫，使用者應該在此呼叫時儲存暫存資料
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
                + ".onSaveInstanceState", "onSaveInstanceState");

        super.onSaveInstanceState(outState);

        // 定義使否為系統釋放狀態的變數為True(儲存一些共用變數)
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        // Only queryStatus is saved; getCacheData copies it into currentStatus as well.
        outState.putSerializable("BUNDLE_nowQueryAction", queryStatus);

        // 2.定義查詢條件傳遞
        outState.putString("BUNDLE_sUser_sn", userSn);
        outState.putString("BUNDLE_sUserName", userName);
        outState.putString("BUNDLE_sDate", queryDate);
        outState.putString("BUNDLE_sDateYM", queryYearMonth);

        outState.putString("BUNDLE_user_snQry", queryUserSn);
        outState.putBoolean("BUNDLE_toggle_mode", toggleMode);
        outState.putBoolean("BUNDLE_isSingle", isSingle);
        outState.putString("BUNDLE_user_nameQry", queryUserName);

        // 3.快取多人查詢資訊
        outState.putString("BUNDLE_CacheDate", cacheDate);
        outState.putString("BUNDLE_CacheUserSN", cacheUserSn);
        outState.putString("BUNDLE_CacheUserName", cacheUserName);

        // 儲存快取內容
        saveCacheWhenSystemRelease();
    }

    // 返回鍵
    @Override
    protected boolean handleBackPressed() {
        // Consumes the back press and returns to the previous screen with result code 2.
        goBack(context, intent, sNowNodeCode, 2);
        return true;
    }

    // Activity跳頁
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
                + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
                + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // Dispatches on the result code set by the child screen, not on the request code: 108
        // reloads, 996 either forwards an account change or reloads, and 118 is the user picker's
        // result.
        switch (resultCode) {
            case 108:
                loadPunchList();
                break;
            case 996:
            	boolean isUserChanged = false;
            	if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")){
            		isUserChanged = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            	}
            	// 帳號有變動則直接回上層
            	if (isUserChanged){
            		Intent dataReturn = new Intent();
            		Bundle bundle = new Bundle();
            		bundle.putBoolean("BUNDLE_IS_USER_CHANGE" , isUserChanged);
					dataReturn.putExtras(bundle);
            		goBack(context,  dataReturn, sNowNodeCode, 996);
            	} else {
	            	loadPunchList();
            	}
            	break;

            case 118:
            	// The picker may return its list gzip-compressed and Base64-encoded, signalled by
            	// BUNDLE_IS_COMPRESS.
            	boolean isCompress = false;
                if (data != null && data.hasExtra("BUNDLE_IS_COMPRESS")) {
                	isCompress = data.getBooleanExtra("BUNDLE_IS_COMPRESS", false);
                }
                if (data != null && data.hasExtra("BUNDLE_SELECT_RETURN")) {
                	String strSelectReturn = data.getStringExtra("BUNDLE_SELECT_RETURN");
                	if (isCompress) {
						try {
							strSelectReturn = CompressionUtility.gzipBase64Decode (strSelectReturn);
						} catch (IOException e) {
							// 解壓縮失敗時沿用原始字串
						}
					}
                	List<ItemListData> pendingUsers = ItemListData.convStringToList(strSelectReturn);
                    // isSingle was set by openUserPicker before the picker opened, so it describes
                    // the picker that produced this result.
                    if (isSingle) {
                        // In single mode only the first returned item is used, whatever its
                        // selection flag.
                        if (pendingUsers != null && !pendingUsers.isEmpty()) {
                            ItemListData selectedUser = pendingUsers.get(0);
                            userSn = selectedUser.getKey();
                            userName = selectedUser.getShowData();

                            userText.setText(selectedUser.getShowData());

                            loadPunchList();
                        }
                    } else {
                    	// Only items whose selection flag is set are joined; the separator is
                    	// added only once the accumulator is non-empty, so selected keys 12 and 34
                    	// give "12", then "12" + strDOT + "34", with no leading separator.
                    	if (pendingUsers != null) {
                            String userSnTemp = "", userNameTemp = "";
                            String split = AppConfig.strDOT;
                            for (int i = 0; i < pendingUsers.size(); i++) {
                                if (pendingUsers.get(i).getIsSelect()) {
                                    userSnTemp += userSnTemp.equalsIgnoreCase("") ? "" : split;
                                    userSnTemp += pendingUsers.get(i).getKey();
                                    userNameTemp += userNameTemp.equalsIgnoreCase("") ? "" : split;
                                    userNameTemp += pendingUsers.get(i).getShowData();
                                }
                            }

                            // The selection only updates the panel cache; nothing is queried until
                            // the query button copies the cache into queryUserSn and
                            // queryUserName.
                            cacheUserSn = userSnTemp;
                            cacheUserName = userNameTemp;
                        } else	{
                            cacheUserSn = "";
                            cacheUserName = "";
                        }
                        // The tag carries the user keys while the visible text carries the names;
                        // openUserPicker reads this tag to preselect users when the picker is
                        // reopened.
                        hrEdit.setTag(R.id.tag_Multi, cacheUserSn);
                        hrEdit.setText(cacheUserName);
                    }
                }
            	break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 離開前儲存暫存資料
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "saveCacheWhenSystemRelease");

        // 儲存階層資料
        if (this.userList != null) {
            List<ItemAppTransation> lstTransation = new ArrayList<ItemAppTransation>();
            lstTransation.add(appMain.createTransaction(
                    "BUNDLE_lstItemAttendUser",
                    ItemUserList.convListToString(this.userList)));
            lstTransation.add(appMain.createTransaction(
                    "BUNDLE_lstItemListData_Group",
                    ItemListData.convListToString(this.groupList)));
            lstTransation.add(appMain.createTransaction(
                    "BUNDLE_lstItemListData_Project",
                    ItemListData.convListToString(this.projectList)));

            appMain.setCacheDataByType(TAG, lstTransation, true,
                    iActivityLevel);
        }
    }

    // 設置Activity元件初始設定
    private void initItem() {
        // 初始化允許多人查詢條件(並取得可查詢人員資訊)
        this.canQueryOthers = this.isUserPermissionEnable(ItemPermission.PermissionKey.atd_work_can_qry_others);
        if (this.intentExtras != null) {
            if (intentExtras.containsKey("BUNDLE_isQuery_self")) {
                this.isQuerySelf = intentExtras.getBoolean("BUNDLE_isQuery_self");
                if (this.isQuerySelf)
                    this.canQueryOthers = false; // isQuery_self為true則不可查其他人
            }
        }
    }
    // 切換
    public void toggle(boolean isShow) {
        toggleMode = isShow;
        setWebViewEnabled(!isShow);
        TranslateAnimation animation = null;
        if (isShow) {
            // 顯示參數頁面
            animation = new TranslateAnimation
                    (
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, -actionParamLayout
                                    .getHeight(),
                            Animation.ABSOLUTE, 0.0f);
            animation.setDuration(400);
        } else {
            // 收回參數頁面
            animation = new TranslateAnimation
                    (
                            Animation.ABSOLUTE, 0f,
                            Animation.ABSOLUTE, 0f,
                            Animation.ABSOLUTE, 0f,
                            Animation.ABSOLUTE, -actionParamLayout
                                    .getHeight());
            animation.setDuration(200);
        }
        animation.setAnimationListener(animationListener);
        animation.setInterpolator(new AccelerateInterpolator(1.0f));
        actionParamLayout.startAnimation(animation);

        // Fields are refilled from restoreQueryFields before the panel becomes visible, so
        // reopening it discards edits that were never applied, except right after a restore.
        if (isShow) {
            restoreQueryFields();
            actionQueryLayout.setVisibility(View.VISIBLE);
            actionParamLayout.setVisibility(View.VISIBLE);
        }
    }
    // 設置事件執行內容
    private void setListener()
    {
        // Without the permission the single-mode icon and the user name stay inert; the other
        // views keep their listeners.
        if (this.canQueryOthers) {
            this.singleModeIcon.setOnClickListener(clickListener);
            this.userText.setOnClickListener(clickListener);
        }

        this.multiModeIcon.setOnClickListener(clickListener);
        this.timeLayout.setOnClickListener(clickListener);
        this.timeText.setOnClickListener(clickListener);
        this.weekText.setOnClickListener(clickListener);
        this.dateText.setOnClickListener(clickListener);
        this.searchIcon.setOnClickListener(clickListener);
        this.closeIcon.setOnClickListener(clickListener);
        this.hrEdit.setOnClickListener(clickListener);
        this.dateEdit.setOnClickListener(clickListener);
        this.queryButton.setOnClickListener(clickListener);

        // Whenever timeText holds a parseable date, weekText shows its weekday in the API language
        // in parentheses; a lookup failure clears it, and non-date text leaves it unchanged.
        this.timeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int befor, int count)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onTextChanged");

                if (DateTimeUtility.isDateFormat(atd_punchlist_view.this.timeText.getText().toString()))
                {
                    try
                    {
                        atd_punchlist_view.this.weekText.setText("(" + DateTimeUtility.getWeekDayName(atd_punchlist_view.this.timeText.getText().toString(),
                                LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)) + ")");
                    }
                    catch (Exception e)
                    {
                        atd_punchlist_view.this.weekText.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "afterTextChanged");
            }
        });
        // getCompoundDrawables returns start, top, end and bottom, so index 2 is the right-hand
        // clear icon. A lift whose x lies between width minus total right padding and width counts
        // as a tap on it. Returning false lets the click still be dispatched, which is why
        // suppressClick is needed to keep that click from opening the picker.
        this.hrEdit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = (EditText) v;
                if (event.getAction() == MotionEvent.ACTION_UP && et.getCompoundDrawables()[2] != null) {
                    if (event.getX() > et.getWidth() - et.getTotalPaddingRight() && event.getX() < et.getWidth()) {
                        suppressClick = true;
                        // clear text.
                        cacheUserSn = "";
                        cacheUserName = "";
                        et.setTag(R.id.tag_Multi, cacheUserSn);
                        et.setText(cacheUserName);
                    }
                }
                return false;
            }
        });

        // Shows the clear icon only while hrEdit has text and is enabled, reusing the current
        // right drawable or loading bi5_blue; setBounds is required because setCompoundDrawables
        // uses the drawable's bounds as given.
        this.hrEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int befor, int count) {
            }

            @Override
            public void afterTextChanged(Editable st) {
                if (hrEdit.isEnabled()) {
                    Drawable x = hrEdit.getCompoundDrawables()[2];
                    if (x == null) {
                        x = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
                    x = st.length() <= 0 ? null : x;
                    hrEdit.setCompoundDrawables(hrEdit.getCompoundDrawables()[0],
                            hrEdit.getCompoundDrawables()[1],
                            x,
                            hrEdit.getCompoundDrawables()[3]);
                }
            }
        });

        // Pull-to-refresh reloads with the query fields currently applied.
        refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPunchList();
            }
        });
    }

    // 取得暫存資料
    private void getCacheData(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            sysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    "BUNDLE_IsSysDestroy = " + sysDestroyed);
        }
        if (savedInstanceState.containsKey("BUNDLE_nowQueryAction")) {
            queryStatus = (NowActionStatus) savedInstanceState.getSerializable("BUNDLE_nowQueryAction");
        }
        if (queryStatus == null)
            queryStatus = NowActionStatus.getSignle;

        this.currentStatus = this.queryStatus;

        if (savedInstanceState.containsKey("BUNDLE_sUser_sn")) {
            userSn = savedInstanceState.getString("BUNDLE_sUser_sn");
        }
        if (savedInstanceState.containsKey("BUNDLE_sUserName")) {
            userName = savedInstanceState.getString("BUNDLE_sUserName");
        }
        if (savedInstanceState.containsKey("BUNDLE_sDate")) {
            queryDate = savedInstanceState.getString("BUNDLE_sDate");
        }
        if (savedInstanceState.containsKey("BUNDLE_sDateYM")) {
            queryYearMonth = savedInstanceState.getString("BUNDLE_sDateYM");
        }
        queryUserSn = savedInstanceState.getString("BUNDLE_user_snQry");
        queryUserName = savedInstanceState.getString("BUNDLE_user_nameQry");
        cacheDate = savedInstanceState.getString("BUNDLE_CacheDate");
        cacheUserSn = savedInstanceState.getString("BUNDLE_CacheUserSN");
        cacheUserName = savedInstanceState.getString("BUNDLE_CacheUserName");
        toggleMode = savedInstanceState.getBoolean("BUNDLE_toggle_mode");
        isSingle = savedInstanceState.getBoolean("BUNDLE_isSingle");

        // recovery temp data.
        List<ItemAppTransation> lstTemp = appMain.getCacheDataByType(TAG,
                true, this.iActivityLevel);
        for (ItemAppTransation item : lstTemp) {
            if (item.getTid().equalsIgnoreCase("BUNDLE_lstItemAttendUser")) {
                this.userList = ItemUserList
                        .convStringToList(
                                item.getTdata());
            } else if (item.getTid().equalsIgnoreCase(
                    "BUNDLE_lstItemListData_Group")) {
                this.groupList = ItemListData
                        .convStringToList(
                                item.getTdata());
            } else if (item.getTid().equalsIgnoreCase(
                    "BUNDLE_lstItemListData_Project")) {
                this.projectList = ItemListData
                        .convStringToList(
                                item.getTdata());
            }
        }
    }

    // 設置畫面元件
    private void setView() {
        // 找出所有設置
        this.dateText = (TextView) this.findViewById(R.id.atd_punchlist_view_tvDate);
        this.timeLayout = (LinearLayout) this.findViewById(R.id.atd_punchlist_view_llTime);
        this.timeText = (TextView) this.findViewById(R.id.atd_punchlist_view_tvTime);
        this.weekText = (TextView) this.findViewById(R.id.atd_punchlist_view_tvWeek);
        this.userText = (TextView) this.findViewById(R.id.atd_punchlist_view_tvUser);
        LinearLayout llWebview = (LinearLayout) this
                .findViewById(R.id.atd_punchlist_view_llWebview);
        this.refreshWebView = new RefreshableWebView(this.context, null);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        refreshWebView.setLayoutParams(layoutParam);
        llWebview.addView(refreshWebView);
        this.singleModeIcon = (ImageView) this.findViewById(R.id.atd_punchlist_view_ivSignle);
        this.multiModeIcon = (ImageView) this.findViewById(R.id.atd_punchlist_view_ivMutli);
        this.progressBar = (ProgressBar) this.findViewById(R.id.atd_punchlist_view_pbWebviewProgress);
        this.actionQueryLayout = (LinearLayout) this.findViewById(R.id.atd_punchlist_view_llActionQuery);
        this.actionParamLayout = (LinearLayout) this.findViewById(R.id.atd_punchlist_view_llActionQueryParam);
        this.searchIcon = (ImageView) this.findViewById(R.id.atd_punchlist_view_ivSearch);
        this.closeIcon = (ImageView) this.findViewById(R.id.atd_punchlist_view_ivClose);
        this.queryButton = (Button) this.findViewById(R.id.atd_punchlist_view_btnQuery);
        this.hrEdit = (EditText) this.findViewById(R.id.atd_punchlist_view_edtQuery_Hr);
        this.dateEdit = (EditText) this.findViewById(R.id.atd_punchlist_view_edtQuery_Date);
        this.webView = refreshWebView.getWebView();
        // 設置選單
        setMenuBar(context, sNowNodeCode, false);

        /* 設定預設值 */
        this.searchIcon.setVisibility(View.GONE); 	// 預設隱藏查詢按鈕
        // With the permission, the icon for the current mode is disabled and the other enabled;
        // single mode shows the user and year-month texts, while multi mode shows the date row and
        // the search icon that opens the parameter panel.
        if (canQueryOthers) {
            if (queryStatus == NowActionStatus.getSignle) {
                this.singleModeIcon.setEnabled(false);
                this.multiModeIcon.setEnabled(true);
                this.userText.setVisibility(View.VISIBLE);
                this.dateText.setVisibility(View.VISIBLE);
                this.timeLayout.setVisibility(View.GONE);
                this.searchIcon.setVisibility(View.GONE); 	// 個人模式不開放查詢
            } else {
                this.singleModeIcon.setEnabled(true);
                this.multiModeIcon.setEnabled(false);
                this.userText.setVisibility(View.GONE);
                this.dateText.setVisibility(View.GONE);
                this.timeLayout.setVisibility(View.VISIBLE);
                this.searchIcon.setVisibility(View.VISIBLE); 	// 其他查詢開放
            }
        } else {
            userText.setEnabled(false);
            singleModeIcon.setVisibility(View.GONE);
            multiModeIcon.setVisibility(View.GONE);
        }
    }

    // 啟動執行內容
    private void initData() {
        if (queryStatus == NowActionStatus.getSignle) {
            singleModeIcon.setEnabled(false);
            multiModeIcon.setEnabled(true);

            userText.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
        } else {
            singleModeIcon.setEnabled(true);
            multiModeIcon.setEnabled(false);

            userText.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
        }

        // A restored screen reuses the saved date and year-month; queryYearMonth must hold yyyy-MM
        // text, which splits on '-' into the year number and the month text.
        if (sysDestroyed) {
            timeText.setText(queryDate);

            queryYear = Integer.parseInt(queryYearMonth.split("-")[0]);
            queryMonth = queryYearMonth.split("-")[1];
        } else {
            // A fresh start queries today: the date is formatted as yyyy-MM-dd, its first 7
            // characters give yyyy-MM, the month is the second '-' part, and the single-mode
            // target defaults to the logged-in user from the saved login info.
            final Calendar c = Calendar.getInstance(Locale.ENGLISH);
            queryYear = c.get(Calendar.YEAR);
            queryDate = (new SimpleDateFormat("yyyy-MM-dd")).format(c.getTime());
            queryMonth = queryDate.split("-")[1];

            // 未自訂則顯示登入資訊
            ItemUserInfo userInfo = ItemUserInfo.convStringToItem(appMain
                    .getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
            userSn = userInfo.getUser_sn();
            userName = userInfo.getName();
            if (queryDate != null && queryDate.length() >= 7)
                queryYearMonth = queryDate.substring(0, 7);

            cacheDate = queryDate;
            cacheUserSn = "";
            cacheUserName = "";
        }

        timeText.setText(queryDate);
        dateText.setText(queryYearMonth);
        userText.setText(this.userName);

        // 恢復查詢條件暫存
        restoreQueryFields();
        // 載入卡鐘紀錄
        loadPunchList();

        // 清除SYS_RELEASE快取資料
        clearSystemReleaseCache();
    }

    // 清除SYS_RELEASE快取資料
    private void clearSystemReleaseCache() {
        this.sysDestroyed = false;
        appMain.clearCacheDataByType(TAG, true, iActivityLevel);
    }

    /** On click */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// 避免重複點擊
            if (!isClickOverCheckTime(new Date().getTime(), v.getId()))
                return;

            switch (v.getId()) {
                // <<< 事件處理 >>>
                case R.id.include_head_bar_rlLeft:
                    // 回上頁
                    goBack(context, intent, sNowNodeCode,
                            2);
                    break;
                // <<< 主畫面 >>>
                case R.id.atd_punchlist_view_ivSignle:
                    // 個人
                    queryStatus = currentStatus = NowActionStatus.getSignle;
                    userText.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.GONE);
                    singleModeIcon.setEnabled(false);
                    multiModeIcon.setEnabled(true);
                    searchIcon.setVisibility(View.GONE);       // 個人模式關閉參數頁
                    loadPunchList();
                    break;
                case R.id.atd_punchlist_view_ivMutli:
                    // 多人
                    queryStatus = currentStatus = NowActionStatus.getMutli;
                    userText.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.VISIBLE);
                    singleModeIcon.setEnabled(true);
                    multiModeIcon.setEnabled(false);
                    searchIcon.setVisibility(View.VISIBLE);    // 多人模式開放參數頁
                    loadPunchList();
                    break;
                case R.id.atd_punchlist_view_ivSearch:
                    // 查詢條件
                    toggle(true);
                    break;
                case R.id.atd_punchlist_view_ivClose:
                    // 釋放查詢條件/關閉頁面
                    toggleClose();
                    break;
                case R.id.atd_punchlist_view_llTime:
                    showDateDialog(timeText);
                    break;

                // The year-month dialog passes this view's id to dateHandler, which updates the
                // single-mode month and reloads.
                case R.id.atd_punchlist_view_tvDate:
                    showDateYMDialog(v);
                    break;
                // Both texts open the dialog with timeText, so its id routes the result to the
                // branch that sets queryDate and reloads.
                case R.id.atd_punchlist_view_tvTime:
                case R.id.atd_punchlist_view_tvWeek:
                    showDateDialog(timeText);
                    break;
                case R.id.atd_punchlist_view_edtQuery_Date:
                    if (!suppressClick)
                        showDateDialog(v);
                    break;
                // If users have not been fetched yet, loadUserList fetches them and loginHandler
                // opens the picker afterwards; pendingView is null here, which makes it a
                // single-user pick.
                case R.id.atd_punchlist_view_tvUser:
                    if (userList == null && canQueryOthers) {
                        loadUserList(true);
                    } else {
                        openUserPicker(pendingView);
                    }
                    break;
                // Applies the panel: the cached date and users become the query values posted by
                // multi mode.
                case R.id.atd_punchlist_view_btnQuery:
                    // 點擊後將多選欄位list置換
                    queryDate = cacheDate;
                    queryUserSn = cacheUserSn;
                    queryUserName = cacheUserName;
                    timeText.setText(queryDate);
                    loadPunchList();
                    break;
                // Stores hrEdit as pendingView so the picker opens in multi-select mode,
                // preselecting from hrEdit's tag, either now or after the user list arrives.
                case R.id.atd_punchlist_view_edtQuery_Hr:
                    if (!suppressClick) {
                        pendingView = v;
                        if (userList == null && canQueryOthers) {
                            loadUserList(true);
                        } else {
                            openUserPicker(pendingView);
                        }
                    }
                    break;
            }
            // 重設清除旗標
            suppressClick = false;
        }
    };

    // 載入中對話框取消
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            closeLoading();
            String msg = getResources().getString(
                    R.string.dataquery_main_msg_with_data_NotFinish);
            showToast(msg, Gravity.CENTER);
        }
    };

    // 載入卡鐘明細
    private void loadPunchList() {
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
                // 參數頁切換
                if (sysDestroyed) {
                    toggle(toggleMode);
                } else {
                    toggle(false);
                }

                List<Pair<String, Object>> lstParams = new ArrayList<Pair<String, Object>>();
                // The mode on screen, queryStatus, decides the page: single mode sends user_sn,
                // year and month; multi mode sends date and the joined user keys.
                if (queryStatus == NowActionStatus.getSignle) {
                    pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility
                            .getServerHost(context))
                            + "/APPAPI/atd/PunchList_SingleUser2"
                            + ".aspx";
                    urlParams = "";

                    try {
                        lstParams.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                        lstParams.add(new Pair<String, Object>("user_sn", userSn));
                        lstParams.add(new Pair<String, Object>("year", queryYear));
                        lstParams.add(new Pair<String, Object>("month", queryMonth));
                        lstParams.add(new Pair<String, Object>("culture", LanguageUtility
                                .getApiLanguageParam(AppUtility.lang_setting)));
                        // The signature is computed over the parameters collected so far and then
                        // appended as sig, so it never covers itself; any parameter added after
                        // this point is left unsigned.
                        ParamSigner sig = new ParamSigner();
                        sig.setParams(lstParams);
                        String strSig = ParamSigner.sign(sig, AppConfig.getSignatureKey(getResources().getString(
                                R.string.appkey)));
                        lstParams.add(new Pair<String, Object>("sig", strSig));
                    } catch (NoSuchAlgorithmException exp) {
                        showToastActivityLocate(getResources()
                                .getString(R.string.webview_error_msg,
                                        String.valueOf(exp.getMessage())));
                    }
                } else {
                    pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility
                            .getServerHost(context))
                            + "/APPAPI/atd/PunchList_MultiUser2.aspx";
                    urlParams = "";

                    try {
                    	lstParams.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                        lstParams.add(new Pair<String, Object>("date", queryDate));
                        lstParams.add(new Pair<String, Object>("user_sn", queryUserSn));
                        lstParams.add(new Pair<String, Object>("culture", LanguageUtility
                                .getApiLanguageParam(AppUtility.lang_setting)));
                        ParamSigner sig = new ParamSigner();
                        sig.setParams(lstParams);
                        String strSig = ParamSigner.sign(sig,
                                AppConfig.getSignatureKey(getResources().getString(R.string.appkey)));
                        lstParams.add(new Pair<String, Object>("sig", strSig));
                    } catch (NoSuchAlgorithmException exp) {
                        showToastActivityLocate(getResources()
                                .getString(R.string.webview_error_msg,
                                        String.valueOf(exp.getMessage())));
                    }
                }
                // The parameter pairs are encoded into the body later given to postUrl.
                urlParams = getUrlParamString(lstParams);

                WebSettings settings = webView.getSettings();
                settings.setSupportZoom(false);
                settings.setBuiltInZoomControls(false);
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                settings.setUseWideViewPort(true);
                // Cache mode and clearCache make every load fetch fresh data; the whole user-agent
                // string is replaced by the login token.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setLoadWithOverviewMode(true);
                String strToken = appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,
                        true);
                settings.setUserAgentString("token=" + strToken);
                webView.clearCache(true);
                // 執行網址
                webView.requestFocus();
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Below 100 the bar only moves forward, so with 30 shown a report of 20 is
                        // ignored and 60 is drawn. At 100 loading is closed only when the finished
                        // URL is the main pageUrl.
                        if (newProgress < 100) {
                            if (progressValue < newProgress) {
                                progressValue = newProgress;
                                progressBar.setProgress(progressValue);
                            }

                        } else {
                            if (pageUrl.equalsIgnoreCase(view.getUrl())) {
                                progressBar.setVisibility(View.GONE);
                                closeLoading();
                            }
                        }
                    }
                });
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);
                        // Custom action links are checked against four actions in turn, and
                        // params[2] is the payload passed on. A recognised scheme with no matching
                        // action shows a parameter error and is still consumed so the WebView does
                        // not navigate.
                        if (isServicejdcAction(url)) {
                            String[] params = converServicejdcAction(url, AppUtility.HtmlApiAction.PunchDetailAtd);
                            if (params != null) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("BUNDLE_Param", params[2]);
                                // The detail screen is told whether the link came from the
                                // single-user action (false) or the multi-user action (true).
                                bundle.putBoolean("BUNDLE_DetailMulti", false);
                                bundle.putString("BUNDLE_UserName", userName);
                                intent.putExtras(bundle);
                                intent.setClass(context,
                                        atd_punch_detail.class);
                                startActivityForResult(intent, 9541);
                                return true;
                            }
                            params = converServicejdcAction(url, AppUtility.HtmlApiAction.PunchDetailAtd2);
                            if (params != null) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("BUNDLE_Param", params[2]);
                                bundle.putBoolean("BUNDLE_DetailMulti", true);
                                bundle.putString("BUNDLE_UserName", userName);
                                intent.putExtras(bundle);
                                intent.setClass(context,
                                        atd_punch_detail.class);
                                startActivityForResult(intent, 9541);
                                return true;
                            }
                            params = converServicejdcAction(url, AppUtility.HtmlApiAction.AddOvertimeForm);
                            if (params != null) {
                                startOvertimeForm(params);
                                return true;
                            }
                            params = converServicejdcAction(url, AppUtility.HtmlApiAction.ShowAtdSignForm);
                            if (params != null) {
                                startSignForm(params);
                                return true;
                            }
                            showToast(context.getResources().getString(R.string.err_msg_param_error));
                            return true;
                        }

                        // let webview run other url.
                        return openOtherHostOutside(url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
                        // The default WebViewClient implementation of this overload calls the
                        // String overload above, so action links are routed there on both API
                        // paths.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        closeLoading();
                        int errorCodeInt = error.getErrorCode();
                        // The message is the code alone, or the code, strDOT and the description
                        // when one exists.
                        String errorDesc = (error.getDescription() != null) ? error.getDescription().toString() : "";

                        boolean isLoadMainUrl = request.getUrl().toString().equalsIgnoreCase(pageUrl);
                        String errorMessage = String.valueOf(errorCodeInt) + (!errorDesc.equalsIgnoreCase("") ? AppConfig.strDOT : "") + errorDesc;
                        // When the token has timed out, chkTokenTimeOut has already started a
                        // re-login, so no error is shown. Otherwise the page is blanked only if
                        // the failed request was the main URL; sub-resource failures just show the
                        // message.
                        if (!chkTokenTimeOut(view, errorCodeInt, true)) {
                            if (isLoadMainUrl)
                                view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errorMessage));
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        // Same handling for HTTP status errors, using the status code and reason
                        // phrase, and it also hides the progress bar.
                        progressBar.setVisibility(View.GONE);
                        closeLoading();
                    	int errorCodeInt = errorResponse.getStatusCode();
                    	String errorDesc = (errorResponse.getReasonPhrase() != null) ? errorResponse.getReasonPhrase() : "";


                        boolean isLoadMainUrl = request.getUrl().toString().equalsIgnoreCase(pageUrl);
                        String errorMessage = String.valueOf(errorCodeInt) + (!errorDesc.equalsIgnoreCase("") ? AppConfig.strDOT : "") + errorDesc;
                        if (!chkTokenTimeOut(view, errorCodeInt, true)) {
                            if (isLoadMainUrl)
                                view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errorMessage));
                        }
                    }

                    // Older-API variant of the error callback, which reports the failing URL as a
                    // string.
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onReceivedError(WebView view, int errorCodeInt, String errorDesc, String failingUrl) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        closeLoading();
                        if (errorDesc == null)
                            errorDesc = "";

                        boolean isLoadMainUrl = failingUrl.equalsIgnoreCase(pageUrl);
                        String errorMessage = String.valueOf(errorCodeInt) + (!errorDesc.equalsIgnoreCase("") ? AppConfig.strDOT : "") + errorDesc;
                        if (!chkTokenTimeOut(view, errorCodeInt, true)) {
                            if (isLoadMainUrl)
                                view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errorMessage));
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view,
                                                   SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "onReceivedSslError");
                        closeLoading();
                        error.getCertificate();
                        // 顯示錯誤
                        showToastActivityLocate(getResources().getString(
                                R.string.version_ssl_fail));
                        // Any certificate error cancels the load after the message is shown.
                        handler.cancel();
                    }

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend,
                                                   Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "onFormResubmission");
                        // A form resubmission is sent again without asking the user.
                        resend.sendToTarget();
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                        // 主頁面開始載入時顯示進度
                        if (pageUrl.equalsIgnoreCase(url)) {
                            showLoading(context, LoadingMessage.msgLoadWaiting,
                                    true, cancelListener);
                            progressValue = 10;
                            progressBar.setProgress(progressValue);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);
                        // Every finished page clears loading and runs the token check without a
                        // real error code.
                        clearAllLoading();
                        chkTokenTimeOut(view, -999, true);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl=" + view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getOriginalUrl());
                    }
                });
                // Without a connection nothing is posted: pageUrl is emptied, the page is blanked
                // and the pull-to-refresh spinner is stopped.
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "sParams.length=" + urlParams.length());

                    showLoading(context, LoadingMessage.msgLoadWaiting,
                            true, cancelListener);
                    // 執行網址
                    webView.postUrl(pageUrl, urlParams.getBytes());

                } else {
                    // 無網路呼叫
                    pageUrl = "";
                    webView.loadUrl("about:blank");
                    refreshWebView.onRefreshComplete();
                    showToastActivityLocate(getResources()
                            .getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    // 檢核token逾時，逾時則重新登入
    private boolean chkTokenTimeOut(WebView view, int errorCode, boolean isShowMsg) {
        boolean isTimeOut = isTokenTimeOut(view, errorCode, isShowMsg);
        if (isTimeOut) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, loginHandler);
        }
        return isTimeOut;
    }

    // 開啟簽核單
    private void startSignForm(final String[] params) {

        Thread t = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 啟動Looding
                        showLoading(getNowContext(),
                                LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                Intent intent = new Intent();
                ItemShowAtdSignForm show = ItemShowAtdSignForm
                        .convStringToItem(params[2]);

                Bundle bundle = new Bundle();

                // 供給簽核明細使用
                String bpm_doc_id = show.bpm_doc_id;
                String form_id = show.form_id;
                String form_name = show.form_name;

                ParamGetDocDetail item = new ParamGetDocDetail();
                item.setId(bpm_doc_id);
                item.setDoc_type(ParamGetDocList.emDocType.wait.getType_code());
                item.setDelegate_for_user_sn("");

                bundle.putBoolean("BUNDLE_IS_LOCK", false);
                bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);
                bundle.putInt("BUNDLE_P_TAB_ID",
                        signing_list.SignTab.WaitSign.ordinal());
                bundle.putString("BUNDLE_P_DETAIL_PARAM",
                        ParamGetDocDetail
                                .convItemToString(item));

                // 設置階層
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                // 送出表單編號
                bundle.putString("BUNDLE_REPORT_CODE",
                        form_id);
                // 送出表單名稱
                bundle.putString("BUNDLE_FORM_NAME",
                        form_name);

                intent.setClass(atd_punchlist_view.this,
                        atd_signing_form_view.class);
                // 開啟下一層
                intent.putExtras(bundle);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(intent, 310);
                        // 關閉Looding
                        closeLoading();
                    }
                });
            }
        };
        t.start();
    }

    // <<<<<<<<< 自訂功能 >>>>>>>>>

    public void restoreQueryFields() {
        if (!sysDestroyed) {
            // 注意: 如果是從系統重建則不替換值
            cacheDate = queryDate;
            cacheUserSn = queryUserSn;
            cacheUserName = queryUserName;
        }
        dateEdit.setText(cacheDate);
        hrEdit.setTag(R.id.tag_Multi, cacheUserSn);
        hrEdit.setText(cacheUserName);
    }

    // 設置Activity呼叫後回至此頁顯示
    private void showToastActivityLocate(String strMsg) {
    	showToast(strMsg, Gravity.CENTER, true);
    }

    // 開啟補加班單
    private void startOvertimeForm(final String[] params) {
        String strWorkSN = params[2];

        // 取值
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.OvertimeForm);
        bundle.putString("BUNDLE_WORK_SN", strWorkSN);

        // 開啟下一層
        intent.putExtras(bundle);
        intent.setClass(context, atd_form_view.class);
        startActivityForResult(intent, 9600);
    }

    // 切換
    public void toggleClose() {
        toggleMode = false;
        actionParamLayout.clearAnimation();
        actionQueryLayout.setVisibility(View.GONE);
        setWebViewEnabled(true);
    }

    /** Show dialog */

    public void showDateDialog(View v) {
        DateTimeDialogHelper.DTDShowType eType = DateTimeDialogHelper.DTDShowType.eDate;
        InfoDateTime d = new InfoDateTime();
        d = InfoDateTime.getInfoDateTime(timeText.getText().toString());

        if (dateDialog == null || !dateDialog.isShowing()) {
            try {
                // 宣告 DateTimeDialog
                DateTimeDialogHelper dateTimeDialog = new DateTimeDialogHelper();

                // 顯示DatePicker設定
                dateDialog = dateTimeDialog.createDialog(context, d,
                        eType, dateHandler,
                        v.getId());

                // 顯示 DateTimePicker
                dateDialog.show();
            } catch (IllegalArgumentException exp) {
                String strMsg = "IllegalArgumentException：" + exp.getMessage()
                        + " / " + d.toString();
                if (strMsg.equalsIgnoreCase(""))
                    return;

                showToast(strMsg, Gravity.BOTTOM);
            } catch (Exception exp) {
                String strMsg = "Exception：" + exp.getMessage() + " / "
                        + d.toString();
                if (strMsg.equalsIgnoreCase(""))
                    return;

                showToast(strMsg, Gravity.BOTTOM);
            }
        }
    }

    /**
     * Seeded from dateText in year-month form; the result reaches dateHandler under the clicked
     * view's id.
     */
    public void showDateYMDialog(View v) {
        DateTimeDialogHelper.DTDShowType eType = DateTimeDialogHelper.DTDShowType.eDateYM;
        InfoDateTime d = new InfoDateTime();
        d = InfoDateTime.getInfoDateTime(dateText.getText().toString());

        if (dateDialog == null || !dateDialog.isShowing()) {
            try {
                // 宣告 DateTimeDialog
                DateTimeDialogHelper dateTimeDialog = new DateTimeDialogHelper();

                // 顯示DatePicker設定
                dateDialog = dateTimeDialog.createDialog(context, d,
                        eType, dateHandler,
                        v.getId());

                // 顯示 DateTimePicker
                dateDialog.show();
            } catch (IllegalArgumentException exp) {
                String strMsg = "IllegalArgumentException：" + exp.getMessage()
                        + " / " + d.toString();
                if (strMsg.equalsIgnoreCase(""))
                    return;

                showToast(strMsg, Gravity.BOTTOM);
            } catch (Exception exp) {
                String strMsg = "Exception：" + exp.getMessage() + " / "
                        + d.toString();
                if (strMsg.equalsIgnoreCase(""))
                    return;

                showToast(strMsg, Gravity.BOTTOM);
            }
        }
    }

    /**
     * 3001 carries the picked value and the id of the view that opened the dialog; 3002 is a
     * cancel. The single-mode month and the multi-mode date reload at once, but the panel date
     * only updates cacheDate until the query button is pressed.
     */
    public Handler dateHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle;
            switch (msg.what) {
                case 3001:
                    // 選取完成
                    bundle = msg.getData();
                    int id = bundle.getInt("BUNDLE_OBJECT");
                    String strDatetime = bundle.getString("data");
                    switch (id) {
                        case R.id.atd_punchlist_view_tvDate:
                            queryYearMonth = strDatetime;
                            // The picked year-month is split on '-' into the year number and the
                            // month text posted by single mode.
                            queryYear = Integer.parseInt(strDatetime.split("-")[0]);
                            queryMonth = strDatetime.split("-")[1];
                            dateText.setText(strDatetime);
                            loadPunchList();     // 撈取選取年月資訊
                            break;
                        case R.id.atd_punchlist_view_tvTime:
                            queryDate = strDatetime;
                            timeText.setText(strDatetime);
                            loadPunchList();     // 撈取選取日期資訊
                            break;

                        case R.id.atd_punchlist_view_edtQuery_Date:
                            cacheDate = strDatetime;
                            dateEdit.setText(strDatetime);
                            break;
                    }

                    if (dateDialog != null) {
                        dateDialog.dismiss();
                        dateDialog = null;
                    }
                    break;
                // 按下取消
                case 3002:
                    if (dateDialog != null) {
                        dateDialog.dismiss();
                        dateDialog = null;
                    }
                    break;
            }
        }
    };

    /** 2.執行網路連線 - 人員清單資訊 */

    private void loadUserList(final boolean isLoading) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                userListTask = asyncTask.createGetUserListTask(isLoading);
                userListTask.execute("2");
            }
        });
    }

    /**
     * The preselection check wraps the tag and each key in separators so one key cannot match
     * inside another: with tag 12 and 34 the string is strDOT+12+strDOT+34+strDOT, key 1 becomes
     * strDOT+1+strDOT and is not found, while key 34 is. Data goes to the picker through the
     * application cache under its TAG at the next level and comes back as result code 118.
     */
    private void openUserPicker(View v){

        buildUserListData();    // User\Group\Project

        String selectedUsers = "";
        if (v == null) {
            // 單選
            isSingle = true;

        } else {
            isSingle = false;

            String tag = (String) v.getTag(R.id.tag_Multi);
            if (!isEmptyString(tag)) {
                String split = AppConfig.strDOT;
                selectedUsers = split + tag + split;
            }
        }

        // userListData comes from buildUserListData. If userList is still null, userListData stays
        // null and this loop is skipped.
        for (int i = 0; userListData != null && i < userListData.size(); i++) {
            if (selectedUsers.contains(
                    AppConfig.strDOT
                            + ((ItemListData) userListData.get(i)).getKey()
                            + AppConfig.strDOT)) {
                ((ItemListData) userListData.get(i)).setIsSelect(true);
            } else {
                ((ItemListData) userListData.get(i)).setIsSelect(false);
            }
        }

        if (this.userListData != null && this.userListData.size() > 0) {
            List<ItemAssignList> lstAssign = convertToAssignList(userList);
            String title = this.getResources().getString(R.string.attend_schedule_query_hr);

            // 重設Activity暫存
            appMain.clearCacheDataByType(
                    schedule_jobadd_assign_user.TAG, false,
                    iActivityLevelNext);

            Intent intent = new Intent();
            List<ItemAppTransation> lstTransation = new ArrayList<ItemAppTransation>();
            lstTransation.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(lstAssign)));
            lstTransation.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(this.userListData)));
            lstTransation.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(this.groupList)));
            lstTransation.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(this.projectList)));

            // 儲存階層資料
            appMain.setCacheDataByType(
                    schedule_jobadd_assign_user.TAG,
                    lstTransation, false, iActivityLevelNext);

            // 送出參數
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            bundle.putString("BUNDLE_ActivityTitle", title);
            bundle.putBoolean("BUNDLE_IsSingle", isSingle);

            // 開啟下一層
            intent.putExtras(bundle);

            intent.setClass(this.context,
                    schedule_jobadd_assign_user.class);
            startActivityForResult(intent,
                    520);
        } else {
            // With no users to choose from, a no-data message is shown instead of the picker;
            // pendingView is still reset below.
            showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), Gravity.CENTER, true);
        }
        pendingView = null;
    }

    // 查詢登入與人員清單的回報處理
    public Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 11214: {
                    // 非同步 - 人員清單
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    bundle.getBoolean("AsyncNoNetwork");
                    String strMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");

                    // chang to current status
                    currentStatus = queryStatus;
                    if (blnStatus) {

                        // 解析
                        InfoUserList userListInfo = InfoUserList.convStringToItem(strData);

                        // 狀態判斷
                        if (userListInfo != null) {
                            if (userListInfo.getStatus().equalsIgnoreCase("0")) {
                                userList = userListInfo.getData();
                                setProjectList(userListInfo.getProj());
                                setUsergroupList(userListInfo.getUsergroup());
                                // Opens the picker that triggered the fetch, in single or multi
                                // mode according to pendingView.
                                openUserPicker(pendingView);
                            } else if (userListInfo.getStatus().equalsIgnoreCase("-2")) {
                                // 重新登入後再取得人員清單
                                currentStatus = NowActionStatus.getUser;
                                reLoginBack(context, atd_punchlist_view.this.loginHandler);
                            } else {
                                // 整理顯示錯誤訊息
                                strMsg = userListInfo.getMsg().equalsIgnoreCase("")
                                        ? getResources().getString(R.string.err_GetUserList_default)
                                        : userListInfo.getMsg();
                            }
                        } else {
                            strMsg = getResources().getString(R.string.err_GetUserList_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);

                        // 顯示預設錯誤
                        if (strMsg.equalsIgnoreCase(""))
                            strMsg = getResources().getString(R.string.err_GetUserList_default);
                    }

                    // 是否顯示
                    if (!strMsg.equalsIgnoreCase(""))
                        showToastActivityLocate(strMsg);
                    break;
                }
                case 10002: {
                    // 非同步 - 登入
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    bundle.getBoolean("AsyncNoNetwork");
                    String strMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    // After a successful re-login with no message to show, the interrupted action
                    // in currentStatus is retried: the punch page for either mode, or the user
                    // list. Any message instead goes to startLogin, and every path ends by
                    // clearing the loading dialogs.
                    if (blnStatus) {
                        boolean blnIsOtherLogin = false;

                        // 解析
                        InfoLoginApp userInfo = InfoLoginApp.convStringToItem(strData);

                        // 狀態判斷
                        if (userInfo != null) {
                            if (userInfo.getStatus().equalsIgnoreCase("0")) {

                                // 事件執行
                                setLogin_SuccParam(userInfo);

                                // Notice Can't not upload file.
                                setCanAttachFileFlag(userInfo.getCan_attach_file());

                                // 本次重新登入成功
                                setIsLoginSucc(true);

                            } else if (userInfo.getStatus().equalsIgnoreCase("-2")) {
                                // 並行登入執行及提示
                                blnIsOtherLogin = true;
                                strMsg = isEmptyString(userInfo.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : userInfo.getMsg();
                            } else {
                                // 整理顯示錯誤訊息
                                strMsg = isEmptyString(userInfo.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : userInfo.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);

                            // 顯示預設錯誤
                            if (strMsg.equalsIgnoreCase(""))
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                        // 是否顯示
                        if (!strMsg.equalsIgnoreCase("")) {
                            startLogin(context, strMsg, blnIsOtherLogin, strData);
                        } else {

                            setIsRunReLogin(false);

                            switch (currentStatus) {
                                case getMutli:
                                case getSignle:
                                    loadPunchList();
                                    break;
                                case getUser:
                                    loadUserList(true);
                                    break;
                            }
                        }
                    } else {
                        setIsRunReLogin(false);
                        showToastActivityLocate(isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg);
                    }

                    clearAllLoading();
                    break;
                }
            }

        }
    };

    /**
     * Builds the list only once: while userListData is null and userList is present. Each user is
     * keyed by user_sn, its formatted description is split on newlines into subject lines with
     * default styles (-1), and it is shown by name and sorted by name, then organisation.
     */
    private void buildUserListData() {
    	if(userListData == null && userList != null) {
    		userListData = new ArrayList();
    		for(int i=0; i< userList.size(); i++) {
    			ItemUserList user = (ItemUserList)userList.get(i);
    			ItemListData data = new ItemListData();

    			data.setKey(String.valueOf(user.getUser_sn()));
                // 顯示資料
                String strData = "";
                strData = String
                        .format(this.getResources()
                                .getString(
                                        R.string.schedule_jobadd_user_data_byUser),
                                user.getUser_name(), user.getUser_id(), user.getOrg_name(), user.getProj_name(), user.getUsergroup_name());
                data.setSubject(strData);
                // 顯示格式 - 重構進入 ItemListDataSubject 文字改變
                if (!this.isEmptyString(strData)) {
                    // 先切割 \n
                    String[] split = strData.split("\n", -1);
                    List<ItemListDataSubject> lstSubject = new ArrayList<ItemListDataSubject>();
                    for (int j = 0; j < split.length; j++) {
                        ItemListDataSubject item = new ItemListDataSubject();
                        item.setSubject(split[j]);
                        item.setImageID(-1);
                        item.setIsBold(false);
                        item.setTextColor(-1);
                        item.setTextSize(-1);
                        lstSubject.add(item);
                    }
                    data.setSubjectList(lstSubject);
                }

                // process showdata key
                String strShowData = String
                        .format(this
                                        .getResources()
                                        .getString(
                                                R.string.schedule_jobadd_user_showdata),
                                user.getUser_name(),
                                user.getOrg_name());
                data.setShowData(user.getUser_name());
                data.setOrderbykey1(user.getUser_name());
                data.setOrderbykey2(user.getOrg_name());
                data.setIsMust(false);
                data.setIsSelect(false);
                this.userListData.add(data);
            }
    	}
    }

    /**
     * Copies each ItemUserList into an ItemAssignList for the picker, converting user_sn to an
     * Integer and marking every entry as not required.
     */
    private List convertToAssignList(List list) {
    	List result = new ArrayList();
    	if(list != null) {
    		for(int i=0; i< list.size(); i++) {
    			ItemUserList user = (ItemUserList)list.get(i);
    			ItemAssignList item = new ItemAssignList();
    			item.setUser_sn(Integer.valueOf(user.getUser_sn()));
    			item.setUser_id(user.getUser_id());
    			item.setUser_name(user.getUser_name());
    			item.setOrg_name(user.getOrg_name());
    			item.setProj_name(user.getProj_name());
    			item.setRequired("N");
    			item.setProj_sn(user.getProj_sn());
    			item.setUsergroup_sn(user.getUsergroup_sn());
    			item.setUsergroup_name(user.getUsergroup_name());
    			result.add(item);
    		}
    	}

    	return result;
    }

    // 專案清單轉為選取資料
    private void setProjectList(List list) {
        this.projectList.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ItemProj proj = (ItemProj) list.get(i);
                ItemListData data = new ItemListData();
                data.setKey(proj.getProj_sn());
                String strData = String
                        .format(this.getResources()
                                .getString(
                                        R.string.schedule_jobadd_user_data_byProject),
                                proj.getProj_id(), proj.getProj_name());
                if (!this.isEmptyString(strData)) {
                    String[] split = strData.split("\n", -1);
                    List<ItemListDataSubject> lstSubject = new ArrayList<ItemListDataSubject>();
                    for (int j = 0; j < split.length; j++) {
                        ItemListDataSubject item = new ItemListDataSubject();
                        item.setSubject(split[j]);
                        item.setImageID(-1);
                        item.setIsBold(false);
                        item.setTextColor(-1);
                        item.setTextSize(-1);
                        lstSubject.add(item);
                    }
                    data.setSubjectList(lstSubject);
                }
                data.setSubject(strData);
                data.setShowData(proj.getProj_name());
                data.setIsSelect(false);
                this.projectList.add(data);
            }
        }
    }

    // 群組清單轉為選取資料
    private void setUsergroupList(List list) {
        this.groupList.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ItemUsergroup usergroup = (ItemUsergroup) list.get(i);
                ItemListData data = new ItemListData();
                data.setKey(usergroup.getUsergroup_sn());
                String strData = String
                        .format(this.getResources()
                                .getString(
                                        R.string.schedule_jobadd_user_data_byGroup),
                                usergroup.getUsergroup_name());
                if (!this.isEmptyString(strData)) {
                    List<ItemListDataSubject> lstSubject = new ArrayList<ItemListDataSubject>();
                    ItemListDataSubject item = new ItemListDataSubject();
                    item.setSubject(strData);
                    item.setImageID(-1);
                    item.setIsBold(false);
                    item.setTextColor(-1);
                    item.setTextSize(-1);
                    lstSubject.add(item);
                    data.setSubjectList(lstSubject);
                }
                data.setSubject(strData);
                data.setShowData(usergroup.getUsergroup_name());
                data.setIsSelect(false);
                this.groupList.add(data);
            }
        }
    }

    /**
     * Disabling also turns JavaScript off; loadPunchList turns it back on after collapsing the
     * panel.
     */
    public void setWebViewEnabled(boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
        webView.setActivated(enabled);
        webView.setEnabled(enabled);
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        // At the end of a hide slide the panel is closed through toggleClose; at the end of a show
        // slide only the animation is cleared, and the panel stays visible at its laid-out
        // position.
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!toggleMode) {
                // animation is close.
                toggleClose();
            } else {
                // keep it.
                actionParamLayout.clearAnimation();
            }
        }
    };
}
