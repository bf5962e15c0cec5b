/*
 * Builds and navigates the app's function menu, a tree of ItemAppNode records keyed by pipe-joined
 * node codes such as mesg|atd2|atd2_sign. buildNodeMap parses a built-in JSON list into a map
 * keyed by node_code, and the bar, button and navigation methods look nodes up in the same kind of
 * map held as AppMain.nodeData. The emFunctionNode enum maps each node's function code to labels,
 * icons, a target Activity class, a request code and a default active flag; isFunctionEnabled lets
 * the stored per-user function list override that flag. setBottomBar and setGridMiddleBar read a
 * node's node_extends_b or node_extends_m list, keep the enabled children and inflate one button
 * for each. Each button's click handler, like runAutoToNode, starts the mapped Activity for a
 * result with the target node code in its extras, or hands the intent back with ACT_FUN_CHANGE and
 * finishes.
 */
package com.zallalio.servicejdc.app.dymicnode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.atd_abnormallist_view;
import com.zallalio.servicejdc.app.atd.atd_add_page;
import com.zallalio.servicejdc.app.atd.atd_form_view;
import com.zallalio.servicejdc.app.atd.atd_leavelist_view;
import com.zallalio.servicejdc.app.atd.atd_overtimelist_view;
import com.zallalio.servicejdc.app.atd.atd_punchlist_view;
import com.zallalio.servicejdc.app.atd.atd_record_menu;
import com.zallalio.servicejdc.app.atd.atd_schedule_view;
import com.zallalio.servicejdc.app.atd.atd_statistics_view;
import com.zallalio.servicejdc.app.atd.shiftcreate.ShiftCreateActivity;
import com.zallalio.servicejdc.app.atd.shiftmaintain.ShiftMaintainActivity;
import com.zallalio.servicejdc.app.atd.shiftsche.atd_manage_shift;
import com.zallalio.servicejdc.app.attend.attend_main;
import com.zallalio.servicejdc.app.bi.bi_main;
import com.zallalio.servicejdc.app.commuting.CommutingList;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.csp.csp_account_list;
import com.zallalio.servicejdc.app.custhist.custhist_list;
import com.zallalio.servicejdc.app.dashboard.dashboard_main;
import com.zallalio.servicejdc.app.dataquery.dataquery_main;
import com.zallalio.servicejdc.app.equipment.equipment_data_query;
import com.zallalio.servicejdc.app.extendquery.extendquery_menu;
import com.zallalio.servicejdc.app.info.item_app.ItemAppFun;
import com.zallalio.servicejdc.app.info.item_app.ItemAppNode;
import com.zallalio.servicejdc.app.info.item_app.ItemAppNode.JsonKey;
import com.zallalio.servicejdc.app.message.message_list;
import com.zallalio.servicejdc.app.mil.MilList;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.sal.sal_QryPersonalSalary;
import com.zallalio.servicejdc.app.schedule.schedule_list;
import com.zallalio.servicejdc.app.setting.setting_list;
import com.zallalio.servicejdc.app.signing.signing_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only static helpers and a nested enum; being abstract, it cannot be instantiated directly.
 */
public abstract class NodeUtility {
	/**
	 * Tag passed to every TraceUtility call in this class.
	 */
	private static String logTag = "NodeUtility";

	//建立節點資料
	public static HashMap buildNodeMap() {
		// The tree has one level-0 root, mesg, whose node_extends_b lists the five bottom-bar
		// functions [mesg,form,sche,atd2,more]. It has four level-1 children: mesg|form,
		// mesg|sche, mesg|atd2 and mesg|more. mesg|atd2 lists 13 grid functions in node_extends_m,
		// and mesg|more lists 12 jump-list functions in node_extends_j. Each name in those two
		// lists has a matching level-2 node, whose code is the parent code plus "|" plus the name.
		// node_jump_code ties a node to an external code that getNodeCodeByJumpCode matches, e.g.
		// attendance for mesg|more|atd1.
		String sAppFun="[{\"node_code\":\"mesg\",\"node_level\":\"0\",\"node_type\":\"F\",\"node_parent\":\"\",\"node_position\":\"\",\"node_function\":\"mesg\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"[mesg,form,sche,atd2,more]\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"message\"},{\"node_code\":\"mesg|form\",\"node_level\":\"1\",\"node_type\":\"F\",\"node_parent\":\"mesg\",\"node_position\":\"B\",\"node_function\":\"form\",\"node_is_extends\":\"Y\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|sche\",\"node_level\":\"1\",\"node_type\":\"F\",\"node_parent\":\"mesg\",\"node_position\":\"B\",\"node_function\":\"sche\",\"node_is_extends\":\"Y\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"job\"},{\"node_code\":\"mesg|atd2\",\"node_level\":\"1\",\"node_type\":\"F\",\"node_parent\":\"mesg\",\"node_position\":\"B\",\"node_function\":\"atd2\",\"node_is_extends\":\"Y\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"[atd2_tgl_annual_leave,atd2_sign,atd2_rleave,atd2_rot,atd2_sche,atd2_rchk,atd2_rabn,atd2_stat,atd2_sal,atd2_manage_presche,atd2_manage_maintsche,atd2_manage_shift,atd2_manage_set]\",\"node_jump_code\":\"atd2\"},{\"node_code\":\"mesg|more\",\"node_level\":\"1\",\"node_type\":\"F\",\"node_parent\":\"mesg\",\"node_position\":\"B\",\"node_function\":\"more\",\"node_is_extends\":\"Y\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"[cust,sign,atd1,ext,equ,extd,mil,sal,csp,commuting,bi,set]\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|more|commuting\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"commuting\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|more|set\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"set\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|more|cust\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"cust\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|more|sign\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"sign\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"flowform\"},{\"node_code\":\"mesg|more|atd1\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"atd1\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"attendance\"},{\"node_code\":\"mesg|more|ext\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"ext\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|more|equ\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"equ\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|more|mil\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"mil\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|more|sal\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"sal\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|more|bi\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"bi\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|more|extd\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"extd\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|more|csp\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|more\",\"node_position\":\"J\",\"node_function\":\"csp\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_sign\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_sign\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_rleave\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_rleave\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_tgl_annual_leave\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_tgl_annual_leave\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_rot\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_rot\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_sche\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_sche\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_rchk\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_rchk\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_rabn\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_rabn\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_stat\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_stat\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_sal\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_sal\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_manage_presche\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_manage_presche\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_manage_shift\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_manage_shift\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_manage_maintsche\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_manage_maintsche\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"},{\"node_code\":\"mesg|atd2|atd2_manage_set\",\"node_level\":\"2\",\"node_type\":\"F\",\"node_parent\":\"mesg|atd2\",\"node_position\":\"B\",\"node_function\":\"atd2_manage_set\",\"node_is_extends\":\"N\",\"node_is_hidden\":\"N\",\"node_extends_b\":\"\",\"node_extends_j\":\"\",\"node_extends_m\":\"\",\"node_jump_code\":\"\"}]";
		// Parsing is done by ItemAppNode; each JSON object becomes one node.
		List<ItemAppNode> aItemAppNode = ItemAppNode.convStringToList(sAppFun);
		HashMap nodeData = new HashMap();
		for (ItemAppNode mItemAppNode : aItemAppNode) {
			// Keyed by node_code; if two records shared a code, the later one would replace the
			// earlier in the map.
			nodeData.put(mItemAppNode.getItemValue(JsonKey.node_code), mItemAppNode);
		}
		// Returns a raw HashMap, so callers cast values back to ItemAppNode, as the other methods
		// here do.
		return nodeData;
	}

	/**
	 * 依據 sJumpCode 建立 Key= sJumpCode，VALUE=NODE的清單
	 * @param nodeData
	 * @return
	 */
	public static HashMap mapByJumpCode(HashMap nodeData) {
		// Builds a second index by node_jump_code. With the built-in data this yields
		// message→mesg, job→mesg|sche, atd2→mesg|atd2, flowform→mesg|more|sign and
		// attendance→mesg|more|atd1.
		HashMap result = new HashMap();
		// A null map gives an empty result instead of an exception.
		if (nodeData!=null) {
			for (String key : (Set<String>) nodeData.keySet()) {
				ItemAppNode mItemAppNode = (ItemAppNode) nodeData.get(key);
				if (mItemAppNode!=null) {
					String sJumpCode = mItemAppNode.getItemValue(ItemAppNode.JsonKey.node_jump_code);
					// Nodes without a jump code are left out. If two nodes shared a jump code, the
					// one visited last in HashMap order would win, so that order is not
					// predictable.
					if (!AppUtility.isEmptyString(sJumpCode))
						result.put(sJumpCode, mItemAppNode);
				}
			}
		}
		return result;
	}

	/**
	 * 產生功能按鈕
	 *
	 * @param context			物件Context
	 * @param currentNode		物件節點物件
	 * @param blActive			是否啟用，只適用最下方橫向按鈕列
	 * @param sNowNodeCode		當下節點代號
	 * @param isFirstNode		最下方橫向按鈕列是否為第一個按鈕
	 * @param sFirstnodeCode	第一個按鈕的節點代號
	 * @param extendKey	    子節點位置
	 * @param sExtData	    	附屬資料
	 * @return					View物件
	 */
	public static View createFunctionButtonWithExtData(final Context context, final ItemAppNode currentNode, boolean blActive, final String sNowNodeCode, final boolean isFirstNode, final String sFirstnodeCode, final JsonKey extendKey, final SpannableString sExtData) {
		// The application object must be an AppMain, or this cast throws before any view is made;
		// the click handler reads its nodeData.
		final AppMain appContext = (AppMain) context.getApplicationContext();

		// sNowNodeCode is the node of the screen that hosts the button, not the node the button
		// opens.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sNowNodeCode " + sNowNodeCode);

		// Inflated without a parent, so the layout params assigned at the end of this method are
		// the only ones the root gets.
		View mRootView = LayoutInflater.from(context).inflate(R.layout.include_menu_dynamic_bar_item_extdata, null, false);


		// Views from the ext-data item layout: a clickable container, an icon, a label and a
		// secondary text for the extra data.
		final LinearLayout 	btnFunc			= (LinearLayout) mRootView.findViewById(R.id.include_menu_dynamic_bar_item_extdata_llFunc);
		final ImageView 	mBtnImageView 	= (ImageView) 	 mRootView.findViewById(R.id.include_menu_dynamic_bar_item_extdata_ivFunc);
		final TextView 		mBtnTextView 	= (TextView) 	 mRootView.findViewById(R.id.include_menu_dynamic_bar_item_extdata_tvFunc);
		final TextView 		mBtnTextViewExt = (TextView) 	 mRootView.findViewById(R.id.include_menu_dynamic_bar_item_extdata_tvExtData);

		// A disabled container does not deliver clicks, so an inactive button never runs the
		// handler below.
		btnFunc.setEnabled(blActive);
		mBtnTextView.setEnabled(blActive);

		// Stored as view tags and read back from the clicked view in onClick, so the values travel
		// with the view.
		btnFunc.setTag(R.id.tag_btn_isfirstnode, isFirstNode);
		btnFunc.setTag(R.id.tag_btn_firstnodeCode, sFirstnodeCode);

		// This outer nowFunctionNode describes the button's own function; onClick declares a
		// separate local with the same name for the hosting node.
		emFunctionNode nowFunctionNode = null;
		//處理Button的參數部分
		{
			String mFunction = currentNode.getItemValue(ItemAppNode.JsonKey.node_function);
			// getFunctionNode never returns null; an unknown code falls back to none, whose label
			// is app_name and whose icons are node_no_icon.
			nowFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(mFunction);

			// Shows the short name resource, not the full function name.
			mBtnTextView.setText(nowFunctionNode.getSimpleName());

			//附屬資料
			if (sExtData!=null && !AppUtility.isEmptyString(sExtData.toString())) {
				TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "createExtDataFunctionButton.sExtData=" + sExtData.toString());

				mBtnTextViewExt.setVisibility(View.VISIBLE);
				mBtnTextViewExt.setText(sExtData);
			} else {
				mBtnTextViewExt.setVisibility(View.GONE);
			}

			// The icon tracks the same flag that enables the button, so a disabled button shows
			// the disabled-state drawable.
			if (blActive) {
				mBtnImageView.setImageResource(nowFunctionNode.getBImageEnable());
			} else {
				mBtnImageView.setImageResource(nowFunctionNode.getBImageDisable());
			}
		}

		//註冊按鈕的onClick事件
		btnFunc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debug-level tracing for each step of the click.
				TraceUtility.TraceType TRACETYPE = TraceUtility.TraceType.debug;
				TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick");
				TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.sNowNodeCode=" + sNowNodeCode);

				// Any exception from here on, including a JSON parse error or a failed cast, is
				// caught and only logged, so a click that fails simply does nothing.
				try {
					/*
					1. 	取得現在點的Node代號，例如 sign|atd2|mesg
					2. 	取得現在點的Node關聯到的function code，例如 sign
					3. 	取得下一個Node節點對應的function code，例如 sign|atd2
					*/

					//1. 取得現在點的Node代號
					ItemAppNode nowItem = (ItemAppNode) appContext.nodeData.get(sNowNodeCode);
					// Resolves the hosting node's function; its activity id becomes
					// BUNDLE_REQUEST_CODE and its code is compared with the first-button code
					// below.
					emFunctionNode nowFunctionNode = null;
					if (nowItem!=null)
						nowFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(nowItem.getItemValue(ItemAppNode.JsonKey.node_function));
					//2. 取得現在點的Node關聯到的function code
					String mFunction = currentNode.getItemValue(ItemAppNode.JsonKey.node_function);
					// Resolves the function behind the clicked button; its class and activity id
					// decide what gets started.
					emFunctionNode clickFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(mFunction);
					// Because getFunctionNode falls back to none, an unknown code still gets here.
					// It is stopped later by none's null class.
					if (clickFunctionNode != null) {
						//3. 取得下一個Node節點對應的function code
						String mToNode = currentNode.getItemValue(ItemAppNode.JsonKey.node_code);
						//4. 取得上一個Node節點
						String mNode_parent = nowItem.getItemValue(ItemAppNode.JsonKey.node_parent);

						// Tags are read from v, the clicked container, which is the view that
						// received them in this method.
						String sFirstnodeCode = (String) v.getTag(R.id.tag_btn_firstnodeCode);
						boolean isFirstNode = (boolean) v.getTag(R.id.tag_btn_isfirstnode);

						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.mToNode=" + mToNode);
						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.mNode_parent=" + mNode_parent);
						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.sFirstnodeCode=" + sFirstnodeCode);
						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.isFirstNode=" + isFirstNode);
						// Traces the hosting function's code before the navigation decision below
						// uses it.
						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.nowFunctionNode.getFunctionCode()=" + nowFunctionNode.getFunctionCode());

						//現在點的button 是扁平節點的按鈕 需要增加 點的button 當子節點
						if (!currentNode.getItemValue(ItemAppNode.JsonKey.node_is_extends).equalsIgnoreCase("Y")) {
							// This applies only to bottom-bar buttons whose node is not an extends
							// child. If the node's own first bottom entry names another function,
							// the target becomes that child. With mesg, whose list starts with
							// mesg, mToNode stays mesg. A node X with list [a,b] would give X|a.
							if (extendKey == ItemAppNode.JsonKey.node_extends_b) {
								String sButton = currentNode.getItemValue(extendKey);

								TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.sButton=" + sButton);

								// node_extends_b must hold a JSON array string. An empty or
								// malformed value throws JSONException, which is caught below, so
								// the click is abandoned.
								JSONArray aButton = new JSONArray(sButton);
								if (aButton.length()>0 && !currentNode.getItemValue(ItemAppNode.JsonKey.node_function).equalsIgnoreCase( aButton.get(0).toString()))
									mToNode = mToNode + "|" + aButton.get(0).toString();
							}
						}

						// none and any other entry without a class start nothing.
						Class procClass = clickFunctionNode.getAppClass();
						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.(procClass != null)=" + (procClass != null));
						if (procClass != null) {
							// A fresh Intent; its extras carry the target node code so the started
							// screen can rebuild its own bars.
							Intent mIntent = new Intent();
							{
								Bundle mBundle = new Bundle();
								// Marks attendance signing: mesg|atd2|atd2_sign ends with
								// atd2_sign and gets BUNDLE_IS_ATD, while mesg|more|sign does not.
								if (mToNode != null && mToNode.endsWith(NodeUtility.emFunctionNode.atd2_sign.getFunctionCode()))
									mBundle.putBoolean("BUNDLE_IS_ATD", true);

								// The request code sent in the extras is the hosting node's
								// activity id. startActivityForResult below uses the clicked
								// node's id.
								mBundle.putInt("BUNDLE_REQUEST_CODE", nowFunctionNode.getActivity_id());
								// Full node code of the target, possibly extended by the
								// first-child step above.
								mBundle.putString("BUNDLE_NODE_CODE", mToNode);
								// Function code of the clicked button.
								mBundle.putString("BUNDLE_NODE_FUNC_CODE", mFunction);

								mIntent.putExtras(mBundle);
							}

							// Bottom-bar buttons either swap the current function or start a new
							// screen. Grid buttons from setGridMiddleBar pass node_extends_m and
							// take the else branch.
							if (extendKey == ItemAppNode.JsonKey.node_extends_b) {
								//更換上一個Function以及發起
								if (nowItem.getItemValue(ItemAppNode.JsonKey.node_is_extends).equalsIgnoreCase("Y")
										&& sFirstnodeCode!=null && !sFirstnodeCode.equalsIgnoreCase(nowFunctionNode.getFunctionCode())
										&& !isFirstNode) {
									((Activity)v.getContext()).setResult(AppConfig.ACT_FUN_CHANGE, mIntent);
									((Activity)v.getContext()).finish();
								} else {
									// CLEAR_TOP removes any activities above an existing instance
									// of the target in the task. setFlags replaces, rather than
									// adds to, the intent's flags.
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// v's context must be an Activity for both this cast and the
									// start call.
									mIntent.setClass((Activity)v.getContext(), procClass);

									((Activity)v.getContext()).startActivityForResult(mIntent, clickFunctionNode.getActivity_id());
								}
							} else {
								// Grid and jump buttons always start the target Activity for a
								// result, with CLEAR_TOP.
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mIntent.setClass((Activity)v.getContext(), procClass);
								// atd2_tgl_annual_leave opens atd_form_view, so this extra selects
								// its AnnualLeaveForm mode. putExtras adds the key next to the
								// node extras already set.
								if (clickFunctionNode == NodeUtility.emFunctionNode.atd2_tgl_annual_leave) {
									Bundle b = new Bundle();
									b.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.AnnualLeaveForm);
									mIntent.putExtras(b);
								}

								((Activity)v.getContext()).startActivityForResult(mIntent, clickFunctionNode.getActivity_id());
							}
						}
					}
		        } catch (JSONException e) {
					// JSON errors come only from parsing node_extends_b above and are logged at
					// debug level.
					TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "btnFunc.onClick.JSONException=" + e.getMessage());
		        } catch (Exception e) {
					// Any other failure, e.g. a null node or a bad cast, is logged the same way
					// and the click has no effect.
					TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "btnFunc.onClick.Exception=" + e.getMessage());
		        }
			}
		});

		// Weight 1 gives each button an equal share of a horizontal
		// LinearLayout.
		mRootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		// setGridMiddleBar replaces these LinearLayout params with GridLayout params after this
		// returns.
		return mRootView;
	}

	/**
	 * 產生功能按鈕
	 * 
	 * @param currentNode			物件節點物件
	 * @param blActive			是否啟用，只適用最下方橫向按鈕列
	 * @param sNowNodeCode		當下節點代號
	 * @param isFirstNode		最下方橫向按鈕列是否為第一個按鈕
	 * @param sFirstnodeCode	第一個按鈕的節點代號
	 * @return					View物件
	 */
	public static View createBottomBarItem(final Context context, final ItemAppNode currentNode, boolean blActive, final String sNowNodeCode, final boolean isFirstNode, final String sFirstnodeCode, final JsonKey extendKey) {
		// Bottom-bar variant of the button. It adds count badges but has no extra-data text and no
		// annual-leave extra.
		final AppMain appContext = (AppMain) context.getApplicationContext();

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sNowNodeCode " + sNowNodeCode);
                
		// node_extends_m chooses include_menu_dynamic_bar_item, and anything else chooses
		// include_menu_dynamic_bar_item2. setBottomBar, the caller in this file, passes
		// node_extends_b.
		View mRootView = LayoutInflater.from(context).inflate((extendKey == JsonKey.node_extends_m) ? R.layout.include_menu_dynamic_bar_item : R.layout.include_menu_dynamic_bar_item2, null, false);
		

		// A Button is the click target here, with a circle image and circle text that form the
		// badge.
		final Button 		btnFunc 	   = (Button) 		mRootView.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc);
		final ImageView 	mBtnImageView  = (ImageView) 	mRootView.findViewById(R.id.include_menu_dynamic_bar_item_ivFunc);
		
		final ImageView     mBtnImageCircle= (ImageView) mRootView.findViewById(R.id.include_menu_dynamic_bar_item_ivFuncCircle);
		final TextView 	    mTextCircle = (TextView) mRootView.findViewById(R.id.include_menu_dynamic_bar_item_tvFuncCircle);
		final TextView 		mBtnTextView = (TextView) 	mRootView.findViewById(R.id.include_menu_dynamic_bar_item_tvFunc);

		// As in the grid button, a disabled button receives no clicks. setBottomBar disables the
		// selected button, so it cannot be clicked again.
		btnFunc.setEnabled(blActive);
		mBtnTextView.setEnabled(blActive);
		
		// Read back by the click handler to decide between swapping functions and starting a new
		// screen.
		btnFunc.setTag(R.id.tag_btn_isfirstnode, isFirstNode);
		btnFunc.setTag(R.id.tag_btn_firstnodeCode, sFirstnodeCode);
		
		emFunctionNode nowFunctionNode = null;
		//處理Button的參數部分
		{
			String mFunction = currentNode.getItemValue(ItemAppNode.JsonKey.node_function);
			// An unknown code gives none, whose null class would make the class comparisons below
			// throw.
			nowFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(mFunction);

			// Label from the short-name string resource.
			mBtnTextView.setText(nowFunctionNode.getSimpleName());

			// Enabled and disabled drawables; the selected bottom button is passed as disabled, so
			// it shows its _selected icon.
			if (blActive) {
				mBtnImageView.setImageResource(nowFunctionNode.getBImageEnable());
			} else {
				mBtnImageView.setImageResource(nowFunctionNode.getBImageDisable());
			}
			
			//顯示最新消息與工作筆數顯示
			if (nowFunctionNode.getAppClass().equals(setting_list.class)
			   || nowFunctionNode.getAppClass().equals(dashboard_main.class)) {
				// For the setting and dashboard screens (set and more), a dot appears when the
				// database helper reports unread announcements, and the count text stays hidden.
				boolean hasJobMsg = AppUtility.baseDBHelper.isAnnouncementUnread("");
				if(hasJobMsg ){
					mBtnImageCircle.setVisibility(View.VISIBLE);
				}else{
					mBtnImageCircle.setVisibility(View.INVISIBLE);
				}
				mTextCircle.setVisibility(View.INVISIBLE);
			}else if(!nowFunctionNode.getAppClass().equals(signing_list.class)){
				mBtnImageCircle.setVisibility(View.INVISIBLE);
			}else{ 
				//顯示待簽核筆數
				int nCount = 0;
				// sign and atd2_sign both open signing_list, so both show the pending-approval
				// count saved under atd_sign_record_count_save. A missing or empty value counts as
				// 0.
				String sCount = appContext.getParam(AppUtility.ParamKey.atd_sign_record_count_save, false);
				if (!AppUtility.isEmptyString(sCount)) nCount = Integer.valueOf(sCount);
				// A zero count hides the badge. Counts 1 to 99 are shown as digits, e.g. 7 shows
				// "7", and 100 or more shows "99+".
				if(nCount>0){
					if(nCount<100)
						mTextCircle.setText(String.valueOf(nCount));
					else
						mTextCircle.setText("99+");
					mBtnImageCircle.setVisibility(View.VISIBLE);
					mTextCircle.setVisibility(View.VISIBLE);
				} else{
					mBtnImageCircle.setVisibility(View.INVISIBLE);
					mTextCircle.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		//註冊按鈕的onClick事件
		btnFunc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same navigation steps as the grid button's handler, with one difference: the
				// else branch below adds no annual-leave extra.
				TraceUtility.TraceType TRACETYPE = TraceUtility.TraceType.debug;
				TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick");
				TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.sNowNodeCode=" + sNowNodeCode);

				// Failures inside are caught and only logged, so a failed click does nothing.
				try {
					/*
					1. 	取得現在點的Node代號，例如 sign|atd2|mesg
					2. 	取得現在點的Node關聯到的function code，例如 sign
					3. 	取得下一個Node節點對應的function code，例如 sign|atd2
					*/

					//1. 取得現在點的Node代號
					ItemAppNode nowItem = (ItemAppNode) appContext.nodeData.get(sNowNodeCode);
					// Hosting node's function; its activity id becomes BUNDLE_REQUEST_CODE and its
					// code is compared with the first-button tag.
					emFunctionNode nowFunctionNode = null;
					if (nowItem!=null) 
						nowFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(nowItem.getItemValue(ItemAppNode.JsonKey.node_function));
					//2. 取得現在點的Node關聯到的function code
					String mFunction = currentNode.getItemValue(ItemAppNode.JsonKey.node_function);
					// Clicked node's function; an unknown code resolves to none, whose null class
					// stops the start below.
					emFunctionNode clickFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(mFunction);
					if (clickFunctionNode != null) {
						//3. 取得下一個Node節點對應的function code
						String mToNode = currentNode.getItemValue(ItemAppNode.JsonKey.node_code);
						//4. 取得上一個Node節點
						String mNode_parent = nowItem.getItemValue(ItemAppNode.JsonKey.node_parent);

						// Tag values set when the view was built; setBottomBar passes the default
						// button's function code.
						String sFirstnodeCode = (String) v.getTag(R.id.tag_btn_firstnodeCode);
						boolean isFirstNode = (boolean) v.getTag(R.id.tag_btn_isfirstnode);

						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.mToNode=" + mToNode);
						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.mNode_parent=" + mNode_parent);
						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.sFirstnodeCode=" + sFirstnodeCode);
						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.isFirstNode=" + isFirstNode);
						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.nowFunctionNode.getFunctionCode()=" + nowFunctionNode.getFunctionCode());

						//現在點的button 是扁平節點的按鈕 需要增加 點的button 當子節點
						if (!currentNode.getItemValue(ItemAppNode.JsonKey.node_is_extends).equalsIgnoreCase("Y")) {
							// For a non-extends node, the target may become its first bottom entry
							// when that entry names a different function, e.g. X with [a,b] gives
							// X|a.
							if (extendKey == ItemAppNode.JsonKey.node_extends_b) {
								String sButton = currentNode.getItemValue(extendKey);

								TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.sButton=" + sButton);

								// A malformed node_extends_b throws JSONException, which is caught
								// and logged below.
								JSONArray aButton = new JSONArray(sButton);
								if (aButton.length()>0 && !currentNode.getItemValue(ItemAppNode.JsonKey.node_function).equalsIgnoreCase( aButton.get(0).toString()))
									mToNode = mToNode + "|" + aButton.get(0).toString();
							}
						}
                     
						// A null class means there is no screen for this function, so nothing
						// happens.
						Class procClass = clickFunctionNode.getAppClass();
						TraceUtility.traceData(TRACETYPE, logTag, "btnFunc.onClick.(procClass != null)=" + (procClass != null));
						if (procClass != null) {
		        			 
							Intent mIntent = new Intent();
							{
								Bundle mBundle = new Bundle();
								// BUNDLE_IS_ATD is set only for target codes ending in atd2_sign.
								if (mToNode != null && mToNode.endsWith(NodeUtility.emFunctionNode.atd2_sign.getFunctionCode()))
									mBundle.putBoolean("BUNDLE_IS_ATD", true);

								// Request code in the extras comes from the hosting node, not the
								// clicked one.
								mBundle.putInt("BUNDLE_REQUEST_CODE", nowFunctionNode.getActivity_id());
								mBundle.putString("BUNDLE_NODE_CODE", mToNode);
								mBundle.putString("BUNDLE_NODE_FUNC_CODE", mFunction);

								mIntent.putExtras(mBundle);
							}

							// Buttons from setBottomBar always reach this branch. Tapping a
							// non-default tab from inside an extends child returns ACT_FUN_CHANGE
							// with the intent and closes the screen. Any other case starts the
							// target with CLEAR_TOP.
							if (extendKey == ItemAppNode.JsonKey.node_extends_b) {
								
								//更換上一個Function以及發起
								if (nowItem.getItemValue(ItemAppNode.JsonKey.node_is_extends).equalsIgnoreCase("Y")
										&& sFirstnodeCode!=null && !sFirstnodeCode.equalsIgnoreCase(nowFunctionNode.getFunctionCode())
										&& !isFirstNode) {
									((Activity)v.getContext()).setResult(AppConfig.ACT_FUN_CHANGE, mIntent);
									((Activity)v.getContext()).finish();
								} else {
									// setFlags overwrites any earlier flags on the intent.
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									mIntent.setClass((Activity)v.getContext(), procClass);
									
									((Activity)v.getContext()).startActivityForResult(mIntent, clickFunctionNode.getActivity_id());
								}								 
							} else {
								// Reached only when a caller passes a key other than
								// node_extends_b.
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mIntent.setClass((Activity)v.getContext(), procClass);
								((Activity)v.getContext()).startActivityForResult(mIntent, clickFunctionNode.getActivity_id());								
							}
						}
					}
		        } catch (JSONException e) {
					// JSON errors come from parsing node_extends_b and are only logged.
					TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "btnFunc.onClick.JSONException=" + e.getMessage());
		        } catch (Exception e) {
					// Other exceptions, e.g. from a missing hosting node, are swallowed after
					// logging.
					TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "btnFunc.onClick.Exception=" + e.getMessage());
		        }
			}
		});

		// Weight 1 in a horizontal LinearLayout gives each bottom button an equal share of the bar
		// width.
		mRootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return mRootView;
	}

	/**
	 * Scans nodeData for the node whose node_jump_code matches sJumpCode, ignoring case, and
	 * returns its node_code. With the built-in data, "attendance" returns mesg|more|atd1. The
	 * result is an empty string when nothing matches, nodeData is null, or the code is empty or
	 * equals the job push type code. So the job code returns empty even though mesg|sche carries a
	 * jump code of job.
	 */
	public static String getNodeCodeByJumpCode(Context context, String sJumpCode) {
		final AppMain appContext = (AppMain) context.getApplicationContext();
		if (appContext!=null) {
			if (!AppUtility.isEmptyString(sJumpCode) && !sJumpCode.equalsIgnoreCase(AppUtility.PushMessageType.job.getCode())) {
				if (appContext.nodeData!=null) {
					for (String key : (Set<String>) appContext.nodeData.keySet()) {
						// Visits entries in HashMap order and returns the first match, so with
						// duplicate jump codes the result is not fixed.
						if (sJumpCode.equalsIgnoreCase(((ItemAppNode)appContext.nodeData.get(key)).getItemValue(ItemAppNode.JsonKey.node_jump_code))) {
							return ((ItemAppNode)appContext.nodeData.get(key)).getItemValue(ItemAppNode.JsonKey.node_code);
						}
					}
				}
			}
		}

		return "";
	}


	/**
	 * 取得功能啟用狀態
	 * @param context
	 * @param sFunctionCode			功能代號
	 * @return 從param中取得功能的啟用狀態
	 */
	public static String getAppFunctionActive(Context context, String sFunctionCode) {
		// Returns the raw active flag for a function, not a boolean. Any value the stored list
		// holds, such as D, comes back as is.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getAppFunctionActive.aFunctionCode=" + sFunctionCode);

		AppMain appContext = (AppMain) context.getApplicationContext();

		emFunctionNode nowFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(sFunctionCode);
		// Default from the enum. An unknown code resolves to none, so the default is none's "Y".
		String sFunctionActive = nowFunctionNode!=null?nowFunctionNode.getActive():"";

		// Saved per-user function list; it is reparsed into a map on every call, which costs a
		// parse per lookup.
		String sAppFun = appContext.getParam(AppUtility.ParamKey.setting_login_user_appfun_savep, true);

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sAppFun=" + sAppFun);

		ItemAppFun mItemAppFun = null;
		if (!AppUtility.isEmptyString(sAppFun)) {
			HashMap<String, ItemAppFun> itemAppFunData = ItemAppFun.convStringToMap(sAppFun);
			// The stored entry overrides the enum default only when the function code is present
			// as a key.
			if (itemAppFunData.containsKey(sFunctionCode))
				mItemAppFun = itemAppFunData.get(sFunctionCode);
		}

		if (mItemAppFun != null) {
			// The stored flag wins, whatever its value.
			return mItemAppFun.getActive();
		} else {
			return sFunctionActive;
		}

	}

	/**
	 * 取得擴充按鈕的點擊後所連結的物件
	 * @param context			物件Context
	 * @param sNowNodeCode		當下節點代號
	 * @return					節點資料物件
	 */
	public static List getExtendChildNodes(final Context context, final String sNowNodeCode) {
		// Returns the enabled jump-list children of sNowNodeCode, in the order of its
		// node_extends_j list.
		final AppMain appContext = (AppMain) context.getApplicationContext();
        // Raw list of ItemAppNode; it is empty when the node is unknown or has no node_extends_j.
        List mItemAppNodes = new ArrayList();
		try {
			if (appContext != null && appContext.nodeData != null) {
				ItemAppNode nowItem = null;
				if (appContext.nodeData.containsKey(sNowNodeCode))
					nowItem = (ItemAppNode) appContext.nodeData.get(sNowNodeCode);
				if (nowItem!=null) {
					// Only node_extends_j is read here; bottom-bar and grid lists are handled by
					// setBottomBar and setGridMiddleBar.
					String childNodes = nowItem.getItemValue(JsonKey.node_extends_j);
					if (!AppUtility.isEmptyString(childNodes)) {
						JSONArray aButton = new JSONArray(childNodes);
						for (int i = 0; i < aButton.length(); i++) {
							// The filter goes by function name, e.g. sign, before the child code
							// is built.
							if (NodeUtility.isFunctionEnabled(context, aButton.get(i).toString())) {
								// Child code is the parent code plus "|" plus the name, e.g.
								// mesg|more plus cust gives mesg|more|cust.
								String sNode = nowItem.getItemValue(JsonKey.node_code) + "|" + aButton.get(i);
								mItemAppNodes.add((ItemAppNode)appContext.nodeData.get(sNode));
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// A malformed list is logged, and the children gathered before the error are still
			// returned.
			TraceUtility.traceStackTrace(e);
		}

		return mItemAppNodes;
	}

	/**
	 * Converts dp to whole pixels by truncation. With density 2.0, 5 dp gives 10 px; with density
	 * 1.5, 5 dp gives 7 px. The context must be an Activity, or the cast throws.
	 */
	private static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return (int) (dp * (displayMetrics.density));
	}

	/**
	 * 取得傳入nodedata中的根節點代號
	 * @param nodeData
	 * @return
	 */
	public static String getRootNodeCode(HashMap nodeData) {

		// Returns the code of the first level-0 node met in HashMap order. The built-in data has
		// one, mesg. A null map or a map with no root gives an empty string.
		if (nodeData!=null) {
			for (String key: (Set<String>) nodeData.keySet()) {
				ItemAppNode mItemAppNode = (ItemAppNode) nodeData.get(key);
				// The level is compared as the text "0", not as a number.
				if (mItemAppNode!=null && mItemAppNode.getItemValue(ItemAppNode.JsonKey.node_level).equalsIgnoreCase("0"))
					return mItemAppNode.getItemValue(ItemAppNode.JsonKey.node_code);
			}
		}

		return "";
	}

	/**
	 * 取得節點功能是否啟用
	 * @param context
	 * @param sFunctionCode			功能代號
	 * @return 從param中取得功能的啟用狀態
	 */
	public static boolean isFunctionEnabled(final Context context, final String sFunctionCode) {
		// Decides whether a function is shown, starting from the enum default and letting the
		// stored user list override it.
		final AppMain appContext = (AppMain) context.getApplicationContext();

		emFunctionNode nowFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(sFunctionCode);
		// Only "Y" counts as enabled by default. An unknown code resolves to none, whose default
		// is "Y", so it counts as enabled.
		boolean mItemAppFunActive = nowFunctionNode!=null? nowFunctionNode.getActive().equalsIgnoreCase("Y") : false;

		// Same stored function list as getAppFunctionActive, parsed again on each call.
		String sAppFun = appContext.getParam(AppUtility.ParamKey.setting_login_user_appfun_savep, true);

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sAppFun=" + sAppFun);

		ItemAppFun mItemAppFun = null;
		if (!AppUtility.isEmptyString(sAppFun)) {
			HashMap<String, ItemAppFun> itemAppFunData = ItemAppFun.convStringToMap(sAppFun);
			if (itemAppFunData.containsKey(sFunctionCode))
				mItemAppFun = itemAppFunData.get(sFunctionCode);
		}

		if (mItemAppFun != null) {
			// For equ only, "D" counts as enabled as well as "Y".
			if (mItemAppFun.getId().equalsIgnoreCase(emFunctionNode.equ.getFunctionCode())) {
				if (mItemAppFun.getActive().equalsIgnoreCase("Y") || mItemAppFun.getActive().equalsIgnoreCase("D"))
					mItemAppFunActive = true;
				else if (mItemAppFun.getActive().equalsIgnoreCase("N"))
					mItemAppFunActive = false;
			} else {
				// For other functions only "Y" enables and "N" disables. Any other stored value
				// keeps the enum default. For example, sign (default N) stored as D stays
				// disabled, while equ stored as D is enabled.
				if (mItemAppFun.getActive().equalsIgnoreCase("Y"))
					mItemAppFunActive = true;
				else if (mItemAppFun.getActive().equalsIgnoreCase("N"))
					mItemAppFunActive = false;
			}
		}

		// true means the caller builds or follows the node; false makes bars, jump lists and
		// runAutoToNode skip it.
		return mItemAppFunActive;

	}


	/**
	 * Moves from the current node one level toward sToNodeCode. It starts the Activity for the
	 * first node below the current one on the path, reusing the caller's intent. Nothing happens
	 * when the target is empty, equals the current code ignoring case, or names a disabled
	 * function.
	 */
	public static void runAutoToNode(Context context, Intent intent, String sNowNodeCode, String sToNodeCode) {

		final AppMain appContext = (AppMain) context.getApplicationContext();

		TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "runAutoToNode.sNowNodeCode=" + sNowNodeCode);
		TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "runAutoToNode.sToNodeCode=" + sToNodeCode);
		// Every failure inside the try is swallowed by the empty catch, so a bad node code simply
		// leaves the screen unchanged.
		if (!AppUtility.isEmptyString(sToNodeCode) && !sNowNodeCode.equalsIgnoreCase(sToNodeCode)) {
			try {
				ItemAppNode nowItem = (ItemAppNode) appContext.nodeData.get(sNowNodeCode);
				ItemAppNode toItem = (ItemAppNode) appContext.nodeData.get(sToNodeCode);
				String sTargetNode = "";
				// Splitting on the pipe with limit -1 keeps trailing empty segments, e.g. "a|b|"
				// gives three parts.
				String[] aNode = sToNodeCode.split("\\|", -1);
				if (aNode!=null && aNode.length>0) {
					// The last segment is the target function, e.g. atd2_sign for
					// mesg|atd2|atd2_sign. If it is disabled, the method returns without
					// navigating.
					sTargetNode = aNode[aNode.length-1];
					TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "runAutoToNode.sTargetNode=" + sTargetNode);
					if (!NodeUtility.isFunctionEnabled(context, sTargetNode)) {
						TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "runAutoToNode.return1");
						return;
					}
				}

				// Grows a prefix of the target code one segment at a time. The first segment is
				// added without a separator.
				String sToDenyNodeCode="";
				for (String item : aNode) {
					sToDenyNodeCode += (sToDenyNodeCode == "" ? "" : "|" ) + item;
					// Stops at the first prefix that starts with the current code and is longer
					// than it. From mesg toward mesg|atd2|atd2_sign: "mesg" is not longer,
					// "mesg|atd2" is, so mesg|atd2 is opened. If no prefix qualifies, the whole
					// target code is used.
					if (sToDenyNodeCode.startsWith(sNowNodeCode) && sToDenyNodeCode.length()>sNowNodeCode.length()) {
						break;
					}
				}

				// The node for that next step; its function picks the Activity to start.
				ItemAppNode toDenyItem = (ItemAppNode) appContext.nodeData.get(sToDenyNodeCode);
				emFunctionNode nowFunctionNode = null;
				if (nowItem != null) {
					nowFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(nowItem.getItemValue(ItemAppNode.JsonKey.node_function));
				}

				// An unknown function code gives none, whose null class stops navigation below.
				String mFunction = toDenyItem.getItemValue(ItemAppNode.JsonKey.node_function);
				emFunctionNode clickFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(mFunction);
				if (clickFunctionNode != null) {
					//3. 取得下一個Node節點對應的function code
					String mToNode = toDenyItem.getItemValue(ItemAppNode.JsonKey.node_code);
					//4. 取得上一個Node節點
					String mNode_parent = nowItem.getItemValue(ItemAppNode.JsonKey.node_parent);

					Class procClass = clickFunctionNode.getAppClass();
					if (procClass != null) {

						// Reuses the caller's intent, so extras it already carries travel on to
						// the target.
						Intent mIntent = intent;
						{
							// Existing extras are kept and the node keys below overwrite any with
							// the same names.
							Bundle mBundle = (mIntent.getExtras()==null)?new Bundle():mIntent.getExtras();

							if (mToNode != null && mToNode.endsWith(NodeUtility.emFunctionNode.atd2_sign.getFunctionCode()))
								mBundle.putBoolean("BUNDLE_IS_ATD", true);

							// Request code extra is the current node's activity id; the start uses
							// the next node's id.
							mBundle.putInt("BUNDLE_REQUEST_CODE", nowFunctionNode.getActivity_id());
							mBundle.putString("BUNDLE_NODE_CODE", mToNode);
							mBundle.putString("BUNDLE_NODE_FUNC_CODE", mFunction);

							mIntent.putExtras(mBundle);
						}

						// setFlags replaces any flags the caller had put on the intent.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The context must be an Activity, both for setClass here and for the
						// start call.
						mIntent.setClass((Activity) context, procClass);

						((Activity) context).startActivityForResult(mIntent, clickFunctionNode.getActivity_id());

					}
				}
			} catch (Exception e) {
			}
		}
	}


	/**
	 * 於指定物件之下，產生子節點功能按鈕
	 * @param context		物件Context
	 * @param sNowNodeCode	當下節點代號
	 * @param llBottom		物件
	 * @return
	 */
	public static int setGridMiddleBar(final Context context, final String sNowNodeCode, LinearLayout llBottom, boolean replaceLast, int nLannscapeColumnCount, HashMap spData) {

		// Fills llBottom with a grid of buttons for the node_extends_m functions of sNowNodeCode.
		// It returns the number of enabled functions, even when fewer are drawn.
		TraceUtility.TraceType TRACETYPE = TraceUtility.TraceType.debug;
		TraceUtility.traceData(TRACETYPE, logTag, "setGridMiddleBar");

		final AppMain appContext = (AppMain) context.getApplicationContext();

		// Stays 0 when the container is null, the node is unknown or the node has no grid list.
		int functionCount = 0;

		if (llBottom != null) {
			// Clears earlier content first, so repeated calls rebuild the grid rather than append
			// to it.
			llBottom.removeAllViews();
			if (appContext != null && appContext.nodeData!=null && appContext.nodeData.containsKey(sNowNodeCode))  {


				ItemAppNode nowItem = (ItemAppNode) appContext.nodeData.get(sNowNodeCode);
				if (nowItem != null) {
					functionCount = 0;
					// Receives the full codes of the enabled children, in list order.
					JSONArray aButton = new JSONArray();
					{
						//取得當下功能代碼
						String sTempNodeID = nowItem.getItemValue(ItemAppNode.JsonKey.node_code);
						//取得當下功能橫向按鈕功能清單
						String sBottomButton = nowItem.getItemValue(ItemAppNode.JsonKey.node_extends_m);
						// For mesg|atd2 this is the 13-name list from the built-in data.
						TraceUtility.traceData(TRACETYPE, logTag, "sBottomButton="+sBottomButton);

						if (!AppUtility.isEmptyString(sBottomButton)) {
							JSONArray sBottomButtonArray;
							ItemAppNode tmpItem;
							try {
								// Each short name is replaced in place with its full code, e.g.
								// atd2_sign under mesg|atd2 becomes mesg|atd2|atd2_sign.
								sBottomButtonArray = new JSONArray(sBottomButton);

								for(int i=0;i<sBottomButtonArray.length();i++) {
									sBottomButtonArray.put(i, sTempNodeID+"|"+sBottomButtonArray.get(i));
									tmpItem = (ItemAppNode) appContext.nodeData.get(sBottomButtonArray.get(i).toString());
									if (tmpItem!=null) {
										// Children missing from nodeData or disabled by
										// isFunctionEnabled are skipped; the rest keep their
										// order.
										if (isFunctionEnabled(context, tmpItem.getItemValue(ItemAppNode.JsonKey.node_function)))
											aButton.put(sBottomButtonArray.get(i));
									}
								}
							} catch (JSONException e) {
								// On a parse error the children collected so far are still drawn.
								TraceUtility.traceStackTrace(e);
							}

							ItemAppNode mItemAppNode;
							try {
								// This count includes buttons cut off by the one-row limit below;
								// it becomes the return value.
								functionCount = aButton.length();

								// The column count comes from the caller; GridLayout wraps to a
								// new row after that many buttons.
								GridLayout mGridLayout = new GridLayout(context);
								mGridLayout.setColumnCount(nLannscapeColumnCount);
								// ALIGN_BOUNDS aligns the children's edges, not their margin
								// edges.
								mGridLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);

								for(int i=0; i<functionCount;i++) {
									// Codes in aButton were checked against nodeData above, so
									// this lookup finds a node.
									mItemAppNode = (ItemAppNode) appContext.nodeData.get(aButton.get(i).toString());
									String sFunction = mItemAppNode.getItemValue(JsonKey.node_function);
									SpannableString sExtData = null;
									// spData is keyed by function code, e.g. "atd2_sign", and
									// supplies the optional extra text for that button.
									if (spData != null && spData.containsKey(sFunction)) {
										sExtData = (SpannableString) spData.get(sFunction);
									}

									TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "setGridMiddleBar.sFunction=" + sFunction);

									// Grid buttons are always active and never the first node.
									// Passing node_extends_m sends their clicks down the plain
									// start-activity path.
									View mBtnView = NodeUtility.createFunctionButtonWithExtData(context, mItemAppNode, true, sNowNodeCode, false, "", JsonKey.node_extends_m, sExtData);

									GridLayout.LayoutParams mParam = new GridLayout.LayoutParams();
									// Weight 1.0 with width 0 makes the columns share the row
									// width equally.
									mParam.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
									mParam.width = 0;
									mParam.height = GridLayout.LayoutParams.WRAP_CONTENT;
									mParam.setGravity(Gravity.FILL);
									// 5 dp on each side, converted with the display density.
									int nmarin = dpToPx(context, 5);
									mParam.setMargins(nmarin, nmarin, nmarin, nmarin);
									mBtnView.setLayoutParams(mParam);
									mGridLayout.addView(mBtnView);

									// 未啟用 replaceLast 時只顯示一列
									if (!replaceLast && i+1==nLannscapeColumnCount) {
										// With 4 columns, replaceLast false and 13 enabled
										// functions, the loop stops after i = 3. Four buttons are
										// drawn and 13 is still returned.
										break;
									}
								}

								// The grid is added even when it has no buttons.
								llBottom.addView(mGridLayout);


							} catch (JSONException e) {
								TraceUtility.traceStackTrace(e);
							}

						}

					}
				}
			}
		}

		// Lets the caller compare the enabled total with the column count, e.g. to decide whether
		// to offer more.
		return functionCount;

	}


	/**
	 * 於指定物件之下，產生子節點功能按鈕
	 * @param context		物件Context
	 * @param sNowNodeCode	當下節點代號
	 * @param llBottom		物件
	 * @return
	 */
	public static void setBottomBar(final Context context, String sNowNodeCode, LinearLayout llBottom) {

		// Builds the bottom tab bar for sNowNodeCode: one button per enabled entry of the relevant
		// node_extends_b list, with the current tab disabled.
		final AppMain appContext = (AppMain) context.getApplicationContext();

		// 目前選取的按鈕節點代號
		String sSelectedNodeCode = sNowNodeCode;
		// Function code of the default tab; it is passed to every button built from then on and
		// compared in the click handler.
		String sFirstnodeCode = "";

		if (llBottom != null) {
			// Rebuilds from scratch on each call.
			llBottom.removeAllViews();
			if (appContext != null && appContext.nodeData!=null && appContext.nodeData.containsKey(sNowNodeCode))  {

				ItemAppNode nowItem = (ItemAppNode) appContext.nodeData.get(sNowNodeCode);

				ItemAppNode rootItem = (ItemAppNode) appContext.nodeData.get("");

				if (nowItem != null) {

					JSONArray aButton = new JSONArray();
					// Index of the button whose code equals the bar owner's code; that button is
					// marked as the first node.
					int defaultIndex = 0;
					{
						//取得當下功能代碼
						String sTempNodeID;
						//取得當下功能橫向按鈕功能清單
						String sBottomButton;
						// An extends child, e.g. mesg|atd2, shows its parent's bar, so the owner
						// is mesg with [mesg,form,sche,atd2,more]. Any other node, e.g. mesg, uses
						// its own list.
						if (nowItem.getItemValue(ItemAppNode.JsonKey.node_is_extends).equalsIgnoreCase("Y")) {
							String sParent = nowItem.getItemValue(ItemAppNode.JsonKey.node_parent);
							ItemAppNode parentItem = (ItemAppNode) appContext.nodeData.get(sParent);
							sTempNodeID = sParent;
							sBottomButton = (parentItem!=null)?parentItem.getItemValue(ItemAppNode.JsonKey.node_extends_b):"";
						} else {
							sTempNodeID = nowItem.getItemValue(ItemAppNode.JsonKey.node_code);
							sBottomButton = nowItem.getItemValue(ItemAppNode.JsonKey.node_extends_b);
						}
						TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "sBottomButton="+sBottomButton);

						if (!AppUtility.isEmptyString(sBottomButton)) {
							JSONArray sBottomButtonArray;
							ItemAppNode tmpItem;
							try {
								sBottomButtonArray = new JSONArray(sBottomButton);
								for(int i=0;i<sBottomButtonArray.length();i++) {
									// An entry that ends the owner's code maps to the owner
									// itself, so mesg in mesg's list stays mesg. Other entries are
									// prefixed, so form becomes mesg|form. The check is a plain
									// suffix match on the text.
									if (!sTempNodeID.equalsIgnoreCase("") && sTempNodeID.endsWith(sBottomButtonArray.get(i).toString()))
										sBottomButtonArray.put(i, sTempNodeID);
									else
										sBottomButtonArray.put(i, sTempNodeID+"|"+sBottomButtonArray.get(i));

									// Entries missing from nodeData are dropped silently.
									tmpItem = (ItemAppNode) appContext.nodeData.get(sBottomButtonArray.get(i).toString());
									if (tmpItem!=null) {
										if (isFunctionEnabled(context, tmpItem.getItemValue(ItemAppNode.JsonKey.node_function))) {
											aButton.put(sBottomButtonArray.get(i));
											// The selected tab is the first enabled button when
											// the owner itself is shown, or the button whose code
											// equals sNowNodeCode. With now mesg|sche, mesg|sche
											// is selected; with now mesg, mesg is selected.
											if ((aButton.length()==1 && sNowNodeCode.equalsIgnoreCase(sTempNodeID)) || sBottomButtonArray.get(i).toString().equalsIgnoreCase(sNowNodeCode))
												sSelectedNodeCode = sBottomButtonArray.get(i).toString();

											// With the built-in data the owner mesg is first in
											// its list, so defaultIndex is 0.
											if (sBottomButtonArray.get(i).toString().equalsIgnoreCase(sTempNodeID))
												defaultIndex = aButton.length()-1;
										}
									}
								}
							} catch (JSONException e) {
								// On a parse error the buttons collected so far are still built.
								TraceUtility.traceStackTrace(e);
							}

							ItemAppNode mItemAppNode;
							try {
								for(int i=0; i<aButton.length();i++) {
									mItemAppNode = (ItemAppNode) appContext.nodeData.get(aButton.get(i).toString());
									if (mItemAppNode!=null) {
										// The selected tab is built disabled, so it shows the
										// selected icon and ignores taps.
										boolean isEnabled = !sSelectedNodeCode.equalsIgnoreCase(mItemAppNode.getItemValue(ItemAppNode.JsonKey.node_code));
										boolean isFirstNode = (defaultIndex == i);
										// sFirstnodeCode is set only when the default index is
										// reached. Buttons before it get an empty string, and that
										// button and later ones get its function code; with the
										// built-in data every button gets mesg.
										if (isFirstNode) sFirstnodeCode = mItemAppNode.getItemValue(ItemAppNode.JsonKey.node_function);
										// Passing node_extends_b sends clicks through the
										// swap-or-start logic in createBottomBarItem.
										View mBtnView = NodeUtility.createBottomBarItem(context, mItemAppNode, isEnabled, sNowNodeCode, isFirstNode, sFirstnodeCode, JsonKey.node_extends_b);

										// Each button has weight 1, so the tabs share llBottom's
										// width equally.
										llBottom.addView(mBtnView);
									}
								}
							} catch (JSONException e) {
								TraceUtility.traceStackTrace(e);
							}


						}
					}
				}
			}

			// An empty bar is hidden. This method does not otherwise change the bar's visibility.
			if (llBottom.getChildCount() == 0) {
				llBottom.setVisibility(View.GONE);
			}
		}


	}

	/**
	 * Registry of known functions. Constructor arguments, in order, are: function code, full-name
	 * string, short-name string, bottom-bar enabled and disabled icons, two grid/jump icons,
	 * target Activity class, activity id used as the request code, and default active flag "Y" or
	 * "N". Some pairs share a screen and id, e.g. sal and atd2_sal both open sal_QryPersonalSalary
	 * with 10200, so a result handler cannot tell them apart by request code.
	 */
	public enum emFunctionNode {
		/**
		 * Fallback returned by getFunctionNode for any unknown code. Its null class means that
		 * clicks and runAutoToNode start nothing for it.
		 */
		none            ("none", 				R.string.app_name, 		R.string.app_name, 			R.drawable.node_no_icon, 		    R.drawable.node_no_icon, 							R.drawable.node_no_icon, 			R.drawable.node_no_icon, 			null, 				0,  "Y"),

		/**
		 * The four primary bottom-bar functions carry ic_btm icons with _selected variants for the
		 * disabled, i.e. selected, state.
		 */
		mesg            ("mesg", 				R.string.msg_Title, 	R.string.menu_Message, 		R.drawable.ic_btm_msg, 	R.drawable.ic_btm_msg_selected, R.drawable.node_no_icon, 			R.drawable.node_no_icon, 			message_list.class, 			110, "Y"),
		form            ("form", 				R.string.report_Title_Normal,	R.string.menu_Report, 			R.drawable.ic_btm_form, 		R.drawable.ic_btm_form_selected, 	R.drawable.node_no_icon, 							R.drawable.node_no_icon,			report_list.class, 			    120,  "Y"),
		sche            ("sche", 				R.string.schedule_Title,	R.string.menu_Schedule, 	R.drawable.ic_btm_schedule,	R.drawable.ic_btm_schedule_selected, R.drawable.node_no_icon, R.drawable.node_no_icon, schedule_list.class,		 		130, "Y"),
		/**
		 * more opens dashboard_main, which createBottomBarItem badges for unread announcements
		 * together with setting_list.
		 */
		more            ("more", 				R.string.menu_Dashboard, 	R.string.menu_Dashboard, 		R.drawable.ic_btm_more, 	R.drawable.ic_btm_more_selected, R.drawable.node_no_icon, 				R.drawable.node_no_icon, 				dashboard_main.class, 						200, "Y"),

		/**
		 * Jump-list functions have no bottom-bar icon (node_no_icon) and use board_ drawables in
		 * their grid/jump icon slots.
		 */
		cust            ("cust", 				R.string.custhist_List, 		    R.string.board_CustInfo, 	R.drawable.node_no_icon,				    R.drawable.node_no_icon,				    R.drawable.board_custr_info,		R.drawable.board_custr_info, 	custhist_list.class,        330, "Y"),
		sign            ("sign", 				R.string.sign_Title, 		    R.string.board_Signing, 	R.drawable.node_no_icon,				    R.drawable.node_no_icon,				    R.drawable.board_signing,				R.drawable.board_signing, 		signing_list.class,        300, "N"),
		atd1            ("atd1", 				R.string.include_attend_title_attend, 	R.string.menu_Attend, 		R.drawable.node_no_icon,             R.drawable.node_no_icon,             R.drawable.board_attend, 				R.drawable.board_attend, 		attend_main.class,        509, "N"),
		ext             ("ext", 				R.string.dataquery_main_Title, 	R.string.board_DataQuery, 	R.drawable.node_no_icon, 			   R.drawable.node_no_icon, 			   R.drawable.board_dataquery,  R.drawable.board_dataquery, 	dataquery_main.class, 		359, "N"),
		/**
		 * equ is the one function for which a stored "D" flag also counts as enabled in
		 * isFunctionEnabled.
		 */
		equ             ("equ", 				R.string.equipment_data_equ_query,	R.string.board_equ, 	R.drawable.node_no_icon, 			     R.drawable.node_no_icon, 			     R.drawable.board_eququery, 	R.drawable.board_eququery, equipment_data_query.class, 8500, "N"),
		extd            ("extd", 				R.string.extends_list_title, 	R.string.menu_extends_list, 	R.drawable.node_no_icon, R.drawable.node_no_icon, 	R.drawable.board_extend_query, 	R.drawable.board_extend_query, 	extendquery_menu.class, 9000, "Y"),
		set             ("set", 				R.string.setting_Title,     R.string.menu_Setting, 		R.drawable.node_no_icon,  R.drawable.node_no_icon, 		R.drawable.board_setting, 					R.drawable.board_setting, 					setting_list.class,         140, "Y"),

		/**
		 * atd2 is itself an extends child of mesg and is shown with mesg's bottom bar.
		 */
		atd2            ("atd2", 				R.string.atd_schedule_title, 	R.string.menu_atd, 	R.drawable.ic_btm_atd,	R.drawable.ic_btm_atd_selected, R.drawable.board_attend, 		R.drawable.board_attend, 		atd_add_page.class,        9510, "N"),
		/**
		 * Opens atd_form_view; the grid click adds the AnnualLeaveForm action so that screen
		 * starts in annual-leave entry mode.
		 */
		atd2_tgl_annual_leave ("atd2_tgl_annual_leave", 			R.string.atd_annual_leave_entry, 	R.string.atd_annual_leave_entry, 	R.drawable.fun_atd2_rleave, 	R.drawable.fun_atd2_rleave, 	R.drawable.atd_record_leave, 		R.drawable.atd_record_leave, 	atd_form_view.class,        11400, "N"),
		atd2_rec              ("atd2_rec", 	R.string.atd_record_title, 		    R.string.atd_record_menu, 	R.drawable.fun_atd_record, 	R.drawable.fun_atd_record_d, 	R.drawable.node_no_icon, 				R.drawable.node_no_icon, 		atd_record_menu.class, 			   9520, "Y"),
		/**
		 * Shares signing_list with sign, so both get the pending-count badge. A target code ending
		 * in atd2_sign also sets BUNDLE_IS_ATD.
		 */
		atd2_sign             ("atd2_sign", 	R.string.atd_signing_title, 		    R.string.atd_signing_menu, 	R.drawable.fun_atd2_sign, 	R.drawable.fun_atd2_sign, 	R.drawable.board_attend,       R.drawable.board_attend, 		signing_list.class,                           9580, "Y"),
		atd2_stat             ("atd2_stat", 	R.string.atd_statistics_title, 		    R.string.atd_statistics_menu, 	R.drawable.fun_atd2_stat, 	R.drawable.fun_atd2_stat, 	R.drawable.board_attend,       R.drawable.board_attend, 		atd_statistics_view.class,                           9590, "Y"),

		atd2_sche	      ("atd2_sche", 			R.string.atd_record_schedule_title, 	R.string.atd_record_schedule_title, 	R.drawable.fun_atd2_sche, 	R.drawable.fun_atd2_sche, 	R.drawable.atd_schedule, R.drawable.atd_schedule, 		atd_schedule_view.class,                              9530, "Y"),
		atd2_rchk	      ("atd2_rchk", 			R.string.atd_record_check_in_title, 	R.string.atd_record_check_in_title, 	R.drawable.fun_atd2_rchk, 	R.drawable.fun_atd2_rchk, R.drawable.atd_record_punch, R.drawable.atd_record_punch, 		atd_punchlist_view.class,                              9540, "Y"),
		atd2_rleave	      ("atd2_rleave", 		R.string.atd_record_leave_title, 		R.string.atd_record_leave_title, 	R.drawable.fun_atd2_rleave, 	R.drawable.fun_atd2_rleave, 	R.drawable.atd_record_leave, R.drawable.atd_record_leave, 		atd_leavelist_view.class,                                9550, "Y"),
		atd2_rot	      ("atd2_rot", 			R.string.atd_record_overtime_title, 	R.string.atd_record_overtime_title, 	R.drawable.fun_atd2_rot, 	R.drawable.fun_atd2_rot, 	R.drawable.atd_record_ot, R.drawable.atd_record_ot, 		atd_overtimelist_view.class,                           9560, "Y"),
		atd2_rabn	      ("atd2_rabn", 			R.string.atd_record_abnormal_title, 	R.string.atd_record_abnormal_title, 	R.drawable.fun_atd2_rabn, 	R.drawable.fun_atd2_rabn, 	R.drawable.atd_record_abnormal, R.drawable.atd_record_abnormal, 	   atd_abnormallist_view.class,                           9570, "Y"),

		mil             ("mil", 				R.string.mil_fun_title, 	R.string.mil_fun_title, 		R.drawable.node_no_icon, 	R.drawable.node_no_icon, R.drawable.board_mileage, 			R.drawable.board_mileage, 			MilList.class, 						700, "N"),
		sal             ("sal", 				R.string.sal_fun_title, 	R.string.sal_fun_title, 		R.drawable.fun_atd2_sal, 	R.drawable.fun_atd2_sal, R.drawable.board_salary, 			R.drawable.board_salary, 			sal_QryPersonalSalary.class, 						10200, "N"),

		atd2_manage             ("atd2_manage", 				R.string.atd2_manage_title, 	R.string.atd2_manage_title, 	 R.drawable.atd2_manage, 	R.drawable.atd2_manage, R.drawable.node_no_icon, 	R.drawable.node_no_icon, 			atd_record_menu.class,                              10400, "N"),

		atd2_manage_set         ("atd2_manage_set", 	R.string.atd2_manage_set_title, 	R.string.atd2_manage_set_title, 	R.drawable.node_no_icon, R.drawable.node_no_icon, 	R.drawable.board_setting, 	R.drawable.board_setting, 	    atd_abnormallist_view.class,                             10410, "N"),
		atd2_manage_presche     ("atd2_manage_presche", R.string.atd2_manage_pre_scheduled_title, R.string.atd2_manage_pre_scheduled_title, 	R.drawable.fun_atd2_manage_presche, R.drawable.fun_atd2_manage_presche, R.drawable.atd2_manage_presche, R.drawable.atd2_manage_presche, 	    ShiftCreateActivity.class,         10420, "N"),
		atd2_manage_shift       ("atd2_manage_shift",   R.string.atd2_manage_shift_title, R.string.atd2_manage_shift_title, 	R.drawable.fun_atd2_manage_presche, R.drawable.fun_atd2_manage_presche, R.drawable.atd2_manage_presche, R.drawable.atd2_manage_presche, 	    atd_manage_shift.class,         10430, "N"),
		atd2_manage_maintsche   ("atd2_manage_maintsche", R.string.atd2_manage_maintsche_title, R.string.atd2_manage_maintsche_title, 	R.drawable.fun_atd2_manage_maintsche, R.drawable.fun_atd2_manage_maintsche, R.drawable.atd2_manage_maintsche, R.drawable.atd2_manage_maintsche, 	    ShiftMaintainActivity.class,         10440, "N"),


		csp             ("csp", 				R.string.board_csp_title, 	R.string.board_csp_title, 		R.drawable.node_no_icon, 	R.drawable.node_no_icon, R.drawable.board_csp, 			R.drawable.board_csp, 			csp_account_list.class, 						10601, "N"),

		commuting        ("commuting",         R.string.commuting_title,  R.string.commuting_title,       R.drawable.node_no_icon,     R.drawable.node_no_icon, R.drawable.board_carbon,    R.drawable.board_carbon,      CommutingList.class,                      11200, "N"),
		/**
		 * Duplicates sal's class, icons and activity id under a code that sits in the atd2 grid
		 * list.
		 */
		atd2_sal ("atd2_sal", 				R.string.sal_fun_title, 	R.string.sal_fun_title, 		R.drawable.fun_atd2_sal, 	R.drawable.fun_atd2_sal, R.drawable.board_salary, 			R.drawable.board_salary, 			sal_QryPersonalSalary.class, 						10200, "N"),

		/**
		 * bi is the last constant; getFunctionNode scans all constants in declaration order, and
		 * the first case-insensitive match wins.
		 */
		bi				("bi",   R.string.bi_fun_title, R.string.bi_fun_title, 		R.drawable.node_no_icon, 	R.drawable.node_no_icon, R.drawable.board_bi, 			R.drawable.board_bi, 			bi_main.class, 						11300, "N");

		/**
		 * Resource id of the full title; the methods in this class display only iSimpleName.
		 */
		private int iFunctionName;
		private int iSimpleName;				//簡寫名稱
		private int iBImageEnable;				//底部按鈕圖示資源ID(啟用)
		private int iBImageDisable;				//底部按鈕圖示資源ID(停用)
		/**
		 * Resource ids for grid and jump-list icons; nothing in this class reads them.
		 */
		private int iJImage1;					//子節點功能按鈕圖示資源ID
		private int iJImage2;					//子節點功能按鈕圖示資源ID(備援)
		private Class cls; 						//對應 連結 Activity class
		private int iActivity_id; 				//連結 Activity id
		/**
		 * Default "Y" or "N" flag. The stored user function list can override it at lookup time
		 * without changing this field.
		 */
		private String sActive;

		/**
		 * Code matched against node_function values in the node tree, ignoring case.
		 */
		private String sFunctionCode;

		/**
		 * Argument order must match the constant list above; the icon parameters are stored as the
		 * bottom-bar enabled and disabled drawables.
		 */
		private emFunctionNode(final String sFunctionCode, final int iFunctionName, final int iSimpleName, final int iButtonEnableIcon, final int iButtonDisableIcon, final int iJImage1, final int iJImage2, final Class cls, final int iActivity_id, final String sActive) {
			this.sFunctionCode = sFunctionCode;
			this.iFunctionName = iFunctionName;
			this.iSimpleName = iSimpleName;
			this.iBImageEnable = iButtonEnableIcon;
			this.iBImageDisable = iButtonDisableIcon;
			this.iJImage1 = iJImage1;
			this.iJImage2 = iJImage2;
			this.cls = cls;
			this.iActivity_id = iActivity_id;
			this.sActive = sActive;
		}

		/**
		 * Linear, case-insensitive scan that never returns null. An unknown or null code yields
		 * none, because equalsIgnoreCase(null) is false for every constant.
		 */
		public static emFunctionNode getFunctionNode(String sFunctionCode) {
			for (emFunctionNode func : values()) {
				if (func.getFunctionCode().equalsIgnoreCase(sFunctionCode)) {
					return func;
				}
			}
			return none;
		}

		/**
		 * Returns only the enum default; isFunctionEnabled and getAppFunctionActive combine it
		 * with the stored user list.
		 */
		public String getActive() {
			return sActive;
		}

		/**
		 * Used both as the startActivityForResult request code and as the BUNDLE_REQUEST_CODE
		 * extra.
		 */
		public int getActivity_id() {
			return iActivity_id;
		}

		/**
		 * null only for none among the declared constants, which is what stops navigation for
		 * unknown codes.
		 */
		public Class getAppClass() {
			return cls;
		}

		public int getBImageDisable() {
			return iBImageDisable;
		}

		public int getBImageEnable() {
			return iBImageEnable;
		}

		public String getFunctionCode() {
			return sFunctionCode;
		}

		public int getFunctionName() {
			return iFunctionName;
		}

		public int getJImage1() {
			return iJImage1;
		}

		public int getJImage2() {
			return iJImage2;
		}

		public int getSimpleName() {
			return iSimpleName;
		}

		/**
		 * Enum constants are single shared instances, so every setter here changes the value for
		 * all later lookups in the process.
		 */
		public void setActive(String sActive) {
			this.sActive = sActive;
		}

		public void setActivity_id(int iActivity_id) {
			this.iActivity_id = iActivity_id;
		}

		public void setAppClass(Class cls) {
			this.cls = cls;
		}

		public void setBImageDisable(int iBImageDisable) {
			this.iBImageDisable = iBImageDisable;
		}

		public void setBImageEnable(int iBImageEnable) {
			this.iBImageEnable = iBImageEnable;
		}

		/**
		 * Changing a code alters which node_function values getFunctionNode matches for this
		 * constant.
		 */
		public void setFunctionCode(String sFunctionCode) {
			this.sFunctionCode = sFunctionCode;
		}

		public void setFunctionName(int iFunctionName) {
			this.iFunctionName = iFunctionName;
		}

		public void setJImage1(int iJImage1) {
			this.iJImage1 = iJImage1;
		}

		public void setJImage2(int iJImage2) {
			this.iJImage2 = iJImage2;
		}

		public void setSimpleName(int iSimpleName) {
			this.iSimpleName = iSimpleName;
		}

	}


}
