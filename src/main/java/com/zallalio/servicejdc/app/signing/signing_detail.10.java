package com.zallalio.servicejdc.app.signing;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import media.MediaPickCallback;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;
import app.attach.AttachImageHost;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for signing a document: collects photos and attached files for a dynamic form, and
 * caches the form state so it can be restored after a crash or after the system reclaims the
 * process.
 */
public class signing_detail extends AppBaseActivity implements PhotoSelectListener, AttachImageHost {
    public static final String TAG = signing_detail.class.getSimpleName();

    private String docId;

    private TextView jobIdText;

    private ImageView photoImage;

    /**用於存取圖檔路徑*/
    ImageFileUtility imageFileUtility;

    private Context context;

    /**處理照片的背景執行緒*/
    private Thread pendingThread;

    private ProgressBar progressBar;

    private Intent intentData;

    /**照片的requestCode*/
    private int imageRequestCode;

    private AppMain appMain;

    private LinearLayout contentLayout;

    private RelativeLayout rootLayout;

    private Button submitButton;

    /**作廢單號參數*/
    private ParamCancelDoc cancelParam;

    private Button finishButton;

    DynamicDataObject dynamicData;

    /**取得文件明細 回傳資料*/
    private InfoGetDocDetail docDetail;

    ItemFormData formData;

    private TextView statusTxt;

    private ItemDynamicForm dynamicForm = null;

    private ItemFormAttach formAttach = null;

    /**處理結果訊息*/
    private String resultMessage = "";

    private String jobSn = "";

    /**表單影像上傳資料(歷次)*/
    private List attachList2 = new ArrayList<>();

    /**表格影像資料*/
    private Map formAttachMap = new HashMap<>();

    /**新增表單影像記錄*/
    private HashMap attachAddMap = new HashMap<>();

    /**刪除影像清單*/
    private ArrayList delImgList = new ArrayList<>();

    /**新增附加檔案記錄*/
    HashMap appFileAddMap = new HashMap<>();

    /**附加檔案清單*/
    List appFileList = new ArrayList<>();

    /**表格附件資料*/
    private Map appFileMap = new HashMap<>();

    /**刪除附件清單*/
    private ArrayList delFileList = new ArrayList<>();

    /**資料是否已變更*/
    boolean isDataUpdated = false;

    /**是否略過離開存檔註記變數*/
    private boolean isCacheSaveSkipped = false;

    /**照片路徑*/
    private String photoFilePath = null;

    /**圖片使用多選的位置暫存*/
    private String[] imagePathArray = null;

    private boolean isSaveInstance = false;

    private boolean isSysRecovery = false;

    private boolean isEditable = true;

    private boolean isSignSkipped = false;

    private boolean isNew = false;

    /**選取照片的方式*/
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;

    /**
     * 檢查批次作業是否有當機暫存資料
     */
    private boolean isBatchHasCrashCache() {
        // Reads the batch cache stored under the batch report's TAG, so this screen can see
        // whether the batch screen left crash data behind.
        List list = appMain.loadCacheData(report_dynamicpage_batch.TAG, ItemAppCacheData.TypeForCDData.batch, 0);
        if (list != null && list.size() > 0) {
            for (ItemAppTransation transation : (List<ItemAppTransation>) list) {
                // The first matching entry decides the result; a non-boolean text parses as false.
                if (transation.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")) {
                    return Boolean.parseBoolean(transation.getTdata());
                }
            }
        }
        return false;
    }

    /**計算是否完成檢查*/
    private boolean isWriteFinishWithoutSign()
    {
        boolean result = false;
        // Change tracking is switched off while the form is checked so that the check itself does
        // not mark the data as changed; it is switched back on before returning.
        dynamicData.setChangeCheck(false);
        //檢查表單資料是否完備
        switch (checkFormData(true)) {
            // Only emTrue counts as complete; every other result of checkFormData is treated as
            // not finished.
            case emTrue: {
                result = true;
                break;
            }
            default:
                break;
        }
        dynamicData.setChangeCheck(true);
        return result;
    }

    /**
     * 開啟圖庫選取單張照片
     */
    private void launchGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");
        try {
            new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.SINGLE, 1).launch();
        } catch (ActivityNotFoundException activityNotFoundException) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    ".launchGallery.ActivityNotFoundException=" + activityNotFoundException.toString());
            showToast(context.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }

    /**
     * 開啟附件檔案
     *
     * @param context PrototypeActivity
     * @param appFile 傳入的物件
     * @param mimeType mime類型
     * @return 錯誤訊息
     */
    private String openAttachFile(Context context, ItemAppFile appFile, String mimeType) {
        String resultMessage = "";
        try {
            // The attachment is opened from its cached copy; if that copy is absent the user gets
            // the "file not exist" message and no intent is sent.
            String cacheFilePath = ImageFileUtility.getFilePathInCache(context, appFile.getFile_id(), appFile.getFile_name());
            String lowerPath = cacheFilePath.toLowerCase();
            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            File file = new File(cacheFilePath);
            if (file.exists()) {
                Uri uri;
                if (Build.VERSION.SDK_INT < 24) {
                    uri = Uri.fromFile(file);
                } else {
                    openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // This authority string must match the provider declared for the app, or
                    // getUriForFile throws and the generic open-error message is returned.
                    uri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", file);
                }
                String mimePath;
                // When no MIME type is given, it is guessed from the lower-cased path, e.g. ".PDF"
                // and ".pdf" resolve alike.
                if (isEmptyString(mimeType)) {
                    mimePath = this.getFileType(lowerPath).getType();
                } else {
                    mimePath = mimeType;
                }
                openFileIntent.setDataAndType(uri, mimePath);
                startActivity(openFileIntent);
            } else {
                resultMessage = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (android.content.ActivityNotFoundException e) {
            resultMessage = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            resultMessage = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return resultMessage;
    }

    /**
     * 依傳入的照片路徑加入影像資料
     *
     */
    private void putPhotoItem(final int requestCodeIn, final String pathIn, final String[] pathArrayIn) {
        final AppBaseActivity appBaseActivity = this;

        pendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request code is stored so that, if the instance is saved mid-processing, it
                // can be handled again after recreation.
                imageRequestCode = requestCodeIn;
                //顯示讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(appBaseActivity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                resultMessage = "";

                if (imageFileUtility == null) {
                    // Request code 3023 is the camera path; every other code is treated as a
                    // gallery pick, which decides which failure text is shown.
                    if (requestCodeIn == 3023) {
                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCodeIn == 3023) {
                            if (pathIn != null) {
                                resultMessage = addImage(pathIn);
                            } else {
                                resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        } else {
                            if (pathIn != null) {
                                resultMessage = addImage(pathIn);
                            } else if (pathArrayIn != null) {
                                //多選
                                for (String path : pathArrayIn) {
                                    String addPhotoResult = addImage(path);
                                    if (!addPhotoResult.equalsIgnoreCase("")) {
                                        resultMessage = addPhotoResult;
                                    }
                                }
                            } else {
                                resultMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }
                        }
                    } catch (OutOfMemoryError outOfMemoryError) {
                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception exception) {
                        if (requestCodeIn == 3023) {
                            resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            resultMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                //結束讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // Adding an image after signing warns that the document must be signed
                        // again.
                        if (dynamicData.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicData.setImagesShown(true);
                        // The data is marked changed even when adding failed, so leaving the
                        // screen will still try to write the crash cache.
                        isDataUpdated = true;
                        if (!resultMessage.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), resultMessage);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);
                // The pending values are kept while the instance is being saved so that the photo
                // can be processed again after recreation; otherwise they are cleared so the same
                // result is not added twice.
                if (!isSaveInstance) {
                    //重設變數為"0"避免再次顯示
                    imageRequestCode = 0;

                    photoFilePath = null;

                    imagePathArray = null;
                }
            }
        });
        pendingThread.start();
    }

    /**
     * 當選取檔案時將資料傳入
     *
     */
    private void runGetFileItem(Intent dataIn) {
        // Loading is shown on the calling thread before the worker starts; AttachLoadThread
        // receives this activity as its callback host.
        showLoading(signing_detail.this, LoadingMessage.msgLoadWaiting, false, null);
        AttachLoadThread thread = new AttachLoadThread(this, dataIn, this);
        thread.start();
    }

    /**
     * 當選取照片或相機取照時將資料傳入
     *
     */
    private void runGetPhotoItem(final int requestCodeIn, final Intent dataIn) {
        //顯示讀取訊息
        final AppBaseActivity appBaseActivity = this;

        pendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                imageRequestCode = requestCodeIn;
                //顯示讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(appBaseActivity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                resultMessage = "";

                try {
                    if (requestCodeIn == 3023) {
                        // The labeled block lets an already usable photo path skip the
                        // intent-based lookups below with break, and still fall through to
                        // addImage.
                        photoCheck:
                        {
                            //已有可用的照片檔案時,直接加入
                            if (photoFilePath != null) {
                                // From API 29 a content Uri cannot be read as a path, so it is
                                // copied into the cache and its absolute path used; below 29, or
                                // when the copy fails, the intent data below is tried.
                                if (MediaUtilsDependence.isContentUri(photoFilePath)) {
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        Uri uri = Uri.parse(photoFilePath);
                                        File imageFile = FileUtility.copyUriToCache(context, uri);
                                        if (imageFile != null && imageFile.isFile()) {
                                            photoFilePath = imageFile.getAbsolutePath();
                                            break photoCheck;
                                        }
                                    }
                                } else if (new File(photoFilePath).isFile()) {
                                    break photoCheck;
                                }
                            }
                            // With no result intent and no usable file, the camera error is set,
                            // but addImage is still called with whatever photoFilePath holds.
                            if (dataIn == null) {
                                resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                if (dataIn.getData() != null) {
                                    Uri uri = dataIn.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.uri", uri.toString());
                                    File imageFile = FileUtility.copyUriToCache(context, uri);
                                    if (imageFile != null && imageFile.isFile()) {
                                        photoFilePath = imageFile.getAbsolutePath();
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path", photoFilePath);
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.getExtras", "getExtras");
                                    // With no data Uri, the camera's small "data" extra bitmap is
                                    // saved to photoFilePath; a null bitmap or a failed save gives
                                    // the camera error.
                                    Bitmap bitmap = (Bitmap) (dataIn.getExtras() == null ? null : dataIn.getExtras().get("data"));
                                    //儲存影像進快取
                                    if (!imageFileUtility.saveBitmapToFile(photoFilePath, bitmap)) {
                                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    //清除暫存
                                    if (bitmap != null) {
                                        // The bitmap is recycled once written so its pixel memory
                                        // is released before addImage loads the image again.
                                        bitmap.recycle();
                                    }
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path", photoFilePath);
                            }
                        }
                        resultMessage = addImage(photoFilePath);
                    } else {
                        List<Uri> uris = PickMediaPickerCore.getPickedUris(context, dataIn);
                        if (uris != null && uris.size() > 0) {
                            // pickMode decides whether the first Uri alone is used or every picked
                            // Uri is added.
                            if (pickMode == PickMediaPickerCore.PickMode.SINGLE) {
                                //單選
                                photoFilePath = uris.get(0).toString();
                                String addPhotoResult = addImage(photoFilePath);
                                if (!isEmptyString(addPhotoResult)) {
                                    resultMessage = addPhotoResult;
                                }
                            } else {
                                //多選
                                imagePathArray = new String[uris.size()];
                                for (int i = 0; i < uris.size(); i++) {
                                    imagePathArray[i] = uris.get(i).toString();
                                    String addPhotoResult = addImage(imagePathArray[i]);
                                    if (!isEmptyString(addPhotoResult)) {
                                        resultMessage = addPhotoResult;
                                    }
                                }
                            }
                        } else {
                            // The "_s" suffix tells this empty-selection message apart from the
                            // other select-failure messages.
                            resultMessage = context.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        }
                    }
                } catch (OutOfMemoryError outOfMemoryError) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.OutOfMemoryError", outOfMemoryError.toString());
                    resultMessage = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception activityNotFoundException) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", activityNotFoundException.toString());
                    if (requestCodeIn == 3023) {
                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                //結束讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        if (dynamicData.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicData.setImagesShown(true);
                        isDataUpdated = true;
                        if (!resultMessage.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), resultMessage);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);
                if (!isSaveInstance) {
                    //重設變數為"0"避免再次顯示
                    imageRequestCode = 0;

                    photoFilePath = null;

                    imagePathArray = null;
                }
            }
        });
        pendingThread.start();
    }

    /**
     * 資料有變更時,暫存表單資料供當機後回復
     */
    private void saveCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheFormData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isDataUpdate=" + isDataUpdated);
        // Nothing is cached unless the data actually changed and the form and document detail are
        // loaded; isCacheSaveSkipped lets a leave-without-saving path suppress the write.
        if (!isCacheSaveSkipped && formData != null && isDataUpdated && docDetail != null) {
            List<ItemFormAttach> attachFiles = joinFormAttach(attachList2, formAttachMap);
            List<ItemAppFile> appFiles = joinFormAppFile(appFileList, appFileMap);
            ItemAppFormKey appFormKey = new ItemAppFormKey();
            appFormKey.setForm_id(formData.getForm_id());
            appFormKey.setForm_sn(formData.getJob_sn());
            appFormKey.setReply_user_id(appMain.systemSettings.getUserId());
            appFormKey.setJob_sn(jobSn);
            ItemFormData savedFormData = AppUtility.baseDBHelper.getFormData(appFormKey);
            // A missing saved record gives an empty reply time rather than null, and that value is
            // passed on into the temp-data position.
            String replyTime = savedFormData != null ? savedFormData.getReply_dttm() : "";
            ItemAppFormTempData formTempData = new ItemAppFormTempData();
            // dynamicForm is not null-checked here, so this method assumes the form definition was
            // loaded whenever formData and docDetail are present.
            formTempData.setForm_id(dynamicForm.getForm_id());
            formTempData.setReply_code(formData.getReply_code());
            formTempData.setJob_sn(jobSn);
            formTempData.setBpm_flow_id(formData.getBpm_flow_id());
            formTempData.setBpm_doc_id(docDetail.getBpm_doc_id());
            formTempData.setIs_new(isNew ? "Y" : "N");
            formTempData.setTemp_data_position(ItemAppFormTempData.getLocationData(context,
                    ItemAppFormTempData.emTempDataPosition.report_signing, isNew, dynamicForm.getForm_name(), replyTime, null,
                    String.valueOf(docDetail.getBpm_doc_id()), docDetail.getCreator()));
            formTempData.setForm_name(dynamicForm.getForm_name());
            formTempData.setForm_data(ItemFormData.convItemToString(formData));
            formTempData.setIs_DataUpdate(isDataUpdated ? "Y" : "N");
            formTempData.setBpm_latest_version(docDetail.getLatest_version());
            List TAList = new ArrayList<>();
            //保留表單暫存資料
            TAList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA", ItemAppFormTempData.convItemToString(formTempData)));
            //保留刪除影像
            if (delImgList != null && delImgList.size() > 0) {
                TAList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL", AppUtility.convListArrayToJson(delImgList)));
            }
            //保留刪除附件
            if (delFileList != null && delFileList.size() > 0) {
                TAList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_DEL", AppUtility.convListArrayToJson(delFileList)));
            }
            //保留新增影像
            if (attachAddMap != null && attachAddMap.size() > 0) {
                TAList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_CHANGE", ItemFormAttach.convMapToString(attachAddMap)));
            }
            //保留新增附件
            if (appFileAddMap != null && appFileAddMap.size() > 0) {
                TAList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_CHANGE", ItemAppFile.convMapToString(appFileAddMap)));
            }
            // The old crash cache is cleared before the new one is written, so only the latest set
            // of transactions is kept under this TAG.
            clearCacheFormData();
            appMain.saveCacheData(TAG, TAList, ItemAppCacheData.TypeForCDData.crash, 0, false, true);
            // File and image references are saved through a separate store keyed by appFormKey,
            // not as part of the transaction list above.
            AppUtility.dataprocess.saveFormFileCache(appFormKey, attachFiles, appFiles);
        }
    }

    /**
     * 當APP被系統回收時,叫用此方法存檔
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");

        // Unlike saveCacheFormData, this saves the full screen state regardless of isDataUpdated,
        // because the activity must be rebuilt from scratch after the system reclaims it.
        List TAList = new ArrayList<>();
        //保留動態表單
        TAList.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(dynamicForm)));
        //保留表單資料
        TAList.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(formData)));
        //保留表單影像上傳資料(歷次)
        TAList.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(attachList2)));
        //取得文件明細資料
        TAList.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(docDetail)));
        //保留表格影像上傳資料
        TAList.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(formAttachMap)));
        //保留附加檔案資料
        TAList.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(appFileList)));
        //保留表格附件資料
        TAList.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(appFileMap)));
        //保留新增影像(單頭)
        if (attachAddMap != null) {
            TAList.add(appMain.createTransaction("BUNDLE_F_FormAttachAdd", ItemFormAttach.convMapToString(attachAddMap)));
        }
        //保留新增附件(單頭)
        if (appFileAddMap != null) {
            TAList.add(appMain.createTransaction("BUNDLE_F_ItemAppFileAdd", ItemAppFile.convMapToString(appFileAddMap)));
        }

        // iActivityLevel is passed with the cache, tagging the saved state with this activity's
        // level.
        appMain.saveSystemReleaseCache(TAG, TAList, true, this.iActivityLevel);
    }
}
