/*
 * Copies content-URI sources into MediaStore collections, moves EXIF tags between images, and
 * looks up media rows. resolveUriDirectory maps a directory type to a collection path and calls
 * copyFileToMediaStore. That method inserts a row, streams the bytes into it, clears IS_PENDING
 * and then reads the stored display name back through queryMediaInfo. getOrCreateMediaUri finds a
 * row by exact relative path and name, inserting one only when asked. Every method reaches storage
 * through the context inherited from MediaUtilsProvider.
 */
package app.filecopy;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.zallalio.servicejdc.app.scopestore.data.MediaInfo;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.scopestore.impl.UriUtils;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.scopestore.data.CopyResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class ScopedMediaProvider extends MediaUtilsProvider {

    private static final String TAG = "ScopedMediaProvider";

    public ScopedMediaProvider(Context context) {
        super(context);
    }

    /**
     * Only the DCIM and downloads types are copied, each under its parent-defined service path.
     * Any other type returns null rather than an empty CopyResult, so callers must handle both a
     * null and an unfilled result.
     */
    @Override
    public CopyResult resolveUriDirectory(Uri srcUri, DirectoryType type, String fileName) {

        if (type == DirectoryType.DIRECTORY_DCIM){
            return copyFileToMediaStore(srcUri, DCIM_SERVICE_PATH, fileName);
        }else if(type == DirectoryType.DIRECTORY_DOWNLOADS){
            return copyFileToMediaStore(srcUri, DOWNLOADS_SERVICE_PATH, fileName);
        }else{
            return null;
        }
    }

    /**
     * Path-based sources are not handled by this provider, and every call returns null.
     */
    @Override
    protected CopyResult resolvePathDirectory(String srcPath, DirectoryType type, String fileName) {

        return null;
    }




    /**
     * Always returns a CopyResult object. Its URI and display name are set only when the insert
     * succeeds and the method reaches the end. Otherwise the caller gets the freshly constructed,
     * unfilled result. typePath selects the target collection.
     */
    private CopyResult copyFileToMediaStore(Uri srcUri, String typePath, String saveFileName){

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Download] CopyFileToSystemcDirectory()");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Download] CopyFileToSystemcDirectory() srcUri: " + srcUri);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Download] CopyFileToSystemcDirectory() saveFileName: " + saveFileName);

        CopyResult mediaResult = new CopyResult();
        InputStream in = null;
        OutputStream out = null;
        try {
            // 建立一個儲存空間，進行後面的儲存作業
            ContentResolver resolver  =  context.getContentResolver();
            Uri uri;
            Uri desUri;
            // Only the downloads path goes to the Downloads collection; every other path, DCIM
            // included, targets the images collection. The source stream is opened before the
            // insert, so a source that cannot be opened throws before any row is created.
            if (typePath.equals(DOWNLOADS_SERVICE_PATH)){
                uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                in = resolver.openInputStream(srcUri);
            }else{
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                in = resolver.openInputStream(srcUri);
            }


            // ---[利用內容供應器制定相對路徑與檔案名稱]
            ContentValues values = new ContentValues();
            // The requested name is written here, but the name reported to the caller is read back
            // from the stored row later rather than assumed to be saveFileName.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, typePath);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFileName);

            // An explicit MIME type, taken from the source URI's resolver type, is set only for
            // downloads. Image inserts carry no MIME type from this method.
            if (typePath.equals(DOWNLOADS_SERVICE_PATH)){
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(srcUri));
            }

            //插入圖片，至媒體庫(內容供應器)
            desUri = resolver.insert(uri, values);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "desUri: " + desUri);
            // A failed insert returns the unfilled result. The finally block still closes the
            // already opened input stream.
            if (desUri == null){
                return mediaResult;
            }
            out = resolver.openOutputStream(desUri);

            // ---[複製圖片內容至多媒體儲存]
            if (out != null) {
                // Copies in 4096-byte chunks until read returns -1. When openOutputStream gives
                // null, the copy loop is skipped, but the row is still updated and reported below.
                byte[] buf = new byte[1024 * 4];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }

            // ---[「還原」MediaStore原本的功能（結束對私有文件的操作權）]
            values.clear();
            // The same ContentValues is cleared first, so this update changes only IS_PENDING and
            // does not rewrite the path or name.
            values.put(MediaStore.Images.Media.IS_PENDING, false);
            resolver.update(desUri, values, null, null);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "desUri: " + desUri);

            // The display name comes from a fresh query on the new row, so it reflects what the
            // store actually saved.
            MediaInfo pickGallery = queryMediaInfo(desUri);

            //設定輸出結果的URI、名稱
            mediaResult.setUri(desUri);
            mediaResult.setDisplayName(pickGallery.getDisplayName());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[desUri] pickGallery.getDisplayName(): " + pickGallery.getDisplayName());
            return mediaResult;

        } catch (IOException e) {
            TraceUtility.traceStackTrace(e);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Error: " + e.getMessage());
        } finally {
            //關閉串流
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                TraceUtility.traceStackTrace(e);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "CopyFileToSystemcDirectory() Error: " + e.getCause());
            }
        }
        return mediaResult;
    }


    /**
     * Copy/Insert EXIF data.
     * @param srcUri source file.
     * @param desPath target file.(EXIF)
     * @param isSetOriginalModelModel write (Original)
     */
    public void copyExif(Uri srcUri, String desPath, boolean isSetOriginalModelModel){

        // Reads the source EXIF through a content stream and writes tags into the file at desPath,
        // which ExifInterface opens by path. Attributes are saved once after the loop, so an
        // exception before that point leaves the destination file unchanged.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "CopyExif.START");
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(srcUri);
                ExifInterface exifInterface = new ExifInterface(inputStream);

                // getLatLong gives null when there is no GPS data. The zero array exists only so
                // the trace line below can print, and the coordinates are not copied from this
                // variable.
                double[] latLong = exifInterface.getLatLong();
                if(latLong == null) {
                    latLong = new double[2];
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "latLong: " + latLong[0] + " ," +latLong[1]);

                // When the source string fails this check, the loop still runs but sets nothing on
                // the destination, and saveAttributes then writes the file back without new tags.
                boolean isScopedStore = MediaUtilsDependence.isNonNullContentUri(srcUri.toString());

                ExifInterface exifInterface_dest = new ExifInterface(desPath);
                // Reflection walks every public field of ExifInterface. Each field whose name
                // starts with "TAG" is read as a static constant naming an attribute. Passing the
                // class object to get() is harmless because static fields ignore the instance
                // argument.
                Field[] fields = ExifInterface.class.getFields();
                for (int i = 0; i < fields.length; i++) {
                    String fieldName = fields[i].getName();

                    if (!TextUtils.isEmpty(fieldName) && fieldName.startsWith("TAG")) {
                        String fieldValue = null;
                        try {
                            fieldValue = fields[i].get(ExifInterface.class).toString();
                        } catch (IllegalAccessException e) {
                            // A field that cannot be read shows a toast and leaves fieldValue
                            // null, so that one tag is skipped and the loop continues.
                            Toast.makeText(context, e.getCause() + "_" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        if (fieldValue != null) {
                            // _value is null when the source image lacks this tag, and such tags
                            // are skipped at the write below, except model and software.
                            String _value = exifInterface.getAttribute(fieldValue);

                            if (fieldValue.equals(ExifInterface.TAG_MODEL) || fieldValue.equals(ExifInterface.TAG_SOFTWARE)){
                                // [Check Model value]
                                // Pixel 3 => Pixel 3(Original)

                                /*
                                * 原理：藉由掃描各機型後方是否出現(Original)，決定是否將該model轉換成Pixel3 或者 Pixel3(Original)
                                * step1. 將後方Original清除
                                * step2. 是否制定參數為YES，YES的話將(Original)加到後方，反之則無。
                                * */

                                // check exist Pixel3(Original)
                                if(_value == null){
                                    // Null becomes an empty string, so the model and software tags
                                    // are written even when the source lacks them. With the flag
                                    // false, model becomes empty; with the flag true, model
                                    // becomes "(Original)" alone.
                                    _value = "";
                                }else{
                                    _value = _value.trim();
                                }
                                String modelOriginalStr = "(Original)";
                                // Strips one trailing "(Original)" before re-adding it, so
                                // repeated copies do not stack suffixes. For example, "
                                // X(Original) " trims to "X(Original)", is cut to "X", and becomes
                                // "X(Original)" only if the flag is true.
                                if(_value.endsWith(modelOriginalStr)){
                                    _value = _value.substring(0, _value.length()-modelOriginalStr.length());
                                }

                                if (fieldValue.equals(ExifInterface.TAG_MODEL)){
                                    _value = _value  + (isSetOriginalModelModel ? modelOriginalStr:"");
                                }else if(fieldValue.equals(ExifInterface.TAG_SOFTWARE)){

                                    // Software gets logoStr appended once and then the optional
                                    // "(Original)". For example, "Editor" with the flag true
                                    // becomes "Editor" plus logoStr plus "(Original)". A second
                                    // pass strips "(Original)", finds logoStr already at the end
                                    // and re-adds only "(Original)", giving the same value.
                                    String logoStr = "(servicejdc)";
                                    if(!_value.endsWith(logoStr)){
                                        _value = _value + logoStr;
                                    }
                                    _value = _value + (isSetOriginalModelModel ? modelOriginalStr:"");
                                }
                            }

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fieldValue: " + fieldValue + " = " + _value);



                            // Insert had been token EXIF info.
                            if (_value != null) {
                                // Orientation is never copied. Every other tag is written only
                                // when the source check above passed and a value exists.
                                if(isScopedStore && !fieldValue.equals(ExifInterface.TAG_ORIENTATION)){
                                    exifInterface_dest.setAttribute(fieldValue, _value);
                                }
                            }
                        }
                    }
                }

                // This single write persists every attribute set in the loop.
                exifInterface_dest.saveAttributes();

            } catch (IOException e) {
                // An IOException from opening the source, building either ExifInterface or saving
                // is shown as a toast and not rethrown, so callers cannot detect the failure from
                // the return.
                Toast.makeText(context, e.getCause() + "_" + e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                //關閉串流
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }

    }



    /**
     * Chooses the collection by whether saveDirectory contains the DCIM or Downloads directory
     * name, then matches rows whose RELATIVE_PATH and DISPLAY_NAME equal the arguments exactly. It
     * returns the matching URI, the newly inserted URI when isCreated is true, or null.
     */
    public Uri getOrCreateMediaUri(String saveDirectory, String saveFileName, boolean isCreated) {

        // 建立外部(儲存空間)對映(建立空間)，進行後面的儲存作業

        Uri existingUri = null;
        Uri queryUri = null;
        Cursor cursor_target_uri = null;
        String[] projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME};
        String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        String[] selectionArgs = new String[]{saveDirectory, saveFileName};

        // DCIM is tested first, so a path containing both names is looked up among images. A path
        // with neither leaves both the cursor and queryUri null, which leads to the no-match
        // branch.
        if(saveDirectory.contains(Environment.DIRECTORY_DCIM)){
            queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            cursor_target_uri = context.getContentResolver().query(queryUri, projection, selection, selectionArgs, null);

        }else if(saveDirectory.contains(Environment.DIRECTORY_DOWNLOADS)){
            queryUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            cursor_target_uri = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        }


        try{
            if (cursor_target_uri != null && cursor_target_uri.getCount()>0) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getExistingImageUriOrNullQ() cursor.getCount(): " + cursor_target_uri.getCount());
                int idIdx = cursor_target_uri.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                int displayNameIndex = cursor_target_uri.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                int relativePathIdx = cursor_target_uri.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH);

                // With several matching rows, each iteration overwrites existingUri, so the URI of
                // the last row is returned.
                while(cursor_target_uri.moveToNext()){
                    long existingId = cursor_target_uri.getLong(idIdx);
                    String displayName = cursor_target_uri.getString(displayNameIndex);
                    String relativePaths = cursor_target_uri.getString(relativePathIdx);
                    Uri contentUri;


                    // Each row URI is built by appending its id to the same collection that was
                    // queried.
                    if(saveDirectory.contains(Environment.DIRECTORY_DCIM)){
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(existingId));
                    }else{
                        contentUri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, String.valueOf(existingId));
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "-------------------------start");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getExistingImageUriOrNullQ() contentUri: " + contentUri);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getExistingImageUriOrNullQ() displayName: " + displayName + " relativePaths: " + relativePaths);
                    existingUri = contentUri;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "-------------------------end");
                }
                return existingUri;
            } else {

                // File doesn't exist, insert new image
                if (isCreated){

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Path is not exist.");

                    ContentValues values  =  new ContentValues();
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, saveDirectory);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFileName);

                    // The new row uses the same relative path and name that were just searched
                    // for. The URI returned by the insert, possibly null, is handed straight back.
                    Uri target_uri = context.getContentResolver().insert(queryUri,values);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Create path: " + target_uri);

                    return target_uri;
                }
            }
        }catch (NullPointerException ex){

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getExistingImageUriOrNullQ() error: " + ex.getCause());
        }
        return existingUri;
    }



    /**
     * Builds a MediaInfo in one of two ways. For file-provider URIs, it uses the OpenableColumns
     * name and size plus the resolver's MIME type. For other URIs, it reads the MediaStore id,
     * name and size. Null input, an empty result or no row yields null.
     */
    public MediaInfo queryMediaInfo(Uri uri) {
        MediaInfo pickGallery = null;
        if (uri == null) {
            return null;
        }

        // Only the first row of the file-provider query is used. A null or empty cursor leaves
        // pickGallery null, and that null is returned.
        if (UriUtils.isFileProviderUri(uri)) {
            //使用內容供應器取得圖片資訊
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    //依序取得欄位標頭
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    String mimeType = context.getContentResolver().getType(uri);
                    if (cursor.moveToNext()) {
                        pickGallery = new MediaInfo();
                        pickGallery.setUri(uri.toString());
                        pickGallery.setDisplayName(cursor.getString(nameIndex));
                        pickGallery.setSize(cursor.getLong(sizeIndex));
                        pickGallery.setMimeType(mimeType);

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "returnCursor.getString(nameIndex): " + cursor.getString(nameIndex));
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "returnCursor.getLong(sizeIndex): " + cursor.getLong(sizeIndex) + " (Bytes)");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mimeType: " + mimeType);
                    }
                }
            }

            return pickGallery;
        }
        else {
            // Rows are sorted newest first by datetaken, and the loop returns on its first pass,
            // so only the newest matching row is described.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, "datetaken DESC");

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cursor.getCount: " + cursor.getCount());


            try {
                if (cursor.getCount() > 0) {
                    int idIdx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                    int displayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                    while(cursor.moveToNext()){


                        MediaInfo mediaInfo = new MediaInfo();
                        long existingId = cursor.getLong(idIdx);
                        String displayName = cursor.getString(displayNameIndex);
                        long fileSize = cursor.getLong(sizeIndex);
                        Uri contentUri;


                        // The returned URI is always formed under the images collection from the
                        // row id, whichever collection the input URI pointed to.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(existingId));

                        // The stored path is the URI's path component, not a filesystem path.
                        mediaInfo.setPath(contentUri.getPath());
                        mediaInfo.setUri(contentUri.toString());
                        mediaInfo.setDisplayName(displayName);
                        mediaInfo.setSize(fileSize);
                        mediaInfo.setId(existingId);

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, mediaInfo.toString());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "contentUri.getPath():" + contentUri.getPath());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "contentUri.toString(): " + contentUri.toString());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSize:" + fileSize);
                        return mediaInfo;
                    }
                }
            }catch (NullPointerException ex){

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "error: " + ex.getCause() + "msg:" + ex.getMessage());

            }
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "H_getMediaInfo() --end");
        return null;
    }


    /**
     * Returns the resolver's MIME type for the URI, which is null when the provider reports no
     * type. Downloads copies then store a null MIME type.
     */
    public String getMimeType(Uri uri) {
        ContentResolver cR = context.getContentResolver();
        String mimeType = cR.getType(uri);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mimeType: " + mimeType);
        return mimeType;
    }
}
