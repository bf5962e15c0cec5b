/*
 * Mapping function given with a list to zzbu.zza. It turns each raw block into a
 * RecognizedText.Block, passing its matrix so the block's geometry and all its lines use the same
 * transform.
 */
package app.textrecognition;

import android.graphics.Matrix;

import com.google.android.gms.internal.mlkit_vision_text_common.zzu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuz;

public final class BlockTransformer implements zzu {
    public final Matrix matrix;

    public BlockTransformer(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_common.zzu
    public final Object zza(Object obj) {
        return new RecognizedText.Block((zzuz) obj, this.matrix);
    }
}
