/*
 * Shows a user picker for the shift schedule screen. It reads the users and any earlier selection
 * from the activity's ShiftScheViewModel and writes the choice back to it. In create mode the list
 * is single-select, and a tap stores that user as the month user and pops the fragment at once. In
 * other modes the list is multi-select: each change is pushed to the view model as the week users,
 * and the select-all icon and selected count are refreshed. The adapter owns the selection, and
 * the fragment reads it only through getSelectedSns and the count getters.
 */
package userselect;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.shiftsche.activity.ShiftScheActivity;
import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftScheViewModel;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.utilities.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserSelectFragment extends BaseFragment {
    /**
     * True when the view model's current mode equals the create fragment's index. It is set by
     * initMode and read by the adapter callback and the header's confirm tap.
     */
    private boolean isCreateMode;
    private ShiftScheViewModel viewModel;
    private UserSelectAdapter adapter;
    /**
     * Always the opposite of isCreateMode. It is passed to the adapter and decides whether the
     * multi-select controls are shown.
     */
    private boolean isMultiSelect;

    private EditText edtFilter;
    private Button btnAllData, btnSelected;
    private RecyclerView rvList;
    private LinearLayout llSelectAllLine;
    private ImageView ivSelectAll;

    public static UserSelectFragment newInstance() {
        return new UserSelectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.atd_user_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the activity as owner, so this fragment shares the view model instance with other
        // fragments of that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(ShiftScheViewModel.class);

        setupHeadBar();
        bindViews(view);
        // initMode needs the views from bindViews, and it must run before setupAdapter, which
        // reads isMultiSelect and isCreateMode.
        initMode();

        // setupAdapter must come before the listeners and update calls below, because they all
        // dereference adapter.
        setupAdapter();
        setupListeners();
        setupFilterButtons();

        // The adapter starts with every user shown, so the all-data button starts highlighted.
        updateFilterButtons(true);
        updateSelectAllIcon();
        updateSelectedCount();
    }

    private void setupHeadBar() {
        ShiftScheActivity activity = (ShiftScheActivity) requireActivity();
        // This local comes from isMonthMode and hides the field of the same name, which initMode
        // has not set yet at this point.
        boolean isCreateMode = viewModel.isMonthMode();

        View root = getView();
        // Without a root view, the header is left as it is.
        if (root == null) return;

        setHeadBar(root, onClickListener, R.string.atd2_user_select_title, true, true);
        setupNetMsgBar(root, activity);

        ImageView ivRight = root.findViewById(R.id.include_head_bar_ivRight);
        TextView tvRight = root.findViewById(R.id.include_head_bar_tvRight);

        // In month mode the whole right area is hidden. Otherwise the right icon is replaced with
        // confirm text, whose tap reaches the confirm branch of onClickListener.
        if (isCreateMode) {
            root.findViewById(R.id.include_head_bar_rlRight).setVisibility(View.INVISIBLE);
        } else {
            ivRight.setVisibility(View.INVISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.btnSure);
        }
    }

    private void setupListeners() {
        edtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke. The icon and count are refreshed here too, because
                // in single-select the adapter does not call back after filtering.
                adapter.filter(s.toString());
                updateSelectAllIcon();
                updateSelectedCount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        llSelectAllLine.setOnClickListener(v -> {
            // Ignored in single-select, where the select-all line is also hidden.
            if (!isMultiSelect) return;
            adapter.toggleSelectAll();
            updateSelectAllIcon();
            updateSelectedCount();
        });
    }

    private void setupFilterButtons() {
        btnAllData.setOnClickListener(v -> {
            // Both buttons only switch which rows are shown and leave the selection unchanged. The
            // adapter callback runs after each switch.
            adapter.showSelectedOnly(false);
            updateFilterButtons(true);
            updateSelectAllIcon();
        });

        btnSelected.setOnClickListener(v -> {
            adapter.showSelectedOnly(true);
            updateFilterButtons(false);
            updateSelectAllIcon();
        });
    }

    private void bindViews(View root) {
        edtFilter = root.findViewById(R.id.user_select_edtFilter);
        btnAllData = root.findViewById(R.id.user_select_btnAllData);
        btnSelected = root.findViewById(R.id.user_select_btnSelected);
        rvList = root.findViewById(R.id.user_select_rvList);
        llSelectAllLine = root.findViewById(R.id.user_select_llSelectAllLine);
        ivSelectAll = root.findViewById(R.id.user_select_ivSelectAll);
    }

    // ================= MODE =================

    private void initMode() {
        // A null mode counts as not create mode, so the picker falls back to multi-select.
        Integer current = viewModel.getCurrentModeLiveData().getValue();

        isCreateMode = current != null
                && current == ShiftScheActivity.VP2LIST.ShiftCreateFragment.getIndex();

        isMultiSelect = !isCreateMode;

        llSelectAllLine.setVisibility(isCreateMode ? View.GONE : View.VISIBLE);

        // Single-select hides both view switches and leaves only the filter and the list.
        if (!isMultiSelect) {
            btnAllData.setVisibility(View.GONE);
            btnSelected.setVisibility(View.GONE);
        }
    }

    // ================= DATA =================

    private void setupAdapter() {
        // Needs the schedule detail LiveData to hold a value already, because its users are read
        // without a null check.
        List<InfoGetZallaVoDetail.User> allUsers =
                viewModel.getScheduleDetailLiveData().getValue().getUsers();

        List<String> initialSelected = getInitialSelection();

        adapter = new UserSelectAdapter(
                requireContext(),
                allUsers,
                isMultiSelect,
                new ArrayList<>(initialSelected),
                () -> {
                    // In create mode a tap ends the pick. The first sn, or null if none, becomes
                    // the month user, its User object is looked up and selected, and the fragment
                    // closes.
                    if (isCreateMode) {
                        List<String> selected = adapter.getSelectedSns();
                        String selectedUser = selected.size() > 0 ? selected.get(0) : null;

                        viewModel.setMonthSelectedUser(selectedUser);
                        viewModel.selectUser(findUserBySn(selectedUser));
                        viewModel.publishDisplayStrings();

                        goBack();
                    } else {
                        // In multi-select each change is stored as the week selection and applied
                        // at once, so there is no separate commit step. The icon and count then
                        // follow the new state.
                        List<String> selected = adapter.getSelectedSns();
                        viewModel.setWeekSelectedUsers(selected);
                        viewModel.applySelectedUsers(selected);
                        viewModel.publishDisplayStrings();

                        updateSelectAllIcon();
                        updateSelectedCount();
                    }
                }
        );

        rvList.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvList.setAdapter(adapter);
    }

    /**
     * Create mode starts with the saved month user if its text is not blank, and otherwise with
     * nothing. Other modes start from the saved week list; if none was saved, every user starts
     * selected. For example, with four users and no saved week list, the picker opens with all
     * four checked.
     */
    private List<String> getInitialSelection() {
        if (isCreateMode) {
            String selected = viewModel.getSelectedMonthUserLiveData().getValue();
            if (selected != null && !selected.trim().isEmpty()) {
                // Wrapped in a new ArrayList so this result is mutable, like the other branches.
                return new ArrayList<>(Collections.singletonList(selected));
            }
            return new ArrayList<>();
        }

        List<String> selected = viewModel.getWeekSelectedUsersLiveData().getValue();
        if (selected != null) return new ArrayList<>(selected);

        List<String> defaultAll = new ArrayList<>();
        for (InfoGetZallaVoDetail.User user :
                viewModel.getScheduleDetailLiveData().getValue().getUsers()) {
            defaultAll.add(user.getUserSn());
        }
        return defaultAll;
    }

    // ================= UI SYNC =================

    private void updateSelectAllIcon() {
        if (!isMultiSelect) return;
        // Compares with the shown rows, not with all users. With 5 shown and 2 selected, the icon
        // is partial. If a filter leaves 2 shown while 5 are selected, selected is not below all,
        // so the icon shows fully checked.
        int all = adapter.getDisplayedCount();
        int selected = adapter.getSelectedCount();

        if (selected == 0) {
            ivSelectAll.setImageResource(R.drawable.icon_uncheck);
        } else if (selected < all) {
            ivSelectAll.setImageResource(R.drawable.icon_select_same);
        } else {
            ivSelectAll.setImageResource(R.drawable.icon_checked);
        }
    }

    private void updateSelectedCount() {
        // The count fills the label's placeholder and includes selected users hidden by a filter.
        btnSelected.setText(
                getString(R.string.schedule_jobadd_assing_selected,
                        "" + adapter.getSelectedCount())
        );
    }

    /**
     * true highlights the all-data button and dims the selected button; false does the reverse, so
     * only one looks active.
     */
    private void updateFilterButtons(boolean first) {
        btnAllData.setBackgroundResource(first ? R.drawable.task_item_on : R.drawable.task_item);
        btnAllData.setTextColor(getResources().getColor(
                first ? R.color.White : R.color.C00689F));

        btnSelected.setBackgroundResource(!first ? R.drawable.task_item_on : R.drawable.task_item);
        btnSelected.setTextColor(getResources().getColor(
                !first ? R.color.White : R.color.C00689F));
    }

    private InfoGetZallaVoDetail.User findUserBySn(String userSn) {
        // Returns null for a null sn or for an sn with no matching user, so an empty pick in
        // create mode passes null to selectUser.
        if (userSn == null) return null;

        for (InfoGetZallaVoDetail.User user :
                viewModel.getScheduleDetailLiveData().getValue().getUsers()) {
            if (userSn.equals(user.getUserSn())) return user;
        }
        return null;
    }

    /**
     * Pops the top back stack entry of the activity's fragment manager.
     */
    private void goBack() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    private final View.OnClickListener onClickListener = (v) -> {
        int id = v.getId();
        // Back leaves without a final commit. In multi-select mode each change was already written
        // by the adapter callback.
        if (id == R.id.include_head_bar_rlLeft) {
            goBack();
        } else if (id == R.id.include_head_bar_rlRight) {

            // Confirm writes the same values as the adapter callback for the current mode, then
            // publishes and closes.
            List<String> selected = adapter.getSelectedSns();

            if (isCreateMode) {
                String selectedUser = selected.size() > 0 ? selected.get(0) : null;

                viewModel.setMonthSelectedUser(selectedUser);
                viewModel.selectUser(findUserBySn(selectedUser));
            } else {
                viewModel.setWeekSelectedUsers(selected);
                viewModel.applySelectedUsers(selected);
            }

            viewModel.publishDisplayStrings();
            goBack();
        }
    };
}
