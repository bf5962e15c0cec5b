/*
 * Shows one user's punch records for one month by POSTing a signed parameter set to the server's
 * PunchList_SingleUser page inside a pull-to-refresh WebView. The shared state is the month (year,
 * month, dateYM) and the subject user (userSn, userName). The date dialog's reply, the user
 * picker's activity result and a restored bundle each update that state and then call loadWebPage,
 * which rebuilds the whole request from it. Picking another user needs a user list; when none was
 * passed in, fetchUserList loads one through AppAsyncTask, and userLoginHandler opens the picker
 * when the reply arrives. When a reply or a page reports an expired token, currentStatus records
 * which action to repeat, reLoginBack runs, and the login reply replays that action.
 */
package com.zallalio.servicejdc.app.attend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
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

/**
 * The List tab of attend_main: one user's punch records of a month in a WebView. Users allowed to
 * query others (can_qry_others_attend_work) pick the user from the user list. Replies of its tasks
 * come through the host's primaryFragmentHandler to userLoginHandler, the date dialog's through
 * secondaryFragmentHandler to dialogHandler.
 */
@SuppressLint("ResourceAsColor")
public class attend_list_Fragment extends Fragment {

  private static final String logTag = "attend_list_Fragment";

  /**
   * Names the action that a successful re-login replays: reloading the page, or fetching the user
   * list again.
   */
  public enum NowActionStatus {
    GetPunchList,
    getUser,
  }

  /**
   * Only a user-list reply that asks for a re-login sets this to getUser; that reply and a page
   * token time-out both reset it to GetPunchList.
   */
  private NowActionStatus currentStatus = NowActionStatus.GetPunchList;

  /**
   * Cast from the attaching activity in onAttach, so this fragment works only inside attend_main;
   * any other activity makes the cast throw ClassCastException.
   */
  private attend_main host;
  private Activity activity;
  private AppMain appMain;
  private AlertDialogHelper alertHelper;
  /**
   * Bound to the host's primaryFragmentHandler in onAttach and released in onDestroy.
   */
  private AppAsyncTask asyncTask;
  /**
   * Kept so that onDestroy can cancel a user-list request that is still running.
   */
  private AppAsyncTask.GetUserListTask getUserListTask;

  private View rootView;
  private TextView tvDate, tvUser;
  private RefreshableWebView webViewContainer;
  private WebView webView;
  private ProgressBar progressBar;
  private Dialog dialog;

  /**
   * Highest progress value shown for the current load. onPageStarted resets it to 10, and
   * onProgressChanged only raises it, so a report of 30 after 40 leaves the bar at 40.
   */
  private int progress = 5;
  /**
   * Rebuilt on every load. onReceivedError compares a failing URL with it, and it is emptied when
   * no network is available.
   */
  private String requestUrl = "";
  /**
   * Form-encoded body for postUrl, built from the signed name/value pairs.
   */
  private String urlParams = "";

  private boolean canQueryOthers;
  /**
   * userList holds raw ItemUserList entries, either from the constructor or from the server.
   * userItems holds the picker rows that buildUserList derives from userList, and it is set back
   * to null whenever a new list arrives.
   */
  private List userList, userItems;
  /**
   * userSn is sent as user_sn and is matched case-insensitively against the picker row keys to
   * preselect the current user.
   */
  private String userSn, userName;
  private int year;
  /**
   * Holds the two-digit text after the dash in dateYM, so a leading zero is kept when it is
   * posted.
   */
  private String month;
  private String dateYM;

  /**
   * An instance built this way starts with canQueryOthers false and no user list, until
   * restoreState reads the saved flag.
   */
  public attend_list_Fragment() {
  }

  /**
   * A null list makes the first user-picker click fetch the list from the server, provided
   * canQueryOthers is true.
   */
  public attend_list_Fragment(List list, boolean isCan_qry_others_work) {
    userList = list;
    canQueryOthers = isCan_qry_others_work;
  }

  @Override
  public void onAttach(Activity act) {
    // The display language is set before super.onAttach, so resources loaded after attaching use
    // it.
    AppUtility.setShowLanguage(act);
    super.onAttach(act);
    activity = act;
    host = (attend_main) act;
    asyncTask = new AppAsyncTask(activity, host.primaryFragmentHandler);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The retained instance keeps its fields across configuration changes; the defaults set below
    // are overwritten by restoreState when a saved bundle exists.
    setRetainInstance(true);
    appMain = (AppMain) (activity.getApplicationContext());
    alertHelper = new AlertDialogHelper(activity);

    // The default month is the current one, and the logged-in user the default subject.
    Calendar date = Calendar.getInstance(Locale.ENGLISH);
    dateYM = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(date.getTime());
    year = date.get(Calendar.YEAR);
    // The month is taken from the formatted text rather than from Calendar.MONTH, which counts
    // from zero, so January is posted as "01".
    month = dateYM.split("-")[1];
    // The saved login user info supplies the default user_sn and display name.
    ItemUserInfo itemUserInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
    userSn = itemUserInfo.getUser_sn();
    userName = itemUserInfo.getName();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The activity's head bar title is shown only if the layout has one.
    TextView txtView = (TextView) activity.findViewById(R.id.include_head_bar_tvHeadTitle);
    if (txtView != null)
      txtView.setText(R.string.include_attend_title_list);

    rootView = inflater.inflate(R.layout.attend_schedule_listview, container, false);

    // State is restored before the views are filled, so the date and user fields show the restored
    // values.
    if (savedInstanceState != null) {
      restoreState(savedInstanceState);
    }

    // Without the WebView core only an error dialog appears: the views are never looked up, so
    // tvDate, webView and the other view fields stay null.
    if (!host.isExistWebViewCore()) {
      alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
    } else {
      findViews();
      bindListeners();
      tvDate.setText(dateYM);
      tvUser.setText(userName);
      loadWebPage();
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // A running user-list request is cancelled so that its reply does not arrive after the
    // fragment is destroyed.
    if (getUserListTask != null) {
      getUserListTask.cancel(true);
    }
    if (webView != null) {
      // The WebView is detached from its parent before it is stopped and destroyed, so the
      // destroyed view no longer sits in the view hierarchy.
      if (webView.getParent() != null) {
        ((ViewGroup) webView.getParent()).removeView(webView);
      }
      webView.stopLoading();
      webView.removeAllViews();
      webView.destroy();
    }
    asyncTask.setRelease();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the query flag, the user and the month are saved; the user list is not in the bundle,
    // so a fragment recreated from it fetches the list again on the first picker click.
    outState.putBoolean("BUNDLE_isCan_qry_others_attend_work", canQueryOthers);
    outState.putString("BUNDLE_user_sn", userSn);
    outState.putString("BUNDLE_userName", userName);
    outState.putString("BUNDLE_dateYM", dateYM);
  }

  private void restoreState(Bundle savedInstanceState) {
    canQueryOthers = savedInstanceState.getBoolean("BUNDLE_isCan_qry_others_attend_work");
    // Each value is replaced only when its key exists, otherwise the onCreate default stays. The
    // year is parsed from the part before the dash, and the month is kept as the text after it.
    if (savedInstanceState.containsKey("BUNDLE_user_sn")) {
      userSn = savedInstanceState.getString("BUNDLE_user_sn");
      userName = savedInstanceState.getString("BUNDLE_userName");
    }
    if (savedInstanceState.getString("BUNDLE_dateYM") != null) {
      dateYM = savedInstanceState.getString("BUNDLE_dateYM");
      year = Integer.parseInt(dateYM.split("-")[0]);
      month = dateYM.split("-")[1];
    }
  }

  private void findViews() {
    tvDate = (TextView) rootView.findViewById(R.id.attend_schedule_list_tvDate);
    tvUser = (TextView) rootView.findViewById(R.id.attend_schedule_list_tvUser);
    TextView tvTime = (TextView) rootView.findViewById(R.id.attend_schedule_list_tvTime);
    webViewContainer = (RefreshableWebView) rootView.findViewById(R.id.attend_schedule_webview);
    progressBar = (ProgressBar) rootView.findViewById(R.id.attend_schedule_pbWebviewProgress);
    // The WebView lives inside RefreshableWebView, whose pull gesture calls loadWebPage through
    // the listener set in bindListeners.
    webView = webViewContainer.getWebView();

    // Only the month view of one user is shown: the day view, its query panel and the statistics
    // switch of the shared layout stay hidden.
    ((LinearLayout) rootView.findViewById(R.id.attend_schedule_list_llActionBar)).setVisibility(View.VISIBLE);
    tvTime.setVisibility(View.GONE);
    ((ImageView) rootView.findViewById(R.id.attend_schedule_list_ivHr)).setVisibility(View.GONE);
    ((ImageView) rootView.findViewById(R.id.attend_schedule_list_ivSchedule)).setVisibility(View.GONE);
    ((ImageView) rootView.findViewById(R.id.attend_schedule_list_ivSeach)).setVisibility(View.GONE);
    rootView.findViewById(R.id.attend_schedule_list_cbStatistics).setVisibility(View.GONE);
    rootView.findViewById(R.id.attend_schedule_llActionQuery).setVisibility(View.GONE);
    rootView.findViewById(R.id.attend_schedule_llActionQueryParam).setVisibility(View.GONE);
    // The user field is disabled, and bindListeners gives it no click listener, unless querying
    // other users is allowed.
    tvUser.setEnabled(canQueryOthers);
  }

  private void bindListeners() {
    tvDate.setOnClickListener(clickListener);
    if (canQueryOthers)
      tvUser.setOnClickListener(clickListener);
    webViewContainer.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadWebPage();
      }
    });
  }

  private final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // A click is ignored whenever the host's isClickOverCheckTime check on the current time and
      // the view id fails.
      if (!((AppBaseActivity) activity).isClickOverCheckTime((new java.util.Date()).getTime(), view.getId()))
        return;

      switch (view.getId()) {
        case R.id.attend_schedule_list_tvDate:
          showDatePicker(view);
          break;
        case R.id.attend_schedule_list_tvUser:
          // With no list yet, the list is fetched first and userLoginHandler opens the picker once
          // it arrives; otherwise the picker opens at once.
          if (userList == null && canQueryOthers) {
            fetchUserList(true);
          } else {
            openAssignUserPage();
          }
          break;
      }
    }
  };

  /**
   * Year-month picker seeded from tvDate; the result arrives on the host's
   * secondaryFragmentHandler, which hands it to dialogHandler.
   */
  private void showDatePicker(View view) {
    // The picker starts at the month currently shown in tvDate.
    InfoDateTime infoDT = InfoDateTime.getInfoDateTime(tvDate.getText().toString());
    // No second dialog is created while one is showing. dialogHandler dismisses the dialog and
    // clears the field, so the next click builds a new one.
    if (dialog == null || !dialog.isShowing()) {
      dialog = (new DateTimeDialogHelper()).createDialog(activity, infoDT, DateTimeDialogHelper.DTDShowType.eDateYM, host.secondaryFragmentHandler, view.getId());
      dialog.show();
    }
  }

  private void fetchUserList(final boolean showDialog) {
    // Run through runOnUiThread so the task is created and started on the UI thread, whichever
    // caller starts it; the reference is kept for onDestroy.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getUserListTask = asyncTask.createGetUserListTask(showDialog);
        getUserListTask.execute(new String[0]);
      }
    });
  }

  /**
   * Opens schedule_jobadd_assign_user in single-select mode; the pick comes back to
   * onActivityResult with resultCode 118.
   */
  private void openAssignUserPage() {
    // Picker rows are built only if they are missing. If the list is missing or empty, a no-data
    // toast appears instead of the picker.
    buildUserList();
    if (userItems != null && userItems.size() > 0) {
      // Every row is reset, so only the row whose key equals userSn, ignoring case, is
      // preselected; if no key matches, no row is selected.
      for (int i = 0; i < userItems.size(); i++) {
        ((ItemListData) userItems.get(i)).setIsSelect(((ItemListData) userItems.get(i)).getKey().equalsIgnoreCase(userSn));
      }
      String cls_name = schedule_jobadd_assign_user.TAG;
      // Earlier cache entries for the picker at the next level are removed first, so it reads only
      // the four lists saved below.
      appMain.removeCacheDataByType(cls_name, false, host.iActivityLevelNext);

      List transactions = new ArrayList();
      transactions.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(convertToAssignList(userList))));
      transactions.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(userItems)));
      transactions.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(new ArrayList())));
      transactions.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(new ArrayList())));
      appMain.saveCacheData(cls_name, transactions, false, host.iActivityLevelNext);

      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      // The next activity level is passed both here and to the cache calls, so the picker finds
      // the entries saved for its own level.
      bundle.putInt("BUNDLE_LEVEL_INDEX", host.iActivityLevelNext);
      bundle.putString("BUNDLE_ActivityTitle", getResources().getString(R.string.attend_schedule_query_hr));
      bundle.putBoolean("BUNDLE_IsSingle", true);
      intent.putExtras(bundle);
      intent.setClass(host, schedule_jobadd_assign_user.class);
      host.startActivityForResult(intent, 520);
    } else {
      showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata));
    }
  }

  /**
   * Maps each ItemUserList to an ItemAssignList with the same user, organisation, project and
   * group fields, marking every entry as not required. A null list gives an empty list.
   */
  private List convertToAssignList(List users) {
    List itemList = new ArrayList();
    if (users != null) {
      for (int i = 0; i < users.size(); i++) {
        ItemUserList user = (ItemUserList) users.get(i);
        ItemAssignList item = new ItemAssignList();
        item.setUser_sn(Integer.valueOf(user.getUser_sn()));
        item.setUser_id(user.getUser_id());
        item.setUser_name(user.getUser_name());
        item.setOrg_name(user.getOrg_name());
        item.setProj_name(user.getProj_name());
        item.setRequired("N");
        item.setProj_sn(user.getProj_sn());
        item.setUsergroup_sn(user.getUsergroup_sn());
        item.setUsergroup_name(user.getUsergroup_name());
        itemList.add(item);
      }
    }
    return itemList;
  }

  private void buildUserList() {
    // Runs only while userItems is null, so rows are built once per list; code that installs a new
    // list must reset userItems, as the user-list reply does.
    if (userItems == null && userList != null) {
      userItems = new ArrayList();
      for (ItemUserList user : (List<ItemUserList>) userList) {
        ItemListData item = new ItemListData();
        // The row key is user_sn as text, the subject is the template filled with name, id,
        // organisation, project and group, and the sort keys are the name and then the
        // organisation.
        item.setKey(String.valueOf(user.getUser_sn()));
        item.setSubject(String.format(getResources().getString(R.string.schedule_jobadd_user_data_byUser), new Object[] { user.getUser_name(), user.getUser_id(), user.getOrg_name(), user.getProj_name(), user.getUsergroup_name() }));
        item.setShowData(user.getUser_name());
        item.setOrderbykey1(user.getUser_name());
        item.setOrderbykey2(user.getOrg_name());
        item.setIsMust(false);
        item.setIsSelect(false);
        userItems.add(item);
      }
    }
  }

  private void showToast(String strShowMsg) {
    ((AppBaseActivity) activity).showToast(strShowMsg, Gravity.CENTER, true);
  }

  /**
   * Replies from AppAsyncTask: 10002 is the re-login result and 11214 the user list.
   */
  public Handler userLoginHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Bundle bundle = msg.getData();
      // Every reply carries the task's status flag, an error message and the data text under these
      // keys.
      boolean blnStatus = bundle.getBoolean("AsyncStatus");
      String strMsg = bundle.getString("AsyncErrMsg");
      String strData = bundle.getString("AsyncData");
      // A null message becomes empty, because the checks below test for the empty string.
      if (strMsg == null)
        strMsg = "";

      switch (msg.what) {
        case 10002: {
          // Becomes true only when the login status is "-2", and is then passed to startLogin.
          boolean blnIsOtherLogin = false;
          if (blnStatus) {
            InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
            if (infoLoginApp != null) {
              // Any status other than "0" is a failed login. Its own message is used, or the
              // default login error if it has none.
              if (!infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                blnIsOtherLogin = infoLoginApp.getStatus().equalsIgnoreCase("-2");
                strMsg = AppUtility.isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
              } else {
                ((AppBaseActivity) activity).setLogin_SuccParam(infoLoginApp);
                ((AppBaseActivity) activity).setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                ((AppBaseActivity) activity).setIsLoginSucc(true);
              }
            } else if (strMsg.equalsIgnoreCase("")) {
              strMsg = getResources().getString(R.string.err_LOGIN_default);
            }
            // Any message left at this point goes to startLogin. Only an empty one counts as
            // success: the re-login flag is cleared and the action named by currentStatus runs
            // again.
            if (!strMsg.equalsIgnoreCase("")) {
              ((AppBaseActivity) activity).startLogin(activity, strMsg, blnIsOtherLogin, strData);
            } else {
              ((AppBaseActivity) activity).setIsRunReLogin(false);
              // retry the action that was interrupted by the login
              switch (currentStatus) {
                case GetPunchList:
                  loadWebPage();
                  break;
                case getUser:
                  fetchUserList(true);
                  break;
              }
            }
          } else {
            ((AppBaseActivity) activity).setIsRunReLogin(false);
            // When the login task itself failed, the re-login flag is cleared and only a toast
            // appears, with the default login error if there is no message.
            showToast(strMsg.equalsIgnoreCase("") ? getResources().getString(R.string.err_LOGIN_default) : strMsg);
          }
          // The host's loading indicators are cleared after every login reply.
          host.clearAllLoading();
          break;
        }
        case 11214: {
          // Reset first, so that only a "-2" status below leaves getUser for the replay after
          // login.
          currentStatus = NowActionStatus.GetPunchList;
          if (blnStatus) {
            InfoUserList infoUserList = InfoUserList.convStringToItem(strData);
            if (infoUserList != null && infoUserList.getStatus().equalsIgnoreCase("0")) {
              userList = infoUserList.getData();
              // userItems is cleared so that openAssignUserPage rebuilds the picker rows from the
              // new list.
              userItems = null;
              openAssignUserPage();
            } else if (infoUserList != null && infoUserList.getStatus().equalsIgnoreCase("-2")) {
              currentStatus = NowActionStatus.getUser;
              ((AppBaseActivity) activity).reLoginBack(activity, host.primaryFragmentHandler, false);
            } else {
              // Any other status shows the server's message, or the default user-list error when
              // the reply could not be parsed or has an empty message.
              strMsg = (infoUserList == null || infoUserList.getMsg().equalsIgnoreCase(""))
                  ? getResources().getString(R.string.err_GetUserList_default)
                  : infoUserList.getMsg();
            }
          } else if (strMsg.equalsIgnoreCase("")) {
            strMsg = getResources().getString(R.string.err_GetUserList_default);
          }
          // After success or a re-login request strMsg is non-empty only if the task supplied a
          // message, so normally no toast appears in those cases.
          if (!strMsg.equalsIgnoreCase("")) {
            showToast(strMsg);
          }
          break;
        }
      }
    }
  };

  /**
   * Results from DateTimeDialogHelper: 3001 carries the picked "yyyy-MM", 3002 is a cancel.
   */
  public Handler dialogHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Bundle bundle = msg.getData();
      switch (msg.what) {
        case 3001:
          // Only a result for the date field changes the month. The year is parsed from the part
          // before the dash, the month is kept as the text after it, and the page reloads.
          if (bundle.getInt("BUNDLE_OBJECT") == R.id.attend_schedule_list_tvDate) {
            String strTime = bundle.getString("data");
            dateYM = strTime;
            year = Integer.parseInt(strTime.split("-")[0]);
            month = strTime.split("-")[1];
            tvDate.setText(dateYM);
            loadWebPage();
          }
          // The dialog is dismissed and cleared on every 3001 reply, whichever field it belongs
          // to.
          if (dialog != null) {
            dialog.dismiss();
            dialog = null;
          }
          break;
        case 3002:
          if (dialog != null) {
            dialog.dismiss();
            dialog = null;
          }
          break;
      }
    }
  };

  /**
   * resultCode 118 is the picker's choice, which replaces the user; codes 0, 2, 995 and 999 do
   * nothing, any other code reloads the page.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (resultCode == 118) {
      if (intent != null && intent.hasExtra("BUNDLE_SELECT_RETURN")) {
        String objReturn = intent.getStringExtra("BUNDLE_SELECT_RETURN");
        // A compressed result is gzip and Base64 data and is decoded before it is parsed.
        if (intent.getBooleanExtra("BUNDLE_IS_COMPRESS", false)) {
          try {
            objReturn = CompressionUtility.gzipBase64Decode(objReturn);
          } catch (IOException e) {
          }
        }
        List arrReturn = ItemListData.convStringToList(objReturn);
        // Only the first returned row is used. An empty or null list keeps the current user, but
        // the page still reloads.
        if (arrReturn != null && arrReturn.size() > 0) {
          ItemListData itemListData = (ItemListData) arrReturn.get(0);
          userSn = itemListData.getKey();
          userName = itemListData.getShowData();
          tvUser.setText(userName);
        }
      }
      loadWebPage();
    } else if (resultCode != Activity.RESULT_CANCELED && resultCode != 2 && resultCode != 995 && resultCode != 999) {
      loadWebPage();
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /*---------------------------加載指定網頁內容-----------------------------*/

  private void loadWebPage() {
    // Runs on the UI thread because it is reached from handlers, listeners and activity results;
    // every load rebuilds the URL, the parameters and the WebView clients.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The bar stays hidden until onPageStarted shows it for the new page.
        progressBar.setVisibility(View.GONE);
        // The base address comes from the app key and the configured server host, followed by the
        // fixed page path.
        requestUrl = AppConfig.getURL(activity.getResources().getString(R.string.appkey), AppUtility.getServerHost(activity)) + "/APPAPI/Attendance/PunchList_SingleUser.aspx";

        // The order here is the order the parameters are signed and posted in; year goes in as a
        // number and month as two-digit text.
        List<Pair<String, Object>> nameValuePairs = new ArrayList<Pair<String, Object>>();
        try {
          nameValuePairs.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
          nameValuePairs.add(new Pair<String, Object>("user_sn", userSn));
          nameValuePairs.add(new Pair<String, Object>("year", year));
          nameValuePairs.add(new Pair<String, Object>("month", month));
          nameValuePairs.add(new Pair<String, Object>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
          // The signature covers the parameters added so far; sig is appended last.
          ParamSigner paramSigner = new ParamSigner();
          paramSigner.setParams(nameValuePairs);
          nameValuePairs.add(new Pair<String, Object>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(activity.getResources().getString(R.string.appkey)))));
        } catch (NoSuchAlgorithmException ex) {
          showToast(activity.getResources().getString(R.string.webview_error_msg, String.valueOf(ex.getMessage())));
        }
        // The host encodes the pairs into one string, which becomes the POST body.
        urlParams = ((AppBaseActivity) activity).getUrlParamString(nameValuePairs);

        WebSettings websettings = webView.getSettings();
        websettings.setSupportZoom(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setJavaScriptEnabled(true);
        websettings.setDefaultTextEncodingName("utf-8");
        websettings.setUseWideViewPort(true);
        // No-cache mode and the cache clearing below make every load fetch fresh records from the
        // server.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setLoadWithOverviewMode(true);
        // The whole user-agent string is replaced with "token=" plus the saved login token.
        websettings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
        webView.clearCache(true);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar only moves forward; at 100 it is hidden and the host's loading
            // dialog is closed.
            if (newProgress < 100) {
              if (progress < newProgress) {
                progress = newProgress;
                progressBar.setProgress(progress);
              }
            } else {
              progressBar.setVisibility(View.GONE);
              ((AppBaseActivity) activity).closeLoading();
            }
          }
        });
        webView.setWebViewClient(new WebViewClient() {
          @Override
          public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // A form resubmission is always resent without asking, so reloading the posted page
            // repeats the POST.
            resend.sendToTarget();
          }

          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start resets the bar to 10 and shows the loading dialog.
            progress = 10;
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
            ((AppBaseActivity) activity).showLoading(activity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
            super.onPageStarted(view, url, favicon);
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // Ends the pull-to-refresh animation, and every finished page is checked for a token
            // time-out with code -999.
            webViewContainer.onRefreshComplete();
            ((AppBaseActivity) activity).clearAllLoading();
            handleTokenTimeout(view, -999, true);
          }

          @SuppressWarnings("deprecation")
          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            ((AppBaseActivity) activity).closeLoading();
            // The text is the error code alone or the code, AppConfig.strDOT and the description;
            // code -6 with an empty description gives "-6".
            String strErrMsg = errorCode + ((description == null || description.equalsIgnoreCase("")) ? "" : (AppConfig.strDOT + description));
            // A token time-out takes over from the error toast, because handleTokenTimeout returns
            // true and starts the re-login itself.
            if (!handleTokenTimeout(view, errorCode, true)) {
              // Only a failure of the main request blanks the view; a failing sub-resource leaves
              // the page as it is.
              if (failingUrl.equalsIgnoreCase(requestUrl))
                view.loadUrl("about:blank");
              showToast(activity.getResources().getString(R.string.webview_error_msg, strErrMsg));
            }
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A PunchDetail link opens attend_schedule_detail, as in the schedule tab.
            String[] arrParams = ((AppBaseActivity) activity).converServicejdcAction(url, AppUtility.HtmlApiAction.PunchDetail);
            if (arrParams != null) {
              Intent intent = new Intent();
              Bundle bundle = new Bundle();
              // The third element becomes work_id and the fourth the title, each empty when the
              // array is too short.
              bundle.putString("work_id", arrParams.length > 2 ? arrParams[2] : "");
              bundle.putString("title", arrParams.length > 3 ? arrParams[3] : "");
              intent.putExtras(bundle);
              intent.setClass(activity, attend_schedule_detail.class);
              startActivityForResult(intent, 510);
              return true;
            }
            // Other links go to openOtherHostOutside, and its result decides whether the WebView
            // loads them itself.
            return ((AppBaseActivity) activity).openOtherHostOutside(url);
          }
        });

        // The previous month's page is cleared before the new POST.
        webView.loadUrl("about:blank");
        // Without a network connection no request is sent: requestUrl is emptied, the refresh
        // animation is ended and a toast appears.
        if (McpUtility.chk3G_WifiIsConnect(activity)) {
          ((AppBaseActivity) activity).showLoading(activity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
          webView.postUrl(requestUrl, urlParams.getBytes());
        } else {
          requestUrl = "";
          webViewContainer.onRefreshComplete();
          showToast(activity.getResources().getString(R.string.http_netNotConnect));
        }
      }
    });
  }

  /**
   * A token time-out shows the loading dialog and logs in again with the host's handler.
   */
  private boolean handleTokenTimeout(WebView view, int errorCode, boolean showError) {
    // True means the host judged the token expired; callers skip their own error handling then.
    boolean isTimeout = ((AppBaseActivity) activity).isTokenTimeOut(view, errorCode, showError);
    if (isTimeout) {
      // The replay after login reloads the page.
      currentStatus = NowActionStatus.GetPunchList;
      ((AppBaseActivity) activity).showLoading(activity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
      ((AppBaseActivity) activity).reLoginBack(activity, host.primaryFragmentHandler, false);
    }
    return isTimeout;
  }
}
