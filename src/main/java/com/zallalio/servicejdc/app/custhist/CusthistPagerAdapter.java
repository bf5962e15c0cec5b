/*
 * Builds one horizontal page per customer for a ViewPager from a fixed list, using the same
 * code-keyed address map and detail launch as the list adapter. instantiateItem inflates and fills
 * a page, adds it to the container and returns the view itself as the page key, which
 * isViewFromObject and destroyItem rely on. Each page stores its customer in its tag, and the
 * click handler reads the customer back from there to build the detail screen's extras. The
 * context must be an Activity.
 */
package com.zallalio.servicejdc.app.custhist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemCustListAddress;
import com.zallalio.servicejdc.app.info.item.ItemCusthistList;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;

import java.util.List;
import java.util.Map;

public class CusthistPagerAdapter extends PagerAdapter {
    private Context context;
  private List items;
    private LayoutInflater inflater;
    private Map custAddressMap;
    private boolean isCustQuery, isEquQuery;
    private List defaultValues;
    private ItemCusthistPermission permission;
  public CusthistPagerAdapter(List items, Map custAddressMap, Context context, boolean isCustQuery,
      boolean isEquQuery, ItemCusthistPermission permission, List defaultValues){
        this.context=context;
        this.items=items;
        this.custAddressMap=custAddressMap;
        this.isEquQuery=isEquQuery;
        this.isCustQuery=isCustQuery;
        this.permission=permission;
        this.defaultValues=defaultValues;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it is removed directly.
        container.removeView((View) object);
    }
    
    @Override
    public int getCount() {
        // items must be non-null; the pager reads the count from the list's current size.
        return items.size();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the page views themselves.
        return view.equals(object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater=LayoutInflater.from(context);
        View viewPagerItem=inflater.inflate(R.layout.custhist_list_item_hor, container, false);
        ImageView custIcon=viewPagerItem.findViewById(R.id.custhist_list_item_ivCustName);
        TextView custName=viewPagerItem.findViewById(R.id.custhist_list_item_tvCustName);
        TextView custId=viewPagerItem.findViewById(R.id.custhist_list_item_tvCustId);
        LinearLayout addressLayout=viewPagerItem.findViewById(R.id.custhist_list_item_llAddress);
        TextView custAddress=viewPagerItem.findViewById(R.id.custhist_list_item_tvAddress);
        TextView custSales=viewPagerItem.findViewById(R.id.custhist_list_item_tvSales);
        TextView custType=viewPagerItem.findViewById(R.id.custhist_list_item_tvType);
        // This page hides the icon and the address row layout, although the address text is still
        // set below.
        addressLayout.setVisibility(View.GONE);
        custIcon.setVisibility(View.GONE);
        // Prefixes a one-based number: position 0 with name "X" shows "1. X".
        custName.setText(position+1+". "+((ItemCusthistList) items.get(position)).getStrCust_name());
        custName.setTextColor(ContextCompat.getColor(context, R.color.blue2F5F7B));
        custName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_20));
        custName.setTypeface(custName.getTypeface(), Typeface.BOLD);
        custId.setText(((ItemCusthistList) items.get(position)).getStrCust_id());
        // show the first address of the customer
        String custCode=((ItemCusthistList) items.get(position)).getStrCust_code();
        // Only the customer's first address is shown; a customer missing from the map keeps the
        // layout's own address text.
        if(custAddressMap!=null && custAddressMap.containsKey(custCode)) {
          custAddress.setText(((List<ItemCustListAddress>) this.custAddressMap.get(custCode)).get(0).getLocation());
        }
        custSales.setText(((ItemCusthistList) items.get(position)).getStrCust_salsenames());
        custType.setText(((ItemCusthistList) items.get(position)).getStrCust_typenames());
        
        // The tag carries the customer to the click handler, which reads it from the clicked view
        // instead of from a captured position.
        viewPagerItem.setTag(items.get(position));
        viewPagerItem.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent=new Intent();
            Bundle bundle=new Bundle();
            String strCustCode=
                    ((ItemCusthistList) v.getTag()).getStrCust_code();
            // Same rule as the list: a code starting with "P" gives type 1, any other code type 2.
            int type=
                    strCustCode.startsWith("P") ? 1 : 2;
            bundle.putBoolean("BUNDLE_IS_START_BY_CUST_QUERY", true);
            bundle.putString("BUNDLE_CUST_CODE", strCustCode);
            bundle.putInt("BUNDLE_TYPE", type);
            bundle.putBoolean("BUNDLE_IS_CUST_QUERY", isCustQuery);
            bundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
            bundle.putString("BUNDLE_CUST_AUTH", ItemCusthistPermission.convItemToString(permission));
            bundle.putString("BUNDLE_CUST_DEFAULT_VALUE", ItemCustDefaultValue.convListToString(defaultValues));
            intent.putExtras(bundle);
            // The result returns to the hosting Activity under request code 138, as in the list
            // adapter.
            intent.setClass(context, custhist_detail.class);
            ((Activity) context).startActivityForResult(intent, 138);
          }
        });
                // The page must be in the container before it is returned; the returned view is
                // the key matched by isViewFromObject.
                container.addView(viewPagerItem, 0);
        return viewPagerItem;
    }
    
}
