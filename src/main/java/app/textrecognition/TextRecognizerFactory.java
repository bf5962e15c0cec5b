/*
 * Fetches the TextRecognizerProvider component from the shared MlKitContext and asks it to create
 * a recognizer for the given options.
 */
package app.textrecognition;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import recognizer.TextRecognizerProvider;

public abstract class TextRecognizerFactory {

    public static TextRecognizer createRecognizer(TextRecognizerOptionsInterface options) {
        return MlKitContext.getInstance().get(TextRecognizerProvider.class).create(options);
    }

}
