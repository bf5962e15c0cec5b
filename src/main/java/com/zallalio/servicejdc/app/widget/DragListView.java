/*
 * A ListView whose rows can be reordered by dragging a handle. While the list is unlocked, a down
 * press over a row's handle records the start row, the touch offsets and the scroll bounds, and
 * shows a bitmap of the row in a window overlay. onTouchEvent then moves the overlay, swaps rows
 * in the schedule_sort_list_Adapter one step at a time and auto-scrolls near the edges. On up or
 * cancel it removes the overlay and reports the start and end indices to the DragFinishListener.
 * The adapter must be a schedule_sort_list_Adapter.
 */
package com.zallalio.servicejdc.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.schedule.schedule_sort_list_Adapter;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

public class DragListView extends ListView{
    // 其他参数
    private static final String TAG = DragListView.class.getSimpleName();// Tag
    /**
     * Fetched in createDragView; onDragMove and removeDragView use it only while an overlay
     * exists.
     */
    private WindowManager windowManager;
    private DragFinishListener dragListener;// 拖动监听

    // 可拖动布局的参数
    private int dragBeginPosition;// 拖动位置的索引
    private int dragEndPosition;// 拖动到某位置的索引
    /**
     * The row the adapter currently treats as the dragged one; it lags dragEndPosition until
     * updateDragPosition swaps them.
     */
    private int tempPosition;
    private ImageView dragImageView;// 要拖动的布局

    private WindowManager.LayoutParams layoutParams;// 拖动布局的参数
    private int itemTouchOffsetY;// 点击位置的view里面的偏移量
    private int statusBarOffset;// 列表在屏幕上的Y偏移

    // 滚动参数
    private int scrollTopBound;// 滚动区域上
    private int scrollBottomBound;// 滚动区域下
    private int scrollStep;// 滚动速度，>0向后滚动，<0向前滚动，=0不滚动

    /**
     * Starts locked, so no drag can begin until setLock(false) is called.
     */
    private boolean locked = true;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 计算当前拖动的位置所处的全体位置的哪里
     * @param y 当前拖动的位置
     */
    private void updateDragPosition(int y) {
        // The swap applies the target found on the previous move; the target computed below is
        // applied on the next call. For example, with tempPosition 2 and dragEndPosition 3, this
        // calls adapter.update(2, 3) and sets tempPosition to 3.
        if(dragEndPosition < getAdapter().getCount()) {
            schedule_sort_list_Adapter adapter = (schedule_sort_list_Adapter) getAdapter();
            // 更新数据
            if (dragEndPosition != tempPosition) {
                adapter.update(tempPosition, dragEndPosition);
                tempPosition = dragEndPosition;
            }
        }
        // This local shadows the field and only holds the lookup result.
        int tempPosition = pointToPosition(0, y);
        if (tempPosition != AdapterView.INVALID_POSITION) {
            dragEndPosition = tempPosition;
        }
        // Needs at least one visible child. Above the first or below the last visible row, the
        // target is clamped to the first or last adapter index.
        if (y < getChildAt(0).getTop()) {
            // 超过上边界了
            dragEndPosition = 0;
        } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
            // 超过下边界了
            dragEndPosition = getAdapter().getCount() - 1;
        }
    }

    /**
     * 创建拖动的图片
     *
     * @param itemView 拖动开始时被加载的源view
     * @param y 触控拖动的Y轴位置
     */
    private void createDragView(Bitmap itemView, int y) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP;// 设置重心，依据重心确定双坐标轴方向，左上角为(0,0)
        // -2表示包裹内容，-1表示填充屏幕
        layoutParams.x = 0;// 左上角相对原点坐标
        // Converts list y to screen y so the image's top stays where the row's top was under the
        // finger. For example, y 300, itemTouchOffsetY 40 and statusBarOffset 200 give 460.
        layoutParams.y = y - itemTouchOffsetY + statusBarOffset;// 左上角相对原点坐标
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;// 布局真实宽度
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;// 布局真实高度
        // Not focusable and not touchable, so the touch stream keeps reaching the list rather than
        // the overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;// 点击之外的区域
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(itemView);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, layoutParams);
        this.dragImageView = imageView;
    }

    /**
     * 拖动到上下边界区域时自动滚动列表
     *
     * @param y 当前拖动的位置
     */
    public void autoScroll(int y) {
        // Above the top bound, the step grows by 1 px for every 10 px past the bound. For example,
        // with a bound of 300 and y 250 the step is 50/10+1 = 6. Below the bottom bound the step
        // is negative: with a bound of 600 and y 650, -(51)/10 gives -5. Between the bounds the
        // step is 0.
        int length = 0;
        if (y < scrollTopBound) {
            // 上边界滚动，越过上边界的长度短则滚动慢，长则滚动快
            length = (scrollTopBound - y) / 10 + 1;// 至少滚动一个像素
        } else if (y > scrollBottomBound) {
            // 下边界滚动
            length = -(y - scrollBottomBound + 1) / 10;// 负值
        }
        scrollStep = length;
        // Only a visible target row can be repositioned; if it is off screen, nothing scrolls.
        View child = getChildAt(dragEndPosition - this.getFirstVisiblePosition());
        if (child != null) {
            // Moving the target row's top by scrollStep scrolls the list. A positive step pushes
            // rows down and reveals those above; a negative step pulls rows up.
            setSelectionFromTop(dragEndPosition, child.getTop() + scrollStep);
        }
    }

    /**
     * Triggered when dragging
     *
     * @param y 当前拖动的位置
     */
    public void onDragMove(int y) {
        int top = itemTouchOffsetY;// 触控拖动的偏移量
        ImageView dragView = this.dragImageView;
        // The overlay moves only while its top would stay at or below the list's top edge.
        if (dragView != null && y - top >= 0) {
            layoutParams.alpha = 0.65f;
            layoutParams.y = y - top + statusBarOffset;
            windowManager.updateViewLayout(dragView, layoutParams);
        }
        // 获取手指触控的Y轴在全体的哪个位置上
        int tempPosition = pointToPosition(0, y);
        if (tempPosition != AdapterView.INVALID_POSITION) {
            this.dragEndPosition = tempPosition;
        }
        updateDragPosition(y);
        autoScroll(y);
    }

    /**
     * 拖动释放 也是完成回调的触发操作
     */
    public void onDragEnd(int y) {
        // The listener is called only when the final index lies inside the adapter. By then the
        // adapter has already been reordered through update, and the listener receives the first
        // touched row and the last target.
        if(dragEndPosition < getAdapter().getCount()) {
            schedule_sort_list_Adapter adapter = (schedule_sort_list_Adapter) getAdapter();
            adapter.clearMovePos();
            adapter.notifyDataSetChanged();
            if (dragListener != null) {
                dragListener.onDragFinish(dragBeginPosition, dragEndPosition);
            }
        }
    }

    /**
     * Triggered after dragging
     */
    public void removeDragView() {
        ImageView dragView = this.dragImageView;
        if (dragView != null) {
            windowManager.removeView(dragView);
            // Clearing the reference makes onTouchEvent fall back to normal list handling.
            this.dragImageView = null;
        }
    }

    /**
     * 是否截断事件，我们找到滑动的条目位置，根据位置找到滑动的条目，监听
     *
     * @return 触控事件的捕获处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down press while unlocked is examined. Other actions go to the superclass.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && locked == false) {

            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // 获取当前的位置索引
            dragBeginPosition = dragEndPosition = tempPosition = pointToPosition(x, y);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onInterceptTouchEvent.temChangId=" + tempPosition);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onInterceptTouchEvent.dragbeginPosition=" + dragBeginPosition);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onInterceptTouchEvent.dragEndPosition=" + dragEndPosition);
            if (dragEndPosition == AdapterView.INVALID_POSITION) {// 根据点击位置获取当前条目
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onInterceptTouchEvent.return");
                return super.onInterceptTouchEvent(ev);
            }
            // Assumes each row view is a ViewGroup holding the handle and the background views.
            ViewGroup itemView = (ViewGroup) getChildAt(dragEndPosition - getFirstVisiblePosition());

            View llListItem=itemView.findViewById(R.id.schedule_list_item_llListItem);
            View ivMoveList =itemView.findViewById(R.id.schedule_list_item_ivMoveList);
            // A drag starts only when the touch x lies right of the handle's left edge. Otherwise
            // the down press is passed on as usual.
            if(ivMoveList!=null && x>ivMoveList.getLeft()) {

                itemTouchOffsetY = y - itemView.getTop(); // 触控拖动的偏移量
                // rawY minus the list-relative y gives the list's top on screen, which is later
                // added to convert list y for the overlay.
                statusBarOffset = (int) (ev.getRawY() - y); // 列表在屏幕上的Y偏移

                // The scroll zones are the top and bottom thirds of the list. For example, a
                // height of 900 gives bounds of 300 and 600.
                scrollTopBound = getHeight() / 3; // 设置滚动边界
                scrollBottomBound = getHeight() * 2 / 3;

                llListItem.setBackgroundResource(R.color.CA6E5FA);

                itemView.setDrawingCacheEnabled(true);// 由itemView获取缓存图片
                Bitmap bitmap = Bitmap.createBitmap(itemView.getDrawingCache());
                createDragView(bitmap, y);
            }
            // Returning false leaves the down press to the children; the drag itself is driven
            // from onTouchEvent once dragImageView exists.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 触控事件，在触控事件中我们做拖拽的移动销毁和释放，以及滑动事件的处理
     *
     * @return 触控事件的捕获处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drag handling needs an overlay, a valid target and an unlocked list. While it lasts,
        // every event is consumed by returning true.
        if (this.dragImageView != null && dragEndPosition != INVALID_POSITION && locked == false) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    onDragMove((int) event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel ends the drag the same way as a release, so the listener is still told
                // the final indices.
                case MotionEvent.ACTION_CANCEL:
                    int y = (int) event.getY();
                    removeDragView(); // 移除拖动图片
                    onDragEnd(y);
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Locking also stops a drag in progress, because onTouchEvent checks locked on every event.
     */
    public void setLock(boolean lock){
        this.locked =lock;
    }
    public void setMyDragListener(DragFinishListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface DragFinishListener {
        /**
         * 拖动结束回调
         * @param start 起始位置
         * @param end 结束位置
         */
        public void onDragFinish(int start, int end);
    }


}
