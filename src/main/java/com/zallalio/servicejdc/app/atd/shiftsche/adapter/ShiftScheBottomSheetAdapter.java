/*
 * RecyclerView adapter that lists shift details as colored rows with single selection. Rows come
 * from items, which starts as dataSource and is reset together with it. selectedPosition tracks
 * the last clicked row, and each Detail carries its own isSelected flag, which bindItem uses to
 * choose the row's look. A click clears the previous row's flag, toggles the clicked one, redraws
 * all rows and notifies every registered OnItemSelectedListener. The nested BottomShiftType enum
 * pairs each bottom-sheet category with a code, an index, a type string and a title resource.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.shiftsche.viewmodel.ShiftScheWorkShiftViewModel;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;

import app.atd.shiftcheck.ShiftCheckHelper;

import java.util.ArrayList;
import java.util.List;

public class ShiftScheBottomSheetAdapter extends RecyclerView.Adapter<ShiftScheBottomSheetAdapter.ItemViewHolder> {
    //底部表項目的類型
    public enum BottomShiftType {
        /**
         * Index values follow declaration order (0, 1, 2); the work-shift type string is empty.
         */
        work_shift("work_shift", 0, "", R.string.work_shift),
        location_shift("location_shift", 1, "1", R.string.location_shift),
        holiday_shift("holiday_shift", 2, "2", R.string.holiday_shift);

        private int index;
        private String code;
        private String type;
        private int titleRes;

        BottomShiftType(String code, int index, String type, int titleRes) {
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

    private Context context;
    private List<InfoGetZallaVoDetail.Detail> items;
    private List<InfoGetZallaVoDetail.Detail> dataSource;
    /**
     * -1 means no row is selected; setItems and clearSelection both set it back to -1.
     */
    public int selectedPosition = -1;
    private final List<OnItemSelectedListener> itemSelectedListeners = new ArrayList<>();

    /**
     * items and dataSource start as the same list reference, so in-place edits such as swapItems
     * show through both.
     */
    public ShiftScheBottomSheetAdapter(Context context, List<InfoGetZallaVoDetail.Detail> dataSource, ShiftScheWorkShiftViewModel viewModel) {
        this.context = context;
        this.dataSource = dataSource;
        this.items = dataSource;
    }

    public void addListener(OnItemSelectedListener listener) {
        if (listener != null) {
            itemSelectedListeners.add(listener);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id follows the slot rather than the Detail when rows
        // are swapped.
        return position;
    }

    public InfoGetZallaVoDetail.Detail getItem(int position) {
        if (items != null) {
            // There is no bounds check, so position must lie within items.
            return items.get(position);
        }
        return null;
    }

    public List<InfoGetZallaVoDetail.Detail> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    public void setItems(List<InfoGetZallaVoDetail.Detail> items) {
        // The selection is reset because the old index may not exist, or may point to a different
        // Detail, in the new list.
        this.items = this.dataSource = items;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void swapItems(int oldPosition, int newPosition) {
        // Swaps within the caller's list itself; both positions must be valid indexes.
        if (items.size() < 2) return;

        // 直接交換兩個item的位置
        InfoGetZallaVoDetail.Detail item1 = items.get(oldPosition);
        InfoGetZallaVoDetail.Detail item2 = items.get(newPosition);

        items.set(oldPosition, item2);
        items.set(newPosition, item1);
        // Keeps the selection on the same Detail: if row 2 is selected and rows 2 and 5 swap,
        // selectedPosition becomes 5.
        if (selectedPosition == oldPosition) {
            selectedPosition = newPosition;
        } else if (selectedPosition == newPosition) {
            selectedPosition = oldPosition;
        }

        // 更新適配器以反映變更
        notifyDataSetChanged();
    }

    public void bindItem(ItemViewHolder holder, int position) {
        // Uses the holder's current adapter position instead of the position argument; the click
        // lambda below captures this value.
        var currentPosition = holder.getAbsoluteAdapterPosition();
        var item = items.get(currentPosition);
        //班次名稱
        String name2 = ShiftCheckHelper.getShiftDisplayName(context, item);
        holder.nameText.setText(name2);

        // When selected, the row and the name both take the shift color with white text; otherwise
        // the name sits in a rounded white box with black text over the colored row.
        if (item.getIsSelected()) {
            holder.listItemLayout.setBackgroundColor(item.getShiftColor());
            holder.nameText.setBackgroundColor(item.getShiftColor());
            var white = context.getColor(R.color.White);
            holder.nameText.setTextColor(white);
        } else {
            holder.listItemLayout.setBackgroundColor(item.getShiftColor());
            Drawable whiteText = context.getDrawable(R.drawable.searchbox_bg_white_rounded);
            holder.nameText.setBackground(whiteText);
            var black = context.getColor(R.color.Black);
            holder.nameText.setTextColor(black);

        }

        //item點擊監聽器，box的選取狀態
        holder.getItemView().setOnClickListener(v -> {
            //以前選取的
            if (selectedPosition != -1 && selectedPosition != currentPosition) {
                // Only a different, previously selected row is cleared; clicking the same row
                // again skips this and toggles it off below, while selectedPosition keeps pointing
                // at it.
                items.get(selectedPosition).setIsSelected(false);
            }


            //目前選取的
            var isCurrentSelect = !item.getIsSelected();
            item.setIsSelected(isCurrentSelect);
            // 记录当前点击的位置为选中位置
            selectedPosition = currentPosition;

            // A full redraw, so both the old and the new row pick up their changed flags.
            notifyDataSetChanged();

            // Listeners are also called when a click deselects a row, so they must check
            // item.getIsSelected() to tell the two cases apart.
            for (OnItemSelectedListener listener : itemSelectedListeners) {
                listener.onItemSelected(currentPosition, item);
            }

        });

    }


    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.work_shift_list_item, parent, false);

        return new ItemViewHolder(view);
    }

    public void clearSelection() {
        // 清除之前選取的位置
        selectedPosition = -1;
        // Clears the flag on every item rather than only the one at selectedPosition, so no row is
        // left highlighted even if the two disagree.
        for (var itm : items) {
            if (itm.getIsSelected()) {
                itm.setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, InfoGetZallaVoDetail.Detail item);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout listItemLayout;
        private final TextView nameText;
        private final View itemRoot;


        /**
         * Looks up the row container and the name text once per holder in the work_shift_list_item
         * layout.
         */
        public ItemViewHolder(@NonNull View view) {
            super(view);
            itemRoot = view;
            listItemLayout = view.findViewById(R.id.work_shift_list_item_llListItem);
            nameText = view.findViewById(R.id.work_shift_list_item_tvWorkShiftName);
        }

        public View getItemView() {
            return itemRoot;
        }


    }
}
