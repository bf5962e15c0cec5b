/*
 * Schedules and cancels attendance reminder alarms and builds the attendance message dialogs.
 * resetAtdSegmentAlarms clears every break and leave alarm and then rebuilds them from a reminder
 * list. updateWarnAlarm and setAlarmOldClose handle check-in and check-out rows read from
 * AppUtility.baseDBHelper, with resetAllWarnAlarms and closeOldAlarms driving them from saved app
 * params. Alarm keys are built from a clock type prefix plus time strings, so cancelling and
 * setting must use the same key format. showCheckMessage and showRowHeaderDialog flatten fail
 * lists into ItemListData rows and post an AtdMessageDialog on the UI thread through an Activity
 * context.
 */
package com.zallalio.servicejdc.app.atd.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AlarmReceiver;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.shiftsche.model.RowHeader;
import com.zallalio.servicejdc.app.atd.shiftsche.model.WeekHolidaySummary;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAtdClockRemindNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupLocNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupNew;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdData;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdFail;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoChkZallaVoDetail;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

 public abstract class AtdUtility {
    /**
     * Package-visible so AtdMessageDialog traces under the same tag.
     */
    static final String logTag = "AtdUtility";
    /**
     * Every alarm set or cancelled in this class uses this one alarm type, so keys only need to be
     * unique within it.
     */
    private static ItemAppAlarmDetail.emAlarmType alarmType = ItemAppAlarmDetail.emAlarmType.atd_alarm;

    /**
     * Turns each reminder into one entry if its clock_type already names a boundary, flagged as a
     * custom remind. A BREAK or LEAVE segment becomes two entries, one for its start and one for
     * its end; any other row is ignored. The entries are sorted by time, and each one gets an
     * alarm unless its setting is off, it touches a neighbouring segment, its time is missing or
     * it has already passed.
     */
    public static void resetAtdSegmentAlarms(final Context context, final List<ItemAtdClockRemindNew> list) {
        // Cancelling comes before the null check, so a null or empty list still clears every break
        // and leave alarm.
        AppUtility.alarmUtility.cancelAlarms(alarmType, "break_start");
        AppUtility.alarmUtility.cancelAlarms(alarmType, "break_end");
        AppUtility.alarmUtility.cancelAlarms(alarmType, "leave_start");
        AppUtility.alarmUtility.cancelAlarms(alarmType, "leave_end");
        if (list == null || list.isEmpty()) {
            return;
        }
        List<SegmentReminder> reminders = new ArrayList<SegmentReminder>();
        for (ItemAtdClockRemindNew reminder : list) {
            // The clock_type test runs first, so a row with both a named clock_type and a BREAK
            // segment type yields one custom entry, not two.
            if (isAlarmClockType(reminder)) {
                reminders.add(new SegmentReminder(reminder, reminder.getClock_type(), true));
            } else if (isBreakOrLeaveSegment(reminder)) {
                reminders.add(new SegmentReminder(reminder, getClockTypeName(reminder, true), false));
                reminders.add(new SegmentReminder(reminder, getClockTypeName(reminder, false), false));
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "resetAtdSegmentAlarmData.segmentReminds=" + reminders.size());
        // Orders by the time string, so the result is chronological only while all strings share
        // one fixed-width format. At equal times an end comes before a start, and then clockType
        // breaks ties. Example: break 12:00–13:00 and leave 13:00–14:00 sort as break_start 12:00,
        // break_end 13:00, leave_start 13:00, leave_end 14:00, which puts the touching boundaries
        // side by side for isMiddleSegment.
        java.util.Collections.sort(reminders, new java.util.Comparator<SegmentReminder>() {
            public int compareReminders(SegmentReminder hand, SegmentReminder hal) {
                int result = getSegmentTime(hand).compareTo(getSegmentTime(hal));
                if (result != 0) return result;
                if (hand.isStartClock() != hal.isStartClock()) {
                    // A start returns 1 so it sorts after an end at the same instant.
                    return hand.isStartClock() ? 1 : -1;
                }
                return hand.clockType.compareTo(hal.clockType);
            }

            @Override
            public int compare(SegmentReminder first, SegmentReminder second) {
                return compareReminders(first, second);
            }
        });
        // Taken once before the loop, in the default time zone, so every entry is judged against
        // the same moment.
        Calendar currentTime = Calendar.getInstance(java.util.Locale.ENGLISH);
        // Passed as the last setAlarm argument, the same title string that updateWarnAlarm passes
        // there.
        String code = context.getResources().getString(R.string.include_attend_title_attend);
        int i = 0;
        while (i < reminders.size()) {
            SegmentReminder reminder = reminders.get(i);
            // n is later added to the boundary time, so its sign decides whether the alarm fires
            // before or after it. Messages show only Math.abs(n).
            int n = AppUtility.alarmUtility.getWarnMinutes(getWarnTimeSetting(context, reminder.clockType));
            if (n == 0) {
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "resetAtdSegmentAlarmData.skipDisabled clockType=" + reminder.clockType);
            } else if (isMiddleSegment(reminders, i)) {
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "resetAtdSegmentAlarmData.skipMiddle clockType=" + reminder.clockType + ", time=" + getSegmentTime(reminder));
            } else {
                Calendar fireTime = computeAlarmTime(reminder, n);
                if (fireTime == null) {
                    TraceUtility.traceData(TraceUtility.TraceType.error, logTag, "resetAtdSegmentAlarmData.skipInvalidTime clockType=" + reminder.clockType + ", time=" + getSegmentTime(reminder));
                } else if (currentTime.after(fireTime)) {
                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "resetAtdSegmentAlarmData.skipExpired clockType=" + reminder.clockType + ", alarmTime=" + DateTimeUtility.formatDateTime(fireTime.getTime()));
                } else {
                    // The key begins with the clock type, the same string given to cancelAlarms at
                    // the top. The start and end times keep two segments of one type apart, as in
                    // break_start_12:00_13:00.
                    String statusKey = reminder.clockType + "_" + getStartOrWorkinTime(reminder.reminder) + "_" + getEndOrWorkoffTime(reminder.reminder);
                    String msg = buildAlarmMessage(context, reminder, n);
                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "resetAtdSegmentAlarmData.set clockType=" + reminder.clockType + ", alarmTime=" + DateTimeUtility.formatDateTime(fireTime.getTime()) + ", key=" + statusKey);
                    AppUtility.alarmUtility.setAlarm(fireTime, alarmType, statusKey, msg, code);
                }
            }
            i++;
        }
    }

    /**
     * A custom remind with a non-empty message uses that text as is. Otherwise the type's resource
     * is formatted with the unsigned minutes, and any other type gives an empty string.
     */
    private static String buildAlarmMessage(Context context, SegmentReminder reminder, int n) {
        if (reminder.customRemind && !AppUtility.isEmptyString(reminder.reminder.getMessage())) {
            return reminder.reminder.getMessage();
        }
        // Example: n = -10 is shown as "10".
        String msg = String.valueOf(Math.abs(n));
        if (AppUtility.isStringEqualsIgnoreCase(reminder.clockType, "break_start")) {
            msg = context.getResources().getString(R.string.attend_setting_break_start, msg);
        } else if (AppUtility.isStringEqualsIgnoreCase(reminder.clockType, "break_end")) {
            msg = context.getResources().getString(R.string.attend_setting_break_end, msg);
        } else if (AppUtility.isStringEqualsIgnoreCase(reminder.clockType, "leave_start")) {
            msg = context.getResources().getString(R.string.attend_setting_leave_start, msg);
        } else if (AppUtility.isStringEqualsIgnoreCase(reminder.clockType, "leave_end")) {
            msg = context.getResources().getString(R.string.attend_setting_leave_end, msg);
        } else {
            msg = "";
        }
        return msg;
    }

    /**
     * A custom remind with a remind_time fires exactly then and ignores n; without one it falls
     * back to the boundary time like any other entry. Otherwise the boundary time is shifted by n
     * minutes, so 13:00 with n = -10 gives 12:50. An empty boundary time returns null, which the
     * caller logs as skipInvalidTime.
     */
    private static Calendar computeAlarmTime(SegmentReminder reminder, int n) {
        String reminderTime = reminder.reminder.getRemind_time();
        if (reminder.customRemind && !AppUtility.isEmptyString(reminderTime)) {
            return DateTimeUtility.parseCalendar(DateTimeUtility.normalizeDateTime(reminderTime), "yyyy-MM-dd HH:mm:ss");
        }
        String t = getSegmentTime(reminder);
        if (AppUtility.isEmptyString(t)) {
            return null;
        }
        Calendar alarmTime = DateTimeUtility.parseCalendar(DateTimeUtility.normalizeDateTime(t), "yyyy-MM-dd HH:mm:ss");
        alarmTime.add(Calendar.MINUTE, n);
        return alarmTime;
    }

    /**
     * Start-type entries read the segment start and end-type entries read the segment end, so one
     * row backs two different times.
     */
    private static String getSegmentTime(SegmentReminder reminder) {
        if (reminder.isStartClock()) {
            return getStartOrWorkinTime(reminder.reminder);
        }
        return getEndOrWorkoffTime(reminder.reminder);
    }

    /**
     * start_time wins when non-empty; otherwise workin_time is returned as stored, empty or not. A
     * null row gives an empty string.
     */
    private static String getStartOrWorkinTime(ItemAtdClockRemindNew reminder) {
        if (reminder == null) return "";
        if (!AppUtility.isEmptyString(reminder.getStart_time())) return reminder.getStart_time();

        return reminder.getWorkin_time();
    }

    private static String getEndOrWorkoffTime(ItemAtdClockRemindNew reminder) {
        if (reminder == null) return "";
        if (!AppUtility.isEmptyString(reminder.getEnd_time())) return reminder.getEnd_time();

        return reminder.getWorkoff_time();
    }

    /**
     * Any segment type other than BREAK maps to the leave names; callers only reach here after
     * isBreakOrLeaveSegment.
     */
    private static String getClockTypeName(ItemAtdClockRemindNew reminder, boolean isStart) {
        if (AppUtility.isStringEqualsIgnoreCase(reminder.getSegment_type(), "BREAK")) {
            return isStart ? "break_start" : "break_end";
        }
        return isStart ? "leave_start" : "leave_end";
    }

    private static boolean isAlarmClockType(ItemAtdClockRemindNew reminder) {
        if (reminder == null || AppUtility.isEmptyString(reminder.getClock_type())) return false;

        return AppUtility.isStringEqualsIgnoreCase(reminder.getClock_type(), "break_start")  ||
               AppUtility.isStringEqualsIgnoreCase(reminder.getClock_type(), "break_end")    ||
               AppUtility.isStringEqualsIgnoreCase(reminder.getClock_type(), "leave_start")  ||
               AppUtility.isStringEqualsIgnoreCase(reminder.getClock_type(), "leave_end");
    }

    /**
     * Relies on the sort placing an end just before a start at the same time. A start is in the
     * middle when the entry before it is an end at the same time, and an end is in the middle when
     * the entry after it is a start at the same time. Times must match as strings, compared
     * without case, so "13:00" and "13:00:00" do not count as touching.
     */
    private static boolean isMiddleSegment(List<SegmentReminder> reminders, int i) {
        SegmentReminder current = reminders.get(i);

        // The i > 0 and i < size - 1 guards keep the first start and the last end from reading
        // past the list.
        if (current.isStartClock() && i > 0) {
            SegmentReminder front = reminders.get(i - 1);
            if (!front.isStartClock() && AppUtility.isStringEqualsIgnoreCase(getSegmentTime(front), getSegmentTime(current))) {
                return true;
            }
        }

        if (!current.isStartClock() && i < reminders.size() - 1) {
            SegmentReminder next = reminders.get(i + 1);
            if (next.isStartClock() && AppUtility.isStringEqualsIgnoreCase(getSegmentTime(next), getSegmentTime(current))) {
                return true;
            }
        }

        return false;
    }

    private static boolean isBreakOrLeaveSegment(ItemAtdClockRemindNew reminder) {
        return reminder != null &&
               (AppUtility.isStringEqualsIgnoreCase(reminder.getSegment_type(), "BREAK") ||
                AppUtility.isStringEqualsIgnoreCase(reminder.getSegment_type(), "LEAVE"));
    }

    /**
     * Each boundary type has its own saved setting, read as an int from the AppMain params; the
     * context's application must be AppMain for the cast. Any other type returns 0.
     */
    private static int getWarnTimeSetting(Context context, String clockType) {
        AppMain app = (AppMain) context.getApplicationContext();

        // 各自讀取對應的設定值判斷是否要設定前/後提醒

        if (AppUtility.isStringEqualsIgnoreCase(clockType, "break_start")) {
            return AppUtility.convStrToInt(app.getParam(AppUtility.ParamKey.atd_setting_break_start_warn_time_save, false));
        } else if (AppUtility.isStringEqualsIgnoreCase(clockType, "break_end")) {
            return AppUtility.convStrToInt(app.getParam(AppUtility.ParamKey.atd_setting_break_end_warn_time_save, false));
        } else if (AppUtility.isStringEqualsIgnoreCase(clockType, "leave_start")) {
            return AppUtility.convStrToInt(app.getParam(AppUtility.ParamKey.atd_setting_leave_start_warn_time_save, false));
        } else if (AppUtility.isStringEqualsIgnoreCase(clockType, "leave_end")) {
            return AppUtility.convStrToInt(app.getParam(AppUtility.ParamKey.atd_setting_leave_end_warn_time_save, false));
        }

        return 0;
    }
    private static boolean isStartClockType(String clockType) {
        return AppUtility.isStringEqualsIgnoreCase(clockType, "break_start") ||
               AppUtility.isStringEqualsIgnoreCase(clockType, "leave_start");
    }

    /**
     * One boundary to alarm: the source row, the boundary name it stands for and whether the name
     * came straight from clock_type. One row can back two instances, one start and one end.
     * customRemind enables the message and remind_time overrides.
     */
    private static class SegmentReminder {
        private final ItemAtdClockRemindNew reminder;
        private final String clockType;
        private final boolean customRemind;

        private SegmentReminder(ItemAtdClockRemindNew reminder, String clockType, boolean customRemind) {
            this.reminder = reminder;
            this.clockType = clockType;
            this.customRemind = customRemind;
        }

        private boolean isStartClock() {
            return isStartClockType(clockType);
        }
    }


    /**
     * With a non-zero lead and isSet, loads every stored reminder row and, for the check-in or
     * check-out workType, sets, cancels or expires one alarm per row. Any other workType does
     * nothing in that branch. A zero lead or isSet false instead cancels every alarm under the
     * prefix for workType, including the break and leave ones.
     */
    public static void updateWarnAlarm(final Context context, final int min, final int workType,
                                       final boolean isSet) {
        int n = AppUtility.alarmUtility.getWarnMinutes(min);
        if (n != 0 && isSet) {
            List<ItemAtdClockRemindNew> itemAtdClockRemindNews = AppUtility.baseDBHelper.getAtdClockReminds(null);
            // The current time, taken once and compared with every row.
            Calendar calendar2 = Calendar.getInstance(Locale.ENGLISH);
            if (itemAtdClockRemindNews != null) {
                for (ItemAtdClockRemindNew itemAtdClockRemindNew : itemAtdClockRemindNews) {
                    // The group offset is used only when a time is read from the UTC field.
                    float timeZone = itemAtdClockRemindNew.getGroup_timezone();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                            "DEBUG_TAG_UNIX_FLOAT_ZONE - timeZone: "+timeZone);
                    String title, code;
                    switch (workType) {
                        case R.id.attend_setting_llCheckinWarnTime:
                            // A row with neither a local nor a UTC check-in time is skipped.
                            if (AppUtility.isEmptyString(itemAtdClockRemindNew.getWorkin_time()) && AppUtility.isEmptyString(itemAtdClockRemindNew.getWorking_time_utc())) {
                                continue;
                            }

                            String t;
                            Calendar calendar3;
                            boolean gmt;
                            // The local workin_time is preferred. The UTC string is otherwise read
                            // in the group's zone, and gmt tells the status update which kind of
                            // time t is.
                            if (AppUtility.isEmptyString(itemAtdClockRemindNew.getWorkin_time())) {
                                // Dropping "T" and "Z" turns an ISO string into the "yyyy-MM-dd
                                // HH:mm:ss" layout the parsers expect.
                                t = itemAtdClockRemindNew.getWorking_time_utc().replace("T", " ").replace("Z", "");
                                calendar3 = DateTimeUtility.parseCalendarInZone(t, timeZone, "yyyy-MM-dd HH:mm:ss");
                                gmt = true;
                            } else {
                                t = itemAtdClockRemindNew.getWorkin_time().replace("T", " ").replace("Z", "");
                                calendar3 = DateTimeUtility.parseCalendar(DateTimeUtility.normalizeDateTime(t), "yyyy-MM-dd HH:mm:ss");
                                gmt = false;
                            }

                            // Check-in adds n while check-out subtracts it. With n = -15, a 09:00
                            // check-in alarms at 08:45 and an 18:00 check-out alarms at 18:15.
                            calendar3.add(Calendar.MINUTE, n);
                            // The key is "in_" plus the time string, sharing the "in" prefix that
                            // the cancel branch below passes to cancelAlarms.
                            String code2 = "in_" + t;
                            title = context.getResources().getString(R.string.include_attend_title_attend);
                            code = context.getResources().getString(R.string.attend_setting_checkin, "" + Math.abs(n)) + "~";
                            // A closed row only has its alarm cancelled. A row whose alarm time
                            // has already passed is marked Close in the database and its alarm
                            // detail deleted instead of being scheduled.
                            if (ItemAlarm.isAlarmClose(itemAtdClockRemindNew.getWorking_status())) {
                                AppUtility.alarmUtility.cancelAlarm(alarmType, code2);
                            } else if (calendar2.after(calendar3)) {
                                AppUtility.baseDBHelper.updateWorkinAlarmStatus(t, ItemAlarm.AlarmStatus.Close, gmt);
                                AppUtility.baseDBHelper.deleteAlarmDetail(alarmType, code2);
                            } else {
                                AppUtility.alarmUtility.setAlarm(calendar3, alarmType, code2, code, title);
                            }
                            break;
                        case R.id.attend_setting_llCheckoutWarnTime:
                            if (AppUtility.isEmptyString(itemAtdClockRemindNew.getWorkoff_time())
                                    && AppUtility.isEmptyString(itemAtdClockRemindNew.getOff_time_utc())) {
                                // break and continue act alike here, since nothing follows the
                                // switch in the loop body.
                                break;
                            }
                            String time;
                            Calendar offCalendar;
                            boolean userWorkoffTime;
                            if (AppUtility.isEmptyString(itemAtdClockRemindNew.getWorkoff_time())) {
                                time = itemAtdClockRemindNew.getOff_time_utc().replace("T", " ").replace("Z", "");
                                offCalendar = DateTimeUtility.parseCalendarInZone(time, timeZone, "yyyy-MM-dd HH:mm:ss");
                                userWorkoffTime = true;
                            } else {
                                time = itemAtdClockRemindNew.getWorkoff_time().replace("T", " ").replace("Z", "");
                                offCalendar = DateTimeUtility.parseCalendar(DateTimeUtility.normalizeDateTime(time), "yyyy-MM-dd HH:mm:ss");
                                userWorkoffTime = false;
                            }
                            offCalendar.add(Calendar.MINUTE, -n);
                            String offKey = "off_" + time;
                            String offTitle = context.getResources().getString(R.string.include_attend_title_attend);
                            // Unlike check-in, the check-out message carries no minute count.
                            String offMessage = context.getResources().getString(R.string.attend_setting_checkout) + "~";
                            if (ItemAlarm.isAlarmClose(itemAtdClockRemindNew.getOff_status())) {
                                AppUtility.alarmUtility.cancelAlarm(alarmType, offKey);
                            } else if (calendar2.after(offCalendar)) {
                                AppUtility.baseDBHelper.updateWorkoffAlarmStatus(time, ItemAlarm.AlarmStatus.Close, userWorkoffTime);
                                AppUtility.baseDBHelper.deleteAlarmDetail(alarmType, offKey);
                            } else {
                                AppUtility.alarmUtility.setAlarm(offCalendar, alarmType, offKey, offMessage, offTitle);
                            }
                            break;
                    }
                }
            }
        } else {
            // Reached when the lead converts to 0 or isSet is false.
            switch (workType) {
                case R.id.attend_setting_llCheckinWarnTime:
                    AppUtility.alarmUtility.cancelAlarms(alarmType, "in");
                    break;
                case R.id.attend_setting_llCheckoutWarnTime:
                    AppUtility.alarmUtility.cancelAlarms(alarmType, "off");
                    break;
                case R.id.attend_setting_llBreakStartWarnTime:
                    AppUtility.alarmUtility.cancelAlarms(alarmType, "break_start");
                    break;
                case R.id.attend_setting_llBreakEndWarnTime:
                    AppUtility.alarmUtility.cancelAlarms(alarmType, "break_end");
                    break;
                case R.id.attend_setting_llLeaveStartWarnTime:
                    AppUtility.alarmUtility.cancelAlarms(alarmType, "leave_start");
                    break;
                case R.id.attend_setting_llLeaveEndWarnTime:
                    AppUtility.alarmUtility.cancelAlarms(alarmType, "leave_end");
                    break;
            }
        }
    }

    public static void resetAllWarnAlarms(Context context) {
        AppMain appMain = (AppMain) context.getApplicationContext();
        // Each type is cancelled first and then set again, so alarms keyed by times that have
        // since changed are removed before the current ones are added.
        int i = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.atd_setting_checkin_warn_time_save, false));
        updateWarnAlarm(context, i, R.id.attend_setting_llCheckinWarnTime, false);
        updateWarnAlarm(context, i, R.id.attend_setting_llCheckinWarnTime, true);
        i = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.atd_setting_checkout_warn_time_save, false));
        updateWarnAlarm(context, i, R.id.attend_setting_llCheckoutWarnTime, false);
        updateWarnAlarm(context, i, R.id.attend_setting_llCheckoutWarnTime, true);
    }

    /**
     * Updates only stored statuses, for check-in or check-out rows depending on workType. A row
     * marked Delete or Remove is set to Delete and flags hasData. Any other row becomes Close if
     * its alarm time has passed and Wait if it has not. When anything was deleted, the matching
     * system alarms are then cancelled directly through AlarmManager.
     */
    public static void setAlarmOldClose(final Context context, int min, int workType) {
        Calendar checkinOffTime;
        boolean checkinOffTimeUTC;
        String checkinOnTime;
        int n = AppUtility.alarmUtility.getWarnMinutes(min);
        List<ItemAtdClockRemindNew> itemAtdClockRemindNews = AppUtility.baseDBHelper.getAtdClockReminds(null);
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        if (itemAtdClockRemindNews != null) {
            boolean hasData = false;
            for (ItemAtdClockRemindNew itemAtdClockRemindNew : itemAtdClockRemindNews) {
                float offCalendarTimeZone = itemAtdClockRemindNew.getGroup_timezone();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                        "DEBUG_TAG_UNIX_FLOAT_ZONE - setAlarmOldClose.itemAtdClockRemindNew.getGroup_timezone(): "+itemAtdClockRemindNew.getGroup_timezone());
                switch (workType) {
                    case R.id.attend_setting_llCheckinWarnTime:
                        if (AppUtility.isEmptyString(itemAtdClockRemindNew.getWorkin_time()) && AppUtility.isEmptyString(itemAtdClockRemindNew.getWorking_time_utc())) {
                            continue;
                        }

                        if (AppUtility.isEmptyString(itemAtdClockRemindNew.getWorkin_time())) {
                            checkinOnTime = itemAtdClockRemindNew.getWorking_time_utc().replace("T", " ").replace("Z", "");
                            checkinOffTime = DateTimeUtility.parseCalendarInZone(checkinOnTime, offCalendarTimeZone, "yyyy-MM-dd HH:mm:ss");
                            checkinOffTimeUTC = true;
                        } else {
                            checkinOnTime = itemAtdClockRemindNew.getWorkin_time().replace("T", " ").replace("Z", "");
                            checkinOffTime = DateTimeUtility.parseCalendar(DateTimeUtility.normalizeDateTime(checkinOnTime), "yyyy-MM-dd HH:mm:ss");
                            checkinOffTimeUTC = false;
                        }

                        // The same offsets as updateWarnAlarm: check-in adds n and check-out
                        // subtracts it, so the Close or Wait decision matches the time that would
                        // have been scheduled.
                        checkinOffTime.add(Calendar.MINUTE, n);
                        if (!(AppUtility.isStringEqualsIgnoreCase(itemAtdClockRemindNew.getWorking_status(), ItemAlarm.AlarmStatus.Delete.name()) || AppUtility.isStringEqualsIgnoreCase(itemAtdClockRemindNew.getWorking_status(), ItemAlarm.AlarmStatus.Remove.name()))) {
                            if (calendar.after(checkinOffTime)) {
                                AppUtility.baseDBHelper.updateWorkinAlarmStatus(checkinOnTime, ItemAlarm.AlarmStatus.Close, checkinOffTimeUTC);
                            } else {
                                AppUtility.baseDBHelper.updateWorkinAlarmStatus(checkinOnTime, ItemAlarm.AlarmStatus.Wait, checkinOffTimeUTC);
                            }
                        } else {
                            AppUtility.baseDBHelper.updateWorkinAlarmStatus(checkinOnTime, ItemAlarm.AlarmStatus.Delete, checkinOffTimeUTC);
                            hasData = true;
                        }
                        break;
                    case R.id.attend_setting_llCheckoutWarnTime:
                        if (AppUtility.isEmptyString(itemAtdClockRemindNew.getWorkoff_time()) && AppUtility.isEmptyString(itemAtdClockRemindNew.getOff_time_utc())) {
                            continue;
                        }

                        if (AppUtility.isEmptyString(itemAtdClockRemindNew.getWorkoff_time())) {
                            checkinOnTime = itemAtdClockRemindNew.getOff_time_utc().replace("T", " ").replace("Z", "");
                            checkinOffTime = DateTimeUtility.parseCalendarInZone(checkinOnTime, offCalendarTimeZone, "yyyy-MM-dd HH:mm:ss");
                        } else {
                            checkinOnTime = itemAtdClockRemindNew.getWorkoff_time().replace("T", " ").replace("Z", "");
                            checkinOffTime = DateTimeUtility.parseCalendar(DateTimeUtility.normalizeDateTime(checkinOnTime), "yyyy-MM-dd HH:mm:ss");
                        }

                        checkinOffTime.add(Calendar.MINUTE, -n);

                        if (!(AppUtility.isStringEqualsIgnoreCase(itemAtdClockRemindNew.getOff_status(), ItemAlarm.AlarmStatus.Delete.name()) || AppUtility.isStringEqualsIgnoreCase(itemAtdClockRemindNew.getOff_status(), ItemAlarm.AlarmStatus.Remove.name()))) {
                            if (calendar.after(checkinOffTime)) {
                                AppUtility.baseDBHelper.updateWorkoffAlarmStatus(checkinOnTime, ItemAlarm.AlarmStatus.Close, false);
                            } else {
                                AppUtility.baseDBHelper.updateWorkoffAlarmStatus(checkinOnTime, ItemAlarm.AlarmStatus.Wait, false);
                            }
                        } else {
                            AppUtility.baseDBHelper.updateWorkoffAlarmStatus(checkinOnTime, ItemAlarm.AlarmStatus.Delete, false);
                            hasData = true;
                        }
                        break;
                }
            }

            // This pass checks the statuses held in the list loaded above, not the ones just
            // written, since the updates take only time strings.
            if (hasData) {
                TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "Call AlarmManager-6");
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                for (ItemAtdClockRemindNew atdClockRemindNew : itemAtdClockRemindNews) {
                    int reqCode;
                    // A PendingIntent is matched for cancel by action, target and request code,
                    // with extras ignored, so only the action and the request code here must equal
                    // those used when the alarm was set.
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    switch (workType) {
                        case R.id.attend_setting_llCheckinWarnTime:
                            // Rows whose status is neither Set nor Remove leave the switch without
                            // cancelling anything.
                            if (!AppUtility.isStringEqualsIgnoreCase(atdClockRemindNew.getWorking_status(), ItemAlarm.AlarmStatus.Set.name()) && !AppUtility.isStringEqualsIgnoreCase(atdClockRemindNew.getWorking_status(), ItemAlarm.AlarmStatus.Remove.name())) {
                                break;
                            }
                            intent.setAction(context.getResources().getString(R.string.atd_alarm));
                            intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_id.name(), String.valueOf(atdClockRemindNew.getAttendID()));
                            intent.putExtra("attend_type", "in");
                            intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_title.name(), context.getResources().getString(R.string.include_attend_title_attend));
                            intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_subject.name(), context.getResources().getString(R.string.attend_setting_checkin, "" + Math.abs(n)));
                            // The request code is attendID plus 5000 for check-in and plus 6000
                            // for check-out, so attendID 12 gives 5012 and 6012.
                            reqCode = 5000;
                            alarmManager.cancel(PendingIntent.getBroadcast(context, atdClockRemindNew.getAttendID() + reqCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                            break;
                        case R.id.attend_setting_llCheckoutWarnTime:
                            if (!AppUtility.isStringEqualsIgnoreCase(atdClockRemindNew.getOff_status(), ItemAlarm.AlarmStatus.Set.name()) && !AppUtility.isStringEqualsIgnoreCase(atdClockRemindNew.getOff_status(), ItemAlarm.AlarmStatus.Remove.name())) {
                                break;
                            }
                            intent.setAction(context.getResources().getString(R.string.atd_alarm));
                            intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_id.name(), String.valueOf(atdClockRemindNew.getAttendID()));
                            intent.putExtra("attend_type", "off");
                            intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_title.name(), context.getResources().getString(R.string.include_attend_title_attend));
                            intent.putExtra(ItemAlarm.AlarmNotificationParam.msg_subject.name(), context.getResources().getString(R.string.attend_setting_checkout));
                            reqCode = 6000;
                            alarmManager.cancel(PendingIntent.getBroadcast(context, atdClockRemindNew.getAttendID() + reqCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                            break;
                    }
                }
            }
        }
    }

    public static void closeOldAlarms(final Context context) {
        AppMain appMain = (AppMain) context.getApplicationContext();
        int i = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.atd_setting_checkin_warn_time_save, false));
        setAlarmOldClose(context, i, R.id.attend_setting_llCheckinWarnTime);
        i = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.atd_setting_checkout_warn_time_save, false));
        setAlarmOldClose(context, i, R.id.attend_setting_llCheckoutWarnTime);
    }

    public static void showCheckDialog(final Context context, final List list, final emAtdCheckType atd_check_type, final AtdDialogListener listener) {
        showCheckMessage(context, list, atd_check_type, listener, false, null);
    }

    public static void showCheckMessage(final Context context, final List list, final emAtdCheckType chkType,
                                        final AtdDialogListener listener, boolean customMsg, String msg) {
        StringBuilder title = new StringBuilder();
        StringBuilder message = new StringBuilder();
        AtdMessageDialogMode atd_msg_mode = AtdMessageDialogMode.api_err_msg_warn;

        // type_warn gets the confirm title and warn mode. Every other type, type_none included,
        // gets the error title and debar mode.
        if (chkType == emAtdCheckType.type_warn) {
            title.append(context.getString(R.string.dialog_save_comfirm));
        } else {
            title.append(context.getString(R.string.dlg_ErrorTitle));
            atd_msg_mode = AtdMessageDialogMode.api_err_msg_debar;
        }

        // A custom message is used only when it is non-empty; otherwise the default text for the
        // check type is shown.
        if (customMsg && !AppUtility.isEmptyString(msg)) {
            message.append(msg);
        } else if (chkType == emAtdCheckType.type_warn) {
            message.append(context.getString(R.string.shift_update_warn));
        } else {
            message.append(context.getString(R.string.shift_update_error));
        }

        showAtdMessageDialog(context, title.toString(), message.toString(), list, true, atd_msg_mode, listener, customMsg);
    }

    /**
     * Flattens the list, whose elements must be ItemResponseUpdAtdData, into one row per fail
     * entry. Keys count up across all users from 0, and the dialog is posted through
     * runOnUiThread, so context must be an Activity.
     */
    private static void showAtdMessageDialog(final Context context, final String title, final CharSequence message,
                                             final List list, final boolean isShowUserTitle, final AtdMessageDialogMode atd_msg_mode,
                                             final AtdDialogListener listener, final boolean customMsg) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showAtdMessageDialog");
        List<ItemListData> listData = new ArrayList<ItemListData>();
        if (list != null) {
            int k = 0;
            String userTitle = "";
            for(Object obj : list) {
                ItemResponseUpdAtdData item = (ItemResponseUpdAtdData)obj;
                // The user label is rebuilt for each user and cleared after their first fail row,
                // so only that row carries the name. With isShowUserTitle false it stays empty.
                if (isShowUserTitle){
                    userTitle = context.getResources().getString(R.string.atd_manage_maintsche_timeline_title_user) + "：";
                    userTitle += item.getUserName();
                }

                if (item != null && item.getFail() != null && item.getFail().size() > 0) {
                    for(ItemResponseUpdAtdFail fail : item.getFail()) {
                        ItemListData subItem = new ItemListData();
                        subItem.setKey(String.valueOf(k));
                        subItem.setSubject(userTitle);
                        // Only warn type "W", compared without case, gets the warn icon; every
                        // other value shows the debar icon.
                        if (AppUtility.isStringEqualsIgnoreCase(fail.getWarnType(), "W")) {
                            subItem.setImageID(R.drawable.atd_warn);
                        } else {
                            subItem.setImageID(R.drawable.atd_debar);
                        }

                        // Example: start 0900, end 1200 and message "X" give "0900-1200：X".
                        subItem.setShowData(fail.getChkStartDate() + "-" + fail.getChkEndDate() + "：" + fail.getErrMsg());
                        listData.add(subItem);
                        k++;
                        userTitle = "";
                    }
                }
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showAtdMessageDialog.Data END");
        ((Activity) context).runOnUiThread(new AtdMessageDialog(context, title, message, listData, atd_msg_mode, customMsg, listener));
    }

    /**
     * True when any location in the group has loc_type "3"; a null group gives false.
     */
    public static boolean hasRemoteLocation(ItemAtdGroupNew itemAtdGroup) {
        if (itemAtdGroup != null) {
            for (ItemAtdGroupLocNew item : itemAtdGroup.getGroup_loc()) {
                if (item.getLoc_type().equals("3")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows user details for either RowHeader class in user_info mode, without user labels on the
     * fail rows. Anything else, null included, shows nothing.
     */
    public static void showRowHeaderDialog(final Context context, final Object rh, final AtdDialogListener listener){
        if (rh != null && (rh instanceof RowHeader || rh instanceof com.zallalio.servicejdc.app.info.item_atd.model.RowHeader)) {
            if (rh instanceof RowHeader) {
                RowHeader rh2 = (RowHeader)rh;
                String userID = rh2.getItemUser().getUserId();
                String userName = rh2.getItemUser().getUserName();
                String deptName = rh2.getItemUser().getDeptName();
                String groupName = rh2.getGroupName();
                List<ItemResponseUpdAtdFail> fail = rh2.getFail();
                Integer userSn = rh2.getUserSnAsInt();

                int colorInt = ContextCompat.getColor(context, R.color.blue4C96C0);
                SpannableStringBuilder ssb = new SpannableStringBuilder();

                // UserID
                appendColoredField(ssb, context.getString(R.string.atd_manage_maintsche_user_id), userID, colorInt);
                // DeptName
                appendColoredField(ssb, context.getString(R.string.atd_manage_maintsche_dept_name), deptName, colorInt);

                // Work hours and holiday counts are added only outside month mode.
                if (!(rh2.isMonthMode())) {
                    ssb.append("\n");
                    // Workhours
                    String workhoursLabel = context.getString(R.string.atd_week_summary_workhours);
                    double workhours = 0;
                    String workhoursStr = "";
                    try {
                        workhours = Double.parseDouble(rh2.getWorktimeDisplay());
                    } catch (Exception e) {}
                    // A value that fails to parse stays 0 and prints as "0"; others print with two
                    // decimals, so "7.5" becomes "7.50".
                    workhoursStr = workhours == 0 ? "0" : String.format(Locale.US, "%.2f", workhours);
                    appendColoredField(ssb, workhoursLabel, workhoursStr, colorInt);

                    // Holidays
                    List<WeekHolidaySummary> weekHolidaySummary = rh2.getWeekHolidaySummary();
                    if (weekHolidaySummary != null) {
                        for (WeekHolidaySummary holiday : weekHolidaySummary) {
                            // Falls back to the holiday sn when the name is null or empty.
                            String name = (holiday.getHolidayName() != null && !holiday.getHolidayName().isEmpty()) ? holiday.getHolidayName() : holiday.getHolidaySn();
                            String count = String.valueOf(holiday.getCount());
                            appendColoredField(ssb, name, count, colorInt);
                        }
                    }
                }

                // Wraps this one user's fail list in the shape showAtdMessageDialog expects.
                ItemResponseUpdAtdData item = new ItemResponseUpdAtdData();
                item.setUserName(userName);
                item.setFail(fail);
                item.setUserSn(userSn);

                List<ItemResponseUpdAtdData> data = new ArrayList<>();
                data.add(item);

                showAtdMessageDialog(context, userName, ssb, data, false, AtdMessageDialogMode.user_info, listener, true);
            } else if (rh instanceof com.zallalio.servicejdc.app.info.item_atd.model.RowHeader) {
                com.zallalio.servicejdc.app.info.item_atd.model.RowHeader rh2 = (com.zallalio.servicejdc.app.info.item_atd.model.RowHeader)rh;
                String userID = rh2.getItemUser().getUserId();
                String userName = rh2.getItemUser().getUserName();
                String deptName = rh2.getItemUser().getDeptName();
                String groupName = rh2.getGroupName();
                List<ItemResponseUpdAtdFail> fail = rh2.getFail();

                String userIDKey = context.getString(R.string.atd_manage_maintsche_user_id);
                String deptNameKey = context.getString(R.string.atd_manage_maintsche_dept_name);
                String groupNameKey = context.getString(R.string.atd_manage_maintsche_atd_group);

                ItemResponseUpdAtdData item = new ItemResponseUpdAtdData();
                item.setUserName(userName);
                item.setFail(fail);
                // This RowHeader class supplies no user sn, so 0 is stored.
                item.setUserSn(0);
                List<ItemResponseUpdAtdData> data = new ArrayList<>();
                data.add(item);
                // Plain text with no colour spans, unlike the branch above.
                String message = userIDKey + "：" + userID + "\n" +
                        deptNameKey + "：" + deptName + "\n" +
                        groupNameKey + "：" + groupName;
                showAtdMessageDialog(context, userName, message, data, false, AtdMessageDialogMode.user_info, listener, false);
            }
        }
    }

    /**
     * Appends "key：" in black and "value" plus a newline in colorInt. Example: key "ID" and value
     * "A1" add a black "ID：" and a coloured "A1\n". Both spans are exclusive at both ends, so
     * later appends do not take on their colour.
     */
    private static void appendColoredField(SpannableStringBuilder ssb, String key, String value, int colorInt) {
        int start;
        // key
        start = ssb.length();
        ssb.append(key).append("：");
        ssb.setSpan(new ForegroundColorSpan(Color.BLACK), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // value
        start = ssb.length();
        ssb.append(value).append("\n");
        ssb.setSpan(new ForegroundColorSpan(colorInt), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static List<ItemResponseUpdAtdData> toUserDataList(List<InfoChkZallaVoDetail.DataItem> data) {
        List<ItemResponseUpdAtdData> dataItems = new ArrayList<ItemResponseUpdAtdData>();
        if (data != null){
            for (InfoChkZallaVoDetail.DataItem item : data) {
                ItemResponseUpdAtdData dataItem2 = new ItemResponseUpdAtdData();
                try {
                    // A null or non-numeric user sn becomes 0 rather than stopping the conversion.
                    dataItem2.setUserSn(Integer.parseInt(item.getUserSn()));
                } catch (Exception ignore) {
                    dataItem2.setUserSn(0);
                }
                dataItem2.setUserName(item.getUserName());
                dataItem2.setFail(item.getFail());
                dataItems.add(dataItem2);
            }
        }
        return dataItems;
    }

    public enum AtdMessageDialogMode {
        normal_msg,
        api_err_msg_warn,
        api_err_msg_debar,
        user_info
    }

    /**
     * Maps check codes "W" and "D" to icons; type_none's own code is its name.
     */
    public enum emAtdCheckType {
        type_none("type_none", R.drawable.atd_err_type_none),
        type_warn ("W", R.drawable.atd_err_type_warn),
        type_error("D", R.drawable.atd_err_type_debar);

        public String sCode;
        public int iIconID;

        emAtdCheckType(String chkType, int icon) {
            sCode = chkType;
            iIconID = icon;
        }

        public static emAtdCheckType getAtdCheckTypeByCode(final String chkType) {
            emAtdCheckType noneType = emAtdCheckType.type_none;
            // Matching ignores case; null, empty or unknown codes give type_none.
            if ((chkType != null) && !chkType.isEmpty()){
                for(emAtdCheckType type: emAtdCheckType.values()) {
                    if (type.getCode().equalsIgnoreCase(chkType)) {
                        return type;
                    }
                }
            }
            return noneType;
        }

        public String getCode() { return sCode; }
        public int getIcon() { return iIconID; }
        /**
         * These setters change the shared enum constant, which affects every later getCode,
         * getIcon and lookup in the process.
         */
        public void setCode(String chkType) { sCode = chkType; }
        public void setIcon(int icon) { iIconID = icon; }
    }

    /**
     * Each method receives the mode the dialog was shown in.
     */
    public interface AtdDialogListener {
        void onFinish(AtdMessageDialogMode mode);
        void onExit(AtdMessageDialogMode mode);
        void onCancel(AtdMessageDialogMode mode);
    }
}
