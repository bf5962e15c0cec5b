/*
 * Supplies card views for a list of shift schedule entries, each an ItemZallaVoList, to a list
 * widget. getView inflates a card only when no recycled view is passed in, keeps the card's child
 * views in a ViewHolder stored as the view tag, and rebinds text and visibility on every call. The
 * tab given at construction decides which card rows show: unreleased cards show the preschedule
 * range, released cards show the release user and time. Tapping the preschedule row hands the
 * bound item to the ItemClickListener, and setEnabled(false) both mutes that callback and makes
 * every row report itself disabled.
 */
package com.zallalio.servicejdc.app.atd.shiftsche;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_atd.ItemZallaVoList;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShiftScheAdapter extends BaseAdapter {

	/*--------------------------------------------------------------------------
	private 變數定義
	 *------------------------------------------------------------------------*/
	private Context context;
	/**
	 * Backing list read by getCount and getItem; both lock on this list object, so code that edits
	 * it from another thread has to lock on the same object.
	 */
	private List items = new ArrayList ();
	private List originalItems;
	/**
	 * Shared switch read by the click handler in getView and by isEnabled; starts true.
	 */
	private boolean enabled = true;
	/**
	 * Fixed for the adapter's lifetime; selects which card rows getView shows.
	 */
	private atd_manage_shift.ShowTab showTab;
	private ItemClickListener itemClickListener;


	/*--------------------------------------------------------------------------
	建構子
	 *------------------------------------------------------------------------*/
	public ShiftScheAdapter(Context context, List arrItems, atd_manage_shift.ShowTab tab,ItemClickListener itemClickListener) {
		this.context = context;
		// Both lists receive their own copy of the caller's elements, so later adds or removes on
		// arrItems do not reach the adapter; arrItems must be non-null or addAll throws.
		originalItems = new ArrayList ();
		originalItems.addAll(arrItems);
		items.clear();
		items.addAll(arrItems);
		showTab = tab;
		this.itemClickListener=itemClickListener;
	}


	/*--------------------------------------------------------------------------
	自訂 class 定義
	 *------------------------------------------------------------------------*/
	public class ViewHolder {
		/**
		 * Child views looked up once at inflation, so rebinding a recycled card skips every
		 * findViewById call.
		 */
		private CardView cardView;
		private TextView groupNameText;
		private TextView scheduleDateText;
		private LinearLayout releaseUserLayout;
		private TextView releaseUserText;
		private LinearLayout releaseDttmLayout;
		private TextView releaseDttmText;
		private LinearLayout prescheduleDateLayout;
		private TextView prescheduleDateText;
	}


	/**
	 * Receives the item bound to a card when its preschedule row is tapped while the adapter is
	 * enabled.
	 */
	public interface ItemClickListener{
		void onItemClick(ItemZallaVoList itemZallaVoList);
	}


	/*--------------------------------------------------------------------------
	get/set 存取子
	 *------------------------------------------------------------------------*/
	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	/*--------------------------------------------------------------------------
	繼承後必須實作的項目
	 *------------------------------------------------------------------------*/
	@Override
	public int getCount() {
		// The lock makes the size consistent with any other code that changes items while holding
		// the same lock.
		synchronized (items) {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (items) {
			// Throws IndexOutOfBoundsException for a position outside 0 to size-1.
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not stay with its item if the list is
		// reordered.
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final ViewHolder holder;
		// A null convertView means no recycled card is available, so a new one is inflated without
		// attaching it to parent and its holder is built; otherwise the holder saved in the tag is
		// reused.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.atd_manage_shift_list_cardview,
					parent, false);
			holder = new ViewHolder();
			holder.cardView=view.findViewById(R.id.atd_manage_shift_list_cardview_cvListItem);
			holder.groupNameText = view.findViewById(R.id.atd_manage_shift_list_cardview_tvGroupName);
			holder.scheduleDateText=view.findViewById(R.id.atd_manage_shift_list_cardview_tvSchedule_date);
			holder.releaseUserLayout=view.findViewById(R.id.atd_manage_shift_list_cardview_llRelease_user);
			holder.releaseUserText=view.findViewById(R.id.atd_manage_shift_list_cardview_tvRelease_user);
			holder.releaseDttmLayout=view.findViewById(R.id.atd_manage_shift_list_cardview_llRelease_dttm);
			holder.releaseDttmText=view.findViewById(R.id.atd_manage_shift_list_cardview_tvRelease_dttm);
			holder.prescheduleDateLayout=view.findViewById(R.id.atd_manage_shift_list_cardview_llPreschedule_date);
			holder.prescheduleDateText=view.findViewById(R.id.atd_manage_shift_list_cardview_tvPreschedule_date);
			view.setTag(holder);
		} else {
			holder=(ViewHolder) view.getTag();
		}
		// The cast assumes every list element is an ItemZallaVoList; any other type throws
		// ClassCastException.
		ItemZallaVoList carData=(ItemZallaVoList) getItem(position);
		if(Objects.nonNull(carData)){
			// The item is stored on the preschedule row so the click listener below can read it
			// back from the tapped view instead of relying on position.
			holder.prescheduleDateLayout.setTag(carData);
			holder.cardView.setTag(carData);
			holder.groupNameText.setText(carData.getGroup_name());
			// Each tab sets all three rows explicitly: unreleased hides release user and time and
			// shows the preschedule row, released does the reverse.
			switch (showTab){
				case unreleased:
					holder.releaseUserLayout.setVisibility(View.GONE);
					holder.releaseDttmLayout.setVisibility(View.GONE);
					holder.prescheduleDateLayout.setVisibility(View.VISIBLE);
					break;
				case released:
					holder.releaseUserLayout.setVisibility(View.VISIBLE);
					holder.releaseDttmLayout.setVisibility(View.VISIBLE);
					holder.prescheduleDateLayout.setVisibility(View.GONE);
					break;
			}
			String scheduleDate = carData.getSchedule_date_st() + " ~ " + carData.getSchedule_date_end();
			holder.scheduleDateText.setText(scheduleDate);
			holder.releaseUserText.setText(carData.getRelease_user());
			holder.releaseDttmText.setText(carData.getRelease_dttm());
			// The preschedule text starts empty and is filled only when is_preschedule equals Y in
			// either case, so a recycled card never keeps a previous item's range; an item with
			// flag y shows its start and end joined by " ~ ", one with N shows nothing.
			String prescheDate="";
			if (AppUtility.isStringEqualsIgnoreCase(carData.getIs_preschedule(),"Y")){
				prescheDate=carData.getPreschedule_date_st() + " ~ " + carData.getPreschedule_date_end();
			}
			holder.prescheduleDateText.setText(prescheDate);
		}
		// A new listener is set on every bind; it does nothing while the adapter is disabled, when
		// the tag holds no item, or when no listener was given.
		holder.prescheduleDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getEnabled()) {
					ItemZallaVoList em = (ItemZallaVoList) v.getTag();
					if (em != null&&itemClickListener!=null) {
						itemClickListener.onItemClick(em);
					}
				}
			}
		});
		return view;
	}



	/*--------------------------------------------------------------------------
	繼承後要重新定義的項目
	 *------------------------------------------------------------------------*/
	@Override
	public boolean isEnabled(int position) {
		// When disabled every position reports false, so the list treats no row as clickable; when
		// enabled the BaseAdapter default decides.
		if (enabled)
			return super.isEnabled(position);
		else
			return enabled;
	}

}
