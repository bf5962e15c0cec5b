/*
 * Holds the fields of one push message and the Android NotificationChannel meant for it, as a
 * serializable bean with a getter and setter per field.
 */
package com.zallalio.servicejdc.app.info.item_app;

import android.app.NotificationChannel;

import java.io.Serializable;

//PushData項目物件
public class ItemAppPushData implements Serializable {

    private static final String TAG = "ItemAppPushData";
    private static final long serialVersionUID = 1L;

    private String sAction;
    private String sJob_sn;
    private String sMsg_type;
    /**
     * A boxed Integer that starts null while getNotify_id returns int, so setNotify_id must run
     * before getNotify_id or unboxing throws NullPointerException.
     */
    private Integer iNotify_id;
    private String sMsg_title;
    private String sMsg_data;
    /**
     * Transient, so Java serialization drops the channel and a deserialized copy returns null from
     * getChannel until setChannel runs again.
     */
    private transient NotificationChannel mChannel;

    public String getAction() {
        return sAction;
    }

    public NotificationChannel getChannel() {
        return mChannel;
    }

    public String getJob_sn() {
        return sJob_sn;
    }

    public String getMsg_data() {return sMsg_data;}

    public String getMsg_title() { return sMsg_title; }

    public String getMsg_type() {
        return sMsg_type;
    }

    public int getNotify_id() {
        return iNotify_id;
    }

    public void setAction(String sAction) {
        this.sAction = sAction;
    }

    public void setChannel(NotificationChannel mChannel) {
        this.mChannel = mChannel;
    }

    public void setJob_sn(String sJob_sn) {
        this.sJob_sn = sJob_sn;
    }

    public void setMsg_data(String sMsg_data) {this.sMsg_data = sMsg_data;}

    public void setMsg_title(String sMsg_title) {
        this.sMsg_title = sMsg_title;
    }

    public void setMsg_type(String sMsg_type) {
        this.sMsg_type = sMsg_type;
    }

    public void setNotify_id(int iNotify_id) {
        this.iNotify_id = iNotify_id;
    }

    public enum JsonKey {
        action,
        job_sn,
        msg_type,
        notify_id,
        msg_title,
        msg_data,
        channel
    }

}
