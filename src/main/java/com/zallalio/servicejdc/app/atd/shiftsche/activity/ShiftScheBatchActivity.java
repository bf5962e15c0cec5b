/*
 * Screen for adding shifts in batch over a date range, built on ShiftScheActivity. On create it
 * restores the schedule detail and query from the saved bundle or from cached transactions. It
 * then wires the date pickers and head-bar buttons, and seeds the view model with the schedule and
 * a Sunday-to-Saturday week taken from the schedule's start date. Tapping the right head-bar
 * button posts true to the batch-apply LiveData, which BatchApplyObserver picks up to check and
 * save the batch; the left button goes back. BatchApplyThread reads and writes this class's
 * package-private fields directly.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item_atd.model.ItemQryShiftMaintain;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ShiftQueryDateController;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftMaintainViewModel2;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 批量新增工作班次的頁面
 */
public class ShiftScheBatchActivity extends ShiftScheActivity {
    /** view model for data exchange */
    ShiftMaintainViewModel2 batchViewModel;
    /** 起始日期的控制助手 */
    ShiftQueryDateController scheduleHelper;
    /** 查詢參數物件 */
    ItemQryShiftMaintain queryMaintain = new ItemQryShiftMaintain();
    /** 已從快取還原過交易資料 */
    private boolean transationsRestored = false;

    /** 覆蓋switch */
    SwitchCompat batchReplaceSwitch;
    /** 開始日 */
    private EditText batchDateStartEdit;
    /** 結束日 */
    private EditText batchDateEndEdit;
    /** 班表資訊詳細資料 */
    private InfoGetZallaVoDetail scheduleDetail;
    /** 按鈕監聽器 */
    private final View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isClickOverCheckTime(new Date().getTime(), v.getId(),
                    MAX_CLICK_INTERVALS_SHORT)) {
                switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        goBack();
                        break;

                    case R.id.include_head_bar_rlRight:

                        // postValue routes the apply through the observer registered in onCreate
                        // and delivers it on the main thread, even if called from elsewhere.
                        batchViewModel.getBatchApply().postValue(true);
                        break;
                }
            }
        }
    };
    /**
     * A single kept instance lets it be registered more than once with the same owner without
     * adding a second observer.
     */
    private final Observer batchApplyObserver =  new BatchApplyObserver(this);

    /**
     * Called only with a non-null bundle; each key is optional, and an absent key leaves that
     * field as it was.
     */
    private void getCacheData(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("SV_infoGetZallaVoDetailForBatch")) {
            scheduleDetail = InfoGetZallaVoDetail.convStringToItem(
                    savedInstanceState.getString("SV_infoGetZallaVoDetailForBatch"));
        }
        if (savedInstanceState.containsKey("SV_itemQryDuration")) {
            queryMaintain = ItemQryShiftMaintain.convStringToItem(
                    savedInstanceState.getString("SV_itemQryDuration"));
        }
    }

    /**
     * 初始化批量的相關資料
     */
    private void initBatchData() {
        // The helper binds the two date EditTexts to a fresh query seeded with the schedule's own
        // start and end dates.
        if (scheduleDetail != null) { //用班表詳細資料的日期來作為查詢條件
            ItemQryShiftMaintain query = new ItemQryShiftMaintain();
            query.setQry_dttm_start(scheduleDetail.getChkScheduleDateSt());
            query.setQry_dttm_end(scheduleDetail.getChkScheduleDateEnd());
            scheduleHelper = new ShiftQueryDateController(appMain, context, batchDateStartEdit, batchDateEndEdit, query, null, null, false);
        }

        viewModel.setScheduleDetail(scheduleDetail);
        // 底部工作區的班別、地點與假日清單
        workShiftViewModel.updateFromDetail(scheduleDetail);
        //設定預設的星期與時間
        String dtStart, dtEnd;
        // Worked example: if the schedule starts on a Wednesday, setting DAY_OF_WEEK to SUNDAY
        // moves back to that week's Sunday (in a locale whose week starts on Sunday), and adding 6
        // days gives the Saturday, so the range spans 7 days.
        Calendar cal;
        cal = DateTimeUtility.toCalendar(scheduleDetail.getChkScheduleDateSt(), "yyyy-MM-dd");
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        dtStart = DateTimeUtility.formatCalendar(cal, "yyyy-MM-dd");
        cal.add(Calendar.DATE, 6);
        dtEnd = DateTimeUtility.formatCalendar(cal, "yyyy-MM-dd");
        viewModel.setScheduleWeek(scheduleDetail, dtStart, dtEnd);
        //設定切換後的tab
        setFragmentModeWithToggle(false, VP2LIST.ShiftCreateFragment, true);

        // Swaps the info panel for the batch panel inherited from the base layout.
        infoView.setVisibility(View.GONE);
        batchView.setVisibility(View.VISIBLE);
    }

    private void observeApplyEvent() {
        // Tied to this activity's lifecycle, so posts are delivered only while it is at least
        // started.
        batchViewModel.getBatchApply().observe(this, batchApplyObserver);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //view model
        this.batchViewModel = (ShiftMaintainViewModel2) this.viewModel;
        // The value kept is the activity-scoped instance from ViewModelProvider, which survives
        // configuration changes.
        this.batchViewModel = new ViewModelProvider(this).get(ShiftMaintainViewModel2.class);
        //cache data
        if (savedInstanceState != null) {
            // The bundle is read before restoreTransactions, so a schedule detail found in the
            // cached transactions overrides the one from the bundle.
            getCacheData(savedInstanceState);
        }
        restoreTransactions();
        //UI
        setView();
        setListener();
        observeApplyEvent();
        //資料初始
        initBatchData();
        batchViewModel.setEditable(true);
        // observeApplyEvent already registered this same observer with this owner, and LiveData
        // ignores a repeat registration for the same owner, so each post still triggers one apply.
        batchViewModel.getBatchApply().observe(this, batchApplyObserver);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialized to strings under the same keys that getCacheData reads back.
        outState.putString("SV_infoGetZallaVoDetailForBatch",
                InfoGetZallaVoDetail.convItemToString(scheduleDetail));
        outState.putString("SV_itemQryDuration",
                ItemQryShiftMaintain.convItemToString(queryMaintain));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, "ShiftBatchActivity", "[ShiftBatchActivity] onSaveInstanceState()");
    }

    @Override
    protected void setListener() {
        super.setListener();
        //日期選取器
        batchDateStartEdit.setOnClickListener(view -> scheduleHelper.showDateTimePicker(view));
        // The lambdas read scheduleHelper at click time, which is why they can be attached before
        // initBatchData creates the helper.
        batchDateEndEdit.setOnClickListener(view -> scheduleHelper.showDateTimePicker(view));
        rlLeft.setOnClickListener(headBarClickListener);
        rlRight.setOnClickListener(headBarClickListener);
    }

    @Override
    protected void setView() {
        super.setView();
        //設定switch
        batchReplaceSwitch = findViewById(R.id.activity_shift_create_batch_swReplace);
        batchDateStartEdit = findViewById(R.id.activity_shift_create_batch_edtDateStart);
        batchDateEndEdit = findViewById(R.id.activity_shift_create_batch_edtDateEnd);
    }


    protected void restoreTransactions() {
            if (!transationsRestored) {
                // Reads the transactions stored at this activity's own level, not the level below,
                // which BatchApplyThread writes to.
                List<ItemAppTransation> transations = appMain.getTransations("ShiftBatchActivity",
                        false, iActivityLevel);
                for (ItemAppTransation transation : transations) {
                    if (transation.getTid().equalsIgnoreCase("SV_InfoGetZallaVoDetailMutableLiveData")) {
                        scheduleDetail = InfoGetZallaVoDetail.convStringToItem(transation.getTdata());
                    }
                    if (transation.getTid().equalsIgnoreCase("SV_curentModeMutableLiveData")) {
                        if (!TextUtils.isEmpty(transation.getTdata())) {
                            // Any non-empty stored mode switches to the week-mode index; the
                            // stored text itself is not parsed.
                            viewModel.setCurrentMode(VP2LIST.WeekModeFragment.getIndex());
                        }
                    }
                }
            }
    }

    @Override
    protected Class getViewModelClass() {
        return ShiftMaintainViewModel2.class;
    }

    @Override
    protected void observeModifyMode() {
        super.observeModifyMode();
        //班表編輯模式的監聽器
        viewModel.getModifyLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isModifyMode) {
                // On every change, whatever the Boolean, the head bar is reset to the batch
                // layout: batch title, Apply on the right, and Cancel text on the left with the
                // back icon hidden.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, "ShiftBatchActivity", "shiftMaintainViewModel.getModify().onChanged");
                tvHeadTitle.setText(getString(R.string.batch_add_shift_setting));
                tvRight.setText(R.string.apply);
                tvRight.setVisibility(View.VISIBLE);
                rlRight.setVisibility(View.VISIBLE);
                ivHeadLeft.setVisibility(View.INVISIBLE);
                tvLeft.setText(R.string.btn_cancel);
                tvLeft.setVisibility(View.VISIBLE);
            }
        });
    }
}
