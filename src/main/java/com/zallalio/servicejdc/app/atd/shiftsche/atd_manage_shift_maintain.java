/*
 * Runs in one of two modes chosen in onCreate. With no schedule passed it loads the group list,
 * lets the user pick a group, fills the schedule period from the first period the server returns
 * for that group, and adds a new schedule. With a schedule passed it fills every field from it,
 * and only the pre-schedule switch and dates can change. Each server call runs on a new thread
 * through callServerAPI and is recorded in nowAction, so that a "-2" reply can start reLoginBack
 * and asyncHandler can repeat the same call after a good login. A successful add or change returns
 * 1600 to the caller.
 */
package com.zallalio.servicejdc.app.atd.shiftsche;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoAddZallaVoPeriod;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoGetAtdGroupList;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoPeriod;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUpdAtdPreSchedulePeriod;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_atd.ItemAtdGroup;
import com.zallalio.servicejdc.app.info.item_atd.ItemZallaVoList;
import com.zallalio.servicejdc.app.info.item_atd.ItemZallaVoPeriod;
import com.zallalio.servicejdc.app.info.param.ParamAddZallaVoPeriod;
import com.zallalio.servicejdc.app.info.param.ParamUpdAtdPreSchedulePeriod;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adds a schedule (group, schedule period and pre-schedule period) or, for a schedule given in
 * BUNDLE_ItemZallaVoList, changes its pre-schedule period. Opened from the schedule list, which
 * reloads when this page returns 1600.
 */
public class atd_manage_shift_maintain extends AppBaseActivity {
    static final String TAG = "atd_manage_shift_maintain";

    /**
     * One value per server call, plus none. runApiCall sets it and procApiReturn clears it,
     * putting it back only after a "-2" reply so that asyncHandler knows what to repeat.
     */
    private enum NowAction {
        none,
        getAtdGroupList,
        getZallaVoPeriod,
        addZallaVoPeriod,
        updPreSchedulePeriod
    }

    private Context context;
    private AppMain appMain;
    private AppAsyncCall appAsyncCall;
    private AlertDialogHelper alertHelper;
    /**
     * The one list or date dialog opened from this page. While it is showing, further field taps
     * open nothing.
     */
    private Dialog activityDialog;
    private NowAction nowAction = NowAction.none;

    /** The schedule changed, or null when a schedule is added. */
    private ItemZallaVoList scheduleItem;
    /**
     * Filled by the group list call on a worker thread and empty until that call succeeds, so the
     * group dialog lists nothing before then.
     */
    private List<ItemAtdGroup> groupList = new ArrayList<>();
    /**
     * Key of the chosen group. It is empty in add mode until a group is picked, and save refuses
     * to add while it is empty.
     */
    private String groupSn = "";

    private EditText groupEdit;
    private EditText startDateEdit;
    private EditText endDateEdit;
    private SwitchCompat prescheduleSwitch;
    private EditText preStartDateEdit;
    private EditText preEndDateEdit;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atd_manage_shift_maintain);
        context = this;
        appMain = (AppMain) getApplicationContext();
        // The async helper takes asyncHandler, which reacts to result 10002, and is released again
        // in onDestroy.
        appAsyncCall = new AppAsyncCall(context, asyncHandler);
        alertHelper = new AlertDialogHelper(this);
        initHeadBar(clickListener, R.string.atd2_manage_shift_title, true, false);

        Bundle extras = getIntent().getExtras();
        // A missing extra leaves scheduleItem null, and so does a null result from
        // convStringToItem; either one puts the page in add mode.
        if (extras != null && extras.containsKey("BUNDLE_ItemZallaVoList")) {
            scheduleItem = ItemZallaVoList.convStringToItem(extras.getString("BUNDLE_ItemZallaVoList"));
        }
        // setView reads scheduleItem, so the mode must be known before it runs.
        setView();
        // Change mode needs no group list, since the group cannot be changed there.
        if (scheduleItem == null) {
            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetAtdGroupList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearAllLoading();
        appAsyncCall.release();
    }

    private void setView() {
        groupEdit = findViewById(R.id.atd_manage_shift_maintain_edtGroup);
        startDateEdit = findViewById(R.id.atd_manage_shift_maintain_edtDateStart);
        endDateEdit = findViewById(R.id.atd_manage_shift_maintain_edtDateEnd);
        prescheduleSwitch = findViewById(R.id.atd_manage_shift_maintain_swPreschedule);
        preStartDateEdit = findViewById(R.id.atd_manage_shift_maintain_edtPreDateStart);
        preEndDateEdit = findViewById(R.id.atd_manage_shift_maintain_edtPreDateEnd);
        saveButton = findViewById(R.id.atd_manage_shift_maintain_btnSave);

        if (scheduleItem != null) {
            // 既有班表：群組與排班期間不可變更，只調整預排期間
            groupSn = scheduleItem.getGroup_sn();
            groupEdit.setText(scheduleItem.getGroup_name());
            startDateEdit.setText(scheduleItem.getSchedule_date_st());
            endDateEdit.setText(scheduleItem.getSchedule_date_end());
            prescheduleSwitch.setChecked("Y".equalsIgnoreCase(scheduleItem.getIs_preschedule()));
            preStartDateEdit.setText(scheduleItem.getPreschedule_date_st());
            preEndDateEdit.setText(scheduleItem.getPreschedule_date_end());
            // These fields are disabled and get no click listener, so in change mode only the
            // pre-schedule dates open dialogs.
            groupEdit.setEnabled(false);
            startDateEdit.setEnabled(false);
            endDateEdit.setEnabled(false);
        } else {
            groupEdit.setOnClickListener(clickListener);
            startDateEdit.setOnClickListener(clickListener);
            endDateEdit.setOnClickListener(clickListener);
        }
        preStartDateEdit.setOnClickListener(clickListener);
        preEndDateEdit.setOnClickListener(clickListener);
        // The switch only enables or disables the two pre-schedule date fields. Their text is
        // kept, and the add and update calls send blank dates while the switch is off.
        prescheduleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> showPrescheduleDates(isChecked));
        // Applies the starting state once, because setChecked above ran before the listener was
        // set.
        showPrescheduleDates(prescheduleSwitch.isChecked());
        saveButton.setOnClickListener(clickListener);
    }

    private void showPrescheduleDates(boolean isShow) {
        preStartDateEdit.setEnabled(isShow);
        preEndDateEdit.setEnabled(isShow);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A false result from isClickOverCheckTime ends the handling here, before the view id
            // is looked at.
            if (!isClickOverCheckTime(new Date().getTime(), v.getId(), MAX_CLICK_INTERVALS_SHORT)) {
                return;
            }
            int id = v.getId();
            // The head bar's back area leaves without a change, so the caller gets 0.
            if (id == R.id.include_head_bar_rlLeft) {
                goBack(false);
            } else if (id == R.id.atd_manage_shift_maintain_edtGroup) {
                showGroupList();
            } else if (id == R.id.atd_manage_shift_maintain_edtDateStart || id == R.id.atd_manage_shift_maintain_edtDateEnd
                    || id == R.id.atd_manage_shift_maintain_edtPreDateStart || id == R.id.atd_manage_shift_maintain_edtPreDateEnd) {
                showDateDialog((EditText) v);
            } else if (id == R.id.atd_manage_shift_maintain_btnSave) {
                save();
            }
        }
    };

    private void showGroupList() {
        // Returns while a dialog is showing, so taps cannot open a second dialog over it.
        if (activityDialog != null && activityDialog.isShowing()) {
            return;
        }
        List<ItemListData> items = new ArrayList<>();
        for (ItemAtdGroup group : groupList) {
            // 與班表清單相同，只有群組類型 2、3 可排班
            if (!isStringEqualsIgnoreCase(group.getGroup_type(), "2") && !isStringEqualsIgnoreCase(group.getGroup_type(), "3")) {
                continue;
            }
            ItemListData item = new ItemListData();
            item.setKey(group.getGroup_sn());
            item.setSubject(group.getGroup_name());
            item.setShowData(group.getGroup_name());
            // Marks the current group as selected; a group with a null key is never marked.
            item.setIsSelect(group.getGroup_sn() != null && group.getGroup_sn().equals(groupSn));
            items.add(item);
        }
        activityDialog = new DialogFactory().createListDialogGravity(context, getString(R.string.shift_lbl_group), items, groupSelectHandler, true, true, Gravity.START);
        activityDialog.show();
    }

    private void showDateDialog(EditText edit) {
        if (activityDialog != null && activityDialog.isShowing()) {
            return;
        }
        String date = edit.getText().toString();
        // An empty field opens the picker on today's date in yyyy-MM-dd form.
        if (isEmptyString(date)) {
            date = DateTimeUtility.formatDate(new Date(), "yyyy-MM-dd");
        }
        InfoDateTime infoDateTime = InfoDateTime.getInfoDateTime(date);
        // The field's view id goes along with the dialog, so the result handler can find which
        // field to fill.
        activityDialog = new DateTimeDialogHelper().createDateTimeDialog(context, infoDateTime,
                DateTimeDialogHelper.DTDShowType.eDate, dateSelectHandler, edit.getId());
        activityDialog.show();
    }

    @SuppressLint("HandlerLeak")
    private final Handler groupSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every result closes the keyboard and the dialog first, whatever msg.what is.
            hideSoftInputWindow();
            if (activityDialog != null) {
                activityDialog.dismiss();
            }
            // 2001 carries the chosen group, 2004 only closes the list.
            if (msg.what == 2001) {
                ItemListData item = ItemListData.convStringToItem(msg.getData().getString("data"));
                if (item != null) {
                    groupSn = item.getKey();
                    groupEdit.setText(item.getSubject());
                    // 依群組帶出下一個可排班期間
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoPeriod);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler dateSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            if (activityDialog != null) {
                activityDialog.dismiss();
            }
            // 3001 carries the chosen yyyy-MM-dd date for the field in BUNDLE_OBJECT.
            if (msg.what == 3001) {
                Bundle bundle = msg.getData();
                // findViewById returns null for an id not in this layout, and then nothing is
                // written.
                EditText edit = findViewById(bundle.getInt("BUNDLE_OBJECT"));
                if (edit != null) {
                    edit.setText(DateTimeUtility.formatDate(bundle.getString("data")));
                }
            }
        }
    };

    /**
     * Checks the dates (both ends present, start not after end, the pre-schedule period only when
     * switched on) and sends the add or the change.
     */
    private void save() {
        String msg = "";
        // Only add mode needs a group, since change mode keeps the group of scheduleItem.
        if (scheduleItem == null && isEmptyString(groupSn)) {
            msg = getString(R.string.err_msg_param_error);
        } else if (!checkPeriod(startDateEdit, endDateEdit)) {
            msg = getString(R.string.remind_date_start_after_end_date);
        } else if (prescheduleSwitch.isChecked() && !checkPeriod(preStartDateEdit, preEndDateEdit)) {
            msg = getString(R.string.remind_date_start_after_end_date);
        }
        if (!isEmptyString(msg)) {
            showToast(msg);
            return;
        }
        if (scheduleItem == null) {
            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_AddZallaVoPeriod);
        } else {
            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdAtdPreSchedulePeriod);
        }
    }

    private boolean checkPeriod(EditText startEdit, EditText endEdit) {
        String start = startEdit.getText().toString();
        String end = endEdit.getText().toString();
        if (isEmptyString(start) || isEmptyString(end)) {
            return false;
        }
        // Any compareDate result up to 0 passes, so a period whose ends compare as equal is
        // accepted.
        return DateTimeUtility.compareDate(start, end) <= 0;
    }

    private void callServerAPI(final AppApiUtility.AppAsyncTaskCode tc) {
        // Each call gets its own new thread. runApiCall blocks that thread on the request, and
        // procApiReturn then runs on the same thread and switches to the UI thread itself.
        new Thread() {
            public void run() {
                ItemAppStatus appStatus = runApiCall(tc);
                procApiReturn(tc, appStatus);
            }
        }.start();
    }

    /** Runs on the worker thread; the results that the page shows are kept in fields. */
    private ItemAppStatus runApiCall(AppApiUtility.AppAsyncTaskCode tc) {
        ItemAppStatus appStatus = new ItemAppStatus();
        switch (tc) {
            case tc_GetAtdGroupList: {
                // Set before the request, so that procApiReturn knows which call a "-2" reply
                // belongs to.
                nowAction = NowAction.getAtdGroupList;
                InfoGetAtdGroupList info = appAsyncCall.runGetAtdGroupList(tc, true);
                appStatus.setStatus(info.getStatus());
                appStatus.setMsg(info.getMsg());
                // The group list is replaced only on status "0" with data, and any other reply
                // keeps the previous list.
                if (isStringEqualsIgnoreCase(info.getStatus(), "0") && info.getData() != null) {
                    groupList = info.getData();
                }
            }
            break;
            case tc_GetZallaVoPeriod: {
                nowAction = NowAction.getZallaVoPeriod;
                InfoGetZallaVoPeriod info = appAsyncCall.runGetZallaVoPeriod(tc, groupSn, true);
                appStatus.setStatus(info.getStatus());
                appStatus.setMsg(info.getMsg());
                // Only the first period in the reply is used. The date fields are written on the
                // UI thread because this code runs on the worker thread, and an empty or failed
                // reply leaves them unchanged.
                if (isStringEqualsIgnoreCase(info.getStatus(), "0") && info.getData() != null && !info.getData().isEmpty()) {
                    ItemZallaVoPeriod period = info.getData().get(0);
                    runOnUiThread(() -> {
                        startDateEdit.setText(period.getDate_start());
                        endDateEdit.setText(period.getDate_end());
                    });
                }
            }
            break;
            case tc_AddZallaVoPeriod: {
                nowAction = NowAction.addZallaVoPeriod;
                ParamAddZallaVoPeriod param = new ParamAddZallaVoPeriod();
                param.setGroup_sn(groupSn);
                param.setSchedule_date_st(startDateEdit.getText().toString());
                param.setSchedule_date_end(endDateEdit.getText().toString());
                // fillPreschedule adds the switch state and the pre-schedule dates the same way
                // the change case does.
                fillPreschedule(param);
                InfoAddZallaVoPeriod info = appAsyncCall.runAddZallaVoPeriod(tc, param, true);
                appStatus.setStatus(info.getStatus());
                appStatus.setMsg(info.getMsg());
            }
            break;
            case tc_UpdAtdPreSchedulePeriod: {
                nowAction = NowAction.updPreSchedulePeriod;
                ParamUpdAtdPreSchedulePeriod param = new ParamUpdAtdPreSchedulePeriod();
                // scheduleItem is set whenever this call runs, because save sends the change only
                // in change mode and asyncHandler repeats only a call that was already made.
                param.setSchedule_sn(scheduleItem.getSchedule_sn());
                boolean isPreschedule = prescheduleSwitch.isChecked();
                // With the switch off, "N" is sent with both dates blank, whatever the date fields
                // still show.
                param.setIs_preschedule(isPreschedule ? "Y" : "N");
                param.setPreschedule_date_st(isPreschedule ? preStartDateEdit.getText().toString() : "");
                param.setPreschedule_date_end(isPreschedule ? preEndDateEdit.getText().toString() : "");
                InfoUpdAtdPreSchedulePeriod info = appAsyncCall.runUpdAtdPreSchedulePeriod(tc, param, true);
                appStatus.setStatus(info.getStatus());
                appStatus.setMsg(info.getMsg());
            }
            break;
            default:
                break;
        }
        return appStatus;
    }

    private void fillPreschedule(ParamAddZallaVoPeriod param) {
        boolean isPreschedule = prescheduleSwitch.isChecked();
        param.setIs_preschedule(isPreschedule ? "Y" : "N");
        param.setPreschedule_date_st(isPreschedule ? preStartDateEdit.getText().toString() : "");
        param.setPreschedule_date_end(isPreschedule ? preEndDateEdit.getText().toString() : "");
    }

    private void procApiReturn(final AppApiUtility.AppAsyncTaskCode tc, final ItemAppStatus appStatus) {
        // The action is read and cleared first, and only a "-2" reply puts it back. After any
        // other reply asyncHandler finds none and repeats nothing.
        NowAction action = nowAction;
        nowAction = NowAction.none;
        // Status "0" after the group list or period call only closes the loading view, and the
        // page stays open.
        if (isStringEqualsIgnoreCase(appStatus.getStatus(), "0")) {
            runOnUiThread(() -> {
                closeLoading();
                // 新增或變更成功後回到班表清單並重新查詢
                if (tc == AppApiUtility.AppAsyncTaskCode.tc_AddZallaVoPeriod || tc == AppApiUtility.AppAsyncTaskCode.tc_UpdAtdPreSchedulePeriod) {
                    showToast(getString(R.string.update_success));
                    goBack(true);
                }
            });
        } else if (isStringEqualsIgnoreCase(appStatus.getStatus(), "-2")) {
            // Runs on the worker thread, and no loading view is closed on this path.
            nowAction = action;
            reLoginBack(context, asyncHandler);
        } else {
            runOnUiThread(() -> {
                closeLoading();
                // An empty server message falls back to the error text of the task that failed.
                String msg = isEmptyString(appStatus.getMsg()) ? getString(tc.getErrMsg()) : appStatus.getMsg();
                alertHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle), msg, false, AlertDialogHelper.MessageType.alert);
            });
        }
    }

    /** Re-login result; a good login repeats the call that needed it. */
    @SuppressLint("HandlerLeak")
    private final Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the re-login result 10002 is handled, and all other messages are ignored.
            if (msg.what != 10002) {
                return;
            }
            Bundle data = msg.getData();
            // A failed re-login call goes straight to the login page, with the default login error
            // when no message came.
            if (!data.getBoolean("AsyncStatus")) {
                String failMsg = data.getString("AsyncErrMsg");
                startLogin(context, isEmptyString(failMsg) ? getString(R.string.err_LOGIN_default) : failMsg, false, data.getString("AsyncData"));
                return;
            }
            String errMsg = data.getString("AsyncErrMsg");
            String asyncData = data.getString("AsyncData");
            boolean isOtherLogin = false;
            InfoLoginApp login = InfoLoginApp.convStringToItem(asyncData);
            // Status "0" stores the login and keeps errMsg from AsyncErrMsg. Any other status
            // replaces errMsg with the server's message, and "-2" marks a login from elsewhere.
            if (login != null) {
                if (login.getStatus().equalsIgnoreCase("0")) {
                    setLogin_SuccParam(login);
                    setCanAttachFileFlag(login.getCan_attach_file());
                    setIsLoginSucc(true);
                } else {
                    isOtherLogin = login.getStatus().equalsIgnoreCase("-2");
                    errMsg = login.getMsg();
                }
            } else if (isEmptyString(errMsg)) {
                // A reply that cannot be read gets the default login error when AsyncErrMsg was
                // empty, so it ends in startLogin.
                errMsg = getString(R.string.err_LOGIN_default);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isOtherLogin=" + isOtherLogin);
            // A non-empty message sends the user to the login page, and nothing is repeated.
            if (!isEmptyString(errMsg)) {
                startLogin(context, errMsg, isOtherLogin, asyncData);
                return;
            }
            setIsRunReLogin(false);
            // Repeats the call that procApiReturn kept; none repeats nothing.
            switch (nowAction) {
                case getAtdGroupList:
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetAtdGroupList);
                    break;
                case getZallaVoPeriod:
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoPeriod);
                    break;
                case addZallaVoPeriod:
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_AddZallaVoPeriod);
                    break;
                case updPreSchedulePeriod:
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdAtdPreSchedulePeriod);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets 1600 after a saved add or change and 0 otherwise, with an empty Intent in both cases,
     * then closes the page.
     */
    private void goBack(boolean isChanged) {
        hideSoftInputWindow();
        // 1600 tells the schedule list to reload.
        setResult(isChanged ? 1600 : 0, new Intent());
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        // Back goes through goBack(false), so the caller gets result 0.
        goBack(false);
        return true;
    }
}
