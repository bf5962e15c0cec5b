/*
 * Feeds a list widget from a DynaObj. The rows come from dynaObj.buildShownValues(true), built
 * once in the constructor and again on each notifyDataSetChanged. Each row view is made by
 * dynaObj.createView. When no DynaObj was given, getCount returns 0 and getItem returns null.
 */
package com.zallalio.servicejdc.app.widget.dynaobj;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.List;

public class DynaObjAdapter extends BaseAdapter {
	private static final String TAG = "DynaObjAdapter";
	private Context context;
	private DynaObj dynaObj;
	private List items;
	
	public DynaObjAdapter(Context context, DynaObj dynaObj) {
		super();
		this.context = context;
		this.dynaObj = dynaObj;
		if (dynaObj !=null)
			this.items = dynaObj.buildShownValues(true);
	}
	
	@Override
	public ItemDynaObjValue getItem(int position) {
		if (items != null)
			return (ItemDynaObjValue) items.get(position);
		else
			return null;
	}

	@Override
	public int getCount() {
		if (items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = convertView;
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getView");
		try {
			// If createView throws, even with OutOfMemoryError, the stack trace is printed and the
			// recycled convertView is returned unchanged, which may be null.
			retView = dynaObj.createView(convertView, position, (ItemDynaObjValue)items.get(position));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		return retView;
	}
	
	/**
	 * 通知資料改變，重新執行 Hide 檢查
	 */
	@Override
	public void notifyDataSetChanged() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "notifyDataSetChanged");
		// The list is rebuilt before super.notifyDataSetChanged, so the attached view reads
		// getCount and getView from the refreshed list.
		if (dynaObj != null)
			items = dynaObj.buildShownValues(true);
		super.notifyDataSetChanged();
	}
	
}
