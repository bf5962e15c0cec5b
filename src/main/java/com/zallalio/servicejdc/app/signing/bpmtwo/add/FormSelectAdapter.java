/*
 * Shows a checkable list of forms in a RecyclerView and labels each form with the names of
 * delegates whose records cover it. submitList stores the full list, and setFilter narrows it by
 * keywords and a hide-delegated switch. updateDelegateStatus recomputes each form's delegate names
 * from delegate records read through reflection. All three end in applyFilter, which rebuilds the
 * visible subset and refreshes the view. Check state lives on each FormItem, so it survives
 * filtering. The serial-to-name lookups given to setUsers only take effect on the next
 * updateDelegateStatus call, so that call must follow setUsers.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.add;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemAddDelegateUser;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemExistDelegate;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FormSelectAdapter extends RecyclerView.Adapter {

    public interface OnFormCheckedListener {
        void onFormChecked(FormItem item, boolean checked);
    }

    /**
     * One selectable row. formId is matched against delegate form lists, and checked, hasDelegate
     * and delegateNames are mutable state that the adapter writes and keeps across refiltering.
     */
    public static class FormItem {
        public final String formId;
        public final String formName;

        public boolean checked = false;
        public boolean hasDelegate = false;
        public String delegateNames = "";

        public FormItem(String formId, String formName) {
            this.formId = formId;
            this.formName = formName;
        }
    }

    private final Context context;
    private final OnFormCheckedListener listener;

    /**
     * Every submitted item in submission order; visibleItems is the filtered subset, in the same
     * order, and adapter positions index into it.
     */
    private final List allItems = new ArrayList<>();
    private final List visibleItems = new ArrayList<>();
    /**
     * Maps a user serial string to a display name, used when a delegate record carries a serial
     * but no name.
     */
    private final Map userNames = new HashMap<>();

    /**
     * Kept trimmed and never null; empty means no keyword filtering.
     */
    private String filterText = "";
    private boolean hideDelegated = false;

    public FormSelectAdapter(Context context, OnFormCheckedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // =========================
    // Public API
    // =========================

    public void setUsers(List users) {
        // The map is replaced as a whole, so serials missing from the new list no longer resolve,
        // and entries with an empty serial or name are dropped.
        userNames.clear();

        if (users != null) {
            for (ItemAddDelegateUser user : (List<ItemAddDelegateUser>) users) {
                if (user == null) {
                    continue;
                }

                // Serials are keyed as text so they can match the serial strings that readString
                // returns from delegate records.
                String sn = String.valueOf(user.getUser_sn());
                String name = user.getUser_name();

                if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(name)) {
                    userNames.put(sn, name);
                }
            }
        }

        // Redraws rows, but delegateNames that were already computed keep the old lookups until
        // updateDelegateStatus runs again.
        notifyDataSetChanged();
    }

    public void submitList(List list) {
        // A null list leaves the adapter empty. The adapter holds the caller's FormItem objects,
        // so check and delegate flags written later show up on them.
        allItems.clear();

        if (list != null) {
            allItems.addAll(list);
        }

        applyFilter();
    }

    public void setFilter(String text, boolean shouldHideDelegated) {
        // A null filter becomes empty text, and surrounding spaces are removed.
        filterText = text == null ? "" : text.trim();
        hideDelegated = shouldHideDelegated;

        applyFilter();
    }

    public void updateDelegateStatus(List delegateList,
                                     String filterStartDate,
                                     String filterEndDate) {
        // Every stored item is updated, including ones hidden by the current filter, so changing
        // the filter later still shows correct markers.
        for (FormItem item : (List<FormItem>) allItems) {
            if (item == null) {
                continue;
            }

            List names = collectDelegateNames(
                    delegateList,
                    item.formId,
                    filterStartDate,
                    filterEndDate
            );

            // A form counts as delegated when at least one record in the date window covers it;
            // for example, names ["A","B"] become the text "A、B".
            item.hasDelegate = names != null && !names.isEmpty();

            if (item.hasDelegate) {
                item.delegateNames = TextUtils.join("、", names);
            } else {
                item.delegateNames = "";
            }
        }

        // Refiltering is needed because both hideDelegated and the keyword search depend on the
        // new delegate state.
        applyFilter();
    }

    // =========================
    // Filter
    // =========================

    private void applyFilter() {
        visibleItems.clear();

        String text = filterText == null ? "" : filterText.trim();
        // Keywords are separated by whitespace, and every one must appear, case-insensitively,
        // somewhere in the form name or delegate names. Example: filter "trip 2" gives
        // ["trip","2"]; a form named "Trip Form 2" yields searchable "trip form 2 " and passes,
        // while "Trip Form" fails on "2".
        String[] keywords = splitWords(text);

        for (FormItem item : (List<FormItem>) allItems) {
            if (item == null) {
                continue;
            }

            // Hiding delegated forms is checked before any keyword test.
            if (hideDelegated && item.hasDelegate) {
                continue;
            }

            if (keywords.length > 0) {
                // The space keeps the end of the form name from running into the first delegate
                // name, so a keyword, which never contains whitespace, cannot match across that
                // seam.
                String searchable = nonNull(item.formName) + " " +
                        nonNull(item.delegateNames);

                // Both the text and each keyword are lower-cased with the same default locale, so
                // the comparison is consistent.
                searchable = searchable.toLowerCase(Locale.getDefault());

                boolean matched = true;

                for (String keyword : keywords) {
                    if (TextUtils.isEmpty(keyword)) {
                        continue;
                    }

                    String key = keyword.toLowerCase(Locale.getDefault());

                    if (!searchable.contains(key)) {
                        matched = false;
                        break;
                    }
                }

                if (!matched) {
                    continue;
                }
            }

            visibleItems.add(item);
        }

        // A full refresh is used because filtering can change which rows are visible and where
        // they sit.
        notifyDataSetChanged();
    }

    private String[] splitWords(String text) {
        if (TextUtils.isEmpty(text)) {
            return new String[0];
        }

        // The text is trimmed first, so split never yields a leading empty token; null or empty
        // text gives no keywords.
        return text.trim().split("\\s+");
    }

    // =========================
    // RecyclerView
    // =========================

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public FormViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_delegate_add_form_rv, parent, false);

        return new FormViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFormView((FormViewHolder) holder, position);
    }

    public void bindFormView(FormViewHolder holder, int position) {
        // position indexes visibleItems, not allItems.
        FormItem item = (FormItem) visibleItems.get(position);

        holder.checkBox.setText(item.formName);
        // The old listener is detached first because this holder may be recycled from another
        // item; otherwise setChecked would fire it and overwrite that other item's state.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.checked);

        // The lambda captures the item itself rather than the position, so refiltering that shifts
        // positions cannot send the toggle to the wrong form.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.checked = isChecked;

            if (listener != null) {
                listener.onFormChecked(item, isChecked);
            }
        });

        // Rows without delegates hide the second text view instead of leaving an empty line.
        if (!TextUtils.isEmpty(item.delegateNames)) {
            holder.delegateText.setVisibility(View.VISIBLE);
            holder.delegateText.setText(item.delegateNames);
        } else {
            holder.delegateText.setVisibility(View.GONE);
            holder.delegateText.setText("");
        }

        // A tap anywhere on the row toggles the checkbox through performClick, which then runs the
        // change listener above.
        holder.itemView.setOnClickListener(v -> holder.checkBox.performClick());
    }

    static class FormViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView delegateText;

        FormViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.cb_form);
            delegateText = itemView.findViewById(R.id.tv_form_name);
        }
    }

    // =========================
    // Delegate match
    // =========================

    private List collectDelegateNames(List delegateList,
                                      String formId,
                                      String filterStartDate,
                                      String filterEndDate) {
        // Walks every delegate record for one form and returns distinct display names in
        // first-seen order. A record counts when its dates pass isInRange and it is flagged for
        // all forms, lists no forms or lists this formId. A null or empty delegateList gives an
        // empty list.
        List result = new ArrayList<>();

        if (delegateList == null || delegateList.isEmpty()) {
            return result;
        }

        for (ItemExistDelegate item : (List<ItemExistDelegate>) delegateList) {
            if (item == null) {
                continue;
            }

            // Each value is tried under several accessor and field names, because readString takes
            // them in order and keeps the first non-empty result.
            String startDate = readString(
                    item,
                    "getStart_date",
                    "getStartDate",
                    "start_date",
                    "startDate"
            );

            String endDate = readString(
                    item,
                    "getEnd_date",
                    "getEndDate",
                    "end_date",
                    "endDate"
            );

            if (!isInRange(filterStartDate, filterEndDate, startDate, endDate)) {
                continue;
            }

            String isAllForm = readString(
                    item,
                    "getIs_all_form",
                    "getIsAllForm",
                    "is_all_form",
                    "isAllForm"
            );

            // Only "Y", in any letter case, marks an all-form record; a missing flag reads as
            // empty text and counts as not all-form.
            boolean allForm = "Y".equalsIgnoreCase(isAllForm);

            List forms = readStringList(
                    item,
                    "getForms",
                    "forms",
                    "getForm_id",
                    "getFormId",
                    "form_id",
                    "formId"
            );

            if (!allForm) {
                // An empty form list does not exclude the record, so it acts like an all-form one.
                // Example: forms read as "F1, F2" become ["F1","F2"]; formId "F2" is kept and "F3"
                // is skipped.
                if (forms != null && !forms.isEmpty() && !forms.contains(formId)) {
                    continue;
                }
            }

            String delegateName = readString(
                    item,
                    "getDelegate_user_name",
                    "getDelegateUserName",
                    "getUser_name",
                    "getUserName",
                    "delegate_user_name",
                    "delegateUserName",
                    "user_name",
                    "userName"
            );

            // Fallback order: the record's own name, then the setUsers lookup of the record's
            // serial, then the raw serial itself.
            if (TextUtils.isEmpty(delegateName)) {
                String delegateSn = readString(
                        item,
                        "getDelegate_user_sn",
                        "getDelegateUserSn",
                        "getUser_sn",
                        "getUserSn",
                        "delegate_user_sn",
                        "delegateUserSn",
                        "user_sn",
                        "userSn"
                );

                if (!TextUtils.isEmpty(delegateSn)) {
                    String nameFromList = (String) userNames.get(delegateSn);

                    if (!TextUtils.isEmpty(nameFromList)) {
                        delegateName = nameFromList;
                    } else {
                        delegateName = delegateSn;
                    }
                }
            }

            // Duplicates are dropped and first-seen order is kept, so the joined text stays stable
            // across calls.
            if (!TextUtils.isEmpty(delegateName) && !result.contains(delegateName)) {
                result.add(delegateName);
            }
        }

        return result;
    }

    private boolean isInRange(String filterStartDate,
                              String filterEndDate,
                              String itemStartDate,
                              String itemEndDate) {
        // A blank bound on either range is replaced by a fixed earliest or latest date string, so
        // a missing date does not restrict the match. The record passes when compareDate gives
        // zero or less both for the filter start against the record end and for the record start
        // against the filter end.
        filterStartDate = orMinDate(filterStartDate);
        filterEndDate = orMaxDate(filterEndDate);

        itemStartDate = orMinDate(itemStartDate);
        itemEndDate = orMaxDate(itemEndDate);

        return DateTimeUtility.compareDate(filterStartDate, itemEndDate) <= 0 &&
                DateTimeUtility.compareDate(itemStartDate, filterEndDate) <= 0;
    }

    private String orMinDate(String value) {
        return TextUtils.isEmpty(value) ? "1900-01-01" : value;
    }

    private String orMaxDate(String value) {
        return TextUtils.isEmpty(value) ? "2099-12-31" : value;
    }

    private String nonNull(String text) {
        return text == null ? "" : text;
    }

    // =========================
    // Reflection helpers
    // =========================

    private String readString(Object obj, String... names) {
        // Tries each name in turn, first as a public no-argument method, then as a field declared
        // on the object's own class and made accessible; getDeclaredField does not see inherited
        // fields. The first value whose text is neither empty nor "null" is returned. Lookups that
        // throw are ignored, so unknown names fall through, and finding nothing gives an empty
        // string.
        if (obj == null || names == null) {
            return "";
        }

        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            try {
                Method method = obj.getClass().getMethod(name);
                Object value = method.invoke(obj);

                if (value != null) {
                    String result = String.valueOf(value);

                    if (!TextUtils.isEmpty(result) && !"null".equalsIgnoreCase(result)) {
                        return result;
                    }
                }
            } catch (Exception ignored) {
            }

            try {
                Field field = obj.getClass().getDeclaredField(name);
                field.setAccessible(true);

                Object value = field.get(obj);

                if (value != null) {
                    String result = String.valueOf(value);

                    if (!TextUtils.isEmpty(result) && !"null".equalsIgnoreCase(result)) {
                        return result;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return "";
    }

    private List readStringList(Object obj, String... names) {
        // Uses the same name order as readString, but the value may be a List, a String array or a
        // comma-separated String. Entries are trimmed, blanks are dropped and duplicates are
        // removed, and the first name that yields at least one entry wins. Example: a field
        // holding " F1, F2 ,F1" gives ["F1","F2"].
        List result = new ArrayList<>();

        if (obj == null || names == null) {
            return result;
        }

        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            try {
                Method method = obj.getClass().getMethod(name);
                Object value = method.invoke(obj);

                if (value instanceof List) {
                    List list = (List) value;

                    for (Object item : list) {
                        if (item == null) {
                            continue;
                        }

                        // List elements go through String.valueOf, so non-string elements such as
                        // numbers are compared with the form id by their text.
                        String text = String.valueOf(item).trim();

                        if (!TextUtils.isEmpty(text) &&
                                !"null".equalsIgnoreCase(text) &&
                                !result.contains(text)) {
                            result.add(text);
                        }
                    }

                    if (!result.isEmpty()) {
                        return result;
                    }
                }

                if (value instanceof String[]) {
                    String[] arr = (String[]) value;

                    for (String item : arr) {
                        if (item == null) {
                            continue;
                        }

                        item = item.trim();

                        if (!TextUtils.isEmpty(item) && !result.contains(item)) {
                            result.add(item);
                        }
                    }

                    if (!result.isEmpty()) {
                        return result;
                    }
                }

                if (value instanceof String) {
                    String text = ((String) value).trim();

                    if (!TextUtils.isEmpty(text)) {
                        // Splitting on commas lets one string value hold several form ids.
                        String[] arr = text.split(",");

                        for (String item : arr) {
                            if (item == null) {
                                continue;
                            }

                            item = item.trim();

                            if (!TextUtils.isEmpty(item) && !result.contains(item)) {
                                result.add(item);
                            }
                        }

                        if (!result.isEmpty()) {
                            return result;
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            // The field lookup repeats the method branch above for names that are not public
            // methods.
            try {
                Field field = obj.getClass().getDeclaredField(name);
                field.setAccessible(true);

                Object value = field.get(obj);

                if (value instanceof List) {
                    List list = (List) value;

                    for (Object item : list) {
                        if (item == null) {
                            continue;
                        }

                        String text = String.valueOf(item).trim();

                        if (!TextUtils.isEmpty(text) &&
                                !"null".equalsIgnoreCase(text) &&
                                !result.contains(text)) {
                            result.add(text);
                        }
                    }

                    if (!result.isEmpty()) {
                        return result;
                    }
                }

                if (value instanceof String[]) {
                    String[] arr = (String[]) value;

                    for (String item : arr) {
                        if (item == null) {
                            continue;
                        }

                        item = item.trim();

                        if (!TextUtils.isEmpty(item) && !result.contains(item)) {
                            result.add(item);
                        }
                    }

                    if (!result.isEmpty()) {
                        return result;
                    }
                }

                if (value instanceof String) {
                    String text = ((String) value).trim();

                    if (!TextUtils.isEmpty(text)) {
                        String[] arr = text.split(",");

                        for (String item : arr) {
                            if (item == null) {
                                continue;
                            }

                            item = item.trim();

                            if (!TextUtils.isEmpty(item) && !result.contains(item)) {
                                result.add(item);
                            }
                        }

                        if (!result.isEmpty()) {
                            return result;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // This point is reached only when no name produced an entry, so the list returned here is
        // empty.
        Set set = new HashSet<>(result);
        return new ArrayList<>(set);
    }
}
