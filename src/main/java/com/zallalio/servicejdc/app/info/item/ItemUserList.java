/*
 * Holds a row describing a user together with organisation, project and user group identifiers and
 * names, and converts single rows and lists of rows to and from JSON. Writing puts each getter
 * under its JsonKey name into a JSONObject. That object is returned alone by convItemToString or
 * appended to a JSONArray by convListToJSONArray, which convListToString only stringifies. Reading
 * reverses this: convStringToItem handles one object and convStringToList an array, each filling
 * absent or JSON-null keys with "". The org name field has no key of its own and travels under
 * dept_name in every direction, so the writers and readers must change together.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemUserList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Tag for the verbose trace in convStringToItem; the list parser and the writers log nothing.
     */
    private static final String TAG = ItemUserList.class.getSimpleName();

    private String strUser_sn;// 人員序號
    private String strUser_id;// 人員ID
    private String strUser_name;// 人員姓名
    /**
     * Read and written under the JSON key dept_name, not under a key named after this field.
     */
    private String strOrg_name;// 單位名稱
    private String strProj_name;// 專案名稱
    private String strProj_sn;// 專案序號
    private String strUsergroup_sn;// 群組序號
    private String strUsergroup_name;// 群組名稱

//#region ---- JSON KEY ----
    public enum JsonKey {
        /**
         * Constant names are the literal JSON keys shared by every method below; there is no
         * org_name constant, and dept_name carries strOrg_name.
         */
        user_sn,
        user_id,
        user_name,
        dept_name,
        proj_name,
        proj_sn,
        usergroup_sn,
        usergroup_name;
    }
//#endregion ---- JSON KEY ----

//#region ---- Setter and Getter ----
    public String getOrg_name() {
        return strOrg_name;
    }

    public String getProj_name() {
        return strProj_name;
    }

    public String getProj_sn() {
        return strProj_sn;
    }

    public String getUser_id() {
        return strUser_id;
    }

    public String getUser_name() {
        return strUser_name;
    }

    public String getUser_sn() {
        return strUser_sn;
    }

    public String getUsergroup_name() {
        return strUsergroup_name;
    }

    public String getUsergroup_sn() {
        return strUsergroup_sn;
    }

    public void setOrg_name(String orgName) {
        strOrg_name = orgName;
    }

    public void setProj_name(String projName) {
        strProj_name = projName;
    }

    public void setProj_sn(String projSn) {
        strProj_sn = projSn;
    }

    public void setUser_id(String userId) {
        strUser_id = userId;
    }

    public void setUser_name(String userName) {
        strUser_name = userName;
    }

    public void setUser_sn(String userSn) {
        strUser_sn = userSn;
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
    public static String convItemToString(ItemUserList item) {
        // 將物件轉換為JSONObject物件
        JSONObject jObj = new JSONObject();
        // A null item skips the puts and returns "{}", whereas ItemUserInfo.convItemToString
        // returns "" for a null item.
        if (item != null) {
            try {
                jObj.put(JsonKey.user_sn.name(), item.getUser_sn());
                jObj.put(JsonKey.user_id.name(), item.getUser_id());
                jObj.put(JsonKey.user_name.name(), item.getUser_name());
                // getOrg_name is written under dept_name; convStringToItem and convStringToList
                // read it back from the same key.
                jObj.put(JsonKey.dept_name.name(), item.getOrg_name());
                jObj.put(JsonKey.proj_name.name(), item.getProj_name());
                jObj.put(JsonKey.proj_sn.name(), item.getProj_sn());
                jObj.put(JsonKey.usergroup_sn.name(), item.getUsergroup_sn());
                // With org.json a null value removes the key, so unset fields are simply absent
                // from the output.
                jObj.put(JsonKey.usergroup_name.name(), item.getUsergroup_name());
            } catch (JSONException e) {
            }
        }

        // A JSONException is swallowed above, so the string may hold only the keys put before it.
        return jObj.toString();
    }

    /**
     * 將資料轉換為JSONArray物件
     * @param list 原資料
     * @return JSONArray: JSONArray物件, null資料時為空陣列
     */
    public static JSONArray convListToJSONArray(List<ItemUserList> list) {
        JSONArray jObj;
        // Starts empty, so a null list yields [] and convListToString yields "[]".
        jObj = new JSONArray();
        if (list != null) {
            try {
                // One try wraps the whole loop, so an exception on element i stops the loop and
                // the array keeps only elements 0 to i-1. Example: a failure at index 2 of a
                // five-item list returns a two-element array.
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jObjGroupInfo = new JSONObject();
                    jObjGroupInfo.put(JsonKey.user_sn.name(), list.get(i).getUser_sn());
                    jObjGroupInfo.put(JsonKey.user_id.name(), list.get(i).getUser_id());
                    jObjGroupInfo.put(JsonKey.user_name.name(), list.get(i).getUser_name());
                    jObjGroupInfo.put(JsonKey.dept_name.name(), list.get(i).getOrg_name());
                    jObjGroupInfo.put(JsonKey.proj_name.name(), list.get(i).getProj_name());
                    jObjGroupInfo.put(JsonKey.proj_sn.name(), list.get(i).getProj_sn());
                    jObjGroupInfo.put(JsonKey.usergroup_sn.name(), list.get(i).getUsergroup_sn());
                    jObjGroupInfo.put(JsonKey.usergroup_name.name(), list.get(i).getUsergroup_name());

                    // Elements are appended in list order, so array index i matches list index i.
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
    public static String convListToString(List<ItemUserList> list) {
        // Only calls toString, so null and failure behaviour are those of convListToJSONArray.
        return convListToJSONArray(list).toString();
    }

    /**
     * 將JSONObject字串轉換為物件
     * @param info String 原JSONObject字串
     * @return ItemUserList: 轉換後物件, null代表有誤
     */
    public static ItemUserList convStringToItem(String info) {
        // Null or empty text returns null. Non-empty text that fails to parse also returns null,
        // because userlist is still null when the constructor throws.
        if (info != null && !info.equalsIgnoreCase("")) {
            ItemUserList userlist = null;

            // 字串轉換為JSONObject物件
            JSONObject jsb;
            try {
                // 將字串轉行為JSONObject object型態
                jsb = new JSONObject(info);

                // Created only after parsing succeeds, so an exception from here on returns a
                // partly filled object after the trace call.
                userlist = new ItemUserList();
                // Missing or JSON-null keys become "", so null fields written by convItemToString
                // come back as empty strings.
                userlist.setUser_sn(jsb.has(JsonKey.user_sn.name()) && !jsb.isNull(JsonKey.user_sn.name()) ? jsb.getString(JsonKey.user_sn.name()) : "");
                userlist.setUser_id(jsb.has(JsonKey.user_id.name()) && !jsb.isNull(JsonKey.user_id.name()) ? jsb.getString(JsonKey.user_id.name()) : "");
                userlist.setUser_name(jsb.has(JsonKey.user_name.name()) && !jsb.isNull(JsonKey.user_name.name()) ? jsb.getString(JsonKey.user_name.name()) : "");
                userlist.setOrg_name(jsb.has(JsonKey.dept_name.name()) && !jsb.isNull(JsonKey.dept_name.name()) ? jsb.getString(JsonKey.dept_name.name()) : "");
                userlist.setProj_name(jsb.has(JsonKey.proj_name.name()) && !jsb.isNull(JsonKey.proj_name.name()) ? jsb.getString(JsonKey.proj_name.name()) : "");
                userlist.setProj_sn(jsb.has(JsonKey.proj_sn.name()) && !jsb.isNull(JsonKey.proj_sn.name()) ? jsb.getString(JsonKey.proj_sn.name()) : "");
                userlist.setUsergroup_sn(jsb.has(JsonKey.usergroup_sn.name()) && !jsb.isNull(JsonKey.usergroup_sn.name()) ? jsb.getString(JsonKey.usergroup_sn.name()) : "");
                userlist.setUsergroup_name(jsb.has(JsonKey.usergroup_name.name()) && !jsb.isNull(JsonKey.usergroup_name.name()) ? jsb.getString(JsonKey.usergroup_name.name()) : "");
            } catch (JSONException e) {
                // Only this single-object parser logs errors; convStringToList swallows them
                // without a trace.
                TraceUtility.traceData(
                        TraceUtility.TraceType.verbose,
                        TAG,
                        "JSON ERROR = " + e.getMessage()
                );
            }

            return userlist;
        } else {
            return null;
        }
    }

    /**
     * 將JSONArray字串轉換為物件清單
     * @param info String 原字串資料
     * @return List<ItemUserList>: 物件清單, 有誤時為空或不完整清單
     */
    public static List<ItemUserList> convStringToList(String info) {
        // 檢查原資料是否為空
        List<ItemUserList> listGroupInfo = new ArrayList<>();
        // When this check fails, the empty list created above is returned; the result is never
        // null.
        if (info != null && !info.equalsIgnoreCase("")) {

            // 字串轉換為JSONArray物件
            JSONArray jsb;
            try {
                // If the text is not a JSON array, the constructor throws and the empty list is
                // returned.
                jsb = new JSONArray(info);

                // 將原資料解析
                for (int i = 0; i < jsb.length(); i++) {

                    // 取得每一筆詳細資料
                    JSONObject jso = jsb.getJSONObject(i);

                    // Reached only when element i is an object; otherwise getJSONObject has thrown
                    // and the loop ends with only the earlier rows. Example:
                    // [{"user_sn":"1"},5,{"user_sn":"3"}] yields a one-item list.
                    ItemUserList userlist = new ItemUserList();
                    userlist.setUser_sn(jso.has(JsonKey.user_sn.name()) && !jso.isNull(JsonKey.user_sn.name()) ? jso.getString(JsonKey.user_sn.name()) : "");
                    userlist.setUser_id(jso.has(JsonKey.user_id.name()) && !jso.isNull(JsonKey.user_id.name()) ? jso.getString(JsonKey.user_id.name()) : "");
                    userlist.setUser_name(jso.has(JsonKey.user_name.name()) && !jso.isNull(JsonKey.user_name.name()) ? jso.getString(JsonKey.user_name.name()) : "");
                    userlist.setOrg_name(jso.has(JsonKey.dept_name.name()) && !jso.isNull(JsonKey.dept_name.name()) ? jso.getString(JsonKey.dept_name.name()) : "");
                    userlist.setProj_name(jso.has(JsonKey.proj_name.name()) && !jso.isNull(JsonKey.proj_name.name()) ? jso.getString(JsonKey.proj_name.name()) : "");
                    userlist.setProj_sn(jso.has(JsonKey.proj_sn.name()) && !jso.isNull(JsonKey.proj_sn.name()) ? jso.getString(JsonKey.proj_sn.name()) : "");
                    userlist.setUsergroup_sn(jso.has(JsonKey.usergroup_sn.name()) && !jso.isNull(JsonKey.usergroup_sn.name()) ? jso.getString(JsonKey.usergroup_sn.name()) : "");
                    userlist.setUsergroup_name(jso.has(JsonKey.usergroup_name.name()) && !jso.isNull(JsonKey.usergroup_name.name()) ? jso.getString(JsonKey.usergroup_name.name()) : "");
                    // A row is added only after all its fields are set, so a failure never leaves
                    // a half-filled row in the list.
                    listGroupInfo.add(userlist);
                }
            } catch (JSONException e) {
            }
        }
        return listGroupInfo;
    }
//#endregion ---- Utility Method(Public) ----
}
