/*
 * Models one dynamic form item and its JSON form. An item holds identity and order fields, a
 * title, a required flag and a type from ItemType. It also holds a list of ItemDynamicItemOptions,
 * a list of ItemDynamicItemAttrs with a derived id-to-value map, and two further string flags.
 * Serialization writes the type as its code and sends nested options and attrs to their own
 * classes' convListToJSONArray. Parsing reads every field as text, hands the nested lists to their
 * convStringToList, and turns the type code back into an ItemType. Attrs must be set through
 * setItem_attrs, which rebuilds the map, for getItem_attrsMap to stay in step with getItem_attrs.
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

public class ItemDynamicItems implements Serializable
{
    private static final String TAG = ItemDynamicItems.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Constant names are the JSON keys and are used via name() on both the writing and reading
     * paths, so renaming one changes the wire format.
     */
    public static enum JsonKey{
        item_id,
        item_field_id,
        item_sn,
        item_type,
        item_title,
        item_required,
        item_options,
        item_attrs,
        attr_option_type,
        is_group
    }

    /**
     * Each type carries a wire code, a display name and an index. Indexes are not ordinals: 19 is
     * skipped, the App-specific types sit at 900 to 905, and nonedef is 999, so code must use
     * getIndex rather than ordinal(). Codes mix digits and letters and must stay unique, because
     * every lookup returns the first match.
     */
    public static enum ItemType{
        date("1","日期",0),
        time("2","時間",1),
        SingleText("3","單行文字框",2),
        MutliText("4","多行文字框",3),
        RadioBox("5","單選",4),
        CheckBox("6","多選",5),
        Number("7","數字",6),
        Signature("8","簽名",7),
        Locate("10","定位",8),
        Section("b","分節",9),
        TextShow("t","純文字顯示",10),
        ImageItem("9","圖檔",11),
        FixedImage("11","固定圖片",12),
        DateTime("12","日期時間",13),
        CountDate("d","日期計算",14),
        CountTime("m","時間計算",15),
        CountSection("s","表格欄位加總",16),
        CountFormula("f","公式計算",17),
        FileItem("a","上傳檔案",18),
        CrosstabsHorizontal("h","交叉表橫軸欄位",20),
        CrosstabsVertical("v","交叉表縱軸項目",21),
        DateFormula("13","日期(公式)",22),
        CheckField("cf","欄位檢核)",23),
        asd_field_s("asd_field_s","App特殊定義欄位-單筆",900),
        asd_field_m("asd_field_m","App特殊定義欄位-多筆",901),
        asd_field_addr("asd_field_addr","App特殊定義欄位-地址",902),
        asd_field_mobile_phone("asd_field_mobile_phone","App特殊定義欄位-行動電話",903),
        asd_field_extend("asd_field_extend","App特殊定義欄位-擴充",904),
        asd_is_901_error("asd_is_901_error","App901錯誤標記",905),
        nonedef("999","未定義",999);

        /**
         * Linear scan by index, with nonedef's code as the fallback for an unused index. For
         * example, getCode(20) returns "h" while getCode(19) returns "999".
         */
        public static String getCode(int pIndex){
            for(ItemType each : ItemType.values()){
                if(each.getIndex() == pIndex){
                    return each.getCode();
                }
            }
            return ItemType.nonedef.getCode();
        }

        /**
         * Matches codes without regard to case, so "B" and "b" both give Section's index 9. An
         * unknown or null code gives 999, because equalsIgnoreCase(null) is false.
         */
        public static int getIndexbyCode(String pCode){
            for(ItemType each : ItemType.values()){
                if(each.getCode().equalsIgnoreCase(pCode)){
                    return each.getIndex();
                }
            }
            return ItemType.nonedef.getIndex();
        }

        /**
         * Never returns null: any unmatched code, including "" and null, maps to nonedef. Parsing
         * relies on this so that a missing item_type still yields a type.
         */
        public static ItemType getItemType(String pCode){
            for(ItemType each : ItemType.values()){
                if(each.getCode().equalsIgnoreCase(pCode)){
                    return each;
                }
            }
            return ItemType.nonedef;
        }

        /**
         * Looks up the display name by index and falls back to nonedef's name.
         */
        public static String getName(int pIndex){
            for(ItemType each : ItemType.values()){
                if(each.getIndex() == pIndex){
                    return each.getName();
                }
            }
            return ItemType.nonedef.getName();
        }

        /**
         * Looks up the display name by code, ignoring case, and falls back to nonedef's name when
         * no code matches.
         */
        public static String getNamebyCode(String pCode){
            for(ItemType each : ItemType.values()){
                if(each.getCode().equalsIgnoreCase(pCode)){
                    return each.getName();
                }
            }
            return ItemType.nonedef.getName();
        }

        private String code;
        private String name;
        private int index;

        ItemType(String pCode, String pName, int pIndex){
            this.code = pCode;
            this.name = pName;
            this.index = pIndex;
        }

        public String getCode() {
            return this.code;
        }

        public int getIndex() {
            return this.index;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Enum constants are single shared instances, so these setters change the code, name or
         * index of that constant for every user across the program, and they also change what the
         * static lookups above return.
         */
        public void setCode(String pCode) {
            this.code = pCode;
        }

        public void setIndex(int pIndex) {
            this.index = pIndex;
        }

        public void setName(String pName) {
            this.name = pName;
        }
    }

    /**
     * Returns "{}" for null input. A JSONException ends filling early and the partial object is
     * returned, so no exception reaches the caller.
     */
    public static String convItemToString(ItemDynamicItems pItems)
    {
        JSONObject json = new JSONObject();
        try
        {
            if(pItems != null)
            {
                json.put(JsonKey.item_id.name(),  pItems.getItem_id());
                json.put(JsonKey.item_field_id.name(), pItems.getItem_field_id());
                json.put(JsonKey.item_sn.name(), pItems.getItem_sn());
                // The type is written as its code, not as the enum name: RadioBox becomes "5". A
                // null type passes null.
                json.put(JsonKey.item_type.name(), pItems.getItem_type() != null ? pItems.getItem_type().getCode() : null);
                json.put(JsonKey.item_title.name(), pItems.getItem_title());
                json.put(JsonKey.item_required.name(), pItems.getItem_required());
                // Options and attrs are embedded as nested JSON arrays built by their own classes.
                json.put(JsonKey.item_options.name(), ItemDynamicItemOptions.convListToJSONArray(pItems.getItem_options()));
                json.put(JsonKey.item_attrs.name(), ItemDynamicItemAttrs.convListToJSONArray(pItems.getItem_attrs()));
                json.put(JsonKey.attr_option_type.name(), pItems.getAttr_option_type());
                json.put(JsonKey.is_group.name(), pItems.getIs_group());
            }
        }
        catch(JSONException e)
        {

        }
        return json.toString();
    }

    /**
     * Writes each element with the same keys and value rules as convItemToString, in list order. A
     * null list yields an empty array, and a JSONException returns the elements already added.
     * Elements must be non-null.
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicItems> pItemsList)
    {
        JSONArray jarray = new JSONArray();
        try
        {
            if(pItemsList != null)
            {
                for(int i=0; i < pItemsList.size(); i++)
                {
                    JSONObject json = new JSONObject();
                    json.put(JsonKey.item_id.name(),  pItemsList.get(i).getItem_id());
                    json.put(JsonKey.item_field_id.name(), pItemsList.get(i).getItem_field_id());
                    json.put(JsonKey.item_sn.name(), pItemsList.get(i).getItem_sn());
                    json.put(JsonKey.item_type.name(), pItemsList.get(i).getItem_type() != null ? pItemsList.get(i).getItem_type().getCode() : null);
                    json.put(JsonKey.item_title.name(), pItemsList.get(i).getItem_title());
                    json.put(JsonKey.item_required.name(), pItemsList.get(i).getItem_required());
                    json.put(JsonKey.item_options.name(), ItemDynamicItemOptions.convListToJSONArray(pItemsList.get(i).getItem_options()));
                    json.put(JsonKey.item_attrs.name(), ItemDynamicItemAttrs.convListToJSONArray(pItemsList.get(i).getItem_attrs()));
                    json.put(JsonKey.attr_option_type.name(), pItemsList.get(i).getAttr_option_type());
                    json.put(JsonKey.is_group.name(), pItemsList.get(i).getIs_group());
                    jarray.put(json);
                }
            }
        }
        catch(JSONException e)
        {

        }
        return jarray;
    }

    public static String convListToString(List<ItemDynamicItems> pItemsList)
    {
        return convListToJSONArray(pItemsList).toString();
    }

    /**
     * Returns null for null or empty input, and when the text is not a JSON object. Once the
     * instance exists, a read error is traced and the partly filled item is returned.
     */
    public static ItemDynamicItems convStringToItem(String pStr)
    {
        ItemDynamicItems cItems = null;

        if(pStr == null || pStr.equalsIgnoreCase(""))
            return cItems;

        try
        {
            JSONObject json = new JSONObject(pStr);

            cItems = new ItemDynamicItems();
            // Every string field reads as "" when its key is absent or JSON null, so parsed items
            // carry no null strings.
            cItems.setItem_id(json.has(JsonKey.item_id.name()) && !json.isNull(JsonKey.item_id.name()) ? json.getString(JsonKey.item_id.name()) : "");
            cItems.setItem_field_id(json.has(JsonKey.item_field_id.name()) && !json.isNull(JsonKey.item_field_id.name()) ? json.getString(JsonKey.item_field_id.name()) : "");
            cItems.setItem_sn(json.has(JsonKey.item_sn.name()) && !json.isNull(JsonKey.item_sn.name()) ? json.getString(JsonKey.item_sn.name()) : "");
            // This call uses the String overload of setItem_type: "" or an unknown code becomes
            // nonedef, and a known code such as "cf" becomes CheckField. On a round trip, an item
            // with no type parses to nonedef and is written back as "999".
            cItems.setItem_type(json.has(JsonKey.item_type.name()) && !json.isNull(JsonKey.item_type.name()) ? json.getString(JsonKey.item_type.name()) : "");
            cItems.setItem_title(json.has(JsonKey.item_title.name()) && !json.isNull(JsonKey.item_title.name()) ? json.getString(JsonKey.item_title.name()) : "");
            cItems.setItem_required(json.has(JsonKey.item_required.name()) && !json.isNull(JsonKey.item_required.name()) ? json.getString(JsonKey.item_required.name()) : "");
            cItems.setItem_options(ItemDynamicItemOptions.convStringToList(json.has(JsonKey.item_options.name()) && !json.isNull(JsonKey.item_options.name()) ? json.getString(JsonKey.item_options.name()) : ""));
            // Going through setItem_attrs also builds the attr map for the parsed list.
            cItems.setItem_attrs(ItemDynamicItemAttrs.convStringToList(json.has(JsonKey.item_attrs.name()) && !json.isNull(JsonKey.item_attrs.name()) ? json.getString(JsonKey.item_attrs.name()) : ""));
            cItems.setAttr_option_type(json.has(JsonKey.attr_option_type.name()) && !json.isNull(JsonKey.attr_option_type.name()) ? json.getString(JsonKey.attr_option_type.name()) : "");
            cItems.setIs_group(json.has(JsonKey.is_group.name()) && !json.isNull(JsonKey.is_group.name()) ? json.getString(JsonKey.is_group.name()) : "");
        }
        catch(JSONException e)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return cItems;
    }

    /**
     * Never returns null: null or empty input gives an empty list. A parse error, or an array
     * element that is not an object, is swallowed without tracing, and the list keeps the items
     * converted before it.
     */
    public static List<ItemDynamicItems> convStringToList(String pItemsList)
    {
        List<ItemDynamicItems> listItems = new ArrayList<>();

        if(pItemsList != null && !pItemsList.equalsIgnoreCase(""))
        {
            try {
                JSONArray json = new JSONArray(pItemsList);

                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonObject = json.getJSONObject(i);

                    ItemDynamicItems cItems = new ItemDynamicItems();
                    cItems.setItem_id(jsonObject.has(JsonKey.item_id.name()) && !jsonObject.isNull(JsonKey.item_id.name()) ? jsonObject.getString(JsonKey.item_id.name()) : "");
                    cItems.setItem_field_id(jsonObject.has(JsonKey.item_field_id.name()) && !jsonObject.isNull(JsonKey.item_field_id.name()) ? jsonObject.getString(JsonKey.item_field_id.name()) : "");
                    cItems.setItem_sn(jsonObject.has(JsonKey.item_sn.name()) && !jsonObject.isNull(JsonKey.item_sn.name()) ? jsonObject.getString(JsonKey.item_sn.name()) : "");
                    cItems.setItem_type(jsonObject.has(JsonKey.item_type.name()) && !jsonObject.isNull(JsonKey.item_type.name()) ? jsonObject.getString(JsonKey.item_type.name()) : "");
                    cItems.setItem_title(jsonObject.has(JsonKey.item_title.name()) && !jsonObject.isNull(JsonKey.item_title.name()) ? jsonObject.getString(JsonKey.item_title.name()) : "");
                    cItems.setItem_required(jsonObject.has(JsonKey.item_required.name()) && !jsonObject.isNull(JsonKey.item_required.name()) ? jsonObject.getString(JsonKey.item_required.name()) : "");
                    cItems.setItem_options(ItemDynamicItemOptions.convStringToList(jsonObject.has(JsonKey.item_options.name()) && !jsonObject.isNull(JsonKey.item_options.name()) ? jsonObject.getString(JsonKey.item_options.name()) : ""));
                    // As in convStringToItem, setItem_attrs derives the map from whatever list
                    // ItemDynamicItemAttrs.convStringToList returns.
                    cItems.setItem_attrs(ItemDynamicItemAttrs.convStringToList(jsonObject.has(JsonKey.item_attrs.name()) && !jsonObject.isNull(JsonKey.item_attrs.name()) ? jsonObject.getString(JsonKey.item_attrs.name()) : ""));
                    cItems.setAttr_option_type(jsonObject.has(JsonKey.attr_option_type.name()) && !jsonObject.isNull(JsonKey.attr_option_type.name()) ? jsonObject.getString(JsonKey.attr_option_type.name()) : "");
                    cItems.setIs_group(jsonObject.has(JsonKey.is_group.name()) && !jsonObject.isNull(JsonKey.is_group.name()) ? jsonObject.getString(JsonKey.is_group.name()) : "");

                    listItems.add(cItems);
                }
            } catch (JSONException e) {
            }
        }
        return listItems;
    }

    private String strItem_id;

    private String strItem_field_id;

    private String strItem_sn;

    /**
     * The parsers set this to nonedef rather than null; it is null only on a new instance or after
     * setItem_type(ItemType) is given null.
     */
    private ItemType item_type;

    private String strItem_title;

    private String strItem_required;

    private List<ItemDynamicItemOptions> lstItem_options;

    private List<ItemDynamicItemAttrs> lstItem_attrs;

    /**
     * Derived from lstItem_attrs by setItem_attrs, keyed by attr id and holding the attr value. It
     * is not written to JSON, and it is rebuilt rather than updated when the attrs change.
     */
    private HashMap<String,String> mapItem_attrs;

    private String strAttr_option_type;

    private String strIs_group;

    public String getAttr_option_type()
    {
        return strAttr_option_type;
    }

    public String getIs_group()
    {
        return strIs_group;
    }

    public List<ItemDynamicItemAttrs> getItem_attrs()
    {
        return lstItem_attrs;
    }

    /**
     * Returns the internal map itself, so edits through it change this item but never reach
     * lstItem_attrs.
     */
    public HashMap<String,String> getItem_attrsMap()
    {
        return mapItem_attrs;
    }

    public String getItem_field_id()
    {
        return strItem_field_id;
    }

    public String getItem_id()
    {
        return strItem_id;
    }

    public List<ItemDynamicItemOptions> getItem_options()
    {
        return lstItem_options;
    }

    public String getItem_required()
    {
        return strItem_required;
    }

    public String getItem_sn()
    {
        return strItem_sn;
    }

    public String getItem_title()
    {
        return strItem_title;
    }

    public ItemType getItem_type()
    {
        return item_type;
    }

    public void setAttr_option_type(String strAttr_option_type)
    {
        this.strAttr_option_type = strAttr_option_type;
    }

    public void setIs_group(String strIs_group)
    {
        this.strIs_group = strIs_group;
    }

    /**
     * Stores the list and rebuilds the lookup map from it: null clears the map and an empty list
     * gives an empty map. A repeated attr id keeps the value of its last occurrence, so ids
     * "a","a" with values "1","2" map a to "2". Elements must be non-null. Later edits to the
     * stored list are not reflected in the map until this is called again.
     */
    public void setItem_attrs(List<ItemDynamicItemAttrs> pItem_attrs)
    {
        this.lstItem_attrs = pItem_attrs;
        if(this.lstItem_attrs == null){
            this.mapItem_attrs = null;
        }else{
            this.mapItem_attrs = new HashMap<>();
            for(int i=0; i < this.lstItem_attrs.size(); i++){
                this.mapItem_attrs.put(this.lstItem_attrs.get(i).getAttr_id(),this.lstItem_attrs.get(i).getAttr_value());
            }
        }
    }

    public void setItem_field_id(String strItem_field_id)
    {
        this.strItem_field_id = strItem_field_id;
    }

    public void setItem_id(String strItem_id)
    {
        this.strItem_id = strItem_id;
    }

    public void setItem_options(List<ItemDynamicItemOptions> lstItem_options)
    {
        this.lstItem_options = lstItem_options;
    }

    public void setItem_required(String strItem_required)
    {
        this.strItem_required = strItem_required;
    }

    public void setItem_sn(String strItem_sn)
    {
        this.strItem_sn = strItem_sn;
    }

    public void setItem_title(String strItem_title)
    {
        this.strItem_title = strItem_title;
    }

    public void setItem_type(ItemType item_type)
    {
        this.item_type = item_type;
    }

    /**
     * String overload used by the parsers. It resolves the code through ItemType.getItemType, so
     * the field is never null after this call.
     */
    public void setItem_type(String pCode){
        this.item_type = ItemType.getItemType(pCode);
    }
}
