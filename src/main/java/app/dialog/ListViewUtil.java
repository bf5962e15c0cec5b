/*
 * Sets a ListView's height to the total of its rows' measured heights plus the dividers between
 * them, so every row fits without the list scrolling itself.
 */
package app.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

public abstract class ListViewUtil {
    private static final String TAG = "ListViewUtil";
    public static void fitListViewHeight(ListView listView) {
        if (null == listView) {
            return;
        }

        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing a null convert view makes the adapter build each row afresh for measuring.
            View listItem = listAdapter.getView(i, null, listView);
            // Zero specs are unspecified measure specs, so each row takes its natural height. For
            // example, three 40 px rows with 2 px dividers give 120 + 2×2 = 124; an empty adapter
            // gives 0.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "listItem.getMeasuredHeight() = " + listItem.getMeasuredHeight());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "totalHeight = " + totalHeight);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        params.height = height;
        listView.setLayoutParams(params);
    }
}
