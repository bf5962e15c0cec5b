/*
 * Shows a week grid of shift cells as a RecyclerView under a row of two-line column headers,
 * driven by a ShiftMaintainViewModel shared with the host activity. onViewCreated finds the header
 * and list views first, because setupViewModel wires the adapter and layout manager into them
 * before registering observers. Schedule and title-date changes refill the headers, then clear the
 * adapter cache and redraw every row. Other observers handle add-button taps, modifications and
 * single-row refresh requests, calling back into the host activity to close or open its bottom
 * sheet.
 */
package app.atd.weekmode;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.shiftmaintain.ShiftMaintainActivity;
import com.zallalio.servicejdc.app.atd.shiftmaintain.viewmodel.ShiftMaintainViewModel;
import com.zallalio.servicejdc.app.info.item_atd.model.Cell;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

public class WeekModeFragment extends Fragment {
    private static final String TAG = "WeekModeFragment";
    /**
     * Set in onViewCreated and used both for the layout manager and for casts to the host
     * activity.
     */
    private Context context;

    private LinearLayoutCompat headerLayout;
    private RecyclerView rv_parent;
    private WeekModeAdapter adapter;

    private ShiftMaintainViewModel viewModel;

    public WeekModeFragment() {
    }

    private void setupViewModel() {
        // Scoped to the activity rather than to this fragment, so every page hosted by that
        // activity reads and writes the same instance.
        viewModel = new ViewModelProvider(getActivity()).get(ShiftMaintainViewModel.class);

        adapter = new WeekModeAdapter(viewModel);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rv_parent.setLayoutManager(layoutManager);
        rv_parent.setAdapter(adapter);

        // Observers are tied to the view's lifecycle, so they are removed when this fragment's
        // view is destroyed.
        viewModel.getInfoAttendanceScheduleListLiveData().observe(getViewLifecycleOwner(), infoAttendanceScheduleList -> {
            refreshColumnHeaders();

            adapter.clearCache();
            adapter.notifyDataSetChanged();
        });
        // Only redraw when the week mode page is the one currently shown
        viewModel.getMediatorLiveData().observe(getViewLifecycleOwner(), titleDate -> {
            Integer currentMode = viewModel.getCurrentModeLiveData().getValue();
            // A null mode, meaning none has been set yet, also skips the redraw.
            if (currentMode != null && currentMode == ShiftMaintainActivity.VP2LIST.WeekModeFragment.getIndex()) {
                refreshColumnHeaders();
                adapter.clearCache();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshColumnHeaders() {
        // Headers depend on the start calendar, so nothing is touched until it has a value.
        if (viewModel.getStartCalendarLiveData().getValue() != null) {
            viewModel.buildColumnHeaders();

            LinearLayoutCompat llHeader = (LinearLayoutCompat) headerLayout.findViewById(R.id.rv_column_header_llContainer);
            // j advances only for LinearLayoutCompat children, so any other view in the container
            // does not shift which header entry goes to which column; with children [layout, view,
            // layout], the layouts get entries 0 and 1.
            int j = 0;
            for (int i = 0; i < llHeader.getChildCount(); i++) {
                View childAtBase = llHeader.getChildAt(i);
                if (childAtBase instanceof LinearLayoutCompat) {
                    LinearLayoutCompat childAt = (LinearLayoutCompat) childAtBase;
                    TextView tv1 = (TextView) childAt.getChildAt(0);
                    TextView tv2 = (TextView) childAt.getChildAt(1);
                    // With limit -1, "Mon\n12" splits to ["Mon","12"] and "Mon\n" keeps its
                    // trailing empty string as ["Mon",""]. Text with no newline gives one element,
                    // so splited[1] throws and both rows are blanked. The same happens when there
                    // are more columns than header entries.
                    try {
                        // Header data holds two lines: first and second text row
                        String[] splited = viewModel.buildColumnHeaders().get(j).getData().toString().split("\n", -1);
                        tv1.setText(splited[0]);
                        tv2.setText(splited[1]);
                    } catch (Exception e) {
                        tv1.setText("");
                        tv2.setText("");
                    }
                    j++;
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_week_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = view.getContext();

        headerLayout = (LinearLayoutCompat) view.findViewById(R.id.fragment_week_mode_llHeader);
        rv_parent = (RecyclerView) view.findViewById(R.id.fragment_week_mode_RVparent);

        setupViewModel();

        // The context is cast to ShiftMaintainActivity, so this fragment only works inside that
        // activity.
        viewModel.getAddTvButtonLiveData().observe(getViewLifecycleOwner(), isAdd -> {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getAddTvBtn().onChanged.isAdd=" + isAdd);
            ((ShiftMaintainActivity) context).clickCloseSheet();
            // The sheet is already closed at this point, so the null check only adds a toast
            // before returning.
            Cell currentCell = viewModel.getCurrentCell();
            if(currentCell==null){
                TraceUtility.traceShowToast(context,"Empty cell!");
                return;
            }
            // A cell with an empty list gets no further handling after the sheet closes.
            if(currentCell.getList().size()>0) {
                boolean isShiftInOut = currentCell.getIsShiftInOut();
                // Adding to a shift-in/out cell shows the lock reminder instead of opening the add
                // sheet.
                if (isAdd && isShiftInOut) {
                    ((AppBaseActivity) context).showToast(context.getResources().getString(R.string.remine_lock_for_wait_shift));
                } else {
                    if (isAdd) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setEachShiftView.getAddTvBtn");
                        viewModel.setEachShiftView(null);
                        ((ShiftMaintainActivity) context).callBottomSheetApi(false);
                        viewModel.setIsAdd2(true);
                    }
                }
            }
        });

        viewModel.getModifyLiveData().observe(getViewLifecycleOwner(), isModify -> {
            // Unlike the other redraw paths, this one does not clear the adapter cache first.
            adapter.notifyDataSetChanged();
        });

        // -1 refreshes the whole list, any other value refreshes that single row
        viewModel.getWeekModeRefreshLiveData().observe(getViewLifecycleOwner(), integer -> {
            if(integer==-1){
                adapter.clearCache();
                adapter.notifyDataSetChanged();
            }else {
                adapter.clearCache();
                // A range of length 1 starting at the given position rebinds only that row, though
                // the whole cache is still cleared.
                adapter.notifyItemRangeChanged(integer, 1);
            }
        });
    }
}
