/*
 * Receives JPush broadcasts and routes them by intent action. A registration broadcast saves the
 * new registration id, resets the stored JPush timestamp and binds the id to the saved login token
 * on a background thread. A custom message has its JSON payload copied field by field into a
 * Bundle and passed to the FCM handling path, so both push channels share one handler. The
 * notification, open and connection branches only trace or read values, and rich push callbacks do
 * nothing. After every broadcast, including one whose handling threw, the push flag parameter is
 * set to "N".
 */
package com.zallalio.servicejdc.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.zallalio.servicejdc.app.info.InfoAppPushID;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import org.json.JSONObject;

public class JiguangReceiver extends BroadcastReceiver
{
    private static final String logTag="JiguangReceiver";

    private void processCustomMessage(Context context, Bundle bundle)
    {
        TraceUtility.traceData(TraceUtility.TraceType.error,logTag,"processCustomMessage");
        // The message extra carries the custom message body, which must parse as a JSON object;
        // the extra field is only written to the trace.
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag, "[JiguangReceiver] processCustomMessage=\"" + message + "\" extras="+extras);

        // A null or empty body returns here, so nothing reaches the FCM handler.
        if(TextUtils.isEmpty(message))
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag, "JiguangReceiver.onNotificationArrived.message is Empty");
            return;
        }

        try
        {
            JSONObject data=new JSONObject(message);
            // Each field is read only when its key exists and is not JSON null, so a null value
            // becomes a Java null rather than the text "null"; getString also turns numbers into
            // text, so {"job_sn":123} gives "123".
            String type=data.has("type") && !data.isNull("type")?data.getString("type"):null;
            String message_id=data.has("message_id") && !data.isNull("message_id")?data.getString("message_id"):null;
            String message_txt=data.has("message") && !data.isNull("message")?data.getString("message"):null;
            String job_sn=data.has("job_sn") && !data.isNull("job_sn")?data.getString("job_sn"):null;
            String form_id=data.has("form_id") && !data.isNull("form_id")?data.getString("form_id"):null;
            String doc_id=data.has("doc_id") && !data.isNull("doc_id")?data.getString("doc_id"):null;
            String uuid=data.has("uuid") && !data.isNull("uuid")?data.getString("uuid"):null;
            String sig=data.has("sig") && !data.isNull("sig")?data.getString("sig"):null;

            String reply_id=data.has("reply_id") && !data.isNull("reply_id")?data.getString("reply_id"):null;
            String work_date=data.has("work_date") && !data.isNull("work_date")?data.getString("work_date"):null;
            String work_id=data.has("work_id") && !data.isNull("work_id")?data.getString("work_id"):null;
            String notify_guid=data.has("notify_guid") && !data.isNull("notify_guid")?data.getString("notify_guid"):null;

            // Only non-null fields are put, so the FCM handler sees missing fields as absent keys
            // rather than keys holding null.
            Bundle extras_fcm=new Bundle();
            if(type!=null) extras_fcm.putString("type",type);
            if(message_id!=null) extras_fcm.putString("message_id",message_id);
            if(message_txt!=null) extras_fcm.putString("message",message_txt);
            if(job_sn!=null) extras_fcm.putString("job_sn",job_sn);
            if(form_id!=null) extras_fcm.putString("form_id",form_id);
            if(doc_id!=null) extras_fcm.putString("doc_id",doc_id);
            if(uuid!=null) extras_fcm.putString("uuid",uuid);
            if(sig!=null) extras_fcm.putString("sig",sig);

            if(reply_id!=null) extras_fcm.putString("reply_id",reply_id);
            if(work_date!=null) extras_fcm.putString("work_date",work_date);
            if(work_id!=null) extras_fcm.putString("work_id",work_id);
            if(notify_guid!=null) extras_fcm.putString("notify_guid",notify_guid);

            // hand the JPush payload over to the FCM handling path
            RemoteMessage remoteMessage=new RemoteMessage(extras_fcm);
            // A new FCMIntentService instance is created only to call handlePushMessage with this
            // receiver's context; malformed JSON or an exception from the handler ends processing
            // inside the catch below.
            new FCMIntentService().handlePushMessage(context,remoteMessage);
        } catch (Exception e){
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "[JiguangReceiver] onReceive.onMessage");

        // Obtained before the try block so the flag update at the end of onReceive can use it
        // whatever happens inside.
        AppMain app=((AppMain)context.getApplicationContext());

        try {
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
            {
                String registrationId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "[JiguangReceiver] 接收Registration Id : " + registrationId);

                // The new id is stored and the timestamp reset to -1 before binding starts, so
                // both are updated even if the bind call fails.
                app.settings.setJiguangRegistrationId(registrationId,true);
                app.setJiguangTimestamp(-1L);

                // The token is read on the receiver's thread and captured as final, so the worker
                // uses the value held when this broadcast arrived.
                final String token=app.getParam(AppUtility.ParamKey.setting_login_token_savep,true);
                // The bind call goes through dataprocess and runs on a separate thread, not inside
                // onReceive; its result is only traced, and any exception ends the thread without
                // effect on the stored id.
                new Thread(){
                    @Override
                    public void run() {
                        try
                        {
                            InfoAppPushID infoAppPushID= AppUtility.dataprocess.bindPushId(token,"jpush",registrationId);
                            if(infoAppPushID!=null)
                            {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag, "onBind.getCode: "+infoAppPushID.getCode());
                                TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag, "onBind.getMsg: "+infoAppPushID.getMsg());
                            }
                        } catch (Exception ex){
                        }
                    }
                }.start();



            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                // Custom messages are the only action whose data is forwarded onward.
                processCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "[JiguangReceiver] 接收到推送下来的通知");
                bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "[JiguangReceiver] 用户点击打开了通知");
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                // rich push callbacks are ignored
            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // The connection state defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                TraceUtility.traceData(TraceUtility.TraceType.warn, logTag, "[JiguangReceiver]" + intent.getAction() + " connected state change to " + connected);
            }
        } catch (Exception e){
            TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "[JiguangReceiver] Exception");
        }

        // Sits after the try/catch, so the flag is set to "N" for every action, including
        // unmatched ones and ones that threw.
        app.setParam(AppUtility.ParamKey.flag_push_jiguang,"N",false,false);
    }
}
