package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote.NoteType;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

import app.dialog.FileTransferViewManager;

public class schedule_manage_detail extends AppBaseActivity {
    public static final String TAG = schedule_manage_detail.class.getSimpleName();

    private Context mContext;
    private Intent intent;
    private AppMain appMain;
    private Handler mainHandler;
    private ExecutorService service;
    private AppAsyncTask appAsyncTask;
    private Bundle bundle;
    private Thread mThread_Action;
    private Thread mThread_AttachFile;
    private AlertDialogHelper alertDialogHelper;
    private ProgressDialogHelper rateDialog;
    private FileTransferViewManager mFileViewObject;

    //UI
    private int intImageHeightPixel = 0;
    private int intImageWidthPixel = 0;
    private boolean isEdit = false;
    private String strJOBSN = "";
    private ItemJobsInfo itemJobsInfo;

    private AppAsyncTask.GetJobDetailForManagerTask getJobDetailForManagerTask;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask.GetFormDataListByJobTask getFormDataListByJobTask;
    private String gForm_id = "";
    private String gReply_id = "";
    private HashMap<String, View> mapNoteAttach = new HashMap<String, View>();
    private Button btnBatchDownloadImage;/*批次下載圖檔*/
    private AppAsyncTask.GetJobAssignChangeListTask getJobAssignChangeListTask;
    private AppAsyncTask.GetJobTemplateTask getJobTemplateTask;
    private AppAsyncTask.ProcJobModifyTask procJobModifyTask;

    /*
     * 記錄現在動作的種類。
     * */
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    /*區塊2:內部參數*/
    public enum NowJobAssignStatus {
        getJobAddAssignList,//查詢可指派人員名單
        addJobAssign,       //指派人員
        addJobAssignSelf,   //自行接單
        getJobDelAssignList,//查詢可取消人員名單
        cancelJob,          //作廢
        getJobDetailForManager,
        getImage,
        getFormDataListByJob,
        getFormDataByReplyID,
        app_ConflictConfirm,
        getJobTemplateTask,
        copyTask,
        none
    }

    private FrameLayout flGet_all_image;

    /*將追蹤記錄依建立時間排序, 較新的排前面。*/
    private List<ItemTraceNote> sortTraceNote(List<ItemTraceNote> itemTraceNote_) {
        // Orders newest first only because create_dttm strings are assumed to sort lexically like
        // times (e.g. "2023-05-02 08:00:00" after "2023-05-01 23:59:59"); a format without zero
        // padding would misorder. A null on either side yields 0, so such notes keep no defined
        // place relative to others.
        Collections.sort(itemTraceNote_, new Comparator<ItemTraceNote>() {
            @Override
            public int compare(ItemTraceNote lhs, ItemTraceNote rhs) {
                String str_lhs = lhs.getCreate_dttm();
                String str_rhs = rhs.getCreate_dttm();
                int intReturn = 0;

                // Equal strings fall through to 0 as well; compareTo would give 0 anyway, so the
                // equals check only skips the call.
                if (str_lhs != null && str_rhs != null) {
                    if (!str_rhs.equals(str_lhs))
                        intReturn = str_rhs.compareTo(str_lhs);
                }
                return intReturn;
            }
        });
        // The list is sorted in place and the same instance is returned, so callers holding the
        // original list see the new order too.
        return itemTraceNote_;
    }

    public void callGetTemplate(final String Job_sn, final String sTemplate_id, final boolean isShowLoad) {
        // Posts to the UI thread so it may be called from worker threads; the status field is set
        // before execute so the result handler can tell which request answered.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    showLoading(schedule_manage_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                }
                nowJobAssignStatus = NowJobAssignStatus.getJobTemplateTask;
                getJobTemplateTask = appAsyncTask.createGetJobTemplateTask(AppAsyncTask.emProcessDialogType.none);
                getJobTemplateTask.execute(new String[]{sTemplate_id, Job_sn});
            }
        });
    }

    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    public void goBack() {
        hideSoftInputWindow();
        // Result 102 tells the caller that the job was changed here and should be reloaded; 2
        // means nothing changed.
        if (isEdit)
            setResult(102, intent);
        else
            setResult(2, intent);
        finish();
    }

    /**
     * Builds one row for a trace note. Every optional section is hidden first and then re-shown by
     * note type, so a row never keeps a section from a type it is not.
     */
    public View getView(ItemTraceNote itemTraceNote, int idx) {
        View view = LayoutInflater.from(this).inflate(R.layout.schedule_detail_note_item, null, false);
        LinearLayout llListItem = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llListItem);
        TextView tvNote_type_desc = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvNoteTypeDesc);
        ImageView iv_New = (ImageView) view.findViewById(R.id.schedule_detail_note_item_ivNew);
        ImageView iv_upload = (ImageView) view.findViewById(R.id.schedule_detail_note_item_ivUpload);
        TextView tvCreate_dttm = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvCreateDttm);
        TextView tvCreate_user = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvCreateUser);

        LinearLayout llJobMsg = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobMsg);
        TextView tvContent = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvContent);

        /*工單報告*/
        LinearLayout llJobReport = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobReport);
        LinearLayout llJobReport_Status = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobReport_Status);
        LinearLayout llJobReport_Punchdt = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobReport_Punchdt);
        LinearLayout llJobReport_Location = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobReport_Location);
        LinearLayout llAtt = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llAtt);
        LinearLayout llAttList = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llAttList);

        /*回報明細.欄位*/
        ImageView ivImageView01 = (ImageView) view.findViewById(R.id.schedule_detail_note_item_ivImageView01);
        TextView tvJob_status = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvJobStatus);
        TextView tvProc_status_desc = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvProcStatus);
        TextView tvPunch_dttm = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvPunchdt);
        TextView tvPunch_dttm_title = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvPunchdt_title);
        TextView tvPunch_location = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvLocation);
        LinearLayout llJobMaster = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobMaster);
        TextView tvModify = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvModify);

        /*附件檔案*/
        LinearLayout llAttach = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llAttach);
        Button btnPiForm = (Button) view.findViewById(R.id.schedule_detail_note_item_btnPiForm);

        List<ItemTraceNoteAtt> itemTraceNoteAtt = itemTraceNote.getAttachment();

        ItemJobPiLoc itemJobPiLoc = null;

        /*先產生所有東西，在判斷是否要*/
        llJobMsg.setVisibility(View.VISIBLE);
        llAtt.setVisibility(View.GONE);
        llJobReport.setVisibility(View.GONE);
        llJobMaster.setVisibility(View.GONE);
        iv_New.setVisibility(View.GONE);
        iv_upload.setVisibility(View.GONE);

        llAttach.setVisibility(View.GONE);
        btnPiForm.setVisibility(View.GONE);
        // A PI location is looked up only for JobPI notes that carry a punch location;
        // itemJobPiLoc stays null otherwise, which later suppresses the type suffix, location name
        // and PI form button.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobPI.name()) && itemTraceNote.getPunch_pi_loc() != null) {
            itemJobPiLoc = getPiLocByListSN(itemTraceNote.getPunch_pi_loc().getJob_pi_list_sn());
        }

        // The image size is read once from the first inflated row's layout params and cached; a
        // value of zero or below (e.g. a wrap or match parameter) makes the next row read it
        // again.
        if (intImageHeightPixel <= 0) {
            intImageHeightPixel = ivImageView01.getLayoutParams().height;
        }
        if (intImageWidthPixel <= 0) {
            intImageWidthPixel = ivImageView01.getLayoutParams().width;
        }
        /*區分留言訊息與施工要求的標題名稱。*/
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobMsg.name())) {
            llJobReport_Status.setVisibility(View.GONE);
            llJobReport_Location.setVisibility(View.GONE);
            tvPunch_dttm_title.setText(getResources().getString(R.string.schedule_Detail_Task_msg_dttm));
            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobReport.name())) {
            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobMaster.name())) {
            llJobMaster.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobPI.name())) {
            llJobReport.setVisibility(View.VISIBLE);
        }

        String note_type_desc = convertJobNoteType_aba(itemTraceNote.getNote_type_code(), itemTraceNote.getNote_type_desc());
        if (itemJobPiLoc != null) {
            note_type_desc += " (" + ScheduleUtility.emPiType.getPiTypebyCode(itemJobPiLoc.getPi_loc_type()).getName() + ")";
        }
        tvNote_type_desc.setText(note_type_desc);

        /*報告時間格式：yyyy-MM-dd HH:mm:ss (台北-GMT08:00)*/
        /*要顯示時間*/
        if (isStringEqualsIgnoreCase(itemTraceNote.getApp_is_send(), "Y")) {
            // Only notes already sent (app_is_send "Y") show a creation time; unsent notes show an
            // empty time and get the upload icon further down.
            String strCreate_dttm = DateTimeUtility.formatDateTime(itemTraceNote.getCreate_dttm(), "8", "yyyy-MM-dd HH:mm:ss");
            strCreate_dttm += String.format(" (%s) ", DateTimeUtility.getTimeZoneText(true, ""));
            tvCreate_dttm.setText(strCreate_dttm);
        } else {
            tvCreate_dttm.setText("");
        }

        tvCreate_user.setText(itemTraceNote.getCreate_user());
        tvJob_status.setText(convertJobNoteStatus_aba(itemTraceNote.getJob_status_code(), itemTraceNote.getJob_status()));

        if (!isEmptyString(itemTraceNote.getJob_proc_status_desc())) {
            tvProc_status_desc.setText(" (" + itemTraceNote.getJob_proc_status_desc() + ")");
            tvProc_status_desc.setVisibility(View.VISIBLE);
        } else {
            tvProc_status_desc.setText("");
            tvProc_status_desc.setVisibility(View.GONE);
        }

        String punch_dttm = itemTraceNote.getPunch_dttm();

        // For a message the punch time is preferred and the creation time stands in only when the
        // punch time is empty.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobMsg.name())) {
            /*若為訊息類型，高可靠是判斷打卡時間是否有資料....
             *若有打卡時間，就顯示打卡時間
             *若為空白，則使用新增留言時間。*/
            if (isEmptyString(itemTraceNote.getPunch_dttm())) {
                punch_dttm = itemTraceNote.getCreate_dttm();
            }
        }

        // The zone suffix is appended only when the note carries its own zone, so a time shown
        // without a suffix is left as received.
        if (!isEmptyString(itemTraceNote.getPunch_timezone())) {
            punch_dttm += String.format(" (%s) ", DateTimeUtility.getTimeZoneText(true, itemTraceNote.getPunch_timezone()));
        }
        tvPunch_dttm.setText(punch_dttm);

        String location = "";
        /*當為Pi回報，不顯示距離。*/
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobPI.name())) {
            if (itemJobPiLoc != null) {
                location = itemJobPiLoc.getPi_loc_name();

                if (ScheduleUtility.isPiLocStatusReported(itemJobPiLoc))
                    location += " (" + getResources().getString(R.string.pi_status_report) + ")";
            }
        } else {
            location = itemTraceNote.getPunch_location();

            // A distance is appended only when both the note and the job have coordinates. The
            // server's punch_distance wins; the local gps2m_string calculation is the fallback and
            // also needs both convLatLng results to be non-null.
            if (!isEmptyString(itemTraceNote.getPunch_lat()) && !isEmptyString(itemTraceNote.getPunch_lng())) {
                if (!isEmptyString(itemJobsInfo.getJob_loc_lat()) && !isEmptyString(itemJobsInfo.getJob_loc_lng())) {
                    LatLng llJobLoc = convLatLng(itemJobsInfo.getJob_loc_lat(), itemJobsInfo.getJob_loc_lng());
                    LatLng llNoteLoc = convLatLng(itemTraceNote.getPunch_lat(), itemTraceNote.getPunch_lng());

                    /*顯示工單位置與Note打卡位置的距離。*/
                    String dblLen_new = itemTraceNote.getPunch_distance();
                    if (!isEmptyString(dblLen_new)) {
                        location += " (" + getResources().getString(R.string.msg_distance_target, dblLen_new) + ")";
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_new=" + dblLen_new);
                    } else {
                        if (llJobLoc != null && llNoteLoc != null) {
                            String dblLen_old = gps2m_string(llJobLoc.latitude, llJobLoc.longitude, llNoteLoc.latitude, llNoteLoc.longitude);
                            location += " (" + getResources().getString(R.string.msg_distance_target, dblLen_old) + ")";
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_old=" + dblLen_old);
                        }
                    }
                }
            }
        }
        tvPunch_location.setText(location);

        String strContent = itemTraceNote.getNote_content();
        // Form notes are prefixed with the form's name, e.g. "Inspection:" followed by the
        // content, so rows from different forms can be told apart.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobForm.name()) && !isEmptyString(itemTraceNote.getNote_type_desc())) {

            strContent = itemTraceNote.getNote_type_desc() + ":" + strContent;
        }
        tvContent.setText(strContent);

        /*施工要求中的修改說明。*/
        String strModify = "";
        JSONArray itemJsArr;
        try {
            // job_modify is a JSON array of strings; each becomes a bulleted line. Malformed JSON
            // is ignored and leaves whatever lines were built before the error, possibly none.
            if (!isEmptyString(itemTraceNote.getJob_modify())) {
                itemJsArr = new JSONArray(itemTraceNote.getJob_modify());
                for (int i = 0; i < itemJsArr.length(); i++) {
                    strModify += (i > 0 ? "\n" : "") + "\u25cf" + itemJsArr.getString(i);
                }
            }
        } catch (JSONException e) {
        }
        // Modification lines replace the plain content. With no lines, llJobMaster is hidden even
        // for JobMaster notes, and an empty content hides the text row.
        if (isEmptyString(strModify)) {
            if (isEmptyString(strContent))
                tvContent.setVisibility(View.GONE);
            else
                tvContent.setVisibility(View.VISIBLE);
            llJobMaster.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.GONE);
            llJobMaster.setVisibility(View.VISIBLE);
            tvModify.setText(strModify);
        }

        /*附加影音*/
        if (itemTraceNoteAtt != null && !itemTraceNoteAtt.isEmpty()) {
            showAttList(this, llAttList, itemTraceNoteAtt);
            llAtt.setVisibility(View.VISIBLE);
            // The shared batch-download frame is shown as soon as any row has attachments and is
            // never hidden here, so it stays visible while rows are rebuilt.
            flGet_all_image.setVisibility(View.VISIBLE);

            boolean canBatch = isUserPermissionEnable(ItemPermission.PermissionKey.job_tracenote_image_batch_download);
            if (canBatch) {
                btnBatchDownloadImage.setVisibility(View.VISIBLE);
            } else {
                btnBatchDownloadImage.setVisibility(View.GONE);
            }
        }
        if (itemTraceNote.getAttachment2() != null && itemTraceNote.getAttachment2().size() > 0) {
            // Keyed by trace_sn, so a rebuilt row replaces the container stored for the same note
            // rather than adding a second one.
            mapNoteAttach.put(itemTraceNote.getTrace_sn(), llAttach);

            /*MapHash*/
            putFileKey(itemTraceNote.getAttachment2());

            /*建立動態檔案*/
            for (int i = 0; i < itemTraceNote.getAttachment2().size(); i++) {
                mFileViewObject.createFileView(itemTraceNote.getAttachment2().get(i));
            }

            llAttach.setVisibility(View.VISIBLE);

        }

        if (isStringEqualsIgnoreCase(itemTraceNote.getApp_is_send(), "N")) {
            iv_upload.setVisibility(View.VISIBLE);
        }

        /*顯示Pi Form*/
        if (itemJobPiLoc != null &&
                itemJobsInfo.getJob_pi_info() != null && !isEmptyString(itemJobsInfo.getJob_pi_info().getPi_form_id())) {
            /*當PI所定義的PI表單存在，且在Pi List.*/
            boolean canShowForm = ScheduleUtility.canShowPiForm(itemJobPiLoc);
            if (canShowForm) {
                btnPiForm.setText(itemJobsInfo.getJob_pi_info() != null ? itemJobsInfo.getJob_pi_info().getPi_form_name() : "");

                final String sReply_id_final = itemJobPiLoc.getPi_loc_form_reply_id();
                btnPiForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The form and reply ids are stored in fields at click time so later
                        // callbacks know which form reply was requested.
                        gForm_id = itemJobsInfo.getJob_pi_info().getPi_form_id();
                        gReply_id = sReply_id_final;

                        getFormDataByReplyID(gForm_id, gReply_id, true);
                    }
                });
                btnPiForm.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // Data is reloaded before the result is examined, whatever result comes back.
        initData();

        switch (resultCode) {

            // 10000 and 10100 refetch the job by the serial number held by this screen.
            case 10000:
            case 10100:
                isEdit = true;
                resetJobsInfo(strJOBSN, true);
                break;
            case 116:
            case 119:
                isEdit = true;
                // 116 and 119 may return the updated job as a JSON extra; an empty or unparsable
                // extra leaves the current job untouched, though isEdit is still set.
                if (data != null && data.hasExtra("BUNDLE_P_ITEM_JOBS_INFO")) {
                    String strJobsInfo = data.getStringExtra("BUNDLE_P_ITEM_JOBS_INFO");
                    if (isEmptyString(strJobsInfo))
                        break;
                    itemJobsInfo = ItemJobsInfo.convStringToItem(strJobsInfo);
                    if (itemJobsInfo != null) {
                        // Returned notes are re-sorted newest first before the view is rebuilt.
                        itemJobsInfo.setTrace_note(sortTraceNote(itemJobsInfo.getTrace_note()));
                        resetJobsInfo(itemJobsInfo.getJob_sn(), true);
                    }
                }
                break;
            case 105:
                // 105 reloads using the current item's serial, so itemJobsInfo must already be
                // loaded when this result arrives.
                resetJobsInfo(itemJobsInfo.getJob_sn(), true);
                break;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_detail);

        appMain = (AppMain) getApplicationContext();

        mContext = this;
        intent = getIntent();
        bundle = getIntent().getExtras();
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new ProgressDialogHelper(this);
        mFileViewObject = new FileTransferViewManager(this);

        // Cached state is restored before the head bar and views are built so that they start from
        // the restored values.
        if (savedInstanceState != null) {
            /*還原暫存的資料*/
            getCacheData(savedInstanceState);
        }
        initHeadBar(objectClickListener, R.string.schedule_Title, true, true);

        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // Background work runs on a three-thread pool; onDestroy interrupts it with shutdownNow.
        service = Executors.newFixedThreadPool(3);

        initItem();
        setView();
        setListener();

        // The loading dialog is shown on the UI thread, while initData runs on a plain thread to
        // keep the first load off the UI thread.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showLoading(schedule_manage_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                initData();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // mainHandler is cleared only with the pool; after this, code that reads either field must
        // be ready for null.
        if (service != null) {
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }

        // Every request task still running is cancelled so that its callback does not touch a
        // destroyed activity. The image-template task is not in this list.
        if (getJobDetailForManagerTask != null)
            getJobDetailForManagerTask.cancel(true);
        if (getImageTask != null)
            getImageTask.cancel(true);

        if (getFormDataListByJobTask != null)
            getFormDataListByJobTask.cancel(true);

        if (getJobAssignChangeListTask != null)
            getJobAssignChangeListTask.cancel(true);

        if (procJobModifyTask != null)
            procJobModifyTask.cancel(true);

        clearAllLoading();
        // The task factory is released after loading dialogs are cleared, and the worker threads
        // are stopped before super.onDestroy.
        appAsyncTask.setRelease();
        stopThread(mThread_AttachFile);

        if (rateDialog != null) {
            rateDialog.closeAllRateDialog();
        }

        stopThread(mThread_Action);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

}
