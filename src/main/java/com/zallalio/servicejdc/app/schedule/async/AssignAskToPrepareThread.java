/*
 * Builds the user list for an assign or ask-to selection page off the caller's thread and hands it
 * back through a Handler. run rebuilds the full user list from its string form and optionally
 * clears its selection flags. It then merges in the current page's selection through
 * ScheduleAssignUtil and drops any user already chosen on the other page, so one person is not
 * picked on both. Config decides which selection counts as current: forAskToPage swaps the two
 * lists, so run reads selectedAssign as this page and selectedAskTo as the other page.
 */
package com.zallalio.servicejdc.app.schedule.async;

import android.os.Handler;
import android.os.Looper;

import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.schedule.util.ScheduleAssignUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AssignAskToPrepareThread implements Runnable {

    /**
     * Records in Config which page the list is being built for.
     */
    public enum PageKind { ASSIGN, ASK_TO }

    public interface OnPreparedListener {
        void onPrepared(List<ItemListData> T_lstItemDisplay); // 回主執行緒
    }

    /**
     * Holds the inputs for one run. Only the two factories create it, and both turn on mutual
     * exclusion and flag clearing.
     */
    public static final class Config {
        public final PageKind page;
        public final List<ItemListData> allUsers;
        public final List<ItemListData> selectedAssign;
        public final List<ItemListData> selectedAskTo;
        public final boolean doMutualExclusion;
        public final boolean clearFlags; // 清掉 isSelect/selectType/isExpand

        private Config(PageKind page,
                       List<ItemListData> allUsers,
                       List<ItemListData> selectedAssign,
                       List<ItemListData> selectedAskTo,
                       boolean doMutualExclusion,
                       boolean clearFlags) {
            this.page = page;
            this.allUsers = allUsers;
            this.selectedAssign = selectedAssign;
            this.selectedAskTo = selectedAskTo;
            this.doMutualExclusion = doMutualExclusion;
            this.clearFlags = clearFlags;
        }

        public static Config forAssignPage(
                List<ItemListData> allUsers,
                List<ItemListData> selectedAssign,
                List<ItemListData> selectedAskTo) {
            return new Config(PageKind.ASSIGN, allUsers, selectedAssign, selectedAskTo, true, true);
        }

        public static Config forAskToPage(
                List<ItemListData> allUsers,
                List<ItemListData> selectedAssign,
                List<ItemListData> selectedAskTo) {
            // The two selections are passed in swapped order here, so the field named
            // selectedAssign holds the ask-to choices when this page is built.
            return new Config(PageKind.ASK_TO, allUsers, selectedAskTo, selectedAssign, true, true);
        }
    }

    private final Handler mainHandler;
    private final Config cfg;
    private final OnPreparedListener callback;

    public AssignAskToPrepareThread(Handler mainHandler,
                                    Config cfg,
                                    OnPreparedListener callback) {
        // A null handler falls back to one on the main looper, so onPrepared runs on the UI thread
        // either way.
        this.mainHandler = (mainHandler != null) ? mainHandler : new Handler(Looper.getMainLooper());
        this.cfg = cfg;
        this.callback = callback;
    }

    // ---------- Utils ----------

    private void clearSelectFlags(List<ItemListData> list) {
        // Sets every non-null entry to unselected, selectType 0 and collapsed, so flags left over
        // from an earlier display do not carry into the new one.
        if (list == null) return;
        for (ItemListData d : list) {
            if (d == null) continue;
            d.setIsSelect(false);
            d.setSelectType(0);
            d.setIsExpand(false);
        }
    }

    /**
     * Rebuilds the list by converting it to a string and back, so run works on objects built from
     * that form rather than on the caller's list. A null input yields an empty list.
     */
    private List<ItemListData> deepCloneListData(List<ItemListData> in) {
        if (in == null) return new ArrayList<>();
        return ItemListData.convStringToList(ItemListData.convListToString(in));
    }

    /**
     * 從 orgList 中移除與 selList key 相同的項目（用 Iterator 安全刪）
     */
    public static void removeOverlapByKey(List<ItemListData> selList, List<ItemListData> orgList) {
        // Puts the selList keys into a set for lookups. For selList keys {A, B} and orgList keys
        // [A, C, B, D], orgList becomes [C, D]. Null entries in orgList are kept.
        if (orgList == null || orgList.isEmpty()) return;

        Set<String> orgKeys = new HashSet<>();
        if (selList != null) {
            for (ItemListData s : selList) {
                orgKeys.add(s.getKey());
            }
        }

        // Removing through the iterator avoids the ConcurrentModificationException that
        // orgList.remove inside a for-each loop would raise.
        Iterator<ItemListData> iterator = orgList.iterator();
        while (iterator.hasNext()) {
            ItemListData org = iterator.next();
            if (org != null && orgKeys.contains(org.getKey())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void run() {
        // 以基礎列表做深拷貝，避免共享參考
        List<ItemListData> base = deepCloneListData(cfg.allUsers);
        // Guards against the string round trip yielding null.
        if (base == null) base = new ArrayList<>();
        if (cfg.clearFlags) clearSelectFlags(base);

        // Because of the swap in forAskToPage, both kinds resolve to the same stored field, which
        // holds the current page's own selection.
        final List<ItemListData> selectedWhichTag = cfg.selectedAssign;
        final List<ItemListData> source = (selectedWhichTag != null) ? selectedWhichTag : new ArrayList<>();
        // Merges with SelSelect as the type: base holds every user and source holds the current
        // page's picks.
        final List<ItemListData> T_lstItemDisplay = ScheduleAssignUtil.getMergeLstItemListData(base, source, ScheduleAssignUtil.SelectType.SelSelect);

        if (cfg.doMutualExclusion) {
            final List<ItemListData> selectedAnotherTag = cfg.selectedAskTo;
            // A null selection on the other page removes nothing, because an empty key set matches
            // no entry.
            if (selectedAnotherTag == null) {
                removeOverlapByKey(new ArrayList<>(), T_lstItemDisplay);
            } else {
                removeOverlapByKey(selectedAnotherTag, T_lstItemDisplay);
            }
        }

        // With no listener the prepared list is dropped. The lambda captures the final list, so
        // the main thread gets exactly what this run built.
        if (callback != null) {
            mainHandler.post(() -> callback.onPrepared(T_lstItemDisplay));
        }
    }
}
