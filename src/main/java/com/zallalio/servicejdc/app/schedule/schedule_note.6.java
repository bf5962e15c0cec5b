package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppJobMsg;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import app.dialog.FileTransferViewManager;
import java.util.ArrayList;
import java.util.List;

public class schedule_note extends AppBaseActivity {

    private Context mContext;
    private boolean blnHaveForm;
    private ImageView ivAid;
    private ImageView ivContentMust;
    private ImageView ivImageView01;
    private List<ItemAid> lstItemAidFavorite = null;
    private ImageView ivAddImg;
    private TextView tvContentTitle;
    private EditText edtContent;
    private Button btnSend;
    boolean isCanAttachFile = true;
    private AlertDialogHelper alertDialogHelper;
    private AppAsyncTask.ProcSentAttFileTask sentJobReportAttTask;
    private AppAsyncTask appAsyncTask;
    private ImageView ivFavorite;
    private AttachmentFileStore imageFileUtility, imageFileUtility_attachfile;
    private FileTransferViewManager mFileViewObject;

    private EditText edtProcStatus;
    private ImageView ivLocation;
    private TextView tvLocation;
    private TextView tvAlertNotice;
    private TextView tvLatLng;
    private TextView tvStatus;
    private TextView tvPiLoc;

    private List<ItemTraceNoteAtt> lstAttInfo;
    private List<ItemTraceNoteAtt> lstWaitSend_img;
    private List<ItemAppFile> lstWaitSend_file;
    private AppAsyncTask.SendJobMsgByManagerTask sendJobMsgByManagerTask;
    private ItemTraceNote itemTraceNote;

    private HorizontalScrollView hsvFavorite;

    private RelativeLayout rlStatus; // 狀態區
    private RelativeLayout rlProcStatus; // 狀態區
    private RelativeLayout rlStep;
    private RelativeLayout rlPiLoc;
    private LinearLayout llLocation_container; // 位置
    private LinearLayout llLocation;
    private LinearLayout llFavorite_container; // 常用字容器
    private LinearLayout llFavorite;
    private LinearLayout llAtt;
    private LinearLayout llAttList;
    private LinearLayout llAttach;
    private boolean isClear = false;
    private TextView tvFavoriteIsEmpty;
    private TextView tvContentCount;
    private long lngLongClickTimeStart = 0;
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>(); //檔案
    boolean isProcStatusRequied = false;
    private boolean isPiReportBack = false;
    private boolean isPiStatusReport = false;
    private ItemTraceNote.NoteType nowNoteType = ItemTraceNote.NoteType.JobReport;
    private int iMaxLen_edtContent = 500;
    private int iMax_att_length = 0;
    private NowActionStatus nowActionStatus = NowActionStatus.none;
    /**
     * Uploads one pending item per call, images first, then files, and the message itself only
     * when both queues are empty. Each call sets nowActionStatus so the result handler knows which
     * step finished; the queues must be shrunk elsewhere before the next call, or the same head
     * item is sent again.
     */
    private void sendJobMsg_online() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShowLoading()) {
                    showLoading(mContext, AppBaseActivity.LoadingMessage.msgUploadWaiting,false,null);
                }
                // Progress text only appears when a total attachment count has been set; with
                // iMax_att_length at 0 the plain loading message stays.
                if(iMax_att_length > 0) {
                    String sMsg_pro = "";
                    int iAtt = (lstWaitSend_img!=null ? lstWaitSend_img.size():0)  + (lstWaitSend_file!=null? lstWaitSend_file.size():0) ;
                    // The counter shows the item about to be sent, counted from the total. With 5
                    // attachments and 3 still waiting this reads "(3/5)"; on the last one, with 1
                    // waiting, it reads "(5/5)".
                    sMsg_pro = "  (" + (iMax_att_length-iAtt+1) +"/"+ iMax_att_length + ")" ;
                    if(iAtt >0) changeLoadingMsg(LoadingMessage.msgUploadWaiting, sMsg_pro);
                    else       changeLoadingMsg(LoadingMessage.msgUploadWaiting , "") ;
                }
            }
        });
        // The UI runnable above is only posted, so the upload decision below runs on the calling
        // thread without waiting for the loading message to change.
        if (lstWaitSend_img != null  && lstWaitSend_img.size() > 0) {
            nowActionStatus = NowActionStatus.sendImage;
            // Only the head of the queue is read here; removing it is left to whoever handles the
            // task result.
            ItemTraceNoteAtt itemTraceNoteAtt = lstWaitSend_img.get(0);
            String sPath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
            // A missing image file stops the whole send chain. The loading is cleared and an error
            // is shown, and the remaining images, files and the message are not sent.
            if (AttachmentFileStore.fileExists(sPath)) {
                sentJobReportAttTask = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_SentJobReportAttTask);
                // The trace and job serials and the file id travel with the image, so
                // itemTraceNote must already be set before any image is queued.
                sentJobReportAttTask.execute("0", sPath, itemTraceNote.getTrace_sn(), itemTraceNote.getJob_sn(), itemTraceNoteAtt.getFile_id());
            } else {
                clearAllLoading();
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getString(R.string.err_msg_FileAttachNotExist) + "..", false, AlertDialogHelper.MessageType.alert);
            }
        } else if (lstWaitSend_file != null  && lstWaitSend_file.size() > 0) {
            nowActionStatus = NowActionStatus.sendFile;
            ItemAppFile itemAppFile = lstWaitSend_file.get(0);
            // The local path is built from the file id alone, so the file must have been stored
            // under that id beforehand.
            String sFilePath = imageFileUtility_attachfile.getJobAttachFilePath(itemAppFile.getFile_id());

            if (AttachmentFileStore.fileExists(sFilePath)) {
                sentJobReportAttTask = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment);
                // Unlike the image upload, the file item goes as a serialized string with an empty
                // third argument, and the action and source codes mark it as a job message upload.
                sentJobReportAttTask.execute("0",
                        ItemAppFile.convItemToString(itemAppFile),
                        "",
                        AppUtility.emSendFileActionType.JobMsg.getCode(),
                        AppUtility.emUploadSrc.Job.getCode());
            } else {
                clearAllLoading();
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getString(R.string.err_msg_FileAttachNotExist) + "..", false, AlertDialogHelper.MessageType.alert);
            }
        } else {
            // The message is reached only once both attachment queues are empty or null, so it is
            // always the final step.
            nowActionStatus = NowActionStatus.sendNote;
            // 送出最後一步，送出訊息內容
            ItemAppJobMsg itemAppJobMsg = new ItemAppJobMsg();
            itemAppJobMsg.setJob_sn(itemTraceNote.getJob_sn());
            itemAppJobMsg.setJob_msg(itemTraceNote.getNote_content());
            // Empty or null attachment lists are sent as an empty string rather than an empty JSON
            // array.
            if (itemTraceNote.getAttachment() != null && itemTraceNote.getAttachment().size() > 0)
                itemAppJobMsg.setAtt_img(ItemTraceNoteAtt.convListToSendJSONArray(itemTraceNote.getAttachment()).toString());
            else itemAppJobMsg.setAtt_img("");
            if (itemTraceNote.getAttachment2() != null && itemTraceNote.getAttachment2().size() > 0)
                itemAppJobMsg.setAtt_file(ItemAppFile.convListToSendJSONArray_ForAddJob(itemTraceNote.getAttachment2()).toString());
            else itemAppJobMsg.setAtt_file("");
            // Time and timezone are copied from the note's punch fields, so the message carries
            // the time the note was recorded rather than the time it was sent.
            itemAppJobMsg.setMsg_dttm(itemTraceNote.getPunch_dttm());
            itemAppJobMsg.setTrace_sn(itemTraceNote.getTrace_sn());
            itemAppJobMsg.setMsg_timezone(itemTraceNote.getPunch_timezone());
            sendJobMsgByManagerTask = appAsyncTask.createSendJobMsgByManagerTask(AppAsyncTask.emProcessDialogType.none);
            sendJobMsgByManagerTask.execute(itemAppJobMsg);
        }
    }


    /**
     * Rebuilds the favorite buttons from the database on every call. The old views are removed
     * first so repeated calls do not pile up duplicates; a null or empty list shows the
     * empty-state text instead.
     */
    private void setAidFavoriteData() {
        lstItemAidFavorite = AppUtility.baseDBHelper.getAidListByType(ItemAid.eAidType.content);
        llFavorite.removeAllViews();
        if (lstItemAidFavorite != null && lstItemAidFavorite.size() > 0) {
            hsvFavorite.setVisibility(View.VISIBLE);
            tvFavoriteIsEmpty.setVisibility(View.GONE);
            for (int i = 0; i < lstItemAidFavorite.size(); i++) {
                llFavorite.addView(createAidFavoriteButton(lstItemAidFavorite.get(i)));
            }
        }
        else {
            hsvFavorite.setVisibility(View.GONE);
            tvFavoriteIsEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a tap-to-clear icon on the right edge and keeps it hidden while the field is empty. For
     * edtContent it also updates the character counter.
     */
    private void setClearButton(final EditText mEditView) {
        mEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final EditText edtView = (EditText) v;
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Index 2 is the end-side (right) compound drawable. When there is no icon,
                    // touches fall through to normal editing.
                    if (edtView.getCompoundDrawables()[2] != null) {
                        // Only a tap inside the right padding strip, where the icon is drawn,
                        // counts as a clear request.
                        if (event.getX() > edtView.getWidth() - edtView.getTotalPaddingRight()
                                && (event.getX() < edtView.getWidth())) {

                            // The process status field skips the confirmation prompt by setting
                            // this tag before confirmClearMaybe reads it.
                            if (v.getId() == R.id.schedule_note_edtProcStatus)  // 狀態說明不用再詢問
                                edtView.setTag(R.id.tag_noConfirmClear, true);   // 表示不確認可直接清除文字
                            final Runnable runnable = new Runnable() {                        // 呼叫有提示訊息
                                @Override
                                public void run() {
                                    // user click confirm
                                    isClear = true;
                                    performClear(v, edtView);
                                }
                            };
                            confirmClearMaybe(v, edtView, runnable);
                            // The touch is consumed so the tap on the icon does not also move the
                            // cursor or open the keyboard.
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A disabled field keeps whatever icon it already has, so a read-only field never
                // gains a clear button.
                if (mEditView.isEnabled()) {
                    Drawable imgEnd = mEditView.getCompoundDrawables()[2];// 取得對應的 EditText 右邊圖示的圖片
                    if (imgEnd == null)
                        imgEnd = getResources().getDrawable(R.drawable.bi5_blue);
                    // Bounds must be set by hand because setCompoundDrawables, unlike the
                    // WithIntrinsicBounds variant, does not size the drawable.
                    imgEnd.setBounds(0, 0, imgEnd.getIntrinsicWidth(), imgEnd.getIntrinsicHeight());
                    Drawable x = s.length() <= 0 ? null : imgEnd; // 當 EditText 輸入框有值時,才顯示右圖示
                    mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0],
                            mEditView.getCompoundDrawables()[1],
                            x,
                            mEditView.getCompoundDrawables()[3]);
                }
                // 依內容更新 count
                if (mEditView.equals(edtContent)) {
                    // Both branches show the same count, so every note type shares the one limit.
                    switch (nowNoteType) {
                        case JobMsg:
                            tvContentCount.setText(s.length() + "/" + iMaxLen_edtContent);
                            break;
                        default:
                            tvContentCount.setText(s.length() + "/" + iMaxLen_edtContent);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Inserts favorite text at the cursor. A cursor at or past the end, or no selection (-1),
     * appends instead.
     */
    private void setContentText(String sText) {
        String text = sText;
        int cursor = edtContent.getSelectionStart();
        Editable etext = edtContent.getEditableText();
        if (cursor >= 0 && cursor < etext.length())
            etext.insert(cursor, text);
        else
            etext.append(text);
    }

    private void setListener() {

        setClearButton(edtContent);
        setClearButton(edtProcStatus);
        ivLocation.setOnClickListener(objectClickListener);
        ivAddImg.setOnClickListener(objectClickListener);
        btnSend.setOnClickListener(objectClickListener);
        ivFavorite.setOnClickListener(objectClickListener);
        ivAid.setOnClickListener(objectClickListener);
        edtProcStatus.setOnClickListener(objectClickListener);

        // Long press is measured by hand. Any event after ACTION_DOWN that comes more than 1000 ms
        // later, such as the release, opens the original-photo picker and consumes the event so
        // the normal click does not also fire.
        ivAddImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    lngLongClickTimeStart = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lngLongClickTimeStart > 1000) {
                    TraceUtility.traceShowToast(mContext, "long clicked!!");

                    if (isCanAttachFile) doPickPhotoAction_Original();
                    else
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    return true;
                }
                return false;
            }
        });

        mFileViewObject.setListener(new FileTransferViewManager.FileTransferListener() {

            @Override
            public void onProgressBarError(String uid, String msg) {
            }

            @Override
            public void onProgressBarFinish(String uid, int progress) {
            }

            @Override
            public void onFileClick(String uid) {
            }

            @Override
            public void onImageThumbClick(ItemAppFile file) {
            }

            @Override
            public void onCreateFileViewFinish(View prntView) {
            }

            // Upload rows are reused only as a list display here, so the progress bar and status
            // text are hidden.
            @Override
            public void onCreateUploadViewFinish(View prntView) {
                llAttach.addView(prntView);
                FrameLayout frameLayout = (FrameLayout) prntView.getTag(R.id.tag_file_flprogressbar);      // 不要uploadbar 等內容
                if (frameLayout != null)
                    frameLayout.setVisibility(View.GONE);

                TextView tvStatus = (TextView) prntView.getTag(R.id.tag_file_status);
                if (tvStatus != null)
                    tvStatus.setVisibility(View.GONE);

            }

            @Override
            public void onFileDataEditClick(View view, String uid) {
                // File ids are matched without regard to case; only the first match opens the
                // remark dialog.
                if (lstItemAppFile != null) {
                    for (ItemAppFile item : lstItemAppFile) {
                        if (item.getFile_id().equalsIgnoreCase(uid)) {
                            mFileViewObject.showRemarkDialog(handler_FileEdit, item);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onProgressBarClick(String uid) {
                if (lstItemAppFile != null) {
                    for (ItemAppFile item : lstItemAppFile) {
                        if (item.getFile_id().equalsIgnoreCase(uid)) // 上傳錯誤的，要重新發
                        {
                            // Only a failed upload can be retried by tapping its bar. It is reset
                            // to wait with progress 0; any other state ignores the tap.
                            if (item.getApp_is_upload().equalsIgnoreCase(ItemAppFile.emUploadStatus.error.getCode())) {
                                item.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                mFileViewObject.updateProgress(uid, 0, false);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void setView() {
        rlStatus = (RelativeLayout) findViewById(R.id.schedule_note_rlStatus);
        tvStatus = (TextView) findViewById(R.id.schedule_note_tvStatus);
        rlProcStatus = (RelativeLayout) findViewById(R.id.schedule_note_rlProcStatus);
        edtProcStatus = (EditText) findViewById(R.id.schedule_note_edtProcStatus);
        rlStep = (RelativeLayout) findViewById(R.id.schedule_note_rlStep);
        llLocation_container = (LinearLayout) findViewById(R.id.schedule_note_llLocation_container);
        llLocation = (LinearLayout) findViewById(R.id.schedule_note_llLocation);
        ivLocation = (ImageView) findViewById(R.id.schedule_note_ivLocation);

        tvLocation = (TextView) findViewById(R.id.schedule_note_tvLocation);
        tvAlertNotice = (TextView) findViewById(R.id.schedule_note_tvAlertNotice);
        tvLatLng = (TextView) findViewById(R.id.schedule_note_tvLatLng);


        ivAid = (ImageView) findViewById(R.id.schedule_note_ivAid);
        tvContentTitle = (TextView) findViewById(R.id.schedule_note_tvContentTitle);
        edtContent = (EditText) findViewById(R.id.schedule_note_edtContent);

        tvContentCount = (TextView) findViewById(R.id.schedule_note_tvContentCount);

        llFavorite_container = (LinearLayout) findViewById(R.id.schedule_note_llFavorite_container);
        hsvFavorite = (HorizontalScrollView) findViewById(R.id.schedule_note_hsvFavorite);
        llFavorite = (LinearLayout) findViewById(R.id.schedule_note_llFavorite);
        ivFavorite = (ImageView) findViewById(R.id.schedule_note_ivFavorite);
        tvFavoriteIsEmpty = (TextView) findViewById(R.id.schedule_note_tvFavoriteIsEmpty);

        ivImageView01 = (ImageView) findViewById(R.id.schedule_note_ivImageView01);
        ivAddImg = (ImageView) findViewById(R.id.schedule_note_ivAddImg);


        llAtt = (LinearLayout) findViewById(R.id.schedule_note_llAtt);
        llAttList = (LinearLayout) findViewById(R.id.schedule_note_llAttList);
        llAttach = (LinearLayout) findViewById(R.id.schedule_note_llAttach);
        btnSend = (Button) findViewById(R.id.schedule_note_btnSend);

        rlPiLoc = (RelativeLayout) findViewById(R.id.schedule_note_rlPiLoc);
        tvPiLoc = (TextView) findViewById(R.id.schedule_note_tvPiLoc);
        ivContentMust = (ImageView) findViewById(R.id.schedule_note_ivContentMust);

        // The length filter and the counter use the same limit of 500, so the counter can never go
        // past its maximum.
        InputFilter[] filters = {new InputFilter.LengthFilter(iMaxLen_edtContent)};
        edtContent.setFilters(filters);
        tvContentCount.setText("0/" + iMaxLen_edtContent);

        // A job message shows only the required content field. Every other note type shows status,
        // location and favorites, with extra parts depending on the flags below.
        switch (nowNoteType) {
            case JobMsg: {
                rlStatus.setVisibility(View.GONE);
                rlStep.setVisibility(View.GONE);
                rlProcStatus.setVisibility(View.GONE);
                llLocation_container.setVisibility(View.GONE);
                rlPiLoc.setVisibility(View.GONE);
                ivAid.setVisibility(View.GONE);
                llFavorite_container.setVisibility(View.GONE);

                ivContentMust.setVisibility(View.VISIBLE);
                tvContentTitle.setText(R.string.schedule_manage_Detail_jobmsg_title);
                edtContent.setHint(R.string.dynamicpage_field_msut_keyin);
            }
            break;
            default: {
                rlStatus.setVisibility(View.VISIBLE);
                // Content is marked required only for a status report.
                ivContentMust.setVisibility(isPiStatusReport? View.VISIBLE:View.GONE);
                tvContentTitle.setText(R.string.schedule_note_content);
                edtContent.setHint(R.string.schedule_note_content_hint);

                if (blnHaveForm) {
                    rlStep.setVisibility(View.VISIBLE);
                } else {
                    rlStep.setVisibility(View.GONE);
                }

                // The process status row is shown when status codes exist in the database or when
                // a status is required, even if no codes exist.
                if (AppUtility.baseDBHelper.hasBaseCode(ItemAppBaseCode.BaseCodeType.proc_status) || isProcStatusRequied)
                    rlProcStatus.setVisibility(View.VISIBLE);
                else rlProcStatus.setVisibility(View.GONE);


                // When process statuses are still being loaded from the server, a loading message
                // blocks input until they arrive.
                if (haveLoadServerData_Flag(emLoadServerData.emProcStatus))
                    showLoading(this, LoadingMessage.msgLoadWaiting,false,null);

                // A report-back shows the saved location in place of the map location picker; the
                // two areas are never visible together.
                if (isPiReportBack) { //有gobackpi 就不需要地圖位置
                    llLocation_container.setVisibility(View.GONE);
                    rlPiLoc.setVisibility(View.VISIBLE);
                } else {
                    llLocation_container.setVisibility(View.VISIBLE);
                    rlPiLoc.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    public enum NowActionStatus {
        sendImage,
        sendFile,
        sendNote,
        none;
    }


    private void showAid() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("aid_type", ItemAid.eAidType.content.name());
        intent.putExtras(b);
        intent.setClass(mContext, schedule_note_aidlist.class);
        // Request code 133 identifies the aid list result in onActivityResult.
        startActivityForResult(intent, 133);
    }

    private void showAttList() {
        llAttList.removeAllViews();
        if (lstAttInfo != null && lstAttInfo.size() > 0) {
            for (int i = 0; i < lstAttInfo.size(); i++) {
                // Rows are numbered from 1 for display.
                addShowAttList(lstAttInfo.get(i), i+1);
            }
        }
    }

    private void showAttachList() {
        llAttach.removeAllViews();
        if (lstItemAppFile != null && lstItemAppFile.size() > 0) {
            for (int i = 0; i < lstItemAppFile.size(); i++) {
                mFileViewObject.createUploadView(lstItemAppFile.get(i));
            }
        }
    }

    /**
     * Lets the user retry the whole send chain or leave. Cancel calls goBack, and confirm calls
     * sendJobMsg_online again, which resumes from whatever is still queued.
     */
    private void showJobMsgErrorMessage(final String sErrMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogHelper alertDialog = new AlertDialogHelper(mContext);
                alertDialog.setDialogListener(new AlertDialogHelper.DialogCallback() {
                    @Override
                    public void DialogClose(boolean blnCancel) {
                        // cancel
                        goBack();
                    }

                    @Override
                    public void DialogConfrom() {
                        sendJobMsg_online();
                    }
                });

                alertDialog.showConfirmDialog(mContext.getResources().getString(R.string.schedule_manage_Detail_send_jobmsg_title) + mContext.getResources().getString(R.string.dlg_ErrorTitle),
                        sErrMsg,
                        false,
                        AlertDialogHelper.MessageType.alert,
                        mContext.getResources().getString(R.string.btn_retry),
                        ""
                );
            }
        });
    }

}
