package com.zallalio.servicejdc.app.custhist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.filecopy.FileCopy;
import app.dialog.LocationCallback2;

/**
 * Screen that attaches files and photos to a customer history record. The file copy and photo
 * handling run on worker threads, and every view change is posted back to the UI thread.
 */
public class custhist_cust_proc extends AppBaseActivity implements LocationCallback2 {
    private static final String logTag = "custhist_cust_proc";
    private AppMain appMain;
    private Context context;
    private Bundle bundle;
    private AppAsyncCall asyncCall;
    private AlertDialogHelper alertDialogHelper;
    private ImageFileUtility fileHelper;
    private DynaObj dynaObj;
    private AppAsyncTask.GetUserListTask getUserListTask;
    private TextView textView;
    private Handler handler;
    private Dialog loadingDialog;
    private boolean isSysRecovery = false;
    private Thread photoThread;
    private int selectedIndex = -1;
    private List itemList = new ArrayList<>();
    private AppAsyncTask.ProcSentAttFileTask attFileTask;
    private AppAsyncTask.ProcSentAttFileTask attFileTaskBackup;
    private ItemPersonalCustData personalCustData;
    private InfoGetCompanyCustDetail2 companyCustDetail;
    private ItemCusthistPermission permission;
    private LinearLayout linearLayout;
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;
    private String cameraFilePath = null;
    private String[] imagePathArray = null;
    private ItemAppFile currentFile = null;
    private int imgRequestCode;
    /**
     * Cancelling the dialog this listener is attached to also stops any pending location request,
     * so no location result arrives after the user backs out.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {

            custhist_cust_proc.this.cancleGetLocation();
        }
    };

    /**
     * Copies one picked file into the form's attachment cache and adds it to the form at
     * selectedIndex. The loading dialog is shown first and is always closed at the end, whatever
     * path is taken. Any failure leaves currentFile null and shows a toast, so a partly copied
     * file is never added.
     */
    private void runGetFileItem(final Intent pickIntent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetFileItem");
        ((Activity) this.context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                custhist_cust_proc.this.showLoading(custhist_cust_proc.this.context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
            }
        });
        // Copying can be slow for large files, so it runs off the UI thread. Only the toasts and
        // the final form update depend on the UI thread.
        new Thread() {

            @Override
            public void run() {
                // Leaving this block early still closes the loading dialog below
                copyFile:
                {
                    if (pickIntent != null) {
                        Uri uri = pickIntent.getData();
                        // A null URI, an unparsable size string (from Long.valueOf) or a failure
                        // in the file helpers all land in the catch below, which shows the generic
                        // error.
                        try {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Uri: " + uri.toString());

                            ItemAppFile itemAppFile_temp = FileUtility.getItemAppFile(custhist_cust_proc.this.context, uri);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());
                            // The size arrives as a string. An empty size means the file cannot be
                            // measured, so it is rejected before the numeric parse.
                            if (custhist_cust_proc.this.isEmptyString(itemAppFile_temp.getFile_size())) {
                                custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                                break copyFile;
                            }
                            // Files of 25 MB (26214400 bytes) or more are rejected
                            if (Long.valueOf(itemAppFile_temp.getFile_size()).longValue() >= 26214400L) {
                                custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                                break copyFile;
                            }
                            // An empty path means the URI has no usable file location, so its
                            // bytes are copied straight to the cache. Otherwise a new entry with a
                            // random UUID id is created, and the copy happens further down.
                            String uriPath = MediaUtilsDependence.getFilePathFromUri(custhist_cust_proc.this.context, uri.toString());
                            // A content URI and a plain file path are checked and copied
                            // differently below, so this flag picks the branch in both places.
                            boolean isUriPath = MediaUtilsDependence.isNonNullContentUri(uriPath);

                            if (custhist_cust_proc.this.isEmptyString(uriPath)) {
                                custhist_cust_proc.this.currentFile = custhist_cust_proc.this.copyFileDataToCache(custhist_cust_proc.this.context, uri, itemAppFile_temp.getFile_name());
                            } else {
                                File srcFile = new File(uriPath);
                                custhist_cust_proc.this.currentFile = DynaObjUtility.createEmptyFile(new String[]{UUID.randomUUID().toString(), "", ""}, false);
                                if (isUriPath) {
                                    custhist_cust_proc.this.currentFile.setFile_source_path(uriPath);
                                } else {
                                    custhist_cust_proc.this.currentFile.setFile_source_path(srcFile.getAbsolutePath());
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "gItemAppFile(): " + custhist_cust_proc.this.currentFile.getFile_source_path());
                            }
                            if (custhist_cust_proc.this.currentFile != null) {
                                boolean isExistR = false;
                                // A content URI has no file to test, so a resolvable MIME type
                                // counts as proof that the source exists.
                                if (isUriPath) {
                                    isExistR = MediaUtilsDependence.hasMimeType(custhist_cust_proc.this.context, uri);
                                } else {
                                    isExistR = FileUtility.fileExists(custhist_cust_proc.this.currentFile.getFile_source_path());
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isExistR: " + isExistR);
                                if (!isExistR) {
                                    custhist_cust_proc.this.currentFile = null;
                                    custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources().getString(R.string.err_offline_db_file_not_found));
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetFileItem.gItemAppFile is null = " + (custhist_cust_proc.this.currentFile == null));
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetFileItem.imageFileUtility is null = " + (custhist_cust_proc.this.fileHelper == null));
                                    // The cache target is derived from the new file id. Because
                                    // the id is a fresh UUID, two picks of the same source never
                                    // overwrite each other.
                                    String sFileDirPath = custhist_cust_proc.this.fileHelper.getFormAttachFilePath(custhist_cust_proc.this.currentFile.getFile_id());
                                    custhist_cust_proc.this.currentFile.setFile_name(itemAppFile_temp.getFile_name());
                                    // The raw byte count was only needed for the limit check. The
                                    // entry stores the localized, human-readable size.
                                    custhist_cust_proc.this.currentFile.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile_temp.getFile_size())));
                                    if (isUriPath) {
                                        // Copying a content URI into the cache uses a content URI
                                        // destination, which this path only supports on API 29 and
                                        // above. Older devices get the generic error.
                                        if (Build.VERSION.SDK_INT < 29) {
                                            custhist_cust_proc.this.currentFile = null;
                                            custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                                            break copyFile;
                                        }
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetFileItem.isUriPath.sFileDirPath = " + sFileDirPath);
                                        Uri dstUri = new MediaUtilsDependence(custhist_cust_proc.this.context).getPathContentUri2(sFileDirPath);
                                        // dialogHandler receives the copy progress, so the open
                                        // loading dialog can reflect it.
                                        if (!FileCopy.copy(custhist_cust_proc.this.context, Uri.parse(custhist_cust_proc.this.currentFile.getFile_source_path()), dstUri, custhist_cust_proc.this.dialogHandler)) {
                                            custhist_cust_proc.this.currentFile = null;
                                            custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                                            break copyFile;
                                        }
                                        custhist_cust_proc.this.currentFile.setFile_cache_path(sFileDirPath);
                                    } else {
                                        if (!ImageFileUtility.copyFileWithProgress(custhist_cust_proc.this.currentFile.getFile_source_path(), sFileDirPath, custhist_cust_proc.this.dialogHandler)) {
                                            custhist_cust_proc.this.currentFile = null;
                                            custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                                            break copyFile;
                                        }
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetFileItem.copyFile.sFileDirPath = " + sFileDirPath);
                                        custhist_cust_proc.this.currentFile.setFile_cache_path(sFileDirPath);
                                    }
                                    // The entry is only added once the cached copy passes the
                                    // check. A failed check drops it, just as a failed copy does.
                                    if (custhist_cust_proc.this.checkCacheFile(custhist_cust_proc.this.fileHelper, custhist_cust_proc.this.currentFile)) {
                                        ((Activity) custhist_cust_proc.this.context).runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // The form may already be gone by the time this
                                                // runs. In that case the copied file is simply not
                                                // added.
                                                if (custhist_cust_proc.this.dynaObj != null) {
                                                    custhist_cust_proc.this.dynaObj.addFileItem(custhist_cust_proc.this.selectedIndex, custhist_cust_proc.this.currentFile);
                                                }
                                            }
                                        });
                                    } else {
                                        custhist_cust_proc.this.currentFile = null;
                                        custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                                    }
                                }
                            } else {
                                custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                            }
                        } catch (Exception e) {
                            custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                        }
                    } else {
                        custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                    }
                }
                ((Activity) custhist_cust_proc.this.context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        custhist_cust_proc.this.closeLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * Turns a camera or gallery result into form images. Request code 3023 is the camera path; any
     * other code is read as a picker result. The last non-empty error message is shown in a dialog
     * once loading closes.
     */
    private void runGetPhotoItem(final int requestCode, final Intent sGetPhotoItemPath) {
        photoThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The request code is kept on the activity so later handling can tell which source
                // produced the current images.
                custhist_cust_proc.this.imgRequestCode = requestCode;
                ((Activity) custhist_cust_proc.this.context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        custhist_cust_proc.this.showLoading(custhist_cust_proc.this.context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                String sError = "";
                // Without the file helper no image can be saved. The message still depends on the
                // source, so the user sees a camera failure or a selection failure.
                if (custhist_cust_proc.this.fileHelper == null) {
                    if (requestCode == 3023) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "take picture fail -1");
                        sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == 3023) {
                            // Skips the intent result once the camera file path already points to a file
                            resolvePath:
                            {
                                if (custhist_cust_proc.this.cameraFilePath != null) {
                                    // On API 29 and above, a camera result stored as a content URI
                                    // is copied to a cache file first. From then on cameraFilePath
                                    // always names a real file. On older versions a content URI
                                    // falls through to the intent result instead.
                                    if (MediaUtilsDependence.isNonNullContentUri(custhist_cust_proc.this.cameraFilePath)) {
                                        if (Build.VERSION.SDK_INT >= 29) {
                                            Uri uri = Uri.parse(custhist_cust_proc.this.cameraFilePath);
                                            File file = FileUtility.copyUriToCache(custhist_cust_proc.this.context, uri);
                                            if (file != null && file.isFile()) {
                                                custhist_cust_proc.this.cameraFilePath = file.getAbsolutePath();
                                                break resolvePath;
                                            }
                                        }
                                    } else if (new File(custhist_cust_proc.this.cameraFilePath).isFile()) {
                                        break resolvePath;
                                    }
                                }
                                if (sGetPhotoItemPath == null) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "take picture fail -2");
                                    sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                } else if (sGetPhotoItemPath.getData() != null) {
                                    Uri uri2 = sGetPhotoItemPath.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".onActivityResult.uri = " + uri2.toString());
                                    File file2 = FileUtility.copyUriToCache(custhist_cust_proc.this.context, uri2);
                                    if (file2 != null && file2.isFile()) {
                                        custhist_cust_proc.this.cameraFilePath = file2.getAbsolutePath();
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.sGetPhotoItemPath" + custhist_cust_proc.this.cameraFilePath);
                                } else {
                                    // Otherwise the only image is the bitmap in the "data" extra.
                                    // It is written to cameraFilePath and recycled right after, to
                                    // free its memory before addImage loads the file again.
                                    Bitmap bitMap = (Bitmap) (sGetPhotoItemPath.getExtras() == null ? null : sGetPhotoItemPath.getExtras().get("data"));
                                    if (!custhist_cust_proc.this.fileHelper.saveBitmapToFile(custhist_cust_proc.this.cameraFilePath, bitMap)) {
                                        sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    if (bitMap != null) {
                                        bitMap.recycle();
                                    }
                                }
                            }
                            // Whatever addImage returns becomes the reported error, including an
                            // empty string on success.
                            String message = custhist_cust_proc.this.addImage(custhist_cust_proc.this.cameraFilePath);
                            sError = message;
                        } else {
                            List<Uri> uris = PickMediaPickerCore.getPickedUris(custhist_cust_proc.this.context, sGetPhotoItemPath);
                            if (uris != null && uris.size() > 0) {
                                // In single mode only the first picked URI is used. Any extra
                                // selections are ignored.
                                if (custhist_cust_proc.this.pickMode == PickMediaPickerCore.PickMode.SINGLE) {
                                    custhist_cust_proc.this.cameraFilePath = uris.get(0).toString();
                                    String message2 = custhist_cust_proc.this.addImage(custhist_cust_proc.this.cameraFilePath);
                                    if (!custhist_cust_proc.this.isEmptyString(message2)) {
                                        sError = message2;
                                    }
                                } else {
                                    // In multiple mode every URI is added in order. A failing
                                    // image does not stop the rest, and only the last failure
                                    // message is kept.
                                    custhist_cust_proc.this.imagePathArray = new String[uris.size()];
                                    for (int i = 0; i < uris.size(); i++) {
                                        custhist_cust_proc.this.imagePathArray[i] = uris.get(i).toString();
                                        String message3 = custhist_cust_proc.this.addImage(custhist_cust_proc.this.imagePathArray[i]);
                                        if (!custhist_cust_proc.this.isEmptyString(message3)) {
                                            sError = message3;
                                        }
                                    }
                                }
                            } else {
                                // The "_s" suffix marks the case where the picker returned no URIs
                                // at all, so it can be told apart from the other selection
                                // failures.
                                sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e2) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", e2.toString());
                        if (requestCode == 3023) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "take picture fail -3");
                            sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                final String finalSError = sError;
                // Loading is closed before the error dialog opens, so the two dialogs never
                // overlap.
                custhist_cust_proc.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        custhist_cust_proc.this.closeLoading();
                        if (!custhist_cust_proc.this.isEmptyString(finalSError)) {
                            custhist_cust_proc.this.showOther(custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_attnew), finalSError);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetPhotoItem.isSysRecovery=" + custhist_cust_proc.this.isSysRecovery);
            }
        });
        photoThread.start();
    }
}
