/*
 * Shows the cc and additional-sign entries passed in by the caller as one read-only list, and lets
 * three check boxes narrow it. onCreate decodes the list from the extras, hands it to a
 * CommentAdapter and wires every box to one shared listener. Each box change makes applyFilter
 * rebuild a text constraint from all three boxes and pass it to the adapter's filter. The back key
 * and the head bar's left button both leave through goBack.
 */
package com.zallalio.servicejdc.app.signing;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_read;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only list of the cc and additional-sign entries of a document and their replies
 * (BUNDLE_P_GetCcListForRead from signing_detail). Check boxes narrow the list by type and to the
 * entries not replied to yet, through CommentAdapter's filter.
 */
public class SigningReadCommentList extends AppBaseActivity {
    public static final String TAG = "SigningReadCommentList";

    private ListView listView;
    private TextView emptyView;
    private CheckBox ccCheck;
    private CheckBox addSignCheck;
    private CheckBox unreadCheck;
    private CommentAdapter adapter;
    /**
     * Starts as an empty list, so the adapter gets a list even when the extras are missing or
     * cannot be decoded; onCreate replaces it only with a non-null result.
     */
    private List items = new ArrayList();

    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the head bar's left button is handled; other ids fall through and do nothing.
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener filterListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The changed box and its new state are ignored: applyFilter reads all three boxes
            // again, so the result does not depend on which one changed.
            applyFilter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signing_read_comment_list);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");

        initHeadBar(headBarClickListener, R.string.signing_read_comment_list_title, true, false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("BUNDLE_P_GetCcListForRead")) {
                List readList = ItemCc_list_for_read.convStringToList(extras.getString("BUNDLE_P_GetCcListForRead"));
                if (readList != null) {
                    items = readList;
                }
            }
        }

        listView = (ListView) findViewById(R.id.signing_read_comment_list_lvData);
        emptyView = (TextView) findViewById(R.id.signing_read_comment_list_tvEmpty);
        ccCheck = (CheckBox) findViewById(R.id.signing_read_comment_list_cbCc);
        addSignCheck = (CheckBox) findViewById(R.id.signing_read_comment_list_cbAddSign);
        unreadCheck = (CheckBox) findViewById(R.id.signing_read_comment_list_cbUnread);

        // The ListView shows this view whenever the adapter has no rows, including after a filter
        // leaves none.
        listView.setEmptyView(emptyView);
        adapter = new CommentAdapter(this, items);
        listView.setAdapter(adapter);

        // Listeners are attached only after the adapter is set, because applyFilter calls
        // adapter.createFilter(); no filter runs until a box changes.
        ccCheck.setOnCheckedChangeListener(filterListener);
        addSignCheck.setOnCheckedChangeListener(filterListener);
        unreadCheck.setOnCheckedChangeListener(filterListener);
    }

    /**
     * Both types unchecked counts as both checked. With both types and every reply state the whole
     * list is shown; otherwise the adapter keeps the entries whose type is one of the checked
     * ones, and only the unanswered ones when "unread" is checked.
     */
    private void applyFilter() {
        boolean isCc = ccCheck.isChecked();
        boolean isAddSign = addSignCheck.isChecked();
        if (!isCc && !isAddSign) {
            isCc = true;
            isAddSign = true;
        }
        String constraint = null;
        // A null constraint is passed only when both types apply and unread is off. For example,
        // cc alone gives "cc", and add-sign alone with unread gives "additional_sign
        // comment_unread". Nothing checked but unread gives "cc additional_sign comment_unread".
        if (!(isCc && isAddSign) || unreadCheck.isChecked()) {
            StringBuilder builder = new StringBuilder();
            if (isCc) {
                builder.append("cc");
            }
            if (isAddSign) {
                // The separating space is added only when "cc" is already in the builder.
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append("additional_sign");
            }
            if (unreadCheck.isChecked()) {
                builder.append(" comment_unread");
            }
            constraint = builder.toString();
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "applyFilter.constraint=" + constraint);
        // Every change uses a new filter object from createFilter.
        adapter.createFilter().filter(constraint);
    }

    public void goBack() {
        // Hides the soft keyboard before finishing, on both the head bar path and the back key
        // path.
        hideSoftInputWindow();
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        // Sends the back key through goBack as well, so it also hides the keyboard, and returns
        // true.
        goBack();
        return true;
    }
}
