package com.zallalio.servicejdc.app.atd.util;

import com.zallalio.servicejdc.app.atd.atd_add_page;
import com.zallalio.servicejdc.app.info.item.ItemAtdAbnormalNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdEmpLeaveNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupCurrentScheduleNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupPunchRule;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupPunchRuleDetail;
import com.zallalio.servicejdc.app.utilities.DateObject;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and is used
 * through its static methods and nested enums.
 */
public abstract class CheckClockUtil {

    public static final String LOG_TAG = "CheckClockUtil";

    /**
     * Kinds of punch: regular clock in and out, overtime, extended overtime, and break and leave
     * segments, each paired with a string code and a position number. getClockAbnormalStatus2
     * judges only clock_in and clock_out, while isClockInOutOverTime2 splits the in and out kinds
     * into two groups.
     */
    public enum clock_type {
        clock_in("clock_in", 0), clock_out("clock_out", 1), overtime_in("overtime_in", 2), overtime_out(
                "overtime_out", 3), overtime_in_extended("overtime_in_extended",
                4), overtime_out_extended("overtime_out_extended", 5), break_in(
                "break_in", 6), break_out("break_out", 7), leave_in("leave_in",
                8), leave_out("leave_out", 9);

        /**
         * Package-private and not final, so code in the same package can change it for every user
         * of the constant.
         */
        String code;
        /**
         * Follows declaration order, 0 for clock_in through 9 for leave_out.
         */
        int index;

        private clock_type(String code, int index) {
            this.code = code;
            this.index = index;
        }

        /**
         * True for the four break and leave kinds, which mark segments inside a work day rather
         * than its edges.
         */
        public boolean isSegmentType() {
            return this == break_in || this == break_out || this == leave_in
                    || this == leave_out;
        }

        /**
         * Regular attendance covers clock_in, clock_out and every segment kind; the four overtime
         * kinds are the only ones left out.
         */
        public boolean isNormalAttendanceType() {
            return this == clock_in || this == clock_out || isSegmentType();
        }

        /**
         * True for the five _in kinds, each of which opens a span; each has an _out partner for
         * which this returns false.
         */
        public boolean isStartType() {
            return this == clock_in || this == overtime_in
                    || this == overtime_in_extended || this == break_in
                    || this == leave_in;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Rule attribute ids as they appear in punch rule details, matched case-insensitively by
     * getRule_attr_id; normalizeRuleValue uses the matched constant to choose a default for a
     * missing value.
     */
    public enum emRule_attr_id {
        checkin_loc("checkin_loc", 0), checkoff_loc("checkoff_loc", 1), checkin_photo(
                "checkin_photo", 2), checkin_remark("checkin_remark", 3), checkoff_photo(
                "checkoff_photo", 4), checkoff_remark("checkoff_remark", 5), checkoff_free(
                "checkoff_free", 6), flexable("flexable", 7), 
        
        ot_comp("ot_comp", 8), applylater("applylater", 9), applylater_check(
                "applylater_check", 10), ot_weekday("ot_weekday", 11), ot_holiday(
                "ot_holiday", 12), preapply_check("preapply_check", 13),

        applylater_checkin_alert("applylater_checkin_alert", 14), applylater_checkoff_alert(
                "applylater_checkoff_alert", 15),
        
        unit("unit", 16),
        checkin_early("checkin_early", 17),
        checkin_late("checkin_late", 18),
        checkoff_early("checkoff_early", 19),
        checkoff_late("checkoff_late", 20),
        cust_loc_check("cust_loc_check",21),
        equ_loc_check("equ_loc_check",22),
        checkoff_without_checkin("checkoff_without_checkin", 23),
        checkin_early_allow("checkin_early_allow", 24),
        checkoff_late_allow("checkoff_late_allow", 25),
        /**
         * Its index is 38 even though it sits between the entries numbered 25 and 26, so the
         * indices do not follow position in the list.
         */
        check_early_late_with_schedule("check_early_late_with_schedule", 38),
        break_loc("break_loc", 26),
        leave_loc("leave_loc", 27),
        break_photo("break_photo", 28),
        leave_photo("leave_photo", 29),
        break_remark("break_remark", 30),
        leave_remark("leave_remark", 31),
        break_punch_enable("break_punch_enable", 32),
        leave_punch_enable("leave_punch_enable", 33),
        break_start_early_min("break_start_early_min", 34),
        break_end_late_min("break_end_late_min", 35),
        leave_start_early_min("leave_start_early_min", 36),
        leave_end_late_min("leave_end_late_min", 37),

        /**
         * Fallback that getRule_attr_id returns for an id matching no other constant, including
         * null; normalizeRuleValue gives it an empty default.
         */
        none("none", 999);

        String sRuleAttrId;
        int iIndex;

        private emRule_attr_id(String RuleAttrId, int Index) {
            this.sRuleAttrId = RuleAttrId;
            this.iIndex = Index;
        }

        public int getIndex() {
            return iIndex;
        }

        public String getRuleAttrId() {
            return sRuleAttrId;
        }

        /**
         * Changes the field on the shared enum constant, so every later caller of getIndex sees
         * the new number.
         */
        public void setIndex(int index) {
            this.iIndex = index;
        }

        /**
         * Changing the id changes what getRule_attr_id matches, so normalizeRuleValue would no
         * longer apply this constant's default to the old id.
         */
        public void setRuleAttrId(String ruleAttrId) {
            this.sRuleAttrId = ruleAttrId;
        }

        /**
         * Linear scan over values() in declaration order that returns the first case-insensitive
         * match; equalsIgnoreCase(null) is false, so a null id yields none. Example:
         * "CHECKIN_LATE" returns checkin_late.
         */
        public static emRule_attr_id getRule_attr_id(String RuleAttrId) {
            emRule_attr_id roReturn = emRule_attr_id.none;

            for (emRule_attr_id emRuleAttrId : emRule_attr_id.values()) {
                if (emRuleAttrId.getRuleAttrId().equalsIgnoreCase(RuleAttrId)) {

                    roReturn = emRuleAttrId;
                    break;
                }
            }

            return roReturn;
        }

    }

    /**
     * Accepts anything Double.parseDouble accepts, which includes surrounding whitespace,
     * exponents such as "1e3" and the words "NaN" and "Infinity". A null argument raises
     * NullPointerException from parseDouble, which is not caught here.
     */
    public static boolean isNumeric(String str) {
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Integer.parseInt rejects null, decimals such as "1.5" and values outside the int range with
     * NumberFormatException, so each of those gives false; a leading "+" or "-" is accepted.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    /**
     * Minutes from B to A, that is A minus B, with both strings in "yyyy-MM-dd HH:mm" form.
     */
    public static int diffMinutes(String A, String B) {

        String pattern = "yyyy-MM-dd HH:mm";
        return diffMinutesWithFormat(A, B, pattern);
    }

    /**
     * Returns A minus B in whole minutes, or 0 when either string parses to null. Example: A at
     * 09:30 and B at 08:45 on the same day give 45, and swapping them gives -45.
     */
    public static int diffMinutesWithFormat(String A, String B, String pattern) {
        // 轉換成Date型態
        Date start = DateTimeUtility.parseDate(A, pattern);
        Date end = DateTimeUtility.parseDate(B, pattern);

        int iReturn = 0;
        if (start != null && end != null) {
            // The millisecond difference is cut to seconds and then to minutes by integer
            // division, which truncates toward zero.
            iReturn = (int) ((start.getTime() - end.getTime()) / 1000) / 60;
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                "CountMinutes_AMinusB." + "分鐘數(min): " + iReturn);

        return iReturn;
    }

    /**
     * Checks whether the current time lies outside the schedule for the given clock type
     * (after the work-off time when clocking in, before the work-in time when clocking out).
     */
    public static boolean isClockInOutOverTime2(ItemAtdGroupCurrentScheduleNew currentSchedule, clock_type clock_type) {
        // Stays false for a null schedule and for any clock type outside the two groups below,
        // such as break, leave or overtime_in_extended.
        boolean bReturn = false;
        if (currentSchedule != null) {
            // 取得相關時間
            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "isClockInOutOverTime() currentSchedule.getWorkin_time(): " + currentSchedule.getWorkin_time());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "isClockInOutOverTime() currentSchedule.getWorkoff_time(): " + currentSchedule.getWorkoff_time());

            String pattern = "yyyy-MM-dd HH:mm";
            // The branch taken copies the parsed time through getTime(), so the time it needs has
            // to be present and in this format.
            Date tempWorkinDateTime = DateTimeUtility.parseDate(currentSchedule.getWorkin_time(), pattern);
            Date tempWorkoffDateTime = DateTimeUtility.parseDate(currentSchedule.getWorkoff_time(), pattern);
            // Unlike getClockAbnormalStatus2, the current time is not rounded to the minute before
            // the comparison.
            Date tempCurrentTime = DateTimeUtility.getNow();

            // clock_type here is the parameter, which hides the enum's name; clock_type.clock_in
            // still resolves to the static constant, so these are plain constant comparisons.
            if (clock_type == clock_type.clock_in || clock_type == clock_type.overtime_in) {
                Date countWorkoffDateTime = new Date(tempWorkoffDateTime.getTime());
                if (tempCurrentTime.after(countWorkoffDateTime)) {
                    bReturn = true;
                }
            } else if (clock_type == clock_type.clock_out || clock_type == clock_type.overtime_out || clock_type == clock_type.overtime_out_extended) {
                Date countWorkinDateTime = new Date(tempWorkinDateTime.getTime());
                if (tempCurrentTime.before(countWorkinDateTime)) {
                    bReturn = true;
                }
            }
        }
        return bReturn;
    }

    /**
     * 檢查是否有異常狀態(遲到，早退，早到，晚退)
     *
     * @return the abnormal status item
     */
    public static ItemAtdAbnormalNew getClockAbnormalStatus2(ItemAtdGroupCurrentScheduleNew ToDaySchedule,
                                                             List punchRuleList, clock_type clock_type, String specifyTime,
                                                             List allSchedules, List allClockDetails, String startUserClock,
                                                             String endUserClock) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getClockAbnormalStatus()");

        // Form server Data
        Map itemAttendanceGroupPunchRuleDetailMap = getPunchRuleMap2(
                ToDaySchedule.getRule_sn(), punchRuleList, ToDaySchedule.getWorking_date(), false);

        // Each tolerance falls back to "-1" through normalizeRuleValue when the rule lacks it, and
        // -1 switches that check off below. Integer.parseInt throws NumberFormatException for a
        // stored value that is not an integer, so these map values must be plain integers.
        int checkin_early = Integer
                .parseInt(normalizeRuleValue(
                        CheckClockUtil.emRule_attr_id.checkin_early.getRuleAttrId(),
                        (String) itemAttendanceGroupPunchRuleDetailMap
                                .get(CheckClockUtil.emRule_attr_id.checkin_early.getRuleAttrId())));
        int checkin_late = Integer
                .parseInt(normalizeRuleValue(
                        CheckClockUtil.emRule_attr_id.checkin_late.getRuleAttrId(),
                        (String) itemAttendanceGroupPunchRuleDetailMap.get(CheckClockUtil.emRule_attr_id.checkin_late.getRuleAttrId())));
        int checkoff_early = Integer
                .parseInt(normalizeRuleValue(
                        CheckClockUtil.emRule_attr_id.checkoff_early.getRuleAttrId(),
                        (String) itemAttendanceGroupPunchRuleDetailMap.get(CheckClockUtil.emRule_attr_id.checkoff_early.getRuleAttrId())));
        int checkoff_late = Integer
                .parseInt(normalizeRuleValue(
                        CheckClockUtil.emRule_attr_id.checkoff_late.getRuleAttrId(),
                        (String) itemAttendanceGroupPunchRuleDetailMap.get(CheckClockUtil.emRule_attr_id.checkoff_late.getRuleAttrId())));

        // Fresh result object whose code and value stay unset unless a check below assigns them;
        // its status starts as none.
        ItemAtdAbnormalNew itemAbnormal = new ItemAtdAbnormalNew();

        // 取得相關時間
        Date tempWorkinDateTime = DateTimeUtility.parseDate(ToDaySchedule.getWorkin_time(), "yyyy-MM-dd HH:mm");
        // Either time may be null; the class_type "1" test below uses only the one matching the
        // clock type and skips the checks when that one is null.
        Date tempWorkoffDateTime = DateTimeUtility.parseDate(ToDaySchedule.getWorkoff_time(), "yyyy-MM-dd HH:mm");

        Date addTime;
        // With no specified time, the current time is formatted and parsed back, which drops
        // seconds so the comparisons below use the same whole-minute grid as the schedule times.
        if (specifyTime == null) {
            String sAddTime = DateTimeUtility.formatDateTime(
                    DateTimeUtility.getNow(), "yyyy-MM-dd HH:mm");
            addTime = DateTimeUtility.parseDate(sAddTime,
                    "yyyy-MM-dd HH:mm");
        } else {
            addTime = DateTimeUtility.parseDate(specifyTime, "yyyy-MM-dd HH:mm");
        }

        //default no abnormal status
        itemAbnormal.setApp_flag_now_attend_status(atd_add_page.NowAttendStatus.none.name());
        // Only class_type "1" schedules get the fixed work-in and work-off checks; other types go
        // straight to the schedule-chain rule with status none.
        if (ToDaySchedule.getClass_type().equals("1")) {
            if ((clock_type == clock_type.clock_in
                            && tempWorkinDateTime != null)
                    || (clock_type == clock_type.clock_out
                            && tempWorkoffDateTime != null)) {
                // A clock-in has two possible outcomes: too early, when the punch is before
                // work-in minus checkin_early, and late, when it is after work-in itself.
                if (clock_type == clock_type.clock_in) {
                    // 手機時間早到個幾分才算(可彈性設定)
                    Date countWorkinDateTime = new Date(tempWorkinDateTime.getTime() - (long) (checkin_early) * 60 * 1000);
                    // 手機時間晚到個幾分才算(可彈性設定)
                    Date countWorkoffDateTime = new Date(tempWorkinDateTime.getTime());
                    // Example: work-in 09:00 with checkin_early 30 gives a boundary of 08:30, so a
                    // punch at 08:20 enters this branch and one at 08:40 does not.
                    if (checkin_early != -1) {
                        if (addTime.before(countWorkinDateTime)) {
                            itemAbnormal
                                    .setApp_flag_now_attend_status(atd_add_page.NowAttendStatus.overEarlyTimeErr
                                            .name());

                            // The status must be overEarlyTimeErr before this call, because
                            // setOverEarlyTimeError reads it back to choose its early branch and
                            // the T3 code; it resets the status to none if the counted minutes do
                            // not exceed the tolerance.
                            setOverEarlyTimeError(ToDaySchedule, itemAbnormal,
                                    checkin_early, addTime);
                            // A missing checkin_early_allow defaults to "N", so unless the rule
                            // says "Y" the user is shown the earliest allowed time as HH:mm, 08:30
                            // in the example above.
                            if(!normalizeRuleValue(CheckClockUtil.emRule_attr_id.checkin_early_allow.getRuleAttrId(),
                                (String) itemAttendanceGroupPunchRuleDetailMap.get(CheckClockUtil.emRule_attr_id.checkin_early_allow.getRuleAttrId())).equalsIgnoreCase("Y")){
                                //意謂不允許提早上班，需作提示
                                itemAbnormal.setApp_flag_remind_clock_time(DateTimeUtility.formatDateTime(countWorkinDateTime,"HH:mm"));
                            }
                        }
                    }
                    // Lateness is measured from work-in itself; checkin_late is subtracted from
                    // the counted minutes afterwards instead of moving this boundary.
                    if (checkin_late != -1) {
                        if (addTime.after(countWorkoffDateTime)) {

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "T1 "
                                    + "getClockAbnormalStatus().getApp_flag_lst_merge_emp_rest: "
                                    + DateObject.convListToString(ToDaySchedule.getApp_flag_lst_merge_emp_rest()));

                            // Span from work-in to the punch, trimmed below against the schedule's
                            // merged rest list.
                            DateObject workingTime = new DateObject(countWorkoffDateTime, addTime,
                                    DateObject.type.schedule);

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "T1 "
                                    + "getClockAbnormalStatus().workingTime: " + DateObject.convItemToString(workingTime));

                            List<DateObject> mappDateObjects = AtdCurrentScheduleAdjuster.excludeOutside(workingTime,
                                    ToDaySchedule.getApp_flag_lst_merge_emp_rest());

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "T1 "
                                    + "getClockAbnormalStatus().mappDateObjects: " + DateObject.convListToString(mappDateObjects));

                            // Each DateObject returned here is added to the late minutes, so the
                            // total depends on how findGaps splits the span around the rest
                            // periods.
                            List<DateObject> diffDateObjects = AtdCurrentScheduleAdjuster.findGaps(workingTime, mappDateObjects);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,"T1 "
                                    + "getClockAbnormalStatus().diffDateObjects: " + DateObject.convListToString(diffDateObjects));

                            // Sums each gap as hours plus minutes. Example: a 90-minute gap gives
                            // diffHours 1 and diffMinutes 30, adding 90.
                            long LateMin = 0;
                            for (DateObject tmp : diffDateObjects) {
                                long diff = tmp.getEndDate().getTime() - tmp.getStartDate().getTime();
                                // The modulo by one day keeps only the part of each gap under 24
                                // hours, and integer division drops leftover seconds.
                                long diffHours = diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);// 小時
                                long diffMinutes = diff % (60 * 60 * 1000) / (60 * 1000);// 分鐘
                                LateMin += diffHours * 60;
                                LateMin += diffMinutes;
                            }
                            // The tolerance is subtracted once from the total. Example: a single
                            // 09:00 to 09:20 gap with checkin_late 5 leaves 15, reported as 15
                            // minutes late.
                            LateMin -= checkin_late;

                            // The T1 code is assigned even when the total stays within tolerance;
                            // only the value and the onTimeErr status depend on the test below.
                            itemAbnormal.setCode("T1");

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                                    "T1 " + "getClockAbnormalStatus()."
                                            + "sumMin(late minutes): " + "遲到 " + LateMin + " 分鐘");

                            // Zero or negative totals leave the value unset and the status as it
                            // was.
                            if ((int) LateMin > 0) {
                                itemAbnormal.setValue("" + LateMin);
                                itemAbnormal.setApp_flag_now_attend_status(atd_add_page.NowAttendStatus.onTimeErr.name());
                            }

                        }
                    }
                } else if (clock_type == clock_type.clock_out) {
                    // 手機時間晚到個幾分才算(可彈性設定)
                    Date countWorkinDateTime = new Date(tempWorkoffDateTime.getTime());
                    // countWorkinDateTime is the work-off time itself (the early-leave edge) and
                    // countWorkoffDateTime is work-off plus checkoff_late (the late-leave edge).
                    // Example: work-off 18:00 with checkoff_late 30 gives edges 18:00 and 18:30.
                    Date countWorkoffDateTime = new Date(tempWorkoffDateTime.getTime()
                            + (long) (checkoff_late) * 60 * 1000);
                    // Any punch before work-off enters this branch; the checkoff_early tolerance
                    // is applied inside setOverLateTimeError, not to the boundary.
                    if (checkoff_early != -1) {
                        if (addTime.before(countWorkinDateTime)) {

                            itemAbnormal
                                    .setApp_flag_now_attend_status(atd_add_page.NowAttendStatus.offTimeErr
                                            .name());

                            // With status offTimeErr set just above, setOverLateTimeError takes
                            // its early-leave branch, measuring from the punch to work-off and
                            // assigning T2 if the minutes exceed checkoff_early.
                            setOverLateTimeError(ToDaySchedule, itemAbnormal,
                                    checkoff_early, addTime);

                        }
                    }
                    // Example: with edges 18:00 and 18:30, a punch at 18:45 enters here and one at
                    // 18:20 triggers neither check.
                    if (checkoff_late != -1) {
                        if (addTime.after(countWorkoffDateTime)) {

                            itemAbnormal
                                    .setApp_flag_now_attend_status(atd_add_page.NowAttendStatus.overLateTimeErr
                                            .name());

                            // setOverLateTimeError reads the overLateTimeErr status set just above
                            // to take its late-leave branch and assign code T4.
                            setOverLateTimeError(ToDaySchedule, itemAbnormal,
                                    checkoff_late, addTime);

                            // checkoff_late_allow defaults to "N", so unless it is "Y" the user is
                            // reminded of the latest allowed time, 18:30 in the example above.
                            if(!normalizeRuleValue(CheckClockUtil.emRule_attr_id.checkoff_late_allow.getRuleAttrId(),
                                    (String) itemAttendanceGroupPunchRuleDetailMap.get(CheckClockUtil.emRule_attr_id.checkoff_late_allow.getRuleAttrId())).equalsIgnoreCase("Y")){
                                //意謂不允許晚退下班，需作提示
                                itemAbnormal.setApp_flag_remind_clock_time(DateTimeUtility.formatDateTime(countWorkoffDateTime,"HH:mm"));
                            }
                        }
                    }
                }
            }
        }
        // Runs for every schedule type and clock type, passing the tolerances as parsed ints so
        // the chain rule shares the -1 meaning; it can replace or clear a T3 or T4 result from the
        // checks above.
        return applyScheduleEarlyLateRule(itemAbnormal, itemAttendanceGroupPunchRuleDetailMap,
                ToDaySchedule, clock_type, addTime, allSchedules, allClockDetails, startUserClock, endUserClock,
                checkin_early, checkoff_late);
    }

    /**
     * Re-judges an early clock-in or late clock-out against a chain of class_type "2" schedules
     * instead of the single schedule. It keeps the given result, overwrites it with T3 or T4, or
     * clears an earlier T3/T4 that the chain allows; T1 and T2 results are replaced only when the
     * chain finds a T3 or T4 case.
     */
    private static ItemAtdAbnormalNew applyScheduleEarlyLateRule(ItemAtdAbnormalNew itemAbnormal,
                                                                 Map punchRuleMap, ItemAtdGroupCurrentScheduleNew currentSchedule, clock_type clock_type,
                                                                 Date addTime, List scheduleList, List punchRuleList,
                                                                 String startUserClock, String endUserClock,
                                                                 int cfgCheckinEarly, int cfgCheckoffLate) {
        // check_early_late_with_schedule defaults to "Y" when the rule omits it, so the chain rule
        // runs unless the rule turns it off or no schedules are given.
        if (!"Y".equalsIgnoreCase(normalizeRuleValue("check_early_late_with_schedule",
                (String) punchRuleMap.get("check_early_late_with_schedule")))
                || scheduleList == null || scheduleList.isEmpty()) {
            return itemAbnormal;
        }

        // A checkin_early of -1 disables this early check as well, matching the fixed check.
        if (clock_type == CheckClockUtil.clock_type.clock_in && cfgCheckinEarly != -1) {
            // startUserClock is the reference punch the chain search starts from; if it parses to
            // null, resolveBoundaryTime returns null and the result is kept as is.
            Date lastClockTime = DateTimeUtility.parseDate(startUserClock, "yyyy-MM-dd HH:mm");
            // Walks back to the earliest start of the chained schedules covering that clock time;
            // when no schedule covers it, the clock time itself comes back.
            Date nearestStart = resolveBoundaryTime(lastClockTime, scheduleList, true, 0);
            if (nearestStart == null) {
                return itemAbnormal;
            }

            // Example: a chain starting at 08:00 with checkin_early 30 allows punches from 07:30,
            // so a punch at 07:10 is 20 minutes early.
            Date allowedClockTime = new Date(nearestStart.getTime() - cfgCheckinEarly * 60 * 1000L);
            if (addTime.before(allowedClockTime)) {
                // The value is the minutes before the allowed time, not before the shift start: 20
                // in the example above, not 50.
                setAbnormal(itemAbnormal, "T3",
                        atd_add_page.NowAttendStatus.overEarlyTimeErr.name(),
                        allowedClockTime.getTime() - addTime.getTime());
                // This must come after setAbnormal, which clears the remind time.
                if(!normalizeRuleValue("checkin_early_allow",
                        (String) punchRuleMap.get("checkin_early_allow")).equalsIgnoreCase("Y")){
                    // 意謂不允許提早上班，需作提示
                    itemAbnormal.setApp_flag_remind_clock_time(DateTimeUtility.formatDateTime(allowedClockTime, "HH:mm"));
                }
                return itemAbnormal;
            }

            // A T3 from the fixed check is dropped when the chain allows the punch; other codes
            // remain.
            if ("T3".equals(itemAbnormal.getCode())) {
                resetAbnormal(itemAbnormal);
            }
            return itemAbnormal;
        }

        // Mirrors the clock-in case for a late clock-out and is disabled by a checkoff_late of -1.
        if (clock_type == CheckClockUtil.clock_type.clock_out && cfgCheckoffLate != -1) {
            Date lastClockTime = DateTimeUtility.parseDate(endUserClock, "yyyy-MM-dd HH:mm");
            // The minutes from the second part of ot_weekday widen the forward search, so a
            // schedule starting within that many minutes after the clock still joins the chain.
            int overtimeWeekdayMinutes = getOvertimeWeekdayMinutes(currentSchedule, punchRuleList);
            Date nearestEnd = resolveBoundaryTime(lastClockTime, scheduleList, false, overtimeWeekdayMinutes);
            if (nearestEnd == null) {
                return itemAbnormal;
            }

            // Example: a chain ending at 17:00 with checkoff_late 30 allows punches until 17:30,
            // so a punch at 17:50 gives T4 with value 20.
            Date allowedClockTime = new Date(nearestEnd.getTime() + cfgCheckoffLate * 60 * 1000L);
            if (addTime.after(allowedClockTime)) {
                setAbnormal(itemAbnormal, "T4",
                        atd_add_page.NowAttendStatus.overLateTimeErr.name(),
                        addTime.getTime() - allowedClockTime.getTime());
                if(!normalizeRuleValue("checkoff_late_allow",
                        (String) punchRuleMap.get("checkoff_late_allow")).equalsIgnoreCase("Y")){
                    //意謂不允許晚退下班，需作提示
                    itemAbnormal.setApp_flag_remind_clock_time(DateTimeUtility.formatDateTime(allowedClockTime,"HH:mm"));
                }
                return itemAbnormal;
            }

            // A T4 from the fixed check is dropped when the chain allows the punch.
            if ("T4".equals(itemAbnormal.getCode())) {
                resetAbnormal(itemAbnormal);
            }
            return itemAbnormal;
        }

        // Any other clock type returns the result unchanged.
        return itemAbnormal;
    }

    /**
     * The value is the millisecond span in whole minutes, truncated, so 150000 ms gives "2". The
     * remind time is cleared, so each caller decides whether to set it again.
     */
    private static void setAbnormal(ItemAtdAbnormalNew itemAbnormal, String code, String statusName, long value) {
        itemAbnormal.setCode(code);
        itemAbnormal.setValue(String.valueOf(value / 60 / 1000));
        itemAbnormal.setApp_flag_now_attend_status(statusName);
        itemAbnormal.setApp_flag_remind_clock_time(null);
    }

    /**
     * Puts the result back in its no-abnormal state: empty code and value, no remind time and
     * status none.
     */
    private static void resetAbnormal(ItemAtdAbnormalNew itemAbnormal) {
        itemAbnormal.setCode("");
        itemAbnormal.setValue("");
        itemAbnormal.setApp_flag_remind_clock_time(null);
        itemAbnormal.setApp_flag_now_attend_status(atd_add_page.NowAttendStatus.none.name());
    }

    /**
     * Follows chains of class_type "2" schedules from lastClockTime: backward to the earliest
     * work-in when findNearestStart is true, forward to the latest work-off otherwise. Returns
     * null only for a null lastClockTime; when no schedule links up, lastClockTime itself is
     * returned.
     */
    private static Date resolveBoundaryTime(Date lastClockTime, List scheduleList, boolean findNearestStart,
                                            int overtimeWeekdayMinutes) {
        if (lastClockTime == null) {
            return null;
        }

        Date boundaryTime = lastClockTime;
        Date searchAnchor;
        // For starts the search anchor is the clock time; for ends it is pushed forward by the
        // overtime minutes, while boundaryTime stays at the clock time.
        if (findNearestStart) {
            searchAnchor = lastClockTime;
        } else {
            searchAnchor = new Date(lastClockTime.getTime() + (long) overtimeWeekdayMinutes * 60 * 1000L);
        }

        boolean updated;
        // Repeats full passes until one makes no change, so a schedule that only links up after a
        // later entry in the list has moved the boundary is still reached. Each update moves the
        // start strictly earlier or the end strictly later, to another schedule's time, so the
        // loop ends.
        do {
            updated = false;
            for (Object value : scheduleList) {
                ItemAtdGroupCurrentScheduleNew schedule = (ItemAtdGroupCurrentScheduleNew) value;
                // Skips null entries and any schedule whose class_type is not "2".
                if (schedule == null || !"2".equals(schedule.getClass_type())) {
                    continue;
                }

                Date workinTime = DateTimeUtility.parseDate(schedule.getWorkin_time(), "yyyy-MM-dd HH:mm");
                // The work-off time may be derived by resolveWorkoffBoundary when the schedule has
                // none.
                Date workoffTime = resolveWorkoffBoundary(schedule, scheduleList);
                if (workinTime == null || workoffTime == null) {
                    continue;
                }

                if (findNearestStart) {
                    // A schedule links backward when it starts before the anchor and has not ended
                    // before it. Example: clock at 13:00 with schedules 08:00–12:00 and
                    // 12:00–17:00: the second moves the start to 12:00, then the first, ending
                    // exactly at 12:00, moves it to 08:00.
                    if (workinTime.before(searchAnchor) && !workoffTime.before(searchAnchor)) {
                        boundaryTime = workinTime;
                        searchAnchor = boundaryTime;
                        updated = true;
                    }
                } else {
                    // A schedule links forward when it starts no later than the anchor and ends
                    // after the current boundary. Example: clock at 12:00 with no overtime and
                    // schedules 08:00–12:00 and 12:00–17:00: only the second qualifies, giving
                    // 17:00.
                    if (!workinTime.after(searchAnchor) && workoffTime.after(boundaryTime)) {
                        boundaryTime = workoffTime;
                        searchAnchor = boundaryTime;
                        updated = true;
                    }
                }
            }
        } while (updated);

        return boundaryTime;
    }

    /**
     * Reads minutes from ot_weekday, taken from whichever rule is newest for the schedule's
     * working date regardless of rule_sn. Example: "1|30" gives 30, while a missing or pipe-less
     * value normalizes to "0|0" and gives 0.
     */
    private static int getOvertimeWeekdayMinutes(ItemAtdGroupCurrentScheduleNew currentSchedule, List punchRuleList) {
        Map overtimeRuleMap = getPunchRuleMap2(null, punchRuleList, currentSchedule.getWorking_date(), true);
        String overtimeWeekday = normalizeRuleValue("ot_weekday",
                (String) overtimeRuleMap.get("ot_weekday"));
        // Only the second part is used; a value with a single part returns 0.
        String[] parts = overtimeWeekday.split("\\|", -1);
        if (parts.length > 1 && isInteger(parts[1])) {
            return Integer.parseInt(parts[1]);
        }
        return 0;
    }

    /**
     * Work-off time for the chain search. A parsed workoff_time wins; otherwise only a schedule
     * whose class_sn is -3 gets a derived end: its checkoff_time, else the next other schedule's
     * work-in within 24 hours of its own, else exactly 24 hours after its work-in.
     */
    private static Date resolveWorkoffBoundary(ItemAtdGroupCurrentScheduleNew schedule, List scheduleList) {
        Date workoffTime = DateTimeUtility.parseDate(schedule.getWorkoff_time(), "yyyy-MM-dd HH:mm");
        if (workoffTime != null) {
            return workoffTime;
        }

        // workoffTime is null here, so the caller skips any schedule that lacks a parsable
        // work-off and whose class_sn is not -3.
        if (schedule.getClass_sn() != -3) {
            return workoffTime;
        }

        Date explicitOffTime = DateTimeUtility.parseDate(schedule.getCheckoff_time(), "yyyy-MM-dd HH:mm");
        if (explicitOffTime != null) {
            return explicitOffTime;
        }

        Date workinTime = DateTimeUtility.parseDate(schedule.getWorkin_time(), "yyyy-MM-dd HH:mm");
        if (workinTime == null) {
            return null;
        }

        // Example: a work-in at 22:00 and another schedule starting at 06:00 the next morning give
        // 06:00; with no other schedule inside the window, the end is 22:00 the next day.
        Date nextDayBoundary = new Date(workinTime.getTime() + 24L * 60 * 60 * 1000);
        Date nextDayWorkinTime = null;
        for (Object value : scheduleList) {
            ItemAtdGroupCurrentScheduleNew otherSchedule = (ItemAtdGroupCurrentScheduleNew) value;
            if (otherSchedule == null || otherSchedule == schedule) {
                continue;
            }

            Date otherWorkinTime = DateTimeUtility.parseDate(otherSchedule.getWorkin_time(), "yyyy-MM-dd HH:mm");
            if (otherWorkinTime == null) {
                continue;
            }

            // Picks the earliest other work-in that is strictly after this one and at most 24
            // hours later; schedules of any class_type count here, and only this same object is
            // skipped.
            if (otherWorkinTime.after(workinTime) && !otherWorkinTime.after(nextDayBoundary)
                    && (nextDayWorkinTime == null || otherWorkinTime.before(nextDayWorkinTime))) {
                nextDayWorkinTime = otherWorkinTime;
            }
        }

        return nextDayWorkinTime != null ? nextDayWorkinTime : nextDayBoundary;
    }

    /**
     * Counts the minutes of an early or late clock-in beyond AllowMin and writes them onto
     * itemAbnormal, which is also the returned object. The status already on itemAbnormal chooses
     * the branch: overEarlyTimeErr counts as early with code T3, and any other status counts as
     * late with code T1.
     */
    private static ItemAtdAbnormalNew setOverEarlyTimeError(
        ItemAtdGroupCurrentScheduleNew todatSchedule, ItemAtdAbnormalNew itemAbnormal
        , int AllowMin, Date currentTime) {

        ItemAtdAbnormalNew roReturn = itemAbnormal;

        // NowAttendStatusData.valueOf needs a constant named exactly like the current status, so
        // the caller must set a status with such a counterpart first; an unknown name throws
        // IllegalArgumentException.
        atd_add_page.NowAttendStatusData status =
            atd_add_page.NowAttendStatusData.valueOf(roReturn.getApp_flag_now_attend_status());
        String sWorkinTime = todatSchedule.getWorkin_time();

        Date tempWorkinDateTime = DateTimeUtility.parseDate(sWorkinTime,
                "yyyy-MM-dd HH:mm");
        Date countWorkoffDateTime = tempWorkinDateTime;
        countWorkoffDateTime
                = new Date(countWorkoffDateTime.getTime());
        // Span from work-in to the punch; for an early punch the punch precedes work-in, so the
        // start lies after the end.
        DateObject workingTime =
                new DateObject(countWorkoffDateTime, currentTime, DateObject.type.schedule);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getClockAbnormalStatus()."
            + "getApp_flag_lst_merge_emp_rest: "
            + DateObject.convListToString(todatSchedule.getApp_flag_lst_merge_emp_rest()));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getClockAbnormalStatus()."
            + "workingTime: " + DateObject.convItemToString(workingTime));
        List<DateObject> mappDateObjects = AtdCurrentScheduleAdjuster
            .excludeOutside(workingTime, todatSchedule.getApp_flag_lst_merge_emp_rest());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getClockAbnormalStatus()."
            + "mappDateObjects: " + DateObject.convListToString(mappDateObjects));
        List<DateObject> diffDateObjects =
            AtdCurrentScheduleAdjuster.findGaps(workingTime, mappDateObjects);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getClockAbnormalStatus()."
            + "diffDateObjects: " + DateObject.convListToString(diffDateObjects));

        long LateMin = 0;
        for (DateObject tmp : diffDateObjects) {
            long iStart = 0;
            long iEnd = 0;

            // The two statuses measure each gap in opposite directions: start minus end for early,
            // end minus start otherwise.
            if (atd_add_page.NowAttendStatus.overEarlyTimeErr == status.getNowAttendStatus()) {
                iStart = tmp.getStartDate().getTime();
                iEnd = tmp.getEndDate().getTime();
            }
            else {
                iStart = tmp.getEndDate().getTime();
                iEnd = tmp.getStartDate().getTime();
            }

            long diff = iStart - iEnd;
            // Same per-gap arithmetic as the late clock-in check: the part under one day, split
            // into hours and minutes and summed.
            long diffHours = diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);// 小時
            long diffMinutes = diff % (60 * 60 * 1000) / (60 * 1000);// 分鐘
            LateMin += diffHours * 60;
            LateMin += diffMinutes;
        }
        // Example: 40 counted minutes with AllowMin 30 leave 10.
        LateMin -= AllowMin;

        // Only a positive remainder records a code and value; the status is written back from the
        // looked-up constant's name.
        if ((int) LateMin > 0) {
            if (atd_add_page.NowAttendStatus.overEarlyTimeErr == status.getNowAttendStatus()) {
                roReturn.setCode("T3");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "T3 " + "getClockAbnormalStatus()."
                        + "sumMin(late minutes): " + "早到 " + LateMin + " 分鐘");
            }
            else {
                roReturn.setCode("T1");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "T1 " + "getClockAbnormalStatus()."
                        + "sumMin(late minutes): " + "遲到 " + LateMin + " 分鐘");
            }
            roReturn.setValue("" + LateMin);
            roReturn.setApp_flag_now_attend_status(status.name());
        }
        else {
            if (atd_add_page.NowAttendStatus.overEarlyTimeErr == status.getNowAttendStatus()) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "T3 " + "getClockAbnormalStatus()."
                        + "sumMin(late minutes): " + "早到 " + LateMin + " 分鐘");
            }
            else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "T1 " + "getClockAbnormalStatus()."
                        + "sumMin(late minutes): " + "遲到 " + LateMin + " 分鐘");
            }
            // Within tolerance the status is cleared to none, but the code and value are left as
            // they were, and the caller may still set a remind time afterwards.
            roReturn.setApp_flag_now_attend_status(atd_add_page.NowAttendStatus.none.name());
        }

        return roReturn;
    }

    /**
     * Same search as findLeaveMinutesWithOption, without merging the leave list first.
     */
    private static int findLeaveMinutes(Date date, List appEmp_leave, DateObject.type type) {
        return findLeaveMinutesWithOption(date, appEmp_leave, type, false);
    }

    /**
     * Returns the length in minutes of the first leave whose app_flag_type equals type.name():
     * negative when date equals that leave's end, and 0 when no leave matches. Example: a leave
     * from 17:00 to 17:30 gives -30 for date 17:30 and 30 for any other date.
     */
    private static int findLeaveMinutesWithOption(Date date, List appEmp_leave,
            DateObject.type type, boolean isMerge) {

        int tempLeaveMin = 0;

        List<ItemAtdEmpLeaveNew> listLeave = null;

        // Merging goes through AtdCurrentScheduleAdjuster.mergeLeaves; without it the list is
        // copied, and the ArrayList copy constructor throws NullPointerException for a null list.
        if (isMerge) {
            listLeave = AtdCurrentScheduleAdjuster.mergeLeaves(appEmp_leave);
        } else {
            listLeave = new ArrayList<ItemAtdEmpLeaveNew>(appEmp_leave);
        }

        for (ItemAtdEmpLeaveNew leave : listLeave) {
            // Entries checked before a match need a non-null app_flag_type, since equals is called
            // on it.
            if (leave.getApp_flag_type().equals(type.name())) {
                // 找到正確類別的單據
                tempLeaveMin = AtdCurrentScheduleAdjuster
                        .minutesBetween(leave.getLeave_start(),
                                leave.getLeave_end(), "yyyy-MM-dd HH:mm");
                if (date != null && date.equals(DateTimeUtility.parseDate(
                        leave.getLeave_end(),"yyyy-MM-dd HH:mm"))) {
                    tempLeaveMin = -tempLeaveMin;
                }
                // Only the first match counts; later leaves of the same type are ignored.
                break;
            }
        }

        return tempLeaveMin;
    }

    /**
     * Counts the minutes of an early or late clock-out and writes them onto itemAbnormal, which is
     * also returned. overLateTimeErr on entry means a late leave with code T4, and any other
     * status means an early leave with code T2; both shift the work-off edge by flexible clock-off
     * leave and the total by flexible clock-in leave.
     */
    private static ItemAtdAbnormalNew setOverLateTimeError(
        ItemAtdGroupCurrentScheduleNew todatSchedule, ItemAtdAbnormalNew itemAbnormal
        , int AllowMin, Date currentTime) {
        ItemAtdAbnormalNew roReturn = itemAbnormal;

        // Same valueOf lookup as in setOverEarlyTimeError, so the caller must set the status
        // first.
        atd_add_page.NowAttendStatusData status =
            atd_add_page.NowAttendStatusData.valueOf(roReturn.getApp_flag_now_attend_status());

        String sWorkoffTime = todatSchedule.getWorkoff_time();

        Date tempWorkoffDateTime = DateTimeUtility.parseDate(sWorkoffTime,
                "yyyy-MM-dd HH:mm");

        // Work-off moves by the merged flexible clock-off leave. Example: work-off 18:00 and such
        // a leave from 18:00 to 18:30 move it to 18:30, while a leave ending exactly at 18:00
        // (17:30 to 18:00) gives -30 and moves it to 17:30.
        Date countWorkoffDateTime = tempWorkoffDateTime;
        //彈性打卡
        int iFlexible = findLeaveMinutesWithOption(countWorkoffDateTime,
                todatSchedule.getAppEmp_leave(), DateObject.type.flexable_clockoff, true);
        countWorkoffDateTime = new Date(countWorkoffDateTime.getTime() + (long) iFlexible * 60 * 1000);

        String sWorkinTime = todatSchedule.getWorkin_time();
        Date tempWorkinDateTime = DateTimeUtility.parseDate(sWorkinTime,
                "yyyy-MM-dd HH:mm");
        // Span from the punch to the adjusted work-off; for a late punch the start lies after the
        // end.
        DateObject workingTime = new DateObject(currentTime, countWorkoffDateTime,
                DateObject.type.schedule);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getClockAbnormalStatus()."
            + "getApp_flag_lst_merge_emp_rest: "
            + DateObject.convListToString(todatSchedule.getApp_flag_lst_merge_emp_rest()));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getClockAbnormalStatus()."
            + "workingTime: " + DateObject.convItemToString(workingTime));
        List<DateObject> mappDateObjects = AtdCurrentScheduleAdjuster
            .excludeOutside(workingTime, todatSchedule.getApp_flag_lst_merge_emp_rest());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getClockAbnormalStatus()."
            + "mappDateObjects: " + DateObject.convListToString(mappDateObjects));
        List<DateObject> diffDateObjects =
            AtdCurrentScheduleAdjuster.findGaps(workingTime, mappDateObjects);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getClockAbnormalStatus()."
            + "diffDateObjects: " + DateObject.convListToString(diffDateObjects));

        long LateMin = 0;

        for (DateObject tmp : diffDateObjects) {
            long iStart = tmp.getStartDate().getTime();
            long iEnd = tmp.getEndDate().getTime();

            // overLateTimeErr measures each gap as start minus end, and any other status as end
            // minus start.
            if (atd_add_page.NowAttendStatus.overLateTimeErr == status.getNowAttendStatus()) {
                iStart = tmp.getStartDate().getTime();
                iEnd = tmp.getEndDate().getTime();
            }
            else {
                iStart = tmp.getEndDate().getTime();
                iEnd = tmp.getStartDate().getTime();
            }

            long diff = iStart - iEnd;
            long diffHours = diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);// 小時
            long diffMinutes = diff % (60 * 60 * 1000) / (60 * 1000);// 分鐘
            LateMin += diffHours * 60;
            LateMin += diffMinutes;
        }

        // The tolerance is removed before the flexible clock-in offset is applied.
        LateMin -= AllowMin;

        // The flexible clock-in leave found for the work-in time is added for a late leave and
        // subtracted for an early one. Example: an early leave with 40 counted minutes, AllowMin
        // 10 and a 20-minute flexible clock-in leave not ending at work-in gives 40 − 10 − 20 =
        // 10.
        if (atd_add_page.NowAttendStatus.overLateTimeErr == status.getNowAttendStatus()) {
            long valueOffset = findLeaveMinutes(tempWorkinDateTime, todatSchedule.getAppEmp_leave(),
                    DateObject.type.flexable_clockin);
            LateMin += valueOffset;
        } else {
            long valueOffset = findLeaveMinutes(tempWorkinDateTime, todatSchedule.getAppEmp_leave(),
                    DateObject.type.flexable_clockin);
            LateMin -= valueOffset;
        }

        // A positive total sets the code, the value and status offTimeErr for both the late and
        // the early case.
        if ((int) LateMin > 0) {

            if (atd_add_page.NowAttendStatus.overLateTimeErr == status.getNowAttendStatus()) {
                roReturn.setCode("T4");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "T4 " + "getClockAbnormalStatus()."
                        + "sumMin(late minutes): " + "晚退 " + LateMin + " 分鐘");
            }
            else {
                roReturn.setCode("T2");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "T2 " + "getClockAbnormalStatus()."
                        + "sumMin(late minutes): " + "早退 " + LateMin + " 分鐘");
            }
            roReturn.setValue("" + LateMin);
            roReturn.setApp_flag_now_attend_status(atd_add_page.NowAttendStatus.offTimeErr.name());
        }
        else {
            if (atd_add_page.NowAttendStatus.overLateTimeErr == status.getNowAttendStatus()) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "T4 " + "getClockAbnormalStatus()."
                        + "sumMin(late minutes): " + "晚退 " + LateMin + " 分鐘");
            }
            else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "T2 " + "getClockAbnormalStatus()."
                        + "sumMin(late minutes): " + "早退 " + LateMin + " 分鐘");
            }

            // Within tolerance the status becomes none, while the code and value stay as they
            // were.
            roReturn.setApp_flag_now_attend_status(atd_add_page.NowAttendStatus.none.name());
        }

        return roReturn;
    }

    /**
     * Normalizes a punch rule value; an empty value gets the rule's default.
     */
    public static String normalizeRuleValue(String iRule, String sRuleValue) {
        // Returns sRuleValue unchanged unless it is null or empty, in which case the default
        // chosen below for the rule id is returned; the unit, ot_weekday and preapply_check cases
        // also rewrite non-empty values. Ids resolve case-insensitively through getRule_attr_id.
        String sReturn = "0";
        switch (emRule_attr_id.getRule_attr_id(iRule)) {
        case checkin_loc:
        case checkoff_loc:
        case checkin_photo:
        case checkin_remark:
        case checkoff_photo:
        case checkoff_remark:
        case checkoff_free:
        case flexable:
        case applylater_check:
        case ot_holiday:
        case applylater_checkin_alert:
        case applylater_checkoff_alert:
        case cust_loc_check:
        case equ_loc_check:
        case checkoff_without_checkin:
        case checkin_early_allow:
        case checkoff_late_allow:
        case break_loc:
        case leave_loc:
        case break_photo:
        case leave_photo:
        case break_remark:
        case leave_remark:
        case break_punch_enable:
        case leave_punch_enable:
            // Yes/no switches default to "N", off.
            sReturn = "N";
            break;
        case applylater:
        case check_early_late_with_schedule:
            // These two default to "Y", on.
            sReturn = "Y";
            break;
        // ot_comp keeps the initial default "0".
        case ot_comp:

            break;
        // The value is always rewritten to minutes, so it is never empty afterwards. Codes "1",
        // "2" and "3" map to 15, 30 and 60, "4:n" takes n rounded to the nearest whole minute, and
        // anything else gives 15.
        case unit: {
            sReturn = "15";
            int iUnit = Integer.parseInt(sReturn);
            if ("1".equals(sRuleValue)) {
                iUnit = 15;
            } else if ("2".equals(sRuleValue)) {
                iUnit = 30;
            } else if ("3".equals(sRuleValue)) {
                iUnit = 60;
            } else if (sRuleValue != null && sRuleValue.startsWith("4")) {
                // A value starting with "4" must contain a colon, since the part after the first
                // colon is read; a non-numeric part keeps 15.
                String sTmp[] = sRuleValue.split(":", -1);
                if (CheckClockUtil.isNumeric(sTmp[1])) {
                    iUnit = (int) Math.round(Double.parseDouble(sTmp[1]));
                    // "4:0", or a part that rounds to 0 such as "4:0.3", falls back to 15.
                    if (iUnit == 0) {
                        iUnit = Integer.parseInt(sReturn);
                    }
                }

            }
            // Example: "4:7.6" rounds to 8 and returns "8".
            sRuleValue = String.format(Locale.ENGLISH, "%d", iUnit);
            break;
        }
        // Expected as pipe-separated integers such as "1|30"; getOvertimeWeekdayMinutes reads the
        // second part.
        case ot_weekday:

            if (sRuleValue != null && sRuleValue.contains("|")) {
                // Every non-integer part becomes "0": "1|x" gives "1|0" and "|" gives "0|0",
                // because the -1 limit keeps empty parts.
                String sTmp[] = sRuleValue.split("\\|", -1);
                for (int iIndex = 0; iIndex < sTmp.length; iIndex++) {
                    if (!isInteger(sTmp[iIndex])) {
                        sTmp[iIndex] = "0";
                    }
                }
                StringBuilder sbBuilder = new StringBuilder();
                for (int iIndex = 0; iIndex < sTmp.length; iIndex++) {
                    sbBuilder.append(sTmp[iIndex]);
                    if (iIndex < sTmp.length - 1) {
                        sbBuilder.append("|");
                    }
                }
                if (!sbBuilder.toString().isEmpty()) {
                    sRuleValue = sbBuilder.toString();
                }
                sReturn = "0|0";
            } else {
                // Any value without a pipe, including a lone number such as "30", is replaced by
                // "0|0".
                sRuleValue = "0|0";
                sReturn = sRuleValue;
            }

            break;

        // A value passes only if it has a colon after its first character and exactly one colon
        // overall, such as "Y:2"; everything else, including null, becomes "N".
        case preapply_check:
            if (sRuleValue != null && sRuleValue.indexOf(":", 1) != -1
                    && sRuleValue.split(":", -1).length == 2) {
                // Values starting with "Y:3" are returned unchanged.
                if (sRuleValue.startsWith("Y:3")) {
                    sReturn = "N";
                } else {
                    sReturn = "Y:1|0|0";
                    // Other accepted values must have exactly three pipe-separated parts:
                    // "Y:2|5|5" stays, while "Y:2" becomes "Y:1|0|0".
                    if (!(sRuleValue.contains("|") && sRuleValue.split("\\|", -1).length == 3)) {
                        sRuleValue = "Y:1|0|0";
                    }
                }
            } else {
                sRuleValue = "N";
                sReturn = sRuleValue;
            }
            break;

        case checkin_early:
        case checkin_late:
        case checkoff_early:
        case checkoff_late:
            // -1 marks the tolerance as unset, which getClockAbnormalStatus2 and
            // applyScheduleEarlyLateRule treat as switching the check off.
            sReturn = "-1";
            break;
        case break_start_early_min:
        case break_end_late_min:
        case leave_start_early_min:
        case leave_end_late_min:
            // The break and leave tolerances share the same -1 default.
            sReturn = "-1";
            break;
        default:
            // Only none reaches here, which covers every unknown id, so such ids keep an empty
            // default: null or "" in gives "".
            sReturn = "";
            break;
        }

        // Example: ("checkin_late", null) returns "-1" and ("checkin_late", "10") returns "10".
        if (sRuleValue == null || sRuleValue.isEmpty()) {
            sRuleValue = sReturn;
        }

        return sRuleValue;
    }

    /**
     * Builds the rule detail map of the latest punch rule effective on the work date.
     *
     * @param RuleSN        rule serial number to match
     * @param punchRuleList punch rules to search
     * @param workDate      work date (yyyy-MM-dd); the current date when empty
     * @param isOverTime    : 加班換規則重抓
     * @return map of rule attribute id to rule attribute value
     */
    public static Map getPunchRuleMap2(String RuleSN,
                                       List<ItemAtdGroupPunchRule> punchRuleList,
                                       String workDate,
                                       boolean isOverTime) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
            "getPunchRuleMap() isOvertime: "
                + isOverTime + ", rule_sn: " + RuleSN);

        // Holds only a reason text for the log at the end; the map is the actual result.
        String tempReturn = "";

        // Raw map from rule_attr_id to rule_attr_value; it is returned empty, not null, when no
        // rule applies.
        Map itemAttendanceGroupPunchRuleDetailMap = new HashMap();

        if (punchRuleList != null && !punchRuleList.isEmpty()) {
            List<ItemAtdGroupPunchRule> tempList = new ArrayList<ItemAtdGroupPunchRule>();

            for (ItemAtdGroupPunchRule itemPunchRule : punchRuleList) {
                // With isOverTime true, every rule is considered and RuleSN is ignored; otherwise
                // only rules whose rule_sn equals RuleSN are considered.
                if ((RuleSN != null && RuleSN.equals(itemPunchRule.getRule_sn()))
                        || isOverTime) {

                    // The work date is parsed again for each rule; an empty or null date means
                    // now, so a rule effective today already counts.
                    Date tempDate = (workDate == null || workDate.isEmpty()) ?
                            DateTimeUtility.getNow() : DateTimeUtility.parseDate(workDate, "yyyy-MM-dd");
                    Date dataDate = DateTimeUtility.parseDate(itemPunchRule.getEffect_dttm(), "yyyy-MM-dd");

                    if (dataDate != null) {

                        // A rule qualifies when its effect date is on or before the work date;
                        // rules whose effect date parses to null are skipped.
                        if (tempDate.getTime() >= dataDate.getTime()) {
                            tempList.add(itemPunchRule);
                        }
                    }

                }
            }

            // Sorted ascending by effect_dttm, so the last entry is the newest rule already in
            // effect.
            Collections.sort(tempList, new Comparator() {

                @Override
                public int compare(Object o1o, Object o2o) {
                    ItemAtdGroupPunchRule o1 = (ItemAtdGroupPunchRule) o1o;
                    ItemAtdGroupPunchRule o2 = (ItemAtdGroupPunchRule) o2o;

                    // Null dates sort first, which keeps the comparator consistent for every pair.
                    if (o1.getEffect_dttm() == null) {
                        return o2.getEffect_dttm() == null ? 0 : -1;
                    }

                    if (o2.getEffect_dttm() == null) {
                        return 1;
                    }
                    // Plain string comparison, which matches date order for the fixed-width
                    // "yyyy-MM-dd" form.
                    return o1.getEffect_dttm().compareTo(o2.getEffect_dttm());
                }
            });

            // Takes the newest rule; a rule without details leaves the map empty.
            if (tempList.size() > 0) {
                ItemAtdGroupPunchRule itemPunchRule = tempList
                        .get(tempList.size() - 1);

                if (itemPunchRule == null
                        || itemPunchRule.getDetail_List() == null
                        || itemPunchRule.getDetail_List().size() <= 0) {
                    tempReturn = "No detail";
                } else {
                    for (ItemAtdGroupPunchRuleDetail tmp : itemPunchRule
                            .getDetail_List()) {
                        // A rule_attr_id repeated in the details keeps the last value listed.
                        itemAttendanceGroupPunchRuleDetailMap.put(
                            tmp.getRule_attr_id(), tmp.getRule_attr_value());
                    }
                }
            } else {
                tempReturn = "No rule";
            }
        } else {
            tempReturn = "No rule";
        }

        // Any path that produced no entries is logged as "No rule", replacing "No detail".
        if (itemAttendanceGroupPunchRuleDetailMap.isEmpty()) {
            tempReturn = "No rule";
        }

        if (!tempReturn.isEmpty()) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG,
                    "itemAttendanceGroupPunchRuleDetailMap: " + tempReturn);
        }

        return itemAttendanceGroupPunchRuleDetailMap;
    }

    /**
     * True only when the start is "0" or "00" and the end is "24", a range from hour 0 to hour 24;
     * null for either gives false.
     */
    public static boolean isMidnightRange(String StartTime, String EndTime) {

        if (StartTime == null || EndTime == null) {
            return false;
        } else {
            return ((StartTime.equals("0") || StartTime.equals("00")) && EndTime
                    .equals("24"));
        }
    }

    /**
     * Returns how far clockInDateTime lies after workinDateTime beyond AllowTime minutes, in
     * milliseconds, and 0 when it is within the allowance or AllowTime is -1. Example: reference
     * 09:00, clock 09:20 and AllowTime 5 give 15 minutes, 900000 ms; clock 09:03 gives 0.
     */
    public static long getEarlyDeviationMillis(Date clockInDateTime, Date workinDateTime, int AllowTime) {
        long TimeDiff = clockInDateTime.getTime() - workinDateTime.getTime();
        TimeDiff = TimeDiff - (long) AllowTime * 60 * 1000;
        // The sign test uses whole minutes truncated toward zero.
        int x = (int) (TimeDiff / 1000) / 60;
        if (x < 0) {
            TimeDiff = 0;
        }

        // -1 means no allowance is configured, and then no deviation is reported at all.
        if(AllowTime == -1){
            TimeDiff = 0;
        }

        return Math.abs(TimeDiff);
    }

    /**
     * Returns how far clockInDateTime lies before workinDateTime beyond AllowTime minutes, in
     * milliseconds, and 0 when it is within the allowance or AllowTime is -1. Example: reference
     * 18:00, clock 17:40 and AllowTime 5 give -20 + 5 = -15 minutes, returned as 900000 ms; clock
     * 17:58 gives +3 and so 0.
     */
    public static long getLateDeviationMillis(Date clockInDateTime, Date workinDateTime, int AllowTime) {
        long TimeDiff = clockInDateTime.getTime() - workinDateTime.getTime();
        // 直接加上時間彈性，等等再轉換
        TimeDiff = TimeDiff + (long) AllowTime * 60 * 1000;
        int x = (int) (TimeDiff / 1000) / 60;
        // A positive whole-minute result means the clock is within the allowance.
        if (x > 0) {
            TimeDiff = 0;
        }

        if(AllowTime == -1){
            TimeDiff = 0;
        }

        // The remaining difference is negative, so abs turns it into a positive span.
        return Math.abs(TimeDiff);
    }

}
