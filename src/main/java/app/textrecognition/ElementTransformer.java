/*
 * Mapping function given with a list to zzbu.zza. It turns each raw element into a
 * RecognizedText.Element2 with the stored matrix, which the element also hands on to its symbols.
 */
package app.textrecognition;

import android.graphics.Matrix;

import com.google.android.gms.internal.mlkit_vision_text_common.zzu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvb;

public final class ElementTransformer implements zzu {
    public final Matrix matrix;

    public ElementTransformer(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_common.zzu
    public final Object zza(Object obj) {
        return new RecognizedText.Element2((zzvb) obj, this.matrix);
    }
}
