/*
 * Turns an incoming push data map into a system notification and an in-app broadcast.
 * handlePushMessage pulls the known keys out of the map and drops repeats by uuid through
 * saveReceivedMessage. It then picks a broadcast action from the type and takes a number from
 * nextPushNumber, which serves as both the notification id and the PendingIntent request code. FCM
 * delivers here through onMessageReceived, while JiguangPushMessageReceiver calls
 * handlePushMessage directly with a RemoteMessage it builds, so both channels share this path. The
 * two static helpers synchronize on the class, so their parameter and database updates never
 * interleave with each other.
 */
package com.zallalio.servicejdc.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.item.ItemAppPushMessage;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.Date;
import java.util.Set;

public class FCMIntentService extends FirebaseMessagingService {
    private static final String TAG = FCMIntentService.class.getSimpleName();

    /**
     * Reads the saved counter, adds one and saves it back. The "0" prefix makes an empty stored
     * value parse as 0, so the first push gets 1. A stored "999" becomes "0999", then 1000, then
     * 0. Because the method is static synchronized, the read-increment-write cannot interleave
     * with another call in the same process.
     */
    private synchronized static int nextPushNumber(Context context)
    {
        AppMain MainAPP = (AppMain) context.getApplicationContext();

        int iPushNumber = Integer.valueOf("0" + MainAPP.getParam(AppUtility.ParamKey.push_number_save, false)) + 1;
        // Keeping numbers in 0..999 means that once the counter wraps, a reused number replaces
        // the older notification and its PendingIntent.
        iPushNumber = iPushNumber % 1000;

        String scalePushNumber = String.valueOf(iPushNumber);
        MainAPP.setParam(AppUtility.ParamKey.push_number_save, scalePushNumber, true, false);

        return iPushNumber;
    }


    // Returns true when a message with the same uuid was already received; otherwise stores it.
    private synchronized static boolean saveReceivedMessage(String sUuid, String sType, String sMessage) {
        // A null or empty uuid skips both the lookup and the insert, so such messages are never
        // treated as repeats and are always processed.
        if (sUuid != null && !sUuid.equals("")) {
            // Checking and inserting under the class lock stops two concurrent calls with the same
            // uuid from both passing this test.
            if (AppUtility.baseDBHelper.existsPushMessage(sUuid)) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "PushMessage:已接收相同的 uuid :" + sUuid);
                return true;
            }

            ItemAppPushMessage pushMessage = new ItemAppPushMessage();
            pushMessage.setUuid(sUuid);
            pushMessage.setType(sType);
            pushMessage.setMessage(sMessage);
            pushMessage.setReceive_dt(DateTimeUtility.formatDateTime(new Date()));
            AppUtility.baseDBHelper.savePushMessage(pushMessage);
        }

        return false;
    }



    /**
     * FCM entry point: traces the message, shows a toast through TraceUtility and hands the
     * payload to the shared handler, with this service as the context.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "onMessageReceived");

        AppMain BasAPP = (AppMain) this.getApplicationContext();
        TraceUtility.traceShowToast(BasAPP,"[收到 Google FCM 推播]" + remoteMessage);

        handlePushMessage(this, remoteMessage);
    }


    /**
     * Stores each refreshed token in systemSettings and sets flag_push to "N"; the token is not
     * sent to any server here.
     */
    @Override
    public void onNewToken(String token) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "onNewToken = " + token);

        AppMain BasAPP = (AppMain) this.getApplicationContext();
        BasAPP.systemSettings.setFcmPushToken(token, true);
        BasAPP.setParam(AppUtility.ParamKey.flag_push,"N", false, false);
    }




    /**
     * This method is public so the JPush receiver can reuse it on a RemoteMessage it builds. Every
     * step uses the passed context rather than this service, which is why a plain new instance
     * works there. A map with no entries is only traced.
     */
    public void handlePushMessage(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "Message data payload: " + remoteMessage.getData());

            Set Keys;
            String sKey, sThisValue;
            String sMessageId = "", sType = "", sMsgData = "", sUuid = "", sJobSn = "", sNotifyGuid = "";
            String sFormId="", sDocId = "";

            Keys = remoteMessage.getData().keySet();
            // Key matching ignores case, and any key not listed here (for example sig or work_id
            // from JPush) is skipped. Fields absent from the map keep their empty-string defaults.
            // For example, a map holding only type and message leaves uuid empty, so no
            // deduplication happens.
            for(Object key : Keys) {
                sKey = (String) key;
                sThisValue = remoteMessage.getData().get(key);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "onMessageReceived: message(" + sKey + ") = " + sThisValue);

                if(sKey.equalsIgnoreCase("type")) {
                    sType = sThisValue;
                    continue;
                } else if(sKey.equalsIgnoreCase("message_id")) {
                    sMessageId = sThisValue;
                    continue;
                } else if(sKey.equalsIgnoreCase("message")) {
                    sMsgData = sThisValue;
                    continue;
                } else if(sKey.equalsIgnoreCase("job_sn")) {
                    sJobSn = sThisValue;
                    continue;
                } else if(sKey.equalsIgnoreCase("form_id")) {
                    sFormId = sThisValue;
                    continue;
                } else if(sKey.equalsIgnoreCase("doc_id")) {
                    sDocId = sThisValue;
                    continue;
                } else if(sKey.equalsIgnoreCase("uuid")) {
                    sUuid = sThisValue;
                    continue;
                } else if(sKey.equalsIgnoreCase("notify_guid")) {
                    sNotifyGuid = sThisValue;
                    continue;
                }

            }


            // This runs before any side effect, so a repeated uuid produces no notification, no
            // broadcast and no counter increment.
            boolean isSaveMessage = saveReceivedMessage(sUuid, sType, sMsgData);

            if (isSaveMessage) {
                return;
            }


            // Applies the chosen app language to the context before string resources such as
            // app_name are read below; the system setting leaves the context untouched.
            if(AppUtility.lang_setting!= LanguageUtility.emLanguageSetting.lang_system)
                AppUtility.setAppLanguage(context, AppUtility.lang_setting, false);

            String NODE_AUTOTO = "";
            Intent broadCastIntent = null;
            // Maps the push type to a local broadcast action. An unknown or empty type leaves
            // broadCastIntent null, so no broadcast is sent. The attendance and atd2 types share
            // one action.
            if(sType != null && sType.equalsIgnoreCase(AppUtility.PushMessageType.message.getCode())){
                broadCastIntent = new Intent("MessageRefresh");
            } else if(sType != null &&  sType.equalsIgnoreCase(AppUtility.PushMessageType.job.getCode())){
                broadCastIntent = new Intent("JobRefresh");
            } else if(sType != null &&  sType.equalsIgnoreCase(AppUtility.PushMessageType.flowform.getCode())){
                broadCastIntent = new Intent("flowform");
            } else if(sType != null &&  sType.equalsIgnoreCase(AppUtility.PushMessageType.job_001.getCode())){
                broadCastIntent = new Intent("JobFinishPush");
            } else if(sType != null &&  (sType.equalsIgnoreCase(AppUtility.PushMessageType.attendance.getCode()) || sType.equalsIgnoreCase(AppUtility.PushMessageType.atd2.getCode()))){
                broadCastIntent = new Intent("AtdRefresh");
            } else if(sType != null &&  sType.equalsIgnoreCase(AppUtility.PushMessageType.schedule.getCode())){
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "push type = schedule");
                broadCastIntent = new Intent("BC_ScheduleRefresh");
            } else if(sType != null &&  sType.equalsIgnoreCase(AppUtility.PushMessageType.job_ask.getCode())){
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "push type = job_ask");
                broadCastIntent = new Intent("BC_JobAsk");
            } else if(sType != null &&  sType.equalsIgnoreCase(AppUtility.PushMessageType.commuting.getCode())){
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "push type = commuting");
                broadCastIntent = new Intent("BC_CommutingRefresh");
            }


            // The number is taken before the message-text checks, so a push with empty text still
            // advances the counter while showing nothing.
            int iPushNumber = nextPushNumber(context);

            // Both early returns also skip the broadcast at the end, so a push without text
            // triggers no refresh.
            if(sMsgData == null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "onMessage.msg_data",  "msg_data is null");
                return;
            }

            if(sMsgData.trim().equalsIgnoreCase("")) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "onMessage.msg_data",  "msg_data is Empty");
                return;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            long when = System.currentTimeMillis();
            String sTickerText = context.getResources().getString(R.string.app_name);

            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
            // closes any activities above an existing instance of the target.
            Intent launchIntent = new Intent(context, bastogne_wellcome.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            launchIntent.putExtra("BUNDLE_IS_PUSH", true);
            launchIntent.putExtra("BUNDLE_PUSH_TYPE", sType);
            // Only flowform and job_001 add ids, and only non-empty ones. For example, a flowform
            // push with form_id "F1" and no doc_id gets BUNDLE_FORM_ID but no BUNDLE_DOC_ID.
            if(sType.equalsIgnoreCase(AppUtility.PushMessageType.flowform.getCode())) {
                if(sFormId!=null && !sFormId.equalsIgnoreCase("")) {
                    launchIntent.putExtra("BUNDLE_FORM_ID", sFormId);
                }
                if(sDocId!=null && !sDocId.equalsIgnoreCase("")) {
                    launchIntent.putExtra("BUNDLE_DOC_ID", sDocId);
                }
            } else if(sType.equalsIgnoreCase(AppUtility.PushMessageType.job_001.getCode())) {
                if(sJobSn!=null && !sJobSn.equalsIgnoreCase("")) {
                    launchIntent.putExtra("BUNDLE_JOB_SN", sJobSn);
                }
                if(sNotifyGuid!=null && !sNotifyGuid.equalsIgnoreCase("")) {
                    launchIntent.putExtra("BUNDLE_JOB_NOTIFY_GUID", sNotifyGuid);
                }
            }


            // Looks up a target node for this push type; the extra is added only when a non-empty
            // code comes back.
            NODE_AUTOTO = NodeUtility.getNodeCodeByJumpCode(context, sType);
            if (!AppUtility.isEmptyString(NODE_AUTOTO)) {
                launchIntent.putExtra("BUNDLE_AUTO_TO_NODE", String.valueOf(NODE_AUTOTO));
            }


            int nVersion = android.os.Build.VERSION.SDK_INT;
            PendingIntent intent;

            // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there. Extras are ignored when matching PendingIntents, so the distinct
            // request code is what keeps push 5 and push 6 from sharing one intent that carries
            // only the latest extras.
            if(nVersion >= android.os.Build.VERSION_CODES.S){
                intent = PendingIntent.getActivity(context, iPushNumber, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                intent = PendingIntent.getActivity(context, iPushNumber, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }


            // BigTextStyle lets long message text expand past one line. The setAutoCancel(false)
            // here is overridden by the flag set on the built notification below.
            Notification notification = new NotificationCompat.Builder(context, "ServiceJDC_GCM_PUSH_CHANNEL")
                    .setContentIntent(intent)
                    .setSmallIcon(R.drawable.app_icon)
                    .setColor(context.getResources().getColor(R.color.C45A1E2))
                    .setWhen(when)
                    .setAutoCancel(false)
                    .setContentTitle(sTickerText)
                    .setContentText(sMsgData)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsgData))
                    .build();


            // On Android 8 and later a notification needs an existing channel. Creating a channel
            // with an id that already exists does not add a second one, so repeating this on every
            // push still leaves a single channel.
            if(nVersion >= android.os.Build.VERSION_CODES.O){
                NotificationChannel notificationChannel = new NotificationChannel("ServiceJDC_GCM_PUSH_CHANNEL", context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Setting the flag on the built object makes the notification dismiss when tapped.
            // DEFAULT_ALL requests the default sound, vibration and lights; on Android 8 and later
            // the channel settings govern these instead.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_ALL;

            // Posting under a number reused after wrap-around replaces the notification currently
            // shown under that id.
            notificationManager.notify(iPushNumber, notification);

            // The broadcast goes out only after the notification has been posted.
            if(broadCastIntent != null){
                AppBroadcast.sendAppBroadcast(context, broadCastIntent);
            }

        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "onMessageReceived: message = null");
        }
    }
}
