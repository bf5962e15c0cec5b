/*
 * Lets a ViewPager use wrap_content for its height: each attached page is measured at its natural
 * height, and the pager becomes as tall as the tallest of them.
 */
package com.zallalio.servicejdc.app.custhist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose height follows its pages: with a height that is not fixed (wrap_content), it
 * is as tall as its tallest page plus its vertical padding.
 */
public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A fixed height (exact size or match_parent) is kept as it is.
        if (heightMode != MeasureSpec.EXACTLY) {
            // Pages are measured within the pager's width minus its horizontal padding, keeping
            // the parent's width mode. max(0, ...) keeps the size from going negative when the
            // padding is wider than the pager.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()),
                    MeasureSpec.getMode(widthMeasureSpec));
            int height = 0;
            // Only pages currently attached as children are measured. Pages the ViewPager has not
            // created yet do not count toward the height.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // UNSPECIFIED height lets each page report its full natural height with no limit.
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int childHeight = child.getMeasuredHeight();
                if (childHeight > height) {
                    height = childHeight;
                }
            }
            height += getPaddingTop() + getPaddingBottom();
            // Example: pages of 300 and 500 px with 8 px of padding at top and bottom give 516.
            // Under AT_MOST 400 that becomes 400.
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            // Passed to super as an exact height, so ViewPager sizes itself and its pages to this
            // value.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
