/*
 * Supplies the rows of the delegate settings list from a list of ItemDelegateSet objects, one row
 * per setting, through the usual BaseAdapter calls. getView reuses row views through a ViewHolder
 * and fills in the agent, the date range and the joined form names.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.delegate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemDelegateForm;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemDelegateSet;

import java.util.List;

/**
 * Rows of the delegate settings list: the agent (name and id), the date range and the forms the
 * setting covers ("all forms" when it names none). Reads the activity's list, so a
 * notifyDataSetChanged after the list is refilled shows the new settings.
 */
public class DelegateSetAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept as the caller's reference, not copied; getCount and getItem read it on every call.
     */
    private final List items;

    public DelegateSetAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id is not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when the ListView has none to reuse. A reused view carries its
        // holder in its tag, which saves the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_delegate_setting, parent, false);
            holder = new ViewHolder();
            holder.tvUser = (TextView) convertView.findViewById(R.id.item_delegate_setting_tvUser);
            holder.tvDate = (TextView) convertView.findViewById(R.id.item_delegate_setting_tvDate);
            holder.tvForms = (TextView) convertView.findViewById(R.id.item_delegate_setting_tvForms);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ItemDelegateSet item = (ItemDelegateSet) getItem(position);
        // A user named A with id u1 shows as "A (u1)".
        holder.tvUser.setText(item.getUser_name() + " (" + item.getUser_id() + ")");
        holder.tvDate.setText(item.getStart_date() + " ~ " + item.getEnd_date());

        StringBuilder forms = new StringBuilder();
        // Names are joined with commas and no spaces, so forms X and Y give "X,Y". A null or empty
        // form list shows the all-forms text instead.
        if (item.getForms() != null && !item.getForms().isEmpty()) {
            for (int i = 0; i < item.getForms().size(); i++) {
                if (i > 0) {
                    forms.append(",");
                }
                forms.append(item.getForms().get(i).getForm_name());
            }
        } else {
            forms.append(context.getString(R.string.delegate_forms_all));
        }
        holder.tvForms.setText(forms.toString());
        return convertView;
    }

    private static class ViewHolder {
        TextView tvUser;
        TextView tvDate;
        TextView tvForms;
    }
}
