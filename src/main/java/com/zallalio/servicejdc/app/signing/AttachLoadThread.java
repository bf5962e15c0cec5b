/*
 * Runs off the UI thread to turn the Uri in a picker result Intent into an attachment on the
 * signing_detail screen. It reads the file's name and size through FileUtility, rejects missing or
 * oversized files, builds detail.currentFile, copies the content to the form's attachment path and
 * then checks the copy. The do/while(false) block lets each failure break out after a toast, and
 * failures caught inside the try end the same way. After the loop, CloseLoadingRunnable is posted
 * to the UI thread. On success, AttachSuccessRunnable is posted before it, so the attachment is
 * published before loading closes; both runnables read currentFile, which this thread writes.
 */
package com.zallalio.servicejdc.app.signing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.Date;
import java.util.UUID;

import app.filecopy.FileCopy;

/**
 * The context must be an Activity, because results are posted with runOnUiThread through a cast
 * that sits outside the try block.
 */
class AttachLoadThread extends Thread {
    final signing_detail detail;
    final Intent intent;
    final Context context;

    AttachLoadThread(signing_detail detail, Intent intent, Context context) {
        this.detail = detail;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        do {
            // Without an Intent there is no Uri to read, so only the default error toast is shown
            // before loading closes.
            if (this.intent == null) {
                this.detail.showToast(this.context.getResources().getString(R.string.err_System_default));
                break;
            }
            // A null Uri makes the toString call below throw, which lands in the catch and shows
            // the default error.
            Uri uri = this.intent.getData();
            try {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, signing_detail.TAG, "Uri: " + uri.toString());
                ItemAppFile itemAppFile_temp = FileUtility.getItemAppFile(this.context, uri);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, signing_detail.TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());
                // An empty size string means the size could not be read, and the file is refused
                // before any copying starts.
                if (this.detail.isEmptyString(itemAppFile_temp.getFile_size())) {
                    this.detail.showToast(this.context.getResources().getString(R.string.err_System_default));
                    break;
                }
                // The size string is parsed as a long, so a non-numeric value throws and falls to
                // the catch. Files at or above the fixed limit are refused, and the same limit is
                // formatted into the message.
                if (Long.valueOf(itemAppFile_temp.getFile_size()).longValue() >= 26214400L) {
                    this.detail.showToast(this.context.getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                    break;
                }
                // An empty resolved path means there is no direct file path, so the data is copied
                // into cache by the detail screen, which may return null. Otherwise a fresh record
                // with a random UUID id points at the resolved path.
                String path_temp = MediaUtilsDependence.getFilePathFromUri(this.context, uri.toString());
                // This flag is computed from the resolved path and decides both the existence test
                // and the copy method used below.
                boolean isContentUri = MediaUtilsDependence.isNonNullContentUri(path_temp);
                if (this.detail.isEmptyString(path_temp)) {
                    this.detail.currentFile = this.detail.copyFileDataToCache(this.context, uri, itemAppFile_temp.getFile_name());
                } else {
                    this.detail.currentFile = new ItemAppFile();
                    this.detail.currentFile.setFile_id(UUID.randomUUID().toString());
                    this.detail.currentFile.setFile_source_path(path_temp);
                }
                if (this.detail.currentFile == null) {
                    this.detail.showToast(this.context.getResources().getString(R.string.err_System_default));
                    break;
                }
                boolean isExistR;
                // A content Uri is judged to exist when a MIME type can be looked up for the
                // original Uri; a plain path is checked on the file system.
                if (isContentUri) {
                    isExistR = MediaUtilsDependence.hasMimeType(this.context, uri);
                } else {
                    isExistR = FileUtility.fileExists(this.detail.currentFile.getFile_source_path());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, signing_detail.TAG, "isExistR: " + isExistR);
                if (!isExistR) {
                    // currentFile is cleared on each failure so that no half-built record is left
                    // for the success handler or later reads.
                    this.detail.currentFile = null;
                    this.detail.showToast(this.detail.getResources().getString(R.string.err_offline_db_file_not_found));
                    break;
                }
                // Metadata is filled only after existence is confirmed. The size is stored as a
                // localized display string, so the raw byte count is not kept on the record.
                this.detail.currentFile.setFile_name(itemAppFile_temp.getFile_name());
                this.detail.currentFile.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile_temp.getFile_size())));
                this.detail.currentFile.setAtt_url("");
                this.detail.currentFile.setAtt_desc("");
                this.detail.currentFile.setFile_job_sn(this.detail.formData.getJob_sn());
                this.detail.currentFile.setFile_trace_sn("");
                this.detail.currentFile.setFile_cache_path("");
                this.detail.currentFile.setFile_form_sn(this.detail.formData.getForm_sn());
                this.detail.currentFile.setFile_form_id(this.detail.formData.getForm_id());
                this.detail.currentFile.setApp_is_upload(ItemAppFile.emUploadStatus.finish.getCode());
                this.detail.currentFile.setApp_orderby(0);
                this.detail.currentFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                // The destination is keyed by the record's file id, so each attachment gets its
                // own copy.
                String newPath_temp = this.detail.imageFileUtility.getFormAttachFilePath(this.detail.currentFile.getFile_id());
                if (isContentUri) {
                    // Content Uris are copied only on Android Q and later, through a content Uri
                    // made for the destination path; on older versions the attachment is refused
                    // with the default error.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Uri newUri = (new MediaUtilsDependence(this.context)).getPathContentUri2(newPath_temp);
                        if (FileCopy.copy(this.context, Uri.parse(this.detail.currentFile.getFile_source_path()), newUri, this.detail.fileDialogHandler)) {
                            // For content Uris only the cache path is set and the source path
                            // keeps the original Uri string. For plain files, the source path is
                            // replaced with the copy and the cache path stays empty.
                            this.detail.currentFile.setFile_cache_path(newPath_temp);
                        } else {
                            this.detail.currentFile = null;
                            this.detail.showToast(this.detail.getResources().getString(R.string.err_System_default));
                            break;
                        }
                    } else {
                        this.detail.currentFile = null;
                        this.detail.showToast(this.detail.getResources().getString(R.string.err_System_default));
                        break;
                    }
                } else if (ImageFileUtility.copyFileWithProgress(this.detail.currentFile.getFile_source_path(), newPath_temp, this.detail.fileDialogHandler)) {
                    this.detail.currentFile.setFile_source_path(newPath_temp);
                } else {
                    this.detail.currentFile = null;
                    this.detail.showToast(this.context.getResources().getString(R.string.err_System_default));
                    this.detail.currentFile = null;
                    this.detail.showToast(this.detail.getResources().getString(R.string.err_System_default));
                    break;
                }
                // The final check on the copied file decides between publishing the attachment and
                // discarding it with an error toast.
                if (this.detail.checkCacheFile(this.detail.imageFileUtility, this.detail.currentFile)) {
                    ((Activity) context).runOnUiThread(new AttachSuccessRunnable(this));
                    // In a do/while(false), continue jumps to the false condition, so it leaves
                    // the loop just like break and still reaches the close-loading post.
                    continue;
                }
                this.detail.currentFile = null;
                this.detail.showToast(this.context.getResources().getString(R.string.err_System_default));
            } catch (Exception e) {
                this.detail.showToast(this.context.getResources().getString(R.string.err_System_default));
            }
        } while (false);
        ((Activity) context).runOnUiThread(new CloseLoadingRunnable(this));
    }
}
