/*
 * Recognizes image file names by extension and turns an ItemAppFile into a TraceImageWrapper for
 * gallery display. Both public builders share one construction path.
 */
package com.zallalio.servicejdc.app.info.item_schedule;

import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TraceImageHelper {
    /**
     * Lower-case only: isImage lowers the extension with Locale.ENGLISH before the lookup, so the
     * result does not depend on the device locale.
     */
    private static final Set<String> IMG_EXT = new HashSet<>(
            Arrays.asList("png","jpg","jpeg","gif","bmp"));
    public static boolean isImage(String name) {
        if (name == null) return false;
        int dot = name.lastIndexOf('.');
        // No dot, or a dot as the last character as in "photo.", means there is no extension.
        if (dot < 0 || dot == name.length() - 1) return false;
        String ext = name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        // strip a trailing query string
        int q = ext.indexOf('?');
        // E.g. "Pic.JPG?v=3" gives "jpg?v=3", which is cut to "jpg", so the name counts as an
        // image.
        if (q >= 0) ext = ext.substring(0, q);
        return IMG_EXT.contains(ext);
    }
    public static TraceImageWrapper buildWrapperForThumb(
            ItemAppFile f, ItemTraceNote.NoteType type, ImageFileUtility store) {
        return buildWrapperInternal(f, type, store);
    }
    public static TraceImageWrapper buildWrapperForViewer(
            ItemAppFile f, ItemTraceNote.NoteType type, ImageFileUtility store) {
        return buildWrapperInternal(f, type, store);
    }
    /**
     * Copies the file's id, description and URL into a new attachment. The full URL doubles as the
     * thumbnail, and the file id is used as att_path, so the wrapper's disk name is the file id.
     * The file must not be null. The wrapper starts unselected with its checkbox hidden.
     */
    private static TraceImageWrapper buildWrapperInternal(
            ItemAppFile f, ItemTraceNote.NoteType type, ImageFileUtility store) {
        ItemTraceNoteAtt att = new ItemTraceNoteAtt();
        att.setFile_id(f.getFile_id());
        att.setAtt_desc(f.getAtt_desc());
        att.setAtt_url(f.getAtt_url());
        att.setAtt_thumbnail(f.getAtt_url());
        att.setApp_is_download_tb("N");
        att.setAtt_path(f.getFile_id());
        TraceImageWrapper w = new TraceImageWrapper(att, type, store);
        w.setIsSeleted(false);
        w.setHideCheckbox(true);
        return w;
    }
}
