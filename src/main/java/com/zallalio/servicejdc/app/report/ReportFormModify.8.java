package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Activity that edits one dynamic report form, and keeps its attachment and app-file lists in step
 * with the pages shown by dynamicDataObject.
 */
public class ReportFormModify extends AppBaseActivity
		implements DynamicDataCallbacks.ActivityResultListener, AttachmentCallbacks.AttachmentListener {
	public static final String TAG;

	private ItemDynamicForm mItemDynamicForm = null;
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	private ItemFormAttach gItemFormAttach = null;
	boolean isCanAttachFile = true;
	private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
	private HashMap<String, ItemFormAttach> mapFormAttachAdd = new HashMap<>();
	private ArrayList<String> lstDelFile = new ArrayList<>();
	private ArrayList<String> lstNewFile = new ArrayList<>();
	private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<>();
	private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
	private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
	private ArrayList<String> lstDelAppFile = new ArrayList<>();
	private ArrayList<String> lstNewAppFile = new ArrayList<>();
	private ItemAppFile gItemAppFile = null;
	private ItemFormData itemFormData;

	private boolean isNew = false;
	private boolean isDataUpdate = false;
	private boolean isFlowIDChange = false;
	private boolean isFlow = false;

	private int intFlowID;
	private String strReplyID = "";
	private String strFormID;
	private String strFormSN;
	private String strReplyCode;
	private String strJobSN;
	private String savedRelationCustcode = "";// 關係企業公司代號
	private String strFormtype;
	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

	private Context mContext;
	private AppMain appMain;
	private Dialog alertdig;
	private Bundle bundle;
	private boolean isOriginal_g = false;
	private boolean isFromCamera = true;
	private boolean isGetInfoByEXIF = false;

	private int iGetPhotoItemRequestCode;
	private String sGetPhotoItemPath = null;
	private String[] sGetPhotoItemPathArray = null;

	private int intCurrentPage = -1;
	// 恢復狀態參數
	private boolean isSysRecovery = false;
	private int intSysRecoveryPage = -1;
	private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();

	private DynamicDataObject dynamicDataObject;

	private TextView tvNew;

	private AppAsyncTask appAsyncTask;
	private AppAsyncTask.GetOneFormTask getOneFormTask;
	private AppAsyncTask.GetImageTask getImageTask;
	private AttachmentFileStore imageFileUtility;
	public enum NowApiJobStatus {
		send_form_img, send_form_file, get_forms, send_forms, syncDB, syncDBPermission, none
	}
	private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
	private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
	public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;

	private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean isPhotoNoCompress) {
		final TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType, TAG, "Func.doPickPhotoAction Start");
		TraceUtility.traceData(traceType, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
		TraceUtility.traceData(traceType, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
		TraceUtility.traceData(traceType, TAG, "doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);

		// With the no-compress flag set, every photo is kept at original size. Otherwise a long
		// click alone turns original size on, so a short click always compresses.
		if (isPhotoNoCompress == true) {
			isOriginal_g = true;
		} else {
			isOriginal_g = isLongClick;
		}
		List<String> listItemJSONStr = new ArrayList<>();

		// Each menu entry is a single-quoted JSON object. The key values 0 to 3 pick camera,
		// gallery, camera original and gallery original in handler_Dialog, so they must stay in
		// step with that handler.
		String format1 = "{'key':'%s','subject':'%s','is_select':false}";
		String photoActionCamera = getResources().getString(R.string.schedule_note_photo_action_camera);
		String itemCamera_str = String.format(format1, "0", photoActionCamera);
		String photoActionPickPhoto = getResources().getString(R.string.schedule_note_photo_action_photo);
		String itemPickPhoto_str = String.format(format1, "1", photoActionPickPhoto);
		String photoActionCamera_Original = getResources().getString(R.string.schedule_note_photo_action_camera_original);
		String itemCamera_Original_str = String.format(format1, "2", photoActionCamera_Original);
		String photoActionPickPhoto_Original = getResources().getString(R.string.schedule_note_photo_action_photo_original);
		String itemPickPhoto_Original_str = String.format(format1, "3", photoActionPickPhoto_Original);

		// A long click also offers the original-size choices. A short click shows only the plain
		// choices, or only the original ones when compression is off.
		if (isLongClick == true) {
			if (isCameraOnly == true) {
				if (isPhotoNoCompress == true) {
					listItemJSONStr.add(itemCamera_Original_str);
				} else {
					// taken photo
					listItemJSONStr.add(itemCamera_str);
					listItemJSONStr.add(itemCamera_Original_str);
				}

			} else {
				if (isPhotoNoCompress == true) {
					listItemJSONStr.add(itemCamera_Original_str);
					listItemJSONStr.add(itemPickPhoto_Original_str);
				} else {
					// 選單 > 拍照/相片/拍照(原圖)/相片(原圖)
					listItemJSONStr.add(itemCamera_str);
					// pick gallery
					listItemJSONStr.add(itemPickPhoto_str);
					listItemJSONStr.add(itemCamera_Original_str);
					listItemJSONStr.add(itemPickPhoto_Original_str);
				}
			}
		} else {
			if (isCameraOnly == true) {
				// A short click that is camera-only opens the camera straight away. The list stays
				// empty here, so no dialog is shown below.
				doTakePhoto();
			} else {
				if (isPhotoNoCompress == true) {
					listItemJSONStr.add(itemCamera_Original_str);
					listItemJSONStr.add(itemPickPhoto_Original_str);
				} else {
					// 選單 > 拍照/相片
					listItemJSONStr.add(itemCamera_str);
					// pick gallery
					listItemJSONStr.add(itemPickPhoto_str);
				}
			}
		}

		// An empty list means no menu is needed, which happens only on the direct camera path.
		if (listItemJSONStr.size() > 0) {
			String strTitle = (getResources().getString(R.string.image_new_Title));
			// The entries are joined into a JSON array, for example two entries give
			// "[{...},{...}]", with no trailing comma.
			String listJson = "[";
			for (int i = 0; i < listItemJSONStr.size(); i++) {
				listJson += listItemJSONStr.get(i);
				if (i < listItemJSONStr.size() - 1) {
					listJson += ",";
				}
			}
			listJson += "]";
			List<ItemListData> listData = ItemListData.convStringToList(listJson);
			// A second dialog is not opened while one is already showing, so a double tap does not
			// stack menus.
			if (alertdig == null || !alertdig.isShowing()) {
				alertdig = new DialogFactory().createListDialogGravity(mContext, strTitle, listData, handler_Dialog,
						false, true, Gravity.CENTER);
				alertdig.show();
			}
		}
	}

	/**
	 * Restores state after the system has destroyed the activity. Each key is read only when
	 * present, so a missing key leaves the field default. The larger form data comes from the
	 * appMain cache and not from the Bundle.
	 */
	private void getCacheData(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");

		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
		}

		if (savedInstanceState.containsKey("BUNDLE_FORMID")) {
			strFormID = savedInstanceState.getString("BUNDLE_FORMID");
		}
		if (savedInstanceState.containsKey("BUNDLE_INT_FLOWID")) {
			intFlowID = savedInstanceState.getInt("BUNDLE_INT_FLOWID");
		}

		if (savedInstanceState.containsKey("BUNDLE_FORM_TYPE")) {
			strFormtype = savedInstanceState.getString("BUNDLE_FORM_TYPE");
		}

		if (savedInstanceState.containsKey("BUNDLE_JOBSN")) {
			strJobSN = savedInstanceState.getString("BUNDLE_JOBSN");
		}
		if (savedInstanceState.containsKey("BUNDLE_FORMSN")) {
			strFormSN = savedInstanceState.getString("BUNDLE_FORMSN");
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_NEW")) {
			isNew = savedInstanceState.getBoolean("BUNDLE_IS_NEW");
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_FLOW")) {
			isFlow = savedInstanceState.getBoolean("BUNDLE_IS_FLOW");
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_FLOWIDCHANGE")) {
			isFlowIDChange = savedInstanceState.getBoolean("BUNDLE_IS_FLOWIDCHANGE");
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_DATAUPDATE")) {
			isDataUpdate = savedInstanceState.getBoolean("BUNDLE_IS_DATAUPDATE");
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_Original_g")) {
			isOriginal_g = savedInstanceState.getBoolean("BUNDLE_IS_Original_g");
		}
		if (savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
			iGetPhotoItemRequestCode = savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
		}
		if (savedInstanceState.containsKey("BUNDLE_IMG_PATH")) {
			sGetPhotoItemPath = savedInstanceState.getString("BUNDLE_IMG_PATH");
		}
		if (savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
			sGetPhotoItemPathArray = savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		}

		if (savedInstanceState.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")) {
			isGetInfoByEXIF = savedInstanceState.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
		}
		if (savedInstanceState.containsKey("BUNDLE_S_IS_FROM_CAMERA")) {
			isFromCamera = savedInstanceState.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
		}
		if (savedInstanceState.containsKey("BUNDLE_S_FILE_ACTION_TYPE")) {
			// valueOf throws IllegalArgumentException if the saved name is not a FileActionType
			// constant.
			fileActionType = AppUtilityEnum.FileActionType.valueOf(savedInstanceState.getString("BUNDLE_S_FILE_ACTION_TYPE"));
		}

		if (savedInstanceState.containsKey("BUNDLE_ITEM_KEY")) {
			lstSysRecoveryItemKey = savedInstanceState.getStringArrayList("BUNDLE_ITEM_KEY");
		}
		if (savedInstanceState.containsKey("BUNDLE_CURRENT_PAGE")) {
			intSysRecoveryPage = savedInstanceState.getInt("BUNDLE_CURRENT_PAGE");
			// The saved page becomes both the page to restore and the current page, so showData
			// can return to where the user left off.
			intCurrentPage = intSysRecoveryPage;
		}
		if (savedInstanceState.containsKey("BUNDLE_DEL_FILE")) {
			lstDelFile = savedInstanceState.getStringArrayList("BUNDLE_DEL_FILE");
		}
		if (savedInstanceState.containsKey("BUNDLE_NEW_FILE")) {
			lstNewFile = savedInstanceState.getStringArrayList("BUNDLE_NEW_FILE");
		}

		if (savedInstanceState.containsKey("BUNDLE_FormAttach")) {
			gItemFormAttach = ItemFormAttach.convStringToItem(savedInstanceState.getString("BUNDLE_FormAttach"));
		}
		if (savedInstanceState.containsKey("BUNDLE_lstDelAppFile")) {
			lstDelAppFile = savedInstanceState.getStringArrayList("BUNDLE_lstDelAppFile");
		}
		if (savedInstanceState.containsKey("BUNDLE_lstNewAppFile")) {
			lstNewAppFile = savedInstanceState.getStringArrayList("BUNDLE_lstNewAppFile");
		}
		if (savedInstanceState.containsKey("BUNDLE_gItemAppFile")) {
			gItemAppFile = ItemAppFile.convStringToItem(savedInstanceState.getString("BUNDLE_gItemAppFile"));
		}
		if (savedInstanceState.containsKey("BUNDLE_WATERMARK_INFO")) {
			infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(savedInstanceState.getString("BUNDLE_WATERMARK_INFO"));
		}

		// The cached entries are matched by tid without regard to case. An unknown tid is ignored,
		// and a tid that is missing leaves its field at the default set in the declaration.
		List<ItemAppTransation> itemAppTransations = (List<ItemAppTransation>) appMain.getCacheDataByType(TAG, true, iActivityLevel);
		for (ItemAppTransation item : itemAppTransations) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
			if (item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")) {
				// 反序列化 json to class
				mItemDynamicForm = ItemDynamicForm.convStringToItem(item.getTdata());
				// The group list is taken only when the form parses, otherwise it keeps its
				// earlier value.
				if (mItemDynamicForm != null)
					litItemDynamicGroup = mItemDynamicForm.getGroups();

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemDynamicForm is null= " + (null == mItemDynamicForm));
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormData")) {
				itemFormData = ItemFormData.convStringToItem(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
				lstFormAttach = ItemFormAttach.convStringToList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
				mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
				lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
				mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormAttachAdd")) {
				mapFormAttachAdd = ItemFormAttach.convStringToMap(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFileAdd")) {
				mapItemAppFileAdd = ItemAppFile.convStringToMap(item.getTdata());
			}
		}

	}
	/*附件類型*/
	private AppUtility.emFileType getFileType(String sFilePath) {
		// Any path with no usable extension counts as a generic application file.
		AppUtility.emFileType mFileType = AppUtility.emFileType.FT_application;
		String ext = "";
		if (!isEmptyString(sFilePath)) {
			int dot = sFilePath.lastIndexOf(".");
			// The check dot > 0 skips names that start with the dot, such as ".jpg", and names
			// with no dot at all. The extension keeps its dot, for example "A.JPG" gives ".jpg".
			if (dot > 0) {
				ext = sFilePath.substring(dot).toLowerCase();
				mFileType = AppUtility.emFileType.getFileTypeByCode(ext);
			}
		}
		return mFileType;
	}

	private void getFormsData() {
		// The task is created and run on the UI thread, so this may be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The job status is set before the task starts, so the result handler can tell
				// which request has finished.
				nowApiJobStatus = NowApiJobStatus.get_forms;
				addListAction(nowApiJobStatus.name());
				getOneFormTask = appAsyncTask.createGetOneFormTask(AppAsyncTask.emProcessDialogType.none);
				String modify = AppUtility.baseDBHelper.getFormRequestParam(strFormID);
				getOneFormTask.execute(new String[]{strFormID, modify});
			}
		});
	}

	private void getImage(final String strUrlImage, final String strFilePathName, final String strIndex) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
				getImageTask.execute(new String[]{strUrlImage, strFilePathName, strIndex});
			}
		});
	}

	private String getPhotoFileName() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".getPhotoFileName", "Start");
		Date date = new Date(System.currentTimeMillis());
		// A name to the second, for example 2024-01-02_03-04-05.jpg. Two photos taken in the same
		// second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		return dateFormat.format(date) + ".jpg";
	}

	private void initData() {
		if (isNew == true) {
			tvNew.setVisibility(View.VISIBLE);
		} else {
			tvNew.setVisibility(View.GONE);
		}
		// After recovery the form is rebuilt from the cache and not fetched again. A pending
		// camera or gallery result is applied first, so showData includes it.
		if (isSysRecovery) {
			if (alreadyLaunchCamera && (sGetPhotoItemPath != null || sGetPhotoItemPathArray != null)) {
				putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
			}
			showData(null);
		} else {
			getFormsData();
		}
		// The recovery cache is cleared only after it has been used above, whichever branch ran.
		clearSystemReleaseCache();
	}

	/**
	 * Bundle values are read only on a fresh start, since getCacheData has already restored them
	 * after a system kill. The steps after the if block run in both cases.
	 */
	private void initItem() {
		//初始化參數
		//活動內部共用的資料(儲存狀態)
		//先預設值
		if (!isSysRecovery) {
			//如果不是被系統回收
			if (bundle != null) {
				if (bundle.containsKey("BUNDLE_FORMID")) {
					strFormID = bundle.getString("BUNDLE_FORMID");
				} else {
					strFormID = "";
				}
				if (bundle.containsKey("BUNDLE_INT_FLOWID")) {
					intFlowID = bundle.getInt("BUNDLE_INT_FLOWID");
				} else {
					intFlowID = -1;
				}
				// A flow ID other than -1 marks this as a flow form. -1 is the value used when the
				// key is absent.
				if (intFlowID != -1) {
					isFlow = true;
				}
				if (bundle.containsKey("BUNDLE_Reply_ID")) {
					strReplyID = bundle.getString("BUNDLE_Reply_ID");
				} else {
					strReplyID = "";
				}
				//NEW COM ID
				if (bundle.containsKey("BUNDLE_RELATION_CUSTCODE")) {
					savedRelationCustcode = bundle.getString("BUNDLE_RELATION_CUSTCODE");
				} else {
					savedRelationCustcode = "";
				}
				if (bundle.containsKey("BUNDLE_FORM_TYPE")) {
					strFormtype = bundle.getString("BUNDLE_FORM_TYPE");
				} else {
					strFormtype = report_list.FormType.normal.getCode();
				}

				if (bundle.containsKey("BUNDLE_JOBSN")) {
					strJobSN = bundle.getString("BUNDLE_JOBSN");
				} else {
					strJobSN = "";
				}
				if (bundle.containsKey("BUNDLE_FORMSN")) {
					strFormSN = bundle.getString("BUNDLE_FORMSN");
				} else {
					// With no form serial number given, a random UUID identifies the new form, and
					// it also becomes the reply code below.
					strFormSN = UUID.randomUUID().toString();
				}
				if (bundle.containsKey("BUNDLE_IS_NEW")) {
					isNew = bundle.getBoolean("BUNDLE_IS_NEW");
				} else {
					isNew = false;
				}
			} else {
				// With no Bundle at all, a blank normal form is assumed under a new serial number.
				// isNew and the flow fields keep their defaults.
				strFormID = "";
				strFormSN = UUID.randomUUID().toString();
				strJobSN = "";
				strFormtype = report_list.FormType.normal.getCode();
			}
		}
		strReplyCode = strFormSN;

		dynamicDataObject = new DynamicDataObject(this, strJobSN);
		dynamicDataObject.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
		dynamicDataObject.setCurrentSection(strFormID);
		// The listener is static, so it holds the most recently created instance of this activity.
		dynamicDataObjectListener = this.mDynamicDataObjectListener;
		dynamicDataObject.setOfflineDB(AppUtility.offlineDBObject);
		isCanAttachFile = getCanAttachFileFlag();
		// Attachments are stored under the form ID, so initItem must set strFormID before this
		// line.
		imageFileUtility = new AttachmentFileStore(this, AppConfig.ImgActionType.img_dynamic_report.name(), strFormID);
	}

	private boolean isWriteFinishWithoutSign() {
		// 報告單真正寫完了
		boolean returnValue = false;
		// Change tracking is turned off while the form is checked, so the check itself is not
		// recorded as an edit. It is turned back on before returning.
		dynamicDataObject.setChangeCheck(false);
		AppBaseActivity.emChkDynamicReportStatus chkMainDynamicReportStatus = checkFormData(true, true);
		// Only emTrue counts as finished, and every other status returns false.
		switch (chkMainDynamicReportStatus) {
			case emTrue:
				returnValue = true;
				break;
			default:
				break;
		}
		dynamicDataObject.setChangeCheck(true);
		return returnValue;
	}

	private void launchGallery() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");
		try {
			// Single mode with a limit of 1 means the picker returns at most one item.
			new PickMediaPickerCore(new MediaPickCallbacks.MediaPickListener(this), PickMediaPickerCore.PickMode.SINGLE, 1).launchPicker();
		} catch (ActivityNotFoundException e) {
			// extension specific photo picker not installed
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.ActivityNotFoundException=" + e.toString());
			showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
		}
	}


}
