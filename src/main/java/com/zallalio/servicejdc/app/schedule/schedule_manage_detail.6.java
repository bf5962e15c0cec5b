package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemFormDataListInfos;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;

/**
  * 檔案名稱: schedule_manage_detail.java<br>
  * 程式功能: 四合一排班 - 管理者自己的工項詳細資訊和功能<br>
  * 系統操作: 無<br>
  */
public class schedule_manage_detail extends AppBaseActivity {
	public static final String TAG = schedule_manage_detail.class.getSimpleName() ;
	
	//　可進入的權限
	private boolean isEquQuery = false;
	private String chk_permission = "N" ;
	// 人員調整指派人員SN
	private String sASSIGNED_USER_SN = "" ;
	
	private boolean isSysRecovery = false ;
	
	private String gstrDownLoad_FileName = "" ;

    public enum NowJobAssignStatus {
		getJobAddAssignList ,
		addJobAssign ,
		addJobAssignSelf ,
		getJobDelAssignList ,
		cancelJob ,
		getJobDetailForManager ,
		getImage ,
		getFormDataListByJob ,
		getFormDataByReplyID ,
		app_ConflictConfirm ,
		getJobTemplateTask,
		copyTask,
		none
	};

	private Intent intent ;
	private AppMain appMain ;
	private ImageFileUtility imageFileUtility ;
	
	// 處裡Dialog 執行相關動作
	private AlertDialogHelper alertDialogHelper ;

	// AppAsyncTask
	private AppAsyncTask appAsyncTask ;
	
	// 執行非同步請求
	private AppAsyncTask.GetJobCanDelAssignListTask getJobCanDelAssignListTask ;
	private AppAsyncTask.CancelJobTask cancelJobTask ;
	private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none ;
	private AppAsyncTask.GetFormDataListByJobTask getFormDataListByJobTask ;
	private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask ;
	private AppAsyncTask.GetAttachFileTask getAttachFileTask ;
	
	// 附件檔案, 以 file_id 為 key
	private HashMap<String , ItemAppFile> mapAttachFile = new HashMap<String , ItemAppFile>() ;
	// 已加入畫面的附件圖片
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
    // 畫面相關
    private int intImageHeightPixel = 0 ;	// 附件圖片高度(像素)
	private ItemJobsInfo itemJobsInfo ;

	/**
	 * 在附件區塊中加入一張附件圖片
	 */
	private void addShowAttList(Context context, ImageViewListener listener, LinearLayout layout, ItemTraceNoteAtt aItemTraceNoteAtt, int position) {
		ViewGroup.MarginLayoutParams outerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// All margins and padding are in dp and turned into pixels by getLength, so on a density
		// of 2.0 a margin of 2 becomes 4 pixels.
		outerParams.setMargins(getLength(2), getLength(1), getLength(2), getLength(1));
		// The image height is the fixed pixel value intImageHeightPixel; while it is still 0 the
		// image row has no height.
		ViewGroup.MarginLayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, intImageHeightPixel);
		imageParams.setMargins(getLength(1), getLength(1), getLength(1), getLength(1));
		
		LinearLayout attLayout = new LinearLayout(context);
		attLayout.setGravity(Gravity.CENTER);
		attLayout.setLayoutParams(outerParams);
		attLayout.setPadding(getLength(2), getLength(2), getLength(2), getLength(2));
		layout.addView(attLayout);
		
		View itemView = LayoutInflater.from(this).inflate(R.layout.schedule_note_img_item, null, false);
		itemView.setLayoutParams(imageParams);
		attLayout.addView(itemView);
		
		ImageView imgQueue = (ImageView) itemView.findViewById(R.id.schedule_note_img_item_imgQueue);
		ImageView imgMessage = (ImageView) itemView.findViewById(R.id.schedule_note_img_item_imgMessage);
		TextView tvOriginal = (TextView) itemView.findViewById(R.id.schedule_note_img_item_tvOriginal);
		imgQueue.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgQueue.setTag(R.id.tag_image_view_original, tvOriginal);
		
		ItemLoadImage aItemLoadImage = new ItemLoadImage();
		aItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
		aItemLoadImage.setItemAtt(aItemTraceNoteAtt);
		aItemLoadImage.setView(imgQueue);
		
		Drawable drawable;
		try {
			// 本機已有下載過的檔案時直接使用
			if(isEmptyString(aItemTraceNoteAtt.getAtt_path()) && !isStringEqualsIgnoreCase(aItemTraceNoteAtt.getApp_is_download_tb(), "Y")
					&& ImageFileUtility.fileExists(imageFileUtility.getPhotoPath() + "/" + aItemTraceNoteAtt.getFile_id())) {
				aItemTraceNoteAtt.setAtt_path(aItemTraceNoteAtt.getFile_id());
				imageFileUtility.registerImage(aItemTraceNoteAtt.getFile_id());
				aItemTraceNoteAtt.setApp_is_download_tb("Y");
			}
			if(isEmptyString(aItemTraceNoteAtt.getAtt_path()) && !isStringEqualsIgnoreCase(aItemTraceNoteAtt.getApp_is_download_tb(), "Y")) {
				drawable = getResources().getDrawable(R.drawable.loadclick);
				aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
			} else {
				drawable = imageFileUtility.loadDrawable(aItemTraceNoteAtt.getAtt_path());
				aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
			}
		} catch (OutOfMemoryError e) {
			drawable = getResources().getDrawable(R.drawable.loadfail);
			aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
		}
		
		// The load id is this item's index in lstItemLoadImage, so it must be read before the add;
		// the first image gets "0", the second "1".
		imgQueue.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
		lstItemLoadImage.add(aItemLoadImage);
		imgQueue.setImageDrawable(drawable);
		// The untagged tag holds the position for the click listener; it is a separate slot from
		// the keyed tags set above.
		imgQueue.setTag(Integer.valueOf(position));
		imgQueue.setOnClickListener(listener);
		
		// 有附件說明時顯示訊息圖示
		if(!aItemTraceNoteAtt.getAtt_desc().equalsIgnoreCase("")) {
			imgMessage.setVisibility(View.VISIBLE);
		} else {
			imgMessage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Counts the entries ScheduleUtility.isPiLocHandled accepts; a null list gives 0.
	 */
	private int countPiLocFeedback(List<ItemJobPiLoc> itemJobPiLoc) {
		int count=0;
		if(itemJobPiLoc != null) {
			for (ItemJobPiLoc aItemJobPiLoc : itemJobPiLoc) {
				boolean result = ScheduleUtility.isPiLocHandled(aItemJobPiLoc);
				if (result) {
					count++;
				}
			}
		}
		return count;
	}
	
	 /**
	  * Drops the cached data kept under the ScheduleJobChange tag, not this screen's own cache.
	  */
	 private void clearBundleData() {
		 appMain.removeCacheDataByType(ScheduleJobChange.TAG, false, 0);
	 }

	/**
	 * Resets the recovery flag before removing this screen's cache at its activity level, so later
	 * steps do not treat the screen as restored.
	 */
	private void clearSystemReleaseCache() {
		isSysRecovery = false ;
		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}

	/**
	 * Each reply becomes one list row keyed "form_id,reply_id", for example "F01,R9"; the first
	 * three subjects are form name, reply time and reply user, then one grey line per info item.
	 */
	private List<ItemListData> convertDataListItem_ReplyFormData(List<ItemReplyFormData> aLstItemReplyFormData) {
		List<ItemListData> result = new ArrayList<ItemListData>() ;
		if(aLstItemReplyFormData != null) {
			for(int i = 0 ; i < aLstItemReplyFormData.size() ; i++) {
				ItemReplyFormData aItemReplyFormData = aLstItemReplyFormData.get(i);
				ItemListData aItemListData = new ItemListData();
				aItemListData.setKey(aItemReplyFormData.getForm_id() + "," + aItemReplyFormData.getReply_id());
				
				List<ItemListDataSubject> lstSubject = new ArrayList<ItemListDataSubject>();
				ItemListDataSubject aSubjectFormName = new ItemListDataSubject();
				aSubjectFormName.setSubject(aItemReplyFormData.getForm_name());
				lstSubject.add(aSubjectFormName);
				ItemListDataSubject aSubjectReplyDttm = new ItemListDataSubject();
				aSubjectReplyDttm.setSubject(aItemReplyFormData.getReply_dttm());
				lstSubject.add(aSubjectReplyDttm);
				ItemListDataSubject aSubjectReplyUser = new ItemListDataSubject();
				aSubjectReplyUser.setSubject(aItemReplyFormData.getReply_user_name());
				lstSubject.add(aSubjectReplyUser);
				
				List<?> lstInfos = aItemReplyFormData.getList_infos();
				if(lstInfos != null) {
					for(int j = 0 ; j < lstInfos.size() ; j++) {
						// Title and value are joined with a full-width colon, for example
						// "Status：Done".
						String subject = ((ItemFormDataListInfos) lstInfos.get(j)).getTitle() + "\uff1a"
								+ ((ItemFormDataListInfos) lstInfos.get(j)).getVal();
						ItemListDataSubject aSubjectInfo = new ItemListDataSubject();
						aSubjectInfo.setTextColor(R.color.C808080);
						aSubjectInfo.setTextSize(R.dimen.size_14);
						aSubjectInfo.setSubject(subject);
						lstSubject.add(aSubjectInfo);
					}
				}
				aItemListData.setSubjectList(lstSubject);
				aItemListData.setIsMust(false);
				aItemListData.setIsSelect(false);
				result.add(aItemListData);
			}
		}
		return result;
	}

	/**
	 * Starts the cancel request on the UI thread; nowJobAssignStatus is set before execute so the
	 * result can be matched to this request.
	 */
	private void cancelJobAction(final ItemCancelJob aItemCancelJob, final boolean isShowLoad) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isShowLoad) {
					showLoading(schedule_manage_detail.this, LoadingMessage.msgProcessWaiting, false, null) ;
				}
				nowJobAssignStatus = NowJobAssignStatus.cancelJob ;
				cancelJobTask = appAsyncTask.createCancelJobTask(AppAsyncTask.emProcessDialogType.none);
				cancelJobTask.execute(aItemCancelJob) ;
			}								
		}) ;
	}

	private List<ItemAssignList> convertToAssignList(List<ItemAssignUser> aLstItemAssignUser) {
    	List<ItemAssignList> result = new ArrayList<ItemAssignList>() ;
    	if(aLstItemAssignUser != null) {
            ItemAssignList aItemAssignList = null ;
            for(ItemAssignUser aItemAssignUserid : aLstItemAssignUser) {
            	aItemAssignList = new ItemAssignList(); 
            	// Integer.valueOf throws NumberFormatException when a user_sn is not a number,
            	// which stops the whole conversion.
            	aItemAssignList.setUser_sn(Integer.valueOf(aItemAssignUserid.getUser_sn()));
            	aItemAssignList.setUser_id(aItemAssignUserid.getUser_id());
            	aItemAssignList.setUser_name(aItemAssignUserid.getUser_name());
            	aItemAssignList.setOrg_name(aItemAssignUserid.getOrg_name());
            	aItemAssignList.setProj_name(aItemAssignUserid.getProj_name());
            	aItemAssignList.setRequired(aItemAssignUserid.getRequired());
            	aItemAssignList.setProj_sn(aItemAssignUserid.getProj_sn());
            	aItemAssignList.setUsergroup_sn(aItemAssignUserid.getUsergroup_sn());
            	aItemAssignList.setUsergroup_name(aItemAssignUserid.getUsergroup_name());
            	result.add(aItemAssignList);
            }	    		
    	}
    	return result;
	}

	/**
	 * 從 Bundle 還原暫存資料
	 */
	private void getCacheData(Bundle bundle) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
		if(bundle.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = bundle.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
		}
		if(bundle.containsKey("BUNDLE_ASSIGNED_USER_SN")) {
			sASSIGNED_USER_SN = bundle.getString("BUNDLE_ASSIGNED_USER_SN");
		}
		if(bundle.containsKey("BUNDLE_P_SV_CHK_PERMISSION")) {
			chk_permission = bundle.getString("BUNDLE_P_SV_CHK_PERMISSION");
		}
	}

	/**
	 * 依副檔名取得檔案類型
	 */
	private AppUtility.emFileType getFileType(String fileName) {
		AppUtility.emFileType result = AppUtility.emFileType.FT_application;
		if(!isEmptyString(fileName)) {
			int lastIndexOf = fileName.lastIndexOf(".");
			if(lastIndexOf > 0) {
				return AppUtility.emFileType.getFileTypeByCode(fileName.substring(lastIndexOf));
			}
		}
		return result;
	}

	/**
	 * Requests one reply of a form together with its form definition (withform "Y").
	 */
	private void getFormDataByReplyID(final String aForm_id, final String aReply_id, final boolean isShowLoad) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isShowLoad) {
					showLoading(schedule_manage_detail.this, LoadingMessage.msgQueryWaiting, false, null) ;
				}
				nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID ;

				ItemGetFormDataByReplyID aItemGetFormDataByReplyID = new ItemGetFormDataByReplyID();
		    	aItemGetFormDataByReplyID.setForm_id(aForm_id);
		    	aItemGetFormDataByReplyID.setReply_id(aReply_id);
		    	aItemGetFormDataByReplyID.setWithform("Y");
		    	
				getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
				getFormDataByReplyIDTask.execute(aItemGetFormDataByReplyID) ;
			}								
		}) ;
	}

	/**
	 * Requests the form replies of the job, passing "0" as the second argument.
	 */
	private void getFormDataListByJob(final String sJob_sn, final boolean isShowLoad) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isShowLoad) {
					showLoading(schedule_manage_detail.this, LoadingMessage.msgQueryWaiting, false, null) ;
				}
				nowJobAssignStatus = NowJobAssignStatus.getFormDataListByJob ;
				getFormDataListByJobTask = appAsyncTask.createGetFormDataListByJobTask(AppAsyncTask.emProcessDialogType.none);
				getFormDataListByJobTask.execute(sJob_sn, "0") ;
			}								
		}) ;
	}

	/**
	 * 撥打電話, 需確認 SIM 卡可使用
	 * @param sPhone
	 */
	private void callPhone(final String sPhone) {
		// check sim card
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		
		boolean isCanPhone = false;
		switch (simState) {
		    case TelephonyManager.SIM_STATE_READY:
			isCanPhone = true;
			break;
		}
		
		if(isCanPhone){
			new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_Tel_Title)
				.setMessage(getResources().getString(R.string.dlg_Tel_SureCall) + " (" + sPhone + ")")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ignores a repeated tap that comes within the click check time.
						if (!isClickOverCheckTime(new Date().getTime())) {
							return;
						}
						// Opens the dialer with the number filled in and does not place the call
						// itself.
						String dialPhone = AppUtility.dataprocess.toDialNumber(sPhone);
						Intent intent = new Intent(Intent.ACTION_DIAL , Uri.parse("tel:" + dialPhone));
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false)
				.show()
				.setCanceledOnTouchOutside(false);
		} else {
			new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_Tel_Title)
				.setMessage(R.string.dlg_Tel_CanNotTel)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false)
				.show()
				.setCanceledOnTouchOutside(false);
		}
		
	}
	
	/**
	 * Returns an error message only for status "-1". Status "0" shows its message in a dialog, and
	 * every other case returns an empty string. The file_id must be in mapAttachFile, or the
	 * lookup gives null and the next line fails.
	 */
	private String callSaveFileToSDCardDownload(String file_id) {
		ItemAppFile aItemAppFile = getItemAppFile(file_id) ;
		
		String attPath = ImageFileUtility.getFilePathInCache(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
		ItemAppStatus aItemAppStatus = saveFileToSDCardDownload(
				this, attPath, aItemAppFile.getFile_name() , handler_SaveFile); 
		if(aItemAppStatus != null) {
			if(aItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
				return aItemAppStatus.getMsg();
			} else if(aItemAppStatus.getStatus().equalsIgnoreCase("0")) {
				alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save),
					aItemAppStatus.getMsg() , false , AlertDialogHelper.MessageType.info);
			}
		}
		return "";
	}

	/**
	 * The copy is attempted only when the file at toFilePath already exists; otherwise the method
	 * returns false.
	 */
	private boolean callCopyAttachToCache(Context context, ItemAppFile lstItemAppFile, String toFilePath) {
		if(ImageFileUtility.fileExists(toFilePath)) {
			return imageFileUtility.copyFileToCache(context, lstItemAppFile.getFile_id(), lstItemAppFile.getFile_name(), toFilePath) ;
		}
		return false ;
	}

	/**
	 * Downloads into the cache path built from file_id and file name. The file name is kept in
	 * gstrDownLoad_FileName for use when the download finishes.
	 */
	private void callDownloadAttach(final ItemAppFile aItemAppFile) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
		String filePathInCache = ImageFileUtility.getFilePathInCache(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());

		String[] arrgs = {
				aItemAppFile.getAtt_url(),					// Attach Full Path
				aItemAppFile.getFile_id(),
				filePathInCache
				} ;

		// Save File Name
		gstrDownLoad_FileName = aItemAppFile.getFile_name() ;

		// The rate dialog type shows download progress, unlike the other requests, which use none.
		getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
		getAttachFileTask.execute(arrgs) ;
	}

	private ItemAppFile getItemAppFile(String file_id) {
		if (mapAttachFile != null) {
			return mapAttachFile.get(file_id) ;
		}
		return null;
	}

	/**
	 * isEquQuery selects the assign list that also includes colleagues.
	 */
	private NowJobAssignStatus getJobAssignStatus() {
		if(isEquQuery) {
			return NowJobAssignStatus.addJobAssignSelf ; // 僅顯示自己單位名稱和同仁
		} else {
			return NowJobAssignStatus.addJobAssign ; // 僅顯示自己單位
		}
	}

	private void getJobDelAssignList(final String sJob_sn, final boolean isShowLoad) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isShowLoad) {
					showLoading(schedule_manage_detail.this, LoadingMessage.msgQueryWaiting, false, null) ;
				}
				nowJobAssignStatus = NowJobAssignStatus.getJobDelAssignList ;
				getJobCanDelAssignListTask = appAsyncTask.createGetJobCanDelAssignListTask(false);
				getJobCanDelAssignListTask.execute(sJob_sn) ;
			}								
		}) ;
	}

	/**
	  * 查詢工項流程表單名稱
	  * @return	所有流程表單名稱
	  */
	private String getJobFlowNameAll() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobFlowName");
		String result = "";
		if(itemJobsInfo != null) {
			if(itemJobsInfo.getLstItemFlowforms() != null) {
				if(itemJobsInfo.getLstItemFlowforms().size() > 0) {
					HashMap<String, ItemFlowforms> aItemFlowformsHashMap = new HashMap<String, ItemFlowforms>();
					for(ItemFlowforms aItemFlowforms : itemJobsInfo.getLstItemFlowforms()) {
						if(!aItemFlowformsHashMap.containsKey(aItemFlowforms.getForm_id())) {
							aItemFlowformsHashMap.put(aItemFlowforms.getForm_id(), aItemFlowforms);
							String form_name = aItemFlowforms.getForm_name();
							if(AppUtility.isEmptyString(form_name)) {
								form_name = AppUtility.baseDBHelper.getFormName(aItemFlowforms.getForm_id());
							}
							if(AppUtility.isEmptyString(form_name)) {
								form_name = aItemFlowforms.getForm_id();
							}
							result += (result.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + form_name;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	  * 查詢工項表單名稱
	  * @return	所有表單名稱
	  */
	private String getJobFormNameAll() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobFormName");
		String result = "";
		if(itemJobsInfo == null) {
			return result;
		}
		
		if(itemJobsInfo.getJob_forms() == null || itemJobsInfo.getJob_forms().length() <= 0) {
			return result;
		}

		try {
			result = itemJobsInfo.getJob_forms_str();
			if(result == null || result.equalsIgnoreCase("")) {
				result = "";
				if(itemJobsInfo.getJob_forms() != null) {
					for(int i=0;i < itemJobsInfo.getJob_forms().length() ;i++)
					{
						String formID = itemJobsInfo.getJob_forms().getString(i);
						result += (result.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + AppUtility.baseDBHelper.getFormName(formID);
					}
				}
			}
		} catch (JSONException e) {
			// Doing nothing
		}
		return result;
	}

	/**
	 * 取得解析度換算後的長度
	 * 
	 * @param dp
	 * @return
	 */
	private int getLength(int dp) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return (int) (dp * metric.density);
	}

}
