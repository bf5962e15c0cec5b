/*
 * Holds a service response envelope (status, code, message, error trace) plus a list of user
 * items, and converts it to and from JSON text with org.json. convItemToString writes the four
 * envelope fields as keys and hands the list to ItemBpm_user for conversion into an array.
 * convStringToItem reverses this, filling defaults for absent or null keys and passing the data
 * text back to ItemBpm_user.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemBpm_user;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetBPMUserList implements Serializable{

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoGetBPMUserList.class.getSimpleName();

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private List<ItemBpm_user> lstData;

    /**
     * Each constant's name() is used as the JSON key when writing and when reading, so renaming a
     * constant changes the key in both directions.
     */
    public enum JsonKey{
        status, code, msg, errtrace,
        data
    }

    /**
     * A null argument yields "{}". If a put throws, the exception is swallowed and the keys
     * already added are still returned.
     */
    public static String convItemToString(InfoGetBPMUserList infoItem){
        JSONObject jsonobj_return=new JSONObject();
        if(infoItem !=null){
            try{
                jsonobj_return.put(JsonKey.status.name(), infoItem.getStatus());
                jsonobj_return.put(JsonKey.code.name(), infoItem.getCode());
                jsonobj_return.put(JsonKey.msg.name(), infoItem.getMsg());
                jsonobj_return.put(JsonKey.errtrace.name(), infoItem.getErrtrace());

                jsonobj_return.put(JsonKey.data.name(), ItemBpm_user.convListToJSONArray(infoItem.getData()));
            }
            catch(JSONException jsonE){ }
        }
        return jsonobj_return.toString();
    }

    /**
     * Returns null when the input is null or zero-length, and also when the text is not a JSON
     * object, because parsing fails before the instance is created.
     */
    public static InfoGetBPMUserList convStringToItem(String jsonString){
        InfoGetBPMUserList jsonobj_return=null;
        if(jsonString!=null && !jsonString.equalsIgnoreCase("")){
            try{
                JSONObject jsonObj = new JSONObject(jsonString);
                jsonobj_return=new InfoGetBPMUserList();
                // A missing or JSON-null status becomes "-1" while the other text fields fall back
                // to ""; for example {"code":"200"} gives status "-1", code "200", msg "" and
                // errtrace "".
                jsonobj_return.setStatus(jsonObj.has(JsonKey.status.name()) && !jsonObj.isNull(JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1");
                jsonobj_return.setCode(jsonObj.has(JsonKey.code.name()) && !jsonObj.isNull(JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : "");
                jsonobj_return.setMsg(jsonObj.has(JsonKey.msg.name()) && !jsonObj.isNull(JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : "");
                jsonobj_return.setErrtrace(jsonObj.has(JsonKey.errtrace.name()) && !jsonObj.isNull(JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : "");

                // The data value is read as text and re-parsed by ItemBpm_user; when the key is
                // absent or null, the empty string is passed instead.
                jsonobj_return.setData(ItemBpm_user.convStringToList(jsonObj.has(JsonKey.data.name()) && !jsonObj.isNull(JsonKey.data.name()) ? jsonObj.getString(JsonKey.data.name()) : ""));
            }
            catch(JSONException jsonE){ TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsonE.getMessage());}
        }
        return jsonobj_return;
    }



    public String getCode() {
        return strCode;
    }
    /**
     * Returns the stored list itself, so changes the caller makes show up in later
     * convItemToString output.
     */
    public List<ItemBpm_user> getData() {
        return lstData;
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
    public void setCode(String strCode) {
        this.strCode = strCode;
    }
    public void setData(List<ItemBpm_user> lstData) {
        this.lstData = lstData;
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



}
