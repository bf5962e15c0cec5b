/*
 * Lays a row's content view at full width with its menu view just past the right edge, then shifts
 * both left by the same offset to reveal the menu. onSwipe follows the finger through swipe and,
 * on release, chooses whether to open or close. smoothOpenMenu and smoothCloseMenu start an
 * OverScroller whose frames computeScroll applies until it finishes. The state field tells
 * computeScroll which scroller to read and tells callers whether the row is open. openMenu and
 * closeMenu jump straight to the end position.
 */
package com.zallalio.servicejdc.swipemenulistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.AbsListView;
import android.widget.OverScroller;

/**
 * One list row: the row's own content with its swipe menu to the right of it. A left swipe slides
 * the content out and the menu in; the list view passes its touch events to onSwipe.
 */
public class SwipeMenuLayout extends FrameLayout {

    /**
     * Given to the content view only when it has no id, and always to the menu view.
     */
    private static final int CONTENT_VIEW_ID = 1;
    private static final int MENU_VIEW_ID = 2;

    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;

    private View mContentView;
    private SwipeMenuView mMenuView;
    private int mDownX;
    private int state = STATE_CLOSE;
    private boolean isFling;
    /**
     * Fling thresholds in pixels, set in init from dp values. MAX_VELOCITYX is negative because a
     * leftward velocity is negative.
     */
    private int MIN_FLING;
    private int MAX_VELOCITYX;
    private OverScroller mOpenScroller;
    private OverScroller mCloseScroller;
    /**
     * The content offset when a close animation started; computeScroll subtracts the close
     * scroller's progress from it.
     */
    private int mBaseX;
    private int position;
    private Interpolator mCloseInterpolator;
    private Interpolator mOpenInterpolator;
    private float mDownRawX;
    private long mDownTime;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        this(contentView, menuView, null, null);
    }

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView,
                           Interpolator closeInterpolator, Interpolator openInterpolator) {
        super(contentView.getContext());
        mCloseInterpolator = closeInterpolator;
        mOpenInterpolator = openInterpolator;
        mContentView = contentView;
        mMenuView = menuView;
        // The interpolators are assigned before init, which reads them to build the scrollers.
        mMenuView.setLayout(this);
        init();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        mMenuView.setPosition(position);
    }

    private void init() {
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Example at density 2: MIN_FLING is 30 pixels and MAX_VELOCITYX is -1000 pixels per
        // second.
        MIN_FLING = dp2px(15);
        MAX_VELOCITYX = -dp2px(500);

        if (mCloseInterpolator != null) {
            mCloseScroller = new OverScroller(getContext(), mCloseInterpolator);
        } else {
            mCloseScroller = new OverScroller(getContext());
        }
        if (mOpenInterpolator != null) {
            mOpenScroller = new OverScroller(getContext(), mOpenInterpolator);
        } else {
            mOpenScroller = new OverScroller(getContext());
        }

        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContentView.setLayoutParams(contentParams);
        if (mContentView.getId() < 1) {
            mContentView.setId(CONTENT_VIEW_ID);
        }

        mMenuView.setId(MENU_VIEW_ID);
        mMenuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        addView(mContentView);
        addView(mMenuView);
    }

    /**
     * Takes one touch event of a swipe on this row. Returns true while the row is being swiped.
     */
    public boolean onSwipe(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownRawX = event.getX();
                mDownTime = event.getEventTime();
                isFling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dis = (int) (mDownX - event.getX());
                if (state == STATE_OPEN) {
                    // On an open row the offset starts from the full menu width. Example: with a
                    // 200-pixel menu, a finger 50 pixels right of the down point gives -50 + 200 =
                    // 150.
                    dis += mMenuView.getWidth();
                }
                swipe(dis);
                break;
            case MotionEvent.ACTION_UP:
                // A quick leftward move counts as a fling and opens the menu at once.
                long duration = event.getEventTime() - mDownTime;
                float distanceX = mDownRawX - event.getX();
                // Example at density 2: 60 pixels left in 50 ms gives -1200 pixels per second,
                // below -1000, so it counts as a fling.
                if (duration > 0 && distanceX > MIN_FLING) {
                    float velocityX = -distanceX * 1000f / duration;
                    if (velocityX < MAX_VELOCITYX) {
                        isFling = true;
                    }
                }
                // The half-width test counts only the movement since the down event. An open row
                // released without a leftward move of over half the menu width therefore closes.
                if (isFling || (mDownX - event.getX()) > (mMenuView.getWidth() / 2)) {
                    // open
                    smoothOpenMenu();
                } else {
                    // close
                    smoothCloseMenu();
                    // false tells the caller the row ended closed; every other event returns true.
                    return false;
                }
                break;
        }
        return true;
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    private void swipe(int dis) {
        // The offset is clamped to the range 0 to the menu width, so the content never moves right
        // of its place.
        if (dis > mMenuView.getWidth()) {
            dis = mMenuView.getWidth();
        }
        if (dis < 0) {
            dis = 0;
        }
        // The content shifts left by dis and the menu is laid right after the content's right
        // edge, so the two stay joined.
        mContentView.layout(-dis, mContentView.getTop(),
                mContentView.getWidth() - dis, getMeasuredHeight());
        mMenuView.layout(mContentView.getWidth() - dis, mMenuView.getTop(),
                mContentView.getWidth() + mMenuView.getWidth() - dis,
                mMenuView.getBottom());
    }

    @Override
    public void computeScroll() {
        if (state == STATE_OPEN) {
            // The open scroller's x is the offset itself. postInvalidate asks for the next frame
            // until computeScrollOffset reports the animation done.
            if (mOpenScroller.computeScrollOffset()) {
                swipe(mOpenScroller.getCurrX());
                postInvalidate();
            }
        } else {
            if (mCloseScroller.computeScrollOffset()) {
                // The close scroller runs from 0 to mBaseX, so the offset falls from mBaseX to 0.
                swipe(mBaseX - mCloseScroller.getCurrX());
                postInvalidate();
            }
        }
    }

    public void smoothCloseMenu() {
        state = STATE_CLOSE;
        // The content's left edge, negated, is the current offset. Example: left -120 gives a 350
        // ms scroll of 120 pixels.
        mBaseX = -mContentView.getLeft();
        mCloseScroller.startScroll(0, 0, mBaseX, 0, 350);
        postInvalidate();
    }

    public void smoothOpenMenu() {
        state = STATE_OPEN;
        // Starts at the current offset and covers the rest of the way to the menu width. Example:
        // a 200-pixel menu with left -80 starts at 80 and scrolls 120.
        mOpenScroller.startScroll(-mContentView.getLeft(), 0,
                mMenuView.getWidth() + mContentView.getLeft(), 0, 350);
        postInvalidate();
    }

    /**
     * Closes the menu at once, without animation.
     */
    public void closeMenu() {
        // A running close animation is stopped, so computeScroll no longer moves the row.
        if (mCloseScroller.computeScrollOffset()) {
            mCloseScroller.abortAnimation();
        }
        if (state == STATE_OPEN) {
            state = STATE_CLOSE;
            swipe(0);
        }
    }

    public void openMenu() {
        if (state == STATE_CLOSE) {
            state = STATE_OPEN;
            swipe(mMenuView.getWidth());
        }
    }

    public View getContentView() {
        return mContentView;
    }

    public SwipeMenuView getMenuView() {
        return mMenuView;
    }

    private int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu gets an unlimited width, so it takes its own width, and exactly the row's
        // height.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Puts the content at 0 and the menu beyond the right edge, the closed layout; swipe moves
        // both after this.
        mContentView.layout(0, 0, getMeasuredWidth(),
                mContentView.getMeasuredHeight());
        mMenuView.layout(getMeasuredWidth(), 0,
                getMeasuredWidth() + mMenuView.getMeasuredWidth(),
                mContentView.getMeasuredHeight());
    }

}
