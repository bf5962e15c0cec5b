/*
 * Launches the system document picker for images and turns its result into a list of URIs. An
 * instance holds the pick mode and maximum count, builds an ACTION_OPEN_DOCUMENT intent from them,
 * and starts it through an ActivityLauncher with request code 3021. The static getPickedUris reads
 * that result: it takes persistable read permission for each returned URI and logs its EXIF date
 * and location. toOriginalUri separately requests unredacted media bytes on Android 10+.
 */
package com.zallalio.servicejdc.app.widget.pick;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper around an OPEN_DOCUMENT picker intent.
 */
public class PickMediaPickerCore {
    public enum PickMode { SINGLE, MULTIPLE }

    private static String TAG = PickMediaPickerCore.class.getSimpleName();
    private final ActivityLauncher source;
    private final PickMode mode;
    /**
     * Only consulted in buildSafIntent; the number of URIs actually returned is not capped by it.
     */
    private final int maxCount; // only used when MULTIPLE

    public PickMediaPickerCore(ActivityLauncher source, PickMode mode, int maxCount) {
        this.source = source;
        this.mode = mode;
        this.maxCount = maxCount;
    }

    /** Parse URIs from activity result intent (handles ClipData and single-data cases). */
    public static List<Uri> getPickedUris(Context ctx, Intent data) {
        List<Uri> out = new ArrayList<>();
        // A null result, such as a cancelled picker, gives an empty list rather than null.
        if (data == null) return out;
        // Keeps only the read-grant bit from the result's flags; if the result carries no read
        // grant, flags is 0.
        int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // ClipData is checked first because multiple selection returns its URIs there; getData is
        // used for a single pick.
        if (data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri u = clip.getItemAt(i).getUri();
                // 對每個 uri 取得持久讀取權限
                ctx.getContentResolver().takePersistableUriPermission(u, flags);
                logExifInfo(ctx, u);
                out.add(u);
            }
        } else if (data.getData() != null) {
            ctx.getContentResolver().takePersistableUriPermission(data.getData(), flags);
            logExifInfo(ctx, data.getData());
            out.add(data.getData());
        }
        return out;
    }

    /** Build SAF intent with MIME filters and multiple flag. */
    private Intent buildSafIntent() {
        TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(traceType, TAG, TAG + ".buildSafIntent");
        TraceUtility.traceData(traceType, TAG, TAG + ".buildSafIntent.pickMode="+mode.name());
        TraceUtility.traceData(traceType, TAG, TAG + ".buildSafIntent.maxCount="+maxCount);
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, MediaUtilsDependence.getWhiteListMimeTypes());
        // Multi-select is turned on only for MULTIPLE with maxCount above 1; for example, MULTIPLE
        // with maxCount 1 opens a single-select picker.
        if (mode == PickMode.MULTIPLE && maxCount > 1) {
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return i;
    }

    public void launchPicker() {
        Intent intent = buildSafIntent();
        // The caller's result handling must check request code 3021 to recognize this picker's
        // result.
        source.startActivityForResult(intent, 3021);
    }

    public void launch() {
        launchPicker();
    }

    /** Request original bytes (including GPS) on Android 10+. */
    public static Uri toOriginalUri(Context ctx, Uri pickedUri) {
        if (pickedUri == null) return null;
        // Document URIs are returned unchanged. Other URIs on Android 10+ are wrapped by
        // MediaStore.setRequireOriginal, and any failure falls back to the URI that was passed in.
        if (DocumentsContract.isDocumentUri(ctx, pickedUri)) return pickedUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                return MediaStore.setRequireOriginal(pickedUri);
            } catch (Throwable ignored) {}
        }
        return pickedUri;
    }
    private static void logExifInfo(Context ctx, Uri uri) {
        // try-with-resources closes the stream; every exception is printed and swallowed, so EXIF
        // logging never stops URI collection.
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            if (in != null ) {
                ExifInterface exif = new ExifInterface(in);
                String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                float[] latLong = new float[2];
                // getLatLong fills latLong with latitude then longitude and returns false when the
                // image has no GPS data.
                boolean hasLatLong = exif.getLatLong(latLong);
                TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
                TraceUtility.traceData(traceType, TAG, "EXIF.dateTime: " + dateTime);
                TraceUtility.traceData(traceType, TAG, "EXIF.hasLatLong: " + hasLatLong);
                if (hasLatLong) {
                    TraceUtility.traceData(traceType, TAG, "EXIF.LatLong:"
                            + " 「EXIF.Lat」: " + latLong[0]
                            + ", 「EXIF.Long」: " + latLong[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the same result as getPickedUris, including taking persistable permissions and logging
     * EXIF.
     */
    public static List<Uri> getResultUris(Context ctx, Intent data) {
        return getPickedUris(ctx, data);
    }
}
