// Stand-in for an internal class of ML Kit text recognition, which is not served to this build.
// It names only the members this program calls; nothing in this build makes one, since no
// recognizer here produces results.
package com.google.android.gms.internal.mlkit_vision_text_common;

import android.graphics.Rect;

import java.util.List;

/**
 * A recognized symbol: two metrics, bounding box, text and corner points.
 */
public abstract class zzvj {
    public abstract float zza();

    public abstract float zzb();

    public abstract Rect zzc();

    public abstract String zzd();

    public abstract List zze();
}
