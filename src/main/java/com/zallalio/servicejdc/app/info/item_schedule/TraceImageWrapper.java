/*
 * Wraps one trace note attachment for an image gallery. It caches the attachment's URLs, file id
 * and note type, and tracks selection, display order, and thumbnail and full-size download
 * progress. The constructor probes the store's small and big photo directories for a file named by
 * getDiskName, and marks whichever copy is already on disk as finished. childPath confines every
 * built file path to its base directory. Lists of wrappers round-trip through Gson text.
 */
package com.zallalio.servicejdc.app.info.item_schedule;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class TraceImageWrapper implements Serializable {

    /**
     * The constructor sets only Normal, ThumbFinished or FullFinished; any other state arrives
     * through the setters.
     */
    public enum DownloadState {
        Normal,
        Loading,
        ThumbFinished,
        FullFinished,
        Failed;
    }
    private ItemTraceNoteAtt itemAtt;
    private String attUrl;
    private String attThumbUrl;
    private boolean isSeleted = false; // to support selection option
    private boolean hideCheckbox = false; // hide checkbox when open the gallery from list
    /**
     * Stays -1 until setIOrderd assigns an order.
     */
    private int iOrder = -1;

    private String fileID;
    /**
     * Set to the disk name by the constructor when the full-size file is found. resolveFileName
     * falls back to it when att_path is empty.
     */
    private String localPath = ""; // file name on disk
    private boolean isThumbDownloaded = false;
    private boolean isFullDownloaded = false;
    private DownloadState thumbDownloadState = DownloadState.Normal;
    private DownloadState fullDownloadState = DownloadState.Normal;
    private ItemTraceNote.NoteType noteType;

    public TraceImageWrapper(ItemTraceNoteAtt att, ItemTraceNote.NoteType noteType, ImageFileUtility store) {
        // These assignments must come before the path checks below, because getDiskName reads
        // itemAtt and fileID.
        this.attUrl = att.getAtt_url();
        this.attThumbUrl = att.getAtt_thumbnail();
        this.fileID = att.getFile_id();
        this.noteType = noteType;
        this.itemAtt = att;

        // A null path, from a name that escapes the directory or cannot be resolved, counts as not
        // downloaded.
        String smallPath = childPath(store.getSmallPhotoPath(), getDiskName());
        if (smallPath != null && ImageFileUtility.fileExists(smallPath)) {
            isThumbDownloaded = true;
            thumbDownloadState = DownloadState.ThumbFinished;
        }
        String bigPath = childPath(store.getBigPhotoPath(), getDiskName());
        if (bigPath != null && ImageFileUtility.fileExists(bigPath)) {
            isFullDownloaded =true;
            fullDownloadState = DownloadState.FullFinished;
            localPath = getDiskName();
        }
    }

    /**
     * Returns base + "/" + name only when the canonical form of that path lies strictly inside the
     * canonical base directory; otherwise it returns null. For base "/data/img", the name "a.jpg"
     * gives "/data/img/a.jpg". By contrast, "../a.jpg" resolves outside the directory and an empty
     * name resolves to the directory itself, so both give null, as does an IOException from
     * canonicalization.
     */
    private static String childPath(String base, String name) {
        String path = base + "/" + name;
        try {
            String dirPath = new File(base + "/").getCanonicalPath();
            // Appending the separator stops a sibling directory such as "/data/img2" from passing
            // the prefix test.
            if (!dirPath.endsWith(File.separator)) dirPath += File.separator;
            String filePath = new File(path).getCanonicalPath();
            return filePath.startsWith(dirPath) && filePath.length() > dirPath.length() ? path : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Gson writes every non-static, non-transient field, including the whole attachment, using an
     * instance with StringAdapterFactory registered.
     */
    public static String convListToString(List<TraceImageWrapper> listData){
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

        return gson.toJson(listData);
    }
    /**
     * The TypeToken carries the List element type to GsonHelper.fromJson2, whose result is cast
     * back to the list type.
     */
    public static List<TraceImageWrapper> convStringToList(String sData){
        Type type = new TypeToken<List<TraceImageWrapper>>() {}.getType();

        return (List<TraceImageWrapper>) GsonHelper.fromJson2(sData, type);
    }
    public String getAttThumbUrl() {
        return attThumbUrl;
    }

    public String getAttUrl() {
        return attUrl;
    }

    public ItemTraceNote.NoteType getNoteType() {
        return noteType;
    }

    public ItemTraceNoteAtt getItemAtt() {
        return itemAtt;
    }

    /**
     * Prefers the attachment's att_path and falls back to fileID when the attachment is null or
     * its path is empty.
     */
    public String getDiskName() {
        return itemAtt != null && !AppUtility.isEmptyString(itemAtt.getAtt_path()) ? itemAtt.getAtt_path() : fileID;
    }
    /**
     * Same order as getDiskName, but tries localPath before fileID; the small and big path getters
     * use it.
     */
    private String resolveFileName() {
        if (itemAtt != null && !AppUtility.isEmptyString(itemAtt.getAtt_path())) return itemAtt.getAtt_path();
        if (!AppUtility.isEmptyString(localPath)) return localPath;
        return fileID;
    }
    public String getFileID() {
        return fileID;
    }

    public String getLocalPath() {
        return localPath;
    }
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getIOrder() {
        return iOrder;
    }

    public boolean getIsSeleted() {
        return isSeleted;
    }

    public boolean isHideCheckbox() {
        return hideCheckbox;
    }

    public void setIOrderd(int order) {
        iOrder = order;
    }

    public void setHideCheckbox(boolean hideCheckbox) {
        this.hideCheckbox = hideCheckbox;
    }

    public String getSmallFilePath(ImageFileUtility store) {
        return childPath(store.getSmallPhotoPath(), resolveFileName());
    }

    public String getBigFilePath(ImageFileUtility store) {
        return childPath(store.getBigPhotoPath(), resolveFileName());
    }

    public boolean isThumbDownloaded() {
        return isThumbDownloaded;
    }

    public void setThumbDownloaded(boolean thumbDownloaded) {
        isThumbDownloaded = thumbDownloaded;
    }

    public boolean isFullDownloaded() {
        // Latches: once the attachment reports app_is_download as "Y" in any letter case, the flag
        // becomes true, and this getter never turns it back to false.
        if (!isFullDownloaded && itemAtt != null
                && "Y".equalsIgnoreCase(itemAtt.getApp_is_download())) {
            isFullDownloaded = true;
        }
        return isFullDownloaded;
    }

    public void setFullDownloaded(boolean fullDownloaded) {
        isFullDownloaded = fullDownloaded;
    }

    public void setIsSeleted(boolean isSeleted) {
        this.isSeleted = isSeleted;
    }

    public DownloadState getFullDownloadState() {
        return fullDownloadState;
    }

    public void setFullDownloadState(DownloadState fullDownloadState) {
        this.fullDownloadState = fullDownloadState;
    }

    public DownloadState getThumbDownloadState() {
        return thumbDownloadState;
    }

    public void setThumbDownloadState(DownloadState thumbDownloadState) {
        this.thumbDownloadState = thumbDownloadState;
    }
}
