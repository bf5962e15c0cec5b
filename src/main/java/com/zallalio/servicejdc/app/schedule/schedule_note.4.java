package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import app.filecopy.FileCopy;
import app.dialog.FileTransferViewManager;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.traceData;

public class schedule_note extends AppBaseActivity {

    private String TAG = schedule_note.class.getSimpleName();
    private Context mContext;
    private AppMain appMain;
    private ItemTraceNote itemTraceNote;
    private List<ItemTraceNoteAtt> lstAttInfo;
    private Intent intent;
    private Bundle bundle;

    private String strJobSn;
    private String strReply_Type;
    private String strFormID;
    private JSONArray jarJob_forms;
    private boolean blnHaveForm;

    //gps
    private String sTempTime;
    private TextView tvLatLng;
    private ImageView ivImageView01;
    private TextView tvLocation;
    private TextView tvPiLoc;
    private LinearLayout llLocation;
    private DeviceInfoUtility mDeviceInfoUtility;
    private ItemJobPiLoc mItemJobPiLoc;
    private ItemMap itemMap = null;
    private int intImageHeightPixel = 0;

    private TextView tvStatus;
    private EditText edtContent;
    private EditText edtProcStatus;

    boolean isAutoLocation = true;
    boolean isCanAttachFile = true;
    private boolean isPhotoNoCompress = false;
    boolean isSysRecovery = false;

    private int iGetPhotoItemRequestCode;
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;

    private ImageFileUtility imageFileUtility;

    private FileTransferViewManager mFileViewObject;

    private ImageFileUtility imageFileUtility_attachfile;

    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();

    private int intCount = 0;

    boolean isProcStatusRequied = false;

    private boolean isPiReportBack = false;

    private boolean isPiStatusReport = false;

    private ItemTraceNote.NoteType nowNoteType = ItemTraceNote.NoteType.JobReport;

    private int iMaxLen_edtContent = 500;

    private boolean isSendOnline = false;

    private boolean isFromManager = false;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 初始化 畫面
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void initData_default() {
        // Note setup stops here when automatic time zone is off or the last server-time check
        // looks suspicious, so the screen is left without a note.
        if (!isTimeZoneAuto(this)) {
            return;
        }

        // 檢查server與目前時間差
        DeviceInfoUtility.TimeSecurityChecker.TimeCheckResult timeCheckResult = checkServerTimeByLastResultOffline(mContext, null);
        if (timeCheckResult != null) {
            if (timeCheckResult.suspicious) {
                return;
            }
        }

        setAidFavoriteData();

        //定位訊息存下
        isAutoLocation = appMain.getParam(AppUtility.ParamKey.setting_job_auto_location_save, false)
                .equalsIgnoreCase("Y");

        // A note restored from saved state is kept as is; only a new note gets a fresh trace id,
        // type and location fields.
        if (itemTraceNote == null) {
            itemTraceNote = new ItemTraceNote();

            String strTraceSn = UUID.randomUUID().toString();
            itemTraceNote.setTrace_sn(strTraceSn);
            itemTraceNote.setJob_sn(strJobSn);
            itemTraceNote.setCreate_user(appMain.systemSettings.getUserId());
            itemTraceNote.setNote_type_desc(getResources().getString(R.string.schedule_note_type_desc));

            // A tower (PI) report stores the tower location and blanks the GPS fields; only a job
            // report may capture the current position.
            if(isPiReportBack) {
                //塔狀態回報
                itemTraceNote.setNote_type_code(ItemTraceNote.NoteType.JobPI.name());
                itemTraceNote.setPunch_pi_loc(ItemJobPiLoc.getItemJobPunchPiLoc(mItemJobPiLoc));
                itemTraceNote.setPunch_location("");
                itemTraceNote.setPunch_lat("");
                itemTraceNote.setPunch_lng("");
            } else {
                //工單回報
                itemTraceNote.setNote_type_code(ItemTraceNote.NoteType.JobReport.name());

                if (isAutoLocation) {
                    //抓目前時間存下
                    sTempTime = DateTimeUtility.formatDateTime(new Date());

                    // The position is filled in asynchronously; sTempTime keeps the moment the
                    // lookup started.
                    getMapLocation(itemMap, MapType.SetRoadScope, true,strJobSn);
                } else {
                    //無定位
                    itemTraceNote.setPunch_location("");
                    itemTraceNote.setPunch_lat("");
                    itemTraceNote.setPunch_lng("");
                }
            }

            itemTraceNote.setJob_modify("");
            itemTraceNote.setApp_is_send("N");
            itemTraceNote.setJob_proc_status_sn("");
            itemTraceNote.setJob_proc_status_desc("");

            traceData(verbose, TAG, "itemTraceNote.getTrace_sn()=" + itemTraceNote.getTrace_sn());
        }

        // Status is set again on every call so a restored note follows the reply type passed in
        // this time.
        itemTraceNote.setJob_status(strReply_Type);
        itemTraceNote.setJob_status_code(strReply_Type);

        if(isPiStatusReport && itemTraceNote.getPunch_pi_loc() != null) {
            //塔狀態回報
            itemTraceNote.getPunch_pi_loc().setPi_loc_reply_dttm("");
        }

        traceData(verbose, TAG, "getPunch_location = " + itemTraceNote.getPunch_location());
        traceData(verbose, TAG, "getPunch_lat = " + itemTraceNote.getPunch_lat());
        traceData(verbose, TAG, "getPunch_lng = " + itemTraceNote.getPunch_lng());

        // An ItemMap is built only when both coordinates are present, so the map opens at the
        // saved point only when there is one.
        if (!itemTraceNote.getPunch_lng().equalsIgnoreCase("") &&
                !itemTraceNote.getPunch_lat().equalsIgnoreCase("")) {
            itemMap = new ItemMap();
            itemMap.setLat(itemTraceNote.getPunch_lat());
            itemMap.setLng(itemTraceNote.getPunch_lng());
            itemMap.setTitle(itemTraceNote.getPunch_location());
        }

        // 顯示工單狀態
        if (strReply_Type.equalsIgnoreCase("F")) {
            // 設定標題
            tvHeadTitle.setText(getResources().getString(R.string.schedule_finish_Title));
            tvStatus.setText(getResources().getString(R.string.schedule_note_status_F));
        } else {
            // 設定標題
            tvHeadTitle.setText(getResources().getString(isPiStatusReport ? R.string.schedule_note_type_JobPI_status_report : R.string.schedule_report_Title));
            tvStatus.setText(getResources().getString(R.string.schedule_note_status_P));
        }

        if(!itemTraceNote.getJob_proc_status_sn().equalsIgnoreCase("")){
            //處置狀態
            edtProcStatus.setText(itemTraceNote.getJob_proc_status_desc());
            edtProcStatus.setTag(R.id.tag_itemkey, itemTraceNote.getJob_proc_status_sn());
        }

        if(isPiReportBack) {
            tvPiLoc.setText(mItemJobPiLoc.getPi_loc_name());
        } else {
            traceData(verbose, TAG, "getPunch_location = " + itemTraceNote.getPunch_location());
            traceData(verbose, TAG, "getPunch_lat = " + itemTraceNote.getPunch_lat());
            traceData(verbose, TAG, "getPunch_lng = " + itemTraceNote.getPunch_lng());

            tvLocation.setText(itemTraceNote.getPunch_location());
            traceData(verbose, TAG, "tvLocation = " + tvLocation.getText());
            if (!itemTraceNote.getPunch_lat().equalsIgnoreCase("") &&
                    !itemTraceNote.getPunch_lng().equalsIgnoreCase("")) {
                tvLocation.setHint("");

                // Locale.ENGLISH keeps a dot as the decimal separator; for example 25.0339639
                // shows as 25.033964.
                tvLatLng.setText("(" + String.format(Locale.ENGLISH, "%.6f", Double.valueOf(itemTraceNote.getPunch_lat())) + "," + String.format(Locale.ENGLISH, "%.6f", Double.valueOf(itemTraceNote.getPunch_lng())) + ")");
                tvLatLng.setVisibility(View.VISIBLE);
            } else {
                tvLocation.setHint(R.string.map_Not_punch);
                tvLatLng.setVisibility(View.GONE);
            }

            llLocation.setVisibility(View.VISIBLE);
        }

        //回報內容
        edtContent.setText(itemTraceNote.getNote_content());

        //取得原始圖片高度
        intImageHeightPixel = ivImageView01.getLayoutParams().height;

        //整理目前狀態圖片
        showAttList();

        //整理目前附加檔
        showAttachList();
    }

    /**
     * Reads permissions and the intent extras; this has to run before initData_default, which
     * depends on strJobSn, strReply_Type and the PI flags.
     */
    private void initItem() {
        isCanAttachFile = getCanAttachFileFlag();
        isProcStatusRequied = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_proc_status_requied);
        isPhotoNoCompress = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_photo_no_compress);

        intent = getIntent();

        // Extras are assumed to be present; a launch without a bundle would fail here.
        bundle = getIntent().getExtras();
        if (bundle.containsKey("BUNDLE_JobSn")) {
            strJobSn = bundle.getString("BUNDLE_JobSn");
        }

        if (bundle.containsKey("BUNDLE_Reply_Type")) {
            strReply_Type = bundle.getString("BUNDLE_Reply_Type");
        } else {
            strReply_Type = "";
        }

        if (bundle.containsKey("BUNDLE_HaveForm")) {
            blnHaveForm = bundle.getBoolean("BUNDLE_HaveForm");
        }

        if (bundle.containsKey("BUNDLE_JobFormID")) {
            strFormID = bundle.getString("BUNDLE_JobFormID");
            if (strFormID.equalsIgnoreCase("")) {
                jarJob_forms = null;
            } else {
                // A form ID that is not valid JSON leaves jarJob_forms at its earlier value.
                try {
                    jarJob_forms = new JSONArray(strFormID);
                } catch (JSONException e) {
                }
            }
        }

        if(bundle.containsKey("BUNDLE_PILOC")) {
            String piLoc = bundle.getString("BUNDLE_PILOC");
            // A non-empty PI location switches the screen to tower reporting; an empty one leaves
            // it as a job report.
            if(isEmptyString(piLoc)) {
                mItemJobPiLoc = null;
            } else {
                mItemJobPiLoc = ItemJobPiLoc.convStringToItem(piLoc, "", "");
                isPiReportBack = true;
            }
        }

        if(bundle.containsKey("BUNDLE_PI_STATUS_REPORT")) {
            isPiStatusReport = bundle.getBoolean("BUNDLE_PI_STATUS_REPORT", false);
        }

        if(bundle.containsKey("BUNDLE_NOTE_TYPE")) {
            nowNoteType = (ItemTraceNote.NoteType)bundle.getSerializable("BUNDLE_NOTE_TYPE");
        }

        if(bundle.containsKey("BUNDLE_IS_SEND_ONLINE")) {
            isSendOnline = bundle.getBoolean("BUNDLE_IS_SEND_ONLINE", false);
        }

        if(bundle.containsKey("BUNDLE_IS_FROM_MANAGER")) {
            isFromManager = bundle.getBoolean("BUNDLE_IS_FROM_MANAGER", false);
        }

        // JobMsg notes use the message dialog's content length limit; every other type uses the
        // note limit.
        switch (nowNoteType) {
            case JobMsg:
                iMaxLen_edtContent =  getResources().getInteger(R.integer.fragment_dialog_send_jobmsg_edtContent_MaxLen);
                break;
            default:
                iMaxLen_edtContent =  getResources().getInteger(R.integer.schedule_note_edtContent_MaxLen);
                break;
        }

        // After the system restores the activity, a photo that was pending when the camera was
        // launched is put back; the caches are cleared only on a fresh start.
        if (isSysRecovery) {
            if (alreadyLaunchCamera) {
                if (sGetPhotoItemPath != null || sGetPhotoItemPathArray != null) {
                    putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
                }
            }
        } else {
            // For an online send the cached images are kept, since they are still needed.
            if (!isSendOnline) {
                //清空cache暫存
                imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Cache.name(), strJobSn);
                imageFileUtility.clearFolder(imageFileUtility.getUserDir());
            }

            //清圖片暫存
            AppUtility.baseDBHelper.clearImageCache(strJobSn);
        }

        if (itemTraceNote != null) {
            traceData(verbose, TAG + " itemTraceNote.getAttachment()", "lstAttInfo(str): " + ItemTraceNoteAtt.convListToString(itemTraceNote.getAttachment()));

            lstItemAppFile = itemTraceNote.getAttachment2();
            if (lstAttInfo != null)
                traceData(verbose, TAG, "itemTraceNote.lstAttInfo.size=" + lstAttInfo.size());

            if (lstItemAppFile != null)
                traceData(verbose, TAG, "itemTraceNote.lstItemAppFile.size=" + lstItemAppFile.size());

        }

        // Two helpers point at different folders: img_Cache for temporary images and img_schedule
        // for copied attachments.
        imageFileUtility = new ImageFileUtility(mContext, AppConfig.ImgActionType.img_Cache.name(), strJobSn);
        imageFileUtility_attachfile = new ImageFileUtility(mContext, AppConfig.ImgActionType.img_schedule.name(), strJobSn);

        traceData(verbose, TAG, "strJobSn = " + strJobSn);

        syncServerUTCTime(true, mDeviceInfoUtility);

        startSensorTraceRecordIfNeeded(true);

    }

    /**
     * A tower report counts as located when it has a PI list serial number; a job report needs
     * both latitude and longitude.
     */
    private boolean isLocationSetting() {
        boolean isSetting = false;
        if (isPiReportBack) {
            isSetting = (mItemJobPiLoc != null && !isEmptyString(mItemJobPiLoc.getJob_pi_list_sn()));
        } else {
            isSetting = (!isEmptyString(itemTraceNote.getPunch_lat())) && (!isEmptyString(itemTraceNote.getPunch_lng()));
        }
        return isSetting;
    }

    private void performClear(View v, EditText editText) {
        editText.setText("");
        switch (v.getId()) {
            case R.id.schedule_note_edtProcStatus:
                // Clearing the process status sets a flag to skip the clear confirmation and
                // removes the selected key, so the field counts as unset.
                editText.setTag(R.id.tag_noConfirmClear, true);
                editText.setTag(R.id.tag_itemkey, null);
                break;
        }
    }

    /**
     * Handles the result of a file-pick intent: checks size, resolves a source path or Uri, copies
     * the file into the job attachment folder and adds an upload view for it.
     */
    private void putFileItem(Intent data) {
        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
        // File reading and copying run off the main thread; results go back to the UI through
        // runOnUiThread and handler_SaveFile.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (data != null) {
                    Uri uri = data.getData();

                    try {
                        traceData(verbose, TAG, "Uri: " + uri.toString());

                        ItemAppFile itemAppFile = FileUtility.getItemAppFile(mContext, uri);

                        // An empty size means the picked document's metadata could not be read;
                        // the file is rejected before any copy is attempted.
                        if (isEmptyString(itemAppFile.getFile_size())) {
                            showToast(getResources().getString(R.string.err_System_default));
                        } else if (Long.valueOf(itemAppFile.getFile_size()) >= 26214400L) {
                            showToast(getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                        } else {
                            ItemAppFile itemAppFileResult = null;

                            String sFilePath = FileUtility.getFilePathByUri(mContext, uri);

                            // Decides the whole later branch: content Uris are checked by MIME
                            // type and copied through the media store, plain paths are checked and
                            // copied as files.
                            boolean isUriPath = MediaUtilsDependence.isNonNullContentUri(sFilePath);

                            // With no resolvable path the content is copied into the cache via the
                            // Uri instead; a null result from that copy falls through to the error
                            // toast below.
                            if (isEmptyString(sFilePath)) {
                                itemAppFileResult = copyFileDataToCache(mContext, uri, itemAppFile.getFile_name());
                            } else {
                                itemAppFileResult = new ItemAppFile();
                                itemAppFileResult.setFile_id(UUID.randomUUID().toString());

                                if (isUriPath) {
                                    itemAppFileResult.setFile_source_path(sFilePath);
                                } else {
                                    File file = new File(sFilePath);
                                    itemAppFileResult.setFile_source_path(file.getAbsolutePath());
                                }
                            }

                            if (itemAppFileResult == null) {
                                showToast(getResources().getString(R.string.err_System_default));
                            } else{

                                traceData(verbose, TAG, "isUriPath: " + isUriPath);

                                boolean checkExists = false;
                                if(isUriPath) {
                                    checkExists = MediaUtilsDependence.hasMimeType(mContext, uri);
                                } else {
                                    checkExists = FileUtility.fileExists(itemAppFileResult.getFile_source_path());
                                }

                                if (checkExists) {
                                    // intCount runs on this worker thread and becomes the
                                    // attachment's display order; it only grows, so removed items
                                    // leave gaps rather than being renumbered.
                                    intCount += 1;

                                    itemAppFileResult.setFile_name(itemAppFile.getFile_name());
                                    itemAppFileResult.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile.getFile_size())));
                                    itemAppFileResult.setAtt_url("");
                                    itemAppFileResult.setAtt_desc("");
                                    itemAppFileResult.setFile_cache_path("");
                                    itemAppFileResult.setFile_job_sn(itemTraceNote.getJob_sn());
                                    itemAppFileResult.setFile_trace_sn(itemTraceNote.getTrace_sn());
                                    itemAppFileResult.setFile_form_id("");
                                    itemAppFileResult.setFile_form_sn("");
                                    // New attachments start in the wait upload state so the sender
                                    // picks them up later.
                                    itemAppFileResult.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                    itemAppFileResult.setApp_orderby(intCount);
                                    itemAppFileResult.setFile_time(DateTimeUtility.formatDateTime(new Date()));

                                    // The item is added before the copy runs, so a failed copy
                                    // still leaves it in lstItemAppFile with an empty cache path.
                                    lstItemAppFile.add(itemAppFileResult);

                                    String cacheAttachFile = imageFileUtility_attachfile.getJobAttachFilePath(itemAppFileResult.getFile_id());

                                    boolean isSuccess = false;
                                    if(isUriPath) {
                                        // Below Android Q a content-Uri attachment is already in
                                        // the list but never copied, so isSuccess stays false and
                                        // no upload view or toast appears for it.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            MediaUtilsDependence mediaUtils = new MediaUtilsDependence(mContext);

                                            Uri dstUri = mediaUtils.getPathContentUri2(cacheAttachFile);

                                            isSuccess = FileCopy.copyFileWithHandler(mContext, Uri.parse(itemAppFileResult.getFile_source_path()), dstUri, handler_SaveFile);
                                            if (isSuccess) {
                                                itemAppFileResult.setFile_cache_path(cacheAttachFile);
                                                final ItemAppFile finalMItemAppFile = itemAppFileResult;
                                                // Upload views touch the UI, so they are created on
                                                // the main thread; the item is copied to a final
                                                // local for capture by the Runnable.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mFileViewObject.createUploadView(finalMItemAppFile);
                                                    }
                                                });
                                            } else {
                                                showToast(getResources().getString(R.string.err_System_default) + ".");
                                            }
                                        }
                                    } else {
                                        isSuccess = ImageFileUtility.copyFileWithProgress(itemAppFileResult.getFile_source_path(), cacheAttachFile, handler_SaveFile);
                                        if (isSuccess) {
                                            itemAppFileResult.setFile_cache_path(cacheAttachFile);

                                            if (checkCacheFile(imageFileUtility, itemAppFileResult)) {
                                                final ItemAppFile finalMItemAppFile = itemAppFileResult;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mFileViewObject.createUploadView(finalMItemAppFile);
                                                    }
                                                });

                                            } else {
                                                showToast(getResources().getString(R.string.err_System_default));
                                            }
                                        } else {
                                            showToast(getResources().getString(R.string.err_System_default));
                                        }
                                    }
                                } else {
                                    showToast(getResources().getString(R.string.err_offline_db_file_not_found));
                                }
                            }

                        }

                    } catch (Exception e) {
                        showToast(getResources().getString(R.string.err_System_default));
                    }
                } else {
                    //無資料，請選檔案匯入
                    showToast(getResources().getString(R.string.err_System_default));
                }

                // Runs on every path, success or failure, so the loading dialog shown at the start
                // is always dismissed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });

            }
        };

        thread.start();
    }

}
