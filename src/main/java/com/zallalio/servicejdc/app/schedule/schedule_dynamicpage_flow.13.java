package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.param.ParamAddDoc;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import dialog.LocationCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback,
        AttachImageHost	{

  public static final String TAG = schedule_dynamicpage_flow.class.getSimpleName();
  //設定SBPM中不會變的變數
  private int intFlowID;
  /**
   * -1 means no page has been shown yet; setPageDot only saves indexes of 0 or more.
   */
  private int intCurrentPage = -1;
  private String[] mTextDot;  //底部顯示頁數的string[]
  private Context mContext;
  private Button btnPrev, btnNext, btnPreview, btnSend; //上一頁, 下一頁, 預覽功能, 送出鈕
  private ImageView ivDelForm; //刪除表單
  private TextView tvDot;//底部顯示第幾頁
  //for processBPM
  private String strReplyCode;
  private AlertDialogHelper alertDialogHelper;
  private AppMain appMain;
  private AppAsyncTask appAsyncTask;

  //設定介面相關變數的類別
  private DynamicDataObject dynamicDataObject;//動態介面

  //設定form動態介面所需, 動態介面在送出form 及重整時界面時, 會用到的變數
  private ItemDynamicForm mItemDynamicForm = null; //設定表單
  private ItemJobForm itemJobForm; //表單回覆資料
  /**
   * Images at form level; they may be shared only when both id and unit_id match.
   */
  private List<ItemFormAttach> lstFormAttach = new
          ArrayList<ItemFormAttach>();//設定表單內使用圖片的集合(圖片使用當id, unit_id 都相同時才可共用)

  /**
   * Images inside tables, keyed by table; saveCacheFormData joins them with the form-level list.
   */
  private Map<String, List<ItemFormAttach>> mapTableAttach = new
          HashMap<String, List<ItemFormAttach>>();//設定表單table內使用圖片的集合
  private ArrayList<String> lstDelFile = new ArrayList<>();  //設定經由照相或選相片action時, 需最後補刪除圖片資料
  //設定後台flow要傳回後台的附件檔, 特殊狀況(FOR clear用)
  private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
  private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
  //設定經由選檔案action時, 需最後補刪除檔案資料
  private ArrayList<String> lstDelAppFile = new ArrayList<>();

  private ImageFileUtility imageFileUtility;
  private ImageFileUtility imageFileUtility_formfix;

  private boolean isNew = false;
  private boolean isDataUpdate = false;//是否有更動到表單資料
  // for 圖片功能用變數
  private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();  //設定載入圖片的集合(圖片使用當id, unit_id 都相同時才可共用)

  private AppAsyncTask.ProcSentAttFileTask sentFormDataAttTask, sentJobReportAtt2Task;

  /**
   * Records which API call is in progress so its result can be matched to the request. It is set
   * to send_forms when the form is submitted.
   */
  private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;

  private void saveCacheFormData() {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheFormData");
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isDataUpdate=" + isDataUpdate);

    // Nothing is cached unless a job form exists and its data has changed.
    if (itemJobForm != null && isDataUpdate) {
      List<ItemFormAttach> lstAttach_sum = joinFormAttach(lstFormAttach, mapTableAttach);
      List<ItemAppFile> lstAppFile_sum = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);

      ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
      itemAppFormKey.setForm_id(itemJobForm.getForm_id());
      // The key reuses job_sn as form_sn, so the same lookup value appears in both fields.
      itemAppFormKey.setForm_sn(itemJobForm.getJob_sn()); //依目前邏輯規格, form_sn 等於 job_sn
      itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
      itemAppFormKey.setJob_sn(itemJobForm.getJob_sn());

      ItemFormData itemFormData = AppUtility.baseDBHelper.getFormDataByKey(itemAppFormKey);
      String strReply_dttm = (itemFormData != null ? itemFormData.getReply_dttm() : "");

      ItemAppFormTempData iaft = new ItemAppFormTempData();
      iaft.setForm_id(mItemDynamicForm.getForm_id());
      iaft.setReply_code(itemJobForm.getReply_code());
      iaft.setJob_sn(itemJobForm.getJob_sn());
      iaft.setBpm_flow_id(itemJobForm.getBpm_flow_id());
      // -1 is stored for the BPM doc id and latest version here.
      iaft.setBpm_doc_id(-1);
      iaft.setIs_new(isNew ? "Y" : "N");
      ItemJobsInfo itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(itemJobForm.getJob_sn());

      iaft.setTemp_data_position(ItemAppFormTempData.getLocationData(mContext,
              ItemAppFormTempData.emTempDataPosition.report_jobassign_sign, isNew,
              mItemDynamicForm.getForm_name(), strReply_dttm, itemJobsInfo, "", ""));

      iaft.setForm_name(mItemDynamicForm.getForm_name());
      iaft.setForm_data(ItemJobForm.convItemToString(itemJobForm));
      iaft.setIs_DataUpdate(isDataUpdate ? "Y" : "N");
      iaft.setBpm_latest_version(-1);

      List lstTrans = new ArrayList<>();
      lstTrans.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA", ItemAppFormTempData.convItemToString(iaft)));
      if (lstDelFile != null && lstDelFile.size() > 0) {
        lstTrans.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL", AppUtility.convListArrayToJson(lstDelFile)));
      }
      if (lstDelAppFile != null && lstDelAppFile.size() > 0) {
        lstTrans.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_DEL", AppUtility.convListArrayToJson(lstDelAppFile)));
      }

      // Earlier crash-cache entries are cleared before the new set is written, so only the latest
      // snapshot is kept.
      clearCacheFormData();
      // The crash cache holds the form data plus, when present, the lists of images and files to
      // delete later. An empty delete list adds no transaction.
      appMain.setCacheDataWithAlarm(TAG, lstTrans, ItemAppCacheData.TypeForCDData.crash, 0, false, true);

      AppUtility.dataprocess.saveFormAttachData(itemAppFormKey, lstAttach_sum, lstAppFile_sum);
    }
  }

  private void saveCacheWhenSystemRelease() {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
    List lstTrans = new ArrayList<>();
    // Stores the whole page state (form definition, reply data, images and attached files,
    // including table-level ones) under the activity level, so the page can be rebuilt after the
    // system releases it.
    lstTrans.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
    lstTrans.add(appMain.createTransaction("BUNDLE_F_FormData", ItemJobForm.convItemToString(itemJobForm)));
    lstTrans.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
    lstTrans.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
    lstTrans.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
    lstTrans.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));

    appMain.setCacheData(TAG, lstTrans, true, iActivityLevel);
  }

  private void sendFlowFormsMainData(ParamAddDoc mParamAddForm) {
    // 設定訊息及呼叫
    TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sendFormsData=" + mParamAddForm.getForm_id());
    appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_AddDoc).execute(new String[]{ParamAddDoc.convItemToString(mParamAddForm)});
  }

  private void sentFormData() {
    nowApiJobStatus = ApiJobStatus.send_forms;
    showLoading(this, LoadingMessage.msgProcessWaiting, false, null);
    Message msg = new Message();
    Bundle bundle = new Bundle();

    boolean isFormSend = true;

    if (itemJobForm != null) {
      TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.getForm_id=" + itemJobForm.getForm_id());
      //啟始圖片檔案sent//foreach
      if (lstFormAttach != null && lstFormAttach.size() != 0) {
        for (int i = 0; i < lstFormAttach.size(); i++) {
          // Entries flagged "N" still need uploading; any other value is treated as already
          // uploaded. A null flag would throw here.
          if (lstFormAttach.get(i).getApp_is_upload().equalsIgnoreCase("N")) {
            String para_msg = String.valueOf(i);
            String strOribgPath = ""; //原始圖片的檔名
            strOribgPath = imageFileUtility.getBigPhotoPath() + "/" + lstFormAttach.get(i).getAtt_path();
            ItemFormAttach mItemFormAttach = lstFormAttach.get(i);

            if (ImageFileUtility.fileExists(strOribgPath)) {
              TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemFormAttach.getFile_id() = " + mItemFormAttach.getFile_id());
              sentFormDataAttTask = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt);
              // The first argument is always "0" rather than the loop index i, unlike the
              // attachment-file upload below, which passes its index.
              sentFormDataAttTask.execute(new String[]{String.valueOf(0), strOribgPath, "", mItemFormAttach.getFile_id(), "", AppUtility.emUploadSrc.FlowForm.getCode()});
            } else {//檔案不存在, 顯示dialog告知具體訊息
              closeLoading();
              String strTitle = this.getResources().getString(R.string.dlg_ErrorTitle);
              String strMsg = this.getResources().getString(R.string.schedule_note_msg_save_att_err);
              alertDialogHelper.showMessageDialog(strTitle, strMsg, false, AlertDialogHelper.MessageType.alert);
            }
            isFormSend = false;
            // Stops at the first attachment not yet uploaded ("N"), whether its upload task
            // started or its file is missing. Only one upload runs per call, and isFormSend stays
            // false so the form itself is not sent yet.
            break;
          } else {
            isFormSend = true;
          }
        }
      }
      //附加檔sent//foreach, 選完圖片換附加檔
      if (isFormSend && lstItemAppFile != null && lstItemAppFile.size() != 0) {
        // Reset to false so that a list with a pending file blocks the final send. It turns true
        // again only when an entry already marked uploaded is passed, so an all-uploaded list
        // still lets the form go.
        isFormSend = false;
        for (int i = 0; i < lstItemAppFile.size(); i++) {
          if (lstItemAppFile.get(i).getApp_is_upload().equalsIgnoreCase("N")) {
            String para_msg = String.valueOf(i);
            String strFilePath = "";
            strFilePath = imageFileUtility.getFormAttachFilePath(lstItemAppFile.get(i).getFile_id());
            ItemAppFile mItemAppFile = lstItemAppFile.get(i);

            if (ImageFileUtility.fileExists(strFilePath)) {
              TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemFormAttach.getFile_id() = " + mItemAppFile.getFile_id());

              sentJobReportAtt2Task = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment);
              sentJobReportAtt2Task.execute(new String[]{String.valueOf(i), ItemAppFile.convItemToString(lstItemAppFile.get(i)), "", AppUtility.emSendFileActionType.JobForm.getCode(), AppUtility.emUploadSrc.FlowForm.getCode()});
            } else {//檔案不存在, 顯示dialog告知具體訊息
              closeLoading();
              String strTitle = this.getResources().getString(R.string.dlg_ErrorTitle);
              String strMsg = this.getResources().getString(R.string.schedule_note_msg_save_att_err);
              alertDialogHelper.showMessageDialog(strTitle, strMsg, false, AlertDialogHelper.MessageType.alert);
            }
            // Unlike the image loop, isFormSend is not set here; it stays false from the reset
            // above (or from the first entry), so the form is held back until this file is
            // handled.
            break;
          } else {
            isFormSend = true;
          }
        }
      }
      //全部完成後
      if (isFormSend) {
        ParamAddDoc mAddForm = new ParamAddDoc();
        mAddForm.setForm_id(itemJobForm.getForm_id());
        mAddForm.setBpm_flow_id(itemJobForm.getBpm_flow_id());
        mAddForm.setReply_code(itemJobForm.getReply_code());
        mAddForm.setJob_sn(itemJobForm.getJob_sn());
        mAddForm.setData(itemJobForm.getApp_value());
        mAddForm.setAssign_data(itemJobForm.getAssign_data());
        // The send is always marked as specified and as coming from job assignment.
        mAddForm.setIs_specified("Y");
        String relationCustcode = getRelationCustcodeForFlowSend();
        mAddForm.setRelation_custcode(relationCustcode);
        mAddForm.setIsApp_jobassign(true);
        sendFlowFormsMainData(mAddForm);
      }
    } else //no data
    {
      TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData=isFormSend");
    }
  }

  private void setAssignData() {
    //清除cache
    appMain.removeCacheDataByType(schedule_dynamicpage_assign.TAG, false, this.iActivityLevelNext);
    Intent intent = new Intent();
    Bundle bundle = new Bundle();

    List lstTrans=new ArrayList<>();
    lstTrans.add(appMain.createTransaction("BUNDLE_P_REQUIRED_ASSIGN_NODES", ItemRequired_assign_nodes.convListToString(mItemDynamicForm.getRequired_assign_nodes())));
    lstTrans.add(appMain.createTransaction("BUNDLE_FORM_DATA", ItemJobForm.convItemToString(itemJobForm)));
    lstTrans.add(appMain.createTransaction("BUNDLE_P_FORM_ATTACH", ItemFormAttach.convListToString(lstFormAttach)));
    lstTrans.add(appMain.createTransaction("BUNDLE_P_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));

    appMain.setCacheData(schedule_dynamicpage_assign.TAG,lstTrans,false,iActivityLevelNext);

    // Files still to be deleted are passed on so the assign page can carry out the pending
    // deletions.
    bundle.putStringArrayList("BUNDLE_P_DEL_FILE", this.lstDelFile);
    bundle.putSerializable("BUNDLE_JOB_FORM", itemJobForm);
    bundle.putInt("BUNDLE_INT_FLOWID", this.intFlowID);
    bundle.putString("BUNDLE_REPLY_CODE", strReplyCode);
    bundle.putInt("BUNDLE_LEVEL_INDEX", this.iActivityLevelNext);
    intent.putExtras(bundle);

    intent.setClass(this, schedule_dynamicpage_assign.class);
    // The request code 316 identifies the assign page's result when it returns to this activity.
    startActivityForResult(intent, 316);
  }

  private void setItemLoadImageListStatus(String pos, ItemLoadImage.emLoadingStatus loadingStatus) {
    if (lstItemLoadImage != null) {
      // pos is the list index in text form; a non-numeric string throws NumberFormatException, and
      // an index out of range throws.
      int intPos = Integer.valueOf(pos);//取得位置
      ItemFormAttach mItemAtt = (ItemFormAttach) lstItemLoadImage.get(intPos).getItemAtt();
      //1. 非已載入過的才要進行設定
      if (!mItemAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
        //2.結束取得影像路徑, 且存入ItemFormAttach
        if (loadingStatus == ItemLoadImage.emLoadingStatus.isLoadfinish) {
          ImageFileUtility mImageFileUtility;
          // Fixed images belonging to the form use their own file utility, so their paths resolve
          // apart from user-taken photos.
          if (lstItemLoadImage.get(intPos).getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage) {
            mImageFileUtility = imageFileUtility_formfix;
          } else {
            mImageFileUtility = imageFileUtility;
          }

          // The file id is used as the local file name and is written back as att_path.
          String strAtt_path = mItemAtt.getFile_id();
          mImageFileUtility.copyBigPhotoToSmall(strAtt_path);

          mItemAtt.setApp_is_download_tb("Y");  //塞圖片下載訊息
          mItemAtt.setApp_is_download("Y");  //update tb
          mItemAtt.setAtt_path(strAtt_path);  //update tb

          //3.顯示圖片檔
          lstItemLoadImage.get(intPos).getView().setImageDrawable(mImageFileUtility.getSmallDrawable(strAtt_path));
          lstItemLoadImage.get(intPos).setLoadingStatus(loadingStatus);//設定完成
          //加入原始圖的標誌
          boolean isOriginal = mImageFileUtility.isOriginalBigPhoto(mItemAtt.getAtt_path());
          TextView tvOriginal = (TextView) lstItemLoadImage.get(intPos).getView().getTag(R.id.tag_image_view_original);
          if (tvOriginal != null) {
            if (isOriginal)
              tvOriginal.setVisibility(View.VISIBLE);
            else
              tvOriginal.setVisibility(View.GONE);
          }
        }
        // The status is recorded for every callback, not only a finished load. For a finished load
        // it is set a second time with the same value.
        lstItemLoadImage.get(intPos).setLoadingStatus(loadingStatus);
      }
    }
  }

  //加入監聽事件
  private void setListener() {
    //底部頁數顯示功能
    btnPrev.setOnClickListener(objectClickListener);
    btnNext.setOnClickListener(objectClickListener);
    btnPreview.setOnClickListener(objectClickListener);
    btnSend.setOnClickListener(objectClickListener);
    ivDelForm.setOnClickListener(objectClickListener);//刪除表單
    //動態表單物件監聽
    dynamicDataObject.setTableImageListener(mDynamicDataObjectListener);//table內圖片監聽
  }

  //page dot setting, 設定換頁後小黑點及按鈕狀態
  private void setPageDot(int intCurrent) {
    // A negative index leaves the dot text, buttons and current page unchanged.
    if (intCurrent >= 0) {
      String strPagetxt = creatDotString(intCurrent);
      tvDot.setText(strPagetxt);
      //判斷page顯示上下鈕
      if (intCurrent == 0) {
        btnPrev.setVisibility(View.INVISIBLE);
        if (mTextDot.length > 1)
          btnNext.setVisibility(View.VISIBLE);
      } else if (intCurrent == mTextDot.length - 1) {
        if (mTextDot.length > 1)
          btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.INVISIBLE);
      } else {
        btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
      }
      intCurrentPage = intCurrent;
    }
  }

  public enum ApiJobStatus {
    get_forms,
    send_forms,
    calcLeaveHours,
    calcOTHours,
    checkReplyCodes,
    syncDB,
    syncDBPermission,
    fillPreImage,
    none
  }
}
