/*
 * Holds the buttons of one row's swipe menu in the order they were added. A SwipeMenuCreator fills
 * it, and the view type and position record which row it was built for.
 */
package com.zallalio.servicejdc.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, with the row's view type and position when it was built.
 */
public class SwipeMenu {

    private Context mContext;
    /**
     * getMenuItems returns this list itself, so items added through that list also appear in the
     * menu.
     */
    private List<SwipeMenuItem> mItems;
    private int mViewType;
    private int mPosition;

    public SwipeMenu(Context context) {
        mContext = context;
        mItems = new ArrayList<SwipeMenuItem>();
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    public SwipeMenuItem getMenuItem(int index) {
        // The index follows the order of addMenuItem calls; an index out of range throws.
        return mItems.get(index);
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }
}
