package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import app.filecopy.FileCopy;

/**
 * 案件表單
 */
public class schedule_note_dynamicpage extends AppBaseActivity
				implements LocationCallback2,
							AttachImageHost
{
	public static final String TAG;

	private Intent intent;
	private String strJobSN;

	private View mFileView;

	private ItemJobForm itemJobForm;
	private DynamicDataObject dynamicDataObject;

	private ImageFileUtility imageFileUtility;

	private String strImageErrMsg = "";

	private List<ItemAppFile> lstItemAppFile = new ArrayList<> ();
	private ArrayList<String> lstNewAppFile = new ArrayList<> ();
	private ItemAppFile gItemAppFile = null;

	private boolean isDataUpdate = false;	// 資料是否有異動過

	private int iGetPhotoItemRequestCode;
	private String sGetPhotoItemPath = null, sGetPhotoItemPathArray[] = null;
	private Thread thead_GetPhotoItem;

	private boolean isSaveInstance = false;
	private boolean isSysRecovery = false;

	private void putPhotoItem(final int requestCode, final String sPath, final String sPathArray[]) {

		// Images are added off the UI thread, with the loading dialog shown through runOnUiThread,
		// because decoding or copying can be slow or run out of memory.
		thead_GetPhotoItem = new Thread(new Runnable() {
			@Override
			public void run() {

				iGetPhotoItemRequestCode = requestCode;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(schedule_note_dynamicpage.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
					}
				});

				strImageErrMsg = "";
				if (imageFileUtility == null) {
					// Request code 3023 marks a camera capture; every other code is treated as a
					// gallery selection and gets the selection error text.
					if (requestCode == 3023) {
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
					}
					else {
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
					}
				}
				else {
					try {
						if (requestCode == 3023) {
							if (sPath != null) {
								strImageErrMsg = addImage(sPath);
							}
							else {
								strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
							}
						}
						else {
							if (sPath != null) {

								strImageErrMsg = addImage(sPath);
							}
							else {
								if (sPathArray != null) {
									String s;
									// With several selected images only the last non-empty error
									// is kept, and the remaining images are still added after one
									// fails.
									for (String sItemPath: sPathArray) {
										s = addImage(sItemPath);
										if (!isEmptyString(s)) {
											strImageErrMsg = s;
										}
									}
								}
								else {
									strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
								}
							}
						}
					}
					catch (OutOfMemoryError e) {
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
					}
					catch (Exception e) {
						if (requestCode == 3023) {
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
						}
						else {
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
						}
					}
				}

				// This UI runnable is only queued here, so the fields cleared below may already be
				// reset by the time it runs; it reads only strImageErrMsg and the page objects.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeLoading();

						// Adding an attachment after signing warns the user to sign again, because
						// the signed content has changed.
						if (dynamicDataObject.hasSignatureData()) {
							showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
						}

						dynamicDataObject.setImagesShown(true);

						isDataUpdate = true;	// 資料已更新

						if (!isEmptyString(strImageErrMsg)) {
							showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
						}
					}
				});

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isSysRecovery);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);
				// While the activity is saving instance state the pending request code and paths
				// are kept, so the photo import can be replayed after recreation; otherwise they
				// are cleared once this run ends.
				if (!isSaveInstance) {
					iGetPhotoItemRequestCode = 0;
					sGetPhotoItemPath = null;
					sGetPhotoItemPathArray = null;
				}
			}
		});

		thead_GetPhotoItem.start();
	}

	private void runGetFileItem(final Intent mIntent) {

		showLoading(this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
		final Context mContext = this;

		Thread t = new Thread() {
			@Override
			public void run() {

				ItemAppFile itemAppFile_temp;
				Uri mUri;

				// Every path ends here and then closes the loading dialog below
				getFile:
				if (mIntent != null) {

					mUri = mIntent.getData();
					try {

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Uri: " + mUri.toString());

						itemAppFile_temp = FileUtility.getItemAppFile(mContext, mUri);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());

						if (isEmptyString(itemAppFile_temp.getFile_size())) {
							showToast(mContext.getResources().getString(R.string.err_System_default));
							break getFile;
						}
						// 26214400 bytes is 25 × 1024 × 1024, so a file of exactly 25 MiB is
						// already rejected; the bound is inclusive. A non-numeric size throws
						// NumberFormatException and ends in the generic error toast below.
						if (Long.valueOf(itemAppFile_temp.getFile_size()) >= 26214400L) {
							showToast(mContext.getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
									FileUtility.formatFileSize(26214400L)));
							break getFile;
						}

						String sFilePathFromUri = MediaUtilsDependence.getFilePathFromUri(mContext, mUri.toString());
						boolean isContentUri = MediaUtilsDependence.isNonNullContentUri(sFilePathFromUri);

						File mFile = null;
						// With no resolvable file path the content is copied into the cache
						// straight from the Uri; a null result is caught by the check below.
						if (isEmptyString(sFilePathFromUri)) {

							gItemAppFile = copyFileDataToCache(mContext, mUri, itemAppFile_temp.getFile_name());
						}
						else {

							mFile = new File(sFilePathFromUri);
							if (isEmptyString(itemAppFile_temp.getFile_name())) {
								itemAppFile_temp.setFile_name(mFile.getName());	// 預設檔名

								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "File Name: " + itemAppFile_temp.getFile_name());
							}

							gItemAppFile = new ItemAppFile();
							gItemAppFile.setFile_id(UUID.randomUUID().toString());
							// For a content Uri the source path keeps the Uri string, which is
							// later parsed back with Uri.parse for the copy.
							if (isContentUri) {
								gItemAppFile.setFile_source_path(sFilePathFromUri);
							}
							else {
								gItemAppFile.setFile_source_path(mFile.getAbsolutePath());
							}
						}

						if (gItemAppFile == null) {
							showToast(mContext.getResources().getString(R.string.err_System_default));
							break getFile;
						}

						boolean isExistR;
						if (isContentUri) {
							isExistR = MediaUtilsDependence.hasMimeType(mContext, mUri);
						}
						else {
							isExistR = FileUtility.fileExists(gItemAppFile.getFile_source_path());
						}

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistR: " + isExistR);

						if (!isExistR) {	// File 不存在
							gItemAppFile = null;
							showToast(getResources().getString(R.string.err_offline_db_file_not_found));
							break getFile;
						}

						gItemAppFile.setFile_name(itemAppFile_temp.getFile_name());
						gItemAppFile.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile_temp.getFile_size())));
						gItemAppFile.setAtt_url("");
						gItemAppFile.setAtt_desc("");

						gItemAppFile.setFile_job_sn(strJobSN);
						gItemAppFile.setFile_trace_sn("");

						gItemAppFile.setFile_cache_path("");

						gItemAppFile.setFile_form_sn(itemJobForm.getJob_sn());
						gItemAppFile.setFile_form_id(itemJobForm.getForm_id());

						gItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
						gItemAppFile.setApp_orderby(0);
						gItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));

						String sCacheFilePath = imageFileUtility.getFormAttachFilePath(gItemAppFile.getFile_id());
						if (isContentUri) {
							// Copying a content Uri into the cache needs API 29 or higher here;
							// older versions fail with the generic error.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

								MediaUtilsDependence mu = new MediaUtilsDependence(mContext);
								Uri fileUri = mu.getPathContentUri2(sCacheFilePath);
								if (!FileCopy.copyUri(mContext, Uri.parse(gItemAppFile.getFile_source_path()), fileUri, handler_SaveFile)) {

									gItemAppFile = null;
									showToast(mContext.getResources().getString(R.string.err_System_default));
									break getFile;
								}

								gItemAppFile.setFile_cache_path(sCacheFilePath);
							}
							else {

								gItemAppFile = null;
								showToast(mContext.getResources().getString(R.string.err_System_default));
								break getFile;
							}
						}
						else {

							if (!ImageFileUtility.copyFileWithProgress(gItemAppFile.getFile_source_path(), sCacheFilePath, handler_SaveFile)) {

								gItemAppFile = null;
								showToast(mContext.getResources().getString(R.string.err_System_default));
								break getFile;
							}

							// After a plain file copy the source path is pointed at the cached
							// copy rather than the original file.
							gItemAppFile.setFile_source_path(sCacheFilePath);
						}

						// The item is added to the list and bound to the view only after the
						// cached file passes the check, so failed imports leave the list
						// unchanged.
						if (checkCacheFile(imageFileUtility, gItemAppFile)) {

							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// mFileView is the view that asked for the file; it is cleared
									// after binding so a later result does not bind to it again.
									if (mFileView != null) {

										dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
										mFileView = null;
									}

									lstItemAppFile.add(gItemAppFile);

									if (dynamicDataObject.hasSignatureData()) {
										showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
									}

									dynamicDataObject.setImagesShown(true);

									isDataUpdate = true;	// 資料已更新
								}
							});
						}
						else {
							gItemAppFile = null;
							showToast(mContext.getResources().getString(R.string.err_System_default));
						}

					} catch (Exception e) {
						showToast(mContext.getResources().getString(R.string.err_System_default));
					}
				} else {
					showToast(mContext.getResources().getString(R.string.err_System_default));
				}

				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeLoading();

					}
				});
			}
		};

		t.start();
	}

}
