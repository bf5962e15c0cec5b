/*
 * Job reminders are kept in two layers: per-job ItemAlarm rows that move between Wait, Set, Close
 * and Delete, and system alarm rows with notification detail rows that become exact AlarmManager
 * broadcasts to AlarmReceiver. updateJobAlarm and updateJobAlarmDbOnly take a job, work out its
 * alarm time from the job fields and the stored warn-time setting, choose a status, and
 * saveJobAlarmData writes the system and detail rows in wait state. scheduleAlarms then gives each
 * waiting row a request code from a rotating counter, registers it with AlarmManager and marks it
 * set. Cancelling works by rebuilding a PendingIntent with the same request code and action, so
 * the intents built here and in the cancel paths must stay in step. State is shared through
 * AppUtility's database helper, the AppUtility.alarmUtility instance, the stored params and the
 * static resetting flag.
 */
package com.zallalio.servicejdc.app.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.zallalio.servicejdc.app.AlarmReceiver;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmScheduler {

    /**
     * Used for resources, system services and the application object, which is cast to AppMain for
     * parameter storage; a non-AppMain application fails on that cast.
     */
    private Context context;
    /**
     * Static, so it is shared by every instance: a call to resetAllAlarm made while a reset is
     * running returns at once. It is cleared in a finally block, so a failed reset does not block
     * later ones.
     */
    private static boolean resetting = false;
    private static String TAG = "AlarmScheduler";

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * Reports whether exact alarms may be set, as checked in scheduleAlarms before anything is
     * registered. A null AlarmManager on newer systems gives false, so nothing is scheduled and
     * rows stay waiting.
     */
    public static boolean canScheduleExactAlarms(Context appContext) {
        boolean isCanScheduleExactAlarms = false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "canScheduleExactAlarms");
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "canScheduleExactAlarms.Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // VERSION_CODES.S is API 31, where exact alarms depend on a user-granted permission; older
        // systems allow them without asking, so the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "canScheduleExactAlarms.alarmManager.canScheduleExactAlarms()=" + alarmManager.canScheduleExactAlarms());
                isCanScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "canScheduleExactAlarms.alarmManager==null");
            }
        } else {
            isCanScheduleExactAlarms = true;
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "canScheduleExactAlarms.isCanScheduleExactAlarms=" + isCanScheduleExactAlarms);
        return isCanScheduleExactAlarms;
    }

    /**
     * Builds the broadcast used both to register and to cancel a system alarm. The request code is
     * the row's alarm id, so the same id and action give a matching PendingIntent in
     * scheduleAlarms and clearExpiredAlarms.
     */
    private PendingIntent createAlarmIntent(ItemAppAlarmSys item) {
        Intent swap = new Intent(context, AlarmReceiver.class);
        swap.setAction(context.getResources().getString(R.string.alarm_sys_action));
        swap.putExtra(ItemAlarm.AlarmNotificationParam.alarm_tiemstamp.name(), item.getTimeStamp());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // re-scheduling an id carries the new timestamp instead of the old one; FLAG_IMMUTABLE
        // sets the mutability that API 31 and later require.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getBroadcast(context, item.getAlarmid(), swap, flags);
    }

    /**
     * Request codes rotate through 10000 to 11999. The "0" prefix makes an empty stored value
     * parse as 0: stored "" gives 0 + 1 = 1, saves "1" and returns 10001; stored "1999" gives 2000
     * % 2000 = 0, saves "0" and returns 10000. Synchronized on the instance, so two calls on the
     * same object cannot read the same stored value.
     */
    private synchronized int nextAlarmId() {
        AppMain app = (AppMain) context.getApplicationContext();
        String requestCode = "0" + app.getParam(AppUtility.ParamKey.alarm_id_save, false);
        int nextIntent = (Integer.valueOf(requestCode) + 1) % 2000;
        app.setParam(AppUtility.ParamKey.alarm_id_save, String.valueOf(nextIntent), true, false);
        return nextIntent + 10000;
    }

    /**
     * Clears the system alarm status in the database and schedules again through
     * AppUtility.alarmUtility. If either the database helper or alarmUtility is still null, it
     * does nothing.
     */
    public static void resetAllAlarm() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "resetAllAlarm");
        if (resetting) return;
        resetting = true;
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "resetAllAlarm.lock");
            if (AppUtility.baseDBHelper != null) {
                if (AppUtility.alarmUtility != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "resetAllAlarm Start");
                    // 清掉鬧鐘資料後重新排定
                    AppUtility.baseDBHelper.resetSysAlarmStatus();
                    AppUtility.alarmUtility.scheduleAlarms();
                }
            }
        } finally {
            resetting = false;
        }
    }

    /**
     * Same as saveAlarmData, but the boolean result is dropped.
     */
    public void setAlarm(Calendar cal, ItemAppAlarmDetail.emAlarmType alarm_type, String dataKey, String msgKey, String msgValue) { saveAlarmData(cal, alarm_type, dataKey, msgKey, msgValue); }

    /**
     * Stores a system row and a detail row for one timestamp, to be registered later by
     * scheduleAlarms. A null calendar saves nothing and still returns true; only an exception
     * gives false.
     */
    public boolean saveAlarmData(Calendar cal, ItemAppAlarmDetail.emAlarmType alarm_type, String dataKey, String msgKey, String msgValue) {
        try {
            if (cal != null) {
                String fDateTime = DateTimeUtility.formatDateTime(cal.getTime());
                Long timeStamp = cal.getTimeInMillis();
                ItemAppAlarmSys alarmSys = new ItemAppAlarmSys();
                alarmSys.setDateTime(fDateTime);
                alarmSys.setTimeStamp(timeStamp);
                alarmSys.setStatus(ItemAppAlarmSys.SysAlarmStatus.wait);
                // An alarm id of -1 marks the row as not yet registered; scheduleAlarms treats any
                // id <= 0 as new and gives it one from nextAlarmId.
                alarmSys.setAlarmid(-1);

                ItemAppAlarmDetail alarmDetail = new ItemAppAlarmDetail();
                alarmDetail.setActionid(-1);
                alarmDetail.setAction(alarm_type);
                alarmDetail.setTimeStamp(timeStamp);
                alarmDetail.setActionKey(dataKey);
                alarmDetail.setMessage(msgKey);
                alarmDetail.setActionParam(msgValue);
                alarmDetail.setPush_status(ItemAppAlarmDetail.emPushStatus.NotYet.getCode());
                AppUtility.baseDBHelper.saveAlarm(alarmSys, alarmDetail);
            }
            return true;
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG,
                    "setAlarmData.Exception" + ex.getMessage());
            return false;
        }
    }

    /**
     * Writes the system and detail rows for one job alarm at its stored job time. The detail keeps
     * the job serial as its key, the lead minutes as message and the alarm title as parameter.
     * Returns true after saving; a null item or any exception (for example, a time string that
     * does not parse) returns false.
     */
    public boolean saveJobAlarmData(ItemAlarm itemAlarm) {
        try {
            if (itemAlarm != null) {
                Calendar cal = DateTimeUtility.parseCalendar(itemAlarm.getAmJobTime(), "yyyy-MM-dd HH:mm:ss");

                String fDateTime = itemAlarm.getAmJobTime();
                Long timeStamp = cal.getTimeInMillis();
                String alarmTitle = context.getResources().getString(R.string.alarm_title);
                // Stored as a positive number of minutes: setting index "3" maps to -15, so the
                // message is "15".
                String alarmMinute = String.valueOf(Math.abs(getWarnTimeMinutes(AppUtility.ParamKey.setting_warn_time_save, "3")));

                ItemAppAlarmSys alarmSys = new ItemAppAlarmSys();
                alarmSys.setDateTime(fDateTime);
                alarmSys.setTimeStamp(timeStamp);
                alarmSys.setStatus(ItemAppAlarmSys.SysAlarmStatus.wait);
                alarmSys.setAlarmid(-1);

                ItemAppAlarmDetail alarmDetail = new ItemAppAlarmDetail();
                alarmDetail.setActionid(-1);
                alarmDetail.setAction(ItemAppAlarmDetail.emAlarmType.job_alarm);
                alarmDetail.setTimeStamp(timeStamp);
                alarmDetail.setActionKey(itemAlarm.getAmJobSn());
                alarmDetail.setMessage(alarmMinute);
                alarmDetail.setActionParam(alarmTitle);
                // Set and Remove statuses leave the push pending (NotYet), while Close and Delete
                // mark it ClosePush. Any other status, such as Wait, leaves the push status as the
                // new detail object holds it.
                if (!AppUtility.isStringEqualsIgnoreCase(ItemAlarm.AlarmStatus.Set.name(), itemAlarm.getAmStatus())) {
                    if (!AppUtility.isStringEqualsIgnoreCase(ItemAlarm.AlarmStatus.Remove.name(), itemAlarm.getAmStatus())) {
                        if (AppUtility.isStringEqualsIgnoreCase(ItemAlarm.AlarmStatus.Close.name(), itemAlarm.getAmStatus())
                                || AppUtility.isStringEqualsIgnoreCase(ItemAlarm.AlarmStatus.Delete.name(), itemAlarm.getAmStatus())
                                || AppUtility.isStringEqualsIgnoreCase(ItemAlarm.AlarmStatus.Remove.name(), itemAlarm.getAmStatus())) {
                            alarmDetail.setPush_status(ItemAppAlarmDetail.emPushStatus.ClosePush.getCode());
                        }
                    } else {
                        alarmDetail.setPush_status(ItemAppAlarmDetail.emPushStatus.NotYet.getCode());
                    }
                } else {
                    alarmDetail.setPush_status(ItemAppAlarmDetail.emPushStatus.NotYet.getCode());
                }

                AppUtility.baseDBHelper.saveAlarm(alarmSys, alarmDetail);

                return true;
            }
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG,
                    "setJobAlarmData.Exception" + ex.getMessage());
        }
        return false;
    }

    /**
     * Cancels the registered broadcast for this alarm's amID, marks its job notifications
     * ClosePush, then sets Close on the passed object and in the database. The database close is
     * keyed by the alarm's job time string, not by its id.
     */
    public void closeAlarm(ItemAlarm itemAlarm) {
        if (itemAlarm != null) {
            this.cancelAlarm(itemAlarm, false, "", "");
            // 標記已關閉
            this.cancelPushDetails(ItemAppAlarmDetail.emAlarmType.job_alarm, itemAlarm.getAmJobSn());

            itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Close.name());
            AppUtility.baseDBHelper.closeAlarm(itemAlarm.getAmJobTime());
        }
    }

    /**
     * Progress uses message code 3002 with the index and the total, sent before each alarm is
     * closed, so the last report for n alarms is n-1 of n.
     */
    public void closeAllAlarms(Handler handler) {
        List<ItemAlarm> alarms = AppUtility.baseDBHelper.getEarliestSetAlarms();
        if (alarms != null) {
            for (int i = 0; i < alarms.size(); i++) {
                AppUtility.sendHandlerMessage(handler, 3002, i, alarms.size(), 0.0F, 100f);
                closeAlarm(alarms.get(i));
            }
        }
    }

    /**
     * Picks the notification text by how many alarms the job has: one gives the single template
     * with the job content and lead minutes, more gives the multi template with the count. With
     * setting "3" and 4 alarms the arguments are "4" and "15". A count of 0 keeps
     * initAlarmMassage; a missing job, or an empty or null result, falls back to the generic
     * alarm_msg string.
     */
    public String buildJobPushMessage(String job_sn, String initAlarmMassage) {
        String alarmMassage = initAlarmMassage;
        int cntJob = AppUtility.baseDBHelper.countAlarmsForJob(job_sn);
        if (cntJob > 0) {
            int alarmMinute = getWarnTimeMinutes(AppUtility.ParamKey.setting_warn_time_save, "3");
            if (cntJob == 1) {
                ItemJobsInfo jobInfo = AppUtility.baseDBHelper.getJobInfo(job_sn);
                if (jobInfo != null) {
                    alarmMassage = String.format(context.getResources().getString(R.string.alarm_action_push_message_signle), jobInfo.getJob_content(), String.valueOf(Math.abs(alarmMinute)));
                } else {
                    alarmMassage = "";
                }
            } else {
                alarmMassage = String.format(context.getResources().getString(R.string.alarm_action_push_message_multi), String.valueOf(cntJob), String.valueOf(Math.abs(alarmMinute)));
            }
        }
        if (alarmMassage == null || alarmMassage.equalsIgnoreCase("")) {
            alarmMassage = context.getResources().getString(R.string.alarm_msg);
        }

        return alarmMassage;
    }

    /**
     * Same template choice as buildJobPushMessage, but the count comes from the caller and there
     * is no starting message, so a count of 0 or a missing job gives alarm_msg.
     */
    public String buildPushMessage(String job_sn, int totalCount) {
        String alarmMassage = "";

        if (totalCount > 0) {
            int alarmMinute = getWarnTimeMinutes(AppUtility.ParamKey.setting_warn_time_save, "3");
            if (totalCount == 1) {
                ItemJobsInfo jobInfo = AppUtility.baseDBHelper.getJobInfo(job_sn);
                if (jobInfo != null) {
                    alarmMassage = String.format(context.getResources().getString(R.string.alarm_action_push_message_signle), jobInfo.getJob_content(), String.valueOf(Math.abs(alarmMinute)));
                }
            } else {
                alarmMassage = String.format(context.getResources().getString(R.string.alarm_action_push_message_multi), String.valueOf(totalCount), String.valueOf(Math.abs(alarmMinute)));
            }
        }
        if (alarmMassage.equalsIgnoreCase("")) {
            alarmMassage = context.getResources().getString(R.string.alarm_msg);
        }

        return alarmMassage;
    }

    /**
     * Both names give the same result as minutesBefore.
     */
    public int convertWarnTime(int timeValue) { return minutesBefore(timeValue); }
    public int getWarnMinutes(int timeValue) { return minutesBefore(timeValue); }

    /**
     * Maps the stored setting index to a minute offset: 0 is none, 1 to 6 step by 5 from -5 to
     * -30. Results are negative so that adding them moves a time earlier. Indexes outside 0 to 6
     * also give 0, which callers read as "no reminder".
     */
    public int minutesBefore(int timeValue) {
        switch (timeValue) {
            case 0:
                return 0;
            case 1:
                return -5;
            case 2:
                return -10;
            case 3:
                return -15;
            case 4:
                return -20;
            case 5:
                return -25;
            case 6:
                return -30;
            default:
                return 0;
        }
    }

    /**
     * Returns the mapped minute offset, not the raw stored number.
     */
    public int getParamInt(AppUtility.ParamKey key, String defaultValue) { return getWarnTimeMinutes(key, defaultValue); }

    /**
     * Reads the stored setting index and maps it through minutesBefore; an empty value uses
     * defaultValue, so the usual default "3" gives -15. Integer.valueOf throws
     * NumberFormatException for a stored value that is not an integer.
     */
    public int getWarnTimeMinutes(AppUtility.ParamKey key, String defaultValue) {
        AppMain app = (AppMain) context.getApplicationContext();
        String alarmMinute = app.getParam(key, false);
        if (AppUtility.isEmptyString(alarmMinute)) {
            alarmMinute = defaultValue;
        }
        return minutesBefore(Integer.valueOf(alarmMinute));
    }

    /**
     * Works out the alarm time string for a job. All-day jobs with a schedule ring at 08:00:00 on
     * their start date, all-day jobs without one at 08:00:00 on the day before their deadline, and
     * other jobs at their start plus the lead offset. When the date cannot be formatted, an empty
     * string comes back without the time part.
     */
    public String getAlarmTime(ItemJobsInfo itemJob) {
        int alarmMinute = getWarnTimeMinutes(AppUtility.ParamKey.setting_warn_time_save, "3");

        if (itemJob.getIs_all_day_job().equalsIgnoreCase("Y") && itemJob.getHas_schedule().equalsIgnoreCase("Y")) {
            String fDate = DateTimeUtility.formatDateAddDays(DateTimeUtility.parseDateTime(itemJob.getJob_dttm_start()), 0);
            if (!fDate.equalsIgnoreCase("")) {
                fDate = fDate + " 08:00:00";
            }

            return fDate;
        } else if (itemJob.getIs_all_day_job().equalsIgnoreCase("Y") && itemJob.getHas_schedule().equalsIgnoreCase("N")) {
            // For example, a deadline on the 20th gives the 19th at 08:00:00.
            String fDate = DateTimeUtility.formatDateAddDays(DateTimeUtility.parseDateTime(itemJob.getJob_deadline()), -1); // 前一日
            if (!fDate.equalsIgnoreCase("")) {
                fDate = fDate + " 08:00:00";
            }

            return fDate;
        } else {
            // A start of 10:00:00 with setting "3" (-15) gives 09:45:00; with setting "0" the
            // alarm time equals the start.
            return DateTimeUtility.formatDateTimeAddMinutes(DateTimeUtility.parseDateTime(itemJob.getJob_dttm_start()), alarmMinute);
        }
    }

    /* 將告警狀態設為 Delete, 若為設定狀態則先取消鬧鐘
     */
    public void deleteAlarm(ItemAlarm itemAlarm) {
        // An alarm already in Delete is skipped, so no second cancel or update is made. Only a Set
        // alarm has its broadcast cancelled and its notifications closed. The status change is
        // written to the passed object as well as the database.
        if (itemAlarm != null) {
            if (!itemAlarm.getAmStatus().equalsIgnoreCase(ItemAlarm.AlarmStatus.Delete.name())) {
                if (itemAlarm.getAmStatus().equalsIgnoreCase(ItemAlarm.AlarmStatus.Set.name())) {
                    this.cancelAlarm(itemAlarm, false, "", "");
                    // 標記已關閉
                    this.cancelPushDetails(ItemAppAlarmDetail.emAlarmType.job_alarm, itemAlarm.getAmJobSn());
                }
                itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Delete.name());
                AppUtility.baseDBHelper.updateAlarm(itemAlarm);
            }
        }
    }

    /* 將工作的告警狀態設為 Delete
     */
    public void removeAlarm(String jobSn) {
        // Nothing happens when the job has no alarm row.
        ItemAlarm itemAlarm = AppUtility.baseDBHelper.getAlarmByJobSn(jobSn);
        if (itemAlarm != null) {
            int alarmMinute = getWarnTimeMinutes(AppUtility.ParamKey.setting_warn_time_save, "3");
            String sNow = DateTimeUtility.formatDateTime(new Date());
            String preAmTime = itemAlarm.getAmJobTime();

            ItemAlarm preAlarm = AppUtility.baseDBHelper.findMinAlarmByTime(preAmTime);
            // When this job's alarm is the one findMinAlarmByTime returns for its time (same amID)
            // and is still Wait or Set, it is deleted and the status for that time is reset. In
            // every case its own row ends up in Delete.
            if (preAlarm != null && itemAlarm.getAmID() == preAlarm.getAmID()) {
                if (preAlarm.getAmStatus().equalsIgnoreCase(ItemAlarm.AlarmStatus.Wait.name()) ||
                        preAlarm.getAmStatus().equalsIgnoreCase(ItemAlarm.AlarmStatus.Set.name())) {
                    this.deleteAlarm(preAlarm);
                    // 標記刪除
                    AppUtility.baseDBHelper.resetAlarmStatus(preAlarm.getAmJobTime());
                }
            }

            itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Delete.name());
            AppUtility.baseDBHelper.updateAlarm(itemAlarm);
        }
    }

    /**
     * The order matters: removeAlarm marks the row Delete first, so deleteDeletedAlarms can purge
     * it; then the job's notification details are marked ClosePush.
     */
    public void removeJobAlarm(String jobSn) {
        removeAlarm(jobSn);
        AppUtility.baseDBHelper.deleteDeletedAlarms();
        // 完成工作告警資料
        AppUtility.alarmUtility.cancelPushDetails(ItemAppAlarmDetail.emAlarmType.job_alarm, jobSn);
    }

    /**
     * Runs setAlarmsWithProgress with a null handler across the full 0 to 100 range.
     */
    public void rebuildAllAlarms() {
        AppUtility.alarmUtility.setAlarmsWithProgress(null, 0, 0F, 100F);
    }

    /**
     * For each alarm in Wait, reports progress and calls cancelJobAlarm, which writes its system
     * and detail rows and marks it set in the database; it does not register anything with
     * AlarmManager itself.
     */
    public void setAlarmsWithProgress(Handler handler, final int handleMessageCode, float percentFrom, float percentTo) {
        List<ItemAlarm> alarms = AppUtility.baseDBHelper.getWaitAlarms();
        // With no waiting alarms, a single 1 of 1 message is sent, so the progress display still
        // reaches percentTo.
        if (alarms == null || alarms.size() == 0) {
            AppUtility.sendHandlerMessage(handler, handleMessageCode, 1, 1, percentFrom, percentTo);
        } else {
            for (int i = 0; i < alarms.size(); i++) {
                AppUtility.sendHandlerMessage(handler, handleMessageCode, i, alarms.size(), percentFrom, percentTo);
                AppUtility.alarmUtility.cancelJobAlarm(alarms.get(i));
            }
        }
    }

    /**
     * Resyncs in phases on message code 3002: 0 to 50% closes every alarm in Set, 50 to 80%
     * rebuilds alarm rows from the active jobs, and the rest up to 100% writes rows for alarms
     * left in Wait. Nothing runs when the alarm list is null.
     */
    public void syncAlarms(Handler handler) {
        List<ItemAlarm> alarms = AppUtility.baseDBHelper.getAlarmsByStatus(null);
        if (alarms != null) {
            // 關閉已設定的資料 並從工作資料中重新設定。
            float percentFrom = 0F;
            float percentTo = 50.0F;
            for (int i = 0; i < alarms.size(); i++) {
                AppUtility.sendHandlerMessage(handler, 3002, i, alarms.size(), percentFrom, percentTo);
                // 關閉狀態為設定的告知
                if (alarms.get(i).getAmStatus().equalsIgnoreCase(ItemAlarm.AlarmStatus.Set.name())) {
                    this.closeAlarm(alarms.get(i));
                    // 標記關閉
                    AppUtility.baseDBHelper.closeAlarm(alarms.get(i).getAmJobTime());
                }
            }

            // The job pass runs only when a reminder is enabled; when it is skipped, the last
            // phase starts at 50% so progress stays continuous.
            if (getWarnTimeMinutes(AppUtility.ParamKey.setting_warn_time_save, "3") < 0) {
                // 小於0表示, 有提醒設定
                List<ItemJobsInfo> jobs = AppUtility.baseDBHelper.listActiveJobs(); // 取得有效
                for (int j = 0; j < jobs.size(); j++) {
                    AppUtility.sendHandlerMessage(handler, 3002, j, jobs.size(), 50.0F, 80.0F);
                    AppUtility.alarmUtility.updateJobAlarm(jobs.get(j));
                }
                percentFrom = 80.0F;
            } else {
                percentFrom = 50.0F;
            }

            // Runs after the job pass, so alarms that pass just set to Wait are included.
            setAlarmsWithProgress(handler, 3002, percentFrom, 100.0F);
        }
    }

    /**
     * Recomputes each active job in the database only, then registers all waiting system rows with
     * one scheduleAlarms call at the end instead of once per job. Nothing is scheduled when the
     * job list is null.
     */
    public void resetJobAlarms(Handler handler) {
        List<ItemJobsInfo> jobsInfo = AppUtility.baseDBHelper.listActiveJobs(); // 取得有效
        if (jobsInfo != null) {
            for (int i = 0; i < jobsInfo.size(); i++) {
                AppUtility.sendHandlerMessage(handler, 3002, i, jobsInfo.size(), 0F, 100.0F);
                AppUtility.alarmUtility.updateJobAlarmDbOnly(jobsInfo.get(i));
            }
            AppUtility.alarmUtility.scheduleAlarms();
        }

    }

    /**
     * Despite the name, this saves the job's system and detail rows and marks the alarm set in the
     * database by its job time; it does not call AlarmManager.
     */
    public void cancelJobAlarm(ItemAlarm itemAlarm) {
        if (itemAlarm != null) {
            String alarmMassage = this.buildJobPushMessage(itemAlarm.getAmJobSn(), "");
            this.saveJobAlarmData(itemAlarm);
            AppUtility.baseDBHelper.setAlarm(itemAlarm.getAmJobTime());
        }
    }

    /**
     * Cancels the broadcast registered for this alarm's amID. With skipRemove true, the intent is
     * built but nothing is cancelled. Empty inMessageType or inSubject fall back to the
     * alarm_title and alarm_msg strings.
     */
    public void cancelAlarm(ItemAlarm itemAlarm, boolean skipRemove, String inMessageType, String inSubject) {
        if (itemAlarm != null) {
            // 更換語系
            if (AppUtility.lang_setting != LanguageUtility.emLanguageSetting.lang_system) {
                AppUtility.setAppLanguage(context, AppUtility.lang_setting, false);
            }

            int alarmMinute = getWarnTimeMinutes(AppUtility.ParamKey.setting_warn_time_save, "3");
            TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "Call AlarmManager-1");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // 工作告警
            Calendar preCal = DateTimeUtility.toCalendar(itemAlarm.getAmJobTime(), 0);

            String messageType = inMessageType;
            if (messageType.equalsIgnoreCase("")) {
                messageType = context.getResources().getString(R.string.alarm_title);
            }
            String messageSubject = inSubject;
            if (messageSubject.equalsIgnoreCase("")) {
                messageSubject = context.getResources().getString(R.string.alarm_msg);
            }
            Intent swap = new Intent(context, AlarmReceiver.class);
            swap.setAction(context.getResources().getString(R.string.alarm_action));
            swap.putExtra(ItemAlarm.AlarmNotificationParam.msg_id.name(), String.valueOf(itemAlarm.getAmID()));
            swap.putExtra(ItemAlarm.AlarmNotificationParam.msg_title.name(), messageType);
            swap.putExtra(ItemAlarm.AlarmNotificationParam.msg_subject.name(), messageSubject);
            swap.putExtra(ItemAlarm.AlarmNotificationParam.job_sn.name(), itemAlarm.getAmJobSn());
            // PendingIntent lookup matches on request code and on the Intent's action, component,
            // data and categories; extras are ignored, so the title and subject here do not affect
            // which broadcast is cancelled.
            int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT;
            PendingIntent swapPending = PendingIntent.getBroadcast(context, itemAlarm.getAmID(), swap, flags);

            if (!skipRemove) {
                alarmManager.cancel(swapPending);
            }
        }
    }

    /* 依工作資料更新告警資料表:
     * 通知時間已過或工作已結束時移除告警,
     * 否則依同時間的告警與提醒設定決定 Wait / Set / Close / Delete 狀態
     */
    public void updateJobAlarm(ItemJobsInfo itemJob) {
        // The warn setting is read once and used for both the time calculation in getAlarmTime and
        // the status choice below.
        if (itemJob != null) {
            // 取得提醒提前時間
            int warnTime = getWarnTimeMinutes(AppUtility.ParamKey.setting_warn_time_save, "3");

            String sNow = DateTimeUtility.formatDateTime(new Date());
            String sDataDT = this.getAlarmTime(itemJob);

            // May be null for a job that has no alarm row yet.
            ItemAlarm itemAlarm = AppUtility.baseDBHelper.getAlarmByJobSn(itemJob.getJob_sn());

            // 資料不在更新範圍，直接刪除
            if (DateTimeUtility.compareDateTime(sNow, sDataDT) > 0 || ItemJobsInfo.isFinishJob(itemJob.getJob_status_code())) {
                // A job past its alarm time or finished with no alarm row needs no change.
                if (itemAlarm != null) {
                    this.removeAlarm(itemAlarm.getAmJobSn());
                }
            } else {
                // 找出同一告警時間的告警
                ItemAlarm alarmAtTime = AppUtility.baseDBHelper.findMinAlarmByTime(sDataDT);

                // 此為新工作單, 及尚未啟用鬧鐘, 則進行建立鬧鐘
                if (itemAlarm == null) {
                    // amID -1 is a placeholder; the row is read back after insertion so that
                    // itemAlarm carries the id the database assigned, which the id comparison
                    // below relies on.
                    itemAlarm = new ItemAlarm();
                    itemAlarm.setAmID(-1);
                    itemAlarm.setAmJobSn(itemJob.getJob_sn());
                    itemAlarm.setAmJobTime(sDataDT);
                    itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Wait.name());
                    AppUtility.baseDBHelper.insertTaskAlarm(itemAlarm);
                    itemAlarm = AppUtility.baseDBHelper.getAlarmByJobSn(itemJob.getJob_sn());
                } else {
                    // 重擬告警的和資料庫的告警時間相較無變動，直接返回
                    if (itemAlarm.getAmJobTime().equalsIgnoreCase(sDataDT)) {
                        return;
                    }
                    // 判斷舊資料和告警資料是否相符
                    ItemAlarm alarmOrgAtTime = AppUtility.baseDBHelper.findMinAlarmByTime(itemAlarm.getAmJobTime());
                    // The old time's status is reset only when this job's alarm is the one
                    // returned for that time, so another job's alarm at the same old time is left
                    // alone.
                    if (alarmOrgAtTime != null && alarmOrgAtTime.getAmJobSn().equalsIgnoreCase(itemAlarm.getAmJobSn())) {
                        // 如果是設定狀態，則要在通知清單中刪除
                        if (alarmOrgAtTime.getAmStatus().equalsIgnoreCase(ItemAlarm.AlarmStatus.Set.name())) {
                            this.deleteAlarm(alarmOrgAtTime);
                        }
                        // 標記刪除
                        AppUtility.baseDBHelper.resetAlarmStatus(alarmOrgAtTime.getAmJobTime());
                    }
                }

                // From here the object holds the new time; it is written only by the update at the
                // end of the method.
                itemAlarm.setAmJobTime(sDataDT);

                // 沒有同時間的告警: 有提醒設定則狀態改為等待, 否則改為關閉
                if (alarmAtTime == null) {
                    // Since minutesBefore returns only 0 or negative values, warnTime < 0 means a
                    // reminder is enabled.
                    if (warnTime < 0) {
                        itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Wait.name());
                    } else {
                        itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Close.name());
                    }
                } else {
                    // A result of exactly -2 from compareDateTime closes the alarm without looking
                    // at the other alarm at the same time.
                    if (DateTimeUtility.compareDateTime(sNow, sDataDT) == -2) {
                        itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Close.name());
                    } else if (ItemJobsInfo.isFinishJob(itemJob.getJob_status_code())) {
                        itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Delete.name());
                    } else {
                        if (warnTime < 0) {
                            // 比較兩筆告警的編號
                            if (itemAlarm.getAmID() > alarmAtTime.getAmID()) {
                                if (alarmAtTime.getAmStatus().equalsIgnoreCase(ItemAlarm.AlarmStatus.Set.name())) {
                                    itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Set.name());
                                } else {
                                    itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Wait.name());
                                }
                            } else {
                                if (alarmAtTime.getAmStatus().equalsIgnoreCase(ItemAlarm.AlarmStatus.Set.name())) {
                                    this.deleteAlarm(alarmAtTime);
                                }
                                // 標記刪除
                                AppUtility.baseDBHelper.resetAlarmStatus(alarmAtTime.getAmJobTime());
                                // 重設此筆待生效
                                itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Wait.name());
                            }
                        } else {
                            itemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Close.name()); // close, 不用執行了
                        }
                    }
                }

                // The status is written even when no other alarm shares the time.
                AppUtility.baseDBHelper.updateAlarm(itemAlarm);
            }
        }
    }

    /**
     * Same as updateJobAlarmDbOnly.
     */
    public void setJobAlarm(ItemJobsInfo itemJob) { updateJobAlarmDbOnly(itemJob); }

    /* 只更新資料庫的告警資料, 不設定 AlarmManager
     */
    public void updateJobAlarmDbOnly(ItemJobsInfo itemJob) {
        // A new job alarm is built in memory but not inserted; only an existing row is updated,
        // while saveJobAlarmData still writes the system and detail rows for new and existing
        // alarms alike.
        if (itemJob != null) {
            // 取得提醒提前時間
            int warnTime = getWarnTimeMinutes(AppUtility.ParamKey.setting_warn_time_save, "3");

            String sNow = DateTimeUtility.formatDateTime(new Date());
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, " app_setJobAlarmOnlyDBTwo.sSysDT=" + sNow);
            String sDataDT = this.getAlarmTime(itemJob);
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, " app_setJobAlarmOnlyDBTwo.sDataDT=" + sDataDT);

            ItemAlarm mItemAlarm = AppUtility.baseDBHelper.getAlarmByJobSn(itemJob.getJob_sn());
            boolean isAmIdExist = false;
            if (mItemAlarm == null) {
                isAmIdExist = false;
                mItemAlarm = new ItemAlarm();
                mItemAlarm.setAmJobSn(itemJob.getJob_sn());
                mItemAlarm.setAmJobTime(sDataDT);
                mItemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Wait.name());
            } else {
                isAmIdExist = true;
                mItemAlarm.setAmJobTime(sDataDT);
            }

            // 1.如果設定不為0分鐘、工作未結束、工作未逾時，則設定告警
            // 2.否則，關閉狀態
            if (warnTime != 0 && DateTimeUtility.compareDateTime(sNow, sDataDT) <= 0 && !ItemJobsInfo.isFinishJob(itemJob.getJob_status_code())) {
                mItemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Wait.name());

                // 判斷時間和當前的關係
                int timeGap = DateTimeUtility.compareDateTime(sDataDT, sNow);
                // The reverse comparison decides the final status: -2 or any value <= 0 closes the
                // alarm, and a positive gap sets it.
                if (timeGap == -2 || timeGap <= 0) {
                    // 已過期，狀態設定關閉
                    mItemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Close.name());
                } else {
                    // 判斷是否結束工作
                    if (ItemJobsInfo.isFinishJob(itemJob.getJob_status_code())) {
                        mItemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Delete.name());
                    } else {
                        mItemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Set.name());
                    }
                }
                if (isAmIdExist) {
                    AppUtility.baseDBHelper.updateAlarm(mItemAlarm);
                }

                TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, " app_setJobAlarmOnlyDBTwo.mItemAlarm.getAmStatus=" + mItemAlarm.getAmStatus());
                // The status chosen above decides the push state: Set gives NotYet, so a
                // notification is still due, and Close gives ClosePush.
                this.saveJobAlarmData(mItemAlarm);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, " app_setJobAlarmOnlyDBTwo.mItemAlarm 關閉設定");
                mItemAlarm.setAmStatus(ItemAlarm.AlarmStatus.Close.name());
                if (isAmIdExist) {
                    // Only the status column of an existing row is changed; a job without an alarm
                    // row gets no row here.
                    AppUtility.baseDBHelper.updateTaskAlarmStatus(mItemAlarm.getAmJobSn(), mItemAlarm.getAmStatus());
                }
                this.cancelPushDetails(ItemAppAlarmDetail.emAlarmType.job_alarm, mItemAlarm.getAmJobSn());
            }
        }
    }

    /**
     * Removes system alarms, detail rows and their registrations older than seven days.
     * Synchronized with scheduleAlarms on the same instance, so the two do not interleave on one
     * object. Any exception is logged and the remaining steps are skipped.
     */
    public synchronized void clearExpiredAlarms() {
        try {
            // The cutoff is now minus 7 days, re-parsed to epoch milliseconds, so rows with a
            // timestamp below it count as expired.
            Date currDate = DateTimeUtility.parseDate(DateTimeUtility.getDateTimeAddDays(-7), "yyyy-MM-dd HH:mm:ss");
            long late = currDate.getTime();
            List<ItemAppAlarmSys> lstItem = AppUtility.baseDBHelper.listSysAlarmsBefore(late);
            if (lstItem != null && lstItem.size() > 0) {
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "Call AlarmManager-10");
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                for (ItemAppAlarmSys item : lstItem) {
                    // Only rows with an id above 0 were ever registered by scheduleAlarms;
                    // rebuilding their PendingIntent with that id lets AlarmManager find and
                    // cancel them.
                    if (item.getAlarmid() > 0) {
                        PendingIntent swapPending = createAlarmIntent(item);
                        if (swapPending != null) {
                            TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "Call AlarmManager.getTimeStamp=" + item.getTimeStamp());
                            alarmManager.cancel(swapPending);
                        }
                    }
                }
            }
            // Runs even when no expired system rows were listed, so detail rows older than the
            // cutoff are still removed.
            AppUtility.baseDBHelper.deleteAlarmsBefore(late);
            AppUtility.baseDBHelper.deleteAlarmDetailDataBefore(late);
        } catch (Exception ex) {
            TraceUtility.traceStackTrace(ex);
        }
    }

    /**
     * Same as cancelPushDetails, with the result dropped.
     */
    public void cancelAlarm(ItemAppAlarmDetail.emAlarmType alarm_type, String dataKey) { cancelPushDetails(alarm_type, dataKey); }

    /* 將該類型與資料鍵的通知明細標示為 ClosePush
     */
    public boolean cancelPushDetails(ItemAppAlarmDetail.emAlarmType alarm_type, String dataKey) {
        // Rows are updated one by one, so an exception partway leaves the earlier ones already
        // marked. The result is false on every path.
        try {
            List<ItemAppAlarmDetail> lstItem = AppUtility.baseDBHelper.getAlarmDetails(alarm_type, dataKey);
            if (lstItem != null) {
                for (ItemAppAlarmDetail item : lstItem) {
                    item.setPush_status(ItemAppAlarmDetail.emPushStatus.ClosePush.getCode());
                    AppUtility.baseDBHelper.updateAlarmDetailRecord(item);
                }
            }
            return false;
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "removeAlarmData.Exception" + ex.getMessage());
            return false;
        }
    }

    public void cancelAlarms(ItemAppAlarmDetail.emAlarmType alarm_type, String dataKey) { deleteAlarmDetails(alarm_type, dataKey); }

    // 依類型與資料鍵前綴刪除告警明細
    public boolean deleteAlarmDetails(ItemAppAlarmDetail.emAlarmType alarm_type, String dataKey) {
        // dataKey works as a prefix: "J12" also matches "J120" and "J12-A", and a '%' or '_'
        // inside dataKey acts as a wildcard. A null type deletes nothing. The result is false on
        // every path.
        try {
            if (alarm_type != null) {
                String sWhere = "";
                String[] whereArgs;
                sWhere += BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name() + "=? And " + BaseDBSettings.TbAlarmDetailDataColumn.AD_datakey.name() + " like ?";
                whereArgs = new String[]{alarm_type.getCode(), dataKey + "%"};
                AppUtility.baseDBHelper.deleteAlarmDetailData(sWhere, whereArgs);
            }
            return false;
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "setAlarmData.Exception" + ex.getMessage());
            return false;
        }
    }

    /**
     * All three names only run scheduleAlarms.
     */
    public void refreshAlarms() { scheduleAlarms(); }
    public void refreshAlarm() { scheduleAlarms(); }
    public void registerAlarms() { scheduleAlarms(); }

    /**
     * Registers the waiting system rows returned by getWaitingSysAlarms with AlarmManager. If
     * exact alarms are not allowed, nothing changes and the rows stay waiting for a later call.
     */
    public synchronized void scheduleAlarms() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runAlarmSetTwo");
        List<ItemAppAlarmSys> lstItem = AppUtility.baseDBHelper.getWaitingSysAlarms(30); // 取得待設定的鬧鐘
        if (lstItem != null && lstItem.size() > 0) {
            if (canScheduleExactAlarms(context)) {
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "Call AlarmManager-8");
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                for (ItemAppAlarmSys item : lstItem) {
                    // The time comes from the stored date-time string, not from the timestamp
                    // field.
                    Calendar cal = DateTimeUtility.toCalendar(item.getDateTime(), 0);
                    // A row keeps its id once it has one, so a later run rebuilds the same
                    // PendingIntent; with FLAG_UPDATE_CURRENT and the same PendingIntent,
                    // AlarmManager replaces the earlier alarm rather than adding another.
                    if (item.getAlarmid() <= 0) {
                        // 新增
                        int nextAlarmId = nextAlarmId();
                        item.setAlarmid(nextAlarmId);
                    } else {
                        // 更新
                        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "Call AlarmManager-8-1 ID已存在");
                        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "item.getDateTime=" + item.getDateTime());
                        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "item.getAlarmid=" + item.getAlarmid());
                        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "item.getStatus=" + item.getStatus().getCode());
                    }

                    PendingIntent swapPending = createAlarmIntent(item);
                    // RTC_WAKEUP uses wall-clock time and wakes the device; the AllowWhileIdle
                    // variant still fires while the device is idle.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), swapPending);
                    // Each row is saved right after it is registered, so rows handled before an
                    // exception keep their new id and set status.
                    item.setStatus(ItemAppAlarmSys.SysAlarmStatus.set); // 由wait改設定
                    AppUtility.baseDBHelper.saveAlarmSys(item);
                }
            }
        }

    }
}
