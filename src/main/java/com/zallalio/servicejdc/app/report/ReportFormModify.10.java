package com.zallalio.servicejdc.app.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import app.dialog.LocationCallback2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportFormModify extends AppBaseActivity implements LocationCallback2, AttachImageHost {

	public static final String TAG;

	private Context mContext;
	private AppMain appMain;
	private ItemDynamicForm mItemDynamicForm = null;
	private ItemFormData itemFormData;
	private String strImageErrMsg = "";
	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
	private HashMap<String, ItemFormAttach> mapFormAttachAdd = new HashMap<String, ItemFormAttach>();
	private ArrayList<String> lstDelFile = new ArrayList<String>();

	private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<String, ItemAppFile>();
	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
	private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
	private ArrayList<String> lstDelAppFile = new ArrayList<String>();

	private Intent intent;
	private boolean isDataUpdate = false;
	private String sGetPhotoItemPath = null;
	private int iGetPhotoItemRequestCode;
	private String[] sGetPhotoItemPathArray = null;
	private Thread thead_GetPhotoItem;
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
	private Button btnPrev;
	private Button btnNext;
	private Button btnPreview;
	private Button btnSend;
	private TextView tvDot;
	private String[] mTextDot;
	private int intCurrentPage = -1;
	private boolean isSaveInstance = false;
	private boolean isSysRecovery = false;
	private DynamicDataObject dynamicDataObject;
	public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;
	private AttachmentFileStore imageFileUtility;
	private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;


	/**
	 * Processes a camera result (request code 3023) or a media pick result on a background thread,
	 * because copying and decoding images is too slow for the UI thread. Loading is shown and
	 * closed through runOnUiThread. The request code is stored first so it survives if state is
	 * saved while this runs.
	 */
	private void runGetPhotoItem(final int requestCode, final Intent data) {
		thead_GetPhotoItem = new Thread(new Runnable() {
			@Override
				public void run() {
					iGetPhotoItemRequestCode = requestCode;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
						}
					});

					strImageErrMsg = "";
					// With no file store, nothing can be saved, so the request is reported as
					// failed right away.
					if (imageFileUtility == null) {
						if (requestCode == 3023) {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "take picture fail -1");
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
						} else {
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
						}
					} else {
						try {
							if (requestCode == 3023) {
								// the photo path is usable as is, or after copying a content uri to a file
								boolean isPhotoReady = false;
								if (sGetPhotoItemPath != null) {
									if (MediaUtilsDependence.isNonNullContentUri(sGetPhotoItemPath)) {
										// A content uri is copied to a cache file only on Android
										// Q and later. On older releases isPhotoReady stays false,
										// so the fallback below uses the intent data instead.
										if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
											Uri uri = Uri.parse(sGetPhotoItemPath);
											File copiedFile = FileUtility.copyUriToCache(mContext, uri);
											if (copiedFile != null && copiedFile.isFile()) {
												sGetPhotoItemPath = copiedFile.getAbsolutePath();
												isPhotoReady = true;
											}
										}
									} else if (new File(sGetPhotoItemPath).isFile()) {
										isPhotoReady = true;
									}
								}
								// Fallback order: no intent means failure, then a uri in the
								// intent is copied to cache, then a thumbnail bitmap in the extras
								// is written to sGetPhotoItemPath.
								if (!isPhotoReady) {
									if (data == null) {
										TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "take picture fail -2");
										strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
									} else if (data.getData() != null) {
										Uri uri = data.getData();
										File copiedFile = FileUtility.copyUriToCache(mContext, uri);
										if (copiedFile != null && copiedFile.isFile()) {
											sGetPhotoItemPath = copiedFile.getAbsolutePath();
										}
									} else {
										Bitmap photo = null;
										if (data.getExtras() != null) {
											photo = (Bitmap) data.getExtras().get("data");
										}
										if (!imageFileUtility.saveBitmapToFile(sGetPhotoItemPath, photo)) {
											strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
										}
										// The thumbnail bitmap is recycled as soon as it is
										// written so its pixel memory is freed before the next
										// image loads.
										if (photo != null) {
											photo.recycle();
										}
									}
								}
								// addImage runs on every camera branch, so its return value
								// replaces any error set above, including the fallback error from
								// saveBitmapToFile.
								strImageErrMsg = addImage(sGetPhotoItemPath);
							} else {
								List<Uri> uriList = PickMediaPickerCore.getPickedUris(mContext, data);
								if (uriList != null && uriList.size() > 0) {
									// In SINGLE mode only the first picked uri is used and any
									// others are ignored.
									if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
										Uri finalUri = uriList.get(0);
										sGetPhotoItemPath = finalUri.toString();
										String temErrMsg = addImage(sGetPhotoItemPath);
										if (!isEmptyString(temErrMsg)) {
											strImageErrMsg = temErrMsg;
										}
									} else {
										// In multi mode each uri is added in turn, and a failing
										// uri does not stop the rest. The last non-empty error
										// message is the one kept.
										sGetPhotoItemPathArray = new String[uriList.size()];
										for (int i = 0; i < uriList.size(); i++) {
											Uri finalUri = uriList.get(i);
											sGetPhotoItemPathArray[i] = finalUri.toString();
											String temErrMsg = addImage(sGetPhotoItemPathArray[i]);
											if (!isEmptyString(temErrMsg)) {
												strImageErrMsg = temErrMsg;
											}
										}
									}
								} else {
									// The "_s" suffix separates an empty or null pick result from
									// the other selection failures.
									strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
								}
							}
						} catch (OutOfMemoryError e) {
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
						} catch (Exception e) {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto." + "ActivityNotFoundException", e.toString());
							if (requestCode == 3023) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "take picture fail -3");
								strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
							} else {
								strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
							}
						}
					}

					// 更新畫面
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeLoading();
							// Adding an image changes the form, so any existing signature is
							// flagged to the user to sign again.
							if (dynamicDataObject.hasSignatureData()) {
								showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
							}
							dynamicDataObject.setImagesShown(true);
							isDataUpdate = true;
							if (!isEmptyString(strImageErrMsg)) {
								showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
							}
						}
					});

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSysRecovery=" + isSysRecovery);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);
					// Unless the activity state was saved, the request code and picked paths are
					// cleared so a later result cannot reuse them. When state was saved they are
					// kept so the result can be processed again after recovery.
					if (!isSaveInstance) {
						iGetPhotoItemRequestCode = 0;
						sGetPhotoItemPath = null;
						sGetPhotoItemPathArray = null;
					}
				}
		});
		thead_GetPhotoItem.start();

	}

	/**
	 * Caches the whole form state under this activity's level so it can be rebuilt if the system
	 * releases the activity. The two add maps are written only when non-null.
	 */
	private void saveCacheWhenSystemRelease() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
		List lstTran = new ArrayList<>();
		lstTran.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
		lstTran.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
		lstTran.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
		lstTran.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
		lstTran.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
		lstTran.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));
		if (mapFormAttachAdd != null) {
			lstTran.add(appMain.createTransaction("BUNDLE_F_FormAttachAdd", ItemFormAttach.convMapToString(mapFormAttachAdd)));
		}
		if (mapItemAppFileAdd != null) {
			lstTran.add(appMain.createTransaction("BUNDLE_F_ItemAppFileAdd", ItemAppFile.convMapToString(mapItemAppFileAdd)));
		}
		appMain.saveCacheData(TAG, lstTran, true, iActivityLevel);
	}

	/**
	 * Clears any stale assign cache for the next level before writing fresh data. The next
	 * activity reads that cache at iActivityLevelNext, while the delete lists travel in the intent
	 * extras.
	 */
	private void setAssignData() {
		appMain.removeCacheDataByType(report_dynamicpage_assign.TAG, false, iActivityLevelNext);

		Intent i = new Intent();
		List l = new ArrayList<>();
		l.add(appMain.createTransaction("BUNDLE_P_REQUIRED_ASSIGN_NODES", ItemRequired_assign_nodes.convListToString(mItemDynamicForm.getRequired_assign_nodes())));
		l.add(appMain.createTransaction("BUNDLE_FORM_DATA", ItemFormData.convItemToString(itemFormData)));
		l.add(appMain.createTransaction("BUNDLE_P_FORM_ATTACH", ItemFormAttach.convListToString(lstFormAttach)));
		l.add(appMain.createTransaction("BUNDLE_P_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
		appMain.saveCacheData(report_dynamicpage_assign.TAG, l, false, iActivityLevelNext);

		Bundle b = new Bundle();
		b.putStringArrayList("BUNDLE_P_DEL_FILE", lstDelFile);
		b.putStringArrayList("BUNDLE_P_lstDelAppFile", lstDelAppFile);

		b.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

		i.putExtras(b);
		i.setClass(this, report_dynamicpage_assign.class);
		startActivityForResult(i, 122);

	}

	/**
	 * Updates the loading status of a listed image.
	 *
	 * @param strImageName
	 *            String
	 * @param statusImage
	 *            emLoadingStatus
	 */
	private void setItemLoadImageListStatus(String strImageName, ItemLoadImage.emLoadingStatus statusImage) {
		// strImageName must be a decimal index into lstItemLoadImage. A non-numeric name throws
		// NumberFormatException, and an out-of-range value throws IndexOutOfBoundsException.
		if (lstItemLoadImage != null) {
			int intImage = Integer.valueOf(strImageName);
			ItemFormAttach item = lstItemLoadImage.get(intImage).getItemAtt();

			// Items whose thumbnail is already marked "Y" are skipped entirely, so a repeated
			// finish callback does not copy the photo again.
			if (!item.getApp_is_download_tb().equalsIgnoreCase("Y")) {

				if (statusImage == ItemLoadImage.emLoadingStatus.isLoadfinish) {
					String filePath = item.getFile_id();
					// 表示大圖下載完畢.
					imageFileUtility.copyBigPhotoToSmall(filePath);

					// Both download flags are set and the attachment path now points at the
					// downloaded file, so later code treats it as local.
					item.setApp_is_download_tb("Y");
					item.setApp_is_download( "Y");
					item.setAtt_path(filePath);

					lstItemLoadImage.get(intImage).getView().setImageDrawable(imageFileUtility.getSmallDrawable(filePath));
					lstItemLoadImage.get(intImage).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);

					// 是否顯示"原圖"
					boolean isOriginalPhoto = this.imageFileUtility.isOriginalBigPhoto(item.getAtt_path());
					android.widget.TextView t = (android.widget.TextView) lstItemLoadImage.get(intImage).getView().getTag(R.id.tag_image_view_original);
					if (t != null) {
						if (isOriginalPhoto) {
							t.setVisibility(View.VISIBLE);
						} else {
							t.setVisibility(View.GONE);
						}
					}
				}
				// Every status is recorded for items that are not yet finished. For isLoadfinish
				// this repeats the call above with the same value.
				lstItemLoadImage.get(intImage).setLoadingStatus(statusImage);
			}

		}
	}

	private void setListener() {
		btnPrev.setOnClickListener(objectClickListener);
		btnNext.setOnClickListener(objectClickListener);
		btnPreview.setOnClickListener(objectClickListener);
		btnSend.setOnClickListener(objectClickListener);
		dynamicDataObject.setTableImageListener(dynamicDataObjectListener);

	}

	/**
	 * Negative pages are ignored and leave intCurrentPage unchanged. For example, with 3 dots,
	 * page 0 hides Prev, page 2 hides Next, and page 1 shows both. With a single page both buttons
	 * stay as they were, apart from Prev being hidden.
	 */
	private void setPageDot(int intPage) {
		if (intPage >= 0) {
			String strPageDot = creatDotString(intPage);
			tvDot.setText(strPageDot);
			if (intPage == 0) {
				btnPrev.setVisibility(View.INVISIBLE);
				// 總頁數超過1頁
				if (mTextDot.length > 1)
					btnNext.setVisibility(View.VISIBLE);
			} else if (intPage == mTextDot.length - 1) {
				// 總頁數超過1頁
				if (mTextDot.length > 1)
					btnPrev.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.INVISIBLE);
			} else {
				btnPrev.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
			}
			intCurrentPage = intPage;
		}

	}

}
