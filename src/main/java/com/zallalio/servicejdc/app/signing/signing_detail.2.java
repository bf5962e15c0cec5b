package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import dialog.LocationCallback;
import java.util.List;

public class signing_detail extends AppBaseActivity implements LocationCallback,AttachImageHost {
	public static final String TAG;

	ItemFormData formData;

	private Button submitButton;
	private Button extraButton;
	private Button centerButton;
	private LinearLayout mainLayout;

	private InfoGetDocDetail docDetail;
	private ItemDynamicForm dynamicForm = null;
	private ItemFormAttach formAttach = null;

	private AlertDialogHelper alertDialogHelper;
	private AppMain appMain;
	private Context context;
	private String docId;

	private Dialog progressDialog;
	private Dialog actionDialog;
	private Thread fileThread;
	ItemAppFile currentFile = null;
	private boolean isEditable = true;
	private boolean batchTableLoaded = false;

	private AppBaseActivity.ProgressDialogHelper loadingCallback;
	public enum MoreActionType{
		FormPreview("FormPreview", 0, R.drawable.app12, R.string.schedule_Detail_form_preview),
		FormCopy("FormCopy", 1, R.drawable.app10, R.string.form_copy);

		private String code;
		private int index;
		private int iconRes;
		private int titleRes;

		private MoreActionType(String code, int index, int icon, int title) {
			this.code = code;
			this.index = index;
			this.iconRes = icon;
			this.titleRes = title;
		}

		public String getCode() {
			return this.code;
		}

		public int getIconRes() {
			return this.iconRes;
		}

		public int getIndex(){ return this.index; }

		public int getTitleRes() {
			return this.titleRes;
		}
	}

	public enum AddCcActionType{
		Add_forward("forward", 0, R.string.sign_detail_btn_more_forward),
		Add_inplace("inplace", 1, R.string.sign_detail_btn_more_inplace),
		Add_cc("cc", 2, R.string.sign_detail_btn_more_cc);

		private String code;
		private int index;
		private int titleRes;

		private AddCcActionType(String code, int index, int title) {
			this.code = code;
			this.index = index;
			this.titleRes = title;
		}
		/**
		 * Returns null when no type has the given index; callers must check for null before using
		 * the result.
		 */
		public static AddCcActionType getAddCcActionTypeByIndex(int index) {
			for (AddCcActionType status : AddCcActionType.values()) {
				if (status.getIndex() == index) {
					return status;
				}
			}
			return null;
		}

		public String getCode() {
			return this.code;
		}

		public int getIndex(){ return this.index; }

		public int getTitleRes() {
			return this.titleRes;
		}
	}

	public enum NowApiJobStatus{
		get_doc_detail,
		send_forms,
		cancel_doc,
		delete_doc,
		syncDB,
		syncDBPermission,
		none
	}
	private Handler replyCcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					// Both selection and cancel close the action dialog and clear the field, so
					// the next menu always starts from a fresh dialog.
					if(actionDialog!=null) {
						actionDialog.dismiss();
						actionDialog = null;
					}

					ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
					List<ItemCc_list_for_reply_sign> cc_list_for_reply_signs= mergeCcList(docDetail.getCc_list_for_reply_sign(), docDetail.getCc_list_for_reply());
					// The chosen key is a position in the merged list of reply-sign and reply
					// carbon-copy entries, rebuilt here from docDetail, so it only matches the
					// menu if both lists are unchanged since the menu was built; out-of-range or
					// negative positions show a toast instead of opening a reply.
					int iIndex=Integer.valueOf(itemListData.getKey());
					if(iIndex>=0&&cc_list_for_reply_signs.size()>iIndex){
						startCcReply(cc_list_for_reply_signs.get(iIndex));
					}else{
						showToast(getResources().getString(R.string.sign_list_msg_replycc_index_err),80);
					}
					break;
				case 2004:
					if(actionDialog!=null) {
						actionDialog.dismiss();
						actionDialog = null;
					}
					break;
			}
		}
	};

	private Handler moreActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					if(actionDialog!=null) {
						actionDialog.dismiss();
						actionDialog = null;
					}

					ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
					// The chosen key is parsed as the action type's index, in the range 0 to 2.
					AddCcActionType addCcActionType=AddCcActionType.getAddCcActionTypeByIndex(Integer.valueOf(itemListData.getKey()));

					if(addCcActionType!=null) {
						handleAddCcAction(addCcActionType);
					}else{
						showToast(getResources().getString(R.string.sign_detail_msg_btn_more_index_err),80);
					}
					break;
				case 2004:
					if(actionDialog!=null) {
						actionDialog.dismiss();
						actionDialog = null;
					}
					break;
			}
		}
	};

	private Handler fileActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			final Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					stopThread(fileThread);
					// The file action runs on a new thread, so any previous file thread is stopped
					// first; only one open or save job is in flight at a time.
					fileThread = new Thread() {
						@Override
						public void run() {
							String errMsg = "";
							ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
							String sFileID = itemListData.getShowData();
							// Key "0" opens the attachment and key "1" saves it to storage; any
							// other key does nothing and shows no error.
							if (itemListData.getKey().equalsIgnoreCase("0")) {
								// The file id carried in the chosen item must still match
								// currentFile, so a stale menu for another attachment reports an
								// open error instead of opening the wrong file.
								if (currentFile != null && isStringEqualsIgnoreCase(currentFile.getFile_id(), sFileID)) {
									AppUtility.emFileType fileType = getFileType(currentFile.getFile_name().toLowerCase());
									// Generic application files need a media type chosen by the
									// user first, and the choice comes back through
									// mediaTypeHandler.
									if (fileType == AppUtility.emFileType.FT_application) {
										showMediaTypeSelect(signing_detail.this, currentFile);
									} else {
										errMsg = openAttachFile(signing_detail.this, currentFile, fileType.getType());
									}
								} else {
									errMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
								}
							} else if (itemListData.getKey().equalsIgnoreCase("1")) {
								errMsg = callSaveFileToSDCardDownload(currentFile);
							}
							if (!isEmptyString(errMsg)) {
								alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
							}
						}
					};
					fileThread.start();
					break;
				case 2004:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
			}
		}
	};

	private Handler mediaTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
					String errMsg = "";
					String sFileID = itemListData.getShowData();
					if (currentFile != null && isStringEqualsIgnoreCase(currentFile.getFile_id(), sFileID)) {
						AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());
						errMsg = openAttachFile(signing_detail.this, currentFile, mediaType.getTypeCode());
					} else {
						errMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
					}
					if (!isEmptyString(errMsg)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
					}
					break;
				case 2004:
					// Cancelling the media type choice clears currentFile, so a later selection
					// for that file falls into the open-error branch.
					currentFile = null;
					if(progressDialog!=null) {
						progressDialog.dismiss();
					}
					break;
			}
		}
	};

	private Handler moreMenuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					if(progressDialog!=null) {
						progressDialog.dismiss();
					}
					ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
					if (itemListData.getKey().equalsIgnoreCase(MoreActionType.FormPreview.name())) {
						showPreView();
					}else if(itemListData.getKey().equalsIgnoreCase(MoreActionType.FormCopy.name())){
						int iFormBpmFlowID=AppUtility.baseDBHelper.getFormBpmFlowId(docId,formData.getForm_id());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog_More.mItemDynamicForm.getBpm_flow_id()=" + dynamicForm.getBpm_flow_id());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog_More.iFormBpmFlowID=" + iFormBpmFlowID);
						// A flow id of -1 from the database means no flow is recorded for this
						// document and form, and the copy is then dropped with no message.
						if(iFormBpmFlowID!=-1){
							// When the form's flow id matches the stored one the copy goes ahead
							// at once; any mismatch asks the user to confirm first.
							if(dynamicForm.getBpm_flow_id()==iFormBpmFlowID) {
								copyForm(true);
							}else{
								showCopyConfirmDialog();
							}
						}
					}
					break;
				case 2004:
					if(progressDialog!=null) {
						progressDialog.dismiss();
					}
					break;
			}

		}
	};

	Handler fileDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle;
			int intRate;
			bundle =msg.getData();
			switch (msg.what){
				// Codes 70101 to 70104 drive the save-to-storage progress dialog: open, close,
				// update rate, and finish with an optional error message.
				case 70101:
					intRate=0;
					// The rate defaults to 0 whenever the sender leaves it out of the bundle.
					if(bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}

					if(loadingCallback!=null) {
						loadingCallback.showProgressDialog("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
					}
					break;
				case 70102:
					intRate=0;
					if(bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}
					if(loadingCallback!=null) {
						loadingCallback.closeRateDialog("File_Save_to_SDCard");
					}
					break;
				case 70103:
					intRate=0;
					if(bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
					// The rate only moves while the loading helper is tracking it, so updates sent
					// before the dialog opens or after it closes are ignored.
					if(loadingCallback!=null) {
						if(loadingCallback.isRateTracking()){
							loadingCallback.setRate("File_Save_to_SDCard", intRate);
						}
					}
					break;
				case 70104:
					String errMsg="";
					intRate=0;
					if(bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}
					if(bundle.containsKey("BUNDLE_File_Error_Msg")) {
						errMsg = bundle.getString("BUNDLE_File_Error_Msg");
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + errMsg);
					// The dialog closes before any error toast is shown, so a failed save never
					// leaves the progress dialog on screen.
					if(loadingCallback!=null) {
						loadingCallback.closeRateDialog("File_Save_to_SDCard");
					}
					if(!isEmptyString(errMsg)) {
						showToast(errMsg);
					}

					break;
			}

		}
	};

	private BroadcastReceiver reflushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "mReflushReceiver.getAction = " + intent.getAction());
			// A permission-refresh broadcast only reloads data when there are list actions, so an
			// empty screen is not redrawn.
			if ("ExtendDataPermission".equals(intent.getAction())) {
				if(getListActionSize()>0) {
					showData(NowApiJobStatus.syncDBPermission.name());
				}
			}

		}
	};
}
