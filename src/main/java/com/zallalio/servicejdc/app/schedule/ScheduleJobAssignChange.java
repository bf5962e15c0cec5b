/*
 * Lets the user edit who a job is assigned to and whether each assignee can report back or close
 * it, then sends the new list to the server. onCreate restores saved fields, loads the member
 * lists from the app cache filed under this class's TAG, and builds an adapter whose rows expand
 * one at a time. The header's right button opens a selection page; its result (code 118) is merged
 * into the assignee list. The send button checks the list, serializes it and runs the update task.
 * The Handler replays that request after a re-login, asks about schedule conflicts, or finishes
 * with result 10000 on success.
 */
package com.zallalio.servicejdc.app.schedule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUpdJobAssign;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemGsonAssignTo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.async.LaunchJobAssignChangeThread;
import com.zallalio.servicejdc.app.schedule.util.ScheduleAssignUtil;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作回報指定人員
 *
 */
@SuppressLint("HandlerLeak")
public class ScheduleJobAssignChange
    extends AppBaseActivity {

  public static final String TAG = ScheduleJobAssignChange.class.getSimpleName();

  /**
   * Each key names both a saved-state entry and a cache transaction id that initItem and
   * saveCacheWhenSystemRelease match case-insensitively.
   */
  public static final String BUNDLE_ItemAssignList             = "BUNDLE_ItemAssignList";
  public static final String BUNDLE_ItemListData_ALL_USER      = "BUNDLE_ItemListData_Assign";
  public static final String BUNDLE_ItemListData_GROUP         = "BUNDLE_ItemListData_GROUP";
  public static final String BUNDLE_ItemListData_PROJECT       = "BUNDLE_ItemListData_PROJECT";
  public static final String BUNDLE_ItemListData_JOB_ASSIGN    = "BUNDLE_ItemListData_JOB_ASSIGN";
  public static final String BUNDLE_ItemListData_JOB_ASK_TO    = "BUNDLE_ItemListData_JOB_ASK_TO";
  public static final String BUNDLE_SRC_JOB_SN                 = "BUNDLE_SRC_JOB_SN";
  public static final String BUNDLE_ASSIGN_TO                  = "BUNDLE_ASSIGN_TO";
  public static final String BUNDLE_CHK_CONFLICT               = "BUNDLE_CHK_CONFLICT";
  public static final String BUNDLE_P_IS_FROM_MANAGE_DETAIL    = "BUNDLE_P_IS_FROM_MANAGE_DETAIL";
  public static final String BUNDLE_PREVPOS                    = "BUNDLE_PREVPOS";
  public static final String BUNDLE_BASE_CAN_REPORTBACK        = "BUNDLE_BASE_CAN_REPORTBACK";
  public static final String BUNDLE_BASE_CAN_CLOSE             = "BUNDLE_BASE_CAN_CLOSE";

  private Context mContext;

  private AppMain        appMain;
  private Bundle         bundle;
  private AppAsyncTask   appAsyncTask;
  private AppAsyncTask.UpdJobAssignTask updJobAssignTask;
  private AlertDialogHelper alertDialogHelper;

  private ListView  lvData;
  private Button    btnSend;

  /**
   * Each list starts empty, so one that is missing from the cache stays an empty list rather than
   * null.
   */
  private List<ItemListData>  lstItemListData_AllUser     = new ArrayList<>();
  private List<ItemListData>  lstItemListData_Group       = new ArrayList<>();
  private List<ItemListData>  lstItemListData_Project     = new ArrayList<>();
  private List<ItemListData>  lstItemListData_JobAssign   = new ArrayList<>();
  /**
   * Unlike the lists above, this stays null when the cache has no entry for it, and is passed on
   * as null.
   */
  private List<ItemAssignList>              lstItemAssignList      = null;

  private ScheduleJobAssiginChange_Adapter  scheduleJobAssigin_Change_Adapter;

  /**
   * sAssign_to and sChk_conflict hold the arguments of the last update request, so a re-login or
   * the conflict dialog can send it again unchanged.
   */
  private String sSrc_job_sn = "";
  private String sAssign_to  = "";
  private String sChk_conflict = "";
  private String sBaseCanReportback = "";
  private String sBaseCanClose      = "";

  /** 是否為系統回收 */
  private boolean isSysRecovery      = false;
  /** 是否從工作管理的詳細頁進入 */
  private boolean isFromManageDetail = false;

  /**
   * Index of the row whose expansion the adapter callback last toggled; -1 means none, so no other
   * row has to be collapsed.
   */
  private int prevPos = -1;

  /**
   * Records which request is in flight. The Handler uses it to replay the update after re-login
   * and to decide whether to close loading and finish.
   */
  private NowApiStatus nowApiStatus = NowApiStatus.none;

  public enum NowApiStatus {
    UpdJobAssign,
    app_ConflictConfirm,
    none
  }

  /** 清除系統中存放的執行緒暫存 */
  private void clearSystemReleaseCache() {
    // Runs once the page is built, so a later recreate without a new save won't reuse stale
    // recovery data.
    isSysRecovery = false;
    // Removes the recovery-slot entries (flag true) that saveCacheWhenSystemRelease wrote for this
    // TAG and level, and clears crash-type cache data.
    appMain.removeCacheDataByType(this.TAG, true, iActivityLevel);
    appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
  }

  /** 取得頁面暫存的資料 */
  private void getCacheData(Bundle p_bundle) {
    // Only present when onSaveInstanceState ran, so its presence alone tells initItem to read the
    // recovery cache.
    if (p_bundle.containsKey("BUNDLE_IsSysDestroy")) {
      isSysRecovery = p_bundle.getBoolean("BUNDLE_IsSysDestroy");
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
    }

    if (p_bundle.containsKey(BUNDLE_ASSIGN_TO)) {
      sAssign_to = p_bundle.getString(BUNDLE_ASSIGN_TO);
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_ASSIGN_TO = " + sAssign_to);
    }

    if (p_bundle.containsKey(BUNDLE_CHK_CONFLICT)) {
      sChk_conflict = p_bundle.getString(BUNDLE_CHK_CONFLICT);
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_CHK_CONFLICT = " + sChk_conflict);
    }

    if (p_bundle.containsKey(BUNDLE_PREVPOS)) {
      prevPos = p_bundle.getInt(BUNDLE_PREVPOS);
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_PREVPOS = " + prevPos);
    }

    if (p_bundle.containsKey(BUNDLE_BASE_CAN_REPORTBACK)) {
      // These restore the base permissions from saved state, but initItem runs later and
      // overwrites them whenever the cache holds the same keys.
      sBaseCanReportback = p_bundle.getString(BUNDLE_BASE_CAN_REPORTBACK, "");
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_BASE_CAN_REPORTBACK = " + sBaseCanReportback);
    }

    if (p_bundle.containsKey(BUNDLE_BASE_CAN_CLOSE)) {
      sBaseCanClose = p_bundle.getString(BUNDLE_BASE_CAN_CLOSE, "");
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_BASE_CAN_CLOSE = " + sBaseCanClose);
    }
  }//getCacheData

  /** 初始化資料 */
  private void initData() {
    // The stored login info gives the current user's serial; a null result leaves an empty serial.
    ItemUserInfo itemUserInfo = ItemUserInfo.convStringToItem(
        appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
    String sUserSn = itemUserInfo != null ? itemUserInfo.getUser_sn() : "";

    // Managers get the fixed base key "IS_MANAGER"; everyone else uses their own serial, which
    // also serves to find their own row below.
    boolean bIsManager = isUserPermissionEnable(ItemPermission.PermissionKey.is_manager);
    String baseUser = bIsManager ? "IS_MANAGER" : sUserSn;

    // A non-manager with either base permission missing takes both values from the first assignee
    // row whose key equals their serial. If no row matches, both keep their current values,
    // possibly empty.
    if (!bIsManager && (isEmptyString(sBaseCanReportback) || isEmptyString(sBaseCanClose))) {
      for (ItemListData itemListData : lstItemListData_JobAssign) {
        if (baseUser.equals(itemListData.getKey())) {
          sBaseCanReportback = itemListData.getCan_reportback();
          sBaseCanClose = itemListData.getCan_close();
          break;
        }
      }
    }

    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
        "initData.baseUser=" + baseUser + ", isManager=" + bIsManager
            + ", baseCanReportback=" + sBaseCanReportback + ", baseCanClose=" + sBaseCanClose);

    logJobAssignState("initData.beforeAdapter", lstItemListData_JobAssign);

    // The adapter receives the live assignee list plus the base user and base permissions, which
    // are fixed for the life of this adapter.
    scheduleJobAssigin_Change_Adapter = new ScheduleJobAssiginChange_Adapter(
            mContext, lstItemListData_JobAssign, false, baseUser, sBaseCanReportback, sBaseCanClose);
    lvData.setAdapter(scheduleJobAssigin_Change_Adapter);
    // Accordion behaviour: tapping a row toggles it and collapses the row tapped before. Example:
    // with row 2 open, tapping row 0 closes row 2, opens row 0 and sets prevPos to 0. Tapping row
    // 0 again just closes it.
    scheduleJobAssigin_Change_Adapter.setCallback(position -> {
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "position = " + position);

      int nowPos = position;
      if (prevPos != -1 && prevPos != nowPos) {
        lstItemListData_JobAssign.get(prevPos).setIsExpand(false);
      }
      lstItemListData_JobAssign.get(nowPos).setIsExpand(!lstItemListData_JobAssign.get(nowPos).getIsExpand());
      scheduleJobAssigin_Change_Adapter.setData(lstItemListData_JobAssign, false);
      prevPos = nowPos;
    });
    // The recovery cache is read in initItem and isn't needed once the adapter holds the data.
    clearSystemReleaseCache();
  }//initData

  /** 初始化資料 */
  private void initItem() {
    // Both extras are read only from the launching Intent, never from saved state.
    if (bundle.containsKey(BUNDLE_SRC_JOB_SN)) {
      sSrc_job_sn = bundle.getString(BUNDLE_SRC_JOB_SN);
    }
    if (bundle.containsKey(BUNDLE_P_IS_FROM_MANAGE_DETAIL)) {
      isFromManageDetail = bundle.getBoolean(BUNDLE_P_IS_FROM_MANAGE_DETAIL);
    }

    List<ItemAppTransation> lstTransation;
    // The recovery slot (true) holds what saveCacheWhenSystemRelease wrote before a system kill.
    // The ordinary slot (false) holds the data supplied for a normal launch.
    if (isSysRecovery) {
      lstTransation = appMain.getCacheDataByType(TAG, true, iActivityLevel);
    } else {
      lstTransation = appMain.getCacheDataByType(TAG, false, iActivityLevel);
    }

    // Each transaction is routed by its id. Ids that match no key are ignored, and a later
    // duplicate id replaces the earlier value.
    for (ItemAppTransation itemAppTransation : lstTransation) {
      if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_ItemAssignList)) {
        lstItemAssignList = ItemAssignList.convStringToList(itemAppTransation.getTdata());
      } else if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_ItemListData_ALL_USER)) {
        lstItemListData_AllUser = ItemListData.convStringToList(itemAppTransation.getTdata());
      } else if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_ItemListData_GROUP)) {
        lstItemListData_Group = ItemListData.convStringToList(itemAppTransation.getTdata());
      } else if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_ItemListData_PROJECT)) {
        lstItemListData_Project = ItemListData.convStringToList(itemAppTransation.getTdata());
      } else if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_ItemListData_JOB_ASSIGN)) {
        lstItemListData_JobAssign = ItemListData.convStringToList(itemAppTransation.getTdata());
      } else if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_BASE_CAN_REPORTBACK)) {
        sBaseCanReportback = itemAppTransation.getTdata();
      } else if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_BASE_CAN_CLOSE)) {
        sBaseCanClose = itemAppTransation.getTdata();
      }
    }

    logJobAssignState("initItem." + (isSysRecovery ? "system_recovery_cache" : "launch_cache"), lstItemListData_JobAssign);
  }//initItem

  /** 初始化清單物件 */
  private void initListView() {
    TextView tvFooter = new TextView(this);
    tvFooter.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    tvFooter.setGravity(Gravity.CENTER);
    tvFooter.setText(R.string.src_uti_msgLvEmpty);
    tvFooter.setVisibility(View.GONE);
    ((ViewGroup) lvData.getParent()).addView(tvFooter);
    lvData.setEmptyView(tvFooter);
  }//initListView

  /** 開啟工作指定人員頁面 */
  private void launchScheduleJobAssignChangePage() {
    // Opens the person selection page on a separate thread at the next activity level, handing
    // over all current lists. The chosen people come back through onActivityResult with result
    // code 118.
    LaunchJobAssignChangeThread launchJobAssignChangeThread = new LaunchJobAssignChangeThread(
        LaunchJobAssignChangeThread.PageType.PersonNoPermisson, mContext, appMain, iActivityLevelNext,
        getString(R.string.upd_assign_person), lstItemListData_AllUser, lstItemListData_Group,
        lstItemListData_Project, lstItemListData_JobAssign, lstItemAssignList);
    launchJobAssignChangeThread.start();
  }//launchScheduleJobAssignChangePage

  /**
   * Stores the arguments in fields before posting, so the Handler's re-login branch and the
   * conflict dialog can replay exactly this request.
   */
  private void runUpdJobAssignTask(final String _sAssign_to, final String _sChk_conflict) {
    sAssign_to = _sAssign_to;
    sChk_conflict = _sChk_conflict;
    // runOnUiThread creates and executes the task on the main thread, whichever thread calls this
    // method.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        nowApiStatus = NowApiStatus.UpdJobAssign;
        // nowApiStatus is set before execution so the Handler knows an update was pending if the
        // server asks for a re-login.
        updJobAssignTask = appAsyncTask.createUpdJobAssignTask(true);
        updJobAssignTask.execute(sSrc_job_sn,
            _sAssign_to,
            _sChk_conflict);
      }
    });
  }//runUpdJobAssignTask

  /** 系統回收儲存 Cache 資料 */
  private void saveCacheWhenSystemRelease() {
    // Called from onSaveInstanceState. It writes seven transactions to the recovery slot, which
    // initItem reads back when isSysRecovery is true.
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
    logJobAssignState("saveCacheWhenSystemRelease", lstItemListData_JobAssign);

    List<ItemAppTransation> cacheDataList = new ArrayList<>();
    // lstItemAssignList may still be null here if it was never loaded from the cache.
    cacheDataList.add(appMain.createTransaction(BUNDLE_ItemAssignList, ItemAssignList.convListToString(lstItemAssignList)));
    cacheDataList.add(appMain.createTransaction(BUNDLE_ItemListData_ALL_USER, ItemListData.convListToString(lstItemListData_AllUser)));
    cacheDataList.add(appMain.createTransaction(BUNDLE_ItemListData_GROUP, ItemListData.convListToString(lstItemListData_Group)));
    cacheDataList.add(appMain.createTransaction(BUNDLE_ItemListData_PROJECT, ItemListData.convListToString(lstItemListData_Project)));
    cacheDataList.add(appMain.createTransaction(BUNDLE_ItemListData_JOB_ASSIGN, ItemListData.convListToString(lstItemListData_JobAssign)));
    cacheDataList.add(appMain.createTransaction(BUNDLE_BASE_CAN_REPORTBACK, sBaseCanReportback));
    cacheDataList.add(appMain.createTransaction(BUNDLE_BASE_CAN_CLOSE, sBaseCanClose));
    appMain.saveCacheDataList(TAG, cacheDataList, true, iActivityLevel);
  }//saveCacheWhenSystemRelease

  /** 送出 */
  private void sendExecute() {
    // An empty sErrCheck means the list passed both checks.
    String sErrCheck = "";

    // Checks run in order: first that someone is assigned, then that at least one assignee can
    // close the job. Only the first failure is reported.
    if (lstItemListData_JobAssign == null || lstItemListData_JobAssign.size() == 0) {
      sErrCheck = getResources().getString(R.string.remind_assign_person);
    } else if (!ScheduleAssignUtil.getIsAtLeastOnePersonCanClose(lstItemListData_JobAssign)) {
      sErrCheck = getResources().getString(R.string.remind_assign_close_job);
    }

    // Opening from the job management detail page skips the checks, so even an empty list is sent
    // there.
    if (!sErrCheck.equalsIgnoreCase("") && !isFromManageDetail) {
      alertDialogHelper.showMessageDialog(
          getResources().getString(R.string.dlg_ErrorTitle),
          sErrCheck, false, AlertDialogHelper.MessageType.alert);
    } else {
      List<ItemGsonAssignTo> lstItemGsonAssignTo = new ArrayList<>();

      // Each assignee becomes one entry carrying its key as user_sn and its two permission flags.
      // The list order is kept.
      for (ItemListData itemListData : lstItemListData_JobAssign) {
        ItemGsonAssignTo itemGsonAssignTo = new ItemGsonAssignTo();
        itemGsonAssignTo.user_sn = itemListData.getKey();
        itemGsonAssignTo.can_reportback = itemListData.getCan_reportback();
        itemGsonAssignTo.can_close = itemListData.getCan_close();
        lstItemGsonAssignTo.add(itemGsonAssignTo);
      }
      // This local sAssign_to hides the field; runUpdJobAssignTask copies it into the field. A
      // null serialization is sent as an empty string.
      String sAssign_to = ItemGsonAssignTo.convListToString(lstItemGsonAssignTo);
      if (sAssign_to == null) sAssign_to = "";

      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
          "btnSend.lstItemListData_JobAssign: " + ItemListData.convListToString(lstItemListData_JobAssign));
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
          "btnSend.sAssign_to: " + sAssign_to);
      // The first send always asks for the conflict check with "Y"; only the conflict dialog
      // resends with "N".
      runUpdJobAssignTask(sAssign_to, "Y");
    }//if
  }//sendExecute

  /**
   * Writes one trace line with the list size and, for each row, its key, display text,
   * permissions, lock and expansion flags. A null list is logged as size 0.
   */
  private void logJobAssignState(String tag, List<ItemListData> items) {
    StringBuilder builder = new StringBuilder();
    builder.append(tag).append(".size=").append(items == null ? 0 : items.size());
    if (items != null) {
      for (ItemListData item : items) {
        builder.append(" | key=").append(item.getKey())
            .append(", name=").append(item.getShowData())
            .append(", report=").append(item.getCan_reportback())
            .append(", close=").append(item.getCan_close())
            .append(", lock=").append(item.getIslock())
            .append(", expand=").append(item.getIsExpand());
      }
    }
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, builder.toString());
  }

  /** 監聽器 */
  private void setListener() {
    btnSend.setOnClickListener(objectClickListener);
  }//setListener

  /** 設置相關View */
  private void setView() {
    lvData = (ListView) findViewById(R.id.schedule_job_assign_change_lvListData);
    btnSend = (Button) findViewById(R.id.schedule_job_assign_change_btnSend);
  }//setView

  /**
   * Shown when the server answers status -3. Cancel just clears the pending status. The positive
   * button resends the same assignees with the conflict flag "N". The dialog can't be dismissed
   * any other way.
   */
  private void showAddAssignedConflictMessage(String _message) {
    String sDlgTitle = getResources().getString(R.string.dlg_WarnTitle);
    new AlertDialog.Builder(mContext)
        .setTitle(sDlgTitle)
        .setMessage(_message)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            nowApiStatus = NowApiStatus.none;
          }
        })
        .setPositiveButton(R.string.schedule_Detail_add_assigned_btn_conflict, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            sChk_conflict = "N";
            runUpdJobAssignTask(sAssign_to, sChk_conflict);
          }
        })
        .setCancelable(false)
        .show();
  }//showAddAssignedConflictMessage

  /** 返回前一個頁面 */
  public void goBack() {
    // The soft keyboard is hidden before the page finishes.
    hideSoftInputWindow();
    finish();
  }//goBack

  /** Override 返回鍵事件 */
  @Override
  protected boolean handleBackPressed() {
    // Returning true tells the base class the back press has been handled by goBack.
    goBack();
    return true;
  }//handleBackPressed

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Switches on the result code only, whatever request code was used.
    switch (resultCode) {
      // Result codes 995 and 999 need no handling here and go straight to the superclass call.
      case 995:
      case 999: {
        break;
      }

      // Result code 118 carries the people picked on the selection page as a serialized
      // ItemListData list.
      case 118: {
        boolean isCompress = false;
        // BUNDLE_IS_COMPRESS marks the returned string as gzip plus Base64. If decoding throws
        // IOException, the string is parsed as it arrived.
        if (data != null && data.hasExtra("BUNDLE_IS_COMPRESS")) {
          isCompress = data.getBooleanExtra("BUNDLE_IS_COMPRESS", false);
        }
        if (data != null && data.hasExtra("BUNDLE_SELECT_RETURN")) {
          List<ItemListData> mlstIitemListData = null;
          String strSelectReturn = data.getStringExtra("BUNDLE_SELECT_RETURN");
          if (isCompress) {
            try {
              strSelectReturn = CompressionUtility.gzipBase64Decode(strSelectReturn);
            } catch (IOException _ex) {
              //Nothing...
            }
          }
          mlstIitemListData = ItemListData.convStringToList(strSelectReturn);

          //將工作狀態一併判斷，並且保留狀態
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
              "ACT_SELECT_USER_BACK.lstItemListData_JobAssign.size(" + lstItemListData_JobAssign.size() + ") = " + ItemListData.convListToString(lstItemListData_JobAssign));
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
              "ACT_SELECT_USER_BACK.mlstIitemListData.size(" + mlstIitemListData.size() + ") = " + ItemListData.convListToString(mlstIitemListData));
          // Merges the returned selection with the current assignees in JobFeedBack mode, so rows
          // that were already assigned keep their state.
          mlstIitemListData = ScheduleAssignUtil.getMergeLstItemListData(
              mlstIitemListData, lstItemListData_JobAssign,
              ScheduleAssignUtil.SelectType.JobFeedBack);

          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
              "[keep job status]ACT_SELECT_USER_BACK.mlstIitemListData.size(" + mlstIitemListData.size() + ") = " + ItemListData.convListToString(mlstIitemListData));

          String sSelected = "";
          // Marks every returned row as selected.
          for (int i = 0; i < mlstIitemListData.size(); i++) {
            sSelected += ((isEmptyString(sSelected.trim())) ? "" : ",") + mlstIitemListData.get(i).getKey();
            mlstIitemListData.get(i).setIsSelect(true);
          }//for

          ///選完回來
          List<ItemListData> lstOldItemListData_JobAssign =
              ItemListData.convStringToList(ItemListData.convListToString(lstItemListData_JobAssign));//舊的備份
          // The previous list was first copied by a serialize-and-parse round trip, so clearing
          // and refilling the live list in place leaves that copy intact. The copy goes to the
          // adapter below.
          lstItemListData_JobAssign.clear();
          lstItemListData_JobAssign.addAll(mlstIitemListData);
          //如果之前有展開，重點賦予展開給關閉公式的過濾，但是如果取消選擇的人員，索引值也就要重算了
          Map<String, ItemListData> lstMapItemListData = new HashMap<>();
          for (ItemListData itemListData : mlstIitemListData) {
            if (itemListData.getIsExpand()) {
              lstMapItemListData.put(itemListData.getKey(), itemListData);
            }
          }//for

          // Drop the remembered expanded row when no returned row is expanded. Otherwise point
          // prevPos at the expanded row's new index, since removing people may shift the indexes.
          prevPos = -1;
          // Removing people can shift indexes, so prevPos is recomputed as the first expanded row.
          // Example: rows A, B, C with C open (prevPos 2); removing B leaves A, C, so prevPos
          // becomes 1. With no expanded row it stays -1.
          if (!lstMapItemListData.isEmpty()) {
            for (int i = 0; i < lstItemListData_JobAssign.size(); i++) {
              if (lstItemListData_JobAssign.get(i).getIsExpand()) {
                prevPos = i;
                break;
              }
            }
          }
          // The adapter receives both the merged list and the copy taken before the merge.
          scheduleJobAssigin_Change_Adapter.setData(lstItemListData_JobAssign, lstOldItemListData_JobAssign);
          // After logging, the full user list is merged in SelSelect mode with the new assignees,
          // so the next visit to the selection page reflects this choice.
          logJobAssignState("onActivityResult.afterMerge", lstItemListData_JobAssign);
          //Update主要清單
          lstItemListData_AllUser = ScheduleAssignUtil.getMergeLstItemListData(
              lstItemListData_AllUser, lstItemListData_JobAssign,
              ScheduleAssignUtil.SelectType.SelSelect);
        }
        break;
      }

    }//switch(resultCode)
    super.onActivityResult(requestCode, resultCode, data);
  }//onActivityResult

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters: getCacheData sets isSysRecovery before initItem picks a cache slot, and
    // setView must find lvData before initData attaches the adapter.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.schedule_job_assign_change);
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
    appMain = (AppMain) getApplicationContext();
    mContext = this;
    bundle = getIntent().getExtras();
    // The task reports its results to this activity's Handler.
    appAsyncTask = new AppAsyncTask(this, handler);
    alertDialogHelper = new AlertDialogHelper(this);

    if (savedInstanceState != null) {
      getCacheData(savedInstanceState);
    }

    // The header's left and right areas share objectClickListener. The right side shows a text
    // label in place of its icon and opens the selection page.
    initHeadBar(objectClickListener, R.string.upd_assign_person, true, true);
    tvRight.setText(R.string.schedule_sort_list_edit);
    ivHeadRight.setVisibility(View.INVISIBLE);
    tvRight.setVisibility(View.VISIBLE);

    initItem();
    setView();
    setListener();
    // initData also clears the recovery cache, so it must run after initItem has read it.
    initData();
  }//onCreate

  @Override
  public void onDestroy() {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy.isFinish");
    // The task helper is released before the activity is destroyed.
    appAsyncTask.setRelease();
    super.onDestroy();
  }//onDestroy

  /** 系統資源回收 */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
    super.onSaveInstanceState(outState);

    //系統回收，設置變數
    outState.putBoolean("BUNDLE_IsSysDestroy", true);
    // These fields are restored by getCacheData on recreate. The list data goes to the app cache
    // instead, through saveCacheWhenSystemRelease below.
    outState.putString(BUNDLE_ASSIGN_TO, sAssign_to);
    outState.putString(BUNDLE_CHK_CONFLICT, sChk_conflict);
    outState.putInt(BUNDLE_PREVPOS, prevPos);
    outState.putString(BUNDLE_BASE_CAN_REPORTBACK, sBaseCanReportback);
    outState.putString(BUNDLE_BASE_CAN_CLOSE, sBaseCanClose);

    //保存頁面資料
    this.saveCacheWhenSystemRelease();
  }//onSaveInstanceState

  // region ================== Handler

  private final Handler handler = new Handler() {
    final String strErrMsg = "";

    @Override
    public void handleMessage(Message msg) {
      // Both branches read the same bundle keys: AsyncStatus, AsyncErrMsg and AsyncData.
      Bundle responseData = msg.getData();
      boolean isSuccess = false;
      boolean isLoginError = false;
      String strMsg = "";
      String strData = "";

      int iMsgHead = msg.what;
      switch (iMsgHead) {//整理回來的值
        //===================== 取得資料 ==========================================
        case 10002: {
          // This branch parses a login response. Status "0" stores the login data; "-2" sets
          // isLoginError; any other status, or a failed parse, leaves an error text.
          isSuccess = responseData.getBoolean("AsyncStatus");
          responseData.getBoolean("AsyncNoNetwork");
          strMsg = responseData.getString("AsyncErrMsg");
          strData = responseData.getString("AsyncData");

          // The re-login flag is cleared before the outcome is known, so a later request may
          // trigger another re-login.
          setIsRunReLogin(false);
          if (isSuccess) {//呼叫成功
            InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
            if (infoLoginApp != null) {
              if (!infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                  isLoginError = true;
                  strMsg = infoLoginApp.getMsg();
                } else {
                  strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                }// if
              } else {//if (!infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                setLogin_SuccParam(infoLoginApp);
                setCanAttachFileFlag((infoLoginApp.getCan_attach_file()));
                setIsLoginSucc(true);
              }// if
            } else {
              TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
              if (strMsg.equalsIgnoreCase("")) {
                strMsg = getResources().getString(R.string.err_LOGIN_default);
              }// if
            }// if (infoLoginApp != null)
          }// if
          // Only a clean login with no error text replays the pending request. Otherwise the user
          // is sent to the login page with the returned data.
          if (!isLoginError && strMsg.equalsIgnoreCase("")) {
            setIsRunReLogin(false);
            //==================================================================
            switch (nowApiStatus) {
              case UpdJobAssign : {
                // Only a pending update is replayed. For any other status the login just
                // completes.
                runUpdJobAssignTask(sAssign_to, sChk_conflict);
                break;
              }
            }//switch (nowApiStatus)
          } else {
            startLogin(ScheduleJobAssignChange.this, "", isLoginError, strData);
          }//if
          break;
        }

        //===================== 取得資料 ==========================================
        case 15640: {
          // This branch handles the update response. nowApiStatus is reset first, and only "-2" or
          // "-3" set it again.
          isSuccess = responseData.getBoolean("AsyncStatus");
          responseData.getBoolean("AsyncNoNetwork");
          strMsg = responseData.getString("AsyncErrMsg");
          strData = responseData.getString("AsyncData");

          nowApiStatus = NowApiStatus.none;
          if (isSuccess) {
            InfoUpdJobAssign infoUpdJobAssign = InfoUpdJobAssign.convStringToItem(strData);
            if (infoUpdJobAssign != null) {
              if (!infoUpdJobAssign.getStatus().equalsIgnoreCase("0")) {
                if (infoUpdJobAssign.getStatus().equalsIgnoreCase("-2")) {
                  // Status "-2" triggers a re-login and keeps the update pending, so the login
                  // branch can resend it with the same stored arguments.
                  nowApiStatus = NowApiStatus.UpdJobAssign;
                  reLoginBack(mContext, handler);
                } else if (infoUpdJobAssign.getStatus().equalsIgnoreCase("-3")) {
                  //指定時間有重複！請修改時間！
                  nowApiStatus = NowApiStatus.app_ConflictConfirm;
                  // Status "-3" leaves the outcome to the user through the conflict dialog.
                  showAddAssignedConflictMessage(infoUpdJobAssign.getMsg());
                } else {
                  // Any other non-zero status shows the server message, or the task's default
                  // error text when that message is empty.
                  if (infoUpdJobAssign.getMsg().equalsIgnoreCase("")) {
                    strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdJobAssign.getErrMsg());
                  } else {
                    strMsg = infoUpdJobAssign.getMsg();
                  }
                }
              }// if
            } else {
              strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdJobAssign.getErrMsg());
            }
          } else {
            if (strMsg.equalsIgnoreCase("")) {
              strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdJobAssign.getErrMsg());
            }
          }//if (isSuccess)

          // While the conflict dialog is open, only the loading indicator is closed. While a
          // re-login is pending, neither branch runs.
          if (nowApiStatus == NowApiStatus.app_ConflictConfirm) {
            closeLoading();
          } else if (nowApiStatus == NowApiStatus.none) {
            closeLoading();
            // With no status left pending, an empty strMsg counts as success; any text is shown as
            // an error and the page stays open.
            if (!strMsg.equalsIgnoreCase("")) {
              alertDialogHelper.showMessageDialog(
                  getResources().getString(R.string.dlg_ErrorTitle),
                  strMsg, false, AlertDialogHelper.MessageType.alert);
            } else {
              showToast(getResources().getString(R.string.success_msg_updJobAssign), Gravity.BOTTOM);
              Intent intent = new Intent();
              // Result code 10000 tells the calling page the assignment was updated before this
              // page finishes.
              setResult(10000, intent);
              goBack();
            }
          }
          break;
        }
      }//switch (iMsgHead)
      // Runs after every message, including ones whose code matches neither branch.
      clearAllLoading();
    }//handleMessage
  };
  // endregion

  // region ================== ClickListener
  private final View.OnClickListener objectClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Each click is handled only when isClickOverCheckTime accepts the current time for that
      // view id.
      if (isClickOverCheckTime(new Date().getTime(), v.getId())) {
        switch (v.getId()) {
          case R.id.include_head_bar_rlLeft:
            goBack();
            break;
          case R.id.include_head_bar_rlRight:
            //開啟工作指定人員頁面
            launchScheduleJobAssignChangePage();
            break;
          //Body
          case R.id.schedule_job_assign_change_btnSend:
            //送出
            sendExecute();
            break;
        }// switch
      }//if
    }// onClick
  };
  // endregion

}//ScheduleJobAssignChange
