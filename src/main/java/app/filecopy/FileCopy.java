/*
 * Streams one source into one target in 8192-byte blocks while reporting progress through an
 * optional Handler. copy opens the source according to its scheme, then opens the target: through
 * the resolver for a content Uri, otherwise as a file whose missing parent folders are created. It
 * then loops read and write, sending a rate message whenever the whole percentage changes, with
 * getSourceSize supplying the total. Every path closes the streams and sends an end message, so
 * each call yields one start and one end message. copyUri and copyFileWithHandler only forward to
 * copy.
 */
package app.filecopy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.zallalio.servicejdc.app.scopestore.data.MediaInfo;
import com.zallalio.servicejdc.app.scopestore.impl.UriUtils;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked file (content Uri, file Uri or plain path) into a target Uri (usually the app's
 * FileProvider Uri of a cache file) and reports the progress to the handler the same way
 * ImageFileUtility.copyFileWithProgress does: 70101 at the start, 70103 whenever the whole
 * percentage changes and 70104 at the end, with BUNDLE_File_Dialog_Rate (int) and
 * BUNDLE_File_Error_Msg (empty when the copy succeeded). The handler may be null.
 */
public class FileCopy {

    private static final String TAG = "FileCopy";

    /**
     * The what codes of the start, rate and end messages.
     */
    public static final int MSG_COPY_START = 70101;
    public static final int MSG_COPY_RATE = 70103;
    public static final int MSG_COPY_END = 70104;

    /**
     * Copies srcUri into dstUri; true only when every byte was written.
     */
    public static boolean copy(Context context, Uri srcUri, Uri dstUri, Handler handler) {
        // Sent before any check, so even a null Uri gets a start and an end message.
        sendProgress(handler, MSG_COPY_START, 0, "");
        String errMsg = "";
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        ParcelFileDescriptor dstDescriptor = null;
        try {
            if (srcUri == null || dstUri == null) {
                throw new IOException("no source or target: " + srcUri + " -> " + dstUri);
            }
            ContentResolver resolver = context.getContentResolver();
            // The size is read before the source is opened; -1 turns off rate messages.
            long total = getSourceSize(context, srcUri);

            // A content Uri is read through the resolver; a file Uri or a plain path from disk.
            if (ContentResolver.SCHEME_CONTENT.equals(srcUri.getScheme())) {
                in = resolver.openInputStream(srcUri);
            } else {
                in = new FileInputStream(new File(getPath(srcUri)));
            }
            if (in == null) {
                throw new IOException("cannot open source: " + srcUri);
            }

            if (ContentResolver.SCHEME_CONTENT.equals(dstUri.getScheme())) {
                out = resolver.openOutputStream(dstUri, "w");
                // Some providers give no stream; their file descriptor is written instead.
                if (out == null) {
                    dstDescriptor = resolver.openFileDescriptor(dstUri, "w");
                    if (dstDescriptor != null) {
                        out = new FileOutputStream(dstDescriptor.getFileDescriptor());
                    }
                }
            } else {
                File target = new File(getPath(dstUri));
                File parent = target.getParentFile();
                // Missing parent folders are created; if that fails, the copy stops as an
                // IOException.
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create folder " + parent.getAbsolutePath());
                }
                out = new FileOutputStream(target);
            }
            if (out == null) {
                throw new IOException("cannot open target: " + dstUri);
            }

            long done = 0;
            int lastRate = 0;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // Example: with a total of 1,000,000 bytes, after 60 blocks done is 491,520,
                    // giving a rate of 49; messages go out only when this whole number moves.
                    int rate = (int) ((done * 100) / total);
                    if (rate != lastRate) {
                        lastRate = rate;
                        sendProgress(handler, MSG_COPY_RATE, rate, "");
                    }
                }
            }
            // The flush comes before result is set, so a failing flush gives false.
            out.flush();
            result = true;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            TraceUtility.traceStackTrace(e);
            // getMessage may be null; it is sent as an empty string.
            errMsg = e.getMessage();
        } finally {
            closeQuietly(in);
            // out is closed before dstDescriptor, whose file descriptor it writes to.
            closeQuietly(out);
            closeQuietly(dstDescriptor);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "copy " + srcUri + " -> " + dstUri + " result=" + result);
        // The end rate is 100 on success and 0 on failure.
        sendProgress(handler, MSG_COPY_END, result ? 100 : 0, (errMsg == null) ? "" : errMsg);
        return result;
    }

    /**
     * Same copy as {@link #copy(Context, Uri, Uri, Handler)}.
     */
    public static boolean copyUri(Context context, Uri srcUri, Uri dstUri, Handler handler) {
        return copy(context, srcUri, dstUri, handler);
    }

    /**
     * Same copy as {@link #copy(Context, Uri, Uri, Handler)}.
     */
    public static boolean copyFileWithHandler(Context context, Uri srcUri, Uri dstUri, Handler handler) {
        return copy(context, srcUri, dstUri, handler);
    }

    /**
     * Size of the source in bytes, or -1 when it cannot be told (then no rate is reported).
     * A FileProvider Uri is asked through ScopedMediaProvider.queryMediaInfo, other content Uris
     * through their SIZE column and then their asset descriptor.
     */
    private static long getSourceSize(Context context, Uri srcUri) {
        // A source that is not a content Uri is a file; a missing path or a folder gives -1.
        if (!ContentResolver.SCHEME_CONTENT.equals(srcUri.getScheme())) {
            File file = new File(getPath(srcUri));
            return file.isFile() ? file.length() : -1;
        }
        ContentResolver resolver = context.getContentResolver();
        if (UriUtils.isFileProviderUri(srcUri)) {
            MediaInfo info = new ScopedMediaProvider(context).queryMediaInfo(srcUri);
            // A size of 0 or less from queryMediaInfo falls through to the SIZE query.
            if (info != null && info.getSize() > 0) {
                return info.getSize();
            }
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(srcUri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // A missing column, a null value or a size of 0 or less falls through to the asset
                // descriptor.
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    long size = cursor.getLong(sizeIndex);
                    if (size > 0) {
                        return size;
                    }
                }
            }
        } catch (RuntimeException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getSourceSize query: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = resolver.openAssetFileDescriptor(srcUri, "r");
            if (descriptor != null) {
                // getLength can be AssetFileDescriptor.UNKNOWN_LENGTH (-1), which also turns off
                // rates.
                return descriptor.getLength();
            }
        } catch (IOException | RuntimeException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getSourceSize descriptor: " + e.getMessage());
        } finally {
            closeQuietly(descriptor);
        }
        return -1;
    }

    /**
     * The file path of a file Uri, or the string itself when it carries no scheme (a plain path).
     */
    private static String getPath(Uri uri) {
        // A file Uri gives its path; any other Uri is used as written.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return uri.toString();
    }

    private static void sendProgress(Handler handler, int what, int rate, String errMsg) {
        if (handler == null) {
            return;
        }
        // obtainMessage sets the what code; the rate and error text go in the message's data
        // Bundle.
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putInt("BUNDLE_File_Dialog_Rate", rate);
        data.putString("BUNDLE_File_Error_Msg", errMsg);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Close errors are traced and swallowed, so one failing close does not stop the next close in
     * copy's finally.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            TraceUtility.traceStackTrace(e);
        }
    }
}
