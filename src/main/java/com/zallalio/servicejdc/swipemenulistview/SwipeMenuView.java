/*
 * Builds the row of buttons shown when a list item is swiped, one vertical cell per SwipeMenuItem
 * with the item's width, background, optional icon and optional title. Each cell's view id is its
 * index in the menu. A click on a cell goes to the listener with that index, but only while the
 * layout given through setLayout reports the menu as open.
 */
package com.zallalio.servicejdc.swipemenulistview;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;



// LinearLayout 是一種線形系的佈局，它會將組件排列成一行或一列。此外每個組件都可設定佔據了部份比例的控件空間。
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    private SwipeMenuListView listView;
    private SwipeMenu menu;
    private OnSwipeItemClickListener onSwipeItemClickListener;
    private int position;

    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        this.listView = listView;
        this.menu = menu;
        // Ids start at 0 and follow the menu item order, so the id passed on a click is the item's
        // index.
        int id = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            addItem(item, id++);
        }
    }

    // 將 item 資料加入到 Menu 的內容中
    private void addItem(SwipeMenuItem item, int id) {
        // 取得 Item 寬度
        LayoutParams params = new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT);
        // 建立 Item 內可動態管理的內容的 Layout，它可以使這些內容可垂直/水平管理
        LinearLayout parent = new LinearLayout(getContext());
        parent.setId(id);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(params);
        parent.setBackgroundDrawable(item.getBackground());
        parent.setOnClickListener(this);
        addView(parent);

        // 加入 icon
        if (item.getIcon() != null) {
            parent.addView(createIconView(item));
        }
        // 加入名稱
        if (!TextUtils.isEmpty(item.getTitle())) {
            parent.addView(createTitleView(item));
        }
    }

    // 建立 icon 
    private ImageView createIconView(SwipeMenuItem item) {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(item.getIcon());
        return iv;
    }
    
    // 建立名稱
    private TextView createTitleView(SwipeMenuItem item) {
        TextView tv = new TextView(getContext());
        tv.setText(item.getTitle());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(item.getTitleSize());
        tv.setTextColor(item.getTitleColor());
        return tv;
    }

    // 取得 Item 項目的點及事件
    public OnSwipeItemClickListener getOnSwipeItemClickListener() {
        return onSwipeItemClickListener;
    }

    public int getPosition() {
        return position;
    }

    // 點及事件觸發
    @Override
    public void onClick(View v) {
        // layout is read here, so once a listener is set, setLayout has to be called before any
        // cell is clicked.
        if (onSwipeItemClickListener != null 
                && this.layout.isOpen()) {
            onSwipeItemClickListener.onItemClick(this, menu, v.getId());
        }
    }

    private SwipeMenuLayout layout;

    public void setLayout(SwipeMenuLayout layout) {
        this.layout = layout;
    }

    public void setOnSwipeItemClickListener(
            OnSwipeItemClickListener onSwipeItemClickListener
    ) {
        this.onSwipeItemClickListener = onSwipeItemClickListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

}
