// Stand-in for an internal class of ML Kit text recognition, which is not served to this build.
// It names only the members this program calls; nothing in this build makes one, since no
// recognizer here produces results.
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.List;

/**
 * A whole recognition result: its text and its blocks.
 */
public abstract class zzvf {
    public abstract String zza();

    public abstract List zzb();
}
