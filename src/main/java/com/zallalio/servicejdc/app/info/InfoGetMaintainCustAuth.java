/*
 * Holds a reply and converts it to and from JSON text. The reply is made of status, code, msg and
 * errtrace strings, a single ItemCusthistPermission under data, and a list of ItemCustDefaultValue
 * under cust_default_value. When reading, each key is tested through AppUtility.hasFieldValue
 * before its value is fetched. The nested item and list are encoded and decoded by their own
 * classes, with the same JsonKey names on both sides.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetMaintainCustAuth implements Serializable{

    private static final String TAG = InfoGetMaintainCustAuth.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Each constant's name() is the JSON key; data holds one object while cust_default_value holds
     * a list.
     */
    public enum JsonKey{
        status,
        code,
        msg,
        errtrace,
        data, //---item
        cust_default_value, //---group
    }

    private String s_status;
    private String s_code;
    private String s_msg;
    private String s_errtrace;
    private ItemCusthistPermission item_data;
    private List<ItemCustDefaultValue> lst_cust_default_value;

    /**
     * A null item returns "{}". A JSONException is ignored, leaving the keys added before it. Null
     * values, including a null returned by a converter, make put drop that key.
     */
    public static String convItemToString(InfoGetMaintainCustAuth item){
        JSONObject jsonobj = new JSONObject();
        if(item != null){
            try{
                jsonobj.put(JsonKey.status.name(),item.getStatus());
                jsonobj.put(JsonKey.code.name(),item.getCode());
                jsonobj.put(JsonKey.msg.name(),item.getMsg());
                jsonobj.put(JsonKey.errtrace.name(),item.getErrtrace());
                // data is a single object, so the item class's single-object converter is used
                // here rather than a list converter.
                jsonobj.put(JsonKey.data.name(),ItemCusthistPermission.convItemToJSONObject(item.getData()));
                jsonobj.put(JsonKey.cust_default_value.name(),ItemCustDefaultValue.convListToJSONArray(item.getCust_default_value()));
            }catch(JSONException e){
            }
        }
        return jsonobj.toString();
    }
    /**
     * Returns null for null, empty or unparseable input. A key counts as present only when
     * AppUtility.hasFieldValue accepts it. Otherwise status becomes "-1" and the other strings
     * become empty.
     */
    public static InfoGetMaintainCustAuth convStringToItem(String data){
        InfoGetMaintainCustAuth result = null;
        if(data != null){
            if(!data.equalsIgnoreCase("")){
                try{
                    JSONObject jsonobj = new JSONObject(data);

                    result = new InfoGetMaintainCustAuth();
                    result.setStatus(AppUtility.hasFieldValue(jsonobj,JsonKey.status.name()) ? jsonobj.getString(JsonKey.status.name()) : "-1");
                    result.setCode(AppUtility.hasFieldValue(jsonobj,JsonKey.code.name()) ? jsonobj.getString(JsonKey.code.name()) : "");
                    result.setMsg(AppUtility.hasFieldValue(jsonobj,JsonKey.msg.name()) ? jsonobj.getString(JsonKey.msg.name()) : "");
                    result.setErrtrace(AppUtility.hasFieldValue(jsonobj,JsonKey.errtrace.name()) ? jsonobj.getString(JsonKey.errtrace.name()) : "");
                    // data is read as text and parsed by ItemCusthistPermission.convStringToItem.
                    // When the key fails the check, an empty string is passed and that method
                    // decides the result.
                    result.setData(ItemCusthistPermission.convStringToItem(AppUtility.hasFieldValue(jsonobj,JsonKey.data.name()) ? jsonobj.getString(JsonKey.data.name()) : ""));
                    // The list text, or an empty string when the key fails the check, goes to
                    // ItemCustDefaultValue.convStringToList.
                    result.setCust_default_value(ItemCustDefaultValue.convStringToList(AppUtility.hasFieldValue(jsonobj,JsonKey.cust_default_value.name()) ? jsonobj.getString(JsonKey.cust_default_value.name()) : ""));
                }catch(JSONException e){
                    // A failure in any read after construction leaves the earlier fields set on
                    // the returned object.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+e.getMessage());
                }
            }
        }
        return result;
    }

    public String getCode() {
        return s_code;
    }

    public List<ItemCustDefaultValue> getCust_default_value() {
        return lst_cust_default_value;
    }

    public ItemCusthistPermission getData() {
        return item_data;
    }

    public String getErrtrace() {
        return s_errtrace;
    }

    public String getMsg() {
        return s_msg;
    }

    public String getStatus() {
        return s_status;
    }

    public void setCode(String s_code) {
        this.s_code = s_code;
    }

    public void setCust_default_value(List<ItemCustDefaultValue> lst_cust_default_value) {
        this.lst_cust_default_value = lst_cust_default_value;
    }

    public void setData(ItemCusthistPermission item_data) {
        this.item_data = item_data;
    }

    public void setErrtrace(String s_errtrace) {
        this.s_errtrace = s_errtrace;
    }

    public void setMsg(String s_msg) {
        this.s_msg = s_msg;
    }

    public void setStatus(String s_status) {
        this.s_status = s_status;
    }

}
