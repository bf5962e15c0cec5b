/*
 * Carries the reply to an attendance check: status fields, a check value, an alert message, a
 * customized rule identifier and two lists, one of ItemAtdPhotoNew and one of ItemAtdCustMsg.
 * convItemToString turns it into JSON keyed by the JsonKey names, storing each list as the value
 * produced by that item class's convListToString. convStringToItem reverses this by passing those
 * strings to convStringToList. emCustomizedRule maps a rule identifier string to a constant and
 * falls back to none.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAtdCustMsg;
import com.zallalio.servicejdc.app.info.item.ItemAtdPhotoNew;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAtdCheckAttendanceAtt implements Serializable {

    /**
     * Constant names serve verbatim as JSON keys in both converters, so renaming one changes the
     * format.
     */
    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        check,
        un_photos,
        alert_msg,
        customized_rule,
        customized_msg;
    }

    /**
     * Each constant pairs a rule identifier string with an index: custom_TMHT has index 0 and none
     * has 99.
     */
    public enum emCustomizedRule {
        custom_TMHT("custom_TMHT",0),
        none("none",99);
        private String sRuleID;
        private int iIndex;
        emCustomizedRule(String sRuleID,int iIndex)
        {
            this.sRuleID=sRuleID;
            this.iIndex=iIndex;
        }

        public String getRuleID() {
            return sRuleID;
        }
        /**
         * Enum constants are single shared instances, so this changes the identifier for every
         * user of the constant and for later getCustomizedRule lookups.
         */
        public void setRuleID(String sRuleID) {
            this.sRuleID = sRuleID;
        }


        /**
         * Scans the constants in declaration order and returns the first whose identifier matches
         * ignoring case, so "CUSTOM_TMHT" gives custom_TMHT. Any other text gives none, and so
         * does null, because equalsIgnoreCase(null) is false.
         */
        public static emCustomizedRule getCustomizedRule(String sRuleID)
        {
            for (emCustomizedRule rule:emCustomizedRule.values())
            {
                if (rule.getRuleID().equalsIgnoreCase(sRuleID))
                {
                    return rule;
                }
            }
            return none;
        }



    }

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoAtdCheckAttendanceAtt.class.getSimpleName();
    private List<ItemAtdPhotoNew> un_photos;
    private String strStatus;
    private String strMsg;
    private String strErrtrace;
    private String strCode;

    private String check;
    private String alert_msg;
    /**
     * This class stores the raw identifier text and does not itself map it to emCustomizedRule.
     */
    private String customized_rule;
    private List<ItemAtdCustMsg> customized_msg;

    public InfoAtdCheckAttendanceAtt() {
        super();
    }

    /**
     * A null item gives "{}". A JSONException during the puts is swallowed, and the keys written
     * so far are returned. Both lists are stored as the values from convListToString and are read
     * back with getString, so each list travels as a string inside this object. Null scalar fields
     * are omitted, because org.json removes keys put with null.
     */
    public static String convItemToString(InfoAtdCheckAttendanceAtt item){
        JSONObject json_obj = new JSONObject();
        if(item!=null){
            try {
                json_obj.put(InfoAtdCheckAttendanceAtt.JsonKey.status.name(),(item.getStatus()));
                json_obj.put(InfoAtdCheckAttendanceAtt.JsonKey.code.name(),(item.getCode()));
                json_obj.put(InfoAtdCheckAttendanceAtt.JsonKey.msg.name(),(item.getMsg()));
                json_obj.put(InfoAtdCheckAttendanceAtt.JsonKey.errtrace.name(),(item.getErrtrace()));
                json_obj.put(InfoAtdCheckAttendanceAtt.JsonKey.check.name(),(item.getCheck()));
                json_obj.put(InfoAtdCheckAttendanceAtt.JsonKey.un_photos.name(),ItemAtdPhotoNew.convListToString(item.getUn_photos()));
                json_obj.put(JsonKey.alert_msg.name(),(item.getAlert_msg()));
                json_obj.put(JsonKey.customized_rule.name(),(item.getCustomized_rule()));
                json_obj.put(JsonKey.customized_msg.name(),ItemAtdCustMsg.convListToString(item.getCustomized_msg()));
            } catch (JSONException er) {
            }
        }
        return json_obj.toString();
    }

    /**
     * Returns null for null or empty input and for text that does not parse, because item is
     * created only after parsing. Absent or JSON-null keys default to "-1" for status and "" for
     * the rest, including the two lists, whose text goes through convStringToList. Any
     * JSONException after creation is caught without tracing, and the item is returned with the
     * fields set before the failure. Example: {"status":"0","check":"1"} gives status "0", check
     * "1", alert_msg "" and each list built from "".
     */
    public static InfoAtdCheckAttendanceAtt convStringToItem(String sItem) {
        InfoAtdCheckAttendanceAtt item = null;
        if(sItem!=null){
            if(!sItem.equalsIgnoreCase("")) {
                try {
                    JSONObject json_obj = new JSONObject(sItem);
                    item = new InfoAtdCheckAttendanceAtt();
                    item.setStatus(json_obj.has(InfoAtdCheckAttendanceAtt.JsonKey.status.name())
                            && !json_obj.isNull(InfoAtdCheckAttendanceAtt.JsonKey.status.name())
                            ? json_obj.getString(InfoAtdCheckAttendanceAtt.JsonKey.status.name()) : "-1");
                    item.setCode(json_obj.has(InfoAtdCheckAttendanceAtt.JsonKey.code.name())
                            && !json_obj.isNull(InfoAtdCheckAttendanceAtt.JsonKey.code.name())
                            ? json_obj.getString(InfoAtdCheckAttendanceAtt.JsonKey.code.name()) : "");
                    item.setMsg(json_obj.has(InfoAtdCheckAttendanceAtt.JsonKey.msg.name())
                            && !json_obj.isNull(InfoAtdCheckAttendanceAtt.JsonKey.msg.name())
                            ? json_obj.getString(InfoAtdCheckAttendanceAtt.JsonKey.msg.name()) : "");
                    item.setErrtrace(json_obj.has(InfoAtdCheckAttendanceAtt.JsonKey.errtrace.name())
                            && !json_obj.isNull(InfoAtdCheckAttendanceAtt.JsonKey.errtrace.name())
                            ? json_obj.getString(InfoAtdCheckAttendanceAtt.JsonKey.errtrace.name()) : "");
                    item.setCheck(json_obj.has(InfoAtdCheckAttendanceAtt.JsonKey.check.name())
                            && !json_obj.isNull(InfoAtdCheckAttendanceAtt.JsonKey.check.name())
                            ? json_obj.getString(InfoAtdCheckAttendanceAtt.JsonKey.check.name()) : "");
                    // The list text is read with getString, so un_photos must arrive as a string
                    // value. When the key is missing, "" is passed instead.
                    item.setUn_photos(ItemAtdPhotoNew.convStringToList(json_obj.has(InfoAtdCheckAttendanceAtt.JsonKey.un_photos.name())
                            && !json_obj.isNull(InfoAtdCheckAttendanceAtt.JsonKey.un_photos.name())
                            ? json_obj.getString(InfoAtdCheckAttendanceAtt.JsonKey.un_photos.name()) : ""));


                    item.setAlert_msg(json_obj.has(InfoAtdCheckAttendanceAtt.JsonKey.alert_msg.name())
                            && !json_obj.isNull(InfoAtdCheckAttendanceAtt.JsonKey.alert_msg.name())
                            ? json_obj.getString(InfoAtdCheckAttendanceAtt.JsonKey.alert_msg.name()) : "");
                    item.setCustomized_rule(json_obj.has(InfoAtdCheckAttendanceAtt.JsonKey.customized_rule.name())
                            && !json_obj.isNull(InfoAtdCheckAttendanceAtt.JsonKey.customized_rule.name())
                            ? json_obj.getString(InfoAtdCheckAttendanceAtt.JsonKey.customized_rule.name()) : "");
                    // Same pattern as un_photos: the customized messages are expected as a string
                    // and are parsed by ItemAtdCustMsg.convStringToList.
                    item.setCustomized_msg(ItemAtdCustMsg.convStringToList(json_obj.has(InfoAtdCheckAttendanceAtt.JsonKey.customized_msg.name())
                            && !json_obj.isNull(InfoAtdCheckAttendanceAtt.JsonKey.customized_msg.name())
                            ? json_obj.getString(InfoAtdCheckAttendanceAtt.JsonKey.customized_msg.name()) : ""));



                } catch (JSONException er) {
                }
            } else {
                item = null;
            }
        } else {
            item = null;
        }
        return item;
    }

    public String getAlert_msg() {
        return alert_msg;
    }

    public String getCheck() {
        return check;
    }

    public String getCode() {
        return strCode;
    }

    public List<ItemAtdCustMsg> getCustomized_msg() {
        return customized_msg;
    }

    public String getCustomized_rule() {
        return customized_rule;
    }

    public String getErrtrace() {
        return strErrtrace;
    }
    public String getMsg() {
        return strMsg;
    }
    public String getStatus() {
        return strStatus;
    }
    public List<ItemAtdPhotoNew> getUn_photos() {
        return un_photos;
    }

    public void setAlert_msg(String alert_msg) {
        this.alert_msg = alert_msg;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public void setCustomized_msg(List<ItemAtdCustMsg> customized_msg) {
        this.customized_msg = customized_msg;
    }

    public void setCustomized_rule(String customized_rule) {
        this.customized_rule = customized_rule;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }
    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }
    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
    public void setUn_photos(List<ItemAtdPhotoNew> un_photos) {
        this.un_photos = un_photos;
    }
}
