/*
 * Binds a list of SignGroup items to rows that each show a title, a checkbox and, when expanded, a
 * nested list of the group's ApprovalNode entries. The adapter never changes a SignGroup itself.
 * Checkbox toggles and nested pick or clear events go to the GroupListener together with their
 * group, so any state change and rebind must come from the listener's side. A header tap only
 * flips the checkbox and reaches the listener through the same checkbox callback. Elements of the
 * raw List are cast to SignGroup on bind, so every element must be one.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.agree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;

import java.util.List;

public class AssigneeGroupAdapter extends RecyclerView.Adapter {

    /**
     * May be null; every callback checks it, and events are dropped when it is absent.
     */
    private final GroupListener listener;
    /**
     * Held by reference, not copied; a null list shows zero rows.
     */
    private final List items;

    public AssigneeGroupAdapter(List list, GroupListener groupListener) {
        this.items = list;
        this.listener = groupListener;
    }

    /**
     * Holders are reused across positions, so every view state is reset here from the group rather
     * than left from an earlier bind.
     */
    public void bindNode(final GroupViewHolder viewHolder, int i) {
        final SignGroup groupItem = (SignGroup) this.items.get(i);
        viewHolder.titleView.setText(groupItem.getTitle());

        boolean single = this.items.size() == 1;
        // Example: with two groups, a locked one gets title alpha 0.5; with a list of one group
        // the title stays at 1.0 even when locked.
        viewHolder.titleView.setAlpha(single || !groupItem.isLocked() ? 1.0f : 0.5f);

        // Removing the listener first keeps setChecked from firing the callback that a recycled
        // holder still carries for its previous group.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(groupItem.isChecked());
        // Locked groups cannot be toggled here; the header tap below checks locked as well.
        viewHolder.checkBox.setEnabled(!groupItem.isLocked());
        viewHolder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (AssigneeGroupAdapter.this.listener != null) {
                AssigneeGroupAdapter.this.listener.onGroupChecked(groupItem, isChecked);
            }
        });

        // The nested list appears only for a checked group with at least one node whose
        // isAssignable is true; a checked group of three nodes, none assignable, keeps it hidden.
        boolean showDetail = groupItem.isChecked() && groupItem.hasAssignees() && !groupItem.allAssigneesPending();
        viewHolder.detailLayout.setVisibility(showDetail ? View.VISIBLE : View.GONE);

        if (showDetail) {
            // A new nested adapter is built on each bind, and its pick and clear events are tagged
            // with this row's group.
            AssigneeAdapter adapter = new AssigneeAdapter(groupItem, groupItem.getAssignees(),
                    new AssigneeAdapter.AssigneeCallback() {
                        @Override
                        public void onAssigneePick(ApprovalNode node) {
                            if (AssigneeGroupAdapter.this.listener != null) {
                                AssigneeGroupAdapter.this.listener.onAssigneeSelected(groupItem, node);
                            }
                        }

                        @Override
                        public void onAssigneeClear(ApprovalNode node) {
                            if (AssigneeGroupAdapter.this.listener != null) {
                                AssigneeGroupAdapter.this.listener.onAssigneeDeselected(groupItem, node);
                            }
                        }
                    });
            viewHolder.assigneeList.setAdapter(adapter);
        } else {
            // Clearing the adapter keeps a recycled holder from showing another group's nodes.
            viewHolder.assigneeList.setAdapter(null);
        }

        // The tap changes the checkbox rather than the model, so the change flows through the
        // checkbox listener set above.
        viewHolder.header.setOnClickListener(view -> {
            if (!groupItem.isLocked()) {
                boolean newChecked = !groupItem.isChecked();
                if (newChecked != groupItem.isChecked()) {
                    viewHolder.checkBox.setChecked(newChecked);
                }
            }
        });
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_signing_agree_node_group, viewGroup, false);
        return new GroupViewHolder(view);
    }

    @Override
    public int getItemCount() {
        List list = this.items;
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindNode((GroupViewHolder) viewHolder, i);
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        View header;
        RecyclerView assigneeList;
        CheckBox checkBox;
        ViewGroup detailLayout;
        TextView titleView;

        GroupViewHolder(View view) {
            super(view);
            this.header = view.findViewById(R.id.signing_agree_group_header);
            this.titleView = (TextView) view.findViewById(R.id.signing_agree_group_tvTitle);
            this.checkBox = (CheckBox) view.findViewById(R.id.signing_agree_group_cb);
            this.detailLayout = (ViewGroup) view.findViewById(R.id.signing_agree_group_llDetail);
            this.assigneeList = (RecyclerView) view.findViewById(R.id.signing_agree_group_rvAssignees);
            // Set once per holder; nested scrolling is off so the outer list does the scrolling.
            this.assigneeList.setLayoutManager(new LinearLayoutManager(view.getContext()));
            this.assigneeList.setNestedScrollingEnabled(false);
        }
    }

    public interface GroupListener {
        void onAssigneeDeselected(SignGroup group, ApprovalNode node);

        void onGroupChecked(SignGroup group, boolean checked);

        void onAssigneeSelected(SignGroup group, ApprovalNode node);
    }
}
