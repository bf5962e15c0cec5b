package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item.ItemJobAskToInfoByUser;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.util.List;

/**
 * Gson-mapped reply for job requests; field names come from SerializedName, not Java names.
 */
public class InfoJobAskToInfoByUser {

	@SuppressWarnings("unused")
	private static final String TAG = InfoJobAskToInfoByUser.class.getSimpleName();
	
	/**
	 * Not Serializable, so this constant has no effect.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * export ข้อมูลเป็น json string
	 * 
	 * @param info
	 */
	public static String convItemToString(InfoJobAskToInfoByUser info) {

		// Same adapter factory as the reader so both directions treat strings alike.
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

		return gson.toJson(info);
	}

	/**
	 * import ข้อมูลจาก json string
	 * 
	 * @param strJson
	 */
	public static InfoJobAskToInfoByUser convStringToItem(String strJson) {

		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

		// Malformed JSON makes Gson throw instead of returning null.
		return gson.fromJson(strJson, InfoJobAskToInfoByUser.class);
	}

	@SerializedName("status")
	@Expose
	private String status;
	@SerializedName("code")
	@Expose
	private String code;
	@SerializedName("errtrace")
	@Expose
	private String errtrace;
	@SerializedName("msg")
	@Expose
	private String msg;
	@SerializedName("server_dttm")
	@Expose
	private String serverDttm;
	@SerializedName("job_count")
	@Expose
	private Integer jobCount;
	/**
	 * Lacks Expose, which matters only if a Gson built with excludeFieldsWithoutExposeAnnotation
	 * is used; the builders here do not do that.
	 */
	@SerializedName("can_reject")
	private String canReject = "Y";
	/**
	 * Stays null when the reply has no data array; callers must check.
	 */
	@SerializedName("data")
	@Expose
	private List<ItemJobAskToInfoByUser> data = null;

	public String getCanReject() {
		return canReject;
	}

	/**
	 * 
	 * @return
	 * The code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 
	 * @return
	 * The data
	 */
	public List<ItemJobAskToInfoByUser> getData() {
		return data;
	}

	/**
	 * 
	 * @return
	 * The errtrace
	 */
	public String getErrtrace() {
		return errtrace;
	}

	/**
	 * 
	 * @return
	 * The jobCount
	 */
	public Integer getJobCount() {
		return jobCount;
	}

	/**
	 * 
	 * @return
	 * The msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 
	 * @return
	 * The serverDttm
	 */
	public String getServerDttm() {
		return serverDttm;
	}

	/**
	 * 
	 * @return
	 * The status
	 */
	public String getStatus() {
		return status;
	}

	public void setCanReject(String str) {
		this.canReject = str;
	}

	/**
	 * 
	 * @param code
	 * The code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 
	 * @param data
	 * The data
	 */
	public void setData(List<ItemJobAskToInfoByUser> data) {
		this.data = data;
	}

	/**
	 * 
	 * @param errtrace
	 * The errtrace
	 */
	public void setErrtrace(String errtrace) {
		this.errtrace = errtrace;
	}

	/**
	 * 
	 * @param jobCount
	 * The job_count
	 */
	public void setJobCount(Integer jobCount) {
		this.jobCount = jobCount;
	}

	/**
	 * 
	 * @param msg
	 * The msg
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 
	 * @param serverDttm
	 * The server_dttm
	 */
	public void setServerDttm(String serverDttm) {
		this.serverDttm = serverDttm;
	}

	/**
	 * 
	 * @param status
	 * The status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

}
