/*
 * Converts dp values to whole pixel counts in two ways, both from the display metrics of the
 * context's resources: dpToPx truncates the result and dp2px rounds it.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels for the screen of the given context.
 */
public abstract class DensityUtility {

    /**
     * Truncates the scaled value, so 95 dp at density 2.625 gives 249 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounds to the nearest pixel, so 95 dp at density 2.625 gives 249 px and 1 dp at 2.625 gives
     * 3 px.
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds half up for positive values; for negative dp the cast
        // still cuts toward zero, so -1 dp at 2.625 gives -2.
        return (int) (dp * scale + 0.5f);
    }
}
