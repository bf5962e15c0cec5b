package com.zallalio.servicejdc.app.report;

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
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.zallalio.servicejdc.app.report.ActivityResultListener;
import app.filecopy.ScopedMediaProvider;

public class report_JDCAttendance  extends AppBaseActivity implements ActivityResultListener {
    public final static String TAG = "report_JDCAttendance";

    private  static  String    PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

    private Dialog alertdig;

    private ImageView mImageViewPhoto;

    private  ImageFileUtility imageFileUtility;
    private ArrayList<String> lstNewFile;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private Intent intentResult;
    private String gsG_Form_id = "";

    private ItemFormData itemFormData;
    private ItemFormAttach gItemFormAttach = null;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;

    private boolean isOriginal_g = false;
    private boolean isFromCamera = true;
    private boolean isGetInfoByEXIF=false;
    boolean isOnlySyncDB = false;

    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    private DynamicDataObject dynamicDataObject;



    private Context mContext;

    ActivityResultLauncher<Intent> mGetResult;

    private boolean isReLoginCall=false;
    public report_JDCAttendance() {
        lstNewFile = new ArrayList<String>();
        isOriginal_g=false;
        isFromCamera=true;
        isReLoginCall=false;
        isGetInfoByEXIF=false;
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it is done in the constructor. Only result code 1100 with non-null data is handled;
        // other results are ignored.
        mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    if (resultCode == 1100) {
                        if (null != data) {
                            runGetFileItem(data);
                            // runGetFileItem receives the intent before it is stored in
                            // intentResult, so that code still sees the previous value.
                            intentResult=data;
                        }
                    }
                });
    }
    public enum ApiJobStatus {
        get_forms,send_forms,calcLeaveHours,calcOTHours,checkReplyCodes,syncDB,syncDBPermission,none
    }
    private List<String> lstProcLoading = new ArrayList<String>();

    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

    private Handler handler_Dialog = new Handler() {
        @Override
        public void handleMessage(Message message) {
            hideSoftInputWindow();
            Bundle data = message.getData();
            // What 2001 means an item was chosen from the dialog, and what 2004 only dismisses it.
            if (message.what == 2001) {
                if (alertdig != null) {
                    alertdig.dismiss();
                }
                ItemListData itemListData = ItemListData.convStringToItem(data.getString("data"));
                // options "2" and "3" keep the original image
                isOriginal_g = itemListData.getKey().equalsIgnoreCase("2") || itemListData.getKey().equalsIgnoreCase("3");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal_g);
                if (itemListData.getKey().equalsIgnoreCase("0") || itemListData.getKey().equalsIgnoreCase("2")) {
                    // The camera path needs mounted external storage. Without it the user gets a
                    // message instead of the camera.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        doTakePhoto();
                    } else {
                        showOther(mContext.getResources().getString(R.string.schedule_note_photo_msgtitle),
                                mContext.getResources().getString(R.string.schedule_note_photo_err_without_sd));
                    }
                } else if (itemListData.getKey().equalsIgnoreCase("1") || itemListData.getKey().equalsIgnoreCase("3")) {
                    doPickPhotoFromGallery();
                }
            } else if (message.what == 2004) {
                if (alertdig != null) {
                    alertdig.dismiss();
                }
            }
        }
    };

    private Handler handler_file_picker_Dialog = new Handler() {
        @Override
        public void handleMessage(Message message) {
            hideSoftInputWindow();
            Bundle data = message.getData();
            if (message.what == 2001) {
                if (alertdig != null) {
                    alertdig.dismiss();
                }
                // Key "1" opens the file selector; any other key records a video.
                if (ItemListData.convStringToItem(data.getString("data")).getKey().equalsIgnoreCase("1")) {
                    showFileSelect();
                } else {
                    doTakeVideo();
                }
            } else if (message.what == 2004) {
                if (alertdig != null) {
                    alertdig.dismiss();
                }
            }
        }
    };

    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            cancleGetLocation();
        }
    };

    OfflineDBObject.OfflineDBObjectListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBObjectListener() {
        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An incomplete DB download takes priority over every other outcome. The
                    // progress dialog is closed and a download error is shown, and the data is not
                    // displayed.
                    if (AppUtility.baseDBHelper.isDBDownloadIncomplete(gsG_Form_id, true)) {
                        if (rateDialog != null && rateDialog.isShowing()) {
                            rateDialog.dismiss();
                        }
                        showExtendErrorFromDownLoad("");
                        return;
                    }
                    // When items were not found, only that list is shown and the rate dialog is
                    // left open.
                    if (lstErrorItemNotFound != null && lstErrorItemNotFound.size() > 0) {
                        dynamicDataObject.showItemNotFound(lstErrorItemNotFound);
                        return;
                    }
                    showData(ApiJobStatus.syncDB.name());
                    if (rateDialog != null && rateDialog.isShowing()) {
                        rateDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
        }

        @Override
        public void onDownLoadAllDoneForHigh() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
            swapDBFile(gsG_Form_id);
        }

        @Override
        public void onDownLoadFail(String fileId, ItemAppStatus status) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void onDownLoadFinish(String fileId, ItemAppStatus status) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus status) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> list) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode code, ItemAppStatus mItemAppStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Even without a network, an already downloaded DB file is swapped in, and the
                    // data is shown from there.
                    if (AppUtility.baseDBHelper.hasDownloadedDBFile(gsG_Form_id)) {
                        swapDBFile(gsG_Form_id);
                        return;
                    }
                    if (rateDialog != null && rateDialog.isShowing()) {
                        rateDialog.dismiss();
                    }
                    // The failure toast appears only in sync-only mode and only for status "-1".
                    if (isOnlySyncDB && mItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                        showToast(mItemAppStatus.getMsg(), 17);
                    }
                    showData(ApiJobStatus.syncDB.name());
                }
            });
        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            reLoginBack(mContext, handler, false, isReLoginCall);
        }

        @Override
        public void setRate(int rate, AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + rate);
            if (rateDialog != null) {
                if (rateDialog.isShowing()) {
                    rateDialog.updateRate(code, rate);
                    return;
                }
                // The first rate update opens the progress dialog, and later updates only refresh
                // it. Other loading indicators are cleared when the dialog opens.
                rateDialog.showRate("", code, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, rate);
                clearAllLoading();
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            if (rateDialog != null && rateDialog.isShowing()) {
                rateDialog.finishRate(code);
            }
        }
    };

    private void addHighPriorityDownloadDBFile(String fileId) {
        addHighPriorityDownload(fileId);
    }

    /**
     * Validates the picked or captured image, compresses a large copy (at most 1080x1080, quality
     * 70) and a 180x320 thumbnail under the same UUID file name, then records it as the current
     * attachment. Returns an empty string on success, otherwise a user-facing error message.
     */
    private String addImage(String strImagePath) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"addImage");
        String strErrMsg = "";
        String strFileExt = "";
        File fileOriginalPhoto=null;

        // Without the utility there is nowhere to write the big and small copies, so this returns
        // a system error tagged "(im)".
        if (imageFileUtility==null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"addImage.imageFileUtility==null");
            return mContext.getResources().getString(R.string.err_System_default)+"(im)";
        }

        if (isEmptyString(strImagePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"addImage.isEmptyString(strImagePath)");
            return mContext.getResources().getString(R.string.err_System_default)+"(path)";
        }

        //============================================================================
        //  檢查照片檔名,格式是否符合
        //============================================================================
        boolean bUriOfContent = MediaUtilsDependence.isNonNullContentUri(strImagePath);
        Uri imageUri=null;
        File sourceImageFile=null;
        if (bUriOfContent) {
            imageUri = Uri.parse(strImagePath);
        }else{
            sourceImageFile = new File(strImagePath);
            imageUri=Uri.fromFile(sourceImageFile);
        }
            // Asks the media scanner to index the source so it shows up in gallery and media
            // queries. This runs for every path, including ones that later fail the format check.
            Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri); //转换为媒体文件
            sendBroadcast(mediaScanIntent);// 发送广播
        // strErrMsg is still empty at this point; each later stage runs only while no earlier
        // stage has set an error, and the first error is what gets returned.
        if (isEmptyString(strErrMsg)) {
            if (bUriOfContent) {

                String strMimeType = "";
                // The MIME type is looked up only on API 29 and above. On older devices it stays
                // empty and is then checked against the white list as an empty string.
                if (Build.VERSION.SDK_INT >= 29) {
                    strMimeType = new ScopedMediaProvider(this).getMimeType(imageUri);
                }
                boolean bMimeTypeInWhiteList = MediaUtilsDependence.isMimeTypeInWhiteList(strMimeType);
                if (!bMimeTypeInWhiteList) {
                    strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose,
                        TAG + ".onActivityResult.mimeType", strMimeType);
            }else {
                // The whole path is upper-cased before the extension check, so ".jpg" and ".JPG"
                // are treated the same. Only the part after the last dot is kept as the extension.
                strFileExt = strImagePath.toUpperCase();
                int id = strFileExt.lastIndexOf(".");
                // A dot at index 0 or no dot at all means there is no usable extension, and this
                // is reported as a format error.
                if (id > 0) {
                    if (MediaUtilsDependence.isWhiteListedExtension(strFileExt)) {
                        strFileExt = strFileExt.substring(id + 1);
                    } else {
                        strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                                MediaUtilsDependence.getWhiteListForExtString());
                    }
                } else {
                    strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose,
                        TAG + ".onActivityResult.strFileExt", strFileExt);
            }
        }

        //============================================================================
        //  進行附件產生
        //============================================================================
        String strAttID = UUID.randomUUID().toString();
        // For content URIs strFileExt is never filled in, so the attachment name ends with a bare
        // dot (for example "uuid."). For file paths it is the upper-cased extension, such as
        // "JPG".
        String strAttFileName = strAttID + "." + strFileExt;
        String strSaveName = imageFileUtility.getBigPhotoPath() + "/" + strAttFileName;
        String strThumbName = imageFileUtility.getSmallPhotoPath() + "/" + strAttFileName;


        TraceUtility.traceData(TraceUtility.TraceType.verbose,
                TAG, "addImage.strAttFileName=" + strAttFileName);

        // Compression runs only when the format check passed. An OutOfMemoryError from decoding a
        // large image is caught here and turned into a user message instead of crashing the
        // activity.
        if (isEmptyString(strErrMsg)) {
            try {
                // ============================================================================
                // 開始壓縮大張附件圖檔
                // ============================================================================
                AppUtility.dataprocess.compressImage(mContext, strImagePath,strSaveName, 1080, 1080, 70,isOriginal_g, infoItemAppWaterMarkData, isGetInfoByEXIF,isFromCamera);
                // The thumbnail is built from the compressed big copy, not from the source, so it
                // reflects any scaling or watermark applied there.
                fileOriginalPhoto=new File(strSaveName);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.縮檔處理=" + String.valueOf(fileOriginalPhoto.length()));

                // ============================================================================
                // 開始壓縮縮圖
                // ============================================================================
                AppUtility.dataprocess.compressThumbnail(mContext, fileOriginalPhoto.getAbsolutePath(), strThumbName, 180, 320, 70, false);
            } catch (OutOfMemoryError e) {
                strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }

        if (isEmptyString(strErrMsg)) {

            float dSize=0;
            if (fileOriginalPhoto!=null) {
                dSize = fileOriginalPhoto.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(dSize));
            }
            // Rejects an empty output file as well as anything over 20 MB; 20 * 1024 * 1024 =
            // 20,971,520 bytes. A zero size also covers the case where compression never produced
            // the file, since File.length() returns 0 for a missing file.
            if (dSize == 0 || (dSize > (1024 * 1024 * 20))) {
                strErrMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
                        FileUtility.formatFileSize(20L*1024*1024));

                //刪大、小圖
                ImageFileUtility.deleteFile(strSaveName);

                ImageFileUtility.deleteFile(strThumbName);
            }
        }
        //============================================================================
        //  儲存附件資訊
        //============================================================================
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strErrMsg=" + strErrMsg);

        // The attachment starts out marked as downloaded locally ("Y") and not yet uploaded ("N").
        // Its att_path is only the file name; the big and small directories are resolved by
        // imageFileUtility.
        if (isEmptyString(strErrMsg)) {
            gItemFormAttach = new ItemFormAttach();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach Add");
            gItemFormAttach.setFile_id(strAttID);
            gItemFormAttach.setForm_sn(itemFormData.getForm_sn());
            gItemFormAttach.setForm_id(itemFormData.getForm_id());
            gItemFormAttach.setReply_user_id(itemFormData.getReply_user_id());

            gItemFormAttach.setAtt_path(strAttFileName);
            gItemFormAttach.setAtt_url("");
            gItemFormAttach.setAtt_thumbnail("");
            gItemFormAttach.setAtt_desc("");

            gItemFormAttach.setApp_is_download_tb("Y");
            gItemFormAttach.setApp_is_download("Y");
            gItemFormAttach.setApp_is_upload("N");
            gItemFormAttach.setApp_imagesize(fileOriginalPhoto.length());
            gItemFormAttach.setApp_sourcepath(strImagePath);

            // Keeps track of file names created in this session.
            lstNewFile.add(gItemFormAttach.getAtt_path());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach to lstNewFile");

            // The view update is posted to the UI thread because addImage may be called from a
            // worker thread. It re-checks the fields for null because they may change before the
            // runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting Start");
                    if (gItemFormAttach != null && imageFileUtility != null && mImageViewPhoto != null) {
                        // A clone is stored in the view tag, so later reassignment of
                        // gItemFormAttach does not change the data already bound to the view.
                        mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                        mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));

                        // These tags must have been set on mImageViewPhoto when it was built, or
                        // the setVisibility calls below throw.
                        ImageView imageViewDelIcon = ((ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon));
                        TextView textViewMsg = ((TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text));
                        TextView textViewOriginal = ((TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original));

                        //設定顯示與否
                        imageViewDelIcon.setVisibility(View.VISIBLE);
                        textViewMsg.setVisibility(View.GONE);
                        if (imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path()))
                            textViewOriginal.setVisibility(View.VISIBLE);
                        else
                            textViewOriginal.setVisibility(View.GONE);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting End");

                    }
                }
            });
        }
        return strErrMsg;
    }

}
