/*
 * Holds one entry of the pending-upload list (a job serial, customer, location, content, a
 * send-status code, and the counts of forms and attachments still to send) and converts entries to
 * and from JSON text. Both the writers (convItemToString, convListToJSONArray, convListToString)
 * and the readers (convStringToItem, convStringToList) use the JsonKey constant names as keys, so
 * renaming a constant changes the stored format on both sides. emWaitSendType turns the stored
 * send-status code into a display string resource and a color resource.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 「待上傳」列表的元件
 * 對應如下格式：
 * job_sn - String
 * cust_name - String
 * job_location - String
 * job_content - String
 * send_type - String
 * wait_form_count - Integer（尚未傳送的表單數量）
 * wait_attach_count - Integer（尚未傳送的附件數量）
 */
public class ItemAppWaitSend implements Serializable  {
    private static final String TAG = ItemAppWaitSend.class.getSimpleName();


    /**
     * Each constant name, read through name(), is the literal JSON key. A new field needs a
     * constant here plus a put or read in each of convItemToString, convListToJSONArray,
     * convStringToItem and convStringToList.
     */
    public enum JsonKey {
        job_sn,
        cust_name,
        job_location,
        job_content,
        send_type,
        wait_form_count,
        wait_attach_count,

    }

    private static final long serialVersionUID = 1L;

    //維修單號
    private String strJob_sn = "";

    //客戶名稱
    private String strCust_name = "";

    //維修地點
    private  String strJob_location = "";

    //維修內容
    private String strJob_content = "";

    //傳送狀態代碼
    private String strSend_type = "";

    //待傳送表單數
    private int intWait_form_count = 0;

    //待傳送附件數
    private int intWait_attach_count = 0;

    /**
     * Maps a one-letter send-status code to a label string resource and a color resource. The
     * static lookups below return none's values for any code that matches no constant, and none
     * shares wait's label and blue color, so an unrecognized code displays the same as "W".
     */
    public enum emWaitSendType
    {
        wait("W", R.string.msg_setting_wait_send_wait ,R.color.Blue),
        upload("U",R.string.msg_setting_wait_send_upload,R.color.Green),
        error("E", R.string.msg_setting_wait_send_error , R.color.Red),
        none("N", R.string.msg_setting_wait_send_wait , R.color.Blue);

        private String code;
        private int name;
        private int color;

        emWaitSendType(String code, int name, int color) {
            this.code = code;
            this.name = name;
            this.color = color;
        }

        public String getCode() {
            return code;
        }

        /**
         * Enum constants are single shared instances, so setCode, setName or setColor changes what
         * every later lookup in the process matches or returns, not just one list entry.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public int getName() {
            return name;
        }

        public void setName(int name) {
            this.name = name;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * Scans the constants in declaration order and compares codes ignoring case, so "u" finds
         * upload. A null or unmatched code such as "X" falls through to none's label, the same
         * resource as wait's.
         */
        public static int getNamebyCode(String code)
        {
            for (emWaitSendType ad : emWaitSendType.values())
            {
                if (ad.getCode().equalsIgnoreCase(code)) {
                    return ad.getName();
                }
            }
            return none.getName();
        }
        /**
         * Uses the same case-insensitive scan as getNamebyCode but returns the color. For example,
         * "e" gives R.color.Red and "" gives none's R.color.Blue.
         */
        public static int getColorbyCode(String code)
        {
            for (emWaitSendType ad : emWaitSendType.values())
            {
                if (ad.getCode().equalsIgnoreCase(code)) {
                    return ad.getColor();
                }
            }
            return none.getColor();
        }
        /**
         * Returns the matching constant itself, or none for a null or unmatched code, so callers
         * never receive null.
         */
        public static emWaitSendType getemWaitSendTypeByCode(String code)
        {
            for (emWaitSendType ad : emWaitSendType.values())
            {
                if (ad.getCode().equalsIgnoreCase(code)) {
                    return ad;
                }
            }
            return emWaitSendType.none;
        }
    }

    public ItemAppWaitSend() {
    }


    public String getCust_name() {
        return strCust_name;
    }

    public void setCust_name(String strCust_name) {
        this.strCust_name = strCust_name;
    }

    public String getJob_content() {
        return strJob_content;
    }

    public void setJob_content(String strJob_content) {
        this.strJob_content = strJob_content;
    }

    public String getJob_location() {
        return strJob_location;
    }

    public void setJob_location(String strJob_location) {
        this.strJob_location = strJob_location;
    }

    public String getJob_sn() {
        return strJob_sn;
    }

    public void setJob_sn(String strJob_sn) {
        this.strJob_sn = strJob_sn;
    }

    public String getSend_type() {
        return strSend_type;
    }

    public void setSend_type(String strSend_type) {
        this.strSend_type = strSend_type;
    }

    public int getWait_attach_count() {
        return intWait_attach_count;
    }

    public void setWait_attach_count(int intWait_attach_count) {
        this.intWait_attach_count = intWait_attach_count;
    }

    public int getWait_form_count() {
        return intWait_form_count;
    }

    public void setWait_form_count(int intWait_form_count) {
        this.intWait_form_count = intWait_form_count;
    }


    /**
     * 把物件序列化成字串
     */
    public static String convItemToString(ItemAppWaitSend item) {
        // Writes all seven fields under their JsonKey names, and a null item yields "{}". org.json
        // removes a key whose value is null, so a field set to null is omitted here and
        // convStringToItem later restores it as "".
        JSONObject json = new JSONObject();
        try {
            if (item!=null) {
                json.put(ItemAppWaitSend.JsonKey.job_sn.name(), item.getJob_sn());
                json.put(ItemAppWaitSend.JsonKey.cust_name.name(), item.getCust_name());
                json.put(ItemAppWaitSend.JsonKey.job_location.name(), item.getJob_location());
                json.put(ItemAppWaitSend.JsonKey.job_content.name(), item.getJob_content());
                json.put(ItemAppWaitSend.JsonKey.send_type.name(), item.getSend_type());
                json.put(ItemAppWaitSend.JsonKey.wait_form_count.name(), item.getWait_form_count());
                json.put(ItemAppWaitSend.JsonKey.wait_attach_count.name(), item.getWait_attach_count());
            }
        } catch (JSONException ignored) {
        }


        return json.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemAppWaitSend> items) {
        // Builds one object per element with the same seven keys as convItemToString, and a null
        // list gives an empty array. Elements must be non-null: only JSONException is caught, so a
        // null element lets a NullPointerException escape the method.
        JSONArray list = new JSONArray();

        try {
            if (items!=null) {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject json = new JSONObject();
                    json.put(ItemAppWaitSend.JsonKey.job_sn.name(), items.get(i).getJob_sn());
                    json.put(ItemAppWaitSend.JsonKey.cust_name.name(), items.get(i).getCust_name());
                    json.put(ItemAppWaitSend.JsonKey.job_location.name(), items.get(i).getJob_location());
                    json.put(ItemAppWaitSend.JsonKey.job_content.name(), items.get(i).getJob_content());
                    json.put(ItemAppWaitSend.JsonKey.send_type.name(), items.get(i).getSend_type());
                    json.put(ItemAppWaitSend.JsonKey.wait_form_count.name(), items.get(i).getWait_form_count());
                    json.put(ItemAppWaitSend.JsonKey.wait_attach_count.name(), items.get(i).getWait_attach_count());
                    list.put(json);
                }
            }
        } catch (JSONException ignored) {
        }


        return  list;
    }

    public static String convListToString(List<ItemAppWaitSend> items){
        // Delegates to convListToJSONArray, so a null list produces "[]".
        JSONArray list = convListToJSONArray(items);
        return  list .toString();
    }

    /**
     * 把字串還原成物件
     */
    public static ItemAppWaitSend convStringToItem(String jsonStr) {
        // data stays null until the text parses as a JSON object. Null, "", whitespace-only or
        // otherwise unparsable text therefore returns null, and a parse error is logged at verbose
        // level.
        ItemAppWaitSend data = null;
        if ((jsonStr != null) && (!jsonStr.equalsIgnoreCase(""))) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                data = new ItemAppWaitSend();
                // A key is read only when present and not JSON null, otherwise the field gets ""
                // or 0. getString coerces other values, so a numeric job_sn 123 becomes "123", and
                // getInt accepts 3 or "3". A non-numeric count such as "abc" throws, and the
                // method then returns the partly filled object with the later fields left at their
                // defaults.
                data.setJob_sn(json.has(ItemAppWaitSend.JsonKey.job_sn.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.job_sn.name())) ?  json.getString(ItemAppWaitSend.JsonKey.job_sn.name()):"");
                data.setCust_name(json.has(ItemAppWaitSend.JsonKey.cust_name.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.cust_name.name())) ?  json.getString(ItemAppWaitSend.JsonKey.cust_name.name()):"");
                data.setJob_location(json.has(ItemAppWaitSend.JsonKey.job_location.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.job_location.name())) ?  json.getString(ItemAppWaitSend.JsonKey.job_location.name()):"");
                data.setJob_content(json.has(ItemAppWaitSend.JsonKey.job_content.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.job_content.name())) ?  json.getString(ItemAppWaitSend.JsonKey.job_content.name()):"");
                data.setSend_type(json.has(ItemAppWaitSend.JsonKey.send_type.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.send_type.name())) ?  json.getString(ItemAppWaitSend.JsonKey.send_type.name()):"");
                data.setWait_form_count(json.has(ItemAppWaitSend.JsonKey.wait_form_count.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.wait_form_count.name())) ?  json.getInt(ItemAppWaitSend.JsonKey.wait_form_count.name()):0);
                data.setWait_attach_count(json.has(ItemAppWaitSend.JsonKey.wait_attach_count.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.wait_attach_count.name())) ?  json.getInt(ItemAppWaitSend.JsonKey.wait_attach_count.name()):0);

            } catch (JSONException ex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
            }
        }
        return data;
    }

    public static List<ItemAppWaitSend> convStringToList(String jsonStr){
        // Null or empty text returns an empty list, never null.
        List<ItemAppWaitSend> list = new ArrayList<>();
        if (jsonStr != null && (!jsonStr.equalsIgnoreCase(""))) {
            try {
                // Any JSONException ends the loop silently: text that is not an array, an element
                // that is not an object, or a non-numeric count. The list keeps only the entries
                // finished before the failure and drops the one in progress, so for
                // [{...},5,{...}] only the first entry comes back.
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0;i <jsonArray.length();i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    ItemAppWaitSend data = new ItemAppWaitSend();
                    // Missing or JSON-null keys default to "" or 0, exactly as in
                    // convStringToItem.
                    data.setJob_sn(json.has(ItemAppWaitSend.JsonKey.job_sn.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.job_sn.name())) ?  json.getString(ItemAppWaitSend.JsonKey.job_sn.name()):"");
                    data.setCust_name(json.has(ItemAppWaitSend.JsonKey.cust_name.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.cust_name.name())) ?  json.getString(ItemAppWaitSend.JsonKey.cust_name.name()):"");
                    data.setJob_location(json.has(ItemAppWaitSend.JsonKey.job_location.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.job_location.name())) ?  json.getString(ItemAppWaitSend.JsonKey.job_location.name()):"");
                    data.setJob_content(json.has(ItemAppWaitSend.JsonKey.job_content.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.job_content.name())) ?  json.getString(ItemAppWaitSend.JsonKey.job_content.name()):"");
                    data.setSend_type(json.has(ItemAppWaitSend.JsonKey.send_type.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.send_type.name())) ?  json.getString(ItemAppWaitSend.JsonKey.send_type.name()):"");
                    data.setWait_form_count(json.has(ItemAppWaitSend.JsonKey.wait_form_count.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.wait_form_count.name())) ?  json.getInt(ItemAppWaitSend.JsonKey.wait_form_count.name()):0);
                    data.setWait_attach_count(json.has(ItemAppWaitSend.JsonKey.wait_attach_count.name()) && (!json.isNull(ItemAppWaitSend.JsonKey.wait_attach_count.name())) ?  json.getInt(ItemAppWaitSend.JsonKey.wait_attach_count.name()):0);
                    list.add(data);
                }
            }
            catch (JSONException e) {

            }
        }
        return list;
    }
}
