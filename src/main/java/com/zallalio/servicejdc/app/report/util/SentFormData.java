/*
 * Sends stored forms to the server, driven by a shared repeating timer, and reports back through
 * the caller's Handler. On each timer tick with no round open, the code opens a round and posts
 * MSG_WHAT_SENDJOB if a mobile or Wi-Fi link is up. Without a link it posts a network notice and a
 * finish message. Each call to sentNormalFormData starts at most one step, in a fixed order: the
 * first unsent image, else the first unsent attachment file, else the form's main record. The
 * shared FormSendCoordinator guards each step. Progress and results go back as Handler messages,
 * and stopTimerTask closes the round using static flags that every instance shares.
 */
package com.zallalio.servicejdc.app.report.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.param.ParamSendFormData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.RepeatingTimer;
import com.zallalio.servicejdc.app.utilities.RelationCustUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class SentFormData {
    // declare variable
    private static RepeatingTimer timer_process;
    private Context mContext;
    private Handler msgHandler;
    /**
     * Running progress percentage that sendPercentMessage adds to. Only stopTimer and
     * stopTimerTask reset it to 0, so it carries over from call to call within a round.
     */
    private int file_process_percent = 0;
    /**
     * Factory for the send tasks; the image, file and main-record tasks are all created from it.
     */
    private AppAsyncTask appAsyncTimerTask;
    private AppAsyncTask.ProcSentAttFileTask sentFormDataAttTask_normal;
    private AppAsyncTask.ProcSentAttFileTask sentJobReportAtt2Task;
    /**
     * When true, sendFormsMainData sends the form's reply id; otherwise the reply id is sent
     * empty.
     */
    private final boolean isSendFormModify;
    public static final String TAG = "SentFormData";
    /**
     * Static round flags shared by every instance: isAllFilesUpload, isFormSend and isSendFormErr
     * together decide in stopTimerTask whether a round may end and with which message.
     */
    private static boolean isAllFilesUpload;
    private static boolean isFormSend;
    private static boolean isSendFormErr;
    /**
     * Bundle keys of the MSG_LOADING_MSG_PERCENTAGE message built in sendPercentMessage.
     */
    public static final String BUNDLE_LOADING_FILENAME = "BUNDLE_LOADING_FILENAME";
    public static final String BUNDLE_LOADING_PROCESSED_FILE_COUNT = "BUNDLE_LOADING_PROCESSED_FILE_COUNT";
    public static final String BUNDLE_LOADING_PROCESSED_FILE_PERCENTAGE = "BUNDLE_LOADING_PROCESSED_FILE_PERCENTAGE";
    public static final String BUNDLE_LOADING_TOTAL_FILE_COUNT = "BUNDLE_LOADING_TOTAL_FILE_COUNT";
    /**
     * Message codes posted as Message.what to the caller's Handler.
     */
    public static final int MSG_LOADING_START = 2009;
    public static final int MSG_WHAT_WAIT = 2010;
    public static final int MSG_WHAT_FINISH = 2011;
    public static final int MSG_PLS_ENABLE_NETWORK = 2012;
    public static final int MSG_WHAT_SENDJOB = 2013;
    public static final int MSG_LOADING_MSG_PERCENTAGE = 2018;
    public static final int MSG_SENT_FORM_ERROR = 2019;
    public static final int MSG_FORM_TYPE_ERROR = 2020;
    public static final int MSG_SENT_IMG_ERROR = 2021;
    public static final int MSG_SENT_FILE_ERROR = 2022;
    public static final int MSG_LOADING_FINISH = 2999;
    /**
     * Shared gate. Each send step first calls tryAcquireOnline and skips the step when it returns
     * false. releaseOnline and clearOnlineInFlight undo holds when a local file is missing and
     * when a round ends.
     */
    private final FormSendCoordinator formSendCoordinator = FormSendCoordinator.SHARED;


    /********************************************************************************
     * type define
     ********************************************************************************/

    /**
     * define process type
     */
    public enum emProcType {
        /**
         * Only image and file change the percentage in sendPercentMessage; form_data and none
         * leave it as it is.
         */
        image, file, form_data, none
    }

    /********************************************************************************
     * method
     ********************************************************************************/

    /**
     * 建構子
     */
    public SentFormData(Context context, Handler msgHandler, AppAsyncTask appAsyncTimerTask, boolean isSendFormModify) {
        // Only stores its arguments; no timer is created until startTimer is called.
        this.mContext = context;
        this.msgHandler = msgHandler;
        this.appAsyncTimerTask = appAsyncTimerTask;
        this.isSendFormModify = isSendFormModify;

    }

    /**
     * 取得任務客戶代號
     *
     * @param sJobSn
     * @return String
     */
    private String getTaskCustCode(String sJobSn) {
        // Returns an empty string when the job serial is empty or no job record is found;
        // otherwise returns the job's cust_code passed through getPrefixBeforeUnderscore.
        if (!AppUtility.isEmptyString(sJobSn)) {
            ItemJobsInfo itemJobsInfo = AppUtility.baseDBHelper.getJobInfo(sJobSn);
            if (itemJobsInfo != null) {
                return RelationCustUtility.getPrefixBeforeUnderscore(itemJobsInfo.getCust_code()); // 任務客戶代號
            }
        }
        return "";
    }

    /**
     * 送出表單主檔資料
     *
     * @param itemFormData
     */
    private void sendFormsMainData(ItemFormData itemFormData) {
        //進入：開始傳送表單出去（一筆）
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "[Test] sendFormsMainData=" + itemFormData.getForm_id());
        // Returns without posting any message when the coordinator does not grant the main-record
        // slot, so the record is left for a later call.
        if (!formSendCoordinator.tryAcquireOnline("online_main", "N", itemFormData.getJob_sn(), itemFormData.getForm_id(),
                itemFormData.getForm_sn(), itemFormData.getReply_code(), "", "", "online_form_main_send")) {
            return;
        }

        int bpm_flow_id = itemFormData.getBpm_flow_id();
        // Only forms with bpm_flow_id -1 are sent; any other value posts MSG_FORM_TYPE_ERROR
        // instead.
        if (bpm_flow_id == -1) {
            // Set before the send task runs, so a following stopTimerTask can end the round once
            // isFormSend has been cleared.
            isAllFilesUpload = true;
            AsyncTask sendFormResult = appAsyncTimerTask.createSendFormResultTask(AppAsyncTask.emProcessDialogType.none);
            String sFormValueJsonData = ItemJobFormValue.convListToString(itemFormData.getApp_value());
            String sJobSn = itemFormData.getJob_sn();
            // The form serial doubles as the reply code in the request.
            String sReplyCode = itemFormData.getForm_sn();
            ItemAppFormKey key = new ItemAppFormKey();
            key.setForm_id(itemFormData.getForm_id());
            key.setForm_sn(itemFormData.getForm_sn());
            key.setReply_user_id(itemFormData.getReply_user_id());
            key.setJob_sn(itemFormData.getJob_sn());
            // The stored modify time sent with the request is looked up by form id alone.
            String sFormModifyDttm = AppUtility.baseDBHelper.getFormModifyDttm(key.getForm_id());
            // 是否為修改表單？[Start]
            String sReply_id = isSendFormModify ? itemFormData.getReply_id() : "";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sReply_id = " + sReply_id);
            // 是否為修改表單？[End]

            //真正發送出去的地方
            ParamSendFormData param = new ParamSendFormData();
            param.setReply_code(sReplyCode);
            param.setJob_sn(sJobSn);
            param.setForm_id(itemFormData.getForm_id());
            param.setData(sFormValueJsonData);
            param.setForm_modify_dttm(sFormModifyDttm);
            param.setReply_id(sReply_id);
            param.setJob_pi_list_sn("");

            String sIs_Specified = "N";
            param.setIs_specified(sIs_Specified);
            // The relation customer code is resolved from the form definition, its entered and
            // default values, the code stored on the form, and the task's customer code; the last
            // argument tells whether the form belongs to a job.
            String resolvedRelationCustCode = RelationCustUtility.resolveRelationCustCode(
                    AppUtility.baseDBHelper.getDynamicForm(itemFormData.getForm_id(), false),
                    itemFormData.getApp_value(),
                    itemFormData.getDefault_value(),
                    itemFormData.getRelation_custcode(),
                    getTaskCustCode(itemFormData.getJob_sn()),
                    !AppUtility.isEmptyString(itemFormData.getJob_sn())
            );
            param.setRelation_custcode(resolvedRelationCustCode);
            param.setJob_assign_report("N");
            param.setTrace_sn("");

            // AsyncTask.execute runs the request in the background, so this method returns before
            // the server answers.
            sendFormResult.execute(new ParamSendFormData[]{param});

        } else {
            sendMessage(MSG_FORM_TYPE_ERROR);
        }
    }

    /**
     * 傳送訊息
     *
     * @param i
     */
    private void sendMessage(int i) {
        sendMessage(i, null);
    }

    private void sendMessage(int i, Bundle bundle) {

        // Each call builds a new Message; the bundle is attached only when one is given.
        Message msg = new Message();
        if (bundle != null) {
            msg.setData(bundle);
        }
        msg.what = i;
        msgHandler.sendMessage(msg);
    }

    /**
     * Posts MSG_LOADING_MSG_PERCENTAGE with the total count, processed count and percentage. When
     * both images and files are pending, each kind counts for half, so iContinue becomes 2. An
     * image adds its share of the form's total attachment size: a 200-unit image out of 1000, with
     * both kinds present, adds 200*100/1000/2 = 10. A file adds iCount*100/iAppFileSize/iContinue;
     * for example, the first of 4 files alone adds 25.
     */
    private void sendPercentMessage(ItemAppFormKey itemAppFormKey, int iFormAttachSize, int iAppFileSize
            , emProcType processType, int iCount, float fileSize) {

        // 加起來的總數
        int iTotal = iFormAttachSize + iAppFileSize;
        int iProcessAmount = iCount;

        int iContinue = 1; //百分比要除以的數字，圖片與檔案一起傳送時各佔50%
        if (iFormAttachSize > 0 && iAppFileSize > 0) {//都不等於0的話，50%改為2
            iContinue = 2;
        }

        int iCountTemp = 0;
        // 預設為false
        boolean isEnd = false;
        // 預設為0
        int fileTotalSize = 0;
        switch (processType) {
            case image:
                // The divisor is the total attachment size read from the database for this form
                // key, not the number of images.
                fileTotalSize = AppUtility.baseDBHelper.getFormAttachSize(itemAppFormKey);
                TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "[Test] filesTotalSize: " + fileTotalSize);

                iCountTemp = (int) ((fileSize * 100) / fileTotalSize / iContinue);
                file_process_percent += iCountTemp;
                // Reaching the last item of its kind marks the end of that kind.
                if (iFormAttachSize == iCount) {
                    isEnd = true;
                }
                break;
            case file:
                iCountTemp = (int) (iCount * 100f / iAppFileSize / iContinue);
                file_process_percent += iCountTemp;
                if (iAppFileSize == iCount) {
                    isEnd = true;
                }
                break;
            case form_data:
                break;
            case none:
                break;
        }

        // At the end of a single kind the percentage jumps to 100. With both kinds it does so only
        // if more than half is already counted: 60 becomes 100, but 40 stays 40.
        if (isEnd) {
            if (iContinue == 1) {
                file_process_percent = 100;
            } else {
                if (iContinue == 2 && file_process_percent > 50) {
                    file_process_percent = 100;
                }
            }
        }
        if (file_process_percent == 100) {
            iProcessAmount = iTotal;
        } else {
            // Past the halfway mark with both kinds, the processed count adds the whole size of
            // the other kind to this kind's index, so the 2nd image with 3 files reports 5.
            if (iContinue != 1 && file_process_percent >= 50) {
                switch (processType) {
                    case image:
                        iProcessAmount = iAppFileSize + iCount;
                        break;
                    case file:
                        iProcessAmount = iFormAttachSize + iCount;
                        break;
                    case form_data:
                        iProcessAmount = 0;
                        break;
                    case none:
                        iProcessAmount = 0;
                        break;
                }
            }
        }

        Bundle data = new Bundle();
        data.putString(BUNDLE_LOADING_FILENAME, "");
        data.putInt(BUNDLE_LOADING_TOTAL_FILE_COUNT, iTotal);//總數量
        data.putInt(BUNDLE_LOADING_PROCESSED_FILE_COUNT, iProcessAmount);//現在數量
        data.putInt(BUNDLE_LOADING_PROCESSED_FILE_PERCENTAGE, file_process_percent);//百分比

        sendMessage(MSG_LOADING_MSG_PERCENTAGE, data);

    }

    /**
     * Written through the class name because the flags are static, so every instance sees the
     * change.
     */
    public void setIsFormSend(boolean isFormSend) {
        SentFormData.isFormSend = isFormSend;
    }

    public void setIsSendFormErr(boolean isSendFormErr) {
        SentFormData.isSendFormErr = isSendFormErr;
    }

    /**
     * 開始計時器
     */
    public void startTimer() {
        // Creates and starts a timer when none exists or the existing one is not running. A
        // running timer that is not enabled is rebuilt; a running, enabled timer is left alone.
        if (timer_process == null) {
            setTimerTask(mContext);
            timer_process.start();
        } else {
            if (timer_process.isRunning()) {
                if (!timer_process.getEnabled()) {
                    stopTimer();
                    setTimerTask(mContext);
                    timer_process.start();
                }
            } else {
                setTimerTask(mContext);
                timer_process.start();
            }
        }
    }

    /**
     * 設定執行起迄與時間週期
     *
     * @param context
     */
    private void setTimerTask(final Context context) {
        // Each tick starts a round only if the previous round has been closed.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "TimerTask.IsRunTask=" + timer_process.getEnabled());
                // The enabled flag marks a round in progress: a tick does nothing while it is set,
                // and only stopTimerTask or stopTimer clears it.
                if (timer_process != null && !timer_process.getEnabled()) {
                    // Set first, so later ticks skip until the round is closed.
                    timer_process.setEnabled(true);
                    sendMessage(MSG_LOADING_START);
                    // With a link, the flags are reset for a fresh round and MSG_WHAT_SENDJOB asks
                    // the Handler to start sending.
                    if (McpUtility.chk3G_WifiIsConnect(context)) {
                        setIsFormSend(true);
                        isAllFilesUpload = false;
                        setIsSendFormErr(false);
                        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setTimerTask().isFormSend=" + isFormSend);
                        sendMessage(MSG_WHAT_SENDJOB);
                    } else {
                        // Without a link, the flags mark the round as failed with nothing pending,
                        // and the Handler gets the network notice followed by MSG_LOADING_FINISH.
                        setIsFormSend(false);
                        isAllFilesUpload = true;
                        setIsSendFormErr(true);
                        sendMessage(MSG_PLS_ENABLE_NETWORK);//{通知}目前無網路，請保持開啟3G/WIFI網路連線功能
                        sendMessage(MSG_LOADING_FINISH);
                    }
                }
            }
        };

        // A new timer replaces the static reference each time this runs, so any earlier timer must
        // already be stopped by the caller.
        timer_process = new RepeatingTimer(mContext, task, 600000L, -1L);//每10分鐘執行一次
    }

    /**
     * 送出表單（不限定新增的圖片與檔案）
     */
    public void sentNormalFormData(ItemFormData itemFormData) {
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentNormalFormData()");
        // Passes no filter maps and isAddForm false, so every unsent image and file of the form is
        // considered.
        sentNormalFormData(itemFormData, null, null, false);
    }

    /**
     * 送表單：先逐筆上傳圖片與附件檔案，全部上傳完畢後才送出主檔
     *
     * @param itemFormData
     */
    public void sentNormalFormData(ItemFormData itemFormData, Map<String, ItemFormAttach> mapFormAttachAdd, Map<String, ItemAppFile> mapAppFileAdd, boolean isAddForm) {
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentNormalFormData()");
        if (mapFormAttachAdd != null) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentNormalFormData().mapFormAttachAdd.size(" + mapFormAttachAdd.size() + ") = " + ItemFormAttach.convMapToString((HashMap<String, ItemFormAttach>) mapFormAttachAdd));
        }

        //SentForm排程有執行，當前是等待狀態，直接跳出
        if (timer_process != null && !timer_process.isRunning()) {
            // A timer that exists but is not running, such as one stopped by stopTimerTask, gets
            // MSG_WHAT_WAIT and nothing is sent. With no timer at all, sending goes ahead.
            sendMessage(MSG_WHAT_WAIT);
            return;
        }

        //圖檔或檔案傳送錯誤，直接結束所有表單傳送
        if (isSendFormErr) {
            // sentFormError has stopTimerTask post MSG_SENT_FORM_ERROR and then clears the flag,
            // so this form is not sent in this call.
            sentFormError();
            return;
        }

        // Stays true only while every earlier stage found nothing left to upload; it gates both
        // the file stage and the main record.
        boolean isOneByOne = true;//是否要一筆一筆送
        if (itemFormData == null) {
            // A null form means nothing is left to send, so the Handler gets MSG_WHAT_FINISH.
            sendMessage(MSG_WHAT_FINISH);
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sendNormalFormData.isFormSend=" + isFormSend);
            return;
        }
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sendNormalFormData.getForm_id=" + itemFormData.getForm_id());
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sendNormalFormData.getForm_sn=" + itemFormData.getForm_sn());
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sendNormalFormData.getReply_user_id=" + itemFormData.getReply_user_id());

        String sActionType = "";
        // The same key selects the form's attachments and files and, as JSON, goes with each
        // upload.
        ItemAppFormKey param = new ItemAppFormKey();
        param.setForm_id(itemFormData.getForm_id());
        param.setForm_sn(itemFormData.getForm_sn());
        param.setReply_user_id(itemFormData.getReply_user_id());
        param.setJob_sn(itemFormData.getJob_sn());

        /********************************************************************************
         * 圖片
         ********************************************************************************/
        boolean bIsImgUpload = true;  //是否所有圖片都已上傳
        List<ItemFormAttach> lstItemFormAttach = AppUtility.baseDBHelper.getFormAttachList(param);
        // For a newly added form, only attachments whose file id is a key of mapFormAttachAdd are
        // kept. A null or empty map leaves none, so no image is sent.
        if (isAddForm) {
            List<ItemFormAttach> tempLstItemFormAttach = new ArrayList<>();
            if (mapFormAttachAdd != null && mapFormAttachAdd.size() > 0) {
                for (ItemFormAttach item : lstItemFormAttach) {
                    if (mapFormAttachAdd.containsKey(item.getFile_id())) {
                        tempLstItemFormAttach.add(item);
                    }
                }
            }
            lstItemFormAttach = tempLstItemFormAttach;
        }

        String jsonFormKey = ItemAppFormKey.convItemToString(param);//把附加KEY塞進去，等一下多檔要接收使用
        if (lstItemFormAttach != null && lstItemFormAttach.size() != 0) {
            // Images already uploaded are skipped, and the loop handles only the first image with
            // app_is_upload N before it breaks.
            for (int i = 0; i < lstItemFormAttach.size(); i++) {
                sActionType = AppConfig.ImgActionType.img_dynamic_report.name();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemFormAttach.get(" + i + ") : " + lstItemFormAttach.get(i).getApp_is_upload());

                if (lstItemFormAttach.get(i).getApp_is_upload().equalsIgnoreCase("N")) {
                    // If the coordinator refuses, nothing is sent in this call, but the form still
                    // counts as not ready.
                    if (formSendCoordinator.tryAcquireOnline("online_img", "N", param.getJob_sn(), param.getForm_id(),
                            param.getForm_sn(), "", "", lstItemFormAttach.get(i).getFile_id(), "online_form_img_send")) {//繼續往下走
                        ImageFileUtility imgFile = new ImageFileUtility(mContext, sActionType, param.getForm_id());
                        // The list index is passed to the task as its progress counter.
                        String procCount = String.valueOf(i);
                        String sImgFilePath = imgFile.getBigPhotoPath() + "/" + lstItemFormAttach.get(i).getAtt_path();
                        if (ImageFileUtility.fileExists(sImgFilePath)) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "(True) imgFile.isFileExist(" + sImgFilePath + ") = " + ImageFileUtility.fileExists(sImgFilePath));
                            if (mapAppFileAdd == null) {
                                // Without mapAppFileAdd the files count as zero; otherwise the
                                // map's size, not the filtered file list, is used as the file
                                // count.
                                sendPercentMessage(param, lstItemFormAttach.size(), 0
                                        , emProcType.image, i + 1, lstItemFormAttach.get(i).getApp_imagesize());
                            } else {
                                sendPercentMessage(param, lstItemFormAttach.size(), mapAppFileAdd.size()
                                        , emProcType.image, i + 1, lstItemFormAttach.get(i).getApp_imagesize());
                            }

                            //傳送圖片
                            sentFormDataAttTask_normal = appAsyncTimerTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt);
                            sentFormDataAttTask_normal.execute(procCount, sImgFilePath, jsonFormKey, lstItemFormAttach.get(i).getFile_id(), "N", AppUtility.emUploadSrc.NormalForm.getCode());
                        } else {
                            //圖片檔找不到
                            formSendCoordinator.releaseOnline("local_image_missing", "online_img", "N", param.getJob_sn(),
                                    param.getForm_id(), param.getForm_sn(), "", "", lstItemFormAttach.get(i).getFile_id(), "online_form_img_cb");
                            sendMessage(MSG_SENT_IMG_ERROR);
                        }
                    }
                    bIsImgUpload = false;  //沒全部圖片上傳完畢，不啟動下一筆主檔資料
                    break;
                }
            }
        }
        isOneByOne = bIsImgUpload;

        /********************************************************************************
         * 附件檔案
         ********************************************************************************/
        boolean bIsFileUpload = true;//是否任務附加檔案都已上傳
        // The file stage is skipped while any image is still pending.
        if (isOneByOne) {
            //檔案
            List<ItemAppFile> lstItemAppFile = AppUtility.baseDBHelper.getAttachFiles(param.getJob_sn(), "", param.getForm_id(), param.getForm_sn());
            // Same filtering as for images: with a null or empty mapAppFileAdd, a newly added form
            // keeps no files.
            if (isAddForm) {
                List<ItemAppFile> tempLstItemAppFile = new ArrayList<>();
                if (mapAppFileAdd != null && mapAppFileAdd.size() > 0) {
                    for (ItemAppFile item : lstItemAppFile) {
                        if (mapAppFileAdd.containsKey(item.getFile_id())) {
                            tempLstItemAppFile.add(item);
                        }
                    }
                }
                lstItemAppFile = tempLstItemAppFile;
            }

            if (lstItemAppFile != null && lstItemAppFile.size() != 0) {
                for (int i = 0; i < lstItemAppFile.size(); i++) {
                    // As with images, only the first unsent file is handled per call.
                    if (lstItemAppFile.get(i).getApp_is_upload().equalsIgnoreCase("N")) {
                        if (formSendCoordinator.tryAcquireOnline("online_file", "N", param.getJob_sn(), param.getForm_id(),
                                param.getForm_sn(), "", "", lstItemAppFile.get(i).getFile_id(), "online_form_file_send")) {//繼續往下走
                            //進入：傳送附件檔案（一筆）
                            ImageFileUtility imgFile = new ImageFileUtility(mContext, AppConfig.ImgActionType.img_dynamic_report.name(), param.getForm_id());
                            String procCount = String.valueOf(i);
                            String sFileFullName = imgFile.getFormAttachFilePath(lstItemAppFile.get(i).getFile_id());
                            if (ImageFileUtility.fileExists(sFileFullName)) {
                                // This is reached only when no image is pending, yet the image
                                // list's size is still passed, so a form with images keeps the
                                // half-and-half split.
                                if (lstItemFormAttach == null) {
                                    sendPercentMessage(param, 0, lstItemAppFile.size()
                                            , emProcType.file, i + 1, 0);
                                } else {
                                    sendPercentMessage(param, lstItemFormAttach.size(), lstItemAppFile.size()
                                            , emProcType.file, i + 1, 0);
                                }
                                //傳送檔案
                                sentJobReportAtt2Task = appAsyncTimerTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment);
                                if (AppUtility.isEmptyString(lstItemAppFile.get(i).getFile_job_sn())) {//一般表單 無 file_job_sn
                                    sentJobReportAtt2Task.execute(procCount, ItemAppFile.convItemToString(lstItemAppFile.get(i)), jsonFormKey
                                            , AppUtility.emSendFileActionType.NormalForm.getCode(), AppUtility.emUploadSrc.NormalForm.getCode());
                                } else {//工作表單 有 file_job_sn
                                    sentJobReportAtt2Task.execute(procCount, ItemAppFile.convItemToString(lstItemAppFile.get(i)), jsonFormKey
                                            , AppUtility.emSendFileActionType.JobOptionForm.getCode(), AppUtility.emUploadSrc.NormalForm.getCode());
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "[Test] sent file: " + sFileFullName);

                            } else {
                                //檔案找不到
                                formSendCoordinator.releaseOnline("local_file_missing", "online_file", "N", param.getJob_sn(),
                                        param.getForm_id(), param.getForm_sn(), "", "", lstItemAppFile.get(i).getFile_id(), "online_form_file_cb");
                                sendMessage(MSG_SENT_FILE_ERROR);
                            }
                        }
                        bIsFileUpload = false;  //沒有全部檔案上傳完成
                        break;
                    }
                }
            }
            isOneByOne = bIsFileUpload;
        }

        //無檔案可傳
        if (isOneByOne) {
            // The main record goes out only after every image and file in scope shows as uploaded.
            sendFormsMainData(itemFormData);
        }
    }

    /**
     * 表單傳送錯誤時，重設狀態並停止計時任務
     */
    private void sentFormError() {
        // isFormSend is cleared before stopTimerTask runs, so its check can pass on the error flag;
        // the error flag is cleared after it, once the round has ended with MSG_SENT_FORM_ERROR.
        if (isSendFormErr) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormError().stopTimerTask()");
            isFormSend = false;
            stopTimerTask();
            isSendFormErr = false;
        }
    }

    /**
     * 停止計時器
     */
    public void stopTimer() {
        // Full teardown: resets the percentage and the send flag, clears every in-flight hold, and
        // drops the static timer so startTimer builds a new one.
        if (timer_process != null) {
            file_process_percent = 0;
            setIsFormSend(false);
            formSendCoordinator.clearOnlineInFlight("stop_timer", "SentFormData.stopTimer");
            timer_process.setEnabled(false);
            timer_process.stop();
            timer_process = null;
        }
    }

    public void stopTimerTask() {
        // Ends a round only when a timer exists, no send is marked as in progress, and either all
        // files are uploaded or an error occurred; otherwise it does nothing.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "stopTimerTask.isFormSend=" + isFormSend);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "stopTimerTask.timer_process=" + timer_process);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "stopTimerTask.isAllFilesUpload=" + isAllFilesUpload);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "stopTimerTask.isSendFormErr=" + isSendFormErr);
        if (timer_process != null && (isAllFilesUpload || isSendFormErr) && !isFormSend) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "stopTimerTask...");
            file_process_percent = 0;
            // The error flag takes precedence: an error posts MSG_SENT_FORM_ERROR, otherwise
            // MSG_LOADING_FINISH is posted.
            if (isSendFormErr) {
                sendMessage(MSG_SENT_FORM_ERROR);
            } else {
                sendMessage(MSG_LOADING_FINISH);
            }
            formSendCoordinator.clearOnlineInFlight("round_end", "SentFormData.stopTimerTask");
            // The timer is stopped but kept, so sentNormalFormData answers MSG_WHAT_WAIT and the
            // next startTimer call rebuilds it.
            timer_process.setEnabled(false);
            timer_process.stop();
        }
    }

}
