package com.zallalio.servicejdc.app.report;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import app.filecopy.ScopedMediaProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReportFormModify extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;
    private boolean isGetInfoByEXIF = false;
    private Context mContext;
    private String strFormID, strFormSN, strFormtype;
    private String strJobSN;
    private ItemDynamicForm mItemDynamicForm = null;
    //Camera Attributes
    private ImageFileUtility imageFileUtility;
    private boolean isOriginal_g = false;
    private boolean isFromCamera = true;
    private ImageView mImageViewPhoto;
    //FormImage
    private ItemFormData itemFormData;
    private ItemFormAttach gItemFormAttach = null;
    //Dynamic form
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private DynamicDataObject dynamicDataObject;
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    //Attach
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private HashMap<String, ItemFormAttach> mapFormAttachAdd = new HashMap<>();
    private ArrayList<String> lstNewFile = new ArrayList<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private AlertDialogHelper alertDialogHelper;
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;

    private AppMain appMain;
    /**
     * Validates a picked image path, writes a resized copy and a thumbnail under one new file id,
     * and records it as a pending form attachment. Returns an empty string on success, otherwise a
     * user-facing error message. Once the main checks pass, every later step is skipped when
     * strErrMsg is already set, so the first failure wins.
     */
    private String addImage(String strImagePath) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage");
        String strErrMsg = "";
        boolean blnContentUri = false;
        Uri uri_FilePath = null;
        String strFileExt = "";

        // The photo folders come from imageFileUtility, so nothing can be written without it.
        // Returning here also keeps the later getBigPhotoFolder call from running on null.
        if (imageFileUtility == null) {
            strErrMsg = this.getResources().getString(R.string.err_System_default) + "(im)";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
            return strErrMsg;
        }
        if (isEmptyString(strImagePath)) {
            strErrMsg = this.getResources().getString(R.string.err_System_default) + "(path)";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
            return strErrMsg;
        }
        File file_FilePath = null;
        // A content URI is parsed as a URI rather than wrapped in a File, because the path is not
        // a real file path.
        blnContentUri = MediaUtilsDependence.isContentUri(strImagePath);
        if (blnContentUri) {
            //選擇檔案來自系統Content
            //設定縮圖來源路徑
            uri_FilePath = Uri.parse(strImagePath);
        } else {
            file_FilePath = new File(strImagePath);
            uri_FilePath = Uri.fromFile(file_FilePath);
        }
        // The media scan broadcast is sent for both path kinds, before any format check, so even a
        // rejected file is scanned.
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri_FilePath);
        this.sendBroadcast(intent);
        if (isEmptyString(strErrMsg)) {
            if (blnContentUri) {
                String strMimeType = "";
                // The MIME type is only looked up on API 29 and above. Below that it stays an
                // empty string, so the isSupportedMimeType check decides whether a content URI is
                // accepted there.
                if (Build.VERSION.SDK_INT >= 29) {
                    ScopedMediaProvider scopedMediaProvider = new ScopedMediaProvider(this);
                    strMimeType = scopedMediaProvider.getMimeType(uri_FilePath);
                }
                if (!MediaUtilsDependence.isSupportedMimeType(strMimeType)) {
                    strErrMsg = this.getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", strMimeType);
            } else {
                //若是來自相簿，第一步先檢查為圖片檔
                String strFilePathUpCase = strImagePath.toUpperCase();
                // stays the whole upper-case path unless the extension is accepted
                strFileExt = strFilePathUpCase;
                // dotPosition > 0 also rejects a path whose only dot is the first character, such
                // as ".JPG".
                int dotPosition = strFilePathUpCase.lastIndexOf(".");
                if (dotPosition > 0) {
                    if (MediaUtilsDependence.isSupportedImageFile(strFilePathUpCase)) {
                        // The extension stays upper case here. For example, "/a/b/img.jpeg"
                        // becomes "JPEG", which makes the stored name "<uuid>.JPEG".
                        strFileExt = strFilePathUpCase.substring(dotPosition + 1);
                        //檔案類型符合
                    } else {
                        strErrMsg = this.getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
                    }
                } else {
                    strErrMsg = this.getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileExt", strFileExt);
            }
        }
        // A fresh UUID names both copies, so the big photo and the thumbnail share one file name
        // in different folders. That name is also the attachment's att_path.
        UUID uuid = UUID.randomUUID();
        String strFileID = uuid.toString();
        // Once an error is set, strFileExt can still be empty, or the whole upper-cased path. The
        // name built from it is then only traced and never written.
        String strAttFileName = strFileID + "." + strFileExt;
        String strBigPhotoPath = imageFileUtility.getBigPhotoFolder() + "/" + strAttFileName;
        String strSmallPhotoPath = imageFileUtility.getSmallPhotoFolder() + "/" + strAttFileName;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strAttFileName=" + strAttFileName);
        //縮圖作業
        File fileBigPhoto = null;
        if (isEmptyString(strErrMsg)) {
            try {
                // The big copy is scaled to fit 1080x1080 at quality 70, with watermark and EXIF
                // options taken from the activity fields. Only OutOfMemoryError is caught, so
                // other throwables pass out of addImage.
                AppUtility.dataprocess.saveResizedImage(mContext, strImagePath, strBigPhotoPath,
                        1080, 1080, 70,
                        isOriginal_g, infoItemAppWaterMarkData, isGetInfoByEXIF, isFromCamera);
                fileBigPhoto = new File(strBigPhotoPath);
            } catch (OutOfMemoryError OutOfMemory) {
                strErrMsg = this.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
            // The thumbnail is made from the resized big photo, not from the source, so it only
            // runs when the first step left no error.
            try {
                if (isEmptyString(strErrMsg)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.縮檔處理=" + String.valueOf(fileBigPhoto.length()));
                    AppUtility.dataprocess.saveThumbnail(mContext, fileBigPhoto.getAbsolutePath(), strSmallPhotoPath,
                            180, 320, 70, false);
                }
            } catch (OutOfMemoryError OutOfMemory) {
                strErrMsg = this.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }
        //判斷檔案大小是否超過上限
        if (isEmptyString(strErrMsg)) {
            float fileSize = 0;
            if (fileBigPhoto != null) {
                fileSize = fileBigPhoto.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(fileSize));
            }
            // 是否有限制檔案大小
            if (!((fileSize == 0) || (fileSize > 2.097152E07F))) {
                //檔案大小在限制範圍以內
            } else {
                strErrMsg = this.getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(20971520L));
                // Both copies are deleted so that a rejected image leaves no orphan files behind
                // in the photo folders.
                ImageFileUtility.deleteFile(strBigPhotoPath);
                ImageFileUtility.deleteFile(strSmallPhotoPath);
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strErrMsg=" + strErrMsg);
        if (isEmptyString(strErrMsg)) {
            // gItemFormAttach is replaced on every success. The map below stores a clone, so later
            // changes to the field do not alter the queued entry.
            gItemFormAttach = new  ItemFormAttach();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach Add");
            gItemFormAttach.setFile_id(strFileID);
            gItemFormAttach.setForm_sn(itemFormData.getForm_sn());
            gItemFormAttach.setForm_id(itemFormData.getForm_id());
            gItemFormAttach.setReply_user_id(itemFormData.getReply_user_id());
            gItemFormAttach.setAtt_path(strAttFileName);
            gItemFormAttach.setAtt_url("");
            gItemFormAttach.setAtt_thumbnail("");
            gItemFormAttach.setAtt_desc("");
            // The file exists only on the device until it is uploaded, so the download flags are
            // "Y" and the upload flag is "N".
            gItemFormAttach.setApp_is_download_tb("Y");
            gItemFormAttach.setApp_is_download("Y");
            gItemFormAttach.setApp_is_upload("N");
            gItemFormAttach.setApp_imagesize(fileBigPhoto.length());
            gItemFormAttach.setApp_sourcepath(strImagePath);
            //用於更新表單附件
            mapFormAttachAdd.put(gItemFormAttach.getFile_id(), gItemFormAttach.buildClone());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Updated - Add/Renew Image - gItemFormAttach:" + ItemFormAttach.convItemToString(gItemFormAttach));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Updated - Add/Renew Image - gItemFormAttach.getFile_id:" + gItemFormAttach.getFile_id());
            String strDataText = ItemFormAttach.convMapToString(mapFormAttachAdd);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Updated - Add/Renew Image] mapFormAttachAdd=" + strDataText);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Updated - Add/Renew Image] mapFormAttachAdd.size()=" + mapFormAttachAdd.size());
            // lstNewFile gets the file name under the photo folders, not the source path.
            lstNewFile.add(gItemFormAttach.getAtt_path());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach to lstNewFile");
            // The view update is posted to the UI thread, which lets addImage be called from a
            // worker thread. The runnable reads gItemFormAttach when it runs, not when it is
            // posted.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting Start");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mImageViewPhoto is null= " + String.valueOf(mImageViewPhoto == null));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "gItemFormAttach is null= " + String.valueOf(gItemFormAttach == null));
                    // These checks cover fields that may change or be cleared before the runnable
                    // runs.
                    if (gItemFormAttach == null) {return;}
                    if (imageFileUtility == null) {return;}
                    if (mImageViewPhoto == null) { return;}
                    mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                    mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                    //顯示圖片
                    ImageView imgbtn_del = (ImageView)mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                    TextView tv_add_txt = (TextView)mImageViewPhoto.getTag(R.id.tag_image_view_text);
                    TextView tv_add_ori_photo = (TextView)mImageViewPhoto.getTag(R.id.tag_image_view_original);
                    imgbtn_del.setVisibility(View.VISIBLE);
                    tv_add_txt.setVisibility(View.GONE);
                    if (imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path())) {
                        tv_add_ori_photo.setVisibility(View.VISIBLE);
                    } else {
                        tv_add_ori_photo.setVisibility(View.GONE);
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting End");
                }
            });
        }
        return strErrMsg;
    }
    /**
     * Packs the current form, section and row state into transaction entries and opens the batch
     * dynamic page. blntoBatchProcess chooses between ADD, which appends at the end of the rows,
     * and UPD, which edits itemRowSource. When a map argument is null, only this section's entry
     * from the activity's own map is sent.
     */
    private void bundleDataByDb(boolean isRestore, ItemDynamicTableRow itemRowSource,
                                ItemDynamicSections itemSectionObj, boolean hideDelBtn, boolean isFlow,
                                boolean blntoBatchProcess, String showSerial,
                                HashMap<String, ItemDynamicTable> mapTableValueIn,
                                Map<String, List<ItemFormAttach>> mapTableAttachIn,
                                Map<String, List<ItemAppFile>> mapTableItemAppFileIn){
        // Earlier bundle data is cleared first, so entries from a previous open cannot leak into
        // this page.
        clearBundleData();
        List list = new ArrayList<>();
        if (itemFormData != null) {
            list.add(appMain.createTransaction("BUNDLE_FORM_SN", itemFormData.getForm_sn()));
            list.add(appMain.createTransaction("BUNDLE_FORM_ID", itemFormData.getForm_id()));
            list.add(appMain.createTransaction("BUNDLE_REPLY_USER_ID", itemFormData.getReply_user_id()));
        }
        list.add(appMain.createTransaction("BUNDLE_FORM_TYPE", strFormtype));
        list.add(appMain.createTransaction("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name()));
        list.add(appMain.createTransaction("BUNDLE_IMG_FORDER", strFormID));
        list.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(itemRowSource)));
        list.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(itemSectionObj)));
        list.add(appMain.createTransaction("BUNDLE_DYNAMIC_HIDDEN_DEL", String.valueOf(hideDelBtn)));
        list.add(appMain.createTransaction("BUNDLE_ISFLOW", String.valueOf(isFlow)));
        list.add(appMain.createTransaction("BUNDLE_F_SHOW_SERIAL", showSerial));
        list.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
        list.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        // itemSectionObj must not be null. Its section_sn is the key used in every per-table map
        // below.
        String strTableSn = itemSectionObj.getSection_sn();
        HashMap<String, ItemDynamicTable> mapTableValue_out = mapTableValueIn;
        if (mapTableValue_out==null){
            mapTableValue_out = new HashMap<>();
            // When the section has no entry, the map gets this key with a null value rather than
            // no key.
            mapTableValue_out.put(strTableSn, mapTableValue.get(strTableSn));
        }
        String strDataText = ItemDynamicTable.convMapToString(mapTableValue_out);
        list.add(appMain.createTransaction("BUNDLE_F_DATA_ADD", strDataText));
        Map<String, List<ItemFormAttach>> mapTableAttach_out = mapTableAttachIn;
        if (mapTableAttach_out==null){
            mapTableAttach_out = new HashMap<>();
            mapTableAttach_out.put(strTableSn, mapTableAttach.get(strTableSn));
        }
        list.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach_out)));
        Map<String, List<ItemAppFile>> mapTableItemAppFile_out = mapTableItemAppFileIn;
        if (mapTableItemAppFile_out==null){
            mapTableItemAppFile_out = new HashMap<>();
            mapTableItemAppFile_out.put(strTableSn, mapTableItemAppFile.get(strTableSn));
        }
        list.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile_out)));
        ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
        itemAppFormKey.setForm_id(strFormID);
        itemAppFormKey.setForm_sn(strFormSN); //動態報表作業清單
        itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
        itemAppFormKey.setJob_sn(strJobSN);
        list.add(appMain.createTransaction("BUNDLE_ITEM_FORM_DATA", ItemAppFormKey.convItemToString(itemAppFormKey)));
        if (isRestore) { //如果是回復資料，則全部
            list.add(appMain.createTransaction("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(true)));
        }
        // The per-row attachment list is only added when a row is given. For ADD with no row,
        // BUNDLE_F_FormImageData is left out entirely.
        if (mapTableAttach_out.containsKey(itemSectionObj.getSection_sn())) {
            if (itemRowSource!=null) { //更新單筆是指定列更新
                List<ItemFormAttach> listAttach = mapTableAttach_out.get(itemSectionObj.getSection_sn());
                List<ItemFormAttach> listAttach_out = new ArrayList<>();
                if (itemRowSource.getRow_col()!=null) {
                    List<ItemDynamicTableCol> lstRow = itemRowSource.getRow_col();
                    for (ItemDynamicTableCol itemRowCol : lstRow) {
                        if (itemRowCol.getCol_type() == ItemDynamicItems.ItemType.ImageItem) { //欄位類型是圖像欄位
                            if (itemRowCol.getCol_value() != null) {
                                if (listAttach != null) {
                                    for (ItemFormAttach itemAttach : listAttach) {
                                        // Each image column keeps only the first attachment whose
                                        // file id matches, ignoring case. Columns with no match
                                        // add nothing, so the output can be shorter than the
                                        // number of image columns.
                                        if (itemRowCol.getCol_value().equalsIgnoreCase(itemAttach.getFile_id())) { //若是指定列中存的對應檔ID和傳入欄位一致
                                            listAttach_out.add(itemAttach);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                list.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(listAttach_out)));
            }
        }
        if (mapTableItemAppFile_out.containsKey(itemSectionObj.getSection_sn())) {
            if (itemRowSource!=null) { //更新單筆是指定列更新
                List<ItemAppFile> listItemAppFile = mapTableItemAppFile_out.get(itemSectionObj.getSection_sn());
                List<ItemAppFile> listItemAppFile_out = new ArrayList<>();
                if (itemRowSource.getRow_col()!=null) {
                    List<ItemDynamicTableCol> lstRow = itemRowSource.getRow_col();
                    for (ItemDynamicTableCol itemRowCol : lstRow) {
                        if (itemRowCol.getCol_type() == ItemDynamicItems.ItemType.FileItem) { //欄位類型是檔案欄位
                            if (itemRowCol.getCol_value() != null) {
                                if (listItemAppFile != null) {
                                    for (ItemAppFile itemAppFile : listItemAppFile) {
                                        // File columns are compared through isFirstValueEqual,
                                        // unlike the plain case-insensitive match used for image
                                        // columns above.
                                        if (dynamicDataObject.isFirstValueEqual(itemRowCol.getCol_value(), itemAppFile.getFile_id())) {
                                            listItemAppFile_out.add(itemAppFile);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                list.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(listItemAppFile_out)));
            }
        }
        //將所有暫存的欄位資料存到Dictionary中
        dynamicDataObject.storeItemValues(lstObject);
        int tb_row_index = 0;
        if (!blntoBatchProcess) { //更新
            list.add(appMain.createTransaction("BUNDLE_ACTION", "UPD"));
            if (mapTableValue.containsKey(itemSectionObj.getSection_sn())) {
                ItemDynamicTable itemObjectTable = mapTableValue.get(itemSectionObj.getSection_sn());
                if (itemObjectTable!=null) {
                    if (itemObjectTable.getTb_row() != null) {
                        for (ItemDynamicTableRow itemReportObjectTableRow : itemObjectTable.getTb_row()) {
                            // UPD needs itemRowSource not to be null. If no row id matches,
                            // tb_row_index ends up equal to the row count, which is the same value
                            // ADD uses.
                            if (itemReportObjectTableRow.getRow_id().equalsIgnoreCase(itemRowSource.getRow_id())) {
                                break;
                            }
                            tb_row_index++;
                        }
                    }
                }
            }
        } else { //新增
            list.add(appMain.createTransaction("BUNDLE_ACTION", "ADD"));
            if (mapTableValue.containsKey(itemSectionObj.getSection_sn())) {
                ItemDynamicTable itemObjectTable = mapTableValue.get(itemSectionObj.getSection_sn());
                if (itemObjectTable!=null) {
                    if (itemObjectTable.getTb_row() != null) {
                        // For ADD the new row goes after the existing ones. For example, 3 rows
                        // gives index 3. With no table it stays 0.
                        tb_row_index = itemObjectTable.getTb_row().size();
                    }
                }
            }
        }
        list.add(appMain.createTransaction("BUNDLE_ROW_INDEX", String.valueOf(tb_row_index)));
        list.add(appMain.createTransaction("BUNDLE_JOBSN", strJobSN));
        HashMap<String,ItemShowData> mapExtendArgsValue = dynamicDataObject.collectSectionData(itemSectionObj);
        list.add(appMain.createTransaction("BUNDLE_EXTEND_ARGS_VALUE", ItemShowData.convMapToString(mapExtendArgsValue)));
        appMain.openPage(report_dynamicpage_batch.TAG, list, false, 0);
    }
    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }
    /**
     * Returns false without copying when file_path does not exist.
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile itemAppFile, String file_path) {
        boolean blnRtn = false;
        if (ImageFileUtility.fileExists(file_path)) {
            blnRtn = imageFileUtility.copyFileToCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name(), file_path);
        }
        return blnRtn;
    }
    private void callDownloadAttach(ItemAppFile itemAppFile) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String strFileCachePath = ImageFileUtility.getFilePathInCache(this, itemAppFile.getFile_id(), itemAppFile.getFile_name());
        String[] param = {itemAppFile.getAtt_url(), itemAppFile.getFile_id(), strFileCachePath};
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(param);
    }
    /**
     * Finds a local copy of the attachment in this order: cache, source path, cached path, then
     * download. Once a copy is found it runs the attach action. The download path returns early,
     * because the rest is handled when the async task finishes.
     */
    private void callFileProcess(ItemAppFile itemAppFile) {
        String strError = "";
        if (itemAppFile != null) {
            boolean isProcess = false;
            if (ImageFileUtility.checkFileInCache(this, itemAppFile.getFile_id(), itemAppFile.getFile_name())) { //檔案是否位於快取目錄中
                isProcess = true; //有檔會直接動作
            } else if(!isEmptyString(itemAppFile.getFile_source_path()) && ImageFileUtility.fileExists(itemAppFile.getFile_source_path())){
                isProcess = callCopyAttachToCache(this, itemAppFile, itemAppFile.getFile_source_path());
            } else if(!isEmptyString(itemAppFile.getFile_cache_path()) && ImageFileUtility.fileExists(itemAppFile.getFile_cache_path())){
                isProcess = callCopyAttachToCache(this, itemAppFile, itemAppFile.getFile_cache_path());
            } else {
                // With no file and no URL, isProcess stays false, and the process error message is
                // shown.
                if (isEmptyString(itemAppFile.getAtt_url())) {
                    //註標和主機連結都沒有
                } else {
                    //有需要下載
                    callDownloadAttach(itemAppFile);
                    return;
                }
            }
            if (isProcess) {
                //檔案存在，直接進行動作
                showAttachAction(this, itemAppFile);
            } else {
                //檔案複製快取與下載都失敗
                strError = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            strError = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }
        if (isEmptyString(strError)) {
        }
        else {
            showToast(strError);
        }
    }
    /**
     * Copies the cached file to the download folder. Status "-1" returns its message as an error,
     * "0" shows an info dialog, and every other case returns an empty string.
     */
    private String callSaveFileToSDCardDownload(ItemAppFile itemAppFile) {
        ItemAppStatus itemAppStatus = null;
        String strFileCachePath = ImageFileUtility.getFilePathInCache(this, itemAppFile.getFile_id(), itemAppFile.getFile_name());
        itemAppStatus = this.saveFileToSDCardDownload(this, strFileCachePath, itemAppFile.getFile_name(), handler_SaveFile);
        if (itemAppStatus!=null) {
            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                return itemAppStatus.getMsg();
            }
            else if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), itemAppStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
            }
        }
        return "";
    }


}
