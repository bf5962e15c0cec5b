/*
 * Turns alarm broadcasts into status-bar notifications and writes the alarm's new state back to
 * the database. onReceive rebuilds every alarm after a device boot. Otherwise it applies the saved
 * app language and routes by action: the system-alarm action goes to handleAlarmVerTwo, and any
 * other action goes to handleAlarmVerOne. handleAlarmVerOne reads the alarm details from intent
 * extras and builds each notification inline. handleAlarmVerTwo loads the unpushed alarm rows for
 * one timestamp, fills an ItemAppPushData per row and passes it to showPushAlarm. Notification IDs
 * for both paths come from the persisted rolling counters in nextSequenceNumber.
 */
package com.zallalio.servicejdc.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAlarm.AlarmNotificationParam;
import com.zallalio.servicejdc.app.info.item.ItemAlarm.AlarmStatus;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.info.item_app.ItemAppPushData;
import com.zallalio.servicejdc.app.utilities.AlarmScheduler;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-alarm state in fields; shared state lives in AppUtility statics and the AppMain
 * parameters. The synchronized counter method locks only this receiver instance.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String TAG = "AlarmReceiver";

    /**
     * A null intent does nothing. Boot completion is checked first and returns before the language
     * step, because it only rebuilds the schedule and shows nothing. Exceptions thrown by either
     * handler are only traced here. An example is a NumberFormatException from a non-numeric alarm
     * ID or stored counter, so a bad alarm is dropped silently instead of failing the broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "intent is null=" + (intent == null));
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "context is null=" + (context == null));

        if (intent != null) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                AlarmScheduler.resetAllAlarm();
                return;
            }
            try {
                // The locale must be set before any resource string is read, so that titles and
                // channel names come out in the chosen language. The system setting leaves the
                // locale untouched.
                if (AppUtility.lang_setting != LanguageUtility.emLanguageSetting.lang_system)
                    AppUtility.setAppLanguage(context, AppUtility.lang_setting, false);
                // The action comparison ignores case, and every action other than the system-alarm
                // one goes to the legacy handler.
                if (AppUtility.isStringEqualsIgnoreCase(intent.getAction(), context.getResources().getString(R.string.alarm_sys_action))){
                    handleAlarmVerTwo(context, intent);
                } else {
                    handleAlarmVerOne(context, intent);
                }

            } catch (Exception e) {
                TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "onReceive.e=" + e.getMessage());
            }
        }

    }
    /**
     * Returns ini plus a counter kept in 0..999 that is read, incremented, wrapped and saved under
     * paramKey, so each caller gets IDs in ini..ini+999. For example, a stored "41" with ini 3000
     * becomes 42 and returns 3042. A stored "999" with ini 8000 wraps to 0 and returns 8000. Job
     * alarms use base 8000 with their own key. Attendance (3000) and atd (4000) share one key, so
     * they advance a single counter.
     */
    private synchronized int nextSequenceNumber(Context context,int ini, AppUtility.ParamKey paramKey) {
        String temp;
        AppMain aAppMain;
        aAppMain = (AppMain) context.getApplicationContext();

        temp = aAppMain.getParam(paramKey, false);
        // Prefixing "0" lets an empty stored value parse as 0 without changing a numeric one: ""
        // becomes "0", and "57" becomes "057", which is 57.
        temp = "0" + temp;
        int iCount = Integer.valueOf(temp); // new integer
        iCount++;
        // After 1000 calls the IDs repeat. Posting with an ID that is still on screen replaces
        // that older notification.
        iCount = (iCount % 1000);
        aAppMain.setParam(paramKey, String.valueOf(iCount), true, false); // increment

        return ini + iCount;
    }

    /**
     * Handles alarms whose details travel in intent extras. Three independent checks on the
     * action, for job, attendance and atd alarms, each build and post their own notification. The
     * attendance and atd checks then cancel the matching scheduled alarm and update its database
     * row.
     */
    private void handleAlarmVerOne(Context context, Intent intent) {
        String strMessage, temp, strAlarmTitle, strAlarmID, strAttendType;
        NotificationManager mNotificationManager = null;
        long when;
        AlarmManager alarmMgr;
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setAlarmVerOne");
        // One timestamp is shared by every notification built in this call.
        when = System.currentTimeMillis(); // message when time
        if (AppUtility.isStringEqualsIgnoreCase(intent.getAction(), context.getResources().getString(R.string.alarm_action))) {

            // The message type code fills BUNDLE_PUSH_TYPE and also selects the node the activity
            // may jump to.
            String strMsgType = AppUtility.PushMessageType.job.getCode();
            strAlarmID = intent.hasExtra(AlarmNotificationParam.msg_id.name())
                    ? intent.getStringExtra(AlarmNotificationParam.msg_id.name())
                    : "";
            if (strAlarmID != null && strAlarmID.equalsIgnoreCase("")) {
            }
            // A missing or empty title falls back to the generic alarm title resource.
            strAlarmTitle = intent.hasExtra(AlarmNotificationParam.msg_title.name())
                    ? intent.getStringExtra(AlarmNotificationParam.msg_title.name())
                    : "";
            if (strAlarmTitle == null || strAlarmTitle.equalsIgnoreCase("")) {
                strAlarmTitle = context.getResources().getString(R.string.alarm_title);
            }
            strMessage = intent.hasExtra(AlarmNotificationParam.msg_subject.name())
                    ? intent.getStringExtra(AlarmNotificationParam.msg_subject.name())
                    : "";

            String strJobSn = intent.hasExtra(AlarmNotificationParam.job_sn.name())
                    ? intent.getStringExtra(AlarmNotificationParam.job_sn.name())
                    : "";

            // The shown text combines the job SN with the subject extra. A missing subject arrives
            // here as an empty string.
            String strJobMsg = AppUtility.alarmUtility.buildJobPushMessage(strJobSn, strMessage);

            // The stored record for this job SN decides whether the alarm is still live.
            ItemAlarm mItemSchedule = AppUtility.baseDBHelper.getAlarmByJobSn(strJobSn);

            // A notification is posted only when a record exists and its status equals Set,
            // ignoring case. A missing record or any other status posts nothing.
            if (!(mItemSchedule == null
                    || !mItemSchedule.getAmStatus().equalsIgnoreCase(ItemAlarm.AlarmStatus.Set.name())
                    )  ){

                // Job notification IDs fall in 8000..8999.
                int iNotifyID = nextSequenceNumber(context,8000, ParamKey.alarm_job_number_save);
                mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                temp = context.getResources().getString(R.string.app_name) + "-" + strAlarmTitle;
                // The push flags and type tell the launched activity that it came from a
                // notification and what kind. The job SN extra lets it open that job.
                Intent mIntent = new Intent(context, bastogne_wellcome.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.setAction(context.getResources().getString(R.string.alarm_action_push));
                mIntent.putExtra(AlarmNotificationParam.job_sn.name(), strJobSn);
                mIntent.putExtra("BUNDLE_IS_PUSH", true);
                mIntent.putExtra("BUNDLE_PUSH_TYPE", strMsgType);


                // The auto-jump extra is added only when a node is mapped to this message type.
                String strToNode=NodeUtility.getNodeCodeByJumpCode(context,strMsgType);
                if (!AppUtility.isEmptyString(strToNode)){
                    mIntent.putExtra("BUNDLE_AUTO_TO_NODE",strToNode);
                }

                // Using the notification ID as request code gives each notification its own
                // PendingIntent. With FLAG_UPDATE_CURRENT, a shared request code for an equal
                // intent would overwrite the job SN extra of an earlier notification. On API 31+ a
                // mutability flag is required, so FLAG_IMMUTABLE is added there.
                PendingIntent pIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// SDK Version 31
                    pIntent = PendingIntent.getActivity(context, iNotifyID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pIntent = PendingIntent.getActivity(context, iNotifyID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ServiceJDC_Alarm_CHANNEL");

                Notification mNotification = builder
                        .setContentIntent(pIntent)
                        .setSmallIcon(R.drawable.mds_icon)
                        .setColor(context.getResources().getColor(R.color.C45A1E2))
                        .setWhen(when)
                        .setAutoCancel(false)
                        .setContentTitle(temp)
                        .setContentText(strJobMsg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(strJobMsg))
                        .build();
                // This flag is set on the built notification, so it overrides setAutoCancel(false)
                // above and a tap dismisses the notification.
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                // DEFAULT_ALL enables default sound, vibration and lights. These take effect
                // before API 26, where no channel carries them.
                mNotification.defaults = Notification.DEFAULT_ALL;
                // On API 26+ the channel must exist before notify. Creating it again with the same
                // ID does not make a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotificationManager.createNotificationChannel(new NotificationChannel(
                            "ServiceJDC_Alarm_CHANNEL",
                            context.getResources().getString(R.string.app_name) +
                                    context.getResources().getString(R.string.schedule_job_notify_name),
                            NotificationManager.IMPORTANCE_HIGH));
                }

                mNotificationManager.notify(iNotifyID, mNotification);
            }
            // This runs after the status check whether or not a notification was posted, so the
            // record is removed even when it was not Set. mItemSchedule can be null here when no
            // record matched the SN.
            AppUtility.alarmUtility.deleteAlarm(mItemSchedule);
        }
        // The attendance alarm takes its text from extras and shows it without a database check.
        // It then clears the scheduled check-in or check-out alarm named by attend_type.
        if (AppUtility.isStringEqualsIgnoreCase(intent.getAction(), context.getResources().getString(R.string.attend_alarm))) {

            String strMsgType = AppUtility.PushMessageType.attendance.getCode();

            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mIntent = new Intent(context, bastogne_wellcome.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("BUNDLE_IS_PUSH", true);
            mIntent.putExtra("BUNDLE_PUSH_TYPE", strMsgType);
            String strToNode=NodeUtility.getNodeCodeByJumpCode(context,strMsgType);
            if (!AppUtility.isEmptyString(strToNode)){
                mIntent.putExtra("BUNDLE_AUTO_TO_NODE",strToNode);
            }
            // The ID is parsed as an integer further down. A non-numeric value throws there and
            // ends the handler after the notification is already posted.
            strAlarmID = intent.hasExtra(AlarmNotificationParam.msg_id.name()) ? intent.getStringExtra(AlarmNotificationParam.msg_id.name()) : "";
            if (strAlarmID == null || strAlarmID.equalsIgnoreCase("")) {
                strAlarmID = "0"; // 如果沒有給參數，就預設編號為0
            }
            strAlarmTitle = intent.hasExtra(AlarmNotificationParam.msg_title.name()) ? intent.getStringExtra(AlarmNotificationParam.msg_title.name()) : "";
            if (strAlarmTitle == null || strAlarmTitle.equalsIgnoreCase("")) {
                strAlarmTitle = context.getResources().getString(R.string.attend_notify_name);
            }
            strMessage = intent.hasExtra(AlarmNotificationParam.msg_subject.name()) ? intent.getStringExtra(AlarmNotificationParam.msg_subject.name()) : "";
            // attend_type chooses what is cleared: "in" clears the check-in alarm, "off" clears
            // the check-out alarm and warnings, and any other value clears nothing.
            strAttendType = intent.hasExtra("attend_type") ? intent.getStringExtra("attend_type") : "";

            // Attendance IDs fall in 3000..3999, drawn from the counter shared with atd alarms.
            int iNotifyID = nextSequenceNumber(context,3000, ParamKey.alarm_attend_number_save);
            temp = context.getResources().getString(R.string.app_name) + "-" + strAlarmTitle;

            PendingIntent pIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// SDK Version 31
                pIntent = PendingIntent.getActivity(context, iNotifyID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pIntent = PendingIntent.getActivity(context, iNotifyID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Notification mNotification;
            // Before API 26 there are no channels, so sound and vibration come from the defaults
            // set on the notification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Notification.Builder builder = new Notification.Builder(context);
                builder
                        .setSmallIcon(R.drawable.mds_icon)
                        .setColor(context.getResources().getColor(R.color.C45A1E2))
                        .setContentTitle(temp)
                        .setContentText(strMessage)
                        .setStyle(new Notification.BigTextStyle().bigText(strMessage))
                        .setContentIntent(pIntent)
                        .setWhen(when);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setShowWhen(true);
                }
                mNotification = builder.build();
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                mNotification.defaults = Notification.DEFAULT_ALL;
                mNotificationManager.notify(iNotifyID, mNotification);
            } else {

                // The channel "attend" is created or updated on each call, and setName replaces
                // the placeholder name passed to the constructor. Its vibration, light and
                // bypass-DND settings govern this notification on API 26+.
                NotificationChannel mChannel = new NotificationChannel("attend", "atendance", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setBypassDnd(true);
                mChannel.canBypassDnd();
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setDescription("description of this notification");
                mChannel.setLightColor(Color.GREEN);
                mChannel.setName(context.getResources().getString(R.string.app_name) +
                        context.getResources().getString(R.string.attend_notify_name));
                mChannel.setShowBadge(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.enableVibration(true);
                mNotificationManager.createNotificationChannel(mChannel);

               // The builder refers to the channel by ID, and the channel has been registered just
               // above, before notify.
               Notification.Builder builder = new Notification.Builder(context, mChannel.getId());

                builder.setSmallIcon(R.drawable.mds_icon)
                        .setColor(context.getResources().getColor(R.color.C45A1E2))
                        .setContentTitle(temp)
                        .setContentText(strMessage)
                        .setStyle(new Notification.BigTextStyle().bigText(strMessage))
                        .setContentIntent(pIntent)
                        .setWhen(when);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setShowWhen(true);
                }
                mNotification = builder.build();
                // No defaults are set in this branch, because on API 26+ the channel decides sound
                // and vibration.
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(iNotifyID, mNotification);
            }

            // AlarmManager.cancel removes an alarm whose PendingIntent has the same request code
            // and an equal intent, comparing action, data, type, class and categories but not
            // extras. So the received intent is reused with request code msg_id + 5000; for
            // example, msg_id "12" gives 5012.
            if ("in".equals(strAttendType)) {
                // delete attend-in alarm
                int notificationId = Integer.valueOf(strAlarmID) + 5000;
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context
                        , notificationId
                        , intent
                        , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "Call AlarmManager-2");
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(pendingIntent);
                // 將 DB 軟刪除掉
                AppUtility.baseDBHelper.updateAttendInAlarmStatus(Integer.valueOf(strAlarmID), AlarmStatus.Delete.name());
            } else if ("off".equals(strAttendType)) {
                // delete attend-off alarm
                int notificationId = Integer.valueOf(strAlarmID) + 6000;
                // Check-out alarms use request code msg_id + 6000, so msg_id "12" gives 6012. This
                // path also deletes the attendance warnings after the soft delete.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context
                        , notificationId
                        , intent
                        , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "Call AlarmManager-3");
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(pendingIntent);
                // 將 DB 軟刪除掉
                AppUtility.baseDBHelper.updateAttendOffAlarmStatus(Integer.valueOf(strAlarmID), AlarmStatus.Delete.name());
                AppUtility.baseDBHelper.deleteAttendWarns();
            }
        }
        // The atd alarm follows the same steps as the attendance alarm with three differences. Its
        // message type is atd2, its IDs start at 4000 on the shared attendance counter, and its
        // "off" path deletes atd warnings.
        if (AppUtility.isStringEqualsIgnoreCase(intent.getAction(), context.getResources().getString(R.string.atd_alarm))) {

            String strMsgType = AppUtility.PushMessageType.atd2.getCode();

            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mIntent = new Intent(context, bastogne_wellcome.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("BUNDLE_IS_PUSH", true);
            mIntent.putExtra("BUNDLE_PUSH_TYPE", strMsgType);
            String strToNode=NodeUtility.getNodeCodeByJumpCode(context,strMsgType);
            if (!AppUtility.isEmptyString(strToNode)){
                mIntent.putExtra("BUNDLE_AUTO_TO_NODE",strToNode);
            }

            strAlarmID = intent.hasExtra(AlarmNotificationParam.msg_id.name()) ? intent.getStringExtra(AlarmNotificationParam.msg_id.name()) : "";
            if (strAlarmID == null || strAlarmID.equalsIgnoreCase("")) {
                strAlarmID = "0"; // 如果沒有給參數，就預設編號為0
            }
            strAlarmTitle = intent.hasExtra(AlarmNotificationParam.msg_title.name()) ? intent.getStringExtra(AlarmNotificationParam.msg_title.name()) : "";
            if (strAlarmTitle == null || strAlarmTitle.equalsIgnoreCase("")) {
                strAlarmTitle = context.getResources().getString(R.string.attend_notify_name);
            }
            strMessage = intent.hasExtra(AlarmNotificationParam.msg_subject.name()) ? intent.getStringExtra(AlarmNotificationParam.msg_subject.name()) : "";
            strAttendType = intent.hasExtra("attend_type") ? intent.getStringExtra("attend_type") : "";

            // Both bases draw from one counter. If the counter stands at 5, an attendance alarm
            // gets 3006 and the next atd alarm gets 4007.
            int iNotifyID = nextSequenceNumber(context,4000, ParamKey.alarm_attend_number_save);
            temp = context.getResources().getString(R.string.app_name) + "-" + strAlarmTitle;

            PendingIntent pIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// SDK Version 31
                pIntent = PendingIntent.getActivity(context, iNotifyID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pIntent = PendingIntent.getActivity(context, iNotifyID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Notification mNotification;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Notification.Builder builder = new Notification.Builder(context);
                builder
                        .setSmallIcon(R.drawable.mds_icon)
                        .setColor(context.getResources().getColor(R.color.C45A1E2))
                        .setContentTitle(temp)
                        .setContentText(strMessage)
                        .setStyle(new Notification.BigTextStyle().bigText(strMessage))
                        .setContentIntent(pIntent)
                        .setWhen(when);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setShowWhen(true);
                }
                mNotification = builder.build();
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                mNotification.defaults = Notification.DEFAULT_ALL;
                mNotificationManager.notify(iNotifyID, mNotification);
            } else {
                // This is the same "attend" channel ID as the attendance branch, so both alarm
                // kinds post to one channel.
                NotificationChannel mChannel = new NotificationChannel("attend", "atendance", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setBypassDnd(true);
                mChannel.canBypassDnd();
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setDescription("description of this notification");
                mChannel.setLightColor(Color.GREEN);
                mChannel.setName(context.getResources().getString(R.string.app_name) +
                        context.getResources().getString(R.string.attend_notify_name));
                mChannel.setShowBadge(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.enableVibration(true);
                mNotificationManager.createNotificationChannel(mChannel);

                Notification.Builder builder = new Notification.Builder(context, mChannel.getId());

                builder.setSmallIcon(R.drawable.mds_icon)
                        .setColor(context.getResources().getColor(R.color.C45A1E2))
                        .setContentTitle(temp)
                        .setContentText(strMessage)
                        .setStyle(new Notification.BigTextStyle().bigText(strMessage))
                        .setContentIntent(pIntent)
                        .setWhen(when);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setShowWhen(true);
                }
                mNotification = builder.build();
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(iNotifyID, mNotification);
            }

            // Uses the same request-code scheme as the attendance branch, msg_id + 5000 for "in"
            // and msg_id + 6000 for "off", with the received intent as the match.
            if ("in".equals(strAttendType)) {
                // delete attend-in alarm
                int notificationId = Integer.valueOf(strAlarmID) + 5000;
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context
                        , notificationId
                        , intent
                        , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "Call AlarmManager-4");
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(pendingIntent);

                // 將 DB 軟刪除掉
                AppUtility.baseDBHelper.updateAttendInAlarmStatus(Integer.valueOf(strAlarmID), AlarmStatus.Delete.name());
            } else if ("off".equals(strAttendType)) {
                // delete attend-off alarm
                int notificationId = Integer.valueOf(strAlarmID) + 6000;
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context
                        , notificationId
                        , intent
                        , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "Call AlarmManager-5");
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(pendingIntent);
                // 將 DB 軟刪除掉
                AppUtility.baseDBHelper.updateAttendOffAlarmStatus(Integer.valueOf(strAlarmID), AlarmStatus.Delete.name());
                // The atd path clears atd warnings where the attendance path cleared attendance
                // warnings.
                AppUtility.baseDBHelper.deleteAtdWarns();
            }
        }

    }

    /**
     * The timestamp extra, 0 when missing, identifies one system alarm, and its unpushed detail
     * rows are processed only if that alarm exists. Each row may produce one notification, then is
     * marked YesPush and saved, and then its source record is closed. Whenever the method
     * completes, scheduleAlarms re-arms the schedule, including when no alarm or no rows matched.
     */
    private void handleAlarmVerTwo(Context context, Intent intent) {
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setAlarmVerTwo");
        // Collects job action keys for the merged notification. Being non-empty also marks that
        // the merged job notification has already been built.
        List<String> lstItemAppAlarmDetailJob = new ArrayList<>();
        NotificationChannel mChannel = null;
        int nNotifyID = 0;
        // The extra name is used exactly as spelled, so a sender must use the same enum name for
        // the timestamp to arrive.
        long lAlarmTimeStamp = intent.hasExtra(AlarmNotificationParam.alarm_tiemstamp.name()) ? intent.getLongExtra(AlarmNotificationParam.alarm_tiemstamp.name(), 0) : 0;
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setAlarmVerTwo.lAlarmTimeStamp=" + lAlarmTimeStamp);
        if (AppUtility.baseDBHelper.getAlarmSysByTimestamp(lAlarmTimeStamp) != null) {
            List<ItemAppAlarmDetail> lstItemAppAlarmDetail = AppUtility.baseDBHelper.getUnpushedAlarms(lAlarmTimeStamp);
            if (lstItemAppAlarmDetail != null && lstItemAppAlarmDetail.size() > 0) {
                TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setAlarmVerTwo.lstItemAppAlarmDetail.size=" + lstItemAppAlarmDetail.size());
                ItemAppPushData aItemAppPushData;
                for (ItemAppAlarmDetail item : lstItemAppAlarmDetail) {
                    aItemAppPushData = new ItemAppPushData();
                    boolean isSetting = false;

                    switch (item.getAction()) {
                        case job_alarm: {
                            // Later job rows skip the notification here, but isSetting stays false
                            // and they still reach the push-status and close steps below.
                            if (lstItemAppAlarmDetailJob.size() > 0) {
                                //合併--只要一次Notify (第一筆)
                                break;
                            }

                            // 計算合併
                            for (ItemAppAlarmDetail aAlarmDetail : lstItemAppAlarmDetail){
                                // Every job row in the batch is counted, including the current
                                // one. With three job rows the list holds three keys, and the
                                // message is built from the first row's key and the count 3.
                                if (aAlarmDetail.getAction()== ItemAppAlarmDetail.emAlarmType.job_alarm){
                                    lstItemAppAlarmDetailJob.add(aAlarmDetail.getActionKey()) ;
                                }
                            }
                            String strJobMsg = AppUtility.alarmUtility.buildPushMessage(item.getActionKey(), lstItemAppAlarmDetailJob.size());

                            // Job IDs come from the job counter at base 8000, the same range as
                            // the legacy job path.
                            nNotifyID = nextSequenceNumber(context,8000, ParamKey.alarm_job_number_save);

                            // This channel ID matches the one used by legacy job notifications, so
                            // both paths post to one channel.
                            mChannel = buildChannel("ServiceJDC_Alarm_CHANNEL",
                                    context.getResources().getString(R.string.app_name) +
                                            context.getResources().getString(R.string.schedule_job_notify_name),
                                    NotificationManager.IMPORTANCE_HIGH, "JOB");

                            aItemAppPushData.setMsg_type(AppUtility.PushMessageType.job.getCode());

                            aItemAppPushData.setMsg_title(context.getResources().getString(R.string.app_name) + "-" + context.getResources().getString(R.string.alarm_title) + "~");
                            aItemAppPushData.setMsg_data(strJobMsg);
                            // Only job rows set an action and a job SN. showPushAlarm adds each
                            // one to the launch intent only when it is non-empty.
                            aItemAppPushData.setAction(context.getResources().getString(R.string.alarm_action_push));
                            aItemAppPushData.setJob_sn(item.getActionKey());
                            aItemAppPushData.setNotify_id(nNotifyID);
                            aItemAppPushData.setChannel(mChannel);
                            isSetting = true;
                            break;
                        }

                        case attend_alarm: {
                            // Attendance IDs come from base 3000 on the shared attendance counter.
                            nNotifyID = nextSequenceNumber(context,3000, ParamKey.alarm_attend_number_save);

                            // Attendance and atd rows share channel ID "attend" but pass different
                            // descriptions. Each registration in showPushAlarm updates the
                            // existing channel rather than creating another.
                            mChannel = buildChannel("attend",
                                    context.getResources().getString(R.string.app_name) +
                                            context.getResources().getString(R.string.attend_notify_name),
                                    NotificationManager.IMPORTANCE_HIGH, "v1.0");

                            aItemAppPushData.setMsg_type(AppUtility.PushMessageType.attendance.getCode());
                            aItemAppPushData.setMsg_title(context.getResources().getString(R.string.app_name) + "-" + context.getResources().getString(R.string.include_attend_title_attend));
                            aItemAppPushData.setMsg_data(item.getMessage());
                            aItemAppPushData.setNotify_id(nNotifyID);
                            aItemAppPushData.setChannel(mChannel);
                            isSetting = true;
                            break;
                        }

                        case atd_alarm: {
                            // Atd IDs come from base 4000 on the same counter as attendance IDs.
                            nNotifyID = nextSequenceNumber(context,4000, ParamKey.alarm_attend_number_save);

                            mChannel = buildChannel("attend",
                                    context.getResources().getString(R.string.app_name) +
                                            context.getResources().getString(R.string.attend_notify_name),
                                    NotificationManager.IMPORTANCE_HIGH, "v2.0");

                            aItemAppPushData.setMsg_type(AppUtility.PushMessageType.atd2.getCode());
                            aItemAppPushData.setMsg_title(context.getResources().getString(R.string.app_name) + "-" + context.getResources().getString(R.string.atd_schedule_title));
                            aItemAppPushData.setMsg_data(item.getMessage());
                            aItemAppPushData.setNotify_id(nNotifyID);
                            aItemAppPushData.setChannel(mChannel);
                            isSetting = true;

                            break;
                        }

                        default:
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setAlarmVerTwo.isSetting=" + isSetting);
                    // Rows that skipped the notification post nothing: merged job rows and actions
                    // without a case.
                    if (isSetting) {
                        showPushAlarm(context, aItemAppPushData);
                    }
                    // 處理完成即更新
                    item.setPush_status(ItemAppAlarmDetail.emPushStatus.YesPush.getCode());
                    AppUtility.baseDBHelper.updateAlarmDetailRecord(item);

                    // 發起狀態更新
                    TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setAlarmVerTwo.item.getActionKey=" + item.getActionKey());
                    // Each row's source record is closed according to its type. Job rows close the
                    // task alarm by job SN, while attendance and atd rows decode their action key.
                    switch (item.getAction()) {
                        case job_alarm: {
                            //Job使用JOB_SN
                            String strJobSn = item.getActionKey();
                            AppUtility.baseDBHelper.updateTaskAlarmStatus(strJobSn, AlarmStatus.Close.name());
                            break;
                        }
                        case attend_alarm: {
                            //ATND使用IN或OFF
                            String actionKey = item.getActionKey();
                            // With limit -1 trailing empty parts are kept, and only the first two
                            // parts are used. "off_17" gives type "off" and value "17". A key with
                            // no underscore yields one part and is skipped.
                            String[] arrValue = actionKey.split("_", -1);
                            if (arrValue == null || arrValue.length < 2) {
                            } else {
                                String strActionType = arrValue[0];
                                String strActionValue = arrValue[1];
                                //確保設定為關閉,避免下次再設定Alarm
                                if (AppUtility.isStringEqualsIgnoreCase(strActionType, "in")) {
                                    // "in" closes the check-in alarm and "off" closes the
                                    // check-out warning. Any other type changes nothing.
                                    AppUtility.baseDBHelper.updateCheckinAlarmStatus(strActionValue, AlarmStatus.Close);
                                } else if (AppUtility.isStringEqualsIgnoreCase(strActionType, "off")) {
                                    AppUtility.baseDBHelper.updateAttendWarnOffStatus(strActionValue, AlarmStatus.Close);
                                }
                            }
                            break;
                        }
                        case atd_alarm: {
                            String actionKey = item.getActionKey();
                            // Decoded the same way as attendance keys, but atd rows update their
                            // status through different database methods.
                            String[] arrValue = actionKey.split("_", -1);
                            if (arrValue == null || arrValue.length < 2) {
                            } else {
                                String strActionType = arrValue[0];
                                String strActionValue = arrValue[1];
                                //確保設定為關閉,避免下次再設定Alarm
                                if (AppUtility.isStringEqualsIgnoreCase(strActionType, "in")) {
                                    AppUtility.baseDBHelper.updateAlarmStatus(strActionValue, AlarmStatus.Close, false);
                                } else if (AppUtility.isStringEqualsIgnoreCase(strActionType, "off")) {
                                    AppUtility.baseDBHelper.updateAttendWarn(strActionValue, AlarmStatus.Close, false);
                                }
                            }
                            break;
                        }

                        default:
                    }


                }
            }
        }
        // Runs after all rows are processed, so closed records are in place before the alarms are
        // rebuilt.
        AppUtility.alarmUtility.scheduleAlarms();// 重新設定Alarm
    }

    /**
     * Builds, but does not register, a channel with bypass-DND, public lock-screen visibility, a
     * green light, a badge and a fixed vibration pattern. Below API 26 it returns null, and
     * showPushAlarm reads the channel only on API 26+.
     */
    private NotificationChannel buildChannel(String strChannelId_Notify, CharSequence notifySN, int importance,
                                             String description
    ) {//SDK Version 26
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(strChannelId_Notify,
                    notifySN,
                    importance);
            mChannel.setDescription(description);
            mChannel.setBypassDnd(true);
            mChannel.canBypassDnd();
            mChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setShowBadge(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.enableVibration(true);
        }
        return mChannel;
    }

    /**
     * Posts one notification from a filled ItemAppPushData. The notify ID serves both as the
     * PendingIntent request code and as the notification ID, so each posted alarm keeps its own
     * launch extras.
     */
    private void showPushAlarm(Context context, ItemAppPushData aItemAppPushData) {
        String strMessage, strAlarmTitle;
        NotificationManager mNotificationManager = null;
        long when;
        NotificationChannel mChannel = null;
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setPushAlarm");
        when = System.currentTimeMillis(); // message when time
        mChannel = aItemAppPushData.getChannel();
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(context, bastogne_wellcome.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only job data carries an action and job SN, so attendance launches get no action and no
        // job SN extra.
        if (!AppUtility.isEmptyString(aItemAppPushData.getAction())) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setPushAlarm.aItemAppPushData.getAction()=" + aItemAppPushData.getAction());
            mIntent.setAction(aItemAppPushData.getAction());
        }
        if (!AppUtility.isEmptyString(aItemAppPushData.getJob_sn())) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setPushAlarm.aItemAppPushData.getJob_sn()=" + aItemAppPushData.getJob_sn());
            mIntent.putExtra(AlarmNotificationParam.job_sn.name(), aItemAppPushData.getJob_sn());
        }
        mIntent.putExtra("BUNDLE_IS_PUSH", true);
        mIntent.putExtra("BUNDLE_PUSH_TYPE", aItemAppPushData.getMsg_type());
        String strToNode=NodeUtility.getNodeCodeByJumpCode(context,aItemAppPushData.getMsg_type());
        if (!AppUtility.isEmptyString(strToNode)){
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setPushAlarm.strToNode="+strToNode);
            mIntent.putExtra("BUNDLE_AUTO_TO_NODE",strToNode);
        }

        strAlarmTitle = aItemAppPushData.getMsg_title();
        strMessage = aItemAppPushData.getMsg_data();
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setPushAlarm.aItemAppPushData.getNotify_id()=" + aItemAppPushData.getNotify_id());

        PendingIntent pIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// SDK Version 31
            pIntent = PendingIntent.getActivity(context, aItemAppPushData.getNotify_id(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent = PendingIntent.getActivity(context, aItemAppPushData.getNotify_id(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification mNotification;
        // Before API 26 the channel is ignored, so a null channel from buildChannel does no harm.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context);
            builder
                    .setSmallIcon(R.drawable.mds_icon)
                    .setColor(ContextCompat.getColor(context,R.color.C45A1E2))
                    .setContentTitle(strAlarmTitle)
                    .setContentText(strMessage)
                    .setStyle(new Notification.BigTextStyle().bigText(strMessage))
                    .setContentIntent(pIntent)
                    .setWhen(when);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setShowWhen(true);
            }
            mNotification = builder.build();
        } else {

            // On API 26+ the channel is non-null, because buildChannel always creates one on those
            // versions.
            Notification.Builder builder = new Notification.Builder(context, mChannel.getId());

            builder.setSmallIcon(R.drawable.mds_icon)
                    .setColor(ContextCompat.getColor(context,R.color.C45A1E2))
                    .setContentTitle(strAlarmTitle)
                    .setContentText(strMessage)
                    .setStyle(new Notification.BigTextStyle().bigText(strMessage))
                    .setContentIntent(pIntent)
                    .setWhen(when);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setShowWhen(true);
            }
            mNotification = builder.build();
        }

        // The channel is registered after the notification is built but before notify, which is
        // the order the platform needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mChannel != null) {//SDK Version 26
                TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "setPushAlarm.aItemAppPushData.mChannel=" + mChannel.getDescription());
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        // Auto-cancel makes a tap dismiss the notification. DEFAULT_ALL supplies sound, vibration
        // and lights on pre-26 devices.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotification.defaults = Notification.DEFAULT_ALL;
        mNotificationManager.notify(aItemAppPushData.getNotify_id(), mNotification);
    }

}
