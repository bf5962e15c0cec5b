package com.zallalio.servicejdc.app.atd.shiftmaintain;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.atd.check.ShiftConflictChecker;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.shiftmaintain.bottomsheet.ShiftAdapter;
import com.zallalio.servicejdc.app.atd.shiftmaintain.dayshift.DayModeFragment;
import com.zallalio.servicejdc.app.atd.shiftmaintain.viewmodel.ShiftMaintainViewModel;
import com.zallalio.servicejdc.app.atd.util.AtdUtility;
import com.zallalio.servicejdc.app.atd.util.WorkTimeNormalizer;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAttendanceScheduleList;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoUpdAttendanceScheduleList;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemGsonDuringDay;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item.ItemQryDuringDate;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAtdListData;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLeaveData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtData;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdData;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdFail;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemSendUpdAtdData;
import com.zallalio.servicejdc.app.info.item_atd.model.Cell;
import com.zallalio.servicejdc.app.info.item_atd.model.DayModeUpd;
import com.zallalio.servicejdc.app.info.item_atd.model.ItemQryShiftMaintain;
import com.zallalio.servicejdc.app.info.item_atd.model.RowHeader;
import com.zallalio.servicejdc.app.info.item_atd.model.ShiftCheckResult;
import com.zallalio.servicejdc.app.info.item_atd.model.TitleDate;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user;
import com.zallalio.servicejdc.app.schedule.viewmodel.ScheduleAdvancedQueryViewModel;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ColorUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.atd.shiftschedule.ShiftScheduleViewModel;
import app.atd.weekmode.WeekModeFragment;

/**
 * 班別設定活動類別
 */
public class ShiftMaintainActivity extends AppBaseActivity
{
	/**
	 * Also the cache type key under which saveCacheWhenSystemRelease stores the restore lists, and
	 * which getCacheData and clearSystemReleaseCache read and remove for this activity level.
	 */
	static final String TAG = "ShiftMaintainActivity";

	/**
	 * Fires when the mediator LiveData publishes a new title period, and is the point where a load
	 * counts as shown. It reveals mainDataLayout, which setView hides, closes the loading
	 * indicator and then drops the restore cache. Because clearSystemReleaseCache resets
	 * isSysDestroyed to false, observers that skip work on a restored instance start acting as on
	 * a fresh start after the first title arrives.
	 */
	final Observer<TitleDate> titleObserver = new Observer<TitleDate>()
	{
		@Override
		public void onChanged(TitleDate titleDate)
		{
			TraceUtility.traceData(verbose, TAG, "liveDataMergerObserver.onChanged");
			titleCalendarText.setText(titleDate.main_period);
			subTitleCalendarText.setText(titleDate.pagination_period);
			mainDataLayout.setVisibility(View.VISIBLE);
			closeLoading();
			//移除系統釋放資料
			clearSystemReleaseCache();
			//移除因Activity異動的資料
			viewModel.clearCache(iActivityLevel);
		}
	};


	/**
	 * Registered in onCreate against getInfoUpdDataResponseLiveData, so update responses reach
	 * this activity through it.
	 */
	final Observer updateObserver = new UpdateObserver(ShiftMaintainActivity.this);
	/**
	 * Current query window values: start and end date, selected user serials and their display
	 * names. Each change is mirrored to the app param shift_maintain_query_window through
	 * saveQueryParam, and a restored instance reads it back in initData.
	 */
	private ItemQryShiftMaintain queryItem;
	/**
	 * Last arguments passed to the async requests. onSaveInstanceState writes them to the Bundle
	 * and getCacheData restores them, so a recreated instance still knows what was requested.
	 */
	String empUserSn = "";
	String workDate = "";
	String paramType = "";
	String isDetail = "";
	String onlyEnable = "";
	String checkRule = "";
	Context context;
	private AppMain appMain;
	private ImageView closeQueryImage;
	private Button queryWindowButton;
	private TextView queryMsgText;
	private EditText startDateEdit, endDateEdit, queryEmpEdit;
	private TabLayout windowTabs;
	private LinearLayout queryParamLayout, queryActionLayout;
	private Button queryButton;
	private Button modeSwitchButton;
	private TextView titleCalendarText, subTitleCalendarText;
	private Button nextButton, prevButton;
	/**
	 * True for an instance rebuilt from a saved Bundle, because onSaveInstanceState writes true
	 * under BUNDLE_IsSysDestroy. While true, initData reloads the saved query instead of defaults,
	 * most request methods return early, and the row-header and entry observers skip work;
	 * clearSystemReleaseCache sets it back to false.
	 */
	private boolean isSysDestroyed = false;
	private AppAsyncTask asyncTask;
	private AppAsyncTask.GetUserListTask getUserListTask;
	private AppAsyncTask.GetAttendanceScheduleListTask getAttendanceScheduleListTask;
	private AppAsyncTask.GetAtdEmpOneScheduleInfosTask getAtdEmpOneScheduleInfosTask;
	private AppAsyncTask.GetAttendanceParamListTask getAttendanceParamListTask;
	private AppAsyncTask.UpdAttendanceScheduleListTask updAttendanceScheduleListTask;

	/**
	 * Set when a tap lands on a field's clear icon. The touch listener runs before the click
	 * listener for the same tap, so the click listener sees it and skips opening a picker, then
	 * resets it at its end.
	 */
	private boolean isClear = false;


	private LinearLayoutCompat groupLayout;
	private TextView bottomTitleText;
	private TextView shiftInfoText;
	private TextView classAmountText;
	private Button addUpdButton;
	private Button locSearchButton;
	private ImageButton filterButton;
	SwitchCompat allClassSwitch, allLocationSwitch;
	/**
	 * Built once from attendUserList by buildUserItems and reused; showUserSelect rewrites the
	 * selection flags on every open.
	 */
	private List<ItemListData> userItemList;


	/**
	 * Range and user of the last loadScheduleList call, reused by reloadSchedule, the exit-edit
	 * confirmation and both sendUpdate paths.
	 */
	String startDate = "";
	String endDate = "";
	private String userSn = "";
	View queryEmpView = null;

	/**
	 * isQueryOpen follows the panel's state. lastQueryOpen stores it when edit mode hides the
	 * panel, so leaving edit mode can reopen it as it was.
	 */
	boolean isQueryOpen = false;
	boolean lastQueryOpen = false;



	AlertDialogHelper alertHelper;

	AtdUtility.AtdDialogListener atdDialogListener;

	/**
	 * Raw ItemUserList elements; null until loaded, which makes the employee field call
	 * loadUserList before any picker opens. Saved to and restored from the activity-level cache.
	 */
	List attendUserList;
	ShiftMaintainViewModel viewModel;

	/**
	 * Obtained from the same ViewModelProvider owner and class as workShiftViewModel, so the two
	 * fields refer to one ShiftScheduleViewModel instance.
	 */
	ShiftScheduleViewModel scheduleViewModel;
	private View bottomSheetView;
	private BottomSheetBehavior bottomSheetBehavior;
	private RecyclerView workShiftRecycler, locationRecycler, holidayRecycler;
	private ShiftAdapter workShiftAdapter, locationAdapter, holidayAdapter;
	private ConstraintLayout mainDataLayout;
	private ShiftScheduleViewModel workShiftViewModel;
	private ShiftScheduleViewModel.SlotListener slotListener;
	/**
	 * False until the first toggle call, which then opens the panel whatever it was asked to do.
	 * Saved in the Bundle, so a restored instance does not force it open again.
	 */
	private boolean isInit = false;
	/**
	 * Pending edit built up from bottom-sheet picks; null means nothing has been picked. The entry
	 * observer and resetEditState set it back to null, and it is saved in the Bundle as a JSON
	 * string.
	 */
	private ItemZallaVo wishSchedule;
	private ViewPager2 viewPager;
	/**
	 * Class serials, as strings, chosen in the class filter. Loaded lazily from the
	 * atd_class_remind_save param, replaced by applyClassSelection, and written back in onPause.
	 */
	List<String> classSelectList;

	/**
	 * One shared slot for list and date dialogs; the isShowing checks before creating a dialog
	 * keep a second one from being stacked on top.
	 */
	private Dialog dialog;

	private ScheduleAdvancedQueryViewModel queryViewModel;
	/**
	 * Whether the user picker was opened for single selection; onActivityResult reads it to decide
	 * how to apply the returned rows.
	 */
	boolean isSingle = true;

	/**
	 * 複製與當日相關的請假及加班資料
	 * @param wishSchedule 目標班別資料
	 * @param schedule 來源班別資料
	 */
	private void copyLeaveAndOt(ItemZallaVo wishSchedule, ItemZallaVo schedule)
	{
		wishSchedule.setOtRule(schedule.getOtRule());

		// The anchor day comes from the entry open in the sheet when there is one, otherwise from
		// the current cell. With neither, only the OT rule is copied and the leave and OT lists of
		// the target stay as they are.
		ItemZallaVo target = null;
		if (viewModel.getEachShiftViewLiveData().getValue() != null)
		{
			target = viewModel.getEachShiftViewLiveData().getValue();
		}

		Date thisDateCal = null;
		if (target != null)
		{
			thisDateCal = DateTimeUtility.parseDate(target.getWorkDate(), "yyyy-MM-dd");
		}
		else
		{
			Cell cell = viewModel.getCurrentCell();
			if (cell != null && cell.getDate() != null)
			{
				thisDateCal = cell.getDate();
			}
		}
		if (thisDateCal != null)
		{
			// Leave and OT lists are replaced only when the source has entries; a null or empty
			// source leaves the target's existing lists untouched.
			if (schedule.getLeaveData() != null && schedule.getLeaveData().size() > 0)
			{
				// A new list is built, so the source's list is not changed. Example: a leave
				// running from day 3 to day 5 is kept for an anchor on day 3, 4 or 5 and dropped
				// for an anchor on day 6.
				List<ItemAtdEmpOneSchLeaveData> mNewLeaveData = new ArrayList<>();
				for (ItemAtdEmpOneSchLeaveData leaveData : schedule.getLeaveData())
				{
					Date startDate = DateTimeUtility.parseDate(leaveData.getStartDttm(), "yyyy-MM-dd");
					Date endDate = DateTimeUtility.parseDate(leaveData.getEndDttm(), "yyyy-MM-dd");
					// 指定的日期在區間中(含起訖)
					if ((thisDateCal.equals(startDate) || thisDateCal.after(startDate)) && (thisDateCal.before(endDate) || thisDateCal.equals(endDate)))
					{
						mNewLeaveData.add(leaveData);
					}
				}
				wishSchedule.setLeaveData(mNewLeaveData);
			}
			if (schedule.getOtData() != null && schedule.getOtData().size() > 0)
			{
				// Same day filter as the leave list, applied to overtime entries.
				List<ItemAtdEmpOneSchOtData> mNewOtData = new ArrayList<>();
				for (ItemAtdEmpOneSchOtData otData : schedule.getOtData())
				{
					Date startDate = DateTimeUtility.parseDate(otData.getStartDttm(), "yyyy-MM-dd");
					Date endDate = DateTimeUtility.parseDate(otData.getEndDttm(), "yyyy-MM-dd");
					// 指定的日期在區間中(含起訖)
					if ((thisDateCal.equals(startDate) || thisDateCal.after(startDate)) && (thisDateCal.before(endDate) || thisDateCal.equals(endDate)))
					{
						mNewOtData.add(otData);
					}
				}
				wishSchedule.setOtData(mNewOtData);
			}
		}
	}

	/**
	 * 初始化預設查詢條件
	 */
	private void initDefaultQuery()
	{
		// Seeds queryItem with the first and last day of the period that
		// DateTimeUtility.getDuringDay returns for today, and persists it before any tab is
		// touched.
		ItemGsonDuringDay duringDay = DateTimeUtility.getDuringDay(DateTimeUtility.dateToString(new Date()));
		queryItem = new ItemQryShiftMaintain();
		queryItem.setQry_dttm_start(duringDay.first_day_of_during);
		queryItem.setQry_dttm_end(duringDay.last_day_of_during);
		saveQueryParam();
		// Select the default tab
		TabLayout.Tab defaultTab = windowTabs.getTabAt(2);
		if (defaultTab != null)
		{
			defaultTab.select();
		}
	}

	private void initItem()
	{
	}

	/**
	 * Returns the shiftList entries whose class serial appears in classSelectList, in
	 * classSelectList order, each token matching at most one entry. A null shiftList gives an
	 * empty list; non-numeric tokens and null entries are skipped.
	 */
	final List<ItemZallaVo> convertClassToSelectList(final List<ItemZallaVo> shiftList)
	{
		if (shiftList == null)
		{
			return new ArrayList<>();
		}
		final List<ItemZallaVo> result = new ArrayList<>();
		if (classSelectList == null)
		{
			String s = this.appMain.getParam(AppUtility.ParamKey.atd_class_remind_save, false);
			if (!AppUtility.isEmptyString(s))
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "convertClassToSelectList.atd_class_remind_save=" + s);
				// The saved value has the Arrays.toString form written by saveClassParam. Example:
				// "[12, 7]" becomes "12,7" after removing spaces and brackets, which splits into
				// the tokens 12 and 7.
				s = s.replaceAll(" ", "").replaceAll("\\[", "").replaceAll("\\]", "");
				final String[] stringArray = s.split(",");
				classSelectList = new ArrayList<>(Arrays.asList(stringArray));
			}
		}
		if (classSelectList != null)
		{
			for (final String next : classSelectList)
			{
				for (final ItemZallaVo next2 : shiftList)
				{
					if (next2 == null)
					{
						continue;
					}
					if (!AppUtility.isNumeric(next))
					{
						continue;
					}
					if (!Integer.valueOf(next).equals(next2.getClassSn()))
					{
						continue;
					}
					result.add(next2);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Rebuilds classSelectList from the filter screen's rows: for each returned row, in returned
	 * order, the first wholeList entry with the same class serial goes into the result and the
	 * row's serial string is recorded. Rows with no match are dropped from both.
	 */
	private List<ItemZallaVo> applyClassSelection(final List<ItemZallaVo> wholeList, final List<ItemAppAtdListData> shiftList)
	{
		final List<ItemZallaVo> result = new ArrayList<>();
		// A non-empty list is cleared in place so the same object stays in use; a null or empty
		// list is replaced with a new one.
		if (classSelectList != null && classSelectList.size() > 0)
		{
			classSelectList.clear();
		}
		else
		{
			classSelectList = new ArrayList<>();
		}

		if (shiftList != null)
		{
			for (final ItemAppAtdListData next : shiftList)
			{
				if (next == null)
				{
					continue;
				}
				for (final ItemZallaVo next2 : wholeList)
				{
					if (next2 == null)
					{
						continue;
					}
					// returnData must be a numeric string for Integer.valueOf; convertClassToItems
					// sets it to the class serial's string form.
					if (Integer.valueOf(next.getReturnData()).equals(next2.getClassSn()))
					{
						classSelectList.add(next.getReturnData());
						result.add(next2);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Counts entries whose class serial is not -2. removeOrCheckSchedule refuses to remove a class
	 * when this is 1 or less. Example: serials 5, -2 and 9 give 2.
	 */
	private int countValidShifts(List<ItemZallaVo> list)
	{
		int count = 0;
		if (list != null)
		{
			for (ItemZallaVo schedule : list)
			{
				if (schedule.getClassSn() != -2)
				{
					count++;
				}
			}
		}
		return count;
	}


	private ShiftPagerAdapter createPagerAdapter()
	{
		return new ShiftPagerAdapter(this);
	}

	/**
	 * Builds a bracketed text of {key, subject, is_select} entries and parses it with
	 * ItemListData.convStringToList, then opens a left-aligned list dialog whose pick arrives in
	 * locationHandler. The subject is the location's getShiftName, the same field fillWishSchedule
	 * copies into the location name. Nothing opens while the shared dialog is showing.
	 */
	private void showLocationList(List<ItemZallaVo> locations)
	{

		String getString = getResources().getString(R.string.location_shift);
		String temp = "[";

		for (ItemZallaVo schedule : locations)
		{
			// Example: locations 3 and 8 give [{'key':'3',...},{'key':'8',...},] with a comma
			// after each entry.
			temp += "{'key':'" + schedule.getLocSn() + "','subject':'" + schedule.getShiftName() + "','is_select':false},";
		}
		temp += "]";

		List<ItemListData> locationDataList = ItemListData.convStringToList(temp);
		if (dialog != null && dialog.isShowing())
		{
			return;
		}
		DialogFactory dlgFactory = new DialogFactory();
		dialog = dlgFactory.createListDialogGravity(context, getString, locationDataList, locationHandler, true, true, Gravity.LEFT);
		dialog.show();
	}

	/**
	 * Applies the pending pick to the current cell. The parameter is the wishSchedule field when
	 * called from addUpdButton. Remove types go through removeOrCheckSchedule; otherwise the code
	 * adds when no entry is open and replaces when one is. Add and replace first run a
	 * ShiftConflictChecker check whose isUpdate decides whether the cell list is rewritten. After
	 * any applied change the cell is flagged modified, the week row or day grid is told to
	 * refresh, and the pending state is reset.
	 */
	private void onAddUpdClick(ItemZallaVo wishSchedule)
	{
		// A pick with neither a class nor a holiday type, where null and 0 both count as unset, is
		// rejected with a reminder.
		if (wishSchedule == null || ((wishSchedule.getClassSn() == null || wishSchedule.getClassSn() == 0) && (wishSchedule.getHolidayTypeSn() == null || wishSchedule.getHolidayTypeSn() == 0)))
		{
			showToast(context.getResources().getString(R.string.pls_select_holiday_or_class));
			return;
		}
		Cell currentCell = viewModel.getCurrentCell();
		Integer iOffSet = viewModel.getCurrentModeLiveData().getValue();
		boolean isUpdate = false;
		ItemZallaVo.ShiftEditType IsEditType = ItemZallaVo.ShiftEditType.valueOf(wishSchedule.getShiftEditType());

		// Without a current cell there is nothing to edit, so the click ends here after the
		// selection check.
		if (currentCell == null)
		{
			return;
		}

		DayModeUpd dayModeUpd = new DayModeUpd();

		// Both remove markers set isUpdate from removeOrCheckSchedule; in week mode a successful
		// removal also clears the open entry.
		if (IsEditType == ItemZallaVo.ShiftEditType.remove_class || IsEditType == ItemZallaVo.ShiftEditType.remove_location)
		{
			isUpdate = removeOrCheckSchedule(IsEditType);
			dayModeUpd.shiftEditType = IsEditType.getCode();

			if (isUpdate)
			{
				if (iOffSet != null && iOffSet == VP2LIST.WeekModeFragment.getIndex())
				{
					TraceUtility.traceData(verbose, TAG, "setEachShiftView.btnAddUpd.setOnClickListener1");
					viewModel.setEachShiftView(null);
				}

				clickCloseSheet();
			}
		}
		else
		{
			// Add and replace need loaded grid data and a pending pick; if either is missing,
			// nothing changes and isUpdate stays false.
			List<List<Cell>> lstItemZallaVo = viewModel.getCellItems();

			if (lstItemZallaVo != null && viewModel.getCellItems().size() > 0 && this.wishSchedule != null)
			{

				// When the cell has a list, lstSchedule is that list itself, so the clear and
				// addAll below edit the cell in place before updateCellData is called.
				List<ItemZallaVo> lstSchedule = currentCell.getList();
				if (lstSchedule == null)
				{
					lstSchedule = new ArrayList<>();
				}

				ItemZallaVo itemZallaVo = viewModel.getEachShiftViewLiveData().getValue();

				if (itemZallaVo == null)
				{
					// At most 8 entries per cell: a cell with 7 entries can take one more, while a
					// cell with 8 shows the over-eight reminder instead.
					int scheduleLimit = 8;
					if (lstSchedule.size() < scheduleLimit)
					{
						if (this.wishSchedule.getIsOffday().equalsIgnoreCase("Y")) // 新增的是例假日
						{
							// hasHoliday ends true only if some existing entry is an off day,
							// because the loop stops at the first one.
							boolean hasHoliday = false;
							for (ItemZallaVo as : lstSchedule)
							{
								hasHoliday = AppUtility.isStringEqualsIgnoreCase(as.getIsOffday(), "Y");
								if (hasHoliday)
								{
									break;
								}
							}
							ShiftCheckResult holidayCheckResult = ShiftConflictChecker.checkHolidayWork(context, wishSchedule, this.wishSchedule, null, hasHoliday);
							showCheckResult(holidayCheckResult);
							isUpdate = holidayCheckResult.isUpdate;

							if (isUpdate)
							{
								// On success every regular shift is dropped and the new off day
								// appended, so the cell keeps its non-regular entries plus the
								// holiday.
								List<ItemZallaVo> lstNewSchedule = new ArrayList<>();
								for (ItemZallaVo nextSchedule : lstSchedule)
								{
									if (!ShiftConflictChecker.isRegularShift(context, nextSchedule))
									{
										lstNewSchedule.add(nextSchedule);
									}
								}
								lstNewSchedule.add(this.wishSchedule);
								lstSchedule.clear();
								lstSchedule.addAll(lstNewSchedule);
								viewModel.updateCellData(lstSchedule);
								// Clicking the close icon runs the same hide logic as a user
								// close, which also resets the show-button and add flags.
								closeSheetImage.performClick();
							}
						}
						else // 新增的是排班
						{
							ShiftCheckResult classCheckResult = ShiftConflictChecker.checkShiftChange(context, currentCell, this.wishSchedule, null, false, viewModel);
							showCheckResult(classCheckResult);
							isUpdate = classCheckResult.isUpdate;
							if (isUpdate)
							{
								// On success, regular entries marked as off days are dropped and
								// the new shift appended; every other entry stays.
								List<ItemZallaVo> lstNewSchedule = new ArrayList<>();
								for (ItemZallaVo nextSchedule : lstSchedule)
								{
									if (ShiftConflictChecker.isRegularShift(context, nextSchedule) && nextSchedule.getIsOffday().equalsIgnoreCase("Y"))
									{
										// 刪除排班中的休假
										continue;
									}
									lstNewSchedule.add(nextSchedule);
								}
								lstNewSchedule.add(this.wishSchedule);
								lstSchedule.clear();
								lstSchedule.addAll(lstNewSchedule);
								viewModel.updateCellData(lstSchedule);
								closeSheetImage.performClick();
							}
						}

						if (isUpdate)
						{
							dayModeUpd.shiftEditType = ItemZallaVo.ShiftEditType.add_class.getCode();
						}
					}
					else
					{
						showToast(context.getResources().getString(R.string.over_eight_remind));
					}
				}
				else
				{
					// The open entry being replaced; the work-shift branch below removes it from
					// the list with List.remove.
					ItemZallaVo oldItemZallaVo = viewModel.getEachShiftViewLiveData().getValue();

					if (this.wishSchedule.getIsOffday().equalsIgnoreCase("Y")) // 修改的是例假日
					{
						if (oldItemZallaVo != null)
						{
							// isUpdate is reused here to tell checkHolidayWork whether the entry
							// being replaced was itself an off day.
							isUpdate = AppUtility.isStringEqualsIgnoreCase(oldItemZallaVo.getIsOffday(), "Y");
						}
						ShiftCheckResult holidayCheckResult = ShiftConflictChecker.checkHolidayWork(context, wishSchedule, this.wishSchedule, oldItemZallaVo, isUpdate);
						showCheckResult(holidayCheckResult);
						isUpdate = holidayCheckResult.isUpdate;
						if (isUpdate)
						{
							// Replacing with an off day drops every regular shift from the cell,
							// not only the open entry, before appending the holiday.
							List<ItemZallaVo> lstNewSchedule = new ArrayList<>();
							for (ItemZallaVo nextSchedule : lstSchedule)
							{
								if (!ShiftConflictChecker.isRegularShift(context, nextSchedule))
								{
									lstNewSchedule.add(nextSchedule);
								}
							}
							lstNewSchedule.add(this.wishSchedule);
							lstSchedule.clear();
							lstSchedule.addAll(lstNewSchedule);
							dayModeUpd.shiftEditType = ItemZallaVo.ShiftEditType.replace_class.getCode();
							viewModel.updateCellData(lstSchedule);
							closeSheetImage.performClick();
						}
					}
					else // 修改的是排班
					{
						// A location-only replacement skips the conflict check.
						// tryReplaceLocation(false) tests for it; tryReplaceLocation(true) copies
						// the location onto the open entry and makes that entry the pending pick,
						// so the remove and add below move the same object to the end of the list.
						if (tryReplaceLocation(false))
						{
							isUpdate = true;
							tryReplaceLocation(true);
						}
						else
						{
							ShiftCheckResult checkResult = ShiftConflictChecker.checkShiftChange(context, currentCell, this.wishSchedule, oldItemZallaVo, true, viewModel);
							showCheckResult(checkResult);
							isUpdate = checkResult.isUpdate;
						}

						if (isUpdate)
						{
							dayModeUpd.shiftEditType = ItemZallaVo.ShiftEditType.replace_class.getCode();
							lstSchedule.remove(oldItemZallaVo);
							lstSchedule.add(this.wishSchedule);
							viewModel.updateCellData(lstSchedule);
							closeSheetImage.performClick();
						}
					}
				}
			}
		}

		// Runs only after a change was applied, for add, replace and remove alike.
		if (isUpdate)
		{
			currentCell.setIsModify(true);
			ItemZallaVo targetItem = null;

			if (viewModel.getEachShiftViewLiveData().getValue() != null)
			{
				targetItem = viewModel.getEachShiftViewLiveData().getValue();
			}

			// In week mode only the selected row is refreshed, and only when a row is selected
			// (not -1). Otherwise the day grid receives a DayModeUpd with the cell's date, user
			// and target item.
			if (iOffSet != null && iOffSet == VP2LIST.WeekModeFragment.getIndex())
			{
				// 給列表資料,列動作
				if (viewModel.getSelectedRowPositionLiveData() != null && viewModel.getSelectedRowPositionLiveData().getValue() != -1)
				{
					Integer selectedRow = viewModel.getSelectedRowPositionLiveData().getValue();
					viewModel.setWeekModeRefreshData(selectedRow);
					if (!(IsEditType == ItemZallaVo.ShiftEditType.remove_class || IsEditType == ItemZallaVo.ShiftEditType.remove_location))
					{
						this.wishSchedule.setIsEdit(true);
					}
				}
			}
			else // 給房格資料，更改房格
			{
				dayModeUpd.sDate = DateTimeUtility.formatDate(currentCell.getDate(), "yyyy-MM-dd");
				dayModeUpd.iUser_sn = currentCell.getItemUser().getUserSn();
				dayModeUpd.currentAtdSchUser = currentCell.getItemUser();

				// For removals the target is the entry that was open, since the pending pick only
				// carries the remove marker.
				if (ItemZallaVo.ShiftEditType.valueOf(dayModeUpd.shiftEditType) == ItemZallaVo.ShiftEditType.remove_class || ItemZallaVo.ShiftEditType.valueOf(dayModeUpd.shiftEditType) == ItemZallaVo.ShiftEditType.remove_location)
				{
					dayModeUpd.targetItem = targetItem;
				}
				else
				{
					dayModeUpd.targetItem = this.wishSchedule;
				}

				if (!(IsEditType == ItemZallaVo.ShiftEditType.remove_class || IsEditType == ItemZallaVo.ShiftEditType.remove_location))
				{
					dayModeUpd.targetItem.setIsEdit(true);
				}

				TraceUtility.traceData(verbose, TAG, "setEachShiftView.btnAddUpd.setOnClickListener2");
				viewModel.setEachShiftView(null);
				viewModel.setDayModeRefreshData(dayModeUpd);
				closeSheetImage.performClick();
			}
			// Clears the pending pick and all adapter highlights, so the next pick starts from a
			// fresh copy of whatever entry is opened.
			resetEditState(wishSchedule);
		}
	}

	/**
	 * Asks before leaving edit mode while cells are modified. Yes, wired as the negative button,
	 * leaves edit mode and reloads the last queried range; No leaves everything as it is, and the
	 * dialog cannot be dismissed by tapping outside.
	 */
	private void showExitEditConfirm() {
		String msg = getString(R.string.exit_edit_mode_confirm);
		new AlertDialog.Builder(context)
				.setTitle(getResources().getString(R.string.dlg_WarnTitle))
				.setMessage(msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNeutralButton(R.string.btnNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// stay in edit mode
					}
				})
				.setNegativeButton(R.string.btnYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						viewModel.setModify(false);
						viewModel.setAddTvButton(false);
						scheduleViewModel.setShowButton(false);
						loadScheduleList(startDate, endDate, userSn);
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * Walks every user's date-to-cell map and stops at the first cell flagged modified; an empty
	 * map gives false.
	 */
	private boolean hasModifiedCells() {
		boolean found = false;
		for (Map.Entry<Integer, Map<Date, Cell>> userEntry : viewModel.getWholeCellData().entrySet()) {
			if (found) break;
			for (Cell cell : userEntry.getValue().values()) {
				if (cell.getIsModify()) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Builds the multi-line sheet summary: an optional date and user line, the shift description,
	 * the location label with the name only when set, and a status line only when the entry has a
	 * shift document id. With the all-class switch on it first recomputes and stores the work
	 * minutes on the item, so the call changes schedule.
	 */
	private String buildShiftInfoText(ItemZallaVo schedule) {
		if (allClassSwitch.isChecked())
		{
			schedule.setWorktimeMinutes(String.valueOf(ShiftConflictChecker.calculateWorkMinutes(schedule.getAtclassRestTime(), schedule)));
		}

		StringBuilder sb = new StringBuilder();
		if (schedule.getWorkDate() != null)
		{
			sb.append(schedule.getWorkDate()).append(" ");
		}
		if (schedule.getUserName() != null)
		{
			sb.append(schedule.getUserName()).append("\n");
		}
		String punct = getString(R.string.punct_colon) + " ";
		sb.append(getString(R.string.work_shift)).append(punct).append(ShiftConflictChecker.getScheduleDescription(context, schedule));
		sb.append("\n").append(getString(R.string.location_shift)).append(punct);
		if (schedule.getLocName() != null && !schedule.getLocName().isEmpty())
		{
			sb.append(schedule.getLocName());
		}
		if (!schedule.getShiftDocId().isEmpty()) {
			sb.append("\n").append(getString(R.string.status)).append(punct);
			// The status check ignores case, so "s" also shows wait_shift_in; any other status
			// shows wait_shift_out.
			if ("S".equalsIgnoreCase(schedule.getStatus()))
			{
				sb.append(getString(R.string.wait_shift_in));
			}
			else
			{
				sb.append(getString(R.string.wait_shift_out));
			}
		}
		return sb.toString();
	}

	/**
	 * Creates and executes the user-list task on the UI thread, passing "3" through to the task
	 * unchanged.
	 */
	private void loadUserList(final boolean singleSelect) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getUserListTask = asyncTask.createGetUserListTask(singleSelect);
				getUserListTask.execute("3");
			}
		});
	}

	/**
	 * Shared by back press and the left head button in edit mode: with modified cells it asks
	 * first, otherwise it leaves edit mode at once and hides the sheet buttons.
	 */
	private void handleExitEdit() {
		if (hasModifiedCells()) {
			showExitEditConfirm();
		} else {
			viewModel.setModify(false);
			viewModel.setAddTvButton(false);
			scheduleViewModel.setShowButton(false);
		}
	}

	/**
	 * Must run after setView, since it wires views found there. It installs the close and
	 * add/update handlers, the slot listener, the workShiftBottomObserver registration and
	 * bottomSheetBehavior, which later code uses without null checks.
	 */
	private void setupBottomSheet() {
		closeSheetImage.setOnClickListener(view -> {
			scheduleViewModel.setShowButton(false);
			viewModel.setIsAdd2(false);
			bottomSheetView.setVisibility(View.GONE);
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		});
		// onAddUpdClick repeats the null check and returns early on it.
		addUpdButton.setOnClickListener(view -> {
			if (wishSchedule == null)
			{
				showToast(context.getResources().getString(R.string.pls_select_holiday_or_class));
			}
			onAddUpdClick(wishSchedule);
		});

		// Same owner and class as scheduleViewModel, so this is the same ShiftScheduleViewModel
		// instance.
		workShiftViewModel = new ViewModelProvider(ShiftMaintainActivity.this ).get(ShiftScheduleViewModel.class);
		// Taps on any of the three adapters arrive here with the tapped item and its position.
		slotListener = (index, schedule) -> {
			TraceUtility.traceData(verbose, TAG,
					"WorkShiftViewModel.BottomSheetListener.onItemClicked");
			selectShiftItem(schedule, index);
		};
		workShiftViewModel.setListener(slotListener);

		workShiftViewModel.getCombinedLiveData().observe(this, workShiftBottomObserver);

		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

		// The collapsed and hidden states both clear the show-button and add flags, whether the
		// sheet was dragged or closed from code; the other states are only traced.
		bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				switch (newState) {
					case BottomSheetBehavior.STATE_DRAGGING:
						TraceUtility.traceData(verbose, TAG,
								"BottomSheetCallback - BottomSheetBehavior.STATE_DRAGGING");
						break;
					case BottomSheetBehavior.STATE_SETTLING:
						TraceUtility.traceData(verbose, TAG,
								"BottomSheetCallback - BottomSheetBehavior.STATE_SETTLING");
						break;
					case BottomSheetBehavior.STATE_COLLAPSED:
						TraceUtility.traceData(verbose, TAG,
								"BottomSheetCallback - BottomSheetBehavior.STATE_COLLAPSED");
						scheduleViewModel.setShowButton(false);
						viewModel.setIsAdd2(false);
						break;
					case BottomSheetBehavior.STATE_EXPANDED:
						TraceUtility.traceData(verbose, TAG,
								"BottomSheetCallback - BottomSheetBehavior.STATE_EXPANDED");
						break;
					case BottomSheetBehavior.STATE_HIDDEN:
						scheduleViewModel.setShowButton(false);
						viewModel.setIsAdd2(false);
						TraceUtility.traceData(verbose, TAG,
								"BottomSheetCallback - BottomSheetBehavior.STATE_HIDDEN");
						break;
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				TraceUtility.traceData(verbose, TAG,
						"BottomSheetCallback - slideOffset: " + slideOffset);
			}
		});
	}

	/**
	 * Maps raw ItemUserList elements to ItemAssignList rows for the assign-user screen, each
	 * marked as not required. user_sn goes through Integer.valueOf, so it must be numeric text.
	 */
	private List convertToAssignList(List users)
	{
		List assignList = new ArrayList<>();
		if (users != null)
		{
			for (ItemUserList user : (List<ItemUserList>) users)
			{
				ItemAssignList assign = new ItemAssignList();
				assign.setUser_sn(Integer.valueOf(user.getUser_sn()));
				assign.setUser_id(user.getUser_id());
				assign.setUser_name(user.getUser_name());
				assign.setOrg_name(user.getOrg_name());
				assign.setProj_name(user.getProj_name());
				assign.setRequired("N");
				assign.setProj_sn(user.getProj_sn());
				assign.setUsergroup_sn(user.getUsergroup_sn());
				assign.setUsergroup_name(user.getUsergroup_name());
				assignList.add(assign);
			}
		}
		return assignList;
	}

	/**
	 * 若目前選取的是更換地點，套用地點至原排班
	 */
	private boolean tryReplaceLocation(boolean apply)
	{
		// Applies only when an entry is open and the pending pick's type is replace_location. With
		// apply false it is a pure test; with apply true it copies the location serial and name
		// onto the open entry and swaps wishSchedule for that entry, so later steps work on the
		// original object.
		if (viewModel.getEachShiftViewLiveData().getValue() != null)
		{
			ItemZallaVo current = viewModel.getEachShiftViewLiveData().getValue();
			if (wishSchedule.getShiftEditType() != null && ItemZallaVo.ShiftEditType.replace_location == ItemZallaVo.ShiftEditType.valueOf(wishSchedule.getShiftEditType()))
			{
				if (apply)
				{
					current.setLocSn(wishSchedule.getLocSn());
					current.setLocName(wishSchedule.getLocName());
					wishSchedule = current;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Switches only when toggling to a page other than the current one. The button icon becomes
	 * the week icon for any non-day page; the page changes without smooth scroll, then the mode is
	 * recorded in the view model and prev/next visibility is refreshed.
	 */
	private void setFragment(boolean isToggle, VP2LIST page)
	{
		TraceUtility.traceData(verbose, TAG, "setFrag.isToggle=" + isToggle);
		if (isToggle && page.getIndex() != viewPager.getCurrentItem())
		{
			if (page != VP2LIST.DayModeFragment)
			{
				modeSwitchButton.setBackgroundResource(R.drawable.atd2_week);
				viewPager.setCurrentItem(page.getIndex(), false);
			}
			else
			{
				modeSwitchButton.setBackgroundResource(R.drawable.atd2_day);
				viewPager.setCurrentItem(page.getIndex(), false);
			}
			viewModel.setCurrentMode(viewPager.getCurrentItem());
			updateNavButtons();
		}
	}

	/**
	 * 初始化資料
	 */
	private void initData()
	{
		queryViewModel = new ViewModelProvider(this).get(ScheduleAdvancedQueryViewModel.class);
		// Copies the query view model's date range into the two date fields each time it changes.
		queryViewModel.getDuringDate().observe(this, new Observer<ItemQryDuringDate>()
		{
			@Override
			public void onChanged(ItemQryDuringDate itemQryDuringDate)
			{
				TraceUtility.traceData(verbose, TAG, "queryWindowModel.getDuringDate().onChanged");
				startDateEdit.setText(itemQryDuringDate.getQry_dttm_start());
				endDateEdit.setText(itemQryDuringDate.getQry_dttm_end());
			}
		});

		// Tabs are rebuilt without a selection before the default query picks one.
		resetWindowTabs(false);

		// A fresh start always uses this period's defaults; a restored instance reloads the saved
		// query JSON and falls back to defaults when none was saved.
		if (!isSysDestroyed)
		{
			initDefaultQuery();
		}
		else
		{
			String s = appMain.getParam(AppUtility.ParamKey.shift_maintain_query_window, false);
			if (!isEmptyString(s))
			{
				queryItem = ItemQryShiftMaintain.convStringToItem(s);
			}
			else
			{
				initDefaultQuery();
			}
		}

		queryViewModel.getWindowTabPos().observe(this, new Observer<Integer>()
		{
			@Override
			public void onChanged(Integer integer)
			{
				TraceUtility.traceData(verbose, TAG, "queryWindowModel.getWindowTabPos().onChanged");
				// -1 means no tab; otherwise the tab is reselected only when it differs from the
				// selected one, so the tab listener is not run again for the same tab.
				if (integer != -1 && windowTabs.getSelectedTabPosition() != integer)
				{
					TraceUtility.traceShowToast(context, "Index: " + integer + ", window_tabs.getSelectedTabPosition(): " + windowTabs.getSelectedTabPosition());
					TabLayout.Tab tab = windowTabs.getTabAt(integer);
					if (tab != null)
					{
						tab.select();
					}
				}
			}
		});


		windowTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// Each selection hands queryItem and the chosen tab to the query view model's
				// setDuringDate.
				queryViewModel.setDuringDate(queryItem, tab);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
			}
		});
	}

	/**
	 * 設定編輯框監聽器
	 */
	private void setupEditTextListeners()
	{
		// A tap on the right compound drawable works as a clear button. Returning false lets the
		// normal click still run, and isClear tells that click to skip the picker.
		startDateEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				final EditText editText = (EditText) v;
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (editText.getCompoundDrawables()[2] != null)
					{
						// The hit area runs from the start of the right padding to the right edge.
						// Example: a 300 px field with 48 px total right padding clears on an up
						// event at x 270 but not at x 240.
						if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight() && event.getX() < editText.getWidth())
						{
							isClear = true;
							editText.setText("");
							TraceUtility.traceShowToast(context, "(st)cancle tab!");
							resetWindowTabs(true);
						}
					}
				}
				return false;
			}
		});

		startDateEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The clear icon is shown only while the field is enabled and has text; bi5_blue
				// is loaded when no right drawable exists yet, and passing null hides it.
				Drawable drawable = startDateEdit.getCompoundDrawables()[2];
				if (startDateEdit.isEnabled())
				{
					if (drawable == null)
					{
						drawable = getResources().getDrawable(R.drawable.bi5_blue);
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					Drawable mDrawX = !(s.length() > 0) ? null : drawable;
					startDateEdit.setCompoundDrawables(startDateEdit.getCompoundDrawables()[0], startDateEdit.getCompoundDrawables()[1], mDrawX, startDateEdit.getCompoundDrawables()[3]);
				}
			}
		});

		endDateEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				final EditText editText = (EditText) v;
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (editText.getCompoundDrawables()[2] != null)
					{
						if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight() && event.getX() < editText.getWidth())
						{
							isClear = true;
							editText.setText("");
							TraceUtility.traceShowToast(context, "(ed)cancle tab!");
							resetWindowTabs(true);
						}
					}
				}
				return false;
			}
		});
		endDateEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				Drawable drawable = endDateEdit.getCompoundDrawables()[2];
				if (endDateEdit.isEnabled())
				{
					if (drawable == null)
					{
						drawable = getResources().getDrawable(R.drawable.bi5_blue);
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					Drawable mDrawX = !(s.length() > 0) ? null : drawable;
					endDateEdit.setCompoundDrawables(endDateEdit.getCompoundDrawables()[0], endDateEdit.getCompoundDrawables()[1], mDrawX, endDateEdit.getCompoundDrawables()[3]);
				}
			}
		});

		queryEmpEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				final EditText editText = (EditText) v;
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (editText.getCompoundDrawables()[2] != null)
					{
						if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight() && event.getX() < editText.getWidth())
						{
							// Clearing the employee field also empties the user serials and names
							// in queryItem, persists them, and resets the multi-select tag so the
							// next picker opens with nothing selected.
							isClear = true;
							queryItem.setQry_user_sn("");
							queryItem.setApp_user_name("");
							saveQueryParam();
							editText.setTag(R.id.tag_Multi, queryItem.getQry_user_sn());
							editText.setText(queryItem.getApp_user_name());
						}
					}
				}
				return false;
			}
		});

		queryEmpEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				Drawable drawable = queryEmpEdit.getCompoundDrawables()[2];
				if (queryEmpEdit.isEnabled())
				{
					if (drawable == null)
					{
						drawable = getResources().getDrawable(R.drawable.bi5_blue);
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					Drawable mDrawX = !(s.length() > 0) ? null : drawable;
					queryEmpEdit.setCompoundDrawables(queryEmpEdit.getCompoundDrawables()[0], queryEmpEdit.getCompoundDrawables()[1], mDrawX, queryEmpEdit.getCompoundDrawables()[3]);
				}
			}
		});
	}

	/**
	 * 選取底部面板的項目
	 */
	private void selectShiftItem(ItemZallaVo schedule, int index) {
		ShiftAdapter.BottomShiftType shiftType = ShiftAdapter.BottomShiftType.valueOf(schedule.getShiftType());
		ItemZallaVo.ShiftEditType editType = ItemZallaVo.ShiftEditType.valueOf(schedule.getShiftEditType());
		// Remove markers update wishSchedule without a highlight; every other pick highlights the
		// tapped position in its own row.
		if (fillWishSchedule(schedule, shiftType))
		{
			if (!(editType == ItemZallaVo.ShiftEditType.remove_class || editType == ItemZallaVo.ShiftEditType.remove_location))
			{
				schedule.setIsSelected(true);
				if (shiftType == ShiftAdapter.BottomShiftType.work_shift) {
					workShiftAdapter.selectedPosition = index;
					workShiftAdapter.notifyDataSetChanged();
				} else if (shiftType == ShiftAdapter.BottomShiftType.location_shift) {
					locationAdapter.selectedPosition = index;
					locationAdapter.notifyDataSetChanged();
				} else {
					holidayAdapter.selectedPosition = index;
					holidayAdapter.notifyDataSetChanged();
				}
			}

		}

		// Highlights stay consistent across rows: a work or location pick clears any holiday
		// highlight, and a remove-class pick also clears the location highlight, while a holiday
		// pick clears both work and location highlights.
		if (shiftType == ShiftAdapter.BottomShiftType.work_shift || shiftType == ShiftAdapter.BottomShiftType.location_shift)
		{
			// selectedPosition is -1 when an adapter has no highlight.
			if (holidayAdapter.selectedPosition != -1) {
				holidayAdapter.getItemAt(holidayAdapter.selectedPosition).setIsSelected(false);
				holidayAdapter.notifyDataSetChanged();
			}

			if (locationAdapter.selectedPosition != -1 && editType == ItemZallaVo.ShiftEditType.remove_class) {
				locationAdapter.getItemAt(locationAdapter.selectedPosition).setIsSelected(false);
				locationAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			if (workShiftAdapter.selectedPosition != -1) {
				workShiftAdapter.getItemAt(workShiftAdapter.selectedPosition).setIsSelected(false);
				workShiftAdapter.notifyDataSetChanged();
			}
			if (locationAdapter.selectedPosition != -1)
			{
				locationAdapter.getItemAt(locationAdapter.selectedPosition).setIsSelected(false);
				locationAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * INVISIBLE keeps each button's space in the layout while hiding it when the view model
	 * reports no further page in that direction.
	 */
	final void updateNavButtons() {
		boolean hasPrev = viewModel.canPageBackward();
		boolean hasNext = viewModel.canPageForward();
		if (hasPrev) {
			prevButton.setVisibility(View.VISIBLE);
		} else {
			prevButton.setVisibility(View.INVISIBLE);
		}
		if (hasNext) {
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Resets the highlight in all three bottom-sheet rows.
	 */
	private void clearAdapters() {
		workShiftAdapter.clearSelection();
		locationAdapter.clearSelection();
		holidayAdapter.clearSelection();
	}

	private void resetEditState(ItemZallaVo schedule) {
		wishSchedule = null;
		clearAdapters();
	}

	/**
	 * Runs its body only while userItemList is null and users are loaded, so later calls reuse the
	 * rows. Each user's formatted text becomes the subject and is also split into one subject row
	 * per line.
	 */
	private void buildUserItems() {
		if (userItemList == null && attendUserList != null) {
			userItemList = new ArrayList<>();
			for (Object obj : attendUserList) {
				ItemUserList user = (ItemUserList) obj;
				ItemListData listData = new ItemListData();
				listData.setKey(String.valueOf(user.getUser_sn()));
				String userData = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byUser), user.getUser_name(), user.getUser_id(), user.getOrg_name(), user.getProj_name(), user.getUsergroup_name());
				listData.setSubject(userData);
				if (!isEmptyString(userData)) {
					// A negative limit keeps trailing empty strings, so a text ending in a newline
					// still yields an empty last row.
					String[] aSet = userData.split("\n", -1);
					List<ItemListDataSubject> itemListDataSubjects = new ArrayList<>();
					for (int iLoop = 0; iLoop < aSet.length; iLoop++) {
						ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
						itemListDataSubject.setSubject(aSet[iLoop]);
						itemListDataSubject.setImageID(-1);
						itemListDataSubject.setIsBold(false);
						itemListDataSubject.setTextColor(-1);
						itemListDataSubject.setTextSize(-1);
						itemListDataSubjects.add(itemListDataSubject);
					}
					listData.setSubjectList(itemListDataSubjects);
				}
				String.format(getResources().getString(R.string.schedule_jobadd_user_showdata), user.getUser_name(), user.getOrg_name());
				// The picker shows and sorts users by name, then organization.
				listData.setShowData(user.getUser_name());
				listData.setOrderbykey1(user.getUser_name());
				listData.setOrderbykey2(user.getOrg_name());
				listData.setIsMust(false);
				listData.setIsSelect(false);
				userItemList.add(listData);
			}
		}
	}

	/**
	 * Merges one pick into wishSchedule and returns true once it exists. The first pick starts
	 * from a copy of the open entry, or an empty item when adding; later picks layer onto it, so a
	 * class pick followed by a location pick gives one item with both. It then fills date and user
	 * from the current cell, normalizes times, fills missing work minutes, refreshes the info text
	 * when adding, and recomputes the edit type.
	 */
	private boolean fillWishSchedule(ItemZallaVo schedule, ShiftAdapter.BottomShiftType type)
	{
		TraceUtility.traceData(verbose, TAG, "setWishItemZallaVo");
		TraceUtility.traceData(verbose, TAG, "setWishItemZallaVo.type" + "=" + type);

		// One boxed zero is used for every cleared serial.
		Integer zero = 0;

		ItemZallaVo target = viewModel.getEachShiftViewLiveData().getValue();
		if (wishSchedule == null)
		{
			wishSchedule = new ItemZallaVo();
			if (target != null)
			{
				wishSchedule.setWorkDate(target.getWorkDate());
				wishSchedule.setGroupSn(target.getGroupSn());
				wishSchedule.setIsOffday(target.getIsOffday());
				wishSchedule.setHolidayTypeSn(target.getHolidayTypeSn());
				wishSchedule.setClassSn(target.getClassSn());
				wishSchedule.setLocSn(target.getLocSn());
				wishSchedule.setWorkinTime(target.getWorkinTime());
				wishSchedule.setWorkoffTime(target.getWorkoffTime());
				wishSchedule.setWorktimeMinutes(target.getWorktimeMinutes());
				wishSchedule.setShiftName(target.getShiftName());
				wishSchedule.setLocName(target.getLocName());
				wishSchedule.setShiftColor(target.getShiftColor());
				wishSchedule.setUserName(target.getUserName());
				wishSchedule.setIsSelected(target.getIsSelected());
				wishSchedule.setShiftType(target.getShiftType());
				wishSchedule.setShiftEditType(target.getShiftEditType());
				wishSchedule.setAtclassRestTime(target.getAtclassRestTime());
				wishSchedule.setLeaveData(target.getLeaveData());
				wishSchedule.setOtData(target.getOtData());
				wishSchedule.setOtRule(target.getOtRule());
				wishSchedule.setIsEdit(target.getIsEdit());
			}
		}

		if (type == ShiftAdapter.BottomShiftType.work_shift)
		{
			// The remove-class marker copies only its edit type and its leave and OT data; the
			// class fields keep their previous values.
			if (ItemZallaVo.ShiftEditType.remove_class.getCode().equalsIgnoreCase(schedule.getShiftEditType()))
			{
				wishSchedule.setShiftEditType(schedule.getShiftEditType());
				// 取代支援(請假資料)
				copyLeaveAndOt(wishSchedule, schedule);
			}
			else
			{
				// A work-shift pick takes the class, times, title, color and rest time from the
				// tapped item, the group from the cell's user, and clears the off-day fields.
				Cell cell = viewModel.getCurrentCell();
				if (cell != null && cell.getItemUser() != null) {
					wishSchedule.setGroupSn(cell.getItemUser().getAtdGroupSn());
				}
				wishSchedule.setIsOffday("N");
				wishSchedule.setHolidayTypeSn(zero);

				wishSchedule.setClassSn(schedule.getClassSn());
				wishSchedule.setWorkinTime(schedule.getWorkinTime());
				wishSchedule.setWorkoffTime(schedule.getWorkoffTime());
				wishSchedule.setWorktimeMinutes(schedule.getWorktimeMinutes());
				wishSchedule.setShiftName(ShiftConflictChecker.getShiftTitle(context, schedule));
				wishSchedule.setShiftColor(schedule.getShiftColor());
				wishSchedule.setShiftType(schedule.getShiftType());
				wishSchedule.setAtclassRestTime(schedule.getAtclassRestTime());
				wishSchedule.setShiftEditType(schedule.getShiftEditType());

				// 取代支援(請假資料)
				copyLeaveAndOt(wishSchedule, schedule);

				wishSchedule.setIsOffday("N");
				wishSchedule.setHolidayTypeSn(zero);
			}
		}
		else if (type == ShiftAdapter.BottomShiftType.location_shift)
		{
			// With an open entry, a location pick first turns the pending item into a working day.
			if (target != null)
			{
				wishSchedule.setHolidayTypeSn(zero);
				wishSchedule.setIsOffday("N");
			}

			if(wishSchedule != null && wishSchedule.getIsOffday().equalsIgnoreCase("N"))
			{
				if (ItemZallaVo.ShiftEditType.remove_location.getCode().equalsIgnoreCase(schedule.getShiftEditType()))
				{
					// The remove-location marker sets serial 0 and an empty name; setEditType
					// later reads a 0 location as remove_location.
					wishSchedule.setLocSn(zero);
					wishSchedule.setLocName("");
				}
				else
				{
					wishSchedule.setLocSn(schedule.getLocSn());
					wishSchedule.setLocName(schedule.getShiftName());
				}
			}
		}
		else// 假別種類
		{
			// A holiday pick sets the off-day fields, then zeroes class, location and work minutes
			// after the leave and OT copy.
			wishSchedule.setIsOffday("Y");
			wishSchedule.setHolidayTypeSn(schedule.getHolidayTypeSn());

			wishSchedule.setShiftName(ShiftConflictChecker.getShiftTitle(context, schedule));
			wishSchedule.setShiftColor(schedule.getShiftColor());
			wishSchedule.setShiftType(schedule.getShiftType());
			wishSchedule.setShiftEditType(schedule.getShiftEditType());

			Cell cell = viewModel.getCurrentCell();
			if (cell != null && cell.getItemUser() != null) {
				wishSchedule.setGroupSn(cell.getItemUser().getAtdGroupSn());
			}

			// 取代支援(請假資料)
			copyLeaveAndOt(wishSchedule, schedule);
			wishSchedule.setClassSn(zero);
			wishSchedule.setLocSn(zero);
			wishSchedule.setLocName("");
			wishSchedule.setWorktimeMinutes("0");
		}

		if (wishSchedule != null) {
			Cell cell = viewModel.getCurrentCell();
			String wDate = null;
			Integer iOffSet = viewModel.getCurrentModeLiveData().getValue();
			// In week mode the date and user come from the cell. In day mode the tapped item's
			// work date wins, and the cell's date is used only when that is empty.
			if (iOffSet == VP2LIST.WeekModeFragment.getIndex()) {
				if (cell != null && cell.getDate() != null) {
					wishSchedule.setWorkDate(DateTimeUtility.formatDate(cell.getDate(), "yyyy-MM-dd"));
				}
				if (cell != null && cell.getItemUser() != null) {
					wishSchedule.setUserName(cell.getItemUser().getUserName());
				}
			} else {
				if (schedule != null) {
					wDate = schedule.getWorkDate();
				} else {
					TraceUtility.traceData(verbose, TAG, "itemZallaVo is null at setWishItemZallaVo");
				}

				if (cell != null && cell.getDate() != null) {
					if (AppUtility.isEmptyString(wDate)) {
						wDate = DateTimeUtility.formatDate(cell.getDate(), "yyyy-MM-dd");
					}
				}
				wishSchedule.setWorkDate(wDate);
			}
			if (cell != null && cell.getItemUser() != null)
			{
				wishSchedule.setUserName(cell.getItemUser().getUserName());
			}
			WorkTimeNormalizer.normalizeScheduleTimes(wishSchedule);
			// Minutes are computed from the rest time only when the item has none; a holiday pick
			// has already set "0" and keeps it.
			if (wishSchedule.getWorktimeMinutes() == null || AppUtility.isEmptyString(wishSchedule.getWorktimeMinutes()))
			{
				Integer workingTimeMinutes = ShiftConflictChecker.calculateWorkMinutes(wishSchedule.getAtclassRestTime(), wishSchedule);
				wishSchedule.setWorktimeMinutes(String.valueOf(workingTimeMinutes));
			}
			// While an entry is open the info text keeps describing that entry; only additions
			// show the pending item.
			if (viewModel.getEachShiftViewLiveData().getValue() == null)
			{
				shiftInfoText.setText(buildShiftInfoText(wishSchedule));
				shiftInfoText.setVisibility(View.VISIBLE);
			}

			setEditType();
			return true;
		}
		return false;
	}

	/**
	 * 設定編輯type
	 */
	private void setEditType()
	{
		// A remove_class pick keeps its type. Otherwise no open entry means add_class, and an open
		// entry is compared by class, then by location, to choose the replace or remove type.
		ItemZallaVo currentItem = viewModel.getEachShiftViewLiveData().getValue();
		if (ItemZallaVo.ShiftEditType.remove_class.getCode().equalsIgnoreCase(wishSchedule.getShiftEditType()))
		{
			return;
		}
		if(currentItem != null)//只能修改展開的排班內容
		{
			// Compares the class numbers by value; a different class value counts as a class
			// change and takes the branch below.
			if (Objects.equals(currentItem.getClassSn(), wishSchedule.getClassSn()))//抓現在選的跟原來排班的班別關係
			{
				// This is also a value comparison. Clearing the location sets 0, which
				// makes it remove_location; any other location makes it replace_location.
				if (!Objects.equals(currentItem.getLocSn(), wishSchedule.getLocSn()))
				{
					if (wishSchedule.getLocSn() == 0)
					{
						wishSchedule.setShiftEditType(ItemZallaVo.ShiftEditType.remove_location.getCode());
					}
					else
					{
						wishSchedule.setShiftEditType(ItemZallaVo.ShiftEditType.replace_location.getCode());
					}
				}
				else
				{
					// Same class and same location still counts as replace_class.
					wishSchedule.setShiftEditType(ItemZallaVo.ShiftEditType.replace_class.getCode());
				}
			}
			else
			{
				// A different class with class and holiday type both 0 means the pick cleared the
				// entry, giving remove_class; any other difference is replace_class.
				if(wishSchedule.getClassSn() == 0 && wishSchedule.getHolidayTypeSn() == 0)
				{
					wishSchedule.setShiftEditType(ItemZallaVo.ShiftEditType.remove_class.getCode());
				}
				else
				{
					wishSchedule.setShiftEditType(ItemZallaVo.ShiftEditType.replace_class.getCode());
				}
			}
		}
		else
		{
			wishSchedule.setShiftEditType(ItemZallaVo.ShiftEditType.add_class.getCode());
		}

	}

	/**
	 * Opens the class filter screen with every class under slot-map key 4, rows pre-marked from
	 * classSelectList. The rows go through the AppMain cache for the next activity level, not
	 * through the intent, and the result returns via filterResultLauncher. Without key 4 the
	 * no-class toast is shown.
	 */
	private void showClassSelectList()
	{
		TraceUtility.traceData(verbose, TAG, "showClassSelectList");

		Map<Integer, List<ItemZallaVo>> resultMap = scheduleViewModel.getSlotMap();

		if (resultMap != null && resultMap.containsKey(4))
		{
			List<ItemZallaVo> shiftList = resultMap.get(4);
			List<ItemAppAtdListData> listData = convertClassToItems(shiftList);

			String title = getResources().getString(R.string.atd_manage_maintsche_filter_class_title);
			// The filter screen's previous cache entry is removed before the new rows are stored.
			appMain.removeCacheDataByType(atd_manage_maintsche_filter.TAG, false, iActivityLevelNext);
			Intent intent = new Intent();
			List<ItemAppTransation> lstItem = new ArrayList<>();
			String data = ItemAppAtdListData.convListToString(listData);
			// 儲存物件轉JSON字串
			lstItem.add(appMain.createTransaction("BUNDLE_ItemAppAtdListData", data));

			// 類別存回cache
			appMain.setCacheDataByType(atd_manage_maintsche_filter.TAG, lstItem, false, iActivityLevelNext);

			Bundle bundle = new Bundle();
			bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
			bundle.putString("BUNDLE_ActivityTitle", title);
			bundle.putBoolean("BUNDLE_IsSingle", false);
			intent.putExtras(bundle);
			intent.setClass(context, atd_manage_maintsche_filter.class);
			filterResultLauncher.launch(intent);
		}
		else
		{
			String getString = getString(R.string.atd_manage_maintsche_msg_no_class);
			showToast(getString);
		}
	}

	/**
	 * Turns each class into a selectable row whose key and return value are the class serial, with
	 * a subject of title and in ~ out times on two lines. Example: class 12 from 08:00 to 17:00
	 * returns "12" with the times line "08:00 ~ 17:00". classSelectList is loaded from the saved
	 * param exactly as in convertClassToSelectList.
	 */
	private List<ItemAppAtdListData> convertClassToItems(List<ItemZallaVo> sch)
	{
		List<ItemAppAtdListData> itemData = new ArrayList<>();
		if (classSelectList == null) {
			String s = this.appMain.getParam(AppUtility.ParamKey.atd_class_remind_save, false);
			if (!AppUtility.isEmptyString(s))
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "convertClassToSelectList.atd_class_remind_save=" + s);
				s = s.replaceAll(" ", "").replaceAll("\\[", "").replaceAll("\\]", "");
				final String[] stringArray = s.split(",");
				classSelectList = new ArrayList<>(Arrays.asList(stringArray));
			}
		}

		if (sch != null)
		{
			for (ItemZallaVo i : sch)
			{
				ItemAppAtdListData item = new ItemAppAtdListData();
				item.setKey(String.valueOf(i.getClassSn()));
				item.setLineColor(i.getShiftColor());
				item.setSubject(ShiftConflictChecker.getShiftTitle(context, i) + "\n" + i.getWorkinTime() + " ~ " + i.getWorkoffTime());
				String returnData = String.valueOf(i.getClassSn());
				item.setReturnData(returnData);
				if (classSelectList != null && classSelectList.contains(returnData))
				{
					item.setIsSelect(true);
				}
				else
				{
					item.setIsSelect(false);
				}
				itemData.add(item);
			}
		}
		return itemData;
	}

	// 建立listener
	ActivityResultLauncher filterResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {

				@Override
				public void onActivityResult(ActivityResult result) {
					TraceUtility.traceData(verbose, TAG, "mGetResult.onActivityResult");
					int iCode = result.getResultCode();
					Intent ittReturn = result.getData();
					TraceUtility.traceData(verbose, TAG, "mGetResult.resultCode=" + iCode);

					if (iCode == 121)
					{
						boolean isCompress = false;

						if (ittReturn != null && ittReturn.hasExtra("BUNDLE_IS_COMPRESS"))
						{
							isCompress = ittReturn.getBooleanExtra("BUNDLE_IS_COMPRESS", false);
						}

						if (ittReturn != null && ittReturn.hasExtra("BUNDLE_SELECT_RETURN"))
						{
							String sData = ittReturn.getStringExtra("BUNDLE_SELECT_RETURN");
							if (isCompress) {
								try {
									// A decoding IOException is ignored and the undecoded string
									// is parsed as it is.
									sData = CompressionUtility.gzipBase64Decode(sData);
								} catch (IOException ignored) {
								}
							}
							List<ItemAppAtdListData> convertList = ItemAppAtdListData.convStringToList(sData);

							Map<Integer, List<ItemZallaVo>> shiftMap = scheduleViewModel.getSlotMap();
							if (shiftMap != null && shiftMap.containsKey(4))
							{
								List<ItemZallaVo> shiftList = shiftMap.get(4);
								final List<ItemZallaVo> resultList = applyClassSelection(shiftList, convertList);
								if (resultList != null && resultList.size() != 0)
								{
									scheduleViewModel.onWorkShiftSelected(ShiftAdapter.BottomShiftType.work_shift, resultList);
								}
								else
								{
									scheduleViewModel.clearFilter();
								}

							}
						}
					}
				}
			});

	/**
	 * Rebuilds the sheet on every slot-map change and always expands it. In edit mode on a cell
	 * that is not shift-in/out, it fills the three rows from map keys 1 (work shifts), 2
	 * (locations) and 3 (holidays), adds remove markers when an existing entry is being updated,
	 * and preselects the items matching that entry or the pending pick. Otherwise it shows the
	 * class-info title and hides the edit group.
	 */
	final Observer<Map<Integer, List<ItemZallaVo>>> workShiftBottomObserver = new Observer<Map<Integer, List<ItemZallaVo>>>()
	{

		@Override
		public void onChanged(Map<Integer, List<ItemZallaVo>> map)
		{
			TraceUtility.traceData(verbose, TAG, "workShiftBottomObserver.onChanged");
			TraceUtility.traceData(verbose, TAG, "workShiftBottomObserver.onChanged.map=" + (map == null));

			// When adding, the info text first shows only the cell's date and user.
			if (viewModel.getIsAddLiveData().getValue() != null && viewModel.getIsAddLiveData().getValue())
			{
				ItemZallaVo tempItemZallaVo = new ItemZallaVo();
				Cell cell = viewModel.getCurrentCell();
				if (cell != null && cell.getDate() != null)
				{
					tempItemZallaVo.setWorkDate(DateTimeUtility.formatDate(cell.getDate(), "yyyy-MM-dd"));
				}
				if(cell != null && cell.getItemUser() != null)
				{
					tempItemZallaVo.setUserName(cell.getItemUser().getUserName());
				}
				shiftInfoText.setText((buildShiftInfoText(tempItemZallaVo)));
				shiftInfoText.setVisibility(View.VISIBLE);
			}

			scheduleViewModel.setShowButton(true);
			bottomSheetView.setVisibility(View.VISIBLE);
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


			boolean isShiftInOut = viewModel.getCurrentCell() != null && viewModel.getCurrentCell().getIsShiftInOut();
			if (map != null && viewModel.getModifyLiveData().getValue() != null && viewModel.getModifyLiveData().getValue() && !isShiftInOut)
			{
				boolean isEditType;
				// empty is index 0, used for the first work-shift element and the holiday row's
				// front slot.
				int empty = 0;

				if (viewModel.getIsAddLiveData().getValue() != null && viewModel.getIsAddLiveData().getValue())
				{
					bottomTitleText.setText(getString(R.string.atd_add));
					addUpdButton.setText(getString(R.string.shift_add));
					isEditType = false;
				}
				else
				{
					bottomTitleText.setText(getString(R.string.atd_upd));
					addUpdButton.setText(getString(R.string.shift_update));
					isEditType = true;
				}

				groupLayout.setVisibility(View.VISIBLE);

				List<ItemZallaVo> workShift = new ArrayList<>();

				if (isEditType)
				{
					// The remove-class marker carries the leave data, OT data and OT rule of the
					// first work-shift item, so copyLeaveAndOt can keep them when the class is
					// removed.
					ItemZallaVo.ShiftEditType type = ItemZallaVo.ShiftEditType.remove_class;
					ItemZallaVo schedule = new ItemZallaVo();
					schedule.setShiftType(ShiftAdapter.BottomShiftType.work_shift.getCode());
					schedule.setShiftEditType(type.getCode());
					schedule.setShiftName(getString(type.getTitleRes()));
					schedule.setShiftColor(ColorUtility.parseColorWithDefault(type.getColor()));
					if(map.containsKey(1) && map.get(1) != null && map.get(1).size() > 0)
					{
						ItemZallaVo s = map.get(1).get(empty);
						schedule.setLeaveData(s.getLeaveData());
						schedule.setOtData(s.getOtData());
						schedule.setOtRule(s.getOtRule());
					}
					workShift.add(schedule);
				}
				if(map.containsKey(1) && map.get(1) != null)
				{
					workShift.addAll(map.get(1));
				}
				List<ItemZallaVo> location = new ArrayList<>();
				if (isEditType)
				{
					ItemZallaVo.ShiftEditType type = ItemZallaVo.ShiftEditType.remove_location;
					ItemZallaVo schedule = new ItemZallaVo();
					schedule.setShiftType(ShiftAdapter.BottomShiftType.location_shift.getCode());
					schedule.setShiftEditType(type.getCode());
					schedule.setShiftName(getString(type.getTitleRes()));
					schedule.setShiftColor(ColorUtility.parseColorWithDefault(type.getColor()));

					location.add(schedule);
				}

				if(map.containsKey(2) && map.get(2) != null)
				{
					location.addAll(map.get(2));
				}

				List<ItemZallaVo> holiday = new ArrayList<>();
				if(map.containsKey(3) && map.get(3) != null)
				{
					holiday.addAll(map.get(3));
				}

				// Only the location list is handed to workShiftViewModel.
				workShiftViewModel.setListValue(location);

				// The search button is shown only when key 2 has entries; its listener reads that
				// key from the map captured here at click time.
				if(map.containsKey(2) && map.get(2) != null) {
					if(map.get(2).size() == 0)
					{
						locSearchButton.setVisibility(View.GONE);
					}
					else
					{
						locSearchButton.setVisibility(View.VISIBLE);
						locSearchButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								showLocationList(map.get(2));
							}
						});
					}
				}

				// Each adapter is created once; later rebuilds clear its highlight before swapping
				// in the new items.
				if(workShiftAdapter == null)
				{
					workShiftAdapter = new ShiftAdapter(ShiftMaintainActivity.this, workShift, workShiftViewModel);
					workShiftRecycler.setLayoutManager(new LinearLayoutManager(ShiftMaintainActivity.this, RecyclerView.HORIZONTAL, false));
					workShiftRecycler.setAdapter(workShiftAdapter);
				}
				else
				{
					workShiftAdapter.clearSelection();
					workShiftAdapter.setItems(workShift);
				}

				if(locationAdapter == null)
				{
					locationAdapter = new ShiftAdapter(ShiftMaintainActivity.this, location, workShiftViewModel);
					locationRecycler.setLayoutManager(new LinearLayoutManager(ShiftMaintainActivity.this, RecyclerView.HORIZONTAL, false));
					locationRecycler.setAdapter(locationAdapter);
				}
				else
				{
					locationAdapter.clearSelection();
					locationAdapter.setItems(location);
				}

				if(holidayAdapter == null)
				{
					holidayAdapter = new ShiftAdapter(ShiftMaintainActivity.this, holiday, workShiftViewModel);
					holidayRecycler.setLayoutManager(new LinearLayoutManager(ShiftMaintainActivity.this, RecyclerView.HORIZONTAL, false));
					holidayRecycler.setAdapter(holidayAdapter);
				}
				else
				{
					holidayAdapter.clearSelection();
					holidayAdapter.setItems(holiday);
				}

				// With an open entry, each row's match is moved to the front and selected as if
				// tapped. The work and location rows swap into position 1, because position 0
				// holds the remove marker; the holiday row has no marker and swaps into 0.
				// Example: a class match at index 4 trades places with index 1, then index 1 is
				// selected. A pending pick takes the place of the open entry.
				if(viewModel.getEachShiftViewLiveData().getValue() != null)
				{
					clearAdapters();
					ItemZallaVo eachShiftView = viewModel.getEachShiftViewLiveData().getValue();
					if(wishSchedule != null)
					{
						eachShiftView = wishSchedule;
					}
					for (int index = 0; index < workShift.size(); index++)
					{
						ItemZallaVo schedule = workShift.get(index);
						if (schedule.getClassSn() != null && schedule.getClassSn().equals(eachShiftView.getClassSn()))
						{
							workShiftAdapter.swapItems(1, index);
							selectShiftItem(workShift.get(1), 1);
							break;
						}
					}
					for (int index = 0; index < location.size(); index++)
					{
						ItemZallaVo schedule = location.get(index);
						if (schedule.getLocSn() != null && schedule.getLocSn().equals(eachShiftView.getLocSn()))
						{
							locationAdapter.swapItems(1, index);
							selectShiftItem(location.get(1), 1);
							break;
						}
					}
					for (int index = 0; index < holiday.size(); index++)
					{
						ItemZallaVo schedule = holiday.get(index);
						if (schedule.getHolidayTypeSn() != null && schedule.getHolidayTypeSn().equals(eachShiftView.getHolidayTypeSn()))
						{
							holidayAdapter.swapItems(empty, index);
							selectShiftItem(holiday.get(empty), empty);
							break;
						}
					}
				}

			}
			else if (viewModel.getModifyLiveData().getValue() == null || !viewModel.getModifyLiveData().getValue() || isShiftInOut)
			{
				bottomTitleText.setText(getString(R.string.atd_manage_maintsche_title_classinfo));
				groupLayout.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Handles the location list dialog. Message 2001 carries the picked row as JSON under "data"
	 * and dismisses the dialog; 2004 only dismisses.
	 */
	private Handler locationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			hideSoftInputWindow();
			Bundle data = msg.getData();
			switch (msg.what)
			{
				case 2001:
					if (dialog != null)
					{
						dialog.dismiss();
					}
					String sData = data.getString("data");
					ItemListData value = ItemListData.convStringToItem(sData);
					List<ItemZallaVo> list = null;

					list = locationAdapter.getItems();
					if (list == null || list.isEmpty())
					{
						return;
					}

					for (int i = 0; i < list.size(); i++)
					{
						ItemZallaVo wSchedule = list.get(i);
						// index is 1 when row 0 is the remove-location marker, else 0, so the
						// chosen location lands right after the marker.
						int index = ItemZallaVo.ShiftEditType.remove_location.getCode().equalsIgnoreCase(list.get(0).getShiftEditType()) ? 1 : 0;
						// Rows are matched by comparing the picked key with the location serial as
						// text; after the swap, the row is selected, scrolled into view and
						// redrawn.
						if (wSchedule.getLocSn() != null && value.getKey().equals(wSchedule.getLocSn().toString()))
						{
							locationAdapter.clearSelection();
							locationAdapter.swapItems(index, i);
							ItemZallaVo itemZallaVo = locationAdapter.getItemAt(index);

							if (itemZallaVo == null)
							{
								return;
							}

							selectShiftItem(itemZallaVo, index);
							locationRecycler.scrollToPosition(0);
							locationAdapter.notifyItemChanged(index);
							return;
						}
					}
					return;
				case 2004:
					if (dialog != null)
					{
						dialog.dismiss();
					}
				// 2004 falls through to default after dismissing.
				default:
					break;
			}
		}
	};

	/**
	 * Nothing is shown when the result has no message; remind type toast shows a toast, and any
	 * other type shows a warning dialog.
	 */
	private void showCheckResult(ShiftCheckResult result)
	{
		if (!AppUtility.isEmptyString(result.message)) {
			ShiftCheckResult.RemindType remindType = ShiftCheckResult.RemindType.valueOf(result.remindType);
			if (remindType == ShiftCheckResult.RemindType.toast)
			{
				showToast(result.message);
			}
			else
			{
				alertHelper.showMessageDialog(getString(R.string.dlg_WarnTitle), result.message, false, AlertDialogHelper.MessageType.alert);
			}
		}
	}

	/**
	 * Passed to the AppAsyncTask constructed in onCreate, which has the async tasks created from
	 * it report through this handler.
	 */
	Handler asyncHandler = new ShiftMaintainHandler(this);
	private ImageView closeSheetImage;
	AtdUtility.emAtdCheckType checkType;
	/**
	 * JSON of the last update payload, saved in the Bundle so the warning dialog's confirm can
	 * resend it with chk_rule N.
	 */
	String infoUpdData;

	// order: WeekMode -> DayMode
	public enum VP2LIST
	{
		/**
		 * index is the ViewPager2 position, matching ShiftPagerAdapter.createFragment: 0 for week,
		 * 1 for day.
		 */
		WeekModeFragment("WeekModeFragment",0), DayModeFragment("TimeTableFragment",1);

		private String code;
		private int index;

		VP2LIST(String code,int index) {
			this.code = code;
			this.index = index;
		}
		public String getCode() {
			return code;
		}
		public int getIndex() {
			return index;
		}
	}

	/**
	 * Restores fields from the saved Bundle, then reads the entries that
	 * saveCacheWhenSystemRelease stored for this activity level: the attendee list, the group and
	 * project lists, and the class selection. Keys missing from the Bundle leave the field's
	 * default.
	 */
	private void getCacheData(Bundle instanceState)
	{
		if (instanceState.containsKey("SV_api_start_date"))
		{
			startDate = instanceState.getString("SV_api_start_date");
		}
		if (instanceState.containsKey("SV_api_end_date"))
		{
			endDate = instanceState.getString("SV_api_end_date");
        }

		if (instanceState.containsKey("SV_api_user_sn"))
		{
			userSn = instanceState.getString("SV_api_user_sn");
		}

		if (instanceState.containsKey("SV_api_emp_user_sn"))
		{
			empUserSn = instanceState.getString("SV_api_emp_user_sn");
		}

		if (instanceState.containsKey("SV_api_work_date"))
		{
			workDate = instanceState.getString("SV_api_work_date");
		}

		if (instanceState.containsKey("SV_api_param_type"))
		{
			paramType = instanceState.getString("SV_api_param_type");
		}

		if (instanceState.containsKey("SV_api_is_detail"))
		{
			isDetail = instanceState.getString("SV_api_is_detail");
		}

		if (instanceState.containsKey("SV_api_only_enable"))
		{
			onlyEnable = instanceState.getString("SV_api_only_enable");
		}

		if (instanceState.containsKey("SV_api_chk_rule"))
		{
			checkRule = instanceState.getString("SV_api_chk_rule");
		}
		if (instanceState.containsKey("SV_sInfoUpdData"))
		{
			infoUpdData = instanceState.getString("SV_sInfoUpdData");
		}

		if (instanceState.containsKey("BUNDLE_IsSysDestroy"))
		{
			isSysDestroyed = instanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(verbose, TAG, "BUNDLE_IsSysDestroy" + " = " + isSysDestroyed);
		}
		if(instanceState.containsKey("SV_wishItemZallaVo"))
		{
			String temp = instanceState.getString("SV_wishItemZallaVo");
			wishSchedule = ItemZallaVo.convStringToItem(temp);
		}
		if(instanceState.containsKey("SV_isClear"))
		{
			isClear = instanceState.getBoolean("SV_isClear");
			TraceUtility.traceData(verbose, TAG, "SV_isClear" + " = " + isClear);
		}
		if(instanceState.containsKey("SV_isInit"))
		{
			isInit = instanceState.getBoolean("SV_isInit");
		}
		if(instanceState.containsKey("SV_isUserLastQueryOpen"))
		{
			lastQueryOpen = instanceState.getBoolean("SV_isUserLastQueryOpen");
		}
		if(instanceState.containsKey("BUNDLE_IS_QUERY_WINDOW_OPEN"))
		{
			isQueryOpen = instanceState.getBoolean("BUNDLE_IS_QUERY_WINDOW_OPEN");
		}
		// getBoolean returns false when the key is absent.
		isSingle = instanceState.getBoolean("BUNDLE_isSingle");
		List<ItemAppTransation> values = appMain.getCacheDataByType(TAG, true, iActivityLevel);
		for (ItemAppTransation itemAppTransation : values)
		{
			if (itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemAttendUser"))
			{
				attendUserList = ItemUserList.convStringToList(itemAppTransation.getTdata());
			}
			else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Group"))
			{
				groupItems = ItemListData.convStringToList(itemAppTransation.getTdata());
			}
			else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Project"))
			{
				projectItems = ItemListData.convStringToList(itemAppTransation.getTdata());
			}
			else if(itemAppTransation.getTid().equalsIgnoreCase("SV_mlstClassSn"))
			{
				// Read with GsonHelper from the JSON that saveCacheWhenSystemRelease writes with
				// its own Gson.
				classSelectList = (List<String>) GsonHelper.fromJson2(itemAppTransation.getTdata(), new TypeToken<List<String>>(){}.getType());
			}

		}
	}

	/**
	 * Writes only when attendUserList is loaded, so the group, project and class lists are never
	 * saved without it. The class list is serialized with a Gson built with StringAdapterFactory.
	 */
	private void saveCacheWhenSystemRelease()
	{

		TraceUtility.traceData(verbose, TAG, "saveCacheWhenSystemRelease");
		if (attendUserList != null)
		{
			List<ItemAppTransation> values = new ArrayList<>();
			values.add(appMain.createTransaction("BUNDLE_lstItemAttendUser", ItemUserList.convListToString(attendUserList)));
			values.add(appMain.createTransaction("BUNDLE_lstItemListData_Group", ItemListData.convListToString(groupItems)));
			values.add(appMain.createTransaction("BUNDLE_lstItemListData_Project", ItemListData.convListToString(projectItems)));
			TraceUtility.traceData(verbose, TAG, "saveCacheWhenSystemRelease.Gson gson");
			Gson gson = new GsonBuilder()
					.registerTypeAdapterFactory(new StringAdapterFactory())
					.create();
			values.add(appMain.createTransaction("SV_mlstClassSn", gson.toJson(classSelectList)));
			appMain.setCacheDataByType(TAG, values, true, iActivityLevel);
		}
	}

	/**
	 * Clears projectItems in place and adds one row per ItemProj; elements must be ItemProj. A
	 * null list leaves it empty.
	 */
	final void setProjectList(List list)
	{
		projectItems.clear();
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				ItemProj proj = (ItemProj) list.get(i);
				ItemListData data = new ItemListData();
				data.setKey(proj.getProj_sn());
				String subject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject), proj.getProj_id(), proj.getProj_name());
				if (!isEmptyString(subject))
				{
					// As with users, the formatted text is split into one subject row per line,
					// keeping trailing empty lines.
					String[] aSet = subject.split("\n", -1);
					List<ItemListDataSubject> itemListDataSubjects = new ArrayList<>();
					for (int iLoop = 0; iLoop < aSet.length; iLoop++)
					{
						ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
						itemListDataSubject.setSubject(aSet[iLoop]);
						itemListDataSubject.setImageID(-1);
						itemListDataSubject.setIsBold(false);
						itemListDataSubject.setTextColor(-1);
						itemListDataSubject.setTextSize(-1);
						itemListDataSubjects.add(itemListDataSubject);
					}
					data.setSubjectList(itemListDataSubjects);
				}
				data.setSubject(subject);
				data.setShowData(proj.getProj_name());
				data.setIsSelect(false);
				projectItems.add(data);
			}
		}
	}

	/**
	 * Clears groupItems in place and adds one row per ItemUsergroup; unlike projects, each group
	 * has a single subject row that is not split.
	 */
	final void setUsergroupList(List list)
	{
		groupItems.clear();
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				ItemUsergroup group = (ItemUsergroup) list.get(i);
				ItemListData data = new ItemListData();
				data.setKey(group.getUsergroup_sn());
				String subject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup), group.getUsergroup_name());
				if (!isEmptyString(subject))
				{
					List<ItemListDataSubject> itemListDataSubjects = new ArrayList<>();
					ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
					itemListDataSubject.setSubject(subject);
					itemListDataSubject.setImageID(-1);
					itemListDataSubject.setIsBold(false);
					itemListDataSubject.setTextColor(-1);
					itemListDataSubject.setTextSize(-1);
					itemListDataSubjects.add(itemListDataSubject);
					data.setSubjectList(itemListDataSubjects);
				}
				data.setSubject(subject);
				data.setShowData(group.getUsergroup_name());
				data.setIsSelect(false);
				groupItems.add(data);
			}
		}
	}

	// 設定畫面元件
	private void setView()
	{

		bottomSheetView = findViewById(R.id.fragment_week_mode_design_bottom_sheet);
		mainDataLayout = findViewById(R.id.activity_shift_maintain_clMainScheduleData);

		closeSheetImage = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_ivBtnClose);
		bottomTitleText = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_tvTitle);
		shiftInfoText = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_tvShiftInfo);
		groupLayout = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_llGroup);
		addUpdButton = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnAddUpd);
		locSearchButton = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnLocSearch);
		classAmountText = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_tvClassAmount);
		filterButton = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnFilter);
		allClassSwitch = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_sw_all_class);
		allLocationSwitch = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_sw_all_location);

		workShiftRecycler = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_rcListWokShift);
		locationRecycler = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_rcListWokShift2);
		holidayRecycler = findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_rcListWokShift3);

		windowTabs = findViewById(R.id.activity_shift_maintain_query_window_tabs);
		queryActionLayout = findViewById(R.id.activity_shift_maintain_query_window_llActionQuery);
		queryParamLayout = findViewById(R.id.activity_shift_maintain_query_window_llActionQueryParam);
		startDateEdit = findViewById(R.id.activity_shift_maintain_query_window_edtDateStart);
		endDateEdit = findViewById(R.id.activity_shift_maintain_query_window_edtDateEnd);
		queryEmpEdit = findViewById(R.id.activity_shift_maintain_query_window_edtQueryEmp);
		queryButton = findViewById(R.id.activity_shift_maintain_query_window_btnQuery);
		closeQueryImage = findViewById(R.id.activity_shift_maintain_query_window_ivClose);
		queryMsgText = findViewById(R.id.activity_shift_maintain_tvQryMsg);
		queryWindowButton = findViewById(R.id.activity_shift_maintain_btnQueryWindow);
		modeSwitchButton = findViewById(R.id.activity_shift_maintain_btnModeSwitch);
		titleCalendarText = findViewById(R.id.activity_shift_maintain_tv_title_calendar);
		subTitleCalendarText = findViewById(R.id.activity_shift_maintain_tv_sub_title_calendar);
		prevButton = findViewById(R.id.activity_shift_maintain_btn_prev);
		nextButton = findViewById(R.id.activity_shift_maintain_btn_next);
		viewPager = findViewById(R.id.activity_shift_maintain_view_pager2);

		ivHeadRight.setVisibility(View.INVISIBLE);
		tvRight.setText(R.string.schedule_sort_list_edit);
		tvRight.setVisibility(View.VISIBLE);
		rlRight.setVisibility(View.INVISIBLE);
		mainDataLayout.setVisibility(View.INVISIBLE);
		queryMsgText.setText(getString(R.string.atd_manage_maintsche_msg_query_first));
	}

	/**
	 * Start non-null because setProjectList and setUsergroupList clear them; getCacheData may
	 * replace them with restored lists.
	 */
	private List<ItemListData> projectItems = new ArrayList<>();
	private List<ItemListData> groupItems = new ArrayList<>();

	/**
	 * 設定日期選擇器 (欄位本身或欄位所屬LinearLayout
	 *
	 * @param viewItem
	 */
	public void showDatePickerDialog(View viewItem)
	{
		InfoDateTime thisCal = new InfoDateTime();
		thisCal = InfoDateTime.getInfoDateTime(DateTimeUtility.getNowDate());
		DateTimeDialogHelper.DTDShowType dtdType = DateTimeDialogHelper.DTDShowType.eDate;
		// Nothing opens while another dialog is showing.
		if (dialog == null || !dialog.isShowing())
		{
			String msg = "";
			try
			{
				// A date field opens a plain date picker seeded from its current text.
				if (viewItem instanceof EditText)
				{
					thisCal = new InfoDateTime();
					thisCal = InfoDateTime.getInfoDateTime(((EditText) viewItem).getText().toString());
					dialog = new DateTimeDialogHelper().createDateDialog(context, thisCal, dtdType, dateSelectHandler, viewItem.getId());
				}
				else
				{
					// 已查詢出資料時，僅能選擇目前顯示期間內的日期
					if (viewModel.getInfoAttendanceScheduleListLiveData().getValue() != null && viewModel.getMediatorLiveData().getValue() != null)
					{
						TitleDate weekList = viewModel.getMediatorLiveData().getValue();
						try
						{
							// main_period is split on "~"; equal ends mean the loaded range is one
							// day, so a message is toasted instead of a picker. Otherwise the
							// range picker is seeded from the view model's start calendar, or the
							// period start if that cannot be read, and bounded by the two ends.
							String[] mlPeriod = weekList.main_period.split("~", -1);
							if (mlPeriod.length > 1 && AppUtility.isStringEqualsIgnoreCase(mlPeriod[0], mlPeriod[1]))
							{
								msg = getResources().getString(R.string.atd_manage_maintsche_msg_date_onlyone);
							}
							else
							{
								final Calendar monday = viewModel.getStartCalendarLiveData().getValue();
								String mon = DateTimeUtility.formatCalendar(monday, "yyyy-MM-dd");

								thisCal = new InfoDateTime();
								thisCal = InfoDateTime.getInfoDateTime(mon);

								if (thisCal == null)
								{
									thisCal = new InfoDateTime();
									thisCal = InfoDateTime.getInfoDateTime(mlPeriod[0]);
								}

								final Date start = DateTimeUtility.parseDate(mlPeriod[0], "yyyy-MM-dd");
								final Date end = DateTimeUtility.parseDate(mlPeriod[1], "yyyy-MM-dd");

								dialog = new DateTimeDialogHelper().createDateRangeDialog(context, thisCal, dateSelectHandler, viewItem.getId(), start, end);
							}
						}
						catch (Exception e)
						{
							TraceUtility.traceData(verbose, TAG, e.getMessage());
							msg = "Exception：" + e.getMessage();
						}
					}
					else
					{
						dialog = new DateTimeDialogHelper().createDateDialog(context, thisCal, dtdType, dateSelectHandler, viewItem.getId());
					}
				}
				// The dialog is shown only when no message was set.
				if (AppUtility.isEmptyString(msg))
				{
					dialog.show();
				}
			}
			catch (IllegalArgumentException e)
			{
				msg = "IllegalArgumentException：" + e.getMessage() + " / " + thisCal.toString();
			}
			catch (Exception e)
			{
				msg = "Exception：" + e.getMessage() + " / " + thisCal.toString();
			}
			finally
			{
				// The finally block toasts any message at the bottom, including exception text.
				if (!AppUtility.isEmptyString(msg))
				{
					showToast(msg, Gravity.BOTTOM);
				}
			}
		}
	}

	/**
	 * 儲存查詢參數為純文字字串
	 */
	private void saveQueryParam()
	{
		// Does nothing while queryItem is null.
		if(queryItem != null)
		{
			String json = ItemQryShiftMaintain.convItemToString(queryItem);
			appMain.setParam(AppUtility.ParamKey.shift_maintain_query_window, json, false, false);
		}
	}

	/**
	 * Saves classSelectList as Arrays.toString, e.g. "12" and "7" become "[12, 7]", which
	 * convertClassToSelectList parses back. An empty list saves an empty string; a null list saves
	 * nothing.
	 */
	private void saveClassParam()
	{
		if (classSelectList != null) {
			String mlstClassSn;
			if (classSelectList.size() > 0)
			{
				mlstClassSn = Arrays.toString(classSelectList.toArray(new String[classSelectList.size()]));
			}
			else
			{
				mlstClassSn = "";
			}
			TraceUtility.traceData(verbose, TAG, "saveUtilityParamAllClass.atd_class_remind_save=" + mlstClassSn);
			appMain.setParam(AppUtility.ParamKey.atd_class_remind_save, mlstClassSn, true, false);
		}
	}

	/**
	 * Rebuilds the tab strip from QueryWindowTab values except Last90, with no tab selected. With
	 * resetPosition true the stored tab position becomes -1 first, which the initData observer
	 * ignores.
	 */
	private void resetWindowTabs(boolean resetPosition)
	{
		if (resetPosition)
		{
			queryViewModel.getWindowTabPos().setValue(-1);
		}
		windowTabs.removeAllTabs();
		for (ScheduleAdvancedQueryViewModel.QueryWindowTab tab : ScheduleAdvancedQueryViewModel.QueryWindowTab.values())
		{
			if (tab != ScheduleAdvancedQueryViewModel.QueryWindowTab.Last90)
			{
				TabLayout.Tab newTab = windowTabs.newTab().setText(tab.getTitleRes()).setTag(tab);
				windowTabs.addTab(newTab, false);
			}
		}
	}

	enum NowApiStatus
	{
		GetAttendanceScheduleListTask,
		GetAtdEmpOneScheduleInfosTask,
		GetAttendanceParamListTask_Class,
		GetAttendanceParamListTask_Location,
		GetAttendanceParamListTask_Holiday,
		UpdAttendanceScheduleListTask,
		getUser,
		showAPICheckScheduleError,
		loadAPIScheduleData,
		none
	}

	/**
	 * Records which request was started most recently; each request method sets it just before
	 * executing.
	 */
	NowApiStatus nowApiStatus = NowApiStatus.GetAttendanceScheduleListTask;

	/**
	 * 載入班別排程資料
	 *
	 * @param begin_date 開始日
	 * @param end_date   結束日
	 * @param user_sn    使用者序號
	 */
	public void loadScheduleList(final String begin_date, final String end_date, final String user_sn)
	{
		startDate = begin_date;
		endDate = end_date;
		this.userSn = user_sn;
		nowApiStatus = NowApiStatus.GetAttendanceScheduleListTask;
		getAttendanceScheduleListTask = asyncTask.createGetAttendanceScheduleListTask(AppAsyncTask.emProcessDialogType.self);
		getAttendanceScheduleListTask.execute(begin_date, end_date, user_sn);
	}

	/**
	 * 加載資料設定檔列表。
	 *
	 * @param param_type 使用類型
	 * @param is_detail 是否詳細
	 * @param only_enable 是否僅取啟用項目
	 */
	public void callParamListApi(final String param_type, final String is_detail, final String only_enable)
	{
		// Runs only on a live instance in edit mode. "holiday" in any case marks the holiday
		// status; every other type, including "class,location", marks the class status.
		if (isSysDestroyed || viewModel.getModifyLiveData().getValue() == null || !viewModel.getModifyLiveData().getValue())
		{
			return;
		}
		this.paramType = param_type;
		this.isDetail = is_detail;
		this.onlyEnable = only_enable;
		if (AppUtility.isStringEqualsIgnoreCase(param_type, "holiday"))
		{
			nowApiStatus = NowApiStatus.GetAttendanceParamListTask_Holiday;
		}
		else
		{
			nowApiStatus = NowApiStatus.GetAttendanceParamListTask_Class;
		}
		getAttendanceParamListTask = asyncTask.createGetAttendanceParamListTask(AppAsyncTask.emProcessDialogType.self);
		getAttendanceParamListTask.execute(param_type, is_detail, only_enable);
	}

	/**
	 * Called when edit mode turns on; hides the switch area and requests holiday parameters.
	 */
	private void callHolidayApi()
	{
		if (isSysDestroyed)
		{
			return;
		}
		TraceUtility.traceData(verbose, TAG, "callAPIfour_holiday");
		if (viewModel.getModifyLiveData().getValue() != null && viewModel.getModifyLiveData().getValue())
		{
			TraceUtility.traceData(verbose, TAG, "callAPIfour_holiday is Run");
			// 控制 Switch 區域顯示/隱藏
			workShiftViewModel.setShowBottomSheet(false); // 無 Switch
			callParamListApi("holiday", "Y", "Y");
		}
	}

	/**
	 * Requests class parameters with the switch area shown; swAllClass is read only for the trace.
	 */
	final void callClassApi()
	{
		TraceUtility.traceData(verbose, TAG, "callAPIfour() 被呼叫了");

		boolean swAllClass = allClassSwitch.isChecked();
		TraceUtility.traceData(verbose, TAG, "callAPIfour: swAllClass=" + swAllClass);

		if (isSysDestroyed || viewModel.getModifyLiveData().getValue() == null || !viewModel.getModifyLiveData().getValue())
		{
			return; 
		}

		TraceUtility.traceData(verbose, TAG, "callAPIfour is Run");
		workShiftViewModel.setShowBottomSheet(true);
		callParamListApi("class", "Y", "Y");
	}

	/**
	 * Boolean.TRUE.equals treats a null edit flag as off.
	 */
	final void callLocationApi()
	{
		if (isSysDestroyed)
		{
			return;
		}
		TraceUtility.traceData(verbose, TAG, "callAPIfour_location");
		Boolean enabled = viewModel.getModifyLiveData().getValue();
		if (Boolean.TRUE.equals(enabled))
		{
			TraceUtility.traceData(verbose, TAG, "callAPIfour_location is Run");
			workShiftViewModel.setShowBottomSheet(false);
			callParamListApi("location", "Y", "Y");
		}
	}

	/**
	 * Requests classes and locations together by passing the comma-joined type.
	 */
	private void callClassLocationApi()
	{
		TraceUtility.traceData(verbose, TAG, "callAPIfourCombined() 被呼叫了");

		boolean swAllClass = allClassSwitch.isChecked();
		boolean swAllLocation = allLocationSwitch.isChecked();
		TraceUtility.traceData(verbose, TAG, "callAPIfourCombined: swAllClass=" + swAllClass + ", swAllLocation=" + swAllLocation);

		if (isSysDestroyed || viewModel.getModifyLiveData().getValue() == null || !viewModel.getModifyLiveData().getValue())
		{
			return; 
		}

		TraceUtility.traceData(verbose, TAG, "callAPIfourCombined is Run");
		workShiftViewModel.setShowBottomSheet(true);
		callParamListApi("class,location", "Y", "Y");
	}

	/**
	 * Chooses which requests feed the sheet from the two switches. Both on gives one combined
	 * request; otherwise each switch that is on gets its own request, and whenever all-location is
	 * off the employee's schedule for the cell's date is also requested. Example: class on and
	 * location off gives a class request plus a schedule request, while both off gives only the
	 * schedule request.
	 */
	public void callBottomSheetApi(boolean isSwitchChange)
	{
		if(viewModel.getModifyLiveData().getValue() != null)
		{
			boolean isEdit = viewModel.getModifyLiveData().getValue();
			if(isEdit)
			{
				boolean swAllClass = allClassSwitch.isChecked();
				boolean swAllLocation = allLocationSwitch.isChecked();
				TraceUtility.traceData(verbose, TAG, "callBottomSheetAPI: swAllClass=" + swAllClass + ", swAllLocation=" + swAllLocation + ", isSwitchChange=" + isSwitchChange);

				boolean isClassCalled = false;
				boolean isLocationCalled = false;

				Cell cell = viewModel.getCurrentCell();
				// With no current cell, the user serial and date are sent as empty strings.
				String emp_user_sn = cell != null && cell.getItemUser() != null ? String.valueOf(cell.getItemUser().getUserSn()) : "";
				String date = cell != null && cell.getDate() != null ? DateTimeUtility.formatDate(cell.getDate(), "yyyy-MM-dd") : "";

				if (swAllLocation && swAllClass)
				{
					callClassLocationApi();
					isClassCalled = true;
					isLocationCalled = true;
				}
				else
				{
					if (swAllLocation)
					{
						callLocationApi();
						isLocationCalled = true;
					}
					if (swAllClass)
					{
						callClassApi();
						isClassCalled = true;
					}
				}

				if (!swAllLocation)
				{
					TraceUtility.traceData(verbose, TAG, "[補地點 fallback] swAllLocation=false → callAPIthree 取 slot2（當日地點）");
					callScheduleApi(emp_user_sn, date);
					isLocationCalled = true;
				}

				if (!isClassCalled && !isLocationCalled)
				{
					callScheduleApi(emp_user_sn, date);
				}
			}
		}
	}

	/**
	 * Shows the switch area and forwards to callEmpScheduleApi, which checks edit mode again.
	 */
	private void callScheduleApi(String emp_user_sn, String date)
	{
		if (isSysDestroyed)
		{
			return;
		}
		TraceUtility.traceData(verbose, TAG, "callAPIthree");
		if (viewModel.getModifyLiveData().getValue() != null && viewModel.getModifyLiveData().getValue())
		{
			TraceUtility.traceData(verbose, TAG, "callAPIthree is Run");
			workShiftViewModel.setShowBottomSheet(true);
			callEmpScheduleApi(emp_user_sn, date);
		}
	}

	/**
	 * 獲取單個員工的班別資訊。
	 *
	 * @param emp_user_sn 員工使用者序號
	 * @param work_date 上班日期 (yyyy-MM-dd)
	 */
	public void callEmpScheduleApi(final String emp_user_sn, final String work_date)
	{
		if (isSysDestroyed)
		{
			return;
		}

		if (viewModel.getModifyLiveData().getValue() == null || !viewModel.getModifyLiveData().getValue())
		{
			return;
		}

		this.empUserSn = emp_user_sn;
		this.workDate = work_date;
		nowApiStatus = NowApiStatus.GetAtdEmpOneScheduleInfosTask;
		getAtdEmpOneScheduleInfosTask = asyncTask.createGetAtdEmpOneScheduleInfosTask(AppAsyncTask.emProcessDialogType.self);
		getAtdEmpOneScheduleInfosTask.execute(emp_user_sn, work_date);
	}

	/**
	 * 更改考勤規劃清單。
	 *
	 * @param begin_date 開始日
	 * @param end_date   結束日
	 * @param chk_rule   核查規則
	 * @param data       資料
	 */
	public void sendUpdate(final String begin_date, final String end_date, final String chk_rule, final String data)
	{
		if (isSysDestroyed)
		{
			return;
		}

		TraceUtility.traceData(verbose, TAG, "B42_8.2 send data = " + data);

		if (viewModel.getModifyLiveData().getValue() != null && viewModel.getModifyLiveData().getValue())
		{
			this.checkRule = chk_rule;
			nowApiStatus = NowApiStatus.UpdAttendanceScheduleListTask;
			updAttendanceScheduleListTask = asyncTask.createUpdAttendanceScheduleListTask(AppAsyncTask.emProcessDialogType.self);
			updAttendanceScheduleListTask.execute(begin_date, end_date, chk_rule, data);
		}
	}

	public void reloadSchedule() {
		if (isSysDestroyed)
		{
			return;
		}

		loadScheduleList(startDate, endDate, userSn);
	}

	/**
	 * Reuses the close icon's listener so every caller hides the sheet the same way.
	 */
	public void clickCloseSheet() {
		closeSheetImage.performClick();
	}

	public void goBack() {
		hideSoftInputWindow();
		finish();
	}

	/**
	 * Back goes through handleExitEdit; leaving the screen is done by goBack from the head bar's
	 * left button.
	 */
	@Override
	protected boolean handleBackPressed() {
		handleExitEdit();
		return true;
	}

	/**
	 * Handles the user picker started by showUserSelect with request code 520, reading only result
	 * code 118. Single mode takes the first row's key and name; multi mode joins every selected
	 * row's keys and names with AppConfig.strDOT, and a null list clears the selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		TraceUtility.traceData(verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
		TraceUtility.traceData(verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
		// 抓取人員資料設定
		if (resultCode == 118)
		{
			boolean isCompress = false;
			if (data != null && data.hasExtra("BUNDLE_IS_COMPRESS"))
			{
				isCompress = data.getBooleanExtra("BUNDLE_IS_COMPRESS", false);
			}
			if (data != null && data.hasExtra("BUNDLE_SELECT_RETURN"))
			{
				String sData = data.getStringExtra("BUNDLE_SELECT_RETURN");
				if (isCompress) {
					try {
						sData = CompressionUtility.gzipBase64Decode(sData);
					} catch (IOException ignored) {
					}
				}
				List<ItemListData> convertList = ItemListData.convStringToList(sData);
				if (isSingle)
				{
					if (!convertList.isEmpty())
					{
						ItemListData getList = convertList.get(0);
						queryItem.setQry_user_sn(getList.getKey());
						queryItem.setApp_user_name(getList.getShowData());
						saveQueryParam();
						queryEmpEdit.setText(queryItem.getApp_user_name());
					}
				}
				else
				{
					if (convertList != null)
					{
						String userName = "";
						String userSn = "";
						for (int i = 0; i < convertList.size(); i++)
						{
							if (convertList.get(i).getIsSelect())
							{
								// The separator goes only before the second and later values, e.g.
								// keys 4 and 9 give "4", strDOT, "9".
								userSn += userSn.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
								userSn += convertList.get(i).getKey();

								userName += userName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
								userName += convertList.get(i).getShowData();
							}
						}
						queryItem.setQry_user_sn(userSn);
						queryItem.setApp_user_name(userName);
						saveQueryParam();
					}
					else
					{
						queryItem.setQry_user_sn("");
						queryItem.setApp_user_name("");
						saveQueryParam();
					}
					queryEmpEdit.setTag(R.id.tag_Multi, queryItem.getQry_user_sn());
					queryEmpEdit.setText(queryItem.getApp_user_name());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Order matters: view models and restored state first, then views, listeners, data and the
	 * bottom sheet, and only then the observers that touch those views.
	 */
	@Override
	protected void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		setContentView(R.layout.activity_shift_maintain);

		context = this;
		appMain = (AppMain)getApplicationContext();
		asyncTask = new AppAsyncTask(this,asyncHandler);
		alertHelper = new AlertDialogHelper(this);


		initHeadBar(clickListener,R.string.atd2_manage_maintsche_title, true, true);
		viewModel = new ViewModelProvider(this).get(ShiftMaintainViewModel.class);
		scheduleViewModel = new ViewModelProvider(this).get(ShiftScheduleViewModel.class);
		scheduleViewModel.setCacheMode(this.iActivityLevel);
		if(savedState != null)
		{
			// getCacheData runs before restoreState so isSysDestroyed and the restored lists are
			// set when the view model rebuilds.
			getCacheData(savedState);
			viewModel.restoreState(savedState,this.iActivityLevel);//先初始化物件
			// If the sheet was showing before recreation, the slot map is republished in edit
			// mode, or null otherwise.
			if (scheduleViewModel.isShowButton())
			{
				TraceUtility.traceData(verbose, TAG, "onCreate.workShiftViewModel.getIsShowButtom()=" + scheduleViewModel.isShowButton());

				if(viewModel.getModifyLiveData() != null && viewModel.getModifyLiveData().getValue())
				{
					scheduleViewModel.publish(scheduleViewModel.getResultMap());
				}
				else
				{
					scheduleViewModel.publish(null);
				}
			}
		}
		else
		{
			// A fresh start drops every cached schedule view-model entry.
			scheduleViewModel.clearCacheAll();
		}

		initItem();
		setView();
		setListener();
		initData();
		setupBottomSheet();


		// A fresh start begins outside edit mode; a restored instance keeps the restored flag.
		if (!isSysDestroyed)
		{
			viewModel.setModify(false);
		}


		viewPager.setAdapter(createPagerAdapter());
		// Swiping is off, so pages change only through setFragment.
		viewPager.setUserInputEnabled(false);

		// Switches the head bar between view mode (back icon, Edit) and edit mode (Cancel, Send),
		// hiding the query panel while editing and storing its state in lastQueryOpen. Entering
		// edit mode also requests holiday parameters, and every change hides the bottom sheet.
		viewModel.getModifyLiveData().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean hasData) {
				TraceUtility.traceData(verbose, TAG, "shiftMaintainViewModel.getModify().onChanged");
				if (hasData) {
					// Enter edit mode
					lastQueryOpen = isQueryOpen;
					queryWindowButton.setVisibility(View.GONE);
					toggle(false);

					ivHeadLeft.setVisibility(View.INVISIBLE);
					tvLeft.setText(R.string.btn_cancel);
					tvLeft.setVisibility(View.VISIBLE);
					ivHeadRight.setVisibility(View.INVISIBLE);
					// clickListener compares tvRight's text with R.string.send to choose between
					// sending and entering edit mode, so this text drives that branch.
					tvRight.setText(R.string.send);
					tvRight.setVisibility(View.VISIBLE);
					tvHeadTitle.setText(getString(R.string.atd2_manage_maintsche_title_edit_mode));

				} else {
					if (!isSysDestroyed)
					{
						toggle(lastQueryOpen);
					}
					else {
						// A restored instance reopens the panel as it was saved.
						toggle(isQueryOpen);
					}
					queryWindowButton.setVisibility(View.VISIBLE);

					ivHeadLeft.setVisibility(View.VISIBLE);
					tvLeft.setVisibility(View.INVISIBLE);
					ivHeadRight.setVisibility(View.INVISIBLE);
					tvRight.setText(R.string.schedule_sort_list_edit);
					tvRight.setVisibility(View.VISIBLE);
					tvHeadTitle.setText(getString(R.string.atd2_manage_maintsche_title));
				}
				if(hasData)
				{
					callHolidayApi();
				}
				bottomSheetView.setVisibility(View.GONE);
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			}
		});

		if(!isSysDestroyed)
		{
			viewModel.setCurrentMode(viewPager.getCurrentItem());
		}

		viewModel.getInfoAttendanceScheduleListLiveData().observe(this, new Observer<InfoAttendanceScheduleList>()
		{
			@Override
			public void onChanged(InfoAttendanceScheduleList result)
			{

				TraceUtility.traceData(verbose, TAG, "shiftMaintainViewModel.getInfoAttendanceScheduleList().onChanged");

				// The right head button appears only when the query returned at least one user.
				if (result.getUsers() != null)
				{
					queryMsgText.setText(getString(R.string.get_user_shift_msg, String.valueOf(result.getUsers().size())));
					if (result.getUsers().size() > 0)
					{
						rlRight.setVisibility(View.VISIBLE);
					}
					else
					{
						rlRight.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					rlRight.setVisibility(View.INVISIBLE);
				}
			}
		});


		viewModel.getMediatorLiveData().observe(ShiftMaintainActivity.this, titleObserver);
		viewModel.getInfoUpdDataResponseLiveData().observe(ShiftMaintainActivity.this, updateObserver);

		// On a live instance, shows the row-header dialog from a new thread behind a loading
		// indicator, and closes the indicator on the UI thread once the call returns.
		viewModel.getRowHeaderLiveData().observe((LifecycleOwner) context,new Observer<RowHeader>()
		{
			@Override
			public void onChanged(RowHeader header)
			{
				TraceUtility.traceData(verbose, TAG, "shiftMaintainViewModel.getRowHeader().onChanged");

				if (!isSysDestroyed)
				{
					showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
					rowHeaderThread = new Thread()
					{
						@Override
						public void run()
						{
							AtdUtility.showRowHeaderDialog(context, header, atdDialogListener);
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									closeLoading();
								}
							});
						}
					};

					rowHeaderThread.start();
				}
			}
		});

		// Every new open entry drops the pending pick. For a regular shift, or outside edit mode,
		// it refreshes the sheet: a shift-in/out cell posts null so the observer shows the
		// read-only title, other cells request data. It then refreshes the info text and
		// republishes the slot map, or null outside edit mode. A restored instance runs this only
		// while the sheet was showing.
		viewModel.getEachShiftViewLiveData().observe((LifecycleOwner) context, new Observer<ItemZallaVo>()
		{
			@Override
			public void onChanged(ItemZallaVo itemZallaVo)
			{
				TraceUtility.traceData(verbose, TAG, "shiftMaintainViewModel.getEachShiftView().onChanged");
				TraceUtility.traceData(verbose, TAG, "shiftMaintainViewModel.getEachShiftView().onChanged" + ".ishow" + "=" + scheduleViewModel.isShowButton());
				wishSchedule = null;
				if ((!isSysDestroyed || scheduleViewModel.isShowButton()) && itemZallaVo != null)
				{

					viewModel.setAddTvButton(false);
					TraceUtility.traceData(verbose, TAG, "shiftMaintainViewModel.getEachShiftView().onChanged" + ".itemZallaVo" + "=" + itemZallaVo.getShiftName());
					if (ShiftConflictChecker.isRegularShift(context, itemZallaVo) || viewModel.getModifyLiveData() == null || !viewModel.getModifyLiveData().getValue())
					{
						if (viewModel.getCurrentCell() != null && viewModel.getCurrentCell().getIsShiftInOut())
						{
							scheduleViewModel.getCombinedLiveData().postValue(null);
						}
						else
						{
							callBottomSheetApi(false);
						}
						updateShiftInfo(itemZallaVo);

						if (viewModel.getModifyLiveData() != null && viewModel.getModifyLiveData().getValue()) {
							scheduleViewModel.publish(scheduleViewModel.getResultMap());
						}
						else
						{
							scheduleViewModel.publish(null);
						}
					}
				}
			}
		});

		// The class-count label is shown only while the view model's all-class switch is on; its
		// text is updated either way.
		workShiftViewModel.getClassAmountLiveData().observe((LifecycleOwner) context, new Observer<String>()
		{
			@Override
			public void onChanged(String s)
			{
				TraceUtility.traceData(verbose, TAG, "mViewModel.getClassAmountMutableLiveData().onChanged");
				TraceUtility.traceData(verbose, TAG, "mViewModel.getClassAmountMutableLiveData().onChanged" + ".s" + "=" + s);
				Boolean show = scheduleViewModel.isAllClassSwitch();
				if(show != null && show)
				{
					classAmountText.setVisibility(View.VISIBLE);
				}
				else
				{
					classAmountText.setVisibility(View.GONE);
				}
				classAmountText.setText(s);
			}
		});

		// Turning all-class on shows the filter button and requests data again; turning it off
		// only hides the button.
		allClassSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				scheduleViewModel.switchAllClass(isChecked);
				if(isChecked)
				{
					filterButton.setVisibility(View.VISIBLE);
					callBottomSheetApi(true);
				}
				else
				{
					filterButton.setVisibility(View.INVISIBLE);
				}

			}
		});

		// Either direction of the all-location switch requests data again.
		allLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				scheduleViewModel.setAllLocationSwitch(isChecked);
				callBottomSheetApi(true);
			}
		});
	}

	/**
	 * Opens the assign-user screen with request code 520, passing users, groups and projects
	 * through the AppMain cache for the next level. A null view means single select; otherwise the
	 * field's tag, serials joined by strDOT, preselects rows.
	 */
	final void showUserSelect(View view)
	{
		buildUserItems();
		String selected = "";
		if (view == null)
		{
			isSingle = true;
		}
		else
		{
			isSingle = false;
			String tag = (String) view.getTag(R.id.tag_Multi);
			if (!isEmptyString(tag))
			{
				selected = AppConfig.strDOT + tag + AppConfig.strDOT;
			}
		}
		for (int i = 0; i < userItemList.size(); i++)
		{
			// Wrapping both the tag and each key in strDOT makes the match exact, so key 1 does
			// not match inside a selected 12.
			userItemList.get(i).setIsSelect(selected.contains(AppConfig.strDOT + userItemList.get(i).getKey() + AppConfig.strDOT));
		}
		if (userItemList != null && userItemList.size() > 0)
		{
			List assignList = convertToAssignList(attendUserList);
			String title = getResources().getString(R.string.attend_schedule_query_hr);
			String target = schedule_jobadd_assign_user.TAG;
			appMain.removeCacheDataByType(target, false, iActivityLevelNext);
			Intent intent = new Intent();
			List<ItemAppTransation> lstItem = new ArrayList<>();
			lstItem.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(assignList)));
			lstItem.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(userItemList)));
			lstItem.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(groupItems)));
			lstItem.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(projectItems)));
			appMain.setCacheDataByType(target, lstItem, false, iActivityLevelNext);
			Bundle bundle = new Bundle();
			bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
			bundle.putString("BUNDLE_ActivityTitle", title);
			bundle.putBoolean("BUNDLE_IsSingle", isSingle);
			intent.putExtras(bundle);
			intent.setClass(context, schedule_jobadd_assign_user.class);
			startActivityForResult(intent, 520);
		}
		else
		{
			showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), 17, true);
		}
		queryEmpView = null;
	}

	private void updateShiftInfo(ItemZallaVo schedule) {
		shiftInfoText.setText(buildShiftInfoText(schedule));
		shiftInfoText.setVisibility(View.VISIBLE);
	}

	/**
	 * 將更新結果的檢核失敗資訊設定至各人員列表頭
	 */
	final void applyUpdateResult(InfoUpdAttendanceScheduleList result)
	{
		AtdUtility.emAtdCheckType resultType = AtdUtility.emAtdCheckType.type_warn;
		// Headers are looked up by user serial; users without a header are skipped.
		Map headerMap = viewModel.getRowHeaderMap();
		// A user's header becomes an error when any failure has warn type "D", otherwise a
		// warning. resultType is reset to a warning for each user.
		for (ItemResponseUpdAtdData data : result.getData())
		{
			resultType = AtdUtility.emAtdCheckType.type_warn;
			List<ItemResponseUpdAtdFail> fails = data.getFail();
			RowHeader header = (RowHeader) headerMap.get(data.getUserSn());
			if (header != null)
			{
				header.setFail(fails);
				for (ItemResponseUpdAtdFail fail : fails)
				{
					if (fail.getWarnType().equalsIgnoreCase("D"))
					{
						resultType = AtdUtility.emAtdCheckType.type_error;
						break;
					}
					resultType = AtdUtility.emAtdCheckType.type_warn;
				}
				header.setShiftCheckType(resultType.getCode());
			}
		}
		viewModel.setWeekModeRefreshData(-1);
	}

	/**
	 * 移除班別或地點
	 */
	private boolean removeOrCheckSchedule(ItemZallaVo.ShiftEditType type)
	{
		// Works only on an open entry. Any remove type other than remove_class clears that entry's
		// location in place, marks it edited and succeeds without a check. remove_class refuses
		// when the cell has at most one entry with a class serial other than -2, otherwise runs
		// the change check and, if it passes, removes the open entry.
		if (type != ItemZallaVo.ShiftEditType.none)
		{
			ItemZallaVo current = null;
			if (viewModel.getEachShiftViewLiveData().getValue() != null)
			{
				current = viewModel.getEachShiftViewLiveData().getValue();
			}
			if (current != null)
			{
				Cell cell = viewModel.getCurrentCell();
				if (type != ItemZallaVo.ShiftEditType.remove_class)
				{
					current.setLocSn(0);
					current.setLocName("");
					current.setIsEdit(true);
					shiftInfoText.setText(buildShiftInfoText(current));
					shiftInfoText.setVisibility(View.VISIBLE);
					return true;
				}
				if (cell != null && cell.getList() != null)
				{
					if (countValidShifts(cell.getList()) <= 1)
					{
						showToast(context.getResources().getString(R.string.remind_cannot_be_empty_shift));
						return false;
					}
					ShiftCheckResult checkResult = ShiftConflictChecker.checkShiftChange(context, cell, wishSchedule, current, true, viewModel);
					showCheckResult(checkResult);
					boolean isUpdate = checkResult.isUpdate;
					ItemZallaVo removeItem = null;
					if (isUpdate)
					{
						for (ItemZallaVo item : cell.getList())
						{
							// == matches the very object shown in the sheet, not an equal copy.
							if (item == current)
							{
								removeItem = item;
								break;
							}
						}
					}
					if (removeItem != null)
					{
						cell.getList().remove(removeItem);
						return true;
					}
					// When the check passed but the object was not in the list, isUpdate is still
					// returned.
					return isUpdate;
				}
			}
		}
		return false;
	}

	Thread rowHeaderThread;
	Thread updateThread, loadScheduleThread;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		clearAllLoading();
		asyncTask.setRelease();
	}

	/**
	 * The class filter is saved on every pause, so it persists even when no Bundle is saved.
	 */
	@Override
	protected void onPause()
	{
		TraceUtility.traceData(verbose, TAG, "onPause");
		super.onPause();
		//儲存atd_class_remind_save
		saveClassParam();
	}

	/**
	 * BUNDLE_IsSysDestroy is always true here, so any instance rebuilt from this Bundle treats
	 * itself as restored. The in-memory lists go to the AppMain cache through
	 * saveCacheWhenSystemRelease and viewModel.saveCache, both keyed by iActivityLevel.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		TraceUtility.traceData(verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putString("SV_api_start_date", startDate);
		outState.putString("SV_api_end_date", endDate);
		outState.putString("SV_api_user_sn", userSn);
		outState.putString("SV_api_emp_user_sn",empUserSn);
		outState.putString("SV_api_work_date",workDate);
		outState.putString("SV_api_param_type",paramType);
		outState.putString("SV_api_is_detail",isDetail);
		outState.putString("SV_api_only_enable",onlyEnable);
		outState.putString("SV_api_chk_rule",checkRule);
		outState.putString("SV_sInfoUpdData", infoUpdData);//待更新送出的資料
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
		outState.putString("SV_wishItemZallaVo",ItemZallaVo.convItemToString(wishSchedule));//put object
		outState.putBoolean("SV_isClear",isClear);
		outState.putBoolean("SV_isInit",isInit);
		outState.putBoolean("SV_isUserLastQueryOpen",lastQueryOpen);
		outState.putBoolean("BUNDLE_IS_QUERY_WINDOW_OPEN",isQueryOpen);
		outState.putBoolean("BUNDLE_isSingle",isSingle);
		saveCacheWhenSystemRelease();

		if(viewModel != null)
		{
			viewModel.saveCache(this.iActivityLevel);
		}

	}

	/**
	 * After a close animation it hides the action area; after an open animation it only clears the
	 * animation.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
			TraceUtility.traceData(verbose, TAG, "onAnimationStart");
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			TraceUtility.traceData(verbose, TAG, "onAnimationEnd");
			if (!isQueryOpen)
			{
				toggleClose();
			}
			else
			{
				queryParamLayout.clearAnimation();
			}
		}
	};

	/**
	 * While isInit is false, the call opens whatever open says and sets isInit. Opening slides the
	 * panel from minus its height to 0 in 400 ms and fills the fields from queryItem; closing
	 * slides it up by its height in 200 ms, and the listener hides the action area afterward.
	 * Example: a 240 px panel opens from y -240 to 0 and closes from 0 to -240.
	 */
	public void toggle(boolean open)// 展開或收合查詢視窗
	{
		Animation a;
		if (!isInit) {
			open = true;
			isInit = true;
		}

		TraceUtility.traceData(verbose, TAG, "toggle.blnOpen=" + open);
		TraceUtility.traceData(verbose, TAG, "toggle.isOpen=" + isQueryOpen);
		isQueryOpen = open;
		if (open)
		{
			// 打開：layout 從負值移動到0 就會回到原本的位置
			a = new TranslateAnimation(0, 0, -queryParamLayout.getHeight(), 0);
			a.setDuration(400);
		}
		else
		{ // 關閉：整個layout 往上移動本身的高度
			a = new TranslateAnimation(0, 0, 0, 0 + -queryParamLayout.getHeight());
			a.setDuration(200);
		}
		a.setAnimationListener(animationListener);
		a.setInterpolator(new AccelerateInterpolator(1.0f));
		queryParamLayout.startAnimation(a);
		if (isQueryOpen)
		{
			startDateEdit.setText(queryItem.getQry_dttm_start());
			endDateEdit.setText(queryItem.getQry_dttm_end());
			queryEmpEdit.setTag(R.id.tag_Multi, queryItem.getQry_user_sn());
			queryEmpEdit.setText(queryItem.getApp_user_name());
			queryActionLayout.setVisibility(View.VISIBLE);
			queryParamLayout.setVisibility(View.VISIBLE);
		}
		TraceUtility.traceData(verbose, TAG, "toggle.end");
	}

	public void toggleClose()//閉合
	{
			TraceUtility.traceData(verbose, TAG, "toggleClose");
			isQueryOpen = false;
			queryParamLayout.clearAnimation();
			queryActionLayout.setVisibility(View.GONE);
	}

	/**
	 * Called from the title observer once data is shown: the instance stops acting as restored and
	 * the saved lists for this level are removed.
	 */
	private void clearSystemReleaseCache()
	{
		isSysDestroyed = false;
		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}

	/**
	 * 設定日期選取結果處理器
	 */
	private Handler dateSelectHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			hideSoftInputWindow();
			Bundle data = msg.getData();
			switch (msg.what)
			{
				// 3001 carries the picked date under "data" and the source view id under
				// BUNDLE_OBJECT. Title picks move the shown period; field picks update queryItem,
				// persist it and rebuild the tabs without a selection.
				case 3001:
					int id = data.getInt("BUNDLE_OBJECT");
					String dttm = data.getString("data");
					switch (id)
					{
						case R.id.activity_shift_maintain_tv_sub_title_calendar:
						case R.id.activity_shift_maintain_tv_title_calendar:
							Calendar selectedCal = DateTimeUtility.getCalendar(dttm, "yyyy-MM-dd");
							viewModel.setStartCalendars(selectedCal);
							updateNavButtons();
							break;
						case R.id.activity_shift_maintain_query_window_edtDateStart:
							startDateEdit.setText(dttm);
							queryItem.setQry_dttm_start(dttm);
							saveQueryParam();
							resetWindowTabs(true); // 自訂起止時間與簡式時間不同，要一併重新刷新
							break;
						case R.id.activity_shift_maintain_query_window_edtDateEnd:
							endDateEdit.setText(dttm);
							queryItem.setQry_dttm_end(dttm);
							saveQueryParam();
							resetWindowTabs(true); // 自訂起止時間與簡式時間不同，要一併重新刷新
							break;
						default:
					}
					if (dialog != null)
					{
						dialog.dismiss();
						dialog = null;
					}
					break;
				// 3002 only dismisses, then falls through to default.
				case 3002:
					if (dialog != null)
					{
						dialog.dismiss();
						dialog = null;
					}
				default:
					break;
			}
		}
	};

	/**
	 * Handles the mode list: a key equal to mode_day's code switches to the day page, any other
	 * key to the week page. The sheet is closed before switching.
	 */
	private Handler modeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			hideSoftInputWindow();
			Bundle data = msg.getData();
			switch (msg.what)
			{
				case 2001:
					ItemListData mListItem = ItemListData.convStringToItem(data.getString("data"));

					clickCloseSheet();
					VP2LIST offSet = VP2LIST.WeekModeFragment;
					if (mListItem != null && AppUtility.isStringEqualsIgnoreCase(mListItem.getKey(), emShowMode.mode_day.getCode()))
					{
						offSet = VP2LIST.DayModeFragment;
					}
					setFragment(true,offSet);

					if (dialog != null)
					{
						dialog.dismiss();
						dialog = null;
					}
					break;
				case 2004:
					if (dialog != null)
					{
						dialog.dismiss();
						dialog = null;
					}
				default:
					break;
			}
		}
	};

	/**
	 * 顯示模式
	 */
	public enum emShowMode
	{
		/**
		 * code is compared with the list key in modeHandler and stringID labels the dialog rows;
		 * index here (1, 2) differs from the VP2LIST positions (0, 1).
		 */
		mode_week("mode_week", 1, R.string.atd_manage_maintsche_mode_week),
		mode_day("mode_day", 2, R.string.atd_manage_maintsche_mode_day);

		private String code;
		private int index;
		private int intStringID;

		emShowMode(final String code, final int index, final int intStringID)
		{
			this.code = code;
			this.index = index;
			this.intStringID = intStringID;
		}

		public static emShowMode getShowMode(String asCode)
		{
			for (emShowMode aToD : emShowMode.values())
			{
				if (aToD.getCode().equalsIgnoreCase(asCode))
				{
					return aToD;
				}
			}
			// null if not found
			return null;
		}

		public String getCode()
		{
			return this.code;
		}

		public void setCode(String code)
		{
			this.code = code;
		}

		public int getIndex()
		{
			return this.index;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

		public int getStringID()
		{
			return this.intStringID;
		}

		public void setStringID(int intStringID)
		{
			this.intStringID = intStringID;
		}
	}

	/**
	 * Two fixed pages matching the VP2LIST indexes; any other position also returns a week
	 * fragment.
	 */
	private class ShiftPagerAdapter extends FragmentStateAdapter
	{
		public ShiftPagerAdapter(@NonNull FragmentActivity fragmentActivity)
		{
			super(fragmentActivity);
		}

		@NonNull
		@Override
		public Fragment createFragment(int position)
		{
			switch (position)
			{
				case 0:
					return new WeekModeFragment();
				case 1:
					return new DayModeFragment();
				default:
					return new WeekModeFragment();
			}
		}

		@Override
		public int getItemCount()
		{
			return 2;
		}
	}

	/**
	 * 設置事件監聽器
	 */
	private void setListener()
	{
		ivHeadRight.setOnClickListener(clickListener);
		closeQueryImage.setOnClickListener(clickListener);
		startDateEdit.setOnClickListener(clickListener);
		endDateEdit.setOnClickListener(clickListener);
		queryEmpEdit.setOnClickListener(clickListener);
		queryButton.setOnClickListener(clickListener);
		queryActionLayout.setOnClickListener(clickListener);
		queryWindowButton.setOnClickListener(clickListener);
		titleCalendarText.setOnClickListener(clickListener);
		subTitleCalendarText.setOnClickListener(clickListener);

		filterButton.setOnClickListener(clickListener);
		modeSwitchButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		prevButton.setOnClickListener(clickListener);
		// On a warning dialog's finish, the last update is resent with chk_rule N; cancel and exit
		// do nothing.
		atdDialogListener = new AtdUtility.AtdDialogListener()
		{
			@Override
			public void onFinish(final AtdUtility.AtdMessageDialogMode type)
			{
				if (type == AtdUtility.AtdMessageDialogMode.api_err_msg_warn)
				{
					sendUpdate(startDate, endDate, "N", infoUpdData);
				}
			}

			@Override
			public void onCancel(final AtdUtility.AtdMessageDialogMode type)
			{
			}

			@Override
			public void onExit(final AtdUtility.AtdMessageDialogMode type)
			{
			}
		};
		setupEditTextListeners();
	}

	/**
	 * One listener for every clickable view, gated by a per-view minimum interval between clicks.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!isClickOverCheckTime(new Date().getTime(), v.getId(), MAX_CLICK_INTERVALS_SHORT)) // 過度快速點擊
			{
				return; //直接返回實現防連點
			}
			switch (v.getId())
			{
				case R.id.include_head_bar_rlLeft: // 回到基底的班別模式或返回畫面
					if (ivHeadLeft.getVisibility() == View.VISIBLE) // 主畫面
					{
						goBack();
					}
					else // 變成編輯模式後
					{
						handleExitEdit();
					}
					break;

				// The sheet is closed first; the right button then sends when its text is Send,
				// and otherwise toggles edit mode.
				case R.id.include_head_bar_rlRight: //編輯->儲存
					clickCloseSheet();
					if (tvRight.getText().toString().equals(ShiftMaintainActivity.this.getString(R.string.send)))//僅送出更新執行這裡，僅編輯轉換按鈕執行那裡
					{
						if (hasModifiedCells())
						{
							List<ItemSendUpdAtdData> lstItemSendUpdAtdData = new ArrayList<>();
							for (Map.Entry<Integer, Map<Date, Cell>> userEntry : viewModel.getWholeCellData().entrySet())
							{
								for (Cell cell : userEntry.getValue().values())
								{
									if (cell.getIsModify())
									{
										// Every entry of each modified cell is sent, not only
										// changed entries; the user serial comes from the cell,
										// and a null location is sent as 0.
										for (ItemZallaVo schedule : cell.getList())
										{
											ItemSendUpdAtdData sendData = new ItemSendUpdAtdData();
											sendData.setClassSn(schedule.getClassSn());
											sendData.setGroupSn(schedule.getGroupSn());
											sendData.setHolidayTypeSn(schedule.getHolidayTypeSn());
											sendData.setIsOffday(schedule.getIsOffday());
											if (schedule.getLocSn() == null)
											{
												sendData.setLocSn(0);
											}
											else
											{
												sendData.setLocSn(schedule.getLocSn());
											}
											sendData.setUserSn(cell.getItemUser().getUserSn());
											sendData.setWorkDate(schedule.getWorkDate());
											sendData.setWorkinTime(schedule.getWorkinTime());
											sendData.setWorkoffTime(schedule.getWorkoffTime());
											sendData.setWorktimeMinutes(schedule.getWorktimeMinutes());
											lstItemSendUpdAtdData.add(sendData);
										}
									}
								}
							}
							infoUpdData = ItemSendUpdAtdData.convListToString(lstItemSendUpdAtdData);
							TraceUtility.traceData(verbose, TAG, "sInfoUpdData = " + infoUpdData);
							sendUpdate(startDate, endDate, "Y", infoUpdData);
						}
						else
						{
							// With nothing modified, edit mode ends without a request.
							viewModel.setModify(false);
							viewModel.setAddTvButton(false);
							scheduleViewModel.setShowButton(false);
							String s = getString(R.string.no_update_needed);
							showToast(s);
						}
					}
					else
					{
						if (viewModel.getModifyLiveData().getValue() != null)
						{
							viewModel.setModify(!viewModel.getModifyLiveData().getValue());
						}
					}
					break;
				case R.id.activity_shift_maintain_query_window_ivClose:
				case R.id.activity_shift_maintain_btnQueryWindow:
					clickCloseSheet();
					toggle(v.getId() == R.id.activity_shift_maintain_btnQueryWindow);
					break;

				case R.id.activity_shift_maintain_query_window_btnQuery:
					String msgError = "";

					// Both dates must be set, start must not be after end, and the span must be
					// under 31 days. Example: dates 30 days apart pass, while 31 apart are
					// rejected.
					if (AppUtility.isEmptyString(queryItem.getQry_dttm_start()) || AppUtility.isEmptyString(queryItem.getQry_dttm_end()))
					{
						msgError = getResources().getString(R.string.atd_manage_maintsche_msg_date_not_empty);
					}
					else
					{
						int iCompar = DateTimeUtility.compareDate(queryItem.getQry_dttm_start(), queryItem.getQry_dttm_end());
						TraceUtility.traceData(verbose, TAG, "iCompar=" + iCompar);
						if (iCompar > 0)
						{
							msgError = getResources().getString(R.string.schedule_Detail_cust_Query_date_error);
						}
						else
						{
							int iDays = DateTimeUtility.getDateDiff(queryItem.getQry_dttm_start(), queryItem.getQry_dttm_end(), "yyyy-MM-dd", DateTimeUtility.DateType.days);
							if (iDays >= 31 || iDays < 0)
							{
								msgError = getResources().getString(R.string.atd_manage_maintsche_msg_date_max);
							}
						}
					}

					if (AppUtility.isEmptyString(msgError))
					{
						// A restored instance clears the view model's origin start calendar before
						// loading.
						if (isSysDestroyed)
						{
							viewModel.setOriginStartCal(null);
						}
						loadScheduleList(queryItem.getQry_dttm_start(), queryItem.getQry_dttm_end(), queryItem.getQry_user_sn());

					}
					else
					{
						showToast(msgError, Gravity.BOTTOM);
					}
					break;

				case R.id.activity_shift_maintain_btn_prev:
					clickCloseSheet();
					viewModel.moveDayBackward();
					updateNavButtons();
					break;
				case R.id.activity_shift_maintain_btn_next:
					clickCloseSheet();
					viewModel.moveDayForward();
					updateNavButtons();
					break;
				case R.id.work_shift_bottom_sheet_dialog_fragment_btnFilter:
					showClassSelectList();
					break;
				case R.id.activity_shift_maintain_btnModeSwitch:
					if (dialog == null || !dialog.isShowing())
					{
						final String title = getResources().getString(R.string.atd_manage_maintsche_title_mode);
						final List<ItemListData> models = new ArrayList<>();
						for (final emShowMode type : emShowMode.values())
						{
							ItemListData data = new ItemListData();
							data.setKey(type.getCode());
							data.setSubject(context.getResources().getString(type.getStringID()));
							data.setShowData(context.getResources().getString(type.getStringID()));
							models.add(data);
						}

						DialogFactory f = new DialogFactory();
						dialog = f.createListDialogAligned(ShiftMaintainActivity.this, title, models, modeHandler, false, true);
						dialog.show();
					}
					break;
				case R.id.activity_shift_maintain_tv_title_calendar:
				case R.id.activity_shift_maintain_tv_sub_title_calendar:
					clickCloseSheet();
					showDatePickerDialog(v);
					break;
				//查詢功能
				case R.id.activity_shift_maintain_query_window_edtQueryEmp:
					// Skipped when the touch listener just cleared the field; with no users loaded
					// yet they are fetched first.
					if(!isClear)
					{
						queryEmpView = v;
						//載入人員資料
						if (attendUserList == null)
						{
							loadUserList(true);
						}
						else
						{
							showUserSelect(queryEmpView);
						}
					}
					break;

				case R.id.activity_shift_maintain_query_window_edtDateStart:
				case R.id.activity_shift_maintain_query_window_edtDateEnd:
					if(!isClear)
					{
						showDatePickerDialog(v);
					}
					break;
			}
			// isClear covers a single click and is reset after every click.
			isClear = false;
		}
	};

}
