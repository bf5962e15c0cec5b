/*
 * Runs a screen for replying in batch to a list of CC sign items: the user selects rows, fills in
 * a comment for each (typed, or picked from an aid list activity), and sends the selected replies
 * in one request. onCreate restores saved state, fills the list from the launch extras on a fresh
 * start, binds the views and builds the adapter, in that order. Send validates the selected rows,
 * writes them into param and starts an async task. The handler reads the result; on status "-2" it
 * logs in again and resends the same param. replyList, param, selectCount and actionPosition are
 * saved on recreation and read back by getCacheData.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.batchcc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoBatchReplyAddSignCC;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_value;
import com.zallalio.servicejdc.app.info.param.ParamBatchReplyAddSignCC;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.schedule_note_aidlist;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class signingCCReplyBatchList extends AppBaseActivity {

    /**
     * Serves as the trace tag and also as the cache key passed to removeCacheDataByType.
     */
    public static final String traceTag = signingCCReplyBatchList.class.getSimpleName();

    /**
     * Records which request is waiting for a result. The handler closes the loading view only when
     * this is none, and handleLoginResult resends the batch reply only when it is
     * batchReplyAddSignCC.
     */
    private enum NowApiStatus {
        batchReplyAddSignCC,
        none,
    }

    private AppMain app;
    private Context context;
    private Intent resultIntent;                                //回傳用Intent
    private Bundle launchExtras;                                //啟動此Activity所傳遞的參數

    private AppAsyncTask asyncTask;
    private AlertDialogHelper dialogHelper;
    private AppAsyncTask.ProcFlowFormDataTask procFlowTask;

    private ListView listView;                                  //已回覆差異簽辦List
    private LinearLayout selectAllLayout;                       //全選
    private ImageView selectAllIcon;                            //勾選icon
    private Button sendButton;                                  //送出

    /**
     * Raw list of ItemCc_list_for_reply_sign rows. After the adapter is built, the adapter may
     * hold newer edits, so the save and select-all paths read the rows back from it.
     */
    private List replyList = new ArrayList();                   //已回覆差異簽辦List
    private signingCCReplyBatchListAdapter adapter;             //已回覆差異簽辦adapater
    private ParamBatchReplyAddSignCC param;
    /**
     * Holds the count last passed to updateSelectAllIcon. The select-all toggle compares it with
     * the row count to decide between selecting and clearing.
     */
    private int selectCount = 0;                                //已選取數量
    /**
     * Row index and action slot for which the aid list was opened; onActivityResult writes the
     * picked text back at this position.
     */
    private int actionPosition = -1;
    private int actionIndex = -1;

    /**
     * Set from the saved bundle. While it is true, initItem ignores the launch extras so that
     * restored edits are not reset; clearSystemReleaseCache sets it back to false.
     */
    private boolean isSysRecovery = false;                      //裝置是否被系統回收
    private NowApiStatus apiStatus = NowApiStatus.none;         //現在呼叫的 Api 狀態

    /**
     * Receives the results of the AppAsyncTask created with this handler in onCreate; each result
     * arrives as a Bundle with AsyncStatus, AsyncErrMsg and AsyncData.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            boolean asyncStatus;
            String asyncErrMsg, asyncData;
            InfoBatchReplyAddSignCC tmpRsp;

            bundle = msg.getData();
            // 10002 carries a re-login result and 17100 the batch reply result; other codes are
            // ignored.
            switch (msg.what) {
                case 10002: //重新登入
                    handleLoginResult(bundle);
                    break;
                case 17100: //批次差異簽辦回覆
                    asyncStatus = bundle.getBoolean("AsyncStatus");
                    asyncErrMsg = bundle.getString("AsyncErrMsg");
                    asyncData = bundle.getString("AsyncData");
                    // Reset before the response is read. Only the "-2" branch sets it again, which
                    // keeps the loading view open and skips the closing block while the re-login
                    // runs.
                    apiStatus = NowApiStatus.none;
                    if (asyncStatus) {
                        tmpRsp = InfoBatchReplyAddSignCC.convStringToItem(asyncData);
                        if (tmpRsp != null) {
                            // On status "0" asyncErrMsg keeps the value from the bundle. When that
                            // is empty, the closing block returns to the caller with the submit
                            // result; otherwise the message is shown in a dialog.
                            if (isStringEqualsIgnoreCase(tmpRsp.getStatus(), "0")) {
                                showToast(tmpRsp.getMsg());
                            } else if (isStringEqualsIgnoreCase(tmpRsp.getStatus(), "-2")) {
                                apiStatus = NowApiStatus.batchReplyAddSignCC;
                                reLoginBack(context, handler);
                            } else {
                                // Any other status shows the server message, or the default error
                                // text for this task code when the message is empty.
                                asyncErrMsg = isEmptyString(tmpRsp.getMsg()) ? getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_BatchReplyAddSignCC.getErrMsg()) : tmpRsp.getMsg();
                            }
                        } else {
                            asyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_BatchReplyAddSignCC.getErrMsg());
                        }
                    } else {
                        if (isEmptyString(asyncErrMsg)) {
                            asyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_BatchReplyAddSignCC.getErrMsg());
                        }
                    }
                    // Runs only when no re-login is pending. A non-empty message opens an error
                    // dialog and keeps the screen open; an empty one finishes with result 1300.
                    if (apiStatus == NowApiStatus.none) {
                        closeLoading();
                        if (!isEmptyString(asyncErrMsg)) {
                            dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), asyncErrMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            goBack(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 元件/畫面事件
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String sData, alertMsg;
            boolean isSelect;
            List tmpOpt;
            ItemCc_list_for_reply_value tmpRow;
            signingCCReplyBatchListAdapter.emReply_type reply_type;

            // A click is handled only when isClickOverCheckTime, given the current time in
            // milliseconds and the view id, returns true.
            if (isClickOverCheckTime(new Date().getTime(), view.getId())) {
                switch (view.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        goBack(false);
                        break;
                    case R.id.signing_cc_reply_batch_list_btnSend:
                        alertMsg = "";
                        // Validation rules: at least one row must be selected, every selected row
                        // needs a comment that is non-empty after trimming, and forward rows also
                        // need an action. The first failure sets alertMsg and ends the loop.
                        tmpOpt = adapter.getSelectedReplyValues();
                        if (tmpOpt == null || tmpOpt.size() <= 0) {
                            alertMsg = context.getString(R.string.msg_select_at_least_one);
                        } else {
                            for (Object object : tmpOpt) {
                                tmpRow = (ItemCc_list_for_reply_value) object;
                                if (tmpRow == null) {
                                    alertMsg = context.getString(R.string.msg_incomplete_response);
                                    break;
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "btnSend.item.getComment().trim()=" + tmpRow.getComment().trim());
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "btnSend.item.getType()=" + tmpRow.getType());
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "btnSend.item.getId()=" + tmpRow.getId());
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "btnSend.item.getAction()=" + tmpRow.getAction());
                                    reply_type = signingCCReplyBatchListAdapter.emReply_type.getReply_type(tmpRow.getType());
                                    if (isEmptyString(tmpRow.getComment().trim())) {
                                        alertMsg = context.getString(R.string.msg_incomplete_response);
                                        break;
                                    } else {
                                        // Example: a row whose type maps to forward, with comment
                                        // "ok" and action "", gets the incomplete-response toast,
                                        // and nothing is sent.
                                        if (reply_type == signingCCReplyBatchListAdapter.emReply_type.forward && isEmptyString(tmpRow.getAction())) {
                                            alertMsg = context.getString(R.string.msg_incomplete_response);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Only when every check passed are the selected rows serialized into
                        // param's data and sent; param keeps this data, so a resend after re-login
                        // uses the same payload.
                        if (isEmptyString(alertMsg)) {
                            sData = ItemCc_list_for_reply_value.convListToStringForSend(tmpOpt);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "btnSend.sData=" + sData);
                            param.setData(sData);
                            submitReply();
                        } else {
                            showToast(alertMsg);
                        }
                        break;
                    case R.id.signing_cc_reply_batch_list_ivSelectAll:
                    case R.id.signing_cc_reply_batch_list_llSelectAll:
                        if (adapter != null) {
                            replyList = adapter.getItems();
                            if (replyList != null && replyList.size() > 0) {
                                // Toggle rule: when every row is already selected, all are
                                // cleared; otherwise all are selected. Example: with 5 rows and 3
                                // selected, the click selects all 5; a second click clears them.
                                if (selectCount == replyList.size()) {
                                    updateSelectAllIcon(0);
                                    isSelect = false;
                                } else {
                                    updateSelectAllIcon(replyList.size());
                                    isSelect = true;
                                }
                                for (Object dataBean : replyList) {
                                    ItemCc_list_for_reply_sign tmpIS = (ItemCc_list_for_reply_sign) dataBean;
                                    tmpRow = tmpIS.getReply_value();
                                    // A row without a reply value gets a new one, with its type
                                    // and id copied from the row and an empty action and comment,
                                    // so the selection flag can be stored on it.
                                    if (tmpIS.getReply_value() == null) {
                                        tmpRow = new ItemCc_list_for_reply_value();
                                        tmpRow.setType(tmpIS.getType());
                                        tmpRow.setId(tmpIS.getBpm_cc_id());
                                        tmpRow.setAction("");
                                        tmpRow.setComment("");
                                    }
                                    tmpRow.setIs_select(isSelect);
                                    tmpIS.setReply_value(tmpRow);
                                }
                                // Hands the updated rows back to the adapter to redraw them and
                                // hides the keyboard, which a row's comment field may have opened.
                                adapter.setItems(replyList);
                                hideSoftInputWindow();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // 自訂函數
    signingCCReplyBatchListAdapter.ReplyListener itemCallback = new signingCCReplyBatchListAdapter.ReplyListener() {
        @Override
        public void onFavoriteClick(int index, int action_index) {
            actionPosition = index;
            actionIndex = action_index;
            showAid();
        }

        @Override
        public void onSelectChanged(int index, boolean checked) {
            if (adapter != null) {
                updateSelectAllIcon(adapter.getSelectedCount());
            }
        }
    };

    /**
     * Runs on the UI thread. It shows the loading view, sets apiStatus before the request starts
     * so that a "-2" reply can trigger a resend, serializes the whole param and runs the batch
     * reply task. The handler's 17100 branch handles the result. Called from Send and again from
     * handleLoginResult after a successful re-login.
     */
    private void submitReply() {
        runOnUiThread(() -> {
            String sReply = "";
            showLoading(context, LoadingMessage.msgProcessWaiting, false, null);
            apiStatus = NowApiStatus.batchReplyAddSignCC;
            sReply = ParamBatchReplyAddSignCC.convItemToString(param);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag + ".callBatchReplyAddSignCCTask.sReply", sReply);
            procFlowTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_BatchReplyAddSignCC);
            procFlowTask.execute(sReply);
        });
    }

    /**
     * Clears the re-login flag first. On login status "0" it stores the login data and resends a
     * pending batch reply; any other outcome leaves an error message, which sends the user to
     * startLogin, with isReLogin true only for status "-2".
     */
    private void handleLoginResult(Bundle bundle) {
        boolean isReLogin = false, asyncStatus = false;
        String asyncErrMsg = "", asyncData = "";
        asyncStatus = bundle.getBoolean("AsyncStatus");
        asyncErrMsg = bundle.getString("AsyncErrMsg");
        asyncData = bundle.getString("AsyncData");
        setIsRunReLogin(false);
        // Failure when the status is false, the data is empty or an error text came back. Example:
        // status true with data present but error "x" still takes this branch and keeps "x" as the
        // message.
        if (!asyncStatus || TextUtils.isEmpty(asyncData) || !isEmptyString(asyncErrMsg)) {
            if (isEmptyString(asyncErrMsg)) {
                asyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_LoginTask.getErrMsg());
            }
        } else {
            InfoLoginApp itemGot = InfoLoginApp.convStringToItem(asyncData);
            if (itemGot != null) {
                if (isStringEqualsIgnoreCase(itemGot.getStatus(), "0")) {
                    setLogin_SuccParam(itemGot);
                    setCanAttachFileFlag(itemGot.getCan_attach_file());
                    setIsLoginSucc(true);
                    // Resends with the param already holding the selected rows from the first
                    // attempt.
                    if (apiStatus == NowApiStatus.batchReplyAddSignCC) {
                        submitReply();
                    }
                    asyncErrMsg = "";
                } else {
                    isReLogin = isStringEqualsIgnoreCase(itemGot.getStatus(), "-2");
                    if (isEmptyString(itemGot.getMsg())) {
                        asyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_LoginTask.getErrMsg());
                    } else {
                        asyncErrMsg = itemGot.getMsg();
                    }
                }
            } else {
                asyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_LoginTask.getErrMsg());
            }
        }
        if (!isEmptyTrimString(asyncErrMsg)) {
            this.startLogin(context, asyncErrMsg, isReLogin, asyncData);
        }
    }

    /**
     * 處理返回鍵事件
     */
    private void initBackPressed() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "initBackPressed");
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "handleOnBackPressed");
                goBack(false);
            }
        });
    }

    /**
     * Drops the cached data kept under this tag for this activity level and clears the recovery
     * flag. initData calls it after initItem has already read the flag.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        app.removeCacheDataByType(traceTag, true, iActivityLevel);
    }

    /**
     * Reads back the keys written by onSaveInstanceState. Each key is optional, and a missing key
     * leaves the field at its default; a null bundle means a fresh start.
     */
    private void getCacheData(Bundle savedInstanceState) {
        String tps4DebugOnly = "";
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
                isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
                tps4DebugOnly = "BUNDLE_IsSysDestroy = " + String.valueOf(isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, tps4DebugOnly);
            }
            if (savedInstanceState.containsKey("BUNDLE_LIST_FOR_REPLY_DATA")) {
                tps4DebugOnly = savedInstanceState.getString("BUNDLE_LIST_FOR_REPLY_DATA");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "BUNDLE_LIST_FOR_REPLY_DATA = " + tps4DebugOnly);
                replyList = ItemCc_list_for_reply_sign.convStringToList(tps4DebugOnly);
            }
            if (savedInstanceState.containsKey("BUNDLE_ParamBatchReplyAddSignCC")) {
                tps4DebugOnly = savedInstanceState.getString("BUNDLE_ParamBatchReplyAddSignCC");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "BUNDLE_ParamBatchReplyAddSignCC = " + tps4DebugOnly);
                param = ParamBatchReplyAddSignCC.convStringToItem(tps4DebugOnly);
            }
            if (savedInstanceState.containsKey("BUNDLE_SELECT_COUNT")) {
                selectCount = savedInstanceState.getInt("BUNDLE_SELECT_COUNT");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "BUNDLE_SELECT_COUNT = " + selectCount);
            }
            if (savedInstanceState.containsKey("BUNDLE_iActionPosition")) {
                actionPosition = savedInstanceState.getInt("BUNDLE_iActionPosition");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "BUNDLE_iActionPosition = " + actionPosition);
            }
        }
    }

    /**
     * Needs param: without it an error dialog is shown and no adapter is built. The first call
     * creates the adapter; later calls, such as after result 996, only reset its rows.
     */
    private void initData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "initData().isSysRecovery = " + String.valueOf(isSysRecovery));
        clearSystemReleaseCache();
        if (param == null) {
            dialogHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle), getString(R.string.err_msg_param_error), true, AlertDialogHelper.MessageType.alert);
        } else {
            if (adapter == null) {
                adapter = new signingCCReplyBatchListAdapter(context, replyList, itemCallback);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(replyList);
            }
        }
    }

    /**
     * Used only on a fresh launch with extras. Every row's reply value is reset to the row's type
     * and id, with an empty action and comment and no selection, so the list always starts with
     * nothing selected.
     */
    private void initItem() {
        List tmpOpt;
        if (!isSysRecovery && launchExtras != null) {
            ItemCc_list_for_reply_value tmpRow;
            if (launchExtras.containsKey("BUNDLE_LIST_FOR_REPLY_DATA")) {
                tmpOpt = ItemCc_list_for_reply_sign.convStringToList(launchExtras.getString("BUNDLE_LIST_FOR_REPLY_DATA"));
                for (Object dataBean : tmpOpt) {
                    ItemCc_list_for_reply_sign tmpIS = (ItemCc_list_for_reply_sign) dataBean;
                    tmpRow = tmpIS.getReply_value();
                    if (tmpRow == null) {
                        tmpRow = new ItemCc_list_for_reply_value();
                    }
                    tmpRow.setType(tmpIS.getType());
                    tmpRow.setId(tmpIS.getBpm_cc_id());
                    tmpRow.setAction("");
                    tmpRow.setComment("");
                    tmpRow.setIs_select(false);
                    tmpIS.setReply_value(tmpRow);
                }
                replyList = tmpOpt;
            }
            if (launchExtras.containsKey("BUNDLE_ParamBatchReplyAddSignCC")) {
                param = ParamBatchReplyAddSignCC.convStringToItem(launchExtras.getString("BUNDLE_ParamBatchReplyAddSignCC"));
            }
        }
    }

    /**
     * Only the select-all row and the send button are wired here; the head bar's left button gets
     * clickListener through initHeadBar in onCreate.
     */
    private void setListener() {
        selectAllLayout.setOnClickListener(clickListener);
        selectAllLayout.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
    }

    /**
     * Must run before initData, which sets the adapter on listView, and before setListener.
     */
    private void setView() {
        selectAllLayout = findViewById(R.id.signing_cc_reply_batch_list_llSelectAll);
        selectAllIcon = findViewById(R.id.signing_cc_reply_batch_list_ivSelectAll);
        listView = findViewById(R.id.signing_cc_reply_batch_list_lvData);
        sendButton = findViewById(R.id.signing_cc_reply_batch_list_btnSend);
    }

    /**
     * Opens the aid list for sign CC replies at the next activity level. Its result comes back
     * through onActivityResult with result code 103 or 109.
     */
    private void showAid() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("aid_type", ItemAid.eAidType.sign_cc_reply.name());
        bundle.putInt("BUNDLE_LEVEL_INDEX", this.iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_aidlist.class);
        startActivityForResult(intent, AppConfig.ID_SCHEDULE_NOTE_AID);
    }

    /**
     * Stores the count and picks one of three icons. Example with 4 rows: 0 shows unchecked, 2
     * shows the partial icon, and 4 or more shows checked. Needs the adapter whenever the count is
     * positive.
     */
    public void updateSelectAllIcon(int c) {
        selectCount = c;
        if (c <= 0) {
            selectAllIcon.setImageResource(R.drawable.icon_uncheck);
        } else {
            if (c >= adapter.getCount()) {
                selectAllIcon.setImageResource(R.drawable.icon_checked);
            } else {
                selectAllIcon.setImageResource(R.drawable.icon_select_same);
            }
        }
    }

    // 公用函數
    public void goBack(boolean isSubmit) {
        if (isSubmit) {
            setResult(1300, resultIntent);
        }
        this.hideSoftInputWindow();
        this.finish();
    }

    // 覆寫
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Intent tpsIntent;
        Bundle bundle;
        boolean isUserChange = false;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // Dispatches on resultCode, not requestCode.
        switch (resultCode) {
            case 103: //輔助選單回傳
                // A picked text goes into the remembered row and action slot, and the list scrolls
                // back to that row after layout; a favorite change only reloads the adapter.
                if (data.hasExtra("aid_value")) {
                    String value = data.getStringExtra("aid_value");
                    if (Objects.nonNull(adapter)) {
                        adapter.updateComment(actionPosition, actionIndex, value);
                        //捲動至目前編輯的項目
                        listView.post(() -> listView.setSelection(actionPosition));
                    }
                } else if (data.hasExtra("aid_favorite_change")) {
                    boolean IsFavoriteChanged = data.getBooleanExtra("aid_favorite_change", false);
                    if (IsFavoriteChanged && Objects.nonNull(adapter)) {
                        adapter.refresh();
                    }
                }
                break;
            case 109: //輔助選單設定回傳
                if (data.hasExtra("aid_favorite_change")) {
                    boolean IsFavoriteChanged = data.getBooleanExtra("aid_favorite_change", false);
                    if (IsFavoriteChanged && Objects.nonNull(adapter)) {
                        adapter.refresh();
                    }
                }
                break;
            case 996: //使用者切換
                // When the user was switched, the flag is passed back to the caller with code 996;
                // otherwise the timer job is stopped and the list is rebuilt in place.
                isUserChange = (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) && data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                if (isUserChange) {
                    tpsIntent = new Intent();
                    bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    tpsIntent.putExtras(bundle);
                    goBack(context, tpsIntent, sNowNodeCode, 996);
                } else {
                    setTimerJob(false);
                    initData();
                }
                break;
            default:
                break;
        }
        // The superclass call always runs, after this screen has handled the result codes it uses.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getCacheData runs before initItem so that isSysRecovery is known before the launch
        // extras are read. initData runs last because it needs listView, param and replyList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signing_cc_reply_batch_list);
        app = (AppMain) this.getApplicationContext();
        context = signingCCReplyBatchList.this;
        launchExtras = getIntent().getExtras();

        // The task posts its results to the handler above, so the handler must exist before any
        // request is sent.
        asyncTask = new AppAsyncTask(this, handler);
        dialogHelper = new AlertDialogHelper(this);
        getCacheData(savedInstanceState);
        //Toolbar
        initHeadBar(clickListener, R.string.signing_cc_reply_batch_list_title, true, false);
        initItem();
        setView();
        setListener();
        initBackPressed();
        initData();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag + ".onDestroy", "onDestroy");
        // Releases the async task and clears any loading view, so results that arrive after
        // destruction are not shown on a finished screen.
        this.asyncTask.setRelease();
        this.clearAllLoading();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag + ".onSaveInstanceState", "onSaveInstanceState");
        // Marks the saved state as coming from a recreation, so the next onCreate skips the launch
        // extras.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        List tmpOpt = replyList;
        // Prefers the adapter's rows, which hold the current comments and selections, over the
        // list field.
        if (adapter != null) {
            tmpOpt = adapter.getItems();
        }
        outState.putString("BUNDLE_LIST_FOR_REPLY_DATA", ItemCc_list_for_reply_sign.convListToString(tmpOpt));
        outState.putString("BUNDLE_ParamBatchReplyAddSignCC", ParamBatchReplyAddSignCC.convItemToString(param));
        outState.putInt("BUNDLE_SELECT_COUNT", selectCount);
        outState.putInt("BUNDLE_iActionPosition", actionPosition);
        super.onSaveInstanceState(outState);
    }
}
