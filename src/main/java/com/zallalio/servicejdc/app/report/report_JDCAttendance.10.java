package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import mediacopy.MediaUriCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class report_JDCAttendance extends AppBaseActivity implements ActivityResultListener {

    //region ==================== Constants ====================
    public static final String TAG;
    //endregion

    //region ==================== Basic (Handler, AsyncTask, Thread) ====================
    private Context mContext;
    private View mFileView = null;
    /**
     * These ids are stamped onto every attachment created here and tie it to its form and job.
     */
    private String strFormID, strFormSN, strJobSN;
    private Intent intent;
    //endregion

    //region ==================== Controls (Layout, etc.) ====================
    private AttachmentFileStore imageFileUtility;
    private DynamicDataObject dynamicDataObject;
    private String strImageErrMsg = "";
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private ArrayList<String> lstNewAppFile = new ArrayList<>();
    private ItemAppFile gItemAppFile = null;
    private boolean isDataUpdate = false;
    //endregion

    //region ==================== Flags ====================
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    //endregion

    //region ==================== Methods ====================
    //region --@desc private Methods--, openAttachFile
    private String openAttachFile(Context mContext, ItemAppFile itemAppFile, String fileType) {
        // An empty return means the file was opened. Any other value is a message to show to the
        // user.
        String err_msg = "";

        try {

            String strFilePath = AttachmentFileStore.getFilePathInCache(mContext, itemAppFile.getFile_id(), itemAppFile.getFile_name());
            String strFilePathLower = strFilePath.toLowerCase();

            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri dataUri;
            File f = new File(strFilePath);
            if (f.exists()) {
                // 7.0版本以上
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // The viewer app needs this flag to read the content Uri. Without it, the
                    // target activity gets a permission error when it opens the file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    dataUri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", f);

                } else {
                    dataUri = Uri.fromFile(f);
                }

                //设置intent的data和Type属性。
                String dataType = isEmptyString(fileType) ? getFileType(strFilePathLower).getType() : fileType;

                intent.setDataAndType(dataUri, dataType);

                startActivity(intent); //执行意图进行界面跳转
            } else {
                // A cached file that is missing is reported rather than passed to a viewer, which
                // could not open it anyway.
                err_msg = mContext.getString(R.string.err_msg_FileAttachNotExist);
            }

        } catch (ActivityNotFoundException e) {
            // This is caught before the general case, so "no app can open this type" gets its own
            // message.
            err_msg = mContext.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            // The exception text is appended after a newline for diagnosis.
            err_msg = mContext.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }

        return err_msg;
    }
    //endregion

    //region ==================== putPhotoItem ====================
    private int iGetPhotoItemRequestCode;
    private boolean isSaveInstance = false;
    private boolean isSysRecovery = false;
    private Thread thead_GetPhotoItem;

    private void putPhotoItem(int requestCode, String filePath, String[] filePathArray) {
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                // This is recorded on the worker thread before any work starts, so saved state can
                // tell which request was still in progress.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                // The message is reset for each run. An empty string means success, and it is the
                // only value that suppresses the error dialog.
                strImageErrMsg = "";
                // 3023: camera request
                if (imageFileUtility == null) {
                    // Request code 3023 is the camera; any other code is treated as a gallery
                    // pick. This choice only decides which failure text is shown.
                    if (requestCode == 3023)
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    else
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                } else {
                    try {
                        if (requestCode == 3023) {
                            if (filePath != null) {
                                strImageErrMsg = addImage(filePath);
                            } else
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            if (filePath != null) {
                                strImageErrMsg = addImage(filePath);
                            } else if (filePathArray != null) {
                                // Each image is tried even after an earlier one fails. Only the
                                // last non-empty error is kept and shown.
                                for (String s : filePathArray) {
                                    String strImageErrMsg_img = addImage(s);
                                    if (!strImageErrMsg_img.equalsIgnoreCase(""))
                                        strImageErrMsg = strImageErrMsg_img;
                                }
                            } else
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    } catch (OutOfMemoryError e) {
                        // OutOfMemoryError is an Error, not an Exception, so it needs its own
                        // catch to avoid killing the worker thread.
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (requestCode == 3023)
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        else
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // The signature check and the image-shown state are updated even when
                        // adding failed, because these lines run after every attempt.
                        if (dynamicDataObject.hasSignatureData())
                            showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);

                        dynamicDataObject.setImagesShown(true);
                        isDataUpdate = true;

                        if (!strImageErrMsg.equalsIgnoreCase(""))
                            showOther(mContext.getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                    }
                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);
                // The pending request code and paths are cleared only when no instance state is
                // being saved. If the activity is being recreated, they stay so the photo result
                // can be handled again after recovery.
                if (!isSaveInstance) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();

    }
    //endregion

    //region ---- runGetFileItem ----
    private void runGetFileItem(@Nullable final Intent mIntent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem");
        // The dialog is shown on the calling thread before the worker starts. It is closed only by
        // the final runnable inside the thread.
        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
        new Thread() {
            @Override
            public void run() {
                if (mIntent != null) {
                    Uri uri = mIntent.getData();
                    try {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Uri: " + uri.toString());

                        ItemAppFile itemAppFile_temp = FileUtility.getItemAppFile(mContext, uri);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());

                        // An empty size means the Uri could not be measured, so the file is
                        // refused rather than copied blindly.
                        if (!isEmptyString(itemAppFile_temp.getFile_size())) {
                            // 26214400 bytes = 25 MB
                            if (Long.valueOf(itemAppFile_temp.getFile_size()) < 26214400L) {

                                String strFilePath = MediaUtilsDependence.getFilePathFromUri(mContext, uri.toString());
                                boolean isPathNonnull = MediaUtilsDependence.isNonNullContentUri(strFilePath);

                                // With no resolvable path, the data is copied straight from the
                                // Uri into the cache. A null result falls through to the generic
                                // error further down.
                                if (isEmptyString(strFilePath)) {
                                    gItemAppFile = copyFileDataToCache(mContext, uri, itemAppFile_temp.getFile_name());
                                } else {
                                    File imgFile = new File(strFilePath);
                                    gItemAppFile = new ItemAppFile();
                                    // Each picked file gets a fresh random id. That id also names
                                    // its copy in the attachment store.
                                    gItemAppFile.setFile_id(UUID.randomUUID().toString());

                                    if (isPathNonnull) {
                                        gItemAppFile.setFile_source_path(strFilePath);
                                    } else {
                                        gItemAppFile.setFile_source_path(imgFile.getAbsolutePath());
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "gItemAppFile(): " + gItemAppFile.getFile_source_path());

                                }//if (isEmptyString(strFilePath))
                                if (gItemAppFile != null) {

                                    // Content Uris have no file to test, so their presence is
                                    // checked by resolving a MIME type. Plain paths are checked on
                                    // disk.
                                    boolean isExistR = isPathNonnull ? MediaUtilsDependence.hasMimeType(mContext, uri) : FileUtility.fileExists(gItemAppFile.getFile_source_path());

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistR: " + isExistR);

                                    if (!isExistR) {
                                        // A null gItemAppFile is the failure marker. Every later
                                        // step checks it before going on.
                                        gItemAppFile = null;
                                        showToast(getResources().getString(R.string.err_offline_db_file_not_found));

                                    } else {
                                        String strFilePath_temp;

                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.gItemAppFile is null = " + (gItemAppFile == null));
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.imageFileUtility is null = " + (imageFileUtility == null));

                                        // The destination path is derived from the new file id, so
                                        // it is unique for every pick.
                                        strFilePath_temp = imageFileUtility.getFormAttachFilePath(gItemAppFile.getFile_id());

                                        gItemAppFile.setFile_name(itemAppFile_temp.getFile_name());
                                        gItemAppFile.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile_temp.getFile_size())));
                                        gItemAppFile.setAtt_url("");
                                        gItemAppFile.setAtt_desc("");
                                        gItemAppFile.setFile_job_sn(strJobSN);
                                        gItemAppFile.setFile_trace_sn("");
                                        gItemAppFile.setFile_cache_path("");
                                        gItemAppFile.setFile_form_sn(strFormSN);
                                        gItemAppFile.setFile_form_id(strFormID);
                                        // New attachments start in the wait upload state with
                                        // order 0. The cache path stays empty until a copy
                                        // succeeds.
                                        gItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                        gItemAppFile.setApp_orderby(0);
                                        gItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));


                                        if (isPathNonnull) {
                                            // A content Uri can only be copied into the attachment
                                            // store through MediaUriCopier from Android 10. On
                                            // older versions the pick is rejected with the generic
                                            // error.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                            } else {
                                                Uri uri_form_sn = new MediaUtilsDependence(mContext).getPathContentUri2(strFilePath_temp);
                                                if (!MediaUriCopier.copyUri(mContext, Uri.parse(gItemAppFile.getFile_source_path()), uri_form_sn,
                                                        handler_SaveFile)) {//exportFile ok or not
                                                    gItemAppFile = null;
                                                    showToast(mContext.getResources().getString(R.string.err_System_default));
                                                } else {
                                                    gItemAppFile.setFile_cache_path(strFilePath_temp);
                                                }
                                            }
                                        } else {
                                            if (!imageFileUtility.copyFileWithProgress(gItemAppFile.getFile_source_path(),
                                                    strFilePath_temp, handler_SaveFile)) {//copyFileWithProgress ok or not
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                            } else {
                                                gItemAppFile.setFile_cache_path(strFilePath_temp);
                                            }
                                        }

                                        // a failed copy above has already been reported
                                        if (gItemAppFile != null) {
                                            // The file is added to the list only after the cached
                                            // copy passes checkCacheFile. Otherwise a copy that
                                            // reported success but is unusable would still be
                                            // attached.
                                            if (checkCacheFile(imageFileUtility, gItemAppFile)) {
                                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.mFileView is null = " + (mFileView == null));
                                                        if (mFileView != null) {
                                                            // mFileView is used for one bind and then cleared,
                                                            // so a later pick cannot bind into the same view
                                                            // again.
                                                            dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                                            mFileView = null;
                                                        }
                                                        // The list is changed on the UI thread, in the same
                                                        // runnable that binds the view, so the list and the
                                                        // screen stay in step.
                                                        lstItemAppFile.add(gItemAppFile); //add AttachFile List

                                                        // Adding an attachment changes data an existing
                                                        // signature covered, so the user is asked to sign
                                                        // again.
                                                        if (dynamicDataObject.hasSignatureData())
                                                            showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);

                                                        dynamicDataObject.setImagesShown(true);
                                                        isDataUpdate = true;
                                                    }
                                                });
                                            } else {
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                            }
                                        }
                                    }//if (!isExistR)
                                } else {
                                    showToast(mContext.getResources().getString(R.string.err_System_default));
                                }//if (gItemAppFile != null)
                            } else {
                                showToast(mContext.getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                            }
                        } else {
                            showToast(mContext.getResources().getString(R.string.err_System_default));
                        }//if (!isEmptyString(itemAppFile_temp.getFile_size()))
                    } catch (Exception e) {
                        showToast(mContext.getResources().getString(R.string.err_System_default));
                    }
                } else {
                    showToast(mContext.getResources().getString(R.string.err_System_default));
                }//if (mIntent != null)

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }//run
        }.start();
    }    //endregion
    //endregion


}
