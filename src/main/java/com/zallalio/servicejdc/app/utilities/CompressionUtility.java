/*
 * Holds two separate paths. In memory, text becomes UTF-8 bytes, then gzip, then Base64, and the
 * reverse; decompress is another name for the decoding side. On disk, unzip streams a zip file
 * into a folder one entry at a time. Both paths share copyStream, which moves bytes in 8 KB chunks
 * until the end of the stream. Every stream opened here is closed in a finally block, and failures
 * reach the caller as IOException.
 */
package com.zallalio.servicejdc.app.utilities;

import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Compression helpers. Screens pass long selection results to each other as gzip data in Base64
 * text (gzipBase64Encode on one side, gzipBase64Decode or decompress on the other), and downloaded
 * extended databases arrive as zip files that unzip extracts.
 */
public abstract class CompressionUtility {
    public static final String logTag = "CompressionUtility";

    /**
     * Gzips the UTF-8 bytes of the text and returns them as Base64 text.
     */
    public static String gzipBase64Encode(String text) throws IOException {
        // Null passes through as null in both directions instead of raising an error.
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        try {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing the gzip stream writes its trailer. The bytes are read from bos only after
            // the close, so the output always holds a complete gzip stream.
            gzip.close();
        }
        // NO_WRAP keeps the Base64 text on a single line with no line breaks.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reverses gzipBase64Encode: decodes the Base64 text and gunzips it back into UTF-8 text.
     * Throws IOException when the data is not gzip.
     */
    public static String gzipBase64Decode(String text) throws IOException {
        if (text == null) {
            return null;
        }
        byte[] compressed;
        try {
            // DEFAULT decoding also accepts text that contains line breaks. Malformed Base64
            // raises IllegalArgumentException, which is rewrapped so callers only need to catch
            // IOException.
            compressed = Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        // The GZIPInputStream constructor reads the gzip header, so bytes that are not gzip fail
        // here with an IOException.
        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            copyStream(gis, bos);
        } finally {
            gis.close();
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Decompresses text made by gzipBase64Encode.
     */
    public static String decompress(String text) throws IOException {
        return gzipBase64Decode(text);
    }

    /**
     * Extracts every entry of the zip file into the target folder, keeping the entries' folders,
     * and overwrites files that already exist there.
     */
    public static void unzip(File zipFile, String targetFolder) throws IOException {
        File targetDir = new File(targetFolder);
        // An existing folder is reused. If a missing folder cannot be created, the method stops
        // before the zip is opened.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("cannot create folder " + targetFolder);
        }
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                // Each entry's canonical path must be the target folder or lie beneath it. A name
                // such as "../x" resolves outside, and extraction stops with an IOException;
                // entries already written stay on disk.
                String dirPath = targetDir.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
                    throw new IOException("entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("cannot create folder " + file.getAbsolutePath());
                    }
                } else {
                    File parent = file.getParentFile();
                    // Parent folders are created on demand, because a zip need not list a
                    // directory entry before the files inside it.
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("cannot create folder " + parent.getAbsolutePath());
                    }
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        // ZipInputStream reports end of stream at the end of each entry, so
                        // copyStream copies exactly the current entry's bytes.
                        copyStream(zis, out);
                    } finally {
                        out.close();
                    }
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "unzip " + zipFile.getAbsolutePath() + " -> " + targetFolder);
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
