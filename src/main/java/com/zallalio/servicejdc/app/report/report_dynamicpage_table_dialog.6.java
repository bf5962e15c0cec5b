package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import app.dialog.LocationCallback2;
import app.filecopy.FileCopy;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class report_dynamicpage_table_dialog extends AppBaseActivity
        implements LocationCallback2, AttachImageHost {

    public static final String TAG;
    private Context mContext;
    private String strJobSN;
    private String strForm_sn;
    private String strForm_id;
    private DynamicDataObject dynamicDataObject;
    private boolean isDataUpdate;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //ReportFile
    private View mFileView;
    private List<ItemAppFile> lstItemAppFile;
    private HashMap<String, ItemAppFile> mapItemAppFileAdd;
    private ArrayList<String> lstNewAppFile;
    private ItemAppFile gItemAppFile;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //拍照 / 附加圖片
    private boolean isSaveInstance;                     //SaveInstance
    private Thread thead_GetPhotoItem;                  //處理圖片執行緒
    private Intent intent;                              //拍照暫存 Intent
    private int iGetPhotoItemRequestCode;               //拍照暫存 Code
    private String sGetPhotoItemPath;                   //拍照暫存 Path
    private String[] sGetPhotoItemPathArray;

    private String strImageErrMsg;
    private Handler handler_SaveFile;
    private AttachmentFileStore imageFileUtility;
    private PickMediaPickerCore.PickMode nowACTION_PICK;

    /**
     * Runs on a worker thread: validates size and existence, copies the picked file into the
     * attachment cache, then adds it on the UI thread; the loading dialog is closed on every path,
     * including exceptions.
     */
    private void runGetFileItem(final Intent mIntent) {
        this.showLoading(report_dynamicpage_table_dialog.this, LoadingMessage.msgLoadWaiting, false, null);

        final Context mContext = report_dynamicpage_table_dialog.this;
        new Thread() {
            @Override
            public void run() {
                Uri uri = null;
                ItemAppFile itemAppFile_temp;
                if (mIntent == null) {
                    report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_System_default));
                } else {

                    // 失敗時跳出此區塊，仍會關閉處理中知會
                    processFile:
                    try {
                        uri = mIntent.getData();
                        // A null URI throws here and ends up in the catch below, which shows the
                        // generic error.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Uri: " + uri.toString());
                        itemAppFile_temp = FileUtility.getFileInfo(mContext, uri);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());
                        // An empty size means the file info could not be read; Long.valueOf below
                        // would throw on a non-numeric size and land in the catch.
                        if (!report_dynamicpage_table_dialog.this.isEmptyString(itemAppFile_temp.getFile_size())) {

                            // Files of 26214400 bytes (25 × 1024 × 1024) or more are rejected; the
                            // same constant feeds the size shown in the toast, so both must change
                            // together.
                            if (Long.valueOf(itemAppFile_temp.getFile_size()) >= 26214400L) {
                                report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                            } else {

                                boolean isExistR = true;
                                String File_Source_Path = MediaUtilsDependence.getFilePath(mContext, uri.toString());
                                boolean isContentProvider = MediaUtilsDependence.isContentUri(File_Source_Path);

                                // When no source path can be resolved, the data is first copied
                                // into cache from the URI, and that result may be null, which is
                                // handled below.
                                if (report_dynamicpage_table_dialog.this.isEmptyString(File_Source_Path)) {
                                    gItemAppFile = copyFileDataToCache(mContext, uri, itemAppFile_temp.getFile_name());
                                } else {
                                    gItemAppFile = new ItemAppFile();
                                    gItemAppFile.setFile_id(UUID.randomUUID().toString());
                                    gItemAppFile.setFile_source_path(File_Source_Path);
                                }

                                //檢查檔案是否還存在
                                if (gItemAppFile != null) {
                                    // A content URI is checked through the resolver, a plain path
                                    // through the file system; checking the path of a content URI
                                    // as a file would always fail.
                                    if (isContentProvider) {
                                        isExistR = MediaUtilsDependence.isUriExist(mContext, uri);
                                    } else {
                                        isExistR = FileUtility.isFileExist(gItemAppFile.getFile_source_path());
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistR: " + isExistR);

                                    if (!isExistR) {
                                        gItemAppFile = null;
                                        report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_offline_db_file_not_found));
                                    } else {
                                        gItemAppFile.setFile_name(itemAppFile_temp.getFile_name());
                                        gItemAppFile.setFile_size(FileUtility.toFileSizeString(Long.valueOf(itemAppFile_temp.getFile_size())));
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

                                        String strPath = imageFileUtility.getCacheFilePath(gItemAppFile.getFile_id());
                                        if (isContentProvider) {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                                gItemAppFile = null;
                                                report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_System_default));
                                                // Content URIs are only copied through a MediaStore
                                                // target on API 29 and above; on older versions the
                                                // attachment is dropped with a generic error.
                                                break processFile;
                                            } else {
                                                MediaUtilsDependence mMediaUtilsDependence = new MediaUtilsDependence(mContext);
                                                Uri newPhotoUri = mMediaUtilsDependence.createMediaUri(strPath);

                                                // For content sources the original path stays as the
                                                // source and the cache path is recorded separately,
                                                // unlike the file branch below, which replaces the
                                                // source path with the copy.
                                                boolean isPhotoSuccess = FileCopy.copy(mContext, Uri.parse(gItemAppFile.getFile_source_path()), newPhotoUri, handler_SaveFile);
                                                if (!isPhotoSuccess) {
                                                    gItemAppFile = null;
                                                    report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_System_default));
                                                    break processFile;
                                                } else {
                                                    gItemAppFile.setFile_cache_path(strPath);
                                                }

                                            }
                                        } else {
                                            boolean isPhotoSuccess = AttachmentFileStore.copyFileWithProgress(gItemAppFile.getFile_source_path(), strPath, handler_SaveFile);
                                            if (!isPhotoSuccess) {
                                                gItemAppFile = null;
                                                report_dynamicpage_table_dialog.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                                                break processFile;
                                            } else {
                                                // For plain files the cached copy becomes the source
                                                // path, so later reads no longer depend on the
                                                // original file.
                                                gItemAppFile.setFile_source_path(strPath);
                                            }
                                        }

                                        // The list, view and map are only touched on the UI
                                        // thread, and only after the cache file passes the check,
                                        // so a failed copy never leaves a half-added entry.
                                        if (checkCacheFile(imageFileUtility, gItemAppFile)) {
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // gItemAppFile is a field read later on the UI
                                                    // thread; a second run started before this one posts
                                                    // may replace it, so both runs can add the same
                                                    // item.
                                                    lstItemAppFile.add(gItemAppFile);
                                                    if (mFileView != null) {
                                                        dynamicDataObject.addFileView(mFileView, gItemAppFile, lstNewAppFile);
                                                        // The pending view is consumed once; a later file
                                                        // added without a new view is put in the list but
                                                        // not shown there.
                                                        mFileView = null;
                                                    }

                                                    // A clone is stored so later edits to the listed
                                                    // item do not change the record of what was added;
                                                    // duplicates by file id overwrite the earlier entry.
                                                    mapItemAppFileAdd.put(gItemAppFile.getFile_id(), gItemAppFile.buildClone());
                                                    // Adding a file to a signed form only warns that it
                                                    // must be signed again; it does not clear the
                                                    // signature here.
                                                    if (dynamicDataObject.isSigned()) {
                                                        report_dynamicpage_table_dialog.this.showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                                                    }
                                                    dynamicDataObject.setModified(true);
                                                    isDataUpdate = true;
                                                }
                                            });
                                        } else {
                                            gItemAppFile = null;
                                            report_dynamicpage_table_dialog.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                                        }
                                    }
                                } else {
                                    report_dynamicpage_table_dialog.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                                }
                            }
                        } else {
                            //無法取得檔案資訊
                            report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_System_default));
                        }

                    } catch (Exception e) {
                        report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_System_default));
                    }
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        report_dynamicpage_table_dialog.this.closeLoading();
                    }
                });

            }
        }.start();

    }

    //拍照 / 附加圖片
    private void runGetPhotoItem(final int requestCode, final Intent data) {
        //1.處理圖片執行緒
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                //2.取得 Request Code
                iGetPhotoItemRequestCode = requestCode;
                //3.顯示處理中知會
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(report_dynamicpage_table_dialog.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                // Cleared before any branch so a message from an earlier run is never shown again.
                strImageErrMsg = "";
                //4.如果未存在圖片存取, 記錄錯誤訊息
                if (imageFileUtility == null) {
                    //4.1 Request Code -> 拍照失敗
                    if (requestCode == 3023) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        //4.2 Request Code -> 相簿選取失敗
                    } else {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        // Request code 3023 marks a camera capture; every other code is handled as
                        // a gallery pick.
                        if (requestCode == 3023) {
                            boolean isPhotoSuccess = false;
                            // The capture path is tried first; the returned intent is only
                            // consulted when that path did not yield a file.
                            if (sGetPhotoItemPath != null) {
                                if (MediaUtilsDependence.isContentUri(sGetPhotoItemPath)) {
                                    // On API 29 and above a content URI is turned into a file and
                                    // the path replaced by its absolute path; below API 29 a
                                    // content URI never counts as success here.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Uri newPhotoUri = Uri.parse(sGetPhotoItemPath);
                                        File newPhotoFile = FileUtility.getFileFromUri(mContext, newPhotoUri);
                                        if (newPhotoFile != null) {
                                            if (newPhotoFile.isFile()) {
                                                isPhotoSuccess = true;
                                                sGetPhotoItemPath = newPhotoFile.getAbsolutePath();
                                            }
                                        }
                                    }
                                } else {
                                    if (new File(sGetPhotoItemPath).isFile()) {
                                        isPhotoSuccess = true;
                                    }
                                }
                            }

                            if (!isPhotoSuccess) {
                                if (data == null) {
                                    strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                } else {
                                    if (data.getData() != null) {
                                        Uri mediaPhotoUri = data.getData();
                                        File mediaPhotoFile = FileUtility.getFileFromUri(mContext, mediaPhotoUri);
                                        if (mediaPhotoFile != null) {
                                            // Success is set once a file object exists even if it
                                            // is not a regular file, in which case the earlier
                                            // path is kept.
                                            isPhotoSuccess = true;
                                            if (mediaPhotoFile.isFile()) {
                                                sGetPhotoItemPath = mediaPhotoFile.getAbsolutePath();
                                            }
                                        }
                                    } else {
                                        // 4.4.1 取圖
                                        Bitmap imageBitmap = null;
                                        if (data.getExtras() != null)
                                            imageBitmap = (Bitmap) data.getExtras().get("data");
                                        // Some camera apps return only a thumbnail bitmap in the
                                        // "data" extra; it is written to the capture path, and a
                                        // null bitmap is left to saveBitmap to report.
                                        isPhotoSuccess = imageFileUtility.saveBitmap(sGetPhotoItemPath, imageBitmap);
                                        if (!isPhotoSuccess) {
                                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                        }
                                        if (imageBitmap != null) {
                                            // The bitmap is recycled right after saving to free
                                            // memory, since full images may raise
                                            // OutOfMemoryError, caught separately below.
                                            imageBitmap.recycle();
                                        }
                                    }
                                }
                            }

                            // The result of addImage always replaces any earlier message,
                            // including the camera failure message set above.
                            strImageErrMsg = addImage(sGetPhotoItemPath);
                        } else {

                            List<Uri> photoUriList = PickMediaPickerCore.getPickedUris(mContext, data);
                            if (photoUriList != null && photoUriList.size() > 0) {

                                // In single mode only the first picked URI is used; in multi mode
                                // every URI is added and only the last non-empty error is kept.
                                if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                                    sGetPhotoItemPath = photoUriList.get(0).toString();
                                    String strMessage = addImage(sGetPhotoItemPath);
                                    if (!isEmptyString(strMessage)) {
                                        strImageErrMsg = strMessage;
                                    }
                                } else {
                                    sGetPhotoItemPathArray = new String[photoUriList.size()];
                                    for (int i = 0; i < photoUriList.size(); i++) {
                                        sGetPhotoItemPathArray[i] = photoUriList.get(i).toString();
                                        String strMessage = addImage(sGetPhotoItemPathArray[i]);
                                        if (!isEmptyString(strMessage)) {
                                            strImageErrMsg = strMessage;
                                        }
                                    }
                                }

                            } else {
                                // The "_s" suffix tells this empty-selection case apart from the
                                // other selection failures that share the same text.
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                            }
                        }

                    } catch (
                            OutOfMemoryError e) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (
                            Exception e) {
                        if (requestCode == 3023) {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }

                //5.關閉處理中知會
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // Modified and update flags are set even when every image failed, so a
                        // failed pick still marks the form as changed.
                        if (dynamicDataObject.isSigned()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setModified(true);
                        isDataUpdate = true;
                        // strImageErrMsg is reset to "" at the start and every branch assigns a
                        // string, so it is not null here unless addImage returns null.
                        if (!strImageErrMsg.equalsIgnoreCase(""))
                            showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                    }
                });
                // 7. Reset -> Null
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);
                // While the activity is saving instance state the request code and paths are kept
                // so they survive recreation; otherwise they are cleared for the next capture.
                if (!isSaveInstance) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();
    }


}
