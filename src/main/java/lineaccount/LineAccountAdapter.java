/*
 * Binds each element of a list to a row of the account list layout. getView reuses a recycled row
 * when one is offered and fills in the name. It then looks up the element's bind type code among
 * the emBindType values, which chooses the label text and color or hides the label.
 */
package lineaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.Item_csp.ItemGetLineAccountListData;

import java.util.List;

/**
 * Shows the line accounts of csp_account_list: the account name and, under it, how the account is
 * bound (employee, customer or none) in that bind type's color. It shows the caller's list itself.
 */
public class LineAccountAdapter extends BaseAdapter {
    public static final String TAG = "LineAccountAdapter";
    private Context context;
    /**
     * Every element must be an ItemGetLineAccountListData, since getView casts whatever getItem
     * returns.
     */
    private List data;

    public LineAccountAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getItem for a row of it.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vListItem = convertView;
        if (vListItem == null)
            vListItem = LayoutInflater.from(context).inflate(R.layout.csp_account_list_item, parent, false);

        TextView tvAccountName = (TextView) vListItem.findViewById(R.id.csp_account_list_item_tvAccountName);
        TextView tvBindType = (TextView) vListItem.findViewById(R.id.csp_account_list_item_tvBindType);

        ItemGetLineAccountListData item = (ItemGetLineAccountListData) getItem(position);
        // The row view carries its element, so code that is handed the view can reach the account.
        vListItem.setTag(item);
        tvAccountName.setText(item.getAccount_name());

        // A bind type code the app does not know shows no label.
        ItemGetLineAccountListData.emBindType bindType = null;
        // Codes match case-insensitively. A null bind type matches nothing, since
        // equalsIgnoreCase(null) is false.
        for (ItemGetLineAccountListData.emBindType type : ItemGetLineAccountListData.emBindType.values()) {
            if (type.getCode().equalsIgnoreCase(item.getBind_type())) {
                bindType = type;
                break;
            }
        }
        if (bindType != null) {
            tvBindType.setText(bindType.getTitleRes());
            tvBindType.setTextColor(ContextCompat.getColor(context, bindType.getTextColor()));
            tvBindType.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may still carry an earlier row's label, so the label is cleared and
            // hidden here rather than left alone.
            tvBindType.setText("");
            tvBindType.setVisibility(View.GONE);
        }

        return vListItem;
    }
}
