package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.schedule.custfeat.WeichuanStockQry;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one scheduled job. Each handler below receives the result of one list or
 * dialog: message 2001 carries a single chosen item under "data", and 2004 only dismisses the
 * dialog.
 */
public class schedule_manage_detail extends AppBaseActivity
{
    public static final String TAG;

    private Context mContext;
    private AlertDialogHelper alertDialogHelper;

    private AppMain 		appMain;
    private Intent 			intent;
    private Bundle 			bundle;

    private Thread 			mThread_AttachFile;
	
    private String 			strJOBSN = "";
	private String 			gForm_id = "";
	private String 			gReply_id = "";
	private String strAddUser_sn = "";
	private String strDelUser_sn = "";
	private String 			sMy_USER_SN = "";
	
	private String 			gsAttachFileID = "";
		
	private Dialog			alertdig	    = null;
	private Dialog			alertdig_action	= null;
	private ItemJobsInfo itemJobsInfo;

	private Handler	handler_ReplyFormData = new Handler() {
		
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();

			switch (msg.what) {
			case 2001:
				if (alertdig != null) {
					alertdig.dismiss();
					alertdig = null;
				}
				
				// The form load runs on the UI thread because it closes the loading view and
				// reopens the form.
				runOnUiThread(new Runnable() {
					public void run() 
					{
						closeLoading();
						ItemListData item = ItemListData.convStringToItem(b.getString("data"));
						
						// The key holds the form id and the reply id joined by AppConfig.strDOT. A
						// key with no separator makes strParas[1] throw.
						String strParas[] = item.getKey().split(AppConfig.strDOT);
						
						gForm_id = strParas[0];
						gReply_id = strParas[1];
						
						getFormDataByReplyID(gForm_id, gReply_id, true);
					}
				});				
				break;
				
			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
					alertdig = null;
				}
			}
		}
	};

	private Handler	handler_phone = new Handler() {
		
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();
			
			switch (msg.what){
			case 2001:
				if (alertdig != null)
				{
					alertdig.dismiss();
					alertdig = null;
				}
				
				ItemListData item = ItemListData.convStringToItem(b.getString("data"));

				callPhone(item.getSubject());				
				break;
			
			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
					alertdig = null;
				}
			}
		}		
	};

	private Handler	handler_More = new Handler() {
		
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();

			switch (msg.what){
			case 2001:
				if (alertdig != null)
				{
					alertdig.dismiss();
					alertdig = null;
				}

				ItemListData item = ItemListData.convStringToItem(b.getString("data"));

				// Each menu key is compared with the index of a JobMoreList entry as a string. The
				// first entry that matches decides the action, so two entries must never share an
				// index.
				if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobAssignChange.getIndex()))) 
				{
					// Changing assignees, cancelling, changing job info and adding oneself are all
					// blocked once isFinishJob is true. In that case a toast shows the current
					// status description instead.
					if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) 
					{
						runGetJobAssignChangeListTask(itemJobsInfo.getJob_sn(), true);

					}
					else
					{
						showToast(String.format(getResources().getString(R.string.schedule_Detail_msg_add_assigned_lock), itemJobsInfo.getJob_status_desc()), Gravity.BOTTOM);
					}
				}
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobCancel.getIndex()))) 
				{
					if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) 
					{
						showCancelDialog(handler_CancelJob);
					}
					else
					{
						showToast(String.format(getResources().getString(R.string.schedule_Detail_msg_cancel_job_lock), itemJobsInfo.getJob_status_desc()), Gravity.BOTTOM);
					}
				}
				// 變更任務資訊
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobChangeInfo.getIndex()))) 
				{
		        	if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) 
		        	{
						TraceUtility.traceShowToast(mContext, "[JobChangeInfo] 變更任務資訊");
		            	
						Intent intent = new Intent();
						Bundle bundle = new Bundle(); 

						intent.putExtras(bundle);
						intent.putExtra("BUNDLE_SRC_JOB_SN", strJOBSN);
						bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		        		
						// The bundle data is cleared before the transaction for ScheduleJobChange
						// is stored. That screen then reads the job from the transaction, not from
						// this screen's leftover bundle.
						clearBundleData();
						
						List iT = new ArrayList<>();
					    if(itemJobsInfo != null)
					    {
							iT.add(appMain.createTransaction("BUNDLE_P_ITEMJOBSINFO", ItemJobsInfo.convItemToString(itemJobsInfo)));
					    }
						
					    // The transaction has to be stored before the activity starts, so the job
					    // info is already there when ScheduleJobChange opens.
					    appMain.setTransactionData(ScheduleJobChange.TAG, iT, false, 0);
					    
						intent.setClass(schedule_manage_detail.this, ScheduleJobChange.class);
						// Request code 130 lets the result of ScheduleJobChange be told apart in
						// onActivityResult.
						startActivityForResult(intent, 130);
		        	}
		        	else
		        	{
		        		String strNote = String.format(getResources().getString(R.string.schedule_Detail_msg_change_job_info_lock), itemJobsInfo.getJob_status_desc());
		        		
		        		showToast(strNote, Gravity.BOTTOM);
		        		// 顯示狀態工作狀態無法變更
		        	}
				}
				// 整批退件
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.SendBackJob.getIndex()))) 
				{
					// Sending back the whole job works the other way round: it needs status code
					// F, and any other status only gets a toast.
					if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) 
					{
						showSendBackJobDialog();
					}
					else
					{
						String strNote = String.format(getResources().getString(R.string.schedule_detail_end_back_job_msg_lock), itemJobsInfo.getJob_status_desc());
		        		
		        		showToast(strNote, Gravity.BOTTOM);
					}
				}
				// 變更處理進度
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.UpdateJobProcStatus.getIndex())))
				{
					if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) 
					{
						// Even with status F, job data that is still uploading for this job blocks
						// the change with an error dialog. This keeps the local upload and the
						// status change from overlapping.
						if (AppUtility.baseDBHelper.isJobDataUploading(itemJobsInfo.getJob_sn()))
						{
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), 
									getResources().getString(R.string.schedule_detail_end_back_job_data_uploading, getResources().getString(JobMoreList.UpdateJobProcStatus.getStringID()))
									, false, AlertDialogHelper.MessageType.alert);		
						}
						else
						{
							showUpdateJobProcStatusPage();
						}
					}
					else
					{
						showToast(getResources().getString(R.string.schedule_detail_end_back_job_lock, 
								itemJobsInfo.getJob_status_desc(), getResources().getString(JobMoreList.UpdateJobProcStatus.getStringID()))
									, Gravity.BOTTOM);
					}
				}
				// 重修
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobRenew.getIndex())))
				{
					// Renew follows the same rules as changing the processing status: status F,
					// and no upload in progress for the job.
					if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) 
					{
						if (AppUtility.baseDBHelper.isJobDataUploading(itemJobsInfo.getJob_sn()))
						{
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), 
									getResources().getString(R.string.schedule_detail_end_back_job_data_uploading, getResources().getString(JobMoreList.JobRenew.getStringID()))
									, false, AlertDialogHelper.MessageType.alert);
						}
						else
						{
							// Renew and copy call the same template loader. Only the second
							// argument differs: "-1" here and "-2" for copy.
							callGetTemplate(itemJobsInfo.getJob_sn(), "-1", true);
						}
					}
					else
					{
						showToast(getResources().getString(R.string.schedule_detail_end_back_job_lock, 
								itemJobsInfo.getJob_status_desc(), getResources().getString(JobMoreList.JobRenew.getStringID()))
									, Gravity.BOTTOM);
					}
				}
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.CopyTask.getIndex()))) 
				{
					callGetTemplate(itemJobsInfo.getJob_sn(), "-2", true);
				}
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobAssignAddSelf.getIndex())))	// 加入我自員指派作業
				{
		        	if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) 
		        	{
		            	// The current user's serial number is stored in strAddUser_sn so that it
		            	// is still known after the assign call returns.
		            	strAddUser_sn = sMy_USER_SN;
		            	
						// 加入我自員指派作業
		            	addJobAssign(strJOBSN, strAddUser_sn, true);
		        	}
		        	else
		        	{
		        		String strNote = String.format(getResources().getString(R.string.schedule_Detail_msg_add_assigned_lock), itemJobsInfo.getJob_status_desc());
		        		
		        		showToast(strNote, Gravity.BOTTOM);
		        		// 顯示狀態工作狀態無法變更
		        	}
				}
				// 查庫存
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.StockQuery.getIndex())))
				{
					String cust_code = itemJobsInfo.getCust_code();
					// Only the part before the first "_" is sent as the customer code. For
					// example, "C100_2" becomes "C100", and a code without "_" is sent unchanged.
					if(cust_code.contains("_")) {
						cust_code = cust_code.split("_")[0];
					}

					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
					bundle.putString("BUNDLE_CUST_CODE", cust_code);
					intent.putExtras(bundle);

					intent.setClass(mContext, WeichuanStockQry.class);

					// Stock query uses the activity result launcher, not a request code.
					mGetResult.launch(intent);
				}
				break;

			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
					alertdig = null;
				}
			}
		}
	};

	// 排班 - 派工細部設定：收集已指派勾選欲刪除的人員
	private Handler	handler_RemoveUser = new Handler() {
		
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();

			switch (msg.what)
			{
			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
					alertdig = null;
				}
				break;
				
			case 2002:

				List<ItemListData> item = ItemListData.convStringToList(b.getString("data"));

				// Reset on every 2002 so that selections from an earlier dialog are not carried
				// over.
				strDelUser_sn = "";
			    
				if (item != null)
				{
					for (int i = 0 ; i < item.size() ; i++) 
					{
						// The selected keys are joined with commas and no leading comma. For
						// example, keys 12 and 7 give "12,7".
						strDelUser_sn = strDelUser_sn + ((strDelUser_sn.trim().equalsIgnoreCase("")) ? ("") : (",")) + item.get(i).getKey();
					}
				}

				// 檢查是否有勾選欲刪除的人員
				if (strDelUser_sn.equalsIgnoreCase(""))
				{
					String sTip = "";

					sTip = getResources().getString(R.string.schedule_Detail_msg_del_assigned_none);

					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sTip, false, AlertDialogHelper.MessageType.alert);
		            
					return;
				}
				
				break;
			}
		}
	};

	private Handler	handler_CancelJob = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			
			final Bundle b = msg.getData();
			
			switch (msg.what) 
	    	{
			case 2004:
	    		
	    		// The cancel flow uses alertdig_action, so dismissing it leaves the main alertdig
	    		// untouched.
	    		if (alertdig_action != null) 
	    		{
	    			alertdig_action.dismiss();
	    			alertdig_action = null;
	    		}
				break;
				
			case 2006:
				
				// Message 2006 carries the cancel reason as a serialized ItemCancelJob under
				// "BUNDLE_CANCEL_JOB_DATA".
				final ItemCancelJob item = ItemCancelJob.convStringToItem(b.getString("BUNDLE_CANCEL_JOB_DATA"));
				
				cancelJobAction(item, true);
				
				break;
			}
		}
	};
    
    private Handler	handler_AttachFile = new Handler() {
		
		@SuppressWarnings("static-access")
		public void handleMessage(final Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();
			
			switch (msg.what){
			case 2001:
				if (alertdig != null)
				{
					alertdig.dismiss();
				}
				
				// Any earlier attachment thread is stopped before a new one starts, so only one
				// open or save runs at a time.
				stopThread(mThread_AttachFile);

				mThread_AttachFile = new Thread()
				{
					public void run() 
					{
						String strResultMessage = "";
						
						ItemListData item = ItemListData.convStringToItem(b.getString("data"));
						
						// The file id travels in the item's show data, and the key holds the
						// chosen action.
						String strFileID = item.getShowData();
						
						// Key "0" opens the file and key "1" saves it to download storage. Any
						// other key does nothing and reports no error.
						if (item.getKey().equalsIgnoreCase("0"))
						{
							ItemAppFile itemFile = getItemAppFile(strFileID);
							
							AppUtility.emFileType fileType = getFileType(itemFile.getFile_name().toLowerCase());
			
							// Application-type files first ask which media type to open them as.
							// The answer comes back through handler_MediaType.
							if (fileType == AppUtility.emFileType.FT_application)
							{
								showMediaTypeSelect(schedule_manage_detail.this, itemFile);
							}
							else
							{
								strResultMessage = openAttachFile(schedule_manage_detail.this, itemFile, fileType.getType());
							}
						}
						else if (item.getKey().equalsIgnoreCase("1"))
						{
							gsAttachFileID = strFileID;
							strResultMessage = callSaveFileToSDCardDownload(gsAttachFileID);
						}						
						
						// Only a non-empty result message counts as a failure and is shown in a
						// dialog.
						if (!isEmptyString(strResultMessage))
						{							
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResultMessage, false, AlertDialogHelper.MessageType.alert);
						}
					}
				};

				mThread_AttachFile.start();				
				break;

			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
				}
			}
		}		
	};
    
    private Handler	handler_MediaType = new Handler() {
		
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();
			
			switch (msg.what){					
			case 2001:
				if (alertdig != null)
				{
					alertdig.dismiss();
				}
				
				ItemListData item = ItemListData.convStringToItem(b.getString("data"));
				
				String strFileID = item.getShowData();
				// The selected key is a media type code. Its type code is used to open the file
				// picked earlier in the application-type prompt.
				AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(item.getKey());
													 
				String strResultMessage = openAttachFile(schedule_manage_detail.this, getItemAppFile(strFileID), mediaType.getTypeCode());
				
				if (!isEmptyString(strResultMessage))
				{
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResultMessage, false, AlertDialogHelper.MessageType.alert);
				}
				
				break;

			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
				}
				
				break;
			}
		}		
	};
}
