/*
 * Holds one person's profile as twelve string fields and converts it to and from a flat JSON
 * object whose keys are the JsonKey constant names. Writing goes from convItemToString to
 * convMapToJSONObject, which copies every getter into a new JSONObject. Reading goes through
 * convStringToItem, which parses the text and calls each setter, storing an empty string for any
 * key that is absent or JSON null. The instance is a plain mutable holder with no validation, so
 * callers may set any field to null or to any text.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemUserInfo implements Serializable {
    /**
     * Explicit serial version id that Java serialization checks when reading an instance back.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Simple class name, used only as the tag for the trace message written when parsing fails.
     */
    private static final String TAG = ItemUserInfo.class.getSimpleName();

    private String strUser_sn;// 人員序號
    private String strName;// 姓名
    private String strDept_sn;// 單位序號
    private String strDept_id;// 單位部門的ID
    private String strDept_name;// 單位名稱
    private String strMobile;// 手機號碼
    private String strTel;// 電話
    private String strAddress;// 地址
    private String strEmail;// 電子郵件
    private String strLine_account;// Line帳號
    private String strMemo;// 備註
    private String strRankName;// 職稱

//#region ---- JSON KEY ----
    public enum JsonKey {
        /**
         * Each constant's name() is the literal JSON key in both directions, so renaming a
         * constant changes the JSON format; user_sn maps to strUser_sn and rank_name to
         * strRankName.
         */
        user_sn,
        name,
        dept_sn,
        dept_id,
        dept_name,
        mobile,
        tel,
        address,
        email,
        line_account,
        memo,
        rank_name;
    }
//#endregion ---- JSON KEY ----

//#region ---- Setter and Getter ----
    public String getAddress() {
        return strAddress;
    }

    public String getDept_id() {
        return strDept_id;
    }

    public String getDept_name() {
        return strDept_name;
    }

    public String getDept_sn() {
        return strDept_sn;
    }

    public String getEmail() {
        return strEmail;
    }

    public String getLine_account() {
        return strLine_account;
    }

    public String getMemo() {
        return strMemo;
    }

    public String getMobile() {
        return strMobile;
    }

    public String getName() {
        return strName;
    }

    public String getRankName() {
        return strRankName;
    }

    public String getTel() {
        return strTel;
    }

    public String getUser_sn() {
        return strUser_sn;
    }

    public void setAddress(String address) {
        strAddress = address;
    }

    public void setDept_id(String deptId) {
        strDept_id = deptId;
    }

    public void setDept_name(String deptName) {
        strDept_name = deptName;
    }

    public void setDept_sn(String deptSn) {
        strDept_sn = deptSn;
    }

    public void setEmail(String email) {
        strEmail = email;
    }

    public void setLine_account(String lineAccount) {
        strLine_account = lineAccount;
    }

    public void setMemo(String memo) {
        strMemo = memo;
    }

    public void setMobile(String mobile) {
        strMobile = mobile;
    }

    public void setName(String name) {
        strName = name;
    }

    public void setRankName(String rankName) {
        strRankName = rankName;
    }

    public void setTel(String tel) {
        strTel = tel;
    }

    public void setUser_sn(String userSn) {
        strUser_sn = userSn;
    }
//#endregion ---- Setter and Getter ----

//#region ---- Utility Method(Public) ----
    /**
     * 將使用者資訊物件轉換為JSON字串
     * @param item 使用者資訊物件
     * @return String: 轉換後字串, ""代表有誤
     */
    public static String convItemToString(ItemUserInfo item) {
        // 先轉換為JSONObject物件再轉為字串
        JSONObject jObj = convMapToJSONObject(item);
        // convMapToJSONObject returns null only for a null item, so the empty string here means
        // the item itself was null; a non-null item whose fields are all null gives "{}".
        if (jObj == null) {
            return "";
        } else {
            return jObj.toString();
        }
    }

    /**
     * 將使用者資訊轉換為JSONObject物件
     * @param item: ItemUserInfo 使用者資訊
     * @return JSONObject 使用者資訊JSON物件, null代表有誤
     */
    public static JSONObject convMapToJSONObject(ItemUserInfo item) {
        // A null item is the only case that yields null; any other item always gets a new object.
        if (item != null) {
            JSONObject jObjGroupInfo = new JSONObject();

            // With org.json, putting a null value removes the key, so null fields are left out
            // rather than written as JSON null. convStringToItem later reads those missing keys
            // back as "". Example: a user with only name set serializes as {"name":"..."}.
            try {
                jObjGroupInfo.put(JsonKey.user_sn.name(), item.getUser_sn());
                jObjGroupInfo.put(JsonKey.name.name(), item.getName());
                jObjGroupInfo.put(JsonKey.dept_sn.name(), item.getDept_sn());
                jObjGroupInfo.put(JsonKey.dept_id.name(), item.getDept_id());
                jObjGroupInfo.put(JsonKey.dept_name.name(), item.getDept_name());
                jObjGroupInfo.put(JsonKey.mobile.name(), item.getMobile());
                jObjGroupInfo.put(JsonKey.tel.name(), item.getTel());
                jObjGroupInfo.put(JsonKey.address.name(), item.getAddress());
                jObjGroupInfo.put(JsonKey.email.name(), item.getEmail());
                jObjGroupInfo.put(JsonKey.line_account.name(), item.getLine_account());
                jObjGroupInfo.put(JsonKey.memo.name(), item.getMemo());
                jObjGroupInfo.put(JsonKey.rank_name.name(), item.getRankName());
            } catch (JSONException e) {
            }

            // Any JSONException is swallowed above, so the returned object may hold only the
            // fields put before the failure.
            return jObjGroupInfo;
        } else {
            return null;
        }
    }

    /**
     * 將JSON字串轉換為使用者資訊物件
     * @param info String 原字串資料
     * @return ItemUserInfo: 使用者資訊物件, null代表有誤
     */
    public static ItemUserInfo convStringToItem(String info) {
        // Null or empty text returns null without parsing; equalsIgnoreCase against an empty
        // literal works here as a plain emptiness test.
        if (info != null && !info.equalsIgnoreCase("")) {
            // Stays null if the JSONObject constructor throws, so text that cannot be parsed also
            // returns null.
            ItemUserInfo infoItem = null;

            // 字串轉換為JSONObject物件
            JSONObject jsb;
            try {
                // 將字串轉行為JSONObject object型態
                jsb = new JSONObject(info);

                // The item is created only after parsing succeeds, so an exception from here on
                // returns a partly filled item.
                infoItem = new ItemUserInfo();
                // Each field gets "" when its key is missing or holds JSON null, so a round trip
                // turns null fields into empty strings. Example: {"user_sn":"7"} gives user_sn "7"
                // and "" for every other field.
                infoItem.setUser_sn(jsb.has(JsonKey.user_sn.name()) && !jsb.isNull(JsonKey.user_sn.name()) ? jsb.getString(JsonKey.user_sn.name()) : "");
                infoItem.setName(jsb.has(JsonKey.name.name()) && !jsb.isNull(JsonKey.name.name()) ? jsb.getString(JsonKey.name.name()) : "");
                infoItem.setDept_sn(jsb.has(JsonKey.dept_sn.name()) && !jsb.isNull(JsonKey.dept_sn.name()) ? jsb.getString(JsonKey.dept_sn.name()) : "");
                infoItem.setDept_id(jsb.has(JsonKey.dept_id.name()) && !jsb.isNull(JsonKey.dept_id.name()) ? jsb.getString(JsonKey.dept_id.name()) : "");
                infoItem.setDept_name(jsb.has(JsonKey.dept_name.name()) && !jsb.isNull(JsonKey.dept_name.name()) ? jsb.getString(JsonKey.dept_name.name()) : "");
                infoItem.setMobile(jsb.has(JsonKey.mobile.name()) && !jsb.isNull(JsonKey.mobile.name()) ? jsb.getString(JsonKey.mobile.name()) : "");
                infoItem.setTel(jsb.has(JsonKey.tel.name()) && !jsb.isNull(JsonKey.tel.name()) ? jsb.getString(JsonKey.tel.name()) : "");
                infoItem.setAddress(jsb.has(JsonKey.address.name()) && !jsb.isNull(JsonKey.address.name()) ? jsb.getString(JsonKey.address.name()) : "");
                infoItem.setEmail(jsb.has(JsonKey.email.name()) && !jsb.isNull(JsonKey.email.name()) ? jsb.getString(JsonKey.email.name()) : "");
                infoItem.setLine_account(jsb.has(JsonKey.line_account.name()) && !jsb.isNull(JsonKey.line_account.name()) ? jsb.getString(JsonKey.line_account.name()) : "");
                infoItem.setMemo(jsb.has(JsonKey.memo.name()) && !jsb.isNull(JsonKey.memo.name()) ? jsb.getString(JsonKey.memo.name()) : "");
                infoItem.setRankName(jsb.has(JsonKey.rank_name.name()) && !jsb.isNull(JsonKey.rank_name.name()) ? jsb.getString(JsonKey.rank_name.name()) : "");
            } catch (JSONException e) {
                // The failure is only logged at verbose level with the class tag; callers see it
                // only as a null or partial result.
                TraceUtility.traceData(
                        TraceUtility.TraceType.verbose,
                        TAG,
                        "JSON ERROR = " + e.getMessage()
                );
            }
            return infoItem;
        } else {
            return null;
        }
    }
//#endregion ---- Utility Method(Public) ----

}
