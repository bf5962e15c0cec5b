/*
 * Shows one CC item or additional-sign item passed in through intent extras and lets the user
 * reply with a comment. onCreate reads the extras and any cached state, binds the views and builds
 * a ParamReplyCC or ParamReplySign request in initData. The finish button checks the reason text
 * and sends the request on an AppAsyncTask. The result comes back to replyHandler, which either
 * closes the screen with a result code, shows an error, or logs in again and resends the same
 * request, using jobStatus to remember which one. The reason field can be filled from saved
 * phrases, shown as buttons or picked in schedule_note_aidlist.
 */
package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoReplyCC;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.param.ParamGetCcListForReply;
import com.zallalio.servicejdc.app.info.param.ParamReplyCC;
import com.zallalio.servicejdc.app.info.param.ParamReplySign;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.schedule_note_aidlist;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The screen handles two item types, chosen by ccItem.getType(): "cc" builds and sends a
 * ParamReplyCC, and "additional_sign" builds and sends a ParamReplySign; any other type shows a
 * toast and closes the screen.
 */
public class signing_detail_cc_reply extends AppBaseActivity {
    public static final String TAG = "signing_detail_cc_reply";



    private AlertDialogHelper alertHelper;
    private AppBaseActivity.ProgressDialogHelper asyncCallback;
    private AppMain appMain;
    private AppAsyncTask asyncTask;
    private Intent intent;
    private Bundle extras;

    /**
     * Holds the task most recently created by submitCcReply or submitSignReply; each new submit
     * replaces it.
     */
    private AppAsyncTask.ProcFlowFormDataTask procFlowTask;
    /**
     * True only between a restore from saved state and the end of initData; it stops initData from
     * replacing the cached request and the reason text the system kept.
     */
    private boolean sysDestroyed = false;
    private ItemCc_list_for_reply_sign ccItem;
    /**
     * Names the request in flight, so that after a forced re-login the 10002 branch knows which
     * request to resend; it is none when nothing is pending.
     */
    private NowApiJobStatus jobStatus = NowApiJobStatus.none;
    private List aidList = null;

    private ParamGetCcListForReply paramGetCcList;
    private ParamReplyCC paramReplyCC;
    private ParamReplySign paramReplySign;

    private LinearLayout nodeGroupLayout;
    private TextView fromView;
    private TextView nodeView;
    private TextView ccTimeView;
    private TextView ccReasonView;
    private EditText reasonEdit;
    private Button finishButton;
    private Button cancelButton;
    private TextView reasonCountView;
    private Dialog replyDialog;
    private ImageView aidImage;
    private HorizontalScrollView favoriteScroll;
    private LinearLayout aidFavoriteLayout;
    private ImageView favoriteImage;
    private TextView favoriteEmptyView;
    /**
     * Set by the reason field's clear-icon touch; the next click that passes the time check is
     * ignored, and the flag is then reset.
     */
    private boolean suppressClick = false;


    /**
     * cc_reply and sign_reply mark a pending request of each kind; none means no resend is needed
     * after login.
     */
    public enum NowApiJobStatus {
        cc_reply,
        sign_reply,
        none
    }

    /**
     * Created on the thread that builds the activity, so every branch runs on the main thread and
     * can touch views directly; messages are told apart by msg.what.
     */
    private Handler replyHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
            BaseBundle asyncBundle = msg.getData();
            boolean mAsyncStatus;
            boolean mNoNetWork;
            String mErrMsg;
            String mSzData;

            switch (msg.what) {
                case 10002:

                    mAsyncStatus = asyncBundle.getBoolean("AsyncStatus");
                    mNoNetWork = asyncBundle.getBoolean("AsyncNoNetwork");
                    mErrMsg = asyncBundle.getString("AsyncErrMsg");
                    mSzData = asyncBundle.getString("AsyncData");

                    //有 Call startlogin 要重設值
                    setIsRunReLogin(false);

                    // Becomes true only when the login reply has status "-2", and is passed to
                    // startLogin along with the error.
                    boolean blnIsOtherLogin = false;
                    if (mAsyncStatus) {
                        InfoLoginApp item = InfoLoginApp.convStringToItem(mSzData);
                        if (item != null) {
                            if (item.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(item);
                                setCanAttachFileFlag(item.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                blnIsOtherLogin = (item.getStatus().equalsIgnoreCase("-2"));
                                mErrMsg = isEmptyString(item.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : item.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + mErrMsg);
                            if (mErrMsg.equalsIgnoreCase("")) {
                                mErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                    // Any error text, whether from the bundle or set above, sends the user to the
                    // login flow; only an empty message lets the pending job go on.
                    if (!isEmptyString(mErrMsg)) {
                        startLogin(signing_detail_cc_reply.this, mErrMsg, blnIsOtherLogin, mSzData);
                    } else {
                        switch (jobStatus) {
                            case cc_reply:
                                // The loading view from the first attempt is still shown, because
                                // the "-2" path skipped closeLoading, so the resend passes false
                                // and does not show it twice.
                                submitCcReply(paramReplyCC, false);
                                break;
                            case sign_reply:
                                submitSignReply(paramReplySign, false);
                                break;
                            default:
                                // No job is pending, so the loading view is just closed.
                                closeLoading();
                                break;
                        }


                    }

                    break;
                // Treats the result as a CC reply: status "0" means success, "-2" starts a
                // re-login, and any other status takes the server message or the default error
                // text for tc_ReplyCC.
                case 11007:

                    AppApiUtility.AppAsyncTaskCode mbResult = AppApiUtility.AppAsyncTaskCode.tc_ReplyCC;
                    mAsyncStatus = asyncBundle.getBoolean("AsyncStatus");
                    mNoNetWork = asyncBundle.getBoolean("AsyncNoNetwork");
                    mErrMsg = asyncBundle.getString("AsyncErrMsg");
                    mSzData = asyncBundle.getString("AsyncData");
                    String strMsg = mErrMsg;
                    // jobStatus is reset before parsing, and only the "-2" case sets it again;
                    // that is what skips the close-and-report block below while the re-login
                    // carries on.
                    jobStatus = NowApiJobStatus.none;

                    if (mAsyncStatus) {
                        InfoReplyCC item = InfoReplyCC.convStringToItem(mSzData);
                        if (item != null) {
                            switch (item.getStatus()) {
                                case "0": // Success
                                    break;
                                case "-2": // 重新登入
                                    jobStatus = NowApiJobStatus.cc_reply;
                                    // Keeps the loading view open. The 10002 branch, which reads
                                    // the login result, then resends paramReplyCC.
                                    reLoginBack(signing_detail_cc_reply.this, replyHandler);
                                    break;
                                default:
                                    strMsg = (item.getMsg().equalsIgnoreCase("")) ? getResources().getString(mbResult.getErrMsg()) : item.getMsg();
                                    break;
                            }
                        } else {
                            strMsg = getResources().getString(mbResult.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + mErrMsg);

                        strMsg = (mErrMsg.equalsIgnoreCase("")) ? getResources().getString(mbResult.getErrMsg()) : mErrMsg;
                    }

                    // Reached when there is no re-login. An empty strMsg means success. For
                    // example, status "0" leaves strMsg as the bundle's empty error text, so a
                    // toast is shown and the screen closes.
                    if (jobStatus == NowApiJobStatus.none) {
                        closeLoading();
                        if (!strMsg.equalsIgnoreCase("")) {
                            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            showToast(getResources().getString(R.string.sign_detail_cc_reply_msg_success), Gravity.BOTTOM);

                            if (replyDialog != null) {
                                replyDialog.dismiss();
                                replyDialog = null;
                            }

                            // Clears the sent request so it cannot be submitted again from this
                            // instance.
                            paramReplyCC = null;

                            // Result code 202 is returned with the launching intent, so the caller
                            // can tell a finished CC reply apart from the 1200 of an
                            // additional-sign reply.
                            finishWithResult(true, 202);
                        }
                    }

                    break;

                // Handles the additional-sign reply the same way as the CC branch, but re-login
                // marks sign_reply and success clears paramReplySign.
                case 16101:

                    mbResult = AppApiUtility.AppAsyncTaskCode.tc_ReplyCC;

                    mAsyncStatus = asyncBundle.getBoolean("AsyncStatus");
                    mNoNetWork = asyncBundle.getBoolean("AsyncNoNetwork");
                    mErrMsg = asyncBundle.getString("AsyncErrMsg");
                    mSzData = asyncBundle.getString("AsyncData");
                    strMsg = mErrMsg;
                    jobStatus = NowApiJobStatus.none;

                    if (mAsyncStatus) {
                        InfoReplyCC item = InfoReplyCC.convStringToItem(mSzData);
                        if (item != null) {
                            switch (item.getStatus()) {
                                case "0": // Success
                                    break;
                                case "-2": // 重新登入
                                    jobStatus = NowApiJobStatus.sign_reply;
                                    reLoginBack(signing_detail_cc_reply.this, replyHandler);
                                    break;
                                default:
                                    strMsg = (item.getMsg().equalsIgnoreCase("")) ? getResources().getString(mbResult.getErrMsg()) : item.getMsg();
                                    break;
                            }
                        } else {
                            strMsg = getResources().getString(mbResult.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + mErrMsg);

                        strMsg = (mErrMsg.equalsIgnoreCase("")) ? getResources().getString(mbResult.getErrMsg()) : mErrMsg;
                    }

                    if (jobStatus == NowApiJobStatus.none) {
                        closeLoading();
                        if (!strMsg.equalsIgnoreCase("")) {
                            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            showToast(getResources().getString(R.string.sign_detail_sign_reply_msg_success), Gravity.BOTTOM);

                            if (replyDialog != null) {
                                replyDialog.dismiss();
                                replyDialog = null;
                            }

                            paramReplySign = null;

                            finishWithResult(true, 1200);
                        }
                    }

                    break;

                // Shows the progress dialog for the task named under "AsyncTask"; a missing key or
                // an unknown name falls back to tc_None, so showDialog never gets a null code.
                case 10101:
                    if (asyncBundle.containsKey("AsyncTask")) {
                        mSzData = asyncBundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mSzData);
                    } else {
                        mSzData = "";
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + mSzData);
                    if (asyncCallback != null) {
                        asyncCallback.showDialog("", mAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                    }
                    break;

                // Closes the progress dialog for the named task, with the same tc_None fallback as
                // the show branch.
                case 10102:
                    if (asyncBundle.containsKey("AsyncTask")) {
                        mSzData = asyncBundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mSzData);
                    } else {
                        mSzData = "";
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
                    if (asyncCallback != null) {
                        asyncCallback.closeDialogForTask(mAppAsyncTaskCode);
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below must keep their order: appMain is needed by getCacheData, initItem must
        // fill ccItem, and setView must bind the views before initData uses them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signing_detail_cc_reply);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        // clickListener is a field initializer, so it is already set when the head bar gets it
        // here; its left button is handled as a back action.
        initHeadBar(clickListener, R.string.add_sign_node_reply_title, false, false);

        appMain = (AppMain) getApplicationContext();
        // Ties the async task to replyHandler, so every request result and progress-dialog message
        // from this task goes to that handler.
        asyncTask = new AppAsyncTask(this, replyHandler);
        alertHelper = new AlertDialogHelper(this);
        asyncCallback = new AppBaseActivity.ProgressDialogHelper(this);
        intent = this.getIntent();
        extras = this.getIntent().getExtras();

        // Only a re-created activity has a saved bundle; the flag and the cached request must be
        // read before initData decides whether to rebuild.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    public void onDestroy() {
        String sLogData = TAG + ".onDestroy";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, sLogData, "onDestroy");
        // Releases the AppAsyncTask bound to replyHandler before the activity is torn down.
        asyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        String sLogData = TAG + ".onPause";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, sLogData, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        String sLogData = TAG + ".onResume";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, sLogData, "onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        String sLogData = TAG + ".onSaveInstanceState";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, sLogData, "onSaveInstanceState");
        // Read back by getCacheData after re-creation, which tells initData to keep the restored
        // state.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        // Only paramReplyCC is cached, so a restored additional-sign screen has no request and
        // initData builds it again.
        saveCacheWhenSystemRelease();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent item) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // The switch is on resultCode, not requestCode, so any child that returns 103 or 109 is
        // handled the same way as the phrase list.
        switch(resultCode) {
            case 996:
                // Code 996 stops the timer job and reruns initData; because
                // clearSystemReleaseCache already cleared sysDestroyed, this builds a new request
                // and puts the default reason text back.
                setTimerJob(false);
                initData();
                break;
            case 109:
                if (item.hasExtra("aid_favorite_change") && item.getBooleanExtra("aid_favorite_change", false)) {
                    // The phrase list reports edits to the saved phrases, so the favorite buttons
                    // are rebuilt from the database.
                    setAidFavoriteData();
                }

                break;

            // 常用詞相關
            case 103:
                if (item.hasExtra("aid_value")) {
                    String sContentText = item.getStringExtra("aid_value");
                    // The chosen phrase goes in at the cursor of the reason field rather than
                    // replacing its text.
                    setContentText(sContentText);
                }
                if(item.hasExtra("aid_favorite_change") && item.getBooleanExtra("aid_favorite_change", false)){
                    setAidFavoriteData();
                }
                break;
        }

        // Handled codes still reach the base class, which may act on the same result.
        super.onActivityResult(requestCode, resultCode, item);
    }


    private void getCacheData(Bundle savedInstanceState) {

        // 取得系統memory是否有釋放過
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            sysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + sysDestroyed);
        }

        // Cache entries are keyed by this screen's TAG and its activity level; only the entry
        // whose id is "ParamReplyCC" is used, and the others are ignored.
        List<ItemAppTransation> items = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation item : items) {
            String tdata = item.getTdata();

            if (item.getTid().equalsIgnoreCase("ParamReplyCC")){
                paramReplyCC = ParamReplyCC.convStringToItem(tdata);
            }
        }
    }

    /**
     * Sets the title and fields by item type, fills the favorite buttons, builds the reply
     * request, then clears the restore cache so later calls act like a fresh start.
     */
    private void initData() {

        // ccItem comes from the intent extras; only "cc" and "additional_sign" (any case) are
        // accepted.
        if (ccItem.getType().equalsIgnoreCase("cc")) {
            tvHeadTitle.setText(R.string.cc_reply_title);
        } else if (ccItem.getType().equalsIgnoreCase("additional_sign")) {
            tvHeadTitle.setText(R.string.add_sign_node_reply_title);
            nodeGroupLayout.setVisibility(View.VISIBLE);

            nodeView.setText(ccItem.getFrom_node_name());
        } else {
            showToast(getString(R.string.http_0));
            goBack(false);
        }

        setAidFavoriteData();

        // Starts the counter at zero; for example, a limit resource of 200 gives "0/200". Setting
        // the default text below fires the watcher, which then shows the real length.
        int iMaxLength = getResources().getInteger(R.integer.signing_detail_cc_reply_edtReason_MaxLen);
        reasonCountView.setText("0/" + iMaxLength);

        // After a system restore, the cached request and the reason text the system kept are left
        // alone. A fresh start builds a new request and fills in the default reason; a restored
        // additional-sign screen, which has no cached request, builds its request again.
        if (!sysDestroyed || (paramReplySign == null && ccItem.getType().equalsIgnoreCase("additional_sign"))) {
            //儲存資訊
            if (ccItem != null) {
                if (ccItem.getType().equalsIgnoreCase("cc")) {
                    paramReplyCC = new ParamReplyCC();
                    paramReplyCC.setBpm_cc_id(ccItem.getBpm_cc_id());
                    // The document id is sent as a string, while the CC id is passed as returned
                    // by the item.
                    paramReplyCC.setId(String.valueOf(ccItem.getBpm_doc_id()));
                } else if (ccItem.getType().equalsIgnoreCase("additional_sign")) {
                    paramReplySign = new ParamReplySign();
                    paramReplySign.setId(String.valueOf(ccItem.getBpm_doc_id()));
                    paramReplySign.setCCId(String.valueOf(ccItem.getBpm_cc_id()));
                    // The delegate user comes from the list parameters that opened this screen,
                    // not from the item.
                    paramReplySign.setDelegate_for_user_sn(paramGetCcList.getDelegate_for_user_sn());
                } else {
                    showToast(getString(R.string.http_0));
                    goBack(false);
                }
            }


            // On a restore the EditText keeps the text the system saved, so the default is only
            // written on a fresh start.
            if (!sysDestroyed) {
                reasonEdit.setText(getResources().getString(R.string.sign_detail_cc_reply_reply_reason_default));
            }

        }

        fromView.setText(ccItem.getFrom_user_name());
        ccReasonView.setText(ccItem.getSender_comment());
        ccTimeView.setText(ccItem.getCc_dttm());

        // Must run last, because the checks above read sysDestroyed; afterwards any later initData
        // call rebuilds the request.
        clearSystemReleaseCache();
    }

    private void clearSystemReleaseCache() {
        sysDestroyed = false;
        // Drops the stored entries so a later restore of another instance at this level does not
        // read this screen's old request.
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }


    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
        List<ItemAppTransation> items = new ArrayList<>();

        // The request is stored as its string form under the id "ParamReplyCC", the same id
        // getCacheData looks for.
        items.add(appMain.createTransaction("ParamReplyCC", ParamReplyCC.convItemToString(paramReplyCC)));

        appMain.saveCacheDataByType(TAG, items, true, iActivityLevel);
    }

    /**
     * Both extras are JSON-like strings turned into items; a missing key leaves the field null.
     */
    private void initItem() {
        if (extras != null) {
            if (extras.containsKey("BUNDLE_P_ParamGetCcListForReply")) {
                paramGetCcList = ParamGetCcListForReply.convStringToItem(extras.getString("BUNDLE_P_ParamGetCcListForReply"));
            }

            if (extras.containsKey("BUNDLE_P_CC_DATA")) {
                ccItem = ItemCc_list_for_reply_sign.convStringToItem(extras.getString("BUNDLE_P_CC_DATA"));
            }

        }
    }



    private void setView() {
        nodeGroupLayout = (LinearLayout) findViewById(R.id.signing_detail_cc_reply_llNodeGroup);
        fromView = (TextView) findViewById(R.id.signing_detail_cc_reply_tvFrom);
        nodeView = (TextView) findViewById(R.id.signing_detail_cc_reply_tvNode);
        ccTimeView = (TextView) findViewById(R.id.signing_detail_cc_reply_tvCcTime);
        ccReasonView = (TextView) findViewById(R.id.signing_detail_cc_reply_tvCcReason);
        reasonEdit = (EditText) findViewById(R.id.signing_detail_cc_reply_edtReason);
        finishButton = (Button) findViewById(R.id.signing_detail_cc_reply_btnFinish);
        cancelButton = (Button) findViewById(R.id.signing_detail_cc_reply_btnCancel);
        reasonCountView = (TextView) findViewById(R.id.signing_detail_cc_reply_tvReasonCount);
        aidImage = (ImageView) findViewById(R.id.signing_detail_cc_reply_ivAid);
        favoriteScroll = (HorizontalScrollView) findViewById(R.id.signing_detail_cc_reply_hsvFavorite);
        aidFavoriteLayout = (LinearLayout) findViewById(R.id.signing_detail_cc_reply_llFavorite);
        favoriteImage = (ImageView) findViewById(R.id.signing_detail_cc_reply_ivFavorite);
        favoriteEmptyView = (TextView) findViewById(R.id.signing_detail_cc_reply_tvFavoriteIsEmpty);

        // Adds the clear icon and the length counter to the reason field; it needs reasonEdit and
        // reasonCountView already bound.
        setClearButton(reasonEdit, reasonCountView);
    }

    private void setListener() {
        finishButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        aidImage.setOnClickListener(clickListener);
        favoriteImage.setOnClickListener(clickListener);
    }

    @Override
    protected boolean handleBackPressed() {
        goBack(false);
        return true;
    }

    /**
     * The keyboard is hidden before finishing. A result is set only when state is true, so
     * goBack(false) closes without setting one.
     */
    public void finishWithResult(boolean state, int resultCode) {
        hideSoftInputWindow();

        if (state) {
            setResult(resultCode, intent);
        }
        finish();
    }

    public void goBack(boolean state) {
        finishWithResult(state, RESULT_CANCELED);
    }

    /**
     * Called with true from the finish button and with false when resending after login, when the
     * loading view is already up.
     */
    private void submitCcReply(final ParamReplyCC paramReplyCC, final boolean isShowLoading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "paramReplyCC = " + ParamReplyCC.convItemToString(paramReplyCC));
        //Reply and return
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoading) {
                    showLoading(signing_detail_cc_reply.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                }
                // Set before execute, so a "-2" reply can restore it and the login branch knows
                // what to resend.
                jobStatus = NowApiJobStatus.cc_reply;

                procFlowTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_ReplyCC);
                // The request is passed as its single serialized string, the only argument the
                // task gets.
                String[] item = {ParamReplyCC.convItemToString(paramReplyCC)};
                procFlowTask.execute(item);
            }
        });
    }

    private void submitSignReply(final ParamReplySign paramReplySign, final boolean isShowLoading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "paramReplySign = " + ParamReplySign.convItemToString(paramReplySign));
        //Reply and return
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoading) {
                    showLoading(signing_detail_cc_reply.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                }
                jobStatus = NowApiJobStatus.sign_reply;


                // Same as submitCcReply, but it marks sign_reply and runs the tc_ReplySignTask
                // code.
                procFlowTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_ReplySignTask);
                String[] item = {ParamReplySign.convItemToString(paramReplySign)};
                procFlowTask.execute(item);
            }
        });
    }

    /**
     * Inserts at the cursor and appends when there is no cursor or it sits at the end. For
     * example, with "abc" and the cursor at 1, inserting "X" gives "aXbc"; with the cursor at 3 it
     * appends "abcX".
     */
    private void setContentText(String sAidText) {
        int iCursor = reasonEdit.getSelectionStart();
        Editable mEditable = reasonEdit.getEditableText();
        if (iCursor < 0 || iCursor >= mEditable.length()) {
            mEditable.append(sAidText);
        } else {
            mEditable.insert(iCursor, sAidText);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long istmp = new Date().getTime();
            // Work runs only when isClickOverCheckTime accepts the current time for this view id.
            if (isClickOverCheckTime(istmp, v.getId())) {
                if (!suppressClick) {
                    switch (v.getId()) {
                        case R.id.include_head_bar_rlLeft:
                            goBack(false);
                            break;

                        case R.id.signing_detail_cc_reply_btnFinish:
                            String Msg = "";
                            // The request for the item's type must exist; if it is missing, or the
                            // type is something else, the screen shows a toast and closes.
                            if(paramReplyCC != null && ccItem.getType().equalsIgnoreCase("cc")) {
                                String strCC_reason = reasonEdit.getText().toString();

                                // A reason of only spaces counts as empty and blocks sending;
                                // otherwise the text is stored untrimmed as the comment.
                                if (strCC_reason.trim().equalsIgnoreCase("")) {
                                    Msg += getResources().getString(R.string.sign_detail_cc_reply_reply_reason_empty);
                                } else {
                                    paramReplyCC.setComment(strCC_reason);
                                }

                                if (!Msg.equalsIgnoreCase("")) {
                                    showToast(Msg, Gravity.CENTER);
                                } else {
                                    submitCcReply(paramReplyCC, true);
                                }
                            } else if(paramReplySign != null && ccItem.getType().equalsIgnoreCase("additional_sign")) {
                                String strAS_reason = reasonEdit.getText().toString();

                                if (strAS_reason.trim().equalsIgnoreCase("")) {
                                    Msg += getResources().getString(R.string.sign_detail_cc_reply_reply_reason_empty);
                                } else {
                                    paramReplySign.setComment(strAS_reason);
                                }

                                if (!Msg.equalsIgnoreCase("")) {
                                    showToast(Msg, Gravity.CENTER);
                                } else {
                                    submitSignReply(paramReplySign, true);
                                }
                            } else {
                                showToast(getString(R.string.http_0));
                                goBack(false);
                            }

                            break;

                        case R.id.signing_detail_cc_reply_btnCancel:
                            goBack(false);
                            break;

                        // 常用詞
                        case R.id.signing_detail_cc_reply_ivAid:
                        case R.id.signing_detail_cc_reply_ivFavorite:
                            showAid();
                            break;
                    }
                }
                // Reset after any click that passes the time check, so a suppressed click affects
                // only that one click.
                suppressClick = false;
            }
        }
    };

    /**
     * Adds two behaviours to the field: a right-hand clear icon that empties the text when
     * touched, and a watcher that shows the icon only while there is text and keeps the length
     * counter current.
     */
    private void setClearButton(final EditText editText, TextView countView) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final EditText view = (EditText) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Index 2 of getCompoundDrawables is the right-hand drawable; without it
                        // there is no clear icon to hit.
                        if (view.getCompoundDrawables()[2] == null) {
                            break;
                        }
                        // The hit area is the right padding strip. For example, with width 400 and
                        // total right padding 60, any x between 340 and 400 clears the text.
                        if (event.getX() > view.getWidth() - view.getTotalPaddingRight()
                                && event.getX() < view.getWidth()) {
                            // Clearing here also swallows the next click that passes the time
                            // check in clickListener.
                            suppressClick = true;
                            view.setText("");
                        }
                        break;
                }
                // Returning false lets the EditText still handle the touch, for cursor placement
                // and focus.
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // A disabled field keeps its drawables unchanged. Once the icon has been removed,
                // the next change loads bi5_blue again because index 2 is then null.
                if (editText.isEnabled()) {
                    Drawable mRight = editText.getCompoundDrawables()[2];
                    if(mRight == null){
                        mRight = getResources().getDrawable(R.drawable.bi5_blue);
                    }

                    // Bounds must be set before setCompoundDrawables, which uses the drawable's
                    // own bounds.
                    mRight.setBounds(0, 0, mRight.getIntrinsicWidth(),
                            mRight.getIntrinsicHeight());
                    editText.setCompoundDrawables(
                            editText.getCompoundDrawables()[0],
                            editText.getCompoundDrawables()[1],
                            s.length() > 0 ? mRight : null,
                            editText.getCompoundDrawables()[3]);
                }

                // Only the reason field updates a counter, shown as "length/limit", for example
                // "12/200".
                switch (editText.getId()) {
                    case R.id.signing_detail_cc_reply_edtReason:
                        if (countView != null) {
                            int iMaxLength = getResources().getInteger(R.integer.signing_detail_cc_reply_edtReason_MaxLen);
                            countView.setText(s.length() + "/" + iMaxLength);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Builds one favorite-phrase button; its tag holds the phrase that a click inserts at the
     * reason cursor.
     */
    private View createAidFavoriteButton(ItemAid item) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated with no parent; the layout that adds it supplies the layout params.
        View vcontainer = mInflater.inflate(R.layout.fragment_aid_favorite_button, null, false);

        Button btnMain = (Button) vcontainer.findViewById(R.id.fragment_aid_favorite_button_btnMain);
        btnMain.setText(item.getAidDesc());
        btnMain.setTag(R.id.tag_aid_item, item.getAidDesc());

        btnMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sLogData = TAG;
                int iId = v.getId();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, sLogData, "v.id=" + iId);
                // The tag is read back as a String; a button with no tag inserts nothing.
                String sContentText = (String)v.getTag(R.id.tag_aid_item);
                if (sContentText != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, sLogData, "sContentText=" + sContentText);
                    setContentText(sContentText);
                }
            }
        });

        return vcontainer;
    }

    /**
     * Reloads the sign_cc_reply phrases from the database and rebuilds every button, showing the
     * empty-list text when there are none.
     */
    private void setAidFavoriteData() {
        aidList = AppUtility.baseDBHelper.getAidListByType(ItemAid.eAidType.sign_cc_reply);

        // Old buttons are removed first so a refresh never adds duplicates.
        aidFavoriteLayout.removeAllViews();

        if (aidList != null && aidList.size() > 0) {
            favoriteScroll.setVisibility(View.VISIBLE);
            favoriteEmptyView.setVisibility(View.GONE);

            for (int i = 0; i < aidList.size(); i++) {
                final ItemAid item = (ItemAid) aidList.get(i);
                View vContainer = createAidFavoriteButton(item);
                aidFavoriteLayout.addView(vContainer);
            }
        } else {
            favoriteScroll.setVisibility(View.GONE);

            favoriteEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the phrase list for the sign_cc_reply type one activity level deeper; its answer comes
     * back to onActivityResult as result code 103 or 109.
     */
    private void showAid() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("aid_type", ItemAid.eAidType.sign_cc_reply.name());
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_aidlist.class);
        startActivityForResult(intent, AppConfig.ID_SCHEDULE_NOTE_AID);
    }
}
