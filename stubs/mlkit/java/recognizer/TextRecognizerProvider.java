// Stand-in for ML Kit's text recognizer factory: ML Kit and its recognition model are not served to
// this build. The recognizers it makes recognize nothing: every process call gives a task that
// fails with an exception saying text recognition is not available.
package recognizer;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import app.textrecognition.TextRecognizer;

public class TextRecognizerProvider {

    public TextRecognizer create(TextRecognizerOptionsInterface options) {
        return new UnavailableTextRecognizer();
    }

    static final class UnavailableTextRecognizer implements TextRecognizer {
        private boolean closed = false;

        @Override
        public Task process(InputImage image) {
            if (closed) {
                return Tasks.forException(new IllegalStateException("This text recognizer is already closed"));
            }
            return Tasks.forException(new UnsupportedOperationException("Text recognition is not available in this build (no ML Kit)"));
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
