/*
 * Shows the jobs for one date in a drag-sortable list and saves the order the user picks. The date
 * comes from the launching intent's extras. refresh reads that date's jobs and stored sort numbers
 * from the database on a background thread, orders them, and gives the list a new adapter. The
 * edit button toggles editing, and leaving edit mode saves each job's list position as its sort
 * number. Refreshes asked for by broadcasts or returning screens while editing are held until
 * editing ends, so a reload does not replace the list while it is being arranged.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsListShowData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTaskSortData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class schedule_sort_list extends AppBaseActivity {
    private Intent intent;
    private Bundle bundle;
    private AppMain appMain;
    private Context mContext;
    private Dialog alertdig;
    /**
     * True while the list is unlocked for dragging. It is set only through setEditEnable, and
     * refresh checks it to decide whether to defer a reload.
     */
    private boolean isEditing = false;
    /**
     * Records a refresh that arrived during editing. It is cleared when a reload starts on the UI
     * thread.
     */
    private boolean isNeedRefresh = false;
    private ProgressDialog progressdialog;
    private List<ItemJobsInfo> mlstItemJobsInfo;
    /**
     * The working list that is shown and reordered by drags. refresh clears and refills it in
     * place while holding its monitor, and this field is never reassigned.
     */
    private List<ItemJobsInfo> alTrack_data = new ArrayList<>();
    private schedule_sort_list_Adapter aList_data;
    private static final String TAG = schedule_sort_list.class.getSimpleName();
    private DragListView lvListData;
    private AlertDialogHelper alertDialogHelper;
    private LinearLayout llPrompt;
    /**
     * Stored sort entries for the query date, keyed by job serial number. Each refresh replaces
     * this map.
     */
    private HashMap<String, ItemTaskSortData> mMapItemTaskSortData = new HashMap();

    /**
     * Extras key for the date to sort. Its value becomes strQueryDate, which is shown in the
     * header and passed to every load and to the sort save.
     */
    public static final String BUNDLE_SORT_DATE = "BUNDLE_SORT_DATE";
    /**
     * Empty until initItem reads the extras, and stays empty if no date was passed.
     */
    private String strQueryDate = "";

    private RelativeLayout rlBack;
    private RelativeLayout rlEdit;
    private TextView tvEdit;
    private TextView tvMonth;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_sort_list);

        appMain = (AppMain)getApplicationContext();
        mContext = this;
        alertDialogHelper = new AlertDialogHelper(this);

        intent = getIntent();
        bundle = getIntent().getExtras();

        initHeadBar(objectClickListener, R.string.schedule_sort_Title, false, false);

        IntentFilter mFilter= new IntentFilter();
        // The filter registers "JobDataRefresh", the action the job data changes broadcast and
        // the receiver acts on.
        mFilter.addAction("JobDataRefresh");
        // From API 33 a runtime receiver must state whether it is exported, and
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Older versions only have
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(mReflushReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(mReflushReceiver, mFilter);
        }

        // Order matters here. initItem sets the date before initData shows and queries it, and
        // setView finds the views that setListener and refresh use.
        initItem();
        setView();
        setListener();
        initData();
    }

    private void initData() {
        tvMonth.setText(strQueryDate);
        refresh();
    }

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.schedule_sort_list_rlBack:
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                // The same button enters and leaves edit mode, and only leaving it, when isEditing
                // is still true, saves the order.
                case R.id.schedule_sort_list_rlEdit:
                    boolean isSuccess = false;
                    if (isEditing) {
                        if (alTrack_data != null) {
                            // 依目前順序設定排序編號
                            for (int i = 0; i < alTrack_data.size(); i++) {
                                alTrack_data.get(i).setSortID(i);
                            }

                            // Sort numbers are the list positions 0 to n-1. If jobs A, B, C are
                            // dragged into C, A, B, the save stores C=0, A=1, B=2 for
                            // strQueryDate.
                            isSuccess = AppUtility.baseDBHelper.updateTaskSort(strQueryDate, alTrack_data);
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + isSuccess);

                    // The toggle runs after the save, and turning editing off also runs any
                    // refresh that was deferred.
                    setEditEnable(!isEditing);
                    break;
            }
        }
    };

    private void initItem() {
        if (bundle != null) {
            if (bundle.containsKey(BUNDLE_SORT_DATE)) {
                strQueryDate = bundle.getString(BUNDLE_SORT_DATE);
            }
        }
    }

    /**
     * Reloads when job data changes. refresh itself defers the reload while editing.
     */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("JobDataRefresh".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.refresh");
                refresh();
            }
        }
    };

    /**
     * While editing, this only marks a refresh as pending. Otherwise it shows a loading dialog and
     * detaches the adapter on the UI thread, reads the database on a worker thread, then builds a
     * new adapter on the UI thread.
     */
    private void refresh() {
        if (isEditing) {
            isNeedRefresh = true;
        } else {
            new Thread() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // 顯示等待中AP
                            showLoading(schedule_sort_list.this, LoadingMessage.msgLoadWaiting, false, null);

                            isNeedRefresh = false;
                            lvListData.setAdapter(null);
                            lvListData.setDivider(null);
                        }
                    });

                    // Holding alTrack_data's monitor makes overlapping refresh threads take turns,
                    // so two reloads cannot interleave their clear and addAll.
                    synchronized (alTrack_data) {
                        mlstItemJobsInfo = AppUtility.baseDBHelper.listTaskMasterDataSimple(strQueryDate);
                        mMapItemTaskSortData = AppUtility.baseDBHelper.getTaskSortMapByDate(strQueryDate);
                        // Sorting happens before the copy, so alTrack_data receives the jobs
                        // already in saved order.
                        mlstItemJobsInfo = sortMsgListData(mlstItemJobsInfo, mMapItemTaskSortData);

                        // 刷新清單
                        alTrack_data.clear();

                        // A null job list leaves the list empty instead of failing.
                        if (mlstItemJobsInfo != null) {
                            alTrack_data.addAll(mlstItemJobsInfo);
                        }

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // For 工作清單 設定
                                ItemJobsListShowData itemJobsListShowData = ItemJobsListShowData.convStringToItem(appMain.getParam(AppUtility.ParamKey.jobs_list_show_data_save, false));
                                boolean isShowPriority = isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority);
                                // The adapter reads the display options and the priority
                                // permission when it is created, so a change to either shows only
                                // after the next refresh.
                                aList_data = new schedule_sort_list_Adapter(mContext, alTrack_data, strQueryDate, itemJobsListShowData, isShowPriority);

                                lvListData.setAdapter(aList_data);
                            }
                        });
                    }

                    // runOnUiThread from a worker thread posts in order, so this dismissal runs
                    // after the runnable that sets the new adapter.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // 關閉等待中AP
                            closeLoading();
                        }
                    });
                }
            }.start();
        }
    }

    private void setView() {
        rlBack = findViewById(R.id.schedule_sort_list_rlBack);
        rlEdit = findViewById(R.id.schedule_sort_list_rlEdit);
        tvEdit = findViewById(R.id.schedule_sort_list_tvEdit);
        tvMonth = findViewById(R.id.schedule_sort_list_tvMonth);

        lvListData = findViewById(R.id.schedule_sort_list_lvListData);

        // 必須在此改menubar
        setMenuBar(mContext, sNowNodeCode, false);
    }

    private void setEditEnable(boolean isEdit) {
        // isEditing must be updated before the deferred refresh below runs. Otherwise refresh
        // would still see editing as on and only set the pending flag again.
        isEditing = isEdit;
        // The lock is the inverse of editing, so rows can be dragged only in edit mode, and the
        // adapter shows move handles to match.
        lvListData.setLock(!isEdit);
        if (aList_data != null) {
            aList_data.setMoveList(isEdit);
        }

        if (isEdit) {
            tvEdit.setText(R.string.schedule_sort_list_finish);
        } else {
            tvEdit.setText(R.string.schedule_sort_list_edit);
            if (isNeedRefresh) { // 如果刷新等待中,則執行刷新
                refresh();
            }
        }
    }

    private void setListener() {
        // The screen starts in view mode, with the list locked, handles hidden and the button
        // showing the edit label.
        setEditEnable(false);

        rlBack.setOnClickListener(objectClickListener);
        rlEdit.setOnClickListener(objectClickListener);
        // Moves the dragged job within alTrack_data. With A, B, C and from=0, to=2, removing A
        // leaves B, C, and inserting at 2 gives B, C, A. The new order is saved only when editing
        // is finished.
        lvListData.setMyDragListener(new DragListView.DragFinishListener() {
            @Override
            public void onDragFinish(int from, int to) {
                if (alTrack_data != null) {
                    // 移動指令
                    ItemJobsInfo itemJobsInfo = alTrack_data.get(from);
                    alTrack_data.remove(from);
                    alTrack_data.add(to, itemJobsInfo);
                    aList_data.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Gives each job its stored sort number, or 999999 when none is stored, resets its selected
     * and shown flags, and sorts ascending in place. It returns the same list, or null for null
     * input.
     */
    private List<ItemJobsInfo> sortMsgListData(List<ItemJobsInfo> alList, HashMap<String, ItemTaskSortData> mMapItemTaskSortData) {
        if (alList != null) {
            int iSortID;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".sortMsgListData", "mlstItemJobsInfo=" + alList.size());
            for (int i = 0; i < alList.size(); i++) {
                // The default comes first, so every job has a number even when the map is null or
                // lacks its serial. Unnumbered jobs sort last, and because Collections.sort is
                // stable they keep their database order. For example, stored {A:1, B:0} with C
                // unstored gives B, A, C.
                alList.get(i).setSortID(999999);

                if (mMapItemTaskSortData != null && mMapItemTaskSortData.containsKey(alList.get(i).getJob_sn())) {
                    iSortID = mMapItemTaskSortData.get(alList.get(i).getJob_sn()).getSort_id();
                    alList.get(i).setSortID(iSortID);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iSortID=" + iSortID);
                }

                // Misc. attributes set.
                alList.get(i).setIsSelected(false);
                alList.get(i).setIsShowData(true);
            }

            // Sort data by sort ID, ascending
            Collections.sort(alList, new Comparator<ItemJobsInfo>() {
                @Override
                public int compare(ItemJobsInfo lhs,
                                   ItemJobsInfo rhs) {
                    int a = lhs.getSortID();
                    int b = rhs.getSortID();
                    // Comparing instead of subtracting avoids int overflow for extreme sort
                    // numbers.
                    return a > b ? 1 : a < b ? -1 : 0;
                }
            });
        }

        return alList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // Result codes 999 and 995 skip the reload. Any other result, including a cancelled one,
        // reloads the list.
        switch (resultCode) {
            case 999:
                break;
            case 995:
                break;
            default:
                refresh();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void goBack() {
        // The keyboard is hidden before the activity closes.
        hideSoftInputWindow();

        finish();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        // Matches the registration in onCreate, so the receiver is not left registered after the
        // activity is gone.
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
    protected boolean handleBackPressed() {
        // Back presses go through goBack, so the keyboard is hidden before closing.
        goBack();
        return true;
    }
}
