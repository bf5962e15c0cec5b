/*
 * Draws a number or text centred on a drawable resource, caches the resulting bitmaps, and hands
 * them out as Google Maps marker descriptors or Android drawables; it also animates marker
 * anchors. Every create method goes through createNumberIcon, which turns the dp text size into
 * pixels with the Activity's display density and reuses bitmaps from the cache. startAnimation
 * builds a MarkerAnimator that reposts itself on the shared Handler. stopAnimation, or a later
 * startAnimation, removes the stored animator from that Handler, so a new animation replaces the
 * old one instead of running beside it.
 */
package com.zallalio.servicejdc.app.widget.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MapMarkUtility {
    // Only GoogleMap is acted on in MarkerAnimator.run; the animator's markerType field starts as
    // GoogleMap and is never reassigned.
    public enum emMarkerType {
        GoogleMap, BaiduMap
    }

    public enum emMarkerAnimation {
        Bounce, DROP
    }

    private Context context;
    // The no-argument Handler binds to the Looper of the thread that builds this object, so
    // animation frames run on that thread.
    private Handler handler = new Handler();
    private Runnable animator;
    private Map bitmapCache = new HashMap();
    // Defaults used by the convenience create methods; iconTextSize is in dp and is converted to
    // pixels in createNumberIcon.
    int iconTextSize = 16, textColor = R.color.Black;

    private static final String TAG = "MapMarkUtility";

    public MapMarkUtility(Context context) {
        this.context = context;
    }

    // The context must be an Activity, or the cast fails; for example, 16 dp at density 2.0 gives
    // 32 px, with the fraction truncated.
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (dp * displayMetrics.density);
    }

    // Bitmaps are cached by text, color id, icon resource and text size.
    public Bitmap createNumberIcon(int iconResId, String text, int textSize, int textColorResId) {
        int textSizePx = dpToPx(textSize);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putNumberInIcon");

        // The key uses the dp size rather than the pixel size, e.g. "5|colorId|iconId|16"; a key
        // mapped to null is redrawn.
        String sIconKey = text + "|" + textColorResId + "|" + iconResId + "|" + textSize;
        Bitmap markerBitmap = null;
        if (bitmapCache.containsKey(sIconKey)) {
            markerBitmap = (Bitmap) bitmapCache.get(sIconKey);
            if (markerBitmap != null)
                return markerBitmap;
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putNumberInIcon.sIconKey=" + sIconKey);

        Drawable iconDrawable = ContextCompat.getDrawable(context, iconResId);
        // The bitmap takes the drawable's intrinsic size, so the text is drawn at the icon's
        // natural resolution.
        markerBitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBitmap);
        iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        iconDrawable.draw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSizePx);
        paint.setColor(ContextCompat.getColor(context, textColorResId));
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);

        int x = canvas.getWidth() / 2;
        // Subtracting the average of ascent and descent centres the glyphs on the baseline, and 2
        // dp lifts them slightly; e.g. height 100, ascent -30, descent 8 gives 50 + 11 = 61, minus
        // 4 px at density 2 gives 57.
        int y = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2) - dpToPx(2));
        canvas.drawText(text, x, y, paint);
        canvas.save();
        canvas.restore();

        // The cache is never pruned, so every distinct text, color, icon and size stays in memory for the
        // life of this object.
        bitmapCache.put(sIconKey, markerBitmap);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putNumberInIcon.(markerBitmap==null)=" + (markerBitmap == null));

        return markerBitmap;
    }

    public BitmapDescriptor createBitmapDescriptor(int iconResId, String text, int textColorResId) {
        Bitmap bitmap = createNumberIcon(iconResId, text, iconTextSize, textColorResId);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public Drawable createNumberDrawable(int iconResId, int tripCount) {
        Bitmap numberBitmap = createNumberIcon(iconResId, String.valueOf(tripCount), iconTextSize, textColor);

        return new BitmapDrawable(context.getResources(), numberBitmap);
    }

    // A negative number gives the plain icon without a number; otherwise the number is drawn on
    // the icon as createNumberDrawable does.
    public Drawable createMarkerDrawable(int iconResId, int number) {
        if (number < 0) {
            return ContextCompat.getDrawable(context, iconResId);
        }
        return createNumberDrawable(iconResId, number);
    }

    public Drawable createTextDrawable(int iconResId, String text, int textColorResId) {
        Bitmap numberBitmap = createNumberIcon(iconResId, text, iconTextSize, textColorResId);

        return new BitmapDrawable(context.getResources(), numberBitmap);
    }

    public void startAnimation(List markers, boolean onStart, emMarkerAnimation animation) {
        // The previous animator is removed before anything else, so calling this with onStart
        // false or null markers simply stops the current animation.
        handler.removeCallbacks(animator);

        if (onStart && markers != null) {
            animator = new MapMarkUtility.MarkerAnimator(markers, handler, animation);
            handler.post((MapMarkUtility.MarkerAnimator) animator);
        }
    }

    public void stopAnimation() {
        if (handler != null)
            handler.removeCallbacks(animator);
    }

    // Moves marker anchors over time by reposting itself on the given Handler; it runs until its
    // callbacks are removed, or for DROP until t reaches zero.
    private static class MarkerAnimator implements Runnable {
        private float[] offsets;
        private int frameIndex = 1;
        private int frameCount = 0;
        private long startTime;
        private long duration;
        private Interpolator interpolator;
        private Marker marker = null;
        private List markers = new ArrayList();
        private emMarkerAnimation animation;
        private emMarkerType markerType = emMarkerType.GoogleMap;
        private Handler handler;

        private void initAnimation() {
            this.interpolator = new BounceInterpolator();

            // A BounceInterpolator is always created, but only the DROP branch of run reads it.
            switch (animation) {
                case Bounce:
                    initBounceFrames();
                    break;
                case DROP:
                    initDropTiming();
                    break;
                default:
                    animation = emMarkerAnimation.Bounce;
                    initBounceFrames();
            }
        }

        public void initBounceFrames() {
            // Vertical anchor offsets for one bounce cycle: at 100 ms per frame, one pass over the
            // six values takes 600 ms.
            this.offsets = new float[]{0, 0.1f, 0.2f, 0.3f, 0.2f, 0.1f};
            this.frameCount = offsets.length * 100;
        }

        public void initDropTiming() {
            // The start time is taken when the animator is built, not when it first runs, so any
            // delay before the first post counts toward the 1500 ms.
            this.startTime = SystemClock.uptimeMillis();
            this.duration = 1500;
        }

        public void run() {
            long elapsed;
            switch (animation) {
                case Bounce:
                    // frameIndex starts at 1, so the first frame uses offset 0.1 and the sixth
                    // wraps to index 0 with offset 0.
                    int index = frameIndex % offsets.length;
                    if (markerType == emMarkerType.GoogleMap) {
                        if (marker != null)
                            marker.setAnchor(0.5f, 1.0f + offsets[index]);
                        else {
                            // The constructor always sets marker to null, so this list branch is
                            // the one taken; each item must be a Marker, or the cast throws.
                            for (Object item : markers) {
                                ((Marker) item).setAnchor(0.5f, 1.0f + offsets[index]);
                            }
                        }
                    }
                    if (index == frameCount) {
                        frameIndex = 1;
                    } else {
                        frameIndex++;
                    }

                    handler.postDelayed(this, 100);
                    break;
                case DROP:
                    elapsed = SystemClock.uptimeMillis() - startTime;
                    // At elapsed 0 the interpolation is 0, so t = 1 and the anchor is 2.2, which
                    // raises the icon 1.2 icon heights above its point; as elapsed nears 1500 ms,
                    // t falls toward 0 and the anchor settles at 1.0.
                    float t = Math.max(1 - interpolator.getInterpolation((float) elapsed / duration), 0);
                    if (markerType == emMarkerType.GoogleMap) {
if (marker != null) {
    marker.setAnchor(0.5f, 1.0f + 1.2f * t);
} else {
    for (Object item : markers) {
        ((Marker) item).setAnchor(0.5f, 1.0f + 1.2f * t);
    }
}
                    }

                    // Frames repost every 16 ms, roughly 60 per second, and stop once t is no
                    // longer above zero.
                    if (t > 0.0) {
                        handler.postDelayed(this, 16);
                    }
            }
        }

        private MarkerAnimator(List markers, Handler handler, emMarkerAnimation animation) {
            this.marker = null;
            this.markers = markers;
            this.handler = handler;
            this.animation = animation;
            initAnimation();
        }
    }
}
