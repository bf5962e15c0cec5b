package com.zallalio.servicejdc.app.signing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDoc_comments;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.report.report_dynamicpage_preview;
import com.zallalio.servicejdc.app.report.report_dynamicpage_signature;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

/**
 * 電子簽核-簽核單據明細檢視
 * 
 */
public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoSelectListener {
	public static final String TAG;
		
	private Context context;
	private AppMain appMain;
	private InfoGetDocDetail docDetail;
	private DynamicDataObject dynamicData;
	
	private ParamGetDocDetail docDetailParam;
	private ItemDynamicForm dynamicForm = null;
	private ItemFormData formData;
	private ItemFormAttach formAttach = null;
	boolean formReady = true;	
	private List attachList = new ArrayList();
	private Map formAttachMap = new HashMap();

	private LinearLayout contentLayout;
	private LinearLayout contentLayout2;
	private Dialog alertDialog;// 選單用
	private AlertDialogHelper alertDialogHelper;// 警告訊息用 
	
	private ViewPager viewPager;

	
	private Button backButton;
	private WebView imageWebView;	
	private ProgressBar imageProgressBar;
	private Dialog imageDialog;
	private boolean isImageShowing = false;
	
	private AttachmentFileStore attachFileCache;
	
	private Dialog confirmDialog;
	
	private TextView statisticsView;
	private TextView titleText;
	private ImageView imageArrow;
	private TableRow rowLeaveItem;
	List itemList;
	private List otDetails;
	private String otTypeKey = "ot_type";
	private String downloadPath = ""; //from img click path
	private Button submitButton;	
	
	private MDSLocationService locationService;
	private String calcPeriod = "";	

	private boolean autoReLogin = true;

	
	//-----檢視-----	
	private synchronized void showImageView(View v, boolean showSign) {
		if(!isExistWebViewCore()){
			alertDialogHelper.showMessageDialog(
					getResources().getString(R.string.dlg_ErrorTitle),
					getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
					false, AlertDialogHelper.MessageType.alert); 			
			return;
		}
		if(isImageShowing){
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"showImageView.isImageShow = " +isImageShowing);
			return;
		}
		// Set before any dialog exists so a second tap that arrives while this dialog is being
		// built returns early. Every exit path below must reset this flag, or no image can be
		// opened again.
		isImageShowing = true;
		
		// 1.initial imageview dialog data setting.
        final signing_detail_JDCAttendance activity = this;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View imgViewLayout = inflater.inflate(R.layout.schedule_note_imageview,	(ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
        imgViewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
        ItemFormAttach tItemAtt = (ItemFormAttach)v.getTag(R.id.tag_image_data); 
        
        // A view with no attachment tag opens nothing. The flag is cleared here because no exit
        // button will exist to clear it.
        if(tItemAtt == null){
        	isImageShowing = false;
        	return;
        }
        boolean isOriginal = attachFileCache.isOriginalBigPhoto(tItemAtt.getAtt_path());
					
        // 2.initial imageview layout view.
        imageWebView = (WebView) imgViewLayout.findViewById(R.id.schedule_note_imageview_wvImage); 
        imageWebView.clearCache(true);
        imageWebView.getSettings().setSupportZoom(true);
        imageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);        
        imageWebView.getSettings().setJavaScriptEnabled(true); 
        imageWebView.getSettings().setUseWideViewPort(true);
        imageWebView.getSettings().setBuiltInZoomControls(true);
        imageWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        imageWebView.getSettings().setLoadWithOverviewMode(true);
 		imageWebView.setTag(R.id.tag_img_load_id, v.getTag(R.id.tag_img_load_id));
		imageWebView.getSettings().setAllowFileAccess(true);
 		
 		
        imageProgressBar = (ProgressBar) imgViewLayout.findViewById(R.id.schedule_note_imageview_pbImage);
        imageProgressBar.setVisibility(View.GONE);
        
        // When the attachment is already downloaded, it is rendered from the local big-photo
        // folder. Otherwise it is fetched from att_url into a file named by file_id.
        if(tItemAtt.getApp_is_download().equalsIgnoreCase("Y")) {
        	// (1) 從本機端取得load image.
        	downloadPath = attachFileCache.getBigPhotoPath()+"/"+tItemAtt.getAtt_path();
        	// The HTML is built from the local path and loaded with a placeholder base URL. File
        	// access is enabled above so the page can reference the local file.
        	imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(downloadPath) , "text/html", "UTF-8","about:blank");
        } else {
        	// (2) 從 server 端取得load image. 
        	formAttach= tItemAtt;
        	// downloadPath stays empty for server images, so the download button saves nothing
        	// until the fetch sets a path. formAttach keeps the attachment being fetched.
        	downloadPath = "";
        	imageWebView.loadUrl("about:blank");
        	String webFilename = attachFileCache.getBigPhotoPath()+"/"+tItemAtt.getFile_id();
   			// The load id copied onto the WebView is passed along. This presumably lets the fetch
   			// result be matched to this dialog, and it requires the source view to carry
   			// tag_img_load_id, or toString() throws.
   			getImage(tItemAtt.getAtt_url(), webFilename, imageWebView.getTag(R.id.tag_img_load_id).toString() );
        }

		LinearLayout remarkLL= (LinearLayout) imgViewLayout.findViewById(R.id.schedule_note_imageview_llRemark);
		remarkLL.setVisibility(View.GONE);
		
		RelativeLayout rlPre= (RelativeLayout) imgViewLayout.findViewById(R.id.schedule_note_imageview_rlPre);
		rlPre.setVisibility(View.GONE);
		
		RelativeLayout rlNext= (RelativeLayout) imgViewLayout.findViewById(R.id.schedule_note_imageview_rlNext);
		rlNext.setVisibility(View.GONE);
		
		TextView tvOriginal = (TextView) imgViewLayout.findViewById(R.id.schedule_note_imageview_tvOriginal);
		if (isOriginal)
			tvOriginal.setVisibility(View.VISIBLE);
		else
			tvOriginal.setVisibility(View.GONE);		
		
		// 3.response view effect.
		ImageButton exitIB = (ImageButton) imgViewLayout.findViewById(R.id.schedule_note_imageview_ibExit);
		exitIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"ibExit.onClick"); 
				hideSoftInputWindow(activity, v);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"dialog.dismiss"); 
		        // The flag must be cleared before dismissing. The dialog is not cancelable, so
		        // this button is the only way out.
		        isImageShowing = false;
				imageDialog.dismiss();
			}
		});
		ImageButton downloadIB = (ImageButton) imgViewLayout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
		downloadIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputWindow(activity, v);
				saveImageToSDCard(signing_detail_JDCAttendance.this, downloadPath);
			}
		});
		
		// 4.show imageview dialog.
		imageDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault).create();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		this.getWindowManager().getDefaultDisplay();
		// The dialog's window attributes are copied before show(). They are then reapplied after
		// show(), together with the inset-aware content view.
		lp.copyFrom(imageDialog.getWindow().getAttributes());
		imageDialog.setCancelable(false);
		imageDialog.setCanceledOnTouchOutside(false);
		imageDialog.show();	
		imageDialog.getWindow().setAttributes(lp);		
		((AppBaseActivity) context).addDialogContentViewWithInsets(imageDialog, imgViewLayout, lp);
	}	
	
	
	//=====leave detail =====
	private void showLeaveStatistics(final List ld,final String ldData){
		 
		TraceUtility.traceData(com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose,
				TAG, "showLeaveStatistics");
		
		runOnUiThread(new Runnable() {
			public void run() {
				boolean enableFlag = false;
				String leaveData = "";
				
				titleText.setText(getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle,calcPeriod)); 

				// A ready-made text (ldData) wins over computing one from the list. The row
				// becomes tappable only when the list produced non-empty statistics.
				if(isEmptyString(ldData)){
					if (ld != null) {
						leaveData = getLeaveStatistics(ld);
						if (!isEmptyString(leaveData))
							enableFlag = true;
						else
							leaveData =  getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty); 
					} else
						leaveData =  getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty); 
				} else {
					leaveData = ldData;
				}
				
				TraceUtility.traceData(com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose,
						TAG, "showLeaveStatistics.sLeaveData=" + leaveData);

				
				statisticsView.setText(leaveData);
				
				if (enableFlag){
					// The list is stored on the row as a string so the row's click handler can
					// pass it on. The tag is left unchanged when the row is disabled.
					rowLeaveItem.setTag(R.id.tag_field_lvdata, ItemDetailsLV.convListToString(ld));
					imageArrow.setVisibility(View.VISIBLE);
					rowLeaveItem.setEnabled(true);
				}else{
					imageArrow.setVisibility(View.INVISIBLE);
					rowLeaveItem.setEnabled(false);
				}
			}
	    });
	}	
	//=====OT detail=====
	private void showOTStatistics(final List otDetails, final String otData){
		 
		TraceUtility.traceData(com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose,
				TAG, "showOTStatistics");
		
		runOnUiThread(new Runnable() {
			public void run() {
				boolean enableFlag = false;
				String sOTData = "";
				
				titleText.setText(getResources().getString(R.string.report_JDCAttendanceOT_Title,calcPeriod)); 
				
				// This follows the same rules as the leave view. Preset text wins, and the row is
				// enabled only when statistics were computed from otDetails. It reuses the leave
				// row's tag key.
				if(isEmptyString(otData)){ 
					if (otDetails != null) {
						sOTData = getOTStatistics(otDetails);
						if (!isEmptyString(sOTData)) 
							enableFlag = true;
						else
							sOTData =  getResources().getString(R.string.report_JDCAttendanceOT_msg_DataIsEmpty);  
					} else
						sOTData =  getResources().getString(R.string.report_JDCAttendanceOT_msg_DataIsEmpty);  
				} else {
					sOTData = otData;
				}
				
				TraceUtility.traceData(com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose,
						TAG, "showOTStatistics.sOTData=" + sOTData);
				
				statisticsView.setText(sOTData);
				
				if (enableFlag){
					rowLeaveItem.setTag(R.id.tag_field_lvdata, ItemDetailsOT.convListToString(otDetails));
					imageArrow.setVisibility(View.VISIBLE);
					rowLeaveItem.setEnabled(true);
				}else{
					imageArrow.setVisibility(View.INVISIBLE);
					rowLeaveItem.setEnabled(false);
				}
			}
	    });
	}
	
	// 顯示定位loading dialog
	private void showLocationLoadingDialog(){
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
		// With no location service there is nothing to wait for, so no loading dialog is shown.
		if(locationService == null)
			return;
		final AppBaseActivity.LoadingMessage msgType = AppBaseActivity.LoadingMessage.msgLocationWaiting;
		showLoading(this, msgType, true, loadingCancelListener);
		String looingText = McpUtility.getLocationMode(this) +"\n"+ getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel);
		
		changeLoadingMsg(msgType, looingText);
	}	
	
	/**
	 * Cancelling the locating dialog also stops the pending location request.
	 */
	DialogInterface.OnCancelListener loadingCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cancleGetLocation();
		} 
	};
		
	private void swapDBFile(String staffId) { 
		callChangeExtendDB(staffId);
	}
	
	private void showPreView() {
		// The form and attachment data are serialised off the UI thread. Only the loading dialog
		// and the activity start run on the UI thread.
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
			        public void run() {
			        	showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
			        }
			    });
				
				
				// The attachment map is merged into the list before serialising, so the preview
				// receives both.
				attachList = joinFormAttach(attachList, formAttachMap);
				
				final String transActionID = report_dynamicpage_preview.TAG;						
				// Stale cache for the preview at the next level is cleared before the new
				// parameters are added. The preview reads them by its TAG and BUNDLE_LEVEL_INDEX.
				appMain.removeCacheDataByType(transActionID, false, iActivityLevelNext);
				List paraList = new ArrayList();
				paraList.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(dynamicForm)));
				paraList.add(appMain.createTransaction("BUNDLE_FormData", ItemFormData.convItemToString(formData)));
				paraList.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(attachList)));
				paraList.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "N"));
				paraList.add(appMain.createTransaction("BUNDLE_Image_Folder", AppConfig.ImgActionType.img_Signing.name()));
				// The reply id and the completion or export flags are passed only when the
				// document is completed or can be exported as PDF.
				if (docDetail.getIs_completed()||docDetail.gettCan_export_pdf()){
					paraList.add(appMain.createTransaction("BUNDLE_Reply_ID",docDetail.getReply_id()));
					paraList.add(appMain.createTransaction("BUNDLE_IS_Completed",docDetail.getIs_completed()?"Y":"N"));
					paraList.add(appMain.createTransaction("BUNDLE_IS_Can_export_pdf",docDetail.gettCan_export_pdf()?"Y":"N"));
				}
				appMain.addCacheDataByType(transActionID, paraList, false, iActivityLevelNext); 
										
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent();	        	   
						Bundle bundle = new Bundle(); 
						bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
						intent.putExtras(bundle);			
			        	intent.setClass(signing_detail_JDCAttendance.this, report_dynamicpage_preview.class);
			        	// Request code 122 identifies the preview result. Code 123 is used for
			        	// signature, 311 for comments and 313 for reject.
			        	startActivityForResult(intent, 122);
					}
				});   				
			} 
		}.start();	
	}	
	
	
	private void showSignature(String message, String type) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("signature_type", type);
		bundle.putString("signature_title", message); 
		bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		intent.putExtras(bundle);
		intent.setClass(signing_detail_JDCAttendance.this, report_dynamicpage_signature.class);
		startActivityForResult(intent, 123);
	}
	
	private void updateRelationCustcode(ItemFormData data) {
		String relCustcode = dynamicData.getRelationCustcode();
		// The form's relation custcode is overwritten only when the dynamic data has one. A null
		// value keeps the existing one.
		if(relCustcode != null) 
			data.setRelation_custcode(relCustcode);
	}
	
	public void openComments() {
		final String transActionID = signing_detail_comments.TAG;						
		appMain.removeCacheDataByType(transActionID, false, iActivityLevelNext);
		List paraList = new ArrayList();
		paraList.add(appMain.createTransaction("BUNDLE_Comments", ItemDoc_comments.convListToString(docDetail.getDoc_comments())));
		appMain.addCacheDataByType(transActionID, paraList, false, iActivityLevelNext); 
								
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent();	        	   
				Bundle bundle = new Bundle(); 
				bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
				intent.putExtras(bundle);			
	        	intent.setClass(signing_detail_JDCAttendance.this, signing_detail_comments.class);
	        	startActivityForResult(intent, 311);
			}
		});
	}
	
	public void openReject() {
		final String transActionID = signing_detail_reject.TAG;						
		appMain.removeCacheDataByType(transActionID, false, iActivityLevelNext);
		List paraList = new ArrayList();
		paraList.add(appMain.createTransaction("BUNDLE_DOC_DETAIL", InfoGetDocDetail.convItemToString(docDetail)));		
		appMain.addCacheDataByType(transActionID, paraList, false, iActivityLevelNext); 
								
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent();	        	   
				Bundle bundle = new Bundle(); 
				bundle.putString("BUNDLE_DATA_ID", docDetailParam.getId());
				bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
				intent.putExtras(bundle);			
	        	intent.setClass(signing_detail_JDCAttendance.this, signing_detail_reject.class);
	        	startActivityForResult(intent, 313);
			}
		});	
	}	
	
	public void chooseReplyCc() {
		if(docDetail != null) {
			List<ItemCc_list_for_reply> replyCcList = docDetail.getCc_list_for_reply();
			// A null or empty CC list only shows a toast. One entry opens that reply directly, and
			// several entries show a picker keyed by list index.
			if(replyCcList == null || replyCcList.size() == 0) {				
				showToast(getResources().getString(R.string.sign_list_msg_replycc_none), Gravity.BOTTOM);
				return;
			}
			
			if(replyCcList.size() == 1) {
				ItemCc_list_for_reply replyCC = replyCcList.get(0);				
				openCcReply(replyCC);
			}
			else if(replyCcList.size() > 1) {
				ItemListData itemListData = null;
				List itemList = new ArrayList();
				String listTitle = getResources().getString(R.string.sign_list_replycc_title);
				for(int i = 0; i < replyCcList.size(); i++) {
					itemListData = new ItemListData();
					itemListData.setKey(String.valueOf(i));
					itemListData.setSubject(replyCcList.get(i).getFrom_user_name());
					itemListData.setIsSelect(false);
					itemList.add(itemListData);
				}
				// A new picker is not built while one is already showing, which avoids stacked
				// dialogs.
				if (alertDialog==null || !alertDialog.isShowing()){
					alertDialog = new DialogFactory().createListDialogGravity(this, listTitle, itemList, ccReplyHandler, false, true, 3);	
					alertDialog.show();
				}
			}
		}
	}
	
	public void confirmFormFlowChange() {
		String SHOWMSG = getResources().getString(R.string.msg_form_flow_change);
		new AlertDialog.Builder(context)
			.setTitle(R.string.dlg_WarnTitle)
			.setMessage(SHOWMSG)
			.setPositiveButton(R.string.btnYes,new DialogInterface.OnClickListener(){	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Auto re-login is turned off before the form is reloaded after a flow change.
					autoReLogin = false;
					// Passing null to showData is taken here to reload the detail.
					showData(null);	
				}
			})							
			.show().setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Cancelling needs explicit confirmation. The negative button only closes the dialog, and
	 * tapping outside does not dismiss it.
	 */
	public void confirmCancelDoc(final ParamCancelDoc param) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.dlg_ConfirmTitle)
			.setMessage(R.string.sign_detail_cancel_msg_confirm)
			.setPositiveButton(R.string.btnSure,new DialogInterface.OnClickListener(){	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doCancelDoc(param, true);		
				}
			})
			.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener(){
				//cancel
				public void onClick(DialogInterface dialog, int which) {						
				}
			})							
			.show().setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Deletion uses the same confirm pattern. Only the positive button starts the asynchronous
	 * delete.
	 */
	public void confirmDeleteDoc(final String doc_id) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.dlg_ConfirmTitle)
			.setMessage(R.string.sign_detail_delete_msg_confirm)
			.setPositiveButton(R.string.btnSure,new DialogInterface.OnClickListener(){	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDocAsync(doc_id, true);		
				}
			})
			.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener(){
				//cancel
				public void onClick(DialogInterface dialog, int which) {						
				}
			})							
			.show().setCanceledOnTouchOutside(false);
	}	
			
}
