/*
 * Serializable value object for one gallery image, filled field by field through setters from a
 * media store row. id, dateTaken, orientation, height and mimeType have setters but no getters, so
 * they can be read back only through toString.
 */
package com.zallalio.servicejdc.app.scopestore.data;

import java.io.Serializable;

/**
 * One image of the device gallery as the media store reports it: content uri and path, name, size,
 * orientation, dimensions, MIME type and the date it was taken. Fields the query did not fill stay
 * at null or 0. isSelected marks the item in the multiple-pick grid.
 */
public class MediaInfo implements Serializable {

    private long id;
    private String path;
    /**
     * Kept as the uri's string form rather than a Uri, so the object stays Serializable.
     * getUriString returns it unchanged, and callers parse it themselves.
     */
    private String uri;
    private String dateTaken;
    private String displayName;
    private long size;
    private int orientation;
    private int width;
    private int height;
    private String mimeType;
    /**
     * Starts false for every new item. It is not transient, so it is serialized with the rest and
     * a copy keeps its selection mark.
     */
    private boolean isSelected = false;

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUriString() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Lists every field except isSelected. Null strings print as 'null' inside the quotes, e.g.
     * path='null'.
     */
    @Override
    public String toString() {
        return "MediaInfo{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", uri='" + uri + '\'' +
                ", dateTaken='" + dateTaken + '\'' +
                ", displayName='" + displayName + '\'' +
                ", size=" + size +
                ", orientation=" + orientation +
                ", width=" + width +
                ", height=" + height +
                ", mimeType='" + mimeType + '\'' +
                '}';
    }
}
