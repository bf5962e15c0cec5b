package com.zallalio.servicejdc.app.signing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.param.ParamBatchReplyAddSignCC;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.signing.bpmtwo.batchcc.signingCCReplyBatchList;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import app.attach.AttachImageHost;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class signing_detail extends AppBaseActivity implements PhotoSelectListener, AttachImageHost {
    private AppAsyncTask.ProcFlowFormDataTask formDataTask;

    public static final String TAG = signing_detail.class.getSimpleName();
    ItemFormData formData;
    ImageFileUtility imageFileUtility;
    private Context context;
    private AppAsyncTask asyncTask;
    private Button actionButton2;
    private ParamCancelDoc cancelParam;
    private InfoGetDocDetail docDetail;
    private AppMain appMain;
    private LinearLayout contentLayout;
    private Button btnAction3;
    private Dialog dialog;
    private LinearLayout contentLayout2;
    private Button actionButton;
    private Button centerButton;
    private Button attachButton;
    private Button extraButton;
    private InfoItemAppWaterMarkData waterMarkInfo;
    private LinearLayout footerLayout;
    private ImageView currentImage;
    DynamicDataObject dynamicData;

    private ItemDynamicForm dynamicForm = null;

    private ItemFormAttach currentAttach = null;
    private String jobSn = "";
    private String custCode = "";
    private String contractCode = "";

    private HashMap dynamicTables = new HashMap();

    private List dynamicObjects = new ArrayList();

    private Map formAttachMap = new HashMap();

    private HashMap attachAddMap = new HashMap();

    private ArrayList attachPaths = new ArrayList();

    private Map appFileMap = new HashMap();

    private boolean isOriginal = false;

    private boolean cameraMode = true;
    private boolean galleryMode = false;
    private boolean batchTableLoaded = false;
    private boolean editMode = false;
    private NowApiJobStatus apiJobStatus = NowApiJobStatus.none;

    /**
     * Holds which API call is in progress; none means idle and lets callDataDetailTask start a
     * request.
     */
    public enum NowApiJobStatus {
        get_doc_detail,
        send_forms,
        cancel_doc,
        delete_doc,
        syncDB,
        syncDBPermission,
        none
    }

    private boolean isDownloading = false;
    private String dbFileName = "";

    /**
     * Launcher - Activity for REPLY CC LIST.
     */
    ActivityResultLauncher activityLauncher;

    private void showReplyCcList() {
        // The reply CC page opens only when the document has at least one entry to reply to;
        // otherwise a toast is shown at the bottom.
        if (docDetail.getCc_list_for_reply_sign() != null && docDetail.getCc_list_for_reply_sign().size() != 0) {
            ItemUserInfo session_user_info = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
            ParamBatchReplyAddSignCC apiParam = new ParamBatchReplyAddSignCC();

            apiParam.setId(String.valueOf(docDetail.getBpm_doc_id()));
            apiParam.setUser_sn(session_user_info.getUser_sn());
            apiParam.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
            apiParam.setDoc_ver(String.valueOf(docDetail.getLatest_version()));

            Intent BatchIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_ParamBatchReplyAddSignCC", ParamBatchReplyAddSignCC.convItemToString(apiParam));
            bundle.putString("BUNDLE_LIST_FOR_REPLY_DATA", ItemCc_list_for_reply_sign.convListToString(docDetail.getCc_list_for_reply_sign()));
            // The next activity level is passed along so the launched list knows its depth.
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            BatchIntent.putExtras(bundle);
            BatchIntent.setClass(context, signingCCReplyBatchList.class);
            this.activityLauncher.launch(BatchIntent);
        } else {
            showToast(getResources().getString(R.string.sign_list_msg_replycc_none), Gravity.BOTTOM);
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose. The neutral
     * button adds a new blank form with copyForm(false), and the positive button copies with
     * copyForm(true).
     */
    private void showCopyConfirmDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procFormCopy()");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_SignAdd)
                .setMessage(R.string.dlg_SignAdd_ConfirmMsg)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                    }
                })
                .setNeutralButton(R.string.schedule_jobadd_btn_AddNew, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        copyForm(false);
                    }
                })
                .setPositiveButton(R.string.btn_Copy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        copyForm(true);
                    }
                })
                .setCancelable(false)
                .show();

    }

    private void addHighPriorityDownloadDBFile(String dbFileName) {
        addHighPriorityDownload(dbFileName);
    }

    /**
     * 新增圖片附件
     *
     * @param filePath 照片來源路徑
     * @return 錯誤訊息，成功時為空字串
     */
    private String addImage(String filePath) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage");
        String result = "";
        String strError = "";

        String strAttFileNamePrefix = UUID.randomUUID().toString();
        String strAttFileExt = "";
        String strAttFileName = "";
        // Returns an empty string on success and a user-facing error message otherwise, so callers
        // test the result with isEmptyString rather than for null. The random UUID serves as both
        // the attachment file_id and the base of the stored file name, so big and small copies
        // share one name in different folders.
        String strDestinationBIGPath;
        String strDestinationSMLPath;

        String strSourcePath = filePath;

        File cameraFile = null;

        // Both guards return before any broadcast or file work. The suffix, "(im)" or "(path)",
        // tells which guard failed while the base message stays the same.
        if (imageFileUtility == null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
            result = getResources().getString(R.string.err_System_default) + "(im)";
            return result;
        }

        if (isEmptyString(strSourcePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
            result = getResources().getString(R.string.err_System_default) + "(path)";
            return result;
        }

        // 判斷來源路徑是否為[Gallery]類URI (MediaStore database)
        boolean bIsContentUri = MediaUtilsDependence.isNonNullContentUri(strSourcePath);
        Uri contentUri = null;
        File galleryFile = null;

        // A content URI is parsed as it is; a plain path is wrapped with Uri.fromFile, and that
        // File also stands as cameraFile until the compressed copy replaces it.
        if (bIsContentUri) {
            contentUri = Uri.parse(strSourcePath);
        } else {
            galleryFile = new File(strSourcePath);
            cameraFile = galleryFile;
            contentUri = Uri.fromFile(galleryFile);
        }

        // The media scan broadcast goes out for every source before the format check, so even a
        // source that is later rejected is still scanned.
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                contentUri);
        sendBroadcast(mediaScanIntent);

        if (isEmptyString(strError)) {
            if (bIsContentUri) {

                String mimeType = "";
                // The MIME type is read only on Android Q and later. On older versions mimeType
                // stays empty and the whitelist check receives that empty value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider scopedMediaProvider = new ScopedMediaProvider(this);
                    mimeType = scopedMediaProvider.getMimeType(contentUri);
                }

                if (!MediaUtilsDependence.isMimeTypeInWhiteList(mimeType)) {
                    strError = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
            } else {

                // The path is upper-cased before the checks, so the stored extension is upper case
                // too, e.g. "photo.jpg" gives "JPG". A dot at index 0 or no dot at all is rejected
                // the same way as an extension outside the whitelist.
                String strFileName = strSourcePath.toUpperCase();
                strAttFileExt = strFileName;
                int lastdotposition = strFileName.lastIndexOf(".");
                if (lastdotposition > 0) {
                    if (MediaUtilsDependence.isWhiteListedExtension(strFileName)) {
                        strAttFileExt = strFileName.substring(lastdotposition + 1);
                    } else {
                        strError = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                    }
                } else {
                    strError = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strFileExt =" + strAttFileExt);
            }
        }


        // The destination name is built even when a check has failed, but compression below runs
        // only while strError is still empty.
        strAttFileName = strAttFileNamePrefix + "." + strAttFileExt;
        strDestinationBIGPath = imageFileUtility.getBigPhotoPath() + "/" + strAttFileName;
        strDestinationSMLPath = imageFileUtility.getSmallPhotoPath() + "/" + strAttFileName;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strAttFileName=" + strAttFileName);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strDestinationBIGPath=" + strDestinationBIGPath);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strDestinationSMLPath=" + strDestinationSMLPath);

        if (isEmptyString(strError)) {
            try {
                // The big copy is scaled to fit 1080 by 1080 at quality 70 and may take a
                // watermark. The thumbnail is made from that big copy, not from the source, at 180
                // by 320 and quality 70.
                AppUtility.dataprocess.compressImageToFile(this.context, strSourcePath, strDestinationBIGPath, 1080, 1080, 70, isOriginal, waterMarkInfo, galleryMode, cameraMode);
                cameraFile = new File(strDestinationBIGPath);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.縮檔處理=" + String.valueOf(cameraFile.length()));
                AppUtility.dataprocess.saveCompressedImage(context, cameraFile.getAbsolutePath(), strDestinationSMLPath, 180, 320, 70, false);
            } catch (OutOfMemoryError e) {
                strError = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }

        if (isEmptyString(strError)) {
            float fileSize = 0;

            if (cameraFile != null) {
                fileSize = cameraFile.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(fileSize));
            }

            // 附件大小上限 20MB
            if (fileSize == 0 || fileSize > 20971520L) {
                strError = getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(20971520L));
                //刪除檔案
                ImageFileUtility.deleteFile(strDestinationBIGPath);
                ImageFileUtility.deleteFile(strDestinationSMLPath);
            }
        }


        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strErrMsg=" + strError);

        if (isEmptyString(strError)) {
            currentAttach = new ItemFormAttach();
            currentAttach.setFile_id(strAttFileNamePrefix);
            currentAttach.setForm_sn(formData.getForm_sn());
            currentAttach.setForm_id(formData.getForm_id());
            currentAttach.setReply_user_id(formData.getReply_user_id());
            currentAttach.setAtt_path(strAttFileName);
            currentAttach.setAtt_url("");
            currentAttach.setAtt_thumbnail("");
            currentAttach.setAtt_desc("");
            currentAttach.setApp_is_download_tb("Y");
            currentAttach.setApp_is_download("Y");
            currentAttach.setApp_is_upload("N");
            currentAttach.setApp_imagesize(cameraFile.length());
            currentAttach.setApp_sourcepath(strSourcePath);
            // The map keeps a clone, so clearing currentAttach in the UI runnable later does not
            // empty the stored entry.
            attachAddMap.put(currentAttach.getFile_id(), currentAttach.buildClone());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Updated - Add/Renew Image - gItemFormAttach:" + ItemFormAttach.convItemToString(currentAttach));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Updated - Add/Renew Image - gItemFormAttach.getFile_id:" + currentAttach.getFile_id());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Updated - Add/Renew Image] mapFormAttachAdd=" + ItemFormAttach.convMapToString(attachAddMap));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Updated - Add/Renew Image] mapFormAttachAdd.size()=" + attachAddMap.size());
            attachPaths.add(currentAttach.getAtt_path());

            // The view is updated on the UI thread, and currentAttach is read again there. The
            // check for null keeps a cleared value from being used.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting Start");
                    if (currentAttach != null && imageFileUtility != null) {

                        // 將圖有入到ImageView的Tag中
                        if (currentImage != null) {
                            // The ImageView tag gets its own clone before currentAttach is set to
                            // null. From then on the tag is the only link between the view and
                            // this attachment.
                            currentImage.setTag(R.id.tag_image_data, currentAttach.buildClone());
                            currentImage.setImageDrawable(imageFileUtility.getSmallDrawable(currentAttach.getAtt_path()));

                            // This local isOriginal comes from the saved big photo and hides the
                            // activity field of the same name. It only controls the "original"
                            // label.
                            boolean isOriginal = imageFileUtility.isOriginalBigPhoto(currentAttach.getAtt_path());
                            currentAttach = null;


                            // The delete icon and the text views must already be stored in the
                            // image view's tags; they are cast and used without a null check.
                            ImageView deleteIcon = (ImageView) currentImage.getTag(R.id.tag_image_view_delicon);
                            TextView largeImage = (TextView) currentImage.getTag(R.id.tag_image_view_text);
                            TextView originalImage = (TextView) currentImage.getTag(R.id.tag_image_view_original);
                            // 顯示影像叉叉，隱藏 ImageView 的文字
                            deleteIcon.setVisibility(View.VISIBLE);
                            largeImage.setVisibility(View.GONE);
                            if (isOriginal) {
                                originalImage.setVisibility(View.VISIBLE);
                            } else {
                                originalImage.setVisibility(View.GONE);
                            }

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting End");
                        }
                    }
                }
            });
        }
        return strError;
    }

    private void bundleDataByDb(boolean isSaveToCache, ItemDynamicTableRow rowData, ItemDynamicSections sectionData, boolean isHiddenDel, boolean isFlow, boolean isAdd, String f_ShowSerial, HashMap<String, ItemDynamicTable> F_DATA_ADD, Map<String, List<ItemFormAttach>> F_TableImageData, Map<String, List<ItemAppFile>> F_TableItemAppFile) {
        // Earlier bundle data is cleared first, so nothing from an earlier launch is passed to the
        // batch page.
        clearBundleData();

        List bundleData = new ArrayList();

        if (formData != null) {
            bundleData.add(appMain.createTransaction("BUNDLE_FORM_SN", formData.getForm_sn()));
            bundleData.add(appMain.createTransaction("BUNDLE_FORM_ID", formData.getForm_id()));
            bundleData.add(appMain.createTransaction("BUNDLE_REPLY_USER_ID", formData.getReply_user_id()));
        }

        bundleData.add(appMain.createTransaction("BUNDLE_FORM_TYPE", formData.getForm_type()));

        bundleData.add(appMain.createTransaction("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_Signing.name()));

        bundleData.add(appMain.createTransaction("BUNDLE_IMG_FORDER", dynamicForm.getForm_id()));

        bundleData.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(rowData)));

        bundleData.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(sectionData)));

        bundleData.add(appMain.createTransaction("BUNDLE_DYNAMIC_HIDDEN_DEL", String.valueOf(isHiddenDel)));

        bundleData.add(appMain.createTransaction("BUNDLE_ISFLOW", String.valueOf(isFlow)));

        bundleData.add(appMain.createTransaction("BUNDLE_F_SHOW_SERIAL", f_ShowSerial));

        bundleData.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(formData)));
        bundleData.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(dynamicForm)));

        String strSection = sectionData.getSection_sn();

        // When the caller gives no map, a map holding only the current section is built from this
        // activity's own tables, images and files.
        if (F_DATA_ADD == null) {
            F_DATA_ADD = new HashMap();
            F_DATA_ADD.put(strSection, (ItemDynamicTable) dynamicTables.get(strSection));
        }

        String strItemDynamicTablesMap = ItemDynamicTable.convMapToString(F_DATA_ADD);
        bundleData.add(appMain.createTransaction("BUNDLE_F_DATA_ADD", strItemDynamicTablesMap));

        if (F_TableImageData == null) {
            F_TableImageData = new HashMap();
            F_TableImageData.put(strSection, (List) formAttachMap.get(strSection));
        }
        String strF_TableImageData = ItemFormAttach.convMapListToString(F_TableImageData);
        bundleData.add(appMain.createTransaction("BUNDLE_F_TableImageData", strF_TableImageData));

        if (F_TableItemAppFile == null) {
            F_TableItemAppFile = new HashMap();
            F_TableItemAppFile.put(strSection, (List) appFileMap.get(strSection));
        }
        String strF_TableItemAppFile = ItemAppFile.convMapListToString(F_TableItemAppFile);
        bundleData.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", strF_TableItemAppFile));

        ItemAppFormKey itemFormData = new ItemAppFormKey();
        itemFormData.setForm_id(formData.getForm_id());
        itemFormData.setForm_sn(formData.getJob_sn());
        itemFormData.setReply_user_id(appMain.systemSettings.getUserId());
        itemFormData.setJob_sn(jobSn);
        String strItemFormData = ItemAppFormKey.convItemToString(itemFormData);
        bundleData.add(appMain.createTransaction("BUNDLE_ITEM_FORM_DATA", strItemFormData));

        if (isSaveToCache) {
            bundleData.add(appMain.createTransaction("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(true)));
        }

        // 批次明細表內圖片
        if (F_TableImageData.containsKey(sectionData.getSection_sn()) && rowData != null) {
            List<ItemFormAttach> itemFormAttaches = F_TableImageData.get(sectionData.getSection_sn());
            List<ItemFormAttach> itemFormAttachesTemp = new ArrayList<>();

            if (rowData.getRow_col() != null && itemFormAttaches != null) {
                for (ItemDynamicTableCol tableCol : rowData.getRow_col()) {
                    if (tableCol.getCol_type() == ItemDynamicItems.ItemType.ImageItem && tableCol.getCol_value() != null) {
                        for (ItemFormAttach itemFormAttach : itemFormAttaches) {
                            if (tableCol.getCol_value().equalsIgnoreCase(itemFormAttach.getFile_id())) {
                                itemFormAttachesTemp.add(itemFormAttach);
                                break;
                            }
                        }
                    }
                }
            }
            bundleData.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(itemFormAttachesTemp)));
        }

        // 批次明細表內檔案
        if (F_TableItemAppFile.containsKey(sectionData.getSection_sn()) && rowData != null) {
            List<ItemAppFile> itemAppFiles = F_TableItemAppFile.get(sectionData.getSection_sn());
            List<ItemAppFile> itemAppFilesTemp = new ArrayList<>();

            if (rowData.getRow_col() != null && itemAppFiles != null) {
                for (ItemDynamicTableCol tableCol : rowData.getRow_col()) {
                    if (tableCol.getCol_type() == ItemDynamicItems.ItemType.FileItem && tableCol.getCol_value() != null) {
                        for (ItemAppFile itemAppFile : itemAppFiles) {
                            if (dynamicData.isFirstValueEqual(tableCol.getCol_value(), itemAppFile.getFile_id())) {
                                itemAppFilesTemp.add(itemAppFile);
                                break;
                            }
                        }
                    }
                }
            }
            bundleData.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(itemAppFilesTemp)));
        }

        // The values on screen are written back into the dynamic objects first, so the section
        // data collected below is current.
        dynamicData.storeItemValues(dynamicObjects);
        int iRowIndex = 0;
        ItemDynamicTable itemDynamicTable;

        // For ADD the row index is the current row count, which is the append position; e.g. 3
        // rows give index 3. For UPD it is the position of the row whose id matches, ignoring
        // case. If no row matches, the loop runs to the end and the index equals the row count.
        if (isAdd) {
            bundleData.add(appMain.createTransaction("BUNDLE_ACTION", "ADD"));
            if (dynamicTables.containsKey(sectionData.getSection_sn())) {
                itemDynamicTable = (ItemDynamicTable) dynamicTables.get(sectionData.getSection_sn());
                if (itemDynamicTable != null && itemDynamicTable.getTb_row() != null) {
                    iRowIndex = itemDynamicTable.getTb_row().size();
                }
            }
        } else {
            bundleData.add(appMain.createTransaction("BUNDLE_ACTION", "UPD"));
            if (dynamicTables.containsKey(sectionData.getSection_sn())) {
                itemDynamicTable = (ItemDynamicTable) dynamicTables.get(sectionData.getSection_sn());
                if (itemDynamicTable != null && itemDynamicTable.getTb_row() != null) {
                    for (ItemDynamicTableRow tableRow : itemDynamicTable.getTb_row()) {
                        if (tableRow.getRow_id().equalsIgnoreCase(rowData.getRow_id())) {
                            break;
                        } else {
                            iRowIndex++;
                        }
                    }
                }
            }
        }

        bundleData.add(appMain.createTransaction("BUNDLE_ROW_INDEX", String.valueOf(iRowIndex)));

        bundleData.add(appMain.createTransaction("BUNDLE_JOBSN", jobSn));
        bundleData.add(appMain.createTransaction("BUNDLE_CustCode", custCode));
        bundleData.add(appMain.createTransaction("BUNDLE_ContractCode", contractCode));
        HashMap<String, ItemShowData> collectSectionDataHashMap = dynamicData.collectSectionData(sectionData);
        String strDataHashMap = ItemShowData.convMapToString(collectSectionDataHashMap);
        bundleData.add(appMain.createTransaction("BUNDLE_EXTEND_ARGS_VALUE", strDataHashMap));

        // The batch detail page reads every value above by its BUNDLE_ key, so key names must
        // match on both sides.
        appMain.startActivityByTag(report_dynamicpage_batch.TAG, bundleData, false, 0);

    }

    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }

    /**
     * The copy is tried only when destPath already exists; otherwise false is returned and nothing
     * is copied.
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile itemAppFile, String destPath) {
        boolean bCopyResult = false;

        if (ImageFileUtility.fileExists(destPath)) {
            bCopyResult = imageFileUtility.copyFileToCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name(), destPath);
        }

        return bCopyResult;
    }

    private void callDataDetailTask(ParamGetDocDetail docParam) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDataDetailTask");

        // A new detail request starts only when no other API job is marked in progress. The status
        // is set before the task runs, so a second call made meanwhile is ignored.
        if (apiJobStatus == NowApiJobStatus.none) {
            apiJobStatus = NowApiJobStatus.get_doc_detail;
            addListAction(apiJobStatus.name());

            String[] strArray = new String[]{ParamGetDocDetail.convItemToString(docParam)};
            formDataTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);
            formDataTask.execute(strArray);
        }

    }

}
