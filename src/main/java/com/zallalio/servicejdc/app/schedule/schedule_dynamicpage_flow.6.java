package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import app.filecopy.ScopedMediaProvider;

/**
 * 動態表單頁面
 */
public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {
	public static final String TAG = schedule_dynamicpage_flow.class.getSimpleName();

	private Context mContext;

	private Dialog alertdig = null;


	private ItemJobForm itemJobForm = null;
	private ItemFormAttach gItemFormAttach = null;

	private ArrayList<String> lstNewFile = new ArrayList<String>();

	private ImageView mImageViewPhoto = null;
	private ImageFileUtility imageFileUtility;

	private String gsG_Form_id = "";

	List<ItemAppAssociatedObject> lstErrorItemNotFound;

	private boolean isReLoginCall = false;

	private List<String> lstProcLoading = new ArrayList<>();

	private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

	//*********************
	// 照片相關功能 Start
	//*********************
	//原圖,預設false
	private boolean isOriginal_g = false;

	//攝影時加上時間浮水印
	private boolean isFromCamera = true;

	//攝影時Exif相關資訊
	private boolean isGetInfoByEXIF = false;

	private com.zallalio.servicejdc.app.widget.DynamicDataObject dynamicDataObject;

	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

	/* Handler */
	private Handler handler_Dialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			BaseBundle bundle = msg.getData();
			switch (msg.what) {
			case 2004:
				if (alertdig != null) {
					alertdig.dismiss();
				}
				break;
			case 2001:
				if (alertdig != null) {
					alertdig.dismiss();
				}

				ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
				// Keys "2" and "3" mean original size, and "0" and "2" mean camera; so "0" is
				// camera resized, "1" is gallery resized, "2" is camera original and "3" is
				// gallery original.
				if (itemListData.getKey().equalsIgnoreCase("2") || itemListData.getKey().equalsIgnoreCase("3")) {
					isOriginal_g = true;
				} else {
					isOriginal_g = false;
				}

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal_g);
				if (itemListData.getKey().equalsIgnoreCase("0") || itemListData.getKey().equalsIgnoreCase("2")) {
					// The camera is opened only when external storage is mounted; otherwise an
					// error dialog is shown.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						doTakePhoto(); 	//直接進入相機程式
					} else{
						showOther(getResources().getString(R.string.schedule_note_photo_msgtitle), getResources().getString(R.string.schedule_note_photo_err_without_sd));
					}
				} else if (itemListData.getKey().equalsIgnoreCase("1") || itemListData.getKey().equalsIgnoreCase("3")) {
					doPickPhotoFromGallery();		// 從相簿中選擇
				}
				break;
			}
		}
	};

	//********************************
	// 附加影音 Start
	//********************************
	private Intent intentResult;

	private Handler handler_file_picker_Dialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			BaseBundle bundle = msg.getData();
			switch (msg.what) {
			case 2004:
				if (alertdig != null) {
					alertdig.dismiss();
				}
				break;
			case 2001:
				if (alertdig != null) {
					alertdig.dismiss();
				}
				ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
				// Key "1" opens the file picker, and any other key records video.
				if (itemListData.getKey().equalsIgnoreCase("1")) {
					showFileSelect();
				} else {
					doTakeVideo();
				}
				break;
			}
		}
	};

	DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			cancleGetLocation();
		}
	};

	OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {
		@Override
		public void onChangeDBAllDoneEnd() {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
			runOnUiThread(new Runnable() {
				public void run() {
					// Once the database swap finishes, a download error closes progress and
					// reports it. Otherwise, pending not-found items are retried first, and the
					// data is shown only when none remain.
					if (AppUtility.baseDBHelper.isFormDBDownloadError(gsG_Form_id, true)) {
						if (rateDialog != null && rateDialog.isDialogShowing()) {
							rateDialog.closeAllRateDialog();
						}
						showExtendErrorFromDownLoad("");
					} else {
						if (lstErrorItemNotFound != null && lstErrorItemNotFound.size() > 0) {
							dynamicDataObject.callExtendDBTextChangeRetry(lstErrorItemNotFound);
						} else {
							showData(ApiJobStatus.syncDB.name());
							if (rateDialog != null && rateDialog.isDialogShowing()) {
								rateDialog.closeAllRateDialog();
							}
						}
					}
				}
			});
		}

		@Override
		public void onDownLoadAllDoneEnd() {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
		}

		@Override
		public void onDownLoadAllDoneForHigh() {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
			swapDBFile(gsG_Form_id);
		}

		@Override
		public void onDownLoadFail(String formid, ItemAppStatus mItemAppStatus) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
		}

		@Override
		public void onDownLoadFinish(String formid, ItemAppStatus mItemAppStatus) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
		}

		@Override
		public void onGetSQLiteVersionFail(ItemAppStatus mItemAppStatus) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
		}

		@Override
		public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> lstSQLiteVer) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
		}

		@Override
		public void onNoNetWorkEnd(AppAsyncTaskCode appAsyncTaskCode, ItemAppStatus mItemAppStatus) {
			runOnUiThread(new Runnable() {
				public void run() {
					// With no network, an existing local form database is still swapped in;
					// without one, the form is shown with the data it has.
					if (AppUtility.baseDBHelper.isFormDBFileExist(gsG_Form_id)) {
						swapDBFile(gsG_Form_id);
					} else {
						if (rateDialog != null && rateDialog.isDialogShowing()) {
							rateDialog.closeAllRateDialog();
						}
						// The status message is toasted only for a sync-only run with status "-1".
						if (isOnlySyncDB && mItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
							showToast(mItemAppStatus.getMsg(), Gravity.CENTER);
						}
						showData(ApiJobStatus.syncDB.name());
					}
				}
			});
		}

		@Override
		public void onTokenTimeout(AppAsyncTaskCode appAsyncTaskCode) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
			reLoginBack(schedule_dynamicpage_flow.this, handler, false, isReLoginCall);
		}

		@Override
		public void setRate(int nPercent, AppAsyncTaskCode appAsyncTaskCode) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + nPercent);
			// The first progress update opens the dialog with the given percent and clears the
			// other loading indicators; later updates only change that task's percent.
			if (rateDialog != null) {
				if (rateDialog.isDialogShowing()) {
					rateDialog.setRateForTask(appAsyncTaskCode, nPercent);
				} else {
					rateDialog.showProgressDialogForCode("", appAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, nPercent);
					clearAllLoading();
				}
			}
		}

		@Override
		public void setRateFinish(AppAsyncTaskCode appAsyncTaskCode) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
			if (rateDialog != null && rateDialog.isDialogShowing()) {
				rateDialog.closeRateDialogForTask(appAsyncTaskCode);
			}
		}
	};

	boolean isOnlySyncDB = false;
	private void addHighPriorityDownloadDBFile(String strFormId){
		addHighPriorityDownload(strFormId);
	}

    ActivityResultLauncher<Intent> mGetResult;

	public schedule_dynamicpage_flow() {
		// registerForActivityResult is called in the constructor, so registration happens before
		// the activity starts, as the API requires.
		mGetResult = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
						int resultCode = result.getResultCode();
						Intent mIntent = result.getData();
						// Only the custom result code 1100 with non-null data is handled; any
						// other result is dropped.
						if (resultCode == 1100) {
							if (mIntent != null) {
								runGetFileItem(mIntent);
								// The intent is saved only after runGetFileItem has processed it.
								intentResult = mIntent;
							}
						}
					}
				});
	}

	//將後台檔案copy到前端指定位置,如:小圖/大圖/一般檔案
	private void CopyFile(String strFileID, HashMap<String, ItemFormAttach> mapFormAttach_Server, HashMap<String, ItemAppFile> mapItemAppFile_Server){
		// Server attachments found in mapFormAttach_Server are marked downloaded, copied into the
		// big photo folder under their file ID, and then a thumbnail is made. Other files go from
		// the cache into the form attachment path. An ID found in neither map is ignored.
		if (mapFormAttach_Server.containsKey(strFileID)) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapFormAttach_Server.strFileID=" + strFileID);
			// Each get() repeats the lookup; the key was just checked, so it is non-null unless
			// the map changes in between.
			mapFormAttach_Server.get(strFileID).setApp_is_download("Y");
			mapFormAttach_Server.get(strFileID).setApp_is_download_tb("Y");
			mapFormAttach_Server.get(strFileID).setAtt_path(strFileID);
			String bigPath = imageFileUtility.getBigPhotoPath() + "/" + strFileID;
			ImageFileUtility.copyFile(mapFormAttach_Server.get(strFileID).getApp_sourcepath(), bigPath);
			imageFileUtility.copyBigPhotoToSmall(strFileID);
		} else if (mapItemAppFile_Server.containsKey(strFileID)) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapItemAppFile_Server.strFileID=" + strFileID);
			String strSaveFilePath = ImageFileUtility.getFilePathInCache(mContext, mapItemAppFile_Server.get(strFileID).getFile_id(), mapItemAppFile_Server.get(strFileID).getFile_name());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapItemAppFile_Server.strSaveFilePath=" + strSaveFilePath);
			String strFileNameV = imageFileUtility.getFormAttachFilePath(strFileID);
			ImageFileUtility.copyFile(strSaveFilePath, strFileNameV);
			mapItemAppFile_Server.get(strFileID).setFile_cache_path(strFileNameV);
		}
	}

	/**
	 * 加入照片附件,回傳錯誤訊息(無錯誤時為空字串)
	 */
	private String addImage(String strImagePath) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage");
		if (imageFileUtility == null) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
			return getResources().getString(R.string.err_System_default) + "(im)";
		}
		if (isEmptyString(strImagePath)) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
			return getResources().getString(R.string.err_System_default) + "(path)";
		}

		boolean isUriPath = MediaUtilsDependence.isUriPath(strImagePath);
		Uri uri;
		File file;
		if (isUriPath) {
			uri = Uri.parse(strImagePath);
			file = null;
		} else {
			file = new File(strImagePath);
			uri = Uri.fromFile(file);
		}
		sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));

		String strFileExt = "";
		String strErrMsg = "";
		// strErrMsg was just set to "", so this branch always runs; later steps each check
		// strErrMsg so that the first failure skips the rest.
		if (isEmptyString(strErrMsg)) {
			if (isUriPath) {
				String strMimeType = "";
				// The MIME type is only looked up on Q and above; below that it stays "", and the
				// result then depends on isSupportMimeType accepting or rejecting "".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					strMimeType = new ScopedMediaProvider(this).getMimeType(uri);
				}
				if (!MediaUtilsDependence.isSupportMimeType(strMimeType)) {
					strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportFormats());
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", strMimeType);
			} else {
				strFileExt = strImagePath.toUpperCase();
				int lastIndexOf = strFileExt.lastIndexOf(".");
				// lastIndexOf > 0 rejects names with no dot or only a leading dot; on success only
				// the text after the last dot is kept, upper-cased, e.g. "/a/b.jpg" gives "JPG".
				if (lastIndexOf > 0 && MediaUtilsDependence.isSupportFileExt(strFileExt)) {
					strFileExt = strFileExt.substring(lastIndexOf + 1);
				} else {
					strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportFormats());
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileExt", strFileExt);
			}
		}

		// A URI path never sets strFileExt, so its name ends in a bare dot, e.g. "<uuid>.".
		String strFileId = UUID.randomUUID().toString();
		String strAttFileName = strFileId + "." + strFileExt;
		String strBigPath = imageFileUtility.getBigPhotoPath() + "/" + strAttFileName;
		String strSmallPath = imageFileUtility.getSmallPhotoPath() + "/" + strAttFileName;
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strAttFileName=" + strAttFileName);

		if (isEmptyString(strErrMsg)) {
			try {
				// The big image is bounded to 1080x1080 at quality 70 and gets the watermark.
				// isOriginal_g, isGetInfoByEXIF and isFromCamera are read here, so they must be
				// set before this call.
				AppUtility.dataprocess.resizeImageWithWaterMark(mContext, strImagePath, strBigPath, 1080, 1080, 70, isOriginal_g, infoItemAppWaterMarkData, isGetInfoByEXIF, isFromCamera);
				// file is reassigned to the resized output, so the size check below measures the
				// stored copy, not the source.
				file = new File(strBigPath);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.\u7e2e\u6a94\u8655\u7406=" + String.valueOf(file.length()));
				// The thumbnail is made from the big image just written, bounded to 180x320,
				// without the original-size flag.
				AppUtility.dataprocess.resizeImage(mContext, file.getAbsolutePath(), strSmallPath, 180, 320, 70, false);
			} catch (OutOfMemoryError e) {
				strErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
			}
		}

		if (isEmptyString(strErrMsg)) {
			float fileSize = 0.0F;
			if (file != null) {
				fileSize = file.length();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(fileSize));
			}
			//檔案大小上限20MB
			if (fileSize == 0.0F || fileSize > 20971520F) {
				strErrMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(20971520L));
				ImageFileUtility.deleteFile(strBigPath);
				ImageFileUtility.deleteFile(strSmallPath);
			}
		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strErrMsg=" + strErrMsg);
		if (isEmptyString(strErrMsg)) {
			// The attachment is kept in the field gItemFormAttach so the UI runnable below can
			// read it. A later addImage call replaces it before the runnable may have run.
			gItemFormAttach = new ItemFormAttach();
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach Add");
			gItemFormAttach.setFile_id(strFileId);
			// itemJobForm must already be set; a null value here throws.
			gItemFormAttach.setForm_sn(itemJobForm.getJob_sn());
			gItemFormAttach.setForm_id(itemJobForm.getForm_id());
			gItemFormAttach.setReply_user_id("");
			gItemFormAttach.setAtt_path(strAttFileName);
			gItemFormAttach.setAtt_url("");
			gItemFormAttach.setAtt_thumbnail("");
			gItemFormAttach.setAtt_desc("");
			gItemFormAttach.setApp_is_download_tb("Y");
			gItemFormAttach.setApp_is_download("Y");
			gItemFormAttach.setApp_is_upload("N");
			// file is non-null here, because the successful resize path above set it to the big
			// image.
			gItemFormAttach.setApp_imagesize(file.length());
			gItemFormAttach.setApp_sourcepath(strImagePath);
			// Only the stored name (uuid.ext) is tracked in lstNewFile, not the full path.
			lstNewFile.add(gItemFormAttach.getAtt_path());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach to lstNewFile");
			runOnUiThread(new Runnable() {
				public void run() {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting Start");
					// The delete icon, caption and original-size label are read from tags on
					// mImageViewPhoto, so those tags must be set before this runs, or the casts
					// give null and the setVisibility calls throw.
					if (gItemFormAttach != null && imageFileUtility != null && mImageViewPhoto != null) {
						// The tag holds a clone, so later changes to gItemFormAttach do not reach
						// the bound view data.
						mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
						mImageViewPhoto.setImageDrawable(imageFileUtility.getImageDrawable(gItemFormAttach.getAtt_path()));
						ImageView imgDelIcon = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
						TextView txtImageText = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
						TextView txtOriginal = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);
						imgDelIcon.setVisibility(View.VISIBLE);
						txtImageText.setVisibility(View.GONE);
						if (imageFileUtility.isOriginalPhoto(gItemFormAttach.getAtt_path())) {
							txtOriginal.setVisibility(View.VISIBLE);
						} else {
							txtOriginal.setVisibility(View.GONE);
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting End");
					}
				}
			});
		}
		return strErrMsg;
	}

	//*********************
	// 照片相關功能 Start
	//*********************

	private static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";     //相片儲存路徑

	private AppBaseActivity.ProgressDialogHelper rateDialog;


	public enum ApiJobStatus {
		/* 取得所有單 */
		get_forms,
		/* 提交 */
		send_forms,
		/* 計算請假時數*/
		calcLeaveHours,
		/* 計算加班時數*/
		calcOTHours,
		/* 判斷replyCode */
		checkReplyCodes,
		/* 同步資料庫 */
		syncDB,
		/* 同步使用者權限 */
		syncDBPermission,
		fillPreImage,
		/* 無 */
		none
	}
}
