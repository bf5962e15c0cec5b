/*
 * Feeds a ListView with rows built from ItemListData entries, showing each entry's subject, image
 * and text. The constructor copies the given entries into the adapter's own list, so later changes
 * to the caller's list do not appear here. A null list makes addAll throw.
 */
package com.zallalio.servicejdc.app.atd.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class AtdFailMessageAdapter extends BaseAdapter{
		// 自訂ListView秀出資料的容器
		private List items = new ArrayList();
		// 自訂內容元件
		private Context context;
		public AtdFailMessageAdapter(Context context, List pitems) {
			// 建構子
			this.context = context;
			items.clear();
			items.addAll(pitems);
		}
		
		@Override
		public int getCount() {//傳回 list 大小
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
		public long getItemId(int id) {
			// The row id is simply the position.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when the list view has none to recycle.
			if (convertView == null) {
				// 使用自訂的 Layout
				convertView = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_atd_message_fail_item,parent, false);
			}

			TextView mTitle = (TextView) convertView.findViewById(R.id.fragment_dialog_atd_message_fail_item_tvUser);
			ImageView mStatu = (ImageView) convertView.findViewById(R.id.fragment_dialog_atd_message_fail_item_ivImage);
			TextView mName = (TextView) convertView.findViewById(R.id.fragment_dialog_atd_message_fail_item_tvMessage);

			// Each entry is cast to ItemListData, so any other type throws ClassCastException. An
			// empty subject hides the title line.
			if(AppUtility.isEmptyString(((ItemListData) items.get(position)).getSubject())){
				mTitle.setVisibility(android.view.View.GONE);
				// Clears the title because a recycled row may still hold text from an earlier
				// entry.
				mTitle.setText("");
			} else {
				mTitle.setVisibility(android.view.View.VISIBLE);
				mTitle.setText(((ItemListData) items.get(position)).getSubject());
			}
			mStatu.setImageResource(((ItemListData) items.get(position)).getImageID());
			mName .setText(((ItemListData) items.get(position)).getShowData());
			
			return convertView;
		}
}
