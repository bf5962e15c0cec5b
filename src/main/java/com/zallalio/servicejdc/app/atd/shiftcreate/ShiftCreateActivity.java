package com.zallalio.servicejdc.app.atd.shiftcreate;

import app.shift.ShiftCheckHelper;
import app.shift.ShiftTableRenderer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.zallavo.BottomSheetViewModel;
import app.zallavo.ScheduleWeekViewModel;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.shiftcreate.bottomsheet.ShiftCreateShiftAdapter;
import com.zallalio.servicejdc.app.atd.shiftmaintain.ShiftMaintainActivity;
import com.zallalio.servicejdc.app.atd.shiftmaintain.bottomsheet.ShiftAdapter;
import com.zallalio.servicejdc.app.atd.util.CheckClockUtil;
import com.zallalio.servicejdc.app.atd.util.WorkTimeNormalizer;
import com.zallalio.servicejdc.app.info.InfoAtdEmpOneScheduleInfos;
import com.zallalio.servicejdc.app.info.InfoAttendanceParamList;
import com.zallalio.servicejdc.app.info.InfoUpdAtdPreScheduleDetailResponse;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_atd.create.InfoGetAtdPreScheduleDetail;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdPreSchDetail;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemSendUpdAtdPreScheduleDetail;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemSubSendUpdAtdPreScheduleDetail;
import com.zallalio.servicejdc.app.info.item_atd.create.model.CreateCell;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.model.ItemQryShiftMaintain;
import com.zallalio.servicejdc.app.info.item_atd.model.ShiftCheckResult;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ColorUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility.DateType;
import com.zallalio.servicejdc.app.utilities.ShiftQueryDateController;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The head-bar views (ivHeadLeft, tvLeft, tvRight, rlRight, tvHeadTitle), iActivityLevel,
 * iActivityLevelNext and helpers such as showToast, showLoading and isClickOverCheckTime are used
 * here without being declared, so they come from AppBaseActivity. Two instances can be alive at
 * once: the caller in normal mode and the batch instance it launches. They exchange data only
 * through the app cache and the activity result code.
 */
public class ShiftCreateActivity extends AppBaseActivity {
    static final String TAG = ShiftCreateActivity.class.getSimpleName();
    /**
     * An empty value selects the normal schedule mode; a value taken from the BUNDLE_ActivityTitle
     * extra selects batch template mode. initData, buildShiftInfoText, the back button and the
     * modify observer all branch on isEmptyString of this field, so initItem or getCacheData must
     * set it before setView and initData run.
     */
    String activityTitle = "";
    /**
     * Used in batch mode only: the caller's schedule detail with its detail list emptied, read
     * from the app cache in initItem or from the saved bundle. initData seeds the grid and the
     * bottom sheet from it.
     */
    InfoGetAtdPreScheduleDetail batchScheduleInfo;
    /**
     * The batch date range, bound to batchStartDateEdit and batchEndDateEdit by
     * ShiftQueryDateController. batchApplyObserver validates it and stores it in the cache for the
     * caller.
     */
    private ItemQryShiftMaintain queryDuration;
    /**
     * In batch mode apiStartDate and apiEndDate are set to the Sunday and the Saturday of the
     * schedule's start week. batchLoadObserver uses apiStartDate as the reference date when it
     * maps template columns. apiModifyDttm is sent with every update request. All four fields are
     * kept across recreation.
     */
    String apiStartDate = "", apiEndDate = "", apiUserSn = "", apiModifyDttm = "";
    /**
     * The serialized update payload last built by sendApproveFinalObserver; it is kept in the
     * saved bundle.
     */
    String updateDetailData;
    Thread workerThread;
    /**
     * True only on an instance rebuilt from a saved bundle, because onSaveInstanceState always
     * writes true under BUNDLE_IsSysDestroy. While it is set, initData skips the server load and
     * workShiftBottomObserver reopens the panel recorded in panelState. clearSystemReleaseCache
     * resets it after the first bottom-sheet result.
     */
    private boolean isSysDestroy = false;
    private boolean isInit = false;
    /**
     * Records which bottom panel is open. Only the two panel setters and the two close buttons
     * change it. It is saved by its code so that a rebuilt instance can reopen the same panel.
     */
    private PanelState panelState = PanelState.none;
    private int queryMsgVisibility = View.VISIBLE;
    private Bundle extras;
    private AppAsyncTask asyncTask;
    private AppAsyncTask.GetAtdPreScheduleDetailTask getDetailTask;
    private AppAsyncTask.UpdAtdPreScheduleDetailTask updateDetailTask;
    /**
     * Records which server call was started last; loadPreScheduleDetail and sendUpdateRequest set
     * it just before they execute their task.
     */
    NowApiStatus apiStatus = NowApiStatus.GetAtdPreScheduleDetailTask;
    Handler asyncHandler = new ShiftCreateResponseHandler(ShiftCreateActivity.this);
    AlertDialogHelper alertHelper;
    ScheduleWeekViewModel shiftViewModel;
    /**
     * bottomViewModel and bottomSheetViewModel are both fetched with
     * ViewModelProvider(this).get(BottomSheetViewModel.class). The same owner and class return the
     * same instance, so lists set through one field are seen through the other.
     */
    BottomSheetViewModel bottomViewModel;
    private BottomSheetViewModel bottomSheetViewModel;
    private BottomSheetViewModel.ShiftItemCallback bottomSheetListener;
    private RecyclerView workShiftList, locationShiftList, holidayShiftList;
    /**
     * Each adapter is created on the first bottom-sheet result in workShiftBottomObserver and
     * reused after that. clearAllAdapterSelections and selectShiftItem dereference all three, so
     * neither may run before that first result.
     */
    private ShiftCreateShiftAdapter workShiftAdapter, locationShiftAdapter, holidayShiftAdapter;
    private View shiftPanelView, summaryPanelView;
    private ConstraintLayout mainDataLayout;
    private Button infoButton, addUpdButton, batchButton, locSearchButton;
    private ImageButton collapseButton;
    private ImageView shiftPanelCloseButton, summaryCloseButton;
    private TableLayout shiftSummaryTable, holidaySummaryTable;
    private TextView titleView, shiftInfoView, queryMsgView;
    private LinearLayoutCompat groupLayout;
    private LinearLayout infoLayout, batchLayout;
    private EditText batchStartDateEdit, batchEndDateEdit;
    private SwitchCompat replaceSwitch;
    /**
     * The target state of the cell entry being edited. prepareWishItem builds it from the chosen
     * chip, and saveEditedShift or switchClass writes it into the cell. It is set to null whenever
     * a new grid entry is selected and after each successful save, so every edit starts again from
     * the selected entry. It is also kept in the saved bundle.
     */
    private ItemGetAtdPreSchDetail wishItem;
    Context context;
    private AppMain appMain;

    /**
     * Opens a list dialog of the location chips. Each location becomes an entry whose key is its
     * locSn and whose subject is its shift name; the entries are written as a single-quoted list
     * string and parsed by ItemListData.convStringToList. The user's pick comes back as a message
     * to shiftSelectHandler.
     */
    private void showLocationDialog(List items) {
        String title = getResources().getString(R.string.location_shift);
        String strListData = "[";
        for (Object item : items) {
            ItemGetAtdPreSchDetail detail = (ItemGetAtdPreSchDetail) item;
            strListData += "{'key':'" + detail.getLocSn() + "','subject':'" + detail.getShiftName() + "','is_select':false},";
        }
        strListData += "]";
        List<ItemListData> list = ItemListData.convStringToList(strListData);
        // A dialog that is already on screen is left as it is, so repeated taps do not stack
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
        } else {
            dialog = new DialogFactory().createListDialogGravity(context, title, list, shiftSelectHandler, true, true, 3);
            dialog.show();
        }
    }

    private Dialog dialog;
    @SuppressLint("HandlerLeak")
    private Handler shiftSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2004:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 2001:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ItemListData selectItem = ItemListData.convStringToItem(bundle.getString("data"));
                    List<ItemGetAtdPreSchDetail> preSchDetailList = locationShiftAdapter.getItems();
                    if (preSchDetailList != null && !preSchDetailList.isEmpty()) {
                        for (int i = 0; i < preSchDetailList.size(); ++i) {
                            ItemGetAtdPreSchDetail preSchDetail = preSchDetailList.get(i);
                            // When the list starts with the remove_location placeholder, the
                            // picked location moves to position 1; otherwise it moves to 0, so it
                            // lands at the head of the real locations. Example: with items
                            // [remove, A, B, C] and C picked at i = 3, swapItems(1, 3) gives
                            // [remove, C, B, A], and C is selected at index 1.
                            int index = 0;
                            if (ItemZallaVo.ShiftEditType.remove_location.getCode().equalsIgnoreCase(preSchDetailList.get(0).getShiftEditType())) {
                                index = 1;
                            }
                            // The dialog's key is a string, so it is compared with
                            // locSn.toString(). Entries without a locSn are skipped.
                            if (preSchDetail.getLocSn() != null && selectItem.getKey().equals(preSchDetail.getLocSn().toString())) {
                                locationShiftAdapter.clearSelection();
                                locationShiftAdapter.swapItems(index, i);
                                ItemGetAtdPreSchDetail detail = locationShiftAdapter.getItem(index);
                                if (detail == null) {
                                    return;
                                }
                                selectShiftItem(detail, index);
                                // The list scrolls back to its start so the moved item is visible,
                                // and only the swapped position is redrawn.
                                locationShiftList.scrollToPosition(0);
                                locationShiftAdapter.notifyItemChanged(index);
                                return;
                            }
                        }
                    }
                    break;
            }
        }
    };
    /*####################################################################################################################################################
     * Live Data 監聽
     */
    // 選擇班別、地點
    final Observer<Map> workShiftBottomObserver = new Observer<Map>() {
        @Override
        public void onChanged(Map map) {
            int BOTTOM_SHIFT_HOLIDAY = 3, BOTTOM_SHIFT_LOCATION = 2, BOTTOM_SHIFT_WORK = 1;
            TraceType traceType = TraceType.verbose;
            TraceUtility.traceData(traceType, TAG, "workShiftBottomObserver.onChanged");
            TraceUtility.traceData(traceType, TAG, "workShiftBottomObserver.onChanged.map=" + (map == null));
            // In add mode there is no entry yet, so a blank item holding only the cell's date and
            // user name is rendered as the info line.
            if (shiftViewModel.getIsAddLiveData().getValue() != null && shiftViewModel.getIsAddLiveData().getValue()) {
                CreateCell currentCell = shiftViewModel.getCurrentCell();
                ItemGetAtdPreSchDetail newItem = new ItemGetAtdPreSchDetail();
                if (currentCell != null && currentCell.getDate() != null) {
                    newItem.setWorkDate(DateTimeUtility.formatDate(currentCell.getDate(), "yyyy-MM-dd"));
                }
                if (currentCell != null && currentCell.getItemUser() != null)
                    newItem.setUserName(currentCell.getItemUser().getUserName());
                shiftInfoView.setText(buildShiftInfoText(newItem)); // 轉換為顯示文字
                shiftInfoView.setVisibility(View.VISIBLE); // 顯示資訊
            }
            // A fresh run always shows the shift panel. A rebuilt instance reopens whichever of
            // the shift or summary panel was open when it was saved, and neither when panelState
            // is none.
            if (!isSysDestroy) {
                setShiftPanelVisible(true);
            } else {
                if (panelState == PanelState.shift_panel) {
                    setShiftPanelVisible(true);
                } else if (panelState == PanelState.summary_panel) {
                    setSummaryPanelVisible(true);
                }
            }
            // A null map or view mode ends here. The inner test can be true only when the map is
            // null during edit mode, and then the title and the chip group are left as they are.
            // Otherwise the panel becomes the read-only class info with the chip group hidden.
            if (map == null || shiftViewModel.getModifyLiveData().getValue() == null || !shiftViewModel.getModifyLiveData().getValue()) {
                if (shiftViewModel.getModifyLiveData().getValue() != null && shiftViewModel.getModifyLiveData().getValue()) {
                    //有修改
                } else {
                    titleView.setText(getString(R.string.atd_manage_maintsche_title_classinfo));//班別資訊
                    groupLayout.setVisibility(View.GONE);
                }
                clearSystemReleaseCache();
                shiftViewModel.clearCache(iActivityLevel);
                return;
            }
            // When an existing entry is edited (rather than added), a remove_class chip goes first
            // in the work list and a remove_location chip goes first in the location list, so the
            // real items start at index 1 in those lists. The holiday list never has a placeholder
            // and starts at 0.
            boolean canEdit;//true:可編輯 false:不可編輯
            if (shiftViewModel.getIsAddLiveData().getValue() != null && shiftViewModel.getIsAddLiveData().getValue()) {
                // 新增
                canEdit = false;
                titleView.setText(getString(R.string.atd_add));
                addUpdButton.setText(getString(R.string.shift_add));
            } else {
                // 修改
                canEdit = true;
                titleView.setText(getString(R.string.atd_upd));
                addUpdButton.setText(getString(R.string.shift_update));
            }
            groupLayout.setVisibility(View.VISIBLE);
            List<ItemGetAtdPreSchDetail> workShifts = new ArrayList<>();
            if (canEdit) {
                ItemZallaVo.ShiftEditType type = ItemZallaVo.ShiftEditType.remove_class;
                ItemGetAtdPreSchDetail noClass = new ItemGetAtdPreSchDetail();
                noClass.setShiftType(ShiftCreateShiftAdapter.BottomShiftType.work_shift.getCode());
                noClass.setShiftEditType(type.getCode());
                noClass.setShiftName(getString(type.getTitleRes()));
                noClass.setShiftColor(ColorUtility.parseColorWithDefault(type.getColor()));
                workShifts.add(noClass);
            }
            if (map.containsKey(BOTTOM_SHIFT_WORK) && map.get(BOTTOM_SHIFT_WORK) != null)
                workShifts.addAll((List) map.get(BOTTOM_SHIFT_WORK));
            List<ItemGetAtdPreSchDetail> locationShifts = new ArrayList<>();

            if (canEdit) {
                ItemZallaVo.ShiftEditType type = ItemZallaVo.ShiftEditType.remove_location;
                ItemGetAtdPreSchDetail noLocation = new ItemGetAtdPreSchDetail();
                noLocation.setShiftType(ShiftCreateShiftAdapter.BottomShiftType.location_shift.getCode());
                noLocation.setShiftEditType(type.getCode());
                noLocation.setShiftName(getString(type.getTitleRes()));
                noLocation.setShiftColor(ColorUtility.parseColorWithDefault(type.getColor()));
                locationShifts.add(noLocation);
            }
            if (map.containsKey(BOTTOM_SHIFT_LOCATION) && map.get(BOTTOM_SHIFT_LOCATION) != null)
                locationShifts.addAll((List) map.get(BOTTOM_SHIFT_LOCATION));

            List<ItemGetAtdPreSchDetail> holidayShift = new ArrayList<>();
            if (map.containsKey(BOTTOM_SHIFT_HOLIDAY) && map.get(BOTTOM_SHIFT_HOLIDAY) != null)
                holidayShift.addAll((List) map.get(BOTTOM_SHIFT_HOLIDAY));

            // When editing, the location list handed to the bottom view model includes the
            // remove_location placeholder.
            bottomViewModel.setListData(locationShifts);
            // 處理 locSearchButton
            if (map.containsKey(BOTTOM_SHIFT_LOCATION) && map.get(BOTTOM_SHIFT_LOCATION) != null) {
                List list = (List) map.get(BOTTOM_SHIFT_LOCATION);
                if (list.size() == 0) {
                    locSearchButton.setVisibility(View.GONE);
                } else {
                    locSearchButton.setVisibility(View.VISIBLE);
                    locSearchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLocationDialog((List) map.get(BOTTOM_SHIFT_LOCATION));
                        }
                    });
                }
            }

            // Each adapter is built once. Later results clear its selection and replace its items
            // instead of creating a new adapter.
            if (workShiftAdapter == null) {
                workShiftAdapter = new ShiftCreateShiftAdapter(context, workShifts, bottomSheetViewModel);
                workShiftList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                workShiftList.setAdapter(workShiftAdapter);
            } else {
                workShiftAdapter.clearSelection();
                workShiftAdapter.setItems(workShifts);
                workShiftList.scrollToPosition(0);
            }

            if (locationShiftAdapter == null) {
                locationShiftAdapter = new ShiftCreateShiftAdapter(context, locationShifts, bottomSheetViewModel);
                locationShiftList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                locationShiftList.setAdapter(locationShiftAdapter);
            } else {
                locationShiftAdapter.clearSelection();
                locationShiftAdapter.setItems(locationShifts);
                workShiftList.scrollToPosition(0);
            }

            if (holidayShiftAdapter == null) {
                holidayShiftAdapter = new ShiftCreateShiftAdapter(context, holidayShift, bottomSheetViewModel);
                holidayShiftList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                holidayShiftList.setAdapter(holidayShiftAdapter);
            } else {
                holidayShiftAdapter.clearSelection();
                holidayShiftAdapter.setItems(holidayShift);
                workShiftList.scrollToPosition(0);
            }

            // When an entry is selected, its class, location and holiday are looked up in the new
            // lists. Each match moves to the first real position (1 for work and location, 0 for
            // holiday) and is selected. A pending wishItem, such as one restored from the bundle,
            // takes the place of the selected entry so that the chips show the choice in progress.
            if (shiftViewModel.getEachShiftLiveData().getValue() != null) {
                clearAllAdapterSelections();
                ItemGetAtdPreSchDetail entity = shiftViewModel.getEachShiftLiveData().getValue();
                if (wishItem != null) entity = wishItem;
                for (int i = 0; i < workShifts.size(); i++) {
                    ItemGetAtdPreSchDetail s = workShifts.get(i);
                    if (s.getClassSn() != null && s.getClassSn().equals(entity.getClassSn())) {
                        workShiftAdapter.swapItems(1, i);
                        selectShiftItem(workShifts.get(1), 1);
                        break;
                    }
                }
                for (int i = 0; i < locationShifts.size(); i++) {
                    ItemGetAtdPreSchDetail s = locationShifts.get(i);
                    if (s.getLocSn() != null && s.getLocSn().equals(entity.getLocSn())) {
                        locationShiftAdapter.swapItems(1, i);
                        selectShiftItem(locationShifts.get(1), 1);
                        break;
                    }
                }
                for (int i = 0; i < holidayShift.size(); i++) {
                    ItemGetAtdPreSchDetail s = holidayShift.get(i);
                    if (s.getHolidayTypeSn() != null && s.getHolidayTypeSn().equals(entity.getHolidayTypeSn())) {
                        holidayShiftAdapter.swapItems(0, i);
                        selectShiftItem(holidayShift.get(0), 0);
                        break;
                    }
                }
            }

            // Clearing the restore flag and the cache here means later results are handled as a
            // normal run, not as a restore.
            clearSystemReleaseCache();
            shiftViewModel.clearCache(iActivityLevel);
        }
    };

    /**
     * Receives the summary text. Its arrival also reveals the main schedule area, which setView
     * left invisible, and closes the loading indicator.
     */
    final Observer<String> liveDataMergerObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            TraceUtility.traceData(TraceType.verbose, TAG, "liveDataMergerObserver.onChanged");
            queryMsgView.setText(s);
            mainDataLayout.setVisibility(View.VISIBLE);
            closeLoading();
        }
    };

    /*####################################################################################################################################################
     * 按鈕監聽
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click is passed to isClickOverCheckTime with the current time, the view id and
            // MAX_CLICK_INTERVALS_SHORT; a false result drops the click.
            if (!isClickOverCheckTime(new Date().getTime(), v.getId(), MAX_CLICK_INTERVALS_SHORT))
                return;
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    // The back icon is hidden only in edit mode, where the left slot shows cancel.
                    // In normal mode that cancel asks for confirmation when any cell is modified;
                    // otherwise it just returns to view mode. In view mode, or in batch mode, the
                    // activity closes.
                    if (ivHeadLeft.getVisibility() != View.VISIBLE && isEmptyString(activityTitle)) {
                        if (hasModifiedCells()) {
                            showExitEditDialog();
                        } else {
                            shiftViewModel.setModify(false); // 設置為非編輯模式
                        }
                    } else goBack(); // 呼叫 goBack 方法
                    break;
                // Toggles the query message and swaps the arrow icon. This visibility is the value
                // onSaveInstanceState stores as SV_iQryMsgVisibility.
                case R.id.activity_shift_create_imgBtn_collapse: {
                    if (queryMsgView.getVisibility() == View.VISIBLE) {
                        collapseButton.setImageResource(R.drawable.expand);
                        queryMsgView.setVisibility(View.GONE);
                    } else {
                        collapseButton.setImageResource(R.drawable.up);
                        queryMsgView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case R.id.activity_shift_create_btnInfo:
                    setSummaryPanelVisible(true);
                    break;
                // The right head-bar text decides the action. send starts the submit chain when
                // any cell is modified, because StatusLiveData runs the clash scan; otherwise it
                // leaves edit mode with a toast. The edit text flips the modify flag. Any other
                // text, which is the apply label of batch mode, posts RefreshLiveData and runs
                // batchApplyObserver.
                case R.id.include_head_bar_rlRight: {
                    if (tvRight.getText().toString().equals(getString(R.string.send))) {
                        //編輯-暫存
                        setShiftPanelVisible(false); // 設置班表面板為不可見
                        if(hasModifiedCells()){
                            shiftViewModel.getStatusLiveData().postValue(true);
                        }else {
                            shiftViewModel.setModify(false);
                            showToast(getString(R.string.no_update_needed));
                        }
                    } else if (tvRight.getText().toString().equals(getString(R.string.schedule_sort_list_edit))) {
                        //切換: 檢視-編輯
                        setShiftPanelVisible(false); // 設置班表面板為不可見
                        if (shiftViewModel.getModifyLiveData().getValue() != null) {
                            shiftViewModel.setModify(!shiftViewModel.getModifyLiveData().getValue());
                        }
                    } else {
                        shiftViewModel.getRefreshLiveData().postValue(true);
                    }

                    break;
                }
                case R.id.create_shift_bottom_sheet_dialog_fragment_btnBatch:{
                    // The schedule detail is copied through a string round trip, so emptying the
                    // copy's detail list does not touch the live data. The copy goes into the app
                    // cache at iActivityLevelNext after that level is cleared. A new instance of
                    // this activity then starts at that level with a title extra, which puts it in
                    // batch mode, and its result returns through batchResultLauncher.
                    InfoGetAtdPreScheduleDetail item = InfoGetAtdPreScheduleDetail.convStringToItem(InfoGetAtdPreScheduleDetail.convItemToString(shiftViewModel.getScheduleDetailLiveData().getValue()));
                    item.setDetail(new ArrayList<ItemGetAtdPreSchDetail>());
                    appMain.removeCacheDataByType(TAG, false, iActivityLevelNext);
                    List<ItemAppTransation> lstTransation = new ArrayList<>();
                    lstTransation.add(appMain.createTransaction("SV_infoGetAtdPreScheduleDetailMutableLiveData", InfoGetAtdPreScheduleDetail.convItemToString(item)));
                    appMain.saveTransactions(TAG, lstTransation, false, iActivityLevelNext);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    bundle.putString("BUNDLE_PREV1_PAGE_NAME", TAG);
                    bundle.putString("BUNDLE_ActivityTitle", getString(R.string.batch_add_shift_setting)); // 加入 Activity 標題
                    intent.putExtras(bundle);
                    intent.setClass(context, ShiftCreateActivity.class);
                    batchResultLauncher.launch(intent);
                    break;
                }
            }
        }
    };
    /**
     * Runs in the batch instance when apply is tapped. On a worker thread it checks that both
     * dates are set and that the start is not after the end; a failure is shown as a toast and the
     * screen stays open. Otherwise it flattens every user's cells into rows and stores the range,
     * the replace switch as Y or N, and the rows in the app cache at level 0. It then returns
     * result 1500 and finishes. The loading indicator is closed on the UI thread in both paths.
     */
    final Observer<Boolean> batchApplyObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "batchApplyObserver.onChanged");
            // 加載提示
            showLoading(context, LoadingMessage.msgProcessWaiting, false, null);
            new Thread() {
                public void run() {
                    String remindMsg = "";
                    if (AppUtility.isEmptyString(queryDuration.getQry_dttm_start()) || AppUtility.isEmptyString(queryDuration.getQry_dttm_end()))
                        remindMsg = getString(R.string.atd_manage_maintsche_msg_date_not_empty);
                    // When both checks fail, the date-order message replaces the empty-date one
                    // because it is assigned second.
                    int iCompareDate = DateTimeUtility.compareDate(queryDuration.getQry_dttm_start(), queryDuration.getQry_dttm_end());
                    if (iCompareDate > 0)
                        remindMsg = getResources().getString(R.string.remind_date_start_after_end_date);
                    if (!AppUtility.isEmptyString(remindMsg)) {
                        // 提示消息
                        String finalRemindMsg = remindMsg;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(finalRemindMsg);
                            }
                        });
                    }
                    if (AppUtility.isEmptyString(remindMsg)) {
                        List<List<CreateCell>> mapWholeData = new ArrayList<>();
                        for (Map<Date, CreateCell> map : shiftViewModel.getUserCellMap().values()) {
                            List<CreateCell> list = new ArrayList<>(map.values());
                            mapWholeData.add(list);
                        }
                        TraceType traceType = TraceType.verbose;
                        TraceUtility.traceData(traceType, TAG, "[Batch] mapWholeData = " + CreateCell.convListListToString(mapWholeData));
                        TraceUtility.traceData(traceType, TAG, "[Batch] apply duration = " + queryDuration.getQry_dttm_start() + " ~ " + queryDuration.getQry_dttm_end());
                        appMain.removeCacheDataByType(TAG, false, iActivityLevelNext);
                        List<ItemAppTransation> lstTransation = new ArrayList<>();
                        lstTransation.add(appMain.createTransaction("T_batch_start_date", queryDuration.getQry_dttm_start()));
                        lstTransation.add(appMain.createTransaction("T_batch_end_date", queryDuration.getQry_dttm_end()));
                        lstTransation.add(appMain.createTransaction("T_batch_is_replace", replaceSwitch.isChecked() ? "Y" : "N"));
                        lstTransation.add(appMain.createTransaction("T_batch_mapWholeData_back", CreateCell.convListListToString(mapWholeData)));
                        // Level 0 is the level batchLoadObserver reads from in the calling
                        // instance, so these four keys must match its lookups.
                        appMain.saveTransactions(TAG, lstTransation, false, 0);
                        Intent intent = new Intent();
                        setResult(1500, intent);
                        ShiftCreateActivity.this.finish();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                        }
                    });
                }
            }.start();
        }
    };
    /**
     * Runs in the calling instance after the batch screen returns 1500. It reads the range, the
     * replace flag and the template rows from the app cache at level 0. On a worker thread it
     * copies the template's first row onto every user's cells dated within the range. At the end
     * it refreshes the grid and the work hours on the UI thread.
     */
    final Observer<Boolean> batchLoadObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean b) {
            // 加載提示
            showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
            new Thread() {
                public void run() {
                    List<ItemAppTransation> list = appMain.getCacheDataByType(TAG, false, 0);
                    List<List<CreateCell>> lstBatchData = new ArrayList<>();
                    Date start_date = null, end_date = null;
                    boolean isReplace = false;
                    for (ItemAppTransation entity : list) {
                        if (entity.getTid().equalsIgnoreCase("T_batch_start_date")) {
                            start_date = DateTimeUtility.parseDate(entity.getTdata(), "yyyy-MM-dd");
                        } else if (entity.getTid().equalsIgnoreCase("T_batch_end_date")) {
                            end_date = DateTimeUtility.parseDate(entity.getTdata(), "yyyy-MM-dd");
                        } else if (entity.getTid().equalsIgnoreCase("T_batch_is_replace")) {
                            isReplace = "Y".equalsIgnoreCase(entity.getTdata());
                        } else if (entity.getTid().equalsIgnoreCase("T_batch_mapWholeData_back")) {
                            lstBatchData = CreateCell.convStringToListList(entity.getTdata());
                        }
                    }
                    TraceUtility.traceData(TraceType.verbose, TAG, "start_date = " + start_date);
                    TraceUtility.traceData(TraceType.verbose, TAG, "end_date = " + end_date);
                    TraceUtility.traceData(TraceType.verbose, TAG, "isReplace = " + isReplace);
                    TraceUtility.traceData(TraceType.verbose, TAG, "lstBatchData = " + CreateCell.convListListToString(lstBatchData));
                    // The template's columns start on the Sunday of apiStartDate's week, while the
                    // grid's cells are numbered from apiStartDate. The day distance between those
                    // two dates is therefore used as a column offset, and a negative distance has
                    // 7 added.
                    String chk_start_date = apiStartDate;
                    Calendar calendar = DateTimeUtility.parseCalendar(chk_start_date, "yyyy-MM-dd");
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    String batch_start_date = DateTimeUtility.formatCalendar(calendar, "yyyy-MM-dd");
                    // 計算天數
                    int iOffsetDays = DateTimeUtility.getDateDiff(batch_start_date, chk_start_date, "yyyy-MM-dd", DateType.days);
                    if (iOffsetDays < 0)
                        iOffsetDays += 7;
                    TraceUtility.traceData(TraceType.verbose, TAG, "iOffsetDays = " + iOffsetDays);
                    TraceUtility.traceData(TraceType.verbose, TAG, "batch_start_date = " + batch_start_date);
                    TraceUtility.traceData(TraceType.verbose, TAG, "chk_start_date = " + chk_start_date);

                    for (Map<Date, CreateCell> map : shiftViewModel.getUserCellMap().values()) {
                        for (CreateCell cell : map.values()) { //week column
                            // Only cells dated from start_date to end_date, both inclusive, are
                            // filled.
                            if (cell.getDate().equals(start_date) || cell.getDate().after(start_date)) {
                                if (cell.getDate().equals(end_date) || cell.getDate().before(end_date)) {
                                    TraceUtility.traceData(TraceType.verbose, TAG, "mId = " + cell.getCellId());
                                    // The part of the cell id before the first hyphen is the
                                    // column number; applyRemoveType reads the part after it as
                                    // the user sn.
                                    String mId = cell.getCellId().split("-", -1)[0];
                                    if (CheckClockUtil.isNumeric(mId)) {
                                        // The column plus the offset is wrapped into one week.
                                        // Example: column 5 with offset 3 gives 8, which becomes
                                        // 1, so that cell takes template column 1. Every user
                                        // takes the template from row 0, the first row of the
                                        // batch screen.
                                        int iCellIndex = Integer.parseInt(mId) + iOffsetDays;
                                        if (iCellIndex > 6) {
                                            iCellIndex -= 7;
                                        }
                                        CreateCell batch_cell = lstBatchData.get(0).get(iCellIndex);
                                        if (batch_cell != null && batch_cell.getList() != null) {
                                            List<ItemGetAtdPreSchDetail> list_daily_shift = cell.getList();
                                            // A cell with no list or an empty list is always
                                            // filled. A cell that holds entries is filled only
                                            // when replace is on and none of its entries has
                                            // status Y or N, and then its entries are cleared
                                            // first. Without replace, cells that already hold
                                            // entries are left unchanged.
                                            boolean isAdd = false;
                                            if (list_daily_shift == null) {
                                                list_daily_shift = new ArrayList<ItemGetAtdPreSchDetail>();
                                                isAdd = true;
                                            } else if (list_daily_shift.size() == 0) {
                                                isAdd = true;
                                            } else if (isReplace) {
                                                isAdd = true;
                                                for (ItemGetAtdPreSchDetail shift : list_daily_shift) {
                                                    if ("Y".equalsIgnoreCase(shift.getStatus()) || "N".equalsIgnoreCase(shift.getStatus())) {
                                                        isAdd = false;
                                                        break;
                                                    }
                                                }
                                                if (isAdd) list_daily_shift.clear();
                                            }
                                            if (isAdd) {
                                                // The template entries are copied through a string
                                                // round trip so that each filled cell gets its own
                                                // objects.
                                                List<ItemGetAtdPreSchDetail> list_batch_shift = ItemGetAtdPreSchDetail.convStringToList(ItemGetAtdPreSchDetail.convListToString(batch_cell.getList()));
                                                String work_date = DateTimeUtility.formatDate(cell.getDate(), "yyyy-MM-dd");
                                                for (ItemGetAtdPreSchDetail detail : list_batch_shift) {
                                                    detail.setWorkDate(work_date);
                                                    // Each time keeps only its HH:mm part after the
                                                    // space and takes the cell's date. An off time
                                                    // earlier than the in time moves to the next day: in
                                                    // at 22:00 and off at 06:00 give an off time on the
                                                    // day after the work date.
                                                    String hhmm = detail.getWorkinTime().split(" ", -1)[1];
                                                    detail.setWorkinTime(work_date + " " + hhmm);
                                                    hhmm = detail.getWorkoffTime().split(" ", -1)[1];
                                                    detail.setWorkoffTime(work_date + " " + hhmm);
                                                    Calendar calFrom = DateTimeUtility.parseCalendar(detail.getWorkinTime(), "yyyy-MM-dd HH:mm");
                                                    Calendar calTo = DateTimeUtility.parseCalendar(detail.getWorkoffTime(), "yyyy-MM-dd HH:mm");
                                                    if (calTo.before(calFrom))
                                                        calTo.add(Calendar.DATE, 1);
                                                    detail.setWorkoffTime(DateTimeUtility.formatCalendar(calTo, "yyyy-MM-dd HH:mm"));
                                                }
                                                list_daily_shift.addAll(list_batch_shift);
                                                // Marks the cell so that sendApproveFinalObserver
                                                // includes it in the next submit.
                                                cell.setIsModify(true);
                                            }
                                        }
                                    } else {
                                        if (!cell.getDate().equals(end_date) && !cell.getDate().before(end_date)) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tttt 3-4");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tttt 4");
                            shiftViewModel.setWeekModeRefresh(-1);
                            shiftViewModel.refreshWorkHours(-1);
                            closeLoading();
                        }
                    });
                }
            }.start();
        }
    };
    /**
     * Used in swap mode. The swap is refused with a toast when the cell is empty or holds any
     * entry whose status is neither N nor P. A missing cell only gives a trace toast, and
     * switchClass then does nothing for it.
     */
    private void trySwitchClass(boolean isSwitchButton) {
        if (shiftViewModel.isSwitchEnabled()) {
            String tempStrMsg = "";
            CreateCell currentCell = shiftViewModel.getCurrentCell();
            if (currentCell != null) {
                TraceUtility.traceData(TraceType.verbose, TAG, "mId = " + currentCell.getCellId());
                List<ItemGetAtdPreSchDetail> currentCellDetailList = currentCell.getList();
                if (currentCellDetailList.size() > 0) {
                    for (ItemGetAtdPreSchDetail detail : currentCellDetailList) {
                        if (!"N".equalsIgnoreCase(detail.getStatus()) && !"P".equalsIgnoreCase(detail.getStatus())) {
                            tempStrMsg = getString(R.string.toast_exist_shift_cannot_adjust);
                            break;
                        }
                    }
                } else {
                    tempStrMsg = getString(R.string.exchange_classes_not_found);
                }
            } else {
                TraceUtility.traceShowToast(context, "Empty cell!");
            }
            if (!isEmptyString(tempStrMsg)) {
                showToast(tempStrMsg);
                return;
            }
            switchClass(isSwitchButton);
        }
    }
    /**
     * Replaces the cell's entries with the entry that follows the current one in
     * bottomViewModel.getCombinedShifts, matched by classSn or holidayTypeSn and wrapping after
     * the last entry. The current entry is the cell's first entry when the swap button was used,
     * and the selected entry otherwise. The new entry is built as a fresh wishItem and checked
     * against the neighbouring days. On success it becomes the cell's only entry and the cell is
     * flagged as modified.
     */
    private void switchClass(boolean isSwitchButton) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "customSwitchClass(isSwitchBotton):customSwitchClass(" + isSwitchButton + ")");
        CreateCell currentCell = shiftViewModel.getCurrentCell();
        if (currentCell != null) {
            List<ItemGetAtdPreSchDetail> currentCellDetailList = currentCell.getList();
            if (currentCellDetailList != null && currentCellDetailList.size() > 0) {
                List<ItemGetAtdPreSchDetail> combinedShifts = this.bottomViewModel.getCombinedShifts();
                // A swap needs at least two combined entries to change anything.
                if (combinedShifts.size() < 2) {
                    showToast(getString(R.string.exchange_class_map_not_found));
                    return;
                } else {
                    ItemGetAtdPreSchDetail nextDetail = null;
                    for (int i = 0; i < combinedShifts.size(); i++) {
                        ItemGetAtdPreSchDetail currentDetail = combinedShifts.get(i);
                        ItemGetAtdPreSchDetail eachShiftDetail = isSwitchButton ? currentCellDetailList.get(0) : shiftViewModel.getEachShiftLiveData().getValue();
                        boolean classSnMatch = (currentDetail != null && eachShiftDetail != null && currentDetail.getClassSn() != null && eachShiftDetail.getClassSn() != null && currentDetail.getClassSn().intValue() == eachShiftDetail.getClassSn().intValue());
                        boolean holidayTypeSnMatch = (currentDetail != null && eachShiftDetail != null && currentDetail.getHolidayTypeSn() != null && eachShiftDetail.getHolidayTypeSn() != null && currentDetail.getHolidayTypeSn().intValue() == eachShiftDetail.getHolidayTypeSn().intValue());
                        if (classSnMatch || holidayTypeSnMatch) {
                            // Example: with combined entries [A, B, C] and the current entry
                            // matching C at i = 2, nextIndex wraps to 0 and A is chosen. When
                            // nothing matches, the cell is not changed.
                            int nextIndex = (i + 1 == combinedShifts.size()) ? 0 : i + 1;
                            nextDetail = combinedShifts.get(nextIndex);
                            break;
                        }
                    }
                    if (nextDetail != null) {
                        // wishItem is created here, so prepareWishItem skips copying the selected
                        // entry and builds the target from nextDetail alone.
                        this.wishItem = new ItemGetAtdPreSchDetail();//每次按下換班前都要初始化一個願望item保存目標換班狀態用來更新
                        prepareWishItem(nextDetail, ShiftCreateShiftAdapter.BottomShiftType.valueOf(nextDetail.getShiftType()));
                        // A refusal has already been shown by checkWorkShiftConflicts, and the
                        // cell keeps its entries.
                        ShiftCheckResult shiftCheckResult = checkWorkShiftConflicts(currentCellDetailList, nextDetail);
                        if (shiftCheckResult.isUpdate) {
                            currentCellDetailList.clear(); // 清空所有
                            currentCellDetailList.add(wishItem);
                            shiftViewModel.updateCellData(currentCellDetailList);
                            currentCell.setIsModify(true);
                            // The grid row is refreshed only when the view model reports a
                            // selected row other than -1.
                            if (shiftViewModel.getSelectedRowLiveData() != null && shiftViewModel.getSelectedRowLiveData().getValue() != null) {
                                int iSelectedRow = shiftViewModel.getSelectedRowLiveData().getValue();
                                if (iSelectedRow != -1) {
                                    shiftViewModel.setWeekModeRefresh(iSelectedRow); // 設置 WeekMode 刷新
                                    wishItem.setIsEdit(true);
                                }
                            }
                        } else return;
                    }
                }
            }
        }

    }
    /**
     * A status of 0 is treated as success: edit mode ends and the schedule is reloaded from the
     * server. Other statuses, and the null value set by loadPreScheduleDetail, change nothing
     * here.
     */
    final Observer<InfoUpdAtdPreScheduleDetailResponse> infoUpdDataResponseObserver = new Observer<InfoUpdAtdPreScheduleDetailResponse>() {
        @Override
        public void onChanged(InfoUpdAtdPreScheduleDetailResponse response) {
            TraceUtility.traceData(TraceType.verbose, TAG, "infoUpdDataResponseObserver.onChanged");
            if (response != null && response.getStatus().equalsIgnoreCase("0")) {
                showToast(getString(R.string.update_success)); //更新成功
                shiftViewModel.setModify(false);
                loadPreScheduleDetail(); //更新完要重整
            }
        }
    };
    // 送出前判斷前後日班別有無交集
    final Observer<Boolean> sendApproveNoIntersectObserver = new Observer<Boolean>() {
        // First stage of submit. On a worker thread, every entry of every cell is checked with
        // checkAddShift against the same user's entries on the day before and the day after.
        // Refusals are collected by their startDate, and messages for the same date are joined
        // with 、. If any refusals are found, they are sorted by date and shown in one alert on the
        // UI thread. If none are found, ResponseLiveData is posted, which starts
        // sendApproveFinalObserver.
        @Override
        public void onChanged(Boolean aBoolean) {
            TraceUtility.traceData(TraceType.verbose, TAG, "isSendApproveNoIntersectShiftsObserver.onChanged");
            showLoading(context, LoadingMessage.msgProcessWaiting, false, null);
            new Thread() {
                public void run() {
                    final Map<Date, ShiftCheckResult> resultMap = new LinkedHashMap<>();
                    for (Map.Entry<Integer, Map<Date, CreateCell>> mapEntry : shiftViewModel.getUserCellMap().entrySet()) {
                        Map<Date, CreateCell> tmpMap = mapEntry.getValue();
                        for (CreateCell cell : tmpMap.values()) {
                            Calendar cal = DateTimeUtility.toCalendar(cell.getDate());
                            Calendar cal_lastday = (Calendar) cal.clone();
                            cal_lastday.add(Calendar.DATE, -1);
                            Calendar cal_nextday = (Calendar) cal.clone();
                            cal_nextday.add(Calendar.DATE, 1);
                            for (ItemGetAtdPreSchDetail entity : cell.getList()) {
                                ShiftCheckResult valueResult_lastday = null, valueResult_nextday = null;
                                // Neighbour cells are looked up by Date key. The keys are built
                                // from the cell's own date plus or minus one day, so they keep the
                                // same time of day as the map's keys. A missing neighbour is
                                // skipped.
                                List<ItemGetAtdPreSchDetail> list = tmpMap.get(cal_lastday.getTime()) != null ? tmpMap.get(cal_lastday.getTime()).getList() : null;
                                if (list != null && list.size() > 0) {
                                    valueResult_lastday = ShiftCheckHelper.checkAddShift(context, entity, null, list,false, false); //檢查班別無交集
                                }
                                if (valueResult_lastday != null && !valueResult_lastday.isUpdate) {
                                    if (resultMap.containsKey(valueResult_lastday.startDate)) {
                                        ShiftCheckResult shiftCheckResult = resultMap.get(valueResult_lastday.startDate);
                                        valueResult_lastday.message = shiftCheckResult.message + "、" + valueResult_lastday.message;
                                    }
                                    resultMap.put(valueResult_lastday.startDate, valueResult_lastday);
                                }
                                list = tmpMap.get(cal_nextday.getTime()) != null ? tmpMap.get(cal_nextday.getTime()).getList() : null;
                                if (list != null && list.size() > 0) {
                                    valueResult_nextday = ShiftCheckHelper.checkAddShift(context, entity, null, list,false, false);
                                }
                                if (valueResult_nextday != null && !valueResult_nextday.isUpdate) {
                                    if (resultMap.containsKey(valueResult_nextday.startDate)) {
                                        ShiftCheckResult shiftCheckResult = resultMap.get(valueResult_nextday.startDate);
                                        valueResult_nextday.message = shiftCheckResult.message + "、" + valueResult_nextday.message;
                                    }
                                    resultMap.put(valueResult_nextday.startDate, valueResult_nextday);
                                }
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                            if (resultMap.size() > 0) {
                                List<ShiftCheckResult> tempList = new ArrayList<>(resultMap.values());
                                Collections.sort(tempList, new Comparator<ShiftCheckResult>() {//排序日期
                                    @Override
                                    public int compare(ShiftCheckResult t0, ShiftCheckResult t1) {
                                        return t0.startDate.compareTo(t1.startDate);
                                    }
                                });
                                StringBuilder message = new StringBuilder();
                                for (ShiftCheckResult entity : tempList) {
                                    message.append(context.getString(R.string.attend_schedule_date)).append(DateTimeUtility.formatDate(entity.startDate, "yyyy-MM-dd")).append("\n");
                                    message.append(context.getString(R.string.work_shift_with_colon)).append(entity.message).append("\n");
                                    // A blank line separates the blocks, but none follows the last
                                    // one.
                                    if (tempList.lastIndexOf(entity) != tempList.size() - 1) {
                                        message.append("\n"); // 除了最後一個項目，每個項目之間加入一個空行
                                    }
                                }
                                String remindMsg = getString(R.string.remind_send_shift_intersect_cannot_add) + "\n\n" + message;
                                alertHelper.showMessage(getString(R.string.dlg_ErrorTitle),
                                        remindMsg,
                                        false, AlertDialogHelper.MessageType.alert);
                                TraceUtility.traceData(TraceType.verbose, TAG, "remindMsg = " + remindMsg);
                            }
                        }
                    });
                    // postValue is used because this code runs on the worker thread.
                    if (resultMap.size() == 0) {
                        shiftViewModel.getResponseLiveData().postValue(true);
                    }
                }
            }.start();
        }
    };
    // 組出更新資料並送出
    final Observer<Boolean> sendApproveFinalObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSendApproveFinalObserver.onChanged");
            new Thread() {
                public void run() {
                    if (aBoolean) {
                        InfoGetAtdPreScheduleDetail entity = shiftViewModel.getScheduleDetailLiveData().getValue();
                        ItemSendUpdAtdPreScheduleDetail item = new ItemSendUpdAtdPreScheduleDetail();
                        if (entity != null) {
                            item.setGroupSn(String.valueOf(entity.getGroupSn()));
                            item.setGroupName(entity.getGroupName());
                            item.setScheduleSn(String.valueOf(entity.getScheduleSn()));
                            item.setScheduleDateSt(entity.getScheduleDateSt());
                            item.setScheduleDateEnd(entity.getScheduleDateEnd());
                            item.setChkScheduleDateSt(entity.getChkScheduleDateSt());
                            item.setChkScheduleDateEnd(entity.getChkScheduleDateEnd());
                            item.setStatus(entity.getAtdStatus());
                        }
                        List<ItemSubSendUpdAtdPreScheduleDetail> list = new ArrayList<>();
                        List<String> listEditWorkDate = new ArrayList<>();
                        for (Map.Entry<Integer, Map<Date, CreateCell>> mapEntry : shiftViewModel.getUserCellMap().entrySet()) {
                            Map<Date, CreateCell> tmpMap = mapEntry.getValue();
                            for (CreateCell cell : tmpMap.values()) {
                                if (cell.getIsModify()) {
                                    String strDate = DateTimeUtility.formatDate(cell.getDate(), "yyyy-MM-dd");
                                    listEditWorkDate.add(strDate);
                                    for (ItemGetAtdPreSchDetail preSchDetail : cell.getList()) {
                                        ItemSubSendUpdAtdPreScheduleDetail subItem = new ItemSubSendUpdAtdPreScheduleDetail();
                                        // Entries created in this screen may lack a user sn, so
                                        // the cell's user is used instead.
                                        if (preSchDetail.getUserSn() == null) {
                                            subItem.setUserSn(cell.getItemUser().getUserSn());
                                        } else {
                                            subItem.setUserSn(preSchDetail.getUserSn());
                                        }
                                        subItem.setWorkDate(preSchDetail.getWorkDate());
                                        subItem.setIsOffday(preSchDetail.getIsOffday());
                                        subItem.setHolidayTypeSn(preSchDetail.getHolidayTypeSn());
                                        subItem.setClassSn(preSchDetail.getClassSn());
                                        // Off-day entries are sent with empty in and off times.
                                        if (!preSchDetail.getIsOffday().equalsIgnoreCase("Y")) {
                                            subItem.setWorkinTime(preSchDetail.getWorkinTime());
                                            subItem.setWorkoffTime(preSchDetail.getWorkoffTime());
                                        } else {
                                            subItem.setWorkinTime("");
                                            subItem.setWorkoffTime("");
                                        }
                                        subItem.setWorktimeMinutes(preSchDetail.getWorktimeMinutes());
                                        subItem.setLocSn(preSchDetail.getLocSn());
                                        subItem.setStatus(preSchDetail.getStatus());
                                        list.add(subItem);
                                    }
                                }
                            }
                        }
                        item.setDetail(list);
                        item.setEditWorkDate(listEditWorkDate);
                        updateDetailData = ItemSendUpdAtdPreScheduleDetail.convItemToString(item);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sInfoSendUpdAtdPreScheduleDetail = " + updateDetailData);
                        sendUpdateRequest(updateDetailData);
                    }
                }
            }.start();
        }
    };



    /*####################################################################################################################################################
     * 排班小功能
     */
    private boolean checkReplaceLocation(boolean isSave) {
        boolean isUpdate = false;
        if (shiftViewModel.getEachShiftLiveData().getValue() != null) {
            ItemGetAtdPreSchDetail preDetail = shiftViewModel.getEachShiftLiveData().getValue();
            if (wishItem.getShiftEditType() != null && ItemZallaVo.ShiftEditType.replace_location == ItemZallaVo.ShiftEditType.valueOf(wishItem.getShiftEditType())) {
                // 選擇地點，與舊地點不同
                if (isSave) {
                    preDetail.setLocSn(wishItem.getLocSn());
                    preDetail.setLocName(wishItem.getLocName());
                    wishItem = preDetail;
                }
                isUpdate = true;
            }
        }
        return isUpdate;
    }
    /**
     * Checks wishItem against the cell's own entries, leaving out aEntity when an existing entry
     * is being replaced, and shows the result. If that passes and the first user's row exists, it
     * checks the previous day's entries and, if the change is still allowed, the next day's,
     * showing each result. The returned result is the last check made, so its isUpdate is the
     * final decision.
     */
    private ShiftCheckResult checkShiftWithNeighbors(List<ItemGetAtdPreSchDetail> entityList, ItemGetAtdPreSchDetail aEntity) {
        ShiftCheckResult result = null;

        if (aEntity == null) {// aEntity == null 表示沒有要排除的原班別
            result = ShiftCheckHelper.checkAddShift(context, wishItem, null, entityList,false, true);
        } else {
            result = ShiftCheckHelper.checkAddShift(context, wishItem, aEntity, entityList, true, true);
        }
        showCheckResult(result);
        boolean isUpdate = result.isUpdate;

        Integer empUserSn = shiftViewModel.getFirstUser().getUserSn();
        if (isUpdate && shiftViewModel.getUserCellMap() != null && shiftViewModel.getUserCellMap().containsKey(empUserSn) && shiftViewModel.getUserCellMap().get(empUserSn) != null) {
            Map<Date, CreateCell> dateCellMap = shiftViewModel.getUserCellMap().get(empUserSn); // 取出員工的 CreateCell Map
            Calendar cal = DateTimeUtility.parseCalendar(wishItem.getWorkDate(), "yyyy-MM-dd");
            Calendar cal_lastday = (Calendar) cal.clone();
            cal_lastday.add(Calendar.DATE, -1);

            List<ItemGetAtdPreSchDetail> preScheduleDetailList = dateCellMap != null && dateCellMap.get(cal_lastday.getTime()) != null ? dateCellMap.get(cal_lastday.getTime()).getList() : null;
            if (preScheduleDetailList != null && preScheduleDetailList.size() > 0) {
                result = ShiftCheckHelper.checkAddShift(context, wishItem, null, preScheduleDetailList,false, true);
                showCheckResult(result); //讓他提示
                isUpdate = result.isUpdate;
            }
            if (isUpdate) {
                Calendar cal_nextday = (Calendar) cal.clone();
                cal_nextday.add(Calendar.DATE, 1);

                preScheduleDetailList = dateCellMap != null && dateCellMap.get(cal_nextday.getTime()) != null ? dateCellMap.get(cal_nextday.getTime()).getList() : null;
                if (preScheduleDetailList != null && preScheduleDetailList.size() > 0) {
                    result = ShiftCheckHelper.checkAddShift(context, wishItem, null, preScheduleDetailList,false, true);
                    showCheckResult(result);
                }

            }
        }

        return result;
    }
    /**
     * Neighbour check used by swap mode. The default result allows the change with an empty
     * message, so targets that are not work classes pass without a check. For a work class, the
     * previous and next days in the first user's row are checked with checkAddShiftCopy, skipping
     * a day whose only entry is an off day. The next day is checked only when the previous day
     * allowed the change, and a null result from the previous day counts as allowed.
     */
    private ShiftCheckResult checkWorkShiftConflicts(List<ItemGetAtdPreSchDetail> entityList, ItemGetAtdPreSchDetail aEntity) {
        ShiftCheckResult result = new ShiftCheckResult();
        result.message = "";
        result.startDate = DateTimeUtility.parseDate(wishItem.getWorkDate(), "yyyy-MM-dd");
        result.remindType = ShiftCheckResult.RemindType.alert.getCode();
        result.isUpdate = true;
        Integer empUserSn = shiftViewModel.getFirstUser().getUserSn();
        if (wishItem.getShiftType().equals(ShiftAdapter.BottomShiftType.work_shift.name()) && shiftViewModel.getUserCellMap() != null && shiftViewModel.getUserCellMap().containsKey(empUserSn) && shiftViewModel.getUserCellMap().get(empUserSn) != null) {
            Map<Date, CreateCell> dateCellMap = shiftViewModel.getUserCellMap().get(empUserSn);
            Calendar cal = DateTimeUtility.parseCalendar(wishItem.getWorkDate(), "yyyy-MM-dd");
            Calendar cal_lastday = (Calendar) cal.clone();
            cal_lastday.add(Calendar.DATE, -1);
            List<ItemGetAtdPreSchDetail> preScheduleDetailList = dateCellMap != null && dateCellMap.get(cal_lastday.getTime()) != null ? dateCellMap.get(cal_lastday.getTime()).getList() : null;
            boolean isUpdate = true;
            if (preScheduleDetailList != null && preScheduleDetailList.size() > 0 && !(preScheduleDetailList.size() == 1 && preScheduleDetailList.get(0).getIsOffday().equals("Y"))) {
                result = ShiftCheckHelper.checkAddShiftCopy(context, wishItem, null, preScheduleDetailList, false, true);
                showCheckResult(result); // 顯示結果
                isUpdate = result != null ? result.isUpdate : true;
            }
            if (isUpdate) {
                Calendar cal_nextday = (Calendar) cal.clone();
                cal_nextday.add(Calendar.DATE, 1);
                preScheduleDetailList = dateCellMap != null && dateCellMap.get(cal_nextday.getTime()) != null ? dateCellMap.get(cal_nextday.getTime()).getList() : null;
                if (preScheduleDetailList != null && preScheduleDetailList.size() > 0 && !(preScheduleDetailList.size() == 1 && preScheduleDetailList.get(0).getIsOffday().equals("Y"))) {
                    result = ShiftCheckHelper.checkAddShiftCopy(context, wishItem, null, preScheduleDetailList, false, true);
                    if (result != null) {
                        showCheckResult(result); // 顯示結果
                    }
                }
            }
        }
        return result;
    }
    private void saveEditedShift(ItemGetAtdPreSchDetail saveItemZallaVo) {
        // && binds tighter than ||, so the save is refused when wishItem is null, or when its
        // classSn and its holidayTypeSn are both null or 0. A wishItem with classSn 0 and
        // holidayTypeSn 4 passes.
        if(wishItem == null || (wishItem.getClassSn() == null || wishItem.getClassSn() == 0) && (wishItem.getHolidayTypeSn() == null || wishItem.getHolidayTypeSn() == 0)){
            showToast(context.getResources().getString(R.string.pls_select_holiday_or_class));
            return;
        }
        CreateCell cell = shiftViewModel.getCurrentCell();
        ItemZallaVo.ShiftEditType shiftEditType = ItemZallaVo.ShiftEditType.valueOf(wishItem.getShiftEditType());
        boolean isUpdate = false;
        if (cell != null) {
            // Remove types go through applyRemoveType. When it applies, the selected entry is
            // cleared and the panel is hidden.
            if (shiftEditType == ItemZallaVo.ShiftEditType.remove_class || shiftEditType == ItemZallaVo.ShiftEditType.remove_location) {
                isUpdate = applyRemoveType(shiftEditType);
                if (isUpdate) {
                    shiftViewModel.setEachShift(null);
                    setShiftPanelVisible(false); // 設置班表面板為不可見
                }
            } else {
                if (shiftViewModel.getCellItems() != null && shiftViewModel.getCellItems().size() > 0 && wishItem != null) {
                    List<ItemGetAtdPreSchDetail> list = cell.getList();
                    if (list == null)
                        list = new ArrayList<ItemGetAtdPreSchDetail>();
                    // Adding to a cell. A cell holds fewer than 8 entries, so with 8 already
                    // present only a toast is shown. A holiday replaces the whole list after
                    // checkHolidayAdjust passes. A work class is checked against the cell and its
                    // neighbours, and a lone off-day entry is removed before the class is added.
                    if (shiftViewModel.getEachShiftLiveData().getValue() == null) { //新增到空格子
                        if (list.size() < 8) {
                            ShiftCheckResult result;
                            if (wishItem.getIsOffday().equalsIgnoreCase("Y")) { //新增假日
                                result = ShiftCheckHelper.checkHolidayAdjust(context, saveItemZallaVo, wishItem, null, list);
                                showCheckResult(result);
                                isUpdate = result.isUpdate;
                                if (isUpdate) {
                                    list.clear(); // 清空所有假日
                                    list.add(wishItem);
                                    shiftViewModel.updateCellData(list);
                                    // performClick reuses the close button's listener, which hides
                                    // the panel and resets panelState to none.
                                    shiftPanelCloseButton.performClick();
                                }
                            } else {
                                //新增班別
                                isUpdate = checkShiftWithNeighbors(list, null).isUpdate;
                                if (isUpdate) {
                                    if (list.size() == 1 && list.get(0).getIsOffday().equalsIgnoreCase("Y"))
                                        list.clear(); // 新增班別時將休假移除
                                    list.add(wishItem);
                                    shiftViewModel.updateCellData(list);
                                    shiftPanelCloseButton.performClick();
                                }
                            }
                        } else {
                            showToast(context.getResources().getString(R.string.over_eight_remind)); // 超過8筆提示
                        }
                    } else { //新增到非空格子
                        ItemGetAtdPreSchDetail itemZallaVo = shiftViewModel.getEachShiftLiveData().getValue();
                        if (wishItem.getIsOffday().equalsIgnoreCase("Y")) { //新增休假替換原本班別
                            ShiftCheckResult checkResult = ShiftCheckHelper.checkHolidayAdjust(context, saveItemZallaVo, wishItem, shiftViewModel.getEachShiftLiveData().getValue(), list);
                            showCheckResult(checkResult);
                            isUpdate = checkResult.isUpdate;
                            if (isUpdate) {
                                list.clear(); // 清空所有假日
                                list.add(wishItem);
                                shiftViewModel.updateCellData(list);
                                shiftPanelCloseButton.performClick();
                            }
                        } else {
                            if (checkReplaceLocation(false)) { //只更換地點
                                checkReplaceLocation(true);
                                isUpdate = true;
                            } else {
                                isUpdate = checkShiftWithNeighbors(list, itemZallaVo).isUpdate;
                            }
                            if (isUpdate) { // 替換相應的班別
                                list.remove(itemZallaVo);
                                list.add(wishItem);
                                shiftViewModel.updateCellData(list);
                                shiftPanelCloseButton.performClick();
                            }
                        }
                    }
                }
            }
            // Any applied change flags the cell as modified and refreshes the selected grid row.
            // isEdit is set only for add and replace types. wishItem and the chip highlights are
            // then cleared, so the next save needs a new choice.
            if (isUpdate) {
                cell.setIsModify(true); // 標記為已修改
                if (shiftViewModel.getSelectedRowLiveData() != null && shiftViewModel.getSelectedRowLiveData().getValue() != null) {
                    int iSelectedRow = shiftViewModel.getSelectedRowLiveData().getValue();
                    if (iSelectedRow != -1) {
                        shiftViewModel.setWeekModeRefresh(iSelectedRow); // 設置 WeekMode 刷新
                        if (shiftEditType != ItemZallaVo.ShiftEditType.remove_class && shiftEditType != ItemZallaVo.ShiftEditType.remove_location) {
                            wishItem.setIsEdit(true);
                        }
                    }
                }
                resetWishItem(saveItemZallaVo);
            }
        }
    }

    /*####################################################################################################################################################
     * 排班工具
     */
    private void refreshShiftPanel() {
        if (shiftViewModel.getModifyLiveData() != null && shiftViewModel.getModifyLiveData().getValue() != null && shiftViewModel.getModifyLiveData().getValue()) {
            bottomViewModel.publishResult(bottomViewModel.getResultData());
        } else {
            bottomViewModel.publishResult(null);
        }
    }
    /**
     * Builds the panel's info text from the date, a line break, the class line from
     * ShiftCheckHelper.formatShiftRange and the location line; the location value is left blank
     * when the entry has no location name. Normal mode shows the raw work date, and batch mode
     * formats it with formatDisplayDate.
     */
    private String buildShiftInfoText(ItemGetAtdPreSchDetail item) {
        StringBuilder info = new StringBuilder();

        // 處理顯示必要字段
        if (AppUtility.isEmptyString(activityTitle)) {
            if (item.getWorkDate() != null) {
                info.append(item.getWorkDate()).append(" "); // 加空格分隔日期
            }
        } else {
            if (item.getWorkDate() != null) {
                info.append(DateTimeUtility.formatDisplayDate(item.getWorkDate())).append(" ");
            }
        }
        info.append("\n");
        String punct_colon = getString(R.string.punct_colon) + " ";
        // 班別
        info.append(getString(R.string.work_shift)).append(punct_colon).append(ShiftCheckHelper.formatShiftRange(context, item));
        info.append("\n");
        // 地點
        info.append(getString(R.string.location_shift)).append(punct_colon);
        if (item.getLocName() != null && !item.getLocName().isEmpty()) {
            info.append(item.getLocName());
        }
        // 返回顯示文字
        return info.toString();
    }
    /**
     * Confirms leaving edit mode while changes are unsent. The yes button sits in the negative
     * slot and the no button in the neutral slot. Yes ends edit mode and reloads the schedule from
     * the server, which discards the local edits. The dialog cannot be dismissed by tapping
     * outside it.
     */
    private void showExitEditDialog() {
        String message = getString(R.string.exit_edit_mode_confirm);
        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.dlg_WarnTitle))
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用戶選擇不離開，只關閉對話框
                    }
                })
                .setNegativeButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shiftViewModel.setModify(false); // 設置為非編輯模式
                        loadPreScheduleDetail(); // 重新載入預排班資料
                    }
                })
                .setCancelable(false) // 防止點背景關閉
                .show(); // 顯示對話框
    }
    /**
     * Needs all three adapters, which exist only after the first bottom-sheet result.
     */
    private void clearAllAdapterSelections() {
        workShiftAdapter.clearSelection();
        locationShiftAdapter.clearSelection();
        holidayShiftAdapter.clearSelection();
    }
    /**
     * An empty message shows nothing; otherwise the result's remindType chooses between a toast
     * and a warning dialog.
     */
    private void showCheckResult(ShiftCheckResult result) {
        if (!isEmptyString(result.message)) {
            if (ShiftCheckResult.RemindType.valueOf(result.remindType) == ShiftCheckResult.RemindType.toast) {
                showToast(result.message);
            } else {
                alertHelper.showMessage(getString(R.string.dlg_WarnTitle), result.message, false, AlertDialogHelper.MessageType.alert);
            }
        }
    }
    /**
     * Updates wishItem from the chosen chip, then adjusts the highlights. A real chip is
     * highlighted at selectPosition in its own adapter; the remove placeholders are never
     * highlighted. Choosing a work class or a location unselects any holiday chip, and choosing
     * remove_class also unselects the location chip. Choosing a holiday unselects both the work
     * and the location chips, which matches prepareWishItem zeroing class and location for a
     * holiday.
     */
    private void selectShiftItem(ItemGetAtdPreSchDetail item, int selectPosition) {
        ShiftCreateShiftAdapter.BottomShiftType type = ShiftCreateShiftAdapter.BottomShiftType.valueOf(item.getShiftType());
        ItemZallaVo.ShiftEditType editType = ItemZallaVo.ShiftEditType.valueOf(item.getShiftEditType());
        boolean isClass = prepareWishItem(item, type);
        if (isClass && editType != ItemZallaVo.ShiftEditType.remove_class && editType != ItemZallaVo.ShiftEditType.remove_location) {
            item.setIsSelected(true);
            if (type == ShiftCreateShiftAdapter.BottomShiftType.work_shift) {
                workShiftAdapter.selectedPosition = selectPosition;
                workShiftAdapter.notifyDataSetChanged();
            } else if (type == ShiftCreateShiftAdapter.BottomShiftType.location_shift) {
                locationShiftAdapter.selectedPosition = selectPosition;
                locationShiftAdapter.notifyDataSetChanged();
            } else {
                holidayShiftAdapter.selectedPosition = selectPosition;
                holidayShiftAdapter.notifyDataSetChanged();
            }
        }
        if (type == ShiftCreateShiftAdapter.BottomShiftType.work_shift || type == ShiftCreateShiftAdapter.BottomShiftType.location_shift) {
            if (holidayShiftAdapter.selectedPosition != -1) {
                holidayShiftAdapter.getItem(holidayShiftAdapter.selectedPosition).setIsSelected(false);
                holidayShiftAdapter.notifyDataSetChanged();
            }
            if (locationShiftAdapter.selectedPosition != -1 && editType == ItemZallaVo.ShiftEditType.remove_class) {
                locationShiftAdapter.getItem(locationShiftAdapter.selectedPosition).setIsSelected(false);
                locationShiftAdapter.notifyDataSetChanged();
            }

        } else {
            if (workShiftAdapter.selectedPosition != -1) {
                workShiftAdapter.getItem(workShiftAdapter.selectedPosition).setIsSelected(false);
                workShiftAdapter.notifyDataSetChanged();
            }
            if (locationShiftAdapter.selectedPosition != -1) {
                locationShiftAdapter.getItem(locationShiftAdapter.selectedPosition).setIsSelected(false);
                locationShiftAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Drops the pending choice and every chip highlight.
     */
    private void resetWishItem(ItemGetAtdPreSchDetail currentItem) {
        this.wishItem = null;
        clearAllAdapterSelections();
    }
    /**
     * 設定屬於我的 wishItemZallaVo
     */
    private boolean prepareWishItem(ItemGetAtdPreSchDetail newSelectedDetail, ShiftCreateShiftAdapter.BottomShiftType type) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setWishItemZallaVo");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setWishItemZallaVo.type=" + type);
        ItemGetAtdPreSchDetail currentItem = shiftViewModel.getEachShiftLiveData().getValue();
        if (wishItem == null) {
            wishItem = new ItemGetAtdPreSchDetail();
            if (currentItem != null) {
                wishItem.setWorkDate(currentItem.getWorkDate()); // 設置 WorkDate
                wishItem.setIsOffday(currentItem.getIsOffday()); // 設置 IsOffday
                wishItem.setHolidayTypeSn(currentItem.getHolidayTypeSn()); // 設置 HolidayTypeSn
                wishItem.setClassSn(currentItem.getClassSn()); // 設置 ClassSn
                wishItem.setLocSn(currentItem.getLocSn()); // 設置 LocSn
                wishItem.setWorkinTime(currentItem.getWorkinTime()); // 設置 WorkinTime
                wishItem.setWorkoffTime(currentItem.getWorkoffTime()); // 設置 WorkoffTime
                wishItem.setWorktimeMinutes(currentItem.getWorktimeMinutes()); // 設置 WorktimeMinutes
                wishItem.setShiftName(currentItem.getShiftName()); // 設置 ShiftName
                wishItem.setLocName(currentItem.getLocName()); // 設置 LocName
                wishItem.setShiftColor(currentItem.getShiftColor()); // 設置 ShiftColor
                wishItem.setUserName(currentItem.getUserName()); // 設置 UserName
                wishItem.setIsSelected(currentItem.getIsSelected()); // 設置 IsSelected
                wishItem.setShiftType(currentItem.getShiftType()); // 設置 ShiftType
                wishItem.setShiftEditType(currentItem.getShiftEditType()); // 設置 ShiftEditType
                wishItem.setIsEdit(currentItem.getIsEdit()); // 設置 IsEdit
            }
        }
        if (type == ShiftCreateShiftAdapter.BottomShiftType.work_shift) {
            // remove_class changes only the edit type and keeps the copied class fields, so the
            // non-zero check in saveEditedShift still passes.
            if (ItemZallaVo.ShiftEditType.remove_class.getCode().equalsIgnoreCase(newSelectedDetail.getShiftEditType())) {
                wishItem.setShiftEditType(newSelectedDetail.getShiftEditType());
            } else {
                CreateCell currentCell = shiftViewModel.getCurrentCell();
                wishItem.setIsOffday("N"); // 設置 IsOffday
                wishItem.setHolidayTypeSn(0); // 設置 HolidayTypeSn
                wishItem.setClassSn(newSelectedDetail.getClassSn()); // 設置 ClassSn
                wishItem.setWorkinTime(newSelectedDetail.getWorkinTime()); // 設置 WorkinTime
                wishItem.setWorkoffTime(newSelectedDetail.getWorkoffTime()); // 設置 WorkoffTime
                wishItem.setWorktimeMinutes(newSelectedDetail.getWorktimeMinutes()); // 設置 WorktimeMinutes
                wishItem.setShiftName(ShiftCheckHelper.getShiftDisplayName(context, newSelectedDetail)); // 設置 ShiftName
                wishItem.setShiftColor(newSelectedDetail.getShiftColor()); // 設置 ShiftColor
                wishItem.setShiftType(newSelectedDetail.getShiftType()); // 設置 ShiftType
                wishItem.setShiftEditType(newSelectedDetail.getShiftEditType()); // 設置 ShiftEditType
                wishItem.setIsOffday("N"); // 設置 IsOffday
                wishItem.setHolidayTypeSn(0); // 設置 HolidayTypeSn
            }
        } else if (type == ShiftCreateShiftAdapter.BottomShiftType.location_shift) {
            // A location is applied only to a target whose off-day flag is N. When an existing
            // entry is being edited, the flag is forced to N first.
            if (currentItem != null) {
                wishItem.setHolidayTypeSn(0); // 設置 HolidayTypeSn
                wishItem.setIsOffday("N"); // 設置 IsOffday
            }
            if (wishItem != null && wishItem.getIsOffday().equalsIgnoreCase("N")) {
                // The remove_location placeholder clears the location to 0 with an empty name; any
                // other chip's shift name becomes the location name.
                if (ItemZallaVo.ShiftEditType.remove_location.getCode().equalsIgnoreCase(newSelectedDetail.getShiftEditType())) {
                    wishItem.setLocSn(0); // 設置 LocSn
                    wishItem.setLocName("");
                } else {
                    wishItem.setLocSn(newSelectedDetail.getLocSn()); // 設置 LocSn
                    wishItem.setLocName(newSelectedDetail.getShiftName());
                }
            }
        } else {
            wishItem.setIsOffday("Y"); // 設置 IsOffday
            wishItem.setHolidayTypeSn(newSelectedDetail.getHolidayTypeSn()); // 設置 HolidayTypeSn
            wishItem.setShiftName(ShiftCheckHelper.getShiftDisplayName(context, newSelectedDetail)); // 設置 ShiftName
            wishItem.setShiftColor(newSelectedDetail.getShiftColor()); // 設置 ShiftColor
            wishItem.setShiftType(newSelectedDetail.getShiftType()); // 設置 ShiftType

            CreateCell currentCell = shiftViewModel.getCurrentCell();

            wishItem.setClassSn(0); // 設置 ClassSn
            wishItem.setLocSn(0); // 設置 LocSn
            wishItem.setLocName(""); // 設置 LocName
            wishItem.setWorktimeMinutes("0"); // 設置 WorktimeMinutes
        }

        if (wishItem != null) {
            CreateCell currentCell = shiftViewModel.getCurrentCell();
            if (currentCell != null) {
                if (currentCell.getDate() != null) {
                    wishItem.setWorkDate(DateTimeUtility.formatDate(currentCell.getDate(), "yyyy-MM-dd")); // 設置 WorkDate
                }
                if (currentCell.getItemUser() != null) {
                    wishItem.setUserName(currentCell.getItemUser().getUserName()); // 設置 UserName
                }
            }
            // 調整工作時間
            WorkTimeNormalizer.normalizeDetailTimes(wishItem);
            // The info line is refreshed here only outside swap mode and when no entry is
            // selected, that is, when adding.
            if (!shiftViewModel.isSwitchEnabled() && shiftViewModel.getEachShiftLiveData().getValue() == null) {
                shiftInfoView.setText(buildShiftInfoText(wishItem)); // 轉換為顯示文字
                shiftInfoView.setVisibility(View.VISIBLE); // 顯示資訊
            }
        } else {
            return false;
        }

        updateShiftEditType();//設定ShiftEditType
        return true;
    }
    /**
     * Derives the edit type by comparing wishItem with the selected entry; a chosen remove_class
     * is kept. Example with an entry of class 5 at location 3: class 5 at location 0 gives
     * remove_location, class 5 at location 7 gives replace_location, class 5 at location 3 gives
     * replace_class, class 8 gives replace_class, and class 0 with holiday 0 gives remove_class.
     * With no selected entry the type is add_class.
     */
    private void updateShiftEditType() {
        ItemGetAtdPreSchDetail eachShift = shiftViewModel.getEachShiftLiveData().getValue();
        if (ItemZallaVo.ShiftEditType.remove_class.getCode().equalsIgnoreCase(wishItem.getShiftEditType())) {
            return;
        }
        if (eachShift != null) {
            // 有預設班別
            if (Objects.equals(eachShift.getClassSn(), wishItem.getClassSn())) {
                // 同班別，檢查地點
                if (!Objects.equals(eachShift.getLocSn(), wishItem.getLocSn())) {
                    if (wishItem.getLocSn() == 0) {
                        //無地點
                        wishItem.setShiftEditType(ItemZallaVo.ShiftEditType.remove_location.getCode());
                    } else {
                        // 有更換點
                        wishItem.setShiftEditType(ItemZallaVo.ShiftEditType.replace_location.getCode());
                    }
                } else {
                    // 都無更動
                    wishItem.setShiftEditType(ItemZallaVo.ShiftEditType.replace_class.getCode());
                }
            } else {
                // 有更換班別
                if (wishItem.getClassSn() == 0 && wishItem.getHolidayTypeSn() == 0) {
                    // 無班別
                    wishItem.setShiftEditType(ItemZallaVo.ShiftEditType.remove_class.getCode());
                } else {
                    wishItem.setShiftEditType(ItemZallaVo.ShiftEditType.replace_class.getCode());
                }
            }
        } else {
            // 新增班別
            wishItem.setShiftEditType(ItemZallaVo.ShiftEditType.add_class.getCode());
        }
    }
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
    }
    /**
     * Stops at the first modified cell of any user.
     */
    private boolean hasModifiedCells() {
        boolean hasModified = false;
        for (Map.Entry<Integer, Map<Date, CreateCell>> mapEntry : shiftViewModel.getUserCellMap().entrySet()) {
            if (hasModified) break;
            Map<Date, CreateCell> tmpMap = mapEntry.getValue();
            for (CreateCell cell : tmpMap.values()) {
                if (cell.getIsModify()) {
                    hasModified = true;
                    break;
                }
            }
        }
        return hasModified;
    }
    /**
     * Applies a remove type to the selected entry. remove_location clears that entry's location in
     * place, marks it edited and refreshes the info line. remove_class removes that exact object
     * from the cell's list, matched by identity, and recomputes work hours for the user sn after
     * the hyphen in the cell id, for example 102 from 3-102. Both return true once the needed
     * entry and list exist, even if the object was not found in the list. A none type, or no
     * selected entry, returns false.
     */
    private boolean applyRemoveType(ItemZallaVo.ShiftEditType shiftEditType) {
        if (shiftEditType != ItemZallaVo.ShiftEditType.none) {
            ItemGetAtdPreSchDetail item = shiftViewModel.getEachShiftLiveData().getValue() != null ? shiftViewModel.getEachShiftLiveData().getValue() : null;
            if (item != null) {
                CreateCell cell = shiftViewModel.getCurrentCell();
                if (shiftEditType != ItemZallaVo.ShiftEditType.remove_class) {
                    item.setLocSn(0); // 設置 LocSn
                    item.setLocName(""); // 設置 LocName
                    item.setIsEdit(true);
                    shiftInfoView.setText(buildShiftInfoText(item)); // 轉換為顯示文字
                    shiftInfoView.setVisibility(View.VISIBLE); // 顯示資訊
                    return true;
                }else{
                    if (cell != null && cell.getList() != null) {
                        ItemGetAtdPreSchDetail removeItem = null;
                        for (ItemGetAtdPreSchDetail detail : cell.getList()) {
                            if (detail == item) {
                                removeItem = detail;
                                break;
                            }
                        }
                        if (removeItem != null) {
                            cell.getList().remove(removeItem); // 移除項目
                            String strEmpUserSn = cell.getCellId().split("-", -1)[1];
                            if (CheckClockUtil.isNumeric(strEmpUserSn)) { // format right
                                shiftViewModel.refreshWorkHours(Integer.parseInt(strEmpUserSn));
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*####################################################################################################################################################
     * 初始設定排班
     */
    private void bindViewModel() {
        shiftPanelCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelState = PanelState.none; // 設為初始值
                setShiftPanelVisible(false);
            }
        });
        summaryCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelState = PanelState.none; // 設為初始值
                setSummaryPanelVisible(false);
            }
        });
        addUpdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wishItem == null) showToast(context.getResources().getString(R.string.pls_select_holiday_or_class));
                saveEditedShift(wishItem);

            }
        });

        bottomSheetViewModel = new ViewModelProvider(this).get(BottomSheetViewModel.class);
        BottomSheetViewModel.ShiftItemCallback bottomSheetListener = new BottomSheetViewModel.ShiftItemCallback() {
            @Override
            public void onDetailChanged(int iMode, ItemGetAtdPreSchDetail item) {
                TraceUtility.traceData(TraceType.verbose, TAG, "WorkShiftViewModel.BottomSheetListener.onItemClicked");
                selectShiftItem(item, iMode);
            }
        };
        this.bottomSheetListener = bottomSheetListener;
        bottomSheetViewModel.setListener(bottomSheetListener); // 設置監聽器

        bottomSheetViewModel.getResultLiveData().observe(ShiftCreateActivity.this, workShiftBottomObserver);
    }
    /**
     * Normal mode shows the info area and, on a fresh start, loads the schedule from the server; a
     * rebuilt instance keeps its restored view-model data and only recomputes work hours. Batch
     * mode shows the date-range controls instead, hides the batch button, and seeds the grid and
     * the bottom sheet from batchScheduleInfo.
     */
    private void initData() {
        if (AppUtility.isEmptyString(activityTitle)) {
            infoLayout.setVisibility(View.VISIBLE);
            batchLayout.setVisibility(View.GONE);
            if (!isSysDestroy) {
                loadPreScheduleDetail();
            } else {
                shiftViewModel.refreshWorkHours(-1);
            }

        } else {
            infoLayout.setVisibility(View.GONE);
            batchLayout.setVisibility(View.VISIBLE);
            batchButton.setVisibility(View.GONE);
            if (batchScheduleInfo != null) {
                ItemQryShiftMaintain queryMaintain = new ItemQryShiftMaintain();
                queryMaintain.setQry_dttm_start(batchScheduleInfo.getChkScheduleDateSt());
                queryMaintain.setQry_dttm_end(batchScheduleInfo.getChkScheduleDateEnd());
                queryDuration = new ShiftQueryDateController(appMain, context, batchStartDateEdit, batchEndDateEdit, queryMaintain, null, null, false).getQuery();

                // 取該週週日為起始日期
                Calendar calendar = DateTimeUtility.parseCalendar(batchScheduleInfo.getChkScheduleDateSt(), "yyyy-MM-dd");
                // apiStartDate becomes the Sunday of the week that contains the check start, and
                // apiEndDate falls six days later. With a Sunday-first calendar, a Wednesday start
                // moves back three days to Sunday, and the range ends on Saturday.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                apiStartDate = DateTimeUtility.formatCalendar(calendar, "yyyy-MM-dd");
                calendar.add(Calendar.DAY_OF_MONTH, 6);
                apiEndDate = DateTimeUtility.formatCalendar(calendar, "yyyy-MM-dd");

                // The grid, classes, locations and holidays all come from the cached schedule, so
                // batch mode fills its grid without calling loadPreScheduleDetail.
                shiftViewModel.setScheduleDetail(batchScheduleInfo, apiStartDate, apiEndDate, true);
                InfoAtdEmpOneScheduleInfos item = new InfoAtdEmpOneScheduleInfos();
                item.setAtdClasses(batchScheduleInfo.getAtdClass());
                item.setLocation(batchScheduleInfo.getAtdLocation());
                InfoAttendanceParamList infoAttendanceParamList = new InfoAttendanceParamList();
                infoAttendanceParamList.setAtdHoliday(batchScheduleInfo.getAtdHoliday());
                bottomViewModel.setCheckInThisGroup(true);
                bottomViewModel.setScheduleInfos(item);
                bottomViewModel.setParamList(infoAttendanceParamList);

            }
        }
    }
    /**
     * Reads the title extra, which switches to batch mode and also goes to the view model as
     * search text; the schedule-detail observer returns early while that text is set. On a fresh
     * batch start, the schedule detail is read from the cache key
     * SV_infoGetAtdPreScheduleDetailMutableLiveData at this activity's level. The caller stored it
     * under its next level and passed that value as BUNDLE_LEVEL_INDEX.
     */
    private void initItem() {
        //從BUNDLE_ActivityTitle進來的
        if (extras != null && extras.containsKey("BUNDLE_ActivityTitle")) {
            activityTitle = extras.getString("BUNDLE_ActivityTitle");
            shiftViewModel.setSearchText(activityTitle);
        }

        if (!isSysDestroy && !AppUtility.isEmptyString(activityTitle)) {
            List<ItemAppTransation> list = appMain.getCacheDataByType(TAG, false, iActivityLevel);
            for (ItemAppTransation item : list) {
                if (item.getTid().equalsIgnoreCase("SV_infoGetAtdPreScheduleDetailMutableLiveData")) {
                    batchScheduleInfo = InfoGetAtdPreScheduleDetail.convStringToItem(item.getTdata());
                }
            }
        }

    }
    /**
     * Finds the views and sets the starting head bar. The right area stays invisible until the
     * schedule-detail observer or batch mode enables it. The main data stays invisible, with the
     * query hint shown, until the summary arrives.
     */
    private void setView() {
        collapseButton = (ImageButton) findViewById(R.id.activity_shift_create_imgBtn_collapse);
        infoButton = (Button) findViewById(R.id.activity_shift_create_btnInfo);
        queryMsgView = (TextView) findViewById(R.id.activity_shift_create_tvQryMsg);
        mainDataLayout = (ConstraintLayout) findViewById(R.id.activity_shift_create_clMainScheduleData);

        shiftPanelView = findViewById(R.id.activity_shift_create_bottom_sheet_cl_shift_panel);
        summaryPanelView = findViewById(R.id.activity_shift_create_bottom_sheet_cl_summary_info);
        shiftPanelCloseButton = findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_iv_shift_panel_close);
        summaryCloseButton = findViewById(R.id.create_shift_bottom_sheet_summary_info_iv_summary_info_close);

        shiftSummaryTable = findViewById(R.id.create_shift_bottom_sheet_summary_info_tb_shift_summary);
        holidaySummaryTable = findViewById(R.id.create_shift_bottom_sheet_summary_info_tb_holiday_summary);
        //主要班別排列
        titleView = findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_tvTitle);
        shiftInfoView = findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_tvShiftInfo);
        groupLayout = findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_llGroup);
        addUpdButton = findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_btnAddUpd);
        batchButton = findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_btnBatch);
        locSearchButton = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnLocSearch);
        workShiftList = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_rcListWokShift);
        locationShiftList = findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_rcListWokShift2);
        holidayShiftList = findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_rcListWokShift3);
        //批次更換
        batchStartDateEdit = findViewById(R.id.activity_shift_create_batch_edtDateStart);
        batchEndDateEdit = findViewById(R.id.activity_shift_create_batch_edtDateEnd);
        replaceSwitch = findViewById(R.id.activity_shift_create_batch_swReplace);

        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setText(R.string.schedule_sort_list_edit);
        tvRight.setVisibility(View.VISIBLE);
        rlRight.setVisibility(View.INVISIBLE); // 預設隱藏

        mainDataLayout.setVisibility(View.INVISIBLE);
        queryMsgView.setText(this.getString(R.string.atd_manage_maintsche_msg_query_first));

        infoLayout = findViewById(R.id.activity_shift_create_info);
        batchLayout = findViewById(R.id.activity_shift_create_batch);

        if (!isEmptyString(activityTitle)) {
            tvHeadTitle.setText(activityTitle);
        }

    }
    /**
     * The head-bar left and right areas get clickListener through initHeadBar in onCreate; these
     * are the remaining views routed to the same listener.
     */
    private void setListener() {
        collapseButton.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);
        ivHeadRight.setOnClickListener(clickListener);
        batchButton.setOnClickListener(clickListener);
    }
    /**
     * Mirrors onSaveInstanceState. Each key is read only when present, so a field keeps its
     * default when its key is missing.
     */
    private void getCacheData(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("SV_api_start_date")) {
            apiStartDate = savedInstanceState.getString("SV_api_start_date");
        }
        if (savedInstanceState.containsKey("SV_api_end_date")) {
            apiEndDate = savedInstanceState.getString("SV_api_end_date");
        }
        if (savedInstanceState.containsKey("SV_api_user_sn")) {
            apiUserSn = savedInstanceState.getString("SV_api_user_sn");
        }
        if (savedInstanceState.containsKey("SV_api_modify_dttm_presche")) {
            apiModifyDttm = savedInstanceState.getString("SV_api_modify_dttm_presche");
        }
        if (savedInstanceState.containsKey("SV_sInfoUpdAtdPreScheduleDetail")) {
            updateDetailData = savedInstanceState.getString("SV_sInfoUpdAtdPreScheduleDetail");
        }
        if (savedInstanceState.containsKey("SV_sActivityTitle")) {
            activityTitle = savedInstanceState.getString("SV_sActivityTitle");
        }
        if (savedInstanceState.containsKey("SV_infoGetZallaVoDetailForBatch")) {
            batchScheduleInfo = InfoGetAtdPreScheduleDetail.convStringToItem(savedInstanceState.getString("SV_infoGetZallaVoDetailForBatch"));
        }
        if (savedInstanceState.containsKey("SV_itemQryDuration")) {
            queryDuration = ItemQryShiftMaintain.convStringToItem(savedInstanceState.getString("SV_itemQryDuration"));
        }
        if (savedInstanceState.containsKey("SV_panelState")) {
            panelState = PanelState.valueOf(savedInstanceState.getString("SV_panelState"));
        }
        if (savedInstanceState.containsKey("SV_iQryMsgVisibility")) {
            queryMsgVisibility = savedInstanceState.getInt("SV_iQryMsgVisibility");
        }
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysDestroy);
        }
        if (savedInstanceState.containsKey("SV_wishItemZallaVo")) {
            wishItem = ItemGetAtdPreSchDetail.convStringToItem(savedInstanceState.getString("SV_wishItemZallaVo"));
        }
        if (savedInstanceState.containsKey("SV_isInit")) {
            isInit = savedInstanceState.getBoolean("SV_isInit");
        }


    }

    /*####################################################################################################################################################
     * Api流程
     */
    public void loadPreScheduleDetail() {
        TraceUtility.traceData(TraceType.verbose, TAG, "callAtdPreScheduleDetailTask");
        shiftViewModel.setUpdateResponse(null);
        bottomViewModel.clearBottomSheet();
        apiStatus = NowApiStatus.GetAtdPreScheduleDetailTask;
        getDetailTask = asyncTask.createGetAtdPreScheduleDetailTask(AppAsyncTask.emProcessDialogType.self);
        getDetailTask.execute("");
    }
    /**
     * The update runs only while edit mode is on, and the payload is sent together with
     * apiModifyDttm.
     */
    public void sendUpdateRequest(String data) {
        TraceUtility.traceData(TraceType.verbose, TAG, "B42_9.2 send data = " + data);
        if (shiftViewModel.getModifyLiveData().getValue() != null && shiftViewModel.getModifyLiveData().getValue()) {
            apiStatus = NowApiStatus.UpdAtdPreScheduleDetailTask;
            updateDetailTask = asyncTask.createUpdAtdPreScheduleDetailTask(AppAsyncTask.emProcessDialogType.self);
            updateDetailTask.execute(data, apiModifyDttm);
        }
    }

    /*####################################################################################################################################################
     * 共用功能
     */
    private void setShiftPanelVisible(boolean visible) {
        if (visible) {
            panelState = PanelState.shift_panel;
            shiftPanelView.setVisibility(View.VISIBLE);
            setSummaryPanelVisible(false);
        } else {
            shiftPanelView.setVisibility(View.GONE);
        }
        TraceUtility.traceData(TraceType.verbose, TAG, "panelState = " + PanelState.valueOf(panelState.getCode()));
    }
    /**
     * Showing the summary also rebuilds it. The work list at key 1 and the holiday list at key 3
     * of the bottom view model's result data are summarized by shiftViewModel and drawn into the
     * two tables.
     */
    private void setSummaryPanelVisible(boolean visible) {
        if (visible) {
            panelState = PanelState.summary_panel;
            summaryPanelView.setVisibility(View.VISIBLE);
            setShiftPanelVisible(false);
            List<ItemGetAtdPreSchDetail> bottoms = bottomViewModel.getResultData().get(1);
            List<ItemGetAtdPreSchDetail> holidays = bottomViewModel.getResultData().get(3);
            shiftViewModel.computeSummaries(bottoms, holidays);
            ShiftTableRenderer.fillShiftTable(context, shiftSummaryTable, bottoms, ShiftCreateShiftAdapter.BottomShiftType.work_shift);
            ShiftTableRenderer.fillShiftTable(context, holidaySummaryTable, holidays, ShiftCreateShiftAdapter.BottomShiftType.holiday_shift);
        } else {
            summaryPanelView.setVisibility(View.GONE);
        }
        TraceUtility.traceData(TraceType.verbose, TAG, "panelState = " + PanelState.valueOf(panelState.getCode()));
    }
    private void showShiftInfo(ItemGetAtdPreSchDetail item) {
        shiftInfoView.setText(buildShiftInfoText(item)); // 轉換為顯示文字
        shiftInfoView.setVisibility(View.VISIBLE); // 顯示資訊
    }
    /**
     * Ends restore handling by clearing the flag and removing this level's cached data.
     */
    protected void clearSystemReleaseCache() {
        isSysDestroy = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /*####################################################################################################################################################
     * 基本
     */
    public void goBack() {
        hideSoftInputWindow();
        ShiftCreateActivity.this.finish();
    }
    @Override
    protected void onDestroy() {
        // After the base class is destroyed, any loading indicator is closed and the async task is
        // released.
        super.onDestroy();
        clearAllLoading();
        asyncTask.setRelease();
    }
    @Override
    protected void onPause() {
        TraceUtility.traceData(TraceType.verbose, TAG, "onPause");
        super.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putString("SV_api_start_date", apiStartDate);
        outState.putString("SV_api_end_date", apiEndDate);
        outState.putString("SV_api_user_sn", apiUserSn);
        outState.putString("SV_api_modify_dttm_presche", apiModifyDttm);
        outState.putString("SV_sInfoUpdAtdPreScheduleDetail", updateDetailData);
        // This key is always written as true, which is how a rebuilt instance knows it was
        // restored.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString("SV_wishItemZallaVo", ItemGetAtdPreSchDetail.convItemToString(wishItem));
        outState.putBoolean("SV_isInit", isInit);
        outState.putString("SV_sActivityTitle", activityTitle);
        outState.putString("SV_infoGetZallaVoDetailForBatch", InfoGetAtdPreScheduleDetail.convItemToString(batchScheduleInfo));
        outState.putString("SV_itemQryDuration", ItemQryShiftMaintain.convItemToString(queryDuration));
        outState.putString("SV_panelState", panelState.getCode());
        // The live visibility of the query message is saved here, not the queryMsgVisibility
        // field.
        outState.putInt("SV_iQryMsgVisibility", queryMsgView.getVisibility());
        saveCacheWhenSystemRelease();
        // The view model saves its own data to the cache at this level; restoreCache in onCreate
        // reads it back.
        if (shiftViewModel != null)
            shiftViewModel.saveCache(iActivityLevel);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The view models must exist before a saved bundle is restored into
        // them. initItem must set activityTitle before setView and initData read it, and setView
        // must find the views before any listener is bound. A fresh start begins in view mode, and
        // a rebuilt instance reapplies the saved visibility of the query message.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_create);

        context = this;
        appMain = (AppMain) getApplicationContext();

        asyncTask = new AppAsyncTask(this, asyncHandler);
        alertHelper = new AlertDialogHelper(this);
        extras = getIntent().getExtras();

        initHeadBar(clickListener, R.string.atd2_manage_pre_scheduled_title, true, true);
        shiftViewModel = new ViewModelProvider(this).get(ScheduleWeekViewModel.class);
        bottomViewModel = new ViewModelProvider(this).get(BottomSheetViewModel.class);
        // 檢查 Bundle 是否包含有效數據
        if (savedInstanceState != null) {// 獲取之前保存的狀態
            getCacheData(savedInstanceState);
            shiftViewModel.restoreCache(savedInstanceState, iActivityLevel);
        }
        initItem();
        setView();
        setListener();
        initData();
        bindViewModel();

        if (!isSysDestroy) {
            shiftViewModel.setModify(false);//false:檢視
        } else
            queryMsgView.setVisibility(queryMsgVisibility);

        // Switches the head bar between view mode and edit mode and hides the shift panel on every
        // change. In edit mode the batch button appears only outside swap mode. In batch mode the
        // title and an always-visible apply action override both states.
        shiftViewModel.getModifyLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isModify) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shiftMaintainViewModel.getModify().onChanged");
                if (isModify) {
                    ivHeadLeft.setVisibility(View.INVISIBLE);
                    tvLeft.setText(R.string.btn_cancel);
                    tvLeft.setVisibility(View.VISIBLE);
                    ivHeadRight.setVisibility(View.INVISIBLE);
                    tvRight.setText(R.string.send);
                    tvRight.setVisibility(View.VISIBLE);
                    if(shiftViewModel.isSwitchEnabled()) {
                        batchButton.setVisibility(View.GONE);
                    }else {
                        batchButton.setVisibility(View.VISIBLE);
                    }
                    tvHeadTitle.setText(getString(R.string.atd2_manage_pre_scheduled_title_edit_mode));
                } else {
                    ivHeadLeft.setVisibility(View.VISIBLE);
                    tvLeft.setVisibility(View.INVISIBLE);
                    ivHeadRight.setVisibility(View.INVISIBLE);
                    tvRight.setText(R.string.schedule_sort_list_edit);
                    tvRight.setVisibility(View.VISIBLE);
                    batchButton.setVisibility(View.GONE);
                    tvHeadTitle.setText(getString(R.string.atd2_manage_pre_scheduled_title));
                }
                setShiftPanelVisible(false);
                if (!AppUtility.isEmptyString(activityTitle)) {
                    tvHeadTitle.setText(activityTitle);
                    tvRight.setText(R.string.apply);
                    tvRight.setVisibility(View.VISIBLE);
                    rlRight.setVisibility(View.VISIBLE);
                }

            }
        });

        // 監聽排班資料，根據日期區間更新按鈕狀態
        shiftViewModel.getScheduleDetailLiveData().observe(this, new Observer<InfoGetAtdPreScheduleDetail>() {
            @Override
            public void onChanged(InfoGetAtdPreScheduleDetail data) {
                TraceUtility.traceData(TraceType.verbose, TAG, "shiftMaintainViewModel.getInfoAttendanceScheduleList().onChanged");
                // Runs in normal mode only. The right head action is shown only when today falls
                // within the pre-schedule window, both ends inclusive. A schedule without details
                // or without dates hides it.
                if (!AppUtility.isEmptyString(shiftViewModel.getSearchText())) {
                    return;
                }
                if (data.getDetail() != null) {
                    Date date_start = DateTimeUtility.parseDate(data.getPrescheduleDateSt(), "yyyy-MM-dd");
                    Date date_end = DateTimeUtility.parseDate(data.getPrescheduleDateEnd(), "yyyy-MM-dd");
                    Date date_cur = DateTimeUtility.parseDate(DateTimeUtility.getCurrentDateString("yyyy-MM-dd"), "yyyy-MM-dd");
                    if (date_start != null && date_end != null) {
                        if ((date_cur.equals(date_start) || date_cur.after(date_start)) && (date_cur.equals(date_end) || date_cur.before(date_end))) {
                            rlRight.setVisibility(View.VISIBLE);
                        } else {
                            rlRight.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        rlRight.setVisibility(View.INVISIBLE);
                    }
                } else {
                    rlRight.setVisibility(View.INVISIBLE);
                }
            }
        });

        shiftViewModel.getSummaryLiveData().observe(ShiftCreateActivity.this, liveDataMergerObserver);
        shiftViewModel.getUpdateResponseLiveData().observe(ShiftCreateActivity.this, infoUpdDataResponseObserver);

        shiftViewModel.getAddTvBtn().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                // A tap on a cell's add button. In swap mode it swaps instead. Otherwise, a cell
                // with an entry of status Y, or with an off-day entry of status N, cannot be
                // changed and the panel is hidden. In all other cases the selected entry is
                // cleared, add mode is set and the panel lists are published again.
                if (shiftViewModel.isSwitchEnabled()) {
                    trySwitchClass(true);
                } else {
                    CreateCell currentCell = shiftViewModel.getCurrentCell();
                    if (currentCell != null) {
                        TraceUtility.traceData(TraceType.verbose, TAG, "mId = " + currentCell.getCellId());
                        List<ItemGetAtdPreSchDetail> currentCellDetailList = currentCell.getList();
                        for (ItemGetAtdPreSchDetail detail : currentCellDetailList) {
                            if ("Y".equalsIgnoreCase(detail.getStatus())) {
                                showToast(getString(R.string.toast_exist_shift_cannot_adjust));
                                setShiftPanelVisible(false);
                                return;
                            } else if ("N".equalsIgnoreCase(detail.getStatus())) {
                                if ("Y".equalsIgnoreCase(detail.getIsOffday())) {  //休假班
                                    showToast(getString(R.string.toast_holiday_shift_cannot_adjust, detail.getShiftName()));
                                    setShiftPanelVisible(false);
                                    return;
                                }
                            }
                        }
                        shiftViewModel.setEachShift(null);
                        shiftViewModel.setAdd(true);
                        refreshShiftPanel();
                    } else {
                        TraceUtility.traceShowToast(context, "Empty cell!");
                    }
                }
            }
        });

        //- 打開SHIFT PANEL
        shiftViewModel.getEachShiftLiveData().observe(ShiftCreateActivity.this, new Observer<ItemGetAtdPreSchDetail>() {
            @Override
            public void onChanged(ItemGetAtdPreSchDetail detail) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shiftMaintainViewModel.getEachShiftView().onChanged");
                // The pending wishItem is dropped first, so every selection starts a new edit. In
                // swap mode during edit, the selection swaps right away. In edit mode the entry is
                // checked with checkHolidayAdjust and the panel is hidden, and the handler stops
                // when the entry may not be changed. In the remaining cases the info line is shown
                // and the panel lists are published again.
                wishItem = null;
                if (detail != null) {
                    if (shiftViewModel.isSwitchEnabled()) {//交換班別不用檢查
                        if (shiftViewModel.getModifyLiveData() != null && shiftViewModel.getModifyLiveData().getValue() != null && shiftViewModel.getModifyLiveData().getValue()) {
                            trySwitchClass(false);
                        } else {
                            showShiftInfo(detail);
                            refreshShiftPanel();
                        }
                    } else if (shiftViewModel.getModifyLiveData() != null && shiftViewModel.getModifyLiveData().getValue()) {
                        // wishItem was set to null just above, so this check compares the entry
                        // with no target.
                        ShiftCheckResult result = ShiftCheckHelper.checkHolidayAdjust(context, detail, wishItem, shiftViewModel.getEachShiftLiveData().getValue(), null);//檢查修改跟原本班別無替換問題
                        showCheckResult(result);
                        setShiftPanelVisible(false);
                        if (!result.isUpdate) return ;
                        showShiftInfo(detail);
                        refreshShiftPanel();
                    }else {
                        showShiftInfo(detail);
                        refreshShiftPanel();
                    }
                }
            }
        });

        // Wires the submit chain (status starts the clash scan, response starts the final send)
        // and the batch pair (refresh applies in the batch instance, mode loads in the caller).
        shiftViewModel.getStatusLiveData().observe(ShiftCreateActivity.this, sendApproveNoIntersectObserver);
        shiftViewModel.getResponseLiveData().observe(ShiftCreateActivity.this, sendApproveFinalObserver);
        shiftViewModel.getRefreshLiveData().observe(ShiftCreateActivity.this, batchApplyObserver);
        shiftViewModel.getModeLiveData().observe(ShiftCreateActivity.this, batchLoadObserver);

    }
    enum NowApiStatus {
        /**
         * Only the first two values are assigned in this class.
         */
        GetAtdPreScheduleDetailTask,
        UpdAtdPreScheduleDetailTask,
        showAPICheckScheduleError,
        loadAPIScheduleData,
        none,
    }

    //用來切換面版
    public enum PanelState {
        /**
         * Each code equals its constant's name, so PanelState.valueOf(getCode()) in the bundle
         * restore and in the trace calls returns the same constant.
         */
        shift_panel("shift_panel", 1),
        summary_panel("summary_panel", 2),
        none("none", 3);

        private String code;
        private int index;

        PanelState(String code, int index) {
            this.code = code;
            this.index = index;
        }

        public static ShiftMaintainActivity.emShowMode getShowMode(String code) {
            for (ShiftMaintainActivity.emShowMode e : ShiftMaintainActivity.emShowMode.values()) {
                if (e.getCode().equalsIgnoreCase(code)) {
                    return e;
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /*####################################################################################################################################################
     * 批次功能
     */
    ActivityResultLauncher batchResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The callback is registered as a field initializer, so it exists before the
                    // activity starts, as the Activity Result API requires. Result 1500 comes from
                    // the batch instance's apply and posts ModeLiveData, which runs
                    // batchLoadObserver. Any other result, such as leaving the batch screen with
                    // back, is ignored.
                    TraceType traceType = TraceType.verbose;
                    TraceUtility.traceData(traceType, TAG, "mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    TraceUtility.traceData(traceType, TAG, "mGetResult.resultCode=" + resultCode);
                    switch (resultCode) {
                        case 1500: {
                            TraceUtility.traceData(traceType, TAG, "ACT_BATCH_SHIFT_DATA_BACK");
                            shiftViewModel.getModeLiveData().postValue(true);//批次回來重新更新資料
                            break;
                        }
                        default:
                            break;
                    }
                }
            });


}
