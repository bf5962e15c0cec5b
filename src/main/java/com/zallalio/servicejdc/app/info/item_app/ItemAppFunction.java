/*
 * Serializable holder for a type, a work id, an audit status and an audit comment that starts
 * empty, plus a JsonKey set of function key names.
 */
package com.zallalio.servicejdc.app.info.item_app;

import java.io.Serializable;

public class ItemAppFunction implements Serializable {

	private static final String TAG = "ItemAppFunction";

	private static final long	serialVersionUID = 1L;
	private String type;
	private int work_id;
	private int audit_status;

	public enum JsonKey {
		func_code, func_name, func_simple_name, func_type, func_icon_b, func_icon_j
	}
	
	private String audit_comment = "";
}
