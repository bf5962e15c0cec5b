/*
 * Sets a view's four margins in place on the layout parameters it already has, so a view without
 * parameters (null) or with plain ones is left alone.
 */
package com.zallalio.servicejdc.app.utilities;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the margins of a view whose layout parameters support margins.
 */
public class ViewMarginUtility {

    /**
     * Margins are in pixels. A view whose layout parameters carry no margins is left unchanged.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            // Changing the parameters object in place does not re-measure the view on its own,
            // hence the layout request.
            view.requestLayout();
        }
    }
}
