package com.zallalio.servicejdc.app.schedule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetFlowForm;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Form page activity. It drives form loading, reply prefill, image and attachment downloads
 * through one Handler, and it tracks which API call may be retried after a re-login.
 */
public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {

	public static final String TAG;
	public enum NowApiJobStatus {
		get_forms, send_forms, getFormDataByReplyID , get_image, syncDB , syncDBPermission ,fillPreImage, none
	}
	private ItemDynamicForm mItemDynamicForm = null;
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	private DynamicDataObject dynamicDataObject;
	private ItemAppFile gItemAppFile = null;
	private List<ItemJobFormValue> listFormValue_Server = new ArrayList<ItemJobFormValue>();
	private HashMap<String,ItemFormAttach> mapFormAttach_Server = new HashMap<String,ItemFormAttach>();
	private HashMap<String,ItemAppFile> mapItemAppFile_Server = new HashMap<String,ItemAppFile>();
	private HashMap<String,ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
	private WebView webViewImage;
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
	private boolean isReLoginCall = false;
	/**
	 * Set before reLoginBack so that the 10002 reply knows which request to repeat. Each result
	 * case resets it to none first, so any other value means a re-login is pending.
	 */
	private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none; //紀錄API連線狀態 來做後續動作 
	private String gsImageFilePath = "";
	private AlertDialogHelper alertDialogHelper;
	private AppBaseActivity.ProgressDialogHelper rateDialog;
	private String strFormID;
	private DownFileTrigerType downFileTrigerType = DownFileTrigerType.ByButton;
	private ImageFileUtility imageFileUtility;
	private ImageFileUtility imageFileUtility_formfix;
	private TextView tvOriginal_g;
	private ItemJobForm itemJobForm;
	/**
	 * Every async result arrives here, keyed by msg.what, with its details in the Bundle. The
	 * handler is created without an explicit Looper, so it binds to the thread that builds the
	 * activity.
	 */
	private Handler handler = new Handler()
	{
        @Override
        public void handleMessage(Message msg)
        {
        	AppAsyncTaskCode asyncTaskCode = AppAsyncTaskCode.tc_None;
        	
        	Bundle bundle = msg.getData();
        	switch (msg.what)
        	{	
        		case 10103: // 進度回傳
        			if(bundle.containsKey("AsyncTask"))
            		{
            			asyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
            		}
            		int intRate = bundle.containsKey("AsyncDialogRate") ? bundle.getInt("AsyncDialogRate") : 0;
            		TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "MSG_SET_DIALOG_C_BACK.intRate="+intRate);
            		// Only attachment downloads show a percentage. Progress for other tasks, or
            		// progress that arrives when no rate dialog is tracking, is dropped.
            		if(asyncTaskCode ==  AppAsyncTaskCode.tc_GetAttachFile && rateDialog != null && rateDialog.isRateTracking())
        			{
            			rateDialog.setRateForTask(asyncTaskCode, intRate);
        			}
        		break;
        		case 10101: // 顯示進度對話框
        			if(bundle.containsKey("AsyncTask"))
            		{
            			asyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
            		}
            		
    				// getAppAsyncTaskCode may give null for an unknown name. Falling back to
    				// tc_None keeps the comparisons and dialog calls below from getting null.
    				if(asyncTaskCode == null){
    					asyncTaskCode = AppAsyncTaskCode.tc_None;
    				}
        			int intRate11 = 0;
        			if(bundle.containsKey("AsyncDialogRate"))
            		{
        				intRate11 = bundle.getInt("AsyncDialogRate");
            		}
        			if(rateDialog != null)
        			{
        				if(asyncTaskCode == AppAsyncTaskCode.tc_GetAttachFile){
        					String fileName = gItemAppFile != null ? gItemAppFile.getFile_name() : "";
        					// Attachment downloads get a rate dialog titled with the file name.
        					// With no current file, only the task's load message is shown.
        					rateDialog.showProgressDialogForCode("", asyncTaskCode, fileName+getResources().getString(asyncTaskCode.getLoadMsg()),0,intRate11);
        				}else{
        					rateDialog.showDialog("", asyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
        				}
        			}
        			
        		break;
        		case 10102: // 關閉進度對話框
            		if(bundle.containsKey("AsyncTask"))
            		{
            			asyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
            		}
            		if(asyncTaskCode == null){
    					asyncTaskCode = AppAsyncTaskCode.tc_None;
    				}
        			if(rateDialog != null)
        			{
        				if(asyncTaskCode == AppAsyncTaskCode.tc_GetAttachFile){
        					rateDialog.closeRateDialogForTask(asyncTaskCode);
        				}else if(asyncTaskCode == AppAsyncTaskCode.tc_GetExtendSQLite)
                		{
                			rateDialog.closeDialogForTask(asyncTaskCode);
                		}else{
                			rateDialog.closeDialogForTask(asyncTaskCode);
                		}
        				
        			}
        		break;
        		case 10002: // 重新登入回傳
        		{
					boolean blnLoginStatus = bundle.getBoolean("AsyncStatus");
					// The result is read but not used.
					bundle.getBoolean("AsyncNoNetwork");
					String strMsg_Login = bundle.getString("AsyncErrMsg");
					String strJson = bundle.getString("AsyncData");
					String strErrorStatus_Login = "";					
	                // The re-login flag is cleared before the result is checked, so a failed login
	                // does not leave it set.
	                setIsRunReLogin(false);
					if (blnLoginStatus) {
						InfoLoginApp letInfoLoginApp = InfoLoginApp.convStringToItem(strJson);
						if (letInfoLoginApp != null) {
							// Status "0" means success. Any other status turns the server message
							// into the error text. Status "-2" is passed to startLogin as its own
							// flag.
							if (letInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
								setLogin_SuccParam(letInfoLoginApp);
								setCanAttachFileFlag(letInfoLoginApp.getCan_attach_file());
								setIsLoginSucc(true);
							} else{
								strErrorStatus_Login = letInfoLoginApp.getStatus().equalsIgnoreCase("-2") ? "-2" : "";
								strMsg_Login = letInfoLoginApp.getMsg();
							}
							
	
						} else {
							if (isEmptyString(strMsg_Login)) {
								strMsg_Login = getResources().getString(
										R.string.err_LOGIN_default); // 發生不知名錯誤
							}
	
						}
					}

					// A non-empty message sends the user back to the login screen. Otherwise the
					// request recorded in nowApiJobStatus is replayed. isReLoginCall = true tells
					// that request it already follows a re-login.
					if (!isEmptyString(strMsg_Login)) {			
						closeLoading();
						startLogin(schedule_note_dynamicpage.this, strMsg_Login,strErrorStatus_Login.equalsIgnoreCase("-2"),strJson);
					}else{
						switch(nowApiJobStatus){
						case get_forms:
							isReLoginCall = true;
							initData();
							break;
						case getFormDataByReplyID:
							  isReLoginCall = true;
							 getFormDataByReplyID();
							break;
						// Other pending states have nothing to replay, so only the loading dialog
						// is closed.
						default:             
							closeLoading();
							break;
						}
						
					}
        		}
        		break;
	    		case 10057: // 取得表單回傳
	    		{
					boolean blnGetFormsStatus = bundle.getBoolean("AsyncStatus");
					bundle.getBoolean("AsyncNoNetwork");
					String strMsg_getform = bundle.getString("AsyncErrMsg");
					String strErrorStatus_getform = "";
					String strSyncMsg_getform = "";
					String strJSON_getform = bundle.getString("AsyncData");
					boolean isNeedCreateOfflineDB = false;
					List<ItemSqlite_ver>  itemSQliteList = null;
					
					// Cleared before parsing. Only a "-2" status below sets it again, to ask for a
					// replay after re-login.
					nowApiJobStatus = NowApiJobStatus.none;
					if (blnGetFormsStatus) {
						
						try{
						
							InfoGetForms getFormItem = InfoGetForms.convStringToItem(strJSON_getform);
							
							if (getFormItem == null) {
								strMsg_getform = getResources().getString(R.string.err_GetForms_default);
							}else{
								strErrorStatus_getform = getFormItem.getStatus();
								if (getFormItem.getStatus().equalsIgnoreCase("0")) {
									// Forms are stored before the local read below. The page
									// always reads the form back from the database, not from the
									// reply.
									AppUtility.baseDBHelper.saveDynamicForms(getFormItem.getData());
									itemSQliteList = getFormItem.getSqlite_ver();
									isNeedCreateOfflineDB = true;
								} else{
										// Session expired. The re-login answers through 10002,
										// which repeats get_forms. The "-2" check below then skips
										// all UI here so no error is shown twice.
										if(getFormItem.getStatus().equalsIgnoreCase("-2")){
											nowApiJobStatus = NowApiJobStatus.get_forms;
											reLoginBack(schedule_note_dynamicpage.this , handler , false ,isReLoginCall);
										}else if(isEmptyString(getFormItem.getMsg())){
											strMsg_getform = getResources().getString(R.string.err_GetForms_default);
										}else{
											// A network-error status keeps only strMsg_getform.
											// Any other server message becomes a sync-error
											// dialog.
											if(!getFormItem.getStatus().equalsIgnoreCase(AppConfig.JSON_netError)){
												strSyncMsg_getform = String.format(getResources().getString(R.string.err_forms_sync_title), getFormItem.getMsg());
											}
											strMsg_getform = getFormItem.getMsg();
										}
								}
							}
						}catch(OutOfMemoryError os){
							// OOM is marked by a literal "(OOM)" suffix. The empty-form path below
							// looks for that text in strMsg_getform, but this branch writes
							// strSyncMsg_getform.
							strSyncMsg_getform = getResources().getString(R.string.err_GetForms_default)+"(OOM)";
						}catch(Exception e){
							strMsg_getform = getResources().getString(R.string.err_GetForms_default);
						}
					}else{
						if(isEmptyString(strMsg_getform)){
							strMsg_getform = getResources().getString(R.string.err_GetForms_default);
						}
					}
					
					// Even when the download failed, the form is still looked up in the local
					// database. An earlier saved copy can still be shown.
					if(!strErrorStatus_getform.equalsIgnoreCase("-2")){
						if(!isEmptyString(strSyncMsg_getform)){
							//有錯誤訊息
							closeLoading();
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strSyncMsg_getform, true, AlertDialogHelper.MessageType.alert);
						}else{
							mItemDynamicForm = AppUtility.baseDBHelper.getDynamicFormByID(strFormID, true);

							if (mItemDynamicForm != null)
							{
								litItemDynamicGroup = mItemDynamicForm.getGroups();
							}
							// A form with no groups counts as missing.
							if(mItemDynamicForm == null || litItemDynamicGroup == null || litItemDynamicGroup.size() <=0)
							{
								//查不到表單紀錄
								String strEmptyMsg_getform = getResources().getString(R.string.err_forms_empty_title);
								strEmptyMsg_getform = (!isEmptyString(strMsg_getform) && strMsg_getform.contains("(OOM)")) ? (strEmptyMsg_getform+"(OOM)") : strEmptyMsg_getform;
						
								alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strEmptyMsg_getform, true, AlertDialogHelper.MessageType.alert);
								closeLoading();
							}else{
								String str_SyncDBPermission = NowApiJobStatus.syncDBPermission.name();
								// The permission check runs before showDataBeforeCheckExtendDB.
								// isNeedCreateOfflineDB is true only when this reply just saved
								// new forms.
								chkOfflineDBPermission(strFormID, str_SyncDBPermission , itemSQliteList);
								showDataBeforeCheckExtendDB(itemSQliteList,isNeedCreateOfflineDB);
							}
						}
					}

					// Always run, on success or failure, so the get_forms action does not stay
					// listed.
					removeListAction(NowApiJobStatus.get_forms.name());
					isReLoginCall = false;
	    		}
				break;
	    		// Same flow as 10057, for the flow-form API. A "-2" here also records get_forms,
	    		// so after re-login initData is replayed, not a flow-form request. Unlike 10057,
	    		// the empty-form branch does not close the loading dialog.
	    		case 11000: // 取得流程表單回傳
	    		{
					boolean blnGetFlowFormStatus = bundle.getBoolean("AsyncStatus");
					bundle.getBoolean("AsyncNoNetwork");
					String strMsg_flowform = bundle.getString("AsyncErrMsg");
					String strErrorStatus_flowform = "";
					String strSyncMsg_flowform = "";
					String strJSON_flowform = bundle.getString("AsyncData");
					boolean isNeedCreateOfflineDB = false;
					List<ItemSqlite_ver>  itemSQliteList = null;
					
					nowApiJobStatus = NowApiJobStatus.none;
					if (blnGetFlowFormStatus) {
						
						try{
						
							InfoGetFlowForm getFlowFormItem = InfoGetFlowForm.convStringToItem(strJSON_flowform);
							
							if (getFlowFormItem == null) {
								strMsg_flowform = getResources().getString(R.string.err_GetFlowForm_default);
							}else{
								strErrorStatus_flowform = getFlowFormItem.getStatus();
								if (getFlowFormItem.getStatus().equalsIgnoreCase("0")) {
									AppUtility.baseDBHelper.saveDynamicForms(getFlowFormItem.getData());
									itemSQliteList = getFlowFormItem.getSqlite_ver();
									isNeedCreateOfflineDB = true;
								} else{
										if(getFlowFormItem.getStatus().equalsIgnoreCase("-2")){
											nowApiJobStatus = NowApiJobStatus.get_forms;
											reLoginBack(schedule_note_dynamicpage.this , handler , false ,isReLoginCall);
										}else if(isEmptyString(getFlowFormItem.getMsg())){
											strMsg_flowform = getResources().getString(R.string.err_GetFlowForm_default);
										}else{
											if(!getFlowFormItem.getStatus().equalsIgnoreCase(AppConfig.JSON_netError)){
												strSyncMsg_flowform = String.format(getResources().getString(R.string.err_forms_sync_title), getFlowFormItem.getMsg());
											}
											strMsg_flowform = getFlowFormItem.getMsg();
										}
								}
							}
						}catch(OutOfMemoryError os){
							strSyncMsg_flowform = getResources().getString(R.string.err_GetFlowForm_default)+"(OOM)";
						}catch(Exception e){
							strMsg_flowform = getResources().getString(R.string.err_GetFlowForm_default);
						}
					}else{
						if(isEmptyString(strMsg_flowform)){
							strMsg_flowform = getResources().getString(R.string.err_GetFlowForm_default);
						}
					}
					
					if(!strErrorStatus_flowform.equalsIgnoreCase("-2")){
						if(!isEmptyString(strSyncMsg_flowform)){
							//有錯誤訊息
							closeLoading();
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strSyncMsg_flowform, true, AlertDialogHelper.MessageType.alert);
						}else{
							mItemDynamicForm = AppUtility.baseDBHelper.getDynamicFormByID(strFormID, true);

							if (mItemDynamicForm != null)
							{
								litItemDynamicGroup = mItemDynamicForm.getGroups();
							}
							if(mItemDynamicForm == null || litItemDynamicGroup == null || litItemDynamicGroup.size() <=0)
							{
								//查不到表單紀錄
								String strEmptyMsg_flowform = getResources().getString(R.string.err_forms_empty_title);
								strEmptyMsg_flowform = (!isEmptyString(strMsg_flowform) && strMsg_flowform.contains("(OOM)")) ? (strEmptyMsg_flowform+"(OOM)") : strEmptyMsg_flowform;
						
								alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strEmptyMsg_flowform, true, AlertDialogHelper.MessageType.alert);
							}else{
								String str_SyncDBPermission = NowApiJobStatus.syncDBPermission.name();
								chkOfflineDBPermission(strFormID, str_SyncDBPermission , itemSQliteList);
								showDataBeforeCheckExtendDB(itemSQliteList,isNeedCreateOfflineDB);
							}
						}
					}

					removeListAction(NowApiJobStatus.get_forms.name());
					isReLoginCall = false;
	    		}
				break;
	    		case 10059: // 取得表單填寫參考資料回傳
	    		{
					boolean blnReplyStatus = bundle.getBoolean("AsyncStatus");
					bundle.getBoolean("AsyncNoNetwork");
					String strMsg_reply = bundle.getString("AsyncErrMsg");
					String strJSON_reply = bundle.getString("AsyncData");
					String strFormID_reply = bundle.getString("AsyncFormID");
					bundle.getString("AsyncReplyCode");
					
					// Stays none unless status "-2" asks for a re-login. The UI block at the end
					// runs only when it is still none.
					nowApiJobStatus = NowApiJobStatus.none;
					if (blnReplyStatus) {
						try{
							InfoGetFormDataByReplyID replyItem = InfoGetFormDataByReplyID.convStringToItem(strJSON_reply);
							if (replyItem != null) {
								if (replyItem.getStatus().equalsIgnoreCase("0")) {
									List<ItemJobFormValue> listFormValue = replyItem.getData();
									itemJobForm.setRelation_custcode(replyItem.getRelation_custcode());
									// Both maps are rebuilt from this reply only, so attachments
									// from an earlier reply do not remain.
									mapFormAttach_Server.clear();
									mapItemAppFile_Server.clear();
									if (listFormValue != null && listFormValue.size() > 0) {
										for (ItemJobFormValue formValue : listFormValue) {
											if (!isEmptyString(formValue.getItem_value())) {
												switch (formValue.getItem_type()) {
												// Image values are file IDs. Each one is recorded as
												// not yet downloaded ("N"), with its URL and
												// thumbnail URL built from the ID.
												case ImageItem:
												{
													String sFileID = formValue.getItem_value();
													if (!isEmptyString(sFileID)) {
														TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetFormDataByReplyID.ImageItem.sFileID=" + sFileID);
														ItemFormAttach formAttObj = new ItemFormAttach();
														formAttObj.setFile_id(sFileID);
														formAttObj.setForm_sn(itemJobForm.getJob_sn());
														formAttObj.setForm_id(itemJobForm.getForm_id());
														formAttObj.setReply_user_id("");
														formAttObj.setAtt_path("");
														formAttObj.setAtt_url(AppUtility.dataprocess.getAttachUrl(sFileID));
														formAttObj.setAtt_thumbnail(AppUtility.dataprocess.getAttachThumbnailUrl(sFileID));
														formAttObj.setAtt_desc("");
														formAttObj.setApp_is_download("N");
														formAttObj.setApp_is_download_tb("N");
														formAttObj.setApp_is_upload("N");
														formAttObj.setApp_sourcepath("");
														// The key is the file ID. A repeated ID replaces the
														// earlier entry.
														mapFormAttach_Server.put(sFileID, formAttObj);
													}
													break;
												}
												case FileItem:
												{
													String sFileID = formValue.getItem_value();
													if (!isEmptyString(sFileID)) {
														TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetFormDataByReplyID.FileItem.sFileID=" + sFileID);
														// 檔案代碼、檔名、檔案大小
														String[] fileValues = dynamicDataObject.splitFileItemValue(sFileID);
														if (fileValues != null && fileValues.length > 2) {
															ItemAppFile appFile = new ItemAppFile();
															appFile.setFile_id(fileValues[0]);
															appFile.setFile_name(fileValues[1]);
															appFile.setFile_size(fileValues[2]);
															appFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(fileValues[0]));
															appFile.setAtt_desc("");
															appFile.setFile_cache_path("");
															appFile.setFile_job_sn(itemJobForm.getJob_sn());
															appFile.setFile_trace_sn("");
															appFile.setFile_form_sn(itemJobForm.getJob_sn());
															appFile.setFile_form_id(strFormID_reply);
															appFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
															appFile.setApp_orderby(0);
															appFile.setFile_time(DateTimeUtility.getDateTimeString(new Date()));
															mapItemAppFile_Server.put(fileValues[0], appFile);
														}
													}
													break;
												}
												default:
													break;
												}
											}
										}
										// Kept only when the reply holds data. An empty reply
										// leaves the old list in place and shows a toast.
										listFormValue_Server = listFormValue;
									} else {
										showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
									}
								} else if (replyItem.getStatus().equalsIgnoreCase("-2")) {
									nowApiJobStatus = NowApiJobStatus.getFormDataByReplyID;
									reLoginBack(schedule_note_dynamicpage.this , handler , false ,isReLoginCall);
								} else {
									strMsg_reply = isEmptyString(replyItem.getMsg()) ? getResources().getString(R.string.err_GetFormDataByReplyID_default) : replyItem.getMsg();
								}
							} else {
								strMsg_reply = getResources().getString(R.string.err_GetFormDataByReplyID_default);
							}
						}catch(OutOfMemoryError os){
							strMsg_reply = getResources().getString(R.string.err_GetFormDataByReplyID_default)+"(OOM)";
						}catch(Exception e){
							strMsg_reply = getResources().getString(R.string.err_GetFormDataByReplyID_default);
						}
					} else if (isEmptyString(strMsg_reply)) {
						strMsg_reply = getResources().getString(R.string.err_GetFormDataByReplyID_default);
					}
					
					// The dialog is not closed while re-login runs. The replayed request will
					// handle it.
					if (nowApiJobStatus == NowApiJobStatus.none) {
						closeLoading();
						if (!isEmptyString(strMsg_reply)) {
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg_reply, false, AlertDialogHelper.MessageType.alert);
						} else {
							showDataByServer();
						}
					}
	    		}
				break;
	    		case 10080: // 圖片下載回傳
	    		{
					boolean blnImgStatus = bundle.getBoolean("AsyncStatus");
					String strIndex = bundle.getString("AsyncData");
					boolean isNoNetWork_img = bundle.getBoolean("AsyncNoNetwork");
					String strErrMsg_img = bundle.getString("AsyncErrMsg");
					ItemFormAttach itemAtt;
		
					TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "strMsg="+strErrMsg_img);
					TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "isNoNetWork="+isNoNetWork_img);
					TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "strIndex="+strIndex);
					TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "blnImgStatus="+blnImgStatus);
		
					if (blnImgStatus) {
		
						// AsyncData carries the list index as a string. Integer.valueOf throws on
						// non-numeric text, and an index outside lstItemLoadImage also throws.
						itemAtt = (ItemFormAttach)lstItemLoadImage.get(Integer.valueOf(strIndex)).getItemAtt(); // 取出Index位置的物件.
						setItemLoadImageListStatus(strIndex,ItemLoadImage.emLoadingStatus.isLoadfinish); // 設定Index位置的Status為已下載完畢.
						// Fixed form images and attachments have separate file stores, so the
						// big-photo path comes from the matching utility.
						ImageFileUtility fileUtility = lstItemLoadImage.get(Integer.valueOf(strIndex)).getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage ? imageFileUtility_formfix : imageFileUtility;
						gsImageFilePath = fileUtility.getBigPhotoPath() + "/"+ itemAtt.getAtt_path(); //重新取AttObject指定大圖路徑.
						
		
						// The placeholder base URL and "about:blank" history only give the WebView
						// a base for the HTML page that wraps the local image path.
						webViewImage.loadDataWithBaseURL("http://noneed.url",
								AppUtility.getHtml(gsImageFilePath), "text/html",
								"UTF-8", "about:blank");
						
						
						if(tvOriginal_g != null && fileUtility.isOriginalBigPhoto(itemAtt.getAtt_path())){
							tvOriginal_g.setVisibility(View.VISIBLE);
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "strMsg="+strErrMsg_img);
						if (isEmptyString(strErrMsg_img)) {
							strErrMsg_img = getResources().getString(R.string.err_GetImage_default);
						}
					}
					// A success with a message still counts as a failure. The message is shown and
					// the item is marked failed.
					if (!isEmptyString(strErrMsg_img)) {
						showToast(strErrMsg_img,Gravity.BOTTOM);
						setItemLoadImageListStatus(strIndex,ItemLoadImage.emLoadingStatus.isLoadFail); //設為下載失敗
					}
	    		}
				break;
	    		case 14502: // 附件下載回傳
	    		{
	    			// 檔案下載.
		    		boolean bln = bundle.getBoolean("AsyncStatus");
		    		bundle.getBoolean("AsyncNoNetwork");
		    		String strMsg = bundle.getString("AsyncErrMsg");
		    		String strFileID = bundle.getString("AsyncFileID");

		    		// With a current file set, this result came from opening an attachment.
		    		// Success with no message opens the file. Otherwise only the error dialog
		    		// shows.
		    		if (gItemAppFile != null){ 
		    						if(bln){
		    						}else{
		    							TraceUtility.traceData(TraceUtility.TraceType.verbose ,  TAG ,"ErrMsg="+strMsg);
		    							if(isEmptyString(strMsg)){
		    								strMsg = getResources().getString(AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());// 發生不知名錯誤
		    							}
		    						}
		    						if(!isEmptyString(strMsg)){
		    							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle)
		    		     						, strMsg, false, AlertDialogHelper.MessageType.alert);
		    						}else{
		    							showAttachAction(schedule_note_dynamicpage.this, gItemAppFile);
		    						}
		    				
		    		}else{
		    						TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
		    						TraceUtility.traceData(verbose,  TAG, "downFileTrigerType = "+downFileTrigerType.name());
								// With no current file, the trigger type chooses the follow-up.
								// ByButton loads the server reply data. Every other type does the
								// image prefill and copies into a throwaway file map.
								switch (downFileTrigerType) {
								case ByButton:
								{
									if(bln){
										TraceUtility.traceData(verbose,  TAG,"GetAttachFile.ErrMsg="+strMsg);
										if(isEmptyString(strMsg)){
											//開始移動檔案
											CopyFile(strFileID,mapFormAttach_Server,mapItemAppFile_Server);
										}
									}else{
										TraceUtility.traceData(verbose,  TAG,"GetAttachFile.ErrMsg="+strMsg);
										if(isEmptyString(strMsg)){
											//預設回傳不知名訊息
											 strMsg = getResources().getString(AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
										}
										
									}
									if(!isEmptyString(strMsg)){
										// For example, a message "timeout" becomes the confirm
										// text, then a newline, then "(timeout)".
										strMsg = getResources().getString(R.string.msg_GetServerFormData_error_confirm)+"\n("+strMsg+")";
										showGetImageErrorMessage(strMsg);
									}else{
										showDataByServer();
									}
									break;
								}								
								default:
								{
									if(bln){
										TraceUtility.traceData(verbose,  TAG,"GetAttachFile.ErrMsg="+strMsg);
										if(isEmptyString(strMsg)){
											//開始移動檔案
											CopyFile(strFileID,mapFormAttach_FromServer_PreFill,new HashMap<String,ItemAppFile>());
										}
									}else{
										TraceUtility.traceData(verbose,  TAG,"GetAttachFile.ErrMsg="+strMsg);
										if(isEmptyString(strMsg)){
											//預設回傳不知名訊息
											strMsg = getResources().getString(AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
										}
										
									}
									if(!isEmptyString(strMsg)){
										strMsg = getString(R.string.msg_GetServerImgPreFill_error_confirm,strMsg);
										showGetImageErrorMessage(strMsg);									
									}else{
										getPreFillByServer();
									}
									
									break;
								}
								}
	
		    		}
	    		}
	    		break;
        	}
        	
        }
            	
	};

}
