/*
 * Carries a punch-submit reply: status, code, msg and errtrace strings, a work serial number,
 * check text, a list of photo items, an alert message, a customized rule and a list of customized
 * messages. convItemToString and convStringToItem convert it to and from JSON keyed by the JsonKey
 * names. The two lists pass through ItemAtdPhotoNew and ItemAtdCustMsg. On write, each list is
 * turned into text by its class's convListToString and stored under its key. On read, that key is
 * read as a string and handed to the matching convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAtdCustMsg;
import com.zallalio.servicejdc.app.info.item.ItemAtdPhotoNew;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAtdSendPunchData   implements Serializable {
    private static final String TAG = "InfoAtdSendPunchData";
    private static final long serialVersionUID = 1L;

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;

    /**
     * Set to 0 when the key is missing or null on parse. It is read with getInt, so a value that
     * cannot be read as an int stops parsing of every field after it.
     */
    private int work_sn;
    private String check;
    /**
     * Built by ItemAtdPhotoNew.convStringToList from the un_photos text. It is null until parsing
     * reaches that step or the setter is called.
     */
    private List<ItemAtdPhotoNew> un_photos;
    private String alert_msg;
    private String customized_rule;
    private List<ItemAtdCustMsg> customized_msg;

    /**
     * Constant names are the JSON keys in both directions. Every key listed here is both written
     * and read by this class.
     */
    public static enum JsonKey {
        status,code,msg,errtrace, work_sn, check, un_photos, alert_msg, customized_rule, customized_msg
    }

    /**
     * A null item yields "{}" rather than the "" that InfoAtdNotice returns, because the empty
     * jBody is still serialized.
     */
    public static String convItemToString(InfoAtdSendPunchData item) {
        JSONObject jBody = new JSONObject();

        try {
            if(null != item) {
                jBody.put(JsonKey.status.name(), item.getStatus());
                jBody.put(JsonKey.code.name(), item.getCode());
                jBody.put(JsonKey.msg.name(), item.getMsg());
                jBody.put(JsonKey.errtrace.name(), item.getErrtrace());

                jBody.put(JsonKey.work_sn.name(), item.getWork_sn());
                jBody.put(JsonKey.check.name(), item.getCheck());
                // The photo list is stored as whatever convListToString returns. convStringToItem
                // reads this key back with getString and passes it to convStringToList.
                jBody.put(JsonKey.un_photos.name(), ItemAtdPhotoNew.convListToString(item.getUn_photos()));
                jBody.put(JsonKey.alert_msg.name(), item.getAlert_msg());
                jBody.put(JsonKey.customized_rule.name(), item.getCustomized_rule());
                jBody.put(JsonKey.customized_msg.name(), ItemAtdCustMsg.convListToString(item.getCustomized_msg()));
            }
        } catch (JSONException e) {
        }

        // If a put throws, the keys written before it are still returned, because the empty catch
        // falls through to this line.
        return jBody.toString();
    }

    public static InfoAtdSendPunchData convStringToItem(String strInput) {
        JSONObject job = null;
        InfoAtdSendPunchData item = null;

        // Null or empty input returns null without parsing.
        if(null != strInput && !strInput.equalsIgnoreCase("")) {

            try {
                job = new JSONObject(strInput);

                item = new InfoAtdSendPunchData();

                // Status falls back to "-1", while code, msg and errtrace fall back to "".
                item.setStatus( job.has(InfoAtdSendPunchData.JsonKey.status.name()) && !job.isNull(InfoAtdSendPunchData.JsonKey.status.name()) ?
                        job.getString(InfoAtdSendPunchData.JsonKey.status.name()) : "-1");

                item.setCode( job.has(InfoAtdSendPunchData.JsonKey.code.name()) && !job.isNull(InfoAtdSendPunchData.JsonKey.code.name()) ?
                        job.getString(InfoAtdSendPunchData.JsonKey.code.name()) : "");

                item.setMsg( job.has(InfoAtdSendPunchData.JsonKey.msg.name()) && !job.isNull(InfoAtdSendPunchData.JsonKey.msg.name()) ?
                        job.getString(InfoAtdSendPunchData.JsonKey.msg.name()) : "");

                item.setErrtrace( job.has(InfoAtdSendPunchData.JsonKey.errtrace.name()) && !job.isNull(InfoAtdSendPunchData.JsonKey.errtrace.name()) ?
                        job.getString(InfoAtdSendPunchData.JsonKey.errtrace.name()) : "");

                // If getInt throws here, the item keeps the four status fields and everything
                // after stays unset. For example, {"status":"1","work_sn":"x"} gives status "1",
                // code "", work_sn 0, and check and both lists null.
                item.setWork_sn(job.has(InfoAtdSendPunchData.JsonKey.work_sn.name()) && !job.isNull(InfoAtdSendPunchData.JsonKey.work_sn.name()) ?
                        job.getInt(InfoAtdSendPunchData.JsonKey.work_sn.name()) : 0);

                item.setCheck( job.has(InfoAtdSendPunchData.JsonKey.check.name()) && !job.isNull(InfoAtdSendPunchData.JsonKey.check.name()) ?
                        job.getString(InfoAtdSendPunchData.JsonKey.check.name()) : "");

                // The ternary chooses the text before convStringToList runs, so a missing or null
                // key reaches that method as "" rather than null.
                item.setUn_photos(ItemAtdPhotoNew.convStringToList( job.has(InfoAtdSendPunchData.JsonKey.un_photos.name())
                        && !job.isNull(InfoAtdSendPunchData.JsonKey.un_photos.name()) ?
                        job.getString(InfoAtdSendPunchData.JsonKey.un_photos.name()) : ""));

                item.setAlert_msg( job.has(InfoAtdSendPunchData.JsonKey.alert_msg.name()) && !job.isNull(InfoAtdSendPunchData.JsonKey.alert_msg.name()) ?
                        job.getString(InfoAtdSendPunchData.JsonKey.alert_msg.name()) : "");

                item.setCustomized_rule( job.has(InfoAtdSendPunchData.JsonKey.customized_rule.name()) && !job.isNull(InfoAtdSendPunchData.JsonKey.customized_rule.name()) ?
                        job.getString(InfoAtdSendPunchData.JsonKey.customized_rule.name()) : "");

                // Same pattern as un_photos, but through ItemAtdCustMsg's converter.
                item.setCustomized_msg( ItemAtdCustMsg.convStringToList( job.has(InfoAtdSendPunchData.JsonKey.customized_msg.name()) &&
                    !job.isNull(InfoAtdSendPunchData.JsonKey.customized_msg.name()) ?
                    job.getString(InfoAtdSendPunchData.JsonKey.customized_msg.name()) : ""));

            } catch (JSONException e) {
            }
        }
        // Null when the input was empty or could not be parsed as a JSON object. Otherwise it is
        // an item that may be only partly filled if a later read threw.
        return item;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getCode() {
        return strCode;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public String getMsg() {
        return strMsg;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public int getWork_sn() {
        return work_sn;
    }

    public void setWork_sn(int work_sn) {
        this.work_sn = work_sn;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public List<ItemAtdPhotoNew> getUn_photos() {
        return un_photos;
    }

    /**
     * Stores the given list reference as is. Changes the caller makes to that list afterwards are
     * seen through getUn_photos.
     */
    public void setUn_photos(List<ItemAtdPhotoNew> un_photos) {
        this.un_photos = un_photos;
    }

    public String getAlert_msg() {
        return alert_msg;
    }

    public void setAlert_msg(String alert_msg) {
        this.alert_msg = alert_msg;
    }

    public String getCustomized_rule() {
        return customized_rule;
    }

    public void setCustomized_rule(String customized_rule) {
        this.customized_rule = customized_rule;
    }

    public List<ItemAtdCustMsg> getCustomized_msg() {
        return customized_msg;
    }

    /**
     * Stores the list reference as is, the same as setUn_photos.
     */
    public void setCustomized_msg(List<ItemAtdCustMsg> customized_msg) {
        this.customized_msg = customized_msg;
    }
}
