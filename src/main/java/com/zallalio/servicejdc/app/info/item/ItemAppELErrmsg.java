/*
 * Models one error record made of a type and four strings, and converts single records or lists to
 * and from JSON. The type is written as its enum code and read back through
 * emErrorType.getTypebyCode. A round trip therefore restores the same constant, and any unknown
 * code becomes noset. Item readers return null on unparsable input, while list readers always
 * return a list, which may be empty or partial. ItemAppErrorLogMsg embeds this record's JSON text
 * as one of its own fields.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppELErrmsg implements Serializable {
    private static final long serialVersionUID = 1L;


    private static final String TAG = ItemAppELErrmsg.class.getSimpleName();
    private static final String DEF_Encrypt = "Y";


    public enum JsonKey {
        type, job_sn, image_id, file_id, memo
    }

    /**
     * A null record gives "{}". The type is stored as its code string, so Form is written as
     * "Form".
     */
    public static String convItemToString(ItemAppELErrmsg oEL) {
        JSONObject jsonObject = new JSONObject();
        if (oEL != null) {
            try {
                jsonObject.put(JsonKey.type.name(), oEL.getType().getCode());
                jsonObject.put(JsonKey.job_sn.name(), oEL.getJob_sn());
                jsonObject.put(JsonKey.image_id.name(), oEL.getImage_id());
                jsonObject.put(JsonKey.file_id.name(), oEL.getFile_id());
                jsonObject.put(JsonKey.memo.name(), oEL.getMemo());
            } catch (JSONException e) {
                // Do Nothing
            }
        }
        return jsonObject.toString();
    }

    /**
     * Builds one object per element with the same keys as convItemToString. If a put throws, the
     * loop stops and the array keeps only the elements already appended. A null list gives an
     * empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemAppELErrmsg> pItems) {
        JSONArray jsonArray = new JSONArray();
        if (pItems == null) {
        } else {
            try {
                JSONObject jsonObject;
                for (int i = 0; i < pItems.size(); i++) {
                    jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.type.name(), pItems.get(i).getType().getCode());
                    jsonObject.put(JsonKey.job_sn.name(), pItems.get(i).getJob_sn());
                    jsonObject.put(JsonKey.image_id.name(), pItems.get(i).getImage_id());
                    jsonObject.put(JsonKey.file_id.name(), pItems.get(i).getFile_id());
                    jsonObject.put(JsonKey.memo.name(), pItems.get(i).getMemo());
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                // Do Nothing
            }
        }
        return jsonArray;
    }

    /**
     * Delegates to convListToJSONArray, so a null or empty list becomes "[]".
     */
    public static String convListToString(List<ItemAppELErrmsg> pItems) {
        return convListToJSONArray(pItems).toString();
    }

    /**
     * Returns null when the input is null, empty or not parseable as a JSON object. Missing or
     * JSON-null keys become "".
     */
    public static ItemAppELErrmsg convStringToItem(String sInput) {
        ItemAppELErrmsg item = null;
        if (sInput == null) {
        } else if (sInput.equalsIgnoreCase("")) {
        } else {
            try {
                JSONObject jsonObject = new JSONObject(sInput);
                item = new ItemAppELErrmsg();
                // A missing type passes "" to getTypebyCode, which matches no code and yields
                // noset.
                item.setType(emErrorType.getTypebyCode((jsonObject.has(JsonKey.type.name()) && !jsonObject.isNull(JsonKey.type.name())) ? jsonObject.getString(JsonKey.type.name()) : ""));
                item.setJob_sn((jsonObject.has(JsonKey.job_sn.name()) && !jsonObject.isNull(JsonKey.job_sn.name())) ? jsonObject.getString(JsonKey.job_sn.name()) : "");
                item.setImage_id((jsonObject.has(JsonKey.image_id.name()) && !jsonObject.isNull(JsonKey.image_id.name())) ? jsonObject.getString(JsonKey.image_id.name()) : "");
                item.setFile_id((jsonObject.has(JsonKey.file_id.name()) && !jsonObject.isNull(JsonKey.file_id.name())) ? jsonObject.getString(JsonKey.file_id.name()) : "");
                item.setMemo((jsonObject.has(JsonKey.memo.name()) && !jsonObject.isNull(JsonKey.memo.name())) ? jsonObject.getString(JsonKey.memo.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Never returns null. Null or empty input gives an empty list, and a parse error part way
     * through keeps the records added before it. For example, an array whose third element is not
     * an object yields the first two records.
     */
    public static List<ItemAppELErrmsg> convStringToList(String sInput) {
        List<ItemAppELErrmsg> pItems = new ArrayList<ItemAppELErrmsg>();
        if (sInput == null) {
        } else if (sInput.equalsIgnoreCase("")) {
        } else {
            try {
                JSONObject jsonObject;
                JSONArray jsonArray = new JSONArray(sInput);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws when an element is not an object, and that throw ends
                    // the whole loop.
                    jsonObject = jsonArray.getJSONObject(i);
                    ItemAppELErrmsg item = new ItemAppELErrmsg();
                    item.setType(emErrorType.getTypebyCode((jsonObject.has(JsonKey.type.name()) && !jsonObject.isNull(JsonKey.type.name())) ? jsonObject.getString(JsonKey.type.name()) : ""));
                    item.setJob_sn((jsonObject.has(JsonKey.job_sn.name()) && !jsonObject.isNull(JsonKey.job_sn.name())) ? jsonObject.getString(JsonKey.job_sn.name()) : "");
                    item.setImage_id((jsonObject.has(JsonKey.image_id.name()) && !jsonObject.isNull(JsonKey.image_id.name())) ? jsonObject.getString(JsonKey.image_id.name()) : "");
                    item.setFile_id((jsonObject.has(JsonKey.file_id.name()) && !jsonObject.isNull(JsonKey.file_id.name())) ? jsonObject.getString(JsonKey.file_id.name()) : "");
                    item.setMemo((jsonObject.has(JsonKey.memo.name()) && !jsonObject.isNull(JsonKey.memo.name())) ? jsonObject.getString(JsonKey.memo.name()) : "");

                    pItems.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return pItems;
    }

    /**
     * These defaults mirror what the readers substitute for absent keys: noset for the type and ""
     * for each string.
     */
    private emErrorType objType = emErrorType.noset;
    private String strJob_sn = "";
    private String strImage_id = "";
    private String strFile_id = "";
    private String strMemo = "";

    /**
     * Each code equals its constant's name, which is what convItemToString writes and
     * getTypebyCode compares. The index is carried along but is not read by the JSON converters.
     */
    public enum emErrorType {
        JobNote("JobNote", 0), Form("Form", 1), JobForm("JobForm", 2), JobMsg("JobMsg", 3), noset("noset", 999);
        private String code;
        private int index;

        emErrorType(String code, int index) {
            this.code = code;
            this.index = index;
        }

        /**
         * A linear scan with case-sensitive equals, so "form" or null returns noset rather than
         * Form.
         */
        public static emErrorType getTypebyCode(String code) {
            for (emErrorType t : values()) {
                if (code != null && code.equals(t.getCode())) {
                    return t;
                }
            }
            return emErrorType.noset;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Enum constants are single shared instances. Changing a code here alters every later
         * serialization of that constant and what getTypebyCode will match.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    public String getFile_id() {
        return strFile_id;
    }

    public String getImage_id() {
        return strImage_id;
    }

    public String getJob_sn() {
        return strJob_sn;
    }

    public String getMemo() {
        return strMemo;
    }

    public emErrorType getType() {
        return objType;
    }

    public void setFile_id(String strFile_id) {
        this.strFile_id = strFile_id;
    }

    public void setImage_id(String strImage_id) {
        this.strImage_id = strImage_id;
    }

    public void setJob_sn(String strJob_sn) {
        this.strJob_sn = strJob_sn;
    }

    public void setMemo(String strMemo) {
        this.strMemo = strMemo;
    }

    public void setType(emErrorType objType) {
        this.objType = objType;
    }
}
