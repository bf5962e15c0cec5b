/*
 * Reshapes attendance schedules into the working windows that punches are checked against. Each
 * day's work range is clipped by leaves and rest periods, may be shifted for flexible check-in,
 * may be widened by early or late punch allowances, and may get a default work-off time when one
 * is missing. The constructor sorts the input's days and keeps the input as the original plus two
 * deep clones. buildAdjustedSchedule then walks the original days and writes per-day copies into
 * the adjusted and excluded clones. expandSchedule reads the date types that buildAdjustedSchedule
 * collects, so it should run after it. The static helpers parse "yyyy-MM-dd HH:mm" strings into
 * DateObject ranges and merge, clip, subtract and test those ranges for overlap.
 */
package com.zallalio.servicejdc.app.atd.util;

import android.os.Build;

import com.zallalio.servicejdc.app.info.InfoAtdCurrentScheduleNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdDateType;
import com.zallalio.servicejdc.app.info.item.ItemAtdEmpLeaveNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupCurrentScheduleNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupPunchRule;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupResetTime;
import com.zallalio.servicejdc.app.info.item.ItemAtdHoliday;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateObject;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.DateObjectComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AtdCurrentScheduleAdjuster {
    /**
     * Groups of the input schedule keyed by group_sn; buildLeaveList reads a group's timezone from
     * here, and only for its trace message.
     */
    private Map<Integer, ItemAtdGroupNew> groupMap = new HashMap<>();
    /**
     * Days of the constructor's adjusted clone keyed by app_flag_index. buildAdjustedSchedule uses
     * a lookup here only to decide whether an excluded-schedule copy is made, and a later
     * setSchedules call does not rebuild this map.
     */
    private Map<Integer, ItemAtdGroupCurrentScheduleNew> scheduleByIndex = new HashMap<>();
    /**
     * Working date to date type, filled at the end of buildAdjustedSchedule. expandSchedule reads
     * it through getDateTypes, and while it is empty buildHoliday finds no type for any day.
     */
    private Map<String, ItemAtdDateType> dateTypes = new HashMap<>();
    /**
     * Original day objects whose adjusted range stayed non-empty, keyed by app_flag_index; it is
     * never cleared, so entries accumulate over repeated buildAdjustedSchedule calls.
     */
    private Map<Integer, ItemAtdGroupCurrentScheduleNew> activeSchedules = new HashMap<>();
    private final static String traceTag = "AtdCurrentScheduleAdjuster";
    /**
     * The constructor's input with its day list already sorted; buildAdjustedSchedule iterates
     * these day objects and sets flags on them directly.
     */
    private InfoAtdCurrentScheduleNew originalSchedule;
    /**
     * Receives the clipped, and possibly flexibly shifted, day copies when buildAdjustedSchedule
     * replaces its day list; it is also the object that method returns.
     */
    private InfoAtdCurrentScheduleNew adjustedSchedule;
    /**
     * Receives copies carrying each active day's unclipped range, or the flexible range before its
     * final clip.
     */
    private InfoAtdCurrentScheduleNew excludedSchedule;

    /**
     * Sorting runs before the clones are made, so the original, adjusted and excluded schedules
     * all start with the same day order. The group map comes from the input's groups, while the
     * index map is built from the adjusted clone's day list rather than the original's.
     */
    public AtdCurrentScheduleAdjuster(InfoAtdCurrentScheduleNew schedule) {
        if (schedule != null) {
            sortSchedules(schedule.getCurrent_schedule());
        }
        this.originalSchedule = schedule;
        this.adjustedSchedule = (InfoAtdCurrentScheduleNew) AppUtility.deepClone(schedule);
        this.excludedSchedule = (InfoAtdCurrentScheduleNew) AppUtility.deepClone(schedule);

        for (ItemAtdGroupNew group : schedule.getAtd_groups()) {
            groupMap.put(group.getGroup_sn(), group);
        }

        for (ItemAtdGroupCurrentScheduleNew s : adjustedSchedule.getCurrent_schedule()) {
            scheduleByIndex.put(s.getApp_flag_index(), s);
        }
    }
    /**
     * Parses all six strings and asks hasOverlappingRange whether either slot shares time with the
     * schedule range. A slot whose start parses to null is left out, and one whose end parses to
     * null becomes a zero-length slot at its start. Ranges that only touch do not count: a
     * schedule of 09:00-18:00 against a slot of 18:00-19:00 gives false, while against 17:30-19:00
     * it gives true.
     */
    public static boolean hasOverlap(
            String schedStart, String schedEnd,
            String slotStartStr, String slotEndStr,
            String buffStartStr, String buffEndStr
    ) {
        // 1. 當前排程時段
        DateObject schedule = new DateObject(
                DateTimeUtility.parseDate(schedStart, "yyyy-MM-dd HH:mm"),
                DateTimeUtility.parseDate(schedEnd, "yyyy-MM-dd HH:mm"),
                DateObject.type.schedule
        );

        // 2. 解析要比對的兩組時段
        Date s1 = DateTimeUtility.parseDate(slotStartStr, "yyyy-MM-dd HH:mm"),
                e1 = DateTimeUtility.parseDate(slotEndStr, "yyyy-MM-dd HH:mm");
        Date s2 = DateTimeUtility.parseDate(buffStartStr, "yyyy-MM-dd HH:mm"),
                e2 = DateTimeUtility.parseDate(buffEndStr, "yyyy-MM-dd HH:mm");

        List<DateObject> slots = new ArrayList<>();

        // 無結束時間時以開始時間為結束
        if (s1 != null) {
            if (e1 == null) e1 = s1;
            slots.add(new DateObject(s1, e1, DateObject.type.schedule));
        }

        if (s2 != null) {
            if (e2 == null) e2 = s2;
            slots.add(new DateObject(s2, e2, DateObject.type.schedule));
        }

        // 3. 檢查是否與排程重疊
        boolean isOverlapping = hasOverlappingRange(schedule, slots);

        return isOverlapping;
    }
    /**
     * Sorts the given list in place by work-in time, falling back to check-in time when work-in is
     * empty. Entries whose chosen time parses to null sort after every parsed entry and compare
     * equal among themselves: a null d1 against a parsed d2 returns 1, which places d1 later.
     */
    private static void sortSchedules(List<ItemAtdGroupCurrentScheduleNew> list) {
        Collections.sort(list, new Comparator<ItemAtdGroupCurrentScheduleNew>() {
            @Override
            public int compare(ItemAtdGroupCurrentScheduleNew s1, ItemAtdGroupCurrentScheduleNew s2) {
                // 依上班時間排序，無上班時間時改用打卡時間
                String time1 = s1.getWorkin_time().isEmpty() ? s1.getCheckin_time() : s1.getWorkin_time();
                String time2 = s2.getWorkin_time().isEmpty() ? s2.getCheckin_time() : s2.getWorkin_time();

                Date d1 = DateTimeUtility.parseDate(time1, "yyyy-MM-dd HH:mm");
                Date d2 = DateTimeUtility.parseDate(time2, "yyyy-MM-dd HH:mm");

                if (d1 == null || d2 == null) {
                    return d1 == null ? (d2 == null ? 0 : 1) : -1;
                }
                return d1.compareTo(d2);
            }
        });
    }
    /**
     * Acts only when work-off is empty and work-in is set, so an existing work-off is never
     * replaced. The fill order is the check-off time first, then the next schedule's work-in when
     * the 24-hour default window overlaps that schedule's work or check range, and otherwise
     * work-in plus 24 hours. Every fill also sets the cross-day work-off flag on the same schedule
     * object, which is changed in place.
     */
    private void fillWorkoffTime(ItemAtdGroupCurrentScheduleNew schedule, ItemAtdGroupCurrentScheduleNew nextSchedule) {
        String originalWorkoff = schedule.getWorkoff_time();

        if (!originalWorkoff.isEmpty()) {
            return;
        }

        if (!schedule.getWorkin_time().isEmpty()) {
            // 無下班時間時，預設為上班後 24 小時
            long workinMillis = DateTimeUtility.parseDate(schedule.getWorkin_time(), "yyyy-MM-dd HH:mm").getTime();
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int, and adding it to the
            // long work-in keeps the sum in long. A work-in of 08:00 gives a default work-off of
            // 08:00 on the following day.
            Date workoffDate = new Date(workinMillis + (24 * 60 * 60 * 1000));
            String defaultWorkoff = DateTimeUtility.formatDate(workoffDate, "yyyy-MM-dd HH:mm");

            if (!schedule.getCheckoff_time().isEmpty()) {
                schedule.setWorkoff_time(schedule.getCheckoff_time());
            } else {
                // Both the next schedule's work range and its check range are tested. With a
                // work-in of 22:00 the default window runs to 22:00 the next day, so a next shift
                // starting at 06:00 overlaps it and the work-off becomes 06:00.
                if (nextSchedule != null && hasOverlap(
                        schedule.getWorkin_time(), defaultWorkoff,
                        nextSchedule.getWorkin_time(), nextSchedule.getWorkoff_time(),
                        nextSchedule.getCheckin_time(), nextSchedule.getCheckoff_time()
                )) {
                    schedule.setWorkoff_time(nextSchedule.getWorkin_time());
                } else {
                    schedule.setWorkoff_time(defaultWorkoff);
                }
            }
            schedule.setApp_flag_is_apply_crossday_for_workoff(true);
        }
    }
    /**
     * Trims source by the slot ranges that cover its start or its end, and expects the slots
     * sorted by start, as every caller passes them. With no slots, or a source missing a bound,
     * the same source object is returned. The same object also comes back when no slot covers
     * either end and source has positive length. buildAdjustedSchedule relies on this identity to
     * tell whether leave or rest changed a day's range.
     */
    private DateObject clipToSchedule(DateObject source, List<DateObject> slots) {
        if (slots == null || slots.isEmpty() || source.getStartDate() == null || source.getEndDate() == null || slots.isEmpty()) {
            return source;
        }

        // 1. 找出與起點相關的區段 (leftSide) 與與終點相關的區段 (rightSide)
        List<DateObject> dateList = DateObject.buildCloneList(slots);
        DateObject leftSide = dateList.get(0);
        DateObject rightSide = dateList.get(0);

        for (DateObject slot : slots) {
            // leftSide starts as a clone of the first slot and overlapping slots are merged into a
            // new object, so later edits to it do not touch the caller's list.
            if (leftSide.getEndDate().getTime() >= slot.getStartDate().getTime()) {
                if (leftSide.getStartDate().getTime() < slot.getEndDate().getTime()) {
                    leftSide = new DateObject(pickBoundary(false, leftSide.getStartDate(), slot.getStartDate()), pickBoundary(true, leftSide.getEndDate(), slot.getEndDate()), slot.getStartType());
                } else if (leftSide.getStartDate().getTime() >= slot.getStartDate().getTime()) {
                    leftSide.setStartDate(slot.getStartDate());
                } else if (leftSide.getEndDate().getTime() <= slot.getEndDate().getTime()) {
                    leftSide.setEndDate(slot.getEndDate());
                }
            }

            // rightSide follows the last chain of slots. A slot ending at or after it replaces it
            // when a gap separates them, and extends its end when the two touch or overlap.
            if (rightSide.getEndDate().getTime() <= slot.getEndDate().getTime()) {
                if (rightSide.getEndDate().getTime() < slot.getStartDate().getTime()) {
                    // 區段不相接，改用新區段
                    rightSide = slot;
                } else {
                    // 區段相接，延長結束時間
                    rightSide.setEndDate(slot.getEndDate());
                }
            }
        }

        // 2. 截斷起訖
        DateObject result = source;

        // A. 起點落在 leftSide 內 -> 起點移到 leftSide 結束
        if (source.getStartDate().getTime() >= leftSide.getStartDate().getTime() && source.getStartDate().getTime() <= leftSide.getEndDate().getTime()) {
            // Trace: source 09:00-18:00 with a single slot 09:00-10:00 makes both sides
            // 09:00-10:00. The start 09:00 falls inside leftSide, so the result becomes
            // 10:00-18:00; 18:00 lies outside rightSide, so the end stays.
            result = new DateObject(leftSide.getEndDate(), source.getEndDate(), leftSide.getStartType());
        }

        // B. 終點落在 rightSide 內 -> 終點移到 rightSide 開始
        if (source.getEndDate().getTime() >= rightSide.getStartDate().getTime() && source.getEndDate().getTime() <= rightSide.getEndDate().getTime()) {
            // A slot of 17:00-18:00 against 09:00-18:00 moves the end to 17:00. When both clips
            // fire, the start can pass the end, and the checks below catch that case.
            result = new DateObject(result.getStartDate(), rightSide.getStartDate(), rightSide.getStartType());
        }

        // 3. 空時段：起訖皆為原終點
        DateObject emptyRange = new DateObject(source.getEndDate(), source.getEndDate(), rightSide.getStartType());

        // 4. 截斷後無有效時段時回傳空時段
        if (result.getStartDate().equals(source.getEndDate()) &&
                result.getEndDate().equals(source.getStartDate())) {
            // Both clips firing on a source covered by one slot can swap the bounds exactly, which
            // is replaced here by a zero-length range at source's end.
            result = emptyRange;

        }


        // Any result with no positive length collapses to the zero-length range at source's end,
        // which buildAdjustedSchedule treats as a cancelled day. Example: a leave of 08:00-19:00
        // over 09:00-18:00 first gives 19:00-18:00, then 19:00-08:00, and ends as 18:00-18:00.
        if (result.getStartDate().getTime() >= result.getEndDate().getTime()) {
            result = emptyRange;
        }
        return result;
    }
    /**
     * Returns time2 minus time1 in whole minutes, truncated toward zero by the integer division:
     * 09:00 to 10:30 gives 90, and the reverse order gives -90. Both strings must parse with the
     * given format, because the parsed dates are used without a null check.
     */
    public static int minutesBetween(String time1Str, String time2Str, String format) {

        Date time1 = DateTimeUtility.parseDate(time1Str, format);
        Date time2 = DateTimeUtility.parseDate(time2Str, format);
        long diffMillis = time2.getTime() - time1.getTime();
        return (int) (diffMillis / 1000 / 60);
    }
    /**
     * Sorts the passed list in place, then folds each range into a TreeMap of start to end. With
     * isLeft false an overlapping pair is replaced by its union (earliest start, latest end); with
     * isLeft true it is replaced by its intersection (latest start, earliest end). Ranges that
     * only touch do not overlap, because before and after are strict. Every result entry is typed
     * emp, whatever the input types were.
     */
    public static List<DateObject> mergeDateObjects(Boolean isLeft, List<DateObject> list) {
        // 1. 依開始時間排序
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.N) {
            // Comparator.comparing and List.sort need API level 24 (N), so older devices sort
            // through Collections.sort with DateObjectComparator.
            list.sort(Comparator.comparing(DateObject::getStartDate));
        } else {
            Collections.sort(list, new DateObjectComparator());
        }
        // 2. 以 TreeMap 保存合併後的區段 (開始 -> 結束)
        Map<Date, Date> eventMap = new TreeMap<>();
        for (DateObject item : list) {
            Date s1 = item.getStartDate();
            Date e1 = item.getEndDate();

            // A positive-length first range is seeded here and then compared with itself in the
            // loop below, where it overlaps and is stored again with the same bounds.
            if (eventMap.isEmpty()) {
                eventMap.put(s1, e1);
            }
            Map<Date, Date> tempMap = new TreeMap<>();

            // 3. 與已有區段重疊時取邊界合併，否則在最後加入
            Iterator<Map.Entry<Date, Date>> iterator = eventMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Date, Date> entry = iterator.next();
                Date s2 = entry.getKey();
                Date e2 = entry.getValue();

                // 兩個區間有重疊
                boolean isOverlap = (s1.before(e2) && e1.after(s2)) || (s2.before(e1) && e2.after(s1));

                if (isOverlap) {
                    iterator.remove();

                    if (isLeft) {
                        tempMap.put(pickBoundary(true, s1, s2), pickBoundary(false, e1, e2));
                    } else {
                        tempMap.put(pickBoundary(false, s1, s2), pickBoundary(true, e1, e2));
                    }
                } else {
                    // 直到最後一個都沒有重疊時，加入本區段
                    if (!iterator.hasNext()) {
                        tempMap.put(s1, e1);
                    }
                }
            }

            // New entries are gathered in tempMap and added after the loop, so the map is not
            // changed while its iterator is live; a start key that already exists has its end
            // overwritten.
            eventMap.putAll(tempMap);

        }


        // 4. 轉回 DateObject 清單
        List resultList = new ArrayList<>();
        if (eventMap.size() > 0) {
            for (Map.Entry<Date, Date> entry : eventMap.entrySet()) {
                resultList.add(new DateObject(entry.getKey(), entry.getValue(), DateObject.type.emp));
            }
        }

        return resultList;
    }
    /**
     * Turns each merged range into a leave item with "yyyy-MM-dd HH:mm" start and end, putting the
     * range's type name in both the type-name and the app-flag field. The group timezone is looked
     * up only for the trace message and does not affect the formatted times. An empty input gives
     * an empty list.
     */
    private List buildLeaveList(List<DateObject> mergedDateObjects_EMP_REST, ItemAtdGroupCurrentScheduleNew currentSchedule) {
        List<ItemAtdEmpLeaveNew> tempEmpLeaves = new ArrayList<>();
        for (DateObject tempMergedDateObject : mergedDateObjects_EMP_REST) {
            ItemAtdEmpLeaveNew empLeaveNew = new ItemAtdEmpLeaveNew();
            //取得該群組的時區
            float Atd_group_timezone = 0;
            ItemAtdGroupNew group_temp = groupMap.get(currentSchedule.getGroup_sn());
            if (group_temp != null) {
                Atd_group_timezone = group_temp.getAtd_group_timezone();
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "DEBUG_TAG_UNIX_FLOAT_ZONE - B42_1.4取得當下的出勤資料檔(四天)-1: " + "timeZone: " + Atd_group_timezone);
            String leave_start = DateTimeUtility.formatDate(tempMergedDateObject.getStartDate(), "yyyy-MM-dd HH:mm");
            String leave_end = DateTimeUtility.formatDate(tempMergedDateObject.getEndDate(), "yyyy-MM-dd HH:mm");
            empLeaveNew.setLeave_start(leave_start);
            empLeaveNew.setLeave_end(leave_end);
            empLeaveNew.setLeave_type_name(tempMergedDateObject.getStartType().name());
            empLeaveNew.setApp_flag_type(tempMergedDateObject.getStartType().name());
            tempEmpLeaves.add(empLeaveNew);
        }
        return tempEmpLeaves;
    }
/**
 * 取多個時間中的最大值或最小值，忽略 null。
 * @param useMax true 取最大值；false 取最小值
 * @param dates  任意數量的時間
 * @return 符合條件的時間，若全部為 null 則回傳 null
 */
public static Date pickBoundary(Boolean useMax, Date... dates) {
    // 1. 排除 null
    List<Date> validDates = new ArrayList<>(dates.length);
    // pickBoundary(false, null, 10:00, 09:00) skips the null and returns 09:00. When every
    // argument is null it returns null, so callers passing dates that may be null can receive
    // null.
    for (Date d : dates) {
        if (d != null) {
            validDates.add(d);
        }
    }

    // 2. 全部為 null
    if (validDates.size() == 0) return null;

    // 3. 取最大值或最小值
    return useMax ? Collections.max(validDates) : Collections.min(validDates);
}
    /**
     * Returns the two stretches that separate the scheduled range from the flexible range: a
     * clock-in piece between the two starts and a clock-off piece between the two ends. With a
     * schedule of 09:00-18:00 and a flexible range of 08:30-17:30 the pieces are 08:30-09:00 and
     * 17:30-18:00. With a flexible range of 09:30-18:30 they are 09:00-09:30 and 18:00-18:30.
     * Equal starts or a null flexible range give an empty list.
     */
    private List splitFlexibleRange(DateObject schedule, DateObject flexible) {
        List<DateObject> result = new ArrayList();
        if (flexible != null) {

            if (schedule.getStartDate().after(flexible.getStartDate())) {
                // 情境 A：彈性時段在排程之前
                if (!schedule.getStartDate().equals(flexible.getStartDate())) {
                    DateObject front = new DateObject(
                            flexible.getStartDate(),
                            schedule.getStartDate(),
                            DateObject.type.flexable_clockin
                    );
                    result.add(front);
                    DateObject back = new DateObject(flexible.getEndDate(), schedule.getEndDate(), DateObject.type.flexable_clockoff);
                    result.add(back);
                    return result;
                }
            } else if (!schedule.getStartDate().equals(flexible.getStartDate())) {
                // 情境 B：彈性時段在排程之後
                DateObject front = new DateObject(schedule.getStartDate(), flexible.getStartDate(), DateObject.type.flexable_clockin);
                result.add(front);
                DateObject back = new DateObject(schedule.getEndDate(), flexible.getEndDate(), DateObject.type.flexable_clockoff);
                result.add(back);
            }

        }
        return result;
    }
    /**
     * Builds holiday info for working_date from its date type and the "ot_holiday" rule. An off
     * day ("Y") starts as agreed holiday work over hours "00" to "24". The first rule entry whose
     * first field equals the day's holiday_type_sn then sets the agreement flag and the hours,
     * replacing a non-numeric hour with "00" or "24". A working day ("N") yields holiday "N", and
     * a date with no type yields an empty holiday string.
     */
    public static ItemAtdHoliday buildHoliday(String working_date, Map<String, ItemAtdDateType> dateTypes, Map<String, String> overtimeRuleMap) {
        ItemAtdHoliday tempHolidayObject = new ItemAtdHoliday();
        boolean isSatisfy_HolidayLongOverclockin = false;
        if (dateTypes.get(working_date) != null && dateTypes.get(working_date).getIs_offday().equals("Y")) {
            String ot_holiday = overtimeRuleMap.get("ot_holiday");
            //格式: 假日類型,Y/N,起-迄|假日類型,Y/N,起-迄
            ot_holiday = CheckClockUtil.normalizeRuleValue("ot_holiday", ot_holiday);

            isSatisfy_HolidayLongOverclockin = true;
            tempHolidayObject.setHolidayClock_start("00");
            tempHolidayObject.setHolidayClock_end("24");
            tempHolidayObject.setIsAgreeHolidayWork("Y");
            tempHolidayObject.setIsSatisfyCondition(isSatisfy_HolidayLongOverclockin);

            if (ot_holiday != null) {
                //取得當天假日類型對應的加班規則
                String[] split_ot_holiday = ot_holiday.split("[|]");
                for (String temp_ot_holiday : split_ot_holiday) {
                    String[] split_ot_holiday_SUB = temp_ot_holiday.split("[,]");
                    // An entry needs at least three comma-separated fields to be considered;
                    // shorter entries are skipped.
                    if (split_ot_holiday_SUB.length >= 3 && split_ot_holiday_SUB[0].equals(String.valueOf(dateTypes.get(working_date).getHoliday_type_sn()))) {
                        String isAgreeHolidayWork_str = split_ot_holiday_SUB[1];

                        tempHolidayObject.setIsAgreeHolidayWork(isAgreeHolidayWork_str);
                        String isAgreeHolidayWorkClockStart_str = split_ot_holiday_SUB[2];
                        String[] split_isAgreeHolidayWorkClock_str_temp = null;
                        if (isAgreeHolidayWorkClockStart_str != null) {
                            split_isAgreeHolidayWorkClock_str_temp = isAgreeHolidayWorkClockStart_str.split("[-]");
                            if (split_isAgreeHolidayWorkClock_str_temp != null && split_isAgreeHolidayWorkClock_str_temp.length >= 2) {
                                if (!AppUtility.isNumeric(split_isAgreeHolidayWorkClock_str_temp[0])) {
                                    split_isAgreeHolidayWorkClock_str_temp[0] = "00";
                                }
                                if (!AppUtility.isNumeric(split_isAgreeHolidayWorkClock_str_temp[1])) {
                                    split_isAgreeHolidayWorkClock_str_temp[1] = "24";
                                }
                            }

                        }
                        String[] split_isAgreeHolidayWorkClock = null;
                        split_isAgreeHolidayWorkClock = split_isAgreeHolidayWorkClock_str_temp;
                        // Hours are taken only when the range splits into exactly two non-empty
                        // parts, so a value such as "8-12-16" leaves the default hours in place.
                        if (split_isAgreeHolidayWorkClock != null && split_isAgreeHolidayWorkClock.length == 2 && !AppUtility.isEmptyString(split_isAgreeHolidayWorkClock[0]) && !AppUtility.isEmptyString(split_isAgreeHolidayWorkClock[1])) {
                            String seg = split_isAgreeHolidayWorkClock[0];
                            String seg2 = split_isAgreeHolidayWorkClock[1];
                            tempHolidayObject.setHolidayClock_start(seg);
                            tempHolidayObject.setHolidayClock_end(seg2);
                        }
                        if (isAgreeHolidayWork_str.equals("Y") && !AppUtility.isEmptyString(tempHolidayObject.getHolidayClock_start()) && !AppUtility.isEmptyString(tempHolidayObject.getHolidayClock_end())) {
                            if (tempHolidayObject.getHolidayClock_start().matches("\\b(0[0-9])\\b") || tempHolidayObject.getHolidayClock_start().matches("\\b([0-9]|0[0-9]|1[0-9]|2[0-4])\\b")) {
                                if (tempHolidayObject.getHolidayClock_end().matches("\\b(0[0-9])\\b") || tempHolidayObject.getHolidayClock_end().matches("\\b([0-9]|0[0-9]|1[0-9]|2[0-4])\\b")) {
                                    // 時段格式檢查，目前不另做處理
                                }
                            }
                        }
                        // Only the first matching entry is applied.
                        break;
                    }
                }
                tempHolidayObject.setIsSatisfyCondition(true);
            }
            tempHolidayObject.setHoliday("Y");
        } else {
            tempHolidayObject.setHoliday(dateTypes.get(working_date) != null && dateTypes.get(working_date).getIs_offday().equals("N") ? "N" : "");
        }
        return tempHolidayObject;
    }

    /**
     * 計算時段內請假、休息的總分鐘數
     *
     * @param schedule 計算的時段
     * @param leaves   請假、休息時段
     * @return 分鐘數
     */
    private long restMinutes(DateObject schedule, List<DateObject> leaves) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "getAdjust_InfoAtdCurrentScheduleNew().baseTime: " + DateObject.convItemToString(schedule));
        // Leaves are first merged into non-overlapping unions, which also sorts the caller's list
        // in place. subtractRanges pairs sorted cut points and needs disjoint ranges; its result
        // is the part of each merged range that lies inside schedule.
        List<DateObject> filteredEmpAndTime = subtractRanges(schedule, mergeDateObjects(Boolean.FALSE, leaves));

        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "getAdjust_InfoAtdCurrentScheduleNew().mappDateObjects: " + DateObject.convListToString(filteredEmpAndTime));
        long restMinutes = 0;
        for (DateObject range : filteredEmpAndTime) {
            long duration = range.getEndDate().getTime() - range.getStartDate().getTime();
            // Each piece counts its hours and minutes within one day: 90 minutes gives 1 * 60 + 30
            // = 90. Seconds are dropped by the integer division, and whole days are dropped by the
            // modulo.
            restMinutes += (duration % (24 * 60 * 60 * 1000) / (60 * 60 * 1000)) * 60 + (duration % (60 * 60 * 1000) / (60 * 1000));
        }
        return restMinutes;
    }
    /**
     * Returns a deep copy of originalSch with work-in and work-off set to range's bounds in
     * "yyyy-MM-dd HH:mm" form, flagging each time whose text differs from the original's as
     * changed. A class_sn of -3 returns originalSch itself without copying, null input returns
     * null, and a missing day list on the original schedule also returns null. Callers call it
     * once to test for null and again to get the entry they keep.
     */
    private ItemAtdGroupCurrentScheduleNew cloneWithTimes(DateObject range, ItemAtdGroupCurrentScheduleNew originalSch) {
        Map<String, ItemAtdGroupCurrentScheduleNew> currentScheduleMapForOnlyScheduleTime = new HashMap<String, ItemAtdGroupCurrentScheduleNew>();
        if (originalSch == null || originalSch.getClass_sn() == -3) {
            return originalSch;
        }
        if (originalSchedule.getCurrent_schedule() == null) {
            return null;
        }
        for (int i = 0; i < originalSchedule.getCurrent_schedule().size(); i++) {
            ItemAtdGroupCurrentScheduleNew item = originalSchedule.getCurrent_schedule().get(i);
            currentScheduleMapForOnlyScheduleTime.put(item.getWorking_date(), item);
        }
        String workin_time = DateTimeUtility.formatDate(range.getStartDate(), "yyyy-MM-dd HH:mm");
        String workoff_time = DateTimeUtility.formatDate(range.getEndDate(), "yyyy-MM-dd HH:mm");
        ItemAtdGroupCurrentScheduleNew newSch;
        //複製原排程
        newSch = (ItemAtdGroupCurrentScheduleNew) AppUtility.deepClone(originalSch);

        //塞入新時間
        newSch.setWorkin_time(workin_time);
        newSch.setWorkoff_time(workoff_time);
        // Example: an original work-in of 09:00 and a range start of 09:30 set the work-in change
        // type. An unchanged work-off leaves its change type as it was on the copy.
        if (!originalSch.getWorkin_time().equals(DateTimeUtility.formatDate(range.getStartDate(), "yyyy-MM-dd HH:mm"))) {
            newSch.setApp_flag_workin_time_change_type(DateObject.type.is_change.name());
        }
        if (!originalSch.getWorkoff_time().equals(DateTimeUtility.formatDate(range.getEndDate(), "yyyy-MM-dd HH:mm"))) {
            newSch.setApp_flag_workoff_time_change_type(DateObject.type.is_change.name());
        }
        return newSch;
    }
    /**
     * Joins leave items whose ranges touch exactly, end to start, and keeps overlapping items
     * separate. Each item's app_flag_type must name a DateObject.type constant, because
     * Enum.valueOf throws IllegalArgumentException otherwise. Null or empty input gives an empty
     * list.
     */
    public static List<ItemAtdEmpLeaveNew> mergeLeaves(List<ItemAtdEmpLeaveNew> rawLeaves) {
        if (rawLeaves == null || rawLeaves.size() == 0) return new ArrayList<>();

        List<DateObject> sortedList = new ArrayList<>();
        for (int i = 0; i < rawLeaves.size(); i++) {
            DateObject temp = new DateObject(
                    DateTimeUtility.parseDate(rawLeaves.get(i).getLeave_start(), "yyyy-MM-dd HH:mm"),
                    DateTimeUtility.parseDate(rawLeaves.get(i).getLeave_end(), "yyyy-MM-dd HH:mm"),
                    DateObject.type.valueOf(rawLeaves.get(i).getApp_flag_type()));


            sortedList.add(temp);
        }
        // 第一步：依時間排序
        Collections.sort(sortedList, new DateObjectComparator());

        // 第二步：合併首尾相接的時段
        ArrayList<DateObject> mergedList = new ArrayList<>();
        DateObject current = sortedList.get(0).buildClone();

        for (int i = 1; i < rawLeaves.size(); i++) {
            DateObject next = sortedList.get(i).buildClone();

            // next 的開始剛好是 current 的結束
            if (next.getStartDate().getTime() == current.getEndDate().getTime()) {
                // When two ranges join, flexable_clockoff takes priority over flexable_clockin,
                // which takes priority over the open range's own type. Example: 08:30-09:00
                // flexable_clockin followed by 09:00-10:00 emp join into 08:30-10:00
                // flexable_clockin, and a following 10:30-11:00 starts a new range.
                current.setStartDate(new Date(Math.min(current.getStartDate().getTime(), next.getStartDate().getTime())));
                current.setEndDate(new Date(Math.max(current.getEndDate().getTime(), next.getEndDate().getTime())));
                // 任一為彈性下班時，合併後視為彈性下班
                if (current.getStartType() == DateObject.type.flexable_clockoff || next.getStartType() == DateObject.type.flexable_clockoff) {
                    current.setStartType(DateObject.type.flexable_clockoff);
                }
                // 否則任一為彈性上班時，合併後視為彈性上班
                else if (current.getStartType() == DateObject.type.flexable_clockin || next.getStartType() == DateObject.type.flexable_clockin) {
                    current.setStartType(DateObject.type.flexable_clockin);
                }
            } else {

                // 中間有空隙，保存 current 並從 next 繼續
                mergedList.add(current);
                current = next;
            }
        }
        mergedList.add(current);

        // 第三步：轉回請假資料
        List<ItemAtdEmpLeaveNew> mergedEmpLeavesResult = new ArrayList<>();
        // Both type fields of each output come from the merged range's type, so any
        // leave_type_name on the input is not carried over.
        for (DateObject item : mergedList) {
            String leave_start = DateTimeUtility.formatDate(item.getStartDate(), "yyyy-MM-dd HH:mm");
            String leave_end = DateTimeUtility.formatDate(item.getEndDate(), "yyyy-MM-dd HH:mm");
            ItemAtdEmpLeaveNew empLeaveNew = new ItemAtdEmpLeaveNew();
            empLeaveNew.setLeave_start(leave_start);
            empLeaveNew.setLeave_end(leave_end);
            empLeaveNew.setLeave_type_name(item.getStartType().name());
            empLeaveNew.setApp_flag_type(item.getStartType().name());
            mergedEmpLeavesResult.add(empLeaveNew);
        }
        return mergedEmpLeavesResult;
    }
    /**
     * Joins consecutive ranges whose end and start are the same instant, assuming the input is
     * already sorted by start. Overlapping or gapped ranges stay separate, and a merged range
     * keeps the first range's type. Example: 09:00-10:00, 10:00-11:00 and 12:00-13:00 become
     * 09:00-11:00 and 12:00-13:00. Null or empty input gives a new empty list.
     */
    private List<DateObject> mergeAdjacent(List<DateObject> list) {
        if (list == null || list.size() == 0) return new ArrayList<>();
        List<DateObject> result = new ArrayList<>();
        DateObject current = list.get(0).buildClone();

        for (int i = 1; i < list.size(); i++) {
            DateObject next = list.get(i).buildClone();

            // next 的開始剛好是 current 的結束
            if (next.getStartDate().getTime() == current.getEndDate().getTime()) {
                current.setStartDate(new Date(Math.min(current.getStartDate().getTime(), next.getStartDate().getTime())));
                current.setEndDate(new Date(Math.max(current.getEndDate().getTime(), next.getEndDate().getTime())));

            } else {

                // 中間有空隙，保存 current 並從 next 繼續
                result.add(current);
                current = next;
            }
        }

        result.add(current);

        return result;
    }

    /**
     * 合併兩份清單並依時間排序，不做區間裁剪。
     */
    private List<DateObject> combineSorted(List<DateObject> listA, List<DateObject> listB) {
        List<DateObject> mergedList = new ArrayList<>();

        if (listA != null && !listA.isEmpty()) {
            mergedList.addAll(listA);
        }

        if (listB != null && !listB.isEmpty()) {
            mergedList.addAll(listB);
        }
        // Collections.sort is stable, so ranges the comparator ranks as equal keep listA's entries
        // before listB's.
        Collections.sort(mergedList, new DateObjectComparator());
        return mergedList;
    }

    /**
     * 找出 scheduleBox 內各區段之間的空隙
     *
     * @param scheduleBox 外層的 schedule 時段
     * @param sortedSegs  已排序的區段
     * @return 空隙清單
     */
    public static List<DateObject> findGaps(DateObject scheduleBox, List<DateObject> sortedSegs) {
        List<DateObject> gaps = new ArrayList<>();
        // 1. 時段不完整或沒有區段時，整段即為空隙
        if (scheduleBox.getStartDate() == null || scheduleBox.getEndDate() == null || sortedSegs.size() == 0) {
            // A box with a null bound comes back as one range carrying that same null bound.
            gaps.add(new DateObject(scheduleBox.getStartDate(), scheduleBox.getEndDate(), scheduleBox.getStartType()));
            return gaps;
        }

        DateObject origin = sortedSegs.get(0);

        // 2. 開頭的空隙
        if (scheduleBox.getStartDate().getTime() < origin.getStartDate().getTime()) {
            DateObject lastObj = new DateObject(scheduleBox.getStartDate(), origin.getStartDate(), scheduleBox.getStartType());
            gaps.add(lastObj);
        }
        // 3. 區段之間的空隙
        for (int i = 1; i < sortedSegs.size(); i++) {
            DateObject segStart = sortedSegs.get(i);
            DateObject gap = new DateObject(origin.getEndDate(), segStart.getStartDate(), scheduleBox.getStartType());
            // A gap is emitted for every neighbouring pair with no length check, so touching or
            // overlapping segments give zero or negative gaps. Example: a box of 09:00-18:00 with
            // segments 10:00-11:00 and 13:00-14:00 gives 09:00-10:00, 11:00-13:00 and 14:00-18:00,
            // all typed like the box.
            gaps.add(gap);
            origin = segStart;
        }

        // 4. 尾部的空隙
        DateObject lastObj = sortedSegs.get(sortedSegs.size() - 1);
        if (scheduleBox.getEndDate().getTime() > lastObj.getEndDate().getTime()) {
            DateObject tailGap = new DateObject(lastObj.getEndDate(), scheduleBox.getEndDate(), scheduleBox.getStartType());
            gaps.add(tailGap);
        }


        return gaps;
    }


    /**
     * Keeps ranges that share time with mainBox. It drops ranges lying entirely at or before its
     * start, or entirely at or after its end, so a range ending exactly at the start is dropped.
     * Example: a main range of 09:00-18:00 keeps 08:00-09:30 and drops 08:00-09:00 and
     * 18:00-19:00. With a null bound on mainBox the same list object is returned; otherwise a new
     * list is returned.
     */
    public static List<DateObject> excludeOutside(DateObject mainBox, List<DateObject> byOuterTimelines) {
        // 1. 主時段不完整時不做處理
        if (mainBox.getStartDate() == null || mainBox.getEndDate() == null) return byOuterTimelines;

        // 2. 在副本上移除，不修改傳入的清單
        List<DateObject> workList = new ArrayList<>(byOuterTimelines);

        for (int i = 0; i < byOuterTimelines.size(); i++) {
            DateObject timeline = byOuterTimelines.get(i);

            boolean isLeft = timeline.getStartDate().getTime() <= mainBox.getStartDate().getTime() &&
                    timeline.getEndDate().getTime() <= mainBox.getStartDate().getTime();

            boolean isRight = timeline.getStartDate().getTime() >= mainBox.getEndDate().getTime() &&
                    timeline.getEndDate().getTime() >= mainBox.getEndDate().getTime();
            // 3. 完全在主時段之前或之後的區段移除
            if (isLeft || isRight) {
                // Removal is by remove(Object) on the copy, which matches through
                // DateObject.equals.
                workList.remove(timeline);
            }
        }

        return workList;
    }


    /**
     * 移除主時段外的區段後，以主時段的邊界切出各區段在主時段內的部分
     */
    public static List<DateObject> subtractRanges(DateObject mainBox, List<DateObject> byOuterTimelines) {

        // 1. 主時段不完整時不做處理
        if (mainBox.getStartDate() == null || mainBox.getEndDate() == null) {
            return byOuterTimelines;
        }

        // 2. 在副本上處理
        List<DateObject> workList = new ArrayList<>(byOuterTimelines);

        // 3. 移除不在主時段內的區段
        for (int i = 0; i < byOuterTimelines.size(); i++) {
            DateObject item = byOuterTimelines.get(i);

            boolean isSafeleft = item.getStartDate().getTime() <=
                    mainBox.getStartDate().getTime() && item.getEndDate().getTime() <= mainBox.getStartDate().getTime();

            boolean isSaferight = item.getStartDate().getTime() <=
                    mainBox.getEndDate().getTime() && item.getEndDate().getTime() <= mainBox.getEndDate().getTime();

            boolean isSafeleftRight = item.getStartDate().getTime() >=
                    mainBox.getStartDate().getTime() && item.getEndDate().getTime() >= mainBox.getStartDate().getTime();

            boolean isSafeOverleft = item.getStartDate().getTime() >=
                    mainBox.getEndDate().getTime() && item.getEndDate().getTime() >= mainBox.getEndDate().getTime();

            // isSafeleft together with isSaferight means the range ends at or before mainBox's
            // start. isSafeleftRight together with isSafeOverleft means it starts and ends at or
            // after mainBox's end. Either way the range is dropped, as excludeOutside would drop
            // it.
            if (isSafeleft && isSaferight) {
                workList.remove(item);
            }
            if (isSafeleftRight && isSafeOverleft) {
                workList.remove(item);
            }
        }

        // 4. 將所有切點排序，去掉頭尾後兩兩組成區段
        List<Date> dates = new ArrayList<>();
        for (DateObject item : workList) {
            dates.add(item.getStartDate());
            dates.add(item.getEndDate());
        }
        dates.add(mainBox.getStartDate());
        dates.add(mainBox.getEndDate());
        Collections.sort(dates, (d1, d2) -> d1.compareTo(d2));

        // Dropping the smallest and largest cut points and pairing the rest yields the part of
        // each range inside mainBox, provided the kept ranges are disjoint. Example: a main range
        // of 09:00-18:00 with 08:00-10:00 and 12:00-13:00 sorts to 08, 09, 10, 12, 13, 18. That
        // trims to 09, 10, 12, 13, which pair into 09:00-10:00 and 12:00-13:00, typed schedule.
        dates.remove(dates.size() - 1);
        dates.remove(0);
        // With no kept ranges only mainBox's two bounds were present; nothing is left after
        // trimming, and the empty work list is returned.
        if (dates.size() > 0) {
            workList.clear();
            for (int i = 0; i < dates.size() - 1; i += 2) {
                DateObject dObj = new DateObject(dates.get(i), dates.get(i + 1), DateObject.type.schedule);
                workList.add(dObj);
            }
        }


        return workList;
    }

    // 計算兩個時間之間扣除請假、休息後的工作毫秒數
    private long workMinutesBetween(Date startTime, Date consideRestTime, List<DateObject> todayLeaves) {
        Date finalStart = startTime;
        Date finalEnd = consideRestTime;

        // The rest window always runs from the earlier date to the later one. The returned value,
        // however, is startTime minus consideRestTime minus the rest, in milliseconds, so it is
        // positive when startTime is the later date, as in the flexible loop where startTime is
        // the scheduled end.
        if (startTime.after(consideRestTime)) {
            finalStart = consideRestTime;
            finalEnd = startTime;
        }


        DateObject workingTime2 = new DateObject(finalStart, finalEnd, DateObject.type.schedule);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP3 getAdjust_InfoAtdCurrentScheduleNew().workingTime2: " + DateObject.convItemToString(workingTime2));
        long restMin = restMinutes(workingTime2, todayLeaves);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP3 getAdjust_InfoAtdCurrentScheduleNew().restMin2: " + "(Buffer 2 交集)" + "休息、請假共 " + (int) restMin + " 分鐘");
        // 扣掉總休息時間
        long workMin = (startTime.getTime() - consideRestTime.getTime() - (restMin * 60000L));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP3 getAdjust_InfoAtdCurrentScheduleNew().workMin: " + workMin / 60 / 1000);
        return workMin;
    }

    /**
     * True when at least one slot shares time with mainBucket. A slot is ignored when its end is
     * null, or when it lies entirely at or before mainBucket's start or at or after its end.
     * mainBucket needs both bounds, and slot starts are read without a null check.
     */
    public static boolean hasOverlappingRange(DateObject mainBucket, List<DateObject> slotBucket) {
        // 收集與 mainBucket 重疊的區段
        List<DateObject> mainOverlappingSlots = new ArrayList<>();

        for (int i = 0; i < slotBucket.size(); i++) {
            DateObject slot = slotBucket.get(i);
            if (slot.getEndDate() != null) {
                boolean isLeft = slot.getStartDate().getTime() <= mainBucket.getStartDate().getTime() && slot.getEndDate().getTime() <= mainBucket.getStartDate().getTime();
                boolean isRight = slot.getStartDate().getTime() >= mainBucket.getEndDate().getTime() && slot.getEndDate().getTime() >= mainBucket.getEndDate().getTime();
                if (!isLeft && !isRight) {
                    mainOverlappingSlots.add(slot);
                }
            }
        }

        if (mainOverlappingSlots.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the two objects that buildAdjustedSchedule writes its day lists into, so calling it
     * first makes the outputs land in these objects. scheduleByIndex still refers to the
     * constructor's clone.
     */
    public void setSchedules(InfoAtdCurrentScheduleNew adjusted, InfoAtdCurrentScheduleNew excluded) {
        this.adjustedSchedule = adjusted;
        this.excludedSchedule = excluded;
    }

    /**
     * For each original day, clips the work range by every leave and by that day's rests, and may
     * shift it for flexible check-in. It then stores a copy with the new times in the adjusted
     * list and a copy with the unclipped or flexible range in the excluded list. A day whose range
     * collapses to zero length stays flagged as cancelled and gets no entry in either list. Flags
     * are set on the original day objects before they are copied, so the copies carry them.
     */
    public InfoAtdCurrentScheduleNew buildAdjustedSchedule() {
        List<ItemAtdGroupCurrentScheduleNew> result_adjusted_current_schedule = new ArrayList<>();
        List<ItemAtdGroupCurrentScheduleNew> excluded_adjusted_current_schedule = new ArrayList<>();
        // 遍歷每一天的排程
        boolean allshift_cancel = true;
        for (ItemAtdGroupCurrentScheduleNew currentSchedule : originalSchedule.getCurrent_schedule()) {
            // Set before processing so a day stays marked cancelled until its own range proves
            // non-empty.
            currentSchedule.setApp_flag_is_today_schedule_cancel(true);

            // 1. 這天排程的上下班時間
            Date workingTimeStart = DateTimeUtility.parseDate(currentSchedule.getWorkin_time(), "yyyy-MM-dd HH:mm");
            Date workingTimeEnd = DateTimeUtility.parseDate(currentSchedule.getWorkoff_time(), "yyyy-MM-dd HH:mm");

            // 2. 收集請假與休息時間
            List<ItemAtdEmpLeaveNew> allDayLeaves = originalSchedule.getEmp_leave();
            List<ItemAtdGroupResetTime> groupResetTimes = currentSchedule.getResetIime_List();

            List<DateObject> results = new ArrayList<DateObject>();
            List<DateObject> socialPunishList = new ArrayList<DateObject>();
            List<DateObject> requestList = new ArrayList<DateObject>();

            // results gathers leaves and rests together for clipping, while requestList and
            // socialPunishList keep them apart so each can be merged on its own. Leaves or rests
            // with a bound that parses to null are skipped.
            for (int i = 0; i < allDayLeaves.size(); i++) {
                Date leaveStart = DateTimeUtility.parseDate(allDayLeaves.get(i).getLeave_start(), "yyyy-MM-dd HH:mm");
                Date leaveEnd = DateTimeUtility.parseDate(allDayLeaves.get(i).getLeave_end(), "yyyy-MM-dd HH:mm");
                if (leaveStart != null && leaveEnd != null) {
                    DateObject baseObj = new DateObject(leaveStart, leaveEnd, DateObject.type.emp);
                    results.add(baseObj);
                    DateObject cloneDateObject = new DateObject(leaveStart, leaveEnd, DateObject.type.emp);
                    requestList.add(cloneDateObject);
                }
            }
            for (int i = 0; i < groupResetTimes.size(); i++) {
                Date stTime = DateTimeUtility.parseDate(groupResetTimes.get(i).getSt_time(), "yyyy-MM-dd HH:mm");
                Date edTime = DateTimeUtility.parseDate(groupResetTimes.get(i).getEd_time(), "yyyy-MM-dd HH:mm");
                if (stTime != null && edTime != null) {
                    DateObject baseObj = new DateObject(stTime, edTime, DateObject.type.rest);
                    results.add(baseObj);
                    DateObject cloneDateObject = new DateObject(stTime, edTime, DateObject.type.rest);
                    socialPunishList.add(cloneDateObject);
                }
            }
            if (!results.isEmpty()) {
                // mergeAdjacent and clipToSchedule expect ascending starts, which is why each list
                // is sorted here.
                Collections.sort(results, new DateObjectComparator());
            }
            if (!requestList.isEmpty()) {
                Collections.sort(requestList, new DateObjectComparator());
            }
            if (!socialPunishList.isEmpty()) {
                Collections.sort(socialPunishList, new DateObjectComparator());
            }


            // 排程時段
            DateObject mainRange = new DateObject(workingTimeStart, workingTimeEnd, DateObject.type.schedule);


            // 3. 合併相接的時段
            List<DateObject> rawResults_NoZero = mergeAdjacent(results);
            List<DateObject> rawSocialPunishList_NoZero = mergeAdjacent(socialPunishList);
            List<DateObject> rawRequestList_NoZero = mergeAdjacent(requestList);
            // 請假與休息的合併清單
            List<DateObject> mergedFronOuter_Request_SocialPunish = combineSorted(rawRequestList_NoZero, rawSocialPunishList_NoZero);
            // This string round-trip snapshot of the combined leaves and rests is taken before any
            // narrowing to the day. The copy later stores it as app_flag_lst_merge_emp_rest.
            List<DateObject> clonemergedFronOuter_SocialLeaves2StringList = DateObject.convStringToList(DateObject.convListToString(mergedFronOuter_Request_SocialPunish));
            if (!mergedFronOuter_Request_SocialPunish.isEmpty()) {
                mergedFronOuter_Request_SocialPunish = excludeOutside(mainRange, mergedFronOuter_Request_SocialPunish);
            }
            // 4. 以請假、休息截斷排程時段
            DateObject adjustResultTime;
            if (!rawResults_NoZero.isEmpty()) {
                rawResults_NoZero = excludeOutside(mainRange, rawResults_NoZero);
                // clipToSchedule returns mainRange itself when nothing cuts it. The identity test
                // below therefore sets the work-off change flag only when leave or rest produced a
                // different range object.
                adjustResultTime = clipToSchedule(mainRange, rawResults_NoZero);
                if (adjustResultTime != mainRange) {
                    currentSchedule.setApp_flag_is_workoff_time_change_by_emp(true);
                }
            } else {
                adjustResultTime = mainRange;
            }
            // recommitLeaves holds the day's leaves and rests from before the next step drops
            // those overlapping the adjusted range. The flexible branch puts back the ones lying
            // outside the flexible range.
            List<DateObject> recommitLeaves = DateObject.buildCloneList(mergedFronOuter_Request_SocialPunish);
            // 只留下調整後時段以外的請假、休息
            mergedFronOuter_Request_SocialPunish.removeAll(excludeOutside(adjustResultTime, mergedFronOuter_Request_SocialPunish));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "1.listMergeDateObject_EMP_REST = " + DateObject.convListToString(mergedFronOuter_Request_SocialPunish));

            // A null start (no work-in) counts as not cancelled. Otherwise equal start and end
            // mean the clip left nothing, and the day stays cancelled.
            if (adjustResultTime.getStartDate() == null || !adjustResultTime.getStartDate().equals(adjustResultTime.getEndDate())) {
                allshift_cancel = false;
                currentSchedule.setApp_flag_is_today_schedule_cancel(allshift_cancel);
                Map<String, String> punchRuleMapForFlexable = CheckClockUtil.getPunchRuleMap2(currentSchedule.getRule_sn(), originalSchedule.getPunchRules(), currentSchedule.getWorking_date(), false);
                String flexable = punchRuleMapForFlexable.get("flexable");
                flexable = CheckClockUtil.normalizeRuleValue("flexable", flexable);

                // 彈性上班：依實際上班打卡時間推移上下班時間，並扣除期間的請假、休息
                if (currentSchedule.getClass_type().equals("1") && (flexable.equals("Y") || flexable.equals("1") || flexable.equals("2"))
                        && !currentSchedule.getCheckin_time().isEmpty() &&
                        (currentSchedule.getClass_sn() != -3 && adjustResultTime.getStartDate() != null && adjustResultTime.getEndDate() != null)) {
                    Date currentScheduleTimeCheckIn = DateTimeUtility.parseDate(currentSchedule.getCheckin_time(), "yyyy-MM-dd HH:mm");
                    String punchRuleValue;

                    // A flexable value of "Y" always shifts; "1" shifts only for a check-in before
                    // the adjusted start, and "2" only for one after it. Any other day keeps the
                    // clipped range.
                    if (flexable.equals("Y") || (flexable.equals("1") && currentScheduleTimeCheckIn.before(adjustResultTime.getStartDate())) || (flexable.equals("2") && currentScheduleTimeCheckIn.after(adjustResultTime.getStartDate()))) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "getAdjust_InfoAtdCurrentScheduleNew().currentSchedule.getCheckin_time() = " + currentSchedule.getCheckin_time());
                        punchRuleValue = punchRuleMapForFlexable.get("checkin_late");
                        int checkinLate_min = Integer.parseInt(CheckClockUtil.normalizeRuleValue("checkin_late", punchRuleValue));
                        long checkinLate_Mills = 0;
                        // At most one deviation can be non-zero: the late one when check-in is
                        // after the start, the early one when check-in is before it, and neither
                        // when they are equal.
                        if (currentScheduleTimeCheckIn.after(adjustResultTime.getStartDate())) {
                            checkinLate_Mills = CheckClockUtil.getLateDeviationMillis(adjustResultTime.getStartDate(), currentScheduleTimeCheckIn, checkinLate_min);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "遲到分鐘數(min): " + (int) ((checkinLate_Mills) / 1000) / 60);
                        punchRuleValue = punchRuleMapForFlexable.get("checkin_early");
                        int checkinEarly_min = Integer.parseInt(CheckClockUtil.normalizeRuleValue("checkin_early", punchRuleValue));
                        long checkinEarly_Mills = 0;
                        if (currentScheduleTimeCheckIn.before(adjustResultTime.getStartDate())) {
                            checkinEarly_Mills = CheckClockUtil.getEarlyDeviationMillis(adjustResultTime.getStartDate(), currentScheduleTimeCheckIn, checkinEarly_min);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "早到分鐘數(min): " + (int) ((checkinEarly_Mills) / 1000) / 60);

                        long initFlexShiftShiftFromScheduleTimeFlexableClockIn;
                        // The flexible clock-in is the check-in plus the early deviation, or the
                        // check-in minus the late deviation; with both deviations at zero it is
                        // the check-in itself.
                        if (checkinLate_Mills == 0) {
                            initFlexShiftShiftFromScheduleTimeFlexableClockIn = currentScheduleTimeCheckIn.getTime() + checkinEarly_Mills;
                        } else if (checkinLate_Mills > 0) {
                            initFlexShiftShiftFromScheduleTimeFlexableClockIn = currentScheduleTimeCheckIn.getTime() - checkinLate_Mills;
                        } else {
                            initFlexShiftShiftFromScheduleTimeFlexableClockIn = currentScheduleTimeCheckIn.getTime() - checkinLate_Mills;
                        }
                        Date scheduleTimeFlexableClockIn = new Date(initFlexShiftShiftFromScheduleTimeFlexableClockIn);
                        // Only leaves and rests that share time with the adjusted range take part
                        // in the shift calculations and in the final clip.
                        List<DateObject> todayLeaves = excludeOutside(adjustResultTime, rawResults_NoZero);

                        Date finalStart = adjustResultTime.getStartDate();
                        Date finalEnd = adjustResultTime.getEndDate();
                        Date shiftStart = finalStart;
                        Date shiftEnd = scheduleTimeFlexableClockIn;

                        // The shift window always runs from the earlier to the later of the
                        // scheduled start and the flexible clock-in.
                        if (finalStart.after(scheduleTimeFlexableClockIn)) {
                            shiftStart = scheduleTimeFlexableClockIn;
                            shiftEnd = finalStart;
                        }

                        // 排程上班與彈性上班之間的請假、休息
                        DateObject workingTime1 = new DateObject(shiftStart, shiftEnd, DateObject.type.schedule);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP1 getAdjust_InfoAtdCurrentScheduleNew().workingTime1: " + DateObject.convItemToString(workingTime1));
                        long restMin = restMinutes(workingTime1, todayLeaves);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP1 getAdjust_InfoAtdCurrentScheduleNew().restMin1: " + "(Buffer 1 交集)" + "休息、請假共 " + (int) restMin + " 分鐘");
                        // adjustMin is how far the work-off must move to keep the same working
                        // time: the start difference plus the rest inside the shift window.
                        // Example: a start of 09:00, a clock-in of 08:30 and no rest between gives
                        // 30 minutes, so the first work-off is 17:30 instead of 18:00. A clock-in
                        // of 09:30 gives -30 minutes and a work-off of 18:30.
                        long adjustMin = finalStart.getTime() - scheduleTimeFlexableClockIn.getTime() + (restMin * 60000L);
                        Date scheduleTimeFlexableClockOffLast = new Date(finalEnd.getTime() - adjustMin);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP2 getAdjust_InfoAtdCurrentScheduleNew().shiftMin: " + (adjustMin) / 60 / 1000);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP2 getAdjust_InfoAtdCurrentScheduleNew().flexableWorkOffAdj: " + scheduleTimeFlexableClockOffLast);

                        // 反覆修正下班時間，直到扣除請假、休息後的工時足夠
                        do {
                            // Each pass measures the working time between the new and the
                            // scheduled work-off, net of rest, and moves the work-off earlier by
                            // the shortfall. It stops once the shortfall is zero or negative; the
                            // shortfall is applied before the test, so the last pass applies it
                            // too. Example: 30 minutes to cover and a rest of 17:00-17:45 move the
                            // work-off through 17:30, 17:15, 17:00 and 16:45. It stops there
                            // because the 75-minute window minus 45 rest minutes equals 30.
                            long result = workMinutesBetween(finalEnd, scheduleTimeFlexableClockOffLast, todayLeaves);
                            long result_err = adjustMin - result;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP4 getAdjust_InfoAtdCurrentScheduleNew().result: " + (result_err) / 60 / 1000);
                            scheduleTimeFlexableClockOffLast = new Date(scheduleTimeFlexableClockOffLast.getTime() - result_err);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP4 getAdjust_InfoAtdCurrentScheduleNew().flexableWorkOffAdj: " + scheduleTimeFlexableClockOffLast);
                            if (result_err > 0) {
                                continue;
                            }
                            break;
                        } while (true);
                        DateObject updateFlexableWorkOffTime = new DateObject(scheduleTimeFlexableClockIn, scheduleTimeFlexableClockOffLast, DateObject.type.flexable_clockin);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "2.STEP4_listMergeDateObject_EMP_REST = " + DateObject.convListToString(mergedFronOuter_Request_SocialPunish));
                        // 以請假、休息再截斷一次彈性時段
                        DateObject tempAdjustDateObject = clipToSchedule(updateFlexableWorkOffTime, todayLeaves);
                        if (!updateFlexableWorkOffTime.getEndDate().equals(tempAdjustDateObject.getEndDate())) {
                            updateFlexableWorkOffTime = tempAdjustDateObject;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP5 getAdjust_InfoAtdCurrentScheduleNew().flexableWorkOffAdj: " + scheduleTimeFlexableClockOffLast);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "STEP5 getAdjust_InfoAtdCurrentScheduleNew().tempAdjustDateObject.getEndDate(): " + tempAdjustDateObject.getEndDate());
                        }

                        // 加入彈性上下班的差額時段
                        mergedFronOuter_Request_SocialPunish.addAll(splitFlexibleRange(adjustResultTime, updateFlexableWorkOffTime));

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "2.STEP5_listMergeDateObject_EMP_REST = " + DateObject.convListToString(mergedFronOuter_Request_SocialPunish));
                        // 加回彈性時段以外的請假、休息
                        recommitLeaves.removeAll(excludeOutside(updateFlexableWorkOffTime, recommitLeaves));
                        mergedFronOuter_Request_SocialPunish.addAll((recommitLeaves));
                        // 以起訖時間去除重複
                        Map<String, DateObject> uniqueMapStrObj = new LinkedHashMap<>();
                        for (DateObject dObj : mergedFronOuter_Request_SocialPunish) {
                            String key = DateTimeUtility.formatDate(dObj.getStartDate(), "yyyy-MM-dd HH:mm:ss") + "_" + DateTimeUtility.formatDate(dObj.getEndDate(), "yyyy-MM-dd HH:mm:ss");
                            uniqueMapStrObj.put(key, dObj);
                        }
                        if (uniqueMapStrObj.size() > 0) {
                            mergedFronOuter_Request_SocialPunish.clear();
                            mergedFronOuter_Request_SocialPunish.addAll(new ArrayList<>(uniqueMapStrObj.values()));
                        }
                        // mainRange becomes the flexible range before its final clip, and that is
                        // the range the excluded list receives below.
                        mainRange = new DateObject(scheduleTimeFlexableClockIn, scheduleTimeFlexableClockOffLast, DateObject.type.flexable_clockin);
                        adjustResultTime = updateFlexableWorkOffTime;
                    }
                }
                // The cloned day carries the adjusted times, a leave list built from the remaining
                // leaves, rests and flexible stretches, and the snapshot taken before narrowing.
                if (cloneWithTimes(adjustResultTime, currentSchedule) != null) {
                    ItemAtdGroupCurrentScheduleNew tempCurrentSchedule = cloneWithTimes(adjustResultTime, currentSchedule);
                    List<ItemAtdEmpLeaveNew> mergedEmpLeavesResult = buildLeaveList(mergedFronOuter_Request_SocialPunish, currentSchedule);
                    tempCurrentSchedule.setAppEmp_leave(mergedEmpLeavesResult);
                    tempCurrentSchedule.setApp_flag_lst_merge_emp_rest(clonemergedFronOuter_SocialLeaves2StringList);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "tempCurrentSchedule.getApp_flag_lst_merge_emp_rest(): " + DateObject.convListToString(tempCurrentSchedule.getApp_flag_lst_merge_emp_rest()));
                    // The flexible clip can still empty the range. In that case no adjusted entry
                    // is kept, even though the day was already marked as not cancelled.
                    if (adjustResultTime.getStartDate() == null || !adjustResultTime.getStartDate().equals(adjustResultTime.getEndDate())) {
                        result_adjusted_current_schedule.add(tempCurrentSchedule);
                    } else {
                        mergedFronOuter_Request_SocialPunish.clear();
                    }
                }
                // The index lookup decides only whether a copy is made; the copy itself is built
                // from the original day object.
                if (cloneWithTimes(mainRange, scheduleByIndex.get(currentSchedule.getApp_flag_index())) != null) {
                    excluded_adjusted_current_schedule.add(cloneWithTimes(mainRange, currentSchedule));
                }
            }
            // Active days are recorded by app_flag_index using the original object, so a repeated
            // index keeps the later day.
            if (!currentSchedule.getApp_flag_is_today_schedule_cancel()) {
                activeSchedules.put(currentSchedule.getApp_flag_index(), currentSchedule);
            }
        }

        // When some days were active but produced no entries, the outputs keep the day lists they
        // already held.
        if (!result_adjusted_current_schedule.isEmpty() || allshift_cancel) {
            adjustedSchedule.setCurrent_schedule(result_adjusted_current_schedule);
        }
        if (!excluded_adjusted_current_schedule.isEmpty() || allshift_cancel) {
            excludedSchedule.setCurrent_schedule(excluded_adjusted_current_schedule);
        }
        // Date types are collected here for expandSchedule, which reads them through getDateTypes;
        // if expandSchedule runs first, every day lacks a type.
        if (!(adjustedSchedule.getDate_types() == null || adjustedSchedule.getDate_types().isEmpty())) {
            for (int i = 0; i < adjustedSchedule.getDate_types().size(); i++) {
                ItemAtdDateType itemAtdDateType = adjustedSchedule.getDate_types().get(i);
                dateTypes.put(itemAtdDateType.getWorking_date(), itemAtdDateType);
            }
        }
        // The copies carry new work-in times, so all three lists are re-sorted in place by work-in
        // time, or by check-in time where work-in is empty.
        sortSchedules(originalSchedule.getCurrent_schedule());
        sortSchedules(adjustedSchedule.getCurrent_schedule());
        sortSchedules(excludedSchedule.getCurrent_schedule());
        return adjustedSchedule;
    }

    /**
     * Holds the constructor's clone, or whatever setSchedules supplied, with its day list replaced
     * once buildAdjustedSchedule has run.
     */
    public InfoAtdCurrentScheduleNew getExcludedSchedule() {
        return excludedSchedule;
    }

    /**
     * Returns a deep copy of schedule whose day list is rebuilt. Days with both times are widened
     * by their punch rule's early check-in and late check-off allowances. Days with class_sn -3 or
     * a missing time are the input's own objects: fillWorkoffTime may change them in place, and
     * they then go into the result list. Date types come from getDateTypes, so
     * buildAdjustedSchedule should have run first.
     */
    public InfoAtdCurrentScheduleNew expandSchedule(InfoAtdCurrentScheduleNew schedule) {
        InfoAtdCurrentScheduleNew adjustedSchedule = (InfoAtdCurrentScheduleNew) AppUtility.deepClone(schedule);
        List<ItemAtdGroupCurrentScheduleNew> calculate_schedule = new ArrayList<>();
        // A null schedule or a null day list gives a count of 0, and the copy is returned as it
        // is.
        int scheduleCount = (schedule != null && schedule.getCurrent_schedule() != null)
                ? schedule.getCurrent_schedule().size() : 0;
        for (int i = 0; i < scheduleCount; i++) {
            ItemAtdGroupCurrentScheduleNew currentSchedule = schedule.getCurrent_schedule().get(i);
            if (currentSchedule.getClass_sn() == -3 || currentSchedule.getWorkin_time().isEmpty() || currentSchedule.getWorkoff_time().isEmpty()) {
                Map<String, ItemAtdDateType> checkDateTypes = getDateTypes();
                List<ItemAtdGroupPunchRule> originalOvertimeRule = schedule.getOvertimeRules();
                Map<String, String> overtimeRuleMap = CheckClockUtil.getPunchRuleMap2(null, originalOvertimeRule, currentSchedule.getWorking_date(), true);

                ItemAtdHoliday holidayObjectNew = buildHoliday(currentSchedule.getWorking_date(), checkDateTypes, overtimeRuleMap);
                // An off day fills work-off only when its allowed holiday hours cross midnight, as
                // reported by isMidnightRange or by an end earlier than the start. A working day
                // ("N") always tries to fill, and a day with no date type is added unchanged.
                if (holidayObjectNew.getHoliday().equals("Y")) {


                    if (!AppUtility.isEmptyString(holidayObjectNew.getHolidayClock_start()) && !AppUtility.isEmptyString(holidayObjectNew.getHolidayClock_end()) && holidayObjectNew.getHolidayClock_start().matches("\\b([0-9]|0[0-9]|1[0-9]|2[0-4])\\b") && holidayObjectNew.getHolidayClock_end().matches("\\b([0-9]|0[0-9]|1[0-9]|2[0-4])\\b")) {
                        String startStr = holidayObjectNew.getHolidayClock_start();
                        String endStr = holidayObjectNew.getHolidayClock_end();
                        Calendar startCalendar = DateTimeUtility.toCalendar(DateTimeUtility.hourToDate(startStr));
                        Calendar endCalendar = DateTimeUtility.toCalendar(DateTimeUtility.hourToDate(endStr));
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "現在:" + DateTimeUtility.getNowString("yyyy-MM-dd HH:mm:ss"));
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "今天假日可加班時段:" + startStr + "~" + endStr);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "今天假日可加班時段:" + DateTimeUtility.calendarToString(startCalendar) + "~" + DateTimeUtility.calendarToString(endCalendar));

                        if (CheckClockUtil.isMidnightRange(startStr, endStr) || endCalendar.before(startCalendar)) {
                            ItemAtdGroupCurrentScheduleNew nextSchedule = null;
                            // The next day in input order is passed so that the filled work-off
                            // can stop at that day's work-in when the default 24-hour window
                            // overlaps it.
                            int nextIndex = i + 1;
                            if (nextIndex < scheduleCount) {
                                nextSchedule = schedule.getCurrent_schedule().get(nextIndex);
                            }
                            fillWorkoffTime(currentSchedule, nextSchedule);
                        }
                    }
                } else if (holidayObjectNew.getHoliday().equals("N")) {
                    ItemAtdGroupCurrentScheduleNew nextSchedule = null;
                    int nextIndex = i + 1;
                    if (nextIndex < scheduleCount) {
                        nextSchedule = schedule.getCurrent_schedule().get(nextIndex);
                    }
                    fillWorkoffTime(currentSchedule, nextSchedule);
                }
                calculate_schedule.add(currentSchedule);
            } else {
                Map<String, String> punchRuleMap = CheckClockUtil.getPunchRuleMap2(currentSchedule.getRule_sn(), schedule.getPunchRules(), currentSchedule.getWorking_date(), false);
                String checkin_early_str = CheckClockUtil.normalizeRuleValue("checkin_early", punchRuleMap.get("checkin_early"));
                String checkoff_late_str = CheckClockUtil.normalizeRuleValue("checkoff_late", punchRuleMap.get("checkoff_late"));

                // 轉成分鐘數，-1 時預設 60 分鐘
                int checkin_early_min = Integer.parseInt(checkin_early_str);
                int checkoff_late_min = Integer.parseInt(checkoff_late_str);
                if (checkin_early_min == -1) {
                    checkin_early_min = 60;
                }
                if (checkoff_late_min == -1) {
                    checkoff_late_min = 60;
                }
                // Multiplying by the long 60000L keeps the millisecond value in long.
                long checkin_early_millseconds = checkin_early_min * 60000L;
                long workingTime_MILLIONS = DateTimeUtility.parseDate(currentSchedule.getWorkin_time(), "yyyy-MM-dd HH:mm").getTime();
                Date personalTimeStart = new Date(workingTime_MILLIONS - (checkin_early_millseconds));

                long checkoff_late_millseconds = checkoff_late_min * 60000L;
                long workingTime_MILLIONS_END = DateTimeUtility.parseDate(currentSchedule.getWorkoff_time(), "yyyy-MM-dd HH:mm").getTime();
                Date personalTimeEnd = new Date(workingTime_MILLIONS_END + (checkoff_late_millseconds));
                DateObject baseTime = new DateObject(personalTimeStart, personalTimeEnd, DateObject.type.schedule);
                // cloneWithTimes returns the day itself for class_sn -3, but such days take the
                // other branch, so each entry kept here is a copy with the widened times.
                if (cloneWithTimes(baseTime, currentSchedule)!=null) {
                    calculate_schedule.add(cloneWithTimes(baseTime, currentSchedule));
                }
            }
        }
        // An empty result leaves the copy's original day list in place.
        if (adjustedSchedule != null && calculate_schedule.size() !=0) {
            adjustedSchedule.setCurrent_schedule(calculate_schedule);
        }
        return adjustedSchedule;

    }

    /**
     * Returns the live map, which stays empty until buildAdjustedSchedule fills it.
     */
    public Map<String, ItemAtdDateType> getDateTypes() {
        return dateTypes;
    }

    /**
     * Returns the live map filled by buildAdjustedSchedule.
     */
    public Map<Integer, ItemAtdGroupCurrentScheduleNew> getActiveSchedules() {
        return activeSchedules;
    }

    public InfoAtdCurrentScheduleNew getOriginalSchedule() {
        return originalSchedule;
    }

    /**
     * Returns a deep copy of objNewSchedule whose day list is rebuilt. Class type "1" days with
     * both times are widened by front minutes before work-in and behind minutes after work-off.
     * Class type "2" days take their check-in as work-in, and all other days pass through.
     * Example: a front of 15 and a behind of 30 turn 09:00-18:00 into 08:45-18:30.
     */
    public InfoAtdCurrentScheduleNew applyBuffers(InfoAtdCurrentScheduleNew objNewSchedule, int front, int behind) {

        InfoAtdCurrentScheduleNew adjustedSchedule = (InfoAtdCurrentScheduleNew) AppUtility.deepClone(objNewSchedule);
        List<ItemAtdGroupCurrentScheduleNew> calculate_schedule = new ArrayList<>();

        for (ItemAtdGroupCurrentScheduleNew currentSchedule : objNewSchedule.getCurrent_schedule()) {
            if (currentSchedule.getClass_type().equals("1")) {

                // Runs only when both times exist; a day missing either is skipped.
                if (!AppUtility.isEmptyString(currentSchedule.getWorkin_time()) && !AppUtility.isEmptyString(currentSchedule.getWorkoff_time())) {
                    // 上班前、下班後各延伸 front、behind 分鐘
                    long workinLong = DateTimeUtility.parseDate(currentSchedule.getWorkin_time(), "yyyy-MM-dd HH:mm").getTime();
                    Date mergedWorkinTime_EMP_REST_start = new Date(workinLong - (front * 60000L));
                    long workoffLong = DateTimeUtility.parseDate(currentSchedule.getWorkoff_time(), "yyyy-MM-dd HH:mm").getTime();
                    Date mergedWorkoffTime_EMP_REST_end = new Date(workoffLong + (behind * 60000L));
                    DateObject baseTime = new DateObject(mergedWorkinTime_EMP_REST_start, mergedWorkoffTime_EMP_REST_end, DateObject.type.schedule);
                    if (cloneWithTimes(baseTime, currentSchedule)!=null) {
                        calculate_schedule.add(cloneWithTimes(baseTime, currentSchedule));
                    }
                }
            } else if (currentSchedule.getClass_type().equals("2")) {
                if (!currentSchedule.getCheckin_time().isEmpty()) {
                    // This changes the input day object itself, and that object, not a copy, goes
                    // into the result list.
                    currentSchedule.setWorkin_time(currentSchedule.getCheckin_time());
                }
                calculate_schedule.add(currentSchedule);
            } else {
                calculate_schedule.add(currentSchedule);
            }
        }
        // If no day was kept, the copy retains its original day list.
        if (adjustedSchedule != null && calculate_schedule.size() !=0) {
            adjustedSchedule.setCurrent_schedule(calculate_schedule);
        }
        return adjustedSchedule;

    }
}
