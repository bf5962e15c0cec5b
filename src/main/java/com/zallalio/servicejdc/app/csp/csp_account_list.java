/*
 * Shows a pull-to-refresh list of line accounts from the server and opens a PDF link screen for a
 * tapped entry. onCreate wires views and listeners, then initData calls refresh, whose thread
 * shows a loading indicator and, if actionStatus is none, sets it to qryLineAccountList and starts
 * the async request. Replies reach messageHandler: code 16300 carries the list, and status "0"
 * stores it for showLineAccountList to filter and bind. Status "-2" starts a re-login with
 * actionStatus kept at qryLineAccountList, so the 10002 re-login reply can resend the query.
 * actionStatus thus blocks a second list request while one is pending.
 */
package com.zallalio.servicejdc.app.csp;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;

import android.app.Activity;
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
import com.zallalio.servicejdc.app.info.InfoGetLineAccountList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.Item_csp.ItemGetLineAccountListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_pdf_link;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableView;

import java.util.ArrayList;
import java.util.List;

import lineaccount.LineAccountAdapter;

public class csp_account_list extends AppBaseActivity {
    /**
     * Prefix for every trace tag this activity writes.
     */
    public static final String TAG = csp_account_list.class.getSimpleName();
    private Context context;

    private AppMain appMain;
    private AlertDialogHelper dialogHelper;
    private ProgressDialogHelper loadingHelper;
    private Intent intent;
    private Bundle extras;
    private RefreshableView refreshView;
    private ListView listView;
    private LineAccountAdapter adapter;
    private Thread refreshThread;
    /**
     * Read from the saved-instance bundle in getCacheData and set back to false at the end of
     * initData.
     */
    private boolean sysDestroyed = false;
    private boolean loginPending = false;
    /**
     * Filtered entries handed to the adapter; the same instance is cleared and refilled on each
     * display and also serves as the lock in showLineAccountList.
     */
    private List lineAccountItems = new ArrayList<ItemGetLineAccountListData>();
    /**
     * Raw entry list from the last reply with status "0"; set to null at the start of each 16300
     * reply, so a failed reply leaves it null.
     */
    private List lineAccountDataList;
    /**
     * none means no list request is outstanding; qryLineAccountList means one is in flight or is
     * waiting for a re-login to finish.
     */
    private NowActionStatus actionStatus = NowActionStatus.none;
    private AppAsyncTask asyncTask;
    private AppAsyncTask.GetLineAccountListTask getLineAccountListTask;


    public enum NowActionStatus{
        qryLineAccountList,
        none;
    }

    /**
     * Builds a fresh task on every call with no progress dialog type; the only caller passes two
     * empty strings.
     */
    private void requestLineAccountList(String upw,String number) {

        getLineAccountListTask = asyncTask.createGetLineAccountListTask(AppAsyncTask.emProcessDialogType.none);
        getLineAccountListTask.execute(upw, number);
    }


    /**
     * Runs on refreshThread, or on the main thread when called from the re-login branch of
     * messageHandler; the loading indicator is shown even when the guard below skips the request.
     */
    private void loadAccountListFromServer() {
        TraceUtility.traceData(verbose, TAG, "getAccountListFromServer");

        // Posted to the UI thread because this method usually runs on refreshThread, where dialogs
        // cannot be shown.
        runOnUiThread(new Runnable() {
            public void run() {

                showLoading(context, AppBaseActivity.LoadingMessage.msgQueryWaiting, false, null);

            }
        });
        TraceUtility.traceData(verbose, TAG + ".refreshThread", "getAccountListFromServer.normal");
        // A second refresh while qryLineAccountList is set sends nothing; the status goes back to
        // none only when the 16300 reply or the re-login reply is handled.
        if (actionStatus == NowActionStatus.none){
            actionStatus = NowActionStatus.qryLineAccountList;
            requestLineAccountList("","");
        }



    }

    /**
     * Rebuilds the visible list from lineAccountDataList on the UI thread; called only from the
     * 16300 branch once a status "0" reply leaves msg empty.
     */
    private void showLineAccountList(){

        runOnUiThread(new Runnable() {
            public void run() {

                synchronized (lineAccountItems) {
                    lineAccountItems.clear();
                    if (lineAccountDataList != null) {
                        TraceUtility.traceData(verbose, TAG, "showLineAccountListData.mlstItemGetLineAccountListData="
                                + lineAccountDataList.size());
                        // only entries with a join URL are listed
                        for (Object dt : lineAccountDataList) {
                            ItemGetLineAccountListData dtl = (ItemGetLineAccountListData) dt;
                            if (!isEmptyString(dtl.getJoin_url())){
                                lineAccountItems.add(dtl);
                            }
                        }
                    }



                    // A new adapter is built each time rather than updating the old one, so item
                    // clicks read from the list shown last.
                    adapter = new LineAccountAdapter(context, lineAccountItems);
                    listView.setAdapter(adapter);
                    // Example: three entries that all have an empty join URL give an empty list
                    // and the no-data toast.
                    if (lineAccountItems.size() <= 0) {
                        showToast( getResources().getString(R.string.schedule_Detail_msg_query_nodata));

                    }
                }
            }
        });
    }

    /**
     * Called only when a saved bundle exists; onSaveInstanceState always stores true under this
     * key, so a recreated activity reads true here.
     */
    private void getCacheData(Bundle savedInstanceState) {
        if ( savedInstanceState.containsKey("BUNDLE_IsSysDestroy") ){
            sysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(verbose, TAG, "BUNDLE_IsSysDestroy = " + sysDestroyed);
        }
    }

    private void initItem() {

    }

    /**
     * Closes any refresh header and starts the first load; sysDestroyed is cleared afterward
     * whether or not the activity was recreated.
     */
    private void initData() {

        refreshView.finishRefreshing();
        refresh();
        sysDestroyed = false;
    }

    private void refresh() {
        TraceUtility.traceData(verbose, TAG + ".refresh", "refresh");
        TraceUtility.traceData(verbose, TAG + ".refresh", "nowActionStatus=" + actionStatus.name());
        // interrupt only sets the old thread's flag, and loadAccountListFromServer never checks
        // it, so an older thread may still run; the actionStatus guard keeps it from sending a
        // duplicate request.
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        refreshThread = new Thread() {
            public void run() {
                csp_account_list.this.loadAccountListFromServer();
            }
        };
        refreshThread.start();
    }

    private void setListener() {
        // The pull header is closed at once and refresh is posted to the UI thread; loading
        // feedback comes from the dialog shown in loadAccountListFromServer.
        refreshView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
            public void onRefresh() {
                refreshView.finishRefreshing();
                runOnUiThread(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
            }
        }, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions index the filtered lineAccountItems that the adapter was built from,
                // not the raw server list.
                ItemGetLineAccountListData data = (ItemGetLineAccountListData)adapter.getItem(position);
                  openPdfLink(data);

            }
        });

    }
    /**
     * Must run before setListener and initData, which both use listView and refreshView.
     */
    private void setView(){
        listView = (ListView)findViewById(R.id.csp_account_list_lvListData);
        refreshView = (RefreshableView)findViewById(R.id.csp_account_list_refreshableView);
        refreshView.setUpLoadString(R.string.refreshview_release_to_query);
        refreshView.setEnabled(true);
    }


    /**
     * Passes the tapped entry whole as a Serializable, plus a "CSP" link type, to report_pdf_link;
     * the result comes back to onActivityResult under AppConfig.ID_PDF_LINK.
     */
    public void openPdfLink(ItemGetLineAccountListData data){


        // These locals hide the intent and extras fields, which keep this activity's own launch
        // intent.
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("BUNDLE_LINK_TYPE","CSP");


        extras.putSerializable("BUNDLE_LINK_CSPDATA",data);

        intent.putExtras(extras);

        intent.setClass(context, report_pdf_link.class);
        ( (Activity)context).startActivityForResult(intent, AppConfig.ID_PDF_LINK);

    }



    /**
     * Hides the soft keyboard before finishing; used by both the head-bar back area and the back
     * key.
     */
    public void goBack(){
        hideSoftInputWindow();
        finish();
    }

    /**
     * Only the left head-bar area is handled; clicks on other ids do nothing.
     */
    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
            }
        }
    };

    /**
     * Sends the back key through goBack so the soft keyboard is hidden before the activity
     * finishes.
     */
    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    /**
     * Only logs the codes; results from report_pdf_link get no handling beyond the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so every
     * branch runs on the main thread and may touch views directly.
     */
    private Handler messageHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();

            switch (message.what) {
                case 10101: { // loading dialog start
                    // A missing key and a null lookup both fall back to tc_None, which shows
                    // nothing.
                    AppApiUtility.AppAsyncTaskCode atc = null;
                    if (bundle.containsKey("AsyncTask")) {
                        atc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    String strDialogType = "";
                    if (bundle.containsKey("AsyncDialogType")) {
                        strDialogType = bundle.getString("AsyncDialogType");
                    }
                    if (atc == null) {
                        atc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    boolean isShow = false;
                    TraceUtility.traceData(verbose, TAG, "DIALOG_S_BACK.mAppAsyncTaskCode-START=" + atc.getCode());
                    // Only sc_LoadList tasks drive the dialog; every other code leaves isShow
                    // false and the message is ignored.
                    switch (atc) {
                        case sc_LoadList:
                            isShow = true;
                            break;
                    }
                    TraceUtility.traceData(verbose, TAG, "DIALOG_S_BACK.mAppAsyncTaskCode-END=" + atc.getCode());
                    TraceUtility.traceData(verbose, TAG, "DIALOG_S.isShow=" + isShow);
                    if (loadingHelper != null && isShow) {
                        // The rate dialog type gets a progress dialog with the large-data text;
                        // any other type, including an empty one, gets a plain waiting dialog.
                        if (strDialogType.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name())) {
                            loadingHelper.showProgressDialogForCode("", atc, getResources().getString(R.string.src_uti_msgLargeDataLoadWaiting), 0, 5);
                        } else {
                            loadingHelper.showDialog("", atc, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                        }
                    }
                }
                break;
                case 10102: { // loading dialog end
                    AppApiUtility.AppAsyncTaskCode atc = null;
                    if (bundle.containsKey("AsyncTask")) {
                        atc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    String strDialogType = "";
                    if (bundle.containsKey("AsyncDialogType")) {
                        strDialogType = bundle.getString("AsyncDialogType");
                    }
                    if (atc == null) {
                        atc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    boolean isShow = false;
                    TraceUtility.traceData(verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode-START=" + atc.getCode());
                    switch (atc) {
                        case sc_LoadList:{
                            isShow = true;
                        }
                        break;

                    }
                    TraceUtility.traceData(verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode-END=" + atc.getCode());
                    TraceUtility.traceData(verbose, TAG, "DIALOG_E.isShow=" + isShow);
                    // When a sc_LoadList task ends, its dialog is closed and refresh starts a new
                    // list load right away.
                    if (loadingHelper != null && isShow) {
                        if (strDialogType.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name())) {
                            // The rate is pushed to 100 before closing so the bar ends full.
                            loadingHelper.setRateForTask(atc, 100);
                            loadingHelper.closeRateDialogForTask(atc);
                        } else {
                            loadingHelper.closeDialogForTask(atc);
                        }
                        closeLoading();
                        refresh();
                    }
                }
                break;
                case 10103: { // loading dialog progress change
                    AppApiUtility.AppAsyncTaskCode atc = null;
                    if (bundle.containsKey("AsyncTask")) {
                        atc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (atc == null) {
                        atc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    int iRate = 0;
                    if (bundle.containsKey("AsyncDialogRate")) {
                        iRate = bundle.getInt("AsyncDialogRate");
                    }
                    String strMsg = "";
                    if (bundle.containsKey("BUNDLE_ADD_MSG")) {
                        strMsg = bundle.getString("BUNDLE_ADD_MSG");
                    }
                    boolean isShow = false;
                    TraceUtility.traceData(verbose, TAG, "MSG_SET_DIALOG_C_BACK.mAppAsyncTaskCode-START=" + atc.getCode());
                    switch (atc) {
                        case sc_LoadList:{
                            isShow = true;
                        }
                        break;

                    }
                    TraceUtility.traceData(verbose, TAG, "MSG_SET_DIALOG_C_BACK.mAppAsyncTaskCode-END=" + atc.getCode());
                    // Progress is applied only while loadingHelper is tracking a rate dialog;
                    // example: rate 40 with an extra message sets the bar to 40 and shows the
                    // large-data text followed by the message on a new line.
                    if (loadingHelper != null && loadingHelper.isRateTracking() && isShow) {
                        loadingHelper.setRateForTask(atc, iRate);
                        if (!isEmptyString(strMsg)) {
                            String msg = getResources().getString(R.string.src_uti_msgLargeDataLoadWaiting) + "\n" + strMsg;
                            loadingHelper.changeDialogMessage(msg);
                        }
                    }
                }
                break;
                case 10002: { // re-login result
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    // strMsg starts as AsyncErrMsg; status "0" records the login but keeps that
                    // message, so a non-empty AsyncErrMsg still leads to startLogin.
                    if (blnStatus) {
                        String strMsg = strErrMsg;
                        boolean blnIsOtherLogin = false;
                        InfoLoginApp itemLoginApp = InfoLoginApp.convStringToItem(strData);

                        if (itemLoginApp != null) {
                            if (isStringEqualsIgnoreCase(itemLoginApp.getStatus(), "0")) {

                                setLogin_SuccParam(itemLoginApp);
                                setCanAttachFileFlag(itemLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else if ( isStringEqualsIgnoreCase(itemLoginApp.getStatus(), "-2") ){
                                blnIsOtherLogin = true;
                                strMsg = isEmptyString(itemLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : itemLoginApp.getMsg();
                            } else {
                                strMsg = isEmptyString(itemLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : itemLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(verbose, TAG, "strMsg=" + strMsg);
                            // An unparseable reply always gets a message, so it always goes to
                            // startLogin.
                            strMsg = isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg;
                        }
                        TraceUtility.traceData(verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        if (!isEmptyString(strMsg)) {
                            startLogin(context, strMsg, blnIsOtherLogin, strData);
                            // Resetting the guard lets a later refresh send the list request
                            // again.
                            actionStatus = NowActionStatus.none;
                        } else {
                            // Reached only when status "0" came with an empty error message.
                            setIsRunReLogin(false);
                            switch (actionStatus) {
                                case none:
                                    break;

                                case qryLineAccountList:


                                    // Cleared before the call because loadAccountListFromServer
                                    // sends only while actionStatus is none.
                                    actionStatus = NowActionStatus.none;
                                    loadAccountListFromServer();

                                    break;

                            }
                        }
                    } else {
                        // A failed re-login call shows nothing and only clears the guard.
                        actionStatus = NowActionStatus.none;
                    }
                }
                break;
                case 16300: { // line account list result
                    // Cleared first so any non-"0" reply leaves no stale data for
                    // showLineAccountList.
                    lineAccountDataList = null;
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    String msg = strErrMsg;
                    InfoGetLineAccountList info;
                    // Reset up front; only the "-2" branch sets it again, which also suppresses
                    // the dialog and the list below.
                    actionStatus = NowActionStatus.none;
                    TraceUtility.traceData(verbose, TAG, "GetLineAccountList.strInfoGetLineAccountList=" + strData);
                    if (blnStatus) {
                        info = InfoGetLineAccountList.convStringToItem(strData);

                        if (info != null) {
                            TraceUtility.traceData(verbose, TAG, "GetLineAccountList.getStatus=" + info.getStatus());
                            // On status "0" msg still holds AsyncErrMsg, so the list is shown only
                            // when that is empty.
                            if (isStringEqualsIgnoreCase(info.getStatus() , "0")) {
                                lineAccountDataList = info.getData();
                              } else if ( isStringEqualsIgnoreCase(info.getStatus(),"-2") ){
                                actionStatus = NowActionStatus.qryLineAccountList;
                                // messageHandler is passed so the re-login reply can come back to
                                // the 10002 branch, which resends the query while
                                // qryLineAccountList is set.
                                reLoginBack(context, messageHandler);
                            } else {
                                msg = isEmptyString(info.getMsg()) ? getResources().getString(R.string.err_GetLineAccountList_default) : info.getMsg();
                            }
                        } else {
                            msg = getResources().getString(R.string.err_GetLineAccountList_default);
                        }
                    } else {
                        TraceUtility.traceData(verbose, TAG, "ErrMsg=" + strErrMsg);
                        msg = isEmptyString(msg) ? getResources().getString(R.string.err_GetLineAccountList_default) : msg;
                    }

                    // While a re-login is pending, neither a dialog nor the list is shown;
                    // example: status "7" with no server message shows the default list error.
                    if (actionStatus == NowActionStatus.none) {
                        if (!isEmptyString(msg)) {
                            dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), msg, false, AlertDialogHelper.MessageType.alert);

                        } else {
                            showLineAccountList();
                        }
                    }
                    // Runs for every reply, including the re-login case.
                    clearAllLoading();
                }
                break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csp_account_list);
        this.appMain = (AppMain) this.getApplicationContext();
        this.dialogHelper = new AlertDialogHelper(this);
        this.loadingHelper = new ProgressDialogHelper(this);
        intent = this.getIntent();
        extras = this.getIntent().getExtras();
        asyncTask = new AppAsyncTask(this, messageHandler);
        // Assigned before initData because refreshThread passes context to showLoading, and later
        // calls use it to open dialogs and the PDF screen.
        context = this;
        initHeadBar(headBarClickListener, R.string.csp_account_list_title, true, false);

        // Null on a fresh start; only a recreated activity has cached state to read.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // initItem, setView, setListener and initData must stay last and in this order: context,
        // asyncTask and both views are all set before initData starts the first load that uses
        // them.
        initItem();
        setView();
        setListener();
        initData();

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        TraceUtility.traceData(verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Always true, so getCacheData can tell on recreation that the activity was rebuilt from
        // saved state.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
    }

    @Override
    public void onResume(){
        TraceUtility.traceData(verbose, TAG + ".onResume", "onResume");
        // Called on every resume, before the base onResume, with the user's upw_expiry_days
        // permission value.
        showPwRemideDialog( getUserPermissionValue(ItemPermission.PermissionKey.upw_expiry_days) );
        super.onResume();
    }

    @Override
    public void onPause(){
        TraceUtility.traceData(verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy(){
        TraceUtility.traceData(verbose, TAG + ".onDestroy", "onDestroy");
        // The interrupt does not stop a load that is already running; asyncTask.setRelease is
        // called before the base onDestroy.
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        asyncTask.setRelease();
        super.onDestroy();
    }



}
