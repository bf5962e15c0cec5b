/*
 * Wraps a Paint given at construction and returns that same instance from getPaint to PaintSource
 * callers.
 */
package paint;

import android.graphics.Paint;

import draw.PaintSource;

public class PaintHolder implements PaintSource {
    private final Paint paint;

    public PaintHolder(Paint paint) {
        this.paint = paint;
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public Paint createPaint(int width, float height, float arcX, float arcY,
                             float sweepAngle) {
        return null;
    }
}
