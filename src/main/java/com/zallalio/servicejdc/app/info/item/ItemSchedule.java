package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;

/**
 * Holds the fields of a calendar event. It has no JSON conversion of its own; the EventData names
 * only give the key strings.
 */
public class ItemSchedule implements Serializable
{
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
  private static final String TAG = ItemSchedule.class.getSimpleName();

	/**
	 * Defaults to false and the strings to null, because nothing here sets a default.
	 */
	private boolean blnAllDay;
	private String strBeginTime;
	private String strDescription;
	private String strEndTime;
	private String strEventLocation;
	private String strTitle;

	/**
	 * A name-value pair for an item in the JSONObject
	 */
	public enum EventData {
		// Name of JSON object key "title"
		title,

		// Name of JSON object key "description"
		description,

		// Name of JSON object key "eventLocation"
		eventLocation,

		// Name of JSON object key "beginTime"
		beginTime,

		// Name of JSON object key "endTime"
		endTime,

		// Name of JSON object key "allDay"
		allDay
	}

	public boolean getAllDay() { return blnAllDay; }
	public String getBeginTime() { return strBeginTime; }
	public String getDescription() { return strDescription; }
	public String getEndTime() { return strEndTime; }
	public String getEventLocation() { return strEventLocation; }
	public String getTitle() { return strTitle; }

	public void setAllDay(boolean allDay) { this.blnAllDay = allDay; }
	public void setBeginTime(String beginTime) { this.strBeginTime = beginTime; }
	public void setDescription(String description) { this.strDescription = description; }
	public void setEndTime(String endTime) { this.strEndTime = endTime; }
	public void setEventLocation(String eventLocation) { this.strEventLocation = eventLocation; }
	public void setTitle(String title) { this.strTitle = title; }
}
