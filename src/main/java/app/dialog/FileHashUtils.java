/*
 * Computes MD5 digests as lower-case hex for content given as a path string, a content URI or a
 * File. md5OfPath picks the resolver route for content-URI strings and the file route otherwise.
 * Both routes read in 1024-byte chunks, pass the 16-byte digest to toHex, and return null instead
 * of throwing when reading fails.
 */
package app.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public abstract class FileHashUtils {
    // Lower-case hex string of the bytes; null for null or empty input
    public static String toHex(byte[] input) {
        if (input == null)
            return null;
        StringBuffer output = new StringBuffer("");
        if (input.length > 0) {
            for (int i = 0; i < input.length; i++) {
                // Masking to 0..255 stops negative bytes from sign-extending. For example, byte -1
                // gives "ff", and byte 10 gives "a", which is padded to "0a".
                String temp = Integer.toHexString(0xFF & input[i]);
                if (temp.length() < 2) {
                    output.append(0);
                }
                output.append(temp);
            }
            return output.toString();
        } else {
            return null;
        }
    }

    // MD5 of the content behind a URI, read through the content resolver
    public static String md5OfUri(Context context, Uri uri){
        ContentResolver cr = context.getContentResolver();
        MessageDigest md5 = null;
        try {
            InputStream is = cr.openInputStream(uri);
            byte[] buffer = new byte[1024];
            md5 = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // The loop ends after read returns -1, and zero-length reads add nothing to the
            // digest.
            while (numRead != -1) {
                numRead = is.read(buffer);
                if (numRead > 0)
                    md5.update(buffer, 0, numRead);
            }
            is.close();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        if (md5 == null) {
            return null;
        }
        return toHex(md5.digest());
    }

    // MD5 of a regular file, or null when it is not a file or cannot be read
    public static String md5OfFile(File file) {
        // Directories and missing paths return null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            return null;
        }

        final byte[] bytes = digest.digest();
        return toHex(bytes);
    }

    public static String md5OfPath(Context context, String filePath) {
        if (MediaUtilsDependence.isContentUri(filePath)) {
            return md5OfUri(context, Uri.parse(filePath));
        }
        return md5OfFile(new File(filePath));
    }
}
