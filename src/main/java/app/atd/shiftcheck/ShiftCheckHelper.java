/*
 * Validates edits to an attendance shift schedule and supplies small helpers for that screen. Each
 * check builds a ShiftCheckResult: its isUpdate flag says whether the edit may go ahead, and when
 * it may not, a message and a remind type are filled in. Shift collisions use the alert type, and
 * leave and holiday problems use the toast type. Overlap checks compare shift windows parsed from
 * "yyyy-MM-dd HH:mm" strings, which is the form normalizeWorkTime builds from a work date and bare
 * times. Leave checks drop leave records lying wholly outside a shift window and block the edit if
 * any remain. Holiday checks turn an "ot_holiday" rule string into an ItemAtdHoliday and compare
 * its hours with the shift's overtime entries.
 */
package app.atd.shiftcheck;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.shiftsche.model.Cell;
import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftScheViewModel;
import com.zallalio.servicejdc.app.atd.util.AtdCurrentScheduleAdjuster;
import com.zallalio.servicejdc.app.atd.util.CheckClockUtil;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail.Detail;
import com.zallalio.servicejdc.app.info.item.ItemAtdHoliday;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListRestTime;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLeaveData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtRule;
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
import java.util.Map;

/**
 * Declared abstract, and every member is static, so callers use it through the class and never
 * create an instance.
 */
public abstract class ShiftCheckHelper {
    private static final String LOG_TAG = "ShiftCheckHelper";
    /**
     * Walks every user's map of date to Cell and, inside each cell, compares every pair of shifts
     * (i < j) with isTimeOverlap. For three shifts it checks the pairs (0,1), (0,2) and (1,2). It
     * returns at the first overlapping pair with an alert whose message names shift1 as the shift
     * being added and shift2 as the one it collides with. A null cell map, or no overlap anywhere,
     * gives isUpdate true.
     */
    public static ShiftCheckResult checkIntersection(Context context, ShiftScheViewModel vm) {
        ShiftCheckResult shiftCheckResult = new ShiftCheckResult();

        Map<String, Map<Date, Cell>> cellMap = vm.getCellMap();
        if (cellMap == null) {
            shiftCheckResult.isUpdate = true;
            return shiftCheckResult;
        }

        // The conflict reported is the first one reached in the maps' iteration order, so with
        // several conflicts only one is described.
        for (String itemUserSn : cellMap.keySet()) {
            Map<Date, Cell> dateCellMap = cellMap.get(itemUserSn);
            if (dateCellMap == null) {
                continue;
            }

            for (Date date : dateCellMap.keySet()) {
                Cell cell = dateCellMap.get(date);
                if (cell == null) {
                    continue;
                }

                List<Detail> sortedDetails = cell.getList();
                // A cell holding zero or one shift has no pair to compare, so it is skipped.
                if (sortedDetails == null || sortedDetails.size() <= 1) {
                    continue;
                }

                // 比對所有班別兩兩之間的重疊狀況
                for (int i = 0; i < sortedDetails.size() - 1; i++) {
                    Detail shift1 = sortedDetails.get(i);
                    for (int j = i + 1; j < sortedDetails.size(); j++) {
                        Detail shift2 = sortedDetails.get(j);
                        // The test is strict, so shifts that only touch end to start, such as
                        // 08:00-12:00 and 12:00-17:00, do not count as intersecting.
                        if (isTimeOverlap(shift1, shift2)) {
                            String dateStr = DateTimeUtility.formatDate(date, "yyyy-MM-dd");

                            // 發現交集
                            String msg = context.getString(R.string.shift_intersect_cannot_add) + "\n"
                                    + dateStr + "\n"
                                    + context.getString(R.string.wish_add_shift, formatShiftText(context, shift1)) + "\n"
                                    + context.getString(R.string.intersect_shift, formatShiftText(context, shift2));

                            shiftCheckResult.isUpdate = false;
                            shiftCheckResult.remindType = ShiftCheckResult.RemindType.alert.getCode();
                            shiftCheckResult.message = msg;

                            return shiftCheckResult;
                        }
                    }
                }
            }
        }

        // 沒有交集，允許接班
        shiftCheckResult.isUpdate = true;
        return shiftCheckResult;
    }

    /**
     * Reads leave records only from dropShift, which must be non-null because it is dereferenced
     * at once. With checkDrop true the leaves are matched against dropShift's own window; with
     * checkDrop false they are matched against currentShift's window. If any leave survives
     * removeNonOverlappingLeave, the result is a toast and isUpdate false. A null currentShift, or
     * one missing either time, leaves the list unfiltered, so any leave at all blocks the edit.
     */
    private static ShiftCheckResult checkLeaveConflict(Context context,
                                                       Detail currentShift,
                                                       Detail dropShift,
                                                       boolean checkDrop) {
        ShiftCheckResult result = new ShiftCheckResult();
        boolean isUpdate = true;

        // 判斷班別工作時間是否有跟請假時間重疊
        List<ItemAtdEmpOneSchLeaveData> leaveDatas = dropShift.getLeaveData();
        // A null or empty leave list means there is nothing to conflict with, and isUpdate stays
        // true.
        if (leaveDatas != null && dropShift.getLeaveData().size() > 0) {
            List<ItemAtdEmpOneSchLeaveData> leaves = checkDrop ?
                    removeNonOverlappingLeave(dropShift, dropShift.getLeaveData())
                    : removeNonOverlappingLeave(currentShift, dropShift.getLeaveData());

            if (leaves.size() > 0) {
                isUpdate = false;
                String msg;
                // When currentShift is known, the shift's formatted name and hours go in front of
                // the shared leave-exists text, so the user sees which shift clashes.
                if (currentShift != null) {
                    msg = formatShiftText(context, currentShift) + context.getString(R.string.remind_leave_record_exist);
                } else {
                    msg = context.getString(R.string.remind_leave_record_exist);
                }
                result.message = msg;
                result.remindType = ShiftCheckResult.RemindType.toast.getCode();
            }
        }

        result.isUpdate = isUpdate;
        return result;
    }

    /**
     * Gathers the user's shift details near fromCell's date from the view model, passing 1 as the
     * range. It then runs the overlap and leave checks. isHoliday is forwarded as the flag that,
     * in checkShiftOverlap, takes toShift out of the collision candidates.
     */
    public static ShiftCheckResult checkShiftChange(Context context,
                                                    Cell fromCell,
                                                    Detail fromShift,
                                                    Detail toShift,
                                                    boolean isHoliday,
                                                    ShiftScheViewModel vm) {

        List<Detail> nearbyDetails = vm.getNearbyCellDetails(fromCell.getDate(), fromCell.getItemUser().userSn, 1);

        return checkShiftOverlap(context, fromShift, toShift, nearbyDetails, isHoliday);
    }

    /**
     * Shifts with classSn "-2" show the overtime label from resources in place of their own name.
     * Any other classSn, including null, returns getShiftName() unchanged, and that may itself be
     * null.
     */
    public static String getShiftDisplayName(Context context, Detail shift) {
        String shiftName = shift.getShiftName();
        String classSn = shift.classSn;
        if (classSn != null) {
            if ("-2".equals(classSn)) {
                return context.getString(R.string.atd_manage_maintsche_class_overtime);
            }
        }
        return shiftName;
    }

    /**
     * 檢查班表重疊與請假衝突
     */
    private static ShiftCheckResult checkShiftOverlap(Context context,
                                                      Detail fromShift,
                                                      Detail toShift,
                                                      List<Detail> nearbyDetails,
                                                      boolean ignoreLeaveConflictForFromShift) {
        // Runs in two stages. It first looks for working shifts near fromShift whose windows
        // overlap it; any hit ends in an alert listing them. Only when none overlap does it run up
        // to two leave checks, and the first failing one supplies the toast message.
        ShiftCheckResult result = new ShiftCheckResult();
        boolean isUpdate = true;

        List<Detail> intersectEntries = new ArrayList<>();
        // When every nearby detail is an off day, the overlap stage is skipped, since
        // filterIntersectingDetails would ignore them all anyway.
        boolean isAllOffday = isAllOffday(nearbyDetails);

        // A null nearby list also skips the overlap stage, leaving intersectEntries empty so the
        // leave checks run.
        if (!isAllOffday && nearbyDetails != null) {
            // 過濾出 fromShift 前後一天範圍內的附近班別
            List<Detail> findDetails = ShiftCheckHelper.findDetailsInRange(DateTimeUtility.parseDate(fromShift.workinTime, "yyyy-MM-dd HH:mm"),
                    DateTimeUtility.parseDate(fromShift.workoffTime, "yyyy-MM-dd HH:mm"),
                    nearbyDetails, 1);

            // remove(Object) drops the first element equal to toShift, so the shift being swapped
            // out is not reported as colliding with its replacement.
            if (ignoreLeaveConflictForFromShift) {
                findDetails.remove(toShift);
            }

            // Only details that are not off days and whose parsed windows strictly overlap
            // fromShift's window are kept.
            intersectEntries = ShiftCheckHelper.filterIntersectingDetails(fromShift, findDetails);
        }

        // 班表相鄰範圍沒有交集，檢查請假記錄
        if (intersectEntries.size() == 0) {
            boolean isLeaveCheckNoConflict = false;       // 以 toShift 時間範圍檢查是否沒有衝突
            boolean isLeaveCheckNoConflict2 = true;       // 以 fromShift 時間範圍檢查是否沒有衝突

            // The first pass filters fromShift's leave records by toShift's window (checkDrop
            // false). If any remain, this pass's message becomes the result's message.
            if (toShift != null) {
                ShiftCheckResult result1 = checkLeaveConflict(context, toShift, fromShift, false);
                isLeaveCheckNoConflict = result1.isUpdate;

                if (!isLeaveCheckNoConflict) {
                    result.message = result1.message;
                    result.remindType = result1.remindType;
                }

            } else {
                // Without a toShift there is no second window to test, so the first pass counts as
                // passed.
                isLeaveCheckNoConflict = true;
            }

            // The second pass runs only after the first one passes, so when the first fails its
            // message is never overwritten.
            if (isLeaveCheckNoConflict) {
                if (toShift != null) {
                    // The second pass filters fromShift's leave records by fromShift's own window
                    // (checkDrop true). The message is prefixed with toShift's text.
                    ShiftCheckResult result2 = checkLeaveConflict(context, toShift, fromShift, true);
                    isLeaveCheckNoConflict2 = result2.isUpdate;

                    if (!isLeaveCheckNoConflict2) {
                        result.message = result2.message;
                        result.remindType = result2.remindType;
                    }

                } else if (fromShift != null) {   // 班別為休假則不檢查請假
                    boolean isOffday = AppUtility.isStringEqualsIgnoreCase(fromShift.isOffday, "Y");
                    if (!isOffday) {
                        // toShift is null on this branch, so the message carries no shift prefix
                        // and the leaves are matched against fromShift's own window.
                        ShiftCheckResult result2 = checkLeaveConflict(context, toShift, fromShift, true);
                        isLeaveCheckNoConflict2 = result2.isUpdate;

                        if (!isLeaveCheckNoConflict2) {
                            result.message = result2.message;
                            result.remindType = result2.remindType;
                        }
                    }

                } else {
                    // Reached only when both shifts are null, and then there are no leave records
                    // to check.
                    isLeaveCheckNoConflict2 = true;
                }

            } else {
                // The first pass failed, so the final flag copies its false value.
                isLeaveCheckNoConflict2 = isLeaveCheckNoConflict;
            }

            // isUpdate ends true only if every leave pass that ran found no overlapping leave.
            isUpdate = isLeaveCheckNoConflict2;

        } else {
            // 班表交集碰撞訊息
            isUpdate = false;
            // Joins the formatted text of each colliding shift, placing the "、" separator after
            // each entry whose first index is not the last position.
            StringBuilder intersectShiftSb = new StringBuilder();
            for (Detail entry : intersectEntries) {
                String shiftTime = formatShiftText(context, entry);
                intersectShiftSb.append(shiftTime);
                if (intersectEntries.indexOf(entry) != intersectEntries.size() - 1) {
                    intersectShiftSb.append("、");
                }
            }

            // The alert names fromShift as the shift being added, followed by the joined list of
            // shifts it collides with.
            String msg = context.getString(R.string.shift_intersect_cannot_add) + "\n"
                    + context.getString(R.string.wish_add_shift, formatShiftText(context, fromShift)) + "\n"
                    + context.getString(R.string.intersect_shift, intersectShiftSb);

            result.message = msg;
            result.remindType = ShiftCheckResult.RemindType.alert.getCode();
        }

        result.isUpdate = isUpdate;
        return result;
    }

    /**
     * Applies only when the wished shift is an off day; wishItemZallaVo.isOffday must be non-null,
     * because equalsIgnoreCase is called on it. With overtime data, the holiday rule comes from
     * listItemZallaVo's OT rules. The flow then rejects bad rule formats, rejects holidays that do
     * not allow overtime, and rejects overtime outside the allowed hours. Last, it rejects leave
     * records unless the call comes from the workable dialog. Without overtime data, it checks
     * leave records only.
     */
    public static ShiftCheckResult checkHolidayShift(Context context, Detail listItemZallaVo, Detail wishItemZallaVo, Detail originItemZallaVo, boolean isFromWorkableDialog) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "doHolidayCheck");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "doHolidayCheck.isListItemIsHoliday=" + isFromWorkableDialog);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "doHolidayCheck.wishItemZallaVo.getIsOffday()=" + wishItemZallaVo.isOffday);

        ShiftCheckResult result = new ShiftCheckResult();
        boolean hasOT = false;
        boolean hasLeave = false;
        boolean isUpdate = true;

        // A wished shift that is not an off day skips all of this and lands on the isUpdate false
        // branch at the end.
        if (wishItemZallaVo.isOffday.equalsIgnoreCase("Y")) {
            if ((wishItemZallaVo.getOtData() != null && wishItemZallaVo.getOtData().size() > 0)) {
                hasOT = true;
            }
            if (wishItemZallaVo.getLeaveData() != null && wishItemZallaVo.getLeaveData().size() > 0) {
                hasLeave = true;
            }

            if (hasOT) {
                // 允許假日加班判斷
                // ot_holiday 存放於 ItemAtdEmpOneSchOtRule 中
                List<ItemAtdEmpOneSchOtRule> l = listItemZallaVo.getOtRule();

                // Rule attributes are keyed by id; if an id appears twice, the later value
                // overwrites the earlier one.
                HashMap<String, String> map = new HashMap<>();
                for (ItemAtdEmpOneSchOtRule otRule : l) {
                    map.put(otRule.getRuleAttrId(), otRule.getRuleAttrValue());
                }

                // holidayTypeSn is turned into a string so it can be compared with the first field
                // of each ot_holiday segment.
                ItemAtdHoliday itemAtdHoliday = getHolidayRule(map, String.valueOf(wishItemZallaVo.holidayTypeSn), wishItemZallaVo.isOffday);

                // A matching holiday segment was found, but its hours failed validation, so the
                // user is told the parameter is wrong rather than that overtime is refused.
                if (itemAtdHoliday.getIsSatisfyCondition() && !itemAtdHoliday.getIsValidFormat()) {
                    // 參數格式不正確，跳出提示訊息
                    String msg;
                    msg = context.getString(R.string.err_msg_param_error);

                    result.message = msg;
                    result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                    isUpdate = false;

                } else if (!itemAtdHoliday.getIsAgreeHolidayWork()
                        || !itemAtdHoliday.getIsSatisfyCondition()
                        || !itemAtdHoliday.getIsValidFormat()) {
                    // 假日不允許加班，跳出提示訊息
                    String msg;

                    msg = context.getString(R.string.remind_not_allowed_overtime, wishItemZallaVo.getShiftName(), wishItemZallaVo.getShiftName());

                    result.message = msg;
                    result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                    isUpdate = false;

                } else if (itemAtdHoliday.getIsAgreeHolidayWork() && itemAtdHoliday.getIsSatisfyCondition() && itemAtdHoliday.getIsValidFormat()) {
                    // isHolidayWorkAllowed builds the allowed window on the wished shift's work
                    // date and compares it with listItemZallaVo's overtime entries, not with the
                    // wished shift's own entries.
                    if (!isHolidayWorkAllowed(wishItemZallaVo.workDate, itemAtdHoliday, listItemZallaVo)) {
                        String msg;
                        msg = context.getString(R.string.remind_not_allowed_overtime_at_holiday, wishItemZallaVo.getShiftName());

                        result.message = msg;
                        result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                        isUpdate = false;

                    } else {
                        // 工作時間允許加班
                        if (hasLeave && !isFromWorkableDialog) {
                            // 有請假紀錄，跳出警告訊息
                            result.message = context.getString(R.string.remind_leave_record_exist);
                            result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                            isUpdate = false;
                        }
                    }
                }

            } else {    // 沒有加班資料
                // The workable dialog bypasses the leave block, so leave records alone do not stop
                // an edit made from it.
                if (hasLeave && !isFromWorkableDialog) {
                    // 有請假紀錄，跳出警告訊息
                    result.message = context.getString(R.string.remind_leave_record_exist);
                    result.remindType = ShiftCheckResult.RemindType.toast.getCode();
                    isUpdate = false;

                } else {
                    // 檢查原班別時間範圍內是否有請假紀錄
                    if (originItemZallaVo != null && !isFromWorkableDialog) {
                        // Filters the wished shift's leave records by the original shift's window.
                        // Any leave left over blocks the edit with a message prefixed by the
                        // original shift's text.
                        ShiftCheckResult result2 = checkLeaveConflict(context, originItemZallaVo, wishItemZallaVo, false);
                        isUpdate = result2.isUpdate;

                        if (!isUpdate) {
                            result.message = result2.message;
                            result.remindType = result2.remindType;
                        }
                    }
                }
            }
        } else {
            // A wished shift that is not an off day is refused without a message or remind type.
            isUpdate = false;
        }

        result.isUpdate = isUpdate;
        return result;
    }

    /**
     * Reads the "ot_holiday" rule, a "|" separated list of "key,allow,start-end" segments, and
     * stops at the first segment whose key equals holidaySn. Each segment with three or more
     * fields marks the format valid and sets the allow flag. That flag therefore ends up holding
     * the matching segment's value, or the last well-formed segment's value if none matches. With
     * a normalized value of "1,Y,08-18|2,N,-" and holidaySn "2": segment 1 does not match and
     * resets both flags. Segment 2 matches, "-" becomes 00-24, and the result has the condition
     * satisfied, a valid format and allow taken from "N".
     */
    public static ItemAtdHoliday getHolidayRule(Map<String, String> map, String holidaySn, String isOffDay) {
        ItemAtdHoliday temp = new ItemAtdHoliday();

        // isOffDay must be non-null. For a day that is not an off day, only the holiday marker is
        // set and no rule is read.
        if (isOffDay.equalsIgnoreCase("Y")) {
            boolean isSatisfyCondition = false;
            boolean isValidFormat = false;
            // 格式：假日別,是否允許加班,起-迄|假日別,是否允許加班,起-迄...
            String otHoliday = map.get("ot_holiday");
            otHoliday = CheckClockUtil.normalizeRuleValue("ot_holiday", otHoliday);
            // 只取第一個符合的假日別
            if (otHoliday != null) {
                String[] otHolidaySliced = otHoliday.split("\\|");

                for (String otHolidaySlice : otHolidaySliced) {
                    String[] otHolidaySliceFormat = otHolidaySlice.split(",");
                    // Segments with fewer than three fields are skipped without touching the
                    // flags.
                    if (otHolidaySliceFormat.length >= 3) {    // 格式正確
                        String otHolidayKey = otHolidaySliceFormat[0];
                        isValidFormat = true;
                        temp.setIsAgreeHolidayWork(otHolidaySliceFormat[1]);        // 是否允許申請加班

                        // The comparison is exact text, so a key of "01" does not match a
                        // holidaySn of "1".
                        if (otHolidayKey.equals(holidaySn)) {

                            String preClockStr = otHolidaySliceFormat[2];   // 加班規則中的可加班假日時間範圍
                            String[] thisHolidayClock_str = null;

                            if (preClockStr != null) {
                                thisHolidayClock_str = preClockStr.split("-", -1);
                                if (thisHolidayClock_str != null && thisHolidayClock_str.length >= 2) {
                                    // A blank or non-numeric side falls back to the full day. For
                                    // example, "-18" becomes 00-18 and "08-" becomes 08-24. The
                                    // split keeps trailing empty strings, so "08-" has length 2
                                    // and the end is filled here.
                                    if (!AppUtility.isNumeric(thisHolidayClock_str[0]))     //沒有填寫假日加班時間
                                        thisHolidayClock_str[0] = "00";     // 給與00

                                    if (!AppUtility.isNumeric(thisHolidayClock_str[1]))
                                        thisHolidayClock_str[1] = "24";     // 給與24
                                }
                            }

                            // A range containing more than one dash splits into three or more
                            // parts, so the clock fields are not set from it.
                            if (thisHolidayClock_str != null && thisHolidayClock_str.length == 2) {
                                if (!AppUtility.isEmptyString(thisHolidayClock_str[0])
                                        && !AppUtility.isEmptyString(thisHolidayClock_str[1])) {
                                    String holidayClock_start = thisHolidayClock_str[0];
                                    String holidayClock_end = thisHolidayClock_str[1];
                                    temp.setHolidayClock_start(holidayClock_start);
                                    temp.setHolidayClock_end(holidayClock_end);
                                }
                            }

                            // 檢查表單項目填寫正確
                            if (AppUtility.isEmptyString(temp.getHolidayClock_start())
                                    || AppUtility.isEmptyString(temp.getHolidayClock_end())
                                    || (!temp.getHolidayClock_start().matches("\\b(0[0-9])\\b")
                                    && !temp.getHolidayClock_start().matches("\\b([0-9]|0[0-9]|1[0-9]|2[0-4])\\b"))
                                    || (!temp.getHolidayClock_end().matches("\\b(0[0-9])\\b")
                                    && !temp.getHolidayClock_end().matches("\\b([0-9]|0[0-9]|1[0-9]|2[0-4])\\b"))) {
                                // The patterns accept whole strings "0" to "9", "00" to "09" and
                                // "10" to "24", so "25" or "8:00" marks the format invalid. The
                                // matching segment is still treated as found below.
                                isValidFormat = false;
                            }

                            // Setting satisfied even after the format was marked invalid is what
                            // lets checkHolidayShift show its parameter-error toast for a matching
                            // but malformed segment.
                            isSatisfyCondition = true;
                            break;

                        } else {
                            // A well-formed segment for another holiday type clears both flags, so
                            // they are true only if a later segment matches.
                            isValidFormat = false;
                            isSatisfyCondition = false;
                        }
                    }
                }

                // The flags are written only when the rule string is present; when it is absent
                // they keep the defaults of a new ItemAtdHoliday.
                temp.setIsSatisfyCondition(isSatisfyCondition);
                temp.setIsValidFormat(isValidFormat);
            }
        }

        temp.setHoliday(isOffDay);
        return temp;
    }

    // 解析時間
    private static int parseHour(String time) {
        // Takes the first two characters as the hour, so "08:30" gives 8. A string such as "8:30"
        // reads "8:" and gives -1, as does a string shorter than two characters.
        try {
            return Integer.parseInt(time.substring(0, 2));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns false when the rule refuses holiday work. Otherwise it builds the allowed window
     * from the rule's start and end hours on the given date. The overtime entries, parsed from
     * listItemZallaVo, are handed to hasOverlappingRange. getOtData() must be non-null here,
     * because it is iterated.
     */
    private static boolean isHolidayWorkAllowed(String date, ItemAtdHoliday itemAtdHoliday, Detail listItemZallaVo) {
        boolean isHolidayWorkAllowed = false;
        String startClock = itemAtdHoliday.getHolidayClock_start();        // 假日加班開始時間
        String endClock = itemAtdHoliday.getHolidayClock_end();            // 假日加班結束時間

        boolean isAgreeHolidayWork = itemAtdHoliday.getIsAgreeHolidayWork();   // 假日是否加班

        if (isAgreeHolidayWork) {
            // 假日加班開始時間
            Calendar ruleStartClockDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour(startClock, date));

            // 假日加班結束時間
            Calendar ruleEndClockDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour(endClock, date));

            // 取出目前加班列表的日期物件去適配
            List<DateObject> overTimeDateObjects = new ArrayList<>();
            for (ItemAtdEmpOneSchOtData otData : listItemZallaVo.getOtData()) {
                Date startDate = DateTimeUtility.parseDate(otData.getStartDttm(), "yyyy-MM-dd HH:mm");
                Date endDate = DateTimeUtility.parseDate(otData.getEndDttm(), "yyyy-MM-dd HH:mm");
                overTimeDateObjects.add(new DateObject(startDate, endDate, DateObject.type.overtime));
            }

            // An end hour earlier than the start hour marks a window that wraps past midnight. For
            // "22"-"06" on day D, the window is split into 22:00 D to 00:00 D+1 and 00:00 D to
            // 06:00 D.
            if (ruleEndClockDate.before(ruleStartClockDate)) {     // 結束時間早於開始時間：跨天
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "[跨天] 跨天: 結束 < 開始");
                // Adds one day to the date to get the next day's "yyyy-MM-dd" string, whose
                // midnight closes the first half of the split window.
                Calendar clock_startDate = DateTimeUtility.parseCalendar(date, "yyyy-MM-dd");
                Calendar clock_endDate;
                clock_startDate.add(Calendar.DATE, 1);      // 隔天日期
                String anotherDate = DateTimeUtility.formatCalendar(clock_startDate, "yyyy-MM-dd");

                // 假日加班開始時間
                ruleStartClockDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour(startClock, date));

                // 假日加班結束時間
                ruleEndClockDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour(endClock, date));

                // 當天 0 點
                clock_startDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour("0", date));

                // 隔天 0 點
                clock_endDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour("0", anotherDate));

                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "[跨天]今天假日可加班時段-1:" + DateTimeUtility.calendarToString(ruleStartClockDate) + "~" + DateTimeUtility.calendarToString(clock_endDate));
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "[跨天]今天假日可加班時段-2:" + DateTimeUtility.calendarToString(clock_startDate) + "~" + DateTimeUtility.calendarToString(ruleEndClockDate));

                // 組可加班範圍的日期物件，用於與原日期物件比對
                DateObject ruleDateRange1 = new DateObject(ruleStartClockDate.getTime(), clock_endDate.getTime(), DateObject.type.schedule);
                // The second half runs from midnight at the start of the given date up to the
                // rule's end hour on that same date.
                DateObject ruleDateRange2 = new DateObject(clock_startDate.getTime(), ruleEndClockDate.getTime(), DateObject.type.schedule);


                // Either half of the wrapped window overlapping some overtime entry is enough for
                // holiday work to count as allowed.
                if (AtdCurrentScheduleAdjuster.hasOverlappingRange(ruleDateRange1, overTimeDateObjects)
                        || AtdCurrentScheduleAdjuster.hasOverlappingRange(ruleDateRange2, overTimeDateObjects)) {
                    isHolidayWorkAllowed = true;
                }

            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "[跨天] 跨天: 全天、未跨天");
                Calendar ruleOt_startDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour(startClock, date));
                Calendar ruleOt_endDate = DateTimeUtility.toCalendar(DateTimeUtility.getDateAtHour(endClock, date));

                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "[未處理][跨天]今天假日可加班時段:" + DateTimeUtility.calendarToString(ruleOt_startDate) + "~" + DateTimeUtility.calendarToString(ruleOt_endDate));


                DateObject ruleDateRange = new DateObject(ruleOt_startDate.getTime(), ruleOt_endDate.getTime(), DateObject.type.schedule);      // 可加班範圍

                // When the window does not wrap, the single range from the start hour to the end
                // hour on the date is checked alone.
                isHolidayWorkAllowed = AtdCurrentScheduleAdjuster.hasOverlappingRange(ruleDateRange, overTimeDateObjects);
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "今天假日可加班時段:" + startClock + "~" + endClock);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "今天假日可加班時段:" + DateTimeUtility.calendarToString(ruleStartClockDate) + "~" + DateTimeUtility.calendarToString(ruleEndClockDate));

        }

        return isHolidayWorkAllowed;
    }

    // 解析分鐘
    private static int parseMinute(String time) {
        // Takes characters 3 and 4 as the minute, so both "08:30" and "08:30:00" give 30. A string
        // shorter than five characters, or one with non-digits there, gives -1.
        try {
            return Integer.parseInt(time.substring(3, 5));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * If either of workingTime's times cannot be parsed, the input list itself is returned
     * unfiltered. Otherwise it returns a new list of the non-off-day details whose windows
     * strictly overlap workingTime. For a new shift of 08:00-17:00, an existing 16:00-22:00 is
     * kept and an existing 17:00-22:00 is dropped.
     */
    public static List<Detail> filterIntersectingDetails(Detail workingTime, List<Detail> detailList) {
        Date startDate = DateTimeUtility.parseDate(workingTime.workinTime, "yyyy-MM-dd HH:mm");
        Date endDate = DateTimeUtility.parseDate(workingTime.workoffTime, "yyyy-MM-dd HH:mm");

        DateObject workDateRange = new DateObject(startDate, endDate, DateObject.type.schedule);
        Date dateNewish1 = workDateRange.getStartDate();     // 新增班表的開始時間
        Date dateNewish2 = workDateRange.getEndDate();       // 新增班表的結束時間

        if (dateNewish1 == null || dateNewish2 == null) {
            return detailList;
        }

        boolean isOverlap;
        List<Detail> result = new ArrayList<>();

        for (Detail shiftDetail : detailList) {
            if ("Y".equalsIgnoreCase(shiftDetail.isOffday)) continue;
            Date dateExist1 = DateTimeUtility.parseDate(shiftDetail.workinTime, "yyyy-MM-dd HH:mm");
            Date dateExist2 = DateTimeUtility.parseDate(shiftDetail.workoffTime, "yyyy-MM-dd HH:mm");

            // Details with unparsable times are left out, not treated as overlapping.
            if (dateExist1 == null || dateExist2 == null) continue;

            isOverlap = (dateExist1.getTime() < dateNewish2.getTime() && dateExist2.getTime() > dateNewish1.getTime());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "INTERSECTION_CHECK" + String.format("新增班表：%s ~ %s", dateNewish1, dateNewish2));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "INTERSECTION_CHECK" + String.format("現有班表：%s ~ %s，重疊：%s", dateExist1, dateExist2, isOverlap));

            if (isOverlap) {
                // The shared segment is computed only for the trace log and does not affect which
                // details are returned.
                long overlapStartTime = Math.max(dateExist1.getTime(), dateNewish1.getTime());
                long overlapEndTime = Math.min(dateExist2.getTime(), dateNewish2.getTime());
                Date overlapStart = new Date(overlapStartTime);
                Date overlapEnd = new Date(overlapEndTime);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "INTERSECTION_OVERLAP區段：" + overlapStart + " ~ " + overlapEnd);
                result.add(shiftDetail);
            }
        }

        return result;
    }

    // 比較兩個班別的上下班時間是否重疊
    private static boolean isTimeOverlap(Detail a, Detail b) {
        // A missing shift on either side counts as no overlap.
        if (a == null || b == null) {
            return false;
        }
        // 比較 workinTime ~ workoffTime 是否重疊
        long startA = parseDateMillis(a.workinTime);
        long endA = parseDateMillis(a.workoffTime);
        long startB = parseDateMillis(b.workinTime);
        long endB = parseDateMillis(b.workoffTime);

        return startA < endB && startB < endA;
    }

    /**
     * The radius is given in dp and scaled by screen density, so 8 dp at density 2.0 becomes a
     * corner radius of 16 px. Any background the view had before is replaced.
     */
    public static void setRoundedBackground(Context context, View view, int radius, int backgroundColor) {
        // 轉換 radius dp 到 px
        float radiusPx = radius * context.getResources().getDisplayMetrics().density;

        // 設定圓角背景
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(radiusPx);
        background.setColor(backgroundColor);

        // 直接設定背景為 GradientDrawable
        view.setBackground(background);
    }

    /**
     * If the shift or either of its times is missing or unparsable, the original leaveInfos list
     * is returned as is. Otherwise it returns a copy without the leaves that end at or before the
     * shift start, or start at or after the shift end. For an 08:00-17:00 shift, a 17:00-18:00
     * leave is dropped and a 16:00-18:00 leave is kept. Every leave's start and end must parse,
     * because their values are dereferenced.
     */
    public static List<ItemAtdEmpOneSchLeaveData> removeNonOverlappingLeave(Detail workingTime, List<ItemAtdEmpOneSchLeaveData> leaveInfos) {
        if (workingTime == null || workingTime.workinTime == null || workingTime.workoffTime == null) {
            return leaveInfos;
        }

        Date startDate = DateTimeUtility.parseDate(workingTime.workinTime, "yyyy-MM-dd HH:mm");
        Date endDate = DateTimeUtility.parseDate(workingTime.workoffTime, "yyyy-MM-dd HH:mm");
        DateObject workDateRange = new DateObject(startDate, endDate, DateObject.type.schedule);
        Date dateNewish1 = workDateRange.getStartDate();     // 班表的開始時間
        Date dateNewish2 = workDateRange.getEndDate();       // 班表的結束時間

        if (dateNewish1 == null || dateNewish2 == null) {
            return leaveInfos;
        }

        // Removing from a copy leaves the caller's list untouched while the loop indexes the
        // original. remove(Object) drops the first element equal to the leave.
        List<ItemAtdEmpOneSchLeaveData> remainleaveInfos = new ArrayList<>(leaveInfos);

        // 請假時間在班表時間之前或之後，移除此請假資訊
        for (int i = 0; i < leaveInfos.size(); i++) {
            ItemAtdEmpOneSchLeaveData leave = leaveInfos.get(i);

            Date dateExist1 = DateTimeUtility.parseDate(leave.getStartDttm(), "yyyy-MM-dd HH:mm");
            Date dateExist2 = DateTimeUtility.parseDate(leave.getEndDttm(), "yyyy-MM-dd HH:mm");

            boolean isBeforeRemove = (dateExist1.getTime() <= dateNewish1.getTime() && dateExist2.getTime() <= dateNewish1.getTime());
            boolean isAfterRemove = (dateExist1.getTime() >= dateNewish2.getTime() && dateExist2.getTime() >= dateNewish2.getTime());

            if (isBeforeRemove || isAfterRemove) {
                remainleaveInfos.remove(leave);
            }
        }

        return remainleaveInfos;
    }

    /**
     * 將 Detail 格式化為顯示字串，例如：
     * 丁班 (08:00-17:00)
     */
    public static String formatShiftText(Context context, Detail shift) {
        // Appends the display name when it is non-null, then the formatted start and end times in
        // brackets. The times are left out for off days (isOffday exactly "Y") or when either time
        // is null after formatting. A shift with no name therefore renders as " (08:00-17:00)",
        // with a leading space.
        StringBuilder sb = new StringBuilder();
        String start = null;
        String end = null;

        Date startDate = DateTimeUtility.parseDate(shift.workinTime, "yyyy-MM-dd HH:mm");
        Date endDate = DateTimeUtility.parseDate(shift.workoffTime, "yyyy-MM-dd HH:mm");

        start = DateTimeUtility.formatTime(startDate);
        end = DateTimeUtility.formatTime(endDate);

        String shiftName = ShiftCheckHelper.getShiftDisplayName(context, shift);
        if (shiftName != null) {
            sb.append(shiftName);
        }

        boolean isNormalShift = !"Y".equals(shift.isOffday);
        if (isNormalShift && start != null && end != null) {
            sb.append(" (").append(start).append("-").append(end).append(")");
        }

        return sb.toString();
    }

    // 找出上下班時間落在 startDate 前 days 天到 endDate 後 days 天範圍內的班別
    public static List<Detail> findDetailsInRange(Date startDate, Date endDate, List<Detail> detailList, int days) {
        // Widens the shift window by days on each side using the default calendar. For 08:00 D to
        // 17:00 D with days 1, the range is 08:00 D-1 to 17:00 D+1. Details whose windows strictly
        // overlap that range are kept. A null start, end or list returns an empty list.
        List<Detail> result = new ArrayList<>();
        if (startDate != null && endDate != null && detailList != null) {
            Calendar rangeStart = Calendar.getInstance();
            rangeStart.setTime(startDate);
            rangeStart.add(Calendar.DATE, -days);
            Calendar rangeEnd = Calendar.getInstance();
            rangeEnd.setTime(endDate);
            rangeEnd.add(Calendar.DATE, days);
            long rangeStartMillis = rangeStart.getTimeInMillis();
            long rangeEndMillis = rangeEnd.getTimeInMillis();
            for (Detail detail : detailList) {
                Date workinDate = DateTimeUtility.parseDate(detail.workinTime, "yyyy-MM-dd HH:mm");
                Date workoffDate = DateTimeUtility.parseDate(detail.workoffTime, "yyyy-MM-dd HH:mm");
                if (workinDate != null && workoffDate != null
                        && workinDate.getTime() < rangeEndMillis && workoffDate.getTime() > rangeStartMillis) {
                    result.add(detail);
                }
            }
        }
        return result;
    }

    /**
     * 計算班別上下班時間內的總工作分鐘數，
     * 扣除 restTimes 中的休息時間，並支援跨日處理。
     *
     * @param restTimes 原始休息時間（HH:mm）
     * @return 扣除休息時間後的總工作分鐘數
     */
    public static int getTotalWorkMinutes(List<ItemAtdParaListRestTime> restTimes, Detail mainPackage) {
        // With rest times, each valid "HH:mm" pair is pinned to mainPackage.workDate. The pairs
        // are sorted and passed to excludeOutside with the shift window, and the gaps that
        // findGaps returns are summed as whole minutes. With no rest times, the plain minute
        // difference between workinTime and workoffTime is returned.
        if (restTimes != null && restTimes.size() > 0) {
            List<DateObject> restDateObjectList = new ArrayList<>();
            for (int i = 0; i < restTimes.size(); i++) {
                ItemAtdParaListRestTime restTime = restTimes.get(i);
                Date startDate = null, endDate = null;
                String format = "yyyy-MM-dd HH:mm";

                // startDate and endDate are each set only when both the start and end strings are
                // valid "HH:mm", so a half-valid rest period is skipped.
                if (DateTimeUtility.isValidDateFormat("HH:mm", restTime.getStartTime())) {
                    if (DateTimeUtility.isValidDateFormat("HH:mm", restTime.getEndTime())) {
                        {
                            startDate = DateTimeUtility.parseDate(mainPackage.workDate + " " + restTime.getStartTime(), format);
                        }
                    }
                }

                if (DateTimeUtility.isValidDateFormat("HH:mm", restTime.getStartTime())) {
                    if (DateTimeUtility.isValidDateFormat("HH:mm", restTime.getEndTime())) {

                        endDate = DateTimeUtility.parseDate(mainPackage.workDate + " " + restTime.getEndTime(), format);
                    }
                }

                if (startDate != null && endDate != null) {
                    // A rest period such as 23:30-00:30 gets its end moved to the next day, so its
                    // range runs forward.
                    if (endDate.before(startDate)) {     // 結束時間早於開始時間
                        Calendar calendar = DateTimeUtility.toCalendar(endDate);
                        calendar.add(Calendar.DATE, 1);     // 結束時間加上一天
                        endDate = calendar.getTime();

                    }

                    restDateObjectList.add(new DateObject(startDate, endDate, DateObject.type.rest));
                }
            }

            if (!restDateObjectList.isEmpty()) {
                // The rest periods are ordered with DateObjectComparator before they are matched
                // against the shift window.
                Collections.sort(restDateObjectList, new DateObjectComparator());
            }

            Date workDateStart = DateTimeUtility.parseDate(mainPackage.workinTime, "yyyy-MM-dd HH:mm");
            Date workDateEnd = DateTimeUtility.parseDate(mainPackage.workoffTime, "yyyy-MM-dd HH:mm");

            DateObject workingTime = new DateObject(workDateStart, workDateEnd, DateObject.type.schedule);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getTotalWorktimeMinutes().workingTime: " + workingTime.toString());

            List<DateObject> mappDateObjects = AtdCurrentScheduleAdjuster.excludeOutside(workingTime, restDateObjectList);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getTotalWorktimeMinutes().mappDateObjects: " + DateObject.convListToString(mappDateObjects));

            List<DateObject> diffDateObjects = AtdCurrentScheduleAdjuster.findGaps(workingTime, mappDateObjects);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getTotalWorktimeMinutes().diffDateObjects: " + DateObject.convListToString(diffDateObjects));

            int workHour = 0;
            int workMinute = 0;

            long milli = 0;
            long milli2 = 0;
            for (DateObject item : diffDateObjects) {
                milli2 = item.getEndDate().getTime() - item.getStartDate().getTime();
                // Splits the whole gap into hours and minutes, so a gap of 24h or more keeps its
                // whole days. For example, a 9h30m gap gives 9 hours and 30 minutes, which adds 570.
                workHour = (int) (milli2 / 3600000L);
                workMinute = (int) (milli2 % 3600000L / 60000L);
                // milli is a running count of minutes despite its name. Any seconds left over in a
                // gap are dropped before the total is added.
                milli += workHour * 60 + workMinute;
            }

            return (int) milli;

        } else {
            // Without rest times the whole shift span counts as work time.
            return DateTimeUtility.getDateDiff(mainPackage.workinTime, mainPackage.workoffTime, "yyyy-MM-dd HH:mm", DateTimeUtility.DateType.minutes);
        }
    }

    /**
     * A non-null shift counts as normal unless its classSn is exactly "-2", so a null classSn
     * counts as normal and a null shift does not.
     */
    public static boolean isNormalShift(Context context, Detail t) {
        if (t != null) {
            if (!"-2".equals(t.classSn)) {      // 班別編號 -2 為加班
                return true;
            }
        }

        return false;
    }

    // 所有的附近班別是否都是休
    private static boolean isAllOffday(List<Detail> nearbyList) {
        // An empty or null list returns false, so it is never treated as all off days.
        if (nearbyList == null || nearbyList.isEmpty()) {
            return false;
        }

        for (Detail cell : nearbyList) {
            // Any single detail whose isOffday is not "Y", in any letter case, makes the result
            // false.
            if (!"Y".equalsIgnoreCase(cell.isOffday)) {
                return false;
            }
        }

        return true;
    }

    private static long parseDateMillis(String dateString) {
        Date date = DateTimeUtility.parseDate(dateString, "yyyy-MM-dd HH:mm");

        // An unparsable time maps to 0, which gives the epoch value the overlap test above relies
        // on.
        if (date == null) {
            return 0L;
        }

        return date.getTime();
    }

    // 補上班別上下班時間的日期部分，跨天或起迄相同時下班日期加一天
    public static void normalizeWorkTime(Detail shift) {
        // Rewrites the shift's times in place, so callers see the change on the same object.
        if (shift == null) {
            return;
        }

        String workDate = shift.getWorkDate(); // 格式為 yyyy-MM-dd
        if (workDate == null || workDate.isEmpty()) {
            return;
        }

        // 處理休假的情況，強制變為 00:00-00:00
        if ("Y".equalsIgnoreCase(shift.getIsOffday())) {
            // Off days get both times set to midnight of the work date, an empty window, and skip
            // the cross-day handling below.
            String defaultTime = workDate + " 00:00";
            shift.setWorkinTime(defaultTime);
            shift.setWorkoffTime(defaultTime);
            return;
        }

        String startTime = shift.getWorkinTime();  // 可能是 "08:00" 或 "08:00:00"
        String endTime = shift.getWorkoffTime();   // 可能是 "14:00" 或 "14:00:00"

        if (startTime == null || endTime == null) {
            return;
        }

        // 獲取小時和分鐘
        int startHour = parseHour(startTime);
        int startMinute = parseMinute(startTime);

        int endHour = parseHour(endTime);
        int endMinute = parseMinute(endTime);

        // 判斷是否為跨天：結束時間比開始時間早，或者時分完全相同
        boolean crossDay = (endHour < startHour) || (endHour == startHour && endMinute < startMinute);
        boolean sameTime = (endHour == startHour && endMinute == startMinute);

        // 補上日期部分（如果時間字串還沒有日期）
        if (!startTime.contains(" ")) {
            shift.setWorkinTime(workDate + " " + startTime);
        }

        if (crossDay || sameTime) {
            // 結束時間跨天處理：讓它比開始時間晚一天
            Calendar calendar = DateTimeUtility.parseCalendar(workDate, "yyyy-MM-dd");
            // If the work date cannot be parsed into a calendar, the end keeps the original work
            // date even for a cross-day shift.
            if (calendar != null) {
                calendar.add(Calendar.DATE, 1); // 加一天
                workDate = DateTimeUtility.formatCalendar(calendar, "yyyy-MM-dd");
            }
        }

        // 設置修正後的結束時間
        if (!endTime.contains(" ")) {
            // The end time gets the possibly advanced date, so a cross-day shift ending at "06:00"
            // becomes the next day's "06:00".
            shift.setWorkoffTime(workDate + " " + endTime);
        }
    }
}
