package com.zallalio.servicejdc.app.schedule;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.nfc.NfcReader;
import app.dialog.FileTransferViewManager;
import callback.AttendCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class schedule_detail extends AppBaseActivity implements AttendCallback{
    public static final String TAG;

    /**
     * Records which request is running, so the shared completion handling can tell the results
     * apart.
     */
    public enum NowJobAssignStatus {
        resetJobsInfo,                  // 重新載入
        getJobAddAssignList,            // 執行指派
        getJobDelAssignList,            // 取消指派
        getImage,                       // 直接下載圖片
        getFormDataListByJob,           // 取得已回覆表單清單
        getFormDataByReplyID,           // 取回表單
        cancelJob,                      // 執行取消
        app_ConflictConfirm,            // 檢核確認衝突
        upd_JobCust,                    // 更新案件資訊
        getFlowDataDetail,              // 取得流程化表單詳細資訊
        getJobRequiredFlowFormList,     // 取得案件中流程化表單清單
        getJobTemplateTask,             // 取得取號範本
        copyTask,                       // 執行複製
        none;
    }

    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.JobsInfoTask jobsInfoTask;                                     //執行案件資訊下載
    private AppAsyncTask.emProcessDialogType jobsInfoDialogType = AppAsyncTask.emProcessDialogType.none;    //案件資訊下載種類
    private NfcReader nfcUtility;
    private Context mContext;
    private int intImageHeightPixel = 0;
    private int intImageWidthPixel = 0;
    private Intent intent;
    private boolean isEditNote = false;
    private boolean isRefresh = false;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private boolean isNFCReady = false;
    private boolean isNFCPause = false;
    private List<IntentFilter> intentFilters = new ArrayList<>();
    private FileTransferViewManager mFileViewObject;
    private HashMap<String, View> mapNoteAttach = new HashMap<>();
    private String gForm_id = "";//表單編號
    private String gReply_id = "";//表單序號

    private AppAsyncTask.GetJobTemplateTask getJobTemplateTask;//取號範本表單下載
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;
    private ItemJobsInfo itemJobsInfo;
    private Button btnBatchDownloadImage; // 任務留言批次下載按鈕

    public enum WriteFormType {
        JobForm,    //任務表單
        NormalForm, //一般型表單
        FlowForm    //流程化表單
    }

    /**
     * Dismisses the scan dialog and stops foreground dispatch first, so no further tag can arrive
     * while the user decides. The dialog cannot be cancelled, so the user must pick one of the two
     * buttons.
     */
    private void show_NFC_Dialog_skip_or_cancel(final String strMessage) {
        nfcUtility.dismissDialog();
        closeNFC();

        schedule_detail.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new android.app.AlertDialog.Builder(mContext)
                        .setTitle(R.string.dlg_ConfirmTitle)
                        .setMessage(strMessage)
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeNFC();
                                // Status 1 tells the reader that the user gave up the scan.
                                nfcUtility.sendStatus(1);
                            }
                        })
                        .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry starts a new scan, which enables dispatch again after the
                                // closeNFC above.
                                initScanNFC();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    private void startImmediateAssignFormList() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("job_sn", itemJobsInfo.getJob_sn());
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(schedule_detail.this, schedule_detail_form_list_immediate.class);
        // Request code 131 identifies this screen's result in onActivityResult, so both places
        // must keep the same number.
        schedule_detail.this.startActivityForResult(intent, 131);
    }

    /**
     * Stores the dialog type before the task is created, because the task is built from that type
     * and the field records which kind of download is running. The array is positional: the first
     * five entries are the raw arguments in a fixed order, and the last three are derived from
     * them. The task reads them by index, so any reorder must be mirrored there.
     */
    private void startJobsInfoTask(AppAsyncTask.emProcessDialogType emProcessDialogType,
                                   String job_sn, String layout_id, String write_dttm, String pre_batch_num, String ext_info) {
        jobsInfoDialogType = emProcessDialogType;
        jobsInfoTask = appAsyncTask.createJobsInfoTask(jobsInfoDialogType);
        String[] strings = {job_sn, layout_id, write_dttm, pre_batch_num, ext_info,
                AppUtility.getJobsInfoServerDttmEndParam(this, write_dttm, job_sn, pre_batch_num),
                AppUtility.getJobsInfoPreBatchNumParam(this, pre_batch_num),
                AppUtility.getJobsInfoAllExtInfoParam(this, pre_batch_num)};

        jobsInfoTask.execute(strings);
    }

    //進入作業視窗
    private void writeJobForm(WriteFormType writeFormType) {
        // Calls the two-argument form with 0 as the second argument.
        writeJobForm(writeFormType, 0);
    }

    /**
     * Starts the template download on the UI thread, so this method can be called from any thread.
     */
    public void callGetTemplate(final String Job_sn, final String sTemplate_id, final boolean isShowLoad) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (isShowLoad) {
                    showLoading(schedule_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                }
                // The status is set before execute so the shared result handling can tell that
                // this result belongs to the template download.
                nowJobAssignStatus = NowJobAssignStatus.getJobTemplateTask;
                getJobTemplateTask = appAsyncTask.createGetJobTemplateTask(AppAsyncTask.emProcessDialogType.none);
                getJobTemplateTask.execute(sTemplate_id, Job_sn);
            }
        });
    }

    /**
     * isNFCReady is cleared even when there is no adapter, so later checks see NFC as off.
     */
    public void closeNFC() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeNFC");
        isNFCReady = false;

        if (mNfcAdapter != null) {
            // While the activity is finishing, the adapter reference is left as it is and dispatch
            // is not touched.
            if (!isFinishing()) {
                // Foreground dispatch may only be disabled while the activity is resumed. Calling
                // it after onPause throws, which is why the pause flag is checked first.
                if (!isNFCPause) mNfcAdapter.disableForegroundDispatch(this);
                mNfcAdapter = null;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] closeNFC().mNfcAdapter = null");
            }
        }
    }

    public View getView(final ItemTraceNote mItemTraceNote, final int position) {

        View convertView = LayoutInflater.from(schedule_detail.this).inflate(R.layout.schedule_detail_note_item, null, false);
        //項目layout
        LinearLayout llListItem = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llListItem);
        //封存/作廢/補登
        TextView tvNoteTypeDesc = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvNoteTypeDesc);
        //新建
        ImageView ivNew = (ImageView) convertView.findViewById(R.id.schedule_detail_note_item_ivNew);
        //未上傳
        ImageView ivUpload = (ImageView) convertView.findViewById(R.id.schedule_detail_note_item_ivUpload);
        //通報時間
        TextView tvCreateDttm = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvCreateDttm);
        //通報人
        TextView tvCreateUser = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvCreateUser);
        //訊息資訊
        LinearLayout llJobMsg = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobMsg);
        //訊息內容
        TextView tvContent = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvContent);
        //回報內容
        LinearLayout llJobReport = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobReport);
        //回報狀態
        LinearLayout llJobReportStatus = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobReport_Status);
        //打卡時間
        LinearLayout llJobReportPunchdt = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobReport_Punchdt);
        //打卡位置
        LinearLayout llJobReportLocation = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobReport_Location);
        //附加檔案
        LinearLayout llAtt = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llAtt);
        //列表
        LinearLayout llAttList = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llAttList);
        //附加檔案(縮圖)
        ImageView iv = (ImageView) convertView.findViewById(R.id.schedule_detail_note_item_ivImageView01);
        //回報狀態
        TextView tvJobStatus = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvJobStatus);
        //回報狀態(備註)
        TextView tvProcStatus = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvProcStatus);
        //打卡位置(打卡時間異常)
        TextView tvPunchdt = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvPunchdt);
        //打卡位置(標題)
        TextView tvPunchdt_title = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvPunchdt_title);
        //打卡位置(地址)
        TextView tvLocation = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvLocation);
        //案件回報
        LinearLayout llJobMaster = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobMaster);
        //修改項目
        TextView tvModify = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvModify);
        //附加檔案(多檔)
        LinearLayout llAttach = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llAttach);
        //區域物件
        Button btnPiForm = (Button) convertView.findViewById(R.id.schedule_detail_note_item_btnPiForm);

        List<ItemTraceNoteAtt> listTraceNoteAtt = mItemTraceNote.getAttachment();

        // Resets every optional section first, so each note type below only needs to turn on what
        // it shows.
        llJobMsg.setVisibility(View.VISIBLE);
        llAtt.setVisibility(View.GONE);
        llJobReport.setVisibility(View.GONE);
        llJobMaster.setVisibility(View.GONE);
        ivNew.setVisibility(View.GONE);
        ivUpload.setVisibility(View.GONE);
        llAttach.setVisibility(View.GONE);
        //先隱藏
        btnPiForm.setVisibility(View.GONE);

        ItemJobPiLoc mItemJobPiLoc = null; //區域物件
        //區域物件相關
        if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())) {
            if (mItemTraceNote.getPunch_pi_loc() != null) {
                mItemJobPiLoc = getPiLocByListSN(mItemTraceNote.getPunch_pi_loc().getJob_pi_list_sn());
            }
        }

        // The thumbnail size is read once from the first inflated layout and cached. A value of
        // zero or below is read again on the next call.
        if (intImageHeightPixel <= 0) {
            intImageHeightPixel = iv.getLayoutParams().height;
        }

        if (intImageWidthPixel <= 0) {
            intImageWidthPixel = iv.getLayoutParams().width;
        }

        // Message notes reuse the report block, but they hide the status and location rows and
        // relabel the time as the message time.
        if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMsg.name())) {
            //訊息內容
            llJobReportStatus.setVisibility(View.GONE);
            llJobReportLocation.setVisibility(View.GONE);
            tvPunchdt_title.setText(getResources().getString(R.string.schedule_Detail_Task_msg_dttm));

            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobReport.name())) {//案件回報
            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMaster.name())) {//案件修改
            llJobMaster.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())) {//區域回報
            llJobReport.setVisibility(View.VISIBLE);
        }
        // 通知顯示文字類型
        String sTemp = convertJobNoteType_aba(mItemTraceNote.getNote_type_code(), mItemTraceNote.getNote_type_desc());
        if (mItemJobPiLoc != null) {
            sTemp = sTemp + " (" + ScheduleUtility.emPiType.getPiTypebyCode(mItemJobPiLoc.getPi_loc_type()).getName() + ")";
        }
        tvNoteTypeDesc.setText(sTemp);

        //如果已報送 => 報送時間
        String app_is_send = mItemTraceNote.getApp_is_send();
        // The send time is shown only for notes already sent ("Y"); unsent notes show an empty
        // time.
        if (isStringEqualsIgnoreCase(app_is_send, "Y")) {
            tvCreateDttm.setText(DateTimeUtility.convertDttm(mItemTraceNote.getCreate_dttm(), "8", "yyyy-MM-dd HH:mm:ss") +
                    String.format(" (%s) ", DateTimeUtility.getTimezoneDesc(true, "")));
        } else {
            tvCreateDttm.setText("");
        }

        //建立人員
        tvCreateUser.setText(mItemTraceNote.getCreate_user());

        //工作狀態 (沒有狀態檢查)
        tvJobStatus.setText(convertJobNoteStatus_aba(mItemTraceNote.getJob_status_code(), mItemTraceNote.getJob_status()));

        //工作狀態(備註) 如果有備註
        if (!isEmptyString(mItemTraceNote.getJob_proc_status_desc())) {
            tvProcStatus.setText(" (" + mItemTraceNote.getJob_proc_status_desc() + ")");
            tvProcStatus.setVisibility(View.VISIBLE);
        } else {
            tvProcStatus.setText("");
            tvProcStatus.setVisibility(View.GONE);
        }


        String strPunchdt = mItemTraceNote.getPunch_dttm();

        //訊息類型若沒有打卡時間，就改看建檔時間
        if ((isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMsg.name()))
                && isEmptyString(mItemTraceNote.getPunch_dttm())) {
            strPunchdt = mItemTraceNote.getCreate_dttm();
        }

        //打卡時間(要加上pucnh_timezone)
        if (!isEmptyString(mItemTraceNote.getPunch_timezone())) {
            strPunchdt += String.format(" (%s) ", DateTimeUtility.getTimezoneDesc(true, mItemTraceNote.getPunch_timezone()));
        }
        tvPunchdt.setText(strPunchdt);

        String srtPunchLocation = "";
        //區域回報
        if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())) {
            //打卡位置帶區域物件名稱，如果區域物件已回報，則再加其字眼
            if (mItemJobPiLoc != null) {
                srtPunchLocation = mItemJobPiLoc.getPi_loc_name();
                if (ScheduleUtility.isPiLocStatusReported(mItemJobPiLoc)) {
                    srtPunchLocation += " (" + getResources().getString(R.string.pi_status_report) + ")";
                }
            }
        } else {
            srtPunchLocation = mItemTraceNote.getPunch_location();
            //一般類型
            //如果案件經緯度不等於空AND打卡經緯度不等於空
            if (!isEmptyString(mItemTraceNote.getPunch_lat()) && !isEmptyString(mItemTraceNote.getPunch_lng())
                    && !isEmptyString(itemJobsInfo.getJob_loc_lat()) && !isEmptyString(itemJobsInfo.getJob_loc_lng())) {
                LatLng latLngJob = convLatLng(itemJobsInfo.getJob_loc_lat(), itemJobsInfo.getJob_loc_lng());

                //經緯度物件
                LatLng latlngPunch = convLatLng(mItemTraceNote.getPunch_lat(), mItemTraceNote.getPunch_lng());

                //算距離 optional
                String dblLen_old = "";
                String dblLen_new = mItemTraceNote.getPunch_distance();

                // The distance stored with the note is preferred. It is computed locally only when
                // that is empty and both points were converted.
                if (!isEmptyString(dblLen_new)) {
                    srtPunchLocation += " (" + getResources().getString(R.string.msg_distance_target, dblLen_new) + ")";
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_new=" + dblLen_new);
                } else if (latLngJob != null && latlngPunch != null) {
                    dblLen_old = gps2m_string(latLngJob.latitude, latLngJob.longitude,
                            latlngPunch.latitude, latlngPunch.longitude);
                    srtPunchLocation += " (" + getResources().getString(R.string.msg_distance_target, dblLen_old) + ")";
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_old=" + dblLen_old);
                }
            }
        }
        tvLocation.setText(srtPunchLocation);

        String strContent = mItemTraceNote.getNote_content();

        //增加若為案件表單要顯示表單名稱
        if (!isEmptyString(mItemTraceNote.getNote_type_desc()) &&
                isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobForm.name())) {
            strContent = mItemTraceNote.getNote_type_desc() + ":" + strContent;
        }

        //訊息內容
        tvContent.setText(strContent);

        String sAllJobModify = "";
        //修改項目
        JSONArray jsonArrOld = null;
        try {
            String job_modify = mItemTraceNote.getJob_modify();

            if (!isEmptyString(job_modify)) {
                jsonArrOld = new JSONArray(job_modify);

                // Each modified item gets a bullet, and items are separated by newlines. For
                // example, ["a","b"] gives "●a\n●b".
                for (int infidx = 0; infidx < jsonArrOld.length(); infidx++) {
                    String jsonMessage = sAllJobModify;
                    if (infidx > 0) {
                        jsonMessage += "\n";
                    }
                    jsonMessage += "●";
                    jsonMessage = jsonMessage + jsonArrOld.getString(infidx);
                    sAllJobModify = jsonMessage;
                }
            }
        } catch (JSONException ex) {
            //保留錯誤前已組出的內容
        }

        // When there are modified items, the list replaces the message text. Otherwise the text
        // row shows only if it has content.
        if (isEmptyString(sAllJobModify)) {
            //訊息內容
            if (isEmptyString(strContent)) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
            }

            //修改項目
            llJobMaster.setVisibility(View.GONE);
        } else {
            //訊息內容
            tvContent.setVisibility(View.GONE);

            //修改項目
            llJobMaster.setVisibility(View.VISIBLE);
            tvModify.setText(sAllJobModify);
        }

        //附加檔案檢查
        if (listTraceNoteAtt != null && !listTraceNoteAtt.isEmpty()) {

            //顯示檔案列表
            showAttList(schedule_detail.this, llAttList, listTraceNoteAtt);

            llAtt.setVisibility(View.VISIBLE);

            // The batch download button belongs to the screen, not to this row. Any note with
            // attachments sets its visibility from the permission.
            if(isUserPermissionEnable(ItemPermission.PermissionKey.job_tracenote_image_batch_download)){
                btnBatchDownloadImage.setVisibility(View.VISIBLE);
            } else {
                btnBatchDownloadImage.setVisibility(View.GONE);
            }
        } //end listTraceNoteAtt!=null

        //多檔附加時
        if (mItemTraceNote.getAttachment2() != null && mItemTraceNote.getAttachment2().size() > 0) {
            //先記住trace_sn，此list才對得上
            mapNoteAttach.put(mItemTraceNote.getTrace_sn(), llAttach);
            //處理下載
            putFileKey(mItemTraceNote.getAttachment2());
            //產生
            for (int i = 0; i < mItemTraceNote.getAttachment2().size(); i++) {
                mFileViewObject.createFileView(mItemTraceNote.getAttachment2().get(i));
            }
            //顯示
            llAttach.setVisibility(View.VISIBLE);
        }

        //繪製 未上傳  表示app_is_send == N
        if (isStringEqualsIgnoreCase(mItemTraceNote.getApp_is_send(), "N")) {
            ivUpload.setVisibility(View.VISIBLE);
        }

        //顯示區域物件表單
        if (mItemJobPiLoc != null) {
            //如果使用表單
            if (itemJobsInfo.getJob_pi_info() != null &&
                    !isEmptyString(itemJobsInfo.getJob_pi_info().getPi_form_id()) &&
                    ScheduleUtility.canShowPiForm(mItemJobPiLoc)) {
                //顯示名稱
                btnPiForm.setText(itemJobsInfo.getJob_pi_info() != null ? itemJobsInfo.getJob_pi_info().getPi_form_name() : "");
                final String sReply_id_final = mItemJobPiLoc.getPi_loc_form_reply_id();
                //進入事件
                btnPiForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The form and reply ids are copied into fields at click time, so the flow
                        // that follows reads the values of the clicked note.
                        gForm_id = itemJobsInfo.getJob_pi_info().getPi_form_id();
                        gReply_id = sReply_id_final;
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.gForm_id=" + gForm_id);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.getTrace_sn=" + mItemTraceNote.getTrace_sn());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.gReply_id=" + gReply_id);
                        //因為筆記未上傳，有檔案
                        if (isStringEqualsIgnoreCase(mItemTraceNote.getApp_is_send(), "N")) {
                            //取本地的資料
                            ItemDynamicForm i01 = AppUtility.baseDBHelper.getDynamicForm(gForm_id, true);
                            ItemFormData i02 = AppUtility.baseDBHelper.getFormDataByTraceSn(mItemTraceNote.getJob_sn(), mItemTraceNote.getTrace_sn());

                            // With no local data, a toast is shown instead of opening an empty
                            // preview.
                            if (i02 != null) {
                                //組一組
                                ItemJobForm i03 = new ItemJobForm();
                                i03.setJob_sn(itemJobsInfo.getJob_sn());
                                i03.setForm_id(gForm_id);
                                i03.setApp_value(i02.getApp_value());
                                showPreView(i01, i03, gReply_id);
                            } else {
                                showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata));
                            }
                        } else {
                            //form_id
                            getFormDataByReplyID(gForm_id, gReply_id, true);
                        }
                    }//end onClick
                });
                //顯示
                btnPiForm.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    //結束檢查
    public void goBack() {
        hideSoftInputWindow();

        // An edited note (102) takes precedence over a plain refresh (2). With neither flag set,
        // no result is set.
        if (isEditNote) {
            setResult(102, intent);
        } else if (isRefresh) {
            setResult(2, intent);
        }

        finish();
    }

    //設定返回鍵回動作
    @Override
    protected boolean handleBackPressed() {
        // Returning true marks the back press as handled here.
        goBack();
        return true;
    }

    //初始化NFC
    public boolean initializeNFC() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] initializeNFC()");
        if (isNFCReady()) {
            // From Android 12 a PendingIntent must state whether it is mutable. It has to be
            // mutable here because the system adds the tag extras to it when a tag is scanned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mPendingIntent = PendingIntent.getActivity(
                        mContext.getApplicationContext(), 0,
                        new Intent(mContext.getApplicationContext(), this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_MUTABLE);
            } else {
                mPendingIntent = PendingIntent.getActivity(
                        mContext.getApplicationContext(), 0,
                        new Intent(mContext.getApplicationContext(), this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // 如果應用程式在前端運作時，有掃描到 NFC 標籤，那 Android 預設會把它傳到第二順位的應用程式作處理（而不是當前應用程式）
            // 這裡透過 mPendingIntent 就可以讓當前的應用程式（這裡是 ${this}）優先被開啟
            IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

            try {
                // A fixed, well-formed MIME type cannot fail to parse, so the checked exception is
                // only rethrown unchecked.
                ndef.addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("fail", e);
            }

            intentFilters.add(ndef);

            IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            intentFilters.add(tech);

            IntentFilter nfcFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            intentFilters.add(nfcFilter);

            // The same three filters are kept in an array, the form that foreground dispatch
            // takes.
            mFilters = new IntentFilter[]{ndef, tech, nfcFilter};

            // All nine technologies sit in one inner array. A tag matches an inner array only when
            // it supports every entry listed in that array.
            mTechLists = new String[][]{
                    new String[]{
                            Ndef.class.getName(),
                            NdefFormatable.class.getName(),
                            NfcA.class.getName(),
                            MifareClassic.class.getName(),
                            MifareUltralight.class.getName(),
                            NfcB.class.getName(),
                            IsoDep.class.getName(),
                            NfcF.class.getName(),
                            NfcV.class.getName()
                    }
            };

            ((AttendCallback) mContext).onComplete();
            return true;
        } else {
            return false;
        }
    }
}
