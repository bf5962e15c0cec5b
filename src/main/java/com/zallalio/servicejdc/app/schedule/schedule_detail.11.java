package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.signing.signing_detail;
import com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**工作明細
 類別代號：schedule
 */
public class schedule_detail extends AppBaseActivity implements AttendHelper.AttendCallback {
    public static final String TAG;

    /**要與layout中相對應
     views
     view狀態：0:可指定顯示或隱藏*/
    private RelativeLayout/*0*/rlAssignForm, rlFlowForm, rlOptionalForm, rlEquipment, rlFileAttach,
            rlTaskReport, rlTaskFinish, rlJobCategory, rlPublinkForm, rlContractId,
            rlDttmStart, rlDttmEnd, rlDeadline, rlJobDttmActual, rlFormQuery, rlMessage,rlPiRoute;
    private LinearLayout llTaskAction, llFileAttachSingle, llFileAttachMulti, llTaskNote;
    private TextView tvCust, tvJobId, tvJobStatus, tvProcStatus, tvLocation, tvEqu,
            tvContent, tvAssigned_user, tvDttmStart, tvDttmEnd, tvFileAttach,
            tvDeadline, tvJobDttmActual, tvContractId, tvJobCategory,tvPiRoute;

    private TextView tvAssignForm, tvFlowForm, tvOptionalForm, tvPublinkForm;
    private Button btnTaskReport, btnTaskFinish, btnFormQuery, btnBatchDownloadImage;
    private ImageView ivPriority, ivSchedule_dl, ivSchedule, ivCustPhone, ivCustInfo, ivAssignForm, ivFlowForm, ivOptionalForm,
            ivLocation, ivEquInfo, ivContractInfo, ivPublinkForm, ivPiRoute, ivJobId;

    private Bundle bundle;
    private Dialog alertdig; //dialog共用宣告
    private AppMain appMain;
    private ItemJobsInfo itemJobsInfo; //job明細資料
    private Intent intentResult = null;
    //多筆選單
    private List<ItemListData> lstItemListData_Group = new ArrayList<>();
    private List<ItemListData> lstDataListItem_Forms = new ArrayList<>();
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();

    private String gsAttachFileID = "";

    /**
     * Only a non-null result is handled; a null Intent returns early and leaves intentResult
     * untouched, while any handled result clears it afterwards.
     */
    private void setResultData(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");
        if (null == data) {
            return;
        }
        // 110: QR code 掃描結果
        if (resultCode == 110 && data.hasExtra("BUNDLE_QRCODE")) {
            // Result code 110 carries a scanned QR string under BUNDLE_QRCODE; other result codes,
            // or 110 without that extra, are ignored here.
            checkPiTagData((data.getStringExtra("BUNDLE_QRCODE")));
        }
        // Cleared after every non-null result so a stale Intent is not processed a second time.
        intentResult = null;
    }

    /**
     * 選取「群組」後的狀況
     * @param lstItemUsergroup 群組資訊
     */
    private void setUsergroupList(List<ItemUsergroup> lstItemUsergroup) {
        // The group list is rebuilt from scratch on every call; a null input leaves it empty
        // rather than keeping the previous groups.
        lstItemListData_Group.clear();
        if (lstItemUsergroup != null) {
            for (int i = 0; i < lstItemUsergroup.size(); i++) {
                ItemListData mItem = new ItemListData();
                // The list key is the user group serial number, so handlers that read the selected
                // key get the group sn, not the list position.
                mItem.setKey(lstItemUsergroup.get(i).getUsergroup_sn());

                //set subject list
                String at_setting = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup),lstItemUsergroup.get(i).getUsergroup_name());
                // A subject list is attached only when the formatted text is non-empty; the plain
                // subject below is set either way.
                if(!isEmptyString(at_setting)){
                    ItemListDataSubject mItemListDataSubject = new ItemListDataSubject();
                    mItemListDataSubject.setSubject(at_setting);
                    // The -1 values are passed for image, color and size on every entry, so all
                    // group rows share one style.
                    mItemListDataSubject.setImageID(-1);
                    mItemListDataSubject.setIsBold(false);
                    mItemListDataSubject.setTextColor(-1);
                    mItemListDataSubject.setTextSize(-1);
                    List<ItemListDataSubject> lstItemListDataSubject = new ArrayList<>();
                    lstItemListDataSubject.add(mItemListDataSubject);
                    mItem.setSubjectList(lstItemListDataSubject);
                }
                mItem.setSubject(at_setting);
                mItem.setShowData(lstItemUsergroup.get(i).getUsergroup_name());
                // Every group starts unselected, even if the same group was selected before this
                // rebuild.
                mItem.setIsSelect(false);
                lstItemListData_Group.add(mItem);
            }
        }
    }

    //region 一般函式
    private void setView() {
        tvCust = (TextView) findViewById(R.id.schedule_detail_tvCust);
        ivCustPhone = (ImageView) findViewById(R.id.schedule_detail_ivCustPhone);
        ivCustInfo = (ImageView) findViewById(R.id.schedule_detail_ivCustInfo);
        rlEquipment = (RelativeLayout) findViewById(R.id.schedule_detail_rlEquipment);
        tvEqu = (TextView) findViewById(R.id.schedule_detail_tvEqu);
        ivEquInfo = (ImageView) findViewById(R.id.schedule_detail_ivEquInfo);
        rlContractId = (RelativeLayout) findViewById(R.id.schedule_detail_rlContractId);
        tvContractId = (TextView) findViewById(R.id.schedule_detail_tvContractId);
        ivContractInfo = (ImageView) findViewById(R.id.schedule_detail_ivContractInfo);
        ivJobId = (ImageView) findViewById(R.id.schedule_detail_ivJobId);
        ivPriority = (ImageView) findViewById(R.id.schedule_detail_ivPriority);
        tvJobId = (TextView) findViewById(R.id.schedule_detail_tvJobId);
        tvJobStatus = (TextView) findViewById(R.id.schedule_detail_tvJobStatus);
        tvProcStatus = (TextView) findViewById(R.id.schedule_detail_tvProcStatus);
        tvLocation = (TextView) findViewById(R.id.schedule_detail_tvLocation);
        ivLocation = (ImageView) findViewById(R.id.schedule_detail_ivLocation);
        tvContent = (TextView) findViewById(R.id.schedule_detail_tvContent);
        rlJobCategory = (RelativeLayout) findViewById(R.id.schedule_detail_rlJobCategory);
        tvJobCategory = (TextView) findViewById(R.id.schedule_detail_tvJobCategory);
        tvAssigned_user = (TextView) findViewById(R.id.schedule_detail_tvAssigned_user);
        rlDttmStart = (RelativeLayout) findViewById(R.id.schedule_detail_rlDttmStart);
        tvDttmStart = (TextView) findViewById(R.id.schedule_detail_tvDttmStart);
        ivSchedule = (ImageView) findViewById(R.id.schedule_detail_ivSchedule);
        rlDttmEnd = (RelativeLayout) findViewById(R.id.schedule_detail_rlDttmEnd);
        tvDttmEnd = (TextView) findViewById(R.id.schedule_Detail_tvDttmEnd);
        rlDeadline = (RelativeLayout) findViewById(R.id.schedule_detail_rlDeadline);
        tvDeadline = (TextView) findViewById(R.id.schedule_detail_tvDeadline);
        ivSchedule_dl = (ImageView) findViewById(R.id.schedule_detail_ivSchedule_dl);
        rlJobDttmActual = (RelativeLayout) findViewById(R.id.schedule_detail_rlJobDttmActual);
        tvJobDttmActual = (TextView) findViewById(R.id.schedule_detail_tvJobDttmActual);
        rlAssignForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlAssignForm);
        tvAssignForm = (TextView) findViewById(R.id.schedule_detail_tvAssignForm);
        ivAssignForm = (ImageView) findViewById(R.id.schedule_detail_ivAssignForm);
        rlOptionalForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlOptionalForm);
        tvOptionalForm = (TextView) findViewById(R.id.schedule_detail_tvOptionalForm);
        ivOptionalForm = (ImageView) findViewById(R.id.schedule_detail_ivOptionalForm);
        rlFlowForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlFlowForm);
        tvFlowForm = (TextView) findViewById(R.id.schedule_detail_tvFlowForm);
        ivFlowForm = (ImageView) findViewById(R.id.schedule_detail_ivFlowForm);
        rlPublinkForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlPublinkForm);
        tvPublinkForm = (TextView) findViewById(R.id.schedule_detail_tvPublinkForm);
        ivPublinkForm = (ImageView) findViewById(R.id.schedule_detail_ivPublinkForm);
        rlFileAttach = (RelativeLayout) findViewById(R.id.schedule_detail_rlFileAttach);
        llFileAttachSingle = (LinearLayout) findViewById(R.id.schedule_detail_llFileAttachSingle);
        llFileAttachMulti = (LinearLayout) findViewById(R.id.schedule_detail_llFileAttachMulti);
        tvFileAttach = (TextView) findViewById(R.id.schedule_detail_tvFileAttach);
        llTaskNote = (LinearLayout) findViewById(R.id.schedule_detail_llTaskNote);
        llTaskAction = (LinearLayout) findViewById(R.id.schedule_detail_llTaskAction);
        rlTaskReport = (RelativeLayout) findViewById(R.id.schedule_detail_rlTaskReport);
        btnTaskReport = (Button) findViewById(R.id.schedule_detail_btnTaskReport);
        rlTaskFinish = (RelativeLayout) findViewById(R.id.schedule_detail_rlTaskFinish);
        btnTaskFinish = (Button) findViewById(R.id.schedule_detail_btnTaskFinish);
        rlFormQuery = (RelativeLayout) findViewById(R.id.schedule_detail_rlFormQuery);
        btnFormQuery = (Button) findViewById(R.id.schedule_detail_btnFormQuery);
        btnBatchDownloadImage = (Button) findViewById(R.id.schedule_detail_btn_batch_download_image);
        //message
        rlMessage = (RelativeLayout) findViewById(R.id.schedule_detail_rlMessage);
        //pitag
        rlPiRoute = (RelativeLayout) findViewById(R.id.schedule_detail_rlPiRoute);
        tvPiRoute = (TextView) findViewById(R.id.schedule_detail_tvPiRoute);
        ivPiRoute = (ImageView) findViewById(R.id.schedule_detail_ivPiRoute);

        // Visibility changes go through runOnUiThread so they touch views on the UI thread even if
        // this is reached from elsewhere; findViewById above must finish first or these fields
        // would still be null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //view controller
                rlRight.setVisibility(View.INVISIBLE);
                // These rows start hidden; later code is expected to show only the ones that apply
                // to the loaded job.
                rlEquipment.setVisibility(View.GONE);
                rlJobCategory.setVisibility(View.GONE);
                rlDttmStart.setVisibility(View.GONE);
                rlDttmEnd.setVisibility(View.GONE);
                rlDeadline.setVisibility(View.GONE);
                rlJobDttmActual.setVisibility(View.GONE);
                rlAssignForm.setVisibility(View.GONE);
                rlOptionalForm.setVisibility(View.GONE);
                rlFlowForm.setVisibility(View.GONE);
                llTaskAction.setVisibility(View.GONE);
                rlTaskReport.setVisibility(View.GONE);
                rlTaskFinish.setVisibility(View.GONE);
                rlFormQuery.setVisibility(View.GONE);
                rlMessage.setVisibility(View.GONE);

                ivAssignForm.setVisibility(View.GONE);
                ivFlowForm.setVisibility(View.GONE);
                llFileAttachMulti.setVisibility(View.GONE);
                rlFileAttach.setVisibility(View.GONE);
                rlPiRoute.setVisibility(View.GONE);
                rlPublinkForm.setVisibility(View.GONE);
            }
        });

    }


    /**
     * 指定表單 Dialog
     * @param jsonarray FormList格式(全部)
     */
    private void showAssignFormsList(JSONArray jsonarray) {
        // A null array does nothing: no list rebuild and no dialog.
        if (jsonarray != null) {
            lstDataListItem_Forms.clear();
            for (int i = 0; i < jsonarray.length(); i++) {
                // Names and IDs come from getJobFormName/getJobFormID by index, not from the
                // passed array, so both sources must have the same order and length or the rows
                // will not match.
                String sFormName = getJobFormName(i);
                String sFormID = getJobFormID(i);
                ItemListData mItem = new ItemListData();
                // The key is the row index as a string, so handler_AssignForm maps a pick back to
                // a form by position.
                mItem.setKey(String.valueOf(i));
                mItem.setSubject(sFormName);
                mItem.setShowData(sFormName);
                //取得jobform資料(顯示完成未完成顏色)
                ItemJobForm jobFormData = AppUtility.baseDBHelper.getJobForm(itemJobsInfo.getJob_sn(), sFormID);
                if (jobFormData != null) {
                    // Only an IsFinish of "Y" (any case) marks a form finished; any other value,
                    // or no stored job form row, shows pending.
                    if (isStringEqualsIgnoreCase(jobFormData.getIsFinish(), "Y")) {//icon等於Y代表已完成
                        mItem.setForm_status("F");//清單顯示完成圖標
                    } else {
                        mItem.setForm_status("P");//Pending icon
                    }
                } else {
                    mItem.setForm_status("P");//Pending icon
                }
                lstDataListItem_Forms.add(mItem);
            }

            // A new dialog is built only when none is showing, so a repeated tap while the list is
            // open does not stack a second dialog; the list itself is still refreshed.
            if (alertdig == null || !alertdig.isShowing()) {
                String sTitle = getResources().getString(R.string.schedule_Detail_form_title);
                alertdig = new DialogFactory().createSearchableListDialog(schedule_detail.this,
                        sTitle, lstDataListItem_Forms, handler_AssignForm, false, true,
                        3, true, null);
                alertdig.show();
            }
        }
    }

    private void showAttachAction(Context aContext, ItemAppFile itemAppFile) {
        // Cleared first so a choice left over from an earlier attachment is not reused.
        gsAttachFileID = "";
        String sTitle = getResources().getString(R.string.schedule_jobadd_attached);
        // Builds a two-entry list from a JSON text: key 0 is Open and key 1 is Save, both carrying
        // the file id as showData. A quote in a resource string or file id would break this text.
        String sJsonTemp = "[{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + itemAppFile.getFile_id() + "'},"
                + "{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + itemAppFile.getFile_id() + "'}]";
        List<ItemListData> lstEquipmentData = ItemListData.convStringToList(sJsonTemp);
        // If a dialog is already open, no action list is shown.
        if (alertdig != null && alertdig.isShowing()) {
            return;
        }
        alertdig = new DialogFactory().createListDialogGravity(aContext,
                sTitle, lstEquipmentData, handler_AttachFile, (false), (true),
                Gravity.CENTER);
        alertdig.show();
    }

    private void showAttList(Context aContext, LinearLayout llShowAtt, List<ItemTraceNoteAtt> lstTraceNoteAtt) {

        // Old attachment views are always removed, so an empty or null list leaves the container
        // blank.
        llShowAtt.removeAllViews();
        if (lstTraceNoteAtt != null && lstTraceNoteAtt.size() > 0) {
            //相片 (多筆)
            schedule_detail.ImageViewListener imageViewListener = new schedule_detail.ImageViewListener(
                    aContext, lstTraceNoteAtt);

            for (int i = 0; i < lstTraceNoteAtt.size(); i++) {
                // The index i is passed so each view knows its position in the shared list.
                addShowAttList(aContext, imageViewListener, llShowAtt, lstTraceNoteAtt.get(i), i);
            }
        }
    }

    /**
     * 流程表單Dialog
     * @param jsonarrayFlowForm FormList格式(全部)
     */
    private void showFlowFormsList(JSONArray jsonarrayFlowForm) {
        if (jsonarrayFlowForm != null) {
            // This reuses lstDataListItem_Forms and handler_AssignForm from the assign-form list,
            // so a pick here goes through the same handler and indexes the same way.
            lstDataListItem_Forms.clear();
            for (int i = 0; i < jsonarrayFlowForm.length(); i++) {
                String sFormName = getJobFormName(i);
                String sFormID = getJobFormID(i);
                ItemListData mItem = new ItemListData();
                mItem.setKey(String.valueOf(i));
                mItem.setSubject(sFormName);
                mItem.setShowData(sFormName);

                //取得jobform資料(顯示完成未完成顏色)
                ItemJobForm jobFormData = AppUtility.baseDBHelper.getJobForm(itemJobsInfo.getJob_sn(), sFormID);
                if (jobFormData != null) {
                    if (isStringEqualsIgnoreCase(jobFormData.getIsFinish(), "Y")) {//icon等於Y代表已完成
                        mItem.setForm_status("F");//清單顯示完成圖標
                    } else {
                        mItem.setForm_status("P");//Pending icon
                    }
                } else {
                    mItem.setForm_status("P");//Pending icon
                }
                lstDataListItem_Forms.add(mItem);
            }

            if (alertdig == null || !alertdig.isShowing()) {
                String sTitle = getResources().getString(R.string.schedule_Detail_form_title);
                alertdig = new DialogFactory().createSearchableListDialog(schedule_detail.this,
                        sTitle, lstDataListItem_Forms, handler_AssignForm, false, true,
                        3, true, null);
                alertdig.show();
            }
        }
    }

    private void showMediaTypeSelect(Context aContext, ItemAppFile itemAppFile) {

        // The media type list is built once and then reused; showData holds the file id of the
        // first file seen, so later calls with another file still carry that first id.
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {

            //取得列舉 mediaType值
            for (AppUtility.emMediaType eMediaType : AppUtility.emMediaType.values()) {
                ItemListData mItemListData = new ItemListData();
                // Each row's key is the enum code, so handler_MediaType receives the code, not a
                // position.
                mItemListData.setKey(eMediaType.getCode());
                mItemListData.setSubject(getResources().getString(eMediaType.getTypeName()));
                mItemListData.setShowData(itemAppFile.getFile_id());
                lstDataListItem_MediaType.add(mItemListData);
            }
        }

        //mediaTypeList
        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list dialog is shown with an empty title.
                String sTitle = "";
                // Skips when another dialog is open, so a second request while one is showing is
                // dropped.
                if (alertdig != null && alertdig.isShowing()) {
                    return;
                }
                alertdig = new DialogFactory().createListDialogGravity(aContext,
                        sTitle, lstDataListItem_MediaType, handler_MediaType, (false), (true),
                        Gravity.CENTER);
                alertdig.show();
            }
        });
    }


    /**
     * The dialog can only be closed by its button; when isFinish is true, pressing it leaves the
     * screen through goBack.
     */
    private void showMessage(final String titel, final String Msg, final boolean isFinish) {
        new AlertDialog.Builder(this).setTitle(titel).setMessage(Msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface Dialog, int witch) {
                                if (isFinish) {
                                    goBack();
                                }
                            }
                        }).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Posted to the UI thread so it may be called from a worker thread; the button only closes the
     * dialog.
     */
    private void showPhonePermissionMessage(final String titel, final String Msg) {
        schedule_detail.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(schedule_detail.this).setTitle(titel).setMessage(Msg)
                        .setNeutralButton(R.string.btnSure,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface Dialog, int witch) {
                                    }
                                }).setCancelable(false).show();
            }
        });
    }

    /**
     * 表單預覽
     * @param mDynamicForm 完整表單資料
     * @param jobForm      單一表單
     * @param sReplyID     回覆ID
     */
    private void showPreView(ItemDynamicForm mDynamicForm, ItemJobForm jobForm, String sReplyID) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        /**每次進入表單需要重置暫存資料*/
        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);
        List lstTran = new ArrayList<>();
        lstTran.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString((mDynamicForm))));
        lstTran.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(jobForm)));
        // An empty reply id means the form has no server reply yet, so the preview is told not to
        // load from the server; any other id sets "Y".
        if (isEmptyString(sReplyID)) {
            lstTran.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "N"));
        } else {
            lstTran.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        }
        lstTran.add(appMain.createTransaction("BUNDLE_Reply_ID", sReplyID));
        appMain.addCacheDataByType(schedule_note_dynamicpage_preview.TAG, lstTran, false, iActivityLevelNext);
        // The level index tells the next screen which cache slot to read; it must match the level
        // used in addCacheDataByType above.
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext); //紀錄這次key的index
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_dynamicpage_preview.class);
        mGetResult.launch(intent);
    }

    private void showSignDetail(final ParamGetDocDetail mParamGetDocDetail, final InfoGetDocDetail mInfoGetDocDetail) {
        // Read before the thread starts; a null form_info would throw here on the calling thread.
        final String sFormID = mInfoGetDocDetail.getForm_info().getForm_id();
        // Cache work runs off the UI thread, while the loading dialog and the activity start are
        // posted back to it.
        Thread tGetServerData = new Thread() {
            @Override
            public void run() {

                //顯示loadingDialog
                schedule_detail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_detail.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                /**每次進入表單明細需要重置暫存資料*/

                //出勤單(請假/加班)與一般簽單分開
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV") || sFormID.equalsIgnoreCase("JDCAttendanceOT")) {
                    /**清除上一資料*/
                    appMain.removeCacheDataByType(signing_detail_JDCAttendance.logTag, false, iActivityLevelNext);
                    List mTransactions = new ArrayList<>();
                    mTransactions.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.addCacheDataByType(signing_detail_JDCAttendance.logTag, mTransactions, false, iActivityLevelNext);

                }else{
                    /**清除上一資料*/
                    appMain.removeCacheDataByType(signing_detail.TAG, false, iActivityLevelNext);
                    List mTransactions = new ArrayList<>();
                    mTransactions.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.addCacheDataByType(signing_detail.TAG, mTransactions, false, iActivityLevelNext);
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // All three flags are false: not locked, buttons may clear data, and not opened
                // from the flow page.
                bundle.putBoolean("BUNDLE_IS_LOCK", false);//isLock
                bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);//Button不清除資料
                bundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", false);//是否從流程頁面進入

                /**detail param*/
                bundle.putString("BUNDLE_P_DETAIL_PARAM", ParamGetDocDetail.convItemToString(mParamGetDocDetail));

                /**同intent避免返回錯誤問題*/
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                intent.putExtras(bundle);
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV")) {
                    intent.setClass(schedule_detail.this, signing_detail_JDCAttendance.class);
                }else if(sFormID.equalsIgnoreCase("JDCAttendanceOT")){
                    intent.setClass(schedule_detail.this, signing_detail_JDCAttendance.class);
                } else {
                    intent.setClass(schedule_detail.this, signing_detail.class);
                }
                schedule_detail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Request code 310 identifies this return in the result handling; the
                        // loading dialog is closed only after the activity is started.
                        startActivityForResult(intent, 310);
                        closeLoading();
                    }
                });
            }
        };
        tGetServerData.start();
    }

    //endregion

}
