/*
 * Shows the forms still waiting to be sent. They are read from the local database on a worker
 * thread and grouped by job number in a list, with a prompt that tells whether uploads are
 * pending, running or absent. An end-side drawer offers four actions: resend, which starts a timed
 * background upload; sort by form or by modify time, which changes the shared order mTbOrder and
 * reloads; and delete entries that have no form. Every reload goes through refresh, which also
 * runs whenever a "FormSendRefresh" broadcast arrives, so the list follows upload progress. The
 * sort order survives recreation through the saved instance state.
 */
package com.zallalio.servicejdc.app.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBHelper;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.FormListHelper;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.Date;
import java.util.List;

/**
 * 系統設定-待發送的表單選項
 */
public class SettingFormOptionalWaitSendList extends AppBaseActivity {

    public static final String TAG = SettingFormOptionalWaitSendList.class.getSimpleName();
    private AppMain appMain;
    private AlertDialogHelper alertDialogHelper;

    private Intent intent;
    private Bundle bundle;
    /**
     * Key under which the name of mTbOrder is saved and restored, so a recreated screen reloads
     * with the same sort.
     */
    public static final String BUNDLE_SV_M_TB_ORDER = "BUNDLE_SV_M_TB_ORDER";
    private boolean isSysRecovery = false;
    /**
     * Sort order passed to getFormDataList on every refresh; it starts at byReport_ID and changes
     * only through the sort drawer items or a restored state.
     */
    private BaseDBSettings.TbFormsDataOrder mTbOrder = BaseDBSettings.TbFormsDataOrder.byReport_ID;

    private DrawerLayout drawer_layout;
    private NavigationView nav_view;
    private TextView nav_header_title, nav_header_subtitle;

    private LinearLayout llPrompt;
    private TextView tvPrompt;
    private ImageView ivPrompt;
    private ListView lvData;

    private Dialog alertdig;

    private Context mContext;

    /**
     * Only the latest reload is referenced here; starting a new one interrupts the previous
     * thread, and onDestroy interrupts the current one.
     */
    private Thread refreshThread;//負責即時更新代發送列表顯示的多執行緒

    /**
     * Head bar handler: the left button leaves the screen, and the right button toggles the drawer
     * anchored at the END edge, which is where the action menu sits.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                case R.id.include_head_bar_rlRight:
                    if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                        drawer_layout.closeDrawer(GravityCompat.END);
                    } else {
                        drawer_layout.openDrawer(GravityCompat.END);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //初始化定位取消的監聽事件
    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        // Runs when the cancellable upload loading dialog is dismissed. Nothing more happens
        // unless the stop-save setting reads "Y" and a background send is still active; then a
        // warning asks whether to stop.
        @Override
        public void onCancel(DialogInterface dialog) {
            //設定值為「Y」且背景仍在發送時，以警示窗確認
            if (appMain.getParam(AppUtility.ParamKey.setting_timer_switch_stop_save, false).equalsIgnoreCase("Y")) {
                if (checkBgJobSend()) {
                    new AlertDialog.Builder(SettingFormOptionalWaitSendList.this)
                            .setTitle(R.string.dlg_WarnTitle)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.msg_setting_wait_send_check)
                            .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming writes "N" to the stop-save setting; the loading
                                    // dialog stays dismissed.
                                    appMain.setParam(AppUtility.ParamKey.setting_timer_switch_stop_save, "N", true, false);//更新為「N」
                                }
                            })
                            .setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining reopens the same cancellable loading dialog, with
                                    // this listener again, but only if the send is still running
                                    // when the button is pressed.
                                    if (checkBgJobSend()) {
                                        //異動進度字串
                                        showLoading(SettingFormOptionalWaitSendList.this, LoadingMessage.msgUploadWaiting, true, canceleInitLocationListener);
                                        changeLoadingMsg(LoadingMessage.msgUploadWaiting, getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
                                    }
                                }
                            })
                            .show()
                            .setCanceledOnTouchOutside(false);
                }
            }
        }
    };

    /**
     * click
     */
    public void goBack() {
        // Closes the keyboard, then returns an empty intent with the wait-send back result code,
        // so the caller can tell this screen was left and act on it.
        hideSoftInputWindow();
        //返回意圖
        Intent intent = new Intent();
        setResult(AppConfig.ACT_FORM_OPTIONAL_WAIT_SEND_BACK, intent);
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        // The back key takes the same path as the head bar's left button, so both set the same
        // result before finishing.
        goBack();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult." + "requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult." + "resultCode", String.valueOf(resultCode));

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_form_optional_wait_send_list_main);

        // The Application is cast to AppMain for the parameter store used by the drawer header and
        // the stop-save setting.
        appMain = (AppMain) getApplicationContext();
        alertDialogHelper = new AlertDialogHelper(this);
        intent = getIntent();
        bundle = getIntent().getExtras();
        mContext = this;
        //從系統跳回/起始閃面/Bundle
        if (savedInstanceState != null) {//從系統復原苻
            getCacheData(savedInstanceState);
        }

        initHeadBar(objectClickListener, R.string.setting_form_optional_WaitSend, true, true);
        // 設定接收即時更新發送列表的receiver
        IntentFilter filter = new IntentFilter();
        // Upload code signals progress with this action; each broadcast reloads the list and may
        // close the loading dialog.
        filter.addAction("FormSendRefresh");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 on, a receiver registered at runtime must state whether it is exported.
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from being delivered here.
            registerReceiver(mReflushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, filter);
        }
        initItem();
        // setView must run before initData, which fills the drawer header and starts a refresh
        // that writes to lvData and the prompt views.
        setView();
        setListener();
        initData();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        if (refreshThread != null) {
            // Stops the running reload thread before the views go away; the receiver is then
            // unregistered, pairing the registration in onCreate.
            refreshThread.interrupt();
        }
        unregisterReceiver(mReflushReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle oldInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        //設變數
        oldInstanceState.putString(BUNDLE_SV_M_TB_ORDER, mTbOrder.name());
        super.onSaveInstanceState(oldInstanceState);
    }

    public void rotateView(boolean isRotateAni) {
        if (isRotateAni) {// 旋轉动画
            // Spins the prompt icon from 360 to 0 degrees around its own center, so it turns
            // counterclockwise, one turn every 2000 ms, repeating until rotateView(false) clears
            // it.
            RotateAnimation rotateAnimation = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(2000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置循环
            ivPrompt.setAnimation(rotateAnimation);
            rotateAnimation.startNow();
            ivPrompt.setVisibility(View.VISIBLE);
        } else {// 无动画
            ivPrompt.setVisibility(View.GONE);
            ivPrompt.clearAnimation();
        }
    }

    private void addNavView() {
        // Builds a single-quoted JSON array of the four drawer entries. Each entry's key is the
        // enum index, used later as the menu item id, and orderbykey1 is its menu position; for
        // example, resend gets key "1" at position 0.
        String navItemsJson = "[{'key':'" + DrawerItem.resend.getIndex()
                + "','subject':'" + getResources().getString(DrawerItem.resend.getTitleRes())
                + "','is_select':false,'imageID':" + DrawerItem.resend.getIconRes() + ", 'orderbykey1':0},"
                + "{'key':'" + DrawerItem.byForm.getIndex()
                + "','subject':'" + getResources().getString(DrawerItem.byForm.getTitleRes())
                + "','is_select':false,'imageID':" + DrawerItem.byForm.getIconRes() + ", 'orderbykey1':1},"
                + "{'key':'" + DrawerItem.byDate.getIndex()
                + "','subject':'" + getResources().getString(DrawerItem.byDate.getTitleRes())
                + "','is_select':false,'imageID':" + DrawerItem.byDate.getIconRes() + ", 'orderbykey1':2},"
                + "{'key':'" + DrawerItem.deleteEmptyForm.getIndex()
                + "','subject':'" + getResources().getString(DrawerItem.deleteEmptyForm.getTitleRes())
                + "','is_select':false,'imageID':" + DrawerItem.deleteEmptyForm.getIconRes() + ", 'orderbykey1':3}]";

        addMenuItemInNavMenuDrawer(ItemListData.convStringToList(navItemsJson));
    }

    private void addMenuItemInNavMenuDrawer(List<ItemListData> items) {
        // The menu is cleared first, so calling this again replaces the entries instead of
        // duplicating them.
        nav_view.getMenu().clear();
        Menu menu = nav_view.getMenu();

        for (ItemListData item : items) {
            // Key and orderbykey1 arrive as strings and are parsed back to ints for the item id
            // and order; all items share group 1.
            menu.add(1, Integer.parseInt(item.getKey()), Integer.parseInt(item.getOrderbykey1()), item.getSubject()).setIcon(item.getImageID());
        }
        nav_view.invalidate();
    }

    private void delNoFormData() {
        String msg;
        try {
            // deleteNoFormData returns how many rows were removed, and that count is formatted
            // into the finish message.
            int s = AppUtility.baseDBHelper.deleteNoFormData();
            msg = String.format(getResources().getString(R.string.report_msg_del_server_del_finish), String.valueOf(s));
        } catch (Exception e) {
            msg = getResources().getString(R.string.report_msg_del_server_del_fail);
            // The exception text is added on its own line only when it is present and not blank.
            if (e.getMessage() != null && !e.getMessage().equalsIgnoreCase("")) {
                msg += "\n" + e.getMessage();
            }
        }
        showToast(msg, 80);
        // Reloads in both the success and the failure case, so the list shows whatever is left in
        // the database.
        refresh();
    }

    private void getCacheData(Bundle bundle) {
        if (bundle.containsKey(BUNDLE_SV_M_TB_ORDER)) {
            // valueOf throws IllegalArgumentException for a name that is not a TbFormsDataOrder
            // constant; the value saved in onSaveInstanceState always is one.
            mTbOrder = BaseDBSettings.TbFormsDataOrder.valueOf(bundle.getString(BUNDLE_SV_M_TB_ORDER));
        }
    }

    private void initData() {
        //載入待發送列表
        refresh();
        // Forces a left-to-right layout for the whole window, so the drawer and list keep the same
        // side whatever the locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);//固定為由左至右的版面方向
        //將NavigationView的側邊欄顯示其他功能項目
        addNavView();
        //取得使用者登入資料並呈現
        String UserName = appMain.getParam(AppUtility.ParamKey.setting_login_username_savep, true);
        String UserDeptName = appMain.getParam(AppUtility.ParamKey.setting_login_user_deptname_savep, true);
        nav_header_title.setText(UserDeptName);
        nav_header_subtitle.setText(UserName);
        //設定item相關參數
        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // close drawer when item is tapped
                drawer_layout.closeDrawer(GravityCompat.END);
                int id = item.getItemId();
                triggerDrawerItem(id);
                // Returning false tells NavigationView not to mark the tapped item as selected, so
                // the four entries act as one-shot commands.
                return false;
            }
        });
    }

    private void initItem() {

    }

    /**
     * Each call starts a fresh worker thread: it shows a loading dialog on the UI thread, reads
     * the list in the current mTbOrder on the worker, hands it to
     * showFormOptionalWaitSendListData, and then posts closeLoading.
     */
    private void refresh() {
        if (refreshThread != null) {
            refreshThread.interrupt();
        }

        refreshThread = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refreshThread", "nowReportTab=" + "Wait");
                        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                // The database is read off the UI thread; the result may be null, which the later
                // steps pass through unchanged.
                List<ItemFormData> mlstItemFormData = AppUtility.baseDBHelper.getFormDataList(mTbOrder);//check wait send
                //顯示資料
                showFormOptionalWaitSendListData(mlstItemFormData);

                // This is posted after the adapter runnable that showFormOptionalWaitSendListData
                // posts, so the loading dialog closes only once the new list is set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        };
        refreshThread.start();
    }

    private void setListener() {
    }

    private void setPromptNoData() {
        tvPrompt.setText(R.string.msg_setting_wait_send_nodata);
        rotateView(false);
    }

    // prompt text
    private void setPromptUpload() {
        tvPrompt.setText(R.string.msg_setting_wait_send_uploading);
        rotateView(true);
    }

    private void setPromptWait() {
        tvPrompt.setText(R.string.msg_setting_wait_send_waitsend);
        rotateView(false);
    }

    /**
     * For each form, loads its dynamic form definition by form id and builds the summary string of
     * user-defined values from the stored app value. Forms whose definition cannot be loaded keep
     * their previous summary.
     */
    private List<ItemFormData> setUserDefList(List<ItemFormData> mlstItemFormData) {
        if (mlstItemFormData != null) {
            for (int i = 0; i < mlstItemFormData.size(); i++) {//check every form data
                ItemFormData mItemFormData = mlstItemFormData.get(i);
                ItemDynamicForm mItemSelectedDynamicForm = AppUtility.baseDBHelper.loadDynamicForm(mItemFormData.getForm_id(), false);
                if (mItemSelectedDynamicForm != null) {
                    mItemFormData.setUserDefList(FormListHelper.buildFormInfosString(mItemSelectedDynamicForm, mItemFormData.getApp_value()));//set user def value
                }
            }
        }
        return mlstItemFormData;
    }

    private void setView() {
        drawer_layout = (DrawerLayout) findViewById(R.id.setting_form_optional_wait_send_list_main_drawer_layout);
        nav_view = (NavigationView) findViewById(R.id.setting_form_optional_wait_send_list_main_nav_view);
        View hView = nav_view.getHeaderView(0);
        nav_header_title = hView.findViewById(R.id.message_list_nav_header_title);
        nav_header_subtitle = hView.findViewById(R.id.message_list_nav_header_subtitle);

        llPrompt = (LinearLayout) findViewById(R.id.setting_form_optional_wait_send_list_llPrompt);
        tvPrompt = (TextView) findViewById(R.id.setting_form_optional_wait_send_list_tvPrompt);
        ivPrompt = (ImageView) findViewById(R.id.setting_form_optional_wait_send_list_ivPrompt);
        lvData = (ListView) findViewById(R.id.setting_form_optional_wait_send_list_lvData);
    }

    private void showDelNoFormDataDialog() {//show inform dialog for double check
        // The confirmation dialog appears only when at least one entry without a form exists;
        // otherwise only a toast says there is nothing to delete.
        if (AppUtility.baseDBHelper.countOptionalForms(BaseDBHelper.FormOptionalWaitSendStatus.NoFormOnly) > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dlg_WarnTitle)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.report_msg_del_server_del_confirm)
                    .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delNoFormData();
                        }
                    })
                    .setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show()
                    .setCanceledOnTouchOutside(false);
        } else {
            showToast(getResources().getString(R.string.report_msg_no_form_data_del), 80);
        }
    }

    /**
     * Runs on the reload worker: grouping and summary building happen there, including the
     * per-form database lookups, and only the adapter swap and prompt choice are posted to the UI
     * thread.
     */
    private void showFormOptionalWaitSendListData(List<ItemFormData> mlstItemFormData_) {
        final List<ItemFormData> mlstItemFormData = setUserDefList(sortFormData(mlstItemFormData_));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingFormOptionalWaitSendListAdaper mSettingFormOptionalWaitSendListAdaper = new SettingFormOptionalWaitSendListAdaper(mContext, mlstItemFormData);
                lvData.setAdapter(mSettingFormOptionalWaitSendListAdaper);

                // Prompt choice: waiting forms plus an active background send give the spinning
                // upload prompt; waiting forms with no send give the waiting prompt; no waiting
                // forms give the no-data prompt.
                if (AppUtility.baseDBHelper.countOptionalForms(BaseDBHelper.FormOptionalWaitSendStatus.WaitOnly) > 0) {
                    if (checkBgJobSend()) {
                        setPromptUpload();
                    } else {
                        setPromptWait();
                    }
                } else {
                    setPromptNoData();
                }
            }
        });
    }

    /**
     * Despite the name, the order here is left as the database returned it. The method clears
     * selection, makes every row visible, and assigns group headers by job number.
     */
    private List<ItemFormData> sortFormData(List<ItemFormData> items) {
        if (items != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refresh", "mlstItemFormData=" + items.size());
            DateTimeUtility.getThisWeek(new Date());
            // The current and previous week strings are only written to the trace.
            String strThisWeek = DateTimeUtility.getWeekByOffset(new Date(), 0);
            String strPreWeek = DateTimeUtility.getWeekByOffset(new Date(), -1);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refresh", "strThisWeek=" + strThisWeek);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refresh", "strPreWeek=" + strPreWeek);

            String iGroupName = "";
            String iGroupNameTemp = "";

            for (int i = 0; i < items.size(); i++) {
                items.get(i).setIsSelected(false);
                items.get(i).setIsShowData(true);
                // The group name is the job label text followed by job_sn. A header is shown only
                // when it differs from the previous row's name, so job numbers A, A, B give
                // headers shown, hidden, shown.
                iGroupName = getResources().getString(R.string.schedule_jobadd_id) + items.get(i).getJob_sn();
                if (iGroupName.equalsIgnoreCase(iGroupNameTemp)) {
                    items.get(i).setIsShowGroup(false);
                } else {
                    iGroupNameTemp = iGroupName;
                    items.get(i).setIsShowGroup(true);
                }
                // Every row stores the name of its current group, whether or not it shows the
                // header.
                items.get(i).setGroupName(iGroupNameTemp);
            }

        }
        return items;
    }

    /**
     * Dispatches on the menu item id, which equals DrawerItem.index. Any id other than the three
     * checked first, resend included, falls through to the upload branch.
     */
    private void triggerDrawerItem(int id) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "triggerDrawerItem(" + id + ")");
        if (id == DrawerItem.byForm.getIndex()) {
            mTbOrder = BaseDBSettings.TbFormsDataOrder.byReport_ID;
            refresh();//show report list
        } else if (id == DrawerItem.byDate.getIndex()) {
            mTbOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
            refresh();//show report list
        } else if (id == DrawerItem.deleteEmptyForm.getIndex()) {
            showDelNoFormDataDialog();
        } else {//wait send & there is non-empty fom for uploading
            // An upload starts only when waiting forms exist and mobile data or Wi-Fi is
            // connected; otherwise a toast explains why nothing is sent.
            if (AppUtility.baseDBHelper.countOptionalForms(BaseDBHelper.FormOptionalWaitSendStatus.WaitOnly) > 0) {//wait to upload replies
                if (McpUtility.chk3G_WifiIsConnect(this)) {
                    // The loading dialog can be cancelled, which hands control to
                    // canceleInitLocationListener. startTimer(true) then begins the background
                    // send, whose broadcasts drive later refreshes.
                    showLoading(this, LoadingMessage.msgUploadWaiting, true, canceleInitLocationListener);
                    //異動進度字串
                    changeLoadingMsg(LoadingMessage.msgUploadWaiting, getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
                    startTimer(true);
                    setPromptUpload();
                } else {//do not send
                    showToast(getResources().getString(R.string.http_netNotConnect), 80);
                }
            } else {
                setPromptNoData();
                showToast(getResources().getString(R.string.msg_setting_wait_send_nodata), 80);
            }
        }
    }

    //更新發送列表的觸發事件
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".mReflushReceiver", "mReflushReceiver");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".mReflushReceiver", "intent.getAction()=" + intent.getAction());
            // Only the "FormSendRefresh" action leads to a reload; the filter registers just this
            // action.
            if ("FormSendRefresh".equals(intent.getAction())) {//當收到的action是reflush時才更新待發送列表
                refresh();//show report list
                // After a send update, the upload loading dialog is closed once no waiting forms
                // are left. While some remain, it stays open, until the round ends (those left
                // failed to send).
                if (AppUtility.baseDBHelper.countOptionalForms(BaseDBHelper.FormOptionalWaitSendStatus.WaitOnly) <= 0 || !checkBgJobSend()) {
                    closeLoading();
                }
            }
        }
    };

    public enum DrawerItem {
        /**
         * The index doubles as the menu item id and the drawer key, so the four indexes must stay
         * distinct for triggerDrawerItem to tell the items apart.
         */
        resend("resend", 1, R.drawable.app2, R.string.resend),
        byForm("byForm", 2, R.drawable.app12, R.string.report_more_sortbyForm),
        byDate("byDate", 3, R.drawable.app13, R.string.report_more_sortbyDate),
        deleteEmptyForm("deleteEmptyForm", 4, R.drawable.app11, R.string.report_more_delNoForm);

        private final String code;
        private final int index;
        private final int iconRes;
        private final int titleRes;

        DrawerItem(String code, int index, int iconRes, int titleRes) {
            this.code = code;
            this.index = index;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return code;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }
}
