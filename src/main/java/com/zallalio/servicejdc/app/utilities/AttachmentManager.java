/*
 * Downloads an attachment, described by an activity argument string, into a cache path keyed by
 * its id and name, then lets the user open it in another app or copy it into a folder under the
 * public Downloads directory. openAttachment parses the file and calls downloadFile, which reuses
 * a non-empty cached copy or starts an async download. Download progress and the result come back
 * as messages on asyncHandler, and the result opens the action dialog. List-dialog choices arrive
 * on openResultHandler and mediaResultHandler and act on the shared currentFile. Saving runs in
 * FileSaveTask and may first wait for a storage permission, whose result the host activity must
 * forward to onPermissionResult. The host should call release when done, to cancel the tasks and
 * close the dialogs.
 */
package com.zallalio.servicejdc.app.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles attachment download, open, save, progress, and file-system operations.
 */
public class AttachmentManager {

    /**
     * Download currently running; replaced on each downloadFile call and cancelled in release.
     */
    private AppAsyncTask.GetAttachFileTask downloadTask;
    /**
     * Save currently running; starting a new save cancels the old one, and the task clears this
     * field itself when it finishes or is cancelled.
     */
    private FileSaveTask saveTask;
    /**
     * Choices for files whose type cannot be told from the name; built on first use and then
     * reused, so each item keeps the file id from that first build.
     */
    private final List mediaTypeItems = new ArrayList<>();
    private final AppBaseActivity activity;
    private final Context context;
    private final AlertDialogHelper alertHelper;
    private final String traceTag;
    private final AppAsyncTask asyncTask;
    private final AppBaseActivity.ProgressDialogHelper progressHelper;
    /**
     * The single list dialog in use; no new one is created while this one is still showing.
     */
    private Dialog dialog;
    /**
     * Attachment from the last openAttachment call; the dialog callbacks act on this field, not on
     * the id carried by the chosen list item.
     */
    private ItemAppFile currentFile;
    /**
     * Prefix for the download progress text; set before the download starts and cleared when its
     * progress dialog closes.
     */
    private String currentFileName = "";
    /**
     * File waiting for the storage permission answer. It is set before the request and consumed by
     * onPermissionResult. It is cleared on denial, when the save finishes or is cancelled, and in
     * release.
     */
    private ItemAppFile pendingFile;

    public AttachmentManager(AppBaseActivity activity, AlertDialogHelper alertHelper, String traceTag) {
        this.activity = activity;
        this.context = activity;
        this.alertHelper = alertHelper;
        this.traceTag = traceTag;
        // Field initialisers run before this constructor body, so asyncHandler already exists
        // here; the download task reports back through it.
        this.asyncTask = new AppAsyncTask(activity, asyncHandler);
        this.progressHelper = activity.new ProgressDialogHelper(activity);
    }

    /**
     * Start file open/save action from activity entry message args.
     */
    public boolean openAttachment(String[] args) {
        // The item string must be at index 2. A parse failure shows a toast but still returns
        // true, so the caller treats the message as handled either way.
        currentFile = parseFileFromArgs(args);
        if (currentFile == null) {
            activity.showToast(context.getString(R.string.err_msg_param_error));
            return true;
        }
        logFileInfo(currentFile);
        downloadFile(currentFile);
        return true;
    }

    /**
     * Forward storage permission result to this feature.
     */
    public boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code sent by requestStoragePermission is handled; returning false lets
        // the activity pass other codes elsewhere.
        if (requestCode != AppConfig.ID_SET_SAVE_FILE) {
            return false;
        }

        String deniedPermissions = "";
        boolean needAuthorize = false;
        if (permissions != null && grantResults != null) {
            // The loop indexes grantResults with the permissions index, so both arrays are
            // expected to have the same length.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                        && grantResult != PackageManager.PERMISSION_GRANTED) {
                    // Each denied write permission is appended, joined by AppConfig.strDOT; the
                    // first entry gets no separator because the string is still blank.
                    deniedPermissions += (deniedPermissions.equalsIgnoreCase("")
                            ? "" : AppConfig.strDOT) + permission;
                }

                // Set when the system says no rationale should be shown for any listed permission.
                // The dialog that receives it is only shown when something was denied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    needAuthorize = true;
                }
            }
        }
        // An empty result means the request was interrupted; treat it as denied.
        if (permissions != null && permissions.length == 0) {
            needAuthorize = true;
            deniedPermissions = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        // A blank denied list counts as granted. The held file is then saved, and startSaveTask
        // re-checks that the cached copy is ready before copying.
        if (isBlank(deniedPermissions)) {
            if (pendingFile != null) {
                startSaveTask(pendingFile);
            }
        } else {
            // Denial drops the waiting save, so a later permission grant does not start it.
            pendingFile = null;
            alertHelper.showPermissionMessageDialog(
                    context.getString(R.string.permission_msg_action_SavePhoto),
                    deniedPermissions,
                    false,
                    needAuthorize);
        }
        return true;
    }

    /**
     * Release async tasks and dialogs.
     */
    public void release() {
        if (downloadTask != null) {
            // Cancelling with interrupt lets FileSaveTask.onCancelled close the save progress
            // dialog on the main thread; the field is cleared here as well so no stale task is
            // kept.
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (progressHelper != null) {
            progressHelper.closeAllRateDialog();
        }
        pendingFile = null;
        // Only a dialog that is still showing is dismissed; the reference itself is kept.
        dismissDialog();
    }

    private ItemAppFile parseFileFromArgs(String[] args) {
        // Indexes 0 and 1 are not read; a missing or blank item string means no file.
        if (args == null || args.length <= 2 || isBlank(args[2])) {
            return null;
        }

        ItemAppFile file = ItemAppFile.convStringToItem(args[2]);
        // The id and name are both required because they form the cache path used for the
        // download, open and save.
        if (file == null || isBlank(file.getFile_id()) || isBlank(file.getFile_name())) {
            return null;
        }
        // A missing URL is filled in from the file id, so the trace and downloadFile see the final
        // address.
        if (isBlank(file.getAtt_url())) {
            file.setAtt_url(AppUtility.dataprocess.getAttachFileUrl(file.getFile_id()));
        }
        return file;
    }

    private void logFileInfo(ItemAppFile file) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "LoadFile.url=" + file.getAtt_url());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "LoadFile.fileID=" + file.getFile_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "LoadFile.fileName=" + file.getFile_name());
    }

    private void downloadFile(ItemAppFile file) {
        // A cached copy is reused only if it is non-empty. An empty one is deleted and downloaded
        // again, so a broken earlier download does not block the open.
        if (ImageFileUtility.checkFileInCache(context, file.getFile_id(), file.getFile_name())) {
            if (isFileReady(file)) {
                showFileActionDialog(file);
                return;
            }
            ImageFileUtility.deleteFileInCache(context, file.getFile_id(), file.getFile_name());
        }

        // Falls back to the id-based address again, for files that reach here with a blank URL.
        String url = isBlank(file.getAtt_url())
                ? AppUtility.dataprocess.getAttachFileUrl(file.getFile_id())
                : file.getAtt_url();
        String filePath = ImageFileUtility.getFilePathInCache(context, file.getFile_id(), file.getFile_name());

        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "downloadFile.fileID=" + file.getFile_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "downloadFile.fileName=" + file.getFile_name());

        // Stored before execute, because the first progress message builds its text from this
        // name.
        currentFileName = file.getFile_name();
        downloadTask = asyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        // The arguments are url, file id and target path. Progress and the result arrive on
        // asyncHandler, with the id returned under "AsyncFileID".
        downloadTask.execute(url, file.getFile_id(), filePath);
    }

    private void showFileActionDialog(ItemAppFile file) {
        if (file == null) {
            activity.showToast(context.getString(R.string.err_msg_param_error));
            return;
        }

        String title = context.getString(R.string.schedule_jobadd_attached);
        List itemlist = new ArrayList();
        // Keys "0" (open) and "1" (save) are matched in onFileActionSelected; the show data holds
        // the file id.
        itemlist.add(createActionItem("0", context.getString(R.string.msg_AttachFileAction_Open), file.getFile_id()));
        itemlist.add(createActionItem("1", context.getString(R.string.msg_AttachFileAction_Save), file.getFile_id()));

        // While another dialog is showing, this request is dropped and the items built above are
        // discarded.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new DialogFactory().createListDialogGravity(
                context, title, itemlist, openResultHandler, false, true, Gravity.CENTER);
        dialog.show();
    }

    private void onFileActionSelected(String showData) {
        ItemListData item = ItemListData.convStringToItem(showData);
        if (item == null || currentFile == null) {
            activity.showToast(context.getString(R.string.err_msg_param_error));
            return;
        }

        String err = "";
        // Open picks the viewer type from the lower-cased name. A name with no usable extension
        // gives FT_application, which asks the user for a media type instead of opening directly.
        if (item.getKey().equalsIgnoreCase("0")) {
            AppUtility.emFileType fileType = getFileTypeByName(currentFile.getFile_name().toLowerCase());
            if (fileType == AppUtility.emFileType.FT_application) {
                showMediaTypeDialog(currentFile);
            } else {
                err = openFile(currentFile, fileType.getType());
            }
        } else if (item.getKey().equalsIgnoreCase("1")) {
            // Save goes through the readiness and permission checks in startSaveTask.
            startSaveTask(currentFile);
        }

        // err stays blank for the save path and for the media-type dialog path, so only a direct
        // open can raise this dialog.
        if (!isBlank(err)) {
            alertHelper.showMessageDialog(
                    context.getString(R.string.dlg_ErrorTitle),
                    err,
                    false, AlertDialogHelper.MessageType.alert);
        }
    }

    private void showMediaTypeDialog(ItemAppFile file) {
        // Built only once, so later files reuse this list and the id stored from the first file.
        if (mediaTypeItems.size() == 0) {
            for (AppUtility.emMediaType t : AppUtility.emMediaType.values()) {
                mediaTypeItems.add(createActionItem(t.getCode(), context.getString(t.getTypeName()), file.getFile_id()));
            }
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new DialogFactory().createListDialogGravity(
                context, "", mediaTypeItems, mediaResultHandler, false, true, Gravity.CENTER);
        dialog.show();
    }

    private void onMediaTypeSelected(String showData) {
        ItemListData item = ItemListData.convStringToItem(showData);
        if (item == null || currentFile == null) {
            activity.showToast(context.getString(R.string.err_msg_param_error));
            return;
        }

        AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(item.getKey());
        // The type code of the chosen media type replaces the extension-based type when the viewer
        // intent is built.
        String err = openFile(currentFile, mediaType.getTypeCode());
        if (!isBlank(err)) {
            alertHelper.showMessageDialog(
                    context.getString(R.string.dlg_ErrorTitle),
                    err,
                    false, AlertDialogHelper.MessageType.alert);
        }
    }

    /**
     * Returns "" when the viewer was launched, or a localised error text that the callers show in
     * a dialog.
     */
    private String openFile(ItemAppFile file, String type) {
        try {
            String filePath = ImageFileUtility.getFilePathInCache(context, file.getFile_id(), file.getFile_name());
            File tempFile = new File(filePath);
            if (!tempFile.exists()) {
                return context.getString(R.string.err_msg_FileAttachNotExist);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity, "com.zallalio.servicejdc.app.fileprovider", tempFile);
            } else {
                uri = Uri.fromFile(tempFile);
            }

            // A blank type is derived from the extension of the cache path.
            if (isBlank(type)) {
                AppUtility.emFileType fileType = getFileTypeByName(filePath.toLowerCase());
                type = fileType.getType();
            }
            intent.setDataAndType(uri, type);
            activity.startActivity(intent);
            return "";
        } catch (ActivityNotFoundException ex) {
            // No installed app can view this type.
            return context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception ex) {
            return context.getString(R.string.err_msg_FileAttachOpen) + "\n" + ex.getMessage();
        }
    }

    /**
     * Example: "report.pdf" has its last dot at 6 and looks up ".pdf" with the dot. ".bashrc" (dot
     * at 0) and "readme" (no dot) both return FT_application.
     */
    private AppUtility.emFileType getFileTypeByName(String fileName) {
        AppUtility.emFileType fileType = AppUtility.emFileType.FT_application;
        if (isBlank(fileName)) {
            return fileType;
        }
        int index = fileName.lastIndexOf(".");
        if (index <= 0) {
            return fileType;
        }
        return AppUtility.emFileType.getFileTypeByCode(fileName.substring(index).toLowerCase());
    }

    private void startSaveTask(ItemAppFile file) {
        // The cached copy must exist and be non-empty before any permission request or copy.
        if (!isFileReady(file)) {
            alertHelper.showMessageDialog(
                    context.getString(R.string.dlg_ErrorTitle),
                    context.getString(R.string.err_msg_FileAttachProcessError),
                    false, AlertDialogHelper.MessageType.alert);
            return;
        }

        // Held before the permission request so onPermissionResult can resume this save.
        pendingFile = file;
        // True means a permission request was sent; the save resumes only from onPermissionResult.
        if (requestStoragePermission()) {
            return;
        }

        // Only one save runs at a time; a new request cancels the one in flight.
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new FileSaveTask(file);
        saveTask.execute();
    }

    private boolean requestStoragePermission() {
        // Write permission is requested only on API 28 and lower; from API 29 the file goes
        // through MediaStore, which needs no such permission for its own entries.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The cast holds because context is the activity passed to the constructor.
                ActivityCompat.requestPermissions((Activity) context, permission, AppConfig.ID_SET_SAVE_FILE);
                return true;
            }
        }
        return false;
    }

    /**
     * Copy path for API 28 and lower, run on the save task's background thread. It returns a
     * status instead of throwing for expected failures.
     */
    private ItemAppStatus saveFileLegacy(String sourcePath, String fileName) {
        ItemAppStatus status = new ItemAppStatus();
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            status.setStatus(false);
            status.setMsg(context.getString(R.string.schedule_note_photo_err_without_sd));
            return status;
        }

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String targetDir = downloads.getAbsolutePath() + File.separator + "ServiceJDC";
        // A false result from creating the folder stops the save with a directory error.
        if (!ImageFileUtility.makeDirectories(downloads.getAbsolutePath(), targetDir)) {
            status.setStatus(false);
            status.setMsg(context.getString(R.string.msg_attach_file_create_dir_fail));
            return status;
        }

        // Only the last path segment of the name is used, so the copy lands in targetDir.
        String targetName = getTargetFileName(fileName);
        if (targetName == null) {
            status.setStatus(false);
            status.setMsg(context.getString(R.string.msg_attach_file_save_fail));
            return status;
        }

        // Existing files are never overwritten; a numbered name is chosen instead.
        String targetPath = getUniqueFilePath(targetDir, targetName);
        boolean success = ImageFileUtility.copyFileWithProgress(sourcePath, targetPath, progressHandler);
        if (success) {
            Uri uri = Uri.fromFile(new File(targetPath));
            // The broadcast asks the media scanner to index the new file so that other apps can
            // list it.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            status.setStatus(true);
            status.setMsg(context.getString(R.string.msg_attach_file_save_succ) + "\n" + targetPath);
        } else {
            status.setStatus(false);
            status.setMsg(context.getString(R.string.msg_attach_file_save_fail));
        }
        return status;
    }

    /**
     * Copy path for API 29 and up. Expected failures return a status, while stream errors delete
     * the new entry and are rethrown to doInBackground.
     */
    private ItemAppStatus saveFileToDownloads(String sourcePath, String fileName) throws Exception {
        ItemAppStatus status = new ItemAppStatus();
        File sourceFile = new File(sourcePath);
        // An empty source is refused here, which also keeps totalLength above zero for the
        // percentage division below.
        if (!sourceFile.exists() || sourceFile.length() <= 0) {
            status.setStatus(false);
            status.setMsg(context.getString(R.string.err_msg_FileAttachProcessError));
            return status;
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS + File.separator + "ServiceJDC" + File.separator);
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(fileName));
        // IS_PENDING 1 hides the entry from other apps until the write is done; it is cleared
        // after the copy.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        // A null insert result is reported as a folder-creation failure.
        Uri targetUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        if (targetUri == null) {
            status.setStatus(false);
            status.setMsg(context.getString(R.string.msg_attach_file_create_dir_fail));
            return status;
        }

        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = resolver.openOutputStream(targetUri);
            if (outputStream == null) {
                throw new Exception(context.getString(R.string.msg_attach_file_save_fail));
            }

            // Progress is an integer percent, sent only when it changes. Example: for 20000 bytes,
            // chunks of 8192 give 40, then 81, then 100, which is capped to 99 so the full mark is
            // left to completion.
            byte[] buffer = new byte[8192];
            int readLength;
            long totalLength = sourceFile.length();
            long currentLength = 0;
            int currentRate = 0;
            int rate;
            while ((readLength = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLength);
                currentLength += readLength;
                // The multiply is done in long because currentLength is long, so large files do
                // not overflow before the division.
                rate = (int) ((currentLength * 100) / totalLength);
                if (rate >= 100) {
                    rate = 99;
                }
                if (rate != currentRate) {
                    currentRate = rate;
                    // Code 70103 makes progressHandler update the save dialog's rate, if that
                    // dialog is showing.
                    sendProgressMessage(70103, currentRate, "");
                }
            }
            outputStream.flush();

            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // Clearing the pending flag publishes the finished file.
            resolver.update(targetUri, values, null, null);

            // The name is read back because the stored display name can differ from the requested
            // one.
            String savedName = getSavedDisplayName(resolver, targetUri, fileName);
            // The shown path joins the public Downloads folder with the same subfolder used in
            // RELATIVE_PATH.
            String savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator
                    + "ServiceJDC"
                    + File.separator
                    + savedName;
            status.setStatus(true);
            status.setMsg(context.getString(R.string.msg_attach_file_save_succ) + "\n" + savedPath);
            return status;
        } catch (Exception ex) {
            // The partial entry is removed before rethrowing, so a failed copy leaves nothing
            // behind in Downloads.
            resolver.delete(targetUri, null, null);
            throw ex;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Example: "Photo.JPG" gives "jpg" and its MIME type from MimeTypeMap. A missing or trailing
     * dot gives an empty extension, and any name with no known type falls back to
     * application/octet-stream.
     */
    private String getMimeType(String fileName) {
        int index = fileName != null ? fileName.lastIndexOf(".") : -1;
        String extension = "";
        if (index >= 0 && index < fileName.length() - 1) {
            extension = fileName.substring(index + 1).toLowerCase();
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        return isBlank(mimeType) ? "application/octet-stream" : mimeType;
    }

    /**
     * Query errors are only traced; any failure or blank value returns the requested name.
     */
    private String getSavedDisplayName(ContentResolver resolver, Uri targetUri, String fileName) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(targetUri, new String[] { MediaStore.MediaColumns.DISPLAY_NAME },
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (columnIndex >= 0) {
                    String displayName = cursor.getString(columnIndex);
                    if (!isBlank(displayName)) {
                        return displayName;
                    }
                }
            }
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "getSavedDisplayName.error=" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileName;
    }

    private String getTargetFileName(String fileName) {
        // Keeps only the last path segment, so "a/b/c.txt" becomes "c.txt"; null, blank, "." and
        // ".." give null.
        String name = fileName == null ? "" : new File(fileName).getName();
        if (isBlank(name) || name.equals(".") || name.equals("..")) {
            return null;
        }
        return name;
    }

    /**
     * Example: if "a.txt" exists, it tries "a_0.txt", then "a_1.txt", until a free name is found.
     * A name with its only dot at 0, such as ".cfg", keeps the whole name, giving ".cfg_0".
     */
    private String getUniqueFilePath(String targetDir, String fileName) {
        String targetPath = targetDir + File.separator + fileName;
        if (!ImageFileUtility.fileExists(targetPath)) {
            return targetPath;
        }

        int index = fileName != null ? fileName.lastIndexOf(".") : -1;
        String name = index > 0 ? fileName.substring(0, index) : fileName;
        String extension = index > 0 ? fileName.substring(index) : "";
        int i = 0;
        do {
            targetPath = targetDir + File.separator + name + "_" + i + extension;
            i++;
        } while (ImageFileUtility.fileExists(targetPath));
        return targetPath;
    }

    /**
     * The key is matched by the selection handlers, the subject is the shown label, and the show
     * data carries the file id.
     */
    private ItemListData createActionItem(String key, String subject, String fileId) {
        ItemListData item = new ItemListData();
        item.setKey(key);
        item.setSubject(subject);
        item.setShowData(fileId);
        return item;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isBlank(String value) {
        // Whitespace-only strings count as blank.
        return value == null || value.trim().equalsIgnoreCase("");
    }

    private boolean isFileReady(ItemAppFile file) {
        if (file == null) {
            return false;
        }
        String filePath = ImageFileUtility.getFilePathInCache(context, file.getFile_id(), file.getFile_name());
        File tempFile = new File(filePath);
        // Ready means the cached file exists with at least one byte; this check gates the action
        // dialog and saving.
        return tempFile.exists() && tempFile.length() > 0;
    }

    /**
     * Posting to progressHandler lets the background save thread drive dialog changes on the
     * handler's thread; 70104 reads the error key back.
     */
    private void sendProgressMessage(int what, int rate, String errMsg) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_File_Dialog_Rate", rate);
        bundle.putString("BUNDLE_File_Error_Msg", errMsg);
        message.what = what;
        message.setData(bundle);
        progressHandler.sendMessage(message);
    }

    private void onDownloadResult(Bundle bundle) {
        boolean blnResult = bundle.getBoolean("AsyncStatus");
        String errMsg = bundle.getString("AsyncErrMsg");
        String fileId = bundle.getString("AsyncFileID");
        // A failed download with no message gets the download task's default error text; any
        // non-blank message stops here even if the status is true.
        if (!blnResult && isBlank(errMsg)) {
            errMsg = context.getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
        }

        if (!isBlank(errMsg)) {
            alertHelper.showMessageDialog(
                    context.getString(R.string.dlg_ErrorTitle),
                    errMsg,
                    false, AlertDialogHelper.MessageType.alert);
            return;
        }

        ItemAppFile file = findFileById(fileId);
        // Even after a reported success, the cached file is checked again before the dialog offers
        // open or save.
        if (!isFileReady(file)) {
            alertHelper.showMessageDialog(
                    context.getString(R.string.dlg_ErrorTitle),
                    context.getString(R.string.err_msg_FileAttachProcessError),
                    false, AlertDialogHelper.MessageType.alert);
            return;
        }
        showFileActionDialog(file);
    }

    private ItemAppFile findFileById(String fileId) {
        if (currentFile != null && !isBlank(fileId) && fileId.equalsIgnoreCase(currentFile.getFile_id())) {
            return currentFile;
        }
        return currentFile;
    }

    private void onLoadProgress(Bundle bundle) {
        // The first progress message opens the rate dialog, titled with the file name and the
        // task's loading text.
        AppApiUtility.AppAsyncTaskCode taskCode = getTaskCode(bundle);
        if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
            int rate = getAsyncDialogRate(bundle);
            String dialogMsg = currentFileName + context.getString(taskCode.getLoadMsg());
            progressHelper.showProgressDialogForCode("", taskCode, dialogMsg, 0, rate);
        }
    }

    private void updateLoadProgress(Bundle bundle) {
        AppApiUtility.AppAsyncTaskCode taskCode = getTaskCode(bundle);
        // Rate updates are dropped when no progress dialog is showing.
        if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile && progressHelper.isDialogShowing()) {
            progressHelper.setRateForTask(taskCode, getAsyncDialogRate(bundle));
        }
    }

    private void onLoadReset(Bundle bundle) {
        AppApiUtility.AppAsyncTaskCode taskCode = getTaskCode(bundle);
        if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
            // Closes the download progress dialog and clears the name so no later text reuses it.
            progressHelper.closeRateDialogForTask(taskCode);
            currentFileName = "";
        }
    }

    private AppApiUtility.AppAsyncTaskCode getTaskCode(Bundle bundle) {
        // A missing or unknown code becomes tc_None, which none of the progress methods act on.
        String strTaskCode = bundle.containsKey("AsyncTask") ? bundle.getString("AsyncTask") : "";
        AppApiUtility.AppAsyncTaskCode taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);
        return taskCode == null ? AppApiUtility.AppAsyncTaskCode.tc_None : taskCode;
    }

    private int getAsyncDialogRate(Bundle bundle) {
        // A missing rate counts as 0.
        if (bundle.containsKey("AsyncDialogRate")) {
            return bundle.getInt("AsyncDialogRate");
        }
        return 0;
    }

    private int getDialogRate(Bundle bundle) {
        // A missing rate counts as 0.
        if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
            return bundle.getInt("BUNDLE_File_Dialog_Rate");
        }
        return 0;
    }

    /**
     * Created on the thread that builds this object and bound to that thread's Looper. 10101 opens
     * download progress, 10103 updates it, 10102 closes it and 14502 carries the result; other
     * codes are ignored.
     */
    private final Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 10101:
                    onLoadProgress(bundle);
                    break;
                case 14502:
                    onDownloadResult(bundle);
                    break;
                case 10103:
                    updateLoadProgress(bundle);
                    break;
                case 10102:
                    onLoadReset(bundle);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 2001 delivers the chosen item, serialized under "data", and 2004 just closes the dialog.
     * Dismissing first lets the media-type dialog open, since a showing dialog blocks any new one.
     */
    private final Handler openResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    dismissDialog();
                    onFileActionSelected(bundle.getString("data"));
                    break;
                case 2004:
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same codes as the action dialog; the chosen media type's code becomes the viewer MIME type.
     */
    private final Handler mediaResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    dismissDialog();
                    onMediaTypeSelected(bundle.getString("data"));
                    break;
                case 2004:
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Drives the save progress dialog tagged "File_Save_to_SDCard": 70101 opens it, 70103 sets its
     * rate, 70102 closes it, and 70104 closes it and toasts any error text. saveFileLegacy also
     * passes this handler into its copy.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int rate = getDialogRate(bundle);
            switch (msg.what) {
                case 70101:
                    progressHelper.showProgressDialog(
                            "",
                            "File_Save_to_SDCard",
                            context.getString(R.string.src_uti_msgXSLLoadWaiting),
                            0,
                            rate);
                    break;
                case 70102:
                    progressHelper.closeRateDialog("File_Save_to_SDCard");
                    break;
                case 70103:
                    if (progressHelper.isDialogShowing()) {
                        progressHelper.setRate("File_Save_to_SDCard", rate);
                    }
                    break;
                case 70104:
                    String errMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Error_Msg")) {
                        errMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    }
                    progressHelper.closeRateDialog("File_Save_to_SDCard");
                    if (!isBlank(errMsg)) {
                        activity.showToast(errMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The pre, post and cancel callbacks run on the main thread; doInBackground runs on a worker
     * thread and reaches the UI only through progressHandler.
     */
    private class FileSaveTask extends AsyncTask<Void, Void, ItemAppStatus> {
        private final ItemAppFile targetFile;
        private String errMsg = "";

        FileSaveTask(ItemAppFile targetFile) {
            this.targetFile = targetFile;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is opened only on API 29 and up, matching the path that sends the rate
            // messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                sendProgressMessage(70101, 0, "");
            }
        }

        @Override
        protected ItemAppStatus doInBackground(Void... voids) {
            try {
                String sourcePath = ImageFileUtility.getFilePathInCache(
                        context, targetFile.getFile_id(), targetFile.getFile_name());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return saveFileToDownloads(sourcePath, targetFile.getFile_name());
                }
                return saveFileLegacy(sourcePath, targetFile.getFile_name());
            } catch (Exception ex) {
                // Any exception becomes a null result, with its message kept for onPostExecute.
                errMsg = ex.getMessage();
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            progressHelper.closeRateDialog("File_Save_to_SDCard");
            saveTask = null;
            pendingFile = null;
        }

        @Override
        protected void onPostExecute(ItemAppStatus itemStatus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Closes the save progress dialog opened in onPreExecute.
                sendProgressMessage(70102, 100, errMsg);
            }
            saveTask = null;
            pendingFile = null;
            if (itemStatus == null) {
                if (!isBlank(errMsg)) {
                    alertHelper.showMessageDialog(
                            context.getString(R.string.dlg_ErrorTitle),
                            errMsg,
                            false, AlertDialogHelper.MessageType.alert);
                }
                return;
            }

            // Status "-1" shows the message as an error and "0" shows it as information under the
            // save title; any other value shows nothing.
            if (itemStatus.getStatus().equalsIgnoreCase("-1")) {
                alertHelper.showMessageDialog(
                        context.getString(R.string.dlg_ErrorTitle),
                        itemStatus.getMsg(),
                        false, AlertDialogHelper.MessageType.alert);
            } else if (itemStatus.getStatus().equalsIgnoreCase("0")) {
                alertHelper.showMessageDialog(
                        context.getString(R.string.msg_AttachFileAction_Save),
                        itemStatus.getMsg(),
                        false, AlertDialogHelper.MessageType.info);
            }
        }
    }
}
