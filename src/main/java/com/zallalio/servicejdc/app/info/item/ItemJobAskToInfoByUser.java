/*
 * Holds one user's inquiry about a job as plain string fields and converts it to and from JSON
 * with Gson. Each field's JSON key comes from its @SerializedName, so the keys in the JSON text
 * (job_sn, cust_id, inquiry_dttm and so on) differ from the Java field names. Both static
 * converters build their Gson the same way, with StringAdapterFactory registered, so writing and
 * reading share one adapter setup.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

public class ItemJobAskToInfoByUser {

	private static final long serialVersionUID = 1L;
	
	@SuppressWarnings("unused")
    private static final String TAG = ItemJobAskToInfoByUser.class.getSimpleName();

	//工作單號
    @Expose
    @SerializedName("job_sn")
	private String jobSn;

    //客戶id
    @Expose
    @SerializedName("cust_id")
	private String custId;

    //客戶名
    @Expose
    @SerializedName("cust_name")
	private String custName;

    //工作id
    @Expose
    @SerializedName("job_id")
	private String jobId;

    //工作時間點
    @Expose
    @SerializedName("job_dttm")
	private String jobDttm;

    //內容
    @Expose
    @SerializedName("job_content")
	private String jobContent;

    //地點
    @Expose
    @SerializedName("job_loc")
	private String jobLoc;

    //標籤
    @Expose
    @SerializedName("job_tags")
	private String jobTags;

    //建立時間點
    @Expose
    @SerializedName("job_create_dttm")
	private String jobCreateDttm;

    //建立者名稱
    @Expose
    @SerializedName("creator_name")
	private String creatorName;

    //問詢者id
    @Expose
    @SerializedName("inquiry_user_id")
	private String inquiryUserId;

    //問詢者名稱
    @Expose
    @SerializedName("inquiry_user_name")
	private String inquiryUserName;

    //問詢時間點
    @Expose
    @SerializedName("inquiry_dttm")
	private String inquiryDttm;
	
	
	
	public static String convItemToString(ItemJobAskToInfoByUser item) {
		final Gson gson = new GsonBuilder()
				.registerTypeAdapterFactory(new StringAdapterFactory())
				.create();
		return gson.toJson(item);
	}

	// 由strResponse轉成item
	public static ItemJobAskToInfoByUser convStringToItem(String strResponse) {
		final Gson gson = new GsonBuilder()
				.registerTypeAdapterFactory(new StringAdapterFactory())
				.create();
		return gson.fromJson(strResponse, ItemJobAskToInfoByUser.class);
	}


	public String getCreatorName() {
		return creatorName;
	}

	public String getCustId() {
		return custId;
	}

	public String getCustName() {
		return custName;
	}

	public String getInquiryDttm() {
		return inquiryDttm;
	}

	public String getInquiryUserId() {
		return inquiryUserId;
	}

	public String getInquiryUserName() {
		return inquiryUserName;
	}

	public String getJobContent() {
		return jobContent;
	}

	public String getJobCreateDttm() {
		return jobCreateDttm;
	}

	public String getJobDttm() {
		return jobDttm;
	}

	public String getJobId() {
		return jobId;
	}

	public String getJobLoc() {
		return jobLoc;
	}

	public String getJobSn() {
		return jobSn;
	}

	public String getJobTags() {
		return jobTags;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public void setInquiryDttm(String inquiryDttm) {
		this.inquiryDttm = inquiryDttm;
	}

	public void setInquiryUserId(String inquiryUserId) {
		this.inquiryUserId = inquiryUserId;
	}

	public void setInquiryUserName(String inquiryUserName) {
		this.inquiryUserName = inquiryUserName;
	}

	public void setJobContent(String jobContent) {
		this.jobContent = jobContent;
	}

	public void setJobCreateDttm(String jobCreateDttm) {
		this.jobCreateDttm = jobCreateDttm;
	}

	public void setJobDttm(String jobDttm) {
		this.jobDttm = jobDttm;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setJobLoc(String jobLoc) {
		this.jobLoc = jobLoc;
	}

	public void setJobSn(String jobSn) {
		this.jobSn = jobSn;
	}

	public void setJobTags(String jobTags) {
		this.jobTags = jobTags;
	}
}
