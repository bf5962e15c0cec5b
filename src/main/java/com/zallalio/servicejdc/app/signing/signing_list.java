/*
 * Drives the signing list screen: four tabs of forms are fetched from the server through
 * AppAsyncTask and shown by SigningListAdapter, along with the lists of users who have delegated
 * signing to the current user. Requests start in callDataListTask, callDataDetailTask,
 * requestDelegaterList and requestSetDelegate, and each records its step in processAction.
 * asyncHandler receives the result, resets processAction and then renders the data, reports an
 * error, or puts the step back and starts a re-login; a successful login replays that step. Loaded
 * data lives in docList (own forms) and delegateForList (delegators' forms), chosen by
 * delegateIndex and drawn by refresh, which sorts and groups through sortListData. Large state
 * survives recreation through appMain's cache in onSaveInstanceState and getCacheData, and opening
 * a form hands its detail to the next screen through the same cache.
 */
package com.zallalio.servicejdc.app.signing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.atd_signing_form_view;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoGetDelegaterList;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoGetDocList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSetDelegate;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemBatchSubmitData;
import com.zallalio.servicejdc.app.info.item.ItemDelegate_for;
import com.zallalio.servicejdc.app.info.item.ItemGetDocList;
import com.zallalio.servicejdc.app.info.item.ItemJDC_user;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.info.param.ParamGetDocList;
import com.zallalio.servicejdc.app.mil.MilForm;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.signing.bpmtwo.delegate.DelegateSettingActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RefreshableView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class signing_list extends AppBaseActivity
{
  public static final String TAG = "signing_list";

  /** 頁籤 */
  public enum SignTab
  {
    /**
     * The declaration order matters: the class switches on ordinal(), so WaitSign is 0, BatchSign
     * 1, MyReport 2 and IApproved 3. Reordering these constants would send every tab to the wrong
     * query parameters, menu entries and lock flags.
     */
    WaitSign,
    BatchSign,
    MyReport,
    IApproved
  }


  /**
   * 流程
   */
  public enum ProcessAction
  {
    /** 無 */
    emNone,
    /** 取得待簽核、我的表單與會辦清單 */
    emGetDocList,
    /** 取得表單明細資料 */
    emGetDocDetail,
    /** 取得授權代理人清單 */
    emGetDelegaterList,
    /** 使用者設定授權代理人 */
    emSetDelegate
  }

  /**
   * 更多功能項目
   * @see DialogFactory
   */
  public enum emMoreFunction
  {
    /** 排序－依產生時間 */
    sort_creation_time("0", R.string.sign_list_more_by_creation_time,false, R.drawable.app21),
    /** 排序－依表單標題 */
    sort_doc_title("1", R.string.sign_list_more_by_doc_title,false, R.drawable.app22),
    /** 排序－依表單申請人 */
    sort_creator("2", R.string.sign_list_more_by_creator,false, R.drawable.app23),
    /** 排序－依表單狀態 */
    sort_doc_status("3", R.string.sign_list_more_by_doc_status,false,  R.drawable.app24),
    /** 排序－依表單最後異動時間 */
    sort_last_time("4", R.string.sign_list_more_by_last_time,false, R.drawable.app21),
    /** 重新整理 */
    sign_refresh("5", R.string.sign_list_more_refresh,false, R.drawable.app2),
    /** 說明 */
    sign_help("6", R.string.setting_help,false, R.drawable.app18),
    /** 代理設定 */
    set_delegate("7", R.string.sign_list_more_set_delegate,false, R.drawable.app20),
    /** 批次簽核 */
    sign_batch("8", R.string.sign_batch_Title,false, R.drawable.app9);

    /**
     * sKey is the string the menu dialog hands back through ItemListData. menuHandler recognises
     * an entry only by comparing it with these keys, so each constant needs a distinct key.
     * iSubject and iIcon are resource ids, resolved when the menu is built.
     */
    private String sKey;
    private int iSubject;
    private boolean isSelect;
    private int iIcon;
    private emMoreFunction(String aKey, int aSubject,boolean aIsSelect, int aResID)
    {
      sKey = aKey;
      iSubject = aSubject;
      isSelect = aIsSelect;
      iIcon = aResID;
    }

    public int getIcon(){
      return iIcon;
    }

    /**
     * 取得是否為已選取的項目
     * @return 是否為已選取的項目
     * @see #isSelect
     */
    public boolean getIsSelect()
    {
      return isSelect;
    }

    /**
     * 取得功能鍵值
     * @return 功能鍵值
     * @see #sKey
     */
    public String getKey()
    {
      return sKey;
    }

    /**
     * 取得項目標題
     * @return 項目標題
     * @see #iSubject
     */
    public int getSubject()
    {
      return iSubject;
    }

    /**
     * 設定圖示ID
     * @param aIconID 圖示ID
     * @see #iIcon
     */
    public void setIcon( int aIconID)
    {
      // Enum constants are single shared instances, so any of these setters changes the value for
      // every menu built afterwards anywhere in the process, not just for one dialog.
      iIcon = aIconID;
    }


    /**
     * 設定是否為已選取的項目
     * @param aIsSelect 是否為已選取的項目
     * @see #isSelect
     */
    public void setIsSelect(boolean aIsSelect)
    {
      isSelect = aIsSelect;
    }

    /**
     * 設定功能鍵值
     * @param aKey 功能鍵值
     * @see #sKey
     */
    public void setKey( String aKey)
    {
      sKey = aKey;
    }

    /**
     * 設定項目標題
     * @param aSubject 項目標題
     * @see #iSubject
     */
    public void setSubject( int aSubject)
    {
      iSubject = aSubject;
    }


  }


  /* Variable */
  private Context activityContext; // Activity Context
  /**
   * Kept so handleBackPressed and the head-bar back area can pass the launching intent on to
   * goBack.
   */
  private Intent launchIntent;
  private Bundle extrasBundle;
  private AppMain appMain;
  private AlertDialogHelper alertHelper;
  private AppBaseActivity.ProgressDialogHelper loadingHelper;

  /**
   * Created once in onCreate with asyncHandler as its target, so every task it creates reports to
   * that handler; onDestroy releases it.
   */
  private AppAsyncTask asyncTaskHelper;
  /**
   * Only the most recently created task is held here. onDestroy cancels it so that a pending
   * network result is not handled after the activity is gone.
   */
  private AppAsyncTask.ProcFlowFormDataTask procFlowTask;

  //----HeadBar----//
  private String headTitle=""; // head title
  /**
   * Its ordinal picks the query parameters, the menu entries and the detail lock flags.
   * onSaveInstanceState saves it by name and getCacheData restores it with SignTab.valueOf.
   */
  private SignTab currentTab = SignTab.WaitSign; // 目前所在頁籤

  //----待簽核的預設排序----//
  private ItemGetDocList.DocListOrderBy orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;

  //----DataList----//
  private List listItems = new ArrayList();

  /**
   * Filled from the delegater-list response and read by showDelegaterDialog. requestDelegaterList
   * nulls it first, so a failed request never shows an older list.
   */
  private List delegaterList; // 授權代理人清單
  /**
   * Items ticked in batch mode. They are taken from the adapter before the batch submit screen
   * opens and before state is saved, and cleared whenever batch mode is turned off.
   */
  List batchSubmitData; // 批次送出資料

  //----query condition Param for Each tab----//
  private ParamGetDocList myDocParam = new ParamGetDocList();
  /**
   * Each tab keeps its own query parameters, so changing the dates on one tab leaves the others
   * alone. callDataListTask picks one by the tab ordinal. Only myDocParam and signParam carry
   * dates, set by initItem and by the query panel.
   */
  private ParamGetDocList signParam= new ParamGetDocList();
  private ParamGetDocList waitParam= new ParamGetDocList();
  private ParamGetDocList batchParam = new ParamGetDocList();
  /** 查詢預設區間(前?日) */
  private final int dayOffset = -14;
  /** 查詢區間的上限 */
  private final int mDateLimitRange = 3;
  //------ data result------//
  private List docList; // 資料結果
  /**
   * Users who have delegated signing to the current user, each with their own forms. delegateIndex
   * selects one of them by position, and a delegateIndex of -1 means the user's own docList is
   * shown.
   */
  private List delegateForList; // 授權主清單
  /**
   * User sn the current user has delegated to, or -1 when there is none. While it is set and BPM2
   * is off, refresh shows the delegation banner on the waiting tab instead of a list, and that
   * tab's menu offers only delegate settings and refresh.
   */
  private int delegateUserSn; // 代理人使用者流水號
  private String delegateUserName; // 代理人使用者名稱
  //-------dialog------//
  private Dialog activeDialog;
  /**
   * Picker of possible delegates. It is dismissed after a successful delegate change or when its
   * cancel message arrives.
   */
  private Dialog delegateDialog;
  //-------data lock flag------//
  private boolean listLoading = false;
  private boolean pendingFlag = false;
  //-------process--------//
  private ProcessAction processAction= ProcessAction.emNone;
  /**
   * Kept so a re-login started by the detail request can replay callDataDetailTask with the same
   * parameters, and so the result handler can pass them to the detail screen.
   */
  private ParamGetDocDetail detailParam;
  //--- delegate for user index----//
  private int delegateIndex = -1;
  /**
   * Counts of batch-submittable forms keyed by user sn, with -1 for the user's own list. Rebuilt
   * by buildBatchCountMap after every list load and after a restore, and read by
   * refreshDelegateButtons in batch mode.
   */
  private HashMap<Integer,Integer> batchCountMap;
  /**
   * Text last shown in the query information bar. It is saved and restored so the bar reads the
   * same after recreation.
   */
  private String queryMessage ="";

  //------UI component define------//
  private RefreshableView refreshableView; // for pull refresh
  private LinearLayout dataListLayout;
  private ListView listView; //  data list (含群組)

  private TextView waitSignCount;
  private TextView myReportCount;
  private TextView iApprovedCount;
  private Button waitSignButton;
  private Button myReportButton;
  private Button iApprovedButton;

  private TextView batchSignCount;
  private Button batchSignButton;

  //----- query condition information----//
  private LinearLayout promptQueryLayout; // 查詢資訊
  private TextView promptQueryText; // 查詢資訊文字
  private ImageView btnFilter;
  private LinearLayout actionQueryLayout;
  private LinearLayout actionQueryParamLayout;
  private EditText startDateEdit; // 起始日
  private EditText endDateEdit; // 截止日
  private Button queryButton; //查詢
  private ImageView ivClose;
  //----delegate----//
  private LinearLayout delegateLayout; //授權代理
  private TextView delegateMessage; // 授權訊息
  private Button cancelDelegateButton; // 註銷授權的按鈕
  private LinearLayout userButtonLayout;
  private LinearLayout delegateUserLayout;
  private HorizontalScrollView hsvDelegateUser;
  /**
   * The delegator button that is disabled because it matches delegateIndex;
   * onDelegateButtonSelected re-enables it before disabling the button just tapped.
   */
  private Button lastSelectedUser;
  /**
   * Delegate picked in the dialog, or null to withdraw delegation. requestSetDelegate sends its
   * key, and the set-delegate result reads it to update delegateUserSn before resetting it to
   * null.
   */
  private ItemListData selectedDelegate;
  /**
   * User sn of the delegator whose list is shown, or -1 for the user's own list. It is kept in
   * step with delegateIndex and passed to the batch submit screen when it is 0 or more.
   */
  private int mintDelegate_for_user_sn = -1;

  private SigningListAdapter listAdapter;

  //----batch module----//
  boolean batchMode = false;
  /**
   * Set from the saved Bundle when the activity is recreated. It makes initItem keep the restored
   * query parameters and initData redraw cached data instead of reloading; clearSystemReleaseCache
   * turns it off once that is done.
   */
  private boolean isSysDestroyed = false; // 是否因系統資源不足被釋放

  // 關閉日期選擇視窗後，略過下一次日期欄位的點擊
  private boolean dateClickSuppressed = false;

  // 是否是考勤的請假單列表
  private boolean isAtd = false;
  //---- BPM 2.0 相關----//
  private boolean isBpm2Enabled = false; //是否有 BPM2.0 的權限

  //----handler----//
  Handler uiHandler = new Handler();
  /**
   * Posted to uiHandler when a returning screen asks for a reload, so the reload runs on the main
   * thread after the result callback has finished. onDestroy removes any pending post.
   */
  Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      callDataListTask();
    }
  };
  /** 非同步工作處理結果接收 Handler */
  private Handler asyncHandler = new Handler()
  {
    String strReLoginMsg = "";
    @Override
    public void handleMessage(Message msg)
    {
      // Receives every result of the tasks created by asyncTaskHelper. Each request case resets
      // processAction to emNone, then renders, reports an error, or sets processAction back to its
      // own step and starts a re-login; the login case then replays the step named by
      // processAction. The loading display is cleared at the end unless a list load is still
      // flagged or a re-login was started through blnReLoginBack.
      Bundle bundle = msg.getData();
      boolean blnReLoginBack = false;
      switch(msg.what)
      {
        // Login result after a re-login. A status of "0" stores the session values and the
        // attach-file flag; "-2" asks for an interactive login; any other status keeps the server
        // message, or a default text when the message is empty.
        case 10002: { // 身份驗證
          boolean blnStatus = bundle.getBoolean("AsyncStatus");
          boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
          String strMsg = bundle.getString("AsyncErrMsg");
          String strData = bundle.getString("AsyncData");
          boolean blnReLogin = false;
          setIsRunReLogin(false);

          if (blnStatus) {
            InfoLoginApp infoLoginApp;
            infoLoginApp = InfoLoginApp.convStringToItem(strData);
            if (infoLoginApp != null) {
              if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                setLogin_SuccParam(infoLoginApp);
                //--設定是否可新增附件(表單與會辦)
                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                setIsLoginSucc(true);//設定目前登入狀態
              } else { // handle thrown exception from server.
                blnReLogin = infoLoginApp.getStatus().equalsIgnoreCase("-2");
                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
              }
            } else { // 無資料下載
              TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
              if (strMsg.equalsIgnoreCase("")) {
                strMsg = getResources().getString(R.string.err_LOGIN_default);
              }
            }
          }
          // Only a clean login (no message and no -2) replays the interrupted step. processAction
          // is reset before each replay because callDataDetailTask, requestDelegaterList and
          // requestSetDelegate do nothing while it is not emNone. Example: a detail request
          // answered with -2 leaves emGetDocDetail, and after login
          // callDataDetailTask(detailParam) runs again.
          if (blnReLogin == false && strMsg.equalsIgnoreCase("")) {
            // 重新登入成功後，依 processAction 狀態繼續執行
            switch (processAction) {
              case emNone:
              {
                // Nothing
              } break;
              case emGetDocList:
              {
                processAction = ProcessAction.emNone;
                callDataListTask();
              } break;
              case emGetDocDetail:
              {
                processAction = ProcessAction.emNone;
                callDataDetailTask(detailParam);
              } break;
              case emGetDelegaterList:
              {
                processAction = ProcessAction.emNone;
                requestDelegaterList();
              } break;
              case emSetDelegate:
              {
                processAction = ProcessAction.emNone;
                requestSetDelegate();
              } break;
            }
          } else { // 執行重新登入
            // Any failure falls back to the full login flow, and processAction is cleared so the
            // pending step is dropped here.
            processAction = ProcessAction.emNone;
            startLogin(signing_list.this, strReLoginMsg, blnReLogin, strData);
          }
        } break;
        // Task-started notice. It shows a progress-rate dialog when the task reports the rate
        // dialog type and a plain waiting dialog otherwise. A missing task name, or one that
        // getAppAsyncTaskCode maps to null, falls back to tc_None so the dialog calls still
        // receive a code.
        case 10101:
        {
          String strTask;
          AppApiUtility.AppAsyncTaskCode tc;
          if(bundle.containsKey("AsyncTask"))
          {
            strTask = bundle.getString("AsyncTask");
            tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strTask);
          }
          else
          {
            strTask = "";
            tc = null;
          }
          String strDialogType;
          if(bundle.containsKey("AsyncDialogType"))
          {
            strDialogType = bundle.getString("AsyncDialogType");
          }
          else
          {
            strDialogType = "";
          }

          if(tc==null)
          {
            tc = AppApiUtility.AppAsyncTaskCode.tc_None;
          }

          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strTask);

          if(loadingHelper!=null)
          {
            // The pending toast text is cleared only when no dialog is showing yet, so a text set
            // while a dialog is already up is kept until that dialog closes.
            if(!loadingHelper.isShowing())
            {
              strReLoginMsg = "";
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strDialogTypeS=" + strDialogType);

            if(strDialogType.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name()))
            {
              loadingHelper.showRateDialog("", tc, getResources().getString(R.string.src_uti_msgLargeDataLoadWaiting), 0, 0);
            }
            else
            {
              loadingHelper.showDialog("", tc, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
            }
          }
        } break;
        // Progress update: the rate is forwarded only while a rate dialog is showing, so updates
        // that arrive after it has closed are dropped.
        case 10103:
        {
          AppApiUtility.AppAsyncTaskCode tc = null;
          if(bundle.containsKey("AsyncTask"))
          {
            tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
          }
          if(tc==null)
          {
            tc = AppApiUtility.AppAsyncTaskCode.tc_None;
          }

          int intRate = 0;
          if(bundle.containsKey("AsyncDialogRate"))
          {
            intRate = bundle.getInt("AsyncDialogRate");
          }

          if (loadingHelper != null) {
            if (loadingHelper.isRateDialogShowing()) {
              loadingHelper.updateRate(tc, intRate);
            }
          }
        } break;
        // Task-finished notice. It closes whichever dialog type the task opened, then shows the
        // pending text as a toast only when there is one, the network was reachable and no dialog
        // is still showing.
        case 10102:
        {
          boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");

          AppApiUtility.AppAsyncTaskCode tc=null;
          String strMsg="";
          String strDialogType;
          if(bundle.containsKey("AsyncTask"))
          {
            tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
          }
          if(bundle.containsKey("AsyncDialogType"))
          {
            strDialogType = bundle.getString("AsyncDialogType");
          }
          else
          {
            strDialogType = "";
          }
          if(tc==null)
          {
            tc = AppApiUtility.AppAsyncTaskCode.tc_None;
          }

          int intRate = 0;
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + strMsg);
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.intRate=" +intRate);

          if(loadingHelper !=null)
          {
            if(strDialogType.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name()))
            {
              loadingHelper.closeRateDialog(tc);
            }
            else
            {
              loadingHelper.closeDialog(tc);
            }
          }

          // Send report error message.
          if(!strReLoginMsg.equalsIgnoreCase("") && !blnNoNetwork && !loadingHelper.isShowing())
          {
            showToast(strReLoginMsg,Gravity.BOTTOM);
          }
        } break;
        // List result. On status "0" it stores both lists, rechecks delegateIndex, recounts batch
        // items, records the current delegate, closes the query panel and redraws; "-2" keeps
        // emGetDocList pending for replay after re-login; anything else becomes an error message
        // for showQueryResult.
        case 11002: { // 取得清單資訊
          AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_GetDocList;
          boolean blnStatus = bundle.getBoolean("AsyncStatus");
          boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
          String strMsg = bundle.getString("AsyncErrMsg");
          String strData = bundle.getString("AsyncData");
          processAction = ProcessAction.emNone;

          if (blnStatus) {
            InfoGetDocList infoGetDocList;
            infoGetDocList = InfoGetDocList.convStringToItem(strData);
            // 是否有BPM2的權限，判斷之後是否需要特別顯示自已的代理人清單。
            if (infoGetDocList != null)
              isBpm2Enabled = "Y".equalsIgnoreCase(infoGetDocList.getIs_bpm2_enable());

            // A response that cannot be parsed is reported with the task's default error text.
            if (infoGetDocList == null) { // 無資料下載
              strMsg = getResources().getString(tc.getErrMsg());
              blnReLoginBack = false;
            } else if (infoGetDocList.getStatus().equalsIgnoreCase("0")) {
              docList = infoGetDocList.getData();
              // A fresh response may hold fewer delegators than before. Example: delegateIndex 2
              // with a new list of two delegators fails the size check and falls back to -1, the
              // user's own list; an index that is still valid refreshes mintDelegate_for_user_sn
              // from the new data.
              delegateForList = infoGetDocList.getDelegate_for();
              // 判斷此次重新取得的 delegateForList 與目前的 index 是否相符，否則重設 index
              if (delegateForList == null || delegateForList.size() <= 0 || delegateIndex >= delegateForList.size()) {
                delegateIndex = -1;
                mintDelegate_for_user_sn = -1;
              } else if (delegateIndex >= 0 && delegateIndex < delegateForList.size()) {
                mintDelegate_for_user_sn = ((ItemDelegate_for) delegateForList.get(delegateIndex)).getUser_sn();
              }

              // 計算批次送出數量
              batchCountMap = buildBatchCountMap();

              // 目前授權代理人狀態
              delegateUserSn = infoGetDocList.getMy_delegate_user_sn();
              delegateUserName = infoGetDocList.getMy_delegate_user_name();
              // Slides the query panel shut now that its query has been applied.
              toggle(false);
              // 重設代理人按鈕狀態
              refreshDelegateButtons();
              // 重新整理清單
              refresh();
              blnReLoginBack = false;
            } else if (infoGetDocList.getStatus().equalsIgnoreCase("-2")) {
              processAction = ProcessAction.emGetDocList;
              blnReLoginBack = true;
            } else {
              strMsg = infoGetDocList.getMsg().equalsIgnoreCase("")
                  ? getResources().getString(tc.getErrMsg()) : infoGetDocList.getMsg();
              blnReLoginBack = false;
            }
          } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
            if (strMsg.equalsIgnoreCase("")) {
              strMsg = getResources().getString(tc.getErrMsg());
            }
            blnReLoginBack = false;
          }

          if (blnReLoginBack) {
            reLoginBack(signing_list.this, asyncHandler);
          } else {
            // On success only MyReport and IApproved get a result line with the item count. On the
            // other tabs str stays empty and showQueryResult does nothing, so no toast appears.
            // Example: three forms on IApproved give the success text filled with "3".
            String str = "";
            if (strMsg.equalsIgnoreCase("")) {
              int tabIndex = currentTab.ordinal();
              switch(tabIndex) {
                case 2:
                  str = getResources().getString(R.string.sign_list_query_msg_success,String.valueOf(docList.size()));
                  break;
                case 3:
                  str = getResources().getString(R.string.sign_list_query_msg_success,String.valueOf(docList.size()));
                  break;
              }
            } else {
              str = strMsg;
            }
            showQueryResult(str, currentTab);
          }

          // clear all flag
          listLoading = false;
        } break;
        // Detail result. Status "0" leads to showSignDetail, "-2" re-logs in with emGetDocDetail
        // pending, and other statuses, parse failures and running out of memory while parsing
        // become an error dialog, the last one marked with an "(OOM)" suffix.
        case 11003: { // 取得表單明細資訊
          AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail;

          boolean blnStatus = bundle.getBoolean("AsyncStatus");
          boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
          String strMsg = bundle.getString("AsyncErrMsg");
          String strData = bundle.getString("AsyncData");
          processAction = ProcessAction.emNone;

          InfoGetDocDetail infoGetDocDetail = null;
          if (blnStatus) {
            try {
              infoGetDocDetail = InfoGetDocDetail.convStringToItem(strData);
              if (infoGetDocDetail != null) {
                if(infoGetDocDetail.getStatus().equalsIgnoreCase("0")==false)
                {
                  if(infoGetDocDetail.getStatus().equalsIgnoreCase("-2"))
                  {
                    processAction = ProcessAction.emGetDocDetail;
                    reLoginBack(signing_list.this, asyncHandler);
                  }
                  else
                  { // handle thrown exception from server.
                    strMsg = infoGetDocDetail.getMsg().equalsIgnoreCase("")
                        ? getResources().getString(tc.getErrMsg())
                        : infoGetDocDetail.getMsg();
                  }
                }

              } else { // 無資料下載
                strMsg = getResources().getString(tc.getErrMsg());
              }
            } catch (java.lang.OutOfMemoryError e) {
              strMsg = getResources().getString(tc.getErrMsg())+"(OOM)";
            } catch (java.lang.Exception e) {
              strMsg = getResources().getString(tc.getErrMsg());
            }
          } else { // 未取得任何資訊
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
            if (isEmptyString(strMsg)) {
              strMsg = getResources().getString(tc.getErrMsg());
            }
          }

          // processAction is emNone unless the -2 branch above started a re-login. In that case
          // neither the error nor the detail is shown here, and the replay after login requests
          // the detail again.
          if (processAction == ProcessAction.emNone) {
            if (!isEmptyString(strMsg)) {
              alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                  strMsg,false , AlertDialogHelper.MessageType.alert);
            } else{
              showSignDetail(detailParam, infoGetDocDetail);
            }
          }
        } break;
        // Delegate candidates result. Success stores the list and opens the picker, -2 re-logs in
        // with emGetDelegaterList pending, and other failures show an error dialog; the loading
        // display is closed before either dialog opens.
        case 11012: { // 取得可代理人清單
          AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_GetDelegaterList;
          boolean blnStatus = bundle.getBoolean("AsyncStatus");
          boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
          String strMsg = bundle.getString("AsyncErrMsg");
          String strData = bundle.getString("AsyncData");
          processAction = ProcessAction.emNone;

          if (blnStatus) {
            InfoGetDelegaterList infoGetDelegaterList;
            infoGetDelegaterList = InfoGetDelegaterList.convStringToItem(strData);
            if (infoGetDelegaterList != null) {
              if (infoGetDelegaterList.getStatus().equalsIgnoreCase("0")) {
                delegaterList = infoGetDelegaterList.getData();
              } else if (infoGetDelegaterList.getStatus().equalsIgnoreCase("-2")) {
                processAction = ProcessAction.emGetDelegaterList;
                reLoginBack(signing_list.this, asyncHandler);
              } else {
                strMsg = (infoGetDelegaterList.getMsg().equalsIgnoreCase("")
                    ? getResources().getString(tc.getErrMsg()) : infoGetDelegaterList.getMsg());
              }
            } else {
              strMsg = getResources().getString(tc.getErrMsg());
            }
          } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
            if (strMsg.equalsIgnoreCase("")) {
              strMsg = getResources().getString(tc.getErrMsg());
            }
          }

          if (processAction == ProcessAction.emNone) {
            closeLoading();
            if (strMsg.equalsIgnoreCase("") == false) {
              alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                  strMsg,false , AlertDialogHelper.MessageType.alert);
            } else {
              showDelegaterDialog();
            }
          }
        } break;
        // Set-delegate result. Success records the chosen delegate, or clears the record when
        // selectedDelegate is null (withdrawal), and shows the server's message as a toast.
        case 11011: { // 設定代理人
          AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_SetDelegate;
          boolean blnStatus = bundle.getBoolean("AsyncStatus");
          boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
          String strMsg = bundle.getString("AsyncErrMsg");
          String strData = bundle.getString("AsyncData");
          processAction = ProcessAction.emNone;

          if (blnStatus) {
            InfoSetDelegate infoSetDelegate;
            infoSetDelegate = InfoSetDelegate.convStringToItem(strData);
            if (infoSetDelegate != null) {
              if (infoSetDelegate.getStatus().equalsIgnoreCase("0")) {
                // 代理設定成功後記下目前設定的代理人
                if (selectedDelegate != null) {
                  delegateUserSn = Integer.valueOf(selectedDelegate.getKey());
                  delegateUserName = selectedDelegate.getSubject();
                } else { // 收回授權
                  delegateUserSn = -1;
                  delegateUserName = "";
                }
                // 提示訊息
                showToast(infoSetDelegate.getMsg(), Gravity.BOTTOM);
              } else if (infoSetDelegate.getStatus().equalsIgnoreCase("-2")) {
                processAction = ProcessAction.emSetDelegate;
                blnReLoginBack = true;
              } else {
                strMsg = (infoSetDelegate.getMsg().equalsIgnoreCase("")
                    ? getResources().getString(tc.getErrMsg()) : infoSetDelegate.getMsg());
              }
            } else {
              strMsg = getResources().getString(tc.getErrMsg());
            }
          } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
            if (strMsg.equalsIgnoreCase("")) {
              strMsg = getResources().getString(tc.getErrMsg());
            }
          }

          if (blnReLoginBack) {
            reLoginBack(signing_list.this, asyncHandler);
          } else {
            // selectedDelegate survives a re-login so the replayed requestSetDelegate sends the
            // same key, and is reset on every other outcome. On success the picker is dismissed
            // and the current tab reloads from the server, so the banner and menu follow the new
            // delegation state.
            selectedDelegate = null; //代理人重設為空狀態
            if (strMsg.equalsIgnoreCase("") == false) {
              showToast(strMsg, Gravity.BOTTOM);
            } else {
              if (delegateDialog != null) {
                delegateDialog.dismiss();
              }
              switchTab(currentTab, true);
            }
          }
        } break;
      }

      // Skipped while a list load is still flagged, so a non-list result arriving during a list
      // request leaves that request's loading display up; also skipped after a re-login start so
      // its loading state is kept.
      if (!listLoading && !blnReLoginBack) {
        clearAllLoading();
      }
    }
  };

  /**
   * 更多功能選單事件
   */
  private Handler menuHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      // Handles the more-functions dialog. Message 2001 carries the chosen entry as serialized
      // ItemListData under "data" and dismisses the dialog first; 2004 only dismisses it.
      hideSoftInputWindow();
      // 接收message中資料
      Bundle bundle = msg.getData();
      switch(msg.what)
      {
        case 2001: {
          if (activeDialog != null) {
            activeDialog.dismiss();
          }

          // Convert String to class item
          ItemListData fItemListData = ItemListData.convStringToItem(bundle.getString("data"));
          int tabIndex = currentTab.ordinal();
          switch(tabIndex)
          {
            case 0:
            case 1:
            case 2:
            case 3:
              // Any choice clears batchMode directly; only the batch entry turns it on again,
              // through setBatchMode, which also updates the header.
              batchMode = false;
              if(fItemListData.getKey().equalsIgnoreCase(emMoreFunction.sign_refresh.getKey()))
              { //重新整理
                switchTab(currentTab, true);
              }
              else if(fItemListData.getKey().equalsIgnoreCase(emMoreFunction.sign_help.getKey()))
              { // 顯示說明
                showHelp(AppUtility.emHelpType.Message);
              }
              else if(fItemListData.getKey().equalsIgnoreCase(emMoreFunction.set_delegate.getKey()))
              { // 設定授權代理人
                if(isBpm2Enabled) // start BPM2 delegate page
                  openDelegateSettings();
                else
                  requestDelegaterList();
              }
              else if(fItemListData.getKey().equalsIgnoreCase(emMoreFunction.sign_batch.getKey()))
              {//批次簽核
                setBatchMode(true);
              }
              else
              { // 設定排序
                // Sorting re-sorts the data already loaded without a server request, and stores
                // the order under the current tab's own key so each tab reopens with its last
                // order.
                if(fItemListData.getKey().equalsIgnoreCase(emMoreFunction.sort_creation_time.getKey()))
                {
                  orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
                }
                else if(fItemListData.getKey().equalsIgnoreCase(emMoreFunction.sort_doc_title.getKey()))
                {
                  orderBy = ItemGetDocList.DocListOrderBy.by_doc_title;
                }
                else if(fItemListData.getKey().equalsIgnoreCase(emMoreFunction.sort_creator.getKey()))
                {
                  orderBy = ItemGetDocList.DocListOrderBy.by_creator;
                }
                else if(fItemListData.getKey().equalsIgnoreCase(emMoreFunction.sort_doc_status.getKey()))
                {
                  orderBy = ItemGetDocList.DocListOrderBy.by_doc_status;
                }
                else if(fItemListData.getKey().equalsIgnoreCase(emMoreFunction.sort_last_time.getKey()))
                {
                  orderBy = ItemGetDocList.DocListOrderBy.by_last_time;
                }

                // 記下目前的排序方法
                if(currentTab == SignTab.MyReport)
                {
                  appMain.setParam(AppUtility.ParamKey.order_sign_myreport_save,
                      orderBy.name(), true, false);
                }
                else if(currentTab == SignTab.IApproved)
                {
                  appMain.setParam(AppUtility.ParamKey.order_sign_iapproved_save,
                      orderBy.name(), true, false);
                }
                else
                {
                  appMain.setParam(AppUtility.ParamKey.order_sign_waitsign_save,
                      orderBy.name(), true, false);
                }


                // 重新輸出清單
                refresh();
              }
              break;
            default:
              break;
          }
        } break;
        case 2004: {
          if (activeDialog != null) {
            activeDialog.dismiss();
          }
        } break;
      }
    }};

  /**
   * Delegate Action
   */
  private Handler delegateHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      // Handles the delegate picker: 2001 carries the chosen person, whose key is the user sn set
      // in showDelegaterDialog, and sends the change at once; 2004 closes the picker.
      hideSoftInputWindow();

      Bundle b = msg.getData();
      switch(msg.what)
      {
        case 2001: {
          // 設定授權代理人
          ItemListData fItemListData = ItemListData.convStringToItem(b.getString("data"));
          selectedDelegate =fItemListData;
          requestSetDelegate(); //設定代理人

        } break;
        case 2004: {
          if(delegateDialog !=null)
          {
            delegateDialog.dismiss();
          }
        } break;
      }
    }
  };

  /** 表單查詢 Handler */
  private Handler datePickerHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      // Handles the date dialog: 3001 carries the picked date and the id of the field that opened
      // it, passed as the last argument of createDialog in showDatePickerDialog; 3002 is a cancel.
      // activeDialog is nulled after dismissing so the next tap creates a new dialog.
      hideSoftInputWindow();

      Bundle b = msg.getData();
      switch(msg.what)
      {
        case 3001: {
          // 取得目標物件
          int intViewId = b.getInt("BUNDLE_OBJECT");
          String strDate = b.getString("data");
          switch (intViewId) {
            case R.id.signing_list_edtDateStart: // 起始日
              startDateEdit.setText(strDate);
              break;
            case R.id.signing_list_edtDateEnd: // 截止日
              endDateEdit.setText(strDate);
              break;
          }

          if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
          }
        } break;

        case 3002: {
          if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
          }

        } break;
      }
    }};

  //----start----//
  /** Constructor */
  public signing_list()
  {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean handleBackPressed() {
    // Both branches return to the previous node through goBack with result code 2; returning true
    // marks the back press as handled.
    if(isAtd)
    {
      goBack(activityContext, launchIntent, sNowNodeCode, 2);
    }
    else
    {
      goBack(activityContext, launchIntent, sNowNodeCode, 2);
    }

    return true;
  }

  //-- request code to start signing_detail_activity and upload Doc.
  private static final int REQUEST_CODE_SUBMIT=310;
  /**
   * Request codes for the detail and batch screens. onActivityResult switches on the result code
   * alone, so these two are not told apart there.
   */
  private static final int REQUEST_CODE_SUBMIT_BATCH_SIGN = 312;

  /**
   * Shrinks a button's text until it fits one of columnCount equal parts of the screen width less
   * 50 px. Example: a 1080 px screen and 4 columns give 1030 / 4 = 257 px (integer division); the
   * size drops 0.5 px per step until padding plus measured text is at most 257, or the size
   * reaches 0.
   */
  private void shrinkButtonText(Button aBtn, int columnCount) {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int newWidth = metrics.widthPixels - 50; // 設置範圍
    float trySize = newWidth / columnCount; // 所有按鈕分配字串長度
    Paint paint = aBtn.getPaint();
    paint.setTypeface(aBtn.getTypeface());
    paint.setTextSize(aBtn.getTextSize());
    float curTextSize = aBtn.getTextSize();
    float widthPlus = aBtn.getPaddingLeft() + aBtn.getPaddingRight();
    float subLen = paint.measureText(aBtn.getText().toString());
    while (widthPlus + subLen > trySize ) {
      if(curTextSize <= 0) break;
      curTextSize -= 0.5;
      paint.setTextSize(curTextSize);
      widthPlus = aBtn.getPaddingLeft() + aBtn.getPaddingRight();
      subLen = paint.measureText(aBtn.getText().toString());
    }
    aBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize); // Set new value
  }

  /** 清除各列表目前的選取狀態 */
  private void resetListState(boolean aIsClear)
  {
    // Returns the list area to its plain state, hiding the delegator row and the delegation
    // banner. With aIsClear it also resets the delegator selection and the delegation record and
    // empties both loaded lists in place, so the next load starts clean; switchTab passes its
    // reload flag here.
    delegateUserLayout.setVisibility(View.GONE);
    delegateLayout.setVisibility(View.GONE);
    dataListLayout.setVisibility(View.VISIBLE);

    if(aIsClear) { // is clear all data source
      // 所有授權主、清單資訊設定為-1
      delegateIndex = -1;
      mintDelegate_for_user_sn = -1;
      delegateUserSn = -1;
      delegateUserName = "";

      //  清除資料結果
      if (docList != null) {
        docList.clear();
      }
      if (delegateForList != null) {
        delegateForList.clear();
      }
    }
  }

  /**取得兩字串中較長的長度，皆為空時回傳預設值*/
  private int maxPaddedLength(String obj1, String obj2,int aSize)
  {
    // Returns the width used to pad one sort field of two items: the longer length, or aSize when
    // that length is 0. Examples: "abc" and "de" give 3; null and "de" give 2; two nulls or two
    // empty strings give aSize.
    int i = 0;
    if(obj1==null && obj2==null)
    {
      i=0;
    }
    else if(obj1==null)
    {
      i = obj2.length();
    }
    else if(obj2==null)
    {
      i = obj1.length();
    }
    else if(obj1.length()>obj2.length())
    {
      i = obj1.length();
    }
    else
    {
      i = obj2.length();
    }

    if(i==0)
    {
      i = aSize;
    }
    return i;
  }

  /**
   * 依個別的授權代理人建立相應的按鈕<br>
   * 若為 -1 則為本人
   * @param aName 代理人名稱
   * @return 個別代理人按鈕版面
   */
  @SuppressLint("WrongConstant")
  private View createDelegateButton(String aName, int intIndex, int aCount)
  {
    // Builds one button of the delegator row. Index -1 labels the user's own list and an index of
    // 0 or more labels that delegator by name, both with the count. The index is stored as a
    // string tag that onDelegateButtonSelected parses back, and the button matching delegateIndex
    // starts disabled and becomes lastSelectedUser.
    LayoutInflater inflater = LayoutInflater.from(this);
    View view = inflater.inflate(R.layout.fragment_sign_delegate_button, null, false);
    Button btnUser =(Button)view.findViewById(R.id.fragment_sign_delegate_button_btnUser);
    btnUser.setText(
        intIndex==-1 ? String.format(getResources().getString(R.string.sign_list_txt_my),String.valueOf( aCount))
            :
            ((intIndex>=0) ?
                String.format(getResources().getString(R.string.sign_list_txt_other),aName,String.valueOf( aCount))
                :""));
    btnUser.setTag(R.id.tag_item,String.valueOf( intIndex));
    if(delegateIndex ==intIndex )
    {
      btnUser.setEnabled(false);
      lastSelectedUser = btnUser;
    }
    btnUser.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.id=" + v.getId());
        // In batch mode with items already ticked, switching lists goes through
        // BatchClearConfirmRunnable with the tapped view instead of switching at once.
        if(listAdapter!=null  && listAdapter.getSelectedCount()>0 && batchMode)
        {
          runBatchItemClick(v);
        }
        else
        {
          onDelegateButtonSelected(v);
        }
      }
    });
    return view;
  }



  /**
   * Switches the shown list to the tapped delegator or to the user's own forms. The previously
   * disabled button is re-enabled and the tapped one disabled, refresh redraws from data already
   * loaded, and updateSubmitCount(0) hides the submit label because the redraw resets every item's
   * selection. A view without an index tag only resets mintDelegate_for_user_sn.
   */
  final void onDelegateButtonSelected(View v)
  {
    String sIndex =(String) v.getTag(R.id.tag_item);
    if(sIndex!=null )
    {
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sIndex=" + sIndex);

      lastSelectedUser.setEnabled(true);
      delegateIndex = Integer.valueOf(sIndex);
      v.setEnabled(false);
      lastSelectedUser = (Button)v;
      if(delegateIndex >=0)
      {
        mintDelegate_for_user_sn = ((ItemDelegate_for) delegateForList.get(delegateIndex)).getUser_sn();
      }
      else
      {
        mintDelegate_for_user_sn = -1;
      }
      refresh();
      updateSubmitCount(0);
    }
    else {
      mintDelegate_for_user_sn = -1;
    }

  }

  /**
   * Posted to the UI thread; BatchClearConfirmRunnable receives this activity and the tapped view.
   */
  private void runBatchItemClick(View view)
  {
    runOnUiThread(new BatchClearConfirmRunnable(this,view));
  }

  /**
   * Restores state written by onSaveInstanceState: small values from the Bundle, lists and query
   * parameters from appMain's cache, matched by the same transaction ids. It needs appMain
   * assigned first, and batchCountMap is rebuilt only when cached entries were found.
   */
  private void getCacheData(Bundle savedInstanceState)
  {
    // 取得封存值
    if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
    {
      isSysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysDestroyed);
    }

    //----取得目前頁籤---//
    if(savedInstanceState.containsKey("BUNDLE_CURRENT_PAGE"))
    {
      currentTab = SignTab.valueOf(savedInstanceState.getString("BUNDLE_CURRENT_PAGE"));
    }

    //----設定排序方法---//
    if(savedInstanceState.containsKey("BUNDLE_DocListOrderBy"))
    {
      orderBy = ItemGetDocList.DocListOrderBy.valueOf(savedInstanceState.getString("BUNDLE_DocListOrderBy"));
    }

    if(savedInstanceState.containsKey("BUNDLE_NOW_INDEX"))
    {//代理設定
      delegateIndex = savedInstanceState.getInt("BUNDLE_NOW_INDEX");
    }

    if(savedInstanceState.containsKey("BUNDLE_IS_BATCH_MODE"))
    {//批次模式
      batchMode = savedInstanceState.getBoolean("BUNDLE_IS_BATCH_MODE");
    }

    if(savedInstanceState.containsKey("BUNDLE_Delegate_for_user_sn"))
    {//代理設定
      mintDelegate_for_user_sn = savedInstanceState.getInt("BUNDLE_Delegate_for_user_sn");
    }

    // Looked up under this class's TAG at the current activity level, the same key
    // onSaveInstanceState writes to.
    List lstAppTransation = appMain.getCacheDataByType(TAG,true,iActivityLevel);

    ItemAppTransation opAppTransation;
    if(lstAppTransation!=null)
    {
      for( Object obj : lstAppTransation)
      {
        opAppTransation = (ItemAppTransation)obj;
        // DocList資訊
        if(opAppTransation.getTid().equalsIgnoreCase("BUNDLE_DocList"))
        {
          docList = ItemGetDocList.convStringToList(opAppTransation.getTdata());
        }
        else if(opAppTransation.getTid().equalsIgnoreCase("BUNDLE_Delegate_for_List"))
        {
          delegateForList = ItemDelegate_for.convStringToList(opAppTransation.getTdata());
        }
        else if(opAppTransation.getTid().equalsIgnoreCase("BUNDLE_delegate_user_sn"))
        {
          delegateUserSn = Integer.valueOf( opAppTransation.getTdata());
        }
        else if(opAppTransation.getTid().equalsIgnoreCase("BUNDLE_delegate_user_name"))
        {
          delegateUserName = opAppTransation.getTdata();
        }
        else if(opAppTransation.getTid().equalsIgnoreCase("BUNDLE_ParamGetDocList_MyDoc"))
        {
          myDocParam = ParamGetDocList.convStringToItem(opAppTransation.getTdata());
        }
        else if(opAppTransation.getTid().equalsIgnoreCase("BUNDLE_ParamGetDocList_SIGN"))
        {
          signParam = ParamGetDocList.convStringToItem(opAppTransation.getTdata());
        }
        else if(opAppTransation.getTid().equalsIgnoreCase("BUNDLE_ParamGetDocList_WAIT"))
        {
          waitParam = ParamGetDocList.convStringToItem(opAppTransation.getTdata());
        }
        else if(opAppTransation.getTid().equalsIgnoreCase("BUNDLE_ParamGetDocList_BATCH"))
        {
          batchParam = ParamGetDocList.convStringToItem(opAppTransation.getTdata());
        }
        else if(opAppTransation.getTid().equalsIgnoreCase("BUNDLE_ItemBatchSubmitData"))
        {
          batchSubmitData = ItemBatchSubmitData.convStringToList(opAppTransation.getTdata());
        }
        else if(opAppTransation.getTid().equalsIgnoreCase("BUNDLE_QUERY_MESSAGE"))
        {
          queryMessage = opAppTransation.getTdata();
        }
      }
      batchCountMap = buildBatchCountMap();
    }
  }

  // 點項目
  SigningListAdapter.OnSigningActionListener itemListener = new SigningListAdapter.OnSigningActionListener() {
    @Override
    public void onSelectedCountChanged(int count) {
      // The adapter reports every change in the number of ticked items, which drives the submit
      // label in the header.
      updateSubmitCount(count);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDataItemClick(View v, SignTab aSignTab) {
      // Opening a form builds detail parameters from the tapped row's tag: the form id, the
      // document type of the tab, and the delegator's user sn when a delegator list is shown
      // (empty for the user's own list). Batch rows open nothing, and callDataDetailTask ignores
      // the tap while another request is still running.
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mSigningListListener.setDataOnClick");

      // 簽核清單
      if(aSignTab == SignTab.WaitSign) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aSignTab == SignTab.WaitSign");
        ItemGetDocList opItemGetDocList;
        opItemGetDocList = (ItemGetDocList)v.getTag();
        if (opItemGetDocList != null) {
          ParamGetDocDetail pParam = new ParamGetDocDetail();
          pParam.setId(opItemGetDocList.getId());
          pParam.setDoc_type(ParamGetDocList.emDocType.wait.getType_code());
          if(delegateIndex == -1){
            pParam.setDelegate_for_user_sn("");
          }else{
            // When delegateIndex points past the list, the delegator field is left unset rather
            // than filled.
            if(delegateForList!=null && delegateIndex<delegateForList.size()){
              pParam.setDelegate_for_user_sn(String.valueOf(((ItemDelegate_for) delegateForList.get(delegateIndex)).getUser_sn()));
            }
          }

          callDataDetailTask(pParam);
        }

      } else if(aSignTab == SignTab.BatchSign)
      { // 批次簽核清單
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aSignTab ==SignTab.BatchSign");

      } else if(aSignTab == SignTab.MyReport)
      { // 我申請的
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aSignTab ==SignTab.MyReport");
        ItemGetDocList opItemGetDocList;

        opItemGetDocList = (ItemGetDocList)v.getTag();
        if (opItemGetDocList != null) {
          ParamGetDocDetail pParam = new ParamGetDocDetail();
          pParam.setId(opItemGetDocList.getId());
          pParam.setDoc_type(ParamGetDocList.emDocType.mydoc.getType_code());
          if(delegateIndex == -1){
            pParam.setDelegate_for_user_sn("");
          }else{
            if(delegateForList!=null && delegateIndex<delegateForList.size()){
              pParam.setDelegate_for_user_sn(String.valueOf(((ItemDelegate_for) delegateForList.get(delegateIndex)).getUser_sn()));
            }
          }
          callDataDetailTask(pParam);
        }

      } else if(aSignTab == SignTab.IApproved)
      {
        //- 已核准流程
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aSignTab== SignTab.IApproved");
        ItemGetDocList opItemGetDocList;

        opItemGetDocList = (ItemGetDocList)v.getTag();
        if (opItemGetDocList != null) {
          ParamGetDocDetail pParam = new ParamGetDocDetail();
          pParam.setId(opItemGetDocList.getId());
          pParam.setDoc_type(ParamGetDocList.emDocType.sign.getType_code());
          if(delegateIndex == -1){
            pParam.setDelegate_for_user_sn("");
          }else{
            if(delegateForList!=null && delegateIndex<delegateForList.size()){
              pParam.setDelegate_for_user_sn(String.valueOf(((ItemDelegate_for) delegateForList.get(delegateIndex)).getUser_sn()));
            }
          }
          callDataDetailTask(pParam);
        }
      }
    }
  };

  /** 設定模式變更的 Action */
  private void setBatchMode(boolean aIsBatchMode)
  {
    // Switches header and list between normal and batch selection. Batch mode disables
    // pull-to-refresh, shows a cancel text on the left and hides the menu icon, so the right area
    // shows only the submit count; leaving it restores the title for the attendance or general
    // list and discards the selection. The adapter's select mode and the delegator buttons are
    // updated in both cases, the buttons because their counts switch between all forms and
    // batch-submittable ones.
    batchMode = aIsBatchMode;
    if(aIsBatchMode==true)
    { // 批次畫面模式中停用下拉更新並隱藏標題列左右圖示
      refreshableView.setEnabled(false);
      tvHeadTitle.setText(R.string.sign_batch_Title);
      tvLeft.setText(R.string.btnCancel);
      ivHeadLeft.setVisibility(View.INVISIBLE);
      tvLeft.setVisibility(View.VISIBLE);

      ivHeadRight.setVisibility(View.INVISIBLE);
      updateSubmitCount(0);
    }
    else
    {
      refreshableView.setEnabled(true);
      if (isAtd) {
        tvHeadTitle.setText(R.string.atd_signing_title);
      } else {
        tvHeadTitle.setText(R.string.sign_Title);
      }

      ivHeadLeft.setVisibility(View.VISIBLE);
      tvLeft.setVisibility(View.INVISIBLE);

      ivHeadRight.setVisibility(View.VISIBLE);
      tvRight.setVisibility(View.GONE);

      setHeadRightVisibility();

      // 清除批次送出資料
      if(batchSubmitData!=null)
      {
        batchSubmitData.clear();
      }
    }
    if(listAdapter!=null )
    {// 個別的選項亦需切換
      listAdapter.setSelectMode(aIsBatchMode,batchSubmitData);
    }

   refreshDelegateButtons();


  }

  /**更新表單待簽計數結果*/
  private void updateBadgeCount(int aCount)
  {
    // Only the waiting tab decides its badge's visibility here: hidden while the user has
    // delegated, hidden while the delegator row is shown, otherwise shown only for a count above
    // 0. Example: 0 waiting forms hides it and 4 shows "4". The other tabs only get their text
    // updated.
    if(currentTab == SignTab.WaitSign)
    {
      if(delegateUserSn != -1 )
      {// 為代理狀態，則一律不顯示計數

        waitSignCount.setVisibility(View.GONE);
      }
      else
      {
        waitSignCount.setText(String.valueOf(aCount));
        if(delegateUserLayout.getVisibility() == View.VISIBLE)
        {
          waitSignCount.setVisibility(View.GONE);
        }
        else
        {
          if(aCount>0)
          {
            waitSignCount.setVisibility(View.VISIBLE);
          }
          else
          {
            waitSignCount.setVisibility(View.GONE);
          }
        }
      }

    }
    else if(currentTab == SignTab.MyReport)
    {
      myReportCount.setText(String.valueOf(aCount));
    }
    else if(currentTab == SignTab.IApproved)
    {
      iApprovedCount.setText(String.valueOf(aCount));
    }
  }

  /**
   * 重新整理代理主按鈕列的呈現效果<br>
   * 依傳入的代理主清單以及資料來源決定相應的呈現結果
   */
  private void refreshDelegateButtons()
  {
    // Rebuilds the delegator row from scratch, only on the waiting and batch tabs and only when
    // delegateForList has entries. The first button is the user's own list, then one per delegator
    // by index. Counts come from batchCountMap in batch mode and from list sizes otherwise.
    // Example: an own list of 5 forms, 2 of them batch-submittable, labels the first button with 5
    // normally and 2 in batch mode.
    int intCount;

    // 若不是待簽核/批次簽核時，代理人按鈕不需顯示
    switch (currentTab) {

      case WaitSign:
      case BatchSign: {
        // nothing
      } break;
      default: {
        delegateUserLayout.setVisibility(View.GONE);
        return;
      }
    }

    if(delegateForList!=null && delegateForList.size()>0)
    {// 有代理主選項時，才顯示按鈕清單
      userButtonLayout.removeAllViews();
      delegateUserLayout.setVisibility(View.VISIBLE);
      //-----本人的項目數目-----//
      if(docList!=null)
      {
        if(batchMode)
        {
          intCount = batchCountMap.get(-1);
        }
        else
        {
          intCount = docList.size();
        }
      }
      else
      {
        intCount=0;
      }

      userButtonLayout.addView( createDelegateButton("",-1,intCount));

      //-----產生代理人按鈕-----//
      for(int i = 0;i<delegateForList.size();i++)
      {
        // A delegator whose data is null gets a count of 0 in both modes.
        if(((ItemDelegate_for) delegateForList.get(i)).getData() !=null)
        {
          if(batchMode)
          {
            intCount = batchCountMap.get(((ItemDelegate_for) delegateForList.get(i)).getUser_sn());
          }
          else
          {
            intCount = ((ItemDelegate_for) delegateForList.get(i)).getData().size();
          }
        }
        else {
          intCount =0 ;
        }
        userButtonLayout.addView(createDelegateButton(((ItemDelegate_for) delegateForList.get(i)).getUser_name(),i,intCount));
      }
    }
    else
    {
      delegateUserLayout.setVisibility(View.GONE);
    }

  }


  /** 批次項目送出 */
  private void updateSubmitCount(int submitCount){
    // Example: 3 ticked items show the agree-submit text followed by "(3)"; 0 hides and empties
    // the label. The right area's visibility is recomputed afterwards because it depends on this
    // label.
    if (submitCount == 0) {
      tvRight.setVisibility(View.GONE);
      tvRight.setText("");
    } else {
      tvRight.setVisibility(View.VISIBLE);
      String sSubmit = getResources().getString(R.string.sign_detail_btn_sumit_agree);
      sSubmit=sSubmit+"("+submitCount+")";
      tvRight.setText(sSubmit);
    }
    setHeadRightVisibility();
  }

  /**
   * The right head area stays tappable only while its icon or its text is shown, so a batch with
   * nothing selected leaves no empty target there.
   */
  private void setHeadRightVisibility() {
    if (rlRight == null) {
      return;
    }
    boolean isVisible = (ivHeadRight != null && ivHeadRight.getVisibility() == View.VISIBLE)
        || (tvRight != null && tvRight.getVisibility() == View.VISIBLE);
    rlRight.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Tells the screens that draw count circles (dashboard, settings, attendance menu) to redraw them
   * from the saved counts.
   */
  private void refreshCircleBroadcast(Context context) {
    AppBroadcast.sendAppBroadcast(context, new Intent(AppConfig.BC_RefreshCircle));
  }


  /**
   * 處理切換頁籤的 Action
   * @param aSignTab 目標頁籤
   * @param aRelod 是否重新載入 Server端 清單資訊
   */
  private void switchTab(SignTab aSignTab, boolean aRelod)
  {
    // The query panel is closed before anything else, a null tab falls back to the waiting tab,
    // and the target tab's own button is disabled so it cannot be tapped again. The query bar is
    // shown only on MyReport and IApproved. With aRelod the loaded data is cleared and a new list
    // request starts; without it the existing data is kept, as when restoring after recreation.
    toggleClose();
    if(aSignTab == null)
    {
      currentTab =SignTab.WaitSign;
    }else
    {
      currentTab = aSignTab;
    }

    //清除先前頁籤的資料
    resetListState(aRelod);

    int tabIndex = currentTab.ordinal();
    switch(tabIndex)
    {
      case 3: // 已簽核
      {
        waitSignButton.setEnabled(true);
        myReportButton.setEnabled(true);
        iApprovedButton.setEnabled(false);  // 相應的選項無法點選
        batchSignButton.setEnabled(true);
        promptQueryLayout.setVisibility(View.VISIBLE);
        break;
      }
      case 2:
      { // 我申請的表單
        waitSignButton.setEnabled(true);
        myReportButton.setEnabled(false);
        iApprovedButton.setEnabled(true);
        batchSignButton.setEnabled(true);
        promptQueryLayout.setVisibility(View.VISIBLE);
        break;
      }
      case 1:
      {// 批次簽核
        waitSignButton.setEnabled(true);
        myReportButton.setEnabled(true);
        iApprovedButton.setEnabled(true);
        batchSignButton.setEnabled(false);  // 相應的選項無法點選
        promptQueryLayout.setVisibility(View.GONE);
        break;
      }
      default:
      {// 待簽核
        waitSignButton.setEnabled(false);
        myReportButton.setEnabled(true);
        iApprovedButton.setEnabled(true);
        batchSignButton.setEnabled(true);
        promptQueryLayout.setVisibility(View.GONE);
        break;
      }
    }

    if(aRelod)
    {
      callDataListTask();
    }
  }



  /** 顯示取消授權代理的確認訊息 */
  private void showCancelDelegateConfirm()
  {
    // Asks before withdrawing delegation. Confirming sends requestSetDelegate with
    // selectedDelegate null, which the set-delegate result treats as withdrawal and turns into
    // delegateUserSn -1.
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        new AlertDialog.Builder(signing_list.this)
            .setTitle(R.string.dlg_ConfirmTitle)
            .setMessage(R.string.sign_list_msg_cancel_delegater_confirm )
            .setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener(){
              @Override
              public void onClick(DialogInterface dialog, int which){

              }
            })
            .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                selectedDelegate =null;
                requestSetDelegate();
              }
            })
            .setCancelable(false)
            .show()
            .setCanceledOnTouchOutside(false);
      }});
  }



  /**
   * Requests one form's details. It does nothing while any other request is recorded in
   * processAction, so a second tap during a request is ignored; otherwise it records
   * emGetDocDetail and the parameters, used both by the result handler and by the replay after
   * re-login.
   */
  private synchronized void callDataDetailTask(ParamGetDocDetail aParam)
  {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDataDetailTask");
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDataDetailTask.aParamGetDocDetail="+aParam.getId());
    if(processAction!=ProcessAction.emNone)
      return;

    processAction = ProcessAction.emGetDocDetail;
    detailParam = aParam;

    // execute api task.
    String strParam = ParamGetDocDetail.convItemToString(aParam);

    procFlowTask = asyncTaskHelper.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self,
        AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);


    procFlowTask.execute(strParam);
  }

  /**重新下載列表*/
  private void callDataListTask()
  {
    // prepare Param
    ParamGetDocList opParam = new ParamGetDocList();
    // Loads the current tab's list with that tab's stored parameters. It is gated by listLoading
    // rather than processAction and skipped while the activity is finishing. The list is detached,
    // processAction set to emGetDocList for replay, and the waiting message shown here while the
    // task itself uses dialog type none; the list case in asyncHandler clears listLoading.
    int tabIndex = currentTab.ordinal();
    switch(tabIndex)
    {
      case 1: // 批次簽核
        opParam = batchParam;
        break;
      case 2: // 我申請的表單
        opParam = myDocParam;
        break;
      case 3: // 已簽核
        opParam = signParam;
        break;
      default:// 待簽核
        opParam = waitParam;
        break;
    }

    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDataListTask.activity.isFinishing="+this.isFinishing());
    if(listLoading || this.isFinishing())
      return;

    listLoading = true;
    listView.setAdapter(null);
    processAction = ProcessAction.emGetDocList;


    // show loading message.
    showLoading(this, AppBaseActivity.LoadingMessage.msgQueryWaiting, false, null);

    // execution procFlowTask
    String strParam = ParamGetDocList.convItemToString(opParam);


    procFlowTask = asyncTaskHelper.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetDocList);


    procFlowTask.execute(strParam);
  }


  /**清除System自動釋放的資源cache*/
  private void clearSystemReleaseCache()
  {
    // Ends restore mode and drops this level's cached state, so a later start does not pick up old
    // lists.
    isSysDestroyed = false;
    appMain.removeCacheDataByType(TAG, true,iActivityLevel);
  }

  /**
   * 依目前的狀態輸出資料<br>
   */
  private void initData() {
    // After recreation it redraws cached data without a server call, re-applying tab, batch mode
    // and delegator row. Otherwise it opens the waiting tab with the saved waiting-tab sort,
    // falling back to creation time when nothing is saved or the saved name is not a
    // DocListOrderBy constant (valueOf throws), and loads from the server. Both paths end by
    // clearing the restore cache.
    listView.setAdapter(null);
    if (isSysDestroyed) {
      promptQueryText.setText(queryMessage);
      switchTab(currentTab, false);
      setBatchMode(batchMode);
      refreshDelegateButtons();
      refresh();
    } else {
      currentTab = SignTab.WaitSign;

      // 介面重置
      try {
        String strSort = appMain.getParam(AppUtility.ParamKey.order_sign_waitsign_save,false);
        if (strSort.equalsIgnoreCase("")) {
          orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
        }
        else {
          orderBy = ItemGetDocList.DocListOrderBy.valueOf(strSort);
        }
      }
      catch (Exception ex) {
        orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
      }
      switchTab(currentTab, true);
    }
    clearSystemReleaseCache();
  }

  /**
   * 設定各頁籤的預設查詢條件
   */
  private void initItem() {
    // Sets each tab's default query on a fresh start; after recreation the restored parameters are
    // kept. MyReport and IApproved query from the date getDateByDayOffset gives for dayOffset up
    // to today, the waiting and batch tabs get no dates, and with isAtd set all four get the same
    // data scope value. A failure while building dates leaves the rest of them empty.
    String aStartDate = "";
    String aEndDate = "";

    if(isSysDestroyed == false) {
      try {
        // 查詢日期
        aStartDate = DateTimeUtility.getDateByDayOffset(dayOffset);
        aStartDate = DateTimeUtility.toDateString(aStartDate);
        aEndDate = DateTimeUtility.formatDate(new Date());
      }
      catch(Exception ex)
      {
        // nothing
      }

      // 起始條件設定
      // myDocList
      myDocParam.setDoc_type(ParamGetDocList.emDocType.mydoc.getType_code());// 文件類別
      myDocParam.setS_date(aStartDate); // 起始日
      myDocParam.setE_date(aEndDate); // 截止日
      if (isAtd) {
        myDocParam.setData_scope("2");  // 2 代表考勤的請假相關單據
      }

      // 已簽核清單
      signParam.setDoc_type(ParamGetDocList.emDocType.sign.getType_code()); // 文件類別
      signParam.setS_date(aStartDate); // 起始日
      signParam.setE_date(aEndDate); // 截止日
      if (isAtd) {
        signParam.setData_scope("2");  // 2 代表考勤的請假相關單據
      }

      //待簽核清單
      waitParam.setDoc_type(ParamGetDocList.emDocType.wait.getType_code()); // 文件類別
      if (isAtd) {
        waitParam.setData_scope("2");  // 2 代表考勤的請假相關單據
      }

      // 批次簽核清單
      batchParam.setDoc_type(ParamGetDocList.emDocType.batch.getType_code()); // 文件類別
      if (isAtd) {
        batchParam.setData_scope("2");  // 2 代表考勤的請假相關單據
      }
    }
  }


  /**
   * 重新輸出清單內容。<br>
   * 當排序、切換項目、重新整理，或變更代理主後執行
   */
  private void refresh()
  {
    // Redraws the list from data already loaded, with no server call. The source is docList for
    // delegateIndex -1 and that delegator's forms otherwise. When BPM2 is off and the user has
    // delegated, the waiting tab shows the banner instead of a list; otherwise items are sorted
    // and grouped, copied into listItems, and a new adapter is attached with the current batch
    // selection.
    List lstTemp = new ArrayList();
    //更新清單資料

    if(delegateIndex ==-1)
    {
      if(docList !=null)
      {
        lstTemp.addAll(docList);

        if (isAtd && currentTab == SignTab.WaitSign) {
          // On the attendance waiting tab the own list's size is stored before the broadcast goes
          // out, so the redraw it triggers reads the new value.
          appMain.setParam(AppUtility.ParamKey.atd_sign_record_count_save, String.valueOf( lstTemp.size()), true, false);
          refreshCircleBroadcast(activityContext);
        }
      }
    }

    else
    {
      if(delegateForList !=null && delegateForList.size()>0
          && delegateIndex<delegateForList.size()
          && ((ItemDelegate_for) delegateForList.get(delegateIndex)).getData() != null)
      {
        lstTemp.addAll(((ItemDelegate_for) delegateForList.get(delegateIndex)).getData());
      }
    }

    //DataList
    listView.setAdapter(null);
    if(currentTab==null)
    {
      currentTab =SignTab.WaitSign;
    }


    //--當待簽核且已設定授權代理人時，顯示授權訊息
    if(isBpm2Enabled ==false && delegateUserSn != -1 && currentTab ==SignTab.WaitSign)
    {

      delegateMessage.setText(String.format(getResources().getString(R.string.sign_list_msg_delegate_message),delegateUserName));
      dataListLayout.setVisibility(View.GONE);
      delegateLayout.setVisibility(View.VISIBLE);
    }
    else
    {
      delegateLayout.setVisibility(View.GONE);
      dataListLayout.setVisibility(View.VISIBLE);

      //--帶入清單資訊
      lstTemp = sortListData(lstTemp);
      // listItems is cleared and refilled in place inside its lock, so each new adapter receives
      // the same list object.
      synchronized (listItems)
      {
        listItems.clear();
        if(lstTemp !=null)
        {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refresh", "alstItemGetDocList=" + lstTemp.size());

          listItems.addAll(lstTemp);
        }

        if(listItems !=null)
        {
          listAdapter = new SigningListAdapter(this, listItems,currentTab,itemListener);
          listAdapter.setSelectMode(batchMode, batchSubmitData);
          listView.setAdapter(listAdapter);

        }
      }




    }
    // The badge gets the item count even when the delegation banner is shown instead of the list.
    updateBadgeCount(lstTemp.size());

  }

  /**
   * 設定目前畫面中各物件的有效監聽物件
   */
  private void setListener()
  {
    //Tab
    waitSignButton.setOnClickListener(clickListener);//待簽核清單
    // All tab buttons, date fields and query controls share clickListener, which tells them apart
    // by view id. Row taps go through itemListener with the current tab, and pull-to-refresh
    // resets the header on the UI thread and then reloads the current tab.
    myReportButton.setOnClickListener(clickListener); //我申請的
    iApprovedButton.setOnClickListener(clickListener);
    batchSignButton.setOnClickListener(clickListener); // 批次簽核

    // Query Param
    btnFilter.setOnClickListener(clickListener);
    startDateEdit.setOnClickListener(clickListener);
    endDateEdit.setOnClickListener(clickListener);
    queryButton.setOnClickListener(clickListener);
    ivClose.setOnClickListener(clickListener);

    //delegate
    cancelDelegateButton.setOnClickListener(clickListener);//註銷授權

    // 監聽清單選項單點
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onItemClick");
        // 取得物件
        if(itemListener != null)
        {
          itemListener.onDataItemClick(view, currentTab);
        }
      }
    });

    refreshableView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {

      @Override
      public void onRefresh() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            refreshableView.resetHeader();

            callDataListTask();
          }
        });
      }
    }, 0);
  }

  /**
   * Binds views by id, hides the count badges, fits the approved tab's text and sets up the menu
   * bar. It must run before setListener and initData, which use these fields.
   */
  private void setView()
  {
    //Tab
    waitSignButton = (Button)findViewById(R.id.signing_list_btnWaitSign);
    myReportButton = (Button)findViewById(R.id.signing_list_btnMyReport);
    iApprovedButton = (Button)findViewById(R.id.signing_list_btnIApproved);
    waitSignCount = (TextView)findViewById(R.id.signing_list_tvWaitSign_count);
    myReportCount = (TextView)findViewById(R.id.signing_list_tvMyReport_count);
    iApprovedCount = (TextView)findViewById(R.id.signing_list_tvIApproved_count);
    batchSignButton = (Button)findViewById(R.id.signing_list_btnBatchSign);
    batchSignCount = (TextView)findViewById(R.id.signing_list_tvBatchSign_count);
    dataListLayout = (LinearLayout)findViewById(R.id.signing_list_llListData);
    //列表區塊
    refreshableView = (RefreshableView)findViewById(R.id.signing_list_refreshableView);
    listView = (ListView)findViewById(R.id.signing_list_lvData);
    refreshableView.setUpLoadString(R.string.refreshview_release_to_query);
    refreshableView.setEnabled(true);

    // 查詢資訊
    promptQueryLayout = (LinearLayout)findViewById(R.id.signing_list_llPromptQry);
    promptQueryText = (TextView)findViewById(R.id.signing_list_tvPromptQryMsg);
    btnFilter = (ImageView) findViewById(R.id.signing_list_ivFilter);
    //查詢面板
    actionQueryLayout = (LinearLayout)findViewById(R.id.signing_list_llActionQuery);
    actionQueryParamLayout = (LinearLayout)findViewById(R.id.signing_list_llActionQueryParam);
    startDateEdit = (EditText)findViewById(R.id.signing_list_edtDateStart);
    endDateEdit = (EditText)findViewById(R.id.signing_list_edtDateEnd);
    queryButton = (Button)findViewById(R.id.signing_list_btnQuery);
    ivClose = (ImageView) findViewById(R.id.signing_list_ivClose);
    // 已被授權顯示的項目
    delegateLayout = (LinearLayout)findViewById(R.id.signing_list_llDelegate);
    delegateMessage = (TextView)findViewById(R.id.sign_list_tvDelegateMessage);
    cancelDelegateButton = (Button)findViewById(R.id.sign_list_btnCancelDelegate);
    refreshableView.setUpLoadString(R.string.refreshview_release_to_query);
    delegateUserLayout = (LinearLayout)findViewById(R.id.signing_list_llDelegateUser);
    hsvDelegateUser=(HorizontalScrollView)findViewById(R.id.signing_list_hsvDelegateUser);
    userButtonLayout = (LinearLayout)findViewById(R.id.signing_list_llUserButton);

    //設定各按鈕的未處理計數
    waitSignCount.setVisibility(View.GONE);
    myReportCount.setVisibility(View.GONE);
    batchSignCount.setVisibility(View.GONE);
    // Only the approved tab's button has its text shrunk, sized as one of 4 equal columns.
    shrinkButtonText(iApprovedButton, 4);

    setMenuBar(activityContext, sNowNodeCode, false);
  }

  /**
   * Hands a loaded form's detail to the screen that shows it. The form id picks the target screen;
   * the detail is serialized into appMain's cache under that screen's tag at the next activity
   * level, replacing any old entry, and the Intent carries tab id, detail parameters and level.
   * The work runs on a background thread, with the loading message and the activity start posted
   * to the UI thread.
   */
  private void showSignDetail(ParamGetDocDetail aParam, InfoGetDocDetail aInfoGetDocDetail)
  {
    final ParamGetDocDetail _aParam = aParam;
    final InfoGetDocDetail _aInfoGetDocDetail = aInfoGetDocDetail;
    // The two form-id chains below, one choosing the cache tag and one choosing the screen class,
    // must list the same ids, or the detail is cached under a different tag than the screen that
    // opens.
    final String formId = _aInfoGetDocDetail.getForm_info().getForm_id();
    new Thread()
    {
      @Override
      public void run()
      {
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            showLoading(signing_list.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
          }
        });

        // 依表單類型暫存明細資料給下一頁
        if(formId.equalsIgnoreCase("JDCAttendanceLV") || formId.equalsIgnoreCase("JDCAttendanceOT"))
        {
          String queryTag = signing_detail_JDCAttendance.logTag;
          appMain.removeCacheDataByType(queryTag, false, iActivityLevelNext);
          List lstAppTransation = new ArrayList();
          lstAppTransation.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(_aInfoGetDocDetail)));
          appMain.saveCacheData(queryTag, lstAppTransation, false,iActivityLevelNext);

        } else if(formId.equalsIgnoreCase("SysForm_AtdLvApply") || formId.equalsIgnoreCase("SysForm_AtdLvAdjust")
            || formId.equalsIgnoreCase("SysForm_AtdEwAdjust") || formId.equalsIgnoreCase("SysForm_AtdEwAdjustMulti")
            || formId.equalsIgnoreCase("SysForm_AtdOtApply") || formId.equalsIgnoreCase("SysForm_atdAnnualLvApply_TGL")
            || formId.equalsIgnoreCase("SysForm_AtdLvAttUpload") || formId.equalsIgnoreCase("SysForm_AtdShiftApply")) {
          String queryTag = atd_signing_form_view.logTag;
          appMain.removeCacheDataByType(queryTag, false, iActivityLevelNext);
          List lstAppTransation = new ArrayList();
          lstAppTransation.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(_aInfoGetDocDetail)));
          appMain.saveCacheData(queryTag, lstAppTransation, false,iActivityLevelNext);
        } else if(formId.equalsIgnoreCase("SysForm_AdjMiles") ||
                  formId.equalsIgnoreCase("SysForm_MilesPayment") || formId.equalsIgnoreCase("SysForm_MilesPayment2") ||
                  formId.equalsIgnoreCase("SysForm_MilesLocAdj") ||formId.equalsIgnoreCase("SysForm_MilesAddLoc")) {
          String queryTag = MilForm.TAG;
          appMain.removeCacheDataByType(queryTag, false, iActivityLevelNext);
          List lstAppTransation = new ArrayList();
          lstAppTransation.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(_aInfoGetDocDetail)));
          appMain.saveCacheData(queryTag, lstAppTransation, false,iActivityLevelNext);
        } else {
          String queryTag = signing_detail.TAG;
          appMain.removeCacheDataByType(queryTag, false, iActivityLevelNext);
          List lstAppTransation = new ArrayList();
          lstAppTransation.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(_aInfoGetDocDetail)));
          appMain.saveCacheData(queryTag, lstAppTransation, false,iActivityLevelNext);
        }

        Intent i = new Intent();
        Bundle _bundle = new Bundle();
        // Lock flags by tab: the waiting tab leaves the form and its buttons open, MyReport locks
        // the form but not the buttons, IApproved locks both, and the batch tab sets neither.
        int tabIndex = currentTab.ordinal();
        switch(tabIndex)
        {
          case 0: // 待簽核
          { // 表單公開
            _bundle.putBoolean("BUNDLE_IS_LOCK", false);
            _bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);
          } break;

          case 2: // 已申請
          { // 表單鎖定
            _bundle.putBoolean("BUNDLE_IS_LOCK", true);
            _bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);
          } break;

          case 3: // 已簽核
          { // 表單鎖定
            _bundle.putBoolean("BUNDLE_IS_LOCK", true);
            _bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", true);
          } break;
        }
        _bundle.putInt("BUNDLE_P_TAB_ID", currentTab.ordinal());
        _bundle.putString("BUNDLE_P_DETAIL_PARAM", ParamGetDocDetail.convItemToString(_aParam));
        _bundle.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);
        if(formId.equalsIgnoreCase("JDCAttendanceLV"))
        {
          i.setClass(signing_list.this, signing_detail_JDCAttendance.class);
        }else if(formId.equalsIgnoreCase("JDCAttendanceOT")) {
          i.setClass(signing_list.this, signing_detail_JDCAttendance.class);
        }else if(formId.equalsIgnoreCase("SysForm_AtdLvApply") || formId.equalsIgnoreCase("SysForm_AtdLvAdjust")
            || formId.equalsIgnoreCase("SysForm_AtdEwAdjust") || formId.equalsIgnoreCase("SysForm_AtdEwAdjustMulti")
            || formId.equalsIgnoreCase("SysForm_AtdOtApply") || formId.equalsIgnoreCase("SysForm_atdAnnualLvApply_TGL")
            || formId.equalsIgnoreCase("SysForm_AtdLvAttUpload") || formId.equalsIgnoreCase("SysForm_AtdShiftApply")) {
          _bundle.putString("BUNDLE_REPORT_CODE", formId);
          i.setClass(signing_list.this, atd_signing_form_view.class);
        } else if (formId.equalsIgnoreCase("SysForm_AdjMiles") ||
                   formId.equalsIgnoreCase("SysForm_MilesPayment") || formId.equalsIgnoreCase("SysForm_MilesPayment2") ||
                   formId.equalsIgnoreCase("SysForm_MilesLocAdj") ||formId.equalsIgnoreCase("SysForm_MilesAddLoc")) {
          // Attendance and mileage screens also receive the form id as the report code, and the
          // mileage screen is told to hide its top bar.
          _bundle.putString("BUNDLE_REPORT_CODE", formId);
          _bundle.putBoolean("BUNDLE_IS_TOP_BAR_HIDDEN", true);
          i.setClass(signing_list.this, MilForm.class);
        } else {
          i.setClass(signing_list.this, signing_detail.class);
        }
        i.putExtras(_bundle);
        final Intent newIntent = i;
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            signing_list.this.startActivityForResult(newIntent, signing_list.REQUEST_CODE_SUBMIT);
            closeLoading();
          }
        });
      }
    }.start();
  }

  /**
   * Registered while the activity is constructed, since AndroidX requires
   * registerForActivityResult before the activity is started. It is launched only from
   * openDelegateSettings, and a result code of 1600 posts a list reload.
   */
  ActivityResultLauncher activityResultLauncher;
  {
    activityResultLauncher =this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        result ->
        {
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
          int intReturnCode = result.getResultCode();
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode="+intReturnCode);
          switch (intReturnCode) {
            case 1600: {
              uiHandler.post(refreshRunnable);
            } break;
          }
        });
  }
  private void openDelegateSettings()
  {
    // Launching through activityResultLauncher sends the result to its callback above rather than
    // to onActivityResult.
    Intent i = new Intent(this, DelegateSettingActivity.class);
    this.activityResultLauncher.launch(i);
  }
  /**
   * Handles results of the detail and batch screens by result code alone: 108 and 200 reload the
   * list, 204 leaves batch mode and then reloads, and 996 either passes a user change back to the
   * previous screen or, without one, stops the timer job and starts the screen over through
   * initData. Other codes change nothing here.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

    switch (resultCode) {
      case 108:
      case 200: {
        // 由明細頁返回後重新整理清單
        uiHandler.post(refreshRunnable);
      } break;
      case 204: {
        if (batchSubmitData != null) {
          batchSubmitData.clear();
        }
        setBatchMode(false);
        uiHandler.post(refreshRunnable);
      } break;
      case 996: {
        boolean blnRestart = false;
        if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
          blnRestart = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
        }
        if (blnRestart) {
          Intent i = new Intent();
          Bundle b = new Bundle();
          b.putBoolean("BUNDLE_IS_USER_CHANGE", blnRestart);
          i.putExtras(b);
          goBack(activityContext, i, sNowNodeCode, 996);
        } else {
          this.setTimerJob(false);
          initData();
        }
      } break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  //region Lifecycle override functions.
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Order matters: helpers are created first, saved state is restored before initItem so
    // defaults do not overwrite restored parameters, the attendance flag is read before the head
    // bar and parameters that depend on it, and views are bound before listeners and the first
    // load.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.signing_list);
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
    appMain = (AppMain)getApplicationContext();
    activityContext = this;
    launchIntent=getIntent();
    extrasBundle = getIntent().getExtras();

    asyncTaskHelper  =new AppAsyncTask(this, asyncHandler);
    alertHelper = new AlertDialogHelper(this);
    loadingHelper = new AppBaseActivity.ProgressDialogHelper(this);


    // 還原封存資料
    if(savedInstanceState!=null)
    {
      getCacheData(savedInstanceState);
    }


    // Set base screen and settings
    if(extrasBundle.containsKey("BUNDLE_IS_ATD")) {
      isAtd = extrasBundle.getBoolean("BUNDLE_IS_ATD",false);
    }
    int intHeadTitleID = isAtd ? R.string.atd_signing_title : R.string.sign_Title;
    headTitle = getResources().getString(intHeadTitleID);
    initHeadBar(clickListener, intHeadTitleID,true,true);


    // init ui scene.
    initItem();
    setView();
    setListener();
    initData();
  }



  /**{@inheritDoc}*/
  @Override
  public void onDestroy()
  {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy.isFinish");

    // Stops a pending reload and the running task, then closes the loading dialog and releases the
    // task helper before the activity is torn down.
    uiHandler.removeCallbacks(refreshRunnable);

    if (procFlowTask != null) {
      procFlowTask.cancel(true);
    }

    if(loadingHelper !=null && loadingHelper.isShowing())
    {
      loadingHelper.dismiss();
    }

    asyncTaskHelper.setRelease();
    super.onDestroy();
  }



  /**{@inheritDoc}*/
  @Override
  public void onPause()
  {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
    super.onPause();
  }



  /**{@inheritDoc}*/
  @Override
  public void onResume()
  {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
    super.onResume();
  }



  /**
   * Saves state for recreation in two places: small values in the Bundle, lists and parameters in
   * appMain's cache at this activity's level under the ids getCacheData reads. The batch selection
   * is first pulled from the adapter so ticked items survive. BUNDLE_IsSysDestroy is always
   * written as true, which later switches initItem and initData into restore mode.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
    if(listAdapter!=null)
    {
      batchSubmitData = listAdapter.getSubmitData();
    }

    outState.putBoolean("BUNDLE_IsSysDestroy", true);
    if(currentTab!=null)
    {
      outState.putString("BUNDLE_CURRENT_PAGE",currentTab.toString());
    }

    if(orderBy!=null)
    {
      outState.putString("BUNDLE_DocListOrderBy",orderBy.toString());
    }

    outState.putInt("BUNDLE_NOW_INDEX",delegateIndex);
    outState.putBoolean("BUNDLE_IS_BATCH_MODE",batchMode);
    outState.putInt("BUNDLE_Delegate_for_user_sn",mintDelegate_for_user_sn);

    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
    List lstAppTransation = new ArrayList();

    lstAppTransation.add(appMain.createTransaction("BUNDLE_DocList", ItemGetDocList.convListToString(docList)));
    lstAppTransation.add(appMain.createTransaction("BUNDLE_Delegate_for_List", ItemDelegate_for.convListToString(delegateForList)));
    lstAppTransation.add(appMain.createTransaction("BUNDLE_delegate_user_sn", String.valueOf(delegateUserSn)));
    lstAppTransation.add(appMain.createTransaction("BUNDLE_delegate_user_name", delegateUserName));
    lstAppTransation.add(appMain.createTransaction("BUNDLE_ParamGetDocList_MyDoc", ParamGetDocList.convItemToString(myDocParam)));
    lstAppTransation.add(appMain.createTransaction("BUNDLE_ParamGetDocList_SIGN", ParamGetDocList.convItemToString(signParam)));
    lstAppTransation.add(appMain.createTransaction("BUNDLE_ParamGetDocList_WAIT", ParamGetDocList.convItemToString(waitParam)));
    lstAppTransation.add(appMain.createTransaction("BUNDLE_ParamGetDocList_BATCH", ParamGetDocList.convItemToString(batchParam)));
    lstAppTransation.add(appMain.createTransaction("BUNDLE_QUERY_MESSAGE", queryMessage));
    lstAppTransation.add(appMain.createTransaction("BUNDLE_ItemBatchSubmitData", ItemBatchSubmitData.convListToString(batchSubmitData)));

    appMain.saveCacheData(TAG,lstAppTransation,true,iActivityLevel);



    super.onSaveInstanceState(outState);
  }
  //endregion

  //region click action listener
  /**
   * 處理所有的按鈕事件，由元件的id來區分。
   */
  private View.OnClickListener clickListener = new View.OnClickListener()
  {

    // One listener for all clickable views, dispatched on view id. A click is ignored entirely
    // when isClickOverCheckTime rejects it for this time and view id.
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v)
    {
      long longNow = new Date().getTime();
      if(isClickOverCheckTime(longNow, v.getId())==false)
        return;

      switch (v.getId())
      {
        case R.id.include_head_bar_rlLeft: {

          // The left head area cancels batch mode when it is on; otherwise it leaves the screen,
          // with result code 206 for the attendance list and 2 for the general list.
          if (batchMode) {
            setBatchMode(false);
          } else {
            toggleClose();

            if (isAtd) {
              goBack(activityContext, launchIntent, sNowNodeCode, 206);
            } else {
              goBack(activityContext, launchIntent, sNowNodeCode, 2);
            }
          }

        } break;
        case R.id.include_head_bar_rlRight: {// 開啟清單功能選單
          toggleClose();

          // In batch mode the right head area submits: the current selection is taken from the
          // adapter and handed to the batch submit screen. Otherwise it opens the menu for the
          // current tab.
          if (batchMode) {
            batchSubmitData = listAdapter.getSubmitData();
            showBatchSubmit(batchSubmitData);
          } else {
            List lstMenuItem = new ArrayList();

            //==== 依目前的tab切換功能選單 ====//
            int tabIndex = currentTab.ordinal();
            switch(tabIndex) {
              case 1: // 批次簽核
              {
                emMoreFunction[] lstMoreFunction = new emMoreFunction[]{
                    emMoreFunction.sign_refresh,
                };
                headTitle = getResources().getString(R.string.sign_list_batch);
                for(int i = 0; i<lstMoreFunction.length;i++){
                  ItemListData opItemListData = new ItemListData();
                  opItemListData.setKey(lstMoreFunction[i].getKey());
                  opItemListData.setSubject(getResources().getString(lstMoreFunction[i].getSubject()));
                  opItemListData.setIsSelect(lstMoreFunction[i].getIsSelect());
                  opItemListData.setImageID(lstMoreFunction[i].getIcon());
                  lstMenuItem.add(opItemListData);
                }

              }
              break;
              case 2: // 我申請的表單
              {
                emMoreFunction[] lstMoreFunction = new emMoreFunction[] {
                    emMoreFunction.sort_creation_time,
                    emMoreFunction.sort_doc_title,
                    emMoreFunction.sort_doc_status,
                    emMoreFunction.sign_refresh,
                };
                headTitle = getResources().getString(R.string.sign_list_myreport);
                for(int i = 0; i<lstMoreFunction.length;i++) {
                  ItemListData opItemListData = new ItemListData();
                  opItemListData.setKey(lstMoreFunction[i].getKey());
                  opItemListData.setSubject(getResources().getString(lstMoreFunction[i].getSubject()));
                  opItemListData.setIsSelect(lstMoreFunction[i].getIsSelect());
                  opItemListData.setImageID(lstMoreFunction[i].getIcon());
                  lstMenuItem.add(opItemListData);
                }
              }
              break;
              case 3: // 已簽核
              {
                emMoreFunction[] lstMoreFunction = new emMoreFunction[] {
                    emMoreFunction.sort_creation_time,
                    emMoreFunction.sort_doc_title,
                    emMoreFunction.sort_doc_status,
                    emMoreFunction.sign_refresh,
                };
                headTitle = getResources().getString(R.string.sign_list_i_approved);
                for(int i = 0; i<lstMoreFunction.length;i++) {
                  ItemListData opItemListData = new ItemListData();
                  opItemListData.setKey(lstMoreFunction[i].getKey());
                  opItemListData.setSubject(getResources().getString(lstMoreFunction[i].getSubject()));
                  opItemListData.setIsSelect(lstMoreFunction[i].getIsSelect());
                  opItemListData.setImageID(lstMoreFunction[i].getIcon());
                  lstMenuItem.add(opItemListData);
                }
              }
              break;
              default:
              {// 待簽核
                emMoreFunction[] lstMoreFunction;
                headTitle = getResources().getString(R.string.sign_list_wait);
                // While the user has delegated, the waiting tab offers only delegate settings and
                // refresh.
                if(delegateUserSn == -1 ){ // 非代理狀態，則可批次
                  lstMoreFunction = new emMoreFunction[] {
                      emMoreFunction.sign_batch,
                      emMoreFunction.set_delegate,
                      emMoreFunction.sort_creation_time,
                      emMoreFunction.sort_doc_title,
                      emMoreFunction.sort_creator,
                      emMoreFunction.sign_refresh,
                  };
                }
                else{// 代理狀態下，不可批次簽核
                  lstMoreFunction = new emMoreFunction[] {
                      emMoreFunction.set_delegate,
                      emMoreFunction.sign_refresh,
                  };
                }
                for(int i = 0; i<lstMoreFunction.length;i++) {
                  ItemListData opItemListData = new ItemListData();
                  opItemListData.setKey(lstMoreFunction[i].getKey());
                  opItemListData.setSubject(getResources().getString(lstMoreFunction[i].getSubject()));
                  opItemListData.setIsSelect(lstMoreFunction[i].getIsSelect());
                  opItemListData.setImageID(lstMoreFunction[i].getIcon());
                  lstMenuItem.add(opItemListData);
                }
              }
              break;
            }
            // A new menu is created only when none is showing, so repeated taps do not stack
            // dialogs.
            if(activeDialog==null || activeDialog.isShowing()==false)
            {
              DialogFactory d = new DialogFactory();
              activeDialog = d.createListDialogGravity(signing_list.this, headTitle, lstMenuItem, menuHandler, false, true, 3);
              activeDialog.show();
            }

          }

        } break;

        // 顯示出日曆選單
        case R.id.signing_list_edtDateStart: // 起始日
        case R.id.signing_list_edtDateEnd: { // 截止日

          // While dateClickSuppressed is set the tap opens no picker.
          if(!dateClickSuppressed) {
            showDatePickerDialog(v);
          }

        } break;

        case R.id.sign_list_btnCancelDelegate:
        { // 取消授權代理人
          showCancelDelegateConfirm();
        } break;

        // Each tab button leaves batch mode, hides all badges, resets the delegator selection and
        // loads its tab with that tab's saved sort order, or creation time when none is saved or
        // it is invalid; the batch tab always sorts by creation time.
        case R.id.signing_list_btnWaitSign:{ // 待簽核的清單
          setBatchMode(false);
          toggleClose();
          waitSignCount.setVisibility(View.GONE);
          myReportCount.setVisibility(View.GONE);
          iApprovedCount.setVisibility(View.GONE);
          batchSignCount.setVisibility(View.GONE);
          promptQueryLayout.setVisibility(View.GONE);
          listView.setAdapter(null);
          delegateIndex=-1;
          mintDelegate_for_user_sn = -1;

          // 取得排序
          try {
            String strSort = appMain.getParam(AppUtility.ParamKey.order_sign_waitsign_save,false);
            if (strSort.equalsIgnoreCase("")) {
              orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
            }
            else {
              orderBy = ItemGetDocList.DocListOrderBy.valueOf(strSort);
            }
          }
          catch (Exception ex) {
            orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
          }
          switchTab(SignTab.WaitSign, true);
        } break;
        case R.id.signing_list_btnMyReport:{ //我申請的
          setBatchMode(false);
          toggleClose();
          waitSignCount.setVisibility(View.GONE);
          myReportCount.setVisibility(View.GONE);
          iApprovedCount.setVisibility(View.GONE);
          batchSignCount.setVisibility(View.GONE);
          promptQueryLayout.setVisibility(View.VISIBLE);
          listView.setAdapter(null);
          delegateIndex=-1;
          mintDelegate_for_user_sn = -1;

          //取得排序
          try {
            String strSort = appMain.getParam(AppUtility.ParamKey.order_sign_myreport_save,false);
            if (strSort.equalsIgnoreCase("")) {
              orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
            }
            else {
              orderBy = ItemGetDocList.DocListOrderBy.valueOf(strSort);
            }
          }
          catch (Exception ex) {
            orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
          }
          switchTab(SignTab.MyReport, true);
        } break;
        case R.id.signing_list_btnIApproved:{ // 已簽核
          setBatchMode(false);
          toggleClose();
          waitSignCount.setVisibility(View.GONE);
          myReportCount.setVisibility(View.GONE);
          iApprovedCount.setVisibility(View.GONE);
          batchSignCount.setVisibility(View.GONE);
          promptQueryLayout.setVisibility(View.VISIBLE);
          listView.setAdapter(null);
          delegateIndex=-1;
          mintDelegate_for_user_sn = -1;

          //取得排序
          try {
            String strSort = appMain.getParam(AppUtility.ParamKey.order_sign_iapproved_save,false);
            if (strSort.equalsIgnoreCase("")) {
              orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
            }
            else {
              orderBy = ItemGetDocList.DocListOrderBy.valueOf(strSort);
            }
          }
          catch (Exception ex) {
            orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
          }
          switchTab(SignTab.IApproved, true);
        }break;
        case R.id.signing_list_btnBatchSign:{ // 批次簽核
          setBatchMode(false);
          toggleClose();
          waitSignCount.setVisibility(View.GONE);
          myReportCount.setVisibility(View.GONE);
          iApprovedCount.setVisibility(View.GONE);
          batchSignCount.setVisibility(View.GONE);
          promptQueryLayout.setVisibility(View.GONE);
          listView.setAdapter(null);
          delegateIndex=-1;
          mintDelegate_for_user_sn = -1;

          //預設排序為時間
          orderBy = ItemGetDocList.DocListOrderBy.by_creation_time;
          switchTab(SignTab.BatchSign, true);
        }break;

        //查詢
        case R.id.signing_list_ivFilter:{ // 顯示查詢
          hideSoftInputWindow();
          toggle(true);
        }break;
        case R.id.signing_list_btnQuery:{ //送出查詢條件
          String mstrStartDate = startDateEdit.getText().toString();
          String mstrEndDate = endDateEdit.getText().toString();
          String sStr = "";
          // A query needs both dates, a start not after the end, and an end no later than the
          // limit getLimitDate derives from the start and mDateLimitRange; compareDate above 0
          // means its first date is the later one. Any failure becomes a toast and nothing is
          // requested.
          if(mstrStartDate.equalsIgnoreCase("") || mstrEndDate.equalsIgnoreCase("")) {
            sStr = getResources().getString(R.string.sign_list_query_msg_date_not_empty);
          } else {
            int iCompar = DateTimeUtility.compareDate(mstrStartDate, mstrEndDate);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iCompar=" + iCompar);
            if(iCompar > 0) { // 起始日晚於截止日
              sStr = getResources().getString(R.string.sign_list_query_msg_date_data_error);
            } else {
              String mstrEndDateLimit = DateTimeUtility.getLimitDate(mstrStartDate, mDateLimitRange);
              int iCompar2 = DateTimeUtility.compareDate(mstrEndDate, mstrEndDateLimit);
              TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iCompar2=" + iCompar2);
              if (iCompar2 > 0) { // 查詢條件超過可查詢區間
                sStr = getResources().getString(R.string.sign_list_query_msg_date_out_scope);
              }
            }
          }
            // Only MyReport and IApproved store the new dates; on the other tabs the request goes
            // out with their unchanged parameters.
            if(sStr.equalsIgnoreCase("")) {
              int tabIndex = currentTab.ordinal();
              switch(tabIndex){
                case 2: // 我申請的
                  myDocParam.setS_date(mstrStartDate);
                  myDocParam.setE_date(mstrEndDate);
                  break;
                case 3: // 已簽核
                  signParam.setS_date(mstrStartDate);
                  signParam.setE_date(mstrEndDate);
                  break;
                case 1: // 批次簽核
                default:
                  break;
              }
              callDataListTask();
            } else {
              // 若error msg 不為空值時，則無法進行查詢，需提示使用者
              showToast(sStr, Gravity.BOTTOM);
            }

        }break;
        case R.id.signing_list_ivClose: { // 關閉 closeButton
          toggle(false);
        } break;
        default:
          break;
      }

      // Cleared after every handled click, so a suppression covers at most the next tap.
      dateClickSuppressed = false;
    }
  };
  //endregion

  /**
   * 排序清單
   * 於更新清單後執行，將項目排序後才輸出至 adapter
   *
   * @param mlstItemGetActivityList 待排序清單
   * @return 已排序清單
   */
  private List sortListData(List mlstItemGetActivityList)
  {

    // Sorts in place by a composite string key, largest first, then marks group headers. Each text
    // field is left-justified and padded to the longer of the two values, so the following fields
    // start at the same position in both keys. The batch tab orders by batch id, then creation
    // time, title, creator and status; other tabs put the orderBy field first and creation time
    // next, except last-change order, whose key has no creation time.
    if(mlstItemGetActivityList!=null)
    {
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".sortListData", "mlstItemGetDocList="+mlstItemGetActivityList.size());

      Collections.sort(mlstItemGetActivityList, new Comparator()
      {

        @Override
        public int compare(Object o1, Object o2)
        {
          ItemGetDocList obj1 = (ItemGetDocList)o1;
          ItemGetDocList obj2 = (ItemGetDocList)o2;

          // 各排序條件的值
          String s11 = obj1.getLast_time();
          String s12 = obj1.getDoc_title();
          String s13 = obj1.getCreator();
          String s14 = obj1.getDoc_status();
          String s15 = obj1.getCreation_time();
          String s16 = obj1.getBatch_id();
          String s21 = obj2.getLast_time();
          String s212 = obj2.getDoc_title();
          String s213 = obj2.getCreator();
          String s214 = obj2.getDoc_status();
          String s215 = obj2.getCreation_time();
          String s216 = obj2.getBatch_id();

          // 決定各項目補空白符號到的長度
          int i12 = maxPaddedLength(s12, s212,1);// 表單標題
          int i13 = maxPaddedLength(s13, s213,1);// 申請人
          int i14 = maxPaddedLength(s14, s214,1);// 文件狀態
          int i16 = maxPaddedLength(s16, s216,1);// 批次簽核ID

          String sObj1_ID = "";
          String sObj2_ID = "";
          if(currentTab == SignTab.BatchSign)
          { // 批次簽核清單
            sObj1_ID = String.format("%1$-"+i16+"s", s16) + s15 + String.format("%1$-"+i12+"s", s12) + String.format("%1$-"+i13+"s",s13) +String.format("%1$-"+i14+"s",s14);// obj1 key id
            sObj2_ID = String.format("%1$-"+i16+"s", s216) + s215 + String.format("%1$-"+i12+"s",s212) + String.format("%1$-"+i13+"s",s213) + String.format("%1$-"+i14+"s",s214);// obj2 key id
          }
          else
          {
            switch (orderBy) {

              case by_doc_title:
              { // 表單名稱
                // Example: titles "AB" and "ABC" pad to width 3, giving "AB " and "ABC" followed
                // by each creation time; a space sorts below "C", so "ABC..." is the larger key
                // and, with the reversed comparison, comes first.
                sObj1_ID = String.format("%1$-" + i12 + "s", s12) + s15 + String.format("%1$-" + i13 + "s", s13) + String.format("%1$-" + i14 + "s", s14);// obj1 key id
                sObj2_ID = String.format("%1$-" + i12 + "s", s212) + s215 + String.format("%1$-" + i13 + "s", s213) + String.format("%1$-" + i14 + "s", s214);// obj2 key id
              }
              break;
              case by_creator:
              { // 申請人
                sObj1_ID = String.format("%1$-" + i13 + "s", s13) + s15 + String.format("%1$-" + i12 + "s", s12) + String.format("%1$-" + i14 + "s", s14);// obj1 key id
                sObj2_ID = String.format("%1$-" + i13 + "s", s213) + s215 + String.format("%1$-" + i12 + "s", s212) + String.format("%1$-" + i14 + "s", s214);// obj2 key id
              }
              break;
              case by_doc_status:
              { // 文件狀態
                sObj1_ID = String.format("%1$-" + i14 + "s", s14) + s15 + String.format("%1$-" + i12 + "s", s12) + String.format("%1$-" + i13 + "s", s13);// obj1 key id
                sObj2_ID = String.format("%1$-" + i14 + "s", s214) + s215 + String.format("%1$-" + i12 + "s", s212) + String.format("%1$-" + i13 + "s", s213);// obj2 key id
              }
              break;
              case by_last_time:
              { // 表單異動時間
                sObj1_ID = s11 + String.format("%1$-" + i12 + "s", s12) + String.format("%1$-" + i13 + "s", s13) + String.format("%1$-" + i14 + "s", s14);// obj1 key id
                sObj2_ID = s21 + String.format("%1$-" + i12 + "s", s212) + String.format("%1$-" + i13 + "s", s213) + String.format("%1$-" + i14 + "s", s214);// obj2 key id
              }
              break;
              default:
              { // 日期
                sObj1_ID = s15 + String.format("%1$-" + i12 + "s", s12) + String.format("%1$-" + i13 + "s", s13) + String.format("%1$-" + i14 + "s", s14);// obj1 key id
                sObj2_ID = s215 + String.format("%1$-" + i12 + "s", s212) + String.format("%1$-" + i13 + "s", s213) + String.format("%1$-" + i14 + "s", s214);// obj2 key id
              }
              break;
            }
          }

          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".sortListData", "sObj1_ID="+sObj1_ID);
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".sortListData", "sObj2_ID="+sObj2_ID);


          // Arguments are reversed so larger keys sort before smaller ones.
          return sObj2_ID.compareTo(sObj1_ID);
        }
      });

      // 加入分組資訊
      String strToday = DateTimeUtility.formatDate(new Date()); // 今天日期
      String strThisWeek = DateTimeUtility.getWeekStart(new Date(), 0); // 本周日期
      String strPreWeek = DateTimeUtility.getWeekStart(new Date(), -1); // 上周日期
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".sortMsgListData", "strToday="+strToday);
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".sortMsgListData", "strThisWeek="+strThisWeek);
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".sortMsgListData", "strPreWeek="+strPreWeek);

      DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

      Date dThisWeek = null, dPreWeek = null;
      try
      {
        dThisWeek = df.parse(strThisWeek);
        dPreWeek = df.parse(strPreWeek);
      }
      catch(ParseException ex)
      {
        // nothing
      }

      String strNowGroup = "";
      long longLastInfoID = -1;
      int intLastCount = 0;
      // Every item's selection is reset and its data marked shown, which is why a redraw clears
      // batch ticks. Each item gets a group name, and the first item of each run gets the header
      // flag and, once the run ends, its size. Example: groups A, A, B give item 0 a header with
      // count 2, item 1 no header, item 2 a header with count 1.
      for(int i = 0; i < mlstItemGetActivityList.size(); i++)
      {
        // 重設各清單的勾選狀態
        ((ItemGetDocList)mlstItemGetActivityList.get(i)).setIsSelected(false);
        //--將所有的資料顯示出來
        ((ItemGetDocList)mlstItemGetActivityList.get(i)).setIsShowData(true);
        String strTmpGroup = "";
        if(currentTab == SignTab.BatchSign)
        {//--批次簽核分群組ID
          strTmpGroup = ((ItemGetDocList)mlstItemGetActivityList.get(i)).getBatch_id();
          if(strTmpGroup.equalsIgnoreCase(""))
          {
            strTmpGroup = getResources().getString(R.string.msg_List_Group_unknow);
          }
        }
        else
        {
          switch(orderBy) {
            case by_last_time:
            { // 表單異動時間
              // Time groups read the first 10 characters as a date, and an unparsable date counts
              // as now. Equal to today gives Today, after or equal to this week's start ThisWeek,
              // after or equal to last week's start LastWeek, and anything earlier Older.
              strTmpGroup = ((ItemGetDocList) mlstItemGetActivityList.get(i)).getLast_time().toString().substring(0, 10);
              df = new SimpleDateFormat("yyyy-MM-dd");
              Date dTmpDate = null;
              try {
                dTmpDate = df.parse(strTmpGroup);
              } catch (ParseException ex) {
                dTmpDate = new Date();
              }

              if (strToday.equalsIgnoreCase(strTmpGroup)) {
                strTmpGroup = getResources().getString(R.string.msg_List_GroupDate_Today);
              } else if (dTmpDate.after(dThisWeek) || strThisWeek.equalsIgnoreCase(strTmpGroup)) {
                strTmpGroup = getResources().getString(R.string.msg_List_GroupDate_ThisWeek);
              } else {
                if (dTmpDate.after(dPreWeek) || strPreWeek.equalsIgnoreCase(strTmpGroup)) {
                  strTmpGroup = getResources().getString(R.string.msg_List_GroupDate_LastWeek);
                } else {
                  strTmpGroup = getResources().getString(R.string.msg_List_GroupDate_Older);
                }
              }

            }
            break;
            case by_doc_title:
            { // 表單名稱
              strTmpGroup = ((ItemGetDocList)mlstItemGetActivityList.get(i)).getDoc_title();
              if(strTmpGroup.equalsIgnoreCase(""))
              {
                strTmpGroup = getResources().getString(R.string.msg_List_Group_unknow);
              }
            }
            break;
            case by_creator:
            {// 申請人
              strTmpGroup = ((ItemGetDocList)mlstItemGetActivityList.get(i)).getCreator();
              if(strTmpGroup.equalsIgnoreCase(""))
              {
                strTmpGroup = getResources().getString(R.string.msg_List_Group_unknow);
              }
            }
            break;
            case by_doc_status:
            {// 表單狀態
              strTmpGroup = ((ItemGetDocList)mlstItemGetActivityList.get(i)).getDoc_status();
              if(strTmpGroup.equalsIgnoreCase(""))
              {
                strTmpGroup = getResources().getString(R.string.msg_List_Group_unknow);
              }
            }
            break;
            default:
            { // 日期
              strTmpGroup = ((ItemGetDocList)mlstItemGetActivityList.get(i)).getCreation_time().toString().substring(0, 10);
              df = new SimpleDateFormat("yyyy-MM-dd");
              Date dTmpDate = null;
              try
              {
                dTmpDate = df.parse(strTmpGroup);
              }
              catch(ParseException ex)
              {
                dTmpDate = new Date();
              }

              if(strToday.equalsIgnoreCase(strTmpGroup))
              {
                strTmpGroup = getResources().getString(R.string.msg_List_GroupDate_Today);
              }
              else  if(dTmpDate.after(dThisWeek) || strThisWeek.equalsIgnoreCase(strTmpGroup))
              {
                strTmpGroup = getResources().getString(R.string.msg_List_GroupDate_ThisWeek);
              }
              else
              {
                if(dTmpDate.after(dPreWeek) || strPreWeek.equalsIgnoreCase(strTmpGroup))
                {
                  strTmpGroup = getResources().getString(R.string.msg_List_GroupDate_LastWeek);
                }
                else
                {
                  strTmpGroup = getResources().getString(R.string.msg_List_GroupDate_Older);
                }
              }
            }
            break;
          }
        }
        // 依取得的值決定是否需顯示出群組標題
        if(strNowGroup.equalsIgnoreCase(strTmpGroup))
        { // 當兩項目的群組相同時，則自增群組計數
          intLastCount++;
          ((ItemGetDocList)mlstItemGetActivityList.get(i)).setIsShowGroup(false);
        }
        else
        { // 新群組的第一個項目

          // longLastInfoID holds the index of the current run's first item; its count is written
          // when a different group begins and, after the loop, for the last run.
          if(longLastInfoID != -1)
          { // 記下前一群組的計數
            ((ItemGetDocList)mlstItemGetActivityList.get(Integer.valueOf(String.valueOf(longLastInfoID)))).setGroupCount(intLastCount);
          }

          longLastInfoID = i;
          strNowGroup = strTmpGroup;
          intLastCount = 1;
          ((ItemGetDocList)mlstItemGetActivityList.get(i)).setIsShowGroup(true);
        }
        ((ItemGetDocList)mlstItemGetActivityList.get(i)).setGroupName(strNowGroup);
      }

      if(longLastInfoID != -1)
      { // 記下最後一群組的計數
        ((ItemGetDocList)mlstItemGetActivityList.get(Integer.valueOf(String.valueOf(longLastInfoID)))).setGroupCount(intLastCount);
      }
    }

    // 回傳清單物件
    return mlstItemGetActivityList;
  }

  /**
   * 依清單資料統計結果回傳相應的 HashMap(批次簽核提供)<br>
   * key 為授權代理人 Sn，-1 則為本人<br>
   * value 為批次簽核數量<br>
   */
  public HashMap<Integer,Integer> buildBatchCountMap() {
    // Counts forms whose getCan_batchsubmit is true: the user's own list under key -1 and each
    // delegator's list under its user sn, with 0 for empty or missing lists. Example: an own list
    // with 2 submittable of 3 and a delegator with user sn 8 holding 1 gives {-1=2, 8=1}. A
    // repeated user sn keeps the count of the last delegator with that sn.
    HashMap<Integer,Integer> map = new HashMap<>();
    // 本人的統計資訊
    int count;
    if(docList != null && docList.size() > 0) {
      count = 0;
      for (ItemGetDocList item : (List<ItemGetDocList>)docList) {
        if (item.getCan_batchsubmit()) {
          ++count;
        }
      }
    } else {
      count = 0;
    }
    map.put(-1,count);

    // 計算各授權代理人的資料
    if(delegateForList != null && delegateForList.size() > 0) {
      for(ItemDelegate_for item : (List<ItemDelegate_for>)delegateForList) {
        if(item.getData() != null && item.getData().size() > 0) {
          count = 0;
          for (ItemGetDocList itemGetDocList : item.getData()) {
            if (itemGetDocList.getCan_batchsubmit()) {
              ++count;
            }
          }
        } else {
          count = 0;
        }
        map.put(item.getUser_sn(),count);
      }
    }
    return map;
  }


  /*
   ***************************
   *  授權代理 *
   ***************************
   */

  /** 取得可代理人對象清單 */
  public void requestDelegaterList()
  {


    // Fetches the users the current user may delegate to; it does nothing while another request is
    // recorded in processAction. A successful result opens showDelegaterDialog.
    if(processAction == ProcessAction.emNone)
    {
      processAction = ProcessAction.emGetDelegaterList;
      delegaterList = null;   //更新代理人清單資訊


      // execute procFlowTask
      procFlowTask = asyncTaskHelper.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self,
          AppApiUtility.AppAsyncTaskCode.tc_GetDelegaterList);

      procFlowTask.execute("");
    }

  }

  /** 代理主設定 */
  public void requestSetDelegate()
  {


    // Sends the chosen delegate's key, which is a user sn when it comes from showDelegaterDialog,
    // or an empty string to withdraw delegation; it does nothing while another request is running.
    if(processAction == ProcessAction.emNone)
    {
      processAction = ProcessAction.emSetDelegate;

      String strParam = "";
      if(selectedDelegate!=null)
        strParam = selectedDelegate.getKey();

      // execute procFlowTask
      procFlowTask = asyncTaskHelper.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self,
          AppApiUtility.AppAsyncTaskCode.tc_SetDelegate);
      procFlowTask.execute(strParam);
    }

  }

  /**
   * 顯示查詢結果訊息<br>
   * 我申請的表單與已簽核頁籤顯示於查詢資訊列，其他頁籤以 Toast 顯示
   *
   * @param aParam 訊息內容
   * @param aSignTab 目前頁籤
   */
  public void showQueryResult(String aParam, SignTab aSignTab)
  {

    // Empty text does nothing. MyReport and IApproved store the date range plus the text in
    // queryMessage, show it in the query bar and close the panel at once; other tabs show the text
    // as a toast.
    if(!aParam.equalsIgnoreCase(""))
    {
      queryMessage = "";
      int tabIndex = aSignTab.ordinal();
      switch(tabIndex)
      {
        case 2: // 我的申請表單
        {
          queryMessage = getResources().getString(R.string.sign_list_query_scope_and_message, myDocParam.getS_date(), myDocParam.getE_date(), aParam);
          promptQueryText.setText(queryMessage);
          toggleClose();
        }
        break;
        case 3: // 已簽核
        {
          queryMessage = getResources().getString(R.string.sign_list_query_scope_and_message, signParam.getS_date(), signParam.getE_date(), aParam);
          promptQueryText.setText(queryMessage);
          toggleClose();
        }
        break;
        default:
          showToast(aParam, Gravity.BOTTOM);
          break;
      }
    }
  }

  /**
   * 顯示選取的批次簽核項目
   *
   * @param aParam 批次送出參數
   */
  public void showBatchSubmit(final List aParam) {
    // 存成暫存再使用
    appMain.removeCacheDataByType(signing_detail_batch_submit.TAG, false ,iActivityLevelNext);
    // Passes the selection to the batch submit screen through appMain's cache at the next level,
    // replacing older data, and adds the delegator's user sn only when a delegator list is shown.
    // The screen's result arrives in onActivityResult, where 204 leaves batch mode and reloads.
    List lstAppTransation = new ArrayList();
    lstAppTransation.add(appMain.createTransaction("BUNDLE_P_DATA_ID", ItemBatchSubmitData.convListToString(aParam))); // 送出資料的基本資料
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showBatchSubmitDialog.intDelegate_for_user_sn="+mintDelegate_for_user_sn);
    int intDelegate_for_user_sn = mintDelegate_for_user_sn;
    // 若批次簽核時授權流水號大於-1則將此筆資料傳到下一頁
    if(intDelegate_for_user_sn > -1)
    {
      lstAppTransation.add(appMain.createTransaction("BUNDLE_P_DELEGATE_FOR_USER_SN", String.valueOf( intDelegate_for_user_sn)));
    }
    appMain.saveCacheData(signing_detail_batch_submit.TAG, lstAppTransation, false,iActivityLevelNext);


    runOnUiThread(new Runnable() {

      @Override
      public void run() {

        //跳轉畫面
        Intent i = new Intent();
        Bundle _bundle = new Bundle();
        _bundle.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);
        i.putExtras(_bundle);
        i.setClass(signing_list.this, signing_detail_batch_submit.class);
        signing_list.this.startActivityForResult(i, REQUEST_CODE_SUBMIT_BATCH_SIGN);
      }
    });
  }

  /**
   * 顯示可授權代理人對象清單<br>
   * 無可代理人時顯示提示訊息
   */
  public void showDelegaterDialog()
  {
    // Each entry's key is the candidate's user sn and its subject the name, and the choice comes
    // back through delegateHandler. A second picker is not opened while one is showing, and an
    // empty or missing list shows a toast instead.
    List lstMenuItem = new ArrayList();
    ItemListData opItemListData;

    if(delegaterList !=null && delegaterList.size()>0)
    {
      headTitle = getResources().getString(R.string.sign_list_more_set_delegate);
      for(int i = 0;i<delegaterList.size();i++)
      {
        opItemListData =new ItemListData();

        opItemListData.setKey(String.valueOf(((ItemJDC_user)delegaterList.get(i)).getUser_sn()));
        opItemListData.setSubject(((ItemJDC_user)delegaterList.get(i)).getUser());
        opItemListData.setIsSelect(false);
        lstMenuItem.add(opItemListData);
      }

      // 顯示選單
      if(delegateDialog==null || !delegateDialog.isShowing())
      {
        DialogFactory d = new DialogFactory();
        delegateDialog = d.createListDialogGravity(this,headTitle,lstMenuItem,delegateHandler,true,true,3);
        delegateDialog.show();
      }
    }
    else
    {
      showToast( getResources().getString(R.string.sign_list_msg_delegater_none), Gravity.BOTTOM);
    }

  }

  /**
   *  日期選擇
   */
  public void showDatePickerDialog(View aEditText)
  {

    //----建立 dialog----//
    DateTimeDialogHelper.DTDShowType showType =DateTimeDialogHelper.DTDShowType.eDate;
    // Opens a date picker seeded with the field's current text and tagged with the field's view
    // id, which datePickerHandler uses to write the result back. Nothing opens while another
    // dialog is showing, and an error while creating the dialog shows the exception message and
    // the parsed value as a toast.
    InfoDateTime infoDateTime = new InfoDateTime();
    infoDateTime =InfoDateTime.getInfoDateTime(((EditText)aEditText).getText().toString());
    if(activeDialog==null || !activeDialog.isShowing())
    {
      try
      {
        DateTimeDialogHelper d = new DateTimeDialogHelper();
        activeDialog = d.createDialog(this,infoDateTime,showType, datePickerHandler,aEditText.getId());
        activeDialog.show();
      }
      catch(IllegalArgumentException ex)
      {
        String strMsg = "IllegalArgumentException："+ex.getMessage()+" / "+infoDateTime.toString();
        if(strMsg.equalsIgnoreCase(""))
        {
          return;
        }
        else
        {
          showToast(strMsg,Gravity.BOTTOM);
        }
      }
      catch(Exception ex)
      {
        String strMsg = "Exception："+ex.getMessage()+" / "+infoDateTime.toString();
        if(strMsg.equalsIgnoreCase(""))
        {
          return;
        }
        else
        {
          showToast(strMsg,Gravity.BOTTOM);
        }
      }
    }
  }

  //----切換控制----//

  /** 開／關查詢面板 */
  public void toggle(boolean aIsOpen)
  {

    // Opening disables the list and, once an adapter exists, pull-to-refresh; it slides the
    // parameter panel in from one panel height above over 400 ms and fills the dates from the
    // tab's parameters, blank for the waiting and batch tabs. Closing slides it up over 200 ms,
    // and animationListener then hides it through toggleClose.
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.blnOpen="+aIsOpen);
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.isOpen="+queryPanelOpen);
    queryPanelOpen = aIsOpen;
    if(queryPanelOpen)
    { // 顯示查詢面板時，停用清單
      listView.setActivated(false);

      if(listAdapter!=null)
      {
        listAdapter.setEnabled(false);
        refreshableView.setEnabled(false);
      }
    }

    final Animation animation;
    if(queryPanelOpen)
    {// 開啟面板
      // The offset is the panel's measured height, so the slide starts exactly one panel height
      // above its resting place.
      animation = new TranslateAnimation(0f, 0f, 0f - actionQueryParamLayout.getHeight(), 0f);
      animation.setDuration(400);
    }
    else
    {// 關閉面板
      animation = new TranslateAnimation(0f, 0f, 0f, 0f - actionQueryParamLayout.getHeight());
      animation.setDuration(200);
    }

    // 開關面板共用事件
    animation.setAnimationListener(animationListener);
    // 面板移動動畫效果
    animation.setInterpolator(new AccelerateInterpolator(1f));
    actionQueryParamLayout.startAnimation(animation);


    if(queryPanelOpen==true)
    {
      int tabIndex = currentTab.ordinal();
      // 設定查詢條件預設值
      switch(tabIndex) {
        case 0: // 待簽核
        case 1: // 批次簽核
          startDateEdit.setText("");
          endDateEdit.setText("");
          break;
        case 2: // 我申請的表單
          startDateEdit.setText(myDocParam.getS_date());
          endDateEdit.setText(myDocParam.getE_date());
          break;
        case 3: // 已簽核
          startDateEdit.setText(signParam.getS_date());
          endDateEdit.setText(signParam.getE_date());
          break;
      }
      actionQueryLayout.setVisibility(View.VISIBLE);
      actionQueryParamLayout.setVisibility(View.VISIBLE);
    }

    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.end");
  }


  /** 結束開關面板 顯示清單 */
  public void toggleClose()
  {
    // Closes the panel at once without animation and re-enables the list. It runs before tab
    // switches and menus, and at the end of the closing animation.
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggleClose");
    queryPanelOpen = false;
    actionQueryParamLayout.clearAnimation();
    actionQueryLayout.setVisibility(View.GONE);
    if(listAdapter!=null)
    {
      listAdapter.setEnabled(true);
      refreshableView.setEnabled(true);
    }



  }
  /**
   * True while the query panel is open or opening; animationListener reads it to decide what to do
   * when an animation ends.
   */
  boolean queryPanelOpen =false;
  /*
   * 開啟(關閉)查詢面板的共用事件
   */
  Animation.AnimationListener animationListener =new Animation.AnimationListener()
  {
    @Override
    public void onAnimationStart(Animation animation)
    {
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAnimationStart");
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAnimationEnd");
      // When the closing animation ends the panel is hidden for good; when the opening one ends
      // its animation is cleared so the panel stays in place.
      if(queryPanelOpen==false)
      {

        toggleClose();//--收縮查詢面板
      }
      else
      {
        actionQueryParamLayout.clearAnimation();
      }
    }
  };

}
