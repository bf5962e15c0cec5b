package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.equipment.equipment_data_detail;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoPhone;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiRoute;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Job detail screen: opens customer, contract, equipment, inspection-route, form, attachment and
 * image views for one job, mostly from a single click listener.
 */
public class schedule_manage_detail extends AppBaseActivity {

    public static final String TAG = "schedule_manage_detail";
    private Dialog alertdig;
    private AppAsyncTask  appAsyncTask;

    private List<ItemListData> lstDataListItem_More = new ArrayList<ItemListData>();
    private List<ItemListData> lstDataListItem_phone = null;
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();

    private ImageView ivEquInfo;

    private boolean isFromFlow = false;
    private boolean isLoadImage = false;
    private String strJOBSN ="";
    private String gsPhoneNumber ="";

    private String strConflictFlag = "Y";


    private boolean isEquQuery = false;

    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;



    private Context mContext;
    private ItemJobsInfo itemJobsInfo ;
    private ItemCustsInfo itemCustsInfo;

    private Thread mThread_Action;


    private AppAsyncTask.ProcJobModifyTask procJobModifyTask;


    private void LaunchEquipDetailInfoTask(String strEquCode, String strCustCode) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strEquCode: " + strEquCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strCustCode: " + strCustCode);

        showLoading(schedule_manage_detail.this, LoadingMessage.msgProcessWaiting, false, null);

        class getEquipDetailInfo implements Runnable {

            String strEquCode;
            String strCustCode;


            getEquipDetailInfo(String strEquCode, String strCustCode) {
                this.strEquCode = strEquCode;
                this.strCustCode = strCustCode;
            }

            /**
             * Loading is closed before the lookup runs rather than after, so the spinner
             * disappears while launchEquipDetailInfoDetail is still working on this background
             * thread.
             */
            public void run() {
                //關閉 Loading
                runOnUiThread(new Runnable() {
                    public void run() {
                        clearAllLoading();
                    }
                });
                launchEquipDetailInfoDetail(this.strEquCode, this.strCustCode);
            }
        }

        // Each call starts a new thread; repeated calls are not serialized against one another.
        Thread t = new Thread(new getEquipDetailInfo(strEquCode, strCustCode));
        t.start();
    }


    /**
     * Work is posted to the UI thread because the async task must be created and executed there;
     * the status is captured first so the result handler can compare against the state at
     * submission time.
     */
    private void addJobAssign(final String sJob_sn ,final String sUser_sn , final boolean isShowLoad) {

        runOnUiThread(new Runnable() {
            public void run() {
                if(isShowLoad) {
                    showLoading(schedule_manage_detail.this, LoadingMessage.msgUploadWaiting, false, null);
                }
                nowJobAssignStatus = getJobAssignStatus();
                procJobModifyTask = appAsyncTask.createProcJobModifyTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_AddJobAssignTask);
                // The conflict flag defaults to "Y" and is sent as the third argument alongside
                // job and user serial numbers.
                procJobModifyTask.execute(sJob_sn, sUser_sn, strConflictFlag);
            }
        });
    }


    private View.OnClickListener objectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            // The whole switch is gated by isClickOverCheckTime with the current time, so a click
            // arriving too soon after the previous one is dropped with no feedback.
            if (isClickOverCheckTime(new Date().getTime())) {

                switch (v.getId()) {

                    case R.id.include_head_bar_rlLeft:      //Back
                        goBack();
                        break;

                    case R.id.include_head_bar_rlRight: {      //More
                        if (lstDataListItem_More.size() > 0) {
                            // Only one list dialog is allowed at a time; a new one is built only
                            // if none exists or the previous one is no longer showing, and the
                            // same field is shared by the More, phone and equipment dialogs.
                            if (alertdig == null || !alertdig.isShowing()) {
                                String strTitie = getResources().getString(R.string.schedule_Detail_More_title);
                                alertdig = new DialogFactory().createSimpleListDialog(schedule_manage_detail.this, strTitie, lstDataListItem_More, handler_More, 3);
                                alertdig.show();
                            }
                        } else {
                            showToast(getResources().getString(R.string.report_msg_list_extend_data_not_found), Gravity.BOTTOM);
                        }
                        break;
                    }

                    case R.id.schedule_detail_ivCustInfo://客戶資訊
                        mBundle.putString("BUNDLE_CUST_ID", itemCustsInfo.getId());
                        mBundle.putString("BUNDLE_CUST_CODE", itemCustsInfo.getCust_code());
                        mBundle.putString("BUNDLE_CUST_TYPE", itemCustsInfo.getCust_type());
                        mBundle.putString("BUNDLE_CUST_MEMO", itemCustsInfo.getCust_memo());
                        mBundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
                        mBundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
                        mBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        intent.putExtras(mBundle);
                        intent.setClass(schedule_manage_detail.this, schedule_detail_CustInfo.class);
                        startActivityForResult(intent, 138);
                        break;

                    case R.id.schedule_detail_ivContractInfo: {//合約資訊
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);


                        // The lookup runs off the UI thread and closeLoading is posted back when
                        // it returns; mThread_Action is overwritten on each click, so only the
                        // latest thread is referenced.
                        mThread_Action = new Thread() {
                            @Override
                            public void run() {

                                String actionName = equipment_data_detail.NowActionStatus.Contract.name();
                                launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code(), actionName);

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        };
                        mThread_Action.start();
                        break;
                    }
                    case R.id.schedule_detail_ivJobId: {
                        //工單流水單號

                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);


                        // This thread only fills the bundle and starts the activity; the captured
                        // intent and bundle are the ones created for this click.
                        mThread_Action = new Thread() {
                            @Override
                            public void run() {
                                mBundle.putString("BUNDLE_JOB_SN", itemJobsInfo.getJob_sn());
                                mBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                                intent.putExtras(mBundle);
                                intent.setClass(mContext, schedule_detail_JobRenewRelation.class);
                                startActivityForResult(intent, 318);

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        };
                        mThread_Action.start();
                        break;
                    }


                    case R.id.schedule_detail_ivCustPhone://客戶電話
                        gsPhoneNumber = "";
                        // With exactly one number the call is placed directly; zero or several
                        // numbers both open the phone list dialog built from
                        // lstDataListItem_phone.
                        if (itemCustsInfo.getPhones().size() == 1) {
                            String strPhone = itemCustsInfo.getPhones().get(0).getNumber();
                            callPhone(strPhone);

                        } else {
                            String strTitie = getResources().getString(R.string.dlg_Tel_Title);

                            if (alertdig == null || !alertdig.isShowing()) {
                                alertdig = new DialogFactory().createListDialogGravity(schedule_manage_detail.this, strTitie, lstDataListItem_phone, handler_phone, false, true, Gravity.CENTER);
                                alertdig.show();
                            }

                        }
                        break;

                    case R.id.schedule_detail_ivLocation: {
                        //判斷是否有 gps 資料
                        if (!itemJobsInfo.getJob_loc_lat().equalsIgnoreCase("") && !itemJobsInfo.getJob_loc_lng().equalsIgnoreCase("")) {
                            ItemMap itemMap = new ItemMap();
                            itemMap.setTitle(itemJobsInfo.getJob_location());
                            itemMap.setSubtitle("");
                            itemMap.setLat(itemJobsInfo.getJob_loc_lat());
                            itemMap.setLng(itemJobsInfo.getJob_loc_lng());

                            try {
                                showMap(itemMap);
                            } catch (Exception je) {

                            }
                        }
                        break;
                    }
                    case R.id.schedule_detail_ivEquInfo: //設備資訊

                        // The -1 limit keeps trailing empty fields, so "A,B," gives three entries
                        // rather than two; the three lists must stay aligned index for index for
                        // the length check below to mean anything.
                        String[] lstEquCode = itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);
                        String[] lstEquId = itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);
                        String[] lstEquName = itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);

                        // Code, id and name are parallel lists; if their counts differ the
                        // equipment icon is hidden for the rest of this screen and a mismatch
                        // toast is shown instead of guessing which entries belong together.
                        if (lstEquCode.length == lstEquId.length && lstEquCode.length == lstEquName.length) {
                            // More than one equipment entry shows a picker; exactly one goes
                            // straight to the detail lookup using the unsplit code.
                            if (lstEquCode.length > 1) {

                                List<ItemListData> lstDataListItem = new ArrayList<>();
                                String showdata = "[";
                                for (int i = 0; i < lstEquCode.length; i++) {
                                    // Builds a JSON-like array text by hand, one object per
                                    // equipment with its index as key, for
                                    // ItemListData.convStringToList; the subject is not escaped,
                                    // so a single quote in the display text would break the
                                    // parsing. For two entries the result is "[{...}" + separator
                                    // + "{...}]".
                                    showdata = showdata + ((i > 0) ? AppConfig.strDOT : "") + "{'key':'" + i + "','subject':'" + getEquShowData(lstEquCode[i], lstEquId[i], lstEquName[i]) + "','is_select':false}";
                                }
                                showdata = showdata + "]";

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapLocation.strJsonData = " + showdata);
                                lstDataListItem = ItemListData.convStringToList(showdata);

                                final String strTitie = getResources().getString(R.string.device_dialog_title);

                                if (alertdig == null || !alertdig.isShowing()) {
                                    alertdig = new DialogFactory().createListDialogGravity(schedule_manage_detail.this, strTitie, lstDataListItem, handler_EquipInfo, true, true, Gravity.LEFT);
                                    alertdig.show();
                                }
                            } else {

                                showLoading(schedule_manage_detail.this, LoadingMessage.msgProcessWaiting, false, null);

                                mThread_Action = new Thread() {
                                    @Override
                                    public void run() {

                                        launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code());

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                closeLoading();
                                            }
                                        });
                                    }
                                };
                                mThread_Action.start();
                            }
                        } else {
                            ivEquInfo.setVisibility(View.GONE);
                            showToast(getResources().getString(R.string.device_info_not_match), Gravity.CENTER, true);
                        }
                        break;


                    case R.id.schedule_detail_ivPiRoute://巡檢路線

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tttt job_pi_info(尚未merger的資料) = " + ItemJobPiRoute.convItemToString(itemJobsInfo.getJob_pi_info()));
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tttt lstItemJobPiLoc(尚未merger的資料) = " + ItemJobPiLoc.convListToString(itemJobsInfo.getJob_pi_info().getPi_loc()));

                        // The route data shown is the job's inspection locations merged with
                        // locally pending send data, not the raw server list logged above.
                        List<ItemJobPiLoc> lstItemJobPiLoc = margeItemJobPiLocWithSendData();

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tttt lstItemJobPiLoc = " + ItemJobPiLoc.convListToString(lstItemJobPiLoc));
                        Intent objectIntent = new Intent();
                        Bundle objectBundle = new Bundle();

                        objectBundle.putString("BUNDLE_P_pi_route_name", itemJobsInfo.getJob_pi_info().getPi_route_name());
                        objectBundle.putString("BUNDLE_P_pi_form_id", itemJobsInfo.getJob_pi_info().getPi_form_id());
                        objectBundle.putString("BUNDLE_P_lstItemJobPiLoc", ItemJobPiLoc.convListToString(lstItemJobPiLoc));
                        objectBundle.putString("BUNDLE_P_job_sn", itemJobsInfo.getJob_sn());

                        objectIntent.putExtras(objectBundle);
                        // CLEAR_TOP reuses an existing route-status activity in the task instead
                        // of stacking another copy; the result comes back through mGetResult.
                        objectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        objectIntent.setClass(mContext, SchedulePiLocStatus.class);
                        mGetResult.launch(objectIntent);
                        break;


                    case R.id.schedule_detail_btnFormQuery://表單查詢


                        mBundle.putString("BUNDLE_JOBSN", strJOBSN);
                        mBundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", isFromFlow);
                        mBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        //是否為設備查詢
                        mBundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
                        //紀錄前一頁名稱
                        mBundle.putString("BUNDLE_PREV_MANAGE_PAGE_NAME", getPrevPageName());
                        // The form list receives the count of linked public forms so it can act on
                        // it without another request.
                        mBundle.putInt("BUNDLE_PUBLINKFORM_COUNT", itemJobsInfo.getPublinkform_count());

                        intent.putExtras(mBundle);
                        intent.setClass(schedule_manage_detail.this, schedule_detail_form_list.class);
                        startActivityForResult(intent, 131);

                        break;

                    case R.id.schedule_detail_btn_batch_download_image: {

                        gotoBatchDownload(itemJobsInfo.getTrace_note(), strJOBSN, iActivityLevelNext);
                        break;
                    }

                    case R.id.schedule_detail_btnMessage://工單聯絡單
                        showJobMsgDialog();
                        break;

                    case R.id.schedule_detail_llFileAttachMulti:{//附檔開啟:多附檔


                        mBundle.putString("BUNDLE_ATTACH_FILE_DATA", ItemAppFile.convListToString(itemJobsInfo.getJob_attach()));
                        mBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        intent.putExtras(mBundle);
                        intent.setClass(schedule_manage_detail.this, schedule_detail_attach_file_list.class);
                        startActivityForResult(intent, 131);

                        break;
                    }
                    case R.id.schedule_detail_btnGetAllImage:{

                        // isLoadImage blocks a second batch load while one is running; a repeat
                        // click only gets a "please wait" toast.
                        if(isLoadImage){
                            String msg = getResources().getString(R.string.src_uti_msgImageLoadWaiting);
                            showToast(msg, Gravity.BOTTOM);
                            return;
                        }else {

                            isLoadImage = true;
                            if (lstItemLoadImage != null) {

                                for (int i = 0; i < lstItemLoadImage.size(); i++) {

                                    // Each load item's attachment is assumed to be an
                                    // ItemTraceNoteAtt; any other type fails here with a
                                    // ClassCastException.
                                    ItemTraceNoteAtt gettraceNoteAttInfo = (ItemTraceNoteAtt) lstItemLoadImage.get(i).getItemAtt();

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getApp_is_download = " + gettraceNoteAttInfo.getApp_is_download());

                                    // The first image not yet finished starts runGetImageProcess
                                    // and returns with the flag still set, leaving it to that
                                    // process to clear the flag.
                                    if (lstItemLoadImage.get(i).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish) {

                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFile_id = " + gettraceNoteAttInfo.getFile_id());
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getAtt_url = " + gettraceNoteAttInfo.getAtt_url());

                                        runGetImageProcess();
                                        return;
                                    }
                                }
                            }
                        }

                        // Reached only when every image is already finished or the list is null,
                        // so the flag is reset here and completion is reported.
                        isLoadImage = false;
                        String substr = getResources().getString(R.string.schedule_Detail_msg_image_loadfinish);
                        showToast(substr, Gravity.BOTTOM);
                        break;
                    }


                } //switch end
            } //if(isClickOverCheckTime)
        } //onClick
    };
}
