/*
 * Binds customer rows from a list of customer entries into a RecyclerView and narrows them with a
 * text filter. The constructor points both the full list and the shown list at the same caller
 * list. Filtering replaces only the shown list with a new list, so the full list stays the source
 * for later searches. Each bound row reads its customer by adapter position and joins that
 * customer's addresses from the code-keyed address map. It also wires two click paths: the hover
 * button reports position and code to the registered listener, and the row opens the detail screen
 * for a result, which needs an Activity context.
 */
package com.zallalio.servicejdc.app.custhist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemCustListAddress;
import com.zallalio.servicejdc.app.info.item.ItemCusthistList;
import com.zallalio.servicejdc.app.info.item.ItemListInfo;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ViewMarginUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CusthistAdapter extends RecyclerView.Adapter implements Filterable {
	private Context context;
	private int mode;
	/**
	 * showIndex switches rows between numbered mode (hover button and index shown) and time mode;
	 * the two query flags are only forwarded to the detail screen.
	 */
	private boolean showIndex, isCustQuery, isEquQuery;
	private List defaultValues;
	private ItemCusthistPermission permission;
	private List shownItems;
	private List allItems;
	/**
	 * Keys are customer codes; each value is that customer's address list, read as
	 * List<ItemCustListAddress> when binding.
	 */
	private Map custAddressMap;
	/**
	 * Stays null until setHoverListener is called; until then a hover click only shows its toast.
	 */
	private CusthistHoverListener hoverListener;
	@Override
	public int getItemCount() {
		// A null shown list counts as zero rows.
		if(shownItems!=null) {
			return shownItems.size();
		} else {
			return 0;
		}
	}
	public CusthistAdapter(Context context, List items,
	    Map custAddressMap, int mode,
	    boolean showIndex, boolean isCustQuery,
	    boolean isEquQuery, ItemCusthistPermission permission, List defaultValues){
		this.context=context;
		this.mode=mode;
		this.allItems =items;
		this.shownItems=items;
		this.custAddressMap=custAddressMap;
		this.showIndex=showIndex;
		this.isEquQuery=isEquQuery;
		this.isCustQuery=isCustQuery;
		this.permission=permission;
		this.defaultValues=defaultValues;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public ItemCusthistList getItem(int position) {
		if(shownItems!=null) {
			return (ItemCusthistList) shownItems.get(position);
		} else {
			return null;
		}
	}
  /**
   * Reads the row's customer by its absolute adapter position rather than the position argument;
   * the click listeners created here capture that index and read whatever entry sits at it in
   * shownItems when clicked.
   */
  public void bindItem(CusthistViewHolder holder, int position) {
    int posInList=holder.getAbsoluteAdapterPosition();
    String custCode="";
    if(showIndex) {

      holder.hoverButton.setVisibility(View.VISIBLE);
      // Labels are one-based and at least two digits: index 0 shows "01", 98 shows "99", 99 shows
      // "100"; from index 100 (label "101") the smaller text size is used.
      if(posInList>99) {
        holder.hoverIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_10));
      } else {
        holder.hoverIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_12));
      }
      holder.hoverIndex.setText(String.format("%02d", posInList+1));
      // Leaves room at the end of the name for the index badge.
      ViewMarginUtility.setMargins(holder.custName, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp_26), 0);
    } else {
      holder.hoverButton.setVisibility(View.INVISIBLE);
      holder.hoverIndex.setText("");
    }
    holder.custName.setText(((ItemCusthistList) shownItems.get(posInList)).getStrCust_name());
    holder.custId.setText(((ItemCusthistList) shownItems.get(posInList)).getStrCust_id());
    //append addresses to one text
    custCode=((ItemCusthistList) shownItems.get(posInList)).getStrCust_code();
    if(custAddressMap!=null && custAddressMap.containsKey(custCode)) {
      List<ItemCustListAddress> targetCustAddresses=
          (List<ItemCustListAddress>) custAddressMap.get(custCode);
      String addressCombined="";
      // Each location is trimmed and followed by a newline, and the final trim drops the last
      // newline, so two addresses A and B give "A\nB".
      for(ItemCustListAddress address:targetCustAddresses) {
        addressCombined+=address.getLocation().trim()+"\n";
      }
      holder.address.setText(addressCombined.trim());
    } else {
      holder.address.setText("");
    }
    holder.sales.setText(((ItemCusthistList) shownItems.get(posInList)).getStrCust_salsenames());
    final String ftype = ((ItemCusthistList) shownItems.get(posInList)).getStrCust_typenames();
    holder.type.setText(ftype);
    List<ItemListInfo> infoList=((ItemCusthistList) shownItems.get(posInList)).getListInfos();
    // getListInfos must return a non-null list; an empty list hides the extra-info view.
    if(infoList.size()>0) {
      holder.extendsInfo.setVisibility(View.VISIBLE);
      StringBuilder sb=new StringBuilder();
      for(int i=0; i<infoList.size(); i++) {
        ItemListInfo info=infoList.get(i);
        // One title and value line per entry, joined by the separator character, with no newline
        // after the last entry.
        sb.append(info.getTitle()+"\uff1a"+info.getVal());
        if(i<infoList.size()-1) {
          sb.append("\n");
        }
      }
      holder.extendsInfo.setText(sb);
    } else {
      holder.extendsInfo.setVisibility(View.GONE);
    }
    // The divider and time are shown when the row has a creation time and hidden otherwise.
    if(!showIndex) {
      String dttm = ((ItemCusthistList) shownItems.get(posInList)).getCust_create_dttm();
      if (dttm != null && !dttm.isEmpty()) {
        holder.vDivider.setVisibility(View.VISIBLE);
        holder.time.setVisibility(View.VISIBLE);
        holder.time.setText(dttm);
      } else {
        holder.vDivider.setVisibility(View.GONE);
        holder.time.setVisibility(View.GONE);
        holder.time.setText("");
      }
    }
    // A final copy so the anonymous listener can read the code.
    final String finalCustCode = custCode;
    holder.hoverButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Shows a toast on every hover click, before the listener is called.
      TraceUtility.traceShowToast(context, "ivBtnHover clicked!!!!!!");
      if (hoverListener != null) {
        hoverListener.onHover(posInList, finalCustCode);
      }
    }
  });
		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				String strCustCode=((ItemCusthistList) shownItems.get(posInList)).getStrCust_code();
				// Codes starting with an uppercase "P" give type 1 and any other code type 2, so
				// "P0012" gives 1 and "C0012" gives 2.
				int type=
				        strCustCode.startsWith("P")?1:2;
				bundle.putBoolean("BUNDLE_IS_START_BY_CUST_QUERY", true);
				bundle.putString("BUNDLE_CUST_CODE", strCustCode);
				bundle.putInt("BUNDLE_TYPE", type);
				bundle.putBoolean("BUNDLE_IS_CUST_QUERY", isCustQuery);
				bundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
				// Permission and default values travel as strings built by their own converters,
				// for the detail screen to rebuild.
				bundle.putString("BUNDLE_CUST_AUTH", ItemCusthistPermission.convItemToString(permission));
				bundle.putString("BUNDLE_CUST_DEFAULT_VALUE", ItemCustDefaultValue.convListToString(defaultValues));
				intent.putExtras(bundle);
				// The cast needs an Activity context; the result returns to that Activity under
				// request code 138.
				intent.setClass(context, custhist_detail.class);
				((Activity)context).startActivityForResult(intent, 138);
			}
		});
	}
  @androidx.annotation.NonNull
  @Override
  public CusthistViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
    // Inflates with the parent for layout parameters but without attaching, since the RecyclerView
    // adds rows itself.
    LayoutInflater cruInflater= LayoutInflater.from(parent.getContext());
    View view=cruInflater.inflate(R.layout.custhist_list_item, parent, false);
        
    return new CusthistViewHolder(view);
  }
  
  @Override
  public Filter getFilter() {
    // A new Filter on each call; Filter runs performFiltering on a worker thread and
    // publishResults on the main thread, so shownItems is only replaced on the main thread.
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        final String cons = constraint.toString();
        final FilterResults result = new FilterResults();
        
        // When the adapter was built with a null list, the first search snapshots the shown list
        // as the full list.
        if (allItems == null) {
          synchronized (this) {
            allItems = new ArrayList(shownItems);
          }
        }
        
        // An empty query restores a copy of the full list.
        if (cons == null || cons.toString().length() <= 0) {
          synchronized (this) {
            List<ItemCusthistList> listchangeable = new ArrayList<>(allItems);
            result.values = listchangeable;
            result.count = listchangeable.size();
          }
        } else {
  
          List<ItemCusthistList> listitem = new ArrayList<>();
  
          // Case-sensitive substring match against id, name or type names: for query "12", an
          // entry with id "A120" is kept. All three getters must return non-null values.
          for (int i = 0; i < allItems.size(); ++i) {
            final String strID =
                ((ItemCusthistList) allItems.get(i)).getStrCust_id().toString();
            final String strName =
                ((ItemCusthistList) allItems.get(i)).getStrCust_name().toString();
            final String strType =
                ((ItemCusthistList) allItems.get(i)).getStrCust_typenames();
            if (strID.contains(cons) || strName.contains(cons)
                || strType.contains(cons) || "".contains(cons)) {
              listitem.add(((ItemCusthistList) allItems.get(i)));
            }
          }
          result.count = listitem.size();
          result.values = listitem;
        }
        
        return result;
      }
      
      @SuppressWarnings("unchecked")
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Only the shown list reference changes; allItems is untouched, so the next query still
        // searches every entry.
        shownItems=(List<ItemCusthistList>) results.values;
        if (results.count > 0) {
          notifyDataSetChanged();
        } else {
          notifyDataSetChanged();
        }
      }
    };
    
  }
  /**
   * Looks up every row view once at creation, so bindItem only sets values.
   */
  public static class CusthistViewHolder extends RecyclerView.ViewHolder{
    private final View itemView;
    private final ImageButton hoverButton;
    private final TextView hoverIndex, custName, custId, address, sales, type;
    private final View vDivider;
    private final TextView time, extendsInfo;
    public CusthistViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      hoverButton=itemView.findViewById(R.id.custhist_list_ivHover);
      hoverIndex=itemView.findViewById(R.id.custhist_list_tvHover);
      custName=itemView.findViewById(R.id.custhist_list_item_tvCustName);
      custId=itemView.findViewById(R.id.custhist_list_item_tvCustId);
      address=itemView.findViewById(R.id.custhist_list_item_tvAddress);
      sales=itemView.findViewById(R.id.custhist_list_item_tvSales);
      type=itemView.findViewById(R.id.custhist_list_item_tvType);
      vDivider=itemView.findViewById(R.id.custhist_list_item_vDivider);
      time=itemView.findViewById(R.id.custhist_list__item_tvTime);
      extendsInfo=itemView.findViewById(R.id.custhist_list_item_tvExtends);
    }
    public View getItemView() {
      return itemView;
    }
  }
  /**
   * Replaces any earlier listener; passing null turns hover callbacks off.
   */
  public void setHoverListener(CusthistHoverListener listener) {
    this.hoverListener=listener;
  }
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((CusthistViewHolder) holder, position);
  }
}
