/*
 * Lets the user withdraw a signing document by entering a reason, optionally inserting remarks
 * from a reference list or from favourite buttons. initData builds a ParamWithdrawDoc from the
 * document detail cached by the previous screen and from the intent's data id, or takes the copy
 * restored from the application cache after the system destroyed the activity. The finish button
 * submits that parameter through an AppAsyncTask, and every reply arrives as a message to
 * responseHandler. A withdraw reply of 16103 either shows an error, starts a re-login whose 10002
 * reply resubmits the same parameter, or reports success and finishes with result 201. jobStatus
 * tells the re-login reply whether a withdraw is waiting to be resent.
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
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoWithdrawDoc;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.param.ParamWithdrawDoc;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.schedule_note_aidlist;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class signing_detail_withdraw extends AppBaseActivity {
    /**
     * Names the API call in flight: withdraw_forms while a withdraw request or its re-login retry
     * is outstanding, none otherwise.
     */
    public enum NowApiJobStatus {
        withdraw_forms, none
    }

    /**
     * Also the key this screen passes to appMain when it reads, writes and removes cached data.
     */
    public static final String TAG = signing_detail_withdraw.class.getSimpleName();
    /**
     * Handed back unchanged as the result data when goBack reports success.
     */
    private Intent launchIntent;
    private AlertDialogHelper alertDialogHelper;    // 訊息dialog
    private ProgressDialogHelper dialogHelper;      // loading dialog

    private AppAsyncTask asyncTask;
    private AppAsyncTask.ProcFlowFormDataTask formDataTask;

    private EditText reasonEdit;                    // 原因
    private Button branchFinishButton;              // 辦理完成
    private Button cancelButton;                    // 取消鍵
    private ImageView ivBranchComment;   // 意見q&a
    private ImageView ivFavoriteComment;             // 意見my fav
    private HorizontalScrollView svFavoriteComment;  // 意見my fav 卷軸
    private LinearLayout llFavoriteComment;
    private TextView tvReasonCount;
    private TextView favoriteEmptyView;

    /**
     * True only when onCreate got saved state that carries the flag; initData then keeps the
     * restored withdrawParam, and clearSystemReleaseCache resets the flag.
     */
    private boolean sysDestroyed = false;
    private Bundle intentExtras;
    private String dataId = ""; // 流程ID
    private InfoGetDocDetail docDetail; // 詳細內容，從上一頁串過來的

    /**
     * Built once in initData and reused for the resubmit after re-login; the reason text is copied
     * in before submit and when state is saved, and the field is set to null after a successful
     * withdraw.
     */
    private ParamWithdrawDoc withdrawParam;

    private List aidFavorites = null; // 留存意見my favorite

    /**
     * Set by a tap on the clear icon in the reason box; the next click that reaches clickListener
     * is ignored and the flag is reset.
     */
    private boolean skipNextClick = false;

    private NowApiJobStatus jobStatus = NowApiJobStatus.none;
    private Dialog dialog;
    private AppMain appMain;

    /**
     * Receives every AppAsyncTask callback on the thread that created the activity. msg.what
     * selects between showing or closing the loading dialog, the login reply and the withdraw
     * reply, and the bundle carries the AsyncStatus, AsyncErrMsg, AsyncData and AsyncTask keys.
     */
    private Handler responseHandler = new Handler ( ) {
        @Override
        public void handleMessage ( Message msg ) {

            AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
            String sAppAsyncTaskCode = "";

            Bundle bundle = msg.getData ( );

            switch (msg.what) {
                case 10101: // MSG_SET_DIALOG_S_BACK

                    // When the key is missing or the lookup returns null, the code falls back to
                    // tc_None, so the dialog helper never gets null.
                    if (bundle.containsKey( "AsyncTask" )) {
                        sAppAsyncTaskCode = bundle.getString( "AsyncTask" );
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode( sAppAsyncTaskCode );
                    }
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG,
                            "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + sAppAsyncTaskCode );


                    // Passes the same task code that the close case below uses, so each opened
                    // loading dialog is paired with its close by task.
                    if (dialogHelper != null)
                        dialogHelper.showDialog ( "", mAppAsyncTaskCode, getResources ( ).getString ( R.string.src_uti_msgLoadWaiting ), 0 );
                    break;

                case 10102: // MSG_SET_DIALOG_E_BACK
                    if (bundle.containsKey( "AsyncTask" )) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode( bundle.getString( "AsyncTask" ) );
                    }
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG,
                            "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + sAppAsyncTaskCode );

                    if (dialogHelper != null)
                        dialogHelper.closeDialogForTask ( mAppAsyncTaskCode );
                    break;

                // 取得LoginInfo
                case 10002:
                    boolean blnIsNetWorkProblem = bundle.getBoolean ( "AsyncNoNetwork" );
                    boolean blnIsOtherLogin = false;

                    boolean blnStatus = bundle.getBoolean ( "AsyncStatus" );  // 取得return status
                    String sErrMsg = bundle.getString ( "AsyncErrMsg" );      // 取得ErrMsg
                    String sData = bundle.getString ( "AsyncData" );          // 取得Data

                    // set自動登入為false
                    setIsRunReLogin ( false );

                    // A reply that arrives still counts as failed unless the parsed status is "0".
                    // Status "-2" marks a login from elsewhere, any other status copies the server
                    // message into sErrMsg, and only "0" stores the login info.
                    if (blnStatus) {
                        // 登入成功
                        InfoLoginApp oInfoLoginApp = InfoLoginApp.convStringToItem ( sData );

                        if (oInfoLoginApp != null) {
                            // Response Status 不為 0 時，把 Msg 塞給 ErrMsg
                            if (!oInfoLoginApp.getStatus ( ).equalsIgnoreCase ( "0" )) {
                                if (oInfoLoginApp.getStatus ( ).equalsIgnoreCase ( "-2" )) {
                                    blnIsOtherLogin = true;
                                }

                                sErrMsg = oInfoLoginApp.getMsg ( );
                            } else {

                                // 登入成功，存LoginInfo
                                setLogin_SuccParam ( oInfoLoginApp );
                                setCanAttachFileFlag ( oInfoLoginApp.getCan_attach_file ( ) );
                                setIsLoginSucc ( true );
                            }
                        } else {
                            TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG,
                                    "strMsg=" + sErrMsg );
                            if (sErrMsg.equalsIgnoreCase ( "" )) {
                                sErrMsg = getResources ( ).getString ( R.string.err_LOGIN_default );
                            }

                        }
                    }

                    TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG,
                            "blnIsOtherLogin=" + blnIsOtherLogin );

                    // A non-empty error sends the user to the login flow. Otherwise, when the
                    // re-login came from a withdraw, the same withdrawParam is resubmitted without
                    // a new loading dialog, because the withdraw reply left the first one open.
                    if (!isEmptyString ( sErrMsg )) {
                        startLogin ( signing_detail_withdraw.this, sErrMsg, blnIsOtherLogin, sData );
                    } else {
                        switch (jobStatus) {

                            case withdraw_forms:
                                // 登入提單
                                submitWithdraw ( withdrawParam, false );

                                break;
                            default:
                                // 呼叫關閉loading Dialog
                                closeLoading ( );
                                break;
                        }
                    }
                    break;

                case 16103: // 撤回結果

                    // Withdraw reply. jobStatus is reset here and only a "-2" status sets it back
                    // to withdraw_forms, so the closing block at the end runs only when no
                    // re-login is pending.
                    AppApiUtility.AppAsyncTaskCode _mAppAsyncTaskCode_ProcFlowForms = AppApiUtility.AppAsyncTaskCode.tc_WithdrawDoc;

                    boolean _blnIsNetWorkProblem_ProcFlowForms = bundle.getBoolean ( "AsyncNoNetwork" );

                    boolean _blnStatus_ProcFlowForms = bundle.getBoolean ( "AsyncStatus" );  // 取得return status
                    String _sErrMsg_ProcFlowForms = bundle.getString ( "AsyncErrMsg" );      // 取得ErrMsg
                    String _sData_ProcFlowForms = bundle.getString ( "AsyncData" );          // 取得Data

                    jobStatus = NowApiJobStatus.none;
                    // Status "0" keeps the error text as received. Any other status except "-2"
                    // uses the server message, or the task's default error string when that
                    // message is empty.
                    if (_blnStatus_ProcFlowForms) {

                            InfoWithdrawDoc oInfo = InfoWithdrawDoc.convStringToItem ( _sData_ProcFlowForms );

                            if (oInfo != null) {
                                if (!isStringEqualsIgnoreCase ( oInfo.getStatus ( ), "0" )) {
                                    // Starts a re-login with this handler as its callback; its
                                    // 10002 reply then resubmits the withdraw.
                                    if (isStringEqualsIgnoreCase ( oInfo.getStatus ( ), "-2" )) {
                                        jobStatus = NowApiJobStatus.withdraw_forms;
                                        reLoginBack ( signing_detail_withdraw.this,responseHandler);
                                    } else {
                                        _sErrMsg_ProcFlowForms = (isEmptyString ( oInfo.getMsg ( ) )) ?
                                                getResources ( ).getString ( _mAppAsyncTaskCode_ProcFlowForms.getErrMsg ( ) ) :
                                                oInfo.getMsg ( );
                                    }

                                }

                            } else {
                                //解決TData 為 null 的時候，ErrMsg沒有值
                                _sErrMsg_ProcFlowForms = getResources ( ).getString ( _mAppAsyncTaskCode_ProcFlowForms.getErrMsg ( ) );
                            }




                    } else {
                        TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG,
                                "ErrMsg=" + _sErrMsg_ProcFlowForms );

                        // When the request failed and no message came with it, the task's default
                        // error text is shown.
                        if (isEmptyString ( _sErrMsg_ProcFlowForms )) {
                            _sErrMsg_ProcFlowForms = getResources ( ).getString ( _mAppAsyncTaskCode_ProcFlowForms.getErrMsg ( ) );
                        }

                    }

                    // An empty error message is the only sign of success; a non-empty one keeps
                    // the screen open and shows an alert.
                    if (jobStatus == NowApiJobStatus.none) {
                        //呼叫關閉loading Dialog
                        closeLoading ( );

                        // show error message
                        if (!isEmptyString ( _sErrMsg_ProcFlowForms )) {
                            alertDialogHelper.showMessageDialog (
                                    getResources ( ).getString ( R.string.dlg_ErrorTitle ),
                                    _sErrMsg_ProcFlowForms, false, AlertDialogHelper.MessageType.alert );
                        } else {

                            showToast ( getResources ( ).getString( R.string.sign_detail_withdraw_msg_success), Gravity.BOTTOM );

                            //關閉dialog
                            if (dialog != null) {
                                dialog.dismiss ( );
                                dialog = null;
                            }

                            // Drops the finished request before the activity closes with a result.
                            withdrawParam = null;
                            // 回上一頁
                            goBack (true);
                        }
                    }
                    break;
        }

        }

    };

    /**
     * Shared by the head bar, both buttons and both remark icons. isClickOverCheckTime gets the
     * current time and the view id and filters out rapid repeat taps, then skipNextClick drops one
     * click after a clear-icon tap.
     */
    private View.OnClickListener clickListener = new View.OnClickListener ( ) {
        @Override
        public void onClick ( View v ) {

            // Filter quick click
            if (!isClickOverCheckTime ( new Date ( ).getTime ( ), v.getId ( ) ))
                return;

            if (!skipNextClick) {

                switch (v.getId ( )) {

                    //  投單
                    case R.id.signing_detail_withdraw_btnFinish:
                        String strReason = reasonEdit.getText ( ).toString ( );
                        String strMessage = "";

                        // A reason of only whitespace gets a toast and sends nothing; otherwise
                        // the untrimmed text goes into withdrawParam. strMessage would join
                        // several messages with newlines, but only one can be added here.
                        if (strReason.trim ( ).equalsIgnoreCase ( "" )) {
                            strMessage += ((isEmptyString ( strMessage )) ? "" : "\n") + getResources ( ).getString ( R.string.sign_detail_withdraw_msg_reason_empty );
                        } else {
                            withdrawParam.setComment ( strReason );
                        }

                        if (!isEmptyString ( strMessage )) {
                            showToast ( strMessage, Gravity.CENTER );
                            break;
                        }

                        // true opens the loading dialog, unlike the resubmit after re-login.
                        submitWithdraw ( withdrawParam,true );

                        break;

                    case R.id.signing_detail_withdraw_ivAid:
                    case R.id.signing_detail_withdraw_ivFavorite:
                        // 意見參考
                        showAid ( );
                        break;

                    case R.id.signing_detail_withdraw_btnCancel:
                    case R.id.include_head_bar_rlLeft:
                        // 取消鍵
                        goBack(false);
                        break;
                }

            }

            // Reset after every click that passes the time filter, so one clear-icon tap swallows
            // exactly one such click.
            skipNextClick = false;

        }

    };

    /**
     * Both callers post through runOnUiThread. Each call sets jobStatus to withdraw_forms, creates
     * a new ProcFlowFormDataTask and executes it with oParam serialised to a string as its only
     * argument.
     */
    private void submitWithdraw(ParamWithdrawDoc oParam,boolean blnIsShowDialog){
        runOnUiThread ( new Runnable ( ) {
            public void run ( ) {

                // show Process Loading
                if (blnIsShowDialog) {
                    showLoading ( signing_detail_withdraw.this, LoadingMessage.msgProcessWaiting, false, null );
                }

                jobStatus = NowApiJobStatus.withdraw_forms;
                formDataTask = asyncTask.createProcFlowFormDataTask ( AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_WithdrawDoc );

                // Item To String
                String strParam = ParamWithdrawDoc.convItemToString ( oParam );

                formDataTask.execute ( strParam );
            }
        } );
    }


    /**
     * Inflates one favourite-remark button. Its text is also stored as a tag, and a click inserts
     * that tag text into the reason at the cursor through setContentText.
     */
    private View createAidFavoriteButton(ItemAid oAid) {
        View v = LayoutInflater.from ( signing_detail_withdraw.this ).inflate ( R.layout.fragment_aid_favorite_button, null, false );
        Button btn = ( Button ) v.findViewById ( R.id.fragment_aid_favorite_button_btnMain );

        btn.setText ( oAid.getAidDesc ( ) );
        btn.setTag ( R.id.tag_aid_item, oAid.getAidDesc ( ) ); // 設定tag值
        btn.setOnClickListener ( new View.OnClickListener ( ) {
            @Override
            public void onClick ( View v ) {
                TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG,
                        "v.id=" + v.getId ( ) );
                String sContentText = ( String ) v.getTag ( R.id.tag_aid_item );
                if (sContentText != null) {
                    TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG,
                            "sContentText=" + sContentText );
                    setContentText ( sContentText );
                }
            }
        } );
        return v;
    }

    /**
     * Called only when onCreate receives saved state. Restores the destroyed flag, then rebuilds
     * withdrawParam from the cache entry keyed by ParamWithdrawDoc's simple name, read with the
     * same true flag that saveCacheWhenSystemRelease wrote with.
     */
    private void getCacheData ( Bundle savedInstanceState ) {
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            sysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + sysDestroyed);
        }

        List<ItemAppTransation> oAppTransations = appMain.getCacheDataByType ( TAG, true, iActivityLevel );

        for (ItemAppTransation item : oAppTransations) {
            String tKey = item.getTid ( );

            String tData = item.getTdata ( );

            if (tKey.equalsIgnoreCase ( ParamWithdrawDoc.class.getSimpleName ( ) )) {
                withdrawParam = ParamWithdrawDoc.convStringToItem ( tData );
            }
        }

    }

    /**
     * Needs setView and initItem to have run, because it fills views and reads docDetail and
     * dataId. It is also rerun on result 996; sysDestroyed is false by then, so a fresh request
     * replaces the old one until the next submit copies the reason in again.
     */
    private void initData ( ) {

        setAidFavoriteData ( );

        // The counter starts at 0/max. Setting the restored reason below fires the text watcher,
        // which updates the counter to the real length.
        tvReasonCount.setText ( "0/" + getResources ( ).getInteger ( R.integer.signing_detail_withdraw_edtReason_MaxLen ) );

        if (sysDestroyed) {
            if (withdrawParam != null) {
                reasonEdit.setText ( withdrawParam.getComment () );
            }
        } else {
            withdrawParam = new ParamWithdrawDoc ();

            withdrawParam.setId ( dataId );
            withdrawParam.setLatest_version ( docDetail.getLatest_version ( ) );
            withdrawParam.setDelegate_for_user_sn ( docDetail.getDelegate_for_user_sn ( ) );
            withdrawParam.setBpm_signature_id ( docDetail.getWithdraw_bpm_signature_id ( ) );
        }

        clearSystemReleaseCache ( );
    }

    /**
     * Consumes the saved-state cache once by resetting the flag and removing this screen's
     * true-flag entries, so a later initData builds a fresh request.
     */
    private void clearSystemReleaseCache ( ) {
        sysDestroyed = false;
        appMain.removeCacheDataByType ( TAG, true, iActivityLevel );
    }


    /**
     * Reads the document detail that the previous screen cached under BUNDLE_DOC_DETAIL with the
     * false flag; if several entries match, the last one wins. dataId stays empty when the extras
     * or the BUNDLE_DATA_ID key are missing.
     */
    private void initItem ( ) {
        String tKey = "";
        String tData = "";

        List<ItemAppTransation> oAppTransations = appMain.getCacheDataByType ( TAG, false, iActivityLevel );

        for (ItemAppTransation item : oAppTransations) {
            tKey = item.getTid ( );
            tData = item.getTdata ( );

            if (tKey.equalsIgnoreCase ( "BUNDLE_DOC_DETAIL" )) {
                docDetail = InfoGetDocDetail.convStringToItem ( tData );
            }
        }

        dataId = "";

        if (intentExtras != null) {
            if (intentExtras.containsKey ( "BUNDLE_DATA_ID" )) {
                dataId = intentExtras.getString ( "BUNDLE_DATA_ID" );
            }
        }
    }

    /**
     * Copies the current reason into withdrawParam before storing it as the only entry of this
     * screen's true-flag cache, which getCacheData reads back on recreation.
     */
    private void saveCacheWhenSystemRelease ( ) {
        TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease" );
        withdrawParam.setComment(reasonEdit.getText().toString());

        List<ItemAppTransation> oAppTransations = new ArrayList<ItemAppTransation> ( );

        // 將 item 塞進 oAppTransations
        oAppTransations.add ( appMain.createTransaction ( ParamWithdrawDoc.class.getSimpleName ( ), ParamWithdrawDoc.convItemToString ( withdrawParam ) ) );

        // key為「TAG」,前提是唯一性
        appMain.setCacheDataByType ( TAG, oAppTransations, true, iActivityLevel );
    }

    /**
     * Rebuilds the favourite bar from the database on every call. Old buttons are removed first so
     * repeated calls do not add duplicates, and a null or empty list shows the empty-text view
     * instead of the scroll bar.
     */
    private void setAidFavoriteData ( ) {
        aidFavorites = ( List ) AppUtility.baseDBHelper.getAidFavoriteList ( ItemAid.eAidType.sign_withdraw );

        llFavoriteComment.removeAllViews ( );

        if (aidFavorites != null && aidFavorites.size ( ) > 0) {
            View v;
            svFavoriteComment.setVisibility ( View.VISIBLE );
            favoriteEmptyView.setVisibility ( View.GONE );

            for (int iIndex = 0 ; iIndex < aidFavorites.size ( ) ; iIndex++) {
                v = createAidFavoriteButton ( ( ItemAid ) aidFavorites.get ( iIndex ) );
                llFavoriteComment.addView ( v );
            }
        } else {
            svFavoriteComment.setVisibility ( View.GONE );
            favoriteEmptyView.setVisibility ( View.VISIBLE );
        }

    }

    /**
     * Wires a clear icon and a length counter to editText. The touch listener returns false, so
     * the EditText's own touch handling, such as focus and cursor placement, still runs after a
     * tap on the icon.
     */
    private void setClearButton ( final EditText editText, final TextView tvCount ) {
        editText.setOnTouchListener ( new View.OnTouchListener ( ) {
            @Override
            public boolean onTouch ( View v, MotionEvent event ) {

                final EditText edt = ( ( EditText ) v );
                if (event.getAction ( ) == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable. A tap hits it when x
                    // falls inside the right padding: with width 600 and total right padding 60,
                    // only 540 < x < 600 counts.
                    if (edt.getCompoundDrawables ( )[2] != null) {
                        // 點擊右側清除圖示時清空內容
                        if (event.getX ( ) > (edt.getWidth ( ) - edt.getTotalPaddingRight ( ))
                                && (event.getX ( ) < edt.getWidth ( ))) {
                            skipNextClick = true;
                            edt.setText ( "" );
                            switch (v.getId ( )) {
                                case R.id.signing_detail_withdraw_edtReason:
                                    break;
                            }
                        }
                    }
                }

                return false;
            }

        } );

        editText.addTextChangedListener ( new TextWatcher ( ) {
            @Override
            public void afterTextChanged ( Editable s ) {

                int iMax = 0;

                // The clear icon shows only while the box is enabled and has text; if it is
                // hidden, bi5_blue is loaded so it can be shown again. Bounds must be set because
                // setCompoundDrawables draws with each drawable's own bounds.
                if (editText.isEnabled ( )) {
                    Drawable drawable = editText.getCompoundDrawables ( )[2];
                    if (drawable == null) {
                        drawable = getResources ( ).getDrawable ( R.drawable.bi5_blue );
                    }

                    drawable.setBounds ( 0, 0, drawable.getIntrinsicWidth ( ), drawable.getIntrinsicHeight ( ) );
                    Drawable clear = s.length ( ) > 0 ? drawable : null;
                    editText.setCompoundDrawables ( editText.getCompoundDrawables ( )[0],
                            editText.getCompoundDrawables ( )[1],
                            clear,
                            editText.getCompoundDrawables ( )[3] );
                }
                // The counter shows the current length against the resource maximum; three typed
                // characters read 3/max.
                switch (editText.getId ( )) {
                    case R.id.signing_detail_withdraw_edtReason:
                        iMax = getResources ( ).getInteger ( R.integer.signing_detail_withdraw_edtReason_MaxLen );
                        if (tvCount != null) {
                            tvCount.setText ( s.length ( )+ "/" + iMax );
                        }
                        break;

                }

            }

            @Override
            public void beforeTextChanged ( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged ( CharSequence s, int start, int before, int count ) {

            }
        } );
    }

    /**
     * Inserts a remark at the cursor. A cursor at the end, or -1 when there is none, falls through
     * to append. For example, "abc" with the cursor at 1 becomes "a" followed by the remark and
     * then "bc".
     */
    private void setContentText ( String sContentText ) {
        int iCursor = reasonEdit.getSelectionStart ( ); // 意見插入
        Editable editable = reasonEdit.getEditableText ( );
        // 意見插入 判斷遊標位置
        if (iCursor >= 0 && iCursor < editable.length ( )) {
            editable.insert ( iCursor, sContentText );
        } else {
            editable.append ( sContentText );
        }
    }

    private void setListener ( ) {
        branchFinishButton.setOnClickListener ( clickListener );
        cancelButton.setOnClickListener ( clickListener );

        ivBranchComment.setOnClickListener ( clickListener );
        ivFavoriteComment.setOnClickListener ( clickListener );

    }

    //findControl
    private void setView ( ) {
        reasonEdit = (EditText) findViewById( R.id.signing_detail_withdraw_edtReason );
        branchFinishButton = (Button) findViewById( R.id.signing_detail_withdraw_btnFinish );
        cancelButton = (Button) findViewById( R.id.signing_detail_withdraw_btnCancel );

        tvReasonCount = (TextView) findViewById( R.id.signing_detail_withdraw_tvReasonCount );
        // 意見q&a
        ivBranchComment = ( ImageView ) findViewById ( R.id.signing_detail_withdraw_ivAid );
        svFavoriteComment = ( HorizontalScrollView ) findViewById ( R.id.signing_detail_withdraw_hsvFavorite );
        llFavoriteComment = ( LinearLayout ) findViewById ( R.id.signing_detail_withdraw_llFavorite );
        // 意見my favorite
        ivFavoriteComment = ( ImageView ) findViewById ( R.id.signing_detail_withdraw_ivFavorite );
        favoriteEmptyView = ( TextView ) findViewById ( R.id.signing_detail_withdraw_tvFavoriteIsEmpty );

        setClearButton(reasonEdit, tvReasonCount);
    }

    // 顯示AidList
    private void showAid ( ) {
        // Opens the remark list for the sign_withdraw type with request code 133; the chosen text
        // and any favourite changes come back through onActivityResult.
        Intent cIntent = new Intent ( );
        Bundle bData = new Bundle ( );
        bData.putString ( "aid_type", ItemAid.eAidType.sign_withdraw.name ( ) );
        cIntent.putExtras ( bData );
        cIntent.setClass ( signing_detail_withdraw.this, schedule_note_aidlist.class );
        startActivityForResult ( cIntent, 133 );
    }

    /**
     * Result 201 with the launch intent is set only on success; a cancel finishes without setting
     * any result.
     */
    public void goBack ( boolean blnIsOK ) {

        // 退回上一頁 (完成)
        hideSoftInputWindow ( );

        if (blnIsOK) {
            setResult ( 201, launchIntent );
        }

        finish ( );
    }

    /**
     * Treated like the cancel button, so no result is set.
     */
    @Override
    protected boolean handleBackPressed ( ) {
        goBack ( false );
        return true;
    }

    @SuppressWarnings ( "unchecked" )
    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String
                .valueOf ( requestCode ) );

        TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String
                .valueOf ( resultCode ) );

        // Switches on resultCode, not requestCode. 103 inserts the chosen remark and refreshes
        // favourites if they changed, 109 only refreshes favourites, and 996 (timeout reinit)
        // stops the timer job and rebuilds the data.
        switch (resultCode) {
            case 103:
                if (data.hasExtra ( "aid_value" )) {
                    setContentText ( data.getStringExtra ( "aid_value" ) );
                }
                if (data.hasExtra ( "aid_favorite_change" ) && data.getBooleanExtra ( "aid_favorite_change", false )) {
                    setAidFavoriteData ( );
                }
                break;

            case 109: // aid收藏
                if (data.hasExtra ( "aid_favorite_change" ) && data.getBooleanExtra ( "aid_favorite_change", false )) {
                    setAidFavoriteData ( );
                }
                break;

            case 996: // Timeout ReInit
                setTimerJob ( false );

                initData ( );

                break;

        }
        super.onActivityResult ( requestCode, resultCode, data );
    }

    /**
     * The order matters. Saved state is read before initItem and initData, so sysDestroyed and the
     * restored withdrawParam are known, and setView runs before setListener and initData because
     * both use the views.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.signing_detail_withdraw );
        TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG, "onCreate" );

        initHeadBar ( clickListener, R.string.sign_detail_withdraw_title, false, false );

        appMain = (AppMain) this.getApplicationContext ( );
        // Replies from every task created by asyncTask are delivered to responseHandler.
        asyncTask = new AppAsyncTask ( this, responseHandler );
        alertDialogHelper = new AlertDialogHelper ( this );
        dialogHelper = new ProgressDialogHelper ( this );

        launchIntent = getIntent ( );
        intentExtras = getIntent ( ).getExtras ( );

        if (savedInstanceState != null) {
            getCacheData ( savedInstanceState );
        }

        initItem ( );

        setView ( );

        setListener ( );

        initData ( );
    }

    @Override
    public void onDestroy ( ) {
        TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG + ".onDestroy",
                "onDestroy" );
        asyncTask.setRelease ( );
        super.onDestroy ( );
    }

    @Override
    public void onPause ( ) {
        TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG + ".onPause",
                "onPause" );

        super.onPause ( );
    }

    @Override
    public void onResume ( ) {
        TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG + ".onResume",
                "onResume" );

        super.onResume ( );
    }

    @Override
    public void onSaveInstanceState ( Bundle outState ) {
        TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState",
                "onSaveInstanceState" );

        // Lets getCacheData tell a system recreation from a fresh start; the request itself goes
        // into appMain's cache, not into outState.
        outState.putBoolean ( "BUNDLE_IsSysDestroy", true );
        saveCacheWhenSystemRelease ( );
        super.onSaveInstanceState ( outState );
    }

}
