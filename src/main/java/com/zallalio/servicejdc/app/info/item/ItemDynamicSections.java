/*
 * Models one dynamic section (id, sn, type, title, attribute list and item list) and converts it
 * to and from org.json text, either as one object or as a list. Writing nests the
 * ItemDynamicSectionAttrs and ItemDynamicItems arrays under section_attrs and items and stores the
 * type as its SectionType code. Reading fetches each nested value as text, hands it to those
 * classes' convStringToList, and maps the type code back through SectionType.getSectionType.
 * setSection_attrs rebuilds a HashMap from attribute id to value, so the map matches the list only
 * when the list is replaced through that setter.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynamicSections implements Serializable {

    private static final String TAG = "ItemDynamicSections";
    private static final long serialVersionUID = 1L;

    /**
     * These names are the literal JSON keys used by every converter in this class.
     */
    public enum JsonKey {
        section_id,
        section_sn,
        section_type,
        section_title,
        section_attrs,
        items
    }

    //區塊編號
    private String strSection_id;
    //區塊ID
    private String strSection_sn;
    //區塊類型
    private SectionType section_type;
    //自訂標題名稱
    private String strSection_title;
    //區塊屬性值
    private List<ItemDynamicSectionAttrs> lstSection_attrs;
    /**
     * Lookup view of lstSection_attrs keyed by attribute id. Only setSection_attrs rebuilds it, so
     * later edits made directly to the list do not reach it.
     */
    private HashMap<String, String> mapSection_attrs;
    //區塊明細
    private List<ItemDynamicItems> lstItems;

    /**
     * 區塊類型
     */
    public enum SectionType {
        /**
         * Each constant carries a string code, a display name and an int index. The code is what
         * the writers emit and what getSectionType matches when reading.
         */
        list("0", "列表", 0),
        table("1", "表格", 1),
        Crosstabs("2", "交叉表", 2),
        Signature("3", "簽名", 3),
        RelevanceObject("4", "關聯元件區塊", 4),
        RelevanceTable("5", "關聯元件表格區塊", 5),

        /**
         * Fallback returned by each lookup below when nothing matches. A parsed section also gets
         * this type when its section_type key is missing, because "" matches no code.
         */
        nonedef("999", "未定義", 999);

        private String code;
        private String name;
        private int index;

        private SectionType(String code, String name, int index) {
            this.code = code;
            this.name = name;
            this.index = index;
        }

        /**
         * Scans all constants and compares codes ignoring case. An unmatched code, or a null one
         * (equalsIgnoreCase(null) is false), yields nonedef's name. Example: "2" gives "交叉表".
         */
        public static String getNamebyCode(String code) {
            String str = nonedef.name;
            for (SectionType tmp : SectionType.values()) {
                if (tmp.getCode().equalsIgnoreCase(code))
                    return tmp.name;
            }
            return str;
        }

        /**
         * Same scan as getNamebyCode but returns the index. Example: "5" gives 5, and an unmatched
         * code gives 999.
         */
        public static int getIndexbyCode(String code) {
            int index = nonedef.index;
            for (SectionType tmp : SectionType.values()) {
                if (tmp.getCode().equalsIgnoreCase(code))
                    return tmp.index;
            }
            return index;
        }

        /**
         * Reverse lookup by exact int match. Example: getCode(3) gives "3", while getCode(-1)
         * falls back to "999".
         */
        public static String getCode(int index) {
            String str = nonedef.code;
            for (SectionType tmp : SectionType.values()) {
                if (tmp.getIndex() == index)
                    return tmp.code;
            }
            return str;
        }

        /**
         * Used by setSection_type(String) and so by both parsers. It never returns null: "4" gives
         * RelevanceObject, and a null or unmatched code gives nonedef.
         */
        public static SectionType getSectionType(String code) {
            SectionType str = nonedef;
            for (SectionType tmp : SectionType.values()) {
                if (tmp.getCode().equalsIgnoreCase(code))
                    return tmp;
            }
            return str;
        }

        /**
         * Index to display name, falling back to nonedef's name when no index matches.
         */
        public static String getName(int index) {
            String str = nonedef.name;
            for (SectionType tmp : SectionType.values()) {
                if (tmp.getIndex() == index)
                    return tmp.name;
            }
            return str;
        }

        public int getIndex() {
            return index;
        }

        /**
         * The field belongs to the enum constant, which is a single shared instance. A change is
         * therefore seen wherever that constant is used, and it alters what the static lookups
         * match.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public String getSection_id() {
        return strSection_id;
    }

    public String getSection_sn() {
        return strSection_sn;
    }

    public SectionType getSection_type() {
        return section_type;
    }

    public String getSection_title() {
        return strSection_title;
    }

    public List<ItemDynamicSectionAttrs> getSection_attrs() {
        return lstSection_attrs;
    }

    public HashMap<String, String> getSection_attrsMap() {
        return mapSection_attrs;
    }

    public List<ItemDynamicItems> getItems() {
        return lstItems;
    }

    public void setSection_id(String strSection_id) {
        this.strSection_id = strSection_id;
    }

    public void setSection_sn(String strSection_sn) {
        this.strSection_sn = strSection_sn;
    }

    public void setSection_type(SectionType section_type) {
        this.section_type = section_type;
    }

    /**
     * The string form goes through getSectionType, so it never stores null. Only the enum overload
     * can set null, and the writers then omit the section_type key.
     */
    public void setSection_type(String strSection_type) {
        this.section_type = SectionType.getSectionType(strSection_type);
    }

    public void setSection_title(String strSection_title) {
        this.strSection_title = strSection_title;
    }

    /**
     * Keeps the given list itself and derives the map from it. A null list sets the map to null
     * and an empty list gives an empty map. For duplicate ids the later entry wins: [(a,1),(a,2)]
     * maps a to 2.
     */
    public void setSection_attrs(List<ItemDynamicSectionAttrs> lstSection_attrs) {
        this.lstSection_attrs = lstSection_attrs;
        if (lstSection_attrs == null) {
            this.mapSection_attrs = null;
        } else {
            this.mapSection_attrs = new HashMap<>();
            for (int i = 0; i < lstSection_attrs.size(); i++)
                this.mapSection_attrs.put(lstSection_attrs.get(i).getAttr_id(), lstSection_attrs.get(i).getAttr_value());
        }
    }

    public void setItems(List<ItemDynamicItems> lstItems) {
        this.lstItems = lstItems;
    }

    /**
     * 把 單一物件 轉換成 JSON String
     */
    public static String convItemToString(ItemDynamicSections Sectionsobj) {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null section yields "{}".
            if (Sectionsobj != null) {
                jsonObject.put(JsonKey.section_id.name(), Sectionsobj.getSection_id());
                jsonObject.put(JsonKey.section_sn.name(), Sectionsobj.getSection_sn());
                // The type is written as its code, so Crosstabs becomes "2" and nonedef becomes
                // "999". A null type is passed to put as null, which org.json treats as removing
                // the key.
                jsonObject.put(JsonKey.section_type.name(), Sectionsobj.getSection_type() == null ? null : Sectionsobj.getSection_type().getCode());
                jsonObject.put(JsonKey.section_title.name(), Sectionsobj.getSection_title());
                // ItemDynamicSectionAttrs writes a null attribute list as "[]", so reading it back
                // gives an empty list and an empty map rather than null.
                jsonObject.put(JsonKey.section_attrs.name(), ItemDynamicSectionAttrs.convListToJSONArray(Sectionsobj.getSection_attrs()));
                jsonObject.put(JsonKey.items.name(), ItemDynamicItems.convListToJSONArray(Sectionsobj.getItems()));
            }
        } catch (JSONException ignored) {
        }

        return jsonObject.toString();
    }

    /**
     * 把 List<物件> 轉換成 JSON Array
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicSections> lstSections) {
        JSONArray jsonArray = new JSONArray();
        try {
            // Each section is written with the same six keys as in convItemToString. A
            // JSONException stops the loop and returns the sections already added.
            if (lstSections != null) {
                for (int i = 0; i < lstSections.size(); i++) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.section_id.name(), lstSections.get(i).getSection_id());
                    jsonObject.put(JsonKey.section_sn.name(), lstSections.get(i).getSection_sn());
                    jsonObject.put(JsonKey.section_type.name(), lstSections.get(i).getSection_type() == null ? null : lstSections.get(i).getSection_type().getCode());
                    jsonObject.put(JsonKey.section_title.name(), lstSections.get(i).getSection_title());
                    jsonObject.put(JsonKey.section_attrs.name(), ItemDynamicSectionAttrs.convListToJSONArray(lstSections.get(i).getSection_attrs()));
                    jsonObject.put(JsonKey.items.name(), ItemDynamicItems.convListToJSONArray(lstSections.get(i).getItems()));
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException ignored) {
        }
        return jsonArray;
    }

    /**
     * 把 List<物件> 轉換成 JSON Array String
     */
    public static String convListToString(List<ItemDynamicSections> lstSections) {
        return convListToJSONArray(lstSections).toString();
    }

    /**
     * Parses one section object. Returns null for null or empty input, or when the text is not a
     * JSON object, and logs the error through TraceUtility. If a later field read throws, the
     * partly filled section is returned.
     */
    public static ItemDynamicSections convStringToItem(String strResult) {
        ItemDynamicSections SectionsObj = null;
        if (strResult != null && !strResult.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                SectionsObj = new ItemDynamicSections();
                SectionsObj.setSection_id((jsonObject.has(JsonKey.section_id.name()) && !jsonObject.isNull(JsonKey.section_id.name())) ? jsonObject.getString(JsonKey.section_id.name()) : "");
                SectionsObj.setSection_sn((jsonObject.has(JsonKey.section_sn.name()) && !jsonObject.isNull(JsonKey.section_sn.name())) ? jsonObject.getString(JsonKey.section_sn.name()) : "");
                // A missing or null type key passes "" to getSectionType, which yields nonedef.
                SectionsObj.setSection_type((jsonObject.has(JsonKey.section_type.name()) && !jsonObject.isNull(JsonKey.section_type.name())) ? jsonObject.getString(JsonKey.section_type.name()) : "");
                SectionsObj.setSection_title((jsonObject.has(JsonKey.section_title.name()) && !jsonObject.isNull(JsonKey.section_title.name())) ? jsonObject.getString(JsonKey.section_title.name()) : "");
                // The nested array is fetched as text and re-parsed by
                // ItemDynamicSectionAttrs.convStringToList. That method returns an empty list for
                // "" and never returns null, so setSection_attrs always builds a non-null map
                // here.
                SectionsObj.setSection_attrs(ItemDynamicSectionAttrs.convStringToList((jsonObject.has(JsonKey.section_attrs.name()) && !jsonObject.isNull(JsonKey.section_attrs.name())) ? jsonObject.getString(JsonKey.section_attrs.name()) : ""));
                // Items take the same path: the nested text is fetched and then parsed by
                // ItemDynamicItems.convStringToList.
                SectionsObj.setItems(ItemDynamicItems.convStringToList((jsonObject.has(JsonKey.items.name()) && !jsonObject.isNull(JsonKey.items.name())) ? jsonObject.getString(JsonKey.items.name()) : ""));
            } catch (JSONException ex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
            }
        }
        return SectionsObj;
    }

    /**
     * 把 JSON Array String 轉換成 List 物件
     */
    public static List<ItemDynamicSections> convStringToList(String strResult) {

        // The result is never null: null or empty input gives an empty list. Each element is
        // decoded with the same steps as convStringToItem. A JSONException ends parsing without
        // logging and keeps the sections already added.
        List<ItemDynamicSections> listSections = new ArrayList<>();

        if (strResult != null && !strResult.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(strResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemDynamicSections SectionsObj = new ItemDynamicSections();
                    SectionsObj.setSection_id((jsonObject.has(JsonKey.section_id.name()) && !jsonObject.isNull(JsonKey.section_id.name())) ? jsonObject.getString(JsonKey.section_id.name()) : "");
                    SectionsObj.setSection_sn((jsonObject.has(JsonKey.section_sn.name()) && !jsonObject.isNull(JsonKey.section_sn.name())) ? jsonObject.getString(JsonKey.section_sn.name()) : "");
                    SectionsObj.setSection_type((jsonObject.has(JsonKey.section_type.name()) && !jsonObject.isNull(JsonKey.section_type.name())) ? jsonObject.getString(JsonKey.section_type.name()) : "");
                    SectionsObj.setSection_title((jsonObject.has(JsonKey.section_title.name()) && !jsonObject.isNull(JsonKey.section_title.name())) ? jsonObject.getString(JsonKey.section_title.name()) : "");
                    SectionsObj.setSection_attrs(ItemDynamicSectionAttrs.convStringToList((jsonObject.has(JsonKey.section_attrs.name()) && !jsonObject.isNull(JsonKey.section_attrs.name())) ? jsonObject.getString(JsonKey.section_attrs.name()) : ""));
                    SectionsObj.setItems(ItemDynamicItems.convStringToList((jsonObject.has(JsonKey.items.name()) && !jsonObject.isNull(JsonKey.items.name())) ? jsonObject.getString(JsonKey.items.name()) : ""));
                    listSections.add(SectionsObj);
                }
            } catch (JSONException ignored) {
            }
        }
        return listSections;
    }
}
