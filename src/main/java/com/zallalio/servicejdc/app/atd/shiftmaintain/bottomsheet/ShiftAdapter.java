/*
 * Shows shift items in a RecyclerView, colored by each item's shift color, with a tap-to-select
 * behavior. A click deselects the item at the previously clicked position, toggles the clicked
 * item, stores its position in selectedPosition and reports it through the listener taken from
 * ShiftScheduleViewModel. setItems and clearSelection reset selectedPosition, and swapItems moves
 * it along with the swapped item. items and sourceItems always refer to the same list.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain.bottomsheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.atd.check.ShiftConflictChecker;
import app.atd.shiftschedule.ShiftScheduleViewModel;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;

import java.util.List;

public class ShiftAdapter extends RecyclerView.Adapter {
    /**
     * Position of the last clicked row, used as an index into items. It stays on that row even
     * after a second click toggles it off.
     */
    public int selectedPosition = RecyclerView.NO_POSITION; // 初始時沒有選中的位置
    private Context context;
    private List items;
    private List sourceItems;

    /**
     * Read from the view model once at construction; every click reports to it.
     */
    private ShiftScheduleViewModel.SlotListener selectionListener;
    private ShiftScheduleViewModel selectionHolder;

    /**
     * A null viewModel leaves both listener fields null. bindItem calls setListener on the view
     * model, so binding expects one to have been given.
     */
    public ShiftAdapter(Context context, List data, ShiftScheduleViewModel viewModel) {
        this.context = context;
        this.items = data;
        this.sourceItems = data;

        if (viewModel!= null){
            this.selectionHolder = viewModel;
            this.selectionListener = viewModel.getListener();
        }
    }

    /**
     * Returns null when there is no list; a position outside the list throws from the list itself.
     */
    public ItemZallaVo getItemAt(int position) {
        if (items != null) {
            return (ItemZallaVo) items.get(position);
        }
        return null;
    }

    public List getItems() {
        return items;
    }

    public void bindItem(ShiftViewHolder holder, int position) {
        // Uses the holder's absolute adapter position rather than the position argument. The click
        // lambda captures this value and the item from bind time.
        final int adapterPosition = holder.getAbsoluteAdapterPosition();
        final ItemZallaVo item = (ItemZallaVo) items.get(adapterPosition);

        String text = ShiftConflictChecker.getShiftTitle(context, item);

        holder.Name.setText(text);
        // The row layout always takes the shift color. A selected item also fills the name with
        // that color and white text, while an unselected item gets a white rounded box with black
        // text.
        if (item.getIsSelected()) {
            holder.listLayout.setBackgroundColor(item.getShiftColor());
            holder.Name.setBackgroundColor(item.getShiftColor());
            holder.Name.setTextColor(context.getColor(R.color.White));
        } else {
            holder.listLayout.setBackgroundColor(item.getShiftColor());
            holder.Name.setBackground(context.getDrawable(R.drawable.searchbox_bg_white_rounded));
            holder.Name.setTextColor(context.getColor(R.color.Black));
        }
        // 點擊時切換選取狀態
        holder.getRoot().setOnClickListener(view -> {
            // Example: item 2 is selected and row 5 is clicked. Item 2 is cleared, item 5 turns on
            // and selectedPosition becomes 5. Clicking 5 again turns it off, but selectedPosition
            // stays 5.
            if (selectedPosition != RecyclerView.NO_POSITION && selectedPosition != adapterPosition) {
                // 取消上一個選中的項目 (如有)
                ((ItemZallaVo) items.get(selectedPosition)).setIsSelected(false);
            }

            // 切換當前項目的選取狀態
            ((ItemZallaVo) items.get(adapterPosition)).setIsSelected(!((ItemZallaVo) items.get(adapterPosition)).getIsSelected());

            // 更新選中的位置
            selectedPosition = adapterPosition;

            // 通知資料改變，更新介面
            notifyDataSetChanged();

            // Runs after the redraw request and reports the position and the item captured at bind
            // time.
            selectionListener.onSlotChanged(adapterPosition, item);
        });

        // 將監聽器設回ViewModel
        selectionHolder.setListener(selectionListener);
    }

    @NonNull
    @Override
    public ShiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.work_shift_list_item, parent, false);
        return new ShiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so it is always a ShiftViewHolder.
        ShiftAdapter.ShiftViewHolder slotViewHolder = (ShiftAdapter.ShiftViewHolder) holder;
        bindItem(slotViewHolder, position);
    }

    public void clearSelection() {
        // Clears the stored position first, then the flag on every item, so a later click has no
        // previous row to deselect.
        selectedPosition = RecyclerView.NO_POSITION;
        // 取消所有選中狀態
        for (ItemZallaVo item : (List<ItemZallaVo>) items) {
            if (item.getIsSelected()) {
                item.setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position rather than item identity, so they change when items are swapped or
        // replaced.
        return position;
    }

    /**
     * Any previous selectedPosition is reset, since it may point past the end of the new list.
     */
    public void setItems(List items) {
        selectedPosition = RecyclerView.NO_POSITION;
        this.sourceItems = items;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Both positions must be inside the list. Lists with fewer than two items are left unchanged.
     * selectedPosition is moved with the swapped item.
     */
    public void swapItems(int fromPosition, int toPosition) {
        if (items.size() < 2) return;

        ItemZallaVo firstShift = (ItemZallaVo) items.get(fromPosition);
        ItemZallaVo secondShift = (ItemZallaVo) items.get(toPosition);
        items.set(fromPosition, secondShift);
        items.set(toPosition, firstShift);

        if (selectedPosition == fromPosition) {
            selectedPosition = toPosition;
        } else if (selectedPosition == toPosition) {
            selectedPosition = fromPosition;
        }

        notifyDataSetChanged();
    }

    public static class ShiftViewHolder extends RecyclerView.ViewHolder {
        private final View root;
        private final LinearLayout listLayout;
        private final TextView Name;

        public ShiftViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            listLayout = itemView.findViewById(R.id.work_shift_list_item_llListItem);
            Name = itemView.findViewById(R.id.work_shift_list_item_tvWorkShiftName);
        }

        public View getRoot() {
            return root;
        }
    }

    /**
     * Each constant carries a code equal to its name, an index matching its declaration order, a
     * type string and a title string resource.
     */
    public enum BottomShiftType {
        work_shift("work_shift", 0, "",R.string.work_shift),
        location_shift("location_shift", 1, "1",R.string.location_shift),
        holiday_shift("holiday_shift", 2, "2", R.string.holiday_shift),
        ;

        private String code;
        private int index;
        private String type;
        private int titleRes;

        BottomShiftType(String code, int index,String type, int titleRes) {
            this.code = code;
            this.index = index;
            this.type = type;
            this.titleRes = titleRes;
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
