/*
 * Decides whether a schedule change or holiday work on an ItemZallaVo may be applied, and builds
 * the text shown for a schedule. checkShiftChange gets the neighbouring schedules from the view
 * model. checkShiftOverlap looks for a time clash among them and, only when there is none, runs up
 * to two leave passes through checkLeaveConflict. Each step writes its message and remindType into
 * a ShiftCheckResult, and isUpdate tells the caller whether to go on. checkHolidayWork builds a
 * rule map, asks ShiftCheckHelper.getHolidayRule for the holiday rule and tests the overtime
 * against its clock window in isHolidayWorkAllowed. All members are static and keep no state, and
 * every date string is read as "yyyy-MM-dd HH:mm".
 */
package app.atd.check;

import android.content.Context;

import app.atd.shiftcheck.ShiftCheckHelper;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.shiftmaintain.viewmodel.ShiftMaintainViewModel;
import com.zallalio.servicejdc.app.atd.util.AtdCurrentScheduleAdjuster;
import com.zallalio.servicejdc.app.info.item.ItemAtdHoliday;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListRestTime;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLeaveData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtRule;
import com.zallalio.servicejdc.app.info.item_atd.model.Cell;
import com.zallalio.servicejdc.app.info.item_atd.model.ShiftCheckResult;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateObject;
import com.zallalio.servicejdc.app.utilities.DateObjectComparator;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Shift checks of the shift maintenance screens, on ItemZallaVo schedules: display name and
 * text, overlap with the neighbouring days, holiday work and leave conflicts, and worked minutes.
 * It is the ItemZallaVo counterpart of app.atd.shiftcheck.ShiftCheckHelper, which does the same
 * for the pre-schedule Detail; the holiday rule parsing is shared with it.
 */
public abstract class ShiftConflictChecker {
    /**
     * Tag for the verbose trace that checkHolidayWork writes.
     */
    private static final String LOG_TAG = "ShiftConflictChecker";

    /**
     * Class "-2" is overtime and shows the overtime label in place of the shift name.
     */
    public static String getShiftTitle(Context context, ItemZallaVo schedule) {
        String shiftName = schedule.getShiftName();
        Integer classSn = schedule.getClassSn();
        // A null classSn counts as a regular shift; the null check comes first so the Integer is
        // never unboxed when null.
        if (classSn != null && classSn == -2) {
            return context.getString(R.string.atd_manage_maintsche_class_overtime);
        }
        return shiftName;
    }

    /**
     * Only a non-null schedule whose classSn is not -2 (overtime) counts as a regular shift.
     */
    public static boolean isRegularShift(Context context, ItemZallaVo schedule) {
        if (schedule != null) {
            // Only a classSn of exactly -2 makes a non-null schedule irregular; the context
            // argument is not read.
            if (schedule.getClassSn() == null || schedule.getClassSn() != -2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a schedule as its name and hours, for example "Day (08:00-17:00)". Off days show
     * the name only.
     */
    public static String getScheduleDescription(Context context, ItemZallaVo schedule) {
        StringBuilder sb = new StringBuilder();

        Date startDate = DateTimeUtility.parseDate(schedule.getWorkinTime(), "yyyy-MM-dd HH:mm");
        Date endDate = DateTimeUtility.parseDate(schedule.getWorkoffTime(), "yyyy-MM-dd HH:mm");

        // Start and end are tested for null below, so when either formatted time is null the hours
        // part is left out and only the title remains.
        String start = DateTimeUtility.formatTime(startDate);
        String end = DateTimeUtility.formatTime(endDate);

        String shiftName = getShiftTitle(context, schedule);
        if (shiftName != null) {
            sb.append(shiftName);
        }

        // Only an exact "Y" marks an off day here; null or any other value shows the hours when
        // both times are present.
        boolean isNormalShift = !"Y".equals(schedule.getIsOffday());
        if (isNormalShift && start != null && end != null) {
            sb.append(" (").append(start).append("-").append(end).append(")");
        }

        return sb.toString();
    }

    /**
     * Checks a change of the cell's schedule against the schedules of the same user one day
     * either side (taken from the view model's whole-range cells), then against leave records.
     */
    public static ShiftCheckResult checkShiftChange(Context context,
                                                    Cell fromCell,
                                                    ItemZallaVo fromShift,
                                                    ItemZallaVo toShift,
                                                    boolean isHoliday,
                                                    ShiftMaintainViewModel vm) {
        // isHoliday is passed on as ignoreLeaveConflictForFromShift, which only decides whether
        // toShift is dropped from the clash candidates.
        List<ItemZallaVo> nearbyShifts = vm.getCellsInRange(fromCell.getDate(), fromCell.getItemUser().getUserSn(), 1);

        return checkShiftOverlap(context, fromShift, toShift, nearbyShifts, isHoliday);
    }

    /**
     * Gives isUpdate true only when fromShift clashes with no working neighbour and neither leave
     * pass refuses. Example: fromShift runs 22:00 to 06:00 and a neighbour works 05:00 to 13:00
     * the next morning; the neighbour is found, kept as overlapping and listed in an alert.
     */
    private static ShiftCheckResult checkShiftOverlap(Context context,
                                                      ItemZallaVo fromShift,
                                                      ItemZallaVo toShift,
                                                      List<ItemZallaVo> nearbyShifts,
                                                      boolean ignoreLeaveConflictForFromShift) {
        ShiftCheckResult result = new ShiftCheckResult();
        // Overwritten on both branches below; the initial value is never returned as it stands.
        boolean isUpdate = true;

        List<ItemZallaVo> intersectEntries = new ArrayList<>();
        // When every neighbour is an off day, or the list is null, the clash search is skipped and
        // intersectEntries stays empty, so only the leave passes decide.
        boolean isAllOffday = isAllOffday(nearbyShifts);

        if (!isAllOffday && nearbyShifts != null) {
            // Candidates are the neighbours whose hours touch fromShift's hours widened by one day
            // on each side. filterIntersectingShifts then keeps only the working ones that really
            // overlap.
            List<ItemZallaVo> findShifts = findShiftsInRange(DateTimeUtility.parseDate(fromShift.getWorkinTime(), "yyyy-MM-dd HH:mm"),
                    DateTimeUtility.parseDate(fromShift.getWorkoffTime(), "yyyy-MM-dd HH:mm"),
                    nearbyShifts, 1);

            // For a holiday change the replaced schedule does not count as clashing.
            if (ignoreLeaveConflictForFromShift) {
                // List.remove uses equals and drops only the first match.
                findShifts.remove(toShift);
            }

            intersectEntries = filterIntersectingShifts(fromShift, findShifts);
        }

        // No clash. Both leave passes read fromShift's leave records: the first against toShift's
        // hours, the second against fromShift's own hours. The first refusal sets the message.
        if (intersectEntries.size() == 0) {
            boolean isLeaveCheckNoConflict = false;
            boolean isLeaveCheckNoConflict2 = true;

            if (toShift != null) {
                ShiftCheckResult result1 = checkLeaveConflict(context, toShift, fromShift, false);
                isLeaveCheckNoConflict = result1.isUpdate;

                if (!isLeaveCheckNoConflict) {
                    result.message = result1.message;
                    result.remindType = result1.remindType;
                }

            } else {
                // Without toShift the first pass counts as passed.
                isLeaveCheckNoConflict = true;
            }

            if (isLeaveCheckNoConflict) {
                if (toShift != null) {
                    ShiftCheckResult result2 = checkLeaveConflict(context, toShift, fromShift, true);
                    isLeaveCheckNoConflict2 = result2.isUpdate;

                    if (!isLeaveCheckNoConflict2) {
                        result.message = result2.message;
                        result.remindType = result2.remindType;
                    }

                } else if (fromShift != null) {
                    // With no toShift, the second pass still runs on fromShift's own hours, but
                    // only for a working fromShift; an off-day fromShift passes.
                    boolean isOffday = AppUtility.isStringEqualsIgnoreCase(fromShift.getIsOffday(), "Y");
                    if (!isOffday) {
                        // toShift is null here, so a refusal message has no schedule description
                        // in front of it.
                        ShiftCheckResult result2 = checkLeaveConflict(context, toShift, fromShift, true);
                        isLeaveCheckNoConflict2 = result2.isUpdate;

                        if (!isLeaveCheckNoConflict2) {
                            result.message = result2.message;
                            result.remindType = result2.remindType;
                        }
                    }

                } else {
                    // Reached only when both shifts are null: there is nothing to check, so the
                    // change passes.
                    isLeaveCheckNoConflict2 = true;
                }

            } else {
                // A refusal from the first pass becomes the overall result; its message is already
                // copied.
                isLeaveCheckNoConflict2 = isLeaveCheckNoConflict;
            }

            isUpdate = isLeaveCheckNoConflict2;

        } else {
            isUpdate = false;
            StringBuilder intersectShiftSb = new StringBuilder();
            for (ItemZallaVo entry : intersectEntries) {
                intersectShiftSb.append(getScheduleDescription(context, entry));
                // The separator goes between descriptions, not after the last one.
                if (intersectEntries.indexOf(entry) != intersectEntries.size() - 1) {
                    intersectShiftSb.append("、");
                }
            }

            // The alert has three lines: the cannot-add text, the wished schedule's description,
            // and the clashing schedules joined by the separator.
            result.message = context.getString(R.string.shift_intersect_cannot_add) + "\n"
                    + context.getString(R.string.wish_add_shift, getScheduleDescription(context, fromShift)) + "\n"
                    + context.getString(R.string.intersect_shift, intersectShiftSb);
            // A clash is shown as an alert, while leave and holiday refusals use a toast.
            result.remindType = ShiftCheckResult.RemindType.alert.getCode();
        }

        result.isUpdate = isUpdate;
        return result;
    }

    /**
     * Holiday work check: an off-day schedule with overtime must be allowed by the ot_holiday rule
     * of the list schedule and the wished schedule's overtime must fall in the allowed hours;
     * leave records refuse the change unless it comes from the workable dialog. A schedule that is
     * not an off day is always refused.
     */
    public static ShiftCheckResult checkHolidayWork(Context context, ItemZallaVo listSchedule, ItemZallaVo wishSchedule, ItemZallaVo originSchedule, boolean isFromWorkableDialog) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "checkHolidayWork.isFromWorkableDialog=" + isFromWorkableDialog);

        ShiftCheckResult result = new ShiftCheckResult();
        boolean hasOT = false;
        boolean hasLeave = false;
        boolean isUpdate = true;

        // Only an off-day wish (a case-insensitive "Y") goes through the checks; anything else is
        // refused with no message or remindType set.
        if ("Y".equalsIgnoreCase(wishSchedule.getIsOffday())) {
            if (wishSchedule.getOtData() != null && wishSchedule.getOtData().size() > 0) {
                hasOT = true;
            }
            if (wishSchedule.getLeaveData() != null && wishSchedule.getLeaveData().size() > 0) {
                hasLeave = true;
            }

            if (hasOT) {
                // The rules are read from listSchedule, while the overtime, holiday type and
                // off-day flag come from wishSchedule. listSchedule.getOtRule() must be non-null
                // whenever the wish has overtime.
                List<ItemAtdEmpOneSchOtRule> l = listSchedule.getOtRule();

                HashMap<String, String> map = new HashMap<>();
                for (ItemAtdEmpOneSchOtRule otRule : l) {
                    // When two rules share an attribute id, the later value replaces the earlier
                    // one in the map.
                    map.put(otRule.getRuleAttrId(), otRule.getRuleAttrValue());
                }

                ItemAtdHoliday itemAtdHoliday = ShiftCheckHelper.getHolidayRule(map, String.valueOf(wishSchedule.getHolidayTypeSn()), wishSchedule.getIsOffday());

                // A rule that applies but is badly formatted is reported as a parameter error.
                // Otherwise, a rule that forbids holiday work, does not apply or is badly
                // formatted refuses with the not-allowed text, which takes the shift name twice.
                if (itemAtdHoliday.getIsSatisfyCondition() && !itemAtdHoliday.getIsValidFormat()) {
                    result.message = context.getString(R.string.err_msg_param_error);
                    result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                    isUpdate = false;

                } else if (!itemAtdHoliday.getIsAgreeHolidayWork()
                        || !itemAtdHoliday.getIsSatisfyCondition()
                        || !itemAtdHoliday.getIsValidFormat()) {
                    result.message = context.getString(R.string.remind_not_allowed_overtime, wishSchedule.getShiftName(), wishSchedule.getShiftName());
                    result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                    isUpdate = false;

                } else {
                    // The rule allows holiday work here, but at least one of the wish's overtime
                    // records must still overlap the allowed clock window on the work date. After
                    // that, leave records still refuse unless the change comes from the workable
                    // dialog.
                    if (!isHolidayWorkAllowed(wishSchedule.getWorkDate(), itemAtdHoliday, wishSchedule)) {
                        result.message = context.getString(R.string.remind_not_allowed_overtime_at_holiday, wishSchedule.getShiftName());
                        result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                        isUpdate = false;

                    } else if (hasLeave && !isFromWorkableDialog) {
                        result.message = context.getString(R.string.remind_leave_record_exist);
                        result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                        isUpdate = false;
                    }
                }

            } else {
                // Without overtime, a wish that holds leave records is refused unless the change
                // comes from the workable dialog.
                if (hasLeave && !isFromWorkableDialog) {
                    result.message = context.getString(R.string.remind_leave_record_exist);
                    result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                    isUpdate = false;

                } else if (originSchedule != null && !isFromWorkableDialog) {
                    // Checks the wish's leave records against the origin schedule's hours and
                    // copies a refusal into the result.
                    ShiftCheckResult result2 = checkLeaveConflict(context, originSchedule, wishSchedule, false);
                    isUpdate = result2.isUpdate;

                    if (!isUpdate) {
                        result.message = result2.message;
                        result.remindType = result2.remindType;
                    }
                }
            }
        } else {
            // Not an off day, so the result is refused with message and remindType left unset.
            isUpdate = false;
        }

        result.isUpdate = isUpdate;
        return result;
    }

    /**
     * Minutes worked between the schedule's in and out times, less the rest times that fall
     * inside them. Without rest times it is the plain minute difference.
     */
    public static int calculateWorkMinutes(List<ItemAtdParaListRestTime> restTimes, ItemZallaVo schedule) {
        if (restTimes != null && restTimes.size() > 0) {
            List<DateObject> restDateObjectList = new ArrayList<>();
            String format = "yyyy-MM-dd HH:mm";
            for (ItemAtdParaListRestTime restTime : restTimes) {
                Date startDate = null, endDate = null;

                // Rest times not in HH:mm form are skipped; valid ones are placed on the
                // schedule's work date.
                if (DateTimeUtility.isValidDateFormat("HH:mm", restTime.getStartTime())
                        && DateTimeUtility.isValidDateFormat("HH:mm", restTime.getEndTime())) {
                    startDate = DateTimeUtility.parseDate(schedule.getWorkDate() + " " + restTime.getStartTime(), format);
                    endDate = DateTimeUtility.parseDate(schedule.getWorkDate() + " " + restTime.getEndTime(), format);
                }

                if (startDate != null && endDate != null) {
                    // A rest that ends before it starts wraps midnight.
                    if (endDate.before(startDate)) {
                        // Example: a rest of 23:30 to 00:30 first parses as 00:30 on the same
                        // date, before its start, and is moved to 00:30 of the next day.
                        Calendar calendar = DateTimeUtility.toCalendar(endDate);
                        calendar.add(Calendar.DATE, 1);
                        endDate = calendar.getTime();
                    }
                    restDateObjectList.add(new DateObject(startDate, endDate, DateObject.type.rest));
                }
            }

            if (!restDateObjectList.isEmpty()) {
                // The rests are ordered with DateObjectComparator before they are matched against
                // the working time.
                Collections.sort(restDateObjectList, new DateObjectComparator());
            }

            Date workDateStart = DateTimeUtility.parseDate(schedule.getWorkinTime(), format);
            Date workDateEnd = DateTimeUtility.parseDate(schedule.getWorkoffTime(), format);
            DateObject workingTime = new DateObject(workDateStart, workDateEnd, DateObject.type.schedule);

            // AtdCurrentScheduleAdjuster narrows the rests to the working time, then returns the
            // gaps between them; only those gaps are summed below.
            List<DateObject> mappDateObjects = AtdCurrentScheduleAdjuster.excludeOutside(workingTime, restDateObjectList);
            List<DateObject> diffDateObjects = AtdCurrentScheduleAdjuster.findGaps(workingTime, mappDateObjects);

            long minutes = 0;
            for (DateObject item : diffDateObjects) {
                // Each gap counts whole hours and whole minutes, and seconds are dropped. Example:
                // 16,200,000 ms gives workHour 4 and workMinute 30, which adds 270.
                long milli = item.getEndDate().getTime() - item.getStartDate().getTime();
                int workHour = (int) (milli / 3600000L);
                int workMinute = (int) (milli % 3600000L / 60000L);
                minutes += workHour * 60 + workMinute;
            }
            // The sum is kept in a long and narrowed to int on return.
            return (int) minutes;

        } else {
            // Without rest times, getDateDiff gives the minutes between the raw in and out
            // strings.
            return DateTimeUtility.getDateDiff(schedule.getWorkinTime(), schedule.getWorkoffTime(), "yyyy-MM-dd HH:mm", DateTimeUtility.DateType.minutes);
        }
    }

    /**
     * Refuses with a toast when a leave of dropShift overlaps the working hours: those of
     * dropShift itself when checkDrop is set, otherwise those of currentShift.
     */
    private static ShiftCheckResult checkLeaveConflict(Context context,
                                                       ItemZallaVo currentShift,
                                                       ItemZallaVo dropShift,
                                                       boolean checkDrop) {
        ShiftCheckResult result = new ShiftCheckResult();
        boolean isUpdate = true;

        // Leave records always come from dropShift, so dropShift must be non-null; a null or empty
        // list passes.
        List<ItemAtdEmpOneSchLeaveData> leaveDatas = dropShift.getLeaveData();
        if (leaveDatas != null && leaveDatas.size() > 0) {
            // checkDrop picks whose hours the leave records are measured against. When that shift
            // or its times are missing, every leave is kept, so any leave refuses.
            List<ItemAtdEmpOneSchLeaveData> leaves = checkDrop ?
                    removeNonOverlappingLeave(dropShift, leaveDatas)
                    : removeNonOverlappingLeave(currentShift, leaveDatas);

            if (leaves.size() > 0) {
                isUpdate = false;
                // A null current shift gives the bare leave text with no schedule description.
                if (currentShift != null) {
                    result.message = getScheduleDescription(context, currentShift) + context.getString(R.string.remind_leave_record_exist);
                } else {
                    result.message = context.getString(R.string.remind_leave_record_exist);
                }
                result.remindType = ShiftCheckResult.RemindType.toast.getCode();
            }
        }

        result.isUpdate = isUpdate;
        return result;
    }

    /**
     * Returns the leave records that overlap the shift's hours. A leave that ends at or before the
     * start, or starts at or after the end, is dropped, so touching at an edge is no overlap.
     * Example: for a shift of 08:00 to 17:00, a leave of 17:00 to 18:00 is dropped and one of
     * 16:00 to 18:00 is kept. When the shift or its times are missing, the given list itself is
     * returned.
     */
    private static List<ItemAtdEmpOneSchLeaveData> removeNonOverlappingLeave(ItemZallaVo workingTime, List<ItemAtdEmpOneSchLeaveData> leaveInfos) {
        if (workingTime == null || workingTime.getWorkinTime() == null || workingTime.getWorkoffTime() == null) {
            return leaveInfos;
        }

        Date startDate = DateTimeUtility.parseDate(workingTime.getWorkinTime(), "yyyy-MM-dd HH:mm");
        Date endDate = DateTimeUtility.parseDate(workingTime.getWorkoffTime(), "yyyy-MM-dd HH:mm");
        DateObject workDateRange = new DateObject(startDate, endDate, DateObject.type.schedule);
        Date dateNewish1 = workDateRange.getStartDate();
        Date dateNewish2 = workDateRange.getEndDate();

        // If either bound could not be read, every leave is kept.
        if (dateNewish1 == null || dateNewish2 == null) {
            return leaveInfos;
        }

        // A copy is filtered so that items can be removed while the original list is being walked.
        List<ItemAtdEmpOneSchLeaveData> remainLeaveInfos = new ArrayList<>(leaveInfos);
        for (ItemAtdEmpOneSchLeaveData leave : leaveInfos) {
            // Each leave's times must parse, because the comparisons below read them without a
            // null check.
            Date dateExist1 = DateTimeUtility.parseDate(leave.getStartDttm(), "yyyy-MM-dd HH:mm");
            Date dateExist2 = DateTimeUtility.parseDate(leave.getEndDttm(), "yyyy-MM-dd HH:mm");

            boolean isBeforeRemove = (dateExist1.getTime() <= dateNewish1.getTime() && dateExist2.getTime() <= dateNewish1.getTime());
            boolean isAfterRemove = (dateExist1.getTime() >= dateNewish2.getTime() && dateExist2.getTime() >= dateNewish2.getTime());

            if (isBeforeRemove || isAfterRemove) {
                remainLeaveInfos.remove(leave);
            }
        }
        return remainLeaveInfos;
    }

    /**
     * True when at least one overtime record of the schedule overlaps the rule's clock window on
     * the date, as judged by hasOverlappingRange; always false when the rule does not agree to
     * holiday work. The caller passes the wished schedule as listSchedule.
     */
    private static boolean isHolidayWorkAllowed(String date, ItemAtdHoliday itemAtdHoliday, ItemZallaVo listSchedule) {
        boolean isHolidayWorkAllowed = false;
        String startClock = itemAtdHoliday.getHolidayClock_start();
        String endClock = itemAtdHoliday.getHolidayClock_end();

        if (itemAtdHoliday.getIsAgreeHolidayWork()) {
            // getDateAtHour turns each rule clock into a time on the given date.
            Calendar ruleStartClockDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour(startClock, date));
            Calendar ruleEndClockDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour(endClock, date));

            List<DateObject> overTimeDateObjects = new ArrayList<>();
            // getOtData must be non-null here; checkHolidayWork calls this only when the wish has
            // overtime.
            for (ItemAtdEmpOneSchOtData otData : listSchedule.getOtData()) {
                Date startDate = DateTimeUtility.parseDate(otData.getStartDttm(), "yyyy-MM-dd HH:mm");
                Date endDate = DateTimeUtility.parseDate(otData.getEndDttm(), "yyyy-MM-dd HH:mm");
                overTimeDateObjects.add(new DateObject(startDate, endDate, DateObject.type.overtime));
            }

            if (ruleEndClockDate.before(ruleStartClockDate)) {
                // The allowed window wraps past midnight: [start, next 00:00) and [00:00, end).
                Calendar nextDay = DateTimeUtility.parseCalendar(date, "yyyy-MM-dd");
                nextDay.add(Calendar.DATE, 1);
                String anotherDate = DateTimeUtility.formatCalendar(nextDay, "yyyy-MM-dd");

                Calendar clock_startDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour("0", date));
                Calendar clock_endDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour("0", anotherDate));

                DateObject ruleDateRange1 = new DateObject(ruleStartClockDate.getTime(), clock_endDate.getTime(), DateObject.type.schedule);
                DateObject ruleDateRange2 = new DateObject(clock_startDate.getTime(), ruleEndClockDate.getTime(), DateObject.type.schedule);

                if (AtdCurrentScheduleAdjuster.hasOverlappingRange(ruleDateRange1, overTimeDateObjects)
                        || AtdCurrentScheduleAdjuster.hasOverlappingRange(ruleDateRange2, overTimeDateObjects)) {
                    isHolidayWorkAllowed = true;
                }
            } else {
                // A window such as 09:00 to 18:00 is tested as one range.
                DateObject ruleDateRange = new DateObject(ruleStartClockDate.getTime(), ruleEndClockDate.getTime(), DateObject.type.schedule);
                isHolidayWorkAllowed = AtdCurrentScheduleAdjuster.hasOverlappingRange(ruleDateRange, overTimeDateObjects);
            }
        }

        return isHolidayWorkAllowed;
    }

    // Schedules whose hours fall from days before startDate to days after endDate.
    private static List<ItemZallaVo> findShiftsInRange(Date startDate, Date endDate, List<ItemZallaVo> shiftList, int days) {
        // Example: with days 1, a range of 22:00 to 06:00 widens to 22:00 the day before through
        // 06:00 the day after. A schedule is kept when its in time is before that end and its out
        // time is after that start. Schedules with unreadable times and null arguments give no
        // entries.
        List<ItemZallaVo> result = new ArrayList<>();
        if (startDate != null && endDate != null && shiftList != null) {
            Calendar rangeStart = Calendar.getInstance();
            rangeStart.setTime(startDate);
            rangeStart.add(Calendar.DATE, -days);
            Calendar rangeEnd = Calendar.getInstance();
            rangeEnd.setTime(endDate);
            rangeEnd.add(Calendar.DATE, days);
            long rangeStartMillis = rangeStart.getTimeInMillis();
            long rangeEndMillis = rangeEnd.getTimeInMillis();
            for (ItemZallaVo schedule : shiftList) {
                Date workinDate = DateTimeUtility.parseDate(schedule.getWorkinTime(), "yyyy-MM-dd HH:mm");
                Date workoffDate = DateTimeUtility.parseDate(schedule.getWorkoffTime(), "yyyy-MM-dd HH:mm");
                if (workinDate != null && workoffDate != null
                        && workinDate.getTime() < rangeEndMillis && workoffDate.getTime() > rangeStartMillis) {
                    result.add(schedule);
                }
            }
        }
        return result;
    }

    // Non-off-day schedules whose hours strictly overlap the given schedule's hours.
    private static List<ItemZallaVo> filterIntersectingShifts(ItemZallaVo workingTime, List<ItemZallaVo> shiftList) {
        Date startDate = DateTimeUtility.parseDate(workingTime.getWorkinTime(), "yyyy-MM-dd HH:mm");
        Date endDate = DateTimeUtility.parseDate(workingTime.getWorkoffTime(), "yyyy-MM-dd HH:mm");
        DateObject workDateRange = new DateObject(startDate, endDate, DateObject.type.schedule);
        Date dateNewish1 = workDateRange.getStartDate();
        Date dateNewish2 = workDateRange.getEndDate();

        // If the given schedule's times cannot be read, the candidate list is returned unfiltered,
        // so every candidate, off days included, counts as a clash.
        if (dateNewish1 == null || dateNewish2 == null) {
            return shiftList;
        }

        List<ItemZallaVo> result = new ArrayList<>();
        for (ItemZallaVo schedule : shiftList) {
            // Off days never clash.
            if ("Y".equalsIgnoreCase(schedule.getIsOffday())) continue;
            Date dateExist1 = DateTimeUtility.parseDate(schedule.getWorkinTime(), "yyyy-MM-dd HH:mm");
            Date dateExist2 = DateTimeUtility.parseDate(schedule.getWorkoffTime(), "yyyy-MM-dd HH:mm");
            if (dateExist1 == null || dateExist2 == null) continue;

            // The comparison is strict: a neighbour that ends at 08:00 does not clash with a shift
            // that starts at 08:00.
            if (dateExist1.getTime() < dateNewish2.getTime() && dateExist2.getTime() > dateNewish1.getTime()) {
                result.add(schedule);
            }
        }
        return result;
    }

    // Whether every neighbouring schedule is an off day; an empty list is not.
    private static boolean isAllOffday(List<ItemZallaVo> nearbyList) {
        // Giving false for null or empty lets checkShiftOverlap go on; a null list is then stopped
        // by its own null check.
        if (nearbyList == null || nearbyList.isEmpty()) {
            return false;
        }
        for (ItemZallaVo schedule : nearbyList) {
            if (!"Y".equalsIgnoreCase(schedule.getIsOffday())) {
                return false;
            }
        }
        return true;
    }
}
