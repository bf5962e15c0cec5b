/*
 * Shows the delegate settings the signed-in user has created, and lets them filter, inspect,
 * delete and add entries. Each server request goes through AppAsyncTask, and every result comes
 * back to asyncHandler, which passes it by message code to one of the handle methods and then
 * clears loading. Before each request, pendingAction records what was sent. If the server answers
 * with status "-2", that action is kept, the user is logged in again, and handleLoginResult
 * replays it. Filters live in startDate, endDate, agentFilter and formFilter; buildQueryParam
 * reads them for every list load. resultChanged becomes true after a successful add or delete, and
 * goBack then reports ACT_DATA_CHANGE.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.delegate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoGetDelegaterList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoDelDelegateSet;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoGetDelegateSetList;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoGetFlowFormList;
import com.zallalio.servicejdc.app.info.item.ItemGsonDuringDay;
import com.zallalio.servicejdc.app.info.item.ItemJDC_user;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemDelegateForm;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemDelegateSet;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemFlowForm;
import com.zallalio.servicejdc.app.info.param.bpmtwo.ParamGetDelegateSetList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.signing.bpmtwo.add.DelegateAddActivity;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.daterange.DateRangePreset;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableView;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;

import com.zallalio.servicejdc.swipemenulistview.TitleMenuCreator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import com.zallalio.servicejdc.app.signing.bpmtwo.delegate.DelegateSetAdapter;

import app.dialog.ListDialogFactory;

// 代理設定主頁：管理我設定過的代理人與交辦表單。
public class DelegateSettingActivity extends AppBaseActivity {
    /**
     * Names the request that is in flight or waiting to be replayed after re-login;
     * handleLoginResult switches on it, and emNone means nothing is replayed.
     */
    public enum ProcessAction {
        emNone,
        emMyDelegateSetList,
        emDelDelegateSet,
        emGetFlowFormList,
        emGetDelegaterList;
    }

    private static final String logTag = "DelegateSettingActivity";

    private Context context;
    /**
     * The refresh listener posts its work through this main-looper handler, so the list reload and
     * the panel check run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    //region ____view____項目_____
    private RefreshableView refreshView;
    private SwipeMenuListView listView;
    private DelegateSetAdapter adapter;
    private View addButton;
    private View queryWindow;
    private DelegateQueryPanel queryPanel;
    private Dialog activeDialog;
    //endregion ____view____項目_____

    //region ____api__串接____
    private AlertDialogHelper alertHelper;
    /**
     * Receives every AppAsyncTask result; initAsyncHandler must create it before onCreate builds
     * asyncTask, because the task object is given this handler.
     */
    private Handler asyncHandler;
    private AppAsyncTask asyncTask;
    /**
     * Each load method overwrites this with the task it starts, so it only ever refers to the
     * latest request.
     */
    private AppAsyncTask.ProcFlowFormDataTask currentTask;
    //endregion ____api__串接____

    //region ____資料____
    private final List formList = new ArrayList();
    /**
     * Set when the user opened the form picker before the forms were loaded, so
     * handleGetFlowFormList opens the picker once the list arrives.
     */
    private boolean pendingFormLoad = false;
    /**
     * The same list instance is given to the adapter, so it is cleared and refilled in place
     * rather than replaced; row positions from the list view index straight into it.
     */
    private final List delegateSetList = new ArrayList();
    private ProcessAction pendingAction = ProcessAction.emNone;
    /**
     * delegate_sn of the row being deleted; it is kept until success or cancel so a delete can be
     * replayed with it after re-login.
     */
    private String selectedSn = "";
    /**
     * Comma-joined user_sn keys from the agent picker, for example "12,34"; empty means no agent
     * filter is sent.
     */
    private String agentFilter = "";
    /**
     * Comma-joined form_id keys from the form picker; empty means no form filter is sent.
     */
    private String formFilter = "";
    /**
     * The query start date, which defaults to today and is required by onQuery; an empty endDate
     * is left out of the query.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Whichever multi-select dialog is open, agent or form; both pickers store their dialog here
     * and close it through dismissSelectDialog.
     */
    private Dialog selectDialog;
    private final List delegaterList = new ArrayList();
    /**
     * Set when the agent picker had no cached list and started a fetch, so the picker opens when
     * the fetch succeeds with data.
     */
    private boolean pendingDelegaterLoad = false;
    /**
     * Becomes true after a successful add or delete, and tells goBack to report a data change to
     * the caller.
     */
    private boolean resultChanged = false;
    //endregion ____資料____

    //region ____handler_or_launcher____
    private Handler dialogHandler = new Handler(msg -> {
        hideSoftInputWindow();
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case 3001:
                int buttonId = bundle.getInt("BUNDLE_OBJECT");
                String value = bundle.getString("data");
                if (queryPanel != null) {
                    queryPanel.setDateById(buttonId, value);
                }
                if (activeDialog != null) {
                    activeDialog.dismiss();
                    activeDialog = null;
                }
                break;
            case 3002:
                if (activeDialog != null) {
                    activeDialog.dismiss();
                    activeDialog = null;
                }
                break;
        }
        return true;
    });

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started. Only RESULT_OK from the add page counts as a
     * change; it marks the result and reloads the list with the current filters.
     */
    private ActivityResultLauncher<Intent> addLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mAddDelegateResult.onActivityResult");
                int resultCode = result.getResultCode();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mAddDelegateResult.resultCode=" + resultCode);
                if (resultCode == RESULT_OK) {
                    resultChanged = true;
                    loadDelegateSets(buildQueryParam());
                }
            });
    //endregion ____handler_or_launcher____

    //region ____listener____
    private final View.OnClickListener clickListener = v -> {
        // Shared by the head bar and the add button: left goes back, right toggles the filter
        // panel, and the add icon opens the add page.
        int viewId = v.getId();
        if (viewId == R.id.include_head_bar_rlLeft) {
            goBack();
        } else if (viewId == R.id.include_head_bar_rlRight) {
            toggleQueryPanel();
        } else if (viewId == R.id.delegate_ivAdd) {
            openAddDelegate();
        }
    }; // <==== View.OnClickListener 區
    //endregion ____listener____

    //region ____override____
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = DelegateSettingActivity.this;
        setContentView(R.layout.activity_delegate_setting);
        initHeadBar(clickListener, R.string.sign_list_more_set_delegate, true, true);
        // The right head icon acts as the filter toggle, because clickListener maps rlRight to
        // toggleQueryPanel.
        ivHeadRight.setImageResource(R.drawable.filter_noback);
        ivHeadRight.setVisibility(View.VISIBLE);

        // The order here matters. The async handler must exist before AppAsyncTask, findViews must
        // run before setupQueryPanel because the panel takes listView, and default dates are set
        // after the panel exists so it can show them. The first load comes last, once startDate is
        // today.
        initAsyncHandler();
        alertHelper = new AlertDialogHelper(DelegateSettingActivity.this);
        asyncTask = new AppAsyncTask(context, asyncHandler);

        findViews();
        setupQueryPanel();
        setupListView();
        registerBackCallback();
        initDefaultDates();
        loadDelegateSets(buildQueryParam());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // Only result code 996 with a true BUNDLE_IS_USER_CHANGE extra is acted on. The same flag
        // is sent upward with code 996 and the page closes; super still runs for every result.
        if (996 == resultCode) {
            boolean bTheUserIsChanged = false;
            // region____提取資料____
            if (null != data) {
                if (data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    bTheUserIsChanged = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }
            }// <========提取資料。
            // endregion____提取資料____

            if (bTheUserIsChanged) {
                Intent intentMain = new Intent();
                // Bundle 給呼叫者。
                Bundle bundle = new Bundle();
                bundle.putBoolean("BUNDLE_IS_USER_CHANGE", bTheUserIsChanged);
                intentMain.putExtras(bundle);
                goBack(context, intentMain, sNowNodeCode, 996);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //endregion ____override____

    //region ____function____
    // 組代理設定查詢參數，統一由搜尋區與下拉更新共用。
    private String buildQueryParam() {
        ParamGetDelegateSetList param = new ParamGetDelegateSetList();
        if (!TextUtils.isEmpty(agentFilter)) {
            param.setUser_sn(agentFilter);
        }
        param.setStart_date(startDate);
        if (!TextUtils.isEmpty(endDate)) {
            param.setEnd_date(endDate);
        }
        if (!TextUtils.isEmpty(formFilter)) {
            param.setForm_id(formFilter);
        }
        param.setIsEnable("Y");
        return ParamGetDelegateSetList.convItemToString(param);
    }

    // 初始化起始日期與查詢面板預設值。
    private void initDefaultDates() {
        // An empty endDate leaves the range open-ended, because buildQueryParam skips an empty end
        // date.
        startDate = DateTimeUtility.getTodayString();
        endDate = "";
        if (queryPanel != null) {
            queryPanel.setDateRange(startDate, endDate);
        }
    }

    // 建立處理非同步 API 回應的 Handler。
    private void initAsyncHandler() {
        // Dispatches each task result by message code to its handler. clearAllLoading runs after
        // every message, known code or not.
        asyncHandler = new Handler(msg -> {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 10002:
                    handleLoginResult(data);
                    break;

                case 11012:
                    handleGetDelegaterList(data);
                    break;

                case 17200:
                    handleGetMyDelegateSetList(data);
                    break;

                case 17500:
                    handleDelDelegateSet(data);
                    break;

                case 17600:
                    handleGetFlowFormList(data);
                    break;

                default:
                    break;
            }

            // This runs after the handler, so it also runs when that handler has just started a
            // follow-up request such as the reload after a delete.
            clearAllLoading();
            return true;
        }); // <====== asyncHandler 區
    }

    // 綁定代理列表與滑動刪除功能。
    private void setupListView() {
        // The adapter shares delegateSetList, so the notifyDataSetChanged calls in the list
        // handlers are enough to redraw it.
        adapter = new DelegateSetAdapter(this, delegateSetList);
        listView.setAdapter(adapter);

        listView.setMenuCreator(new TitleMenuCreator(this, R.string.sign_detail_btn_delete));

        // The swipe menu's only item is delete; its position indexes delegateSetList directly, and
        // the row goes to confirmation instead of being deleted at once.
        listView.setOnMenuItemClickListener((position, menu, index) -> {
            confirmDelete((ItemDelegateSet) delegateSetList.get(position));
            return true;
        });

        listView.setOnItemClickListener((parent, view, position, id) -> showDetail((ItemDelegateSet) delegateSetList.get(position)));

        // Pull-to-refresh is turned off while a row is being swiped and turned back on when the
        // swipe ends, so the two gestures do not act together.
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                if (refreshView != null) {
                    refreshView.setEnabled(false);
                }
            }

            @Override
            public void onSwipeEnd(int position) {
                if (refreshView != null) {
                    refreshView.setEnabled(true);
                }
            }
        });
    }

    // 啟用刷新並重新查詢代理列表。
    private void setupRefresh() {
        // Only called when the list's parent is a RefreshableView; otherwise refreshView stays
        // null and every refresh helper does nothing.
        if (refreshView == null) {
            return;
        }

        // While the filter panel is open, a pull ends at once without querying; otherwise the list
        // reloads with the filters as they are now.
        refreshView.setOnRefreshListener(() -> mainHandler.post(() -> {
            if (queryPanel != null && queryPanel.isPanelVisible()) {
                stopRefresh();
                return;
            }
            loadDelegateSets(buildQueryParam());
        }), 260126);
        // This runs from findViews before queryPanel is created, so here the panel counts as
        // hidden and refresh starts enabled.
        updateRefreshEnabled();
    }

    // 設定查詢面板互動與參數回填。
    private void setupQueryPanel() {
        // The panel reports user actions through this listener. Only onQuery copies the dates into
        // startDate and endDate, and only onQuery and the pickers' selections change what the next
        // load sends.
        queryPanel = new DelegateQueryPanel(findViewById(R.id.delegate_query_root), listView, new DelegateQueryPanel.DelegateQueryListener() {
            @Override
            public void onQuery(String startDateValue, String endDateValue) {
                // A missing start date stops the query with a toast; an empty end date is allowed
                // and means open-ended.
                if (TextUtils.isEmpty(startDateValue)) {
                    showToast(getString(R.string.delegate_start_date_required), Gravity.BOTTOM);
                    return;
                }

                startDate = startDateValue;
                endDate = endDateValue;

                if (queryPanel != null) {
                    // The panel is hidden before loading, so the refresh state can be re-checked
                    // through onVisibilityChanged.
                    queryPanel.setPanelVisible(false);
                }

                loadDelegateSets(buildQueryParam());
            }

            @Override
            public void onDateClick(View view) {
                showDatePickerDialog(view);
            }

            @Override
            public void onTabSelected2(DateRangePreset preset) {
                // Each preset fills only the panel's date fields from today, for example Today
                // gives today to today, and Week, Month, Season and Year take the first and last
                // day that DateTimeUtility returns. No query runs until onQuery.
                switch (preset) {
                    case Today: {
                        String today = DateTimeUtility.getTodayString();
                        queryPanel.setDateRange(today, today);
                        break;
                    }
                    case Week: {
                        ItemGsonDuringDay duringDay = DateTimeUtility.getWeekDuring(DateTimeUtility.getTodayString());
                        queryPanel.setDateRange(duringDay.first_day_of_during, duringDay.last_day_of_during);
                        break;
                    }
                    case Month: {
                        ItemGsonDuringDay duringDay = DateTimeUtility.getMonthDuring(DateTimeUtility.getTodayString());
                        queryPanel.setDateRange(duringDay.first_day_of_during, duringDay.last_day_of_during);
                        break;
                    }
                    case Season: {
                        ItemGsonDuringDay duringDay = DateTimeUtility.getSeasonDuring(DateTimeUtility.getTodayString());
                        queryPanel.setDateRange(duringDay.first_day_of_during, duringDay.last_day_of_during);
                        break;
                    }
                    case Year: {
                        ItemGsonDuringDay duringDay = DateTimeUtility.getYearDuring(DateTimeUtility.getTodayString());
                        queryPanel.setDateRange(duringDay.first_day_of_during, duringDay.last_day_of_during);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onFormsClick() {
                // An empty cache fetches first and sets pendingFormLoad, so the picker opens once
                // the forms arrive.
                if (formList.isEmpty()) {
                    pendingFormLoad = true;
                    loadFlowForms();
                    return;
                }
                showFormPicker();
            }

            @Override
            public void onAgentClick() {
                showDelegaterPicker();
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                // Refresh is re-checked only when the panel hides; showing it goes through
                // toggleQueryPanel, which updates refresh itself.
                if (!visible) {
                    updateRefreshEnabled();
                }
            }
        });

        // Clearing a panel field drops only the matching key filter; dates are not touched here.
        queryPanel.setClearListener(type -> {
            if (type == DelegateQueryPanel.ClearType.Agent) {
                agentFilter = "";
            } else if (type == DelegateQueryPanel.ClearType.Form) {
                formFilter = "";
            }
        });
    }

    // 取出主要畫面的 View。
    private void findViews() {
        listView = findViewById(R.id.delegate_lvList);
        addButton = findViewById(R.id.delegate_ivAdd);
        queryWindow = findViewById(R.id.delegate_query_window);

        addButton.setOnClickListener(clickListener);

        // The refresh view is found as the list's direct parent instead of by id, so a different
        // layout simply leaves refreshView null.
        ViewParent listParent = listView != null ? listView.getParent() : null;
        if (listParent instanceof RefreshableView) {
            refreshView = (RefreshableView) listParent;
            setupRefresh();
        }
    }

    // 開啟新增代理頁。
    private void openAddDelegate() {
        Intent intent = new Intent(DelegateSettingActivity.this, DelegateAddActivity.class);
        // The add page gets an "extra_default_all" flag set to true; its result comes back through
        // addLauncher.
        intent.putExtra("extra_default_all", true);
        addLauncher.launch(intent);
    }

    // 共用確認對話框，供刪除時使用。
    private void showConfirmDialog(String strTitle, String strMsg, String strOk, String strCancel, View.OnClickListener listener, View.OnClickListener cancelListener) {
        // The dialog cannot be cancelled, so only its two buttons close it. The confirm listener
        // is called with a null view, and cancel clears selectedSn before its own listener runs.
        new AlertDialog.Builder(this)
                .setTitle(strTitle)
                .setMessage(strMsg)
                .setPositiveButton(strOk, (dialog, which) -> {
                    if (listener != null) {
                        listener.onClick(null);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(strCancel, (dialog, which) -> {
                    selectedSn = "";
                    if (cancelListener != null) {
                        cancelListener.onClick(null);
                    }
                    dialog.dismiss();
                }).setCancelable(false).show();
    }

    // 切換查詢面板顯示與刷新狀態。
    private void toggleQueryPanel() {
        // If the panel object is missing, the raw query window view is toggled instead; either way
        // the refresh state is recomputed afterwards.
        if (queryPanel != null) {
            queryPanel.togglePanel();
            queryPanel.isPanelVisible();
        } else if (queryWindow != null) {
            boolean visible = queryWindow.getVisibility() == View.VISIBLE;
            queryWindow.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        updateRefreshEnabled();
    }

    // 依搜尋面板開關調整刷新是否可用。
    private void updateRefreshEnabled() {
        // Refresh is enabled only while the panel is hidden, and showing the panel also ends any
        // running refresh animation.
        if (refreshView != null) {
            boolean panelVisible = queryPanel != null && queryPanel.isPanelVisible();
            refreshView.setEnabled(!panelVisible);
            if (panelVisible) {
                stopRefresh();
            }
        }
    }

    // 結束刷新動畫。
    private void stopRefresh() {
        // Any exception from resetting the header is swallowed, so ending the refresh never
        // interrupts a result handler.
        try {
            if (refreshView != null) {
                refreshView.resetHeader();
            }
        } catch (Exception ignored) {
        }
    }

    // 關閉多選清單對話框。
    private void dismissSelectDialog() {
        if (selectDialog != null) {
            selectDialog.dismiss();
            selectDialog = null;
        }
    }

    // 包裝登入回傳，登入成功後續做待執行動作。
    private void handleLoginResult(Bundle data) {
        // On status "0" the login data is applied, and pendingAction is replayed. Status "-2"
        // marks a re-login. A missing body, a parse failure or any other status produces an error
        // that goes to startLogin.
        boolean bSucc = data.getBoolean("AsyncStatus");
        String strErrMsg = data.getString("AsyncErrMsg");
        String strData = data.getString("AsyncData");
        AppApiUtility.AppAsyncTaskCode taskCode = AppApiUtility.AppAsyncTaskCode.tc_LoginTask;

        String strErr = "";
        boolean bReLogin = false;
        // The re-login flag is cleared at the start of every login result, whether it succeeded or
        // not.
        setIsRunReLogin(false);

        if (bSucc && !TextUtils.isEmpty(strData) && isEmptyString(strErrMsg)) {
            InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
            if (infoLoginApp != null) {
                if (isStringEqualsIgnoreCase(infoLoginApp.getStatus(), "0")) {
                    setLogin_SuccParam(infoLoginApp);
                    setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                    setIsLoginSucc(true);

                    // pendingAction is reset to emNone before each replay, and the load method
                    // then sets it again. For example, a delete that got "-2" replays
                    // deleteDelegateSet with the kept selectedSn.
                    switch (pendingAction) {
                        case emGetDelegaterList: {
                            pendingAction = ProcessAction.emNone;
                            loadDelegaters();
                            break;
                        }
                        case emDelDelegateSet: {
                            pendingAction = ProcessAction.emNone;
                            deleteDelegateSet(selectedSn);
                            break;
                        }
                        case emMyDelegateSetList: {
                            pendingAction = ProcessAction.emNone;
                            loadDelegateSets(buildQueryParam());
                            break;
                        }
                        case emGetFlowFormList: {
                            pendingAction = ProcessAction.emNone;
                            loadFlowForms();
                            break;
                        }
                        default: {
                            pendingAction = ProcessAction.emNone;
                            break;
                        }
                    }
                } else {
                    bReLogin = isStringEqualsIgnoreCase(infoLoginApp.getStatus(), "-2");
                    // The server message is preferred, and the task code's default text is used
                    // when the server sends none.
                    strErr = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(taskCode.getErrMsg()) : infoLoginApp.getMsg();
                }
            } else {
                strErr = getResources().getString(taskCode.getErrMsg());
            }
        } else {
            strErr = isEmptyString(strErrMsg) ? getResources().getString(taskCode.getErrMsg()) : strErrMsg;
        }

        if (!isEmptyTrimString(strErr)) {
            startLogin(context, strErr, bReLogin, strData);
        }
    }

    // 使用 OnBackPressedCallback 攔截返回動作。
    private void registerBackCallback() {
        // The back gesture goes through the same goBack as the head bar, so the data-change result
        // is reported either way.
        getOnBackPressedDispatcher().addCallback(
                DelegateSettingActivity.this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        goBack();
                    }
                });
    }

    // 處理代理人清單查詢結果，轉成選單資料後快取。
    private void handleGetDelegaterList(Bundle data) {
        // Each list handler resets pendingAction first; only a "-2" answer sets it again before
        // re-logging in. Any other failure shows an error dialog, using the server message or the
        // task's default text.
        pendingAction = ProcessAction.emNone;
        boolean bSucc = data.getBoolean("AsyncStatus");
        String strData = data.getString("AsyncData");
        String strErrMsg = data.getString("AsyncErrMsg");
        String strErr = "";
        AppApiUtility.AppAsyncTaskCode taskCode = AppApiUtility.AppAsyncTaskCode.tc_GetDelegaterList;

        if (bSucc && !TextUtils.isEmpty(strData) && isEmptyString(strErrMsg)) {
            InfoGetDelegaterList item = InfoGetDelegaterList.convStringToItem(strData);
            List resultList = new ArrayList();
            if (item != null) {
                if (isStringEqualsIgnoreCase(item.getStatus(), "0")) {
                    List<ItemJDC_user> users = item.getData();
                    if (users != null) {
                        // Null users are skipped. Each user becomes a picker row keyed by user_sn
                        // as a string, with the user name as both subject and display text.
                        for (ItemJDC_user user : users) {
                            if (user == null) {
                                continue;
                            }

                            ItemListData listItem = new ItemListData();
                            listItem.setKey(String.valueOf(user.getUser_sn()));
                            listItem.setSubject(user.getUser());
                            listItem.setShowData(user.getUser());
                            resultList.add(listItem);
                        }
                    }
                    // The cache is replaced only when the status is "0", so a failed fetch keeps
                    // the earlier list.
                    delegaterList.clear();
                    delegaterList.addAll(resultList);
                    // An empty result shows a toast instead of a picker. A waiting picker opens
                    // only when at least one delegate came back.
                    if (delegaterList.isEmpty()) {
                        showToast(getString(R.string.sign_list_msg_delegater_none), Gravity.BOTTOM);
                    } else if (pendingDelegaterLoad) {
                        pendingDelegaterLoad = false;
                        showDelegaterPicker();
                    }
                } else if (isStringEqualsIgnoreCase(item.getStatus(), "-2")) {
                    pendingAction = ProcessAction.emGetDelegaterList;
                    // The answer was "-2", so the fetch is recorded for replay after the re-login.
                    reLoginBack(context, asyncHandler);
                } else {
                    strErr = isEmptyString(item.getMsg()) ? getResources().getString(taskCode.getErrMsg())
                            : item.getMsg();
                }
            } else {
                strErr = getResources().getString(taskCode.getErrMsg());
            }
        } else {
            strErr = isEmptyString(strErrMsg) ? getResources().getString(taskCode.getErrMsg()) : strErrMsg;
        }

        if (!isEmptyString(strErr)) {
            alertHelper.showMessageDialog(
                    getResources().getString(R.string.dlg_ErrorTitle),
                    strErr,
                    false,
                    AlertDialogHelper.MessageType.alert);
        }
    } // <====== handleGetDelegaterList 區

    // 處理代理設定清單查詢結果。
    private void handleGetMyDelegateSetList(Bundle data) {
        pendingAction = ProcessAction.emNone;
        boolean bSucc = data.getBoolean("AsyncStatus");
        String strData = data.getString("AsyncData");
        String strErrMsg = data.getString("AsyncErrMsg");
        String strErr = "";
        AppApiUtility.AppAsyncTaskCode taskCode = AppApiUtility.AppAsyncTaskCode.tc_GetMyDelegateSetList;

        if (bSucc && !TextUtils.isEmpty(strData) && isEmptyString(strErrMsg)) {
            InfoGetDelegateSetList item = InfoGetDelegateSetList.convStringToItem(strData);
            if (item != null) {
                if (isStringEqualsIgnoreCase(item.getStatus(), "0")) {
                    // The shared list is cleared and refilled in place, and a null data field
                    // leaves it empty; notifyDataSetChanged then redraws the adapter.
                    delegateSetList.clear();
                    if (item.getData() != null) {
                        delegateSetList.addAll(item.getData());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (isStringEqualsIgnoreCase(item.getStatus(), "-2")) {
                        pendingAction = ProcessAction.emMyDelegateSetList;
                        reLoginBack(context, asyncHandler);
                    } else {
                        strErr = isEmptyString(item.getMsg()) ? getResources().getString(taskCode.getErrMsg())
                                : item.getMsg();
                    }
                }
            } else {
                strErr = getResources().getString(taskCode.getErrMsg());
            }
        } else {
            strErr = isEmptyString(strErrMsg) ? getResources().getString(taskCode.getErrMsg()) : strErrMsg;
        }

        // The refresh animation ends for every outcome, including a "-2" re-login and an error.
        stopRefresh();

        if (!isEmptyString(strErr)) {
            alertHelper.showMessageDialog(
                    getResources().getString(R.string.dlg_ErrorTitle),
                    strErr,
                    false,
                    AlertDialogHelper.MessageType.alert);
        }
    } // <====== handleGetMyDelegateSetList 區

    // 處理刪除代理設定結果，成功後重刷列表。
    private void handleDelDelegateSet(Bundle data) {
        pendingAction = ProcessAction.emNone;
        boolean bSucc = data.getBoolean("AsyncStatus");
        String strData = data.getString("AsyncData");
        String strErrMsg = data.getString("AsyncErrMsg");
        String strErr = "";
        AppApiUtility.AppAsyncTaskCode taskCode = AppApiUtility.AppAsyncTaskCode.tc_DelDelegateSet;

        if (bSucc && !TextUtils.isEmpty(strData) && isEmptyString(strErrMsg)) {
            InfoDelDelegateSet item = InfoDelDelegateSet.convStringToItem(strData);
            if (item != null) {
                if (isStringEqualsIgnoreCase(item.getStatus(), "0")) {
                    // On success the kept serial is cleared, a server message is shown as a toast
                    // if there is one, and the change is recorded. The list then reloads with the
                    // current filters.
                    selectedSn = "";
                    if (item.getMsg() != null && !item.getMsg().isEmpty()) {
                        showToast(item.getMsg(), Gravity.BOTTOM);
                    }
                    resultChanged = true;
                    loadDelegateSets(buildQueryParam());
                } else if (isStringEqualsIgnoreCase(item.getStatus(), "-2")) {
                    pendingAction = ProcessAction.emDelDelegateSet;
                    reLoginBack(context, asyncHandler);
                } else {
                    strErr = isEmptyString(item.getMsg()) ? getResources().getString(taskCode.getErrMsg())
                            : item.getMsg();
                }
            } else {
                strErr = getResources().getString(taskCode.getErrMsg());
            }
        } else {
            strErr = isEmptyString(strErrMsg) ? getResources().getString(taskCode.getErrMsg()) : strErrMsg;
        }

        if (!isEmptyString(strErr)) {
            alertHelper.showMessageDialog(
                    getResources().getString(R.string.dlg_ErrorTitle),
                    strErr,
                    false,
                    AlertDialogHelper.MessageType.alert);
        }
    } // <====== handleDelDelegateSet 區

    // 處理表單清單查詢結果，必要時接著開啟表單選單。
    private void handleGetFlowFormList(Bundle data) {
        pendingAction = ProcessAction.emNone;
        boolean bSucc = data.getBoolean("AsyncStatus");
        String strData = data.getString("AsyncData");
        String strErrMsg = data.getString("AsyncErrMsg");
        String strErr = "";
        AppApiUtility.AppAsyncTaskCode taskCode = AppApiUtility.AppAsyncTaskCode.tc_GetAllFlowFormList;

        if (bSucc && !TextUtils.isEmpty(strData) && isEmptyString(strErrMsg)) {
            InfoGetFlowFormList item = InfoGetFlowFormList.convStringToItem(strData);
            if (item != null) {
                if (isStringEqualsIgnoreCase(item.getStatus(), "0")) {
                    // The form cache is replaced on status "0"; the picker or a no-data toast
                    // follows only if the user was waiting for it.
                    formList.clear();
                    if (item.getData() != null) {
                        formList.addAll(item.getData());
                    }
                    if (pendingFormLoad) {
                        pendingFormLoad = false;
                        if (formList.isEmpty()) {
                            showToast(getString(R.string.no_data_found), Gravity.BOTTOM);
                        } else {
                            showFormPicker();
                        }
                    }
                } else if (isStringEqualsIgnoreCase(item.getStatus(), "-2")) {
                    pendingAction = ProcessAction.emGetFlowFormList;
                    reLoginBack(context, asyncHandler);
                } else {
                    strErr = isEmptyString(item.getMsg()) ? getResources().getString(taskCode.getErrMsg())
                            : item.getMsg();
                }
            } else {
                strErr = getResources().getString(taskCode.getErrMsg());
            }
        } else {
            strErr = isEmptyString(strErrMsg) ? getResources().getString(taskCode.getErrMsg()) : strErrMsg;
        }

        if (!isEmptyString(strErr)) {
            alertHelper.showMessageDialog(
                    getResources().getString(R.string.dlg_ErrorTitle),
                    strErr,
                    false,
                    AlertDialogHelper.MessageType.alert);
        }
    } // <====== handleGetFlowFormList 區

    // 取得代理列表。
    private void loadDelegateSets(String param) {
        // pendingAction is set before the request starts, so a "-2" answer or a login result knows
        // what to repeat. The param is the serialized filter built by buildQueryParam.
        pendingAction = ProcessAction.emMyDelegateSetList;
        currentTask = asyncTask.createProcFlowFormDataTask(
                AppAsyncTask.emProcessDialogType.self,
                AppApiUtility.AppAsyncTaskCode.tc_GetMyDelegateSetList);
        currentTask.execute(new String[]{param});
    } // <====== loadDelegateSets 區

    // 載入代理人清單並快取。
    private void loadDelegaters() {
        pendingAction = ProcessAction.emGetDelegaterList;
        currentTask = asyncTask.createProcFlowFormDataTask(
                AppAsyncTask.emProcessDialogType.self,
                AppApiUtility.AppAsyncTaskCode.tc_GetDelegaterList);
        // The delegater and form list requests send an empty string as their only parameter.
        currentTask.execute(new String[]{""});
    } // <====== loadDelegaters 區

    // 取得表單清單供查詢面板使用。
    private void loadFlowForms() {
        pendingAction = ProcessAction.emGetFlowFormList;
        currentTask = asyncTask.createProcFlowFormDataTask(
                AppAsyncTask.emProcessDialogType.self,
                AppApiUtility.AppAsyncTaskCode.tc_GetAllFlowFormList);
        currentTask.execute(new String[]{""});
    } // <====== loadFlowForms 區

    // 刪除指定的代理設定。
    private void deleteDelegateSet(String delegateSn) {
        pendingAction = ProcessAction.emDelDelegateSet;
        currentTask = asyncTask.createProcFlowFormDataTask(
                AppAsyncTask.emProcessDialogType.self,
                AppApiUtility.AppAsyncTaskCode.tc_DelDelegateSet);
        // The delegate_sn is the only request parameter; the caller stores it in selectedSn first
        // so a replay after re-login can reuse it.
        currentTask.execute(new String[]{delegateSn});
    } // <====== deleteDelegateSet 區

    // 有異動時回報結果碼後關閉頁面。
    private void goBack() {
        // Without an add or delete the page closes without calling setResult, so the caller gets
        // Android's default result code.
        if (resultChanged) {
            setResult(AppConfig.ACT_DATA_CHANGE);
        }
        finish();
    } // <====== goBack 區

    // 挑選代理人，多選直接回填查詢面板。
    private void showDelegaterPicker() {
        // An empty cache starts a fetch and sets pendingDelegaterLoad; handleGetDelegaterList then
        // calls back here once data arrives.
        if (delegaterList == null || delegaterList.isEmpty()) {
            pendingDelegaterLoad = true;
            loadDelegaters();
            return;
        }

        HashSet selectedKeys = new HashSet();
        if (!TextUtils.isEmpty(agentFilter)) {
            // The current filter is split on commas and trimmed to mark which rows start selected.
            // For example, "12, 34" gives {"12","34"}.
            for (String key : agentFilter.split(",")) {
                if (!TextUtils.isEmpty(key)) {
                    selectedKeys.add(key.trim());
                }
            }
        }

        List dataList = new ArrayList();
        for (ItemListData item : (List<ItemListData>) delegaterList) {
            if (item == null) {
                continue;
            }

            // Rows are copied, so setting isSelect for this dialog never changes the cached
            // delegaterList.
            ItemListData dialogItem = new ItemListData();
            dialogItem.setKey(item.getKey());
            dialogItem.setSubject(item.getSubject());
            dialogItem.setShowData(item.getShowData());
            dialogItem.setIsSelect(selectedKeys.contains(item.getKey()));
            dataList.add(dialogItem);
        }

        if (dataList.isEmpty()) {
            showToast(getString(R.string.sign_list_msg_delegater_none), Gravity.BOTTOM);
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            switch (msg.what) {
                // Message 2002 returns the chosen rows as a serialized list. Their keys become
                // agentFilter, and their subjects are joined as the panel's agent text. An empty
                // or unparsable selection leaves the old filter as it was. Message 2004 only
                // closes the dialog.
                case 2002:
                    Bundle bundle = msg.getData();
                    String strSelectStr = bundle.getString("data");
                    if (strSelectStr != null && !strSelectStr.isEmpty()) {
                        List selectedList = ItemListData.convStringToList(strSelectStr);
                        if (selectedList != null && !selectedList.isEmpty()) {
                            List keyList = new ArrayList();
                            List nameList = new ArrayList();
                            for (Object obj : selectedList) {
                                if (obj == null) {
                                    continue;
                                }

                                ItemListData selectedItem = (ItemListData) obj;
                                keyList.add(selectedItem.getKey());
                                nameList.add(selectedItem.getSubject());
                            }

                            agentFilter = android.text.TextUtils.join(",", keyList);
                            if (queryPanel != null) {
                                queryPanel.setAgent(android.text.TextUtils.join(",", nameList));
                            }
                        }
                    }

                    dismissSelectDialog();
                    break;
                case 2004:
                    dismissSelectDialog();
                    break;
            }
            return true;
        });

        ListDialogFactory dialogFactory = new ListDialogFactory();
        // Uses the same title string as the page head; the dialog is stored in selectDialog so the
        // handler can close it.
        selectDialog = dialogFactory.createListDialog(
                context,
                getString(R.string.sign_list_more_set_delegate),
                dataList,
                handler,
                true,
                false,
                3);
        selectDialog.show();
    }

    // 確認刪除代理設定。
    // 刪除後會重刷列表與回報結果異動。
    private void confirmDelete(ItemDelegateSet item) {
        // Nothing is stored until the user confirms. Cancelling clears selectedSn inside
        // showConfirmDialog.
        showConfirmDialog(
                getString(R.string.dlg_ConfirmTitle),
                getString(R.string.delegate_delete_confirm_msg),
                getString(R.string.btnSure),
                getString(R.string.btnCancel),
                v -> {
                    // The serial is saved in a field before the request so handleLoginResult can
                    // replay the delete after a "-2" re-login.
                    selectedSn = item.getDelegate_sn();
                    deleteDelegateSet(selectedSn);
                },
                null);
    }

    // 顯示代理設定明細，方便使用者確認內容。
    private void showDetail(ItemDelegateSet item) {
        StringBuilder builder = new StringBuilder();
        // Builds the text as "name (id)", then "start ~ end", then the form names joined by
        // commas. When the forms are null or empty, the all-forms label is shown instead.
        builder.append(getString(R.string.delegate_user)).append(item.getUser_name()).append(" (")
                .append(item.getUser_id()).append(")").append("\n\n");
        builder.append(getString(R.string.delegate_date)).append(item.getStart_date()).append(" ~ ")
                .append(item.getEnd_date()).append("\n\n");
        builder.append(getString(R.string.delegate_forms));
        if (item.getForms() != null && !item.getForms().isEmpty()) {
            for (int i = 0; i < item.getForms().size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(item.getForms().get(i).getForm_name());
            }
        } else {
            builder.append(getString(R.string.delegate_forms_all));
        }

        // Only message 2004 is handled, and it dismisses activeDialog without setting it to null;
        // showDatePickerDialog still works because it also checks isShowing.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2004:
                        if (activeDialog != null && activeDialog.isShowing()) {
                            activeDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        ListDialogFactory dialogFactory = new ListDialogFactory();
        // The detail dialog takes the activeDialog slot, so a date picker cannot open while it is
        // showing.
        activeDialog = dialogFactory.buildTextDialog(
                context,
                getString(R.string.atd_manage_shift_title_detail_info),
                builder.toString(),
                "",
                handler,
                false,
                "",
                "",
                null,
                R.color.Black);
        activeDialog.show();
    }

    // 呼叫 ListDialogFactory 顯示表單清單。
    // 選取後會寫回 formFilter 字串。
    private void showFormPicker() {
        // As with the agent picker, an empty cache starts a fetch and the picker opens when
        // handleGetFlowFormList sees pendingFormLoad.
        if (formList == null || formList.isEmpty()) {
            pendingFormLoad = true;
            loadFlowForms();
            return;
        }

        List dataList = new ArrayList();
        HashSet selectedKeys = new HashSet();
        if (!TextUtils.isEmpty(formFilter)) {
            for (String key : formFilter.split(",")) {
                if (!TextUtils.isEmpty(key)) {
                    selectedKeys.add(key.trim());
                }
            }
        }

        for (ItemFlowForm form : (List<ItemFlowForm>) formList) {
            if (form == null) {
                continue;
            }

            // The row subject gets an enabled or disabled prefix, checked as "Y" in any case,
            // while showData keeps the plain form name for the panel text.
            String name = "Y".equalsIgnoreCase(form.getIsenable())
                    ? getString(R.string.delegate_form_enable) + form.getForm_name()
                    : getString(R.string.delegate_form_disable) + form.getForm_name();
            ItemListData item = new ItemListData();
            item.setKey(form.getForm_id());
            item.setSubject(name);
            item.setShowData(form.getForm_name());
            item.setIsSelect(selectedKeys.contains(form.getForm_id()));
            dataList.add(item);
        }

        if (dataList.isEmpty()) {
            showToast(getString(R.string.no_data_found), Gravity.BOTTOM);
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            switch (msg.what) {
                case 2002:
                    Bundle bundle = msg.getData();
                    String strSelectStr = bundle.getString("data");
                    // Selected form_ids become formFilter, and their plain names, not the prefixed
                    // subjects, become the panel's form text. An empty or unparsable selection
                    // changes nothing.
                    if (!TextUtils.isEmpty(strSelectStr)) {
                        List selectedList = ItemListData.convStringToList(strSelectStr);
                        if (selectedList != null && !selectedList.isEmpty()) {
                            List keyList = new ArrayList();
                            List nameList = new ArrayList();
                            for (Object obj : selectedList) {
                                if (obj == null) {
                                    continue;
                                }

                                ItemListData sel = (ItemListData) obj;
                                keyList.add(sel.getKey());
                                nameList.add(sel.getShowData());
                            }

                            formFilter = android.text.TextUtils.join(",", keyList);
                            if (queryPanel != null) {
                                queryPanel.setForms(android.text.TextUtils.join(",", nameList));
                            }
                        }
                    }

                    dismissSelectDialog();
                    break;
                case 2004:
                    dismissSelectDialog();
                    break;
            }
            return true;
        });

        ListDialogFactory dialogFactory = new ListDialogFactory();
        selectDialog = dialogFactory.createListDialog(
                context,
                getString(R.string.delegate_forms_dialog_title),
                dataList,
                handler,
                true,
                false,
                3);
        selectDialog.show();
    }

    // 顯示日期選擇對話框，選取結果交由 dialogHandler 回填查詢面板。
    public void showDatePickerDialog(View view) {
        InfoDateTime pickDateTimeIn = new InfoDateTime();
        // The clicked view must be an EditText; its current text is parsed to give the picker its
        // starting value.
        String strDateTime = ((EditText) view).getText().toString();
        pickDateTimeIn = InfoDateTime.getInfoDateTime(strDateTime);

        // A new picker opens only when no dialog in activeDialog is showing, so a second tap does
        // not stack pickers.
        if (activeDialog == null || !activeDialog.isShowing()) {
            try {
                DateTimeDialogHelper pickDateTime = new DateTimeDialogHelper();

                // The earliest pickable date comes from getDateByOffset(-90) and the latest is
                // fixed at 2099-12-31; both are parsed as yyyy-MM-dd.
                Date dMinDate = DateTimeUtility.parseDate(
                        DateTimeUtility.getDateByOffset(-90),
                        "yyyy-MM-dd");
                Date dMaxDate = DateTimeUtility.parseDate(
                        "2099-12-31",
                        "yyyy-MM-dd");
                // The view id is passed along and returned in message 3001, so dialogHandler knows
                // which field (start or end) to fill.
                activeDialog = pickDateTime.createRollDialog(
                        context,
                        pickDateTimeIn,
                        dialogHandler,
                        view.getId(),
                        dMinDate,
                        dMaxDate);
                activeDialog.show();
            } catch (Exception e) {
                // A failure to build the picker shows only its message as a toast, and nothing is
                // shown when the message is null or empty.
                String errMsg = e.getMessage();
                if (errMsg != null && !errMsg.isEmpty()) {
                    showToast(errMsg, Gravity.BOTTOM);
                }
            }
        }
    } // <====== showDatePickerDialog 區
    //endregion ____function____
}
