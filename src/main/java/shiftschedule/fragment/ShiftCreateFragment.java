/*
 * Shows a month-style shift list in a RecyclerView below a header row of column titles, using a
 * view model shared with the hosting activity. onViewCreated binds the views and adds a one-shot
 * pre-draw hook. It then calls setupList, which picks the view model by activity type, attaches
 * the adapter and observes title dates. Only after that are the modify and month-refresh observers
 * registered, because they read the view model field. A month refresh carries a row index: -1
 * rebuilds and redraws everything, -2 rebuilds row headers for the selected user, and any other
 * value redraws that single row.
 */
package shiftschedule.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.shiftsche.activity.ShiftScheActivity;
import com.zallalio.servicejdc.app.atd.shiftsche.activity.ShiftScheBatchActivity;
import com.zallalio.servicejdc.app.atd.shiftsche.model.ColumnHeader;
import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftScheViewModel;
import com.zallalio.servicejdc.app.info.item_atd.model.TitleDate;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.BaseFragment;

import java.util.List;

import com.zallalio.servicejdc.app.atd.shiftsche.adapter.ShiftCreateAdapter;

import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftMaintainViewModel2;

public class ShiftCreateFragment extends BaseFragment {
    private static final String TAG = "ShiftCreateFragment";

    /**
     * Taken from the view in onViewCreated and used for header colors and strings, so it is null
     * until then.
     */
    private Context context;

    private RecyclerView recyclerView;
    /**
     * Typed as ShiftScheViewModel but holds a ShiftMaintainViewModel2 when the host is the batch
     * activity; assigned in setupList.
     */
    private ShiftScheViewModel viewModel;
    private ShiftCreateAdapter adapter;
    private LinearLayoutCompat header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shift_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();

        // header and list items
        header = view.findViewById(R.id.fragment_week_mode_llHeader);
        recyclerView = view.findViewById(R.id.fragment_week_mode_RVparent);

        // The listener removes itself on its first call, so it runs once per view creation, and it
        // only acts when the host is a ShiftScheActivity.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this); // reinstate standard behaviour
                if(getActivity() instanceof ShiftScheActivity){
                    ((ShiftScheActivity)getActivity()).setLoadingNotReady();
                }
                return true; // true means don't cancel the current draw call
            }
        });

        // Must run before the observers below, since it assigns viewModel and adapter, which they
        // use.
        setupList();

        // updates UI after modification
        viewModel.getModifyLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isModified) {
                // Every modification event rebuilds all rows through refreshRowAt(-1), whatever
                // the Boolean value, and then redraws the whole list.
                viewModel.refreshRowAt(-1);

                adapter.notifyDataSetChanged();
            }
        });

        // Example: a value of 3 rebuilds the adapter data but redraws only position 3, while -1
        // and -2 redraw every item.
        viewModel.getMonthModeRefreshLiveData().observe(getViewLifecycleOwner(), rowIndex->{

            if (rowIndex == -1){
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"tttt 5 (refresh all)");
                adapter.refreshData();
                adapter.notifyDataSetChanged();
            } else if (rowIndex == -2){
                // -2 first rebuilds row headers for the selected user, then refreshes all rows, so
                // header changes reach the adapter before the redraw.
                viewModel.buildRowHeadersForUser(viewModel.getSelectedUser());
                viewModel.refreshRowAt(-1);
                adapter.notifyDataSetChanged();
            }else {
                adapter.refreshData();
                adapter.notifyItemRangeChanged(rowIndex, 1);
            }
        });
    }

    private void setupList(){

        // Both view models are scoped to the activity, so this fragment shares the instance the
        // activity and its other fragments get.
        if(getActivity() instanceof ShiftScheBatchActivity){
            viewModel = new ViewModelProvider(getActivity()).get(ShiftMaintainViewModel2.class);
        }else{
            viewModel = new ViewModelProvider(getActivity()).get(ShiftScheViewModel.class);
        }

        adapter = new ShiftCreateAdapter(viewModel);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // sets items
        viewModel.getTitleDateLiveData().observe(getViewLifecycleOwner(), new Observer<TitleDate>() {
            @Override
            public void onChanged(TitleDate titleDate) {
                // Drops updates once the view model reports itself destroyed, before any header or
                // list work.
                if (viewModel.isSysDestroyed()) return;

                // Column headers refresh even when this page is not showing; the list update below
                // runs only when the current mode is null or equals this fragment's page index.
                refreshColumnHeaders();

                Integer currentMode = viewModel.getCurrentModeLiveData().getValue();
                if (currentMode != null && currentMode != ShiftScheActivity.VP2LIST.ShiftCreateFragment.getIndex()) return;

                // update status of UI
                adapter.setStatusUpdated(true);
                // The adapter is marked updated and redrawn first; stored rule checks and the
                // activity's fail icon follow.
                adapter.notifyDataSetChanged();
                viewModel.applyStoredRuleChecks();
                ((ShiftScheActivity)requireActivity()).updateFailIcon();
            }
        });
    }

    /**
     * Fills the header cells from the view model's month columns and styles the corner cell; does
     * nothing while no start calendar is set.
     */
    private void refreshColumnHeaders(){
        if(viewModel.getStartCalendarLiveData().getValue()==null) return;

        // The column list is built here and again for each header cell in the loop, where the
        // result is indexed by columnIndex.
        viewModel.buildMonthColumns();

        LinearLayoutCompat llHeaderColumText = header.findViewById(R.id.shift_create_rv_column_header_llContainer);

        // columnIndex advances only for LinearLayoutCompat children, so other children do not
        // shift the mapping; children [cell, divider, cell] map to columns 0 and 1.
        int columnIndex = 0;
        for (int i = 0; i < llHeaderColumText.getChildCount(); i++) {

            View v = llHeaderColumText.getChildAt(i);
            if (v instanceof LinearLayoutCompat) {
                LinearLayoutCompat row = (LinearLayoutCompat) v;
                TextView tvTitle = (TextView) row.getChildAt(0);

                // Any exception, such as columnIndex past the end of the list, blanks that title
                // and the loop continues with the next cell.
                try {
                    ColumnHeader c = viewModel.buildMonthColumns().get(columnIndex);
                    // Only the text before the first newline is shown; for "Mon\n12" the title
                    // becomes "Mon".
                    String[] splits = c.getData().toString().split("\n", -1);
                    tvTitle.setText(splits[0]);
                    tvTitle.setTextColor(ContextCompat.getColor(context, R.color.C808080));
                    tvTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.CCBE5F2));

                }catch (Exception e){
                    tvTitle.setText("");
                }

                columnIndex++;
            }
        }

        // row header
        TextView tv_column_header_tvRowHeader = header.findViewById(R.id.shift_create_rv_column_header_tvRowHeader);
        tv_column_header_tvRowHeader.setTextColor(ContextCompat.getColor(context, R.color.C808080));
        tv_column_header_tvRowHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.CCBE5F2));
        tv_column_header_tvRowHeader.setText(context.getString(R.string.atd_manage_shift_title_shift_week_hours));

        ImageView imageView = header.findViewById(R.id.shift_create_rv_column_header_ivRowHeaderStat);
        imageView.setVisibility(View.VISIBLE);
        // Tapping the corner header clears the selected row header in the view model.
        tv_column_header_tvRowHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.setSelectedRowHeader(null);
            }
        });
    }

}
