// Stand-in for an internal class of ML Kit text recognition, which is not served to this build.
// It names only the members this program calls; nothing in this build makes one, since no
// recognizer here produces results.
package com.google.android.gms.internal.mlkit_vision_text_common;

import android.graphics.Rect;

import java.util.List;

/**
 * A recognized block: text, bounding box, corner points, language and lines.
 */
public abstract class zzuz {
    public abstract Rect zza();

    public abstract String zzb();

    public abstract String zzc();

    public abstract List zzd();

    public abstract List zze();
}
