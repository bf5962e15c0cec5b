package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import app.filecopy.FileCopy;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;

    private Context mContext;

    private ItemJobForm itemJobForm;
    private ItemDynamicForm mItemDynamicForm = null;
    private DynamicDataObject dynamicDataObject;
    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private ArrayList<String> lstDelFile = new ArrayList<>();
    private ArrayList<String> lstNewFile = new ArrayList<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();//新增或修改項目狀態的附件
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();//由後台解析出來的表單附件
    private ArrayList<String> lstDelAppFile = new ArrayList<>();//新增或修改項目狀態按刪除鍵刪除的附件
    private ArrayList<String> lstNewAppFile = new ArrayList<>();//此次編輯新增的附件
    private ItemAppFile gItemAppFile = null;
    private View mFileView;
    private boolean isDataUpdate = false;
    private boolean isSaveData = false;
    private String strJobSN;
    private String strFormSN;
    private String strFormID;

    private String strImageErrMsg = "";
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    private int iGetPhotoItemRequestCode;
    private boolean isSaveInstance = false;
    private Intent intent;
    private Thread thead_GetPhotoItem;
    private ImageFileUtility imageFileUtility;
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

    private void runGetFileItem(Intent mIntent) {

        showLoading(this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
        final Context mContext = this;

        new Thread(){
            @Override
            public void run() {
                // The label lets any failed step jump past the rest of the work while still
                // reaching the closeLoading call at the end of run(), so the loading dialog is
                // always dismissed.
                getFile:
                if(mIntent != null){
                    Uri uri = mIntent.getData();
                    try {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Uri: " + uri.toString());
                        ItemAppFile itemAppFile_temp = FileUtility.getFileInfo(mContext, uri);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());
                        // An empty size means the file info could not be read; without this check,
                        // Long.valueOf would throw NumberFormatException.
                        if(!isEmptyString(itemAppFile_temp.getFile_size())) {
                            // The limit is 26214400 bytes, i.e. 25 × 1024 × 1024 (25 MiB); a file
                            // of exactly that size is already rejected, and the same constant
                            // feeds the toast so the message and the check stay in step.
                            if (Long.valueOf(itemAppFile_temp.getFile_size()) >= 26214400L) {
                                showToast(mContext.getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.toReadableSize(26214400L)));
                                break getFile;
                            }

                            String gallery_path = MediaUtilsDependence.getGalleryPath(mContext, uri.toString());
                            boolean isGallery = MediaUtilsDependence.isGalleryPath(gallery_path);
                            // An empty gallery path means the Uri is not a gallery item, so its
                            // content is first copied into cache; otherwise the gallery path
                            // itself is kept as the source.
                            if (isEmptyString(gallery_path)) {
                                gItemAppFile = copyFileDataToCache(mContext, uri, itemAppFile_temp.getFile_name());
                            } else {
                                gItemAppFile = new ItemAppFile();
                                gItemAppFile.setFile_id(UUID.randomUUID().toString());
                                gItemAppFile.setFile_source_path(gallery_path);
                            }

                            if (gItemAppFile != null) {
                                boolean isExistR;
                                // Gallery entries are checked through the content resolver by Uri,
                                // because their source path is a gallery path, not a plain file
                                // path.
                                if (isGallery) {
                                     isExistR = MediaUtilsDependence.isUriExist(mContext, uri);
                                } else {
                                    isExistR = FileUtility.isFileExist(gItemAppFile.getFile_source_path());
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistR: " + isExistR);
                                if (!isExistR) {
                                    gItemAppFile = null;
                                    showToast(getResources().getString(R.string.err_offline_db_file_not_found));
                                } else {
                                    //重新設定檔案大小
                                    gItemAppFile.setFile_name(itemAppFile_temp.getFile_name());
                                    gItemAppFile.setFile_size(FileUtility.toSizeString(Long.valueOf(itemAppFile_temp.getFile_size())));
                                    gItemAppFile.setAtt_url("");
                                    gItemAppFile.setAtt_desc("");
                                    gItemAppFile.setFile_job_sn(strJobSN);
                                    gItemAppFile.setFile_trace_sn("");
                                    gItemAppFile.setFile_cache_path("");//建檔時給空
                                    gItemAppFile.setFile_form_sn(strFormSN);
                                    gItemAppFile.setFile_form_id(strFormID);
                                    gItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                    gItemAppFile.setApp_orderby(0);
                                    gItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                                    String str_cacheFilePath = imageFileUtility.getCacheFilePath(gItemAppFile.getFile_id());

                                    if (isGallery) {
                                        // Gallery items are copied through a created gallery Uri,
                                        // and that route is refused below Android Q (API 29), so
                                        // the attach fails there with a generic error.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                            break getFile;
                                        }

                                        MediaUtilsDependence msGallery = new MediaUtilsDependence(mContext);
                                        Uri galleyUri = msGallery.createGalleryUri(str_cacheFilePath);
                                        // The copy returns false on failure; the half-built item
                                        // is dropped so nothing below adds it to the lists.
                                        if (!FileCopy.copyUri(mContext, Uri.parse(gItemAppFile.getFile_source_path()), galleyUri, handler_SaveFile)) {
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                            break getFile;
                                        }
                                        // The cache path is set only after a successful copy;
                                        // until then it stays the empty value given at creation.
                                        gItemAppFile.setFile_cache_path(str_cacheFilePath);
                                    } else {
                                        if (!ImageFileUtility.copyFile(gItemAppFile.getFile_source_path(), str_cacheFilePath, handler_SaveFile)) {
                                            gItemAppFile = null;
                                            schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                            break getFile;
                                        }
                                        // For non-gallery files the source path is moved to the
                                        // cache copy, so later steps work on the cached file and
                                        // not the picked original.
                                        gItemAppFile.setFile_source_path(str_cacheFilePath);
                                    }

                                    // The list and view changes run on the UI thread, because the
                                    // list backs the form view and mFileView is a widget.
                                    if (checkCacheFile(imageFileUtility, gItemAppFile)) {
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // mFileView is cleared after one use, so a later
                                                // pick without a new target view only adds to the
                                                // list and touches no view.
                                                if (mFileView != null) {
                                                    dynamicDataObject.addAppFile(mFileView, gItemAppFile, lstNewAppFile);
                                                    mFileView = null;
                                                }
                                                lstItemAppFile.add(gItemAppFile);
                                                // Adding an attachment changes the form, so a form
                                                // already signed is flagged for signing again.
                                                if (dynamicDataObject.hasSignature()) {
                                                    showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                                                }
                                                dynamicDataObject.setDataChanged(true);
                                                isDataUpdate = true;
                                            }
                                        });
                                    } else {
                                        gItemAppFile = null;
                                        schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                                    }
                                }
                            } else {
                                schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                            }
                        }else {
                            schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                        }
                    } catch(Exception ex){
                        schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                    }catch (Throwable throwable){
                        throw throwable;
                    }
                }else{
                    schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * 取得Intent內附件照片的原始路徑
     * @param requestCode
     * @param data
     */
    private void runGetPhotoItem(final int requestCode, final Intent data){
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request code and photo paths live in fields so they can outlive this thread;
                // they are cleared at the end only when no instance state was saved.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_dynamicpage_flow.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                strImageErrMsg = "";
                if (imageFileUtility == null) {
                    // Request code 3023 is the camera path; every other code is handled as picking
                    // existing photos.
                    if (requestCode == 3023) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == 3023) {//相機
                            boolean isPhotoReady = false;
                            // The camera writes to the preset sGetPhotoItemPath. A gallery path is
                            // resolved to a real file only on Android Q or later; a plain path
                            // only needs to exist.
                            if (sGetPhotoItemPath != null) {
                                if (MediaUtilsDependence.isGalleryPath(sGetPhotoItemPath)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        File file = FileUtility.getFileFromUri(mContext, Uri.parse(sGetPhotoItemPath));
                                        if (file != null && file.isFile()) {
                                            sGetPhotoItemPath = file.getAbsolutePath();
                                            isPhotoReady = true;
                                        }
                                    }
                                } else {
                                    isPhotoReady = new File(sGetPhotoItemPath).isFile();
                                }
                            }
                            // If the preset file is not there, the result Intent is tried next:
                            // first a thumbnail Bitmap in the "data" extra, then a content Uri in
                            // getData().
                            if (!isPhotoReady) {
                                if (data == null) {
                                    strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                } else if (data.getData() == null) {
                                    Bitmap bitmap = null;
                                    Bundle extras = data.getExtras();

                                    if (extras != null) {
                                        bitmap = (Bitmap) extras.get("data");
                                    }
                                    // The bitmap is saved into the preset path, so addImage below
                                    // reads the same path in both cases.
                                    boolean bBitmap = imageFileUtility.saveBitmap(sGetPhotoItemPath, bitmap);
                                    if (!bBitmap) {
                                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    // The bitmap is recycled right after saving to free its
                                    // memory; it must not be used after this.
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                } else {
                                    Uri mUri = data.getData();
                                    File file = FileUtility.getFileFromUri(mContext, mUri);
                                    if (file != null && file.isFile()) {
                                        sGetPhotoItemPath = file.getAbsolutePath();
                                    }
                                }
                            }

                            // In the camera path the value from addImage replaces any earlier
                            // error message, including the ones set just above.
                            strImageErrMsg = addImage(sGetPhotoItemPath);
                        } else {//選已拍好的照片
                            List<Uri> uris  = PickMediaPickerCore.getPickedUris(mContext, data);
                            if (uris != null && uris.size() > 0) {
                                // In single mode only the first Uri is used even if more came
                                // back.
                                if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                                    sGetPhotoItemPath = uris.get(0).toString();
                                    String err_addImage = addImage(sGetPhotoItemPath);
                                    // For each picked image only a non-empty error replaces the
                                    // message, so with several images the last failure is the one
                                    // shown.
                                    if (!isEmptyString(err_addImage)) {
                                        strImageErrMsg = err_addImage;
                                    }
                                } else {
                                    sGetPhotoItemPathArray = new String[uris.size()];
                                    for (int i = 0; i < uris.size(); i++) {
                                        sGetPhotoItemPathArray[i] = uris.get(i).toString();
                                        String err_addImage = addImage(sGetPhotoItemPathArray[i]);
                                        if (!isEmptyString(err_addImage)) {
                                            strImageErrMsg = err_addImage;
                                        }
                                    }
                                }
                            } else {
                                // The "_s" suffix tells this empty-selection case apart from the
                                // generic select failure in the catch below.
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                            }
                        }

                    } catch (OutOfMemoryError oom) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (requestCode == 3023) {//相機
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {//選已拍好的照片
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                // This runs even when adding failed, so the form is marked changed and the re-sign
                // hint shows in both cases.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        if (dynamicDataObject.hasSignature()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setDataChanged(true);
                        isDataUpdate = true;
                        if (!strImageErrMsg.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);
                // While instance state is saved, the fields are kept so the result can be handled
                // again after the activity is recreated.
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
     * 儲存送交簽核表單
     * */
    private void saveAssignSignFormAndFinish(boolean isAssignSign){
        // Attachments grouped per table are merged into the flat lists before saving, because
        // saveJobFormData takes only flat lists.
        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);//附件平面化
        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);//附件平面化
        // Sending for sign-off marks the form not finished; a plain save keeps its finish state.
        if(isAssignSign) itemJobForm.setIsFinish("N");//送交簽核表單，修改表單完工狀態為否
        itemJobForm.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());//表單主檔異動時間
        // Files added in this edit are removed from the delete list, so deleting an attachment
        // added in the same session only drops it and does not send a delete for a record that was
        // never saved.
        List<String> listNewPreImage =  excludeDelPreImage(lstDelFile);
        lstDelFile.removeAll(listNewPreImage);//移除本次新增的附件
        ItemAppStatus status = AppUtility.dataprocess.saveJobFormData(strJobSN, itemJobForm,  lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
        // Status "0" is success; only then are the new-file lists cleared and the activity closed.
        // On failure everything stays as it is, so the user can retry.
        if(status.getStatus().equalsIgnoreCase("0")) {
            isSaveData = true;
            isDataUpdate = false;
            lstNewFile.clear();
            lstNewAppFile.clear();
            showToast(getResources().getString(R.string.report_msg_form_save), Gravity.BOTTOM);
            // The result code must be set before finish() so the calling activity receives it.
            setResult(107);
            // countUtilities is null when no signature counter was created, so the counter is
            // released only when it exists.
            if(dynamicDataObject.countUtilities != null){
                dynamicDataObject.releaseCounter();//釋放簽名檔佔用的資源
            }
            clearCacheFormData();
            finish();
        }else{
            showSendErrorMessage(status);
        }
    }
}
