/*
 * Drives the approval-confirm screen, where the user writes a reason, picks which assignee groups
 * to send and, for assignable nodes, picks the next approver from a list fetched per node.
 * Pressing send validates the input and builds a ParamSubmitDoc. submitNextItem then runs a chain
 * of async steps: it uploads each cached image one at a time, then each cached file, then sends
 * the submit request. Every async result comes back on messageHandler, which routes it by message
 * code to a proc method; that method advances an index and calls submitNextItem again. jobStatus
 * records the step in flight, so after a "-2" status forces a re-login, handleLoginResult can
 * resume that step. The document detail, form data and attachment lists are read from the app
 * cache, and the groups come from the intent or from saved state.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.agree;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.config.AppConfig.ImgActionType;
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
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.param.ParamGetBPMUserList;
import com.zallalio.servicejdc.app.info.param.ParamGetBPMUserList.emBPMUserNodeType;
import com.zallalio.servicejdc.app.info.param.ParamSubmitDoc;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.utilities.RelationCustUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.selection.TriStateSelectAllBinder;

import app.dialog.ListDialogFactory;
import ui.phrase.AidInputHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 待簽核－簽核確認畫面（審核）。
 */
public class SigningAgreeSubmitActivity extends AppBaseActivity implements AssigneeGroupAdapter.GroupListener {

    /**
     * Besides tracing, TAG is the key passed to appMain.getCacheDataByType in loadDocFromCache, so
     * changing it changes which cached entries this screen reads.
     */
    public static final String TAG = "SigningAgreeSubmitActivity";
	
    // ===== 外部進來的資料（Intent 傳入）=====
    private final ArrayList<ApprovalNode> favoriteNodes = new ArrayList<>();
    /**
     * The adapter receives this same list in initRecyclerView. It is final and only cleared and
     * refilled in place, so the adapter always renders the current groups.
     */
    private final ArrayList<SignGroup> assignNodes = new ArrayList<>();
    /**
     * -1 means no flow id is known; buildBpmUserParam then sends an empty string. initFromIntent
     * may fill it from docDetail when the document is flagged as a second-generation flow form.
     */
    private int bpmFlowId = -1;
    /**
     * Kept non-null: every assignment goes through a null-to-empty conversion. getDelegateSn falls
     * back to docDetail when it is empty.
     */
    private String delegateUserSn = "";

	// ===== Context =====
	private Context context;
	private AppMain appMain;
	private AlertDialogHelper alertHelper;
	/**
	 * Runs on the main looper, so every proc method below touches views and fields on the UI
	 * thread. Code 10002 goes to the re-login result, 11008 to the user-list result, 11004 to the
	 * submit result, 10064 to an image upload result and 14501 to a file upload result.
	 */
	private final Handler messageHandler = new Handler(
	        Looper.getMainLooper(), message -> {
    	Bundle bundle = message.getData();
    	switch (message.what) {
    	    case 10002: {
    	    	// 重新登入結果
    	    	handleLoginResult(bundle);
    	    	clearAllLoading();
    	    	break;
    	    }
    	    case 11008: {
    	    	procGetBPMUserList(message);
    	    	break;
        	}
    	    case 11004: {
    	    	procSubmitDoc(message);
    	    	break;
        	}
    	    case 10064: {
    	    	procSentFormDataAtt(message);
    	    	break;
        	}
    	    case 14501: {
    	    	procUploadAttachment(message);
    	    	break;
        	}
    	    default:
    	    	break;
    	} // end switch
    	
    	// The handler reports every message as handled, unknown codes included.
    	return true;
	});

    // ===== UI =====
    private AidInputHelper reasonInput;
    private CheckBox selectAllCheckBox;
    private RecyclerView nodeRecyclerView;
    private Button cancelButton;
    private Button sendButton;
    /**
     * Stays null when the layout has no select-all checkbox; bindListeners and updateSelectAllBox
     * both check for that.
     */
    private TriStateSelectAllBinder selectAllBinder;

    // adapters
    private AssigneeGroupAdapter nodeAdapter;

    // ===== 狀態 =====
    private SelectAllState selectAllState = SelectAllState.NONE;

    // ===== 呼叫外部 API 用 =====
    private ParamGetBPMUserList bpmUserParam = null;
    /**
     * Built fresh by submitDoc on each send press. Until then it is null, and submitNextItem
     * refuses to run and shows a parameter error.
     */
    private ParamSubmitDoc submitParam = null;
    /**
     * Filled only by loadDocFromCache. submitDoc reads both this and formData, so they must be in
     * the cache before the user presses send.
     */
    private InfoGetDocDetail docDetail;
    /**
     * Its app_value list is the form payload. Successful uploads rewrite values in it in place
     * before the final submit re-reads it.
     */
    private ItemFormData formData;
    
    // ===== 按流程要送出的檔案 付件 =====
    private List<ItemFormAttach> formAttachList = new ArrayList<>();
    @SuppressWarnings("unused")
	private String placeholderText = "";
    /**
     * Index of the next image in formAttachList to upload. It advances only after a successful
     * upload response, and submitDoc resets it to 0.
     */
    private int attachImgIndex = 0;
    /**
     * The image currently being uploaded. submitNextItem sets it and uploadFormImage reads it
     * later on the UI thread, so it must not be replaced while an upload is pending.
     */
    private ItemFormAttach formAttach;
    /**
     * The file currently being uploaded, chosen by submitNextItem from appFileList at
     * attachFileIndex.
     */
    private ItemAppFile appFile;
    private List<ItemAppFile> appFileList = new ArrayList<>();
    /**
     * Index of the next file in appFileList to upload. It advances only on success and is reset in
     * submitDoc.
     */
    private int attachFileIndex = 0;

    // ===== Pick User Dialog 使用 =====
    private SignGroup selectedGroup;
    /**
     * The node whose approver is being picked. onUserListLoaded drops results when it is null, and
     * clearPendingNode clears it once the pick dialog returns.
     */
    private ApprovalNode selectedNode;
    private AppAsyncTask.ProcSentAttFileTask uploadFileTask;
    private AppAsyncTask.ProcSentAttFileTask sentFileTask;

    /**
     * Group-level select-all state. onSaveInstanceState saves it by name, but
     * refreshSelectAllState always recomputes it from the groups' checked flags.
     */
    private enum SelectAllState {
        NONE, PARTIAL, ALL
    }

    /**
     * Each request sets the matching value before it starts, and each result handler resets it to
     * none. A "-2" session-expired status sets it back so handleLoginResult knows which step to
     * repeat. submit_reconfirm is set on a "-5" submit result, and showReconfirmDialog immediately
     * resets it to none.
     */
    public enum NowApiJobStatus {
        submit_doc_bpm2 // 二代簽核API送出作業
        , get_BPMUserList // 取得節點下一關簽核者
        , send_form_img // send form img
        , send_form_file // send form file attachment
        , submit_reconfirm // submit Doc Reconfirm 
        , none          // none
    }
    /**
     * Read only by handleLoginResult to pick the step to retry after a successful re-login.
     */
    private NowApiJobStatus jobStatus = NowApiJobStatus.none;
    private AppAsyncTask asyncTask;
    /**
     * Shared by the user-list request and the final submit request; each use creates a new task
     * here.
     */
    private AppAsyncTask.ProcFlowFormDataTask procFlowTask;
    
	/**
	 * Only the head bar's left area reacts, and it leaves the screen with the not-submitted
	 * result, the same as cancel.
	 */
	private final View.OnClickListener headBarListener = v -> {
	    int ids = v.getId();
	    if (ids == R.id.include_head_bar_rlLeft) { // 回上頁
	        goBack(false);
	    }
	};

    /**
     * Order matters: views must exist before the adapter and listeners are attached, and the
     * groups must be loaded before refreshNodeList renders them and computes the select-all state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signing_agree_submit);

		context = this;
		appMain = (AppMain) this.getApplicationContext();
        alertHelper = new AlertDialogHelper(this);
        
        initHeadBar(headBarListener, R.string.sign_detail_submit_title, true, false);
        // 建立 Helper
        asyncTask = new AppAsyncTask(this, messageHandler);

        initViews();
        initRecyclerView();
        bindListeners();

        // A saved bundle takes priority for the groups. The document data is read from the cache on both paths.
        if (savedInstanceState != null) {
            // On this path the flow id and delegate come straight from the intent, without the
            // docDetail fallbacks that initFromIntent applies, and the intent's groups are ignored
            // in favour of the saved ones.
            restoreState(savedInstanceState);
            bpmFlowId = getIntent().getIntExtra("extra_bpm_flow_id", -1);
            delegateUserSn = nullToEmpty(getIntent().getStringExtra("extra_delegate_for_user_sn"));
            loadDocFromCache();
        } else {
            initFromIntent(getIntent());
        }

        // Runs on both paths so the list and the select-all box reflect the loaded groups.
        refreshNodeList();
        registerBackCallback();
    }
    
    @Override
    protected void onDestroy() {
        // Releases the async helper; any exception is swallowed so super.onDestroy still runs.
        try {
			if (asyncTask != null) {
				asyncTask.setRelease();
			}
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the groups with their check, lock and approver state as parcelables, plus the
        // reason and select-all state. The cached document data is not saved because onCreate
        // reads it again.
        outState.putParcelableArrayList("state_groups", this.assignNodes);
        outState.putString("state_reason", reasonInput.getTrimmedText());
        outState.putString("state_select_all", selectAllState.name());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // Only result code 996 is handled. When the returned data carries
        // BUNDLE_IS_USER_CHANGE=true, the flag is forwarded to the caller and this screen closes.
        // Every other result is only traced before reaching super.
        switch (resultCode) {
            case 996: {  // 使用者帳號變更
            	boolean isSwitchAgent = false;
            	if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
            		isSwitchAgent = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            	}
            	if (isSwitchAgent) {
        	        Intent intent = new Intent();
        		    Bundle bundle = new Bundle();
        		    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isSwitchAgent);
        		    intent.putExtras(bundle);

                    goBack(context, intent, sNowNodeCode, resultCode);
            	}
            	break;
            } // end case 996
            default:
            	// end switch
		}

		super.onActivityResult(requestCode, resultCode, data);
    }

    // ==========================================
    // Bind UI Events
    // ==========================================

    private void bindListeners() {
        // ===== 取消 =====
        cancelButton.setOnClickListener(v -> goBack(false));

        // ===== 送出 =====
        sendButton.setOnClickListener(v -> submitDoc());

        if (selectAllBinder != null) {
            selectAllBinder.setListener(this::onSelectAllChanged);
        }
    }
    
    /**
     * Returns ACT_SING_SUBMIT only after a "0" submit result and ACT_SING_SUBMIT_GOBACK for every
     * other exit. The intent carries no extras.
     */
    private void goBack(boolean isSubmitSup) {
    	// 回簽核明細畫面
        Intent intent = new Intent();
		if (isSubmitSup) {
			// submitSuccess
			setResult(AppConfig.ACT_SING_SUBMIT, intent);
		}else{
			// submitFail
			setResult(AppConfig.ACT_SING_SUBMIT_GOBACK, intent);
		}
        finish();
    }
    
    /**
     * Makes the system back gesture behave like the cancel button, so the caller always gets a
     * result code.
     */
    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(
                this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        goBack(false);
                    }
                }
        );
    }
    
    // ==========================================
    // RecyclerView 1: Group List (Assignee Groups)
    // ==========================================

    private void initRecyclerView() {
        // Passing this as the GroupListener routes group check changes and node taps to
        // onGroupChecked, onAssigneeDeselected and onAssigneeSelected.
        nodeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        nodeAdapter = new AssigneeGroupAdapter(this.assignNodes, this);
        nodeRecyclerView.setAdapter(nodeAdapter);
    }
    
    // 取得簽核人資料失敗時的對話窗：重試 / 取消
    private void showGetNodeListError(String message, boolean isNoNetwork) {
        // The message starts with the fixed retry prompt; the server or transport message is added
        // on a new line only when it is non-empty.
        StringBuilder dialogMessage = new StringBuilder();
        dialogMessage.append(getString(R.string.get_node_list_fail_pls_retry));
        
        if (!TextUtils.isEmpty(message)) {
            dialogMessage.append("\n").append(message);
        }
        
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(dialogMessage.toString())
                .setPositiveButton(R.string.btn_retry, (dialog, which) -> {
                    dialog.dismiss();
                    // 直接重新呼叫 API
                    if (bpmUserParam != null) {
                        // The retry reuses the last parameters. The failure path leaves
                        // selectedNode set, so a successful retry still opens the pick dialog for
                        // the same node.
                        requestBpmUserList(bpmUserParam, true); // 會顯示 loading
                    }
                })
                .setNegativeButton(R.string.btnCancel, (dialog, which) -> {
                    dialog.dismiss();
                    // 仍然留在畫面
                })
                .setCancelable(false)
                .show();
    }
    
    // 初次從呼叫端取得資料
    private void initFromIntent(Intent intent) {
        // The lists are cleared first so the method starts from a known empty state before the
        // intent fills them.
        assignNodes.clear();
        favoriteNodes.clear();

        // 1) 抽出 BPM flow id
        bpmFlowId = intent.getIntExtra("extra_bpm_flow_id", -1);

        // 2) 抽出 delegate_for_user_sn
        delegateUserSn = intent.getStringExtra("extra_delegate_for_user_sn");
        // A missing extra becomes "" so later isEmpty checks and the docDetail fallback work.
        if (delegateUserSn == null) delegateUserSn = "";
        // 3) favorites
        ArrayList<ApprovalNode> fav = intent.getParcelableArrayListExtra("extra_favorites");
        // favoriteNodes is the list given to reasonInput in initViews. It is filled only here, and
        // reasonInput.refresh() at the end of this method runs after that.
        if (fav != null) favoriteNodes.addAll(fav);
        // 4) 抽出 assign_nodes
        readIntentNodes(intent);
        // 5）loadDocDetailFromCache
        loadDocFromCache();
        // 6) （备援）delegate_for_user_sn
        if (TextUtils.isEmpty(delegateUserSn) && this.docDetail != null) {
            // Runs only after loadDocFromCache, because the fallback reads docDetail.
            delegateUserSn = nullToEmpty(this.docDetail.getDelegate_for_user_sn());
        }
        // 7) （备援）bpm_flow_id
        if (bpmFlowId == -1 && docDetail != null) {
            // Falls back to the document's flow id only when is_flowform2 is "Y" in any letter
            // case; otherwise bpmFlowId stays -1.
            if ("Y".equalsIgnoreCase(docDetail.getIs_flowform2())) {
                bpmFlowId = docDetail.getBpm_flow_id();
            }
        }

        // Intent-provided groups start fully checked; see applyDefaultNodeChecks for the
        // single-group lock.
        applyDefaultNodeChecks();
        // 8) reason default
        if (reasonInput != null && TextUtils.isEmpty(reasonInput.getTrimmedText() != null
        		? reasonInput.getTrimmedText().trim() : "")) {
        	// Pre-fills the reason with the default agree text only when the field is empty or
        	// blank after trimming.
        	reasonInput.setText(getString(R.string.sign_detail_btn_sumit_agree));
        }

        refreshSelectAllState();
        if (reasonInput != null) reasonInput.refresh();
    }
    
    private void initViews() {
        // The reason input is bound to favoriteNodes here, before initFromIntent has filled that
        // list.
        reasonInput = new AidInputHelper(this, this.favoriteNodes, R.integer.signing_agree_reason_max_len, ItemAid.eAidType.sign_submit)
        		.setTitle(R.string.sign_detail_submit_reason);

        selectAllCheckBox = findViewById(R.id.signing_agree_cbSelectAll);
        nodeRecyclerView = findViewById(R.id.signing_agree_rvAssignNodes);

        if (selectAllCheckBox != null) {
            // The tri-state binder wraps the checkbox only when the layout has one.
            selectAllBinder = new TriStateSelectAllBinder(selectAllCheckBox);
        }

        cancelButton = findViewById(R.id.signing_agree_btnCancel);
        sendButton = findViewById(R.id.signing_agree_btnSend);
    }

    // 取得簽核者清單後開啟挑選簽核人對話窗
    private void onUserListLoaded(List<ItemBpm_user> userList) {
        // Drops late results: the screen may be closing, or the pending node may already have been
        // cleared.
        if (isFinishing() || isDestroyed()) return;
        if (selectedNode == null) return;

        // An empty list shows a toast and keeps the pending node, so tapping the node again
        // retries the request.
        if (userList == null || userList.isEmpty()) {
            showToast(getString(R.string.sign_detail_submit_msg_no_assign_user_list), Gravity.BOTTOM);
            return;
        }
        showPickUserDialog(selectedGroup, selectedNode, userList);
    }
    
	/**
	 * Each row's key is the user's bpm_user_id as a string, and its subject and display text are
	 * the user name. A row is preselected when its key equals the node's current user id; for
	 * example, a node holding "15" preselects the user with id 15.
	 */
	private void showPickUserDialog(final SignGroup group, final ApprovalNode node, List<ItemBpm_user> userList) {
        List<ItemListData> listItemData = new ArrayList<>();
        String selectUserId = getNodeKey(node);
        for (ItemBpm_user u : userList) {
            ItemListData d = new ItemListData();
            d.setKey(String.valueOf(u.getBpm_user_id()));
            d.setSubject(u.getUser());
            d.setShowData(u.getUser());
            d.setIsSelect(!TextUtils.isEmpty(selectUserId)
            		&& selectUserId.equals(String.valueOf(u.getBpm_user_id())));
            listItemData.add(d);
        }

        // 對話窗建立後才存入，供 Handler 關閉
        final Dialog[] pickDialog = new Dialog[1];

        // Handler接收確認資料
        Handler dlgHandler = new Handler(
        	Looper.getMainLooper(), message -> {
            // What 2001 means: the user confirmed a pick, and the picked row arrives serialized
            // under "data". Any other code counts as a cancel. Both paths clear the pending node.
            if (message.what == 2001) {
				ItemListData picked = ItemListData.convStringToItem(message.getData().getString("data"));
                if (picked != null) {
                    // Stores the row key as the node's user id and the subject as its user name;
                    // the adapter re-render then shows the name.
                    setNodeUser(node, picked.getKey(), picked.getSubject());
                    // refresh Node (pic User Name)
                    if (nodeAdapter != null) nodeAdapter.notifyDataSetChanged();
                }
                clearPendingNode();
            } else {
                clearPendingNode();
            }
            // The array cell is filled after the dialog is built, so by the time a message arrives
            // it holds the dialog to dismiss.
            Dialog dialog = pickDialog[0];
            if (dialog != null && dialog.isShowing()) {
				pickDialog[0].dismiss();
			}
            return true;
        });

        Dialog listPickup = new ListDialogFactory().createListDialog(
            this,
            getString(R.string.signing_agree_pick_user_title),
            listItemData,
            dlgHandler,
            true,
            true,
            3
        );
        // Stored before show() so the handler above can always find the dialog.
        pickDialog[0] = listPickup;
        try {
            listPickup.setCancelable(true);
            listPickup.setCanceledOnTouchOutside(true);
        } catch (Exception ignore) {}
        // Outside touches and back can dismiss the dialog.
        listPickup.show();
    }

    // ==========================================
    // BPM data clear
    // ==========================================
    private void clearPendingNode() {
        // Called on every pick-dialog result, confirmed or cancelled, so the next user-list result
        // needs a new node tap.
        selectedNode = null;
        selectedGroup = null;
    }

    // ==========================================
    // BPM data query (呼叫 API) + async task
    // ==========================================

    /** 
     * 取節點下一關簽核者 
     * isByManual:true 時顯示 loading
     * */
    private void requestBpmUserList(ParamGetBPMUserList param, boolean isByManual) {
        // ensure call on main thread
    	this.runOnUiThread(() -> {
        	// Only manual requests show the wait dialog; procGetBPMUserList closes it in every
        	// outcome.
        	if (isByManual) {
        		// Loading 訊息
    	        showLoading(SigningAgreeSubmitActivity.this, LoadingMessage.msgProcessWaiting, false, null);
        	}
            // Set before the request so a "-2" result followed by re-login knows to repeat this
            // request.
            jobStatus = NowApiJobStatus.get_BPMUserList;
            procFlowTask = asyncTask.createProcFlowFormDataTask(
            		AppAsyncTask.emProcessDialogType.none, AppAsyncTaskCode.tc_GetBPMUserList);
            // The parameters are serialized to one string; the result returns as message 11008.
            procFlowTask.execute(new String[]{ParamGetBPMUserList.convItemToString(param)});
        });
    }

    /**
     * A response counts as received only when the task succeeded, returned non-empty data and
     * reported no error text. A "0" status opens the picker, "-2" starts re-login, and any other
     * status shows the server message or the fallback message for this task code.
     */
    private void procGetBPMUserList(Message message) {
        Bundle bundle = message.getData();
        AppAsyncTaskCode tc = AppAsyncTaskCode.tc_GetBPMUserList;
        
        boolean asyncStatus = bundle.getBoolean("AsyncStatus");
        String sData = bundle.getString("AsyncData");
        String sErrMsg = bundle.getString("AsyncErrMsg");
        boolean isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
        
        // Reset first; only the "-2" branch sets it back.
        jobStatus = NowApiJobStatus.none;
        String errMsg = "";

        if (asyncStatus && !TextUtils.isEmpty(sData) && isEmptyString(sErrMsg)) {
            InfoGetBPMUserList res = InfoGetBPMUserList.convStringToItem(sData);
            
            if (res != null) {
            	// status
                if (isStringEqualsIgnoreCase(res.getStatus(), "0")) {
                	// successful
                    onUserListLoaded(res.getData());
                }else if (isStringEqualsIgnoreCase(res.getStatus(), "-2")) {
                	// Expiration
                    jobStatus = NowApiJobStatus.get_BPMUserList;
                    // The login result comes back to messageHandler as 10002, and
                    // handleLoginResult then repeats this request with bpmUserParam.
                    reLoginBack(context, messageHandler);
                }else{
                	// failure
                    if (isEmptyString(res.getMsg())) {
                        errMsg = getResources().getString(tc.getErrMsg());
                    } else {
                        errMsg = res.getMsg();
                    }
                }
            }else{
                // 結果為空
                errMsg = getResources().getString(tc.getErrMsg());
            }
        } else {
            if (isEmptyString(sErrMsg)) {
                errMsg = getResources().getString(tc.getErrMsg());
            } else {
                errMsg = sErrMsg;
            }
        }
        // errMsg
        if (!isEmptyString(errMsg)) {
            // Failures get a retry or cancel dialog instead of the plain error alert used by the
            // submit steps.
            showGetNodeListError(errMsg, isNoNetwork);
        }
        
        // loading
        closeLoading();
    }
    
    /** 節點驗證 */
    private boolean isNodeUnassigned(ApprovalNode node) {
        // An empty id, "0" or "-1" all count as "no approver chosen". For example, a node whose
        // user id is "-1" blocks submission when it is assignable.
        String sn = getNodeKey(node);
        return TextUtils.isEmpty(sn) || "0".equals(sn) || "-1".equals(sn);
    }
    
    /** 產生 submit payload 並呼叫 API */
    private void submitDoc() {
        // Checks run in order and stop at the first failure: a non-blank reason, at least one node
        // in a checked group, then a chosen user and a positive BPM node id on every assignable
        // node.
        String text = reasonInput.getTrimmedText();
        String reason = (text == null) ? "" : text.trim();
        if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.sign_detail_submit_msg_reason_empty), Gravity.CENTER);
            return;
        }
        
        // 收集 checked 節點
        ArrayList<ApprovalNode> selected = collectCheckedNodes();
        if (selected.isEmpty()) {
            showToast(getString(R.string.msg_select_node_at_least_one), Gravity.CENTER);
            return;
        }
        // userId
        for (ApprovalNode node : selected) {
            // Only assignable nodes need a picked user; the others are sent as they are.
            if (node.isAssignable() && isNodeUnassigned(node)) {
                showToast(getString(R.string.sign_detail_submit_msg_node_assign_none), Gravity.CENTER);
                return;
            }
            if (node.isAssignable() && node.getBpmNodeId() <= 0) {
                showToast(getString(R.string.sign_detail_submit_msg_node_assign_none), Gravity.CENTER);
                return;
            }
        }
        
        // 重設附件上傳進度
        this.attachImgIndex = 0;
        this.attachFileIndex = 0;
        submitParam = new ParamSubmitDoc();
        // Uses docDetail and formData without null checks, so the cache must already hold them.
        submitParam.setId(String.valueOf(this.docDetail.getBpm_doc_id()));
        submitParam.setLatest_version(docDetail.getLatest_version());
        submitParam.setComment(reason);
        submitParam.setForm_data(this.formData.getApp_value());
        // This is computed again just before the final request, after uploads may have rewritten
        // form values.
        submitParam.setRelation_custcode(buildRelationCustcode());
        submitParam.setDelegate_for_user_sn(getDelegateSn());
        // Starts empty; the reconfirm dialog sets it to "N" before the request is sent again.
        submitParam.setCustom_chk1("");
        
        List<ItemAssign_data> assignList = new ArrayList<>();
        for (ApprovalNode n : selected) {
            // Nodes for which the builder returns null are left out of assign_data but still count
            // toward task_sn.
            ItemAssign_data d = AssignDataBuilder.build(n, this.docDetail);
            if (d != null) assignList.add(d);
        }
        // 多關卡的task sn處理
        String taskSns = joinTaskSns(selected);
        submitParam.setTask_sn(taskSns);
        // end 多關卡的task sn處理
        submitParam.setAssign_data(assignList);
        // 開始送出附件
        submitNextItem();
    }
    
    private String joinTaskSns(List<ApprovalNode> nodes) {
		List<String> taskSnList = new ArrayList<>();
		for (ApprovalNode node : nodes) {
	        String sTaskSn = node.getTaskSn();
	        if (!TextUtils.isEmpty(sTaskSn)) {
	        	taskSnList.add(sTaskSn);
	        }
		} // end for (ApprovalNode node : nodes) {
		// An empty list gives an empty string.
		return TextUtils.join(",", taskSnList);
    }
    
    private String buildRelationCustcode() {
    	ItemFormData formData = this.formData;
    	// Every input tolerates missing cached data: null formData or docDetail become empty
    	// values or nulls.
    	String relation = (formData == null) ? "" : formData.getRelation_custcode();
    	String customerId = (this.docDetail == null) ? "" : this.docDetail.getCust_code();
    	if (!AppUtility.isEmptyString(customerId)) {
   			// Only a non-empty customer code is shortened before use.
   			customerId = RelationCustUtility.getPrefixBeforeUnderscore(customerId);
    	}
    	ItemDynamicForm formInfo = (this.docDetail == null) ? null : this.docDetail.getForm_info();
		List<ItemJobFormValue> appValue = (this.formData == null) ? null : this.formData.getApp_value();
		List<ItemJobFormDefaultValue> defaultValue = (this.formData == null) ? null : this.formData.getDefault_value();
		// The final flag tells the resolver whether a customer code is available.
		return RelationCustUtility.resolveRelationCustCode(formInfo, appValue, defaultValue, relation, customerId, !AppUtility.isEmptyString(customerId)) ;
    }
    
    /**
     * 建置(附件）送出
     * 圖片（IMG）採逐張上傳邏輯。
     */
    private void submitNextItem() {
		// The same method serves both the first call from submitDoc and every later step: the two
		// indexes decide what happens next.
		if (this.submitParam == null) {
			showToast(getString(R.string.err_msg_param_error),  Gravity.CENTER);
			return;
		}
		// Loading 訊息
        showLoading(this, LoadingMessage.msgUploadWaiting, false, null);
        // 開始送出附件
        formAttach = null;
        appFile = null;
        // Images go first, then files, then the submit request. For example, 2 images and 1 file
        // make four async steps: image 0, image 1, file 0, then the submit request.
        if (attachImgIndex < formAttachList.size()) {  // 優先送出附件圖片
    		// ===== 送出本機新增的「圖片」-逐筆上傳 =====
			jobStatus = NowApiJobStatus.send_form_img;
			this.formAttach = this.formAttachList.get(attachImgIndex);

			this.uploadFormImage();
		}else{
			if (attachFileIndex < appFileList.size()) {  // 送出附件檔案
				jobStatus = NowApiJobStatus.send_form_file;
				appFile = appFileList.get(attachFileIndex);
				this.uploadFormFile();
			}else{
				// 二代簽核API送出作業
				jobStatus = NowApiJobStatus.submit_doc_bpm2;
				// Re-read here because image and file uploads may have replaced ids inside
				// app_value since submitDoc ran.
				submitParam.setForm_data(this.formData.getApp_value());
				submitParam.setRelation_custcode(buildRelationCustcode());
				// 二代簽核API
				procFlowTask = asyncTask.createProcFlowFormDataTask(
						AppAsyncTask.emProcessDialogType.none,
						AppAsyncTaskCode.tc_SubmitDoc);

				// The result returns as message 11004.
				procFlowTask.execute(new String[]{ParamSubmitDoc.convItemToString(submitParam)});
			}
		}
    }

    /**
     * A "0" status shows success and closes with the submit result. "-2" re-logs in and then
     * resends through submitNextItem, and "-5" asks the user to confirm a repeated submission.
     */
    private void procSubmitDoc(Message message) {
        Bundle bundle = message.getData();
        AppAsyncTaskCode tc = AppAsyncTaskCode.tc_SubmitDoc;
        
        boolean asyncStatus = bundle.getBoolean("AsyncStatus");
        String sData = bundle.getString("AsyncData");
        String sErrMsg = bundle.getString("AsyncErrMsg");
        String errMsg = "";
        
        jobStatus = NowApiJobStatus.none;
        if (asyncStatus && !TextUtils.isEmpty(sData) && isEmptyString(sErrMsg)) {
            InfoSubmitDoc res = InfoSubmitDoc.convStringToItem(sData);
            if (res != null) {
                if (isStringEqualsIgnoreCase(res.getStatus(), "0")) {
                    showToast(getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM);
                    goBack(true);
                }else if (isStringEqualsIgnoreCase(res.getStatus(), "-2")) {
                    // Both indexes are already past the ends, so the resumed submitNextItem goes
                    // straight to the submit request.
                    jobStatus = NowApiJobStatus.submit_doc_bpm2;
                    reLoginBack(context, messageHandler);
                }else{
                	// 重複送簽之合理提醒
                	if (isStringEqualsIgnoreCase(res.getStatus(), "-5")) {
                        jobStatus = NowApiJobStatus.submit_reconfirm;
                		// 提醒訊息（以確認對話窗顯示）
                		String reconfirmMsg = isEmptyString(res.getMsg())? 
                				getResources().getString(tc.getErrMsg()) : res.getMsg();
                		showReconfirmDialog(reconfirmMsg);
                		// sErrMsg is empty on this path because the outer check required it, so
                		// the reconfirm dialog is the only dialog shown.
                		errMsg = sErrMsg;
                	}else{
            			errMsg = isEmptyString(res.getMsg())? getResources().getString(tc.getErrMsg()) : res.getMsg();
                	}
                }
            }else{
                // 結果為空
                errMsg = getResources().getString(tc.getErrMsg());
            }
        } else {
            if (isEmptyString(sErrMsg)) {
            	errMsg = getResources().getString(tc.getErrMsg());
            } else {
            	errMsg = sErrMsg;
            }
        }
        if (!isEmptyString(errMsg)) {
            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
        }

        // loading
        closeLoading();
    }
    
    /**
     * 表單圖片上傳流程
     */
    private void uploadFormImage() {
        // Runs on the UI thread and reads formAttach, which submitNextItem set just before.
        this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        if (formAttach != null) {
		            // 先找到附件的本機路徑
		            String fileName = formAttach.getAtt_path();
		            // The file is looked up by its attachment name inside the large-photo folder
		            // for the attachment's form id.
		            String filePath = new ImageFileUtility(context,
		                    ImgActionType.img_Signing.name(), formAttach.getForm_id()).getBigPhotoPath() + "/" + fileName;
		            // Upload happens only if the local file exists.
		            if (ImageFileUtility.fileExists(filePath)) {
		                 sentFileTask = asyncTask.createProcSentAttFileTask(
		                        AppAsyncTask.emProcessDialogType.none,
		                        AppAsyncTaskCode.tc_SentFormDataAtt);
		                 String formUploadSource = AppUtility.getFormUploadSource(formAttach.getForm_id(), bpmFlowId);
		                 // Starts the upload; its result returns as message 10064.
		                 sentFileTask.execute(new String[]{
		                		 String.valueOf(0), 
		                		 filePath, 
		                		 "", 
		                		 formAttach.getFile_id(), 
		                		 "", 
		                		 formUploadSource});
		            } else {
		                // 本機找不到檔案，不上傳
		    			closeLoading();

		                // A missing file closes the wait dialog and shows an error. The chain
		                // stops here, and a new send press starts it again from the first image.
		                Context context = SigningAgreeSubmitActivity.this.context;
		            	alertHelper.showMessageDialog(context.getResources().getString(R.string.dlg_ErrorTitle),
		                        context.getResources().getString(R.string.schedule_note_msg_save_att_err) + " (IMG)",
		                        false, AlertDialogHelper.MessageType.alert);
		            }
		        }
			}
		});
    }
    
    /**
     * On a "0" status, if the server's file id differs from the one sent, the first ImageItem row
     * holding the old id gets the new id. For example, a row holding "tmp3" becomes "9012" when
     * the server answers "9012". Then the next step starts.
     */
    private void procSentFormDataAtt(Message message) {
        Bundle bundle = message.getData();
        AppAsyncTaskCode tc = AppAsyncTaskCode.tc_SentFormDataAtt;
		jobStatus = NowApiJobStatus.none;

        boolean asyncStatus = bundle.getBoolean("AsyncStatus");
        String sData = bundle.getString("AsyncData");
        String sErrMsg = bundle.getString("AsyncErrMsg");
        String fileID = bundle.getString("AsyncFileID");
        String errMsg = "";
		if (asyncStatus && !TextUtils.isEmpty(sData) && isEmptyString(sErrMsg)) {
    		InfoSentFormDataAtt att = InfoSentFormDataAtt.convStringToItem(sData);
        	if(att != null) {
        		if (isStringEqualsIgnoreCase(att.getStatus(), "0")) {
                    // 1) 把上傳回來的新 fileID 套回 app_value
                    if (!fileID.equalsIgnoreCase(att.getFileID())) {
                    	List<ItemJobFormValue> itemJobFormValueList = formData.getApp_value();
                        for (int n = 0; n < itemJobFormValueList.size(); n++) {
                            ItemJobFormValue row = itemJobFormValueList.get(n);
                            if (row.getItem_type() == ItemType.ImageItem && 
                            		row.getItem_value().equalsIgnoreCase(fileID)) {
                                row.setItem_value(att.getFileID());
                                break;
                            }
                        }
                    }
                    // 2) 成功才 +1，然後送下一張
                    attachImgIndex++;
                    submitNextItem();
                }else if (isStringEqualsIgnoreCase(att.getStatus(), "-2")) {
                    // token 失效，重新登入
					jobStatus = NowApiJobStatus.send_form_img;
                    reLoginBack(context, messageHandler);
                }else{
                	// failureFromAPI 
                    if (isEmptyString(att.getMsg())) {
                        errMsg = getResources().getString(tc.getErrMsg());
                    } else {
                        errMsg = att.getMsg();
                    }
                }
            }else{
                // 結果為空
                errMsg = getResources().getString(tc.getErrMsg());
            }
        } else {
        	if (isEmptyString(sErrMsg)) {
        		errMsg = getResources().getString(tc.getErrMsg());
            } else {
				errMsg = sErrMsg;
            }
        }
        // errMsg
        if (!isEmptyString(errMsg)) {
            // An error stops the chain; the user has to press send again.
            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
            		errMsg, false, AlertDialogHelper.MessageType.alert);
        }

        // loading
        closeLoading();
    }
    
    private void uploadFormFile() {
    	this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        if (appFile != null) {
                    // The local path is derived from the file's form id and file id.
                    String filePath = new ImageFileUtility(context,
                            ImgActionType.img_Signing.name(), appFile.getFile_form_id()).getFormAttachFilePath(appFile.getFile_id());
                    // Upload happens only when the file exists; otherwise an error is shown and
                    // the chain stops.
                    boolean exists = ImageFileUtility.fileExists(filePath);
                    // File isExist
                    if (exists) {
		            	// ProcSentAttFile
		            	uploadFileTask = asyncTask.createProcSentAttFileTask(
		                        AppAsyncTask.emProcessDialogType.none,
                                AppAsyncTaskCode.tc_UploadAttachment);
		            	String formUploadSource = AppUtility.getFormUploadSource(appFile.getFile_form_id(), bpmFlowId);
		            	// The whole ItemAppFile is serialized into the task arguments; the result
		            	// returns as message 14501.
		            	uploadFileTask.execute(new String[]{String.valueOf(0), 
		            			ItemAppFile.convItemToString(appFile), "", 
		            			AppUtility.emSendFileActionType.Signing.getCode(), 
		            			formUploadSource});
                    }else{
                        // 本機沒有這個附件檔案
                        closeLoading();
        
                        Context context = SigningAgreeSubmitActivity.this.context;
                        alertHelper.showMessageDialog(context.getResources().getString(R.string.dlg_ErrorTitle),
                                context.getResources().getString(R.string.schedule_note_msg_save_att_err) + " (FILE)",
                                false, AlertDialogHelper.MessageType.alert);
                    }
                }
			}
		});
    }
    
    private void procUploadAttachment(Message message) {
        Bundle bundle = message.getData();
        AppAsyncTaskCode tc = AppAsyncTaskCode.tc_UploadAttachment;
		jobStatus = NowApiJobStatus.none;

        boolean asyncStatus = bundle.getBoolean("AsyncStatus");
        String sData = bundle.getString("AsyncData");
        String sErrMsg = bundle.getString("AsyncErrMsg");
        String errMsg = "";
        // Rebuilds the uploaded ItemAppFile from the returned fields, with the form id and sn
        // added when a form key came back. It is needed to compute the row value before and after
        // the id change.
        String fileItemAsyncItemAppFile = bundle.getString("AsyncItemAppFile");
        String asyncJobSn = bundle.getString("AsyncJobSn");
        String asyncTraceSn = bundle.getString("AsyncTraceSn");
        String fileAsyncFileID = bundle.getString("AsyncFileID");
        ItemAppFile itemAppFile;

        String formAsyncFormKey = bundle.getString("AsyncFormKey ");
        final ItemAppFormKey formKey = ItemAppFormKey.convStringToItem(formAsyncFormKey);
        if (formKey != null) {
            itemAppFile = ItemAppFile.convStringToItem(fileItemAsyncItemAppFile, asyncJobSn, asyncTraceSn, formKey.getForm_id(), formKey.getForm_sn());
        }else{
            itemAppFile = ItemAppFile.convStringToItem(fileItemAsyncItemAppFile);
        }
        if (asyncStatus && !TextUtils.isEmpty(sData) && isEmptyString(sErrMsg)) {
            InfoUploadAttachment att = InfoUploadAttachment.convStringToItem(sData);
            if(att != null) {
                if (isStringEqualsIgnoreCase(att.getStatus(), "0")) {
                    // 把上傳回來的新 fileID 套回 app_value
                    String fileID = att.getFileID();
                    // Rows change only when the server assigned a different id from the one sent.
                    if (!fileID.equalsIgnoreCase(fileAsyncFileID)) {
                        List<ItemJobFormValue> itemJobFormValueList = formData.getApp_value();

                        // The old and new values are the form's encoded value for this file with
                        // the old and new id. Only the first FileItem row equal to the old value
                        // is rewritten.
                        String sValue = ItemAppFile.getFormAppFileReturnValue(itemAppFile);
                        String sValueNew = ItemAppFile.replyFormAppFileReturnValueID(itemAppFile, fileID);
                        for (int n = 0; n < itemJobFormValueList.size(); n++) {
                            ItemJobFormValue row = itemJobFormValueList.get(n);
                            if (row.getItem_type() == ItemType.FileItem &&
                                    row.getItem_value().equalsIgnoreCase(sValue)) {
                                row.setItem_value(sValueNew);
                                break;
                            }
                        }
                    }
                    // 2) 成功才 +1，然後送下一個
                    attachFileIndex++;
                    submitNextItem();
                }else if (isStringEqualsIgnoreCase(att.getStatus(), "-2")) {
                    // token 失效，重新登入
					jobStatus = NowApiJobStatus.send_form_file;
                    reLoginBack(context, messageHandler);
                }else{
                        // failureFromAPI
                        if (isEmptyString(att.getMsg())) {
                            errMsg = getResources().getString(tc.getErrMsg());
                        } else {
                            errMsg = att.getMsg();
                        }
                    }
            }else{
                // 結果為空
                errMsg = getResources().getString(tc.getErrMsg());
            }
        } else {
            if (isEmptyString(sErrMsg)) {
                errMsg = getResources().getString(tc.getErrMsg());
            } else {
                errMsg = sErrMsg;
            }
        }
        // errMsg
        if (!isEmptyString(errMsg)) {
            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    errMsg, false, AlertDialogHelper.MessageType.alert);
        }

        // loading
        closeLoading();
    }

    // ==========================================
    // Submit Doc Reconfirm 
    // ==========================================
    public void showReconfirmDialog(String message) {
    	// Confirming sets custom_chk1 to "N" and calls submitNextItem. All uploads have already
    	// finished, so only the submit request is sent again. Cancelling leaves the screen with
    	// the not-submitted result. The dialog cannot be dismissed by back or outside touch.
    	jobStatus = NowApiJobStatus.none;
    	
		Dialog alert = new android.app.AlertDialog.Builder(this)
		    .setTitle(R.string.dlg_ErrorTitle) // 標題  
		    .setMessage(message) // 訊息  
		    .setIcon(android.R.drawable.ic_dialog_alert) // 圖示  
		    .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() // 建立按鈕1  
		             {  
		                 @Override  
		                 public void onClick(DialogInterface dialog, int which) // 按鈕1監聽式 (回覆物件，按鈕的index)  
		                 {  
		                	 dialog.dismiss();
		                	 submitParam.setCustom_chk1("N");
		                	 submitNextItem();
		                 }  
		             })
			.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() // 建立按鈕2  
		             {  
		                 @Override  
		                 public void onClick(DialogInterface dialog, int which) // 按鈕2監聽式  
		                 {  
		                     // 這裡直接結束
		                	 dialog.dismiss();
		                	 goBack(false);
		                 }  
		             }).show(); // 顯示對話方塊  
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
    }
    
    // ==========================================
    // 登入作業 (handleLoginResult)
    // ==========================================
    private void handleLoginResult(Bundle data) {
        // Clears the re-login flag first. On a "0" login status it stores the login data and
        // resumes the step named by jobStatus. Any error, including a login "-2" status (passed on
        // as the no-network flag), hands control to startLogin.
        boolean asyncStatus = data.getBoolean("AsyncStatus");
        String asyncMsg = data.getString("AsyncErrMsg");
        String sData = data.getString("AsyncData");

        AppAsyncTaskCode tc = AppAsyncTaskCode.tc_LoginTask;
        String errMsg = "";
        boolean isNoNetwork = false;
        
        setIsRunReLogin(false);
        if (asyncStatus && !TextUtils.isEmpty(sData) && isEmptyString(asyncMsg)) {
            InfoLoginApp res = InfoLoginApp.convStringToItem(sData);
            if(res != null) {
                if (isStringEqualsIgnoreCase(res.getStatus(), "0")) {
                	// login successful
                    setLogin_SuccParam(res);
                    setCanAttachFileFlag(res.getCan_attach_file());
                    setIsLoginSucc(true);
                    
                    // Retry
                    switch (jobStatus) {
                    	// Repeats the user-list request only if its parameters still exist;
                    	// otherwise it just closes the wait dialog.
                    	case get_BPMUserList:
                            if (bpmUserParam != null) {
                                requestBpmUserList(bpmUserParam, true);
                            }else{
                            	closeLoading();
                            }
                    		break;
                    		
        				// All three submit-chain states resume through submitNextItem, which picks
        				// the image, file or submit step from the current indexes.
        				case submit_doc_bpm2:
        					// 二代簽核API送出作業
                        	submitNextItem();
        					break;
        					
        				case send_form_img:
        					// submitNextItem;
                        	submitNextItem();
        					break;
        					
        				case send_form_file:
        					// submitNextItem;
                        	submitNextItem();
                            break;
                            
                        default:
                        	// Nothing was pending, so there is nothing to resume.
                        	errMsg = "";

                        	// loading
                        	closeLoading();
                        	break;
                    }
                }else{
                	// login failure
                	if (isStringEqualsIgnoreCase(res.getStatus(), "-2")) {
                		isNoNetwork = true;
                	}
                	
                    if (isEmptyString(res.getMsg())) {
                        errMsg = getResources().getString(tc.getErrMsg());
                    } else {
                        errMsg = res.getMsg();
                    }
                }
            }else{
                errMsg = getResources().getString(tc.getErrMsg());
            }
        } else {
            if (isEmptyString(asyncMsg)) {
                errMsg = getResources().getString(tc.getErrMsg());
            } else {
                errMsg = asyncMsg;
            }
        }
        // error
        if (!isEmptyTrimString(errMsg)) {
        	// reLogin
        	startLogin(context, errMsg, isNoNetwork, sData);
        }
    }

    // ==========================================
    // Node functions
    // ==========================================

    private List<ApprovalNode> getNodeAssigns(SignGroup node) {
        // Unchecked cast; callers treat a null result as "no assignees".
        return (List<ApprovalNode>) node.getAssignees();
    }
    
    private String getNodeKey(ApprovalNode n) {
        // A null user id reads as "", which isNodeUnassigned treats as unassigned.
        return n.getUserId() == null ? "" : n.getUserId();
    }
    
    private void setNodeUser(ApprovalNode n, String key, String subject) {
        // Null inputs are stored as "", so nodes never hold null id or name.
        n.setUserId((key == null) ? "" : key);
        n.setUserName((subject == null) ? "" : subject);
    }
    
    private boolean isNodeChecked(SignGroup node) {
        return node.isChecked();
    }

    private void setNodeChecked(SignGroup node, boolean checked) {
        node.setChecked(checked);
    }
    
    /**
     * Re-renders every group and then recomputes the select-all box from the checked flags.
     */
    private void refreshNodeList() {
        // 更新 group 狀態
        if (nodeAdapter != null) nodeAdapter.notifyDataSetChanged();
        // 更新全選
        refreshSelectAllState();
    }
    
    // 依狀況設定節點勾選
    private void applyDefaultNodeChecks() {
        // A single group is locked and checked, and the select-all box is hidden because there is
        // nothing to choose. Otherwise every group is unlocked and checked. An empty list takes
        // the second branch, shows the box and checks nothing.
        if (assignNodes.size() == 1) {
            if (selectAllCheckBox != null)
                selectAllCheckBox.setVisibility(View.GONE);
            SignGroup g = assignNodes.get(0);
            g.setLocked(true);
            setNodeChecked(g, true);
        } else {
            if (selectAllCheckBox != null)
                selectAllCheckBox.setVisibility(View.VISIBLE);
            for (SignGroup g : assignNodes) {
                g.setLocked(false);
                setNodeChecked(g, true);
            }
        }
    }
    
    // 還原狀態後依狀況設定節點鎖定（多個群組時保留原勾選）
    private void clearNodeChecks() {
        // Same as applyDefaultNodeChecks, except that with several groups the restored check flags
        // are kept and only the locks are released.
        if (assignNodes.size() == 1) {
            if (selectAllCheckBox != null)
                selectAllCheckBox.setVisibility(View.GONE);
            SignGroup g = assignNodes.get(0);
            g.setLocked(true);
            setNodeChecked(g, true);
        } else {
            if (selectAllCheckBox != null)
                selectAllCheckBox.setVisibility(View.VISIBLE);
            for (SignGroup g : assignNodes) {
                g.setLocked(false);
            }
        }
    }

    // 簽核人員名單清除作業
    private void clearNodeUsers(SignGroup parent) {
        // Clears both the user id and the name of every node in the group.
        List<ApprovalNode> assigns = getNodeAssigns(parent);
        if (assigns == null) return;
        for (ApprovalNode n : assigns) {
            setNodeUser(n, "", "");
        }
    }
    
    // 收集已勾選群組內的節點
    private ArrayList<ApprovalNode> collectCheckedNodes() {
        // Flattens the nodes of checked groups in group order; this order decides the order of
        // assign_data and task_sn.
        ArrayList<ApprovalNode> out = new ArrayList<>();
        for (SignGroup g : assignNodes) {
			if (!isNodeChecked(g)){
				// Group not checked 不做輸出
				continue;
			};
            List<ApprovalNode> assigns = getNodeAssigns(g);
            if (assigns == null) {
				continue;
			};

	        out.addAll(assigns);
        }
        return out;
    }
    
    // 勾選 Group Checkbox：取消勾選時清空該 Group 內所有簽核者
    @Override
    public void onGroupChecked(SignGroup group, boolean checked) {
    	// With one group, or a locked group, the change is refused: the group is forced back to
    	// checked and re-rendered so the checkbox reverts.
    	if (assignNodes.size() == 1) {
            setNodeChecked(group, true);
            refreshNodeList();
    		return;
    	}
        if (group.isLocked()) {
            setNodeChecked(group, true);
            refreshNodeList();
            return;
        }

        setNodeChecked(group, checked);
        if (!checked) {
            // Unchecking wipes the group's chosen approvers, so a group checked again later starts
            // with none.
            clearNodeUsers(group);
        }
        refreshNodeList();	
    }

    // 點擊 node item 時：打 BPM user list API
    @Override
    public void onAssigneeDeselected(SignGroup group, ApprovalNode node) {
        // Records the tapped node as pending, so the later user-list result knows which node to
        // fill.
        selectedGroup = group;
        selectedNode = node;

        // 自動勾選該節點
        if (!isNodeChecked(group)) {
            // Tapping a node in an unchecked group checks that group.
            setNodeChecked(group, true);
            refreshSelectAllState();
            if (nodeAdapter != null) nodeAdapter.notifyDataSetChanged();
        }

        ParamGetBPMUserList nodeParam = buildBpmUserParam(node);
        if (nodeParam == null) {
            showToast(getString(R.string.sign_detail_submit_msg_no_assign_user_list), Gravity.BOTTOM);
            return;
        }
        // Kept so the retry dialog and a re-login can repeat the same request.
        bpmUserParam = nodeParam;
        // Loading 訊息
        requestBpmUserList(nodeParam, true);
    }
    
    // 清除該節點的簽核者
    @Override
    public void onAssigneeSelected(SignGroup parent, ApprovalNode child) {
        // Clears the child's chosen approver and re-renders; the group's check state is left as it
        // is.
        setNodeUser(child, "", "");
        if (nodeAdapter != null) nodeAdapter.notifyDataSetChanged();
    }
    
    private ParamGetBPMUserList buildBpmUserParam(ApprovalNode node) {
        String node_type = nullToEmpty(node.getNodeType());
        String target_id = nullToEmpty(node.getTargetId());

        ParamGetBPMUserList p = new ParamGetBPMUserList();
        p.setNode_type(node_type);
        p.setTarget_id(target_id);
        // -1 is sent as an empty flow id.
        p.setBpm_flow_id((bpmFlowId == -1) ? "" : String.valueOf(bpmFlowId));
        p.setDelegate_for_user_sn(getDelegateSn());

        // target_id is kept only for group, department and additional-sign node types and blanked
        // for every other type. For example, a department node keeps its id and any other type
        // sends "".
        switch (emBPMUserNodeType.getNodeTypeByCode(node_type)) {
            case group:
            case department:
            case additional_sign:
                break;
            default:
                p.setTarget_id("");
        }
        return p;
    }

    // ==========================================
    // 全選 checkbox
    // ==========================================
    
    private void refreshSelectAllState() {
        // For example, 3 groups with 2 checked give PARTIAL. No groups, or no checked group, gives
        // NONE.
        int total = assignNodes.size(); // group 層級全選
        int checkedCount = 0;
        for (SignGroup g : assignNodes) if (isNodeChecked(g)) checkedCount++;

        if (total == 0 || checkedCount == 0) selectAllState = SelectAllState.NONE;
        else if (checkedCount == total) selectAllState = SelectAllState.ALL;
        else selectAllState = SelectAllState.PARTIAL;

        updateSelectAllBox(selectAllState);
    }

    private void updateSelectAllBox(SelectAllState st) {
        if (selectAllBinder == null) return;

        if (st == SelectAllState.ALL) {
            selectAllBinder.setState(TriStateSelectAllBinder.State.ALL);
        } else if (st == SelectAllState.PARTIAL) {
            selectAllBinder.setState(TriStateSelectAllBinder.State.PARTIAL);
        } else {
            selectAllBinder.setState(TriStateSelectAllBinder.State.NONE);
        }
    }

    /**
     * The select-all box sets every group to the same state. Unchecking clears all chosen
     * approvers, as onGroupChecked does for one group.
     */
    private void onSelectAllChanged(boolean isChecked) {
        if (assignNodes.isEmpty()) {
            refreshSelectAllState();
            return;
        }

        // 勾/不勾代表全選/全不選（group 層級）
        for (SignGroup g : assignNodes) {
            setNodeChecked(g, isChecked);
            if (!isChecked) clearNodeUsers(g);
        }
        if (nodeAdapter != null) nodeAdapter.notifyDataSetChanged();
        refreshSelectAllState();
    }

    // ==========================================
    // Helpers
    // ==========================================

    private String getDelegateSn() {
        // The screen's own value wins; the document's delegate is the fallback, and "" when
        // neither exists.
        if (!TextUtils.isEmpty(delegateUserSn))
            return delegateUserSn;

        if (this.docDetail != null)
            return nullToEmpty(this.docDetail.getDelegate_for_user_sn());

        return "";
    }

    private void readIntentNodes(Intent intent) {
        // The element type is checked on the first item only. If it is a SignGroup, every item is
        // appended. Nothing is cleared here; initFromIntent clears first.
        ArrayList<?> list = intent.getParcelableArrayListExtra("extra_assign_nodes");
        if (list != null && !list.isEmpty()) {
            Object first = list.get(0);
            if (first instanceof SignGroup) {
                for (Object o : list) {
                	assignNodes.add((SignGroup) o);
                }
            }
        }
    }
    
    private void restoreState(Bundle saved) {
        // A missing saved list leaves the current groups unchanged.
        ArrayList<SignGroup> list = saved.getParcelableArrayList("state_groups");
        if (list != null) {
            assignNodes.clear();
            assignNodes.addAll(list);
        }
        String reason = saved.getString("state_reason", "");
        if (reasonInput != null) reasonInput.setText(reason);

        String ss = saved.getString("state_select_all", SelectAllState.NONE.name());
        // An unknown name falls back to NONE. refreshSelectAllState below recomputes the state
        // from the groups anyway.
        try { selectAllState = SelectAllState.valueOf(ss); }
        catch (Exception ignored) { selectAllState = SelectAllState.NONE; }

        clearNodeChecks();
        refreshSelectAllState();
    }
    
    private void loadDocFromCache() {
        TraceUtility.traceData(TraceType.verbose, TAG, "lloadDocDetailFromCache");
        
        TraceUtility.traceData(TraceType.verbose, TAG, "lloadDocDetailFromCache.iActivityLevel=" + this.iActivityLevel);
        // Reads this screen's cached entries for the current activity level. If there are none,
        // all four fields keep their current values.
        List<ItemAppTransation> lstItemAppTransation = this.appMain.getCacheDataByType(TAG, false, this.iActivityLevel);
    	if (lstItemAppTransation != null) {
            TraceUtility.traceData(TraceType.verbose, TAG, "lloadDocDetailFromCache.lstItemAppTransation.size = " + lstItemAppTransation.size());
            for (ItemAppTransation item : lstItemAppTransation) {
                TraceUtility.traceData(TraceType.verbose, TAG, "lloadDocDetailFromCache.item.getTid()=" + item.getTid());
                // The doc-detail id is matched exactly, while the other three ids ignore case. A
                // later entry with the same id overwrites an earlier one.
                if ("bundle_p_doc_detail".equals(item.getTid())) {
                    String tData = item.getTdata();
                    // bundle_p_doc_detail
                    this.docDetail = InfoGetDocDetail.convStringToItem(tData);
                }else if (item.getTid().equalsIgnoreCase("BUNDLE_P_FORM_DATA")) {
                    TraceUtility.traceData(TraceType.verbose, TAG, "loadDocDetailFromCache.BUNDLE_P_FORM_DATA");
                    String sFormData = item.getTdata();
                    TraceUtility.traceData(TraceType.verbose, TAG, "loadDocDetailFromCache.sFormData=" + sFormData);
                    this.formData = ItemFormData.convStringToItem(sFormData);
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_P_IMG_DATA")) {
                    TraceUtility.traceData(TraceType.verbose, TAG, "loadDocDetailFromCache.BUNDLE_P_IMG_DATA");
                    String sFormAttach = item.getTdata();
                    TraceUtility.traceData(TraceType.verbose, TAG, "loadDocDetailFromCache.sFormAttach=" + sFormAttach);
                    // 按流程要送出的檔案 付件
                    this.formAttachList = ItemFormAttach.convStringToList(sFormAttach);
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_P_FILE_DATA")) {
                    TraceUtility.traceData(TraceType.verbose, TAG, "loadDocDetailFromCache.BUNDLE_P_FILE_DATA");
                    String sItemAppFile = item.getTdata();
                    TraceUtility.traceData(TraceType.verbose, TAG, "loadDocDetailFromCache.sItemAppFile=" + sItemAppFile);
                    // Replaces the whole list, which decides how many files are uploaded after the
                    // images.
                    this.appFileList = ItemAppFile.convStringToList(sItemAppFile);
                }
            } // end for
    	} // end if (lstItemAppTransation != null)
    }

    private String nullToEmpty(String s) {
        return (s == null) ? "" : s;
    }
}
