package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import mediastore.MediaStoreCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ReportFormModify extends AppBaseActivity implements
        ActivityResultListener, AttachmentListener {
    public static final String TAG;
    private static final int MAX_FILE_SIZE = 25 * 1024 * 1024;

    private DynamicDataObject dynamicDataObject;
    private Intent intent;
    private Context mContext;
    private ImageFileUtility imageFileUtility; //圖像檔案功能
    private View mFileView;
    private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private ArrayList<String> lstNewAppFile  = new ArrayList<>();
    private String strImageErrMsg = "";
    private ItemAppFile gItemAppFile = null;
    private String strJobSN;
    private String strFormSN;
    private String strFormID;
    private boolean isDataUpdate = false;


    private String sGetPhotoItemPath = null;
    private int iGetPhotoItemRequestCode;
    private String[] sGetPhotoItemPathArray = null;
    private Thread thead_GetPhotoItem;
    private boolean isSaveInstance = false;
    private boolean isSysRecovery = false;

    /**
     * Opens a stored attachment in an external viewer. Returns an empty string on success,
     * otherwise a user-facing error message; callers check for emptiness rather than catching
     * exceptions.
     */
    private String openAttachFile(Context mContext, ItemAppFile itemAppFile, String fileMimeType) {
        String strErrMsg = "";
        try {
            String strFilePath = ImageFileUtility.getFilePath(mContext, itemAppFile.getFile_id(), itemAppFile.getFile_name());
            String strFilePathLowerCase = strFilePath.toLowerCase();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(strFilePath);
            if (file.exists()) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 包專案路徑 + ".fileprovider"  根據 manifest <provider> 設定填寫
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority string must match the provider declared in the manifest, or
                    // getUriForFile throws and the generic open error is returned.
                    uri = FileProvider.getUriForFile(ReportFormModify.this, "com.zallalio.servicejdc.app.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                // An explicit MIME type takes precedence; the extension of the lower-cased path is
                // only a fallback.
                String strTempMimeType = fileMimeType;
                if (isEmptyString(strTempMimeType)) {
                    // 未指定 MIME type 時，依副檔名判斷
                    strTempMimeType = getFileType(strFilePathLowerCase).getType();
                }
                intent.setDataAndType(uri, strTempMimeType);
                startActivity(intent);
            } else {
                strErrMsg = mContext.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            strErrMsg = mContext.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            strErrMsg = mContext.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }

        return strErrMsg;
    }

    /**
     * Adds camera or gallery results on a worker thread. Exactly one of path or pathArray is
     * expected; both null is reported as a failure.
     */
    private void putPhotoItem(int requestCode, String path, String[] pathArray) {
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request code is kept in a field so a pending result can be replayed if the
                // activity is recreated mid-operation.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgLoadWaiting,
                                false, null);
                    }
                });

                strImageErrMsg = "";
                if (imageFileUtility == null) {
                    // Request code 3023 is treated as the camera path; every other code is treated
                    // as gallery selection, which decides which failure message is shown.
                    if (requestCode == 3023) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);

                    } else {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        //Return Image file path
                        if (requestCode == 3023) {
                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        } else {
                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else if (pathArray != null) {
                                String mPath;
                                // For a multi-selection every image is still attempted after a
                                // failure, but only the last non-empty error survives in
                                // strImageErrMsg.
                                for (String strSelectPath : pathArray) {
                                    mPath = addImage(strSelectPath);
                                    //儲存圖片錯誤
                                    if (!isEmptyString(mPath))
                                        strImageErrMsg = mPath;
                                }
                            } else {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }

                        }
                    } catch (OutOfMemoryError ex) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);

                    } catch (Exception ex) {
                        if (requestCode == 3023) {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);

                        } else {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }


                // UI updates run on the main thread, and only after all images have been
                // processed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();

                        // Adding an attachment changes the form content, so an existing signature
                        // has to be redone.
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }

                        dynamicDataObject.setImagesShown(true);
                        isDataUpdate = true;

                        if (!isEmptyString(strImageErrMsg))
                            showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                    }
                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);

                // While instance state is being saved, the pending request is kept so it can be
                // restored. Otherwise it is cleared so the same result is not processed twice.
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
     * Imports a picked file into the app cache and attaches it to the form. Loading is shown here
     * on the UI thread and always closed in the finally block.
     */
    private void runGetFileItem(Intent mIntent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem");

        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
        new Thread() {
            public void run() {
                try {
                    if (mIntent != null) {
                        //Attention!!! file data path is partial file data
                        Uri uri = mIntent.getData();

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Uri: " + uri.toString());
                        //應該是選取檔案時，再驗證

                        ItemAppFile itemAppFile_temp = FileUtility.getFileInfo(mContext, uri);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());

                        // A missing size is treated as an unreadable file and rejected.
                        if (!isEmptyString(itemAppFile_temp.getFile_size())) {
                            long lImportFileSize = Long.valueOf(itemAppFile_temp.getFile_size());
                            //Max 25MB
                            if (lImportFileSize >= MAX_FILE_SIZE) {
                                showToast(mContext.getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
                                        FileUtility.formatFileSize((long) MAX_FILE_SIZE)));
                            } else {
                                //該uri取出來的可能會是一個file program path or partial program path.

                                String strFilePath = MediaUtilsDependence.getPathFromUri(mContext, uri.toString());
                                boolean isContentUri = MediaUtilsDependence.isContentUri(strFilePath);

                                // With no resolvable path, the stream behind the URI is copied
                                // straight into the cache.
                                if (isEmptyString(strFilePath)) {
                                    gItemAppFile = copyFileDataToCache(mContext, uri, itemAppFile_temp.getFile_name());
                                } else {
                                    File FileTemp = new File(strFilePath);
                                    gItemAppFile = new ItemAppFile();
                                    gItemAppFile.setFile_id(UUID.randomUUID().toString());
                                    // A content URI string is stored unchanged as the source,
                                    // because it cannot be made into an absolute file path.
                                    if (isContentUri) {
                                        gItemAppFile.setFile_source_path(strFilePath);
                                    } else {
                                        gItemAppFile.setFile_source_path(FileTemp.getAbsolutePath());
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "gItemAppFile(): " + gItemAppFile.getFile_source_path());
                                }

                                if (gItemAppFile != null) {
                                    boolean isExistR;
                                    // Existence is checked through the URI or the file system,
                                    // matching how the source was recorded.
                                    if (isContentUri) {
                                        isExistR = MediaUtilsDependence.isUriExist(mContext, uri);
                                    } else {
                                        isExistR = FileUtility.isFileExist(gItemAppFile.getFile_source_path());
                                    }

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistR: " + isExistR);

                                    if (!isExistR) {
                                        gItemAppFile = null;
                                        //本機端 選取檔案找不到
                                        showToast(getResources().getString(R.string.err_offline_db_file_not_found));
                                    } else {
                                        //從選取結果回來時未知程序已被終止的話會，資料會被清空。
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.gItemAppFile is null = " +
                                                (gItemAppFile == null));
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.imageFileUtility is null = " +
                                                (imageFileUtility == null));

                                        // Each cache path is keyed by the random UUID file id, so
                                        // two picks of the same file do not overwrite each other.
                                        String strFilePathCache = imageFileUtility.getCacheFilePath(gItemAppFile.getFile_id());
                                        gItemAppFile.setFile_name(itemAppFile_temp.getFile_name());
                                        gItemAppFile.setFile_size(FileUtility.fileSizeToString(Long.valueOf(itemAppFile_temp.getFile_size())));
                                        gItemAppFile.setAtt_url("");
                                        gItemAppFile.setAtt_desc("");
                                        //檔案不包含原機子單號
                                        gItemAppFile.setFile_job_sn(strJobSN);
                                        gItemAppFile.setFile_trace_sn("");
                                        gItemAppFile.setFile_cache_path("");
                                        gItemAppFile.setFile_form_sn(strFormSN);
                                        gItemAppFile.setFile_form_id(strFormID);
                                        // New attachments start in the wait upload state with an
                                        // empty URL and trace number. They are tied to the current
                                        // job, form serial and form id.
                                        gItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                        gItemAppFile.setApp_orderby(0);
                                        gItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));


                                        // Copying a content URI into MediaStore is only done on
                                        // Android Q and later; earlier versions fail with the
                                        // generic error.
                                        if (isContentUri) {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                                return;
                                            }

                                            //檔案無法從URI直接轉換成Path
                                            Uri uriToMediaStore = new MediaUtilsDependence(mContext).getMediaStoreUri(strFilePathCache);

                                            boolean ret = MediaStoreCopier.copyToMediaStore(mContext,
                                                    Uri.parse(gItemAppFile.getFile_source_path()),
                                                    uriToMediaStore, handler_SaveFile);

                                            if (!ret) {
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                                return;
                                            } else {
                                                // The cache path is set only after a successful
                                                // copy, so a set cache path means the file content
                                                // is present.
                                                gItemAppFile.setFile_cache_path(strFilePathCache);
                                            }
                                        } else {

                                            if (!imageFileUtility.copyFile(gItemAppFile.getFile_source_path(), strFilePathCache, handler_SaveFile)) {
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                                return;
                                            } else {
                                                gItemAppFile.setFile_cache_path(strFilePathCache);
                                            }
                                        }


                                        // The cached copy is checked before the item is shown, so
                                        // a failed copy never reaches the lists.
                                        if (checkCacheFile(imageFileUtility, gItemAppFile)) {
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.mFileView is null = " +
                                                            (mFileView == null));
                                                    // mFileView is the view that started the pick. It is
                                                    // bound once and then cleared, so a later result
                                                    // cannot rebind it.
                                                    if (mFileView != null) {
                                                        dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                                        mFileView = null;
                                                    }

                                                    lstItemAppFile.add(gItemAppFile);
                                                    // The map stores the buildClone() result instead of
                                                    // the list instance, keyed by file id.
                                                    mapItemAppFileAdd.put(gItemAppFile.getFile_id(), gItemAppFile.buildClone());

                                                    if (dynamicDataObject.hasSignatureData()) {
                                                        showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                                                    }

                                                    dynamicDataObject.setImagesShown(true);
                                                    isDataUpdate = true;

                                                }
                                            });
                                        } else {
                                            gItemAppFile = null;
                                            showToast(mContext.getResources().getString(R.string.err_System_default));
                                        }
                                    }
                                } else {
                                    showToast(mContext.getResources().getString(R.string.err_System_default));
                                }
                            }
                        } else {
                            showToast(mContext.getResources().getString(R.string.err_System_default));
                        }
                    } else {
                        showToast(mContext.getResources().getString(R.string.err_System_default));
                    }
                } catch (Exception ex) {
                    showToast(mContext.getResources().getString(R.string.err_System_default));
                } finally {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                        }
                    });
                }
            }
        }.start();
    }
}
