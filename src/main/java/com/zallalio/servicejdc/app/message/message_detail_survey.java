/*
 * Shows the survey attached to a message, lets the user answer each topic through pop-up dialogs,
 * keeps the answers in the local database and submits them to the server. onCreate restores state
 * from a saved bundle or from the app's transaction cache, then showData binds the topic list to
 * the adapter. A tapped answer field opens a dialog whose result reaches handler_Dialog, which
 * writes the answer into the shared topic list, raises the change flags and recomputes progress.
 * The send button saves and starts an async task whose reply reaches handler, which may run a
 * re-login and resend. All exits go through goBack, which may confirm and sets the result code.
 */
package com.zallalio.servicejdc.app.message;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoMsgSurveyAnswer;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMsgList;
import com.zallalio.servicejdc.app.info.item.ItemSurvey;
import com.zallalio.servicejdc.app.info.item.ItemSurveyTopic;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class message_detail_survey extends AppBaseActivity {
    /**
     * Used as the prefix of every trace line and as the key under which initItem looks up this
     * screen's cached transaction data.
     */
    public static String TAG =message_detail_survey.class.getSimpleName();

    private Intent intent = null;
    private Bundle bundle = null;
    /**
     * Transaction id that initItem matches in the app cache; the next three are keys in the
     * saved-instance bundle.
     */
    public static final String BUNDLE_DATA = "BUNDLE_DATA";
    public static final String BUNDLE_ItemMsgList = "BUNDLE_ItemMsgList";
    public static final String BUNDLE_NeedSave = "BUNDLE_NeedSave";
    public static final String BUNDLE_IsChange = "BUNDLE_IsChange";
    private String strItemMsgList = "";
    /**
     * True while edited answers have not yet been written to the database; saveField clears it, so
     * edits are written once per batch.
     */
    private boolean blnNeedSave = false;
    /**
     * Set by any answer edit and never cleared by saving; it picks the result code on a cache exit
     * and decides whether leaving needs confirmation.
     */
    private boolean blnIsChange = false;

    private LinearLayout llMain = null;
    private ListView lvListData = null;
    private Button btnSend = null;
    private TextView tvSubject = null;
    private TextView tvTimeValue = null;
    private ProgressBar pbProgress = null;
    private TextView tvPercentage = null;
    private ImageButton imgBtn_close = null;

    /**
     * The answer dialog currently open; the adapter opens a new one only when this is null or not
     * showing, and handler_Dialog dismisses it on each result.
     */
    private Dialog alertdig = null;

    private AppMain appMain = null;
    private AlertDialogHelper alertDialogHelper = null;
    private AppAsyncTask appAsyncTask = null;
    private ProgressDialogHelper rateDialog = null;

    /**
     * Kept so onDestroy can cancel a submission still in flight.
     */
    private AppAsyncTask.MsgSurveyAnswerTask msgSurveyAnswerTask = null;

    private ItemMsgList itemMsgList = null;
    private ItemSurvey itemSurvey = null;
    /**
     * Passed to the adapter in showData, so answers written by putAnswer are the ones
     * updateProgress counts and saveField stores.
     */
    private List<ItemSurveyTopic> lstItemSurveyTopic =null;
    private message_detail_survey_Adapter aList_survey = null;

    private int intDefaultLen = 120;
    /**
     * Count of answered required topics, reset at the start of each updateProgress run.
     */
    private int intProgress= 0;

    private String strItem = "";
    /**
     * Scratch fields filled by the adapter's click handler while building option lists.
     */
    private String[] aryItem = null;
    /**
     * Row position of the last tapped answer field; handler_Dialog writes the dialog result into
     * this row.
     */
    private int intSelect_Pos = 0;
    /**
     * True only while the first display after a system restore runs, so initData keeps the
     * restored flags instead of resetting them.
     */
    private boolean isSysRecovery = false;
    /**
     * cache leaves with answers kept locally; send is used after a submission and skips the
     * confirmation.
     */
    public enum ExitType {
        cache, send
    }

    /**
     * Matched by name, ignoring case, against a topic's type: T opens a text dialog, S a list
     * dialog under the radiobox title, M a list dialog under the checkbox title.
     */
    public enum SurveyTType {
        S, M, T
    }

    /**
     * The order matters: the handler must exist before AppAsyncTask is built, getCacheData runs
     * before initItem so a restored message wins over the cache, and setView must run before
     * setListener and initData, which use its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_detail_survey);

        appMain = (AppMain) getApplicationContext();

        appAsyncTask = new AppAsyncTask(this, this.handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new ProgressDialogHelper(this);

        // The head bar reports its left button to objectClickListener, which treats it like back.
        initHeadBar(objectClickListener, R.string.msg_Detail_survey_Title, true, false);

        if (savedInstanceState != null){
            getCacheData(savedInstanceState);
        }

        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancels a pending submission and closes its progress dialog before releasing the async
     * helper, so no reply arrives after the screen is gone.
     */
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        if (msgSurveyAnswerTask != null) {
            msgSurveyAnswerTask.cancel(true);
            if (rateDialog != null) {
                rateDialog.closeDialog();
            }
        }

        appAsyncTask.setRelease();

        super.onDestroy();
    }

    @Override
    public void onStop() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onStop", "onStop");
        super.onStop();
    }

    /**
     * Pending answers are saved on every pause, so they survive leaving the screen or being killed
     * in the background.
     */
    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        hideSoftInputWindow();
        saveField();
        super.onPause();
    }

    /**
     * Keeps the soft keyboard hidden when the screen comes back.
     */
    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        super.onResume();
    }

    /**
     * Copies the topic list back into the survey and message before serializing, so the saved
     * string carries the current answers.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        if (itemMsgList != null && itemSurvey != null && lstItemSurveyTopic != null){
            itemSurvey.setSurvey(lstItemSurveyTopic);
            itemMsgList.setSurvey(itemSurvey);
        }
        // Marks the bundle as coming from a system destroy, so the restore in getCacheData sets
        // isSysRecovery and initData keeps the change flags.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putBoolean(BUNDLE_IsChange, blnIsChange);
        outState.putBoolean(BUNDLE_NeedSave, blnNeedSave);
        if (itemMsgList != null){
            outState.putString(BUNDLE_ItemMsgList, ItemMsgList.convItemToString(itemMsgList));
        }
    }

    @Override
    public void onAttachedToWindow() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onAttachedToWindow", "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    /**
     * Back goes through the cache exit and the confirm check; returning true consumes the event.
     */
    @Override
    protected boolean handleBackPressed() {
        goBack(ExitType.cache);
        return true;
    }
    /**
     * Each key is read only when present, so a missing key leaves that field at its default.
     */
    private void getCacheData(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        if (savedInstanceState.containsKey(BUNDLE_ItemMsgList))
            itemMsgList = ItemMsgList.convStringToItem(savedInstanceState.getString(BUNDLE_ItemMsgList));
        if (savedInstanceState.containsKey(BUNDLE_IsChange))
            blnIsChange = savedInstanceState.getBoolean(BUNDLE_IsChange);
        if (savedInstanceState.containsKey(BUNDLE_NeedSave)) {
            blnNeedSave = savedInstanceState.getBoolean(BUNDLE_NeedSave);
        }
    }

    /**
     * Converts a length in density-independent units to pixels; for example 120 at density 2.0
     * gives 240, and 50 at 1.5 gives 75.
     */
    private int getLength(int length) {

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                mDisplayMetrics);

        return (int) (length * mDisplayMetrics.density);

    }
    /**
     * Always takes the confirm-check path of the two-argument goBack.
     */
    private void goBack(ExitType s) {
        goBack(s, true);
    }

    /**
     * Requires itemMsgList to have been set by getCacheData or initItem. On a fresh start both
     * flags begin false; after a restore the restored values stay. The recovery mark is cleared so
     * it affects only this first display.
     */
    private void initData() {
        if (!isSysRecovery){
            blnIsChange = false;
            blnNeedSave = false;
        }
        showData(itemMsgList);
        isSysRecovery = false;
    }

    /**
     * Reads the cache only when no message was restored; every cached entry whose id is
     * BUNDLE_DATA is parsed, so if there are several the last one wins.
     */
    private void initItem() {
        intent = getIntent();
        bundle = this.getIntent().getExtras();
        if (itemMsgList == null) {
            List<ItemAppTransation> args = appMain.getCacheDataByType(message_detail_survey.TAG, false, iActivityLevel);
            if (args != null) {
                for (ItemAppTransation data : args) {
                    if (BUNDLE_DATA.equals(data.getTid())) {
                        itemMsgList = ItemMsgList.convStringToItem(data.getTdata());
                    }
                }
            }
        }
    }

    /**
     * The flag is cleared before writing, so calls from onPause, send and a cache exit store each
     * batch of edits once. The message is marked IsReturn P to record a locally saved, unsent
     * answer set.
     */
    private void saveField() {
        if (blnNeedSave) {
            blnNeedSave = false;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsChange=" + blnIsChange);
            itemSurvey.setSurvey(lstItemSurveyTopic);
            itemMsgList.setSurvey(itemSurvey);
            AppUtility.baseDBHelper.updateSurvey(itemSurvey);
            AppUtility.baseDBHelper.updateMsgIsReturn(itemMsgList.getMsg_id(),BaseDBSettings.IsReturn.P);
        }
    }

    /**
     * skipProgress is true on the resend after a re-login, when the progress dialog is already up.
     * The task gets two strings, the current time and the answers JSON, and its reply comes back
     * to handler.
     */
    private void sendData(boolean skipProgress) {
        // Send to server
        if (!skipProgress) {
            rateDialog.showDialogForTask("", AppApiUtility.AppAsyncTaskCode.tc_MsgSurveyAnswerTask, 0);
        }

        String[] keyStringArray = {DateTimeUtility.formatDateTime(new Date()), ""};
        // Attaches the current survey to the message before its answers are turned into JSON.
        itemMsgList.setSurvey(itemSurvey);

        msgSurveyAnswerTask = appAsyncTask.createMsgSurveyAnswerTask(false);

        // 取得要送出的資料
        String strParamData;
        strParamData = ItemMsgList.getAnswersJsonString(itemMsgList);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strParamData=" + strParamData);
        keyStringArray[1] = strParamData;
        msgSurveyAnswerTask.execute(keyStringArray);
        keyStringArray = null;
    }

    private void setListener() {
        btnSend.setOnClickListener(objectClickListener);

        // Any touch on the main layout hides the keyboard; returning false lets the touch still
        // reach the views.
        llMain.setOnTouchListener (new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                hideSoftInputWindow();
                return false;
            }
        });

        alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {

            @Override
            public void DialogConfrom() {

            }

            // A close reported with flag true leaves through ExitType.send, which skips the
            // confirmation.
            @Override
            public void DialogClose(boolean flag) {
                if (flag) {
                    goBack(ExitType.send);
                }
            }

        });

        // The close button behaves like back.
        imgBtn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(ExitType.cache);
            }
        });

    }

    private void setView() {
        llMain = (LinearLayout) findViewById(R.id.message_detail_survey_llMain);
        lvListData = (ListView) findViewById(R.id.message_detail_survey_lvListData);
        btnSend = (Button) findViewById(R.id.message_detail_survey_btnSend);

        tvSubject = (TextView) findViewById(R.id.message_detail_survey_tvSubject);
        tvTimeValue = (TextView) findViewById(R.id.message_detail_survey_tvTimeValue);
        pbProgress = (ProgressBar) findViewById(R.id.message_detail_survey_pbProgress);
        tvPercentage = (TextView) findViewById(R.id.message_detail_survey_tvPercentage);
        imgBtn_close = (ImageButton) findViewById(R.id.message_detail_survey_imgBtn_close);
    }

    /**
     * The time line shows the publish time with seconds and the off-shelf date, both in the
     * message's own timezone. updateProgress then sets the first percentage and the send button's
     * state.
     */
    private void showData(ItemMsgList item) {
        tvSubject.setText(item.getMsg_subject());
        tvTimeValue.setText(DateTimeUtility.formatWithTimezone(item.getPublish_dttm(), item.getMsg_timezone(), "yyyy-MM-dd HH:mm:ss") + " ~ " + DateTimeUtility.formatWithTimezone(item.getOffshelf_dttm(), item.getMsg_timezone(), "yyyy-MM-dd"));
        itemSurvey = item.getSurvey();
        lstItemSurveyTopic = itemSurvey.getSurvey();
        aList_survey = new message_detail_survey_Adapter(this, lstItemSurveyTopic);
        lvListData.setAdapter(aList_survey);

        updateProgress();
    }

    /**
     * Leaves at once for a send exit, or when nothing changed and the message is already marked
     * returned "Y". Otherwise it asks first: an unchanged message still marked "P" gets the
     * prompt. Cancel does nothing, so the user stays.
     */
    private void showGoBackCheckDialog(final ExitType s) {
        if (s == ExitType.send || (!blnIsChange && isStringEqualsIgnoreCase(itemMsgList.getIsReturn(),"Y"))) {
            goBack(s, false);
        } else {
            AlertDialogHelper dialogHelper = new AlertDialogHelper(this);
            dialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                public void DialogConfrom() {
                    goBack(s, false);
                }

                public void DialogClose(boolean dialogResult) {
                }
            });
            dialogHelper.showConfirmDialog(this.getString(R.string.dlg_WarnTitle), this.getString(R.string.message_detail_survey_mdg_not_send_sure_exit), false,
                    AlertDialogHelper.MessageType.alert, this.getString(R.string.btnSure), this.getString(R.string.btn_cancel));
        }
    }

    /**
     * A cache exit with changes saves first and returns ACT_SURVEY_SYNC; an unchanged cache exit
     * returns ACT_GOBACK; a send exit always returns ACT_SURVEY_SYNC. The caller can tell from the
     * code whether answers moved.
     */
    private void goBack(ExitType s, boolean showCheckDialog) {
        hideSoftInputWindow();
        if (showCheckDialog) {
            showGoBackCheckDialog(s);
        } else {
            switch (s) {
                case cache:
                    if (blnIsChange) {
                        saveField();
                        setResult(AppConfig.ACT_SURVEY_SYNC, intent);
                    } else {
                        setResult(AppConfig.ACT_GOBACK, intent);
                    }
                    break;
                case send:
                    setResult(AppConfig.ACT_SURVEY_SYNC, intent);
                    break;
                default:
                    break;
            }
            finish();
        }
    }

    /**
     * Progress is the share of required topics with a non-blank answer, in whole percent by
     * integer division: 2 of 3 answered gives 66 and keeps send disabled, and 3 of 3 gives 100 and
     * enables it. With no required topics the value is 100 and send is enabled. Answers made only
     * of spaces count as unanswered.
     */
    private int updateProgress(){

        int total =0;
        int optionalAnswered = 0;
        intProgress = 0;

        for (int i=0; i<lstItemSurveyTopic.size();i++)
        {
            // Required is "Y" in any case; any other value counts as optional.
            if (lstItemSurveyTopic.get(i).getRequired().equalsIgnoreCase("Y"))
            {
                total =total +1;
                if (!lstItemSurveyTopic.get(i).getAnswers().trim().equalsIgnoreCase(""))
                {
                    intProgress = intProgress +1;
                }
            }
            else
            {
                if (!lstItemSurveyTopic.get(i).getAnswers().trim().equalsIgnoreCase(""))
                {
                    optionalAnswered = optionalAnswered +1;
                }


            }
        }

        int tmpintProgress=0;
        if (total>0) {
            tmpintProgress = intProgress*100/total;
        }
        else
        {
            tmpintProgress = 100;
        }
        pbProgress.setProgress(tmpintProgress);
        tvPercentage.setText(String.valueOf(tmpintProgress) + "%");

        if (tmpintProgress == 100 || (total==0 && optionalAnswered>0)) {
            btnSend.setEnabled(true);
        } else {
            btnSend.setEnabled(false);
        }
        return tmpintProgress;

    }
    /********************************************************************************************************************/
    /**
     *
     *
     * Handler
     *
     *
     ********************************************************************************************************************/

    private Handler handler = new Handler() {

        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            // 當需要返回物件時
            Bundle data = msg.getData();

            // msg.what selects which async reply is handled; every branch reads status, error text
            // and payload from the message bundle.
            switch (msg.what) {
                // Re-login reply: on a false status the progress dialog is closed and the error
                // is shown.
                case 10002:
                    boolean blnStatus = data.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = data.getBoolean("AsyncNoNetwork");
                    String strErrMsg = data.getString("AsyncErrMsg");
                    String strData =  data.getString("AsyncData");
                    boolean blnIsOtherLogin = false;
                    // Status "0" stores the login results and leaves strErrMsg as the task
                    // reported it, so an empty message means success. "-2" marks a login
                    // elsewhere, and other statuses take the server's message or a default.
                    if (blnStatus) {

                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (infoLoginApp != null) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            }
                            //帳號其他人登入
                            else if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                blnIsOtherLogin = true;
                                strErrMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();

                            } else {

                                strErrMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();

                            }

                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);
                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // A non-empty error closes the submission progress and sends the user to
                        // the login screen, passing the other-login mark. An empty one clears the
                        // re-login flag and resends the survey without reopening the progress
                        // dialog.
                        if (!isEmptyString(strErrMsg)) {
                            //關閉進度條
                            if (rateDialog != null) {
                                rateDialog.closeDialogForTask(AppApiUtility.AppAsyncTaskCode.tc_MsgSurveyAnswerTask);
                            }
                            startLogin(message_detail_survey.this, strErrMsg, blnIsOtherLogin, strData);
                        } else {
                            setIsRunReLogin(false);

                            sendData(true);
                        }
                    } else {
                        // The re-login task itself failed: progress closes and the error, or a
                        // default, is shown, and the survey stays unsent.
                        setIsRunReLogin(false);
                        //關閉進度條
                        if (rateDialog != null) {
                            rateDialog.closeDialogForTask(AppApiUtility.AppAsyncTaskCode.tc_MsgSurveyAnswerTask);
                        }
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                // The reply is parsed as a survey-answer result. Status "0" marks the message
                // returned "Y" locally. "-2" asks for a re-login, and any other status or a reply
                // that cannot be parsed ends with an error message.
                case 10023:
                    blnStatus = data.getBoolean("AsyncStatus");
                    blnNoNetwork = data.getBoolean("AsyncNoNetwork");
                    strErrMsg = data.getString("AsyncErrMsg");
                    strData =  data.getString("AsyncData");
                    boolean blnReLogin = false;
                    if (blnStatus) {
                        InfoMsgSurveyAnswer infoMsgSurveyAnswer = InfoMsgSurveyAnswer.convStringToItem(strData);
                        if (infoMsgSurveyAnswer != null) {
                            if (infoMsgSurveyAnswer.getStatus().equalsIgnoreCase("0")) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".updateSurveyIsSend",itemMsgList.getMsg_id());

                                AppUtility.baseDBHelper.updateMsgIsReturn(itemMsgList.getMsg_id(),BaseDBSettings.IsReturn.Y);
                            }
                            else if (infoMsgSurveyAnswer.getStatus().equalsIgnoreCase("-2")) {
                                blnReLogin = true;

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_MsgSurveyAnswer_BACK.reLoginBack");
                            }
                            else {
                                strErrMsg = infoMsgSurveyAnswer.getMsg();

                                if (strErrMsg.equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_MsgSurveyAnswer_default);
                                }

                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_MsgSurveyAnswer_default);
                        }
                    }
                    else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_MsgSurveyAnswer_default);
                        }
                    }
                    // reLoginBack is given this handler, and the re-login branch above resends
                    // with sendData(true) when login succeeds, so the progress dialog is left open
                    // here.
                    if (blnReLogin) {
                        reLoginBack(message_detail_survey.this, handler);
                    } else {

                        //關閉進度條
                        if (rateDialog != null) {
                            rateDialog.closeDialogForTask(AppApiUtility.AppAsyncTaskCode.tc_MsgSurveyAnswerTask);
                        }

                        // An empty error means the upload worked: the success dialog is shown
                        // through alertDialogHelper with true as its third argument, while errors
                        // use false.
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            strErrMsg = getResources().getString(R.string.dlg_msgUpload_success);
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_Detail_survey_Title), strErrMsg, true, AlertDialogHelper.MessageType.info);
                        }
                    }
                    break;

            }
        }

    };

    /**
     * Each result dismisses the open dialog, marks the answers changed and unsaved, writes into
     * row intSelect_Pos and recomputes progress. The one exception only dismisses.
     */
    private Handler handler_Dialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            hideSoftInputWindow();

            Bundle data = msg.getData();
            String strItem = "";
            switch (msg.what) {
                case 2001:
                    if (alertdig != null)
                        alertdig.dismiss();
                    blnIsChange = true;
                    blnNeedSave = true;

                    strItem = data.getString("data");

                    // The payload is one list item whose subject becomes the answer; if it cannot
                    // be parsed, the answer stays as it was but the flags are still set.
                    ItemListData listData_M = ItemListData.convStringToItem(strItem);
                    if (listData_M != null ) {

                        aList_survey.putAnswer(intSelect_Pos, listData_M.getSubject());

                    }
                    updateProgress();
                    break;

                case 2002:
                    if (alertdig != null)
                        alertdig.dismiss();
                    blnIsChange = true;
                    blnNeedSave = true;

                    strItem = data.getString("data");


                    // The chosen items' subjects are joined with commas, for example A and C give
                    // "A,C". An unparsable payload yields "", which clears the answer.
                    List<ItemListData> listDatas = ItemListData.convStringToList(strItem);
                    String  strResult = "";

                    if (listDatas != null ) {
                        for (int i = 0; i < listDatas.size(); i++) {
                            strResult = strResult + (strResult.trim().equalsIgnoreCase("")? "":",") +listDatas.get(i).getSubject();
                        }
                    }
                    aList_survey.putAnswer(intSelect_Pos, strResult);
                    updateProgress();
                    break;

                case 2003:
                    if (alertdig != null)
                        alertdig.dismiss();
                    blnIsChange = true;
                    blnNeedSave = true;

                    strItem = data.getString("data");

                    // The text is stored as given.
                    aList_survey.putAnswer(intSelect_Pos, strItem);
                    updateProgress();
                    break;
                // Closes the dialog without touching answers or flags.
                case 2004:
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private OnClickListener objectClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Pending edits are saved before sending, so the local copy matches what is
                // uploaded.
                case R.id.message_detail_survey_btnSend:
                    saveField();
                    sendData(false);
                    break;

                case R.id.include_head_bar_rlLeft:
                    goBack(ExitType.cache);
                    break;

                default:
                    break;
            }
        }
    };




    /**
     * Supplies one row per survey topic from the list handed in, which is the activity's own topic
     * list, so changes made through putAnswer are seen by the activity too.
     */
    public class message_detail_survey_Adapter extends BaseAdapter {

        private Context context;
        private List<ItemSurveyTopic> data = new ArrayList<>();
        /**
         * Both entries are White, so the alternating background by position % 2 gives every row
         * the same color.
         */
        int[] aryBackgroundImg = new int[]{R.color.White, R.color.White};

        public message_detail_survey_Adapter(final Context context, final List<ItemSurveyTopic> content) {
            this.context = context;
            this.data = content;
        }

        @Override
        public int getCount() {
            synchronized (data) {
                return data.size();
            }
        }

        public List<ItemSurveyTopic> getData() {
            return data;
        }

        @Override
        public Object getItem(final int position) {
            synchronized (data) {
                return data.get(position);
            }
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Rows are recycled, so every field is set on each bind. Required topics get the mark icon
         * and their own hint, and unanswered topics show their number and question in bold.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            /* create a new view of my layout and inflate it in the row */
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.message_detail_survey_item, parent, false);

            LinearLayout llTopic = (LinearLayout) convertView.findViewById(R.id.message_detail_survey_item_llTopic);

            TextView tvTopic = (TextView) convertView.findViewById(R.id.message_detail_survey_item_tvTopic);
            TextView tvTopicNo = (TextView) convertView.findViewById(R.id.message_detail_survey_item_tvTopicNo);
            EditText edtValue = (EditText) convertView.findViewById(R.id.message_detail_survey_item_edtValue);
            ImageView ivFinish = (ImageView) convertView.findViewById(R.id.message_detail_survey_item_ivFinish);

            ItemSurveyTopic tmpData = (ItemSurveyTopic) this.getItem(position);
            if (Objects.nonNull(tmpData)) {
                llTopic.setBackgroundColor(context.getResources().getColor(aryBackgroundImg[position % 2]));
                tvTopicNo.setText(String.valueOf(position + 1)+ ".");
                tvTopic.setText(tmpData.getQuestion());
                if (tmpData.getRequired().toUpperCase().equalsIgnoreCase("Y")) {
                    ivFinish.setVisibility(View.VISIBLE);
                    ivFinish.setImageDrawable(context.getResources().getDrawable( R.drawable.must));
                    edtValue.setHint(R.string.msg_Detail_survey_item_hint1);
                } else {
                    edtValue.setHint(R.string.msg_Detail_survey_item_hint);
                    ivFinish.setVisibility(View.INVISIBLE);
                }
                if (tmpData.getAnswers().trim().equalsIgnoreCase("")) {
                    tvTopicNo.setTypeface(null, Typeface.BOLD);
                    tvTopic.setTypeface(null, Typeface.BOLD);
                }
                else {
                    tvTopicNo.setTypeface(null, Typeface.NORMAL);
                    tvTopic.setTypeface(null, Typeface.NORMAL);
                }


                edtValue.setText(tmpData.getAnswers());
                // The tag carries the topic to the click handler, which reads type, options and
                // answers from it.
                edtValue.setTag(tmpData);
            }
            // A new listener is attached on every bind and captures this position, so
            // intSelect_Pos always names the row actually tapped.
            edtValue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View vv) {

                    List<ItemListData> listData = null;
                    intSelect_Pos = position;
                    ItemSurveyTopic itemSurveyTopic = (ItemSurveyTopic) vv.getTag();
                    String strTitle = "";
                    String strValue = "";

                    // Each dialog opens only when no other answer dialog is showing, which stops
                    // two taps from stacking dialogs.
                    if (itemSurveyTopic.getType().equalsIgnoreCase(SurveyTType.T.name())) {
                        strTitle = getResources().getString(R.string.msg_Detail_survey_text);
                        strValue = itemSurveyTopic.getAnswers();
                        if (alertdig == null || !alertdig.isShowing()) {
                            DialogFactory df = new DialogFactory();
                            alertdig = df.createTextDialog(message_detail_survey.this, strTitle, strValue,
                                    handler_Dialog);
                            alertdig.show();
                        }
                    }
                    else if (itemSurveyTopic.getType().equalsIgnoreCase(SurveyTType.S.name())) {
                        strTitle = getResources().getString(R.string.msg_Detail_survey_radiobox);
                        strValue = "";
                        listData = new ArrayList<>();

                        strItem = itemSurveyTopic.getOptions();

                        // Options are split on commas and trimmed. An option is preselected when
                        // it equals the whole trimmed answer ignoring case: options "Yes, No" with
                        // answer "no" preselect "No". Empty options give an empty list.
                        if (!strItem.equalsIgnoreCase("")) {
                            aryItem = strItem.split(",");
                            for (int i = 0; i < aryItem.length; i++) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".createView", "aryItem=" + aryItem[i].trim());
                                ItemListData ilTemp = new ItemListData();
                                ilTemp.setKey(String.valueOf(i));
                                ilTemp.setSubject(aryItem[i].trim());
                                ilTemp.setIsSelect(((itemSurveyTopic.getAnswers().trim().equalsIgnoreCase(aryItem[i].trim())))? true:false);
                                listData.add(ilTemp);
                                ilTemp = null;
                            }
                        }

                        if (alertdig == null || !alertdig.isShowing()) {
                            DialogFactory df = new DialogFactory();
                            alertdig = df.createListDialogGravity(message_detail_survey.this,
                                    strTitle, listData, handler_Dialog, false, true, Gravity.CENTER
                            );
                            alertdig.show();
                        }
                    }
                    else if (itemSurveyTopic.getType().equalsIgnoreCase(SurveyTType.M.name())) {
                        strTitle = getResources().getString(R.string.msg_Detail_survey_checkbox);
                        strValue = "";
                        listData = new ArrayList<>();

                        strItem = itemSurveyTopic.getOptions();
                        // Wrapping the answer in commas lets each option be matched whole: answer
                        // "A,C" becomes ",A,C," and contains ",A," but not ",AB,". The match is
                        // case-sensitive, and "A, C" would not match option "C".
                        String strAns = "," + itemSurveyTopic.getAnswers() + ",";

                        if (!strItem.equalsIgnoreCase("")) {
                            aryItem = strItem.split(",");
                            for (int i = 0; i < aryItem.length; i++) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aryItem=" + aryItem[i].trim());
                                ItemListData ilTemp = new ItemListData();
                                ilTemp.setKey(String.valueOf(i));
                                ilTemp.setSubject(aryItem[i].trim());
                                ilTemp.setIsSelect((strAns.trim().contains("," + aryItem[i].trim() + ","))? true:false);
                                listData.add(ilTemp);
                                ilTemp = null;
                            }
                        }

                        if (alertdig == null || !alertdig.isShowing()) {
                            DialogFactory df = new DialogFactory();
                            alertdig = df.createListDialogGravity(message_detail_survey.this,
                                    strTitle, listData, handler_Dialog, false, false, Gravity.CENTER
                            );
                            alertdig.show();
                        }
                    }

                }
            });
            return convertView;
        }
        /**
         * Writes the answer into the shared topic and redraws the rows, so their bold or normal
         * style follows the new answer.
         */
        public void putAnswer(int intPos, String str_item) {
            data.get(intPos).setAnswers(str_item);
            this.notifyDataSetChanged();

        }
    }
}
