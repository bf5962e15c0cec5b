/*
 * Shows the cc entries parsed from the intent in a ListView whose adapter shares the ccList
 * object, so removing from ccList and notifying is all it takes to update the screen. A tap
 * records the index in replyPosition and starts the reply screen for a result. A reply result
 * drops that entry, logs its index and sets isReplied, and an emptied list closes the screen at
 * once. After recreation the list is rebuilt from the intent, so the saved indexes are replayed on
 * it in the same order.
 */
package com.zallalio.servicejdc.app.signing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.param.ParamGetCcListForReply;
import com.zallalio.servicejdc.app.signing.bpmtwo.batchcc.signingCCReplyBatchListAdapter;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick which of a document's cc / forward / in-place entries to reply to, when
 * signing_detail found more than one (BUNDLE_P_CC_DATA, with BUNDLE_P_ParamGetCcListForReply).
 * The pick opens signing_detail_cc_reply; an entry replied to leaves the list, and once anything
 * was replied the result 1400 makes signing_detail reload the document when this list closes.
 */
public class SigningCCReplyList extends AppBaseActivity {
    public static final String TAG = "SigningCCReplyList";
    /**
     * Request code of the reply screen; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_CC_REPLY = 314;

    private Context context;
    private ListView listView;
    private TextView emptyView;
    private ReplyAdapter adapter;
    /**
     * Raw list of ItemCc_list_for_reply_sign entries. The adapter holds this same object, so
     * ccList must not be reassigned after the adapter is made.
     */
    private List ccList = new ArrayList();
    private ParamGetCcListForReply paramGetCcList;
    /**
     * Index of the entry whose reply screen is open, or -1 when none is open. It is saved with the
     * instance state, so a result that arrives after recreation still finds its entry.
     */
    private int replyPosition = -1;
    private boolean isReplied = false;
    /**
     * Each index is relative to the list after the earlier removals, so replaying them in order
     * rebuilds the current list. E.g. [a,b,c]: replying to b logs 1, giving [a,c]; replying to c
     * logs 1 again, giving [a]. Replaying 1,1 on [a,b,c] also gives [a].
     */
    private ArrayList<Integer> removedPositions = new ArrayList<Integer>();

    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signing_cc_reply_list);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        context = this;

        initHeadBar(headBarClickListener, R.string.sign_list_replycc_title, true, false);

        Bundle extras = getIntent().getExtras();
        // A missing param leaves paramGetCcList null, and missing or unreadable data leaves ccList
        // empty, which shows the empty view.
        if (extras != null) {
            if (extras.containsKey("BUNDLE_P_ParamGetCcListForReply")) {
                paramGetCcList = ParamGetCcListForReply.convStringToItem(extras.getString("BUNDLE_P_ParamGetCcListForReply"));
            }
            if (extras.containsKey("BUNDLE_P_CC_DATA")) {
                List list = ItemCc_list_for_reply_sign.convStringToList(extras.getString("BUNDLE_P_CC_DATA"));
                if (list != null) {
                    ccList = list;
                }
            }
        }
        if (savedInstanceState != null) {
            replyPosition = savedInstanceState.getInt("BUNDLE_REPLY_POSITION", -1);
            isReplied = savedInstanceState.getBoolean("BUNDLE_IS_REPLIED", false);
            ArrayList<Integer> removed = savedInstanceState.getIntegerArrayList("BUNDLE_REMOVED_POSITIONS");
            if (removed != null) {
                removedPositions = removed;
                for (Integer p : removed) {
                    if (p != null && p >= 0 && p < ccList.size()) {
                        // intValue() selects remove(int); passing the Integer would call
                        // remove(Object) and look for an entry equal to the number.
                        ccList.remove(p.intValue());
                    }
                }
            }
        }

        listView = (ListView) findViewById(R.id.signing_cc_reply_list_lvData);
        emptyView = (TextView) findViewById(R.id.signing_cc_reply_list_tvEmpty);
        listView.setEmptyView(emptyView);
        adapter = new ReplyAdapter(this, ccList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startCcReply(position);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("BUNDLE_REPLY_POSITION", replyPosition);
        outState.putBoolean("BUNDLE_IS_REPLIED", isReplied);
        outState.putIntegerArrayList("BUNDLE_REMOVED_POSITIONS", removedPositions);
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the reply screen for one entry with the same extras signing_detail gives it when there
     * is a single entry.
     */
    private void startCcReply(int position) {
        if (position < 0 || position >= ccList.size()) {
            showToast(getResources().getString(R.string.sign_list_msg_replycc_index_err));
            return;
        }
        replyPosition = position;
        // The reply screen gets a fresh param with only the delegate user sn copied over. Without
        // an incoming param, that field keeps its default.
        ParamGetCcListForReply param = new ParamGetCcListForReply();
        if (paramGetCcList != null) {
            param.setDelegate_for_user_sn(paramGetCcList.getDelegate_for_user_sn());
        }
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_P_ParamGetCcListForReply", ParamGetCcListForReply.convItemToString(param));
        // The single chosen entry goes under the same key that carried the whole list, in its
        // one-item form.
        bundle.putString("BUNDLE_P_CC_DATA", ItemCc_list_for_reply_sign.convItemToString((ItemCc_list_for_reply_sign) ccList.get(position)));
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, signing_detail_cc_reply.class);
        startActivityForResult(intent, REQUEST_CC_REPLY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult", "requestCode=" + requestCode + ", resultCode=" + resultCode);
        // 202 answers a cc / in-place entry and 1200 a forward (additional sign); either way the
        // entry is done.
        if (requestCode == REQUEST_CC_REPLY && (resultCode == AppConfig.ACT_SING_CCREPLY || resultCode == AppConfig.ACT_SING_REPLY)) {
            // Set even when the position is no longer valid, so the caller still gets the reload
            // result.
            isReplied = true;
            // replyPosition is -1 when no pick was recorded, and this check keeps that case from
            // removing an entry.
            if (replyPosition >= 0 && replyPosition < ccList.size()) {
                ccList.remove(replyPosition);
                removedPositions.add(replyPosition);
            }
            // Reset so a later result cannot remove a different entry.
            replyPosition = -1;
            adapter.notifyDataSetChanged();
            // With nothing left, the screen closes at once with the reload result and skips the
            // base handling.
            if (ccList.isEmpty()) {
                goBack();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void goBack() {
        hideSoftInputWindow();
        if (isReplied) {
            // Without a reply the result stays at the default RESULT_CANCELED, so signing_detail
            // gets no 1400.
            setResult(AppConfig.ACT_REFRESH_GET_DOC_DETAIL);
        }
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    /**
     * One row per entry: the sender, the kind of entry (forward, in-place or cc) with the node it
     * came from, the cc time and the sender's comment.
     */
    private static class ReplyAdapter extends BaseAdapter {
        private final Context context;
        private final List items;

        ReplyAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes as entries are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.signing_cc_reply_list_item, parent, false);
            }
            TextView userView = (TextView) convertView.findViewById(R.id.signing_cc_reply_list_item_tvUserName);
            TextView typeView = (TextView) convertView.findViewById(R.id.signing_cc_reply_list_item_tvType);
            TextView nodeView = (TextView) convertView.findViewById(R.id.signing_cc_reply_list_item_tvNodeName);
            TextView dttmView = (TextView) convertView.findViewById(R.id.signing_cc_reply_list_item_tvCCDttm);
            TextView commentView = (TextView) convertView.findViewById(R.id.signing_cc_reply_list_item_tvSenderComment);

            ItemCc_list_for_reply_sign item = (ItemCc_list_for_reply_sign) getItem(position);
            userView.setText(item.getFrom_user_name());
            // Any type other than forward or inplace shows as a plain cc, with the node line
            // hidden.
            switch (signingCCReplyBatchListAdapter.emReply_type.getReply_type(item.getType())) {
                case forward:
                    typeView.setText(R.string.sign_detail_btn_more_forward);
                    // Visibility is set on every branch because a recycled row may still have the
                    // node line hidden from a cc entry.
                    nodeView.setVisibility(View.VISIBLE);
                    nodeView.setText(item.getFrom_node_name());
                    break;
                case inplace:
                    typeView.setText(R.string.sign_detail_btn_more_inplace);
                    nodeView.setVisibility(View.VISIBLE);
                    nodeView.setText(item.getFrom_node_name());
                    break;
                case cc:
                default:
                    typeView.setText(R.string.cc);
                    nodeView.setVisibility(View.GONE);
                    break;
            }
            dttmView.setText(item.getCc_dttm());
            commentView.setText(item.getSender_comment());
            return convertView;
        }
    }
}
