package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import app.dialog.LocationCallback2;
import filecopy.MediaUriCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class report_dynamicpage_batch extends AppBaseActivity implements LocationCallback2, AttachImageHost {

    public static final String TAG = report_dynamicpage_batch.class.getSimpleName();

    private Context mContext;

    private Intent intent;

    private String strForm_sn;
    private String strForm_id;

    private String strJobSN;


    private boolean isDataUpdate;

    private Thread thead_GetPhotoItem;
    private ImageFileUtility imageFileUtility;
    private String strImageErrMsg;
    private String sGetPhotoItemPath;

    private View mFileView;

    private List<ItemAppFile> lstItemAppFile;

    private HashMap<String, ItemAppFile> mapItemAppFileAdd;

    private boolean isSaveInstance;

    private int iGetPhotoItemRequestCode;
    private ArrayList<String> lstNewAppFile;

    private DynamicDataObject dynamicDataObject;

    private String[] sGetPhotoItemPathArray;
    private PickMediaPickerCore.PickMode nowACTION_PICK;

    private ItemAppFile gItemAppFile;

    private Handler handler_SaveFile;

    /**
     * Decodes a camera (request code 3023) or picker result off the UI thread, adds each image
     * through addImage and reports the last non-empty error; the loading dialog is opened and
     * closed through runOnUiThread because this body runs on a worker thread.
     */
    private void runGetPhotoItem(final int requestCode, final Intent data) {

        thead_GetPhotoItem = new Thread(new Runnable() {
            public void run() {
                iGetPhotoItemRequestCode = requestCode;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(report_dynamicpage_batch.this,
                                LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                strImageErrMsg = "";

                if (imageFileUtility == null) {

                    if (requestCode == 3023)
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    else
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                } else {
                    try {

                        if (requestCode == 3023) {
                            // The photo path is usable as is when it points to an existing file
                            boolean isPhotoReady = false;
                            if (sGetPhotoItemPath != null) {
                                if (MediaUtilsDependence.isNonNullContentUri(sGetPhotoItemPath)) {
                                    // A content Uri is copied into the cache only on API 29 and
                                    // above; on older versions isPhotoReady stays false and the
                                    // intent fallbacks below are tried instead.
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        Uri photoUri = Uri.parse(sGetPhotoItemPath);
                                        File photoFile = FileUtility.copyUriToCache(mContext, photoUri);
                                        if (photoFile != null && photoFile.isFile()) {
                                            sGetPhotoItemPath = photoFile.getAbsolutePath();
                                            isPhotoReady = true;
                                        }
                                    }
                                } else if (new File(sGetPhotoItemPath).isFile()) {
                                    isPhotoReady = true;
                                }
                            }

                            // Fallbacks in order when the stored path is not a ready file: no
                            // intent counts as a camera failure, a data Uri is copied into the
                            // cache, otherwise the "data" extra bitmap is written to the stored
                            // path.
                            if (!isPhotoReady) {
                                if (data == null) {
                                    strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                } else if (data.getData() != null) {
                                    Uri cameraUri = data.getData();
                                    File cameraFile = FileUtility.copyUriToCache(mContext, cameraUri);
                                    if (cameraFile != null && cameraFile.isFile()) {
                                        sGetPhotoItemPath = cameraFile.getAbsolutePath();
                                    }
                                } else {

                                    Bitmap mImage = null;
                                    if (data.getExtras() != null) mImage = (Bitmap) data.getExtras().get("data");

                                    if (!imageFileUtility.saveBitmapToFile(sGetPhotoItemPath, mImage))
                                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);

                                    // Recycling is safe only after saveBitmapToFile has returned,
                                    // since the bitmap is not used again.
                                    if (mImage != null) mImage.recycle();
                                }
                            }

                            // Runs even when strImageErrMsg was set above, so its result replaces
                            // any earlier camera error; an error from the steps before is shown
                            // only if addImage returns it.
                            strImageErrMsg = addImage(sGetPhotoItemPath);
                        } else {
                            List<Uri> lstUri = PickMediaPickerCore.getPickedUris(mContext, data);
                            if (lstUri != null && lstUri.size() > 0) {

                                if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                                    sGetPhotoItemPath = lstUri.get(0).toString();
                                    String tmpStrImageErrMsg = addImage(sGetPhotoItemPath);
                                    // In single mode only the first picked Uri is used even if the
                                    // picker returned more.
                                    if (!isEmptyString(tmpStrImageErrMsg)) strImageErrMsg = tmpStrImageErrMsg;
                                } else {
                                    sGetPhotoItemPathArray = new String[lstUri.size()];
                                    for (int i = 0; i < lstUri.size(); i++) {
                                        sGetPhotoItemPathArray[i] = lstUri.get(i).toString();
                                        String tmpStrImageErrMsg = addImage(sGetPhotoItemPathArray[i]);
                                        // Every picked Uri is still added when one fails; only the
                                        // last failure message is kept.
                                        if (!isEmptyString(tmpStrImageErrMsg))
                                            strImageErrMsg = tmpStrImageErrMsg;
                                    }
                                }

                            } else
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        }
                    } catch (java.lang.OutOfMemoryError e) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (requestCode == 3023)
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        else
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();

                        if (dynamicDataObject.hasSignatureData())
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);

                        dynamicDataObject.setImagesShown(true);

                        isDataUpdate = true;

                        // The re-sign toast, the images-shown flag and isDataUpdate are applied
                        // even when an error follows, because some images in a batch may already
                        // have been added.
                        if (strImageErrMsg.equalsIgnoreCase("")) return;

                        showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                    }
                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "runGetPhotoItem.isSaveInstance=" + report_dynamicpage_batch.this.isSaveInstance);
                // When the activity has saved its instance state, the request code and paths are
                // kept, so the pending result can be handled again after recreation; otherwise
                // they are cleared so a later result does not reuse them.
                if (!report_dynamicpage_batch.this.isSaveInstance) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();
    }
    
    /**
     * Copies one picked document into the form attachment cache on a worker thread and, when that
     * works, adds it to lstItemAppFile and mapItemAppFileAdd on the UI thread; every failure path
     * ends with a toast, and the loading dialog is always closed.
     */
    private void runGetFileItem(final Intent mIntent) {

        showLoading(report_dynamicpage_batch.this, LoadingMessage.msgLoadWaiting, false, null);

        final Context mContext = this;
        Thread thead_GetFileItem = new Thread() {
            public void run() {
                try {
                    if (mIntent != null) {
                        TraceUtility.TraceType lvTraceType = TraceUtility.TraceType.verbose;

                        Uri docUri = mIntent.getData();
                        TraceUtility.traceData(lvTraceType, TAG, "Uri: " + docUri.toString());

                        ItemAppFile itemAppFile = FileUtility.getItemAppFile(mContext, docUri);
                        TraceUtility.traceData(lvTraceType, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile.getFile_size());

                        if (isEmptyString(itemAppFile.getFile_size())) {
                            showToast(getResources().getString(R.string.err_System_default));
                        } else if (Long.valueOf(itemAppFile.getFile_size()) >= 26214400L) {
                            showToast(getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                        } else {

                            String contentPath = MediaUtilsDependence.getFilePathFromUri(mContext, docUri.toString());
                            boolean isContentUri = MediaUtilsDependence.isNonNullContentUri(contentPath);

                            // An empty path from the Uri means the document has no reachable path,
                            // so its bytes are copied to the cache instead.
                            if (isEmptyString(contentPath))
                                gItemAppFile = copyFileDataToCache(mContext, docUri, itemAppFile.getFile_name());
                            else {
                                gItemAppFile = new ItemAppFile();
                                gItemAppFile.setFile_id(UUID.randomUUID().toString());
                                gItemAppFile.setFile_source_path(contentPath);
                            }

                            if (gItemAppFile != null) {

                                boolean isExistR = true;
                                // A content Uri cannot be checked with a File, so having a MIME
                                // type is taken as proof that it exists.
                                if (isContentUri)
                                    isExistR = MediaUtilsDependence.hasMimeType(mContext, docUri);
                                else
                                    isExistR = FileUtility.fileExists(gItemAppFile.getFile_source_path());

                                TraceUtility.traceData(lvTraceType, TAG, "isExistR: " + isExistR);

                                if (!isExistR) {
                                    gItemAppFile = null;
                                    showToast(getResources().getString(R.string.err_offline_db_file_not_found));

                                } else {
                                    gItemAppFile.setFile_name(itemAppFile.getFile_name());
                                    gItemAppFile.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile.getFile_size())));

                                    gItemAppFile.setAtt_url("");
                                    gItemAppFile.setAtt_desc("");
                                    gItemAppFile.setFile_job_sn(strJobSN);
                                    gItemAppFile.setFile_trace_sn("");
                                    gItemAppFile.setFile_cache_path("");
                                    gItemAppFile.setFile_form_sn(strForm_sn);
                                    gItemAppFile.setFile_form_id(strForm_id);
                                    gItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                    gItemAppFile.setApp_orderby(0);
                                    gItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));

                                    // The cache file is named from the random file id set above,
                                    // so two attachments with the same display name do not
                                    // overwrite each other.
                                    String cacheFilePath = imageFileUtility.getFormAttachFilePath(gItemAppFile.getFile_id());
                                    if (isContentUri) {

                                        // Below API 29 a content Uri is not copied at all and the
                                        // attachment is rejected.
                                        if (Build.VERSION.SDK_INT >= 29) {

                                            MediaUtilsDependence mediaUtilsDependence = new MediaUtilsDependence(mContext);
                                            Uri targetUri = mediaUtilsDependence.getPathContentUri2(cacheFilePath);

                                            if (MediaUriCopier.copyUri(mContext, Uri.parse(gItemAppFile.getFile_source_path()), targetUri, handler_SaveFile)) {
                                                // For a content Uri the source path stays the Uri
                                                // and only the cache path is set; for a plain file
                                                // the source path is replaced by the cache copy and
                                                // the cache path stays empty.
                                                gItemAppFile.setFile_cache_path(cacheFilePath);
                                            } else {
                                                gItemAppFile = null;
                                                showToast(getResources().getString(R.string.err_System_default));
                                            }
                                        } else {
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                        }
                                    } else {

                                        if (ImageFileUtility.copyFileWithProgress(gItemAppFile.getFile_source_path(), cacheFilePath, handler_SaveFile)) {
                                            gItemAppFile.setFile_source_path(cacheFilePath);
                                        } else {
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                        }
                                    }

                                    if (gItemAppFile != null) {
                                        // Checked again after the copy so that an empty or missing
                                        // cache file is never added to the list.
                                        if (checkCacheFile(imageFileUtility, gItemAppFile)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // gItemAppFile is a field read later on the UI
                                                    // thread, so a second runGetFileItem started before
                                                    // this runs could swap the item added here.
                                                    lstItemAppFile.add(gItemAppFile);
                                                    if (mFileView != null) {
                                                        dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                                        // mFileView is cleared after binding so that the
                                                        // view is bound to only one picked file.
                                                        mFileView = null;
                                                    }

                                                    // The map stores a clone, so later edits to the
                                                    // listed item do not change the record of what was
                                                    // added.
                                                    mapItemAppFileAdd.put(gItemAppFile.getFile_id(), gItemAppFile.buildClone());

                                                    if (dynamicDataObject.hasSignatureData())
                                                        showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);

                                                    dynamicDataObject.setImagesShown(true);

                                                    isDataUpdate = true;
                                                }
                                            });
                                        } else {
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                        }
                                    }
                                }
                            } else {
                                showToast(getResources().getString(R.string.err_System_default));
                            }
                        }
                    } else {
                        showToast(getResources().getString(R.string.err_System_default));
                    }

                } catch (Exception ex) {
                    // Any exception, including a null Uri or an unparsable size, ends in the same
                    // generic error toast.
                    showToast(getResources().getString(R.string.err_System_default));
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        };
        thead_GetFileItem.start();

    }

    }
