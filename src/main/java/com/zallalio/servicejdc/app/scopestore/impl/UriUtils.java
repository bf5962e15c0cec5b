/*
 * Recognises Uris whose authority matches the FileProvider authority that MediaUtilsDependence
 * uses.
 */
package com.zallalio.servicejdc.app.scopestore.impl;

import android.net.Uri;

public abstract class UriUtils {

    public static boolean isFileProviderUri(Uri uri) {
        return "com.zallalio.servicejdc.app.fileprovider".equals(uri.getAuthority());
    }

}
