/*
 * Shows a dynamic form and its saved values as a preview screen, with image and file attachments,
 * a version picker and a "more" menu for PDF export, form modification and history comparison.
 * onCreate reads the extras, then a worker thread pulls the form, job form and attachment data
 * from the application cache in initItem, and setView, setListener and initData follow on the UI
 * thread. initData merges default and saved values and hands them to a DynamicFormBuilder, whose
 * callbacks come back through dynamicDataObjectListener to fill in image and file views. Server
 * replies arrive at the Handler fields, which rebuild the view through updatePreView, drive
 * progress UI and open attachments, while the shared alertdig dialog, gItemAppFile and
 * lstItemLoadImage tie the menus, the image loader and the attachment flow together.
 */
package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemFormReplyLog;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.ReportFormModify;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ExportPatternDialog;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.DynamicFormBuilder;

import app.attach.AttachImageHost;
import app.attach.ImageHostDelegate;
import app.attach.RelateImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the AttachImageHost for the RelateImageLoader built in onCreate: the loader reads and
 * writes the image state (load queue, current attachment, web view, error counter, folders)
 * through the overrides near the end of the class.
 */
public class schedule_note_dynamicpage_preview extends AppBaseActivity implements AttachImageHost {
		public static final String TAG = schedule_note_dynamicpage_preview.class.getSimpleName();
		final static int RESULT_DIALOG_ID=1;
		/**
		 * Upper bound handed to the image loader through getImageErrorCountMax; the running count
		 * is iErrCount, which increaseImageErrorCount raises and setImageErrorCount resets.
		 */
		private static final int iErrCountMax=10;
	    /**
	     * BUNDLE_FORM, BUNDLE_JobForm, BUNDLE_FormImageData, BUNDLE_IsGetFromServer,
	     * BUNDLE_Reply_ID and BUNDLE_ItemAppFile are matched case-insensitively against cache
	     * transaction ids in initItem, not read from extras; BUNDLE_IS_HIDE_MENU_ICON,
	     * BUNDLE_LST_ITEM_FORM_REPLY_LOGS and the two FORCE keys are intent extras read in
	     * onCreate.
	     */
	    public static final String BUNDLE_Reply_Type = "BUNDLE_Reply_Type";
	    public static final String BUNDLE_Reply_ID = "BUNDLE_Reply_ID";		
		public static final String BUNDLE_IS_HIDE_MENU_ICON = "BUNDLE_IS_HIDE_MENU_ICON";		
		public static final String BUNDLE_F_TableImageData= "BUNDLE_F_TableImageData";
		public static final String BUNDLE_JobForm = "BUNDLE_JobForm";
		public static final String BUNLE_lstDefaultValue = "BUNLE_lstDefaultValue";
		public static final String BUNDLE_FormImageData = "BUNDLE_FormImageData";
		public static final String BUNDLE_IsGetFromServer = "BUNDLE_IsGetFromServer";
		public static final String BUNDLE_ItemAppFile = "BUNDLE_ItemAppFile";
		public static final String BUNDLE_FORM = "BUNDLE_FORM";
		public static final String BUNDLE_LST_ITEM_FORM_REPLY_LOGS = "BUNDLE_LST_ITEM_FORM_REPLY_LOGS";
		public static final String BUNDLE_FORCE_SHOW_MORE = "BUNDLE_FORCE_SHOW_MORE";
		public static final String BUNDLE_FORCE_ALLOW_MODIFY = "BUNDLE_FORCE_ALLOW_MODIFY";
		/**
		 * The constant names make up the text that initData searches with String.contains.
		 * Arrays.toString turns them into "[schedule_detail_form_list, schedule_detail,
		 * schedule_manage_detail, signing_detail]", so any page name that is a substring of that
		 * text, such as "schedule_detail" or even "detail", counts as a match.
		 */
		public enum EnableEditingPrevPage {
			schedule_detail_form_list,
			schedule_detail,
			schedule_manage_detail,
			signing_detail
		}		
        /**
         * Rows of the more menu. createMenuDialog writes name() as each row key and
         * handler_Dialog_More compares keys with name(), so the code and index fields take no part
         * in that matching. iconRes and titleRes supply each row's image and text.
         */
        public enum MoreActionType {
			PDFExport("PDFExport", 0, R.drawable.app_pdf_link, R.string.pdf_export),
			FormModify("FormModify", 1, R.drawable.change_task_content, R.string.form_modify),
			QueryDiff("QueryDiff", 2, R.drawable.app18, R.string.query_diff_history);

			private int index;
			private String code;
			private int iconRes;
			private int titleRes;

			private MoreActionType(String code, int index, int iconRes, int titleRes) {
				this.code = code;
				this.index = index;
				this.iconRes = iconRes;
				this.titleRes = titleRes;
			}

			public int getIndex() {
				return index;
			}

			public String getCode() {
				return this.code;
			}

			public int getIconRes() {
				return this.iconRes;
			}

			public int getTitleRes() {
				return this.titleRes;
			}
		}
		
		/**
		 * Marks a form request in flight. The 10059 branch resets it to none before parsing, and
		 * its error dialog is shown only while it is still none, so a reply that hands over to
		 * reLoginBack does not also raise an error.
		 */
		public enum NowActionStatus {
	        getFormChangeDetailTask, //取得表單異動記錄
	        none //空的
	    }		

		/**
		 * Returned to the image loader by getMainHandler; it only forwards to Handler's default
		 * handling, and onDestroy sets it to null.
		 */
		private Handler mainHandler;
		/**
		 * Three-thread pool handed to RelateImageLoader in onCreate; it is stopped with
		 * shutdownNow in onDestroy and also in setMapTableImageChange.
		 */
		private ExecutorService service;
		private Context mContext;
		private LinearLayout llData;		
		private WebView webViewImage;
		private TextView tvOriginal_g;
		private Intent intent;
		private Bundle bundle;
		private AlertDialogHelper alertDialogHelper;
		/**
		 * One progress dialog shared by attachment downloads, addressed by task code, and by file
		 * saves, addressed by the string key File_Save_to_SDCard.
		 */
		private ProgressDialogHelper rateDialog;
		private ProgressBar pbImage;
		private ItemDynamicForm mItemDynamicForm=null;	
        private List<ItemDynamicGroup> litItemDynamicGroup=null;       
		private DynamicFormBuilder dynamicPreviewObject;
        /**
         * Handed by reference to each DynamicFormBuilder built in initData; updatePreView clears
         * it before a rebuild, so the next builder starts from an empty table map.
         */
        private HashMap<String,ItemDynamicTable> mapTable= new HashMap<String,ItemDynamicTable>();
        /**
         * mapObject and lstObject are filled by buildGroupView in showData while the groups are
         * built into llData.
         */
        private HashMap<String,Integer>mapObject = new HashMap<String,Integer>();
        private List<ItemDynamicObject>lstObject= new ArrayList<ItemDynamicObject>(); 
        /**
         * After initData it holds the values the builder renders: the job form's defaults overlaid
         * with saved values, or only the saved ones when any exist. launchModifyPage serialises it
         * for the edit page.
         */
        private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
        private List<ItemJobFormValue>lstPreValue= new ArrayList<ItemJobFormValue>();
        private ItemJobForm itemJobForm;
        private AppMain appMain;
        private AppAsyncTask appAsyncTask; 
        private AppAsyncTask appAsyncTask_img;
        private ImageFileUtility imageFileUtility;
        /**
         * Folder keyed by form id, used for images fixed in the form layout
         * (emFunctionType.isFormFixedImage); imageFileUtility is keyed by job sn and holds the
         * reply's own images.
         */
        private ImageFileUtility imageFileUtility_formfix;
        /**
         * Attachment currently opened in the image viewer, set by the loader through
         * setGItemFormAttach; the 10080 branch marks it downloaded and shows it from its att_path.
         */
        private ItemFormAttach gItemFormAttach;
	    private RelateImageLoader imageAttachRunner;
        /**
         * Attachments keyed by file id, from the BUNDLE_FormImageData cache entry; showImageItem
         * looks here before asking the database.
         */
        private HashMap<String,ItemFormAttach> mapFormAttach= new HashMap<String,ItemFormAttach>();
        private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
        /**
         * Single dialog slot shared by every list menu in this class. Each builder returns early
         * while it is showing, so a second tap is ignored until the open menu is dismissed.
         */
        private Dialog alertdig;  
        /**
         * Chosen by the caller through the cache. True selects the img_Cache folders and makes
         * image views build attachment records from the file id and queue downloads; false selects
         * the img_dynamic_report folders and looks attachments up locally.
         */
        private boolean isGetImageFromServer = false;
        private String strReplyID = "";	
        /**
         * Queue of images for the loader. Each ImageView stores its position here as a string
         * under tag_img_load_id, and the 10080 branch and setItemLoadImageListStatus find entries
         * by that position, so entries are appended in place; setLstItemLoadImage can replace the
         * list wholesale.
         */
        private List<ItemLoadImage> lstItemLoadImage=new ArrayList<ItemLoadImage>();  
        /**
         * Local path of the image last shown; the 7000 permission reply saves the file at this
         * path.
         */
        private String gsImageFilePath = "";
        private boolean isImageShow = false;	    
	    /**
	     * Both are set in initData. isShowMore decides whether the right header button opens the
	     * menu or goes straight to the PDF pattern picker; isAllowModifies decides whether the
	     * menu lists FormModify.
	     */
	    private boolean isShowMore = false;
	    private boolean isAllowModifies = false;
	    
	    /**
	     * Page names passed by the caller; initData tests them against EnableEditingPrevPage to
	     * decide whether editing and history are offered.
	     */
	    private String sPrevManagePage ="";
		private String sPrev2PageName = "";
		private String sPrev1PageName = "";
        private boolean isEquQuery = false;
        private boolean isHideMenuIcon = false;
        /**
         * Caller overrides: isForceShowMore turns the menu on regardless of page and attribute
         * checks, and isForceAllowModify then allows modify when the form also exists locally.
         */
        private boolean isForceShowMore = false;
        private boolean isForceAllowModify = false;
        
        private LinearLayout llFormVersion;
        private Button btnVersionChoose;
        private AppAsyncTask.GetFormChangeDetailTask getFormChangeDetailTask;
        private NowActionStatus nowActionStatus = NowActionStatus.none;//定義目前執行狀態
        /**
         * Version list from BUNDLE_LST_ITEM_FORM_REPLY_LOGS. When present, the first initData
         * fetches the version at index 0 instead of rendering the cached form, and
         * createDiffVersionDialog uses positions in this list as row keys.
         */
        private List<ItemFormReplyLog> lstItemFormReplyLogs = null;
        /**
         * Makes that first version fetch happen once; the rebuild after the reply passes through
         * initData again and now takes the rendering branch.
         */
        private boolean isInitGetVersionPage = false;

 
    	private Dialog dialog;
        private AppAsyncTask.GetImageTask getImageTask; 
        private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
        /**
         * App files keyed by file id, from the BUNDLE_ItemAppFile cache entry; the file item
         * callbacks consult it before the database.
         */
        private HashMap<String,ItemAppFile> mapItemAppFile= new HashMap<String,ItemAppFile>();
        private AppAsyncTask.GetAttachFileTask getAttachFileTask;
        private ArrayList<String> lstDelAppFile = new ArrayList<String>();
        private ArrayList<String> lstNewAppFile = new ArrayList<String>();
        private View mFileView;
        private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();        
        /**
         * File the attachment menus act on. It is set when a file item is clicked and read by the
         * download reply, the open and save choices and the storage permission reply; cancelling
         * the media type menu clears it.
         */
        private ItemAppFile gItemAppFile = null;         
        private int iErrCount=0;
        /**
         * Worker running the chosen open or save action; stopThread is called on the earlier one
         * before this field is replaced.
         */
        private Thread mThread_AttachFile;
        /**
         * Flag behind getIsLoadImage's test-and-set; nothing in this class clears it.
         */
        private boolean isLoadImage=false;
        
		/**
		 * 系統回收
		 */  
		private boolean isSysRecovery = false;
		/**
		 * iRequestCode, iResultCode and intentResult hold a modify-page result parked while
		 * isSysRecovery is set; isSysRecovery becomes true when onCreate's state bundle carries
		 * BUNDLE_IsSysDestroy. procInitLoadFinish passes these three to setResultData once the
		 * form is built.
		 */
		private int iRequestCode;
		private int iResultCode;
     	private Intent intentResult;
        
        /**
         * Receives form data replies from appAsyncTask. The Handler() constructor binds it to the
         * looper of the thread creating the activity, the main thread, so its branch can touch
         * views directly.
         */
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
			    Bundle data = msg.getData();
				String aErrorMsg = "";				
				switch (msg.what) {
					case 10059: // MSG_SET_GetFormDataByReplyID_BACK

						TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_GetFormDataByReplyID_BACK");
						boolean aStatus = data.getBoolean("AsyncStatus");
						boolean aNoNetwork = data.getBoolean("AsyncNoNetwork");
						aErrorMsg = data.getString("AsyncErrMsg");
						String sData = data.getString("AsyncData");
						String sFormID = data.getString("AsyncFormID");

						// Reset first so the final check can tell a reply that started a relogin,
						// which sets the status back, from a plain error.
						nowActionStatus = NowActionStatus.none;

						if (aStatus) {
							try {
								InfoGetFormDataByReplyID infoGetFormDataByReplyID = InfoGetFormDataByReplyID.convStringToItem(sData);
								if (infoGetFormDataByReplyID != null) {
									// Status "0" is success; "-2" and any other status are handled
									// below.
									if (infoGetFormDataByReplyID.getStatus().equalsIgnoreCase("0")) {
										//取得ItemDynamicForm
										List<ItemJobFormValue> app_value = infoGetFormDataByReplyID.getData();
										// A null value list means the reply has no saved data and
										// only a toast is shown; an empty non-null list still goes
										// on to render.
										if (app_value != null){
											ItemDynamicForm itemDynamicForm = infoGetFormDataByReplyID.getForm_info();
											List<ItemDynamicGroup> lstItemDynamicGroups = itemDynamicForm != null ? itemDynamicForm.getGroups() : null;
											// Only a form with at least one group replaces the
											// preview. The existing job form keeps its identity
											// and only its saved values and customer code change
											// before updatePreView rebuilds the view.
											if (lstItemDynamicGroups != null && lstItemDynamicGroups.size() > 0) {
												itemJobForm.setApp_value(app_value);
												itemJobForm.setRelation_custcode(infoGetFormDataByReplyID.getRelation_custcode());

												updatePreView(itemDynamicForm, itemJobForm, strReplyID, itemDynamicForm.getGroups());
											}else{
												alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.err_forms_empty_title), false, AlertDialogHelper.MessageType.alert);
											}
										}else{
											showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
										}										
									}else if (infoGetFormDataByReplyID.getStatus().equalsIgnoreCase("-2")) { 
										nowActionStatus = NowActionStatus.getFormChangeDetailTask;										
										reLoginBack(mContext, handler);
									}else{
										// An empty server message falls back to the default error
										// text; a non-empty one is shown as is.
										aErrorMsg = infoGetFormDataByReplyID.getMsg().equalsIgnoreCase("")?getResources().getString(R.string.err_GetFormDataByReplyID_default):infoGetFormDataByReplyID.getMsg();
									}
								}else{
									aErrorMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
								}
							}catch(OutOfMemoryError e){
								aErrorMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default)+"(OOM)";
							} catch (Exception e) {
								aErrorMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
							}
						}else{
							TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"ErrMsg=" + aErrorMsg);
							// A failed request keeps the task's own message when it has one,
							// otherwise the default text.
							aErrorMsg = isEmptyString(aErrorMsg) ? getResources().getString(R.string.err_GetFormDataByReplyID_default):aErrorMsg;
						}
						
						if (nowActionStatus == NowActionStatus.none && !isEmptyString(aErrorMsg)) {
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), aErrorMsg, false, AlertDialogHelper.MessageType.alert);
						}
						
						// Runs on every path, including the relogin one, so the loading view from
						// runGetFormChangeDetailTask is always closed.
						closeLoading();
						break;

				}
		    }	
	    };
	    
        /**
         * Progress and result messages from appAsyncTask_img, which makes both image and
         * attachment download tasks. The progress branches read the AsyncTask code: attachment
         * progress goes to rateDialog and every other task to the inline pbImage bar.
         */
        @SuppressLint("HandlerLeak")
        private Handler handler_img = new Handler() {
        	@Override
			public void handleMessage(Message msg) {
			    Bundle data = msg.getData();
				String aErrorMsg = "";
				String aAsyncTask = "";
				AppApiUtility.AppAsyncTaskCode aAppAsyncTaskCode = null;
				switch (msg.what) {
					case 10103: // MSG_SET_DIALOG_C_BACK
						int intRate = 0;
						if (data.containsKey("AsyncDialogRate"))
							intRate = data.getInt("AsyncDialogRate");
						
						if (data.containsKey("AsyncTask")) {
							aAsyncTask = data.getString("AsyncTask");
							aAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(aAsyncTask);
						}
						
				        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_C_BACK.intRate="+intRate);
						if (aAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
							// Attachment rates apply only after the 10101 branch opened the rate
							// dialog and it reports that it is tracking.
							if (rateDialog != null && rateDialog.isRateTracking()) {
								rateDialog.setRateForTask(aAppAsyncTaskCode, intRate);
							}							
						}else{
							if (pbImage != null) {
								pbImage.setProgress(intRate);
							}
						}						
						
					break;
					case 10101: // MSG_SET_DIALOG_S_BACK
						int intDialogRate = 0;
						if (data.containsKey("AsyncTask")) {
							aAsyncTask = data.getString("AsyncTask");
							aAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(aAsyncTask);
						}
						
						if (data.containsKey("AsyncDialogRate"))
							intDialogRate = data.getInt("AsyncDialogRate");

						// A missing or unknown task code becomes tc_None, which takes the pbImage
						// path.
						if (aAppAsyncTaskCode == null)
							aAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
						
						TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode="+aAsyncTask);
						if (aAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
							String sFileName = "";
							if (gItemAppFile!=null) {
								sFileName = gItemAppFile.getFile_name();
							}
							if (rateDialog!=null) {
								// The title is the file name followed by the task's loading text
								// from getLoadMsg; with no current file the name part is empty.
								rateDialog.showProgressDialogForCode("",aAppAsyncTaskCode,sFileName+getResources().getString(aAppAsyncTaskCode.getLoadMsg()),0, intDialogRate);
							}
							
						}else{
							if (pbImage!=null)
							{
								pbImage.setVisibility(View.VISIBLE);
								pbImage.setProgress(intDialogRate);
							}							
						}						

		        break;
				case 10102: // MSG_SET_DIALOG_E_BACK
					if (data.containsKey("AsyncTask")) {
						aAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
					}
					if (aAppAsyncTaskCode == null)
						aAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					
					intRate = 0;
			        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode="+aAsyncTask);
			        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_E_BACK.intRate="+intRate);
					if (aAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
						if (rateDialog != null) {
							rateDialog.closeRateDialogForTask(aAppAsyncTaskCode);
						}
					}else{
						if (pbImage!=null)
						{
							// The bar is set to 100 before it is hidden, so a later show starts
							// from a full bar unless the 10101 branch resets it.
							pbImage.setProgress(100);
							pbImage.setVisibility(View.GONE);
						}				
					}					
				break;

                case 10080: // 影像下載回傳
                    String strIndex="";
                	aErrorMsg = "";
        			boolean blnLStatus = data.getBoolean("AsyncStatus");
        			strIndex = data.getString("AsyncData");
        			boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
        			aErrorMsg = data.getString("AsyncErrMsg");
    		        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"strMsg="+aErrorMsg);
    		        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"isNoNetWork="+isNoNetWork);
    		        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"strIndex="+strIndex);
    		        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"blnLStatus="+blnLStatus);
        			// Success counts only while the viewer has a current attachment. strIndex
        			// selects the lstItemLoadImage entry, and that entry's function type picks the
        			// folder: form-fixed images live in the form-id folder, the rest in the job
        			// folder.
        			if (blnLStatus && gItemFormAttach!=null) {
        				ImageFileUtility imageUtility;
        				if (lstItemLoadImage.get(Integer.valueOf(strIndex)).getFunctionType()==ItemLoadImage.emFunctionType.isFormFixedImage) {
        					imageUtility = imageFileUtility_formfix;
        				}else{
        					imageUtility = imageFileUtility;
        				}
        				gItemFormAttach.setApp_is_download("Y");
        				// Runs before the path is built because, for an entry whose thumbnail flag
        				// is not yet "Y", setItemLoadImageListStatus rewrites att_path to the file
        				// id, which the path below then uses.
        				setItemLoadImageListStatus(strIndex,ItemLoadImage.emLoadingStatus.isLoadfinish);
                    	gsImageFilePath = imageUtility.getFolderPath() + '/' + gItemFormAttach.getAtt_path();
                        // The image is shown through an HTML page that AppUtility.getHtml builds
                        // from the local path, loaded with a placeholder base URL and about:blank
                        // as history URL.
                        webViewImage.loadDataWithBaseURL("http://noneed.url", 
                        	    AppUtility.getHtml(gsImageFilePath), 
                        	    "text/html", 
                        	    "UTF-8", 
                        	    "about:blank");
        				if (tvOriginal_g!=null) {
	                    	if (imageUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path())) {
	                    		tvOriginal_g.setVisibility(View.VISIBLE);
	                    	}                    		
                    	}
        			}else{
        		        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"strMsg="+aErrorMsg);
        				if (aErrorMsg.equalsIgnoreCase("")) {
        					aErrorMsg = getResources().getString(R.string.err_GetImage_default);
        				}        				
        			}					
					// Any non-empty message, including one delivered with a success status, shows
					// a toast and marks the entry failed.
					if (!aErrorMsg.equalsIgnoreCase("")) {
						showToast(aErrorMsg,Gravity.BOTTOM);
						setItemLoadImageListStatus(strIndex,ItemLoadImage.emLoadingStatus.isLoadFail);
					}
                break;

                // Attachment download finished; a failure without text takes the error resource of
                // tc_GetAttachFile.
                case 14502: // 附件下載回傳
        			blnLStatus = data.getBoolean("AsyncStatus");
        			data.getBoolean("AsyncNoNetwork");
        			aErrorMsg = data.getString("AsyncErrMsg");
        			String sFileID = data.getString("AsyncFileID");

        			if (!blnLStatus) {
        		        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"ErrMsg="+aErrorMsg);
        				if (aErrorMsg.equalsIgnoreCase("")) {
        					aErrorMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
        				}
        			}        			
					// Any error opens a dialog and returns, so the open and save menu appears only
					// after a download without error text.
					if (!aErrorMsg.equalsIgnoreCase("")) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), aErrorMsg, false, AlertDialogHelper.MessageType.alert);
					    return;
					}
                    
                    // The downloaded file is the one clicked, held in gItemAppFile, and the same
                    // menu appears as when the file was already cached.
                    showAttachAction(schedule_note_dynamicpage_preview.this,gItemAppFile);	
                break;

			}
		}
    };
	
    
    /** Attach file handler 
     * 
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_AttachFile = new Handler() {
		// Handles the choice from showAttachAction: 2001 carries the chosen row as JSON under
		// "data", with key "0" for open, "1" for save and the file id in showData; 2004 is cancel.
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			final Bundle b = msg.getData();
			switch (msg.what) {
				case 2001: // 選單選取資料
				        if (alertdig!=null) {
							alertdig.dismiss();
						}						
						stopThread(mThread_AttachFile);//先停止執行緒
			            mThread_AttachFile = new Thread() {
							// Open and save run off the UI thread; showMediaTypeSelect posts its
							// dialog back with runOnUiThread.
							public void run() {
								String sErrMsg = "";
								
								ItemListData aItemListData = ItemListData.convStringToItem(b.getString("data"));
								String strDataID = aItemListData.getShowData();
								if (aItemListData.getKey().equalsIgnoreCase("0")) {//開啟
									// The row's file id must equal the current file's id, so a
									// stale menu for another file gives the open error instead of
									// opening the wrong file.
									if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(),strDataID)) {
	    					            // A name with no recognised extension yields
	    					            // FT_application, for which the user first picks a media
	    					            // type instead of opening directly.
	    					            AppUtility.emFileType aFileType = getFileType(gItemAppFile.getFile_name().toLowerCase());
	    					            if (aFileType == AppUtility.emFileType.FT_application) {
	    					            	showMediaTypeSelect(schedule_note_dynamicpage_preview.this, gItemAppFile);
	    					            }else{
		    					            sErrMsg = openAttachFile(schedule_note_dynamicpage_preview.this, gItemAppFile, aFileType.getType());
	    					            }
	    					            
									}else{
										sErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
									}
								}else if (aItemListData.getKey().equalsIgnoreCase("1")) {//儲存
									// Save copies the cached file to the download folder; progress
									// returns through handler_SaveFile.
									sErrMsg = callSaveFileToSDCardDownload(gItemAppFile);
								}
								if (!isEmptyString(sErrMsg)) {
						            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);									
								}
							};
			            };
			            mThread_AttachFile.start();//啟動執行緒
					  break;		    		 		    		  		
				case 2004: // 選單取消
					if (alertdig!=null) {
			        	alertdig.dismiss();
			        }						 
		    	  break;		    		
			}
		};
	};
	
	
    @SuppressLint("HandlerLeak")
	private Handler handler_MediaType = new Handler() {
		// Second step of opening a file of unknown type: the chosen row key is a media type code,
		// turned into the MIME type passed to openAttachFile. The row's file id must still match
		// gItemAppFile.
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle b = msg.getData();
			String sErrMsg;
			switch (msg.what) {
			case 2001: // 選單選取資料
				sErrMsg = "";				
			    if (alertdig!=null) {
					alertdig.dismiss();
				}
			    
			    ItemListData aItemListData = ItemListData.convStringToItem(b.getString("data"));			    
			    String fileID = aItemListData.getShowData();
				if (gItemAppFile!=null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(),fileID)) {
					AppUtility.emMediaType aMediaType = AppUtility.emMediaType.getMediaTypeByCode(aItemListData.getKey());						    					            	
		            sErrMsg = openAttachFile(schedule_note_dynamicpage_preview.this, gItemAppFile, aMediaType.getTypeCode());
				}else{
					sErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
				}					

				if (!isEmptyString(sErrMsg)) {
		            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);			            
				}
				
				break;
			case 2004: // 選單取消
				// Cancel also clears gItemAppFile, so the next file action needs a new click.
				gItemAppFile = null;
				if (alertdig!=null) {
		        	alertdig.dismiss();
		        	}						 
		    	  break;		    		
			}
		};
	};    


    @SuppressLint("HandlerLeak")
    private Handler handler_SaveFile = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			final Bundle b = msg.getData();
			int intDialogRate = 0;
			String sErrMsg;
			switch (msg.what) {
				case 70101: // 存檔開始
						if (b.containsKey("BUNDLE_File_Dialog_Rate"))
							intDialogRate = b.getInt("BUNDLE_File_Dialog_Rate");
						
						if (rateDialog!=null) {
							rateDialog.showProgressDialog("", "File_Save_to_SDCard",getResources().getString(R.string.src_uti_msgXSLLoadWaiting),0, intDialogRate);
						}
		                   
				        break;
							
		        case 70102: // 存檔完成
						intDialogRate = 0;
						if (b.containsKey("BUNDLE_File_Dialog_Rate"))
							intDialogRate = b.getInt("BUNDLE_File_Dialog_Rate");
						
						if (rateDialog!=null) {
							rateDialog.closeRateDialog("File_Save_to_SDCard");
	                    }
						break;
				case 70103: // 存檔進度
						int intRate = 0;
						if (b.containsKey("BUNDLE_File_Dialog_Rate"))
							intRate = b.getInt("BUNDLE_File_Dialog_Rate");
						
				        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_C_BACK.intRate="+intRate);
						if (rateDialog != null && rateDialog.isRateTracking()) {
							rateDialog.setRate("File_Save_to_SDCard", intRate);
						}
	                 break;
	                 
				case 70104: // 存檔錯誤
					sErrMsg = "";
					intRate = 0;
					if (b.containsKey("BUNDLE_File_Dialog_Rate"))
						intRate = b.getInt("BUNDLE_File_Dialog_Rate");					
					if (b.containsKey("BUNDLE_File_Error_Msg"))
						sErrMsg = b.getString("BUNDLE_File_Error_Msg");

			        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_C_BACK.intRate="+intRate);
			        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_C_BACK.sErrMsg="+sErrMsg);
					if (rateDialog != null) {
						rateDialog.closeRateDialog("File_Save_to_SDCard");
					}
					// The dialog closes either way; a toast follows only when an error text came
					// with the message.
					if (!isEmptyString(sErrMsg)) {
						showToast(sErrMsg);
					}					
			}	
		};
	};
    
    /**
     * Dispatches the more-menu choice by comparing the row key with MoreActionType.name(): PDF
     * export opens the pattern picker, FormModify opens the edit page whose result returns through
     * mGetResult, and QueryDiff opens a second preview with the version list.
     */
    private Handler handler_Dialog_More = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			final Bundle b = msg.getData();
			switch (msg.what) {
				case 2001: // 選單選取資料
			        if (alertdig!=null) {
			        	alertdig.dismiss();
					}
			        
			        ItemListData aItemListData = ItemListData.convStringToItem(b.getString("data"));
			        if (aItemListData.getKey().equalsIgnoreCase(MoreActionType.PDFExport.name())) {
			        	showPdfLinkByPattern();
			        }else if (aItemListData.getKey().equalsIgnoreCase(MoreActionType.FormModify.name())){
			        	
			        	launchModifyPage(mItemDynamicForm, false);
			        	
			        } else if (aItemListData.getKey().equalsIgnoreCase(MoreActionType.QueryDiff.name())) {
			        	showPreView();
			        }					  
		    	  break;
		    	  
				case 2004: // 選單取消
					if (alertdig!=null) {
			        	alertdig.dismiss();
			        }
		    	  break;
			}
		};
	};    
	
	
	/**
	 * Row keys are positions in lstItemFormReplyLogs written by createDiffVersionDialog; parseInt
	 * turns the key back into an index, so key "2" reloads the third version.
	 */
	private Handler handler_Dialog_DiffVer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			final Bundle b = msg.getData();
			switch (msg.what) {
				case 2001: // 選單選取資料
			        if (alertdig!=null) {
			        	alertdig.dismiss();
					}						                
			        
			        ItemListData aItemListData = ItemListData.convStringToItem(b.getString("data"));
			        int intKey = Integer.parseInt(aItemListData.getKey());
			        runGetVersionData(intKey);

		    	  break;
		    	  
		        case 2004: // 選單取消
		        	
		        	  if (alertdig!=null) {
				        	alertdig.dismiss();
				        }						                		        	
		    	  break;		    		
			}
		};
	};	

	
	/**
	 * Reacts to the JobDataRefresh broadcast registered in onCreate; only the deletion extras are
	 * checked, and nothing happens before initItem has loaded a job form.
	 */
	private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
		@SuppressLint("LongLogTag")
		@Override
		public void onReceive(Context context, final Intent intent) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,"mReflushReceiver.getAction = " + intent.getAction());
		    if ("JobDataRefresh".equals(intent.getAction())) {
		    	TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
				TraceUtility.traceData(traceType,TAG, "BC_JobDataRefresh");
		    	
				if (itemJobForm != null) {
					if (intent.hasExtra("EXTRA_JOBSN")) {
						// A separator is prefixed and the job sn is searched as separator, sn,
						// separator. A list "A<sep>B<sep>" becomes "<sep>A<sep>B<sep>" and matches
						// B as a whole entry, not as part of a longer sn; the last sn matches only
						// when the list ends with a separator.
						String strJobSN = AppConfig.strDOT+intent.getExtras().getString("EXTRA_JOBSN");
						// A deleted job takes precedence: when this job is listed in
						// EXTRA_DEL_JOBSN the method returns whether or not the dialog appeared,
						// and the form deletion check is skipped.
						if (intent.hasExtra("EXTRA_DEL_JOBSN")) {
							String sJobSn = intent.getExtras().getString("EXTRA_DEL_JOBSN");
							TraceUtility.traceData(traceType, TAG,"mReflushReceiver.sJobSn="+sJobSn);
							TraceUtility.traceData(traceType, TAG,"itemJobsInfo.getJob_sn()="+itemJobForm.getJob_sn());
							if (sJobSn.contains(AppConfig.strDOT+itemJobForm.getJob_sn()+AppConfig.strDOT)) {
								// The dialog appears only when ScheduleFlowGuard says this job
								// should be checked and isSameContext holds; result 6 is set
								// before it opens.
								if (ScheduleFlowGuard.shouldCheckContext(mContext, itemJobForm.getJob_sn()) && isSameContext(mContext)) {
									// 派工已刪除
									((Activity)mContext).setResult(6);
									alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
								}
								return;
							}							
						}						
						if (strJobSN.contains(AppConfig.strDOT+itemJobForm.getJob_sn()+AppConfig.strDOT)) {
							// The form check needs both a job listed in EXTRA_JOBSN and the
							// database reporting this job's form deleted; the page then returns
							// 131.
							if (AppUtility.baseDBHelper.isAssignFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id()) && isSameContext(mContext)) {
								// 表單已刪除
								((Activity)mContext).setResult(131);
								alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.assign_form_already_delete), true, AlertDialogHelper.MessageType.alert);
							}
						}						
					}
				}				
		    }
		}
	};
	
	
	/**
	 * The right header button skips the menu and opens the PDF pattern picker directly when
	 * initData left isShowMore false.
	 */
	private View.OnClickListener objectClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
		        case R.id.include_head_bar_rlLeft:
	       	        goBack();
		    	  break;
		    	  
		    	case R.id.include_head_bar_rlRight:
					if (!isShowMore) {
						showPdfLinkByPattern();
					} else {
						createMenuDialog();
					}
			       break;
						    	  
				case R.id.schedule_note_dynamicpage_preview_btnVersionChoose:
					/** 創建版本選單 */
					createDiffVersionDialog();
					break;
			}
		}
	};

    /**
     * Test-and-set under the activity lock: the first caller gets false and raises isLoadImage,
     * and every later caller gets true.
     */
    private boolean getIsLoadImage() {
		boolean blnResult = false;
    	synchronized (this) {
    		if (isLoadImage) {
    			blnResult = true;
    		}else{
    			isLoadImage = true;
    		}
		}			
		return blnResult;
	}
	
	/**
	 * Updates the queue entry at the decimal position sIndex; entries whose thumbnail flag is
	 * already "Y" are left alone. On isLoadfinish the big photo is copied to a thumbnail, att_path
	 * becomes the file id, the view gets the small drawable and the original label follows
	 * isOriginalBigPhoto; any other status is only recorded. Example: "3" with isLoadFail and flag
	 * "N" changes only entry 3's status.
	 */
	private void setItemLoadImageListStatus(String sIndex,ItemLoadImage.emLoadingStatus emStatus)
	{
		ImageFileUtility imageUtility;
		if (lstItemLoadImage!=null) {
			// Integer.valueOf throws NumberFormatException for a non-numeric index and get throws
			// for a position outside the list; the value is the string form of a list position.
			int iIndex = Integer.valueOf(sIndex);			
			ItemFormAttach aItemFormAttach = (ItemFormAttach)lstItemLoadImage.get(iIndex).getItemAtt();
            String sFileID = "";
            if (!aItemFormAttach.getApp_is_download_tb().equalsIgnoreCase("Y")) {
            	if (emStatus==ItemLoadImage.emLoadingStatus.isLoadfinish) {
	            	if (lstItemLoadImage.get(iIndex).getFunctionType()==ItemLoadImage.emFunctionType.isFormFixedImage) {
						imageUtility = imageFileUtility_formfix;
					}else{
						imageUtility = imageFileUtility;
					}
	        		sFileID = aItemFormAttach.getFile_id();
	        		imageUtility.copyBigPhotoToSmall(sFileID);
	                aItemFormAttach.setApp_is_download_tb("Y");
	                aItemFormAttach.setAtt_path(sFileID);                        		
	        		lstItemLoadImage.get(iIndex).getView().setImageDrawable(imageUtility.getSmallDrawable(sFileID));
	                lstItemLoadImage.get(iIndex).setLoadingStatus(emStatus);
	        		boolean isOriginal = imageUtility.isOriginalBigPhoto(aItemFormAttach.getAtt_path());
					TextView tvOriginal = (TextView)lstItemLoadImage.get(iIndex).getView().getTag(R.id.tag_image_view_original);
					if (tvOriginal!=null) {
						if (isOriginal) {
							tvOriginal.setVisibility(View.VISIBLE);
						}else{
							tvOriginal.setVisibility(View.GONE);
						}
					}        		
	            }            
	            lstItemLoadImage.get(iIndex).setLoadingStatus(emStatus);
            }
		}
	}
	
	/**
	 * Only the version button is wired here; the header buttons get objectClickListener through
	 * initHeadBar in onCreate.
	 */
	private void setListener() {
		btnVersionChoose.setOnClickListener(objectClickListener);
	}
	
	/**
	 * Applies a result from the modify page: 1000 reloads the form by reply ID with an empty
	 * version time, which runGetFormChangeDetailTask turns into a full form request. A null intent
	 * is ignored, which is how procInitLoadFinish's replay does nothing when no result was parked.
	 */
	private void setResultData(int requestCode, int resultCode, Intent data) {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"setResultData");
		
		if (data == null) {
			return;
		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "setResultData.resultCode=" + resultCode);
				
		// 1000: 表單修改完成，重新取得表單資料
		if (resultCode == 1000) {
			runGetFormChangeDetailTask("");
		}
		
		// Cleared so a later procInitLoadFinish does not reload again from the same result.
		intentResult = null;
	}

	/**
	 * The right header area shows only when a reply ID exists and BUNDLE_IS_HIDE_MENU_ICON was not
	 * set; the version bar shows only with a non-empty version list. It must run after initItem,
	 * which sets strReplyID.
	 */
	private void setView() {		
		llData = (LinearLayout) findViewById(R.id.schedule_note_dynamicpage_preview_llData);
        llFormVersion = (LinearLayout) findViewById(R.id.schedule_note_dynamicpage_preview_llFormVersion);
        btnVersionChoose = (Button) findViewById(R.id.schedule_note_dynamicpage_preview_btnVersionChoose);
		
		if (strReplyID.equalsIgnoreCase("")) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setView.strReplyID1 = " + strReplyID);

			tvRight.setVisibility(View.GONE);
			rlRight.setVisibility(View.INVISIBLE);
		}else{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setView.strReplyID2 = " + strReplyID);

			tvRight.setVisibility(View.GONE);
			rlRight.setVisibility(View.VISIBLE);
		}

		ivHeadLeft.setVisibility(View.VISIBLE);
		tvLeft.setVisibility(View.INVISIBLE);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setView.isHideMenuIcon = " + isHideMenuIcon);

		if(isHideMenuIcon){
			rlRight.setVisibility(View.INVISIBLE);
		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setView.lstItemFormReplyLogs = " + ItemFormReplyLog.convListToString(lstItemFormReplyLogs));
		if (lstItemFormReplyLogs != null &&  lstItemFormReplyLogs.size() > 0) {
			llFormVersion.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Needs dynamicPreviewObject and litItemDynamicGroup from initData. Groups are built into
	 * llData in list order, then procInitLoadFinish(false) decides whether to finish now or wait
	 * for tables.
	 */
	private void showData() {
		tvHeadTitle.setText(mItemDynamicForm.getForm_name()+getResources().getString(R.string.schedule_Detail_form_preview_title));
	    dynamicPreviewObject.setInitLoadState(DynamicDataObject.emInitLoadData.initLoad);
	    
		//建立表單
    	for(int iGroupI=0;iGroupI<litItemDynamicGroup.size();iGroupI++)
    	{
    		dynamicPreviewObject.buildGroupView(litItemDynamicGroup.get(iGroupI), llData, mapObject, lstObject);		
    	}

	    llData.invalidate();
	    llData.requestLayout();

	    procInitLoadFinish(false);
	}
	
	/*
	 * showMediaTypeSelect
	 * 顯示檔案媒體類型選單
	 */
	private void showMediaTypeSelect(final Context aContext, ItemAppFile aItemAppFile)
	{
		// The media type list is built once and reused. Its showData is set to the file id of
		// the current file on each call.
		if (lstDataListItem_MediaType==null || lstDataListItem_MediaType.size()==0) {
			ItemListData aItemListData;
			for (AppUtility.emMediaType aItem : AppUtility.emMediaType.values()) {
				aItemListData = new ItemListData();
				aItemListData.setKey(aItem.getCode());
				aItemListData.setSubject(getResources().getString(aItem.getTypeName()));
				aItemListData.setShowData(aItemAppFile.getFile_id());
				lstDataListItem_MediaType.add(aItemListData);
			}
		}
		for (ItemListData aItem : lstDataListItem_MediaType) {
			aItem.setShowData(aItemAppFile.getFile_id());
		}

    	((Activity)aContext).runOnUiThread(new Runnable() {
			public void run() {
		        // The caller is the attachment worker thread, so the dialog is created on the UI
		        // thread; an open dialog blocks a second one.
		        if (alertdig!=null && alertdig.isShowing()) {
					return;
				}			
		        alertdig = new DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType,false, true, Gravity.CENTER);  
		        alertdig.show();		
			}
    	});		
	}
    
  
	/**
	 * Builds the rows as a JSON-like string for ItemListData.convStringToList. isShow is inverted,
	 * so a row is added when its condition holds: PDFExport always, FormModify when
	 * isAllowModifies, QueryDiff when the form has reply logs. Example: isAllowModifies false and
	 * two logs give rows PDFExport and QueryDiff.
	 */
	private void createMenuDialog() {
		    MoreActionType[] actions = MoreActionType.values();		    			    
		    String sDialogTitle = getResources().getString(R.string.atd_punch_action);		    
		    String sJSON = "[";
		    for (MoreActionType action : actions) {
		    	boolean isShow = false;

		    	if (action == MoreActionType.FormModify) {
		    		//修改表單
		    		isShow = isAllowModifies;
					isShow = !isShow;
				}else if (action == MoreActionType.QueryDiff) {
					// Reads mItemDynamicForm, so the menu requires a loaded form.
					isShow = (mItemDynamicForm.getItemFormReplyLog().size() > 0) ? true:false;
					isShow = !isShow;
				}

		    	if (!isShow) {
					sJSON += "{'key':'" + action.name() + "','subject':'" + getResources().getString(action.getTitleRes()) + "','is_select':false,'imageID':" + action.getIconRes() + "},";
				}
		    }
		    sJSON += "]";
	        
	        List<ItemListData> lstDataListItem = ItemListData.convStringToList(sJSON);
	        //Dialog	        
	        if(alertdig != null && alertdig.isShowing()){
		    	return;
		    }
	        alertdig =  new DialogFactory().createListDialogGravity(mContext, sDialogTitle, lstDataListItem, handler_Dialog_More,false,true,Gravity.LEFT);  
		    alertdig.show();		
	}	
	
	/**
	 * Lists every version as "reply time (user)" with its list position as key, for example key
	 * "0" and subject "<time> (<user>)" for the first log; handler_Dialog_DiffVer maps the chosen
	 * key back to runGetVersionData.
	 */
	private void createDiffVersionDialog() {	
		/** 版本日期選單標題 */
		String sTitle = getResources().getString(R.string.form_diff_version_dialog);

		/** 版本日期選單內容 */
		String sVersions = "[";
		for (int j = 0; j < lstItemFormReplyLogs.size(); j++) {
			ItemFormReplyLog aItemFormReplyLog = lstItemFormReplyLogs.get(j);
			String sItem = aItemFormReplyLog.getReply_dttm();
			String sUserTitle = aItemFormReplyLog.getReply_user();
            String sContent = sItem+" ("+sUserTitle+")";

			sVersions += "{'key':'" + j + "','subject':'" + sContent + "','is_select':false},";
		}
		sVersions += "]";

    	List<ItemListData> lstVersionListItem = ItemListData.convStringToList(sVersions);
    	if(alertdig != null && alertdig.isShowing()){
	    	return;
	    }

    	alertdig = new DialogFactory().createListDialogGravity(mContext, sTitle, lstVersionListItem, handler_Dialog_DiffVer,false,true,Gravity.LEFT);  
	    alertdig.show();		
	}

	/**
	 * Opens the edit page for the current reply with a fresh random form sn. Forms with id
	 * z_ProductSurvey, when the customized_rule permission contains custom_vedan, go to
	 * schedule_form_product_survey with its own extras; all others go to ReportFormModify with the
	 * BPM flow id and reply ID.
	 */
	private void launchModifyPage(final ItemDynamicForm mForm, boolean bNew) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"launchModifyPage()");
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String sTag = "";
		
		String sValue = getUserPermissionValue(ItemPermission.PermissionKey.customized_rule);
		if (sValue.contains("custom_vedan") && mForm.getForm_id().equalsIgnoreCase("z_ProductSurvey")) {
				bundle.putBoolean("BUNDLE_IS_NEW", bNew);
				bundle.putString("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode());
				bundle.putString("BUNDLE_FORMSN", UUID.randomUUID().toString());
				bundle.putString("BUNDLE_JOBSN", itemJobForm.getJob_sn());			
				bundle.putString("BUNDLE_FORMID",mForm.getForm_id());
				bundle.putString("BUNDLE_SERVER_REPLY_ID", strReplyID);
				bundle.putString("BUNDLE_RELATION_CUSTCODE", itemJobForm.getRelation_custcode());
				bundle.putSerializable("BUNDLE_FORM_EDIT_TYPE", schedule_form_product_survey.emFormEditType.job_optional_edit);

				sTag = schedule_form_product_survey.TAG;
				// In both branches the cache for the next level is first cleared under the target
				// tag, then the default values are stored under ReportFormModify.TAG with id
				// BUNLE_lstDefaultValue.
				appMain.removeCacheDataByType(sTag, false, iActivityLevelNext);

	            List<ItemAppTransation> lstItemAppTransation = new ArrayList<ItemAppTransation>();  
	            lstItemAppTransation.add(appMain.createTransaction("BUNLE_lstDefaultValue", ItemJobFormDefaultValue.convListToString(lstDefaultValue)));        	 
		        appMain.setCacheDataByType(ReportFormModify.TAG,lstItemAppTransation,false,iActivityLevelNext);

				bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(mContext, schedule_form_product_survey.class);
		} else {
			bundle.putBoolean("BUNDLE_IS_NEW", bNew);
			bundle.putString("BUNDLE_FORMSN", UUID.randomUUID().toString());
			bundle.putString("BUNDLE_JOBSN", itemJobForm.getJob_sn());
			bundle.putString("BUNDLE_FORMID", mForm.getForm_id());
			bundle.putInt("BUNDLE_INT_FLOWID", mForm.getBpm_flow_id());
			bundle.putString("BUNDLE_Reply_ID", strReplyID);
			bundle.putString("BUNDLE_RELATION_CUSTCODE", itemJobForm.getRelation_custcode());
			
			sTag = TAG;
			appMain.removeCacheDataByType(sTag, false, iActivityLevelNext);

            List<ItemAppTransation> lstItemAppTransation = new ArrayList<ItemAppTransation>();  
            lstItemAppTransation.add(appMain.createTransaction("BUNLE_lstDefaultValue", ItemJobFormDefaultValue.convListToString(lstDefaultValue)));        	 
	        appMain.setCacheDataByType(ReportFormModify.TAG,lstItemAppTransation,false,iActivityLevelNext);

			bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(mContext, ReportFormModify.class);
		}	
        
        // Launched through mGetResult, so a result of 1000 from the edit page reloads this
        // preview.
        mGetResult.launch(intent);		
	}

	/**
	 * Opens another instance of this page for history comparison. The form, job form, server flag
	 * "Y" and reply ID travel through the cache at the next level; the version list and
	 * BUNDLE_IS_HIDE_MENU_ICON travel as extras, so the child has no menu button.
	 */
	private void showPreView(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"showPreView()");
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String sTag = TAG;
		appMain.removeCacheDataByType(sTag, false, iActivityLevelNext);

        List<ItemAppTransation> lstItemAppTransation = new ArrayList<ItemAppTransation>();  
        lstItemAppTransation.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        lstItemAppTransation.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(itemJobForm)));
        lstItemAppTransation.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        lstItemAppTransation.add(appMain.createTransaction("BUNDLE_Reply_ID", strReplyID));
        
        appMain.setCacheDataByType(sTag,lstItemAppTransation,false,iActivityLevelNext);

		bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		String sLstItemFormReplyLogs = ItemFormReplyLog.convListToString(mItemDynamicForm.getItemFormReplyLog());
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"sLstItemFormReplyLogs: " + sLstItemFormReplyLogs);
		bundle.putString("BUNDLE_LST_ITEM_FORM_REPLY_LOGS", sLstItemFormReplyLogs);

		bundle.putBoolean("BUNDLE_IS_HIDE_MENU_ICON", true);

		intent.putExtras(bundle);
		intent.setClass(mContext, schedule_note_dynamicpage_preview.class);

		// Request 170 goes through startActivityForResult, so its result arrives at the
		// onActivityResult override, which only logs and calls super, not at mGetResult.
		startActivityForResult(intent, 170);

	}
	
    /**
     * Offers open (key "0") and save (key "1"); both rows carry the file id in showData, which
     * handler_AttachFile compares with gItemAppFile.
     */
    private void showAttachAction(Context aContext,ItemAppFile aItemAppFile)
    {
		String sTitle = getResources().getString(R.string.schedule_jobadd_attached);    
        String sJSON = "[{'key':'0','subject':'"+getResources().getString(R.string.msg_AttachFileAction_Open) +"','showData':'"+aItemAppFile.getFile_id()+"'},";
        sJSON += "{'key':'1','subject':'"+getResources().getString(R.string.msg_AttachFileAction_Save)+"','showData':'"+aItemAppFile.getFile_id()+"'}]";
        List<ItemListData> lstDataListItem = ItemListData.convStringToList(sJSON);
        //Dialog
        if(alertdig != null && alertdig.isShowing()){
	    	return;
	    }
	    alertdig = new DialogFactory().createListDialogGravity(aContext, sTitle, lstDataListItem, handler_AttachFile,false, true, Gravity.CENTER);
	    alertdig.show();		
	};    

	/**
	 * The picker gets the form attributes, or null with no form; the chosen pattern is passed with
	 * the form id and reply ID to showPdfLink.
	 */
	private void showPdfLinkByPattern() {
		ExportPatternDialog.showPatternSelect(mContext, mItemDynamicForm != null ? mItemDynamicForm.getItemFormAttrs() : null, new ExportPatternDialog.OnPatternSelectListener() {
			@Override
			public void onSelected(String sPattern) {
				showPdfLink(schedule_note_dynamicpage_preview.this, mItemDynamicForm.getForm_id(), strReplyID, sPattern);
			}
		});
	}

	/**
	 * Makes sure the file sits in the attachment cache before offering actions, trying in order:
	 * already cached, copy from the source path, copy from the app cache path, download from
	 * att_url. A successful copy or cache hit opens the action menu at once; a download returns
	 * early and the 14502 reply opens it later.
	 */
	private void callFileProcess(ItemAppFile aItemAppFile) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callFileProcess");
		String sErrMsg;
		if (aItemAppFile != null) {
			boolean isReady;
			if (ImageFileUtility.isAttachCacheExists(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name())) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callFileProcess-\u6a94\u6848\u5b58\u5728\u66ab\u5b58\u5340\u4e2d\uff0c\u76f4\u63a5\u958b\u555f\u8655\u7406\u9078\u9805");
				isReady = true;
			} else if (!isEmptyString(aItemAppFile.getFile_source_path()) && ImageFileUtility.fileExists(aItemAppFile.getFile_source_path())) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callFileProcess-\u6709\u539f\u59cb\u8def\u5f91\uff0c\u4e14\u6a94\u6848\u5b58\u5728\uff0c\u8907\u88fd\u6a94\u6848\u5230\u5feb\u53d6\u4f4d\u7f6e\uff0c\u76f4\u63a5\u958b\u555f\u8655\u7406\u9078\u9805");
				isReady = callCopyAttachToCache(this, aItemAppFile, aItemAppFile.getFile_source_path());
			} else if (!isEmptyString(aItemAppFile.getFile_cache_path()) && ImageFileUtility.fileExists(aItemAppFile.getFile_cache_path())) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callFileProcess-\u6709APP\u7aef\u66ab\u5b58\u4f4d\u7f6e\uff0c\u4e14\u6a94\u6848\u5b58\u5728\uff0c\u8907\u88fd\u6a94\u6848\u5230\u5feb\u53d6\u4f4d\u7f6e\uff0c\u76f4\u63a5\u958b\u555f\u8655\u7406\u9078\u9805");
				isReady = callCopyAttachToCache(this, aItemAppFile, aItemAppFile.getFile_cache_path());
			} else {
				// Only the download path leaves without a message; with no URL the file is not
				// ready and the processing error is shown.
				if (!isEmptyString(aItemAppFile.getAtt_url())) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callFileProcess-\u6a94\u6848\u4e0d\u5b58\u5728\u5feb\u53d6\u5340\u4e2d\uff0c\u4f46\u6709\u7db2\u8def\u4f4d\u7f6e\uff0c\u547c\u53eb\u4e0b\u8f09\u8655\u7406");
					callDownloadAttach(aItemAppFile);
					return;
				}
				isReady = false;
			}
			if (isReady) {
				showAttachAction(this, aItemAppFile);
				sErrMsg = "";
			} else {
				sErrMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
			}
		} else {
			sErrMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
		}
		if (!isEmptyString(sErrMsg)) {
			showToast(sErrMsg);
		}
	}

	/**
	 * Copies into the cache only if the source still exists; the result is whatever
	 * copyFileToAttachCache reports.
	 */
	private boolean callCopyAttachToCache(Context aContext, ItemAppFile aItemAppFile, String sSourcePath) {
		if (ImageFileUtility.fileExists(sSourcePath)) {
			return imageFileUtility.copyFileToAttachCache(aContext, aItemAppFile.getFile_id(), aItemAppFile.getFile_name(), sSourcePath);
		}
		return false;
	}

	/**
	 * Parameters are the attachment URL, the file id and the target cache path; the rate dialog
	 * type makes progress arrive as 10101, 10103 and 10102 messages with the attachment task code.
	 */
	private void callDownloadAttach(ItemAppFile aItemAppFile) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
		String[] aParams = {aItemAppFile.getAtt_url(), aItemAppFile.getFile_id(), ImageFileUtility.getAttachCacheFilePath(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name())};
		getAttachFileTask = appAsyncTask_img.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
		getAttachFileTask.execute(aParams);
	}

	/**
	 * Saves the cached copy to the download folder. Status "-1" returns its message for the caller
	 * to show, "0" shows its message in an info dialog, and any other or null status returns an
	 * empty string.
	 */
	private String callSaveFileToSDCardDownload(ItemAppFile aItemAppFile) {
		ItemAppStatus aItemAppStatus = saveFileToSDCardDownload(this, ImageFileUtility.getAttachCacheFilePath(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name()), aItemAppFile.getFile_name(), handler_SaveFile);
		if (aItemAppStatus != null) {
			if (aItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
				return aItemAppStatus.getMsg();
			}
			if (aItemAppStatus.getStatus().equalsIgnoreCase("0")) {
				alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), aItemAppStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
			}
		}
		return "";
	}

	/**
	 * Type from the last extension. "Report.PDF" gives ".pdf" for the lookup; a name with no dot,
	 * or whose only dot is the first character such as ".profile", gives FT_application.
	 */
	private AppUtility.emFileType getFileType(String sFileName) {
		AppUtility.emFileType aFileType = AppUtility.emFileType.FT_application;
		if (!isEmptyString(sFileName)) {
			int iDot = sFileName.lastIndexOf(".");
			if (iDot > 0) {
				return AppUtility.emFileType.getFileTypeByCode(sFileName.substring(iDot).toLowerCase());
			}
		}
		return aFileType;
	}

	/**
	 * Opens the cached copy with ACTION_VIEW. Returns an empty string when an activity was
	 * started, the not-exist text when the cache file is missing, the no-app text when nothing
	 * handles the intent, and the open error plus the exception message for any other failure.
	 */
	private String openAttachFile(Context aContext, ItemAppFile aItemAppFile, String sMimeType) {
		String sErrMsg;
		try {
			String sFilePath = ImageFileUtility.getAttachCacheFilePath(aContext, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
			String sLowerPath = sFilePath.toLowerCase();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File aFile = new File(sFilePath);
			if (aFile.exists()) {
				Uri aUri;
				// From Android 7.0 a content URI from FileProvider is used with a read grant;
				// earlier versions get a plain file URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					aUri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", aFile);
				} else {
					aUri = Uri.fromFile(aFile);
				}
				// An empty MIME type is derived from the cache path's extension.
				intent.setDataAndType(aUri, isEmptyString(sMimeType) ? getFileType(sLowerPath).getType() : sMimeType);
				startActivity(intent);
				return "";
			}
			return aContext.getString(R.string.err_msg_FileAttachNotExist);
		} catch (ActivityNotFoundException e) {
			sErrMsg = aContext.getString(R.string.err_msg_FileAttachNoApp);
		} catch (Exception e) {
			sErrMsg = aContext.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
		}
		return sErrMsg;
	}

	/**
	 * Replaces the form, job form and groups, clears the table and object maps and the views, then
	 * runs initData again; with isInitGetVersionPage already set it takes the rendering branch.
	 */
	private void updatePreView(ItemDynamicForm mItemDynamicForm, ItemJobForm itemJobForm, String sReplyID, List<ItemDynamicGroup> litItemDynamicGroup) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "updatePreView()");
		this.mItemDynamicForm = mItemDynamicForm;
		this.itemJobForm = itemJobForm;
		this.litItemDynamicGroup = litItemDynamicGroup;
		mapTable.clear();
		mapObject.clear();
		llData.removeAllViews();
		initData();
	}
    
    /**
     * First pass with a version list only starts the fetch of version 0; otherwise it fixes the
     * version label, works out menu and edit rights, merges default and saved values and builds
     * the form. The cache cleanup at the end runs on both paths.
     */
    private void initData()
    {
    	//資料處理
		if (lstItemFormReplyLogs != null && !isInitGetVersionPage) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initData1");
			isInitGetVersionPage = true;
			runGetVersionData(0);
		}else{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initData2");
			if (mItemDynamicForm != null) {
				// The version bar is visible only with a non-empty list (see setView), so index 0
				// exists here; the label is filled only when empty, keeping a version chosen in
				// the dialog.
				if (llFormVersion.getVisibility() == View.VISIBLE && isEmptyString(btnVersionChoose.getText().toString())) {
					ItemFormReplyLog aItemFormReplyLog = lstItemFormReplyLogs.get(0);
					String sItem = aItemFormReplyLog.getReply_dttm();
					String sUserTitle = aItemFormReplyLog.getReply_user();
		            String sContent = sItem+" ("+sUserTitle+")";
		            btnVersionChoose.setText(sContent);
				}

				// Attribute ids map to their values; a repeated id keeps its last value.
				List<ItemFormAttrs> itemFormAttrs = mItemDynamicForm.getItemFormAttrs();
				Map<String, String> mapAttr = new HashMap<>();
				for (ItemFormAttrs attr : itemFormAttrs) {
					mapAttr.put(attr.getAttr_id(), attr.getAttr_value());
				}

				boolean isExistForm = AppUtility.baseDBHelper.isFormExist(null, mItemDynamicForm.getForm_id());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemDynamicForm.getForm_id(): " + mItemDynamicForm.getForm_id());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistForm: " + isExistForm);

				String sEnablePages = Arrays.toString(EnableEditingPrevPage.values());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sEnablePages: " + sEnablePages);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sPrev2PageName: " + sPrev2PageName);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sPrev1PageName: " + sPrev1PageName);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sPrevManagePage: " + sPrevManagePage);

				boolean isMeetEnablePages = false;
				// Both previous page names must be non-empty and found in the enum text, the page
				// must not be an equipment query, and a manage page name must be empty or not in
				// that text. Example: prev1 "schedule_detail", prev2 "schedule_detail_form_list",
				// no manage page, not a query gives true.
				if ((!isEmptyString(sPrev1PageName) && sEnablePages.contains(sPrev1PageName)) && (!isEmptyString(sPrev2PageName) && sEnablePages.contains(sPrev2PageName)) && !isEquQuery) {
					if (isEmptyString(sPrevManagePage) || (!isEmptyString(sPrevManagePage) && !sEnablePages.contains(sPrevManagePage))) {
						isMeetEnablePages = true;
					}
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isMeetEnablePages: " + isMeetEnablePages);

				// The forced flags bypass the page and attribute checks, but modify still needs
				// the form to exist locally.
				if (isForceShowMore) {
					isShowMore = true;
					isAllowModifies = isForceAllowModify && isExistForm;
				} else {
					// Full edit needs a local form, attribute app_editable equal to "Y" and a
					// matching page chain; without app_editable a local form with history and a
					// matching chain still shows the menu, just without modify.
					if ((isExistForm) && (mapAttr.containsKey(DynamicDataObject.FormAttrs.app_editable.getCode())) && (Objects.equals(mapAttr.get(DynamicDataObject.FormAttrs.app_editable.getCode()), "Y")) && isMeetEnablePages) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "app_editable: Y");
						isShowMore = true;
						isAllowModifies = true;
					} else if ((isExistForm) && (mItemDynamicForm.getItemFormReplyLog().size() > 0) & (isMeetEnablePages)) {
						isShowMore = true;
					} else {
						// No menu: the right header button shows the PDF icon and opens the
						// pattern picker directly.
						ivHeadRight.setImageResource(R.drawable.pdf_link);
					}
				}
			}

			// Rebuilds lstDefaultValue: start from the job form's defaults, overwrite each one
			// whose item id (case-insensitive) and row sn match a saved value, and add saved
			// values that have no default.
			if (itemJobForm!=null) {
	    		//預設值
	    		lstDefaultValue.clear();
	    		List<ItemJobFormDefaultValue> default_value = itemJobForm.getDefault_value();
		        for (ItemJobFormDefaultValue aDefaultValue : default_value) {
		        	lstDefaultValue.add(aDefaultValue);
				}
	    		//原值
	    		lstPreValue.clear();
	    		List<ItemJobFormValue> app_value=itemJobForm.getApp_value();
		        for (ItemJobFormValue aPreValue : app_value) {
		        	lstPreValue.add(aPreValue);

		        	boolean blnFind = false;
		            // The search does not stop at the first match, so every default with the same
		            // item id and row sn takes the saved value.
		            for (ItemJobFormDefaultValue aDefaultValue : lstDefaultValue) {
		            	if (aPreValue.getItem_id().equalsIgnoreCase(aDefaultValue.getItem_id()) && aPreValue.getRow_sn()==aDefaultValue.getRow_sn()) {
		            		aDefaultValue.setItem_value(aPreValue.getItem_value());            		
		            		aDefaultValue.setItem_source(aPreValue.getItem_source());
		            		aDefaultValue.setIsAppValue(true);
		            		blnFind = true;
						}
					}
		            //寫入項目不存在
		            if (!blnFind) {
		        		ItemJobFormDefaultValue itemJobFormDefaultValue = new ItemJobFormDefaultValue();
		        		itemJobFormDefaultValue.setItem_id(aPreValue.getItem_id());
		        		itemJobFormDefaultValue.setItem_type(aPreValue.getItem_type());
		        		itemJobFormDefaultValue.setItem_value(aPreValue.getItem_value());
		        		itemJobFormDefaultValue.setItem_source(aPreValue.getItem_source());
		        		itemJobFormDefaultValue.setRow_sn(aPreValue.getRow_sn());
		        		itemJobFormDefaultValue.setIs_readonly("N");
		        		itemJobFormDefaultValue.setIsAppValue(true);		        		
		        		lstDefaultValue.add(itemJobFormDefaultValue);
					}
				}
		        
		        //若先前有寫入資料，只保留寫入的值
		        if (app_value.size()>0) {
		        	List<ItemJobFormDefaultValue> lstTmpDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
		            for (ItemJobFormDefaultValue aDefaultValue : lstDefaultValue) {
		            	if (aDefaultValue.getIsAppValue()) {
		            		lstTmpDefaultValue.add(aDefaultValue);
						}
					}
		            lstDefaultValue=lstTmpDefaultValue;
				}        
		        
		        // Hands back the same list read above; its entries may now hold saved values,
		        // because lstDefaultValue shared those objects during the merge.
		        itemJobForm.setDefault_value(default_value);
		        // A new builder every time, bound to the merged values and the shared mapTable,
		        // with this page's listener for image, file and table callbacks.
		        dynamicPreviewObject = new DynamicFormBuilder(mContext, lstDefaultValue,mapTable);
		        dynamicPreviewObject.setCallback(dynamicDataObjectListener);
		        
		        showData();
		        
			}
		}			
		
		clearSystemReleaseCache();
    }
	
    /**
     * Runs on the worker thread started in onCreate. It reads the transactions cached under TAG at
     * iActivityLevel and fills the fields by id; a BUNDLE_JobForm entry is required, since the
     * folder setup below reads the job sn and form id.
     */
    @SuppressWarnings("unchecked")
    private void initItem(){
		List<?> listCache = appMain.getCacheDataByType(TAG, false, iActivityLevel);
		List<ItemAppTransation> cacheList = (List<ItemAppTransation>) listCache;
		for(ItemAppTransation tempTrans : cacheList){
			if(tempTrans.getTid().equalsIgnoreCase(BUNDLE_FORM)){
				mItemDynamicForm = ItemDynamicForm.convStringToItem(tempTrans.getTdata());
				ExportPatternDialog.loadItemFormAttrs(mItemDynamicForm);
				litItemDynamicGroup = mItemDynamicForm.getGroups();
      		}else if(tempTrans.getTid().equalsIgnoreCase(BUNDLE_JobForm)){
				itemJobForm = ItemJobForm.convStringToItem(tempTrans.getTdata());
      		} else if (tempTrans.getTid().equalsIgnoreCase(BUNDLE_FormImageData)) {
				String sItemFormAttach = tempTrans.getTdata();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sItemFormAttach = " + sItemFormAttach);
				mapFormAttach = ItemFormAttach.convStringToMap(sItemFormAttach);
      		} else if (tempTrans.getTid().equalsIgnoreCase(BUNDLE_IsGetFromServer)) {
				isGetImageFromServer = tempTrans.getTdata().equalsIgnoreCase("Y");
      		} else if (tempTrans.getTid().equalsIgnoreCase(BUNDLE_Reply_ID)) {
				strReplyID = tempTrans.getTdata();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strReplyID = " + strReplyID);
      		}else if (tempTrans.getTid().equalsIgnoreCase(BUNDLE_ItemAppFile)) {
				String sItemAppFile = tempTrans.getTdata();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sItemAppFile = " + sItemAppFile);
				mapItemAppFile= ItemAppFile.convStringToMap(sItemAppFile);
      		}
		}
		//取得表單影像之圖檔資料
		if (isGetImageFromServer) {
			imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Cache.name(), itemJobForm.getJob_sn());
			imageFileUtility_formfix = new ImageFileUtility(this, AppConfig.ImgActionType.img_Cache.name(), itemJobForm.getForm_id());
		}else{
			imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), itemJobForm.getJob_sn());
			imageFileUtility_formfix = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), itemJobForm.getForm_id());
		}
		
    }
    
    /**
     * Only the recovery flag is restored; the form itself is always reloaded from the application
     * cache.
     */
    private void getCacheData(Bundle savedInstanceState)
	{	
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"getCacheData");
	    if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
	    {
	    	isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");                	
             TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"BUNDLE_IsSysDestroy = " + isSysRecovery);
	    }
	}
    
    
	/**
	 * Clears the recovery flag and asks appMain to drop this page's cached inputs at its level,
	 * after initData has used them.
	 */
	private void clearSystemReleaseCache(){
		isSysRecovery = false;
		appMain.removeCacheDataByType(TAG,true,iActivityLevel);
	}
	
	private void saveCacheWhenSystemRelease(){
	}
	
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}
	
	/**
	 * Receives results of startActivityForResult, such as the comparison preview opened with
	 * request 170; it logs and defers to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data)
	{
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType,"Mds-"+getLocalClassName()+"-onActivityResult","onActivityResult");
			TraceUtility.traceData(traceType,TAG+".onActivityResult.requestCode",String.valueOf(requestCode));
		TraceUtility.traceData(traceType,TAG+".onActivityResult.resultCode",String.valueOf(resultCode));

		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	/**
	 * Registered as a field initializer because registerForActivityResult must be called before
	 * the activity reaches STARTED; only result 1000 is acted on.
	 */
	ActivityResultLauncher<Intent> mGetResult  = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
			TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
        	TraceUtility.traceData(traceType, TAG, "mGetResult.onActivityResult");
        	
        	int resultCode = result.getResultCode();
        	Intent data = result.getData();
        	TraceUtility.traceData(traceType, TAG, "mGetResult.resultCode=" + resultCode);
        	TraceUtility.traceData(traceType, TAG, "mGetResult.data=" + (data == null ? "" : (data.getExtras() == null ? "" : data.getExtras().toString())));
        	TraceUtility.traceData(traceType, TAG, "mGetResult.isSysRecovery=" + isSysRecovery);
								
			switch (resultCode) {
			case 1000: // 表單修改完成
				
				// A null intent would make setResultData ignore the result, so an empty one takes
				// its place.
				if (data == null) data = new Intent();

				// 170: 表單預覽頁的請求碼
				if (isSysRecovery) {
					iRequestCode = 170;
					iResultCode = resultCode;
					intentResult = data;
					return;
				}
				
				setResultData(170, resultCode, data);	
			break;
		}
    	}
    });	

	/**
	 * Back always goes through goBack and reports the event as handled.
	 */
	@Override
	protected boolean handleBackPressed() {
		goBack();
		return true;
	}	
	
	/**
	 * Finishes with result code 2 regardless of what happened on this page.
	 */
	public void goBack(){
		hideSoftInputWindow();
		
		setResult(2);
		finish();
	}
	
	@Override
	public AlertDialogHelper getAlertDialogHelper(){
		return alertDialogHelper;
	}
	
	/**
	 * View setup and extras run first on the UI thread; cache loading and loader creation run on a
	 * worker thread, and the rest of the setup is posted back to the UI thread in order setView,
	 * setListener, initData, closeLoading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		setContentView(R.layout.schedule_note_dynamicpage_preview);
		mContext = this;
		initHeadBar(objectClickListener, R.string.schedule_Detail_form_title, true,true);
		this.intent = this.getIntent();
		this.bundle = this.getIntent().getExtras();	
		// Form data replies reach handler; image and attachment traffic uses the separate
		// appAsyncTask_img with handler_img.
		appAsyncTask = new AppAsyncTask(this,handler);
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
	    }
		if (bundle != null) {
			if (bundle.containsKey("BUNDLE_PREV_MANAGE_PAGE_NAME"))
				sPrevManagePage = bundle.getString("BUNDLE_PREV_MANAGE_PAGE_NAME");
			if (bundle.containsKey("BUNDLE_PREV2_PAGE_NAME"))
				sPrev2PageName = bundle.getString("BUNDLE_PREV2_PAGE_NAME");
			if (bundle.containsKey("BUNDLE_PREV1_PAGE_NAME"))
				sPrev1PageName = bundle.getString("BUNDLE_PREV1_PAGE_NAME");
			if (bundle.containsKey("BUNDLE_IS_EQU_QUERY"))
				isEquQuery = bundle.getBoolean("BUNDLE_IS_EQU_QUERY");
			if (bundle.containsKey(BUNDLE_IS_HIDE_MENU_ICON))
				isHideMenuIcon = bundle.getBoolean(BUNDLE_IS_HIDE_MENU_ICON);
			if (bundle.containsKey(BUNDLE_FORCE_SHOW_MORE))
				isForceShowMore = bundle.getBoolean(BUNDLE_FORCE_SHOW_MORE);
			if (bundle.containsKey(BUNDLE_FORCE_ALLOW_MODIFY))
				isForceAllowModify = bundle.getBoolean(BUNDLE_FORCE_ALLOW_MODIFY);
			if (bundle.containsKey(BUNDLE_LST_ITEM_FORM_REPLY_LOGS))
				lstItemFormReplyLogs = ItemFormReplyLog.convStringToList(bundle.getString(BUNDLE_LST_ITEM_FORM_REPLY_LOGS));
		}
		appAsyncTask_img = new AppAsyncTask(mContext,handler_img);
		alertDialogHelper = new AlertDialogHelper(this);
		rateDialog = new ProgressDialogHelper(this);
		
        IntentFilter filter = new IntentFilter();   
        filter.addAction("JobDataRefresh");
		// Android 13 and later require an export flag when registering; the receiver is registered
		// as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReflushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReflushReceiver, filter);
		}
        
  	    mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		
		service = Executors.newFixedThreadPool(3);  
		
		showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
		
		// initItem and the loader must both exist before initData, because procInitLoadFinish
		// starts image processing through imageAttachRunner.
		new Thread() {
			public void run() {
				initItem();

				imageAttachRunner = new RelateImageLoader(schedule_note_dynamicpage_preview.TAG,
						new ImageHostDelegate(schedule_note_dynamicpage_preview.this),
						service,
						null);

				((Activity)mContext).runOnUiThread(new Runnable() {
					public void run() {
						setView();
						setListener();
						initData();
						closeLoading();
					}
				});
			}
		}.start();
	}
	
	/**
	 * Stops the image pool, unregisters the refresh receiver and releases the image task factory
	 * before the base class tears down.
	 */
	@Override
	public void onDestroy() {
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType,"Mds-"+getLocalClassName()+"-onDestroy","onDestroy");

		if(service!=null){
			service.shutdownNow();
			service = null;
			mainHandler = null;
		}
		unregisterReceiver(mReflushReceiver);
		appAsyncTask_img.setRelease();
	    super.onDestroy();
	}
	
	/**
	 * 7001 follows a save-attachment request and 7000 a save-image request; both collect denied
	 * WRITE_EXTERNAL_STORAGE entries into a separator-joined string and either continue the save
	 * or show the permission dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		boolean isDialog = false;
		String sNotGrantPermission = "";
		switch (requestCode) {
			case 7001: // 儲存附件檔的權限請求
				if (permissions != null && grantResults != null) {
		            for(int i=0;i<permissions.length;i++) {
		                String permission = permissions[i];
		                int grantResult = grantResults[i];
		                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		                    if (grantResult != PackageManager.PERMISSION_GRANTED)
		                    {
		                    	sNotGrantPermission += (sNotGrantPermission.equalsIgnoreCase("")?"":AppConfig.strDOT)+permissions[i];
		                    }
		                }
		                // shouldShowRequestPermissionRationale is false both for granted
		                // permissions and for denials where the system will not ask again, so
		                // isDialog is true in either case.
		                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
		                	isDialog = true;
		                }
		            }
				}
	            // An empty permissions array is handled as a denial of the storage permission with
	            // isDialog set.
	            if (permissions != null && permissions.length == 0) {
	            	isDialog = true;  
	            	sNotGrantPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				}
	            if (sNotGrantPermission.equalsIgnoreCase("")) {
					String aErrMsg = callSaveFileToSDCardDownload(gItemAppFile);
					if (!isEmptyString(aErrMsg)) {
	                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), aErrMsg, false, AlertDialogHelper.MessageType.alert);			                    
					}					
				}else{
		            alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), sNotGrantPermission, false, isDialog);
				}				
			break;
			
			case 7000: // 儲存影像的權限請求
				if (permissions != null && grantResults != null) {
		            for(int i=0;i<permissions.length;i++) {
		                String permission = permissions[i];
		                int grantResult = grantResults[i];
		                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		                    if (grantResult != PackageManager.PERMISSION_GRANTED)
		                    {
		                    	sNotGrantPermission += (sNotGrantPermission.equalsIgnoreCase("")?"":AppConfig.strDOT)+permissions[i];
		                    }
		                }
		                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
		                	isDialog = true;
		                }
		            }
				}		            
	            if (permissions != null && permissions.length == 0) {
	            	isDialog = true;  
	            	sNotGrantPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				}
	            if (sNotGrantPermission.equalsIgnoreCase("")) {
					saveImageToSDCard(this, gsImageFilePath);
				}else{
		            alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), sNotGrantPermission, false, isDialog);
				}
			break;
						
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	
	
	@Override
	public boolean isImageShow() {
		return isImageShow;
	}
	
	@Override
	public void setImageShow(boolean isImageShow) {
		this.isImageShow = isImageShow;
	}
	/**
	 * No table attachment map is offered to the loader from this page.
	 */
	@Override
	public Map<String, List<ItemFormAttach>> getMapTableAttach() {
		return null;
	}
	@Override
	public int getImageErrorCount() {
		return iErrCount;
	}
	@Override
	public int getImageErrorCountMax() {
		return iErrCountMax;
	}
	@Override
	public void increaseImageErrorCount() {
		iErrCount++;
	}
	/**
	 * Lets the loader reset the counter that getImageErrorCount reports.
	 */
	public void setImageErrorCount(int iErrCount) {
		this.iErrCount = iErrCount;
	}	
	public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
		this.lstItemLoadImage = lstItemLoadImage;
	}	
	@Override
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public Dialog getDialog() {
		return this.dialog;
	}
	
	@Override
	public void setGItemFormAttach(ItemFormAttach gItemFormAttach) {
		this.gItemFormAttach = gItemFormAttach;
	}
	
	public ItemFormAttach getGItemFormAttach() {
		return this.gItemFormAttach;
	}	
	@Override
	public void setGsImageFilePath(String gsImageFilePath) {
		this.gsImageFilePath = gsImageFilePath;
	}
	@Override
	public String getGsImageFilePath() {
		return this.gsImageFilePath;
	}	
	
	@Override
	public void hideSoftInputWindowRunner(Context context,View v) {
		hideSoftInputWindow(mContext, v);	
	}
	public Context getUiContext() {
		return this;
	}
	/**
	 * Null after onDestroy, since the field is cleared there.
	 */
	@Override
	public Handler getMainHandler() {
		return mainHandler;
	}
	@Override
	public Context getAppContext() {
		return getApplicationContext();
	}
	
	@Override
	public List<ItemLoadImage> getLstItemLoadImage() {
		return lstItemLoadImage;
	}
	
	@Override
	public void setImageViewPhoto(ImageView iv) {
	}
	
	@Override
	public void setTvOriginalG(TextView tv) {
		tvOriginal_g = tv;
	}
	
	@Override
	public TextView getTvOriginalG() {
		return this.tvOriginal_g;
	}
	
	@Override
	public void setWebViewImage(WebView wv) {
		this.webViewImage=wv;
	}
	
	@Override
	public WebView getWebViewImage() {
		return this.webViewImage;
	}	
	
	@Override
	public void getImageRunner(String sUrlImage,String sFilePathName,String sIndex){
		getImage(sUrlImage, sFilePathName,sIndex);
	}	
	
	/**
	 * The job form serves as the attachment context for the loader.
	 */
	@Override
	public IAttachFormInfo getAttachFormInfo() {
		return this.itemJobForm;
	}

	@Override
	public AppMain getAppMain() {
		return (AppMain)this.getApplicationContext();
	}

	@Override
	public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
	}

	@Override
	public void setDataUpdate(boolean isUpdate) {
	}
	
	@Override
	public ImageFileUtility getImageFileUtilityFormFix() {
		return imageFileUtility_formfix;
	}
	
	/**
	 * Each call builds a new list from the map values, so changes to the returned list do not
	 * reach mapFormAttach.
	 */
	@Override
	public List<ItemFormAttach> getAttachList() {
		lstFormAttach = new ArrayList<>(mapFormAttach.values());
		return lstFormAttach;
	}
	
	
	@Override
	public List<String> getLstDelFile() {
		return null;
	}
	

	/*---------------------------------------onResume START-----------------------------------------*/
	@Override
	public void onResume() {
        // Each resume checks whether the job still exists, when ScheduleFlowGuard asks for it
        // (result 6), and whether the form was deleted (result 131), before the base resume runs.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"onResume");
		if (itemJobForm!=null) {
			//判斷派工是否存在
			if (ScheduleFlowGuard.shouldCheckContext(mContext, itemJobForm.getJob_sn())) {
				if (!isEmptyString(itemJobForm.getJob_sn()) && !AppUtility.baseDBHelper.isJobExist(itemJobForm.getJob_sn())) {
					setResult(6);
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
				}				
			}			
			if (AppUtility.baseDBHelper.isAssignFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id())) {
				//顯示表單已刪除Dialog
				setResult(131);
				alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.assign_form_already_delete), true, AlertDialogHelper.MessageType.alert);				
			}
		}	
		super.onResume();		
	}
	/*---------------------------------------onResume END-------------------------------------------*/

	

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Writes BUNDLE_IsSysDestroy so a recreated activity sets isSysRecovery in getCacheData.
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType,TAG+".onSaveInstanceState","onSaveInstanceState");

		saveCacheWhenSystemRelease();
		savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);
		super.onSaveInstanceState(savedInstanceState);
	}	

	
	

	/*----------------------------------------Function BEGIN-----------------------------------------------*/	
	synchronized void procInitLoadFinish(boolean isTable)
	{
		// Synchronized because table callbacks may call it alongside showData's call. Init
		// finishes when no tables are loading, either right after showData (isTable false) or on
		// the table callback that finds none left while the state is waitTable; finishing starts
		// image processing and replays any parked result. Otherwise showData's call sets
		// waitTable.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"procInitLoadFinish.setResultData");
		//初期化載入完成
		if ((isTable && !dynamicPreviewObject.hasLoadingTables() && dynamicPreviewObject.getInitLoadState()==DynamicDataObject.emInitLoadData.waitTable)
			||
			(!isTable && ! dynamicPreviewObject.hasLoadingTables()))
		{
			// Images start only after the whole form, tables included, has been built, so every
			// queued view is in lstItemLoadImage.
			imageAttachRunner.startImageProcess();
			dynamicPreviewObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
			((Activity)mContext).runOnUiThread(new Runnable(){ 
	            public void run() {
            		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"procInitLoadFinish.setResultData");
            		setResultData(iRequestCode, iResultCode, intentResult);
	            }
			});
		}else{
			// A table callback that still finds tables loading changes nothing; the last one
			// finishes.
			if (!isTable) {
				dynamicPreviewObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
			}
		}					
	}
	
	
	/**
	 * DynamicDataListener
	 */
    private DynamicDataObject.DynamicDataListener dynamicDataObjectListener= new DynamicDataObject.DynamicDataListener()
    {
		// Callbacks from DynamicFormBuilder. Editing hooks such as formulas, table edits and
		// signatures do nothing here, while image, file and table-load hooks fill in attachment
		// views.
		@Override
		public void runForumla_afterTextChanged(View rView, Editable s, boolean isTable) {
		}
		@Override
		public void onTableLoadDataFinish(String tagTable) {
			// Each finished table asks procInitLoadFinish whether the form is now complete.
			procInitLoadFinish(true);		
		}
		@Override
		public void runForumla_onFocusChange(View rView, boolean hasFocus){
		}
		@Override
		public void calcHours(View rView, boolean isHidden) {
		}
		@Override
		public void setMapTableOnChange(HashMap<String, ItemDynamicTable> mapCurrentTable,
										HashMap<String, TableLayout> mapTableLayout, HashMap<String, String> mapTableRowExpend) {
		}
		@Override
		public void setTableEdit(ItemDynamicTableRow itemDynamicTableRow, ItemDynamicSections itemDynamicSections,
				TableLayout tableLayout, TableRow tableRow, HashMap<String, ItemDynamicTable> mapTable,
				boolean resetCount, String tableSn, int iSum) {
		}
		// Sets up a layout-fixed image whose file id sits in tag_fixed_img_file_id. A file already
		// in the form-id folder is shown at once; otherwise a load entry is queued, and both cases
		// attach a record to the view for the viewer.
		@Override
		public void showFixedImage(ImageView imageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"imageView is null = " + (imageView==null?true:false));
			if (imageView != null) {
				String aFileID = (String) imageView.getTag(R.id.tag_fixed_img_file_id);
				if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
					String sFilePathName = imageFileUtility_formfix.getFolderPath() + "/" + aFileID;
					ItemFormAttach aItemFormAttach = new ItemFormAttach();
     	        	aItemFormAttach.setFile_id(aFileID);
     	        	aItemFormAttach.setForm_sn(itemJobForm.getJob_sn());
     	        	aItemFormAttach.setForm_id(itemJobForm.getForm_id());
     	        	aItemFormAttach.setReply_user_id("");
     	        	aItemFormAttach.setAtt_path(aFileID);
     	        	aItemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
     	        	aItemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getAttachThumbnailUrl(aFileID));
     	        	aItemFormAttach.setAtt_desc("");
     	        	aItemFormAttach.setApp_is_download("N");
     	        	aItemFormAttach.setApp_is_download_tb("N");
     	        	aItemFormAttach.setApp_is_upload("Y");  
     	        	aItemFormAttach.setApp_sourcepath("");
					if (ImageFileUtility.fileExists(sFilePathName)) {
						imageView.setImageDrawable(imageFileUtility_formfix.getSmallDrawable(aFileID));
						aItemFormAttach.setApp_is_download("Y");
						aItemFormAttach.setApp_is_download_tb("Y");				
					}else {
						ItemLoadImage aItemLoadImage = new ItemLoadImage();
						aItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
						aItemLoadImage.setItemAtt(aItemFormAttach);
						aItemLoadImage.setView(imageView);	
						
						try {
							Drawable aDrawable = mContext.getResources().getDrawable(R.drawable.loadingimg);
							aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
						} catch (OutOfMemoryError e) {
							Drawable aDrawable = mContext.getResources().getDrawable(R.drawable.loadfail);
							aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);				
						}
						
						
						// The tag holds the list size before the add, which is the position the
						// new entry takes.
						imageView.setTag(R.id.tag_img_load_id,String.valueOf(lstItemLoadImage.size()));   	        	
						lstItemLoadImage.add(aItemLoadImage);
					}
					imageView.setTag(R.id.tag_image_data,aItemFormAttach);		
				}				
			}
		}
		@Override
		public void setFixedImageOnClick(View rView) {
			if (rView != null) {
                // Fixed images always open in server mode, whatever isGetImageFromServer holds.
                imageAttachRunner.triggerShowImage(rView,true);
			}			
		}
		// Fills an image field for file id aFileID. Embedded sources go to the loader's default
		// handling. Otherwise server mode queues a download and local mode looks the attachment
		// up; the view then shows a thumbnail when att_path is set and the loading image when not.
		// No file id clears the view and shows the hint.
		@Override
		public void showImageItem(View rView, String aFileID) {
	        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"showImageItem");
			
			ImageView imageView = (ImageView) rView.getTag(R.id.tag_image_view_main);
			String sAppSource = imageView == null ? "" : (String)imageView.getTag(R.id.tag_item_source);
			if (!AppUtility.isEmptyString(sAppSource)) {
				//來源是內嵌圖像
				imageAttachRunner.showImageDefault(imageView, rView, aFileID, false);
			}else{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"imageView is null = " + (imageView==null));
				if (imageView != null) {
					ImageView imageDelete = (ImageView) imageView.getTag(R.id.tag_image_view_delicon);
					TextView tvHint = (TextView) imageView.getTag(R.id.tag_image_view_text);
					TextView tvOriginal = (TextView)imageView.getTag(R.id.tag_image_view_original);
					if (tvOriginal != null) tvOriginal.setVisibility(View.GONE);		
					ItemFormAttach aItemFormAttach = (ItemFormAttach) imageView.getTag(R.id.tag_image_data);	
					if (aFileID != null && !aFileID.equalsIgnoreCase("")) {//有影像ID
						if (isGetImageFromServer) {
				            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"isGetImageFromServer");  		
							if (aItemFormAttach == null) {
			     	        	aItemFormAttach = new ItemFormAttach();
			     	        	aItemFormAttach.setFile_id(aFileID);
			     	        	aItemFormAttach.setForm_sn(itemJobForm.getJob_sn());
			     	        	aItemFormAttach.setForm_id(itemJobForm.getForm_id());
			     	        	aItemFormAttach.setReply_user_id("");
			     	        	aItemFormAttach.setAtt_path("");
			     	        	aItemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
			     	        	aItemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getAttachThumbnailUrl(aFileID));
			     	        	aItemFormAttach.setAtt_desc("");
			     	        	aItemFormAttach.setApp_is_download("N");
			     	        	aItemFormAttach.setApp_is_download_tb("N");
			     	        	aItemFormAttach.setApp_is_upload("Y");  
			     	        	aItemFormAttach.setApp_sourcepath("");						 							
							}

							ItemLoadImage aItemLoadImage = new ItemLoadImage();
							aItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
							aItemLoadImage.setItemAtt(aItemFormAttach);
							aItemLoadImage.setView(imageView);	
							
							try {
							    // An entry with no path and no thumbnail starts as none so the
							    // loader downloads it; an entry with either is marked finished.
							    if(aItemFormAttach.getAtt_path().equalsIgnoreCase("") && !aItemFormAttach.getApp_is_download_tb().equalsIgnoreCase("Y")){							    	
									Drawable aDrawable = mContext.getResources().getDrawable(R.drawable.loadingimg);
									aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
								}else{
									Drawable mDrawable = imageFileUtility.getSmallDrawable(aItemFormAttach.getAtt_path());	
									aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
								}
							} catch (OutOfMemoryError e) {
								Drawable aDrawable = mContext.getResources().getDrawable(R.drawable.loadfail);
								aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);				
							}
							
							
							imageView.setTag(R.id.tag_img_load_id,String.valueOf(lstItemLoadImage.size()));   	        	
							lstItemLoadImage.add(aItemLoadImage);				
						}else{							
							// Local lookup order: record already on the view, then mapFormAttach,
							// then the database.
							if (aItemFormAttach == null) {
								if (mapFormAttach != null) {
									aItemFormAttach = mapFormAttach.get(aFileID);
								}
								if (aItemFormAttach == null) {
									aItemFormAttach = AppUtility.baseDBHelper.getFormAttachByID(aFileID);
								}
							}					
						}
						
						imageView.setTag(R.id.tag_image_data,aItemFormAttach);		
						if(aItemFormAttach!=null){
							if(!aItemFormAttach.getAtt_path().equalsIgnoreCase("")){
								//檔案存在Local，提取縮圖顯示到前端							
								Drawable mDrawable = imageFileUtility.getSmallDrawable(aItemFormAttach.getAtt_path());	
								imageView.setImageDrawable(mDrawable);
								if(imageFileUtility.isOriginalBigPhoto(aItemFormAttach.getAtt_path()) && tvOriginal!=null){
									tvOriginal.setVisibility(View.VISIBLE);
						        }
							}else{
								//檔案尚未下載，顯示預設影像
								Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.loadingimg);
								imageView.setImageDrawable(mDrawable);						
							}	
						}
					}else{//無影像ID
						
				        //清除相關控制項狀態					
						imageView.setTag(R.id.tag_image_data,null);
						imageView.setImageDrawable(null);						
						if (imageDelete != null) {
							imageDelete.setVisibility(View.GONE);
						}		
						if (tvHint != null) {
							tvHint.setVisibility(View.VISIBLE);
						}
					}
					//唯獨狀態Check
                    if (imageView.getTag(R.id.tag_item_isReadonly) != null) {                    	
                    	if((boolean) imageView.getTag(R.id.tag_item_isReadonly)){
    						//唯獨狀態(不顯示刪除圖示)
    						if (imageDelete != null) {
    							imageDelete.setVisibility(View.GONE);
    						}		
    						if (tvHint != null) {
    							tvHint.setVisibility(View.GONE);
    						}
    						if (aItemFormAttach != null) {
    							rView.setEnabled(true);
							}else{
								rView.setEnabled(false);
							}
    					}
					}
				}
			}			
		}
		// A read-only field without an attachment ignores taps. Server mode opens the viewer at
		// once; local mode only when the view already shows a drawable.
		@Override
		public void setImageItemOnClick(View rView,ItemDynamicItems itemList, boolean isTable) {
			ImageView aImageView = (ImageView)rView.getTag(R.id.tag_image_view_main);
			if(aImageView!=null){
				if(aImageView.getTag(R.id.tag_item_isReadonly)==null || !((boolean)aImageView.getTag(R.id.tag_item_isReadonly)) || (ItemFormAttach)aImageView.getTag(R.id.tag_image_data)!=null){
					if (isGetImageFromServer) {
						imageAttachRunner.triggerShowImage(aImageView,isGetImageFromServer);					
					}else {
						if(aImageView.getDrawable()!=null){
							imageAttachRunner.triggerShowImage(aImageView,isGetImageFromServer);
						}						
					}
                }
			}			
		}
		@Override
		public void setSignatureOnClick(View rView,ItemDynamicItems itemList) {
			
		}
		@Override
		public void setQRCodeScanOnClick(EditText rView) {
			
		}
		@Override
		public void setQueryExendDBFail(String item_id) {
			
		}
		@Override
		public void setLocateOnClick(EditText rView) {
			
		}
		// Table images open the viewer with no read-only check.
		@Override
		public void setTableImageOnClick(View rView) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"setTableImageOnClick");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"aImageView!=null" + (rView!=null));
			ImageView aImageView = (ImageView)rView.getTag(R.id.tag_image_view_main);
			if (aImageView!=null) {
					imageAttachRunner.triggerShowImage(aImageView,isGetImageFromServer);
			}						
		}
		// Table version of showImageItem: the load entry records its table sn and processing
		// starts at once, because table rows can arrive after init finished. A hidden tag, when
		// present, takes precedence over the read-only check.
		@Override
		public void showTableImageItem(View rView, String table_sn, String aFileID,boolean strReloadTableImage) {
			ImageView imageView = (ImageView)rView.getTag(R.id.tag_image_view_main);
			String sAppSource = imageView == null ? "" : (String)imageView.getTag(R.id.tag_item_source);
			if (!AppUtility.isEmptyString(sAppSource)) {
				//來源是內嵌圖像
				imageAttachRunner.showTableImageDefault(rView, table_sn, aFileID, strReloadTableImage);
			}else{
				TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
				TraceUtility.traceData(traceType, TAG,"showTableImageItem.aFileID=" + aFileID);
				TraceUtility.traceData(traceType, TAG,"showTableImageItem.imageView is null=" + (imageView==null));
				if (imageView != null) {
					ImageView imageDelete = (ImageView) imageView.getTag(R.id.tag_image_view_delicon);
					TextView tvHint = (TextView) imageView.getTag(R.id.tag_image_view_text);
					TextView tvOriginal = (TextView)imageView.getTag(R.id.tag_image_view_original);
					if (tvOriginal != null) tvOriginal.setVisibility(View.GONE); 		        	        	
					ItemFormAttach aItemFormAttach = (ItemFormAttach) imageView.getTag(R.id.tag_image_data);	
					if (aFileID != null && !aFileID.equalsIgnoreCase("")) {//有影像ID
						if (isGetImageFromServer) {
			            
							TraceUtility.traceData(traceType, TAG,"isGetImageFromServer");  		
							if (aItemFormAttach == null) {
			     	        	aItemFormAttach = new ItemFormAttach();
			     	        	aItemFormAttach.setFile_id(aFileID);
			     	        	aItemFormAttach.setForm_sn(itemJobForm.getJob_sn());
			     	        	aItemFormAttach.setForm_id(itemJobForm.getForm_id());
			     	        	aItemFormAttach.setReply_user_id("");
			     	        	aItemFormAttach.setAtt_path("");
			     	        	aItemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
			     	        	aItemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getAttachThumbnailUrl(aFileID));
			     	        	aItemFormAttach.setAtt_desc("");
			     	        	aItemFormAttach.setApp_is_download("N");
			     	        	aItemFormAttach.setApp_is_download_tb("N");
			     	        	aItemFormAttach.setApp_is_upload("Y");  								
			     	        	aItemFormAttach.setApp_sourcepath("");						 							
							}

							ItemLoadImage aItemLoadImage = new ItemLoadImage();
							aItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
							aItemLoadImage.setItemAtt(aItemFormAttach);
							aItemLoadImage.setView(imageView);	
							
							try {
							    if(aItemFormAttach.getAtt_path().equalsIgnoreCase("") && !aItemFormAttach.getApp_is_download_tb().equalsIgnoreCase("Y")){							    	
									Drawable aDrawable = mContext.getResources().getDrawable(R.drawable.loadingimg);
									aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
								}else{
									Drawable mDrawable = imageFileUtility.getSmallDrawable(aItemFormAttach.getAtt_path());	
									aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
								}
							} catch (OutOfMemoryError e) {
								Drawable aDrawable = mContext.getResources().getDrawable(R.drawable.loadfail);
								aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);				
							}
							
							aItemLoadImage.setTable_sn(table_sn);
							imageView.setTag(R.id.tag_img_load_id,String.valueOf(lstItemLoadImage.size()));   	        	
							lstItemLoadImage.add(aItemLoadImage);
							
							//表格影像開始進行圖片處理
							imageAttachRunner.startImageProcess();
						}else{							
							if (aItemFormAttach == null) {
								if (mapFormAttach != null) {
									aItemFormAttach = mapFormAttach.get(aFileID);
								}
								if (aItemFormAttach == null) {
									aItemFormAttach = AppUtility.baseDBHelper.getFormAttachByID(aFileID);
								}
							}					
						}
						
						imageView.setTag(R.id.tag_image_data,aItemFormAttach);		
						if(aItemFormAttach!=null && !aItemFormAttach.getAtt_path().equalsIgnoreCase("")){
							//檔案存在Local，提取縮圖顯示到前端							
							Drawable mDrawable = imageFileUtility.getSmallDrawable(aItemFormAttach.getAtt_path());	
							imageView.setImageDrawable(mDrawable);
							if(imageFileUtility.isOriginalBigPhoto(aItemFormAttach.getAtt_path()) && tvOriginal!=null){
								tvOriginal.setVisibility(View.VISIBLE);
					        }
						}else{
							//檔案尚未下載，顯示預設影像
							Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.loadingimg);
							imageView.setImageDrawable(mDrawable);						
						}	
					}else{//無影像ID
						if (imageDelete != null) {
							imageDelete.setVisibility(View.GONE);
						}		
						if (tvHint != null) {
							tvHint.setVisibility(View.VISIBLE);
						}
					}
					//唯獨狀態Check
                    if(imageView.getTag(R.id.tag_item_isHidden)==null){
                    	if (imageView.getTag(R.id.tag_item_isReadonly) != null) {
                    		if((boolean) imageView.getTag(R.id.tag_item_isReadonly)){
        						//唯獨狀態
        						
        						// 不顯示刪除圖示
        						if (imageDelete != null) {
        							imageDelete.setVisibility(View.GONE);
        						}		
        						if (tvHint != null) {
        							tvHint.setVisibility(View.GONE);
        						}
        						if (aItemFormAttach != null) {
        							rView.setEnabled(true);
								}else{
									rView.setEnabled(false);
								}
        					}
    					}					
					}else{
	                	if((boolean) imageView.getTag(R.id.tag_item_isHidden)){
	                		//隱藏狀態
	                		// 不顯示刪除圖示
	                		if (imageDelete != null) {
	    						imageDelete.setVisibility(View.GONE);
	    					}		
	                		if (tvHint != null) {
	    						tvHint.setVisibility(View.VISIBLE);
	    					}
	                		rView.setEnabled(false);
	                	}				
					}
				}
			}						
		}
		@Override
		public void onImageItemClear(ImageView ImageItem) {
	
		}
		@Override
		public void onExendDBFileNotFound(String item_id,ArrayList<ItemAppAssociatedObject> lstCurrentItemAppAssociatedObject) {
	
		}
		@Override
		public void onExendDBTextChangeFinish(boolean isTable) {

		}
		@Override
		public void onExendDBTextChangeStart() {

		}
		@Override
		public void setRadioDataNotFind(String item_id) {
	
		}
		@Override
		public void onDataChage(boolean isTable) {
	
		}
		// Stops the shared three-thread pool given to the loader, then drops queued table images
		// for key_id.
		@Override
		public void setMapTableImageChange(String key_id) {
			service.shutdownNow();
			imageAttachRunner.clearTableImageQueue(key_id);
		}
		
		// A read-only file item with no file ignores taps; otherwise the file becomes gItemAppFile
		// and callFileProcess prepares it.
		@Override
		public void setFileItemOnClick(View rView) {							
            if (rView!=null) {
                ItemAppFile aAppFile = (ItemAppFile)rView.getTag(R.id.tag_file_view_filedata);
				if(rView.getTag(R.id.tag_item_isReadonly)==null || !((boolean)rView.getTag(R.id.tag_item_isReadonly)) || aAppFile!=null){
	                mFileView = rView;
	                if (aAppFile != null) {
	                	gItemAppFile = aAppFile;
	                	callFileProcess(aAppFile);
					}
				}
			}
				
		}	  

		// Fills a file field. splitPipeValues gives the parts of aFileID with the id at index 0,
		// the name at 1 and the size at 2; the file record is looked up by id or built from those
		// parts, and a clone is stored on the view.
		@Override
		public void setFileItemObject(View rView,String aFileID) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setFileItemObject");
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setFileItemObject.aFileID="+aFileID);
            
            ItemAppFile aItemAppFile = null;
            LinearLayout llFileMain = (LinearLayout)rView.getTag(R.id.tag_file_view_main_obj);
        	if (llFileMain != null) {
					
        		if (aFileID != null && !aFileID.equalsIgnoreCase("")) {					
    					String[] aAttachFile = dynamicPreviewObject.splitPipeValues(aFileID);
    					String sFileID  = "";
    					if (aAttachFile != null) {
    						sFileID = aAttachFile[0];
    					}
    					
        				if (!isEmptyString(sFileID)) {
	        				aItemAppFile = (ItemAppFile)rView.getTag(R.id.tag_file_view_filedata);
	        				// When mapItemAppFile exists its result replaces the view's record
	        				// even if that result is null, so the view's record is kept only when
	        				// the map is null; the database is tried next.
	        				if (mapItemAppFile != null) {
        						aItemAppFile = mapItemAppFile.get(sFileID);
							}
	        				if (aItemAppFile == null) {
	        					aItemAppFile = AppUtility.baseDBHelper.getAppFileByID(sFileID);
							}
	        				// With no record anywhere, one is built from the parts with the
	        				// download URL for the id, waiting upload status and the current time.
	        				if (aItemAppFile == null) {
	        					aItemAppFile = new ItemAppFile();
	        					
	        					aItemAppFile.setFile_id(aAttachFile[0]);
	        					aItemAppFile.setFile_name(aAttachFile[1]);
	        					aItemAppFile.setFile_size(aAttachFile[2]);
	        					aItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(aAttachFile[0]));
	        					aItemAppFile.setAtt_desc("");
	        					aItemAppFile.setFile_cache_path("");
	        					aItemAppFile.setFile_job_sn(itemJobForm.getJob_sn());
	        					aItemAppFile.setFile_trace_sn("");
	        					aItemAppFile.setFile_form_sn(itemJobForm.getJob_sn());
	        					aItemAppFile.setFile_form_id(itemJobForm.getForm_id());
	        					aItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
	        					aItemAppFile.setApp_orderby(0);
	        					aItemAppFile.setFile_time(DateTimeUtility.getDateTimeString(new Date()));
							}else {
								// In server mode a found record gets its URL rebuilt from the id,
								// so the download target is the server copy.
								if (isGetImageFromServer) {
									aItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(aAttachFile[0]));
								}								
							}
						}
					}

        		
				TextView aNocontent = (TextView)llFileMain.getTag(R.id.tag_file_view_hint_obj);
	    		ImageView aCloses = (ImageView)llFileMain.getTag(R.id.tag_file_view_delicon_obj);
	    		TextView aFileName = (TextView)llFileMain.getTag(R.id.tag_file_view_filename_obj);
	    		TextView aFileSize = (TextView)llFileMain.getTag(R.id.tag_file_view_filesize_obj);
	    		// The file counts as present only when a record exists and imageFileUtility has
	    		// been set up by initItem.
	    		if(aItemAppFile != null && imageFileUtility != null) {
	    			//有附件檔
	    			TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"Set mItemAppFile="+aItemAppFile.getAtt_url());
	                rView.setTag(R.id.tag_file_view_filedata, aItemAppFile.buildClone());
	    			if (aFileName != null) {
	    				aFileName.setText(aItemAppFile.getFile_name());
	    				aFileName.setVisibility(View.VISIBLE);
	    			}
	    			if (aFileSize != null) {
	    				aFileSize.setText(aItemAppFile.getFile_size());
	    				aFileSize.setVisibility(View.VISIBLE);
	    			}
	    			if (aCloses != null) {
	    				aCloses.setVisibility(View.VISIBLE);
	    			}
	    			if (aNocontent != null) {
	    				aNocontent.setVisibility(View.GONE);
	    			}
	    			llFileMain.setVisibility(View.VISIBLE);
	    		}else{
	    			//無附件檔
				    rView.setTag(R.id.tag_file_view_filedata, null);
	    			if (aCloses != null) {
	    				aCloses.setVisibility(View.GONE);
	    			}
	    			if (aNocontent != null) {
	    				aNocontent.setVisibility(View.VISIBLE);
	    			}
	    			if (aFileName != null) {
	    				aFileName.setText("");
	    			}
	    			if (aFileSize != null) {
	    				aFileSize.setText("");
	    			}
	    			llFileMain.setVisibility(View.INVISIBLE);
	    		}
				//唯獨狀態Check
                if (rView.getTag(R.id.tag_item_isReadonly) != null) {
                	if((boolean) rView.getTag(R.id.tag_item_isReadonly)){
						//唯獨狀態(不顯示刪除圖示)
						if (aCloses != null) {
							aCloses.setVisibility(View.GONE);
						}		
						if (aNocontent != null) {
							aNocontent.setVisibility(View.GONE);
						}
						if (aItemAppFile != null) {
							rView.setEnabled(true);
						}else{
							rView.setEnabled(false);
						}
					}
				}  
        		}		       
		}
		
		@Override
		public void setFileItemDetete(View rView) {
			
		}

        // Table version of setFileItemObject: the size is not shown, the hint stays hidden in both
        // cases, and the view is enabled exactly when a file record exists before the read-only
        // check.
        @Override
		public void showTableFileItem(View rView, String table_sn, String aFileID, boolean isReload) {
            ItemAppFile aItemAppFile = null;
        	LinearLayout llFileMain = (LinearLayout)rView.getTag(R.id.tag_file_view_main_obj);
        	if (llFileMain != null) {				
				TextView aNocontent = (TextView)llFileMain.getTag(R.id.tag_file_view_hint_obj);
	    		ImageView aCloses = (ImageView)llFileMain.getTag(R.id.tag_file_view_delicon_obj);
	    		TextView aFileName = (TextView)llFileMain.getTag(R.id.tag_file_view_filename_obj);
	    		TextView aFileSize = (TextView)llFileMain.getTag(R.id.tag_file_view_filesize_obj);
        		if (aFileID != null && !aFileID.equalsIgnoreCase("")) {				
    					String[] aAttachFile = dynamicPreviewObject.splitPipeValues(aFileID);
    					String sFileID  = "";
    					if (aAttachFile != null) {
    						sFileID = aAttachFile[0];
    					}
    					
    					TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
    					TraceUtility.traceData(traceType,TAG,"showTableFileItem.mItemAppFile is null=" + (aItemAppFile==null));
        				aItemAppFile = (ItemAppFile)rView.getTag(R.id.tag_file_view_filedata);
        				if (mapItemAppFile != null) {
    						aItemAppFile = mapItemAppFile.get(sFileID);
						}
        				if (aItemAppFile == null) {
        					TraceUtility.traceData(traceType,TAG,"get mItemAppFile from DB");
        					aItemAppFile = AppUtility.baseDBHelper.getAppFileByID(sFileID);
						}
        				if (aItemAppFile == null) {
        					aItemAppFile = new ItemAppFile();
        					
        					aItemAppFile.setFile_id(aAttachFile[0]);
        					aItemAppFile.setFile_name(aAttachFile[1]);
        					aItemAppFile.setFile_size(aAttachFile[2]);
        					aItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(aAttachFile[0]));
        					aItemAppFile.setAtt_desc("");
        					aItemAppFile.setFile_cache_path("");
        					aItemAppFile.setFile_job_sn(itemJobForm.getJob_sn());
        					aItemAppFile.setFile_trace_sn("");
        					aItemAppFile.setFile_form_sn(itemJobForm.getJob_sn());
        					aItemAppFile.setFile_form_id(itemJobForm.getForm_id());
        					aItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
        					aItemAppFile.setApp_orderby(0);
        					aItemAppFile.setFile_time(DateTimeUtility.getDateTimeString(new Date()));
						}else {
							if (isGetImageFromServer) {
								aItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(aAttachFile[0]));
							}								
						}
					}
	    		if(aItemAppFile != null && imageFileUtility != null) {
	    			//有附件檔
	                rView.setTag(R.id.tag_file_view_filedata, aItemAppFile.buildClone());
	    			rView.setEnabled(true);
	    			if (aFileName != null) {
	    				aFileName.setText(aItemAppFile.getFile_name());
	    				aFileName.setVisibility(View.VISIBLE);
	    			}
	    			if (aNocontent != null) {
	    				aNocontent.setVisibility(View.GONE);
	    			}
	    			llFileMain.setVisibility(View.VISIBLE);
	    		}else{
	    			//無附件檔
				    rView.setTag(R.id.tag_file_view_filedata, null);
	    			rView.setEnabled(false);
	    			if (aCloses != null) {
	    				aCloses.setVisibility(View.GONE);
	    			}
	    			if (aNocontent != null) {
	    				aNocontent.setVisibility(View.GONE);
	    			}
	    			if (aFileName != null) {
	    				aFileName.setText("");
	    			}
	    			if (aFileSize != null) {
	    				aFileSize.setText("");
	    			}
	    			llFileMain.setVisibility(View.INVISIBLE);
	    		}
				//唯獨狀態Check
                if (rView.getTag(R.id.tag_item_isReadonly) != null) {
                	if((boolean) rView.getTag(R.id.tag_item_isReadonly)){
						//唯獨狀態(不顯示刪除圖示)
						if (aCloses != null) {
							aCloses.setVisibility(View.GONE);
						}		
						if (aNocontent != null) {
							aNocontent.setVisibility(View.GONE);
						}
						if (aItemAppFile != null) {
							rView.setEnabled(true);
						}else{
							rView.setEnabled(false);
						}
					}
				} 
        	}	 			
		}
		
	};	
	
	
	
	/**
	 * Creates and runs the download on the UI thread. The third parameter is a position in
	 * lstItemLoadImage, the same kind of value the 10080 branch reads from AsyncData to find its
	 * entry.
	 */
	private void getImage(final String strUrlImage,final String strFilePathName,final String strIndex) {
		runOnUiThread(new Runnable() {
            public void run() {
				getImageTask = appAsyncTask_img.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
		    	getImageTask.execute(new String[]{strUrlImage,strFilePathName,strIndex});		
            }
         });		
	}	
	
	/*----------------------------------------Function END-------------------------------------------------*/
	
	private void runGetVersionData(int versionIndex) {
		// Shows the chosen version as "reply time (user)" on the button and fetches that version's
		// data by its reply time.
		ItemFormReplyLog aItemFormReplyLog = lstItemFormReplyLogs.get(versionIndex);
		String sItem = aItemFormReplyLog.getReply_dttm();
		String sUserTitle = aItemFormReplyLog.getReply_user();
		String sContent = sItem+" ("+sUserTitle+")";
		btnVersionChoose.setText(sContent);

		runGetFormChangeDetailTask(aItemFormReplyLog.getReply_dttm());
	}

	/**
	 * Shows the loading view and marks a request in flight. An empty time requests the current
	 * reply with its form definition (withform "Y"); a time requests that version through the
	 * change detail task. The 10059 branch clears the status and closes the loading view.
	 */
	private void runGetFormChangeDetailTask(String sReplyDttm) {
		showLoading(this, LoadingMessage.msgUploadWaiting, false, null);
		nowActionStatus = NowActionStatus.getFormChangeDetailTask;

		if (isEmptyString(sReplyDttm)) {
			ItemGetFormDataByReplyID itemGetFormDataByReplyID = new ItemGetFormDataByReplyID();
			itemGetFormDataByReplyID.setForm_id(itemJobForm.getForm_id());
			itemGetFormDataByReplyID.setReply_id(strReplyID);
			itemGetFormDataByReplyID.setWithform("Y");

			getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
			getFormDataByReplyIDTask.execute(itemGetFormDataByReplyID);
		}else {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"runGetFormChangeDetailTask()");

			ItemGetFormDataByReplyID aGetFormDataByReplyID = new ItemGetFormDataByReplyID();

			aGetFormDataByReplyID.setForm_id(itemJobForm.getForm_id());
			aGetFormDataByReplyID.setReply_id(strReplyID);
			aGetFormDataByReplyID.setReply_dttm(sReplyDttm);

			getFormChangeDetailTask = appAsyncTask.createGetFormChangeDetailTask(AppAsyncTask.emProcessDialogType.self);
			getFormChangeDetailTask.execute(aGetFormDataByReplyID);
		}
	}
}
