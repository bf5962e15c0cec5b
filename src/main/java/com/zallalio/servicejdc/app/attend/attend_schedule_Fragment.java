/*
 * Shows an attendance schedule in a WebView by POSTing signed parameters to one of two server
 * pages. In one mode the page gets a user serial plus a year and month; in the other it gets the
 * committed query user serials plus a yyyy-MM-dd date. Action-bar clicks switch modes, open date
 * pickers whose results come back through dialogHandler, or open a user-picker activity whose
 * choice comes back through onActivityResult. The user list is fetched on demand through
 * AppAsyncTask, and asyncHandler handles that result and relogin results, retrying the interrupted
 * action. Scalar state is saved to the Bundle and lists to the AppMain cache keyed by logTag.
 */
package com.zallalio.servicejdc.app.attend;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUserList;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.dialog.ParamSigner;

@SuppressLint("ResourceAsColor") public class attend_schedule_Fragment
    extends Fragment
{

  /**
   * Serves as the trace tag and as the cache type key that saveCache, restoreState and
   * clearSysCache use for the saved user, group and project lists.
   */
  private static final String logTag = "attend_schedule_Fragment";

  /**
   * Holds the two-digit month taken from a "yyyy-MM-dd" or "yyyy-MM" string by splitting on "-".
   * It is sent with year as the month parameter in the GetMonthlySchedule mode.
   */
  private String month;
  private int year;


  /**
   * Set from BUNDLE_IsSysDestroy, which onSaveInstanceState always writes as true. While it is
   * set, bindViews, resetQueryFields and loadWebPage keep the restored pending values and the
   * restored panel visibility. clearSysCache resets it at the end of bindViews. The first
   * loadWebPage still sees it set, because runOnUiThread runs the runnable at once when called on
   * the UI thread.
   */
  private boolean                   sysRecovery = false;
  /**
   * The attached activity cast to attend_main; it supplies the handlers, the activity level used
   * as the cache index, and the loading helpers.
   */
  private attend_main     host;
  private TextView tvTime,tvDate,tvUser;

  private   LinearLayout      llActionQuery,llActionQueryParam;
  private CheckBox cbStatistics;
  private   EditText          edtQueryDate,edtQueryHr;
  private ImageView              ivHr, ivSchedule, ivSearch, ivClose;
  private Button              btnQuery;

  private Dialog          dialog;

  /**
   * dateText is a yyyy-MM-dd day sent as dttm in the second mode and shown in tvTime; dateYM is
   * the yyyy-MM month shown in tvDate and stays null until a month is picked or restored.
   */
  private String               dateText,dateYM;

  /**
   * The user whose schedule the GetMonthlySchedule mode posts; onCreate starts it as the logged-in
   * user and a single-selection picker result replaces it.
   */
  private String               userSn,userName;
  /**
   * Committed query values used by the second mode; the cache* fields below are the pending edits
   * in the query panel, copied here only when btnQuery is clicked.
   */
  private String userSnQuery         = "";
  private String userNameQuery       = "";
  private String cacheUserSn         = "";
  private String cacheUserName       = "";
  /**
   * Pending date shown in edtQueryDate; it becomes dateText only on btnQuery, or at once when the
   * tvTime picker is used.
   */
  private String cacheDate;
  /**
   * Cleared and refilled in place by buildProjectList and buildGroupList, then serialized both for
   * the user picker and for the recovery cache.
   */
  private List      groupItems   = new ArrayList();
  private List      projectItems = new ArrayList();

  /**
   * userList holds the raw ItemUserList entries from the constructor, the server or the cache, and
   * null means not yet fetched. userItems is built from it only once by buildUserList.
   */
  private List      userList,userItems;

  private View              rootView;
  private RefreshableWebView        webViewContainer;
  private WebView webView;
  /**
   * URL-encoded POST body built by loadWebPage from the signed name/value pairs.
   */
  String     urlParams  = "";
  private ProgressBar       progressBar;
  /**
   * Highest progress value shown so far; onPageStarted resets it to 10 so that the bar only moves
   * forward within one load.
   */
  private int               progress   = 5;
  private boolean           canQueryOthers;
  /**
   * Endpoint of the current load. Error callbacks compare a failing URL with it so that only a
   * failure of the main request blanks the page. It is emptied when there is no network.
   */
  private String requestUrl = "";
  /**
   * Chooses how onActivityResult uses a picker result: true replaces the displayed user and
   * reloads, false fills the query panel's pending user list.
   */
  boolean isSingle    = true;
  /**
   * Saved, restored and applied to cbStatistics, which findViews always hides.
   */
  boolean isCheckBox  = false;

  private Activity activity;
  private AppMain        appMain;

  private AlertDialogHelper       alertHelper;

  private AppAsyncTask          asyncTask;
  private AppAsyncTask.GetUserListTask getUserListTask;
  /**
   * View whose tag seeds the picker's preselection; null means single selection. It is kept across
   * the asynchronous user-list fetch so that the picker opens with it afterwards, and
   * openAssignUserPage clears it.
   */
  private View pendingView = null;

  /**
   * The first two values choose which page loadWebPage posts; getUser marks a user-list fetch that
   * was interrupted by a relogin so that a successful relogin repeats it.
   */
  public enum NowActionStatus
  {
    GetMonthlySchedule,
    GetMonthlyScheduleDate,
    getUser,
  }

  /**
   * currentStatus decides what a successful relogin retries. lastStatus is the page mode that
   * loadWebPage, bindListeners and onSaveInstanceState use.
   */
  private NowActionStatus currentStatus    = NowActionStatus.GetMonthlySchedule;
	private NowActionStatus lastStatus       = NowActionStatus.GetMonthlySchedule;

  private ProgressDialog progressDialog;

  /**
   * Used when the framework recreates the fragment; restoreState then supplies the permission and
   * the cached lists.
   */
  public attend_schedule_Fragment() {
  }

  /**
   * list may be null, in which case the first user-picker click with canQueryOthers set fetches it
   * from the server.
   */
  public attend_schedule_Fragment(List list, boolean isCan_qry_others2) {
    userList = list;
    canQueryOthers = isCan_qry_others2;
  }


  /**
   * Single listener for every clickable view. Each click first passes the activity's
   * time-and-view-id check, and a click the check rejects is dropped before any state changes.
   */
  private final View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "objectClickListener");
      // Millisecond timestamp handed to the activity's repeat-click check together with the view
      // id.
      long lngTimePress = (new java.util.Date()).getTime();
      if (!((AppBaseActivity)activity).isClickOverCheckTime(lngTimePress, view.getId()))
      { return; }

      switch(view.getId())
      {
        case R.id.attend_schedule_edtQuery_Hr:
          // suppressClick is set by the touch listener when the same tap hit the clear icon, so
          // clearing the field does not also open the picker.
          if ( ! suppressClick ) {
            pendingView = view;
            // If the list is still unknown and the user may query others, the picker opens only
            // after asyncHandler receives the list, using the pendingView stored above. Without
            // permission and with no list, openAssignUserPage finds no items and shows a no-data
            // toast.
            if(userList == null && canQueryOthers) {
              fetchUserList(true);
            }
            else{
              openAssignUserPage(pendingView);
            }

          }
          break;

        case R.id.attend_schedule_edtQuery_Date:
          if ( ! suppressClick ) {
            showTimePicker(view);
          }

          break;
        case R.id.attend_schedule_list_ivHr://人員查詢
          // Switches to the mode that posts userSn with year and month: shows the user and month
          // fields, hides the day field and the search icon, and disables its own icon.
          currentStatus = NowActionStatus.GetMonthlySchedule;
          lastStatus = currentStatus;
          ivSearch.setVisibility(View.GONE);

          tvUser.setVisibility(View.VISIBLE);
          tvDate.setVisibility(View.VISIBLE);
          tvTime.setVisibility(View.GONE);

          ivHr.setEnabled(false);
          ivSchedule.setEnabled(true);
          loadWebPage();
          break;

        case R.id.attend_schedule_list_ivSchedule://日班表查詢
          // Switches to the mode that posts userSnQuery with dateText: shows only the day field
          // and the search icon.
          currentStatus = NowActionStatus.GetMonthlyScheduleDate;
          lastStatus = currentStatus;
          ivSearch.setVisibility(View.VISIBLE);

          tvUser.setVisibility(View.GONE);
          tvDate.setVisibility(View.GONE);
          tvTime.setVisibility(View.VISIBLE);

          ivHr.setEnabled(true);
          ivSchedule.setEnabled(false);
          loadWebPage();
          break;

        case R.id.attend_schedule_list_ivSeach://搜索按鈕
          // Slides the query panel down and refills its fields from the committed values.
          toggleQueryPanel(true);
          break;

        case R.id.attend_schedule_list_tvDate:
          showDatePicker(view);
          break;

        case R.id.attend_schedule_list_tvTime:
          showTimePicker(view);
          break;

        case R.id.attend_schedule_list_tvUser:
          // A null pendingView opens the picker in single-selection mode, whose result replaces
          // userSn and reloads the page at once.
          pendingView = null;
          if(userList == null && canQueryOthers) {
            fetchUserList(true);
          }
          else{
            openAssignUserPage(pendingView);
          }
          break;

        case R.id.attend_schedule_ivClose:
          hideQueryPanel();
          break;

        case R.id.attend_schedule_btnQuery:
          // Commits the panel's pending date and users. The panel closes because loadWebPage calls
          // toggleQueryPanel(false) outside recovery.
          dateText = cacheDate;
          userSnQuery = cacheUserSn;
          userNameQuery = cacheUserName;
          tvTime.setText(dateText);
          loadWebPage();
          break;
      }
      // Cleared after every click that passed the repeat-click check, so the flag affects only the
      // click that follows a tap on the clear icon.
      suppressClick = false;
    }
  };

  private boolean suppressClick = false;

  /**
   * Opens a day picker seeded from tvTime's text, even when opened for the query panel field. The
   * view id passed last is what dialogHandler's case 3001 switches on to know which field a picked
   * value belongs to. The guard allows only one picker at a time, and dialogHandler nulls the
   * dialog when it closes.
   */
  public void showTimePicker(View view) {
    DateTimeDialogHelper.DTDShowType eType = DateTimeDialogHelper.DTDShowType.eDate;
    InfoDateTime infoDT = new InfoDateTime();
    infoDT = InfoDateTime.getInfoDateTime(tvTime.getText().toString());

    if(dialog == null || !dialog.isShowing()) {
      try {
        dialog = (new DateTimeDialogHelper()).createDialog(activity, infoDT, eType, host.secondaryFragmentHandler, view.getId());
        dialog.show();
      }
      catch (IllegalArgumentException ex) {
        String strMsg = "IllegalArgumentException：" + ex.getMessage() + " / " + infoDT.toString();
        if(!strMsg.equalsIgnoreCase(""))
        {

        }
      }
      catch (Exception ex) {
        String strMsg = "Exception：" + ex.getMessage() + " / " + infoDT.toString();
        if(!strMsg.equalsIgnoreCase(""))
        {

        }
      }
    }
  }

  /**
   * Same flow as showTimePicker but with the year-month type, seeded from tvDate's text; the
   * tvDate branch of dialogHandler handles its result.
   */
  public void showDatePicker(View view) {
    DateTimeDialogHelper.DTDShowType eType = DateTimeDialogHelper.DTDShowType.eDateYM;
    InfoDateTime infoDT = new InfoDateTime();
    infoDT = InfoDateTime.getInfoDateTime(tvDate.getText().toString());

    if(dialog == null || !dialog.isShowing())
    {
      try {
        dialog = (new DateTimeDialogHelper())
            .createDialog(activity, infoDT, eType, host.secondaryFragmentHandler, view.getId());
        dialog.show();
      }
      catch (IllegalArgumentException ex) {
        String strMsg = "IllegalArgumentException：" + ex.getMessage() + " / " + infoDT.toString();
        if(!strMsg.equalsIgnoreCase(""))
        {

        }
      }
      catch (Exception ex) {
        String strMsg = "Exception：" + ex.getMessage() + " / " + infoDT.toString();
        if(!strMsg.equalsIgnoreCase(""))
        {

        }
      }
    }
  }


  /**
   * Reads AsyncStatus, AsyncErrMsg and AsyncData from each result bundle; what 10002 carries is
   * parsed as InfoLoginApp and what 11214 carries is parsed as InfoUserList.
   */
  public Handler          asyncHandler        = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Bundle bundle = msg.getData();

      switch(msg.what)
      {
        case 10002:
        {
          boolean blnStatus = bundle.getBoolean("AsyncStatus");
          bundle.getBoolean("AsyncNoNetwork");
          String strMsg = bundle.getString("AsyncErrMsg");
          String strData = bundle.getString("AsyncData");
          // Any status other than "0" yields a non-empty message, the server's or a default one,
          // and so goes to startLogin; "-2" is passed as the other-login flag. For example, status
          // "-2" with an empty message gives the default text and true. A null parse also falls
          // back to the default message.
          if (blnStatus) {
            InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
            boolean blnIsOtherLogin;
            if (infoLoginApp != null) {
              if (!infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                blnIsOtherLogin = infoLoginApp.getStatus().equalsIgnoreCase("-2");
                strMsg = AppUtility.isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
              } else {
                ((AppBaseActivity)activity).setLogin_SuccParam(infoLoginApp);
                ((AppBaseActivity)activity).setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                ((AppBaseActivity)activity).setIsLoginSucc(true);
                blnIsOtherLogin = false;
              }
            } else {
              TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strMsg);
              if (strMsg.equalsIgnoreCase("")) {
                strMsg = getResources().getString(R.string.err_LOGIN_default);
              }
              blnIsOtherLogin = false;
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "blnIsOtherLogin=" + blnIsOtherLogin);
            // Only an empty message leads to the retry below, so the AsyncErrMsg carried with a
            // status "0" result still decides between startLogin and the retry.
            if (!strMsg.equalsIgnoreCase("")) {
              startLogin(activity, strMsg, blnIsOtherLogin, strData);
            } else {
              ((AppBaseActivity)activity).setIsRunReLogin(false);
              // retry the action that was interrupted by the login
              switch (currentStatus) {
                case GetMonthlySchedule:
                case GetMonthlyScheduleDate:
                  loadWebPage();
                  break;
                case getUser:
                  fetchUserList(true);
                  break;
              }
            }
          } else {
            ((AppBaseActivity)activity).setIsRunReLogin(false);
            showToast(AppUtility.isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg);
          }
          // Runs after every branch, so the loading overlay shown by handleTokenTimeout is closed
          // whatever the relogin outcome.
          host.clearAllLoading();
          break;
        }

        case 11214:
        {
          boolean blnStatus = bundle.getBoolean("AsyncStatus");
          bundle.getBoolean("AsyncNoNetwork");
          String strMsg = bundle.getString("AsyncErrMsg");
          String strData = bundle.getString("AsyncData");
          // Resetting to lastStatus first means a later relogin reloads the page rather than
          // repeating this fetch, unless the "-2" branch below sets getUser again.
          currentStatus = lastStatus;
          if (blnStatus) {
            InfoUserList infoUserList = InfoUserList.convStringToItem(strData);
            if (infoUserList != null) {
              // On success the raw list is stored, the project and group lists are rebuilt, and
              // the picker opens with the view stored before the fetch.
              if (infoUserList.getStatus().equalsIgnoreCase("0")) {
                userList = infoUserList.getData();
                buildProjectList(infoUserList.getProj());
                buildGroupList(infoUserList.getUsergroup());
                openAssignUserPage(pendingView);
              } else if (infoUserList.getStatus().equalsIgnoreCase("-2")) {
                // Marks the fetch as interrupted; once the relogin succeeds, the 10002 case calls
                // fetchUserList again.
                currentStatus = NowActionStatus.getUser;
                reLogin(activity, host.primaryFragmentHandler);
              } else {
                strMsg = infoUserList.getMsg().equalsIgnoreCase("")
                    ? getResources().getString(R.string.err_GetAttendanceGroup_default)
                    : infoUserList.getMsg();
              }
            } else {
              strMsg = getResources().getString(R.string.err_GetAttendanceGroup_default);
            }
          } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strMsg);
            if (strMsg.equalsIgnoreCase("")) {
              strMsg = getResources().getString(R.string.err_GetAttendanceGroup_default);
            }
          }
          // On the success and relogin paths strMsg is still whatever AsyncErrMsg held, so a toast
          // appears only if that is non-empty.
          if (!strMsg.equalsIgnoreCase("")) {
            showToast(strMsg);
          }
          break;
        }
      }
    }
  };

  /**
   * Case 3001 carries the picked string under "data" and the id of the view that opened the picker
   * under BUNDLE_OBJECT; case 3002 only closes the dialog.
   */
  public Handler          dialogHandler       = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Bundle bundle = msg.getData();
      int    idx;

      switch(msg.what)
      {
        case 3001:
          idx = bundle.getInt("BUNDLE_OBJECT");
          String strTime = bundle.getString("data");
          switch(idx) {
            case R.id.attend_schedule_list_tvDate:
              // A yyyy-MM value is split on "-" into the int year and the month string, which the
              // GetMonthlySchedule request sends.
              dateYM = strTime;
              year = Integer.parseInt(strTime.split("-")[0].toString()) ;
              month = strTime.split("-")[1].toString();
              tvDate.setText(dateYM);
              loadWebPage();
              break;
            case R.id.attend_schedule_list_tvTime:
              // Picking from tvTime commits at once: the day becomes both dateText and the panel's
              // pending date, then the page reloads.
              dateText = strTime;
              cacheDate = strTime;
              edtQueryDate.setText(cacheDate);
              tvTime.setText(dateText);
              loadWebPage();
              break;
            case R.id.attend_schedule_edtQuery_Date:
              // Picking inside the panel only changes the pending date; nothing loads until
              // btnQuery.
              cacheDate = strTime;
              edtQueryDate.setText(cacheDate);
              break;
          }
          // Nulling the field lets the guard in showTimePicker and showDatePicker open the next
          // picker.
          if(dialog != null)
          {
            dialog.dismiss();
            dialog = null;
          }
        break;

        case 3002:
          if(dialog != null)
          {
            dialog.dismiss();
            dialog = null;
          }
        break;
      }
    }
  };


  /**
   * Builds the picker items and marks as selected those whose key appears in the view's multi tag.
   * Keys are wrapped in AppConfig.strDOT (D) so that only whole keys match: with keys 1 and 12 and
   * tag "12", SnKey is "D12D", which contains "D12D" but not "D1D". An empty SnKey selects
   * nothing.
   */
  private void openAssignUserPage(View view) {
    buildUserList();
    String SnKey = "";
    if(view == null){
      isSingle = true;
    }else{
      isSingle = false;
      String snlist = (String)view.getTag(R.id.tag_Multi);
      SnKey = (((AppBaseActivity)activity).isEmptyString(snlist)) ? "" : (AppConfig.strDOT + snlist + AppConfig.strDOT);
    }
    for(int i = 0; userItems != null && i < userItems.size(); i++) {
      if(SnKey.contains(AppConfig.strDOT + ((ItemListData)userItems.get(i)).getKey() + AppConfig.strDOT)) {
        ((ItemListData)userItems.get(i)).setIsSelect(true);
      }
      else
      {
        ((ItemListData)userItems.get(i)).setIsSelect(false);
      }
    }
    // The lists go to the picker through the AppMain cache under the picker's TAG at the next
    // activity level, after the old entries there are removed. The Intent itself carries only the
    // level, the title and the selection mode.
    if((userItems != null) && (userItems.size() > 0)) {
      List itemAssignLists = convertToAssignList(userList);
      String strTitle = getResources().getString(R.string.attend_schedule_query_hr);
      String cls_name = schedule_jobadd_assign_user.TAG;
      appMain.removeCacheDataByType(cls_name, false, ((AppBaseActivity)activity).iActivityLevelNext);

      Intent intent = new Intent();

      List            transactions  = new ArrayList();
      transactions.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(itemAssignLists)));
      transactions.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(userItems)));
      transactions.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(groupItems)));
      transactions.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(projectItems)));
      appMain.saveCacheData(cls_name, transactions, false, ((AppBaseActivity)activity).iActivityLevelNext);
      Bundle bundle = new Bundle();
      bundle.putInt("BUNDLE_LEVEL_INDEX", ((AppBaseActivity)activity).iActivityLevelNext);
      bundle.putString("BUNDLE_ActivityTitle", strTitle);
      bundle.putBoolean("BUNDLE_IsSingle", isSingle);
      intent.putExtras(bundle);
      intent.setClass(host, schedule_jobadd_assign_user.class);


      // Started from the host activity with request code 520, so the result arrives at the host's
      // onActivityResult.
      host.startActivityForResult(intent, 520);
    } else {
      showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata));
    }
    // Cleared so that a later single-selection open, or a list fetch started for another view,
    // does not reuse this view's preselection.
    pendingView = null;
  }

  /**
   * The relogin result is posted to the handler passed in; callers here pass
   * host.primaryFragmentHandler.
   */
  protected synchronized void reLogin(Context context, Handler handler) {
    ((AppBaseActivity)activity).reLoginBack(context, handler, false);
  }

  protected synchronized void startLogin(Context context, String strMsg, boolean blnIsOtherLogin, String strData) {
    ((AppBaseActivity)activity).startLogin(context, strMsg, blnIsOtherLogin, strData);
  }

  private void prepareData() {
  }

  /**
   * All toasts from this fragment go through the activity's helper, centered on screen.
   */
  private void showToast(String strShowMsg) {
    ((AppBaseActivity)activity).showToast(strShowMsg, Gravity.CENTER, true);
  }

  /**
   * Must run before onCreate and onCreateView, which use activity, host and asyncTask; the cast
   * fails with ClassCastException for any activity other than attend_main. The display language is
   * set before super.onAttach.
   */
  @Override
  public void onAttach(Activity act) {
    TraceUtility.traceData(TraceUtility.TraceType.verbose,      logTag, "onAttach");
    TraceUtility.traceData(TraceUtility.TraceType.verbose,      logTag, "onAttach.activity=" + act.getLocalClassName());

    AppUtility.setShowLanguage(act);

    super.onAttach(act);
    activity = act;
    host = (attend_main)act;
    asyncTask = new AppAsyncTask(activity, host.primaryFragmentHandler);
  }

  /**
   * On a fresh start the pending panel values are reset and tvDate shows the first seven
   * characters of dateText, the yyyy-MM part. On recovery the restored dateYM is shown. The first
   * load follows, and only then is the recovery flag cleared.
   */
  private void bindViews() {
    tvTime.setText(dateText);
    if(!sysRecovery) {
      cacheDate = dateText;
      cacheUserSn = "";
      cacheUserName = "";
      String tempDate = dateText;
      tvDate.setText(tempDate.substring(0, 7));
    } else {
      tvDate.setText(dateYM);
    }
    tvUser.setText(userName);
    cbStatistics.setChecked(isCheckBox);
    resetQueryFields();
    loadWebPage();
    clearSysCache();
  }

  /**
   * Ends recovery and drops the cached lists, so a later recreation without a new save finds none.
   */
  private void clearSysCache() {
    sysRecovery = false;
    appMain.removeCacheDataByType(logTag, true, host.iActivityLevel);
  }

  /**
   * Maps each raw user to an ItemAssignList with Required "N"; Integer.valueOf throws
   * NumberFormatException if a user_sn is not numeric.
   */
  private List convertToAssignList(List userList){

    List itemList = new ArrayList();

    if(userList != null){
      for(int i = 0; i < userList.size(); i++) {
        ItemAssignList item = new ItemAssignList();
        item.setUser_sn(Integer.valueOf(((ItemUserList)userList.get(i)).getUser_sn()));
        item.setUser_id(((ItemUserList)userList.get(i)).getUser_id());
        item.setUser_name(((ItemUserList)userList.get(i)).getUser_name());
        item.setOrg_name(((ItemUserList)userList.get(i)).getOrg_name());

        item.setProj_name(((ItemUserList)userList.get(i)).getProj_name());
        item.setRequired("N");
        item.setProj_sn(((ItemUserList)userList.get(i)).getProj_sn());

        item.setUsergroup_sn(((ItemUserList)userList.get(i)).getUsergroup_sn());
        item.setUsergroup_name(((ItemUserList)userList.get(i)).getUsergroup_name());

        itemList.add(item);
      }
    }

    return itemList;
  }

  /**
   * Mirrors onSaveInstanceState for the scalar fields and reads the lists from the AppMain cache;
   * it needs appMain and host, which onAttach and onCreate have set by the time onCreateView calls
   * it.
   */
  private void restoreState(Bundle savedInstanceState) {
    canQueryOthers = savedInstanceState.getBoolean("BUNDLE_isCan_qry_others_attend_schedule");
    userSn = savedInstanceState.getString("BUNDLE_user_sn");
    userName = savedInstanceState.getString("BUNDLE_userName");
    dateText = savedInstanceState.getString("BUNDLE_date");
    dateYM = savedInstanceState.getString("BUNDLE_dateYM");
    // dateYM is null when no month was ever picked, so it is rebuilt from the first seven
    // characters of the saved yyyy-MM-dd date.
    if(dateYM==null)
    {
      dateYM=  savedInstanceState.getString("BUNDLE_date").substring(0, 7);
    }

    // Recomputes the year and month that the GetMonthlySchedule request sends from the restored
    // yyyy-MM value.
    year = Integer.parseInt(dateYM.split("-")[0].toString()) ;
    month = dateYM.split("-")[1].toString();

    userSnQuery = savedInstanceState.getString("BUNDLE_user_snQry");
    userNameQuery = savedInstanceState.getString("BUNDLE_user_nameQry");
    cacheDate = savedInstanceState.getString("BUNDLE_CacheDate");
    cacheUserSn = savedInstanceState.getString("BUNDLE_CacheUserSN");
    cacheUserName = savedInstanceState.getString("BUNDLE_CacheUserName");

    currentStatus = NowActionStatus.valueOf(savedInstanceState.getString("BUNDLE_mode"));
    lastStatus = currentStatus;

    sysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
    queryVisible = savedInstanceState.getBoolean("BUNDLE_toggle_mode");
    isSingle = savedInstanceState.getBoolean("BUNDLE_isSingle");
    isCheckBox = savedInstanceState.getBoolean("BUNDLE_isCheckBox");
    List<ItemAppTransation> listAppTransation = appMain.getCacheDataByType(logTag, true, host.iActivityLevel);


    // Unknown ids are ignored; if saveCache wrote nothing because userList was null, the lists
    // keep their defaults and userList stays null until fetched.
    for (ItemAppTransation itemAppTransation : listAppTransation)
    {
      if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemAttendUser"))
      {
        userList = ItemUserList.convStringToList(itemAppTransation.getTdata());
      }
      else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Group"))
      {
        groupItems = ItemListData.convStringToList(itemAppTransation.getTdata());
      }
      else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Project"))
      {
        projectItems = ItemListData.convStringToList(itemAppTransation.getTdata());
      }
    }
  }

  /**
   * Posted to the UI thread because an AsyncTask must be executed from it. Each call creates a new
   * task, and getUserListTask keeps only the latest for cancellation in onDestroy.
   */
  private void fetchUserList(final boolean showDialog) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {

        getUserListTask = asyncTask.createGetUserListTask(showDialog);
        getUserListTask.execute(new String[0]);
      }
    });
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A retained instance keeps its fields across configuration changes, so onCreate runs once and
    // only onCreateView sees savedInstanceState again.
    setRetainInstance(true);
    appMain = (AppMain)(activity.getApplicationContext());
    // 初始化Dialog的元件
    alertHelper = new AlertDialogHelper(activity);

    // Defaults to today: dateText as yyyy-MM-dd, year from the Calendar and month from the
    // formatted string; userSn and userName come from the saved login user info.
    Calendar date = Calendar.getInstance(Locale.ENGLISH);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    year = date.get(Calendar.YEAR);
    dateText = sdf.format( date.getTime());
    month = dateText.split("-")[1].toString();
    ItemUserInfo itemUserInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
    userSn = itemUserInfo.getUser_sn();
    userName = itemUserInfo.getName();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    // Sets the title in the activity's shared header bar, which lives outside this fragment's
    // layout.
    TextView txtView = (TextView)activity.findViewById(R.id.include_head_bar_tvHeadTitle);
    txtView.setText(R.string.include_attend_title_schedule);

    rootView = inflater.inflate(R.layout.attend_schedule_listview, container, false);
    if (savedInstanceState != null) {
      restoreState(savedInstanceState);
    }

    // Without the WebView core only an alert is shown; views are not looked up, listeners are not
    // set and nothing loads.
    if(!host.isExistWebViewCore()){
      alertHelper.showMessage(getResources().getString(R.string.dlg_ErrorTitle),getResources().getString(R.string.dlg_msgWebview_Core_not_exist),false, AlertDialogHelper.MessageType.alert);
    }else{
      // Order matters: findViews fills the view fields that bindListeners needs, and bindViews
      // loads the page last.
      prepareData();
      findViews();
      bindListeners();
      bindViews();
    }

    return rootView;
  }


  @Override
  public void onDestroy() {
    super.onDestroy();

    // Cancels the latest user-list task so its result is not delivered after destruction.
    if(getUserListTask != null) {
      getUserListTask.cancel(true);
    }

    // The WebView is removed from its parent before it is stopped and destroyed, so no view tree
    // still holds it when destroy runs.
    if(webView != null) {
      if(webView.getParent() != null){
        ((ViewGroup) webView.getParent()).removeView(webView);
      }
      webView.stopLoading();
      webView.removeAllViews();
      webView.destroy();
    }

    if(progressDialog != null)
    {
      progressDialog.dismiss();
    }

    asyncTask.setRelease();
  }

  /**
   * BUNDLE_IsSysDestroy is always true here, so the next onCreateView treats its Bundle as a
   * recovery. lastStatus is saved as the mode, and the lists go to saveCache because they are kept
   * out of the Bundle.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag +".onSaveInstanceState", "onSaveInstanceState");
    super.onSaveInstanceState(outState);
    outState.putBoolean("BUNDLE_IsSysDestroy", true);
    outState.putBoolean("BUNDLE_isCan_qry_others_attend_schedule", canQueryOthers);
    outState.putString("BUNDLE_user_sn", userSn);
    outState.putString("BUNDLE_userName", userName);
    outState.putString("BUNDLE_date", dateText);
    outState.putString("BUNDLE_dateYM", dateYM);
    outState.putString("BUNDLE_user_snQry", userSnQuery);
    outState.putBoolean("BUNDLE_toggle_mode", queryVisible);
    outState.putBoolean("BUNDLE_isSingle", isSingle);
    outState.putString("BUNDLE_mode", lastStatus.name());
    outState.putBoolean("BUNDLE_isCheckBox", isCheckBox);
    outState.putString("BUNDLE_user_nameQry", userNameQuery);

    outState.putString("BUNDLE_CacheDate", cacheDate);
    outState.putString("BUNDLE_CacheUserSN", cacheUserSn);
    outState.putString("BUNDLE_CacheUserName", cacheUserName);
    saveCache();
  }

  /**
   * Writes only when userList is non-null; otherwise nothing is cached and restoreState finds no
   * list entries.
   */
  private void saveCache()
  {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "saveCacheWhenSystemRelease");
    if(userList != null)
    {
      List            transactions  = new ArrayList();
      transactions.add(appMain.createTransaction("BUNDLE_lstItemAttendUser", ItemUserList.convListToString(userList)));
      transactions.add(appMain.createTransaction("BUNDLE_lstItemListData_Group", ItemListData.convListToString(groupItems)));
      transactions.add(appMain.createTransaction("BUNDLE_lstItemListData_Project", ItemListData.convListToString(projectItems)));
      appMain.saveCacheData(logTag, transactions, true, host.iActivityLevel);
    }
  }

  private void bindListeners()
  {
    // Without permission ivHr and tvUser get no listener and ivSchedule is hidden, so there is no
    // icon to switch modes.
    if (canQueryOthers) {
      ivHr.setOnClickListener(this.clickListener);
      tvUser.setOnClickListener(this.clickListener);
      ivSchedule.setVisibility(View.VISIBLE);
    }else{
      ivSchedule.setVisibility(View.GONE);
    }
    ivSchedule.setOnClickListener(this.clickListener);
    ivSearch.setOnClickListener(this.clickListener);
    cbStatistics.setOnClickListener(this.clickListener);
    ivClose.setOnClickListener(this.clickListener);
    tvTime.setOnClickListener(this.clickListener);
    tvDate.setOnClickListener(this.clickListener);

    edtQueryHr.setOnClickListener(this.clickListener);
    edtQueryDate.setOnClickListener(this.clickListener);
    btnQuery.setOnClickListener(this.clickListener);

    // Restores the mode's visible fields and enabled icons from lastStatus, matching what the ivHr
    // and ivSchedule click cases set.
    if(lastStatus == NowActionStatus.GetMonthlySchedule)
    {
      ivHr.setEnabled(false);
      ivSchedule.setEnabled(true);

      tvUser.setVisibility(View.VISIBLE);
      tvDate.setVisibility(View.VISIBLE);
      tvTime.setVisibility(View.GONE);

      ivSearch.setVisibility(View.GONE);
    }else {
      ivHr.setEnabled(true);
      ivSchedule.setEnabled(false);

      tvUser.setVisibility(View.GONE);
      tvDate.setVisibility(View.GONE);
      tvTime.setVisibility(View.VISIBLE);

      ivSearch.setVisibility(View.VISIBLE);
    }

    // An ACTION_UP inside the right compound drawable, the clear icon, empties the pending user
    // list. For example, with width 300 and total right padding 40, x must lie between 260 and
    // 300. Returning false lets the click still fire, which suppressClick then ignores.
    edtQueryHr.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        EditText edt = (EditText)v;
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if ( edt.getCompoundDrawables()[2] != null) {
            if ( (event.getX() > edt.getWidth() - edt.getTotalPaddingRight())
                && (event.getX() < edt.getWidth())) {
              suppressClick = true;
              cacheUserSn = "";
              cacheUserName = "";

              edt.setTag(R.id.tag_Multi, cacheUserSn);
              edt.setText(cacheUserName);
            }
          }
        }
        return false;
      }
    });

    edtQueryHr.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {

        // Shows the right-hand icon only while the enabled field has text. It reuses the current
        // icon, or loads bi5_blue when none is set.
        if (edtQueryHr.isEnabled()) {
          Drawable drawable = edtQueryHr.getCompoundDrawables()[2];

          if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.bi5_blue);
          }
          // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
          // set to the intrinsic size first.
          drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());


          //設置輸入框右端的圖標
          Drawable right = null;
          if ( s.length() > 0 && drawable != null  ) {
            right = drawable;
          } else {
            right = null;
          }

          edtQueryHr.setCompoundDrawables(edtQueryHr.getCompoundDrawables()[0],
              edtQueryHr.getCompoundDrawables()[1], right, edtQueryHr.getCompoundDrawables()[3]);

        }
      }
    });

    // Pull-to-refresh reloads with the current committed values.
    webViewContainer.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {

      @Override
      public void onRefresh()
      {

        loadWebPage();
      }
    });
  }

  /**
   * Clears and refills the same list object. Each project's formatted text is split on newlines
   * with limit -1, so trailing empty lines still become subject rows.
   */
  private void buildProjectList(List itemProjs)
  {
    projectItems.clear();
    if (itemProjs != null) {
      for (int i = 0; i < itemProjs.size(); i++) {
        ItemListData item = new ItemListData();
        item.setKey(((ItemProj)itemProjs.get(i)).getProj_sn());
        String subject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject), new Object[] { ((ItemProj)itemProjs.get(i)).getProj_id(), ((ItemProj)itemProjs.get(i)).getProj_name() });
        if (!(AppUtility.isEmptyString(subject)))
        {

          String[] tSubject = subject.split("\n", -1);


          List        subjectList = new ArrayList();
          ItemListDataSubject subItem     = null;

          for (int s = 0; s < tSubject.length; s++)
          {
            subItem = new ItemListDataSubject();
            subItem.setSubject(tSubject[s]);
            subItem.setImageID(-1);
            subItem.setIsBold(false);
            subItem.setTextColor(-1);
            subItem.setTextSize(-1);
            subjectList.add(subItem);
          }
          item.setSubjectList(subjectList);
        }
        item.setSubject(subject);
        item.setShowData(((ItemProj)itemProjs.get(i)).getProj_name());
        item.setIsSelect(false);
        projectItems.add(item);
      }
    }
  }

  /**
   * Builds the items only once; a list fetched later does not rebuild them while userItems is
   * non-null. Items are keyed by user_sn as a string, with name and organization as the two
   * ordering keys.
   */
  private void buildUserList() {
    if((userItems == null) && (userList != null))
    {
      userItems = new ArrayList();
      for (ItemUserList userList : (List<ItemUserList>)userList)
      {
        ItemListData item = new ItemListData();

        item.setKey(String.valueOf(userList.getUser_sn()));
        String subject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byUser), new Object[] { userList.getUser_name(), userList.getUser_id(), userList.getOrg_name(), userList.getProj_name(), userList.getUsergroup_name() });
        item.setSubject(subject);

        if (!(((AppBaseActivity)activity).isEmptyString(subject)))
        {
          String[] tSubject = subject.split("\n", -1);

          List        subjectList = new ArrayList();
          ItemListDataSubject subItem     = null;

          for (int s = 0; s < tSubject.length; s++)
          {
            subItem = new ItemListDataSubject();
            subItem.setSubject(tSubject[s]);
            subItem.setImageID(-1);
            subItem.setIsBold(false);
            subItem.setTextColor(-1);
            subItem.setTextSize(-1);
            subjectList.add(subItem);
          }
          item.setSubjectList(subjectList);
        }

        String strShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_showdata), new Object[] { userList.getUser_name(), userList.getOrg_name() });
        item.setShowData(userList.getUser_name());
        item.setOrderbykey1(userList.getUser_name());
        item.setOrderbykey2(userList.getOrg_name());
        item.setIsMust(false);
        item.setIsSelect(false);
        userItems.add(item);
      }
    }
  }

  /**
   * Unlike the project and user lists, each group gets a single subject row without newline
   * splitting.
   */
  private void buildGroupList(List itemUsergroups)
  {
    groupItems.clear();
    if (itemUsergroups != null) {
      for (int i = 0; i < itemUsergroups.size(); i++) {
        ItemListData item = new ItemListData();
        item.setKey(((ItemUsergroup)itemUsergroups.get(i)).getUsergroup_sn());
        String subject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup), new Object[] { ((ItemUsergroup)itemUsergroups.get(i)).getUsergroup_name() });
        if (!(AppUtility.isEmptyString(subject)))
        {
          List        subjectList = new ArrayList();
          ItemListDataSubject subItem     = new ItemListDataSubject();
          subItem.setSubject(subject);
          subItem.setImageID(-1);
          subItem.setIsBold(false);
          subItem.setTextColor(-1);
          subItem.setTextSize(-1);
          subjectList.add(subItem);
          item.setSubjectList(subjectList);
        }
        item.setSubject(subject);
        item.setShowData(((ItemUsergroup)itemUsergroups.get(i)).getUsergroup_name());
        item.setIsSelect(false);
        groupItems.add(item);
      }
    }
  }

  /**
   * Besides looking up views, it takes the inner WebView from the refreshable container, always
   * hides the statistics checkbox, and disables tvUser for users who may not query others.
   */
  private void findViews() {
    ((LinearLayout)this.rootView.findViewById(R.id.attend_schedule_list_llActionBar)).setVisibility(View.VISIBLE);


    tvDate = (TextView)this.rootView.findViewById(R.id.attend_schedule_list_tvDate);
    tvTime = (TextView)this.rootView.findViewById(R.id.attend_schedule_list_tvTime);
    tvUser = (TextView)this.rootView.findViewById(R.id.attend_schedule_list_tvUser);

    webViewContainer = (RefreshableWebView)this.rootView.findViewById(R.id.attend_schedule_webview);

    llActionQuery = (LinearLayout)this.rootView.findViewById(R.id.attend_schedule_llActionQuery);
    llActionQueryParam = (LinearLayout)this.rootView.findViewById(R.id.attend_schedule_llActionQueryParam);

    ivHr = (ImageView)this.rootView.findViewById(R.id.attend_schedule_list_ivHr);
    ivSchedule = (ImageView)this.rootView.findViewById(R.id.attend_schedule_list_ivSchedule);
    ivSearch = (ImageView)this.rootView.findViewById(R.id.attend_schedule_list_ivSeach);
    cbStatistics = (CheckBox)this.rootView.findViewById(R.id.attend_schedule_list_cbStatistics);
    ivClose = (ImageView)this.rootView.findViewById(R.id.attend_schedule_ivClose);
    btnQuery = (Button)this.rootView.findViewById(R.id.attend_schedule_btnQuery);

    edtQueryHr = (EditText)this.rootView.findViewById(R.id.attend_schedule_edtQuery_Hr);
    edtQueryDate = (EditText)this.rootView.findViewById(R.id.attend_schedule_edtQuery_Date);

    this.progressBar = ((ProgressBar)this.rootView.findViewById(R.id.attend_schedule_pbWebviewProgress));
    this.webView = webViewContainer.getWebView();

    cbStatistics.setVisibility(View.GONE);
    if (!canQueryOthers) {
      tvUser.setEnabled(false);
    }
  }

  /*---------------------------加載指定網頁內容-----------------------------*/

  private void loadWebPage() {
    // Runs on the UI thread because it touches views and the WebView. It closes the query panel
    // outside recovery, picks the endpoint and parameters from lastStatus, signs them, then blanks
    // the WebView and POSTs the encoded body.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {


        progressBar.setVisibility(View.GONE);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, attend_schedule_Fragment.logTag, "isSysRecovery=" + sysRecovery);
        if(sysRecovery) {
          toggleQueryPanel(queryVisible);
        } else {
          toggleQueryPanel(false);
        }

        List<Pair<String,Object>> nameValuePairs = null;

        if(lastStatus == NowActionStatus.GetMonthlySchedule)
        {
          requestUrl = AppConfig.getURL(activity.getResources().getString(R.string.appkey), AppUtility.getServerHost(activity)) + "/APPAPI/Attendance/MonthlySchedule_ByDate.aspx";
          urlParams="";
          try
          {
            nameValuePairs = new ArrayList<Pair<String, Object>>();
            nameValuePairs.add(new Pair<String,Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,true)));
            nameValuePairs.add(new Pair<String,Object>("user_sn", userSn));

            nameValuePairs.add(new Pair<String,Object>("year", year));
            nameValuePairs.add(new Pair<String,Object>("month", month));
            nameValuePairs.add(new Pair<String,Object>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));


            // The signature is computed over the pairs set before it and appended last as "sig".
            ParamSigner paramSigner = new ParamSigner();
            paramSigner.setParams(nameValuePairs);
            nameValuePairs.add(new Pair<String,Object>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(activity.getResources().getString(R.string.appkey)))));

          }
          catch (NoSuchAlgorithmException ex)
          {
            // If signing fails the pairs go out without "sig", but the load still goes ahead.
            showToast(activity.getResources().getString(R.string.webview_error_msg,String.valueOf(ex.getMessage())));
          }
        }
        else
        {
          requestUrl = AppConfig.getURL(activity.getResources().getString(R.string.appkey), AppUtility.getServerHost(activity)) + "/APPAPI/Attendance/MonthlySchedule_ByUser.aspx";
          urlParams="";
          try
          {
            nameValuePairs = new ArrayList<Pair<String, Object>>();
            nameValuePairs.add(new Pair<String,Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,true)));
            nameValuePairs.add(new Pair<String,Object>("user_sn", userSnQuery));
            nameValuePairs.add(new Pair<String,Object>("dttm", dateText));
            nameValuePairs.add(new Pair<String,Object>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

            ParamSigner paramSigner = new ParamSigner();
            paramSigner.setParams(nameValuePairs);
            nameValuePairs.add(new Pair<String,Object>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(activity.getResources().getString(R.string.appkey)))));

          }
          catch (NoSuchAlgorithmException ex)
          {
            showToast(activity.getResources().getString(R.string.webview_error_msg,String.valueOf(ex.getMessage())));
          }
        }

        urlParams = ((AppBaseActivity)activity).getUrlParamString(nameValuePairs);

        WebSettings websettings = webView.getSettings();


        websettings.setSupportZoom(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setJavaScriptEnabled(true);
        websettings.setDefaultTextEncodingName("utf-8");
        websettings.setUseWideViewPort(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setLoadWithOverviewMode(true);

        // The login token is sent both as a POST parameter and as the entire user-agent string.
        String token = "token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,true);
        websettings.setUserAgentString(token);
        webView.clearCache(true);
        webView.requestFocus();
        // Below 100 the bar only moves forward, so smaller reports are ignored: after a reset to
        // 10, a report of 5 is skipped and 40 is shown. At 100 the bar is hidden and the loading
        // overlay closed.
        webView.setWebChromeClient(new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int newProgress)
          {
            if (newProgress < 100) {
              if (progress < newProgress) {
                progress = newProgress;
                progressBar.setProgress(progress);
              }
            } else {
              progressBar.setVisibility(View.GONE);
              ((AppBaseActivity)activity).closeLoading();
            }
          }
        });
        webView.setWebViewClient(new WebViewClient() {
          @Override
          public void onFormResubmission(WebView view, Message dontResend, Message resend)
          {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, attend_schedule_Fragment.logTag, "onFormResubmission");
            // Resubmits the POST without asking the user, so a reload of the page posts the same
            // parameters again.
            resend.sendToTarget();
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            TraceUtility.TraceType  traceType = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(traceType, attend_schedule_Fragment.logTag, "onPageFinished");
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            ((AppBaseActivity)activity).clearAllLoading();
            handleTokenTimeout(view, -999, true);
            TraceUtility.traceData(traceType, attend_schedule_Fragment.logTag, "view.getTitle=" + view.getTitle());
            TraceUtility.traceData(traceType, attend_schedule_Fragment.logTag, "view.getUrl=" + view.getUrl());
            TraceUtility.traceData(traceType, attend_schedule_Fragment.logTag, "view.getOriginalUrl=" + view.getOriginalUrl());
            TraceUtility.traceData(traceType, attend_schedule_Fragment.logTag, "view.getTitle=" + view.getOriginalUrl());
          }
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, attend_schedule_Fragment.logTag, "url1=" + url);

            // Each page start resets the bar to 10 and shows the loading overlay that the chrome
            // client or onPageFinished closes.
            progress = 10;
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);

            ((AppBaseActivity)activity).showLoading(activity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);

            super.onPageStarted(view, url, favicon);
          }

          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            TraceUtility.traceData(TraceUtility.TraceType.verbose, attend_schedule_Fragment.logTag, "onReceivedError-API01");
            ((AppBaseActivity)activity).closeLoading();

            String code = "", msg = "";
            boolean blnLastPage = failingUrl.equalsIgnoreCase(requestUrl);

            code = String.valueOf(errorCode);
            msg = (description == null?"":description);

            String strErrMsg = code + (msg.equalsIgnoreCase("") ? "" : (AppConfig.strDOT)) + msg;
            if(!handleTokenTimeout(view, errorCode, true))
            {
              // Only a failure of the main request blanks the page; failing sub-resources leave it
              // and only show the toast.
              if (blnLastPage)
              {
                view.loadUrl("about:blank");
              }

              showToast(activity.getResources().getString(R.string.webview_error_msg,strErrMsg));
            }
          }

          @TargetApi(Build.VERSION_CODES.LOLLIPOP)
          @Override
          public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
          {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, attend_schedule_Fragment.logTag, "onReceivedHttpError");

            super.onReceivedHttpError(view, request, errorResponse);
            progressBar.setVisibility(View.GONE);
            ((AppBaseActivity)activity).closeLoading();

            int statusCode = -1;
            String msg = "";
            String code = "";
            String reasonPhrase = "";
            // HTTP errors such as 4xx and 5xx follow the same message, timeout and blanking rules
            // as the other error callbacks, using the response status code.
            boolean blnLastPage = request.getUrl().toString().equalsIgnoreCase(requestUrl);

            statusCode = errorResponse.getStatusCode();
            reasonPhrase = (errorResponse.getReasonPhrase() == null ? "" : errorResponse.getReasonPhrase());

            code = String.valueOf(statusCode);
            msg = (reasonPhrase == null?"":reasonPhrase);

            String strErrMsg = code + (msg.equalsIgnoreCase("") ? "" : (AppConfig.strDOT)) + msg;

            if(!handleTokenTimeout(view, statusCode, true))
            {
              if (blnLastPage)
              {
                view.loadUrl("about:blank");
              }

              showToast(activity.getResources().getString(R.string.webview_error_msg,strErrMsg));
            }
          }

          // Every certificate error cancels the load and shows a toast, with no option to proceed.
          @Override
          public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
          {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, attend_schedule_Fragment.logTag, "onReceivedSslError");
            ((AppBaseActivity)activity).closeLoading();

            SslCertificate   sslCert  = error.getCertificate();
            showToast(activity.getResources().getString(R.string.version_ssl_fail));
            handler.cancel();
          }

          @TargetApi(Build.VERSION_CODES.M)
          @Override
          public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
          {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, attend_schedule_Fragment.logTag, "onReceivedError-API23");
            ((AppBaseActivity)activity).closeLoading();

            int errorCode = -1;
            String msg = "";
            String code = "";
            String description = "";
            boolean blnLastPage = request.getUrl().toString().equalsIgnoreCase(requestUrl);

            errorCode = error.getErrorCode();
            description = (error.getDescription() != null ? error.getDescription().toString() : "");

            code = String.valueOf(errorCode);
            msg = (description == null?"":description);

            String strErrMsg = code + (msg.equalsIgnoreCase("") ? "" : (AppConfig.strDOT)) + msg;

            if(!handleTokenTimeout(view, errorCode, true))
            {
              if (blnLastPage)
              {
                view.loadUrl("about:blank");
              }

              showToast(activity.getResources().getString(R.string.webview_error_msg,strErrMsg));
            }
          }

          @TargetApi(Build.VERSION_CODES.N)
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
          {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, attend_schedule_Fragment.logTag, "shouldOverrideUrlLoading2");
            return super.shouldOverrideUrlLoading(view, request);
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url)
          {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, attend_schedule_Fragment.logTag, "shouldOverrideUrlLoading");
            // The action passed here selects which link pattern the activity's converter matches.
            AppUtility.HtmlApiAction action = AppUtility.HtmlApiAction.PunchDetail;
            // Links that match the PunchDetail action open attend_schedule_detail; all other links
            // load inside the WebView, or outside the app when they are on another host. Indexes 2
            // and 3 hold the work id and title, and are empty when missing.
            String[] arrParams = ((AppBaseActivity)activity).converServicejdcAction(url, action);
            if(arrParams!=null)
            {

              String workId = arrParams.length > 2 ? arrParams[2] : "";
              String title = arrParams.length > 3 ? arrParams[3] : "";
              Intent intent = new Intent();
              Bundle bundle = new Bundle();
              bundle.putString("work_id", workId);
              bundle.putString("title", title);
              intent.putExtras(bundle);
              intent.setClass(activity, attend_schedule_detail.class);
              // Started from this fragment with request code 510; the result comes back to
              // onActivityResult below.
              startActivityForResult(intent, 510);

              return true;
            }
            else
            {
              return ((AppBaseActivity)activity).openOtherHostOutside(url);
            }
          }
        });
        // The page is blanked first so old content does not stay visible while the POST loads or
        // when there is no network.
        webView.loadUrl("about:blank");
        if( McpUtility.chk3G_WifiIsConnect(activity))
        {
          TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sParams=" + urlParams.toString());
          ((AppBaseActivity)activity).showLoading(activity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
          webView.postUrl(requestUrl, urlParams.getBytes());
        }
        else
        {
          // Emptying requestUrl means no later failing URL is treated as the main request.
          requestUrl = "";
          showToast(activity.getResources().getString(R.string.http_netNotConnect));
        }
      }
    });
  }

  /**
   * Delegates timeout detection to the activity. On a timeout it shows the loading overlay and
   * starts a relogin whose result goes to host.primaryFragmentHandler. The return value tells
   * error callbacks to skip their own toast.
   */
  private boolean handleTokenTimeout(final WebView view, int statusCode, boolean blnShowToast)
  {
    boolean blnTimeout = ((AppBaseActivity)activity).isTokenTimeOut(view, statusCode, blnShowToast);
    if(blnTimeout)
    {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {

          ((AppBaseActivity)activity).showLoading(activity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
        }
      });

      reLogin(activity,host.primaryFragmentHandler);
    }
    return blnTimeout;
  }


  /**
   * Called at the end of the closing animation or directly by the close icon; it hides the
   * container and re-enables the WebView that opening the panel disabled.
   */
  public void hideQueryPanel(){
    queryVisible = false;
    llActionQueryParam.clearAnimation();
    llActionQuery.setVisibility(View.GONE);
    setWebViewEnabled(true);
  }

  /**
   * Outside recovery, reopening the panel drops uncommitted edits by copying the committed date
   * and users back into the pending fields and the edit boxes.
   */
  public void resetQueryFields() {
    if(!sysRecovery) {
      cacheDate = dateText;
      cacheUserSn = userSnQuery;
      cacheUserName = userNameQuery;
    }
    edtQueryDate.setText(cacheDate);
    edtQueryHr.setTag(R.id.tag_Multi, cacheUserSn);
    edtQueryHr.setText(cacheUserName);
  }

  public void setWebViewEnabled(boolean enable) {
    // Disabling also turns JavaScript off; loadWebPage turns it back on before each load.
    webView.getSettings().setJavaScriptEnabled(enable);
    webView.setActivated(enable);
    webView.setEnabled(enable);
  }

  /**
   * Opening slides the panel down from its own height above in 400 ms; closing slides it up in 200
   * ms, and the listener hides the container when the animation ends. A panel not yet laid out has
   * height 0, so it then appears without movement.
   */
  public void toggleQueryPanel(boolean toggle){
    queryVisible = toggle;
    setWebViewEnabled(!toggle);


    TranslateAnimation trAnim = null;
    if(toggle) {
      trAnim = new TranslateAnimation(0, 0, -llActionQueryParam.getHeight(), 0);
      trAnim.setDuration(400);
    } else {
      trAnim = new TranslateAnimation(0, 0, 0, -llActionQueryParam.getHeight());
      trAnim.setDuration(200);
    }
    trAnim.setAnimationListener(animationListener);
    trAnim.setInterpolator(new AccelerateInterpolator(1.0f));
    llActionQueryParam.startAnimation(trAnim);

    if(toggle) {
      resetQueryFields();
      llActionQuery.setVisibility(View.VISIBLE);
      llActionQueryParam.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Read by the animation listener to tell a closing animation from an opening one, and saved as
   * BUNDLE_toggle_mode.
   */
  private boolean queryVisible = false;

  Animation.AnimationListener animationListener= new Animation.AnimationListener()
  {
    @Override
    public void onAnimationEnd(Animation animation)
    {
      // After a closing animation the container is hidden; after an opening one only the animation
      // is cleared so the panel stays in place.
      if (!queryVisible)
      {
        hideQueryPanel();
      }
      else
      {
        llActionQueryParam.clearAnimation();
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
  };

  /**
   * Returns the inflated layout, which stays set even when the WebView core check skipped the view
   * setup.
   */
  @Override public View getView() {
    return rootView;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // RESULT_CANCELED and 2 change nothing, 118 carries a selection, 995 and 999 also change
    // nothing, and any other code reloads the page.
    if(resultCode == Activity.RESULT_CANCELED || resultCode == 2) {
    }
    else if(resultCode == 118) {

      boolean isCompress = false;
      if((intent != null) && intent.hasExtra("BUNDLE_IS_COMPRESS")){
        isCompress = intent.getBooleanExtra("BUNDLE_IS_COMPRESS", false);
      }

      if((intent != null) && intent.hasExtra("BUNDLE_SELECT_RETURN")) {

        String objReturn = intent.getStringExtra("BUNDLE_SELECT_RETURN");
        // A compressed selection is gzip data in Base64; if decoding throws IOException the raw
        // string is parsed instead.
        if(isCompress){
          try {
            objReturn = CompressionUtility.gzipBase64Decode(objReturn);
          } catch (IOException e) {

          }
        }

        List arrReturn  = ItemListData.convStringToList(objReturn);

        // In multi mode the selected keys and display names are joined with strDOT (D): keys 3 and
        // 7 with names A and B give "3D7" and "AD B" without the space. Only the pending panel
        // fields change until btnQuery.
        if(!isSingle){
          if(arrReturn != null){
            String key = "";
            String value = "";
            for(int i=0;i< arrReturn.size(); i++){
              if(((ItemListData)arrReturn.get(i)).getIsSelect()){
                key = key + (key.equalsIgnoreCase("")?"":AppConfig.strDOT) + ((ItemListData) arrReturn.get(i)).getKey();
                value = value + (value.equalsIgnoreCase("")?"":AppConfig.strDOT) + ((ItemListData)arrReturn.get(i)).getShowData();
              }
            }

            cacheUserSn = key;
            cacheUserName = value;
          } else {
            cacheUserSn = "";
            cacheUserName = "";
          }
          edtQueryHr.setTag(R.id.tag_Multi, cacheUserSn);
          edtQueryHr.setText(cacheUserName);
        }
        else{
          // In single mode the first returned item becomes the displayed user and the page reloads
          // at once.
          ItemListData itemListData = (ItemListData)arrReturn.get(0);
          userSn = itemListData.getKey();
          userName = itemListData.getShowData();
          tvUser.setText(itemListData.getShowData());
          loadWebPage();
        }
      }
      else {
        // A 118 result without a selection extra just reloads the page.
        loadWebPage();
      }

    }
    else if(resultCode != 995
        && resultCode != 999)
    {
      loadWebPage();
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }
}
