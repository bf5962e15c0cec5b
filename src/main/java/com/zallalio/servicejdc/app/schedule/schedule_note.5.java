package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class schedule_note extends AppBaseActivity {
    private AppMain appMain;
    private boolean blnHaveForm;
    private EditText edtContent;
    private EditText edtProcStatus;
    private Intent intent;
    private ItemTraceNote itemTraceNote;
    private JSONArray jarJob_forms;
    private List<ItemTraceNoteAtt> lstAttInfo;
    private List<ItemAppFile> lstWaitSend_file;
    private List<ItemTraceNoteAtt> lstWaitSend_img;
    private Context mContext;
    private String sDTGetPoint;
    private String strReply_Type;
    private String TAG = schedule_note.class.getSimpleName();
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.MULTIPLE;
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private boolean isPiReportBack = false;
    private ItemTraceNote.NoteType nowNoteType = ItemTraceNote.NoteType.JobReport;
    private boolean isSendOnline = false;
    private int iMax_att_length = 0;

    // get photo item BEGIN //

    private ImageFileUtility imageFileUtility;
    private String strImageErrMsg;
    /**
     * Thread to get a camera captured or album selected image.
     */
    private Thread thead_GetPhotoItem;
    private int iGetPhotoItemRequestCode;
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;

    boolean isSysRecovery = false;

    // get photo item END //

    /**
     * Start a thread that adds the given photo path(s).
     * If isSysRecovery is false, clear the photo request state afterwards.
     */
    private void putPhotoItem(final int requestCode, final String path, final String[] array) {
        // Image decoding and file copies run off the UI thread; the loading dialog is shown and
        // closed through runOnUiThread.
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set from the worker thread, so the pending request code is recorded before any
                // work that can fail.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                strImageErrMsg = "";
                // With no imageFileUtility no image is added; only an error message is chosen, by
                // request code.
                if (imageFileUtility == null) {
                    // 3023: camera capture request
                    if (requestCode == 3023) {
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == 3023) {
                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else {
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        } else {
                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else if (array != null) {
                                // Every path is tried; a later failure replaces an earlier
                                // message, so only the last non-empty error is shown.
                                for (String i : array) {
                                    String s = addImage(i);
                                    if (!isEmptyString(s)) strImageErrMsg = s;
                                }
                            } else {
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }
                        }
                    } catch (OutOfMemoryError error) {
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (requestCode == 3023) {
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                        if (!strImageErrMsg.equalsIgnoreCase("")) {
                            showOther(mContext.getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "putPhotoItem.isSysRecovery=" + isSysRecovery);
                // During system recovery the pending request state is kept so it can be restored;
                // otherwise it is cleared so it is not handled twice.
                if (!isSysRecovery) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();
    }

    /**
     * Start a thread that handles the result of taking or picking a photo.
     * If isSysRecovery is false, clear the photo request state afterwards.
     */
    private void runGetPhotoItem(final int requestCode, final Intent returnData) {
        // Handles an activity result; request code 3023 means the camera, any other value a picker
        // result read from returnData.
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                strImageErrMsg = "";
                try {
                    if (requestCode == 3023) {
                        // resolve the captured photo to a local file path
                        resolvePath:
                        {
                            // Falls through to the returnData handling below when the path is
                            // null, is a content URI that could not be copied (including below API
                            // 29), or names no existing file.
                            if (sGetPhotoItemPath != null) {
                                if (MediaUtilsDependence.isNonNullContentUri(sGetPhotoItemPath)) {
                                    // Only from API 29 is a content URI copied into the cache;
                                    // below that a content URI is not turned into a file here and
                                    // the returnData path is used instead.
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        File file = FileUtility.copyUriToCache(mContext, Uri.parse(sGetPhotoItemPath));
                                        if (file != null && file.isFile()) {
                                            sGetPhotoItemPath = file.getAbsolutePath();
                                            // Leaves the block early so the returnData fallback is
                                            // skipped once a usable local file is found.
                                            break resolvePath;
                                        }
                                    }
                                } else if (new File(sGetPhotoItemPath).isFile()) {
                                    // A plain path that already points to an existing file is used
                                    // as it is.
                                    break resolvePath;
                                }
                            }
                            // With no result intent and no usable path, the camera error is set,
                            // but addImage below is still called with the unresolved path.
                            if (returnData == null) {
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                // A returned URI is copied into the cache; if the copy fails,
                                // sGetPhotoItemPath keeps its earlier value, which may be null.
                                if (returnData.getData() != null) {
                                    Uri imageUri = returnData.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.uri", imageUri.toString());
                                    File file = FileUtility.copyUriToCache(mContext, imageUri);
                                    if (file != null && file.isFile()) {
                                        sGetPhotoItemPath = file.getAbsolutePath();
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path", sGetPhotoItemPath);
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.getExtras", "getExtras");
                                    // Without a URI, the small bitmap placed under the "data"
                                    // extra is written to sGetPhotoItemPath; a missing extras
                                    // bundle gives a null bitmap.
                                    Bitmap bitmap = (returnData.getExtras() == null ? null : (Bitmap) returnData.getExtras().get("data"));
                                    if (bitmap == null) bitmap = null;
                                    if (!imageFileUtility.saveBitmapToFile(sGetPhotoItemPath, bitmap)) {
                                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    // Recycled right after saving so the native pixel memory is
                                    // freed on this worker thread.
                                    if (bitmap != null) bitmap.recycle();
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose,
                                        TAG + ".onActivityResult.path=", sGetPhotoItemPath);
                            }
                        }

                        // Runs after every branch above and overwrites any error message set in
                        // the block, so only addImage's result is shown.
                        strImageErrMsg = addImage(sGetPhotoItemPath);
                    } else {
                        List<Uri> listUri = PickMediaPickerCore.getPickedUris(mContext, returnData);

                        // An empty or null pick list gets an "_s" suffix, which keeps it apart
                        // from the exception message in the catch below.
                        if (listUri == null || listUri.size() <= 0) {
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        } else if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                            // In single mode only the first URI is used, even if the picker
                            // returns more than one.
                            sGetPhotoItemPath = listUri.get(0).toString();
                            String s = addImage(sGetPhotoItemPath);
                            if (!isEmptyString(s)) strImageErrMsg = s;
                        } else {
                            sGetPhotoItemPathArray = new String[listUri.size()];
                            // add every picked item
                            for (int i = 0; i < listUri.size(); i++) {
                                sGetPhotoItemPathArray[i] = listUri.get(i).toString();
                                String s = addImage(sGetPhotoItemPathArray[i]);
                                // Every item is still tried after a failure; only the last
                                // non-empty error is kept and shown.
                                if (!isEmptyString(s)) strImageErrMsg = s;
                            }
                        }
                    }
                } catch (OutOfMemoryError err) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.OutOfMemoryError", err.toString());
                    strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception e) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", e.toString());
                    // Any other failure is reported by request code: 3023 is the camera, anything
                    // else is album selection.
                    if (requestCode == 3023) {
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                // Loading is closed and the error dialog shown on the UI thread; this is queued
                // and may run after the state reset below.
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                        if (!strImageErrMsg.equalsIgnoreCase("")) {
                            showOther(mContext.getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "runGetPhotoItem.isSysRecovery=" + isSysRecovery);
                // While isSysRecovery is true, the request code and paths are kept so the pending
                // photo result can be handled again after the activity is recreated.
                if (!isSysRecovery) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();
    }

    /**
     * Save the current data to the app cache in case the system releases the activity.
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "saveCacheWhenSystemRelease");

        // The chosen process status key is kept in the view tag under tag_itemkey; a missing tag
        // is stored as an empty string.
        String sJobPIC = (String) edtProcStatus.getTag(R.id.tag_itemkey);
        if (sJobPIC == null) {
            itemTraceNote.setJob_proc_status_sn("");
        } else {
            itemTraceNote.setJob_proc_status_sn(sJobPIC);
        }
        itemTraceNote.setJob_proc_status_desc(edtProcStatus.getText().toString());
        itemTraceNote.setNote_content(edtContent.getText().toString());
        itemTraceNote.setAttachment(lstAttInfo);
        itemTraceNote.setAttachment2(lstItemAppFile);

        // Only the serialized note is cached, under the key BUNDLE_MAIN_DATA, so it can be
        // restored after the activity is released.
        List transactions = new ArrayList<>();
        transactions.add(appMain.createTransaction("BUNDLE_MAIN_DATA",
                ItemTraceNote.convItemToString(itemTraceNote)));
        appMain
                .saveCacheData(TAG, transactions, true, iActivityLevel);
    }

    /**
     * Send the data according to the note type.
     */
    private void sendData() {
        // JobMsg notes skip the punch-time check and the process-status fields; every other type
        // goes through sendData_default.
        switch (nowNoteType) {
            case JobMsg:
                sendData_JobMsg();
                break;
            default:
                sendData_default();
                break;
        }
    }

    private void sendData_JobMsg() {
        new Thread() {
            @Override
            public void run() {
                // Attachments being sent are flagged as already downloaded, on the app side and in
                // the table.
                if (lstAttInfo != null) {
                    for (int i = 0; i < lstAttInfo.size(); i++) {
                        lstAttInfo.get(i).setApp_is_download("Y");
                        lstAttInfo.get(i).setApp_is_download_tb("Y");
                    }
                }
                // Job messages carry no process status, so both status fields are blanked.
                itemTraceNote.setJob_proc_status_sn("");
                itemTraceNote.setJob_proc_status_desc("");

                itemTraceNote.setNote_content(edtContent.getText().toString());
                itemTraceNote.setAttachment(lstAttInfo);

                // One timestamp serves as both the create and punch time so the two always match.
                String sSendTime = DateTimeUtility.getDateTimeString(new Date());
                itemTraceNote.setCreate_dttm(sSendTime);
                itemTraceNote.setPunch_dttm(sSendTime);
                // The note is marked unsent; saveTraceNote in the offline path takes it from here.
                itemTraceNote.setApp_is_send("N");
                itemTraceNote.setPunch_timezone(DateTimeUtility.getTimeZoneString(false, null));
                itemTraceNote.setAttachment2(lstItemAppFile);

                // The online path copies both attachment lists into the wait-send queues and
                // counts them in iMax_att_length, for example 3 images and 2 files give 5, then
                // returns without saving locally.
                if (isSendOnline) {
                    iMax_att_length = 0;
                    if (lstWaitSend_img != null) lstWaitSend_img.clear();
                    else lstWaitSend_img = new ArrayList<>();
                    if (lstAttInfo != null) {
                        lstWaitSend_img.addAll(lstAttInfo);
                        iMax_att_length += lstWaitSend_img.size();
                    }
                    if (lstWaitSend_file != null) lstWaitSend_file.clear();
                    else lstWaitSend_file = new ArrayList<>();
                    if (lstItemAppFile != null) {
                        lstWaitSend_file.addAll(lstItemAppFile);
                        iMax_att_length += lstWaitSend_file.size();
                    }
                    sendJobMsg_online();
                    return;
                }

                final ItemAppStatus mItemAppStatus =
                        AppUtility.dataprocess.saveTraceNote(itemTraceNote, blnHaveForm,
                                jarJob_forms, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status "0" means the save succeeded; any other status shows the error
                        // and closes the loading dialog, which stays open on success.
                        if (isStringEqualsIgnoreCase(mItemAppStatus.getStatus(), "0")) {
                            goRefresh();
                        } else {
                            showSendErrorMessage(mItemAppStatus);
                            closeLoading();
                        }
                    }
                });
            }
        }.start();
    }

    private void sendData_default() {
        // The punch-time check is skipped for PI report-back notes and when no location time was
        // recorded.
        if (!isPiReportBack) {
            // check the send time against the time the location was taken
            String sSendTime = DateTimeUtility.getDateTimeString(new Date());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sSendTime=" + sSendTime);
            if (isUserPermissionEnable(ItemPermission.PermissionKey.job_report_chk_punch_time) && sDTGetPoint != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sDTGetPoint=" + sDTGetPoint);
                // An unparseable permission value falls back to the app's default check-in valid
                // time; 0 or less turns the check off.
                int iTime = AppUtility.convStringToInteger(getUserPermissionValue(ItemPermission.PermissionKey.job_report_chk_punch_time)
                        , AppUtility.intDefalutCheckinValidTime);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iTime: " + iTime);
                if (iTime > 0) {
                    // For example, a location time of 10:00 with iTime added gives a deadline; a
                    // send time later than that is rejected.
                    String sGpsTimeAddSet = DateTimeUtility.addTimeToDateTime(sDTGetPoint, iTime);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sGpsTimeAddSet=" + sGpsTimeAddSet);
                    // The times are compared as strings, which assumes getDateTimeString and
                    // addTimeToDateTime use the same fixed-width, zero-padded format.
                    if (sSendTime.compareTo(sGpsTimeAddSet) > 0) {
                        showCheckinTimeInvalid(getResources().getString(R.string.dlg_WarnTitle),
                                getResources().getString(R.string.schedule_note_checkin_time_invalid_msg));
                        // The caller shows the loading dialog before this, so it is closed here
                        // when sending is refused.
                        closeLoading();
                        return;
                    }
                }
            }
        }

        new Thread() {
            @Override
            public void run() {
                if (lstAttInfo != null) {
                    for (int i = 0; i < lstAttInfo.size(); i++) {
                        lstAttInfo.get(i).setApp_is_download("Y");
                        lstAttInfo.get(i).setApp_is_download_tb("Y");
                    }
                }

                String sJobPIC = (String) edtProcStatus.getTag(R.id.tag_itemkey);
                if (sJobPIC == null) {
                    itemTraceNote.setJob_proc_status_sn("");
                } else {
                    itemTraceNote.setJob_proc_status_sn(sJobPIC);
                }
                itemTraceNote.setJob_proc_status_desc(edtProcStatus.getText().toString());
                itemTraceNote.setNote_content(edtContent.getText().toString());
                itemTraceNote.setAttachment(lstAttInfo);

                String sSendTime = DateTimeUtility.getDateTimeString(new Date());
                itemTraceNote.setCreate_dttm(sSendTime);
                itemTraceNote.setPunch_dttm(sSendTime);
                itemTraceNote.setApp_is_send("N");
                itemTraceNote.setPunch_timezone(DateTimeUtility.getTimeZoneString(false, null));
                itemTraceNote.setAttachment2(lstItemAppFile);

                // The reply type chosen on this screen takes priority; the note's existing job
                // status is used only when the reply type maps to no code.
                ItemJobsInfo.JobStatusCode jobStatusCode;
                jobStatusCode =
                        ItemJobsInfo.JobStatusCode.getJobStatusCode(strReply_Type);
                if (jobStatusCode == null) {
                    jobStatusCode =
                            ItemJobsInfo.JobStatusCode.getJobStatusCode(itemTraceNote.getJob_status());
                }

                final ItemAppStatus mItemAppStatus =
                        AppUtility.dataprocess.saveTraceNote(itemTraceNote, blnHaveForm,
                                jarJob_forms, jobStatusCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the JobMsg path, this calls equalsIgnoreCase on the status
                        // directly, so a null status throws on the UI thread.
                        if (mItemAppStatus.getStatus().equalsIgnoreCase("0")) {
                            goRefresh();
                        } else {
                            showSendErrorMessage(mItemAppStatus);
                            closeLoading();
                        }
                    }
                });
            }
        }.start();
    }

}
