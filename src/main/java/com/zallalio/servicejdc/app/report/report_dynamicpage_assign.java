/*
 * Lets the user pick an approver for each signing node a form needs, then submits the form with
 * those choices. The form data, attachments, node list and app files are read from the app cache,
 * and the deleted-file lists come from the launching intent. Tapping a row's field runs the
 * user-list request for that node, and the handler fills a pick dialog with the result. The
 * field's text watcher copies the picked key into the assignment list at the same index as the
 * row. When the system saves state, the picks are parked in a release cache and rebuilt on
 * recreation, then that cache is cleared.
 */
package com.zallalio.servicejdc.app.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetBPMUserList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemBpm_user;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.param.ParamGetBPMUserList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.ArrayList;
import java.util.List;

//表單簽核用-動態注入元件-申請單據
public class report_dynamicpage_assign extends AppBaseActivity {

	/**
	 * Also used as the cache type key for both the passed-in form data and the release cache, so
	 * it must stay unique per screen.
	 */
	public static final String TAG = report_dynamicpage_assign.class
			.getSimpleName();

	/**
	 * True only from a restore out of saved state until initData ends; it makes initData rebuild
	 * rows from the restored picks instead of starting blank.
	 */
	private boolean isSysRecovery = false;
	
	/**
	 * Saved-state key for the node whose user list was last requested.
	 */
	private static final String BUNDLE_S_ItemRequired_assign_nodes = "BUNDLE_S_ItemRequired_assign_nodes";
	/**
	 * Cache transaction id under which the caller stores the required nodes, read in initItem.
	 */
	public static final String BUNDLE_P_REQUIRED_ASSIGN_NODES = "BUNDLE_P_REQUIRED_ASSIGN_NODES";
	/**
	 * Result extra carrying the serialized assignments back to the caller for the two attendance
	 * forms.
	 */
	public static final String BUNDLE_P_RESPONSE_ASSIGN = "BUNDLE_P_RESPONSE_ASSIGN";//指定簽核對象

	/**
	 * Cache transaction ids read by initItem; the two deleted-file lists come instead from intent
	 * extras.
	 */
	public static final String BUNDLE_P_FORM_DATA = "BUNDLE_FORM_DATA";
	public static final String BUNDLE_P_DEL_FILE = "BUNDLE_P_DEL_FILE";
	public static final String BUNDLE_P_FORM_ATTACH = "BUNDLE_P_FORM_ATTACH";

	private Bundle bundle;
	private Intent intent;
	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
	private ArrayList<String> lstDelFile = new ArrayList<String>();

	public static final String BUNDLE_P_ItemAppFile = "BUNDLE_P_ItemAppFile";
	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
	public static final String BUNDLE_P_lstDelAppFile = "BUNDLE_P_lstDelAppFile";
	private ArrayList<String> lstDelAppFile = new ArrayList<String>();

	// 放棄上次更改-cache to cache
	private static final String BUNDLE_S_ItemListData_Bpm_user = "ItemListDataBpmUser";
	/**
	 * Transaction ids for the release cache written in saveCacheWhenSystemRelease and read in
	 * getCacheData.
	 */
	private static final String BUNDLE_S_ItemBpm_user = "ItemBpmUser";
	private static final String BUNDLE_S_ItemAssign_data = "ItemAssignData";

	private AppMain appMain;
	private AppAsyncTask appAsyncTask;
	private AlertDialogHelper alertDialogHelper;
	private ProgressDialogHelper rateDialog;

	/**
	 * Pick options built from the last user-list response: key is the user id as text, shown text
	 * is the user name.
	 */
	private List<ItemListData> lstItemListData_Bpm_user = new ArrayList<ItemListData>();
	private List<ItemBpm_user> lstItemBpm_user;
	/**
	 * Set by the touch listener when a lift lands on the clear icon; the click that follows the
	 * same touch sees it, skips its action and resets it.
	 */
	private boolean isClear = false;
	private Dialog alertdig;
	private Dialog alertdig_action;
	private Dialog dialog;
	/**
	 * Row field tapped last; the pick dialog writes its choice into this field.
	 */
	private EditText currentViewNodeAssign;

	private LinearLayout llNodeAssign;
	private Button btnFinish, btnCancel;

	private ItemFormData itemFormData;
	/**
	 * Node of the most recent user-list request, kept so a re-login or the retry button can repeat
	 * that same request.
	 */
	private ItemRequired_assign_nodes itemRequired_assign_nodes;
	private List<ItemRequired_assign_nodes> lstItemRequired_assign_nodes;
	/**
	 * One entry per required node, in node order, so a row index stored on a field also indexes
	 * this list; an agent id of zero or below means no pick yet.
	 */
	private List<ItemAssign_data> lstItemAssign_data;

	private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;

	/**
	 * Tracks which request is in flight, so after a re-login the handler knows whether to resend
	 * the user-list call.
	 */
	public enum NowApiJobStatus {
		submit_forms, // 表單簽核作業
		get_BPMUserList, // 取得簽核路徑等
		none;
	}

	// 執行Api中的作業
	private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

	private void setView() {

		llNodeAssign = (LinearLayout) findViewById(R.id.report_dynamicpage_assign_llNodeAssign);

		btnFinish = (Button) findViewById(R.id.report_dynamicpage_assign_btnFinish);
		btnCancel = (Button) findViewById(R.id.report_dynamicpage_assign_btnCancel);
	}

	private void setListener() {
		btnFinish.setOnClickListener(objectClickListener);
		btnCancel.setOnClickListener(objectClickListener);
	}

	/**
	 * Builds one row per required node; each row's index tag is the node's position, which the
	 * listeners use to reach the matching assignment entry.
	 */
	private void initData() {

		// Restored picks: each node is matched by node id to its saved assignment, and the pick
		// option whose key equals the saved agent id is preloaded into the row.
		if (isSysRecovery) {
			if (lstItemRequired_assign_nodes != null	) {
				
				for (int i = 0; i < lstItemRequired_assign_nodes.size(); i++) {
					
					// A node with no assignment entry of the same node id gets no row.
					for (int j = 0; j < lstItemAssign_data.size(); j++) {
						
						ItemAssign_data item = lstItemAssign_data.get(j);
						
						if (item.getBpm_node_id() == lstItemRequired_assign_nodes.get(i).getBpm_node_id()) {
							
							//找到 Select
							ItemListData itemListData = null;
							
							// Keys hold the user id as text, so agent 37 matches the option keyed
							// "37"; with no match the row is built empty.
							for (int k = 0; k < lstItemListData_Bpm_user.size(); k++) {
								
								if (lstItemListData_Bpm_user.get(k).getKey()
										.equalsIgnoreCase(item.getBpm_agent_id() + "")) {
									
									itemListData = lstItemListData_Bpm_user.get(k);
									break;
									
								}
								
							}//END FOR lstItemListData_Bpm_user
							
							View child = createAssignView(
									lstItemRequired_assign_nodes.get(i)
									.getNode_title(), i, itemListData);
							
							llNodeAssign.addView(child);
							
							// Only the first assignment with this node id is used.
							break;//找到 lstItemRequired_assign_nodes node_id 對應 即 break
							
						}//END IF find ItemAssign_data 與 ItemRequired_assign_nodes node_id 對應
						
					}//END FOR lstItemAssign_data
					
				}//END FOR lstItemRequired_assign_nodes
			}
			
		}else{
			
			if (lstItemRequired_assign_nodes != null	) {
				
				// Fresh start: one empty assignment per node, built in node order so row index and
				// list index line up.
				lstItemAssign_data = new ArrayList<ItemAssign_data>();
				
				for (int i = 0; i < lstItemRequired_assign_nodes.size(); i++) {
					
					ItemAssign_data assignData = new ItemAssign_data();
					assignData.setBpm_node_id(lstItemRequired_assign_nodes.get(i).getBpm_node_id());
					lstItemAssign_data.add(assignData);
					
					View child = createAssignView(
							lstItemRequired_assign_nodes.get(i).getNode_title(), i , null);
					
					llNodeAssign.addView(child);
					
				}//END FOR
			} //END IF
			
		}//END IF isSysRecovery
		
		// Runs on both paths, so a later rebuild after login takes the fresh path and starts every
		// assignment empty.
		clearSystemReleaseCache();
		
	}
	
	/**
	 * Drops the release cache only, which initItem's form cache does not use, and turns recovery
	 * mode off.
	 */
	private void clearSystemReleaseCache() {

		isSysRecovery = false;

		appMain.removeCacheDataByType(TAG, true, iActivityLevel);

	}

	private void initItem() {

		// Reads the form cache by transaction id; entries with other ids are ignored.
		List<ItemAppTransation> lstItem = appMain.getCacheDataByType(TAG,
				false, iActivityLevel);

		for (ItemAppTransation item : lstItem) {

			if (item.getTid().equalsIgnoreCase(BUNDLE_P_FORM_DATA)) {

				itemFormData = ItemFormData.convStringToItem(item.getTdata());

			} else if (item.getTid().equalsIgnoreCase(BUNDLE_P_FORM_ATTACH)) {

				lstFormAttach = ItemFormAttach.convStringToList(item.getTdata());

			} else if (item.getTid().equalsIgnoreCase(
					BUNDLE_P_REQUIRED_ASSIGN_NODES)) {

				lstItemRequired_assign_nodes = ItemRequired_assign_nodes.convStringToList(item.getTdata());

			} else if (item.getTid().equalsIgnoreCase(BUNDLE_P_ItemAppFile)) {

				lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());

			}

		}

		// Deleted-file lists come from intent extras and keep their empty defaults when absent.
		if (bundle != null) {

			if (bundle.containsKey(BUNDLE_P_DEL_FILE)) {

				lstDelFile = bundle.getStringArrayList(BUNDLE_P_DEL_FILE);

			}
			
			if (bundle.containsKey(BUNDLE_P_lstDelAppFile)) {

				lstDelAppFile = bundle.getStringArrayList(BUNDLE_P_lstDelAppFile);

			}

		}

	}

	/**
	 * The saved-state cache must be read before initItem and initData, since initData chooses
	 * between restore and fresh build from what it sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_dynamicpage_assign);

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
				"onCreate");

		initHeadBar(objectClickListener, R.string.sign_assign_title, false, false);

		appMain = (AppMain) getApplicationContext();
		appAsyncTask = new AppAsyncTask(this, handler);
		alertDialogHelper = new AlertDialogHelper(this);
		rateDialog = new ProgressDialogHelper(this);

		intent = getIntent();
		bundle = getIntent().getExtras();

		if (savedInstanceState != null) {

			getCacheData(savedInstanceState);

		}

		initItem();

		setView();
		setListener();
		initData();

	}

	/**
	 * Restores the recovery flag and last requested node from the bundle, and the user options,
	 * user list and picks from the release cache written by saveCacheWhenSystemRelease.
	 */
	private void getCacheData(Bundle savedInstanceState) {

		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {

			isSysRecovery = savedInstanceState
					.getBoolean("BUNDLE_IsSysDestroy");

			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"BUNDLE_IsSysDestroy" + " = " + isSysRecovery);

		}

		if (savedInstanceState.containsKey(BUNDLE_S_ItemRequired_assign_nodes)) {

			String sRequiredAssignNodes = savedInstanceState.getString(BUNDLE_S_ItemRequired_assign_nodes);

			itemRequired_assign_nodes = ItemRequired_assign_nodes.convStringToItem(sRequiredAssignNodes);
			
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					BUNDLE_S_ItemRequired_assign_nodes + " = " + sRequiredAssignNodes);

		}

		// 放棄上次更改-cache to cache

		List<ItemAppTransation> list = appMain.getCacheDataByType(TAG, true, iActivityLevel);

		for (ItemAppTransation item : list) {

			String strData = item.getTdata();

			if (item.getTid().equalsIgnoreCase(BUNDLE_S_ItemListData_Bpm_user)) {

				lstItemListData_Bpm_user = ItemListData
						.convStringToList(strData);

			} else if (item.getTid().equalsIgnoreCase(BUNDLE_S_ItemBpm_user)) {

				lstItemBpm_user = ItemBpm_user.convStringToList(strData);

			} else if (item.getTid().equalsIgnoreCase(BUNDLE_S_ItemAssign_data)) {

				lstItemAssign_data = ItemAssign_data.convStringToList(strData);

			}

		}

	}

	/**
	 * Serializes the three lists into the release cache so picks survive the process being torn
	 * down; getCacheData reads them back under the same ids.
	 */
	private void saveCacheWhenSystemRelease() {
		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
				"saveCacheWhenSystemRelease");
		
		List<ItemAppTransation> list = new ArrayList<ItemAppTransation>();

		ItemAppTransation item = appMain.createTransaction(
				BUNDLE_S_ItemListData_Bpm_user,
				ItemListData.convListToString(lstItemListData_Bpm_user));
		list.add(item);

		item = appMain.createTransaction(BUNDLE_S_ItemBpm_user,
				ItemBpm_user.convListToString(lstItemBpm_user));
		list.add(item);

		item = appMain.createTransaction(BUNDLE_S_ItemAssign_data,
				ItemAssign_data.convListToString(lstItemAssign_data));
		list.add(item);

		appMain.saveCacheDataByType(TAG, list, true, iActivityLevel);

	}

	/**
	 * Inflates one row for a node; item, when given, is a restored pick whose text and tag are
	 * shown right away.
	 */
	private View createAssignView(String nodeName, int index, ItemListData item) {

		LayoutInflater inflate = LayoutInflater.from(this);

		View convertView = inflate.inflate(
				R.layout.report_dynamicpage_assign_item, null, false);

		TextView tvNodeName = (TextView) convertView
				.findViewById(R.id.report_dynamicpage_assign_item_tvNodeName);

		EditText edtNodeAssign = (EditText) convertView
				.findViewById(R.id.report_dynamicpage_assign_item_edtNodeAssign);

		// Installs the clear icon and the text watcher that keeps the assignment entry in step
		// with the field.
		setClearButton(edtNodeAssign, null);

		tvNodeName.setText(nodeName);
		// The row index is stored as a string and parsed back wherever the assignment list is
		// updated.
		edtNodeAssign.setTag(R.id.tag_Row_index, String.valueOf(index));

		if (item != null) {

			edtNodeAssign.setTag(R.id.tag_Signle, item);
			edtNodeAssign.setText(item.getShowData());

		}

		// A tap remembers the field for the pick dialog and, unless it was a clear-icon tap,
		// requests the user list for this row's node.
		edtNodeAssign.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"v.id="+v.getId()+"");
				
				currentViewNodeAssign = (EditText) v;

				if (!isClear) {
					
					EditText edt = (EditText) v;
					
					String sIndex = (String) edt.getTag(R.id.tag_Row_index);
					
					if (sIndex != null) {
						
						// The row index also indexes the node list, so row 1 requests users for
						// the second node.
						getBPMUserAction(lstItemRequired_assign_nodes.get(Integer.valueOf(sIndex)), true);
						
					}else{
						
						showToast(
								getResources().getString(
										R.string.sign_detail_submit_msg_no_assign_user_list)+".",
								Gravity.BOTTOM);
						
					}
					
				}

				// Reset here so only the one click after a clear is skipped.
				isClear = false;

			}

		});

		return convertView;
	}

	// call back
	private View.OnClickListener objectClickListener = new View.OnClickListener() {
		// Shares isClear with the row fields; a pending clear flag swallows one button click too.
		public void onClick(View v) {

			if (!isClear) {

				switch (v.getId()) {

				case R.id.report_dynamicpage_assign_btnFinish:

					String errorMsg = "";

					// Every assignment must have an agent id above zero; with nodes picked as 15
					// and -1 the second stops the loop and the error is shown instead of
					// submitting.
					if (lstItemAssign_data != null	&& lstItemAssign_data.size() > 0) {

						for (int i = 0; i < lstItemAssign_data.size(); i++) {

							if (lstItemAssign_data.get(i).getBpm_agent_id() <= 0) {

								errorMsg += getResources()
										.getString(
												R.string.sign_detail_submit_msg_node_assign_none);

								break;

							}

						}

						// Assignments are attached to the form only when all of them are valid; an
						// empty or missing list submits the form without them.
						if (errorMsg.equalsIgnoreCase("")) {

							itemFormData.setAssign_data(lstItemAssign_data);

						}

					}

					if (errorMsg.equalsIgnoreCase("")) {

						submitAction();

					} else {

						showToast(errorMsg, Gravity.CENTER);

					}

					break;

				case R.id.report_dynamicpage_assign_btnCancel:

					goBack(false);

					break;

				case R.id.include_head_bar_rlLeft:

					goBack(false);

					break;

				}

			}

			isClear = false;

		}
	};

	/**
	 * Sends the form with attachments and deleted files; status "0" means success and closes the
	 * screen, any other status shows its message and stays.
	 */
	private void submitAction() {

		ItemAppStatus itemStatus = AppUtility.dataprocess.sendFormData(itemFormData,lstFormAttach, 
															lstDelFile, lstItemAppFile,
															lstDelAppFile);
		
		if (itemStatus.getStatus().equalsIgnoreCase("0")) {

			//do save data
			if (itemFormData.getForm_id().equalsIgnoreCase("JDCAttendanceLV")
					|| itemFormData.getForm_id().equalsIgnoreCase("JDCAttendanceOT")) {

				//送出後不刪除app_forms key項目改將回填的結果帶回
				Bundle bundle = new Bundle();
				
				// For the two attendance forms the stored form key is left alone and the
				// serialized assignments are returned to the caller instead.
				Intent intent = new Intent();
				
				String sAssignData = ItemAssign_data.convListToString(itemFormData.getAssign_data());
				
				TraceUtility.traceData(TraceUtility.TraceType.verbose,
						TAG, "sAssign = "+sAssignData);
				
				bundle.putString(BUNDLE_P_RESPONSE_ASSIGN, sAssignData);
				
				intent.putExtras(bundle);	

				setResult(AppConfig.ACT_FORM_SEND,intent);
				
			}else{

				// Other forms: the key built from form id, serial, reply user and job serial is
				// marked as waiting in the local database.
				ItemAppFormKey iafk = new ItemAppFormKey();

				iafk.setForm_id(itemFormData.getForm_id());
				iafk.setForm_sn(itemFormData.getForm_sn());
				iafk.setReply_user_id(itemFormData.getReply_user_id());
				iafk.setJob_sn(itemFormData.getJob_sn());

				//sign and forward OK will remove key
				AppUtility.baseDBHelper.markFormsDataWait(iafk);
				
				showToast(
						getResources().getString(R.string.report_msg_sign_form_send),
						Gravity.BOTTOM, true);
				
				setResult(AppConfig.ACT_FORM_SEND);
				
			}
			
			finish();
			
		} else {

			// On failure the screen stays open so the user can change picks and send again.
			showSendErrorMessage(itemStatus);

		}

	}

	/**
	 * Receives async task results: 10002 is a re-login, 10101 and 10102 show and close the
	 * progress dialog, 11008 is the user-list response.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();

			boolean blnTaskStatus;
			Boolean blnNetWorkIsConnected;
			String strMsg;
			String strData;
			AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;

			switch (msg.what) {

			// 重新登入結果
			case 10002:

				// 取得執行成功或失敗
				blnTaskStatus = data.getBoolean("AsyncStatus");

				// 取得是否已連結上網路
				blnNetWorkIsConnected = data
						.getBoolean("AsyncNoNetwork");

				// 取得回傳訊息(錯誤)
				strMsg = data.getString("AsyncErrMsg");

				// 取得執行結果
				strData = data.getString("AsyncData");

				boolean blnIsOtherLogin = false;

				// Clears the re-login-in-progress state before the result is acted on.
				setIsRunReLogin(false);

				if (blnTaskStatus) {

					InfoLoginApp item = InfoLoginApp.convStringToItem(strData);

					if (item != null) {

						if (item.getStatus().equalsIgnoreCase("0")) { // Succ

							setLogin_SuccParam(item);
							setCanAttachFileFlag(item.getCan_attach_file());
							setIsLoginSucc(true);

						} else if (item.getStatus().equalsIgnoreCase("-2")) { // Other
																				// Login

							blnIsOtherLogin = true;
							strMsg = strMsg = item.getMsg();

						} else { // other error

							strMsg = strMsg = item.getMsg();

						}

					} else {

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg="+strMsg);
						
						strMsg = strMsg.equalsIgnoreCase("") ? getResources()
								.getString(R.string.err_LOGIN_default) : strMsg;
								
					}

				}// END IF (blnTaskStatus & checkAppError)

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"blnIsOtherLogin=" + blnIsOtherLogin);

				// Any message sends the user to the login screen, with blnIsOtherLogin marking a
				// session taken by another login.
				if (!isEmptyString(strMsg)) {

					startLogin(report_dynamicpage_assign.this, strMsg, blnIsOtherLogin, strData);

				} else {

					// If the re-login was triggered by the user-list call, that call is resent
					// without a new loading dialog, since the one from the first attempt was never
					// closed.
					if (nowApiJobStatus.ordinal() != NowApiJobStatus.get_BPMUserList.ordinal()) {

						closeLoading();

					} else {

						
						getBPMUserAction(itemRequired_assign_nodes, false);
						
					}

				}

				break;

			// 顯示處理中對話框
			case 10101:

				// An absent or unknown task code falls back to tc_None so the dialog helper still
				// gets a code.
				if (data.containsKey("AsyncTask")) {

					strMsg = data.getString("AsyncTask");
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode
							.getAppAsyncTaskCode(strMsg);

				} else {

					strMsg = "";

				}

				if (appAsyncTaskCode == null) {

					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

				}

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strMsg);

				if (rateDialog != null) {

					rateDialog.showDialog("", appAsyncTaskCode, getResources()
							.getString(R.string.src_uti_msgLoadWaiting),
							ProgressDialog.STYLE_SPINNER);

				}

				break;

			// 關閉處理中對話框
			case 10102:

				if (data.containsKey("AsyncTask")) {

					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode
							.getAppAsyncTaskCode(data.getString("AsyncTask"));

				}

				if (appAsyncTaskCode == null) {

					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

				}

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");

				if (rateDialog != null) {

					// Closes only the dialog tied to this task code.
					rateDialog.closeDialogForTask(appAsyncTaskCode);

				}

				break;

			// *******************清單資料********************
			case 11008:

				// Fixes the code so the fallback error text comes from the user-list task.
				appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetBPMUserList;

				// 取得執行成功或失敗
				blnTaskStatus = data.getBoolean("AsyncStatus");

				// 取得是否已連結上網路
				blnNetWorkIsConnected = data
						.getBoolean("AsyncNoNetwork");

				// 取得回傳訊息(錯誤)
				strMsg = data.getString("AsyncErrMsg");

				// 取得執行結果
				strData = data.getString("AsyncData");

				// Reset first; only the "-2" branch sets it again, and that decides below whether
				// loading is closed.
				nowApiJobStatus = NowApiJobStatus.none;

				if (blnTaskStatus) {

					// 取得執行結果
					InfoGetBPMUserList item = InfoGetBPMUserList.convStringToItem(strData);

					if (item != null) {
						
						if (item.getStatus().equalsIgnoreCase("0")) {
							// Succ
							
							lstItemBpm_user = item.getData();
							
							// Options are rebuilt on each response, so a dialog for one node never
							// shows users of another.
							lstItemListData_Bpm_user.clear();
							
							for (int i = 0; i < lstItemBpm_user.size(); i++) {
								
								ItemListData itemListData = new ItemListData();
								
								itemListData.setKey(String.valueOf(lstItemBpm_user.get(i).getBpm_user_id()));
								itemListData.setShowData(lstItemBpm_user.get(i).getUser());
								itemListData.setSubject(lstItemBpm_user.get(i).getUser());
								itemListData.setIsSelect(false);
								lstItemListData_Bpm_user.add(itemListData);
							}
							
							// Opens the pick dialog for the field stored in currentViewNodeAssign.
							showNodesListDialog();

						} else if (item.getStatus().equalsIgnoreCase("-2")) { // Other
																			
							// Session taken elsewhere: keep the job marked so the 10002 result
							// resends this request after re-login.
							nowApiJobStatus = NowApiJobStatus.get_BPMUserList;
							
							reLoginBack(report_dynamicpage_assign.this,handler);
							
						} else { // other error

							// An empty server message falls back to the task's default error text.
							strMsg = item.getMsg().equalsIgnoreCase("") ? getResources()
											.getString(appAsyncTaskCode.getErrMsg())
											: item.getMsg();

						}

					} else {

						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());

					}

				} else {
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"ErrMsg="+ strMsg);
					
					strMsg = strMsg.equalsIgnoreCase("") ? getResources()
							.getString(appAsyncTaskCode.getErrMsg())
							: strMsg;
				}

				// reLoginBack 可能會再重新連接所以此處要在判斷一次狀態
				if (nowApiJobStatus.ordinal() == NowApiJobStatus.none.ordinal()) {

					// Loading is closed only when no re-login is pending; a non-empty message then
					// offers a retry.
					closeLoading();

					if (!strMsg.equalsIgnoreCase("")) {
						
						showRetryGetNodeListDialog(strMsg);
						
					}

				}

				break;
			}

		}
	};

	/**
	 * Shows the pick dialog for the current field, or a toast when there are no users.
	 */
	private void showNodesListDialog() {

		if (lstItemListData_Bpm_user != null
				&& lstItemListData_Bpm_user.size() > 0) {

			// A dialog already on screen is left as it is, so repeated taps don't stack dialogs.
			if (alertdig != null && alertdig.isShowing()) {

				return;

			}

			String title = getResources().getString(
					R.string.sign_detail_submit_node_assign_user);

			alertdig = new DialogFactory().createSelectDialog(
					report_dynamicpage_assign.this, title ,lstItemListData_Bpm_user, currentViewNodeAssign,
					true, true, Gravity.CENTER, false);

			alertdig.show();

		} else {

			showToast(
					getResources().getString(
							R.string.sign_detail_submit_msg_no_assign_user_list),
					Gravity.BOTTOM);

		}
	}

	// Set Clear Button //
	private void setClearButton(final EditText mEditView,
			final TextView mTextView) {

		// Index 2 of the compound drawables is the right-side clear icon; a lift inside its width
		// clears the field and the pick.
		mEditView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				EditText mEditText = (EditText) v;

				if (mEditText.getCompoundDrawables()[2] != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// The icon spans from width minus total right padding to the width; with
						// width 300 and padding 40, x from 260 to 300 counts.
						if (event.getX() > mEditText.getWidth()
								- mEditText.getTotalPaddingRight()
								&& event.getX() < mEditText.getWidth()) { // 點到clean的圖示
							// Set before the text change so the click that follows this touch
							// skips opening the dialog.
							isClear = true;
							mEditText.setText("");

							if (v.getId() == R.id.report_dynamicpage_assign_item_edtNodeAssign) {

								mEditText.setTag(R.id.tag_Signle, null);
								
								String sIndex = (String)mEditText.getTag(R.id.tag_Row_index);
								
								if (sIndex != null) {
									
									// Cleared rows get -1, which the Finish check rejects until a
									// new pick is made.
									lstItemAssign_data.get(Integer.valueOf(sIndex)).setBpm_agent_id(-1);
									
								}

							}

						}
					}
				}

				// Returning false lets the field go on handling the touch, so the click listener
				// still runs.
				return false;

			}

		});

		// Keeps the clear icon and the assignment entry in step with the field's text.
		mEditView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				// Disabled fields keep their drawables unchanged.
				if (mEditView.isEnabled()) {

					Drawable drawableDel = mEditView.getCompoundDrawables()[2];

					// Loads the default icon only when none is set yet.
					if (drawableDel == null) {
						drawableDel = report_dynamicpage_assign.this
								.getResources().getDrawable(
										R.drawable.bi5_blue);
					}

					drawableDel.setBounds(0, 0,
							drawableDel.getIntrinsicWidth(),
							drawableDel.getIntrinsicHeight());

					Drawable[] drawables = { mEditView
							.getCompoundDrawables()[0],
							mEditView.getCompoundDrawables()[1],
							drawableDel,
							mEditView.getCompoundDrawables()[3] };

					// An empty field hides the icon, so there is nothing to clear.
					if (s.length() <= 0) {
						drawables[2] = null;
					}

					mEditView.setCompoundDrawables(drawables[0],
							drawables[1], drawables[2], drawables[3]);

				}

				// Only node fields map to assignments; empty text is skipped here because the
				// clear path already set -1.
				if (mEditView.getId() == R.id.report_dynamicpage_assign_item_edtNodeAssign) {
					
					String sIndex = (String)mEditView.getTag(R.id.tag_Row_index);
					
					if ((!s.toString().equalsIgnoreCase(""))&&(sIndex!=null)) {
						
						ItemListData item = (ItemListData) mEditView.getTag(R.id.tag_Signle);
						
						if (item != null) {
							
							// The pick's key is parsed as the agent id, so key "37" stores agent
							// 37 at this row's index.
							int bpm_agent_id = Integer.valueOf(item.getKey());
							lstItemAssign_data.get(Integer.valueOf(sIndex)).setBpm_agent_id(bpm_agent_id);
							
						}else{
							
							// Text with no pick tag attached counts as unassigned.
							lstItemAssign_data.get(Integer.valueOf(sIndex)).setBpm_agent_id(-1);
							
						}
						
					}
					
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}

	/**
	 * With blnFlag the original intent is returned with result 200; both callers here pass false.
	 */
	public void goBack(boolean blnFlag) {

		hideSoftInputWindow();

		if (blnFlag) {

			setResult(200, intent);

		}

		finish();

	}

	/**
	 * Routes the back key through goBack and reports it as handled.
	 */
	@Override
	protected boolean handleBackPressed() {

		goBack(false);

		return true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+ ".onActivityResult.requestCode",
										String.valueOf(requestCode));
		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+ ".onActivityResult.resultCode",
										String.valueOf(resultCode));

		// After a successful login the rows are rebuilt from scratch with fresh, empty
		// assignments.
		if (resultCode == AppConfig.ACT_LOGIN_SUCC) {

			setTimerJob(false);

			llNodeAssign.removeAllViews();

			initData();

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public
	void onDestroy() {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".onDestroy", "onDestroy");

		// Releases the async helper so no result reaches a destroyed screen.
		appAsyncTask.setRelease();

		super.onDestroy();

	}

	@Override
	public
	void onPause() {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".onPause", "onPause");

		super.onPause();

	}

	@Override
	public
	void onResume() {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".onResume", "onResume");

		super.onResume();

	}

	// 給系統呼叫-SaveDataBundle
	@Override
	public
	void onSaveInstanceState(Bundle outState) {
		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".onSaveInstanceState", "onSaveInstanceState");
		
		// 表示進入注入系統層以下
		outState.putBoolean("BUNDLE_IsSysDestroy", true);

		// The flag tells onCreate this is a system rebuild; the last requested node goes in the
		// bundle, the lists go to the release cache.
		outState.putString(BUNDLE_S_ItemRequired_assign_nodes, ItemRequired_assign_nodes.convItemToString(itemRequired_assign_nodes));
	
		// 放棄上次更改-cache to cache
		saveCacheWhenSystemRelease();

		super.onSaveInstanceState(outState);
		
	}

	/**
	 * Error dialog for a failed user-list request; Retry repeats it for the last requested node
	 * with a loading dialog, Cancel only dismisses.
	 */
	public void showRetryGetNodeListDialog(String strMsg) {

		String errorMsg = getString(R.string.get_node_list_fail_pls_retry) + "\n" + strMsg;
		
		Dialog dialog;

		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_ErrorTitle)
				.setMessage(errorMsg)
				.setPositiveButton(R.string.btn_retry,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								getBPMUserAction(itemRequired_assign_nodes, true);
							}
						})
				.setNegativeButton(R.string.btnCancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

		// Neither back nor a touch outside closes it, so the user must choose a button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

	}

	/**
	 * Shows the send status message; the button only dismisses, leaving the screen as it was.
	 */
	private void showSendErrorMessage(ItemAppStatus itemStatus) {

		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_WarnTitle)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(itemStatus.getMsg())
				.setNeutralButton(R.string.btnSure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();

		// Touches outside are ignored, but back still closes it.
		dlg.setCanceledOnTouchOutside(false);

	}

	/**
	 * Sends the user-list request for a node; isShowLoad is false when resending after re-login,
	 * where loading is already on screen.
	 */
	private void getBPMUserAction(final ItemRequired_assign_nodes itemRequired_assign_nodes, final boolean isShowLoad) {
		
		// Stored before sending so re-login and retry repeat this same node.
		this.itemRequired_assign_nodes = itemRequired_assign_nodes;
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (isShowLoad) {
					
					showLoading(report_dynamicpage_assign.this, LoadingMessage.msgProcessWaiting,
							false, null);
					
				}
				
				// Marked before sending so a re-login result knows to repeat this call.
				nowApiJobStatus = NowApiJobStatus.get_BPMUserList;
				
				ParamGetBPMUserList param = new ParamGetBPMUserList();

				// The node's type code is mapped through the enum and its code sent back out.
				param.setNode_type(ParamGetBPMUserList.emBPMUserNodeType
						.getNodeTypeByCode(itemRequired_assign_nodes.getNode_type())
						.getCode());
				
				// -1 means no target and is sent as an empty string; otherwise the number as text,
				// so 12 becomes "12".
				param.setTarget_id(itemRequired_assign_nodes
						.getTarget_id() == -1 ? "" : itemRequired_assign_nodes
						.getTarget_id()
						+ "");
				
				param.setBpm_flow_id(itemFormData.getBpm_flow_id() == -1 ? ""
						: itemFormData.getBpm_flow_id() + "");		
				
				param.setDelegate_for_user_sn("");
				
				// Dialog type none because loading is shown by showLoading above; the reply
				// arrives in the handler as 11008.
				procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none,
						AppApiUtility.AppAsyncTaskCode.tc_GetBPMUserList);
				
				// Parameters are sent serialized to a string.
				procFlowFormDataTask.execute(ParamGetBPMUserList.convItemToString(param));
			}

		});

	}

}
