/*
 * Trace and debug helpers: a severity enum and static entry points that other classes call freely.
 * isDebug fixes the verbose flag at false.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.Context;
import android.media.ExifInterface;

import org.json.JSONArray;

// Trace output is disabled; these methods do nothing.
public class TraceUtility
{
    private static final String TAG = TraceUtility.class.getSimpleName();

    @SuppressWarnings("unused")
    public enum TraceType
    {
        error, verbose, debug, info, warn
    }

    /**
     * A constant false; VERBOSE_ENABLE copies it, so checks on either always read false.
     */
    final static boolean isDebug = false;

    /**
     * Whether verbose tracing is on; off, like every other trace output here.
     */
    public static final boolean VERBOSE_ENABLE = isDebug;

    public static void printExifAttributes(ExifInterface exif)
    {
    }

    public static void traceJson(TraceType msgType, String sMessage, String sTitle, JSONArray oJsonObj){
    }

    public static void traceJsonData(TraceType msgType, String sMessage, Object oSourceData){
    }

    /**
     * Callers still evaluate their arguments, so string concatenations like those in
     * LanguageUtility run before this call.
     */
    public static void traceData(TraceType msgType, String sMessage, String... sSourceDate) {
    }

    public static void traceStackTrace(Throwable e)
    {
    }

    public static void traceShowToast(Context oContext,  String sMessage)
    {
    }
}
