// Stand-in for ML Kit's TextRecognizerOptionsInterface: ML Kit is not served to this build.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
}
