/*
 * Shows the settings screen and applies each choice the user makes there. onCreate binds the
 * views, builds the option lists and registers a broadcast receiver, then fills the screen from
 * parameters saved through appMain. Tapping a row opens either a list dialog or another screen. A
 * list dialog's handler saves the chosen index and refreshes the matching label. Another screen's
 * result code reloads counts and the timer switch. A Wi-Fi branch asks for fine location, runs a
 * scan and builds a sorted BSSID list that the user can copy to the clipboard. Logout asks for
 * confirmation and runs a task on appAsyncTask. On its reply the job data is cleared off the main
 * thread before the screen finishes with a logout result.
 */
package com.zallalio.servicejdc.app.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBHelper;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.InfoLogoutApp;
import com.zallalio.servicejdc.app.info.item.ItemAppLog;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Screen state lives in fields shared by click handlers, dialog handlers, the broadcast receiver
 * and lifecycle calls. The receiver has no handler argument, so it runs on the main thread like
 * the rest.
 */
public class setting_list extends AppBaseActivity {
    private static final String TAG = "setting_list";
    /**
     * The application object, set in onCreate. Every setting here is read with getParam and
     * written with setParam under the same ParamKey.
     */
    private AppMain appMain;
    /**
     * Built in onCreate with handler, so the logout reply is read by that handler. onDestroy calls
     * setRelease on it.
     */
    private AppAsyncTask appAsyncTask;
    /**
     * Set when the logout confirm button is pressed. onDestroy cancels it if it is set.
     */
    private AppAsyncTask.LogoutTask logoutTask;
    private AppAsyncTask.ChangePwTask changePwTask;


    /**
     * One dialog reference shared by every list dialog. Each opener builds a new dialog only when
     * this is null or not showing, and the handlers dismiss it.
     */
    private Dialog alertdig;
    private Context mContext;
    /**
     * The intent that started this screen. goLogin hands it back unchanged with the ACT_LOGOUT
     * result.
     */
    private Intent intent;
    private Bundle bundle;
    private AlertDialogHelper alertDialogHelper;

    /**
     * Group containers that initData hides when isDefNode_Sche is false.
     */
    private LinearLayout llWarnTime_Group, llSyncTime_Group, llWaitSend_Group, llFormOptionalWaitSend, llAddTaskSetting_Group, llAutoLocation_Group, llTimerSwitch_Group;     //分組

    private LinearLayout llUserData, llLogout, llWarnTime, llSyncTime, llFormKeepTime, llChangePw, llWaitSend, llCopyRight, llMapLocation;
    private LinearLayout llLanguage, llExtendSQLite;     //app共用設定
    private LinearLayout llAddTaskSetting; //個人化設定
    private LinearLayout llShowBssid; //bssid資訊

    private TextView tvUserData, tvUserDept, tvLogout, tvWarnTime, tvSyncTime, tvFormKeepTime, tvWaitSend, tvShowBssid, tvFormOptionalWaitSend;
    private ImageView ivWaitSend, ivShowBssid, ivExtendSQLiteCircle;
    private CheckBox cbAutoLocation, cbTimerSwitch;
    private TextView tvMapLocation;
    private TextView tvLanguage;
    private TextView tvAddTaskSetting;
    private TextView tvExtendSQLite;


    private Button btnChange, btnCancel;
    private EditText edtNowPw, edtNewPw, edtChkPw;    //Now password / New Password
    /**
     * Option lists built by initItem. The saved parameter for each of these settings is an index
     * into its list, so the list order must follow the resource arrays.
     */
    private List<ItemListData> lstDataListItem_warnTime = null;
    private List<ItemListData> lstDataListItem_syncTime = null;
    private List<ItemListData> lstDataListItem_FormKeepTime = null;
    private List<ItemListData> lstDataListItem_waitSend = null;
    private List<ItemListData> lstDataListItem_MapLocation = null;
    private List<ItemListData> lstDataListItem_Language = null;

    /**
     * Taken in onCreate. runScanWIFI starts scans on it, and scanSuccess and scanFailure read its
     * results.
     */
    private WifiManager wifiManager = null;
    /**
     * Entry for the network the device is connected to. getWifiBSSID sets it, and its key is shown
     * as the BSSID label.
     */
    private ItemListData mItemListData_en = null;
    /**
     * Rows for the BSSID copy dialog. getWifiBSSID replaces this with a new list on every call.
     */
    private List<ItemListData> lstData = null;

    /**
     * isWifiScan is true from startScan until the results are handled. isNeedReScanWifi records
     * that a scan could not run, so the next icon click starts one instead of showing old rows.
     * Only the scan-results broadcast clears it.
     */
    private boolean
            isWifiScan = false,
            isNeedReScanWifi = false;

    /**
     * Copy of the saved timer switch value. It is updated before any setChecked made by code, so
     * the checkbox listener can tell a user change from a refresh.
     */
    private boolean isTimerSwitchDefault;


    /**
     * These handlers use the no-argument constructor during field setup, so they bind to the main
     * thread's looper. Each list dialog posts to its own handler.
     */
    private Handler handler_WarnTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //隱藏鍵盤
            hideSoftInputWindow();

            Bundle data = msg.getData();
            switch (msg.what) {
                // Message 2001 carries the chosen item as a string under "data". Its key is the
                // option position, and that key is what gets saved.
                case 2001:
                    String strData = data.getString("data");
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // itemListData
                    ItemListData itemListData = ItemListData.convStringToItem(strData);

                    //setting pref.
                    appMain.setParam(AppUtility.ParamKey.setting_warn_time_save, itemListData.getKey(), true, false);

                    // The value is saved first because resetAlarm reads the index back from
                    // storage to set the label before it resyncs alarms.
                    resetAlarm();

                    break;
                // For 2004 the dialog is only closed, and nothing is saved.
                case 2004:

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Same flow as the warning time handler, for the download interval. After saving,
     * resetSyncData updates the label and calls clearData(true, true).
     */
    private Handler handler_SyncTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //隱藏鍵盤
            hideSoftInputWindow();

            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    String strData = data.getString("data");
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // itemListData
                    ItemListData itemListData = ItemListData.convStringToItem(strData);

                    //setting pref.
                    appMain.setParam(AppUtility.ParamKey.setting_job_sync_time_save, itemListData.getKey(), true, false);

                    resetSyncData();

                    break;
                case 2004:

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Same flow for the form keep period. resetFormKeepData then starts the background form keep
     * process, with the new value already stored.
     */
    private Handler handler_FormKeepTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //隱藏鍵盤
            hideSoftInputWindow();

            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    String strData = data.getString("data");
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // itemListData
                    ItemListData itemListData = ItemListData.convStringToItem(strData);

                    //setting pref.
                    appMain.setParam(AppUtility.ParamKey.setting_form_keep_time_save, itemListData.getKey(), true, false);

                    resetFormKeepData();

                    break;
                case 2004:

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Unlike the other list handlers, this one saves nothing itself. resetLanguage compares the
     * choice with the saved key and asks before switching.
     */
    private Handler handler_Language = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //隱藏鍵盤
            hideSoftInputWindow();

            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    String strData = data.getString("data");
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // itemListData
                    ItemListData itemListData = ItemListData.convStringToItem(strData);

                    //setting pref.
                    resetLanguage(itemListData);

                    break;
                case 2004:

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    private Handler handler_MapLocation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //隱藏鍵盤
            hideSoftInputWindow();

            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    String strData = data.getString("data");
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // itemListData
                    ItemListData itemListData = ItemListData.convStringToItem(strData);


                    // Key "0" is refused when Google Play services are unavailable: a warning
                    // dialog appears and both the saved value and the label stay as they were. Any
                    // other key is saved and shown.
                    if (itemListData.getKey().equalsIgnoreCase("0") && !appMain.systemSettings.isGooglePlayServicesAvailable(mContext)) {
                        alertDialogHelper.showPermissionDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.dlg_googleplay_missing_for_setting), false, false);
                    } else {
                        //setting pref.
                        appMain.setParam(AppUtility.ParamKey.setting_map_location_save, itemListData.getKey(), true, false);

                        resetMapLocation();
                    }

                    break;
                case 2004:

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Only message 2004 is handled here. It refreshes the unsent job count and closes the log
     * dialog.
     */
    private Handler handler_SendLog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //隱藏鍵盤
            hideSoftInputWindow();

            Bundle data = msg.getData();
            switch (msg.what) {
                case 2004:
                    resetWaitSend();
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    // ================================= handler =================================
    private Handler handler = new Handler() {
        // Receives replies from appAsyncTask, which onCreate built with this handler. Only what
        // 10003 is handled.
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            switch (msg.what) {
                // The reply bundle carries AsyncStatus, AsyncNoNetwork, AsyncErrMsg and AsyncData.
                // AsyncNoNetwork is read but does not change the flow.
                case 10003: {
                    // init value
                    boolean isSuccess = data.getBoolean("AsyncStatus");
                    boolean isNoNetwork = data.getBoolean("AsyncNoNetwork");
                    String strErrMsg = data.getString("AsyncErrMsg");
                    String strData = data.getString("AsyncData");
                    // returnMsg starts as the task's error text. It is replaced only when the call
                    // failed or the server status is not "0". Example: a successful call with
                    // status "1", no error text and an empty message yields the default logout
                    // error string. A successful call with status "0" keeps the task's error text
                    // as it is.
                    String returnMsg = strErrMsg;

                    if (isSuccess) {
                        //显示结果
                        InfoLogoutApp infoLogoutApp = InfoLogoutApp.convStringToItem(strData);

                        //判断内容
                        if (!infoLogoutApp.getStatus().equalsIgnoreCase("0")) {
                            if (strErrMsg.equalsIgnoreCase("")) {
                                if (infoLogoutApp.getMsg().equalsIgnoreCase("")) {
                                    returnMsg = getResources().getString(R.string.err_LOGOUT_default);
                                } else {
                                    returnMsg = infoLogoutApp.getMsg();
                                }
                            } else {
                                returnMsg = strErrMsg;
                            }
                        }
                    } else {
                        //get exception message
                        if (strErrMsg.equalsIgnoreCase("")) {
                            returnMsg = getResources().getString(R.string.err_LOGOUT_default);
                        } else {
                            returnMsg = strErrMsg;
                        }
                    }

                    // The failure text is only written to the trace log. It is not shown to the
                    // user, and it does not stop the local logout below.
                    if (!returnMsg.equalsIgnoreCase("")) {
                        String strMsg = String.format(getResources().getString(R.string.setting_Logout_fail), returnMsg);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_LOGOUT_BACK.strMsg = " + strMsg);
                    }

                    // The local logout runs on a worker thread for every reply, successful or not,
                    // so clearing job data does not block the main thread. The loading dialog and
                    // the navigation are posted back with runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showLoading(mContext, LoadingMessage.msgLogoutWaiting, false, null);
                                }
                            });

                            // Login state is cleared and the timer stopped before job data is
                            // cleared. goLogin is posted only after clearJobsData has returned.
                            setIsLoginSucc(false);

                            //stop timer up
                            stopTimer();

                            //back to job list after clear
                            AppUtility.dataprocess.clearJobsData(handler_JobsInfoLoad, true);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    goLogin();
                                    closeLoading();
                                }
                            });
                        }
                    }.start();

                    break;
                }
            }
        }
    };

    /**
     * Handles the BSSID copy dialog. Only 2004 and 2002 are acted on.
     */
    private Handler handler_ShowBSSID = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //隱藏鍵盤
            hideSoftInputWindow();

            Bundle data = msg.getData();
            switch (msg.what) {
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                // Message 2002 carries the selected rows as a list string. Their subjects are
                // joined with newlines, so rows "X >> A" and "Y >> B" give "X >> A\nY >> B", and
                // that text is put on the clipboard. A null list or an empty result shows the
                // empty toast instead.
                case 2002:
                    String strData = data.getString("data");
                    List<ItemListData> listData = ItemListData.convStringToList(strData);
                    if (listData != null) {
                        String strBSSID = "";
                        for (ItemListData item : listData) {
                            strBSSID += (isEmptyString(strBSSID) ? "" : "\n") + item.getSubject();
                        }
                        if (isEmptyString(strBSSID)) {
                            showToast(getResources().getString(R.string.setting_list_wifi_data_empty), Gravity.CENTER);
                        } else {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("text", strBSSID);
                            cmb.setPrimaryClip(clipData);
                            showToast(getResources().getString(R.string.setting_list_wifi_data_copy_success), Gravity.CENTER);
                        }
                    } else {
                        showToast(getResources().getString(R.string.setting_list_wifi_data_empty), Gravity.CENTER);
                    }
                    // The dialog is closed in each of the three 2002 outcomes.
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * One listener for every clickable row and for the head bar's left button, chosen by view id.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // head bar
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                case R.id.setting_list_llChangePw:  //變更密碼
                    // Password change starts with excuteGetPwRules, called here with two empty
                    // strings.
                    excuteGetPwRules("", "");
                    break;
                case R.id.setting_list_llLogout:    //登出
                    showLogoutDialog();
                    break;
                case R.id.setting_list_llUserData:  //使用者資料
                    intent = new Intent();
                    intent.setClass(setting_list.this, setting_user_qrcode.class);
                    // Sub-screens are started for a result. onActivityResult reacts to the result
                    // code they return, not to which request code was used.
                    startActivityForResult(intent, AppConfig.ID_SETTING_USER_QRCODE);
                    break;
                case R.id.setting_list_llAddTaskSetting:  //個人化設定
                    intent = new Intent();
                    intent.setClass(setting_list.this, setting_add_task.class);
                    startActivityForResult(intent, AppConfig.ID_SETTING_ADD_TASK);
                    break;
                case R.id.setting_list_llExtendSQLite:  //外部解析資料庫
                    intent = new Intent();
                    intent.setClass(setting_list.this, setting_extend_sqlite.class);
                    startActivityForResult(intent, AppConfig.ID_SETTING_EXTEND_SQLITE);
                    break;
                case R.id.setting_list_llCopyRight: //Open Source
                    intent = new Intent();
                    intent.setClass(setting_list.this, setting_copyright.class);
                    startActivityForResult(intent, 140);
                    break;
                case R.id.setting_list_llWarnTime:  //提示
                    String warnTitle = getResources().getString(R.string.setting_WarnTime);
                    // A list dialog opens only when no dialog is showing, so repeated taps do not
                    // stack dialogs on alertdig.
                    if (alertdig == null || !alertdig.isShowing()) {
                        alertdig = new DialogFactory().createListDialogGravity(setting_list.this, warnTitle, lstDataListItem_warnTime, handler_WarnTime, false, true, Gravity.CENTER);
                        alertdig.show();
                    }
                    break;
                case R.id.setting_list_llSyncTime:  //下載排程間隔
                    if (alertdig == null || !alertdig.isShowing()) {
                        // Unlike the other list dialogs, this one is built with an empty title.
                        alertdig = new DialogFactory().createListDialogGravity(setting_list.this, "", lstDataListItem_syncTime, handler_SyncTime, false, true, Gravity.CENTER);
                        alertdig.show();
                    }
                    break;
                case R.id.setting_list_llFormKeepTime:  //表單保留天數
                    String formKeepTitle = getResources().getString(R.string.setting_FormKeepTime);
                    if (alertdig == null || !alertdig.isShowing()) {
                        alertdig = new DialogFactory().createListDialogGravity(setting_list.this, formKeepTitle, lstDataListItem_FormKeepTime, handler_FormKeepTime, false, true, Gravity.CENTER);
                        alertdig.show();
                    }
                    break;
                case R.id.setting_list_llWaitSend:  //待傳送列表
                    // showWaitSend opens the list only when unsent trace jobs exist.
                    showWaitSend();
                    break;
                case R.id.setting_list_ivShowBssid:  //顯示bssid資訊
                {
                    // The checks run in order, and each failure returns early: Wi-Fi connected,
                    // fine location granted, system location on, no pending rescan, no scan
                    // running, and finally whether any rows exist.
                    if (isConnectedToWifi()) {
                        List<String> lstPermission = new ArrayList<>();
                        //定位权限
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            lstPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        if (!lstPermission.isEmpty()) {   //有權限沒有通過，需要申請
                            String[] permissions = lstPermission.toArray(new String[lstPermission.size()]);//将List转为数组
                            // The request result arrives in onRequestPermissionsResult under
                            // ID_SET_WIFI_BSSID, which calls runScanWIFI when nothing was denied.
                            // The rescan flag is set so that a later click scans instead of
                            // showing old rows.
                            ActivityCompat.requestPermissions(setting_list.this, permissions, AppConfig.ID_SET_WIFI_BSSID);
                            isNeedReScanWifi = true;
                            return;
                        }
                        //GPS 定位檢查
                        if (!McpUtility.isLocationEnabled(mContext)) {
                            isNeedReScanWifi = true;
                            tvShowBssid.setText(R.string.watermark_gps_disabled);
                            showToast(getResources().getString(R.string.watermark_gps_disabled), Gravity.CENTER);
                            return;
                        }
                        // A pending rescan is started here instead of showing the list. The user
                        // taps again once the results broadcast has rebuilt the rows.
                        if (isNeedReScanWifi) {
                            runScanWIFI();//重新尝试获取wifi列表
                            showToast(getResources().getString(R.string.setting_list_wifi_scaning), Gravity.CENTER);
                            return;
                        }
                        if (isWifiScan) {//正在重新扫描
                            showToast(getResources().getString(R.string.setting_list_wifi_scaning), Gravity.CENTER);
                            return;
                        }
                        if (lstData != null && lstData.size() > 0) {
                            if (alertdig == null || !alertdig.isShowing()) {
                                // This dialog passes true, false where the other list dialogs pass
                                // false, true. Its handler expects the chosen rows as a list under
                                // message 2002.
                                alertdig = new DialogFactory().createListDialogGravity(setting_list.this, "BSSID", lstData, handler_ShowBSSID, true, false, Gravity.LEFT);
                                alertdig.show();
                            }
                            return;
                        } else {
                            showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), Gravity.CENTER);
                        }
                    } else {
                        // Without Wi-Fi the label shows the disabled message. The rescan flag
                        // makes the first click after reconnecting start a scan.
                        isNeedReScanWifi = true;
                        tvShowBssid.setText(R.string.err_msg_wifi_disabled);
                        showToast(getResources().getString(R.string.err_msg_wifi_disabled), Gravity.CENTER);
                    }
                }
                break;
                case R.id.setting_list_llFormOptionalWaitSend:    //其他-上傳JSON表單
                {
                    showFormOptionalWaitSend();
                    break;
                }

                case R.id.setting_list_llMapLocation:  //拍照時間地圖定位
                {
                    String mapLocationTitle = getResources().getString(R.string.setting_MapLocation);
                    if (alertdig == null || !alertdig.isShowing()) {
                        alertdig = new DialogFactory().createListDialogGravity(setting_list.this, mapLocationTitle, lstDataListItem_MapLocation, handler_MapLocation, false, true, Gravity.CENTER);
                        alertdig.show();
                    }

                    break;
                }
                case R.id.setting_list_llLanguage:  //語言
                {
                    String languageTitle = getResources().getString(R.string.language_title);
                    if (alertdig == null || !alertdig.isShowing()) {
                        alertdig = new DialogFactory().createListDialogGravity(setting_list.this, languageTitle, lstDataListItem_Language, handler_Language, false, true, Gravity.CENTER);
                        alertdig.show();
                    }

                    break;
                }

            }
        }
    };

    /**
     * Fills the screen from saved values. initItem and setView must have run first, because this
     * method indexes the option lists and writes to the bound views.
     */
    private void initData() {
        //default
        if (!isDefNode_Sche) {
            //hint time
            llWarnTime_Group.setVisibility(View.GONE);
            //sync time
            llSyncTime_Group.setVisibility(View.GONE);
            //wait send
            llWaitSend_Group.setVisibility(View.GONE);
            //其他-上傳JSON表單
            llFormOptionalWaitSend.setVisibility(View.GONE);
            //個人化設定
            llAddTaskSetting_Group.setVisibility(View.GONE);
            //自動定位拍照
            llAutoLocation_Group.setVisibility(View.GONE);

        }

        //init data
        String strLoginUserName = appMain.getParam(AppUtility.ParamKey.setting_login_username_savep, true);
        String strLoginUserDeptName = appMain.getParam(AppUtility.ParamKey.setting_login_user_deptname_savep, true);
        tvUserData.setText(strLoginUserName);
        tvUserDept.setText(strLoginUserDeptName);
        // Shown as "(domain \ account)", with one backslash between the two parts.
        tvLogout.setText("(" + appMain.systemSettings.getLoginDomain() + " \\ " + appMain.systemSettings.getLoginAccount() + ")");

        // Each saved value must parse as an int within the size of its list. For example, a saved
        // "1" shows the second WarnTime subject. A non-numeric value makes Integer.valueOf throw,
        // and an index past the end makes get throw.
        int index = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_warn_time_save, false));
        tvWarnTime.setText(lstDataListItem_warnTime.get(index).getSubject());
        index = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_job_sync_time_save, false));
        tvSyncTime.setText(lstDataListItem_syncTime.get(index).getSubject());

        index = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_form_keep_time_save, false));
        tvFormKeepTime.setText(lstDataListItem_FormKeepTime.get(index).getSubject());

        index = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false));
        tvMapLocation.setText(lstDataListItem_MapLocation.get(index).getSubject());
        // The map location row is made visible whatever isDefNode_Sche is.
        llMapLocation.setVisibility(View.VISIBLE);

        // Boolean settings are stored as "Y" or "N". Anything other than a case-insensitive "Y"
        // reads as false.
        boolean isAutoLocation = appMain.getParam(AppUtility.ParamKey.setting_job_auto_location_save, false).equalsIgnoreCase("Y");
        // setListener has already attached the auto-location listener, so this call can fire it
        // and write the same value back.
        cbAutoLocation.setChecked(isAutoLocation);

        // isTimerSwitchDefault is set before setChecked. The attached checkbox listener therefore
        // sees no change and returns without saving or touching the timer.
        isTimerSwitchDefault = appMain.getParam(AppUtility.ParamKey.setting_timer_switch_stop_save, false).equalsIgnoreCase("Y");
        cbTimerSwitch.setChecked(isTimerSwitchDefault);

        // The timer switch group shows when the user holds set_show_stop_bg_upload or the switch
        // is already on. A user without the permission can still turn an active switch off.
        if (!isUserPermissionEnable(ItemPermission.PermissionKey.set_show_stop_bg_upload) && !isTimerSwitchDefault) {
            llTimerSwitch_Group.setVisibility(View.GONE);
        } else {
            llTimerSwitch_Group.setVisibility(View.VISIBLE);
        }

        // The label uses the string resource id of the current language setting.
        tvLanguage.setText(AppUtility.lang_setting.getKeyString());
        setItemIsShowCircle();
        resetWaitSend();
        resetFormOptionalWaitSend();
    }

    /**
     * Builds each option list by writing a JSON-style string and parsing it with
     * ItemListData.convStringToList. For the resource arrays, the key is the array position
     * written as a string.
     */
    private void initItem() {
        String strJsonData;

        //剩餘時間如果小於等於...
        String[] warnTimes = getResources().getStringArray(R.array.WarnTime);
        strJsonData = "[";
        for (int i = 0; i < warnTimes.length; i++) {
            // Objects are joined with AppConfig.strDOT and use single quotes. For WarnTime entries
            // "a" and "b", item 0 gets key '0' and subject 'a', and item 1 gets key '1' and
            // subject 'b', each with is_select false.
            strJsonData += (i > 0 ? AppConfig.strDOT : "") + "{'key':'" + i + "','subject':'" + warnTimes[i] + "','is_select':false}";
        }
        strJsonData += "]";
        lstDataListItem_warnTime = ItemListData.convStringToList(strJsonData);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "warnTime.strJsonData = " + strJsonData);

        //下載排程間隔
        String[] syncTimes = getResources().getStringArray(R.array.SyncTime);
        strJsonData = "[";
        for (int i = 0; i < syncTimes.length; i++) {
            strJsonData += (i > 0 ? AppConfig.strDOT : "") + "{'key':'" + i + "','subject':'" + syncTimes[i] + "','is_select':false}";
        }
        strJsonData += "]";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "syncTime.strJsonData = " + strJsonData);
        lstDataListItem_syncTime = ItemListData.convStringToList(strJsonData);

        //表單保留天數
        String[] formKeepTimes = getResources().getStringArray(R.array.FormKeepTime);
        strJsonData = "[";
        for (int i = 0; i < formKeepTimes.length; i++) {
            strJsonData += (i > 0 ? AppConfig.strDOT : "") + "{'key':'" + i + "','subject':'" + formKeepTimes[i] + "','is_select':false}";
        }
        strJsonData += "]";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "formKeepTime.strJsonData = " + strJsonData);
        lstDataListItem_FormKeepTime = ItemListData.convStringToList(strJsonData);

        //拍照時間地圖定位
        String[] MapLocation = getResources().getStringArray(R.array.MapLocation);
        strJsonData = "[";
        for (int i = 0; i < MapLocation.length; i++) {
            strJsonData += (i > 0 ? AppConfig.strDOT : "") + "{'key':'" + i + "','subject':'" + MapLocation[i] + "','is_select':false}";
        }
        strJsonData += "]";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapLocation.strJsonData = " + strJsonData);
        lstDataListItem_MapLocation = ItemListData.convStringToList(strJsonData);

        //語言
        strJsonData = "[";
        // Language items use each enum constant's key ID instead of its position. The localised
        // name goes in subject and the locale string in showData, so saved language keys match
        // emLanguageSetting IDs.
        LanguageUtility.emLanguageSetting[] All_emLanguageSetting = LanguageUtility.emLanguageSetting.values();
        // The counter only decides whether a separator goes before an item.
        int i = 0;
        for (LanguageUtility.emLanguageSetting item : All_emLanguageSetting) {
            strJsonData += (i > 0 ? AppConfig.strDOT : "") + "{'key':'" + item.getKeyID() + "','subject':'" + getResources().getString(item.getKeyString()) + "','showData':'" + item.getLocale().toString() + "','is_select':false}";
            i++;
        }
        strJsonData += "]";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "language.strJsonData = " + strJsonData);
        lstDataListItem_Language = ItemListData.convStringToList(strJsonData);
    }

    /**
     * 查询当前是否有wifi连线
     */
    private boolean isConnectedToWifi() {
        // chkNetStatus refreshes the network state first, so getIsWifiNetOpen reflects the current
        // connection and not an earlier check.
        chkNetStatus();
        return getIsWifiNetOpen();
    }

    /**
     * Updates the label from the saved index, then resyncs alarms on a worker thread. A loading
     * dialog is posted to the main thread before the resync and closed after it.
     */
    private void resetAlarm() {
        int index = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_warn_time_save, false));
        tvWarnTime.setText(lstDataListItem_warnTime.get(index).getSubject());
        //reSet Alarm
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgSetAlarmWaiting, false, null);
                    }
                });

                //jump out for error.
                try {
                    // Any exception from syncAlarms is caught, so the closing step below still
                    // runs.
                    AppUtility.alarmUtility.syncAlarms(handler_JobsInfoLoad);
                } catch (Exception ex) {
                    showToast(getResources().getString(R.string.alarm_set_fail), Gravity.BOTTOM);
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * Runs right after the handler has saved the new keep period, so the label and the background
     * process both see the new index.
     */
    private void resetFormKeepData() {
        int index = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_form_keep_time_save, false));
        tvFormKeepTime.setText(lstDataListItem_FormKeepTime.get(index).getSubject());

        AppUtility.callBackgroundProcess.runFormKeepProcess();
    }

    //將其他待上傳表單的筆數套入畫面
    private void resetFormOptionalWaitSend() {
        // Counts optional forms in every status, not only the waiting ones, and shows the count
        // with the same setting_WaitSend_count format as the unsent jobs row.
        int size = AppUtility.baseDBHelper.countOptionalForms(BaseDBHelper.FormOptionalWaitSendStatus.All);
        tvFormOptionalWaitSend.setText(String.format(getResources().getString(R.string.setting_WaitSend_count), String.valueOf(size)));
    }

    private void resetLanguage(final ItemListData item) {
        //call function.
        if (appMain.getParam(AppUtility.ParamKey.setting_language_save, false).equalsIgnoreCase(item.getKey())) {
            showToast(getResources().getString(R.string.language_msg_no_change), Gravity.BOTTOM);
        } else {
            String strMsg = String.format(getResources().getString(R.string.language_msg_apprestart), item.getSubject());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.language_msg_title);
            builder.setMessage(strMsg);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setPositiveButton(getResources().getString(R.string.btnSure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The label changes only on confirm. AppUtility.setAppLanguage receives the
                    // enum found by the item's key, with true as its last argument.
                    tvLanguage.setText(item.getSubject());
                    AppUtility.setAppLanguage(setting_list.this, LanguageUtility.emLanguageSetting.getemLanguageSettingByID(item.getKey()), true);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // The dialog is not cancelable, so it closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Shows the saved map location option. It is called only after the handler has stored the
     * chosen key.
     */
    private void resetMapLocation() {
        int index = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false));
        tvMapLocation.setText(lstDataListItem_MapLocation.get(index).getSubject());
    }

    private void resetSyncData() {
        int index = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_job_sync_time_save, false));
        tvSyncTime.setText(lstDataListItem_syncTime.get(index).getSubject());
        // Called after the new interval is saved. clearData(true, true) is the base activity's
        // method.
        clearData(true, true);
    }

    //將尚未同步資料的筆數套入畫面
    private void resetWaitSend() {
        // Counts unsent trace note jobs. showLogoutDialog uses the same count to decide whether to
        // warn about unsent data.
        int size = AppUtility.baseDBHelper.countUnsentTraceNoteJobs();
        tvWaitSend.setText(String.format(getResources().getString(R.string.setting_WaitSend_count), String.valueOf(size)));
    }

    /**
     * 开始扫描wifi
     */
    private synchronized void runScanWIFI() {
        // Synchronized because it is entered from onResume, the connectivity broadcast, the
        // permission result and the BSSID click. A scan starts only when Wi-Fi is connected, no
        // scan is running, fine location is granted and location is on. Each failed check sets
        // isNeedReScanWifi or writes the reason into the BSSID label.
        if (isConnectedToWifi()) {
            if (!isWifiScan) {
                List<String> lstPermission = new ArrayList<>();
                //定位权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    lstPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (!lstPermission.isEmpty()) {   //有權限沒有通過
                    isNeedReScanWifi = true;
                    tvShowBssid.setText(R.string.watermark_permission_deny_msg);
                    return;
                }

                //GPS 定位檢查
                if (!McpUtility.isLocationEnabled(mContext)) {
                    isNeedReScanWifi = true;
                    tvShowBssid.setText(R.string.watermark_gps_disabled);
                    return;
                }
                // isWifiScan is set before startScan and cleared by scanSuccess or scanFailure
                // once the results are read. While it is set, further calls skip starting a scan.
                isWifiScan = true;
                tvShowBssid.setText(R.string.setting_list_wifi_scaning);
                try {
                    if (wifiManager != null) {
                        wifiManager.startScan();//启动wifi扫描
                    }
                } catch (Exception ex) {
                    // An exception from startScan is handled as a failed scan, which still reads
                    // the results WifiManager already holds.
                    scanFailure();
                }
            }
        } else {
            isNeedReScanWifi = true;
            tvShowBssid.setText(R.string.err_msg_wifi_disabled);
        }
    }


    /**
     * 搜索wifi失败
     */
    private void scanFailure() {
        //定位权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Builds the list from whatever results WifiManager holds. isWifiScan is cleared only
            // inside this permission branch.
            List<ScanResult> results = wifiManager.getScanResults();//如果有权限版本


            //设置信息
            getWifiBSSID(results);
            // The label shows the connected network's BSSID, or an empty string when no connected
            // entry has been set.
            if (mItemListData_en != null) {
                tvShowBssid.setText( mItemListData_en.getKey());
            }else {
                tvShowBssid.setText( "");
            }

            isWifiScan = false;
        }
    }

    /**
     * 搜索wifi成功
     */
    private void scanSuccess() {
        //定位权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Same steps as scanFailure. The receiver calls this when the broadcast reports
            // updated results.
            List<ScanResult> results = wifiManager.getScanResults();// 得到所有wifi的信息   //如果有权限版本


            //设置信息
            getWifiBSSID(results);
            if (mItemListData_en != null) {
                tvShowBssid.setText( mItemListData_en.getKey());
            }else {
                tvShowBssid.setText( "");
            }
            isWifiScan = false;
        }
    }

    /**
     * @param list 扫描结果
     * @apiNote 当前wifi信息
     */
    private void getWifiBSSID(List<ScanResult> list) {
        // Rebuilds lstData from the connection info and the scan list. The connected network goes
        // in first, marked selected. A scan result with the same BSSID only updates that entry's
        // SSID, so the network is not listed twice. Other results are added with the fallback name
        // when their SSID is empty. The list is then sorted by SSID, so the connected entry need
        // not stay first.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getWifiBSSID");
        lstData = new ArrayList<>();

        WifiManager wis = ((WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE));
        /// 判断wifi是否开启
        if (wis != null) {
            // Rows are gathered only when Wi-Fi is enabled. Otherwise lstData stays a new empty
            // list and is still passed to the sort.
            if (wis.isWifiEnabled() && wis.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                WifiInfo info = wis.getConnectionInfo();
                String bssid = null;
                if (info != null && !isEmptyString(info.getBSSID())) {// getBSSID 获取BSSID
                    mItemListData_en = new ItemListData();
                    bssid = formatBSSID(info.getBSSID());
                    mItemListData_en.setKey(bssid);
                    mItemListData_en.setShowData(info.getSSID()); //getSSID 获取SSID
                    mItemListData_en.setSubject(mItemListData_en.getKey()+" >> "+mItemListData_en.getShowData());
                    mItemListData_en.setIsSelect(true);
                    lstData.add(mItemListData_en);
                }
                if (list != null) {
                    for (ScanResult scanResult : list) {
                        ItemListData item = new ItemListData();
                        item.setKey(formatBSSID(scanResult.BSSID));
                        // bssid stays null when there is no usable connection info. Every scan
                        // result is then added as its own row.
                        if (bssid != null && bssid.equalsIgnoreCase(item.getKey())) {
                            mItemListData_en.setShowData(scanResult.SSID);
                            mItemListData_en.setSubject(mItemListData_en.getKey()+" >> "+mItemListData_en.getShowData());
                        } else {
                            String ssid = scanResult.SSID;
                            if(isEmptyString(ssid)) {
                                ssid = getResources().getString(R.string.setting_list_wifi_nossid);
                            }
                            item.setShowData(ssid);
                            item.setSubject(item.getKey()+" >> "+item.getShowData());
                            item.setIsSelect(false);
                            lstData.add(item);
                        }
                    }
                }
            }
            lstData = sortFormListData(lstData);
        }
    }

    /**
     * Upper-cases the BSSID and pads single-character octets with a leading zero. Example:
     * "a:b:1c" becomes "A:B:1C" after upper-casing and then "0A:0B:1C". Null or empty input
     * returns an empty string.
     */
    private String formatBSSID(String bssid) {
        String strBssid = "";
        if (bssid != null && !bssid.equalsIgnoreCase("")) {
            String[] bssidarr = bssid.toUpperCase().split(":");
            for (String str : bssidarr) {
                if (strBssid.length() > 0) {
                    strBssid += ":";
                }
                if (str.length() == 1) {
                    strBssid += "0" + str;
                } else {
                    strBssid += str;
                }
            }
        }
        return strBssid;
    }

    /**
     * Finishes without setting a result.
     */
    public void goBack() {
        //隱藏鍵盤
        hideSoftInputWindow();

        this.finish();
    }

    /**
     * Sets ACT_LOGOUT with the intent this screen was started with, so the caller receives the
     * logout when the activity finishes.
     */
    public void goLogin() {
        //隱藏鍵盤
        hideSoftInputWindow();

        this.setResult(AppConfig.ACT_LOGOUT, intent);
        this.finish();
    }

    /**
     * Returns true after goBack to mark the back press as handled.
     */
    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // Switches on resultCode, so the branch depends on what the child screen returned, not on
        // which screen was opened.
        switch (resultCode) {
            // 996 may carry BUNDLE_IS_USER_CHANGE. When it is true, the flag is passed up through
            // the base goBack with the same code. When it is false or missing, nothing happens.
            case 996: {
                //get intent data
                boolean isUserChange = false;
                if (data != null) {
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                }
                //user change
                if (isUserChange) {
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    i.putExtras(bundle);
                    goBack(this, i, this.sNowNodeCode, 996);
                }
            }
            break;
            // 1610 and 350 both reload the timer switch from storage, updating
            // isTimerSwitchDefault first so the checkbox listener ignores the change. 1610 then
            // refreshes the optional form count, and 350 the unsent job count.
            case 1610:
                isTimerSwitchDefault = appMain.getParam(AppUtility.ParamKey.setting_timer_switch_stop_save, false).equalsIgnoreCase("Y");
                cbTimerSwitch.setChecked(isTimerSwitchDefault);
                resetFormOptionalWaitSend();
                break;
            case 350:
                isTimerSwitchDefault = appMain.getParam(AppUtility.ParamKey.setting_timer_switch_stop_save, false).equalsIgnoreCase("Y");
                cbTimerSwitch.setChecked(isTimerSwitchDefault);
                resetWaitSend();
                break;
            default:
                break;
        }
        // The base class also receives every result, after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_list);

        // Fields are set before anything uses them. appAsyncTask needs handler, and mContext is
        // read by setView's menu bar call and by the location checks.
        this.appMain = (AppMain) getApplicationContext();
        this.mContext = this;
        this.intent = getIntent();
        this.bundle = getIntent().getExtras();
        this.alertDialogHelper = new AlertDialogHelper(this);
        this.appAsyncTask = new AppAsyncTask(this, handler);

        //wifi
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        //title bar
        this.initHeadBar(objectClickListener, R.string.setting_Title, true, false);


        //register refresh receiver.
        IntentFilter mFilter = new IntentFilter();
        // Two app-defined actions refresh the unsent count and the unread marker. The connectivity
        // and scan-results actions drive the BSSID scan.
        mFilter.addAction("JobDataRefresh");
        mFilter.addAction("RefreshCircle");
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // From API 33 the receiver is registered as not exported, so other apps cannot send to it,
        // while system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, mFilter);
        }

        //init item for select dialog.
        this.initItem();

        //set item's id
        this.setView();

        //set click object
        this.setListener();

        //display on screen.
        this.initData();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        // Pending toasts are cancelled before teardown, and the receiver registered in onCreate is
        // unregistered next.
        this.cancelToast();

        //调用取消注册
        unregisterReceiver(mReflushReceiver);

        // Running tasks are cancelled with true, then appAsyncTask is released before the base
        // onDestroy.
        if (logoutTask != null) {
            logoutTask.cancel(true);
        }

        if (changePwTask != null) {
            changePwTask.cancel(true);
        }
        appAsyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Builds a strDOT-joined list of denied permissions among fine location, external write
        // and external read. It also notes whether any listed permission reports no rationale.
        String strFailPermissions = "";
        boolean isNoAskAgain = false;
        if (permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    //定位权限
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        // Example: two denials give the first name, then strDOT, then the second
                        // name. One denial gives just that name.
                        strFailPermissions += (strFailPermissions.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                    }
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //写入权限
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        strFailPermissions += (strFailPermissions.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                    }
                } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //读取权限
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        strFailPermissions += (strFailPermissions.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                    }
                }

                // The rationale check runs for every permission in the result, denied or not. One
                // false answer is enough to set isNoAskAgain.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //點選拒絕後不在詢問 執行的動作
                    isNoAskAgain = true;
                }
            }
        }
        switch (requestCode) {
            case AppConfig.ID_SET_WIFI_BSSID:
                // An empty permissions array for this request is treated as a denied location
                // permission with no further asking.
                if (permissions != null && permissions.length == 0) {
                    strFailPermissions = Manifest.permission.ACCESS_FINE_LOCATION;
                    isNoAskAgain = true;
                }
                // With nothing denied, the scan is retried at once. Otherwise a dialog names the
                // denied permissions and passes isNoAskAgain on.
                if (strFailPermissions.equalsIgnoreCase("")) {
                    runScanWIFI();//重新尝试获取wifi列表
                } else {
                    //含有未允許權限 詢問是否轉導提示
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_WIFI), strFailPermissions, false, isNoAskAgain);
                }
                break;
        }

        // The base class receives the result after this handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");

        // A scan is attempted on every resume, before the base call. Coming back from system
        // settings with Wi-Fi or location turned on therefore refreshes the BSSID label.
        this.runScanWIFI();
        super.onResume();
    }

    //登出確認視窗
    public void showLogoutDialog() {
        // Posted with runOnUiThread so it can be called from any thread. The message switches to
        // the unsent-data variant when any of the three counts is above zero. Confirming creates
        // and executes the logout task, whose reply goes to handler.
        runOnUiThread(new Runnable() {
            public void run() {
                int jobCt = AppUtility.baseDBHelper.countUnsentTraceNoteJobs();
                int traceNoteCt = AppUtility.baseDBHelper.countUnsentTracenotes();
                int waitCt = AppUtility.baseDBHelper.countFormsDataByStatus("", BaseDBSettings.FormsDataAppStatus.Wait, "");
                String title = getResources().getString(R.string.setting_Logout);
                String message = getResources().getString(R.string.setting_Logout_msg);
                if (jobCt > 0 || traceNoteCt > 0 || waitCt > 0) {
                    message = getResources().getString(R.string.setting_Logout_msg_with_data);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(setting_list.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setPositiveButton(getResources().getString(R.string.btnSure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        logoutTask = appAsyncTask.createLogoutTask(true);
                        logoutTask.execute();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    /**
     * @apiNote 設置circle圖示是否顯示
     */
    private void setItemIsShowCircle() {
        // The unread marker becomes INVISIBLE rather than GONE, so the row keeps its layout.
        // Nothing happens when the view is not in the layout.
        boolean isUnRead = AppUtility.baseDBHelper.isAnnouncementUnread("");
        if (ivExtendSQLiteCircle != null) {
            if (isUnRead) {
                ivExtendSQLiteCircle.setVisibility(View.VISIBLE);
            } else {
                ivExtendSQLiteCircle.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * @apiNote 绑定view
     */
    private void setView() {
        this.llWarnTime_Group = (LinearLayout) this.findViewById(R.id.setting_list_llWarnTime_Group);
        this.llSyncTime_Group = (LinearLayout) this.findViewById(R.id.setting_list_llSyncTime_Group);
        this.llWaitSend_Group = (LinearLayout) this.findViewById(R.id.setting_list_llWaitSend_Group);
        // llFormOptionalWaitSend is first bound to the group id and then rebound below to the row
        // id. The later value is the one initData hides and setListener attaches to.
        this.llFormOptionalWaitSend = (LinearLayout) this.findViewById(R.id.setting_list_llFormOptionalWaitSend_Group);
        this.llAddTaskSetting_Group = (LinearLayout) this.findViewById(R.id.setting_list_llAddTaskSetting_Group);
        this.llAutoLocation_Group = (LinearLayout) this.findViewById(R.id.setting_list_llAutoLocation_Group);
        this.llTimerSwitch_Group = (LinearLayout) this.findViewById(R.id.setting_list_llTimerSwitch_Group);

        this.llUserData = (LinearLayout) this.findViewById(R.id.setting_list_llUserData);
        this.tvUserData = (TextView) this.findViewById(R.id.setting_list_tvUserData);
        this.tvUserDept = (TextView) this.findViewById(R.id.setting_list_tvUserDept);

        this.llLogout = (LinearLayout) this.findViewById(R.id.setting_list_llLogout);
        this.tvLogout = (TextView) this.findViewById(R.id.setting_list_tvLogout);

        this.llWarnTime = (LinearLayout) this.findViewById(R.id.setting_list_llWarnTime);
        this.tvWarnTime = (TextView) this.findViewById(R.id.setting_list_tvWarnTime);

        this.llSyncTime = (LinearLayout) this.findViewById(R.id.setting_list_llSyncTime);
        this.tvSyncTime = (TextView) this.findViewById(R.id.setting_list_tvSyncTime);

        this.llFormKeepTime = (LinearLayout) this.findViewById(R.id.setting_list_llFormKeepTime);
        this.tvFormKeepTime = (TextView) this.findViewById(R.id.setting_list_tvFormKeepTime);

        this.llChangePw = (LinearLayout) this.findViewById(R.id.setting_list_llChangePw);

        this.llWaitSend = (LinearLayout) this.findViewById(R.id.setting_list_llWaitSend);
        this.llFormOptionalWaitSend = (LinearLayout) this.findViewById(R.id.setting_list_llFormOptionalWaitSend);
        this.tvWaitSend = (TextView) this.findViewById(R.id.setting_list_tvWaitSend);
        this.tvFormOptionalWaitSend = (TextView) this.findViewById(R.id.setting_list_tvFormOptionalWaitSend);
        this.ivWaitSend = (ImageView) this.findViewById(R.id.setting_list_ivWaitSend);

        this.cbTimerSwitch = (CheckBox) this.findViewById(R.id.setting_list_cbTimerSwitch);

        this.llCopyRight = (LinearLayout) this.findViewById(R.id.setting_list_llCopyRight);

        //是否自動定位
        this.cbAutoLocation = (CheckBox) this.findViewById(R.id.setting_list_cbAutoLocation);

        this.llMapLocation = (LinearLayout) this.findViewById(R.id.setting_list_llMapLocation);
        this.tvMapLocation = (TextView) this.findViewById(R.id.setting_list_tvMapLocation);

        this.llLanguage = (LinearLayout) this.findViewById(R.id.setting_list_llLanguage);
        this.tvLanguage = (TextView) this.findViewById(R.id.setting_list_tvLanguage);
        
        this.llAddTaskSetting = (LinearLayout) this.findViewById(R.id.setting_list_llAddTaskSetting);
        this.tvAddTaskSetting = (TextView) this.findViewById(R.id.setting_list_tvAddTaskSetting);
        this.llExtendSQLite = (LinearLayout) this.findViewById(R.id.setting_list_llExtendSQLite);
        this.tvExtendSQLite = (TextView) this.findViewById(R.id.setting_list_tvExtendSQLite);
        this.ivExtendSQLiteCircle = (ImageView) this.findViewById(R.id.setting_list_ivExtendSQLiteCircle);

        this.llShowBssid = (LinearLayout) this.findViewById(R.id.setting_list_llShowBssid);
        this.tvShowBssid = (TextView) this.findViewById(R.id.setting_list_tvShowBssid);
        this.ivShowBssid = (ImageView) this.findViewById(R.id.setting_list_ivShowBssid);
        //menu bar
        this.setMenuBar(mContext, sNowNodeCode, true);
    }

    /**
     * @apiNote 綁定click事件
     */
    private void setListener() {
        // Every row shares objectClickListener. The BSSID entry listens on its icon, not on its
        // row.
        this.llUserData.setOnClickListener(objectClickListener);
        this.llLogout.setOnClickListener(objectClickListener);
        this.llWarnTime.setOnClickListener(objectClickListener);
        this.llSyncTime.setOnClickListener(objectClickListener);
        this.llFormKeepTime.setOnClickListener(objectClickListener);
        this.llChangePw.setOnClickListener(objectClickListener);
        this.llWaitSend.setOnClickListener(objectClickListener);
        this.llFormOptionalWaitSend.setOnClickListener(objectClickListener);
        this.llCopyRight.setOnClickListener(objectClickListener);
        this.llMapLocation.setOnClickListener(objectClickListener);
        this.llAddTaskSetting.setOnClickListener(objectClickListener);
        this.llLanguage.setOnClickListener(objectClickListener);
        this.llExtendSQLite.setOnClickListener(objectClickListener);
        this.ivShowBssid.setOnClickListener(objectClickListener);
        this.cbAutoLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cbAutoLocation.isChecked=" + isChecked);
                // Saved as "Y" or "N" on every change, including one triggered by initData's
                // setChecked.
                appMain.setParam(AppUtility.ParamKey.setting_job_auto_location_save, isChecked ? "Y" : "N", true,false);
            }
        });
        this.cbTimerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns early when the new state matches isTimerSwitchDefault. This is how
                // refreshes from initData and onActivityResult avoid saving again or stopping and
                // starting the timer.
                if (isChecked == isTimerSwitchDefault) {
                    return;
                }
                appMain.setParam(AppUtility.ParamKey.setting_timer_switch_stop_save, isChecked ? "Y" : "N", true,false);
                isTimerSwitchDefault = isChecked;
                // Checking stops the timer. Unchecking shows the unsent job and waiting form
                // counts in a toast and starts the timer again.
                if (isChecked) {
                    showToast(getResources().getString(R.string.setting_TimerSwitch), Gravity.BOTTOM, true);
                    stopTimer();
                } else {
                    int ct1 = AppUtility.baseDBHelper.countUnsentTraceNoteJobs();
                    int ct2 = AppUtility.baseDBHelper.countFormsDataByStatus("", BaseDBSettings.FormsDataAppStatus.Wait, "");
                    String strMsg = String.format(getResources().getString(R.string.setting_TimerSwitch_start), String.valueOf(ct1), String.valueOf(ct2));
                    showToast(strMsg, Gravity.BOTTOM, true);
                    startTimer();
                }
            }
        });
        ivWaitSend.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSendLog();
                // Returns false, so the long press is not marked as consumed.
                return false;
            }
        });
    }



    /**
     * push 權限設定視窗
     */
    private void showCNPushPermissionMessage(final String permTitle, final String permMessage, final boolean isSystemNoAsk) {
        // Posts the permission dialog to the main thread, so callers on worker threads can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialogHelper.showPermissionDialog(permTitle, permMessage, false, isSystemNoAsk);
            }
        });

    }

    private void showFormOptionalWaitSend() {
        Intent intent = new Intent();
        intent.setClass(this, SettingFormOptionalWaitSendList.class);
        startActivityForResult(intent, AppConfig.ID_SETTING_FORM_OPTIONAL_WAIT_SEND_LIST);
    }

    private void showSendLog() {
        // Each app log entry becomes a row keyed by its position. Its subject is a JSON array of
        // time, message and exception, in that order. Nothing is shown when the log is empty.
        List<ItemAppLog> mlstLog = AppUtility.getItemAppLog();
        if (mlstLog.size() > 0) {
            List<ItemListData> lst = new ArrayList<ItemListData>();
            JSONArray m_LstArray;
            for (int i = 0; i < mlstLog.size(); i++) {
                ItemListData item = new ItemListData();
                m_LstArray = new JSONArray();
                item.setKey(String.valueOf(i));
                m_LstArray.put(mlstLog.get(i).getLogTime());
                m_LstArray.put(mlstLog.get(i).getLogMessage());
                m_LstArray.put(mlstLog.get(i).getLogExection());
                item.setSubject(m_LstArray);
                item.setIsSelect(false);
                lst.add(item);
            }
            if (lst.size() > 0) {
                if (alertdig == null || !alertdig.isShowing()) {
                    alertdig = new DialogFactory().createSimpleListDialog(setting_list.this, "", lst, handler_SendLog, Gravity.LEFT);
                    alertdig.show();
                }
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showSendLog");
    }

    private void showWaitSend() {
        // With no unsent trace jobs, the click does nothing.
        if (AppUtility.baseDBHelper.getUnsentTraceJobs().size() > 0) {
            Intent intent = new Intent();
            intent.setClass(this, setting_wait_send_list.class);
            startActivityForResult(intent, AppConfig.ID_SETTING_WAIT_SEND_LIST);
        }
    }

    /**
     * 重新整理排序選擇視窗
     * 依 {@link ItemListData} 內屬性 ShowData 字串排序
     */
    private List<ItemListData> sortFormListData(List<ItemListData> listData) {
        // Sorts in place by showData, using a collator for the default locale, and returns the
        // same list. A null list is returned unchanged.
        if (listData != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refresh", "mlstItemDynamicForm=" + listData.size());
            Collections.sort(listData, new Comparator<ItemListData>() {
                // One collator is created per sort and shared by every comparison in it.
                RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.getDefault());

                public int compare(ItemListData o1, ItemListData o2) {
                    return collator.compare(o1.getShowData(), o2.getShowData());
                }
            });
        }
        return listData;
    }

    // Sub Function ========================================================================================================
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.onReceive");
            // JobDataRefresh reloads the unsent count and RefreshCircle the unread marker. A
            // connectivity change retries the scan through runScanWIFI.
            if ("JobDataRefresh".equals(intent.getAction())) {
                //refresh wait send count
                resetWaitSend();
            } else if ("RefreshCircle".equals(intent.getAction())) {
                //refresh circle image view
                setItemIsShowCircle();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                //檢查是否有開啟網路連線
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.onReceive.CONNECTIVITY_ACTION");
                setting_list.this.runScanWIFI();
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) { //監聽wifi連線狀況
                chkNetStatus();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.onReceive.SCAN_RESULTS_AVAILABLE_ACTION");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.onReceive.SCAN_RESULTS_AVAILABLE_ACTION.WifiNetOpen=" + getIsWifiNetOpen());
                // Scan results are handled only while connected, and this is the only place
                // isNeedReScanWifi is cleared. EXTRA_RESULTS_UPDATED selects scanSuccess;
                // otherwise scanFailure reads the older results.
                if (isConnectedToWifi()) {
                    isNeedReScanWifi = false;
                    if (intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)) {
                        scanSuccess();
                    } else {
                        // scan failure handling
                        scanFailure();
                    }
                }
            }
        }
    };
}
