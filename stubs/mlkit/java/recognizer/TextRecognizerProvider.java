// Stand-in for ML Kit's text recognizer factory: ML Kit and its recognition model are not served to
// this build. The recognizers it makes hand the InputImage's bitmap, as a PNG file, to Debian's
// tesseract (packages tesseract-ocr and tesseract-ocr-eng) and give back the lines it reads as the
// recognized text; a recognizer that is closed, or a tesseract that cannot run, fails the task.
package recognizer;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import app.textrecognition.RecognizedText;
import app.textrecognition.TextRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TextRecognizerProvider {
    private static final Executor READER = Executors.newSingleThreadExecutor();

    public TextRecognizer create(TextRecognizerOptionsInterface options) {
        // The options are ignored here, unlike ML Kit, whose TextRecognition.getClient uses them
        // to choose the script's model.
        return new TesseractTextRecognizer();
    }

    static final class TesseractTextRecognizer implements TextRecognizer {
        private boolean closed = false;

        @Override
        public Task process(InputImage image) {
            if (closed) {
                return Tasks.forException(new IllegalStateException("This text recognizer is already closed"));
            }
            Bitmap bitmap = image.getBitmapInternal();
            // Only the text is filled in here and the list stays empty, unlike an ML Kit
            // recognizer, which also gives blocks with their boxes, lines and elements.
            return Tasks.call(READER, () -> new RecognizedText(read(bitmap), new ArrayList<>()));
        }

        /** The text tesseract reads from the bitmap: its non-blank lines, one a line. */
        private static String read(Bitmap bitmap) throws IOException, InterruptedException {
            File png = File.createTempFile("card", ".png");
            try {
                try (OutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "eng")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String read = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (tesseract.waitFor() != 0) throw new IOException("tesseract could not read the image");
                StringBuilder lines = new StringBuilder();
                for (String line : read.split("\\r?\\n")) {
                    if (line.trim().isEmpty()) continue;
                    lines.append(lines.length() == 0 ? "" : "\n").append(line.trim());
                }
                return lines.toString();
            } finally {
                png.delete();
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
