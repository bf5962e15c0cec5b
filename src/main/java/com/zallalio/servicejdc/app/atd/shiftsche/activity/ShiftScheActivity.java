/*
 * Runs a shift-schedule screen for one schedule. It loads the schedule through asynchronous API
 * tasks and shows it in a two-page ViewPager2: a week page and a single-user month page. An edit
 * mode, switched from the header bar, opens a bottom sheet for picking a class, a location or a
 * holiday for the selected cell. ShiftScheViewModel and ShiftScheWorkShiftViewModel hold the
 * shared state, and LiveData observers registered in onCreate react to detail, row-header, lock,
 * rule-check and batch changes. A pick is gathered into wishDetail by prepareWishDetail and
 * written to the current cell by saveShiftEdit. Sending runs a rule check before the update task,
 * and results from the batch and smart-schedule pages come back through activityResultLauncher.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.shiftsche.adapter.ShiftScheBottomSheetAdapter;
import com.zallalio.servicejdc.app.atd.shiftsche.atd_manage_shift_schedule_detail_stat;
import com.zallalio.servicejdc.app.atd.shiftsche.model.Cell;
import com.zallalio.servicejdc.app.atd.shiftsche.model.RowHeader;
import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftScheViewModel;
import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftScheWorkShiftViewModel;
import com.zallalio.servicejdc.app.atd.shiftsche.webview.SmartScheduleConfigPage;
import com.zallalio.servicejdc.app.atd.util.AtdUtility;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item_atd.base.ItemZallaVoEdit;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLeaveData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtData;
import com.zallalio.servicejdc.app.info.item_atd.model.DayModeUpd;
import com.zallalio.servicejdc.app.info.item_atd.model.ShiftCheckResult;
import com.zallalio.servicejdc.app.info.item_atd.model.TitleDate;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoChkZallaVoDetail;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoGenScheduleData;
import com.zallalio.servicejdc.app.info.param.ParamAtdSmartScheduleConfig;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ColorUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.webview.NowActionStatus;

import app.atd.shiftcheck.ShiftCheckHelper;
import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftMaintainViewModel2;
import shiftschedule.fragment.ShiftCreateFragment;
import shiftschedule.fragment.WeekModeFragment;
import userselect.UserSelectFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ShiftScheActivity extends AppBaseActivity {
    /**
     * Used as the log tag and also as the cache key that clearSystemReleaseCache removes for this
     * activity level.
     */
    static final String TAG = "ShiftScheActivity";

    private TextView workShiftTitleText;
    private TextView shiftInfoText;
    private RecyclerView workShiftRecycler;
    private RecyclerView locationShiftRecycler;
    private RecyclerView holidayShiftRecycler;
    /**
     * The three sheet adapters (classes, locations, holidays) are created the first time
     * workShiftObserver runs with data and are reused afterwards; clearAllSelections and
     * updateSelectedShift assume they already exist.
     */
    private ShiftScheBottomSheetAdapter classShiftAdapter;
    private ShiftScheBottomSheetAdapter locationShiftAdapter;
    private ShiftScheBottomSheetAdapter holidayShiftAdapter;
    /**
     * Obtained from the same ViewModelProvider owner and class as workShiftViewModel, so
     * ViewModelProvider hands back the same instance and both fields point at one object.
     */
    private ShiftScheWorkShiftViewModel bottomSheetViewModel;
    private ShiftScheBottomSheetAdapter.OnItemSelectedListener bottomSheetListener;
    /**
     * The pending edit built from bottom-sheet picks; null means nothing has been picked yet. It
     * is reset on every detail change, written into the saved-state bundle, and cleared after a
     * successful save.
     */
    protected InfoGetZallaVoDetail.Detail wishDetail;
    /**
     * The single list dialog this screen shows at a time; the opening paths check isShowing so
     * that a second tap cannot stack another dialog on top.
     */
    private Dialog currentDialog;
    protected AppMain appMain;
    protected ShiftScheViewModel viewModel;
    protected ShiftScheWorkShiftViewModel workShiftViewModel;

    private ImageButton collapseButton; //摺疊
    private Button batchButton; //批次
    private View bottomSheetView; //底部工作區
    private ConstraintLayout mainScheduleLayout; //主要排班資料內容
    private ImageView closeIcon; //關閉
    private LinearLayoutCompat groupLayout;
    private Button addUpdButton;
    private Button classSearchButton;
    private Button locationSearchButton;
    private SwitchCompat allClassSwitch;
    private SwitchCompat allLocationSwitch;

    private Button smartScheduleButton;

    private LinearLayout titleGroupLayout; //年月標題
    private Button modeSwitchButton; //模式切換
    private Button prevButton;
    private Button nextButton;
    private TextView mainPeriodText; //上期間標題
    private TextView subPeriodText; //下期間標題
    private ViewPager2 viewPager;
    private BottomSheetBehavior bottomSheetBehavior;
    private Button infoButton;
    private Button publishButton;
    private Button cancelPublishButton;
    private TextView queryMsgText;
    private TextView shiftInfoTitleText;
    protected View infoView;//排班詳細資料
    protected View batchView;
    private Button ruleCheckButton;
    /**
     * Set to this activity in onCreate and passed to helpers, adapters and dialogs that need a
     * Context.
     */
    protected Context context;

    private Bundle initBundle;
    /**
     * Each of these keeps the argument of the most recent call to its task method; scheduleSn is
     * also reused by showExitEditConfirm to reload the schedule after local edits are discarded.
     */
    String scheduleSn = "", updateSn = "", checkSn = "", genGroupSn = "";
    boolean genIsCover = false;
    /**
     * True only when onCreate restores from a bundle written by onSaveInstanceState; while it is
     * set, fresh-start steps such as the first load and setModify(false) are skipped.
     * clearSystemReleaseCache sets it back to false once title data arrives.
     */
    protected boolean isSysDestroyed = false;
    /**
     * Carried across recreation through the saved-state bundle.
     */
    private boolean isInit = false;
    /**
     * Decides the result code in goBack: 1600 when true, RESULT_CANCELED otherwise.
     */
    boolean resultReady = false;
    /**
     * Factory for every API task on this screen, bound to taskHandler, which receives the results;
     * it is released in onDestroy.
     */
    private AppAsyncTask asyncTask;
    AlertDialogHelper alertHelper;
    private AppAsyncTask.GetZallaVoDetailTask getDetailTask;
    private AppAsyncTask.UpdZallaVoDetailTask updateDetailTask;
    private AppAsyncTask.ChkZallaVoDetailByRuleTask checkRuleTask;
    private AppAsyncTask.GenScheduleDataTask genScheduleTask;
    private AppAsyncTask.ReleaseZallaVoTask releaseTask;
    private AppAsyncTask.CancelReleaseZallaVoTask cancelReleaseTask;

    /**
     * 載入逾時標記。
     */
    private boolean isLoadingTimedOut = false;
    /**
     * Main-looper handler used only for the loading timeout, so loadingTimeoutTask always runs on
     * the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Names each API call and two display steps; apiStatus holds the one most recently started.
     */
    enum NowApiStatus {
        GetZallaVoDetailTask,
        UpdZallaVoDetailTask,
        ChkZallaVoDetailByRuleTask,
        GenScheduleDataTask,
        ReleaseZallaVoTask,
        CancelReleaseZallaVoTask,
        showAPICheckScheduleError,
        loadAPIScheduleData,
        none
    }

    /**
     * Set by each task method before the task executes, so it names the call in flight.
     */
    NowApiStatus apiStatus = NowApiStatus.GetZallaVoDetailTask;
    /**
     * Holds the thread that shows the row-header dialog started by the row-header observer.
     */
    Thread refreshThread;
    AtdUtility.AtdDialogListener dialogCallback;
    /**
     * Raw list of class strings; saveRemindClassParam writes it to app parameters on pause when it
     * is not null.
     */
    List remindClassList;

    // API 結果處理
    Handler taskHandler = new ApiResultHandler(this);

    /**
     * ViewPager 的 Fragment 轉換器對象。
     */
    public enum VP2LIST {

        /**
         * The index of each constant must match the position handled in
         * ShiftScheModePagerAdapter.createFragment, 0 for the week page and 1 for the month page,
         * because setFragmentModeWithToggle passes getIndex straight to ViewPager2.setCurrentItem.
         */
        WeekModeFragment("WeekModeFragment", 0),
        ShiftCreateFragment("ShiftCreateFragment", 1);
        private String code;
        private int index;

        VP2LIST(String code, int index) {
            this.code = code;
            this.index = index;
        }

        public String getCode() {
            return this.code;
        }

        public int getIndex() {
            return this.index;
        }
    }

    /**
     * Supplies the two pages of the ViewPager2; FragmentStateAdapter creates each fragment on
     * demand and keeps or restores its state.
     */
    private class ShiftScheModePagerAdapter extends FragmentStateAdapter {

        public ShiftScheModePagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Any position other than 1 falls back to the week page, so an out-of-range index
            // still yields a usable fragment.
            switch (position) {
                case 0:
                    return new WeekModeFragment();
                case 1:
                    return new ShiftCreateFragment();
                default:
                    return new WeekModeFragment();
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages, matching the two VP2LIST constants.
            return 2;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_sche);

        context = this;
        // The application object doubles as the cache store that passes data to the batch and
        // statistics pages by activity level.
        appMain = (AppMain) getApplicationContext();
        asyncTask = new AppAsyncTask(ShiftScheActivity.this, taskHandler);
        alertHelper = new AlertDialogHelper(this);

        this.initBundle = getIntent().getExtras();
        initHeadBar(headClickListener, R.string.atd2_manage_presche_title, true, true);
        // getViewModelClass can be overridden, so viewModel may be a subclass;
        // ShiftMaintainViewModel2 is checked later to hide navigation and action buttons.
        viewModel = (ShiftScheViewModel) new ViewModelProvider(ShiftScheActivity.this).get(getViewModelClass());//加入ViewModel
        // 初始化 workShiftViewModel
        workShiftViewModel = new ViewModelProvider(ShiftScheActivity.this).get(ShiftScheWorkShiftViewModel.class);
        // Keys the shared work-shift state to this activity's level.
        workShiftViewModel.setTabIndex(this.iActivityLevel);
        // A non-null bundle means the system recreated the activity: the boolean and string
        // snapshot comes back first, then the view model restores its own snapshot for the same
        // level.
        if (savedInstanceState != null) {
            // 重建時恢復快照
            getCacheData(savedInstanceState);
            viewModel.restoreState(savedInstanceState, this.iActivityLevel);
            // 回復面板顯示狀態
            if (workShiftViewModel.isShowButton()) {
                this.setShiftPanelVisible(true);
            }
        } else {
            // A fresh start empties any work-shift state left in the view model.
            workShiftViewModel.clearAll();
        }

        // initItem may start the first detail load; setView must run before setListener and
        // bindBottomSheetListeners, which attach listeners to the views it looks up.
        initItem();
        setView();
        setListener();
        initData();
        bindBottomSheetListeners();

        // When rule-check marks change, the fail icon is rebuilt; the week page also rebuilds its
        // cell map so that cells show the new marks, while the month page relies on the icon
        // alone.
        viewModel.getRuleCheckMapLiveData().observe(this, ruleCheckMap -> {
            boolean isMonthMode = viewModel.isMonthMode();
            updateFailIcon();
            if (!isMonthMode) {
                viewModel.refreshCellMap(false);
            }
        });

        // Only a fresh start forces view mode; after recreation the restored edit mode is kept.
        if (!isSysDestroyed) {
            viewModel.setModify(false);
        }

        // 初始化 VP2
        viewPager.setAdapter(createPagerAdapter());
        // Swiping is disabled, so the page changes only through setFragmentModeWithToggle and the
        // view model always knows the current mode.
        viewPager.setUserInputEnabled(false);
        // Registered after the adapter is set so that the first modify event can already reach the
        // sheet and the header views.
        observeModifyMode();
        if (!isSysDestroyed) {
            // Records the starting page (0, the week page, on a fresh start) as the view model's
            // current mode.
            viewModel.setCurrentMode(viewPager.getCurrentItem());
        }

        //1.主班表資料來源
        viewModel.getScheduleDetailLiveData().observe(this, new Observer<InfoGetZallaVoDetail>() {
            @Override
            public void onChanged(InfoGetZallaVoDetail scheduleDetail) {//排班主表
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shiftMaintainViewModel.getInfoAttendanceScheduleList().onChanged");
                if (scheduleDetail.getUsers() != null) {
                    if (scheduleDetail.getUsers().size() > 0) {
                        rlRight.setVisibility(View.VISIBLE);
                    } else {
                        rlRight.setVisibility(View.INVISIBLE);
                    }
                } else {
                    rlRight.setVisibility(View.INVISIBLE);
                }

                // Button visibility depends on the schedule's status, so it is recomputed whenever
                // the schedule changes.
                updateActionButtons();
            }
        });

        //2.RecyclerView 資料來源
        viewModel.getTitleDateLiveData().observe(this, liveDataMergerObserver);
        // An action value of -1 rebinds the month header: the sub-title shows the selected user,
        // and the main title and pagination text come from the current TitleDate when one exists.
        viewModel.getMonthModeRefreshLiveData().observe(this, action -> {
            if (action.intValue() == -1) {
                bindUserTitle(viewModel.getSelectedUser());
                TitleDate ti = viewModel.getTitleDate();
                if (ti != null) {
                    mainPeriodText.setText(ti.main_period);
                    subPeriodText.setText(ti.pagination_period);
                }
                mainScheduleLayout.setVisibility(View.VISIBLE);
            }
        });

        // 輔助顯示區
        viewModel.getDisplayLiveData().observe(this, result -> {
            if (result == null || result.length < 3) {
                queryMsgText.setText("");
                return;
            }
            String text = getString(R.string.sche_shift_info,
                    result[0], result[1], result[2]);
            setShiftInfoSpan(text, result[2]);
        });

        // Rule-check results reach the screen only through ruleCheckObserver, which shows messages
        // or sends the update.
        viewModel.getRuleCheckResultLiveData().observe(this, ruleCheckObserver);//更新、發布錯誤詳細訊息

        // A null row header means no row was tapped, so the statistics page opens instead: per
        // user on the month page, per week for several users otherwise. Nothing happens while the
        // activity is still in restored state.
        viewModel.getRowHeaderLiveData().observe((LifecycleOwner) context, new Observer<RowHeader>() {
            @Override
            public void onChanged(RowHeader rowHeader) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shiftMaintainViewModel.getRowHeader().onChanged");
                if (isSysDestroyed) return;

                if (rowHeader == null) {
                    Integer curPos = viewModel.getCurrentModeLiveData().getValue();
                    if (curPos != null && curPos == VP2LIST.ShiftCreateFragment.getIndex()) {
                        showShiftScheduleInfo(atd_manage_shift_schedule_detail_stat.emShowStatDataType.stat_schedul_user);
                    } else {
                        showShiftScheduleInfo(atd_manage_shift_schedule_detail_stat.emShowStatDataType.stat_schedul_week_mutil);
                    }
                    return;
                }

                // The dialog is shown on a worker thread, and closeLoading is then posted back to
                // the UI thread.
                refreshThread = new Thread() {
                    @Override
                    public void run() {
                        AtdUtility.showRowHeaderDialog(context, rowHeader, dialogCallback);
                        ShiftScheActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeLoading();
                            }
                        });
                    }
                };
                refreshThread.start();
            }
        });

        // Fired by the add action on a cell. Outside month mode the sheet is closed first; with no
        // current cell, only a toast is shown.
        viewModel.getAddTvBtnLiveData().observe((LifecycleOwner) context, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isAdd) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getAddTvBtn().onChanged.isAdd=" + isAdd);

                if (!viewModel.isMonthMode()) {
                    hideShiftPanel();
                }

                Cell cel = viewModel.getCurrentCell();
                if (cel == null) {
                    TraceUtility.traceShowToast(ShiftScheActivity.this.context, "Empty cell");
                    return;
                }

                cel.getIsShiftInOut();

                // Adding starts from an empty detail: the each-shift view is cleared, the sheet
                // opens and updates the view-model flags, and the add panel is marked as showing.
                if (isAdd) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setEachShiftView.getAddTvBtn");
                    viewModel.setEachShiftView(null);
                    setShiftPanelVisible(true);
                    viewModel.setAddPanelShowing(Boolean.TRUE);
                }
            }
        });

        // Each new detail discards any pending pick. After recreation the event is ignored unless
        // the sheet was open, so a restored state does not pop the sheet by itself.
        viewModel.getDetailLiveData().observe((LifecycleOwner) context, new Observer<InfoGetZallaVoDetail.Detail>() {//排班細項
            @Override
            public void onChanged(InfoGetZallaVoDetail.Detail detail) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEachShiftView().onChanged");

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getEachShiftView().onChanged.isShow=" + workShiftViewModel.isShowButton());
                wishDetail = null;
                if (isSysDestroyed && !workShiftViewModel.isShowButton()) {
                    return;
                }

                if (detail != null) {

                    // A missing modify value counts as view mode.
                    Boolean isModify = viewModel.getModifyLiveData().getValue();
                    if (isModify == null) {
                        isModify = false;
                    }

                    // In edit mode, entries that ShiftCheckHelper does not count as normal shifts
                    // are left alone here; the lock observer covers the view-only display.
                    boolean isNormalShift = ShiftCheckHelper.isNormalShift(context, detail);

                    // 編輯模式下，非一般班別不處理
                    if (!isNormalShift && isModify) {
                        return;
                    }

                    Cell cel = viewModel.getCurrentCell();
                    if (cel != null) {
                        cel.getIsShiftInOut();
                    }

                    // View mode only shows the details, with no editing controls.
                    if (!isModify) {
                        // 非編輯模式 → 只顯示唯讀底部 sheet
                        showShiftPanelReadonly2(detail);
                        return;
                    } else {
                        // Edit mode treats the pick as changing an existing entry, so setIsAdd3 is
                        // cleared before the sheet opens and the entry's text is shown.
                        viewModel.setIsAdd3(false);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "getEachShiftView().onChanged.itemZallaVo=" + detail.getShiftName());
                        setShiftPanelVisible(true);
                        showShiftInfoText(detail);
                    }
                }
            }
        });

        // The view model reports a lock on the tapped cell: adding is refused with a toast chosen
        // by the lock type, and modifying falls back to a view-only sheet.
        viewModel.getLockResultLiveData().observe(this, lockResult -> {
            if (lockResult == null) return;
            ShiftScheViewModel.LockType type = lockResult.type;
            ShiftScheViewModel.LockAction action = lockResult.action;

            if (action == ShiftScheViewModel.LockAction.ADD) {
                // 新增場景：拒絕編輯並顯示對應 Toast
                switch (type) {
                    case SETTLEMENT:
                        showToast(getString(R.string.cannot_edit_before_settlement));
                        return;
                    case WAIT_SHIFT:
                        showToast(getString(R.string.remine_lock_for_wait_shift));
                        return;
                    // Lock types other than settlement and wait-shift refuse the add silently.
                    default:
                        return;
                }
            }

            if (action == ShiftScheViewModel.LockAction.MODIFY) {
                // With no detail attached, showSelectedShiftPanelReadonly falls back to the first
                // entry in the current cell.
                if (lockResult.detail != null) {
                    showShiftPanelReadonly2(lockResult.detail);
                } else {
                    showSelectedShiftPanelReadonly();
                }
            }
        });

        // The batch page's return posts true to the pending LiveData; batchObserver then merges
        // the cached batch data.
        viewModel.getPendingLiveData().observe(this, batchObserver);//批次異動資料處理

        // Back in edit mode goes through the same discard check as the header's cancel; in view
        // mode it leaves the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Boolean isModify = viewModel.getModifyLiveData().getValue();
                if (isModify != null && isModify) {
                    handleLeftHeadClick();
                } else {
                    goBack();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearAllLoading();
        asyncTask.setRelease();
    }

    /**
     * The list is stored as Arrays.toString text, for example two entries A and B become "[A, B]".
     * An empty list stores "", and a null list stores nothing.
     */
    private void saveRemindClassParam() {
        if (remindClassList != null) {
            String remindClass = "";
            if (remindClassList.size() > 0) {
                String[] classStr = new String[remindClassList.size()];
                classStr = (String[]) remindClassList.toArray(classStr);
                remindClass = Arrays.toString(classStr);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    "saveUtilityParamAllClass.atd_class_remind_save=" + remindClass);
            appMain.setParam(AppUtility.ParamKey.atd_class_remind_save, remindClass, true,
                    false);
        }
    }

    /**
     * Hides all four action buttons, then shows the ones allowed. With status "N" and the
     * smart-scheduling permission, smart schedule shows in either mode. In edit mode only rule
     * check is added. In view mode "N" shows publish and "Y" shows cancel-publish, so the two
     * never appear together.
     */
    final void updateActionButtons() {
        if (viewModel != null) {
            boolean isViewModel2 = viewModel instanceof ShiftMaintainViewModel2;
            Boolean isModify = viewModel.getModifyLiveData().getValue();
            boolean hasModifyMode = isModify != null && isModify;
            InfoGetZallaVoDetail zallaVoDetail = viewModel.getScheduleDetailLiveData().getValue();
            String atdStatus = "";
            if (zallaVoDetail != null) {
                atdStatus = zallaVoDetail.getAtdStatus();
            }

            // These buttons exist only after setView; an earlier call, for example from an
            // observer, returns without changing anything.
            if (publishButton == null || cancelPublishButton == null || smartScheduleButton == null || ruleCheckButton == null) {
                return;
            }

            publishButton.setVisibility(View.GONE);
            cancelPublishButton.setVisibility(View.GONE);
            smartScheduleButton.setVisibility(View.GONE);
            ruleCheckButton.setVisibility(View.GONE);

            // With ShiftMaintainViewModel2 all four buttons stay hidden.
            if (isViewModel2) {
                return;
            }

            // 依發布狀態與編輯模式切換按鈕顯示，避免同時出現「發佈」與「取消發佈」。
            if ("N".equalsIgnoreCase(atdStatus) && isUserPermissionEnable(ItemPermission.PermissionKey.atd_enable_smart_scheduling)) {
                smartScheduleButton.setVisibility(View.VISIBLE);
            }
            if (hasModifyMode) {
                ruleCheckButton.setVisibility(View.VISIBLE);
            } else if ("N".equalsIgnoreCase(atdStatus)) {
                publishButton.setVisibility(View.VISIBLE);
            } else if ("Y".equalsIgnoreCase(atdStatus)) {
                cancelPublishButton.setVisibility(View.VISIBLE);
                cancelPublishButton.setEnabled(true);
            }
        }
    }

    /**
     * The fail icon belongs to the month page only; on the week page it is hidden.
     */
    public void updateFailIcon() {
        if (viewModel.isMonthMode()) {
            bindFailIcon();
        } else {
            findViewById(R.id.activity_shift_maintain_ivFail).setVisibility(View.GONE);
        }
    }

    /**
     * The icon comes from the current user's row check type. Both the icon and the sub-title then
     * open that row's detail dialog. With no row for the user, nothing changes.
     */
    private void bindFailIcon() {
        ImageView ivFail = findViewById(R.id.activity_shift_maintain_ivFail);
        if (!viewModel.isMonthMode()) {
            ivFail.setVisibility(View.GONE);
            return;
        }

        RowHeader header = viewModel.findCurrentUserRow();
        if (header == null) {
            return;
        }

        AtdUtility.emAtdCheckType type = AtdUtility.emAtdCheckType.getAtdCheckTypeByCode(header.getShiftCheckType());
        ivFail.setImageResource(type.getIcon());
        ivFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRowHeaderDetail();
            }
        });
        ivFail.setVisibility(View.VISIBLE);
        this.subPeriodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRowHeaderDetail();
            }
        });
    }

    /**
     * Looks up every view that the listeners and observers use, then sets the header to view mode:
     * the right action reads as edit but stays hidden until schedule data has users.
     */
    protected void setView() {
        collapseButton = findViewById(R.id.activity_shift_create_imgBtn_collapse);//收合按鈕
        shiftInfoTitleText = findViewById(R.id.activity_shift_create_tvShiftInfoTitle);
        queryMsgText = findViewById(R.id.activity_shift_create_tvQryMsg);//簡易資料
        publishButton = findViewById(R.id.activity_shift_create_btn_publish);//發布
        cancelPublishButton = findViewById(R.id.activity_shift_create_btn_cancel_publish);//取消發布
        smartScheduleButton = findViewById(R.id.activity_shift_create_btn_smart_schedule);
        ruleCheckButton = findViewById(R.id.activity_shift_create_btn_rule_check);//規則檢核
        infoButton = findViewById(R.id.activity_shift_create_btnInfo);//排班資料
        batchButton = findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_btnBatch);//批次功能
        infoView = findViewById(R.id.activity_shift_create_info);
        batchView = findViewById(R.id.activity_shift_maintain_batch);
        bottomSheetView = findViewById(R.id.fragment_week_mode_design_bottom_sheet);
        mainScheduleLayout = findViewById(R.id.activity_shift_maintain_clMainScheduleData);
        // 取得底部工作區域
        closeIcon = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_ivBtnClose);
        workShiftTitleText = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_tvTitle);
        shiftInfoText = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_tvShiftInfo);//顯示填入資料
        groupLayout = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_llGroup);
        addUpdButton = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnAddUpd);
        classSearchButton = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnClassSearch);
        locationSearchButton = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnLocSearch);
        allLocationSwitch = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_sw_all_location);
        allClassSwitch = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_sw_all_class);
        workShiftRecycler = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_rcListWokShift);
        locationShiftRecycler = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_rcListWokShift2);
        holidayShiftRecycler = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_rcListWokShift3);
        modeSwitchButton = findViewById(R.id.activity_shift_maintain_btnModeSwitch); //模式切換
        mainPeriodText = findViewById(R.id.activity_shift_maintain_tv_title_calendar); //上期間標題
        subPeriodText = findViewById(R.id.activity_shift_maintain_tv_sub_title_calendar); //下期間標題
        titleGroupLayout = findViewById(R.id.activity_shift_maintain_llTitleGroup); //年月標題
        prevButton = findViewById(R.id.activity_shift_maintain_btn_prev);
        nextButton = findViewById(R.id.activity_shift_maintain_btn_next);
        viewPager = findViewById(R.id.activity_shift_maintain_view_pager2);

        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setText(R.string.schedule_sort_list_edit);
        tvRight.setVisibility(View.VISIBLE);
        rlRight.setVisibility(View.INVISIBLE);
        // 主要排班區域預設隱藏（等待資料載入）
        mainScheduleLayout.setVisibility(View.INVISIBLE);
        // Both all-class and all-location switches start hidden.
        classSearchButton.setVisibility(View.VISIBLE);
        allClassSwitch.setVisibility(View.GONE);
        allLocationSwitch.setVisibility(View.GONE);
    }

    /**
     * Overridable hook that decides which view-model class onCreate creates.
     */
    protected Class getViewModelClass() {
        return ShiftScheViewModel.class;
    }

    private ShiftScheModePagerAdapter createPagerAdapter() {
        return new ShiftScheModePagerAdapter(this);
    }

    /**
     * Keeps the header bar in step with edit mode. The text of tvRight (edit or send) is the value
     * headClickListener reads to choose between toggling the mode and sending.
     */
    protected void observeModifyMode() {
        viewModel.getModifyLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isModify) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shiftMaintainViewModel.getModify().onChanged");
                // ShiftMaintainViewModel2 hides period navigation and the mode switch on every
                // change, whatever the mode.
                if (viewModel instanceof ShiftMaintainViewModel2) {
                    prevButton.setVisibility(View.GONE);
                    titleGroupLayout.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    modeSwitchButton.setVisibility(View.GONE);
                }

                // Edit mode replaces the back icon with a cancel text and the edit text with send;
                // batch editing is offered only when the view model is not
                // ShiftMaintainViewModel2.
                if (isModify) {
                    ivHeadLeft.setVisibility(View.INVISIBLE);
                    tvLeft.setText(R.string.btn_cancel);
                    tvLeft.setVisibility(View.VISIBLE);

                    ivHeadRight.setVisibility(View.INVISIBLE);
                    tvRight.setText(R.string.send);
                    tvRight.setVisibility(View.VISIBLE);

                    tvHeadTitle.setText(getString(R.string.atd2_manage_presche_title_edit_mode));
                    if (viewModel instanceof ShiftMaintainViewModel2) {
                        batchButton.setVisibility(View.GONE);
                    } else {
                        batchButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivHeadLeft.setVisibility(View.VISIBLE);
                    tvLeft.setVisibility(View.INVISIBLE);
                    ivHeadRight.setVisibility(View.INVISIBLE);
                    tvRight.setText(R.string.schedule_sort_list_edit);
                    tvRight.setVisibility(View.VISIBLE);
                    tvHeadTitle.setText(getString(R.string.atd2_manage_presche_title));
                    batchButton.setVisibility(View.GONE);
                }

                // 進入編輯模式時開啟底部工作區域
                if (isModify) {
                    setShiftPanelVisible(true);
                }

                // The sheet then ends hidden in both modes; moving the behavior to STATE_HIDDEN
                // makes the callback in bindBottomSheetListeners reset the show flags if the state
                // changed.
                bottomSheetView.setVisibility(View.GONE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                // The buttons depend on edit mode, so they are recomputed on every change.
                updateActionButtons();
            }
        });
    }

    /**
     * 設定事件監聽器。
     * 此方法負責初始化按鈕的點擊行為與對話框回呼，
     * 將 UI 事件連接到對應的處理邏輯。
     */
    protected void setListener() {
        //折疊鍵
        collapseButton.setOnClickListener(headClickListener);
        // The header, period, navigation and action views all share headClickListener, which tells
        // them apart by view id.
        batchButton.setOnClickListener(headClickListener);//批次按鈕

        ivHeadRight.setOnClickListener(headClickListener);
        tvHeadTitle.setOnClickListener(headClickListener);
        mainPeriodText.setOnClickListener(headClickListener);
        subPeriodText.setOnClickListener(headClickListener);
        modeSwitchButton.setOnClickListener(headClickListener);
        nextButton.setOnClickListener(headClickListener);
        prevButton.setOnClickListener(headClickListener);

        publishButton.setOnClickListener(headClickListener);
        cancelPublishButton.setOnClickListener(headClickListener);
        smartScheduleButton.setOnClickListener(headClickListener);
        ruleCheckButton.setOnClickListener(headClickListener);
        infoButton.setOnClickListener(headClickListener);

        // When a dialog of mode api_err_msg_warn finishes, the current edits are sent straight
        // away through the update task; exit and cancel do nothing.
        dialogCallback = new AtdUtility.AtdDialogListener() {
            @Override
            public void onFinish(AtdUtility.AtdMessageDialogMode dialogType) {
                if (dialogType == AtdUtility.AtdMessageDialogMode.api_err_msg_warn) {
                    String updJson = viewModel.buildUpdateJson();
                    updateScheduleDetail(updJson);
                }
            }

            @Override
            public void onExit(AtdUtility.AtdMessageDialogMode dialogType) {
            }

            @Override
            public void onCancel(AtdUtility.AtdMessageDialogMode dialogType) {
            }
        };
    }

    /**
     * One listener for all header and action buttons. isClickOverCheckTime drops a second tap on
     * the same view id inside the short interval.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isClickOverCheckTime((new Date()).getTime(), v.getId(), MAX_CLICK_INTERVALS_SHORT)) {
                return;
            }

            switch (v.getId()) {
                case R.id.activity_shift_create_btn_publish:
                    // Publishing needs a loaded schedule that has a serial; otherwise the tap does
                    // nothing.
                    InfoGetZallaVoDetail detail = viewModel.getScheduleDetailLiveData().getValue();
                    if (detail != null) {
                        String scheduleSn = detail.getScheduleSn();
                        if (scheduleSn != null) {
                            releaseSchedule(scheduleSn);
                        }
                    }
                    break;
                case R.id.activity_shift_create_btn_cancel_publish:
                    InfoGetZallaVoDetail detailC = viewModel.getScheduleDetailLiveData().getValue();
                    if (detailC != null) {
                        String scheduleSnC = detailC.getScheduleSn();
                        if (scheduleSnC != null) {
                            cancelRelease(scheduleSnC);
                        }
                    }
                    break;
                case R.id.activity_shift_create_btn_smart_schedule:
                    launchSmartSchedule();
                    break;
                // With modified cells, the intersection check runs first; a null result or
                // isUpdate lets the rule-check call go ahead, and any other result only shows its
                // message. The CHECK source makes ruleCheckObserver show a pass message instead of
                // sending.
                case R.id.activity_shift_create_btn_rule_check:
                    //規則檢核
                    hideShiftPanel();
                    if (hasModifiedCell()) {
                        ShiftCheckResult mixResult = ShiftCheckHelper.checkIntersection(context, viewModel);
                        if (mixResult == null || mixResult.isUpdate) {
                            String ruleJson = viewModel.buildRuleCheckJson();
                            viewModel.setRuleCheckSource(ShiftScheViewModel.RuleCheckSource.CHECK);
                            checkByRule(ruleJson);
                        } else {
                            showCheckResult(mixResult);
                        }
                    } else {
                        // 所有格子未修改時，若無結果則進行檢核；若已有結果則重新套用。
                        if (viewModel.getRuleCheckResultLiveData().getValue() != null) {
                            viewModel.reapplyRuleCheckResult();
                        } else {
                            viewModel.setRuleCheckSource(ShiftScheViewModel.RuleCheckSource.CHECK);
                            String ruleCheckJson = viewModel.buildRuleCheckJson();
                            checkByRule(ruleCheckJson);
                        }
                    }
                    break;
                case R.id.activity_shift_create_btnInfo:
                    showShiftScheduleInfo(atd_manage_shift_schedule_detail_stat.emShowStatDataType.stat_info_class);
                    break;
                // Toggles the summary line, swapping the arrow icon to match.
                case R.id.activity_shift_create_imgBtn_collapse:
                    if (queryMsgText.getVisibility() == View.VISIBLE) {
                        collapseButton.setImageResource(R.drawable.expand);
                        queryMsgText.setVisibility(View.GONE);
                    } else {
                        collapseButton.setImageResource(R.drawable.up);
                        queryMsgText.setVisibility(View.VISIBLE);
                    }
                    break;
                // The detail is copied through a JSON round trip and its detail list emptied, so
                // the batch page gets only the header data and editing the copy leaves the view
                // model untouched. The copy and the current mode go into the cache at the next
                // level before launch.
                case R.id.create_shift_bottom_sheet_dialog_fragment_btnBatch://批次功能
                    InfoGetZallaVoDetail getInfoAtdDetail = InfoGetZallaVoDetail.convStringToItem(InfoGetZallaVoDetail.convItemToString(viewModel.getScheduleDetailLiveData().getValue()));
                    getInfoAtdDetail.setDetail(new ArrayList<>());// 明細清空後傳給批次頁面

                    //傳入主檔資料
                    appMain.removeCacheDataByType("ShiftBatchActivity", false, iActivityLevelNext);
                    List<ItemAppTransation> trans = new ArrayList<ItemAppTransation>();
                    trans.add(appMain.createTransaction("SV_InfoGetZallaVoDetailMutableLiveData", InfoGetZallaVoDetail.convItemToString(getInfoAtdDetail)));
                    trans.add(appMain.createTransaction("SV_curentModeMutableLiveData", viewModel.getCurrentModeLiveData().getValue().toString()));
                    appMain.setCacheDataWithAlarm("ShiftBatchActivity", trans, false, iActivityLevelNext);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    intent.putExtras(bundle);
                    intent.setClass(context, ShiftScheBatchActivity.class);//批次行程頁面
                    activityResultLauncher.launch(intent);//回傳接資料
                    break;
                // The sheet is closed first. When the right action reads as send, the edits are
                // checked and sent; otherwise the tap toggles edit mode.
                case R.id.include_head_bar_rlRight:
                    hideShiftPanel();
                    if (tvRight.getText().toString().equals(getString(R.string.send))) {
                        if (hasModifiedCell()) {
                            ShiftCheckResult mixResult = ShiftCheckHelper.checkIntersection(context, viewModel);
                            if (mixResult == null || mixResult.isUpdate) {
                                // A stored error result is shown again instead of being resent. A
                                // stored result without error sends at once. With no result, a
                                // rule check runs with source SEND, and ruleCheckObserver sends
                                // once it passes.
                                ShiftScheViewModel.RuleCheckResult previousResult = viewModel.getRuleCheckResultLiveData().getValue();
                                if (previousResult != null) {
                                    if (previousResult.checkType == AtdUtility.emAtdCheckType.type_error) {
                                        viewModel.reapplyRuleCheckResult();
                                    } else {
                                        String updateJson = viewModel.buildUpdateJson();
                                        updateScheduleDetail(updateJson);
                                    }
                                } else {
                                    viewModel.setRuleCheckSource(ShiftScheViewModel.RuleCheckSource.SEND);
                                    String ruleCheckJson = viewModel.buildRuleCheckJson();
                                    checkByRule(ruleCheckJson);
                                }
                            } else {
                                showCheckResult(mixResult);
                            }
                        } else {
                            // Nothing changed, so all marks are reset, edit mode and the add flag
                            // are cleared, the sheet is closed and a toast says no update is
                            // needed.
                            viewModel.resetAllRuleCheck();
                            viewModel.setModify(false);
                            viewModel.setIsAdd3(false);
                            setShiftPanelVisible(false);
                            showToast(getString(R.string.no_update_needed));
                        }
                    } else {
                        //切換編輯模式
                        Boolean modify = viewModel.getModifyLiveData().getValue();
                        if (modify != null) {
                            viewModel.setModify((Boolean) (!modify));
                        }
                    }
                    break;
                // Opens the week/month chooser unless a dialog is already showing;
                // modeSwitchHandler receives the pick.
                case R.id.activity_shift_maintain_btnModeSwitch:
                    // 模式切換：顯示選單供使用者選擇顯示模式（週或月）
                    if (currentDialog != null && currentDialog.isShowing()) {
                        return;
                    }

                    String title = getResources().getString(R.string.atd_manage_maintsche_title_mode);
                    List<ItemListData> items = new ArrayList<>();
                    // Each emShowMode becomes one list item keyed by its code; modeSwitchHandler
                    // matches that key against the month code.
                    for (emShowMode smode : emShowMode.values()) {
                        ItemListData item = new ItemListData();
                        item.setKey(smode.getCode());
                        item.setSubject(context.getResources().getString(smode.getStringID()));
                        item.setShowData(context.getResources().getString(smode.getStringID()));
                        items.add(item);
                    }

                    DialogFactory dialogFactory = new DialogFactory();
                    currentDialog = dialogFactory.createListDialogAligned(ShiftScheActivity.this, title, items, modeSwitchHandler, false, true);
                    currentDialog.show();
                    break;
                // Moving to the other period is left to the view model; refreshModeSwitch then
                // recomputes which arrows are visible.
                case R.id.activity_shift_maintain_btn_prev:
                    // 切換前一個月或前一週
                    hideShiftPanel();
                    viewModel.moveToPreviousPeriod();
                    refreshModeSwitch();
                    break;
                case R.id.activity_shift_maintain_btn_next:
                    // 切換到下一個月或下一週
                    hideShiftPanel();
                    viewModel.moveToNextPeriod();
                    refreshModeSwitch();
                    break;
                // The back icon is visible only in view mode, so it leaves the screen; otherwise
                // the left slot holds cancel and goes through the discard check.
                case R.id.include_head_bar_rlLeft:
                    if (ivHeadLeft.getVisibility() == View.VISIBLE) {
                        goBack();
                    } else {
                        handleLeftHeadClick();
                    }
                    break;
            }
        }
    };

    /**
     * Scrolls all three sheet lists to the first item; each list is skipped while it is still
     * null.
     */
    private void scrollListsToTop() {
        if (workShiftRecycler != null) {
            workShiftRecycler.scrollToPosition(0);
        }
        if (locationShiftRecycler != null) {
            locationShiftRecycler.scrollToPosition(0);
        }
        if (holidayShiftRecycler != null) {
            holidayShiftRecycler.scrollToPosition(0);
        }
    }

    /**
     * Scans every user's cells and stops at the first modified one; an empty cell map yields
     * false.
     */
    protected boolean hasModifiedCell() {
        boolean hasModified = false;
        Map<String, Map<Date, Cell>> cellMap = viewModel.getCellMap();
        for (Map.Entry<String, Map<Date, Cell>> outerEntry : cellMap.entrySet()) {
            if (hasModified) {
                break;
            }
            Map<Date, Cell> innerMap = outerEntry.getValue();
            for (Cell cell : innerMap.values()) {
                if (cell.getIsModify()) {
                    hasModified = true;
                    break;
                }
            }
        }
        return hasModified;
    }

    /**
     * Each task method records its argument and apiStatus before starting a new task, using the
     * self dialog type. The result comes back to taskHandler.
     */
    public void loadScheduleDetail(String sn) {
        scheduleSn = sn;
        apiStatus = NowApiStatus.GetZallaVoDetailTask;
        getDetailTask = asyncTask.createGetZallaVoDetailTask(AppAsyncTask.emProcessDialogType.self);
        getDetailTask.execute(sn);
    }

    public void releaseSchedule(String sn) {
        scheduleSn = sn;
        apiStatus = NowApiStatus.ReleaseZallaVoTask;
        releaseTask = asyncTask.createReleaseZallaVoTask(AppAsyncTask.emProcessDialogType.self);
        releaseTask.execute(sn);
    }

    public void updateScheduleDetail(String params) {
        updateSn = params;
        apiStatus = NowApiStatus.UpdZallaVoDetailTask;
        updateDetailTask = asyncTask.createUpdZallaVoDetailTask(AppAsyncTask.emProcessDialogType.self);
        updateDetailTask.execute(params);
    }

    /**
     * 規則檢核：呼叫 API。
     * 呼叫方須在呼叫前設定 viewModel.setRuleCheckSource(source)。
     */
    public void checkByRule(String params) {
        // The argument is the JSON from viewModel.buildRuleCheckJson.
        checkSn = params;
        apiStatus = NowApiStatus.ChkZallaVoDetailByRuleTask;
        checkRuleTask = asyncTask.createChkZallaVoDetailByRuleTask(AppAsyncTask.emProcessDialogType.self);
        checkRuleTask.execute(params);
    }

    /**
     * An empty group serial shows the parameter error dialog and starts no task.
     */
    public void generateSchedule(String groupSn, boolean isCover) {
        if (AppUtility.isEmptyString(groupSn)) {
            alertHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle),
                    getString(R.string.err_msg_param_error), false, AlertDialogHelper.MessageType.alert);
            return;
        }
        genGroupSn = groupSn;
        genIsCover = isCover;
        apiStatus = NowApiStatus.GenScheduleDataTask;
        genScheduleTask = asyncTask.createGenScheduleDataTask(AppAsyncTask.emProcessDialogType.self);
        genScheduleTask.execute(groupSn);
    }

    /**
     * 智慧排班結果套用：呼叫 VM 建立並載入完整 MODIFY 資料。
     */
    final boolean applySmartScheduleResult(InfoGenScheduleData genResult, boolean isCover) {
        // A null result, or a merge that yields null, returns false so handleSmartScheduleResult
        // can show the generation error.
        if (genResult == null) {
            return false;
        }

        // isCover picks between covering the existing entries and merging with them; the view
        // model builds the whole detail to load.
        InfoGetZallaVoDetail mergedDetail = viewModel.buildDetailForSave(genResult.getData(), isCover);
        if (mergedDetail == null) {
            return false;
        }

        // The work-shift lists are refreshed from the merged detail before the schedule is loaded.
        // The details are then marked editable and the screen enters edit mode, so the generated
        // shifts still have to be sent by the user.
        workShiftViewModel.updateFromDetail(mergedDetail);
        viewModel.loadSchedule(mergedDetail);
        viewModel.markEditableDetails();
        viewModel.setModify(true);
        refreshModeSwitch();
        updateActionButtons();

        return true;
    }

    private void showRowHeaderDetail() {
        // With no row for the current user, nothing is shown; the dialog itself is always opened
        // on the UI thread.
        RowHeader row = viewModel.findCurrentUserRow();
        if (row == null) {
            return;
        }

        runOnUiThread(() -> AtdUtility.showRowHeaderDialog(context, row, dialogCallback));
    }

    /**
     * 顯示排班統計資料頁面；無可用的人員時顯示提示。
     */
    private void showShiftScheduleInfo(atd_manage_shift_schedule_detail_stat.emShowStatDataType type) {
        // Builds the statistics input and, only when it is not empty, caches it under the
        // statistics page key at the next level.
        String batchJson = viewModel.buildScheduleInfoJson();
        boolean isEmpty = isEmptyString(batchJson);
        ArrayList<String> userSnList = null;
        if (!isEmpty) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showShiftScheduleInfo.sInfoGetZallaVoBatch=" + batchJson);
            String cacheKey = atd_manage_shift_schedule_detail_stat.TAG;
            appMain.removeCacheDataByType(cacheKey, false, iActivityLevelNext);
            List<ItemAppTransation> trans = new ArrayList<>();
            trans.add(appMain.createTransaction("BUNDLE_DATA", batchJson));
            appMain.setCacheDataWithAlarm(cacheKey, trans, false, iActivityLevelNext);
            Integer mode = viewModel.getCurrentModeLiveData().getValue();
            // On the month page the user list has one entry: the selected serial resolved against
            // the schedule's users, or the selected user when the serial does not match. On the
            // week page it holds every selected user.
            if (mode != null && mode == VP2LIST.ShiftCreateFragment.getIndex()) {
                String userSn = viewModel.getSelectedUserSnLiveData().getValue();
                InfoGetZallaVoDetail.User user = viewModel.findUser(viewModel.getScheduleDetailLiveData().getValue().getUsers(), userSn);
                if (user == null) {
                    user = viewModel.getSelectedUser();
                }
                if (user != null) {
                    userSnList = new ArrayList<>();
                    userSnList.add(user.getUserSn());
                }
            } else {
                List userSns = viewModel.getSelectedUserSnsLiveData().getValue();
                if (userSns != null && !userSns.isEmpty()) {
                    userSnList = new ArrayList<>();
                    userSnList.addAll(userSns);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showShiftScheduleInfo.lstUSER_SN.size=" + userSnList.size());
                }
            }
        }

        // With no users the page is not opened, and a no-data toast is shown.
        if (userSnList != null && userSnList.size() > 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            bundle.putSerializable("BUNDLE_ShowStatDataType", type);
            bundle.putStringArrayList("BUNDLE_USER_SN", userSnList);
            // The weekly view also sends the shown period split at the "~": spaces are removed and
            // the text is split with limit -1, so "A ~ B" gives start "A" and end "B". Text with
            // no "~" sends neither.
            if (type == atd_manage_shift_schedule_detail_stat.emShowStatDataType.stat_schedul_week_mutil) {
                TextView periodView = subPeriodText;
                if (periodView != null) {
                    String period = periodView.getText().toString();
                    if (period != null && period.contains("~")) {
                        String[] parts = period.replace(" ", "").split("~", -1);
                        bundle.putString("BUNDLE_WEEK_ST", parts[0]);
                        bundle.putString("BUNDLE_WEEK_END", parts[1]);
                    }
                }
            }
            intent.putExtras(bundle);
            intent.setClass(context, atd_manage_shift_schedule_detail_stat.class);
            activityResultLauncher.launch(intent);
            return;
        }
        showToast(getResources().getString(R.string.atd_manage_shift_msg_no_data));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showShiftScheduleInfo.getInfoGetZallaVoDetail == null");
    }

    /**
     * Reads the schedule serial from the launch extras and loads it only on a fresh start, since a
     * recreated activity restores its data from the view model.
     */
    protected void initItem() {
        if (initBundle != null) {
            scheduleSn = initBundle.getString("BUNDLE_P_Schedule_sn", "");
            if (!isSysDestroyed && !isEmptyString(scheduleSn)) {
                loadScheduleDetail(scheduleSn);
            }
        }
    }

    /**
     * Starts with the info area visible and the batch area hidden.
     */
    protected void initData() {
        infoView.setVisibility(View.VISIBLE);
        batchView.setVisibility(View.GONE);
        shiftInfoTitleText.setText(R.string.shift_info_title);
    }

    /**
     * Hides the keyboard, sets the result code from resultReady and finishes.
     */
    public void goBack() {
        hideSoftInputWindow();
        Intent intent = new Intent();
        if (resultReady) {
            setResult(1600, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    protected void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPause");
        super.onPause();
        // Saved on every pause, so the list survives even if the process is ended afterwards.
        saveRemindClassParam();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // This flag is what getCacheData later reads to set isSysDestroyed; the pending pick is
        // kept as a string, and the view model stores its own snapshot for this level.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString("SV_wishItemZallaVo", InfoGetZallaVoDetail.Detail.convItemToString(wishDetail));
        outState.putBoolean("SV_isInit", isInit);
        saveCacheWhenSystemRelease();
        // 保存核心快照
        if (viewModel != null) {
            viewModel.releaseCache(this.iActivityLevel);
        }
    }

    /**
     * 從 Bundle 恢復僅含布林與字串的快照資料。
     */
    private void getCacheData(Bundle bundle) {
        // Each key is read only when present, so an older or partial bundle leaves the defaults in
        // place.
        if (bundle.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroyed = bundle.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysDestroyed);
        }
        if (bundle.containsKey("SV_wishItemZallaVo")) {
            String sWishItemZallaVo = bundle.getString("SV_wishItemZallaVo");
            wishDetail = InfoGetZallaVoDetail.Detail.convStringToItem(sWishItemZallaVo);
        }
        if (bundle.containsKey("SV_isInit")) {
            isInit = bundle.getBoolean("SV_isInit");
        }
    }

    /**
     * Same pattern as releaseSchedule, for the cancel-publish call.
     */
    public void cancelRelease(String sn) {
        scheduleSn = sn;
        apiStatus = NowApiStatus.CancelReleaseZallaVoTask;
        cancelReleaseTask = asyncTask.createCancelReleaseZallaVoTask(AppAsyncTask.emProcessDialogType.self);
        cancelReleaseTask.execute(sn);
    }

    /**
     * Only writes a trace line; the view model and the bundle hold the restored data.
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
    }

    /**
     * Ends the restored state: later observers behave as on a fresh start, and the cached data for
     * this level is removed.
     */
    private void clearSystemReleaseCache() {
        isSysDestroyed = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires. The code treats 1500 as the batch page returning and
     * 1800 as the smart-schedule page returning; other codes are ignored.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
            int resultCode = result.getResultCode();
            Intent data = result.getData();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
            switch (resultCode) {
                case 1500://批次行程回傳
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_BATCH_SHIFT_DATA_BACK");
                    // postValue hands the merge to batchObserver on the main thread.
                    viewModel.getPendingLiveData().postValue(true);
                    break;
                case 1800://智慧排班回傳
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_SMART_SCHEDULE_DATA_BACK");
                    handleSmartScheduleResult(data);
                    break;
            }
        }
    });

    /**
     * 啟動智慧排班設定頁面。
     * 組裝 ParamAtdSmartScheduleConfig 參數後啟動 SmartScheduleConfigPage。
     */
    private void launchSmartSchedule() {
        // Starts only for a schedule with status "N" and a group serial; a missing group shows the
        // parameter error instead.
        InfoGetZallaVoDetail detail = viewModel.getScheduleDetailLiveData().getValue();
        if (detail == null) {
            return;
        }

        String atdStatus = detail.getAtdStatus();
        if ("N".equalsIgnoreCase(atdStatus)) {
            if (AppUtility.isEmptyString(detail.getGroupSn())) {
                alertHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle),
                        getString(R.string.err_msg_param_error), false, AlertDialogHelper.MessageType.alert);
                return;
            }

            hideShiftPanel();

            ParamAtdSmartScheduleConfig param = new ParamAtdSmartScheduleConfig();
            param.setGroupSn(detail.getGroupSn());
            Boolean isModify = viewModel.getModifyLiveData().getValue();
            // "Y" when not editing, which the code sends as the only-set flag; "N" in edit mode.
            param.setOnlySet((isModify == null || !isModify) ? "Y" : "N");
            // Both a cover and a merge JSON are built up front, so the config page can use either
            // without calling back here.
            param.setSmartScheduleJsonCover(viewModel.buildGenerateJson(true));
            param.setSmartScheduleJsonMerge(viewModel.buildGenerateJson(false));

            Intent intent = new Intent(context, SmartScheduleConfigPage.class);
            Bundle extras = new Bundle();
            extras.putString("BUNDLE_P_SV_Param", ParamAtdSmartScheduleConfig.convItemToString(param));
            extras.putString("BUNDLE_P_WEBVIEW_LOAD_REQUEST", NowActionStatus.SmartScheduleConfig.getCode());
            intent.putExtras(extras);
            activityResultLauncher.launch(intent);
        }
    }

    /**
     * 處理智慧排班結果：套用失敗時顯示錯誤訊息。
     */
    private void handleSmartScheduleResult(Intent data) {
        // A missing intent or result is ignored quietly; only a failed apply shows an error.
        if (data == null) {
            return;
        }

        InfoGenScheduleData genResult = (InfoGenScheduleData) data.getSerializableExtra("EXTRA_SMART_SCHEDULE_RESULT");
        if (genResult == null) {
            return;
        }

        // Without the flag the result is merged, not used to cover the existing entries.
        boolean isCover = data.getBooleanExtra("EXTRA_SMART_SCHEDULE_IS_COVER", false);
        if (!applySmartScheduleResult(genResult, isCover)) {
            alertHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle),
                    getString(AppApiUtility.AppAsyncTaskCode.tc_GenScheduleData.getErrMsg()), false, AlertDialogHelper.MessageType.alert);
        }
    }

    /**
     * The posted value itself is ignored. A worker thread reads the batch range, the source weeks
     * and the replace flag from the level cache. It copies each source weekday onto every matching
     * date of the selected users and posts refresh and closeLoading back to the UI thread. A
     * missing start, end or data only closes loading.
     */
    private final Observer<Boolean> batchObserver = pending -> {//批次頁面資料來源
        showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
        new Thread(() -> {
            //---------- 收集 cache 資料 ----------
            List<ItemAppTransation> cacheList = appMain.getCacheDataByType("ShiftBatchActivity", false, iActivityLevel);
            List<List<Cell>> tempMapData = new ArrayList<>();
            Date startDate = null;
            Date endDate = null;
            boolean isReplaceAll = false;

            for (ItemAppTransation t : cacheList) {
                switch (t.getTid()) {
                    case "batch_start" -> startDate = DateTimeUtility.parseDate(t.getTdata(), "yyyy-MM-dd");
                    case "batch_end" -> endDate = DateTimeUtility.parseDate(t.getTdata(), "yyyy-MM-dd");
                    case "batch_map_data" -> tempMapData = Cell.convStringToListList(t.getTdata());
                    case "batch_is_replace" -> isReplaceAll = "Y".equalsIgnoreCase(t.getTdata());
                    default -> {
                    }
                }
            }

            if (startDate == null || endDate == null || tempMapData.isEmpty()) {
                runOnUiThread(this::closeLoading);
                return;
            }
            // ---------- 以 startDate 為基準，找出該週週日 ----------
            Calendar startCal = DateTimeUtility.parseCalendar(DateTimeUtility.formatDate(startDate, "yyyy-MM-dd"), "yyyy-MM-dd");
            startCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

            Calendar sundayStart = (Calendar) startCal.clone();

            // ---------- 來源資料起始日與週日的位移 ----------
            Calendar sourceMapBase = DateTimeUtility.parseCalendar(DateTimeUtility.formatDate(tempMapData.get(0).get(0).getDate(), "yyyy-MM-dd"), "yyyy-MM-dd");
            int mapIndex = DateTimeUtility.getDaysDiff(sourceMapBase, sundayStart);
            if (mapIndex < 0) mapIndex += 7; // 位移改成正值

            boolean isMonth = viewModel.isMonthMode();
            Set<String> targetEmployees = new HashSet<>();
            // Month mode copies only to the selected user; week mode copies to every user selected
            // in the week.
            if (isMonth) {
                InfoGetZallaVoDetail.User user = viewModel.getSelectedUser();
                if (user != null) {
                    targetEmployees.add(user.getUserSn());
                }
            } else {
                ArrayList<String> weekUsers = viewModel.getSelectedUserSnsWeek();
                if (weekUsers != null) {
                    targetEmployees.addAll(weekUsers);
                }
            }

            Map<String, Map<Date, Cell>> viewmodelMap = viewModel.getCellMap();

            // Only the first source week is used, and it is read by weekday index 0 to 6, so it
            // needs seven entries.
            List<Cell> sourceWeek = tempMapData.get(0);

            for (Map.Entry<String, Map<Date, Cell>> empEntry : viewmodelMap.entrySet()) {
                String empKey = empEntry.getKey();//員工代號
                if (!targetEmployees.contains(empKey)) continue; // 不是選中員工 → 跳過
                Map<Date, Cell> dateCellMap = empEntry.getValue();

                for (Cell target : dateCellMap.values()) {
                    Date targetDate = target.getDate();

                    // Dates before the start or after the end are skipped, so both boundary dates
                    // are included.
                    if (targetDate.before(startDate) || targetDate.after(endDate)) continue;

                    Cell source = null;

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(targetDate);

                    // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so (dayOfWeek + 6) % 7
                    // gives Sunday 0 and Saturday 6. A Wednesday is 4, giving 3, and with mapIndex
                    // 4 it maps to (3 + 4) % 7 = 0, the source's first day.
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // 1=周日,2=周一,...

                    // 轉成 周日=0,周一=1,...周六=6
                    int sundayIndex = (dayOfWeek + 6) % 7;

                    // 套用位移
                    int mappedIndex = (sundayIndex + mapIndex) % 7;

                    // The extra +7 and %7 keep the index within 0 to 6 even when mapIndex is still
                    // negative, for example a sum of -2 becomes 5.
                    source = sourceWeek.get(((mappedIndex % 7) + 7) % 7);

                    // 1. 來源日沒有資料 → 跳過（不清空舊資料）
                    if (source == null || source.getList() == null) continue;

                    List<InfoGetZallaVoDetail.Detail> sourceList = source.getList();
                    if (sourceList.isEmpty()) continue;

                    // 2. 目標已鎖定 → 跳過
                    if (viewModel.isCellLocked(target)) continue;

                    // 3. 先拿目前目標資料
                    List<InfoGetZallaVoDetail.Detail> targetList = target.getList();
                    if (targetList == null) {
                        targetList = new ArrayList<>();
                    }

                    // 4. 日期範圍限制
                    if (targetDate.before(startDate) || targetDate.after(endDate)) continue;

                    // Replace mode clears the target first; otherwise only empty targets are
                    // filled and cells that already have entries keep them.
                    if (isReplaceAll) {
                        targetList.clear();
                    } else if (!targetList.isEmpty()) {
                        continue;
                    }
                    //---------- 深複製 detail ----------
                    String json = InfoGetZallaVoDetail.Detail
                            .convListToString(sourceList);
                    List<InfoGetZallaVoDetail.Detail> newList = InfoGetZallaVoDetail.Detail.convStringToList(json);

                    String thisDateStr = DateTimeUtility.formatDate(targetDate, "yyyy-MM-dd");
                    for (InfoGetZallaVoDetail.Detail d : newList) {
                        d.setWorkDate(thisDateStr);

                        // Work times are "yyyy-MM-dd HH:mm", so the part after the space is the
                        // clock time, and it is rebased onto the target date.
                        String oldInTime = d.getWorkinTime().split(" ")[1];
                        String oldOutTime = d.getWorkoffTime().split(" ")[1];

                        d.setWorkinTime(thisDateStr + " " + oldInTime);
                        d.setWorkoffTime(thisDateStr + " " + oldOutTime);

                        // ====== 跨日處理區 ======
                        Calendar inCal = DateTimeUtility.parseCalendar(d.getWorkinTime(), "yyyy-MM-dd HH:mm");

                        Calendar outCal = DateTimeUtility.parseCalendar(d.getWorkoffTime(), "yyyy-MM-dd HH:mm");

                        // An off time earlier than the in time means the shift crosses midnight:
                        // in 22:00 and off 06:00 on the same date becomes off 06:00 on the next
                        // day. Every copied entry is then given status "N".
                        if (outCal.before(inCal)) {
                            outCal.add(Calendar.DAY_OF_MONTH, 1);
                            d.setWorkoffTime(DateTimeUtility.formatCalendar(outCal, "yyyy-MM-dd HH:mm"));
                        }
                        d.setStatus("N");
                    }

                    targetList.addAll(newList);

                    // Each cell is flagged as modified. onCellModified is posted to the UI thread,
                    // and setData runs on the worker thread.
                    target.setIsModify(true);
                    runOnUiThread(() -> viewModel.onCellModified());
                    target.setData(targetList);
                }
            }
            // One refresh of the cell map after the loop, together with closing loading, on the UI
            // thread.
            runOnUiThread(() -> {
                viewModel.refreshCellMap(false);
                closeLoading();
            });

        }).start();

    };

    /**
     * Ends loading early. It returns without doing anything once the timeout or an earlier call
     * has already closed it, so loading closes at most once per cycle.
     */
    public void setLoadingNotReady() {
        if (isLoadingTimedOut) {
            return;
        }
        isLoadingTimedOut = true;
        uiHandler.removeCallbacks(loadingTimeoutTask);
        closeLoading();
    }

    /**
     * 開始逾時計時：1.5 秒後若仍未完成，關閉 Loading。
     */
    public void postLoadingTimeout() {
        // Clears the flag and any pending timeout before posting a new one, so only the latest
        // call's 1.5-second timer is active.
        isLoadingTimedOut = false;
        uiHandler.removeCallbacks(loadingTimeoutTask);
        uiHandler.postDelayed(loadingTimeoutTask, 1500L);
    }

    private final Runnable loadingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Whichever runs first, this task or setLoadingNotReady, sets the flag and closes
            // loading; the other then does nothing.
            if (!isLoadingTimedOut) {
                isLoadingTimedOut = true;
                closeLoading();
            }
        }
    };

    /**
     * Fired whenever the week or month title changes. Besides the titles, it shows the schedule
     * area, closes loading, and clears the restore caches both here and in the view model, which
     * ends the restored state.
     */
    final Observer<TitleDate> liveDataMergerObserver = new Observer<TitleDate>() {//月or週切換的title
        @Override
        public void onChanged(TitleDate titleDate) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "liveDataMergerObserver.onChanged");
            mainPeriodText.setText(titleDate.main_period);
            subPeriodText.setText(titleDate.pagination_period);
            mainScheduleLayout.setVisibility(View.VISIBLE);
            closeLoading(); // 收到有效資料後立即關閉 loading
            clearSystemReleaseCache();
            viewModel.releaseAndClearCache(iActivityLevel);
        }
    };

    /**
     * 規則檢核結果變化時觸發的觀察者。
     * 無錯誤與警告時依來源送出更新或顯示通過訊息；
     * 否則顯示檢核訊息對話方塊並套用檢核結果。
     */
    final Observer<ShiftScheViewModel.RuleCheckResult> ruleCheckObserver = result -> {

        // A result without rule info is ignored.
        if (result == null || result.ruleInfo == null) {
            return;
        }

        // A missing check type counts as type_none, meaning no errors or warnings.
        AtdUtility.emAtdCheckType checkType = result.checkType != null ? result.checkType : AtdUtility.emAtdCheckType.type_none;
        InfoChkZallaVoDetail infoRuleResult = result.ruleInfo;

        boolean isEmptyDetail = infoRuleResult.getData() == null;

        showLoading(context, LoadingMessage.msgLoadWaiting, false, null);//正在送出

        new Thread(() -> {
            // A null data list, a result that cannot be submitted, or any check type other than
            // none shows the check dialog. The per-cell marks are applied only when data is
            // present, and no update is sent.
            if (isEmptyDetail || !result.canSubmit || checkType != AtdUtility.emAtdCheckType.type_none) {
                List errData = AtdUtility.toUserDataList(infoRuleResult.getData());
                runOnUiThread(() -> {
                    String msg = infoRuleResult.getMsg();
                    AtdUtility.showCheckMessage(context, errData, checkType, dialogCallback, true, msg);
                    if (!isEmptyDetail) {
                        viewModel.applyRuleCheckResults(infoRuleResult);
                    }
                    clearAllLoading();
                });
                return;
            }

            // No errors/warnings — proceed to send, or show simple message for check-only.
            if (result.source == ShiftScheViewModel.RuleCheckSource.SEND) {
                runOnUiThread(() -> {
                    clearAllLoading();
                    String updateJson = viewModel.buildUpdateJson();
                    updateScheduleDetail(updateJson);
                });
            } else {
                String msg = infoRuleResult.getMsg();
                if (msg == null || msg.trim().isEmpty()) {
                    msg = getString(R.string.shift_rule_check_pass);
                }
                String finalMsg = msg;
                runOnUiThread(() -> {
                    clearAllLoading();
                    alertHelper.showMessageDialog(
                            getString(R.string.dlg_EmptyTitle),
                            finalMsg,
                            false, AlertDialogHelper.MessageType.alert);
                });
            }
        }).start();
    };

    /**
     * Reports whether the pending pick is a location replacement. With isApply true, the location
     * is copied into the current detail and wishDetail is pointed at that same object, so
     * saveShiftEdit's remove and add then move that one entry to the end of the cell list.
     */
    private boolean isReplaceLocation(boolean isApply) {
        boolean rlt = false;
        InfoGetZallaVoDetail.Detail detail = viewModel.getDetailLiveData().getValue();
        if (detail != null) {
            if (wishDetail.getShiftEditType() != null) {
                if (ItemZallaVoEdit.ShiftEditType.replace_location == ItemZallaVoEdit.ShiftEditType.valueOf(wishDetail.getShiftEditType())) {
                    rlt = true;

                    if (isApply) {
                        detail.locSn = wishDetail.locSn;
                        detail.setLocName(wishDetail.getLocName());
                        wishDetail = detail;
                    }
                }
            }
        }

        return rlt;
    }

    /**
     * The items are built as single-quoted JSON text for ItemListData, keyed by class serial,
     * which is the key classSearchHandler matches. When a dialog is already showing, the list is
     * built but not shown.
     */
    private void showClassSearchDialog(List locList) {
        String title = getResources().getString(R.string.work_shift);
        String datas = "[";
        for (Object obj : locList) {
            InfoGetZallaVoDetail.Detail row = (InfoGetZallaVoDetail.Detail) obj;

            datas += "{'key':'" + row.getClassSn() + "','subject':'" + row.getShiftName() + "','is_select':false},";
        }
        datas += "]";

        List<ItemListData> items = ItemListData.convStringToList(datas);
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                return;
            }
        }

        DialogFactory dialogFactory = new DialogFactory();
        currentDialog = dialogFactory.createListDialogGravity(context, title, items, classSearchHandler, true, true, 3);
        currentDialog.show();
    }

    /**
     * Same as the class dialog, keyed by location serial and answered by locationSearchHandler.
     */
    private void showLocationSearchDialog(List locList) {
        String title = getResources().getString(R.string.location_shift);
        String datas = "[";
        for (Object obj : locList) {
            InfoGetZallaVoDetail.Detail row = (InfoGetZallaVoDetail.Detail) obj;

            datas += "{'key':'" + row.locSn + "','subject':'" + row.getShiftName() + "','is_select':false},";
        }
        datas += "]";

        List<ItemListData> items = ItemListData.convStringToList(datas);
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                return;
            }
        }

        DialogFactory dialogFactory = new DialogFactory();
        currentDialog = dialogFactory.createListDialogGravity(context, title, items, locationSearchHandler, true, true, 3);
        currentDialog.show();
    }

    /**
     * Rebuilds the bottom sheet whenever the combined shift lists change. With no current cell the
     * sheet hides and the view-model flags are left as they are. View mode, or a shift-in/out
     * cell, shows only the info text. Edit mode fills the class, location and holiday lists and
     * selects the entries that match the pending or current detail.
     */
    final Observer<Map<ShiftScheWorkShiftViewModel.ShiftListType, List<InfoGetZallaVoDetail.Detail>>> workShiftObserver = map -> {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "workShiftBottomObserver.onChanged");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "workShiftBottomObserver.onChanged.map=" + (map == null));

        if (viewModel.getCurrentCell() == null) {
            shiftInfoText.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            setShiftPanelState(false, false);
            return;
        }

        showSelectedCellInfo();

        if (viewModel.getIsAddLiveData().getValue() != null && viewModel.getIsAddLiveData().getValue()) {
            workShiftTitleText.setText(getString(R.string.atd_add));
            addUpdButton.setText(getString(R.string.shift_add));
        } else {
            workShiftTitleText.setText(getString(R.string.atd_upd));
            addUpdButton.setText(getString(R.string.shift_update));
        }

        // Passes false, so the sheet expands without setting the show flag or calling
        // refreshShifts.
        setShiftPanelState(true, false);

        // 開啟面板時，將所有列表滑動到頂部
        scrollListsToTop();

        // 修改時才在列表前加入「移除」項目
        boolean hasRemoveItem = true;
        boolean isShiftInOut = false;
        if (viewModel.getCurrentCell() != null) {
            isShiftInOut = viewModel.getCurrentCell().getIsShiftInOut();
        }
        boolean isModify = viewModel.getModifyLiveData().getValue() != null && viewModel.getModifyLiveData().getValue();

        // Read-only cases keep the detail text but hide the pick lists.
        if (!isModify || isShiftInOut) {
            workShiftTitleText.setText(getString(R.string.atd_manage_maintsche_title_classinfo));
            groupLayout.setVisibility(View.GONE);
            return;
        }
        if (map == null) {
            return;
        }

        // An add has no entry to remove, so the remove items are left out of the lists.
        if (viewModel.getIsAddLiveData().getValue() != null && viewModel.getIsAddLiveData().getValue()) {
            workShiftTitleText.setText(getString(R.string.atd_add));
            addUpdButton.setText(getString(R.string.shift_add));
            hasRemoveItem = false;
        } else {
            workShiftTitleText.setText(getString(R.string.atd_upd));
            addUpdButton.setText(getString(R.string.shift_update));
        }
        groupLayout.setVisibility(View.VISIBLE);
        List<InfoGetZallaVoDetail.Detail> classList = new ArrayList<>();
        // A pseudo remove-class entry goes first. It takes the leave, OT and OT-rule data of the
        // first real class so that picking it still filters that data.
        if (hasRemoveItem) {
            InfoGetZallaVoDetail.Detail removeClassItem = new InfoGetZallaVoDetail.Detail();
            ItemZallaVoEdit.ShiftEditType shiftType;

            shiftType = ItemZallaVoEdit.ShiftEditType.remove_class;
            removeClassItem.setShiftType(ShiftScheBottomSheetAdapter.BottomShiftType.work_shift.getCode());
            removeClassItem.setShiftEditType(shiftType.getCode());
            removeClassItem.setShiftName(getString(shiftType.getTitleRes()));
            removeClassItem.setShiftColor(ColorUtility.parseColorWithDefault(shiftType.getColor()));
            List<InfoGetZallaVoDetail.Detail> temp = map.get(ShiftScheWorkShiftViewModel.ShiftListType.CLASS);
            if (temp != null && !temp.isEmpty()) {
                InfoGetZallaVoDetail.Detail firstItem = temp.get(0);
                removeClassItem.setLeaveData(firstItem.getLeaveData());
                removeClassItem.setOtData(firstItem.getOtData());
                removeClassItem.setOtRule(firstItem.getOtRule());
            }
            classList.add(removeClassItem);
        }
        List<InfoGetZallaVoDetail.Detail> list = map.get(ShiftScheWorkShiftViewModel.ShiftListType.CLASS);
        if (list != null) {
            classList.addAll(list);
        }

        List<InfoGetZallaVoDetail.Detail> locationList = new ArrayList<>();
        if (hasRemoveItem) {
            InfoGetZallaVoDetail.Detail removeLocationItem = new InfoGetZallaVoDetail.Detail();
            ItemZallaVoEdit.ShiftEditType shiftType;

            shiftType = ItemZallaVoEdit.ShiftEditType.remove_location;
            removeLocationItem.setShiftType(ShiftScheBottomSheetAdapter.BottomShiftType.location_shift.getCode());
            removeLocationItem.setShiftEditType(shiftType.getCode());
            removeLocationItem.setShiftName(getString(shiftType.getTitleRes()));
            removeLocationItem.setShiftColor(ColorUtility.parseColorWithDefault(shiftType.getColor()));
            locationList.add(removeLocationItem);
        }

        List<InfoGetZallaVoDetail.Detail> locations = map.get(ShiftScheWorkShiftViewModel.ShiftListType.LOCATION);
        if (locations != null) {
            locationList.addAll(locations);
        }

        List<InfoGetZallaVoDetail.Detail> holidayList = new ArrayList<>();

        // 生成假日班別列表（僅啟用的假日）
        List<InfoGetZallaVoDetail.Detail> holidays = map.get(ShiftScheWorkShiftViewModel.ShiftListType.HOLIDAY);
        Map<String, InfoGetZallaVoDetail.Holiday> holidayMap = viewModel.getHolidayMapLiveData().getValue();
        if (holidays != null && holidayMap != null) {
            for (InfoGetZallaVoDetail.Detail holidayDetail : holidays) {
                String holidayTypeSn = holidayDetail.getHolidayTypeSn();
                if (holidayTypeSn == null || holidayTypeSn.isEmpty()) continue;
                InfoGetZallaVoDetail.Holiday holiday = holidayMap.get(holidayTypeSn);
                if (holiday == null) {
                    continue;
                }
                if ("Y".equalsIgnoreCase(holiday.getIsEnabled())) {
                    holidayList.add(holidayDetail);
                }
            }
        }

        // 下方搜尋按鈕：有數據才顯示
        if (list == null) {
            // 列表為 null 時維持原狀
        } else if (list.size() == 0) {
            classSearchButton.setVisibility(View.GONE);
        } else {
            classSearchButton.setVisibility(View.VISIBLE);
            classSearchButton.setOnClickListener(v -> showClassSearchDialog(list));
        }

        if (locations == null) {
            // 列表為 null 時維持原狀
        } else if (locations.size() == 0) {
            locationSearchButton.setVisibility(View.GONE);
        } else {
            locationSearchButton.setVisibility(View.VISIBLE);
            locationSearchButton.setOnClickListener(v -> showLocationSearchDialog(locations));
        }

        // A new adapter is created only once; later runs clear the selection and swap in the new
        // items.
        if (classShiftAdapter == null) {
            classShiftAdapter = new ShiftScheBottomSheetAdapter(context, classList, bottomSheetViewModel);
            workShiftRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            workShiftRecycler.setAdapter(classShiftAdapter);
        } else {
            classShiftAdapter.clearSelection();
            classShiftAdapter.setItems(classList);
        }
        classShiftAdapter.addListener(this.bottomSheetListener);

        if (locationShiftAdapter == null) {
            locationShiftAdapter = new ShiftScheBottomSheetAdapter(context, locationList, bottomSheetViewModel);
            locationShiftRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            locationShiftRecycler.setAdapter(locationShiftAdapter);
        } else {
            locationShiftAdapter.clearSelection();
            locationShiftAdapter.setItems(locationList);
        }
        locationShiftAdapter.addListener(this.bottomSheetListener);

        if (holidayShiftAdapter == null) {
            holidayShiftAdapter = new ShiftScheBottomSheetAdapter(context, holidayList, bottomSheetViewModel);
            holidayShiftRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holidayShiftRecycler.setAdapter(holidayShiftAdapter);
        } else {
            holidayShiftAdapter.clearSelection();
            holidayShiftAdapter.setItems(holidayList);
        }
        holidayShiftAdapter.addListener(this.bottomSheetListener);

        // With a current detail, the pending pick (or else the detail) decides which item is
        // selected. A match is moved to just after the remove item. For [remove, A, B, C] with C
        // matching, C is removed from 3 and put at 1, giving [remove, C, A, B], and position 1 is
        // selected.
        if (viewModel.getDetailLiveData().getValue() != null) {
            clearAllSelections();

            // 以目前明細（或編輯中的明細）設定選取狀態
            InfoGetZallaVoDetail.Detail detail = viewModel.getDetailLiveData().getValue();

            if (wishDetail != null) {
                detail = wishDetail;
            }

            // 遍歷班別列表
            for (int i = 0; i < classList.size(); i++) {
                InfoGetZallaVoDetail.Detail classItem = classList.get(i);
                String classSn = classItem.classSn;
                if (classSn != null && classSn.equals(detail.classSn)) {
                    if (hasRemoveItem && i == 0) {
                        updateSelectedShift(classList.get(i), i);
                    } else {
                        // 將選取的項目移到「移除」項目之後（或第一位）
                        int position = hasRemoveItem ? 1 : 0;
                        classList.add(position, classList.remove(i));
                        classShiftAdapter.setItems(classList);
                        updateSelectedShift(classList.get(position), position);
                    }
                    break;
                }
            }

            // 遍歷位置列表
            for (int i = 0; i < locationList.size(); i++) {
                InfoGetZallaVoDetail.Detail locationItem = locationList.get(i);
                String locSn = locationItem.locSn;

                if (locSn != null && locSn.equals(detail.locSn)) {
                    if (hasRemoveItem && i == 0) {
                        updateSelectedShift(locationList.get(i), i);
                    } else {
                        int position = hasRemoveItem ? 1 : 0;
                        locationList.add(position, locationList.remove(i));

                        locationShiftAdapter.setItems(locationList);

                        updateSelectedShift(locationList.get(position), position);
                    }
                    break;
                }
            }

            // 遍歷假日班別列表
            for (int i = 0; i < holidayList.size(); i++) {
                InfoGetZallaVoDetail.Detail holiday = holidayList.get(i);
                String holidayTypeSn = holiday.holidayTypeSn;
                if (holidayTypeSn != null && holidayTypeSn.equals(detail.holidayTypeSn)) {
                    // 將選取的項目移到第一位
                    holidayList.add(0, holidayList.remove(i));
                    holidayShiftAdapter.setItems(holidayList);

                    updateSelectedShift(holidayList.get(0), 0);

                    break;
                }
            }
        }
    };

    /**
     * 期間標題日期選擇結果的處理程式。
     */
    private Handler calendarSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            BaseBundle bundle = msg.getData();

            switch (msg.what) {
                // Message 3001 carries the tapped view id and the chosen date as "yyyy-MM-dd";
                // either period title sets the selected calendar and refreshes the arrows. 3002
                // only closes the dialog.
                case 3001:
                    int viewId = bundle.getInt("BUNDLE_OBJECT");
                    String selectDate = bundle.getString("data");
                    switch (viewId) {
                        case R.id.activity_shift_maintain_tv_sub_title_calendar:
                        case R.id.activity_shift_maintain_tv_title_calendar:
                            Calendar calendar = DateTimeUtility.parseCalendar(selectDate, "yyyy-MM-dd");
                            viewModel.setSelectedCalendar(calendar);
                            refreshModeSwitch();
                            break;
                        default:
                            break;
                    }
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    break;
                case 3002:
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    break;
            }
        }
    };

    /**
     * 班表模式切換：依使用者點選的項目切換到週或月模式。
     */
    private Handler modeSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            BaseBundle bundle = msg.getData();

            switch (msg.what) {
                // Message 2001 carries the picked item as a string in "data"; 2004 only closes the
                // dialog.
                case 2001:
                    String listSelectedItemData = bundle.getString("data");

                    ItemListData itemTemp = ItemListData.convStringToItem(listSelectedItemData);
                    hideShiftPanel();

                    // Only the month code picks the month page, compared without case; any other
                    // key, or an unreadable item, falls back to the week page.
                    VP2LIST vp2list = itemTemp != null && AppUtility.isStringEqualsIgnoreCase(itemTemp.getKey(), emShowMode.mode_month.getCode()) ? VP2LIST.ShiftCreateFragment : VP2LIST.WeekModeFragment;
                    setFragmentMode(true, vp2list);
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    break;
                case 2004:
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    break;
            }

        }
    };

    /**
     * 設定 Fragment 的顯示模式。
     *
     * @param isToggle 是否為切換操作
     * @param vp2list  要切換到的 Fragment 類型
     */
    protected void setFragmentMode(boolean isToggle, VP2LIST vp2list) {
        // Never forces a switch, so a pick of the page already shown changes nothing.
        setFragmentModeWithToggle(isToggle, vp2list, false);
    }

    /**
     * 設定 Fragment 的顯示模式，可選擇是否強制切換。
     *
     * @param isToggle    是否為切換操作
     * @param vp2list     要切換到的 Fragment 類型
     * @param forceSwitch 即使目標 Fragment 是當前項目時，是否仍更新 ViewPager
     */
    protected void setFragmentModeWithToggle(boolean isToggle, VP2LIST vp2list, boolean forceSwitch) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setFrag.isToggle=" + isToggle);
        // Without a toggle or a force, nothing changes. Without a force, picking the current page
        // also returns early. Only a forced call refreshes the current page.
        if (!isToggle && !forceSwitch) {
            return;
        }

        if (!forceSwitch && vp2list.getIndex() == viewPager.getCurrentItem()) {
            return; // 相同模式不需重新設定。
        }

        switch (vp2list) {
            case ShiftCreateFragment:
                // The mode button's icon shows the page being switched to.
                modeSwitchButton.setBackgroundResource(R.drawable.attend_date);
                break;
            case WeekModeFragment:
            default:
                modeSwitchButton.setBackgroundResource(R.drawable.atd2_week);
                break;
        }
        // The page changes without smooth scrolling; the mode stored in the view model is then
        // read back from the pager itself.
        viewPager.setCurrentItem(vp2list.getIndex(), false);
        viewModel.setCurrentMode(viewPager.getCurrentItem());
        refreshModeSwitch();
    }

    /**
     * 更新上一頁 / 下一頁按鈕的可見性。
     * 依當前顯示模式（月/週）決定左右箭頭是否顯示。
     */
    final void refreshModeSwitch() {
        boolean hasPrevious;
        boolean hasNext;
        // On the month page the arrows move between users; on the week page they move between
        // weeks. A hidden arrow stays INVISIBLE, so the title keeps its place.
        if (viewModel.isMonthMode()) {
            hasPrevious = viewModel.hasPreviousUser();
            hasNext = viewModel.hasNextUser();
        } else {
            hasPrevious = viewModel.canShiftWeekBackward();
            hasNext = viewModel.canShiftWeekForward();
        }
        prevButton.setVisibility(hasPrevious ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 顯示選定儲存格的班別資訊。
     */
    private void showSelectedCellInfo() {

        // With no detail, for example an empty cell, a placeholder detail carrying only the cell's
        // date and user name is built so the header line still shows.
        InfoGetZallaVoDetail.Detail detail = viewModel.getDetailLiveData().getValue();
        if (detail == null) {
            detail = new InfoGetZallaVoDetail.Detail();
            Cell cel = viewModel.getCurrentCell();
            if (cel != null) {
                if (cel.getDate() != null)
                    detail.workDate = DateTimeUtility.formatDate(cel.getDate(), "yyyy-MM-dd");
                if (cel.getItemUser() != null)
                    detail.setUserName(cel.getItemUser().userName);
            }
        }

        shiftInfoText.setText(buildShiftInfoText(detail));
        shiftInfoText.setVisibility(View.VISIBLE);
    }

    /**
     * 組出底部工作區顯示用的班別資訊文字（日期、使用者、班別、位置與狀態）。
     */
    private String buildShiftInfoText(InfoGetZallaVoDetail.Detail detail) {
        // Produces "date user", then "class: text", then "location: name". When shiftDocId is not
        // empty, a status line follows: status "S" gives the wait-shift-in text, anything else the
        // wait-shift-out text.
        StringBuilder builder = new StringBuilder();
        String workDate = detail.workDate;
        if (workDate != null) {
            builder.append(workDate);
            builder.append(" ");
        }
        if (detail.getUserName() != null) {
            builder.append(detail.getUserName());
            builder.append("\n");
        }
        String colon = getString(R.string.punct_colon) + " ";
        builder.append(getString(R.string.work_shift));
        builder.append(colon);
        builder.append(ShiftCheckHelper.formatShiftText(context, detail));
        builder.append("\n");
        builder.append(getString(R.string.location_shift));
        builder.append(colon);
        if (detail.getLocName() != null && !detail.getLocName().isEmpty()) {
            builder.append(detail.getLocName());
        }
        if (!detail.shiftDocId.isEmpty()) {
            builder.append("\n");
            builder.append(getString(R.string.status));
            builder.append(colon);
            if ("S".equalsIgnoreCase(detail.status)) {
                builder.append(getString(R.string.wait_shift_in));
            } else {
                builder.append(getString(R.string.wait_shift_out));
            }
        }
        return builder.toString();
    }

    /**
     * 儲存班別編輯結果，並更新相關 UI 元素。
     * 根據編輯類型處理班別替換邏輯並更新儲存格資料。
     *
     * @param detail 當前編輯的班別詳情
     */
    private void saveShiftEdit(InfoGetZallaVoDetail.Detail detail) {
        // A pick is needed, and it must name a class or a holiday: a class serial that is null or
        // "0" together with a holiday serial that is null or "0" gives the select-something toast.
        if (wishDetail == null) {
            showToast(context.getResources().getString(R.string.pls_select_holiday_or_class));
            return;
        }
        String classSn = wishDetail.classSn;
        if (classSn == null || "0".equals(classSn)) {
            String holidayTypeSn = wishDetail.holidayTypeSn;
            if (holidayTypeSn == null || "0".equals(holidayTypeSn)) {
                showToast(context.getResources().getString(R.string.pls_select_holiday_or_class));
                return;
            }
        }
        Cell cel = viewModel.getCurrentCell();
        Integer mode = viewModel.getCurrentModeLiveData().getValue();
        ItemZallaVoEdit.ShiftEditType editType = ItemZallaVoEdit.ShiftEditType.valueOf(wishDetail.getShiftEditType());
        if (cel == null) {
            return;
        }
        DayModeUpd upd = new DayModeUpd();
        boolean isUpdate;
        // Adds and replacements work on the cell list; the two remove types go through
        // applyRemoveEdit instead.
        if (editType != ItemZallaVoEdit.ShiftEditType.remove_class
                && editType != ItemZallaVoEdit.ShiftEditType.remove_location) {
            // With no work-shift list loaded, nothing is saved.
            if (viewModel.getWorkShiftList() != null && viewModel.getWorkShiftList().size() > 0 && wishDetail != null) {
                List<InfoGetZallaVoDetail.Detail> cellList = cel.getList();
                if (cellList == null) {
                    cellList = new ArrayList<>();
                }
                if (viewModel.getDetailLiveData().getValue() != null) {
                    // 修改既有班別
                    InfoGetZallaVoDetail.Detail oldDetail = viewModel.getDetailLiveData().getValue();
                    // Choosing a holiday for an existing entry, once checkHolidayShift allows it,
                    // keeps the cell's non-normal entries, drops its normal shifts and appends the
                    // holiday.
                    if (wishDetail.isOffday.equalsIgnoreCase("Y")) {
                        boolean isOldOffday = oldDetail != null ? AppUtility.isStringEqualsIgnoreCase(oldDetail.isOffday, "Y") : false;
                        ShiftCheckResult result = ShiftCheckHelper.checkHolidayShift(context, detail, wishDetail, oldDetail, isOldOffday);
                        showCheckResult(result);
                        isUpdate = result.isUpdate;
                        if (isUpdate) {
                            List<InfoGetZallaVoDetail.Detail> kept = new ArrayList<>();
                            for (InfoGetZallaVoDetail.Detail item : cellList) {
                                if (!ShiftCheckHelper.isNormalShift(context, item)) {
                                    kept.add(item);
                                }
                            }
                            kept.add(wishDetail);
                            cellList.clear();
                            cellList.addAll(kept);
                            upd.shiftEditType = ItemZallaVoEdit.ShiftEditType.replace_class.getCode();
                            viewModel.setCellList(cellList);
                            hideShiftPanel();
                        }
                    } else {
                        // A location-only change is applied in place without checkShiftChange; any
                        // other change must pass that check before the old entry is swapped for
                        // the pick.
                        if (isReplaceLocation(false)) {
                            isReplaceLocation(true);
                            isUpdate = true;
                        } else {
                            ShiftCheckResult result = ShiftCheckHelper.checkShiftChange(context, cel, wishDetail, oldDetail, true, viewModel);
                            showCheckResult(result);
                            isUpdate = result.isUpdate;
                        }
                        if (isUpdate) {
                            upd.shiftEditType = ItemZallaVoEdit.ShiftEditType.replace_class.getCode();
                            cellList.remove(oldDetail);
                            cellList.add(wishDetail);
                            viewModel.setCellList(cellList);
                            hideShiftPanel();
                        }
                    }
                } else if (cellList.size() < 8) {
                    // 新增班別
                    if (wishDetail.isOffday.equalsIgnoreCase("Y")) {
                        // hasOffday becomes true when any existing entry is an offday, and
                        // checkHolidayShift uses that to judge adding another holiday.
                        boolean hasOffday = false;
                        for (InfoGetZallaVoDetail.Detail item : cellList) {
                            hasOffday = AppUtility.isStringEqualsIgnoreCase(item.isOffday, "Y");
                            if (hasOffday) {
                                break;
                            }
                        }
                        ShiftCheckResult result = ShiftCheckHelper.checkHolidayShift(context, detail, wishDetail, null, hasOffday);
                        showCheckResult(result);
                        isUpdate = result.isUpdate;
                        if (isUpdate) {
                            List<InfoGetZallaVoDetail.Detail> kept = new ArrayList<>();
                            for (InfoGetZallaVoDetail.Detail item : cellList) {
                                if (!ShiftCheckHelper.isNormalShift(context, item)) {
                                    kept.add(item);
                                }
                            }
                            kept.add(wishDetail);
                            cellList.clear();
                            cellList.addAll(kept);
                            viewModel.setCellList(cellList);
                            hideShiftPanel();
                        }
                    } else {
                        ShiftCheckResult result = ShiftCheckHelper.checkShiftChange(context, cel, wishDetail, null, false, viewModel);
                        showCheckResult(result);
                        isUpdate = result.isUpdate;
                        if (isUpdate) {
                            // A new work shift, once checkShiftChange allows it, drops normal
                            // entries that are offdays from the cell and keeps the rest.
                            List<InfoGetZallaVoDetail.Detail> kept = new ArrayList<>();
                            for (InfoGetZallaVoDetail.Detail item : cellList) {
                                if (ShiftCheckHelper.isNormalShift(context, item) && item.isOffday.equalsIgnoreCase("Y")) {
                                    continue;
                                }
                                kept.add(item);
                            }
                            kept.add(wishDetail);
                            cellList.clear();
                            cellList.addAll(kept);
                            viewModel.setCellList(cellList);
                            hideShiftPanel();
                        }
                    }
                    if (isUpdate) {
                        upd.shiftEditType = ItemZallaVoEdit.ShiftEditType.add_class.getCode();
                    }
                } else {
                    showToast(context.getResources().getString(R.string.over_eight_remind));
                    isUpdate = false;
                }
            } else {
                isUpdate = false;
            }
        } else {
            // The remove types store their own code. On success the week page also clears its
            // each-shift view before the sheet closes.
            isUpdate = applyRemoveEdit(editType);
            upd.shiftEditType = editType.getCode();
            if (isUpdate) {
                if (mode != null && mode.intValue() == VP2LIST.WeekModeFragment.getIndex()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "setEachShiftView.btnAddUpd.setOnClickListener1");
                    viewModel.setEachShiftView(null);
                }
                hideShiftPanel();
            }
        }
        // Success marks the cell modified and, while a selected index other than -1 exists,
        // refreshes the cell map. The pick is already in the cell list, so setting its edit flag
        // flags the stored entry before clearWishDetail drops the reference.
        if (isUpdate) {
            cel.setIsModify(true);
            viewModel.onCellModified();
            if (viewModel.getSelectedIndexLiveData() != null && viewModel.getSelectedIndexLiveData().getValue().intValue() != -1) {
                viewModel.refreshCellMap(false);
                if (editType != ItemZallaVoEdit.ShiftEditType.remove_class
                        && editType != ItemZallaVoEdit.ShiftEditType.remove_location) {
                    wishDetail.setIsEdit(Boolean.TRUE);
                }
            }
            clearWishDetail(detail);
        }
    }

    /**
     * 套用移除類編輯：移除位置時清空目前明細的位置；移除班別時從儲存格刪除該明細。
     */
    private boolean applyRemoveEdit(ItemZallaVoEdit.ShiftEditType editType) {
        // Any type other than remove_class, which in practice is remove_location, clears the
        // location of the current detail in place and returns true without removing anything.
        if (editType != ItemZallaVoEdit.ShiftEditType.none) {
            InfoGetZallaVoDetail.Detail removed = null;
            InfoGetZallaVoDetail.Detail current = null;
            if (viewModel.getDetailLiveData().getValue() != null) {
                current = viewModel.getDetailLiveData().getValue();
            }
            if (current != null) {
                Cell cel = viewModel.getCurrentCell();
                if (editType != ItemZallaVoEdit.ShiftEditType.remove_class) {
                    current.locSn = "0";
                    current.setLocName("");
                    current.setIsEdit(Boolean.TRUE);
                    shiftInfoText.setText(buildShiftInfoText(current));
                    shiftInfoText.setVisibility(View.VISIBLE);
                    return true;
                }
                // Removing a class drops the pending pick and deletes the entry by identity (==),
                // so only the exact object held in the cell is removed; when it is not found,
                // false is returned.
                wishDetail = null;
                if (cel != null && cel.getList() != null) {
                    for (InfoGetZallaVoDetail.Detail item : cel.getList()) {
                        if (item == current) {
                            removed = item;
                            break;
                        }
                    }
                    if (removed != null) {
                        cel.getList().remove(removed);
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    private void handleLeftHeadClick() {
        // Unsaved changes ask before leaving; without any, edit mode is cancelled straight away.
        if (hasModifiedCell()) {
            showExitEditConfirm();
            return;
        }
        viewModel.cancelModify();
    }

    protected void showExitEditConfirm() {
        String message = getString(R.string.exit_edit_mode_confirm);
        // The dialog cannot be dismissed from outside. No does nothing. Yes cancels edit mode and
        // reloads the schedule by scheduleSn, which replaces local edits with server data.
        new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.dlg_WarnTitle))
                .setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.cancelModify();
                        loadScheduleDetail(scheduleSn);
                    }
                }).setCancelable(false).show();
    }

    /**
     * 初始化底部工作區域：關閉鈕、新增/修改鈕、列表點選監聽與 BottomSheet 狀態回呼。
     */
    private void bindBottomSheetListeners() {
        // The close icon hides the sheet and clears its show flags.
        closeIcon.setOnClickListener(v -> setShiftPanelVisible(false));
        addUpdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears here when nothing is picked, and saveShiftEdit runs its own
                // checks on the same pick.
                if (wishDetail == null) {
                    showToast(context.getResources().getString(R.string.pls_select_holiday_or_class));
                }
                saveShiftEdit(wishDetail);
            }
        });
        // workShiftObserver is registered on this view model's combined shifts, so any change to
        // the lists rebuilds the sheet.
        bottomSheetViewModel = new ViewModelProvider(this).get(ShiftScheWorkShiftViewModel.class);
        bottomSheetListener = new ShiftScheBottomSheetAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, InfoGetZallaVoDetail.Detail detail) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "ShiftAdapter.BottomSheetListener.onItemClicked");
                updateSelectedShift(detail, position);
            }
        };
        bottomSheetViewModel.getCombinedShifts().observe(this, workShiftObserver);
        // The behavior only exists after this call; until then setShiftPanelState returns early.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "BottomSheetCallback - slideOffset: " + slideOffset);
            }

            @Override
            public void onStateChanged(View view, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "BottomSheetCallback - BottomSheetBehavior.STATE_DRAGGING");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "BottomSheetCallback - BottomSheetBehavior.STATE_SETTLING");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "BottomSheetCallback - BottomSheetBehavior.STATE_EXPANDED");
                        break;
                    // Collapsed and hidden both count as a closed sheet, so the show and add-panel
                    // flags are cleared in both.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "BottomSheetCallback - BottomSheetBehavior.STATE_COLLAPSED");
                        workShiftViewModel.setShowButton(Boolean.FALSE);
                        viewModel.setAddPanelShowing(Boolean.FALSE);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        workShiftViewModel.setShowButton(Boolean.FALSE);
                        viewModel.setAddPanelShowing(Boolean.FALSE);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "BottomSheetCallback - BottomSheetBehavior.STATE_HIDDEN");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Adds the fragment to the back stack in the overlay container. When the stack empties, the
     * container hides again and, if the show flag is still set, the bottom sheet reopens.
     */
    public void showFragment(Fragment fragment) {
        // 顯示Fragment容器
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();

        // 監聽返回堆疊的變化
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // 當所有Fragment都被移除時，隱藏容器
                if (workShiftViewModel.isShowButton()) {
                    setShiftPanelVisible(true);
                }
                findViewById(R.id.fragment_container).setVisibility(View.GONE);
            }
        });
    }

    /**
     * The modes offered by the mode chooser. The index values 1 and 2 are not ViewPager positions:
     * the chooser matches on the code, and VP2LIST provides the positions.
     */
    public enum emShowMode {

        mode_week("mode_week", 1, R.string.atd_manage_maintsche_mode_week),
        mode_month("mode_month", 2, R.string.atd_manage_maintsche_mode_month);

        private String code;
        private int index;
        private int intStringID;

        /**
         * 建構函數，初始化模式代碼、索引及字串資源 ID。
         *
         * @param code        模式代碼
         * @param index       模式索引
         * @param intStringID 字串資源 ID
         */
        emShowMode(String code, int index, int intStringID) {
            this.code = code;
            this.index = index;
            this.intStringID = intStringID;
        }

        /**
         * 根據代碼取得顯示模式。
         *
         * @param code 模式代碼
         * @return 對應的顯示模式，若找不到則回傳 null
         */
        public static emShowMode getShowMode(String code) {
            // Matches without case and returns null when no code matches.
            for (emShowMode emShowMode : values()) {
                if (emShowMode.getCode().equalsIgnoreCase(code)) {
                    return emShowMode;
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }

        /**
         * Enum constants are shared for the whole process, so these setters change the mode
         * everywhere it is used.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getStringID() {
            return intStringID;
        }

        public void setStringID(int intStringID) {
            this.intStringID = intStringID;
        }
    }

    /**
     * 依點選的班別、位置或假日更新編輯中的明細。
     */
    protected boolean prepareWishDetail(InfoGetZallaVoDetail.Detail detail, ShiftScheBottomSheetAdapter.BottomShiftType shiftType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setWishItemZallaVo");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setWishItemZallaVo.type=" + shiftType);
        InfoGetZallaVoDetail.Detail oldDetail = viewModel.getDetailLiveData().getValue();
        // The first pick copies the current detail into a new pending pick. Later picks change
        // that same object, so a class pick followed by a location pick combine into one edit.
        if (wishDetail == null) {
            wishDetail = new InfoGetZallaVoDetail.Detail();
            if (oldDetail != null) {
                wishDetail.setWorkDate(oldDetail.getWorkDate());
                wishDetail.setIsOffday(oldDetail.getIsOffday());
                wishDetail.setHolidayTypeSn(oldDetail.getHolidayTypeSn());
                wishDetail.setClassSn(oldDetail.getClassSn());
                wishDetail.setLocSn(oldDetail.getLocSn());
                wishDetail.setWorkinTime(oldDetail.getWorkinTime());
                wishDetail.setWorkoffTime(oldDetail.getWorkoffTime());
                wishDetail.setWorktimeMinutes(oldDetail.getWorktimeMinutes());
                wishDetail.setShiftName(oldDetail.getShiftName());
                wishDetail.setLocName(oldDetail.getLocName());
                wishDetail.setShiftColor(oldDetail.getShiftColor());
                wishDetail.setUserName(oldDetail.getUserName());
                wishDetail.setIsSelected(oldDetail.getIsSelected());
                wishDetail.setShiftType(oldDetail.getShiftType());
                wishDetail.setShiftEditType(oldDetail.getShiftEditType());
                wishDetail.setAtclassRestTime(oldDetail.getAtclassRestTime());
                wishDetail.setLeaveData(oldDetail.getLeaveData());
                wishDetail.setOtData(oldDetail.getOtData());
                wishDetail.setOtRule(oldDetail.getOtRule());
                wishDetail.setIsEdit(oldDetail.getIsEdit());
            }
        }
        // A remove-class pick only sets the edit type and filters leave and OT data. A real class
        // takes over class, times, name, color and rest time, and forces a non-holiday with
        // holiday serial "0".
        if (shiftType == ShiftScheBottomSheetAdapter.BottomShiftType.work_shift) {
            if (ItemZallaVoEdit.ShiftEditType.remove_class.getCode().equalsIgnoreCase(detail.getShiftEditType())) {
                wishDetail.setShiftEditType(detail.getShiftEditType());
                filterLeaveAndOtData(wishDetail, detail);
            } else {
                viewModel.getCurrentCell();
                wishDetail.setClassSn(detail.getClassSn());
                wishDetail.setLocSn(detail.getLocSn());
                wishDetail.setWorkinTime(detail.getWorkinTime());
                wishDetail.setWorkoffTime(detail.getWorkoffTime());
                wishDetail.setWorktimeMinutes(detail.getWorktimeMinutes());
                wishDetail.setShiftName(ShiftCheckHelper.getShiftDisplayName(context, detail));
                wishDetail.setShiftColor(detail.getShiftColor());
                wishDetail.setShiftType(detail.getShiftType());
                wishDetail.setAtclassRestTime(detail.getAtclassRestTime());
                wishDetail.setShiftEditType(detail.getShiftEditType());
                filterLeaveAndOtData(wishDetail, detail);
                wishDetail.setIsOffday("N");
                wishDetail.setHolidayTypeSn("0");
            }
        } else if (shiftType == ShiftScheBottomSheetAdapter.BottomShiftType.location_shift) {
            // A location pick clears the holiday only when editing an existing entry, and the
            // location is applied only when the pick is not an offday. With no current detail the
            // pick's offday value is still null, so the location is not applied.
            if (oldDetail != null) {
                wishDetail.setIsOffday("N");
                wishDetail.setHolidayTypeSn("0");
            }
            if (wishDetail != null && "N".equalsIgnoreCase(wishDetail.getIsOffday())) {
                if (ItemZallaVoEdit.ShiftEditType.remove_location.getCode()
                        .equalsIgnoreCase(detail.getShiftEditType())) {
                    wishDetail.setLocSn("0");
                    wishDetail.setLocName("");
                } else {
                    wishDetail.setLocSn(detail.getLocSn());
                    wishDetail.setLocName(detail.getShiftName());
                }
            }
        } else {
            wishDetail.setIsOffday("Y");
            wishDetail.setHolidayTypeSn(detail.getHolidayTypeSn());
            wishDetail.setShiftName(ShiftCheckHelper.getShiftDisplayName(context, detail));
            wishDetail.setShiftColor(detail.getShiftColor());
            wishDetail.setShiftType(detail.getShiftType());
            wishDetail.setShiftEditType(detail.getShiftEditType());
            filterLeaveAndOtData(wishDetail, detail);
            wishDetail.setClassSn("0");
            wishDetail.setLocSn("0");
            wishDetail.setLocName("");
            wishDetail.setWorktimeMinutes("0");
        }
        boolean isValid = false;
        if (wishDetail != null) {
            Cell cel = viewModel.getCurrentCell();
            // On the week page the date and user come from the cell. Otherwise the picked item's
            // work date wins, and the cell date is used only when that is empty.
            if (viewModel.getCurrentModeLiveData().getValue() == VP2LIST.WeekModeFragment.getIndex()) {
                if (cel != null && cel.getDate() != null) {
                    wishDetail.setWorkDate(DateTimeUtility.formatDate(cel.getDate(), "yyyy-MM-dd"));
                }
                if (cel != null && cel.getItemUser() != null) {
                    wishDetail.setUserName(cel.getItemUser().userName);
                }
            } else {
                String workDate = detail != null ? detail.getWorkDate() : null;
                String date = cel != null && cel.getDate() != null && AppUtility.isEmptyString(workDate)
                        ? DateTimeUtility.formatDate(cel.getDate(), "yyyy-MM-dd") : workDate;
                wishDetail.setWorkDate(date);
            }
            if (cel != null && cel.getItemUser() != null) {
                wishDetail.setUserName(cel.getItemUser().userName);
            }
            // When the minutes are empty they are worked out from the times and rest time. Hours
            // follow: "480" gives "8.00" and "450" gives "7.50", with Locale.ENGLISH keeping the
            // '.' separator. Minutes that do not parse give "0".
            ShiftCheckHelper.normalizeWorkTime(wishDetail);
            if (AppUtility.isEmptyString(wishDetail.getWorktimeMinutes())) {
                String minutes = String.valueOf(ShiftCheckHelper.getTotalWorkMinutes(wishDetail.getAtclassRestTime(), wishDetail));
                wishDetail.setWorktimeMinutes(minutes);
            }
            try {
                double hours = Integer.parseInt(wishDetail.getWorktimeMinutes()) / 60.0;
                wishDetail.setWorkHours(String.format(Locale.ENGLISH, "%.2f", hours));
            } catch (Exception e) {
                wishDetail.setWorkHours("0");
            }
            // Only an add, with no current detail, refreshes the info text here; edits show the
            // current detail's text instead.
            if (viewModel.getDetailLiveData().getValue() == null) {
                shiftInfoText.setText(buildShiftInfoText(wishDetail));
                shiftInfoText.setVisibility(View.VISIBLE);
            }
            // The edit type is worked out again from the finished pick before it is pushed to the
            // view model.
            updateShiftEditType();
            isValid = true;
        }
        viewModel.setWishDetail(wishDetail);
        return isValid;
    }

    protected void showCheckResult(ShiftCheckResult result) {
        // An empty message shows nothing. A toast remind type shows a toast, and every other type
        // shows a warning dialog.
        if (!AppUtility.isEmptyString(result.message)) {
            if (ShiftCheckResult.RemindType.valueOf(result.remindType) == ShiftCheckResult.RemindType.toast) {
                showToast(result.message);
                return;
            }
            alertHelper.showMessageDialog(getString(R.string.dlg_WarnTitle), result.message, false,
                    AlertDialogHelper.MessageType.alert);
        }
    }

    protected void setShiftPanelVisible(boolean isShow) {
        setShiftPanelState(isShow, true);
    }

    /**
     * updateViewModel decides whether the show and add-panel flags follow the sheet. Passing
     * false, as the observer and the user-select link do, moves the sheet but keeps the flags, so
     * showFragment can reopen it later.
     */
    protected void setShiftPanelState(boolean isShow, boolean updateViewModel) {
        View panel = findViewById(R.id.fragment_week_mode_design_bottom_sheet);
        // 還原狀態時 BottomSheet 可能尚未初始化
        if (panel == null || bottomSheetBehavior == null) {
            return;
        }
        if (!isShow) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            panel.setVisibility(View.GONE);
            if (updateViewModel) {
                workShiftViewModel.setShowButton(Boolean.FALSE);
                viewModel.setAddPanelShowing(Boolean.FALSE);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    "showShiftPanel \u2192 isShow=false, updateVM=" + updateViewModel);
            return;
        }
        panel.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (updateViewModel) {
            workShiftViewModel.setShowButton(Boolean.TRUE);
        }
        // Shift lists are refreshed only when opening in edit mode with the flags updated; that
        // refresh feeds workShiftObserver.
        if (viewModel.getModifyLiveData().getValue() != null && viewModel.getModifyLiveData().getValue() && updateViewModel) {
            workShiftViewModel.refreshShifts();
        }
        Map shifts = workShiftViewModel.getCombinedShifts().getValue();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showShiftPanel \u2192 isShow=true, updateVM=" + updateViewModel);
    }

    public void hideShiftPanel() {
        setShiftPanelVisible(false);
    }

    /**
     * Copies the OT rule first. Leave and OT entries are kept only when the current date lies
     * within their start and end days, both included, so a leave running day 3 to day 5 is kept on
     * days 3, 4 and 5. A null or empty source list leaves the target's list unchanged, and so does
     * a missing date.
     */
    private void filterLeaveAndOtData(InfoGetZallaVoDetail.Detail detail, InfoGetZallaVoDetail.Detail selectedClassDetail) {

        // 從來源物件複製 otRule
        detail.setOtRule(selectedClassDetail.getOtRule());

        // 取得當前日期：優先從 detailLiveData 取得
        InfoGetZallaVoDetail.Detail currentDetail = null;
        if (viewModel.getDetailLiveData().getValue() != null) {
            currentDetail = viewModel.getDetailLiveData().getValue();
        }

        Date currentDate = null;

        if (currentDetail != null) {
            currentDate = DateTimeUtility.parseDate(currentDetail.workDate, "yyyy-MM-dd");
        } else {
            // 備用：直接從 cell 取得
            Cell cel = viewModel.getCurrentCell();
            if (cel != null && cel.getDate() != null) {
                currentDate = cel.getDate();
            }
        }

        if (currentDate == null) {
            return; // 無法取得日期，不篩選
        }

        // 僅包含此日期所在區間內的請假資料。
        if (selectedClassDetail.getLeaveData() != null && selectedClassDetail.getLeaveData().size() > 0) {
            List<ItemAtdEmpOneSchLeaveData> filteredLeaveData = new ArrayList<>();
            for (ItemAtdEmpOneSchLeaveData leaveData : selectedClassDetail.getLeaveData()) {
                Date startDate = DateTimeUtility.parseDate(leaveData.getStartDttm(), "yyyy-MM-dd");
                Date endDate = DateTimeUtility.parseDate(leaveData.getEndDttm(), "yyyy-MM-dd");

                // 當前日期 >= 開始日期 && <= 結束日期
                if ((currentDate.equals(startDate) || currentDate.after(startDate)) &&
                        (currentDate.before(endDate) || currentDate.equals(endDate))) {
                    filteredLeaveData.add(leaveData);
                }
            }
            detail.setLeaveData(filteredLeaveData);
        }

        // 僅包含此日期所在區間內的加班資料。
        if (selectedClassDetail.getOtData() != null && selectedClassDetail.getOtData().size() > 0) {
            List<ItemAtdEmpOneSchOtData> filteredOtData = new ArrayList<>();
            for (ItemAtdEmpOneSchOtData otData : selectedClassDetail.getOtData()) {
                Date startDate = DateTimeUtility.parseDate(otData.getStartDttm(), "yyyy-MM-dd");
                Date endDate = DateTimeUtility.parseDate(otData.getEndDttm(), "yyyy-MM-dd");

                // 當前日期 >= 開始日期 && <= 結束日期
                if ((currentDate.equals(startDate) || currentDate.after(startDate)) &&
                        (currentDate.before(endDate) || currentDate.equals(endDate))) {
                    filteredOtData.add(otData);
                }
            }
            detail.setOtData(filteredOtData);
        }
    }

    private void updateSelectedShift(InfoGetZallaVoDetail.Detail detail, int position) {

        // Both the shift type and the edit type are read as enum names, so the item's stored codes
        // must match constant names.
        ShiftScheBottomSheetAdapter.BottomShiftType shiftType = ShiftScheBottomSheetAdapter.BottomShiftType.valueOf(detail.getShiftType());
        ItemZallaVoEdit.ShiftEditType editType = ItemZallaVoEdit.ShiftEditType.valueOf(detail.getShiftEditType());

        boolean isValid = prepareWishDetail(detail, shiftType);
        // Remove items are not marked selected; real picks are marked and their adapter is
        // redrawn.
        if (isValid
                && editType != ItemZallaVoEdit.ShiftEditType.remove_class
                && editType != ItemZallaVoEdit.ShiftEditType.remove_location) {
            detail.setIsSelected(true);
            if (shiftType == ShiftScheBottomSheetAdapter.BottomShiftType.work_shift) {
                classShiftAdapter.selectedPosition = position;
                classShiftAdapter.notifyDataSetChanged();
            } else if (shiftType == ShiftScheBottomSheetAdapter.BottomShiftType.location_shift) {
                locationShiftAdapter.selectedPosition = position;
                locationShiftAdapter.notifyDataSetChanged();
            } else {
                holidayShiftAdapter.selectedPosition = position;
                holidayShiftAdapter.notifyDataSetChanged();
            }
        }

        // Holiday picks clear any class and location selection, and class or location picks clear
        // any holiday selection; a remove-class pick also clears the location selection.
        if (shiftType != ShiftScheBottomSheetAdapter.BottomShiftType.work_shift && shiftType != ShiftScheBottomSheetAdapter.BottomShiftType.location_shift) {
            // 選的是假日：清除班別與位置的選取
            if (classShiftAdapter.selectedPosition != -1) {
                classShiftAdapter.getItem(classShiftAdapter.selectedPosition).setIsSelected(false);
                classShiftAdapter.notifyDataSetChanged();
            }
            if (locationShiftAdapter.selectedPosition != -1) {
                locationShiftAdapter.getItem(locationShiftAdapter.selectedPosition).setIsSelected(false);
                locationShiftAdapter.notifyDataSetChanged();
            }
        } else {
            // 選的是班別或位置：清除假日選取
            if (holidayShiftAdapter.selectedPosition != -1) {
                holidayShiftAdapter.getItem(holidayShiftAdapter.selectedPosition).setIsSelected(false);
                holidayShiftAdapter.notifyDataSetChanged();
            }

            // 移除班別時一併清除位置選取
            if (locationShiftAdapter.selectedPosition != -1 && editType == ItemZallaVoEdit.ShiftEditType.remove_class) {
                locationShiftAdapter.getItem(locationShiftAdapter.selectedPosition).setIsSelected(false);
                locationShiftAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Expects all three adapters, which exist once workShiftObserver has run with data.
     */
    private void clearAllSelections() {
        classShiftAdapter.clearSelection();
        locationShiftAdapter.clearSelection();
        holidayShiftAdapter.clearSelection();
    }

    private void clearWishDetail(InfoGetZallaVoDetail.Detail detail) {
        // Drops the pending pick and every highlight, so the next pick starts again from the
        // current detail.
        wishDetail = null;
        clearAllSelections();
    }

    /**
     * 依目前明細與編輯中明細的班別、位置差異，更新編輯類型。
     */
    private void updateShiftEditType() {
        InfoGetZallaVoDetail.Detail oldDetail = viewModel.getDetailLiveData().getValue();
        // A remove-class type chosen in the sheet is kept as it is.
        if (ItemZallaVoEdit.ShiftEditType.remove_class.getCode().equalsIgnoreCase(wishDetail.getShiftEditType())) {
            return;
        }

        if (oldDetail != null) {
            // This compares string contents, so equal serials held in different String objects
            // count as the same.
            if (Objects.equals(oldDetail.classSn, wishDetail.classSn)) {
                if (!Objects.equals(oldDetail.locSn, wishDetail.locSn)) {
                    if ("0".equals(wishDetail.locSn)) {
                        wishDetail.setShiftEditType(ItemZallaVoEdit.ShiftEditType.remove_location.getCode());
                    } else {
                        wishDetail.setShiftEditType(ItemZallaVoEdit.ShiftEditType.replace_location.getCode());
                    }
                } else {
                    wishDetail.setShiftEditType(ItemZallaVoEdit.ShiftEditType.replace_class.getCode());
                }
            } else {
                // 沒有班別且沒有假日時，編輯類型為移除班表。
                if ("0".equals(wishDetail.classSn) && "0".equals(wishDetail.holidayTypeSn)) {
                    wishDetail.setShiftEditType(ItemZallaVoEdit.ShiftEditType.remove_class.getCode());
                } else {
                    wishDetail.setShiftEditType(ItemZallaVoEdit.ShiftEditType.replace_class.getCode());
                }
            }
        } else {
            wishDetail.setShiftEditType(ItemZallaVoEdit.ShiftEditType.add_class.getCode());
        }
    }

    public void showSelectedShiftPanelReadonly() {
        // Falls back to the first entry in the current cell; with none, the sheet opens without
        // details.
        InfoGetZallaVoDetail.Detail detail = viewModel.getDetailLiveData().getValue();
        if (detail == null) {
            Cell cel = viewModel.getCurrentCell();
            if (cel != null && cel.getList() != null && !cel.getList().isEmpty()) {
                detail = cel.getList().get(0);
            }
        }
        showShiftPanelReadonly2(detail);
    }

    /**
     * Opens the sheet in view-only form. The pick lists are hidden, and the show flags are left
     * untouched.
     */
    public void showShiftPanelReadonly2(InfoGetZallaVoDetail.Detail detail) {//只看
        View panel = findViewById(R.id.fragment_week_mode_design_bottom_sheet);
        if (panel == null) return;

        panel.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        if (detail != null) {
            shiftInfoText.setVisibility(View.VISIBLE);
            shiftInfoText.setText(buildShiftInfoText(detail));
        } else {
            shiftInfoText.setVisibility(View.GONE);
        }

        groupLayout.setVisibility(View.GONE);

        workShiftTitleText.setText(getString(R.string.atd_manage_maintsche_title_classinfo));

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showShiftPanelReadonly(detail)");
    }

    protected void showShiftInfoText(InfoGetZallaVoDetail.Detail detail) {
        shiftInfoText.setText(buildShiftInfoText(detail));
        shiftInfoText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the user as name followed by id in parentheses on the sub-title.
     */
    public void bindUserTitle(InfoGetZallaVoDetail.User user) {
        TextView tv = findViewById(R.id.activity_shift_maintain_tv_sub_title_calendar);
        if (tv != null) {
            tv.setText(user.getUserName() + "(" + user.getUserId() + ")");
        }
    }

    private Handler classSearchHandler = new Handler() {//搜尋班別

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            BaseBundle bundle = msg.getData();

            switch (msg.what) {
                // The picked key is compared as text with each class serial. The match is swapped
                // into slot 0, or slot 1 when a remove-class item comes first, then selected, and
                // the list scrolls to the top. The dismissed dialog stays in currentDialog, but it
                // is no longer showing, so the next search can still open.
                case 2001:
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    String listSelectedItemData = bundle.getString("data");
                    ItemListData itemTemp = ItemListData.convStringToItem(listSelectedItemData);

                    List<InfoGetZallaVoDetail.Detail> temp = classShiftAdapter.getItems();
                    if (temp == null || temp.isEmpty()) {
                        break;
                    }
                    for (int i = 0; i < temp.size(); i++) {
                        InfoGetZallaVoDetail.Detail classItem = temp.get(i);
                        if (classItem.getClassSn() != null && itemTemp.getKey().equals(classItem.getClassSn().toString())) {
                            classShiftAdapter.clearSelection();

                            // 第一個是「移除班別」時，選定項目放在第二個
                            int selectedIndex = 0;
                            if (temp.size() > 0 && ItemZallaVo.ShiftEditType.remove_class.getCode().equalsIgnoreCase(temp.get(0).getShiftEditType())) {
                                selectedIndex = 1;
                            }

                            classShiftAdapter.swapItems(selectedIndex, i);

                            InfoGetZallaVoDetail.Detail newSelectedItem = classShiftAdapter.getItem(selectedIndex);
                            if (newSelectedItem == null) {
                                return;
                            }

                            updateSelectedShift(newSelectedItem, selectedIndex);

                            // 滑動底部班別區域 RecyclerView 至頂部
                            workShiftRecycler.scrollToPosition(0);

                            locationShiftAdapter.notifyItemChanged(selectedIndex);
                            return;
                        }
                    }
                    break;

                case 2004:
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private Handler locationSearchHandler = new Handler() {//搜尋位置

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            BaseBundle bundle = msg.getData();

            switch (msg.what) {
                // Same flow as the class search, using location serials and the remove-location
                // slot.
                case 2001:
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    String listSelectedItemData = bundle.getString("data");
                    ItemListData itemTemp = ItemListData.convStringToItem(listSelectedItemData);

                    List<InfoGetZallaVoDetail.Detail> temp = locationShiftAdapter.getItems();
                    if (temp == null || temp.isEmpty()) {
                        break;
                    }
                    for (int i = 0; i < temp.size(); i++) {
                        InfoGetZallaVoDetail.Detail locationItem = temp.get(i);
                        if (locationItem.locSn != null && itemTemp.getKey().equals(locationItem.locSn.toString())) {
                            locationShiftAdapter.clearSelection();

                            // 第一個是「移除位置」時，選定項目放在第二個
                            int selectedIndex = 0;
                            if (temp.size() > 0 && ItemZallaVo.ShiftEditType.remove_location.getCode().equalsIgnoreCase(temp.get(0).getShiftEditType())) {
                                selectedIndex = 1;
                            }

                            locationShiftAdapter.swapItems(selectedIndex, i);

                            InfoGetZallaVoDetail.Detail newSelectedItem = locationShiftAdapter.getItem(selectedIndex);
                            if (newSelectedItem == null) {
                                return;
                            }

                            updateSelectedShift(newSelectedItem, selectedIndex);

                            locationShiftRecycler.scrollToPosition(0);
                            locationShiftAdapter.notifyItemChanged(selectedIndex);
                            return;
                        }
                    }
                    break;

                case 2004:
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Highlights the first place where shiftInfo occurs in msg; when it is absent, msg is shown as
     * plain black text. A null msg or shiftInfo clears the line.
     */
    public void setShiftInfoSpan(String msg, String shiftInfo) {//簡易資訊
        TextView infoView = queryMsgText;
        if (infoView == null) return;

        if (msg == null || shiftInfo == null) {
            infoView.setText("");
            return;
        }

        int start = msg.indexOf(shiftInfo);
        if (start < 0) {
            infoView.setTextColor(Color.BLACK);
            infoView.setText(msg);
            return;
        }

        int end = start + shiftInfo.length();

        final int linkColor = ContextCompat.getColor(this.context, R.color.blue4C96C0);

        // A bare "-" uses the last dash in the message, since earlier text may contain dashes too.
        if ("-".equals(shiftInfo.trim())) {
            int dash = msg.lastIndexOf('-');
            if (dash >= 0) {
                start = dash;
                end = dash + 1;
            }
        }

        // 尾端空格供 ImageSpan 使用
        msg = msg + " ";

        // The added trailing space gives the ImageSpan a character to replace. For a 10-character
        // msg with shiftInfo at 6 to 9, the icon covers 10 to 11 and the click area covers 6 to
        // 11.
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);

        // 預設文字黑色
        infoView.setTextColor(Color.BLACK);

        // 高亮藍色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(linkColor);
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 使用 ClickableSpan 控制顏色並設定點擊事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            // Opens user selection in the overlay. The sheet is hidden without clearing its flags,
            // so returning from the fragment can reopen it.
            @Override
            public void onClick(View widget) {
                // 開啟使用者人員選單
                UserSelectFragment fragment = UserSelectFragment.newInstance();
                setShiftPanelState(false, false);
                showFragment(fragment);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link color is applied here as well, since ClickableSpan's default draw state
                // would otherwise recolor and underline the text.
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        };

        Drawable icon = ContextCompat.getDrawable(this.context, R.drawable.ic_arrow_right_expanded);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(icon, android.text.style.DynamicDrawableSpan.ALIGN_CENTER);
            // 圖示放在文字後面（空格位置）
            int imgStart = builder.length() - 1;
            int imgEnd = builder.length();
            builder.setSpan(imageSpan, imgStart, imgEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(clickableSpan, start, imgEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 延遲設定點擊效果
        infoView.post(() -> {
            infoView.setText(builder);
            infoView.setClickable(true);
            infoView.setFocusable(false);
            infoView.setMovementMethod(LinkMovementMethod.getInstance());
            infoView.setHighlightColor(android.graphics.Color.TRANSPARENT);
        });
    }
}
