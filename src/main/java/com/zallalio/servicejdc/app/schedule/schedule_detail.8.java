package com.zallalio.servicejdc.app.schedule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import callback.AttendCallback;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAssignTo;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoPhone;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.schedule.async.LaunchJobAssignChangeThread;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.nfc.NfcUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class schedule_detail extends AppBaseActivity implements AttendCallback {
	public final static String TAG;

	private Context mContext;
	private Intent intent;
	private Bundle bundle;

	private NfcAdapter mNfcAdapter;
	private NfcUtility nfcUtility;

	private AlertDialogHelper alertDialogHelper;
	private AppMain appMain;

	private ItemJobsInfo itemJobsInfo; // 存放當前JOB的相關資訊
	private ItemCustsInfo itemCustsInfo;

	// 當前JOB所取得的，Group，Prjoect，Assign To 資訊
	private List<ItemListData> lstItemListData_AllUser = new ArrayList<ItemListData>();
	private List<ItemListData> lstItemListData_Group = new ArrayList<ItemListData>();
	private List<ItemListData> lstItemListData_Project = new ArrayList<ItemListData>();
	private List<ItemListData> lstItemListData_JobAssign = new ArrayList<ItemListData>();

	private List<ItemListData> lstDataListItem_phone = null;

	private String strJOBSN = "";
	private boolean isNFCReady = false;

	// 附件圖片與影像
	private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<>();
	private ImageFileUtility imageFileUtility;

	private void initItem() {
		if (bundle.containsKey("BUNDLE_JOBSN")) {
			this.strJOBSN = bundle.getString("BUNDLE_JOBSN");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.strJOBSN=" + this.strJOBSN);

			// 依JOBSN從資料庫找出Job資訊
			this.itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(strJOBSN);

			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.itemJobsInfo!=null：" + (itemJobsInfo != null));
			if (this.itemJobsInfo != null) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.itemJobsInfo.getHas_read()!=null：" + (itemJobsInfo.getHas_read() != null));
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.itemJobsInfo.getApp_is_read()!=null：" + (itemJobsInfo.getApp_is_read() != null));

				// 判斷該JOB是否為已讀，如非已讀，將該JOB設定為已讀後，回報至Server
				// 未讀：has_read=N，app_is_read=null
				if ((AppUtility.isStringEqualsIgnoreCase(itemJobsInfo.getHas_read(), "Y"))) {
				} else {
					if (!AppUtility.isStringEqualsIgnoreCase(itemJobsInfo.getApp_is_read(), "Y")) {
						AppUtility.baseDBHelper.updateJobAppIsRead(itemJobsInfo.getJob_sn(), true);
					}
					syncTaskReadReturn(true);
				}

				// 取得客戶資訊
				if (!AppUtility.isStringEqualsIgnoreCase(itemJobsInfo.getCust_code(), "")) {
					itemCustsInfo = AppUtility.baseDBHelper.getCustsInfo(itemJobsInfo.getCust_code());
					if (itemCustsInfo != null && itemCustsInfo.getPhones() != null && itemCustsInfo.getPhones().size() > 0) {
						// Phones are built as a quoted JSON-like array so ItemListData can parse
						// them, each keyed by its index and starting unselected. Example: two
						// numbers give keys '0' and '1' joined by AppConfig.strDOT.
						String jsonString_phone = "[";
						for (int i = 0; i < itemCustsInfo.getPhones().size(); i++) {
							jsonString_phone += (i > 0 ? AppConfig.strDOT : "");
							jsonString_phone += "{" + "'key'" + ":" + "'" + (i) + "'" + "," + "'subject'" + ":" + "'" + ((ItemCustsInfoPhone) itemCustsInfo.getPhones().get(i)).getNumber() + "'" + "," + "'is_select'" + ":" + "false" + "}";
						}
						lstDataListItem_phone = ItemListData.convStringToList(jsonString_phone + "]");
					}
				}

				// Attachment images are stored under the job's serial number, so this is only
				// created when the job record exists.
				imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_schedule.name(), itemJobsInfo.getJob_sn());
			} else {// 工單遭刪除
				// The job is no longer in the local database; the message is shown only when the
				// flow guard allows it for this context and job.
				if (ScheduleFlowGuard.shouldCheckContext(mContext, strJOBSN)) {
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
				}
			}
		}
	}

	private void initScanNFC() {
		nfcUtility = new NfcUtility(mContext, mNFCHandler);
		isNFCReady = initializeNFC();
	}

	private boolean isAllSpecifiedFormsUploaded() {
		// No job, or an empty form list, means nothing is required, so closing is not blocked.
		if (itemJobsInfo == null || itemJobsInfo.getJob_forms() == null || itemJobsInfo.getJob_forms().length() == 0) {
			return true;
		}

		for (int i = 0; i < itemJobsInfo.getJob_forms().length(); i++) {
			String formID = getJobFormID(i);
			// Blank form ids are skipped; any one non-blank form not yet uploaded fails the whole
			// check.
			if (!isEmptyString(formID) && !isSpecifiedFormUploaded(formID)) {
				return false;
			}
		}
		return true;
	}

	private boolean isFirstReport() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isFirstReport");
		// A job with no actual start time has never been reported; with no job loaded it also
		// counts as first.
		boolean isFirst = itemJobsInfo != null ? isEmptyString(itemJobsInfo.getJob_dttm_start_actual()) : true;
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isFirstReport：" + isFirst);
		return isFirst;
	}

	private boolean isNFCReady() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] isNFCReady()");
		// Both a device without the NFC feature and a null adapter report status 101; 102 is sent
		// only when hardware exists but NFC is turned off.
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
			nfcUtility.sendStatusMessage(101, "");
			return false;
		} else if (mNfcAdapter == null) {
			// The adapter is fetched once and cached; later calls reuse it and only recheck
			// isEnabled.
			mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext.getApplicationContext());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext.getApplicationContext())");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] mNfcAdapter = " + mNfcAdapter);
		}
		if (mNfcAdapter == null) {
			nfcUtility.sendStatusMessage(101, "");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] nfcUtility.callNFCFail(NfcUtility.NFC_NOT_SUPPORT,\"\")");
			return false;
		} else if (!mNfcAdapter.isEnabled()) {
			nfcUtility.sendStatusMessage(102, "");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] nfcUtility.callNFCFail(NfcUtility.NFC_NOT_ENABLE,\"\")");
			return false;
		}
		return true;
	}

	private boolean isNeedCheckFlowFormForServer() {
		List<ItemFlowforms> lstItemFlowforms = itemJobsInfo.getLstItemFlowforms();
		if (lstItemFlowforms == null || lstItemFlowforms.size() == 0) {
			return false;
		}

		ItemFlowforms itemFlowforms;
		HashMap<String, Integer> mapFlowFormTemp = new HashMap<String, Integer>();
		int iFormNoSerialNo = 0;
		for (int i = 0; i < itemJobsInfo.getLstItemFlowforms().size(); i++) {
			itemFlowforms = itemJobsInfo.getLstItemFlowforms().get(i);

			if (!mapFlowFormTemp.containsKey(itemFlowforms.getForm_id())) {
				mapFlowFormTemp.put(itemFlowforms.getForm_id(), 0);
			}

			String strFormStatus = itemFlowforms.getStrForm_bpm_status();
			if (!"".equals(strFormStatus) && !"4".equals(strFormStatus) && !"5".equals(strFormStatus)) {
				mapFlowFormTemp.put(itemFlowforms.getForm_id(), mapFlowFormTemp.get(itemFlowforms.getForm_id()) + 1);

				// Counting only when a form's tally first reaches 1 keeps each form id to one
				// increment, however many pending rows it has.
				if (mapFlowFormTemp.get(itemFlowforms.getForm_id()) == 1) {
					iFormNoSerialNo++;
				}
			}
		}

		// 有流程表單
		if (mapFlowFormTemp.size() != iFormNoSerialNo) {
			return true;
		}

		return false;
	}

	private boolean isSpecifiedFormUploaded(String jobFormId) {
		return AppUtility.baseDBHelper.isJobFormUploaded(itemJobsInfo.getJob_sn(), jobFormId);
	}

	private boolean isTaskCloseNeedCheckSpecifiedForm() {
		// Any value other than "N", including none, means closing must check the specified forms.
		return !isStringEqualsIgnoreCase(getUserPermissionValue(ItemPermission.PermissionKey.job_TaskClosedWithCheckSpecifiedForm), "N");
	}

	private boolean isTaskClosedWithSpecifiedFormSeparated() {
		// Unlike the check above, the separated mode applies only when the permission is exactly
		// "N" (case ignored).
		return isStringEqualsIgnoreCase(getUserPermissionValue(ItemPermission.PermissionKey.job_TaskClosedWithSpecifiedForm), "N");
	}

	private void jobTaskFinish() {
		jobTaskFinish(true);
	}

	private void launchEquipDetailInfoDetail(String strEquipSN, String strEquipCode) {
		launchEquipDetailInfoDetail(strEquipSN, strEquipCode, "");
	}

	private void launchScheduleJobAssignChangePage(List<ItemAssignUser> lstItemAssignUser, List<ItemAssignTo> lstItemAssignTo) {
		// With no assignable users the page is not opened at all.
		if (lstItemAssignUser != null) {
			LaunchJobAssignChangeThread jobAssignChangeThread = new LaunchJobAssignChangeThread(
					LaunchJobAssignChangeThread.PageType.FeedbackWithPermisson, mContext, appMain, iActivityLevelNext,
					getString(R.string.upd_assign_person), lstItemListData_AllUser, lstItemAssignTo,
					lstItemListData_Group, lstItemListData_Project, lstItemAssignUser, lstItemListData_JobAssign,
					strJOBSN, false);
			jobAssignChangeThread.start();
		}
	}

	private List<ItemJobPiLoc> margeItemJobPiLocWithSendData() {
		ItemJobPiLoc itemJobPiLoc;
		List<ItemJobPiLoc> lstItemJobPiLoc = itemJobsInfo.getJob_pi_info().getPi_loc();
		List<ItemTraceNote> lstItemTraceNote = AppUtility.baseDBHelper.getTraceNoteList(strJOBSN);
		if (lstItemTraceNote != null) {
			for (ItemTraceNote itemTraceNote : lstItemTraceNote) {
				if (itemTraceNote.getPunch_pi_loc() != null) {
					// Each punch is matched to the first location with the same list serial
					// number; its reply time and user are copied and the location is flagged as
					// sending. The list from the job is changed in place and returned.
					for (int j = 0; j < lstItemJobPiLoc.size(); j++) {
						itemJobPiLoc = lstItemJobPiLoc.get(j);

						if (isStringEqualsIgnoreCase(itemTraceNote.getPunch_pi_loc().getJob_pi_list_sn(), itemJobPiLoc.getJob_pi_list_sn())) {
							itemJobPiLoc.setPi_loc_reply_dttm(itemTraceNote.getPunch_pi_loc().getPi_loc_reply_dttm());
							itemJobPiLoc.setPi_loc_reply_user_sn(itemTraceNote.getPunch_pi_loc().getPi_loc_reply_user_sn());
							itemJobPiLoc.setPi_loc_reply_user_name(itemTraceNote.getPunch_pi_loc().getPi_loc_reply_user_name());
							itemJobPiLoc.setApp_is_sending(true);
							break;
						}
					}
				}
			}
		}
		return lstItemJobPiLoc;
	}

	private String openAttachFile(Context context, ItemAppFile itemAppFile, String fileType) {
		try {
			String strFilePath = ImageFileUtility.getFilePathInCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name());
			String strFilePathLower = strFilePath.toLowerCase();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(strFilePath);
			if (file.exists()) {
				Uri uri = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //  android 7.0
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileProvider.getUriForFile(schedule_detail.this, "com.zallalio.servicejdc.app.fileprovider", file);
				} else {
					uri = Uri.fromFile(file);
				}
				// The caller's MIME type wins; the lowercase path is used only to guess a type
				// when none is given.
				intent.setDataAndType(uri, isEmptyString(fileType) ? getFileType(strFilePathLower).getType() : fileType);
				startActivity(intent);
				// An empty string means the file was opened; any other return value is an error
				// message to show.
				return "";
			}
			return context.getString(R.string.err_msg_FileAttachNotExist);
		} catch (ActivityNotFoundException actNotFoundEx) {
			return context.getString(R.string.err_msg_FileAttachNoApp);
		} catch (Exception ex) {
			return context.getString(R.string.err_msg_FileAttachOpen) + "\n" + ex.getMessage();
		}
	}

	private void putFileKey(List<ItemAppFile> lstItemAppFile) {
		if (lstItemAppFile != null) {
			for (ItemAppFile itemAppFile : lstItemAppFile) {
				// Files are keyed by id, so a repeated id replaces the earlier entry.
				mapAttachFile.put(itemAppFile.getFile_id(), itemAppFile);
			}
		}
	}
}
