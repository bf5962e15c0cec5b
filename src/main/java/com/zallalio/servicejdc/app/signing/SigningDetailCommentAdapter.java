package com.zallalio.servicejdc.app.signing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemDoc_comments;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for document comments. A row can show a button that opens the change log for its
 * comment.
 */
public class SigningDetailCommentAdapter extends BaseAdapter {
    public static final String TAG = "SigningDetailCommentAdapter";
    private Context context;
    private List items = new ArrayList();


    public SigningDetailCommentAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Locks on the list object passed in, so any other code synchronizing on that list is
        // excluded.
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (items) {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the row view is recycled; child views are looked up again on every call.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.signing_detail_comments_item, parent, false);
        }

        TextView item_tvUser = (TextView) convertView.findViewById(R.id.signing_detail_comments_item_tvUser);
        TextView item_tvType = (TextView) convertView.findViewById(R.id.signing_detail_comments_item_tvType);
        TextView item_tvTime = (TextView) convertView.findViewById(R.id.signing_detail_comments_item_tvTime);
        TextView item_tvNode = (TextView) convertView.findViewById(R.id.signing_detail_comments_item_tvNode);
        TextView item_tvComment = (TextView) convertView.findViewById(R.id.signing_detail_comments_item_tvComment);
        RelativeLayout item_rlLog = (RelativeLayout) convertView.findViewById(R.id.signing_detail_comments_item_rlLog);
        Button btnLog = (Button) convertView.findViewById(R.id.signing_detail_comments_item_btnLog);


        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "position="+position);
        ItemDoc_comments item = (ItemDoc_comments) getItem(position);
        if(item != null){
            item_tvUser.setText(item.getUser_name());
            item_tvType.setText(item.getType());
            item_tvTime.setText(item.getDttm());
            item_tvNode.setText(item.getNode_name());
            item_tvComment.setText(item.getComment());

            // An empty change-log value hides the log row. Any other value goes on the button tag
            // for the click handler.
            if(item.getChanged_log_view().equalsIgnoreCase("")){
                item_rlLog.setVisibility(View.GONE);
            }else{
                btnLog.setTag(R.id.tag_item, item.getChanged_log_view());
                item_rlLog.setVisibility(View.VISIBLE);
            }

        }

        // The handler reads the tag at click time, so it uses whatever value was last bound to
        // this button.
        btnLog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String url = (String) view.getTag(R.id.tag_item);
                // Nothing happens when the tag is unset or empty.
                if(AppUtility.isEmptyString(url)) return;

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_LOG_URL", url);
                intent.putExtras(bundle);
                // If the log screen already exists in the task, activities above it are closed
                // instead of another copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The context must be an Activity, because it is cast to one to start the log
                // screen for a result.
                intent.setClass(context, signing_detail_comments_log.class);
                ((Activity)context).startActivityForResult(intent, AppConfig.ID_SIGNING_COMMENT_LOG);

            }
        });

        return convertView;
    }
}
