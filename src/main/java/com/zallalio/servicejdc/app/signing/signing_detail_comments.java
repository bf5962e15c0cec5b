/*
 * Shows the comments on one signing document in a list and fetches them from the server when the
 * activity is not rebuilt from cache. initItem either restores the list from the app cache or
 * reads the document id and delegate user from the intent and starts a fetch. callServerAPI runs
 * the fetch on a worker thread: runApiCallOnline replaces the shared comments list on status "0",
 * and procApiReturn then refreshes the list on the UI thread. On status "-2" it records
 * pendingAction and starts a re-login whose reply reaches handler, which replays the fetch. Any
 * other status shows an error dialog that leaves the page.
 */
package com.zallalio.servicejdc.app.signing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocComments;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDoc_comments;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class signing_detail_comments extends AppBaseActivity {
    public static final String TAG = "signing_detail_comments";
    private AppMain appMain;
    private Intent intent;
    private Bundle extras;
    private Context context;

    private AppAsyncTask asyncTask;
    private AppAsyncCall asyncCall;
    private Thread thread;

    private ListView listView;
    /**
     * Replaced as a whole, not edited in place, by the cache restore in initItem and by the worker
     * thread in runApiCallOnline; refresh reads whatever list is current.
     */
    private List comments = new ArrayList();
    private SigningDetailCommentAdapter adapter;

    /**
     * Records which server call must be replayed once a re-login triggered by a "-2" status
     * succeeds.
     */
    private enum NowActionStatus {none, getDocComments}

    /**
     * Stays -1 unless the intent supplies it; the fetch and the numbered title happen only when it
     * is above 0.
     */
    int docId = -1;
    int delegateUserSn = -1;
    private NowActionStatus pendingAction = NowActionStatus.none;

    // Handles the result of a re-login request
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Only what 10002 is acted on, the reply to reLoginBack; any other message is ignored.
            if (msg.what == 10002) {
                boolean isSuccess = data.getBoolean("AsyncStatus");
                data.getBoolean("AsyncNoNetwork");
                String strMsg = data.getString("AsyncErrMsg");
                String strData = data.getString("AsyncData");
                if (isSuccess) {
                    InfoLoginApp loginApp = InfoLoginApp.convStringToItem(strData);
                    boolean isReLogin;
                    if (loginApp != null) {
                        // Login status "0" means success; for any other status the server message
                        // replaces strMsg, and "-2" marks the login screen as a re-login.
                        if (!isStringEqualsIgnoreCase(loginApp.getStatus(), "0")) {
                            isReLogin = isStringEqualsIgnoreCase(loginApp.getStatus(), "-2");
                            strMsg = loginApp.getMsg();
                        } else {
                            setLogin_SuccParam(loginApp);
                            setCanAttachFileFlag(loginApp.getCan_attach_file());
                            setIsLoginSucc(true);
                            isReLogin = false;
                        }
                    } else {
                        // An unparsable reply with no error text falls back to the default login
                        // error, so the check below always sends the user to the login screen.
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        isReLogin = false;
                    }
                    // Any non-empty strMsg at this point ends here by opening the login screen, so
                    // the pending fetch is not replayed.
                    if (!isEmptyString(strMsg)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        startLogin(context, strMsg, isReLogin, strData);
                        return;
                    }
                    // Reached only with no message: the re-login flag is cleared and a fetch
                    // deferred by procApiReturn is re-issued once.
                    setIsRunReLogin(false);
                    if (pendingAction == NowActionStatus.getDocComments) {
                        pendingAction = NowActionStatus.none;
                        callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetDocComments, true);
                    }
                } else {
                    // A failed re-login call clears the flag and shows the error, but keeps the
                    // page open.
                    setIsRunReLogin(false);
                    closeLoading();
                    showErrorDialog(isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg, false);
                }
            }
        }
    };

    private void getCacheData(Bundle savedInstanceState) {

    }

    private void initData() {
        refresh();
    }

    private void initItem() {
        // Cached entries for this TAG and activity level take precedence; when any exist the
        // intent extras are not read, so docId stays -1 and no fetch starts.
        List arrItemAppTransation = appMain.getCacheDataByType(TAG, false, iActivityLevel);
        if (arrItemAppTransation != null && arrItemAppTransation.size() > 0) {
            for (ItemAppTransation item : (List<ItemAppTransation>) arrItemAppTransation) {
                // Only entries with tid "BUNDLE_Comments" are used; if several match, the last one
                // wins.
                if (item.getTid().equalsIgnoreCase("BUNDLE_Comments")) {
                    comments = ItemDoc_comments.convStringToList(item.getTdata());
                }
            }
        } else {
            if (extras != null) {
                if (extras.containsKey("BUNDLE_doc_id"))
                    docId = extras.getInt("BUNDLE_doc_id");
                if (extras.containsKey("BUNDLE_delegate_for_user_sn"))
                    delegateUserSn = extras.getInt("BUNDLE_delegate_for_user_sn");

                //ジョブ: 文書留言取得（OnLine）
                if (docId > 0)
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetDocComments, true);
            }
        }
    }

    /**
     * Rebinds the list view to a fresh adapter over the current comments list; a null list leaves
     * the view empty.
     */
    private void refresh() {
        listView.setAdapter(null);
        // A local copy keeps one list for both the null check and the adapter, even if the worker
        // thread replaces the comments field meanwhile.
        List current = comments;
        if (current != null) {
            synchronized (current) {
                adapter = new SigningDetailCommentAdapter(this, current);
                listView.setAdapter(adapter);
            }
        }
    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnItemClickListener");
            }
        });
    }

    private void setView() {
        listView = (ListView) findViewById(R.id.signing_detail_comments_lvData);
        if (docId > 0) {
            // With docId 123 the title is "123 " followed by the localized comments title;
            // otherwise initHeadBar's title stays.
            String title = "" + docId + " " + this.getString(R.string.sign_detail_comments_title);
            tvHeadTitle.setText(title);
        }
    }

    private View.OnClickListener headBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
            }
        }
    };

    public void goBack() {
        hideSoftInputWindow();
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signing_detail_comments);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");

        appMain = (AppMain) getApplicationContext();
        context = this;
        intent = this.getIntent();
        extras = getIntent().getExtras();

        asyncTask = new AppAsyncTask(context, handler);
        asyncCall = new AppAsyncCall(context, handler);

        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        initHeadBar(headBarClickListener, R.string.sign_detail_comments_title, true, false);

        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // After a successful login, only the list already in memory is rebound; initData does not
        // fetch again.
        if (resultCode == AppConfig.ACT_LOGIN_SUCC) {
            setTimerJob(false);
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onDestroy");

        // Only the most recent worker thread is referenced, so only that one is interrupted before
        // the async helpers are released.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            thread = null;
        }

        asyncTask.setRelease();
        asyncCall.release();
        super.onDestroy();
    }

    /**
     * Each call starts a new thread and overwrites the thread field; the fetch and the handling of
     * its result both run off the UI thread.
     */
    private void callServerAPI(final AppApiUtility.AppAsyncTaskCode code, final boolean showLoading) {
        thread = new Thread() {
            @Override
            public void run() {
                ItemAppStatus is = runApiCallOnline(code, showLoading);
                procApiReturn(code, is);
            }
        };
        thread.start();
    }

    /**
     * Runs on the worker thread and blocks on asyncCall; status, message and code are copied into
     * the returned ItemAppStatus, and any other code returns an empty status.
     */
    private ItemAppStatus runApiCallOnline(AppApiUtility.AppAsyncTaskCode code, boolean showLoading) {
        ItemAppStatus is = new ItemAppStatus();
        switch (code) {
            case tc_GetDocComments:
                InfoGetDocComments resultData = asyncCall.runGet_DocComments(code, docId, delegateUserSn, showLoading);
                is.setStatus(resultData.getStatus());
                is.setMsg(resultData.getMsg());
                is.setCode(resultData.getCode());
                // Only a "0" status replaces comments, so a failed fetch keeps the previous list.
                if (isStringEqualsIgnoreCase(resultData.getStatus(), "0")) {
                    comments = resultData.getDoc_comments();
                }
                break;
        }
        return is;
    }

    private void procApiReturn(final AppApiUtility.AppAsyncTaskCode code, final ItemAppStatus status) {
        // Cleared on every result so that only a new "-2" can schedule a replay.
        pendingAction = NowActionStatus.none;

        // A null status takes no branch.
        if ((status != null)) {
            if (isStringEqualsIgnoreCase(status.getStatus(), "0")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case tc_GetDocComments:
                                refresh();
                                break;
                        }
                        closeLoading();
                    }
                });
                return;
            } else {
                // "-2" defers the fetch through pendingAction and starts a re-login; the reply
                // arrives as message 10002 in handler, which re-issues the call.
                if (isStringEqualsIgnoreCase(status.getStatus(), "-2")) {
                    switch (code) {
                        case tc_GetDocComments:
                            pendingAction = NowActionStatus.getDocComments;
                            break;
                    }
                    reLoginBack(context, handler);
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = status.getMsg();
                            if (isEmptyString(msg))
                                msg = "";

                            switch (code) {
                                case tc_GetDocComments:
                                    // A failed comment fetch uses the dialog that closes this page
                                    // once dismissed.
                                    showErrorDialog(msg, true);
                                    break;
                                default:
                                    showErrorDialog(msg, false);
                                    break;
                            }
                            closeLoading();
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so workers can call it directly; with isExitThisPage, closing the
     * dialog calls goBack, while confirming does nothing.
     */
    private void showErrorDialog(final String msg, final boolean isExitThisPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context);
                if (isExitThisPage) {
                    alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                        @Override
                        public void DialogConfrom() {

                        }

                        @Override
                        public void DialogClose(boolean isClose) {
                            goBack();
                        }
                    });
                }
                alertDialogHelper.showMessageDialog(context.getResources().getString(R.string.dlg_ErrorTitle), msg, false, AlertDialogHelper.MessageType.alert);
            }
        });
    }
}
