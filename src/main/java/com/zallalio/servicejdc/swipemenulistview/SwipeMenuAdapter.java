/*
 * Wraps an existing ListAdapter so that each row of a SwipeMenuListView carries a swipeable menu
 * behind its content. Every data and observer call is passed to the wrapped adapter. getView
 * builds a SwipeMenuLayout that pairs the wrapped row view with a SwipeMenuView. Subclasses fill
 * each menu in createMenu. Because the adapter registers itself as the item click listener,
 * subclasses also handle menu clicks in onItemClick.
 */
package com.zallalio.servicejdc.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;


public abstract class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {
    private ListAdapter wrappedAdapter;
    private Context context;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        this.wrappedAdapter = adapter;
        this.context = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return this.wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public int getCount() {
        return this.wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return this.wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return this.wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return this.wrappedAdapter.getItemViewType(position);
    }

    /**
     * The container must be a SwipeMenuListView and any recycled view must be a SwipeMenuLayout,
     * since both are cast without checks.
     */
    @Override
    public View getView(final int index, View view, ViewGroup container) {
        // index 是 ListView 的位置
        SwipeMenuLayout itemLayout = null;
        // 此方式重覆使用 Item，若該 Item Layout 從未使用，需重新建立
        if (view == null) {
            // 取得原始 ListView 資料
            View contentView = this.wrappedAdapter.getView(index, view, container);
            // 建立 SwipeMenu，並設定 view type
            SwipeMenu menu = new SwipeMenu(context);
            // Setting the view type before createMenu lets a subclass build a different menu for
            // each row type; recycling is per view type, so a reused row keeps a menu built for
            // its own type.
            menu.setViewType(getItemViewType(index));
            menu.setPosition(index);
            // 依自訂方式設定 menu 的內容
            createMenu(menu);
            // 將 menu 內容設為可滑動內容
            SwipeMenuView menuView =
                    new SwipeMenuView(menu, (SwipeMenuListView) container);
            menuView.setOnSwipeItemClickListener(this);
            SwipeMenuListView listView = (SwipeMenuListView) container;
            itemLayout =
                    new SwipeMenuLayout(contentView, menuView,
                            listView.getCloseInterpolator(),
                            listView.getOpenInterpolator()
                    );
            itemLayout.setPosition(index);
        }
        else {
            itemLayout = (SwipeMenuLayout) view;
            // 關閉可滑動內容
            itemLayout.closeMenu();
            // 設定位置
            itemLayout.setPosition(index);
            // 更新原始 ListView Item 內容
            this.wrappedAdapter.getView(index, itemLayout.getContentView(), container);
        }
        return itemLayout;
    }

    @Override
    public int getViewTypeCount() {
        return this.wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return this.wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return this.wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return this.wrappedAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered straight on the wrapped adapter, so its data-change
        // notifications reach the list directly.
        this.wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return this.wrappedAdapter;
    }

    public abstract void createMenu(SwipeMenu menu);

}
