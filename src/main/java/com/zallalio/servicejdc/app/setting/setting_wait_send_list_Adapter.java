/*
 * List adapter for the wait-send screen, with one row per job showing its job number, customer,
 * location, content, send status and waiting form and attachment counts. The constructor copies
 * the given list, so later changes come only through removeItem and setUpdateStatus. Both find a
 * row by job number ignoring case, change the adapter's list and call notifyDataSetChanged. Reads
 * and changes of that list lock on it.
 */
package com.zallalio.servicejdc.app.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemAppWaitSend;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class setting_wait_send_list_Adapter extends BaseAdapter {
	public static final String TAG = "setting_wait_send_list_Adapter";
	private Context context;
	private List<ItemAppWaitSend> arraylist;
	/**
	 * Rows actually shown; arraylist holds a second copy made in the constructor.
	 */
	private List<ItemAppWaitSend> data = new ArrayList<ItemAppWaitSend>();
	private AppMain appMain;
	// 物件特殊的背景顏色
	private int[] aryBackgroundImg = { R.color.White, R.color.White };
	// 物件特殊的背景圖片
	private int[] aryIsSelectImg = { R.drawable.icon_checked, R.drawable.icon_uncheck };

	public setting_wait_send_list_Adapter(Context context, List<ItemAppWaitSend> list) {
		this.context = context;
		this.arraylist = new ArrayList<ItemAppWaitSend>();
		this.arraylist.addAll(list);
		// data
		this.data.clear();
		this.data.addAll(list);
		this.appMain = (AppMain) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		synchronized (data) {
			return data.size();
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (data) {
			return data.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so a row's id changes when an earlier row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 針對元件，宣告勿件代號
		View vListItem = convertView;
		// 如果沒有元件的話就將元件regist，之後有需要也可以將物件註冊
		if (vListItem == null)
			vListItem = LayoutInflater.from(context).inflate(R.layout.setting_wait_send_list_item, parent, false);

		// A recycled row is reused when given, but its views are looked up again on every call.
		// The item is stored as the row's tag, which the activity's click listener reads back.
		LinearLayout llListItem = (LinearLayout) vListItem.findViewById(R.id.setting_wait_send_list_item_llListItem);
		LinearLayout llMessage = (LinearLayout) vListItem.findViewById(R.id.setting_wait_send_list_item_llMessage);

		TextView tvJobSn = (TextView) vListItem.findViewById(R.id.setting_wait_send_list_item_tvJobSn);
		TextView tvProcStatus = (TextView) vListItem.findViewById(R.id.setting_wait_send_list_item_tvProcStatus);
		TextView tvCustName = (TextView) vListItem.findViewById(R.id.setting_wait_send_list_item_tvCustName);
		TextView tvJobLocation = (TextView) vListItem.findViewById(R.id.setting_wait_send_list_item_tvJobLocation);
		TextView tvJobContent = (TextView) vListItem.findViewById(R.id.setting_wait_send_list_item_tvJobContent);
		TextView tvCounrForm = (TextView) vListItem.findViewById(R.id.setting_wait_send_list_item_tvCounrForm);
		TextView tvCounrAttach = (TextView) vListItem.findViewById(R.id.setting_wait_send_list_item_tvCounrAttach);

		/** 指定物件數字顯示 */
		// 儲存此物件
		ItemAppWaitSend item = (ItemAppWaitSend) getItem(position);
		// 如果item有資料就載入
		if (Objects.nonNull(item)) {
			// 塞入此物件的背景色
			llListItem.setBackgroundResource(aryBackgroundImg[position % 2]);
			// 儲存物件值
			vListItem.setTag(item);
			// 派工單號碼
			tvJobSn.setText(item.getJob_sn());
			// 客戶名稱
			tvCustName.setText(item.getCust_name());
			// 施作地點
			tvJobLocation.setText(item.getJob_location());
			// 報修事項
			tvJobContent.setText(item.getJob_content());
			// Counts are zero-padded to three digits, e.g. 7 becomes 007; a count of zero or less
			// hides the number with INVISIBLE, which keeps its place in the row.
			tvCounrForm.setText(String.format("%03d", item.getWait_form_count()));
			if (item.getWait_form_count() <= 0)
				tvCounrForm.setVisibility(View.INVISIBLE);
			else
				tvCounrForm.setVisibility(View.VISIBLE);
			tvCounrAttach.setText(String.format("%03d", item.getWait_attach_count()));
			if (item.getWait_attach_count() <= 0)
				tvCounrAttach.setVisibility(View.INVISIBLE);
			else
				tvCounrAttach.setVisibility(View.VISIBLE);
			// The send type code maps to an enum that gives both the string resource of the status
			// text and its colour resource.
			ItemAppWaitSend.emWaitSendType emsendtype = ItemAppWaitSend.emWaitSendType.getemWaitSendTypeByCode(item.getSend_type());
			tvProcStatus.setText(context.getResources().getString(emsendtype.getName()));
			tvProcStatus.setTextColor(ContextCompat.getColor(context, emsendtype.getColor()));
		}
		return vListItem;
	}

	/**
	 * Removes only the first row whose job number matches ignoring case, and the loop stops right
	 * after that removal. The list is redrawn even when nothing matched.
	 */
	public void removeItem(String jobSn) {
		synchronized (data) {
			if (data != null) {
				for (ItemAppWaitSend d : data) {
					if (d.getJob_sn().equalsIgnoreCase(jobSn)) {
						data.remove(d);
						break;
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Updates the send type and both counts of the first row whose job number matches ignoring
	 * case. The row objects are shared with the activity's alTrack_report, so these fields change
	 * there too.
	 */
	public void setUpdateStatus(String jobSn, String sendType, int wait_form_count, int wait_attach_count) {
		synchronized (data) {
			if (data != null) {
				for (ItemAppWaitSend d : data) {
					if (d.getJob_sn().equalsIgnoreCase(jobSn)) {
						d.setSend_type(sendType);
						d.setWait_form_count(wait_form_count);
						d.setWait_attach_count(wait_attach_count);
						break;
					}
				}
			}
			notifyDataSetChanged();
		}
	}
}
