/*
 * Shows a list of inventory records as ListView rows, one row per record with a name, several
 * quantities, a GTIN and a timestamp. The constructor and updateData copy the incoming records
 * into both dataList and filteredDataList. getCount, getItem and getView read only
 * filteredDataList. getView inflates each row layout once, keeps its TextViews in a ViewHolder
 * stored as the view's tag, and rebinds values when the row is reused.
 */
package com.zallalio.servicejdc.app.schedule.custfeat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemGetInventory;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品库存适配器
 */
public class WeichuanStockQryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Holds this adapter's own list: addAll copies the element references, so later adding or
     * removing on the caller's list does not change it.
     */
    private List<ItemGetInventory> dataList = new ArrayList<>();
    /**
     * This is the list the ListView sees through getCount, getItem and getView; it starts as a
     * full copy of dataList.
     */
    private List<ItemGetInventory> filteredDataList;

    public WeichuanStockQryAdapter(List<ItemGetInventory> dataList, LayoutInflater inflater) {
        // A null list gives an empty adapter, so getCount returns 0.
        if(dataList != null) {
            this.dataList.addAll(dataList);
        }
        this.filteredDataList = new ArrayList<>(this.dataList);
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return this.filteredDataList.size();
    }

    @Override
    public ItemGetInventory getItem(int position) {
        return this.filteredDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index into filteredDataList, so an item's id can change after
        // updateData.
        return position;
    }

    /**
     * 重写getView方法绑定数据
     * position的值由ListView传入，表示当前项的索引位置。
     * convertView用来复用已经加载并显示过的项视图，避免重复加载布局文件，提高性能。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // The tag set in this branch is what the else branch casts back, so every row view handed
        // back to this method must have been inflated here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weichuan_stock_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder)convertView.getTag();
        }

        ItemGetInventory inventory = getItem(position);

        // Every field is written on each bind, with empty text for nulls, so a reused row never
        // shows the previous record's values; numeric fields go through String.valueOf, e.g. a
        // quantity of 12 shows "12".
        holder.tvItemName.setText( inventory.getItemName() != null ? inventory.getItemName() : "");
        holder.tvPreQty.setText( inventory.getPreQty() == null ? "" : String.valueOf(inventory.getPreQty()));
        holder.tvPurchaseQty.setText( inventory.getPurchaseQty() == null ? "" : String.valueOf(inventory.getPurchaseQty()));
        holder.tvSalesQty.setText( inventory.getSalesQty() == null ? "" : String.valueOf(inventory.getSalesQty()));
        holder.tvReturnQty.setText( inventory.getReturnQty() == null ? "" : String.valueOf(inventory.getReturnQty()));
        holder.tvStockQty.setText( inventory.getStockQty() == null ? "" : String.valueOf(inventory.getStockQty()));
        holder.tvGtin.setText( inventory.getGtin() != null ? inventory.getGtin() : "");
        holder.tvDataDttm.setText( inventory.getDataDttm() != null ? inventory.getDataDttm() : "");

        return convertView;
    }

    /**
     * 优化ListView性能、减少视图查找开销
     * 通过将子视图的引用缓存在一个辅助对象中（即ViewHolder），可以避免每次重新绘制列表项时都要去查找和创建这些子视图
     */
    public static class ViewHolder{
        TextView tvItemName;
        TextView tvPreQty;
        TextView tvPurchaseQty;
        TextView tvSalesQty;
        TextView tvReturnQty;
        TextView tvStockQty;
        TextView tvGtin;
        TextView tvDataDttm;

        //在创建ViewHolder对象时，通过view参数传入一个视图。
        //每个视图都是布局中的一个组件（例如TextView、Button等）的实例接着，通过view.findViewById(resId)每一行代码都从视图中找到一个组件，并将其存储起来，方便后续使用
        public ViewHolder(View view) {
            tvItemName = (TextView) view.findViewById(R.id.weichuan_stock_item_tvItemName);
            tvPreQty = (TextView) view.findViewById(R.id.weichuan_stock_item_tvPreQty);
            tvPurchaseQty = (TextView) view.findViewById(R.id.weichuan_stock_item_tvPurchaseQty);
            tvSalesQty = (TextView) view.findViewById(R.id.weichuan_stock_item_tvSalesQty);
            tvReturnQty = (TextView) view.findViewById(R.id.weichuan_stock_item_tvReturnQty);
            tvStockQty = (TextView) view.findViewById(R.id.weichuan_stock_item_tvStockQty);
            tvGtin = (TextView) view.findViewById(R.id.weichuan_stock_item_tvGtin);
            tvDataDttm = (TextView) view.findViewById(R.id.weichuan_stock_item_tvDataDttm);
        }
    }

    /**
     * 更新适配器的数据并通知ListView刷新内容
     */
    public void updateData(List<ItemGetInventory> newList){
        // Both lists are cleared and refilled from newList, and a null newList leaves the adapter
        // empty; notifyDataSetChanged must come last so the ListView reads the new count.
        this.dataList.clear();
        if(newList != null){
            this.dataList.addAll(newList);
        }
        // filteredDataList is reset to the full new list, so any earlier narrowing of the visible
        // rows is dropped.
        this.filteredDataList.clear();
        if(newList != null){
            this.filteredDataList.addAll(newList);
        }
        notifyDataSetChanged();
    }

}
