/*
 * Holds the data for one row of a form list. This covers form and reply identifiers, the reply
 * time and user name, submitted and filled flags, group-header fields (name, count, expanded
 * state) and an optional list of ItemFormDataListInfos. It has only getters and setters, and the
 * constructor sets every starting value.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;
import java.util.List;

public class ItemImmediateFormList implements Serializable
{
	private static final long serialVersionUID = 1L;
private String formId,formName,formReplyId,replyTime,replyUserName;
private boolean isSubmitted;
private boolean isFilled;
private boolean isGroupHeader;
private String groupName;
private int groupCount;
private boolean isGroupExpanded;
private List<ItemFormDataListInfos> lstListInfos;
/**
 * Every string starts as "", so those getters return null only after a setter stores null.
 * isGroupExpanded starts true, the other flags start false and groupCount starts at 0.
 */
public ItemImmediateFormList()
{
	formId="";
	formName="";
	formReplyId="";
	replyTime="";
	replyUserName="";
	isSubmitted=false;
	isFilled=false;
	isGroupHeader=false;
	groupName="";
	groupCount=0;
	isGroupExpanded=true;
	// The info list starts null, not empty, so callers of getLstListInfos must check for null
	// before iterating.
	lstListInfos=null;
}
		public String getFormId()
		{
			return formId;
		}
		public String getFormName()
		{
			return formName;
		}
		public String getFormReplyId()
		{
			return formReplyId;
		}
		public int getGroupCount()
		{
			return groupCount;
		}
		public String getGroupName()
		{
			return groupName;
		}
		/**
		 * Returns the stored list itself, so changes made through it show in this item.
		 * setLstListInfos likewise keeps the caller's list rather than a copy.
		 */
		public List<ItemFormDataListInfos> getLstListInfos()
		{
			return lstListInfos;
		}
		public String getReplyTime()
		{
			return replyTime;
		}
		public String getReplyUserName()
		{
			return replyUserName;
		}
		public boolean isFilled()
		{
			return isFilled;
		}
		public boolean isGroupExpanded()
		{
			return isGroupExpanded;
		}
		public boolean isGroupHeader()
		{
			return isGroupHeader;
		}
		public boolean isSubmitted()
		{
			return isSubmitted;
		}
		public void setFilled(boolean isFilled)
		{
			this.isFilled = isFilled;
		}
		public void setFormId(String formId)
		{
			this.formId = formId;
		}
		public void setFormName(String formName)
		{
			this.formName = formName;
		}
		public void setFormReplyId(String formReplyId)
		{
			this.formReplyId = formReplyId;
		}
		public void setGroupCount(int groupCount)
		{
			this.groupCount = groupCount;
		}
		public void setGroupExpanded(boolean isGroupExpanded)
		{
			this.isGroupExpanded = isGroupExpanded;
		}
		public void setGroupHeader(boolean isGroupHeader)
		{
			this.isGroupHeader = isGroupHeader;
		}
		public void setGroupName(String groupName)
		{
			this.groupName = groupName;
		}
		public void setLstListInfos(List<ItemFormDataListInfos> lstListInfos)
		{
			this.lstListInfos = lstListInfos;
		}
		public void setReplyTime(String replyTime)
		{
			this.replyTime = replyTime;
		}
		public void setReplyUserName(String replyUserName)
		{
			this.replyUserName = replyUserName;
		}
		public void setSubmitted(boolean isSubmitted)
		{
			this.isSubmitted = isSubmitted;
		}




}
