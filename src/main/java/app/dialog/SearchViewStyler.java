/*
 * Restyles a SearchView's text field, search icon and close button, finding each by id. A part
 * that is not found is left unchanged, and a null view is ignored.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.R;

public abstract class SearchViewStyler {
    public static void styleSearchView(Context ctx, SearchView sv) {

        if (sv == null) return;

        EditText et = sv.findViewById(R.id.search_src_text);
        if (et != null) {
            et.setTextColor(Color.BLACK);
            et.setHintTextColor(ContextCompat.getColor(ctx, R.color.gray747E8B));
            // Drops focus from the text field after it is restyled.
            et.clearFocus();
        }

        ImageView mag = sv.findViewById(R.id.search_mag_icon);
        if (mag != null) {
            mag.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_search));
        }

        ImageView close = sv.findViewById(R.id.search_close_btn);
        if (close != null) {
            close.setColorFilter(ContextCompat.getColor(ctx, R.color.gray696969));
        }
    }
}
