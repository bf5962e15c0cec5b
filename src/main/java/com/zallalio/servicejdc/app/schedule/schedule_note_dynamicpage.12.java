package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.UriFileUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG = com.zallalio.servicejdc.app.schedule.schedule_note_dynamicpage.class.getSimpleName();

    /* Widget (views) */
    private Button btnPreview;
    private Button btnImmediateSend;
    private ImageView ivDelForm;
    private Button btnPrev;
    private Button btnGetServerFormData;
    private Button btnNext;

    /* Other */
    private DynamicDataObject dynamicDataObject;
    private ItemDynamicForm mItemDynamicForm = null;

    private String strImageErrMsg = "";
    /* SendData */
    private ItemJobForm itemJobForm;
    private List<ItemJobFormDefaultValue> lstDefaultValue_old = new ArrayList<ItemJobFormDefaultValue>();

    /*表單本身(更新資料用)*/
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    private java.util.Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
    private ArrayList<String> lstDelFile = new ArrayList<String>();//刪除檔案

    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    private java.util.Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();//刪除檔案

    private boolean isDataUpdate = false;

    private Intent intent;
    boolean isNew = true;
    private ImageFileUtility imageFileUtility;//圖檔處理
    private ImageFileUtility imageFileUtility_formfix;//圖檔處理_固定圖片
    private Context mContext;
    private AppMain appMain;
    private String strJobSN;

    private int iGetPhotoItemRequestCode;
    private String sGetPhotoItemPath = null;

    /**
     * 多選
     **/
    private String[] sGetPhotoItemPathArray = null;

    private boolean isSaveInstance = false;
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

    /**
     * 處理圖片thread
     */
    private Thread thead_GetPhotoItem;

    /**
     * 處理拍照或選取的圖片
     */
    private void runGetPhotoItem(final int requestCode, final Intent data) {
        // Image handling runs on a worker thread so copying or decoding files does not block the
        // UI; every view call inside it is posted back with runOnUiThread.
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stores the request code in a field so it survives alongside sGetPhotoItemPath
                // when isSaveInstance keeps them after this run.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                strImageErrMsg = "";
                try {
                    //拍照
                    if (requestCode == 3023) {
                        // The camera output path may be a content URI or a plain file path. On API
                        // 29 and up a URI is resolved to a real file; below 29 a URI string is
                        // never marked ready and falls through to the intent data.
                        boolean isPathReady = false;
                        if (sGetPhotoItemPath != null) {
                            if (MediaUtilsDependence.isUriString(sGetPhotoItemPath)) {
                                if (Build.VERSION.SDK_INT >= 29) {
                                    Uri uri = Uri.parse(sGetPhotoItemPath);
                                    File file = UriFileUtility.getFileFromUri(mContext, uri);
                                    if (file != null && file.isFile()) {
                                        sGetPhotoItemPath = file.getAbsolutePath();
                                        isPathReady = true;
                                    }
                                }
                            } else if (new File(sGetPhotoItemPath).isFile()) {
                                isPathReady = true;
                            }
                        }
                        // If the pre-set output path gave no file, the result intent is tried
                        // instead: first its data URI, else the "data" extra bitmap, which is
                        // saved to sGetPhotoItemPath.
                        if (!isPathReady) {
                            if (data == null) {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                if (data.getData() != null) {
                                    Uri uri = data.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.uri", uri.toString());
                                    File file = UriFileUtility.getFileFromUri(mContext, uri);
                                    if (file != null && file.isFile()) {
                                        sGetPhotoItemPath = file.getAbsolutePath();
                                    }
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.getExtras", "getExtras");
                                    Bitmap bitmap = (Bitmap) (data.getExtras() == null ? null : data.getExtras().get("data"));
                                    if (!imageFileUtility.saveBitmap(sGetPhotoItemPath, bitmap)) {
                                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    // The bitmap is recycled after saving because it is no longer
                                    // needed and can be large.
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path", sGetPhotoItemPath);
                            }
                        }
                        // The result of addImage replaces any earlier message, including a camera
                        // failure message set above.
                        strImageErrMsg = addImage(sGetPhotoItemPath);
                    } else {
                        List lstUri = PickMediaPickerCore.getResultUris(mContext, data);
                        if (lstUri != null && lstUri.size() > 0) {
                            if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                                sGetPhotoItemPath = ((Uri) lstUri.get(0)).toString();
                                String errMsg = addImage(sGetPhotoItemPath);
                                // Only non-empty errors are kept, so in multi-select the last
                                // failing image's message is the one shown.
                                if (!isEmptyString(errMsg)) {
                                    strImageErrMsg = errMsg;
                                }
                            } else {
                                sGetPhotoItemPathArray = new String[lstUri.size()];
                                for (int i = 0; i < lstUri.size(); i++) {
                                    sGetPhotoItemPathArray[i] = ((Uri) lstUri.get(i)).toString();
                                    String errMsg = addImage(sGetPhotoItemPathArray[i]);
                                    if (!isEmptyString(errMsg)) {
                                        strImageErrMsg = errMsg;
                                    }
                                }
                            }
                        } else {
                            // The "_s" suffix tells an empty pick result apart from the same
                            // message set by the exception handler.
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        }
                    }
                } catch (OutOfMemoryError e) {
                    strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception e) {
                    if (requestCode == 3023) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // Any image change asks the user to sign again when the form holds a
                        // signature, and marks the form changed even when an error message
                        // follows.
                        if (dynamicDataObject.hasSignature()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);
                        }
                        dynamicDataObject.setDataChanged(true);
                        isDataUpdate = true;
                        if (isEmptyString(strImageErrMsg)) {
                            return;
                        }
                        showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);
                // When the activity state is being saved, the request code and paths are kept so
                // the pending image can be handled after restore; otherwise they are cleared for
                // the next request.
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
     * 只存檔不執行送出
     **/
    private void saveAssignFormAndFinish(boolean isFinish) {
        // Table attachments and files are merged into the form lists before saving, and the merged
        // lists replace the fields.
        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);

        //物件深層複製
        ItemJobForm itemJobForm_deep = ItemJobForm.convStringToItem(ItemJobForm.convItemToString(itemJobForm));
        if (itemJobForm_deep == null) {
            return;
        }
        // The finish flag is set to "N" on both the live form and the copy.
        if (isFinish) {
            itemJobForm.setIsFinish("N");
            itemJobForm_deep.setIsFinish("N");
        }

        // Only the copy gets the old default values; the live form keeps the current ones.
        itemJobForm_deep.setDefault_value(lstDefaultValue_old);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old+=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));

        itemJobForm_deep.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());//Form更新時間

        // Entries returned by excludeDelPreImage are taken out of the delete list so those files
        // are not removed on save.
        lstDelFile.removeAll(excludeDelPreImage(lstDelFile));
        //存檔
        ItemAppStatus statusInfo = AppUtility.dataprocess.saveJobForm(strJobSN, itemJobForm_deep, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
        // Status "0" means the save succeeded. Result code 107 is returned to the caller, and the
        // crash cache is cleared before finishing so it is not restored later.
        if (statusInfo.getStatus().equalsIgnoreCase("0")) {
            setResult(107);
            if (dynamicDataObject.countUtilities != null) {
                dynamicDataObject.releaseCounter();
            }
            clearCacheFormData();
            finish();
            return;
        } else {
            //失敗訊息
            showSendErrorMessage(statusInfo);
            return;
        }
    }

    /**
     * 存檔(暫存機制)
     */
    private void saveCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheFormData");

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isDataUpdate=" + isDataUpdate);
        // Nothing is cached without a form or when no data changed since the last cache.
        if (itemJobForm == null) {
            return;
        }

        if (!isDataUpdate) {
            return;
        }
        //表單本體Images+表格Images(圖片)
        List<ItemFormAttach> lstImageData_all = joinFormAttach(lstFormAttach, mapTableAttach);
        //表單本身(非圖片)+表格(非圖片)
        List<ItemAppFile> lstAppFile_all = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);

        ItemFormData itemFormData;
        // The key uses the job serial number as the form serial number too.
        ItemAppFormKey primaryKey = new ItemAppFormKey();
        primaryKey.setForm_id(itemJobForm.getForm_id());
        primaryKey.setForm_sn(itemJobForm.getJob_sn());

        primaryKey.setReply_user_id(appMain.systemSettings.getUserId());
        primaryKey.setJob_sn(itemJobForm.getJob_sn());
        itemFormData = AppUtility.baseDBHelper.getFormData(primaryKey);

        // reply_dttm stays empty when no saved form data exists for this key.
        String reply_dttm = "";
        if (itemFormData != null) {
            reply_dttm = itemFormData.getReply_dttm();
        }

        final ItemAppFormTempData itemData = new ItemAppFormTempData();
        itemData.setForm_id(mItemDynamicForm.getForm_id());
        itemData.setReply_code(itemJobForm.getReply_code());

        itemData.setJob_sn(itemJobForm.getJob_sn());
        itemData.setBpm_flow_id(itemJobForm.getBpm_flow_id());
        itemData.setBpm_doc_id(-1);
        itemData.setIs_new(isNew ? "Y" : "N");
        ItemJobsInfo itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(itemJobForm.getJob_sn());
        itemData.setTemp_data_position(com.zallalio.servicejdc.app.info.item.ItemAppFormTempData.getLocationData(mContext, ItemAppFormTempData.emTempDataPosition.report_jobassign_normal, isNew,
                mItemDynamicForm.getForm_name(), reply_dttm, itemJobsInfo, "",
                ""));
        itemData.setForm_name(mItemDynamicForm.getForm_name());

        itemData.setForm_data(ItemJobForm.convItemToString(itemJobForm));

        itemData.setIs_DataUpdate(isDataUpdate ? "Y" : "N");
        itemData.setBpm_latest_version(-1);

        List lstTransactionItem = new ArrayList<>();
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA", ItemAppFormTempData.convItemToString(itemData)));
        if (lstDelFile != null && lstDelFile.size() > 0) {
            lstTransactionItem.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL", AppUtility.convListArrayToJson(lstDelFile)));
        }
        if (lstDelAppFile != null && lstDelAppFile.size() > 0) {
            lstTransactionItem.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_DEL", AppUtility.convListArrayToJson(lstDelAppFile)));
        }

        // The old cache is cleared first so only the newest snapshot remains under this tag.
        clearCacheFormData();
        // The transaction list always holds the form snapshot and adds the deletion lists only
        // when they are non-empty.
        appMain.setCacheDataWithAlarm(TAG, lstTransactionItem, ItemAppCacheData.TypeForCDData.crash, 0, false, true);

        AppUtility.dataprocess.saveCacheFormFiles(primaryKey, lstImageData_all, lstAppFile_all);
    }

    /**
     * 被強迫中斷
     */
    private void saveCacheWhenSystemRelease() {
        // Saves the full page state when the system releases the activity. Form and table lists
        // are stored separately, not joined, so they can be rebuilt as they were.
        List lstTransactionItem = new ArrayList<>();
        //mItemDynamicForm
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        //itemJobForm
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_JobForm", ItemJobForm.convItemToString(itemJobForm)));
        //表單內圖片
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        //表格內圖片
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
        //表單內檔案
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        //表格內檔案
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));

        appMain.setCacheData(TAG, lstTransactionItem, true, iActivityLevel);
    }

    /**
     * 立即送出
     */
    private void saveImmediateAssignFormAndSend() {
        // Same save steps as saveAssignFormAndFinish, but on success the form is sent right away
        // instead of closing the page.
        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
        //物件深層複製
        ItemJobForm itemJobForm_deep = ItemJobForm.convStringToItem(ItemJobForm.convItemToString(itemJobForm));
        if (itemJobForm_deep == null) {
            return;
        }

        itemJobForm_deep.setDefault_value(lstDefaultValue_old);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old+=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));

        itemJobForm_deep.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());//Form更新時間

        lstDelFile.removeAll(excludeDelPreImage(lstDelFile));
        //存檔
        ItemAppStatus statusInfo = AppUtility.dataprocess.saveJobForm(strJobSN, itemJobForm_deep, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
        if (statusInfo.getStatus().equalsIgnoreCase("0")) {
            if (dynamicDataObject.countUtilities != null) {
                dynamicDataObject.releaseCounter();
            }
            clearCacheFormData();
            //表單送出
            showLoading(schedule_note_dynamicpage.this, LoadingMessage.msgUploadWaiting, false, null);
            startImmediateJobFormSend();
            return;
        } else {
            showSendErrorMessage(statusInfo);
            return;
        }
    }

    /**
     * index is the list position as a string; a non-numeric value throws NumberFormatException.
     * Items already marked downloaded with "Y" are skipped.
     */
    private void setItemLoadImageListStatus(String index, ItemLoadImage.emLoadingStatus input_isLoadfinish) {
        if (lstItemLoadImage != null) {
            int iIndex = Integer.valueOf(index);
            ItemFormAttach itemAtt = (ItemFormAttach) lstItemLoadImage.get(iIndex).getItemAtt();
            if (!itemAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                ImageFileUtility imageFileUtility_temp = imageFileUtility;
                // Fixed form images use their own ImageFileUtility, so thumbnails come from that
                // store.
                if (lstItemLoadImage.get(iIndex).getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage) {
                    imageFileUtility_temp = imageFileUtility_formfix;
                }
                // On a finished load the small image is built from the big one and the item is
                // marked downloaded so a later save keeps it.
                if (input_isLoadfinish == ItemLoadImage.emLoadingStatus.isLoadfinish) {

                    //取得小圖字串
                    String fileID = itemAtt.getFile_id();
                    //比對小圖檔
                    imageFileUtility_temp.copyBigPhotoToSmall(fileID);

                    //下載檔註記，存檔使用
                    itemAtt.setApp_is_download_tb("Y");
                    itemAtt.setApp_is_download("Y");
                    itemAtt.setAtt_path(fileID);
                    //設定圖檔
                    lstItemLoadImage.get(iIndex).getView().setImageDrawable(imageFileUtility_temp.getSmallDrawable(fileID));
                    lstItemLoadImage.get(iIndex).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    boolean isOriginal = false;

                    // Checked after att_path is set to fileID, so it tests the file just loaded.
                    isOriginal = imageFileUtility_temp.isOriginalBigPhoto(itemAtt.getAtt_path());
                    TextView tvOri = (TextView) lstItemLoadImage.get(iIndex).getView().getTag(R.id.tag_image_view_original);
                    if (tvOri != null) {
                        if (isOriginal) {
                            tvOri.setVisibility(View.VISIBLE);
                        } else {
                            tvOri.setVisibility(View.GONE);
                        }
                    }

                }
                // The status is stored for every call on an item that is not yet downloaded, not
                // only on a finished load.
                lstItemLoadImage.get(iIndex).setLoadingStatus(input_isLoadfinish);
            }
        }
    }

    /**
     * All buttons share one click listener; table image events go through
     * dynamicDataObjectListener.
     */
    private void setListener() {
        btnPrev.setOnClickListener(objectClickListener);
        btnNext.setOnClickListener(objectClickListener);
        btnPreview.setOnClickListener(objectClickListener);
        btnImmediateSend.setOnClickListener(objectClickListener);
        btnGetServerFormData.setOnClickListener(objectClickListener);
        ivDelForm.setOnClickListener(objectClickListener);

        dynamicDataObject.setTableImageListener(dynamicDataObjectListener);
    }

}
