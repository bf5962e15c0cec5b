/*
 * Mapping function given with a list to zzbu.zza. It turns each raw symbol into a
 * RecognizedText.Symbol whose box and corner points go through the stored matrix.
 */
package app.textrecognition;

import android.graphics.Matrix;

import com.google.android.gms.internal.mlkit_vision_text_common.zzu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvj;

public final class SymbolTransformer implements zzu {
    public final Matrix matrix;

    public SymbolTransformer(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_common.zzu
    public final Object zza(Object obj) {
        return new RecognizedText.Symbol((zzvj) obj, this.matrix);
    }
}
