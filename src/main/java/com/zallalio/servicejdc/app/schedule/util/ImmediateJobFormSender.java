/*
 * Sends one job form to the server immediately, as a chain of async steps. Each pending image
 * attachment is uploaded first, then each pending file attachment, and the form data itself last.
 * Every step runs as an AppAsyncTask whose result arrives through a Handler in handleAsyncResult.
 * After a step succeeds, sendNext rereads the database, so items already marked uploaded are
 * skipped and the chain advances one item per round trip. Before each network step the sender
 * claims a channel from the shared FormSendCoordinator, and it releases the claim on success,
 * failure or token expiry. The outcome goes to the Callback, and retryAfterLogin resumes the chain
 * for the same job and form after a token expiry.
 */
package com.zallalio.servicejdc.app.schedule.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoSendFormData;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.param.ParamSendFormData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.util.FormSendCoordinator;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;

import java.util.List;

public class ImmediateJobFormSender {

    public interface Callback {
        void onSendSuccess(String jobSn, String formId);

        void onSendFailure(String jobSn, String formId, String message);

        void onTokenExpired();
    }

    private final Context context;
    private final Callback callback;
    private final AppAsyncTask asyncTask;
    private final FormSendCoordinator formSendCoordinator = FormSendCoordinator.SHARED;
    private String jobSn = "";
    private String formId = "";
    /**
     * Records the channel and file id currently claimed, so releaseOnline frees exactly that
     * claim. An empty channel means nothing is held.
     */
    private String inFlightChannel = "";
    private String inFlightFileId = "";
    /**
     * True from just before a task is executed until its result has been handled. It keeps a
     * second start from overlapping the chain.
     */
    private boolean inFlight;

    public ImmediateJobFormSender(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        // The no-argument Handler binds to the constructing thread's Looper, so this sender has to
        // be created on a thread that has one, and results are handled there.
        this.asyncTask = new AppAsyncTask(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleAsyncResult(msg);
            }
        });
    }

    public void start(String jobSn, String formId) {
        // A second start while busy is refused with the new ids and leaves the running send's
        // state and claim untouched.
        if (inFlight) {
            callback.onSendFailure(jobSn, formId, context.getString(R.string.err_SendFormResult_default));
            return;
        }
        this.jobSn = jobSn;
        this.formId = formId;
        // Clears any in-flight record the coordinator still holds for this job and form before a
        // fresh chain begins.
        formSendCoordinator.clearOnlineInFlightByCarrier("Y", jobSn, formId, jobSn, "",
                "", "immediate_start", "ImmediateJobFormSender.start");
        inFlightChannel = "";
        inFlightFileId = "";
        sendNext();
    }

    private void sendNext() {
        ItemJobForm itemForm = AppUtility.baseDBHelper.findJobForm(jobSn, formId);
        // Only forms whose bpm flow id is -1 are sent through this path. Anything else, or a
        // missing form, fails at once.
        if (itemForm == null || itemForm.getBpm_flow_id() != -1) {
            finishFailure(context.getString(R.string.err_SendFormResult_default));
            return;
        }

        ItemAppFormKey formKey = buildFormKey();
        List<ItemFormAttach> imgList = AppUtility.baseDBHelper.getFormAttachList(formKey);
        if (imgList != null) {
            for (int index = 0; index < imgList.size(); index++) {
                ItemFormAttach imgItem = imgList.get(index);
                // Only the first not-yet-uploaded image is sent, then control returns. The next
                // one is picked up when its result calls sendNext again.
                if ("N".equalsIgnoreCase(imgItem.getApp_is_upload())) {
                    sendImage(formKey, itemForm, imgItem, index);
                    return;
                }
            }
        }

        List<ItemAppFile> fileList = AppUtility.baseDBHelper.getAttachFiles(jobSn, "", formId, jobSn);
        if (fileList != null) {
            for (int index = 0; index < fileList.size(); index++) {
                ItemAppFile fileItem = fileList.get(index);
                if ("N".equalsIgnoreCase(fileItem.getApp_is_upload())) {
                    sendFile(formKey, itemForm, fileItem, index);
                    return;
                }
            }
        }

        // Reached only when no image or file attachment is left with upload flag "N".
        sendMain(itemForm);
    }

    private void sendImage(ItemAppFormKey formKey, ItemJobForm itemForm, ItemFormAttach imgItem, int index) {
        String imageFileName = new ImageFileUtility(context, AppConfig.ImgActionType.img_dynamic_report.name(), jobSn).getBigPhotoPath() + "/" + imgItem.getAtt_path();
        // A missing local image fails the whole send, not just this attachment.
        if (!ImageFileUtility.fileExists(imageFileName)) {
            finishFailure(context.getString(R.string.err_SentFormDataAtt_default));
            return;
        }
        // On refusal tryAcquireOnline has already reported the failure, so only return here.
        if (!tryAcquireOnline("online_img", imgItem.getFile_id(), "immediate_job_form_img")) {
            return;
        }

        inFlight = true;
        asyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt)
                .execute(new String[]{
                        String.valueOf(index),
                        imageFileName,
                        ItemAppFormKey.convItemToString(formKey),
                        imgItem.getFile_id(),
                        "Y",
                        AppUtility.getFormUploadSource(imgItem.getForm_id(), itemForm.getBpm_flow_id())
                });
    }

    private void sendFile(ItemAppFormKey formKey, ItemJobForm itemForm, ItemAppFile fileItem, int index) {
        ImageFileUtility attachmentFileUtility = new ImageFileUtility(
                context,
                AppConfig.ImgActionType.img_dynamic_report.name(),
                jobSn);
        String filePath = attachmentFileUtility.getFormAttachFilePath(fileItem.getFile_id());
        if (!ImageFileUtility.fileExists(filePath)) {
            finishFailure(context.getString(R.string.err_UploadAttachment_default));
            return;
        }
        if (!tryAcquireOnline("online_file", fileItem.getFile_id(), "immediate_job_form_file")) {
            return;
        }

        // The cache path is stored on the item before it is serialized, so the task receives it in
        // the string it is given.
        fileItem.setFile_cache_path(filePath);
        inFlight = true;
        asyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment)
                .execute(new String[]{
                        String.valueOf(index),
                        ItemAppFile.convItemToString(fileItem),
                        ItemAppFormKey.convItemToString(formKey),
                        AppUtility.emSendFileActionType.JobForm.getCode(),
                        AppUtility.getFormUploadSource(fileItem.getFile_form_id(), itemForm.getBpm_flow_id())
                });
    }

    private void sendMain(ItemJobForm itemForm) {
        if (!tryAcquireOnline("online_main", "", "immediate_job_form_main")) {
            return;
        }

        inFlight = true;
        ParamSendFormData paramSendFormData = new ParamSendFormData();
        paramSendFormData.setReply_code("");
        paramSendFormData.setJob_sn(jobSn);
        paramSendFormData.setForm_id(formId);
        paramSendFormData.setData(ItemJobFormValue.convListToString(itemForm.getApp_value()));

        String formDttm = AppUtility.baseDBHelper.getJobFormValue(jobSn, formId);
        // When no modify time is stored, a value from getValidFormName is used and saved, so later
        // sends of this form reuse the same time.
        if (isEmpty(formDttm)) {
            formDttm = AppUtility.baseDBHelper.getValidFormName(formId);
            AppUtility.baseDBHelper.updateJobFormModifyTime(jobSn, formId, formDttm);
        }
        paramSendFormData.setForm_modify_dttm(formDttm);
        paramSendFormData.setReply_id("");
        paramSendFormData.setJob_pi_list_sn("");
        paramSendFormData.setIs_specified("Y");
        paramSendFormData.setRelation_custcode(itemForm.getRelation_custcode());
        paramSendFormData.setJob_assign_report("Y");
        paramSendFormData.setTrace_sn("");

        asyncTask.createSendFormResultTask(AppAsyncTask.emProcessDialogType.none)
                .execute(new ParamSendFormData[]{paramSendFormData});
    }

    private void handleAsyncResult(Message msg) {
        Bundle b = msg.getData();
        if (b == null) {
            finishFailure(context.getString(R.string.err_SendFormResult_default));
            return;
        }

        // Each result code is routed to the handler for the step that started it. Any other code
        // falls through with no action and leaves inFlight unchanged.
        switch (msg.what) {
            case 10064:
                handleImageResult(b);
                break;
            case 14501:
                handleFileResult(b);
                break;
            case 10055:
                handleMainResult(b);
                break;
        }
    }

    private void handleImageResult(Bundle b) {
        String errMsg = b.getString("AsyncErrMsg");
        String fileID = b.getString("AsyncFileID");
        ItemAppFormKey formKey = ItemAppFormKey.convStringToItem(b.getString("AsyncFormKey "));

        // A false AsyncStatus means the task itself failed. Its error message is shown, or the
        // default text if that message is empty.
        if (!b.getBoolean("AsyncStatus")) {
            finishFailure(isEmpty(errMsg) ? context.getString(R.string.err_SentFormDataAtt_default) : errMsg);
            return;
        }

        InfoSentFormDataAtt resultInfo = InfoSentFormDataAtt.convStringToItem(b.getString("AsyncData"));
        if (resultInfo == null) {
            finishFailure(context.getString(R.string.err_SentFormDataAtt_default));
        } else if ("-2".equalsIgnoreCase(resultInfo.getStatus())) {
            requestLogin();
        } else if (!"0".equalsIgnoreCase(resultInfo.getStatus())) {
            finishFailure(isEmpty(resultInfo.getMsg()) ? context.getString(R.string.err_SentFormDataAtt_default) : resultInfo.getMsg());
        } else if (fileID.equalsIgnoreCase(resultInfo.getFileID())) {
            AppUtility.baseDBHelper.markAttachUploaded(fileID);
            releaseOnline("");
            continueAfterCallback();
        } else {
            ItemAppStatus resultItemStatus = AppUtility.dataprocess.replaceAttachImageId(formKey, "Y", fileID, resultInfo.getFileID());
            if ("0".equalsIgnoreCase(resultItemStatus.getStatus())) {
                releaseOnline("");
                continueAfterCallback();
            } else {
                finishFailure(isEmpty(resultItemStatus.getMsg()) ? context.getString(R.string.err_SentFormDataAtt_default) : resultItemStatus.getMsg());
            }
        }
    }

    private void handleFileResult(Bundle b) {
        String errMsg = b.getString("AsyncErrMsg");
        String fileID = b.getString("AsyncFileID");
        ItemAppFormKey formKey = ItemAppFormKey.convStringToItem(b.getString("AsyncFormKey "));

        if (!b.getBoolean("AsyncStatus")) {
            finishFailure(isEmpty(errMsg) ? context.getString(R.string.err_UploadAttachment_default) : errMsg);
            return;
        }

        InfoUploadAttachment resultInfo = InfoUploadAttachment.convStringToItem(b.getString("AsyncData"));
        if (resultInfo == null) {
            finishFailure(context.getString(R.string.err_UploadAttachment_default));
        } else if ("-2".equalsIgnoreCase(resultInfo.getStatus())) {
            requestLogin();
        } else if (!"0".equalsIgnoreCase(resultInfo.getStatus())) {
            finishFailure(isEmpty(resultInfo.getMsg()) ? context.getString(R.string.err_UploadAttachment_default) : resultInfo.getMsg());
        } else if (fileID.equalsIgnoreCase(resultInfo.getFileID())) {
            AppUtility.baseDBHelper.markAttachFileUploaded(fileID);
            releaseOnline("");
            continueAfterCallback();
        } else {
            ItemAppStatus resultItemStatus = AppUtility.dataprocess.replaceAttachFileId(formKey, "Y", fileID, resultInfo.getFileID());
            if ("0".equalsIgnoreCase(resultItemStatus.getStatus())) {
                releaseOnline("");
                continueAfterCallback();
            } else {
                finishFailure(isEmpty(resultItemStatus.getMsg()) ? context.getString(R.string.err_UploadAttachment_default) : resultItemStatus.getMsg());
            }
        }
    }

    private void handleMainResult(Bundle b) {
        String errMsg = b.getString("AsyncErrMsg");
        if (!b.getBoolean("AsyncStatus")) {
            finishFailure(isEmpty(errMsg) ? context.getString(R.string.err_SendFormResult_default) : errMsg);
            return;
        }

        InfoSendFormData resultInfo = InfoSendFormData.convStringToItem(b.getString("AsyncData"));
        if (resultInfo == null) {
            finishFailure(context.getString(R.string.err_SendFormResult_default));
        } else if ("-2".equalsIgnoreCase(resultInfo.getStatus())) {
            requestLogin();
        } else if (!"0".equalsIgnoreCase(resultInfo.getStatus())) {
            finishFailure(isEmpty(resultInfo.getMsg()) ? context.getString(R.string.err_SendFormResult_default) : resultInfo.getMsg());
        } else {
            // The claim is released before the database updates. A reply id starting with "X" is
            // not stored on the form.
            releaseOnline("");
            AppUtility.baseDBHelper.markJobFormUploaded(jobSn, formId);
            if (!resultInfo.getReply_id().startsWith("X")) {
                AppUtility.baseDBHelper.updateJobFormReply(jobSn, formId, resultInfo.getReply_id());
            }
            // Cleared before the callback, so the callback can start another send straight away.
            inFlight = false;
            callback.onSendSuccess(jobSn, formId);
        }
    }

    private void continueAfterCallback() {
        // Cleared first because sendNext may start the next task, which sets it again.
        inFlight = false;
        sendNext();
    }

    private void finishFailure(String message) {
        // The failure message doubles as the release reason, and the failure is also written to
        // the app log with the job and form ids.
        releaseOnline(message);
        inFlight = false;
        AppUtility.setItemAppLog("指定表單即時上傳失敗: " + jobSn + "/" + formId, message);
        callback.onSendFailure(jobSn, formId, message);
    }

    private void requestLogin() {
        // jobSn and formId are kept, so retryAfterLogin can resume. Attachments already marked
        // uploaded are not sent again.
        releaseOnline("token_expired");
        inFlight = false;
        callback.onTokenExpired();
    }

    private ItemAppFormKey buildFormKey() {
        ItemAppFormKey key = new ItemAppFormKey();
        key.setJob_sn(jobSn);
        key.setForm_id(formId);
        // The form serial is set to the job serial, matching the values passed to the coordinator
        // and getAttachFiles.
        key.setForm_sn(jobSn);
        key.setTrace_sn("");
        key.setJob_pi_list_sn("");
        key.setReply_user_id("");
        return key;
    }

    private void releaseOnline(String reason) {
        if (!isEmpty(inFlightChannel)) {
            formSendCoordinator.releaseOnline(
                    reason,
                    inFlightChannel,
                    "Y",
                    jobSn,
                    formId,
                    jobSn,
                    "",
                    "",
                    inFlightFileId,
                    "immediate_job_form_callback");
            inFlightChannel = "";
            inFlightFileId = "";
        }
    }

    /**
     * On refusal this reports failure itself, and callers must return without starting a task. On
     * success the claim is remembered for releaseOnline.
     */
    private boolean tryAcquireOnline(String channel, String fileId, String reason) {
        if (!formSendCoordinator.tryAcquireOnline(
                channel,
                "Y",
                jobSn,
                formId,
                jobSn,
                "",
                "",
                fileId,
                reason)) {
            finishFailure(context.getString(R.string.err_SendFormResult_default));
            return false;
        }
        inFlightChannel = channel;
        inFlightFileId = fileId;
        return true;
    }

    private boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Does nothing until start has set both ids. It does not check inFlight.
     */
    public void retryAfterLogin() {
        if (!isEmpty(jobSn) && !isEmpty(formId)) {
            sendNext();
        }
    }
}
