/*
 * Holds a user group's serial number and name, and converts single groups and lists of groups to
 * and from JSON keyed by the JsonKey constant names. Writers build one JSONObject per group,
 * returned alone by convItemToString or appended to a JSONArray by convListToJSONArray, which
 * convListToString only stringifies. Readers parse one object in convStringToItem or an array in
 * convStringToList, turning absent or JSON-null keys into "". On null input the writers give "{}"
 * or "[]", while the readers give null or an empty list.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemUsergroup implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Tag for the verbose trace in convStringToItem only.
     */
    private static final String TAG = ItemUsergroup.class.getSimpleName();

    private String strUsergroup_sn;// 群組序號
    private String strUsergroup_name;// 群組名稱

//#region ---- JSON KEY ----
    public enum JsonKey {
        /**
         * Constant names are the JSON keys; they are the same key strings ItemUserList uses for
         * its group fields.
         */
        usergroup_sn,
        usergroup_name;
    }
//#endregion ---- JSON KEY ----

//#region ---- Setter and Getter ----
    public String getUsergroup_name() {
        return strUsergroup_name;
    }

    public String getUsergroup_sn() {
        return strUsergroup_sn;
    }

    public void setUsergroup_name(String usergroupName) {
        strUsergroup_name = usergroupName;
    }

    public void setUsergroup_sn(String usergroupSn) {
        strUsergroup_sn = usergroupSn;
    }
//#endregion ---- Setter and Getter ----

//#region ---- Utility Method(Public) ----
    /**
     * 將物件轉換為JSON字串
     * @param item 原物件
     * @return String: 轉換後字串, null物件時為"{}"
     */
    public static String convItemToString(ItemUsergroup item) {
        // 將物件轉換為JSONObject物件
        JSONObject jObj = new JSONObject();
        // A null item returns "{}" rather than null or an empty string.
        if (item != null) {
            try {
                jObj.put(JsonKey.usergroup_sn.name(), item.getUsergroup_sn());
                jObj.put(JsonKey.usergroup_name.name(), item.getUsergroup_name());
            } catch (JSONException e) {
            }
        }

        // Any JSONException is swallowed above, so the result may hold fewer keys than were set.
        return jObj.toString();
    }

    /**
     * 將資料轉換為JSONArray物件
     * @param list 原資料
     * @return JSONArray: JSONArray物件, null資料時為空陣列
     */
    public static JSONArray convListToJSONArray(List<ItemUsergroup> list) {
        JSONArray jObj;
        jObj = new JSONArray();
        // A null list returns an empty array. Because one try wraps the loop, a failure at element
        // i keeps only the groups before it.
        if (list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jObjGroupInfo = new JSONObject();
                    jObjGroupInfo.put(JsonKey.usergroup_sn.name(), list.get(i).getUsergroup_sn());
                    jObjGroupInfo.put(JsonKey.usergroup_name.name(), list.get(i).getUsergroup_name());

                    jObj.put(jObjGroupInfo);
                }
            } catch (JSONException e) {
            }
        }

        return jObj;
    }

    /**
     * 將資料轉換為JSONArray字串
     * @param list 原資料
     * @return String: JSONArray字串
     */
    public static String convListToString(List<ItemUsergroup> list) {
        // Follows convListToJSONArray's behaviour, giving "[]" for a null list.
        return convListToJSONArray(list).toString();
    }

    /**
     * 將JSONObject字串轉換為物件
     * @param info String 原JSONObject字串
     * @return ItemUsergroup: 轉換後物件, null代表有誤
     */
    public static ItemUsergroup convStringToItem(String info) {
        // Null or empty text returns null. Text that fails to parse also returns null, since
        // usergroup is still null when the constructor throws.
        if (info != null && !info.equalsIgnoreCase("")) {
            ItemUsergroup usergroup = null;

            // 字串轉換為JSONObject物件
            JSONObject jsb;
            try {
                // 將字串轉行為JSONObject object型態
                jsb = new JSONObject(info);

                // Created only after parsing succeeds, so a later exception returns a partly
                // filled group.
                usergroup = new ItemUsergroup();
                // Missing or JSON-null keys become "". Example: {"usergroup_sn":"4"} gives sn "4"
                // and name "".
                usergroup.setUsergroup_sn(jsb.has(JsonKey.usergroup_sn.name()) && !jsb.isNull(JsonKey.usergroup_sn.name()) ? jsb.getString(JsonKey.usergroup_sn.name()) : "");
                usergroup.setUsergroup_name(jsb.has(JsonKey.usergroup_name.name()) && !jsb.isNull(JsonKey.usergroup_name.name()) ? jsb.getString(JsonKey.usergroup_name.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(
                        TraceUtility.TraceType.verbose,
                        TAG,
                        "JSON ERROR = " + e.getMessage()
                );
            }

            return usergroup;
        } else {
            return null;
        }
    }

    /**
     * 將JSONArray字串轉換為物件清單
     * @param info String 原字串資料
     * @return List<ItemUsergroup>: 物件清單, 有誤時為空或不完整清單
     */
    public static List<ItemUsergroup> convStringToList(String info) {
        // 檢查原資料是否為空
        List<ItemUsergroup> listGroupInfo = new ArrayList<>();
        // The list is created before this check, so null, empty or unparseable text all return an
        // empty list, never null.
        if (info != null && !info.equalsIgnoreCase("")) {

            // 字串轉換為JSONArray物件
            JSONArray jsb;
            try {
                jsb = new JSONArray(info);
                // 將原資料解析
                for (int i = 0; i < jsb.length(); i++) {

                    // 取得每一筆詳細資料
                    JSONObject jso = jsb.getJSONObject(i);

                    // Reached only when element i is an object; otherwise getJSONObject has thrown
                    // and the loop ends, keeping only the earlier groups.
                    ItemUsergroup usergroup = new ItemUsergroup();
                    usergroup.setUsergroup_sn(jso.has(JsonKey.usergroup_sn.name()) && !jso.isNull(JsonKey.usergroup_sn.name()) ? jso.getString(JsonKey.usergroup_sn.name()) : "");
                    usergroup.setUsergroup_name(jso.has(JsonKey.usergroup_name.name()) && !jso.isNull(JsonKey.usergroup_name.name()) ? jso.getString(JsonKey.usergroup_name.name()) : "");
                    // A group is added only after both fields are set, so no half-filled group
                    // enters the list.
                    listGroupInfo.add(usergroup);
                }
            } catch (JSONException e) {
            }
        }
        return listGroupInfo;
    }
//#endregion ---- Utility Method(Public) ----

}
