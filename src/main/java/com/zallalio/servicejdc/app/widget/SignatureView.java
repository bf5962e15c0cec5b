/*
 * Records finger strokes in two forms kept side by side: points, the list callers save, and path,
 * the form that is actually painted. onTouchEvent appends to both as the finger moves; loadPoints
 * replaces points and rebuilds path from them with rebuildPath. onDraw and getSignatureBitmap only
 * paint path with the shared paint, so the two forms must stay in step.
 */
package com.zallalio.servicejdc.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A signature pad. Touch strokes are kept as one flat list of points in which a (-1, 0) point
 * starts each stroke; getPoint returns that list, loadPoints draws such a list again, and
 * getSignatureBitmap gives the drawing as black strokes on white.
 */
public class SignatureView extends View {

    /**
     * Used by the one paint, so screen drawing and the exported bitmap have the same line width.
     */
    private static final float STROKE_WIDTH = 5f;

    private final Paint paint = new Paint();
    /**
     * Derived from points; updated directly during touch and rebuilt by rebuildPath after
     * loadPoints, and reset by clear.
     */
    private final Path path = new Path();
    /**
     * Touch input always adds a (-1, 0) marker followed by at least the down point for each
     * stroke.
     */
    private List<Point> points = new ArrayList<Point>();

    /**
     * Size set by loadPoints, used when the view has not been laid out.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors; the round joins and caps keep corners and line ends smooth
     * at this stroke width.
     */
    private void init() {
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * The recorded points, a (-1, 0) point before each stroke.
     */
    public List<Point> getPoint() {
        // The list is copied, so callers cannot add or remove recorded points through it; the
        // Point objects themselves are shared.
        return new ArrayList<Point>(points);
    }

    /**
     * fixedWidth and fixedHeight are kept, so a later getSignatureBitmap before layout still uses
     * the last loaded size.
     */
    public void clear() {
        points.clear();
        path.reset();
        invalidate();
    }

    /**
     * Replaces the drawing with the given points (a (-1, 0) point starts a stroke) on a pad of the
     * given height and width. Points beyond the pad are scaled down, keeping their proportions,
     * so that the whole signature fits.
     */
    public void loadPoints(List pts, int height, int width) {
        fixedHeight = height;
        fixedWidth = width;
        points.clear();
        int maxX = 0;
        int maxY = 0;
        // A null list leaves an empty drawing: points stays cleared and rebuildPath resets the
        // path.
        if (pts != null) {
            // The first pass finds the largest x and y of real points only; elements that are not
            // Point are skipped here and in the second pass.
            for (Object o : pts) {
                if (o instanceof Point) {
                    Point p = (Point) o;
                    if (!isSeparator(p)) {
                        maxX = Math.max(maxX, p.x);
                        maxY = Math.max(maxY, p.y);
                    }
                }
            }
            // The scale can only shrink: maxX 800 on width 400 and maxY 300 on height 200 give
            // min(0.5, 0.667) = 0.5, so (800, 300) becomes (400, 150).
            float scale = 1f;
            // A width of 0 with any positive x gives a scale of 0, which moves every point to the
            // left edge; height 0 does the same for y.
            if (maxX > width && maxX > 0) {
                scale = Math.min(scale, (float) width / maxX);
            }
            if (maxY > height && maxY > 0) {
                scale = Math.min(scale, (float) height / maxY);
            }
            for (Object o : pts) {
                if (o instanceof Point) {
                    Point p = (Point) o;
                    // Markers are copied unscaled so they still read as stroke starts; real points
                    // are rounded after scaling.
                    if (isSeparator(p)) {
                        points.add(new Point(-1, 0));
                    } else {
                        points.add(new Point(Math.round(p.x * scale), Math.round(p.y * scale)));
                    }
                }
            }
        }
        rebuildPath();
        invalidate();
    }

    /**
     * The drawing as a bitmap of the view's size (or the size given to loadPoints before the view
     * is laid out), black strokes on white.
     */
    public Bitmap getSignatureBitmap() {
        // The laid-out size wins, and the loadPoints size is used only while getWidth or getHeight
        // is 0.
        int w = getWidth() > 0 ? getWidth() : fixedWidth;
        int h = getHeight() > 0 ? getHeight() : fixedHeight;
        // Falls back to 1x1 because Bitmap.createBitmap throws for a zero or negative size.
        if (w <= 0 || h <= 0) {
            w = 1;
            h = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill is needed because the view background set in init is not part of this
        // canvas.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled pad pass touches on without recording anything.
        if (!isEnabled()) {
            return false;
        }
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the rest of the gesture, which would
                // cut the stroke short.
                getParent().requestDisallowInterceptTouchEvent(true);
                points.add(new Point(-1, 0));
                points.add(new Point(x, y));
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE event batches earlier samples; adding them in order before the current
                // point keeps fast strokes from turning into straight jumps.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    int hx = Math.round(event.getHistoricalX(i));
                    int hy = Math.round(event.getHistoricalY(i));
                    points.add(new Point(hx, hy));
                    path.lineTo(hx, hy);
                }
                points.add(new Point(x, y));
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                points.add(new Point(x, y));
                path.lineTo(x, y);
                break;
            // Other actions, such as cancel, are neither recorded nor consumed, and no redraw is
            // requested.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void rebuildPath() {
        // Only path is rebuilt here; points must already hold the final list.
        path.reset();
        boolean newStroke = true;
        for (Point p : points) {
            if (isSeparator(p)) {
                newStroke = true;
            } else if (newStroke) {
                path.moveTo(p.x, p.y);
                // A stroke of one point still shows as a dot.
                path.lineTo(p.x + 0.1f, p.y);
                newStroke = false;
            } else {
                path.lineTo(p.x, p.y);
            }
        }
    }

    /**
     * Any recorded point at exactly (-1, 0) is read as a stroke start.
     */
    private static boolean isSeparator(Point p) {
        return p.x == -1 && p.y == 0;
    }
}
