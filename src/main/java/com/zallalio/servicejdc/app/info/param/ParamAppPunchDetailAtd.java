/*
 * Holds seven string fields keyed by work_sn and user_sn among others, and converts them to and
 * from JSON keyed by the JsonKey names. convItemToString and convStringToItem round-trip every
 * field as a string. getParamForAtdPunchDetail builds a second, narrower object that leaves out
 * user_name and turns class_sn into a JSON number, or drops it when blank.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamAppPunchDetailAtd implements Serializable {
    private final static String TAG = ParamAppPunchDetailAtd.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Constant names are the JSON keys for all three builders, so renaming one changes both what
     * is written and what is read.
     */
    public enum JsonKey {
        work_sn, //考勤日期编号
        user_name, //姓名
        user_sn, //用户id
        class_sn, //排班编号
        class_name,  //班次名称
        working_date,
        workin_time,
    }

    /**
     * Writes all seven keys, with class_sn kept as a string here; null fields are omitted because
     * putting null removes the key.
     */
    public static String convItemToString(ParamAppPunchDetailAtd pItem) {
        JSONObject params = new JSONObject();
        try {
            if (pItem != null) {
                params.put(JsonKey.work_sn.name(), pItem.getWork_sn());
                params.put(JsonKey.user_name.name(), pItem.getUser_name());
                params.put(JsonKey.user_sn.name(), pItem.getUser_sn());
                params.put(JsonKey.class_sn.name(), pItem.getClass_sn());
                params.put(JsonKey.class_name.name(), pItem.getClass_name());
                params.put(JsonKey.working_date.name(), pItem.getWorking_date());
                params.put(JsonKey.workin_time.name(), pItem.getWorkin_time());
            }
        } catch (JSONException e) {
        }

        return params.toString();
    }

    /**
     * Null, empty or non-object text returns null; absent or JSON null keys become "". If a lookup
     * throws after construction, the partly filled item is returned.
     */
    public static ParamAppPunchDetailAtd convStringToItem(String pItem) {
        ParamAppPunchDetailAtd item = null;
        if ((pItem != null) && !pItem.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(pItem);
                if (jsonObject != null) {
                    item = new ParamAppPunchDetailAtd();
                    item.setWork_sn(jsonObject.has(JsonKey.work_sn.name()) && !jsonObject.isNull(JsonKey.work_sn.name()) ? jsonObject.getString(JsonKey.work_sn.name()) : "");
                    item.setUser_name(jsonObject.has(JsonKey.user_name.name()) && !jsonObject.isNull(JsonKey.user_name.name()) ? jsonObject.getString(JsonKey.user_name.name()) : "");
                    item.setUser_sn(jsonObject.has(JsonKey.user_sn.name()) && !jsonObject.isNull(JsonKey.user_sn.name()) ? jsonObject.getString(JsonKey.user_sn.name()) : "");
                    item.setClass_sn(jsonObject.has(JsonKey.class_sn.name()) && !jsonObject.isNull(JsonKey.class_sn.name()) ? jsonObject.getString(JsonKey.class_sn.name()) : "");
                    item.setClass_name(jsonObject.has(JsonKey.class_name.name()) && !jsonObject.isNull(JsonKey.class_name.name()) ? jsonObject.getString(JsonKey.class_name.name()) : "");
                    item.setWorking_date(jsonObject.has(JsonKey.working_date.name()) && !jsonObject.isNull(JsonKey.working_date.name()) ? jsonObject.getString(JsonKey.working_date.name()) : "");
                    item.setWorkin_time(jsonObject.has(JsonKey.workin_time.name()) && !jsonObject.isNull(JsonKey.workin_time.name()) ? jsonObject.getString(JsonKey.workin_time.name()) : "");
                }
            } catch (JSONException e) {
            }
        }

        return item;
    }

    /**
     * Builds six of the seven keys, skipping user_name.
     */
    public static String getParamForAtdPunchDetail(ParamAppPunchDetailAtd pItem){
        JSONObject params = new JSONObject();
        try{
            if(pItem != null){
                params.put(JsonKey.work_sn.name(),pItem.getWork_sn());
                params.put(JsonKey.user_sn.name(),pItem.getUser_sn());
                // A null or empty class_sn is put as null, which removes the key, so the output
                // has no class_sn entry at all rather than a JSON null.
                if((pItem.getClass_sn() == null) || (pItem.getClass_sn().equalsIgnoreCase(""))){
                    params.put(JsonKey.class_sn.name(),null);
                }else{
                    // A numeric class_sn is written as a number, e.g. "12" becomes 12 and "007"
                    // becomes 7. Non-numeric text such as "A1" makes Integer.valueOf throw
                    // NumberFormatException, which the JSONException catch does not stop, so it
                    // leaves this method.
                    params.put(JsonKey.class_sn.name(),Integer.valueOf(pItem.getClass_sn()));
                }
                params.put(JsonKey.class_name.name(),pItem.getClass_name());
                params.put(JsonKey.working_date.name(),pItem.getWorking_date());
                params.put(JsonKey.workin_time.name(),pItem.getWorkin_time());
            }
        }catch (JSONException e){

        }

        return params.toString();
    }


    private String work_sn;
    private String user_name;
    private String user_sn;
    /**
     * Kept as a string everywhere; only getParamForAtdPunchDetail needs it to hold decimal digits
     * or be blank.
     */
    private String class_sn;
    private String class_name;
    private String working_date;
    private String workin_time;

    public String getClass_name() {
        return class_name;
    }

    public String getClass_sn() {
        return class_sn;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_sn() {
        return user_sn;
    }

    public String getWork_sn() {
        return work_sn;
    }

    public String getWorkin_time() {
        return workin_time;
    }

    public String getWorking_date() {
        return working_date;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClass_sn(String class_sn) {
        this.class_sn = class_sn;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_sn(String user_sn) {
        this.user_sn = user_sn;
    }

    public void setWork_sn(String work_sn) {
        this.work_sn = work_sn;
    }

    public void setWorkin_time(String workin_time) {
        this.workin_time = workin_time;
    }

    public void setWorking_date(String working_date) {
        this.working_date = working_date;
    }
}
