/*
 * Defines a fixed catalogue of dashboard tiles. Each enum constant pairs a node code, the class
 * linked to the tile, a drawable, a string resource, an activity id and a show flag. ItemDashboard
 * wraps one constant with a mutable position index.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.attend.attend_main;
import com.zallalio.servicejdc.app.csp.csp_account_list;
import com.zallalio.servicejdc.app.custhist.custhist_list;
import com.zallalio.servicejdc.app.dataquery.dataquery_main;
import com.zallalio.servicejdc.app.equipment.equipment_data_query;
import com.zallalio.servicejdc.app.extendquery.extendquery_menu;
import com.zallalio.servicejdc.app.mil.MilList;
import com.zallalio.servicejdc.app.sal.sal_QryPersonalSalary;
import com.zallalio.servicejdc.app.setting.setting_list;
import com.zallalio.servicejdc.app.signing.signing_list;

public class ItemDashboard {

	/**
	 * Declaration order sets the ordinals and the order values() returns. Each constant is one
	 * shared instance, so a setter call changes that tile for all code in the process that reads
	 * the constant.
	 */
	public static enum ItemDashboardKey {
		/**
		 * Every constant is declared with an empty node code, and isShow is true for ITEM_1 to
		 * ITEM_6 and ITEM_12 only.
		 */
		ITEM_1("", custhist_list.class, R.drawable.board_custr_info, R.string.board_CustInfo, 330, true),
		ITEM_2("", signing_list.class, R.drawable.board_signing, R.string.board_Signing, 300, true),
		ITEM_3("", attend_main.class, R.drawable.board_attend, R.string.menu_Attend, 509, true),
		ITEM_4("", dataquery_main.class, R.drawable.board_dataquery, R.string.board_DataQuery, 359, true),
		ITEM_5("", equipment_data_query.class, R.drawable.board_eququery, R.string.board_equ, 8500, true),
		ITEM_6("", extendquery_menu.class, R.drawable.board_extend_query, R.string.menu_extends_list, 9000, true),
		ITEM_7("", MilList.class, R.drawable.board_mileage, R.string.mil_fun_title, 700, false),
		ITEM_8("", sal_QryPersonalSalary.class, R.drawable.board_salary, R.string.sal_fun_title, 10200, false),
		ITEM_9("", csp_account_list.class, R.drawable.board_setting, R.string.board_csp_title, 10601, false),
		/**
		 * ITEM_10 and ITEM_11 carry a null class and isShow false, so getClassItem returns null
		 * for them.
		 */
		ITEM_10("", null, R.drawable.board_setting, R.string.menu_Setting, 140, false),
		ITEM_11("", null, R.drawable.board_setting, R.string.menu_Setting, 140, false),
		ITEM_12("", setting_list.class, R.drawable.board_setting, R.string.menu_Setting, 140, true);

		/**
		 * These fields are public and non-final, so they can be changed directly as well as
		 * through the setters below.
		 */
		public int iActivity_id;
		public Class classItem;
		public int gridDrawableId;
		public String node_code;
		public int stringId;
		public boolean isShow;

		ItemDashboardKey(final String iNode_code, final Class classItem,
				final int gridDrawableId, final int stringId, final int iActivity_id, final boolean pIsShow) {
			this.node_code = iNode_code;
			this.classItem = classItem;
			this.gridDrawableId = gridDrawableId;
			this.stringId = stringId;
			this.iActivity_id = iActivity_id;
			this.isShow = pIsShow;
		}

		public int getActivity_id() {
			return iActivity_id;
		}

		public Class getClassItem() {
			return classItem;
		}

		public int getGridDrawableId() {
			return gridDrawableId;
		}

		public boolean getIsShow() {
			return isShow;
		}

		public String getNode_code() {
			return node_code;
		}

		public int getStringId() {
			return stringId;
		}

		public void setActivity_id(final int iActivity_id) {
			this.iActivity_id = iActivity_id;
		}

		public void setClassItem(final Class classItem) {
			this.classItem = classItem;
		}

		public void setGridDrawableId(final int gridDrawableId) {
			this.gridDrawableId = gridDrawableId;
		}

		public void setIsShow(final boolean pIsShow) {
			this.isShow = pIsShow;
		}

		public void setNode_code(final String iNode_code) {
			this.node_code = iNode_code;
		}

		public void setStringId(final int stringId) {
			this.stringId = stringId;
		}

	}

	/**
	 * Fixed at construction, while index can still be changed through setIndex.
	 */
	private final ItemDashboardKey prefKey;

	private int index;

	/**
	 * Throws NullPointerException for a null key, so getPrefKey never returns null. The index is
	 * not range-checked.
	 */
	public ItemDashboard(final ItemDashboardKey prefKey, final int index) {
		if (prefKey == null) {
			throw new NullPointerException("ServiceItemKey must be define.");
		}
		this.prefKey = prefKey;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public ItemDashboardKey getPrefKey() {
		return prefKey;
	}

	public void setIndex(final int index) {
		this.index = index;
	}

}
