/*
 * Fills each menu it is asked for with a single item built fresh on every call, so no item is
 * shared between rows. The title text is looked up from its resource id each time a menu is built.
 */
package com.zallalio.servicejdc.swipemenulistview;

import android.content.Context;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.DensityUtility;

/**
 * Gives every row one red swipe button that shows the given title string.
 */
public class TitleMenuCreator implements SwipeMenuCreator {

    private final Context context;
    private final int titleResId;

    public TitleMenuCreator(Context context, int titleResId) {
        this.context = context;
        this.titleResId = titleResId;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(context);
        item.setBackground(R.drawable.swipe_bg_red);
        // 95 dp converted to pixels for this context's screen density.
        item.setWidth(DensityUtility.dpToPx(context, 95));
        item.setTitle(context.getString(titleResId));
        item.setTitleSize(14);
        item.setTitleColor(context.getResources().getColor(android.R.color.white));
        menu.addMenuItem(item);
    }
}
