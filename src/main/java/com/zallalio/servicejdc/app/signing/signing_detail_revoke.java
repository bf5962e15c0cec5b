/*
 * Shows a form where the user types a reason for revoking a document, sends it as a revoke
 * request, and returns a result to the calling screen when the server accepts it. onCreate
 * restores any saved draft, reads the document detail from the app cache and the document id from
 * the intent extras, binds the views and builds a ParamRevokeDoc. The finish button calls
 * submitRevoke, which starts an async task; messageHandler receives its result under code 11015. A
 * status of "-2" triggers an automatic re-login, and the login result (code 10002) resubmits the
 * same parameter. The typed reason survives a system release through app cache entries written in
 * onSaveInstanceState and read back in getCacheData.
 */
package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoRevokeDoc;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.param.ParamRevokeDoc;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.AppAsyncTask.emProcessDialogType;
import com.zallalio.servicejdc.app.schedule.schedule_note_aidlist;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * On a successful revoke, goBack(true) sets the result code AppConfig.ACT_SING_REVOKE with the
 * launching intent as data; every other exit finishes without setting a result here.
 */
public class signing_detail_revoke extends AppBaseActivity {
    /**
     * Revoke doc
     *
     */

    public static final String TAG = "signing_detail_revoke";

    private AppMain appMain;                                            // application 主程式
    /**
     * The intent that started this screen, handed back as result data on success.
     */
    private Intent resultIntent;                                        // 回傳intent
    private Bundle extras;

    private Dialog dialog;

    /**** ASyncTask Helper objects ****/
    private ProgressDialogHelper asyncHelper;                // 載入 dialog
    private AlertDialogHelper alertHelper;                   // toast dialog

    private AppAsyncTask asyncTask;                          // async
    /**
     * Created anew by each submitRevoke call, including the automatic retry after re-login.
     */
    private AppAsyncTask.ProcFlowFormDataTask formDataTask;  // async for revoke_forms

    /**
     * Read by initItem from the cache entry "BUNDLE_DOC_DETAIL"; on a fresh start initData copies
     * its latest version into revokeParam, so that entry must exist before this screen opens.
     */
    private InfoGetDocDetail docDetail;                      // 狀態檢視-申請文件類型
    /**
     * Either built fresh by initData or restored by getCacheData; its comment is copied from
     * reasonEdit at submit and before saving; set to null after a successful revoke.
     */
    private ParamRevokeDoc revokeParam;                      // 退件parameter

    private EditText reasonEdit;                             // 退件原因
    private Button finishButton, cancelButton;               // 下方按鈕
    private TextView reasonCount;                            // 輸入字串數

    private ImageView aidIcon, favoriteIcon;                 // 舉報按鈕問號, 最愛

    private LinearLayout aidFavoriteContainer, favoriteContext;
    private HorizontalScrollView favoriteScroll;
    private TextView favoriteEmptyText;                      // 最愛empty與內容動態調整外觀, 若資料為empty, 捲動面板不佔版面

    /**
     * Set true only when restoring from a saved bundle; it tells initData to keep the restored
     * revokeParam instead of building a new one, and clearSystemReleaseCache sets it back to
     * false.
     */
    private boolean systemDestroyed = false;                 // 被系統釋放
    /**
     * Stays "" when the extras are null or lack "BUNDLE_DATA_ID".
     */
    private String docId = "";                               // 流程id
    /**
     * Raw list of ItemAid entries loaded from the local database by setAidFavoriteData.
     */
    private List aidFavorites = null;                        // load最愛資料

    /**
     * Set by the touch listener when the clear icon inside a text field is tapped; the next click
     * that reaches clickListener does nothing and sets it back to false.
     */
    private boolean suppressClick = false;                   // 吃掉系統的click, 如叉叉


    // 目前非同步的工作
    private NowApiJobStatus jobStatus = NowApiJobStatus.none;
    /**
     * revoke_forms marks a revoke request that is in flight or waiting for an automatic re-login;
     * none means no pending revoke.
     */
    public enum NowApiJobStatus {
        revoke_forms, // 退件
        none;
    }

    // 非同步 toast handler
    private Handler messageHandler = new Handler() {
        // Dispatches results posted to this handler: 10002 is a login result, 11015 a revoke
        // result, and 10101/10102 show or close the progress dialog; status, error text and
        // payload arrive in the message Bundle.
        public void handleMessage(Message msg) {
            AppAsyncTaskCode mAppAsyncTaskCode = null;
            Bundle data = msg.getData();

            switch (msg.what) {
                case 10002:
                    boolean mAsyncStatus = data.getBoolean("AsyncStatus");
                    boolean mAsyncNoNetwork = data.getBoolean("AsyncNoNetwork");
                    String mAsyncErrMsg = data.getString("AsyncErrMsg");
                    String mAsyncData = data.getString("AsyncData");
                    String mStrFunctionResult = "";
                    boolean blnIsOtherLogin = false;

                    // Resets the base class re-login flag before the login result is examined,
                    // whatever its outcome.
                    setIsRunReLogin(false);

                    // When AsyncStatus is false, the error text from the bundle is kept as it is
                    // and decides the branch below.
                    if (mAsyncStatus) {
                        //---- login api或登入資訊-----
                        InfoLoginApp mLoginInfo = null;
                        mLoginInfo = InfoLoginApp.convStringToItem(mAsyncData);

                        if (mLoginInfo != null) {
                            mStrFunctionResult = mLoginInfo.getStatus();
                            // Status "0" stores the login info. Any other status becomes an error,
                            // using the server message or R.string.err_LOGIN_default when that
                            // message is empty. Status "-2" is also flagged so startLogin receives
                            // blnIsOtherLogin = true.
                            if (mStrFunctionResult.equalsIgnoreCase("0")) {
                                //保存登入資訊
                                setLogin_SuccParam(mLoginInfo);
                                //是否可使用附件
                                setCanAttachFileFlag(mLoginInfo.getCan_attach_file());

                                setIsLoginSucc(true);
                            } else {
                                //異常訊息
                                mAsyncErrMsg = isEmptyString(mLoginInfo.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : mLoginInfo.getMsg();
                                if (mStrFunctionResult.equalsIgnoreCase("-2")) {
                                    blnIsOtherLogin = true;
                                }
                            }
                        } else {
                            // An unparseable login payload keeps the bundle error text, or falls
                            // back to the default login error when that text is "".
                            TraceUtility.traceData(TraceType.verbose, TAG, "strMsg=" + mAsyncErrMsg);
                            mAsyncErrMsg = ((mAsyncErrMsg.equalsIgnoreCase("")) ? getResources().getString(R.string.err_LOGIN_default) : mAsyncErrMsg);
                        } // end if
                    } // end if

                    TraceUtility.traceData(TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                    // Any error sends the user to the login screen. Without an error, a pending
                    // revoke is resent with showLoading false, because the loading indicator from
                    // the first attempt is still open. Trace: submit, 11015 returns "-2",
                    // jobStatus = revoke_forms, reLoginBack, 10002 returns "0", then
                    // submitRevoke(revokeParam, false).
                    if (!isEmptyString(mAsyncErrMsg)) {
                        startLogin(signing_detail_revoke.this, mAsyncErrMsg, blnIsOtherLogin, mAsyncData);
                    } else {
                        if (jobStatus != NowApiJobStatus.revoke_forms) {
                            closeLoading();
                        } else {
                            // 登入成功, 重新執行退件
                            submitRevoke(revokeParam, false);
                        }
                    }

                    break;

                // Revoke result; the error text resolves to the server message, the bundle message
                // or the default message of tc_RevokeDoc, in that order of preference.
                case 11015:
                    mAppAsyncTaskCode = AppAsyncTaskCode.tc_RevokeDoc;
                    mAsyncStatus = data.getBoolean("AsyncStatus");
                    mAsyncNoNetwork = data.getBoolean("AsyncNoNetwork");
                    mAsyncErrMsg = data.getString("AsyncErrMsg");
                    mAsyncData = data.getString("AsyncData");

                    // Reset first; only the "-2" branch sets it back to revoke_forms, which skips
                    // the closing block below and keeps the loading indicator up during re-login.
                    jobStatus = NowApiJobStatus.none;
                    if (mAsyncStatus) {
                        InfoRevokeDoc revokeInfo = InfoRevokeDoc.convStringToItem(mAsyncData);
                        if (revokeInfo != null) {
                            // Any status other than "0" is a failure; "-2" starts re-login, and
                            // other statuses use the server message or the task's default message
                            // when that is "".
                            if (!revokeInfo.getStatus().equalsIgnoreCase("0")) {
                                if (revokeInfo.getStatus().equalsIgnoreCase("-2")) { // 自動重登
                                    jobStatus = NowApiJobStatus.revoke_forms;
                                    reLoginBack(signing_detail_revoke.this, messageHandler);
                                } else {
                                    // 錯誤訊息
                                    mAsyncErrMsg = (revokeInfo.getMsg().equalsIgnoreCase("")) ? getResources().getString(mAppAsyncTaskCode.getErrMsg()) : revokeInfo.getMsg();
                                } // end if
                            }
                        } else {
                            // A response that cannot be parsed always reports the task's default
                            // error message.
                            mAsyncErrMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());
                        } // end if
                    } else {
                        TraceUtility.traceData(TraceType.verbose, TAG, "ErrMsg=" + mAsyncErrMsg);
                        mAsyncErrMsg = ((mAsyncErrMsg.equalsIgnoreCase("")) ? getResources().getString(mAppAsyncTaskCode.getErrMsg()) : mAsyncErrMsg);
                    }

                    // 退件動作async結束後
                    if (jobStatus == NowApiJobStatus.none) {
                        closeLoading();

                        // On error an alert is shown and the screen stays open with the typed
                        // reason, so the user can submit again. An empty error means success: a
                        // toast is shown, revokeParam is released and goBack(true) returns the
                        // result.
                        if (!mAsyncErrMsg.equalsIgnoreCase("")) {
                            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), mAsyncErrMsg, false, MessageType.alert);
                        } else {
                            // Go Back
                            showToast(getResources().getString(R.string.sign_detail_revoke_msg_success), Gravity.BOTTOM);

                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            } // end if

                            //===== 釋放已完成工作 release己完成工作資訊 =====
                            revokeParam = null;

                            goBack(true);

                        } // end if
                    }

                    break;

                // Reads the task code from the "AsyncTask" key; a missing key or unknown code
                // becomes tc_None before the wait dialog is shown.
                case 10101: //dialog show back
                    if (data.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    } // end if

                    mAppAsyncTaskCode = ((mAppAsyncTaskCode == null)) ? AppAsyncTaskCode.tc_None : mAppAsyncTaskCode;
                    TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + ((data.containsKey("AsyncTask")) ? data.getString("AsyncTask") : ""));

                    if (asyncHelper != null) { // 只有模態才顯示
                        asyncHelper.showDialog("", mAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                    } // end if

                    break;

                // Closes only the progress dialog opened for the same task code, with tc_None used
                // when the key is missing or unknown.
                case 10102: //dialog close back
                    if (data.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    } // end if

                    mAppAsyncTaskCode = ((mAppAsyncTaskCode == null)) ? AppAsyncTaskCode.tc_None : mAppAsyncTaskCode;
                    TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");

                    if (asyncHelper != null) { // 只有模態才顯示
                        asyncHelper.closeDialogForTask(mAppAsyncTaskCode);
                    } // end if
                    break;
            } // end switch

        } // end handleMessage
    };

    // button click event
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // isClickOverCheckTime filters clicks by time and view id; an early return here leaves
            // suppressClick unchanged.
            long mTimeStart = new Date().getTime();
            int mViewId = v.getId();
            if (!isClickOverCheckTime(mTimeStart, mViewId)) {
                return;
            } // end if

            if (!suppressClick) {
                switch (v.getId()) {
                    case R.id.signing_detail_revoke_btnFinish:      // 下一步
                        // The reason is read from the field at click time. The only check is that
                        // it is not "", so a reason made only of spaces is still sent; an empty
                        // one shows a centred toast and sends nothing.
                        revokeParam.setComment(reasonEdit.getText().toString()); // 填入退件原因

                        // check 退件原因
                        String mMessage = "";
                        if (revokeParam.getComment().equalsIgnoreCase("")) { // 退件原因為empty
                            mMessage += getResources().getString(R.string.sign_detail_revoke_msg_reason_empty);
                        } // end if

                        if (mMessage.equalsIgnoreCase("")) {
                            // 執行退件
                            submitRevoke(revokeParam, true);
                        } else {
                            showToast(mMessage, Gravity.CENTER);
                        } // end if

                        break;

                    case R.id.signing_detail_revoke_btnCancel:      // 取消
                    // The head bar's left button is wired to this listener through initHeadBar in
                    // onCreate.
                    case R.id.include_head_bar_rlLeft:              // 取消
                        goBack(false);
                        break;

                    case R.id.signing_detail_revoke_ivAid:          // 舉報問號
                    // Both icons open the same aid list screen; its answer comes back through
                    // onActivityResult.
                    case R.id.signing_detail_revoke_ivFavorite:     // 最愛點
                        // 進入舉報
                        showAid();
                        break;
                } // end switch
            }

            // Cleared after every handled click, so a suppressed click affects only that one
            // click.
            suppressClick = false;
        } // end onClick
    };

    // 執行退件
    private void submitRevoke(final ParamRevokeDoc param, final boolean showLoading) {
        // Posted to the UI thread because this method is called both from a button click and from
        // messageHandler, and it opens the loading indicator and starts the task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showLoading) {
                    // False on the automatic retry after re-login, because the loading indicator
                    // from the first attempt was never closed.
                    showLoading(signing_detail_revoke.this, LoadingMessage.msgProcessWaiting, false, null);
                } // end if

                // Set before execute so that the 11015 and 10002 branches of messageHandler know a
                // revoke is pending.
                jobStatus = NowApiJobStatus.revoke_forms;
                // Created with dialog type none; the visible wait indicator comes from
                // showLoading, and results return to messageHandler under code 11015.
                formDataTask = asyncTask.createProcFlowFormDataTask(emProcessDialogType.none, AppAsyncTaskCode.tc_RevokeDoc);
                // The parameter is serialized to a string and passed as the task's only argument.
                String mParam = ParamRevokeDoc.convItemToString(param);
                String[] mItemParams = {mParam};
                formDataTask.execute(mItemParams);
            }
        });
    } // end submitRevoke


    /**
     * 清除系統釋放前的快取 clear cache data when release on system
     */
    private void clearSystemReleaseCache() {
        // Removes the TAG entries stored with the true flag, the same group that
        // saveCacheWhenSystemRelease writes and getCacheData reads, and clears systemDestroyed.
        systemDestroyed = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    } // end clearSystemReleaseCache


    /**
     * create AidFavorite button
     */
    private View createAidFavoriteButton(ItemAid aid) {
        // Inflated with a null parent, so the button's layout comes from the container it is later
        // added to.
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_aid_favorite_button, null, false);
        Button button = (Button) view.findViewById(R.id.fragment_aid_favorite_button_btnMain);
        button.setText(aid.getAidDesc());
        // The description is kept in the tag; a click inserts that text into the reason at the
        // cursor through setContentText.
        button.setTag(R.id.tag_aid_item, aid.getAidDesc());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceType.verbose, TAG, "v.id=" + v.getId());
                String mContentText = (String) v.getTag(R.id.tag_aid_item);
                if (mContentText != null) {
                    TraceUtility.traceData(TraceType.verbose, TAG, "sContentText=" + mContentText);
                    setContentText(mContentText);
                } // end if
            } // end onClick
        }); // end setOnClickListener
        return view;
    } // end createAidFavoriteButton

    // on system release, get cache data (for modal)
    private void getCacheData(Bundle savedInstanceState) {
        // Called from onCreate only when savedInstanceState is not null; it restores the flag and
        // the draft parameter before initItem and initData run.
        String mTdata = "";

        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            systemDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + systemDestroyed);
        } // end if

        // --- 取出已快存的資料 ---
        List<ItemAppTransation> mTransaction = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation itemAppTransaction : mTransaction) {
            mTdata = itemAppTransaction.getTdata();

            // Matches the "ParamRevokeDoc" id written by saveCacheWhenSystemRelease; if several
            // entries match, the last one wins.
            if (itemAppTransaction.getTid().equalsIgnoreCase("ParamRevokeDoc")) {
                revokeParam = ParamRevokeDoc.convStringToItem(mTdata);
            } // end if
        } // end for

    } // end getCacheData


    // 初始畫面的值
    private void initData() {
        // 參數
        reasonCount.setText("0/" + getResources().getInteger(R.integer.signing_detail_revoke_edtReason_MaxLen));
        // Setting "" runs the TextWatcher, which hides the clear icon and resets the counter
        // before the real comment is loaded below.
        reasonEdit.setText("");

        // Only a fresh start builds a new parameter. This includes the call from onActivityResult
        // after a login (996), where systemDestroyed is already false, so a comment typed earlier
        // is replaced by "". A restore keeps the cached parameter and its comment.
        if (!systemDestroyed) {
            revokeParam = new ParamRevokeDoc();
            revokeParam.setId(docId);
            revokeParam.setLatest_version(docDetail.getLatest_version());
            revokeParam.setComment("");   // 預設退件原因為empty
        } // end if

        // 設定最愛區
        setAidFavoriteData();
        favoriteContext.setVisibility(View.VISIBLE);
        aidIcon.setVisibility(View.VISIBLE);

        // 設定退件原因
        reasonEdit.setEnabled(true);
        // The TextWatcher updates the counter from this text; a 12-character comment shows "12/"
        // followed by the resource maximum.
        reasonEdit.setText(revokeParam.getComment());

        // The restored cache has been used, so it is cleared and systemDestroyed is reset here.
        clearSystemReleaseCache();
    } // end initData


    // 設定主要資料的來源
    private void initItem() {
        // 取文件明細 data
        List<ItemAppTransation> mDataList = appMain.getCacheDataByType(TAG, false, iActivityLevel);
        // Reads from the cache group stored with the false flag, not the system-release group; if
        // several "BUNDLE_DOC_DETAIL" entries exist, the last one wins.
        for (ItemAppTransation itemAppTransaction : mDataList) {
            if (itemAppTransaction.getTid().equalsIgnoreCase("BUNDLE_DOC_DETAIL")) {
                docDetail = InfoGetDocDetail.convStringToItem(itemAppTransaction.getTdata());
            } // end if
        } // end

        // 流程id
        docId = "";
        if ((extras != null) && (extras.containsKey("BUNDLE_DATA_ID"))) {
            docId = extras.getString("BUNDLE_DATA_ID");
        } // end if

    } // end initItem


    /**
     * on System Release(modal) to save data to apptransaction
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceType.verbose, TAG, "saveCacheWhenSystemRelease");

        // Copies the current text into the parameter before it is serialized, so a reason that was
        // typed but not yet submitted is restored after recreation.
        revokeParam.setComment(reasonEdit.getText().toString());

        List<ItemAppTransation> mTransaction = new ArrayList<ItemAppTransation>();
        String mClass, mTdata;

        mClass = "ParamRevokeDoc";
        mTdata = ParamRevokeDoc.convItemToString(revokeParam);
        mTransaction.add(appMain.createTransaction(mClass, mTdata));

        // Stored under TAG in the system-release group (flag true), replacing that group's data
        // for this activity level.
        appMain.setCacheDataByType(TAG, mTransaction, true, iActivityLevel);
    } // end saveCacheWhenSystemRelease


    // 設定最愛的資訊
    private void setAidFavoriteData() {
        // Reloads the sign_revoke favorites from the local database and rebuilds the buttons from
        // scratch; removeAllViews keeps repeated calls from adding duplicate buttons.
        aidFavorites = AppUtility.baseDBHelper.getAidListByType(ItemAid.eAidType.sign_revoke);

        // remove all button
        aidFavoriteContainer.removeAllViews();

        // A null or empty list hides the scroll row and shows the empty-message text instead.
        if ((aidFavorites != null) && (aidFavorites.size() > 0)) {
            favoriteScroll.setVisibility(View.VISIBLE);
            favoriteEmptyText.setVisibility(View.GONE);

            for (int i = 0; i < aidFavorites.size(); i++) {
                View mAidButton = createAidFavoriteButton((ItemAid) aidFavorites.get(i));
                aidFavoriteContainer.addView(mAidButton);
            } // end for

        } else {
            favoriteScroll.setVisibility(View.GONE);
            favoriteEmptyText.setVisibility(View.VISIBLE);
        } // end if
    } // end setAidFavoriteData


    /**
     * 設定叉叉按鈕清除左側的文字
     *
     * @param edt    左側文字框
     * @param charNo 文字數量無提示
     */
    private void setClearButton(final EditText edt, final TextView charNo) {
        // Detects a tap on the right compound drawable (index 2 is the right drawable). The tap
        // counts when ACTION_UP falls between width minus total right padding and the width, and
        // it clears the field.
        edt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;

                if (event.getAction() == MotionEvent.ACTION_UP && edittext.getCompoundDrawables()[2] != null) {
                    if (event.getX() > edittext.getWidth() - edittext.getTotalPaddingRight() && event.getX() < edittext.getWidth()) {
                        suppressClick = true;
                        edittext.setText("");

                        switch (v.getId()) {
                            case R.id.signing_detail_revoke_edtReason:

                                break;
                        }
                    } // end if

                } // end if

                // Returning false lets the field's normal touch handling run as well, so focus and
                // cursor placement still happen.
                return false;
            } // end onTouch
        });

        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edt.isEnabled()) {
                    // Reuses the existing right drawable or loads bi5_blue. Bounds are set because
                    // setCompoundDrawables draws only drawables whose bounds have been set.
                    final Drawable x = (edt.getCompoundDrawables()[2] == null) ? getResources().getDrawable(R.drawable.bi5_blue) : edt.getCompoundDrawables()[2];
                    x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
                    // The clear icon is shown only while the text is non-empty and the field is
                    // enabled; the left, top and bottom drawables are kept.
                    edt.setCompoundDrawables(edt.getCompoundDrawables()[0], edt.getCompoundDrawables()[1], (s.length() > 0) ? x : null, edt.getCompoundDrawables()[3]);
                } // end if

                switch (edt.getId()) {
                    case R.id.signing_detail_revoke_edtReason:
                        if (charNo != null) {
                            // Shows the current length over the maximum from resources; typing
                            // "abc" shows "3/" followed by that maximum.
                            charNo.setText(s.length() + "/" + getResources().getInteger(R.integer.signing_detail_revoke_edtReason_MaxLen));
                        }
                        break;
                }
            }

        }); // end addTextChangedListener

    } // end setClearButton

    // 設定選擇字串
    private void setContentText(String value) {
        // Inserts at the selection start. When there is no cursor (-1) or the cursor is at or past
        // the end, the text is appended. With "abc" and the cursor at 1, "X" gives "aXbc";
        // selected text is kept, not replaced.
        int startSelection = reasonEdit.getSelectionStart();
        Editable text = reasonEdit.getEditableText();
        if ((startSelection < 0) || (startSelection >= text.length())) {
            text.append(value);
        } else {
            text.insert(startSelection, value);
        }
    } // end setContentText

    // button event bind
    private void setListener() {
        // The head bar's left button gets clickListener separately, through initHeadBar in
        // onCreate.
        finishButton.setOnClickListener(clickListener);                                                 // 下一步
        cancelButton.setOnClickListener(clickListener);                                                 // 取消
        aidIcon.setOnClickListener(clickListener);                                                      // 舉報
        favoriteIcon.setOnClickListener(clickListener);                                                 // 最愛
    } // end setListener


    // set view
    private void setView() {
        // Get Views by id
        reasonEdit = (EditText) findViewById(R.id.signing_detail_revoke_edtReason);                     // 退件原因
        finishButton = (Button) findViewById(R.id.signing_detail_revoke_btnFinish);                     // 確認送出
        cancelButton = (Button) findViewById(R.id.signing_detail_revoke_btnCancel);                     // 取消送出
        reasonCount = (TextView) findViewById(R.id.signing_detail_revoke_tvReasonCount);                // 退件原因輸入字串計算
        aidIcon = (ImageView) findViewById(R.id.signing_detail_revoke_ivAid);                           // 舉報

        favoriteContext = (LinearLayout) findViewById(R.id.signing_detail_revoke_llFavoriteContext);    // 最愛
        favoriteScroll = (HorizontalScrollView) findViewById(R.id.signing_detail_revoke_hsvFavorite);   // 最愛scroll view
        aidFavoriteContainer = (LinearLayout) findViewById(R.id.signing_detail_revoke_llFavorite);      // 最愛
        favoriteIcon = (ImageView) findViewById(R.id.signing_detail_revoke_ivFavorite);                 // 最愛前往ICON
        favoriteEmptyText = (TextView) findViewById(R.id.signing_detail_revoke_tvFavoriteIsEmpty);      // 最愛empty 訊息

        // Attached here, before initData sets any text, so the counter and clear icon follow every
        // later setText.
        setClearButton(reasonEdit, reasonCount);

        reasonCount.setText("0/" + getResources().getInteger(R.integer.signing_detail_revoke_edtReason_MaxLen));
    } // end setView


    // 進入舉報
    private void showAid() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Asks the aid list screen for the sign_revoke type; it answers with result code 103 or
        // 109, handled in onActivityResult.
        bundle.putString("aid_type", ItemAid.eAidType.sign_revoke.name());
        intent.putExtras(bundle);
        intent.setClass(signing_detail_revoke.this, schedule_note_aidlist.class);
        startActivityForResult(intent, AppConfig.ID_SCHEDULE_NOTE_AID);
    } // end showAid


    /**
     * go back
     *
     * @param send 是否有資料回傳
     */
    public void goBack(boolean send) {
        // The result is set only when send is true; any other exit finishes without setting one
        // here.
        hideSoftInputWindow();
        if (send) {
            setResult(AppConfig.ACT_SING_REVOKE, resultIntent);
        } // end if
        finish();
    } // end goBack


    // back 事件
    @Override
    protected boolean handleBackPressed() {
        // Back always leaves without sending a result, like the cancel button.
        goBack(false);
        return true;
    } // end handleBackPressed


    // onActivityResult: 主要負責acticity呼叫其它activity後回調時做的事
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceType.verbose, TAG + ".onActivityResult" + ".requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceType.verbose, TAG + ".onActivityResult" + ".resultCode", String.valueOf(resultCode));

        // Dispatches on resultCode only, not requestCode. 996 follows a login and re-runs
        // initData, 109 reports only a favorites change, and 103 returns chosen text to insert at
        // the cursor, possibly with a favorites change too.
        switch (resultCode) {
            case 996:        // login
                setTimerJob(false);
                initData();
                break;

            case 109:
                if (data.hasExtra("aid_favorite_change") && data.getBooleanExtra("aid_favorite_change", false)) {
                    setAidFavoriteData();
                } // end if
                break;

            case 103:
                if (data.hasExtra("aid_value")) {
                    setContentText(data.getStringExtra("aid_value"));
                } // end if
                if (data.hasExtra("aid_favorite_change") && data.getBooleanExtra("aid_favorite_change", false)) {
                    setAidFavoriteData();
                } // end if
                break;
        } // end switch

        // The base class handling runs after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    } // end onActivityResult


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signing_detail_revoke);
        TraceUtility.traceData(TraceType.verbose, TAG, "onCreate");

        initHeadBar(clickListener, R.string.sign_detail_revoke_title, false, false);

        // The helpers are created before any restore. getCacheData must run before initItem and
        // initData so systemDestroyed is known, and setView must run before initData so the
        // watchers see the initial text.
        appMain = (AppMain) getApplicationContext();
        asyncTask = new AppAsyncTask(this, messageHandler);
        alertHelper = new AlertDialogHelper(this);
        asyncHelper = new ProgressDialogHelper(this);

        resultIntent = getIntent();
        extras = getIntent().getExtras();

        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        } // end if

        initItem();
        setView();
        setListener();
        initData();
    } // end onCreate

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        // 非系統釋放時清除快取. A rotation or a system release destroys the screen without finishing
        // it, and the recreated screen restores from this cache.
        if (isFinishing()) {
            // The system-release cache is removed only when the screen is really finishing.
            clearSystemReleaseCache();
        } // end if

        // Runs on every destroy, after the cache decision above.
        asyncTask.setRelease();
        super.onDestroy();
    } // end onDestroy

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    } // end onPause

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    } // end onResume

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        // This flag tells the next onCreate that it is restoring; the draft itself goes to the app
        // cache, not the bundle.
        savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true); // 目前己被系統釋放的標記

        saveCacheWhenSystemRelease();

        super.onSaveInstanceState(savedInstanceState);
    } // end onSaveInstanceState
}
