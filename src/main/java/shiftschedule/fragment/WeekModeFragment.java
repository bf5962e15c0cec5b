/*
 * Shows a week-style shift list in a RecyclerView below a header row of column titles and detail
 * lines, using a view model shared with the hosting activity. As with the month list,
 * onViewCreated binds the views, adds a one-shot pre-draw hook, then calls setupList before
 * registering the observers that read viewModel. setupList additionally observes schedule detail,
 * which always rebuilds headers and rows. Title-date changes rebuild rows only when this page is
 * the current mode. Week refresh indexes follow the same -1, -2 and single-row scheme, except that
 * -2 does not rebuild row headers. In batch mode the header cells hide their detail line.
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
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.info.item_atd.model.TitleDate;
import com.zallalio.servicejdc.app.utilities.BaseFragment;

import java.util.List;

import com.zallalio.servicejdc.app.atd.shiftsche.adapter.WeekModeAdapter;

import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftMaintainViewModel2;

public class WeekModeFragment extends BaseFragment {

    private Context context;

    private RecyclerView recyclerView;
    /**
     * Typed as ShiftScheViewModel but holds a ShiftMaintainViewModel2 under the batch activity;
     * its runtime type also selects batch header layout.
     */
    private ShiftScheViewModel viewModel;
    private WeekModeAdapter adapter;
    private LinearLayoutCompat header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_week_mode, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = view.getContext();

        // header and list items
        header = view.findViewById(R.id.fragment_week_mode_llHeader);
        recyclerView = view.findViewById(R.id.fragment_week_mode_RVparent);

        // The listener removes itself on its first call, so it fires once per view creation, and
        // it only acts when the host is a ShiftScheActivity.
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

        // Must precede the observers below, because it assigns the viewModel and adapter fields
        // they use.
        setupList();

        // updates UI after modification
        viewModel.getModifyLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isModified) {
                // Any modification event rebuilds all rows through refreshRowAt(-1), regardless of
                // the Boolean, and then redraws everything.
                viewModel.refreshRowAt(-1);

                adapter.notifyDataSetChanged();
            }
        });

        viewModel.getWeekModeRefreshLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer rowIndex) {

                if(rowIndex==-1){
                    // rebuild and refresh all
                    adapter.refreshData();
                    adapter.notifyDataSetChanged();
                }else if(rowIndex==-2){
                    // Unlike the month list, -2 here skips rebuilding row headers and only
                    // refreshes every row before a full redraw.
                    viewModel.refreshRowAt(-1);
                    adapter.notifyDataSetChanged();
                }else{
                    // rebuild and refresh only the given row
                    adapter.refreshData();
                    // Data is rebuilt in full, but only the one row is redrawn; for rowIndex 4
                    // only position 4 is redrawn.
                    adapter.notifyItemRangeChanged(rowIndex, 1);
                }
            }
        });
    }

    private void setupList(){

        if(getActivity() instanceof ShiftScheBatchActivity){
            viewModel = new ViewModelProvider(getActivity()).get(ShiftMaintainViewModel2.class);
        }else{
            viewModel = new ViewModelProvider(getActivity()).get(ShiftScheViewModel.class);
        }

        adapter = new WeekModeAdapter(viewModel);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Schedule detail updates redraw headers and all rows with no destroyed or current-mode
        // check, unlike the title-date observer below.
        viewModel.getScheduleDetailLiveData().observe(getViewLifecycleOwner(), new Observer<InfoGetZallaVoDetail>() {
            @Override
            public void onChanged(InfoGetZallaVoDetail infoGetZallaVoDetail) {

                refreshColumnHeaders();

                // update status of UI
                adapter.refreshData();
                adapter.notifyDataSetChanged();
            }
        });

        viewModel.getTitleDateLiveData().observe(getViewLifecycleOwner(), new Observer<TitleDate>() {
            @Override
            public void onChanged(TitleDate titleDate) {
                if (viewModel.isSysDestroyed()) return;

                refreshColumnHeaders();

                Integer currentMode = viewModel.getCurrentModeLiveData().getValue();
                // A null current mode counts as this page being active, so the list still updates
                // before any mode has been set.
                if (currentMode != null && currentMode != ShiftScheActivity.VP2LIST.WeekModeFragment.getIndex()) return;

                // update status of UI
                viewModel.applyStoredRuleChecks();
                ((ShiftScheActivity) requireActivity()).updateFailIcon();
                // On this path, rule checks and the fail icon are updated before the adapter
                // rebuilds its data and redraws.
                adapter.refreshData();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshColumnHeaders(){
        if(viewModel.getStartCalendarLiveData().getValue()==null) return;

        // Batch mode depends only on the view model's runtime type, decided in setupList.
        boolean isBatchMode = viewModel instanceof ShiftMaintainViewModel2;

        // Columns are built here and rebuilt for each header cell in the loop, where the list is
        // indexed by columnIndex.
        viewModel.buildWeekColumns();
        LinearLayoutCompat llHeaderColumText = header.findViewById(R.id.rv_column_header_llContainer);

        int columnIndex = 0;
        for (int i = 0; i < llHeaderColumText.getChildCount(); i++) {

            View v = llHeaderColumText.getChildAt(i);
            if (v instanceof LinearLayoutCompat) {

                LinearLayoutCompat row = (LinearLayoutCompat) v;
                TextView tvTitle = (TextView) row.getChildAt(0);
                // Each header cell holds its title at child 0 and its detail at child 1.
                TextView tvDetail = (TextView) row.getChildAt(1);

                try {
                    ColumnHeader c = viewModel.buildWeekColumns().get(columnIndex);
                    // The limit of -1 keeps empty trailing parts; for "Mon\n12" the title is "Mon"
                    // and the non-batch detail is "12". A value without a newline makes splits[1]
                    // throw, which is caught below.
                    String[] splits = c.getData().toString().split("\n", -1);
                    tvTitle.setText(splits[0]);

                    if (!isBatchMode) {
                        tvDetail.setText(splits[1]);
                        tvDetail.setVisibility(View.VISIBLE);
                    }else{
                        tvDetail.setVisibility(View.GONE);
                        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.blue4C96C0));
                        tvTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
                    }

                }catch (Exception e){
                    // On any failure, both title and detail are blanked, and the loop goes on to
                    // the next cell.
                    tvTitle.setText("");
                    tvDetail.setText("");
                }finally {
                    // The finally block styles the title and detail of every cell, whether the
                    // lookup succeeded or failed.
                    if (tvTitle != null) {
                        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.C808080));
                        tvTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.CCBE5F2));
                    }

                    if (tvDetail != null) {
                        tvDetail.setTextColor(ContextCompat.getColor(context, R.color.Black));
                        tvDetail.setBackgroundColor(ContextCompat.getColor(context, R.color.CE9F4FA));
                    }
                }

                // Counts only LinearLayoutCompat children, so other views in the container do not
                // shift the column mapping.
                columnIndex++;
            }
        }

        // row header
        TextView tv_column_header_tvRowHeader = header.findViewById(R.id.rv_column_header_tvRowHeader);
        tv_column_header_tvRowHeader.setTextColor(ContextCompat.getColor(context, R.color.C808080));
        tv_column_header_tvRowHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.CCBE5F2));
        tv_column_header_tvRowHeader.setText(context.getString(R.string.corner_text_multi_mode));

        ImageView imageView = header.findViewById(R.id.rv_column_header_ivRowHeaderStat);
        imageView.setVisibility(View.VISIBLE);
        // Tapping the corner header clears the selected row header.
        tv_column_header_tvRowHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.setSelectedRowHeader(null);
            }
        });
    }

}
