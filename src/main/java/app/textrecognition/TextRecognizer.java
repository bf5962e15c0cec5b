/*
 * Recognizer contract: process takes an InputImage and returns a Task for the outcome. close is
 * marked for ON_DESTROY, so a recognizer registered as a lifecycle observer is closed when its
 * owner is destroyed.
 */
package app.textrecognition;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface TextRecognizer extends Closeable, LifecycleObserver, OptionalModuleApi {

    Task process(InputImage image);

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
