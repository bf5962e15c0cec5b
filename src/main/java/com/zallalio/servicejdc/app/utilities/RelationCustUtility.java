/*
 * Finds the relation_cust RadioBox field in a form and derives a customer-code prefix for it.
 * resolveRelationCustCode locates the field and takes its value from the job's recorded values
 * first, then from the job defaults, passing it to resolveRelationCust. That method prefers an
 * explicit relationCust, then the cust_code of the matching option, then defaultCustCode when
 * isDefault is set. Every code returned is cut at its first underscore by
 * getPrefixBeforeUnderscore, and an empty string means no prefix. convCustCode and
 * getRelationCustcode forward to these under other names.
 */
package com.zallalio.servicejdc.app.utilities;

import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemOptions;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;

import java.util.HashMap;
import java.util.List;

/**
 * 關聯客戶（relation_cust）共用工具。
 * <p>
 * 依表單中的關聯客戶欄位、作業值與預設值，推導出客戶代碼前綴。
 * </p>
 */
public abstract class RelationCustUtility {

    /**
     * 回傳 value 字串底線(_)前的部分，若無底線則回傳整個字串。
     * 用以視需要將完整的關聯客戶長代碼前綴取出。
     *
     * @param value 原始字串（可為 null）
     * @return 底線(_)前的部分；無底線時原字串；null 視為空字串
     */
    public static String getPrefixBeforeUnderscore(String value) {
        // "AB_12" gives "AB", "AB" stays "AB", and null gives ""; the index > 0 test means a
        // leading underscore keeps the whole string, so "_X" stays "_X".
        String safe = nullToEmpty(value);
        int index = safe.indexOf("_");
        return (index > 0) ? safe.substring(0, index) : safe;
    }

    /**
     * 在 itemOptions 中尋找 value 對應的 cust_code。
     *
     * @param itemOptions 關聯客戶選項列表
     * @param value       已紀錄的關聯客戶值
     * @return 比對到的 cust_code；無比對結果或列表為 null 時回傳空字串
     */
    private static String findCustCodeByValue(List<ItemDynamicItemOptions> itemOptions, String value) {
        if (itemOptions == null) {
            return "";
        }
        for (ItemDynamicItemOptions option : itemOptions) {
            if (option == null) {
                continue;
            }
            String optionValue = nullToEmpty(option.getValue());
            // value must be non-null, which holds here because the callers' values pass through
            // nullToEmpty; the match ignores case, the first match wins, and a match with a null
            // cust_code gives "", the same as no match.
            if (value.equalsIgnoreCase(optionValue)) {
                return nullToEmpty(option.getCust_code());
            }
        }
        return "";
    }

    /**
     * 遍歷表單中所有群組／區段／欄位，找出 item_id 等於 "relation_cust" 且為 RadioBox 的第一項。
     *
     * @param itemForm 表單
     * @return 找到的欄位；無則 null
     */
    private static ItemDynamicItems findRadioBoxItem(ItemDynamicForm itemForm) {
        // Searches groups, then sections, then items, in list order, skipping null groups and
        // sections; the first matching item is returned even if later ones exist.
        if (itemForm != null && itemForm.getGroups() != null) {
            for (ItemDynamicGroup group : itemForm.getGroups()) {
                if (group == null || group.getSections() == null) {
                    continue;
                }
                for (ItemDynamicSections section : group.getSections()) {
                    if (section == null || section.getItems() == null) {
                        continue;
                    }
                    for (ItemDynamicItems item : section.getItems()) {
                        if (isRelationCustRadioBox(item)) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static boolean isRelationCustRadioBox(ItemDynamicItems item) {
        // Both the id, ignoring case, and the RadioBox type must match, so a relation_cust field
        // of any other type is ignored.
        return item != null
                && "relation_cust".equalsIgnoreCase(item.getItem_id())
                && item.getItem_type() == ItemDynamicItems.ItemType.RadioBox;
    }

    private static String getRelationCustValue(List<ItemJobFormValue> oc_onlinejobitem) {
        // null means the list has no relation_cust entry, while "" means an entry exists with an
        // empty or null value; resolveRelationCustCode falls back to the defaults only on null.
        if (oc_onlinejobitem == null) {
            return null;
        }
        for (ItemJobFormValue itemJobFormValue : oc_onlinejobitem) {
            if (itemJobFormValue != null && "relation_cust".equalsIgnoreCase(itemJobFormValue.getItem_id())) {
                return nullToEmpty(itemJobFormValue.getItem_value());
            }
        }
        return null;
    }

    private static String getDefaultRelationCust(List<ItemJobFormDefaultValue> item_default) {
        if (item_default == null) {
            return null;
        }
        for (ItemJobFormDefaultValue itemJobFormDefaultValue : item_default) {
            if (itemJobFormDefaultValue != null && "relation_cust".equalsIgnoreCase(itemJobFormDefaultValue.getItem_id())) {
                return nullToEmpty(itemJobFormDefaultValue.getItem_value());
            }
        }
        return null;
    }

    // 優先順序：relationCust → 選項對應的 cust_code → 預設代碼（僅 isDefault 時）；皆取底線前的前綴
    private static String resolveRelationCust(ItemDynamicItems item, String value, String relationCust, String defaultCustCode, boolean isDefault) {
        // An empty value gives "" even when relationCust or defaultCustCode is set, so a recorded
        // empty answer blocks every fallback.
        if (nullToEmpty(value).length() == 0) {
            return "";
        }
        if (!AppUtility.isEmptyString(relationCust)) {
            return getPrefixBeforeUnderscore(relationCust);
        }
        // For example value "b" matches an option with value "B" and cust_code "C01_x", and the
        // result is "C01".
        String mappedCode = findCustCodeByValue(item.getItem_options(), value);
        if (mappedCode.length() > 0) {
            return getPrefixBeforeUnderscore(mappedCode);
        }
        if (isDefault && !AppUtility.isEmptyString(defaultCustCode)) {
            return getPrefixBeforeUnderscore(defaultCustCode);
        }
        return "";
    }

    private static boolean hasDefaultValue(ItemDynamicItems item) {
        // The field counts as having a default only when its default_value attribute is a
        // non-empty string.
        HashMap<String, String> data = item.getItem_attrsMap();
        return data != null && nullToEmpty(data.get("default_value")).length() > 0;
    }

    public static String resolveRelationCustCode(ItemDynamicForm itemForm, List<ItemJobFormValue> oc_onlinejobitem, List<ItemJobFormDefaultValue> item_default, String relationCust, String defaultCustCode, boolean isDefault) {
        // Without a relation_cust RadioBox in the form there is no prefix, whatever the other
        // arguments hold.
        ItemDynamicItems target = findRadioBoxItem(itemForm);
        if (target == null) {
            return "";
        }

        String relationCustValue = getRelationCustValue(oc_onlinejobitem);
        // A recorded value, even an empty one, wins over any job default value.
        if (relationCustValue != null) {
            return resolveRelationCust(target, relationCustValue, relationCust, defaultCustCode, isDefault);
        }

        String defaultRelationCustValue = getDefaultRelationCust(item_default);
        if (defaultRelationCustValue != null) {
            return resolveRelationCust(target, defaultRelationCustValue, relationCust, defaultCustCode, isDefault);
        }

        // 目前此欄位值為空，且該欄位存在已設定的預設值時才替代取得預設的客戶用"前綴"
        if (hasDefaultValue(target) && isDefault && !AppUtility.isEmptyString(defaultCustCode)) {
            return getPrefixBeforeUnderscore(defaultCustCode);
        }
        return "";
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String convCustCode(String custCode) {
        return getPrefixBeforeUnderscore(custCode);
    }

    public static String getRelationCustcode(ItemDynamicForm itemForm, List<ItemJobFormValue> oc_onlinejobitem, List<ItemJobFormDefaultValue> item_default, String relationCust, String defaultCustCode, boolean isDefault) {
        return resolveRelationCustCode(itemForm, oc_onlinejobitem, item_default, relationCust, defaultCustCode, isDefault);
    }
}
