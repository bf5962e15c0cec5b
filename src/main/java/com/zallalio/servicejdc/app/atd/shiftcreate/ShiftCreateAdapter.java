/*
 * Binds a week-style shift grid in a RecyclerView, where each row has a header and a set of day
 * columns taken from the inflated layout, and each column has a date, an add or exchange button,
 * and several shift slots. refreshAllItems copies the switch mode and the row, column and cell
 * lists out of the shared ScheduleWeekViewModel, and it must run before binding so that rowHeaders
 * is filled. bindRow first clears every slot through resetCells and then fills the slots from the
 * CreateCell at that row and column, which it reads straight from the view model. Click handlers
 * write the selected row, column, cell and shift back into the view model.
 */
package com.zallalio.servicejdc.app.atd.shiftcreate;

import app.shift.ShiftCheckHelper;
import app.zallavo.ScheduleWeekViewModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdPreSchDetail;
import com.zallalio.servicejdc.app.info.item_atd.create.model.CreateCell;
import com.zallalio.servicejdc.app.info.item_atd.create.model.CreateRowHeader;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShiftCreateAdapter extends RecyclerView.Adapter {
    public static final String TRACE_TAG = "";

    /**
     * Taken from the inflated item view in onCreateViewHolder, so it is set before any bind;
     * bindRow and resetCells use it to resolve colors.
     */
    private Context context;
    /**
     * Stays null until refreshAllItems runs; bindRow skips the header text while it is null.
     */
    private List rowHeaders;
    private List dataRows;
    private final ScheduleWeekViewModel viewModel;

    /**
     * Copied from viewModel.isSwitchEnabled() in refreshAllItems; when modification is on, it
     * picks the exchange icon instead of the add icon for each column's button.
     */
    private boolean exchangeMode = false;

    private List cellGroups;
    private Map stateMap;
    private Map statusMap;

    public class CellViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rowHeaderContainer;
        TextView rowHeaderText;

        /**
         * bindRow treats every LinearLayoutCompat child as one day column: child 0 is the date
         * TextView, child 1 is the button TextView, and each later child is a FrameLayout holding
         * a slot layout (date and name text) plus an edit ImageView.
         */
        LinearLayoutCompat container;

        LinearLayoutCompat subContainer;

        public CellViewHolder(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.shift_create_rv_cell_llContainer);

            this.rowHeaderContainer = itemView.findViewById(R.id.shift_create_rv_cell_cl_rowHeader_container);
            this.rowHeaderText = itemView.findViewById(R.id.shift_create_rv_cell_tvRowHeader);

            this.subContainer = itemView.findViewById(R.id.shift_create_rv_sub_cell_ll_sub_container);
        }
    }

    /**
     * Only stores the view model; every list and map stays null until refreshAllItems is called.
     */
    public ShiftCreateAdapter(ScheduleWeekViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shift_create_rv_cell, parent, false);

        context = itemView.getContext();

        CellViewHolder cellViewHolder = new CellViewHolder(itemView);

        return cellViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((CellViewHolder) holder, position);
    }

    /**
     * Clears the view model's schedule detail first, then takes fresh copies of mode, lists and
     * LiveData values; getValue returns null for LiveData that has never been set.
     */
    public void refreshAllItems() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TRACE_TAG, "tttt 6 setAllItems()");
        //這裡先撤底設為空值
        viewModel.setScheduleDetail(null,null,null,false);

        exchangeMode = viewModel.isSwitchEnabled();

        //儲存新的對應
        dataRows = viewModel.getColumnList();
        rowHeaders = viewModel.getRowList();
        cellGroups = viewModel.getCellItems();

        stateMap = (Map) viewModel.getClassLiveData().getValue();
        statusMap = (Map) viewModel.getHeaderLiveData().getValue();
    }


    @Override
    public int getItemCount() {
        // The count comes from the view model's live row list, not from the rowHeaders copy, so
        // the two can differ until refreshAllItems runs again.
        return viewModel.getRowList().size();
    }

    public void bindRow(CellViewHolder viewHolder, int rowPosition) {

        // Every lookup below (header, cell items, click handlers) uses the holder's absolute
        // adapter position rather than the rowPosition parameter.
        int adapterPosition = viewHolder.getAbsoluteAdapterPosition();

        //點擊事件
        int finalRowPosition = adapterPosition;
        // A header click records the row index only while the header's position is still -1, so
        // later clicks leave the first stored value in place.
        viewHolder.rowHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CreateRowHeader header = (CreateRowHeader) rowHeaders.get(finalRowPosition);
                if (header.getPosition() == -1) {
                    header.setPosition(finalRowPosition);
                }
            }
        });


        if (null != rowHeaders) {
            viewHolder.rowHeaderText.setText(((CreateRowHeader) rowHeaders.get(adapterPosition)).getData().toString());
        }

        // Counts only LinearLayoutCompat children; for children [TextView, column, column], the
        // columns map to indices 0 and 1.
        int columnIndex = 0;
        for (int i = 0; i < viewHolder.container.getChildCount(); i++) {
            View view = viewHolder.container.getChildAt(i);

            if (view instanceof androidx.appcompat.widget.LinearLayoutCompat) {
                androidx.appcompat.widget.LinearLayoutCompat childView = (androidx.appcompat.widget.LinearLayoutCompat) view;
                TextView dateView = (TextView) childView.getChildAt(0);
                TextView addTvBtn = (TextView) childView.getChildAt(1);

                addTvBtn.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);

                List<View> linearLayoutList = new ArrayList<>();
                List<ImageView> ivList = new ArrayList<>();
                List<TextView> tvDate = new ArrayList<>();
                List<TextView> tvName = new ArrayList<>();

                // Starts at 2 to skip the date and button views; each later child must be a
                // FrameLayout with the slot at index 0 and the ImageView at index 1.
                for (int c = 2; c < childView.getChildCount(); c++) {
                    LinearLayoutCompat linearLayout = (LinearLayoutCompat) ((FrameLayout) childView.getChildAt(c)).getChildAt(0);
                    linearLayoutList.add(linearLayout);
                    ivList.add((ImageView) ((FrameLayout) childView.getChildAt(c)).getChildAt(1));
                    tvDate.add((TextView) linearLayout.getChildAt(0));
                    tvName.add((TextView) linearLayout.getChildAt(1));
                }
                // Hides every slot from index 2 onward; the fill loop shows them again only when
                // their shift text is not empty, while the first two slots stay visible even when
                // empty.
                for (int sitem = 0; sitem < linearLayoutList.size(); sitem++) {
                    View subViewIndexNum = (LinearLayoutCompat) linearLayoutList.get(sitem);
                    if(sitem >= 2) {
                        subViewIndexNum.setVisibility(View.GONE);
                    }
                }

               // Clears content left over from a recycled holder, so a row never shows another
               // row's shift text, colors or edit icons.
               resetCells(linearLayoutList, ivList, tvDate, tvName);
                CreateCell item;
                // Any exception from this lookup (index out of range, null list, failed cast, or a
                // null modify value when it is unboxed) leaves item null and the button hidden, so
                // the column keeps only its reset state.
                try {
                    item = (CreateCell) ((List) viewModel.getCellItems().get(adapterPosition)).get(columnIndex);
                    if(!AppUtility.isEmptyString(viewModel.getSearchText())) {
                        dateView.setVisibility(View.GONE);
                        dateView.setTextColor(ContextCompat.getColor(context, R.color.Black));
                    } else {
                        dateView.setVisibility(View.VISIBLE);
                        dateView.setText(DateTimeUtility.formatDate(item.getDate(), ""));
                        dateView.setTextColor(ContextCompat.getColor(context, R.color.Black));
                    }

                    if ((boolean) viewModel.getModifyLiveData().getValue()) {
                        if (exchangeMode) {
                            addTvBtn.setBackgroundResource(R.drawable.square_icon_exchange_white);
                        } else {
                            addTvBtn.setBackgroundResource(R.drawable.square_icon_add_white);
                        }
                        addTvBtn.setVisibility(View.VISIBLE);
                    } else {
                        addTvBtn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    addTvBtn.setVisibility(View.GONE);

                    item = null;
                }

                // Fixed copies for the listener, because columnIndex changes on each pass of the
                // loop.
                int clickRow = adapterPosition;
                int clickColumn = columnIndex;
                addTvBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.setSelectedRow(clickRow);
                        viewModel.setSelectedColumn(clickColumn);
                        CreateCell cellItem = (CreateCell) ((List) viewModel.getCellItems().get(clickRow)).get(clickColumn);
                        viewModel.setCurrentCell(cellItem);
                        viewModel.setAddTvBtn(true);
                    }
                });


                if (item != null) {

                    List<ItemGetAtdPreSchDetail> list = item.getList();

                    if (list != null && list.size() > 0) {
                        // c indexes the slot lists directly, so a cell must not hold more shifts
                        // than the layout has slots.
                        for (int c = 0; c < list.size(); c++) {
                            View subViewIndexNum = (LinearLayoutCompat) linearLayoutList.get(c);
                            ImageView img = ivList.get(c);
                            View subView = (FrameLayout) subViewIndexNum.getParent();

                            TextView tvDateSub = tvDate.get(c);
                            TextView tvNameSub = tvName.get(c);
                            CreateCell currentCell = item;
                            ItemGetAtdPreSchDetail detail = list.get(c);



                            // The status picks the slot frame color and the date text color;
                            // because dateView is shared by the whole column, the last shift's
                            // status decides the final date color.
                            if(!AppUtility.isEmptyString(detail.getStatus()) && detail.getStatus().equals("")) {
                                dateView.setTextColor(ContextCompat.getColor(context, R.color.CABABAB));
                                subView.setBackgroundColor(ContextCompat.getColor(context, R.color.CC6CCD3));
                            } else if(!AppUtility.isEmptyString(detail.getStatus()) && detail.getStatus().equals("")) {
                                dateView.setTextColor(ContextCompat.getColor(context, R.color.Black));
                                subView.setBackgroundColor(ContextCompat.getColor(context, R.color.C005AFF));
                            } else if(!AppUtility.isEmptyString(detail.getStatus()) && detail.getStatus().equals("")) {
                                dateView.setTextColor(ContextCompat.getColor(context, R.color.Black));
                                subView.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
                            } else {
                                dateView.setTextColor(ContextCompat.getColor(context, R.color.Black));
                                subView.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
                            }
                            // The inner slot is painted with the shift's own color, on top of the
                            // frame's status color.
                            subViewIndexNum.setBackgroundColor(detail.getShiftColor());

                            tvDateSub.setText(ShiftCheckHelper.formatShiftRange(context, detail));
                            tvNameSub.setText(detail.getLocName());



                            // The edit icon is shown only for details that are marked editable.
                            if(detail.getIsEdit()) {
                                img.setVisibility(View.VISIBLE);
                            } else {
                                img.setVisibility(View.GONE);
                            }
                            int rowPos = adapterPosition;
                            int columnPos = columnIndex;
                            List dateList = tvDate;
                            // On click, this copies the cell user's name into the detail and
                            // records the selection; if the column's first two slot date texts are
                            // both empty, eachShift is set to null, otherwise it is set to this
                            // detail. This needs at least two slots.
                            subViewIndexNum.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    detail.setUserName(currentCell.getItemUser().getUserName());
                                    viewModel.setSelectedRow(rowPos);
                                    viewModel.setSelectedColumn(columnPos);
                                    CreateCell cellItem = (CreateCell) ((List) viewModel.getCellItems().get(rowPos)).get(columnPos);
                                    viewModel.setCurrentCell(cellItem);
                                    String shift = ((TextView) dateList.get(0)).getText().toString();
                                    String shiftText = ((TextView) dateList.get(1)).getText().toString();
                                    if (shift.isEmpty() && shiftText.isEmpty()) {
                                        viewModel.setEachShift(null);
                                    }else{
                                        viewModel.setEachShift(detail);
                                    }
                                }
                            });

                            // Undoes the earlier hide for extra slots, but only when this shift
                            // produced range text.
                            if (c >= 2) {
                                if (tvDateSub.getText().toString().isEmpty()) {
                                    subViewIndexNum.setVisibility(View.GONE);
                                } else {
                                    subViewIndexNum.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                // Advances only after a LinearLayoutCompat column, which keeps the indices in step
                // with the cell list.
                columnIndex++;
            }
        }


    }

    /**
     * The four lists must have the same length and be aligned by index, as bindRow builds them;
     * each slot and its frame turn white, both texts are emptied and the edit icon is hidden.
     */
    private void resetCells(List<View> linearLayoutList, List<ImageView> ivList, List<TextView> tvDate, List<TextView> tvName) {
        for (int i = 0; i < linearLayoutList.size(); i++) {
            androidx.appcompat.widget.LinearLayoutCompat childView = (androidx.appcompat.widget.LinearLayoutCompat) linearLayoutList.get(i);
            TextView dateView = tvDate.get(i);
            TextView nameView = tvName.get(i);
            ImageView img = ivList.get(i);
            FrameLayout layout = (FrameLayout) childView.getParent();

            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.White));

            childView.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
            dateView.setText("");
            nameView.setText("");
            img.setVisibility(View.GONE);
        }
    }
}
