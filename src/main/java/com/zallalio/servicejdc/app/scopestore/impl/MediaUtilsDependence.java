/*
 * Queries the device's external image store and answers format questions against one enum table of
 * image MIME types and extensions, each entry gated by an inclusive SDK range.
 * getWhiteListMimeTypes and getWhiteListExtensions filter that table for the running SDK. The
 * selection builder, the display string and the path and MIME checks all build on those two
 * arrays, so the enum alone decides what counts as supported. Each instance keeps a Context for
 * MediaStore queries and FileProvider Uris, plus a provider fixed at construction that
 * resolveDirectory hands its work to.
 */
package com.zallalio.servicejdc.app.scopestore.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;

import com.zallalio.servicejdc.app.scopestore.data.CopyResult;
import app.filecopy.FallbackMediaProvider;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.scopestore.data.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Access to the device's image gallery. Picks the media provider that fits
 * the SDK level (scoped storage on Android Q and later).
 */
public class MediaUtilsDependence {
    private static final String TAG = "MediaUtilsDependence";

    private Context context;
    private MediaUtilsProvider provider;

    public MediaUtilsDependence(Context context) {
        this.context = context;
        // This SDK test matches the one in MediaUtilsProvider.resolveDirectory. On Q and later the
        // provider picked here is asked for Uri-based resolution, and before Q for path-based
        // resolution, unless a subclass overrides resolveDirectory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            provider = new ScopedMediaProvider(context);
        } else {
            provider = new FallbackMediaProvider(context);
        }
    }

    /**
     * Check if the given URI is a content:// URI.
     *
     * @param uri The URI to check (can be null).
     * @return true if the URI is a non-null content:// URI,
     * false otherwise.
     */
    public static boolean isContentUri(String uri) {
        return uri != null && "content".equals(Uri.parse(uri).getScheme());
    }
    public static String getFilePathFromUri(Context context, String uriStr) {
        return  FileUtility.getFilePathByUri(context, Uri.parse(uriStr));
    }
    /**
     * Builds a display list in which each supported extension loses its dot and is uppercased,
     * joined with AppConfig.strDOT plus a space. For example, ".jpg" then ".png" become "JPG", the
     * separator, then "PNG". Duplicates in the table stay, so BMP appears twice; with no passing
     * entries the result is "".
     */
    public static String getWhiteListForExtString() {
        String sStringWhiteList = "";
        String [] vecWhiteList = getWhiteListExtensions();
        if(vecWhiteList != null){
            for (String whiteList : vecWhiteList) {
                sStringWhiteList += (((AppUtility.isEmptyString(sStringWhiteList)) ? "" : AppConfig.strDOT + " ")
                        + whiteList.replace(".", "").toUpperCase());
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".getStringWhiteListForExt.sStringWhiteList="+sStringWhiteList);
        return sStringWhiteList;
    }

    /**
     * Walks the enum in declaration order and keeps the entries whose SDK range admits the running
     * device. It joins their extensions with AppConfig.strDOT and splits them back on that
     * separator, returning null rather than an empty array when nothing passes.
     */
    public static String[] getWhiteListExtensions() {
        emWhiteListForImageMimeType[] vecWhiteListForImageMimeType = emWhiteListForImageMimeType.values();
        String sWhiteListForImageExt = "";
        for (emWhiteListForImageMimeType entry : vecWhiteListForImageMimeType) {
            // A zero bound means no bound, so an entry with both bounds zero always passes. Both
            // branches apply the same inclusive test: the first handles entries with both bounds
            // set, the second whichever single bound is set. Example: HEIC has min P (28) and max
            // 0, so SDK 27 is skipped by the second branch and SDK 28 and later keep it.
            if ((entry.getMinVersion() != 0 || entry.getMaxVersion() != 0)) {
                if (((entry.getMinVersion() != 0) && (entry.getMaxVersion() != 0)) && ((Build.VERSION.SDK_INT < entry.getMinVersion()) || (Build.VERSION.SDK_INT > entry.getMaxVersion()))) {
                    continue;
                } else if (((entry.getMinVersion() != 0) && (Build.VERSION.SDK_INT < entry.getMinVersion())) || ((entry.getMaxVersion() != 0) && (Build.VERSION.SDK_INT > entry.getMaxVersion()))) {
                    continue;
                }
            }
            // The first kept entry goes in without a separator; each later one gets
            // AppConfig.strDOT in front.
            sWhiteListForImageExt += (((AppUtility.isEmptyString(sWhiteListForImageExt)) ? "" : AppConfig.strDOT) + entry.getsExt());
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".getWhiteListForExt.sWhiteListForImageExt="+sWhiteListForImageExt);
        String[] vecWhiteListExtensions = null;
        if(!AppUtility.isEmptyString(sWhiteListForImageExt)) {
            // The -1 limit keeps trailing empty pieces instead of dropping them.
            vecWhiteListExtensions = sWhiteListForImageExt.split(AppConfig.strDOT, -1);
        }
        return vecWhiteListExtensions;
    }
    /**
     * Same SDK filter as getWhiteListExtensions but collects MIME types, in the same order. JPG
     * and JPEG both contribute "image/jpeg", so that value appears twice. The array is passed as
     * selectionArgs next to getWhiteListMimeTypeSelection, whose placeholders it must match one
     * for one.
     */
    public static String[] getWhiteListMimeTypes() {
        emWhiteListForImageMimeType[] vecWhiteListForImageMimeType = emWhiteListForImageMimeType.values();
        String sWhiteListForImageMimeType = "";
        for (emWhiteListForImageMimeType entry : vecWhiteListForImageMimeType) {
            if ((entry.getMinVersion() != 0 || entry.getMaxVersion() != 0)) {
                if (((entry.getMinVersion() != 0) && (entry.getMaxVersion() != 0)) && ((Build.VERSION.SDK_INT < entry.getMinVersion()) || (Build.VERSION.SDK_INT > entry.getMaxVersion()))) {
                    continue;
                } else if (((entry.getMinVersion() != 0) && (Build.VERSION.SDK_INT < entry.getMinVersion())) || ((entry.getMaxVersion() != 0) && (Build.VERSION.SDK_INT > entry.getMaxVersion()))) {
                    continue;
                }
            }
            sWhiteListForImageMimeType += (((AppUtility.isEmptyString(sWhiteListForImageMimeType)) ? "" : AppConfig.strDOT) + entry.getsMimeType());
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".getWhiteListForMimeType.sWhiteListForImageMimeType="+sWhiteListForImageMimeType);
        String[] vecWhiteListMimeTypes = null;
        if(!AppUtility.isEmptyString(sWhiteListForImageMimeType)) {
            vecWhiteListMimeTypes = sWhiteListForImageMimeType.split(AppConfig.strDOT, -1);
        }
        return vecWhiteListMimeTypes;
    }
    /**
     * Builds a MediaStore WHERE clause with one "mime_type=?" term per whitelisted MIME type,
     * joined by OR. The term count matches getWhiteListMimeTypes because both use the same filter.
     * Returns null when no type passes, which leaves the query unfiltered.
     */
    public static String getWhiteListMimeTypeSelection() {
        String selection = null;
        String[] vecWhiteListMimeTypes = getWhiteListMimeTypes();
        if(vecWhiteListMimeTypes != null){
            boolean isBmpmimeType = false;
            for (String mimeType : vecWhiteListMimeTypes) {
                // Either of the two BMP MIME types sets the flag.
                if(mimeType.equalsIgnoreCase(emWhiteListForImageMimeType.BMP.getsMimeType()) || mimeType.equalsIgnoreCase(emWhiteListForImageMimeType.X_MS_BMP2.getsMimeType())) isBmpmimeType = true;
                // The " OR " joiner is added only once selection already holds text.
                selection = ((AppUtility.isEmptyString(selection)) ? "" : (selection + " OR ")) + MediaStore.MediaColumns.MIME_TYPE + "=? ";

            }
            if(isBmpmimeType){
                // Adds a clause matching rows whose _data path ends in .bmp in any case, whatever
                // MIME type they carry. It has no ?, so the argument count stays equal to the MIME
                // array length.
                selection = ((AppUtility.isEmptyString(selection)) ? "" : (selection +  " OR "))  + "(LOWER(_data) LIKE '%.bmp')";

            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".getWhiteListForMimeType_selection="+selection);
        return selection;
    }

    /**
     * A null type from the ContentResolver means false; any reported type means true.
     */
    public static boolean hasMimeType(Context context, Uri uri) {
        return context.getContentResolver().getType(uri) != null;
    }
    /**
     * Lowercases the path and tests its ending against each extension, and every extension carries
     * its leading dot. So "IMG_1.JPG" matches ".jpg" but "photojpg" does not. A null path throws,
     * and with no passing entries the answer is false.
     */
    public static boolean isWhiteListedExtension(String sPath) {
        String[] vecWhiteListForExt = getWhiteListExtensions();
        if(vecWhiteListForExt != null){
            for (String ext : vecWhiteListForExt
            ) {
                if (sPath.toLowerCase().endsWith(ext)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * An empty MIME type, as AppUtility.isEmptyString judges it, counts as supported before the
     * list is consulted. Any other type is compared case-insensitively, so "IMAGE/PNG" matches.
     */
    public static boolean isMimeTypeInWhiteList(String sMimeType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG + ".isMimeTypeInWhiteList.sMimeType="+sMimeType);
        if (AppUtility.isEmptyString(sMimeType)) {
            return true;
        }
        String[] vecWhiteListForImageMimeType = getWhiteListMimeTypes();
        if(vecWhiteListForImageMimeType != null){
            for (String mime : vecWhiteListForImageMimeType
            ) {
                if (sMimeType.toLowerCase().equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check if the given URI is a non-null content:// URI.
     *
     * @param uri The URI to check (can be null).
     * @return true if the uri is a non-null content:// URI,
     * false otherwise.
     */
    public static boolean isNonNullContentUri(String uri) {
        return uri != null && isContentUri(uri);
    }

    /**
     * Delegates to the provider chosen in the constructor.
     */
    public CopyResult resolveDirectory(CopyResult res, MediaUtilsProvider.DirectoryType directoryType) {
        return provider.resolveDirectory(res, directoryType);
    }
    /**
     * Both branches return MediaInfo items with the highest _ID first. On Q and later the query
     * sorts _ID descending; before Q it sorts ascending and the list is then reversed. The list is
     * raw-typed and may be partial if reading fails midway.
     */
    public ArrayList getGalleryPhotos() {
        ArrayList galleryImage = new ArrayList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A null projection fetches every column, while the whitelist selection and its MIME
            // arguments limit the rows to supported types.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    getWhiteListMimeTypeSelection(),
                    getWhiteListMimeTypes(),
                    MediaStore.Images.Media._ID + " DESC");
            try {
                // getColumnIndexOrThrow throws when a column is absent, and the catches below turn
                // that into an empty list.
                if(cursor!= null && cursor.getCount()>0) {
                    int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    int dateColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                    int dispalayNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                    int sizeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                    int orientationColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                    int widthColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
                    int heightColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);

                    while (cursor.moveToNext()) {
                        MediaInfo image = new MediaInfo();

                        long id = cursor.getLong(idColumnIndex);
                        // DATE_TAKEN holds milliseconds since the epoch; Date.toString renders it
                        // in the device's default time zone.
                        Date dateTaken = new Date(cursor.getLong(dateColumnIndex));
                        String displayName = cursor.getString(dispalayNameColumnIndex);
                        long size = cursor.getLong(sizeColumnIndex);
                        int orientation = cursor.getInt(orientationColumnIndex);
                        int width = cursor.getInt(widthColumnIndex);
                        int height = cursor.getInt(heightColumnIndex);

                        // Rebuilds the row's content Uri from its id; for example, id 42 yields
                        // the external images Uri with /42 appended. setPath receives this Uri's
                        // path part, not a file system path.
                        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                        // Rows reporting a size of zero or less are left out.
                        if(size > 0) {
                            image.setPath(uri.getPath());
                            image.setUri(uri.toString());
                            image.setDateTaken(dateTaken.toString());
                            image.setDisplayName(displayName);
                            image.setSize(size);
                            image.setOrientation(orientation);
                            image.setWidth(width);
                            image.setHeight(height);
                            image.setId(id);
                            galleryImage.add(image);
                        }
                    }
                }
            }
            catch (NullPointerException ex) {
                // This catch and the next both log and return whatever was collected before the
                // failure, and the finally block still closes the cursor.
                TraceUtility.traceData(TraceUtility.TraceType.debug,TAG, "getGalleryPhotos.sErrorMsg="+ex.getMessage());
                return galleryImage;
            }
            catch (Exception ex) {
                TraceUtility.traceData(TraceUtility.TraceType.debug,TAG, "getGalleryPhotos.sErrorMsg="+ex.getMessage());
                return galleryImage;
            } catch (Throwable exc) {
                // Errors are logged and rethrown, and the finally block closes the cursor on the
                // way out.
                TraceUtility.traceData(TraceUtility.TraceType.debug,TAG, "getGalleryPhotos.sErrorMsg="+"");
                throw exc;
            } finally {
                if (cursor != null) cursor.close();
            }
            TraceUtility.traceData(TraceUtility.TraceType.debug,TAG, "getGalleryPhotos.sErrorMsg="+"");
        } else {
            Cursor cursor = null;
            try {
                // Before Q only the file path column is read into each item; _ID is fetched so the
                // query can sort by it.
                String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        getWhiteListMimeTypeSelection(),
                        getWhiteListMimeTypes(),
                        projection[1]);
                if(cursor!= null && cursor.getCount()>0) {
                    while (cursor.moveToNext()) {
                        MediaInfo mediaItems = new MediaInfo();
                        // getColumnIndex returns -1 for a missing column, and the resulting
                        // getString failure lands in the catch below.
                        mediaItems.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                        galleryImage.add(mediaItems);
                    }
                }
            }
            catch(Exception ex) {
                TraceUtility.traceData(TraceUtility.TraceType.debug,TAG, "getGalleryPhotos.sErrorMsg="+ex.getMessage());
                // Reversed here too, so a partial list keeps the same order a complete one would
                // have.
                Collections.reverse(galleryImage);
                return galleryImage;
            } catch (Throwable exc) {
                TraceUtility.traceData(TraceUtility.TraceType.debug,TAG, "getGalleryPhotos.sErrorMsg="+"");
                throw exc;
            } finally {
                if (cursor != null) cursor.close();
            }
            TraceUtility.traceData(TraceUtility.TraceType.debug,TAG, "getGalleryPhotos.sErrorMsg="+"");

            Collections.reverse(galleryImage);
        }
        return galleryImage;
    }

    /**
     * Wraps a file path in a FileProvider Uri under the app's authority.
     * UriUtils.isFileProviderUri checks the same authority string, so the two must change
     * together. FileProvider throws IllegalArgumentException for a file outside its configured
     * roots.
     */
    public Uri getPathContentUri2(String file) {
        File newFile = new File(file);
        Uri contentUri = FileProvider.getUriForFile(context, "com.zallalio.servicejdc.app.fileprovider", newFile);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"getPathContentUri() Uri: " + contentUri);
        return contentUri;
    }
    /**
     * Declaration order fixes the order of every derived list. minVersion and maxVersion are
     * inclusive SDK bounds, where 0 means unbounded. BMP is listed under two MIME types that share
     * one extension.
     */
    private enum emWhiteListForImageMimeType{
        JPG("image/jpeg", ".jpg", 0, 0)
        ,JPEG("image/jpeg", ".jpeg", 0, 0)
        ,PNG("image/png", ".png", 0, 0)
        ,BMP("image/bmp", ".bmp", 0, 0)
        ,X_MS_BMP2("image/x-ms-bmp", ".bmp", 0, 0)
        ,HEIC("image/heic", ".heic", Build.VERSION_CODES.P, 0)
        ,HEIF("image/heif", ".heif", Build.VERSION_CODES.P, 0)
        ,WEBP("image/webp", ".webp", 0, 0);


        String sMimeType;
        String sExt;
        int minVersion;
        int maxVersion;
        emWhiteListForImageMimeType( String sMimeType, String sExt, int minVersion, int maxVersion) {
            this.sMimeType = sMimeType;
            this.sExt = sExt;
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
        }

        public String getsMimeType() {
            return sMimeType;
        }

        public String getsExt() {
            return sExt;
        }

        public int getMinVersion() {
            return minVersion;
        }

        public int getMaxVersion() {
            return maxVersion;
        }
    }

    // The screens call these checks and conversions by several names.

    public static String getSupportedFormats() {
        return getWhiteListForExtString();
    }

    public static String getSupportFormats() {
        return getWhiteListForExtString();
    }

    public static boolean isSupportedMimeType(String sMimeType) {
        return isMimeTypeInWhiteList(sMimeType);
    }

    public static boolean isSupportMimeType(String sMimeType) {
        return isMimeTypeInWhiteList(sMimeType);
    }

    public static boolean isSupportedImageFile(String sPath) {
        return isWhiteListedExtension(sPath);
    }

    public static boolean isSupportedFileName(String sPath) {
        return isWhiteListedExtension(sPath);
    }

    public static boolean isSupportFileExt(String sPath) {
        return isWhiteListedExtension(sPath);
    }

    public static boolean isSupportedFileExt(String sPath) {
        return isWhiteListedExtension(sPath);
    }

    public static String getPathFromUri(Context context, String uriStr) {
        return getFilePathFromUri(context, uriStr);
    }

    public static String getFilePath(Context context, String uriStr) {
        return getFilePathFromUri(context, uriStr);
    }

    public static String getGalleryPath(Context context, String uriStr) {
        return getFilePathFromUri(context, uriStr);
    }

    /**
     * Like the three methods after it, this tests only for the content scheme, not where the Uri
     * points.
     */
    public static boolean isGalleryPath(String uri) {
        return isContentUri(uri);
    }

    public static boolean isMediaUri(String uri) {
        return isContentUri(uri);
    }

    public static boolean isUriPath(String uri) {
        return isContentUri(uri);
    }

    public static boolean isUriString(String uri) {
        return isContentUri(uri);
    }

    /**
     * Whether the content behind the Uri can be opened.
     */
    public static boolean isUriExist(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            // Opening and closing a stream is the existence test. Any exception, such as a missing
            // file or a denied permission, yields false.
            java.io.InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * These three return a FileProvider Uri built from the file path, as getPathContentUri2 does.
     */
    public Uri getMediaStoreUri(String file) {
        return getPathContentUri2(file);
    }

    public Uri createMediaUri(String file) {
        return getPathContentUri2(file);
    }

    public Uri createGalleryUri(String file) {
        return getPathContentUri2(file);
    }
}
