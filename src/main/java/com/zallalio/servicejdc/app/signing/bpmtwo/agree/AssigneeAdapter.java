/*
 * Lists approval nodes as rows with a title and a tap-to-pick assignee field, and reports picks
 * and clears through AssigneeCallback. Rows for non-assignable nodes show only the title.
 * Assignable rows show the chosen name or a pick hint, and their field is enabled unless the host
 * SignGroup is neither checked nor locked. The hint line above the field appears only on an
 * assignable row at position 0.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.agree;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.widget.edittext.ClearableEditTextHelper;

import java.util.List;

public class AssigneeAdapter extends RecyclerView.Adapter
{
    public interface AssigneeCallback
    {
        void onAssigneePick(ApprovalNode node); // 點選編輯欄
        void onAssigneeClear(ApprovalNode node); // 用戶點了clearable助手的X
    }

    /**
     * The caller's list is used directly: positions index into it, and getItemCount treats null as
     * empty.
     */
    private final List nodes;
    private final AssigneeCallback callback;
    private final SignGroup host;

    public AssigneeAdapter(SignGroup host,
                           List nodes,
                           AssigneeCallback callback) {
        this.host = host;
        this.nodes = nodes;
        this.callback = callback;
        // Turning on stable ids makes RecyclerView rely on getItemId below for each row's
        // identity.
        setHasStableIds(true); // 提供穩定 id
    }

    @Override
    public AssigneeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_signing_agree_node_assignee, parent, false);
        return new AssigneeViewHolder(view);
    }

    public void bindAssignee(AssigneeViewHolder holder, int position)
    {
        ApprovalNode node = (ApprovalNode) nodes.get(position);

        // ----- 標題
        holder.titleView.setText(node.getNodeTitle());

        // ----- 可/不可指派（隱藏灰字）
        boolean assignable = node.isAssignable();

        // Non-assignable rows return early with the field hidden, disabled and without a click
        // listener, so a recycled view cannot start a pick.
        if (!assignable)
        {
            if (holder.hintView != null) {
                holder.hintView.setVisibility(View.GONE);
            }

            holder.userEdit.setVisibility(View.GONE);
            holder.userEdit.setOnClickListener(null);
            holder.userEdit.setEnabled(false);

            return;
        }
        else
        {
            if (holder.hintView != null) {
                holder.hintView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
        }

        String userName = node.getUserName();

        // ClearableEditTextHelper 清除時執行
        holder.clearAction = () -> {
            if (callback != null) {
                callback.onAssigneeClear(node);
            }
        };

        // 點選編輯欄 → 通知 callback
        holder.userEdit.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAssigneePick(node);
            }
        });

        // An empty name clears the text so the pick hint shows; a set name shows that name and
        // blanks the hint.
        if(TextUtils.isEmpty(userName))
        {
            holder.userEdit.setText(null);
            holder.userEdit.setHint(R.string.signing_pick_user_hint);
        }
        else
        {
            holder.userEdit.setText(userName); // 顯示選定的用戶
            holder.userEdit.setHint(""); // 不顯示提示
        }

        // The field is disabled only when the host is neither checked nor locked; being either
        // checked or locked is enough to enable it.
        boolean select_blocked = !host.isChecked() && !host.isLocked();

        holder.userEdit.setEnabled(!select_blocked);
        holder.userEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public long getItemId(int position) {
        ApprovalNode node = (ApprovalNode) nodes.get(position);
        // Combines the node id with the position; for example, node "12" at position 0 hashes
        // "12_0", so the same node at another position gets another id.
        return (node.getNodeId() + "_" + position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAssignee((AssigneeViewHolder) holder, position);
    }

    static class AssigneeViewHolder extends RecyclerView.ViewHolder {
        TextView hintView;
        TextView titleView;
        EditText userEdit;

        /**
         * Starts as a no-op, so a clear before the first assignable bind does nothing.
         */
        Runnable clearAction = () -> {};

        AssigneeViewHolder(View itemView) {
            super(itemView);
            hintView = itemView.findViewById(R.id.signing_agree_item_tvAssignHint);
            titleView = itemView.findViewById(R.id.signing_agree_item_tvNodeTitle);
            userEdit = itemView.findViewById(R.id.signing_agree_item_edtPickUser);

            // 清除時執行 clearAction
            new ClearableEditTextHelper(userEdit, text -> clearAction.run());
        }
    }
}
