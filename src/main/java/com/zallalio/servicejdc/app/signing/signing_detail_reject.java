/*
 * Runs the screen where the user rejects a document back to an earlier signature node and gives a
 * reason. onCreate restores any cached state, then calls initItem, setView, setListener and
 * initData in that order. initItem builds the node choices from the cached document detail. The
 * Finish click checks both inputs, fills rejectParam and hands it to submitReject, which runs an
 * async task whose result comes back to messageHandler. If the server reports an expired session,
 * jobStatus stays at reject_forms, and the re-login result in the same handler resubmits that same
 * rejectParam. Reason phrases come from an aid list screen or from favorite buttons and are
 * inserted at the cursor.
 */
package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.zallalio.servicejdc.app.info.InfoRejectDoc;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemSignatures;
import com.zallalio.servicejdc.app.info.param.ParamRejectDoc;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.schedule_note_aidlist;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class signing_detail_reject extends AppBaseActivity {
    public static final String TAG = "signing_detail_reject";
    private AppMain appMain;
    private AppAsyncTask asyncTask;
    private AlertDialogHelper alertHelper;
    /**
     * Shows and closes the spinner for a given async task code, driven by handler messages 10101
     * and 10102.
     */
    private AppBaseActivity.ProgressDialogHelper loadingHelper;

    /**
     * Decoded in initItem from the cache entry "BUNDLE_DOC_DETAIL". Its signatures become the node
     * choices, and its latest version and delegate user fill each new rejectParam.
     */
    private InfoGetDocDetail docDetail;

    private Intent launchIntent;
    private Bundle launchExtras;
    /**
     * A new task is created on every submission in submitReject.
     */
    private AppAsyncTask.ProcFlowFormDataTask formDataTask;
    private Dialog dialog;

    /**
     * Raw list of ItemListData, one per signature of docDetail. Each key is the signature id as
     * text and each subject is a three-line label.
     */
    private List signatureNodes;
    /**
     * The reject request, filled step by step. initData creates it fresh unless it was restored
     * from the cache, and it is written back to the cache when the system releases the activity.
     */
    private ParamRejectDoc rejectParam;

    private LinearLayout nodeLayout;
    private EditText nodeEdit;
    private EditText reasonEdit;
    private Button finishButton;
    private Button cancelButton;
    private TextView reasonCountView;

    private ImageView aidButton;
    private HorizontalScrollView favoriteScroll;
    private LinearLayout favoriteLayout;
    private ImageView favoriteButton;
    private TextView emptyFavoriteView;

    /**
     * Set from the saved bundle. When true, initData restores the inputs from rejectParam instead
     * of building a new one; clearSystemReleaseCache resets it.
     */
    private boolean sysDestroyed = false;
    private String docId = "";
    private List aidList = null;

    //測試是否由清除鈕動作
    private boolean suppressClick = false;

    //工作向度
    public enum NowApiJobStatus {
        /**
         * Marks a reject request that is in flight or waiting on a re-login, so the login result
         * knows to resubmit.
         */
        reject_forms,
        none
    }
    private NowApiJobStatus jobStatus = NowApiJobStatus.none;


    /**
     * Every message carries its payload in a Bundle under the keys AsyncTask, AsyncStatus,
     * AsyncNoNetwork, AsyncErrMsg and AsyncData. msg.what selects the branch.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            switch (msg.what) {
                // Opens the spinner for the task code named under "AsyncTask". A missing key or an
                // unknown code falls back to tc_None.
                case 10101:
                    AppApiUtility.AppAsyncTaskCode sTaskCode = null;
                    String scode = "";
                    if (b.containsKey("AsyncTask")) {
                        scode = b.getString("AsyncTask");
                        sTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(scode);
                    }
                    if (sTaskCode == null)
                        sTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" +  scode);
                    if (loadingHelper != null) {
                        loadingHelper.showDialog("",
                                sTaskCode,
                                getResources().getString(R.string.src_uti_msgLoadWaiting),
                                ProgressDialog.STYLE_SPINNER);
                    }
                    break;
                // Closes the spinner for the task code, so the close must carry the same code that
                // opened it.
                case 10102:
                    AppApiUtility.AppAsyncTaskCode tc = null;
                    String ecode = "";
                    if (b.containsKey("AsyncTask")) {
                        tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    if (tc == null)
                        tc = AppApiUtility.AppAsyncTaskCode.tc_None;

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" +  ecode);
                    if (loadingHelper != null) {
                        loadingHelper.closeDialogForTask(tc);
                    }

                    break;
                // Handles the re-login result. An empty strMsg afterwards counts as success and
                // may trigger a resubmit; any message goes to startLogin instead.
                case 10002:
                    boolean blnStatusLogin = b.getBoolean("AsyncStatus");
                    boolean blnIsNoNetroWork= b.getBoolean("AsyncNoNetwork");
                    boolean blnIsOtherLogin = false;
                    String strMsg = b.getString("AsyncErrMsg");
                    String strData = b.getString("AsyncData");
                    // The re-login flag is cleared before any branch, so a new re-login can start
                    // whatever the outcome.
                    setIsRunReLogin(false);
                    if (blnStatusLogin) {
                        //登入成功, 更新 SessionTicket , SessionKey
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (infoLoginApp != null) {
                            // Status "0" keeps strMsg as received and stores the new session
                            // values. Any other status replaces strMsg with the server message or
                            // a default. Status "-2" also marks a login from elsewhere.
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                //更新登入 Key, Ticket 值
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                    //=-2 遠端登入
                                    blnIsOtherLogin = true;
                                }
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                            if (strMsg.equalsIgnoreCase(""))
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"blnIsOtherLogin=" +  blnIsOtherLogin);
                    // For example, after a "0" login with no error text, a pending reject is sent
                    // again with showProgress false, so no second progress dialog is opened. With
                    // nothing pending, the loading display is simply closed.
                    if (isEmptyString(strMsg)) {
                        switch (jobStatus) {
                            case reject_forms:
                                submitReject(rejectParam, false);
                                break;
                            default:
                                closeLoading();
                                break;
                        }
                    } else {
                        startLogin(signing_detail_reject.this, strMsg, blnIsOtherLogin, strData);
                    }

                    break;
                // Handles the reject result. An empty strFormDataErrMsg at the end means success.
                case 11005:

                    AppApiUtility.AppAsyncTaskCode tcFormDataE = AppApiUtility.AppAsyncTaskCode.tc_RejectDoc;
                    boolean strFormDataStatus = b.getBoolean("AsyncStatus");
                    boolean strFormDataErrNetwork = b.getBoolean("AsyncNoNetwork");
                    String strFormDataErrMsg = b.getString("AsyncErrMsg");
                    //執行成功的 JSON string
                    String strFormDataJson = b.getString("AsyncData");
                    // jobStatus is reset first and only set back to reject_forms for status "-2".
                    // That skips the closing block below and leaves loading in place while
                    // re-login and resubmission run.
                    jobStatus = NowApiJobStatus.none;
                    if (strFormDataStatus) {
                        InfoRejectDoc infoRejectDoc = InfoRejectDoc.convStringToItem(strFormDataJson);
                        if (infoRejectDoc != null) {
                            if (!infoRejectDoc.getStatus().equalsIgnoreCase("0")) {
                                //非 0 識別為錯誤
                                if (infoRejectDoc.getStatus().equalsIgnoreCase("-2")) {
                                    //識別當 session 過期重新登入
                                    jobStatus = NowApiJobStatus.reject_forms;
                                    reLoginBack(signing_detail_reject.this, messageHandler);

                                } else {
                                    // Any nonzero status other than "-2" is an error, shown with
                                    // the server message or, if that is blank, the default reject
                                    // error text.
                                    strFormDataErrMsg = infoRejectDoc.getMsg().equalsIgnoreCase("") ?
                                            getResources().getString(tcFormDataE.getErrMsg()) : infoRejectDoc.getMsg();
                                }
                            }
                        } else {
                            // An unparsable response is also reported as an error.
                            strFormDataErrMsg =
                                    getResources().getString(tcFormDataE.getErrMsg());
                        }

                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"ErrMsg=" +  strFormDataErrMsg);
                        if (strFormDataErrMsg.equalsIgnoreCase("")) {
                            strFormDataErrMsg =
                                    getResources().getString(tcFormDataE.getErrMsg());
                        }
                    }
                    // Reached only when no re-login is pending. It closes loading, then either
                    // shows the error dialog or, on success, shows a toast and returns.
                    if (jobStatus == NowApiJobStatus.none) {
                        closeLoading();
                        if (!strFormDataErrMsg.equalsIgnoreCase("")) {
                            alertHelper.showMessageDialog(
                                    getResources()
                                            .getString(R.string.dlg_ErrorTitle),
                                    strFormDataErrMsg, false,
                                    AlertDialogHelper.MessageType.alert);

                        } else {
                            //修改成功
                            showToast(getResources().getString(R.string.sign_detail_reject_msg_success), Gravity.BOTTOM);
                            if(dialog!=null)
                            {
                                dialog.dismiss();
                                dialog = null;
                            }
                            rejectParam = null;
                            // Passing true sets ACT_SING_REJECT as the result on the launch intent
                            // before finishing.
                            goBack(true);

                        }
                    }

                    break;
            }
        }
    };

    /**
     * Runs on the UI thread. jobStatus is set before the task starts, so a later session expiry
     * resubmits this same param. The param is serialized into the single string argument of the
     * task, and the placeholder "1" is overwritten at once.
     */
    private void submitReject(final ParamRejectDoc param, final boolean showProgress) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (showProgress) {
                    showLoading(signing_detail_reject.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                }
                jobStatus = NowApiJobStatus.reject_forms;
                formDataTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_RejectDoc);
                String[] strArr = new String[]{"1"};
                strArr[0] = ParamRejectDoc.convItemToString(param);
                formDataTask.execute(strArr);
            }
        });
    }

    /**
     * 按下名單按鈕
     * @param activity 輸入自己
     * @param view 按下的物件
     * @param signatureNodes List< ItemListData>
     */
    private void showRejectList(Context activity, EditText view, List signatureNodes) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showRejectList", "Start");
        String title = getResources().getString(R.string.dlg_select_title);
        // With no signatures there is nothing to choose from, so a toast is shown and no dialog
        // opens.
        if (signatureNodes == null || signatureNodes.size() == 0) {
            String strMsg = getResources().getString(R.string.sign_detail_reject_msg_node_none);
            showToast(strMsg, Gravity.BOTTOM);
            return;
        }
        DialogFactory factory = new DialogFactory();
        factory.createSelectDialog(activity, title, signatureNodes, view, true , true , 3 , true).show();
    }

    /**
     * 清除此 Activity 在系統資源回收時所儲存在 AppMain 之資料
     * 即在系統回收之時儲存在 AppMain 類別資料
     */
    private void clearSystemReleaseCache() {
        // Called at the end of initData, after the restore is done. It removes this screen's
        // cached entries so a later normal start does not pick up stale values.
        sysDestroyed = false; //清除系統回收的註記
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    @Override
    protected boolean handleBackPressed() {

        // The back key acts like Cancel: it finishes without setting a result.
        goBack(false);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", (String.valueOf(requestCode)));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", (String.valueOf(resultCode)));
        // The switch is on resultCode, not requestCode.
        switch (resultCode) {
            // After a re-login, initData runs again. Because sysDestroyed is already false by
            // then, it builds a new rejectParam and reselects the last node, while the reason text
            // stays as typed.
            case 996:
                //重新登入後再提交

                setTimerJob(false);

                initData();
                break;
            // Aid text is inserted at the reason cursor, and favorites are rebuilt only if the aid
            // screen reports a change.
            case 103:
                //回傳 aid 之內容
                if (data.hasExtra("aid_value")) {
                    String sAidText = data.getStringExtra("aid_value");
                    setContentText(sAidText);
                }
                //回傳 aid 最愛之布林值
                if (data.hasExtra("aid_favorite_change")) {
                    if (data.getBooleanExtra("aid_favorite_change", false)) {
                        setAidFavoriteData();
                    }
                }
                break;
            // Rebuilds only the favorites; no text is inserted.
            case 109:
                if (data.hasExtra("aid_favorite_change")) {
                    if (data.getBooleanExtra("aid_favorite_change", false)) {
                        setAidFavoriteData();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signing_detail_reject);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        initHeadBar(clickListener, R.string.sign_detail_reject_title, false, false);

        appMain = (AppMain) getApplicationContext();
        asyncTask = new AppAsyncTask(this, messageHandler);
        alertHelper = new AlertDialogHelper(this);
        loadingHelper = new AppBaseActivity.ProgressDialogHelper(this);
        //回傳至主頁是否要重整
        launchIntent = getIntent();
        launchExtras = getIntent().getExtras();
        // This restore must come first: it sets sysDestroyed and rejectParam, which initData
        // reads. initItem then rebuilds signatureNodes from docDetail, replacing any list restored
        // here.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        //取值
        initItem();

        //設定主畫面
        setView();

        //設定相關的事件
        setListener();

        //初始相關物件
        initData();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // Releases the async helper so that it is done with this activity before the activity is
        // torn down.
        asyncTask.setRelease();
        super.onDestroy();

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
    public void onSaveInstanceState(Bundle saveData) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        //加入在系統回收之時儲存在 AppMain 類別資料
        saveData.putBoolean("BUNDLE_IsSysDestroy", true);
        saveCacheWhenSystemRelease();
        super.onSaveInstanceState(saveData);
    }


    //-------------


    private void initData() {
        // Rebuilds the favorites and resets the counter to "0/max". The reason watcher updates the
        // counter from then on.
        setAidFavoriteData();
        reasonCountView.setText("0/" + getResources().getInteger(R.integer.signing_detail_reject_edtReason_MaxLen));


        // The default choice is the last signature; with 3 signatures, index 2 is selected. The
        // node is kept in the tag R.id.tag_Signle, which Finish and saveCacheWhenSystemRelease
        // read.
        if (signatureNodes != null && signatureNodes.size() > 0) {
            //預設是最後一個
            int intIndex = signatureNodes.size() - 1;
            nodeEdit.setTag(R.id.tag_Signle, signatureNodes.get(intIndex));
            nodeEdit.setText(((ItemListData) signatureNodes.get(intIndex)).getSubject());

        }

        //當被系統回收時
        if (sysDestroyed) {
            if (rejectParam != null) {
                String bpm = "";
                // The id -1 means no node was chosen when the state was saved. Otherwise, a saved
                // id of 57 becomes "57" and is compared with each node key, and the first match
                // replaces the default choice.
                if (rejectParam.getBpm_signature_id() != -1 && signatureNodes != null) {
                    bpm = String.valueOf(rejectParam.getBpm_signature_id());
                    for (int i = 0; i < signatureNodes.size(); i++) {
                        if (bpm.equalsIgnoreCase(((ItemListData) signatureNodes.get(i)).getKey())) {
                            nodeEdit.setTag(R.id.tag_Signle, signatureNodes.get(i));
                            nodeEdit.setText(((ItemListData) signatureNodes.get(i)).getSubject());
                            break;
                        }
                    }


                }
                reasonEdit.setText(rejectParam.getComment());

            }
        } else {
            // A fresh request carries the document id and docDetail's version and delegate. The
            // node and the reason are added on Finish.
            rejectParam = new ParamRejectDoc();
            rejectParam.setId(docId);

            rejectParam.setLatest_version(docDetail.getLatest_version());

            rejectParam.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());

        }


        //---------------------------------------------------------------------------
        //清除系統釋放時寫入的資料
        clearSystemReleaseCache();
    }

    private void initItem() {
        // A cache entry "BUNDLE_DOC_DETAIL" must be present, because the loop below dereferences
        // docDetail. If several entries match, the last one wins.
        List<ItemAppTransation> cacheData = appMain.getCacheDataByType(TAG, false, iActivityLevel);
        for (ItemAppTransation entrance : cacheData) {
            if (entrance.getTid().equalsIgnoreCase("BUNDLE_DOC_DETAIL")) {
                //初始物件
                docDetail = InfoGetDocDetail.convStringToItem(entrance.getTdata());
            }
        }
        docId = "";
        if (launchExtras != null && launchExtras.containsKey("BUNDLE_DATA_ID")) {
            docId = launchExtras.getString("BUNDLE_DATA_ID");
        }

        //----------------------------

        signatureNodes = new ArrayList();
        for (int i = 0; i < docDetail.getSignatures().size(); i++) {
            ItemListData data = new ItemListData();
            data.setKey(String.valueOf(docDetail.getSignatures().get(i).getBpm_signature_id()));
            // The label is the signature time, then the node name in brackets, then the user, each
            // on its own line. It serves as both the subject and the shown data.
            String showData = docDetail.getSignatures().get(i).getDttm() + "\n" + "[" + docDetail.getSignatures().get(i).getCompleted_node_name() + "] " + "\n" + docDetail.getSignatures().get(i).getUser();
            data.setSubject(showData);
            data.setShowData(showData);
            data.setIsSelect(false);
            signatureNodes.add(data);
        }


    }

    /**
     * Copies the current inputs into rejectParam, using the id of the chosen node or -1, then
     * caches it together with the node list. The ids "DataListItem" and "ParamRejectDoc" must
     * match the ones getCacheData reads.
     */
    private void saveCacheWhenSystemRelease() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
        if (nodeEdit.getTag(R.id.tag_Signle) != null) {
            ItemListData oldListData = (ItemListData) nodeEdit.getTag(R.id.tag_Signle);
            String strId = oldListData.getKey();
            // Keys come from int signature ids, so Integer.valueOf parses them back.
            rejectParam.setBpm_signature_id(Integer.valueOf(strId));
        }else
        {
            rejectParam.setBpm_signature_id(-1);
        }
        //多行文字存置
        rejectParam.setComment(reasonEdit.getText().toString());

        List listTran = new ArrayList<>();
        listTran.add(appMain.createTransaction("DataListItem", ItemListData.convListToString(this.signatureNodes)));
        listTran.add(appMain.createTransaction("ParamRejectDoc", ParamRejectDoc.convItemToString(this.rejectParam)));
        appMain.saveCacheDataByType(
                TAG,
                listTran,
                true, iActivityLevel);


    }


    /**
     * Reads this screen's cached entries and restores the node list and the reject request from
     * them. Entries with other ids are ignored.
     */
    private void getCacheData(Bundle savedBundle) {
        if (savedBundle.containsKey("BUNDLE_IsSysDestroy")) {
            sysDestroyed = savedBundle.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + sysDestroyed);
        }
        //---------------------------------------------------------------------------
        //取得儲存於 AppMain 類別寫入的資料
        List<ItemAppTransation> itemAppTransations = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation entriance : itemAppTransations) {
            String tData = entriance.getTdata();

            if (entriance.getTid().equalsIgnoreCase("DataListItem")) {
                signatureNodes = ItemListData.convStringToList(tData);
            } else if (entriance.getTid().equalsIgnoreCase("ParamRejectDoc")) {
                rejectParam = ParamRejectDoc.convStringToItem(tData);
            }
        }

    }


    /**
     * All these views share clickListener, which routes on the view id.
     */
    private void setListener() {
        nodeEdit.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        aidButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
    }

    private void setView() {

        nodeLayout = (LinearLayout) findViewById(R.id.signing_detail_reject_llNode);
        nodeEdit = (EditText) findViewById(R.id.signing_detail_reject_edtNode);
        reasonEdit = (EditText) findViewById(R.id.signing_detail_reject_edtReason);

        finishButton = (Button) findViewById(R.id.signing_detail_reject_btnFinish);
        cancelButton = (Button) findViewById(R.id.signing_detail_reject_btnCancel);

        reasonCountView = (TextView) findViewById(R.id.signing_detail_reject_tvReasonCount);
        aidButton = (ImageView) findViewById(R.id.signing_detail_reject_ivAid);
        favoriteScroll = (HorizontalScrollView) findViewById(R.id.signing_detail_reject_hsvFavorite);
        favoriteLayout = (LinearLayout) findViewById(R.id.signing_detail_reject_llFavorite);
        favoriteButton = (ImageView) findViewById(R.id.signing_detail_reject_ivFavorite);

        emptyFavoriteView = (TextView) findViewById(R.id.signing_detail_reject_tvFavoriteIsEmpty);


        // Both fields get the clear icon, but only the reason field gets a length counter.
        setClearButton(nodeEdit, null);
        setClearButton(reasonEdit, reasonCountView);

    }

    /**
     * Tapping the right-hand drawable clears the field. The touch returns false so the EditText
     * still handles it, and suppressClick makes clickListener ignore the click that follows.
     * Clearing the node field also drops the chosen node, so Finish will report it missing.
     */
    private void setClearButton(final EditText editText, final TextView countTextView) {

        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = (EditText) v;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (et.getCompoundDrawables()[2] != null) {
                        // For example, a width of 400 with 60 of total right padding makes only x
                        // values between 340 and 400 count as the clear icon.
                        if (event.getX() > (et.getWidth() - et.getTotalPaddingRight()) && (event.getX() < ((et.getWidth())))) {

                            suppressClick = true;
                            et.setText("");

                            if (v.getId() == R.id.signing_detail_reject_edtNode) {
                                et.setTag(R.id.tag_Signle, null);
                            }
                        }
                    }
                }

                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //called after the text is changed
            @Override
            public void afterTextChanged(Editable s) {

                // The icon shows only while the field has text. The existing right drawable is
                // reused, or bi5_blue if there is none. Bounds must be set because
                // setCompoundDrawables does not size the drawable itself.
                if (editText.isEnabled()) {
                    Drawable x2 = editText.getCompoundDrawables()[2];
                    if (x2 == null) {
                        x2 = getResources().getDrawable(R.drawable.bi5_blue);
                    }

                    x2.setBounds(0, 0, x2.getIntrinsicWidth(), x2.getIntrinsicHeight());

                    Drawable newDraw;
                    if (s.length() > 0) {
                        newDraw = x2;
                    } else {
                        newDraw = null;
                    }

                    editText.setCompoundDrawables(editText.getCompoundDrawables()[0],
                            editText.getCompoundDrawables()[1],
                            newDraw,
                            editText.getCompoundDrawables()[3]);
                }
                // Only the reason field updates the counter; for example, 12 characters shows
                // "12/" followed by the max length resource.
                if (editText.getId() == R.id.signing_detail_reject_edtReason) {
                    if (countTextView != null) {
                        String strLen = String.valueOf(s.length()) + "/" + getResources().getInteger(R.integer.signing_detail_reject_edtReason_MaxLen);
                        countTextView.setText(strLen);

                    }
                }
            }
        });

    }


    /**
     * Reloads the sign_reject aids from the local database and rebuilds the favorite buttons from
     * scratch. An empty or null result hides the scroller and shows the empty label.
     */
    private void setAidFavoriteData() {

        aidList = AppUtility.baseDBHelper.getAidListByType(ItemAid.eAidType.sign_reject);
        //清空
        favoriteLayout.removeAllViews();
        //再重整產生
        if (aidList != null && aidList.size() > 0) {
            favoriteScroll.setVisibility(View.VISIBLE);
            emptyFavoriteView.setVisibility(View.GONE);
            for (int i = 0; i < aidList.size(); i++) {

                View view = createAidFavoriteButton((ItemAid) aidList.get(i));
                favoriteLayout.addView(view);
            }

        } else {
            favoriteScroll.setVisibility(View.GONE);
            emptyFavoriteView.setVisibility(View.VISIBLE);
        }

    }

    //建立最愛的按鈕
    private View createAidFavoriteButton(ItemAid itemData) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View childView = inflater.inflate(R.layout.fragment_aid_favorite_button,
                null, false);

        Button btnMain = (Button) childView
                .findViewById(R.id.fragment_aid_favorite_button_btnMain);
        btnMain.setText(itemData.getAidDesc());
        // The description is kept in the tag, and the click inserts that value into the reason.
        btnMain.setTag(R.id.tag_aid_item, itemData.getAidDesc());
        btnMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "v.id=" + v.getId());
                String sContentText = (String) v.getTag(R.id.tag_aid_item);
                if (sContentText != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sContentText=" + sContentText);
                    setContentText(sContentText);
                }

            }

        });
        return childView;
    }

    /**
     * Opens the aid list for the sign_reject type. The screen's result comes back through
     * onActivityResult with codes 103 or 109.
     */
    private void showAid() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("aid_type", ItemAid.eAidType.sign_reject.name());

        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_aidlist.class);
        this.startActivityForResult(intent, AppConfig.ID_SCHEDULE_NOTE_AID);
    }

    /**
     * 設定 Aid 按鍵輸入之內容 ,
     * 游標位置有效時插入, 否則加在結尾
     */
    private void setContentText(String sText) {
        // getSelectionStart is -1 when there is no cursor, so the text is appended. With "abc" and
        // the cursor at 1, inserting "X" gives "aXbc". A cursor at 3, the end, also appends.
        int index = reasonEdit.getSelectionStart();
        Editable editable = reasonEdit.getEditableText();
        if (index < 0 || index >= editable.length()) {
            editable.append(sText);
        } else {
            editable.insert(index, sText);
        }
    }

    /**
     * Hides the keyboard first. Only a true argument sets a result, which tells the caller the
     * reject succeeded.
     */
    public void goBack(boolean blnSave) {
        hideSoftInputWindow();
        if (blnSave) {
            setResult(AppConfig.ACT_SING_REJECT, launchIntent);
        }
        finish();//通知本Activity結束

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clicks that come too soon after the last one on the same view are dropped.
            if (!isClickOverCheckTime(new Date().getTime(), v.getId())) {
                return;
            }

            //清除鈕會先被按下此時先返回
            if (suppressClick) {
                suppressClick = false;
                return;
            }

            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack(false);
                    break;
                case R.id.signing_detail_reject_btnCancel:
                    goBack(false);
                    break;
                // A node and a non-blank reason are both required. The reason is stored untrimmed,
                // and the id is written into rejectParam even if validation then fails.
                case R.id.signing_detail_reject_btnFinish:
                    //須選擇節點及輸入原因
                    String sNodeMsg = "";
                    String sReasonMsg = "";
                    // Item 轉換
                    ItemListData oldListData = (ItemListData) nodeEdit.getTag(R.id.tag_Signle);
                    String value = oldListData != null ? oldListData.getKey() : "";
                    if (value.equalsIgnoreCase("")) {
                        sNodeMsg = getResources().getString(R.string.sign_detail_reject_msg_node_empty);
                    } else {
                        rejectParam.setBpm_signature_id(Integer.valueOf(value));
                    }

                    value = reasonEdit.getText().toString();
                    if (!value.trim().equalsIgnoreCase("")) {
                        rejectParam.setComment(value);
                    } else {
                        sReasonMsg = getResources().getString(R.string.sign_detail_reject_msg_reason_empty);
                    }

                    //檢查是否有必要填寫

                    if (!sNodeMsg.equalsIgnoreCase("")
                            || !sReasonMsg.equalsIgnoreCase("")) {

                        // If both are missing, the two messages appear on two lines of one toast.
                        // Otherwise only the missing one is shown.
                        if (sNodeMsg.equalsIgnoreCase("")) {
                            value = sReasonMsg;
                        } else if (sReasonMsg.equalsIgnoreCase("")) {
                            value = sNodeMsg;
                        } else {
                            value = sNodeMsg + "\n" + sReasonMsg;
                        }
                        showToast(value, Gravity.CENTER);
                    } else {
                        submitReject(rejectParam, true);
                    }


                    break;

                // The keyboard is hidden and then the node picker opens.
                case R.id.signing_detail_reject_edtNode:
                    hideSoftInputWindow(signing_detail_reject.this,v);
                    if (!suppressClick) {
                        showRejectList(signing_detail_reject.this, (EditText) v, signatureNodes);
                    }
                    break;
                //按下拒絕原因按鍵
                case R.id.signing_detail_reject_ivAid:
                case R.id.signing_detail_reject_ivFavorite:
                    showAid();
                    break;
                default:
                    break;
            }
            // Reset after every handled click, so a stale flag cannot swallow the next one.
            suppressClick = false;

        }
    };
}
