/*
 * Holds template display choices: whether the user's template applies, whether a forced template
 * exists and that template's name.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;

public class ItemIsShowTemplate implements Serializable
{
	private static final String TAG ="ItemIsShowTemplate";
	private boolean isApplyUserTemplate;
	private boolean
	isHasForceTemplate;
	private String sForceTemplateName;
	
	/**
	 * By default the user's template applies, no template is forced and the forced name is "".
	 */
	public ItemIsShowTemplate()
	{
		isApplyUserTemplate=true;
		isHasForceTemplate=false;
		sForceTemplateName="";
	}
	
	public boolean getIsApplyUserTemplate(){
		return isApplyUserTemplate;
	}
	
	public boolean getIsHasForceTemplate(){
		return isHasForceTemplate;
	}
	
	
	public String getSForceTemplateName(){
		return sForceTemplateName;
	}
	

	public void setIsApplyUserTemplate(boolean bIsApplyUserTemplate ){
		isApplyUserTemplate=bIsApplyUserTemplate;
	}
	
	public void setIsHasForceTemplate(boolean bIsHasForceTemplate){
		isHasForceTemplate =bIsHasForceTemplate ;
	}
	
	public void setSForceTemplateName(String sTemplateName ){
		sForceTemplateName =sTemplateName;
	}

}
