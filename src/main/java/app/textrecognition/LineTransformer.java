/*
 * Mapping function given with a list to zzbu.zza. It turns each raw line into a
 * RecognizedText.Line, reading zzb() as the first metric and zza() as the second, the same order
 * Element2 reads its own.
 */
package app.textrecognition;

import android.graphics.Matrix;

import com.google.android.gms.internal.mlkit_vision_text_common.zzu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvd;

public final class LineTransformer implements zzu {
    public final Matrix matrix;

    public LineTransformer(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_common.zzu
    public final Object zza(Object obj) {
        zzvd lineData = (zzvd) obj;
        return new RecognizedText.Line(lineData, this.matrix, lineData.zzb(), lineData.zza());
    }
}
