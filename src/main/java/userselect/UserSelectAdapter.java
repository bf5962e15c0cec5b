/*
 * Drives a RecyclerView list of users that can be filtered and selected, in single-select or
 * multi-select mode. The adapter keeps the full user list, a shown subset that filter and
 * showSelectedOnly rebuild from it, and a selection of user sns that does not depend on what is
 * shown. Selection changes and view switches rebind every row and usually run the onChange
 * callback, so the owner can read getSelectedSns and the counts.
 */
package userselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;

import java.util.ArrayList;
import java.util.List;

public class UserSelectAdapter extends RecyclerView.Adapter<UserSelectAdapter.UserViewHolder> {
    private Context context;
    private List<InfoGetZallaVoDetail.User> users;
    /**
     * Rows now shown; adapter positions index into this list.
     */
    private List<InfoGetZallaVoDetail.User> displayedUsers;
    /**
     * Selected users by sn, kept apart from the shown rows so a hidden user keeps its selection.
     */
    private ArrayList<String> selectedSns;
    private boolean multiSelect;
    private Runnable onChange;

    public UserSelectAdapter(Context context, List<InfoGetZallaVoDetail.User> users, boolean multiSelect, ArrayList<String> initSelectedSns, Runnable onChange) {
        this.context = context;
        this.users = users;
        // Copied so that clearing the shown rows never clears users.
        this.displayedUsers = new ArrayList<>(users);
        this.multiSelect = multiSelect;
        // Copied so that selection changes here do not alter the caller's list.
        this.selectedSns = new ArrayList<>(initSelectedSns);
        this.onChange = onChange;
    }

    public void filter(String keyword) {
        // The match ignores case and checks name or department; an empty keyword restores all
        // users. The "selected only" view is not kept after filtering. The selection is unchanged,
        // so a single-select list does not report it: its change ends the pick.
        String k = keyword.toLowerCase();
        displayedUsers.clear();
        if (k.isEmpty()) {
            displayedUsers.addAll(users);
        } else {
            for (InfoGetZallaVoDetail.User user : users) {
                if (user.getUserName().toLowerCase().contains(k) || user.getDeptName().toLowerCase().contains(k)) {
                    displayedUsers.add(user);
                }
            }
        }
        notifyDataSetChanged();
        if (onChange != null && multiSelect) {
            onChange.run();
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller sees later changes.
     */
    public ArrayList getSelectedSns() {
        return selectedSns;
    }

    /**
     * Rebuilds from users rather than from the current rows, so any active filter is dropped.
     */
    public void showSelectedOnly(boolean isShow) {
        displayedUsers.clear();

        if (!isShow) {
            displayedUsers.addAll(users);
        } else {
            for (InfoGetZallaVoDetail.User user : users) {
                // Keeps the order of users: with A, B and C where B and C are selected, the rows
                // are B then C.
                if (selectedSns.contains(user.getUserSn())) {
                    displayedUsers.add(user);
                }
            }
        }

        notifyDataSetChanged();

        // Unlike filter, this runs onChange in both modes.
        if (onChange != null) {
            onChange.run();
        }
    }

    public void toggleSelectAll() {
        // Only the sizes are compared. With 3 rows shown and 3 sns selected, everything is
        // cleared. With 1 selected, the selection becomes exactly the 3 shown sns, which drops any
        // selected user the filter hides.
        if (selectedSns.size() == displayedUsers.size()) {
            selectedSns.clear();
        } else {
            selectedSns.clear();
            for (InfoGetZallaVoDetail.User user : displayedUsers) {
                selectedSns.add(user.getUserSn());
            }
        }
        notifyDataSetChanged();
        if (onChange != null) onChange.run();
    }

    public int getSelectedCount() {
        return selectedSns.size();
    }

    public int getDisplayedCount() {
        return displayedUsers.size();
    }

    public void bindItem(UserViewHolder holder, int i) {
        // Position i indexes displayedUsers, which matches getItemCount.
        final InfoGetZallaVoDetail.User user = displayedUsers.get(i);
        holder.nameView.setText(user.getUserName());
        holder.deptView.setText(user.getDeptName());

        // Captured at bind time for the click handler. It stays current because every selection
        // change rebinds all rows.
        boolean isSelected = selectedSns.contains(user.getUserSn());

        // Single-select marks the chosen row with a background colour and hides the check icon.
        if (!multiSelect) {
            holder.rootView.setBackgroundColor(
                    isSelected ? context.getColor(R.color.cyanECFFFE) : context.getColor(android.R.color.transparent)
            );
            holder.checkView.setVisibility(View.GONE);
        } else {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkView.setImageResource(isSelected ? R.drawable.icon_checked : R.drawable.icon_uncheck);
        }

        holder.itemView.setOnClickListener(v -> {
            if (multiSelect) {
                // isSelected means the sn is already in the list, so remove works by value, and
                // add runs only when the sn is absent.
                if (isSelected) selectedSns.remove(user.getUserSn());
                else selectedSns.add(user.getUserSn());
            } else {
                // Replaces the whole selection, so at most one sn remains.
                selectedSns.clear();
                selectedSns.add(user.getUserSn());
            }
            // Rebinds every row, because in single-select a tap also clears another row's
            // highlight.
            notifyDataSetChanged();
            if (onChange != null) {
                onChange.run();
            }
        });
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new UserViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_user_select, viewGroup, false)
        );
    }

    @Override
    public int getItemCount() {
        return displayedUsers.size();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int i) {
        bindItem(holder, i);
    }

    /**
     * Keeps the row's four subviews so binding does not look them up again.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView checkView;
        TextView nameView, deptView;

        UserViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_user_select_llRoot);
            checkView = itemView.findViewById(R.id.item_user_select_ivCheck);
            nameView = itemView.findViewById(R.id.item_user_select_tvName);
            deptView = itemView.findViewById(R.id.item_user_select_tvDept);
        }
    }
}
