/*
 * Receives JPush callbacks and feeds custom messages into the same handling as FCM pushes.
 * processCustomMessage parses the message text as JSON and copies the known fields into a Bundle
 * under the key names handlePushMessage reads. It wraps the Bundle in a RemoteMessage and passes
 * it to a new FCMIntentService, so deduplication, notifications and broadcasts are shared with
 * FCM. onRegister saves the registration id and reports it to the server on a background thread.
 * Several callbacks set flag_push_jiguang to "N" through clearJiguangPushFlag; the others only
 * trace.
 */
package com.zallalio.servicejdc.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.firebase.messaging.RemoteMessage;
import com.zallalio.servicejdc.app.info.InfoAppPushID;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import org.json.JSONObject;

/**
 * 自訂消息推播接收器,需要繼承JPush提供的JPushMessageReceiver類, 並按需實做下列方法;
 *
 */
public class JiguangPushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = JiguangPushMessageReceiver.class.getSimpleName();


    /**
     * Called from onCommandResult, onConnected, onMessage, onNotifyMessageOpened and onRegister.
     */
    private void clearJiguangPushFlag(Context context) {
        AppMain MainAPP = (AppMain) context.getApplicationContext();
        MainAPP.setParam(AppUtility.ParamKey.flag_push_jiguang,"N", false, false);
    }

    private void processCustomMessage(Context context, CustomMessage message) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "JiguangPushMessageReceiver.processCustomMessage");

        // A null message does nothing, and empty message text returns after a trace.
        if(message != null) {
            String messageToken = message.message;
            String sExtras = message.extra;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[JiguangPushMessageReceiver] processCustomMessage=\"" + messageToken + "\" extras=" + sExtras);

            if (TextUtils.isEmpty(messageToken)) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JiguangReceiver.onNotificationArrived.message is Empty");
                return;
            }

            // Any exception, including text that is not a JSON object, ends processing quietly
            // with no trace and no notification.
            try {
                JSONObject jsonObject = new JSONObject(messageToken);

                // Each field is read only when it is present and not JSON null, so both cases
                // become null and stay out of the Bundle. getString coerces numbers, so
                // {"job_sn":12} yields "12".
                String type =      jsonObject.has("type") && !jsonObject.isNull("type") ? jsonObject.getString("type") :  null;
                String message_id =jsonObject.has("message_id") && !jsonObject.isNull("message_id") ? jsonObject.getString("message_id") :  null;
                String messageText = jsonObject.has("message") && !jsonObject.isNull("message") ? jsonObject.getString("message") :  null;

                String job_sn = jsonObject.has("job_sn") && !jsonObject.isNull("job_sn") ? jsonObject.getString("job_sn") :  null;

                String form_id = jsonObject.has("form_id") && !jsonObject.isNull("form_id") ? jsonObject.getString("form_id") :  null;
                String doc_id = jsonObject.has("doc_id") && !jsonObject.isNull("doc_id") ? jsonObject.getString("doc_id") :  null;

                String uuid = jsonObject.has("uuid") && !jsonObject.isNull("uuid") ? jsonObject.getString("uuid") :  null;
                String sig = jsonObject.has("sig") && !jsonObject.isNull("sig") ? jsonObject.getString("sig") :  null;

                String reply_id = jsonObject.has("reply_id") && !jsonObject.isNull("reply_id") ? jsonObject.getString("reply_id") :  null;

                String work_date = jsonObject.has("work_date") && !jsonObject.isNull("work_date") ? jsonObject.getString("work_date") :  null;
                String work_id = jsonObject.has("work_id") && !jsonObject.isNull("work_id") ? jsonObject.getString("work_id") :  null;
                String notify_guid = jsonObject.has("notify_guid") && !jsonObject.isNull("notify_guid") ? jsonObject.getString("notify_guid") :  null;


                // Keys keep their JSON names. handlePushMessage reads type, message_id, message,
                // job_sn, form_id, doc_id, uuid and notify_guid, and skips sig, reply_id,
                // work_date and work_id. For {"type":"job","message":"hi","uuid":"u1"} the Bundle
                // holds three strings.
                Bundle data = new Bundle();
                if(type != null) data.putString("type", type);
                if(message_id != null) data.putString("message_id", message_id);
                if(messageText != null) data.putString("message", messageText);

                if(job_sn != null) data.putString("job_sn", job_sn);

                if(form_id != null) data.putString("form_id", form_id);
                if(doc_id != null) data.putString("doc_id", doc_id);

                if(uuid != null) data.putString("uuid", uuid);
                if(sig != null) data.putString("sig", sig);

                if(reply_id != null) data.putString("reply_id", reply_id);

                if(work_date != null) data.putString("work_date", work_date);
                if(work_id != null) data.putString("work_id", work_id);
                if(notify_guid != null) data.putString("notify_guid", notify_guid);


                // The new service instance is never started by the system. This works because
                // handlePushMessage uses only the context passed here.
                RemoteMessage remoteMessage = new RemoteMessage(data);
                FCMIntentService fcm = new FCMIntentService();
                fcm.handlePushMessage(context, remoteMessage);

            }
            catch (Exception e){
            }
        }
    }




    /**
     * The alias, tag, tag-check and mobile-number results only call the base class and trace; none
     * of them touch the push flag.
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onAliasOperatorResult] " );
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onCheckTagOperatorResult] " );
    }

    /**
     * Command results and connection changes both clear the flag; their payloads are only traced.
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onCommandResult] " + cmdMessage);
        clearJiguangPushFlag(context);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onConnected] " + b);
        clearJiguangPushFlag(context);
    }

    /**
     * Custom messages are processed before the flag is cleared, so the flag still changes when
     * processing stops early or throws inside its own catch.
     */
    @Override
    public void onMessage(Context context, CustomMessage message) {
        TraceUtility.traceShowToast(context,"[收到 極光 JPush 推播] " + message);

        processCustomMessage(context, message);
        clearJiguangPushFlag(context);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onMobileNumberOperatorResult] " );
    }

    /**
     * Notification button clicks, arrivals and dismissals are only traced.
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onMultiActionClicked] " + "用户点击了通知栏按钮");
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onNotifyMessageArrived] " + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onNotifyMessageDismiss] " + notificationMessage);
    }

    /**
     * Opening a notification only traces it and clears the flag; no activity is started here.
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onNotifyMessageOpened] " + message);
        clearJiguangPushFlag(context);
    }

    /**
     * Saves the id and resets the JPush timestamp to -1 on the callback thread. It then reports
     * the id to the server on a new thread, so the network call does not block the receiver.
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onRegister] " + registrationId);

        AppMain BasAPP = (AppMain) context.getApplicationContext();
        BasAPP.systemSettings.setJiguangRegistrationId(registrationId, true);
        BasAPP.setJiguangTimestamp(-1L);



        // Read before the thread starts and captured as final for use inside run.
        final String token = BasAPP.getParam(AppUtility.ParamKey.setting_login_token_savep, true);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The server result is only traced, and a failure is traced without a retry;
                    // the id saved above stays stored either way.
                    InfoAppPushID infoAppPushID = AppUtility.dataprocess.registerPushId(token, "jpush", registrationId);
                    if (null != infoAppPushID) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onBind.getCode: " + infoAppPushID.getCode());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onBind.getMsg: " + infoAppPushID.getMsg());
                    }
                } catch (Exception ex) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "onBind.exception:" + ex.getMessage());
                }
            }
        };
        thread.start();

        // Cleared right after the thread starts, without waiting for the server reply.
        clearJiguangPushFlag(context);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG , "[JiguangPushMessageReceiver.onTagOperatorResult] " );
    }
}
