/*
 * Backs a list of documents to sign, grouped by group name, with collapsible groups, node buttons
 * that list each step's signers, and an optional multi-select mode for batch submission. Three
 * lists cooperate: sourceItems is the snapshot taken at construction, allItems holds the rows
 * built by the latest rebuildList, and displayItems, the caller's own list object, holds only the
 * rows now shown. rebuildList derives group headers and counts from sourceItems, and group taps
 * filter allItems back into displayItems. Selection changes go through updateItemSelection, which
 * reports getSelectedCount to the listener, and getSubmitData turns the selected rows into ID and
 * version pairs.
 */
package com.zallalio.servicejdc.app.signing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemBatchSubmitData;
import com.zallalio.servicejdc.app.info.item.ItemDoc_node_descs;
import com.zallalio.servicejdc.app.info.item.ItemGetDocList;
import com.zallalio.servicejdc.app.signing.signing_list.SignTab;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.FormListHelper;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.zallalio.servicejdc.app.utilities.AppUtility.isEmptyString;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.traceData;

/**
 * 我的待簽/我的決行清單Adapter
 */
public class SigningListAdapter extends BaseAdapter {
	public static final String TAG = "SigningListAdapter";
	/**
	 * 預設背景色
	 */
	private int[] bgColors = {R.color.White, R.color.White};
	/**
	 * 選取按鈕顯示
	 */
	private int[] checkIcons = {R.drawable.icon_checked, R.drawable.icon_uncheck};
	/**
	 * 有效/無效
	 */
	private boolean enabled = true;
	/**
	 * 可多選模式
	 */
	private boolean selectMode = false;
	/**
	 * 顯示內容資料
	 */
	private List displayItems;
	/**
	 * 原始內容資料
	 */
	private List sourceItems = new ArrayList();
	/**
	 * 儲存所有內容資料
	 */
	private List<ItemGetDocList> allItems = new ArrayList<ItemGetDocList>();
	/**
	 * Adapter所依附的Context
	 */
	private Context context;
	/**
	 * 當前頁籤
	 */
	private SignTab tab;

	/**
	 * May be null; both callbacks are skipped then, and also while enabled is false.
	 */
	private OnSigningActionListener listener;

	/**
	 * 我的待簽/我的決行事件Listener。
	 */
	public interface OnSigningActionListener {
		/**
		 * 點選清單項目後，通知頁面呼叫處理，
		 *
		 * @param itemView
		 * @param tab
		 */
		void onDataItemClick(View itemView, SignTab tab);

		/**
		 * 點選清單選取狀態，通知頁面呼叫選取狀態後的處理
		 *
		 * @param selectedCount
		 */
		void onSelectedCountChanged(int selectedCount);
	}

	/**
	 * displayItems keeps the caller's list itself, so later clear and add calls change that list.
	 * allItems and sourceItems are separate copies of it, and sourceItems is filled only here, so
	 * every rebuildList starts from these same item objects.
	 */
	public SigningListAdapter(Context context, List items, SignTab tab, OnSigningActionListener listener) {
		this.context = context;
		this.displayItems = items;
		allItems.clear();
		allItems.addAll(items);
		sourceItems.clear();
		sourceItems.addAll(items);
		this.tab = tab;
		this.listener = listener;
	}

	/**
	 * Inflated without a parent. The background follows the responsible type, and unknown values
	 * fall back to the same blue as emType1. The inner button is disabled and non-clickable so
	 * taps reach the layout, whose listener from getView makes it clickable again and shows the
	 * signers.
	 */
	private View createNodeButton(ItemDoc_node_descs descs) {
		@SuppressLint("InflateParams") View buttonLayout = LayoutInflater.from(context).inflate(R.layout.fragment_sign_node, null, false);
		Button btnMain = buttonLayout.findViewById(R.id.fragment_sign_node_btnMain);
		btnMain.setText(descs.getNode_name());
		if (descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType1.getKeyID()) {
			btnMain.setBackgroundResource(R.drawable.item_radius_bg_blue);
		} else if (descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType2.getKeyID()) {
			btnMain.setBackgroundResource(R.drawable.item_radius_bg_red);
		} else if (descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType3.getKeyID()) {
			btnMain.setBackgroundResource(R.drawable.item_radius_bg_gray);
		} else {
			btnMain.setBackgroundResource(R.drawable.item_radius_bg_blue);
		}
		btnMain.setEnabled(false);
		btnMain.setFocusable(false);
		btnMain.setFocusableInTouchMode(false);
		btnMain.setClickable(false);
		buttonLayout.setClickable(false);
		buttonLayout.setFocusable(false);
		buttonLayout.setFocusableInTouchMode(false);
		return buttonLayout;
	}

	/**
	 * When allItems holds an equal item, its flag is copied to that entry. Otherwise the first
	 * entry matching creation time, creator and ID, ignoring case, receives it. The listener then
	 * gets the count over allItems, and the list is refreshed.
	 */
	private void updateItemSelection(ItemGetDocList item) {
		if (allItems.contains(item)) {
			int index = allItems.indexOf(item);
			allItems.get(index).setIsSelected(item.getIsSelected());

		} else {
			// 以建立時間、建立者及ID比對相同項目，同步選取狀態
			for (ItemGetDocList list : allItems) {
				if (list.getCreation_time().equalsIgnoreCase(item.getCreation_time())
						&& list.getCreator().equalsIgnoreCase(item.getCreator())
						&& list.getId().equalsIgnoreCase(item.getId())) {
					list.setIsSelected(item.getIsSelected());
					break;
				}
			}
		}

		// 回應使用者操作後的結果
		if (listener != null && enabled)
			listener.onSelectedCountChanged(getSelectedCount());

		// 更新項目選取狀態
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		synchronized (displayItems) {
			return displayItems.size();
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (displayItems) {
			return displayItems.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows are rebuilt or groups
		// collapse.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// A recycled row view is reused, so every view state below must be set again for the new
		// item; a null item leaves the previous row's contents in place.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.signing_list_item, viewGroup, false);
		}
		RelativeLayout rlListItem = (RelativeLayout) convertView.findViewById(R.id.signing_list_item_rlListItem);
		LinearLayout llListItemGroup = (LinearLayout) convertView.findViewById(R.id.signing_list_item_llListItemGroup);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.signing_list_item_ivTag);
		TextView groupTitle = (TextView) convertView.findViewById(R.id.signing_list_item_tvListItemGroupTitle);
		LinearLayout llListItemData = (LinearLayout) convertView.findViewById(R.id.signing_list_item_llListItemData);
		TextView tvCreationTime = (TextView) convertView.findViewById(R.id.signing_list_item_tvCreationTime);
		TextView tvDocTitle = (TextView) convertView.findViewById(R.id.signing_list_item_tvDocTitle);
		TextView tvCreator = (TextView) convertView.findViewById(R.id.signing_list_item_tvCreator);
		TextView tvDocStatus = (TextView) convertView.findViewById(R.id.signing_list_item_tvDocStatus);
		TextView tvDelegateUserName = convertView.findViewById(R.id.signing_list_item_tv_delegate);
		TextView tvID = (TextView) convertView.findViewById(R.id.signing_list_item_tvID);
		LinearLayout llUserDefList = (LinearLayout) convertView.findViewById(R.id.signing_list_item_llUserDefList);
		LinearLayout llUserDefTableList = (LinearLayout) convertView.findViewById(R.id.signing_list_item_llUserDefTableList);
		View vSigningDivider = convertView.findViewById(R.id.signing_list_item_vSigningDivider);
		LinearLayout llSelect = (LinearLayout) convertView.findViewById(R.id.signing_list_item_llSelect);
		ImageView ivSelect = (ImageView) convertView.findViewById(R.id.signing_list_item_ivSelect);
		FrameLayout llNode = convertView.findViewById(R.id.signing_list_item_flNode);
		LinearLayout llUserButton = (LinearLayout) convertView.findViewById(R.id.signing_list_item_llUserButton);
		HorizontalScrollView hsvNode = convertView.findViewById(R.id.signing_list_item_hsvNode);
		TextView tvErrorMessage = convertView.findViewById(R.id.signing_list_item_tvErrorMsg);

		traceData(verbose, TAG, "position=" + position);
		ItemGetDocList item = (ItemGetDocList) getItem(position);
		if (Objects.nonNull(item)) {
			traceData(verbose, TAG, "tvDocTitle=" + item.getDoc_title());
			// 顏色:斑馬紋樣顯示
			rlListItem.setBackgroundColor(context.getResources().getColor(bgColors[position % (bgColors.length)]));

			// The item is stored in view tags so the group click and long-press handlers can read
			// it back from the tapped view.
			llListItemGroup.setTag(item);
			llListItemData.setTag(item);
			llUserButton.setTag(item);
			convertView.setTag(item);

			tvCreationTime.setText(item.getCreation_time());
			tvDocTitle.setText(item.getDoc_title());
			tvCreator.setText(item.getCreator());
			tvDocStatus.setText(item.getDoc_status());

			String delegateUserName = item.getDelegate_user_name();
			if (!isEmptyString(delegateUserName)) {
				tvDelegateUserName.setVisibility(View.VISIBLE);
				tvDelegateUserName.setText(context.getString(R.string.delegate_user_list) + delegateUserName);
			} else {
				tvDelegateUserName.setVisibility(View.GONE);
			}

			tvID.setText(item.getId());

			llNode.setClickable(false);
			llUserButton.setClickable(false);
			hsvNode.setClickable(false);

			vSigningDivider.setVisibility(View.GONE);

			//處理user defined欄位
			FormListHelper.FormRequest formRequest = new FormListHelper.FormRequest("", "", item.getId());
			FormListHelper.renderItems(context, llUserDefList, llUserDefTableList, item.getList_infos(), formRequest);
			FormListHelper.setDividerStyle(context, convertView.findViewById(R.id.signing_list_item_vListItemDivider), true);

			// The BatchSign tab shows the batch error text in place of node buttons, and the node
			// area is visible only when an error message exists.
			if (tab == SignTab.BatchSign) {
				tvErrorMessage.setVisibility(View.VISIBLE);
				hsvNode.setVisibility(View.GONE);

				if (AppUtility.isEmptyString(item.getBatch_error_msg())) {
					tvErrorMessage.setText("");
					//隱藏
					llNode.setVisibility(View.GONE);
				} else {
					tvErrorMessage.setText(item.getBatch_error_msg());
					llNode.setVisibility(View.VISIBLE);
				}

			} else {
				tvErrorMessage.setVisibility(View.GONE);
				hsvNode.setVisibility(View.VISIBLE);
				List<ItemDoc_node_descs> nodeDescs = item.getDoc_node_descs();
				// 建立簽核節點按鈕
				if (nodeDescs != null && nodeDescs.size() > 0) {
					// Old buttons are removed first because the row view is recycled; without
					// this, buttons from earlier items would pile up.
					llUserButton.removeAllViews();
					for (int x = 0; x < nodeDescs.size(); x++) {
						View nodeButtonLayout = createNodeButton(nodeDescs.get(x));
						// An effectively final copy of the loop index, captured by the click
						// listener below.
						int subX = x;
						nodeButtonLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String signUserName = nodeDescs.get(subX).getSign_users();
								// 移除開頭及結尾的逗號
								signUserName = signUserName.replaceAll(",$", "").replaceAll("^,", "");
								// 以換行取代中間的逗號
								signUserName = signUserName.replaceAll(",", "\n");
								// A node with no listed signers, such as one whose value is only
								// ",", opens no dialog.
								if (!signUserName.isEmpty()) {
									AlertDialogHelper dialog = new AlertDialogHelper(context);
									dialog.showMessageDialog(context.getString(R.string.nodes_signers_title), signUserName, false, AlertDialogHelper.MessageType.info);
								}
							}
						});
						llUserButton.addView(nodeButtonLayout);
					}
					llNode.setVisibility(View.VISIBLE);
				} else {
					llNode.setVisibility(View.GONE);
				}
			}

			vSigningDivider.setVisibility(View.GONE);

			// Only the first row of a group shows the header, titled with the name and count, for
			// example "G (3)". The tree_2 icon marks an expanded group and tree_1 a collapsed one.
			if (item.getIsShowGroup()) {
				llListItemGroup.setVisibility(View.VISIBLE);
				groupTitle.setText(item.getGroupName() + " (" + item.getGroupCount() + ")");
				if (item.getIsShowData()) {
					imageView.setImageResource(R.drawable.tree_2);
				} else {
					imageView.setImageResource(R.drawable.tree_1);
				}
			} else {
				llListItemGroup.setVisibility(View.GONE);
			}

			if (item.getIsShowData()) {
				// 顯示資料
				llListItemData.setVisibility(View.VISIBLE);
			} else {
				llListItemData.setVisibility(View.GONE);
			}

			llSelect.setVisibility(View.GONE);
			if (selectMode)
				llSelect.setVisibility(View.VISIBLE);

			// checkIcons[0] is the checked icon and checkIcons[1] the unchecked one.
			if (item.getIsSelected()) {
				ivSelect.setImageResource(checkIcons[0]);
			} else {
				ivSelect.setImageResource(checkIcons[1]);
			}

		}

		/**
		 * 群組切換單一群組開啟/關閉事件
		 */
		llListItemGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// displayItems is rebuilt from allItems in order. Every row whose group name
				// matches, ignoring case, flips isShowData, and rows are kept when they show data
				// or are headers. Collapsing group A in A,A,B therefore leaves A's header and B's
				// rows.
				ItemGetDocList item = (ItemGetDocList) v.getTag();
				if (item != null) {
					displayItems.clear();
					for (ItemGetDocList list : allItems) {
						if (list.getGroupName().equalsIgnoreCase(item.getGroupName())) {
							list.setIsShowData(!list.getIsShowData());
						}
						if (list.getIsShowData() || list.getIsShowGroup()) {
							displayItems.add(list);
						}
					}
					notifyDataSetChanged();
				}
			}
		});

		llListItemGroup.setFocusable(false);
		llListItemGroup.setFocusableInTouchMode(false);
		/**
		 * 群組連動全部開啟
		 */
		llListItemGroup.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only on the BatchSign tab does a long press set every group to the opposite of
				// the pressed item's state. The long press is consumed there, so the normal click does not run as well.
				if (tab == SignTab.BatchSign) {
					ItemGetDocList item = (ItemGetDocList) v.getTag();
					if (item != null) {
						displayItems.clear();
						// Every group gets the same state, the opposite of the pressed header's
						// current state, so one long press expands or collapses the whole list.
						boolean isShowData = !item.getIsShowData();
						for (ItemGetDocList list : allItems) {
							list.setIsShowData(isShowData);
							if (list.getIsShowData() || list.getIsShowGroup()) {
								displayItems.add(list);
							}
						}
						notifyDataSetChanged();
					}
				}
				// Returning true only on BatchSign consumes the long press there; other tabs let
				// it pass.
				return tab == SignTab.BatchSign;
			}
		});

		/**
		 * 點選資料項目，單一/複選模式都適用
		 */
		llListItemData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				traceData(verbose, TAG, "llListItemData.setOnClickListener");
				// 選取模式，不會直接進入另一頁面
				if (selectMode) {
					ItemGetDocList item = (ItemGetDocList) displayItems.get(position);
					item.setIsSelected(!item.getIsSelected());
					updateItemSelection((ItemGetDocList) displayItems.get(position));
				} else {
					// 回應事件由外部決定，點選資料項目後要做什麼
					if (listener != null && enabled)
						listener.onDataItemClick(v, tab);
				}
			}
		});

		/**
		 * 簽核按鈕事件
		 */
		llUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				traceData(verbose, TAG, "llUserButton.setOnClickListener");
				// 選取模式，不會直接進入另一頁面
				if (selectMode) {
					ItemGetDocList item = (ItemGetDocList) displayItems.get(position);
					item.setIsSelected(!item.getIsSelected());
					updateItemSelection((ItemGetDocList) displayItems.get(position));
				} else {
					// 回應事件由外部決定，點選資料項目後要做什麼
					if (listener != null && enabled)
						listener.onDataItemClick(v, tab);
				}
			}
		});

		/**
		 * 點選選取按鈕，用來切換選取狀態
		 */
		llSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The select box always toggles, whatever the mode, using the position captured
				// when the row was bound.
				ItemGetDocList item = (ItemGetDocList) displayItems.get(position);
				item.setIsSelected(!item.getIsSelected());
				updateItemSelection((ItemGetDocList) displayItems.get(position));
			}
		});
		return convertView;
	}

	/**
	 * Counts over allItems, so selected rows inside collapsed groups are included.
	 */
	public int getSelectedCount() {
		int selectedCount = 0;
		for (int x = 0; x < allItems.size(); x++) {
			if (allItems.get(x).getIsSelected()) {
				selectedCount++;
			}
		}
		return selectedCount;
	}

	@Override
	public boolean isEnabled(int position) {
		// While disabled, every row reports itself disabled, so the list ignores row clicks; the
		// listener calls check enabled as well.
		if (enabled)
			return super.isEnabled(position);
		else
			return false;
	}

	/**
	 * 重新建構顯示內容，並依群組名稱設定群組標題顯示及數量
	 *
	 */
	public void rebuildList(boolean isSelectMode, List selectedItems) {
		displayItems.clear();
		allItems.clear();

		String currentGroupName = "";
		int groupPosition = -1;
		int groupCount = 0;

		for (ItemGetDocList item : (List<ItemGetDocList>) sourceItems) {
			/**
			 * 選取模式時，僅能選取當前可以批次簽核項目
			 */
			if (isSelectMode) {
				// In select mode only items that allow batch submission are listed.
				if (!item.getCan_batchsubmit()) {
					continue;
				}
				/**
				 * 顯示可勾選清單，並記憶/還原選取狀態
				 */
				if (selectedItems != null && selectedItems.size() > 0) {
					for (int x = 0; x < selectedItems.size(); x++) {
						ItemBatchSubmitData data = (ItemBatchSubmitData) selectedItems.get(x);
						if (data.getID().equalsIgnoreCase(item.getId())) {
							if (data.getLatest_version() == item.getLatest_version()) {
								item.setIsSelected(true);
								break;
							}
						}
					}
				}
				displayItems.add(item);
			} else {
				/**
				 * 無選取需求時，顯示完整清單，顯示群組
				 */
				item.setIsSelected(false);
				displayItems.add(item);
			}

			if (item.getGroupName().equalsIgnoreCase(currentGroupName)) {
				groupCount++;
				item.setIsShowGroup(false);
			} else {
				// The finished run's count is written into its header before the next group
				// starts.
				if (groupPosition != -1 && displayItems.size() > groupPosition) {
					((ItemGetDocList) displayItems.get(groupPosition)).setGroupCount(groupCount);
				}
				currentGroupName = item.getGroupName();
				groupPosition = displayItems.size() - 1;
				item.setIsShowGroup(true);
				groupCount = 1;
			}
		}

		// 設定最後一個群組的數量
		if (groupPosition != -1 && displayItems.size() > groupPosition) {
			((ItemGetDocList) displayItems.get(groupPosition)).setGroupCount(groupCount);
		}

		// allItems becomes exactly the rebuilt rows, so in select mode the filtered-out items are
		// left out of counts and submit data.
		allItems.addAll(displayItems);

		/**
		 * 有傳入選取項目時，通知選取數量
		 */
		if (selectedItems != null && selectedItems.size() > 0) {
			if (listener != null && enabled)
				listener.onSelectedCountChanged(getSelectedCount());
		}
		// 清單相關都已經重建好；包含選取狀態；通知畫面更新
		notifyDataSetChanged();
	}

	/**
	 * 取得選取項目
	 *
	 * @return
	 */
	public List getSubmitData() {
		// One entry with ID and latest version for each selected row, in allItems order; the list
		// is empty when nothing is selected.
		List submitData = new ArrayList();
		for (int x = 0; x < allItems.size(); x++) {
			if (allItems.get(x).getIsSelected()) {
				ItemBatchSubmitData data = new ItemBatchSubmitData();
				data.setID(allItems.get(x).getId());
				data.setLatest_version(allItems.get(x).getLatest_version());
				submitData.add(data);
			}
		}
		return submitData;
	}

	public void setSelectMode(boolean isSelectMode, List selectedItems) {
		// The mode is stored before rebuilding, so the refreshed rows show or hide the select
		// column to match.
		this.selectMode = isSelectMode;
		rebuildList(isSelectMode, selectedItems);
		notifyDataSetChanged();
	}

	public void setEnabled(boolean enabled) {
		// Only the flag changes; it takes effect on the next click or isEnabled query, with no
		// refresh here.
		this.enabled = enabled;
	}

}
