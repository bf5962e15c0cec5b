/*
 * Adapts a single callback into Android's three-method TextWatcher through one static factory; the
 * class is abstract and holds no state.
 */
package text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Builds a TextWatcher from one callback, for callers that only react once the text has changed.
 */
public abstract class TextWatchers {

    public interface OnAfterTextChanged {
        void afterTextChanged(Editable editable);
    }

    /**
     * The returned watcher does nothing before or during a change; after each change it passes the
     * edited text to the action.
     */
    public static TextWatcher afterTextChanged(final OnAfterTextChanged action) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The Editable is the field's live text, so an action that edits it fires this
                // watcher again and must guard against looping.
                action.afterTextChanged(s);
            }
        };
    }
}
