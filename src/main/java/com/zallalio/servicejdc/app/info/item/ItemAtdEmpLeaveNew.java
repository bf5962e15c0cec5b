/*
 * Holds five strings and converts one item or a list of them to and from JSON text keyed by the
 * JsonKey names. convItemToString and convListToJSONArray write every field under its key, and
 * convListToString only renders that array. convStringToItem and convStringToList parse the text,
 * create one item per JSON object and fill it through the setters, using the empty string for any
 * key that is missing or JSON null. Nothing is shared between calls; each conversion is static.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ItemAtdEmpLeaveNew implements Serializable {
    /**
     * Log tag used only by convStringToItem when it traces a parse error.
     */
    private static final String TAG = ItemAtdEmpLeaveNew.class.getSimpleName();
    /**
     * Java serialization checks this id when reading an object back; a changed id makes earlier
     * serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The name() of each constant is the JSON key shared by the writers and readers; rename one
     * and text written before reads that field back as "".
     */
    public enum JsonKey {bill_no, leave_type_name, leave_start, leave_end, app_flag_type }

    private String bill_no;
    private String leave_type_name;
    private String leave_start;
    private String leave_end;
    private String app_flag_type;

    /**
     * Gives "{}" for a null item; a JSONException is swallowed and the keys put before it are
     * kept.
     */
    public static String convItemToString(ItemAtdEmpLeaveNew item) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(item!=null) {
                // org.json removes a key set to null, so a null bill_no is omitted here and later
                // reads back as "".
                jsonObject.put(JsonKey.bill_no.name(), item.getBill_no());
                jsonObject.put(JsonKey.leave_type_name.name(), item.getLeave_type_name());
                jsonObject.put(JsonKey.leave_start.name(), item.getLeave_start());
                jsonObject.put(JsonKey.leave_end.name(), item.getLeave_end());
                jsonObject.put(JsonKey.app_flag_type.name(), item.getApp_flag_type());
            }
        } catch (JSONException ignored){
        }
        return jsonObject.toString();
    }

    /**
     * A null list gives "[]"; elements keep their order, and each object joins the array only
     * after all five puts succeed.
     */
    public static JSONArray convListToJSONArray(List<ItemAtdEmpLeaveNew> myItemList) {
        JSONArray jsonArray = new JSONArray();
        if(myItemList != null) {
            try {
                for (int index = 0; index < myItemList.size(); index++) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.bill_no.name(), myItemList.get(index).getBill_no());
                    jsonObject.put(JsonKey.leave_type_name.name(), myItemList.get(index).getLeave_type_name());
                    jsonObject.put(JsonKey.leave_start.name(), myItemList.get(index).getLeave_start());
                    jsonObject.put(JsonKey.leave_end.name(), myItemList.get(index).getLeave_end());
                    jsonObject.put(JsonKey.app_flag_type.name(), myItemList.get(index).getApp_flag_type());

                    jsonArray.put(jsonObject);
                }
            } catch (JSONException ignored) {
            }
        }
        return jsonArray;
    }

    public static String convListToString(List<ItemAtdEmpLeaveNew> myItemList ) {
        return convListToJSONArray(myItemList).toString();
    }

    /**
     * Returns null only when the text is null, empty or not a JSON object; "{}" yields an item
     * whose five strings are all empty.
     */
    public static ItemAtdEmpLeaveNew convStringToItem(String jsonString) {
        ItemAtdEmpLeaveNew item = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("") ) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Created before the fields are read, so if reading a field throws, this item is
                // returned with the earlier fields set and the rest null.
                item = new ItemAtdEmpLeaveNew();

                    // The isNull check sends an explicit JSON null to "" instead of to getString.
                    item.setBill_no(jsonObject.has(JsonKey.bill_no.name()) && !jsonObject.isNull(JsonKey.bill_no.name()) ? jsonObject.getString(JsonKey.bill_no.name()) : "");
                    item.setLeave_type_name(jsonObject.has(JsonKey.leave_type_name.name()) && !jsonObject.isNull(JsonKey.leave_type_name.name()) ? jsonObject.getString(JsonKey.leave_type_name.name()) : "");
                    item.setLeave_start(jsonObject.has(JsonKey.leave_start.name()) && !jsonObject.isNull(JsonKey.leave_start.name()) ? jsonObject.getString(JsonKey.leave_start.name()) : "");
                    item.setLeave_end(jsonObject.has(JsonKey.leave_end.name()) && !jsonObject.isNull(JsonKey.leave_end.name()) ? jsonObject.getString(JsonKey.leave_end.name()) : "");
                    item.setApp_flag_type(jsonObject.has(JsonKey.app_flag_type.name()) && !jsonObject.isNull(JsonKey.app_flag_type.name()) ? jsonObject.getString(JsonKey.app_flag_type.name()) : "");

            } catch (JSONException e) {
                // Traces only the message at verbose level, then falls through to return item.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Always returns a list, empty for null, empty or non-array text. Parsing stops at the first
     * element that is not an object, keeping those before it: "[{\"bill_no\":\"A1\"},\"x\"]" gives
     * one item with bill_no "A1".
     */
    public static List<ItemAtdEmpLeaveNew> convStringToList(String jsonString ) {
        List<ItemAtdEmpLeaveNew> myItemList = new ArrayList<ItemAtdEmpLeaveNew>();
        if (jsonString != null && !jsonString.equalsIgnoreCase("") ) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for(int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    ItemAtdEmpLeaveNew item = new ItemAtdEmpLeaveNew();

                    item.setBill_no(jsonObject.has(JsonKey.bill_no.name()) && !jsonObject.isNull(JsonKey.bill_no.name()) ? jsonObject.getString(JsonKey.bill_no.name()) : "");
                    item.setLeave_type_name(jsonObject.has(JsonKey.leave_type_name.name()) && !jsonObject.isNull(JsonKey.leave_type_name.name()) ? jsonObject.getString(JsonKey.leave_type_name.name()) : "");
                    item.setLeave_start(jsonObject.has(JsonKey.leave_start.name()) && !jsonObject.isNull(JsonKey.leave_start.name()) ? jsonObject.getString(JsonKey.leave_start.name()) : "");
                    item.setLeave_end(jsonObject.has(JsonKey.leave_end.name()) && !jsonObject.isNull(JsonKey.leave_end.name()) ? jsonObject.getString(JsonKey.leave_end.name()) : "");
                    item.setApp_flag_type(jsonObject.has(JsonKey.app_flag_type.name()) && !jsonObject.isNull(JsonKey.app_flag_type.name()) ? jsonObject.getString(JsonKey.app_flag_type.name()) : "");

                    myItemList.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return myItemList;
    }
    public String getApp_flag_type() {
        return app_flag_type;
    }

    public String getBill_no() {
        return bill_no;
    }

    public String getLeave_end() {
        return leave_end;
    }

    public String getLeave_start() {
        return leave_start;
    }

    public String getLeave_type_name() {
        return leave_type_name;
    }

    public void setApp_flag_type(String app_flag_type) {
        this.app_flag_type = app_flag_type;
    }

    public void setBill_no(String bill_no) {
        this.bill_no = bill_no;
    }

    public void setLeave_end(String leave_end) {
        this.leave_end = leave_end;
    }

    public void setLeave_start(String leave_start) {
        this.leave_start = leave_start;
    }

    public void setLeave_type_name(String leave_type_name) {
        this.leave_type_name = leave_type_name;
    }
}
