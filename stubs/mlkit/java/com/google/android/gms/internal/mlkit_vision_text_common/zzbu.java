// Stand-in for an internal list helper of ML Kit text recognition, which is not served to this
// build. zza maps every item of a list through the function, in order, into a new list.
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.ArrayList;
import java.util.List;

public abstract class zzbu {
    public static List zza(List list, zzu function) {
        List mapped = new ArrayList(list.size());
        for (Object item : list) {
            mapped.add(function.zza(item));
        }
        return mapped;
    }
}
