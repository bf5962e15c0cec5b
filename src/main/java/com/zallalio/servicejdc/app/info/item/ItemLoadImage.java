/*
 * Holds the state of one image load: the kind of item the image belongs to, its loading status,
 * the target ImageView, an attached object, two identifiers and a counted flag. Only the counted
 * flag is guarded by the object's lock, through markCountedIfNot and resetCountedFlag. The other
 * fields are plain getters and setters with no synchronization.
 */
package com.zallalio.servicejdc.app.info.item;

import android.widget.ImageView;

import java.io.Serializable;

public class ItemLoadImage implements Serializable {
    private static final long             serialVersionUID  = 1L;
    private static final String           TAG               = "ItemLoadImage";
    /**
     * Has no default, so getFunctionType returns null until setFunctionType is called;
     * loadingStatus, by contrast, starts as none.
     */
    private        emFunctionType         functionType;
    private        emLoadingStatus        loadingStatus     = emLoadingStatus.none;
    private        ImageView              imageView;
    /**
     * Typed as Object, so callers must cast it back to whatever type they stored.
     */
    private        Object                 itemAtt;
    private        String                 runnerID;
    private        String                 table_sn;
    private        boolean                hasCounted        = false;   // use for count once

    public enum emFunctionType {
        isTraceNoteAtt,
        isFormAttach,
        isFormFixedImage,
        isDynaAttach,
        isFormImage,
        isTableImage,
        none
    }

    public enum emLoadingStatus {
        isLoading,
        isLoadFail,
        isLoadtbfinish,
        isLoadfinish,
        none
    }

    public emFunctionType getFunctionType() {
        return functionType;
    }

    public Object getItemAtt() {
        return itemAtt;
    }

    public emLoadingStatus getLoadingStatus() {
        return loadingStatus;
    }

    public String getRunnerID() {
        return runnerID;
    }

    public String getTable_sn() {
        return table_sn;
    }

    public ImageView getView() {
        return imageView;
    }

    /**
     * @brief mark this item as counted (thread-safe). Returns true if it was not counted before.
     */
    public synchronized boolean markCountedIfNot() {
        // The check and the set run under one lock, so when two threads race on a fresh item
        // exactly one gets true. E.g. the calls return true, then false, then true again after
        // resetCountedFlag.
        if (hasCounted) return false;
        hasCounted = true;
        return true;
    }

    /**
     * @brief reset counted flag so this item can be counted again in next batch.
     */
    public synchronized void resetCountedFlag() {
        hasCounted = false;
    }

    public void setFunctionType(emFunctionType functionType) {
        this.functionType = functionType;
    }

    public void setItemAtt(Object itemAtt) {
        this.itemAtt = itemAtt;
    }

    public void setLoadingStatus(emLoadingStatus loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    public void setRunnerID(String runnerID) {
        this.runnerID = runnerID;
    }

    public void setTable_sn(String table_sn) {
        this.table_sn = table_sn;
    }

    public void setView(ImageView imageView) {
        this.imageView = imageView;
    }
}
