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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.util.ArrayList;
import java.util.List;

public class schedule_manage_detail extends AppBaseActivity {

    /**
     * Tracks which server request is in progress for assignment and related actions. It is reset
     * to none when the user abandons a conflicting reinforcement.
     */
    public enum NowJobAssignStatus {
        getJobAddAssignList,                //取得可指派之成員名單
        addJobAssign,                       //指派他人
        addJobAssignSelf,                   //自行增援
        getJobDelAssignList,                //取得可刪減之成員名單
        cancelJob,                          //作廢單據
        getJobDetailForManager,             //取得單據指派明細
        getImage,                           //取得指定圖片
        getFormDataListByJob,               //取得工單上傳資料
        getFormDataByReplyID,               //取得指定Form_Sn和reply_id資料
        app_ConflictConfirm,                //增援衝突確認
        getJobTemplateTask,                 //應完成工作表(再次執行)
        copyTask,                           //複製至其他工作表
        none;                               //目前無狀態
    }
    private Dialog alertdig;
    private AppMain appMain;                                //整個Activity活動共用變數
    /**
     * 基本資料(Level 1)
     */
    private TextView tvCust;                            //客戶
    private ImageView ivCustPhone;                      //客戶電話
    private ImageView ivCustInfo;                       //客戶資訊
    private RelativeLayout rlEquipment;                 //設備
    private TextView tvEqu;
    private ImageView ivEquInfo;                        //設備資訊
    private RelativeLayout rlContractId;                //合約編號
    private TextView tvContractId;
    private ImageView ivContractInfo;                   //合約詳細資料
    private ImageView ivJobId;                          //叫修單編號
    private ImageView ivPriority;                       //優先排程
    private TextView tvJobId;
    private TextView tvJobStatus;                       //流程狀態
    private TextView tvProcStatus;                      //資料狀態
    private TextView tvLocation, tvContent;             //地址、內容
    private ImageView ivLocation;                       //位置圖
    private RelativeLayout rlJobCategory;               //發包商
    private TextView tvJobCategory;
    private TextView tvAssigned_user;                   //被指派單位
    private RelativeLayout rlDttmStart, rlDttmEnd;
    private TextView tvDttmStart, tvDttmEnd;            //預計到場或執行時間
    private ImageView ivSchedule;                       //點選前往設定預計執行時間
    private RelativeLayout rlDeadline;                  //Deadline
    private TextView tvDeadline;
    private ImageView ivSchedule_dl;                    //點選前往設定Deadline
    private RelativeLayout rlJobDttmActual;             //實際到場時間
    private TextView tvJobDttmActual;
    private RelativeLayout rlAssignForm;                //指派表單
    private ImageView ivAssignForm;                     //圖示
    private TextView tvAssignForm;                      //表單名稱
    private RelativeLayout rlFormQuery;                 //表單費用查詢
    private Button btnFormQuery;                        //表單費用查詢
    private RelativeLayout rlMessage;                   //訊息
    private Button btnMessage;
    private RelativeLayout rlTaskReport;                //外勤確認
    private RelativeLayout rlTaskFinish;                //完工報單
    private RelativeLayout rlOptionalForm;              //動態表單選項
    private RelativeLayout rlPiRoute;                   //行走路線
    private TextView tvPiRoute;
    private ImageView ivPiRoute;                        //行走路線圖示
    private RelativeLayout rlFlowForm;                  //流程表單
    private TextView tvFlowForm;                        //流程表單之表單名稱
    private ImageView ivFlowForm;                       //流程表單之圖示
    private RelativeLayout rlPublinkForm;               //公共設備表單
    private TextView tvPublinkForm;                     //公共設備表單名稱
    private ImageView ivPublinkForm;                    //公共設備表單之圖示
    private RelativeLayout rlFileAttach;                //檔案附加
    private LinearLayout llFileAttachSingle;            //單張圖片附加物件
    private LinearLayout llFileAttachMulti;             //多張圖片附加物件
    private TextView tvFileAttach;
    private LinearLayout llTaskNote;
    private LinearLayout llTaskAction;
    private List<ItemListData> lstItemListData_Group = new ArrayList<>();
    private List<ItemListData> lstItemListData_Project = new ArrayList<>();
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();
    private boolean isPermissionBpm = false;            //是否有流程圖權限
    private String strJOBSN = "";                       //單據sn
    private String strAddUser_sn = "";                  //指派成員名單
    private String strConflictFlag = "Y";               //是否衝突
    private boolean isEquQuery = false;                 //是否為查詢設備
    private boolean isCustQuery = false;                //是否為查詢客戶單位
    private FrameLayout flGet_all_image;                //取得所有圖片物件
    private Button btnGetAllImage;
    private ImageView ivGetAllImage;                    //是否取得runtime圖片
    private TextView tvGetAllImage;
    private Button btnBatchDownloadImage;               //批次下載圖片
    private String gsAttachFileID = "";
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    /**
     * Rebuilds the project pick list from scratch. A null list leaves it empty, and every entry
     * starts unselected, keyed by proj_sn.
     */
    private void setProjectList(List<ItemProj> lstItemProj) {
        lstItemListData_Project.clear();
        if (lstItemProj != null) {
            for (int i = 0; i < lstItemProj.size(); i++) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(lstItemProj.get(i).getProj_sn());
                // The formatted project text may span several lines. Each line becomes its own
                // subject row, and split with -1 keeps trailing empty lines, so "A\nB\n" gives
                // three rows: "A", "B" and "".
                String data = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject)
                        , lstItemProj.get(i).getProj_id(), lstItemProj.get(i).getProj_name());
                if (!isEmptyString(data)) {
                    String[] arrData = data.split("\n", -1);
                    List<ItemListDataSubject> lstItemListDataSubject = new ArrayList<>();
                    for (int j = 0; j < arrData.length; j++) {
                        ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
                        itemListDataSubject.setSubject(arrData[j]);
                        // -1 for image, color and size is passed as the value meaning that no
                        // override applies to this subject row.
                        itemListDataSubject.setImageID(-1);
                        itemListDataSubject.setIsBold(false);
                        itemListDataSubject.setTextColor(-1);
                        itemListDataSubject.setTextSize(-1);
                        lstItemListDataSubject.add(itemListDataSubject);
                    }
                    itemListData.setSubjectList(lstItemListDataSubject);
                }
                itemListData.setSubject(data);
                itemListData.setShowData(lstItemProj.get(i).getProj_name());
                itemListData.setIsSelect(false);
                lstItemListData_Project.add(itemListData);
            }
        }
    }

    /**
     * Rebuilds the user group pick list, keyed by usergroup_sn. Unlike the project list, the
     * formatted text is always kept as one subject row.
     */
    private void setUsergroupList(List<ItemUsergroup> lstItemUserGroup) {
        lstItemListData_Group.clear();
        if (lstItemUserGroup != null) {
            for (int i = 0; i < lstItemUserGroup.size(); i++) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(lstItemUserGroup.get(i).getUsergroup_sn());
                String data = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup)
                        , lstItemUserGroup.get(i).getUsergroup_name());
                if (!isEmptyString(data)) {
                    List<ItemListDataSubject> lstItemListDataSubject = new ArrayList<>();
                    ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
                    itemListDataSubject.setSubject(data);
                    itemListDataSubject.setImageID(-1);
                    itemListDataSubject.setIsBold(false);
                    itemListDataSubject.setTextColor(-1);
                    itemListDataSubject.setTextSize(-1);
                    lstItemListDataSubject.add(itemListDataSubject);
                    itemListData.setSubjectList(lstItemListDataSubject);
                }
                itemListData.setSubject(data);
                itemListData.setShowData(lstItemUserGroup.get(i).getUsergroup_name());
                itemListData.setIsSelect(false);
                lstItemListData_Group.add(itemListData);
            }
        }
    }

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
        ivAssignForm = (ImageView) findViewById(R.id.schedule_detail_ivAssignForm);
        tvAssignForm = (TextView) findViewById(R.id.schedule_detail_tvAssignForm);
        rlOptionalForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlOptionalForm);
        rlFlowForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlFlowForm);
        tvFlowForm = (TextView) findViewById(R.id.schedule_detail_tvFlowForm);
        ivFlowForm = (ImageView) findViewById(R.id.schedule_detail_ivFlowForm);
        // Without the flow chart permission the flow form row is hidden here, and the runnable
        // below hides it again for every job.
        if (!isPermissionBpm) {
            //如果沒有流程圖權限
            rlFlowForm.setVisibility(View.GONE);
        }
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
        rlTaskFinish = (RelativeLayout) findViewById(R.id.schedule_detail_rlTaskFinish);
        rlFormQuery = (RelativeLayout) findViewById(R.id.schedule_detail_rlFormQuery);
        btnFormQuery = (Button) findViewById(R.id.schedule_detail_btnFormQuery);
        rlMessage = (RelativeLayout) findViewById(R.id.schedule_detail_rlMessage);
        btnMessage = (Button) findViewById(R.id.schedule_detail_btnMessage);
        rlPiRoute = (RelativeLayout) findViewById(R.id.schedule_detail_rlPiRoute);
        tvPiRoute = (TextView) findViewById(R.id.schedule_detail_tvPiRoute);
        ivPiRoute = (ImageView) findViewById(R.id.schedule_detail_ivPiRoute);
        btnBatchDownloadImage = (Button) findViewById(R.id.schedule_detail_btn_batch_download_image);
        flGet_all_image = (FrameLayout) findViewById(R.id.schedule_detail_flGet_all_image);
        btnGetAllImage = (Button) findViewById(R.id.schedule_detail_btnGetAllImage);
        ivGetAllImage = (ImageView) findViewById(R.id.schedule_detail_ivGetAllImage);
        tvGetAllImage = (TextView) findViewById(R.id.schedule_detail_tvGetAllImage);
        // All optional rows are reset on the UI thread to a known state. Later code shows only the
        // rows the job needs, so a row that is not reset here may stay visible from an earlier
        // job.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //先隱藏,再視狀態顯示
                rlRight.setVisibility(View.INVISIBLE);
                rlEquipment.setVisibility(View.GONE);
                rlJobCategory.setVisibility(View.GONE);
                rlDttmStart.setVisibility(View.GONE);
                rlDttmEnd.setVisibility(View.GONE);
                rlDeadline.setVisibility(View.GONE);
                rlJobDttmActual.setVisibility(View.GONE);
                rlAssignForm.setVisibility(View.GONE);
                ivAssignForm.setVisibility(View.GONE);
                rlOptionalForm.setVisibility(View.GONE);
                rlFlowForm.setVisibility(View.GONE);
                ivFlowForm.setVisibility(View.GONE);
                ivJobId.setVisibility(View.GONE);
                llTaskAction.setVisibility(View.VISIBLE);
                // Equipment queries hide the message row and the equipment info icon. Other
                // entries show both.
                if (isEquQuery) {
                    rlMessage.setVisibility(View.GONE);
                    ivEquInfo.setVisibility(View.GONE);
                } else {
                    rlMessage.setVisibility(View.VISIBLE);
                    ivEquInfo.setVisibility(View.VISIBLE);
                }
                rlTaskFinish.setVisibility(View.GONE);
                rlTaskReport.setVisibility(View.GONE);
                rlFormQuery.setVisibility(View.VISIBLE);
                flGet_all_image.setVisibility(View.GONE);
                ivGetAllImage.setVisibility(View.GONE);
                ivCustPhone.setVisibility(View.GONE);
                // Customer queries hide the customer info icon, since this screen was opened from
                // that customer.
                if (isCustQuery) {
                    ivCustInfo.setVisibility(View.GONE);
                } else {
                    ivCustInfo.setVisibility(View.VISIBLE);
                }
                ivLocation.setVisibility(View.GONE);
                ivSchedule.setVisibility(View.GONE);
                ivSchedule_dl.setVisibility(View.GONE);
                llFileAttachMulti.setVisibility(View.GONE);
                rlFileAttach.setVisibility(View.GONE);
                rlPiRoute.setVisibility(View.GONE);
                rlPublinkForm.setVisibility(View.GONE);
                ivPublinkForm.setVisibility(View.GONE);
            }
        });
    }

    private void showAddAssignedConflictMessage(String message) {
        String strTitle = getResources().getString(R.string.dlg_WarnTitle) ;
        new AlertDialog.Builder(this)
                .setTitle(strTitle).setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                //點選"取消"時,重設指派狀態
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Cancelling only resets the assign state back to none. No request is sent
                        // and strConflictFlag keeps its current value.
                        nowJobAssignStatus = NowJobAssignStatus.none;
                    }
                })
                .setPositiveButton(R.string.schedule_Detail_add_assigned_btn_conflict,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Choosing to reinforce despite the conflict sets strConflictFlag
                                // to "N" and resends the same job sn and member list. strJOBSN and
                                // strAddUser_sn must still hold the values from the conflicting
                                // attempt when this button is pressed.
                                strConflictFlag = "N"; //強制增援
                                addJobAssign(strJOBSN, strAddUser_sn, true);
                            }
                        })
                .setCancelable(false).show();
    }

    /**
     * Clears the container first, then adds one view per attachment with its index. All views
     * share one listener that holds the whole list, so taps can refer to any position. Null or
     * empty input leaves the container empty.
     */
    private void showAttList(Context context, LinearLayout llFileAttachMulti, List<ItemTraceNoteAtt> lstData) {
        llFileAttachMulti.removeAllViews();
        if (lstData != null && lstData.size() > 0) {
            ImageViewListener imageViewListener = new ImageViewListener(context, lstData);
            for (int i = 0; i < lstData.size(); i++) {
                addShowAttList(context, imageViewListener,
                        llFileAttachMulti, lstData.get(i), i);
            }
        }
    }

    private void showAttachAction(Context context, ItemAppFile itemAppFile) {
        // The pending file id is cleared each time the action list is shown, so an earlier
        // selection is not carried over.
        gsAttachFileID = "";
        String strTitle = getResources().getString(R.string.schedule_jobadd_attached);
        // The two actions are built as a JSON-like string with single quotes and parsed by
        // ItemListData.convStringToList. Key 0 is open and key 1 is save, and both carry the file
        // id in showData. A file id or resource text that contains a single quote would break this
        // string.
        String strData = "[{'key':'0','subject':'"
                + getResources().getString(R.string.msg_AttachFileAction_Open)
                + "','showData':'" + itemAppFile.getFile_id() + "'},"
                + "{'key':'1','subject':'"
                + getResources().getString(R.string.msg_AttachFileAction_Save)
                + "','showData':'" + itemAppFile.getFile_id() + "'}]";
        List<ItemListData> lstItemListData = ItemListData.convStringToList(strData);
        // Only one list dialog is kept in alertdig. If it is already showing, this request is
        // dropped, so a second tap cannot stack a second dialog.
        if (alertdig != null) {
            if (alertdig.isShowing()) {return;}
        }
        alertdig = new DialogFactory().createListDialogGravity(context, strTitle
                , lstItemListData, handler_AttachFile, false, true, Gravity.CENTER);
        alertdig.show();
    }

    private void showMediaTypeSelect(final Context aContext, ItemAppFile itemAppFile) {
        // The media type list is built only once, while it is empty. Later calls reuse it, so
        // showData keeps the file id of the first file shown. Each entry's key is the enum code
        // and the shown name comes from the enum's string resource.
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType item : AppUtility.emMediaType.values()) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(item.getCode());
                itemListData.setSubject(getResources().getString(item.getTypeName()));
                itemListData.setShowData(itemAppFile.getFile_id());
                lstDataListItem_MediaType.add(itemListData);
            }
        }
        ((Activity) aContext).runOnUiThread(new Runnable() {
            public void run() {
                if (alertdig != null) {
                    if (alertdig.isShowing()) {return;}
                }
                alertdig = new DialogFactory().createListDialogGravity(aContext, ""
                        , lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    /**
     * The dialog is not cancelable and only the button closes it. When needFinishActivity is true,
     * that button also leaves this screen.
     */
    private void showMessage(String title, String aMessage, boolean needFinishActivity) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(aMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (needFinishActivity) {
                            goBack();
                        }
                    }
                }).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Built on the UI thread so it can be called from a background callback. The button only
     * closes the dialog.
     */
    private void showPhonePermissionMessage(final String strTitle, final String strMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(schedule_manage_detail.this).setTitle(strTitle).setMessage(strMessage)
                        .setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).setCancelable(false).show();
            }
        });
    }

    private void showPreView(ItemDynamicForm itemDynamicForm, ItemJobForm itemJobForm, String strReply_ID) {
        //準備需傳送至Activity的值
        Intent intent = new Intent();
        // Detail data for the preview screen goes through appMain's cache, keyed by the preview
        // TAG and the next activity level. The bundle carries only that level index, so the
        // preview reads the same cache slot.
        Bundle bundle = new Bundle();
        //移除指定物件，參數=物件名稱、是否為全部物件、所在Level
        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);
        List lstKeyValuePair = new ArrayList<>();
        String strName, strValue;
        strName = "BUNDLE_FORM";
        strValue = ItemDynamicForm.convItemToString(itemDynamicForm);
        lstKeyValuePair.add(appMain.createTransaction(strName, strValue));
        strName = "BUNDLE_JobForm";
        strValue = ItemJobForm.convItemToString(itemJobForm);
        lstKeyValuePair.add(appMain.createTransaction(strName, strValue));
        //是否由Server取回值
        lstKeyValuePair.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        lstKeyValuePair.add(appMain.createTransaction("BUNDLE_Reply_ID", strReply_ID));
        // The save uses the same TAG, flag and level as the removal above. If any of them differ,
        // the preview reads a slot that was never filled or one holding stale data.
        appMain.saveCacheDataByType(schedule_note_dynamicpage_preview.TAG, lstKeyValuePair, false, iActivityLevelNext);
        //Bundle添加值
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_dynamicpage_preview.class);   //將要啟動的Activity
        //啟動Activity
        mGetResult.launch(intent);
    }
}
