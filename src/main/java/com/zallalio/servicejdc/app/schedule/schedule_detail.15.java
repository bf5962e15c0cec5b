package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import callback.AttendCallback;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_JDCAttendance;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.List;
import java.util.UUID;
import org.json.JSONException;

/**
 * Detail screen for one job. It opens the job's forms and flow forms as child screens, and it
 * shows attachment images through ImageViewListener.
 */
public class schedule_detail extends AppBaseActivity implements AttendCallback {
    public static final String TAG = schedule_detail.class.getSimpleName();

    /**
     * Selects which branch of writeJobForm runs. Each value opens a different child screen with a
     * different bundle.
     */
    public enum WriteFormType{
        JobForm,    //job_forms
        NormalForm,
        FlowForm,
    }

    /**
     * Records which request was started last. getImage sets it to getImage before its task runs.
     */
    public enum NowJobAssignStatus{
        resetJobsInfo,
        getJobAddAssignList,
        getJobDelAssignList,
        getImage,
        getFormDataListByJob,
        getFormDataByReplyID,
        cancelJob,
        app_ConflictConfirm,
        upd_JobCust,
        getFlowDataDetail,
        getJobRequiredFlowFormList,
        getJobTemplateTask,
        copyTask,
        none
    }
    //region 參數
    //region 常用參數(Intent, Bundle, List, ItemClass, URL...)
    private Intent intent;
    private Bundle bundle;

    private ItemJobsInfo itemJobsInfo;

    private ParamGetDocDetail mParamGetDocDetail;

    private AppAsyncTask.GetImageTask getImageTask;

    private ImageFileUtility imageFileUtility;
    //endregion

    private String gsImageFilePath = "";

    /**
     * Stays none until a request is started.
     */
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;
    //endregion

    public class ImageViewListener implements View.OnClickListener{
        private Context contextMAM;

        private boolean isImageFromServer = false;

        private ItemTraceNoteAtt itemTraceNoteAtt;

        private List<ItemTraceNoteAtt> lstAttInfo;

        private WebView wvImage;
        private ProgressBar pbImage;
        private TextView tvOriginal;

        //region Thread
        //region Get Image
        private AppAsyncTask appAsyncTask_img;
        /**
         * Handles the image task's messages on the thread this Handler was built on. The what
         * codes are matched literally, and any other code is ignored. pbImage is null-checked in
         * every branch, so the listener also works without a progress bar.
         */
        private Handler handler_img = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle_img = msg.getData();
                switch (msg.what) {
                    case 10101: // async start
                        AppApiUtility.AppAsyncTaskCode dataAsyncCodeStart = null;
                        if( bundle_img.containsKey("AsyncTask") ) {
                            dataAsyncCodeStart = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle_img.getString("AsyncTask"));
                        }
                        // Progress defaults to 0 when the start message has no AsyncDialogRate.
                        int intAsyncDialogRate1 = 0;
                        if( bundle_img.containsKey("AsyncDialogRate") ) {
                            intAsyncDialogRate1 = bundle_img.getInt("AsyncDialogRate");
                        }

                        // Falls back to tc_None so the code is never null.
                        if( dataAsyncCodeStart == null ) {dataAsyncCodeStart = AppApiUtility.AppAsyncTaskCode.tc_None ;}

                        if( pbImage != null ) {
                            pbImage.setVisibility(View.VISIBLE);

                            pbImage.setProgress(intAsyncDialogRate1);
                        }

                        break;

                    case 10103: // async progress update
                        int intAsyncDialogRate = 0;
                        if( bundle_img.containsKey("AsyncDialogRate") ) {
                            intAsyncDialogRate = bundle_img.getInt("AsyncDialogRate");
                        }

                        if( pbImage != null ) {
                            pbImage.setProgress(intAsyncDialogRate);
                        }

                        break;

                    case 10102: // async end
                        AppApiUtility.AppAsyncTaskCode dataAsyncCodeEnd = null;
                        if( bundle_img.containsKey("AsyncTask") ) {
                            dataAsyncCodeEnd = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle_img.getString("AsyncTask"));
                        }

                        // Falls back to tc_None so the code is never null.
                        if( dataAsyncCodeEnd == null ) {dataAsyncCodeEnd = AppApiUtility.AppAsyncTaskCode.tc_None ;}

                        // The bar is set to 100 before it is hidden, so the end message ends a bar
                        // that may have stopped below 100.
                        if( pbImage != null ) {
                            pbImage.setProgress(100);
                            pbImage.setVisibility(View.GONE);
                        }

                        break;

                    case 10080: // async result
                        //region 參數設定
                        boolean bStatus4 = bundle_img.getBoolean("AsyncStatus");

                        String strOutputImageFileName = bundle_img.getString("AsyncData");

                        boolean bAsyncNoNetwork4 = bundle_img.getBoolean("AsyncNoNetwork");
                        String strMessage = bundle_img.getString("AsyncErrMsg");
                        //endregion

                        if (bStatus4) {
                            //region Result

                            //region Update DB (Load is Download Image)
                            itemTraceNoteAtt.setApp_is_download("Y");
                            // The attachment is marked downloaded in the database first, so its
                            // state is saved even if showing the image fails later.
                            AppUtility.baseDBHelper.updateTraceNoteAtt(itemTraceNoteAtt);
                            //endregion
                            //region Update DataList
                            setItemLoadImageListStatus(strOutputImageFileName, ItemLoadImage.emLoadingStatus.isLoadfinish);
                            //endregion

                            //region Set Image
                            gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
                            // The image is wrapped in HTML and loaded into the WebView. The base
                            // URL is a fixed dummy, and about:blank is the history URL.
                            wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

                            //region tvOriginal
                            if( tvOriginal != null ) {
                                // The original-size label shows only when the stored big photo is
                                // the original file.
                                if( imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path()) ) {
                                    tvOriginal.setVisibility(View.VISIBLE);
                                } else {
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                            //endregion
                            //endregion

                            //endregion
                        } else {
                            //region ErrMsg
                            if( strMessage.equalsIgnoreCase("") ) { strMessage = getResources().getString(R.string.err_GetImage_default); }
                            //endregion
                        }

                        //region Show Msg
                        if( !strMessage.equalsIgnoreCase("") ) {
                            // On failure strMessage is never empty here, because the else branch
                            // fills in a default. A success that still carries a message is also
                            // shown, and its item is then marked failed after it was marked
                            // finished.
                            showToast(strMessage, Gravity.BOTTOM);

                            // This is the last status written, so it replaces the isLoadfinish
                            // status set above.
                            setItemLoadImageListStatus(strOutputImageFileName, ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        //endregion

                        break;
                }
            }
        };
        //endregion
        //endregion

        public ImageViewListener(Context contextMAM, List<ItemTraceNoteAtt> lstAttInfo) {
            // The handler is passed to the AppAsyncTask, so every image request from this listener
            // reports to handler_img.
            this.contextMAM = contextMAM;
            this.lstAttInfo = lstAttInfo;
            appAsyncTask_img = new AppAsyncTask(contextMAM, handler_img);
        }

        /**
         * Creates a new GetImageTask on the UI thread for each call, so callers may be on any
         * thread. The three strings are passed to execute in this order.
         */
        private void getImage(final String strSourceImageFileName, final String strOutputImageFileName, final String strTitle) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    nowJobAssignStatus = NowJobAssignStatus.getImage;

                    // The task is built with the rate dialog type, which fits the percentage
                    // updates handled above.
                    getImageTask = appAsyncTask_img.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);

                    getImageTask.execute(strSourceImageFileName, strOutputImageFileName, strTitle);
                }
            });
        }
    }


    /**
     * Starts the form screen picked by writeFormType for the current job. Every branch uses
     * request code 131, so the result handler cannot tell the branches apart by code. index is
     * used for JobForm and FlowForm and is ignored by NormalForm.
     */
    private void writeJobForm(WriteFormType writeFormType, int index) {
        String form_id;
        switch (writeFormType) {
            case JobForm:
                if (itemJobsInfo.getJob_forms() != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    try {
                        // An empty job_forms array starts nothing. An index past its end throws
                        // JSONException, which is only traced.
                        if (itemJobsInfo.getJob_forms().length() > 0) {
                            bundle.putString("BUNDLE_JOBSN", itemJobsInfo.getJob_sn());
                            bundle.putString("BUNDLE_FORMID", itemJobsInfo.getJob_forms().getString(index));

                            if (itemJobsInfo.getJob_forms_uploaded() != null) {
                                for (ItemJobFormsUploaded itemJobFormsUploaded : itemJobsInfo.getJob_forms_uploaded()) {
                                    // Only the first uploaded entry with the same form id,
                                    // ignoring case, supplies the server reply id. If none
                                    // matches, the key is not set.
                                    if (itemJobFormsUploaded.getForm_id().equalsIgnoreCase(itemJobsInfo.getJob_forms().getString(index))) {
                                        bundle.putString("BUNDLE_SERVER_REPLY_ID", itemJobFormsUploaded.getForm_reply_id());
                                        break;
                                    }
                                }
                            }

                            // The child screen gets the next activity level index.
                            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                            intent.putExtras(bundle);
                            String strInsuranceRule = getUserPermissionValue(ItemPermission.PermissionKey.customized_rule);
                            // The product survey screen is used only when the customized rule
                            // contains custom_vedan and the form id is z_ProductSurvey. Every
                            // other case opens the generic dynamic page.
                            if (strInsuranceRule.contains("custom_vedan") && itemJobsInfo.getJob_forms().getString(index).equalsIgnoreCase("z_ProductSurvey"))
                                intent.setClass(schedule_detail.this, schedule_form_product_survey.class);
                            else
                                intent.setClass(schedule_detail.this, schedule_note_dynamicpage.class);
                            startActivityForResult(intent, 131);
                        }
                    } catch (JSONException e) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, e.getCause() + " " + e.getMessage());
                    }
                }
                break;
            case NormalForm:
                if (itemJobsInfo != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The whole job_forms array is passed as its JSON text, or as an empty string
                    // when it is null.
                    String strJobForms = itemJobsInfo.getJob_forms() != null ? itemJobsInfo.getJob_forms().toString() : "";
                    // comma-separated ids of the job's flow forms
                    String strJobFlow = "";
                    if (itemJobsInfo.getLstItemFlowforms() != null && itemJobsInfo.getLstItemFlowforms().size() > 0) {
                        for (ItemFlowforms itemFlowforms : itemJobsInfo.getLstItemFlowforms()) {
                            // Each id is followed by a comma, so the list ends with a trailing
                            // comma. For example, ids A and B give "A,B,".
                            strJobFlow = strJobFlow + itemFlowforms.getForm_id() + ",";
                        }
                    }

                    bundle.putString("BUNDLE_JOB_FORM", strJobForms);
                    bundle.putString("BUNDLE_JOB_SN", itemJobsInfo.getJob_sn());
                    bundle.putString("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode());
                    bundle.putString("BUNDLE_JOB_FLOW", strJobFlow);
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                    intent.putExtras(bundle);
                    intent.setClass(schedule_detail.this, report_list.class);
                    startActivityForResult(intent, 131);
                }
                break;
            case FlowForm:
                // A new parameter object is made on every call, even when no flow form list
                // exists.
                mParamGetDocDetail = new ParamGetDocDetail();
                if (itemJobsInfo.getLstItemFlowforms() != null) {
                    form_id = itemJobsInfo.getLstItemFlowforms().get(index).getForm_id();
                    // A flow form that already has a BPM document id loads that document through
                    // callDataDetailTask with doc_type "1" and opens no screen here. Only a form
                    // without that id starts a new flow form.
                    if (!"".equals(itemJobsInfo.getLstItemFlowforms().get(index).getStrForm_bpm_doc_id())) {
                        mParamGetDocDetail.setId(itemJobsInfo.getLstItemFlowforms().get(index).getStrForm_bpm_doc_id());
                        mParamGetDocDetail.setDoc_type("1");
                        callDataDetailTask(mParamGetDocDetail);
                    }else {
                        ItemDynamicForm mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(form_id,true);

                        // Each new flow form gets a fresh random UUID as its form serial number.
                        bundle.putBoolean("BUNDLE_IS_NEW",true);
                        bundle.putString("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode());
                        bundle.putString("BUNDLE_FORMSN",UUID.randomUUID().toString());
                        bundle.putString("BUNDLE_JOBSN",itemJobsInfo.getJob_sn());
                        bundle.putString("BUNDLE_FORMID", form_id);
                        // The flow id comes from the locally stored dynamic form for form_id.
                        bundle.putInt("BUNDLE_INT_FLOWID", mItemDynamicForm.getBpm_flow_id());
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                        intent.putExtras(bundle);
                        // CLEAR_TOP removes any activities above an existing instance of the
                        // target screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Both attendance form ids, JDCAttendanceLV and JDCAttendanceOT, open
                        // report_JDCAttendance. All other flow forms open
                        // schedule_dynamicpage_flow.
                        if (itemJobsInfo.getLstItemFlowforms().get(index).getForm_id().equalsIgnoreCase("JDCAttendanceLV"))
                            intent.setClass(schedule_detail.this, report_JDCAttendance.class);
                        else if(itemJobsInfo.getLstItemFlowforms().get(index).getForm_id().equalsIgnoreCase("JDCAttendanceOT")){
                            intent.setClass(schedule_detail.this,report_JDCAttendance.class);
                        }else
                            intent.setClass(schedule_detail.this,schedule_dynamicpage_flow.class);

                        startActivityForResult(intent,131);
                    }
                }
                break;
            default:
                break;
        }


    }
}
