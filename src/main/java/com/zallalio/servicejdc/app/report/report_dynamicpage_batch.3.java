package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import com.zallalio.servicejdc.app.report.AttachmentListener;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import com.zallalio.servicejdc.app.report.OnAddressListener;

public class report_dynamicpage_batch extends AppBaseActivity implements ActivityResultListener, AttachmentListener {
    public static final String TAG;
    private Context mContext;
    private AppMain appMain;
    private AppAsyncTask appAsyncTask;

    private Dialog alertdig;

    private AlertDialogHelper alertDialogHelper;
    private Handler handler_SaveFile;
    private Handler handler_Dialog;
    private Handler handler_file_picker_Dialog;

    private int iSerial;
    private int intSysRecoveryPage;
    private boolean isSysRecovery;
    private boolean isGetInfoByEXIF;

    private boolean isOriginal_g;
    private boolean isFromCamera;

    private ArrayList<String> lstSysRecoveryItemKey;
    private ArrayList<String> lstNewFile;
    private String strForm_id;
    private String strForm_sn;
    private String strTable_SN;

    private int position;
    private String strReply_user_id;

    private ImageFileUtility imageFileUtility;
    private MDSLocationService mdsLocationService;

    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener;
    private String gsG_Form_id;

    private ItemDynamicTableRow mItemDynamicTableRow;

    private HashMap<String, Integer> mapRowIdx;
    private List<ItemDynamicTableRow> mLstItemDynamicTableRow;

    private HashMap<String, ItemFormAttach> mapFormAttachAdd;
    private List<ItemDynamicObject> lstObject;
    private HashMap<String, Integer> mapObjectIdx;
    private HashMap<String, ItemDynamicTable> mapTable;

    private AppAsyncTask.GetAttachFileTask getAttachFileTask;


    private ImageView mImageViewPhoto;
    private ItemFormAttach gItemFormAttach;


    private TextView tvCurrentPos, tvSumOfData;//current/sum_of_record


    private ItemPlace myItemPlace;

    private DynamicDataObject dynamicDataObject;

    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean isPhotoNoCompress) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Func.doPickPhotoAction Start");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);

        // A no-compress request always forces original quality. Otherwise a long click alone
        // chooses original.
        if (isPhotoNoCompress) {
            this.isOriginal_g = true;
        } else {
            this.isOriginal_g = isLongClick;
        }

        String strTitle = "";
        String strStandard = "";
        String strOriginal = "";
        String strOriginalPhoto = "";

        List<String> strObject = new ArrayList<>();

        strTitle = getResources().getString(R.string.image_new_Title);
        // Keys 0 to 3 are the choices handler_Dialog gets back: camera, photo, camera original and
        // photo original. Which ones appear depends on the three flags.
        strStandard = "{'key':'0','subject':'"
                + getResources().getString(R.string.schedule_note_photo_action_camera)
                + "','is_select':false}";
        strOriginal = "{'key':'1','subject':'"
                + getResources().getString(R.string.schedule_note_photo_action_photo)
                + "','is_select':false}";
        strOriginalPhoto = "{'key':'2','subject':'"
                + getResources().getString(R.string.schedule_note_photo_action_camera_original)
                + "','is_select':false}";
        final String strFile = "{'key':'3','subject':'"
                + getResources().getString(R.string.schedule_note_photo_action_photo_original)
                + "','is_select':false}";


        if (isLongClick) {
            if (isCameraOnly) {
                if (isPhotoNoCompress) {
                    strObject.add(strOriginalPhoto);
                } else {
                    strObject.add(strStandard);
                    strObject.add(strOriginalPhoto);
                }
            } else {
                if (isPhotoNoCompress) {
                    strObject.add(strOriginalPhoto);
                    strObject.add(strFile);
                } else {
                    strObject.add(strStandard);
                    strObject.add(strOriginal);
                    strObject.add(strOriginalPhoto);
                    strObject.add(strFile);
                }
            }
        } else {
            // A short click in camera-only mode skips the menu and opens the camera directly.
            if (isCameraOnly) {
                doTakePhoto();
                return;
            } else {
                if (isPhotoNoCompress) {
                    strObject.add(strOriginalPhoto);
                    strObject.add(strFile);
                } else {
                    strObject.add(strStandard);
                    strObject.add(strOriginal);
                }
            }
        }


        if (strObject.size() > 0) {
            String strObj = "[";
            for (int i = 0; i < strObject.size(); i++) {
                strObj += strObject.get(i);
                if (i < strObject.size() - 1) {
                    strObj += ",";
                }
            }
            strObj += "]";

            List<ItemListData> lst = ItemListData.convStringToList(strObj);

            // A new dialog is made only when none is showing, so repeated taps do not stack menus.
            if (alertdig == null || !alertdig.isShowing()) {
                alertdig = new DialogFactory().createListDialogGravity(mContext, strTitle, lst, handler_Dialog, false, true, Gravity.CENTER);
                alertdig.show();
            }
        }
    }

    private void doPickFileAction(AppUtilityEnum.FileActionType emfiletype) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickFileAction", "Start");

        // Only "both" shows a menu. Its keys 1 and 2 go to handler_file_picker_Dialog.
        if (emfiletype == AppUtilityEnum.FileActionType.both) {
            String strTitle = getResources().getString(R.string.add_file);
            String strPickFile = getResources().getString(R.string.pick_file);
            String strPickVideo = getResources().getString(R.string.video_upload);

            String strObject = "[" +
                    "{'key':'1','subject':'" + strPickFile + "','is_select':false}," +
                    "{'key':'2','subject':'" + strPickVideo + "','is_select':false}" +
                    "]";

            List<ItemListData> lst = ItemListData.convStringToList(strObject);

            if (alertdig == null || !alertdig.isShowing()) {
                alertdig = new com.zallalio.servicejdc.app.widget.DialogFactory().createListDialogGravity(mContext, strTitle, lst, handler_file_picker_Dialog, false, true, Gravity.CENTER);
                alertdig.show();
            }
        } else if (emfiletype == AppUtilityEnum.FileActionType.file) {
            showFileSelect();
        } else if (emfiletype == AppUtilityEnum.FileActionType.video) {
            doTakeVideo();
        }
    }

    private String addImage(String Imagepath) {
        String ret = "";

        // 1.壓縮原圖至指定資料夾(Big)
        // 2.再壓縮至指定資料夾(Small)
        if (imageFileUtility == null) {
            ret = getResources().getString(R.string.err_System_default) + "(im)";
            return ret;
        } else {
            if (isEmptyString(Imagepath)) {
                ret = getResources().getString(R.string.err_System_default) + "(path)";
                return ret;
            }
        }

        File fImg = null;
        Uri uriImg = null;


        if (MediaUtilsDependence.isNonNullContentUri(Imagepath)) {
            uriImg = Uri.parse(Imagepath);
        } else {
            fImg = new File(Imagepath);
            uriImg = Uri.fromFile(fImg);
        }

        // The media scanner is told about the source so that it shows up in the gallery. This
        // happens before the type check, so rejected files are scanned too.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriImg));

        // Check FileType
        String curExt, ImageExt = "";
        // The type check only runs when the earlier guards left ret empty. From here on each step
        // is skipped once ret holds an error, so the first error message is the one returned.
        if (isEmptyString(ret)) {
            if (MediaUtilsDependence.isNonNullContentUri(Imagepath)) {
                String mimeType = "";
                // Below API 29 mimeType stays "", so a content URI is judged on an empty MIME type
                // by the white list.
                if (Build.VERSION.SDK_INT >= 29) {
                    ScopedMediaProvider scopedMediaProvider = new ScopedMediaProvider(this);
                    mimeType = scopedMediaProvider.getMimeType(uriImg);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
                if (!MediaUtilsDependence.isMimeTypeInWhiteList(mimeType)) {
                    ret = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }
            } else {
                curExt = Imagepath.toUpperCase();
                int idx = curExt.lastIndexOf(".");
                // idx > 0 rejects a path with no dot, and also one whose only dot is its first
                // character.
                if (idx > 0) {
                    if (MediaUtilsDependence.isWhiteListedExtension(curExt)) {
                        ImageExt = curExt.substring(idx + 1);
                    } else {
                        ret = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                                MediaUtilsDependence.getWhiteListForExtString());
                    }
                } else {
                    ret = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }
            }
        }


        // ImageExt stays "" for content URIs, so the name ends in a bare "." there. Example:
        // "3f2a....jpg" for a file path, or "3f2a...." for a content URI.
        String imgfile = UUID.randomUUID().toString();
        imgfile = imgfile + "." + ImageExt;

        String BigImagepath = imageFileUtility.getBigPhotoPath() + "/" + imgfile;
        String SmallImagepath = imageFileUtility.getSmallPhotoPath() + "/" + imgfile;

        if (isEmptyString(ret)) {
            try {
                // Both copies share one UUID name, so a Big and a Small file always pair up by
                // name. The Big copy is capped at 1080x1080 at quality 70, unless isOriginal_g
                // keeps the original.
                AppUtility.dataprocess.compressImageWithWaterMark(mContext, Imagepath, BigImagepath, 1080,
                        1080, 70, isOriginal_g,
                        infoItemAppWaterMarkData,
                        isGetInfoByEXIF,
                        isFromCamera);//isOriginal_g 是不是原圖
                fImg = new File(BigImagepath);

                // The thumbnail is built from the Big copy just written, not from the source, so
                // it carries the same watermark. Its bounds are 180x320 at quality 70.
                AppUtility.dataprocess.compressImage(mContext, fImg.getAbsolutePath(), SmallImagepath, 180, 320, 70, false);
            } catch (OutOfMemoryError  ex)   // OutOfMemoryError 是 java 的，不是 android 的。
            {
                ret = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                //Catch the OutOfMemoryException.
            }
        }

        if (isEmptyString(ret)) {
            float filesize = 0f;
            if (fImg != null) {
                filesize = fImg.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(filesize));
            }
            // 20 MB limit
            if (filesize == 0 || filesize > 2.097152E07F) {
                ret = getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
                        FileUtility.formatFileSize(20971520L));
                // Both copies are deleted so a rejected image leaves no orphan file in either
                // folder.
                ImageFileUtility.deleteFile(BigImagepath);
                ImageFileUtility.deleteFile(SmallImagepath);
            }
        }


        if (isEmptyString(ret)) {
            gItemFormAttach = new ItemFormAttach();
            // File_id is the name up to the first ".", which is the bare UUID, since a UUID string
            // holds no dots. The same id keys mapFormAttachAdd.
            gItemFormAttach.setFile_id(imgfile.substring(0, imgfile.indexOf(".")));
            gItemFormAttach.setForm_sn(strForm_sn);
            gItemFormAttach.setForm_id(strForm_id);
            gItemFormAttach.setReply_user_id(strReply_user_id);
            gItemFormAttach.setAtt_path(imgfile);
            gItemFormAttach.setAtt_url("");
            gItemFormAttach.setAtt_thumbnail("");
            gItemFormAttach.setAtt_desc("");

            gItemFormAttach.setApp_is_download_tb("Y");
            gItemFormAttach.setApp_is_download("Y");
            gItemFormAttach.setApp_is_upload("N");
            gItemFormAttach.setApp_imagesize(fImg.length());
            gItemFormAttach.setApp_sourcepath(Imagepath);

            // A clone is stored so that later changes to gItemFormAttach do not reach the
            // pending-add map. The ImageView tag below gets its own clone for the same reason.
            mapFormAttachAdd.put(gItemFormAttach.getFile_id(), gItemFormAttach.buildClone());

            lstNewFile.add(gItemFormAttach.getAtt_path());

            // addImage may run off the UI thread, so the preview update is posted to it. The null
            // check repeats inside the Runnable because the fields can change before it runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gItemFormAttach != null && imageFileUtility != null && mImageViewPhoto != null) {
                        mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                        mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                        ImageView delicon = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                        TextView strtext = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
                        TextView tvgo = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);

                        delicon.setVisibility(View.VISIBLE);
                        strtext.setVisibility(View.GONE);

                        if (imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path())) {
                            tvgo.setVisibility(View.VISIBLE);
                        } else {
                            tvgo.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        return ret;
    }

    private void callSyncDBData(String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData.sFormid=" + sFormid);
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(report_dynamicpage_batch.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                    }
                });

                // These are set before the download is queued, so the listener is in place when
                // the offline DB result arrives.
                gsG_Form_id = sFormid;
                setActionActivityOfflineDBObjectListener(mMyOfflineDBObjectListener);

                addHighPriorityDownloadDBFile(sFormid);
            }
        }.start();
    }

    private void callFileProcess(ItemAppFile file) {
        String strMsg = "";

        if (file != null) {
            boolean isCopy = false;

            // The sources are tried in order: a file already in the cache, then the source path,
            // then the cache path, then a download from att_url. The download shows the attachment
            // later, through its own task, so this method returns early.
            if ((ImageFileUtility.checkFileInCache(this, file.getFile_id(), file.getFile_name()))) {
                isCopy = true;
            } else if ((!isEmptyString(file.getFile_source_path()) && ImageFileUtility.fileExists(file.getFile_source_path()))) {
                isCopy = callCopyAttachToCache(this, file, file.getFile_source_path());
            } else if ((!isEmptyString(file.getFile_cache_path()) && ImageFileUtility.fileExists(file.getFile_cache_path()))) {
                isCopy = callCopyAttachToCache(this, file, file.getFile_cache_path());
            } else {
                if (!isEmptyString(file.getAtt_url())) {
                    callDownloadAttach(file);
                    return;
                }
            }

            if (isCopy) {
                showAttachAction(this, file);
            } else {
                strMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            strMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }

        if (!isEmptyString(strMsg)) {
            showToast(strMsg);
        }
    }

    private boolean callCopyAttachToCache(Context context, ItemAppFile file, String source_path) {
        boolean result = false;

        if (ImageFileUtility.fileExists(source_path)) {
            // This returns the copy result directly. result stays false only when the source file
            // is missing.
            return imageFileUtility.copyFileToCache(context, file.getFile_id(), file.getFile_name(), source_path);
        }

        return result;
    }

    private void callDownloadAttach(ItemAppFile file) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String strurl = file.getAtt_url();

        String filekey = file.getFile_id();
        String filepath = ImageFileUtility.getFilePathInCache(this, file.getFile_id(), file.getFile_name());
        // The task reads these three values by position: url, then key, then target path in the
        // cache.
        String[] strData = {strurl, filekey, filepath};

        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(strData);
    }

    private String callSaveFileToSDCardDownload(ItemAppFile file) {
        String result = "";

        String file_path = ImageFileUtility.getFilePathInCache(this, file.getFile_id(), file.getFile_name());
        String dest_file_name = file.getFile_name();
        ItemAppStatus itemAppStatus = saveFileToSDCardDownload(this, file_path, dest_file_name, handler_SaveFile);
        if (itemAppStatus != null) {
            // Status "-1" means an error, and its message is returned to the caller. Status "0"
            // means success and is shown as a dialog here. Any other status returns "".
            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                result = itemAppStatus.getMsg();
            } else if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), itemAppStatus.getMsg(),
                        false, AlertDialogHelper.MessageType.info);
            }
        }

        return result;
    }

    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }

    private void doGetAddress(final ItemPlace item) {

        mdsLocationService.setOnAddressListener(new OnAddressListener() {
            @Override
            public void sentAddressCallback(String s) {

                // The callback may arrive off the UI thread, so the loading dialog is closed
                // through runOnUiThread.
                closeLoadingdialog();

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callback address: " + s);
                item.setAddress(s);
                myItemPlace = item;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(2)");

                // When there is no address text, "lat,lng" is put in the watermark instead.
                if (myItemPlace.getAddress() != null && !isEmptyString(myItemPlace.getAddress())) {
                    bundleLocationLaunchCamera(myItemPlace.getAddress());
                } else {
                    String strcoordinate = myItemPlace.getLat() + "," + myItemPlace.getLng();
                    bundleLocationLaunchCamera(strcoordinate);
                }
            }
        });

        mdsLocationService.requestAddress(item);
    }

    private void changeMapTableRowData() {
        // A negative iSerial means the row index is unknown, so the row is found by Row_id.
        // Otherwise iSerial is taken as a direct index into tb_row. Either way the row object in
        // the table is replaced, not edited in place.
        List<ItemDynamicTableRow> tb_row = mapTable.get(strTable_SN).getTb_row();
        if (iSerial < 0) {
            for (int i = 0; i < tb_row.size(); i++) {
                ItemDynamicTableRow mDynamicTableRow = tb_row.get(i);
                if (mItemDynamicTableRow.getRow_id().equals(mDynamicTableRow.getRow_id())) {
                    tb_row.set(i, mItemDynamicTableRow);
                    break;
                } else {
                    continue;
                }
            }
        } else {
            tb_row.set(iSerial, mItemDynamicTableRow);
        }
    }

    private void assignCurrentRowData(int nowPage) {
        if (mLstItemDynamicTableRow == null || mLstItemDynamicTableRow.size() <= 0) {
            mItemDynamicTableRow = null;
            return;
        }

        // nowPage must lie inside 0 to size-1. It indexes the visible rows, not the full table.
        mItemDynamicTableRow = mLstItemDynamicTableRow.get(nowPage);

        // A row known to mapRowIdx takes its stored index. Otherwise iSerial falls back to
        // position.
        if (mapRowIdx.size() > 0 && mapRowIdx.containsKey(mItemDynamicTableRow.getRow_id())) {
            iSerial = mapRowIdx.get(mItemDynamicTableRow.getRow_id());
        } else {
            iSerial = position;
        }

        int sumNumVesible = mLstItemDynamicTableRow.size();
        int originNumVesible = getOriginRowData().size();
        tvCurrentPos.setText((nowPage + 1) + "/" + sumNumVesible);
        // The total line appears only when filtering hides some rows. Example: 3 of 10 visible
        // shows "1/3" plus a total of 10.
        if (sumNumVesible < originNumVesible) {
            tvSumOfData.setText(getString(R.string.summary_of_data, String.valueOf(originNumVesible)));
        } else {
            tvSumOfData.setText("");
        }
    }

    private void closeLoadingdialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    private void cancleGetLocation() {

        if (mdsLocationService != null) {
            closeLoading();

            mdsLocationService.stopLocation();
            if (myItemPlace != null) {
                // A point with coordinates but no address still gets "lat,lng" as the watermark.
                // Every other case gets the user-cancel text.
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat())) {//有經緯度
                    if (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress())) {//沒有地址->變成 緯度,經度
                        String strcoordinate = myItemPlace.getLat() + "," + myItemPlace.getLng();
                        bundleLocationLaunchCamera(strcoordinate);
                        return;
                    }
                }
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));

            } else {
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));

            }
        }
    }

    private void addHighPriorityDownloadDBFile(String formid) {
        addHighPriorityDownload(formid);
    }

    private void clearBatchTableCache() {

        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
        AppUtility.dataprocess.clearAttachCache(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);


    }

    private void clearSystemReleaseCache() {
        // -1 means no recovery page. The cache removal is scoped by TAG and iActivityLevel.
        isSysRecovery = false;
        intSysRecoveryPage = -1;
        lstSysRecoveryItemKey.clear();
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    private boolean checkLinkingUp(View view) {
        // A true return means the click is consumed. This happens while a pending focus resets,
        // while a formula is still calculating, when the focus is not claimed, or when
        // updateRowData fails.
        if (dynamicDataObject.resetPendingFocus(view)) {
            return true;
        }

        if ((dynamicDataObject.claimButtonFocus(view))) {

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
            if (dynamicDataObject.isLoading()) {
                showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                return true;
            } else {
                dynamicDataObject.setCountOnClick(lstObject, mapObjectIdx);
                hideSoftInputWindow(mContext, view);
                return !updateRowData();
            }

        } else {
            return true;
        }
    }

    private boolean checkFormData(boolean isToast) {
        return checkFormData(isToast, false);
    }
}
