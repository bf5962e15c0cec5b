// Stand-in for ML Kit's Latin-script TextRecognizerOptions: ML Kit is not served to this build. The
// options carry no setting; they only say which recognizer is asked for.
package com.google.mlkit.vision.text.latin;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class TextRecognizerOptions implements TextRecognizerOptionsInterface {

    private TextRecognizerOptions() {
    }

    public static class Builder {
        public TextRecognizerOptions build() {
            return new TextRecognizerOptions();
        }
    }
}
