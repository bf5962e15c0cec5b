/*
 * Describes the fields of a product survey form as enum constants, each with a field id, an input
 * type, required and hidden flags, and a max length. It also converts a map from those fields to
 * values into a JSON array and back. The string form is an array of objects with "id" and "value"
 * keys. Reading it resolves each id through the enum's case-insensitive lookup, so the two
 * conversions work as a pair.
 */
package com.zallalio.servicejdc.app.schedule.util;

import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCTUtility {
    private static final String TAG = ScheduleCTUtility.class.getSimpleName();
    // region CTobject define
    // 特有参数定义(z_ProductSurveyField)
    // item_field_id,field_item_type,is_require,is_hide,max_length
    public enum emCTForm_z_ProductSurveyField {
        // 表头数据：联络人、设定项
        cust_name("cust_name", ItemDynamicItems.ItemType.SingleText, "Y", "N", ""),             //客户名称
        user_name("user_name", ItemDynamicItems.ItemType.SingleText, "Y","N", ""),              //联络人
        trade_path("trade_path", ItemDynamicItems.ItemType.SingleText, "Y","N", ""),            //特约商路径
        survey_dttm("survey_dttm", ItemDynamicItems.ItemType.date, "N","N", ""),            //调查时间
        survey_id("survey_id", ItemDynamicItems.ItemType.CheckBox, "N","N", ""),            //调查ID
        total_count("total_count", ItemDynamicItems.ItemType.Number, "N","N", ""),             //设置数量
        on_shelf_qty("on_shelf_qty", ItemDynamicItems.ItemType.Number, "N","N", ""),             //上架数量
        out_shelf_qty("out_shelf_qty", ItemDynamicItems.ItemType.Number, "Y","N", ""),             //缺架
        // 产品资料栏、上下架、特记项
        item_name("item_name", ItemDynamicItems.ItemType.SingleText, "Y","N", ""),              //品名
        category("category", ItemDynamicItems.ItemType.SingleText, "N","N", ""),                //类别
        gtin("gtin", ItemDynamicItems.ItemType.SingleText, "N","N", ""),                        //商品条码
        price("price", ItemDynamicItems.ItemType.Number, "N","N", ""),                          //价格
        on_shelf("on_shelf", ItemDynamicItems.ItemType.SingleText, "N","N", ""),                //上架记录
        memo("memo", ItemDynamicItems.ItemType.MutliText, "N","N","0"),                         //备注
        ;
        //----------------------------------------------------------------------------------------------------------------------------------
        private final String item_field_id;
        private final ItemDynamicItems.ItemType field_item_type;
        private final String is_require; //字段必填
        private final String is_hide; //对應行標題自動隱藏
        private final String max_length;
        emCTForm_z_ProductSurveyField(String item_field_id, ItemDynamicItems.ItemType field_item_type, String is_require, String is_hide, String max_length){
            this.item_field_id = item_field_id;
            this.field_item_type = field_item_type;
            this.is_require = is_require;
            this.is_hide = is_hide;
            this.max_length = max_length;
        }
        //定义值
        public String getItem_field_id() {
            return item_field_id;
        }
        public ItemDynamicItems.ItemType getField_item_type() {
            return field_item_type;
        }
        public String getIs_require() {
            return is_require;
        }
        public String getIs_hide() {
            return is_hide;
        }
        public String getMax_length() {
            return max_length;
        }
        //根据字段ID获取定义，忽略大小写
        public static emCTForm_z_ProductSurveyField get_emCTForm_z_ProductSurveyFieldByFieldID(String FieldID) {
            // Scans the constants in declaration order and returns the first whose id matches
            // ignoring case, so "PRICE" finds price. It returns null when nothing matches,
            // including for a null FieldID, because equalsIgnoreCase returns false for null.
            for (emCTForm_z_ProductSurveyField _command:emCTForm_z_ProductSurveyField.values()) {
                if (_command.getItem_field_id().equalsIgnoreCase(FieldID)){
                    return _command;
                }
            }
            return null;
        }
    }
    public static String convertProductSurveyFieldMapToString(HashMap<emCTForm_z_ProductSurveyField, String> z_ProductSurveyFieldJSONObject){
        JSONArray mProductSurveyFieldJSONArray = new JSONArray();
        try {
            // The array order follows HashMap iteration, which does not follow declaration order,
            // so readers must match entries by id and not by position. The map must not be null.
            for (ScheduleCTUtility.emCTForm_z_ProductSurveyField itemTem :  z_ProductSurveyFieldJSONObject.keySet()) {
                JSONObject object = new JSONObject();
                object.put("id", itemTem.getItem_field_id());
                object.put("value", z_ProductSurveyFieldJSONObject.get(itemTem));
                mProductSurveyFieldJSONArray.put(object);
            }
        } catch (JSONException e) {
            // On a JSONException the partly built array is dropped and the method returns "[]".
            mProductSurveyFieldJSONArray = new JSONArray();
        }
        return mProductSurveyFieldJSONArray.toString();
    }
    public static HashMap<emCTForm_z_ProductSurveyField, String> convertProductSurveyFieldStringToMap(String z_ProductSurveyField){
        String id,value;
        HashMap<emCTForm_z_ProductSurveyField, String> itemMap = new HashMap<>();
        // Null or empty input gives an empty map.
        if (AppUtility.isEmptyString(z_ProductSurveyField)){
            return itemMap;
        }else{
            try {
                JSONArray mProductSurveyFieldJSONArray = new JSONArray(z_ProductSurveyField);
                for (int ik =0; ik < mProductSurveyFieldJSONArray.length(); ik++){
                    JSONObject object = mProductSurveyFieldJSONArray.getJSONObject(ik);
                    id = object.getString("id");
                    // getString throws when "id" or "value" is missing, and the catch then
                    // discards every entry already read.
                    value = object.getString("value");
                    // Unknown ids are skipped.
                    emCTForm_z_ProductSurveyField field = emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(id);
                    if (field != null) {
                        // Ids differing only in case map to the same constant, so for "PRICE" then
                        // "price" the later value wins.
                        itemMap.put(field, value);
                    }
                }
            } catch (JSONException e) {
                return new HashMap<>();
            }
        }
        return itemMap;
    }
    //endregion CT object define
}
