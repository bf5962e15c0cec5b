package com.zallalio.servicejdc.app.report;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;

import app.dialog.LocationCallback2;
import app.attach.AttachImageHost;
import mediastore.MediaStoreHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class report_dynamicpage_table_dialog extends AppBaseActivity implements
		LocationCallback2,
		AttachImageHost {

	public final static String TAG=report_dynamicpage_table_dialog.class.getSimpleName();
	private Context context=this;
	private AppMain appMain;

	private Context mContext;
	private boolean isOriginal_g;
	private boolean isFromCamera=false;
	private boolean isGetInfoByEXIF=true;

	private MDSLocationService mdsLocationService;
	private ItemPlace myItemPlace;

	private List<ItemDynamicObject> lstObject;
	private ItemDynamicSections mItemDynamicSections;
	private ItemDynamicTableRow mItemDynamicTableRow;
	private int iRowindex;

	private String strForm_sn="";
	private String strForm_id="";
	private String strReply_user_id="";

	private ItemFormAttach gItemFormAttach;
	private List<ItemFormAttach> lstFormAttach;
	private HashMap<String,ItemFormAttach> mapFormAttachAdd;
	private ArrayList<String> lstNewFile;
	private List<ItemAppFile> lstItemAppFile;
	private ImageFileUtility imageFileUtility;
	private ImageView mImageViewPhoto;

	/*** 建立AsyncTask***/
	private AppAsyncTask appAsyncTask;
	private AppAsyncTask.GetAttachFileTask getAttachFileTask;

	private DynamicDataObject dynamicDataObject;
	private AlertDialogHelper alertDialogHelper;

	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

	private ArrayList<String> lstSysRecoveryItemKey;
	private boolean isSysRecovery;
	private int intSysRecoveryPage;

	private Handler handler_SaveFile;
	private String gsG_Form_id;
	OfflineDBObject.OfflineDBObjectListener mMyOfflineDBObjectListener;

	/**
	 * 確認表單資料狀態
	 */
	private boolean checkFormData( boolean isSureClick) {
		boolean isRequiredFilled=true;
		boolean isAllEmpty=true;
		List<ItemDynamicTableCol> lstItemDynamicTableCol = new ArrayList<>();

		for(int i=0;i<lstObject.size();i++) {

			ItemDynamicObject itemDynamicObject = lstObject.get(i);
			String strvalue="";
			String strItemSource="";
			//連動選單中有未選的下一層時為false
			boolean isValueComplete=true;
			// Dispatch is on the enum ordinal, so reordering the object-type enum changes which
			// branch each field takes. Any unlisted ordinal is cast to EditText.
			switch (itemDynamicObject.getObjectType().ordinal()) {
				case 11: {
					ImageView imgView = (ImageView) ((View)itemDynamicObject.getObject()).getTag(R.id.tag_image_view_main);
					if(imgView!=null) {
						ItemFormAttach imagedata = (ItemFormAttach) imgView.getTag(R.id.tag_image_data);
						if (imagedata != null) {
							strvalue = imagedata.getFile_id();
							strItemSource = imagedata.getItem_source();
							// Attachments are collected into lstFormAttach only once, so
							// re-validating the same form does not duplicate entries.
							if(!lstFormAttach.contains(imagedata)) {
								lstFormAttach.add(imagedata);
							}
						}
					}
					break;
				}
				case 4:
				case 5: {
					EditText etField = (EditText) itemDynamicObject.getObject();
					strvalue = etField.getText().toString();
					// This walks the cascading-menu chain through tag_field_next and appends each
					// level as "a>b>c". A level whose tag_field_lvdata list is null or empty is
					// skipped. The walk stops at the first level that has options but is blank.
					for (EditText etNext = (EditText) etField.getTag(R.id.tag_field_next); etNext != null;
						 etNext = (EditText) etNext.getTag(R.id.tag_field_next)) {
						List lstData = (List) etNext.getTag(R.id.tag_field_lvdata);
						if (lstData != null && lstData.size() > 0) {
							if (isEmptyTrimString(etNext.getText().toString())) {
								isValueComplete = false;
								break;
							}
							strvalue = strvalue + ">" + etNext.getText().toString();
						}
					}
					break;
				}
				case 8: {
					EditText etMap = (EditText) itemDynamicObject.getObject();
					strvalue = etMap.getText().toString();
					ItemMap mMap = (ItemMap) etMap.getTag(R.id.tag_Locate);
					if (mMap != null) {
						strvalue = mMap.getReturnString();
					}
					break;
				}
				case 7:
					strvalue="";
					break;
				case 18: {
					View viewFilescontainer = (View)itemDynamicObject.getObject();
					if(viewFilescontainer!=null) {
						ItemAppFile itemAppFile = (ItemAppFile)viewFilescontainer.getTag(R.id.tag_file_view_filedata);
						if(itemAppFile!=null){
							strvalue=dynamicDataObject.describeFile(itemAppFile);
							if(!lstItemAppFile.contains(itemAppFile)){
								lstItemAppFile.add(itemAppFile);
							}
						}
					}
					break;
				}
				// The number is normalised and written back into the field. If it cannot be
				// converted, the raw text is kept as the value.
				case 6: {
					EditText etNumber = (EditText) itemDynamicObject.getObject();
					try {
						strvalue = etNumber.getText().toString();
						strvalue = AppUtility.convertNumberToString(strvalue);
						etNumber.setText(strvalue);
					} catch (NumberFormatException e) {
						//無法轉換時保留原輸入值
					}
					break;
				}
				default:
					strvalue = ((EditText) itemDynamicObject.getObject()).getText().toString();
					break;
			}
			// Value can be null from an image without a file id or from describeFile, so it is
			// normalised before formatting and emptiness checks.
			if(strvalue==null) {
				strvalue="";
			}

			HashMap<String,String> map = null;
			// The item attributes come from the first section item whose id matches, ignoring
			// case. If there is no match, formatShowValue receives a null map.
			for (int j = 0; j < mItemDynamicSections.getItems().size(); j++) {
				ItemDynamicItems itemDynamicItems = (ItemDynamicItems) mItemDynamicSections.getItems().get(j);
				if (AppUtility.isStringEqualsIgnoreCase(itemDynamicItems.getItem_id(), itemDynamicObject.getObject_id())) {
					map = itemDynamicItems.getItem_attrsMap();
					break;
				}
			}
			String strShowValue = dynamicDataObject.formatShowValue(strvalue, itemDynamicObject.getObjectType(), map);

			ItemDynamicTableCol itemDynamicTableCol = new ItemDynamicTableCol();
			itemDynamicTableCol.setCol_id(itemDynamicObject.getObject_id());
			itemDynamicTableCol.setCol_isHidden(itemDynamicObject.getObject_hidden());
			itemDynamicTableCol.setCol_isRequired(itemDynamicObject.getObject_required());
			itemDynamicTableCol.setCol_name(itemDynamicObject.getObject_name());
			itemDynamicTableCol.setCol_value(strvalue);
			itemDynamicTableCol.setCol_itemsource(strItemSource);
			itemDynamicTableCol.setCol_showvalue(strShowValue);
			itemDynamicTableCol.setCol_type(itemDynamicObject.getObjectType());
			itemDynamicTableCol.setCol_isLock(itemDynamicObject.getObject_lock());
			lstItemDynamicTableCol.add(itemDynamicTableCol);

			if(!isEmptyTrimString(strvalue)) {
				isAllEmpty=false;
			}
			// A field counts as unfilled when it is required ("Y", any case) and blank after
			// trimming. A non-empty cascaded value whose next level has options but no selection
			// also counts, even when the field is not required.
			if((isStringEqualsIgnoreCase(itemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strvalue))
					|| (!isEmptyTrimString(strvalue) && !isValueComplete)) {
				isRequiredFilled=false;
			}
		}
		// When isSureClick is true, the row is always built and true is returned, skipping the
		// required and all-empty checks. Otherwise validation failures show a toast and return
		// false without touching the row.
		if(isSureClick) {
			// A new row is only created when none exists yet. Its id is the dialog's row index and
			// it starts unlocked ("N"). An existing row keeps its id and lock and only has its
			// columns replaced.
			if(mItemDynamicTableRow==null) {
				mItemDynamicTableRow=new ItemDynamicTableRow();
				mItemDynamicTableRow.setRow_id(String.valueOf(iRowindex));
				mItemDynamicTableRow.setRow_lock("N");
			}
			mItemDynamicTableRow.setRow_col(lstItemDynamicTableCol);
			return true;
		} else {
			if(!isRequiredFilled) {
				showToast(context.getResources().getString(R.string.dynamicpage_msg_msutField_isEmpty), Gravity.CENTER);
				return false;
			} else if(isAllEmpty) {
				showToast(context.getResources().getString(R.string.dynamicpage_msg_allField_isEmpty), Gravity.CENTER);
				return false;
			} else {
				if(mItemDynamicTableRow==null) {
					mItemDynamicTableRow=new ItemDynamicTableRow();
					mItemDynamicTableRow.setRow_id(String.valueOf(iRowindex));
					mItemDynamicTableRow.setRow_lock("N");
				}
				mItemDynamicTableRow.setRow_col(lstItemDynamicTableCol);
				return true;
			}
		}
	}

	private void addHighPriorityDownloadDBFile(String sFormid){
		addHighPriorityDownload(sFormid);
	}

	/**
	 * 加入圖片,回傳錯誤訊息(成功時為空字串)
	 */
	private String addImage(String strPath) {
		if (imageFileUtility == null) {
			return getResources().getString(R.string.err_System_default) + "(im)";
		}
		if (isEmptyString(strPath)) {
			return getResources().getString(R.string.err_System_default) + "(path)";
		}
		boolean isContentUri = MediaUtilsDependence.isContentUri(strPath);
		Uri uri;
		File file;
		if (isContentUri) {
			uri = Uri.parse(strPath);
			file = null;
		} else {
			file = new File(strPath);
			uri = Uri.fromFile(file);
		}
		// The media scanner is told about the picked file or URI before it is read.
		sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));

		String strExt;
		String errorMsg;
		if (isEmptyString("")) {
			if (isContentUri) {
				String mimeType;
				// MediaStoreHelper is only used on API 29 and up. Below that, the mime type is
				// empty and the support check decides with an empty string.
				if (Build.VERSION.SDK_INT >= 29) {
					mimeType = new MediaStoreHelper(this).getMimeType(uri);
				} else {
					mimeType = "";
				}
				if (MediaUtilsDependence.isSupportedMimeType(mimeType)) {
					errorMsg = "";
				} else {
					errorMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
							MediaUtilsDependence.getSupportedFormats());
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
				strExt = "";
			} else {
				// Upper-casing the path makes the extension check case-insensitive. The extension
				// is taken after the last dot, and a dot at index 0 counts as no extension.
				strExt = strPath.toUpperCase();
				int lastIndexOf = strExt.lastIndexOf(".");
				if (lastIndexOf > 0) {
					if (MediaUtilsDependence.isSupportedFileName(strExt)) {
						strExt = strExt.substring(lastIndexOf + 1);
						errorMsg = "";
					} else {
						errorMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
								MediaUtilsDependence.getSupportedFormats());
					}
				} else {
					errorMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
							MediaUtilsDependence.getSupportedFormats());
				}
			}
		} else {
			strExt = "";
			errorMsg = "";
		}

		// A random UUID names both the full image and its thumbnail, so each add gets fresh files.
		// For "a.JPG" with id "u", both are saved as "u.JPG".
		String strFileId = UUID.randomUUID().toString();
		String strFileName = strFileId + "." + strExt;
		String strImagePath = imageFileUtility.getImageDirPath() + "/" + strFileName;
		String strThumbnailPath = imageFileUtility.getThumbnailDirPath() + "/" + strFileName;
		if (isEmptyString(errorMsg)) {
			// Only an OutOfMemoryError from resizing or thumbnailing is turned into a message.
			// Other exceptions propagate to the caller.
			try {
				// The full image is resized to at most 1080×1080 at quality 70. The thumbnail is
				// then made from the saved full image at 180×320.
				AppUtility.dataprocess.saveResizedImage(mContext, strPath, strImagePath, 1080, 1080, 70, isOriginal_g,
						infoItemAppWaterMarkData, isGetInfoByEXIF, isFromCamera);
				file = new File(strImagePath);
				AppUtility.dataprocess.saveThumbnailImage(mContext, file.getAbsolutePath(), strThumbnailPath, 180, 320, 70, false);
			} catch (OutOfMemoryError e) {
				errorMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
			}
		}
		//===== 檢查檔案大小(上限20MB) =====
		if (isEmptyString(errorMsg)) {
			float fileSize;
			if (file != null) {
				fileSize = file.length();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(fileSize));
			} else {
				fileSize = 0.0F;
			}
			// The limit is 20 × 1024 × 1024 = 20,971,520 bytes, the same value passed to
			// formatFileSize for the message. A zero size also fails, which covers an empty result
			// and every content-URI pick, since file stays null there.
			if (fileSize == 0.0F || fileSize > 2.097152E07F) {
				errorMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
						FileUtility.formatFileSize(20971520L));
				// Both the resized image and the thumbnail are removed, so a rejected picture
				// leaves no orphan files in the image directories.
				ImageFileUtility.deleteFile(strImagePath);
				ImageFileUtility.deleteFile(strThumbnailPath);
			}
		}
		if (isEmptyString(errorMsg)) {
			gItemFormAttach = new ItemFormAttach();
			gItemFormAttach.setFile_id(strFileId);
			gItemFormAttach.setForm_sn(strForm_sn);
			gItemFormAttach.setForm_id(strForm_id);
			gItemFormAttach.setReply_user_id(strReply_user_id);
			gItemFormAttach.setAtt_path(strFileName);
			gItemFormAttach.setAtt_url("");
			gItemFormAttach.setAtt_thumbnail("");
			gItemFormAttach.setAtt_desc("");
			gItemFormAttach.setApp_is_download_tb("Y");
			gItemFormAttach.setApp_is_download("Y");
			gItemFormAttach.setApp_is_upload("N");
			gItemFormAttach.setApp_imagesize(file.length());
			gItemFormAttach.setApp_sourcepath(strPath);
			// A clone is stored in the pending map and another is set on the view, so later
			// changes to gItemFormAttach do not reach either copy.
			mapFormAttachAdd.put(gItemFormAttach.getFile_id(), gItemFormAttach.buildClone());
			lstNewFile.add(gItemFormAttach.getAtt_path());
			// View updates are posted to the UI thread because addImage may run off it.
			// gItemFormAttach is read again when the runnable runs.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (gItemFormAttach != null && imageFileUtility != null && mImageViewPhoto != null) {
						mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
						mImageViewPhoto.setImageDrawable(imageFileUtility.getImageDrawable(gItemFormAttach.getAtt_path()));
						ImageView ivDelIcon = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
						TextView tvText = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
						TextView tvOriginal = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);
						ivDelIcon.setVisibility(View.VISIBLE);
						tvText.setVisibility(View.GONE);
						if (imageFileUtility.isOriginalImage(gItemFormAttach.getAtt_path())) {
							tvOriginal.setVisibility(View.VISIBLE);
							return;
						}
						tvOriginal.setVisibility(View.GONE);
					}
				}
			});
		}
		return errorMsg;
	}

	private void bundleLocationLaunchCamera() {
		bundleLocationLaunchCamera("");
	}

	/**
	 * 檔案處理
	 * @param itemAppFile
	 * */
	private void callFileProcess(ItemAppFile itemAppFile) {
		boolean bResult=true;
		String errorMsg="";

		if(itemAppFile!=null){
			// A file that is already in the cache is opened directly. Otherwise the source path is
			// tried first, then the cache path, then a download from the URL.
			if (!ImageFileUtility.checkFileInCache(this,itemAppFile.getFile_id(),itemAppFile.getFile_name())) {
				//===== 檢查來源路徑 =====
				if (!isEmptyString(itemAppFile.getFile_source_path()) && ImageFileUtility.fileExists(itemAppFile.getFile_source_path())) {
					bResult=callCopyAttachToCache(this,itemAppFile,itemAppFile.getFile_source_path());
				} else
					//===== 檢查快取路徑 =====
					if (!isEmptyString(itemAppFile.getFile_cache_path())&&
							ImageFileUtility.fileExists(itemAppFile.getFile_cache_path())) {
						bResult=callCopyAttachToCache(this,itemAppFile,itemAppFile.getFile_cache_path());
					} else
						//===== 若無完整路徑,則從網路下載 =====
						if (!isEmptyString(itemAppFile.getAtt_url())) {
							callDownloadAttach(itemAppFile);
							// A download finishes asynchronously through getAttachFileTask, so no
							// action or error is shown here.
							return;
						} else {
							bResult=false;
						}
			}

			if(bResult) {
				showAttachAction(this,itemAppFile);
			}else {
				errorMsg=getResources().getString(R.string.err_msg_FileAttachProcessError);
			}
		}else {
			errorMsg=getResources().getString(R.string.err_msg_FileAttachNotExist);
		}

		if(!isEmptyString(errorMsg)) {
			showToast(errorMsg);
		}
	}

	private boolean callCopyAttachToCache(Context context,ItemAppFile itemAppFile,String strInputPath) {
		boolean bResult=false;
		if (ImageFileUtility.fileExists(strInputPath)) {
			bResult= imageFileUtility.copyFileToCache(context,
					itemAppFile.getFile_id(),
					itemAppFile.getFile_name(),
					strInputPath);
		}
		return bResult;
	}

	private void callDownloadAttach(ItemAppFile itemAppFile){
		String strInputPath="";
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"callDownloadAttach");
		strInputPath=ImageFileUtility.getFilePathInCache(this,itemAppFile.getFile_id(),itemAppFile.getFile_name());

		String[] params={
				itemAppFile.getAtt_url(), //0.AttachURL
				itemAppFile.getFile_id(), //1.FileID
				strInputPath //2.File path
		};
		getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
		getAttachFileTask.execute(params);
	}

	private String callSaveFileToSDCardDownload(ItemAppFile itemAppFile) {
		ItemAppStatus itemAppStatus=null;
		itemAppStatus=saveFileToSDCardDownload(this,
				ImageFileUtility.getFilePathInCache(this,itemAppFile.getFile_id(),itemAppFile.getFile_name()),
				itemAppFile.getFile_name(), handler_SaveFile);

		if(itemAppStatus!=null){
			// Status "-1" returns its message as the error. Status "0" shows it in an info dialog.
			// Any other status, or a null status object, yields an empty string.
			if(itemAppStatus.getStatus().equalsIgnoreCase("-1")){
				return itemAppStatus.getMsg();
			} else if(itemAppStatus.getStatus().equalsIgnoreCase("0")){
				alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save),
						itemAppStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
			}
		}
		return "";
	}

	private void clearSystemReleaseCache(){
		isSysRecovery=false;
		// Minus one marks that there is no page to restore after the recovery cache is dropped.
		intSysRecoveryPage=-1;
		lstSysRecoveryItemKey.clear();
		appMain.removeCacheDataByType(TAG,true, iActivityLevel);
	}

	//同步DB 資料
	private void callSyncDBData(String sFormid){
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"callSyncDBData.sFormid="+sFormid);

		// The work runs on a new thread, but the loading dialog is posted to the UI thread. The
		// listener is registered before the high-priority download is queued so that it can
		// receive the result.
		Thread threadTask=new Thread(){
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(report_dynamicpage_table_dialog.this,LoadingMessage.msgProcessWaiting,false,null);
					}
				});

				gsG_Form_id=sFormid;
				setActionActivityOfflineDBObjectListener(mMyOfflineDBObjectListener);

				addHighPriorityDownloadDBFile(sFormid);
			}
		};
		threadTask.start();
	}

	/**
	 * 停止取得GPS定位資料
	 */
	private void cancleGetLocation(){
		// This does nothing when no location service was started. Otherwise the camera is always
		// launched after stopping.
		if(mdsLocationService!=null) {
			closeLoading();
			mdsLocationService.stopLocationService();

			if(myItemPlace!=null){
				// A latitude without an address makes the watermark use the raw "lat,lng" text.
				// Any other state uses the user-cancel replacement string.
				if(myItemPlace.getLat()!=null&&!isEmptyString(myItemPlace.getLat())
						&&(myItemPlace.getAddress()==null||isEmptyString(myItemPlace.getAddress()))){
					bundleLocationLaunchCamera(myItemPlace.getLat()+","+myItemPlace.getLng());
				}else{
					bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(
							AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
				}
			}else{
				bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(
						AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
			}
		}
	}

	private void closeLoadingdialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeLoading();
			}
		});
	}
}
