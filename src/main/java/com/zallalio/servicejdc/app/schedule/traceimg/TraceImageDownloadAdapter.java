/*
 * Backs a RecyclerView of trace images that can be selected for download. addAll loads the full
 * set into originalData; filterAndNotify rebuilds data, the visible subset, from the current tab
 * filter, and it runs whenever the filter or the source changes. Selection is stored on the
 * wrapper objects (isSeleted flag and iOrderd number), which are shared by both lists, so a choice
 * made in one tab shows in every tab. The selection count and the limit are always computed over
 * originalData. Changes are reported to OnSelectionChangedListener unless
 * suppressSelectionCallback is set.
 */
package com.zallalio.servicejdc.app.schedule.traceimg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片下载列表 Adapter
 *
 */
public class TraceImageDownloadAdapter extends RecyclerView.Adapter<TraceImageDownloadAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private ImageFileUtility imgUtilLocal;

    /**
     * Final and refilled in place, so the reference returned by getFilteredData follows every
     * later filter change.
     */
    private final List<TraceImageWrapper> data;  //展示的图片列表
    private boolean showStarDebug = false;

    /**
     * Starts at ALL, so the first addAll shows every item.
     */
    private TraceImageBatchDownloadActivity.TraceImageTabType FilterType = TraceImageBatchDownloadActivity.TraceImageTabType.ALL;
    /**
     * Holds the same wrapper objects as data, so a flag set through either list shows in both.
     */
    private List<TraceImageWrapper> originalData = new ArrayList<>();

    /**
     * 选择上限（0 表示不限制）
     */
    private int maxSelectLimit = 0;

    /**
     * 为 true 时不触发选中状态回调
     */
    private boolean suppressSelectionCallback = false;

    private Context mContext;

    //图片点击回调
    private OnImageClickListener imageClickListener;

    public TraceImageDownloadAdapter(Context context, ImageFileUtility imgUtilLocal) {
        this.data = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.imgUtilLocal = imgUtilLocal;
    }

    /**
     * 设置筛选类型
     */
    public void setFilterType(TraceImageBatchDownloadActivity.TraceImageTabType type) {
        this.FilterType = type;
        filterAndNotify();
    }

    public TraceImageBatchDownloadActivity.TraceImageTabType getFilterType() {
        return FilterType;
    }

    /**
     * 根据当前筛选类型从原始数据筛选并刷新列表
     */
    private void filterAndNotify() {
        // REPORT keeps every note type except JobMsg and MESSAGE keeps only JobMsg, so together
        // the two tabs cover originalData. SELECTED keeps checked items, including items whose
        // checkbox is hidden.
        data.clear();  //清空列表
        for (TraceImageWrapper item : originalData) {  //遍历筛选
            switch (FilterType) {
                case ALL:
                    data.add(item);
                    break;
                case REPORT:
                    if (item.getNoteType() != ItemTraceNote.NoteType.JobMsg) {
                        data.add(item);
                    }
                    break;
                case MESSAGE:
                    if (item.getNoteType() == ItemTraceNote.NoteType.JobMsg) {
                        data.add(item);
                    }
                    break;
                case SELECTED:       //已选：只展示 getIsSeleted===true 的图片
                    if (item.getIsSeleted()) {
                        data.add(item);
                    }
                    break;
            }
        }
        refreshAndNotifySelection(); // 统一刷新列表并通知选择状态变化
    }

    /**
     * 设置数据源
     *
     * @param newData 新数据源
     */
    public void addAll(List<TraceImageWrapper> newData, boolean ResetSelected) {
        //数据源清空
        data.clear();
        // newData must not be null, because ArrayList.addAll throws NullPointerException on null.
        originalData.clear();

        //传入新数据源
        originalData.addAll(newData);

        //不保持勾选状态时，全部取消勾选，重置排序
        if (!ResetSelected) {
            // These are the caller's objects, so clearing their flags here also clears them for
            // anyone else who holds them.
            for (TraceImageWrapper item : originalData) {
                item.setIsSeleted(false);
                item.setIOrderd(-1);
            }
        }

        //根据筛选重新赋值
        filterAndNotify();
    }

    /**
     * 获取筛选后的数据
     */
    public List<TraceImageWrapper> getFilteredData() {
        // Returns the live internal list rather than a copy.
        return data;
    }

    /**
     * 获取原始数据（不受筛选影响）
     */
    public List<TraceImageWrapper> getOriginalData() {
        return originalData;
    }

    public void clear() {
        // Only the visible list is emptied; originalData stays, so the next setFilterType or
        // addAll brings the items back.
        data.clear();
        refreshAndNotifySelection(); // 清空后刷新列表并通知选择状态
    }

    /**
     * 根据 fileId 在 originalData 中查找（不受筛选影响）
     */
    public TraceImageWrapper findInOriginalByFileId(String targetFileId) {
        if (originalData == null || targetFileId == null) return null;
        for (TraceImageWrapper item : originalData) {
            if (item != null && targetFileId.equals(item.getFileID())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 在 List<TraceImageWrapper> 中按 fileId 查找下标（不存在返回 -1）
     */
    public int indexOfByFileId(List<TraceImageWrapper> list, String targetFileId) {
        if (list == null || targetFileId == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            TraceImageWrapper item = list.get(i);
            if (item != null && targetFileId.equals(item.getFileID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 复制当前可见列表，若处于 SELECTED 且锚点不在其中，补入 originalData 中的对应项
     */
    public List<TraceImageWrapper> buildListForBigImageRestore(@Nullable String seedFileId) {
        List<TraceImageWrapper> visibleList = new ArrayList<>(getFilteredData());
        // In the SELECTED tab, an anchor item that was deselected has already dropped out of data;
        // it is appended at the end of the copy so the caller's index lookup still finds it. In
        // other tabs the copy is returned unchanged.
        if (getFilterType() == TraceImageBatchDownloadActivity.TraceImageTabType.SELECTED
                && indexOfByFileId(visibleList, seedFileId) < 0
                && seedFileId != null) {
            TraceImageWrapper rescuedItem = findInOriginalByFileId(seedFileId);
            if (rescuedItem != null) {
                visibleList.add(rescuedItem);
            }
        }
        return visibleList;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_trace_image_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        TraceImageWrapper item = data.get(position);


        //加载缩略图
        TraceImageWrapper.DownloadState thumbDownloadState = item.getThumbDownloadState();
        // The thumbnail is decoded from its file path on each bind, which runs on the thread doing
        // the binding.
        if (thumbDownloadState == TraceImageWrapper.DownloadState.ThumbFinished) {
            //存在则为对应的缩略图表示
            holder.imgQueue.setImageDrawable(Drawable.createFromPath(item.getSmallFilePath(imgUtilLocal)));
        } else if (thumbDownloadState == TraceImageWrapper.DownloadState.Failed) {
            holder.imgQueue.setImageResource(R.drawable.loadfail);
        } else {
            holder.imgQueue.setImageResource(R.drawable.loadingimg);
        }


        //加载额外状态数据：上架、下载失败
        if ((item.getFullDownloadState() == TraceImageWrapper.DownloadState.FullFinished) && item.isHideCheckbox()) {
            //已上架，展示上架图标
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setImageResource(R.drawable.icon_on_shelf);
        } else if (item.getFullDownloadState() == TraceImageWrapper.DownloadState.Failed) {
            //图片下载失败
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setImageResource(R.drawable.atd_warn);
        } else {
            holder.imgStatus.setVisibility(View.INVISIBLE);
        }

        // 调试：大图已存在时显示标记
        if (showStarDebug && item.isFullDownloaded()) {
            holder.imgLocalExistMark.setVisibility(View.VISIBLE);
        } else {
            holder.imgLocalExistMark.setVisibility(View.GONE);
        }

        // Items with a hidden checkbox are the same ones changeSelection and the selection count
        // skip.
        holder.rlMultiSelected.setVisibility(item.isHideCheckbox() ? View.INVISIBLE : View.VISIBLE);
        holder.tvMultiSelected.setEnabled(item.getIsSeleted()); //图片按钮
        if (item.getIsSeleted()) {
            holder.tvMultiSelected.setText("✔");
            // setPadding takes pixels: the 6px padding over the coloured background shows as a
            // thicker border than the 2px used for unselected items.
            holder.frmQueueFrame.setPadding(6, 6, 6, 6);
            holder.frmQueueFrame.setBackgroundResource(R.color.C438EB9);
        } else {
            holder.tvMultiSelected.setText("");
            holder.frmQueueFrame.setPadding(2, 2, 2, 2);
            holder.frmQueueFrame.setBackgroundResource(R.color.C6C6C6C);
        }


        //选择框点击
        holder.rlMultiSelected.setOnClickListener(v -> changeSelection(position));

        //图片整体边框
        holder.frmQueueFrame.setOnClickListener(v -> {
            if (imageClickListener != null) {
                imageClickListener.onImageClick(v, position);
            }
        });

    }


    /**
     * 点选的选择顺序
     */
    public void changeSelection(int position) {
        // Deselecting is never limited. Selecting is refused once the selection count reaches
        // maxSelectLimit: with a limit of 3 and three items already selected anywhere in
        // originalData, a fourth tap only calls onSelectLimitReached.
        TraceImageWrapper bean = data.get(position);
        if (bean == null) {
            return;
        }
        // 不可选中的项点击直接忽略
        if (bean.isHideCheckbox()) {
            return;
        }

        if (bean.getIsSeleted()) {
            // 取消选中
            bean.setIsSeleted(false);
            bean.setIOrderd(-1);
        } else {
            // 选中：检查上限
            if (maxSelectLimit > 0 && getSelectedCountAll() >= maxSelectLimit) {
                // 已达上限，阻止选中并回调提示
                if (selectionChangedListener != null) {
                    selectionChangedListener.onSelectLimitReached(maxSelectLimit);
                }
                return;
            }
            bean.setIsSeleted(true);
        }

        //从原数据重新计算排序
        if (originalData != null) {
            // Numbers follow the order of originalData, not the order of the taps: for A, B, C
            // with A and C selected, A gets 1, C gets 2 and B gets -1.
            int i = 0;
            for (TraceImageWrapper item : originalData) {
                if (item.isHideCheckbox()) {
                    item.setIOrderd(-1);
                } else if (item.getIsSeleted()) {
                    item.setIOrderd(++i);
                } else {
                    item.setIOrderd(-1);
                }
            }
        }

        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(getSelectedCountAll());
            selectionChangedListener.onSelectionStatusChanged();
        }

        // 刷新当前项
        notifyItemChanged(position);
    }


    /**
     * 获取当前列表中的已选图片
     */
    public List<TraceImageWrapper> getSelected() {
        // Only the visible list is searched, and iOrderd is renumbered 1..n in that order, which
        // overwrites the numbering set by changeSelection.
        List<TraceImageWrapper> selectedList = new ArrayList<>();
        for (TraceImageWrapper item : data) {  //遍历筛选
            if (item.getIsSeleted()) {
                selectedList.add(item);
            }
        }

        // 按列表顺序重新赋值 iOrderd
        for (int i = 0; i < selectedList.size(); i++) {
            selectedList.get(i).setIOrderd(i + 1);
        }
        return selectedList;
    }

    public boolean isAllSelected() {
        for (TraceImageWrapper item : data) {
            // 大图已下载或已选中的项视为满足条件
            if (item.isFullDownloaded() || item.getIsSeleted()) continue;
            return false;
        }
        return true;
    }

    /**
     * 判断当前是否有任意图片被选中
     */
    public boolean isAnySelected() {
        for (TraceImageWrapper item : data) {
            if (item.getIsSeleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前是否为部分选中状态（既非全选也非全不选）
     */
    public boolean isPartialSelected() {
        return isAnySelected() && !isAllSelected();
    }

    /**
     * 计算所有页面选中的图片数量
     */
    public int getSelectedCountAll() {
        // Items with a hidden checkbox are skipped, so a selected flag on them never counts toward
        // maxSelectLimit.
        if (originalData == null) {
            return 0;
        }
        int count = 0;
        for (TraceImageWrapper item : originalData) {
            if (!item.isHideCheckbox() && item.getIsSeleted()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 外部修改了 originalData 中的选择状态后调用，
     * 重新触发筛选与列表刷新，并通知已选数量。
     */
    public void onExternalSelectionChanged() {
        // Refiltering removes items that were deselected elsewhere. filterAndNotify would notify
        // the listener itself, so that call is suppressed and the listener is notified once
        // afterwards; finally resets the flag even if filtering throws.
        if (FilterType == TraceImageBatchDownloadActivity.TraceImageTabType.SELECTED) {
            // 重新筛选，移除不再匹配的项；期间抑制选中回调
            suppressSelectionCallback = true;
            try {
                filterAndNotify();
            } finally {
                suppressSelectionCallback = false;
            }
            notifySelectionChanged();
        } else {
            // In the other tabs membership does not depend on selection, so a redraw is enough.
            notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    /**
     * 统一的列表刷新入口：
     * - notifyDataSetChanged：刷新 RecyclerView，让筛选效果立即体现
     * - notifySelectionChanged：检查 suppressSelectionCallback 标志，未静默时刷新选中状态与数量显示
     */
    public void refreshAndNotifySelection() {
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * 统一的选中状态变化通知入口：
     * 当 suppressSelectionCallback 为 true 时跳过
     */
    private void notifySelectionChanged() {
        if (suppressSelectionCallback) return;
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(getSelectedCountAll());
            selectionChangedListener.onSelectionStatusChanged();
        }
    }

    /**
     * 对传入的图片列表进行全选 / 取消全选。
     * 1. 列表中可选项未全部选中且未受上限阻止：全部选中（超过上限按顺序选到上限为止）
     * 2. 否则：取消列表中所有可选项的选择
     * 完成后刷新列表并通知已选数量与状态
     */
    public void toggleSelectAllWithLimit(List<TraceImageWrapper> piclist) {
        int selectedCount = getSelectedCountAll();
        // Without a limit, remaining is Integer.MAX_VALUE, so the select loop never stops early.
        int remaining = (maxSelectLimit > 0) ? Math.max(0, maxSelectLimit - selectedCount) : Integer.MAX_VALUE;

        // 判断列表中可选项是否全部已选中、是否存在已选中项
        boolean allSelectedInRange = true;
        boolean anySelectedInRange = false;
        for (TraceImageWrapper item : piclist) {
            if (item.isHideCheckbox()) continue; // 不可选中项不计入全选判定
            if (!item.getIsSeleted()) {
                allSelectedInRange = false;
            } else {
                anySelectedInRange = true;
            }
        }
        // Example with limit 5 and 5 already selected: if piclist holds both selected and
        // unselected items, everything in piclist is deselected. If piclist holds no selected
        // items, the select branch runs, stops at once, and reports that the limit was reached.
        if (!allSelectedInRange && !(anySelectedInRange && maxSelectLimit > 0 && selectedCount >= maxSelectLimit)) {
            // 未全选且未因上限受阻，执行全选
            int selectedInRange = 0;
            for (TraceImageWrapper item : piclist) {
                if (item.isHideCheckbox()) continue; // 跳过不可选中项
                if (item.getIsSeleted()) continue;
                if (remaining <= 0) break; // 已达上限，停止
                item.setIsSeleted(true);
                // New numbers continue from the existing count: with 2 already selected, the first
                // newly selected item gets 3, and the numbers are not recomputed against the order
                // of originalData.
                item.setIOrderd(selectedCount + (++selectedInRange));
                remaining--;
            }
            // 一项都未能选中时，提示已达上限
            if (selectedInRange == 0 && maxSelectLimit > 0 && selectionChangedListener != null) {
                selectionChangedListener.onSelectLimitReached(maxSelectLimit);
            }
        } else {
            // 已全选，或有已选项且已达上限：取消全选
            for (TraceImageWrapper item : piclist) {
                if (item.isHideCheckbox()) continue;
                item.setIsSeleted(false);
                item.setIOrderd(-1);
            }

        }

        // 刷新 RecyclerView 并通知选择状态
        refreshAndNotifySelection();

        // 再次通知已选数量与全选状态
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(getSelectedCountAll());
            selectionChangedListener.onSelectionStatusChanged();
        }
    }

    /**
     * 设置图片点击回调
     */
    public void setOnImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }
    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    /**
     * 设置选择上限（0 表示不限制）
     */
    public void setMaxSelectLimit(int limit) {
        this.maxSelectLimit = limit;
    }

    /**
     * 选中图片发生改变
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedCount);
        void onSelectionStatusChanged(); // 全选标记更新
        void onSelectLimitReached(int maxLimit); // 选中数达到上限的回调
    }

    private OnSelectionChangedListener selectionChangedListener;

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    /**
     * 调试模式：图片列表每个条目显示大图存在情况
     */
    public void setShowStarDebug(boolean show) {
        // Every row is redrawn so the existing-file mark appears or disappears at once.
        this.showStarDebug = show;
        notifyDataSetChanged();
    }

    public boolean isShowStarDebug() {
        return showStarDebug;
    }

    // 清除当前列表的选择
    public void clearCache() {
        // Only visible items are cleared, including items with a hidden checkbox. Items filtered
        // out keep their selection, so getSelectedCountAll can stay above zero.
        for (TraceImageWrapper item : data) {
            item.setIsSeleted(false);
            item.setIOrderd(-1);
        }
        refreshAndNotifySelection(); // 清除后刷新列表并同步选择状态
    }

    // 视图持有者
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgQueue;  // 图片
        /**
         * A single view shows either the on-shelf icon or the warning icon, depending on the
         * download state.
         */
        ImageView imgStatus;     // 上架、下载失败（互斥）
        TextView tvMultiSelected;

        FrameLayout frmQueueFrame;
        RelativeLayout rlMultiSelected;
        //本地大图已存在标记（调试用，仅 showStarDebug=true 时显示）
        ImageView imgLocalExistMark;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgQueue = itemView.findViewById(R.id.item_trace_image_download_imgQueue);
            imgStatus = itemView.findViewById(R.id.item_trace_image_download_imgStatus);
            rlMultiSelected = itemView.findViewById(R.id.item_trace_image_download_rlMultiSelected);
            tvMultiSelected = itemView.findViewById(R.id.item_trace_image_download_tvMultiSelected);
            frmQueueFrame = itemView.findViewById(R.id.item_trace_image_download_frmQueueFrame);
            imgLocalExistMark = itemView.findViewById(R.id.item_trace_image_download_localExistMark);
        }
    }
}
