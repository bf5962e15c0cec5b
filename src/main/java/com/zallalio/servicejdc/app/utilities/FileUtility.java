/*
 * File helpers for copying, deleting, sizing and locating files, plus the cache layout used for
 * item_source photos. cacheItemSourceImage copies a source photo into cache/photo-itemsource as
 * the item_source name plus ".jpg". getBigPhotoCachePath and getSmallPhotoCachePath point to
 * BigPhoto and SmallPhoto subfolders of that folder, which copyPhotoToDir and
 * isItemSourceCacheExists read, copying into the matching big or small folder of an
 * ImageFileUtility. The Uri helpers copy content into cache/photo, read display names and sizes
 * through ContentResolver queries, and map document Uris to file paths on releases before Android
 * 10. Several short public methods forward to formatFileSize, getItemAppFile or fileExists under
 * other names.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 檔案相關工具類。
 * - 提供檔案複製、刪除、格式化大小與附件快取作業。
 * - 統一圖檔快取路徑（大/小圖）。
 * - 與 AppUtility、TraceUtility 配合使用。
 */
public abstract class FileUtility {

    /**
     * Passed as the tag to TraceUtility by most methods here, though a few calls pass the literal
     * "FileUtility" instead.
     */
    public static final String logTag = "FileUtility";// Debugging TAG


    // Only copy a file, return true or false


    public static boolean copyFileByPath(String oldPath, String newPath) {
        // Returns false both when the source does not exist and when any exception is caught; an
        // existing target is truncated and overwritten because FileOutputStream opens it for
        // writing.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                // The copy works in 1444-byte chunks, and bytesum prints the running total after
                // each one; a 3000-byte file is read as 1444, 1444 and 112 bytes, printing 1444,
                // 2888 and 3000.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                fs.close();
                inStream.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            System.out.println("error:" + e.toString());
            return false;
        }
    }


    /**
     * 若資料夾路徑包含指定字串，遞迴刪除該資料夾內的所有檔案。
     *
     * @param filePath      資料夾路徑
     * @param sample_string 路徑須包含的字串
     */
    public static void deleteFilesContaining(String filePath, String sample_string) {
        // The whole path must contain sample_string somewhere, for example "/data/cache/tmp" with
        // "tmp"; subfolder paths extend the parent path, so they still pass this check during
        // recursion.
        if (filePath == null || filePath.indexOf(sample_string) < 0) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        // list() gives null when the directory cannot be read, which the null check below turns
        // into doing nothing.
        String[] tempList = file.list();
        File temp = null;
        if (tempList != null) {
            for (int i = 0; i < tempList.length; i++) {
                // Avoids a doubled separator when the given path already ends with one.
                if (filePath.endsWith(File.separator)) {
                    temp = new File(filePath + tempList[i]);
                } else {
                    temp = new File(filePath + File.separator + tempList[i]);
                }
                if (temp.isFile()) {
                    // Only plain files are deleted, and delete's result is not checked; the
                    // folders themselves stay, so the tree remains but is emptied.
                    temp.delete();
                }
                if (temp.isDirectory()) {
                    // Recurses into each subfolder with the same sample_string, emptying nested
                    // files at any depth.
                    deleteFilesContaining(filePath + "/" + tempList[i], sample_string);
                }
            }
        }
    }

    /**
     * 複製檔案到指定目標位置。
     *
     * @param source 來源檔案
     * @param target 目標檔案
     * @throws IOException 讀寫錯誤
     */
    public static void copyFile(File source, File target) throws IOException {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "開始複製檔案：" + source.getAbsolutePath() + " → " + target.getAbsolutePath());

        // try-with-resources closes both streams even when a read or write throws; the IOException
        // then reaches the caller, and the target may be left partly written.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {

            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }

        // Logged only after a copy that completed without an exception.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "檔案複製完成：" + target.getAbsolutePath());
    }

    /**
     * 根據 ItemFormAttach 的來源路徑建立 item_source 快取圖。
     *
     * @param context 取得快取資料夾用
     * @param attach  圖片附件資料
     * @return 成功建立的快取圖（存在則直接回傳）
     */
    public static File getItemSourceCacheFile(Context context, ItemFormAttach attach) throws IOException {
        String sourcePath = attach.getApp_sourcepath();
        String itemSource = attach.getItem_source();

        // Missing data gives null with a warning instead of an exception; past this point
        // cacheItemSourceImage can still return null or throw IOException from the copy.
        if (AppUtility.isEmptyString(sourcePath) || AppUtility.isEmptyString(itemSource)) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, "FileUtility", "item_source 快取失敗：sourcePath 或 item_source 為空，sourcePath=" + sourcePath + ", item_source=" + itemSource);
            return null;
        }

        // 呼叫下方定義的快取方法
        return cacheItemSourceImage(context, sourcePath, itemSource);
    }

    /**
     * 快取來源相片（item_source）到快取資料夾。
     * 僅建立快取圖檔（統一 .jpg）。
     *
     * @param context    Context
     * @param sourcePath 來源圖路徑
     * @param itemSource 來源識別
     * @return 快取檔案（若有），否則 null
     * @throws IOException 複製錯誤
     */
    public static File cacheItemSourceImage(Context context, String sourcePath, String itemSource) throws IOException {
        File srcFile = new File(sourcePath);
        // An empty path gives a File that does not exist, so it returns null here; "/" is rejected
        // explicitly because the root exists but is a directory, not a photo.
        if (!srcFile.exists() || AppUtility.isEmptyString(sourcePath) || "/".equals(sourcePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, "FileUtility", "無效來源圖路徑，跳過快取建立：" + sourcePath);
            return null;
        }

        File cacheDir = new File(context.getCacheDir(), "photo-itemsource");
        // The result of mkdirs is not checked; if the folder cannot be made, the copy below fails
        // with an IOException.
        if (!cacheDir.exists()) cacheDir.mkdirs();

        // 統一副檔名為 .jpg
        File cachedFile = new File(cacheDir, itemSource + ".jpg");

        // An existing cache file is reused without comparing it to the source, so a changed source
        // photo is not recopied while the cached file exists.
        if (cachedFile.exists()) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, "FileUtility", "快取圖已存在，略過複製 → " + cachedFile.getAbsolutePath());
            return cachedFile; // 已存在則直接使用
        }

        // 原樣複製檔案內容
        copyFile(srcFile, cachedFile);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, "FileUtility", "快取圖建立成功 → " + cachedFile.getAbsolutePath());

        // The file sits directly in photo-itemsource, not in the BigPhoto or SmallPhoto subfolders
        // that getBigPhotoCachePath and getSmallPhotoCachePath return.
        return cachedFile;
    }

    /**
     * 複製快取圖至正式圖庫。
     * 自動依照 isThumbnail 判斷要從快取大圖或小圖複製。
     *
     * @param context     Context
     * @param fileStore   正式圖庫存放
     * @param fileName    檔名
     * @param isThumbnail true=copy 小圖；false=copy 大圖
     * @return 成功與否
     */
    public static boolean copyPhotoToDir(
            Context context,
            ImageFileUtility fileStore,
            String sourceId,          // 來源識別（用於取快取路徑）
            String fileName,          // 新檔名
            boolean isThumbnail
    ) {
        // 快取來源路徑
        File sourceFile;
        // For example, sourceId "abc" with isThumbnail true reads
        // <cache>/photo-itemsource/SmallPhoto/abc.jpg and writes fileName into
        // fileStore.getSmallPhotoPath().
        if (isThumbnail) {
            sourceFile = new File(FileUtility.getSmallPhotoCachePath(context, sourceId));
        } else {
            sourceFile = new File(FileUtility.getBigPhotoCachePath(context, sourceId));
        }

        // 正式圖庫目標路徑
        File targetFile;
        if (isThumbnail) {
            targetFile = new File(fileStore.getSmallPhotoPath(), fileName);
        } else {
            targetFile = new File(fileStore.getBigPhotoPath(), fileName);
        }

        // The target folder is not checked or created, so a missing target folder shows up as an
        // IOException in copyFile and gives false below.
        if (!sourceFile.exists()) {
            TraceUtility.traceData(
                    TraceUtility.TraceType.error,
                    logTag,
                    "複製失敗：來源檔案不存在 → " + sourceFile.getAbsolutePath()
            );
            return false;
        }

        try {
            FileUtility.copyFile(sourceFile, targetFile);
            TraceUtility.traceData(
                    TraceUtility.TraceType.info,
                    logTag,
                    "圖檔複製成功 → from: " + sourceFile.getAbsolutePath() + " → to: " + targetFile.getAbsolutePath()
            );
            return true;
        } catch (IOException e) {
            TraceUtility.traceData(
                    TraceUtility.TraceType.error,
                    logTag,
                    "複製發生例外：" + e.getMessage()
            );
            return false;
        }
    }

    /**
     * 將 content:// 或 file:// URI 複製到 cache/photo/ 底下。
     *
     * @param context Context
     * @param uri     Uri 來源
     * @return 複製後的 File
     * @throws IOException 檔案複製錯誤
     */
    public static File copyUriToCache(Context context, Uri uri) throws IOException {
        // 確保 cache/photo 資料夾存在
        File photoCacheDir = new File(context.getCacheDir(), "photo");
        // The result of mkdirs is not checked here.
        if (!photoCacheDir.exists()) {
            photoCacheDir.mkdirs();
        }

        // 如果 URI 已經是 cache/photo/ 底下的檔案，直接回傳 File
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already inside cache/photo is returned as is, so it is never copied onto
            // itself, which the delete before the copy would destroy.
            File directFile = new File(uri.getPath());
            if (directFile.getAbsolutePath().startsWith(photoCacheDir.getAbsolutePath())) {
                return directFile;
            }
        }

        // 每次執行前清理超過 24 小時的暫存檔
        long now = System.currentTimeMillis();
        // Removes plain files in cache/photo older than 24*60*60*1000 = 86,400,000 ms; subfolders
        // are left alone, and the sweep runs only when a Uri is actually copied.
        for (File f : photoCacheDir.listFiles()) {
            if (f.isFile() && now - f.lastModified() > 24 * 60 * 60 * 1000) {
                f.delete();
            }
        }

        // 準備目標檔案
        String fileName = getDisplayName(context, uri);
        if (fileName != null) {
            // getName keeps only the last path part of the display name, so "a/b.jpg" becomes
            // "b.jpg" and the copy stays inside cache/photo; empty names, "." and ".." are
            // replaced by "temp_" plus the current millisecond time.
            fileName = new File(fileName).getName();
        }
        if (fileName == null || fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "temp_" + System.currentTimeMillis();
        }

        File cacheFile = new File(photoCacheDir, fileName);

        // 覆蓋舊檔（手動 override）
        if (cacheFile.exists()) {
            // Two Uris with the same display name share one cache file, and the later copy
            // replaces the earlier one.
            cacheFile.delete();
        }

        // 複製內容
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(cacheFile)) {

            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }

        return cacheFile;
    }

    /**
     * 刪除指定路徑的檔案。
     *
     * @param filePath 目標檔案路徑
     * @return 是否成功
     */
    public static boolean deleteFile(String filePath) {
        // true means only that the file existed when checked; whether delete then worked is not
        // reported.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * 檢查相簿資料夾，不存在時建立。
     *
     * @param albumFolder 相簿資料夾路徑
     * @return File
     */
    public static File getAlbumDir(String albumFolder) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".getAlbumDir", "Start");
        File dir = null;
        // dir stays null when external storage is not mounted, so null means either unmounted
        // storage or a folder that could not be created.
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            dir = new File(albumFolder);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".getAlbumDir", "failed to create directory");
                    return null;
                }
            }
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".getAlbumDir", "External storage is not mounted READ/WRITE.");
        }

        return dir;
    }

    /**
     * 根據檔案的URI取得 _data 欄位。
     *
     * @param context       Context
     * @param uri           uri
     * @param selection     查詢條件
     * @param selectionArgs 查詢條件的參數
     * @return 結果Path
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // The _data column of MediaStore-style providers holds a file path; the first row's value
        // is returned, or null when the query gives no cursor or no rows.
        String column = "_data";
        String[] projection = {column};
        String result = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            // Closing in finally also covers the IllegalArgumentException that
            // getColumnIndexOrThrow raises when the provider has no _data column.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 根據檔案的URI取得顯示名稱。
     *
     * @param context Context
     * @param uri     私有Uri來源
     * @return 顯示名稱
     */
    public static String getDisplayName(Context context, Uri uri) {
        // A full-projection query; the first row's OpenableColumns.DISPLAY_NAME is returned, and
        // null comes back when the query gives no cursor or no rows.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst()) {
                String displayName = cursor.getString(nameIndex);
                cursor.close();
                return displayName;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Retrieve the filename for a file
     */
    private static String getFileNameFromData(Uri uri, Context context) {
        // Returns null for a null Uri, "" when no cursor or no usable path comes back, and
        // otherwise the text after the last slash, so "/storage/x/report.pdf" gives "report.pdf".
        if (uri == null) return null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor;
        cursor = context.getContentResolver().query(uri,
                projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            String path = cursor.getString(columnIndex);
            cursor.close();
            if (!TextUtils.isEmpty(path) && path.contains("/"))
                if (path.length() >= (path.lastIndexOf("/") + 1)) {
                    return path.substring(path.lastIndexOf("/") + 1);
                }
        }
        return "";
    }


    /**
     * 根据Uri获取文件绝对路径
     */
    public static String getFilePathByUri(final Context context, final Uri uri) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getFilePathByUri.uri: " + uri.toString());

        Uri contentUri = uri;
        String filePath = null;

        // 1. Uri 處理
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            filePath = uri.getPath();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getFilePathByUri.file.path: " + filePath);
            return filePath;
        }

        // Android 10+ (API 29) 直接使用 Uri.toString()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return uri.toString();
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // 處理外部存儲文件
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A document id has the form "volume:relative/path"; only the "primary" volume is
                // mapped, to the external storage root plus the relative part, and any other
                // volume falls through to return null.
                String[] split = docId.split(":");
                String type = split[0];
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getFilePathByUri.type1: " + type);
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // 處理下載目錄
                String id = DocumentsContract.getDocumentId(uri);
                // 對于 raw: 格式的 ID，直接使用文件路徑
                if (id != null && id.startsWith("raw:")) {
                    // "raw:" ids carry the file path itself after the prefix.
                    return id.replaceFirst("raw:", "");
                }

                // 處理一些特殊格式的ID
                if (id.startsWith("msf:")) {
                    // After the "msf:" prefix is stripped, Long.valueOf below needs the rest of
                    // the id to be numeric.
                    id = id.replaceFirst("msf:", "");
                }

                // 嘗試不同的 URI 前綴
                final String[] contentUriPrefixesToTry = new String[]{
                        "content://downloads/public_downloads",
                        "content://downloads/my_downloads"
                };

                // Each download table is tried in order; a query error is logged and the next
                // prefix tried, and the first non-null path wins, leaving filePath null if neither
                // gives one.
                for (String contentUriPrefix : contentUriPrefixesToTry) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "contentUriPrefix=" + contentUriPrefix);
                    // 構建 URI
                    Uri tryContentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), Long.valueOf(id));

                    try {
                        filePath = getDataColumn(context, tryContentUri, null, null);
                        if (filePath != null) {
                            return filePath;
                        }
                    } catch (Exception e) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getDataColumn=" + e.getMessage());
                    }
                }
            } else if (isMediaDocument(uri)) {
                // 處理媒體文件
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getFilePathByUri.type2: " + type);

                // An unrecognised media type keeps contentUri as the original document Uri for the
                // query.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // Selects the row whose _id equals the part of the document id after the colon.
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                filePath = getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }

        // null when no branch found a path, for example a content Uri from another provider or a
        // scheme other than file or content.
        return filePath;
    }


    /**
     * Converts filesize into B, KB, or MB
     *
     * @param size lenth in bytes
     *
     * @return 字串格式 as B, KB, or MB
     */

    public static String formatFileSizeLocalized(long size) {
        String hrSize;

        // Float division with three decimals and an English locale, so the decimal mark is always
        // "."; 500 gives "500 B", 1536 gives "1.500 KB", and 3,145,728 gives "3.000 MB".
        if (size < 1024) hrSize = String.valueOf(size) + " B";
        else if (size < 1048576) hrSize = String.format(Locale.ENGLISH, "%.3f KB", (float) size / 1024);
        else
            hrSize = String.format(Locale.ENGLISH, "%.3f MB", (float) size / 1048576);

        return hrSize;
    }

    /*
     *  這個版本的檔案大小以整數（%d）顯示，單位為 B、KB 或 MB。
     */
    public static String formatFileSize(long size) {
        String hrSize;

        // Integer division truncates: 1536 gives "1 KB", 1,048,575 gives "1023 KB", and 5,500,000
        // gives 5,371 KB, which becomes "5 MB".
        if (size < 1024) {
            hrSize = size + " B";
        } else if (size < 1024 * 1024) {
            hrSize = String.format("%d KB", size / 1024);
        } else {
            hrSize = String.format("%d MB", size / 1024 / 1024);
        }

        return hrSize;
    }


    /**
     * 取得 itemSource 大圖快取路徑
     */
    public static String getBigPhotoCachePath(Context context, String itemSource) {
        // Builds the path only, without checking that it exists or creating the folder; itemSource
        // "abc" gives <cache>/photo-itemsource/BigPhoto/abc.jpg.
        File cacheDir = new File(context.getCacheDir(), "photo-itemsource/BigPhoto");
        File cachedFile = new File(cacheDir, itemSource + ".jpg");
        return cachedFile.getAbsolutePath();
    }

    /**
     * 取得 itemSource 小圖快取路徑
     */
    public static String getSmallPhotoCachePath(Context context, String itemSource) {
        File cacheDir = new File(context.getCacheDir(), "photo-itemsource/SmallPhoto");
        File cachedFile = new File(cacheDir, itemSource + ".jpg");
        return cachedFile.getAbsolutePath();
    }


    /**
     * file Uris are measured through File; every other scheme goes through a ContentResolver
     * query, and the name and size are stored as strings.
     */
    public static ItemAppFile getItemAppFile(Context context, Uri uri) {
        ItemAppFile itemAppFile = new ItemAppFile();

        String uriScheme = uri.getScheme();

        //  file:// → 建檔 File
        if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
            String filePathFromScheme = uri.getPath();

            File file = new File(filePathFromScheme);

            itemAppFile.setFile_name(file.getName());        // 乾淨檔名（無前綴）
            // File.length() returns 0 for a file that does not exist, so a stale file Uri gives
            // size "0" rather than an error.
            itemAppFile.setFile_size(String.valueOf(file.length()));

        } else { //  其他 scheme：走 ContentResolver 查詢
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            String fileSize = "";

            if (cursor != null) {
                try {
                    cursor.moveToFirst();

                    // 嘗試用 DISPLAY_NAME 取得顯示名稱
                    String filePathFromCursor = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));

                    // 若為空則用 DATA 欄位補
                    if ((filePathFromCursor == null) || (filePathFromCursor.equalsIgnoreCase(""))) {
                        // Falls back to the last part of the _data path, which may itself be ""
                        // when the provider has no usable path.
                        filePathFromCursor = getFileNameFromData(uri, context);
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Display Name: " + filePathFromCursor);

                    itemAppFile.setFile_name(filePathFromCursor);   //  乾淨檔名

                    // 處理 SIZE 欄位
                    int fileSizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // Providers may leave SIZE null when the size is unknown; fileSize then stays
                    // "".
                    if (!cursor.isNull(fileSizeColumn)) {
                        fileSize = cursor.getString(fileSizeColumn);
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Sizeze: " + fileSize);
                } finally {
                    cursor.close();
                }
            }

            // fileSize is "" when the query gave no cursor or no SIZE value, so callers get an
            // empty string rather than "0".
            itemAppFile.setFile_size(fileSize);
        }

        return itemAppFile;
    }


    /**
     * @param uri The Uri to check.
     *
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        // Each of these checks compares the Uri authority exactly against a fixed provider
        // authority, so getFilePathByUri picks its branch only for those providers.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     *
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     *
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    // === 統一檔案存在檢查工具 ===

    /**
     * 檢查檔案是否存在。
     */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * 檢查正式圖檔（大圖或小圖）是否存在。
     *
     * @param fileStore   ImageFileUtility
     * @param fileName    檔名
     * @param isThumbnail true = 小圖；false = 大圖
     * @return 是否存在
     */
    public static boolean checkFormalImageExists(ImageFileUtility fileStore, String fileName, boolean isThumbnail) {
        // Builds the path under the big or small folder of fileStore, checks it, and logs the
        // result along with the path.
        File formalFile = null;
        if (isThumbnail) {
            formalFile = new File(fileStore.getSmallPhotoPath(), fileName);
        } else {
            formalFile = new File(fileStore.getBigPhotoPath(), fileName);
        }
        boolean exists = formalFile.exists();
        TraceUtility.traceData(
                TraceUtility.TraceType.verbose,
                logTag,
                "檢查正式圖檔是否存在 → " + (fileName == null ? "null" : fileName) + ", isThumbnail = " + isThumbnail + ", path = " + formalFile.getAbsolutePath() + ", exists = " + exists
        );
        return exists;
    }

    /**
     * 檢查 item_source 快取是否存在。
     *
     * @param context    Context
     * @param itemSource 來源識別
     * @param isThumbnail true = 小圖 / false = 大圖
     * @return 是否存在
     */
    public static boolean isItemSourceCacheExists(Context context, String itemSource, boolean isThumbnail) {
        // Uses the same BigPhoto and SmallPhoto cache paths that copyPhotoToDir reads from, so
        // true here means that copy will find its source.
        File cacheFile = null;
        if (isThumbnail) {
            cacheFile = new File(getSmallPhotoCachePath(context, itemSource));
        } else {
            cacheFile = new File(getBigPhotoCachePath(context, itemSource));
        }
        boolean exists = cacheFile.exists();
        TraceUtility.traceData(
                TraceUtility.TraceType.verbose,
                logTag,
                "檢查 item_source 快取是否存在 → " + (itemSource == null ? "null" : itemSource) + ", isThumbnail = " + isThumbnail + ", path = " + cacheFile.getAbsolutePath() + ", exists = " + exists
        );
        return exists;
    }

    // The screens call these by several names.

    public static String fileSizeToString(Long size) {
        // A null Long counts as 0 and prints "0 B"; the next two methods do the same.
        return formatFileSize(size == null ? 0 : size);
    }

    public static String toFileSizeString(Long size) {
        return formatFileSize(size == null ? 0 : size);
    }

    public static String toSizeString(Long size) {
        return formatFileSize(size == null ? 0 : size);
    }

    /**
     * The primitive passes straight through, so null handling does not apply here.
     */
    public static String toReadableSize(long size) {
        return formatFileSize(size);
    }

    public static ItemAppFile getFileInfo(Context context, Uri uri) {
        return getItemAppFile(context, uri);
    }

    public static boolean isFileExist(String path) {
        return fileExists(path);
    }

    /**
     * The file behind a file or content Uri, or null when it has no file path.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        // A null Uri returns here, before getFilePathByUri would call methods on it.
        if (uri == null) {
            return null;
        }
        // The path is also treated as no file when it is null or empty; otherwise a File is built
        // without checking that it exists.
        String path = getFilePathByUri(context, uri);
        // On Android 10+ the Uri string itself comes back, which names no file.
        return (path == null || path.length() == 0 || path.equals(uri.toString())) ? null : new File(path);
    }
}
