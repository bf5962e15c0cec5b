/*
 * Lets the user finish a signing step on a document in one of four ways, chosen by the action code
 * in the launch extras: submit it, copy it to other users, forward it, or add an in-place signer.
 * Launch inputs come from the app cache: the document detail, the form data, and the pending image
 * and file attachments. A request param is built for the chosen action and checked when the user
 * taps finish. For submit and forward, each attachment is uploaded one at a time before the
 * request is sent. Every reply lands in responseHandler, which reads pendingJobStatus to resume
 * after a re-login or continue the upload chain. Selections and params go into the cache when the
 * system saves state and are read back on recreation.
 */
package com.zallalio.servicejdc.app.signing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.zallalio.servicejdc.app.info.InfoAddSign;
import com.zallalio.servicejdc.app.info.InfoCcDoc;
import com.zallalio.servicejdc.app.info.InfoGetBPMUserList;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoSubmitDoc;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemBpm_user;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemCan_additional_sign_nodes;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.param.ParamAddSign;
import com.zallalio.servicejdc.app.info.param.ParamCcDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetBPMUserList;
import com.zallalio.servicejdc.app.info.param.ParamSubmitDoc;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.schedule_note_aidlist;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.RelationCustUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 傳閱執行結果送出確認
 */
public class signing_detail_submit extends AppBaseActivity {

    /**
     * Names the request now in flight, or the request to repeat once a re-login reply arrives.
     * Each reply branch of responseHandler resets it to none before parsing. A reply with status
     * "-2" sets it again, so that the login reply branch can resume the right call.
     */
    public enum NowApiJobStatus {
        send_form_img,
        send_form_file,
        submit_forms,
        get_BPMUserList,
        submit_reconfirm,
        add_cc,
        add_forward,
        add_inplace,

        none
    }

    /**
     * Key for this screen's cache entries. initItem reads the launch inputs with the flag false.
     * getCacheData, saveCacheWhenSystemRelease and clearSystemReleaseCache handle the saved-state
     * entries with the flag true.
     */
    public static final String CACHE_KEY = "signing_detail_submit";

    /**
     * True only while the screen is recreated after the system saved its state. getCacheData sets
     * it from the bundle, and clearSystemReleaseCache clears it once initData has run. While it is
     * true, the text watchers in setClearButton skip syncing params, so restoring text into fields
     * cannot overwrite the restored param values.
     */
    private boolean isSystemDestroyed = false;

    //##--- Components ---##
    private AppMain appMain;
    private Intent launchIntent;
    private Bundle extras;

    /**
     * Shows or closes a progress dialog for the task code named in a reply bundle. Used by the two
     * branches of responseHandler that report a task starting or ending.
     */
    private AppBaseActivity.ProgressDialogHelper taskCallback;
    /**
     * The picker dialog opened last. Both picker openers return at once while it is still showing,
     * so a second quick tap cannot stack another picker over it.
     */
    private Dialog currentDialog;
    private AlertDialogHelper alertHelper;

    /**
     * Created in onCreate with responseHandler. Every task built from it posts its result to that
     * handler, and onDestroy releases it.
     */
    private AppAsyncTask asyncTask;
    /**
     * Reused for each JSON request: user list, submit, add-sign and CC. A fresh task is created
     * for every call.
     */
    private AppAsyncTask.ProcFlowFormDataTask flowFormDataTask;
    /**
     * Task for uploading one form image; its reply is handled in the image-upload branch of
     * responseHandler.
     */
    private AppAsyncTask.ProcSentAttFileTask sentFormDataTask;
    /**
     * Task for uploading one attached file; its reply is handled in the file-upload branch of
     * responseHandler.
     */
    private AppAsyncTask.ProcSentAttFileTask uploadAttachTask;

    //##--- 接收上傳下來的參數 ----###
    private InfoGetDocDetail docDetail;
    /**
     * Its app_value list is sent as form_data with submit and forward. The upload reply branches
     * edit it in place when the server returns a new file id.
     */
    private ItemFormData formData;
    /**
     * Images still to upload, read from the cache entry BUNDLE_P_IMG_DATA. attachImgIndex points
     * at the next one to upload.
     */
    private List formAttachList = new ArrayList();
    /**
     * Document id from the BUNDLE_DATA_ID extra, set as the id of the submit param. It is empty
     * when the extra is absent.
     */
    private String dataId = "";
    /**
     * Advanced only by a successful image-upload reply. The finish checks for submit and forward
     * reset it to 0 before a new chain starts.
     */
    private int attachImgIndex = 0;
    private ItemFormAttach currentFormAttach;
    /**
     * Files still to upload, read from the cache entry BUNDLE_P_FILE_DATA. attachFileIndex is
     * advanced by each successful file-upload reply, the same way attachImgIndex is for images.
     */
    private List appFileList = new ArrayList();
    private int attachFileIndex = 0;
    private ItemAppFile currentAppFile;
    //----------------------------

    private List assignUserList = new ArrayList();
    /**
     * Users offered when the picker runs with otherUser false: additional-sign users, and the
     * document's CC targets. Entries already present in selectedUserList are marked selected.
     */
    private List ccUserList = new ArrayList();
    private List bpmUserList;
    /**
     * One ItemAssign_data per assignment row. A row's tag_Row_index is its position in this list,
     * so rows and entries must stay aligned. An agent id of -1 means the row was cleared, and the
     * checks before sending treat any id of 0 or below as unassigned.
     */
    private List assignDataList;
    /**
     * Users picked in the add-user field. The field's text watcher rebuilds it from the tag_Multi
     * list on each change, and its keys become the param's to_user or cc_to_user value.
     */
    private List selectedUserList = new ArrayList();
    /**
     * Node picked in the add-node field for forward or in-place. It is saved to the cache so the
     * field can be refilled after a restore.
     */
    private ItemListData selectedNode;

    //Reply Data
    private ParamSubmitDoc submitParam;
    private ParamAddSign forwardParam;
    private ParamAddSign inplaceParam;
    private ParamCcDoc ccParam;
    /**
     * Favorites and aid lists are keyed by this value: sign_submit for submit, sign_cc for the
     * other three actions.
     */
    private ItemAid.eAidType aidType = ItemAid.eAidType.sign_submit;
    /**
     * The last user-list request. It is kept so the login reply branch and the retry dialog can
     * resend it, and it is saved into the state bundle. openUserPicker sets it to null on the CC
     * screen.
     */
    private ParamGetBPMUserList bpmUserParam = null;

    private LinearLayout nodeLayout;
    private LinearLayout assignLayout;
    /**
     * The field the user picker writes its choice into. It must be set before openUserPicker runs.
     */
    private EditText currentEdit;
    private EditText reasonEdit;
    private TextView reasonCountView;
    private Button finishButton;
    private Button cancelButton;
    private ImageView aidIcon;
    private HorizontalScrollView favoriteScroll;
    private LinearLayout favoriteLayout;
    private ImageView favoriteIcon;
    private TextView favoriteEmptyView;
    private LinearLayout favoriteContext;
    private TextView aidTitleView;
    private TextView addNodeTitleView;
    private EditText addNodeEdit;
    private TextView addUserTitleView;
    private EditText addUserEdit;
    private LinearLayout additionalSignLayout;
    private LinearLayout addNodeLayout;

    /**
     * Set by a touch on a field's clear icon. That touch also produces a click, and this flag
     * makes the click handlers ignore that one click. The handlers reset it to false afterwards.
     */
    private boolean suppressClick = false;

    private ScreenActionSet screenAction = ScreenActionSet.SCREEN_SET_SUBMIT;
    private NowApiJobStatus pendingJobStatus = NowApiJobStatus.none;
    ///////////////////////////////////////////////////////////////////////////////////////

    private enum ScreenActionSet {
        /**
         * Submit has no node or user label, since setView hides the additional-sign area for this
         * action.
         */
        SCREEN_SET_SUBMIT(
                "SUBMIT",
                0,
                R.string.sign_detail_submit_title,
                0,
                0,
                R.string.sign_detail_submit_reason
        ),

        /**
         * CC has a user label but no node label; setView hides the node field.
         */
        SCREEN_SET_CC(
                "CC",
                1,
                R.string.sign_detail_btn_more_cc,
                0,
                R.string.sign_detail_submit_user_cc,
                R.string.sign_detail_submit_reason_cc
        ),

        /**
         * Forward and in-place share the same node, user and comment labels and differ only in
         * their title.
         */
        SCREEN_SET_FORWARD(
                "FORWARD",
                2,
                R.string.sign_detail_btn_more_forward,
                R.string.sign_detail_submit_node_add,
                R.string.sign_detail_submit_user_add,
                R.string.sign_detail_submit_reason_add
        ),

        SCREEN_SET_INPLACE(
                "INPLACE",
                3,
                R.string.sign_detail_btn_more_inplace,
                R.string.sign_detail_submit_node_add,
                R.string.sign_detail_submit_user_add,
                R.string.sign_detail_submit_reason_add
        ),
        ;

        /**
         * Filled only by the constructor and never changed afterwards.
         */
        private String code;
        private int index;
        private int res_title;
        private int res_title_node;
        private int res_title_user;
        private int res_title_comment;

        private ScreenActionSet(String code, int index, int res_title, int res_title_node, int res_title_user, int res_title_comment) {
            this.code = code;
            this.index = index;
            this.res_title = res_title;
            this.res_title_node = res_title_node;
            this.res_title_user = res_title_user;
            this.res_title_comment = res_title_comment;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public int getRes_title() {
            return res_title;
        }

        public int getRes_title_node() {
            return res_title_node;
        }

        public int getRes_title_user() {
            return res_title_user;
        }

        public int getRes_title_comment() {
            return res_title_comment;
        }
    }
    //-----------------------------------------------------------------------------------------------------------------------
    //---Server發送回來的狀態處理---

    private Handler responseHandler = new Handler() {//通用Response
        // One handler for every asynchronous reply, chosen by msg.what. Each reply branch follows
        // the same pattern. Status "0" means success. Status "-2" stores the job in
        // pendingJobStatus and calls reLoginBack, which later leads to the login reply branch.
        // Status "-5", for submit and add-sign, asks the user to confirm. Any other status turns
        // into an error message, using the reply's msg or the task's default text when msg is
        // empty.
        public void handleMessage(final Message msg) {
            AppApiUtility.AppAsyncTaskCode asyncTaskCode; //要啟動的執行序
            Bundle bundle = msg.getData();

            switch (msg.what) {
                // Start-of-task notice: the "AsyncTask" string names the task code. It falls back
                // to tc_None when the key is missing or the code is unknown, so showDialog is
                // never passed null.
                case 10101:
                    asyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundle.containsKey("AsyncTask")) {
                        asyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (asyncTaskCode == null) asyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    if (taskCallback != null) {
                        taskCallback.showDialog(
                                "", asyncTaskCode,
                                getResources().getString(R.string.src_uti_msgLoadWaiting), 0
                        );
                    }
                    break;
                // End-of-task notice: resolves the task code the same way and closes the progress
                // dialog that belongs to that task.
                case 10102:
                    asyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundle.containsKey("AsyncTask")) {
                        asyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (asyncTaskCode == null) asyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    if (taskCallback != null) {
                        taskCallback.closeDialogForTask(asyncTaskCode);
                    }
                    break;
                // Login reply after a re-login. It clears the re-login flag first. On status "0"
                // it stores the login params and succeeds. Otherwise it builds an error, where
                // status "-2" marks a multi-login. Any error sends the user to the login screen;
                // if there is none, the job saved in pendingJobStatus is resumed.
                case 10002:
                    boolean login_status = bundle.getBoolean("AsyncStatus");
                    boolean login_HasNetwork = bundle.getBoolean("AsyncNoNetwork");
                    String login_errorMsg = bundle.getString("AsyncErrMsg");
                    final String login_JSONString = bundle.getString("AsyncData");

                    boolean login_isMultiLogin = false;

                    setIsRunReLogin(false);
                    if (login_status) {
                        InfoLoginApp login_ReplyItem;
                        login_ReplyItem = InfoLoginApp.convStringToItem(login_JSONString);
                        if (login_ReplyItem != null) {
                            if (login_ReplyItem.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(login_ReplyItem);
                                setCanAttachFileFlag(login_ReplyItem.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                if (login_ReplyItem.getStatus().equalsIgnoreCase("-2")) {
                                    login_isMultiLogin = true;
                                }
                                login_errorMsg = isEmptyString(login_ReplyItem.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : login_ReplyItem.getMsg();
                            }
                        } else {
                            if (login_errorMsg.equalsIgnoreCase("")) {
                                login_errorMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                    }

                    if (!isEmptyString(login_errorMsg)) {
                        startLogin(signing_detail_submit.this, login_errorMsg, login_isMultiLogin, login_JSONString);
                    } else {
                        // Resumes the interrupted job without a new loading dialog, because the
                        // first one is still open. Upload jobs restart the chain through
                        // submitFormDocument or submitAddSign, which pick up at the current
                        // attachImgIndex or attachFileIndex, so items already sent are not sent
                        // again.
                        switch (pendingJobStatus) {
                            case submit_forms:
                                if (submitParam != null) {
                                    submitFormDocument(submitParam, false);
                                }
                                break;
                            case none:
                                closeLoading();
                                break;
                            case send_form_img:
                                switch (screenAction) {
                                    case SCREEN_SET_SUBMIT:
                                        submitFormDocument(submitParam, false);
                                        break;
                                    case SCREEN_SET_CC:
                                        break;
                                    case SCREEN_SET_FORWARD:
                                        submitAddSign(forwardParam, false);
                                        break;
                                    case SCREEN_SET_INPLACE:
                                        break;
                                }
                                break;
                            case send_form_file:
                                switch (screenAction) {
                                    case SCREEN_SET_SUBMIT:
                                        submitFormDocument(submitParam, false);
                                        break;
                                    case SCREEN_SET_CC:
                                        break;
                                    case SCREEN_SET_FORWARD:
                                        submitAddSign(forwardParam, false);
                                        break;
                                    case SCREEN_SET_INPLACE:
                                        break;
                                }
                                break;
                            // Resends the saved user-list request; its reply then opens the
                            // picker.
                            case get_BPMUserList:
                                fetchBpmUserList(bpmUserParam, false);
                                break;
                            case submit_reconfirm:
                                closeLoading();
                                break;
                            case add_inplace:
                                if (inplaceParam != null) {
                                    // Both flags are false, so no second loading dialog appears
                                    // and the input checks are skipped. custom_chk1 therefore
                                    // keeps any "N" set by the reconfirm dialog.
                                    validateAndSubmitInplace(false, false);
                                }
                                break;
                            case add_forward:
                                if (forwardParam != null) {
                                    submitAddSign(forwardParam, false);
                                }
                                break;
                            case add_cc:
                                if (ccParam != null) {
                                    validateAndSubmitCc(false, false);
                                }
                                break;
                        }
                    }
                    break;
                // User-list reply. The list goes to populateUserList, which opens the picker.
                // isOther is true unless the request's node type was "additional_sign". For
                // example, tapping the add-user field in forward mode sends "additional_sign", so
                // the reply fills ccUserList with previous choices marked. A failure shows the
                // retry dialog.
                case 11008:
                    AppApiUtility.AppAsyncTaskCode tcType_GetBPMUserList = AppApiUtility.AppAsyncTaskCode.tc_GetBPMUserList;
                    boolean status_GetBPMUserList = bundle.getBoolean("AsyncStatus");
                    boolean tmpNoNetwork_GetBPMUserList = bundle.getBoolean("AsyncNoNetwork");
                    String errMsg_GetBPMUserList = bundle.getString("AsyncErrMsg");
                    String strJSON_GetBPMUserList = bundle.getString("AsyncData");
                    InfoGetBPMUserList replyGetBPMUserItem;
                    List replyBpmaUserList;

                    pendingJobStatus = NowApiJobStatus.none;

                    if (status_GetBPMUserList) {
                        replyGetBPMUserItem = InfoGetBPMUserList.convStringToItem(strJSON_GetBPMUserList);
                        if (replyGetBPMUserItem != null) {
                            if (replyGetBPMUserItem.getStatus().equalsIgnoreCase("0")) { //無異常
                                replyBpmaUserList = replyGetBPMUserItem.getData();
                                populateUserList(replyBpmaUserList, (!isStringEqualsIgnoreCase(bpmUserParam.getNode_type(), "additional_sign")));
                            } else {
                                if (replyGetBPMUserItem.getStatus().equalsIgnoreCase("-2")) {
                                    pendingJobStatus = NowApiJobStatus.get_BPMUserList;
                                    reLoginBack(signing_detail_submit.this, responseHandler);
                                } else {
                                    errMsg_GetBPMUserList = isEmptyString(replyGetBPMUserItem.getMsg()) ? getResources().getString(tcType_GetBPMUserList.getErrMsg()) : replyGetBPMUserItem.getMsg();
                                }
                            }
                        } else {
                            errMsg_GetBPMUserList = getResources().getString(tcType_GetBPMUserList.getErrMsg());
                        }
                    } else {
                        if (isEmptyString(errMsg_GetBPMUserList)) {
                            errMsg_GetBPMUserList = getResources().getString(tcType_GetBPMUserList.getErrMsg());
                        }
                    }

                    // While a re-login is pending, the loading dialog stays open and no error is
                    // shown, because the login reply resumes the request.
                    if (pendingJobStatus == NowApiJobStatus.none) {
                        closeLoading();
                        if (!isEmptyString(errMsg_GetBPMUserList)) {
                            showRetryGetNodeListDialog(errMsg_GetBPMUserList);
                            return;
                        }
                    }
                    break;
                // Image-upload reply. When the server's file id differs from the one sent, the
                // first ImageItem in formData's app_value holding the old id gets the new one.
                // attachImgIndex then advances, and the chain continues. For example, with two
                // images the index goes 0, 1, 2; at 2 it equals the list size, so the chain moves
                // on to files.
                case 10064:
                    AppApiUtility.AppAsyncTaskCode tcType_SentFormDataAtt = AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt;
                    boolean status_SentFormDataAtt = bundle.getBoolean("AsyncStatus");
                    boolean tmpNoNetwork_SentFormDataAtt = bundle.getBoolean("AsyncNoNetwork");
                    String errMsg_SentFormDataAtt = bundle.getString("AsyncErrMsg");
                    String fileID_SentFormDataAtt = bundle.getString("AsyncFileID");
                    String strJSON_SentFormDataAtt = bundle.getString("AsyncData");
                    String strFormKey_SentFormDataAtt = bundle.getString("AsyncFormKey ");
                    InfoSentFormDataAtt replySentFormDataAttItem;
                    pendingJobStatus = NowApiJobStatus.none;

                    if (status_SentFormDataAtt) {
                        replySentFormDataAttItem = InfoSentFormDataAtt.convStringToItem(strJSON_SentFormDataAtt);
                        if (replySentFormDataAttItem != null) {
                            if (replySentFormDataAttItem.getStatus().equalsIgnoreCase("0")) { //無異常
                                if (!fileID_SentFormDataAtt.equalsIgnoreCase(replySentFormDataAttItem.getFileID())) {
                                    List formValue = formData.getApp_value();
                                    for (int i = 0; i < formValue.size(); i++) {
                                        ItemJobFormValue tmpItem = (ItemJobFormValue) formValue.get(i);
                                        if (tmpItem.getItem_type() == ItemDynamicItems.ItemType.ImageItem &&
                                                tmpItem.getItem_value().equalsIgnoreCase(fileID_SentFormDataAtt)) {
                                            tmpItem.setItem_value(replySentFormDataAttItem.getFileID());
                                            break;
                                        }
                                    }
                                }
                                //Send Next File
                                attachImgIndex++;
                            } else {
                                if (replySentFormDataAttItem.getStatus().equalsIgnoreCase("-2")) {
                                    pendingJobStatus = NowApiJobStatus.send_form_img;
                                    reLoginBack(signing_detail_submit.this, responseHandler);
                                } else {
                                    errMsg_SentFormDataAtt = isEmptyString(replySentFormDataAttItem.getMsg()) ? getResources().getString(tcType_SentFormDataAtt.getErrMsg()) : replySentFormDataAttItem.getMsg();
                                }
                            }
                        } else {
                            errMsg_SentFormDataAtt = getResources().getString(tcType_SentFormDataAtt.getErrMsg());
                        }
                    } else {
                        if (isEmptyString(errMsg_SentFormDataAtt)) {
                            errMsg_SentFormDataAtt = getResources().getString(tcType_SentFormDataAtt.getErrMsg());
                        }
                    }

                    // With no re-login pending: an error stops the chain. Otherwise the next chain
                    // step runs for submit or forward, which uploads the next item or sends the
                    // request.
                    if (pendingJobStatus == NowApiJobStatus.none) {
                        if (!isEmptyString(errMsg_SentFormDataAtt)) {
                            closeLoading();
                            alertHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_ErrorTitle),
                                    errMsg_SentFormDataAtt,
                                    false,
                                    AlertDialogHelper.MessageType.alert);
                            return;
                        } else {
                            switch (screenAction) {
                                case SCREEN_SET_SUBMIT:
                                    submitFormDocument(submitParam, false);
                                    break;
                                case SCREEN_SET_FORWARD:
                                    submitAddSign(forwardParam, false);
                                    break;
                                // Only submit and forward start an upload chain, so any other
                                // action reaching this point is reported with the generic upload
                                // error.
                                default:
                                    closeLoading();
                                    alertHelper.showMessageDialog(
                                            getResources().getString(R.string.dlg_ErrorTitle),
                                            getResources().getString(tcType_SentFormDataAtt.getErrMsg()),
                                            false,
                                            AlertDialogHelper.MessageType.alert);
                                    break;
                            }
                        }
                    }
                    break;
                // File-upload reply. The ItemAppFile is rebuilt from the bundle strings, taking
                // form id and serial from the form key when it parses. The FileItem value to look
                // for and its replacement are both derived from that file. The first FileItem in
                // app_value whose value equals the old return value gets the new one, then
                // attachFileIndex advances.
                case 14501:
                    String defErrorMsg_UploadAttachment = getResources().getString(R.string.err_UploadAttachment_default);
                    AppApiUtility.AppAsyncTaskCode tcType_UploadAttachment = AppApiUtility.AppAsyncTaskCode.tc_None;
                    boolean status_UploadAttachment = bundle.getBoolean("AsyncStatus");
                    boolean tmpNoNetwork_UploadAttachment = bundle.getBoolean("AsyncNoNetwork");
                    String errMsg_UploadAttachment = bundle.getString("AsyncErrMsg");
                    String fileAttID_UploadAttachment = bundle.getString("AsyncItemAppFile");
                    String from_UploadAttachment = bundle.getString("AsyncItemAppFile_From");
                    String jobSN_UploadAttachment = bundle.getString("AsyncJobSn");
                    String traceSN_UploadAttachment = bundle.getString("AsyncTraceSn");
                    String fileID_UploadAttachment = bundle.getString("AsyncFileID");
                    String strJSON_UploadAttachment = bundle.getString("AsyncData");
                    InfoUploadAttachment replyUploadAttachmentItem;

                    String strFormKey_UploadAttachment = bundle.getString("AsyncFormKey ");
                    ItemAppFormKey formKeyUploadAttachment = ItemAppFormKey.convStringToItem(strFormKey_UploadAttachment);
                    ItemAppFile replyUploadAttachmentFileAttItem = null;

                    pendingJobStatus = NowApiJobStatus.none;

                    if (formKeyUploadAttachment != null) {
                        replyUploadAttachmentFileAttItem = ItemAppFile.convStringToItem(fileAttID_UploadAttachment, jobSN_UploadAttachment, traceSN_UploadAttachment, formKeyUploadAttachment.getForm_id(), formKeyUploadAttachment.getForm_sn());
                    } else {
                        replyUploadAttachmentFileAttItem = ItemAppFile.convStringToItem(fileAttID_UploadAttachment);
                    }

                    if (status_UploadAttachment) {
                        replyUploadAttachmentItem = InfoUploadAttachment.convStringToItem(strJSON_UploadAttachment);
                        if (replyUploadAttachmentItem != null) {
                            if (replyUploadAttachmentItem.getStatus().equalsIgnoreCase("0")) { //無異常
                                String newFileID = replyUploadAttachmentItem.getFileID();
                                //取得FileID
                                if (!newFileID.equalsIgnoreCase(fileID_UploadAttachment)) {
                                    //需要替換FileID
                                    List formValue = formData.getApp_value();
                                    String orgReturnValue = ItemAppFile.getFormAppFileReturnValue(replyUploadAttachmentFileAttItem);
                                    String newReturnValue = ItemAppFile.replyFormAppFileReturnValueID(replyUploadAttachmentFileAttItem, newFileID);
                                    ItemJobFormValue tmpItem;
                                    //找出ReturnValue相同者,置換回傳回來的FormValue
                                    for (int i = 0; i < formValue.size(); i++) {
                                        tmpItem = (ItemJobFormValue) formValue.get(i);
                                        if (tmpItem.getItem_type() == ItemDynamicItems.ItemType.FileItem &&
                                                tmpItem.getItem_value().equalsIgnoreCase(orgReturnValue)) {
                                            //找到一樣的,寫入新的Value
                                            tmpItem.setItem_value(newReturnValue);
                                            break;
                                        }
                                    }
                                }
                                attachFileIndex++;
                            } else {
                                if (replyUploadAttachmentItem.getStatus().equalsIgnoreCase("-2")) {
                                    pendingJobStatus = NowApiJobStatus.send_form_file;
                                    reLoginBack(signing_detail_submit.this, responseHandler);
                                } else {
                                    errMsg_UploadAttachment = replyUploadAttachmentItem.getMsg().equalsIgnoreCase("") ? defErrorMsg_UploadAttachment : replyUploadAttachmentItem.getMsg();
                                }
                            }
                        } else {
                            errMsg_UploadAttachment = defErrorMsg_UploadAttachment;
                        }
                    } else {
                        if (isEmptyString(errMsg_UploadAttachment)) {
                            errMsg_UploadAttachment = defErrorMsg_UploadAttachment;
                        }
                    }

                    // Same continuation as the image reply: an error stops the chain, success
                    // moves to the next file or sends the request.
                    if (pendingJobStatus == NowApiJobStatus.none) {
                        if (!isEmptyString(errMsg_UploadAttachment)) {
                            closeLoading();
                            alertHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_ErrorTitle),
                                    errMsg_UploadAttachment,
                                    false,
                                    AlertDialogHelper.MessageType.alert);
                            return;
                        } else {
                            switch (screenAction) {
                                case SCREEN_SET_SUBMIT:
                                    submitFormDocument(submitParam, false);
                                    break;
                                case SCREEN_SET_FORWARD:
                                    submitAddSign(forwardParam, false);
                                    break;
                                default:
                                    closeLoading();
                                    alertHelper.showMessageDialog(
                                            getResources().getString(R.string.dlg_ErrorTitle),
                                            defErrorMsg_UploadAttachment,
                                            false,
                                            AlertDialogHelper.MessageType.alert);
                                    break;
                            }
                        }
                    }
                    break;
                // Submit reply. Success shows a toast, drops submitParam and leaves with the OK
                // result. Status "-5" shows the reconfirm dialog, whose confirm resends with
                // custom_chk1 set to "N". Status "-2" re-logs in and resubmits.
                case 11004:
                    AppApiUtility.AppAsyncTaskCode tcType_SubmitDoc = AppApiUtility.AppAsyncTaskCode.tc_SubmitDoc;
                    boolean status_SubmitDoc = bundle.getBoolean("AsyncStatus");
                    boolean tmpNoNetwork_SubmitDoc = bundle.getBoolean("AsyncNoNetwork");
                    String errMsg_SubmitDoc = bundle.getString("AsyncErrMsg");
                    String strJSON_SubmitDoc = bundle.getString("AsyncData");
                    InfoSubmitDoc replySubmitDocItem;
                    pendingJobStatus = NowApiJobStatus.none;

                    if (status_SubmitDoc) {
                        replySubmitDocItem = InfoSubmitDoc.convStringToItem(strJSON_SubmitDoc);
                        if (replySubmitDocItem != null) {
                            if (replySubmitDocItem.getStatus().equalsIgnoreCase("0")) {
                                //----->關閉等待訊息
                            } else {
                                if (replySubmitDocItem.getStatus().equalsIgnoreCase("-2")) {
                                    pendingJobStatus = NowApiJobStatus.submit_forms;
                                    reLoginBack(signing_detail_submit.this, responseHandler);
                                } else if (replySubmitDocItem.getStatus().equalsIgnoreCase("-5")) {
                                    pendingJobStatus = NowApiJobStatus.submit_reconfirm;
                                    errMsg_SubmitDoc = isEmptyString(replySubmitDocItem.getMsg()) ? getResources().getString(tcType_SubmitDoc.getErrMsg()) : replySubmitDocItem.getMsg();
                                } else {
                                    errMsg_SubmitDoc = isEmptyString(replySubmitDocItem.getMsg()) ? getResources().getString(tcType_SubmitDoc.getErrMsg()) : replySubmitDocItem.getMsg();
                                }
                            }
                        } else {
                            errMsg_SubmitDoc = getResources().getString(tcType_SubmitDoc.getErrMsg());
                        }
                    } else {
                        if (isEmptyString(errMsg_SubmitDoc)) {
                            errMsg_SubmitDoc = getResources().getString(tcType_SubmitDoc.getErrMsg());
                        }
                    }


                    // A pending re-login matches neither case, so the loading dialog stays open
                    // until the login reply resumes.
                    switch (pendingJobStatus) {
                        case submit_reconfirm:
                            closeLoading();
                            //Show Error Msg And Wait User Select
                            showReconfirmDialog(errMsg_SubmitDoc);
                            break;
                        case none: //關閉等待訊息
                            closeLoading();
                            if (!isEmptyString(errMsg_SubmitDoc)) {
                                alertHelper.showMessageDialog(
                                        getResources().getString(R.string.dlg_ErrorTitle),
                                        errMsg_SubmitDoc,
                                        false,
                                        AlertDialogHelper.MessageType.alert);
                                return;
                            } else {
                                //----回上一頁 & 提示回覆成功 --------
                                showToast(getResources().getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM);
                                submitParam = null;
                                goBack(true);
                                //-----------------------------
                            }
                            break;
                    }
                    break;
                // Add-sign reply, used by both forward and in-place. On "-2" the pending job is
                // add_forward on the forward screen and add_inplace otherwise, so the login branch
                // resends the matching param. On success only the current action's param is
                // cleared.
                case 16100:
                    AppApiUtility.AppAsyncTaskCode tcType_AddSignTask = AppApiUtility.AppAsyncTaskCode.tc_AddSignTask;
                    boolean status_AddSignTask = bundle.getBoolean("AsyncStatus");
                    boolean tmpNoNetwork_AddSignTask = bundle.getBoolean("AsyncNoNetwork");
                    String errMsg_AddSignTask = bundle.getString("AsyncErrMsg");
                    String strJSON_AddSignTask = bundle.getString("AsyncData");
                    InfoAddSign replyAddSignTaskItem;
                    pendingJobStatus = NowApiJobStatus.none;

                    if (status_AddSignTask) {
                        replyAddSignTaskItem = InfoAddSign.convStringToItem(strJSON_AddSignTask);
                        if (replyAddSignTaskItem != null) {
                            if (isStringEqualsIgnoreCase(replyAddSignTaskItem.getStatus(), "0")) {
                                //----->關閉等待訊息
                            } else {
                                if (isStringEqualsIgnoreCase(replyAddSignTaskItem.getStatus(), "-2")) {
                                    if (screenAction != ScreenActionSet.SCREEN_SET_FORWARD) {
                                        pendingJobStatus = NowApiJobStatus.add_inplace;
                                    } else {
                                        pendingJobStatus = NowApiJobStatus.add_forward;
                                    }
                                    reLoginBack(signing_detail_submit.this, responseHandler);
                                } else if (isStringEqualsIgnoreCase(replyAddSignTaskItem.getStatus(), "-5")) {
                                    pendingJobStatus = NowApiJobStatus.submit_reconfirm;
                                    errMsg_AddSignTask = isEmptyString(replyAddSignTaskItem.getMsg()) ? getResources().getString(tcType_AddSignTask.getErrMsg()) : replyAddSignTaskItem.getMsg();
                                } else {
                                    errMsg_AddSignTask = isEmptyString(replyAddSignTaskItem.getMsg()) ? getResources().getString(tcType_AddSignTask.getErrMsg()) : replyAddSignTaskItem.getMsg();
                                }
                            }
                        } else {
                            errMsg_AddSignTask = getResources().getString(tcType_AddSignTask.getErrMsg());
                        }
                    } else {
                        if (isEmptyString(errMsg_AddSignTask)) {
                            errMsg_AddSignTask = getResources().getString(tcType_AddSignTask.getErrMsg());
                        }
                    }

                    switch (pendingJobStatus) {
                        case submit_reconfirm:
                            closeLoading();
                            //Show Error Msg And Wait User Select
                            showReconfirmDialog(errMsg_AddSignTask);
                            break;
                        case none:
                            //關閉等待訊息
                            closeLoading();
                            if (!isEmptyString(errMsg_AddSignTask)) {
                                alertHelper.showMessageDialog(
                                        getResources().getString(R.string.dlg_ErrorTitle),
                                        errMsg_AddSignTask,
                                        false,
                                        AlertDialogHelper.MessageType.alert);
                                return;
                            } else {
                                //----回上一頁 & 提示回覆成功 --------
                                showToast(getResources().getString(R.string.sign_detail_submit_add_msg_success), Gravity.BOTTOM);
                                if (screenAction != ScreenActionSet.SCREEN_SET_FORWARD) {
                                    inplaceParam = null;
                                } else {
                                    forwardParam = null;
                                }
                                goBack(true);
                                return;
                                //-----------------------------
                            }
                    }
                    break;
                // CC reply. It has no reconfirm status, so it only succeeds, re-logs in, or shows
                // an error.
                case 11006:
                    AppApiUtility.AppAsyncTaskCode tcType_CcDoc = AppApiUtility.AppAsyncTaskCode.tc_CcDoc;
                    boolean status_CcDoc = bundle.getBoolean("AsyncStatus");
                    boolean tmpNoNetwork_CcDoc = bundle.getBoolean("AsyncNoNetwork");
                    String errMsg_CcDoc = bundle.getString("AsyncErrMsg");
                    String strJSON_CcDoc = bundle.getString("AsyncData");
                    InfoCcDoc replyCcDocItem;
                    pendingJobStatus = NowApiJobStatus.none;

                    if (status_CcDoc) {
                        replyCcDocItem = InfoCcDoc.convStringToItem(strJSON_CcDoc);
                        if (replyCcDocItem != null) {
                            if (isStringEqualsIgnoreCase(replyCcDocItem.getStatus(), "0")) { //無異常
                                //----->關閉等待訊息
                            } else {
                                if (isStringEqualsIgnoreCase(replyCcDocItem.getStatus(), "-2")) {
                                    pendingJobStatus = NowApiJobStatus.add_cc;
                                    reLoginBack(signing_detail_submit.this, responseHandler);
                                } else {
                                    errMsg_CcDoc = isEmptyString(replyCcDocItem.getMsg()) ? getResources().getString(tcType_CcDoc.getErrMsg()) : replyCcDocItem.getMsg();
                                }
                            }
                        } else {
                            errMsg_CcDoc = getResources().getString(tcType_CcDoc.getErrMsg());
                        }
                    } else {
                        if (isEmptyString(errMsg_CcDoc)) {
                            errMsg_CcDoc = getResources().getString(tcType_CcDoc.getErrMsg());
                        }
                    }

                    switch (pendingJobStatus) {
                        case none:
                            //關閉等待訊息
                            closeLoading();
                            if (!isEmptyString(errMsg_CcDoc)) {
                                alertHelper.showMessageDialog(
                                        getResources().getString(R.string.dlg_ErrorTitle),
                                        errMsg_CcDoc,
                                        false,
                                        AlertDialogHelper.MessageType.alert);
                                return;
                            } else {
                                //----回上一頁 & 提示回覆成功 --------
                                showToast(getResources().getString(R.string.sign_detail_submit_cc_msg_success), Gravity.BOTTOM);
                                ccParam = null;
                                goBack(true);
                                return;
                                //-----------------------------
                            }
                    }
                    break;
            }
        }
    };


    //-----------------------------------------------------------------------------------------------------------------------
    //---點擊事件---

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Chooses the throttle interval first: the cancel button, the node and user fields and the
        // favorite icon use the shorter MAX_CLICK_INTERVALS_SHORT. isClickOverCheckTime decides,
        // using that interval, whether this click goes on; a false result drops it before
        // suppressClick is reset.
        @Override
        public void onClick(View v) {
            long waitMiniSecStartNextClick = MAX_CLICK_INTERVALS;
            switch (v.getId()) {
                case R.id.signing_detail_submit_btnCancel:
                case R.id.signing_detail_submit_edtAddNode:
                case R.id.signing_detail_submit_edtAddUser:
                case R.id.signing_detail_submit_ivFavorite:
                    waitMiniSecStartNextClick = MAX_CLICK_INTERVALS_SHORT;
                    break;
            }

            if (!isClickOverCheckTime(new Date().getTime(), v.getId(), waitMiniSecStartNextClick)) {
                return;
            }

            // Skipped when the same touch hit a field's clear icon; see setClearButton.
            if (!suppressClick) {
                switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        goBack(false);
                        break;
                    case R.id.signing_detail_submit_btnFinish:
                        // Submit and forward always check the input and show loading. CC and
                        // in-place pass true twice, for the loading dialog and for the input
                        // checks.
                        switch (screenAction) {
                            case SCREEN_SET_SUBMIT:
                                validateAndSubmitSubmit();
                                break;
                            case SCREEN_SET_CC:
                                validateAndSubmitCc(true, true);
                                break;
                            case SCREEN_SET_FORWARD:
                                validateAndSubmitForward(true);
                                break;
                            case SCREEN_SET_INPLACE:
                                validateAndSubmitInplace(true, true);
                                break;
                        }
                        break;
                    case R.id.signing_detail_submit_btnCancel:
                        goBack(false);
                        break;
                    case R.id.signing_detail_submit_ivAid:
                    case R.id.signing_detail_submit_ivFavorite:
                        showAid();
                        break;
                    case R.id.signing_detail_submit_edtAddNode:
                        openAdditionalNodePicker((EditText) v);
                        break;
                    // On the forward and in-place screens a node must be picked first, because its
                    // id is the target of the "additional_sign" user request. On the CC screen
                    // both values stay empty and openUserPicker lists the document's CC targets
                    // locally.
                    case R.id.signing_detail_submit_edtAddUser:
                        String nodeID = "";
                        String nodeType = "";
                        switch (screenAction) {
                            case SCREEN_SET_INPLACE:
                                nodeID = inplaceParam.getNode_id();
                                nodeType = "additional_sign";
                                break;
                            case SCREEN_SET_FORWARD:
                                nodeID = forwardParam.getNode_id();
                                nodeType = "additional_sign";
                                break;
                        }
                        if (isEmptyString(nodeID) && isStringEqualsIgnoreCase(nodeType, "additional_sign")) {
                            showToast(getResources().getString(R.string.sign_detail_submit_add_msg_node_empty));
                        } else {
                            currentEdit = (EditText) v;
                            openUserPicker(nodeType, nodeID, true);
                        }
                        break;

                }
            }
            // Reached after every click that passed the throttle, so a suppressed click clears the
            // flag for the next one.
            suppressClick = false;
        }
    };

    /**
     * Restores the destroyed flag and the user-list request from the bundle. It then reads this
     * screen's saved cache entries by transaction id; the ids must match those written in
     * saveCacheWhenSystemRelease. Entries with any other id are ignored, and fields with no entry
     * keep their defaults.
     */
    private void getCacheData(Bundle savedInstanceState) {
        List itmeCache;
        //--------------

        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSystemDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        }

        if (savedInstanceState.containsKey("mParamGetBPMUserList")) {
            bpmUserParam = ParamGetBPMUserList.convStringToItem(savedInstanceState.getString("mParamGetBPMUserList"));
        }

        itmeCache = appMain.getCacheDataByType(CACHE_KEY, true, iActivityLevel);

        for (ItemAppTransation itemCach : (List<ItemAppTransation>) itmeCache) {
            if (itemCach.getTid().equalsIgnoreCase("ItemListDataBpmUser")) {
                //使用者列表 save restore
                assignUserList = ItemListData.convStringToList(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("ItemBpmUser")) {
                bpmUserList = ItemBpm_user.convStringToList(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("ItemAssignData")) {
                //指派使用者資訊 save restore
                assignDataList = ItemAssign_data.convStringToList(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("ParamSubmitDoc")) {
                //回傳結果
                submitParam = ParamSubmitDoc.convStringToItem(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("paramSubmitCC")) {
                //回傳結果
                ccParam = ParamCcDoc.convStringToItem(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("paramSubmitForward")) {
                //回傳結果
                forwardParam = ParamAddSign.convStringToItem(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("paramSubmitInplace")) {
                //回傳結果
                inplaceParam = ParamAddSign.convStringToItem(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("lstItemListData_user_CcAndAdd")) {
                //抄送、知會選擇人員
                ccUserList = ItemListData.convStringToList(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("lstItemListData_user_CcAndAdd_Assign")) {
                //抄送、知會選擇人員
                selectedUserList = ItemListData.convStringToList(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("mItemListData_node_Assign")) {
                selectedNode = ItemListData.convStringToItem(itemCach.getTdata());
            }
        }
    }

    /**
     * Drops the saved-state entries and clears the restore flag, so the restore path runs only
     * once after recreation.
     */
    private void clearSystemReleaseCache() {
        isSystemDestroyed = false;
        appMain.clearCacheDataByType(CACHE_KEY, true, iActivityLevel);
    }

    /**
     * Reads the launch inputs from the cache (document detail, form data, images, files) and the
     * id and action code from the extras. An empty or unrecognised action code leaves the screen
     * on submit with the sign_submit aid type. Codes are compared without case against
     * signing_detail.AddCcActionType.
     */
    private void initItem() {
        List cacheList; //What List
        String actionCode = "";

        //抓參數
        cacheList = appMain.getCacheDataByType(CACHE_KEY, false, iActivityLevel);

        for (ItemAppTransation itemCach : (List<ItemAppTransation>) cacheList) {
            if (itemCach.getTid().equalsIgnoreCase("BUNDLE_DOC_DETAIL")) {
                docDetail = InfoGetDocDetail.convStringToItem(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("BUNDLE_FORM_DATA")) {
                formData = ItemFormData.convStringToItem(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("BUNDLE_P_IMG_DATA")) {
                formAttachList = ItemFormAttach.convStringToList(itemCach.getTdata());
            } else if (itemCach.getTid().equalsIgnoreCase("BUNDLE_P_FILE_DATA")) {
                appFileList = ItemAppFile.convStringToList(itemCach.getTdata());
            }
        }

        dataId = "";

        if (extras != null && extras.containsKey("BUNDLE_DATA_ID")) {
            dataId = extras.getString("BUNDLE_DATA_ID");
        }

        if (extras != null && extras.containsKey("BUNDLE_P_ACTION_CODE")) {
            actionCode = extras.getString("BUNDLE_P_ACTION_CODE");
        }

        screenAction = ScreenActionSet.SCREEN_SET_SUBMIT;
        aidType = ItemAid.eAidType.sign_submit;

        //依據Actiion Code決定頁面呈現
        if (!isEmptyString(actionCode)) {
            if (isStringEqualsIgnoreCase(actionCode, signing_detail.AddCcActionType.Add_cc.getCode())) {
                screenAction = ScreenActionSet.SCREEN_SET_CC;
                aidType = ItemAid.eAidType.sign_cc;
            } else if (isStringEqualsIgnoreCase(actionCode, signing_detail.AddCcActionType.Add_forward.getCode())) {
                screenAction = ScreenActionSet.SCREEN_SET_FORWARD;
                aidType = ItemAid.eAidType.sign_cc;
            } else if (isStringEqualsIgnoreCase(actionCode, signing_detail.AddCcActionType.Add_inplace.getCode())) {
                screenAction = ScreenActionSet.SCREEN_SET_INPLACE;
                aidType = ItemAid.eAidType.sign_cc;
            }
        }
    }

    /**
     * Assignment-row fields get their own listener in createAssignView, and the head bar's left
     * button gets clickListener through initHeadBar.
     */
    private void setListener() {
        finishButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        aidIcon.setOnClickListener(clickListener);
        favoriteIcon.setOnClickListener(clickListener);
        addNodeEdit.setOnClickListener(clickListener);
        addUserEdit.setOnClickListener(clickListener);
    }

    /**
     * Finds the views and shows the sections for the action. Submit shows only the assignment
     * rows. CC shows only the user field. Forward shows the node field, the user field and the
     * assignment rows. In-place shows the node and user fields without rows. Titles come from the
     * ScreenActionSet resources.
     */
    private void setView() {
        nodeLayout = (LinearLayout) findViewById(R.id.signing_detail_submit_llNode);
        assignLayout = (LinearLayout) findViewById(R.id.signing_detail_submit_llNodeAssign);
        reasonEdit = (EditText) findViewById(R.id.signing_detail_submit_edtReason);
        finishButton = (Button) findViewById(R.id.signing_detail_submit_btnFinish);
        cancelButton = (Button) findViewById(R.id.signing_detail_submit_btnCancel);
        reasonCountView = (TextView) findViewById(R.id.signing_detail_submit_tvReasonCount);
        aidIcon = (ImageView) findViewById(R.id.signing_detail_submit_ivAid);
        favoriteContext = (LinearLayout) findViewById(R.id.signing_detail_submit_llFavoriteContext);
        favoriteScroll = (HorizontalScrollView) findViewById(R.id.signing_detail_submit_hsvFavorite);
        favoriteLayout = (LinearLayout) findViewById(R.id.signing_detail_submit_llFavorite);
        favoriteIcon = (ImageView) findViewById(R.id.signing_detail_submit_ivFavorite);
        favoriteEmptyView = (TextView) findViewById(R.id.signing_detail_submit_tvFavoriteIsEmpty);
        aidTitleView = (TextView) findViewById(R.id.signing_detail_submit_tvAid);
        addNodeTitleView = (TextView) findViewById(R.id.signing_detail_submit_tvAddNode);
        addNodeEdit = (EditText) findViewById(R.id.signing_detail_submit_edtAddNode);
        addUserTitleView = (TextView) findViewById(R.id.signing_detail_submit_tvAddUser);
        addUserEdit = (EditText) findViewById(R.id.signing_detail_submit_edtAddUser);
        additionalSignLayout = (LinearLayout) findViewById(R.id.signing_detail_submit_llAdditional_sign);
        addNodeLayout = (LinearLayout) findViewById(R.id.signing_detail_submit_llAddNode);

        switch (screenAction) {
            case SCREEN_SET_SUBMIT:
                assignLayout.setVisibility(View.VISIBLE);
                additionalSignLayout.setVisibility(View.GONE);
                break;
            case SCREEN_SET_CC:
                assignLayout.setVisibility(View.GONE);
                additionalSignLayout.setVisibility(View.VISIBLE);
                addNodeLayout.setVisibility(View.GONE);
                addNodeEdit.setVisibility(View.GONE);
                addUserTitleView.setVisibility(View.VISIBLE);
                addUserEdit.setVisibility(View.VISIBLE);
                break;
            case SCREEN_SET_FORWARD:
                assignLayout.setVisibility(View.VISIBLE);
                additionalSignLayout.setVisibility(View.VISIBLE);
                addNodeLayout.setVisibility(View.VISIBLE);
                addNodeEdit.setVisibility(View.VISIBLE);
                addUserTitleView.setVisibility(View.VISIBLE);
                addUserEdit.setVisibility(View.VISIBLE);
                break;
            case SCREEN_SET_INPLACE:
                assignLayout.setVisibility(View.GONE);
                additionalSignLayout.setVisibility(View.VISIBLE);
                addNodeLayout.setVisibility(View.VISIBLE);
                addNodeEdit.setVisibility(View.VISIBLE);
                addUserTitleView.setVisibility(View.VISIBLE);
                addUserEdit.setVisibility(View.VISIBLE);
                break;
        }

        if (screenAction.getRes_title() != 0) {
            tvHeadTitle.setText(screenAction.getRes_title());
        }
        if (screenAction.getRes_title_node() != 0) {
            addNodeTitleView.setText(screenAction.getRes_title_node());
        }
        if (screenAction.getRes_title_user() != 0) {
            addUserTitleView.setText(screenAction.getRes_title_user());
        }
        if (screenAction.getRes_title_comment() != 0) {
            aidTitleView.setText(screenAction.getRes_title_comment());
        }

        //設定清除鈕
        setClearButton(addNodeEdit, null);
        setClearButton(addUserEdit, null);
        setClearButton(reasonEdit, reasonCountView);
        reasonCountView.setText("0" + "/" + getResources().getInteger(R.integer.signing_detail_submit_edtReason_MaxLen));
    }

    /**
     * Runs in onCreate and again after a login return (result 996). It resets the reason text
     * before the action's init method sets the comment. The cache is cleared at the end, after the
     * init methods have used the restored values.
     */
    private void initData() {
        reasonCountView.setText("0" + "/" + getResources().getInteger(R.integer.signing_detail_submit_edtReason_MaxLen));
        reasonEdit.setText("");

        // The enum's index field picks the init method; indexes 0 to 3 match the four
        // ScreenActionSet entries.
        switch (screenAction.getIndex()) {
            case 0: //submit
                initSubmitScreen();
                break;
            case 1: //Cc
                initCcScreen();
                break;
            case 2: //Forward
                initForwardScreen();
                break;
            case 3: //Inplace
                initInplaceScreen();
                break;
        }
        clearSystemReleaseCache();
    }

    /**
     * Saves the user lists, the assignment entries, the current action's param, and the picked
     * users and node. The reason text is first copied into the param's comment so it survives
     * recreation. Only the current action's param is written, because it is the only one initData
     * built.
     */
    private void saveCacheWhenSystemRelease() {
        List cacheList = new ArrayList();

        //使用者列表
        cacheList.add(appMain.createTransaction("ItemListDataBpmUser", ItemListData.convListToString(assignUserList)));
        //節點選擇時,取得使用者列表
        cacheList.add(appMain.createTransaction("ItemBpmUser", ItemBpm_user.convListToString(bpmUserList)));
        //指派使用者資訊 save restore
        cacheList.add(appMain.createTransaction("ItemAssignData", ItemAssign_data.convListToString(assignDataList)));

        switch (screenAction) {
            case SCREEN_SET_SUBMIT:
                //回傳結果
                submitParam.setComment(reasonEdit.getText().toString());
                cacheList.add(appMain.createTransaction("ParamSubmitDoc", ParamSubmitDoc.convItemToString(submitParam)));
                break;
            case SCREEN_SET_CC:
                //回傳結果
                ccParam.setComment(reasonEdit.getText().toString());
                cacheList.add(appMain.createTransaction("paramSubmitCC", ParamCcDoc.convItemToString(ccParam)));
                break;
            case SCREEN_SET_FORWARD:
                //回傳結果
                forwardParam.setComment(reasonEdit.getText().toString());
                cacheList.add(appMain.createTransaction("paramSubmitForward", ParamAddSign.convItemToString(forwardParam)));
                break;
            case SCREEN_SET_INPLACE:
                //回傳結果
                inplaceParam.setComment(reasonEdit.getText().toString());
                cacheList.add(appMain.createTransaction("paramSubmitInplace", ParamAddSign.convItemToString(inplaceParam)));
                break;
        }

        //抄送、知會選擇人員
        cacheList.add(appMain.createTransaction("lstItemListData_user_CcAndAdd", ItemListData.convListToString(ccUserList)));

        cacheList.add(appMain.createTransaction("lstItemListData_user_CcAndAdd_Assign", ItemListData.convListToString(selectedUserList)));
        cacheList.add(appMain.createTransaction("mItemListData_node_Assign", ItemListData.convItemToString(selectedNode)));

        appMain.setCacheDataByType(CACHE_KEY, cacheList, true, iActivityLevel);
    }

    /**
     * 返回上一頁
     *
     * @param isOK
     */
    public void goBack(boolean isOK) {
        hideSoftInputWindow();
        if (isOK) {
            setResult(AppConfig.ACT_SING_SUBMIT, launchIntent);
        } else {
            setResult(AppConfig.ACT_SING_SUBMIT_GOBACK, launchIntent);
        }
        finish();
    }

    /**
     * 顯示需再次確認的訊息，確認後重新送出
     */
    public void showReconfirmDialog(String outMsg) {
        // The reply branch left this at submit_reconfirm; clearing it means a later re-login will
        // not try to resume a job.
        pendingJobStatus = NowApiJobStatus.none;
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(outMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        switch (screenAction) {
                            case SCREEN_SET_SUBMIT:
                                submitParam.setCustom_chk1("N");
                                submitFormDocument(submitParam, true);
                                break;
                            case SCREEN_SET_CC:
                                break;
                            case SCREEN_SET_FORWARD:
                                forwardParam.setCustom_chk1("N");
                                submitAddSign(forwardParam, true);
                                break;
                            case SCREEN_SET_INPLACE:
                                inplaceParam.setCustom_chk1("N");
                                validateAndSubmitInplace(true, false);
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        goBack(false);
                    }
                })
                .show();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    // Back key
    @Override
    protected boolean handleBackPressed() {
        goBack(false);
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code.
        switch (resultCode) {
            case 996: //Login back	(from sub func)
                setTimerJob(false);
                initData();
                break;
            case 103: //Aid Manual (from Aid Manual)
                if (data.hasExtra("aid_value")) {
                    setContentText(data.getStringExtra("aid_value"));
                }
                //Aid Change - favorite Aid, Need Reset Aid Favorite Data
                if (data.hasExtra("aid_favorite_change") && data.getBooleanExtra("aid_favorite_change", false)) {
                    setAidFavoriteData();
                }
                break;
            case 109: //Aid Favorite (from Aid Favorite)
                //Aid Change - favorite Aid, Need Reset Aid Favorite Data
                if (data.hasExtra("aid_favorite_change") && data.getBooleanExtra("aid_favorite_change", false)) {
                    setAidFavoriteData();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signing_detail_submit);
        initHeadBar(clickListener, R.string.sign_detail_submit_title, false, false);
        appMain = (AppMain) getApplicationContext();
        asyncTask = new AppAsyncTask(this, responseHandler);
        alertHelper = new AlertDialogHelper(this);
        taskCallback = new AppBaseActivity.ProgressDialogHelper(this);
        launchIntent = getIntent();  //Get Intent Data
        extras = getIntent().getExtras();

        //System Release Bundle Restore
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
        asyncTask.setRelease(); // 執行asyncTask的setRelease()
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //System Release Process
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString("mParamGetBPMUserList", ParamGetBPMUserList.convItemToString(bpmUserParam));

        saveCacheWhenSystemRelease();
        super.onSaveInstanceState(outState);
    }

    /**
     * Inserts the aid text at the cursor. A negative selection, or a cursor at the end, appends
     * instead. For example, with "abc" and the cursor at 1, inserting "X" gives "aXbc"; with the
     * cursor at 3, which equals the length, the result is "abcX".
     */
    private void setContentText(String aidStr) {
        int index = reasonEdit.getSelectionStart();
        Editable edit = reasonEdit.getEditableText();//获取EditText的文字
        if (index < 0 || index >= edit.length()) {
            edit.append(aidStr);
        } else {
            edit.insert(index, aidStr);//光标所在位置插入文字
        }
    }

    //======================================================================================================================
    private void initCcScreen() {
        nodeLayout.setVisibility(View.GONE);
        String selectTitle;

        if (ccParam != null && isSystemDestroyed) {
            selectTitle = "";
            if (selectedUserList != null) {
                for (ItemListData itItem : (List<ItemListData>) selectedUserList) {
                    selectTitle += (isEmptyString(selectTitle) ? "" : "\n") + itItem.getSubject();
                }
            }

            //回復抄送使用者 save restore
            addUserEdit.setTag(R.id.tag_Multi, selectedUserList);//設定Tag
            addUserEdit.setText(selectTitle);
        } else {
            ccParam = new ParamCcDoc();
            ccParam.setId(String.valueOf(docDetail.getBpm_doc_id()));
            ccParam.setCc_to_user("");
            ccParam.setCc_reply_required("N");
            ccParam.setComment("");
        }
        setAidFavoriteData();
        favoriteContext.setVisibility(View.VISIBLE);
        favoriteIcon.setVisibility(View.VISIBLE);
        reasonEdit.setEnabled(true);
        reasonEdit.setText(ccParam.getComment());
    }

    /**
     * The restore path puts a copy of selectedUserList in the tag. The user watcher clears
     * selectedUserList and then adds the tag list, so sharing one list object would empty both. It
     * also refills the node field and rebuilds that node's assignment rows. A fresh start builds
     * an add-sign param of type "2" that carries the form data.
     */
    private void initForwardScreen() {
        String selectTitle;

        if (forwardParam != null && isSystemDestroyed) {
            List selectedAddUsers = new ArrayList(selectedUserList);
            if (selectedNode != null) {
                addNodeEdit.setTag(R.id.tag_Signle, selectedNode);
                addNodeEdit.setText(selectedNode.getSubject());
                buildRequiredAssignViews(selectedNode.getKey());
            }
            selectTitle = "";
            for (Object s : selectedAddUsers) {
                selectTitle += (isEmptyString(selectTitle) ? "" : "\n") + ((ItemListData) s).getSubject();
            }
            addUserEdit.setTag(R.id.tag_Multi, selectedAddUsers);
            addUserEdit.setText(selectTitle);
        } else {
            forwardParam = new ParamAddSign();
            forwardParam.setId(String.valueOf(docDetail.getBpm_doc_id()));
            forwardParam.setComment("");
            forwardParam.setType("2");
            forwardParam.setForm_data(formData.getApp_value());
            forwardParam.setLatest_version(docDetail.getLatest_version());
            forwardParam.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
            forwardParam.setTo_user("");
            forwardParam.setNode_id("");
            forwardParam.setAssign_data(null);
            forwardParam.setCustom_chk1("");
        }

        setAidFavoriteData();
        favoriteContext.setVisibility(View.VISIBLE);
        favoriteIcon.setVisibility(View.VISIBLE);
        reasonEdit.setEnabled(true);
        reasonEdit.setText(forwardParam.getComment());
    }

    /**
     * Same as forward, except the fresh param has type "1", no form data, and the restore path
     * builds no assignment rows, because in-place hides them.
     */
    private void initInplaceScreen() {
        String selectTitle;

        if (inplaceParam != null && isSystemDestroyed) {
            List selectedAddUsers = new ArrayList(selectedUserList);
            if (selectedNode != null) {
                addNodeEdit.setTag(R.id.tag_Signle, selectedNode);
                addNodeEdit.setText(selectedNode.getSubject());
            }
            selectTitle = "";
            for (Object s : selectedAddUsers) {
                selectTitle += (isEmptyString(selectTitle) ? "" : "\n") + ((ItemListData) s).getSubject();
            }
            addUserEdit.setTag(R.id.tag_Multi, selectedAddUsers);
            addUserEdit.setText(selectTitle);
        } else {
            inplaceParam = new ParamAddSign();
            inplaceParam.setId(String.valueOf(docDetail.getBpm_doc_id()));
            inplaceParam.setComment("");
            inplaceParam.setType("1");
            inplaceParam.setForm_data(null);
            inplaceParam.setLatest_version(docDetail.getLatest_version());
            inplaceParam.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
            inplaceParam.setTo_user("");
            inplaceParam.setNode_id("");
            inplaceParam.setAssign_data(null);
            inplaceParam.setCustom_chk1("");
        }

        setAidFavoriteData();
        favoriteContext.setVisibility(View.VISIBLE);
        favoriteIcon.setVisibility(View.VISIBLE);
        reasonEdit.setEnabled(true);
        reasonEdit.setText(inplaceParam.getComment());

    }

    /**
     * The restore path rebuilds the assignment rows from the restored entries with no node filter.
     * A fresh start fills the submit param. The default comment is the agree text when
     * latest_version is above 1 and the document cannot be cancelled, and the submit text
     * otherwise. For example, version 3 with can_cancel false gets the agree text. The reason
     * field is editable only when latest_version is above 1.
     */
    private void initSubmitScreen() {
        if (submitParam != null && isSystemDestroyed) {
            //回復使用者選擇
            buildRequiredAssignViews("");
        } else {
            submitParam = new ParamSubmitDoc();

            //-----------------------------
            //輸入資料
            submitParam.setId(dataId);
            submitParam.setLatest_version(docDetail.getLatest_version());
            submitParam.setForm_data(formData.getApp_value());
            submitParam.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
            submitParam.setCalc_info(ItemCalcInfo.convItemToString(formData.getCalc_info()));
            //回傳訊息為同意
            if (submitParam.getLatest_version() > 1 && !docDetail.getCan_cancel()) {
                submitParam.setComment(getResources().getString(R.string.sign_detail_submit_default_agree));
            } else { //為提交提示訊息
                submitParam.setComment(getResources().getString(R.string.sign_detail_submit_default_submit));
            }

            initRequiredAssignNodes("");
        }
        if (submitParam.getLatest_version() > 1) { //顯示理由框
            setAidFavoriteData();
            favoriteContext.setVisibility(View.VISIBLE);
            favoriteIcon.setVisibility(View.VISIBLE);
            reasonEdit.setEnabled(true);
        } else {
            favoriteContext.setVisibility(View.GONE);
            favoriteIcon.setVisibility(View.INVISIBLE);
            reasonEdit.setFocusable(false);
            reasonEdit.setEnabled(false);
        }
        reasonEdit.setText(submitParam.getComment());
    }

    /**
     * Runs only when the document requires assigned agents. It replaces assignDataList and adds
     * one entry and row per required node. A non-empty checkNode keeps only the nodes whose
     * responsible_task_sn (when is_flowform2 is "Y") or responsible_node_id matches it. For
     * example, checkNode "12" keeps the node with responsible id 12 and skips one with 15. An
     * empty checkNode keeps all nodes.
     */
    private void initRequiredAssignNodes(String checkNode) {
        if (docDetail.getRequired_assign_agent()) {
            assignDataList = null;
            List<ItemRequired_assign_nodes> item_required_assign_nodes = docDetail.getRequired_assign_nodes();
            if (item_required_assign_nodes != null && item_required_assign_nodes.size() > 0) {
                boolean is_flowform2 = false;
                if (docDetail != null && isStringEqualsIgnoreCase(docDetail.getIs_flowform2(), "Y")) {
                    is_flowform2 = true;
                }
                //取得節點需要指定的人員
                nodeLayout.setVisibility(View.VISIBLE);
                assignDataList = new ArrayList();
                for (int i = 0; i < item_required_assign_nodes.size(); i++) {

                    if (!isEmptyString(checkNode)) {
                        if (is_flowform2) {
                            if (!isStringEqualsIgnoreCase(String.valueOf(item_required_assign_nodes.get(i).getResponsible_task_sn()), checkNode)) {
                                continue;
                            }
                        } else {
                            if (!isStringEqualsIgnoreCase(String.valueOf(item_required_assign_nodes.get(i).getResponsible_node_id()), checkNode)) {
                                continue;
                            }
                        }
                    }


                    ItemAssign_data item = new ItemAssign_data();
                    item.setBpm_node_id(item_required_assign_nodes.get(i).getBpm_node_id());
                    assignDataList.add(item);
                    ItemListData selectedItem = null;
                    if (!isEmptyString(item_required_assign_nodes.get(i).getBpm_user_id())) {
                        selectedItem = new ItemListData();
                        // The preset user id is parsed with Integer.valueOf, so it must be
                        // numeric. The user is also added to assignUserList so a later restore can
                        // match it by key.
                        item.setBpm_agent_id(Integer.valueOf(item_required_assign_nodes.get(i).getBpm_user_id()));
                        selectedItem.setKey(item_required_assign_nodes.get(i).getBpm_user_id());
                        selectedItem.setShowData(item_required_assign_nodes.get(i).getUser());
                        selectedItem.setSubject(item_required_assign_nodes.get(i).getUser());
                        selectedItem.setIsSelect(false);
                        assignUserList.add(selectedItem);
                    }
                    // The row index passed is the position in assignDataList. The click handler
                    // uses it to look up the node by its id, and the text watcher uses it to index
                    // assignDataList.
                    View uiView = createAssignView(item_required_assign_nodes.get(i).getNode_title(), assignDataList.size() - 1, selectedItem);
                    assignLayout.addView(uiView);
                }
            } else {
                nodeLayout.setVisibility(View.GONE);
            }
        } else {
            nodeLayout.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private void buildRequiredAssignViews(String checkNode) {

        if (docDetail.getRequired_assign_agent()) {
            List<ItemRequired_assign_nodes> item_required_assign_nodes = docDetail.getRequired_assign_nodes();
            if (item_required_assign_nodes != null && item_required_assign_nodes.size() > 0) {
                boolean is_flowform2 = false;

                if (docDetail != null && isStringEqualsIgnoreCase(docDetail.getIs_flowform2(), "Y")) {
                    is_flowform2 = true;
                }

                for (int i = 0; i < item_required_assign_nodes.size(); i++) {

                    if (!isEmptyString(checkNode)) {
                        if (is_flowform2) {
                            if (!isStringEqualsIgnoreCase(String.valueOf(item_required_assign_nodes.get(i).getResponsible_task_sn()), checkNode)) {
                                continue;
                            }
                        } else {
                            if (!isStringEqualsIgnoreCase(String.valueOf(item_required_assign_nodes.get(i).getResponsible_node_id()), checkNode)) {
                                continue;
                            }
                        }
                    }

                    for (int j = 0; j < assignDataList.size(); j++) {
                        ItemAssign_data itemData = (ItemAssign_data) assignDataList.get(j);

                        if (itemData.getBpm_node_id() == item_required_assign_nodes.get(i).getBpm_node_id()) {

                            ItemListData selectedItem = null;

                            for (int k = 0; k < assignUserList.size(); k++) {
                                if (((ItemListData) assignUserList.get(k)).getKey().equalsIgnoreCase(String.valueOf(itemData.getBpm_agent_id()))) {

                                    // The string round trip gives the row's tag its own
                                    // ItemListData copy instead of the list element.
                                    selectedItem = ItemListData.convStringToItem(ItemListData.convItemToString((ItemListData) assignUserList.get(k)));
                                    break;
                                }
                            }

                            View uiView = createAssignView(item_required_assign_nodes.get(i).getNode_title(), j, selectedItem);
                            assignLayout.addView(uiView);
                            break;
                        }
                    }
                }

                //節點是否可見
                if (assignDataList != null && assignDataList.size() > 0) {
                    nodeLayout.setVisibility(View.VISIBLE);
                } else {
                    nodeLayout.setVisibility(View.GONE);
                }
            } else {
                nodeLayout.setVisibility(View.GONE);
            }
        } else {
            nodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one assignment row. tag_Row_index holds the row's index into assignDataList as a
     * string. tag_Signle holds the chosen user, or null. A click maps the index back to its
     * required node through findRequiredAssignNode and opens the picker with that node's type and
     * target id, where -1 is sent as "".
     */
    private View createAssignView(String nodeTitle, int index, ItemListData selectedItem) { //產生一個指派人員欄位
        View view;
        TextView nodeNameView;
        EditText assignEdit;

        view = LayoutInflater.from(this).inflate(R.layout.signing_detail_submit_item, null, false);
        nodeNameView = (TextView) view.findViewById(R.id.signing_detail_submit_item_tvNodeName);
        assignEdit = (EditText) view.findViewById(R.id.signing_detail_submit_item_edtNodeAssign);
        setClearButton(assignEdit, null);
        nodeNameView.setText(nodeTitle);
        assignEdit.setTag(R.id.tag_Row_index, String.valueOf(index));
        if (selectedItem != null) {
            assignEdit.setTag(R.id.tag_Signle, selectedItem);
            assignEdit.setText(selectedItem.getShowData().toString());
        } else {
            assignEdit.setTag(R.id.tag_Signle, null);
            assignEdit.setText("");
        }
        assignEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentEdit is set before the suppress check, so the picker writes into this
                // row.
                currentEdit = (EditText) v;
                if (!suppressClick) {
                    String rowIndex = (String) v.getTag(R.id.tag_Row_index);
                    if (rowIndex != null) {
                        ItemRequired_assign_nodes assignNode = findRequiredAssignNode(Integer.valueOf(rowIndex));
                        String nodeType = assignNode.getNode_type();
                        String targetId = assignNode.getTarget_id() == -1 ? "" : String.valueOf(assignNode.getTarget_id());
                        openUserPicker(nodeType, targetId, true);
                    } else {
                        showToast(getResources().getString(R.string.sign_detail_submit_msg_no_assign_user_list) + ".", Gravity.BOTTOM);
                    }
                }
                suppressClick = false;
            }
        });
        return view;
    }

    /**
     * Maps a row index to its required node by comparing bpm_node_id with the row's entry. It
     * returns the first match, or null if no node matches.
     */
    private ItemRequired_assign_nodes findRequiredAssignNode(int rowIndex) {
        ItemAssign_data rowData = (ItemAssign_data) assignDataList.get(rowIndex);
        List<ItemRequired_assign_nodes> nodes = docDetail.getRequired_assign_nodes();
        for (ItemRequired_assign_nodes node : nodes) {
            if (node.getBpm_node_id() == rowData.getBpm_node_id()) {
                return node;
            }
        }
        return null;
    }

    //======================================================================================================================

    private void setClearButton(final EditText editText, TextView vCounter) {
        final TextView counter = vCounter;

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                EditText editText = (EditText) view;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                    // right-hand icon.
                    if (editText.getCompoundDrawables()[2] != null) {
                        // 控件的有DrawableRight位置觸碰
                        if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight() &&
                                event.getX() < editText.getWidth()) {

                            suppressClick = true;
                            switch (view.getId()) {
                                case R.id.signing_detail_submit_edtAddNode:
                                    //設定Tag
                                    editText.setTag(R.id.tag_Signle, null);
                                    break;
                                case R.id.signing_detail_submit_edtAddUser:
                                    //設定Tag
                                    editText.setTag(R.id.tag_Multi, null);
                                    break;
                                case R.id.signing_detail_submit_item_edtNodeAssign:
                                    //設定Tag
                                    editText.setTag(R.id.tag_Signle, null);
                                    break;
                                default:
                                    break;
                            }
                            // The tag is cleared before the text so the watcher, triggered by this
                            // setText, sees a null selection and clears the matching param value.
                            editText.setText("");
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

            @Override
            public void afterTextChanged(Editable s) {
                Drawable drawableRight;
                // A disabled field never gets the icon, for example the reason field on a
                // first-version submit. bi5_blue is used when the field has no right icon yet.
                if (editText.isEnabled()) {
                    drawableRight = editText.getCompoundDrawables()[2];
                    if (drawableRight == null) {
                        drawableRight = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
                    editText.setCompoundDrawables(
                            editText.getCompoundDrawables()[0],
                            editText.getCompoundDrawables()[1],
                            s.length() > 0 ? drawableRight : null,
                            editText.getCompoundDrawables()[3]
                    );
                }

                // Each field id updates its own state; the reason field only updates its counter.
                switch (editText.getId()) {
                    case R.id.signing_detail_submit_edtAddNode:
                        // Syncs the picked node on forward and in-place, except during a restore.
                        // A changed node empties the chosen users, because they were listed for
                        // the old node. On forward it also discards the assignment entries and
                        // rows and rebuilds them for the new node. For example, a change from ""
                        // to "7" rebuilds rows only for required nodes whose responsible id is 7.
                        if (screenAction == ScreenActionSet.SCREEN_SET_INPLACE || screenAction == ScreenActionSet.SCREEN_SET_FORWARD) {
                            if (!isSystemDestroyed) {
                                ItemListData selectedItem = (ItemListData) editText.getTag(R.id.tag_Signle);
                                selectedNode = selectedItem;
                                String checkNode = "";
                                if (selectedNode != null) {
                                    checkNode = selectedNode.getKey();
                                }
                                switch (screenAction) {
                                    case SCREEN_SET_FORWARD:
                                        //節點不同
                                        if (!isStringEqualsIgnoreCase(forwardParam.getNode_id(), checkNode)) {
                                            forwardParam.setNode_id(checkNode);
                                            assignDataList = null;
                                            forwardParam.setAssign_data(null);
                                            assignLayout.removeAllViews();
                                            nodeLayout.setVisibility(View.GONE);

                                            if (!isEmptyString(checkNode)) {
                                                initRequiredAssignNodes(checkNode);
                                            }

                                            addUserEdit.setTag(R.id.tag_Multi, null);//設定Tag
                                            addUserEdit.setText("");
                                        }
                                        break;
                                    case SCREEN_SET_INPLACE:
                                        //節點不同
                                        if (!isStringEqualsIgnoreCase(inplaceParam.getNode_id(), checkNode)) {
                                            inplaceParam.setNode_id(checkNode);
                                            addUserEdit.setTag(R.id.tag_Multi, null);//設定Tag
                                            addUserEdit.setText("");
                                        }
                                        break;
                                }
                            }
                        }
                        break;
                    case R.id.signing_detail_submit_edtAddUser:
                        List selectedAddUsers;

                        // Rebuilds selectedUserList from the field's tag_Multi list and joins the
                        // keys with AppConfig.strDOT into the current param's user value. For
                        // example, keys 5 and 9 give "5", strDOT, "9". A cleared field has a null
                        // tag, so the value becomes "".
                        if ((screenAction == ScreenActionSet.SCREEN_SET_INPLACE ||
                                screenAction == ScreenActionSet.SCREEN_SET_FORWARD ||
                                screenAction == ScreenActionSet.SCREEN_SET_CC) && !isSystemDestroyed) {
                            //-----------------------------
                            String checkFormatStr;
                            //重新取得列表
                            selectedAddUsers = (List) editText.getTag(R.id.tag_Multi);
                            clearSelectedUsers();

                            if (selectedAddUsers != null) {
                                selectedUserList.addAll(selectedAddUsers);
                            }
                            //--------
                            checkFormatStr = "";
                            for (ItemListData itItem : (List<ItemListData>) selectedUserList) {
                                checkFormatStr += (isEmptyString(checkFormatStr) ? "" : AppConfig.strDOT) + itItem.getKey();
                            }

                            switch (screenAction) {
                                case SCREEN_SET_CC:
                                    ccParam.setCc_to_user(checkFormatStr);
                                    break;
                                case SCREEN_SET_FORWARD:
                                    forwardParam.setTo_user(checkFormatStr);
                                    break;
                                case SCREEN_SET_INPLACE:
                                    inplaceParam.setTo_user(checkFormatStr);
                                    break;
                            }
                            //-----------------------------
                        }
                        break;
                    case R.id.signing_detail_submit_item_edtNodeAssign:
                        // Writes the row's chosen user id into the assignDataList entry at the
                        // row's index, or -1 when the row was cleared; the checks before sending
                        // treat any id of 0 or below as unassigned. The key is parsed as an
                        // integer.
                        if ((screenAction == ScreenActionSet.SCREEN_SET_SUBMIT || screenAction == ScreenActionSet.SCREEN_SET_FORWARD) && !isSystemDestroyed) {
                            String index = (String) editText.getTag(R.id.tag_Row_index);
                            if (index != null) {
                                if (assignDataList != null) {
                                    ItemListData itUserAssign = (ItemListData) editText.getTag(R.id.tag_Signle);//設定Tag
                                    if (itUserAssign != null) {
                                        int user = Integer.valueOf(itUserAssign.getKey());
                                        ((ItemAssign_data) assignDataList.get(Integer.valueOf(index))).setBpm_agent_id(user);
                                    } else {
                                        ((ItemAssign_data) assignDataList.get(Integer.valueOf(index))).setBpm_agent_id(-1);
                                    }
                                }
                            }
                        }
                        break;
                    // Shows the typed length against the max length resource, for example "12/"
                    // followed by that maximum.
                    case R.id.signing_detail_submit_edtReason: //理由輸入改變
                        if (counter != null) {
                            counter.setText(s.length() + "/" + getResources().getInteger(R.integer.signing_detail_submit_edtReason_MaxLen));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Lists the document's additional-sign nodes allowed for the current action: can_inplace for
     * in-place, can_forward for forward. The picker writes its choice into the given field. With
     * no allowed nodes, or no document detail, it shows a toast instead of a dialog.
     */
    private void openAdditionalNodePicker(EditText editText) {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                return;
            }
        }

        List alterNodeLists = new ArrayList();
        ItemListData tmpItem;

        //-----------------------
        if (docDetail != null && docDetail.getCan_additional_sign_nodes() != null) {
            List<ItemCan_additional_sign_nodes> nodeList = docDetail.getCan_additional_sign_nodes();
            for (ItemCan_additional_sign_nodes node : nodeList) {
                boolean canAdd = false;
                switch (screenAction) {
                    case SCREEN_SET_INPLACE:
                        canAdd = node.getCan_inplace();
                        break;
                    case SCREEN_SET_FORWARD:
                        canAdd = node.getCan_forward();
                        break;
                }
                if (canAdd) {
                    tmpItem = new ItemListData();
                    tmpItem.setKey(String.valueOf(node.getBpm_node_id()));
                    tmpItem.setShowData(node.getNode_title());
                    tmpItem.setSubject(node.getNode_title());
                    tmpItem.setIsSelect(false);
                    alterNodeLists.add(tmpItem);
                }
            }
        }

        String pickerTitle = getResources().getString(R.string.sign_detail_submit_node_add_title);

        if (alterNodeLists.size() > 0) {
            //是否要顯示選取鈕，可否回復多筆資料
            currentDialog = new DialogFactory().createSelectDialogWithLimit(
                    this,
                    pickerTitle,
                    alterNodeLists,
                    editText,
                    true,
                    true,
                    Gravity.CENTER, false, -1, "\n"
            );
            currentDialog.show();
        } else {
            showToast(getResources().getString(R.string.sign_detail_submit_node_add_node_list), Gravity.BOTTOM);
        }
    }

    /**
     * otherUser picks the source list: assignUserList with the no-assign-user message, or
     * ccUserList with the no-node-user message. Each message is shown as a toast when its list is
     * empty. The title depends on the action, and on forward also on the list. The picker writes
     * into currentEdit.
     */
    private void showUserPickerDialog(boolean otherUser) {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                return;
            }
        }

        List alterUserLists;
        String pickerTitle;
        boolean nodeOther;
        int noAlterId;

        switch (screenAction) {
            case SCREEN_SET_CC:
                pickerTitle = getResources().getString(R.string.sign_detail_submit_node_assign_user_cc);
                break;
            case SCREEN_SET_FORWARD:
                pickerTitle = otherUser ? getResources().getString(R.string.sign_detail_submit_node_assign_user) : getResources().getString(R.string.sign_detail_submit_node_assign_user_add);
                break;
            case SCREEN_SET_INPLACE:
                pickerTitle = getResources().getString(R.string.sign_detail_submit_node_assign_user_add);
                break;
            default:
                pickerTitle = getResources().getString(R.string.sign_detail_submit_node_assign_user);
                break;
        }

        if (otherUser) {
            alterUserLists = assignUserList;
            noAlterId = R.string.sign_detail_submit_msg_no_assign_user_list;
            nodeOther = true;
        } else {
            alterUserLists = ccUserList;
            noAlterId = R.string.sign_detail_submit_msg_no_node_user_list;
            nodeOther = false;
        }


        if (alterUserLists != null && alterUserLists.size() > 0) {
            //是否要顯示選取鈕，可否回復多筆資料
            currentDialog = new DialogFactory().createSelectDialogWithLimit(
                    this,
                    pickerTitle,
                    alterUserLists,
                    currentEdit,
                    true,
                    nodeOther,
                    Gravity.LEFT,
                    false,
                    -1,
                    "\n"
            );
            currentDialog.show();
        } else {
            showToast(getResources().getString(noAlterId), Gravity.BOTTOM);
        }
    }

    /**
     * Runs on the UI thread. pendingJobStatus is set before the task starts, so a re-login during
     * this request resumes it. The reply arrives in the user-list branch of responseHandler.
     */
    private void fetchBpmUserList(final ParamGetBPMUserList paramGetBPMUser, final boolean isShowLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoading) {
                    showLoading(
                            signing_detail_submit.this,
                            AppBaseActivity.LoadingMessage.msgProcessWaiting,
                            false,
                            null
                    );
                }

                pendingJobStatus = NowApiJobStatus.get_BPMUserList;
                flowFormDataTask = asyncTask.createProcFlowFormDataTask(
                        AppAsyncTask.emProcessDialogType.none,
                        AppApiUtility.AppAsyncTaskCode.tc_GetBPMUserList);
                String param = ParamGetBPMUserList.convItemToString(paramGetBPMUser);
                flowFormDataTask.execute(param);
            }
        });
    }

    /**
     * Builds the user-list request for a node type and target. The target id is kept only for
     * additional_sign, department and group node types and sent as "" for others. A flow id of -1
     * is sent as "". The delegate user comes from the current action's param. On the CC screen the
     * request is dropped and the document's CC targets are listed locally, with no network call.
     */
    private void openUserPicker(String nodeTypeCode, String targetIdCode, boolean isShowLoading) {
        bpmUserParam = new ParamGetBPMUserList(); //創建API參數物件
        ParamGetBPMUserList.emBPMUserNodeType nodeType;
        nodeType = ParamGetBPMUserList.emBPMUserNodeType.getNodeTypeByCode(nodeTypeCode); //取得Node Type Code
        String targetId = targetIdCode; //設定目標ID
        String flowId = docDetail != null && docDetail.getBpm_flow_id() != -1 ? String.valueOf(docDetail.getBpm_flow_id()) : ""; //設定流程ID (如果是-1, 設定空字串)
        String delegate_for_user_sn = "";

        switch (screenAction) {
            case SCREEN_SET_SUBMIT:
                delegate_for_user_sn = submitParam != null ? submitParam.getDelegate_for_user_sn() : "";
                break;
            case SCREEN_SET_CC:
                bpmUserParam = null;
                delegate_for_user_sn = "";
                break;
            case SCREEN_SET_FORWARD:
                delegate_for_user_sn = forwardParam != null ? forwardParam.getDelegate_for_user_sn() : "";
                break;
            case SCREEN_SET_INPLACE:
                delegate_for_user_sn = inplaceParam != null ? inplaceParam.getDelegate_for_user_sn() : "";
                break;
        }

        if (bpmUserParam != null) {
            bpmUserParam.setNode_type(nodeType.getCode()); //設定節點類別
            switch (nodeType) {
                case additional_sign:
                    break;
                case department:
                    break;
                case group:
                    break;
                default:
                    targetId = "";
                    break;
            }
            bpmUserParam.setTarget_id(targetId); //設定目標ID
            bpmUserParam.setBpm_flow_id(flowId);
            bpmUserParam.setDelegate_for_user_sn(delegate_for_user_sn);
            fetchBpmUserList(bpmUserParam, isShowLoading);
        } else {
            // The CC targets go through the same conversion as a server reply, so populateUserList
            // expects them to be ItemBpm_user items.
            populateUserList(docDetail.getCan_cc_targets(), false);
        }
    }

    /**
     * Converts ItemBpm_user items into picker entries keyed by bpm_user_id and opens the picker.
     * On submit they always fill assignUserList. Elsewhere isOther chooses assignUserList or
     * ccUserList. For ccUserList, entries already picked are marked selected; for example, with
     * user 5 picked and a reply of users 5 and 8, only 5 starts selected.
     */
    private void populateUserList(List items, boolean isOther) {
        ItemListData tmpItem;
        switch (screenAction) {
            case SCREEN_SET_SUBMIT:
                assignUserList.clear();
                for (int i = 0; i < items.size(); i++) {
                    tmpItem = new ItemListData();
                    tmpItem.setKey(String.valueOf(((ItemBpm_user) items.get(i)).getBpm_user_id()));
                    tmpItem.setShowData(((ItemBpm_user) items.get(i)).getUser());
                    tmpItem.setSubject(((ItemBpm_user) items.get(i)).getUser());
                    tmpItem.setIsSelect(false);
                    assignUserList.add(tmpItem);
                }

                showUserPickerDialog(isOther);
                break;
            case SCREEN_SET_CC:
            case SCREEN_SET_FORWARD:
            case SCREEN_SET_INPLACE:
                if (isOther) {
                    assignUserList.clear();
                    for (int i = 0; i < items.size(); i++) {
                        tmpItem = new ItemListData();
                        tmpItem.setKey(String.valueOf(((ItemBpm_user) items.get(i)).getBpm_user_id()));
                        tmpItem.setShowData(((ItemBpm_user) items.get(i)).getUser());
                        tmpItem.setSubject(((ItemBpm_user) items.get(i)).getUser());
                        tmpItem.setIsSelect(false);
                        assignUserList.add(tmpItem);
                    }
                } else {
                    ccUserList.clear();
                    for (int i = 0; i < items.size(); i++) {
                        tmpItem = new ItemListData();
                        tmpItem.setKey(String.valueOf(((ItemBpm_user) items.get(i)).getBpm_user_id()));
                        tmpItem.setShowData(((ItemBpm_user) items.get(i)).getUser());
                        tmpItem.setSubject(((ItemBpm_user) items.get(i)).getUser());
                        tmpItem.setIsSelect(false);

                        if (selectedUserList != null) {
                            for (ItemListData itItem : (List<ItemListData>) selectedUserList) {
                                if (isStringEqualsIgnoreCase(tmpItem.getKey(), itItem.getKey())) {
                                    tmpItem.setIsSelect(true);
                                }
                            }
                        }

                        ccUserList.add(tmpItem);
                    }
                }
                showUserPickerDialog(isOther);
                break;
        }
    }

    //檢查送出資料
    private void validateAndSubmitSubmit() {
        String errorMsg = "";

        submitParam.setComment(reasonEdit.getText().toString());
        if (isEmptyString(submitParam.getComment())) {
            errorMsg = getResources().getString(R.string.sign_detail_submit_msg_reason_empty);
        }

        if (assignDataList != null && assignDataList.size() > 0) {
            boolean isAllAssigned = true;
            for (int i = 0; i < assignDataList.size(); i++) {
                if (((ItemAssign_data) assignDataList.get(i)).getBpm_agent_id() <= 0) {
                    errorMsg += (isEmptyString(errorMsg) ? "" : "\n") + getResources().getString(R.string.sign_detail_submit_msg_node_assign_none);
                    isAllAssigned = false;
                    break;
                }
            }
            if (isAllAssigned) {
                submitParam.setAssign_data(assignDataList);
            }
        }

        if (isEmptyString(errorMsg)) {
            attachImgIndex = 0;
            submitParam.setCustom_chk1("");
            submitFormDocument(submitParam, true);
        } else {
            showToast(errorMsg, Gravity.CENTER);
        }
    }

    //檢查抄送資料
    private void validateAndSubmitCc(final boolean isShowLoading, boolean isCheckInput) {
        String errorMsg = "";

        if (isCheckInput) {
            if (isEmptyString(ccParam.getCc_to_user())) {
                errorMsg += (isEmptyString(errorMsg) ? "" : "\n") + getResources().getString(R.string.sign_detail_submit_cc_msg_user_empty);
            }
            ccParam.setComment(reasonEdit.getText().toString());
            if (isEmptyString(ccParam.getComment())) {
                errorMsg += (isEmptyString(errorMsg) ? "" : "\n") + getResources().getString(R.string.sign_detail_submit_cc_msg_reason_empty);
            }
        }

        if (isEmptyString(errorMsg)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowLoading) {
                        showLoading(
                                signing_detail_submit.this,
                                AppBaseActivity.LoadingMessage.msgProcessWaiting,
                                false,
                                null
                        );
                    }
                    pendingJobStatus = NowApiJobStatus.add_cc;
                    flowFormDataTask = asyncTask.createProcFlowFormDataTask(
                            AppAsyncTask.emProcessDialogType.none,
                            AppApiUtility.AppAsyncTaskCode.tc_CcDoc);
                    String param = ParamCcDoc.convItemToString(ccParam);
                    flowFormDataTask.execute(param);
                }
            });
        } else {
            showToast(errorMsg, Gravity.CENTER);
        }
    }

    //檢查轉呈資料
    private void validateAndSubmitForward(boolean isShowLoading) {
        String errorMsg = "";

        if (isEmptyString(forwardParam.getNode_id())) {
            errorMsg += (isEmptyString(errorMsg) ? "" : "\n") + getResources().getString(R.string.sign_detail_submit_add_msg_node_empty);
        }
        if (isEmptyString(forwardParam.getTo_user())) {
            errorMsg += (isEmptyString(errorMsg) ? "" : "\n") + getResources().getString(R.string.sign_detail_submit_add_msg_user_empty);
        }
        forwardParam.setComment(reasonEdit.getText().toString());
        if (isEmptyString(forwardParam.getComment())) {
            errorMsg += (isEmptyString(errorMsg) ? "" : "\n") + getResources().getString(R.string.sign_detail_submit_cc_msg_reason_empty);
        }

        if (assignDataList != null && assignDataList.size() > 0) {
            boolean isAllAssigned = true;
            for (int i = 0; i < assignDataList.size(); i++) {
                if (((ItemAssign_data) assignDataList.get(i)).getBpm_agent_id() <= 0) {
                    errorMsg += (isEmptyString(errorMsg) ? "" : "\n") + getResources().getString(R.string.sign_detail_submit_msg_node_assign_none);
                    isAllAssigned = false;
                    break;
                }
            }
            if (isAllAssigned) {
                forwardParam.setAssign_data(assignDataList);
            }
        }

        if (isEmptyString(errorMsg)) {
            attachImgIndex = 0;
            forwardParam.setCustom_chk1("");
            submitAddSign(forwardParam, true);
        } else {
            showToast(errorMsg, Gravity.CENTER);
        }
    }

    //檢查加簽資料
    private void validateAndSubmitInplace(final boolean isShowLoading, boolean isCheckInput) {
        String errorMsg = "";

        if (isCheckInput) {
            inplaceParam.setCustom_chk1("");
            if (isEmptyString(inplaceParam.getNode_id())) {
                errorMsg += (isEmptyString(errorMsg) ? "" : "\n") + getResources().getString(R.string.sign_detail_submit_add_msg_node_empty);
            }
            if (isEmptyString(inplaceParam.getTo_user())) {
                errorMsg += (isEmptyString(errorMsg) ? "" : "\n") + getResources().getString(R.string.sign_detail_submit_add_msg_user_empty);
            }
            inplaceParam.setComment(reasonEdit.getText().toString());
            if (isEmptyString(inplaceParam.getComment())) {
                errorMsg += (isEmptyString(errorMsg) ? "" : "\n") + getResources().getString(R.string.sign_detail_submit_cc_msg_reason_empty);
            }
        }

        if (isEmptyString(errorMsg)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowLoading) {
                        showLoading(
                                signing_detail_submit.this,
                                AppBaseActivity.LoadingMessage.msgProcessWaiting,
                                false,
                                null
                        );
                    }
                    pendingJobStatus = NowApiJobStatus.add_inplace;
                    flowFormDataTask = asyncTask.createProcFlowFormDataTask(
                            AppAsyncTask.emProcessDialogType.none,
                            AppApiUtility.AppAsyncTaskCode.tc_AddSignTask);
                    String param = ParamAddSign.convItemToString(inplaceParam);
                    flowFormDataTask.execute(param);
                }
            });
        } else {
            showToast(errorMsg, Gravity.CENTER);
        }
    }

    /**
     * Does one step of the chain per call, on the UI thread. If images remain, it uploads the
     * image at attachImgIndex and returns. Otherwise, if files remain, it uploads the file at
     * attachFileIndex and returns. Otherwise it sends the submit request. Each upload reply
     * advances its index and calls this again. For example, one image and two files take four
     * calls and four requests.
     */
    private void submitFormDocument(final ParamSubmitDoc paramSubmitDoc, final boolean isShowLoading) { //處理簽核單、表單簽核
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoading) {
                    showLoading(
                            signing_detail_submit.this,
                            AppBaseActivity.LoadingMessage.msgProcessWaiting,
                            false,
                            null
                    );
                }
                // Cleared so that a later upload cannot reuse the previous image after the chain
                // has moved on.
                currentFormAttach = null;
                //1. 圖片處理
                if (attachImgIndex < formAttachList.size()) {
                    pendingJobStatus = NowApiJobStatus.send_form_img;
                    currentFormAttach = (ItemFormAttach) formAttachList.get(attachImgIndex);
                    uploadFormImage();
                    return;
                }
                //2.檔案處理
                if (attachFileIndex < appFileList.size()) {
                    pendingJobStatus = NowApiJobStatus.send_form_file;
                    currentAppFile = (ItemAppFile) appFileList.get(attachFileIndex);
                    uploadAppFile();
                    return;
                }
                //3.重送 Form Data
                pendingJobStatus = NowApiJobStatus.submit_forms;
                // Form data is set only now, because the upload replies may have rewritten file
                // ids in app_value.
                paramSubmitDoc.setForm_data(formData.getApp_value());

                paramSubmitDoc.setRelation_custcode(buildRelationValue());
                //-------
                flowFormDataTask = asyncTask.createProcFlowFormDataTask(
                        AppAsyncTask.emProcessDialogType.none,
                        AppApiUtility.AppAsyncTaskCode.tc_SubmitDoc);
                String param = ParamSubmitDoc.convItemToString(paramSubmitDoc);
                flowFormDataTask.execute(param);
                //-------
            }
        });
    }

    /**
     * Same chain as submitFormDocument, used for forward. The final request is tc_AddSignTask with
     * the updated form data.
     */
    private void submitAddSign(final ParamAddSign paramAddSign, final boolean isShowLoading) { //處理簽核單、表單簽核
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoading) {
                    showLoading(
                            signing_detail_submit.this,
                            AppBaseActivity.LoadingMessage.msgProcessWaiting,
                            false,
                            null
                    );
                }
                currentFormAttach = null;
                //1. 圖片處理
                if (attachImgIndex < formAttachList.size()) {
                    pendingJobStatus = NowApiJobStatus.send_form_img;
                    currentFormAttach = (ItemFormAttach) formAttachList.get(attachImgIndex);
                    uploadFormImage();
                    return;
                }
                //2.檔案處理
                if (attachFileIndex < appFileList.size()) {
                    pendingJobStatus = NowApiJobStatus.send_form_file;
                    currentAppFile = (ItemAppFile) appFileList.get(attachFileIndex);
                    uploadAppFile();
                    return;
                }
                //3.重送 Form Data
                pendingJobStatus = NowApiJobStatus.add_forward;
                paramAddSign.setForm_data(formData.getApp_value());
                //-------

                pendingJobStatus = NowApiJobStatus.add_inplace;
                flowFormDataTask = asyncTask.createProcFlowFormDataTask(
                        AppAsyncTask.emProcessDialogType.none,
                        AppApiUtility.AppAsyncTaskCode.tc_AddSignTask);
                String param = ParamAddSign.convItemToString(paramAddSign);
                flowFormDataTask.execute(param);
                //-------
            }
        });
    }

    /**
     * Uploads currentFormAttach from the signing image folder of its form, using att_path under
     * that folder. When the file is missing, the chain stops: loading closes and an error ends
     * with " (IMG)", which sets it apart from a missing file.
     */
    private void uploadFormImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentFormAttach != null) {
                    ImageFileUtility fileStore = new ImageFileUtility(signing_detail_submit.this, AppConfig.ImgActionType.img_Signing.name(), currentFormAttach.getForm_id());
                    String attachPath = fileStore.getFolderPath() + "/" + currentFormAttach.getAtt_path(); //附檔路徑
                    if (ImageFileUtility.isFileExist(attachPath)) {
                        sentFormDataTask = asyncTask.createProcSentAttFileTask(
                                AppAsyncTask.emProcessDialogType.none,
                                AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt);

                        // The upload source is derived from the attachment's form id and the
                        // document's flow id.
                        String formID = AppUtility.getFormUploadSource(currentFormAttach.getForm_id(), docDetail.getBpm_flow_id());

                        sentFormDataTask.execute(
                                String.valueOf(0),
                                attachPath,
                                "",
                                currentFormAttach.getFile_id(),
                                "",
                                formID
                        );
                    } else {
                        closeLoading();

                        String msg1 = getResources().getString(R.string.dlg_ErrorTitle);
                        String msg2 = getResources().getString(R.string.schedule_note_msg_save_att_err);

                        msg2 += " (IMG)";

                        alertHelper.showMessageDialog(
                                msg1,
                                msg2,
                                false,
                                AlertDialogHelper.MessageType.alert);
                    }
                }
            }
        });
    }

    /**
     * Uploads currentAppFile, sending the serialized ItemAppFile and the Signing action code. The
     * local path comes from getFilePath with the file id. A missing file stops the chain, with an
     * error ending in " (FILE)".
     */
    private void uploadAppFile() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentAppFile != null) {
                    ImageFileUtility fileStore = new ImageFileUtility(signing_detail_submit.this, AppConfig.ImgActionType.img_Signing.name(), currentAppFile.getFile_form_id());
                    String attachPath = fileStore.getFilePath(currentAppFile.getFile_id()); //附檔路徑
                    if (ImageFileUtility.isFileExist(attachPath)) {
                        uploadAttachTask = asyncTask.createProcSentAttFileTask(
                                AppAsyncTask.emProcessDialogType.none,
                                AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment);

                        String formID = AppUtility.getFormUploadSource(currentAppFile.getFile_form_id(), docDetail.getBpm_flow_id());

                        uploadAttachTask.execute(
                                String.valueOf(0),
                                ItemAppFile.convItemToString(currentAppFile),
                                "",
                                AppUtility.emSendFileActionType.Signing.getCode(),

                                formID
                        );
                    } else {
                        closeLoading();

                        String msg1 = getResources().getString(R.string.dlg_ErrorTitle);
                        String msg2 = getResources().getString(R.string.schedule_note_msg_save_att_err);

                        msg2 += " (FILE)";

                        alertHelper.showMessageDialog(
                                msg1,
                                msg2,
                                false,
                                AlertDialogHelper.MessageType.alert);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the favorites row from the database for the current aidType. An empty or null
     * result hides the scroll row and shows the empty label instead.
     */
    private void setAidFavoriteData() {//建立我的最愛區
        List dbData;

        dbData = AppUtility.baseDBHelper.getAidFavoriteList(aidType);

        favoriteLayout.removeAllViews();
        if (dbData != null && dbData.size() > 0) {
            favoriteScroll.setVisibility(View.VISIBLE);
            favoriteEmptyView.setVisibility(View.GONE);
            for (int i = 0; i < dbData.size(); i++) {
                favoriteLayout.addView(createAidFavoriteButton((ItemAid) dbData.get(i)));
            }
        } else {
            favoriteScroll.setVisibility(View.GONE);
            favoriteEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the aid list for the current aidType. Its results come back through onActivityResult,
     * which inserts the chosen text or reloads favorites.
     */
    private void showAid() {
        Intent intent = new Intent();
        Bundle data = new Bundle();

        data.putString("aid_type", aidType.name());
        intent.putExtras(data);
        intent.setClass(this, schedule_note_aidlist.class);
        startActivityForResult(intent, AppConfig.ID_SCHEDULE_NOTE_AID);
    }

    /**
     * The button's tag holds the aid description. A tap inserts it into the reason field at the
     * cursor through setContentText.
     */
    private View createAidFavoriteButton(ItemAid item) { //產生一個幫助按鈕
        View view;
        Button button;

        view = LayoutInflater.from(this).inflate(R.layout.fragment_aid_favorite_button, null, false);
        button = (Button) view.findViewById(R.id.fragment_aid_favorite_button_btnMain);
        button.setText(item.getAidDesc()); //設置按鈕文字
        button.setTag(R.id.tag_aid_item, item.getAidDesc());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String checkKey = (String) v.getTag(R.id.tag_aid_item);
                if (checkKey != null) {
                    setContentText(checkKey);
                }
            }
        });
        return view;
    }

    /**
     * Empties the list in place and creates a new one only when it is null.
     */
    private void clearSelectedUsers() {
        if (selectedUserList != null) {
            selectedUserList.clear();
        } else {
            selectedUserList = new ArrayList();
        }
    }

    /**
     * Shown when the user list cannot be loaded. Retry resends bpmUserParam with a loading dialog;
     * cancel only closes the dialog. Touching outside or pressing back does not dismiss it.
     */
    public void showRetryGetNodeListDialog(String errorMsg) {
        String msg = getString(R.string.get_node_list_fail_pls_retry) + "\n" + errorMsg;

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(msg)
                .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        fetchBpmUserList(bpmUserParam, true);
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    //取得關聯客戶代碼
    private String buildRelationValue() {

        String formCustCode = formData == null ? "" : formData.getRelation_custcode();
        String custCode = docDetail == null ? "" : docDetail.getCust_code();

        if (!AppUtility.isEmptyString(custCode)) {
            custCode = RelationCustUtility.getPrefixBeforeUnderscore(custCode);
        }

        ItemDynamicForm dynamicForm = docDetail == null ? null : docDetail.getForm_info();
        List formData_App_Value = formData == null ? null : formData.getApp_value();
        List formData_Default_value = formData == null ? null : formData.getDefault_value();

        boolean isRelation = !AppUtility.isEmptyString(custCode);

        String relationValue = RelationCustUtility.resolveRelationCustCode(
                dynamicForm,
                formData_App_Value,
                formData_Default_value,
                formCustCode,
                custCode,
                isRelation
        );

        return relationValue;

    }

}
