/*
 * Holds the outcome of one NFC tag parse: uid, tech list, type, sector and storage dumps and NDEF
 * text, set by NfcReader.parseTag, plus an error code with a user message and an exception
 * message. Both messages default to an empty string, while the error code stays null unless a
 * failure path sets it.
 */
package com.zallalio.servicejdc.app.widget.nfc;

public class ItemNFCdata {
	private String types;
	private String techList;
	private String storage;
	private String sectorCheck;
	private String uid;
	private String ndefMessages;
	private emNfc_code_def errorCode;
	private String exceptionMessage = "";
	private String errorMessage = "";

	public ItemNFCdata() {
	}

	/**
	 * Failure kinds that parseTag can record; dialog_cancel_colse and dialog_finish_close name
	 * dialog outcomes rather than parse errors.
	 */
	public static enum emNfc_code_def {
		none,
		err_unknown,
		err_init_fail,
		err_not_support,
		err_not_open,
		err_invalid_action,
		err_try_again_scan_keep,
		err_data_parse_error,
		dialog_cancel_colse,
		dialog_finish_close,
	}

	/**
	 * Key names matching each piece of tag data this class holds.
	 */
	public enum JsonKey {
		tag_id, 			tag_technologies, 			tag_type, 			tag_sector_block, tag_sector_check, 	tag_data, 	tag_err_code, 	tag_exception_msg, 	tag_err_msg
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public void setSectorCheck(String sectorCheck) {
		this.sectorCheck = sectorCheck;
	}

	public void setTechList(String techList) {
		this.techList = techList;
	}

	public void setNdefMessages(String msg) {
		this.ndefMessages = msg;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public void setErrorCode(emNfc_code_def code) {
		this.errorCode = code;
	}

	public void setErrorMessage(String msg) {
		this.errorMessage = msg;
	}

	public void setExceptionMessage(String msg) {
		this.exceptionMessage = msg;
	}
}
