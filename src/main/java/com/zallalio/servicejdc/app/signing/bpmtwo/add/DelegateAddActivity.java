/*
 * Adds a delegation in two server steps. On creation it fetches the selectable users, the forms
 * and the existing delegations, and shows them for choosing a delegate user, a date range and
 * either all forms or a checked subset. On confirm it validates the input and submits it. Each
 * network result arrives on asyncHandler by message code. apiStatus records which request is in
 * flight, so that when a reply has status "-2" and the re-login succeeds, handleLoginResult can
 * repeat that request, using pendingParam for a submit. Checked forms live in selectedFormIds and
 * are mirrored into the checked flags of formItems, which FormSelectAdapter displays and filters.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.add;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoAddDelegateSet;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoGetInfoForAddDelegate;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemAddDelegateForm;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemAddDelegateUser;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemExistDelegate;
import com.zallalio.servicejdc.app.info.param.bpmtwo.ParamAddDelegateSet;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.edittext.ClearableEditTextHelper;

import app.dialog.ListDialogFactory;
import app.dialog.SearchViewStyler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 新增代理：先呼叫 GetInfoForAddDelegate 取得可選表單/人員/歷史指定；再呼叫 AddDelegateSet 送出。
 */
public class DelegateAddActivity extends AppBaseActivity {

    /**
     * Tracks the outstanding request. Each request method sets it before executing, and a "-2"
     * reply sets it again, so the login handler knows which call to replay.
     */
    private enum NowApiStatus {
        None,
        GetInfoForAddDelegateTask,
        AddDelegateSetTask
    }

    private static final String logTag = "DelegateAddActivity";

    private Context context;
    private AlertDialogHelper alertDialogHelper;
    private AppAsyncTask asyncTask;

    private EditText userEditText;
    private EditText startDateEditText;
    private EditText endDateEditText;
    private SwitchCompat allFormsSwitch;
    private TextView selectedCountView;
    private SearchView formSearchView;
    private SwitchCompat proxyEnableSwitch;
    private LinearLayout formsSectionLayout;
    private RecyclerView formListView;
    private Button cancelButton;
    private Button confirmButton;
    private Dialog userDialog;
    private Dialog dateDialog;

    private FormSelectAdapter formAdapter;
    /**
     * Row models handed to the adapter. updateFormList rebuilds them from forms, and
     * setAllFormsMode clears their checked flags.
     */
    private final List<FormSelectAdapter.FormItem> formItems = new ArrayList<>();
    /**
     * The trimmed search query. Null queries are stored as an empty string, so this is never null.
     */
    private String searchText = "";
    private boolean proxyEnabled = false;

    private NowApiStatus apiStatus = NowApiStatus.None;
    private final List<ItemAddDelegateUser> users = new ArrayList<>();
    private final List<ItemAddDelegateForm> forms = new ArrayList<>();
    /**
     * Collects the user sn read from each existing delegation record. It is cleared and refilled
     * on every successful info response.
     */
    private final Set<String> delegateUserSns = new HashSet<>();
    private final List<ItemExistDelegate> existingDelegates = new ArrayList<>();

    /**
     * An empty value means no user has been chosen yet, and confirmDelegate refuses to submit in
     * that state.
     */
    private String selectedUserSn = "";
    private String selectedUserName = "";
    /**
     * Holds the dates exactly as the date dialog delivered them. Clearing a date field resets the
     * matching value to an empty string.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Form ids are kept as strings, so adding the same form twice has no effect. updateFormList
     * drops ids that the server no longer returns.
     */
    private final Set<String> selectedFormIds = new HashSet<>();
    /** 已送出過的 add set 參數（登入後自動重送用）。 */
    private String pendingParam = "";

    /**
     * Routes async results by message code: 10002 goes to the login handler, 17300 to the info
     * handler and 17400 to the submit handler. Each handled code clears the loading state
     * afterwards, and any other code returns false.
     */
    private final Handler asyncHandler = new Handler(message -> {
        Bundle bundle = message.getData();
        switch (message.what) {
            case 10002:
                handleLoginResult(bundle);
                clearAllLoading();
                return true;
            case 17300:
                handleInfoResult(bundle);
                clearAllLoading();
                return true;
            case 17400:
                handleAddDelegateResult(bundle);
                clearAllLoading();
                return true;
        }
        return false;
    });

    /**
     * Receives messages from the date dialog. For code 3001, the bundle carries the id of the view
     * that opened the picker, and that id decides whether the chosen date fills the start field or
     * the end field.
     */
    private final Handler dateHandler = new Handler(message -> {
        hideSoftInputWindow();
        Bundle bundle = message.getData();
        switch (message.what) {
            case 3001: {
                int viewId = bundle.getInt("BUNDLE_OBJECT");
                String date = bundle.getString("data");
                if (viewId == R.id.et_start_date) {
                    startDateEditText.setText(date);
                    startDate = date;
                } else if (viewId == R.id.et_end_date) {
                    endDateEditText.setText(date);
                    endDate = date;
                }
                // Setting the reference to null after dismissing lets showDatePickerDialog open a
                // fresh dialog next time.
                if (dateDialog != null) {
                    dateDialog.dismiss();
                    dateDialog = null;
                }
                // Each form's delegation status depends on the date range, so the list is
                // refreshed after either date changes.
                refreshDelegateStatus();
                break;
            }
            // Code 3002 only closes the dialog and leaves both dates unchanged.
            case 3002:
                if (dateDialog != null) {
                    dateDialog.dismiss();
                    dateDialog = null;
                }
                break;
        }
        return true;
    });

    /**
     * Only the left area of the head bar is handled, and it leaves without setting a result.
     */
    private final View.OnClickListener headBarClickListener = v -> {
        if (v.getId() == R.id.include_head_bar_rlLeft) {
            goBack(false);
        }
    };

    /**
     * initViews must run first because the following lines use its views. The switch listener is
     * attached inside initViews, and setChecked fires it only when the checked state actually
     * changes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_add);
        context = this;
        initHeadBar(headBarClickListener, R.string.delegate_add_title, true, false);

        alertDialogHelper = new AlertDialogHelper(this);
        asyncTask = new AppAsyncTask(this, asyncHandler);

        initViews();
        // The all-forms mode is on unless the caller passes false in this extra.
        boolean defaultAll = getIntent().getBooleanExtra("extra_default_all", true);
        allFormsSwitch.setChecked(defaultAll);
        // Called explicitly because setChecked does not notify the listener when the switch
        // already had the requested state.
        setAllFormsMode(defaultAll);
        // The dialog is created with the self type, and the result comes back on asyncHandler as
        // code 17300.
        requestInfoForAddDelegate();
        registerBackCallback();
    }

    /**
     * Back presses go through goBack(false), so leaving this way never returns a saved result.
     */
    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack(false);
            }
        });
    }

    private void initViews() {
        userEditText = findViewById(R.id.et_delegate_user);
        startDateEditText = findViewById(R.id.et_start_date);
        endDateEditText = findViewById(R.id.et_end_date);
        allFormsSwitch = findViewById(R.id.sw_all_forms);
        selectedCountView = findViewById(R.id.tv_selected_count);
        formSearchView = findViewById(R.id.sv_form_search);
        proxyEnableSwitch = findViewById(R.id.sw_proxy_enable);
        formsSectionLayout = findViewById(R.id.ll_forms_section);
        formListView = findViewById(R.id.rv_form_list);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        // The search view, proxy switch and list are null-checked before use. The user field, date
        // fields, all-forms switch and buttons are used without a check.
        if (formSearchView != null) {
            SearchViewStyler.styleSearchView(context, formSearchView);
            formSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    searchText = newText == null ? "" : newText.trim();
                    applyFormFilter();
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchText = query == null ? "" : query.trim();
                    applyFormFilter();
                    return true;
                }
            });
        }
        if (proxyEnableSwitch != null) {
            proxyEnableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Turning the proxy switch is remembered and re-applied through applyFormFilter.
                // In all-forms mode the filter ignores this value.
                proxyEnabled = isChecked;
                applyFormFilter();
            });
        }
        if (formListView != null) {
            formListView.setLayoutManager(new LinearLayoutManager(context));
            // Ticking a row adds its id to selectedFormIds and unticking removes it. The counter
            // is then refreshed.
            formAdapter = new FormSelectAdapter(context, (item, checked) -> {
                if (checked) selectedFormIds.add(item.formId);
                else selectedFormIds.remove(item.formId);
                updateSelectedCount();
            });
            formListView.setAdapter(formAdapter);
        }

        userEditText.setOnClickListener(v -> showUserPicker());
        startDateEditText.setOnClickListener(v -> pickDate(startDateEditText));
        endDateEditText.setOnClickListener(v -> pickDate(endDateEditText));
        // Clearing a date through the clear helper empties the stored date and recomputes the
        // delegation status, just as picking a date does.
        new ClearableEditTextHelper(startDateEditText, et -> {
            startDate = "";
            refreshDelegateStatus();
        });
        new ClearableEditTextHelper(endDateEditText, et -> {
            endDate = "";
            refreshDelegateStatus();
        });
        // The count is refreshed again after the mode change, even though setAllFormsMode already
        // updates it.
        allFormsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setAllFormsMode(isChecked);
            updateSelectedCount();
        });
        cancelButton.setOnClickListener(v -> goBack(false));
        confirmButton.setOnClickListener(v -> confirmDelegate());
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops: user, start
     * date, end date, start against today, start against end, form selection, then serialisation.
     * The start-against-end check rejects only a positive comparison result, so a comparison of
     * zero passes.
     */
    private void confirmDelegate() {
        if (TextUtils.isEmpty(selectedUserSn)) {
            showToast(getString(R.string.delegate_user_select_hint), Gravity.BOTTOM);
            return;
        }
        if (TextUtils.isEmpty(startDate)) {
            showToast(getString(R.string.delegate_start_date_required), Gravity.BOTTOM);
            return;
        }
        if (TextUtils.isEmpty(endDate)) {
            showToast(getString(R.string.delegate_end_date_required), Gravity.BOTTOM);
            return;
        }
        // 開始日不可早於今天；結束日不可早於開始日
        String today = DateTimeUtility.getTodayDate();
        if (DateTimeUtility.compareDate(startDate, today) < 0) {
            showToast(getString(R.string.delegate_start_date_before_today), Gravity.BOTTOM);
            return;
        }
        if (DateTimeUtility.compareDate(startDate, endDate) > 0) {
            showToast(getString(R.string.delegate_date_start_over_end), Gravity.BOTTOM);
            return;
        }
        // In all-forms mode the form-selection requirement is skipped, and no form ids are sent.
        boolean isAllForms = allFormsSwitch.isChecked();
        if (!isAllForms && selectedFormIds.isEmpty()) {
            showToast(getString(R.string.delegate_forms_required), Gravity.BOTTOM);
            return;
        }
        String param = buildDelegateParam(isAllForms);
        // An empty serialised parameter is reported as a parameter error, and nothing is sent.
        if (TextUtils.isEmpty(param)) {
            showToast(getString(R.string.err_msg_param_error), Gravity.BOTTOM);
            return;
        }
        pendingParam = param;
        submitDelegateSet(param);
    }

    /**
     * Builds the submit payload. In all-forms mode is_all_form is "Y" and form_id is empty.
     * Otherwise form_id joins the selected ids with commas: for example, the selection {"12","7"}
     * gives "12,7" or "7,12", because the order of a HashSet is unspecified.
     */
    private String buildDelegateParam(boolean isAllForms) {
        ParamAddDelegateSet param = new ParamAddDelegateSet();
        param.setUser_sn(selectedUserSn);
        param.setStart_date(startDate);
        param.setEnd_date(endDate);
        if (isAllForms) {
            param.setIs_all_form("Y");
            param.setForm_id("");
        } else {
            param.setIs_all_form("N");
            param.setForm_id(TextUtils.join(",", selectedFormIds));
        }
        return ParamAddDelegateSet.convItemToString(param);
    }

    /**
     * Lists every loaded user with the user sn as the key and the user name as both subject and
     * display text, with nothing preselected. If no users are loaded, only a toast is shown.
     */
    private void showUserPicker() {
        if (users.isEmpty()) {
            showToast(getString(R.string.no_data_found), Gravity.BOTTOM);
            return;
        }
        List<ItemListData> list = new ArrayList<>();
        for (ItemAddDelegateUser user : users) {
            ItemListData item = new ItemListData();
            item.setKey(String.valueOf(user.getUser_sn()));
            item.setSubject(user.getUser_name());
            item.setShowData(user.getUser_name());
            item.setIsSelect(false);
            list.add(item);
        }
        ListDialogFactory dialogFactory = new ListDialogFactory();
        // Code 2001 carries the chosen item serialised under "data", and its key and subject
        // become the selected sn and name. Code 2004 only closes the dialog. The handler returns
        // true for every code.
        userDialog = dialogFactory.createListDialog(context, getString(R.string.delegate_user_dialog_title), list, new Handler(message -> {
            switch (message.what) {
                case 2001:
                    ItemListData selected = ItemListData.convStringToItem(message.getData().getString("data"));
                    if (selected != null) {
                        selectedUserSn = selected.getKey();
                        selectedUserName = selected.getSubject();
                        userEditText.setText(selectedUserName);
                    }
                    dismissUserDialog();
                    return true;
                case 2004:
                    dismissUserDialog();
                    return true;
            }
            return true;
        }), true, true, 3);
        userDialog.show();
    }

    private void pickDate(EditText target) {
        showDatePickerDialog(target);
    }

    /**
     * Presets the roller from the field's current text. The view id is passed into the dialog so
     * the 3001 message can tell the start field from the end field. A new dialog opens only when
     * none is showing.
     */
    private void showDatePickerDialog(android.view.View view) {
        InfoDateTime info = new InfoDateTime();
        info = InfoDateTime.getInfoDateTime(((EditText) view).getText().toString());
        if (dateDialog == null || !dateDialog.isShowing()) {
            String errorMessage = "";
            try {
                DateTimeDialogHelper helper = new DateTimeDialogHelper();
                // The picker accepts dates from 90 days before today up to 2099-12-31.
                // confirmDelegate still rejects a start date earlier than today.
                Date minDate = DateTimeUtility.parseDate(DateTimeUtility.getDateAddDays(-90), "yyyy-MM-dd");
                Date maxDate = DateTimeUtility.parseDate("2099-12-31", "yyyy-MM-dd");
                dateDialog = helper.createRollDialog(context, info, dateHandler, view.getId(), minDate, maxDate);
                dateDialog.show();
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
            } finally {
                if (!TextUtils.isEmpty(errorMessage)) {
                    showToast(errorMessage, Gravity.BOTTOM);
                }
            }
        }
    }

    /**
     * Passes the existing delegations and the current date range to the adapter, then re-filters
     * the list and recounts. It does nothing until the adapter exists.
     */
    private void refreshDelegateStatus() {
        if (formAdapter == null) return;
        formAdapter.updateDelegateStatus(existingDelegates, startDate, endDate);
        applyFormFilter(); // re-filter after state change
        updateSelectedCount();
    }

    /**
     * In all-forms mode the search text and proxy filter are cleared, and the list section is
     * hidden anyway. Otherwise the current query and the proxy switch state are applied together.
     */
    private void applyFormFilter() {
        if (formAdapter == null) return;
        boolean isAllFormsMode = allFormsSwitch != null && allFormsSwitch.isChecked();
        if (isAllFormsMode) {
            // All forms mode: no search or proxy filter
            formAdapter.setFilter("", false);
        } else {
            formAdapter.setFilter(searchText, proxyEnabled);
        }
    }

    /**
     * apiStatus is set before executing so that a "-2" reply can be replayed. The request carries
     * a single empty-string argument.
     */
    private void requestInfoForAddDelegate() {
        apiStatus = NowApiStatus.GetInfoForAddDelegateTask;
        asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self,
                AppApiUtility.AppAsyncTaskCode.tc_GetInfoForAddDelegate).execute(new String[]{""});
    }

    /**
     * The payload is the serialised ParamAddDelegateSet, and the result arrives on asyncHandler as
     * code 17400.
     */
    private void submitDelegateSet(String param) {
        apiStatus = NowApiStatus.AddDelegateSetTask;
        asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self,
                AppApiUtility.AppAsyncTaskCode.tc_AddDelegateSet).execute(new String[]{param});
    }

    /**
     * A reply counts as usable only when the status flag is true, the data is non-empty and the
     * error text is empty. With status "0", all four lists are replaced. With "-2", a re-login
     * starts. Any other status shows the server message, or the task's default message when the
     * server message is empty.
     */
    private void handleInfoResult(Bundle bundle) {
        apiStatus = NowApiStatus.None;
        boolean asyncStatus = bundle.getBoolean("AsyncStatus");
        String asyncData = bundle.getString("AsyncData");
        String asyncErrMsg = bundle.getString("AsyncErrMsg");
        String errMsg = "";
        AppApiUtility.AppAsyncTaskCode taskCode = AppApiUtility.AppAsyncTaskCode.tc_GetInfoForAddDelegate;
        if (asyncStatus && !TextUtils.isEmpty(asyncData) && isEmptyString(asyncErrMsg)) {
            InfoGetInfoForAddDelegate info = InfoGetInfoForAddDelegate.convStringToItem(asyncData);
            if (info != null) {
                if (isStringEqualsIgnoreCase(info.getStatus(), "0")) {
                    // All lists are cleared before filling, so a repeated load, such as the replay
                    // after a re-login, does not duplicate entries.
                    users.clear();
                    forms.clear();
                    delegateUserSns.clear();
                    existingDelegates.clear();

                    if (info.getUsers() != null) {
                        users.addAll(info.getUsers());
                    }
                    if (info.getForms() != null) {
                        forms.addAll(info.getForms());
                    }
                    if (info.getDelegates() != null) {
                        for (ItemExistDelegate delegate : info.getDelegates()) {
                            if (delegate == null) continue;
                            existingDelegates.add(delegate);
                            // The record's user sn is looked up by trying these getter names and
                            // then these field names in order. The first non-empty value wins.
                            String delegateUserSn = readFirstValue(
                                    delegate,
                                    "getDelegate_user_sn", "getDelegateUserSn", "getUser_sn", "getUserSn",
                                    "delegate_user_sn", "delegateUserSn", "user_sn", "userSn");
                            if (!TextUtils.isEmpty(delegateUserSn)) {
                                delegateUserSns.add(delegateUserSn);
                            }
                        }
                    }
                    // The adapter receives the users before the rows and the delegation status are
                    // rebuilt.
                    if (formAdapter != null) {
                        formAdapter.setUsers(users);
                    }
                    // The rows are rebuilt first, so that the delegation status, count and filter
                    // that follow act on the current forms.
                    updateFormList();
                    refreshDelegateStatus();
                    updateSelectedCount();
                    applyFormFilter();
                    errMsg = "";
                } else if (isStringEqualsIgnoreCase(info.getStatus(), "-2")) {
                    // apiStatus is restored after being reset at the top of this method, so that a
                    // successful login replays the info request.
                    apiStatus = NowApiStatus.GetInfoForAddDelegateTask;
                    reLoginBack(context, asyncHandler);
                } else {
                    errMsg = isEmptyString(info.getMsg()) ? getResources().getString(taskCode.getErrMsg()) : info.getMsg();
                }
            } else {
                errMsg = getResources().getString(taskCode.getErrMsg());
            }
        } else {
            errMsg = isEmptyString(asyncErrMsg) ? getResources().getString(taskCode.getErrMsg()) : asyncErrMsg;
        }
        if (!isEmptyString(errMsg)) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, true, com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType.alert);
        }
    }

    /**
     * On status "0", it clears pendingParam, shows a success toast and finishes with the chosen
     * user as the result. With "-2", pendingParam is kept for the replay after login.
     */
    private void handleAddDelegateResult(Bundle bundle) {
        apiStatus = NowApiStatus.None;
        boolean asyncStatus = bundle.getBoolean("AsyncStatus");
        String asyncData = bundle.getString("AsyncData");
        String asyncErrMsg = bundle.getString("AsyncErrMsg");
        String errMsg = "";
        AppApiUtility.AppAsyncTaskCode taskCode = AppApiUtility.AppAsyncTaskCode.tc_AddDelegateSet;
        if (asyncStatus && !TextUtils.isEmpty(asyncData) && isEmptyString(asyncErrMsg)) {
            InfoAddDelegateSet info = InfoAddDelegateSet.convStringToItem(asyncData);
            if (info != null) {
                if (isStringEqualsIgnoreCase(info.getStatus(), "0")) {
                    pendingParam = "";
                    showToast(getString(R.string.dlg_msgUpload_success), Gravity.BOTTOM);
                    goBack(true);
                } else if (isStringEqualsIgnoreCase(info.getStatus(), "-2")) {
                    apiStatus = NowApiStatus.AddDelegateSetTask;
                    reLoginBack(context, asyncHandler);
                } else {
                    errMsg = isEmptyString(info.getMsg()) ? getResources().getString(taskCode.getErrMsg()) : info.getMsg();
                }
            } else {
                errMsg = getResources().getString(taskCode.getErrMsg());
            }
        } else {
            errMsg = isEmptyString(asyncErrMsg) ? getResources().getString(taskCode.getErrMsg()) : asyncErrMsg;
        }
        if (!isEmptyString(errMsg)) {
            // Any reported error discards the pending payload, so a later login will not resend
            // it.
            pendingParam = "";
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType.alert);
        }
    }

    /**
     * Handles the reply to a re-login. After a successful login, it stores the login data and then
     * replays the request recorded in apiStatus. apiStatus is reset before each replay because the
     * replayed method sets it again.
     */
    private void handleLoginResult(Bundle bundle) {
        boolean asyncStatus = bundle.getBoolean("AsyncStatus");
        String asyncErrMsg = bundle.getString("AsyncErrMsg");
        String asyncData = bundle.getString("AsyncData");
        String errMsg = "";
        boolean isReLogin = false;
        AppApiUtility.AppAsyncTaskCode taskCode = AppApiUtility.AppAsyncTaskCode.tc_LoginTask;
        setIsRunReLogin(false);
        if (asyncStatus && !TextUtils.isEmpty(asyncData) && isEmptyString(asyncErrMsg)) {
            InfoLoginApp info = InfoLoginApp.convStringToItem(asyncData);
            if (info != null) {
                if (isStringEqualsIgnoreCase(info.getStatus(), "0")) {
                    setLogin_SuccParam(info);
                    setCanAttachFileFlag(info.getCan_attach_file());
                    setIsLoginSucc(true);
                    switch (apiStatus) {
                        case GetInfoForAddDelegateTask:
                            apiStatus = NowApiStatus.None;
                            requestInfoForAddDelegate();
                            break;
                        case AddDelegateSetTask:
                            apiStatus = NowApiStatus.None;
                            submitDelegateSet(pendingParam);
                            break;
                        default:
                            apiStatus = NowApiStatus.None;
                            break;
                    }
                } else {
                    // A failed login is passed to startLogin, flagged as a re-login only when the
                    // status is "-2". A message that is blank after trimming does not start it.
                    isReLogin = isStringEqualsIgnoreCase(info.getStatus(), "-2");
                    errMsg = isEmptyString(info.getMsg()) ? getResources().getString(taskCode.getErrMsg()) : info.getMsg();
                }
            } else {
                errMsg = getResources().getString(taskCode.getErrMsg());
            }
        } else {
            errMsg = isEmptyString(asyncErrMsg) ? getResources().getString(taskCode.getErrMsg()) : asyncErrMsg;
        }
        if (!isEmptyTrimString(errMsg)) {
            startLogin(context, errMsg, isReLogin, asyncData);
        }
    }

    /**
     * Turning all-forms mode on hides the form section and clears every selection and row check
     * mark, so switching it off later starts with nothing selected. Turning it off only shows the
     * section.
     */
    private void setAllFormsMode(boolean isAllForms) {
        if (isAllForms) {
            if (formsSectionLayout != null) formsSectionLayout.setVisibility(View.GONE);
            selectedFormIds.clear();
            for (FormSelectAdapter.FormItem item : formItems) item.checked = false;
        } else {
            if (formsSectionLayout != null) formsSectionLayout.setVisibility(View.VISIBLE);
        }
        updateSelectedCount();
        applyFormFilter();
    }

    /**
     * In all-forms mode the counter is made INVISIBLE rather than GONE, so it keeps its space in
     * the layout. Otherwise it shows the size of selectedFormIds.
     */
    private void updateSelectedCount() {
        if (selectedCountView == null) return;
        boolean isAllFormsMode = allFormsSwitch != null && allFormsSwitch.isChecked();
        if (isAllFormsMode) {
            selectedCountView.setVisibility(View.INVISIBLE);
        } else {
            selectedCountView.setVisibility(View.VISIBLE);
            selectedCountView.setText(getString(R.string.delegate_selected_count_fmt, selectedFormIds.size()));
        }
    }

    /**
     * Rebuilds the rows from the loaded forms, skipping null entries. A row stays checked if its
     * id was already selected, and selected ids missing from the new list are dropped. For
     * example, the selection {"3","9"} with server forms 3 and 5 becomes {"3"}, and only row 3 is
     * checked.
     */
    private void updateFormList() {
        formItems.clear();
        Set<String> valid = new HashSet<>();
        for (ItemAddDelegateForm item : forms) {
            if (item == null) continue;
            String formId = String.valueOf(item.getForm_id());
            String formName = item.getForm_name();
            valid.add(formId);
            FormSelectAdapter.FormItem row = new FormSelectAdapter.FormItem(formId, formName);
            row.checked = selectedFormIds.contains(formId);
            formItems.add(row);
        }
        selectedFormIds.retainAll(valid);
        if (formAdapter != null) {
            formAdapter.submitList(formItems);
        }
    }

    /**
     * For each non-empty name, it first tries a public no-argument method of that name and then a
     * field declared directly on the object's runtime class, reading it with setAccessible. A
     * value whose string form is empty or "null" in any case is skipped, and errors are ignored.
     * It returns "" when no name yields text, or when the source or names are null.
     */
    private String readFirstValue(Object source, String... names) {
        if (source == null || names == null) return "";
        for (String name : names) {
            if (TextUtils.isEmpty(name)) continue;
            try {
                java.lang.reflect.Method m = source.getClass().getMethod(name);
                Object value = m.invoke(source);
                if (value != null) {
                    String text = String.valueOf(value);
                    if (!TextUtils.isEmpty(text) && !"null".equalsIgnoreCase(text)) return text;
                }
            } catch (Exception ignore) {
            }
            try {
                Field f = source.getClass().getDeclaredField(name);
                f.setAccessible(true);
                Object value = f.get(source);
                if (value != null) {
                    String text = String.valueOf(value);
                    if (!TextUtils.isEmpty(text) && !"null".equalsIgnoreCase(text)) return text;
                }
            } catch (Exception ignore) {
            }
        }
        return "";
    }

    /**
     * Clearing the reference after dismissing keeps later dismiss calls from acting on a closed
     * dialog.
     */
    private void dismissUserDialog() {
        if (userDialog != null) {
            userDialog.dismiss();
            userDialog = null;
        }
    }

    /**
     * 儲存成功時，把新增的 user_sn / user_name 帶回上一頁。
     */
    private void goBack(boolean saved) {
        // Without a save, no result is set, so the caller receives the default cancelled result.
        if (saved) {
            Intent back = new Intent();
            back.putExtra("extra_result_added_user_sn", selectedUserSn);
            back.putExtra("extra_result_added_user_name", selectedUserName);
            setResult(Activity.RESULT_OK, back);
        }
        finish();
    }

    /**
     * Logs the request and result codes. When the login screen returns ACT_LOGIN_SUCC with the
     * user-change flag set to true, the flag is forwarded through the base class's goBack together
     * with sNowNodeCode. The super call runs in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.resultCode", String.valueOf(resultCode));
        if (resultCode == AppConfig.ACT_LOGIN_SUCC) {
            boolean userChange = false;
            if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                userChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            }
            if (userChange) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("BUNDLE_IS_USER_CHANGE", userChange);
                intent.putExtras(bundle);
                goBack(context, intent, sNowNodeCode, 996);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
