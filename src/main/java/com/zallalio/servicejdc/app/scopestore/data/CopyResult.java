/*
 * Plain holder of one media copy's source and outcome, with no logic of its own. The copier fills
 * path or uri on the way in, and uri and displayName on the way out. desiredNameFormat can only be
 * read here, because this class offers no way to set it.
 */
package com.zallalio.servicejdc.app.scopestore.data;

import android.net.Uri;

/**
 * The source and the outcome of copying one media file to shared storage: the source given as a
 * content uri (Android Q and later) or a file path (before), the file name wanted for the copy, and
 * after the copy the uri and display name of the new media store row. uri stays null when the copy
 * failed.
 */
public class CopyResult {

    private Uri uri;
    private String path;
    private String desiredNameFormat;
    private String displayName;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDesiredNameFormat() {
        return desiredNameFormat;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
