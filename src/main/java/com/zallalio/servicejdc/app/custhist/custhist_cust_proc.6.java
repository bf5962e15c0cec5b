package com.zallalio.servicejdc.app.custhist;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Button;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjAdapter;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility;

import app.dialog.AddressCallback;
import app.dialog.LocationCallback2;
import app.filecopy.ScopedMediaProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class custhist_cust_proc extends AppBaseActivity implements
		LocationCallback2 {
	private static final String logTag = "custhist_cust_proc";

	protected enum emEditType {
		personal_add, personal_add_custom, personal_edit, personal_edit_custom, company_add, company_add_custom, company_edit, company_edit_custom, none
	}

	private ItemPersonalCustData personalCustData;
	private InfoGetCompanyCustDetail2 companyCustDetail;

	private Intent intent;
	private Context context;
	private AppMain appMain;
	private Button btnCancel;
	private Thread apiThread;

	private boolean isSysRecovery = false;
	private DynaObj dynaObj;
	private DynaObjAdapter adapter;

	private Dialog loadingDialog;
	private int savedRequestCode;

	private int selectedIndex = -1;
	private boolean isSetDefault = false;
	private List attachList = new ArrayList();
	private JSONObject cacheJson = null;
	private boolean attachPending = false;
	private boolean autoRotate = true;
	private boolean applyWaterMark = false;
	private boolean needLocation = false;
	private AppAsyncTask imageTaskFactory;
	private Dialog dialog;
	private List fileList = new ArrayList();
	private Map contactDetailMap = new HashMap();
	private AlertDialogHelper alertDialogHelper;
	private int pendingAttachTotal = 0; // 待傳檔案總筆數
	private boolean isCancelled = false;
	private ImageFileUtility fileHelper;
	private AppAsyncTask asyncTask;
	private AppAsyncTask.GetUserListTask userListTask;
	private AppAsyncTask.ProcSentAttFileTask sendAttachTask;
	private AppAsyncTask.GetAttachFileTask attachFileTask;
	private Handler handler;
	private InfoItemAppWaterMarkData waterMarkData;
	private MDSLocationService locationService;
	private AppAsyncTask.GetLocationTask locationTask;
	private ItemPlace currentPlace;
	private int pendingFileTotal = 0;
	private boolean isAttachmentMode = false;
	private List pendingFileList = new ArrayList();

	private enum emCustPage {
		company, contact, none
	}

	private emEditType editType = emEditType.none;


	private void showPhotoPickDialog2(boolean onlyCamera) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag
				+ ".doPickPhotoAction", "Start");

		String captureTitle;
		List<ItemListData> mDataList;
		captureTitle = this.getResources().getString(R.string.image_new_Title);
		if (onlyCamera) {
			mDataList = ItemListData
					.convStringToList("["
							+ "{'key':'"
							+ "0"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_camera)
							+ "','is_select':false}"
							+ ",{'key':'"
							+ "2"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_camera_original)
							+ "','is_select':false}" + "]");

		} else {
			mDataList = ItemListData
					.convStringToList("["
							+ "{'key':'"
							+ "0"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_camera)
							+ "','is_select':false}"
							+ ",{'key':'"
							+ "1"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_photo)
							+ "','is_select':false}"
							+ ",{'key':'"
							+ "2"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_camera_original)
							+ "','is_select':false}"
							+ ",{'key':'"
							+ "3"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_photo_original)
							+ "','is_select':false}" + "]");

		}
		if (dialog != null && dialog.isShowing()) {
			return; // 如果視窗已存在且已顯示，就不再重複建
		}

		dialog = new DialogFactory().createListDialog(context,
				captureTitle, mDataList,
				photoChoiceHandler, false,
				true, Gravity.CENTER);
		dialog.show();
	}



	private String addImage(String strImagePath) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage");

		File oriFile = null;
		String strErrMsg = "";
		String strMimeType = "";
		String strFileExt = "";
		if (fileHelper == null) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.imageFileUtility==null");
			strErrMsg = context.getResources().getString(R.string.err_System_default) + "(im)";
		} else if (isEmptyString(strImagePath)) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.isEmptyString(strImagePath)");
			strErrMsg = context.getResources().getString(R.string.err_System_default) + "(path)";
		} else {
			boolean bIsMediaUri = MediaUtilsDependence.isMediaUri(strImagePath);
			Uri data = null;
			if (bIsMediaUri) {
				data = Uri.parse(strImagePath);
			} else {

				oriFile = new File(strImagePath);
				data = Uri.fromFile(oriFile);
			}

			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

			if (isEmptyString(strErrMsg)) {
				if (bIsMediaUri) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						ScopedMediaProvider mediaProvider = new ScopedMediaProvider(this);
						strMimeType = mediaProvider.getMimeType(data);
					}
					if (!MediaUtilsDependence.isSupportedMimeType(strMimeType)) {
						strErrMsg = context.getResources().
								getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag +
							".onActivityResult.mimeType", strMimeType);
				} else {
					strFileExt = strImagePath.toUpperCase();
					int iFileExtLocation = strFileExt.lastIndexOf(".");
					if (iFileExtLocation > 0) {
						boolean bFileMatchFormat = MediaUtilsDependence.isSupportedImageFile(strFileExt);
						if (!bFileMatchFormat) {
							strErrMsg = context.getResources().
									getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
						} else {
							strFileExt = strFileExt.substring(iFileExtLocation + 1);
						}
					} else {
						strErrMsg = context.getResources().
								getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
					}


					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag +
							".onActivityResult.strFileExt", strFileExt);
				}
			}
			String strAttFileName = UUID.randomUUID().toString();
			String strDestinationBIGPath = fileHelper.getBigPhotoPath() + "/" + strAttFileName;
			String strDestinationSMLPath = fileHelper.getSmallPhotoPath() + "/" + strAttFileName;

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strAttFileName=" + strAttFileName);

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strDestinationBIGPath=" + strDestinationBIGPath);

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strDestinationSMLPath=" + strDestinationSMLPath);


			try {
				if (isEmptyString(strErrMsg)) {

					AppUtility.dataprocess.compressImageWithWaterMark(context,
							strImagePath, strDestinationBIGPath, 1080, 1080, 70, this.attachPending, waterMarkData, this.applyWaterMark, this.autoRotate);
					oriFile = new File(strDestinationBIGPath);

					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
							"addImage.縮檔處理=" + String.valueOf(oriFile.length()));
					AppUtility.dataprocess.compressImage(context, oriFile.getAbsolutePath(), strDestinationSMLPath, 180, 320, 70, false);

				}
			} catch (OutOfMemoryError ex) {
				strErrMsg = context.getResources().
						getString(R.string.schedule_note_photo_err_OutOfMemory);
			}

			if (isEmptyString(strErrMsg)) {
				float imageSizeFloat = 0;
				if (oriFile != null) {
					imageSizeFloat = oriFile.length();

					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
							"addImage.fileSize=" + String.valueOf(imageSizeFloat));

				}

				if (imageSizeFloat == 0 || imageSizeFloat > 20971520f) {
					strErrMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(20971520L));
					ImageFileUtility.deleteFile(strDestinationBIGPath);
					ImageFileUtility.deleteFile(strDestinationSMLPath);

				}
			}

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.strErrMsg=" + strErrMsg);

			if (isEmptyString(strErrMsg)) {

				ItemLoadImage mItemLoadImage = DynaObjUtility.createEmptyLoadItem(strAttFileName, false);
				ItemFormAttach mItemFormAttach = (ItemFormAttach) mItemLoadImage.getItemAtt();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mItemFormAttach Add");

				mItemFormAttach.setFile_id(strAttFileName);
				mItemFormAttach.setForm_sn("");
				mItemFormAttach.setForm_id("");
				mItemFormAttach.setReply_user_id("");
				mItemFormAttach.setAtt_path(strAttFileName);
				mItemFormAttach.setAtt_url("");
				mItemFormAttach.setAtt_thumbnail("");
				mItemFormAttach.setAtt_desc("");
				mItemFormAttach.setApp_is_download_tb("Y");
				mItemFormAttach.setApp_is_download("Y");
				mItemFormAttach.setApp_is_upload("N");
				mItemFormAttach.setApp_imagesize(oriFile.length());

				mItemFormAttach.setApp_sourcepath(strImagePath);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mItemFormAttach to lstNewFile");

				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mItemFormAttach to iNowProcValueIdx=" + selectedIndex);

				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mItemFormAttach to strAttID=" + strAttFileName);

				dynaObj.addImageAttach(mItemLoadImage);
				dynaObj.updateShownValue(selectedIndex, strAttFileName, strAttFileName);
				selectedIndex = -1;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});


			}
		}
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strErrMsg=" + strErrMsg);
		return strErrMsg;

	}



	private void loadUserList(boolean bForce) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				userListTask =
						asyncTask.createGetUserListTask(bForce);
				userListTask.execute("4");
			}
		});
	}

	private List convertToAssignList(List users) {

		List list = new ArrayList();

		if (users != null) {
			for (Object obj : users) {
				ItemUserList user = (ItemUserList) obj;

				ItemAssignList data = new ItemAssignList();

				data.setUser_sn(Integer.valueOf(user.getUser_sn()));
				data.setUser_id(user.getUser_id());
				data.setUser_name(user.getUser_name());
				data.setOrg_name(user.getOrg_name());
				data.setProj_name(user.getProj_name());
				data.setRequired("N");

				data.setProj_sn(user.getProj_sn());
				data.setUsergroup_sn(user.getUsergroup_sn());
				data.setUsergroup_name(user.getUsergroup_name());

				list.add(data);
			}
		}

		return list;
	}




	private void bundleLocationLaunchCamera() {
		bundleLocationLaunchCamera("");

	}

	/**
	 * Both API calls completed, handle subsequent actions.
	 */
	private void onBothApisCompleted() {

		TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(verbose, logTag, "[handleBothApisCompleted] Both API calls completed.");

		TraceUtility.traceData(verbose, logTag, "handleBothApisCompleted." + "setTab");

		// A custom company add turns on the default setting
		if (editType == emEditType.company_add_custom ) {
			isSetDefault = true;
		}
		TraceUtility.traceData(verbose, logTag, "handleBothApisCompleted." + "isSetDefaule = " + isSetDefault);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTab(emCustPage.company);
				isCancelled = false;
			}
		});
	}

	private boolean callCopyAttachToCache(Context context,
										  ItemAppFile mItemAppFile, String strSrcFile) {
		boolean result = false;
		if (ImageFileUtility.fileExists(strSrcFile)) {
			result = fileHelper.copyFileToCache(context,
					mItemAppFile.getFile_id(), mItemAppFile.getFile_name(),
					strSrcFile);
		}
		return result;
	}

	private void callDownloadAttach(ItemAppFile mItemAppFile) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callDownloadAttach");

		String downloadUrl = mItemAppFile.getAtt_url();
		String attId = mItemAppFile.getFile_id();
		String oriFileName = mItemAppFile.getFile_name();

		String strDestinationPath = ImageFileUtility
				.getFilePathInCache(context, attId, oriFileName);

		String[] strURL = new String[]{downloadUrl, attId,
				strDestinationPath};

		attachFileTask = asyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);

		//strURL is [url,file_id,strFullPath]
		attachFileTask.execute(strURL);
	}

	private void callFileProcess(ItemAppFile mItemAppFile) {
		String result = "";
		if (mItemAppFile != null) {
			boolean result_1 = false;
			String attId = mItemAppFile.getFile_id();

			if (ImageFileUtility.checkFileInCache(context, attId,
					mItemAppFile.getFile_name())) {
				result_1 = true;
			} else if (!isEmptyString(mItemAppFile
					.getFile_source_path())
					&& ImageFileUtility.fileExists(mItemAppFile
					.getFile_source_path())) {
				result_1 = callCopyAttachToCache(context,
						mItemAppFile, mItemAppFile.getFile_source_path());
			} else if (!isEmptyString(mItemAppFile
					.getFile_cache_path())
					&& ImageFileUtility.fileExists(mItemAppFile
					.getFile_cache_path())) {
				result_1 = callCopyAttachToCache(context,
						mItemAppFile, mItemAppFile.getFile_cache_path());
			} else if (!isEmptyString(mItemAppFile.getAtt_url())) {
				callDownloadAttach(mItemAppFile);
				return;
			}
			if (result_1) {
				showAttachAction(context, mItemAppFile);
			} else {
				result = getResources().getString(
						R.string.err_msg_FileAttachProcessError);
			}
		} else {
			result = getResources().getString(
					R.string.err_msg_FileAttachNotExist);
		}
		if (!isEmptyString(result)) {
			showToast(result);
		}
	}



	private String callSaveFileToSDCardDownload(ItemAppFile mItemAppFile) {
		String result = "";
		String attFilePath = ImageFileUtility.getFilePathInCache(context,
				mItemAppFile.getFile_id(), mItemAppFile.getFile_name());
		ItemAppStatus itemAppStatus = saveFileToSDCardDownload(context,
				attFilePath, mItemAppFile.getFile_name(), dialogHandler);
		if (itemAppStatus != null) {
			if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
				result = itemAppStatus.getMsg();
			} else if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
				alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), itemAppStatus.getMsg(),
						false, AlertDialogHelper.MessageType.info);
			}
		}
		return result;
	}

	private void callServerAPI(AppApiUtility.AppAsyncTaskCode code, boolean skipPoseMsg) {
		apiThread = new Thread() {
			@Override
			public void run() {
				ItemAppStatus itemAppStatus = runApiCallOnline(code, skipPoseMsg);
				procApiReturn(code, itemAppStatus);
			}
		};
		apiThread.start();
	}

	private void cancleGetLocation() {
		if (locationService != null) {
			closeLoading();
			locationService.stopLocationUpdates();

			if (currentPlace != null) {

				if (currentPlace.getLat() != null && !isEmptyString(currentPlace.getLat())
						&& (currentPlace.getAddress() == null || isEmptyString(currentPlace.getAddress()))) {
					String strLatLng = currentPlace.getLat() + "," + currentPlace.getLng();
					bundleLocationLaunchCamera(strLatLng);
				} else {

					bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(context));
				}
			} else {

				bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(context));
			}
		}
	}


	private void clearSystemReleaseCache() {
		isSysRecovery = false;
		appMain.removeCacheDataByType(logTag, true, iActivityLevel);

	}

	private void closeLoadingdialog() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				closeLoading();

			}
		});
	}


	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {

			cancleGetLocation();

		}
	};


	private void processUploadQueue(boolean isRebuild, boolean flag) {

		if (isRebuild) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(context,
							LoadingMessage.msgUploadWaiting, false, null);
				}
			});

			fileList.clear();

			if (this.dynaObj.getImageMap() != null) {
				for (Object obj : this.dynaObj.getImageMap().keySet()) {
					ItemLoadImage mItemLoadImage = (ItemLoadImage) this.dynaObj.getImageMap().get(obj);
					if (mItemLoadImage != null) {
						if (mItemLoadImage.getItemAtt() != null) {
							ItemFormAttach mItemFormAttach = ((ItemFormAttach) mItemLoadImage.getItemAtt());
							if (!isStringEqualsIgnoreCase(mItemFormAttach.getApp_is_upload(), "Y")) {
								fileList.add(mItemFormAttach);
							}
						}
					}
				}
			}


			if (contactDetailMap.size() > 0) {
				for (Object obj : contactDetailMap.values()) {
					String sImageValue = (String) obj;
					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mapGetImageItemAllMap_AddContactDetail" + ".sImageValue=" + sImageValue);
					if (!isEmptyString(sImageValue)) {
						try {

							cacheJson = new JSONObject(sImageValue);
							Iterator<String> keys = cacheJson.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								String imageValue = cacheJson.getString(key);
								ItemFormAttach mItemFormAttach = ItemFormAttach.convStringToItem(imageValue);
								fileList.add(mItemFormAttach);
							}
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}


			pendingAttachTotal = fileList.size();

			pendingFileList.clear();

			if (this.dynaObj.getFileMap() != null) {
				for (Object obj : this.dynaObj.getFileMap().keySet()) {
					ItemAppFile mItemAppFile = (ItemAppFile) this.dynaObj.getFileMap().get(obj);

					if (mItemAppFile != null) {
						if (!isStringEqualsIgnoreCase(mItemAppFile.getApp_is_upload(), "Y")) {
							pendingFileList.add(mItemAppFile);

						}
					}
				}
			}

			pendingFileTotal = pendingFileList.size();

			if (pendingFileTotal > 0) {
				isAttachmentMode = true;
			}

		} else {

			if (!flag) {
				if (fileList != null && fileList.size() > 0) {
					fileList.remove(0);
				} else if (pendingFileList != null && pendingFileList.size() > 0) {

					if (isAttachmentMode) {
						isAttachmentMode = false;
					} else {
						pendingFileList.remove(0);
					}
				}
			}
		}

		int iAttListSize = fileList != null ? fileList.size() : 0;

		int iFileListSize = pendingFileList != null ? pendingFileList.size() : 0;

		if (pendingAttachTotal > 0 || pendingFileTotal > 0) {
			String remainCount = getResources().getString(R.string.src_uti_msgUploadWaiting) + " "
					+ (pendingAttachTotal + pendingFileTotal - (iAttListSize + iFileListSize))
					+ "/" + (pendingAttachTotal + pendingFileTotal);

			changeLoadingMsg(LoadingMessage.msgLocationWaiting, remainCount);

		}
		if (iAttListSize > 0) {
			ItemFormAttach item = (ItemFormAttach) fileList.get(0);
			uploadImage(item);

		} else if (iFileListSize > 0) {
			ItemAppFile item = (ItemAppFile) pendingFileList.get(0);
			uploadFile(item);
		} else {

			switch (editType) {
				case personal_add_custom:
				case personal_edit_custom:

					callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdPersonalCustDetail2, true);
					break;
				case company_add_custom:
				case company_edit_custom:
					callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustDetail2, true);
					break;
			}
		}
	}

	private void doGetAddress(final ItemPlace mItemPlace) {

		this.locationService.setAddressCallback(new AddressCallback() {
			@Override
			public void sentAddressCallback(String myAddress) {
				closeLoadingdialog();

				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callback address: " + myAddress);

				mItemPlace.setAddress(myAddress);
				currentPlace = mItemPlace;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace=(2)");

				if (currentPlace.getAddress() == null || isEmptyString(currentPlace.getAddress())) {
					String strLatLng = currentPlace.getLat() + "," + currentPlace.getLng();
					bundleLocationLaunchCamera(strLatLng);
				} else {
					bundleLocationLaunchCamera(currentPlace.getAddress());
				}
			}
		});

		this.locationService.requestAddress(mItemPlace);
	}
}
