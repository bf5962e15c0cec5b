package com.zallalio.servicejdc.app.schedule;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

import app.dialog.FileTransferViewManager;

public class schedule_detail_CustInfo_detail extends AppBaseActivity {


    public static final String TAG;
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private Context mContext;
    private AppMain appMain;
    private int intImageHeightPixel = 0, intImageWidthPixel = 0;

    private ItemJobsInfo itemJobsInfo;

    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask.GetJobDetailTask getJobDetailTask;


    private Intent intent;
    private Bundle bundle;


    private boolean isEditNote = false;

    private String gsImageFilePath = "";
    private FileTransferViewManager mFileViewObject;


    private Handler mainHandler;
    private ExecutorService service;

    private Thread mThread_AttachFile = null, mThread_Action = null;

    private Button btnBatchDownloadImage;
    private FrameLayout flGet_all_image;
    private HashMap<String, View> mapNoteAttach = new HashMap<>();
    private String gsAttachFileID = "";
    private String gForm_id = "";
    private String gReply_id = "";


    public View getView(ItemTraceNote itemTraceNote, int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.schedule_detail_note_item, null, false);
        LinearLayout llListItem = itemView.findViewById(R.id.schedule_detail_note_item_llListItem);
        TextView tvNoteTypeDesc = itemView.findViewById(R.id.schedule_detail_note_item_tvNoteTypeDesc);
        ImageView ivNew = itemView.findViewById(R.id.schedule_detail_note_item_ivNew);
        ImageView ivUpload = itemView.findViewById(R.id.schedule_detail_note_item_ivUpload);
        TextView tvCreateDttm = itemView.findViewById(R.id.schedule_detail_note_item_tvCreateDttm);
        TextView tvCreateUser = itemView.findViewById(R.id.schedule_detail_note_item_tvCreateUser);
        LinearLayout llJobMsg = itemView.findViewById(R.id.schedule_detail_note_item_llJobMsg);
        TextView tvContent = itemView.findViewById(R.id.schedule_detail_note_item_tvContent);
        LinearLayout llJobReport = itemView.findViewById(R.id.schedule_detail_note_item_llJobReport);
        LinearLayout llJobReport_Status = itemView.findViewById(R.id.schedule_detail_note_item_llJobReport_Status);
        LinearLayout llJobReport_Punchdt = itemView.findViewById(R.id.schedule_detail_note_item_llJobReport_Punchdt);
        LinearLayout llJobReport_Location = itemView.findViewById(R.id.schedule_detail_note_item_llJobReport_Location);
        LinearLayout llAtt = itemView.findViewById(R.id.schedule_detail_note_item_llAtt);
        LinearLayout llAttList = itemView.findViewById(R.id.schedule_detail_note_item_llAttList);
        ImageView ivImageView = itemView.findViewById(R.id.schedule_detail_note_item_ivImageView01);
        TextView tvJobStatus = itemView.findViewById(R.id.schedule_detail_note_item_tvJobStatus);
        TextView tvProcStatus = itemView.findViewById(R.id.schedule_detail_note_item_tvProcStatus);
        TextView tvPunchdt = itemView.findViewById(R.id.schedule_detail_note_item_tvPunchdt);
        TextView tvLocationTitle = itemView.findViewById(R.id.schedule_detail_note_item_tvPunchdt_title);
        TextView tvLocation = itemView.findViewById(R.id.schedule_detail_note_item_tvLocation);
        LinearLayout llJobMaster = itemView.findViewById(R.id.schedule_detail_note_item_llJobMaster);
        TextView tvModify = itemView.findViewById(R.id.schedule_detail_note_item_tvModify);
        LinearLayout llAttach = itemView.findViewById(R.id.schedule_detail_note_item_llAttach);
        Button btnPiForm = itemView.findViewById(R.id.schedule_detail_note_item_btnPiForm);

        String sReply_id_final;

        List<ItemTraceNoteAtt> attachment = itemTraceNote.getAttachment();

        // Every optional section starts hidden (except the message block) so each row's visibility
        // depends only on this note, not on layout defaults.
        llJobMsg.setVisibility(View.VISIBLE);
        llAtt.setVisibility(View.GONE);
        llJobReport.setVisibility(View.GONE);
        llJobMaster.setVisibility(View.GONE);
        ivNew.setVisibility(View.GONE);
        ivUpload.setVisibility(View.GONE);

        llAttach.setVisibility(View.GONE);
        btnPiForm.setVisibility(View.GONE);

        ItemJobPiLoc itemJobPiLoc = null;
        // A PI location is looked up only for JobPI notes that carry a punch location; every later
        // PI-specific branch (type suffix, location text, form button) depends on this staying
        // null otherwise.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())
                && (itemTraceNote.getPunch_pi_loc() != null)) {
            itemJobPiLoc = getPiLocByListSN(itemTraceNote.getPunch_pi_loc().getJob_pi_list_sn());
        }


        // The image size is captured once from the first inflated row's layout params and reused;
        // a non-positive value (e.g. match_parent is -1, wrap_content is -2) is retried on the
        // next row.
        if (intImageHeightPixel <= 0) {
            intImageHeightPixel = ivImageView.getLayoutParams().height;
        }

        if (intImageWidthPixel <= 0) {
            intImageWidthPixel = ivImageView.getLayoutParams().width;
        }

        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMsg.name())) {
            llJobReport_Status.setVisibility(View.GONE);
            llJobReport_Location.setVisibility(View.GONE);
            tvLocationTitle.setText(getResources().getString(R.string.schedule_Detail_Task_msg_dttm));
            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobReport.name())) {
            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMaster.name())) {
            llJobMaster.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())) {
            llJobReport.setVisibility(View.VISIBLE);
        }

        String sNoteType = convertJobNoteType_aba(itemTraceNote.getNote_type_code(), itemTraceNote.getNote_type_desc());

        if (itemJobPiLoc != null) {
            sNoteType += String.format(" (%s)", ScheduleUtility.emPiType.getPiTypebyCode(itemJobPiLoc.getPi_loc_type()).getName());
        }
        tvNoteTypeDesc.setText(sNoteType);

        // Create time is shown only for notes already sent ("Y"); it is converted from timezone
        // offset "8" and suffixed with the device's timezone display, e.g. "2024-01-02 10:00:00
        // (GMT+8) ".
        if (isStringEqualsIgnoreCase(itemTraceNote.getApp_is_send(), "Y")) {
            tvCreateDttm.setText(DateTimeUtility.formatDateTimeFromTimezone(itemTraceNote.getCreate_dttm(), "8", "yyyy-MM-dd HH:mm:ss") + String.format(" (%s) ", DateTimeUtility.getTimezoneDisplay(true, "")));
        } else {
            tvCreateDttm.setText("");
        }
        tvCreateUser.setText(itemTraceNote.getCreate_user());
        tvJobStatus.setText(convertJobNoteStatus_aba(itemTraceNote.getJob_status_code(), itemTraceNote.getJob_status()));

        if (isEmptyString(itemTraceNote.getJob_proc_status_desc()) == false) {
            tvProcStatus.setText(" (" + itemTraceNote.getJob_proc_status_desc() + ")");
            tvProcStatus.setVisibility(View.VISIBLE);
        } else {
            tvProcStatus.setText("");
            tvProcStatus.setVisibility(View.GONE);
        }

        String sPunch_dttm = itemTraceNote.getPunch_dttm();

        // JobMsg notes without a punch time fall back to the creation time so the time row is
        // never blank for messages.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMsg.name())
                && isEmptyString(itemTraceNote.getPunch_dttm())) {
            sPunch_dttm = itemTraceNote.getCreate_dttm();
        }

        // The timezone suffix is appended only when the note has its own punch timezone; a
        // fallback create time gets no suffix unless one is present.
        if (isEmptyString(itemTraceNote.getPunch_timezone()) == false) {
            sPunch_dttm += String.format(" (%s) ", DateTimeUtility.getTimezoneDisplay(true, itemTraceNote.getPunch_timezone()));
        }

        tvPunchdt.setText(sPunch_dttm);

        String msgLocation = "";
        LatLng punch_latLng_new, job_latLng;

        // For JobPI notes the location text is the PI location name rather than the punch address,
        // with a "reported" marker when its status is reported.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())) {
            if (itemJobPiLoc != null) {
                msgLocation = itemJobPiLoc.getPi_loc_name();
                if (ScheduleUtility.isPiLocStatusReported(itemJobPiLoc)) {
                    msgLocation += " (" + getResources().getString(R.string.pi_status_report) + ")";
                }
            }
        } else {
            msgLocation = itemTraceNote.getPunch_location();

            // A distance is shown only when both the punch and the job coordinates are present; a
            // server-supplied distance wins, and the local computation runs only when both strings
            // parse to a LatLng.
            if (isEmptyString(itemTraceNote.getPunch_lat()) == false
                    && isEmptyString(itemTraceNote.getPunch_lng()) == false
                    && isEmptyString(itemJobsInfo.getJob_loc_lat()) == false
                    && isEmptyString(itemJobsInfo.getJob_loc_lng()) == false) {

                job_latLng = convLatLng(itemJobsInfo.getJob_loc_lat(), itemJobsInfo.getJob_loc_lng());
                punch_latLng_new = convLatLng(itemTraceNote.getPunch_lat(), itemTraceNote.getPunch_lng());

                String strLeng_new = itemTraceNote.getPunch_distance();

                if (isEmptyString(strLeng_new) == false) {
                    msgLocation += " (" + getResources().getString(R.string.msg_distance_target, strLeng_new) + ")";
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_new=" + strLeng_new);
                } else {
                    if (job_latLng != null && punch_latLng_new != null) {
                        strLeng_new = gps2m_string(job_latLng.latitude, job_latLng.longitude, punch_latLng_new.latitude, punch_latLng_new.longitude);
                        msgLocation += " (" + getResources().getString(R.string.msg_distance_target, strLeng_new) + ")";
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_old=" + strLeng_new);
                    }
                }
            }
        }


        tvLocation.setText(msgLocation);

        String sContent = itemTraceNote.getNote_content();

        // JobForm notes prefix the content with the type description, e.g. "Inspection:done".
        if (isEmptyString(itemTraceNote.getNote_type_desc()) == false
                && isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobForm.name())) {
            sContent = itemTraceNote.getNote_type_desc() + ":" + sContent;
        }


        tvContent.setText(sContent);

        String job_modify = itemTraceNote.getJob_modify();
        String strModify = "";
        // The outer catch covers an unparsable JSON array and clears everything; the inner catch
        // covers a bad entry and keeps the lines built before it.
        try {
            if (isEmptyString(job_modify) == false) {
                JSONArray jasonArray = new JSONArray(job_modify);
                try {
                    for (int i = 0; i < jasonArray.length(); i++) {
                        // Each modification becomes one bullet line, e.g. ["a","b"] gives
                        // "●a\n●b".
                        strModify += (i > 0 ? "\n" : "") + "●" + jasonArray.getString(i);
                    }
                } catch (JSONException e) {
                    // keep the entries read so far
                }
            }
        } catch (JSONException e) {
            strModify = "";
        }

        // A non-empty modification list replaces the content text; otherwise the content is shown
        // only when non-empty, which also overrides the JobMaster visibility set earlier.
        if (isEmptyString(strModify)) {
            if (isEmptyString(sContent)) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
            }
            llJobMaster.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.GONE);
            llJobMaster.setVisibility(View.VISIBLE);
            tvModify.setText(strModify);
        }

        // Any row with attachments turns on the shared batch-download frame; rows without
        // attachments never hide it again, so it stays visible once shown.
        if (attachment != null && attachment.isEmpty() == false) {
            showAttList(schedule_detail_CustInfo_detail.this, llAttList, attachment);

            llAtt.setVisibility(View.VISIBLE);
            flGet_all_image.setVisibility(View.VISIBLE);
            if (isUserPermissionEnable(ItemPermission.PermissionKey.job_tracenote_image_batch_download)) {
                btnBatchDownloadImage.setVisibility(View.VISIBLE);
            } else {
                btnBatchDownloadImage.setVisibility(View.GONE);
            }
        }

        // The container is registered under the note's trace serial so later file-view updates can
        // find it; a duplicate serial replaces the earlier row's container.
        if (itemTraceNote.getAttachment2() != null && itemTraceNote.getAttachment2().size() > 0) {
            mapNoteAttach.put(itemTraceNote.getTrace_sn(), llAttach);
            putFileKey(itemTraceNote.getAttachment2());
            for (int i = 0; i < itemTraceNote.getAttachment2().size(); i++) {
                mFileViewObject.createFileView(itemTraceNote.getAttachment2().get(i));
            }
            llAttach.setVisibility(View.VISIBLE);
        }

        if (isStringEqualsIgnoreCase(itemTraceNote.getApp_is_send(), "N")) {
            ivUpload.setVisibility(View.VISIBLE);
        }


        // The form button appears only when there is a PI location, a PI info with a form id, and
        // the location allows showing the form; any miss leaves it hidden.
        if (itemJobPiLoc == null
                || itemJobsInfo.getJob_pi_info() == null
                || isEmptyString(itemJobsInfo.getJob_pi_info().getPi_form_id())
                || ScheduleUtility.canShowPiForm(itemJobPiLoc) == false) {
        } else {

            btnPiForm.setText(itemJobsInfo.getJob_pi_info() != null ? itemJobsInfo.getJob_pi_info().getPi_form_name() : "");

            // The reply id is captured per row so each button opens its own location's form reply;
            // the form id is read from the job info at click time.
            sReply_id_final = itemJobPiLoc.getPi_loc_form_reply_id();

            btnPiForm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen form and reply ids are kept in fields so later callbacks can
                    // reuse the last clicked values.
                    gForm_id = itemJobsInfo.getJob_pi_info().getPi_form_id();
                    gReply_id = sReply_id_final;

                    getFormDataByReplyID(gForm_id, gReply_id, true);
                }
            });
            btnPiForm.setVisibility(View.VISIBLE);
        }

        return itemView;
    }


    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    public void goBack() {
        this.hideSoftInputWindow();
        // Result code 102 is set only after a note was edited, telling the caller to refresh.
        if (isEditNote) {
            setResult(102, intent);
        }

        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // Result codes 995 and 999 return without reloading; any other result reloads the data.
        switch (resultCode) {

            case 995:
            case 999:
                break;

            default:

                initData();

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_detail);

        appMain = (AppMain) getApplicationContext();
        intent = getIntent();
        bundle = getIntent().getExtras();
        mContext = this;
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);
        mFileViewObject = new FileTransferViewManager(this);

        initHeadBar(objectClickListener, R.string.schedule_Title, true, true);


        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }

        };


        // At most three background jobs run at once on this pool.
        service = Executors.newFixedThreadPool(3);
        initItem();
        setView();
        setListener();

        // Data loading runs off the UI thread; only the loading indicator is posted back to it
        // before initData starts.
        final Thread t = new Thread() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    public void run() {
                        showLoading(schedule_detail_CustInfo_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                initData();
            }
        };
        t.start();
    }


    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        // Shutting the pool down interrupts running jobs, and dropping the handler with it stops
        // late posts to this screen.
        if (service != null) {
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }
        // Pending network tasks are cancelled with interruption so their results do not arrive
        // after the activity is gone.
        if (getJobDetailTask != null) {
            getJobDetailTask.cancel(true);
        }
        if (getImageTask != null) {
            getImageTask.cancel(true);
        }

        clearAllLoading();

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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String denyPerm = "";
        boolean showRationale = false;

        // Only WRITE_EXTERNAL_STORAGE decides denial; other permissions in the result only affect
        // the rationale flag.
        String CHK_PERM = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

        switch (requestCode) {

            // Request 7001 saves the attachment whose id was stored before the request; 7000 saves
            // the image at the stored path.
            case 7001: {

                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {

                        String sPermission = permissions[i];
                        int rst = grantResults[i];

                        if (sPermission.equals(CHK_PERM)) {
                            if (rst != PackageManager.PERMISSION_GRANTED) {
                                // Denied permissions are joined with AppConfig.strDOT so several
                                // can be listed in one message.
                                denyPerm += (denyPerm.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        // Any permission for which no rationale may be shown sets the flag, which
                        // the dialog uses for the "denied permanently" case.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, sPermission) == false) {
                            showRationale = true;
                        }
                    }
                }

                // An empty result means the request was interrupted; treat it as denied
                if (permissions != null && permissions.length == 0) {
                    denyPerm = CHK_PERM;
                    showRationale = true;
                }

                if (denyPerm.equalsIgnoreCase("")) {

                    String msg = callSaveFileToSDCardDownload(gsAttachFileID);

                    if (isEmptyString(msg) == false) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), msg, false, AlertDialogHelper.MessageType.alert);
                    }

                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), denyPerm, false, showRationale);
                }


            }
            break;


            case 7000: {
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {

                        String sPermission = permissions[i];
                        int rst = grantResults[i];

                        if (sPermission.equals(CHK_PERM)) {
                            if (rst != PackageManager.PERMISSION_GRANTED) {
                                denyPerm += (denyPerm.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, sPermission) == false) {
                            showRationale = true;
                        }
                    }
                }

                // An empty result means the request was interrupted; treat it as denied
                if (permissions != null && permissions.length == 0) {
                    denyPerm = CHK_PERM;
                    showRationale = true;
                }

                if (denyPerm.equalsIgnoreCase("")) {
                    saveImageToSDCard(this, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), denyPerm, false, showRationale);
                }

            }
            break;


            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }


    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }

}
