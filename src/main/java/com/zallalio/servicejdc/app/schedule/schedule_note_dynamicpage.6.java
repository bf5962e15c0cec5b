package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.filecopy.ScopedMediaProvider;

import app.dialog.LocationCallback2;

public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, app.attach.AttachImageHost {

    public static final String TAG = schedule_note_dynamicpage.class.getSimpleName();
    private static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

    // Properties
    private Context mContext = null;
    private ItemJobForm itemJobForm = null;

    private DynamicDataObject dynamicDataObject = null;
    private ImageFileUtility imageFileUtility = null;

    private ImageView mImageViewPhoto = null;
    private Dialog alertdig = null;
    private Intent intentResult = null;

    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    private AppBaseActivity.RateDialog rateDialog;

    private ItemFormAttach gItemFormAttach = null;
    // 圖片浮水印元件
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData = null;


    private ArrayList<String> lstDelFile = new ArrayList<String>();
    private ArrayList<String> lstNewFile = new ArrayList<String>();

    private boolean isOriginal_g = false;//是否使用原檔(不加工)
    private boolean isFromCamera = true; //是否從相機拿資料
    private boolean isGetInfoByEXIF = false;//使用從EXIF取得資訊
    private boolean isReLoginCall = false;
    boolean isOnlySyncDB = false;

    /**
     * 目前作業狀態
     */
    public enum NowApiJobStatus {
        get_forms, send_forms, getFormDataByReplyID, get_image, syncDB, syncDBPermission, fillPreImage, none
    }

    private List<String> lstProcLoading = new ArrayList<String>();

    /**
     * 檔案選取模式
     */
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

    private Handler handler_Dialog = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (null != alertdig) {
                        alertdig.dismiss();
                    }
                    ItemListData iList = ItemListData.convStringToItem(bundle.getString("data"));

                    // Dialog keys: "0" camera, "1" gallery, "2" camera original, "3" gallery
                    // original. Keys "2" and "3" switch off processing.
                    if (iList.getKey().equalsIgnoreCase("2") || iList.getKey().equalsIgnoreCase("3")) {
                        isOriginal_g = true;
                    } else {
                        isOriginal_g = false;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal_g);

                    if (iList.getKey().equalsIgnoreCase("0") || iList.getKey().equalsIgnoreCase("2")) {
                        // The camera is only used when external storage reports "mounted", because
                        // the photo is written under external storage.
                        if (Environment.getExternalStorageState().equals("mounted")) {
                            doTakePhoto();
                        } else {
                            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle), getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (iList.getKey().equalsIgnoreCase("1") || iList.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();
                    }
                    return;
                case 2004:
                    if (null != alertdig) {
                        alertdig.dismiss();
                    }
                    return;
            }
        }
    };

    private Handler handler_file_picker_Dialog = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (null != alertdig) {
                        alertdig.dismiss();
                    }
                    ItemListData iList = ItemListData.convStringToItem(bundle.getString("data"));
                    // Key "1" opens file selection; any other key records a video.
                    if (iList.getKey().equalsIgnoreCase("1")) {
                        showFileSelect();
                    } else {
                        doTakeVideo();
                    }
                    return;
                case 2004:
                    if (null != alertdig) {
                        alertdig.dismiss();
                    }
                    return;
            }
        }
    };

    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    private String gsG_Form_id = "";

    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {

        @Override
        public void onDownLoadFail(String form_id, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void onDownLoadFinish(String form_id, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        @Override
        public void onDownLoadAllDoneForHigh() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");

            swapDBFile(gsG_Form_id);
        }

        @Override
        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
        }

        @Override
        public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode mCode, ItemAppStatus mItemAppStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no network, a DB file already pending for this form is swapped in
                    // instead of showing stale data.
                    boolean isDownLoadDBFail = AppUtility.baseDBHelper.hasPendingDBFile(gsG_Form_id);
                    if (isDownLoadDBFail) {
                        swapDBFile(gsG_Form_id);
                        return;
                    } else {
                        if (null != rateDialog && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }
                        // if user choose only syncdb, show the message
                        if (isOnlySyncDB && mItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                            showToast(mItemAppStatus.getMsg(), 17);
                        }

                        showData(NowApiJobStatus.syncDB.name());
                    }

                }
            });
        }

        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    // A failed download stops here with an error, before the retry or display
                    // steps run.
                    boolean isDownLoadDBFail = AppUtility.baseDBHelper.hasDownloadDBFail(gsG_Form_id, true);
                    if (isDownLoadDBFail) {
                        if (null != rateDialog && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }
                        showExtendErrorFromDownLoad("");
                        return;
                    }

                    // Items that were not found get one retry through dynamicDataObject, and
                    // showData is deferred until that retry finishes.
                    if (null != lstErrorItemNotFound && lstErrorItemNotFound.size() > 0) {
                        dynamicDataObject.callExtendDBTextChangeRetry(lstErrorItemNotFound);
                        return;
                    }
                    showData(NowApiJobStatus.syncDB.name());

                    if (null != rateDialog && rateDialog.isDialogShowing()) {
                        rateDialog.closeAllRateDialog();
                    }

                }
            });
        }

        @Override
        public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> lstItemSqlite_ver) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            reLoginBack(schedule_note_dynamicpage.this, handler, false, isReLoginCall);
        }

        @Override
        public void setRate(int intRate, final AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + intRate);
            // The first rate update opens the progress dialog and clears the other loading
            // indicators; later updates only move the bar for that task code.
            if (null != rateDialog) {
                if (rateDialog.isDialogShowing()) {
                    rateDialog.setRateForTask(mCode, intRate);
                } else {
                    rateDialog.showProgressDialogForCode("", mCode, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, intRate);
                    clearAllLoading();
                }
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            if (null != rateDialog && rateDialog.isDialogShowing()) {
                rateDialog.closeRateDialogForTask(mCode);
            }
        }
    };

    ActivityResultLauncher<Intent> mGetResult;

    public schedule_note_dynamicpage() {
        // registerForActivityResult is called from the constructor because it must be registered
        // before the activity is started.
        mGetResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                // Only the custom result code 1100 with a non-null Intent counts as a picked file;
                // any other code, including a cancel, leaves intentResult unchanged.
                if (resultCode == 1100 && data != null) {
                    runGetFileItem(data);
                    intentResult = data;
                }
            }
        );
    }

    /**
     * Copies a server attachment into local storage by file id. A form attachment takes
     * precedence: if the id is in mapFormAttach_Server, mapItemAppFile_Server is not touched. If
     * the id is in neither map, nothing happens.
     */
    private void CopyFile(String strFileID, HashMap<String, ItemFormAttach> mapFormAttach_Server, HashMap<String, ItemAppFile> mapItemAppFile_Server) {
        if (mapFormAttach_Server.containsKey(strFileID)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapFormAttach_Server.strFileID=" + strFileID);
            // The entry is marked as downloaded (thumbnail and full) and its path is set to the
            // bare id, which matches the name used for destFile below.
            mapFormAttach_Server.get(strFileID).setApp_is_download("Y");
            mapFormAttach_Server.get(strFileID).setApp_is_download_tb("Y");
            mapFormAttach_Server.get(strFileID).setAtt_path(strFileID);
            String destFile = imageFileUtility.getBigPhotoPath() + "/" + strFileID;
            ImageFileUtility.copyFile(mapFormAttach_Server.get(strFileID).getApp_sourcepath(), destFile);
            imageFileUtility.addFile(strFileID);
            return;
        }
        if (mapItemAppFile_Server.containsKey(strFileID)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapItemAppFile_Server.strFileID=" + strFileID);
            String strSaveFilePath = ImageFileUtility.getSaveFilePath(this, mapItemAppFile_Server.get(strFileID).getFile_id(), mapItemAppFile_Server.get(strFileID).getFile_name());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapItemAppFile_Server.strSaveFilePath=" + strSaveFilePath);
            String strCachePath = imageFileUtility.getCachePath(strFileID);
            ImageFileUtility.copyFile(strSaveFilePath, strCachePath);
            mapItemAppFile_Server.get(strFileID).setFile_cache_path(strCachePath);
        }
    }

    private void addHighPriorityDownloadDBFile(String form_id) {
        addHighPriorityDownload(form_id);
    }

    /**
     * Copies a picked image into the form's big and small photo folders and fills gItemFormAttach.
     * Returns "" on success, otherwise a user-facing error message; the "(im)" and "(path)"
     * suffixes tell the two precondition failures apart.
     */
    private String addImage(final String strImagePath) {
        if (null == imageFileUtility) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
            return getResources().getString(R.string.err_System_default) + "(im)";
        }
        if (isEmptyString(strImagePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
            return getResources().getString(R.string.err_System_default) + "(path)";
        }
        // A content Uri is parsed as it is. Anything else is treated as a file system path and
        // wrapped with Uri.fromFile.
        boolean isScopedUri = MediaUtilsDependence.isNonNullContentUri(strImagePath);
        Uri uri = null;
        File destFil = null;
        if (isScopedUri) {
            uri = Uri.parse(strImagePath);
        } else {
            destFil = new File(strImagePath);
            uri = Uri.fromFile(destFil);
        }

        // 通知媒體掃描器此圖檔
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        String sourceFileFormat = "";
        String msgResult = "";
        if (!isEmptyString(msgResult)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.(!isEmptyString(msgResult))");
            return msgResult;
        }
        if (isScopedUri) {
            String mimeType = "";
            // On API levels below Q mimeType stays "", so whether a content Uri passes depends
            // only on how the whitelist treats an empty type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ScopedMediaProvider scopedFileProvider = new ScopedMediaProvider(mContext);
                mimeType = scopedFileProvider.getMimeType(uri);
            }
            if (MediaUtilsDependence.isMimeTypeInWhiteList(mimeType)) {
                msgResult = "";
            } else {
                msgResult = getResources().getString(R.string.schedule_note_photo_err_format_not_match
                        , MediaUtilsDependence.getWhiteListForExtString());
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
        } else {
            sourceFileFormat = strImagePath.toUpperCase();
            int pos = sourceFileFormat.lastIndexOf(".");
            // pos > 0 requires a dot that is not the first character, so a name like ".jpg" or one
            // with no dot gets the format error.
            if (pos > 0) {
                if (MediaUtilsDependence.isWhiteListedExtension(sourceFileFormat)) {
                    // The extension check runs on the whole upper-cased path, and only then is the
                    // path cut down to the text after the last dot, e.g. "/A/B.JPG" becomes "JPG".
                    // When the check fails, sourceFileFormat keeps the full path, but it is only
                    // used once msgResult is empty.
                    sourceFileFormat = sourceFileFormat.substring(pos + 1);
                    msgResult = "";
                } else {
                    msgResult = getResources().getString(R.string.schedule_note_photo_err_format_not_match
                            , MediaUtilsDependence.getWhiteListForExtString());
                }
            } else {
                msgResult = getResources().getString(R.string.schedule_note_photo_err_format_not_match
                        , MediaUtilsDependence.getWhiteListForExtString());
            }
        }
        // A random UUID is the file id and the base of the stored name, so repeated picks of the
        // same source never overwrite each other. For a content Uri sourceFileFormat stays "", so
        // the name ends with a bare dot.
        String fileid = UUID.randomUUID().toString();
        String strFileName = fileid + "." + sourceFileFormat;
        String destFile = imageFileUtility.getBigPhotoPath() + "/" + strFileName;
        String smallFile = imageFileUtility.getSmallPhotoPath() + "/" + strFileName;
        if (isEmptyString(msgResult)) {
            try {
                // When isOriginal_g is set (dialog keys "2" and "3"), the resize uses its default
                // settings instead of the 1080x1080, quality 70 processing.
                boolean isUseDefaultSetting = isOriginal_g;
                int newWidth = 1080;
                int newHeight = 1080;
                int quality = 70;
                AppUtility.dataprocess.resizeImageWithWaterMark(mContext, strImagePath, destFile, newWidth, newHeight, quality,
                        isUseDefaultSetting, infoItemAppWaterMarkData,
                        isGetInfoByEXIF, isFromCamera);
                destFil = new File(destFile);
                //small file
                AppUtility.dataprocess.resizeImage(mContext, destFil.getAbsolutePath(),
                        smallFile, 180, 320, 70, false);
            } catch (OutOfMemoryError e) {
                msgResult = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }

        if (isEmptyString(msgResult)) {
            float fileSize = 0;
            // destFil is only null when the resize step never ran. Here it always points at the
            // big output, and a missing file reads as length 0.
            if (null != destFil) {
                fileSize = (float) destFil.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(fileSize));
            }
            // Reject an empty output or one over 20971520 bytes (20 MB, 20 * 1024 * 1024). Both
            // the big and the small copies are deleted so no orphan files remain.
            if (fileSize == 0f || fileSize > 20971520f) {
                msgResult = getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
                        FileUtility.formatFileSize(20971520L));
                ImageFileUtility.deleteFile(destFile);
                ImageFileUtility.deleteFile(smallFile);
            }
        }

        if (isEmptyString(msgResult)) {
            gItemFormAttach = new ItemFormAttach();
            gItemFormAttach.setFile_id(fileid);
            gItemFormAttach.setForm_sn(itemJobForm.getJob_sn());
            gItemFormAttach.setForm_id(itemJobForm.getForm_id());
            gItemFormAttach.setReply_user_id("");
            gItemFormAttach.setAtt_path(strFileName);
            gItemFormAttach.setAtt_url("");
            gItemFormAttach.setAtt_thumbnail("");
            gItemFormAttach.setAtt_desc("");
            gItemFormAttach.setApp_is_download_tb("Y");
            gItemFormAttach.setApp_is_download("Y");
            gItemFormAttach.setApp_is_upload("N");
            gItemFormAttach.setApp_imagesize(destFil.length());
            gItemFormAttach.setApp_sourcepath(strImagePath);


            // The new name is recorded so files added in this session can be tracked apart from
            // lstDelFile.
            lstNewFile.add(gItemFormAttach.getAtt_path());
            // The preview is updated on the UI thread because addImage may be called off it. The
            // null checks guard against the activity's views or utilities being cleared before the
            // Runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != gItemFormAttach &&
                            null != imageFileUtility &&
                            null != mImageViewPhoto) {
                        // A clone is stored in the view tag so later edits to gItemFormAttach,
                        // which is replaced on every add, do not change the attachment shown here.
                        mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                        mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));

                        // These tagged views are expected to be set on mImageViewPhoto beforehand;
                        // they are cast and used without null checks.
                        ImageView mDeImageView = ((ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon));
                        TextView mTextView = ((TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text));
                        TextView mOrginalImageView = ((TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original));

                        mDeImageView.setVisibility(View.VISIBLE);
                        mTextView.setVisibility(View.GONE);

                        if (imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path())) {
                            mOrginalImageView.setVisibility(View.VISIBLE);
                        } else {
                            mOrginalImageView.setVisibility(View.GONE);
                        }

                    }
                }
            });
        }
        return msgResult;
    }
}
