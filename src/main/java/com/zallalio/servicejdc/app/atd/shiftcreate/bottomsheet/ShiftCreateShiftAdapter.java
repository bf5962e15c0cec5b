/*
 * Shows a selectable list of shift details in a bottom sheet, each row showing the shift's time
 * range against its color. Selection is kept both as flags on the items and as selectedPosition. A
 * click clears the flag on the previously selected row, toggles the clicked row, redraws
 * everything and reports to the listener taken from BottomSheetViewModel. swapItems reorders the
 * list in place and moves selectedPosition along with it, and clearSelection resets both the flags
 * and the index. The BottomShiftType enum ties each shift category to a code, index, type string
 * and title resource.
 */
package com.zallalio.servicejdc.app.atd.shiftcreate.bottomsheet;

import app.shift.ShiftCheckHelper;
import app.zallavo.BottomSheetViewModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdPreSchDetail;

import java.util.List;

public class ShiftCreateShiftAdapter extends RecyclerView.Adapter {
    /**
     * After the constructor or setItems, both fields point to the same list, and all reads go
     * through visibleItems.
     */
    private List<ItemGetAtdPreSchDetail> allItems;
    private List<ItemGetAtdPreSchDetail> visibleItems;

    private Context context;

    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;

    private BottomSheetViewModel viewModel;
    private BottomSheetViewModel.ShiftItemCallback shiftListener;


    public ShiftCreateShiftAdapter(Context context, List<ItemGetAtdPreSchDetail> items, BottomSheetViewModel viewModel) {
        this.context = context;
        this.allItems = items;
        this.visibleItems = items;
        // With a null view model, viewModel and shiftListener both stay null, yet binding and
        // clicks call them, so a non-null view model is needed.
        if(viewModel != null) {
            this.viewModel = viewModel;
            this.shiftListener = viewModel.getListener();
        }
    }

    public ItemGetAtdPreSchDetail getItem(int position) {
        if (visibleItems != null) {
            return visibleItems.get(position);
        }
        return null;
    }

    public List<ItemGetAtdPreSchDetail> getItems() {
        return this.visibleItems;
    }

    @Override
    public int getItemCount() {
        if (visibleItems != null) {
            return visibleItems.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes after swapItems.
        return position;
    }

    @Override
    public ShiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_shift_list_item, parent, false);
        return new ShiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShiftItem((ShiftViewHolder) holder, position);
    }

    public void bindShiftItem(ShiftViewHolder holder, int position) {
        int bindPosition = holder.getAbsoluteAdapterPosition();

        ItemGetAtdPreSchDetail item = visibleItems.get(bindPosition);

        String shiftText = ShiftCheckHelper.formatShiftRange(context, item);
        holder.nameText.setText(shiftText);

        // A selected row fills both the row and the name with the shift color and uses white text;
        // an unselected row keeps the row color but puts the name on a white rounded background
        // with black text.
        if (item.getIsSelected()) {
            holder.listItemLayout.setBackgroundColor(item.getShiftColor());
            holder.nameText.setBackgroundColor(item.getShiftColor());
            holder.nameText.setTextColor(context.getColor(R.color.White));
        } else {
            // 恢复到默认颜色
            holder.listItemLayout.setBackgroundColor(item.getShiftColor());
            holder.nameText.setBackground(context.getDrawable(R.drawable.searchbox_bg_white_rounded));
            holder.nameText.setTextColor(context.getColor(R.color.Black));
        }

        int finalPosition = bindPosition;
        ItemGetAtdPreSchDetail detail = item;
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Clicking the same row twice turns its flag off but leaves selectedPosition at
                // that row; for example, clicking row 2 twice gives a false flag and
                // selectedPosition 2.
                if (selectedPosition != -1 && selectedPosition != finalPosition) {
                    visibleItems.get(selectedPosition).setIsSelected(false);
                }

                visibleItems.get(finalPosition).setIsSelected(!visibleItems.get(finalPosition).getIsSelected());
                selectedPosition = finalPosition;
                // Up to two rows change, so the whole list is redrawn.
                notifyDataSetChanged();

                shiftListener.onDetailChanged(finalPosition, detail);
            }
        });

        // Puts the same listener back on the view model on every bind.
        viewModel.setListener(shiftListener);
    }

    /**
     * Clears every flagged item, not only the one at selectedPosition.
     */
    public void clearSelection() {
        selectedPosition = -1;

        for (ItemGetAtdPreSchDetail detail : this.visibleItems) {
            if (detail.getIsSelected()) {
                detail.setIsSelected(false);
            }
        }

        notifyDataSetChanged();
    }


    /**
     * selectedPosition is not reset here, so it can point at a row in the new list.
     */
    public void setItems(List<ItemGetAtdPreSchDetail> items) {
        this.allItems = items;
        this.visibleItems = items;
        notifyDataSetChanged();
    }

    /**
     * Lists with fewer than two items are left unchanged, and out-of-range positions throw. With
     * selection at 1, swapItems(1,3) moves the selection to 3, and swapItems(0,1) moves it to 0.
     */
    public void swapItems(int fromPosition, int toPosition) {

        if (visibleItems.size() < 2) {
            return;
        }

        ItemGetAtdPreSchDetail itemFrom = visibleItems.get(fromPosition);
        ItemGetAtdPreSchDetail itemTo = visibleItems.get(toPosition);

        // Swap the items
        visibleItems.set(fromPosition, itemTo);
        visibleItems.set(toPosition, itemFrom);

        if (selectedPosition == fromPosition) {
            selectedPosition = toPosition;
        } else if (selectedPosition == toPosition) {
            selectedPosition = fromPosition;
        }

        // Notify the adapter that the items have changed
        notifyDataSetChanged();
    }


    /**
     * Keeps its own reference to the item view, exposed through getItemView for the click binding.
     */
    public static class ShiftViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final LinearLayout listItemLayout;
        private final TextView nameText;

        public ShiftViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            this.listItemLayout = itemView.findViewById(R.id.work_shift_list_item_llListItem);
            this.nameText = itemView.findViewById(R.id.work_shift_list_item_tvWorkShiftName);
        }

        public View getItemView() {
            return itemView;
        }
    }

    /**
     * Each constant's code matches its name, and its index runs 0 to 2 in declaration order.
     */
    public enum BottomShiftType {
        work_shift("work_shift", 0, "", R.string.work_shift),
        location_shift("location_shift", 1, "1", R.string.location_shift),
        holiday_shift("holiday_shift", 2, "2", R.string.holiday_shift);

        private String code;
        private int index;
        private String type;

        private int titleRes;

        BottomShiftType(String code, int index, String type, int res) {
            this.code = code;
            this.index = index;
            this.type = type;

            this.titleRes = res;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }
        public String getType() {
            return type;
        }
    }
}
