/*
 * Shows the forms assigned to one job as a list split into a not-sent group and a sent group, and
 * opens each form for filling or for preview. When online, an async task fetches the job's reply
 * records from the server; the result comes back through the handler into mServerSentForms, and
 * loadData then merges it with the job's assigned form ids. When offline, that cache is cleared
 * and locally stored upload records decide which forms count as sent. A broadcast receiver,
 * activity results and onResume re-run this reload.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetFormDataListByJob;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemImmediateFormList;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class schedule_detail_form_list_immediate extends AppBaseActivity {
    private static final String TAG = schedule_detail_form_list_immediate.class.getSimpleName();
    /**
     * Intent extra key for the job serial read by parseIntent; mJobData is looked up only when
     * this value is non-empty.
     */
    public static final String EXTRA_JOB_SN = "job_sn";

    private Context mContext;
    private Activity mActivity;
    private AlertDialogHelper alertDialogHelper;
    private AppMain appMain;
    private AppAsyncTask appAsyncTask;

    private ListView lvFormList;
    private schedule_detail_form_list_immediate_Adapter mAdapter;
    private String mJobSn = "";
    private ItemJobsInfo mJobData;

    /**
     * Reply records from the server for this job. Only a successful list callback replaces this
     * list; it is cleared whenever the device is found offline, so loadData falls back to local
     * upload records.
     */
    private List<ItemReplyFormData> mServerSentForms = new ArrayList<>();
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
    private AppAsyncTask.GetFormDataListByJobTask getFormDataListByJobTask;
    /**
     * Keeps the last reply-id request so the re-login callback can send the same request again
     * without the list row.
     */
    private ItemGetFormDataByReplyID pendingReplyRequest;
    /**
     * Guards onDestroy so the receiver is unregistered only if it was registered, and only once.
     */
    private boolean isConnectivityReceiverRegistered;
    /**
     * Last seen connectivity state; the receiver compares against it so repeated broadcasts with
     * no real change do nothing.
     */
    private boolean isNetworkConnected;

    // 網路狀態與表單送出刷新監聽
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            // The job is read again from the database before reloading, because sending a form can
            // change the job's stored form data.
            if ("FormSendRefresh".equals(intent.getAction())) {
                mJobData = AppUtility.baseDBHelper.getJobInfo2(mJobSn);
                reloadDataForCurrentNetwork(true);
                return;
            }

            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;

            boolean currentState = McpUtility.chk3G_WifiIsConnect(mContext);
            // Only a change of state triggers work: two connectivity broadcasts in a row that both
            // report connected run the server refresh once, not twice.
            if (isNetworkConnected == currentState) return;
            isNetworkConnected = currentState;
            if (isNetworkConnected) {
                refreshSentFormsFromServer();
            } else {
                // Offline, the server cache is dropped so that loadData builds the sent group from
                // local upload records instead.
                mServerSentForms.clear();
                loadData(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_detail_flow_list);
        mContext = this;
        mActivity = this;
        appMain = (AppMain) getApplicationContext();
        // Passes this activity's handler to the task factory, so task results arrive as messages
        // 10058 and 10059 in handleMessage.
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);

        // Order matters: loadData needs lvFormList from initViews and mJobData from parseIntent.
        // The network state is stored before the receiver is registered, so a first broadcast
        // reporting the same state is ignored.
        initViews();
        parseIntent();
        isNetworkConnected = McpUtility.chk3G_WifiIsConnect(mContext);
        registerConnectivityReceiver();
        // Passing false makes an offline first load create a new adapter. An online first load
        // waits for the server callback instead.
        reloadDataForCurrentNetwork(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 返回此頁時，若離線則以本地資料重新載入
        if (mAdapter != null) {
            // 如果離線，清除伺服器資料快取
            if (!McpUtility.chk3G_WifiIsConnect(mContext)) {
                mServerSentForms.clear();
                loadData(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 108 reads the job again and reloads for the current network, which may mean a
        // server request. Result 107 reads the job again but rebuilds the list only from data
        // already held, with no server call.
        if (resultCode == 108) {
            mJobData = AppUtility.baseDBHelper.getJobInfo2(mJobSn);
            reloadDataForCurrentNetwork(true);
        } else if (resultCode == 107) {
            mJobData = AppUtility.baseDBHelper.getJobInfo2(mJobSn);
            loadData(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and cancels any running server requests before the activity
        // goes away.
        if (isConnectivityReceiverRegistered) {
            unregisterReceiver(mConnectivityReceiver);
            isConnectivityReceiverRegistered = false;
        }
        if (getFormDataListByJobTask != null) getFormDataListByJobTask.cancel(true);
        if (getFormDataByReplyIDTask != null) getFormDataByReplyIDTask.cancel(true);
        super.onDestroy();
    }

    private void initViews() {
        initHeadBar(objectClickListener, R.string.schedule_jobadd_job_form_title, true, false);

        lvFormList = (ListView) findViewById(R.id.schedule_detail_flow_lvData);
        lvFormList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter == null) return;
                ItemImmediateFormList item = (ItemImmediateFormList) mAdapter.getItem(position);
                if (item == null) return;
                // Header rows expand or collapse their group instead of opening a form.
                if (item.isGroupHeader()) {
                    mAdapter.toggleGroup(position);
                    return;
                }
                handleFormItemClick(item);
            }
        });
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        mJobSn = intent.getStringExtra(EXTRA_JOB_SN);
        if (isEmptyString(mJobSn)) return;
        mJobData = AppUtility.baseDBHelper.getJobInfo2(mJobSn);
    }

    /**
     * Online, the list is rebuilt later by the server callback, so isReload matters only on the
     * offline path, where the list is rebuilt at once.
     */
    private void reloadDataForCurrentNetwork(boolean isReload) {
        isNetworkConnected = McpUtility.chk3G_WifiIsConnect(mContext);
        if (isNetworkConnected) {
            refreshSentFormsFromServer();
            return;
        }
        mServerSentForms.clear();
        loadData(isReload);
    }

    private void refreshSentFormsFromServer() {
        // Returns without any message when there is no job serial or no network, so the list stays
        // as it was.
        if (isEmptyString(mJobSn) || !McpUtility.chk3G_WifiIsConnect(mContext)) return;
        // Skips when a list request is already running. For example, a receiver broadcast and an
        // activity result arriving together would otherwise start two requests and two loading
        // dialogs.
        if (getFormDataListByJobTask != null && getFormDataListByJobTask.getStatus() == AsyncTask.Status.RUNNING) return;
        showLoading(this, LoadingMessage.msgQueryWaiting, false, null);
        getFormDataListByJobTask = appAsyncTask.createGetFormDataListByJobTask(AppAsyncTask.emProcessDialogType.none);
        getFormDataListByJobTask.execute(mJobSn, "1");
    }

    private void loadData(boolean isReload) {
        // Without job data there is nothing to list, so the user sees a toast and the activity
        // closes.
        if (mJobData == null) {
            Toast.makeText(mContext, R.string.schedule_Detail_msg_change_job_time_jobempty, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        List<ItemImmediateFormList> allItems = new ArrayList<>();
        List<ItemImmediateFormList> notSendItems = new ArrayList<>();
        List<ItemImmediateFormList> sendItems = new ArrayList<>();

        // Online, local upload records are ignored and only the server list marks forms as sent.
        // Offline, mServerSentForms is empty, so only local records count.
        HashMap<String, ItemJobFormsUploaded> uploadedFormMap = isNetworkConnected ? new HashMap<>() : buildUploadedMap();
        HashMap<String, ItemReplyFormData> sentFormMap = buildServerSentMap();

        // Each assigned form that has not been removed becomes exactly one row, in the order of
        // the job's form array.
        for (String formId : getAssignedFormIds()) {
            ItemImmediateFormList item = new ItemImmediateFormList();
            item.setFormId(formId);
            item.setFormName(getJobFormName(formId));

            ItemReplyFormData sentForm = sentFormMap.get(formId);
            ItemJobFormsUploaded uploadedForm = uploadedFormMap.get(formId);

            // A form found in neither map is not sent, and its filled flag comes from the locally
            // saved copy of that form.
            if (sentForm == null && uploadedForm == null) {
                item.setSubmitted(false);
                item.setFilled(isFormFilled(AppUtility.baseDBHelper.findJobForm(mJobSn, formId)));
                notSendItems.add(item);
                continue;
            }

            item.setSubmitted(true);
            // When both maps hold the form, the server record wins and supplies the reply id,
            // time, user, name and list info. The local record supplies only a reply id.
            if (sentForm != null) {
                item.setFormReplyId(sentForm.getReply_id());
                item.setReplyTime(sentForm.getReply_dttm());
                item.setReplyUserName(sentForm.getReply_user_name());
                // A non-empty server form name replaces the local name or id set above.
                if (!isEmptyString(sentForm.getForm_name())) {
                    item.setFormName(sentForm.getForm_name());
                }
                item.setLstListInfos(sentForm.getList_infos());
            } else {
                item.setFormReplyId(uploadedForm.getForm_reply_id());
            }
            sendItems.add(item);
        }

        // The not-sent group comes first and the sent group second, and an empty group gets no
        // header. For example, with forms A, B and C and only B on the server, the rows are:
        // not-sent header (2), A, C, sent header (1), B.
        addGroup(allItems, notSendItems, R.string.schedule_detail_flow_list_notSend, true);

        addGroup(allItems, sendItems, R.string.schedule_detail_flow_list_send, true);

        // A new adapter is made on the first load or when isReload is false. Otherwise the
        // existing adapter is given the new rows.
        if ((mAdapter == null) || (!isReload)) {
            mAdapter = new schedule_detail_form_list_immediate_Adapter(mContext, allItems);
            lvFormList.setAdapter(mAdapter);
        } else {
            mAdapter.updateData(allItems);
        }
    }

    /**
     * Adds a header row that carries the group's title and child count, then the children right
     * after it. The click handler and toggleGroup rely on this layout.
     */
    private void addGroup(List<ItemImmediateFormList> allItems, List<ItemImmediateFormList> children, int titleRes, boolean expanded) {
        if (children.isEmpty()) return;
        ItemImmediateFormList header = new ItemImmediateFormList();
        header.setGroupHeader(true);
        header.setGroupName(getString(titleRes));
        header.setGroupCount(children.size());
        header.setGroupExpanded(expanded);
        allItems.add(header);
        allItems.addAll(children);
    }

    private List<String> getAssignedFormIds() {
        List<String> formIds = new ArrayList<>();
        // No form array means an empty list, which leaves both groups empty.
        JSONArray jsonFormIds = mJobData.getJob_forms();
        if (jsonFormIds == null) return formIds;
        for (int i = 0; i < jsonFormIds.length(); i++) {
            try {
                String formId = jsonFormIds.getString(i);
                // Forms that the database marks as removed for this job are left out of the list.
                if (AppUtility.baseDBHelper.hasRemovedForm(mJobSn, formId)) continue;
                formIds.add(formId);
            } catch (JSONException ignored) {}
        }
        return formIds;
    }

    private String getJobFormName(String formId) {
        String formName = AppUtility.baseDBHelper.getFormName(formId);
        // Falls back to the form id when the database has no name, so a row never shows a blank
        // title.
        return isEmptyString(formName) ? formId : formName;
    }

    /** 本地表單是否已填寫（已完成、待同步或同步中） */
    private boolean isFormFilled(ItemJobForm form) {
        // No local copy of the form means it has not been filled.
        if (form == null) return false;
        return "Y".equalsIgnoreCase(form.getIsFinish())
                || BaseDBSettings.FormsDataAppStatus.Wait.getCode().equalsIgnoreCase(form.getApp_status())
                || BaseDBSettings.FormsDataAppStatus.Sync.getCode().equalsIgnoreCase(form.getApp_status());
    }

    private HashMap<String, ItemJobFormsUploaded> buildUploadedMap() {
        HashMap<String, ItemJobFormsUploaded> uploadedFormMap = new HashMap<>();
        List<ItemJobFormsUploaded> uploadedForms = AppUtility.baseDBHelper.getJobFormsUploaded(mJobSn);
        // The database list is preferred, and the job's embedded upload list is used only when the
        // database returns null or an empty list.
        if (uploadedForms == null || uploadedForms.isEmpty()) {
            uploadedForms = mJobData.getJob_forms_uploaded();
        }
        if (uploadedForms == null) return uploadedFormMap;
        for (ItemJobFormsUploaded uploadedForm : uploadedForms) {
            // If two records share a form id, the later one replaces the earlier one in the map.
            uploadedFormMap.put(uploadedForm.getForm_id(), uploadedForm);
        }
        return uploadedFormMap;
    }

    private HashMap<String, ItemReplyFormData> buildServerSentMap() {
        HashMap<String, ItemReplyFormData> sentFormMap = new HashMap<>();
        for (ItemReplyFormData form : mServerSentForms) {
            // Only records whose flow flag is "N" (case ignored) are kept, so replies to flow
            // forms never mark a form in this list as sent.
            if (!"N".equalsIgnoreCase(form.getIs_flowform())) continue;
            sentFormMap.put(form.getForm_id(), form);
        }
        return sentFormMap;
    }

    private void handleFormItemClick(ItemImmediateFormList item) {
        // Sent forms are previewed from the server, so a network connection is required. Offline,
        // only a toast is shown.
        if (item.isSubmitted()) {
            if (!McpUtility.chk3G_WifiIsConnect(mContext)) {
                Toast.makeText(mContext, R.string.http_netNotConnect_sign, Toast.LENGTH_SHORT).show();
                return;
            }
            openUploadedFormPreview(item);
            return;
        }

        // The form's attachments are reset for upload before the editor opens. If the reset fails,
        // an error dialog is shown and the editor is not opened.
        if (!AppUtility.baseDBHelper.resetImmediateJobFormAttachmentsForUpload(mJobSn, item.getFormId())) {
            alertDialogHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle),
                    getString(R.string.err_SendFormResult_default), false, AlertDialogHelper.MessageType.alert);
            return;
        }

        // 未送出表單：開啟新 Activity 進行填寫
        Intent intent = new Intent(mContext, schedule_note_dynamicpage.class);
        intent.putExtra("BUNDLE_JOBSN", mJobSn);
        intent.putExtra("BUNDLE_FORMID", item.getFormId());
        intent.putExtra("BUNDLE_IS_IMMEDIATE_SEND", true);
        startActivityForResult(intent, 131);
    }

    private void openUploadedFormPreview(ItemImmediateFormList item) {
        // Without a reply id the server cannot be asked, so an error dialog is shown and no
        // request is made.
        if (isEmptyString(item.getFormReplyId())) {
            alertDialogHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle),
                    getString(R.string.err_GetFormDataByReplyID_default), false, AlertDialogHelper.MessageType.alert);
            return;
        }
        showLoading(this, LoadingMessage.msgQueryWaiting, false, null);
        ItemGetFormDataByReplyID reqInfo = new ItemGetFormDataByReplyID();
        reqInfo.setForm_id(item.getFormId());
        reqInfo.setReply_id(item.getFormReplyId());
        reqInfo.setWithform("Y");
        // Saved before the request runs so that a re-login can resend it.
        pendingReplyRequest = reqInfo;
        getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
        getFormDataByReplyIDTask.execute(reqInfo);
    }

    private void handleGetFormDataByReplyIdBack(Bundle bundle) {
        boolean isOK = bundle.getBoolean("AsyncStatus");
        String errMsg = bundle.getString("AsyncErrMsg");
        String result = bundle.getString("AsyncData");
        String formId = bundle.getString("AsyncFormID");
        String replyId = bundle.getString("AsyncReplyCode");

        // Status "0" with form values and a template that has at least one group opens the
        // preview. Status "-2" starts a re-login. Any other status uses the server message when
        // one is present.
        if (isOK) {
            try {
                InfoGetFormDataByReplyID response = InfoGetFormDataByReplyID.convStringToItem(result);
                if (response != null && "0".equalsIgnoreCase(response.getStatus())) {
                    List<ItemJobFormValue> formValues = response.getData();
                    ItemDynamicForm formTemplate = response.getForm_info();
                    // Missing values or a template without groups is reported as an empty form
                    // rather than opening a blank preview.
                    if (formValues == null || !hasFormStructure(formTemplate)) {
                        errMsg = getString(R.string.err_forms_empty_title);
                    } else {
                        ItemJobForm itemJobForm = new ItemJobForm();
                        itemJobForm.setJob_sn(mJobSn);
                        itemJobForm.setForm_id(formId);
                        itemJobForm.setApp_value(formValues);
                        itemJobForm.setRelation_custcode(response.getRelation_custcode());

                        showUploadedFormPreview(formTemplate, itemJobForm, replyId);
                        // The loading dialog is closed only after the preview activity has been
                        // started.
                        closeLoading();
                        return;
                    }
                } else if (response != null && "-2".equalsIgnoreCase(response.getStatus())) {
                    reLoginBackWithCallback(mContext, new Handler() {
                        @Override
                        public void handleMessage(Message reLoginMsg) {
                            Bundle reLoginBundle = reLoginMsg.getData();
                            // After a successful login (message 10002 with a success bundle) the
                            // saved request is sent again, and the loading dialog stays open until
                            // that retry's callback arrives.
                            if (reLoginMsg.what == 10002 &&
                                    isLoginCallbackSuccess(reLoginBundle)) {
                                if (pendingReplyRequest == null) {
                                    closeLoading();
                                    alertDialogHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle),
                                            getString(R.string.err_GetFormDataByReplyID_default), false, AlertDialogHelper.MessageType.alert);
                                    return;
                                }
                                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                                getFormDataByReplyIDTask.execute(pendingReplyRequest);
                                return;
                            }
                            closeLoading();
                            alertDialogHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle),
                                    getString(R.string.err_GetFormDataByReplyID_default), false, AlertDialogHelper.MessageType.alert);
                        }
                    });
                    return;
                } else if (response != null && !isEmptyString(response.getMsg())) {
                    errMsg = response.getMsg();
                }
            } catch (OutOfMemoryError oom) {
                errMsg = getString(R.string.err_GetFormDataByReplyID_default) + "(OOM)";
            } catch (Exception ignored) {
                errMsg = getString(R.string.err_GetFormDataByReplyID_default);
            }
        }

        // Any failure that leaves no message, such as a failed task with a null error, falls back
        // to the default text.
        if (isEmptyString(errMsg)) {
            errMsg = getString(R.string.err_GetFormDataByReplyID_default);
        }
        closeLoading();
        alertDialogHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle),
                errMsg, false, AlertDialogHelper.MessageType.alert);
    }

    private boolean hasFormStructure(ItemDynamicForm formTemplate) {
        return formTemplate != null && formTemplate.getGroups() != null && formTemplate.getGroups().size() > 0;
    }

    private void handleGetFormDataListByJobBack(Bundle bundle) {
        boolean isOK = bundle.getBoolean("AsyncStatus");
        String errMsg = bundle.getString("AsyncErrMsg");
        String result = bundle.getString("AsyncData");

        if (isOK) {
            InfoGetFormDataListByJob response = InfoGetFormDataListByJob.convStringToItem(result);
            if (response != null && "0".equalsIgnoreCase(response.getStatus())) {
                // A null data list becomes an empty list, so a successful reply with no records
                // marks every form as not sent.
                mServerSentForms = response.getData() == null ? new ArrayList<>() : response.getData();
                closeLoading();
                // Always rebuilds with isReload true; on the first load the adapter is still null,
                // so loadData creates one anyway.
                loadData(true);
                return;
            } else if (response != null && "-2".equalsIgnoreCase(response.getStatus())) {
                reLoginBackWithCallback(mContext, new Handler() {
                    @Override
                    public void handleMessage(Message reLoginMsg) {
                        Bundle reLoginBundle = reLoginMsg.getData();
                        // After a successful re-login the list request is started again; it shows
                        // its own loading dialog.
                        if (reLoginMsg.what == 10002 &&
                                isLoginCallbackSuccess(reLoginBundle)) {
                            closeLoading();
                            refreshSentFormsFromServer();
                            return;
                        }
                        closeLoading();
                        alertDialogHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle),
                                getString(R.string.err_GetFormDataListByJob_default), true, AlertDialogHelper.MessageType.alert);
                    }
                });
                return;
            } else if (response != null && !isEmptyString(response.getMsg())) {
                errMsg = response.getMsg();
            }
        }

        // Falls back to the default message when neither the task nor the server gave one.
        if (isEmptyString(errMsg)) {
            errMsg = getString(R.string.err_GetFormDataListByJob_default);
        }
        closeLoading();
        alertDialogHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle),
                errMsg, true, AlertDialogHelper.MessageType.alert);
    }

    /**
     * The form template, values, server flag and reply id are passed to the preview through the
     * app's cache, keyed by the preview page tag and the next activity level, not through intent
     * extras.
     */
    private void showUploadedFormPreview(ItemDynamicForm formTemplate, ItemJobForm itemJobForm, String replyId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The cache entry for that level is removed first so data left over from an earlier
        // preview is not mixed in.
        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);
        List xmlDataList = new ArrayList<>();
        String forms = ItemDynamicForm.convItemToString(formTemplate);
        xmlDataList.add(appMain.createTransaction("BUNDLE_FORM", forms));
        String strJobFormsValue = ItemJobForm.convItemToString(itemJobForm);
        xmlDataList.add(appMain.createTransaction("BUNDLE_JobForm", strJobFormsValue));
        xmlDataList.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        xmlDataList.add(appMain.createTransaction("BUNDLE_Reply_ID", replyId));
        appMain.saveCacheDataByType(schedule_note_dynamicpage_preview.TAG, xmlDataList, false, iActivityLevelNext);

        // The intent carries only the level index and the names of the previous pages; the preview
        // opens with request code 170.
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        bundle.putString("BUNDLE_PREV2_PAGE_NAME", schedule_detail.class.getSimpleName());
        bundle.putString("BUNDLE_PREV1_PAGE_NAME", schedule_detail_form_list.class.getSimpleName());
        bundle.putBoolean("BUNDLE_IS_EQU_QUERY", false);

        intent.putExtras(bundle);
        intent.setClass(mActivity, schedule_note_dynamicpage_preview.class);
        startActivityForResult(intent, 170);
    }

    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("FormSendRefresh");
        // On API 33 and above the receiver is registered as not exported, so other apps cannot
        // send it the custom refresh action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mConnectivityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mConnectivityReceiver, intentFilter);
        }
        isConnectivityReceiverRegistered = true;
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Routes task results by message code; any other code is ignored.
            switch (msg.what) {
                case 10058:
                    handleGetFormDataListByJobBack(bundle);
                    break;
                case 10059:
                    handleGetFormDataByReplyIdBack(bundle);
                    break;
            }
        }
    };

    private final View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the left head-bar button is handled here, and it leaves through goBack.
            if (view.getId() == R.id.include_head_bar_rlLeft) {
                goBack();
            }
        }
    };

    private void goBack() {
        // Returns result 113 with the flow-send flag set to true before closing, whatever happened
        // on this page.
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_FLOW_SEND", true);
        setResult(113, intent);
        finish();
    }
}
