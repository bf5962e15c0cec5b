/*
 * Renders a list of form reply records, one row each, showing creation time, title, applicant,
 * status, custom fields drawn by FormListHelper and a horizontal strip of flow-node buttons. Rows
 * can carry a collapsible group header. The adapter keeps two lists: data, which is what the
 * ListView shows, and data_all, which is a snapshot of every row. Clicking a header toggles that
 * group's rows in data_all, then rebuilds data from it and refreshes the list. Taps on the button
 * strip go to the SigningListListener together with the tab given at construction, but only while
 * items are enabled.
 */
package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.zallalio.servicejdc.app.info.item.ItemDoc_node_descs;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.signing.signing_list;
import com.zallalio.servicejdc.app.utilities.FormListHelper;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class schedule_detail_form_list_Adapter extends BaseAdapter {
	/**
	 * 簽核列表監聽介面。
	 */
	public interface SigningListListener {
		/** 資料點擊事件。 */
		void onDataItemClick(View view, signing_list.SignTab signTab);

		/** 群組點擊事件。 */
		void onGroupItemClick(View view, signing_list.SignTab signTab);
	}

	/**
	 * Rows currently shown. The constructor points this at the caller's own list object, so the
	 * group toggle's clear and add change that list in place.
	 */
	private List<ItemReplyFormData> data = new ArrayList<ItemReplyFormData>();
	/**
	 * Separate copy of every row passed to the constructor. The group toggle filters from this
	 * copy, so rows dropped from data can reappear later.
	 */
	private List<ItemReplyFormData> data_all = new ArrayList<>();
	// ListItem背景色。
	private int[] aryBackgroundImg = new int[] { R.color.White, R.color.White };
	// 是否啟用簽核項目。
	private boolean isItemEnable = true;
	// 簽核列表監聽器。
	private SigningListListener signingListListener;
	// 當前簽核頁籤。
	private signing_list.SignTab nowSignTab;
	private Context context;
	public static final String TAG = "schedule_detail_form_list_Adapter";

	/**
	 * i_data must not be null, because addAll on null throws. The snapshot in data_all is taken
	 * once, so rows the caller adds later never enter it.
	 */
	public schedule_detail_form_list_Adapter(Context context, List<ItemReplyFormData> i_data,
											 signing_list.SignTab nowSignTab, SigningListListener signingListListener) {
		this.context = context;
		this.data = i_data;
		data_all.clear();
		data_all.addAll(i_data);
		this.nowSignTab = nowSignTab;
		this.signingListListener = signingListListener;
	}

	/**
	 * Inflates one flow-node button labelled with the node name. Its background follows the
	 * responsible key: emType1 gives blue, emType2 red, emType3 gray, and any other value falls
	 * back to blue.
	 */
	private View createNodeButton(ItemDoc_node_descs oItemDoc_node_descs) {
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_sign_node, null, false);
		Button btnMain = (Button) view.findViewById(R.id.fragment_sign_node_btnMain);
		btnMain.setText(oItemDoc_node_descs.getNode_name());
		if (oItemDoc_node_descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType1.getKeyID()) {
			btnMain.setBackgroundResource(R.drawable.item_radius_bg_blue);
		} else if (oItemDoc_node_descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType2.getKeyID()) {
			btnMain.setBackgroundResource(R.drawable.item_radius_bg_red);
		} else if (oItemDoc_node_descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType3.getKeyID()) {
			btnMain.setBackgroundResource(R.drawable.item_radius_bg_gray);
		} else {
			btnMain.setBackgroundResource(R.drawable.item_radius_bg_blue);
		}

		// The inner Button is disabled and cannot take focus, so taps reach the outer view.
		// getView registers a listener on that outer view, and registering a listener makes a view
		// clickable again.
		btnMain.setEnabled(false);
		btnMain.setFocusable(false);
		btnMain.setFocusableInTouchMode(false);
		btnMain.setClickable(false);
		view.setClickable(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		return view;
	}

	@Override
	public int getCount() {
		// 前面加锁防止数据多线程问题。
		synchronized (this.data) {
			return this.data.size();
		}

	}

	@Override
	public Object getItem(int position) {
		// 前面加锁防止数据多线程问题。
		synchronized (this.data) {
			// A position outside 0..size-1 throws IndexOutOfBoundsException.
			return this.data.get(position);
		}

	}

	public boolean getItemEnable() {
		return isItemEnable;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a single-line, end-ellipsized, 14sp gray label that takes weight 1 inside a
	 * LinearLayout.
	 */
	public TextView getTextView(String s) {
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		tv.setPadding(2, 1, 2, 1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(context.getResources().getColor(R.color.C808080));
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(s);
		tv.setSingleLine(true);
		tv.setLines(1);
		tv.setEllipsize(TextUtils.TruncateAt.END);

		return tv;
	}

	@Override
	public View getView(int intX, View convertView, ViewGroup parent) {
		View rootView = convertView;
		// A recycled convertView is reused as is. Every child below must therefore be reset on
		// each call, or values from an earlier row would stay visible.
		if (convertView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.schedule_detail_form_list_item, parent, false);
		}
		// Layout
		RelativeLayout llListItem = (RelativeLayout) rootView.findViewById(R.id.schedule_detail_form_list_item_rlListItem);
		LinearLayout llListItemGroup = (LinearLayout) rootView.findViewById(R.id.schedule_detail_form_list_item_llListItemGroup);
		ImageView ivTag = (ImageView) rootView.findViewById(R.id.schedule_detail_form_list_item_ivTag);
		TextView tvListItemGroupTitle = (TextView) rootView.findViewById(R.id.schedule_detail_form_list_item_tvListItemGroupTitle);
		LinearLayout llListItemData = (LinearLayout) rootView.findViewById(R.id.schedule_detail_form_list_item_llListItemData);
		// 建立時間
		TextView tvCreationTime = (TextView) rootView.findViewById(R.id.schedule_detail_form_list_item_tvCreationTime);
		// 表單標題。
		TextView tvDocTitle = (TextView) rootView.findViewById(R.id.schedule_detail_form_list_item_tvDocTitle);
		// 申請人。
		TextView tvCreator = (TextView) rootView.findViewById(R.id.schedule_detail_form_list_item_tvCreator);
		// 表單狀態。
		TextView tvDocStatus = (TextView) rootView.findViewById(R.id.schedule_detail_form_list_item_tvDocStatus);
		// 表單代碼。
		TextView tvID = (TextView) rootView.findViewById(R.id.schedule_detail_form_list_item_tvID);
		// 申請單-自定義欄位。
		LinearLayout llUserDefList = (LinearLayout) rootView.findViewById(R.id.schedule_detail_form_list_item_llUserDefList);
		// 申請單-自定義清單。
		LinearLayout llUserDefTableList = (LinearLayout) rootView
				.findViewById(R.id.schedule_detail_form_list_item_llUserDefTableList);
		// 辦理間分隔線。
		View vSigningDivider = rootView.findViewById(R.id.schedule_detail_form_list_item_vSigningDivider);
		// 表單流程。
		FrameLayout flNode = (FrameLayout) rootView.findViewById(R.id.schedule_detail_form_list_item_flNode);
		LinearLayout llUserButton = (LinearLayout) rootView.findViewById(R.id.schedule_detail_form_list_item_llUserButton);
		HorizontalScrollView hsvNode = (HorizontalScrollView) rootView
				.findViewById(R.id.schedule_detail_form_list_item_hsvNode);
		TraceUtility.traceData(TraceType.verbose, TAG, "position=" + intX);
		ItemReplyFormData item = (ItemReplyFormData) getItem(intX);
		if (Objects.nonNull(item)) {
			TraceUtility.traceData(TraceType.verbose, TAG, "tvDocTitle=" + item.getForm_name());
			// Row colour is chosen by parity: position 3 gives 3 % 2 = 1, the second entry. Both
			// entries are currently White.
			llListItem.setBackgroundColor(context.getResources().getColor(
					aryBackgroundImg[intX % 2]));
			llListItemGroup.setTag(item);
			llListItemData.setTag(item);
			llUserButton.setTag(item);
			vSigningDivider.setVisibility(View.GONE);
			rootView.setTag(item);
            /* -------------列表內容--------------- */
			// 一般表件在建立時間後面加上ID
			String dttm = item.getReply_dttm();//建立時間
			// Only non-flow forms ("N") get the reply id appended after the time. getReply_id must
			// not be null here, because equalsIgnoreCase is called on it.
			boolean isShowID = false;
            if ("N".equals(item.getIs_flowform())) {
                isShowID = true;
            }
			if (isShowID && !item.getReply_id().equalsIgnoreCase("")){
				dttm += "  " + String.format(context.getResources().getString(R.string.report_list_report_id), item.getReply_id());
			}

			tvCreationTime.setText(dttm);
			tvDocTitle.setText(item.getForm_name());// 表單標題。
			tvCreator.setText(item.getReply_user_name());// 申請人。
			tvID.setText(item.getId());
			// The status is set on both branches so a recycled row never keeps an earlier row's
			// status.
			if ("N".equals(item.getIs_flowform())) {
				tvDocStatus.setText("");// 空字串
			} else {
				tvDocStatus.setText(item.getDoc_status());// 表單狀態。
			}

			flNode.setClickable(false);
			llUserButton.setClickable(false);
			hsvNode.setClickable(false);

			// 表單Id
			String form_id = "", doc_id = "", reply_id = "";
			// Non-flow forms send form_id, and send the reply id as doc_id. Flow forms send only
			// the item id as reply_id. Any field not set here stays as an empty string in the
			// FormRequest.
			if("N".equals(item.getIs_flowform())) {
				form_id = item.getForm_id();
				doc_id = item.getReply_id(); // 一般表件要傳回覆單id
			} else {
				reply_id = item.getId();
			}

			/* --------申請單-自定義欄位------- */
			FormListHelper.renderItems(context, llUserDefList, llUserDefTableList, item.getList_infos(), new FormListHelper.FormRequest(form_id, doc_id, reply_id));

			FormListHelper.setDividerStyle(context, rootView.findViewById(R.id.schedule_detail_form_list_item_vListItemDivider), true);


            /* ------ 簽核表單流程 ------ */
			final List<ItemDoc_node_descs> mlstItemDocNodeDescs = item.getDoc_node_descs();
			if (Objects.nonNull(mlstItemDocNodeDescs) && mlstItemDocNodeDescs.size() > 0) {
				// Clearing first stops node buttons from piling up on recycled rows. When the list
				// is empty, the old buttons stay in place but flNode is hidden.
				llUserButton.removeAllViews();
				for (int i = 0; i < mlstItemDocNodeDescs.size(); i++) {
					View nodeview = createNodeButton(mlstItemDocNodeDescs.get(i));
					// Copies the loop index into a final variable so the anonymous listener can
					// read it.
					final int finalIntX = i;
					nodeview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Strips one trailing and one leading comma, then turns each remaining
							// comma into a line break. For example, ",A,B," becomes ",A,B", then
							// "A,B", then "A\nB". The input ",," reduces to "", so no dialog is
							// shown.
							String sign_users = mlstItemDocNodeDescs.get(finalIntX).getSign_users()
									.replaceAll(",$", "")
									.replaceAll("^,", "")
									.replaceAll(",", "\n");
							if (!sign_users.isEmpty()) {
								AlertDialogHelper ad = new AlertDialogHelper(context);
								ad.showMessageDialog(context.getString(R.string.nodes_signers_title), sign_users, false, AlertDialogHelper.MessageType.info);
							}
						}
					});

					llUserButton.addView(nodeview);

				}
				flNode.setVisibility(View.VISIBLE);
			} else {
				flNode.setVisibility(View.GONE);
			}

			vSigningDivider.setVisibility(View.GONE);

			// The header shows name and count, for example "X (3)". Its icon is tree_2 when this
			// row's data is showing and tree_1 when it is not.
			if (item.getIsShowGroup()) {
				llListItemGroup.setVisibility(View.VISIBLE);
				tvListItemGroupTitle.setText(item.getGroupName() + " (" + item.getGroupCount() + ")");
				if (item.getIsShowData()) {
					ivTag.setImageResource(R.drawable.tree_2);
				} else {
					ivTag.setImageResource(R.drawable.tree_1);
				}
			} else {
				llListItemGroup.setVisibility(View.GONE);
			}
			if (item.getIsShowData()) {
				llListItemData.setVisibility(View.VISIBLE);
			} else {
				llListItemData.setVisibility(View.GONE);
			}
		}

		// The row is read from the tag at click time rather than captured. This works because the
		// listener is reset on every bind while the view may be recycled for another position.
		llListItemGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ItemReplyFormData item = (ItemReplyFormData) arg0.getTag();
				if (item != null) {
					data.clear();
					// Every row whose group name matches, ignoring case, has isShowData flipped,
					// header row included. Take an expanded group made of one header row and two
					// data rows: one click sets all three to false. The header survives the filter
					// because isShowGroup is true, and the two data rows drop out.
					for (ItemReplyFormData value : data_all) {
						if (value.getGroupName().equalsIgnoreCase(item.getGroupName())) {
							if (value.getIsShowData()) {
								value.setIsShowData(false);
							} else {
								value.setIsShowData(true);
							}
						}


						if(value.getIsShowData()||value.getIsShowGroup()){
							data.add(value);
						}

					}
					// Makes the ListView call getCount and getView again over the rebuilt data.
					notifyDataSetChanged();
				}
			}
		});

		llListItemGroup.setFocusable(false);
		llListItemGroup.setFocusableInTouchMode(false);

        FormListHelper.setRowClickListener(llListItemData);

		// 簽核按鈕區塊。
		llUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TraceUtility.traceData(TraceType.verbose, TAG, "llUserButton.setOnClickListener");
				if (Objects.nonNull(signingListListener) && isItemEnable) {
					signingListListener.onDataItemClick(view, nowSignTab);
				}
			}
		});

		return rootView;
	}

	@Override
	public boolean isEnabled(int position) {
		// When items are disabled, every position reports false. Otherwise the BaseAdapter default
		// decides.
		if (isItemEnable) {
			return super.isEnabled(position);
		}

		return false;
	}

	/**
	 * 啟用簽核項目。
	 *
	 * @param enable 是否啟用
	 */
	public void setItemEnable(boolean enable) {
		// The adapter is not refreshed here. isEnabled answers change from the list's next query,
		// and the button strip checks the flag itself on each tap.
		isItemEnable = enable;
	}

}
