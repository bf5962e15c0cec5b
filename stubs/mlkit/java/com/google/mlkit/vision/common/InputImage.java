// Stand-in for ML Kit's InputImage: ML Kit is not served to this build. It only holds the image the
// caller gives (getBitmapInternal hands it to the recognizer); nothing here recognizes anything.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Accepts any bitmap and any rotation here, unlike ML Kit, which rejects a null bitmap and any
     * rotation other than 0, 90, 180 or 270.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    /**
     * Decodes the image at the Uri. A Uri that cannot be opened or does not hold an image throws
     * IOException, as in the library.
     */
    public static InputImage fromFilePath(Context context, Uri imageUri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        if (in == null) {
            throw new IOException("Cannot open " + imageUri);
        }
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) {
                throw new IOException("Not an image: " + imageUri);
            }
            return new InputImage(decoded, 0);
        } finally {
            in.close();
        }
    }
}
