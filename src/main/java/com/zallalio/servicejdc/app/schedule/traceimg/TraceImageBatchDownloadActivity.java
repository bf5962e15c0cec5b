/*
 * Shows trace images from the app cache in a three-column grid, fetches missing thumbnails in the
 * background, lets the user select images (with an optional per-user limit), and saves the
 * originals once the save-photo permission is granted. onCreate reads any recovery cache first,
 * then builds views, listeners and, in initData, a new adapter that every counter, tab label and
 * dialog reads from. Two runners share one small thread pool: the thumbnail runner starts from
 * initData, and the full-image runner starts after permission. Their callbacks refresh adapter
 * cells, counters and the loading dialog. When the system saves state, the image list, tab, scroll
 * position, open big-image dialog and debug flag are written to the app cache under TAG and the
 * activity level, and initData reapplies them on the next create.
 */
package com.zallalio.servicejdc.app.schedule.traceimg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.schedule_detail;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.DialogBigImageController;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.ImageDownloadCallback;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.TraceImageDownloadRunner;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps its UI state in fields rather than in the saved Bundle, so every restore goes through the
 * app cache read in getCacheData and written in saveCacheWhenSystemRelease.
 */
public class TraceImageBatchDownloadActivity extends AppBaseActivity {

    /**
     * TAG is both the log tag and the cache type key passed to getCacheDataByType, setCacheData
     * and removeCacheDataByType, so changing it makes previously written cache entries
     * unreachable.
     */
    public static final String TAG = "TraceImageBatchDownloadActivity";
    /**
     * Tid of the normal (non-recovery) cache entry whose data initItem turns into the image list
     * on a fresh start.
     */
    public static final String BUNDLE_TRACE_IMAGE_LIST = "BUNDLE_TRACE_IMAGE_LIST";
    /**
     * Caller tag compared with the simple name of schedule_detail in initItem to choose between
     * the schedule and the cache image action type.
     */
    public static final String BUNDLE_CALLER_TAG = "BUNDLE_CALLER_TAG";
    public static final String BUNDLE_LEVEL_INDEX = "BUNDLE_LEVEL_INDEX";

    /**
     * Tids for the recovery cache entries; getCacheData matches them case-insensitively, and
     * saveCacheWhenSystemRelease writes the tab text under TID_FILTER_TYPE.
     */
    private static final String TID_FILTER_TYPE = "TID_FILTER_TYPE";
    private static final String TID_SELECTED_TAB = "TID_SELECTED_TAB";
    private static final String TID_RV_FIRST_POS = "TID_RV_FIRST_POS";
    private static final String TID_RV_OFFSET = "TID_RV_OFFSET";
    private static final String TID_STAR_VISIBLE = "TID_STAR_VISIBLE";
    private static final String TID_IMG_LIST = "TID_IMG_LIST";
    private static final String TID_BIG_IMAGE_SHOWING = "TID_BIG_IMAGE_SHOWING";
    private static final String TID_BIG_IMAGE_INDEX = "TID_BIG_IMAGE_INDEX";
    private static final String TID_BIG_IMAGE_FILEID = "TID_BIG_IMAGE_FILEID";

    public enum NowActionStatus {
        getImage, none
    }

    /**
     * Tab order is built from values() in declaration order, and fromIndex maps a tab position
     * back through index, so index must equal the declaration position. SELECTED's string takes a
     * count format argument.
     */
    public enum TraceImageTabType {
        ALL(0, R.string.tab_trace_0_all),
        REPORT(1, R.string.tab_trace_1_report),
        MESSAGE(2, R.string.tab_trace_2_msg),
        SELECTED(3, R.string.tab_trace_3_selected);

        public final int index;
        public final int stringResId;

        TraceImageTabType(int index, int stringResId) {
            this.index = index;
            this.stringResId = stringResId;
        }

        /**
         * Linear scan over the four values; an unknown index such as -1 or 9 falls back to ALL
         * instead of returning null.
         */
        public static TraceImageTabType fromIndex(int index) {
            for (TraceImageTabType type : values()) {
                if (type.index == index) return type;
            }
            return ALL;
        }
    }

    /**
     * Seven taps on the total count toggle star debug. The window is measured between consecutive
     * taps, not over the whole series, so taps 1.5 s apart keep counting while one 2.5 s pause
     * restarts the count.
     */
    private static final int STAR_TAP_THRESHOLD = 7;
    private static final long STAR_TAP_WINDOW_MS = 2000L;

    // ========= fields =========
    private Context mContext;
    private Intent intent;
    private Bundle bundle;
    private Handler mainHandler;
    private ExecutorService service;
    private AppMain appMain;
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;
    private ImageFileUtility imageFileUtility;
    private AppBaseActivity.ProgressDialogHelper rateDialog;

    // UI
    private Button btnDownload;
    private TabLayout tlTabs;
    private CheckBox cbSelectAll;
    private TextView tvDownloadedCount, tvStarredCount, tvTotalCount;
    private RecyclerView rvTraceImages;

    /**
     * Parsed from the user's permission in initData; a value of 0 or an unparsable value means no
     * limit. The same value is passed to the adapter and to each big-image controller.
     */
    private int maxSelectLimit = 0; // 0 = 不限制

    // Star debug taps
    private int starTapCount = 0;
    private long lastStarTapTs = 0L;
    private boolean isStarDebugVisible = false;

    // Data
    private List<TraceImageWrapper> lstImage = new ArrayList<>();
    private TraceImageDownloadAdapter adapter;
    /**
     * Set from the saved-state marker in getCacheData. It makes initItem skip the normal cache
     * read and makes initData run the restore block; clearSystemReleaseCache resets it at the end
     * of initData.
     */
    private boolean isSysRecovery = false;
    private boolean isRestoringUI = false; // 防止還原時觸發 listener 覆蓋 Tab 文字

    // 大圖Dialog（供從小圖點擊開啟）
    private DialogBigImageController controller;

    // 還原狀態快取
    private boolean bigDialogShowing = false;
    /**
     * Position of the image in the filtered list when the dialog opened. On restore, the file ID
     * is looked up first and this index is used only as a fallback.
     */
    private int bigDialogIndex = -1;
    private String bigDialogFileID = null;
    /**
     * -1 means there is no tab to restore; initData checks for a value of 0 or more before
     * selecting a tab.
     */
    private int selectedTabPosFromCache = -1;
    private int rvFirstVisibleFromCache = 0;
    private int rvOffsetFromCache = 0;

    // Runners：縮圖、原圖
    private TraceImageDownloadRunner thumbRunner;
    private TraceImageDownloadRunner fullRunner;

    private NowActionStatus nowActionStatus = NowActionStatus.none;

    // ========= lifecycle =========
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getCacheData must fill isSysRecovery and lstImage before initItem decides
        // whether to read the normal cache, and initData needs the views from setView and
        // imageFileUtility from initItem.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_image_batch_download);

        appMain = (AppMain) getApplicationContext();
        mContext = this;
        intent = getIntent();
        bundle = getIntent().getExtras();

        // handler is a field initialised at declaration, so it already exists when the async task
        // is built here.
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);

        if (savedInstanceState != null)
            getCacheData(savedInstanceState);

        initHeadBar(objectClickListener, R.string.title_trace_image_batch_download, true, false);

        // Created on the main thread with the no-arg constructor, so it posts to the main looper.
        // It is passed to both runners and to every DialogBigImageController, and onDestroy clears
        // it.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // Pool size is the core count capped at 5, e.g. 8 cores give 5 threads and 2 cores give 2.
        // Each runner occupies one thread while it runs.
        service = Executors.newFixedThreadPool(Math.min(Runtime.getRuntime().availableProcessors(), 5));

        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // getCacheData reads this marker on the next create to tell a system-recreated instance
        // from a fresh start.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        // The real state goes to the app cache rather than outState; only the marker above travels
        // in the Bundle.
        saveCacheWhenSystemRelease();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        // 0) 停掉背景下載（非阻塞）
        thumbRunner = TraceImageDownloadRunner.safeStop(thumbRunner);
        // Runners are stopped before the pool shuts down so their callbacks stop touching the
        // adapter and the loading dialog.
        fullRunner  = TraceImageDownloadRunner.safeStop(fullRunner);

        // 1) 關閉所有全域進度框
        clearAllLoading();

        // 2) 關閉評星 UI（若有）
        if (rateDialog != null) rateDialog.closeAllRateDialog();

        // 3) 在途 AsyncTask 標記釋放
        if (appAsyncTask != null) {
            appAsyncTask.setRelease();
        }

        // 4) 清 Handler 訊息與 runnable
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        // 5) 關閉 ExecutorService（等短時間，不要卡太久）
        if (service != null) {
            // shutdown refuses new tasks and lets running ones continue. If they have not ended
            // within 300 ms, shutdownNow interrupts them. If this thread is interrupted while
            // waiting, the pool is forced down and the interrupt flag is set again for callers. In
            // every case the field is nulled.
            service.shutdown();
            try {
                // 給已在執行的 task 一點時間收尾
                if (!service.awaitTermination(300, TimeUnit.MILLISECONDS)) {
                    service.shutdownNow();
                }
            } catch (InterruptedException ignore) {
                service.shutdownNow();
                Thread.currentThread().interrupt();
            } finally {
                service = null;
            }
        }

        // 6) 斷掉 Handler 強引用
        mainHandler = null;

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // Runs the whole initData again for any request or result code: the limit is reparsed, a
        // new adapter is built from the in-memory lstImage, and a thumbnail run starts if any
        // image still lacks a thumbnail.
        initData();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the recovery-cache entries for this TAG and level once they have been applied, so a
     * later normal start does not reapply old tab, scroll or dialog state.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, this.iActivityLevel);
    }

    // ========= init =========
    private void initItem() {
        // If there are no extras, imageFileUtility stays null and is handed as null to the adapter
        // and the runners. The job number comes from the BUNDLE_JOBSN extra.
        if (bundle != null) {
            String strJOBSN = bundle.getString("BUNDLE_JOBSN");
            String callerTag = bundle.getString(BUNDLE_CALLER_TAG, "");

            if (schedule_detail.class.getSimpleName().equals(callerTag))
                imageFileUtility = new ImageFileUtility(mContext, AppConfig.ImgActionType.img_schedule.name(), strJOBSN);
            else
                imageFileUtility = new ImageFileUtility(mContext, AppConfig.ImgActionType.img_Cache.name(), strJOBSN);
        }

        // On a fresh start, the list comes from the first normal cache entry whose tid equals
        // BUNDLE_TRACE_IMAGE_LIST; if there is no such entry, lstImage stays empty. On recovery,
        // getCacheData has already filled lstImage.
        if (!isSysRecovery) {
            lstImage = new ArrayList<>();
            List<ItemAppTransation> list = appMain.getCacheDataByType(TAG, false, iActivityLevel);
            for (ItemAppTransation item : list) {
                String tid = item.getTid();
                if (tid.equalsIgnoreCase(BUNDLE_TRACE_IMAGE_LIST)) {
                    lstImage = TraceImageWrapper.convStringToList(item.getTdata());
                    break;
                }
            }
        }
    }

    /**
     * Clears the tabs and adds one per enum value; the SELECTED label starts with a count of 0
     * until updateSelectedTabLabel runs.
     */
    private void initTabs() {
        tlTabs.removeAllTabs();
        for (TraceImageTabType type : TraceImageTabType.values()) {
            String text = (type == TraceImageTabType.SELECTED)
                    ? getString(type.stringResId, 0)
                    : getString(type.stringResId);

            TabLayout.Tab tab = tlTabs.newTab().setText(text);
            tlTabs.addTab(tab);
        }
    }

    private void setView() {
        btnDownload = findViewById(R.id.activity_trace_image_batch_download_btn_download);
        tlTabs = findViewById(R.id.activity_trace_image_batch_download_tl_tabs);
        initTabs();

        cbSelectAll = findViewById(R.id.activity_trace_image_batch_download_cb_select_all);
        tvDownloadedCount = findViewById(R.id.activity_trace_image_batch_download_tv_downloaded_count);
        tvStarredCount = findViewById(R.id.activity_trace_image_batch_download_tv_starred_count);
        tvTotalCount = findViewById(R.id.activity_trace_image_batch_download_tv_total_count);
        // Stays hidden until star debug is on; updateCounters toggles its visibility.
        tvStarredCount.setVisibility(View.GONE);

        rvTraceImages = findViewById(R.id.activity_trace_image_batch_download_rv_trace_images);
        // Three columns. The saved scroll position is an adapter position plus a pixel offset, so
        // it restores correctly with any span count.
        GridLayoutManager glm = new GridLayoutManager(this, 3);
        rvTraceImages.setLayoutManager(glm);
    }

    private void setListener() {
        tlTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (isRestoringUI) return; // 還原期間忽略，避免覆蓋文字

                // Tab position maps to a filter through fromIndex. The filter is applied before
                // relabelling, and the SELECTED label shows the count across all items, not only
                // the filtered ones.
                TraceImageTabType type = TraceImageTabType.fromIndex(tab.getPosition());
                adapter.setFilterType(type);

                if (type == TraceImageTabType.SELECTED) {
                    int count = adapter.getSelectedCountAll();
                    tab.setText(getString(type.stringResId, count));
                } else {
                    tab.setText(getString(type.stringResId));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // 連點「Total」切換星號除錯顯示
        tvTotalCount.setOnClickListener(v -> {
            long now = System.currentTimeMillis();
            // A gap over STAR_TAP_WINDOW_MS restarts the count before this tap is counted, so the
            // tap after a long pause counts as 1.
            if (now - lastStarTapTs > STAR_TAP_WINDOW_MS) starTapCount = 0;
            lastStarTapTs = now;
            starTapCount++;
            int remain = STAR_TAP_THRESHOLD - starTapCount;
            // With a threshold of 7, the hint appears after the 5th tap (2 remaining) and the 6th
            // (1 remaining); the 7th flips the flag, refreshes counters and resets the count.
            if (remain == 2 || remain == 1) {
                showToast("Tap " + remain + " more times to " + (isStarDebugVisible ? "disable" : "enable") + " Star Debug");
            }
            if (starTapCount >= STAR_TAP_THRESHOLD) {
                isStarDebugVisible = !isStarDebugVisible;
                adapter.setShowStarDebug(isStarDebugVisible);
                updateCounters();
                showToast("Star Debug " + (isStarDebugVisible ? "Enabled" : "Disabled"));
                starTapCount = 0;
            }
        });
    }

    // ========= data init & runner start =========
    private void initData() {
        // 取得當前使用者權限：單次最多可勾選張數
        String limitStr = getUserPermissionValue(ItemPermission.PermissionKey.job_tracenote_image_batch_download_limit);
        // Integer.parseInt throws NumberFormatException for both null and text like "abc", so a
        // missing permission also ends as 0. A negative value such as "-3" is kept, and the label
        // branch below treats it as no limit.
        try {
            maxSelectLimit = Integer.parseInt(limitStr);
        } catch (NumberFormatException e) {
            // 未設定或格式異常 → 不限制
            maxSelectLimit = 0;
        }

        // 更新「全選」文字，顯示可勾選上限
        if (maxSelectLimit > 0) {
            // For example, a limit of 20 gives the select-all text followed by " (" plus the limit
            // string formatted with 20 and ")".
            String suffix = getString(R.string.traceimage_select_limit_text, maxSelectLimit);
            String text = getString(R.string.msg_List_more_select_all) + " (" + suffix + ")";
            cbSelectAll.setText(text);
        } else {
            cbSelectAll.setText(getString(R.string.msg_List_more_select_all));
        }

        // The lambda reads the adapter field when it is clicked, so it uses the adapter built
        // below. Toggling works on the filtered list, so the limit and the current tab both apply,
        // and the checkbox then takes the adapter's state rather than the click result.
        cbSelectAll.setOnClickListener(v -> {
            adapter.toggleSelectAllWithLimit(adapter.getFilteredData());
            cbSelectAll.setChecked(adapter.isAllSelected());
            updateImageStats();
        });

        // A new adapter is built on every initData call, including calls from onActivityResult, so
        // all listeners are attached to it again below.
        adapter = new TraceImageDownloadAdapter(this, imageFileUtility);
        adapter.setMaxSelectLimit(maxSelectLimit);
        adapter.setShowStarDebug(isStarDebugVisible);

        // Selection-count changes relabel the SELECTED tab, hitting the limit shows a toast with
        // the count formatted into the limit string, and status changes refresh the checkbox and
        // counters.
        adapter.setOnSelectionChangedListener(new TraceImageDownloadAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                updateSelectedTabLabel();
            }

            @Override
            public void onSelectLimitReached(int selectedCount) {
                String msg = mContext.getString(R.string.traceimage_select_limit_text, selectedCount);
                showToast(msg);
            }

            @Override
            public void onSelectionStatusChanged() {
                updateImageStats();
            }
        });

        // p is a position in the filtered list, so the dialog gets that same list. Dialog state is
        // recorded before it is shown so that onSaveInstanceState can persist it; the dismiss
        // callback clears only the showing flag, then resyncs the grid and labels.
        adapter.setOnImageClickListener((v, p) -> {
            List<TraceImageWrapper> currentList = adapter.getFilteredData();
            TraceImageWrapper clicked = currentList.get(p);

            bigDialogShowing = true;
            bigDialogIndex = p;
            bigDialogFileID = clicked.getFileID();

            controller = new DialogBigImageController(
                    this, currentList, p, imageFileUtility, appMain, mainHandler, alertDialogHelper, maxSelectLimit);
            bindBigImageSelectionListener(controller);
            controller.setOnDialogDismiss(() -> {
                bigDialogShowing = false;
                adapter.refreshAndNotifySelection();
                updateCounters();
                updateSelectedTabLabel();
            });
            controller.showDialog();
        });

        // isSysRecovery is passed through, so the adapter can tell restored data from a fresh
        // list.
        if (lstImage != null) adapter.addAll(lstImage, isSysRecovery);
        rvTraceImages.setAdapter(adapter);

        updateCounters();
        updateImageStats();

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSavePhotoPermission();
            }
        });

        // 若有項目尚未下載縮圖，交由縮圖 runner 處理
        if (lstImage != null) {
            // Stops at the first image without a thumbnail; one missing thumbnail is enough to
            // start a run over the whole list.
            boolean needThumb = false;
            for (TraceImageWrapper w : lstImage) {
                if (!w.isThumbDownloaded()) {
                    needThumb = true;
                    break;
                }
            }
            if (needThumb) {
                // Reset before each run so the new run's first callback can close the loading
                // dialog; the thumbnail callback holds this same AtomicBoolean.
                thumbCloseLoadingFlag.set(false);
                showLoading(this, AppBaseActivity.LoadingMessage.msgImageLoadWaiting, false, null);
                thumbRunner = new TraceImageDownloadRunner(
                        mContext, lstImage, true, thumbCallback, mainHandler,
                        imageFileUtility, appMain, TraceImageDownloadRunner.RunnerType.THUMB
                );
                // ExecutorService.submit(Runnable, result) uses the type name only as the Future's
                // result value, and the Future is not kept.
                service.submit(thumbRunner, thumbRunner.getType().name());
            } else {
                // Nothing to fetch, so no loading dialog is shown and only the load-finished toast
                // appears.
                showToast(getResources().getString(R.string.schedule_Detail_msg_image_loadfinish), Gravity.BOTTOM);
            }
        } else {
            showToast(getResources().getString(R.string.schedule_Detail_msg_image_loadfinish), Gravity.BOTTOM);
        }

        // ===== cache 還原 =====
        if (isSysRecovery){
            // The tab and filter are restored first, because the saved scroll position and dialog
            // index both refer to the filtered list.
            isRestoringUI = true;
            // 1) 還原 Tab（只選取，不觸發外層副作用；listener 內已判斷 isRestoringUI）
            if (selectedTabPosFromCache >= 0 && tlTabs != null) {
                TraceImageTabType type = TraceImageTabType.ALL;
                TraceImageTabType[] types = TraceImageTabType.values();
                // An out-of-range position keeps the ALL filter. TabLayout.getTabAt returns null
                // for it, so no tab gets selected.
                if (selectedTabPosFromCache >= 0 && selectedTabPosFromCache < types.length) {
                    type = types[selectedTabPosFromCache];
                }
                adapter.setFilterType(type);
                TabLayout.Tab tab = tlTabs.getTabAt(selectedTabPosFromCache);
                if (tab != null) tab.select();  //會觸發 listener，但 isRestoringUI=true 不會改文字
            }

            // 2) 還原 RecyclerView 捲動位置（此時 adapter 已是 filtered list）
            if (rvTraceImages != null && rvTraceImages.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager glm = (GridLayoutManager) rvTraceImages.getLayoutManager();
                // Uses the position and pixel offset saved in saveCacheWhenSystemRelease, e.g.
                // position 12 with offset -24 puts item 12 at 24 px above the top.
                glm.scrollToPositionWithOffset(rvFirstVisibleFromCache, rvOffsetFromCache);
            }

            // 3) 還原大圖
            isRestoringUI = false; // 先關掉旗標，允許 dialog 顯示流程

            if (bigDialogShowing) {
                String targetFileID = bigDialogFileID;
                int targetIndex = bigDialogIndex;

                // Cleared first, so the flag is true again only if the dialog actually reopens
                // below.
                bigDialogShowing = false;

                // The file ID is preferred over the saved index. If the ID is missing (-1), a
                // saved index of 4 is used when the list has 10 items; with 3 items the index
                // stays -1 and no dialog is shown.
                List<TraceImageWrapper> currentList = adapter.buildListForBigImageRestore(targetFileID);

                int fixedIndex = adapter.indexOfByFileId(currentList, targetFileID);
                if (fixedIndex < 0 && targetIndex >= 0 && targetIndex < currentList.size()) {
                    fixedIndex = targetIndex;
                }

                // The dialog is not shown if the activity is finishing or destroyed.
                if (fixedIndex >= 0 && !currentList.isEmpty() && !isFinishing() && !isDestroyed()) {
                    bigDialogShowing = true;
                    bigDialogIndex = fixedIndex;
                    bigDialogFileID = currentList.get(fixedIndex).getFileID();

                    controller = new DialogBigImageController(
                            this, currentList, fixedIndex, imageFileUtility, appMain, mainHandler, alertDialogHelper, maxSelectLimit);
                    bindBigImageSelectionListener(controller);

                    controller.setOnDialogDismiss(() -> {
                        bigDialogShowing = false;
                        bigDialogIndex = -1;
                        bigDialogFileID = null;
                        adapter.refreshAndNotifySelection();
                        updateCounters();
                        updateSelectedTabLabel();
                    });

                    controller.showDialog();
                }
            }

            // 4) 還原 UI 狀態文字與角標
            cbSelectAll.setChecked(adapter.isAllSelected());
            updateCounters();
            updateSelectedTabLabel();
            updateImageStats();
        }

        // Runs on every call, so a later initData from onActivityResult takes the normal path and
        // the consumed recovery entries are gone.
        clearSystemReleaseCache();
    }

    /**
     * The count provider gives the dialog the selection count across all images, so its limit
     * check includes selections outside its own list. Each change in the dialog is pushed into the
     * adapter and then into the checkbox, counters and tab label. The limit and status callbacks
     * do nothing here.
     */
    private void bindBigImageSelectionListener(DialogBigImageController controller) {
        controller.setSelectedCountProvider(() -> adapter.getSelectedCountAll());
        controller.setOnSelectionChangedListener(new TraceImageDownloadAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectLimitReached(int selectedCount) {

            }

            @Override
            public void onSelectionChanged(int selectedCount) {
                adapter.onExternalSelectionChanged();
                cbSelectAll.setChecked(adapter.isAllSelected());
                updateCounters();
                updateSelectedTabLabel();
                updateImageStats();
            }

            @Override
            public void onSelectionStatusChanged() {

            }
        });
    }

    // ========= download (save) =========
    /**
     * 權限成功後：下載原圖
     */
    @Override
    protected void onSavePhotoPermissionGranted() {
        // Called only after the save-photo permission request started from the download button
        // succeeds.
        startFullDownload();
    }

    private void startFullDownload() {
        showLoading(this, AppBaseActivity.LoadingMessage.msgImageLoadWaiting, false, null);
        // Runs over the whole lstImage with the FULL type; fullCallback updates the loading text
        // per item and closes the dialog when the run finishes.
        fullRunner = new TraceImageDownloadRunner(
                mContext, lstImage, false, fullCallback, mainHandler,
                imageFileUtility, appMain, TraceImageDownloadRunner.RunnerType.FULL
        );
        service.submit(fullRunner, fullRunner.getType().name());
    }

    // 縮圖下載 close-loading 旗標（每次啟動縮圖 runner 前重設）
    private final AtomicBoolean thumbCloseLoadingFlag = new AtomicBoolean(false);

    // 縮圖下載 Callback
    private final ImageDownloadCallback thumbCallback = new ImageDownloadCallback() {
        // Loading is closed on the first progress update, not at the end, so thumbnails appear as
        // they arrive. The atomic flag ensures closeLoading runs once per thumbnail run even though
        // both progress and finish callbacks try to close it.
        private final AtomicBoolean hasTriggeredCloseLoading = thumbCloseLoadingFlag;

        // hasTriggeredCloseLoading is the same object as thumbCloseLoadingFlag, which is declared
        // above this field and so already exists when this anonymous class is built. compareAndSet
        // lets only the first caller in a run close the dialog.
        private void tryCloseLoadingOnce() {
            if (hasTriggeredCloseLoading.compareAndSet(false, true)) {
                closeLoading();
            }
        }

        @Override
        public void onProgressUpdate(int progress, int current, int total, int adapterPosition) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Downloading thumbnail " + current + "/" + total);
            // adapterPosition comes from the runner and refreshes just that grid cell.
            adapter.notifyItemChanged(adapterPosition);
            tryCloseLoadingOnce();
        }
        @Override
        public void onDownloadFinish(int successCount, int failCount, int totalCount) {
            tryCloseLoadingOnce();
            // A finished or empty run refreshes the selection state of every cell, not only the
            // changed ones.
            adapter.refreshAndNotifySelection();
        }
        @Override
        public void onNoImageToDownload() {
            tryCloseLoadingOnce();
            adapter.refreshAndNotifySelection();
        }
    };

    // 原圖下載 Callback
    private final ImageDownloadCallback fullCallback = new ImageDownloadCallback() {
        @Override
        public void onProgressUpdate(int progress, int current, int total, int adapterPosition) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, String.format("Downloading FULL image %d/%d (%d%%), adapterIndex = %d", current, total, progress, adapterPosition));
            adapter.notifyItemChanged(adapterPosition);
            // For example, current 3 and total 10 are formatted into the progress string, which
            // replaces the loading dialog's message.
            String msg = getString(R.string.msg_download_progress, current, total);
            changeLoadingMsg(null, msg);
        }
        @Override
        public void onDownloadFinish(int successCount, int failCount, int totalCount) {
            closeLoading();
            adapter.refreshAndNotifySelection();
            updateCounters();
            // For example, 8 saved with 0 failed uses the all-ok string with 8, while 8 saved with
            // 2 failed uses the with-fail string with 8 and 2.
            String msgFin = (failCount == 0)
                    ? getString(R.string.msg_download_finish_all_ok, successCount)
                    : getString(R.string.msg_download_finish_with_fail, successCount, failCount);
            showToast(msgFin, Gravity.CENTER);
        }
        @Override
        public void onNoImageToDownload() {
            // No progress callbacks came before this, so closing here is the only step needed
            // besides the toast.
            closeLoading();
            showToast(getString(R.string.msg_no_image_to_download), Gravity.CENTER);
        }
    };

    // ========= UI helpers =========
    private void updateCounters() {
        // Counts are taken over the adapter's original data, not the filtered list, so they do not
        // change with the tab. The debug field shows the broader full-download count.
        List<TraceImageWrapper> all = adapter.getOriginalData();
        int copied = countCopiedImages(all);
        int downloadedAny = countDownloadedAny(all);
        int total = all == null ? 0 : all.size();
        tvDownloadedCount.setText(String.valueOf(copied));
        tvTotalCount.setText(String.valueOf(total));
        if (isStarDebugVisible) {
            tvStarredCount.setText(String.valueOf(downloadedAny));
            tvStarredCount.setVisibility(View.VISIBLE);
        } else {
            tvStarredCount.setVisibility(View.GONE);
        }
    }

    /**
     * An image counts only if its full download state is FullFinished and its checkbox is hidden,
     * e.g. 3 finished images, 2 with hidden checkboxes, give 2.
     */
    private int countCopiedImages(List<TraceImageWrapper> list) {
        if (list == null) return 0;
        int c = 0;
        for (TraceImageWrapper w : list) {
            if (w.getFullDownloadState() == TraceImageWrapper.DownloadState.FullFinished
                    && w.isHideCheckbox()) {
                c++;
            }
        }
        return c;
    }

    /**
     * Counts every image that reports a full download, whatever its checkbox state.
     */
    private int countDownloadedAny(List<TraceImageWrapper> list) {
        if (list == null) return 0;
        int c = 0;
        for (TraceImageWrapper w : list) {
            if (w.isFullDownloaded()) {
                c += 1;
            }
        }
        return c;
    }

    /**
     * The icon has three states: no selection, partial selection, and full selection. Because the
     * selected count covers all images while filtered covers only the current tab, 6 selected
     * against 4 filtered shows the checked icon.
     */
    private void updateImageStats() {
        List<TraceImageWrapper> all = adapter.getOriginalData();
        int total = all.size();
        int filtered = adapter.getFilteredData().size();
        int selectedAll = adapter.getSelected().size();
        int copied = countCopiedImages(all);

        tvDownloadedCount.setText(String.valueOf(copied));
        tvTotalCount.setText(String.valueOf(total));

        if (selectedAll == 0) {
            cbSelectAll.setButtonDrawable(R.drawable.icon_uncheck);
        } else if (selectedAll < filtered) {
            cbSelectAll.setButtonDrawable(R.drawable.icon_select_same);
        } else {
            cbSelectAll.setButtonDrawable(R.drawable.icon_checked);
        }

        // The checked state follows the same comparison: only a full selection is checked, and the
        // partial state shows only through the icon above.
        if (selectedAll == 0) {
            cbSelectAll.setChecked(false);
        } else if (selectedAll < filtered) {
            cbSelectAll.setChecked(false);
        } else {
            cbSelectAll.setChecked(true);
        }
    }

    private void updateSelectedTabLabel() {
        // The tab is found by enum index, so this depends on initTabs adding tabs in declaration
        // order.
        TabLayout.Tab tab = tlTabs.getTabAt(TraceImageTabType.SELECTED.index);
        if (tab != null) {
            int count = adapter.getSelectedCountAll();
            tab.setText(getString(TraceImageTabType.SELECTED.stringResId, count));
        }
    }

    // ========= cache save/restore =========
    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
        // Only the marker written in onSaveInstanceState turns recovery on; any other Bundle
        // leaves the flag false and skips the cache read.
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }

        if (isSysRecovery) {
            // Reads the recovery cache (flag true), while initItem reads the normal cache (flag
            // false).
            List<ItemAppTransation> list = appMain.getCacheDataByType(TAG, true, iActivityLevel);
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                    "loadCache: entries=" + (list != null ? list.size() : 0) + ", TAG=" + TAG + ", level=" + iActivityLevel);
            if (list != null) {
                for (ItemAppTransation item : list) {
                    String key = item.getTid();
                    String val = item.getTdata();

                    if (TID_IMG_LIST.equalsIgnoreCase(key)) {
                        List<TraceImageWrapper> cachedList = TraceImageWrapper.convStringToList(val);
                        // A failed conversion gives an empty list, so later code can rely on
                        // lstImage being non-null.
                        lstImage = (cachedList != null) ? cachedList : new ArrayList<>();
                        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "loadCache: lstImage size=" + lstImage.size());

                    } else if (TID_SELECTED_TAB.equalsIgnoreCase(key)) {
                        // Bad numbers fall back to defaults: -1 for the tab (no restore), 0 for
                        // scroll position and offset, and -1 for the dialog index.
                        try {
                            selectedTabPosFromCache = Integer.parseInt(val);
                        } catch (NumberFormatException e) {
                            selectedTabPosFromCache = -1;
                        }

                    } else if (TID_RV_FIRST_POS.equalsIgnoreCase(key)) {
                        try {
                            rvFirstVisibleFromCache = Integer.parseInt(val);
                        } catch (NumberFormatException e) {
                            rvFirstVisibleFromCache = 0;
                        }

                    } else if (TID_RV_OFFSET.equalsIgnoreCase(key)) {
                        try {
                            rvOffsetFromCache = Integer.parseInt(val);
                        } catch (NumberFormatException e) {
                            rvOffsetFromCache = 0;
                        }

                    } else if (TID_BIG_IMAGE_SHOWING.equalsIgnoreCase(key)) {
                        // Only the text "true", in any letter case, turns the flag on; anything
                        // else turns it off.
                        bigDialogShowing = "true".equalsIgnoreCase(val);

                    } else if (TID_BIG_IMAGE_INDEX.equalsIgnoreCase(key)) {
                        try {
                            bigDialogIndex = Integer.parseInt(val);
                        } catch (NumberFormatException e) {
                            bigDialogIndex = -1;
                        }

                    } else if (TID_BIG_IMAGE_FILEID.equalsIgnoreCase(key)) {
                        bigDialogFileID = val;

                    } else if (TID_STAR_VISIBLE.equalsIgnoreCase(key)) {
                        isStarDebugVisible = "true".equalsIgnoreCase(val);
                    }
                }
            }
        }
    }

    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
        // With no list, nothing is cached, and the next create finds no entries and keeps its
        // default fields.
        if (lstImage == null) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "saveCache: skip (lstImage == null)");
            return;
        }
        List<ItemAppTransation> listCaches = new ArrayList<>();

        // 寫入清單
        String _lstImageStr = TraceImageWrapper.convListToString(lstImage);
        listCaches.add(appMain.createTransaction(TID_IMG_LIST, _lstImageStr));
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                "saveCache: TID_IMG_LIST bytes=" + (_lstImageStr != null ? _lstImageStr.length() : -1)
                        + ", size=" + lstImage.size());

        // 目前選到的 Tab position
        int currentTabPos = tlTabs != null ? tlTabs.getSelectedTabPosition() : -1;
        // -1 is stored when no tab is selected or the tabs do not exist yet; restore ignores
        // negative positions.
        listCaches.add(appMain.createTransaction(TID_SELECTED_TAB, String.valueOf(currentTabPos)));

        // Tab 顯示文字（僅供記錄）
        if (currentTabPos >= 0 && tlTabs != null && tlTabs.getTabAt(currentTabPos) != null) {
            // The tab text is stored under TID_FILTER_TYPE only when it is not empty.
            String tabText = String.valueOf(tlTabs.getTabAt(currentTabPos).getText());
            if (!isEmptyString(tabText))
                listCaches.add(appMain.createTransaction(TID_FILTER_TYPE, tabText));
        }

        // RecyclerView 捲動位置
        if (rvTraceImages != null && rvTraceImages.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) rvTraceImages.getLayoutManager();
            // The offset is the first child's top minus the top padding, e.g. a top of -8 with
            // padding 16 gives -24. It is 0 when no child is laid out.
            View firstChild = rvTraceImages.getChildAt(0);
            int first = glm.findFirstVisibleItemPosition();
            int top = (firstChild != null) ? (firstChild.getTop() - rvTraceImages.getPaddingTop()) : 0;
            listCaches.add(appMain.createTransaction(TID_RV_FIRST_POS, String.valueOf(first)));
            listCaches.add(appMain.createTransaction(TID_RV_OFFSET, String.valueOf(top)));
        }

        // 大圖對話框資訊
        if (bigDialogShowing) {
            // Dialog entries are written only while it is showing. The file ID is omitted when
            // empty, so restore then relies on the index alone.
            listCaches.add(appMain.createTransaction(TID_BIG_IMAGE_SHOWING, "true"));
            listCaches.add(appMain.createTransaction(TID_BIG_IMAGE_INDEX, String.valueOf(bigDialogIndex)));
            if (!isEmptyString(bigDialogFileID))
                listCaches.add(appMain.createTransaction(TID_BIG_IMAGE_FILEID, bigDialogFileID));
        }

        // 星號除錯開關
        listCaches.add(appMain.createTransaction(TID_STAR_VISIBLE, String.valueOf(isStarDebugVisible)));

        // Written as recovery data (flag true) for this level; clearSystemReleaseCache removes it
        // once initData has applied it.
        appMain.setCacheData(TAG, listCaches, true, iActivityLevel);
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                "saveCache: setCacheData done, TAG=" + TAG + ", level=" + iActivityLevel);
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                "saveCache: list size=" + lstImage.size() + ", bytes=" + (_lstImageStr != null ? _lstImageStr.length() : -1));
    }

    // ========= navigation / misc =========
    public void goBack() {
        // Hides the keyboard, returns result code 2 with the launching intent, and finishes the
        // activity.
        hideSoftInputWindow();
        setResult(2, intent);
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        // Returning true tells the base class the back press is handled.
        goBack();
        return true;
    }

    // ========= listeners =========
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle _Bundle = new Bundle();

            // Clicks that come too soon after the last one are dropped by isClickOverCheckTime;
            // only the head bar's left button has an action.
            long currentClickTime = new Date().getTime();
            if (!isClickOverCheckTime(currentClickTime))
                return;

            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                default:
                    break;
            }
        }
    };

    // ========= handler =========
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String strMsg = "", strData = "";
            Bundle _Bundle = msg.getData();
            boolean blnIsOtherLogin = false;

            // Only message 10002 from appAsyncTask is handled. A parsed login result with a status
            // other than "0" yields a message (status "-2" also flags a login elsewhere); status
            // "0" stores the login parameters.
            switch (msg.what) {
                case 10002:
                    boolean blnStatus = _Bundle.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = _Bundle.getBoolean("AsyncNoNetwork");
                    strMsg = _Bundle.getString("AsyncErrMsg");
                    strData = _Bundle.getString("AsyncData");
                    if (blnStatus) {
                        InfoLoginApp itemLogin = InfoLoginApp.convStringToItem(strData);
                        if (itemLogin != null) {
                            if (!itemLogin.getStatus().equalsIgnoreCase("0")) {
                                blnIsOtherLogin = itemLogin.getStatus().equalsIgnoreCase("-2");
                                strMsg = isEmptyString(itemLogin.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : itemLogin.getMsg();
                            } else {
                                setLogin_SuccParam(itemLogin);
                                setCanAttachFileFlag(itemLogin.getCan_attach_file());
                                setIsLoginSucc(true);
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                            if (strMsg.equalsIgnoreCase(""))
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // Any non-empty message sends the user to login and ends handling here;
                        // otherwise the re-login flag is cleared.
                        if (!isEmptyString(strMsg)) {
                            startLogin(TraceImageBatchDownloadActivity.this, strMsg, blnIsOtherLogin, strData);
                            return;
                        }
                        setIsRunReLogin(false);
                        switch (nowActionStatus) {
                            case getImage:
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
