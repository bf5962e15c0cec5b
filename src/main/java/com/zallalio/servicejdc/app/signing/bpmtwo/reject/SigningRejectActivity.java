/*
 * Lets the user reject a signing document back to an earlier signature. On create it reads the
 * document id, task sn, delegate user and latest version from the intent, fills missing values
 * from a cached document-detail transaction, and keeps only the current nodes the login user or
 * delegate belongs to. The user picks a start node, then a return-to signature fetched from the
 * allow-return-signature API, types a reason and sends the reject request. Results come back
 * through the main-thread handler by message code. A "-2" status from either API stores the job in
 * pendingJob and re-logs in, and onLoginResult replays that job after a successful login.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.reject;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoRejectDoc;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoAllowReturnSignature;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemAllowReturnSignature;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemCurrent_nodes;
import com.zallalio.servicejdc.app.info.param.ParamRejectDoc;
import com.zallalio.servicejdc.app.info.param.bpmtwo.ParamAllowReturnSignature;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.signing.signing_detail_reject;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

import com.zallalio.servicejdc.app.signing.bpmtwo.NodeUserChecker;

import app.dialog.ListDialogFactory;

import ui.phrase.AidInputHelper;

public class SigningRejectActivity extends AppBaseActivity {
    /**
     * Log tag passed to every TraceUtility call in this class.
     */
    private static final String B = "SigningRejectActivity";

    private LinearLayout startNodeLayout;
    private EditText startNodeEdit;
    private LinearLayout returnToLayout;
    private EditText returnToEdit;
    private Button cancelButton;
    private Button sendButton;
    private AidInputHelper reasonInput;
    /**
     * Handed to the reason AidInputHelper in bindViews; this class never reads it itself.
     */
    private final ArrayList reasonFiles = new ArrayList<>();
    private AppMain appMain;
    private Context context;
    private AlertDialogHelper alertHelper;
    private AppAsyncTask asyncTask;
    private AppAsyncTask.ProcFlowFormDataTask currentTask;
    /**
     * Records which API call is waiting for a re-login, so onLoginResult knows what to resend;
     * none means nothing is pending.
     */
    private enum NowApiJobStatus { allow_return_signature, reject_doc, none }
    /**
     * Filled first from the intent extra "doc_id", then from BUNDLE_DATA_ID, then from the cached
     * detail's bpm_doc_id; validateSubmit and callAllowReturnSignature both refuse to go on while
     * it is empty.
     */
    private String docId = "";
    /**
     * Starts as the intent's task_sn and is overwritten by applyNode, so both API calls always use
     * the task of the node shown in the start-node field.
     */
    private String taskSn = "";
    private String delegateUserSn = "";
    /**
     * Zero means neither the intent nor the cached detail supplied a version; validateSubmit
     * blocks sending while it is not positive.
     */
    private int latestVersion = 0;
    /**
     * Raw list holding only NodeInfo objects; every loop casts its elements back to NodeInfo.
     */
    private final List currentNodes = new ArrayList<>();
    /**
     * Set only by applyNode; validateSubmit treats null as no start node chosen.
     */
    private NodeInfo selectedNode = null;
    /**
     * Three states: null means not fetched yet, so the next tap calls the API; empty means fetched
     * with nothing returnable; non-empty feeds the selection dialog.
     */
    private List returnSignatures = null;
    /**
     * Node id to node name, keeping the first name seen for each id while allowed signatures are
     * parsed; cleared on each parse.
     */
    private final LinkedHashMap nodeNames = new LinkedHashMap<>();
    /**
     * signatureSn of the chosen return target; callRejectDoc parses it with Integer.parseInt, so
     * it must hold a number when sending.
     */
    private String signatureId = "";
    private NowApiJobStatus pendingJob = NowApiJobStatus.none;
    // Async results: 10002 re-login, 11005 reject document, 17000 allowed return signatures
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int what = msg.what;
            if (what == 10002) {
                SigningRejectActivity.this.onLoginResult(data);
            } else if (what == 11005) {
                SigningRejectActivity.this.onRejectResult(data);
            } else if (what == 17000) {
                SigningRejectActivity.this.onAllowReturnResult(data);
            }
        }
    };
    private Dialog returnToDialog;
    /**
     * Header-bar back button leaves without setting a result, the same as the cancel button and
     * the system back gesture.
     */
    private final View.OnClickListener clickListener = v -> {
        if (v.getId() == R.id.include_head_bar_rlLeft) {
            goBack(false);
        }
    };
    private Dialog nodeDialog;

    /**
     * One signature the document may be returned to, built from the allow-return-signature
     * response with nulls turned into empty strings.
     */
    private static class SignatureInfo {
        String signatureSn;
        String nodeId;
        String nodeName;
        String createTime;
        String userName;
    }

    /**
     * A current node the login user or delegate may act on; taskSn is the key used to find it
     * again after a dialog selection.
     */
    private static class NodeInfo {
        String taskSn;
        String nodeId;
        String nodeName;
    }

    private void bindViews() {
        startNodeLayout = (LinearLayout) findViewById(R.id.activity_signing_reject_llStartNode);
        startNodeEdit = (EditText) findViewById(R.id.activity_signing_reject_edtStartNode);
        returnToLayout = (LinearLayout) findViewById(R.id.activity_signing_reject_llReturnTo);
        returnToEdit = (EditText) findViewById(R.id.activity_signing_reject_edtReturnTo);
        cancelButton = (Button) findViewById(R.id.activity_signing_return_btnCancel);
        sendButton = (Button) findViewById(R.id.activity_signing_return_btnSend);
        // The reason field is capped by the signing_reject_reason_max_len resource; its trimmed
        // text is both checked in validateSubmit and sent as the reject comment.
        reasonInput = new AidInputHelper(this, reasonFiles, R.integer.signing_reject_reason_max_len, ItemAid.eAidType.sign_reject)
                .setTitle(R.string.sign_detail_reject_reason)
                .setHint(R.string.dynamicpage_field_keyin);
    }

    /**
     * Builds the three-line text for the return-to field: time, bracketed node name, user. For
     * example createTime "T1", nodeName "Review", userName "U1" gives "T1\n[Review]\nU1"; null
     * info gives "".
     */
    private String formatSignature(SignatureInfo info) {
        if (info == null) {
            return "";
        }
        return nonNull(info.createTime)
                + "\n[" + nonNull(info.nodeName) + "]\n"
                + nonNull(info.userName);
    }

    /**
     * Checks run in order and the first failure wins: start node and task, return signature,
     * reason, then document id and version. Each failure shows a bottom toast and returns false. A
     * missing signature reuses the node-empty message.
     */
    private boolean validateSubmit() {
        final AidInputHelper helper = reasonInput;
        final String reason = (helper == null) ? "" : helper.getTrimmedText();
        if (selectedNode == null || TextUtils.isEmpty(taskSn)) {
            showToast(getString(R.string.sign_detail_reject_msg_node_empty), Gravity.BOTTOM);
            return false;
        }
        if (TextUtils.isEmpty(signatureId)) {
            showToast(getString(R.string.sign_detail_reject_msg_node_empty), Gravity.BOTTOM);
            return false;
        }
        if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.sign_detail_reject_msg_reason_empty), Gravity.BOTTOM);
            return false;
        }
        // Reached only after the user has filled everything, so an empty id or zero version here
        // points to missing data from the previous page, which is logged.
        if (TextUtils.isEmpty(docId) || latestVersion <= 0) {
            showToast(getString(R.string.err_System_default), Gravity.BOTTOM);
            TraceUtility.traceData(TraceUtility.TraceType.debug, B,
                    "checkSubmit blocked, docId/latestVersion missing, docId=" + docId + ", latestVersion=" + latestVersion);
            return false;
        }
        return true;
    }

    /**
     * Used after the start node changes. Setting returnSignatures back to null makes the next tap
     * on the return-to field fetch signatures again for the new taskSn instead of showing the old
     * list.
     */
    private void resetReturnTo() {
        returnSignatures = null;
        signatureId = "";
        returnToEdit.setText("");
        setReturnEnabled(true);
    }

    private void dismissReturnToDialog() {
        if (returnToDialog != null) {
            returnToDialog.dismiss();
            returnToDialog = null;
        }
    }

    private void dismissNodeDialog() {
        if (nodeDialog != null) {
            nodeDialog.dismiss();
            nodeDialog = null;
        }
    }

    /**
     * Linear search by signatureSn; returns null for an empty key or before any signatures have
     * been fetched.
     */
    private SignatureInfo findSignatureByKey(String key) {
        if (!TextUtils.isEmpty(key) && returnSignatures != null) {
            for (final Object raw : returnSignatures) {
                final SignatureInfo info = (SignatureInfo) raw;
                if (TextUtils.equals(key, info.signatureSn)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first node whose taskSn matches, or null for an empty or unknown sn.
     */
    private NodeInfo findNodeByTaskSn(String taskSn) {
        if (TextUtils.isEmpty(taskSn)) {
            return null;
        }
        for (final Object raw : currentNodes) {
            final NodeInfo node = (NodeInfo) raw;
            if (TextUtils.equals(taskSn, node.taskSn)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Reads the saved login user info and returns its user sn, or "" when the saved value cannot
     * be converted. parseCurrentNodes uses it to filter nodes.
     */
    private String getLoginUserSn() {
        final ItemUserInfo itemUserInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, B,
                "[LoginUser] user_sn=" + (itemUserInfo == null ? "" : itemUserInfo.getUser_sn())
                        + ", name=" + (itemUserInfo == null ? "" : itemUserInfo.getName()));
        if (itemUserInfo == null) {
            return "";
        }
        return itemUserInfo.getUser_sn();
    }

    /**
     * Handles code 17000. Status "0" rebuilds the signature list and opens the selection dialog.
     * "-2" marks the job as pending and starts a re-login. Other failures show an error dialog
     * with the server message, falling back to the task's default message.
     */
    private void onAllowReturnResult(Bundle result) {
        final boolean asyncStatus = result.getBoolean("AsyncStatus");
        final String data = result.getString("AsyncData");
        String errMsg2 = result.getString("AsyncErrMsg");
        final AppApiUtility.AppAsyncTaskCode tc_AllowReturnSignature = AppApiUtility.AppAsyncTaskCode.tc_AllowReturnSignature;
        if (asyncStatus && !TextUtils.isEmpty(data) && isEmptyString(errMsg2)) {
            final InfoAllowReturnSignature itemAllowReturnSignature = InfoAllowReturnSignature.convStringToItem(data);
            if (itemAllowReturnSignature != null) {
                if (isStringEqualsIgnoreCase(itemAllowReturnSignature.getStatus(), "0")) {
                    parseAllowReturnSignature(data);
                    returnToEdit.setText("");
                    setReturnEnabled(true);
                    // showReturnToDialog calls the API again when the list is null, so the list
                    // must be non-null here or the dialog step would loop back into another
                    // request.
                    if (returnSignatures == null) {
                        returnSignatures = new ArrayList<>();
                    }
                    showReturnToDialog();
                    errMsg2 = "";
                } else if (isStringEqualsIgnoreCase(itemAllowReturnSignature.getStatus(), "-2")) {
                    pendingJob = NowApiJobStatus.allow_return_signature;
                    reLoginBack(context, handler);
                    errMsg2 = "";
                } else if (isEmptyString(itemAllowReturnSignature.getMsg())) {
                    errMsg2 = getResources().getString(tc_AllowReturnSignature.getErrMsg());
                } else {
                    errMsg2 = itemAllowReturnSignature.getMsg();
                }
            } else {
                errMsg2 = getResources().getString(tc_AllowReturnSignature.getErrMsg());
            }
        } else if (isEmptyString(errMsg2)) {
            errMsg2 = getResources().getString(tc_AllowReturnSignature.getErrMsg());
        }
        if (!isEmptyString(errMsg2)) {
            alertHelper.showMessageDialog(
                    getResources().getString(R.string.dlg_ErrorTitle),
                    errMsg2,
                    false,
                    AlertDialogHelper.MessageType.alert);
        }
        // The return-to field is enabled on every outcome, success or error.
        setReturnEnabled(true);
    }

    /**
     * Handles code 10002. It first clears the re-login running flag. On status "0" it stores the
     * login data and replays whichever API call was left pending. Any error message is handed to
     * startLogin, with isReLogin set when the login itself answered "-2".
     */
    private void onLoginResult(Bundle result) {
        final boolean asyncStatus = result.getBoolean("AsyncStatus");
        String errMsg2 = result.getString("AsyncErrMsg");
        final String data = result.getString("AsyncData");
        final AppApiUtility.AppAsyncTaskCode tc_LoginTask = AppApiUtility.AppAsyncTaskCode.tc_LoginTask;
        boolean isReLogin = false;
        setIsRunReLogin(false);
        if (asyncStatus && !TextUtils.isEmpty(data) && isEmptyString(errMsg2)) {
            final InfoLoginApp itemLoginApp = InfoLoginApp.convStringToItem(data);
            if (itemLoginApp != null) {
                if (isStringEqualsIgnoreCase(itemLoginApp.getStatus(), "0")) {
                    setLogin_SuccParam(itemLoginApp);
                    setCanAttachFileFlag(itemLoginApp.getCan_attach_file());
                    setIsLoginSucc(true);
                    switch (pendingJob) {
                        case allow_return_signature:
                            // Reset before the replay so a further "-2" from that call can set it
                            // again without the old value lingering.
                            pendingJob = NowApiJobStatus.none;
                            callAllowReturnSignature();
                            break;
                        case reject_doc:
                            pendingJob = NowApiJobStatus.none;
                            callRejectDoc();
                            break;
                        default:
                            break;
                    }
                    errMsg2 = "";
                } else {
                    if (isStringEqualsIgnoreCase(itemLoginApp.getStatus(), "-2")) {
                        isReLogin = true;
                    }
                    if (isEmptyString(itemLoginApp.getMsg())) {
                        errMsg2 = getResources().getString(tc_LoginTask.getErrMsg());
                    } else {
                        errMsg2 = itemLoginApp.getMsg();
                    }
                }
            } else {
                errMsg2 = getResources().getString(tc_LoginTask.getErrMsg());
            }
        } else if (isEmptyString(errMsg2)) {
            errMsg2 = getResources().getString(tc_LoginTask.getErrMsg());
        }
        // Uses the trimmed check, so a whitespace-only message does not send the user to the login
        // screen.
        if (!isEmptyTrimString(errMsg2)) {
            startLogin(this.context, errMsg2, isReLogin, data);
        }
    }

    /**
     * Handles code 11005. Status "0" shows a success toast and finishes with ACT_SING_REJECT as
     * the result. "-2" queues the reject for replay after re-login. Other errors show a dialog
     * with the server or default message.
     */
    private void onRejectResult(Bundle result) {
        final boolean asyncStatus = result.getBoolean("AsyncStatus");
        final String data = result.getString("AsyncData");
        String errMsg2 = result.getString("AsyncErrMsg");
        final AppApiUtility.AppAsyncTaskCode tc_RejectDoc = AppApiUtility.AppAsyncTaskCode.tc_RejectDoc;
        if (asyncStatus && !TextUtils.isEmpty(data) && isEmptyString(errMsg2)) {
            final InfoRejectDoc infoRejectDoc = InfoRejectDoc.convStringToItem(data);
            if (infoRejectDoc != null) {
                if (isStringEqualsIgnoreCase(infoRejectDoc.getStatus(), "0")) {
                    showToast(getString(R.string.sign_detail_reject_msg_success), Gravity.BOTTOM);
                    goBack(true);
                    errMsg2 = "";
                } else if (isStringEqualsIgnoreCase(infoRejectDoc.getStatus(), "-2")) {
                    pendingJob = NowApiJobStatus.reject_doc;
                    reLoginBack(context, handler);
                    errMsg2 = "";
                } else if (isEmptyString(infoRejectDoc.getMsg())) {
                    errMsg2 = getResources().getString(tc_RejectDoc.getErrMsg());
                } else {
                    errMsg2 = infoRejectDoc.getMsg();
                }
            } else {
                errMsg2 = getResources().getString(tc_RejectDoc.getErrMsg());
            }
        } else if (isEmptyString(errMsg2)) {
            errMsg2 = getResources().getString(tc_RejectDoc.getErrMsg());
        }
        if (!isEmptyString(errMsg2)) {
            alertHelper.showMessageDialog(
                    getResources().getString(R.string.dlg_ErrorTitle),
                    errMsg2,
                    false,
                    AlertDialogHelper.MessageType.alert);
        }
    }

    /**
     * Routes the system back action to goBack(false), so leaving this way never reports a
     * rejection to the caller.
     */
    private void initBackPressed() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, B, "initBackPressed");
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, SigningRejectActivity.B, "handleOnBackPressed");
                        SigningRejectActivity.this.goBack(false);
                    }
                });
    }

    /**
     * Chooses the start node. A single node is applied at once. Otherwise the node whose taskSn
     * matches the one from the intent is preselected; for nodes "7" and "9" with task_sn "9", the
     * second is applied. Failing both, the field is cleared and left for the user to pick.
     */
    private void initCurrentNode() {
        setReturnEnabled(true);
        if (currentNodes.size() == 1) {
            applyNode((NodeInfo) currentNodes.get(0));
            return;
        }
        if (!TextUtils.isEmpty(taskSn)) {
            final NodeInfo node = findNodeByTaskSn(taskSn);
            if (node != null) {
                applyNode(node);
                return;
            }
        }
        startNodeEdit.setText("");
        startNodeLayout.setEnabled(true);
        startNodeEdit.setEnabled(true);
        if (currentNodes.isEmpty()) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, B, "current_nodes is empty, check EXTRA_CURRENT_NODES_JSON from previous page");
        }
    }

    /**
     * Runs only when the document id, version or delegate is still missing. It takes the first
     * cached transaction with tid BUNDLE_DOC_DETAIL for this screen's tag and activity level and
     * fills only the values still empty. Any exception is ignored, so the page still opens with
     * whatever the intent gave.
     */
    private void loadDocFromTransaction() {
        if (TextUtils.isEmpty(docId) || latestVersion <= 0 || TextUtils.isEmpty(delegateUserSn)) {
            try {
                final List listTransloadList = appMain.getCacheDataByType(signing_detail_reject.TAG, false, iActivityLevel);
                if (listTransloadList != null) {
                    for (final Object raw : listTransloadList) {
                        final ItemAppTransation itemAppTransation = (ItemAppTransation) raw;
                        if (itemAppTransation == null || !"BUNDLE_DOC_DETAIL".equalsIgnoreCase(itemAppTransation.getTid())) {
                            continue;
                        }
                        final InfoGetDocDetail infoGetDocDetail = InfoGetDocDetail.convStringToItem(itemAppTransation.getTdata());
                        if (infoGetDocDetail != null) {
                            if (TextUtils.isEmpty(docId)) {
                                final int bpmDocId = infoGetDocDetail.getBpm_doc_id();
                                // A non-positive id leaves docId empty, which later blocks both
                                // API calls.
                                if (bpmDocId > 0) {
                                    docId = String.valueOf(bpmDocId);
                                }
                            }
                            if (latestVersion <= 0) {
                                latestVersion = infoGetDocDetail.getLatest_version();
                            }
                            if (TextUtils.isEmpty(delegateUserSn)) {
                                delegateUserSn = nonNull(infoGetDocDetail.getDelegate_for_user_sn());
                            }
                            // Nodes come from the cache only when none are loaded yet; readIntent
                            // may still replace them with the intent's current_nodes_json.
                            if (currentNodes.isEmpty() && infoGetDocDetail.getCurrent_nodes() != null) {
                                final JSONArray jSongetCurrent_nodes = ItemCurrent_nodes.convListToJSONArray(infoGetDocDetail.getCurrent_nodes());
                                parseCurrentNodes(jSongetCurrent_nodes == null ? "" : jSongetCurrent_nodes.toString());
                            }
                        }
                        // Stops after the first matching entry, even when its data could not be
                        // converted.
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the three states of returnSignatures: it fetches when null, shows a no-node toast when
     * empty, and otherwise lists every signature for selection.
     */
    private void showReturnToDialog() {
        if (returnSignatures == null) {
            callAllowReturnSignature();
        } else if (returnSignatures.isEmpty()) {
            showToast(getString(R.string.sign_detail_reject_msg_node_none), Gravity.BOTTOM);
        } else {
            final List itemListDatas = new ArrayList<>();
            for (final Object raw : returnSignatures) {
                final SignatureInfo info = (SignatureInfo) raw;
                final ItemListData data = new ItemListData();
                data.setKey(info.signatureSn);
                // The three subject rows hold the same time, bracketed node and user that
                // formatSignature later writes into the field.
                final JSONArray subject = new JSONArray();
                subject.put(nonNull(info.createTime));
                subject.put("[" + nonNull(info.nodeName) + "]");
                subject.put(nonNull(info.userName));
                data.setSubject(subject);
                data.setIsSelect(false);
                itemListDatas.add(data);
            }
            returnToDialog = new ListDialogFactory().createSelectableListDialog(
                    this,
                    getString(R.string.dlg_select_title),
                    itemListDatas,
                    new Handler(msg -> {
                        // 2001 carries the chosen item as a string under "data". Its key is a
                        // signatureSn, looked up again in returnSignatures before it is applied.
                        if (msg.what == 2001) {
                            final ItemListData item = ItemListData.convStringToItem(msg.getData().getString("data"));
                            if (item != null) {
                                final SignatureInfo selected = findSignatureByKey(item.getKey());
                                if (selected != null) {
                                    applyReturnTo(selected);
                                }
                            }
                            dismissReturnToDialog();
                            return true;
                        }
                        // 2004 only closes the dialog. The handler returns true for every code, so
                        // no message reaches any further processing.
                        if (msg.what == 2004) {
                            dismissReturnToDialog();
                            return true;
                        }
                        return true;
                    }),
                    true,
                    3);
            returnToDialog.show();
        }
    }

    /**
     * Lists every current node by name and keys each item by taskSn. With no nodes it shows the
     * no-node toast instead of an empty dialog.
     */
    private void showNodeDialog() {
        if (!currentNodes.isEmpty()) {
            final List itemListDatas = new ArrayList<>();
            for (final Object raw : currentNodes) {
                final NodeInfo node = (NodeInfo) raw;
                final ItemListData data = new ItemListData();
                data.setKey(node.taskSn);
                data.setSubject(node.nodeName);
                data.setShowData(node.nodeName);
                data.setIsSelect(false);
                itemListDatas.add(data);
            }
            nodeDialog = new ListDialogFactory().createListDialog(
                    this,
                    getString(R.string.dlg_select_title),
                    itemListDatas,
                    new Handler(msg -> {
                        if (msg.what == 2001) {
                            final ItemListData item = ItemListData.convStringToItem(msg.getData().getString("data"));
                            if (item != null) {
                                final NodeInfo selected = findNodeByTaskSn(item.getKey());
                                if (selected != null) {
                                    applyNode(selected);
                                    // Allowed return signatures are fetched for one task, so
                                    // picking a node also clears the chosen return target and the
                                    // cached list.
                                    resetReturnTo();
                                }
                            }
                            dismissNodeDialog();
                            return true;
                        }
                        if (msg.what == 2004) {
                            dismissNodeDialog();
                            return true;
                        }
                        return true;
                    }),
                    true,
                    true,
                    3);
            nodeDialog.show();
        } else {
            showToast(getString(R.string.sign_detail_reject_msg_node_none), Gravity.BOTTOM);
        }
    }

    /**
     * Rebuilds returnSignatures and nodeNames from the response. The list is created or cleared
     * before any early return, so it is non-null after every call, even for empty or unconvertible
     * data.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void parseAllowReturnSignature(String asyncData) {
        nodeNames.clear();
        if (returnSignatures != null) {
            returnSignatures.clear();
        } else {
            returnSignatures = new ArrayList<>();
        }
        if (TextUtils.isEmpty(asyncData)) {
            return;
        }
        final InfoAllowReturnSignature itemGetAllowSignature = InfoAllowReturnSignature.convStringToItem(asyncData);
        if (itemGetAllowSignature == null || itemGetAllowSignature.getData() == null) {
            return;
        }
        for (final ItemAllowReturnSignature itemAllowReturnSignature : itemGetAllowSignature.getData()) {
            // The numeric sn is turned into a string; entries whose sn is 0 are skipped and never
            // offered as return targets.
            final String signatureSn = String.valueOf(itemAllowReturnSignature.getSignature_sn());
            if ("0".equals(signatureSn)) {
                continue;
            }
            if (TextUtils.isEmpty(signatureSn)) {
                TraceUtility.traceData(TraceUtility.TraceType.debug, B, "skip invalid signature id, item=" + itemAllowReturnSignature);
            } else {
                final SignatureInfo signatureInfo = new SignatureInfo();
                signatureInfo.signatureSn = signatureSn;
                signatureInfo.nodeId = nonNull(itemAllowReturnSignature.getNode_id());
                signatureInfo.nodeName = nonNull(itemAllowReturnSignature.getNode_name());
                signatureInfo.createTime = nonNull(itemAllowReturnSignature.getCreate_dttm());
                signatureInfo.userName = nonNull(itemAllowReturnSignature.getUser_name());
                // Falls back to the user id when the response carries no user name, so the list
                // row is not left blank.
                if (TextUtils.isEmpty(signatureInfo.userName)) {
                    signatureInfo.userName = nonNull(itemAllowReturnSignature.getUser_id());
                }
                returnSignatures.add(signatureInfo);
                if (!TextUtils.isEmpty(signatureInfo.nodeId) && !nodeNames.containsKey(signatureInfo.nodeId)) {
                    nodeNames.put(signatureInfo.nodeId, signatureInfo.nodeName);
                }
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.debug, B, "parseAllowReturnSignature done, size=" + returnSignatures.size());
    }

    @SuppressWarnings("rawtypes")
    private void parseCurrentNodes(String currentNodesJson) {
        currentNodes.clear();
        if (TextUtils.isEmpty(currentNodesJson)) {
            return;
        }
        final List listItemCurrent_nodes = ItemCurrent_nodes.convStringToList(currentNodesJson);
        if (listItemCurrent_nodes == null || listItemCurrent_nodes.isEmpty()) {
            return;
        }
        final String u_sn = getLoginUserSn();
        final String delegate = this.delegateUserSn;
        for (final Object raw : listItemCurrent_nodes) {
            final ItemCurrent_nodes currentNode = (ItemCurrent_nodes) raw;
            if (!NodeUserChecker.containsUser(currentNode.getNode_users(), u_sn, delegate)) {
                continue;
            }
            final NodeInfo nodeInfo = new NodeInfo();
            nodeInfo.taskSn = String.valueOf(currentNode.getTask_sn());
            nodeInfo.nodeId = currentNode.getNode_id();
            nodeInfo.nodeName = currentNode.getNode_name();
            // Nodes without a task sn or a name are dropped, because the dialog keys on one and
            // shows the other.
            if (!TextUtils.isEmpty(nodeInfo.taskSn) && !TextUtils.isEmpty(nodeInfo.nodeName)) {
                currentNodes.add(nodeInfo);
            }
        }
    }

    /**
     * Reads the launch extras, then lets loadDocFromTransaction fill any gaps. Intent values take
     * priority, because the cache only fills fields that are still empty.
     */
    private void readIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        docId = nonNull(intent.getStringExtra("doc_id"));
        taskSn = nonNull(intent.getStringExtra("task_sn"));
        delegateUserSn = nonNull(intent.getStringExtra("delegate_for_user_sn"));
        latestVersion = intent.getIntExtra("latest_version", 0);
        final Bundle bData = intent.getExtras();
        // Falls back to the generic BUNDLE_DATA_ID extra when no doc_id was passed.
        if (TextUtils.isEmpty(docId) && bData != null) {
            final String bDocId = bData.getString("BUNDLE_DATA_ID", "");
            if (!TextUtils.isEmpty(bDocId)) {
                docId = bDocId;
            }
        }
        loadDocFromTransaction();
        // parseCurrentNodes clears currentNodes first, so a non-empty current_nodes_json from the
        // intent replaces any nodes taken from the cached detail.
        final String currentNodesJson = intent.getStringExtra("current_nodes_json");
        if (!TextUtils.isEmpty(currentNodesJson)) {
            parseCurrentNodes(currentNodesJson);
        }
        TraceUtility.traceData(TraceUtility.TraceType.debug, B,
                "docId=" + docId + ", taskSn=" + taskSn + ", latestVersion=" + latestVersion + ", delegateFor=" + delegateUserSn + ", current_nodes=" + currentNodes.size());
    }

    /**
     * Needs both the document id and the task sn, which is set from the intent or the chosen node.
     * Otherwise it only logs and sends nothing. The reply comes back through the handler as 17000,
     * and exceptions while building the request are ignored.
     */
    private void callAllowReturnSignature() {
        if (TextUtils.isEmpty(docId) || TextUtils.isEmpty(taskSn)) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, B, "callAllowReturnSignature blocked, docId/taskSn empty");
            return;
        }
        try {
            final ParamAllowReturnSignature param = new ParamAllowReturnSignature();
            param.setId(docId);
            param.setTask_sn(taskSn);
            param.setDelegate_for_user_sn(delegateUserSn);
            currentTask = asyncTask.createProcFlowFormDataTask(
                    AppAsyncTask.emProcessDialogType.self,
                    AppApiUtility.AppAsyncTaskCode.tc_AllowReturnSignature);
            currentTask.execute(ParamAllowReturnSignature.convItemToString(param));
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the current reason, version, task and signature without checking them again. That
     * includes the replay after re-login, which relies on the checks validateSubmit passed when
     * Send was first tapped.
     */
    private void callRejectDoc() {
        final ParamRejectDoc paramRejectDoc = new ParamRejectDoc();
        paramRejectDoc.setComment(reasonInput.getTrimmedText());
        paramRejectDoc.setId(docId);
        paramRejectDoc.setLatest_version(latestVersion);
        paramRejectDoc.setTask_sn(taskSn);
        paramRejectDoc.setBpm_signature_id(Integer.parseInt(signatureId));
        paramRejectDoc.setDelegate_for_user_sn(delegateUserSn);
        currentTask = asyncTask.createProcFlowFormDataTask(
                AppAsyncTask.emProcessDialogType.self,
                AppApiUtility.AppAsyncTaskCode.tc_RejectDoc);
        currentTask.execute(ParamRejectDoc.convItemToString(paramRejectDoc));
    }

    private String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Stores the chosen signature's sn for the reject request and writes its three-line text into
     * the return-to field.
     */
    private void applyReturnTo(SignatureInfo info) {
        if (info == null) {
            return;
        }
        signatureId = nonNull(info.signatureSn);
        returnToEdit.setText(formatSignature(info));
    }

    /**
     * Besides showing the node name, this overwrites taskSn, which both API requests send.
     */
    private void applyNode(NodeInfo info) {
        if (info == null) {
            return;
        }
        selectedNode = info;
        taskSn = nonNull(info.taskSn);
        startNodeEdit.setText(nonNull(info.nodeName));
        setReturnEnabled(true);
    }

    /**
     * Disabled state also dims the field to half alpha. Every call shown passes true.
     */
    private void setReturnEnabled(boolean enabled) {
        returnToLayout.setEnabled(enabled);
        returnToEdit.setEnabled(enabled);
        returnToEdit.setClickable(enabled);
        returnToEdit.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Only a successful reject sets ACT_SING_REJECT before finishing; other exits finish with no
     * explicit result.
     */
    private void goBack(boolean isSuccess) {
        if (isSuccess) {
            setResult(AppConfig.ACT_SING_REJECT);
        }
        finish();
    }

    /**
     * The layout and the edit text of each field open the same dialog, and the soft keyboard is
     * hidden first so it does not cover the list. Send calls the API only after validateSubmit
     * passes.
     */
    private void bindListeners() {
        final View.OnClickListener openNodeDialog = v -> {
            hideSoftInputWindow();
            showNodeDialog();
        };
        startNodeLayout.setOnClickListener(openNodeDialog);
        startNodeEdit.setOnClickListener(openNodeDialog);
        final View.OnClickListener openReturnToDialog = v -> {
            hideSoftInputWindow();
            showReturnToDialog();
        };
        returnToLayout.setOnClickListener(openReturnToDialog);
        returnToEdit.setOnClickListener(openReturnToDialog);
        cancelButton.setOnClickListener(v -> goBack(false));
        sendButton.setOnClickListener(v -> {
            if (validateSubmit()) {
                callRejectDoc();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, B + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, B + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // After a login screen reports success, a changed user means this document's data no
        // longer applies. The screen then leaves through the base goBack, passing
        // BUNDLE_IS_USER_CHANGE on with request code 996.
        if (resultCode == AppConfig.ACT_LOGIN_SUCC) {
            boolean isUserChange = false;
            if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            }
            if (isUserChange) {
                final Intent intent = new Intent();
                final Bundle bundle = new Bundle();
                bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                intent.putExtras(bundle);
                goBack(this.context, intent, sNowNodeCode, 996);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters here. appMain must be set before readIntent, because the cache lookup and the
     * login-user filter use it. readIntent must fill currentNodes and taskSn, and bindViews must
     * bind the fields, before initCurrentNode writes the chosen node into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signing_reject);
        initHeadBar(clickListener, R.string.sign_detail_reject_title, true, false);
        context = this;
        appMain = (AppMain) getApplicationContext();
        asyncTask = new AppAsyncTask(this, handler);
        alertHelper = new AlertDialogHelper(this);
        readIntent();
        bindViews();
        bindListeners();
        initCurrentNode();
        initBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the async helper, and ignores any exception from it, so super.onDestroy always
        // runs.
        try {
            if (asyncTask != null) {
                asyncTask.setRelease();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
