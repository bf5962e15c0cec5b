/*
 * Shows a week schedule as a vertical list under a row of column headers, both fed by a view model
 * shared through the hosting activity. Once the view is inflated, the views are looked up, the
 * adapter is built and attached, and three observers redraw the list. One observer redraws
 * everything on a modify signal. One redraws everything or a single row on a week refresh. The
 * last rebuilds headers and rows when the summary changes, unless the view model reports a
 * restore.
 */
package com.zallalio.servicejdc.app.atd.shiftcreate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.zallavo.ScheduleWeekViewModel;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_atd.create.model.CreateColumnWeekHeader;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

public class ShiftCreateFragment extends Fragment {


    private Context context;

    private RecyclerView recyclerView;
    private LinearLayoutCompat headerLayout;
    private ScheduleWeekViewModel viewModel;
    private ShiftCreateAdapter adapter;
    private static final String TAG = "ShiftCreateFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // 載入 XML Layout
        return inflater.inflate(R.layout.fragment_shift_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The context is taken here because setupViewModel needs it for the layout manager.
        context = view.getContext();
        headerLayout = view.findViewById(R.id.fragment_week_mode_llHeader);
        recyclerView = view.findViewById(R.id.fragment_week_mode_RVparent);

        // This must run before the observers below are registered, since they call viewModel and
        // adapter.
        setupViewModel();

        // The observers are bound to the view lifecycle and are removed when the view is
        // destroyed.
        viewModel.getModifyLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean changed) {
                adapter.notifyDataSetChanged();
            }

        });

        viewModel.getWeekModeRefreshLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {

            @Override
            public void onChanged(Integer integer) {
                // A value of -1 means redraw every row; any other value is used as a row position,
                // so 3 redraws only row 3 after the items are reloaded.
                if (integer == -1) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tttt 5 (refresh all)");
                    adapter.refreshAllItems();
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.refreshAllItems();
                    adapter.notifyItemRangeChanged(integer, 1);
                }
            }


        });
    }

    private void setupViewModel() {
        // Scoping to the activity returns the same instance to every caller that asks with this
        // activity.
        viewModel = new ViewModelProvider(getActivity()).get(ScheduleWeekViewModel.class);
        adapter = new ShiftCreateAdapter(viewModel);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        viewModel.getSummaryLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {

            @Override
            public void onChanged(String value) {
                // While isSysRestored is true, summary changes leave the headers and rows
                // untouched.
                if (!viewModel.isSysRestored()) {
                    updateColumnHeaders();
                    adapter.refreshAllItems();
                    adapter.notifyDataSetChanged();
                }
            }

        });

    }

    private void updateColumnHeaders() {
        // Headers depend on the start calendar, so nothing is drawn until it has a value.
        if (viewModel.getStartCalendarLiveData().getValue() == null) {
            return;
        }
        viewModel.buildColumnHeaders();
        LinearLayoutCompat layout = headerLayout.findViewById(R.id.shift_create_rv_column_header_llContainer);
        int columnIndex = 0;
        // Only LinearLayoutCompat children count as columns, so children [TextView, column,
        // column] get headers 0 and 1.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);

            if (child instanceof LinearLayoutCompat) {
                LinearLayoutCompat columnLayout = (LinearLayoutCompat) child;
                TextView textAt = (TextView) columnLayout.getChildAt(0);
                try {
                    // Only the first line of the header data is shown, so "Mon\n12" displays
                    // "Mon".
                    textAt.setText(((CreateColumnWeekHeader) viewModel.buildColumnHeaders().get(columnIndex)).getData().toString().split("\n", -1)[0]);
                } catch (Exception e) {
                    textAt.setText("");
                }
                columnIndex++;
            }
        }
    }

}
