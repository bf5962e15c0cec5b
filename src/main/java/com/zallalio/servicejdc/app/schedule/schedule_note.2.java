package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dialog.FileTransferViewManager;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Screen for writing a trace note on the job in strJobSn, with photo attachments kept in
 * lstAttInfo and files shown through mFileViewObject.
 */
public class schedule_note extends AppBaseActivity {

    private String TAG = schedule_note.class.getSimpleName();
    private Context mContext;
    private Dialog alertdig;
    private Intent intent;
    private String strJobSn, sTempTime;

    private LinearLayout llAttach;
    private EditText edtProcStatus;
    private RelativeLayout rlProcStatus;

    private List<ItemTraceNoteAtt> lstAttInfo;
    private ItemTraceNoteAtt itemTraceNoteAtt;
    boolean isCanAttachFile = true;

    private AppBaseActivity.RateDialog rateDialog;
    private AlertDialogHelper alertDialogHelper;

    private ImageFileUtility imageFileUtility;

    private FileTransferViewManager mFileViewObject;

    private boolean isClear = false;
    private boolean isOriginal_g = false;
    private boolean isPhotoNoCompress = false;
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();

    private ItemTraceNote itemTraceNote;
    boolean isProcStatusRequied = false;

    private ItemTraceNote.NoteType nowNoteType = ItemTraceNote.NoteType.JobReport;
    private boolean isFromManager = false;

    ActivityResultLauncher<Intent> mGetResultVideo;

    /**
     * Receives picks from the shared list dialog for the processing-status field. The chosen key
     * is kept in the view tag, separate from the shown subject text.
     */
    private Handler handler_ProcStatusDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //--- Hide 軟鍵盤 ---
            hideSoftInputWindow();
            BaseBundle bundle;
            bundle = msg.getData();
            switch (msg.what) {
                case 2004: //--- For 公用 dialog 的完成訊息 ---

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    break;
                // The "data" string must be convertible by ItemListData.convStringToItem; the
                // result is used without a null check.
                case 2001: //--- For 公用 dialog 的完成訊息回傳正向資料訊息 ---

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));

                    edtProcStatus.setText(itemListData.getSubject());
                    // The key is stored on the EditText tag so the displayed subject can differ
                    // from the value sent.
                    edtProcStatus.setTag(R.id.tag_itemkey, itemListData.getKey());

                    break;
            }
        }
    };

    /**
     * Handles remark edits (2006) and deletions (2007) from the attachment views, matched on file
     * id without regard to case.
     */
    private Handler handler_FileEdit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //--- Hide 軟鍵盤 ---
            hideSoftInputWindow();
            BaseBundle bundle;
            bundle = msg.getData();
            switch (msg.what) {
                case 2006:

                    String sAttDesc = bundle.getString("BUNDLE_FILE_CONTENT");
                    String strTagFileID = bundle.getString("BUNDLE_FILE_ID");

                    // Only the first matching file is updated, because the loop breaks after it.
                    for (ItemAppFile item : lstItemAppFile) {
                        if (item.getFile_id().equalsIgnoreCase(strTagFileID)) {
                            item.setAtt_desc(sAttDesc);
                            mFileViewObject.updateRemark(item);
                            break;
                        }
                    }

                    break;
                case 2007:

                    String strDelTagFileID = bundle.getString("BUNDLE_FILE_ID");
                    for (ItemAppFile item : lstItemAppFile) {
                        if (item.getFile_id().equalsIgnoreCase(strDelTagFileID)) {
                            // The view is removed before the list entry so both stay in step for
                            // the same id.
                            mFileViewObject.removeUploadView(llAttach, strDelTagFileID);

                            // Removing from lstItemAppFile while iterating over it is only valid
                            // because the break follows at once; going on would throw
                            // ConcurrentModificationException.
                            lstItemAppFile.remove(item);

                            break;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_FileEdit.lstItemAppFile.size()=" + lstItemAppFile.size());

                    break;
            }
        }
    };

    /**
     * Drives the "File_Save_to_SDCard" progress dialog: 70101 opens it, 70103 updates the rate,
     * 70102 closes it, and 70104 closes it and shows any error.
     */
    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //--- Hide 軟鍵盤 ---
            hideSoftInputWindow();

            BaseBundle bundle;
            bundle = msg.getData();

            // Rate defaults to 0 when the bundle carries none.
            int intRate = 0;

            //--- 處理邏輯 --
            switch (msg.what) {
                case 70101:

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.showProgressDialog("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                    }

                    break;
                case 70102:

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }

                    break;
                case 70103:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    // Rate updates are applied only while the dialog is tracking, so late messages
                    // after closing are dropped.
                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRate("File_Save_to_SDCard", intRate);
                    }

                    break;
                case 70104:

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);

                    if (rateDialog != null) {
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }

                    // A toast appears only when an error text was supplied; an empty 70104 just
                    // closes the dialog.
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }

                    break;
            }
        }
    };

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that come too soon after the last accepted one are ignored, to stop double
            // sends or double picks.
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            // When isClear is set, this one click is swallowed. The flag is then reset below in
            // every case except the early returns inside the send branch.
            if (!isClear) {
                switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        goBack();
                        break;
                    case R.id.schedule_note_btnSend:
                        // Sending requires automatic time zone; otherwise the note is not sent and
                        // the user is told.
                        if (!AppBaseActivity.isTimeZoneAuto(mContext)) {
                            showToast(getResources().getString(R.string.err_TimeZoneAutoErr), 80);
                            return;
                        }
                        // An abnormal result from the offline server-time check blocks the send.
                        // The loading message shown here is left on screen along with the error
                        // toast.
                        DeviceInfoUtility.TimeSecurityChecker.CheckResult checkResult = checkServerTimeByLastResultOffline(mContext, null);
                        if (checkResult != null && checkResult.isAbnormal) {
                            showLoading(mContext, AppBaseActivity.LoadingMessage.msgCheckAttendWaiting, false, null);
                            String sCheckErrMsg = getLastCheckDecisionErrMsg(mContext, checkResult);
                            showToast(sCheckErrMsg, 80);
                            return;
                        }
                        // Loading is shown before validation. It is closed here only when
                        // checkData fails; on success, sendData owns closing it.
                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                        if (checkData(true)) {
                            sendData();
                        } else {
                            closeLoading();
                        }
                        break;
                    case R.id.schedule_note_edtProcStatus:
                        showProcStatusList();
                        break;
                    case R.id.schedule_note_ivAddImg:
                        TraceUtility.traceShowToast(mContext, "short clicked!!");
                        if (isCanAttachFile) {
                            // With no-compress enabled the original photo picker is used;
                            // otherwise isOriginal_g is cleared so addImage resizes the image.
                            if (isPhotoNoCompress) {
                                doPickPhotoAction_Original();
                            } else {
                                isOriginal_g = false;
                                doPickPhotoAction();
                            }
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), 80);
                        }
                        break;
                    case R.id.schedule_note_ivAid:
                    case R.id.schedule_note_ivFavorite:
                        showAid();
                        break;
                    case R.id.schedule_note_ivLocation:
                        // The click time is captured before asking for the map location, so the
                        // stored time reflects the user's action rather than when the location
                        // arrives.
                        sTempTime = DateTimeUtility.formatDateTime(new Date());
                        getMapLocation(null, AppBaseActivity.MapType.SetRoadScope, false, strJobSn);
                        break;
                }
            }
            isClear = false;
        }
    };

    /**
     * Listens for job refreshes and server-data loads that affect this screen.
     */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver");
            if ("JobDataRefresh".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BC_JobDataRefresh");
                if (intent.hasExtra("EXTRA_DEL_JOBSN")) {
                    String sJobSn = intent.getExtras().getString("EXTRA_DEL_JOBSN");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.sJobSn=" + sJobSn);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_sn()=" + strJobSn);
                    // The extra holds dotted job numbers. Wrapping strJobSn in AppConfig.strDOT on
                    // both sides avoids matching a job number that merely contains this one. The
                    // removal is then confirmed through ScheduleFlowGuard.
                    if (sJobSn.contains(AppConfig.strDOT + strJobSn + AppConfig.strDOT)
                            && ScheduleFlowGuard.isJobRemoved(mContext, strJobSn)) {
                        // The removed-job dialog is shown only when this activity is the current
                        // context and was not opened from the manager. Result code 6 tells the
                        // caller.
                        if (isSameContext(mContext) && !isFromManager) {
                            ((Activity) context).setResult(6);
                            alertDialogHelper.showDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    getResources().getString(R.string.schedule_Detail_msg_assigned_del), true,
                                    AlertDialogHelper.MessageType.alert);
                        }
                    }
                }
            } else if ("LoadServerData".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BC_LoadServerData");
                // Processing-status refreshes are ignored for JobMsg notes, which do not use that
                // field.
                if (intent.hasExtra("EXTRA_LSD_KEY") && nowNoteType != ItemTraceNote.NoteType.JobMsg
                        && (AppBaseActivity.emLoadServerData) intent.getExtras().get("EXTRA_LSD_KEY") == AppBaseActivity.emLoadServerData.emProcStatus) {
                    // 無處理狀態資料且非必填時隱藏處理狀態欄位
                    if (!AppUtility.baseDBHelper.hasBaseCodeData(ItemAppBaseCode.BaseCodeType.proc_status) && !isProcStatusRequied) {
                        // The field is hidden only when there is no status base data and the field
                        // is not required. A required field stays visible even when empty.
                        rlProcStatus.setVisibility(View.GONE);
                    } else {
                        rlProcStatus.setVisibility(View.VISIBLE);
                    }
                    closeLoading();
                }
            }
        }
    };

    /**
     * The result launcher is registered in the constructor because registerForActivityResult must
     * be called before the activity is started.
     */
    public schedule_note() {
        mGetResultVideo = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResultVideo.onActivityResult");
            // The result code is not checked; any returned data is treated as a picked file.
            result.getResultCode();
            Intent data = result.getData();
            if (data != null) {
                putFileItem(data);
            }
        });
    }

    /**
     * Validates a picked image path or content URI, makes large and small copies under new UUID
     * names, and appends the attachment. Returns an empty string on success, or the error text to
     * show.
     */
    private String addImage(String strImagePath) {

        String sErrMsg = "";

        if (imageFileUtility == null) {
            sErrMsg = mContext.getResources().getString(R.string.err_System_default) + "(im)";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
            return sErrMsg;
        }
        if (isEmptyString(strImagePath)) {
            sErrMsg = mContext.getResources().getString(R.string.err_System_default) + "(path)";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
            return sErrMsg;
        }

        // Content URIs are parsed as they are; plain paths are wrapped as file URIs so the media
        // scanner broadcast receives a valid URI.
        boolean bContentUri = MediaUtilsDependence.isNonNullContentUri(strImagePath);
        Uri fileUri;
        if (bContentUri) {
            fileUri = Uri.parse(strImagePath);
        } else {
            File file = new File(strImagePath);
            fileUri = Uri.fromFile(file);
        }
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));

        String strFileExt = "";

        if (isEmptyString(sErrMsg)) {
            if (bContentUri) {
                String mimeType = "";
                // Below Android Q the MIME type stays empty, so the whitelist check decides on an
                // empty type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mimeType = new ScopedMediaProvider(this).getMimeType(fileUri);
                } else {
                    mimeType = "";
                }
                if (!MediaUtilsDependence.isMimeTypeInWhiteList(mimeType)) {
                    sErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strImagePath=" + strImagePath);
                // The extension is read from the upper-cased path. For example, "/a/b/IMG.jpg"
                // gives "JPG", which is later used in the new file name.
                strFileExt = strImagePath.toUpperCase();
                int dotCount = strFileExt.lastIndexOf(".");
                // A dot at index 0 or no dot at all counts as having no extension and is rejected.
                if (dotCount > 0) {
                    if (MediaUtilsDependence.isWhiteListedExtension(strFileExt)) {
                        strFileExt = strFileExt.substring(dotCount + 1);
                    } else {
                        sErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                                MediaUtilsDependence.getWhiteListForExtString());
                    }
                } else {
                    sErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileExt", strFileExt);
            }
        }

        if (isEmptyString(sErrMsg)) {
            // A source path already attached is refused as a duplicate. Comparison ignores case,
            // and null paths are treated as empty.
            if (lstAttInfo != null) {
                String strSourchPath;
                for (int i = 0; i < lstAttInfo.size(); i++) {
                    strSourchPath = lstAttInfo.get(i).getApp_sourcepath() == null ? "" : lstAttInfo.get(i).getApp_sourcepath();
                    if (strSourchPath.equalsIgnoreCase(strImagePath)) {
                        sErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_file_repeat);
                        break;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileSize", String.valueOf(lstAttInfo.get(i).getApp_imagesize()));
                    lstAttInfo.get(i).getApp_imagesize();
                }
            } else {
                // The first attachment creates the list, so later code may assume lstAttInfo is
                // non-null once there is no error.
                lstAttInfo = new ArrayList<>();
            }
        }

        // The UUID is used both as the file id and as the base of the stored name, for example
        // "<uuid>.JPG". Content URIs get no extension.
        String strFileId = UUID.randomUUID().toString();
        String strAttFileName = strFileId;
        strAttFileName += (isEmptyString(strFileExt) ? "" : "." + strFileExt);
        String strDestinationBIGPath = imageFileUtility.getBigPhotoPath() + '/' + strAttFileName;
        String strDestinationSMLPath = imageFileUtility.getSmallPhotoPath() + '/' + strAttFileName;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".onActivityResult.strAttFileName=" + strAttFileName);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".onActivityResult.strDestinationBIGPath=" + strDestinationBIGPath);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".onActivityResult.strDestinationSMLPath=" + strDestinationSMLPath);

        float flImageSize = 0;
        if (isEmptyString(sErrMsg)) {
            try {
                //--- 原始圖片大小縮下來之後，縮圖
                AppUtility.dataprocess.resizeImage(mContext, strImagePath, strDestinationBIGPath, 1080, 1080, 70, isOriginal_g);
                File fileBIG = new File(strDestinationBIGPath);
                // The recorded size is that of the big copy, not of the source.
                flImageSize = fileBIG.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.縮檔處理", String.valueOf(fileBIG.length()));
                //--- 縮小處理 ---
                AppUtility.dataprocess.resizeImage(mContext, fileBIG.getAbsolutePath(), strDestinationSMLPath, 180, 320, 70, false);

            } catch (OutOfMemoryError op) {
                sErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }

        if (isEmptyString(sErrMsg)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.lstAttInfo1." + "size() = " + lstAttInfo.size());
            // The 50-attachment limit is checked after the copies are written, so the two files
            // just created are deleted when the limit is reached.
            if (lstAttInfo.size() >= 50) {
                sErrMsg = getResources().getString(R.string.schedule_note_photo_err_file_count_outlimit, String.valueOf(50));
                ImageFileUtility.deleteFile(strDestinationBIGPath);
                ImageFileUtility.deleteFile(strDestinationSMLPath);
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.lstAttInfo2." + "size() = " + lstAttInfo.size());
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.MaxAllImageCount = 50");

        if (isEmptyString(sErrMsg)) {
            itemTraceNoteAtt = null;
            itemTraceNoteAtt = new ItemTraceNoteAtt();
            itemTraceNoteAtt.setFile_id(strFileId);
            itemTraceNoteAtt.setTrace_sn(itemTraceNote.getTrace_sn());
            itemTraceNoteAtt.setAtt_path(strAttFileName);
            itemTraceNoteAtt.setApp_imagesize(flImageSize);
            itemTraceNoteAtt.setAtt_desc("");
            itemTraceNoteAtt.setAtt_url("");
            itemTraceNoteAtt.setApp_sourcepath(strImagePath);
            // The attachment is marked as already present locally and not yet uploaded.
            itemTraceNoteAtt.setApp_is_download("Y");
            itemTraceNoteAtt.setApp_is_upload("N");

            // Order continues from the last entry plus one, or 0 for the first. This assumes the
            // list is kept in ascending order.
            int iOrderby = 0;
            if (lstAttInfo.size() > 0) {
                iOrderby = lstAttInfo.get(lstAttInfo.size() - 1).getApp_orderby() + 1;
            }
            itemTraceNoteAtt.setApp_orderby(iOrderby);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.iOrderby = " + iOrderby);

            lstAttInfo.add(itemTraceNoteAtt);

            addShowAttList(itemTraceNoteAtt, lstAttInfo.size());
        }

        return sErrMsg;
    }

}
