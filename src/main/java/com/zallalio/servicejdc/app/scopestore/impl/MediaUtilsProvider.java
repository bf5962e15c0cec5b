/*
 * Base class for the SDK-specific providers. It holds the Context and the relative target folders,
 * and sends directory resolution to either a Uri-based or a path-based abstract method depending
 * on the running SDK. Each subclass implements both, receiving the source, the directory kind and
 * the result's desired name format.
 */
package com.zallalio.servicejdc.app.scopestore.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.zallalio.servicejdc.app.scopestore.data.CopyResult;

import java.io.File;

public abstract class MediaUtilsProvider {

    /**
     * Relative paths under the public DCIM and Downloads folders, each ending in a separator so a
     * file name can be appended directly; the first two add an app subfolder.
     */
    public static final String DCIM_SERVICE_PATH = Environment.DIRECTORY_DCIM + File.separator + "ServiceJDC" + File.separator;
    public static final String DOWNLOADS_SERVICE_PATH = Environment.DIRECTORY_DOWNLOADS + File.separator + "ServiceJDC" + File.separator;

    public static final String CAMERA_DIR_PATH = Environment.DIRECTORY_DCIM+File.separator+"Camera"+File.separator;
    public static final String DOWNLOADS_DIR_PATH = Environment.DIRECTORY_DOWNLOADS+File.separator;

    protected Context context;

    public enum CopyType{
        BY_BITMAP,
        BY_STREAM
    }

    public enum DirectoryType {
        DIRECTORY_DCIM,
        DIRECTORY_DOWNLOADS
    }

    public MediaUtilsProvider(Context context) {
        this.context = context;
    }

    /**
     * Resolves the target directory for the given result: by its Uri on
     * Android Q and later, by its file path before, passing on its desired name format.
     */
    public CopyResult resolveDirectory(CopyResult res, MediaUtilsProvider.DirectoryType directoryType){
        // Only one of the result's Uri and path is read, so callers must fill in the one that fits
        // the device's SDK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return resolveUriDirectory(res.getUri(), directoryType, res.getDesiredNameFormat());
        }else{
            return resolvePathDirectory(res.getPath(), directoryType, res.getDesiredNameFormat());

        }
    }
    protected abstract CopyResult resolveUriDirectory(Uri sourceUri, MediaUtilsProvider.DirectoryType directoryType, String desiredNameFormat);
    protected abstract CopyResult resolvePathDirectory(String sourceUri, MediaUtilsProvider.DirectoryType directoryType, String desiredNameFormat);
}
