/*
 * Shows one of several attendance forms (clock-in adjustment, leave, overtime, annual leave, shift
 * application, leave converted to clock-in) as a server page inside a WebView that AppMain owns
 * and that this activity attaches to its layout. onCreate picks the form from intent extras or
 * saved state, and loadFormPage posts a signed parameter list to that form's address. The WebView
 * clients drive the progress bar and loading dialog, show error toasts, and start a re-login when
 * the token has timed out; the handler reloads the form once re-login succeeds. File inputs on the
 * page run through onShowFileChooser, openImageChooser (which asks for permissions first), the
 * chooser activity, then onActivityResult and handleChooserResult, which answer the callback
 * stored in AppMain. The page ends the activity with a result by loading an app action URL.
 */
package com.zallalio.servicejdc.app.atd;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.param.ParamAtdAttendanceAdjustForm;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dialog.ParamSigner;

public class atd_form_view extends AppBaseActivity {
    private static final String TAG = atd_form_view.class.getSimpleName();

    private AlertDialogHelper alertDialogHelper;
    private AppMain appMain;
    private Intent intent;
    private Bundle extras;
    private AppAsyncTask asyncTask;
    private Context context;
    /**
     * Set from the saved bundle only, and only after the system has recreated the activity. While
     * true, saved values win over intent extras, and AppMain is asked to keep its existing WebView
     * instead of building a new one.
     */
    private boolean isSysDestroy = false;
    /**
     * Encoded post body for the current form, rebuilt on every loadFormPage call from the signed
     * parameter list.
     */
    String urlParams = "";
    /**
     * Highest progress shown so far for the current form load. onPageStarted resets it to 10, and
     * onProgressChanged only ever raises it, so the bar never moves backwards.
     */
    private int progressValue = 5;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Container that the shared WebView is moved into; it must be found in setView before onCreate
     * attaches the WebView.
     */
    private LinearLayout helpDataLayout;

    /**
     * 表單選擇方式
     */
    public enum NowActionStatus {
        /**
         * none is only the starting value: onCreate replaces it with AttendanceAdjustForm, so the
         * handler and loadFormPage normally never see it. The declared order matters, because
         * onCreate tests ordinal 7, which is LeaveAddedAttForm, to decide how BUNDLE_Param is
         * read.
         */
        none,
        /**
         * 補刷卡
         */
        AttendanceAdjustForm,
        /**
         * 假別調整
         */
        LeaveAdjustForm,
        /**
         * 請假
         */
        LeaveForm,
        /**
         * 加班
         */
        OvertimeForm,
        /**
         * 特休
         */
        AnnualLeaveForm,
        /**
         * 特殊班別申請
         */
        AtdShiftApply,
        /**
         * 整天/半天假轉補登
         */
        LeaveAddedAttForm;

    }

    /**
     * Chooses the title, the server page and the posted parameters. It is saved with the instance
     * state, and the page can switch it to AnnualLeaveForm at run time.
     */
    private NowActionStatus nowAction = NowActionStatus.none;
    /**
     * Clock direction sent as the overtime form's type parameter; code is the posted text and
     * index is stored but not read in this class.
     */
    public enum applyType{
        in("in", 0),
        off("off", 1);
        String code;
        int index;
        applyType(String code, int index) {
            this.code = code;
            this.index = index;
        }

        public String getCode() {
            return code;
        }
    }
    /**
     * Application serial number, filled only when the form is LeaveAddedAttForm and posted as
     * data_sn.
     */
    private String dataSn;

    /**
     * Address of the form page being loaded. Callbacks compare page URLs to it case-insensitively
     * to tell the form itself from other loads, so clearing it stops those matches.
     */
    private String formUrl = "";

    /**
     * Records that the instance went through a system save, along with the form choice, the
     * capture flag and the multi-record flag, so that getCacheData can restore them in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Always true when written, so its presence in a bundle is what marks a recreated
        // activity.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putBoolean("BUNDLE_isOnlyCamera", captureEnabled);
        outState.putSerializable("BUNDLE_nowQueryAction", nowAction);
        outState.putBoolean("BUNDLE_AdjustMulti", adjustMulti);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reads back what onSaveInstanceState wrote; onCreate calls it only when there is a saved
     * bundle, and before extras are read so that isSysDestroy can block the extras from
     * overwriting these values.
     */
    private void getCacheData(Bundle savedInstanceState) {
        // Unlike the other keys, this one is read without a containsKey check and falls back to
        // false.
        adjustMulti = savedInstanceState.getBoolean("BUNDLE_AdjustMulti", false);

        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysDestroy);
        }

        if (savedInstanceState.containsKey("BUNDLE_isOnlyCamera")) {
            captureEnabled = savedInstanceState.getBoolean("BUNDLE_isOnlyCamera");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_isOnlyCamera = " + captureEnabled);
        }
        if (savedInstanceState.containsKey("BUNDLE_nowQueryAction")) {
            nowAction = (NowActionStatus) savedInstanceState.getSerializable("BUNDLE_nowQueryAction");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stays -1 only when nowAction is null after reading extras; otherwise the clock-in
        // adjustment title is the default that the switch may replace.
        int headTitle = -1;

        // Runs before super.onCreate so that the language chosen in the app applies to the views
        // inflated below.
        AppUtility.setShowLanguage(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.atd_form_view);

        appMain = (AppMain) getApplicationContext();
        context = this;
        alertDialogHelper = new AlertDialogHelper(this);
        asyncTask = new AppAsyncTask(context, handler);
        intent = getIntent();
        extras = getIntent().getExtras();

        // Without a WebView implementation the form cannot be shown, so only an error dialog
        // appears and no views, listeners or WebView are set up.
        if (!this.isExistWebViewCore()) {
            String strMsg = getResources().getString(R.string.dlg_msgWebview_Core_not_exist);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, true, AlertDialogHelper.MessageType.alert);
            return;
        }

        // A fresh start drops any WebView left in AppMain by an earlier screen; a recreated
        // activity keeps it so that the page and any pending file callback survive.
        if (savedInstanceState == null) {
            appMain.destroyWebView();
        }

        // 取得save data
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        if (extras != null) {
            // 系統回收後重建時，以保存的資料為準
            if (!isSysDestroy) {
                adjustMulti = extras.getBoolean("BUNDLE_AdjustMulti", false);
            }

            if (!isSysDestroy && extras.containsKey("BUNDLE_nowQueryAction")) {
                nowAction = (NowActionStatus) extras.getSerializable("BUNDLE_nowQueryAction");
            }

            // Date, shift code, start and end times and clock type are read on every start, even
            // after recreation, and are posted only by the leave and overtime forms.
            if (extras.containsKey("BUNDLE_Date")) {
                date = extras.getString("BUNDLE_Date");
            }
            if (extras.containsKey("BUNDLE_WORK_SN")) {
                workSn = extras.getString("BUNDLE_WORK_SN");
            }
            if (extras.containsKey("BUNDLE_P_ST_DTTM")) {
                startDttm = extras.getString("BUNDLE_P_ST_DTTM");
            }
            if (extras.containsKey("BUNDLE_P_END_DTTM")) {
                endDttm = extras.getString("BUNDLE_P_END_DTTM");
            }
            if (extras.containsKey("BUNDLE_CLOCK_TYPE")) {
                clockType = extras.getString("BUNDLE_CLOCK_TYPE");
            }

            // LeaveAddedAttForm 帶入申請單序號，其餘帶入 AttendanceAdjustParam
            if (extras.containsKey("BUNDLE_Param")) {
                String strItemData = extras.getString("BUNDLE_Param");
                // Ordinal 7 is LeaveAddedAttForm, so for that form the extra is kept as the plain
                // serial; for every other form it is parsed into the adjustment parameters, which
                // only the clock-in adjustment form reads.
                if (nowAction.ordinal() == 7) {
                    dataSn = strItemData;
                } else {
                    adjustParam = ParamAtdAttendanceAdjustForm.convStringToItem(strItemData);
                }
            }
        }

        // Example: nowAction OvertimeForm gives the overtime title; nowAction none falls to
        // default, becomes AttendanceAdjustForm and keeps the adjustment title, or the
        // multi-record title when adjustMulti is true.
        if (nowAction != null) {
            headTitle = R.string.atd_attendance_adjust_form_title;
            switch (nowAction) {
                case AttendanceAdjustForm:
                    if (adjustMulti) {
                        headTitle = R.string.atd_attendance_adjust_multi_form_title;
                    }
                    break;
                case LeaveAdjustForm:
                    headTitle = R.string.atd_leave_adjustment_form_title;
                    break;
                case LeaveForm:
                    headTitle = R.string.atd_leave_application_form_title;
                    break;
                case OvertimeForm:
                    headTitle = R.string.atd_overtime_form_title;
                    break;
                case AnnualLeaveForm:
                    headTitle = R.string.atd_annual_leave_application_form_title;
                    break;
                case AtdShiftApply:
                    headTitle = R.string.atd_shift_apply;
                    break;
                case LeaveAddedAttForm:
                    headTitle = R.string.atd_leave_added_att_form;
                    break;
                default:
                    nowAction = NowActionStatus.AttendanceAdjustForm;
                    if (adjustMulti) {
                        headTitle = R.string.atd_attendance_adjust_multi_form_title;
                    }
                    break;
            }
        }

        // Both head-bar buttons are wired to clickListener: left goes back, right reloads the
        // form.
        initHeadBar(clickListener, headTitle, true, true);

        this.initItem();
        this.setView();
        this.setListener();

        // isSysDestroy tells AppMain whether to reuse the WebView it already holds; the view may
        // still be attached to the previous activity's layout.
        appMain.initWebView(context, isSysDestroy);
        webView = appMain.getWebView();
        // A view can have only one parent, so it is removed from any old container before being
        // added here; addView would throw otherwise.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        if (webView != null) {
            helpDataLayout.addView(webView);
        }

        // Only a fresh start posts the form. A recreated activity instead replays a chooser result
        // that AppMain stored while no WebView existed.
        if (savedInstanceState == null) {
            this.initData();
        } else {
            if (appMain.getResultIntent() != null) {
                dispatchResult(appMain.getRequestCode(), appMain.getResultCode(), appMain.getResultIntent());
            }
        }
    }

    /**
     * Passes a file chooser result to whichever WebView callback AppMain is holding. The callback
     * for an array of URIs takes priority and is handled by handleChooserResult; otherwise the
     * single-URI callback gets the returned data URI, or null when the result is not OK or carries
     * no intent.
     */
    protected void dispatchResult(int requestCode, int resultCode, Intent intent) {
        Uri singleUri = null;
        if (intent != null && resultCode == RESULT_OK) {
            singleUri = intent.getData();
        }
        if (appMain != null) {
            if (appMain.getFileCallback() != null) {
                handleChooserResult(requestCode, resultCode, intent);
            } else {
                if (appMain.getUploadCallback() != null) {
                    appMain.getUploadCallback().onReceiveValue(singleUri);
                }
            }
        }
    }

    /**
     * Request 10000 is the file chooser started by openImageChooser; any other request is a child
     * screen whose result code may need to pass further back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, intent);

        boolean isUserChange;

        switch (requestCode) {
            case 10000:
                // 有等待中的選檔回呼時才處理；WebView 尚未建立則先交由 AppMain 保留回傳值
                if (appMain.getUploadCallback() != null || appMain.getFileCallback() != null) {
                    if (null != webView) {
                        dispatchResult(requestCode, resultCode, intent);
                    } else {
                        appMain.setActivityResult(requestCode, resultCode, intent);
                    }
                }
                return;
            default:
                // 996 passes on back to this screen's caller only when the child reports
                // BUNDLE_IS_USER_CHANGE as true; 999 ends the whole app; other codes are ignored.
                switch (resultCode) {
                    case 996:
                        isUserChange = false;
                        if (intent != null && intent.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                            isUserChange = intent.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                        }
                        if (isUserChange) {
                            Intent returnActivity = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                            returnActivity.putExtras(bundle);

                            goBack2(returnActivity, 996);
                        }
                        break;
                    case 999:
                        AppUtility.EndApp(atd_form_view.this, false);
                        break;
                }
        }
    }

    /**
     * Back is handled here and reported as consumed, closing with result code 120 after AppMain's
     * WebView is destroyed, the same as the head bar's left button.
     */
    @Override
    protected boolean handleBackPressed() {
        goBack2(intent, 120);
        return true;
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
    }

    /**
     * Handles the answer to the permission request made in openImageChooser with code 10000. Only
     * denied CAMERA and WRITE_EXTERNAL_STORAGE grants are collected into strQuery, joined by
     * AppConfig.strDOT; for example, a denied camera with a granted storage permission gives just
     * the camera permission name.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean showMessageDialog = false;
        String strQuery = "";
        switch (requestCode) {
            case 10000:

                if (permissions != null && grantResults != null) {
                    // grantResults is indexed with the same i as permissions, so both arrays are
                    // taken to be the same length.
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        // Other permissions in the answer are not added to strQuery, though they
                        // still take part in the rationale check below.
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                strQuery = strQuery
                                        + (strQuery.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
                                        + permissions[i];
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                strQuery = strQuery
                                        + (strQuery.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
                                        + permissions[i];
                            }
                        }

                        // 系統不再顯示授權說明時，改以對話框提示
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            showMessageDialog = true;
                        }
                    }
                }

                // 授權請求被中斷時，視為所需權限皆未取得
                if (permissions != null && permissions.length == 0) {
                    strQuery = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                            ? Manifest.permission.CAMERA
                            + AppConfig.strDOT
                            + Manifest.permission.WRITE_EXTERNAL_STORAGE
                            : Manifest.permission.CAMERA;
                    showMessageDialog = true;
                }

                // 授權後檢查授權結果, 缺權限則取消選檔
                if (isEmptyString(strQuery)) {
                    openImageChooser(captureEnabled);
                } else {
                    // A denied permission still has to answer the page's pending file callback;
                    // the cancelled result makes handleChooserResult or the upload callback send
                    // null, so the file input is not left waiting.
                    dispatchResult(requestCode, RESULT_CANCELED, null);

                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_AddFile),
                            strQuery, false, showMessageDialog);

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * <pre>
     *     實作:
     *     1.點左上角回去
     *     2.點android button回去
     * </pre>
     *
     * @param returnIntent
     * @param resultCode
     */
    private void goBack2(Intent returnIntent, int resultCode) {
        // The WebView lives in AppMain and outlives this activity, so it is destroyed before
        // leaving; otherwise the next form screen would reuse this page. Result codes used in this
        // class are 120 for a user back, 108 for a finished form and 996 for a user change.
        if (this.appMain != null) {
            this.appMain.destroyWebView();
        }
        goBack(context, returnIntent, sNowNodeCode, resultCode);
    }

    /**
     * 處理重新登入的結果，成功後重新載入表單
     */
    public Handler handler = new Handler() {
        // Only message 10002 is handled, carrying the async status, a no-network flag, an error
        // message and the login data as a string. The loading dialog is cleared after a message of
        // that type in every case.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            boolean isOtherLogin = false;
            Bundle data = msg.getData();

            switch (msg.what) {
                case 10002:
                    boolean blnStatus = data.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = data.getBoolean("AsyncNoNetwork");
                    String strMsg = data.getString("AsyncErrMsg");
                    String strResult = data.getString("AsyncData");
                    // When the call itself failed, nothing else is done beyond clearing the
                    // loading dialog.
                    if (blnStatus) {
                        InfoLoginApp infoLoginApp = null;
                        infoLoginApp = InfoLoginApp.convStringToItem(strResult);
                        if (infoLoginApp != null) {
                            // Status 0 stores the new login data and attach-file flag; -2 marks a
                            // login from elsewhere; any other status keeps the server message, or
                            // a default login error when it is empty.
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                isOtherLogin = true;
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            } else {
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "strMsg=" + strMsg);
                            if (strMsg.equalsIgnoreCase("")) {
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "blnIsOtherLogin=" + isOtherLogin);
                        // Any non-empty message, even on the status 0 path when AsyncErrMsg was
                        // filled, sends the user to the login screen instead of reloading the
                        // form.
                        if (!strMsg.equalsIgnoreCase("")) {
                            startLogin(context, strMsg, isOtherLogin,
                                    strResult);
                        } else {
                            setIsRunReLogin(false);
                            // none loads nothing; every form type is reposted after a
                            // successful re-login.
                            switch (nowAction) {
                                case none:
                                    break;
                                case AttendanceAdjustForm:
                                case LeaveAdjustForm:
                                case LeaveForm:
                                case OvertimeForm:
                                case AnnualLeaveForm:
                                case AtdShiftApply:
                                case LeaveAddedAttForm:
                                    loadFormPage();
                                    break;
                            }
                        }

                    }
                    // Runs for every 10002 message, including failures, so the loading dialog
                    // shown by chkTokenTimeOut is always taken down.
                    clearAllLoading();
                    break;
            }

        }
    };

    /**
     * Must run before onCreate attaches the WebView, since helpDataLayout is looked up here. The
     * right head-bar button is given the refresh icon because clickListener uses it to reload the
     * form.
     */
    private void setView() {
        helpDataLayout = (LinearLayout) findViewById(R.id.atd_form_view_llHelpData);

        progressBar = (ProgressBar) findViewById(R.id.atd_form_view_pbWebviewProgress);
        progressBar.setVisibility(View.GONE);

        ivHeadRight.setImageResource(R.drawable.refresh);

        // sNowNodeCode is also passed to goBack, so the menu and the back navigation use the same
        // node.
        setMenuBar(context, sNowNodeCode, false);
    }

    /**
     * 載入表單畫面
     */
    private void loadFormPage() {
        // Does all its work on the UI thread because it touches views and the WebView, while the
        // handler may call it from a re-login result. Each call rebuilds the parameter list,
        // replaces both WebView clients and posts the form again, which is how the refresh button
        // and the annual-leave switch reload.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                boolean bReturn = false;
                // Every form posts token first and culture last, with its own fields between; the
                // list is signed before sig is added, so sig is not part of what it covers.
                List<Pair> postParamList = new ArrayList<Pair>();

                // With no matching case, formUrl keeps its previous value and an empty list is
                // posted.
                switch (nowAction) {
                    case AttendanceAdjustForm:
                        // The multi-record flag picks between two server pages and also decides
                        // which parameters are posted and checked.
                        formUrl = AppConfig.getURL(
                                getResources().getString(R.string.appkey),
                                AppUtility.getServerHost(context))
                                + (adjustMulti
                                ? "/APPAPI/atd/AttendanceAdjustFormMulti.aspx"
                                : "/APPAPI/atd/AttendanceAdjustForm.aspx");

                        // 多筆補刷卡不需要 type
                        if (null == adjustParam || (!adjustMulti && isEmptyString(adjustParam.getType()))
                                || isEmptyString(adjustParam.getAction())) {
                            // Missing adjustment data stops the load: bReturn skips the post at
                            // the end, and the break leaves the switch before any parameters are
                            // added.
                            bReturn = true;
                            showToastActivityLocate(getResources().getString(R.string.err_msg_extend_param_error));
                            break;
                        } else {
                            urlParams = "";
                            try {
                                // In multi-record mode, type and action are checked above but not
                                // posted; the remaining shift fields are posted in both modes.
                                postParamList.add(new Pair("token",
                                        appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                                if (!adjustMulti) {
                                    postParamList.add(new Pair("type", adjustParam.getType()));
                                    postParamList.add(new Pair("action", adjustParam.getAction()));
                                }
                                postParamList.add(new Pair("work_sn", adjustParam.getWork_sn()));
                                postParamList.add(new Pair("class_sn", adjustParam.getClass_sn()));
                                postParamList.add(new Pair("class_name", adjustParam.getClass_name()));
                                postParamList.add(new Pair("working_date", adjustParam.getWorking_date()));
                                postParamList.add(new Pair("workin_time", adjustParam.getWorkin_time()));
                                postParamList.add(new Pair("culture",
                                        LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                                // The signature is taken over the parameters collected so far,
                                // using the key AppConfig gives for this app key.
                                ParamSigner fmSigner = new ParamSigner();
                                fmSigner.addParams(postParamList);
                                String sig = ParamSigner.sign(fmSigner, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)));

                                Pair sigPair = new Pair(
                                        "sig", sig);
                                postParamList.add(sigPair);
                            } catch (NoSuchAlgorithmException e) {
                                showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
                                        String.valueOf(e.getMessage())));
                            }
                            break;
                        }
                    case LeaveAdjustForm:
                        formUrl = AppConfig.getURL(
                                getResources().getString(R.string.appkey),
                                AppUtility.getServerHost(context))
                                + "/APPAPI/atd/LeaveAdjustForm.aspx";
                        urlParams = "";
                        try {
                            postParamList.add(new Pair("token",
                                    appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));

                            postParamList.add(new Pair("culture",
                                    LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                            ParamSigner fmSigner = new ParamSigner();
                            fmSigner.addParams(postParamList);
                            String sig = ParamSigner.sign(fmSigner, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)));

                            Pair sigPair = new Pair(
                                    "sig", sig);
                            postParamList.add(sigPair);
                        } catch (NoSuchAlgorithmException e) {
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
                                    String.valueOf(e.getMessage())));
                        }
                        break;
                    case LeaveForm:
                        formUrl = AppConfig.getURL(
                                getResources().getString(R.string.appkey),
                                AppUtility.getServerHost(context))
                                + "/APPAPI/atd/LeaveForm.aspx";
                        urlParams = "";
                        try {
                            postParamList.add(new Pair("token",
                                    appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                            // 日期
                            postParamList.add(new Pair("date", date));

                            postParamList.add(new Pair("culture",
                                    LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                            ParamSigner fmSigner = new ParamSigner();
                            fmSigner.addParams(postParamList);
                            String sig = ParamSigner.sign(fmSigner, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)));

                            Pair sigPair = new Pair(
                                    "sig", sig);
                            postParamList.add(sigPair);
                        } catch (NoSuchAlgorithmException e) {
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
                                    String.valueOf(e.getMessage())));
                        }
                        break;
                    case OvertimeForm:
                        formUrl = AppConfig.getURL(
                                getResources().getString(R.string.appkey),
                                AppUtility.getServerHost(context))
                                + "/APPAPI/atd/OvertimeForm.aspx";
                        urlParams = "";
                        try {
                            postParamList.add(new Pair("token",
                                    appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                            // 加班日期
                            postParamList.add(new Pair("date", date));
                            // 班別代碼
                            postParamList.add(new Pair("work_sn", workSn));
                            // 加班起始日期時間
                            postParamList.add(new Pair("st_dttm", startDttm));
                            // 加班結束日期時間
                            postParamList.add(new Pair("end_dttm", endDttm));
                            // in:上班打卡/off:下班打卡
                            postParamList.add(new Pair("type", clockType));
                            postParamList.add(new Pair("culture",
                                    LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                            ParamSigner fmSigner = new ParamSigner();
                            fmSigner.addParams(postParamList);
                            String sig = ParamSigner.sign(fmSigner, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)));

                            Pair sigPair = new Pair(
                                    "sig", sig);
                            postParamList.add(sigPair);
                        } catch (NoSuchAlgorithmException e) {
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
                                    String.valueOf(e.getMessage())));
                        }
                        break;
                    case AnnualLeaveForm:
                        formUrl = AppConfig.getURL(
                                getResources().getString(R.string.appkey),
                                AppUtility.getServerHost(context))
                                + "/APPAPI/atd/AnnualLeaveForm.aspx";
                        urlParams = "";
                        try {
                            postParamList.add(new Pair("token",
                                    appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                            postParamList.add(new Pair("culture",
                                    LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                            ParamSigner fmSigner = new ParamSigner();
                            fmSigner.addParams(postParamList);
                            String sig = ParamSigner.sign(fmSigner, AppConfig.getSignatureKey(getResources()
                                    .getString(R.string.appkey)));

                            Pair sigPair = new Pair("sig", sig);
                            postParamList.add(sigPair);
                        } catch (NoSuchAlgorithmException e) {
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
                                    String.valueOf(e.getMessage())));
                        }
                        break;
                    case AtdShiftApply:
                        formUrl = AppConfig.getURL(
                                getResources().getString(R.string.appkey),
                                AppUtility.getServerHost(context))
                                + "/APPAPI/atd/ShiftApplyForm.aspx";
                        urlParams = "";
                        try {
                            postParamList.add(new Pair("token",
                                    appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                            postParamList.add(new Pair("culture",
                                    LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                            ParamSigner fmSigner = new ParamSigner();
                            fmSigner.addParams(postParamList);
                            String sig = ParamSigner.sign(fmSigner, AppConfig.getSignatureKey(getResources()
                                    .getString(R.string.appkey)));

                            Pair sigPair = new Pair("sig", sig);
                            postParamList.add(sigPair);
                        } catch (NoSuchAlgorithmException e) {
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
                                    String.valueOf(e.getMessage())));
                        }
                        break;
                    case LeaveAddedAttForm:
                        formUrl = AppConfig.getURL(
                                getResources().getString(R.string.appkey),
                                AppUtility.getServerHost(context))
                                + "/APPAPI/atd/LeaveAddedAttForm.aspx";
                        urlParams = "";
                        try {
                            postParamList.add(new Pair("token",
                                    appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                            // 申請單序號
                            postParamList.add(new Pair("data_sn", dataSn));
                            postParamList.add(new Pair("culture",
                                    LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                            ParamSigner fmSigner = new ParamSigner();
                            fmSigner.addParams(postParamList);
                            String sig = ParamSigner.sign(fmSigner, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)));

                            Pair sigPair = new Pair("sig", sig);
                            postParamList.add(sigPair);
                        } catch (NoSuchAlgorithmException e) {
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
                                    String.valueOf(e.getMessage())));
                        }
                        break;
                }

                // Encodes the list as the post body, including sig when signing succeeded.
                urlParams = getUrlParamString(postParamList);

                // Settings are applied to the shared WebView on every load, since it may come from
                // AppMain with settings from another screen.
                WebSettings settings = webView.getSettings();
                settings.setSupportZoom(false);
                settings.setBuiltInZoomControls(false);
                settings.setJavaScriptEnabled(true);

                settings.setDefaultTextEncodingName("utf-8");
                // 支援網頁螢幕寬度
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                // The whole user agent is replaced by the login token, so the server can read the
                // token on every request from this WebView, not just on the first post.
                settings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                settings.setDomStorageEnabled(true);
                settings.setAllowContentAccess(true);
                settings.setAllowFileAccess(true);

                // The cache is cleared before each post, so every load fetches the form again from
                // the server.
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.clearCache(true);

                webView.requestFocus();

                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onProgressChanged=" + progress);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onProgressChanged.url="
                                + view.getUrl());
                        // Example: progressValue 10 and a report of 8 leaves the bar at 10, while
                        // 40 raises it to 40. At 100 the bar and dialog are dropped only when the
                        // current URL is the form itself, not a page loaded after it.
                        if (progress < 100) {
                            if (progressValue < progress) {
                                progressValue = progress;
                                progressBar.setProgress(progressValue);
                            }
                        } else {
                            if (formUrl.equalsIgnoreCase(view.getUrl())) {
                                progressBar.setVisibility(View.GONE);
                                closeLoading();
                            }
                        }
                    }

                    // For Android >= 5.0
                    // 輸入元件，點選後，自動出現 選取與拍照 選單。
                    @Override
                    public boolean onShowFileChooser(
                            WebView mWebView,
                            ValueCallback<Uri[]> filePathCallback,
                            FileChooserParams fileChooserParams) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "openFileChooser For Android >= 5.0");
                        // Only the first accept type is kept and defaults to any type;
                        // captureEnabled is saved with the instance state so a recreated activity
                        // still knows whether the file option should be offered.
                        acceptType = "*/*";
                        captureEnabled = false;
                        if (fileChooserParams != null) {
                            captureEnabled = fileChooserParams.isCaptureEnabled();
                            if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                                acceptType = fileChooserParams.getAcceptTypes()[0];
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "openFileChooser fileChooserParams.getAcceptTypes=" + acceptType);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "openFileChooser fileChooserParams.isCaptureEnabled=" + captureEnabled);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "openFileChooser fileChooserParams.getMode="
                                            + fileChooserParams.getMode());
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "openFileChooser fileChooserParams.getFilenameHint="
                                            + fileChooserParams.getFilenameHint());
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "openFileChooser fileChooserParams.getTitle="
                                            + fileChooserParams.getTitle());
                        }
                        // The callback is held by AppMain rather than this activity, so a chooser
                        // result can still answer it after the activity is recreated.
                        if (null != appMain) {
                            appMain.setFileCallback(filePathCallback);
                        }
                        // Returning true tells the WebView this app will answer the callback,
                        // which handleChooserResult or onRequestPermissionsResult later does, even
                        // with null.
                        openImageChooser(captureEnabled);
                        return true;
                    }
                });
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageStarted");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                        // Only the form's own address shows the loading dialog and restarts the
                        // bar at 10; pages loaded later within the form start without them.
                        if (formUrl.equalsIgnoreCase(url)) {
                            showLoading(
                                    context,
                                    LoadingMessage.msgLoadWaiting,
                                    true,
                                    cancelListener);

                            progressValue = 10;
                            progressBar.setProgress(progressValue);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        resend.sendToTarget();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        super.onPageFinished(view, url);
                        // Every finished page, not only the form, hides the progress bar and
                        // clears loading, then is checked for token time-out.
                        progressBar.setVisibility(View.GONE);
                        clearAllLoading();
                        // judge timeOut
                        chkTokenTimeOut(view, -999, true);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "view.getTitle=" + view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "view.getUrl=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "view.getOriginalUrl=" + view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "view.getTitle=" + view.getOriginalUrl());
                    }

                    // Older error callback used for the main page. The error text is the code
                    // joined to the description by AppConfig.strDOT, for example 404 with an empty
                    // description gives just 404.
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        closeLoading();
                        boolean isForm = failingUrl.equalsIgnoreCase(formUrl);
                        description = description == null ? "" : description;
                        String error = String.valueOf(errorCode)
                                + (description.equalsIgnoreCase("") ? ""
                                : AppConfig.strDOT)
                                + description;

                        // A timed-out token starts a re-login instead of a toast; otherwise a
                        // failed form is replaced by a blank page so no partial error page stays
                        // shown.
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (isForm) {
                                view.loadUrl("about:blank");
                            }

                            showToastActivityLocate(getResources().getString(
                                    R.string.webview_error_msg, error));
                        }
                    }

                    @Override
                    public void onReceivedHttpError(
                            WebView view,
                            WebResourceRequest request,
                            WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        progressBar.setVisibility(View.GONE);
                        closeLoading();

                        // Called for any resource that returns an HTTP error, so isForm limits the
                        // blank-page reset to the form request itself while the toast appears for
                        // every such resource.
                        boolean isForm = request.getUrl().toString().equalsIgnoreCase(formUrl);

                        // The reason phrase may be null, in which case only the status code goes
                        // into the toast.
                        int errorCode = errorResponse.getStatusCode();
                        String description = (errorResponse.getReasonPhrase() != null)
                                ? errorResponse.getReasonPhrase()
                                : "";
                        String error = String.valueOf(errorCode)
                                + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
                                + description;

                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (isForm) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, error));
                        }
                    }

                    // Any certificate error shows a version message and cancels the load, so the
                    // page is never shown over that connection.
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        closeLoading();

                        error.getCertificate();

                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));

                        handler.cancel();
                    }

                    // Both overloads end here, because the request-based one below calls super,
                    // whose default passes the URL string to this method.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);
                        // Only app-specific action URLs are intercepted; links to other hosts open
                        // outside the app, every other URL loads normally inside the WebView.
                        if (isServicejdcAction(url)) {
                            // A recognised action URL carries a ProcStatus payload, and its third
                            // element holds the status item as text.
                            String[] strApi = converServicejdcAction(url, AppUtility.HtmlApiAction.ProcStatus);
                            if (null != strApi) {
                                // Status 0 means the form finished, so the screen closes with
                                // result 108. Any action URL that cannot be parsed, or has another
                                // status or code, only shows a parameter error, and it still
                                // returns true so the WebView never loads the action URL.
                                ItemAppStatus itemAppStatus = ItemAppStatus.convStringToItem(strApi[2]);
                                if (null != itemAppStatus) {
                                    String strStatus = itemAppStatus.getStatus();
                                    String strCode = itemAppStatus.getCode();
                                    if ("0".equalsIgnoreCase(strStatus)) {
                                        goBack2(intent, 108);
                                        return true;
                                    }
                                    // 改載入特休表單
                                    if ("-1".equalsIgnoreCase(strStatus) && "100".equals(strCode)) {
                                        nowAction = NowActionStatus.AnnualLeaveForm;
                                        tvHeadTitle.setText(R.string.atd_annual_leave_application_form_title);
                                        loadFormPage();
                                        return true;
                                    }
                                }
                            }

                            showToast(context.getResources()
                                    .getString(R.string.err_msg_param_error));
                            return true;
                        }
                        // The returned value decides whether the WebView loads the URL itself.
                        return openOtherHostOutside(url);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");

                        closeLoading();
                        boolean isForm = (
                                (request.getUrl().toString()).equalsIgnoreCase(formUrl));

                        int errorCode = error.getErrorCode();
                        String description = (error.getDescription() != null)
                                ? error.getDescription().toString()
                                : "";
                        String strReturn = String
                                .valueOf(errorCode)
                                + (description.equalsIgnoreCase("") ? ""
                                : AppConfig.strDOT)
                                + description;

                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (isForm) {
                                view.loadUrl("about:blank");
                            }

                            showToastActivityLocate(getResources().getString(
                                    R.string.webview_error_msg, strReturn));
                        }
                    }

                    // Kept only to trace the call; the super call passes the URL on to the
                    // string-based overload above.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "shouldOverrideUrlLoading2");
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });

                // When there is no mobile or Wi-Fi connection, formUrl is cleared so that no later
                // callback treats the blank page as the form, and nothing is posted.
                if (!McpUtility.chk3G_WifiIsConnect(context)) {
                    formUrl = "";
                    webView.loadUrl("about:blank");
                    showToastActivityLocate(getResources().getString(
                            R.string.http_netNotConnect));
                } else {
                    // bReturn is true only when the clock-in adjustment data was invalid, so every
                    // other form is always posted when the network is up.
                    if (!bReturn) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "sParams.length=" + urlParams.length());

                        showLoading(context, LoadingMessage.msgLoadWaiting, true, cancelListener);
                        // The body is posted, not put in the query string, so the token and
                        // signature are not in the URL compared against formUrl.
                        webView.postUrl(formUrl, urlParams.getBytes());
                    }
                }
            }
        });
    }

    /**
     * token time out check，逾時則重新登入
     *
     * @param view
     * @param errorCode
     * @return
     */
    private boolean chkTokenTimeOut(WebView view, int errorCode, boolean bGoLogin) {
        // Returns whether the page shows a token time-out, as decided by isTokenTimeOut. When it
        // does, a loading dialog that cannot be cancelled is shown and a re-login is started whose
        // answer goes to handler, which reloads the form on success. Callers skip their error
        // toast when this returns true.
        boolean bReturn = isTokenTimeOut(view, errorCode, bGoLogin);
        if (bReturn) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, handler);
        }
        return bReturn;
    }

    /**
     * 取得放置照片的 Uri，優先放在外部儲存
     */
    private Uri createImageUri() {
        // Inserts an empty image row into MediaStore, on external storage when it is mounted and
        // internal storage otherwise, and returns the new content URI for the camera to write to;
        // the insert can return null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        }
        return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
    }

    /**
     * Asks first for the camera permission, and on Android 9 or older also for storage write. If
     * any are missing, it asks for them and returns, and onRequestPermissionsResult calls it again
     * only when nothing was denied. Otherwise it opens a chooser with the camera as its main
     * entry, plus a file picker unless capture was requested.
     */
    private void openImageChooser(boolean captureEnabled) {
        try {

            List<String> permissionNameList = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionNameList.add(Manifest.permission.CAMERA);
            }

            // Writing to the public pictures folder needs this permission only up to Android 9;
            // newer versions write through MediaStore instead.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P
                    && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionNameList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // 缺權限時先請求授權，結果於 onRequestPermissionsResult 處理
            if (!permissionNameList.isEmpty()) {
                ActivityCompat.requestPermissions(
                        this, /* Activity */
                        permissionNameList.toArray(new String[permissionNameList.size()]),
                        10000);
                return;
            }
        } catch (ActivityNotFoundException anfe) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException",
                    anfe.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
        }

        try {
            /* 建立一個可存取照片的Intent */
            Intent takePictureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            Uri photoURI = null;
            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            fileIntent.setType("*/*");
            fileIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);

            // On Android 10 and later the photo goes into a MediaStore entry; older versions write
            // a file named from the current milliseconds, for example IMG_1700000000000.jpg, in a
            // subfolder of the public pictures folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoURI = createImageUri();
            } else {// Android 9 以下
                File storageDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "AndroidExampleFolder");
                // 確認有無該資料夾
                if (!storageDir.exists()) {
                    boolean isCreateDir = storageDir.mkdirs();
                }

                File imageFile = new File(storageDir + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis()) + ".jpg");
                // From Android 7 a file URI cannot be given to another app, so the file is shared
                // through the app's FileProvider authority; older versions use the plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(context,
                            "com.zallalio.servicejdc.app.fileprovider",
                            imageFile);
                } else {
                    photoURI = Uri.fromFile(imageFile);
                }
            }

            // The camera writes to this URI and often returns no data, so AppMain keeps it for
            // handleChooserResult to fall back on.
            appMain.setFileUri(photoURI); // To app Global - set current photo
            // file path.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            // 同一個Intent亦可夾帶其它要隱含呼叫的程式，即會出現在選單上
            Intent chooserIntent = Intent.createChooser(
                    takePictureIntent, getResources().getString(R.string.schedule_note_photo_select_title)); // dialog title
            // When the page asks for capture, only the camera is offered; otherwise the file
            // picker appears as an extra choice in the same chooser.
            if (!captureEnabled) {
                chooserIntent
                        .putExtra(
                                Intent.EXTRA_INITIAL_INTENTS,
                                new Parcelable[]{fileIntent});
            }

            // The chooser result comes back in onActivityResult under the same code 10000 used for
            // the permission request.
            try {
                startActivityForResult(chooserIntent,
                        10000);
            } catch (ActivityNotFoundException anfe) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "openImageChooserActivity.ActivityNotFoundException="
                                + anfe.getMessage());

                showToast(getResources()
                        .getString(
                                R.string.msg_attach_file_cannot_open_select), Gravity.BOTTOM);
            }
        } catch (Exception anfe) {
            showToast("Exception:" + anfe);
        }

    }

    /**
     * Turns the chooser result into the URI array the WebView file callback expects. Any result
     * other than OK sends null, which reports that nothing was chosen; an OK result uses the
     * returned items, or the pending photo URI when there are none.
     */
    private void handleChooserResult(int requestCode, int resultCode,
                                     Intent intent) {
        Uri[] results = null;
        // dispatchResult also passes the permission request's code, which is 10000 too, so a
        // denied permission reaches the callback here.
        if (requestCode != 10000
                || null == appMain.getFileCallback()) {
            return;
        }

        // -1 RESULT_OK
        if (resultCode == RESULT_OK) {
            if (null != intent) {
                String dataString = intent.getDataString();

                // A multi-item ClipData fills the array first; a non-null data string then
                // replaces it with a single URI, so for example two clip items plus a data string
                // deliver only the data string's URI.
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }

            // 無選取檔案時改用拍照的檔案
            if (null == results) {
                Uri fileUri = appMain.getFileUri();
                if (null != fileUri) {
                    results = new Uri[]{fileUri};
                }
            }
        }
        // The callback is answered on every path that passes the guard, so the page's file input
        // is always released, with null when nothing was picked.
        appMain.getFileCallback().onReceiveValue(results);

    }

    /**
     * 取消載入時關閉讀取畫面並提示
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        // Runs when the user dismisses a cancellable loading dialog; the page keeps loading, and
        // only the dialog is closed with a message that the data is not finished.
        @Override
        public void onCancel(DialogInterface dialog) {
            closeLoading();
            showToast(getResources().getString(
                    R.string.dataquery_main_msg_with_data_NotFinish), Gravity.CENTER);
        }
    };

    private void initItem() {

    }

    private void setListener() {

    }

    /**
     * Called only on a fresh start; a recreated activity keeps the page in AppMain's WebView and
     * does not post again.
     */
    private void initData() {
        loadFormPage();
    }

    /**
     * True selects the multi-record clock-in adjustment page, which posts neither type nor action.
     */
    private boolean adjustMulti;
    /**
     * Stays null for LeaveAddedAttForm and when BUNDLE_Param is absent; for the clock-in
     * adjustment form that null stops the load with a parameter error.
     */
    private ParamAtdAttendanceAdjustForm adjustParam = null;

    /**
     * Set from the page's chooser request and saved across recreation; when true the chooser shows
     * the camera only.
     */
    private boolean captureEnabled = false;
    /**
     * Set in onShowFileChooser from the first accept type, falling back to any type.
     */
    private String acceptType = "*/*";

    /**
     * Overtime and leave fields from the intent extras, each empty unless given, and posted as
     * they are.
     */
    private String date = "";
    private String workSn = "";
    private String startDttm = "";
    private String endDttm = "";
    /**
     * Defaults to the off code when the intent carries no clock type.
     */
    private String clockType = applyType.off.getCode();

    /**
     * 顯示吐司
     *
     * @param s
     */
    private void showToastActivityLocate(String s) {
        // Centres the toast and passes true as the extra flag, unlike the plain showToast calls
        // elsewhere in this class.
        showToast(s, Gravity.CENTER, true);
    }

    /**
     * Handles the head bar only; a click is acted on when isClickOverCheckTime accepts the current
     * time for that view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isClickOverCheckTime(new Date().getTime(), v.getId())) {
                switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        goBack2(intent, 120);
                        break;
                    case R.id.include_head_bar_rlRight:
                        // Stops any load in progress before loadFormPage replaces the clients and
                        // posts the form again.
                        webView.stopLoading();

                        loadFormPage();
                        break;
                }
            }

        }
    };
}
