/*
 * Checks a dynamic form's save-time condition against a job's entered values and returns the
 * message of the first condition group that matches. getCheckMessage reads the condition string
 * from the form attributes and builds an item map from the form layout, recording each item's
 * type, whether it sits in a table section, and that section. It then splits the entered values
 * into plain values and per-row table values. A group that refers to table items is tried row by
 * row and matches if any one row satisfies all of its conditions; other groups are tried once
 * against plain values.
 */
package com.zallalio.servicejdc.app.utilities;

import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item_form.ItemCheckCondition;
import com.zallalio.servicejdc.app.info.item_form.ItemCheckConds;
import com.zallalio.servicejdc.app.info.item_form.ItemCond;
import com.zallalio.servicejdc.app.utilities.CountUtilities.emJudgmentOperator;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FormConditionChecker {

    /**
     * Layout facts for one item: type picks numeric or string comparison, inTable sends its values
     * to per-row storage, and sectionSn ties it to one table section.
     */
    private static final class ItemInfo {
        private final ItemType type;
        private final boolean inTable;
        private final String sectionSn;

        private ItemInfo(final ItemType type, final boolean inTable, final String sectionSn) {
            this.type = type;
            this.inTable = inTable;
            this.sectionSn = sectionSn;
        }
    }

    /**
     * values maps an item id to one string; rowValues maps a table item id to a map from row
     * number to string.
     */
    private static final class FormValues {
        private final Map values = new HashMap();
        private final Map rowValues = new HashMap();
    }

    /**
     * The one table row being checked; resolveValue reads row values only for items of this same
     * section.
     */
    private static final class SectionRow {
        private final String sectionSn;
        private final int rowSn;

        private SectionRow(final String sectionSn, final int rowSn) {
            this.sectionSn = sectionSn;
            this.rowSn = rowSn;
        }
    }

    /**
     * Returns null when the form has no condition, when the condition parses to no groups, when no
     * group matches, or when anything throws. Otherwise it returns the msg of the first matching
     * group in list order, or ok_message when that msg is empty. Null groups are skipped.
     */
    public static String getCheckMessage(final ItemDynamicForm item_dynamic_form, final List list_item_job_form_value, final String ok_message) {
        String formsave_check_condition = "";
        if (item_dynamic_form != null) {
            formsave_check_condition =
                    item_dynamic_form.getFormAttrValue(DynamicDataObject.FormAttrs.formsave_check_condition.getCode());
        }
        if (AppUtility.isEmptyString(formsave_check_condition)) {
            return null;
        }
        try {
            final ItemCheckCondition item_check_condition = ItemCheckCondition.convStringToItem(formsave_check_condition);
            if (item_check_condition == null || item_check_condition.getCheck_conds() == null ||
                    item_check_condition.getCheck_conds().size() <= 0) {
                return null;
            }
            // The item map must exist before the values are split, because buildFormValues uses it
            // to decide which values belong to table rows.
            final Map item_map = buildItemMap(item_dynamic_form);
            final FormValues form_values = buildFormValues(list_item_job_form_value, item_map);
            for (final ItemCheckConds check_cond : item_check_condition.getCheck_conds()) {
                if (check_cond != null && matchConditions(check_cond.getCond(), form_values, item_map)) {
                    final String message = check_cond.getMsg();
                    if (AppUtility.isEmptyString(message)) {
                        return ok_message;
                    }
                    return message;
                }
            }
        } catch (final Exception ignored) {
            // Any exception, such as an unparsable condition string or a list element of the wrong
            // type failing its cast, is reported as no message.
            return null;
        }
        return null;
    }

    /**
     * Walks groups, sections and items, skipping null entries and items with an empty id. Items in
     * table or RelevanceTable sections are flagged inTable with their section_sn. A repeated item
     * id keeps the later entry.
     */
    private static Map buildItemMap(final ItemDynamicForm item_dynamic_form) {
        final Map item_map = new HashMap();
        if (item_dynamic_form == null || item_dynamic_form.getGroups() == null) {
            return item_map;
        }
        for (final ItemDynamicGroup item_dynamic_group : item_dynamic_form.getGroups()) {
            if (item_dynamic_group == null || item_dynamic_group.getSections() == null) {
                continue;
            }
            for (final ItemDynamicSections item_dynamic_sections : item_dynamic_group.getSections()) {
                if (item_dynamic_sections == null || item_dynamic_sections.getItems() == null) {
                    continue;
                }
                final boolean in_table = item_dynamic_sections.getSection_type() == ItemDynamicSections.SectionType.table ||
                        item_dynamic_sections.getSection_type() == ItemDynamicSections.SectionType.RelevanceTable;
                final String section_sn = item_dynamic_sections.getSection_sn();
                for (final ItemDynamicItems item_dynamic_items : item_dynamic_sections.getItems()) {
                    if (item_dynamic_items == null || AppUtility.isEmptyString(item_dynamic_items.getItem_id())) {
                        continue;
                    }
                    item_map.put(item_dynamic_items.getItem_id(),
                            new ItemInfo(item_dynamic_items.getItem_type(), in_table, section_sn));
                }
            }
        }
        return item_map;
    }

    /**
     * Empty entered values are stored as "". A value goes into rowValues only when the layout
     * knows its item as a table item and its row_sn is above 0, so a table item with row_sn 0
     * lands in plain values. For example, table item t1 with rows 1 and 2 gives rowValues {t1: {1:
     * a, 2: b}}. A repeated id, or id and row, keeps the last value.
     */
    private static FormValues buildFormValues(final List list_item_job_form_value, final Map item_map) {
        final FormValues form_values = new FormValues();
        if (list_item_job_form_value == null) {
            return form_values;
        }
        for (final ItemJobFormValue item_job_form_value : (List<ItemJobFormValue>) list_item_job_form_value) {
            if (item_job_form_value == null || AppUtility.isEmptyString(item_job_form_value.getItem_id())) {
                continue;
            }
            final String value = AppUtility.isEmptyString(item_job_form_value.getItem_value()) ? "" : item_job_form_value.getItem_value();
            final ItemInfo item_info = item_map == null ? null : (ItemInfo) item_map.get(item_job_form_value.getItem_id());
            if (item_info != null && item_info.inTable && item_job_form_value.getRow_sn() > 0) {
                Map row_values = (Map) form_values.rowValues.get(item_job_form_value.getItem_id());
                if (row_values == null) {
                    row_values = new HashMap();
                    form_values.rowValues.put(item_job_form_value.getItem_id(), row_values);
                }
                row_values.put(item_job_form_value.getRow_sn(), value);
            } else {
                form_values.values.put(item_job_form_value.getItem_id(), value);
            }
        }
        return form_values;
    }

    /**
     * Ids not in the layout, including "def:" literals, fall back to a non-table SingleText item,
     * so they are read from plain values and compared as strings.
     */
    private static ItemInfo getItemInfo(final Map item_map, final String item_id) {
        if (item_map != null && item_map.containsKey(item_id)) {
            return (ItemInfo) item_map.get(item_id);
        }
        return new ItemInfo(ItemType.SingleText, false, "");
    }

    /**
     * A null or empty condition list never matches, and a null condition fails the whole group.
     * The first pass looks only at each condition's left-hand id: it fixes the table section from
     * the first table item and gathers every row number any of those items has a value in.
     */
    private static boolean matchConditions(final List list_item_cond, final FormValues form_values, final Map item_map) {
        if (list_item_cond == null || list_item_cond.size() <= 0) {
            return false;
        }
        final ArrayList row_sn_list = new ArrayList();
        String table_section_sn = "";
        // Table conditions must all refer to the same section
        for (final ItemCond item_cond : (List<ItemCond>) list_item_cond) {
            if (item_cond == null) {
                return false;
            }
            final ItemInfo item_info = getItemInfo(item_map, item_cond.getId());
            if (!item_info.inTable) {
                continue;
            }
            if (AppUtility.isEmptyString(table_section_sn)) {
                // Any later table item from a different section makes the group unmatchable.
                table_section_sn = item_info.sectionSn;
            } else if (!table_section_sn.equals(item_info.sectionSn)) {
                return false;
            }
            collectRowNumbers(row_sn_list, form_values, item_cond.getId());
        }
        if (!AppUtility.isEmptyString(table_section_sn)) {
            // A group on a table with no entered rows fails outright, even when its operators are
            // is_null.
            if (row_sn_list.size() <= 0) {
                return false;
            }
            // Matches when any single row satisfies all conditions
            for (final int row_sn : (List<Integer>) row_sn_list) {
                // Each row gets its own SectionRow. For example, with rows 1 and 3, a failing row
                // 1 and a passing row 3 make the group match.
                final SectionRow section_row = new SectionRow(table_section_sn, row_sn);
                if (allConditionsMatch(list_item_cond, form_values, item_map, section_row)) {
                    return true;
                }
            }
            return false;
        }

        // Only reached when no left-hand id is a table item. A right-hand id that names a table
        // item then resolves to null, and that fails the condition.
        return allConditionsMatch(list_item_cond, form_values, item_map, null);
    }

    /**
     * section_row is null for non-table checks. A table value missing from the row resolves to
     * null, because default_value is passed as null, which fails the condition unless the operator
     * is is_null or not_null, where it counts as empty.
     */
    private static boolean allConditionsMatch(final List list_item_cond, final FormValues form_values, final Map item_map,
                                              final SectionRow section_row) {
        for (final ItemCond item_cond : (List<ItemCond>) list_item_cond) {
            if (item_cond == null) {
                return false;
            }
            // The left item's type decides how both sides are compared.
            final ItemInfo item_info = getItemInfo(item_map, item_cond.getId());
            final String left_value = resolveValue(item_cond.getId(), form_values, item_map, section_row, null);
            final emJudgmentOperator operator = emJudgmentOperator.getJudgmentOperatorByOperatorString(item_cond.getOperator());
            // The right side is resolved the same way as the left, so a condition value can be
            // another item id or a "def:" literal.
            final String right_value = resolveValue(item_cond.getValue(), form_values, item_map, section_row, null);
            // Only is_null and not_null accept a null side. Every other operator fails when either
            // id has no entered value. The none operator always fails the group.
            final boolean tests_left_only = operator == emJudgmentOperator.is_null || operator == emJudgmentOperator.not_null;
            if ((!tests_left_only && (left_value == null || right_value == null)) || operator == emJudgmentOperator.none ||
                    !evaluateOperator(operator, item_info.type, left_value, right_value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds each positive row number recorded for item_id that the list does not already hold. This
     * keeps the list free of duplicates across several table conditions; the order follows the
     * map's key iteration.
     */
    private static void collectRowNumbers(final List row_sn_list, final FormValues form_values, final String item_id) {
        if (row_sn_list == null || form_values == null || AppUtility.isEmptyString(item_id)) {
            return;
        }
        final Map row_values = (Map) form_values.rowValues.get(item_id);
        if (row_values == null) {
            return;
        }
        for (final Integer row_sn : (Set<Integer>) row_values.keySet()) {
            if (row_sn != null && row_sn.intValue() > 0 && !row_sn_list.contains(row_sn)) {
                row_sn_list.add(row_sn);
            }
        }
    }

    /**
     * These five types are compared as floats and every other type as strings.
     */
    private static boolean isNumericType(final ItemType item_type) {
        switch (item_type) {
            case Number:
            case CountDate:
            case CountTime:
            case CountFormula:
            case CountSection:
                return true;
        }
        return false;
    }

    /**
     * Numeric types need both sides non-empty and passing isNumericAndPoint, otherwise every
     * operator, not_equal included, gives false. Parsed as floats, "10" greater_than "9.5" is
     * true. Other types use String.compareTo, where "10" less_than "9" is true because '1' sorts
     * before '9'. The like and in operators always give false here.
     */
    private static boolean compareValues(final emJudgmentOperator operator, final ItemType item_type,
                                         final String left_value, final String right_value) {
        if (isNumericType(item_type)) {
            if (AppUtility.isEmptyString(left_value) || AppUtility.isEmptyString(right_value) ||
                    !AppUtility.isNumericAndPoint(left_value) || !AppUtility.isNumericAndPoint(right_value)) {
                return false;
            }
            try {
                // Values are compared after rounding to float precision, so "16777217" equals
                // "16777216".
                final float left = Float.valueOf(left_value).floatValue();
                final float right = Float.valueOf(right_value).floatValue();
                return operator == emJudgmentOperator.equal && left == right ||
                        operator == emJudgmentOperator.not_equal && left != right ||
                        operator == emJudgmentOperator.greater_than && left > right ||
                        operator == emJudgmentOperator.greater_than_or_equal && left >= right ||
                        operator == emJudgmentOperator.less_than && left < right ||
                        operator == emJudgmentOperator.less_than_or_equal && left <= right;
            } catch (final NumberFormatException ignored) {
                return false;
            }
        }
        // Null and empty both become "", so on the string path they compare as equal.
        int compare_result = (AppUtility.isEmptyString(left_value) ? "" : left_value)
                .compareTo(AppUtility.isEmptyString(right_value) ? "" : right_value);
        return operator == emJudgmentOperator.equal && compare_result == 0 ||
                operator == emJudgmentOperator.not_equal && compare_result != 0 ||
                operator == emJudgmentOperator.greater_than && compare_result > 0 ||
                operator == emJudgmentOperator.greater_than_or_equal && compare_result >= 0 ||
                operator == emJudgmentOperator.less_than && compare_result < 0 ||
                operator == emJudgmentOperator.less_than_or_equal && compare_result <= 0;
    }

    /**
     * An empty operand gives "". A "def:" operand is a literal. Any other operand is an item id,
     * read from the checked row for table items or from plain values otherwise, with default_value
     * when nothing was entered.
     */
    private static String resolveValue(String value, final FormValues form_values, final Map item_map,
                                       final SectionRow section_row, final String default_value) {
        if (AppUtility.isEmptyString(value)) {
            return "";
        }
        // "def:" marks a literal value instead of an item id
        if (value.startsWith("def:")) {
            // replace removes every "def:", not only the prefix, so "def:a def:b" yields "a b".
            return value.replace("def:", "");
        }
        final ItemInfo item_info = getItemInfo(item_map, value);
        if (item_info.inTable) {
            // A table item is readable only while a row of its own section is being checked; a
            // null row or a different section gives default_value.
            if (section_row == null || AppUtility.isEmptyString(section_row.sectionSn) ||
                    !section_row.sectionSn.equals(item_info.sectionSn) ||
                    form_values == null || !form_values.rowValues.containsKey(value)) {
                return default_value;
            }
            final Map row_values = (Map) form_values.rowValues.get(value);
            if (row_values != null && row_values.containsKey(section_row.rowSn)) {
                return (String) row_values.get(section_row.rowSn);
            }
            return default_value;
        }
        if (form_values != null && form_values.values.containsKey(value)) {
            return (String) form_values.values.get(value);
        }
        return default_value;
    }

    /**
     * is_null and not_null look only at the left value and treat null and "" alike. The six
     * ordering operators go to compareValues, like does a substring test, and in checks list
     * membership.
     */
    private static boolean evaluateOperator(final emJudgmentOperator operator, final ItemType item_type,
                                            final String left_value, final String right_value) {
        switch (operator) {
            case is_null:
                return AppUtility.isEmptyString(left_value);
            case not_null:
                return !AppUtility.isEmptyString(left_value);
            case equal:
            case not_equal:
            case greater_than:
            case greater_than_or_equal:
            case less_than:
            case less_than_or_equal:
                return compareValues(operator, item_type, left_value, right_value);
            case like:
                return likeMatch(left_value, right_value);
            case in:
                return isValueInList(left_value, right_value);
            case none:
                return false;
        }
        return false;
    }

    /**
     * Case-sensitive substring test: "abc" like "b" is true, while an empty value or an empty
     * pattern never matches.
     */
    private static boolean likeMatch(final String left_value, final String right_value) {
        final String left = AppUtility.isEmptyString(left_value) ? "" : left_value;
        final String right = AppUtility.isEmptyString(right_value) ? "" : right_value;
        if (AppUtility.isEmptyString(left) || AppUtility.isEmptyString(right)) {
            return false;
        }
        return left.contains(right);
    }

    /**
     * Wrapping both sides in AppConfig.strDOT makes the value match only a whole entry between
     * separators, not part of one. With a, b and c joined by strDOT, b matches and a fragment of
     * an entry does not. An empty value in an empty list also matches, since both become two
     * adjacent separators.
     */
    private static boolean isValueInList(final String value, final String in_list) {
        final String left = AppUtility.isEmptyString(value) ? "" : value;
        final String right = AppUtility.isEmptyString(in_list) ? "" : in_list;
        final String wanted = AppConfig.strDOT + left + AppConfig.strDOT;
        final String list = AppConfig.strDOT + right + AppConfig.strDOT;
        return list.contains(wanted);
    }
}
