/*
 * Keeps the image files of one screen in a fixed folder tree and offers static helpers for the
 * shared attachment cache, plain files and the picture gallery. The constructor works out every
 * path once and creates the folders, and the instance methods then build file paths from those
 * fields. Thumbnails come from decodeScaled, which samples and scales the full-size photo, and
 * writeBitmap, which compresses the result to disk. Every copy goes through copyFileWithProgress,
 * which can post start, rate and end messages to an optional Handler. saveImageToGallery picks
 * MediaStore or a direct file copy depending on the Android version.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.zallalio.servicejdc.app.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Photo and attachment files of one screen, kept under the app's files folder as
 * photo/&lt;action&gt;/&lt;folder&gt;, where action is an AppConfig.ImgActionType name and folder is
 * usually a job or form number:
 * <ul>
 * <li>BigPhoto holds the photos as taken or downloaded,</li>
 * <li>SmallPhoto holds their thumbnails, under the same file names,</li>
 * <li>AttachFile holds other attachments, named by file id.</li>
 * </ul>
 * The static methods work on plain paths, and on the attachment cache under the app's cache
 * folder, where a file is kept as &lt;key&gt;/&lt;name&gt; (file id and file name, or action and
 * file name).
 * <P>
 * File copies with progress report to a handler: 70101 opens the progress dialog, 70103 gives the
 * rate and 70104 ends the copy, with BUNDLE_File_Dialog_Rate (int) and BUNDLE_File_Error_Msg.
 */
public class ImageFileUtility {
    /**
     * Tag used on every trace line written by this class.
     */
    public static final String logTag = "ImageFileUtility";

    /**
     * These names are part of the stored layout, so renaming one makes files written earlier
     * invisible to the methods here.
     */
    private static final String BIG_PHOTO_FOLDER = "BigPhoto";
    private static final String SMALL_PHOTO_FOLDER = "SmallPhoto";
    private static final String ATTACH_FILE_FOLDER = "AttachFile";
    private static final String ATTACH_CACHE_FOLDER = "AttachCache";

    /**
     * Longest side of a thumbnail in pixels.
     */
    private static final int THUMBNAIL_SIZE = 240;

    /**
     * These codes are passed as Message.what by sendProgress; receivers tell the three kinds of
     * message apart only by these numbers.
     */
    public static final int MSG_COPY_START = 70101;
    public static final int MSG_COPY_RATE = 70103;
    public static final int MSG_COPY_END = 70104;

    /**
     * Set only in the constructor and never changed, so one instance always points at the same
     * folder tree.
     */
    private Context context;
    private String action;
    private String folder;
    private String appDir;
    private String bigPhotoPath;
    private String smallPhotoPath;
    private String attachFilePath;

    /**
     * Creates the folders of the action and folder if they do not exist yet. An empty folder
     * name puts the files straight under the action's folder.
     */
    public ImageFileUtility(Context context, String action, String folder) {
        this.context = context;
        // A null action or folder becomes empty and then adds no path level, so both null and ""
        // put the files one level higher.
        this.action = (action == null) ? "" : action;
        this.folder = (folder == null) ? "" : folder;

        // For action "Job" and folder "J1", the tree is <files root>/<strFolder_Image>/Job/J1,
        // with BigPhoto, SmallPhoto and AttachFile under it.
        File dir = new File(getFilesRoot(context), AppConfig.strFolder_Image);
        if (this.action.length() > 0) {
            dir = new File(dir, this.action);
        }
        if (this.folder.length() > 0) {
            dir = new File(dir, this.folder);
        }
        appDir = dir.getAbsolutePath();
        bigPhotoPath = new File(dir, BIG_PHOTO_FOLDER).getAbsolutePath();
        smallPhotoPath = new File(dir, SMALL_PHOTO_FOLDER).getAbsolutePath();
        attachFilePath = new File(dir, ATTACH_FILE_FOLDER).getAbsolutePath();
        // The results are not checked. writeBitmap and copyFile create missing parent folders
        // again when they write.
        createFolder(bigPhotoPath);
        createFolder(smallPhotoPath);
        createFolder(attachFilePath);
    }

    private static File getFilesRoot(Context context) {
        // getExternalFilesDir returns null when external storage is not available, so the internal
        // files folder is used instead; paths can therefore differ between runs.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    /**
     * Static and independent of action and folder, so every instance and every caller shares one
     * AttachCache tree.
     */
    private static File getCacheRoot(Context context) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        return new File(root, ATTACH_CACHE_FOLDER);
    }

    // ===== folders =====

    /**
     * The folder of this action and folder name, which holds BigPhoto, SmallPhoto and AttachFile.
     */
    public String getAppDir() {
        return appDir;
    }

    public String getUserDir() {
        return appDir;
    }

    public String getCacheFolder() {
        return appDir;
    }

    /**
     * The folder of the full-size photos.
     */
    public String getBigPhotoPath() {
        return bigPhotoPath;
    }

    /**
     * Each of these getters returns the same BigPhoto path, so a change to bigPhotoPath moves all
     * of them together.
     */
    public String getBigPhotoFolder() {
        return bigPhotoPath;
    }

    public String getPhotoPath() {
        return bigPhotoPath;
    }

    public String getFolderPath() {
        return bigPhotoPath;
    }

    public String getRootDir() {
        return bigPhotoPath;
    }

    public String getFileDirPath() {
        return bigPhotoPath;
    }

    public String getDirPath() {
        return bigPhotoPath;
    }

    public String getImageDirPath() {
        return bigPhotoPath;
    }

    /**
     * The folder of the thumbnails.
     */
    public String getSmallPhotoPath() {
        return smallPhotoPath;
    }

    /**
     * Each of these getters returns the SmallPhoto path.
     */
    public String getSmallPhotoFolder() {
        return smallPhotoPath;
    }

    public String getSmallDir() {
        return smallPhotoPath;
    }

    public String getThumbnailDirPath() {
        return smallPhotoPath;
    }

    /**
     * Path of an attachment of this folder, named by its file id.
     */
    public String getFormAttachFilePath(String fileId) {
        // The id is appended as it is, so a null id gives a path ending in "null".
        return attachFilePath + File.separator + fileId;
    }

    /**
     * These overloads all resolve to the same AttachFile path; they do not touch the attachment
     * cache, despite names like getCacheFilePath.
     */
    public String getJobAttachFilePath(String fileId) {
        return getFormAttachFilePath(fileId);
    }

    public String getCacheFilePath(String fileId) {
        return getFormAttachFilePath(fileId);
    }

    public String getCachePath(String fileId) {
        return getFormAttachFilePath(fileId);
    }

    public String getFilePath(String fileId) {
        return getFormAttachFilePath(fileId);
    }

    public boolean deleteJobAttachFile(String fileId) {
        // Returns false both when the file was missing and when the delete failed.
        return deleteFile(getFormAttachFilePath(fileId));
    }

    public boolean createFolder(String path) {
        File dir = new File(path);
        // An existing folder returns true without calling mkdirs. mkdirs fails when a plain file
        // already has that path.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes everything inside the folder, sub-folders included, and keeps the folder itself.
     */
    public boolean clearFolder(String path) {
        return clearFolderContents(path, false);
    }

    /**
     * Deletes everything inside the folder, sub-folders included; with deleteSelf the folder goes
     * too. Returns false when something could not be deleted.
     */
    public boolean clearFolderContents(String path, boolean deleteSelf) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // A missing folder counts as already cleared, so clearing twice in a row succeeds both
        // times.
        if (!dir.exists()) {
            return true;
        }
        boolean result = deleteRecursive(dir, deleteSelf);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "clearFolderContents " + path + " result=" + result);
        return result;
    }

    private static boolean deleteRecursive(File file, boolean deleteSelf) {
        boolean result = true;
        // listFiles returns null for a plain file or when the folder cannot be read; in that case
        // only the file itself is handled.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The compound assignment always runs the call, so one failed child does not stop
                // the others from being deleted, but it still makes the overall result false.
                result &= deleteRecursive(child, true);
            }
        }
        if (deleteSelf) {
            result &= file.delete();
        }
        return result;
    }

    // ===== photos =====

    /**
     * Whether the full-size photo of that file name is in BigPhoto.
     */
    public boolean isOriginalBigPhoto(String fileName) {
        // Null or empty names answer false without touching the disk.
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        return new File(bigPhotoPath, fileName).exists();
    }

    public boolean isOriginalExist(String fileName) {
        return isOriginalBigPhoto(fileName);
    }

    public boolean isOriginalExists(String fileName) {
        return isOriginalBigPhoto(fileName);
    }

    public boolean isOriginalFile(String fileName) {
        return isOriginalBigPhoto(fileName);
    }

    public boolean isOriginalImage(String fileName) {
        return isOriginalBigPhoto(fileName);
    }

    public boolean isOriginalPhoto(String fileName) {
        return isOriginalBigPhoto(fileName);
    }

    /**
     * Makes the thumbnail of the BigPhoto file in SmallPhoto under the same name, scaled so that
     * its longest side is at most THUMBNAIL_SIZE. Returns false when there is no such photo or it
     * cannot be decoded.
     */
    public boolean copyBigPhotoToSmall(String fileName) {
        if (!isOriginalBigPhoto(fileName)) {
            return false;
        }
        String bigPath = bigPhotoPath + File.separator + fileName;
        // The thumbnail keeps the photo's file name, so its extension also decides the format in
        // writeBitmap: .png gives PNG, anything else gives JPEG.
        String smallPath = smallPhotoPath + File.separator + fileName;
        Bitmap thumbnail = decodeScaled(bigPath, THUMBNAIL_SIZE);
        if (thumbnail == null) {
            return false;
        }
        boolean result = writeBitmap(smallPath, thumbnail);
        // The thumbnail is not used after it is written, so its pixel memory is freed at once
        // instead of waiting for garbage collection.
        thumbnail.recycle();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "copyBigPhotoToSmall " + fileName + " result=" + result);
        return result;
    }

    public boolean createSmallPhoto(String fileName) {
        return copyBigPhotoToSmall(fileName);
    }

    public boolean registerImage(String fileName) {
        return copyBigPhotoToSmall(fileName);
    }

    public boolean processDownloadedImage(String fileName) {
        return copyBigPhotoToSmall(fileName);
    }

    public boolean addFile(String fileName) {
        return copyBigPhotoToSmall(fileName);
    }

    /**
     * The thumbnail of the file name; it is made from the full-size photo first when it is
     * missing. Null when neither exists.
     */
    public Drawable getSmallDrawable(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        File small = new File(smallPhotoPath, fileName);
        // A thumbnail that already exists is used as it is, even if the BigPhoto file was replaced
        // later.
        if (!small.exists()) {
            copyBigPhotoToSmall(fileName);
        }
        // When the thumbnail could not be made, the file is still missing and this returns null.
        return loadDrawableFromFile(small.getAbsolutePath());
    }

    public Drawable getImageDrawable(String fileName) {
        return getSmallDrawable(fileName);
    }

    public Drawable loadDrawable(String fileName) {
        return getSmallDrawable(fileName);
    }

    public Drawable loadImageDrawable(String fileName) {
        return getSmallDrawable(fileName);
    }

    /**
     * The full-size photo of the file name, scaled down to the screen size. Null when it does not
     * exist.
     */
    public Drawable getBigDrawable(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        String path = bigPhotoPath + File.separator + fileName;
        if (!fileExists(path)) {
            return null;
        }
        // With a 1080x2340 screen, maxSide is 2340; a 4000x3000 photo is decoded with sample 1 and
        // then scaled to 2340x1755, whichever way the screen is turned.
        int maxSide = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        Bitmap bitmap = decodeScaled(path, maxSide);
        return (bitmap == null) ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    private Drawable loadDrawableFromFile(String path) {
        if (!fileExists(path)) {
            return null;
        }
        // Decoded at full size with no sampling, since thumbnails are already at most
        // THUMBNAIL_SIZE on their longest side.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return (bitmap == null) ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Saves the bitmap as the file: a path with a folder is used as it is, a bare file name goes
     * into BigPhoto. PNG for names ending in .png, otherwise JPEG. False for a null bitmap.
     */
    public boolean saveBitmapToFile(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return false;
        }
        // Any path containing a separator is used unchanged, including a relative one, so only a
        // bare name such as "a.jpg" lands in BigPhoto.
        String target = (path.contains(File.separator)) ? path : bigPhotoPath + File.separator + path;
        return writeBitmap(target, bitmap);
    }

    public boolean saveBitmap(String path, Bitmap bitmap) {
        return saveBitmapToFile(path, bitmap);
    }

    /**
     * Deletes the full-size photo, the thumbnail and the attachment of that name.
     */
    public boolean deleteAllPhoto(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        // All three deletes run as separate statements, so a missing file in one folder does not
        // stop the others; the result is true when at least one file was removed.
        boolean big = deleteFile(bigPhotoPath + File.separator + fileName);
        boolean small = deleteFile(smallPhotoPath + File.separator + fileName);
        boolean attach = deleteFile(attachFilePath + File.separator + fileName);
        return big || small || attach;
    }

    public boolean renameFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (!from.exists()) {
            return false;
        }
        File to = new File(toPath);
        File parent = to.getParentFile();
        // A failed mkdirs is not reported here; renameTo then returns false. renameTo also fails
        // when the two paths are on different file systems.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        return from.renameTo(to);
    }

    private static Bitmap decodeScaled(String path, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the size is read and no pixels are allocated; a file
        // that is not an image leaves the sizes unset, so the check below returns null.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        // The sample doubles as long as the halved image still keeps its longest side at or above
        // maxSide. For a 4000 px photo and maxSide 240, the sample goes 2, 4, 8, 16 and stops at
        // 16 because 4000/32 = 125; that gives about 250 px, which is then scaled down to 240.
        while (longest / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int decodedLongest = Math.max(decoded.getWidth(), decoded.getHeight());
        if (decodedLongest <= maxSide) {
            return decoded;
        }
        float scale = (float) maxSide / decodedLongest;
        // Math.max(1, ...) keeps a very thin image from rounding to a zero width or height, which
        // createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded,
                Math.max(1, Math.round(decoded.getWidth() * scale)),
                Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        // createScaledBitmap may return the same bitmap when the size does not change, so only a
        // separate source is recycled; otherwise the result itself would be freed.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    private static boolean writeBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A parent folder that is missing and cannot be created makes the write fail before any
        // file is opened.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        Bitmap.CompressFormat format = path.toLowerCase(Locale.ENGLISH).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 applies to JPEG only, because PNG is lossless and ignores it. compress
            // returns false when the bitmap could not be encoded.
            boolean ok = bitmap.compress(format, 90, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            TraceUtility.traceStackTrace(e);
            return false;
        } finally {
            // The stream is closed on every path, including the early return after an exception.
            closeQuietly(out);
        }
    }

    // ===== attachment cache =====

    /**
     * Path of a cached file: &lt;cache&gt;/AttachCache/&lt;key&gt;/&lt;name&gt;, where key is the
     * file id (or an action name) and name the file name.
     */
    public static String getFilePathInCache(Context context, String key, String fileName) {
        // Key and name are used as they are, with null mapped to an empty string, and no folder is
        // created here; copyFile creates the folder when it writes.
        File dir = new File(getCacheRoot(context), (key == null) ? "" : key);
        return new File(dir, (fileName == null) ? "" : fileName).getAbsolutePath();
    }

    public static String getFilePath(Context context, String key, String fileName) {
        return getFilePathInCache(context, key, fileName);
    }

    public static String getAttachFilePath(Context context, String key, String fileName) {
        return getFilePathInCache(context, key, fileName);
    }

    public static String getAttachCacheFilePath(Context context, String key, String fileName) {
        return getFilePathInCache(context, key, fileName);
    }

    public static String getSaveFilePath(Context context, String key, String fileName) {
        return getFilePathInCache(context, key, fileName);
    }

    public static boolean checkFileInCache(Context context, String key, String fileName) {
        return fileExists(getFilePathInCache(context, key, fileName));
    }

    public static boolean isFileExist(Context context, String key, String fileName) {
        return checkFileInCache(context, key, fileName);
    }

    public static boolean isAttachFileExists(Context context, String key, String fileName) {
        return checkFileInCache(context, key, fileName);
    }

    public static boolean isAttachFileExist(Context context, String key, String fileName) {
        return checkFileInCache(context, key, fileName);
    }

    public static boolean isAttachFileCached(Context context, String key, String fileName) {
        return checkFileInCache(context, key, fileName);
    }

    public static boolean isAttachCacheExists(Context context, String key, String fileName) {
        return checkFileInCache(context, key, fileName);
    }

    public static boolean deleteFileInCache(Context context, String key, String fileName) {
        return deleteFile(getFilePathInCache(context, key, fileName));
    }

    /**
     * Copies the source file into the attachment cache as file id and file name.
     */
    public boolean copyFileToCache(Context context, String fileId, String fileName, String sourcePath) {
        // Uses the context passed in, not the instance's context, and passes no handler, so no
        // progress messages are sent.
        return copyFile(sourcePath, getFilePathInCache(context, fileId, fileName));
    }

    public boolean copyAttachFile(Context context, String fileId, String fileName, String sourcePath) {
        return copyFileToCache(context, fileId, fileName, sourcePath);
    }

    public boolean copyFileToAttachCache(Context context, String fileId, String fileName, String sourcePath) {
        return copyFileToCache(context, fileId, fileName, sourcePath);
    }

    public boolean copyToAttachCache(Context context, String fileId, String fileName, String sourcePath) {
        return copyFileToCache(context, fileId, fileName, sourcePath);
    }

    // ===== plain files =====

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return fileExists(path);
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    /**
     * Deletes the file; true when it existed and is gone.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Both a missing file and a failed delete give false, so callers cannot tell the two
        // apart.
        return file.exists() && file.delete();
    }

    /**
     * Creates the target folder and any missing parents; baseDir is the folder it must lie in.
     */
    public static boolean makeDirectories(String baseDir, String targetDir) {
        File base = new File(baseDir);
        // The base folder is created first; the target is then created with all of its own missing
        // parents, and it is not checked to lie inside the base.
        if (!base.isDirectory() && !base.mkdirs()) {
            return false;
        }
        File target = new File(targetDir);
        return target.isDirectory() || target.mkdirs();
    }

    /**
     * Copies the file, creating the target's folder; false when the source is missing or the
     * copy fails.
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        return copyFile(sourcePath, targetPath, null);
    }

    public static boolean copyFile(String sourcePath, String targetPath, Handler handler) {
        return copyFileWithProgress(sourcePath, targetPath, handler);
    }

    /**
     * Copies the file and reports the progress to the handler (which may be null): 70101 at the
     * start, 70103 whenever the whole percentage changes and 70104 at the end, with an error
     * message when the copy failed.
     */
    public static boolean copyFileWithProgress(String sourcePath, String targetPath, Handler handler) {
        // The start message goes out before the source is checked, so a failed copy still sends a
        // start message and then an end message, letting the dialog close.
        sendProgress(handler, MSG_COPY_START, 0, "");
        String errMsg = "";
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            File source = new File(sourcePath);
            if (!source.exists()) {
                throw new IOException("file not found: " + sourcePath);
            }
            File target = new File(targetPath);
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create folder " + parent.getAbsolutePath());
            }
            long total = source.length();
            long done = 0;
            int lastRate = 0;
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // An empty source has a total of 0; the guard avoids dividing by zero, so no rate
                // messages are sent and only the end message reports 100.
                if (total > 0) {
                    // The product is computed in long, so large files do not overflow. For
                    // example, 8192 bytes out of 100000 gives 8; because a message goes out only
                    // when the whole percentage changes, there are at most 100 rate messages.
                    int rate = (int) ((done * 100) / total);
                    if (rate != lastRate) {
                        lastRate = rate;
                        sendProgress(handler, MSG_COPY_RATE, rate, "");
                    }
                }
            }
            out.flush();
            // Set only after every byte has been written and flushed, so any read or write error
            // leaves it false.
            result = true;
        } catch (IOException e) {
            TraceUtility.traceStackTrace(e);
            // getMessage may be null when an exception has no message, so the end message maps it
            // to an empty string.
            errMsg = e.getMessage();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "copyFile " + sourcePath + " -> " + targetPath + " result=" + result);
        sendProgress(handler, MSG_COPY_END, result ? 100 : 0, (errMsg == null) ? "" : errMsg);
        return result;
    }

    /**
     * Messages are queued and handled later on the handler's own thread, so the copy never waits
     * for the dialog.
     */
    private static void sendProgress(Handler handler, int what, int rate, String errMsg) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        // The receiver reads these two keys, so they must stay the same as the ones its code uses.
        data.putInt("BUNDLE_File_Dialog_Rate", rate);
        data.putString("BUNDLE_File_Error_Msg", errMsg);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Puts a copy of the image into the device's picture gallery, in Pictures/ServiceJDC.
     */
    public static boolean saveImageToGallery(Context context, String imagePath) {
        if (!fileExists(imagePath)) {
            return false;
        }
        File source = new File(imagePath);
        String name = source.getName();
        // Anything not ending in .png is registered as JPEG, matching the choice made in
        // writeBitmap.
        String mimeType = name.toLowerCase(Locale.ENGLISH).endsWith(".png") ? "image/png" : "image/jpeg";
        // RELATIVE_PATH and IS_PENDING exist only from Android Q, so older versions write straight
        // into the public Pictures folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "ServiceJDC");
            // While IS_PENDING is 1, other apps do not see the new entry; it is cleared only after
            // the bytes are written, so the gallery never shows a half-written image.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(source);
                out = resolver.openOutputStream(uri);
                if (out == null) {
                    // The inserted row is deleted on every failure, so no empty entry is left in
                    // the gallery.
                    resolver.delete(uri, null, null);
                    return false;
                }
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } catch (IOException e) {
                TraceUtility.traceStackTrace(e);
                resolver.delete(uri, null, null);
                return false;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            return true;
        } else {
            // On versions before Q this writes into shared storage directly, which needs the
            // storage write permission.
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String targetDir = pictures.getAbsolutePath() + File.separator + "ServiceJDC";
            if (!makeDirectories(pictures.getAbsolutePath(), targetDir)) {
                return false;
            }
            File target = new File(targetDir, name);
            if (!copyFile(imagePath, target.getAbsolutePath())) {
                return false;
            }
            // The scanner broadcast makes the gallery index the copied file; without it, the image
            // may not appear until the next media scan.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
            return true;
        }
    }

    /**
     * Close errors are ignored because the data is already flushed, or the failure has already
     * been reported.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
