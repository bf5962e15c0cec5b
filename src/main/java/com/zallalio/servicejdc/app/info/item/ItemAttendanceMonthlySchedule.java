/*
 * Holds one day of an attendance monthly schedule as a plain serializable bean, whose fields are
 * read and written only through get/set pairs.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;

public class ItemAttendanceMonthlySchedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = ItemAttendanceMonthlySchedule.class
			.getSimpleName();

	public static enum JsonKey {
		working_date, workin_time, workoff_time, group_timezone, class_name, week
	}

	private String working_date; // 기준년월
	private String working_time; // 근무예정시간 (해당일자)
	private String off_time; // 퇴근예정시간 (해당일자)
	/**
	 * An int, so it reads 0 until setGroup_timezone is called, while every String field reads null
	 * until it is set.
	 */
	private int group_timezone;
	private String class_name; // 일정 분류명
	private String week;


	public String getClass_name() {
		return class_name;
	}

	public int getGroup_timezone() {
		return group_timezone;
	}

	public String getOff_time() {
		return off_time;
	}

	public String getWeek() {
		return week;
	}



	public String getWorking_date() {
		return working_date;
	}

	public String getWorking_time() {
		return working_time;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public void setGroup_timezone(int group_timezone) {
		this.group_timezone = group_timezone;
	}

	public void setOff_time(String off_time) {
		this.off_time = off_time;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public void setWorking_date(String working_date) {
		this.working_date = working_date;
	}

	public void setWorking_time(String working_time) {
		this.working_time = working_time;
	}

}
