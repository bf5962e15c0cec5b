/*
 * Enforces and displays a minimum row count for the table sections of a dynamic form. The minimum
 * is read from the section's table_min_rows attribute. getSectionTitleWithHint marks such sections
 * with a red asterisk and a hint. getTableValidationMessage compares each table section's minimum
 * with the rows held for it in map_Table, keyed by section_sn, and returns an error for the first
 * section that falls short or "" when all pass.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.HashMap;

public abstract class TableRowValidator {

    public static boolean hasMinRows(final ItemDynamicSections item_dynamic_sections) {
        return getMinRows(item_dynamic_sections) > 0;
    }

    /**
     * Missing, blank, non-integer or negative settings give 0, meaning no minimum. Whitespace is
     * trimmed, so " 3 " gives 3, while "-2" and "2.5" give 0.
     */
    public static int getMinRows(final ItemDynamicSections item_dynamic_sections) {
        final String min_rows = getSectionAttr(item_dynamic_sections, DynamicDataObject.DynamicObjectAttr.table_min_rows.getCode());
        if (AppUtility.isEmptyString(min_rows)) {
            return 0;
        }
        try {
            return Math.max(Integer.parseInt(min_rows.trim()), 0);
        } catch (final Exception e) {
            return 0;
        }
    }

    /**
     * Sections without a minimum keep their plain title, or "" for a null section, and context is
     * only used when there is a minimum. Otherwise the title gets a leading "*" and the localized
     * hint filled with the minimum, and only that asterisk is colored red.
     */
    public static CharSequence getSectionTitleWithHint(final Context context, final ItemDynamicSections item_dynamic_sections) {
        final String section_title = item_dynamic_sections == null ? "" : item_dynamic_sections.getSection_title();
        final int min_rows = getMinRows(item_dynamic_sections);
        if (min_rows <= 0) {
            return section_title;
        }
        final String hint = "*" + section_title + " " + context.getString(R.string.dynamicpage_table_min_rows_hint, min_rows);
        final SpannableString spannable_string = new SpannableString(hint);
        spannable_string.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable_string;
    }

    /**
     * Checks sections in group and section order and stops at the first one below its minimum, so
     * only one error is reported at a time. "" means the form passes, including when the form or
     * its groups are null.
     */
    public static String getTableValidationMessage(final Context context, final ItemDynamicForm item_dynamic_form, final HashMap map_Table) {
        if (item_dynamic_form == null || item_dynamic_form.getGroups() == null) {
            return "";
        }
        for (final ItemDynamicGroup item_dynamic_group : item_dynamic_form.getGroups()) {
            if (item_dynamic_group == null || item_dynamic_group.getSections() == null) {
                continue;
            }
            for (final ItemDynamicSections item_dynamic_sections : item_dynamic_group.getSections()) {
                if (!isTableSection(item_dynamic_sections) || !hasMinRows(item_dynamic_sections)) {
                    continue;
                }
                final int min_rows = getMinRows(item_dynamic_sections);
                // A section missing from map_Table counts as zero rows, so a minimum of 2 with no
                // stored table fails.
                final int current_rows = getRowCount(map_Table, item_dynamic_sections.getSection_sn());
                if (current_rows < min_rows) {
                    return buildErrorMessage(context, item_dynamic_sections);
                }
            }
        }
        return "";
    }

    private static boolean isTableSection(final ItemDynamicSections item_dynamic_sections) {
        return item_dynamic_sections != null &&
                (item_dynamic_sections.getSection_type() == ItemDynamicSections.SectionType.table ||
                        item_dynamic_sections.getSection_type() == ItemDynamicSections.SectionType.RelevanceTable);
    }

    /**
     * Counts the entries of the table's tb_row list; a missing key, a null table or a null row
     * list all count as 0. Values in map_Table must be ItemDynamicTable for the cast to succeed.
     */
    private static int getRowCount(final HashMap map_Table, final String section_sn) {
        if (map_Table == null || AppUtility.isEmptyString(section_sn) ||
                !map_Table.containsKey(section_sn)) {
            return 0;
        }
        final ItemDynamicTable item_dynamic_table = (ItemDynamicTable) map_Table.get(section_sn);
        if (item_dynamic_table == null || item_dynamic_table.getTb_row() == null) {
            return 0;
        }
        return item_dynamic_table.getTb_row().size();
    }

    /**
     * Uses the section's table_valid_msg attribute when it is set and a localized default
     * otherwise. A non-empty title T gives "T: " followed by the message.
     */
    private static String buildErrorMessage(final Context context, final ItemDynamicSections item_dynamic_sections) {
        String message = getSectionAttr(item_dynamic_sections, DynamicDataObject.DynamicObjectAttr.table_valid_msg.getCode());
        if (AppUtility.isEmptyString(message)) {
            message = context.getString(R.string.dynamicpage_table_rows_not_enough);
        }
        final String section_title = item_dynamic_sections == null ? "" : item_dynamic_sections.getSection_title();
        if (AppUtility.isEmptyString(section_title)) {
            return message;
        }
        return section_title + ": " + message;
    }

    /**
     * Returns "" when the section, its attribute map or the key is missing.
     */
    private static String getSectionAttr(final ItemDynamicSections item_dynamic_sections, final String attr_name) {
        if (item_dynamic_sections == null || item_dynamic_sections.getSection_attrsMap() == null ||
                !item_dynamic_sections.getSection_attrsMap().containsKey(attr_name)) {
            return "";
        }
        return item_dynamic_sections.getSection_attrsMap().get(attr_name);
    }
}
